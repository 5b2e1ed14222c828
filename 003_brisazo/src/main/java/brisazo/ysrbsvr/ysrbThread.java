package brisazo.ysrbsvr;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

//--------------------------------------------------------------------
//   Class for thread management.
//--------------------------------------------------------------------
public class ysrbThread extends Thread {
	//--------------------------------------------------------
	//  system global format.
	//--------------------------------------------------------
	public yscmDef0 def = null;

	//--------------------------------------------------------
	//   local variables.
	//--------------------------------------------------------
	//   job control object.
	private ysrbJob 	_jb = null;

	//   logger function object.
	private yscmlgFunc	_lg = null;

	//   session manager object.
	private ysrbMgr		_mg = null;

	//   control variables.
	private String			_name  = null;
	private int				_postFlag = 0;
	private int				_stopFlag = 0;

	//--------------------------------------------------------------------
	//   ysrbThread initializer.
	//--------------------------------------------------------------------
	public ysrbThread(String name,yscmlgFunc lg,ysrbMgr mg){
		//  call super constructor.
		super(name);
		//  save the parameter.
		_name = name;
		// Both must be set before the thread starts below, since run uses them at once.
		_lg = lg;
		_mg = mg;
		//  start the thread.
		this.start();
	}

	//--------------------------------------------------------------------
	//   thread processer.
	//--------------------------------------------------------------------
	@Override
	public void run(){
		String onmsg = "rbThd:("+_name+")";
		//  write the monitor log, activated thread.
		_lg.putLog(onmsg+"activated", -999);
		// The flag is checked only here, so after term wakes the thread it still runs procJob and
		// execJob once more before exiting.
		while(_stopFlag == 0){
			//  wait job entry.
			waitWork();
			//  process the completed job.
			_mg.procJob();
			//  execute the job.
			_mg.execJob();
		}
		//  write the monitor log, terminated thread.
		_lg.putLog(onmsg+"terminated:", _stopFlag);
		//  term.
		_mg = null;
		_lg = null;
	}

	//--------------------------------------------------------------------
	//   thread terminater.
	//--------------------------------------------------------------------
	public void term(){
		_stopFlag = 9;
		postWork();
	}

	//  wait for a post (type 0).
	public void waitWork(){
		doWork(0);
	}

	//  post the waiting thread (type 1).
	public void postWork(){
		doWork(1);
	}

	private synchronized void doWork(int type){
		try{
			if (type == 1){
				// The flag keeps a post made while the thread is busy, so its next wait returns at
				// once; several posts before a wait count as one.
				_postFlag = 1;
				notifyAll();
			}else if (type == 0){
				if (_postFlag == 0){
					wait();
				}
				// Cleared after each wait so one post releases one pass.
				_postFlag = 0;
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
