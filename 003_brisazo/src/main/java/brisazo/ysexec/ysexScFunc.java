/*
 * Submits scatter jobs and relays scatter operations and completion notices to a remote scatter
 * server. submitScr names the scatter from the server name plus a millisecond timestamp and has
 * ysexScGen generate the scatter data. That data may supply the server name and class when the
 * request lacks them. The method then reserves a per-server id in tbyscsscrid, inserts a row in
 * tbyscsscsub and writes two files with the same base name in the server's scatter directory:
 * "_in" holds the execution header and "_scr" holds the scatter object. scFunc and notifyScr wrap
 * data in a ysscExInf and send it through sv._tc to the host and port given by sv._cn for the
 * server name. Failures come back as negative codes.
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
import brisazo.ysapldata.ysadscData;
import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscResp;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscommon.yscmDef0;
import brisazo.ysscsvr.ysscDbSql;
import brisazo.ysscsvr.ysscExInf;

public class ysexScFunc {
  /**
   * Request timestamp for scatter names, 17 digits running from the year down to milliseconds.
   * Not static: each ysexSvr, and so each exec thread, has its own instance.
   */
  private SimpleDateFormat _tf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
  private yscmDef0 def;
  private ysscDbSql sql0;

  /*
   * スキャッタファイルを作成しスキャッタ情報を処理する。
   * 
   */
  public ysadscResp submitScr(ysexSvr sv, ysadscReqd screq){
    Date date = new Date();
    ysadscData scData = new ysadscData();
    ysadexData exData = new ysadexData();
    ysadexInf  exInf  = null;
    ysadscScr  scScr  = new ysadscScr();
    ysexScGen  genscr = new ysexScGen();

    try{

      // リクエストチェック
      if(screq==null) return null;
      // With no server name, "sc1" is written back into the caller's request.
      if(screq.getSvrname()==null)
        screq.setSvrname("sc1");

      // リクエストをコピーする
      scData.svrname  = screq.getSvrname();
      scData.scrclass = screq.getScrclass();
      // The scatter name is the server name followed by 17 timestamp digits, and it is the base of
      // both output file names.
      scData.scrname  = screq.getSvrname() + _tf.format(date);
      scData.scrfile  = screq.getScrfile();

      // 実行情報のコピー
      exInf = (ysadexInf)sv.getObject(0);
      exInf.jobName    = scData.scrname;
      exInf.pgmName    = scData.scrfile;
      exInf.requestBin = System.currentTimeMillis();

      // 実行ヘッダの作成
      exData.hdr = new ysadexHdr();
      exData.hdr.createObject();
      exData.hdr.setUpHdr(sv._Hdr.getDnHdr());

      // スキャッタファイルの作成
      scScr.setScrname(scData.scrname);
      scScr.setScrfile(screq.getScrfile());   
      if(genscr.genScrFile(sv,scScr,screq) != 0){
        scData.retcode = -1;
      } else {
        // スキャッタ情報の補完
        if(scData.svrname == null)
          scData.svrname = scScr.getSvrname();
        // A class of '*' means the request named none, so the class of the generated scatter is
        // taken. A request class '*' with a scatter class 'A' becomes 'A'.
        if(scData.scrclass == '*')
          scData.scrclass = scScr.getScrclass();

        // svrName or class がない場合はエラー
        if(scData.svrname==null || scData.scrclass=='*') {
          scData.retcode = -2;
          sv.logError("svrName or class not specified",scData.retcode);
        }

        // ジョブを登録する(サーバ名・クラスがなければ登録しない)
        else if(insertScr(sv,scData,exData) != 0) {
          scData.retcode = -3;
        } else {
          // 実行情報の編集
          exInf.procMode   = 2;
          exInf.clMaxTime  = 0;
          exInf.jobId      = scData.scrid;

          // リクエストのコピー
          screq.setScrid(scData.scrid);

          // 書き出しオブジェクトの編集
          exData.hdr.putupObject(0, exInf);
          // The request stored at slot 1 already carries the reserved scrid set just above.
          exData.hdr.putupObject(1, screq);

          // ジョブデータの書き出し
          if(writeData(sv,exData,scData,"_in") != 0) {
            scData.retcode = -4;
          } else {
            // スキャッタデータの書き出し
            if(writeData(sv,scScr,scData,"_scr") != 0)
              scData.retcode = -5;
          }
        }
      }
    } catch(Exception e) {
      scData.retcode = -9;
      sv.putLog("ysexScFunc:submitScr() exception!", scData.retcode);

    }

    sv.putLog("ysexScFunc:submitScr() end", scData.retcode);

    // The result is the retcode set above, or the field's initial value when every step succeeded.
    return makescResp(scData);

  }

  /*
   *  スキャッタ情報を処理する。
   */
  public ysadscResp scFunc(ysexSvr sv, ysadscReqd screq) {
    // Forwards only scrid, server name and class, plus the requested operation. A null request
    // throws inside the try and is reported as -9.
    ysscExInf scinf = new ysscExInf();
    ysadscData scdata = new ysadscData();

    try {
      // リクエストデータの転記
      scdata.scrid   = screq.getScrid();
      scdata.svrname  = screq.getSvrname();
      scdata.scrclass = screq.getScrclass();

      scinf.oper = screq.getOper();
      scinf.data = scdata;

      //  処理依頼
      if(sendExInf(sv,scinf) != 0) {
        // Any nonzero return, including a code from the remote server, becomes -1.
        scdata.retcode = -1;
      }
    } catch(Exception e) {
      scdata.retcode = -9;
      sv.logError("ysexScFunc:submitScr() exception!", scdata.retcode);
    }

    return makescResp(scdata);
  }

  /*
   * ジョブを登録する。
   */
  private int insertScr(ysexSvr sv, ysadscData scData, ysadexData exData){
    int retcode = 0;

    // When no server name is set, sv._exInf.scSvName is used.
    if(scData.svrname == null)
      scData.svrname = sv._exInf.scSvName;

    // リクエスト情報の編集
    scData.division = sv.getDivision();
    scData.section  = sv.getSection();
    scData.userid   = sv.getUserid();

    // ジョブ識別子の取得
    if(makeScrId(sv,scData) != 0) retcode = -1;
    // データベースに登録
    else if(insertDb(sv,scData) != 0) retcode = -2;

    return retcode;

  }
  /*
   * ジョブ識別子を取得する。
   */
  private int makeScrId(ysexSvr sv, ysadscData scData){
    // Keeps one counter row per server in tbyscsscrid. Ids run from 1 to 999999 and wrap, so a
    // stored 999999 gives 1 and a stored 7 gives 8.
    int retcode = 0;

    String sqlsel    = "SELECT * FROM tbyscsscrid WHERE svrname='";
    String sqlins    = "INSERT INTO tbyscsscrid VALUES('";
    String sqlupdate = "UPDATE tbyscsscrid SET scrid=";
    String sqlupdate1= " WHERE svrname='";
    StringBuffer bfr = new StringBuffer(256);
    ResultSet res = null;
    boolean firstscrid = false;

    try{
      bfr.append(sqlsel);
      bfr.append(escSql(scData.svrname) + "'");

      // 識別子を取得する
      res = sv.dbQuery(bfr.toString());
      // A null result or no row means the server's first scatter, so the counter row is created
      // with value 1.
      if(res == null) firstscrid = true;
      else if (!sv.getDbRecord(res)) firstscrid = true;

      // 識別子が存在しない場合には登録する
      if(firstscrid) {
        scData.scrid = 1;
        bfr.delete(0, bfr.length());
        bfr.append(sqlins);
        bfr.append(escSql(scData.svrname));
        bfr.append("',1)");
        if(sv.dbUpdate(bfr.toString()) != 1)
          retcode = -1;
      } else {
        scData.scrid = sv.getDbInt(res, "scrid");
        if(scData.scrid >= 999999)
          scData.scrid = 1;
        else
          scData.scrid = scData.scrid + 1;  

        // 識別子を更新する
        bfr.delete(0, bfr.length());
        bfr.append(sqlupdate);
        bfr.append(scData.scrid);
        bfr.append(sqlupdate1);
        bfr.append(escSql(scData.svrname) + "'");

        // Each statement must change exactly one row, otherwise the step fails.
        if(sv.dbUpdate(bfr.toString()) != 1)
          retcode = -2;
      }
    } catch(Exception e) {
      retcode = -9;
      sv.putLog("ysexRbFunc:makeScrId() exception!", retcode);

    }
    if(retcode != 0)
      sv.putLog("ysexRbFunc:makeScrId() failed", retcode);

    return retcode;

  }
  /*
   * ジョブをデータベースに登録
   */
  private int insertDb(ysexSvr sv, ysadscData scData){
    int retcode = 0;
    // Status and flag are stored as '0' and code as 0.
    String sql1 = "INSERT INTO tbyscsscsub (scrid,svrname,status,flag,division,section,userid,scrc,scrn,scr,code,it) VALUES(";
    String sql2 = "','0','0','";
    String sql3 = "',0,'";

    StringBuffer bfr = new StringBuffer(256);
    Timestamp datetime = new Timestamp(System.currentTimeMillis());

    try{
      bfr.append(sql1);
      bfr.append(scData.scrid + ",'");
      bfr.append(escSql(scData.svrname));
      bfr.append(sql2);
      bfr.append(escSql(scData.division) + "','");
      bfr.append(escSql(scData.section) + "','");
      bfr.append(escSql(scData.userid) + "','");
      bfr.append(scData.scrclass + "','");
      bfr.append(escSql(scData.scrname) + "','");
      bfr.append(escSql(scData.scrfile));
      bfr.append(sql3);
      // The first 19 characters of Timestamp.toString keep the date and time up to the seconds and
      // drop the fraction.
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
    // Doubles each single quote for use inside a SQL literal, and a null becomes the text null.
    return String.valueOf(value).replace("'", "''");
  }

  /*
   * ジョブデータをファイルに書き出す
   */
  private int writeData(ysexSvr sv, Object wrtObj, ysadscData scData, String type){
    // Writes any object under the server's scatter directory with the given suffix. A nonzero
    // writeObj result is logged with -999 and returned.
    int retcode = 0;
    String scrdir = null;
    File dir   = null;

    try{
      scrdir = sv.getScrDir(scData.svrname);
      dir   = new File(scrdir);
      // Retries mkdirs every 10 ms until the directory is seen to exist. When it cannot be made,
      // the loop ends and the write below fails.
      while(!dir.exists()){
        if(!dir.mkdirs() && !dir.exists()) break;
        Thread.sleep(10);
      }
      // データを書き込む
      retcode = sv.writeObj(wrtObj, scrdir, scData.scrname+type);
      if(retcode != 0)
        sv.putLog("ysexScFunc:writeData() error,scrDir:" +scrdir, -999);

    } catch(Exception e) {
      retcode = -9;
      sv.putLog("ysexScFunc:writeData() exception!", retcode);

    }

    return retcode;
  }

  /*
   * リクエストからレスポンスを作成する
   */
  private ysadscResp makescResp(ysadscData scData) {
    // Copies every field, including section and the retcode as the result.
    ysadscResp scResp = new ysadscResp();

    scResp.setResult(scData.retcode);
    scResp.setScrid(scData.scrid);
    scResp.setSvrname(scData.svrname);
    scResp.setStatus(scData.status);
    scResp.setFlag(scData.flag);
    scResp.setDivision(scData.division);
    scResp.setSection(scData.section);
    scResp.setUserid(scData.userid);
    scResp.setScrclass(scData.scrclass);
    scResp.setScrname(scData.scrname);
    scResp.setComp_cd(scData.comp_cd);
    scResp.setItime(scData.itime);
    scResp.setStime(scData.stime);
    scResp.setEtime(scData.etime);

    return scResp;
  }

  /*
   * レスポンスからリクエストを作成する
   */
  private ysadscData makescData(ysadscResp scResp) {
    // The inverse of makescResp, used by notifyScr to rebuild scatter data from a completion
    // response.
    ysadscData scData = new ysadscData();

    scData.retcode  = scResp.getResult();
    scData.scrid    = scResp.getScrid();
    scData.svrname  = scResp.getSvrname();
    scData.status   = scResp.getStatus();
    scData.flag     = scResp.getFlag();
    scData.division = scResp.getDivision();
    scData.section  = scResp.getSection();
    scData.userid   = scResp.getUserid();
    scData.scrclass = scResp.getScrclass();
    scData.scrname  = scResp.getScrname();
    scData.comp_cd  = scResp.getComp_cd();
    scData.itime    = scResp.getItime();
    scData.stime    = scResp.getStime();
    scData.etime    = scResp.getEtime();

    return scData;
  }

  /*
   * ジョブ処理完了通知に対応する処理
   */
  public int notifyScr(ysexSvr sv, ysadscResp scResp) {
    int   retcode = 0;
    ysscExInf exinf = new ysscExInf();
    ysadscData scdata = makescData(scResp);

    // データのコピー
    exinf.data = scdata;
    // Operation 0 is sent for completion notices, and the remote retcode or a local negative code
    // is returned.
    exinf.oper = 0;
    retcode = sendExInf(sv, exinf);

    // データの解放
    exinf.data = null;
    exinf = null;

    sv.putLog("ysexScFunc:notifyScr() end", retcode);

    return retcode;
  }

  /*
   * ジョブ処理完了通知処理に対応するリモートコール
   */
  private int sendExInf(ysexSvr sv, ysscExInf exinf){
    // Connects, sends and receives in order, stopping at the first failed stage with -1, -2 or -3.
    // The connection is closed on every path, and on success the reply's retcode is returned.
    int retcode = 0;
    int portno  = 0;
    String hostname = null;
    ysscExInf tmpInf = null;

    try{
      // 接続先情報の取得
      hostname = sv._cn.getScHostName(exinf.data.svrname);
      portno   = sv._cn.getScPortNo(exinf.data.svrname);

      // 接続
      if(sv._tc.clConnect(hostname, portno, 0) != 0)
        retcode = -1;
      // データの送信
      else if(sv._tc.clSendObj(exinf) != 0)
        retcode = -2;
      // 応答の受信
      else if((tmpInf = (ysscExInf)sv._tc.clRecvObj()) == null)
        retcode = -3;

      // 切断
      sv._tc.clClose();

      if(retcode != 0){
        sv.putLog("ysexScbFunc:sendExInf() failed", retcode);
        // The port number is passed as the log's code argument.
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
