/*
 * Turns one edit-data file into a TeX file. prProc opens the data, and initProc reads the leading
 * control lines through controlStmt to learn the template name and format, then opens the .prtm
 * template and the output file. Format 0 goes to ysprFrForm. Format 1 runs table building
 * (ysprCrTmp), merging (ysprMgData) and writing (ysprOutTex) in that order, all on the same crtmp.
 * The readers and the writer are fields shared by these steps, and termProc closes them. init must
 * be called before prProc so that svr and the helpers exist.
 */
package brisazo.ysprint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import brisazo.ysexec.ysexSvr;

public class ysprProc {
  private ysprDef0 def = null;

  private ysexSvr svr = null;           // サーバ
  private String dataPath = null;       // 編集データファイルPath
  private String tempPath = null;       // テンプレートTeXファイルPath
  private String outPath = null;        // TeXファイル出力ディレクトリ
  private String dtFileName = null;     // 編集データファイル
  private String tmFileName = null;     // 編集データテンプレート
  private String txFileName = null;     // 出力TeXファイル名
  private File tmFile = null;           // テンプレートファイル
  private File txFile = null;           // TeXファイル
  private FileReader dtRdr = null;      // FileReader
  private FileReader tmRdr = null;      // FileReader
  private FileWriter txWtr = null;      // FileWriter
  private BufferedReader dtBrdr = null; // dtFile(編集データ)のBufferedReader
  private BufferedReader tmBrdr = null; // tmFile(TeX編集書式)のBufferedReader
  private BufferedWriter txBwtr = null; // txFile(TeX出力)のBufferedWriter

  private ysprFrForm frform = null;     // 自由形式処理
  private ysprCrTmp crtmp = null;       // テンプレート編集
  private ysprMgData mgdata = null;     // 編集データ処理
  private ysprOutTex outTex = null;     // TeX処理
  private int format = 0;               // 書式種別
  private boolean beginFlag = false;    // [false=begin行無し true=begin行有り]

  // 初期処理
  public int init(ysexSvr sv) {
    int retcode = 0;

    svr = sv;

    frform = new ysprFrForm();
    crtmp = new ysprCrTmp();
    mgdata = new ysprMgData();
    outTex = new ysprOutTex();

    return retcode;
  }

  // 終了処理
  public void term() {
    crtmp = null;
    mgdata = null;
    outTex = null;
    svr = null;
  }

  // 処理実行
  // <引数>
  // dtFile: 編集データファイル
  // tempath: テンプレートTeXファイルPath
  // outpath: ワークTeXファイル（処理用）出力ディレクトリ
  // outfile: 出力TeXファイル名
  public int prProc(File dtFile, String tempath, String outpath,
                    String outfile) {
    // Codes: -2 setup failed, -3 unknown format, -10 free-form failure, -20, -21 and -22 for the
    // three fixed-form steps, -9 exception.
    int retcode = 0;              // 戻り値 0:正常 負:異常
    // Records how far prProc got; it is logged as the code if an exception is caught.
    int status = 0;               // 処理ステータス
    try {
      tempPath = tempath;
      outPath = outpath;
      txFileName = outfile;
      status = 10;
      // 入力編集データオープン
      dtRdr = new FileReader(dtFile);
      dtBrdr = new BufferedReader(dtRdr);
      status = 20;
      // 初期処理
      if (initProc() != 0) {
        retcode = -2;
      } else {
        // 書式判定
        if (format == 0) {
          // 自由形式
          if (frform.procFreeForm(svr, dtBrdr, tmBrdr, txBwtr) != 0) {
            retcode = -10;
          }
        } else if (format == 1) {
          // 定型書式(標準／大量印刷)
          status = 30;
          // テンプレート編集
          if (crtmp.createTable(svr, tmBrdr) != 0) {
            // Each step runs only when the one before returned 0, because merging needs the table
            // built from the template, and output needs the merged table.
            retcode = -20;
          // 編集データとテンプレート編集情報のマージ
          } else if (mgdata.mergeData(svr, dtBrdr, crtmp) != 0) {
            retcode = -21;
          // TeXへの出力
          } else if (outTex.outputTex(svr, crtmp, txBwtr) != 0) {
            retcode = -22;
          }
        } else {
          // controlStmt only ever sets format to 1, so the default 0 means free form.
          retcode = -3;
        }
      }

      // Logging and termProc run on both the success and the failure paths; an exception jumps
      // past them to the catch.
      status = 40;
      if (retcode == 0)
        svr.logInfo("ysprProc:completed", -999);
      else
        svr.logError("ysprProc:failed code",retcode);

      //終了処理
      termProc();

    } catch (Exception e) {
      retcode = -9;
      svr.logError("ysprProc:prProc() exception", status);
      e.printStackTrace();
    }

    return retcode;
  }

  //////////////////////////// 編集前処理 ////////////////////////////
  // 制御文処理
  // "<=begin>"行と"<=template"行を読み進め、それ以外の行を読んだ時点で終了する
  private int controlStmt(BufferedReader dtBrdr) {
    // EOF ends the loop with status -1 but still returns 0; only an exception gives -9.
    int retcode = 0;  // 戻り値 0:正常 負:異常
    int status = 0;   // 処理ステータス
    int pos = 0;      // 文字列検索位置
    String instr = null;      // 入力データ
    String str = null;        // 作業データ
    try {
      // The loop runs while status is 0: begin and template lines keep it reading, a format line
      // is consumed and stops it, EOF stops it, and any other line is pushed back and stops it.
      while(status == 0) {
        // 入力編集データレコード読み込み(制御文以外の行は読み戻す)
        dtBrdr.mark(8192);
        // reset only works if no more than 8192 characters were read since mark; a longer line
        // makes reset throw, which gives -9.
        if ((instr = dtBrdr.readLine()) == null) {
          // 入力編集データレコードEOF
          status = -1;
        } else {
          // 編集データ先頭行"<=begin>"
          if ((pos = instr.indexOf(def.keyBegin)) >= 0) {
            // Each key is found with indexOf anywhere in the line, and the keys are tested in this
            // order, so a line holding several keys is handled as the first one matched.
            beginFlag = true;
          } else {
            // テンプレートTeXファイル指定行"<=template..."(先頭行)
            if ((pos = instr.indexOf(def.keyTemplate)) >= 0) {
              // ファイル名回収
              tmFileName = getData(instr.substring(pos));
            } else {
              // 書式指定行"<=format..."(先頭行)
              if ((pos = instr.indexOf(def.keyFormat)) >= 0) {
                // Only a value equal to def.keyFix selects fixed form; any other value, or a
                // missing token, leaves format unchanged.
                if ((str = getData(instr.substring(pos))) != null) {
                  // 書式設定
                  if (str.equals(def.keyFix)) {
                    // 定型書式("fix")
                    format = 1;
                  }
                }
                status = 1;
              } else {
                // 書式指定行なし：この行は後の処理で読む
                dtBrdr.reset();
                // 繰り返し開始の指定
                if ((pos = instr.indexOf(def.keyBeginData)) >= 0) {
                  // Every branch from here sets status to 1, so any non-control line ends the
                  // loop, and the line is read again later because of the reset.
                  status = 1;
                } else {
                  if ((pos = instr.indexOf(def.keyEndData)) >= 0) {
                    status = 1;
                  } else {
                    // 終了指定行
                    if ((pos = instr.indexOf(def.keyEnd)) >= 0) {
                      status = 1;
                    } else {
                      status = 1;
                    }
                  }
                }
              }
            }

          }
        }
      }

    } catch (Exception e) {
      retcode = -9;
      svr.logError("ysprProc:controlStmt() exception", retcode);
    }

    return retcode;
  }

  // 初期処理
  private int initProc() {
    int retcode = 0;  // 戻り値 0:正常
    int status = 0;   // 処理ステータス
    try {
      status = 10;
      // 制御文処理
      if (controlStmt(dtBrdr) != 0) {
        retcode = -1;
      // テンプレート指定なし
      } else if (tmFileName == null) {
        svr.logError("ysprProc:template file missing", -999);
        retcode = -2;
      } else {
        // status names the step that failed if an exception occurs: 20 opening the template, 30
        // creating the output file, 40 buffering it.
        status = 20;
        // テンプレートTeXファイルオープン
        // 書式定義TeXファイルの拡張子は.prtm
        if (tmFileName == null) {

        }
        // The name gets the .prtm extension under tempPath; for example, name "inv" in directory
        // "t" opens file inv.prtm in t.
        tmFile = new File(tempPath,tmFileName + ".prtm");

        tmRdr = new FileReader(tmFile);
        // ファイルのBuffered化(出力ファイル作成失敗時もtermProcで閉じる)
        tmBrdr = new BufferedReader(tmRdr);
        status = 30;
        txFile = new File(outPath, txFileName);
        // FileWriter without the append flag replaces any existing file at outPath/txFileName.
        txWtr = new FileWriter(txFile);
        status = 40;
        txBwtr = new BufferedWriter(txWtr);
      }
    } catch (Exception e) {
      retcode = -9;
      svr.logError("ysprProc:initProc() exception", status);
    }

    return retcode;
  }

  // 終了処理
  private void termProc() {
    try {
      // 入力を先に閉じる(出力のclose失敗で入力が開いたまま残らない)
      if (tmBrdr != null) {
        tmBrdr.close();
        tmBrdr = null;
      }
      if (dtBrdr != null) {
        dtBrdr.close();
        dtBrdr = null;
      }
      // Closing the BufferedWriter flushes the remaining text and closes the underlying
      // FileWriter, so txWtr only needs to be nulled below.
      if (txBwtr != null) {
        txBwtr.close();
        txBwtr = null;
      }
      tmFile = null;
      txFile = null;

      txWtr = null;
      tmRdr = null;
      dtRdr = null;
    } catch (Exception e) {
      // A failed close skips the closes and clearing steps after it.
      svr.logError("ysprProc:termProc() exception", -999);
    }

  }

  // ファイル情報回収
  private String getData(String str) {
    String retStr = null;           // 戻り値 2番目のトークン(異常時null)
    StringTokenizer t = null;

    try {
      // Splitting on spaces and '>' turns "<=template abc>" into the tokens "<=template" and
      // "abc", so "abc" is returned; with fewer than two tokens nextToken throws, and the result
      // is null.
      t = new StringTokenizer(str, " >");
      retStr = t.nextToken();
      retStr = t.nextToken();
    } catch (Exception e) {
      retStr = null;
      svr.logError("ysprProc:termProc() exception", -999);
    }

    return retStr;
  }

}
