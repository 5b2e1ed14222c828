/*
 * Echoes a request back to the caller. execute takes the samdtReqd in slot 1, copies its first
 * data item into a one-item samdtResp, and places that response in slot 1. init and term only open
 * and close the server, with no database.
 */
package brisazo.sample1.svr;

import brisazo.sample1.com.samdtReqd;
import brisazo.sample1.com.samdtResp;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/***
 * サンプル・エコーサーバ
 **********************************************/
public class samonsvEcho implements ysexIntface {

	public int init(ysexSvr sv){
		int retcode = 0;
		try{
			sv.svInit();
			sv.logTrace("init() end", retcode);
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		return retcode;
	}

	public int execute(ysexSvr sv){
		int retcode = 0;
		samdtReqd reqdata = null;
		// Size 1 matches the single item copied from the request.
		samdtResp rspdata = new samdtResp(1);

		try{
			sv.logTrace("execute() start", retcode);
	
			reqdata = (samdtReqd)sv.getObject(1);
			if(reqdata == null){
				retcode = -1;
				sv.logError("要求データなし", retcode);
			}else{
				// Only item 0 is echoed; any further request items are dropped.
				rspdata.setData(0, reqdata.getData(0));
				sv.logTrace(reqdata.getData(0), -999);
			}

			// On a missing request, an empty response is still returned, with -1 as the result.
			sv.setObject(1, rspdata);
			sv.logTrace("execute() end", retcode);
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		return retcode;
	}

	public int term(ysexSvr sv){
		int retcode = 0;
		sv.logTrace("term() end", 0);
		sv.svTerm();

		return retcode;
	}

}
