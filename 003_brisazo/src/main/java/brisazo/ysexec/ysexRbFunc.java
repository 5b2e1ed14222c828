/*
 * Submits batch jobs and relays job operations and completion notices to a remote job server.
 * submitJob names the job from the server name plus a millisecond timestamp, reserves a per-server
 * sequence number in tbyscsjobid and inserts a row in tbyscsrbsub. It then serializes the
 * execution info and the request into a "_in" file under the server's job directory. rbFunc and
 * notifyJob instead wrap job data in a ysrbExInf and send it through sv._tc to the host and port
 * that sv._cn gives for the server name. Failures are reported as negative codes, with -9 for any
 * caught exception, rather than thrown.
 */
package brisazo.ysexec;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadrbData;
import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysapldata.ysadrbResp;
import brisazo.yscommon.yscmDef0;
import brisazo.ysrbsvr.ysrbExInf;

public class ysexRbFunc {
  /**
   * Request timestamp for job names, 17 digits running from the year down to milliseconds.
   * Not static: each ysexSvr, and so each exec thread, has its own instance.
   */
  private SimpleDateFormat _tf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
  private yscmDef0 def;
  /*
   * ジョブを処理する。
   */
  public ysadrbResp submitJob(ysexSvr sv, ysadrbReqd rbreq){
    Date date = new Date();
    ysadrbData rbData = new ysadrbData();   
    ysadexData exData = new ysadexData();
    ysadexInf  exInf  = null;
     
    try {
      // リクエストチェック
      if(rbreq==null) return null;
      // With no server name, "rb1" is written back into the caller's request, so the request
      // stored at slot 1 below carries the same name.
      if(rbreq.getSvrname()==null)
        rbreq.setSvrname("rb1");

      // リクエストをコピーする
      rbData.svrname  = rbreq.getSvrname();
      rbData.jobclass = rbreq.getJobclass();
      // The job name is the server name followed by the 17 timestamp digits, so "rb1" gives a
      // 20-character name that also names the output file.
      rbData.jobname  = rbreq.getSvrname() + _tf.format(date);
      rbData.pgmname  = rbreq.getPgmname();

      // 実行情報のコピー
      exInf = (ysadexInf)sv.getObject(0);
      exInf.jobName    = rbData.jobname;
      exInf.pgmName    = rbData.pgmname;
      exInf.requestBin = System.currentTimeMillis();

      // 実行ヘッダの作成
      exData.hdr = new ysadexHdr();
      // createObject runs before setUpHdr copies sv's header and before putupObject fills slots 0
      // and 1 below.
      exData.hdr.createObject();
      exData.hdr.setUpHdr(sv._Hdr.getDnHdr());

      // ジョブを登録する
      if(insertJob(sv,rbData,exData) != 0) {
        rbData.retcode = -1;
      } else {
        // 実行情報の編集
        exInf.procMode   = ysexDef0.procBatch;
        exInf.clMaxTime  = 0;
        exInf.jobId      = rbData.jobid;

        // リクエストのコピー
        rbreq.setJobid(rbData.jobid);

        // 書き出しオブジェクトの編集
        exData.hdr.putupObject(0, exInf);
        exData.hdr.putupObject(1, rbreq);

        // ジョブデータの書き出し
        if(writeData(sv,exData,rbData) != 0) {
          // -2 means the database row exists but the "_in" file was not written.
          rbData.retcode = -2;
        }
      }
    } catch(Exception e) {
      rbData.retcode = -9;
      sv.putLog("ysexRbFunc:submitJob() exception!", rbData.retcode);
    }

    sv.putLog("ysexRbFunc:submitJob() end", rbData.retcode);

    // The response's result is the retcode set above, or the field's initial value when every step
    // succeeded.
    return makerbResp(rbData);
  }
  /*
   *  ジョブの処理を実行
   */
  public ysadrbResp rbFunc(ysexSvr sv, ysadrbReqd rbreq) {
    // Forwards only jobid, server name and class, plus the requested operation. A null request
    // throws inside the try and comes back as -9.
    ysrbExInf rbinf = new ysrbExInf();
    ysadrbData rbdata = new ysadrbData();    

    try {
      // リクエストデータの転記
      rbdata.jobid    = rbreq.getJobid();
      rbdata.svrname  = rbreq.getSvrname();
      rbdata.jobclass = rbreq.getJobclass();

      rbinf.oper = rbreq.getOper();
      rbinf.data = rbdata;

      // 処理依頼
      if(sendExInf(sv,rbinf) != 0) {
        // Any nonzero return, including a code sent back by the remote server, is reported here as
        // -1.
        rbdata.retcode = -1;
      }
    } catch(Exception e) {
      rbdata.retcode = -9;
      sv.putLog("ysexRbFunc:submitJob() exception!", rbdata.retcode);
    }

    return makerbResp(rbdata);
  }

  /*
   * ジョブを登録する。
   */
  private int insertJob(ysexSvr sv, ysadrbData rbData, ysadexData exData){
    int retcode = 0;

    // When no server name is set, the name in sv._exInf.rbSvName is used.
    if(rbData.svrname == null)
      rbData.svrname = sv._exInf.rbSvName;

    // リクエスト情報の編集
    rbData.division = sv.getDivision();
    rbData.section  = sv.getSection();
    rbData.userid   = sv.getUserid();

    // ジョブ識別子の取得
    if(makeJobId(sv,rbData) != 0) retcode = -1;
    // データベースに登録
    else if(insertDb(sv,rbData) != 0) retcode = -2;

    return retcode;

  }
  /*
   * ジョブ識別子を取得する。
   */
  private int makeJobId(ysexSvr sv, ysadrbData rbData){
    // Keeps one counter row per server name in tbyscsjobid. It reads the row, computes the next id
    // and writes it back, leaving the id in rbData.jobid.
    int retcode = 0;

    String sqlsel    = "SELECT * FROM tbyscsjobid WHERE svrname='";
    String sqlins    = "INSERT INTO tbyscsjobid VALUES('";
    String sqlupdate = "UPDATE tbyscsjobid SET jobid=";
    String sqlupdate1= " WHERE svrname='";
    StringBuffer bfr = new StringBuffer(256);
    ResultSet res = null;
    boolean firstjobid = false;

    try{
      bfr.append(sqlsel);
      bfr.append(escSql(rbData.svrname) + "'");

      // 識別子を取得する
      res = sv.dbQuery(bfr.toString());
      // A null result or no row means this is the server's first job, so its counter row is
      // created with value 1.
      if(res == null) firstjobid = true;
      else if (!sv.getDbRecord(res)) firstjobid = true;

      // 識別子が存在しない場合には登録する
      if(firstjobid) {
        rbData.jobid = 1;
        bfr.delete(0, bfr.length());
        bfr.append(sqlins);
        bfr.append(escSql(rbData.svrname));
        bfr.append("',1)");
        // Each statement must change exactly one row, otherwise the step fails.
        if(sv.dbUpdate(bfr.toString()) != 1)
          retcode = -1;
      } else {
        rbData.jobid = sv.getDbInt(res, "jobid");
        // Ids run from 1 to 999999 and then wrap: a stored 41 gives 42, and a stored 999999 gives
        // 1.
        if(rbData.jobid >= 999999)
          rbData.jobid = 1;
        else
          rbData.jobid = rbData.jobid + 1;  

        // 識別子を更新する
        bfr.delete(0, bfr.length());
        bfr.append(sqlupdate);
        bfr.append(rbData.jobid);
        bfr.append(sqlupdate1);
        bfr.append(escSql(rbData.svrname) + "'");

        if(sv.dbUpdate(bfr.toString()) != 1)
          retcode = -2;
      }
    } catch(Exception e) {
      retcode = -9;
      sv.putLog("ysexRbFunc:makeJobId() exception!", retcode);
    }
    if(retcode != 0)
      sv.putLog("ysexRbFunc:makeJobId() failed", retcode);

    return retcode;

  }
  /*
   * ジョブをデータベースに登録
   */
  private int insertDb(ysexSvr sv, ysadrbData rbData){
    int retcode = 0;;
    // Status and flag are stored as '0' and code as 0.
    String sql1 = "INSERT INTO tbyscsrbsub (jobid,svrname,status,flag,division,section,userid,jobc,jobn,pgm,code,it) VALUES(";
    String sql2 = "','0','0','";
    String sql3 = "',0,'";

    StringBuffer bfr = new StringBuffer(256);
    Timestamp datetime = new Timestamp(System.currentTimeMillis());

    try{
      bfr.append(sql1);
      bfr.append(rbData.jobid + ",'");
      bfr.append(escSql(rbData.svrname));
      bfr.append(sql2);
      bfr.append(escSql(rbData.division) + "','");
      bfr.append(escSql(rbData.section) + "','");
      bfr.append(escSql(rbData.userid) + "','");
      bfr.append(rbData.jobclass + "','");
      bfr.append(escSql(rbData.jobname) + "','");
      bfr.append(escSql(rbData.pgmname));
      bfr.append(sql3);
      // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff". The first 19 characters keep
      // everything up to the seconds and drop the fraction.
      bfr.append(datetime.toString().substring(0,19) + "')");

      if(sv.dbUpdate(bfr.toString()) != 1) {
        retcode = -1;
      }

    } catch(Exception e) {
      retcode = -9;
      sv.putLog("ysexRbFunc:insertJob() exception!", retcode);

    }
    if(retcode != 0)
      sv.putLog("ysexRbFunc:insertJob() failed", retcode);

    return retcode;
  }

  /*
   * SQL文字列リテラル用にシングルクォートをエスケープする
   */
  private static String escSql(Object value) {
    // Doubles each single quote so the value can sit inside '...', so it's becomes it''s. A null
    // turns into the text null through String.valueOf.
    return String.valueOf(value).replace("'", "''");
  }

  /*
   * ジョブデータをファイルに書き出す
   */
  private int writeData(ysexSvr sv, ysadexData exData, ysadrbData rbData){
    int retcode = 0;
    String jobdir = null;
    File dir   = null;

    try{
      // The directory is chosen per server name, and the file is named from the job name with the
      // "_in" suffix.
      jobdir = sv.getJobDir(rbData.svrname);
      dir   = new File(jobdir);
      // Retries mkdirs every 10 ms until the directory is seen to exist. When it cannot be made,
      // the loop ends and the write below fails.
      while(!dir.exists()){
        if(!dir.mkdirs() && !dir.exists()) break;
        Thread.sleep(10);
      }
      // データを書き込む
      retcode = sv.writeObj(exData, jobdir, rbData.jobname+"_in");
      // A nonzero writeObj result is logged with -999 and passed back to the caller unchanged.
      if(retcode != 0)
        sv.putLog("ysexRbFunc:writeData() error,jobDir:" +jobdir, -999);


    } catch(Exception e) {
      retcode = -9;
      sv.putLog("ysexRbFunc:writeData() exception!", retcode);

    }

    return retcode;
  }

  /*
   * リクエストからレスポンスを作成する
   */
  private ysadrbResp makerbResp(ysadrbData rbData) {
    // Copies every response field from rbData, including retcode as the result.
    ysadrbResp rbResp = new ysadrbResp();

    rbResp.setResult(rbData.retcode);
    rbResp.setJobid(rbData.jobid);
    rbResp.setSvrname(rbData.svrname);
    rbResp.setStatus(rbData.status);
    rbResp.setFlag(rbData.flag);
    rbResp.setDivision(rbData.division);
    rbResp.setUserid(rbData.userid);
    rbResp.setJobclass(rbData.jobclass);
    rbResp.setJobname(rbData.jobname);
    rbResp.setPgmname(rbData.pgmname);
    rbResp.setComp_cd(rbData.comp_cd);
    rbResp.setItime(rbData.itime);
    rbResp.setStime(rbData.stime);
    rbResp.setEtime(rbData.etime);

    return rbResp;
  }

  /*
   * レスポンスからリクエストを作成する
   */
  private ysadrbData makerbData(ysadrbResp rbResp) {
    // The inverse of makerbResp, used by notifyJob to rebuild job data from a completion response.
    ysadrbData rbData = new ysadrbData();

    rbData.retcode  = rbResp.getResult();
    rbData.jobid    = rbResp.getJobid();
    rbData.svrname  = rbResp.getSvrname();
    rbData.status   = rbResp.getStatus();
    rbData.flag     = rbResp.getFlag();
    rbData.division = rbResp.getDivision();
    rbData.userid   = rbResp.getUserid();
    rbData.jobclass = rbResp.getJobclass();
    rbData.jobname  = rbResp.getJobname();
    rbData.pgmname  = rbResp.getPgmname();
    rbData.comp_cd  = rbResp.getComp_cd();
    rbData.itime    = rbResp.getItime();
    rbData.stime    = rbResp.getStime();
    rbData.etime    = rbResp.getEtime();

    return rbData;
  }

  /*
   * ジョブ処理完了通知に対応する処理
   */
  public int notifyJob(ysexSvr sv, ysadrbResp rbResp) {
    int   retcode = 0;
    ysrbExInf exinf = new ysrbExInf();
    ysadrbData rbdata = makerbData(rbResp);

    // データのコピー
    exinf.data = rbdata;
    // Operation 0 is sent for completion notices. The return is the remote server's retcode, or a
    // negative code from sendExInf.
    exinf.oper = 0;
    retcode = sendExInf(sv,exinf);

    // データの解放
    exinf.data = null;
    exinf = null;

    sv.putLog("ysexRbFunc:notifyJob() end", retcode);

    return retcode;
  }

  /*
   * ジョブ処理完了通知処理に対応するリモートコール
   */
  private int sendExInf(ysexSvr sv, ysrbExInf exinf){
    // Connects, sends and receives in that order. A failure at a stage gives -1, -2 or -3 and
    // skips the later stages, and clClose runs on both the normal and the exception path.
    int retcode = 0;
    int portno  = 0;
    String hostname = null;
    ysrbExInf tmpInf = null;

    try{
      // 接続先情報の取得
      hostname = sv._cn.getRbHostName(exinf.data.svrname);
      portno   = sv._cn.getRbPortNo(exinf.data.svrname);

      // 接続
      if(sv._tc.clConnect(hostname, portno, 0) != 0)
        retcode = -1;
      // データの送信
      else if(sv._tc.clSendObj(exinf) != 0)
        retcode = -2;
      // 応答の受信
      else if((tmpInf = (ysrbExInf)sv._tc.clRecvObj()) == null)
        retcode = -3;

      // 切断
      sv._tc.clClose();

      if(retcode != 0){
        sv.putLog("ysexRbFunc:sendExInf() failed", retcode);
        // The port number goes in as the log's code argument.
        sv.putLog("svrName:"+ exinf.data.svrname +",hostname:"+ hostname +",portNo",portno);
      } else
        retcode = tmpInf.retcode;

    } catch(Exception e) {
      retcode = -9;
      sv._tc.clClose();
      sv.putLog("ysexRbFunc:sendExInf() exception!!", retcode);

    }

    return retcode;
  }
}
