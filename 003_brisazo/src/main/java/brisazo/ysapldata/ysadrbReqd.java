/*
 * Batch-job request whose string data array is never null. It starts empty, setData(String[])
 * turns a null argument into an empty array, and getData(int) returns null for an index outside
 * the array.
 */
package brisazo.ysapldata;

import java.io.Serializable;
import java.util.Arrays;

/**
  * <p>タイトル: ジョブ要求クラス</p>
  * <p>説明: バッチジョブの登録・操作要求</p>
*/
public class ysadrbReqd implements Serializable {

  private int oper=0;               // 操作(0:登録)
  private String svrname=null;      // サーバ名(null:"rb1")
  private char jobclass='*';        // ジョブクラス
  private String pgmname=null;      // プログラム名
  private int jobid=0;              // ジョブID
  private String[] data=new String[0]; // 要求データ(nullにしない)
  private int value=0;              // 数値データ

  public int getOper() { return oper; }
  public void setOper(int oper) { this.oper=oper; }
  public String getSvrname() { return svrname; }
  public void setSvrname(String svrname) { this.svrname=svrname; }
  public char getJobclass() { return jobclass; }
  public void setJobclass(char jobclass) { this.jobclass=jobclass; }
  public String getPgmname() { return pgmname; }
  public void setPgmname(String pgmname) { this.pgmname=pgmname; }
  public int getJobid() { return jobid; }
  public void setJobid(int jobid) { this.jobid=jobid; }
  public int getValue() { return value; }
  public void setValue(int value) { this.value=value; }

  /**
   * Returns the internal array, and setData(String[]) stores the caller's array uncopied, so
   * changes on either side are shared.
   */
  public String[] getData() { return data; }
  public void setData(String[] d) { data=(d==null) ? new String[0] : d; }
  // 範囲外はnull
  public String getData(int i) { return (i>=0 && i<data.length) ? data[i] : null; }
  // 足りなければ広げる
  public void setData(int i, String s) {
    // Grows the array to exactly i+1, padded with nulls. For example, with length 2,
    // setData(5,"x") gives length 6 with slots 2..4 null. A negative i still throws.
    if(i>=data.length) data=Arrays.copyOf(data,i+1);
    data[i]=s;
  }
}
