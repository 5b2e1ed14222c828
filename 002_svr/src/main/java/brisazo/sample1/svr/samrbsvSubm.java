/*
 * Registers a background job and defers its notification to shutdown. execute passes the request
 * in slot 1 to submitJob, keeps the returned response in rbResp and the final code in code, and
 * places the response in slot 1. term closes the database with code and calls notifyJob only when
 * code is 0, so it relies on execute having run first.
 */
package brisazo.sample1.svr;

import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysapldata.ysadrbResp;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/***
 * サンプル・バックジョブ登録業務サーバ
 **********************************************/
public class samrbsvSubm implements ysexIntface {
	/**
	 * Carries the outcome of execute to term, where it drives both dbTerm and the notify decision.
	 */
	private int code = 0;
	/**
	 * Kept in a field so that term can pass the same response to notifyJob.
	 */
	private ysadrbResp rbResp = null;

	public int init(ysexSvr sv){
		int retcode = 0;
		try{
			sv.svInit();
			sv.dbInit();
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

		try{
			sv.logTrace("execute() start", retcode);
	
			rbreq = (ysadrbReqd)sv.getObject(1);
			if(rbreq == null){
				retcode = -1;
				sv.logError("要求データなし", retcode);
			}else{
				rbResp = sv.submitJob(rbreq);
				if(rbResp == null){
					retcode = -2;
				}
			}

			// A missing request (-1) or a null from submitJob (-2) is wrapped in a fresh response,
			// so the caller always gets a result object.
			if(rbResp == null){
				rbResp = new ysadrbResp();
				rbResp.setResult(retcode);
			}

			/* バックジョブ依頼 */
			retcode = rbResp.getResult();
			// The result carried in the response now becomes the return code, so a nonzero result
			// reported by submitJob is passed through.
			if(retcode != 0){
				sv.logError("バッチジョブ投入失敗", -999);
			}
			sv.setObject(1, rbResp);
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		// An exception stores -9 here, which stops term from notifying.
		code = retcode;
		sv.logTrace("execute() end", retcode);
		return retcode;
	}

	public int term(ysexSvr sv){
		int retcode = 0;
		sv.logTrace("term() end", code);

		sv.dbTerm(code);
		// The notification is sent only after a fully successful execute.
		if(code == 0){
			sv.notifyJob(rbResp);
		}
		sv.svTerm();

		return retcode;
	}
}
