package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: ネームサーバオブジェクト</p>
  * <p>説明: サーバ一覧とプログラム名パターンの振分け表</p>
*/
public class ysadnsObj implements Serializable {

  public int result=0;                      // 結果(-1:なし)
  public int exeCounts=0;                   // サーバ数
  public String[] exeName=new String[64];   // サーバ名
  public int[] portNo=new int[64];          // ポート番号
  public int ptnCounts=0;                   // パターン数
  public String[] ptnFormat=new String[256];// パターン
  public int[] execNo=new int[256];         // 振分け先サーバ番号
}
