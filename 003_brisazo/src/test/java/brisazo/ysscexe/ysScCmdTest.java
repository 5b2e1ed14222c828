/*
 * Runs scripts through ysscexCmd directly, using an ysscexProc subclass whose script and work
 * folders are the temporary root. The folder w holds x.sh, which exits with its argument. run
 * builds the records, initialises an ysscexExec and the command, executes, and returns the
 * completion code along with the text of the name_msg log. Further tests cover a one-second
 * maxtime, a work folder that cannot be made, and freeing the execution slot when reading the
 * script input fails.
 */
package brisazo.ysscexe;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadscData;
import brisazo.ysapldata.ysadscRecd;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscnsvr.yscnStmt;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysscsvr.ysscExInf;

// スクリプト実行 ysscexCmd の goto/join/wait と完了コード (scsvr なしで直接)
public class ysScCmdTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private String dir;
	/**
	 * proc copies this into _maxTime, so a test can change it before calling run.
	 */
	private int maxTime = 60;	// scexedef の maxtime

	@Before public void setUp() throws Exception {
		dir = tmp.getRoot().getPath();
		// The folder name matches the _svName w that proc sets.
		File w = tmp.newFolder("w");	// 作業フォルダ: sh x.sh N は N で終わる
		Files.writeString(new File(w, "x.sh").toPath(), "exit $1\n");
	}

	private static ysadscRecd r(String label, int opr, String obj, String attr) {
		ysadscRecd r = new ysadscRecd();
		// opr is stored as a byte. The codes used here are wait 2, exec 3, exec_a 4, join 5, goto
		// 6 and nop 7.
		r.setLabel(label); r.setOpr((byte)opr); r.setObj(obj); r.setAttr(attr);
		return r;
	}

	// スクリプトフォルダ・作業フォルダが dir の実行サーバ
	private ysscexProc proc() {
		ysscexProc pr = new ysscexProc() {
			@Override public String getScrDir() { return dir; }
		};
		pr._lg = new yscmlgFunc();
		pr._prm = new yscnStmt();
		pr._prm.setWorkDir(dir);
		pr._sp = File.separator;
		pr._svName = "w";
		pr._maxTime = maxTime;
		return pr;
	}

	// 実行して完了コードを返す。scr に結果、msg に実行ログ
	private int run(String name, ysadscScr scr, StringBuilder msg, ysadscRecd... rs) throws Exception {
		ysscexProc pr = proc();
		ysscexExec ex = new ysscexExec();
		ex.init(pr);
		ysscExInf inf = new ysscExInf();
		inf.data = new ysadscData();
		inf.data.scrname = name;
		ysscexCmd cmd = new ysscexCmd();
		// init must return 0 before executeScr. The record count is set together with the record
		// array.
		assertEquals(0, cmd.init(pr, ex, inf));
		scr.setScrfile(name);
		scr.setRecdCounts(rs.length);
		scr.setRecds(rs);
		int code = cmd.executeScr(scr);
		cmd.term();
		// The log is read from dir under the script name plus _msg, for example s1_msg.
		msg.append(Files.readString(new File(dir, name + "_msg").toPath()));
		return code;
	}

	@Test(timeout = 30000) public void gotoJoinWait() throws Exception {
		// 条件成立の goto は前へ飛ぶ、過去時刻の wait は即時、未起動ラベルの join は -2 で停止、
		// 完了コードは正の最大値
		ysadscScr scr = new ysadscScr();
		StringBuilder msg = new StringBuilder();
		long t0 = System.currentTimeMillis();
		int code = run("s1", scr, msg,
			r("e1", 3, "sh", "x.sh 3"),
			r("w1", 2, "00:00", null),
			r("g1", 6, "e3", "e1 >= 3"),
			r("x1", 3, "sh", "x.sh 9"),		// 飛ばされる
			r("e3", 3, "sh", "x.sh 5"),
			r("e4", 3, "sh", "x.sh 2"),
			r("j1", 5, "x2", null),
			r("x2", 4, "sh", "x.sh 8"));		// 実行されない
		// Finishing in under 2.5 s shows that wait 00:00 did not hold execution.
		assertTrue(System.currentTimeMillis() - t0 < 2500);
		// Trace: e1 ends with 3, so the goto fires (3 >= 3) and x1 is skipped. e3 ends with 5 and
		// e4 with 2. j1 joins x2, which never started, so execution stops with -2. The largest
		// positive code is 5.
		assertEquals(5, code);
		assertEquals(3, scr.getRecd(0).getComp_cd());
		assertEquals(0, scr.getRecd(3).getComp_cd());
		assertEquals(-2, scr.getRecd(6).getComp_cd());
		assertEquals(0, scr.getRecd(7).getComp_cd());
		assertTrue(msg.toString(), msg.indexOf("stop execute:-2") >= 0);

		// 条件不成立の goto は次へ進む、後ろへの goto は -8 で停止
		scr = new ysadscScr();
		msg.setLength(0);
		code = run("s2", scr, msg,
			r("e1", 3, "sh", "x.sh 3"),
			r("g1", 6, "n1", "e1 < 3"),
			r("x1", 3, "sh", "x.sh 4"),		// 実行される
			r("g2", 6, "e1", null),
			r("x2", 3, "sh", "x.sh 9"),		// 実行されない
			r("n1", 7, null, null));
		// Here e1 gives 3, so e1 < 3 is false and x1 runs with 4. g2 then points back to e1 and
		// stops execution with -8 before x2, leaving 4 as the result.
		assertEquals(4, code);
		assertEquals(4, scr.getRecd(2).getComp_cd());
		assertEquals(0, scr.getRecd(4).getComp_cd());
		assertTrue(msg.toString(), msg.indexOf("stop execute:-8") >= 0);
	}

	// 最後の待ち回で終わったコマンドは自分の終了コードを返す (maxtime 1 秒、すぐ終わるコマンド)
	@Test(timeout = 30000) public void endsInLastRound() throws Exception {
		// With maxtime 1 the command finishes during the last wait round and must still report its
		// own code 7.
		maxTime = 1;
		ysadscScr scr = new ysadscScr();
		StringBuilder msg = new StringBuilder();
		assertEquals(7, run("s3", scr, msg, r("e1", 3, "sh", "x.sh 7")));
		assertEquals(7, scr.getRecd(0).getComp_cd());
	}

	// 作業フォルダが作れなければ init は止まらずに失敗を返す
	@Test(timeout = 30000) public void workDirNotCreated() throws Exception {
		ysscexProc pr = new ysscexProc() {
			@Override public String getScrDir() { return dir; }
		};
		pr._lg = new yscmlgFunc();
		pr._prm = new yscnStmt();
		pr._prm.setWorkDir(tmp.newFile("f").getPath());	// 親がファイル
		pr._sp = File.separator;
		pr._svName = "w";
		ysscExInf inf = new ysscExInf();
		inf.data = new ysadscData();
		inf.data.scrname = "s4";
		// init must return -1 instead of blocking, and the timeout catches a hang.
		assertEquals(-1, new ysscexCmd().init(pr, new ysscexExec(), inf));
	}

	// スクリプトファイルの読み込みで例外が出ても実行枠は空く
	@Test(timeout = 30000) public void readFailsFreesSlot() throws Exception {
		ysscexProc pr = proc();
		// There is one execution slot, so the second execScr succeeds only if the failed first run
		// released it.
		pr._maxExec = 1;
		ysscexExec ex = new ysscexExec();
		ex.init(pr);
		// The input file s5_in holds a String, so reading it fails and the run ends with
		// completion code -9.
		new brisazo.yscommon.yscmObjAc().writeObj("x", dir, "s5_in");	// ysadexData でない
		ysscExInf inf = new ysscExInf();
		inf.data = new ysadscData();
		inf.data.scrid = 5;
		inf.data.scrname = "s5";
		assertEquals(0, ex.execScr(inf));
		ex.waitActScr(0);
		assertEquals(-9, inf.data.comp_cd);
		ysscExInf inf2 = new ysscExInf();
		inf2.data = new ysadscData();
		inf2.data.scrid = 6;
		inf2.data.scrname = "s5";
		assertEquals(0, ex.execScr(inf2));		// 枠が空いている
		ex.waitActScr(0);
		ex.term();
	}
}
