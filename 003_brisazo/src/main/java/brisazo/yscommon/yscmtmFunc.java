/*
 * Gives the current local time as a nine-digit string. init and term do nothing.
 */
package brisazo.yscommon;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * 時刻関数
 */
public class yscmtmFunc {

	private static final DateTimeFormatter HMSM = DateTimeFormatter.ofPattern("HHmmssSSS");

	//====================================================================
	// 初期化 :: init
	//====================================================================
	public void init() {
	}

	//====================================================================
	// 終了 :: term
	//====================================================================
	public void term() {
	}

	//====================================================================
	// 現在時刻 :: getHmsm  出力 : (String)HHmmssSSS
	//====================================================================
	public String getHmsm() {
		// Hours, minutes, seconds and milliseconds with no separators, so 13:05:07.042 gives
		// 130507042.
		return LocalTime.now().format(HMSM);
	}
}
