/*
 * Tests the rbexe side: ysrbexResp sends results taken from a queue, and ysrbexProc.process starts
 * up. memLog keeps every log line in memory so tests can search the messages. respWithoutInfo
 * feeds four results and reads which job IDs were tried. jobDirFails runs process in a daemon
 * thread with a stubbed connection and a file where the job folder should go, and expects it to
 * end.
 */
package brisazo.ysrbexe;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexHdr;
import brisazo.ysapldata.ysadexInf;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDataQue;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmsvObj;

// rbexe: 実行結果の返送スレッド ysrbexResp と起動処理 ysrbexProc
public class ysRbexeTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// ログを行で持つ
	static class memLog extends yscmlgFunc {
		List<String> lines = new ArrayList<String>();
		@Override synchronized public void putLog(String msg, int no) {
			// The number -999 appends nothing; any other number is appended straight after the
			// message. So send error,jobid: with 5 is stored as send error,jobid:5, and find on
			// that prefix returns 5. The methods are synchronized because the response thread logs
			// while the test reads.
			lines.add(msg + (no == -999 ? "" : String.valueOf(no)));
		}
		synchronized boolean has(String s) {
			for (String l : lines) if (l.contains(s)) return true;
			return false;
		}
		synchronized List<String> find(String s) {
			List<String> r = new ArrayList<String>();
			for (String l : lines) if (l.contains(s)) r.add(l.substring(l.indexOf(s) + s.length()));
			return r;
		}
	}

	// 結果キューの一件（jobid<0 は dn 0 なし、hdr=false はヘッダなし）
	static yscmsvObj result(boolean hdr, int jobid) {
		// hdr false leaves hdr null, and a negative jobid leaves down slot 0 empty.
		ysadexData d = new ysadexData();
		if (hdr) {
			d.hdr = new ysadexHdr();
			d.hdr.createObject();
			if (jobid >= 0) {
				ysadexInf inf = new ysadexInf();
				inf.jobId = jobid;
				d.hdr.putdnObject(0, inf);
			}
		}
		yscmsvObj o = new yscmsvObj();
		o.objData = d;
		return o;
	}

	// ヘッダや情報のない結果は送らず、前のジョブとしても送らない
	@Test public void respWithoutInfo() throws Exception {
		memLog lg = new memLog();
		ysrbexProc pr = new ysrbexProc();
		pr._lg = lg;
		pr._svName = "a9";		// 親サーバは未設定なので送信は失敗としてログに出る
		yscmDataQue q = new yscmDataQue();
		q.init(lg, 5);
		ysrbexResp rs = new ysrbexResp("rbexResp", 0, pr, q);
		// Only the two results with a header and a down slot 0, jobs 5 and 7, should be sent. The
		// other two must be skipped without reusing job 5's info.
		q.setData(result(false, 0));
		q.setData(result(true, 5));
		q.setData(result(true, -1));
		q.setData(result(true, 7));
		// Polls every 50 ms for up to 10 s, until job 7's send error is logged or the thread has
		// died.
		for (long end = System.currentTimeMillis() + 10000;
				System.currentTimeMillis() < end && !lg.has("send error,jobid:7") && rs.isAlive(); Thread.sleep(50));
		rs.term();
		q.term();
		rs.join(10000);
		assertFalse(rs.isAlive());
		assertEquals(List.of("5", "7"), lg.find("send error,jobid:"));
		// No logged line containing exception means the headerless and empty results were skipped
		// without an exception being logged.
		assertFalse(lg.has("exception"));
	}

	// 作業フォルダが作れなければ起動は失敗で終わる（待ち続けない）
	@Test public void jobDirFails() throws Exception {
		memLog lg = new memLog();
		File f = tmp.newFile("notdir");
		yscnStmt prm = new yscnStmt();
		prm.setSvName("a9");
		prm.setJobDir(f.getPath());
		prm.setFileSeparator(File.separator);
		// The stub supplies the log, portno 1, svrname rb9 and a host, so process reaches the job
		// folder step under a path that is a file.
		yscnSvProc cn = new yscnSvProc() {
			@Override public yscmlgFunc getLogFunc() { return lg; }
			@Override public String getValue(String key) {
				return key.equals("portno") ? "1" : key.equals("svrname") ? "rb9" : null;
			}
			@Override public String getRbHostName(String svrname) { return "localhost"; }
			@Override public int getRbPortNo(String svrname) { return 1; }
		};
		ysrbexProc pr = new ysrbexProc();
		Thread t = new Thread(() -> pr.process(cn, prm));
		t.setDaemon(true);
		t.start();
		// Waits up to 20 s. A thread still alive afterwards means process kept waiting instead of
		// failing.
		t.join(20000);
		assertFalse(t.isAlive());
		assertFalse(new File(f, "rb9").exists());
		assertTrue(lg.has("exProc:initProc() ended:"));
	}
}
