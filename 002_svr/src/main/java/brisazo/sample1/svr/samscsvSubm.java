/*
 * Registers a script and notifies about it when the server terminates. execute sends the
 * ysadscReqd in slot 1 to submitScr, keeps the response in scResp, and records the final code in
 * code before returning the response in slot 1. term uses code both for dbTerm and to decide
 * whether to call notifyScr, so the two calls must happen in that order.
 */
package brisazo.sample1.svr;

import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscResp;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/***
 * サンプル・スクリプト登録業務サーバ
 **********************************************/
public class samscsvSubm implements ysexIntface {
	/**
	 * Holds the return code of execute for term.
	 */
	private int code = 0;
	/**
	 * This is the same response object that notifyScr receives in term.
	 */
	private ysadscResp scResp = null;

	public int init(ysexSvr sv){
		int retcode = 0;
		try{
			sv.svInit();
			sv.dbInit();
			sv.logTrace("init() end", retcode);
		}catch(Exception e){
			retcode = -9;
			sv.logError("init() exception!", retcode);
		}

		return retcode;
	}

	public int execute(ysexSvr sv){
		int retcode = 0;
		ysadscReqd screq = null;

		try{
			sv.logTrace("execute() start", retcode);
	
			screq = (ysadscReqd)sv.getObject(1);
			if(screq == null){
				retcode = -1;
				sv.logError("要求データなし", retcode);
			}else{
				scResp = sv.submitScr(screq);
				if(scResp == null){
					retcode = -2;
				}
			}

			// When there is no request or submitScr gives null, a new response carries -1 or -2,
			// so slot 1 is never left without a result.
			if(scResp == null){
				scResp = new ysadscResp();
				scResp.setResult(retcode);
			}

			/* スクリプト依頼 */
			retcode = scResp.getResult();
			// From here on, the result stored in the response decides the return code and the
			// error log.
			if(retcode != 0){
				sv.logError("スクリプト投入失敗", -999);
			}
			sv.setObject(1, scResp);
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		// -9 from the catch is recorded too, which suppresses the notification in term.
		code = retcode;
		sv.logTrace("execute() end", retcode);
		return retcode;
	}

	public int term(ysexSvr sv){
		int retcode = 0;
		sv.logTrace("term() end", code);

		sv.dbTerm(code);
		// notifyScr runs only when execute ended with 0.
		if(code == 0){
			sv.notifyScr(scResp);
		}
		sv.svTerm();

		return retcode;
	}
}
