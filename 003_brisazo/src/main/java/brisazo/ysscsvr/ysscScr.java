package brisazo.ysscsvr;

import java.sql.ResultSet;
import java.sql.Timestamp;

import brisazo.ysapldata.ysadscData;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysdba.ysdbBase;

/**
 * Source name  : ysscScr.java
 * Class name   : ysscScr
 * Function     ：各ジョブ実行制御
 */

public class ysscScr {

  private static final int noCompress = 0;

  private yscmDef0 def;

  private ysscDbSql sql;
  private ysscProc _pr = null;                    // parent
  private  yscmlgFunc _lg = null;                  // Log Utility
  public yscmTcpCli _tc = null;                         // TCP Client class
  private  ysdbBase   _db = null;                  // database base
  private  ysscDba    _scdba = null;                // database for sc
  private ResultSet   _res = null;                // resultSet

  /**
   * 機 能 : 初期化
   * 引 数 : pr - parent object
   * 復帰値 : 0=正常, <0=異常
   */
  public int init(ysscProc pr) {

    int retcode = 0;
    String dbDriver = null, dbUrl = null, dbUser = null, dbPassword = null;
    StringBuffer bfr = new StringBuffer();

    // 親オブジェクト処理
    _pr = pr;
    _lg = _pr._lg;

    // TCP Client object
    _tc = new yscmTcpCli();
    _tc.init(0);

    // DB機能初期化
    dbDriver = _pr._prm.getDbDriver();
    dbUrl = _pr._prm.getDbUrl();
    dbUser = _pr._prm.getDbUser();
    dbPassword = _pr._prm.getDbPassword();
    if (dbDriver == null) {
      _lg.putLog("scScr:database not specified"
        , -999);
      retcode = -1;
    }
    else {

      // databese base初期化
      _db = new ysdbBase();
      if (_db.init(dbDriver, dbUrl, dbUser, dbPassword, true) != 0) retcode = -2;
      else {

        // dba Module初期化
        _scdba = new ysscDba();
        if (_scdba.init(_db, _lg) != 0) retcode = -3;

      }

    }

    // dbinit成功時、コールドスタートならばtablePurge
    if (retcode == 0 && _pr._startMode == 0) {

      bfr.append(ysscDbSql.allScsub);
      bfr.append(_pr._svName + "'");
      _scdba.dbUpdate(bfr.toString());
      bfr.delete(0, bfr.length());

      bfr.append(ysscDbSql.delScscr);
      bfr.append(_pr._svName + "'");
      _scdba.dbUpdate(bfr.toString());
      bfr.delete(0, bfr.length());

      bfr.append(ysscDbSql.insScscr);
      bfr.append(_pr._svName + "',0)");
      _scdba.dbUpdate(bfr.toString());

    }

    return retcode;

  }

  /**
   * 機 能 : 終了
   * 復帰値 : なし
   */
  public void term() {

    if (_scdba != null) {
      _scdba.term();
      _scdba = null;
    }

    if (_db != null) {
      _db.term();
      _db = null;
    }

    if (_tc != null) {
      _tc.term();
      _tc = null;
    }

    _lg = null;

  }

  /**
   * 機 能 : 各種操作(insert/update/delete)用ジョブデータオープン
   * 機 能 : サーバー毎処理class単位にオープン
   *       : このjobDataがserver毎なので、serverのfilterをかける
   *       : for multiplex Host processing
   * 引 数 : scrclass -->script class
   * 復帰値 : 0=正常 <0=異常
   */
  public int selOpen(char scrclass) {
    int retcode = 0;
    StringBuffer bfr = new StringBuffer();
    bfr.append(ysscDbSql.getScsub);
    bfr.append(_pr._svName);
    bfr.append(ysscDbSql.getScsub1);
    bfr.append(scrclass);
    bfr.append(ysscDbSql.getScsub2);
    _res = _scdba.dbQuery(bfr.toString());
    if (_res == null) {
      retcode = -1;
      _lg.putLog("scScr:selOpen() failed:" + scrclass
       , -999);
    }
    return retcode;
  }

  /**
  * 機 能 : ジョブデータ読み込み
  * 引 数 : なし
  * 復帰値 : job data object, レコードなしはnull
  */
  public ysadscData selGet() {
    ysadscData data = null;
    if (_res != null
     && _scdba.getDbRecord(_res)) {
      data = new ysadscData();
      data.scrid = _scdba.getDbInt(_res, "scrid");
      data.status = _scdba.getDbChar(_res, "status");
      data.flag = _scdba.getDbChar(_res, "flag");
      data.division = _scdba.getDbString(_res, "division");
      data.section = _scdba.getDbString(_res, "section");
      data.userid = _scdba.getDbString(_res, "userid");
      data.scrclass = _scdba.getDbChar(_res, "scrc");
      data.scrname = _scdba.getDbString(_res, "scrn");
      data.scrfile = _scdba.getDbString(_res, "scr");
      data.comp_cd = _scdba.getDbInt(_res, "code");
      data.itime = _scdba.getDbString(_res, "it");
    }
    return data;
  }

  /**
   * 機 能 : ジョブデータクローズ
   * 引 数 : -
   * 復帰値 : 0=正常 <0=異常
   */
  public int selClose() {
    int retcode = 0;
    _res = null;
    return retcode;
  }

  /**
   * 機 能 : 実行開始時のジョブデータ更新処理
   * 引 数 : data -- job data object
   * 復帰値 : 0=正常 <0=異常
   */
  public int execScr(ysadscData data) {
    int retcode = 0;
    StringBuffer bfr = new StringBuffer();
    Timestamp datetime = new Timestamp(System.currentTimeMillis());
    bfr.append(ysscDbSql.exeScsub);
    bfr.append(datetime.toString().substring(0, 19));
    bfr.append(ysscDbSql.exeScsub1);
    bfr.append(_pr._svName);
    bfr.append(ysscDbSql.exeScsub2);
    bfr.append(data.scrid);
    if (_scdba.dbUpdate(bfr.toString()) < 1)
      retcode = -1;
    return retcode;
  }

  /**
  * 機 能 : 実行完了時のジョブデータ更新処理
  * 引 数 : data -- job data object
  * 復帰値 : 0=正常 <0=異常
  */
  public int endScr(ysadscData data) {
    int retcode = 0;
    StringBuffer bfr = new StringBuffer();
    Timestamp datetime = new Timestamp(System.currentTimeMillis());
    bfr.append(ysscDbSql.endScsub);
    bfr.append(data.comp_cd);
    bfr.append(ysscDbSql.endScsub1);
    bfr.append(datetime.toString().substring(0, 19));
    bfr.append(ysscDbSql.endScsub2);
    bfr.append(_pr._svName);
    bfr.append(ysscDbSql.endScsub3);
    bfr.append(data.scrid);
    if (_scdba.dbUpdate(bfr.toString()) < 1)
      retcode = -1;
    return retcode;
  }

  /**
   * 機 能 : discard/hold時のジョブデータ更新処理
   * 引 数 : data -- job data object
   * 復帰値 : 0=正常 <0=異常
   */
  public int holdScr(ysadscData data) {
    int retcode = 0;
    // dummy
    _lg.putLog("scScr:holdScr():" , data.scrid);
    return retcode;
  }

  /**
   * 機 能 : classpolicyで release時のジョブデータ更新処理
   * 引 数 : data -- job data object
   * 復帰値 : 0=正常 <0=異常
   */
  public int releaseScr(ysadscData data) {
    int retcode = 0;
    // dummy
    _lg.putLog("scScr:releaseScr():" , data.scrid);
    return retcode;
  }

  /**
  * 機 能 : serverにpostする
  * 引 数 : exinf -- serverに送付するobject
  * 復帰値 : 応答のretcode, 送受信失敗時は<0
  */
  public int sendExInf(ysscExInf exinf) {
    int retcode = 0;
    ysscExInf tmpInf = null;

    if (_tc.clConnect(exinf.execHost, exinf.clsExPort, 0) != 0)
      retcode = -1;
    else if (_tc.clSendObj(exinf) != 0)
      retcode = -2;
    else if ((tmpInf = (ysscExInf)_tc.clRecvObj()) == null)
      retcode = -3;
    if (retcode != 0)
      _lg.putLog("scScr:sendExInf(" + exinf.execHost
      + ") error,oper:" + exinf.oper + ",retcode:", retcode);
    else retcode = tmpInf.retcode;
    return retcode;

  }

}
