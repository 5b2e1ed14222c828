/*
 * Background thread that repeatedly sleeps sleepTime milliseconds and then calls the controller's
 * testTimer until term is called; any exception ends it quietly.
 */
package brisazo.ysexec;

import brisazo.yscommon.yscmDef0;

public class ysexTimer extends Thread{
  private yscmDef0 def;

  private ysexCont _ex = null;
  private int _sleepTime = ysexDef0.sleepTime;
  private volatile int _stopFlag = 0;

  public ysexTimer( String name, ysexCont ex) {
    super(name);

    _ex = ex;
    this.start();
  }

  public void run(){

    try{
      while(_stopFlag == 0){
        Thread.sleep(_sleepTime);
        _ex.testTimer();
      }
      _ex = null;
    }catch(Exception e){
      // 例外時はそのままタイマーを終了する
    }
  }
/**
 * TIMERを停止する
 */
  public void term(){
    // The loop sees this only after the current sleep finishes.
    _stopFlag = 1;
  }
}
