package brisazo.ysaplsv;

import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * onlイベント処理プロセス
 * 無効な要求としてエラーを記録する
 */
public class ysapNsProc implements ysexIntface {

    /**
     * 非同期プロセス処理の初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスを初期化し、ゼロを返す
     */
    public int init(ysexSvr sv) {
        int retcode = 0;
        sv.svInit();
        return retcode;
    }

    /**
     * 非同期プロセス
     * @param sv サーバ管理クラス
     * @return リターンコード
     */
    public int execute(ysexSvr sv) {
        int retcode = -1;
        sv.logError("invalid NsProc request", retcode);
        return retcode;
    }

    /**
     * 非同期プロセス処理の終了処理
     * @param sv サーバ管理クラス
     * @return リターンコード
     */
    public int term(ysexSvr sv) {
        int retcode = 0;
        sv.svTerm();
        return retcode;
    }
}
