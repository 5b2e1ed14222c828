package brisazo.ysprint;

import java.io.BufferedReader;
import java.util.StringTokenizer;

import brisazo.ysexec.ysexSvr;

/**
 * Fills template placeholders from "key value" data lines.
 */
public class ysprMgData {

	private	ysexSvr		svr = null;
	private ysprCrTmp	crTmp = null;
	

	/**
	 * merge fix data to table. data is like this.
	 * %accDiv acid0001
	 * %userName name
	 */
	public int mergeData(
			ysexSvr				sv, 	// svr obj 
			BufferedReader		dtBrdr, // in: dt file
			ysprCrTmp			crtmp	// out: template table
	)
	{
		int			retcode = 0;
		int			status = 0;			//0:continue, >1:warning, <0:error 1:eof
		String		instr = null;
	
		try {
			svr = sv;
			while ( status == 0 ) {
				if ( (instr=dtBrdr.readLine()) == null ) {
					// read EOF
					status = 1;
					continue;
				} 
				// get data pair
				if ( updateData(instr, crtmp) < 0 ) {
					// Unknown keys and short lines return 0 and are skipped; only an exception
					// stops the merge.
					status = -1;
				}
			}
		} catch ( Exception e ) {
			svr.logError("ysprMgData:process() exception", -999);
			retcode = -9;
		}
		
		return(retcode);
	}


	/**
	 * updateData() updates data for tex file.
	 * input format is as follows
	 * keyword data
	 * keyword and data are separated by blanks.
	 * one key is to one data statement.
	 */
	private int updateData(
			String	instr, 	// input data
			ysprCrTmp		crtmp	// template table
	)
	{
		int				retcode = 0;
		String			key = null;
		String			value = null;
		// Only the first two tokens are used: "title First Report" sets "First".
		StringTokenizer	t = new StringTokenizer(instr, " \n\r");
		ysprRcd			rcd = null;
		String			msg = null;
		
		try {
			// get keyword 
			if ( (key=getString(t)) == null ) {
				// report nothing
				retcode = 0;
			// get data
			} else if ( (value=getString(t)) == null ) {
				// nothing to do
				retcode = 0;
			// find keyword in Hash List
			} else if ( (rcd = crtmp.tempMap.get(key)) == null ) {
				// report no keyword found
				retcode = 0;
			// if no placeholder position, then nothing to do
			} else if ( rcd.endindx == 0 ) {
				retcode = 0;
			} else {
				// original placeholder and new value, for debugging
				msg = rcd.TeXline.substring(rcd.startindx, rcd.endindx+1) + " : " + value; 
				// replace keyword mark in line
				rcd.TeXline.replace(rcd.startindx, rcd.endindx+1, value);
				// The placeholder spans startindx through endindx inclusive. Once it is replaced,
				// endindx 0 marks it as gone, so each record takes one value and a repeated key
				// is skipped.
				rcd.endindx = 0;
				rcd.updateFlag = true;
				retcode = 1;
			}
		} catch ( Exception e ) {
			svr.logError("ysprMgData:process() exception", -999);
			retcode = -9;
		}
		
		return(retcode);
	}

	
	/**
	*   getString()
	*/
	private String getString(
			StringTokenizer	t	// input
 	)
	{
		String		retstr = null;
	
		try{
			// nextToken throws when the tokens run out; null then means no more tokens.
			retstr = t.nextToken();
		} catch ( Exception e ) {
		}
		return(retstr);
	}

	

 }
