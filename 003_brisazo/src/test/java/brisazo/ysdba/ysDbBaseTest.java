/*
 * Checks that ysdbBase returns -1 from dbCommit when commit throws. It uses a driver that accepts
 * only jdbc:ysfail: URLs and returns a proxy connection.
 */
package brisazo.ysdba;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Test;

// DB 基底 ysdbBase（コミットに失敗する接続を返すテスト用ドライバ）
public class ysDbBaseTest {

	public static class FailDriver implements Driver {
		static { try { DriverManager.registerDriver(new FailDriver()); } catch (SQLException e) { throw new RuntimeException(e); } }
		public Connection connect(String url, Properties info) {
			if (!acceptsURL(url)) return null;
			return (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "commit": throw new SQLException("commit refused");
					case "getAutoCommit": return false;
					case "isClosed": return false;
					default: return null;
					}
				});
		}
		public boolean acceptsURL(String url) { return url.startsWith("jdbc:ysfail:"); }
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
		public int getMajorVersion() { return 1; }
		public int getMinorVersion() { return 0; }
		public boolean jdbcCompliant() { return false; }
		public Logger getParentLogger() { return null; }
	}

	// コミットの失敗は呼び出し元に返る
	@Test public void commitFailureReturned() {
		ysdbBase db = new ysdbBase();
		assertEquals(0, db.init(FailDriver.class.getName(), "jdbc:ysfail:x", "u", "p", false));
		assertEquals(-1, db.dbCommit());
		db.term();
	}
}
