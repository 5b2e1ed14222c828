/*
 * Fixed 64-entry server list held in parallel arrays for name, port and load data. exCounts is
 * stored separately and is never checked against those arrays.
 */
package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: サーバ一覧クラス</p>
  * <p>説明: サーバ名・ポート番号と負荷データの一覧(最大64件)</p>
*/
public class ysadexList implements Serializable {

  private static final int MAXEXE=64;   // 最大件数

  private int exCounts=0;               // 件数
  private String[] exName;              // サーバ名
  private int[] exPort;                 // ポート番号
  private ysadlbData[] lbData;          // 負荷データ

  public ysadexList() {
    exName=new String[MAXEXE];
    exPort=new int[MAXEXE];
    lbData=new ysadlbData[MAXEXE];
  }

  public int getExCounts() { return exCounts; }
  /**
   * Accepts any value, including one above MAXEXE.
   */
  public void setExCounts(int n) { exCounts=n; }
  // 範囲外はnull(一覧の終り)
  public String getExName(int i) { return (i>=0 && i<MAXEXE) ? exName[i] : null; }
  public void setExName(int i, String name) { exName[i]=name; }
  /**
   * No bounds check here: index 64 throws ArrayIndexOutOfBoundsException, while getExName(64)
   * returns null.
   */
  public int getExPort(int i) { return exPort[i]; }
  public void setExPort(int i, int port) { exPort[i]=port; }
  public ysadlbData getLbData(int i) { return lbData[i]; }
  public void setLbData(int i, ysadlbData d) { lbData[i]=d; }
}
