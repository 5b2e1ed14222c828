package brisazo.yscommon;

/**
 * スクリプト実行ログ <dir>/<name>_msg (行の形式は yscmlgFunc と同じ)
 */
public class yscmsgFunc extends yscmlgFunc {

	//====================================================================
	// 初期化 :: init
	// 入力 : フォルダ、スクリプト名、世代数
	// 出力 : (int)0:ok 負数:エラー
	//====================================================================
	@Override
	public int init(String dir, String name, int max) {
		return open(dir, name + "_msg", max);
	}
}
