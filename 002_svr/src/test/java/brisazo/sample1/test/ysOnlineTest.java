/*
 * End-to-end tests of online services through the real servers, client library and database. All
 * servers start once per class. Rows are tagged with a per-run key S, and D4 and D5 are built from
 * it, so earlier runs do not collide; stop deletes those rows before shutdown. ns talks to the
 * name server directly over TCP, addUser and lg register users and log in or out, and dba sends
 * raw SQL to ysapDbAccess. Each test takes its own client from cli.
 */
package brisazo.sample1.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import brisazo.sample1.com.samdtDbResp;
import brisazo.sample1.com.samdtReqd;
import brisazo.ysapldata.*;
import brisazo.yscommon.yscmTcpCli;
import brisazo.ysoncli.yscliSvr;

// オンライン業務：実サーバ・クライアントライブラリ・DB を通す
public class ysOnlineTest {

	static final String S = "yo" + System.currentTimeMillis();	// このテストの一意キー
	static final String D4 = S + "a", D5 = S + "b", DIV = "div1";
	/**
	 * Uploads land here, and fileTimeNsProc empties the folder at the end.
	 */
	static final File DIR = new File("work/work/ysOnlineTest").getAbsoluteFile();	// sysdef の workdir の中

	@BeforeClass
	public static void start() throws Exception {
		new File("work/work/lbcdir/on1").delete();	// 前回の負荷データを残さない（on1 が起動時に書き直す）
		ysTestSvr.startAll();
	}

	@AfterClass
	public static void stop() throws Exception {
		// try/finally makes the servers stop even when the cleanup SQL fails.
		try (Connection c = ysTestSvr.db()) {
			for (String t : new String[] { "tbyscsuser", "tbyscslogin" })
				ysTestSvr.sql(c, "DELETE FROM " + t + " WHERE division IN (?,?) OR (division=? AND userid=?)", D4, D5, DIV, S);
		} finally {
			ysTestSvr.stopAll();
		}
	}

	static yscliSvr cli() {
		yscliSvr svr = ysTestSvr.client();
		assertNotNull(svr);
		return svr;
	}

	// ns へ procMode の要求を送り dn slot 1 を返す
	static Object ns(int mode) {
		// procMode selects the reply: 0 gives the dispatch table as ysadnsObj and 3 gives the
		// server list with load data as ysadexList.
		ysadexData d = new ysadexData();
		d.procMode = mode;
		d.hdr = new ysadexHdr();
		d.hdr.createObject();
		yscmTcpCli tc = new yscmTcpCli();
		// Both the connect and the send must return 0. The connection carries one request and is
		// closed with term.
		tc.init(0);
		assertEquals(0, tc.clConnect("localhost", 17001, 10));
		assertEquals(0, tc.clSendObj(d));
		Object r = tc.clRecvObj();
		tc.term();
		// The reply is taken from dn slot 1 of its header, and the caller casts it according to
		// the mode.
		return ((ysadexData) r).hdr.getdnObject(1);
	}

	/**
	 * value 7 and the mail address uid@x are fixed so the listing test can check them.
	 */
	static int addUser(yscliSvr svr, String div, String uid, String pw) {
		ysadUser u = new ysadUser();
		u.setDivision(div); u.setUserid(uid); u.setPasswd(pw); u.setValue(7); u.setEmail(uid + "@x");
		// Returns the result code from the reply: 0 on success, and -11 is expected for a
		// duplicate key.
		return ((ysadUser) svr.execute("ysapAdUser", u)).getResult();
	}

	static int lg(yscliSvr svr, String pgm, String div, String uid, String pw) {
		ysadLogin l = new ysadLogin();
		l.setDivision(div); l.setSection("sec1"); l.setUserid(uid); l.setPasswd(pw);
		// section is always sec1, and pgm chooses between login and logout.
		return ((ysadLogin) svr.execute(pgm, l)).getResult();
	}

	/**
	 * max caps the rows returned for a SELECT; statements that return no rows pass 0.
	 */
	static Object dba(yscliSvr svr, String sql, int max) {
		ysadcmReqd q = new ysadcmReqd(1);
		q.setData(0, sql);
		q.setValue(max);
		return svr.execute("ysapDbAccess", q);
	}

	// 振分け表（procMode 0）と負荷データ付きサーバ一覧（procMode 3, lbctype=2）
	@Test
	public void nameServer() throws Exception {
		ysadnsObj o = (ysadnsObj) ns(0);
		assertEquals(0, o.result);
		// Two executables, ns on 17001 and on1 on 17002. Both patterns, ys* and sam*, route to
		// executable 1, which is on1.
		assertEquals(2, o.exeCounts);
		assertEquals("ns", o.exeName[0]); assertEquals(17001, o.portNo[0]);
		assertEquals("on1", o.exeName[1]); assertEquals(17002, o.portNo[1]);
		assertEquals(2, o.ptnCounts);
		assertEquals("ys*", o.ptnFormat[0]); assertEquals(1, o.execNo[0]);
		assertEquals("sam*", o.ptnFormat[1]); assertEquals(1, o.execNo[1]);

		// on1 が書いた負荷データ（処理時間あり）を ns が返すまで待つ（既定値は elapseTime 0）
		yscliSvr svr = cli();
		ysadlbData lb = null;
		// Up to 20 rounds of 500 ms. Each ysapOnTime call gives on1 work to time, and the list is
		// reread until on1's elapseTime rises above the default 0.
		for (int i = 0; i < 20 && (lb == null || lb.elapseTime <= 0); i++) {
			svr.execute("ysapOnTime", new ysadcmReqd(1));
			Thread.sleep(500);
			ysadexList l = (ysadexList) ns(3);
			assertEquals(2, l.getExCounts());
			assertEquals("on1", l.getExName(1)); assertEquals(17002, l.getExPort(1));
			// Slot 0 (ns) must have load data present, but its values are not checked.
			assertNotNull(l.getLbData(0));
			lb = l.getLbData(1);
		}
		assertTrue("no load data of on1", lb.elapseTime > 0);
	}

	// ユーザ登録・ログイン（正/誤）・一覧・ログアウト、サンプル検索 Dba01/02
	@Test
	public void users() {
		yscliSvr svr = cli();
		// u2 is added before u1, so the listing and searches below show results ordered by userid
		// rather than by insertion.
		assertEquals(0, addUser(svr, D4, "u2", "pw2"));
		assertEquals(0, addUser(svr, D4, "u1", "pw1"));
		assertEquals(-11, addUser(svr, D4, "u1", "pw1"));		// 重複キー
		// A wrong password gives -11. The later check that lglist[1] is null confirms that only
		// one login exists.
		assertEquals(-11, lg(svr, "ysapLogin", D4, "u1", "bad"));
		assertEquals(0, lg(svr, "ysapLogin", D4, "u1", "pw1"));

		ysadLogin q = new ysadLogin();
		q.setDivision(D4);
		// Lists the logins of the division, and unused lglist slots are null.
		ysadLglist ll = (ysadLglist) svr.execute("ysapLgDisp", q);
		assertEquals(0, ll.retcode);
		assertEquals("u1", ll.lglist[0].getUserid());
		assertEquals(7, ll.lglist[0].getValue());
		assertNull(ll.lglist[1]);

		assertEquals(0, lg(svr, "ysapLogout", D4, "u1", null));
		// After the first logout no login is left, so the second logout gives -11.
		assertEquals(-11, lg(svr, "ysapLogout", D4, "u1", null));	// ログインなし
		assertNull(((ysadLglist) svr.execute("ysapLgDisp", q)).lglist[0]);

		samdtReqd r = new samdtReqd(1);
		r.setData(0, D4);
		// A limit of 10 returns both users. The limit of 1 below returns only the first, u1.
		r.setValue(10);
		samdtDbResp d = (samdtDbResp) svr.execute("samonsvDba02", r);
		assertEquals(0, d.getRetcode());
		assertEquals(2, d.getDataCounts());
		assertEquals("u1", d.getData(0).getUserid()); assertEquals("pw1", d.getData(0).getPasswd());
		assertEquals("u2", d.getData(1).getUserid()); assertEquals(D4, d.getData(1).getDivision());
		r.setValue(1);												// 件数の上限
		d = (samdtDbResp) svr.execute("samonsvDba01", r);
		assertEquals(0, d.getRetcode());
		assertEquals(1, d.getDataCounts());
		assertEquals("u1", d.getData(0).getUserid());
	}

	// ysapDbAccess の INSERT/UPDATE/SELECT と SQL なしの拒否
	@Test
	public void dbAccess() throws Exception {
		yscliSvr svr = cli();
		String w = " WHERE division='" + D5 + "'";
		// Inserts two rows into division D5 through the raw SQL path: a with value 1 and b with
		// value 2.
		ysadDbData d = (ysadDbData) dba(svr, "INSERT INTO tbyscsuser VALUES('" + D5 + "','a','p',1,null,null),('"
			+ D5 + "','b','p',2,null,null)", 0);
		assertEquals(0, d.getResult());
		// The lowercase keyword with a leading space is still executed as an UPDATE, as the direct
		// read below confirms.
		d = (ysadDbData) dba(svr, " update tbyscsuser SET value=42" + w + " AND userid='b'", 0);
		assertEquals(0, d.getResult());
		try (Connection c = ysTestSvr.db()) {
			ResultSet rs = ysTestSvr.sql(c, "SELECT value FROM tbyscsuser WHERE division=? AND userid='b'", D5);
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
		// An UPDATE on division '-' must give -5.
		assertEquals(-5, ((ysadDbData) dba(svr, "UPDATE tbyscsuser SET value=1 WHERE division='-'", 0)).getResult());

		// With max 1 and ORDER BY userid DESC, only the row b/42 comes back, while getRowLast
		// still counts both rows.
		d = (ysadDbData) dba(svr, "SELECT userid, value FROM tbyscsuser" + w + " ORDER BY userid DESC", 1);
		assertEquals(0, d.getResult());
		assertEquals(2, d.getClmCounts());
		assertEquals("value", d.getClmName(1));
		assertEquals(1, d.getDataCounts());						// 上限 1 件、全件数は 2
		assertEquals(2, d.getRowLast());
		assertArrayEquals(new String[] { "b", "42" }, d.getDbRow(0).getRowData());

		// A null SQL string gives -1. An empty string may give either no reply or a negative
		// result.
		assertEquals(-1, ((ysadDbData) dba(svr, null, 0)).getResult());
		Object e = dba(svr, "", 0);
		assertTrue(e == null || ((ysadDbData) e).getResult() < 0);
	}

	// 32KB 単位のファイル上げ下げ、ysapOnTime の待機とエコー、ysapNsProc の拒否
	@Test
	public void fileTimeNsProc() throws Exception {
		yscliSvr svr = cli();
		// 80000 seeded random bytes are sent in chunks of 32768, 32768 and 14464, so the upload
		// takes three calls and sets endFlag only on the last.
		byte[] src = new byte[80000];
		new Random(7).nextBytes(src);
		int p = 0, n = 0;
		ysadFile f, r;
		do {
			f = new ysadFile();
			// procSize is this chunk's byte offset within up.bin under DIR.
			f.remotePath = DIR.getPath(); f.remoteFile = "up.bin"; f.procSize = p;
			f.dataSize = Math.min(32768, src.length - p);
			f.data = Arrays.copyOfRange(src, p, p + f.dataSize);
			p += f.dataSize;
			f.endFlag = p >= src.length ? 1 : 0;
			assertEquals(0, ((ysadFile) svr.execute("ysapFilex", f)).result);
		} while (f.endFlag == 0);
		assertArrayEquals(src, Files.readAllBytes(new File(DIR, "up.bin").toPath()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The last request is reused for the download with upDown 1 and offset 0. Each reply's
		// procSize is fed back as the next offset.
		f.upDown = 1; f.procSize = 0; f.data = null; f.endFlag = 0;
		do {
			r = (ysadFile) svr.execute("ysapFilex", f);
			assertEquals(0, r.result);
			assertTrue(r.dataSize <= 32768);
			out.write(r.data, 0, r.dataSize);
			f.procSize = r.procSize;
		} while (r.endFlag == 0 && ++n < 10);
		assertEquals(2, n);											// 3 回目で終わり
		assertArrayEquals(src, out.toByteArray());
		f.remoteFile = "none.bin"; f.procSize = 0;
		// A missing remote file gives -1.
		assertEquals(-1, ((ysadFile) svr.execute("ysapFilex", f)).result);

		// ysapNsProc gives the client no reply object.
		assertNull(svr.execute("ysapNsProc", new ysadcmReqd(1)));

		ysadcmReqd q = new ysadcmReqd(1);
		q.setData(0, "wait");
		// Value 1 makes ysapOnTime wait at least one second, which the elapsed time checks, and
		// the data and value must come back unchanged.
		q.setValue(1);
		long t = System.currentTimeMillis();
		ysadcmResp a = (ysadcmResp) svr.execute("ysapOnTime", q);
		assertTrue(System.currentTimeMillis() - t >= 1000);
		assertEquals("wait", a.getData(0));
		assertEquals(1, a.getValue());
		for (File x : DIR.listFiles()) x.delete();
	}

	// div1 でログインし ysapUsPrint が .tex と tbysprdata 行を作り、ysapPrProc が両方消す
	@Test
	public void print() throws Exception {
		yscliSvr svr = cli();
		// The user is keyed by S in div1 so stop can delete it, and the login must come before the
		// print request.
		assertEquals(0, addUser(svr, DIV, S, "pw"));
		assertEquals(0, lg(svr, "ysapLogin", DIV, S, "pw"));
		ysadLogin q = new ysadLogin();
		q.setDivision(DIV);
		assertEquals(0, ((ysadcsData) svr.execute("ysapUsPrint", q)).value);

		StringBuilder tex = new StringBuilder();
		int rows = 0;
		try (Connection c = ysTestSvr.db()) {
			// ログインの division/userid が次の取引に渡って行に入る
			ResultSet rs = ysTestSvr.sql(c, "SELECT dataid, tranid, txfile FROM tbysprdata WHERE division=? AND userid=?", DIV, S);
			while (rs.next()) {
				rows++;
				// Each row names its output file as tranid followed by txfile plus .tex, under
				// work/prout.
				File tx = new File("work/prout", rs.getString(2) + rs.getString(3) + ".tex");
				assertTrue(tx.getPath(), tx.isFile());
				tex.append(new String(Files.readAllBytes(tx.toPath())));
				ysadprReq1 r = new ysadprReq1();
				r.setDataid(rs.getInt(1)); r.setTranid(rs.getString(2)); r.setTxfile(rs.getString(3));
				// ysapPrProc must remove both the file and the row, so a second call for the same
				// row gives -11.
				assertEquals(0, ((ysadcmResp) svr.execute("ysapPrProc", r)).getResult());
				assertFalse(tx.exists());
				assertEquals(-11, ((ysadcmResp) svr.execute("ysapPrProc", r)).getResult());	// 行なし
			}
			assertTrue(rows > 0);
			// After the loop, no print rows remain for this user.
			assertFalse(ysTestSvr.sql(c, "SELECT 1 FROM tbysprdata WHERE userid=?", S).next());
		}
		// The collected .tex text must contain the user id and a LaTeX document start, and must
		// not contain "<=".
		assertTrue(tex.toString(), tex.indexOf("userid   " + S) >= 0);
		assertTrue(tex.indexOf("\\begin{document}") >= 0);
		assertFalse(tex.indexOf("<=") >= 0);
	}
}
