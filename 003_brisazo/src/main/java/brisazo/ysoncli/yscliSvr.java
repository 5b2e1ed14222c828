/*
 * Sends a request to the program server chosen by program name and returns its reply. getPort
 * matches the name against the routing table set by yscliMgr. execute opens one connection per
 * call and keeps the ysadexInf from each reply as the next request's header, so login information
 * carries over between calls.
 */
package brisazo.ysoncli;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadnsObj;
import brisazo.yscommon.yscmTcpCli;
import brisazo.ysexec.ysexDef0;

/**
 * オンラインクライアント（プログラム名で振分けてトランザクション実行）
 */
public class yscliSvr {

	private static final int	TCWAITTIME = 10;	// 接続待ち(秒)

	private ysadnsObj	_nsObj = null;		// 振分け表
	private String		_host = null;		// ネームサーバのホスト
	private String		_prcName = null;	// プロセス名
	private ysadexInf	_inf = null;		// 前回の実行情報(ログイン情報を引継ぐ)
	private int			_tranNo = 0;		// 取引番号

	public yscliSvr() {
	}

	//====================================================================
	// 振分け表設定 :: setNsObj (yscliMgr から)
	//====================================================================
	void setNsObj(ysadnsObj nsobj, String host, String prcname) {
		this._nsObj = nsobj;
		this._host = host;
		this._prcName = prcname;
		// A new binding drops the carried ysadexInf, so login state does not pass to another
		// table.
		this._inf = null;
	}

	//====================================================================
	// トランザクション実行 :: execute
	// 入力 : (String)pgmname プログラム名
	//        (Object)request 要求データ(up slot 1)
	// 出力 : 応答データ(dn slot 1), 異常時 null
	//====================================================================
	public Object execute(String pgmname, Object request) {
		yscmTcpCli	tc = null;
		ysadexData	exdata = new ysadexData();
		ysadexInf	inf = this._inf;
		Object		obj = null;
		int			port = 0;

		// An unbound client, a null name, no matching pattern, or a port of 0 or less gives null
		// without connecting.
		if (this._nsObj == null || pgmname == null || (port = getPort(pgmname)) <= 0)
			return null;

		try {
			if (inf == null)
				inf = new ysadexInf();
			inf.pgmName = pgmname;
			// Numbered per client from 1, so process cl1 sends cl1-1, then cl1-2, and so on.
			inf.clTranId = this._prcName + "-" + (++this._tranNo);
			inf.procMode = 1;
			inf.requestBin = System.currentTimeMillis();
			inf.compCode = 0;
			inf.cancelFlag = 0;		// 前回の取消・時間切れを持ち越さない

			exdata.procMode = ysexDef0.executeReq;
			exdata.hdr = new ysadexHdr();
			exdata.hdr.createObject();
			exdata.hdr.putupObject(0, inf);
			exdata.hdr.putupObject(1, request);

			tc = new yscmTcpCli();
			tc.init(0);
			// Receives only when both connect and send succeed. Otherwise obj stays null and the
			// call returns null after closing.
			if (tc.clConnect(this._host, port, TCWAITTIME) == 0
				&& tc.clSendObj(exdata) == 0)
				obj = tc.clRecvObj();
			tc.clClose();
			tc.term();

			if (!(obj instanceof ysadexData) || (exdata = (ysadexData)obj).hdr == null)
				return null;
			// Only a ysadexInf in reply slot 0 replaces the carried one; otherwise the previous
			// one stays.
			if ((obj = exdata.hdr.getdnObject(0)) instanceof ysadexInf)
				this._inf = (ysadexInf)obj;
			return exdata.hdr.getdnObject(1);

		} catch (Exception ex) {
			return null;
		}
	}

	//====================================================================
	// 振分け先ポート :: getPort
	// 最初に一致したパターンの execNo (exeName/portNo の番号) のポート
	// 出力 : ポート番号, 該当なし -1
	//====================================================================
	private int getPort(String pgmname) {
		String	ptn = null;
		int		no = 0;

		for (int i=0; i<this._nsObj.ptnCounts; i++) {
			if ((ptn = this._nsObj.ptnFormat[i]) == null)
				continue;
			// A pattern ending in * matches by prefix, so ys* matches ysapLogin and * alone
			// matches every name. Other patterns must match exactly. The first match decides, even
			// when its execNo is out of range, which gives -1.
			if (ptn.endsWith("*") ? pgmname.startsWith(ptn.substring(0, ptn.length() - 1))
					: pgmname.equals(ptn)) {
				no = this._nsObj.execNo[i];
				return (no >= 0 && no < this._nsObj.exeCounts) ? this._nsObj.portNo[no] : -1;
			}
		}
		return -1;
	}
}
