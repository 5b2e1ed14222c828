/*
 * Authenticates a user and records the session. execute reads the ysadLogin in slot 1. checkPasswd
 * looks for a tbyscsuser row matching division, userid and passwd and copies value, email and work
 * from it. loginDB then replaces the user's row in tbyscslogin. The same object returns in slot 1
 * with a code: -10 for no request, -11 for no match, -12 when the login row was not stored, and -9
 * on an exception. Any failure sets _cd to 1, which term hands to dbTerm.
 */
package brisazo.ysaplsv;

import java.sql.ResultSet;
import java.sql.Timestamp;

import brisazo.ysapldata.ysadLogin;
import brisazo.ysdba.ysdbDef0;
import brisazo.ysdba.ysdbSql0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * ログイン処理 ユーザ情報のチェックを行う
 * パスワードをチェックし、ログイン情報を登録する
 */
public class ysapLogin implements ysexIntface {

    /**
     * ログイン処理の初期化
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

    private ysdbDef0 def0; // ユーザ定義クラス
    private ysdbSql0 sql0; // 文字列
    private int _cd = 0; // リターンの値

    /**
     * ログイン処理
     * @param sv サーバ管理クラス
     * @return 実行結果
     */
    public int execute(ysexSvr sv) {
        int fret = 0; // リターンの値
        ysadLogin in = null; // データベースユーザデータ

        try {
            in = (ysadLogin) sv.getObject(1);

            // The steps run in order and stop at the first failure. loginDB runs only after a
            // password match, and sv receives the division, section and userid only when both
            // steps succeed.
            if (in == null) {
                // データベースユーザデータがない場合
                fret = -10;
                sv.logError("obj(ysadLogin) null", fret);
                in = new ysadLogin();    // 結果を返す応答データ
            } else if (checkPasswd(sv, in) != 0) {
                // パスワードが異なる場合
                fret = -11;
            } else if (loginDB(sv, in) != 0) {
                // ログイン情報の登録に失敗した場合
                fret = -12;
            } else {
                // ログイン処理に成功した場合
                sv.setDivision(in.getDivision());
                sv.setSection(in.getSection());
                sv.setUserid(in.getUserid());
            }
            // _cd is never reset, so after one failed login term reports 1 even if later calls
            // succeed.
            if (fret != 0) {
                _cd = 1;
            }
            in.setResult(fret);
            sv.setObject(1, in);
        } catch (Exception e) {
            in.setResult(-9);
            sv.logError("execute() exception!", in.getResult());
        }
        sv.logTrace("execute() end", in.getResult());
        return in.getResult();
    }

    /**
     * ログイン処理の終了処理
     * @param sv サーバ管理クラス
     * @return ログイン処理の終了処理
     */
    public int term(ysexSvr sv) {
        int retcode = 0;
        sv.logTrace("term() end", _cd);
        sv.dbTerm(_cd);
        sv.svTerm();
        return retcode;
    }

    /**
     * パスワードが等しいかどうかを確認する。
     * メールアドレスと作業がnullの場合は空白にする。
     * @param sv サーバ管理クラス
     * @param in ログイン項目クラス
     * @return リターン値
     */
    private int checkPasswd(ysexSvr sv, ysadLogin in) {
        int retcode = 0;
        // select 文を作成
        String sqlstr = "SELECT * FROM tbyscsuser WHERE division=? and userid=? and passwd=?";
        ResultSet res = null; // 結果

        // 検索条件をパラメータとして設定する
        if (sv.prepareStatement(sqlstr) == 0) {
            sv.setPsString(1, in.getDivision());
            sv.setPsString(2, in.getUserid());
            sv.setPsString(3, in.getPasswd());
            res = sv.dbPsQuery();
        }

        if (res == null) {
            // クエリに失敗した場合
            retcode = -1;
            sv.logError("checkPasswd() sv.dbQuery() error:" + sqlstr, retcode);

        } else if (sv.getDbRecord(res) == false) {
            // 結果がない場合
            // no record error(パスワード不整合を意味する)
            retcode = -3;
            sv.logError("checkPasswd() sv.dbQuery() error:" + sqlstr, retcode);
            sv.logError("division:" + in.getDivision()
                    + ",userid:" + in.getUserid(), retcode);
        } else {
            // update the user's information
            in.setValue(sv.getDbInt(res, "value"));
            in.setEmail(sv.getDbString(res, "email"));
            in.setWork(sv.getDbString(res, "work"));

            // A null email or work becomes a single space, so loginDB binds a space instead of
            // null.
            if (in.getEmail() == null) {
                in.setEmail(" ");
            }
            if (in.getWork() == null) {
                in.setWork(" ");
            }
        }
        return retcode;
    }

    /**
     * ログイン情報をログインテーブルへ登録する。
     * 既存のログイン情報は削除する。
     * @param sv サーバ管理クラス
     * @param in ログイン項目
     * @return リターンコード
     */
    private int loginDB(ysexSvr sv, ysadLogin in) {
        int retcode = 0; // リターン値
        // Timestamp.toString gives a form like yyyy-mm-dd hh:mm:ss.fffffffff. substring(0, 19)
        // keeps the date and time to the whole second, which is spliced as a literal into the
        // INSERT text.
        Timestamp datetime = new Timestamp(System.currentTimeMillis());
        // 問合せ文テーブルの初期化(delStr)
        String delLogin = "DELETE FROM tbyscslogin WHERE division=? and userid=?";
        // 問合せ文テーブルの初期化(addStr)
        String addLogin = "INSERT INTO tbyscslogin "
                + "(division,section,userid,value,email "
                + ",work,ltime) "
                + "VALUES(?,?,?,?,?,?,'"
                + datetime.toString().substring(0, 19) + "')";

        // delete
        if (sv.prepareStatement(delLogin) == 0) {
            // The delete's count is ignored. A user with no earlier row deletes nothing, and the
            // insert still runs, so a repeat login replaces the earlier row instead of adding
            // another.
            sv.setPsString(1, in.getDivision());
            sv.setPsString(2, in.getUserid());
            sv.dbPsUpdate();
        }

        // insert
        if (sv.prepareStatement(addLogin) != 0) {
            retcode = -3;
            sv.logError("loginDB() sv.dbUpdate() error:" + addLogin, retcode);
        } else {
            sv.setPsString(1, in.getDivision());
            // section comes from the request. value, email and work were filled from tbyscsuser by
            // checkPasswd.
            sv.setPsString(2, in.getSection());
            sv.setPsString(3, in.getUserid());
            sv.setPsInt(4, in.getValue());
            sv.setPsString(5, in.getEmail());
            sv.setPsString(6, in.getWork());

            // if a error, then retcode = -3
            if (sv.dbPsUpdate() <= 0) {
                // An insert that reports zero rows counts as a failure, the same as an error.
                retcode = -3;
                sv.logError("loginDB() sv.dbUpdate() error:" + addLogin, retcode);
            }
        }
        return retcode;
    }
}
