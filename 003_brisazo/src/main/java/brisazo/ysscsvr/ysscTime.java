/*
 * Keeps one pending start time of day, as an hour and a minute, for scenario workers. execTime
 * loads a stored scenario object, and if that scenario's start time is later today than the
 * current minute it records that time. When several are checked, the earliest is kept. getNextTime
 * is then polled: it returns 3000 ms while nothing is pending or the pending time is still ahead,
 * and 0 once the clock reaches it, clearing it at the same moment. init must run before the other
 * calls, and term releases the helpers.
 */
package brisazo.ysscsvr;

import java.util.StringTokenizer;

import brisazo.ysapldata.ysadscScr;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmObjAc;
import brisazo.yscommon.yscmlgFunc;
import brisazo.yscommon.yscmtmFunc;

/**  <br>
//-時刻によるワーカー起動クラス
//<br>
*/
public class ysscTime
{
//----[PRIVATE DATA MEMBES]-------------------------------------------
///** 伺い公開用変数 */
private yscmDef0 def;
///** YSSC管理クラスのオブジェクト */
private ysscMgr _mg = null;
///** ログファイルのオブジェクト */
private yscmlgFunc _lg = null;
///** 時間関連のオブジェクト */
private yscmtmFunc _tm = new yscmtmFunc(); // 新規作成
///** 次に動作させる時刻（時） */
private int _nextHour = -1;
///** 次に動作させる時刻（分） */
private int _nextMin = -1;
///** オブジェクト読み込みイベント */
private yscmObjAc _rdr = new yscmObjAc();

//----[PUBLIC METHODS]------------------------------------------------

//----------------------------------------------------------------------
/** 初期処理。YSSC管理クラス、ログファイルのオブジェクトをセットする
//         @param  mg          YSSC管理クラスのオブジェクト
//         @param  lg          ログ共通処理用のオブジェクト
//         @return リターン値
//                  0 正常
//
*/
//----------------------------------------------------------------------
public int init(ysscMgr mg, yscmlgFunc lg)
{
    int retcode = 0;

    _mg = mg;
    _lg = lg;
    // The reader and the time helper are created with the object, but they must be initialised
    // here before execTime or getNextTime use them.
    _rdr.init();
    _tm.init();

    return retcode;

} // init

//----------------------------------------------------------------------
/** 終了処理
//     free処理を行う。
//         @retutn なし
*/
//----------------------------------------------------------------------
public void term()
{

    // Each helper is terminated and dropped only once, so a second term call leaves them alone.
    if (_tm != null) {
        _tm.term();
        _tm = null;
    }

    if (_rdr != null) {
        _rdr.term();
        _rdr = null;
    }

    _mg = null;
    _lg = null;

  // free処理
} // term

//----------------------------------------------------------------------
/** 時刻起動を起動する。次の時刻処理までのwaitTimeを返す。
//     @param  なし
//     @return waitTime 次の時刻処理までの時間(msec)、0は起動時刻到達
*/
//----------------------------------------------------------------------
public int getNextTime()
{
    int rettime = 0;
    String curHmsm = null;
    int curHour = 0;
    int curMin  = 0;

   // With no pending time, the caller is told to wait 3000 ms and poll again.
   if (_nextHour < 0) {
       rettime = 3000;
   } else {
       //現在時刻取得
       curHmsm = _tm.getHmsm();
       //時・分に変換
       curHour = Integer.parseInt(curHmsm.substring(0,2));
       // The current time is read as digits, with characters 0-1 as the hour and 2-3 as the
       // minute, so a value starting "0930" gives hour 9, minute 30.
       curMin = Integer.parseInt(curHmsm.substring(2,4));
       //比較処理
       if ( _nextHour > curHour) {
           rettime = 3000;
       } else if (_nextHour == curHour) {
	       if ( _nextMin > curMin) {
              rettime = 3000;
           } else {
		       // Reached: the pending time is cleared and 0 is returned. A pending 10:05 seen at
		       // 10:04 gives 3000, and at 10:05 gives 0 just once; after that, polling returns
		       // 3000 until execTime records a new time.
		       _nextHour = -1;
			   _nextMin  = -1;
		   }
       } else {
             // A pending hour already behind the current hour, as when polling comes late, is also
             // treated as reached and cleared.
             _nextHour = -1;
			 _nextMin  = -1;
       }
   }

   return rettime;

} // getNextTime

//----------------------------------------------------------------------
/**
//   時刻によるワーカー実行処理。指定のシナリオを起動する。
//         @param  scrname シナリオ名称
//         @return 結果  -1-読み込み失敗 0-対象外 1-実行対象
*/
//----------------------------------------------------------------------
public int execTime(String scrname)
{
    int retcode = 0;

    ysadscScr scScr = null;

    //ファイルからシナリオ情報読み込み
    scScr = (ysadscScr)_rdr.readObj(_mg._pr.getScrDir(),
                                    scrname+"_scr");
    // The scenario is read from the manager's scenario directory under the name plus "_scr"; a
    // null result is reported as -1.
    if (scScr == null) {
        retcode = -1;
    } else {
        //開始時間チェック
        retcode = testTime(scScr.getStart());
    }

  // 時刻によるワーカー実行処理
    return retcode;

} // execTime


//----[PRIVATE METHOD]------------------------------------------------

//--------------------------------------------------------------------------
/** 開始時間チェック処理
//         @param  strtime   開始時間("時:分")
//         @return ret 結果  0-NG 1-OK
*/
//--------------------------------------------------------------------------
private int testTime(String strtime)
{
    int retcode = 0;
    StringTokenizer t = null;

    String curHmsm = null;
    String strHour = null;
    String strMin  = null;
    int intHour    = 0;
    int intMin     = 0;
    int curHour    = 0;
    int curMin     = 0;

    if (strtime != null) {
		//開始時間を時・分に分解
        t = new StringTokenizer(strtime,": \t\n\r");

        // The start string is split on colons and whitespace, so "10:05" and "10 05" both give 10
        // and 5; a missing part comes back null and leaves the result 0.
        strHour = getinValue(t);
        strMin  = getinValue(t);

        //現在時刻取得
        curHmsm = _tm.getHmsm();
        //時・分に変換
        curHour = Integer.parseInt(curHmsm.substring(0,2));
        curMin = Integer.parseInt(curHmsm.substring(2,4));

        //数値変換
        if ( strHour != null && strMin  != null) {
            // A non-numeric part makes parseInt throw NumberFormatException, which is not caught
            // here and passes out of execTime.
            intHour = Integer.parseInt(strHour);
            intMin  = Integer.parseInt(strMin );
            //比較処理
            if (intHour >= curHour) {
                // Only a start strictly after the current minute counts. At 09:30, "10:05" returns
                // 1 and is recorded, while "09:30" or "08:00" returns 0, with no wrap to the next
                // day.
                if (intHour != curHour) {
                    //実行対象
                    retcode   = 1;
                    setNext(intHour, intMin);
                } else {
                    //比較処理
                    if (intMin > curMin) {
                        //実行対象
                        retcode   = 1;
                        setNext(intHour, intMin);
                    }
                }
            }
        }
    }

    return retcode;

}//  testTime

//--------------------------------------------------------------------------
/** 次に起動する時刻設定処理
//
//         @param  intHour   次開始時間(時)
//         @param  intMin    次開始時間（分）
//         @return なし
*/
//--------------------------------------------------------------------------
private void setNext(int intHour, int intMin)
{
    int flag = 0;

    // The earliest candidate is kept: with 11:00 pending, 10:05 replaces it; with 10:05 pending,
    // 11:00 or another 10:05 leaves it unchanged.
    if (_nextHour < 0) {
        // 初めてはセットする。
        flag = 1;
    } else {
        //比較処理
        if (_nextHour > intHour) {
            //実行対象
            flag = 1;
        } else if (_nextHour == intHour) {
            //比較処理
            if (_nextMin > intMin) {
                //実行対象
                flag = 1;
            }
        }
    }
    if (flag != 0) {
        _nextHour = intHour;
        _nextMin  = intMin;
    }
}

//----------------------------------------------------------------------
/** トークンの次の要素を文字列に変換して返す。
//   @param  t  トークナイザクラス
//   @return 文字列
*/
//----------------------------------------------------------------------
private String getinValue(StringTokenizer t)
{
    String retstr = null;

    try {
        // nextToken throws once the tokens run out, and catching that turns a missing hour or
        // minute into null.
        retstr = t.nextToken();
    } catch (Exception e) {}

    return retstr;

}

} // ysscTime


//=================================================================EOF===
