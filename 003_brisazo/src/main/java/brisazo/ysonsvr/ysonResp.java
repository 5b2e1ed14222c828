/*
 * Worker thread that takes requests from the response queue, fills in reply data for special
 * modes, sends the object back on its socket and closes the socket. For mode 0 it returns the
 * name-service object, or a new one with result -1 when none exists. For mode 3 it returns the
 * executor list with fresh load data. After sending, an execute request reports its elapsed time
 * to ysonProc, and a stop request calls ysonProc.term(). As in ysonInput, the constructor starts
 * the thread and term() only sets the flag.
 */
package brisazo.ysonsvr;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadexList;
import brisazo.ysapldata.ysadnsObj;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;
import brisazo.ysexec.ysexDef0;

public class ysonResp extends Thread {

	private yscmDef0 def;
	private ysonProc _pr = null;
	private String	_name = null;
	private int		_no = 0;
	private yscmlgFunc	_lg = null;

	private yscmDataQue	_rsQue = null;
	private yscmTcpSvr	_ts = new yscmTcpSvr();

	/**
	 * Zero keeps the loop running; term() sets 9 and an escaped exception sets -9.
	 */
	private volatile int	_stopFlag = 0;

	public ysonResp(ysonProc pr, String name, int no,
			yscmlgFunc lg, yscmDataQue rsque) {

		super(name + no);

		this._pr = pr;
		this._name = name + no;
		this._no = no;

		this._lg = lg;
		this._rsQue = rsque;

		// The thread starts before the constructor returns, so the fields above must already be
		// set.
		this.start();

	}

	public void run() {

		yscmsvObj 	rsobj = null;
		ysadexData data = null;
		ysadexInf inf = null;
		String	onmsg = "onRsp:(" + this._name + ")";
		ysadnsObj	nsobj = null;
		ysadexList	exlist = null;

		try {

			this._lg.putLog(onmsg + "activated",-999);

			while (this._stopFlag == 0) {

				data = null;
				if ((rsobj = this._rsQue.getData()) != null)
					data = (ysadexData)rsobj.objData;

				// Nothing to send: a null queue entry or an entry without data is skipped.
				if (data == null)
					continue;

				if (data.hdr != null) {
					if (data.procMode == 0) {
						if ((nsobj = this._pr.getNsObj()) == null) {
							nsobj = new ysadnsObj();
							nsobj.result = -1;
						} /* if */

						// Both object lists are cleared before down slot 1 gets the answer, so the
						// client receives only that object.
						data.hdr.clearupObj();
						data.hdr.cleardnObj();
						data.hdr.putdnObject(1, nsobj);

						this._lg.putLog(onmsg + "getNsObj() request,result:",nsobj.result);
					} else if (data.procMode == 3) {
						exlist = this._pr.getExList();
						data.hdr.putdnObject(1, exlist);
					} /* if */
				}

				// この応答の取引情報（ログ用）
				inf = (data.hdr != null && data.hdr.getdnObject(0) instanceof ysadexInf)
					? (ysadexInf)data.hdr.getdnObject(0) : null;

				// A failed send is only logged; the socket is still closed and the later steps
				// still run.
				if (this._ts.svSendObj(rsobj.tcSocket,rsobj.objData) != 0)
					this._lg.putLog(onmsg + "send error,clTranId:" + (inf == null ? "" : inf.clTranId), -999);
				
				rsobj.tcSocket = this._ts.svClose(rsobj.tcSocket);

				if (data.procMode == ysexDef0.executeReq) {					/* transaction */
					if (inf != null)
						this._lg.putLog(onmsg + "send tran,clTranId:" + inf.clTranId, -999);
					// The elapsed time runs from the accept stamp in ysonProc.process to this
					// point, so it covers queueing, execution and the send.
					this._pr.setElapseTime(System.currentTimeMillis() - rsobj.onRecvTime);
				}

				if (data.procMode == ysexDef0.stopReq) {
					this._lg.putLog(onmsg + "stop request", -999);
					// This only wakes the accept loop; this thread keeps running until termProc
					// calls its term().
					this._pr.term();
				}

				continue;
			}

			this._ts = null;

		} catch (Exception ex) {
			ex.printStackTrace();
			this._lg.putLog(onmsg + "exception!!", -999);
			this._stopFlag = -9;
		}

		this._lg.putLog(onmsg + "terminated:",this._stopFlag);

		this._rsQue = null;
		this._lg = null;
		
	}

	public void term() {

		this._stopFlag = 9;

	}
};
