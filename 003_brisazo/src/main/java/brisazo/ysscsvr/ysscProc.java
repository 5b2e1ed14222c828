/*
 * Runs one scheduler server instance. process() copies settings from the parameter object, then
 * initProc() reads the port and resource limit and initialises the resource processor, manager and
 * TCP server in that order. Each accepted connection carries one received object and one reply,
 * then closes. A stop request only sets _stopRecv, and the loop ends once the manager reports no
 * running executions. The manager, resource processor and TCP server are then terminated in that
 * order.
 */
package brisazo.ysscsvr;

import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscmlgFunc;

/**
 * pgm    : ysscProc.java
 * class  : ysscProc
 * Title  : スケジューラ主処理
 * Comment:ywsc画面等からの要求と、スケジューラからの要求を処理する。
 */

public class ysscProc {

  public yscmDef0 def;

  public yscnSvProc _cn = null;
  public yscnStmt _prm = null;
  public yscmlgFunc _lg = null;
  public yscmTcpSvr _ts = new yscmTcpSvr();
  public ysscRprc _rs = new ysscRprc();
  public ysscMgr _mg = new ysscMgr();
  private ysscExInf _respExInf = new ysscExInf();

  private int _svType = 0;
  public String _svName = "sc1";
  public int _startMode = 1;   //0:cold 1,warm;
  private String _sp = null;     //file separator
  private String _scrDir = null; // script directory path
  private int _portno = 0;     // TCP Server listen port no
  private int _MaxRsc = 256;    // max. resource count
  private String _rscDef = null;// resource definition file
  public int _stopFlag = 0;// Stop request/accept Flag
  public int _stopRecv = 0;// Stop receive Flag

  /**
   * 構 成 : メイン関数
   */
  public void process(yscnSvProc cn, yscnStmt svParm) {

    int insocket = 0;
    ysscExInf exInf = null;
    Object obj = null;
    String actmsg = null;

    try {

      _cn = cn;
      _prm = svParm;
      _lg = _cn.getLogFunc();
      _svType = _prm.getIntSvType();
      _svName = _prm.getSvName();
      _startMode = _prm.getStartMode();
      _sp = _prm.getFileSeparator();
      _scrDir = _prm.getScrDir();

      // A nonzero result sets _stopFlag to 1, which skips the request loop, but the shutdown steps
      // below still run.
      if (initProc() != 0) _stopFlag = 1;
      else {
        actmsg = "scProc:"
          + "(" + _svName + "), portNo(" + _portno + ")";
        _lg.putLog(actmsg + " activated", -999);
        System.out.println(actmsg + " activated");
        if (_startMode == 0)
          _lg.putLog("scPrc:cold start mode", -999);
      }

      while (_stopFlag == 0) {

        // stop/down が受け付けられてない場合以下の処理を続ける
        // 待ち信号受け付けpoint
        insocket = _ts.svAccept();
        // 実行項目受入(ysscExInf でなければ受信なしと同じ)
        obj = _ts.svRecvObj(insocket);
        // The instanceof test yields null both for a null receive and for an object of any other
        // type.
        exInf = (obj instanceof ysscExInf ? (ysscExInf)obj : null);
        // Invalid input gets the shared default object back, and its retcode is left unchanged.
        if (exInf == null) exInf = _respExInf;
        else exInf.retcode = procReq(exInf);
        _ts.svSendObj(insocket, exInf);
        insocket = _ts.svClose(insocket);
        exInf = null;

        // Requests keep being served after a stop request until countsExec() reaches zero. The
        // value 9 then ends the loop and is logged as the termination code.
        if (_stopRecv != 0
          && _mg.countsExec() == 0) {
          _stopFlag = 9;
          _lg.putLog("scPrc:stopReq accepted(" + _svName + "),"
            , _portno);
        }

      }

      exInf = null;
      _respExInf = null;

      // Waits one second before the components are terminated.
      Thread.sleep(1000);

      if (_mg != null) {
        _mg.term();
        _mg = null;
      }

      if (_rs != null) {
        _rs.term();
        _rs = null;
      }

      if (_ts != null) {
        _ts.term();
        _ts = null;
      }

      _lg.putLog(actmsg + " terminated:", _stopFlag);
      System.out.println(actmsg + " terminated:" + _stopFlag);
      _lg = null;

    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public String getDefFile() {
    return _prm.getSvDefFile(_svType);
  }

  public String getSvName() {
    return _svName;
  }

  public String getScrDir() {
    // For example, "/scr" with separator "/" and name "sc1" gives "/scr/sc1".
    return _scrDir + _sp + _svName;
  }

  /**
   * 機 能 : ywexInfにより指定された操作処理を実施する。
   * 引 数 : exInf--ywexInf object
   * 復帰値 : 実行結果
   */

  private int procReq(ysscExInf exInf) {
    // With oper 7 the result is 0. With oper 9, _stopRecv is set and the result is 0. Any other
    // oper returns the manager's result, since the else binds to the inner if.
    int ret = 0;
    // oper 7 は応答のみ、9 は停止要求
    if (exInf.oper != 7)
      if (exInf.oper == 9) _stopRecv = 9;
      else ret = _mg.procReq(exInf);
    return ret;
  }

  /**
   * 機 能 : Main初期化
   * 復帰値 : 0 ;normal, <0 ;abnormal
   */
  private int initProc() {

    int retcode = 0;
    String value = null;

    try {

      if ((value = _cn.getValue("portno")) != null)
       _portno = Integer.parseInt(value);

      if ((value = _cn.getValue("maxrsc")) != null)
       _MaxRsc = Integer.parseInt(value);

      // 範囲外の場合は既定値に戻す
      if (_MaxRsc > 2048 || _MaxRsc < 128) _MaxRsc = 256;

      // When rscdef is absent the value is null, and ysscRprc.init then returns 0 with resource
      // locking left disabled.
      _rscDef = _cn.getValue("rscdef");
      // Each step runs only if the previous one succeeded, so -1, -2 or -3 names the first failing
      // step.
      if (_rs.init(_lg, _MaxRsc, _rscDef) != 0) retcode = -1;
      else if (_mg.init(this) != 0) retcode = -2;
      else if (_ts.init(_portno) != 0) {
       retcode = -3;
       _lg.putLog("exProc:initProc() tcSvr.init() failed,portno:"
        , _portno);
      }

    }
    catch (Exception e) {
      // A non-numeric portno or maxrsc raises a parse exception and gives -9.
      retcode = -9;
      _lg.putLog("exProc:initProc() exception!:"
        , retcode);
    }

    if (retcode != 0)
      _lg.putLog("exProc:initProc() ended:", retcode);

    return retcode;

  }

}
