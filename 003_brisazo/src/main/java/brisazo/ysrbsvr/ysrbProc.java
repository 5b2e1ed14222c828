/*
 * Runs one request server: it reads its settings, then sets up the resource, manager and TCP
 * components. It answers one request object per accepted connection until a stop has been
 * requested and no job class remains active. It then shuts the components down in order.
 */
package brisazo.ysrbsvr;

import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscmlgFunc;

public class ysrbProc
{
	public  	yscmDef0		def;
	public 		yscnSvProc		_cn = null;
	public 		yscnStmt		_prm = null;
	public 		yscmlgFunc		_lg = null;
	public 		yscmTcpSvr		_ts = new yscmTcpSvr();
	public 		ysrbRprc		_rs = new ysrbRprc();
	public 		ysrbMgr			_mg = new ysrbMgr();

	private		ysrbExInf		_respExInf = new ysrbExInf();
	private 	int				_svType = 0;

	public 		String			_svName;
	public 		int				_startMode;

	private		int				_portno;
	private		int				_MaxRsc;
	private		String			_rscDef;

	public		int				_stopFlag;
	public		int				_stopRecv;

	public ysrbProc()
	{
		_svName = "rb1";
		_startMode = 1;
		_portno = 0;
		_MaxRsc = 256;
		_rscDef = null;
		_stopFlag = 0;
		_stopRecv = 0;
	}

	//------------------------
	// 入り口。
	//------------------------
	public void process(yscnSvProc cn, yscnStmt svParm)
	{
		int		insocket = 0;
		ysrbExInf exInf = null;
		Object	obj = null;
		String	actmsg = null;

		try
		{
			_cn = cn;
			_prm = svParm;
			_svType = _prm.getIntSvType();
			_svName = _prm.getSvName();
			_startMode = _prm.getStartMode();
			_lg = _cn.getLogFunc();

			_stopFlag = initProc();

			actmsg = "rbProc:("+_svName+"), portNo("+_portno+")";
			if(_stopFlag==0)
			{
				_lg.putLog(actmsg+" activated",-999);
				System.out.println(actmsg+" activated");
				if(_startMode==0)
					_lg.putLog("rbPrc:cold start mode",-999);
			}
			while(_stopFlag==0)
			{
				insocket = _ts.svAccept();
				obj = _ts.svRecvObj(insocket);
				exInf = (obj instanceof ysrbExInf) ? (ysrbExInf) obj : null;
				// An object that is not a ysrbExInf gets the shared default reply unchanged; a
				// valid request is sent back carrying the handler's return code.
				if(exInf==null)	exInf = _respExInf;
				else			exInf.retcode = procReq(exInf);
				_ts.svSendObj(insocket,exInf);
				insocket = _ts.svClose(insocket);
				exInf = null;
				// This check runs only after a request is answered, so shutdown happens on the
				// first request handled once no class is active.
				if(_stopRecv!=0 && _mg.countsExec()==0)
				{
					_stopFlag = 9;
					_lg.putLog("rbPrc:stopReq accepted("+_svName+"),",_portno);
				}
			}
			exInf = null;
			_respExInf = null;
			Thread.sleep(1000);

			// The manager goes first because its term sends stop requests and waits, then the
			// resources, then the listening socket.
			if(_mg!=null)
			{
				_mg.term();
				_mg = null;
			}
			if(_rs!=null)
			{
				_rs.term();
				_rs = null;
			}
			if(_ts!=null)
			{
				_ts.term();
				_ts = null;
			}
			
			_lg.putLog(actmsg+" terminated:",_stopFlag);
			System.out.println(actmsg+" terminated:"+_stopFlag);
			_lg = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			_stopFlag = -9;
			if(_lg!=null) _lg.putLog("rbPrc:process() exception!!:",_stopFlag);
		}
	}

	//-------------------------------
	// 定義ファイルを取得。
	//-------------------------------
	public String getDefFile()
		{ return _prm.getSvDefFile(_svType); }

	//-------------------------------
	// ＴＰ名を取得。
	//-------------------------------
	public String getSvName()
		{ return _svName; }

	//-------------------------------
	// リクエスト処理。
	//-------------------------------
	private int procReq(ysrbExInf exInf)
	{
		int			ret = 0;

		// Oper 7 is answered with 0 and no action, and oper 9 only records the stop request; all
		// other codes go to the manager.
		if(exInf.oper==7)	ret = 0;
		else if(exInf.oper==9)
			_stopRecv = 9;
		else
			ret = _mg.procReq(exInf);

		return ret;
	}

	//---------------------
	// プロセス初期処理。
	//---------------------
	private int initProc()
	{
		int		retcode = 0;
		String	str = null;

		try
		{
			if((str=_cn.getValue("portno"))!=null)
				_portno = Integer.parseInt(str);
			if((str=_cn.getValue("maxrsc"))!=null)
				_MaxRsc = Integer.parseInt(str);
			// A maxrsc value outside 128..2048 falls back to 256, e.g. 4096 or 100 both become
			// 256.
			if(_MaxRsc>2048 || _MaxRsc<128)
				_MaxRsc = 256;
			_rscDef = _cn.getValue("rscdef");

			// The manager's init copies the log and resource references from this object, and the
			// socket is opened last. The first failure sets the code to -1, -2 or -3, and any
			// exception, such as an unparsable number, gives -9.
			if(_rs.init(_lg,_MaxRsc,_rscDef)!=0)
				retcode = -1;
			else if(_mg.init(this)!=0)
				retcode = -2;
			else if(_ts.init(_portno)!=0)
			{
				retcode = -3;
				_lg.putLog("exProc:initProc() tcSvr.init() failed,portno:",_portno);
			}
		}
		catch(Exception e)
		{
			retcode = -9;
			_lg.putLog("exProc:initProc() exception!:",retcode);
		}
		if(retcode!=0) _lg.putLog("exProc:initProc() ended:",retcode);

		return retcode;
	}
}
