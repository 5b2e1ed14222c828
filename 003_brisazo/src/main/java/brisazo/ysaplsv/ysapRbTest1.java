/*
 * Echo test service: copies each string of the request in slot 1 into a response of the same size,
 * traces each one, and puts the response back into slot 1 with the result code.
 */
package brisazo.ysaplsv;

import brisazo.ysapldata.ysadcmResp;
import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * テスト確認処理
 */
public class ysapRbTest1 implements ysexIntface {
    public int init( ysexSvr sv ) {
	int			retcode = 0 ;

	sv.svInit() ;

	sv.logTrace( "init() end",0 ) ;
	
	return( retcode ) ;
    }

    public int execute( ysexSvr sv ) {
	int			retcode = 0 ;
	ysadrbReqd	reqdata = null ;
	ysadcmResp	rspdata = null ;
	int			size = 0 ;

	try {
	    reqdata = (ysadrbReqd)sv.getObject( 1 ) ;

 	    if( reqdata == null ) {
		retcode = -1 ;
		sv.logError( "要求データなし",retcode ) ;
	    } else {
		// An empty data array gives an empty response with result 0.
		size = reqdata.getData().length ;

		rspdata = new ysadcmResp( size ) ;

		for( int i=0 ; i<size ; i++ ) {
		    sv.logTrace( reqdata.getData( i ),-999 ) ;
		    rspdata.setData( i,reqdata.getData( i ) ) ;
		}
	    }
	} catch( Exception e ) {
	    retcode = -9 ;
	    sv.logError( "execute() exception!",retcode ) ;
	}
	// 応答データ未作成時は空の応答を返す
	if( rspdata == null ) {
	    rspdata = new ysadcmResp( 0 ) ;
	}
	// If an exception occurs part-way through the loop, the partly filled response is sent with
	// result -9.
	rspdata.setResult( retcode ) ;
	sv.setObject( 1,rspdata ) ;

	sv.logTrace( "execute() end",retcode ) ;
	
	return( retcode ) ;
    }

    public int term( ysexSvr sv ) {
	int			retcode = 0 ;

	sv.logTrace( "term() end",0 ) ;

	sv.svTerm() ;

	return( retcode ) ;
    }
}
