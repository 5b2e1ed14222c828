/*
 * Schedules batch jobs onto remote execution hosts: up to 32 hosts, each with up to 36 job-class
 * slots, each slot holding up to 64 running jobs. procReq routes requests by oper code to activate
 * or inactivate a host/class, mark a job ended or cancelled, or ask for a dispatch pass. These
 * handlers only update the tables, set per-host flags and wake the worker thread through postWork.
 * execJob picks runnable jobs within the host and class limits and sends them. procJob releases
 * ended jobs and forwards cancellations. A resource lock taken when a job is picked is released
 * when the job ends or its send fails.
 */
package brisazo.ysrbsvr;

import brisazo.ysapldata.ysadrbData;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

public class ysrbMgr
{
	private yscmDef0	def;
	private ysrbProc	_pr = null;
	private yscmlgFunc	_lg = null;
	private ysrbRprc	_rs = null;
	private ysrbJob		_jb = null;
	private ysrbThread	_te = null;

	private ysrbExSvr[]	_exSvr = null;
	/**
	 * Per-host dispatch flags: a nonzero byte at index i makes the next execJob scan host i once
	 * and clear the flag.
	 */
	private byte[]		_execJob = null;
	/**
	 * Per-host end/cancel flags, set by setProcFlag and cleared by procJob when it scans that
	 * host.
	 */
	private byte[]		_procJob = null;

	//----------------
	// 初期化。
	//----------------
	public int init(ysrbProc pr)
	{
		int	retcode = 0;

		_pr = pr;
		_lg = _pr._lg;
		_rs = _pr._rs;

		_exSvr = new ysrbExSvr[32];
		_execJob = new byte[32];
		_procJob = new byte[32];

		_jb = new ysrbJob();
		// A failed job-handler init is reported as -1, but the tables and the thread are still
		// built.
		if(_jb.init(_pr)!=0)
			retcode = -1;

		_te = new ysrbThread("rbthd0",_lg,this);
		return retcode;
	}

	//--------------------
	// 終了処理。
	//--------------------
	public void term()
	{
		int		i;

		try
		{
			// Stop requests go out first; the loop then polls once per second until no class is
			// counted as active, and the thread is stopped and joined before the job handler is
			// terminated.
			stopEx();
			while(testEx()>0)
				Thread.sleep(1000);

			if(_te!=null)
			{
				_te.term();
				_te.join();
				_te = null;
			}

			if(_jb!=null)
			{
				_jb.term();
				_jb = null;
			}

			for(i=0; i<32; i++)
				_exSvr[i] = null;
			_exSvr = null;

			_rs = null;
			_lg = null;
			_pr = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("rbMgr:term() exception!!");
		}
	}

	//--------------------------------
	// 実行中サーバー数を取得。
	//--------------------------------
	public int countsExec()
		{ return testEx(); }

	//----------------------
	// 処理入り口。
	//----------------------
	public int procReq(ysrbExInf exInf)
	{
		int	ret = 0;

		try
		{
			// Oper codes are 10 activate, 11 inactivate, 13 job end, 0 submit, 2 resource display
			// and 3 cancel; any other code returns 0 with no action, and an exception in a handler
			// becomes -1.
			if(exInf.oper==10)		ret = active(exInf);
			else if(exInf.oper==11)	ret = inact(exInf);
			else if(exInf.oper==13)	ret = endJob(exInf);
			else if(exInf.oper==0)	ret = submitJob(exInf);
			else if(exInf.oper==2)	ret = dispRsc(exInf);
			else if(exInf.oper==3)	ret = cancelJob(exInf);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			_lg.putLog("rbMgr:procReq() exception!!:",exInf.oper);
			ret = -1;
		}

		return ret;
	}

	//----------------
	// 実行ホスト起動。
	//----------------
	private int active(ysrbExInf exInf)
	{
		int				retcode	= 0;
		int				i,j;

		for(i=0; i<32 && (_exSvr[i]==null
				|| !exInf.execHost.equals(_exSvr[i].execHost)); i++);
		if(i>=32)
		{
			// Unknown host: the first free slot gets a new entry with this request in class slot
			// 0; with all 32 slots taken the call returns -2.
			for(i=0; i<32 && _exSvr[i]!=null; i++);
			if(i<32)
			{
				_exSvr[i] = new ysrbExSvr(exInf);
				_exSvr[i].svrExInf[0] = exInf;
				_exSvr[i].exeJobInf[0] = new ysrbExJob();
				_lg.putLog("rbMgr:active ex_svr("+exInf.execHost+"_"+exInf.jobClass+"),",i);
			}
			else
			{
				_lg.putLog("rbMgr:active failed,over maxExecSvr,ex_svr("+exInf.execHost+"_"+exInf.jobClass+"),",i);
				retcode = -2;
			}
		}
		else
		{
			// Known host: a slot already holding this job class is marked active again with 0,
			// otherwise the first free class slot is used; -1 when all 36 are used and none
			// matches.
			for(j=0; j<36 && (_exSvr[i].svrExInf[j]==null
					|| _exSvr[i].svrExInf[j].jobClass!=exInf.jobClass); j++);
			if(j>=36)
			{
				for(j=0; j<36 && _exSvr[i].svrExInf[j]!=null; j++);
				if(j<36)
				{
					_exSvr[i].svrExInf[j] = exInf;
					_exSvr[i].exeJobInf[j] = new ysrbExJob();
					_lg.putLog("rbMgr:active ex_svr("+exInf.execHost+"_"+exInf.jobClass+"),",i);
				}
			}
			else _exSvr[i].svrExActive[j] = 0;

			if(j>=36)
			{
				_lg.putLog("rbMgr:active failed,over maxJobClass,ex_svr("+exInf.execHost+"_"+exInf.jobClass+"),",j);
				retcode = -1;
			}
		}
		// Whenever the host was found or added, it is flagged and the thread is woken, even if the
		// class slot could not be added.
		if(i<32)
		{
			_execJob[i] = 1;
			_te.postWork();
		}

		return retcode;
	}

	//----------------------
	// 実行ホスト停止。
	//----------------------
	private int inact(ysrbExInf exInf)
	{
		int				retcode = -1;
		int				i,j;

		// Stops at the first host/class match and sets its marker to 1, so execJob and testEx skip
		// it while its running jobs stay in place; with no match it returns -1 and logs i as 32.
		for(i=0; i<32 && retcode!=0; i++)
		{
			if(_exSvr[i]!=null && exInf.execHost.equals(_exSvr[i].execHost))
				for(j=0; j<36; j++)
				{
					if(_exSvr[i].svrExInf[j]!=null
						&& _exSvr[i].svrExInf[j].jobClass==exInf.jobClass)
					{
						_lg.putLog("rbMgr:inactive ex_svr("+exInf.execHost+"_"+exInf.jobClass+"),",i);
						_exSvr[i].svrExActive[j] = 1;
						retcode = 0;
						break;
					}
				}
		}
		if(retcode!=0)
			_lg.putLog("rbMgr:inactivate failed,ex_svr("+exInf.execHost+"_"+exInf.jobClass+"),",i);

		return retcode;
	}

	//----------------
	// 終了通知。
	//----------------
	private int stopEx()
	{
		int				retcode = 0;
		int				i,j;
		ysrbExInf		tmpinf = null;

		// One oper 19 request object is reused for every send; only host, class and port change
		// per target.
		tmpinf = new ysrbExInf();
		tmpinf.oper = 19;

		for(i=0; i<32; i++)
		{
			if(_exSvr[i]!=null)
			{
				for(j=0; j<36; j++)
				{
					if(_exSvr[i].svrExInf[j]!=null && _exSvr[i].svrExActive[j]==0)
					{
						tmpinf.execHost = _exSvr[i].svrExInf[j].execHost;
						tmpinf.jobClass = _exSvr[i].svrExInf[j].jobClass;
						tmpinf.clsExPort = _exSvr[i].svrExInf[j].clsExPort;
						_lg.putLog("rbMgr:send ExSvr stopReq ex_svr("+_exSvr[i]+"_"+tmpinf.jobClass+"),",j);
						// A class whose stop request cannot be sent loses its slot entry; either
						// way it is marked inactive, so testEx stops counting it.
						if(_jb.sendExInf(tmpinf)!=0)
						{
							_exSvr[i].svrExInf[j] = null;
							_lg.putLog("rbMgr:communication failed,ex_svr("+_exSvr[i]+tmpinf.jobClass+"),",i);
							retcode = -1;
						}
						_exSvr[i].svrExActive[j] = 1;
					}
				}
			}
		}

		tmpinf = null;

		return retcode;
	}

	//-----------------
	// 実行中のサーバーを検査。
	//-----------------
	private int testEx()
	{
		// Counts filled class slots whose marker is 0, e.g. one host with class A active and class
		// B inactive gives 1.
		int				retcode = 0;
		int				i,j;

		for(i=0; i<32; i++)
		{
			if(_exSvr[i]!=null)
			{
				for(j=0; j<36; j++)
				{
					if(_exSvr[i].svrExInf[j]!=null
							&& _exSvr[i].svrExActive[j]==0) retcode++;
				}
			}
		}
		return retcode;
	}

	//----------------------
	// ジョブ登録。
	//----------------------
	private int submitJob(ysrbExInf exInf)
		{ return postExthd(); }

	//----------------------
	// 閉塞解除。
	//----------------------
	private int postExthd()
	{
		int		i;

		// Flags all 32 hosts and wakes the thread once, because capacity freed anywhere may let
		// any host take more work.
		for(i=0; i<32; i++)
			_execJob[i] = 1;
		_te.postWork();
		return 0;
	}

	//----------------------
	// ジョブキャンセル。
	//----------------------
	private int cancelJob(ysrbExInf exInf)
	{
		_lg.putLog("rbMgr:cancelJob() jobid:",exInf.data.jobid);
		return setProcFlag(exInf);
	}

	//----------------------
	// ジョブ終了。
	//----------------------
	private int endJob(ysrbExInf exInf)
	{
		_lg.putLog("rbMgr:endJob() jobid:",exInf.data.jobid);
		return setProcFlag(exInf);
	}

	//----------------------
	// 削除（切断）フラグ設定
	//----------------------
	private int setProcFlag(ysrbExInf exInf)
	{
		// Starts at 1, meaning not found; the loops stop at the first entry holding the jobid, so
		// only one matching job is flagged.
		int			retcode = 1;
		int			i,j,q;
		ysrbExInf	tmpinf = null;

		if(exInf.data!=null)
			for(i=0; i<32 && retcode!=0; i++)
			{
				if(_exSvr[i]!=null)
					for(j=0; j<36 && retcode!=0; j++)
					{
						if(_exSvr[i].exeJobInf[j]!=null)
							for(q=0; q<64 && retcode!=0; q++)
							{
								tmpinf = _exSvr[i].exeJobInf[j].jobExInf[q];
								if(tmpinf!=null && tmpinf.data!=null
										&& tmpinf.data.jobid==exInf.data.jobid)
								{
									// A cancel is ignored for a job already marked ended; an end
									// marks the job and copies its completion code for procJob.
									if(exInf.oper==3)
									{
										if(tmpinf.jobendFlag==0)
											tmpinf.cancelFlag = 1;
									}
									else if(exInf.oper==13)
									{
										tmpinf.jobendFlag = 1;
										tmpinf.data.comp_cd = exInf.data.comp_cd;
									}
									_procJob[i] = 1;
									_te.postWork();
									retcode = 0;
								}
							}
					}
			}
		else retcode = -1;

		if(retcode!=0)
			_lg.putLog("rbMgr:setProcFlag() error,jobid:",exInf.data.jobid);

		return retcode;
	}

	//----------------------------
	// 本ＴＰでは未実装です。
	//----------------------------
	private int dispRsc(ysrbExInf exInf)
	{
		int				retcode = 0;
		return 			retcode;
	}

	//----------------------
	// 削除・切断処理。
	//----------------------
	public int procJob()
	{
		int				retcode = 0;
		ysrbExInf		jobinf = null;
		int				postflag = 0;
		int				i,j,q;

		for(i=0; i<32; i++)
		{
			// The flag is cleared before the scan, so a flag set for this host during the scan is
			// kept for a later pass.
			if(_exSvr[i]!=null && _procJob[i]!=0)
			{
				_procJob[i] = 0;
				for(j=0; j<36; j++)
				{
					if(_exSvr[i].exeJobInf[j]!=null)
					{
						for(q=0; q<64; q++)
						{
							jobinf = _exSvr[i].exeJobInf[j].jobExInf[q];
							if(jobinf!=null)
							{
								// An ended job releases its resource lock, is reported to the job
								// handler, and frees its entry and both counters.
								if(jobinf.jobendFlag!=0)
								{
									if(jobinf.data!=null)
										_rs.rlsRscLock(jobinf.data.pgmname);
									_jb.endJob(jobinf.data);
									_exSvr[i].exeJobInf[j].jobExInf[q] = null;
									_exSvr[i].curSvExec--;
									_exSvr[i].curClsExec[j]--;
									postflag = 1;
								}
								else if(jobinf.cancelFlag!=0)
								{
									jobinf.oper = 3;
									_jb.sendExInf(jobinf);
								}
							}
						}
					}
				}
			}
		}
		if(postflag!=0) postExthd();

		return retcode;
	}

	//----------------------
	// 実行処理。
	//----------------------
	public int execJob()
	{
		int				retcode = 0;
		int				i,j;
		ysrbExInf		exinf = null;

		i = 0;
		j = 0;

		// No new jobs start once a stop is set or requested, and the flags stay set in that case.
		if(_pr._stopFlag==0
			&& _pr._stopRecv==0)
		for(i=0; i<32; i++)
		{
			if(_execJob[i]!=0)
			{
				_execJob[i] = 0;
				if(_exSvr[i]!=null
					&& _exSvr[i].curSvExec<_exSvr[i].maxSvExec)
				{
					// Each active class below its own limit is filled while the host total stays
					// below maxSvExec.
					for(j=0; j<36
						&& _exSvr[i].curSvExec<_exSvr[i].maxSvExec; j++)
					{
						if((exinf=_exSvr[i].svrExInf[j])!=null && _exSvr[i].svrExActive[j]==0
							&& _exSvr[i].curClsExec[j]<exinf.maxClsExec)
								executeJob(i,j,exinf);
					}
				}
			}
		}
		return retcode;
	}

	//----------------------
	// 実行処理。
	//----------------------
	private int executeJob(int i, int j, ysrbExInf exinf)
	{
		int				retcode = 0;
		int				q;
		ysrbExInf		jobinf = null;
		ysadrbData		data = null;
		int				status = 0;
		int				lastJobid = 0;

		// Picks jobs until a host or class limit is hit, all 64 entries are full, or no runnable
		// job remains. lastJobid makes each search skip ids not above the last pick; e.g. after
		// job 17 is sent, the next search only takes ids above 17.
		while(status==0
				&& _exSvr[i].curSvExec<_exSvr[i].maxSvExec
				&& _exSvr[i].curClsExec[j]<exinf.maxClsExec
				&& (q=getFreeEntry(i,j))>=0)
		{
			if((data=findExecJob(lastJobid,exinf.jobClass))==null) break;
			lastJobid = data.jobid;
			jobinf = new ysrbExInf();
			jobinf.oper = 12;
			jobinf.data = data;
			jobinf.execHost = exinf.execHost;
			jobinf.jobClass = exinf.jobClass;
			jobinf.clsExPort = exinf.clsExPort;
			_exSvr[i].exeJobInf[j].jobExInf[q] = jobinf;
			// The counters are raised before sending, so the limits already count this job.
			_exSvr[i].curSvExec++;
			_exSvr[i].curClsExec[j]++;
			if(_jb.sendExInf(jobinf)==0)
			{
				_jb.execJob(data);
				_lg.putLog("rbMgr:executeJob() jobid:",data.jobid);
			}
			else
			{
				// A failed send marks the whole class inactive and stops filling it.
				_exSvr[i].svrExActive[j] = 1;
				_lg.putLog("rbMgr:server inactive:"+_exSvr[i].execHost,-999);
				// 送れなかったジョブの枠・カウンタ・資源を戻す。
				_exSvr[i].exeJobInf[j].jobExInf[q] = null;
				_exSvr[i].curSvExec--;
				_exSvr[i].curClsExec[j]--;
				_rs.rlsRscLock(data.pgmname);
				jobinf.data = null;
				jobinf = null;
				break;
			}
		}
		if(retcode!=0)
			_lg.putLog("rbMgr:executeJob() error,code:",retcode);

		return retcode;
	}

	//-------------------------------------
	// 実行待ちエントリーの空きを検索。
	//-------------------------------------
	private int getFreeEntry(int i, int j)
	{
		int			entry;

		for(entry=0; entry<64
			&& _exSvr[i].exeJobInf[j].jobExInf[entry]!=null; entry++);
		if(entry>=64)
		{
			_lg.putLog("rbMgr:getFreeEntry() over the maxClsExec:",entry);
			entry = -1;
		}

		return entry;
	}

	//--------------------------
	// 実行可能なジョブを検索。
	//--------------------------
	private ysadrbData findExecJob(int lastJobid, char jobclass)
	{
		int			status = 0;
		ysadrbData	data = null;

		// Takes the first job, in selGet order, with an id above lastJobid whose resource lock is
		// granted, and leaves that lock held for the caller; if no job qualifies, data ends as
		// null. selClose runs in every case, even after selOpen fails.
		if(_jb.selOpen(jobclass)!=0)
			status = -1;
		while(status==0
				&& (data=_jb.selGet())!=null)
		{
			if(data.jobid>lastJobid)
			// リソース閉塞
				if(_rs.obtRscLock(data.pgmname)==0)
					break;
		}
		_jb.selClose();

		return data;
	}
}
