package brisazo.ysaplsv;

import brisazo.ysexec.ysexDef0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * サブジョブ処理で作成する機能の処理クラス
 */
public class ysapJob01 implements ysexIntface {

    /**
     * ジョブ処理の初期化
     * @param sv サーバ管理処理
     * @return サーバ管理処理とデータベースを初期化し、ゼロを返す
     */
    public int init(ysexSvr sv) {
        int retcode = 0;
        // サーバ共通処理の初期化
        sv.svInit();
        // データベース関連の処理を初期化
        sv.dbInit();
        sv.logTrace("init() end", 0);
        return retcode;
    }

    /**
     * ジョブ処理
     * @param sv サーバ管理処理
     * @return リターンコード
     */
    public int execute(ysexSvr sv) {
        int retcode = 0;
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            sv.logError("execute() exception!", -999);
            retcode = ysexDef0.timeoutCode;
        }
        sv.logTrace("execute() end", 0);
        return retcode;
    }

    /**
     * ジョブ処理の終了処理
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを解放
     */
    public int term(ysexSvr sv) {
        int retcode = 0;
        sv.logTrace("term() end", 0);
        // データベース関連の処理の解放
        sv.dbTerm(0);
        // サーバ共通処理の解放
        sv.svTerm();
        return retcode;
    }
}
