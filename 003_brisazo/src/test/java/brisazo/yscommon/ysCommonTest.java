/*
 * Runs the definition file readers against one small file. Also checks that the data queue blocks
 * when full, returns null when empty, and wakes a waiting reader on term.
 */
package brisazo.yscommon;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadexList;

// 定義ファイルの読込み (yscminParm/Stmt/Name/Proc) とキュー yscmDataQue の停止
public class ysCommonTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void readers() throws Exception {
		File f = tmp.newFile("def.txt");
		// The file holds a top-level key with spaces, comments both at the line start and
		// indented, a value containing '=', and an empty last section rb1.
		Files.writeString(f.toPath(), "# c\n top = 1 \n\n[ns]\nportno=17001\n  # c2\nhostname = localhost\n"
			+ "[on1]\nportno = 17002\nmaxexec=4=x\n[rb1]\n");
		// A path that does not exist, for the error cases.
		String bad = f.getPath() + "x";
		yscminParm pa = new yscminParm();
		assertEquals(0, pa.init(f.getPath()));
		assertEquals("1", pa.getValue("top"));		// 前後の空白は除く
		assertNull(pa.getValue("portno"));			// 節の中のキーは含まない
		assertNull(pa.getValue("# c"));
		assertTrue(new yscminParm().init(bad) < 0);
		yscminStmt st = new yscminStmt();
		assertEquals(0, st.init(f.getPath()));
		assertEquals("localhost", st.getSvValue("ns", "hostname"));
		assertEquals("4=x", st.getSvValue("on1", "maxexec"));	// 最初の = で分ける
		assertNull(st.getSvValue("on1", "hostname"));
		assertNull(st.getSvValue("xx", "portno"));
		assertTrue(new yscminStmt().init(bad) < 0);
		ysadexList l = new yscminName().init(f.getPath());
		assertEquals(3, l.getExCounts());			// 節はファイルの順
		assertEquals("ns", l.getExName(0));
		assertEquals(17001, l.getExPort(0));
		assertEquals("on1", l.getExName(1));
		assertEquals(17002, l.getExPort(1));
		assertEquals("rb1", l.getExName(2));
		// rb1 has no portno, so its port is 0.
		assertEquals(0, l.getExPort(2));
		assertNull(new yscminName().init(bad));
		yscminProc pr = new yscminProc();
		assertEquals(0, pr.init(f.getPath(), "on1"));
		assertEquals("17002", pr.getValue("portno"));
		assertNull(pr.getValue("hostname"));
		assertTrue(new yscminProc().init(f.getPath(), "xx") < 0);
		assertTrue(new yscminProc().init(bad, "on1") < 0);
	}

	@Test(timeout = 20000) public void queueStops() throws Exception {
		yscmDataQue q = new yscmDataQue();
		// Capacity 1 with no log, so a second setData has to wait.
		q.init(null, 1);
		long t = System.currentTimeMillis();
		assertNull(q.getData());					// 空なら少し待って null
		assertTrue(System.currentTimeMillis() - t < 3000);
		yscmsvObj a = new yscmsvObj(), b = new yscmsvObj();
		q.setData(a);
		Thread put = new Thread(() -> q.setData(b));	// 満杯の間は待つ
		put.start();
		// Still alive after 300 ms shows the full queue blocked the producer. Taking a then frees
		// the slot.
		put.join(300);
		assertTrue(put.isAlive());
		assertSame(a, q.getData());
		put.join(2000);
		assertFalse(put.isAlive());
		assertSame(b, q.getData());
		// 待っている getData は term で直ちに null を返す
		Object[] got = {a};
		Thread get = new Thread(() -> got[0] = q.getData());
		get.start();
		Thread.sleep(200);
		t = System.currentTimeMillis();
		q.term();
		get.join(2000);
		assertFalse(get.isAlive());
		// Finishing within 500 ms shows term wakes the waiter instead of the waiter timing out.
		assertTrue(System.currentTimeMillis() - t < 500);
		assertNull(got[0]);
	}
}
