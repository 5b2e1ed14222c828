/*
 * Runs server-side programs on a fixed set of worker slots. init builds, for each slot i, a
 * ysexSvr with its own log and a ysexThread given this controller and the shared queues, plus one
 * ysexTimer. execApl takes a slot number, stamps the job's timing fields, refuses jobs that waited
 * longer than the client allows, then execute loads the program class by name and calls its init,
 * execute and term. While a program runs, its info sits in _jinf at its slot, and every change to
 * _jinf goes through the synchronized synProc, which also serves timeout scans, running counts and
 * cancel requests. term waits for all slots to empty before stopping the timer, the servers, the
 * threads and the queue.
 */
package brisazo.ysexec;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadexInf;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

public class ysexCont {

	/**
	 * Timestamps have 17 digits, down to milliseconds. The exec threads share it, so it is used
	 * only under its own lock (SimpleDateFormat is not thread-safe).
	 */
	private static 	SimpleDateFormat _tf		= new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private yscmDef0	def;

	private yscnSvProc		_cn			= null;
	private yscnStmt		_prm		= null;
	private yscmlgFunc		_lg			= null;
	private yscmDataQue		_exQue		= null;
	/**
	 * The queues are shared by all exec threads; term ends _exQue after telling each thread to
	 * stop.
	 */
	private yscmDataQue		_rsQue		= null;

	/**
	 * Passed as the size limit to each slot's log.
	 */
	private int				_logMax		= 0;

	private String			_sp			= null;
	private String			_localHost	= null;

	public  String			_defFile	= null;
	public  String			_svName		= null;

	private int				_maxExec	= 0;

	/**
	 * Per-job time limit in seconds from the maxtime setting; 0 means no limit, since the timeout
	 * scan skips jobs with svMaxTime 0.
	 */
	public  int				_maxTime 	= 0;
	public  String			_pkgName 	= null;

	/**
	 * Slot arrays are indexed 0 to _maxExec-1. _jinf[i] is non-null only while slot i runs a
	 * program, and it is changed through synProc while the threads run.
	 */
	private ysexSvr 		_exec[] 	= null;
	private ysadexInf 		_jinf[] 	= null;

	private ysexThread		_exThd[]	= null;
	private ysexTimer		_tmThd		= null;

	//================================================================================
	public int init(	yscnSvProc 	cn, 
						yscnStmt		parm, 
						int 			maxexec,
						yscmDataQue		exque,
						yscmDataQue		rsque ) {

		int 				retcode = 0;
		int 				i		= 0;

		yscmlgFunc			exlg	= null;
		String				str		= null;

		InetAddress			Inet	= null;

		try{

			// The log is set before the host lookup, so that its failure is still logged as -9.
			_lg			= cn.getLogFunc();

			Inet = InetAddress.getLocalHost();

			_localHost	= Inet.getHostName();

			_cn			= cn;
			_prm		= parm;

			_maxExec	= maxexec;

			_exQue	= exque;
			_rsQue	= rsque;

			_defFile	= _prm.getSvFile();
			_logMax		= _prm.getLogMax();
			_svName		= _prm.getSvName();
			_sp			= _prm.getFileSeparator();

			// A non-numeric maxtime makes parseInt throw, so init returns -9 before any slot is
			// built.
			if((str = _cn.getValue(ysexDef0.keyMaxTime)) != null)
							_maxTime = Integer.parseInt(str);
			if((str = _prm.getPkgName()) != null) _pkgName = str;

			//==============================================================
			// create instance of exec server thread and thread
			//==============================================================
			_exec	= new ysexSvr[_maxExec];
			_jinf	= new ysadexInf[_maxExec];

			_exThd	= new ysexThread[_maxExec];

			for(i=0;i<_maxExec;i++) {

				exlg = new yscmlgFunc();

				//==========================================================
				// create log file and initialize log function
				//==========================================================
				str = _prm.getLogDir()+_sp+"logap"+_sp+_prm.getSvType()+"_"+_svName;
				// Slot i gets its own log named svName+"log"+i, for example "sv1log2" for slot 2
				// of server "sv1", under the path built above.
				exlg.init(str,(_svName+"log"+i),_logMax);

				//================================
				// create server instance
				//================================
				_exec[i] = new ysexSvr();
				_exec[i].init(_cn, _prm, exlg, _localHost);

				//================================
				// create thread instance
				//================================
				_exThd[i] = new ysexThread("eThd",i,this,_lg,_exec[i],_exQue,_rsQue);

			}

			//==============================================================
			// create instance cancel request/time out thread
			//==============================================================
			_tmThd = new ysexTimer("extim",this);

			// Here i equals _maxExec, so the log records how many slots were built.
			_lg.putLog("exCnt:create exec threads:",i);

		} catch (Exception e) {
			e.printStackTrace();
			retcode = -9;
			_lg.putLog("exCnt:init() exception!!:",retcode);
		}

		_lg.putLog("exCnt:init() completed:",retcode);

		return retcode;
	}

	//================================================================================
	public void term() {

		int		i	= 0;

		// Shutdown first polls once a second until no slot holds a job, so running programs finish
		// rather than being interrupted; a program that never returns keeps term waiting.
		try {

			//==============================================================
			// wait normal completion of execute program
			//==============================================================
			while(countsExe() != 0){ Thread.sleep(1000); }
			
			//==============================================================
			// stop timer thread 
			//==============================================================
			if(_tmThd != null) { 
				// term() asks the timer to stop, and if it is still alive it is interrupted and
				// joined, so it is gone before the slot arrays are cleared.
				_tmThd.term(); 
				if(_tmThd.isAlive()) { _tmThd.interrupt(); _tmThd.join(); }
				_tmThd = null;
			}

			for(i=0;i<_maxExec;i++) {

				if(_exec[i] != null) { _exec[i].term(); _exec[i] = null; }
				if(_exThd[i] != null) { _exThd[i].term(); }
			}

			if(_exQue != null) _exQue.term();

			// The short pause lets threads end on their own before any still alive is interrupted
			// and joined.
			Thread.sleep(100);

			for(i=0;i<_maxExec;i++) {

				if(_exThd[i].isAlive()) {
					_exThd[i].interrupt(); 
					_exThd[i].join(); 
				}

				_exThd[i] = null;
			}

			_exec		= null;
			_exThd		= null;

			_jinf		= null;

			_lg			= null;

			_localHost	= null;
			_sp			= null;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("exCnt: term() exception!!");
		}
	}

	//================================================================================
	public int execApl(int no,ysexSvr sv, ysadexInf exinf, ysadexHdr hdr) {

		int				retcode		= 0;
		Date			date		= new Date();

		try {

			// The server carries this job's header and info only for the call; both are cleared at
			// the end so the slot keeps no reference to the finished job.
			sv._Hdr = hdr;
			sv._exInf = exinf;
			sv._execPgm = exinf.pgmName;
			// The configured package is the default; the check below replaces it for built-in
			// programs.
			exinf.pkgName = _pkgName;

			// Names longer than two characters that start with "ys" load from ysexDef0.strPkgName:
			// "ysapRbSubmit" becomes brisazo.ysaplsv.ysapRbSubmit.
			if(sv._execPgm.length() > 2) {
				if (sv._execPgm.substring(0,2).equals("ys")) { 
					exinf.pkgName = ysexDef0.strPkgName; 
				}
			}

			hdr.cleardnObj();
			exinf.defFile		=_defFile;
			exinf.exeName		=_svName;
			// The server-wide limit is copied into the job so the timeout scan can read it per
			// slot.
			exinf.svMaxTime	= _maxTime;
			exinf.svHostName	= _localHost;
			synchronized(_tf) { exinf.startTime	= _tf.format(date); }
			exinf.startBin		= System.currentTimeMillis();

			//--------------------------------------------------------
			// check wait time over
			//--------------------------------------------------------
			if(exinf.clMaxTime != 0 && exinf.requestBin != 0) {

				// Example: clMaxTime 30 s, requestBin 1,000,000 ms, startBin 1,031,000 ms gives
				// 30*1000+1,000,000 = 1,030,000, which is less than the start, so the job is
				// refused with 777 and never loaded. A zero in either field skips the check.
				if(exinf.clMaxTime * 1000 + exinf.requestBin < exinf.startBin) {

					retcode = 777;

					sv.logError("exCont:job cancelled,wait_time_over",retcode);

				}
			}

			//--------------------------------------------------------
			// execute application
			//--------------------------------------------------------
			if(retcode == 0) {

				retcode = execute(no,sv, exinf);

			}

			// A nonzero program result is kept; the server's system error replaces only a 0.
			if(retcode == 0 && sv.getSysError() != 0 ) retcode = sv.getSysError();

			// The completion code and end time are filled even for refused jobs, and the info is
			// then stored as object 0 on the server.
			exinf.compCode	= retcode;
			date		= new Date();
			synchronized(_tf) { exinf.endTime		= _tf.format(date); }
			exinf.endBin		= System.currentTimeMillis();

			hdr.clearupObj();
			sv.setObject(0, exinf);
			sv._Hdr = null;
			sv._exInf = null;

			date 				= null;

		} catch (Exception e) {
			e.printStackTrace();
			retcode = -9;
			_lg.putLog("exCnt:execApl() exception!",retcode);
		}

		return retcode;
	}

	//================================================================================
	private int execute(int no,ysexSvr sv, ysadexInf exinf) {

		int			retcode = 0;
		String		className = "";
		ysexIntface	prgInst = null;
		String		pgmMsg	= null;

		try {

			pgmMsg = "exCnt:("+sv._execPgm+")";
			sv._lg.putLog(pgmMsg + " start",-999);

			className = exinf.pkgName + "." + exinf.pgmName;

			//------------------------------------------------------------
			// create instance
			//------------------------------------------------------------
			if( (prgInst = getProgInst(className,sv)) == null ) { retcode = -1; }
			else {

				//---------------------------------------------------------
				// set job information
				//---------------------------------------------------------
				setJinf(no,exinf);

				//---------------------------------------------------------
				// call initialize method of	application
				//---------------------------------------------------------
				try {
					// The job is entered in its slot only after the class loads, so cancel and
					// timeout can reach it only during init, execute and term. A nonzero init
					// skips execute and gives -2, but term still runs below.
					if( prgInst.init(sv) != 0) retcode = -2;
					else retcode = prgInst.execute(sv);
				} catch (Throwable e) {
					// A program that throws ends with -9 like an error return, so term, clearJinf
					// and the cancel/timeout override still follow.
					e.printStackTrace();
					retcode = -9;
					sv._lg.putLog(pgmMsg + " exception!",retcode);
				}

				//---------------------------------------------------------
				// call terminate method of	application
				//---------------------------------------------------------
				prgInst.term(sv);

				//---------------------------------------------------------
				// clear job information
				//---------------------------------------------------------
				clearJinf(no);

				//---------------------------------------------------------
				// set retcode
				//---------------------------------------------------------
				if(exinf.cancelFlag == ysexDef0.cancelFlag) retcode = ysexDef0.cancelCode;
				else if( exinf.cancelFlag == ysexDef0.timeoutFlag) retcode = ysexDef0.timeoutCode;

				// A cancel or timeout flag set through synProc wins over the program's own result,
				// giving 333 or 555 here and in compCode.
				sv._lg.putLog(pgmMsg + " end, retcode=",retcode);

			}

		} catch (Throwable e) {
			e.printStackTrace();
			retcode = -9;
			sv._lg.putLog(pgmMsg + " exception!",retcode);
			// A throw from term still frees the slot.
			if(prgInst != null) clearJinf(no);
		}

		return retcode;
	}

	//================================================================================
	private ysexIntface getProgInst(String className, ysexSvr sv) {

		Class		userClass		= null;
		ysexIntface	prgInst			= null;

		try {

			// Any failure to load or instantiate, including a class that does not implement
			// ysexIntface, is logged and yields null, which execute turns into -1.
			userClass = Class.forName(className);
			if(userClass != null)
				prgInst = (ysexIntface)userClass.newInstance();

        } catch (Exception e) {
			sv._lg.putLog("exCnt:getProgInst() exception! name:"+className,-999);
			prgInst = null;
        }

		return prgInst;
	}

	//================================================================================
	private void setJinf(int no,ysadexInf exinf) { synProc(ysexDef0.oprSetJobEntry,exinf,no); }
	//================================================================================
	private void clearJinf(int no) { synProc(ysexDef0.oprClearJobEntry,null,no); }
	//================================================================================
	private int countsExe() { return synProc(ysexDef0.oprCountsExe,null,0); }
	//================================================================================
	public void testTimer() { synProc(ysexDef0.oprTestTimer,null,0); }
	//================================================================================
	public int cancelJob(ysadexInf exinf) { return synProc(ysexDef0.oprKillJob,exinf,0); }
	//================================================================================
	private synchronized int synProc(int opr, ysadexInf exinf, int no ) {

		// synProc is synchronized on this controller, so slot updates, timeout scans, counts and
		// cancel lookups never interleave; each wrapper above picks one operation code.
		int 	retcode	= 0;
		int 	i 		= 0;
		long 	ct		= 0;
		long 	jt		= 0;

		try {

			//------------------------------------------------------------
			// set job information
			//------------------------------------------------------------
			if(opr == ysexDef0.oprSetJobEntry) _jinf[no] = exinf;
			//------------------------------------------------------------
			// clear job information
			//------------------------------------------------------------
			else if(opr == ysexDef0.oprClearJobEntry) _jinf[no] = null;
			//------------------------------------------------------------
			// check timer for time out
			//------------------------------------------------------------
			else if(opr == ysexDef0.oprTestTimer) {

				// Example: svMaxTime 60 with startBin 5,000 gives jt 65,000, and a scan at 65,001
				// ms flags the job as timed out and interrupts its thread. The slot is not cleared
				// here, so later scans flag and interrupt it again until the job clears its slot.
				ct = System.currentTimeMillis();

				for(i=0;i<_maxExec;i++) {

					if(_jinf[i] != null && _jinf[i].svMaxTime != 0) {

						jt = _jinf[i].startBin + (_jinf[i].svMaxTime * 1000);

						if(ct > jt) {
							_jinf[i].cancelFlag = ysexDef0.timeoutFlag;
							killJob(i);
						}
					}
				}
			}
			//------------------------------------------------------------
			// count under execution applications
			//------------------------------------------------------------
			else if(opr == ysexDef0.oprCountsExe)
				for(i=0;i<_maxExec;i++) {if(_jinf[i] != null) retcode++;}

			//------------------------------------------------------------
			// cancel request
			//------------------------------------------------------------
			else if(opr == ysexDef0.oprKillJob) {

				// Stays -1 when no running job has that jobId, and only the first matching slot is
				// cancelled.
				retcode = -1;

				for(i=0;i<_maxExec;i++) {
					if(_jinf[i] != null) {
						if(_jinf[i].jobId == exinf.jobId) {
							//---------------------------------
							// set cancel flag and interrupt
							//---------------------------------
							_jinf[i].cancelFlag = ysexDef0.cancelFlag;
							killJob(i);
							retcode = 0;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			retcode = -9;
			_lg.putLog("exCnt:synProc() exception!",retcode);
		}

		return retcode;
	}

	//================================================================================
	private void killJob(int no) {

		try {

			// An interrupt only sets the thread's interrupt status; the program stops only if it
			// reacts to it, and execute then reports the cancel or timeout code.
			if(_exThd[no] != null) {

				if(_exThd[no].isAlive()) {

					// The flag set just before this call selects which reason is written to the
					// slot's log.
					if(_jinf[no].cancelFlag == ysexDef0.timeoutFlag) 
						_exec[no].logInfo("exCont:interrupt program, time out",-999);
					else _exec[no].logInfo("exCont:interrupt rbjob, cancel request",-999);

					_exThd[no].interrupt();
				}
			}

		} catch (Exception e) {
			_lg.putLog("exCnt:killJob() exception!!",-999);
		}

	}

	//================================================================================
}
