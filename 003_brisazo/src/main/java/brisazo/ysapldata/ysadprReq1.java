/*
 * Request to delete one print entry, identified by a data id, a transaction id and an output file
 * name. dataid is 0 and the strings are null until set.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 印刷要求クラス</p>
  * <p>説明: 印刷データ削除の要求</p>
*/
public class ysadprReq1 implements Serializable {

  private int dataid=0;             // データID
  private String tranid=null;       // 取引ID
  private String txfile=null;       // 出力ファイル名

  public int getDataid() { return dataid; }
  public void setDataid(int dataid) { this.dataid=dataid; }
  public String getTranid() { return tranid; }
  public void setTranid(String tranid) { this.tranid=tranid; }
  public String getTxfile() { return txfile; }
  public void setTxfile(String txfile) { this.txfile=txfile; }
}
