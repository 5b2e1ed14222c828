package brisazo.ysscsvr;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

/**
 * pgm    : ysscThread.java
 * class  : ysscThread
 * Title  : スケジューラ用スレッドクラス(wrk）
 */

public class ysscThread extends Thread {

  public yscmDef0 def;

  private ysscScr _jb = null;

  private yscmlgFunc _lg = null;
  private ysscMgr _mg = null;
  private int _postFlag = 0;
  private int _stopFlag = 0;

  /**
   * スレッド構成＆定義
   */
  public ysscThread(String name,ysscMgr mg,yscmlgFunc lg) {

    super(name);

    _mg = mg;
    _lg = lg;

    // 自クラス内のrunメソッドを実行する
    start();

  }

  /**
   * スレッド run
   * script処理とServerへの処理投入を、停止要求まで繰り返す。
   */
  @Override
  public void run() {


    while(_stopFlag == 0) {

      // WORK EVENT待ち
      waitWork();

      // 全SCRチェック、実行可能なSCR処理
      _mg.procScr();

      // 全Server送付、WORKの空き状況次第
      _mg.execScr();

    }

    _mg = null;
    _lg = null;

  }

  /**
   * 機 能 : スレッド終了
   * 引 数 : なし
   * 復帰値 : なし
   */
  public void term() {

    // Stop Flag ON
    _stopFlag = 1;

    // EVENTの設置～(sync block 抜ける)
    postWork();

  }

  /**
   * 機 能 : Work event待ち
   * 引 数 : なし
   * 復帰値 : なし
   */
  public void waitWork() {
    doWork(0) ;
  }

  /**
   * 機 能 : work event 設置
   * 引 数 : なし
   * 復帰値 : なし
   */
  public void postWork() {
    doWork(1);
  }

  // type 1:post, 0:wait
  private synchronized void doWork(int type) {
    try {
      if (type == 1) {
        _postFlag = 1;
        notifyAll();
      }
      else if (type == 0) {
        if (_postFlag == 0) wait();
        _postFlag = 0;
      }
    }
    catch(InterruptedException e) {
     e.printStackTrace();
    }
  }

}
