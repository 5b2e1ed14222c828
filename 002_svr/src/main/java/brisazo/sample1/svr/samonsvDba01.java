/*
 * Searches user rows by division for the host framework. init opens the server and the database,
 * and execute takes the request from slot 1 and runs a parameterised SELECT through dbProcess.
 * execute then puts a samdtDbResp holding the rows and a return code back into slot 1, and term
 * closes the database and the server. dbProcess fills the response object that execute created,
 * and execute stamps the return code on that same object afterwards. The return code is 0 on
 * success, -1 for a missing request or a failed prepare or query, and -9 after an exception.
 */
package brisazo.sample1.svr;

import java.sql.ResultSet;

import brisazo.sample1.com.samdtDbResp;
import brisazo.sample1.com.samdtDbUser;
import brisazo.sample1.com.samdtReqd;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/***
 * サンプル・ユーザ検索サーバ
 **********************************************/
public class samonsvDba01 implements ysexIntface {
	/**
	 * Nothing here assigns dbCode after its initialiser, so term passes 0 to dbTerm.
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
		
			// The code is stored even when the request is missing, so slot 1 still receives a
			// response object unless an exception occurs first.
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
		String sqlstr = "SELECT * FROM tbyscsuser WHERE division=?";
		String order = " ORDER BY userid";
		ResultSet res = null;
		int inc = 0;
		samdtDbUser dbu = null;
		StringBuffer bfr = new StringBuffer();

		try{
			// The WHERE and ORDER BY parts are joined in the buffer; the division value is bound
			// separately as parameter 1.
			bfr.append(sqlstr);
			bfr.append(order);
			sv.logTrace(bfr.toString(), -999);

			if(sv.prepareStatement(bfr.toString()) != 0){
				retcode = -1;
				sv.logError("sv.prepareStatement() failed", retcode);
			}else{
				// The first data item of the request is the division to search.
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
						// The limit is checked after each row is added; a value of 3 returns at
						// most the first three users by userid, and a value of 0 still returns one
						// row, because 1 >= 0 breaks after the first.
						if(inc >= req.getValue()){
							break;
						}
					}
				}else{
					// A null result set sets -1 with no error log, the same code a failed prepare
					// gives.
					retcode = -1;
				}
			}
		}catch(Exception e){
			retcode = -9;
			sv.logError("exception!", retcode);
		}

		// The row count is logged on every path, including after errors.
		sv.logInfo("dbProcess() counter:" + inc, -999);
		return retcode;
	}

}
