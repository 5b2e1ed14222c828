/*
 * Tests report output in two parts. prProc runs the free-form editor on a data file and template
 * t.prtm in a temporary folder and reads back out.tex. dbSvr builds a server from the database
 * settings in conf/sysdef.txt, with its print data, template and output folders under the
 * temporary folder, for openPrint and closePrint. tearDown deletes this test's division from
 * tbysprdef and tbysprdata after every test, including the file-only ones, so the database must be
 * reachable for all of them.
 */
package brisazo.ysprint;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadexInf;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscminParm;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysexec.ysexSvr;

// 帳票: ysprProc の自由形式 (ファイルだけ) と ysprMgr の openPrint/closePrint (MariaDB、conf/sysdef.txt の設定)
public class ysPrintTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	// 作業フォルダは 003_brisazo (surefire の既定)
	private static final String sysDef = "../conf/sysdef.txt";
	/**
	 * The division is built from the current time, so each test instance's rows are distinct and
	 * cleanup deletes only its own rows.
	 */
	private final String DIV = "tpr" + System.currentTimeMillis();
	private ysexSvr sv = null;

	private ysexSvr logSvr() {
		ysexSvr s = new ysexSvr();
		s._lg = new yscmlgFunc();	// init 前は標準出力
		return s;
	}

	// 編集データ (header: <=begin>, <=template t> ...) とテンプレート t.prtm から out.tex を作る
	private int prProc(String data, String temp, StringBuilder out) throws Exception {
		File dt = tmp.newFile("d" + System.nanoTime() + ".prdt");
		Files.writeString(dt.toPath(), data);
		Files.writeString(new File(tmp.getRoot(), "t.prtm").toPath(), temp);
		ysprProc p = new ysprProc();
		p.init(logSvr());
		// The template folder and the output folder are both the temporary root, so t.prtm is
		// found there and out.tex is written there. out.tex is read even when rc is negative, to
		// see how far output got.
		int rc = p.prProc(dt, tmp.getRoot().getPath(), tmp.getRoot().getPath(), "out.tex");
		out.append(Files.readString(new File(tmp.getRoot(), "out.tex").toPath()));
		return rc;
	}

	// テンプレートの include がデータにないブロックを指すと、出力は途中で切れ、失敗が返る
	@Test public void freeFormMissingBlock() throws Exception {
		StringBuilder out = new StringBuilder();
		int rc = prProc("<=begin>\n<=template t>\n<=format free>\n<=begin b1>\nONE\n<=end b1>\n<=end>\n",
			"top\n<=include b1>\n<=include b2>\nbottom\n", out);
		// The output ends before the missing b2, so bottom never appears and -10 is returned.
		assertEquals("top\nONE\n", out.toString());
		assertEquals(-10, rc);
	}

	// 書式指定行のない編集データ: 最初のブロック行も自由形式の処理に渡る
	@Test public void freeFormWithoutFormatLine() throws Exception {
		StringBuilder out = new StringBuilder();
		int rc = prProc("<=begin>\n<=template t>\n<=begin b1>\nONE\n<=end b1>\n<=end>\n",
			"top\n<=include b1>\nbottom\n", out);
		assertEquals("top\nONE\nbottom\n", out.toString());
		assertEquals(0, rc);
	}

	private Connection db() throws Exception {
		yscminParm p = new yscminParm();
		assertEquals(0, p.init(sysDef));
		// Each call opens a fresh connection from dburl, dbuser and dbpassword. sql closes it
		// together with its statement.
		return DriverManager.getConnection(p.getValue("dburl"), p.getValue("dbuser"), p.getValue("dbpassword"));
	}

	private void sql(String sql, Object... values) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			// Values bind to the ? placeholders in order, with JDBC indexes starting at 1.
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.execute();
		}
	}

	// 取引としての ysexSvr: DB 接続、svInit、dbInit、prInit (division は DIV)
	private ysexSvr dbSvr(String tempDir) throws Exception {
		yscminParm p = new yscminParm();
		assertEquals(0, p.init(sysDef));
		yscnStmt prm = new yscnStmt();
		prm.setDbDriver(p.getValue("dbdriver"));
		prm.setDbUrl(p.getValue("dburl"));
		prm.setDbUser(p.getValue("dbuser"));
		prm.setDbPassword(p.getValue("dbpassword"));
		prm.setFileSeparator(File.separator);
		prm.setPrDataDir(tmp.getRoot() + File.separator + "prdata");
		prm.setPrTempDir(tempDir);
		File out = new File(tmp.getRoot(), "prout");
		out.mkdirs();
		prm.setPrOutDir(out.getPath());
		sv = new ysexSvr();
		// init must succeed before the division, the user and the svInit, dbInit and prInit steps.
		// _exInf is set by hand because prNumber is read from it after dbTerm.
		assertEquals(0, sv.init(new yscnSvProc(), prm, new yscmlgFunc(), "localhost"));
		sv._exInf = new ysadexInf();
		sv.setDivision(DIV);
		sv.setUserid("u1");
		sv.svInit();
		assertEquals(0, sv.dbInit());
		assertEquals(0, sv.prInit());
		return sv;
	}

	@After public void tearDown() throws Exception {
		if (sv != null) sv.term();
		sql("DELETE FROM tbysprdef WHERE division=?", DIV);
		sql("DELETE FROM tbysprdata WHERE division=?", DIV);
	}

	// 帳票定義の行がない prtid は開けない
	@Test public void openPrintWithoutDefinition() throws Exception {
		dbSvr(tmp.newFolder("prtemp").getPath());
		// With no tbysprdef row for nodef, openPrint returns null, and after dbTerm(0) prNumber is
		// still 0.
		assertNull(sv.openPrint("nodef", "fix"));
		sv.dbTerm(0);
		assertEquals(0, sv._exInf.prNumber);
	}

	// closePrint: 変換できた帳票の数、変換 (テンプレートなし) に失敗すれば負
	@Test public void closePrintCount() throws Exception {
		// The row ties prtid testpr to template tmtest in this test's division. The other columns
		// are fixed literals.
		sql("INSERT INTO tbysprdef VALUES(?, 'testpr', 'test', 'tmtest', 'A', '0', '0', 'test')", DIV);
		File temp = tmp.newFolder("prtemp");
		// The template has one field, <=k>, which put("k", "x") fills.
		Files.writeString(new File(temp, "tmtest.prtm").toPath(), "v <=k>\n");
		dbSvr(temp.getPath());
		ysprPrint prt = sv.openPrint("testpr", "fix");
		assertNotNull(prt);
		prt.put("k", "x");
		prt.close();
		sv.dbTerm(0);
		// One report converted when dbTerm(0) commits gives prNumber 1.
		assertEquals(1, sv._exInf.prNumber);
		sv.term();

		dbSvr(tmp.newFolder("empty").getPath());	// テンプレートが読めない
		prt = sv.openPrint("testpr", "fix");
		assertNotNull(prt);
		prt.put("k", "x");
		prt.close();
		sv.dbTerm(0);
		// With the template folder empty, conversion fails and prNumber must be negative. The
		// message shows the actual value if it is not.
		assertTrue("prNumber " + sv._exInf.prNumber, sv._exInf.prNumber < 0);
	}
}
