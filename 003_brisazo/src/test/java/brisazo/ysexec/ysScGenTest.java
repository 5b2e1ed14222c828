/*
 * Exercises the script parser genScrFile. Each case writes a text file into a temporary scr
 * folder, which is set as the server's script folder. It then parses the file against request data
 * A, B, C and checks the return code and the records read. gen writes and parses in one step, and
 * recd compares one record's label, operation code, object and attribute.
 */
package brisazo.ysexec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.ysapldata.ysadscRecd;
import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscommon.yscmlgFunc;

// スクリプト解析 ysexScGen.genScrFile (スクリプト投入が頼る規則)
public class ysScGenTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ysexSvr sv = new ysexSvr();
	private ysadscReqd req = new ysadscReqd();

	@Before public void setUp() throws Exception {
		tmp.newFolder("scr");
		// _scrDef and _sp are set directly, so the parser resolves script names inside the
		// temporary folder without a full server init.
		sv._scrDef = tmp.getRoot() + File.separator + "scr";
		sv._sp = File.separator;
		sv._lg = new yscmlgFunc();	// init 前は標準出力
		// These values are what %1, %2 and %3 resolve to, in that order. In parse, %1 becomes A
		// and %2 becomes B.
		req.setData(new String[] {"A", "B", "C"});
	}

	private ysadscScr gen(String name, String text, int rc) throws Exception {
		Files.writeString(new File(sv._scrDef, name).toPath(), text);
		ysadscScr scr = new ysadscScr();
		scr.setScrfile(name);
		assertEquals(rc, new ysexScGen().genScrFile(sv, scr, req));
		return scr;
	}

	private void recd(ysadscScr scr, int i, String label, int opr, String obj, String attr) {
		ysadscRecd r = scr.getRecd(i);
		assertEquals(label, r.getLabel());
		assertEquals(opr, r.getOpr());
		assertEquals(obj, r.getObj());
		assertEquals(attr, r.getAttr());
	}

	// 文・注釈行・行末注釈・%n 置換・scr 文
	@Test public void parse() throws Exception {
		// Besides the # line, the lines starting with a space or a tab and the lone x line produce
		// no record, which is why seven are counted. The tail after # and the runs of blanks drop
		// out of e1's attribute. The codes checked are wait 2, exec 3, exec_a 4, join 5, goto 6,
		// nop 7 and end 8.
		ysadscScr scr = gen("s.txt",
			"s0 scr svrname=sc2,class=bx,start=08:30\n"
			+ "# comment\n"
			+ " c1 exec skipped\n"
			+ "\tc2 exec skipped\n"
			+ "x\n"
			+ "e1 exec echo\t%2  a%5b %5 %0 %1 # tail %3\n"
			+ "a1 exec_a sleep 1\n"
			+ "j1 join a1\n"
			+ "w1 wait 00:00\n"
			+ "g1 goto n1 e1 >= 0\n"
			+ "n1 nop #c\n"
			+ "z1 end\n", 0);
		assertEquals("sc2", scr.getSvrname());
		assertEquals('b', scr.getScrclass());
		assertEquals("08:30", scr.getStart());
		assertEquals(7, scr.getRecdCounts());	// scr 文は数えない
		recd(scr, 0, "e1", 3, "echo", "B ab %0 A");	// %2→B, %5→削除, %0→そのまま
		recd(scr, 1, "a1", 4, "sleep", "1");
		recd(scr, 2, "j1", 5, "a1", null);
		recd(scr, 3, "w1", 2, "00:00", null);
		recd(scr, 4, "g1", 6, "n1", "e1 >= 0");
		recd(scr, 5, "n1", 7, null, null);
		recd(scr, 6, "z1", 8, null, null);
		// scr 文なし → 既定 sc1 / 'a'
		scr = gen("d.txt", "n1 nop\n", 0);
		assertEquals("sc1", scr.getSvrname());
		assertEquals('a', scr.getScrclass());
	}

	// 不正な文はエラー、それまでの文は残る。スクリプトフォルダ外は拒否
	@Test public void errors() throws Exception {
		// Parsing stops with -1 at the unknown word bogus. The record for e1, read before it,
		// stays in scr, and n1 after it is never added.
		ysadscScr scr = gen("b.txt", "e1 exec x\nb1 bogus y\nn1 nop\n", -1);
		assertEquals(1, scr.getRecdCounts());
		recd(scr, 0, "e1", 3, "x", null);
		scr = gen("k.txt", "s0 scr foo=1\nn1 nop\n", -1);	// scr 文の不明なキー
		assertEquals(0, scr.getRecdCounts());
		Files.writeString(tmp.newFile("out.txt").toPath(), "n1 nop\n");
		scr = new ysadscScr();
		// A name that climbs out of the script folder through .. is refused with -1 even though
		// the file exists, and no record is read.
		scr.setScrfile(".." + File.separator + "out.txt");
		assertEquals(-1, new ysexScGen().genScrFile(sv, scr, req));
		assertEquals(0, scr.getRecdCounts());
	}

	// 文は 1000 まで: ちょうど 1000 は正常、1001 文目があればエラー(切り詰めを成功にしない)
	@Test public void tooManyStatements() throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 1000; i++)
			b.append("n").append(i).append(" nop\n");
		assertEquals(1000, gen("m1000.txt", b + "# end\n", 0).getRecdCounts());
		// The trailing # end line shows that comment lines do not count toward the limit. The
		// extra z1 turns the result into -1 while the count stays at 1000.
		assertEquals(1000, gen("m1001.txt", b + "# end\nz1 end\n", -1).getRecdCounts());
	}
}
