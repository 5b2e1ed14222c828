/*
 * Stores and loads one Java-serialized object per file, named by a directory and a file name. init
 * and term do nothing.
 */
package brisazo.yscommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 直列化オブジェクトのファイル入出力(1ファイル1オブジェクト)
 */
public class yscmObjAc {

	//====================================================================
	// 初期化 :: init  出力 : (int)0
	//====================================================================
	public int init() {
		return 0;
	}

	//====================================================================
	// 終了 :: term
	//====================================================================
	public void term() {
	}

	//====================================================================
	// 書込み :: writeObj  (<dir>/<name>)
	// 出力 : (int)0:ok 負数:エラー
	//====================================================================
	public int writeObj(Object obj, String dir, String name) {
		// Overwrites any existing file. A missing directory, or a non-Serializable object anywhere
		// in the graph, makes this return -1 and may leave a partly written file.
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(dir, name)))) {
			out.writeObject(obj);
		} catch (Exception e) {
			System.err.println("yscmObjAc:writeObj() failed:" + e);
			return -1;
		}
		return 0;
	}

	//====================================================================
	// 読込み :: readObj  (<dir>/<name>)
	// 出力 : (Object)データ null:ない／読めない
	//====================================================================
	public Object readObj(String dir, String name) {
		try (ObjectInputStream in = new ObjectInputStream(
				new FileInputStream(new File(dir, name)))) {
			return in.readObject();
		} catch (Exception e) {
			// Any failure, including a missing file or an unknown class, gives null, which cannot
			// be told apart from a stored null object.
			return null;
		}
	}
}
