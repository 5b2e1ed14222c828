/*
 * Tests job dispatch in ysrbMgr without a database. setUp loads a resource definition in which
 * program pe needs resource A exclusively, initialises the manager, stops its dispatch thread and
 * swaps its private _jb for fakeJob. Each test registers execution servers with procReq oper 10,
 * stops classes with oper 11, and queues jobs in fakeJob. It then sends an oper 0 request and
 * calls execJob directly. Finally it checks which host, class and job each recorded oper 12 send
 * carried.
 */
package brisazo.ysrbsvr;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadrbData;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscommon.yscmlgFunc;

// ysrbMgr の振分け: 実行サーバの登録(oper 10/11)と execJob を直接呼ぶ（DB と送信は fakeJob）
public class ysRbMgrTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// DB の待ちジョブと実行サーバへの送信の代わり
	static class fakeJob extends ysrbJob {
		List<ysadrbData> wait = new ArrayList<ysadrbData>();
		List<String> sent = new ArrayList<String>();	// "ホスト:クラス:jobid"
		Set<String> down = new HashSet<String>();		// 送信に失敗するホスト
		/**
		 * it holds the current selection between selOpen and selClose, and selGet returns null
		 * once it runs out.
		 */
		Iterator<ysadrbData> it;

		void add(int jobid, char jobclass, String pgm) {
			ysadrbData d = new ysadrbData();
			d.jobid = jobid;
			d.jobclass = jobclass;
			d.pgmname = pgm;
			wait.add(d);
		}
		@Override public int selOpen(char c) {
			List<ysadrbData> l = new ArrayList<ysadrbData>();
			// Jobs of class c are offered in the order they were added.
			for (ysadrbData d : wait) if (d.jobclass == c) l.add(d);
			it = l.iterator();
			return 0;
		}
		@Override public ysadrbData selGet() { return it.hasNext() ? it.next() : null; }
		@Override public int selClose() { it = null; return 0; }
		@Override public int execJob(ysadrbData d) { wait.remove(d); return 0; }
		@Override public int endJob(ysadrbData d) { return 0; }
		@Override public int sendExInf(ysrbExInf x) {
			// Every send to a host in down fails with -1. Only oper 12 messages are recorded in
			// sent.
			if (down.contains(x.execHost)) return -1;
			if (x.oper == 12) sent.add(x.execHost + ":" + x.jobClass + ":" + x.data.jobid);
			return 0;
		}
		@Override public void term() {}
	}

	ysrbProc pr = new ysrbProc();
	ysrbMgr mg;
	fakeJob jb = new fakeJob();

	@Before public void setUp() throws Exception {
		File f = tmp.newFile("rscdef.txt");
		Files.writeString(f.toPath(), "pe=A,E\n");
		pr._lg = new yscmlgFunc();
		pr._prm = new yscnStmt();		// dbdriver なし
		// The table has 8 entries and is loaded from the file containing pe=A,E.
		assertEquals(0, pr._rs.init(pr._lg, 8, f.getPath()));
		mg = pr._mg;
		mg.init(pr);
		// 振分けスレッドを止め、execJob はテストから呼ぶ
		ysrbThread te = (ysrbThread)get("_te");
		te.term();
		te.join();
		// _jb is replaced after init and after the thread has stopped, so every later select and
		// send goes to jb.
		Field jf = ysrbMgr.class.getDeclaredField("_jb");
		jf.setAccessible(true);
		jf.set(mg, jb);
	}

	@After public void tearDown() {
		mg.term();
	}

	Object get(String name) throws Exception {
		Field f = ysrbMgr.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(mg);
	}

	// 実行サーバ host のクラス c の登録(oper 10)・停止(oper 11)
	int req(int oper, String host, char c) {
		ysrbExInf x = new ysrbExInf();
		x.oper = oper;
		x.execHost = host;
		x.jobClass = c;
		x.clsExPort = 1;
		x.maxSvExec = 4;
		// Each class allows 2 concurrent jobs and each host 4. So in twoHosts, h1 takes jobs 1 and
		// 2, and job 3 goes to h2.
		x.maxClsExec = 2;
		return mg.procReq(x);
	}

	// 二つ目の実行サーバにも振り分ける（一つ目のクラス走査の後で落ちない）
	@Test public void twoHosts() {
		assertEquals(0, req(10, "h1", 'a'));
		assertEquals(0, req(10, "h2", 'a'));
		jb.add(1, 'a', "p1");
		jb.add(2, 'a', "p1");
		jb.add(3, 'a', "p1");
		mg.procReq(new ysrbExInf());		// oper 0: 投入
		mg.execJob();
		assertEquals(List.of("h1:a:1", "h1:a:2", "h2:a:3"), jb.sent);
	}

	// 停止したクラスには振り分けない（同じホストの他のクラスは動いている）
	@Test public void inactiveClass() {
		assertEquals(0, req(10, "h1", 'a'));
		assertEquals(0, req(10, "h1", 'b'));
		assertEquals(0, req(11, "h1", 'b'));
		jb.add(1, 'b', "p1");
		jb.add(2, 'a', "p1");
		mg.procReq(new ysrbExInf());
		mg.execJob();
		assertEquals(List.of("h1:a:2"), jb.sent);
		assertEquals(0, req(10, "h1", 'b'));
		mg.execJob();
		assertEquals(List.of("h1:a:2", "h1:b:1"), jb.sent);
	}

	// 送信に失敗したジョブの枠・多重度・資源は戻り、サーバが戻れば同じジョブが動く
	@Test public void sendFails() {
		assertEquals(0, req(10, "h1", 'a'));
		jb.add(1, 'a', "pe");
		jb.down.add("h1");
		mg.procReq(new ysrbExInf());
		mg.execJob();
		assertEquals(List.of(), jb.sent);
		// The failed send must release pe's lock on A, leaving an empty table, which is shown as a
		// single space.
		assertEquals(" ", pr._rs.dspRscLock());
		jb.down.clear();
		// h1 is registered again after its failed send, before job 1 is sent again together with
		// job 2.
		assertEquals(0, req(10, "h1", 'a'));
		jb.add(2, 'a', "p1");
		mg.procReq(new ysrbExInf());
		mg.execJob();
		assertEquals(List.of("h1:a:1", "h1:a:2"), jb.sent);
	}
}
