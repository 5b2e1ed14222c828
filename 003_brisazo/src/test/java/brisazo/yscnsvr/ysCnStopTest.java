/*
 * Checks that the stop tool returns -4 when nothing listens at the port in its definition file.
 */
package brisazo.yscnsvr;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// 停止ツール yscnStop1
public class ysCnStopTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// サーバが動いていない（接続できない）停止は失敗を返す
	@Test public void stopFailureReported() throws Exception {
		int port;
		// Opening and then closing a socket on port 0 yields a loopback port that nothing listens
		// on afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		File f = tmp.newFile("onsvrdef.txt");
		Files.writeString(f.toPath(), "[on1]\nhostname=localhost\nportno=" + port + "\n");
		assertEquals(-4, new yscnStop1().process(new String[] { "-sonsvr", "-f" + f.getPath(), "-non1" }));
	}
}
