/*
 * Builds a list of server names and port numbers from the sections of a definition file, in the
 * order the sections appear.
 */
package brisazo.yscommon;

import java.util.Map;

import brisazo.ysapldata.ysadexList;

/**
 * サーバ一覧(サーバ定義ファイルの節の順)
 */
public class yscminName {

	//====================================================================
	// 初期化 :: init
	// 出力 : (ysadexList)サーバ名とポート番号の一覧 null:ファイルが異常
	//====================================================================
	public ysadexList init(String file) {
		Map<String, Map<String, String>> sec = yscminParm.readFile(file);
		ysadexList list = new ysadexList();
		String port;
		int n = 0;

		if (sec == null)
			return null;
		try {
			for (Map.Entry<String, Map<String, String>> ent : sec.entrySet()) {
				if (ent.getKey().isEmpty())
					continue;				// 節より前の行
				port = ent.getValue().get("portno");
				list.setExName(n, ent.getKey());
				// A section without portno gets port 0. A non-numeric portno, or a failure while
				// filling the list, throws and discards the whole list.
				list.setExPort(n, (port == null) ? 0 : Integer.parseInt(port));
				n++;
			}
		} catch (Exception e) {
			return null;					// ポート番号が数字でない／件数超過
		}
		list.setExCounts(n);
		return list;
	}
}
