/*
 * Moves a file between the client and the server's work directory, one chunk of at most 32768
 * bytes per execute call. execute reads the ysadFile request from slot 1 and copies endFlag,
 * result and procSize into a new reply. It then dispatches on upDown. Value 0 appends the incoming
 * chunk to a temporary copy under remotePath/fltemp and renames it into place on the last chunk.
 * Any other value reads the next chunk starting at procSize. Both paths refuse files whose
 * canonical path is outside the configured work directory.
 */
package brisazo.ysaplsv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import brisazo.ysapldata.ysadFile;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * 添付FILE上げ下げプロセス
 */
public class ysapFilex implements ysexIntface {

    /**
     * This is the download chunk limit. A 100000-byte file goes out as 32768, 32768, 32768 and
     * 1696 bytes over four calls.
     */
    private final int _maxDataSize = 32768;    // 設定最大値 32KB
    /**
     * Holds the last execute result, which term hands to dbTerm.
     */
    private int _status = 0;    // 処理状況

    /**
     * 添付FILE上げ下げ処理の初期化
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベースの初期化
     */
    public int init(ysexSvr sv) {
        int retcode = 0;
        sv.svInit();    // サーバ共通処理の初期化
        sv.dbInit();    // データベース関連の処理を初期化
        sv.logTrace("init() end", 0);
        return retcode;
    }

    /**
     * 添付FILE上げ下げ
     * @param sv サーバ管理クラス
     * @return 実行結果
     */
    public int execute(ysexSvr sv) {
        int retcode = 0;    // リターンコード
        ysadFile fdup = null;    // ファイルクラス(受信)
        ysadFile fddn = null;    // ファイルクラス(送信)
        try {
            //-- 対象データを取り出す
            fddn = new ysadFile();
            fddn.result = -999;
            fdup = (ysadFile) sv.getObject(1);

            if (fdup == null) {
                // ファイルクラスがない場合
                fddn.result = -1;
                retcode = -1;
            } else {
                // 受信データの状態を引き継ぐ
                fddn.endFlag = fdup.endFlag;
                fddn.result = fdup.result;
                fddn.procSize = fdup.procSize;
                // 添付FILEの上げ下げ処理
                if (fdup.upDown == 0) {
                    retcode = upFile(sv, fdup, fddn);
                } else {
                    retcode = dnFile(sv, fdup, fddn);
                }
            }
            // retcode overwrites any result copied from the request or set in dnFile. So dnFile's
            // -2 for an unreadable file reaches the caller as -1.
            fddn.result = retcode;
            // ファイルデータの書き込み
            sv.setObject(1, fddn);
        } catch (Exception e) {
            sv.logError("execute() exception!", -999);
            retcode = -9;
        }
        _status = retcode;
        sv.logTrace("execute() end", retcode);
        return retcode;
    }

    /**
     * 上げフロー  setObjectの前に全部のデータを作成
     * @param sv サーバ管理クラス
     * @param fdup A-FILE上げデータ
     * @param fddn A-FILE下げデータ
     * @return 実行結果
     */
    private int upFile(ysexSvr sv, ysadFile fdup, ysadFile fddn) {
        int retcode = 0;
        File path = null;
        File file = null;
        File newfile = null;
        FileOutputStream fout = null;
        try {
            // remotePath/fltemp/ファイル を作業用に作成
            path = new File(fdup.remotePath, "fltemp");
            file = new File(path, fdup.remoteFile);
            // ファイルがサーバの作業フォルダの外を指す場合
            if (!inFolder(sv, file) || !inFolder(sv, new File(fdup.remotePath, fdup.remoteFile))) {
                return -1;
            }
            // 最初のデータの場合
            if (fdup.procSize == 0) {
                // dir
                path.mkdirs();
                // file delete
                file.delete();
            }
            // in writing
            if (fdup.dataSize > 0) {
                // Append mode lets each call add its chunk after those written by earlier calls.
                fout = new FileOutputStream(file, true);
                fout.write(fdup.data, 0, fdup.dataSize);
                fout.flush();
                fout.close();
            }
            // closing & renamed
            if (fdup.endFlag != 0) {
                // rename path
                newfile = new File(fdup.remotePath, fdup.remoteFile);
                // delete
                newfile.delete();
                // 上げ終了
                if (file.renameTo(newfile) == false) {
                    retcode = -1;
                }
            }
            fout = null;
            path = null;
            file = null;
            newfile = null;
        } catch (Exception e) {
            e.printStackTrace();
            retcode = -9;
        }
        return retcode;
    }

    /**
     * 下げフロー
     * @param sv サーバ管理クラス
     * @param fdup A-FILE上げデータ
     * @param fddn A-FILE下げデータ
     * @return 実行結果
     */
    private int dnFile(ysexSvr sv, ysadFile fdup, ysadFile fddn) {
        int retcode = 0;
        long fsize = 0;
        long len = 0;
        File file = null;
        FileInputStream fin = null;
        try {
            // Read File
            file = new File(fdup.remotePath, fdup.remoteFile);

            // An out-of-folder or unreadable file ends the transfer at once, with endFlag 1.
            if (inFolder(sv, file) == false || file.canRead() == false) {
                sv.putLog("ysapFilex: can't read() file(" + fdup.remotePath + "," + fdup.remoteFile + ")", 200);
                fddn.result = -2;
                fddn.endFlag = 1;
                retcode = -1;
            } else {

                fsize = file.length();
                // len is the unsent remainder, capped at _maxDataSize. For a 40000-byte file with
                // procSize 32768, this gives 7232.
                len = fsize - fdup.procSize;
                if (len > _maxDataSize) len = _maxDataSize;

                if (len > 0) {
                    // ファイルデータの設定
                    fddn.data = new byte[_maxDataSize + 1];
                    fin = new FileInputStream(file);

                    // The stream is reopened on every call. Skipping procSize bytes positions it
                    // at the first unsent byte.
                    if (fdup.procSize > 0) {
                        fin.skip(fdup.procSize);
                    }
                    fin.read(fddn.data, 0, (int) len);
                    fddn.dataSize = (int) len;

                    // 処理済みサイズを更新
                    fddn.procSize += len;

                    fin.close();
                }

                // The check compares the file length with the running total rather than testing
                // len, so an empty file sets endFlag on the first call without sending data.
                if (fsize <= fddn.procSize) {
                    // end of file
                    fddn.endFlag = 1;
                }
            }
            file = null;
            fin = null;
        } catch (Exception e) {
            e.printStackTrace();
            retcode = -1;
        }
        // 正常で0を、異常で-1をretcodeに書き込む。
        return retcode;
    }

    /**
     * ファイルがサーバの作業フォルダ(workdir)の中にあるか
     * @param sv サーバ管理クラス
     * @param file ファイル
     * @return 中にあれば true
     */
    private boolean inFolder(ysexSvr sv, File file) throws IOException {
        // Both paths are canonicalised before the Path prefix test, which resolves ".." and
        // compares whole name elements. So /work2/a is not taken as inside /work.
        return file.getCanonicalFile().toPath().startsWith(new File(sv._prm.getWorkDir()).getCanonicalFile().toPath());
    }

    /**
     * 添付FILE上げ下げ処理の終了処理
     * @param sv サーバ管理クラス
     * @return サーバ管理クラスとデータベース管理クラスの解放
     */
    public int term(ysexSvr sv) {
        sv.logTrace("term() end", _status);

        sv.dbTerm(_status);
        sv.svTerm();

        return 0;
    }
}
