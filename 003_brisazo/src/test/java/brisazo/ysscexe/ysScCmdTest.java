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

	@Before public void setUp() throws Exception {
		dir = tmp.getRoot().getPath();
		File w = tmp.newFolder("w");	// 作業フォルダ: sh x.sh N は N で終わる
		Files.writeString(new File(w, "x.sh").toPath(), "exit $1\n");
	}

	private static ysadscRecd r(String label, int opr, String obj, String attr) {
		ysadscRecd r = new ysadscRecd();
		r.setLabel(label); r.setOpr((byte)opr); r.setObj(obj); r.setAttr(attr);
		return r;
	}

	// 実行して完了コードを返す。scr に結果、msg に実行ログ
	private int run(String name, ysadscScr scr, StringBuilder msg, ysadscRecd... rs) throws Exception {
		ysscexProc pr = new ysscexProc() {
			@Override public String getScrDir() { return dir; }
		};
		pr._lg = new yscmlgFunc();
		pr._prm = new yscnStmt();
		pr._prm.setWorkDir(dir);
		pr._sp = File.separator;
		pr._svName = "w";
		ysscexExec ex = new ysscexExec();
		ex.init(pr);
		ysscExInf inf = new ysscExInf();
		inf.data = new ysadscData();
		inf.data.scrname = name;
		ysscexCmd cmd = new ysscexCmd();
		assertEquals(0, cmd.init(pr, ex, inf));
		scr.setScrfile(name);
		scr.setRecdCounts(rs.length);
		scr.setRecds(rs);
		int code = cmd.executeScr(scr);
		cmd.term();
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
		assertTrue(System.currentTimeMillis() - t0 < 2500);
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
		assertEquals(4, code);
		assertEquals(4, scr.getRecd(2).getComp_cd());
		assertEquals(0, scr.getRecd(4).getComp_cd());
		assertTrue(msg.toString(), msg.indexOf("stop execute:-8") >= 0);
	}
}
