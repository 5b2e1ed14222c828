package brisazo.ysapldata;

import java.io.Serializable;

/**
  * <p>タイトル: ファイル転送クラス</p>
  * <p>説明: ファイル転送の１回分</p>
*/
public class ysadFile implements Serializable {

  public int result=0;              // 処理結果
  public int endFlag=0;             // 最終フラグ(0以外:最終)
  public long procSize=0;           // 処理済みサイズ(0:最初)
  public int upDown=0;              // 0:上げ,他:下げ
  public String remotePath=null;    // サーバ側ディレクトリ（サーバの作業フォルダ workdir の中）
  public String remoteFile=null;    // サーバ側ファイル名
  public byte[] data=null;          // データ
  public int dataSize=0;            // データサイズ(32768以下)
}
