/*
 * Runs a background thread that asks the manager how long to wait and sleeps that many
 * milliseconds while the answer is positive. Once the answer is zero or less, it calls the
 * manager's postScr and starts waiting again. term only sets a volatile flag, which the loop
 * checks between sleeps, so stopping can lag by one sleep.
 */
package brisazo.ysscsvr;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

/**
/* 時刻起動スレッドクラス。
*/
public class yssctmThd extends Thread
{
//----[PRIVATE DATA MEMBES]-------------------------------------------
///** 伺い公開用変数 */
public yscmDef0 def;
///** ログファイルオブジェクト */
private yscmlgFunc _lg	= null;

///** メイン処理オブジェクト */
private ysscMgr _mg  = null;

///** 停止フラグ */
private volatile int _stopFlag = 0;

//----[CONSTRUCTORS]--------------------------------------------------
//--------------------------------------------------------------------------
/** コンストラクタ
//         @param  name    スレッド名
//         @param  mg      管理クラス
//         @param  lg      ログファイルオブジェクト
*/
//--------------------------------------------------------------------------
public yssctmThd(String name, ysscMgr mg, yscmlgFunc lg)
{

    super (name);
    _lg = lg;
    _mg = mg;

    // The thread starts from the constructor, after both fields it uses have been assigned.
    start ();

} // yssctmThd

//----[PUBLIC METHODS]------------------------------------------------
//----------------------------------------------------------------------
/** スレッド起動メインメソッド。
//   <br>
*/
//----------------------------------------------------------------------
@Override
public void run()
{ 
    int timer = 0;

	try {

	    while (_stopFlag == 0){

            //●●● 時刻処理 ●●●
            //  次の時刻処理動作までの時間を取得する
            while ((timer = _mg.getNextTime()) > 0) {
                //  終了要求があれば終了
                if (_stopFlag != 0) {
                    // This break only leaves the wait loop; the check below then leaves the outer
                    // loop before postScr can run.
                    break;
                }
                //  時刻処理でwaitする
                Thread.sleep(timer);
			}
            //  終了要求があれば終了
            if (_stopFlag != 0) {
                break;
            }
            //  時刻処理バッチを登録する
			_mg.postScr();

	    }

    } catch (Exception e) {
        e.printStackTrace();
		// Any exception, including an interrupt during sleep, is printed and logged, and then the
		// thread ends without restarting the loop.
		_lg.putLog("yssctmThd:exception!!", -999);
    }
    _mg = null;
    _lg = null;
} // run


//----------------------------------------------------------------------
/** スレッド終了処理。
//      スレッドの終了を要求する。
//          @parma  なし
*/
//----------------------------------------------------------------------
public void term()
{
  // A sleep already in progress runs to its end before run sees this flag.
  _stopFlag = 1;

} // term

} // yssctmThd

//=================================================================EOF===
