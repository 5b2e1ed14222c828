/*
 * Wraps a single JDBC Statement on the connection from a ysdbBase. init() must succeed before any
 * other call, and term() releases the statement. Every query and read helper catches its own
 * exceptions, logs them and returns a sentinel (null, -1, -9999, false or 0x00), so callers test
 * return values instead of catching.
 */
package brisazo.ysrbsvr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import brisazo.yscommon.yscmlgFunc;
import brisazo.ysdba.ysdbBase;
import brisazo.ysdba.ysdbDef0;

/**
  * <p>タイトル: データベースアクセスクラス</p>
  * <p>説明: データベースアクセスクラス</p>
*/
public class ysrbDba {

  private ysdbDef0 def0;
  private ysdbBase _db=null;
  private yscmlgFunc _lg=null;
  /**
   * Supplied by ysdbBase; term() drops this reference and closes only the statement.
   */
  private Connection _conn=null;
  /**
   * One Statement is shared by all calls, and under JDBC a new execution on it closes its open
   * ResultSet, so a cursor from dbQuery must be read out before dbUpdate or another dbQuery runs.
   */
  private Statement _statement=null;

  /**************************************************************************/
  /* COMP : データベース接続処理                                            */
  /**************************************************************************/
  public int init( 			// out_データベース接続
		ysdbBase db,		// in_(out) データベースオブジェクト
        yscmlgFunc lg		// in_  ロギング用オブジェクト
  ) {
	// Returns 0 on success, -1 with no connection, -2 with no statement, and -9 on an exception.
	int retcode=0;
	try {
	  this._db=db;
	  this._lg=lg;
	  if((_conn=_db.getConnection())==null) {
		retcode=-1;
	  } else {
		if((_statement=_conn.createStatement())==null) {
		  retcode=-2;
		}
	  }
	} catch(Exception e) {
	  retcode=-9;
	  _lg.putLog("rbDba:init() exception!!",retcode);
	  e.printStackTrace();
	}
	return retcode;
  }

  /**************************************************************************/
  /* COMP : データベース接続オブジェクト解放                                */
  /**************************************************************************/
  public void term() {	// out_データベース接続オブジェクト解放
	try {
	  // A failure while closing is ignored, and the references are cleared either way.
	  if(_statement!=null) _statement.close();
	} catch(Exception e) {}
	_statement=null;
	_conn=null;
    _db=null;
    _lg=null;
  }

  /**************************************************************************/
  /* COMP : データベースSELECT文実行                                        */
  /**************************************************************************/
  public ResultSet dbQuery(		// out_データベースＳＥＬＥＣＴ文実行
	String sql	// in_データベース操作用ＳＱＬ
  ) {
	ResultSet rset=null;
	try {
	  // On failure the SQL text is logged and null returned; callers treat null as a query error.
	  rset=_statement.executeQuery(sql);
	} catch(Exception e) {
	  _lg.putLog("rbDba:dbQuery() exception!",-999);
	  _lg.putLog(sql,-999);
	  rset=null;
	}
	return rset;
  }

  /**************************************************************************/
  /* COMP : データベースUPDATE文実行                                        */
  /**************************************************************************/
  public int dbUpdate(		// out_データベースInsert,Update文実行
	String sql	// in_データベース操作用ＳＱＬ
  ) {
	int retcode=0;
	try {
	  // Returns the affected row count, so 0 means no row matched and -1 means the statement
	  // failed.
	  retcode=_statement.executeUpdate(sql);
	} catch(Exception e) {
	  _lg.putLog("rbDba:dbUpdate() exception!",-999);
	  _lg.putLog(sql,-999);
	  retcode=-1;
	}
	return retcode;
  }

  /**************************************************************************/
  /* COMP : next文実行                                                      */
  /**************************************************************************/
  public boolean getDbRecord(		// out_NEXT文実行(データ取得)
	ResultSet rset		// in_QUERY実行後の結果セット
  ) {
	boolean retcode=false;
	try {
	  if(rset!=null) {
		// When the rows are exhausted the set is closed here, so a caller may loop until false
		// without closing it.
		if(rset.next()) {
		  retcode=true;
		} else {
		  rset.close();
		}
	  }
	} catch(Exception e) {
	  e.printStackTrace();
	  _lg.putLog("rbDba:getDbRecord() exception!",-999);
	  retcode=false;
	}
	return retcode;
  }

  /**************************************************************************/
  /* COMP : 文字列取得                                                      */
  /**************************************************************************/
  public String getDbString(		// out_SQL RS文字列取得
    ResultSet rset,		// in_  QUERY実行後の結果セット
	String col_name		// in_  カラム名
  ) {
	String retstr=null;
	String str=null;
	try {
	  if(rset!=null) {
		str=rset.getString(col_name);
		// Trimming removes padding such as trailing blanks of fixed-width CHAR columns; a SQL NULL
		// stays null.
		if(str!=null) retstr=str.trim();
	  }
	} catch(Exception e) {
	  _lg.putLog("rbDba:getDbString() exception!",-999);
	  _lg.putLog(col_name,-999);
	  retstr=null;
	}
	return retstr;
  }

  /**************************************************************************/
  /* COMP : 数値取得                                                        */
  /**************************************************************************/
  public int getDbInt(		// out_SQL RS数値取得
    ResultSet rset,		// in_  QUERY実行後の結果セット
	String col_name		// in_  カラム名
  ) {
	// -9999 marks a read failure; a SQL NULL reads as 0 under JDBC getInt, not as -9999.
	int retvalue=-9999;
	try {
	  if(rset!=null) {
		retvalue=rset.getInt(col_name);
	  }
	} catch(Exception e) {
	  _lg.putLog("rbDba:getDbInt() exception!",-999);
	  _lg.putLog(col_name,-999);
	  retvalue=-9999;
	}
	return retvalue;
  }

  /**************************************************************************/
  /* COMP : 数値取得                                                        */
  /**************************************************************************/
  public long getDbLong(		// out_SQL RS数値取得
    ResultSet rset,		// in_  QUERY実行後の結果セット
	String col_name		// in_  カラム名
  ) {
	long retvalue=-9999L;
	try {
	  if(rset!=null) {
		retvalue=rset.getLong(col_name);
	  }
	} catch(Exception e) {
	  _lg.putLog("rbDba:getDbLong() exception!",-999);
	  _lg.putLog(col_name,-999);
	  retvalue=-9999L;
	}
	return retvalue;
  }

  /**************************************************************************/
  /* COMP : 文字取得                                                        */
  /**************************************************************************/
  public char getDbChar(		// out_SQL RS文字取得
    ResultSet rset,		// in_  QUERY実行後の結果セット
	String col_name		// in_  カラム名
  ) {
	// Returns the first character; a null column gives 0x00 without logging, and an empty string
	// throws at charAt(0), which is logged and also gives 0x00.
	char retvalue=0x00;
	String str=null;
	try {
	  if(rset!=null) {
		str=rset.getString(col_name);
	  }
	  if(str!=null) {
		retvalue=str.charAt(0);
	  }
	} catch(Exception e) {
	  _lg.putLog("rbDba:getDbChar() exception!",-999);
	  _lg.putLog(col_name,-999);
	  retvalue=0x00;
	}
	return retvalue;
  }

}
