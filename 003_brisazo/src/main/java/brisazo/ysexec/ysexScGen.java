package brisazo.ysexec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import brisazo.ysapldata.ysadscRecd;
import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscommon.yscmDef0;

/************************************************ 
 * ysexScGen generate request array from script
 ************************************************/
public class ysexScGen {

	// system parameters
	private yscmDef0 def;
	
	// script request
	private ysadscReqd _screq = null;
	
	// server
	private ysexSvr _sv = null;
	
	/****************************************************
	 * 1. ysexScGen() mainline
	 * 
	 * in:
	 * scScr
	 * 
	 * out:
	 * retcode
	 ****************************************************/
	public int genScrFile(ysexSvr sv, ysadscScr scScr, ysadscReqd screq)
	{
		// return code;
		int retcode = 0;
		
		// status
		int status = 0;
		
		// counter / index
		int counter = 0;

		// file handler		
		File file = null;
		FileReader fr = null;
		BufferedReader bf = null;
		
		// line input buffer
		String line = null;

		// request class
		ysadscRecd recd = null;

		// temporary request array
		ysadscRecd[] recds = new ysadscRecd[1000];
		
		
		try
		{
			// store sv & screq for local use
			_sv = sv;
			// convData reads _screq, so it must be set before any line is parsed.
			_screq = screq;
			
			// full script file name
			line = _sv._scrDef + _sv._sp + scScr.getScrfile();
			 
			file = new File(line);
			
			// open file
			if (file.canRead() && insideBase(new File(_sv._scrDef + _sv._sp), file))
			{
				fr = new FileReader(file);
				bf = new BufferedReader(fr);
			
				// status 0 means keep reading, 1 means end of file, -1 means 1000 records are
				// stored. A parse error leaves the loop by break instead.
				while (status == 0)
				{
					// array full error check
					if (counter >= 1000)
					{
						// array full error, when a further statement follows
						do { line = bf.readLine(); } while (line != null && commentLine(line));
						if (line != null) retcode = -1;
						status = -1;
						continue;
					}
					
					// read logical record(line)
					line = bf.readLine();
					if (line == null)
					{
						// sucessful end
						status = 1;
						continue;
					}
					
					// if(line == comment)->continue
					if (commentLine(line) == true)
					{
						continue;
					}
					
					// if(invalid line)->unsuccessful abort
					recd = new ysadscRecd();
					if ((retcode = setRecd(line,recd)) != 0)
					{
						break;
					}

					// add label and statement to array, except the scr statement (1)
					if (recd.getOpr() != 1)
					{
						// scr statements only set values on scScr, so counter counts every other
						// statement.
						recds[counter] = recd;
						counter++;
					}
					else
					{
						// if(script)->keep script in scmScr->set parmters
						if ((retcode = setScrvalue(scScr,recd)) != 0)
						{
							break;
						}
					}
				}
					
				// allocate size and copy array and pass it to scScr
				scScr.setRecdCounts(counter);
				// This also runs after a parse error, so scScr gets the records read up to that
				// line.
				ysadscRecd[] temprecds = new ysadscRecd[counter];
				for(int i = 0; i < counter; i++) { 
					temprecds[i] = recds[i]; 
				}
				scScr.setRecds(temprecds);
				
				// set default: server name
				if (scScr.getSvrname() == null)
				{
					scScr.setSvrname("sc1");
				}
				// set default: class
				if (scScr.getScrclass() == '*')
				{
					scScr.setScrclass('a');
				}
			}
			else
			{
				// script file error
				_sv.logError("invalid scr file("+line+")", -999);
			
				// set retcode to error code
				retcode = -1;
			}
			
			// close files
			if (bf != null)
			{
				bf.close(); bf = null;
			}
			fr = null;
			file = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			retcode = -1;
			// close files on error too
			try { if (bf != null) bf.close(); } catch (IOException ce) { }
		}
		
		// clear saved data
		_screq = null;
		// The fields hold sv and screq only for the length of one call.
		_sv = null;
	
		// return to calling routine
		return retcode;
	}

	/****************************************************
	 * 1.1 is comment line?
	 * 
	 * in:
	 * line:one line from script file
	 * 
	 * out:
	 * 
	 * true: comment line
	 * false: expected line
	 ****************************************************/
	private boolean commentLine(String line)
	{
		boolean retcode = false;
	
		// A line shorter than 2 characters is skipped. A line starting with whitespace is a
		// comment, so a statement must start in column 1.
		if (line.length() < 2)
		{
			// nothing eligible on line
			retcode = true;
		}
		else if (line.substring(0, 1).equals(" "))
		{
			// comment line
			retcode = true;
		}
		else if (line.substring(0, 1).equals("\t"))
		{
			// comment line
			retcode = true;
		}
		else if (line.substring(0, 1).equals("\n"))
		{
			// comment line
			retcode = true;
		}
		else if (line.substring(0, 1).equals("\r"))
		{
			// comment line
			retcode = true;
		}
		else if (line.substring(0, 1).equals("#"))
		{ 
			// comment line
			retcode = true;
		}
		
		return retcode;
	}

	/****************************************************
	 * 1.2 set request array
	 * 
	 * in:
	 * line
	 * recd
	 * 
	 * out:
	 * retcode
	 * 
	 * parameters are split to obj(object), attr(attribute) 
	 ****************************************************/
	private int setRecd(String line, ysadscRecd screcd)
	{
		// return code
		int retcode = 0;
		
		// statement id
		byte oper = 0;
		
		// string buffer
		StringTokenizer t = new StringTokenizer(line, " \t\n\r");
		String str = null;
		StringBuffer bfr = new StringBuffer(256);
		int first = 0;
		
		// 1. label
		// set label
		screcd.setLabel(getinValue(t));
		
		// 2.opr/statement
		// convert to opr/statement to byte value
		// set opr
		// set error(unexpected opr/statement) 
		//     if str == null or str != recognized statement
		str = getinValue(t);
		if ("scr".equals(str))
		{
			oper = 1;
		}
		else if ("wait".equals(str))
		{
			oper = 2;
		}
		else if ("exec".equals(str))
		{
			oper = 3;
		}	
		else if ("exec_a".equals(str))
		{
			oper = 4;
		}	
		else if ("join".equals(str))
		{
			oper = 5;
		}		
		else if ("goto".equals(str))
		{
			oper = 6;
		}		
		else if ("nop".equals(str))
		{
			oper = 7;
		}	
		else if ("end".equals(str))
		{
			oper = 8;
		}	
		else
		{
			retcode = -1;
			_sv.logError("scGen() invalid statement("+line+"),", retcode);
		}
		
		if (retcode == 0)
		{
			// if no error in opr/statement, 
			// 	 3. callname:cttr1=valuer1, ..., cttrn=valuen
		
			// set opr = statement
			screcd.setOpr(oper);
		
			str = getinValue(t);
			// A token starting with '#' ends the line, which allows trailing comments.
			if  ((str == null) 
			  || (str.length() <= 0) || (str.substring(0, 1).equals("#")))
			{
				// no 3. objects
				// stop processing here
			}
			else	// obj
			{
				// set obj
				screcd.setObj(convData(str));
			
				// attributes ...
				// set attr
				while (true)
				{
					if ((str = getinValue(t)) == null
						|| (str.length() < 1) || (str.substring(0, 1).equals("#")))
					{
						break;
					}
					else if ((str = convData(str)) == null) 
					{
						continue;
					}
					else if (str.length() < 1)
					{
						// A token that is empty after substitution adds no attribute.
						continue;
					}
					else if (first == 0)
					{
						first = 1;
						bfr.append(str);
					}
					else
					{
						// Attributes are joined with single spaces.
						bfr.append(" ").append(str);
					}
				}
				
				if (first != 0)
				{
					screcd.setAttr(bfr.toString());
				}
			}
		}
		
		// return to calling routine		
		return retcode;
	}

	/****************************************************
	 * 1.2.1 set scr request array
	 * 
	 * in:
	 * recd: original ysadscRecd
	 * 
	 * out:
	 * scScr: updated ysadscScr
	 ****************************************************/
	private int setScrvalue(ysadscScr scScr, ysadscRecd recd)
	{
		// return code
		int retcode = 0;
		
		// string tokenizer
		StringTokenizer t = null;
		
		// data buffer
		String data = null;
		String key = null;
		String value = null;
		
		if ((data = recd.getObj()) != null)
		{
			// "svrname=sc2,class=b" splits into key/value pairs. If a key has no value, the loop
			// ends without an error.
			t = new StringTokenizer(data, ",= \t\n\r");
		
			while (((key = getinValue(t)) != null) && ((value = getinValue(t)) != null))
			{
				// 1. server name
				if (key.equals("svrname") == true)
				{
					scScr.setSvrname(value);
				}
				// 2. class
				else if (key.equals("class") == true)
				{
					// Only the first character of the class value is kept.
					scScr.setScrclass(value.charAt(0));
				}
				// 3. start
				else if (key.equals("start") == true)
				{
					scScr.setStart(value);
				}
				
				// unknown key
				else
				{
					// stop processing
					retcode = -1;
					_sv.logError("scGen() invalid scr:submit("+data+"),", retcode);
					break;
				}
			}
		}
		return retcode;
	}
	
	// 1.3 convert data->in <value> substitute %X
	private String convData(String data) {
		StringBuffer bfr = new StringBuffer(256);
		int size = 0;
		int index = 0;
		String str = null;
		
		// Strings of length 0 or 1 come back unchanged, so a lone "%" stays as it is.
		if ((size = data.length()) <= 1) {
			return data;
		}
		
		for (int i = 0; i < size; i++) {
			char c = data.charAt(i);
			
			if (i < size-1 && c == '%') {
				// Only the single character after '%' is read as an index, so only %1 to %9
				// substitute; %0 or a non-digit keeps the '%' and the next character is copied as
				// usual. With three request data items, "%2" becomes item 2, and "%5" is dropped.
				if ((index = getInt(data.substring(i+1, i+2))) <= 0) {
					bfr.append(c);
				}
				else if (index > _screq.getData().length) {
								i++;	// index beyond request data: drop %X
				}
				else {
					// A null data item substitutes nothing, but its %X is still consumed.
					if ((str = _screq.getData(index-1)) != null) {
						bfr.append(str);
					}
					i++;
				}
			}
			else {
				bfr.append(c);
			}
		}
		
		return bfr.toString();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
	 * a base such as "/x/scr" from matching "/x/scrx/f".
	 */
	private boolean insideBase(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}
	
	private int getInt(String str) {
		int retcode = -999;
		
		try {
			retcode = Integer.parseInt(str);
		}
		catch (Exception e) {}
		
		return retcode;
	}
	
	// 1.8 get in value
	private String getinValue(StringTokenizer t)
	{
		// in value return
		String retstr = null;
		
		try
		{
			// When no tokens are left, nextToken throws; that is turned into null.
			retstr = t.nextToken();
		}
		catch (Exception e)
		{
			// no more tokens: return null
		}
		
		return retstr;
	}


}	// end of ysexScGen
