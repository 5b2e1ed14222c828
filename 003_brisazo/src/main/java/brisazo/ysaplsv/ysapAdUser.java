/*
 * Registers one user from the request: execute takes the ysadUser in slot 1 of sv, addUser binds
 * its fields into the prepared ysdbSql0.addUser statement and runs it, and the same object goes
 * back in slot 1 carrying the result code. init readies the server and database before execute.
 * term passes _cd to dbTerm.
 */
package brisazo.ysaplsv;

import brisazo.ysapldata.ysadUser;
import brisazo.yscommon.yscmDef0;
import brisazo.ysdba.ysdbSql0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * ユーザ管理プロセス
 */
public class ysapAdUser implements ysexIntface {

    /**
     * ユーザ管理処理の初期化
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
    private ysdbSql0 sql0;    // SQL定数
    private int _cd = 0;    // リターンコード

    /**
     * ユーザ管理処理の実行
     * @param sv サーバ管理クラス
     * @return 実行結果
     */
    public int execute(ysexSvr sv) {
        int fret = 0;    // リターンコード
        ysadUser us = null;    // ユーザ管理クラス
        try {
            // ユーザデータを取得
            us = (ysadUser) sv.getObject(1);

            // A missing request gives -10, and a fresh ysadUser is created so that a reply object
            // still returns with the code.
            if (us == null) {
                // ユーザデータがない場合
                sv.putLog("obj(ysadUser) null", -999);
                fret = -10;
                us = new ysadUser();    // 結果を返す応答データ
            } else if (addUser(sv, us) != 0) {
                // ユーザデータの登録に失敗した場合
                fret = -11;
            }

            // Once set, _cd stays 1 for the life of this instance. A later success does not clear
            // it, so term still sees the earlier failure.
            if (fret != 0) {
                // エラーが発生した場合
                _cd = 1;
            }
            // リターンコードを入れる
            us.setResult(fret);
            sv.setObject(1, us);
        } catch (Exception e) {
            // 例外処理の場合
            sv.logError("execute() exception!", -999);
            us.setResult(-9);
        }
        sv.logTrace("execute() end", us.getResult());
        return us.getResult();
    }

    /**
     * ユーザ管理処理の終了処理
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

    /**
     * データの登録
     * @param sv サーバ管理クラス
     * @param us ユーザ管理クラス
     * @return 結果
     */
    private int addUser(ysexSvr sv, ysadUser us) {
        int retcode = 0;

        // ユーザ情報をテーブル(tbyscsuser)へ保存
        if (sv.prepareStatement(ysdbSql0.addUser) != 0) {
            // SQLステートメントの準備に失敗した場合
            retcode = -2;
        } else {
            // The bind order must match the statement's placeholders: division, userid, passwd,
            // value, email, work.
            sv.setPsString(1, us.getDivision());
            sv.setPsString(2, us.getUserid());
            sv.setPsString(3, us.getPasswd());
            sv.setPsInt(4, us.getValue());
            sv.setPsString(5, us.getEmail());
            sv.setPsString(6, us.getWork());

            if (sv.dbPsUpdate() < 0) {
                // 更新に失敗した場合
                retcode = -3;
            }
        }
        return retcode;
    }
}
