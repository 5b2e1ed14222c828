/*
 * Serializable reply to a batch-job registration or operation. It carries the result code and the
 * job's id, completion code, state characters, server, owner, names and three times. Every
 * accessor is a plain get or set with no checks or conversions, so values come back exactly as
 * stored.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: ジョブ応答クラス</p>
  * <p>説明: バッチジョブの登録・操作結果</p>
*/
public class ysadrbResp implements Serializable {

  /**
   * Stays 0 until setResult is called, so a reply that is built but never filled reports 0.
   */
  private int result=0;             // 処理結果
  private int jobid=0;              // ジョブID
  private int comp_cd=0;            // 完了コード
  private char status;              // 状態
  private char flag;                // フラグ
  private char jobclass;            // ジョブクラス
  private String svrname=null;      // サーバ名
  private String division=null;     // 部門
  private String userid=null;       // ユーザID
  private String jobname=null;      // ジョブ名
  private String pgmname=null;      // プログラム名
  /**
   * Times are kept as strings exactly as given, and no format is enforced by this class.
   */
  private String itime=null;        // 登録時刻
  private String stime=null;        // 開始時刻
  private String etime=null;        // 終了時刻

  public int getResult() { return result; }
  public void setResult(int result) { this.result=result; }
  public int getJobid() { return jobid; }
  public void setJobid(int jobid) { this.jobid=jobid; }
  public int getComp_cd() { return comp_cd; }
  public void setComp_cd(int comp_cd) { this.comp_cd=comp_cd; }
  public char getStatus() { return status; }
  public void setStatus(char status) { this.status=status; }
  public char getFlag() { return flag; }
  public void setFlag(char flag) { this.flag=flag; }
  public char getJobclass() { return jobclass; }
  public void setJobclass(char jobclass) { this.jobclass=jobclass; }
  public String getSvrname() { return svrname; }
  public void setSvrname(String svrname) { this.svrname=svrname; }
  public String getDivision() { return division; }
  public void setDivision(String division) { this.division=division; }
  public String getUserid() { return userid; }
  public void setUserid(String userid) { this.userid=userid; }
  public String getJobname() { return jobname; }
  public void setJobname(String jobname) { this.jobname=jobname; }
  public String getPgmname() { return pgmname; }
  public void setPgmname(String pgmname) { this.pgmname=pgmname; }
  public String getItime() { return itime; }
  public void setItime(String itime) { this.itime=itime; }
  public String getStime() { return stime; }
  public void setStime(String stime) { this.stime=stime; }
  public String getEtime() { return etime; }
  public void setEtime(String etime) { this.etime=etime; }
}
