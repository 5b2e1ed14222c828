/*
 * Echoes a request and then waits. execute copies the value and first data string of the
 * ysadcmReqd in slot 1 into a one-element ysadcmResp, sleeps that many seconds when the value is
 * nonzero, and stores the reply in slot 1. No database is opened, so init and term handle only the
 * server side.
 */
package brisazo.ysaplsv;

import brisazo.ysapldata.ysadcmReqd;
import brisazo.ysapldata.ysadcmResp;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * 待機処理
 */
public class ysapOnTime implements ysexIntface {

    /**
     * 待機処理の初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスを初期化し、ゼロを返す
     */
    public int init(ysexSvr sv) {
        int retcode = 0;
        sv.svInit();
        sv.logTrace("init() end", 0);
        return retcode;
    }

    /**
     * 待機処理
     * @param sv サーバ管理クラス
     * @return リターンコード
     */
    public int execute(ysexSvr sv) {
        int retcode = 0;
        ysadcmReqd reqdata = null;    // 要求データ
        // The reply is built first, so a missing request still stores an empty response, with -1
        // returned.
        ysadcmResp rspdata = new ysadcmResp(1);    // 応答データ
        try {
            // 要求データを取得する
            reqdata = (ysadcmReqd) sv.getObject(1);

            if (reqdata == null) {
                // データがない場合
                retcode = -1;
                sv.logError("要求データなし", retcode);
            } else {
                // 応答用データ
                // 回数を応答に入れる
                rspdata.setValue(reqdata.getValue());
                rspdata.setData(0, reqdata.getData(0));

                if (reqdata.getValue() != 0) {
                    sv.logInfo("sleep start", reqdata.getValue());
                    // 指定秒数待つ
                    Thread.sleep(reqdata.getValue() * 1000);
                    sv.logInfo("sleep end", -999);
                }
            }

            // 応答データ
            sv.setObject(1, rspdata);
            sv.logTrace("execute() end", rspdata.getValue());

        } catch (Exception e) {
            // On interruption or another exception, setObject is skipped, so no reply is stored
            // for this call.
            retcode = -9;
            sv.logError("interruption!", retcode);
        }
        return retcode;
    }

    /**
     * 待機処理の終了処理
     * @param sv サーバ管理クラス
     * @return リターンコード
     */
    public int term(ysexSvr sv) {
        int retcode = 0;
        // 終了処理
        sv.logTrace("term() end", 0);
        sv.svTerm();
        return retcode;
    }
}
