/*
 * Handles one script request held in object slot 1. execute submits it through submitScr when oper
 * is 0 and passes it to scrFunc otherwise, then writes a response carrying the result code back
 * into slot 1. term closes the database with the code that execute stored. When that code is 0 and
 * the request was a submit, term also passes the response to notifyScr, so term depends on the
 * fields set by execute.
 */
package brisazo.ysaplsv;

import brisazo.ysapldata.ysadscReqd;
import brisazo.ysapldata.ysadscResp;
import brisazo.yscommon.yscmDef0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * スクリプト起動処理
 */
public class ysapScFunc implements ysexIntface {
    private yscmDef0		def ;
    /**
     * Set from the final result of execute and read by term, both for dbTerm and to decide whether
     * to notify.
     */
    private int				code = 0 ;
    private ysadscReqd		scReq = null ;
    private ysadscResp		scResp = null ;
    
    public int init( ysexSvr sv ) {
		int			retcode = 0 ;
	
		try {
		    sv.svInit() ;
		    sv.dbInit() ;
		    sv.logTrace( "init() end",0 ) ;
		} catch( Exception e ) {
		    retcode = -9 ;
		    sv.logError( "init() exception!",retcode ) ;
		}
		    
		return( retcode ) ;
    }
    
    public int execute( ysexSvr sv ) {
		int			retcode = 0 ;
	
		try {
		    sv.logTrace( "execute() start",retcode ) ;

 	    	scReq = (ysadscReqd)sv.getObject( 1 ) ;

 	    	// Even without a request, a response holding -1 is built so the caller always finds a
 	    	// reply object in slot 1 unless an exception occurs.
 	    	if( scReq == null ) {
				retcode = -1 ;
				sv.logError( "要求データなし",retcode ) ;
				scResp = new ysadscResp() ;
				scResp.setResult( retcode ) ;
		    } else {
				
				// スクリプト投入
				if( scReq.getOper() == 0 ) {
				    scResp = sv.submitScr( scReq ) ;
				    // A null from submitScr is mapped to -1.
				    if( scResp == null ) {
						retcode = -1 ;
						scResp = new ysadscResp() ;
						scResp.setResult( retcode ) ;
				    } else {
						retcode = scResp.getResult() ;
				    }
				    
				    if( retcode != 0 ) {
						sv.logError(
								"スクリプト投入失敗",retcode ) ;
				    }
				    
				// スクリプトキャンセル
				} else {
				    scResp = sv.scrFunc( scReq ) ;
				    
				    if( scResp == null ) {
						// A null from scrFunc is mapped to -2, which distinguishes a failed cancel
						// from a failed submit.
						retcode = -2 ;
						scResp = new ysadscResp() ;
						scResp.setResult( retcode ) ;
				    } else {
						retcode = scResp.getResult() ;
				    }
				    
				    if( retcode != 0 ) {
						sv.logError(
								"キャンセルスクリプト失敗",retcode ) ;
				    }
				}
			}
		    // Taking the code from the response keeps the return value equal to what the caller
		    // receives.
		    retcode = scResp.getResult() ;
		    
		    sv.setObject( 1,scResp ) ;
		} catch( Exception e ) {
		    retcode = -9 ;
		    sv.logError( "exception!",retcode ) ;
		}
		    
		code = retcode ;
		sv.logTrace( "execute() end",retcode ) ;

		return( retcode ) ;
    }

    public int term( ysexSvr sv ) {
		int			retcode = 0 ;
		
		sv.logTrace( "term() end",code ) ;
		
		sv.dbTerm( code ) ;
	
		if( code == 0 ) {
		    // scReq is non-null here, since a null request leaves code at -1.
		    if( scReq.getOper() == 0 ) {
				sv.notifyScr( scResp ) ;
		    }
		}
	
		sv.svTerm() ;
		return( retcode ) ;
    }
}
