/*
 * Ends a user's login by deleting the user's row from tbyscslogin. execute reads the ysadLogin in
 * slot 1, and logoutDB deletes by division and userid. The same object returns in slot 1 with 0,
 * -10 for no request, -11 when the delete fails, or -9 on an exception. Any failure sets _cd to 1,
 * which term passes to dbTerm.
 */
package brisazo.ysaplsv;


import brisazo.ysapldata.ysadLogin;
import brisazo.ysdba.ysdbDef0;
import brisazo.ysdba.ysdbSql0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * ログアウト処理
 * ユーザのログイン状態をログアウト状態にする
 */
public class ysapLogout implements ysexIntface {

    /**
     * ログアウト処理の初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースを初期化し、ゼロを返す
     */
    public int init(ysexSvr sv) {
        int retcode = 0;
        sv.svInit();
        // データベース関連の処理を初期化
        sv.dbInit();
        sv.logTrace("init() end", 0);
        return retcode;
    }

    private ysdbDef0 def0;    // ユーザ定義処理
    private ysdbSql0 sql0;    // SQL文
    private int _cd = 0;    // リターンの値

    /**
     * ログアウト処理
     * @param sv サーバ管理クラス
     * @return 実行結果
     */
    public int execute(ysexSvr sv) {
        int fret = 0;    // リターンの値
        ysadLogin in = null;    // ログイン項目

        try {
            // 1 要求内容の取得
            in = (ysadLogin) sv.getObject(1);

            // A fresh ysadLogin is created so that the -10 reply still has an object to carry the
            // code.
            if (in == null) {
                fret = -10;
                sv.logError("obj(ysadLogin) null", fret);
                in = new ysadLogin();    // 結果を返す応答データ
            } else if (logoutDB(sv, in) != 0) {
                fret = -11;
            }

            if (fret != 0) {
                // _cd is never cleared, so one failed logout makes term report 1.
                _cd = 1;
            }

            in.setResult(fret);
            // 2 結果を設定したobject を返す
            sv.setObject(1, in);
        } catch (Exception e) {
            in.setResult(-9);
            sv.logError("execute() exception!", in.getResult());
        }

        sv.logTrace("execute() end", in.getResult());
        return in.getResult();
    }

    /**
     * ログアウト処理の終了処理
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースの解放
     */
    public int term(ysexSvr sv) {
        int retcode = 0;    // リターンの値
        sv.logTrace("term() end", _cd);
        sv.dbTerm(_cd);
        sv.svTerm();

        return retcode;
    }

    // private method

    /**
     * ログアウト
     * @param sv サーバ管理クラス
     * @param in データベースユーザクラス
     * @return リターンの値
     */
    private int logoutDB(ysexSvr sv, ysadLogin in) {
        int retcode = 0;    // リターンの値
        // delete 文を作成
        String delLogin = "DELETE FROM tbyscslogin WHERE division=? and userid=?";

        // 削除条件をパラメータとして設定し、1件削除できたかを確認する
        if (sv.prepareStatement(delLogin) != 0) {
            retcode = -1;
            sv.logError("logoutDB() dbUpdate() error:" + delLogin, retcode);
        } else {
            sv.setPsString(1, in.getDivision());
            sv.setPsString(2, in.getUserid());
            // Exactly one deleted row is required. Zero rows, for a user not logged in, gives -1,
            // and so do two rows for the same division and userid, even though the delete ran.
            if (sv.dbPsUpdate() != 1) {
                retcode = -1;
                sv.logError("logoutDB() dbUpdate() error:" + delLogin, retcode);
            }
        }

        return retcode;
    }
}
