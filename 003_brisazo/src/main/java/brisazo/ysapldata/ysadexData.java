package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: 実行データクラス</p>
  * <p>説明: オンライン要求／応答１件（ジョブ・スクリプトの入力ファイルにも使う）</p>
*/
public class ysadexData implements Serializable {

  public int procMode=0;          // 処理モード(0:NS取得,1:実行,3:一覧取得,9:終了)
  public ysadexHdr hdr=null;      // 実行ヘッダ(null可)
}
