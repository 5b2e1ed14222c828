/*
 * Carries one query-result row as an array of column values; setRowData keeps the caller's array
 * itself, not a copy.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: データベース行クラス</p>
  * <p>説明: 問合せ結果の１行(列の値)</p>
*/
public class ysadDbRow implements Serializable {

  private String[] rowData=null;    // 列の値

  public String[] getRowData() { return rowData; }
  public void setRowData(String[] columns) { rowData=columns; }
}
