/*
 * Runs online application programs against a server built in-process, with no network. The cases
 * are login, logout and user registration with no request, file transfer limited to the work
 * folder, and report printing when the data file cannot be opened. run repeats the program
 * lifecycle and returns the result code with reply slot 1.
 */
package brisazo.ysaplsv;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.*;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

// オンライン業務プログラム：要求なし・フォルダ外のファイル名・帳票ファイルを開けない場合
public class ysAplsvTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// DB を使うなら接続情報を入れたサーバ
	static ysexSvr svr(yscnStmt p) {
		ysexSvr sv = new ysexSvr();
		// The log is never opened, so its lines go to standard output.
		assertEquals(0, sv.init(new yscnSvProc(), p, new yscmlgFunc(), "localhost"));
		return sv;
	}

	// ysexCont と同じく init・execute・term を呼び、結果コードと dn slot 1 を返す
	static Object[] run(ysexSvr sv, ysexIntface pgm, Object req) {
		ysadexHdr h = new ysadexHdr();
		h.createObject();
		h.putupObject(1, req);
		sv._Hdr = h;
		sv._exInf = new ysadexInf();
		sv._exInf.division = "div1";	// ログインした事業所（帳票定義の検索に使う）
		// A failing init gives -2 and skips execute. term is called in both cases.
		int rc = pgm.init(sv) != 0 ? -2 : pgm.execute(sv);
		pgm.term(sv);
		return new Object[] { rc, h.getdnObject(1) };
	}

	// 要求データのないログイン・ログアウト・ユーザ登録は -10 を返す（yscliSvr.execute(pgm, null) で届く）
	@Test public void missingRequest() {
		ysexSvr sv = svr(new yscnStmt());
		Object[] r = run(sv, new ysapLogin(), null);
		assertEquals(-10, r[0]);
		assertEquals(-10, ((ysadLogin) r[1]).getResult());
		r = run(sv, new ysapLogout(), null);
		assertEquals(-10, r[0]);
		assertEquals(-10, ((ysadLogin) r[1]).getResult());
		r = run(sv, new ysapAdUser(), null);
		assertEquals(-10, r[0]);
		assertEquals(-10, ((ysadUser) r[1]).getResult());
	}

	/**
	 * Builds a single transfer request. upDown 0 uploads data and 1 downloads, as the tests below
	 * use them. dataSize follows data and is 0 for null.
	 */
	static ysadFile file(String dir, String name, int upDown, byte[] data) {
		ysadFile f = new ysadFile();
		f.remotePath = dir; f.remoteFile = name; f.upDown = upDown; f.endFlag = 1;
		f.data = data; f.dataSize = data == null ? 0 : data.length;
		return f;
	}

	// ysapFilex の上げ下げはサーバの作業フォルダ(workdir)の中のファイルだけ
	@Test public void filexInFolder() throws Exception {
		File top = tmp.getRoot(), dir = tmp.newFolder("d");
		yscnStmt p = new yscnStmt();
		p.setWorkDir(dir.getPath());
		ysexSvr sv = svr(p);
		byte[] b = { 1, 2, 3 };
		Object[] r = run(sv, new ysapFilex(), file(dir.getPath(), "a.bin", 0, b));
		assertEquals(0, r[0]);
		assertArrayEquals(b, Files.readAllBytes(new File(dir, "a.bin").toPath()));
		r = run(sv, new ysapFilex(), file(dir.getPath(), "a.bin", 1, null));
		assertEquals(0, r[0]);
		assertEquals(3, ((ysadFile) r[1]).dataSize);

		// A ../ file name and a different folder both give result -1, and nothing is written
		// outside the work folder.
		r = run(sv, new ysapFilex(), file(dir.getPath(), "../a.bin", 0, b));
		assertEquals(-1, ((ysadFile) r[1]).result);
		r = run(sv, new ysapFilex(), file(top.getPath(), "a.bin", 0, b));
		assertEquals(-1, ((ysadFile) r[1]).result);
		assertFalse(new File(top, "a.bin").exists());
		Files.write(new File(top, "b.bin").toPath(), b);
		// Reading a file that exists one level up is refused as well and returns no data.
		r = run(sv, new ysapFilex(), file(dir.getPath(), "../b.bin", 1, null));
		assertEquals(-1, ((ysadFile) r[1]).result);
		assertEquals(0, ((ysadFile) r[1]).dataSize);
	}

	// 帳票のデータファイルを開けなければ ysapUsPrint は失敗（-11）を返す
	@Test public void usPrintOpenFails() throws Exception {
		yscnStmt p = new yscnStmt();
		p.setDbDriver("org.mariadb.jdbc.Driver");
		p.setDbUrl("jdbc:mariadb://localhost:3306/brisazo");
		p.setDbUser("brisazo");
		p.setDbPassword("brisazo");
		p.setFileSeparator(File.separator);
		// A plain file where a folder is expected makes the report data file impossible to open.
		p.setPrDataDir(tmp.newFile("prdata").getPath());	// フォルダでなくファイル
		p.setPrTempDir("../conf/prtemp");
		p.setPrOutDir(tmp.newFolder("prout").getPath());
		// term runs in finally, even when an assertion fails.
		ysexSvr sv = svr(p);
		try {
			ysadLogin q = new ysadLogin();
			q.setDivision("div1");
			Object[] r = run(sv, new ysapUsPrint(), q);
			assertEquals(-11, r[0]);
			assertEquals(-11, ((ysadcsData) r[1]).value);
		} finally {
			sv.term();
		}
	}
}
