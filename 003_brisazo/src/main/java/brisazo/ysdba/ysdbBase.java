/*
 * Holds one JDBC connection and wraps its lifecycle. init loads the driver class, opens the
 * connection and sets the chosen auto-commit mode. dbCommit and dbRollBack act on the open
 * connection. termProc ends a unit of work by committing on code 0 or rolling back otherwise, and
 * term discards pending work when auto-commit is off, then closes. Each method catches its own
 * exceptions and prints them, reporting failure as -1 where it returns a value, and commit and
 * rollback do nothing while no connection is open.
 */
package brisazo.ysdba;

import java.sql.Connection;
import java.sql.DriverManager;

//===================================================================
public class ysdbBase {

	private final int maxStatement = 64;

	private Connection		_conn  		= null;

	private int				_counts 	= 0;
	private int				_pcounts 	= 0;
	private int				_ccounts 	= 0;

	//================================================================
	// init()
	//================================================================
	public int init(String dbDriver,String dbUrl,String dbUser,String dbPassword,boolean autoCommit) {

		int 		retcode = 0;

		try {
			// Loading the driver class by name makes it available to DriverManager; a missing
			// class or a failing constructor lands in the catch and gives -1.
			Class.forName(dbDriver).newInstance();

			_conn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			// With autoCommit false, changes stay pending until dbCommit or termProc, and term rolls
			// back whatever is still uncommitted.
			_conn.setAutoCommit(autoCommit);

		} catch (Exception e) {
			System.out.println("ysdbBase:init() exception!!:" +
									e.getMessage());
			// The diagnostic print names the driver, URL and user but not the password.
			System.out.println("dbDriver:" + dbDriver +
									",dbUrl:" + dbUrl +
									",dbUser:" + dbUser);
			e.printStackTrace();
			// Failure can leave _conn unset when the driver or connection step throws, or open
			// when setAutoCommit throws, so callers must check the -1 rather than the connection.
			retcode = -1;
		}

		return retcode;
	}

	//================================================================
	// initProc()
	//================================================================
	public int initProc() {

		// Always returns 0 and changes no state.
		int 		retcode = 0;

		return retcode;

	}

	//================================================================
	// getConnection()
	//================================================================
	public Connection getConnection() {
		// Null before a successful init and again after term.
		return _conn;
	}

	//================================================================
	// dbCommit()
	//================================================================
	public int dbCommit() {

		int 		retcode = 0;

		try{
			// The null check makes commit a no-op before init succeeds or after term. Errors are
			// printed and returned as -1.
			if( _conn != null )	_conn.commit();

		} catch (Exception e) {
			System.out.println("ysdbBase:dbCommit() exception!!:" + e.getMessage());
			e.printStackTrace();
			retcode = -1;
		}

		return retcode;
	}

	//================================================================
	// dbRollBack()
	//================================================================
	public void dbRollBack() {

		try{
			if( _conn != null )	_conn.rollback();
		} catch (Exception e) {
			System.out.println("ysdbBase:dbRollBack() exception!!:" + e.getMessage());
			e.printStackTrace();
		}
	}

	//================================================================
	// termProc()
	//================================================================
	public int termProc(int code) {

		int 		retcode = 0;

		try{

			// Example: termProc(0) commits and termProc(5) rolls back; with no connection it
			// returns -1 and does nothing. The connection stays open in every case, and closing is
			// left to term.
			if( _conn == null )					retcode = -1;
			else if( code == 0 )				_conn.commit();
			else								_conn.rollback();

		} catch (Exception e) {
			System.out.println("ysdbBase:termProc() exception!!:" + e.getMessage());
			e.printStackTrace();
			retcode = -1;
		}

		return retcode;
	}

	//================================================================
	// term()
	//================================================================
	public void term() {

		try {

			if( _conn == null ) return;
			// Anything not committed through dbCommit or termProc(0) is discarded before closing.
			if( _conn.getAutoCommit() == false ) 	_conn.rollback();
			_conn.close();
			_conn = null;

		} catch (Exception e) {
			System.out.println("ysdbBase:term() exception!!:" +
									e.getMessage());
			e.printStackTrace();
		} finally {
			// A failed rollback or close still releases the connection.
			try { if( _conn != null ) _conn.close(); } catch (Exception e) {}
			_conn = null;
		}
	}

	//================================================================================
}
