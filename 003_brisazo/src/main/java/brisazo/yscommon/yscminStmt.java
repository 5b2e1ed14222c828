/*
 * Keeps every section of a definition file so values can be looked up by section name and key,
 * with null for an unread file, unknown section or unknown key.
 */
package brisazo.yscommon;

import java.util.Map;

/**
 * サーバ定義ファイル(サーバごとの節)
 */
public class yscminStmt {

	private Map<String, Map<String, String>>	_sec = null;

	//====================================================================
	// 初期化 :: init
	// 出力 : (int)0:ok 負数:ファイルが読めない
	//====================================================================
	public int init(String file) {
		_sec = yscminParm.readFile(file);
		return (_sec == null) ? -1 : 0;
	}

	//====================================================================
	// 値の取得 :: getSvValue  出力 : (String)値 null:なし
	//====================================================================
	public String getSvValue(String svName, String key) {
		// The unnamed section, which holds the lines before the first header, is reached with an
		// empty section name.
		Map<String, String> map = (_sec == null) ? null : _sec.get(svName);
		return (map == null) ? null : map.get(key);
	}
}
