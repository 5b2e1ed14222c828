/*
 * Fetches the routing table from a name server and hands out yscliSvr clients that share it. init
 * reads this process's section of the client definition file, sends a request with procMode 0, and
 * keeps the ysadnsObj from reply slot 1. getCliSvr then returns a client bound to that table, host
 * and process name, and freeCliSvr unbinds one.
 */
package brisazo.ysoncli;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadnsObj;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscminProc;

/**
 * オンラインクライアント管理（ネームサーバから振分け表を取得）
 */
public class yscliMgr {

	private static final int	TCWAITTIME = 10;	// 接続待ち(秒)

	private ysadnsObj	_nsObj = null;		// 振分け表
	private String		_host = null;		// ネームサーバのホスト
	private String		_prcName = null;	// プロセス名

	//====================================================================
	// 初期化 :: init
	// 入力 : (String)cliFile クライアント定義ファイル
	//        (String)prcName プロセス名(定義ファイルの節)
	// 出力 : 0:正常, 負:異常
	//====================================================================
	public int init(String cliFile, String prcName) {
		yscminProc	in = new yscminProc();
		yscmTcpCli	tc = new yscmTcpCli();
		ysadexData	exdata = new ysadexData();
		Object		obj = null;
		String		str = null;
		int			retcode = 0;

		// Cleared first so a failed re-init makes getCliSvr return null instead of an old table.
		this._nsObj = null;
		try {
			in.init(cliFile, prcName);
			tc.init(0);

			// A missing file or section leaves every getValue null, so this returns -1 without
			// connecting.
			if ((str = in.getValue("portno")) == null)
				retcode = -1;
			else {
				// Without hostname the local host is used, and the clients later connect to this
				// same host.
				if ((this._host = in.getValue("hostname")) == null)
					this._host = tc.getLocalHost();
				this._prcName = prcName;

				// procMode 0 : ネームサーバオブジェクト要求(hdr必須)
				exdata.procMode = 0;
				exdata.hdr = new ysadexHdr();
				exdata.hdr.createObject();

				// Return codes: -2 connect failed, -3 send failed, -4 the reply is not ysadexData
				// or has no header, -5 slot 1 is not a ysadnsObj or has a negative result. Any
				// exception, such as a non-numeric portno, gives -9.
				if (tc.clConnect(this._host, Integer.parseInt(str.trim()), TCWAITTIME) != 0)
					retcode = -2;
				else if (tc.clSendObj(exdata) != 0)
					retcode = -3;
				else if (!((obj = tc.clRecvObj()) instanceof ysadexData)
					|| ((ysadexData)obj).hdr == null)
					retcode = -4;
				else if (!((obj = ((ysadexData)obj).hdr.getdnObject(1)) instanceof ysadnsObj)
					|| ((ysadnsObj)obj).result < 0)
					retcode = -5;
				else
					this._nsObj = (ysadnsObj)obj;
				tc.clClose();
			}
		} catch (Exception ex) {
			retcode = -9;
		}
		// Runs on every path, including after an exception.
		tc.term();

		return retcode;
	}

	//====================================================================
	// クライアント取得 :: getCliSvr
	// 出力 : 振分け表を持つ yscliSvr (init前・失敗時は null)
	//====================================================================
	public yscliSvr getCliSvr() {
		yscliSvr	svr = null;

		if (this._nsObj != null) {
			svr = new yscliSvr();
			svr.setNsObj(this._nsObj, this._host, this._prcName);
		}
		return svr;
	}

	//====================================================================
	// クライアント解放 :: freeCliSvr
	// 入力 : (yscliSvr)svr (null・未使用も可)
	//====================================================================
	public void freeCliSvr(yscliSvr svr) {
		if (svr != null)
			svr.setNsObj(null, null, null);
	}

	//====================================================================
	// 終了 :: term
	//====================================================================
	public void term() {
		this._nsObj = null;
		this._host = null;
	}
}
