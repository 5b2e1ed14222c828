/*
 * Worker thread that takes accepted connections from the input queue, reads one object from each
 * socket, and routes it either to the execute queue or to the response queue. ysonProc creates
 * several of these, and they all share the same three queues. The constructor starts the thread
 * itself, so the queues are set up before any instance is built. Routing depends on the request's
 * procMode and on whether its header holds an ysadexInf in up-object slot 0.
 */
package brisazo.ysonsvr;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;
import brisazo.ysexec.ysexDef0;

public class ysonInput extends Thread {

	private yscmDef0 def;
	private ysonProc _pr = null;
	private String	_name = null;
	private int		_no = 0;
	private yscmlgFunc	_lg = null;

	private yscmDataQue	_inQue = null;
	private yscmDataQue	_exQue = null;
	private yscmDataQue	_rsQue = null;
	private yscmTcpSvr	_ts = new yscmTcpSvr();

	/**
	 * Zero keeps the loop running; term() sets 9 and an escaped exception sets -9, and the final
	 * value is logged on exit.
	 */
	private volatile int	_stopFlag = 0;

	public ysonInput(ysonProc pr, String name, int no,
			yscmlgFunc lg, 
       		yscmDataQue inque, yscmDataQue exque, yscmDataQue rsque) {

		super(name + no);

		this._pr = pr;
		this._name = name + no;
		this._no = no;

		this._lg = lg;
		this._inQue = inque;
		this._exQue = exque;
		this._rsQue = rsque;

		// The thread starts before the constructor returns, so every field it reads must be
		// assigned above this call.
		this.start();

	}

	public void run() {

		yscmsvObj 	inObj = null;
		ysadexData data = null;
		ysadexInf inf = null;
		String	onmsg = "onInp:(" + this._name + ")";

		try {

			this._lg.putLog(onmsg + "activated",-999);

			while (this._stopFlag == 0) {

				inObj = this._inQue.getData();

				// A null entry or one with socket 0 is skipped, and the loop rechecks the stop
				// flag.
				if (inObj == null || inObj.tcSocket == 0)
					continue;

				inObj.objData = this._ts.svRecvObj(inObj.tcSocket);

				// Anything that is not ysadexData, including a null result from the receive,
				// counts as a failed read and is not routed; the thread then pauses three seconds.
				if ((data = (inObj.objData instanceof ysadexData ? (ysadexData)inObj.objData : null)) == null) {
					this._lg.putLog(onmsg + "recvObj() failed",-999);
					Thread.sleep(3000L);
					continue;
				}

				// An execute request without a header has no transaction info, so it goes straight
				// to the response queue and is answered as received.
				if (data.procMode == ysexDef0.executeReq && data.hdr == null) {
					this._lg.putLog(onmsg + "recvObj() data.har null",-999);
					this._rsQue.setData(inObj);
				} else if (data.procMode == ysexDef0.executeReq		/* transaction */
					&& data.hdr.getupObject(0) instanceof ysadexInf
					&& (inf = (ysadexInf)data.hdr.getupObject(0)) != null) {
					this._lg.putLog(onmsg + "recv tran,clTranId:" + inf.clTranId,-999);
					// Only execute requests whose header carries an ysadexInf reach the execute
					// queue; every other mode is answered by ysonResp.
					this._exQue.setData(inObj);
				} else
					this._rsQue.setData(inObj);

				continue;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			this._lg.putLog(onmsg + "exception!!", -999);
			this._stopFlag = -9;
		}

		this._lg.putLog(onmsg + "terminated:",this._stopFlag);

		this._inQue = null;
		this._exQue = null;
		this._rsQue = null;
		this._lg = null;
		
	}

	public void term() {

		this._stopFlag = 9;

	}
};
