/*
 * Passes received batch job requests to the user-processing layer. init takes the controller,
 * statement and log from a ysrbexProc, then sets up the object reader/writer, two bounded queues
 * and ysexCont, and finally the response thread that drains the reply queue. execJob loads a job's
 * saved input object and puts it on the request queue that ysexCont reads. cancelJob forwards a
 * job id. term stops ysexCont, the response thread, the reply queue and the reader/writer in that
 * order.
 */
package brisazo.ysrbexe;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmObjAc;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;
import brisazo.ysexec.ysexCont;
import brisazo.ysexec.ysexDef0;
import brisazo.ysrbsvr.ysrbExInf;

public class ysrbexExec {
  // キューサイズ
  private static final int _maxQue = 5;
  private yscmDef0 def;

  public yscnSvProc _cn = null;       // コントローラ
  public yscnStmt _prm = null;        // 利用者定義
  private ysrbexProc _pr = null;      // 前処理
  private yscmlgFunc _lg = null;      // ログ出力
  public ysexCont _ec = new ysexCont();  // 利用者処理
  public yscmObjAc _wtr = new yscmObjAc();// オブジェクト入出力
  private ysrbexResp _exresp = null;  // レスポンス送信スレッド
  private yscmDataQue _exQue = new yscmDataQue(); // ユーザ実行要求
  private yscmDataQue _rsQue = new yscmDataQue(); // 実行回答送信待ち
  private int _maxExec = 0;           // 最大実行多重度

  public int init(ysrbexProc pr, int maxexec) {
    int retcode = 0;  // 処理コード


    // 実行前処理
    _pr = pr;
    _cn = _pr._cn;
    _prm = _pr._prm;
    _lg = _pr._lg;

    _maxExec = maxexec;

    // オブジェクト入出力
    if (_wtr.init() != 0)
      retcode = -2;
    // 実行要求受信待ちキュー生成
    if (_exQue.init(_lg, _maxQue) != 0)
      retcode = -3;
    // 実行回答送信待ちキュー生成
    else if (_rsQue.init(_lg, _maxQue) != 0)
      retcode = -4;
    // 利用者処理
    else if (_ec.init(_cn, _prm, _maxExec, _exQue, _rsQue) != 0)
      retcode = -5;
    // レスポンス送信スレッド生成
    else
      _exresp = new ysrbexResp("rbexResp", 0, _pr, _rsQue);

    // A _wtr failure sets -2, but queue setup still runs and a later failure replaces that code;
    // the response thread is created only when the queues and ysexCont succeed.
    return retcode;
  }

  // 実行要求
  public int execJob(ysrbExInf rbinf) {
    int retcode = 0;  // 処理コード

    yscmsvObj svobj = new yscmsvObj();
    ysadexData exdata = null;
    ysadexInf exinf = null;

    // Reads the file <jobname>_in from the job directory of ysrbexProc; the first object in its
    // header must be a ysadexInf.
    exdata = (ysadexData)_wtr.readObj(_pr.getJobDir(),
                                                 rbinf.data.jobname + "_in");
    if ((exinf = (ysadexInf)exdata.hdr.getupObject(0)) == null) {
      retcode = -1;
      _lg.putLog("exExec:exdata.hdr.getupObject(0) null,", retcode);
    } else {
      // The request is marked as an execute request in batch mode, with clMaxTime 0, before it is
      // queued.
      exdata.procMode = ysexDef0.executeReq;
      exinf.procMode  = ysexDef0.procBatch;
      exinf.clMaxTime = 0;
      svobj.objData = exdata;
      _lg.putLog("exExec:job execute request:", exinf.jobId);
      // The object reaches ysexCont through _exQue, the queue that init handed to it.
      _exQue.setData(svobj);
    }
    return  retcode;
  }

  // キャンセル
  public int cancelJob(ysrbExInf rbinf) {
    // The starting 1 is always replaced by the result of ysexCont.cancelJob, which gets a new
    // ysadexInf holding only the job id.
    int retcode = 1;  // 処理コード

    ysadexInf jobinf = new ysadexInf();

    jobinf.jobId = rbinf.data.jobid;
    retcode = _ec.cancelJob(jobinf);

    return retcode;
  }

  // 終了処理
  public void term() {
    try {
      // 利用者処理及び終了処理
      if (_ec != null) { _ec.term(); _ec = null; }
      // ysexCont is stopped first, then comes a three-second pause before the response thread and
      // the reply queue that ysexCont writes to are ended.
      Thread.sleep(3000);
      // レスポンス送信スレッド終了指示
      if (_exresp != null) _exresp.term();

      if (_rsQue != null) _rsQue.term();

      // Waits for the response thread to finish; an interrupt here skips the remaining cleanup.
      if (_exresp != null && _exresp.isAlive()) _exresp.join();

      _exresp = null;
      _rsQue = null;

      // オブジェクト入出力
      if (_wtr != null) { _wtr.term(); _wtr = null; }
      // 参照リンク切断
      _lg = null;
      _pr = null;
    } catch(InterruptedException e) {
      e.printStackTrace();
    }
  }
}
