/*
 * Starts all sample servers once for the class and checks that one string sent through the
 * name-server client comes back unchanged from samonsvEcho by way of samonclEcho.
 */
package brisazo.sample1.test;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import brisazo.sample1.cli.samonclEcho;
import brisazo.sample1.com.samdtReqd;
import brisazo.sample1.com.samdtResp;
import brisazo.ysoncli.yscliSvr;

public class ysEchoTest {

	@BeforeClass
	public static void start() throws Exception { ysTestSvr.startAll(); }

	@AfterClass
	public static void stop() throws Exception { ysTestSvr.stopAll(); }

	// ジョブ2：名前サーバ経由で samonsvEcho が送った文字列を返す
	@Test
	public void echoThroughNameServer() {
		yscliSvr svr = ysTestSvr.client();
		// client returns null when the client definition fails to load.
		assertNotNull(svr);
		samdtReqd req = new samdtReqd(1);
		req.setData(0, "hello");
		samdtResp resp = new samonclEcho().onclEcho(svr, req);
		assertNotNull(resp);
		assertEquals("hello", resp.getData(0));
	}
}
