/*
 * Serializable reply that mirrors samdtReqd: string slots fixed at construction plus one number.
 * The echo test reads slot 0 back.
 */
package brisazo.sample1.com;

import java.io.Serializable;

/**
  * <p>タイトル: サンプル応答クラス</p>
  * <p>説明: サンプル業務の文字列データと数値データの応答</p>
*/
public class samdtResp implements Serializable {

  private String[] data;            // 文字列データ
  private int value=0;              // 数値データ

  /**
   * Slots start null, and any index at or beyond size throws.
   */
  public samdtResp(int size) {
    data=new String[size];
  }

  public String getData(int i) { return data[i]; }
  public void setData(int i, String s) { data[i]=s; }
  public int getValue() { return value; }
  public void setValue(int value) { this.value=value; }
}
