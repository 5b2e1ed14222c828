/*
 * Starts or stops a group of servers listed in a definition file. main reads -s type, -f file and
 * an optional -p from the arguments, loads the file, and looks up the entry named by the type plus
 * "def" to find the server list. To start, it launches one separate yscnStart java process per
 * listed server, 200 ms apart. To stop, it connects to each server's port on the local host, sends
 * a stop object chosen by type, and waits for one reply. All settings live in static fields filled
 * by getOpt before anything else runs.
 */
package brisazo.yscnsvr;

import brisazo.ysapldata.ysadexData;
import brisazo.ysapldata.ysadexList;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscmTest;
import brisazo.yscommon.yscminName;
import brisazo.yscommon.yscminParm;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysexec.ysexDef0;
import brisazo.ysrbsvr.ysrbExInf;
import brisazo.ysscsvr.ysscExInf;

/**
 * コントロール
 */
public class yscnMain {
	private static final int noCompress = 0 ;

	/**
	 * These type names are compared with svType in makeReqd to choose the stop object.
	 */
	private static final String onsvr = "onsvr" ;
	private static final String rbsvr = "rbsvr" ;
	private static final String rbexe = "rbexe" ;
	private static final String scsvr = "scsvr" ;
	private static final String scexe = "scexe" ;
	
	private static yscmDef0	def = null ;

	/**
	 * Set from -s; it is used for the list key, for each start command and for the stop object.
	 */
	private static String	svType = null ;
	/**
	 * Set from -f; it is loaded by prm.init and passed on to every started server.
	 */
	private static String	svFile = null ;
	private static int		stopCmd = 0 ;			// 停止指示(0:開始,1:停止)
	/**
	 * Collects every argument whose second character is not s, p or f, joined with spaces and
	 * appended to each start command.
	 */
	private static String	cmdOpt = null ;			// Javaオプション
	private static yscmlgFunc log = new yscmlgFunc() ;

	//====================================================================
    // メイン :: main
    // 入力 : (String[])arg 実行パラメータ
    // 出力 : なし
    //====================================================================
    public static void main( String[] arg ) {
		yscmTest		tst = new yscmTest() ;	// 試用日数チェッククラス
		yscminParm		prm = new yscminParm() ;
		yscminName		name = new yscminName() ;
		ysadexList		exlist = null ;
		String			str = null ;
		int				fret = 0 ;
		
	    try {
			// SVR起動初期化
			log.init( "logcnMain","logstart",1 ) ;

			log.putLog( "cnMain:開始：",-999 ) ;

	    	// コマンドパラメータ取得
	    	if( getOpt( arg ) != 0 ) {
				return ;
	    	}

			// 定義ファイル登録
			if( prm.init( svFile ) != 0 ) {
				log.putLog( "cnMain:ファイル名(" + svFile + ")が異常です。",-999 ) ;
				return ;
			}
	
			// サーバ一覧定義ファイル取得
			str = prm.getValue( svType + "def" ) ;
			if( str == null ) {
				log.putLog( "cnMain:サーバ定義(" + svType + "def)が見つかりません。",-999 ) ;
				return ;
			}

 			// A null list means the list file could not be read, and main stops without starting
 			// or stopping anything.
 			exlist = name.init( str ) ;
			if( exlist == null ) {
				log.putLog( "cnMain:サーバ定義ファイル(" + svType + "def)が異常です。",-999 ) ;
				return ;
			}

 	    	// サーバ起動／停止
			if( stopCmd == 0 ) {
		    	// 開始指示
				fret = startSvr( exlist ) ;
		    } else {
		    	// 停止指示
				fret = stopSvr( exlist ) ;
		    }

	    	if( fret == 0 ) {
				log.putLog( "cnMain:正常終了。",-999 ) ;
	    	} else {
				log.putLog( "cnMain:異常終了。",-999 ) ;
	    	}

	    } catch( Exception e ) {
	    	e.printStackTrace() ;
	    }
    }

	//====================================================================
    // サーバ起動処理 :: startSvr
    // 入力 : (ysadexList) Exec一覧データ
    // 出力 : (int)0:ok 負数:エラー
    //====================================================================
	private static int startSvr( ysadexList exlist ) {
		int			retcode = 0 ;
		Runtime		runt = Runtime.getRuntime() ;
		int			first = 0 ;
		int			i = 0 ;
		String		str = null ;
		String		cmd = "java brisazo.yscnsvr.yscnStart" ;
		StringBuffer bfr = new StringBuffer( 256 ) ;
	
	    try {
	    	log.putLog( "cnMain:サーバ起動処理：",-999 ) ;

	    	for( i = 0 ; i < exlist.getExCounts() ; i++ ) {
	    		str = exlist.getExName( i ) ;
	    		// A null name ends the loop, so later entries are not started.
	    		if( str == null ) {break ;}

	        	// first skips the delay for the first server, so launching three servers waits 400
	        	// ms in all.
	        	if( first == 0 ) {
					first = 1 ;
	        	} else {
	        		Thread.sleep( 200 ) ;
	        	}

				// サーバ起動コマンド作成
		        bfr.delete( 0,bfr.length() ) ;
		        bfr.append( cmd ) ;
				bfr.append( " -s" + svType ) ;
				bfr.append( " -f" + svFile ) ;
				bfr.append( " -n" + str ) ;
				if( cmdOpt != null ) {
					bfr.append( " " + cmdOpt ) ;
				}
			
				log.putLog( bfr.toString(),-999 ) ;
				// Runtime.exec starts the process and returns without waiting for it. An exception
				// here stops the loop and leaves later servers unstarted.
				runt.exec( bfr.toString() ) ;
			}
	    } catch( Exception e ){
	    	e.printStackTrace() ;
	    	retcode = -9 ;
	    	log.putLog( "cnMain:startSvr()で異常が発生しました。",-999 ) ;
	    }

	    runt = null ;
	    return( retcode ) ;
	}

	//====================================================================
    // サーバ停止処理 :: stopSvr
    // 入力 : (ysadexList) Exec一覧データ
    // 出力 : (int)0:ok 負数:エラー
    //====================================================================
	private static int stopSvr( ysadexList exlist ) {
		// The loop continues past failures, so the value returned is the code of the last failure
		// seen, or 0 if none occurred.
		int			retcode = 0 ;
		
		String		hostName = null ;
		Object		sendObj = null ;
		yscmTcpCli	tc = new yscmTcpCli() ;
		int			portno = 0 ;
		int			i = 0 ;
		String		str = null ;
	
	    try {
	    	log.putLog( "cnMain:サーバ停止処理：",-999 ) ;

			tc.init( 0 ) ;
			// The host is the local machine, so only servers on this host are reached.
			hostName = tc.getLocalHost() ;

			for( i = 0 ; i < exlist.getExCounts() ; i++ ) {
	    		str = exlist.getExName( i ) ;
	    		if( str == null ) {break ;}

	    		portno = exlist.getExPort( i ) ;
			
				// makeReqd returns null for an unknown type, which sets -1 and skips the
				// connection.
				sendObj = makeReqd() ;
				if( sendObj == null ) {
	    			retcode = -1 ;
				} else {
		    		// The port number goes into the log's code argument.
		    		log.putLog( "cnMain:サーバ名(" + str + "),port:",portno ) ;

					if( tc.clConnect( hostName,portno,1 ) != 0 ) {
						// サーバとの接続異常
						log.putLog( "cnMain:connect()が異常終了しました。",-999 ) ;
			    		retcode = -2 ;
					} else {
						// 終了指示
						if( tc.clSendObj( sendObj ) != 0 ) {
							log.putLog( "cnMain:send()が異常終了しました。",-999 ) ;
			    			retcode = -3 ;
						} else {
							// 終了通知の受信
							if( tc.clRecvObj() == null ) {
								log.putLog( "cnMain:recv()が異常終了しました。",-999 ) ;
			    				retcode = -4 ;
							}
						}
					}
					// Close runs after every connection attempt, whether it succeeded or failed.
					tc.clClose() ;
				}
			}
			tc.term() ;		// ＴＣＰ終了処理

	    } catch( Exception e ){
	    	e.printStackTrace() ;
	    	retcode = -9 ;
	    	log.putLog( "cnMain:stopSvr()で異常が発生しました。",-999 ) ;
	    }

	    return( retcode ) ;
	}

	//====================================================================
    // リクエストデータ取得 :: makeReqd
    // 入力 : なし
    // 出力 : (Object)送信用オブジェクト
    //====================================================================
	private static Object makeReqd() {
		Object		retObj = null ;

		// OnlineServer
		if( svType.equals( onsvr ) ) {
			ysadexData	exdata = new ysadexData() ;

			// 9:終了指示
			exdata.procMode = ysexDef0.stopReq ;
			retObj = exdata ;
		// バッチジョブServer
		} else if( svType.equals( rbsvr ) || svType.equals( rbexe ) ) {
			ysrbExInf		exinf = new ysrbExInf() ;
			// rbsvr and rbexe share one stop object with oper set to 9.
			exinf.oper = 9 ;
			retObj = exinf ;
		// スクリプトServer
		} else if( svType.equals( scsvr ) || svType.equals( scexe ) ) {
			ysscExInf	exinf = new ysscExInf() ;
			// scsvr and scexe likewise share one stop object with oper set to 9.
			exinf.oper = 9 ;
			retObj = exinf ;
		// 異常
		} else {
			System.out.println( "yscnStop:invalid svr type" ) ;
		}

		return( retObj ) ;
	}

	//====================================================================
    // コマンドパラメータ取得 :: getOpt
    // 入力 : *arg/(String[])実行時のパラメータ
    // 出力 : (int)0:正常リターン 負数:実行時牽制エラー
    //====================================================================
	private static int getOpt( String[] arg ) {
	    char        opt ;
	    int         retcode = 0 ;
	    int			i = 0 ;

        for( i = 0 ; i < arg.length ; i++ ) {
			// charAt(1) reads the letter after the leading character, so "-sonsvr" gives 's' and
			// substring(2) gives "onsvr".
			opt = arg[i].charAt( 1 ) ;
            switch( opt ) {
                case 'S' :
                case 's' :
					svType = arg[i].substring( 2 ) ;	// オプション文字はカットする
                    break ;

                case 'P' :
                case 'p' :
					// -p takes no value; its presence alone switches main to stopping.
					stopCmd = 1 ;		// 停止指示
                    break ;

                case 'F' :
                case 'f' :
					svFile = arg[i].substring( 2 ) ;	// オプション文字はカットする
                    break ;

                default :
					cmdOpt = ( cmdOpt == null ) ? arg[i] : cmdOpt + " " + arg[i] ;	// 強制的にセット（複数は空白で連結）
					break ;
            }
        }
            
	    // No path changes retcode, so getOpt returns 0 for any arguments.
	    return( retcode ) ;
	}
}
