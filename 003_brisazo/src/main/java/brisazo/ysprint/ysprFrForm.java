package brisazo.ysprint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.StringTokenizer;

import brisazo.ysexec.ysexSvr;

/**
 * ysprFrForm merges free format data into a template and writes tex data.
 */

public class ysprFrForm
{
	/**
	 * Only static constants are read through def, so it needs no instance.
	 */
	private	ysprDef0		def;
	private	ysexSvr			svr = null;

	/**
	 *  procFreeForm() copies the template to the tex output and
	 *  replaces each include line with the matching data block.
	 *	@param	sv		svr obj passed by mgr.
	 *	@param	dtBrdr	data file
	 *  @param	tmBrdr	template file
	 *  @param	txBwtr	output file
	 *  @return return code
	 *   				0: normal end
	 *   				-1 to -3: an include failed
	 *   				-9: program error during process
	 */
	public int procFreeForm(
			ysexSvr				sv, 	// svr obj 
			BufferedReader		dtBrdr,	// in: data file 
			BufferedReader		tmBrdr, // in: format definition file
			BufferedWriter		txBwtr	// out: tex file
	)
	{
		int			retcode = 0;
		int			status = 0;		//0:continue, >1:warning, <0:error 1:eof
		int			pos = 0;			// position to include
		String		instr = null;
		String		data = null;
	
		try {
			svr = sv;
			svr.logTrace("ysprFrForm:procFreeForm() begin", -999);
			// Template lines are copied as they are until EOF. A failed include stops the copy at
			// that line, and its status is returned.
			while ( status == 0 ) {
				if ( (instr=tmBrdr.readLine()) == null ) {
					/**********************
					*  EOF. might be OK.  *
					***********************/
					status = 1;
					continue;
				}
				// find include record, get string, read appropreate data,
				if ( (pos = instr.indexOf(def.keyInclude)) >= 0 ) {
					/**********************
					*    process include    *
					***********************/
					if ( (data = getData(instr.substring(pos)) ) == null ) {
						status = -1;
					} else if ( findData(data, dtBrdr ) != 1 ) {
						// The data file is read forward only, so include lines must come in the
						// same order as the data blocks.
						status = -2;
					} else if ( writeTeX(dtBrdr, txBwtr ) != 0 ) {
						status = -3;
					}
				} else {
					/**********************
					*  normal text, write  *
					***********************/
					txBwtr.write(instr, 0, instr.length());
					txBwtr.newLine();
				}
			}
			if ( status < 0 ) retcode = status;
		} catch ( Exception e ) {
			retcode = -9;
			svr.logError("ysprFrForm:procFreeForm() exception!", retcode);
		}
		
		svr.logTrace("ysprFrForm:procFreeForm() end", retcode);
		return(retcode);
	}

	
	/**
	 * findData() 
	 */
	private int findData(
			String	data,	// data name
			BufferedReader dtBrdr	// data input
	)
	{
		int		retcode = 0;
		int		pos = 0;
		String	instr = null;
		String	str = null;
		
		try {
			// mach data statement.
			while ( retcode == 0 ) {
				// find <=begin data> statement
				if ( (instr=dtBrdr.readLine()) == null ) {
					retcode = -1;
					continue;
				}
				// "<=begin " with its space does not match the "<=begin>" header line.
				if ( (pos=instr.indexOf(def.keyBeginData) ) >= 0 &&
					 (str = getData(instr.substring(pos))) != null &&
					 str.equals(data) ) {
					retcode = 1;
				}
			}
		} catch ( Exception e ) {
			retcode = -9;
			svr.logError("ysprFrForm:findData() exception!", retcode);
		}
		return retcode;
	}

	/**
	 * writeTeX()
	 */
	private int writeTeX(
			BufferedReader	dtBrdr,	// data input
			BufferedWriter txBwtr 	// out: tex file
	)
	{
		
		int		retcode = 0;
		int		status = 0;
		int		pos = 0;
		String	instr = null;
	
		try	{
			
			while ( status == 0 ) {
				if ( (instr=dtBrdr.readLine()) == null ) {
					status = 1;	// EOF
					continue;
				}
				// Either end mark closes the block, and its name is not compared with the begin
				// name. EOF before an end mark also counts as success.
				if ( (pos=instr.indexOf(def.keyEndData)) >= 0 ) {
					// success. <=endData>
					status = 1;	
				} else if ( (pos=instr.indexOf(def.keyEnd)) >= 0 ) {
					// success. <=end>
					status = 1;	
				} else {
					txBwtr.write(instr, 0, instr.length());
					txBwtr.newLine();
				}
			}
		} catch ( Exception e ) {
			retcode = -9;
			svr.logError("ysprFrForm:writeTeX() exception", retcode);
		}
		return(retcode);
	}

	
	/**
	*   getData()
	*/
	private String getData(
			String	str	// input line from the key word position
 	)
	{
		String				retStr = null;
		StringTokenizer		t = null;
	
		try{
			// first token is the key word, next is data
			t = new StringTokenizer(str, " >");
			retStr = t.nextToken();
			retStr = t.nextToken();
		} catch ( Exception e ) {
			retStr = null;
			svr.logError("ysprFrForm:getData() exception", -999);
		}
		return(retStr);
	}

 }
