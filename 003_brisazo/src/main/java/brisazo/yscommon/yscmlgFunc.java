/*
 * Writes timestamped log lines to a rotated file and falls back to standard output whenever no
 * file is open. open closes any current file, shifts the older generations and reopens for append.
 * putLog and term share the same lock, so writes cannot interleave with a reopen.
 */
package brisazo.yscommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * ログ出力(複数スレッドで共用)
 */
public class yscmlgFunc {

	/**
	 * Sentinel for putLog meaning the number is left off the line.
	 */
	private static final int	NOCODE = -999;
	private static final DateTimeFormatter STAMP =
		DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");

	private PrintWriter	_out = null;

	//====================================================================
	// 初期化 :: init
	// 入力 : フォルダ、ファイル名(.log を付ける)、世代数
	// 出力 : (int)0:ok 負数:エラー
	//====================================================================
	public int init(String dir, String fileName, int max) {
		return open(dir, fileName + ".log", max);
	}

	//====================================================================
	// ファイルを開く :: open  (古い世代は name.1, name.2 ... へずらす)
	//====================================================================
	synchronized int open(String dir, String name, int max) {
		term();
		try {
			File fdir = new File(dir);
			fdir.mkdirs();
			File cur = new File(fdir, name);
			// With max 3, name.2 is deleted, name.1 becomes name.2 and the current file becomes
			// name.1, so at most two old files are kept. A max of 1 or less appends to the
			// existing file.
			if (max > 1 && cur.exists()) {
				new File(fdir, name + "." + (max - 1)).delete();
				for (int i = max - 2; i >= 1; i--)
					new File(fdir, name + "." + i).renameTo(new File(fdir, name + "." + (i + 1)));
				cur.renameTo(new File(fdir, name + ".1"));
			}
			_out = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(cur, true), StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.err.println("yscmlgFunc:open() failed:" + e);
			// term has already run, so after a failure lines go to standard output.
			return -1;
		}
		return 0;
	}

	//====================================================================
	// ログ出力 :: putLog  (no が -999 のときは番号なし)
	//====================================================================
	synchronized public void putLog(String msg, int no) {
		// The number is appended with no separator, so a message ending "rc=" with number 5 ends
		// "rc=5".
		String line = LocalDateTime.now().format(STAMP) + " " + msg
			+ (no == NOCODE ? "" : String.valueOf(no));
		if (_out == null) {
			System.out.println(line);
		} else {
			_out.println(line);
			// Flushing each line keeps the file current even if term is never called.
			_out.flush();
		}
	}

	//====================================================================
	// 終了 :: term
	//====================================================================
	synchronized public void term() {
		if (_out != null) {
			_out.close();
			_out = null;
		}
	}
}
