/*
 * Generic request holding one int and a string array whose length is fixed by the constructor;
 * indexed access does no bounds check, so an index outside 0..size-1 throws.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 共通要求クラス</p>
  * <p>説明: 文字列データと数値データの要求</p>
*/
public class ysadcmReqd implements Serializable {

  private String[] data;            // 文字列データ
  private int value=0;              // 数値データ

  public ysadcmReqd(int size) {
    data=new String[size];
  }

  public String getData(int i) { return data[i]; }
  public void setData(int i, String s) { data[i]=s; }
  public int getValue() { return value; }
  public void setValue(int value) { this.value=value; }
}
