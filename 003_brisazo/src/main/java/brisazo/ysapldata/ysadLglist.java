/*
 * The constructor allocates 256 null slots for login entries, so readers must skip the null ones.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: ログイン一覧クラス</p>
  * <p>説明: 部門のログイン情報一覧(最大256件)</p>
*/
public class ysadLglist implements Serializable {

  public int retcode=0;             // 処理結果
  public ysadLogin[] lglist;        // ログイン情報(未使用はnull)

  public ysadLglist() {
    lglist=new ysadLogin[256];
  }
}
