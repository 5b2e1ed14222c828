/*
 * Serializable reply for the user-list searches: a result code plus users appended one at a time
 * with setData, read back by index below getDataCounts.
 */
package brisazo.sample1.com;

import java.io.Serializable;
import java.util.ArrayList;

/**
  * <p>タイトル: サンプルＤＢ応答クラス</p>
  * <p>説明: ユーザ一覧と処理結果</p>
*/
public class samdtDbResp implements Serializable {

  private int retcode=0;            // 処理結果
  private ArrayList<samdtDbUser> list=new ArrayList<samdtDbUser>(); // ユーザ一覧

  public int getRetcode() { return retcode; }
  public void setRetcode(int retcode) { this.retcode=retcode; }
  public int getDataCounts() { return list.size(); }
  /**
   * An index out of range throws from ArrayList, whereas ysadDbData.getDbRow returns null in that
   * case.
   */
  public samdtDbUser getData(int i) { return list.get(i); }
  // １件追加する
  public void setData(samdtDbUser user) { list.add(user); }
}
