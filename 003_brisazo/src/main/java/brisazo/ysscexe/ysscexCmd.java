/*
 * Runs one script of statements in order, dispatching each by op code to wait, exec, exec_a, join,
 * goto or nop handlers, and records start time, end time and completion code on each statement and
 * on the script. State shared across the handlers: _prc holds the process handle started by each
 * statement (0 when none), _cmp marks a statement finished with 9, and _currNo is the loop index,
 * which procGoto rewrites to jump. The script object is saved through ysscexExec.writeObj before
 * and after every statement and once more at the end. init must run before executeScr, and term
 * releases everything afterwards. A cancel request seen in waitCmd or testCancel sets _cancelProc,
 * which ends the loop.
 */
package brisazo.ysscexe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import brisazo.ysapldata.ysadscRecd;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmExec;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsgFunc;
import brisazo.yscommon.yscmtmFunc;
import brisazo.ysexec.ysexDef0;
import brisazo.ysscsvr.ysscExInf;

/**
シェルスクリプトの実行
*/
public class ysscexCmd {

/** 時刻フォーマット*/
  private static SimpleDateFormat _tf =  new  SimpleDateFormat ("yyyyMMddHHmmss");
/**  定数クラスの宣言  */
  private yscmDef0 def;
/**  上位クラスの宣言  */
  private ysscexProc _pr=null;
/**  上位クラスの宣言  */
  private ysscexExec _ex=null;
/**  被たたき情報の宣言  */
  private ysscExInf _exInf=null;
/**  ログの携帯  */
  private yscmlgFunc _lg=null;
/**  作業フォルダ  */
  private String _workDir=null;
/**  最大実行時間 */
  private int _maxTime=0;
/**  コマンド実行 */
  private yscmExec _cmex=new yscmExec();
/**  時間関数の宣言  */
  private yscmtmFunc _tm=new yscmtmFunc();
/**  pid */
  private long[] _prc=null;
/**  完了コード */
  private byte[] _cmp=null;
/** 現在実行中のステートメント番号*/
  private int _currNo=0;
/**  ステートメント件数　*/
  private int _maxRecd=0;
/**  取消要求フラグ */
  private int _cancelProc=0;
/**  送信用メッセージ */
  private yscmsgFunc _msg=new yscmsgFunc();

/**  実行中の脚本データ*/
  private ysadscScr _scScr=null;
/**  現在実行中のラベル*/
  private String _curLabel=null;
/**  現在実行中の内部名*/
  private String _curObj=null;
/**  現在実行中の属性*/
  private String _curAttr=null;

/**
クラスの初期化。
@return 処理結果
*/
  public int init(ysscexProc pr,ysscexExec ex,ysscExInf exInf) {
  // Polls until the directory exists, calling mkdirs again every 10 ms, so init does not return
  // before the work directory is present. When mkdirs fails and the directory is still missing,
  // init gives up with -1.
  int retcode=0;
  File wkDir=null;
    try {
      _pr=pr;
      _ex=ex;
      _exInf=exInf;
      _lg=_pr._lg;
      // The work directory is the parameter work directory plus _pr._sp plus the server name, so
      // each server gets its own subfolder.
      _workDir=_pr._prm.getWorkDir()+_pr._sp+_pr._svName;
 //作業ディレクトリを作成（存在していなければ）
      wkDir=new File(_workDir);
      while(wkDir.exists()==false){
        // mkdirs also returns false when the directory appeared in the meantime, so exists is
        // checked again before giving up.
        if((wkDir.mkdirs()==false)&&(wkDir.exists()==false)){
          retcode=-1;
          break;
        }
        Thread.sleep(10);
      }
      _maxTime=_pr._maxTime;
      _tm.init();
      _msg.init(_pr.getScrDir(),_exInf.data.scrname,1);
    } catch (Exception e){
      e.printStackTrace();
      // Any exception, including from _tm or _msg setup, makes init return -9 instead of -1.
      retcode=-9;
      System.err.println("ysscexCmd:init() exception!");
    }
    return retcode;
  }

/**
クラスの終了処理
*/
  public void term(){
    try {
      if(_msg!=null){
        _msg.term();
      }
      if(_tm!=null){
         _tm.term();
      }
      // Every reference is dropped here, so the object cannot run another script until init is
      // called again.
      _scScr=null;
      _cmp=null;
      _prc=null;
      _msg=null;
      _tm=null;
      _cmex=null;
      _lg=null;
      _exInf=null;
      _ex=null;
      _pr=null;
    } catch (Exception e){
      e.printStackTrace();
      System.err.println("ysscexCmd:term() exception!");
    }
  }

/**
シェルスクリプトの処理。
@parm scScr 脚本データ
@return 処理結果
*/
  public int executeScr(ysadscScr scScr){
  int fret=0;
  int oper=0;
  ysadscRecd scRecd=null;
  Date date =new Date();

    try {
      _scScr=scScr;
      _maxRecd=_scScr.getRecdCounts();
      _msg.putLog(scScr.getScrfile()+",start statements:",_maxRecd);
 /** 実行するすべてのCMDのpidを格納*/
      _prc=new long[_maxRecd];
 /** 実行するすべてのCMDの完了コード*/
      _cmp=new byte[_maxRecd];
      // _prc and _cmp are sized to the statement count just above; their zero entries mean no
      // process started and not yet finished.
      _scScr.setStime(_tf.format(date));
      // procGoto sets _currNo to the target minus one, so the increment here lands exactly on the
      // target statement.
      for(_currNo=0; ((_currNo < _maxRecd)&&(_cancelProc==0)); _currNo++){
        scRecd=_scScr.getRecd(_currNo);
        _curLabel=scRecd.getLabel();
        _curObj=scRecd.getObj();
        _curAttr=scRecd.getAttr();
        date =new Date();
        scRecd.setStime(_tf.format(date));
 /**ステートメントの実行*/
        oper=scRecd.getOpr();
        // Saving before execution makes the statement's start time visible while it is still
        // running.
        writeScScr();

        // Valid op codes are 2 to 7; any other value yields -9, which stops the run at the check
        // below.
        if(oper==2){
          fret=procWait(scRecd);

        }
        else if(oper==3){
          fret=procExec(scRecd);
        }
        else if(oper==4){
          fret=procExec_a(scRecd);
        }
        else if(oper==5){
          fret=procJoin(scRecd);
        }
        else if(oper==6){
          fret=procGoto(scRecd);
        }
        else if(oper==7){
          fret=procNop(scRecd);
        }
        else {
          fret=-9;
          _msg.putLog("\tinvalid op code:",oper);
        }

        date =new Date();
        scRecd.setEtime(_tf.format(date));
        writeScScr();
        // Every handler returns 0 on success, including a goto that jumped, so any nonzero result
        // ends the loop early.
        if(fret!=0){
          _msg.putLog("stop execute:",fret);
          break;
        }

      }
      // procEnd runs even after a break or a cancel, so exec_a processes that were never joined
      // are still waited for.
      fret=procEnd();
      _scScr.setEtime(_tf.format(new Date()));
      _scScr.setComp_cd(fret);
      writeScScr();
      _msg.putLog(_scScr.getScrfile()+",end code:",fret);
      return fret;

   } catch (Exception e){
      e.printStackTrace();
      // The exception path skips procEnd and returns 555; the current statement is marked finished
      // so later checks do not treat it as pending.
      fret=555;
      _lg.putLog("exCmd:executeScr() interruption!:",(fret));
      if((_cmp!=null)&&(_currNo < _maxRecd)){
        _cmp[_currNo]=9;
      }
      return  fret;
    }
  }

/**
各種のこのクラスで使用されるデータ編集。
@return STR
*/
  private String makeStr(ysadscRecd scRecd){
  // Yields label, op code, object and attribute each followed by a comma, for example
  // "L1,3,ls,-l,"; a null field prints as "null".
  StringBuffer bfr=new StringBuffer(256);
    bfr.append(_curLabel+",");
    bfr.append(scRecd.getOpr()+",");
    bfr.append(_curObj+",");
    bfr.append(_curAttr+",");
    return bfr.toString();
  }

/**
waitステートメントの処理
@param scRecd 脚本データ
@return 処理結果
*/
  private int procWait(ysadscRecd scRecd){
  int retcode=0;
  StringTokenizer t=null;
  String currHmsm=null;
  String strHour=null;
  String strMin=null;
  int status=0;
  int intHour=0;
  int intMin=0;
  int currHh=0;
  int currMm=0;

    try {
      _msg.putLog(_curLabel+" wait,start",-999);
      _msg.putLog("\t"+_curObj,-999);
      if(_curObj==null){
        retcode=-1;
      }
      else {
        // The target time is "HH:MM", for example "13:05", which tokenizes into "13" and "05"; a
        // missing minute part gives -3.
        t=new StringTokenizer(_curObj,": \t\n\r");
        if((strHour=getinValue(t))==null){
          retcode=-2;
        }
        else if((strMin=getinValue(t))==null){
          retcode=-3;
        }
        else {
          intHour=Integer.parseInt(strHour);
          intMin=Integer.parseInt(strMin);
          while(status==0){
            if(testCancel()==ysexDef0.cancelCode){
              status=ysexDef0.cancelCode;
              break;
            }
            currHmsm=_tm.getHmsm();
            // The first four characters of _tm.getHmsm() are read as the current hour and minute.
            currHh=Integer.parseInt(currHmsm.substring(0,2));
            currMm=Integer.parseInt(currHmsm.substring(2,4));
            // With target 13:05, the loop sleeps at 12:59 and stops at 13:05. A target already
            // passed, such as 08:00 at 13:00, returns at once, with no wrap past midnight.
            if((intHour > currHh)||((intHour == currHh)&&(intMin > currMm))){
              Thread.sleep(100L);
            }
            else {
               break;
            }
          }
          // The completion code is 0 or the cancel code; on cancel retcode stays 0, but
          // _cancelProc already stops the main loop.
          scRecd.setComp_cd(status);
        }
      }
    } catch (Exception e){
      retcode=-9;
      _lg.putLog("exCmd:procWait() interruption!,",(retcode));
    }
    // The statement is marked finished even when the time could not be parsed, so a goto may still
    // test its code.
    _cmp[_currNo]=9;
    _msg.putLog(_curLabel+" wait,end:",scRecd.getComp_cd());
    return retcode;
  }

/**
Execステートメントの処理。
@param scRecd 脚本データ
@return 処理結果
*/
  private int procExec(ysadscRecd scRecd){
  int retcode=0;
  long prs=0;
  int code=0;

    try {
      _msg.putLog(_curLabel+" exec,start",-999);
 /** comand execute */
      prs=execCmd();
      // A zero handle means the command did not start; -1 stops the script.
      if(prs==0){
        retcode=-1;
      }
      else {
        _prc[_currNo]=prs;
        // Blocks until the process exits, is cancelled or times out; the result becomes this
        // statement's completion code.
        code=waitCmd(prs);
        scRecd.setComp_cd(code);
        _cmp[_currNo]=9;
        execEnd(scRecd);
      }
    } catch (Exception e){
      _lg.putLog("exCmd:procExec() interruption!,",-9);
    }
    _msg.putLog(_curLabel+" exec,end:",scRecd.getComp_cd());
    return retcode;
  }

/**
コマンドの実行。
@return プロセスハンドル
*/
  private long execCmd(){
  long hProc=0;
  String cmd=null;
    try{
      // The command line is the object, with the attribute appended after one space when present.
      if(_curAttr==null){
        cmd=_curObj;
      }
      else {
        cmd=_curObj+" "+_curAttr;
      }
      _msg.putLog("\t"+cmd.toString(),-999);
      if(cmd==null){
        return 0;
      }
      hProc=_cmex.exExecuteA(cmd,_workDir);
    } catch (Exception e){
      _lg.putLog("exCmd:execCmd() interruption!",-999);
     }
    if(hProc==0){
      _msg.putLog("\t"+cmd+" abnormal end",-999);
    }
    return hProc;
  }

/**
Execステートメントの処理後の処理。
@param scRecd 脚本データ
*/
  private void execEnd(ysadscRecd scRecd){
  }

/**
Exec_aステートメントの処理。
@param scRecd 脚本データ
@return 処理結果
*/
  private int procExec_a(ysadscRecd scRecd){
  int retcode=0;
  long prs=0;

     _msg.putLog(_curLabel+" exec_a,start",-999);
 /** comand execute */
    prs=execCmd();
    if(prs==0){
      retcode=-1;
    }
    else {
      // The process is left running and _cmp stays 0, so a later join or procEnd waits for it and
      // records its code.
      _prc[_currNo]=prs;
    }
    _msg.putLog(_curLabel+" exec_a,end:",retcode);
    return retcode;
 }

/**
Joinステートメントの処理。
@param scRecd 脚本データ
@return 処理結果
*/
  private int procJoin(ysadscRecd scRecd){
  int retcode=0;
  int no=0;
  int code=0;
  StringTokenizer t=null;
  String str=null;

    try {
      _msg.putLog(_curLabel+" join,start",-999);
      if(_curObj==null){
        retcode=-1;
      }
      else {
        // The object lists labels separated by spaces or commas, for example "A,B"; at most the
        // first eight are joined.
        t=new StringTokenizer(_curObj," ,\t\n\r");

        for(int i=0; ((i<8)&&(((str=getinValue(t))!=null)));i++){
          // An unknown label aborts the join with -1. A label with no started process gives -2 but
          // the remaining labels are still joined.
          if((no=findLabel(str)) < 0){
             retcode=-1;
             break;
          }
          if(_prc[no]==0){
             retcode=-2;
             _msg.putLog("\tlabel:"+str+" not executed",-999);
          }
          else {
            code=waitCmd(_prc[no]);
            _scScr.getRecd(no).setComp_cd(code);
            _msg.putLog("\t"+str+",end code:",code);
            _cmp[no]=9;
            execEnd(_scScr.getRecd(no));
          }

        }
        // The join statement's own code is its result, not the codes of the joined processes,
        // which go on their own statements.
        scRecd.setComp_cd(retcode);
      }
    } catch (Exception e){
      _lg.putLog("exCmd:procIojn() interruption!,",-9);
    }
    _cmp[_currNo]=9;
    _msg.putLog(_curLabel+" join,end:",retcode);
    return retcode;
  }

/**
Gotoステートメントの処理。
@param scRecd 脚本データ
@return 処理結果
*/
  private int procGoto(ysadscRecd scRecd){
  int retcode=0;
  int no=0;
  StringTokenizer t=null;
  String conLabel=null;
  String conId=null;
  String str=null;
  byte conFlag=1;
  byte valFlag=1;
  int value=0;
  int comp=0;

    try {
      _msg.putLog(_curLabel+" goto,start",-999);

      // The object is the target label; a null attribute leaves both flags at 1, making the jump
      // unconditional.
      if(_curObj==null){
        retcode=-1;
      }
      else if(_curAttr==null){
        ;
      }
      else {
        _msg.putLog("\t"+_curAttr,-999);
        conFlag=valFlag=0;
        // The attribute is "label operator value" as three separate tokens, for example "L3 >= 1";
        // the tested statement must already be finished or -4 results.
        t=new StringTokenizer(_curAttr," \t\n\r");

        if((conLabel=getinValue(t))==null){
          retcode=-2;
          _msg.putLog("\tstatement error:"+_curAttr+",code:",retcode);
        }
        else if((no=findLabel(conLabel)) < 0){
          retcode=-3;
          _msg.putLog("\tstatement error:"+_curAttr+",code:",retcode);
        }
        else if(_cmp[no]!=9){
          retcode=-4;
          _msg.putLog("\tstatement error:"+_curAttr+",code:",retcode);
        }
        else if((conId=getinValue(t))==null){
          retcode=-5;
          _msg.putLog("\tstatement error:"+_curAttr+",code:",retcode);
        }
        else {
          // Operator characters set bits: > is 2, < is 4, = is 8. So ">=" gives 10 and "<>" gives
          // 6; scanning stops at the first other character.
          for(int i=0; i< conId.length();i++){
            str=conId.substring(i,(i+1));
            if(str.equals(">")){
              conFlag+=2;
            }
            else if(str.equals("<")){
              conFlag+=4;
            }
            else if(str.equals("=")){
              conFlag+=8;
            }
            else {
              break;
            }
          }
          if((conId=getinValue(t))==null){
            retcode=-6;
            _msg.putLog("\tstatement error:"+_curAttr+",code:",retcode);
          }
          else {
            value=Integer.parseInt(conId);
            comp=_scScr.getRecd(no).getComp_cd();

            // The tested code sets the matching bit. For "L3 >= 1", code 0 gives 4 and 10&4 is 0,
            // so there is no jump; code 1 gives 8 and the jump happens.
            if(comp > value){
              valFlag+=2;
            }
            else if(comp < value){
              valFlag+=4;
            }
            else if(comp == value){
              valFlag+=8;
            }
          }
        }
      }
      // After any parse error both flags are 0, so this branch is taken and the nonzero retcode
      // ends the script.
      if((conFlag & valFlag)==0){
        no=_currNo;
      }
      else if((no=findLabel(_curObj)) < 0){
        retcode=-7;
        _msg.putLog("\tstatement error:"+_curAttr+",code:",retcode);
      }
      else if(_currNo < no){
      }
      else {
        retcode=-8;
        _msg.putLog("\tstatement error:"+_curLabel+",code:",retcode);
      }

      if(retcode==0){
        if(_currNo!=no){
          _msg.putLog("\tgoto "+_curObj,-999);
          // The decrement compensates for the main loop's increment. Skipped statements keep _prc
          // and _cmp at 0, so procEnd ignores them.
          no--;
        }
        _cmp[_currNo]=9;
        _currNo=no;
      }

    } catch (Exception e){
      _lg.putLog("exCmd:procGoto() interruption!,",-9);
    }
    _msg.putLog(_curLabel+" goto,end:",retcode);
    return retcode;
  }

/**
Nopステートメントの処理。
@param scRecd 脚本データ
@return 処理結果
*/
  private int procNop(ysadscRecd scRecd){
  int retcode=0;
    _msg.putLog(_curLabel+" nop,start",-999);
    _msg.putLog(_curLabel+" nop,end:",retcode);
    _cmp[_currNo]=9;
    return retcode;
  }

/**
終了処理。
@return 処理結果（実行の最大値）
*/
  private int procEnd(){
  int retcode=0;
  int code=0;
  ysadscRecd scRecd=null;

    try {
/**初期化処理の異常 */
      if((_prc==null)||(_cmp==null)||(_scScr==null)){
        return retcode;
      }
      for(int i=0; i<_maxRecd; i++){
        scRecd=_scScr.getRecd(i);
        // Only started but unfinished statements, in practice unjoined exec_a processes, are
        // waited for here.
        if(_cmp[i]!=9){
          if(_prc[i]!=0){
 /** comand end status get and terminate */
            code=waitCmd(_prc[i]);
            scRecd.setComp_cd(code);
            execEnd(scRecd);
            _cmp[i]=9;
          }
        }
        // The result is the largest positive completion code: codes 0, 3 and -1 give 3, while only
        // negative codes give 0.
        if((scRecd.getComp_cd() !=0)&&(retcode < scRecd.getComp_cd())){
          retcode=scRecd.getComp_cd();
        }
      }
    } catch (Exception e){
      _lg.putLog("exCmd:procEnd() interruption!,",-9);
    }
    return retcode;
  }

/**
comand execute status get and terminate
@param prs pid
@return 終了コード
*/
  private int waitCmd(long prs){
  int code=-9999;
  // _maxTime is in seconds. Each round subtracts a fixed 3100 ms whatever the wait really took, so
  // 60 allows about 20 rounds. With 0, a process still running after the first poll is terminated.
  int time=(_maxTime)*1000;
    try {
      // exWait returns -9999 while the process is still running; each round waits up to 3000 ms.
      while(code==-9999){
        code=_cmex.exWait(prs,3000);
        // On cancel the process is terminated and _cancelProc is set, so executeScr stops after
        // this statement.
        if((code==-9999)&&(_exInf.cancelFlag!=0)){
          _lg.putLog("exCmd:waitCmd() cancel process:",ysexDef0.cancelCode);
          _cmex.exTerm(prs);
          code=ysexDef0.cancelCode;
          _cancelProc=1;
          break;
        }
        Thread.sleep(100L);
        time-=(3000+100);
        if((code==-9999)&&(time <=0)){
          _lg.putLog("exCmd:waitCmd() timeout process:",ysexDef0.timeoutCode);
          _cmex.exTerm(prs);
          code=ysexDef0.timeoutCode;
        }
      }
    } catch (Exception e){
      code=-9;
      _lg.putLog("exCmd:waitCmd() interruption!,",(code));
    }
    return code;
  }

/**
取消要求の確認
@return 処理結果
*/
  private int testCancel(){
  int retcode=0;
    // Setting _cancelProc here stops the main loop even though procWait still returns 0.
    if(_exInf.cancelFlag!=0){
      retcode=ysexDef0.cancelCode;
      _cancelProc=1;
      _lg.putLog("exCmd:testCancel() cancel process",-999);
    }
    return retcode;
  }

/**
ステートメント検索。
@param label ラベル
@return 番号
*/
  private int findLabel(String label){
  int retNo=0;
    // The linear scan returns the first statement whose label matches, so with duplicate labels
    // the earliest one wins.
    for(retNo=0; ((retNo < _maxRecd) && (_scScr.getRecd(retNo).getLabel().equals(label)==false));retNo++){
    }
    if(retNo >=_maxRecd){
      retNo=-1;
      _msg.putLog("\tinvalid label:"+label+",",retNo);
    }
    return retNo;
  }

/**
attribute の値取り出し
@param t 対象の脚本書式
@return 処理結果
*/
  private String getinValue(StringTokenizer t){
  String retstr=null;
    try {
      // nextToken throws when the tokens are exhausted; the empty catch turns that into a null
      // return, which callers treat as a missing field.
      retstr=t.nextToken();
    } catch (Exception e){
    }
    return retstr;
  }

/**
脚本書き込み。
*/
  private void writeScScr(){
    // The script is stored under its name plus "_scr" in the script directory, replacing the
    // previous save each time.
    _ex.writeObj(_scScr,_exInf.data.scrname+"_scr");
  }
}
