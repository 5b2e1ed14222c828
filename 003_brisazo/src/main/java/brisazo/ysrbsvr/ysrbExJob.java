/*
 * Groups a fixed array of 64 job execution records.
 */
package brisazo.ysrbsvr;

import brisazo.yscommon.yscmDef0;

/**
  * <p>タイトル: 起動中ジョブのプロセス情報クラス</p>
  * <p>説明: 起動中ジョブのプロセス情報クラス</p>
*/
class ysrbExJob {
  private yscmDef0 def;
  public ysrbExInf jobExInf[] = new ysrbExInf[64];
}
