package brisazo.ysrbsvr;

import java.io.Serializable;

import brisazo.ysapldata.ysadrbData;

/**
  * <p>タイトル: ジョブ実行情報クラス</p>
  * <p>説明: ジョブ実行情報クラス</p>
*/
public class ysrbExInf implements Serializable {

  public int oper=0;
  public int retcode=0;

  public int jobendFlag=0;				// ジョブ終了フラグ
  public int cancelFlag=0;				// ＣＡＮＣＥＬフラグ
  public String execHost=null;			// 実行サーバ
  public int clsExPort=0;				// 実行サーバ通信ポート
  public int maxSvExec=0;				//＊サーバ多重実行数
  public char jobClass='*';			    //＊ジョブクラス
  public int maxClsExec=0;				//＊クラス別多重実行数

  public String cmdtext=null;			//＊起動パラメータ

  public ysadrbData data=null;
}
