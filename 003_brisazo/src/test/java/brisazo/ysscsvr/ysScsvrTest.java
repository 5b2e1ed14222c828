/*
 * Tests the script scheduler manager by swapping its private script-table accessor for an
 * in-memory fake and driving it through procReq requests. start() builds a ysscProc over a
 * temporary folder, loads a one-line resource definition, injects the fake into _sc before
 * mg.init, and returns the fake so tests can add rows and read what was sent; stop() terminates
 * the manager after each test. Tests register exec servers with oper 10, submit with oper 0 and
 * poll the sent records with waitFor. The last test runs ysscProc.process over TCP and needs the
 * script database.
 */
package brisazo.ysscsvr;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadscData;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmObjAc;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmlgFunc;

// スクリプトスケジューラ: 実行サーバへの振り分け、送信失敗の後始末、資源表示、受付ループ
public class ysScsvrTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private yscmlgFunc lg = new yscmlgFunc();
	private ysscMgr mg = null;

	// tbyscsscsub の代わり: status 0 の行を scrid 順に返し、実行サーバへの送信を記録する
	static class fakeScr extends ysscScr {
		List<ysadscData> rows = new ArrayList<>();
		List<String> sent = new ArrayList<>();	// 送信時の "oper,host,scrid"
		int fail = 0;		// 失敗させる実行依頼(oper 14)の数
		/**
		 * Snapshot built by selOpen and consumed by selGet; only rows still at status '0' in the
		 * asked class enter it, and execScr sets '1', so a dispatched row is never selected again.
		 */
		private List<ysadscData> sel = null;

		@Override public int init(ysscProc pr) { return 0; }
		@Override public void term() {}
		@Override public synchronized int selOpen(char scrclass) {
			sel = new ArrayList<>();
			for (ysadscData d : rows)
				if (d.status == '0' && d.scrclass == scrclass) sel.add(d);
			return 0;
		}
		/**
		 * Hands out rows in insertion order and returns null once the snapshot is empty.
		 */
		@Override public synchronized ysadscData selGet() { return sel.isEmpty() ? null : sel.remove(0); }
		@Override public synchronized int selClose() { sel = null; return 0; }
		@Override public synchronized int execScr(ysadscData data) { data.status = '1'; return 0; }
		/**
		 * Every send is recorded before the failure check, so a failed exec request still shows up
		 * in execOn.
		 */
		@Override public synchronized int sendExInf(ysscExInf exinf) {
			sent.add(exinf.oper + "," + exinf.execHost + "," + (exinf.data != null ? exinf.data.scrid : 0));
			// Only exec requests (oper 14) use up fail; with fail = 1 the first one returns -1 and
			// later ones succeed.
			if (exinf.oper == 14 && fail > 0) { fail--; return -1; }
			return 0;
		}
		/**
		 * Also writes the script-info object into dir, so dir must be set before the first add.
		 */
		synchronized void add(int scrid, char cls, String file) throws Exception {
			ysadscData d = new ysadscData();
			d.scrid = scrid; d.status = '0'; d.scrclass = cls; d.scrname = "s" + scrid; d.scrfile = file;
			rows.add(d);
			// start 指定なしのスクリプト情報 (<scrdir>/<scrname>_scr)
			new yscmObjAc().writeObj(new ysadscScr(), dir, d.scrname + "_scr");
		}
		String dir;
		// 実行サーバ host に送られた実行依頼の scrid
		synchronized List<Integer> execOn(String host) {
			List<Integer> l = new ArrayList<>();
			for (String x : sent)
				if (x.startsWith("14," + host + ",")) l.add(Integer.valueOf(x.substring(x.lastIndexOf(',') + 1)));
			return l;
		}
	}

	// 偽の行と送信を持つスケジューラ。資源定義は "f1=R,E"
	private fakeScr start() throws Exception {
		String dir = tmp.getRoot().getPath();
		ysscProc pr = new ysscProc() {
			@Override public String getScrDir() { return dir; }
		};
		File def = tmp.newFile("rscdef.txt");
		// Script file f1 maps to resources R and E, which dspRscLock shows as "R,E" while held.
		Files.writeString(def.toPath(), "f1=R,E\n");
		pr._lg = lg;
		assertEquals(0, pr._rs.init(lg, 128, def.getPath()));
		fakeScr sc = new fakeScr();
		sc.dir = dir;
		mg = pr._mg;
		// The fake must be in place before mg.init, which receives the ysscProc.
		Field f = ysscMgr.class.getDeclaredField("_sc");
		f.setAccessible(true);
		f.set(mg, sc);
		assertEquals(0, mg.init(pr));
		return sc;
	}

	@After public void stop() {
		if (mg != null) mg.term();
	}

	private int req(int oper, String host, char cls, int maxSvExec, int maxClsExec) {
		ysscExInf x = new ysscExInf();
		x.oper = oper; x.execHost = host; x.scrClass = cls; x.clsExPort = 1;
		x.maxSvExec = maxSvExec; x.maxClsExec = maxClsExec;
		return mg.procReq(x);
	}

	/**
	 * Returns after 10 s even if the condition never held; the assertions that follow report the
	 * failure.
	 */
	private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
	}

	// 実行サーバが二つあると、一つ目の後の二つ目にも振り分ける
	@Test(timeout = 30000) public void twoExecServers() throws Exception {
		fakeScr sc = start();
		assertEquals(0, req(10, "h1", 'a', 4, 2));
		assertEquals(0, req(10, "h2", 'b', 4, 2));
		Thread.sleep(300);
		sc.add(1, 'b', "x1");
		// Oper 0 with class '*' asks for a submission pass over the script rows.
		assertEquals(0, req(0, null, '*', 0, 0));	// 投入
		waitFor(() -> !sc.execOn("h2").isEmpty());
		assertEquals(List.of(1), sc.execOn("h2"));
	}

	// 非活性にしたクラスには振り分けず、同じサーバの他のクラスには振り分ける
	@Test(timeout = 30000) public void inactiveClass() throws Exception {
		fakeScr sc = start();
		assertEquals(0, req(10, "h1", 'a', 8, 2));
		assertEquals(0, req(10, "h1", 'b', 8, 2));
		assertEquals(0, req(10, "h1", 'c', 8, 2));
		// Oper 11 deactivates class b on h1, so script 2 is skipped while 1 and 3 are sent.
		assertEquals(0, req(11, "h1", 'b', 8, 2));
		sc.add(1, 'a', "x1");
		sc.add(2, 'b', "x2");
		sc.add(3, 'c', "x3");
		assertEquals(0, req(0, null, '*', 0, 0));
		waitFor(() -> sc.execOn("h1").contains(3));
		assertEquals(List.of(1, 3), sc.execOn("h1"));
	}

	// 送れなかったスクリプトは枠と資源を戻し、サーバが再び活性になれば送られる
	@Test(timeout = 30000) public void sendFails() throws Exception {
		fakeScr sc = start();
		sc.fail = 1;
		sc.add(1, 'a', "f1");
		assertEquals(0, req(10, "h1", 'a', 1, 1));
		// Waits for both the recorded failed send and the release of R, so the assertion below
		// does not race the cleanup.
		waitFor(() -> sc.execOn("h1").size() == 1 && " ".equals(mg._pr._rs.dspRscLock()));
		assertEquals(" ", mg._pr._rs.dspRscLock());	// 資源 R は解放された
		assertEquals(0, req(10, "h1", 'a', 1, 1));	// 実行サーバが再び活性化
		waitFor(() -> sc.execOn("h1").size() == 2);
		assertEquals(List.of(1, 1), sc.execOn("h1"));
		// After the successful resend, script 1 holds R and E again.
		assertEquals("R,E", mg._pr._rs.dspRscLock());
	}

	// 資源定義ファイルなしで起動したスケジューラの排他資源表示
	@Test public void dispWithoutRscdef() {
		ysscRprc rp = new ysscRprc();
		assertEquals(0, rp.init(lg, 128, null));
		// With no definition file the lock display is a single space.
		assertEquals(" ", rp.dspRscLock());
	}

	// ysscExInf 以外を受けても受付を続け、停止要求で終わる
	@Test(timeout = 30000) public void otherObjectKeepsServing() throws Exception {
		int port;
		// Opens and closes a socket on port 0 to obtain a port number for the server.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		yscnSvProc cn = new yscnSvProc() {
			@Override public String getValue(String key) { return key.equals("portno") ? "" + port : null; }
		};
		yscnStmt prm = new yscnStmt();
		prm.setSvName("t1");
		prm.setStartMode(1);
		prm.setScrDir(tmp.getRoot().getPath());
		prm.setDbDriver("org.mariadb.jdbc.Driver");	// スクリプト表の DB（なければ起動しない）
		prm.setDbUrl("jdbc:mariadb://localhost:3306/brisazo");
		prm.setDbUser("brisazo");
		prm.setDbPassword("brisazo");
		ysscProc pr = new ysscProc();
		Thread t = new Thread(() -> pr.process(cn, prm));
		t.start();
		yscmTcpCli cl = new yscmTcpCli();
		// Retries for up to 10 s until process is listening.
		for (long end = System.currentTimeMillis() + 10000; cl.clConnect("localhost", port, 1) != 0 && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		// A plain String instead of ysscExInf still gets a reply, and the server keeps accepting.
		assertEquals(0, cl.clSendObj("x"));
		assertNotNull(cl.clRecvObj());
		ysscExInf x = new ysscExInf();
		x.oper = 7;		// 応答のみ
		// Each exchange opens a new connection.
		assertEquals(0, cl.clConnect("localhost", port, 1));
		assertEquals(0, cl.clSendObj(x));
		assertNotNull(cl.clRecvObj());
		assertTrue(t.isAlive());
		x.oper = 9;		// 停止要求
		assertEquals(0, cl.clConnect("localhost", port, 1));
		assertEquals(0, cl.clSendObj(x));
		assertNotNull(cl.clRecvObj());
		cl.term();
		// Returns once process has ended after the oper 9 stop request.
		t.join();
	}
}
