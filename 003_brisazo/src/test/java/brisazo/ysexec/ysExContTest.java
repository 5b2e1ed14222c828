/*
 * Runs the job executor with a program that always throws. The checks are that the request still
 * gets a -9 reply, the program's term runs, the thread keeps serving, and the executor's term is
 * not blocked by a held slot. Two more tests call the private writeData methods by reflection with
 * job and script folders that cannot be created, and expect an error rather than a hang.
 */
package brisazo.ysexec;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadrbData;
import brisazo.ysapldata.ysadscData;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;

// 業務プログラムの実行 (ysexCont / ysexThread): 例外を投げるプログラムでも回答が返り、スロットが空く
public class ysExContTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private yscmDataQue exQue = new yscmDataQue();
	private yscmDataQue rsQue = new yscmDataQue();
	private ysexCont ec = new ysexCont();

	// 実行スレッド 1 本、DB なし、プログラムはこのパッケージから読む
	private void start() throws Exception {
		// One executor thread and no database. Programs load by class name from this package, so
		// exThrowPgm below is found.
		yscnStmt p = new yscnStmt();
		p.setPkgName("brisazo.ysexec");
		p.setLogDir(tmp.getRoot().getPath());
		p.setFileSeparator(File.separator);
		p.setSvType("onsvr");
		p.setSvName("tstex");
		exQue.init(new yscmlgFunc(), 5);
		rsQue.init(new yscmlgFunc(), 5);
		assertEquals(0, ec.init(new yscnSvProc(), p, 1, exQue, rsQue));
	}

	// ysonInput と同じ形で実行キューへ入れ、結果キューの回答の dn 0 を返す
	private ysadexInf exec(String pgm) {
		ysadexInf inf = new ysadexInf();
		inf.pgmName = pgm;
		ysadexData data = new ysadexData();
		data.procMode = 1;
		data.hdr = new ysadexHdr();
		data.hdr.createObject();
		data.hdr.putupObject(0, inf);
		yscmsvObj obj = new yscmsvObj();
		obj.objData = data;
		exQue.setData(obj);
		yscmsvObj rs = null;
		// Each getData waits briefly and returns null when empty, so five tries bound the wait for
		// a reply.
		for (int i = 0; i < 5 && rs == null; i++)
			rs = rsQue.getData();
		assertNotNull("no reply for " + pgm, rs);
		// Slot 0 of the reply carries the completion code.
		return (ysadexInf)((ysadexData)rs.objData).hdr.getdnObject(0);
	}

	// term() は実行中のスロットが空くまで待つ
	private void termEnds() throws Exception {
		// term runs on another thread, so a hang fails the assertion after 5 seconds instead of
		// stalling the test.
		Thread t = new Thread(ec::term);
		t.start();
		t.join(5000);
		assertFalse("term() still waits for a job slot", t.isAlive());
	}

	// execute が実行時例外: -9 で回答し、term を呼び、スロットを空ける
	@Test public void programException() throws Exception {
		start();
		exThrowPgm.err = null;
		exThrowPgm.termed = false;
		ysadexInf inf = exec("exThrowPgm");
		assertNotNull(inf);
		assertEquals(-9, inf.compCode);
		assertTrue("program term() not called", exThrowPgm.termed);
		termEnds();
	}

	// execute が Error: 要求は失われず -9 で回答し、スレッドは次の要求も処理する
	@Test public void programError() throws Exception {
		start();
		exThrowPgm.err = new Error("test error");
		exThrowPgm.termed = false;
		ysadexInf inf = exec("exThrowPgm");
		assertNotNull(inf);
		assertEquals(-9, inf.compCode);
		assertTrue("program term() not called", exThrowPgm.termed);
		exThrowPgm.err = null;
		// A second request after the Error is still answered, which shows the executor thread
		// survived.
		assertEquals(-9, exec("exThrowPgm").compCode);
		termEnds();
	}

	// ジョブ・スクリプトの書き出しフォルダが作れない(親が普通のファイル): 待ち続けずにエラーを返す
	private ysexSvr dirSvr() throws Exception {
		// Using a plain file as the job and script folder means no folders can be created under
		// it.
		File plain = tmp.newFile("plain");
		yscnStmt p = new yscnStmt();
		p.setDbDriver("org.mariadb.jdbc.Driver");
		p.setDbUrl("jdbc:mariadb://localhost:3306/brisazo");
		p.setDbUser("brisazo");
		p.setDbPassword("brisazo");
		p.setJobDir(plain.getPath());
		p.setScrDir(plain.getPath());
		p.setFileSeparator(File.separator);
		ysexSvr sv = new ysexSvr();
		assertEquals(0, sv.init(new yscnSvProc(), p, new yscmlgFunc(), "localhost"));
		return sv;
	}

	@Test(timeout = 10000) public void jobDirNotMade() throws Exception {
		ysexSvr sv = dirSvr();
		try {
			// writeData is private, so it is called by reflection. Any non-zero return counts as
			// the expected error.
			Method m = ysexRbFunc.class.getDeclaredMethod("writeData", ysexSvr.class, ysadexData.class, ysadrbData.class);
			m.setAccessible(true);
			ysadrbData rb = new ysadrbData();
			rb.svrname = "rb1";
			rb.jobname = "rb1x";
			assertNotEquals(0, m.invoke(new ysexRbFunc(), sv, new ysadexData(), rb));
		} finally {
			sv.term();
		}
	}

	@Test(timeout = 10000) public void scrDirNotMade() throws Exception {
		ysexSvr sv = dirSvr();
		try {
			Method m = ysexScFunc.class.getDeclaredMethod("writeData", ysexSvr.class, Object.class, ysadscData.class, String.class);
			m.setAccessible(true);
			ysadscData sc = new ysadscData();
			sc.svrname = "sc1";
			sc.scrname = "sc1x";
			assertNotEquals(0, m.invoke(new ysexScFunc(), sv, new ysadscScr(), sc, "_scr"));
		} finally {
			sv.term();
		}
	}
}

// 例外を投げる業務プログラム (pkgname brisazo.ysexec から読まれる)
class exThrowPgm implements ysexIntface {
	/**
	 * volatile because the executor thread reads err and sets termed while the test thread writes
	 * and checks them.
	 */
	static volatile Error err = null;
	static volatile boolean termed = false;

	public int init(ysexSvr sv) { return 0; }

	public int execute(ysexSvr sv) {
		if (err != null)
			throw err;
		// Always throws, so every request ends on the executor's error path.
		throw new IllegalStateException("test exception");
	}

	public int term(ysexSvr sv) { termed = true; return 0; }
}
