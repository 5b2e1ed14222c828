/*
 * Handles one batch-job request held in object slot 1. execute submits it through submitJob when
 * oper is 0 and passes it to jobFunc otherwise, then writes a response with the result code back
 * into slot 1. term closes the database with the code that execute stored. On success for a
 * submit, it also passes the stored response to notifyJob, so term relies on execute having run
 * first.
 */
package brisazo.ysaplsv;

import brisazo.ysapldata.ysadrbReqd;
import brisazo.ysapldata.ysadrbResp;
import brisazo.yscommon.yscmDef0;
import brisazo.ysexec.ysexIntface;
import brisazo.ysexec.ysexSvr;

/**
 * バッチ・ジョブスケジュール処理
 */
public class ysapRbFunc implements ysexIntface {
    private yscmDef0		def ;
    /**
     * Holds the result of the last execute. term passes it to dbTerm and notifies the job only
     * when it is 0.
     */
    private int			code = 0 ;
    private ysadrbReqd	rbReq = null ;
    private ysadrbResp	rbResp = null ;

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

	    rbReq = (ysadrbReqd)sv.getObject( 1 ) ;

 	    // A missing request still gets a response object holding -1, so slot 1 receives a reply on
 	    // every path except an exception.
 	    if( rbReq == null ) {
		retcode = -1 ;
		sv.logError( "要求データなし",retcode ) ;
		rbResp = new ysadrbResp() ;
		rbResp.setResult( retcode ) ;
	    } else {
		// 0:ジョブ投入
		if( rbReq.getOper() == 0 ) {
		    rbResp = sv.submitJob( rbReq ) ;
		    // A null from submitJob becomes -1, while a null from jobFunc below becomes -2, so the
		    // two paths can be told apart.
		    if( rbResp == null ) {
			retcode = -1 ;
			rbResp = new ysadrbResp() ;
			rbResp.setResult( retcode ) ;
		    } else {
			retcode = rbResp.getResult() ;
		    }

		    if( retcode != 0 ) {
			sv.logError(
				"バッチジョブ投入失敗",retcode ) ;
		    }
		} else {
		    rbResp = sv.jobFunc( rbReq ) ;

		    if( rbResp == null ) {
			retcode = -2 ;
			rbResp = new ysadrbResp() ;
			rbResp.setResult( retcode ) ;
		    } else {
			retcode = rbResp.getResult() ;
		    }

		    if( retcode != 0 ) {
			sv.logError(
				"キャンセルジョブ失敗",retcode ) ;
		    }
		}
	    }
	    // The returned code is reread from the response so it matches what the caller finds in
	    // slot 1.
	    retcode = rbResp.getResult() ;
	    sv.setObject( 1,rbResp ) ;
	} catch( Exception e ) {
	    retcode = -9 ;
	    sv.logError( "execute() exception!",retcode ) ;
	}

	code = retcode ;
	sv.logError( "execute() end",retcode ) ;
	return( retcode ) ;
    }

    public int term( ysexSvr sv ) {
	int			retcode = 0 ;

	sv.logTrace( "term() end",code ) ;

	sv.dbTerm( code ) ;

	if( code == 0 ) {
	    // rbReq cannot be null here, because a null request makes execute store -1 in code.
	    if( rbReq.getOper() == 0 ) {
		sv.notifyJob( rbResp ) ;
	    }
	}

	sv.svTerm() ;
	return( retcode ) ;
    }
}
