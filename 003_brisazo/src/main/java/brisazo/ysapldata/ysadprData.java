/*
 * Serializable bean describing one print entry, with its output file, owner and printer settings
 * kept as plain fields. Setters store values unchecked, and unset strings read as null. Nothing
 * here validates names, the class character or the time format.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 印刷データクラス</p>
  * <p>説明: 印刷１件の管理データ</p>
*/
public class ysadprData implements Serializable {

  private String txfile=null;       // 出力ファイル名
  private String tranid=null;       // 取引ID
  private String division=null;     // 部門
  private String section=null;      // 課
  private String userid=null;       // ユーザID
  private String prtname=null;      // プリンタ名
  private char prclass;             // 印刷クラス
  private String req=null;          // 要求
  private String save=null;         // 保存
  private String info=null;         // 情報
  private String time=null;         // 時刻

  public String getTxfile() { return txfile; }
  public void setTxfile(String txfile) { this.txfile=txfile; }
  public String getTranid() { return tranid; }
  public void setTranid(String tranid) { this.tranid=tranid; }
  public String getDivision() { return division; }
  public void setDivision(String division) { this.division=division; }
  public String getSection() { return section; }
  public void setSection(String section) { this.section=section; }
  public String getUserid() { return userid; }
  public void setUserid(String userid) { this.userid=userid; }
  public String getPrtname() { return prtname; }
  public void setPrtname(String prtname) { this.prtname=prtname; }
  public char getPrclass() { return prclass; }
  public void setPrclass(char prclass) { this.prclass=prclass; }
  public String getReq() { return req; }
  public void setReq(String req) { this.req=req; }
  public String getSave() { return save; }
  public void setSave(String save) { this.save=save; }
  public String getInfo() { return info; }
  public void setInfo(String info) { this.info=info; }
  public void setTime(String time) { this.time=time; }
}
