/*
 * Wraps one JDBC connection and a single shared Statement for raw SQL and typed column reads,
 * turning each exception into a log entry and a sentinel return. init must succeed before dbQuery
 * or dbUpdate, and callers then loop getDbRecord and read columns with the getDb helpers. Because
 * one Statement serves every call, a new query closes any ResultSet still open from the previous
 * one.
 */
package brisazo.ysscsvr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import brisazo.yscommon.yscmlgFunc;
import brisazo.ysdba.ysdbBase;
import brisazo.ysdba.ysdbDef0;

public class ysscDba {
  private ysdbDef0             def0;
  
  private ysdbBase             _db = null;
  private yscmlgFunc          _lg = null;
  private Connection          _conn = null;
  private Statement           _statement = null;

  public int init(ysdbBase db,yscmlgFunc lg)
  {
    // Returns 0 on success, -1 when no connection comes back, -2 when no Statement is created and
    // -9 on an exception; the logger is stored first so the catch can use it.
    int retcode = 0;
    
    try {
      _db = db;
      _lg = lg;
      if ( (_conn = _db.getConnection()) == null)
        retcode = -1;
      else if ( (_statement = _conn.createStatement()) == null)
        retcode = -2;
    }
    catch (Exception e) {
      retcode = -9;
      _lg.putLog("rbDba:init() exception!!",retcode);
      e.printStackTrace();
    }
    return retcode;
  }
  
  public void term()
  {
    _statement = null;
    _conn = null;
    _db = null;
    _lg = null;
  }
  
  public ResultSet dbQuery(String sql)
  {
    ResultSet rset = null;

    // On failure the SQL text is logged and null is returned, so callers must check before
    // reading.
    try {
      rset = _statement.executeQuery(sql);
    }
    catch (Exception e) {
      _lg.putLog("scDba:dbQuery() exception!",-999);
      _lg.putLog(sql,-999);
      rset = null;
    }
    return rset;
  }
  
  public int dbUpdate(String sql)
  {
    int retcode = 0;
   
    try {
      // Returns the affected row count, or -1 on failure.
      retcode = _statement.executeUpdate(sql);
    }
    catch (Exception e) {
      _lg.putLog("scDba:dbUpdate() exception!",-999);
      _lg.putLog(sql,-999);
      retcode = -1;
    }  
    return retcode;
  }

  public boolean getDbRecord(ResultSet rset)
  {
    boolean retcode = false;
    
    // A null set gives false; after the last row the set is closed and false is returned, so a
    // read loop needs no separate close.
    try {
      if (rset != null)
        if (rset.next())
          retcode = true;
        else 
          rset.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      _lg.putLog("scDba:getDbRecord() exception!",-999);
      retcode = false;
    }
    return retcode;
  }
  
  public String getDbString(ResultSet rset,String col_name)
  {
    String retstr = null;
    String str = null;
    
    try {
      if (rset != null) {
        // The value is trimmed; a null column value and an error both give null.
        str = rset.getString(col_name);
        if (str != null)
          retstr = str.trim();
      }
    }
    catch (Exception e) {
      _lg.putLog("scDba:getDbString() exception!",-999);
      _lg.putLog(col_name,-999);
      retstr = null;
    }
    return retstr;
  }
  
  public int getDbInt(ResultSet rset,String col_name)
  {
    // -9999 is returned for a null result set or an error.
    int retvalue = -9999;
    
    try {
      if (rset != null)
        retvalue = rset.getInt(col_name);
    }
    catch (Exception e) {
      _lg.putLog("scDba:getDbInt() exception!",-999);
      _lg.putLog(col_name,-999);
      retvalue = -9999;
    }
    return retvalue;
  }
  
  public long getDbLong(ResultSet rset,String col_name)
  {
    // Sentinels: -9999 for a null result set, -999 after an exception.
    long retvalue = -9999;
    
    try {
      if (rset != null)
        retvalue = rset.getLong(col_name);
    }
    catch (Exception e) {
      _lg.putLog("scDba:getDbLong() exception!",-999);
      _lg.putLog(col_name,-999);
      retvalue = -999;
    }
    return retvalue;
  }
  
  public char getDbChar(ResultSet rset,String col_name)
  {
    // Returns the first character; a null value gives 0, and an empty string throws inside the try
    // and also gives 0.
    char retvalue=0;
    String str = null;

    try {
      if ( rset != null )
        str = rset.getString(col_name);
      if (str != null)
        retvalue = str.charAt(0);
    } catch (Exception e) {
	  _lg.putLog("scDba:getDbLong() exception!",-999);
	  _lg.putLog(col_name,-999);
      retvalue = 0;
    }
    return retvalue;
  }
}
