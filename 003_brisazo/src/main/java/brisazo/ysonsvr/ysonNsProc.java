/*
 * Builds the name-service object that ysonProc hands out when the server runs as "ns". createNsObj
 * copies executor names and ports from the list, and makeNsObj then reads the server program file
 * line by line. For each line, setData stores a pattern in the pattern table, and getExecNo maps
 * that pattern to an executor index. A file that cannot be read or a read exception is logged
 * through ysonProc's log, and the object keeps whatever patterns were stored up to that point.
 */
package brisazo.ysonsvr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import brisazo.ysapldata.ysadexList;
import brisazo.ysapldata.ysadnsObj;
import brisazo.yscommon.yscmDef0;

public class ysonNsProc {

	private yscmDef0		def;

	public ysonNsProc() {
	}

	public ysadnsObj createNsObj(ysonProc pr, ysadexList exlist) {

		ysadnsObj nsobj = new ysadnsObj();

		// exeCounts must be set before the patterns are read, because getExecNo searches only the
		// first exeCounts names.
		nsobj.exeCounts = exlist.getExCounts();

		for (int i=0; i<nsobj.exeCounts; i++) {
			nsobj.exeName[i] = exlist.getExName(i);
			nsobj.portNo[i] = exlist.getExPort(i);
		}

		// The return code is ignored; on failure the object is still returned, with ptnCounts
		// possibly zero.
		makeNsObj(pr, nsobj);

		return nsobj;
	
	}

	private int makeNsObj(ysonProc pr, ysadnsObj nsobj) {

		int			retcode = 0;
		int			status = 0;
		String		pgmfile = null;
		File		objfile = null;
		FileReader	fr = null;
		BufferedReader bf = null;
		String		line = null;

		try {
			pgmfile = pr._prm.getSvPgmFile();
			objfile = new File(pgmfile);

			if (objfile.canRead() == false) {
				retcode = -1;
				pr._lg.putLog("ysonNsProc:putRecd() invalid svpgmfile:" + pgmfile,retcode);
			} else {
				fr = new FileReader(objfile);
				bf = new BufferedReader(fr);

				while(status == 0) {

					if ((line = bf.readLine()) == null) {
						status = 1;
						continue;
					}

					// Lines shorter than two characters and lines starting with # are skipped as
					// blank or comment lines.
					if (line.length() < 2 ||
						(line.substring(0,1)).equals("#"))
						continue;
			
					// setData writes into slot ptnCounts, and the count advances only when a
					// pattern was stored there, so an unusable line leaves the slot for the next
					// line.
					setData(line,nsobj.ptnCounts, nsobj);
					if (nsobj.ptnFormat[nsobj.ptnCounts] != null)
						nsobj.ptnCounts++;

				}

			}

		} catch (Exception ex) {
			retcode = -9;
			pr._lg.putLog("ysonNsProc:putRecd() exception!",retcode);
		} finally {
			try {
				if (bf != null)
					bf.close();
			} catch (Exception ex) {
			}
		}

		return retcode;

	}

	private void	setData(String line, int i, ysadnsObj nsobj) {

		// Both '=' and whitespace act as delimiters, so "abc = ex1" and "abc ex1" give the same
		// two tokens; extra tokens are ignored.
		StringTokenizer t = new StringTokenizer(line,"= \t\n\r");
		String ptn = null, exname = null;

		if ((ptn = getinValue(t)) == null ||
			(exname = getinValue(t)) == null)
			return;

		nsobj.ptnFormat[i] = ptn;
		nsobj.execNo[i] = getExecNo(exname, nsobj);

	}

	/**
	 * Linear search by name. An unknown name maps to index 1; e.g. with names ns, ex1, ex2, the
	 * name ex2 gives 2 and ex9 gives 1.
	 */
	private int		getExecNo(String exname, ysadnsObj nsobj) {

		int i = 0;

		for (i=0; i<nsobj.exeCounts; i++) {
			if (exname.equals(nsobj.exeName[i]))
				break;
		}
		
		if (i >= nsobj.exeCounts)
			i = 1;

		return i;

	}
		
	/**
	 * Returns null instead of throwing when the tokenizer is exhausted, which lets setData reject
	 * lines with fewer than two tokens.
	 */
	private String	getinValue(StringTokenizer t) {

		String retstr = null;
	
		try {

			retstr = t.nextToken();

		} catch (Exception exx) {
		}

		return retstr;
	}

};
