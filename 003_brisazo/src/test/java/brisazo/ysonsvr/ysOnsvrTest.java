/*
 * Tests the online server's input and response threads and its load data. The thread tests run a
 * real TCP server on a free loopback port. A client sends an object, the test accepts that socket
 * and puts it on the thread's queue, then waits on the next queue or on the client. Each shows
 * that the thread still handles a good transaction after a malformed one. The load data tests set
 * private ysonProc fields by reflection and check two things: repeated reads do not pile up open
 * files, and lbcInit returns when its folder cannot be made.
 */
package brisazo.ysonsvr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadexList;
import brisazo.ysapldata.ysadlbData;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscminName;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;

// オンラインサーバ: 入力・応答スレッド、負荷データ
public class ysOnsvrTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private yscmlgFunc lg = new yscmlgFunc();
	private yscmTcpSvr ts = new yscmTcpSvr();
	/**
	 * inQue feeds the input thread, which passes accepted transactions to exQue and answers
	 * rejected ones through rsQue. tearDown ends all three queues and the TCP server after every
	 * test.
	 */
	private yscmDataQue inQue = new yscmDataQue(), exQue = new yscmDataQue(), rsQue = new yscmDataQue();

	@After public void tearDown() {
		inQue.term(); exQue.term(); rsQue.term();
		ts.term();
	}

	/**
	 * getDeclaredField looks only in the object's own class, so the named field must be declared
	 * there and not in a superclass.
	 */
	static void set(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}

	/**
	 * Port 0 lets the system pick a free port. The socket is closed on return so that ts.init can
	 * bind the same number.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	// 取引データ（上り 0 番・下り 0 番を指定）
	static ysadexData tran(Object up0, Object dn0) {
		// createObject is called before up slot 0 and down slot 0 are filled.
		ysadexData d = new ysadexData();
		d.procMode = 1;
		d.hdr = new brisazo.ysapldata.ysadexHdr();
		d.hdr.createObject();
		d.hdr.putupObject(0, up0);
		d.hdr.putdnObject(0, dn0);
		return d;
	}

	static ysadexInf inf(String id) {
		ysadexInf i = new ysadexInf();
		i.clTranId = id;
		return i;
	}

	// クライアントから obj を送り、受け付けたソケットを返す
	int send(yscmTcpCli tc, int port, Object obj) {
		// The connection waits with 5 as its last argument. The accepted server-side socket number
		// is what the queued item carries, so the thread reads from or replies on that connection.
		assertEquals(0, tc.clConnect(tc.getLocalHost(), port, 5));
		assertEquals(0, tc.clSendObj(obj));
		yscmsvObj o = new yscmsvObj();
		o.tcSocket = ts.svAccept();
		assertTrue(o.tcSocket > 0);
		return o.tcSocket;
	}

	static yscmsvObj await(yscmDataQue q, int seconds) {
		// Polls until the queue yields an item or the deadline passes, and returns null on
		// timeout. For example, seconds 10 sets the deadline 10000 ms ahead.
		long end = System.currentTimeMillis() + seconds * 1000L;
		yscmsvObj o = null;
		while (o == null && System.currentTimeMillis() < end)
			o = q.getData();
		return o;
	}

	// 型の違う要求・上り 0 番が ysadexInf でない取引のあとも、入力スレッドは次の取引を受ける
	@Test(timeout = 30000) public void inputSurvivesBadType() throws Exception {
		int port = freePort();
		assertEquals(0, ts.init(port));
		inQue.init(lg, 8); exQue.init(lg, 8); rsQue.init(lg, 8);
		ysonInput in = new ysonInput(null, "inpt", 0, lg, inQue, exQue, rsQue);
		try {
			yscmTcpCli c1 = new yscmTcpCli(), c2 = new yscmTcpCli(), c3 = new yscmTcpCli();
			yscmsvObj o = new yscmsvObj();
			o.tcSocket = send(c1, port, tran("echo", null));		// 上り 0 番が要求データ
			inQue.setData(o);
			// The transaction whose up slot 0 is a String must still be answered on rsQue rather
			// than dropped.
			assertNotNull("bad slot not answered", await(rsQue, 10));
			o = new yscmsvObj();
			o.tcSocket = send(c2, port, inf("not a request"));	// ysadexData でない
			inQue.setData(o);
			o = new yscmsvObj();
			o.tcSocket = send(c3, port, tran(inf("t1"), null));
			inQue.setData(o);
			// Only the third transaction, whose up slot 0 is a ysadexInf, should reach exQue. Its
			// clTranId t1 proves the thread outlived both bad inputs.
			yscmsvObj got = await(exQue, 15);
			assertNotNull("input thread ended", got);
			assertEquals("t1", ((ysadexInf)((ysadexData)got.objData).hdr.getupObject(0)).clTranId);
			c1.term(); c2.term(); c3.term();
		} finally {
			// The thread and its queue are ended before waiting up to 10 s for the thread to stop.
			in.term();
			inQue.term();
			in.join(10000);
		}
	}

	// 下り 0 番が ysadexInf でない応答のあとも、応答スレッドは次の応答を送る
	@Test(timeout = 30000) public void respSurvivesBadSlot() throws Exception {
		int port = freePort();
		assertEquals(0, ts.init(port));
		rsQue.init(lg, 8);
		ysonResp rs = new ysonResp(new ysonProc(), "resp", 0, lg, rsQue);
		try {
			yscmTcpCli c1 = new yscmTcpCli(), c2 = new yscmTcpCli();
			// Down slot 0 holds a String instead of a ysadexInf. The client must still get a
			// reply, and the later response carrying t2 must also arrive.
			ysadexData bad = tran(null, "x");
			yscmsvObj o = new yscmsvObj();
			o.tcSocket = send(c1, port, bad);
			// objData is the response the thread writes back on tcSocket.
			o.objData = bad;
			rsQue.setData(o);
			assertNotNull(c1.clRecvObj());
			ysadexData good = tran(null, inf("t2"));
			o = new yscmsvObj();
			o.tcSocket = send(c2, port, good);
			o.objData = good;
			rsQue.setData(o);
			Object r = c2.clRecvObj();
			assertNotNull("resp thread ended", r);
			assertEquals("t2", ((ysadexInf)((ysadexData)r).hdr.getdnObject(0)).clTranId);
			c1.term(); c2.term();
		} finally {
			rs.term();
			rsQue.term();
			rs.join(10000);
		}
	}

	// 一覧要求（procMode 3）ごとに負荷データのファイルを開いたままにしない
	@Test public void lbReadCloses() throws Exception {
		// lbcdir/on1 holds one serialised load record with elapseTime 7, and the definition has
		// sections ns and on1. So getLbData(1), the second entry, returns on1's record.
		File work = tmp.newFolder("work");
		File def = tmp.newFile("onsvrdef.txt");
		Files.writeString(def.toPath(), "[ns]\nportno=17001\n[on1]\nportno=17002\n");
		new File(work, "lbcdir").mkdirs();
		try (ObjectOutputStream w = new ObjectOutputStream(new FileOutputStream(new File(work, "lbcdir/on1")))) {
			ysadlbData d = new ysadlbData();
			d.elapseTime = 7;
			w.writeObject(d);
		}
		ysonProc p = new ysonProc();
		p._lg = lg;
		set(p, "_workDir", work.getPath());
		set(p, "_sp", File.separator);
		set(p, "_exList", new yscminName().init(def.getPath()));
		// /proc/self/fd lists this process's open descriptors, so the check needs Linux. 300 list
		// requests must add fewer than 100 descriptors, which a file left open on every read would
		// exceed.
		File fd = new File("/proc/self/fd");
		int before = fd.list().length;
		for (int i = 0; i < 300; i++) {
			ysadexList l = p.getExList();
			assertEquals(7, l.getLbData(1).elapseTime);
		}
		assertTrue("open files grew", fd.list().length - before < 100);
	}

	// 負荷データのフォルダが作れなくても初期化は終わる
	@Test(timeout = 10000) public void lbcInitEnds() throws Exception {
		// Because a plain file named work already exists, lbcdir cannot be created under it.
		// lbcInit is private and is invoked by reflection, and the 10 s timeout fails the test if
		// it never returns.
		File notDir = tmp.newFile("work");				// フォルダでなくファイル
		ysonProc p = new ysonProc();
		p._lg = lg;
		set(p, "_workDir", notDir.getPath());
		set(p, "_sp", File.separator);
		set(p, "_svName", "on1");
		Method m = ysonProc.class.getDeclaredMethod("lbcInit");
		m.setAccessible(true);
		m.invoke(p);
		assertFalse(new File(notDir, "lbcdir").exists());
	}
}
