package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 負荷データクラス</p>
  * <p>説明: オンラインサーバのキュー使用量と平均処理時間</p>
*/
public class ysadlbData implements Serializable {

  public int inQueSize=0;         // 入力キューサイズ
  public int exQueSize=0;         // 実行キューサイズ
  public int rsQueSize=0;         // 応答キューサイズ
  public int inQueCounts=0;       // 入力キュー件数
  public int exQueCounts=0;       // 実行キュー件数
  public int rsQueCounts=0;       // 応答キュー件数
  public long elapseTime=0;       // 平均処理時間(ms)
}
