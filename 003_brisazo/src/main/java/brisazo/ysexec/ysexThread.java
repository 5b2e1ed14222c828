/*
 * Worker thread that starts itself on construction and loops until term is called. Each pass takes
 * an item from the execute queue and reads the info object from slot 0 of its header. For an
 * execute request it runs the application through the controller with this thread's number and
 * server, and every handled item is then put on the result queue. Items without info, and requests
 * of any other mode, go straight back after a log line.
 */
package brisazo.ysexec;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;

/**
 * 
 * <p>タイトル: ysexThread</p>
 * <p>説明: スレッドクラス</p>
 */
public class ysexThread extends Thread {
  private yscmDef0 def;

  private String _name = null;
  private int    _no = 0;
  private ysexCont _con = null;
  private yscmlgFunc _lg = null;
  private ysexSvr _sv = null;
  private yscmDataQue _exQue = null;
  private yscmDataQue _rsQue = null;
  /**
   * Volatile so that a term call made from another thread is seen by both loops.
   */
  private volatile int _stopFlag = 0;

  public ysexThread ( String name, int no, ysexCont con, yscmlgFunc lg, ysexSvr sv, yscmDataQue exque, yscmDataQue rsque ){
    super( name + no );
    _name = name + no;
    _no = no;
    _con = con;
    _lg = lg;
    _sv = sv;
    _exQue = exque;
    _rsQue = rsque;

    this.start();
  }

  public void run(){
    final String onmsg = "exThd:" + "(" + _name + ")";

    try{
      // If execProc ends with an exception it is simply called again, until a stop is requested.
      while(_stopFlag == 0){
        execProc( onmsg );
      }
    } catch (Exception e){
      e.printStackTrace();
      _lg.putLog( onmsg + "exception!!", -999);
    }
    _lg.putLog( onmsg + "terminated:" , _stopFlag );
    _exQue = null;
    _rsQue = null;
    _con = null;
    _lg = null;
  }

  /**
   * 終了処理を起動させる
   */
  public void term(){
    _stopFlag = 9;
  }

  /**
   * exeQueからデータ取得してアプリ呼び出し
   */
  private void execProc( String onmsg ){
    yscmsvObj exObj = null;
    ysadexData exData = null;
    ysadexInf inf = null;

    try{
      _lg.putLog( onmsg + "activated", -999 );
      while(_stopFlag == 0){
        inf = null;
        // A null item produces no result; the loop just asks again.
        if ( (exObj = _exQue.getData()) == null){
          continue;
        }
        if ( (( exData = (ysadexData)exObj.objData ) == null)
            || (exData.hdr == null) ) {
        } else {
          inf = (ysadexInf)exData.hdr.getupObject( 0 );
        }
        // Items with no usable info object are returned unchanged.
        if (inf == null){
          _rsQue.setData( exObj );
          continue;
        }
        if (exData.procMode == ysexDef0.executeReq){//アプリ実行
          /*ログ出力*/
          if (inf.procMode == ysexDef0.procBatch)
            _lg.putLog( onmsg + "exec job,jobid:", inf.jobId );
          else
            _lg.putLog( onmsg + "exec tran,clTranId:" + inf.clTranId, -999 );
          _con.execApl( _no, _sv, inf, exData.hdr );
          _rsQue.setData( exObj );
          continue;
        }
        // Any mode other than an execute request is logged with its value and returned.
        _lg.putLog( onmsg + "illegal request:", exData.procMode );
        _rsQue.setData( exObj );
      }
    }catch(Exception e){
      e.printStackTrace();
      _lg.putLog( onmsg + "exception()", -999 );
    }
  }
}
