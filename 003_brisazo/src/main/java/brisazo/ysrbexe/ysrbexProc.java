/*
 * Runs one job-class execution server. initProc resolves its own port and the parent server,
 * creates the job directory, starts ysrbexExec and the TCP server, and registers with the parent
 * using operation 10. process then accepts one connection at a time, reads a ysrbExInf, dispatches
 * it through processReq and sends the object back with a return code. This repeats until operation
 * 19 or 9 sets _stopFlag. Afterwards it stops the executor, deregisters with operation 11 if
 * startup succeeded, and shuts down the TCP client and server.
 */
package brisazo.ysrbexe;

import java.io.File;

import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysexec.ysexDef0;
import brisazo.ysrbsvr.ysrbExInf;
import brisazo.ysrbsvr.ysrbRprc;

public class ysrbexProc {
  private static final int noCompress  = 0;
  private yscmDef0 def;

  public yscnSvProc _cn = null;     // コントローラ
  public yscnStmt _prm = null;      // 利用者定義
  public yscmlgFunc _lg = null;     // ログ出力
  public yscmTcpSvr _ts = new yscmTcpSvr();// TCPサーバ
  public yscmTcpCli _tc = new yscmTcpCli();// TCPクライアント
  public ysrbRprc _rs = new ysrbRprc(); // 受信キュー参照クラス
  private ysrbexExec _ex = new ysrbexExec(); // job実行
  private ysrbExInf _respExInf = new ysrbExInf(); // 応答データ
  private int _svType = 0;          // サーバ種別
  public String _svName = null;     // サーバ名
  /**
   * Set to 1 when initProc fails, so that shutdown skips deregistering from the parent.
   */
  private int _initError = 0;       // =0初期処理正常
                                    // (!=0:初期処理異常）
  public int _stopFlag = 0;         // 0=正常、1=stop受信

  /**
   * Replaced by the ysexDef0.keyMaxExec setting in initProc; sent to the parent as maxClsExec and
   * passed to ysrbexExec.
   */
  private int  _maxExec = 8;
                                    // クラス別最大同時実行job数(デフォルト8)
  public int _maxTime = 60;
                                    // クラス毎最大実行時間(分、デフォルト60)
  private String _localHost = null; // ローカルホスト名
  private int _portno = 0;          // ポート番号
  /**
   * Replaced by the "maxsvexec" setting; sent to the parent as maxSvExec.
   */
  private int  _maxSvExec = 16;
                                    // サーバ最大同時実行job数(デフォルト16)
  private String _sp = null;        // ファイルセパレータ
  private String _jobDir = null;    // 作業ディレクトリ名
  private String _rbsvrName = null; // ジョブ実行依頼サーバ名
  private String _svrHost = null;   // サーバ名
  private int _svrPort = 0;         // ポート番号

  public ysrbexProc() {
  }

  // 処理本体
  public void process(yscnSvProc cn, yscnStmt svParm) {
    int insocket = 0;         // クライアントSocket

    ysrbExInf exInf = null;
    Object obj = null;

    String actmsg = null;

    try {

      // 初期情報設定
      _cn = cn;
      _prm = svParm;
      _svType = _prm.getIntSvType();
      _svName = _prm.getSvName();
      _lg = _cn.getLogFunc();
      _sp = _prm.getFileSeparator();
      _jobDir = _prm.getJobDir();

      // 初期処理
      _stopFlag = initProc();

      // Uses _portno, so it has to come after initProc has parsed it.
      actmsg = "exProc:(" + _svName + "), portNo(" + _portno + ")";

      // A nonzero initProc code becomes _stopFlag, so the request loop never runs.
      if (_stopFlag == 0) {
        _lg.putLog(actmsg + " activated", -999);
        System.out.println(actmsg + " activated");
      } else {
        _initError = 1;
      }

      // 処理ループ
      while(_stopFlag == 0) {
        // リクエスト受信待機
        insocket = _ts.svAccept();

        // リクエスト受信
        obj = _ts.svRecvObj(insocket);
        // Anything that is not a ysrbExInf, null included, gets the shared _respExInf back with
        // retcode -1.
        exInf = (obj instanceof ysrbExInf) ? (ysrbExInf)obj : null;

        if (exInf != null) {
          // 受信リクエスト処理
          exInf.retcode = processReq(exInf);
        } else {
          // エラー
          exInf = _respExInf;
          exInf.retcode = -1;
        }
        // レスポンス送信
        _ts.svSendObj(insocket, exInf);

        // Socketクローズ
        insocket = _ts.svClose(insocket);
        exInf = null;
      }

      // 終了処理
      if (_ex != null) { _ex.term(); _ex = null; }

      // Deregisters only if startup succeeded; the executor has already been stopped above.
      if (_initError == 0 ) {
        procInActive();
      }

      // クライアント,サーバ終了
      if (_tc != null)   { _tc.term(); _tc = null; }
      if (_ts != null)  { _ts.term(); _ts = null; }

      // The logged _stopFlag shows why the server ended: 1 for stop, 9 for immediate end, or a
      // negative initProc code.
      _lg.putLog(actmsg + " terminated:", _stopFlag);
      System.out.println(actmsg + " terminated:" + _stopFlag);

      _respExInf = null;
      _localHost = null;

    } catch (Exception e) {
      e.printStackTrace();
      _lg.putLog(actmsg + " exception", -999);
    }

    // 参照リンク切断
    _lg = null;         // ログ出力
  }

  // ファイル名取得
  public String getDefFile() {
    return _prm.getSvDefFile(_svType);
  }

  // サーバ名取得
  public String getSvName() {
    return _svName;
  }

  // 作業ディレクトリ取得
  public String getJobDir() {
    // One subdirectory per parent server; for example, job directory "/w", separator "/" and
    // parent "rb1" give "/w/rb1".
    return _jobDir + _sp + _rbsvrName;
  }

  // ユーザ実行要求処理
  private int processReq(ysrbExInf exInf) {
    int retcode = 0;    // エラーコード
    try {
      _lg.putLog("exPrc:processReq() begin:", exInf.oper);

      // Only 12, 3, 19 and 9 do anything; 10, 11, 13, 18 and unlisted codes return 0 and change
      // nothing.
      switch(exInf.oper) {
      // アクティベート
      case 10:

        break;
      // インアクティベート
      case 11:

        break;
      // 実行要求
      case 12:
        retcode = _ex.execJob(exInf);
        break;
      case 13:

        break;
      case 18:

        break;
      // stop
      case 19:
        // The flag ends the loop in process after this request's reply is sent.
        _stopFlag = 1;
        break;
      // 仕掛品未完ユーザ処理の取り消し
      case 3:
        retcode = _ex.cancelJob(exInf);
        break;
      // 即刻終了
      case 9:
        _stopFlag = 9;
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      retcode = -9;
      _lg.putLog("exProc:processReq() exception!!", -999);
    }

    _lg.putLog("exProc:processReq() end:", retcode);

    return retcode;
  }

  // 活性化要求
  private int procActive() {
    int retcode = 0;  // エラーコード
    // 処理要求
    _respExInf.retcode = 0;

    // 活性化要求を親サーバに送信
    if (comProc(_tc, _respExInf, 10) != 0) {
      retcode = -1;
      _lg.putLog("exPrc:start failed(" + _svName + "),portNo=", _portno);
    }

    return retcode;
  }

  // 非活性化要求
  private int procInActive() {
    // 処理要求
    _respExInf.retcode = 0;

    // 非活性化要求を親サーバに送信
    return comProc(_tc, _respExInf, 11);
  }

  // 親サーバへの通信
  public int comProc(yscmTcpCli mytc, ysrbExInf exInf, int code) {
    // Fills exInf with this server's host, port, limits and job class and sends it to the parent.
    // Returns the parent's retcode, or -1, -2 or -3 when connect, send or receive fails.
    int retcode = 0;    // 戻り値

    ysrbExInf tmpInf = null;

    // 親サーバに処理要求
    exInf.oper = code;
    exInf.execHost = _localHost;
    exInf.clsExPort = _portno;
    exInf.maxSvExec = _maxSvExec;
    // The job class is the first character of _svName; an empty name throws here, and this method
    // does not catch it.
    exInf.jobClass = _svName.charAt(0);
    exInf.maxClsExec = _maxExec;

    if (mytc.clConnect(_svrHost, _svrPort, 0) != 0) {
      retcode = -1;
      _lg.putLog("exProc:comProc() connect failed:", retcode);
      _lg.putLog("hostName:" + _svrHost + ",portNo:", _svrPort);
    } else if (mytc.clSendObj(exInf) != 0) {
      retcode = -2;
    } else if ((tmpInf = (ysrbExInf)mytc.clRecvObj()) == null) {
      retcode = -3;
    } else {
      retcode = tmpInf.retcode;
    }
    // clClose runs on every path, including a failed connect.
    mytc.clClose();

    if (retcode != 0)
      _lg.putLog("exPrc:comProc() error,retcode:", retcode);

    return retcode;
  }


  // 初期処理
  private synchronized int initProc() {
    // A missing portno or svrname does not stop the method; later steps still run, and their codes
    // can replace the earlier one.
    int retcode = 0;  // エラーコード

    String str = null;
    String jobdir = null;
    File dir = null;
    try {
      // 自身の稼働ポート番号
      if ((str = _cn.getValue("portno")) == null)
        retcode = -1;
      else
        _portno = Integer.parseInt(str);

      // 親サーバ名
      if ((_rbsvrName = _cn.getValue("svrname")) == null) {
        retcode = -2;
      } else {
        _svrHost = _cn.getRbHostName(_rbsvrName);
        _svrPort = _cn.getRbPortNo(_rbsvrName);
      }

      // This also catches a missing svrname, because _svrHost then keeps its initial null.
      if (_svrHost == null || _svrPort <= 0) {
        retcode = -3;
        _lg.putLog("ysrbexProc:ts.init() failed,_svName(" + _rbsvrName +
                   "),_svrHost(" + _svrHost + "),_svrPort:", _svrPort);
      }

      // サーバ多重度
      if ((str = _cn.getValue("maxsvexec")) != null)
        _maxSvExec = Integer.parseInt(str);
      // クラス別多重度
      if ((str = _cn.getValue(ysexDef0.keyMaxExec)) != null)
        _maxExec = Integer.parseInt(str);
      // クラス別最大実行時間（分）maxtime
      if ((str = _cn.getValue(ysexDef0.keyMaxTime)) != null)
        _maxTime = Integer.parseInt(str);
      // 制限値(600分)を超えている場合はデフォルト(60分)とする
      if (_maxTime > ysexDef0.defMaxTime ||
          _maxTime < ysexDef0.defMinTime) {
        _maxTime = ysexDef0.defTime;
      }
      // コマンド作業ディレクトリの生成
      jobdir = getJobDir();
      dir = new File(jobdir);
      // Loops until the directory exists. A false from mkdirs only throws if the directory is
      // still absent, and the 10 ms sleep spaces the checks.
      while (dir.exists() == false) {
        if (dir.mkdirs() == false && dir.exists() == false)
          throw new Exception("mkdirs failed:" + jobdir);
        Thread.sleep(10);
      }
      // 共通処理
      // クライアント
      if (_tc.init(noCompress) != 0)
        retcode = -4;
      else {
        // The local host name is read before procActive, because comProc sends it as execHost.
        _localHost = _tc.getLocalHost();
        // exec
        if (_ex.init(this, _maxExec) != 0)
          retcode = -5;
        // クライアント用ポートオープン
        else if (_ts.init(_portno) != 0) {
          retcode = -6;
          _lg.putLog("ysrbexProc:ts.init() failed portno:", _portno);
        // 親サーバへの活性化要求
        } else if (procActive() != 0) {
          retcode = -7;
        }
      }
    } catch(Exception e) {
      // A non-numeric setting makes parseInt throw and ends here with -9, skipping every later
      // step.
      retcode = -9;
      _lg.putLog("ysrbexProc:initProc() exception!", retcode);
    }

    if (retcode != 0)
      _lg.putLog("exProc:initProc() ended:", retcode);

    return retcode;
  }
}
