/*
 * Runs a caller-supplied SQL string and returns the outcome as a ysadDbData. execute reads the
 * ysadcmReqd in slot 1 and hands its first data string and its value, the maximum row count, to
 * setDbData. The resulting object is written back to slot 1. setDbData chooses by prefix: text
 * starting with SELECT, in any letter case, is queried and converted by ysdbSetData, and anything
 * else goes through dbUpdate. SQL failure codes travel inside the returned object. execute's own
 * return reports only a missing request or an exception.
 */
package brisazo.ysaplsv;

import java.sql.ResultSet;

import brisazo.ysapldata.ysadDbData;
import brisazo.ysapldata.ysadcmReqd;
import brisazo.yscommon.yscmDef0;
import brisazo.ysdba.ysdbSetData;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * データベース処理プロセス。
 * 要求に応じたSQL文を発行し結果データを返す。
 */
public class ysapDbAccess implements ysexIntface {

    /**
     * データベース処理プロセスの初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを初期化し、ゼロを返す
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

    private yscmDef0 def0;    // 共通定義シンボル
    private int _cd = 0;    // リターンコード

    /**
     * データベース操作処理の実行
     * @param sv サーバ管理クラス
     * @return 実行結果
     */
    public int execute(ysexSvr sv) {
        int fret = 0;    // リターンコード
        ysadcmReqd req = null;    // 要求クラス
        ysadDbData data = null;    // データベースデータクラス
        try {
            // 要求データを取得
            sv.logTrace("execute() begin", -999);
            req = (ysadcmReqd) sv.getObject(1);

            // With no request, data stays null and that null is still stored in slot 1, so the
            // caller receives no result object, only -10.
            if (req == null) {
                // 要求データがない場合
                sv.logError("obj(csData) null", -999);
                fret = -10;
            } else {
                // データを設定
                data = setDbData(sv, req.getData(0), req.getValue());

                if (data == null) {
                    //データがない場合
                    fret = -11;
                }
            }
            // データベースデータを設定
            sv.setObject(1, data);

        } catch (Exception e) {
            // 例外処理の場合
            sv.logError("execute() exception!", -999);
            fret = -9;
        }
        sv.logTrace("execute() end", fret);
        return fret;
    }

    /**
     * データベース操作処理の終了処理
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースの解放
     */
    public int term(ysexSvr sv) {
        int retcode = 0;    // リターンコード
        sv.logTrace("term() end", _cd);
        // データベース関連の処理の解放
        sv.dbTerm(_cd);
        // サーバ共通処理の解放
        sv.svTerm();
        // 解放
        sv = null;
        return retcode;
    }

    // private method
    /**
     * SQL文を実行し結果データを設定
     * @param sv サーバ管理プロセス
     * @param sql SQL文
     * @param maxcounts 最大件数
     * @return 結果データ
     */
    private ysadDbData setDbData(ysexSvr sv, String sql, int maxcounts) {
        ysadDbData data = null;    // 結果データ
        String sqlstr = null;    // SQL文
        ResultSet res = null;    // 結果
        ysdbSetData dbset = new ysdbSetData();    // 処理中のデータベースクラス

        // Trimming first lets SQL with leading blanks still be recognised. For example, "  select
        // * from t" becomes "select * from t", and its upper-cased form matches the SELECT branch.
        sqlstr = (sql == null) ? null : sql.trim();    // 受信したSQL文の前後の空白を除く

        // Each branch builds a ysadDbData, so errors reach the caller as its result code: -1 for
        // no SQL, -3 for a failed query, -4 when conversion returned null, and -5 for an update
        // reporting no rows.
        if (sqlstr == null) {
            // SQL文がない場合
            data = new ysadDbData(1);
            data.setResult(-1);
            sv.logError("sql string null", -1);
        } else if (sqlstr.toUpperCase().startsWith("SELECT")) {
            // 1 データを取得する
            res = sv.dbQuery(sqlstr);

            if (res == null) {
                // クエリに失敗した場合
                data = new ysadDbData(1);
                data.setResult(-3);
                sv.logError("sv.dbQuery() failed:" + sqlstr, -3);
            } else {
                // 2 res をysadDbData クラスへセットする
                data = dbset.setData(res, maxcounts);

                if (data == null) {
                    // 処理中のユーザデータがない場合
                    data = new ysadDbData(1);
                    data.setResult(-4);
                    sv.logError("dbset_setData() return null:" + sqlstr, -4);
                }
            }
        } else {
            // 更新系SQLの実行
            data = new ysadDbData(1);

            // A count of zero is treated as failure too, so an UPDATE or DELETE that matches no
            // rows reports -5, as does any statement for which dbUpdate returns zero.
            if (sv.dbUpdate(sqlstr) <= 0) {
                // 更新する行がない場合
                data.setResult(-5);
                sv.logError("sv.dbUpdate() failed:" + sqlstr, -5);
            }
        }
        return data;
    }
}
