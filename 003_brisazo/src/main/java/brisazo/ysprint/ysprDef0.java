/*
 * Holds the directive markers that mark up print data files and the column names and SQL text for
 * the tbysprdef and tbysprdata tables. ysprMgr writes these markers into each data file and runs
 * the SQL, and ysprFrForm searches for the same markers when it merges data into a template.
 */
package brisazo.ysprint;

/**************************************************
*  PrInterface PROCESS USING CONSTANTS            *
***************************************************/

/**
 * ysprDef0 <b>is a key word definition for print data.
 */

public class ysprDef0
{
    // << assignable key words >>
    public	static final String keyInclude      = "<=include ";     // write data
    /**
     * The markers ending in a space take an argument and a closing ">", as in "<=template name>".
     * The ones ending in ">" stand alone.
     */
    public  static final String keyBegin        = "<=begin>";        // directive free data
    public	static final String keyTemplate     = "<=template ";   // template file
    public	static final String keyFormat       = "<=format ";      // format free or fix
    public	static final String keyBeginData    = "<=begin ";       // write start fix data
    public	static final String keyEndData      = "<=end ";         // write end fix data
    /**
     * "<=end>" never contains "<=end ", so writeTeX() can check keyEndData first and still tell
     * the two apart.
     */
    public  static final String keyEnd          = "<=end>";          // directive what is next
    
    /**
     * propen() writes keyFree when format is 0. openPrint() sets format 1 only when form equals
     * keyFix, so any other form is treated as free.
     */
    public	static final String keyFree         = "free";      // ファイルはフリーフォーマット
    public  static final String keyFix          = "fix";       // ファイル固定フォーマット

	// << key words in the table >>
	// [tbysprdef]
	public  static final String colDivision     = "division";
	public  static final String colPrtid        = "prtid";
	public  static final String colPrtname      = "prtname";
	public  static final String colTmfile       = "tmfile";
	public  static final String colPrclass      = "prclass";
	public  static final String colReq          = "req";
	public  static final String colSave         = "save";
	public  static final String colInfo         = "info";
	public  static final String addPrDef        = "INSERT INTO tbysprdef VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
	public  static final String getPrDef        = "SELECT * FROM tbysprdef WHERE division = ? and prtid = ?";
	public  static final String delPrDef        = "DELETE FROM tbysprdef WHERE division = ? and prtid = ?";
    public  static final String dspPrDef        = "SELECT * FROM tbysprdef WHERE division = ?";

	// [tbysprdata]
	public  static final String colSection      = "section";
	public  static final String colUserid       = "userid";
	public  static final String colTranid       = "tranid";
	public  static final String colTxfile       = "txfile";
	public  static final String colStatus       = "status";

	/**
	 * The statement has ten placeholders, which insertData() binds in order. The fixed '00000000'
	 * value sits between the eighth and ninth of them.
	 */
	public  static final String addPrData       = "INSERT INTO tbysprdata VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, '00000000', ?, ?, null)";
	public  static final String getPrData       = "SELECT * FROM tbysprdata WHERE division = ? and tranid = ?";
	public  static final String delPrData       = "DELETE FROM   tbysprdata WHERE dataid = ?";
	public  static final String dspPrData       = "SELECT * FROM tbysprdata WHERE division = ?";
}
