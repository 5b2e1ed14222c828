/*
 * Script request that handles its data array the same way as the job request class. The array
 * starts empty, a null passed to setData(String[]) becomes an empty array, and reads outside the
 * array return null.
 */
package brisazo.ysapldata;

import java.io.Serializable;
import java.util.Arrays;

/**
  * <p>タイトル: スクリプト要求クラス</p>
  * <p>説明: スクリプトの登録・操作要求(要求データは%1～%9に置換)</p>
*/
public class ysadscReqd implements Serializable {

  private int oper=0;               // 操作(0:登録)
  private String svrname=null;      // サーバ名(null:"sc1")
  private char scrclass='*';        // スクリプトクラス('*':未設定)
  private String scrfile=null;      // スクリプトファイル
  private int scrid=0;              // スクリプトID
  private String[] data=new String[0]; // 要求データ(nullにしない)

  public int getOper() { return oper; }
  public void setOper(int oper) { this.oper=oper; }
  public String getSvrname() { return svrname; }
  public void setSvrname(String svrname) { this.svrname=svrname; }
  public char getScrclass() { return scrclass; }
  public void setScrclass(char scrclass) { this.scrclass=scrclass; }
  public String getScrfile() { return scrfile; }
  public void setScrfile(String scrfile) { this.scrfile=scrfile; }
  public int getScrid() { return scrid; }
  public void setScrid(int scrid) { this.scrid=scrid; }

  /**
   * Returns the internal array, and setData(String[]) stores the caller's array uncopied.
   */
  public String[] getData() { return data; }
  public void setData(String[] d) { data=(d==null) ? new String[0] : d; }
  // 範囲外はnull
  public String getData(int i) { return (i>=0 && i<data.length) ? data[i] : null; }
  // 足りなければ広げる
  public void setData(int i, String s) {
    // Grows the array to i+1 with nulls in between. For example, with length 0, setData(2,"a")
    // gives {null,null,"a"}. A negative i throws.
    if(i>=data.length) data=Arrays.copyOf(data,i+1);
    data[i]=s;
  }
}
