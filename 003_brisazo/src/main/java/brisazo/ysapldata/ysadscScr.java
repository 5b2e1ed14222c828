/*
 * One parsed script kept as a serializable object, with header settings and an array of statement
 * objects. recdCounts is stored apart from the array, so the count and recds.length can disagree
 * unless callers keep them in step.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: スクリプトクラス</p>
  * <p>説明: 解析済みスクリプト１本(ファイル&lt;scr&gt;_scrに書き出す)</p>
*/
public class ysadscScr implements Serializable {

  private String scrname=null;      // スクリプト名
  private String scrfile=null;      // スクリプトファイル
  private String svrname=null;      // サーバ名(null:未設定)
  private char scrclass='*';        // スクリプトクラス('*':未設定)
  private String start=null;        // 開始時刻"HH:MM"(null:なし)
  private int recdCounts=0;         // 文の数
  /**
   * Starts as an empty array, so getRecd(0) on a fresh object throws
   * ArrayIndexOutOfBoundsException.
   */
  private ysadscRecd[] recds=new ysadscRecd[0]; // 文
  private String stime=null;        // 開始時刻
  private String etime=null;        // 終了時刻
  private int comp_cd=0;            // 完了コード

  public void setScrname(String scrname) { this.scrname=scrname; }
  public String getScrfile() { return scrfile; }
  public void setScrfile(String scrfile) { this.scrfile=scrfile; }
  public String getSvrname() { return svrname; }
  public void setSvrname(String svrname) { this.svrname=svrname; }
  public char getScrclass() { return scrclass; }
  public void setScrclass(char scrclass) { this.scrclass=scrclass; }
  public String getStart() { return start; }
  public void setStart(String start) { this.start=start; }
  public int getRecdCounts() { return recdCounts; }
  public void setRecdCounts(int recdCounts) { this.recdCounts=recdCounts; }
  /**
   * A null argument becomes an empty array; otherwise the caller's array is stored without
   * copying.
   */
  public void setRecds(ysadscRecd[] recds) { this.recds=(recds==null) ? new ysadscRecd[0] : recds; }
  /**
   * No bounds check: valid indices are 0..recds.length-1, not 0..recdCounts-1.
   */
  public ysadscRecd getRecd(int i) { return recds[i]; }
  public void setStime(String stime) { this.stime=stime; }
  public void setEtime(String etime) { this.etime=etime; }
  public void setComp_cd(int comp_cd) { this.comp_cd=comp_cd; }
}
