package brisazo.yscnsvr;

import brisazo.ysapldata.ysadexData;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmTcpCli;
import brisazo.yscommon.yscminProc;
import brisazo.ysexec.ysexDef0;
import brisazo.ysrbsvr.ysrbExInf;
import brisazo.ysscsvr.ysscExInf;

/**
 * ys server stop
 */

class yscnStop1 {

  private yscmDef0 def;

  private static final int    noCompress = 0;
  private static final String onsvr = "onsvr";
  private static final String rbsvr = "rbsvr";
  private static final String rbexe = "rbexe";
  private static final String scsvr = "scsvr";
  private static final String scexe = "scexe";

  private String    _defFile = null;
  private String    _svName = null;
  private String    _svType = null;
  private int       _portno = 0;

  //////////////////////////////////////////////
  //          main
  //////////////////////////////////////////////
  public int process(String[] args){
    // Sends a stop request to a server on the local host. Steps run in order: options, port
    // lookup, request, connect, send, receive. The first failure sets retcode, -1 to -6, skips
    // the rest, is printed and returned.
    String      hostName = null;
    Object      sendObj = null;
    yscmTcpCli  tc = null;
    int         retcode = 0;
    String      msg = null;

    // get request option
    if((retcode = getOpt(args)) != 0){
      retcode = -1;
    }

    // get parm
    else if((retcode = getParm()) != 0){
      retcode = -2;
    }

    else {
      // connection object
      tc = new yscmTcpCli();

      // initialize
      tc.init(0);

      // get localhost name
      hostName = tc.getLocalHost();

      // make request parm
      if((sendObj = makeReqd()) == null){
        retcode = -3;
      }
      else {
        msg= "host:" + hostName + ",port:";

        // connect
        if(tc.clConnect(hostName,_portno,noCompress) != 0){
          retcode = -4;
        }
        // send request
        else if(tc.clSendObj(sendObj) != 0){
          retcode = -5;
        }
        // response recv
        else if(tc.clRecvObj() != null){
        }
        else {
          retcode = -6;
        }
        // disconnect
        tc.clClose();
      }

    }
    if(retcode != 0){
      System.out.println("yscnStop:stop failed(" + retcode + ")" + (msg == null ? "" : "," + msg + _portno));
    }
    return(retcode);
  }

  /////////////////////////////////////////////////////
  //              make request parm Object
  /////////////////////////////////////////////////////
  private Object makeReqd(){
    Object          retObj = null;
    ysadexData      exdata = null;
    ysrbExInf       rbinf = null;
    ysscExInf       scinf = null;

    // server type is online
    if(onsvr.equals(this._svType)){
      exdata = new ysadexData();
      exdata.procMode = ysexDef0.stopReq;
      retObj = exdata;
    }

    // server type is RuleBase
    else if(rbsvr.equals(this._svType) || rbexe.equals(this._svType)){
      rbinf = new ysrbExInf();
      rbinf.oper = 9;
      retObj = rbinf;
    }

    // server type is Scheduler
    else if(scsvr.equals(this._svType) || scexe.equals(this._svType)){
      scinf = new ysscExInf();
      scinf.oper = 9;
      retObj = scinf;
    }
    else {
      System.out.println("yscnStop:invalid svr type");
    }

    return(retObj);
  }

  /////////////////////////////////////////////////////
  //                  get parm
  // input
  //          _defFile
  // output
  //          _portno
  /////////////////////////////////////////////////////
  private int getParm(){
    int           retcode = 0;
    String        portStr = null;
    yscminProc in = null;

    in = new yscminProc();
    // getOpt must run first: _defFile and _svName come from -F and -N.
    in.init(_defFile,_svName);

    if((portStr = in.getValue("portno")) == null){
      retcode = -1;
    }
    else {
      // A non-numeric portno throws NumberFormatException instead of returning an error code.
      _portno = Integer.parseInt(portStr);
    }

    return(retcode);
  }

  /////////////////////////////////////////////////////
  //                  get option
  // input
  //          args
  // output
  //          retcode
  /////////////////////////////////////////////////////
  private int getOpt(String[] args){
    int       i = 0;
    int       fret = 0;
    char      c = ' ';

    for(i=0;i < args.length ; i++){
     // Options take the form -Xvalue: index 1 picks the option, the rest is the value, e.g.
     // -Sscsvr. An argument under two characters throws.
     c = args[i].charAt(1);
     switch(c){
      case 'S':
      case 's': _svType = args[i].substring(2);
                break;
      case 'N':
      case 'n': _svName = args[i].substring(2);
              break;
      case 'F':
      case 'f': _defFile = args[i].substring(2);
              break;
      default: System.out.println("yscnStop:invalid option:" + args[i]);
               fret = -1;
               break;
     }
    }
   // An unknown option makes the result -1 but parsing continues; a repeated option keeps the last
   // value.
   return(fret);
  }
}
