/*
 * process() reads settings and calls initProc. initProc builds the queues, the input and response
 * threads and, unless the server is "ns", the executor controller. process() then accepts TCP
 * connections and puts each socket on the input queue until the stop flag changes. term() sets the
 * flag and opens a short local connection so the blocked accept returns. termProc then stops the
 * socket, executor, threads and queues in order. Load data, meaning queue counts and the average
 * elapsed time, can be written to a per-server file that getExList reads back for other servers.
 */
package brisazo.ysonsvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import brisazo.ysapldata.ysadexList;
import brisazo.ysapldata.ysadlbData;
import brisazo.ysapldata.ysadnsObj;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscminName;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;
import brisazo.ysexec.ysexCont;
import brisazo.ysexec.ysexDef0;

public class ysonProc {

	private yscmDef0		def;

	/**
	 * readLbData is attempted this many times, sleeping READSLEEP milliseconds between attempts.
	 */
	private	static final int READRETRY = 5;
	private	static final int READSLEEP = 30;
	/**
	 * Size of the window of recent transaction times that the average is taken over.
	 */
	private	static final int MAXELAPSE = 100;
	private	static final int NOCOMPRESS = 0;
	private	static final int	TCWAITTIME = 30;

	private yscnSvProc	_cn = null;

	public yscnStmt	_prm = null;
	public yscmlgFunc	_lg = null;
	private String	_svName = null;
	private String	_sp = null;
	private String	_workDir = null;

	private yscmDataQue	_inQue = new yscmDataQue();
	private yscmDataQue	_rsQue = new yscmDataQue();
	private yscmDataQue	_exQue = null;
	private ysexCont	_ex = null;

	private yscmTcpSvr	_ts = new yscmTcpSvr();
	private ysonInput	_in[] = null;
	private int			_inCounts = 0;
	private ysonResp	_rs[] = null;
	private int			_rsCounts = 0;

	private int			_maxQue;
	private int			_maxExec;
	private int			_startMode;
	private int			_portNo;
	private int			_lbcType;
	private int			_lbcTrace;
	private ysadexList	_exList;
	/**
	 * The newest elapsed time sits at index 0; zero entries mark slots not yet filled.
	 */
	private long		_elapseTime[] = new long[MAXELAPSE];
	/**
	 * Calls since the last load-file write; starting it at 10 makes the first setElapseTime call
	 * write at once.
	 */
	private	int			_lbcCounts;
	private long		_lbcLastTime;
	/**
	 * Set only by lbcInit; while it is null, writeLbcData builds the snapshot but writes no file.
	 */
	private String		_lbcFile;

	private ysonNsProc	_nsProc;
	private ysadnsObj	_nsObj;
		
	/**
	 * Zero while running; set from initProc's return code, and to 9 by term().
	 */
	private volatile int	_stopFlag;

	public ysonProc() {

		// Defaults that initProc may replace with the portno, maxque and max-exec settings.
		this._maxQue = 256;
		this._maxExec = 7;
		this._startMode = 0;
		this._portNo = 9000;
		this._lbcType = 0;
		this._lbcTrace = 0;

		this._exList = null;
		this._lbcCounts = 10;
		this._lbcLastTime = 0L;
		this._lbcFile = null;

		this._nsProc = new ysonNsProc();
		this._nsObj = null;

		this._stopFlag = 0;

	}

	public void process(yscnSvProc cn, yscnStmt svParm) {

		yscmsvObj svobj = null;
		String actMsg = null;

		try {

			this._cn = cn;
			this._prm = svParm;

			this._lg = this._cn.getLogFunc();
			this._svName = this._prm.getSvName();

			this._sp = this._prm.getFileSeparator();
			this._workDir = this._prm.getWorkDir();

			this._lbcType = this._prm.getLbcType();
			this._lbcTrace = this._prm.getLbcTrace();

			// A nonzero init code skips the accept loop, but termProc still runs to release
			// whatever was created.
			this._stopFlag = initProc();
			actMsg = "onPrc:(" + this._svName + "), portNo("
				+ this._portNo + ")";

			if (this._stopFlag == 0) {
				this._lg.putLog(actMsg + "activated, queue size:",this._maxQue);
				System.out.println(actMsg + " activated");
			}

			while (this._stopFlag == 0) {

				svobj = null;

				svobj = new yscmsvObj();
				// Blocks until a client connects; the connection made by term() wakes this call,
				// and the check below discards it.
				svobj.tcSocket = this._ts.svAccept();

				if (this._stopFlag != 0)
					continue;

				// The receive time is stamped here so ysonResp can measure accept-to-send time.
				svobj.onRecvTime = System.currentTimeMillis();
				this._inQue.setData(svobj);
				continue;
			}

			svobj = null;

			termProc();

			if (this._lg != null) {
				this._lg.putLog(actMsg + "terminated:",this._stopFlag);
				System.out.println(actMsg + " terminated:" + this._stopFlag);
			}

			this._lg = null;
			this._prm = null;
			this._cn = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void term() {

		yscmTcpCli tc = new yscmTcpCli();

		// The flag is set before connecting so the accept loop it wakes sees a nonzero value and
		// exits.
		this._stopFlag = 9;
		tc.init(NOCOMPRESS);
		// A short connection to this server's own port only serves to release the blocked
		// svAccept; it is closed at once.
		tc.clConnect(tc.getLocalHost(), this._portNo, TCWAITTIME);
		tc.clClose();
		tc.term();
		tc = null;

	}

	public ysadnsObj	getNsObj() {

		return this._nsObj;

	}

	public ysadexList	getExList() {

		String exname = null;
		
		// Refreshes each executor's load data in the shared list before returning it; a null name
		// ends the loop early.
		for (int i=0; i<this._exList.getExCounts(); i++) {
			if ((exname = this._exList.getExName(i)) == null)
				break;
			this._exList.setLbData(i, getLbData(exname));
		}
			
		return this._exList;

	}

	private ysadlbData	getLbData(String exname) {

		ysadlbData	lbdata = null;

		try {
			// The ns server reports its own live figures instead of reading a file.
			if (exname.equals("ns"))
				lbdata = getMyLbData();
			else {
				// Each failed read is retried, up to READRETRY attempts in all, READSLEEP
				// milliseconds apart.
				for (int i=0; i<READRETRY; i++) {
					if ((lbdata = readLbData(exname)) != null)
						break;

					this._lg.putLog("onPrc:getLbData() readLbData retry:",i);
					Thread.sleep(READSLEEP);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this._lg.putLog("onPrc:getLbData() exception!!",-999);
			lbdata = null;
		}

		// When nothing could be read, a fresh object with full queue sizes is returned, so callers
		// never get null.
		if (lbdata == null) {
			lbdata = new ysadlbData();
			lbdata.inQueSize = this._maxQue;
			lbdata.exQueSize = this._maxQue;
			lbdata.rsQueSize = this._maxQue;
		}

		return lbdata;
	
	}

	/* set executing time to elapse[0], next to next, ..., elapse[MAXELAPSE-1] */

	synchronized public void setElapseTime(long millis) {

		long curTime = System.currentTimeMillis();

		// Shifting from the end keeps the order: the value at MAXELAPSE-1 is dropped and every
		// newer one moves down one slot.
		for (int i=MAXELAPSE-2;i >= 0;i--) {
			this._elapseTime[i+1] = this._elapseTime[i];
		}

		this._elapseTime[0] = millis;

		// The counter is post-incremented, so after a write resets it to 0, the eleventh later
		// call writes again unless more than one second passes first.
		if (this._lbcCounts++ >= 10 ||
			curTime > this._lbcLastTime + 1*1000) {
			this._lbcCounts = 0;
			this._lbcLastTime = curTime;
			writeLbcData();
		}

	}

	private ysadlbData	readLbData(String exname) {

		FileInputStream strRdr = null;
		ObjectInputStream objRdr = null;
		ysadlbData lbdata = null;
		String lbcfile = null;

		try {
			// The path is workDir/lbcdir/exname, the same layout lbcInit uses for this server's
			// own file.
			lbcfile = this._workDir
				+ this._sp + "lbcdir"
				+ this._sp + exname;

			strRdr = new FileInputStream(lbcfile);
			objRdr = new ObjectInputStream(strRdr);
			lbdata = (ysadlbData)objRdr.readObject();

		} catch (Exception ex) {
			this._lg.putLog("onPrc:writeLbcData() exception!!",-999);
			// A missing file or unreadable content gives null, which getLbData answers by
			// retrying.
			lbdata = null;
		} finally {
			try {
				if (strRdr != null)
					strRdr.close();
			} catch (Exception ex) {
			}
		}

		return lbdata;

	}

	private void	writeLbcData() {

		ysadlbData	lbdata = null;
		FileOutputStream strWtr = null;
		ObjectOutputStream	objWtr = null;

		try {
			lbdata = getMyLbData();

			if (this._lbcFile != null) {
				// The file is overwritten each time (no append), so it holds only the latest
				// snapshot.
				strWtr = new FileOutputStream(this._lbcFile,false);
				objWtr = new ObjectOutputStream(strWtr);

				objWtr.writeObject(lbdata);
				objWtr.flush();

				strWtr.close();
				strWtr = null;
				objWtr = null;
			}

			if (this._lbcTrace != 0)
				this._lg.putLog("onPrc:" + this._svName 
					+ ",elapse:" + lbdata.elapseTime
					+ ",inQue:" + lbdata.inQueCounts
					+ ",exQue:" + lbdata.exQueCounts
					+ ",rsQue:",lbdata.rsQueCounts);

		} catch (Exception ex) {
			ex.printStackTrace();
			this._lg.putLog("onPrc:writeLbcData() exception!!",-999);
		}

	}

	private	ysadlbData	getMyLbData() {

		ysadlbData	lbdata = new ysadlbData();
		long	avtime = 0;

		lbdata.inQueSize = this._maxQue;
		lbdata.inQueCounts = this._inQue.getQueCounts();
		lbdata.exQueSize = this._maxQue;

		// The ns server has no execute queue, so its count is reported as zero.
		if (this._exQue == null)
			lbdata.exQueCounts = 0;
		else
			lbdata.exQueCounts = this._exQue.getQueCounts();

		lbdata.rsQueSize = this._maxQue;
		lbdata.rsQueCounts = this._rsQue.getQueCounts();

		int i;
		// Averages only the filled prefix and stops at the first zero; e.g. 40, 60, 0 gives
		// (40+60)/2 = 50.
		for (i=0; i<MAXELAPSE && this._elapseTime[i] != 0; i++) {
			avtime += this._elapseTime[i];
		}
		if (i == 0)
			lbdata.elapseTime = 0L;
		else
			lbdata.elapseTime = avtime / i;

		return lbdata;
	
	}

	private int		initProc() {

		int			retcode = 0;
		int			i = 0;
		String		str = null;
		yscminName	name = new yscminName(); 

		this._exList = name.init(this._prm.getOnsvrFile());

		if ((str = this._cn.getValue(ysexDef0.keyMaxExec)) != null)
			this._maxExec = Integer.parseInt(str);

		if ((str = this._cn.getValue("portno")) != null)
			this._portNo = Integer.parseInt(str);

		if ((str = this._cn.getValue("maxque")) != null)
			this._maxQue = Integer.parseInt(str);

		// One response thread per five executors, but at least two; e.g. 7 gives 7/5 = 1, raised
		// to 2, and 12 gives 2. The input threads use the same count.
		if ((this._rsCounts = this._maxExec / 5) < 2)
			this._rsCounts = 2;

		this._inCounts = this._rsCounts;

		this._rs = new ysonResp[this._rsCounts];

		// Codes -1 to -4 tell which step failed; any nonzero code means no threads are created.
		if (this._inQue.init(this._lg, this._maxQue) != 0)
			retcode = -1;
		else if (this._rsQue.init(this._lg, this._maxQue) != 0)
			retcode = -2;
		else if (this._svName.equals("ns"))
			this._nsObj = this._nsProc.createNsObj(this, this._exList);
		else {
			// Non-ns servers get their own execute queue and an executor controller, which is
			// given both the execute queue and the response queue.
			this._exQue = new yscmDataQue();
			this._ex = new ysexCont();

			if (this._exQue.init(this._lg, this._maxQue) != 0)
				retcode = -3;
			else if (this._ex.init(this._cn, this._prm, _maxExec, this._exQue, this._rsQue) != 0)
				retcode = -4;
			else if (this._lbcType == 2)
				lbcInit();
		}

		if (retcode == 0) {
			this._in = new ysonInput[this._inCounts];

			for (i=0; i<this._inCounts; i++)
				this._in[i] = new ysonInput(this, "inpt", i,
					this._lg, 
					this._inQue, this._exQue, this._rsQue);

			for (i=0; i<this._rsCounts; i++) 
				this._rs[i] = new ysonResp(this, "resp", i,
					this._lg, 
					this._rsQue);

			// -5 means the listening socket could not be opened; the threads already started are
			// stopped later by termProc.
			if (this._ts.init(this._portNo) != 0)
				retcode = -5;
		} 

		return retcode;
	
	}

	private void lbcInit() {

		String	lbcdir = null;
		File	dir = null;

		try {
			lbcdir = this._workDir
				+ this._sp + "lbcdir";
			dir = new File(lbcdir);

			// Loops until the directory exists, so a concurrent creation by another process is
			// tolerated; it fails only when mkdirs fails and the directory is still absent.
			while(!dir.exists()) {
				if (!dir.mkdirs() && !dir.exists())
					throw new IOException("mkdirs failed:" + lbcdir);
				Thread.sleep(10L);
			}

			this._lbcFile = lbcdir + this._sp + this._svName;
			// Writes an initial snapshot so readers find a file before any transaction completes.
			writeLbcData();

		} catch (Exception ex) {
			ex.printStackTrace();
			this._lg.putLog("onPrc:lbcInit() exception!!",-999);
		}
	
	}

	private void termProc() {

		int i = 0;

		try {
			// The listening socket closes first so no new sockets reach the input queue.
			if (this._ts != null) {
				this._ts.term();
				this._ts = null;
			}
	
			if (this._ex != null) {
				this._ex.term();
				this._ex = null;
			}

			if (this._in != null) {
				// Flags are set before the queue is terminated and the threads are joined; input
				// threads finish before the response queue below is terminated, because they put
				// entries into it.
				for (i=0; i<this._inCounts; i++) {
					if (this._in[i] != null)
						this._in[i].term();
				}
				if (this._inQue != null)
					this._inQue.term();
				for (i=0; i<this._inCounts; i++) {
					if (this._in[i] != null && this._in[i].isAlive()) {
						this._in[i].join();
						this._in[i] = null;
					} 
				}
				this._in = null;
				this._inQue = null;
			}

			for (i=0; i<this._rsCounts; i++) {
				if (this._rs[i] != null)
					this._rs[i].term();
			}
			if (this._rsQue != null)
				this._rsQue.term();
			for (i=0; i<this._rsCounts; i++) {
				if (this._rs[i] != null && this._rs[i].isAlive()) {
					this._rs[i].join();
					this._rs[i] = null;
				} 
			}
			this._rs = null;
			this._rsQue = null;

			// The execute queue closes last, after the executor controller above has been
			// terminated.
			if (this._exQue != null) {
				this._exQue.term();
				this._exQue = null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			this._lg.putLog("onPrc:termProc() exception!!",-999);
		}

	}
};
