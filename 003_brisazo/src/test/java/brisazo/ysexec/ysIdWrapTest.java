/*
 * Checks job-ID and script-ID numbering. For each counter the test calls the private makeJobId or
 * makeScrId through reflection with server name tstwrap and expects 1, then 2, then 999999 after
 * the stored value is forced to 999998, and then 1 again. The server must be initialised and its
 * database session opened by dbInit before any call. The finally block rolls that session back
 * with dbTerm(-1), so the counter rows are not kept.
 */
package brisazo.ysexec;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

import brisazo.ysapldata.ysadrbData;
import brisazo.ysapldata.ysadscData;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmlgFunc;

// ジョブID・スクリプトIDの採番 (tbyscsjobid/tbyscsscrid): 初回 1、+1、999999 の次は 1
// 自分の svrname "tstwrap" だけを使い、最後にロールバックするので行は残らない
public class ysIdWrapTest {

	@Test public void idWraps() throws Exception {
		yscnStmt p = new yscnStmt();
		p.setDbDriver("org.mariadb.jdbc.Driver");
		p.setDbUrl("jdbc:mariadb://localhost:3306/brisazo");
		p.setDbUser("brisazo");
		p.setDbPassword("brisazo");
		ysexSvr sv = new ysexSvr();
		assertEquals(0, sv.init(new yscnSvProc(), p, new yscmlgFunc(), "localhost"));
		try {
			assertEquals(0, sv.dbInit());
			Method mj = ysexRbFunc.class.getDeclaredMethod("makeJobId", ysexSvr.class, ysadrbData.class);
			Method ms = ysexScFunc.class.getDeclaredMethod("makeScrId", ysexSvr.class, ysadscData.class);
			mj.setAccessible(true);
			ms.setAccessible(true);
			for (String t : new String[] {"jobid", "scrid"}) {
				int[] want = {1, 2, 999999, 1};
				for (int i = 0; i < want.length; i++) {
					// Before the third call the stored counter is set to 999998, so the third call
					// returns 999999 and the fourth shows the wrap to 1. The update must change
					// exactly one tstwrap row.
					if (i == 2)
						assertEquals(1, sv.dbUpdate("UPDATE tbyscs" + t + " SET " + t + "=999998 WHERE svrname='tstwrap'"));
					int id;
					if (t.equals("jobid")) {
						ysadrbData d = new ysadrbData();
						d.svrname = "tstwrap";
						// The private method returns 0 on success and writes the new number into
						// the data object's jobid, which is then compared with want[i].
						assertEquals(0, mj.invoke(new ysexRbFunc(), sv, d));
						id = d.jobid;
					} else {
						ysadscData d = new ysadscData();
						d.svrname = "tstwrap";
						assertEquals(0, ms.invoke(new ysexScFunc(), sv, d));
						id = d.scrid;
					}
					assertEquals(t + " " + i, want[i], id);
				}
			}
		} finally {
			// This runs even when an assertion fails, so a failed run also leaves no rows.
			sv.dbTerm(-1);	// ロールバック
			sv.term();
		}
	}
}
