package brisazo.ysprint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brisazo.ysapldata.ysadprData;
import brisazo.ysapldata.ysadprReq1;
import brisazo.yscnsvr.yscnStmt;
import brisazo.ysexec.ysexSvr;

public class ysprMgr
{


	/**
	 * Gives a 17-digit stamp, down to milliseconds, for prclose.
	 */
	private SimpleDateFormat	frtime = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private ysprDef0			def;
	private ysexSvr				sv = null;
	private yscnStmt			svParm = null;
	private	String				prDataDir = null;		// construct dir path.
	private String				prOutDir = null;		// construct dir path.
	private String				fileSep = null;

	private ysprProc			prc = null;

	private	String				svTranId = null;

    private	String				division = null;
    private	String				section = null;
    private	String				userid = null;

	private	String				dataDir = null;		// construct dir path. transaction specific!
	private	String				tempDir = null;		// construct dir path.
	private	String				outDir = null;		// construct dir path.
	
	
	private	List<ysprPrint>			printfd = null;
	private int						prCounter = 0;		// number of prints

	public ysprMgr()
	{
		printfd = new ArrayList<ysprPrint>(512);
	}
	
	/**
	 * prMgr object management.
	 *	@return return code
	 *   				0: normal end
	 *   				-1: program error during process
	 */
	public int init(
			ysexSvr		svr,	// (I) ysexSvr obj passed by transaction Class or Service
			yscnStmt	prm,	// (I) initialization parameter obj
			String		tranId	// (I) tranId
	)
	{
		int				retcode = 0;
		File			datafile = null;
		
		try {
			sv = svr;
			svParm = prm;
			svTranId = tranId;
			
			division  = sv.getDivision();
		    section   = sv.getSection();
			userid    = sv.getUserid();
			
            fileSep = svParm.getFileSeparator();
            // Data files go in a per-transaction folder "<data dir><sep><tranId>", created with
            // its parents when missing.
            dataDir = svParm.getPrDataDir() + fileSep + svTranId;
            datafile = new File(dataDir);
    		if ( !datafile.exists() ) datafile.mkdirs();

			tempDir = svParm.getPrTempDir();
			outDir = svParm.getPrOutDir();
			prDataDir = svParm.getPrDataDir();
			prOutDir = svParm.getPrOutDir();
			// Re-init clears the tracked prints and restarts file numbering at prdata1.
			printfd.clear();
			prc = new ysprProc();
			prc.init(sv);
			prCounter = 0;
			
		} catch ( Exception e ) {
			sv.logError("ysprMgr:init() exception", -999);
			retcode = -1;
		}
		
		return(retcode);
	}

	
	/**
	 * openPrint() opens print object. called by TRAN.
	 *	@return print object, or null on failure
	 */
	public ysprPrint openPrint(
			String		prtid,	// (I) print id 
			String		form	// (I) format type
	)
	{
		ysprPrint		prt = new ysprPrint();
		ysadprData		data = null;
		
		try {
			// Before init or after term, no print can be opened.
			if ( sv == null ) return(null);
			prt.prtid = prtid;
			// Only "fix" sets format 1. A null form throws, and the method returns null.
			if ( form.equals(def.keyFix) ) {
				prt.format = 1;
			}
			data = prt.prdata;
			// Names run prdata1, prdata2 and so on. The counter also advances for a print that
			// then fails to open.
			data.setTxfile("prdata"+(++prCounter));
			data.setTranid(svTranId);
			data.setDivision(division);
			data.setSection(section);
			data.setUserid(userid);
			// select database for prt parameter
			if(selectDb(prt) != 0 || propen(prt) != 0){
				prt = null;
			}
			else{
				// Only prints whose data file opened are tracked for closePrint.
				printfd.add(prt);
			}
			
		} catch ( Exception e ) {
			sv.logError("ysprMgr:openPrint() exception", -999);
			prt = null;
		}
		sv.logTrace("ysprMgr:openPrint() " + prtid, -999);
		
		return(prt);
	}
	

	/**
	 * closePrint() closes print for latex collective app.
	 * when code is 0, processes the closed print objects with data
	 * and registers them in the database, then terminates all prints.
	 *	@return return code
	 *   		result of setupPrintData() when code is 0, otherwise 0
	 *   		-9: program error
	 */
	public int closePrint(
			int 			code	// (I) transaction status code, 0 = process prints.
	)
	{
		int				retcode = 0;
		
		try{
			if ( sv == null ) return(retcode);
			sv.logTrace("ysprMgr:closePrint()", code);
			// Any nonzero code drops the data: the files are closed, but nothing is converted or
			// stored. term() always follows, so init is needed before the next print.
			if ( code == 0 ) {
				// put in database if succeed
				retcode = setupPrintData();
				// termPrint clears dtFile, so it must come after setupPrintData, which passes
				// dtFile to prProc.
				termPrint();
			} else {
				// termination (input) files
				termPrint();
			}
			term();
			
		} catch ( Exception e ) {
			sv.logError("ysprMgr:closePrint() exception", -999);
			retcode = -9;
		}
		return(retcode);
	}


	
	/**
	 * setupPrintData() setup Print data for closePrint()
	 * input:	List<ysprPrint>	printfd
	 */
	private int setupPrintData()
	{
		int				retcode = 0;
		int				size = 0;
		int				i = 0;
		ysprPrint		prt = null;
		String			txfile = null;
		

		try {
			size = printfd.size();
			sv.logTrace("ysprMgr:printfd size", size);
			// The first failure or a null entry ends the loop.
			for ( i=0; retcode==0 && i<size; i++ ) {
				if ( (prt = printfd.get(i)) == null )
					break;
				// Only prints that got data and were closed with prclose are converted and stored.
				// The output file is "<tranId>prdataN.tex".
				if ( prt.dataFlag && prt.closeFlag ) {
					// pr source file
					txfile = svTranId+prt.prdata.getTxfile()+".tex";
					if ( prc.prProc(prt.dtFile, tempDir, outDir, txfile) != 0 ) {
						retcode = -1;
					// insert data
					} else if ( insertData(prt) != 0 ){
						retcode = -2;
					}
				}
			}
			// print content size, unless a print failed.
			if ( retcode == 0 ) retcode = i;
		} catch ( Exception e ) {
			sv.logError("ysprMgr:setupPrintData() exception", -999);
			retcode = -9;
		}
		sv.logTrace("ysprMgr:setupPrintData() ended", retcode);
		return(retcode);
	}


	
	/**
	*   selectDb()
	*   input:  ysprPrint information
	*   output: error code
	*/
	private int selectDb(
			  ysprPrint prt
	)
	{
		int                 retcode = 0;
		ResultSet           res = null;
		ysadprData        data = null;
	
		if ( sv.prepareStatement(def.getPrDef) != 0) {
			retcode = -1;
			sv.logError("ysprMgr:tbl tbysprdef Pstmt failed", retcode);
		} else {
			sv.setPsString(1, division);
			sv.setPsString(2, prt.prtid);
			res = sv.dbPsQuery();
		}
		// A failed prepare also leaves res null, so it ends as -2.
		if ( res == null ) {
			retcode = -2;
			sv.logError("ysprMgr:tbl tbysprdef no prtid:" + prt.prtid, retcode);
		} else if ( sv.getDbRecord(res) == false ) {
			retcode = -3;
			sv.logError("ysprMgr:tbl tbysprdef no record found", retcode);
		} else {
			prt.tmFileName = sv.getDbString(res, def.colTmfile);
			data = prt.prdata;
			data.setPrtname(sv.getDbString(res, def.colPrtname));
			data.setPrclass(sv.getDbChar(res, def.colPrclass));
			data.setReq(sv.getDbString(res, def.colReq));
			data.setSave(sv.getDbString(res, def.colSave));
			data.setInfo(new String(sv.getDbString(res, def.colInfo)));
		}
		return(retcode);
	}
	    

	/**
	*   insertData()
	*   input:	ysprPrint
	*   output: 0 : normal, -1: prepare failed, -2: insert failed
	*/
	private int insertData(
						ysprPrint prt
	)
	{
		int                 retcode = 0;
		ysadprData          data = null;
		
		// The binding order must match the ten placeholders of addPrData.
		if ( sv.prepareStatement(def.addPrData) != 0 ) {
			retcode = -1;
		} else {
			data = prt.prdata;
			// setup stmt with prData.
			sv.setPsString(1, data.getDivision());
			sv.setPsString(2, data.getSection());
			sv.setPsString(3, data.getUserid());
			sv.setPsString(4, data.getPrtname());
			sv.setPsString(5, data.getTranid());
			sv.setPsString(6, data.getTxfile());
			sv.setPsChar(7, data.getPrclass());
			sv.setPsString(8, data.getReq());
			sv.setPsString(9, data.getSave());
			sv.setPsString(10, data.getInfo());
			// An update count of 0 is a failure.
			if ( (sv.dbPsUpdate()) <= 0 ) 
				retcode = -2;
		}
		return(retcode);
	}
	


	
	/**
	*   termPrint()
	*   input: List<ysprPrint>	printfd
	*/
	private void termPrint()
	{
		int				size = 0;
		int				i = 0;
		ysprPrint		prt = null;
		

		size = printfd.size();
		// Every tracked print is closed, whether or not it got data.
		for ( i=0; i<size; i++ ) {
			if ( (prt = printfd.get(i)) == null )
				break;
			prterm(prt);
		}
	}


	/**
	*   deleteDataDir()
	*   input: (I) tranid for dir name.
	*   return 0: normal, -1: no data dir, -2: dir delete error.
	*/
	private int deleteDataDir(
				String tranid      // input
	)
	{
		int				retcode = 0;
		String			datadir = null;
		File			dirfile = null;
		File[]			files = null;
		int				i, size;
		
		try {
			// get tx file.
			datadir = prDataDir + fileSep + tranid;
			sv.logTrace("ysprMgr:deleteDataDir():"+datadir, -999);
			dirfile = new File(datadir);
			// listFiles gives null when the path is missing or is not a folder. Only direct
			// entries are removed and their results are ignored, so a non-empty subfolder makes
			// the final delete fail with -2.
			if ( (files = dirfile.listFiles()) == null ) {
				retcode = -1;
			} else {
				size = files.length;
				for ( i=0; i<size; i++ ) {
					sv.logTrace("ysprMgr:delete()",i);
					files[i].delete();
					files[i] = null;
				}
				files = null;
			}
			// The folder delete runs even after -1, and its failure replaces that code with -2.
			if ( !dirfile.delete() ) {
				retcode = -2;
				sv.logError("ysprMgr:deleteDataDir() deleteDir() failed", retcode);
			}
		} catch ( Exception e ) {
			retcode = -9;
			sv.logError("ysprMgr:deleteDataDir() exception", retcode);
			e.printStackTrace();
		}
		dirfile = null;
		return(retcode);
	}
	


	
	public void term()
	{
		// not initialized
		if ( sv == null )  return;
		printfd.clear();
		if ( prc != null ) {
			prc.term();
			prc = null;
		}
		dataDir = null;
		tempDir = null;
		outDir = null;
		// sv null makes openPrint and closePrint return early until init runs again.
		sv = null;
	}
	
    
    /**
	*   deletePrData()
	*   INPUT:  (I) reqRcd								<br>
	*   OUTPUT: (O) return code 0=success; not zero=error
	*/
	public int deletePrData(
			ysadprReq1    req1
	)
	{
		int                 retcode = 0;
		String              txname = null;
		File                txfile = null;
		
		try 		{
			sv.logTrace("ysprMgr:deletePrData() begin", -999);
			// The tex file is removed only after the row is deleted; a missing file is ignored.
			if ( (retcode = deleteDataDb(req1.getDataid())) != 0  ) {
				retcode = -1;	// DB error
			} else {
				// delete tex file, if exists
				txname = prOutDir + fileSep + req1.getTranid() + req1.getTxfile() + ".tex";
				sv.logTrace(txname,-999);
				txfile = new File(txname);
				txfile.delete();
			}
		} catch	( Exception e )  {
			retcode = -9;
			sv.logError("ysprMgr:deletePrData() exception", retcode);
		}
		return( retcode );
	}    

	
    /**
	*   deleteDataDb()
	*/
	private int deleteDataDb(
			int   dataid
	)
	{
		int                 retcode = 0;
		
		
		sv.logTrace("deleteDataDb() begin", -999);
		if ( (sv.prepareStatement(def.delPrData)) != 0 ) {
			retcode = -1;
		} else {
			sv.setPsInt(1,dataid);
			// Deleting no row, as for an unknown dataid, is a failure.
			if ( (sv.dbPsUpdate()) <= 0 ) {
				retcode = -2;
			}
		}
		if ( retcode != 0 ) {
			sv.logError("deleteDataDb() failed", retcode);
		}
		return( retcode );
	}    

	
    /**
	 * propen() opens the data file of the print and writes the header.
	 */
	public int propen(
			ysprPrint		prt	// in	print template
	)
    {
		int				retcode = 0;
		
		String          form = null;
		
        try {
            prt.mg = this;
            // FileWriter replaces any existing file and uses the platform default charset.
            prt.dtFile = new File(dataDir, prt.prdata.getTxfile()+".prdt");
            prt.dtWtr = new FileWriter(prt.dtFile);
            prt.dtBwtr = new BufferedWriter(prt.dtWtr);
            // write header
            if ( prt.format == 0 ) {
            	form = def.keyFree;
            } else {
            	form = def.keyFix;
            }
            // The header is read back as three lines, for example "<=begin>", "<=template tm1>"
            // and "<=format free>".
            prt.dtBwtr.write(def.keyBegin);
            prt.dtBwtr.newLine();
            prt.dtBwtr.write(def.keyTemplate + prt.tmFileName + ">");
            prt.dtBwtr.newLine();
            prt.dtBwtr.write(def.keyFormat + form + ">");
            prt.dtBwtr.newLine();
            
        } catch ( Exception e ) {
        	retcode = -9;
        	sv.logError("ysprPrint:propen() exception", retcode);
        }
    	return( retcode );
    }
    
    
    /**
	 * prput write free or fix format data. 
	 * data should be all strings.
	 */
	public int prput(
			ysprPrint	prt,	// in	object
			String      key,	// in	keystring
			String      data	// in	datastring
    )
	{
		int             	retcode = 0;
	
		try {
			// Key and data are joined by one space; ysprMgData keeps only the first word of data.
			prt.dtBwtr.write(key + " " + data);
			prt.dtBwtr.newLine();
			prt.dataFlag = true;
		} catch ( Exception e ) {
			retcode = -9;
			sv.logError("ysprPrint:prput() exception", retcode);
		}
		return( retcode );
    }
	

	/**
	* prbeginData() writes the begin mark of a data block.
	* data should be all strings.
	*/
	public int prbeginData(
			ysprPrint	prt,			// in	object
			String  data			// in	datastring
	)
	{
		int             	retcode = 0;
		
		try {
			// The name must be one token without blanks or ">", since the reader splits on both.
			prt.dtBwtr.write(def.keyBeginData + data + ">");
			prt.dtBwtr.newLine();
			prt.dataFlag = true;
		} catch ( Exception e ) {
			retcode = -9;
			sv.logError("ysprPrint:prbeginData() exception", retcode);
		}
		return( retcode );
	}    

    
	/**
	 * prputData() writes one data line.
	 */
	public int prputData(
			ysprPrint	prt,	// in	object
			String      data	// in	datastring
    )
	{
		int             	retcode = 0;
		
		try {
			prt.dtBwtr.write(data);
			prt.dtBwtr.newLine();
			prt.dataFlag = true;
		} catch ( Exception e ) {
			retcode = -9;
			sv.logError("ysprPrint:prputData() exception", retcode);
		}
		return( retcode );
    }
	
	
	/**
	* prendData() writes the end mark of a data block.
	* data should be all strings.
	*/
	public int prendData(
			ysprPrint	prt,			// in	object
			String  data			// in	datastring
	)
	{
		int             	retcode = 0;
		
		try {
			prt.dtBwtr.write(def.keyEndData + data + ">");
			prt.dtBwtr.newLine();
			prt.dataFlag = true;
		} catch ( Exception e ) {
			retcode = -9;
			sv.logError("ysprPrint:prendData() exception", retcode);
		}
		return( retcode );
	}    

    
	/**
	 * prclose() sets the print time, writes the end mark
	 * and closes the data file.
	 */
	public int prclose(
			ysprPrint	prt
    )
	{
		int             	retcode = 0;
		Date				date = new Date();
		
		try {
			// The time is set even when the data file is already closed.
			prt.prdata.setTime(frtime.format(date));

			// termination data file.
			if ( prt.dtBwtr != null ) {
				// "<=end>" also ends a data block that was left open.
				prt.dtBwtr.write(def.keyEnd);
				prt.dtBwtr.newLine();
				//final end
				prt.dtBwtr.flush();
	            prt.dtBwtr.close();
	        } 
			// setupPrintData converts a print only when closeFlag is set.
			prt.closeFlag = true;
			prt.dtBwtr = null;
            prt.dtWtr = null;
		} catch ( Exception e ) {
			retcode = -9;
			sv.logError("ysprPrint:prclose() exception", retcode);
		}
		return( retcode );
    }
    

    /**
	 * prterm closes the data file of the print and releases it.
	 */
	public void prterm(
			ysprPrint	prt	// in: print template
    )
	{
		try {
            //term print
            if ( prt.dtBwtr != null ) {
                prt.dtBwtr.flush();
                prt.dtBwtr.close();
            } 
            // After prclose the writer is null, so prterm only clears the references.
            prt.dtBwtr = null;
            prt.dtWtr = null;
            prt.dtFile = null;
        } catch ( Exception e ) {
        	sv.logError("ysprPrint:prterm() exception", -9);
        }
    }

}
