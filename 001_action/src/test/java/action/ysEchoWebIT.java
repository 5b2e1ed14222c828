/*
 * Integration test for the echo page that Jetty serves, run once while the online servers are up
 * and again after they are stopped. echoPage copies the client definition to where the web app
 * reads it and starts the servers through onsvr. It posts once through post, stops the servers in
 * a finally block, then posts again. onsvr polls ports 17001 and 17002 with portOpen until they
 * match the expected state.
 */
package action;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * ジョブ2b：Jetty（pom の pre-integration-test で起動）のエコー画面。作業フォルダはリポジトリのトップ。
 */
public class ysEchoWebIT {

	// オンラインサーバ（ns, on1）を README のとおり yscnMain で起動・停止し、ポートを待つ（opt "-p" で停止）
	static void onsvr(String... opt) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "brisazo.yscnsvr.yscnMain", "-sonsvr", "-fconf/sysdef.txt"));
		cmd.addAll(Arrays.asList(opt));
		// Output is discarded so the child cannot block on a full pipe, and CLASSPATH reuses the
		// test's own classpath so yscnMain can be found.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.environment().put("CLASSPATH",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		assertTrue(pb.start().waitFor(60, TimeUnit.SECONDS));
		// With no options the servers are expected up, and with "-p" they are expected down. The
		// loop polls both ports up to 100 times at 300 ms, about 30 seconds, and then asserts on
		// 17002 alone.
		boolean up = opt.length == 0;
		for (int t = 0; t < 100 && (portOpen(17001) != up || portOpen(17002) != up); t++)
			Thread.sleep(300);
		assertEquals(up, portOpen(17002));
	}

	static boolean portOpen(int port) {
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String post(String data) throws Exception {
		// The port comes from the jetty.port system property and defaults to 8080. The body is the
		// single form field data=<value>, and setDoOutput makes the request a POST.
		URL url = new URL("http://localhost:" + System.getProperty("jetty.port", "8080") + "/echo.do");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("data=" + data).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	// サーバ稼働中は 10 回のエコーが成功してカウンタ 10、停止中は負のカウンタで画面は表示される
	@Test
	public void echoPage() throws Exception {
		// README のとおりクライアント定義を Jetty の作業フォルダからの相対名へコピー
		File cli = new File(System.getProperty("jetty.dir", "."), "c:\\yscsoltp\\conf\\clidef.txt");
		Files.copy(new File("conf/clidef.txt").toPath(), cli.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			String page;
			try {
				onsvr();
				page = post("hello");
			} finally {
				// Stopping in finally means a failed first post does not leave the servers running
				// for later tests.
				onsvr("-p");
			}
			// With the servers up, the page must show counter 10 and echo the input back in its
			// field. After the stop, the same post must still return 200 but with a negative
			// counter.
			assertTrue(page, page.contains("<span id=\"counter\">10</span>") && page.contains("value=\"hello\""));
			page = post("hello");
			assertTrue(page, page.matches("(?s).*<span id=\"counter\">-\\d+</span>.*"));
		} finally {
			// The copied client definition is removed even when an assertion fails.
			cli.delete();
		}
	}
}
