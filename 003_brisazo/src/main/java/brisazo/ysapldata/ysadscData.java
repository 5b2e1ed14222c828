package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: スクリプトデータクラス</p>
  * <p>説明: スクリプト１件の登録・実行データ</p>
*/
public class ysadscData implements Serializable {

  public int retcode=0;           // 処理結果
  public int scrid=0;             // スクリプトID(1..999999)
  public String svrname=null;     // サーバ名(null:未設定)
  public char status;             // 状態
  public char flag;               // フラグ
  public String division=null;    // 部門
  public String section=null;     // 課
  public String userid=null;      // ユーザID
  public char scrclass='*';       // スクリプトクラス('*':未設定)
  public String scrname=null;     // スクリプト名
  public String scrfile=null;     // スクリプトファイル
  public int comp_cd=0;           // 完了コード
  public String itime=null;       // 登録時刻
  public String stime=null;       // 開始時刻
  public String etime=null;       // 終了時刻
}
