package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 実行情報クラス</p>
  * <p>説明: トランザクション／ジョブ／スクリプト１件の実行情報</p>
*/
public class ysadexInf implements Serializable {

  public int procMode=0;          // 1:ジョブ実行,2:スクリプト登録,他:オンライン
  public String clTranId=null;    // クライアント取引ID
  public String svTranId=null;    // サーバ取引ID(17桁)
  public int jobId=0;             // ジョブ／スクリプトID
  public String jobName=null;     // ジョブ名
  public String pgmName=null;     // プログラム名(スクリプトファイル)
  public String pkgName=null;     // パッケージ名
  public String defFile=null;     // 定義ファイル
  public String exeName=null;     // 実行サーバ名
  public String svHostName=null;  // 実行ホスト名
  public int svMaxTime=0;         // 最大実行時間(秒,0:無制限)
  public int clMaxTime=0;         // 最大待ち時間(秒,0:無制限)
  public long requestBin=0;       // 要求時刻(ms,0:不明)
  public long startBin=0;         // 開始時刻(ms)
  public long endBin=0;           // 終了時刻(ms)
  public String startTime=null;   // 開始時刻(17桁)
  public String endTime=null;     // 終了時刻(17桁)
  public int compCode=0;          // 完了コード
  public int cancelFlag=0;        // 0:なし,1:取消,2:時間切れ
  public int prNumber=0;          // 印刷ファイル数
  public String division=null;    // 部門
  public String section=null;     // 課
  public String userid=null;      // ユーザID
  public String rbSvName=null;    // 既定ジョブサーバ名
  public String scSvName=null;    // 既定スクリプトサーバ名
}
