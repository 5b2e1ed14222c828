/*
 * Deletes print data named by a ysadprReq1 request. init prepares the server, database and
 * printing. execute passes the request from slot 1 to sv.deletePrData and stores a one-element
 * ysadcmResp with the code in slot 1. term releases printing, database and server in the reverse
 * order. Exceptions in init and term are caught and returned as -9.
 */
package brisazo.ysaplsv;

import brisazo.ysapldata.ysadcmResp;
import brisazo.ysapldata.ysadprReq1;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * 印刷実行プロセス 印刷データを削除する
 */
public class ysapPrProc implements ysexIntface {

    /**
     * 印刷実行処理の初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを初期化し、ゼロを返す
     */
    public int init(ysexSvr sv) {
        int retcode = 0;
        try {
            // サーバ共通処理の初期化
            sv.svInit();
            // データベース関連の処理を初期化
            sv.dbInit();
            // 印刷初期化
            sv.prInit();
            sv.logTrace("init() end", 0);
        } catch (Exception e) {
            sv.logError("init() exception", -999);
            retcode = -9;
        }
        return retcode;
    }

    /**
     * Set to 1 when a deletion fails and never cleared, then passed to dbTerm by term. A missing
     * request (-10) does not set it.
     */
    private int code = 0;

    /**
     * 印刷実行処理
     * 要求された印刷データを削除する
     * @param sv サーバ管理クラス
     * @return リターンコード
     */
    public int execute(ysexSvr sv) {
        int fret = 0;
        ysadprReq1 req1 = null;
        ysadcmResp resp = new ysadcmResp(1);

        try {
            sv.logTrace("execute() begin", -999);
            req1 = (ysadprReq1) sv.getObject(1);

            if (req1 == null) {
                fret = -10;
                sv.logError("getObject(ysadprReq1) null", fret);

            } else {
                // 印刷データを削除する。
                if (sv.deletePrData(req1) != 0) {
                    // Any nonzero return from deletePrData becomes -11 in the reply.
                    fret = -11;
                    code = 1;
                    sv.logError("deletePrData() failed", fret);
                }
            }

            resp.setResult(fret);
            sv.setObject(1, resp);
        } catch (Exception e) {
            resp.setResult(-9);
            sv.logError("execute() exception!", resp.getResult());
        }
        sv.logTrace("execute() end", resp.getResult());
        return resp.getResult();
    }

    /**
     * 印刷実行処理の終了処理
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを解除し、参照元に戻る
     */
    public int term(ysexSvr sv) {
        int retcode = 0;
        try {
            // 印刷解除
            sv.prTerm();
            sv.logTrace("term() end", code);
            sv.dbTerm(code);
            sv.svTerm();
        } catch (Exception e) {
            retcode = -9;
            sv.logError("term() exception!", retcode);
        }
        return retcode;
    }
}
