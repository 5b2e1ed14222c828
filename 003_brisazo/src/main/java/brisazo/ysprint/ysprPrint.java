/*
 * Holds the state of one print job: the print data, print id, template name, format flag, the
 * edit-data file and its writers, and the data and close flags. Each edit call (put, beginData,
 * putData, endData, close) is forwarded to the ysprMgr in mg. The call passes this object, so the
 * manager works on these public fields. mg must be set before any of these calls, because each one
 * dereferences it.
 */
package brisazo.ysprint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import brisazo.ysapldata.ysadprData;

public class ysprPrint {
  public ysadprData prdata = null;   // 印刷データ
  public String prtid = null;        // 印刷ID
  public String tmFileName = null;   // テンプレートファイル名
  public int    format = 0;          // =0自由形式、=1定型標準／大量
  public ysprMgr mg = null;          // マネージャ
  public File dtFile = null;         // 編集データファイル
  public FileWriter dtWtr = null;    // FileWriter
  public BufferedWriter dtBwtr = null;  // BufferedWriter
  public boolean dataFlag = false;   // データありフラグ
                                     // (true=データあり)
  public boolean closeFlag = false;  // close済フラグ
                                     // (true=close済)

  // コンストラクタ
  public ysprPrint() {
    prdata = new ysadprData();
  }

  // データ編集( KEY + ":" + 値 )
  public int put(String key, String data) {
    return mg.prput(this, key, data);
  }

  // 繰り返し開始
  public int beginData(String data) {
    return mg.prbeginData(this, data);
  }

  // 繰り返し行編集
  public int putData(String data) {
    return mg.prputData(this, data);
  }

  // 繰り返し終了
  public int endData(String data) {
    return mg.prendData(this, data);
  }

  //終了処理
  public int close() {
    return mg.prclose(this);
  }
}
