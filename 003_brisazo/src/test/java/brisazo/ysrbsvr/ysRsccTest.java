package brisazo.ysrbsvr;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brisazo.yscommon.yscmlgFunc;
import brisazo.ysscsvr.ysscRprc;

// 資源ロック: 定義 program=name,E;name,S から要求を作り ysrbRscc / ysscRscc で排他する
public class ysRsccTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private String def;
	private yscmlgFunc lg = new yscmlgFunc();

	@Before public void setUp() throws Exception {
		File f = tmp.newFile("rscdef.txt");
		Files.writeString(f.toPath(), "# def\npe = A,E\nps=A,S\npm=A,S;B,e\npq=B,S\n");
		def = f.getPath();
	}

	@Test public void rbLocks() {
		ysrbRprc rp = new ysrbRprc();
		assertEquals(-1, new ysrbRprc().init(lg, 8, def + "x"));	// 読めない定義
		assertEquals(0, rp.init(lg, 8, def));
		assertEquals(0, rp.obtRscLock("nodef"));	// 定義なしはロックなし
		assertEquals(0, rp.obtRscLock("ps"));
		assertEquals(0, rp.obtRscLock("ps"));		// 共有同士は共存
		assertEquals(-2, rp.obtRscLock("pe"));		// 排他 vs 共有
		assertEquals(0, rp.rlsRscLock("ps"));
		assertEquals(-2, rp.obtRscLock("pe"));		// 共有の保持者がまだ一人
		assertEquals(0, rp.rlsRscLock("ps"));
		assertEquals(" ", rp.dspRscLock());
		assertEquals(0, rp.obtRscLock("pe"));		// 解放後は取れる
		assertEquals(-2, rp.obtRscLock("ps"));		// 共有 vs 排他
		assertEquals(-2, rp.obtRscLock("pe"));		// 排他 vs 排他
		assertEquals("A,E", rp.dspRscLock());
		assertEquals(0, rp.rlsRscLock("pe"));
		assertEquals(0, rp.obtRscLock("pm"));		// 複数資源、小文字 e も排他
		assertEquals(-2, rp.obtRscLock("pq"));
		assertEquals(0, rp.obtRscLock("ps"));
		assertEquals("A,S,B,E", rp.dspRscLock());
		assertEquals(0, rp.rlsRscLock("pm"));
		assertEquals(-2, rp.rlsRscLock("pq"));		// 保持していない資源
		assertEquals("A,S", rp.dspRscLock());
	}

	// 表が途中で埋まったら、その要求で先に取った資源も戻す
	@Test public void rbLockTableFull() {
		ysrbRprc rp = new ysrbRprc();
		assertEquals(0, rp.init(lg, 1, def));
		assertEquals(-2, rp.obtRscLock("pm"));		// A は入るが B の枠がない
		assertEquals(" ", rp.dspRscLock());
		assertEquals(0, rp.obtRscLock("pe"));		// A は残っていない
	}

	// ysscRscc は判定の書き方だけ違う: 表の最後の枠にある排他資源も衝突する
	@Test public void scLocks() {
		ysscRprc rp = new ysscRprc();
		assertEquals(0, rp.init(lg, 2, def));
		assertEquals(0, rp.obtRscLock("pq"));		// B は枠 0
		assertEquals(0, rp.obtRscLock("pq"));
		assertEquals(0, rp.obtRscLock("pe"));		// A は枠 1 (最後)
		assertEquals(-2, rp.obtRscLock("pm"));		// B 排他 vs 共有 (枠 0)
		assertEquals(-2, rp.obtRscLock("pe"));		// A 排他 vs 排他 (最後の枠)
	}
}
