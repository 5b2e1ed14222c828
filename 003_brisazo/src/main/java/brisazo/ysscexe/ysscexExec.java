package brisazo.ysscexe;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmObjAc;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysscsvr.ysscExInf;

/**
バトラーから呼び出される脚本の管理
*/
public class ysscexExec  {
  
 /**  定数クラスの宣言  */
  private yscmDef0 def;
 /**  上位クラスの宣言  */
  private ysscexProc _pr=null;
 /**  ログ携帯  */
  private yscmlgFunc _lg=null;
 /**  オブジェクト読み書き  */
  private yscmObjAc _wtr=new yscmObjAc();
 /**  全体の脚本ディレクトリ */
  private String _scrDir=null;
 /**  並列処理スレッドの最大値（パラメータ）*/
  private int _maxExec=0;
 /**  カウンタ（被起動の脚本数）*/
  private int _thdCounter=0;
 /**  脚本ファイルを実行のスレッド*/
  private Thread[] _exThd=null;
 /**  起動された脚本の状態管理テーブル*/
  private ysscExInf[] _exInf=null;

/**
クラスの初期化。
@return 処理結果
*/
  public int init(ysscexProc pr) {
    _pr=pr;
    _lg=_pr._lg;
    _maxExec=_pr._maxExec;
    _scrDir=_pr._prm.getScrDir();
    _wtr.init();
    // One more than _maxExec is allocated, but every loop uses only the first _maxExec slots.
    _exThd=new Thread[_maxExec+1];/** 最大数取る */
    _exInf=new ysscExInf[_maxExec+1];
  return 0;
  }

/**
スクリプトの処理。
@param exInf 脚本情報
@return 処理結果
*/
  public synchronized int execScr(ysscExInf exInf){
  int retcode=0;
  int i=0;
  String tname=null;

    // Takes the first free slot. That slot index links the thread, its ysscExInf, and the thread
    // name suffix.
    for(i=0; i<_maxExec; i++){
      if(_exInf[i]==null){
        _exInf[i]=exInf;
        tname=_pr._prm.getSvType()+"_"+_pr._prm.getSvName();
        _exThd[i]=new ysscexThd(tname+"_"+i,_pr,this,exInf);
        break;
      }
    }
    // All slots are busy, so the script is refused with -1.
    if(i>=_maxExec){
      _lg.putLog("exExe:execScr() over exInf:",i);
      retcode=-1;
    }
    return retcode;
  }

/**
取消要求によるスクリプトの処理。
@param exInf 脚本情報
@return 処理結果
*/
  public synchronized int cancelScr(ysscExInf exInf){
  // Returns 1 when no running script has that scrid. A match only sets cancelFlag, which ysscexCmd
  // polls while waiting.
  int retcode=1;
  int i=0;

    for(i=0; i<_maxExec; i++){
      if(_exInf[i]!=null){
        if(_exInf[i].data.scrid==exInf.data.scrid){
          _exInf[i].cancelFlag=1;
          _lg.putLog("exExe:cancel_scr scrid:",exInf.data.scrid);
          retcode=0;
          break;
        }
      }
    }
    return retcode;
  }

/**
スクリプト終了の処理。
@param mytc ソケット
@param exInf 脚本情報
@return 処理結果
*/
  public synchronized int terminateScr(yscmTcpCli mytc,ysscExInf exInf){
  int retcode=0;
  int i=0;

    for(i=0; i<_maxExec; i++){
      if(_exInf[i]!=null){
        if(_exInf[i].data.scrid==exInf.data.scrid){
           // The slot is freed before comProc is called with 15, so a new script can take it.
           _exThd[i]=null;
           _exInf[i]=null;
           retcode=_pr.comProc(mytc,exInf,15);
          break;
        }
      }
    }
    if(i>=_maxExec){
      _lg.putLog("exExe:terminateScr() exInf not found",-999);
      retcode=-10;
    }
    return retcode;
  }

/**
シャットダウン時のスクリプト終了と待ち。
@param fstop 取消要求フラグ
@return なし
*/
  public void waitActScr(int fstop){
  int i=0;
  Thread thd=null;
    try {

      // A non-zero fstop requests cancellation of every running script. The threads are then
      // joined either way. An interrupt ends the waiting early. The slots are read under the lock
      // that terminateScr takes to free them, and a thread is joined outside it.
      synchronized(this){
      if(fstop!=0){
        for(i=0; i<_maxExec; i++){
          if(_exInf[i]!=null){
            _exInf[i].cancelFlag=1;/** 実行中のスレッドに対し、取り消し要求を行う */
            _lg.putLog("exExe:waitActScr() cancelFlag scrid:",_exInf[i].data.scrid);
          }
        }
      }
      }
      for(i=0; i<_maxExec; i++){
        synchronized(this){ thd=_exThd[i]; }
        if(thd!=null){
          if(thd.isAlive()==true){
            thd.join();
          }
        }
      }
    } catch (InterruptedException e){
      e.printStackTrace();
      _lg.putLog("exExe:waitActScr() exception!!",-999);
    }
  }

/**
クラスの終了。
*/
  public void term(){
  int i=0;

    try{
      for(i=0;i<_maxExec;i++){
        if(_exThd[i]!=null){
          // Interrupts each live thread and joins it before the arrays are released.
          if(_exThd[i].isAlive()){
            _exThd[i].interrupt();
            _exThd[i].join();
          }
          _exThd[i]=null;
        }
      }
      _exThd=null;
      _exInf=null;
      if(_wtr!=null){
          _wtr.term();
          _wtr=null;
      }
      _lg=null;
      _pr=null;

    }catch(InterruptedException e){e.printStackTrace();}
  }

/**
脚本データの読み込み。
@param file ファイル名
@return 脚本データ
*/
  public Object readObj(String file){
    return _wtr.readObj(_pr.getScrDir(),file);
  }

/**
脚本データの書き込み。
@param obj 脚本データ
@param file ファイル名
@return 処理結果
*/
  public int writeObj(Object obj,String file){
    return _wtr.writeObj(obj,_pr.getScrDir(),file);
  }

}
