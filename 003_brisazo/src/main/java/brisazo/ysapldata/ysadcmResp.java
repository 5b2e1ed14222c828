/*
 * Generic reply holding the same string array and int as the request class, plus a result code.
 * The array length is fixed at construction, and an index outside it throws
 * ArrayIndexOutOfBoundsException.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 共通応答クラス</p>
  * <p>説明: 文字列データと数値データ、処理結果の応答</p>
*/
public class ysadcmResp implements Serializable {

  private String[] data;            // 文字列データ
  private int value=0;              // 数値データ
  private int result=0;             // 処理結果

  public ysadcmResp(int size) {
    data=new String[size];
  }

  public String getData(int i) { return data[i]; }
  public void setData(int i, String s) { data[i]=s; }
  public int getValue() { return value; }
  public void setValue(int value) { this.value=value; }
  public int getResult() { return result; }
  public void setResult(int result) { this.result=result; }
}
