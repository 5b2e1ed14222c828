/*
 * Lists the logged-in users of one division. execute takes the ysadLogin criteria from slot 1, and
 * getLogin runs ysdbSql0.dspLogin with that division. Each returned row is copied into a new
 * ysadLogin in the ysadLglist array, and the list goes back in slot 1 with retcode set. term
 * always passes 0 to dbTerm, whatever execute returned.
 */
package brisazo.ysaplsv;

import java.sql.ResultSet;

import brisazo.ysapldata.ysadLglist;
import brisazo.ysapldata.ysadLogin;
import brisazo.ysdba.ysdbDef0;
import brisazo.ysdba.ysdbSql0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * ログイン情報の確認プロセス
 * ユーザのログイン状態を確認する
 */
public class ysapLgDisp implements ysexIntface {

    /**
     * ログイン状況の表示処理の初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを初期化し、ゼロを返す
     */
    public int init(ysexSvr sv) {
        int retcode = 0;    // リターンコード
        sv.svInit();
        // データベース関連の処理を初期化
        sv.dbInit();
        sv.logTrace("init() end", 0);
        return retcode;
    }

    private ysdbDef0 def0;    // ユーザ定義クラス
    private ysdbSql0 sql0;    // SQL処理文字列

    /**
     * ログイン状況の表示
     * @param sv サーバ管理クラス
     * @return 実行結果
     */
    public int execute(ysexSvr sv) {
        int fret = 0;    // リターンコード
        ysadLogin in = null;    // データベースユーザデータクラス2
        ysadLglist lglist = null;    // データベースユーザデータクラス

        try {
            // The list is created before the request is read, so a reply object exists on every
            // path, including a missing request (-10).
            lglist = new ysadLglist();
            in = (ysadLogin) sv.getObject(1);

            if (in == null) {
                // データベースユーザデータ2がない場合
                sv.putLog("obj(ysadLogin) null", -999);
                fret = -10;
            } else if (getLogin(sv, lglist, in) != 0) {
                // ログイン情報の取得に失敗した場合
                fret = -11;
            }
            // 結果を設定する
            lglist.retcode = fret;
            sv.setObject(1, lglist);
        } catch (Exception e) {
            sv.logError("execute() exception!", -999);
            lglist.retcode = -9;
        }
        sv.logTrace("execute() end", lglist.retcode);
        return lglist.retcode;
    }

    /**
     * ログイン状況の表示処理の終了処理
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを解放し、ゼロを返す
     */
    public int term(ysexSvr sv) {
        int retcode = 0;    // リターンコード
        sv.logTrace("term() end", 0);
        sv.dbTerm(0);
        sv.svTerm();

        return retcode;
    }

    // private method
    /**
     * ログイン情報の取得(最大256件)
     * @param sv サーバ管理クラス
     * @param lglist ログイン情報一覧
     * @param in 検索条件
     * @return リターンコード
     */
    private int getLogin(ysexSvr sv, ysadLglist lglist, ysadLogin in) {
        int retcode = 0;
        int i = 0;
        ResultSet res = null;    // 結果

        // 1 ステートメントの準備
        if (sv.prepareStatement(ysdbSql0.dspLogin) != 0) {
            retcode = -1;
        } else {
            sv.setPsString(1, in.getDivision());    // 2 where 等、処理に使用する項目を設定する。
            res = sv.dbPsQuery();    // 3 select
            if (res == null) {
                retcode = -2;
            }
        }

        if (retcode == 0) {
            while (sv.getDbRecord(res)) {
                // Reading stops after 256 rows, so i stays within 0..255. This needs lglist.lglist
                // to have at least 256 slots.
                if (i >= 256) {
                    break;
                }

                // Each row gets a new ysadLogin holding division, userid, value, email, work and
                // ltime. No password is copied into the list.
                lglist.lglist[i] = new ysadLogin();

                lglist.lglist[i].setDivision(sv.getDbString(res, "division"));
                lglist.lglist[i].setUserid(sv.getDbString(res, "userid"));
                lglist.lglist[i].setValue(sv.getDbInt(res, "value"));

                lglist.lglist[i].setEmail(sv.getDbString(res, "email"));
                lglist.lglist[i].setWork(sv.getDbString(res, "work"));
                lglist.lglist[i].setLtime(sv.getDbString(res, "ltime"));
                i++;
            }
        }
        return retcode;
    }
}
