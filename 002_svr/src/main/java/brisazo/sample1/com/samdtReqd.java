/*
 * Serializable request with a fixed number of string slots set at construction and one number; the
 * user searches read that number as a row limit.
 */
package brisazo.sample1.com;

import java.io.Serializable;

/**
  * <p>タイトル: サンプル要求クラス</p>
  * <p>説明: サンプル業務の文字列データと数値データ(取得件数)の要求</p>
*/
public class samdtReqd implements Serializable {

  private String[] data;            // 文字列データ
  private int value=0;              // 数値データ

  /**
   * size fixes the slot count, every slot starts null, and any index outside 0..size-1 throws.
   */
  public samdtReqd(int size) {
    data=new String[size];
  }

  public String getData(int i) { return data[i]; }
  public void setData(int i, String s) { data[i]=s; }
  public int getValue() { return value; }
  public void setValue(int value) { this.value=value; }
}
