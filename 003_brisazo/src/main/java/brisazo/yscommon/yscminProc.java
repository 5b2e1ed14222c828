/*
 * Loads one named section of a definition file through yscminParm.readFile and answers key lookups
 * from it.
 */
package brisazo.yscommon;

import java.util.Map;

/**
 * サーバ定義ファイルの1サーバ分の節
 */
public class yscminProc {

	private Map<String, String>	_map = null;

	//====================================================================
	// 初期化 :: init
	// 入力 : 定義ファイル、サーバ名
	// 出力 : (int)0:ok 負数:ファイルが読めない／節がない
	//====================================================================
	public int init(String defFile, String svName) {
		Map<String, Map<String, String>> sec = yscminParm.readFile(defFile);
		// A missing file or section leaves the table null, replacing any earlier one. init then
		// returns -1 and every later getValue returns null.
		_map = (sec == null) ? null : sec.get(svName);
		return (_map == null) ? -1 : 0;
	}

	//====================================================================
	// 値の取得 :: getValue  出力 : (String)値 null:なし
	//====================================================================
	public String getValue(String key) {
		return (_map == null) ? null : _map.get(key);
	}
}
