/*
 * Looks up users in one division and returns them in userid order. init opens the server and the
 * database, execute reads the request from slot 1 and delegates the query to dbProcess, and term
 * closes both again. dbProcess appends the matching rows to the samdtDbResp that execute owns, and
 * execute then sets the return code on it and stores it in slot 1. The return code is -1 for a
 * missing request or a failed prepare, -2 for a failed query, and -9 for an exception.
 */
package brisazo.sample1.svr;

import java.sql.ResultSet;

import brisazo.sample1.com.samdtDbResp;
import brisazo.sample1.com.samdtDbUser;
import brisazo.sample1.com.samdtReqd;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/***
 * サンプル・ユーザ検索サーバ（プリペアドステートメント版）
 **********************************************/
public class samonsvDba02 implements ysexIntface {
	/**
	 * Only its initial value 0 is ever passed to dbTerm in term.
	 */
	private int dbCode = 0;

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
		samdtReqd reqdata = null;
		samdtDbResp dbresp = new samdtDbResp();

		try{
			sv.logTrace("execute() start", retcode);
	
			reqdata = (samdtReqd)sv.getObject(1);
			if(reqdata == null){
				retcode = -1;
				sv.logError("要求データなし", retcode);
			}else{
				retcode = dbProcess(sv, dbresp, reqdata);
			}
		
			// The response goes back to the caller even when the request is missing, carrying -1.
			dbresp.setRetcode(retcode);
			sv.setObject(1, dbresp);
			sv.logTrace("execute() end", retcode);
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		return retcode;
	}

	public int term(ysexSvr sv){
		int retcode = 0;
		sv.logTrace("term() end", dbCode);

		sv.dbTerm(dbCode);
		sv.svTerm();

		return retcode;
	}

	private int dbProcess(ysexSvr sv, samdtDbResp dbresp, samdtReqd req){
		int retcode = 0;
		// The whole query sits in one literal, and the division is bound as placeholder 1 rather
		// than concatenated into the text.
		String getUser = "SELECT * FROM tbyscsuser WHERE division = ? ORDER BY userid";
		ResultSet res = null;
		int inc = 0;
		samdtDbUser dbu = null;

		try{
			sv.logTrace(getUser, -999);
			
			if(sv.prepareStatement(getUser) != 0){
				retcode = -1;
				sv.logError("sv.prepareStatement() failed", retcode);
			}else{
				// The request's first data item supplies the division.
				sv.setPsString(1, req.getData(0));
				res = sv.dbPsQuery();
				if(res != null){
					/* 要求件数に達するまで取得 */
					while(res.next()){
						dbu = new samdtDbUser();
						dbu.setDivision(res.getString("division"));
						dbu.setUserid(res.getString("userid"));
						dbu.setPasswd(res.getString("passwd"));
						dbu.setValue(res.getInt("value"));
						dbu.setEmail(res.getString("email"));
						dbu.setWork(res.getString("work"));
			
						dbresp.setData(dbu);
						inc++;
						// This caps the rows at the request's value; with a value of 2, the loop
						// stops after the second row even if more match.
						if(inc >= req.getValue()){
							break;
						}
					}
				}else{
					// The -2 here separates a failed query from a failed prepare, which returns
					// -1.
					retcode = -2;
					sv.logError("sv.dbPsQuery() failed", retcode);
				}
			}
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		// The logged count is the number of rows added to the response.
		sv.logInfo("dbProcess() counter:" + inc, -999);
		return retcode;
	}

}
