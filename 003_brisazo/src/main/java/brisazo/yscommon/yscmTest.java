/*
 * Checks a trial period from a record file in the working directory. The first line is the install
 * date in strict year-month-day form and the second is an optional key. The result is the days
 * left, or a negative code for an unusable record, an expired trial or a non-empty key.
 */
package brisazo.yscommon;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * 試用期間のチェック
 * インストール記録 yscsinst.txt (作業フォルダ): 1行目 インストール日 yyyyMMdd、2行目 ライセンスキー(任意)
 */
public class yscmTest {

	private static final String	INSTFILE = "yscsinst.txt";
	private static final int	TRIALDAYS = 30;
	private static final int	ERR_INST = -1;		// インストール未完了
	private static final int	ERR_OVER = -2;		// 試用期間超過
	private static final int	ERR_KEY = -3;		// ライセンスキーエラー
	private static final DateTimeFormatter YMD =
		DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

	//====================================================================
	// 試用チェック :: testLicense
	// 出力 : (int)残り日数(1〜30) -1:未インストール -2:試用期間超過
	//        -3:キーあり(検証できるキーはないので全て拒否)
	//====================================================================
	public int testLicense() {
		List<String> lines;
		LocalDate inst;

		try {
			lines = Files.readAllLines(Paths.get(System.getProperty("user.dir"), INSTFILE));
			inst = LocalDate.parse(lines.get(0).trim(), YMD);
		} catch (Exception e) {
			return ERR_INST;			// 記録がない／日付が不正
		}

		// Counts calendar days since install. Installed today gives 0 and a result of 30,
		// installed 29 days ago gives 1, and 30 days gives -2.
		long days = ChronoUnit.DAYS.between(inst, LocalDate.now());
		if (days < 0)
			return ERR_INST;			// 未来の日付は不正な記録
		// This check comes before the expiry check, so a non-empty key line gives -3 even after
		// the trial has run out.
		if (lines.size() > 1 && !lines.get(1).trim().isEmpty())
			return ERR_KEY;
		if (days >= TRIALDAYS)
			return ERR_OVER;
		return (int) (TRIALDAYS - days);
	}
}
