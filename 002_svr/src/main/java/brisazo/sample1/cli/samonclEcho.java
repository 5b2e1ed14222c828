/*
 * Client stub that sends a request through a yscliSvr to the server program samonsvEcho and
 * returns the reply only when it is a samdtResp.
 */
package brisazo.sample1.cli;

import brisazo.sample1.com.samdtReqd;
import brisazo.sample1.com.samdtResp;
import brisazo.ysoncli.yscliSvr;

/***
 * サンプル・エコークライアント
 **********************************************/
public class samonclEcho {

	private static final String	pgmName = "samonsvEcho";

	//====================================================================
	// エコー要求 :: onclEcho
	// 入力 : (yscliSvr)svr クライアント, (samdtReqd)reqd 要求データ
	// 出力 : 応答データ, 異常時 null
	//====================================================================
	public samdtResp onclEcho(yscliSvr svr, samdtReqd reqd) {
		Object	obj = null;

		if (svr != null)
			obj = svr.execute(pgmName, reqd);
		// A null client, a null reply and any other reply type all give null, so callers only need
		// to test for null.
		return (obj instanceof samdtResp) ? (samdtResp)obj : null;
	}
}
