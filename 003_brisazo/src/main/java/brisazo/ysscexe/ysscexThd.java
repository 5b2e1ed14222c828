/*
 * Runs one dynamic script on its own thread. The constructor starts the thread as soon as its
 * fields are set. run() loads the script's input data and script object through the executor,
 * fills the header's ysadexInf with run settings from the process and executes the script via
 * ysscexCmd. It then stores the result in comp_cd and reports completion with terminateScr() on
 * both the normal and the exception path.
 */
package brisazo.ysscexe;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexInf;
import brisazo.ysapldata.ysadscScr;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.ysscsvr.ysscExInf;

/**
 * 実行スレッド管理クラス
 * 実行スレッドごとに設ける専用のインスタンスであり、
 * スレッド処理を含む、ダイナミックスクリプトの実行を行う。
 * <br>
 * スレッド処理は、このクラス自身とする。(runメソット)
 */
public class ysscexThd extends Thread {
	private static final int noCompress = 0;
	private yscmDef0 def;
	private ysscexProc _pr = null;
	private ysscexExec _ex = null;
	private ysscExInf _exInf = null;

   /** 
    * 
    * スレッド処理開始。
    * <br>
    * @param name スレッド名
    * @param pr ysscexProcインスタンス
    * @param ex ysscexExecインスタンス
    * @param exInf 実行サーバ実行依頼情報
    */
	public ysscexThd(String name, ysscexProc pr, ysscexExec ex, ysscExInf exInf) {
		super(name);
		_pr = pr;
		_ex = ex;
		_exInf = exInf;
		// Starts last, so run() sees all three fields set.
		start();	// スレッド本体開始
	}

   /** 
    * 
    * スレッド本体処理(runメソット)
    * 受信した要求に基づき動的スクリプト実行処理を行い、終了する。
    * <br>
    */
	@Override
	public void run(){
		ysscexCmd cmd = new ysscexCmd();
		yscmTcpCli mytc = new yscmTcpCli();
		ysadscScr scScr = null;
		String msg = null;
		int retcode = 0;
		ysadexInf inf = null;
		ysadexData recvData = null;
		ysadexData sendData = new ysadexData();

		try{
			// ライブラリ初期化
			cmd.init(_pr, _ex, _exInf);
			mytc.init(noCompress);
			
			// サーバー領域のスクリプトを読み込む
			recvData = (ysadexData)_ex.readObj(_exInf.data.scrname + "_in");
			scScr = (ysadscScr)_ex.readObj(_exInf.data.scrname + "_scr");
			
			msg = "scr:"+(scScr != null ? scScr.getScrfile() : null) + "," + _exInf.data.scrname + ","
			 		+ _exInf.data.scrid + ","
			 		+ _exInf.scrClass;
	
			// 開始ログ
			_pr._lg.putLog(msg + ",start", -999);
			// -1 means no input data; -2 covers a missing script, header or header entry 0; only
			// when all are present does the script run.
			if(recvData == null){
				retcode = -1;
				_pr._lg.putLog("exThd:ysadexData null,", retcode);
			}else if (scScr == null){
				retcode = -2;
				_pr._lg.putLog("exThd:ysadscScr null,", retcode);
			}else if (recvData.hdr == null){
				retcode = -2;
				_pr._lg.putLog("exThd:recvData.hdr null,", retcode);
			}else if((inf = (ysadexInf)recvData.hdr.getupObject(0)) == null){
				retcode = -2;
				_pr._lg.putLog("exThd:exInf null,", retcode);
			}else{
				// 発行スクリプトの起動モードは通常モード
				inf.procMode = 1;
				// 定義情報格納
				inf.defFile = _pr.getDefFile();
				// 実行するサーバ名
				inf.exeName = _pr._svName;
				// 最大実行時間
				inf.svMaxTime = _pr._maxTime;
				// 動的スクリプトを実行する
				retcode = cmd.executeScr(scScr);
			}
	
			// terminateScr() receives the result through comp_cd, e.g. -2 when the script object
			// was missing.
			_exInf.data.comp_cd = retcode;
	
			// 実行終了処理
			// 終了通知(スケジューラ宛て)に対し、完了報告
			sendData.hdr = (recvData != null ? recvData.hdr : null);
	
			// 終了処理
			_ex.terminateScr(mytc, _exInf);
	
			_pr._lg.putLog(msg + ",end,", retcode);
		}catch(Exception e){
			_pr._lg.putLog(msg + ",inturruption!", -999);
			// 例外でも終了を通知し、スロットを解放する
			_exInf.data.comp_cd = -9;
			// Completion is still reported, with -9, so the executor can release this script's
			// slot.
			_ex.terminateScr(mytc, _exInf);
		}

		// 終了
		if (mytc != null){
			// Reached after either path, so the client and command objects are always terminated.
			mytc.term();
			mytc = null;
		}

		if (cmd != null){
			cmd.term();
			cmd = null;
		}

		recvData = null;
		sendData = null;
		inf = null;
		msg = null;
		_exInf = null;
		_ex = null;
		_pr = null;
	}
}
