/*
 * Prints the user list for the division taken from the login data in slot 1. One query is run,
 * then the rows go out in pages of up to 25, each page to a separately opened print output named
 * tmuserid. Every page is stamped with the current date split into year, month and day. execute
 * puts a ysadcsData whose value holds the result into slot 1. init starts the service, database
 * and print in that order, and term ends them in the reverse order, passing code to dbTerm.
 */
package brisazo.ysaplsv;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import brisazo.ysapldata.ysadLogin;
import brisazo.ysapldata.ysadcsData;
import brisazo.ysdba.ysdbDef0;
import brisazo.ysdba.ysdbSql0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;
import brisazo.ysprint.ysprDef0;
import brisazo.ysprint.ysprPrint;

/**
 * ユーザ印字処理
 */
public class ysapUsPrint implements ysexIntface {
	/**
	 * Kept as a field, but printUser formats the date only once per run, so every page carries the
	 * same date.
	 */
	private SimpleDateFormat	frymd = new SimpleDateFormat( "yyyyMMdd" ) ;
	private ysdbDef0		def0 ;
	private ysdbSql0		sql0 ;
	/**
	 * Becomes 1 only when printing fails; term hands it to dbTerm.
	 */
	private int				code = 0 ;

	/**
	 * 開始処理
	 * @param sv (ysexSvr)実行制御クラス
	 * @return (int)リターンコード
	 */
	public int init( ysexSvr sv ) {
		int		retcode = 0 ;

		try {
			sv.svInit() ;
			sv.dbInit() ;
			sv.prInit() ;
			sv.logTrace( "init() end",0 ) ;

		} catch( Exception e ) {
			retcode = -9 ;
			sv.logError( "init() exception!",retcode ) ;
		}
		
		return( retcode ) ;
	}

	/**
	 * メイン処理
	 * @param sv (ysexSvr)実行クラス
	 * @return (int)結果コード
	 */
	public int execute( ysexSvr sv ) {
		int			fret = 0 ;
		ysadLogin	in = null ;
		ysadcsData	data = new ysadcsData() ;

		try {
			sv.logTrace( "execute() begin",-999 ) ;
				
			in = (ysadLogin)sv.getObject( 1 ) ;
			if( in == null ) {
				sv.logError( "obj(ysadLogin) null",-999 ) ;
				// -10 marks missing login data and -11 a print failure; both reach the caller
				// through data.value in slot 1.
				fret = -10 ;
			} else {

				// ユーザ一覧の印字
				fret = printUser( sv,in ) ;
				if( fret != 0 ) {
					sv.logError( 
							"printUser() failed",-999 ) ;
					fret = -11 ;
					code = 1 ;
				}
			}
			data.value = fret ;
			sv.setObject( 1,data ) ;
			
		} catch( Exception e ) {
			// An exception skips setObject, so only the return value carries -9.
			data.value = -9 ;
			sv.logError( 
					"ysapUsPrint:execute() exception",data.value ) ;
		}

		sv.logTrace( "execute() end",data.value ) ;

		return( data.value ) ;
	}

	/**
	 * 終了処理
	 * @param sv (ysexSvr)実行制御クラス
	 * @return (int)リターンコード
	 */
	public int term( ysexSvr sv ) {
		int			retcode = 0 ;

		try {
			sv.prTerm() ;

			sv.dbTerm( code ) ;

			sv.logTrace( "term() end",code ) ;

			sv.svTerm() ;

		} catch( Exception e ) {
			retcode = -9 ;
			sv.logError( "term() exception!",retcode ) ;
		}
		return( retcode ) ;
	}
	//====================================================================
	//====================================================================
    // ユーザ一覧印字 :: printUser
    // 入力 : *sv/(ysexSvr)アプリサーバ制御情報
    // 入力 : in/(ysadLogin)ユーザ情報
    // 出力 : (int)リターンコード
    //====================================================================
	private int printUser( ysexSvr sv,ysadLogin in ) {
	    int			retcode = 0 ;
	    ResultSet	res = null ;
	    Date		date = new Date() ;
	    String		ymd = null ;
	    
	    sv.logTrace( "printUser() begin",-999 ) ;
	
	    // getDbRes returns null when either the prepare or the query fails; that ends printing
	    // with -1.
	    res = getDbRes( sv,in.getDivision() ) ;
	    if( res == null ) {
		retcode = -1 ;
	    } else {
		// The yyyyMMdd string is later cut at offsets 4 and 6 into year, month and day.
		ymd = frymd.format( date ) ;

		// データベースより読み込んだデータを印字
		while( retcode == 0 ) {
		    retcode = printData( sv,res,ymd ) ;
		}
	    }
	    
	    // 全データ印字完了は正常リターンとする
	    if( retcode > 0 ) {
		retcode = 0 ;
	    }

	    sv.logTrace( "printUser() end",retcode ) ;
	    return( retcode ) ;
	}
	
    //====================================================================
    // データベース検索 :: getDbRes
    // 入力 : *sv/(ysexSvr)アプリサーバ制御情報
    // 入力 : division/(String)ユーザ会社コード
    // 出力 : (ResultSet)SQLクエリ結果
    //====================================================================
	private ResultSet getDbRes( ysexSvr sv,String division ) {
	    ResultSet	res = null ;
	    
	    // A non-zero result means the dspUser statement could not be prepared, and null is
	    // returned. Otherwise the division is bound to parameter 1.
	    if( sv.prepareStatement( ysdbSql0.dspUser ) != 0 ) {
		sv.logError( 
				"getDbRes() prepareStatement() failed",-999 ) ;
	    } else {
		sv.setPsString( 1,division ) ;
	
		res = sv.dbPsQuery() ;
		if( res == null ) {
		    sv.logError( 
			    "getDbRes() dbPsQuery() failed",-999 ) ;
		}
	    }
	    
	    return( res ) ;
	}
	
    //====================================================================
    // データ印字 :: printData
    // 入力 : *sv/(ysexSvr)アプリサーバ制御情報
    // 入力 : *res/(ResultSet)結果セット
	// 入力 : ymd/(String)印字日（Ｙｙｙｙｍｍｄｄ）
    // 出力 : (int)リターンコード(詳細は処理を参照)
    //====================================================================
	private int printData( ysexSvr sv,ResultSet res,String ymd ) {
	    int			retcode = 0 ;
	    ysprPrint	prfd = null ;
	    String		pstr = null ;
	    int			i = 0 ;
	    
	    // Each call opens its own output, so one call produces one page.
	    prfd = sv.openPrint( "tmuserid",ysprDef0.keyFix ) ;
	    if( prfd == null ) {
		retcode = -1 ;
		sv.logError( "printData() openPrint() failed",retcode ) ;
	    } else {
			// 印字データ設定
	    	for( i=0 ; i<25 && sv.getDbRecord( res ) ; i++ ) {
		    	// Row keys run from "data1." to "data25." within each page.
		    	pstr = ("data"+(i+1)) + "." ;
		    	prfd.put( pstr+"division",sv.getDbString( res,"division" ) ) ;
		    	prfd.put( pstr+"userid",sv.getDbString( res,"userid" ) ) ;
		    	prfd.put( pstr+"passwd",sv.getDbString( res,"passwd" ) ) ;
		    	prfd.put( pstr+"value",sv.getDbString( res,"value" ) ) ;
		    	prfd.put( pstr+"email",sv.getDbString( res,"email" ) ) ;
		    	prfd.put( pstr+"work",sv.getDbString( res,"work" ) ) ;
			}

			// 印字日設定
			prfd.put( "year",ymd.substring( 0,4 ) ) ;
			prfd.put( "month",ymd.substring( 4,6 ) ) ;
			prfd.put( "day",ymd.substring( 6,8 ) ) ;

	    	// The date keys are set after the rows, and close then finishes the page.
	    	prfd.close() ;
		}
	    
		// i below 25 means the result set ran out. A failed open leaves i at 0, but the retcode
		// check keeps -1.
		if( retcode == 0 && i < 25 ) {
			// 印字完了のメッセージを返す
			retcode = 1 ;
		}

	    return( retcode ) ;
	}
}
