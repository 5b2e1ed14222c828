package brisazo.ysscsvr;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

/**
 * Source name  : ysscRscc.java
 * Class name   : ysscRscc
 * Function     ：table container for ysscRscd
 *       : 排他資源テーブルの管理
 */


public class ysscRscc {

  public yscmDef0 def;

  public yscmlgFunc _lg = null;             // object for Log/StdOut
  private  ysscRscd[] _RscTbl = null; // resourecd array
  private int     _maxRsc = 0;              // Max. number of resource

  /**
   * 機 能 : Rsc/Mtx等の排他用共有テーブル
   * 引 数 : lg -- yscmlgFunc object
   *       -- maxRsc -- max num of rsc
   * 復帰値 : 0=正常, <0=異常
   */
  public int init(yscmlgFunc lg, int maxRsc) {

    int retcode = 0;

    // 初期化:Object取得
    _lg = lg;
    _maxRsc = maxRsc;

    _RscTbl = new ysscRscd[maxRsc];
    for (int i=0; i < _maxRsc; i++) _RscTbl[i] = new ysscRscd();

    return retcode;

  }

  /**
  * 機 能 : 共有テーブル終了
  * 復帰値 : 0=正常, <0=異常
  */
  public int term() {

    int retcode = 0;

    // 後処理
    for (int i=0; i<_maxRsc; i++) _RscTbl[i] = null;
    _RscTbl = null;
    _lg = null;

    return retcode;

  }

  // 共有テーブル管理処理は、synchronized を使用する

  /**
   * 機 能 : 排他資源情報更新処理(被要求/排他要求時)
   * 引 数 : req  -- resreq/array
   * 復帰値 : 0=正常, <0=異常
   */
  public synchronized int obtainRscLock(ysscRsreq req) {

    int retcode=0;

    // 資源情報排他チェック
    if (testRsc(req) != 0) retcode =  -1;
    else retcode = lockRsc(req) ;

    return retcode;

  }

  /**
   * 機 能 : 排他資源情報更新処理(解放要求時)
   * 引 数 : req  -- resreq/array
   * 復帰値 : 0=正常, <0=異常
   */
  public synchronized int freeRscLock(ysscRsreq req) {

    int retcode = 0;

    // 領域フリー処理
    if (unlockRsc(req) != 0) retcode =  -1;

    return retcode;

  }

  /**
   * 機 能 : 排他資源表示
   * 引 数 : なし
   * 復帰値 : 排他資源一覧文字列
   */
  public synchronized String dispRscLock() {


    // 共有テーブル排他
    return dispRsc();

  }


  /**
   * 機 能 : 排他資源検索/ついかテーブルチェック
   * 引 数 : req  -- resreq/array
   * 復帰値 : 0=正常, <0=異常
   */
  public int testRsc(ysscRsreq req) {

    int retcode = 0;
    int iStatus = 0;
    int jStatus = 0;
    int i = 0;
    int j;

    // リソーステーブル/ロックテーブル検索
    // 情報判定 :要求情報毎/排他資源情報をサーチ、
    // 要求資源情報に該当資源の排他があれば終了
    while (iStatus == 0
      && i < 8
      && req.rscName[i] != null) {

      jStatus = 0;

      // 既存資源情報に同名の資源がないかチェック
      // 発見すれば jStatus = 1、排他モードが衝突すれば 9 として終了
      j = 0;
      while (jStatus == 0
        && j < _maxRsc) {

        if (req.rscName[i].equals(_RscTbl[j].rscName)) {

          jStatus = 1;
          // 排他モードの比較
          if (req.rscMode[i] != 0
            || _RscTbl[j].rscMode != 0) jStatus = 9;

        }

        j++;

      }

      // 既存資源情報に被要求資源有りか、排他モードが一致しないか
      // チェック -- REQアゲイン
      if (jStatus == 9) iStatus = 9;

      i++;

    }

    if (iStatus != 0) retcode =  -1;

    return retcode;

  }

  /**
   * 機 能 : 排他資源エントリ登録/重複資源のカウントアップ
   * 引 数 : req  -- resreq/array
   * 復帰値 : 0=正常, <0=異常
   */
  public int lockRsc(ysscRsreq req) {

    int retcode = 0;
    int iStatus = 0;
    int i = 0;
    int j;

    // リソーステーブル/無ければスロットを発見し登録
    // 1. 既存資源情報に被要求資源有りかチェック
    while (iStatus == 0
      && i < 8
      && req.rscName[i] != null) {

      j = 0;
      while (j < _maxRsc) {
        if (req.rscName[i].equals(_RscTbl[j].rscName)) {
          _RscTbl[j].rscCounter++;
          break;
         }
        j++;
      }

      if (j >= _maxRsc) {
        // 2. 新規資源登録/空テーブル検索
        j = 0;
        while (j < _maxRsc) {
         if (_RscTbl[j].rscName == null) {
          _RscTbl[j].rscName = req.rscName[i] ;
          _RscTbl[j].rscMode = req.rscMode[i] ;
          _RscTbl[j].rscCounter = 1;
          break;
         }
         j++;
        }
      }

      if (j >= _maxRsc) iStatus = 9;
      i++;
    }

    if (iStatus != 0) {
      retcode =  -1;
      // 空きスロットがなければ、それまでに登録した資源を戻す
      ysscRsreq done = new ysscRsreq(req.rscName.length);
      System.arraycopy(req.rscName, 0, done.rscName, 0, i - 1);
      unlockRsc(done);
    }

    return retcode;

  }

  /**
   * 機 能 : 排他資源エントリ除去
   *       : 対象資源のカウントダウン後、OFFに遷移させる
   * 引 数 : req  -- resreq/array
   * 復帰値 : 0=正常, <0=異常
   */
  public int unlockRsc(ysscRsreq req) {

    int retcode = 0;
    int i = 0;
    int j;

    // リソーステーブル/該当資源探索
    while (i < 8
      && req.rscName[i] != null) {

      // 既存資源情報に被要求資源有りか、チェック
      j = 0;
      while (j < _maxRsc) {
        if (req.rscName[i].equals(_RscTbl[j].rscName)) {
          // カウントが0になればエントリを解放する
          if (--_RscTbl[j].rscCounter == 0) {
            _RscTbl[j].rscName = null;
            _RscTbl[j].rscMode = 0;
          }
          break;
        }
        j++;
      }

      if (j >= _maxRsc) retcode = -1;
      i++;

    }

    return retcode;

  }

  /**
   * 機 能 : 排他資源表示
   * 引 数 : -
   * 復帰値 : 資源名,モード(S/E) をカンマ区切りで並べた文字列
   */
  public String dispRsc() {

    int len = 0;
    int maxString = 16384 - 12;
    StringBuffer buffer = new StringBuffer(16384);

    for(int i=0; i < _maxRsc ; i++) {

      if (_RscTbl[i].rscName != null
       && len < maxString) {
       if (len != 0) {
          buffer.append(",");
          len++;
        }
        buffer.append(_RscTbl[i].rscName);
        buffer.append(",");
        String mode = "S";
        if (_RscTbl[i].rscMode == 1
           ) mode = "E";
        buffer.append(mode);
        len = len + (_RscTbl[i].rscName.length() + 2);
      }

    }

    if (len == 0) buffer.append(" ");

    return buffer.toString();

  }

}
