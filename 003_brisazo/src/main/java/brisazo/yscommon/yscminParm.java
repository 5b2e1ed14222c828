/*
 * Parses key=value definition files into one table per section. readFile does the parsing and the
 * other definition readers share it. An instance keeps only the lines before the first section
 * header, which getValue reads after init.
 */
package brisazo.yscommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * key=value 定義ファイル(システム定義・資源定義)
 */
public class yscminParm {

	private Map<String, String>	_map = null;

	//====================================================================
	// 初期化 :: init
	// 出力 : (int)0:ok 負数:ファイルが読めない
	//====================================================================
	public int init(String file) {
		Map<String, Map<String, String>> sec = readFile(file);
		if (sec == null)
			return -1;
		// Never null after a successful read, because readFile always creates the unnamed section.
		// A file with no top-level lines gives an empty table, not an error.
		_map = sec.get("");
		return 0;
	}

	//====================================================================
	// 値の取得 :: getValue  出力 : (String)値 null:なし
	//====================================================================
	public String getValue(String key) {
		return (_map == null) ? null : _map.get(key);
	}

	//====================================================================
	// ファイル区切り :: getSeparator
	//====================================================================
	public String getSeparator() {
		return File.separator;
	}

	//====================================================================
	// 定義ファイル読込み :: readFile  (yscminStmt/yscminName/yscminProc も使う)
	// `[name]` の節ごとの key=value 表を、ファイルの順に返す。
	// 最初の節より前の行は節 "" に入る。# 行と空行は読み飛ばす。
	// 出力 : 節名 -> 表  null:ファイルが読めない
	//====================================================================
	static Map<String, Map<String, String>> readFile(String file) {
		// Keeps sections in first-seen order, which gives yscminName its list order.
		Map<String, Map<String, String>> sec = new LinkedHashMap<>();
		Map<String, String> cur = new HashMap<>();
		String line;
		int eq;

		sec.put("", cur);
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), StandardCharsets.UTF_8))) {
			while ((line = rd.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				// A repeated header reuses the existing table, so its keys merge and later values
				// win. Only the first '=' splits a line, so maxexec=4=x gives the value 4=x. Lines
				// with no '=', or starting with '=', are dropped.
				if (line.startsWith("[") && line.endsWith("]"))
					cur = sec.computeIfAbsent(line.substring(1, line.length() - 1).trim(),
						k -> new HashMap<>());
				else if ((eq = line.indexOf('=')) > 0)
					cur.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			// Any read error, including a missing file, returns null instead of the sections read
			// so far.
			return null;
		}
		return sec;
	}
}
