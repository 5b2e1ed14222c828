/*
 * Runs yscnDisp as a child process in a fresh temporary folder, with or without an install record
 * file, and checks the trial-state message it prints. disp feeds one newline on stdin so the
 * program can end, reads all output, then removes the record and the folder. trialState covers
 * four record contents.
 */
package brisazo.sample1.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ysDispTest {

	// 一時フォルダで yscnDisp を実行し（rec はインストール記録の行、なければ記録なし）、Enter を送って出力を返す
	static String disp(String... rec) throws Exception {
		File dir = Files.createTempDirectory("ysdisp").toFile();
		File inst = new File(dir, "yscsinst.txt");
		// Each rec string becomes one line of the file. With none, no file is written, which gives
		// the not-installed case.
		if (rec.length > 0) Files.write(inst.toPath(), Arrays.asList(rec));
		ProcessBuilder pb = ysTestSvr.java("brisazo.yscnsvr.yscnDisp").directory(dir);
		// A UTF-8 locale lets the Japanese messages survive the UTF-8 decoding below.
		pb.environment().put("LC_ALL", "C.UTF-8");
		Process p = pb.start();
		p.getOutputStream().write('\n');
		p.getOutputStream().close();
		// Output is read to end of stream before waitFor, so the child is not stalled by a full
		// pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue("yscnDisp did not end", p.waitFor(30, TimeUnit.SECONDS));
		inst.delete();
		dir.delete();
		return out;
	}

	// ジョブ10：記録なし→未インストール、今日→試用中、30日前→試用期間超過、キーあり→キーエラー（有効なキーはない）
	@Test
	public void trialState() throws Exception {
		DateTimeFormatter ymd = DateTimeFormatter.BASIC_ISO_DATE;
		String today = LocalDate.now().format(ymd);
		String out;
		assertTrue(out = disp(), out.contains("インストールが正しく行われておりません"));
		assertTrue(out = disp(today), out.contains("シェアウェアーです"));
		assertTrue(out = disp(LocalDate.now().minusDays(30).format(ymd)), out.contains("試用期間（３０日）が過ぎました"));
		assertTrue(out = disp(today, "ABCD-1234-EFGH"), out.contains("ライセンスキーが正しく設定されておりません"));
	}
}
