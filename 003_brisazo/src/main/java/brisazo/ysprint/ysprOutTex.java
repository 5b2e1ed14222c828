/*
 * Writes the lines held in crtmp.tempList to the TeX writer in list order and then flushes. A line
 * is skipped only when it is marked non-output and was not updated. Returns 0, -1 if any entry was
 * null, or -9 after an exception is logged.
 */
package brisazo.ysprint;

import java.io.BufferedWriter;

import brisazo.ysexec.ysexSvr;

public class ysprOutTex {
  private ysexSvr svr = null;
  public int outputTex(ysexSvr sv, ysprCrTmp crtmp,
                       BufferedWriter txBwtr) {
    int retcode = 0;       // 戻り値 0:正常
    ysprRcd rcd = null;    // 処理行
    String outstr = null;  // 出力文字列
    try {
      svr = sv;
      int size = crtmp.tempList.size();
      for (int i=0; i<size; i++) {
        // TeXレコード取り出し
        if ((rcd = crtmp.tempList.get(i)) == null) {
          // A null entry sets -1 but does not stop the loop, so the lines after it are still
          // written.
          retcode = -1;
        } else {
          // 編集対象データ含むレコードまたは非出力指定以外は出力
          if (rcd.nout != true || rcd.updateFlag == true) {
            // TeX出力
            outstr = rcd.TeXline.toString();
            txBwtr.write(outstr, 0, outstr.length());
            txBwtr.newLine();
          }
        }
      }
      // バッファをフラッシュ
      txBwtr.flush();
    } catch(Exception e) {
      svr.logError("ysprform:process() exception", -999);
      retcode = -9;
    }

    return retcode;
  }
}
