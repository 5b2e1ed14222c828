/*
 * Starts external commands without waiting for them and keeps each live Process in a static map
 * keyed by its OS process id, shared by every instance. Callers use that id to wait for a process
 * or kill it. The entry is removed once the process has exited and been waited for, or once it is
 * destroyed.
 */
package brisazo.yscommon;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 外部コマンドの実行
 */
public class yscmExec {

	private static final int	RUNNING = -9999;	// まだ実行中

	private static final Map<Long, Process>	_procs = new ConcurrentHashMap<>();

	//====================================================================
	// 非同期実行 :: exExecuteA
	// 入力 : コマンド(空白区切り)、作業フォルダ
	// 出力 : (long)プロセスID 0:起動失敗
	//====================================================================
	public long exExecuteA(String cmd, String workDir) {
		try {
			// Splits on runs of whitespace with no quoting, so an argument containing a space
			// cannot be passed. A null cmd throws inside the try and yields 0.
			ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
			if (workDir != null)
				pb.directory(new File(workDir));
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);	// 出力は読まないので捨てる
			Process p = pb.start();
			p.getOutputStream().close();						// 標準入力は空
			_procs.put(p.pid(), p);
			return p.pid();
		} catch (Exception e) {
			System.err.println("yscmExec:exExecuteA() failed:" + cmd + "," + e);
			return 0L;
		}
	}

	//====================================================================
	// 終了待ち :: exWait
	// 入力 : プロセスID、待ち時間(ミリ秒)
	// 出力 : (int)終了コード -9999:まだ実行中 -1:不明なID
	//====================================================================
	public int exWait(long pid, int millis) {
		Process p = _procs.get(pid);
		if (p == null)
			return -1;
		try {
			if (!p.waitFor(millis, TimeUnit.MILLISECONDS))
				return RUNNING;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return RUNNING;
		}
		// The entry is removed only after exit, so a timed-out wait can be repeated, but a second
		// wait after exit returns -1.
		_procs.remove(pid);
		return p.exitValue();
	}

	//====================================================================
	// 強制終了 :: exTerm
	//====================================================================
	public void exTerm(long pid) {
		Process p = _procs.remove(pid);
		if (p != null)
			p.destroy();
	}
}
