/*
 * Holds two ten-slot Object arrays addressed by slot number, one for client-to-server values and
 * one for server-to-client values. Writers allocate a missing array on first use. Readers get null
 * for a missing array or an out-of-range slot. Writing outside 0..9 throws, and getDnHdr hands
 * back the live array rather than a copy.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 実行ヘッダクラス</p>
  * <p>説明: 上り(クライアント→サーバ)と下り(サーバ→クライアント)のオブジェクト領域</p>
*/
public class ysadexHdr implements Serializable {

  private static final int MAXOBJ=10;   // 領域数

  private Object[] up=null;             // 上りオブジェクト
  private Object[] dn=null;             // 下りオブジェクト

  // 領域を確保する
  public void createObject() {
    // Replaces both arrays, so anything stored earlier is discarded.
    up=new Object[MAXOBJ];
    dn=new Object[MAXOBJ];
  }

  // 下り領域を得る
  public Object[] getDnHdr() { return dn; }

  // 上り領域を設定する(写しを持ち、渡し元の領域は変えない)
  public void setUpHdr(Object[] hdr) { up=(hdr==null) ? null : hdr.clone(); }

  public void putupObject(int no, Object obj) { up=put(up,no,obj); }
  public Object getupObject(int no) { return get(up,no); }
  public void putdnObject(int no, Object obj) { dn=put(dn,no,obj); }
  public Object getdnObject(int no) { return get(dn,no); }
  public void clearupObj() { up=new Object[MAXOBJ]; }
  public void cleardnObj() { dn=new Object[MAXOBJ]; }

  // 領域がなければ確保してから格納
  private static Object[] put(Object[] tbl, int no, Object obj) {
    if(tbl==null) tbl=new Object[MAXOBJ];
    tbl[no]=obj;
    return tbl;
  }

  // 空き・範囲外はnull
  private static Object get(Object[] tbl, int no) {
    return (tbl==null || no<0 || no>=tbl.length) ? null : tbl[no];
  }
}
