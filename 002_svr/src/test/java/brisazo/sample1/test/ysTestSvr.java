package brisazo.sample1.test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
	public static final int[] ports = { 17001, 17002, 17011, 17031, 17021, 17041 };

	// java <args> を別プロセスで実行し、終了コードを返す（CLASSPATH はテストのクラスパス）
	public static int run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add("java");
		for (String a : args) cmd.add(a);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.environment().put("CLASSPATH",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File("work/test_run.txt"));
		new File("work").mkdirs();
		Process p = pb.start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) { p.destroyForcibly(); return -999; }
		return p.exitValue();
	}

	public static boolean portOpen(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("localhost", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 全ポートが open (up=true) / closed (up=false) になるまで待つ
	public static boolean waitPorts(boolean up, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			boolean all = true;
			for (int p : ports) all &= (portOpen(p) == up);
			if (all) return true;
			Thread.sleep(300);
		}
		return false;
	}

	public static void startAll() throws Exception {
		for (String k : kinds) {
			run("brisazo.yscnsvr.yscnMain", "-s" + k, "-f" + sysDef);
			Thread.sleep(1500);
		}
		if (!waitPorts(true, 30)) throw new IllegalStateException("servers did not start");
	}

	public static void stopAll() throws Exception {
		for (int i = kinds.length - 1; i >= 0; i--)
			run("brisazo.yscnsvr.yscnMain", "-s" + kinds[i], "-f" + sysDef, "-p");
		waitPorts(false, 60);
	}

	// 名前サーバ経由のクライアント（マネージャは振分け表を取ったら不要）
	public static yscliSvr client() {
		yscliMgr mgr = new yscliMgr();
		if (mgr.init(cliDef, "cli1") != 0) return null;
		return mgr.getCliSvr();
	}

	public static Connection db() throws Exception {
		yscminParm prm = new yscminParm();
		prm.init(sysDef);
		return DriverManager.getConnection(prm.getValue("dburl"), prm.getValue("dbuser"), prm.getValue("dbpassword"));
	}
}
