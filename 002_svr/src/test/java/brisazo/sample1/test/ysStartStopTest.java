/*
 * Tests starting and stopping servers. startStopAll boots every kind through ysTestSvr, checks
 * that each server's log was rewritten and records its port activation, then stops all servers and
 * waits for the ports and the yscnStart processes to go. startStopOne launches only on1 with
 * yscnStart, stops it with yscnStop, and expects a second stop to fail.
 */
package brisazo.sample1.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

public class ysStartStopTest {

	// <種類>_<名前>（ysTestSvr.ports と同じ順）
	static final String[] svrs = { "onsvr_ns", "onsvr_on1", "rbsvr_rb1", "scsvr_sc1", "rbexe_a1", "scexe_a1" };

	@AfterClass
	public static void stop() throws Exception { ysTestSvr.stopAll(); }

	/**
	 * Scans the command line of every OS process. A process whose command line cannot be read
	 * counts as not matching.
	 */
	static boolean noStartProc() {
		return ProcessHandle.allProcesses()
			.noneMatch(h -> h.info().commandLine().orElse("").contains("brisazo.yscnsvr.yscnStart"));
	}

	// ジョブ1：yscnMain で全種類を起動（ログに activated、ポートが開く）し、-p で全停止（ポートが閉じ、プロセスが終わる）
	@Test
	public void startStopAll() throws Exception {
		// A log older than two seconds before the start is treated as left over from an earlier
		// run.
		long t0 = System.currentTimeMillis() - 2000;
		ysTestSvr.startAll();
		for (int i = 0; i < svrs.length; i++) {
			// The path comes from the name: onsvr_ns gives work/log/logsv/onsvr_ns/nslog.log,
			// because substring(6) drops the kind prefix.
			File log = new File("work/log/logsv/" + svrs[i] + "/" + svrs[i].substring(6) + "log.log");
			assertTrue(svrs[i] + " log is old", log.lastModified() >= t0);
			String txt = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			// ports[i] must line up with svrs[i], for example onsvr_on1 with 17002. The space
			// before activated is optional.
			assertTrue(svrs[i], txt.matches("(?s).*portNo\\(" + ysTestSvr.ports[i] + "\\) ?activated.*"));
		}
		ysTestSvr.stopAll();
		// One second is enough here because stopAll has already waited up to 60 seconds for the
		// ports.
		assertTrue("ports still open", ysTestSvr.waitPorts(false, 1));
		assertTrue("yscnStart still running", ysTestSvr.await(ysStartStopTest::noStartProc, 30));
	}

	// ジョブ1：yscnStart で on1 だけを起動し、yscnStop（オンラインサーバ定義）で止める（止まっていれば失敗）
	@Test
	public void startStopOne() throws Exception {
		// Not waited on, because the test expects yscnStart to keep running while on1 runs; its
		// output is discarded.
		Process p = ysTestSvr.java("brisazo.yscnsvr.yscnStart", "-sonsvr", "-f" + ysTestSvr.sysDef, "-non1")
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			assertTrue("on1 did not start", ysTestSvr.await(() -> ysTestSvr.portOpen(17002), 30));
			assertEquals(0, ysTestSvr.run("brisazo.yscnsvr.yscnStop", "-sonsvr", "-fconf/onsvrdef.txt", "-non1"));
			assertTrue("port still open", ysTestSvr.await(() -> !ysTestSvr.portOpen(17002), 30));
			assertTrue("yscnStart still running", p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
			// 止まったサーバをもう一度止めると失敗を報告する（終了コードが 0 でない）
			assertNotEquals(0, ysTestSvr.run("brisazo.yscnsvr.yscnStop", "-sonsvr", "-fconf/onsvrdef.txt", "-non1"));
		} finally {
			// Kills the launcher if an assertion failed before it ended.
			p.destroyForcibly();
		}
	}
}
