package brisazo.ysscsvr;

import java.util.StringTokenizer;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscminParm;
import brisazo.yscommon.yscmlgFunc;

public class ysscRprc {

  public yscmDef0 def;

  public yscmlgFunc _lg = null;                          // object for Log/StdOut
  public  ysscRscc   _rc = null;                          // top of resource class
  private int        _procFlag = 1 ;   // process flag (0:available)
  private yscminParm _rscDef= null;                      // resource def

  /**
   * 機 能 : RscProc初期化
   * 引 数 : lg     -- yscmlgFunc object
   *       : maxRsc -- default num. of resource
   *       : rscfile-- resource def filename
   * 復帰値 : 0=正常, <0=異常
   */
  public int init(yscmlgFunc lg, int maxRsc, String rscfile) {

    int retcode = 0;

    // 初期化:Object取得
    _lg = lg;

    // ファイル名指定ない場合は動作しない
    if (rscfile != null) {

      // 排他定義ファイル処理&リソース設定
      _rscDef = new yscminParm();
      if (_rscDef.init(rscfile) != 0) retcode = -1;
      else {
        // Class獲得/init
        _rc =  new ysscRscc();
        if (_rc.init(_lg, maxRsc)  != 0) retcode = -2;
      }
      if (retcode == 0) _procFlag = 0 ;

    }

    return retcode;

  }

  /**
  * 機 能 : RscProc終了
  * 復帰値 : 0=正常, <0=異常
  */
  public int term() {

    int retcode = 0;

    // 後処理
    if (_rc != null) retcode = _rc.term();

    _rc = null;
    _lg = null;

    return retcode;

  }

  /**
   * 機 能 : 排他要求時の排他要求資源取得/確保処理
   * 引 数 : scrfile -- scriptfile name
   * 復帰値 : 0=正常, <0=異常
   */
  public int obtRscLock(String scrfile) {

    int retcode=0;
    String rsc = null;
    ysscRsreq reqd = null;

    if (_procFlag == 0)
      if ((rsc = _rscDef.getValue(scrfile)) != null) {
        reqd = new ysscRsreq(8);
        if (makeReqd(rsc, reqd) != 0) retcode = -1;
        else if (_rc.obtainRscLock(reqd) != 0) retcode= -2;
      }

    return retcode;

  }

  /**
   * 機 能 : 排他要求時の排他要求資源解放処理
   * 引 数 : scrfile -- scriptfile name
   * 復帰値 : 0=正常, <0=異常
   */
  public int rlsRscLock(String scrfile) {

    int retcode = 0;
    String rsc = null;
    ysscRsreq reqd=null;

    if (_procFlag == 0)
      if ((rsc = _rscDef.getValue(scrfile)) != null) {
        reqd = new ysscRsreq(8);
        if (makeReqd(rsc, reqd) != 0) retcode = -1;
        else if (_rc.freeRscLock(reqd) != 0) retcode = -2;
      }

    return retcode;

  }

  /**
   * 機 能 : 排他状況取得処理(offline用)
   */
  public String dspRscLock() {
   // 資源定義なしは排他資源なし
   return (_rc != null ? _rc.dispRscLock() : " ");
  }


  /**
   * 機 能 : 排他要求資源詳細取得処理
   * 引 数 : rsc  -- reqd char buffer
   *       : reqd -- resource req infomration
   * 復帰値 : 0=正常, <0=異常
   */
  private int makeReqd(String rsc, ysscRsreq reqd) {

    int retcode = 0;
    String value = null;
    StringTokenizer tokens = new StringTokenizer(rsc, ",; \t\n\r");

    int count = 0;

    while (count < 8) {

      if ((value = getinValue(tokens)) == null) break;
      reqd.rscName[count] = value;
      reqd.rscMode[count] = 0;

      if ((value = getinValue(tokens)) == null) {
        count++;
        break;
      }

      if (value.equals("E")
       || value.equals("e")) reqd.rscMode[count] = 1;

      count++;

    }

    reqd.rscCounts = count;

    return retcode;

  }

  private String getinValue(StringTokenizer tokens) {
    String token=null;
    try { token = tokens.nextToken(); }
    catch (Exception e) {;}
    return token;
  }

}
