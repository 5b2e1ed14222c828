package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 共通結果クラス</p>
  * <p>説明: 数値の処理結果</p>
*/
public class ysadcsData implements Serializable {

  public int value=0;               // 処理結果
}
