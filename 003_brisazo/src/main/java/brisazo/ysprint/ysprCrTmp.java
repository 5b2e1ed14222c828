package brisazo.ysprint;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import brisazo.ysexec.ysexSvr;

/*******************************************************
*   YSC SOLTP Hybrid PRINTING PROCESS ENVIRONMENT      *
********************************************************/


/**
 * ysprCrTmp reads a template file into a list of lines
 * and a table of placeholders keyed by name.
 */

public class ysprCrTmp 
{
	/**
	 * ysprCrTmp reads a template file into a list of lines and a table of placeholders keyed by
	 * name.
	 */
	private ysexSvr		svr = null;
	public	List<ysprRcd>	    tempList = null;
	public	HashMap<String,ysprRcd>	    tempMap = null;
	private int			number = 0;
	

	/**
	 * createTable() reads the template file and builds the template table.
	 * @return		return code
	 * <br>		0: Normal
	 * <br>		-9: Program exception
	 */
	public int createTable(
			ysexSvr				sv,		// (I) 	SOLTP switch program
			BufferedReader		tmBrdr	// (I)	template file reader.
	)
	{
		int			retcode = 0;
		int			status = 0;		// 0:continue, >1:warning, <0:error 1:eof
		String		instr = null;
		ysprRcd		rcd = null;
		
		try		{
			svr = sv;
			// create prrcd array.
			tempList = new ArrayList<ysprRcd>(4096);
			// create template table
			tempMap = new HashMap<String,ysprRcd>(4096);
			// read format file.  convert to Latex format.
			// template file is a common and fixed place to look data.
			while ( status == 0 ) {
				if ( (instr=tmBrdr.readLine()) == null ) {
					status = 1;	// EOF
					continue;
				}
				// find placeholder and create prrsc element.
				// the prrcd will be the same sequence as appeared on template file.
				if ( (rcd = createRcd(instr)) == null ) {
					status = -1;
					continue;
				} 
				// Every template line is kept in file order, with or without a placeholder.
				tempList.add(rcd);
				number++;
			}
		} catch ( Exception e ) {
			retcode = -9;
			svr.logError("ysprform:createTable() exception", retcode);
		}
		return(retcode);
	}

	
	/**
	 * createRcd() 
	 */
	private ysprRcd createRcd(
			String	instr		// input
	)
	{
		ysprRcd		retrcd = new ysprRcd();
		int			start = 0, end = 0, last = 0;
		String		key = null;
		
		try		{
			// number counts the records already added, so the first line gets 0.
			retrcd.number = number;
			retrcd.TeXline.append(instr);
			//find insertion field. such as <=name>
			if ( (start=instr.indexOf("<=")) >= 0 && (end=instr.indexOf(">")) > start+2 ) {
				// Only the first "<=" and the first ">" on a line are used, and the key must be at
				// least one character. For "ab<=name>", start is 2, end is 8 and the key is
				// "name".
				retrcd.startindx = start;
				retrcd.endindx = end;
				key = instr.substring(start+2, end);
				// when attr option found, treat as no-output data
				if ( (last=key.lastIndexOf('.')) >= 0 && key.substring(last).equalsIgnoreCase(".nout") ){
					// The suffix is matched in any case: "total.NOUT" gives key "total".
					retrcd.nout = true;
					key = key.substring(0, last);
				}
				// A repeated key replaces the earlier map entry; both lines stay in tempList.
				tempMap.put(key, retrcd);
			}
		} catch ( Exception e) {
			svr.logError("ysprform:createRcd() exception", -999);
			retrcd = null;
		}
		return(retrcd);
	}
}
