/*
 * Serves as the application step of a background job. execute copies every data item and the value
 * of the request in slot 1 into a samdtResp. It then sleeps for the value in seconds and returns
 * the response in slot 1 with code 3. init and term only open and close the server.
 */
package brisazo.sample1.svr;

import brisazo.sample1.com.samdtResp;
import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/***
 * サンプル・バックジョブ登録業務アプリサーバ1
 **********************************************/
public class samrbsvApl1 implements ysexIntface {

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
		ysadrbReqd rbreq = null;
		samdtResp rspdata = null;

		try{
			sv.logTrace("execute() start", retcode);
	
			rbreq = (ysadrbReqd)sv.getObject(1);
			if(rbreq == null){
				retcode = -1;
				sv.logError("要求データなし", retcode);
			}else{
				// The response gets exactly as many items as the request has.
				rspdata = new samdtResp(rbreq.getData().length);
				rspdata.setValue(rbreq.getValue());
				for(int i = 0; i < rbreq.getData().length; i++){
					sv.logTrace(rbreq.getData(i), -999);
					rspdata.setData(i, rbreq.getData(i));
				}

				sv.logTrace("sleep sec", rbreq.getValue());
				// The value is in seconds, so 5 becomes 5000 ms; a negative value makes
				// Thread.sleep throw, which ends in -9.
				Thread.sleep(rbreq.getValue() * 1000);

				// The success path returns 3 rather than 0.
				retcode = 3;
			}

			// With no request, rspdata is still null and null is stored in slot 1.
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
