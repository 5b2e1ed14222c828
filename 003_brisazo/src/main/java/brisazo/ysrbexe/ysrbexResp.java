/*
 * Runs as a self-starting background thread that takes finished-job results from a shared response
 * queue and reports each one through the owning process object. Each queue entry is unwrapped to
 * its job data and the first header element. Job id, job name, program name and completion code
 * are copied into one reused send object, which is passed to comProc together with this thread's
 * TCP client. The loop continues until term() or an exception changes the volatile stop flag. The
 * client is then released and the references are cleared.
 */
package brisazo.ysrbexe;


import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadrbData;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;
import brisazo.ysrbsvr.ysrbExInf;

/**
  * <p>タイトル: ジョブ実行レスポンダクラス</p>
  * <p>説明: ジョブ実行レスポンダクラス</p>
*/
public class ysrbexResp extends Thread {

  private String _name=null;
  private int _no=0;
  private ysrbexProc _pr=null;
  private yscmlgFunc _lg=null;
  private yscmDataQue _rsQue=null;
  private yscmTcpCli _tc=new yscmTcpCli();
  /**
   * Stop state read by the loop: 0 keeps running, 9 is set by term(), and -9 is set after an
   * exception; the final value is logged on exit. volatile makes a change from another thread
   * visible to the loop.
   */
  private volatile int _stopFlag=0;
  private yscmDef0 def;
  private static final int noCompress=0;

  /**************************************************************************/
  /* COMP : スレッド生成・起動                                              */
  /**************************************************************************/
  public ysrbexResp(		// in_コンストラクタ(スレッド起動)
	String name,			// in_ プロセス名
	int    no,				// in_ 識別番号
	ysrbexProc pr,			// in_ プロセスオブジェクト
	yscmDataQue rsque		// in_ レスポンスキュー
  ) {
	// The thread name and the log tag both join the name and the number, e.g. "resp" and 2 give
	// "resp2".
	super(name+no);
	_name=name+no;
	_no=no;
	_pr=pr;
	_lg=_pr._lg;
	_rsQue=rsque;
	// start() is called last, so every field is assigned before run() reads it.
	start();		// ＜ここで起動＞
  }

  /**************************************************************************/
  /* COMP : レスポンス送信処理                                              */
  /**************************************************************************/
  public void run(				// out_レスポンス送信処理
  ) {
	yscmsvObj rsobj=null;			// レスポンス
	ysadexData exData=null;			// ジョブ実行データ
	ysadexInf exinf=null;			// 〃ヘッダ
	ysrbExInf rbinf=new ysrbExInf();	// 送信用ＯＢＪ
	String exmsg="exRsp:("+_name+")";
	try {
	  _lg.putLog(exmsg+"activated",-999);
	  _tc.init(noCompress);
	  // A single ysadrbData is allocated once and overwritten for every response, so its contents
	  // hold only the latest job.
	  rbinf.data=new ysadrbData();
	  while(_stopFlag==0) {
		exData=null;	
		exinf=null;
		if((rsobj=_rsQue.getData())!=null) {
		  exData=(ysadexData)rsobj.objData;
		}
		// Empty polls and entries without job data are skipped, and the stop flag is checked
		// again.
		if(exData==null) continue;
		if(exData.hdr!=null) {
		  if((exinf=(ysadexInf)exData.hdr.getdnObject(0))!=null) {
		    _lg.putLog(exmsg+",send resp,jobid:",exinf.jobId);
		  }
		}
		// Nothing is sent when the header or its first element is missing.
		if(exinf==null) continue;
		rbinf.data.jobid =exinf.jobId;
		rbinf.data.jobname=exinf.jobName;
		rbinf.data.pgmname=exinf.pgmName;
		rbinf.data.comp_cd=exinf.compCode;
		// A nonzero result from comProc is only logged; that job is not queued again.
		if(_pr.comProc(_tc,rbinf,13)!=0) {
		  _lg.putLog(exmsg+",send error,jobid:",exinf.jobId);
		}
	  }
	  if(_tc!=null) {
		_tc.term();
		_tc=null;
	  }
	} catch(Exception e) {
	  e.printStackTrace();
	  _lg.putLog(exmsg+"exception!!",-999);
	  _stopFlag=-9;
	  // The exception path releases the TCP client as the normal exit does.
	  if(_tc!=null) { _tc.term(); _tc=null; }
	}
	_lg.putLog(exmsg+"terminated:",_stopFlag);
	_rsQue=null;
	_pr=null;
	_lg=null;
  }

  /**************************************************************************/
  /* COMP : 終了処理                                                        */
  /**************************************************************************/
  public void term() {	// out_終了処理
	// Only raises the flag; run() notices it at its next loop check and then cleans up itself.
	_stopFlag=9;
  }
}
