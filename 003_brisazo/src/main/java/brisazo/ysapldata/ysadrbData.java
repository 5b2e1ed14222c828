package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: ジョブデータクラス</p>
  * <p>説明: バッチジョブ１件の登録・実行データ</p>
*/
public class ysadrbData implements Serializable {

  public int retcode=0;           // 処理結果
  public int jobid=0;             // ジョブID(1..999999)
  public String svrname=null;     // サーバ名(null:未設定)
  public char status;             // 状態('0':待ち,'1':実行,'2':終了)
  public char flag;               // フラグ
  public String division=null;    // 部門
  public String section=null;     // 課
  public String userid=null;      // ユーザID
  public char jobclass='*';       // ジョブクラス('*':未設定)
  public String jobname=null;     // ジョブ名
  public String pgmname=null;     // プログラム名
  public int comp_cd=0;           // 完了コード
  public String itime=null;       // 登録時刻
  public String stime=null;       // 開始時刻
  public String etime=null;       // 終了時刻
}
