/*
 * Shared test support. It launches java child processes with the test classpath, starts the server
 * kinds in order with yscnMain, stops them in reverse order, and polls TCP ports until all are
 * open or all are closed. It also builds a name-server client from the client definition and a
 * JDBC connection from the DB settings in the system definition, and offers a helper that binds
 * SQL parameters. All paths are relative to the working folder.
 */
package brisazo.sample1.test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import brisazo.yscommon.yscminParm;
import brisazo.ysoncli.yscliMgr;
import brisazo.ysoncli.yscliSvr;

/**
 * テスト用：README のとおりにサンプルのサーバを起動・停止し、クライアントと DB 接続を渡す。
 * 作業フォルダはリポジトリのトップ（surefire の workingDirectory）。
 */
public class ysTestSvr {

	public static final String sysDef = "conf/sysdef.txt";
	public static final String cliDef = "conf/clidef.txt";
	// 起動順（rbexe/scexe は親の rbsvr/scsvr に登録する）
	public static final String[] kinds = { "onsvr", "rbsvr", "scsvr", "rbexe", "scexe" };
	/**
	 * Six ports, one per server instance rather than one per kind. ysStartStopTest's list follows
	 * the same order.
	 */
	public static final int[] ports = { 17001, 17002, 17011, 17031, 17021, 17041 };

	// java <args> のプロセス（CLASSPATH はテストのクラスパス、出力はまとめる）
	public static ProcessBuilder java(String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add("java");
		for (String a : args) cmd.add(a);
		// Errors are merged into standard output so one redirect captures both.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("CLASSPATH",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		return pb;
	}

	// java <args> を別プロセスで実行し、終了コードを返す
	public static int run(String... args) throws Exception {
		// Output goes to work/test_run.txt, which each run overwrites, so the folder must exist
		// first.
		new File("work").mkdirs();
		Process p = java(args).redirectOutput(new File("work/test_run.txt")).start();
		// A child still running after 60 seconds is killed and reported as -999, so callers see a
		// nonzero code.
		if (!p.waitFor(60, TimeUnit.SECONDS)) { p.destroyForcibly(); return -999; }
		return p.exitValue();
	}

	public static boolean portOpen(int port) {
		try (Socket s = new Socket()) {
			// The 500 ms connect timeout keeps each probe short.
			s.connect(new InetSocketAddress("localhost", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 全ポートが open (up=true) / closed (up=false) になるまで待つ
	public static boolean waitPorts(boolean up, int seconds) throws Exception {
		return await(() -> {
			for (int p : ports)
				if (portOpen(p) != up) return false;
			return true;
		}, seconds);
	}

	// 条件が成り立つまで待つ（最大 seconds 秒）
	public static boolean await(BooleanSupplier c, int seconds) throws Exception {
		// The condition is tested before the deadline, so one that is already true returns at
		// once. It is retested every 300 ms, so 30 seconds gives about 100 tries.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(300);
		}
		return true;
	}

	public static void startAll() throws Exception {
		for (String k : kinds) {
			run("brisazo.yscnsvr.yscnMain", "-s" + k, "-f" + sysDef);
			// A pause after each kind gives it time to come up, because rbexe and scexe register
			// with servers started earlier in the list.
			Thread.sleep(1500);
		}
		// Throwing makes a class's @BeforeClass fail instead of running tests without servers.
		if (!waitPorts(true, 30)) throw new IllegalStateException("servers did not start");
	}

	public static void stopAll() throws Exception {
		// Reverse order stops the exe processes before their parent servers.
		for (int i = kinds.length - 1; i >= 0; i--)
			run("brisazo.yscnsvr.yscnMain", "-s" + kinds[i], "-f" + sysDef, "-p");
		// The result is ignored, so stopAll does not fail when ports stay open.
		waitPorts(false, 60);
	}

	// 名前サーバ経由のクライアント（マネージャは振分け表を取ったら不要）
	public static yscliSvr client() {
		yscliMgr mgr = new yscliMgr();
		// Returns null when init fails, and callers assert that the client is non-null.
		if (mgr.init(cliDef, "cli1") != 0) return null;
		return mgr.getCliSvr();
	}

	public static Connection db() throws Exception {
		yscminParm prm = new yscminParm();
		prm.init(sysDef);
		return DriverManager.getConnection(prm.getValue("dburl"), prm.getValue("dbuser"), prm.getValue("dbpassword"));
	}

	// 値をパラメータで渡す SQL（SELECT は結果、更新系は null）
	public static ResultSet sql(Connection c, String sql, Object... values) throws Exception {
		// The statement stays open because the returned ResultSet still depends on it.
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
		return ps.execute() ? ps.getResultSet() : null;
	}
}
