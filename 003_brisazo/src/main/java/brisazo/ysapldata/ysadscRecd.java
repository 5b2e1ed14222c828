/*
 * One parsed script statement. It holds an optional label, the statement kind, an optional target
 * and attribute, and a completion code with start and end time strings.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: スクリプト文クラス</p>
  * <p>説明: スクリプトの１文(1:scr,2:wait,3:exec,4:exec_a,5:join,6:goto,7:nop,8:end)</p>
*/
public class ysadscRecd implements Serializable {

  private String label=null;        // ラベル
  /**
   * Defaults to 0, which lies outside the 1..8 statement kinds in the class description, so an
   * unset statement matches none of them.
   */
  private byte opr=0;               // 文の種類
  private String obj=null;          // 対象(null:なし)
  private String attr=null;         // 属性(null:なし)
  private int comp_cd=0;            // 完了コード
  private String stime=null;        // 開始時刻
  private String etime=null;        // 終了時刻

  public String getLabel() { return label; }
  public void setLabel(String label) { this.label=label; }
  public byte getOpr() { return opr; }
  public void setOpr(byte opr) { this.opr=opr; }
  public String getObj() { return obj; }
  public void setObj(String obj) { this.obj=obj; }
  public String getAttr() { return attr; }
  public void setAttr(String attr) { this.attr=attr; }
  public int getComp_cd() { return comp_cd; }
  public void setComp_cd(int comp_cd) { this.comp_cd=comp_cd; }
  public void setStime(String stime) { this.stime=stime; }
  public void setEtime(String etime) { this.etime=etime; }
}
