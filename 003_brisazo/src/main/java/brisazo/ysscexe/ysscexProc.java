/*
 * Runs one execution-server process for its whole lifetime. process() copies settings from the
 * given server and statement objects, initProc() reads the port, scheduler server and limits, and
 * procActive() registers with the scheduler server over a short TCP client connection. A blocking
 * loop then serves one connection at a time: it receives a ysscExInf, dispatches it through
 * processReq() and sends it back with retcode set, until an operation code sets _stopFlag.
 * Shutdown waits on running scripts via ysscexExec and sends deactivation only if startup
 * succeeded. It then terminates the executor, client, server socket and log handle.
 */
package brisazo.ysscexe;

import brisazo.yscnsvr.yscnStmt;
import brisazo.yscnsvr.yscnSvProc;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmTcpSvr;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysexec.ysexDef0;
import brisazo.ysscsvr.ysscExInf;
import brisazo.ysscsvr.ysscRprc;

/**
 *
 * 実行プロセス処理クラス
 * 実行プロセス立ち上げ時のグローバルインスタンスであり、
 * 実行プロセス終了時までのクラスとして、
 * スケジューラ関連処理を実行する。
 * <br>
 */
public class ysscexProc {
	private static final int noCompress = 0;
	private yscmDef0 def;

	/**
	 * 
	 * ysscexProcのインスタンス生成処理です。
	 * <br>
	 */
	public ysscexProc() {
		// Defaults kept unless initProc() finds the matching configuration key.
		_maxExec = 8;
		_maxTime = ysexDef0.defTime;
		_svType = 0;
		_localHost = null;
		_portno  = 0;
		_maxSvExec = 16;
		_scrDir = null;
		_scsvrName = null;
		_svrHost = null;
		_svrPort = 0;
		_initError = 0;
		_stopFlag = 0;
		_FstopFlag = 0;
	}

	public yscnSvProc _cn = null;
	public yscnStmt _prm = null;
	public yscmlgFunc _lg = null;
	public yscmTcpSvr _ts = new yscmTcpSvr();
	public yscmTcpCli _tc = new yscmTcpCli();
	public ysscRprc _rs = new ysscRprc();
	private ysscexExec _ex = new ysscexExec();
	/**
	 * Reused for the activation and deactivation requests, and as the reply when a received object
	 * is not a ysscExInf.
	 */
	private ysscExInf _respExInf = new ysscExInf();
	public String _sp = null;
	public String _svName = null;
	public int _maxExec;
	public int _maxTime;
	private int _svType;   // サーバ種別
	private String _localHost;
	private int _portno;
	private int _maxSvExec;

	private String _scrDir;
	private String _scsvrName;
	private String _svrHost;
	private int _svrPort;
	private int _initError;
	public int _stopFlag;
	public int _FstopFlag;

   /** 
    * 
    * プロセス処理。ysscexProcの実行メソット。
    * <br>
    * @param cn yscnSvProcインスタンス
    * @param svParm yscnStmtインスタンス
    */
	public void process(yscnSvProc cn, yscnStmt svParm) {
		int insocket = 0;
		ysscExInf exInf = null;
		Object obj = null;
		String actmsg = null;

		try {
			/* 初期処理 */
			_cn = cn;
			_prm = svParm;
			// サーバタイプ
			_svType = _prm.getIntSvType();
			// サーバ名
			_svName = _prm.getSvName();
			// ログ処理関数
			_lg = _cn.getLogFunc();
			// セパレータコード
			_sp = _prm.getFileSeparator();
			// 動的スクリプトディレクトリ
			_scrDir = _prm.getScrDir();

			/*
			 * 本処理
			 */
			/*初期化処理 */
			if (initProc() != 0){
				// An init failure skips activation and also skips procInActive() at shutdown,
				// because both depend on _initError.
				_initError = 1;
			}else{
				/* 活性化処理 */
				if (procActive() != 0) {
					_initError = 1;
					// ログ処理(異常終了)
					_lg.putLog("exPrc:start failed("+_svName+"),portNo=", _portno);
				} else {
					actmsg = "exProc:("+_svName+"), portNo("+_portno + ")";
					// ログ処理(正常終了)
					_lg.putLog(actmsg + " activated", -999);
					System.out.println(actmsg + " activated");
				}
			}

			/* メインループ */
			if(_initError != 0){
				// -1 keeps the main loop from running at all, so a failed start goes straight to
				// cleanup.
				_stopFlag = -1;
			}
			// The flag is checked only after a reply has been sent, so the stop request (oper 19
			// or 9) still gets its answer before the loop ends.
			while (_stopFlag == 0) {
				insocket = _ts.svAccept();

				// 受信(ysscExInf でなければ受信失敗と同じ)
				obj = _ts.svRecvObj(insocket);
				// A null receive or an object of another type is treated the same way and answered
				// with retcode -1 in _respExInf.
				exInf = (obj instanceof ysscExInf ? (ysscExInf) obj : null);
				// 要求処理
				if (exInf != null) {
					exInf.retcode = processReq(exInf);
				} else {
					// 要求処理に失敗した場合は失敗コード返送
					// 返送用インスタンスを設定
					exInf = _respExInf;
					exInf.retcode = -1;
				}
				_ts.svSendObj(insocket, exInf);
				insocket = _ts.svClose(insocket);
				exInf = null;
			}

			// _FstopFlag is 9 only after a forced stop (oper 9); otherwise it stays 0 when passed
			// to waitActScr().
			Thread.sleep(1000);
			// 終了待ちスレッド処理
			_ex.waitActScr(_FstopFlag);

			/* 非活性化処理 */
			if (_initError == 0 ){
				procInActive();
			}

			_respExInf = null;

			Thread.sleep(1000);
			if (_ex != null){
				_ex.term();
				_ex = null;
			}

			if (_tc != null){
				_tc.term();
				_tc = null;
			}

			if (_ts != null){
				_ts.term();
				_ts = null;
			}

			if (_lg != null){
				_lg.putLog(actmsg + " terminated:", _stopFlag);
				System.out.println(actmsg + " terminated:" + _stopFlag);
				_lg = null;
			}
			_localHost = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	// End of process

	public String getDefFile(){
		return _prm.getSvDefFile(_svType);
	}

	public String getSvName(){
		return _svName;
	}

	public String getScrDir(){
		// Example: scrDir "/scr", separator "/" and scheduler server "sc1" give "/scr/sc1".
		return _scrDir + _sp + _scsvrName;
	}

	/**
	 * 実行処理
	 * 
	 * 受信した要求情報にしたがって、各種の実行要求に対応する
	 * 具体的な処理を実行する。
	 * 
	 * @param exInf 実行サーバ実行依頼情報
	 * @return 実行結果を返す。
	 * <br>
	 */
	private int processReq(ysscExInf exInf) {
		int retcode = 0;

		// ログ処理
		_lg.putLog("exPrc:processReq() begin:", exInf.oper);

		// Codes 10, 11, 15 and 18, and any code not listed, return 0 without any action.
		if (exInf.oper == 10) {
			// 活性化
			;
		} else if (exInf.oper == 11) {
			// 非活性化
			;
		} else if (exInf.oper == 14) {
			// 実行依頼
			retcode = _ex.execScr(exInf);

		} else if (exInf.oper == 15) {
			// 処理なし
			;
		} else if (exInf.oper == 18) {
			// 処理なし
			;
		} else if (exInf.oper == 19) {
			// 停止通知
			_stopFlag = 9;

		} else if (exInf.oper == 3) {
			// キャンセル依頼
			retcode = _ex.cancelScr(exInf);

		} else if (exInf.oper == 9) {
			// 強制停止
			_stopFlag = 9;
			// Only the forced stop also sets _FstopFlag, which changes how the shutdown waits on
			// active scripts.
			_FstopFlag = 9;
		}

		// ログ処理
		_lg.putLog("exPrc:processReq() end:", retcode);

		return retcode;

	}
	
	/**
	 * インスタンスに対し活性化処理を実行する。
	 * 処理結果を返す
	 * 
	 * @return 処理結果
	 * <br>
	 */
	private int procActive(){

		_respExInf.retcode = 0;
		// Returns the scheduler's own retcode, or -1/-2/-3 from comProc() for connect, send or
		// receive failure.
		return comProc(_tc, _respExInf, 10);

	}

	/**
	 * インスタンスに対し非活性化処理を実行する。
	 * 処理結果を返す
	 * 
	 * @return 処理結果
	 * <br>
	 */
	private int procInActive(){

		_respExInf.retcode = 0;
		return comProc(_tc, _respExInf, 11);

	}

	/**
	 * 活性化、非活性化処理
	 * 
	 * 管理サーバに対し、処理を実行する。
	 * 処理結果を戻り値とする。
	 * 
	 * @param  mytc yscmTcpCliインスタンス
	 * @param  exInf 実行サーバ実行依頼情報
	 * @param  code  要求コード
	 * @return 処理結果
	 * <br>
	 */
	public int comProc(yscmTcpCli mytc, ysscExInf exInf, int code){
		int retcode = 0;
		ysscExInf tmpInf = null;

		// 制御部
		exInf.oper = code;
		// Host and port come from initProc(); the host is whatever _tc.getLocalHost() returned.
		exInf.execHost = _localHost;
		exInf.clsExPort = _portno;
		exInf.maxSvExec = _maxSvExec;
		// クラスはサーバ名の先頭文字
		exInf.scrClass = _svName.charAt(0);
		exInf.maxClsExec = _maxExec;

		// 接続
		if (mytc.clConnect(_svrHost, _svrPort, noCompress) != 0) {
			retcode = -1;
			// ログ処理
			_lg.putLog("exProc:comProc() connect failed:", retcode);
			_lg.putLog("hostName:" + _svrHost + ",portNo:", _svrPort);

		} else if (mytc.clSendObj(exInf) != 0) {
			// 送信失敗
			retcode = -2;

		} else if ((tmpInf = (ysscExInf) mytc.clRecvObj()) == null) {
			// 受信失敗
			retcode = -3;

		} else {

			// 受信してretcode
			retcode = tmpInf.retcode;

		}

		mytc.clClose();

		return retcode;
	}

	/**
	 * 初期化処理
	 * 
	 * 実行処理としての初期化を行う。
	 * 
	 * @return 処理結果
	 * <br>
	 */
	private int initProc(){
		// Steps continue after a missing key, and a later failure overwrites retcode, so only the
		// last failure code is returned.
		int retcode = 0;
		String str = null;

		try{
			/*
			 * ポート番号の取得
			 */
			if ( (str = _cn.getValue("portno")) == null)
				retcode = -1;
			else
				_portno = Integer.parseInt(str);
	
			/*
			 * スケジューラサーバの取得
			 */
			if ( (_scsvrName = _cn.getValue("svrname")) == null)
				retcode = -2;
			else{
				// Host and port of the named scheduler server, later used by comProc() to connect.
				_svrHost =_cn.getScHostName(_scsvrName);
				_svrPort =_cn.getScPortNo(_scsvrName);
			}
	
			/*
			 * 同時実行数の取得
			 */
			str = _cn.getValue(ysexDef0.keyMaxExec);
			if (str != null)
				_maxExec = Integer.parseInt(str);
	
			/*
			 * 同時実行数の変更
			 */
			str = _cn.getValue("maxsvexec");
			if (str != null)
				_maxSvExec = Integer.parseInt(str);
	
			/*
			 * 実行時間数の変更
			 */
			str = _cn.getValue(ysexDef0.keyMaxTime);
			if (str != null)
				_maxTime = Integer.parseInt(str);
	
			// A value outside defMinTime..defMaxTime falls back to defTime.
			if(_maxTime > ysexDef0.defMaxTime || _maxTime < ysexDef0.defMinTime)
				_maxTime = ysexDef0.defTime;
	
			/*
			 * TCP初期化
			 */
			if (_ts.init(_portno) != 0){
				// Only the first failing TCP or executor init is recorded, because the else-if
				// chain stops there.
				retcode = -3;
				_lg.putLog("ysscexProc:ts.init() failed portno:", _portno);
			}else if(_tc.init(noCompress) !=0){
				retcode = -4;
			}else if (_ex.init(this) != 0){
				// Passes this instance so the executor and its threads can reach the log, settings
				// and getDefFile().
				retcode = -5;
			}
	
			// Read even after an init failure; sent as execHost in every comProc() request.
			_localHost = _tc.getLocalHost();
		}
		catch(Exception e){
			// A non-numeric configuration value (NumberFormatException from parseInt) ends up
			// here.
			retcode = -9;
			_lg.putLog("ysscexProc:initProc() exception!",retcode);
		}

		if (retcode != 0) {
			// ログ処理(異常終了)
			_lg.putLog("exProc:initProc() ended:", retcode);
		}

		return retcode;
	}
}
