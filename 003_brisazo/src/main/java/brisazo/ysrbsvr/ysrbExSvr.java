/*
 * Per-host resource record: copies host name and maximum concurrent executions from a ysrbExInf;
 * its four 36-entry arrays start empty or zero.
 */
package brisazo.ysrbsvr;

import brisazo.yscommon.yscmDef0;

/**
 * <p>タイトル: 起動中サーバのリソース管理クラス</p>
 * <p>説明: 起動中サーバのリソース管理クラス</p>
*/
class ysrbExSvr {
  private yscmDef0 def;
  public String execHost=null;
  public int maxSvExec=0;
  public int curSvExec=0;
  public ysrbExInf svrExInf[] = new ysrbExInf[36];
  public byte svrExActive[] = new byte[36];
  public ysrbExJob exeJobInf[] = new ysrbExJob[36];
  public int curClsExec[] = new int[36];

  public ysrbExSvr(	ysrbExInf exInf) {
	execHost=new String(exInf.execHost);		// 実行サーバ
	maxSvExec=exInf.maxSvExec;					// 同時実行数
  }
}
