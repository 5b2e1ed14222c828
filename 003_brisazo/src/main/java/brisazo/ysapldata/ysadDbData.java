/*
 * Serializable result of a database request: column metadata in parallel arrays sized at
 * construction, the returned rows, and counts. dataCounts and rowLast are set separately from the
 * row list, so a reply can report more matched rows than it carries; the dbAccess test expects 1
 * row out of 2.
 */
package brisazo.ysapldata;

import java.io.Serializable;
import java.util.ArrayList;

/**
  * <p>タイトル: データベース結果クラス</p>
  * <p>説明: 問合せ結果の列属性と行データ</p>
*/
public class ysadDbData implements Serializable {

  private int clmCounts;            // 列数
  private String[] clmName;         // 列名
  private String[] clmClass;        // 列のクラス名
  private String[] clmType;         // 列の型名
  private int[] clmSize;            // 列幅(バイト)
  private int maxData=0;            // 最大取得行数
  private String tableName=null;    // テーブル名
  private ArrayList<ysadDbRow> rows=new ArrayList<ysadDbRow>(); // 行データ
  /**
   * Set by the producer and not derived from rows.size().
   */
  private int dataCounts=0;         // 取得行数
  /**
   * Total matching rows, which can exceed dataCounts when a row limit applies, for example 2
   * against 1.
   */
  private int rowLast=0;            // 全行数
  private int result=0;             // 処理結果

  /**
   * clmCounts sizes all four column arrays, and the column accessors throw for any index outside
   * 0..clmCounts-1.
   */
  public ysadDbData(int clmCounts) {
    this.clmCounts=clmCounts;
    clmName=new String[clmCounts];
    clmClass=new String[clmCounts];
    clmType=new String[clmCounts];
    clmSize=new int[clmCounts];
  }

  public int getClmCounts() { return clmCounts; }
  public String getClmName(int i) { return clmName[i]; }
  public void setClmName(int i, String s) { clmName[i]=s; }
  public String getClmClass(int i) { return clmClass[i]; }
  public void setClmClass(int i, String s) { clmClass[i]=s; }
  public String getClmType(int i) { return clmType[i]; }
  public void setClmType(int i, String s) { clmType[i]=s; }
  public int getClmSize(int i) { return clmSize[i]; }
  public void setClmSize(int i, int bytes) { clmSize[i]=bytes; }
  public int getMaxData() { return maxData; }
  public void setMaxData(int maxData) { this.maxData=maxData; }
  public String getTableName() { return tableName; }
  public void setTableName(String tableName) { this.tableName=tableName; }
  // 範囲外はnull
  public ysadDbRow getDbRow(int i) { return (i>=0 && i<rows.size()) ? rows.get(i) : null; }
  // 行を追加する
  public void setDbRow(ysadDbRow row) { rows.add(row); }
  public int getDataCounts() { return dataCounts; }
  public void setDataCounts(int dataCounts) { this.dataCounts=dataCounts; }
  public int getRowLast() { return rowLast; }
  public void setRowLast(int rowLast) { this.rowLast=rowLast; }
  public int getResult() { return result; }
  public void setResult(int result) { this.result=result; }
}
