/*
 * Struts action that runs an echo round-trip test and stores the result on its form. execute
 * passes the form's data to echoProc, which sets up a client manager from a fixed definition file
 * and process name and gets a server handle. svrProc then sends the data repeatedly and checks
 * each reply. The returned count, or a negative setup code, is written back to the form before
 * forwarding to "echo".
 */
package action;

import action.form.yscsEchoForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import brisazo.sample1.cli.samonclEcho;
import brisazo.sample1.com.samdtReqd;
import brisazo.sample1.com.samdtResp;
import brisazo.ysoncli.yscliMgr;
import brisazo.ysoncli.yscliSvr;

public class yscsEchoAction extends Action {
    /* logging */
    private Log log = LogFactory.getLog(this.getClass());

    /* loop count */
    static final int loopcounts = 10;

    /* client definition file*/
    static final String cliFile = "c:\\yscsoltp\\conf\\clidef.txt";

    /* process name */
    static final String prcName = "cli1";

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// ans is the number of successful round trips (0 to loopcounts), or -1 if manager init
    	// fails, or -2 if no server handle is obtained.
    	int ans = echoProc(((yscsEchoForm) form).getData());
    	((yscsEchoForm)form).setCounter( ans );

        return mapping.findForward("echo");
    }


    // Echo test process
    private int echoProc(String data ) {
        int rc = 0;

        yscliMgr mgr = new yscliMgr();
        yscliSvr svr = new yscliSvr();


        if (mgr.init( cliFile, prcName ) != 0 ) {
			log.error( "mgr.init() 失敗");
			rc = -1;
        } else {

			if( (svr = mgr.getCliSvr()) == null ) {
				log.error( "mgr.getCliSvr() 失敗");
				rc = -2;
			} else {

				rc = svrProc( svr, data );
			}
		}
        // Release and termination run on every path, including both setup failures.
        mgr.freeCliSvr( svr );
		mgr.term();

        return rc;
	}

    // Sends the echo request repeatedly; returns the number of successful round trips
    private int svrProc( yscliSvr svr , String data) {
        int i;

        // A one-slot request; slot 0 holds the data and is compared with slot 0 of each response.
        samdtReqd reqd = new samdtReqd( 1 );
        samonclEcho echo = new samonclEcho();
        samdtResp _resp = null;

		reqd.setData( 0, data );

        // The loop stops at the first null response or mismatch, so i is the count of successful
        // calls; a failure on the third call leaves i at 2.
        for( i = 0 ; i < loopcounts ; ++i ) {

            if ((_resp = echo.onclEcho( svr, reqd)) == null) {
                log.error(i + ",svr.execute() 失敗");
                break;
            } else if(!reqd.getData(0).equals( _resp.getData(0) )) {
				log.error(i + ",svr.execute() データ不一致");
				break;
			}
            log.info(i + ",svr.execute() 成功");
        }
        // i reaches loopcounts only when all ten calls succeed.
        if (i < loopcounts) log.error(i + ",echo:異常終了");
        else log.info(i + ",echo:正常終了");

        return i;
	}
}
