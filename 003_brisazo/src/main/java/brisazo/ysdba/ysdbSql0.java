/*
 * Parameterized SQL for the user and login tables: for each table an insert, a keyed select, a
 * keyed delete and a list by division, with the ? placeholders bound in order by the caller. The
 * inserts give no column list, so their values must follow the table's column order, six for users
 * and seven for logins.
 */
package brisazo.ysdba;

public class ysdbSql0 {

	//==============================================================
	// tbyscsuser
	//==============================================================
	public static final String addUser =
							"INSERT INTO tbyscsuser " +
							"VALUES(?, ?, ?, ?, ?, ?)";

	/**
	 * A row matches only when division, userid and passwd are all equal; an empty result means at
	 * least one of them differs.
	 */
	public static final String getUser =
							"SELECT * FROM tbyscsuser " +
							"WHERE division = ? and userid = ? and passwd = ?";

	public static final String delUser =
							"DELETE FROM tbyscsuser " +
							"WHERE division = ? and userid = ? and passwd = ?";

	public static final String dspUser =
							"SELECT * FROM tbyscsuser " +
							"WHERE division = ? ORDER BY userid" ;

	//==============================================================
	// tbyscslogin
	//==============================================================
	public static final String addLogin =
							"INSERT INTO tbyscslogin " +
							"VALUES(?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Unlike the user queries, login lookup and delete match on division and userid only.
	 */
	public static final String getLogin =
							"SELECT * FROM tbyscslogin " +
							"WHERE division = ? and userid = ?";

	public static final String delLogin =
							"DELETE FROM tbyscslogin " +
							"WHERE division = ? and userid=?";

	public static final String dspLogin =
							"SELECT * FROM tbyscslogin " +
							"WHERE division = ?";

}
