/*
 * Drives the job control tables for one server and talks to execution servers. init() opens the
 * database from the process parameters and, in start mode 0, resets this server's rows. Callers
 * then list waiting jobs of a class with selOpen, repeated selGet and selClose, mark jobs started
 * or ended with execJob and endJob, and send a ysrbExInf to an execution host with sendExInf. All
 * database work goes through one ysrbDba statement, so one selection should be read out before
 * updates run. term() releases the helpers.
 */
package brisazo.ysrbsvr;

import java.sql.ResultSet;
import java.sql.Timestamp;

import brisazo.ysapldata.ysadrbData;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysdba.ysdbBase;
import brisazo.ysdba.ysdbDef0;

/**
 * <p>タイトル: ジョブ実行クラス</p>
 * <p>説明: ジョブ実行クラス</p>
*/
public class ysrbJob {

  private yscmDef0 def;
  private ysdbDef0 dbdef;
  /**
   * Only the static string constants are read through this field, and Java resolves static members
   * at compile time, so its value is never dereferenced.
   */
  private ysrbDbSql sql0;
  private ysrbProc _pr=null;
  private yscmlgFunc _lg=null;
  private yscmTcpCli _tc=new yscmTcpCli();
  private ysdbBase _db=null;
  private ysrbDba _rbdba=null;
  /**
   * Cursor shared by selOpen and selGet, so only one selection can be in progress at a time.
   */
  private ResultSet _res=null;
  private static final int noCompress=0;

  /**************************************************************************/
  /* COMP : ジョブスケジューラ初期化                                        */
  /**************************************************************************/
  public int init(				// out_ ジョブスケジューラ初期化
	ysrbProc pr						// in_  プロセスＯＢＪ
  ) {
    int retcode=0;
    String dbDriver=null;
	String dbUrl=null;
	String dbUser=null;
	String dbPassword=null;

    StringBuffer bfr=new StringBuffer();
	_pr=pr;
	_lg=_pr._lg;
	_tc.init(noCompress);
    /** ＤＢ関連 **/
    dbDriver=_pr._prm.getDbDriver();
    dbUrl=_pr._prm.getDbUrl();
	dbUser=_pr._prm.getDbUser();
    dbPassword=_pr._prm.getDbPassword();
	// Return codes: -1 when no driver is configured, -2 when the database fails to open, -3 when
	// the statement cannot be created.
	if(dbDriver==null) {
	  _lg.putLog("rbJob:database not specified",-999);
	  retcode=-1;
	} else {
	  _db=new ysdbBase();
	  if((retcode=_db.init(dbDriver,dbUrl,dbUser,dbPassword,true))!=0) {
		retcode=-2;
      } else {
        _rbdba=new ysrbDba();
        if((retcode=_rbdba.init(_db,_lg))!=0) {
          retcode=-3;
        }
      }
    }
    // Only in start mode 0 are this server's rows in both tables deleted and a new jobid row with
    // 0 inserted. Results of these updates are not checked, so init can still return 0 if they
    // fail.
    if(retcode==0 && _pr._startMode==0) {
      //管理テーブル初期化
      bfr.append(sql0.delRbsub+_pr._svName+"'");
      _rbdba.dbUpdate(bfr.toString());
      // The buffer is emptied so each statement is built from scratch.
      bfr.delete(0,bfr.length());
      bfr.append(sql0.delRbjob+_pr._svName+"'");
      _rbdba.dbUpdate(bfr.toString());
      bfr.delete(0,bfr.length());
      // For server "SV1" this gives INSERT INTO tbyscsjobid VALUES('SV1',0).
      bfr.append(sql0.insRbjob+_pr._svName+"',0)");
      _rbdba.dbUpdate(bfr.toString());
    }
    if(retcode!=0) _lg.putLog("rbJob:init() error,retcode:",retcode);
    return(retcode);
  }

  /**************************************************************************/
  /* COMP : ジョブスケジューラ終了                                          */
  /**************************************************************************/
  public void term(					// out_ ジョブスケジューラ終了
   ) {
    // The statement is closed before the database object it came from is terminated.
    if(_rbdba!=null) { _rbdba.term(); _rbdba=null; }
    if(_db!=null) { _db.term(); _db=null; }
	if(_tc!=null) { _tc.term(); _tc=null; }
    _lg=null;
  }

  /**************************************************************************/
  /* COMP : 実行可能ジョブ抽出                                              */
  /**************************************************************************/
  public int selOpen(			// out_ 実行可能ジョブ抽出処理open
	char class0				// in_  ジョブクラス
  ) {
	int retcode=0;
	StringBuffer bfr=new StringBuffer();
	// For server "SV1" and class 'A' the text is SELECT * FROM tbyscsrbsub where svrname='SV1' and
	// status='0' and flag='0' and jobc='A' ORDER BY jobid.
	bfr.append(sql0.getRbsub);
	bfr.append(_pr._svName);
	bfr.append(sql0.getRbsub1);
	bfr.append(class0);
    bfr.append(sql0.getRbsub2);
	_res=_rbdba.dbQuery(bfr.toString());
	// On failure _res stays null, so selGet returns null at once.
	if(_res==null) retcode=-1;
	return retcode;
  }

  /**************************************************************************/
  /* COMP : 実行可能ジョブ取得                                              */
  /**************************************************************************/
  public ysadrbData selGet(		// out_ 実行可能ジョブ取得
        					// return_(成功:データクラス,(失敗:null)
  ) {
    ysadrbData data=null;
    // Each call moves to the next row and returns null once the rows run out or no selection is
    // open. Read failures leave sentinel values such as -9999 or 0x00 in the fields.
    if(_res!=null && _rbdba.getDbRecord(_res)) {
      data=new ysadrbData();
      data.jobid=_rbdba.getDbInt(_res,"jobid");
      data.status=_rbdba.getDbChar(_res,"status");
      data.flag=_rbdba.getDbChar(_res,"flag");
      data.division=_rbdba.getDbString(_res,"division");
      data.section=_rbdba.getDbString(_res,"section");
	  data.userid=_rbdba.getDbString(_res,"userid");
	  data.jobclass=_rbdba.getDbChar(_res,"jobc");
	  data.jobname=_rbdba.getDbString(_res,"jobn");
      data.pgmname=_rbdba.getDbString(_res,"pgm");
      data.comp_cd=_rbdba.getDbInt(_res,"code");
      data.itime=_rbdba.getDbString(_res,"it");
	}
    return data;
  }

  /**************************************************************************/
  /* COMP : 実行可能ジョブ抽出終了                                          */
  /**************************************************************************/
  public int selClose() {		// out_ 実行ジョブリソース解放
	int retcode=0;
	// Only the reference is dropped; the result set is closed by getDbRecord when it reaches the
	// end of the rows.
	_res=null;
    return(retcode);
  }

  /**************************************************************************/
  /* COMP : ジョブ処理開始                                                  */
  /**************************************************************************/
  public int execJob(			// out_ ジョブ処理開始
	ysadrbData data						// in_  対象ジョブＤＦ
  ) {
	int retcode=0;
	StringBuffer bfr=new StringBuffer();
	Timestamp datetime=new Timestamp(System.currentTimeMillis());
	bfr.append(sql0.exeRbsub);
	// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, and the first 19 characters keep the
	// time without the fractional seconds.
	bfr.append(datetime.toString().substring(0,19));
	bfr.append(sql0.exeRbsub1);
	bfr.append(_pr._svName);
	bfr.append(sql0.exeRbsub2);
	bfr.append(data.jobid);
	// Fewer than one updated row (no matching job, or -1 from a failed update) yields -1.
	if(_rbdba.dbUpdate(bfr.toString())<1) retcode=-1;
    return(retcode);
  }

  /**************************************************************************/
  /* COMP : ジョブ処理終了                                                  */
  /**************************************************************************/
  public int endJob(			// out_ ジョブ処理終了
	ysadrbData data						// in_  対象ジョブＤＦ
  ) {
	int retcode=0;
	StringBuffer bfr=new StringBuffer();
	Timestamp datetime=new Timestamp(System.currentTimeMillis());
	bfr.append(sql0.endRbsub);
	// The completion code is inserted without quotes, as a number.
	bfr.append(data.comp_cd);
	bfr.append(sql0.endRbsub1);
	bfr.append(datetime.toString().substring(0,19));
	bfr.append(sql0.endRbsub2);
	bfr.append(_pr._svName);
	bfr.append(sql0.endRbsub3);
	bfr.append(data.jobid);
	if(_rbdba.dbUpdate(bfr.toString())<1) retcode=-1;
    return(retcode);
  }

    /**************************************************************************/
  /* COMP : ジョブ処理中断                                                  */
  /**************************************************************************/
  public int holdJob(			// out_ ジョブ処理中断
	ysadrbData data						// in_  対象ジョブＤＦ
  ) {
	// Returns 0 without touching the database.
	int retcode=0;
    return(retcode);
  }

    /**************************************************************************/
  /* COMP : ジョブ処理中断解除                                              */
  /**************************************************************************/
  public int releaseJob(		// out_ ジョブ処理中断解除
	ysadrbData data						// in_  対象ジョブＤＦ
  ) {
	// Returns 0 without touching the database.
	int retcode=0;
    return(retcode);
  }

  /**************************************************************************/
  /* COMP : 実行サーバへの送信                                              */
  /**************************************************************************/
  public int sendExInf(			// out_ 実行サーバへの送信
	ysrbExInf exinf						// in_  パラメータデータ
  ) {
	int retcode=0;
	ysrbExInf tmpInf=null;
	// Connect, send the object, then wait for a reply object. A failure at each step gives -1, -2
	// or -3 in that order, and later steps are skipped.
	if(_tc.clConnect(exinf.execHost,exinf.clsExPort,noCompress)!=0) {
	  retcode=-1;
	} else if(_tc.clSendObj(exinf)!=0) {
	  retcode=-2;
	} else if((tmpInf=(ysrbExInf)_tc.clRecvObj())==null) {
	  retcode=-3;
	}
	// The connection is closed after every exchange, whether it succeeded or failed.
	_tc.clClose();
	if(retcode!=0) {
	  _lg.putLog("rbJob:sendExInf("+exinf.execHost+") error,oper:"+exinf.oper+
				 ",retcode:",retcode);
	} else {
	  // On success the result is the retcode field of the object the execution server sent back.
	  retcode=tmpInf.retcode;
	}
	return retcode;
  }
}
