/*
 * Gives a business application one server context: settings read in init, an optional database
 * connection, print management, job and script calls handed to helper objects, and levelled
 * logging. The call order comes from shared state. init runs once. Then svInit stamps the
 * transaction id, dbInit opens the connection and a plain statement, and prInit is optional and
 * uses that id. After the application's calls, dbTerm(code) closes printing and statements. term
 * releases everything. Only one plain, one prepared and one callable statement are held at a time,
 * and closeStatements drops all three together.
 */
package brisazo.ysexec;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadprReq1;
import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysapldata.ysadrbResp;
import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscResp;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmObjAc;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscminProc;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysdba.ysdbBase;
import brisazo.ysprint.ysprMgr;
import brisazo.ysprint.ysprPrint;

/**
 * 
 * <p>タイトル: ysexSvr</p>
 * <p>説明: 業務Server</p>
 */
public class ysexSvr{
  /**
   * Produces a 17-digit timestamp down to milliseconds; svInit stores it as the server transaction
   * id.
   */
  private SimpleDateFormat _time = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
  /**
   * Passed to _tc.init so the TCP client transfers data without compression.
   */
  private static final int noCompress = 0;//転送圧縮：なし
  private yscmDef0 def;
  public yscnSvProc _cn = null;
  public yscnStmt _prm = null;
  private ysadexHdr _hd = null;
  /**
   * Stays null when no driver is configured or the dbuse property turns the database off;
   * otherwise set even if the connect fails.
   */
  private ysdbBase _db = null;
  public yscmTcpCli _tc = new yscmTcpCli();
  /**
   * Created only after a successful database connect, as are _rbFunc and _scFunc, so writeObj,
   * readObj and the job and script calls depend on it.
   */
  private yscmObjAc _objWtr = null;
  private ysprMgr _prMgr = new ysprMgr();
  private ysexRbFunc _rbFunc = null;
  private ysexScFunc _scFunc = null;
  public yscmlgFunc _lg = null;
  /**
   * Read by getObject and written by setObject; assigned from outside this class.
   */
  public ysadexHdr _Hdr = null;
  /**
   * Carries the user codes, the transaction id from svInit and the print count from dbTerm;
   * assigned from outside this class.
   */
  public ysadexInf _exInf = null;
  private boolean _initSvFlag = false;//サーバ初期化OKフラグ
  private boolean _initDbFlag = false;//DB初期化OKフラグ
  /**
   * Set by prInit and cleared by dbTerm; openPrint and deletePrData refuse to work while it is
   * false.
   */
  private boolean _initPrFlag = false;//帳票管理初期化OKフラグ
  /**
   * Nonzero enables the matching log method; errors are on by default until init reads the
   * configured levels.
   */
  private int _logTrace = 0;//トレースログメッセージ出力指示
  private int _logInfo = 0;//情報ログメッセージ出力指示
  private int _logError = 1;//エラーログメッセージ出力指示
  public yscminProc _data = null;
  /**
   * When set, it is inserted before every trace, info and error message.
   */
  public String _execPgm = null;//実行中プログラムID
  public String _defClass = "a";//準正常終了ログ出力クラス
  public String _localHost = null;      //ローカルホスト名
  public String _scrDef = null;         //スクリプト定義体名
  public String _sp = null;             //ファイルセパレータ
  private String _jobDir = null;        //ＪＣＬファイル格納フォルダ名
  private String _scrDir = null;        //スクリプトファイル格納フォルダ名
  private int _svType = 0;//SERVER種別

  private int sysError = 0;

// ＤＢアクセス関係
  private java.sql.Connection _conn = null;
  private java.sql.Statement _statement = null;
  private java.sql.PreparedStatement _pstmt = null;
  private java.sql.CallableStatement _cstmt = null;

  public ysexSvr() {
  }

  /**
   * 初期処理
   * @param cn yscnSvProc
   * @param parm yscnStmt
   * @param lg yscmlgFunc
   * @param localhost String
   * @return int
   */
  public int init(yscnSvProc cn, yscnStmt parm, yscmlgFunc lg, String localhost ){
    // Returns 0 on success, the database init code when the connect fails, or -9 on any exception.
    int retcode = 0;
    int dbcon = 1;//DBをconnectするか？
    String  str = null;
    String dbDriver = null;
    String dbUrl = null;
    String dbUser = null;
    String dbPassword = null;

    try {
      _cn = cn;
      _prm = parm;
      _lg = lg;

      _localHost = localhost;       //ローカルホスト名

      _logTrace  = _prm.getLogTrace();
      _logInfo   = _prm.getLogInfo();
      _logError  = _prm.getLogError();

      _scrDef     = _prm.getScrDef(); //スクリプト定義体名
      _sp         = _prm.getFileSeparator(); //ファイルセパレータ
      _jobDir     = _prm.getJobDir();//ＪＣＬファイル格納フォルダ名
      _scrDir     = _prm.getScrDir();//スクリプトファイル格納フォルダ名

      _svType = _prm.getIntSvType();//SERVER種別
      switch (_svType){
      case 10:
      case 11:
      case 12:
      case 21:
        break;
      default:
      }

      _tc.init( noCompress );

      // データベースConnect
      dbDriver = _prm.getDbDriver();
      dbUrl = _prm.getDbUrl();
      dbUser = _prm.getDbUser();
      dbPassword = _prm.getDbPassword();

      // Without a configured driver the database is skipped entirely.
      if (dbDriver == null)
        dbcon = 0;
      else {
        // サービスプロパティdbuse=noならDBを使わない
        if ( (str = _cn.getValue(ysexDef0.keyDbUse)) != null) {
          if (str.equals(ysexDef0.strNo)) {
            dbcon = 0;
          }
        }
      }

      if (dbcon == 0) {
        // -999 tells putLog to write the message without a numeric code.
        putLog("exSvr:database not used", -999);
      } else {
        _db = new ysdbBase();
        retcode = _db.init(dbDriver, dbUrl, dbUser, dbPassword, false);
        if (retcode != 0) {
          putLog("exSvr:database connect failed", retcode);
        } else {
          putLog("exSvr:database connected", retcode);
          // These helpers are built only on this success path.
          _objWtr = new yscmObjAc();
          _objWtr.init();
          _rbFunc = new ysexRbFunc();
          _scFunc = new ysexScFunc();
        }
      }
    } catch (Exception e) {
      System.out.println("exSvr:init() exception!!");
      e.printStackTrace();
      // Any exception becomes -9, and its trace is printed rather than logged.
      retcode = -9;
    }
    if (retcode == 0)
      putLog("exSvr:init() completed", retcode);
    else
      putLog("exSvr:init() abnormal end", retcode);
    return retcode;
  }

  /**
   * 終了処理
   */
  public void term (){
    // Each resource is terminated and then nulled, so the server must be reinitialised with init
    // before reuse.
    try{
      _scFunc = null;
      _rbFunc = null;
      _Hdr = null;
      _exInf = null;
      if (_db != null){
        _db.term();
        _db = null;
      }
      if (_tc != null){
        _tc.term();
        _tc = null;
      }
      // yscmObjAcもクローズする
      if (_objWtr != null){
        _objWtr.term();
        _objWtr = null;
      }
      if (_prMgr != null){
        _prMgr.term();
        _prMgr = null;
      }
      // The last message is written only while the logger is still set; the logger is cleared
      // below, so a second term call logs nothing.
      if ( _lg != null)
        putLog("exSvr:term() terminated", -999);
    } catch(Exception e){
      System.out.println("exSvr:term() exception!!");
      e.printStackTrace();
    }
    // Cleared outside the try so the references are dropped even when a release step throws.
    _lg = null;
    _prm = null;
    _cn = null;
  }




  /**
   * 業務Server初期処理
   */
  public void svInit(){
    Date date = new Date();

    // Stamps the transaction id from the current time; prInit later passes this id to the print
    // manager, so svInit must come first.
    _initSvFlag = true;

    _exInf.svTranId = _time.format(date);
  }

  /**
   * 業務Server終了処理
   */
  public void svTerm (){
    _initSvFlag = false;
  }

  /**
   * データベース初期化処理
   */
  public int dbInit(){
    int retcode = 0;

    try{
      if (_db == null)
        retcode = -1;
      else {
        // The flag is set before the connection is fetched, so dbTerm still runs its print step
        // even when this call later returns an error.
        _initDbFlag = true;
        _db.initProc();

        // Statements left from an earlier transaction are closed before the connection and plain
        // statement are replaced.
        closeStatements();
        _conn = _db.getConnection();
        if (_conn == null) {
          retcode = -1;
        } else {
          // This plain statement serves dbQuery, dbUpdate and the generated-key updates.
          _statement = _conn.createStatement();
          if (_statement == null)
            retcode = -2;
        }
      }
    } catch(Exception e){
      retcode = -9;
      logError("exSvr:dbInit() exception!!", retcode);
      e.printStackTrace();
    }
    return retcode;
  }

  /**
   * データベース終了処理
   * @param code トランザクション終了コード
   * @return 終了コード
   */
  public int dbTerm(int code){
    int retcode = 0;

    try{
      // The print close runs only when both dbInit and prInit have run since the last dbTerm; both
      // flags are reset, so a repeated call skips it.
      if (_initDbFlag){
        _initDbFlag = false;
        if (_initPrFlag){
          _initPrFlag = false;
          // closePrint receives the transaction end code, and the number it returns is logged as
          // the print file count, or the error code when a print failed.
          _exInf.prNumber = _prMgr.closePrint(code);
          putLog("print files", _exInf.prNumber);
        }
      }
      // Statements are closed before termProc receives the end code, whose result is returned, or
      // -9 on an exception.
      closeStatements();
      retcode = _db.termProc(code);
    } catch(Exception e){
      retcode = -9;
      logError("exSvr:dbTerm() exception!!", retcode);
      e.printStackTrace();
    }
    return retcode;
  }

  /**
   * 帳票管理初期化処理
   */
  public int prInit(){
    int retcode = 0;

    // After term the print manager is null and this returns -1.
    if (_prMgr == null)
      retcode = -1;
    else {
      // The flag is set before init is called, so openPrint and deletePrData are allowed even if
      // init returns an error.
      _initPrFlag = true;
      retcode = _prMgr.init( this, _prm, _exInf.svTranId);
    }
    return retcode;
  }


  /**
   * 帳票印刷オブジェクトの生成
   * @param prtid 帳票識別ID
   * @param form  帳票種別
   * @return ysprPrint 帳票印刷オブジェクト
   */
  public ysprPrint openPrint( String prtid, String form){
    // Returns null and logs an error when prInit has not run since the last dbTerm.
    ysprPrint retprt = null;

    if (!_initPrFlag)
      logError("ysexSvr:prInit() not called", -999);
    else
      retprt = _prMgr.openPrint( prtid, form );
    return retprt;
  }

  /**
   * 帳票管理終了処理
   */
  public void prTerm (){
  }

  /**
   * 帳票印刷情報削除要求
   * @param req1 ysadprReq1
   * @return int
   */
  public int deletePrData( ysadprReq1 req1 ){
    // Stays -1 when prInit has not run; otherwise the print manager's code is returned.
    int retcode = -1;

    if (!_initPrFlag)
      logError("ysexSvr:prInit() not called", retcode);
    else
      retcode = _prMgr.deletePrData( req1 );
    return retcode;
  }

  /**
   * システムエラー設定
   * @code int
   */
  public int getSysError(){
    return sysError;
  }
  public void setSysError( int code ){
    sysError = code;
  }

  /**
   * 事業所コード
   * @division String
   */
  public String getDivision(){
    // The user codes live in the shared info object, so setting one here changes what any other
    // holder of _exInf sees.
    return _exInf.division;
  }
  public void setDivision( String division ){
    _exInf.division = division;
  }

  /**
   * 担当部コード
   * @section String
   */
  public String getSection(){
    return _exInf.section;
  }
  public void setSection( String section ){
    _exInf.section = section;
  }

  /**
   * ユーザコード
   * @userid String
   */
  public String getUserid(){
    return _exInf.userid;
  }
  public void setUserid( String userid ){
    _exInf.userid = userid;
  }


  /**
   * ＨＤＲテーブルから引き継いだオブジェクトを得る
   * @param no int
   * @return Object
   */
  public Object getObject( int no ) {
    return _Hdr.getupObject( no );
  }
  /**
   * ＨＤＲテーブルへ次に引き継ぐオブジェクトをセット
   * @param no int
   * @param obj Object
   */
  public void setObject( int no, Object obj ) {
    _Hdr.putdnObject( no, obj );
  }

  /**
   * 画面入力データ取得(業務アプリ用)
   * @param key 項目名
   * @return String   データ
   */
  public String getValue(String key){
    // Before input data is attached, every key reads as null.
    if (_data == null)
      return null;
    else
      return _data.getValue(key);
  }

  /**
   * ログにメッセージを書く
   * @param msg  ログのメッセージ
   * @param no  ログの戻り値
   */
  public void putLog( String msg, int no ){
    // Any code other than -999 gets a comma added after the message; for example, putLog("print
    // files", 3) passes "print files," with 3.
    if (no == -999){
      _lg.putLog( msg, -999 );
    } else {
      _lg.putLog( msg + ",", no );
    }
  }

  /**
   * ログにメッセージを書く(ログトレースモードの場合のみ出力する)
   * @param msg  ログのメッセージ
   * @param no  ログの戻り値
   */
  public void logTrace( String msg, int no ){
    String putMsg = null;
    // Writes only when the trace level is nonzero; with _execPgm "A01" and msg "x" the text
    // becomes "(trc)A01:x", and with no program set it becomes "(trc)x".
    if (_logTrace != 0){
      if (_execPgm == null){
        putMsg = "(trc)" + msg;
      } else {
        putMsg = "(trc)" + _execPgm + ":" + msg;
      }
      if (no == -999){
        _lg.putLog( putMsg, -999 );
      } else {
        _lg.putLog( putMsg + ",", no );
      }
    }
  }

  /**
   * ログにメッセージを書く(ログ情報モードの場合のみ出力する)
   * @param msg  ログのメッセージ
   * @param no  ログの戻り値
   */
  public void logInfo( String msg, int no ){
    String putMsg = null;
    // Same as logTrace but gated by the info level and prefixed "(inf)".
    if (_logInfo != 0){
      if (_execPgm == null){
        putMsg = "(inf)" + msg;
      } else {
        putMsg = "(inf)" + _execPgm + ":" + msg;
      }
      if (no == -999){
        _lg.putLog( putMsg, -999 );
      } else {
        _lg.putLog( putMsg + ",", no );
      }
    }
  }

  /**
   * ログにメッセージを書く(ログエラーモードの場合のみ出力する)
   * @param msg  ログのメッセージ
   * @param no  ログの戻り値
   */
  public void logError( String msg, int no ){
    String putMsg = null;
    // Same as logTrace but gated by the error level, which defaults to on, and prefixed "(err)".
    if (_logError != 0){
      if (_execPgm == null){
        putMsg = "(err)" + msg;
      } else {
        putMsg = "(err)" + _execPgm + ":" + msg;
      }
      if (no == -999){
        _lg.putLog( putMsg, -999 );
      } else {
        _lg.putLog( putMsg + ",", no );
      }
    }
  }

  /**
   * Serializeファイル書き込み
   * @param obj 格納オブジェクト
   * @param dir 格納ディレクトリ
   * @param name 格納ファイル
   * @return 終了コード
   */
  public int writeObj(Object obj, String dir, String name){
    // Delegates to the object writer, which exists only once the database has connected in init.
    return _objWtr.writeObj( obj, dir, name );
  }

  /**
   * Serializeファイル読み込み
   * @param dir 格納ディレクトリ
   * @param name 格納ファイル
   * @return オブジェクト
   */
  public Object readObj(String dir, String name){
    return _objWtr.readObj( dir, name);
  }

  /**
   * ホスト名を得る
   * @return String ホスト名
   */
  public String getHostName(){
    return _localHost;
  }

  /**
   * ジョブ実行要求送信
   * @param rbreq JOB実行要求
   * @return JOB実行結果
   */
  public ysadrbResp submitJob(ysadrbReqd rbreq){
    // Passes this server to the job helper so it can use this server's logging and database
    // methods.
    return _rbFunc.submitJob(this, rbreq);
  }

  /**
   * ジョブ終了通知送出
   * @param rbresp JOB実行結果
   * @return 終了コード
   */
  public int notifyJob(ysadrbResp rbresp){
    return _rbFunc.notifyJob(this, rbresp);
  }

  /**
   * ジョブ実行要求
   * @param req JOB実行要求
   * @return JOB実行結果
   */
  public ysadrbResp jobFunc(ysadrbReqd req){
    return _rbFunc.rbFunc(this, req);
  }

  /**
   * ジョブクラスのパスを得る
   * @param svrname  サーバ名
   * @return String ジョブクラスのパス
   */
  public String getJobDir(String svrname){
    // Joins the job folder, separator and server name; for example, "jobs", "/" and "s1" give
    // "jobs/s1".
    return _jobDir + _sp + svrname;
  }

  /**
   * スクリプト実行要求送信
   * @param screq スクリプト実行要求
   * @return スクリプト実行結果
   */
  public ysadscResp submitScr(ysadscReqd screq){
    return _scFunc.submitScr(this, screq);
  }

  /**
   * スクリプト終了通知送出
   * @param scresp スクリプト実行結果
   * @return 終了コード
   */
  public int notifyScr(ysadscResp scresp){
    return _scFunc.notifyScr(this, scresp);
  }

  /**
   * スクリプト実行要求
   * @param req スクリプト実行要求
   * @return スクリプト実行結果
   */
  public ysadscResp scrFunc(ysadscReqd req){
    return _scFunc.scFunc(this, req);
  }

  /**
   * スクリプトクラスのパスを得る
   * @param svrname  サーバ名
   * @return String スクリプトクラスのパス
   */
  public String getScrDir(String svrname){
    // Built the same way as getJobDir, but from the script folder.
    return _scrDir + _sp + svrname;
  }

  /**
   * スクリプト画面定義名の読み込み
   * @param scrname スクリプト画面定義名
   */
  public ysadscScr readScScr(String scrname){
    // Reads from the configured script folder itself, not from the per-server path that getScrDir
    // builds, and casts the stored object to the screen definition type.
    return (ysadscScr)readObj( _prm.getScrDir(),scrname);
  }

  /**
   * データベース接続取得
   * @return SQL接続
   */
  public java.sql.Connection  getConnection(){
    // Returns null when the database is not used; otherwise it asks _db each time rather than
    // returning the cached _conn.
    if (_db == null)
      return null;
    return _db.getConnection();
  }

  /**
   * データベースＳＥＬＥＣＴ
   * @param sql SQL
   * @return 結果
   */
  public ResultSet dbQuery( String sql){
    ResultSet rset = null;
    try{
      // Runs on the plain statement from dbInit; on failure the message and the SQL are both
      // logged and null is returned, which getDbRecord treats as no rows.
      rset = _statement.executeQuery(sql);
    }catch (Exception e){
      logError("exSvr:dbQuery() exception!", -999);
      logError(sql, -999);
      rset = null;
    }
    return rset;
  }

  /**
   * データベースＵＰＤＡＴＥ
   * @param sql SQL
   * @return int 結果
   */
  public int dbUpdate( String sql){
    int retcode = 0;
    try{
      // Returns the affected row count, or -1 on failure, which no real count can equal.
      retcode = _statement.executeUpdate(sql);
    }catch (Exception e){
      logError("exSvr:dbUpdate() exception!", -999);
      logError(sql, -999);
      retcode = -1;
    }
    return retcode;
  }

  /**
   * データベースＵＰＤＡＴＥ＋ＰｒｉｍａｒｙＫｅｙ(integer)取得
   * @param sql SQL
   * @return int 結果(<=0:ERROR,>0:OK)
   */
  public int dbUpdateGenInt ( String sql){
    // Returns the first generated key as an int; -1 means no key result set, -2 means no key row,
    // and -999 means an exception, so only values above 0 are keys.
    int retint = 0;
    ResultSet rset = null;
    try{
      _statement.executeUpdate(sql,Statement.RETURN_GENERATED_KEYS);
      rset = _statement.getGeneratedKeys();
      if (rset == null)
        retint = -1;
      else {
        if( rset.next() )
          retint = rset.getInt(1);
        else
          retint = -2;
        rset.close() ;
      }
    }catch (Exception e){
      retint = -999;
      logError("exSvr:dbUpdateGenInt() exception!", -9);
      logError(sql, -999);
    }
    return retint;
  }

  /**
   * データベースＵＰＤＡＴＥ＋ＰｒｉｍａｒｙＫｅｙ(long)取得
   * @param sql SQL
   * @return long 結果(<=0:ERROR,>0:OK)
   */
  public long dbUpdateGenLong ( String sql){
    // Same scheme as dbUpdateGenInt, but the key is read as a long.
    long retlong = 0;
    ResultSet rset = null;
    try{
      _statement.executeUpdate(sql,Statement.RETURN_GENERATED_KEYS);
      rset = _statement.getGeneratedKeys();
      if (rset == null)
        retlong = -1;
      else {
        if( rset.next() )
          retlong = rset.getLong(1);
        else
          retlong = -2;
        rset.close() ;
      }
    }catch (Exception e){
      retlong = -999;
      logError("exSvr:dbUpdateGenLong() exception!", -9);
      logError(sql, -999);
    }
    return retlong;
  }

  /**
   * データベース検索レコード読み込み
   * @param rset 結果
   * @return boolean true=success, false=failed
   */
  public boolean getDbRecord ( ResultSet rset){
    // Returns true when the cursor moves to a row; at the end it closes the result set, so a loop
    // over this method releases it by itself, and null input gives false.
    boolean retcode = false;
    try{
      if (rset != null){
        if (rset.next())
          retcode = true;
        else
          rset.close();
      }
    } catch (Exception e){
      e.printStackTrace();
      logError("exSvr:getDbRecord() exception!", -999);
      retcode = false;
    }
    return retcode;
  }

  /**
   * データベース検索レコードの項目を得る
   * @param rset 結果
   * @param col_name 項目名
   * @return String 項目の内容
   */
  public String getDbString ( ResultSet rset, String col_name){
    // Returns the trimmed value, for example "AB  " becomes "AB"; SQL NULL, a null result set or
    // an unknown column give null.
    String retstr = null;
    String value = null;
    try{
      if (rset != null){
        value = rset.getString(col_name);
        if (value != null)
          retstr = value.trim();
      }
    } catch (Exception e){
      logError("exSvr:getDbString() exception!", -999);
      logError(col_name, -999);
      retstr = null;
    }
    return retstr;
  }

  /**
   * データベース検索レコードの項目を得る
   * @param rset 結果
   * @param col_name 項目名
   * @return int 項目の内容
   */
  public int getDbInt ( ResultSet rset, String col_name){
    // -9999 marks a null result set or an error, so a stored value of -9999 looks the same; JDBC
    // getInt returns 0 for SQL NULL.
    int retvalue = -9999;
    try{
      if (rset != null)
        retvalue = rset.getInt(col_name);
    } catch (Exception e){
      logError("exSvr:getDbInt() exception!", -999);
      logError(col_name, -999);
      retvalue = -9999;
    }
    return retvalue;
  }

  /**
   * データベース検索レコードの項目を得る
   * @param rset 結果
   * @param col_name 項目名
   * @return long 項目の内容
   */
  public long getDbLong ( ResultSet rset, String col_name){
    long retvalue = -9999;
    try{
      if (rset != null)
        retvalue = rset.getLong(col_name);
    } catch (Exception e){
      logError("exSvr:getDbLong() exception!", -999);
      logError(col_name, -999);
      retvalue = -9999;
    }
    return retvalue;
  }

  /**
   * データベース検索レコードの項目を得る
   * @param rset 結果
   * @param col_name 項目名
   * @return char 項目の内容
   */
  public char getDbChar ( ResultSet rset, String col_name){
    // Takes the first character of the column's string; an empty string makes charAt throw, which
    // is caught, so the result is 0, as it is for NULL.
    char retvalue = 0;
    String value = null;
    try{
      if (rset != null)
        value = rset.getString(col_name);
      if( value != null )
        retvalue = value.charAt(0);
    } catch (Exception e){
      logError("exSvr:getDbLong() exception!", -999);
      logError(col_name, -999);
      retvalue = 0;
    }
    return retvalue;
  }

  /**
   * SQLを準備
   * @param sql SQL
   * @return int 終了コード
   */
  public int prepareStatement (String sql) {
    // Returns 0 when prepared, -1 when no database, -2 when dbInit has not supplied a connection,
    // and -9 on an exception.
    int retcode = 0;

    try {
      if (_db == null)
        retcode = -1;
      else if (_conn == null)
        retcode = -2;
      else {
        // All three statements are closed, including dbInit's plain one, so dbQuery and dbUpdate
        // fail and log errors until dbInit runs again.
        closeStatements();
        _pstmt = _conn.prepareStatement(sql);
      }
    } catch (Exception e){
      logError("exSvr:getPrepareStatement() exception!", -999);
    retcode = -9;
    }
    return retcode;
  }

  /**
   * StringパラメータをPreParedStatementにＳＥＴ
   * @param no パラメータNo
   * @param value String
   */
  public void setPsString(int no, String value) {
    // The parameter index is 1-based as in JDBC; failures are only logged, so the caller is not
    // told.
    try{
      _pstmt.setString(no, value);
    } catch (Exception e){
      logError("exSvr:setPsString() exception!", -999);
    }
  }

  /**
   * intパラメータをPreParedStatementにＳＥＴ
   * @param no パラメータNo
   * @param value int
   */
  public void setPsInt(int no, int value) {
    try{
      _pstmt.setInt(no, value);
    } catch (Exception e){
      logError("exSvr:setPsInt() exception!", -999);
    }
  }

  /**
   * longパラメータをPreParedStatementにＳＥＴ
   * @param no パラメータNo
   * @param value long
   */
  public void setPsLong(int no, long value) {
    try{
      _pstmt.setLong(no, value);
    } catch (Exception e){
      logError("exSvr:setPsLong() exception!", -999);
    }
  }

  /**
   * charパラメータをPreParedStatementにＳＥＴ
   * @param no パラメータNo
   * @param value char
   */
  public void setPsChar(int no, char value) {
    // A char is bound as a one-character string, matching how getDbChar reads it back.
    String text = String.valueOf(value);
    try{
      _pstmt.setString(no, text);
    } catch (Exception e){
      logError("exSvr:setPsChar() exception!", -999);
    }
  }

  /**
   * SQLSELECT実行
   */
  public ResultSet dbPsQuery(){
    ResultSet rset = null;
    try{
      // Runs whatever SQL the last prepareStatement call prepared, with the parameters set since
      // then.
      rset = _pstmt.executeQuery();
    }catch (Exception e){
      logError("exSvr:dbPsQuery() exception!", -999);
      rset = null;
    }
    return rset;
  }

  /**
   * SQLUPDATE実行
   */
  public int dbPsUpdate(){
    int retcode = 0;
    try{
      retcode = _pstmt.executeUpdate();
    }catch (Exception e){
      logError("exSvr:dbPsUpdate() exception!", -999);
      retcode = -1;
    }
    return retcode;
  }

  /**
   * ストアドプロシージャ呼び出しを準備
   * @param sql SQL
   * @return int 終了コード
   */
  public int prepareCall (String sql) {
    // Returns 0, -1 when there is no connection, -2 when no statement comes back, or -9 on an
    // exception.
    int retcode = 0;

    try{
      if (_conn == null)
        retcode = -1;
      else {
        // 前の呼び出し文は閉じてから置き換える
        if (_cstmt != null) _cstmt.close();
        _cstmt = _conn.prepareCall(sql);
        if (_cstmt == null)
          retcode = -2;
      }
    } catch (Exception e){
      retcode = -9;
      logError("exSvr:prepareCall() exception!", retcode);
    }
    return retcode;
  }

  /**
   * Statementをクローズ
   */
  private void closeStatements(){
    // Each statement is nulled after closing, so a repeated call does nothing.
    try{
      if (_statement != null){
        _statement.close();
        _statement = null;
      }
      if (_pstmt != null){
        _pstmt.close();
        _pstmt = null;
      }
      if (_cstmt != null){
        _cstmt.close();
        _cstmt = null;
      }
    } catch (Exception e){
      logError("exSvr:closeStatements() exception!", -999);
    }
  }

  /**
   * ＤＢトランザクションのコミット
   * @return 0:正常 -1:コミット失敗
   */
  public int dbCommit(){
    // Commit and rollback go to _db, which exists only when the database is in use.
    return _db.dbCommit();
  }

  /**
   * ＤＢトランザクションのロールバック
   */
  public void dbRollBack(){
    _db.dbRollBack();
  }
}
