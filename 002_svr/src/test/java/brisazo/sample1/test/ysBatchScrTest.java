/*
 * Tests batch jobs and scripts end to end against live servers. start writes a three-step test
 * script, boots every server and opens one client and one DB connection that all tests share, so
 * it must run before any test, and stop releases them. job and scr submit or cancel requests
 * through the client. waitRow polls the submission tables until a row reaches a given status.
 * Script runs are also checked through their message logs using msg and waitMsg.
 */
package brisazo.sample1.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalTime;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysapldata.ysadrbResp;
import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscResp;
import brisazo.ysoncli.yscliSvr;

// ジョブ8（バッチ）とジョブ9（スクリプト）
public class ysBatchScrTest {

	static yscliSvr svr;
	static Connection db;
	// テスト用スクリプト：%1=start, %2=wait 時刻, %3=sleep 秒
	static File tscr = new File("conf/scrdef/ystest_bs" + ProcessHandle.current().pid() + ".txt");

	@BeforeClass
	public static void start() throws Exception {
		// Each test passes three strings that replace %1 to %3, so one file covers deferred start,
		// a long wait and a long exec.
		Files.writeString(tscr.toPath(),
			"s0 scr svrname=sc1,class=a,start=%1\nw1 wait %2\ne1 exec sleep %3\n");
		ysTestSvr.startAll();
		svr = ysTestSvr.client();
		db = ysTestSvr.db();
	}

	@AfterClass
	public static void stop() throws Exception {
		tscr.delete();
		if (db != null) db.close();
		ysTestSvr.stopAll();
	}

	// 行が status 以上になるまで待ち（最大60秒）"status:code" を返す
	static String waitRow(boolean rb, int id, char st) throws Exception {
		// rb selects the batch table keyed by jobid; otherwise the script table keyed by scrid is
		// used. Only the first row returned is read.
		String sql = rb ? "SELECT status,code FROM tbyscsrbsub WHERE svrname='rb1' AND jobid=?"
			: "SELECT status,code FROM tbyscsscsub WHERE svrname='sc1' AND scrid=?";
		String r = null;
		// Polls every 100 ms for up to 60 seconds. r keeps the last row seen, so on timeout the
		// caller gets the last status, or null if no row appeared, and its assertEquals shows it.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			try (ResultSet rs = ysTestSvr.sql(db, sql, id)) {
				if (rs.next()) r = rs.getString(1) + ":" + rs.getInt(2);
			}
			// Status is compared as its first character, so a later status also satisfies the
			// wait. For example, r = "2:3" with st = '1' or '2' ends the loop.
			if (r != null && r.charAt(0) >= st) break;
		}
		return r;
	}

	/**
	 * Request for rb1, job class a, program samrbsvApl1. oper 0 submits and oper 3 cancels, as the
	 * tests use them, and sec is passed as the value. Every call must report result 0.
	 */
	static ysadrbResp job(String pgm, int oper, int jobid, int sec) {
		ysadrbReqd q = new ysadrbReqd();
		q.setOper(oper);
		q.setSvrname("rb1");
		q.setJobclass('a');
		q.setPgmname("samrbsvApl1");
		q.setJobid(jobid);
		q.setData(0, "bt");
		q.setValue(sec);
		ysadrbResp r = (ysadrbResp)svr.execute(pgm, q);
		assertNotNull(r);
		assertEquals(0, r.getResult());
		return r;
	}

	/**
	 * Cancels pass a null file and no data strings; like job, every call must report result 0.
	 */
	static ysadscResp scr(String pgm, int oper, int scrid, String file, String... data) {
		ysadscReqd q = new ysadscReqd();
		q.setOper(oper);
		q.setSvrname("sc1");
		q.setScrid(scrid);
		q.setScrfile(file);
		q.setData(data);
		ysadscResp r = (ysadscResp)svr.execute(pgm, q);
		assertNotNull(r);
		assertEquals(0, r.getResult());
		return r;
	}

	// スクリプトの実行ログ（<scrdir>/sc1/<scrname>_msg）
	static String msg(ysadscResp r) throws Exception {
		// Returns an empty string while the log file does not exist yet, so polling callers see no
		// exception.
		File f = new File("work/scr/sc1/" + r.getScrname() + "_msg");
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	// 実行ログに s が出るまで待つ（最大60秒）
	static String waitMsg(ysadscResp r, String s) throws Exception {
		String m = "";
		// Returns the last text read even on timeout, so the caller's contains check then fails.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !m.contains(s); Thread.sleep(100))
			m = msg(r);
		return m;
	}

	// 2分後の "HH:MM"（日付をまたぐときは飛ばす）。取消が効かなくても wait は2分で終わる
	static String later() {
		LocalTime t = LocalTime.now().plusMinutes(2);
		// If adding two minutes wraps past midnight, for example 23:59 to 00:01, the test is
		// skipped instead of using a time earlier than now.
		Assume.assumeTrue(t.isAfter(LocalTime.now()));
		return String.format("%02d:%02d", t.getHour(), t.getMinute());
	}

	// ジョブ8：samrbsvSubm で投入 → rbsvr → rbexe で samrbsvApl1 が動き、行は status 2・code 3
	@Test
	public void batchJobRuns() throws Exception {
		// All zeros: submit, let the server assign the job id and pass no extra seconds.
		ysadrbResp r = job("samrbsvSubm", 0, 0, 0);
		assertTrue(r.getJobid() > 0);
		assertEquals("2:3", waitRow(true, r.getJobid(), '2'));
	}

	// 実行中のジョブを ysapRbFunc oper 3 で取消すと code 333
	@Test
	public void batchCancel() throws Exception {
		int id = job("ysapRbFunc", 0, 0, 30).getJobid();
		// Waiting for status 1 first makes the cancel hit a running job rather than a queued one.
		assertEquals('1', waitRow(true, id, '1').charAt(0));
		Thread.sleep(300);	// rbexe がプログラムを開始するまで
		job("ysapRbFunc", 3, id, 0);
		assertEquals("2:333", waitRow(true, id, '2'));
	}

	// rbexedef の maxtime を超えたジョブは code 555
	@Test
	public void batchTimeout() throws Exception {
		// 30 seconds of work is passed so the job is expected to outlive the rbexedef maxtime.
		int id = job("samrbsvSubm", 0, 0, 30).getJobid();
		assertEquals("2:555", waitRow(true, id, '2'));
	}

	// ジョブ9：sample1.txt を samscsvSubm で投入、scexe が exec(%1 置換)・exec_a・join・goto を実行し status 2
	@Test
	public void scriptRuns() throws Exception {
		ysadscResp r = scr("samscsvSubm", 0, 0, "sample1.txt", "hello");
		assertEquals("2:0", waitRow(false, r.getScrid(), '2'));
		String m = msg(r);
		assertTrue(m, m.contains("\techo hello"));
		assertTrue(m, m.contains("a1 exec_a,start"));
		assertTrue(m, m.contains("\ta1,end code:0"));	// join が exec_a の終了を待った
		assertTrue(m, m.contains("\tgoto n2"));
		assertTrue(m, m.contains("n2 nop,start"));
		assertFalse(m, m.contains("n1 nop"));
	}

	// start が後の時刻なら実行されず status 0、過ぎた時刻なら実行される
	@Test
	public void scriptStartDefers() throws Exception {
		// late starts two minutes ahead, while now uses 00:00, which has already passed today.
		// Neither waits nor sleeps.
		int late = scr("ysapScFunc", 0, 0, tscr.getName(), later(), "00:00", "0").getScrid();
		int now = scr("ysapScFunc", 0, 0, tscr.getName(), "00:00", "00:00", "0").getScrid();
		assertEquals("2:0", waitRow(false, now, '2'));
		// A wait for '0' returns at the first row seen, so this checks that the deferred script
		// had still not started after now finished.
		assertEquals("0:0", waitRow(false, late, '0'));
		// The deferred row is deleted so it is not left pending after the test.
		ysTestSvr.sql(db, "DELETE FROM tbyscsscsub WHERE svrname='sc1' AND scrid=?", late);
	}

	// 実行中のスクリプトを ysapScFunc oper 3 で取消すと code 333（wait 中と exec 中）
	@Test
	public void scriptCancel() throws Exception {
		// w blocks in its wait step until two minutes from now, while e starts at once and sleeps
		// 30 seconds in exec.
		ysadscResp w = scr("ysapScFunc", 0, 0, tscr.getName(), "00:00", later(), "0");
		ysadscResp e = scr("ysapScFunc", 0, 0, tscr.getName(), "00:00", "00:00", "30");
		// wait と exec に入ってから取消す
		assertTrue(waitMsg(w, "w1 wait,start").contains("w1 wait,start"));
		assertTrue(waitMsg(e, "e1 exec,start").contains("e1 exec,start"));
		// A cancel names only the scrid, so the file is null and no data is sent.
		scr("ysapScFunc", 3, w.getScrid(), null);
		scr("ysapScFunc", 3, e.getScrid(), null);
		assertEquals("2:333", waitRow(false, w.getScrid(), '2'));
		assertEquals("2:333", waitRow(false, e.getScrid(), '2'));
		assertTrue(msg(w).contains("w1 wait,end:333"));
		assertTrue(msg(e).contains("e1 exec,end:333"));
	}

	// rbsvr（17011）に別の型のオブジェクトが来ても応答し、次の要求にも応える
	@Test
	public void rbsvrOtherObject() throws Exception {
		// Each object goes over a fresh connection. The plain string is followed by a ysrbExInf
		// with oper 7, and both must get a ysrbExInf reply with retcode 0.
		brisazo.ysrbsvr.ysrbExInf ping = new brisazo.ysrbsvr.ysrbExInf();
		ping.oper = 7;
		for (Object o : new Object[] { "hello", ping }) {
			try (java.net.Socket s = new java.net.Socket("localhost", 17011)) {
				// The 10 second read timeout keeps a silent server from hanging the test.
				s.setSoTimeout(10000);
				java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(s.getOutputStream());
				out.writeObject(o);
				out.flush();
				Object r = new java.io.ObjectInputStream(s.getInputStream()).readObject();
				assertTrue(r instanceof brisazo.ysrbsvr.ysrbExInf);
				assertEquals(0, ((brisazo.ysrbsvr.ysrbExInf)r).retcode);
			}
		}
	}
}
