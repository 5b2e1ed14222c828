/*
 * Schedules scripts onto registered execution hosts and tracks each running script until it ends
 * or is cancelled. procReq dispatches requests by oper code; handlers mostly set per-host flags in
 * _execScr or _procScr and call postWork on the ysscThread, and execScr and procScr consume those
 * flags. A script is chosen through ysscScr, its due time is checked with ysscTime, and a resource
 * lock is taken through ysscRprc and held until the script ends or its send fails.
 */
package brisazo.ysscsvr;

import brisazo.ysapldata.ysadscData;
import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscmlgFunc;

public class ysscMgr 
{
  private yscmDef0          def;
  public ysscProc          _pr        = null;
  private yscmlgFunc        _lg        = null;
  private ysscRprc         _rs        = null;
  private ysscThread       _te        = null;
  private yssctmThd        _th        = null;
  private ysscScr          _sc        = new ysscScr();
  private ysscTime         _tm        = new ysscTime();
  /**
   * Up to 32 hosts; _execScr and _procScr are per-host flags that requests set and execScr or
   * procScr clear.
   */
  private ysscExSvr[]      _exSvr     = new ysscExSvr[32];
  private byte[]           _execScr   = new byte[32];
  private byte[]           _procScr   = new byte[32];
  
  public int init(ysscProc pr)
  { 
    int retcode = 0;
    
    _pr = pr;
    _lg = _pr._lg;
    _rs = _pr._rs;
    _tm.init(this,_lg);
    if (_sc.init(_pr) != 0)
      retcode = -1;
    _te=new ysscThread("scthd0",this,_lg);
    _th=new yssctmThd("sctmthd0",this,_lg); 
    return retcode;
  }
  
  public void term()
  {
    // The timer thread stops first, then hosts are sent stop requests and polled once a second
    // until no class slot is active, and only then is the worker thread stopped.
    try {
      if (_th != null) {
         _th.term();
         _th.join();
         _th = null;
      }
      stopEx();
      while (testEx() > 0)
        Thread.sleep(1000);
    
      if (_te != null) {
        _te.term();
        _te.join();
        _te = null;
      }
  
      if (_sc != null) {
        _sc.term();
        _sc = null;
      }
      for (int i=0;i<32;i++)
        _exSvr[i] = null;
    
      if (_tm != null) {
        _tm.term();
        _tm = null;
      }
      _exSvr = null;
      _rs = null;
      _lg = null;
      _pr = null;
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("scMgr:term() exception!!");
    }
  }
    public int countsExec()
    {
     return testEx();   	
    }
   
  // ======================= OPER ---> Function Begin
  public int procReq(ysscExInf exInf)    
  {       
    int ret = 0;
    
    try {
      // Oper codes: 10 activate, 11 inactivate, 15 script ended, 0 submit, 2 display (no action),
      // 3 cancel; any other code returns 0 without action.
      if (exInf.oper == 10)
         ret = active(exInf);
      else if (exInf.oper == 11)
         ret = inact(exInf);
      else if (exInf.oper == 15)
         ret = endScr(exInf);
      else if (exInf.oper == 0)
         ret = submitScr(exInf);
      else if (exInf.oper == 2)
         ret = dispRsc(exInf);
      else if (exInf.oper == 3)
         ret = cancelScr(exInf);
    }
    catch (Exception e) {
      e.printStackTrace();
      _lg.putLog("scMgr:procReq() exception:",exInf.oper);
      ret = -1;
    }
    
    return ret;
  }

  // ======================= ACTIVE
  private int active(ysscExInf exInf)
  {
    int i,j;
    int retcode = 0;
    
    // A new host takes the first free of 32 slots, with its class in slot 0. A known host
    // reactivates a class it already has, keeping the earlier request, or places the class in the
    // first free of 36 slots.
    for (i=0;i<32;i++)
      if ( (_exSvr[i]!=null)&&(exInf.execHost.equals(_exSvr[i].execHost)) )
        break;
    
    if (i>=32) {
      for (i=0;i<32;i++)         
        if (_exSvr[i] == null) {
          _exSvr[i] = new ysscExSvr(exInf);
          _exSvr[i].svrExInf[0] = exInf;
          _exSvr[i].exeScrInf[0] = new ysscExScr(); 
          _lg.putLog("scMgr:active ex_svr("+exInf.execHost+"_"+exInf.scrClass+"),",i);
          break;
        }
      
      if (i>=32) {
        _lg.putLog("scMgr:active failed,over maxExecSvr,ex_svr("+exInf.execHost+"_"+exInf.scrClass+"),",i);
        retcode = -2;
      }
    }
    else {
      for (j=0;j<36;j++)
        if (_exSvr[i].svrExInf[j] == null)
          continue;
        else if (_exSvr[i].svrExInf[j].scrClass == exInf.scrClass) {
          _exSvr[i].svrExActive[j]=0;
          break;
        }
        
      if (j>=36) { 
        for (j=0;j<36;j++)
          if (_exSvr[i].svrExInf[j] == null) {
            _exSvr[i].svrExInf[j] = exInf;
            _exSvr[i].exeScrInf[j] = new ysscExScr(); 
            _lg.putLog("scMgr:active ex_svr("+exInf.execHost+"_"+exInf.scrClass+"),",i);
            break;
          }
      } 
      if (j>=36) {
        _lg.putLog("scMgr:active failed,over maxScrClass,ex_svr("+exInf.execHost+"_"+exInf.scrClass+"),",j);
        retcode = -1;
      }
    }
    
    // A found or newly added host is flagged for a start scan, even when its class could not be
    // added.
    if (i<32) {
      _execScr[i] = 1;
      _te.postWork();
    }
    
    return retcode; 
  }
  
  // ======================= INACTIVE
  private int inact(ysscExInf exInf)
  {
     int i,j,retcode = -1;

     // Marks the first matching class slot inactive; it stays registered, but execScr skips it.
     for (i=0;i<32&&retcode!=0;i++)
        if ( (_exSvr[i]!=null)&&(exInf.execHost.equals(_exSvr[i].execHost)) ) 
          for (j=0;j<36;j++)
            if ( (_exSvr[i].svrExInf[j] != null) && (_exSvr[i].svrExInf[j].scrClass == exInf.scrClass) ) {
                _lg.putLog("scMgr:inactive ex_svr("+exInf.execHost+"_"+exInf.scrClass+"),",i);
                _exSvr[i].svrExActive[j] = 1;
                retcode = 0;
				break;
			}

	if (retcode != 0) {
      _lg.putLog("scMgr:inactivate failed,ex_svr("+exInf.execHost+"_"+exInf.scrClass+"),",i);
     }	  
    return retcode;
  }
  
  private int stopEx()
  {
    int retcode = 0;
    ysscExInf tmpinf=null;
    int i,j;
    
    // Sends a stop request (oper 19) to each active class slot, reusing one request object. A slot
    // whose send fails is dropped, every visited slot is marked inactive, and the result of the
    // last send is returned.
    tmpinf=new ysscExInf();
    tmpinf.oper=19;
    for (i=0;i<32;i++)
      if (_exSvr[i] == null)
        continue;
      else 
        for (j=0;j<36;j++)
          if ( (_exSvr[i].svrExInf[j] != null) && (_exSvr[i].svrExActive[j] == 0) ) {
            tmpinf.execHost=_exSvr[i].svrExInf[j].execHost;
            tmpinf.scrClass=_exSvr[i].svrExInf[j].scrClass;
            tmpinf.clsExPort=_exSvr[i].svrExInf[j].clsExPort;
            _lg.putLog("scMgr:send ExSvr stopReq ex_svr("+_exSvr[i]+"_"+tmpinf.scrClass+"),",j);
            if ( (retcode=_sc.sendExInf(tmpinf)) != 0) {
              _exSvr[i].svrExInf[j] = null;
              _lg.putLog("scMgr:communication failed,ex_svr("+_exSvr[i]+tmpinf.scrClass+"),",i);
            }
            _exSvr[i].svrExActive[j] = 1;
          }
    
    tmpinf = null;
    return retcode;
  }
  
  private int testEx()
  {
    int retcode = 0;
    int i,j;
    
    // Counts class slots that are registered and active; term waits for this to reach zero.
    for (i=0;i<32;i++)
      if (_exSvr[i] == null)
        continue;
      else 
        for (j=0;j<36;j++)
          if ( (_exSvr[i].svrExInf[j] != null) && (_exSvr[i].svrExActive[j] == 0) )
            retcode++;
    return retcode;
  }
  // ======================= SUBMITSCR 
  private int submitScr(ysscExInf exInf)
  {
    return postExthd();
  }
  
  private int postExthd()
  {
    // Flags all 32 hosts, so the next execScr pass tries to fill every host.
    for (int i=0;i<32;i++)
       _execScr[i] = 1;;
   _te.postWork();
   return 0;
  }
  // ======================= CANCELSCR 
  private int cancelScr(ysscExInf exInf)
  {
    _lg.putLog("scMgr:cancelScr() scrid:",exInf.data.scrid);
    return setProcFlag(exInf);
  }
  
  // ======================= END_SCR 
  private int endScr(ysscExInf exInf)
  {
    _lg.putLog("scMgr:endScr() scrid:",exInf.data.scrid);
    return setProcFlag(exInf);
  }
  
  private int setProcFlag(ysscExInf exInf)
  {
    int i,j,q;
    int retcode = 1;
    ysscExInf tmpinf = null;
    
    // Finds the first running entry with the same scrid; retcode 1 means not found, and each loop
    // ends once it becomes 0. A cancel sets cancelFlag only if the script has not ended; an end
    // sets screndFlag and copies comp_cd.
    if (exInf.data != null) {
      for (i=0;i<32&&retcode==1;i++)
        if (_exSvr[i] != null) 
          for (j=0;j<36&&retcode==1;j++)  
            if (_exSvr[i].exeScrInf[j] != null)
              for (q=0;q<64&&retcode==1;q++) {   
                if ( ((tmpinf=_exSvr[i].exeScrInf[j].scrExInf[q]) != null)
                   &&(tmpinf.data != null)&&(tmpinf.data.scrid == exInf.data.scrid) )  {
                  if (exInf.oper == 3) {
                     if (tmpinf.screndFlag == 0)
                       tmpinf.cancelFlag = 1;
                  }
                  else if (exInf.oper == 15) {  
                  	 tmpinf.screndFlag = 1;
                     tmpinf.data.comp_cd = exInf.data.comp_cd;
                  }
                  _procScr[i] = 1;
                  _te.postWork();
                  retcode = 0;
                }
              }
    }
    else
      retcode = -1;
      
    if  (retcode != 0)
      _lg.putLog("scMgr:setProcFlag() error,scrid:",exInf.data.scrid);
    return retcode;
  }
  
  // ======================= DISPRSC
  private int dispRsc(ysscExInf exInf)
  {
    int retcode = 0;
    
    return retcode;
  }
  
  public int getNextTime()
  {
    return _tm.getNextTime();
  }
  
  public void postScr()
  {
   postExthd();
  }
  
  public int procScr()
  {
    int retcode = 0;
    ysscExInf scrinf = null;
    int postflag = 0;
    
    // In each flagged host, an ended entry releases its resource lock, is reported to ysscScr,
    // frees its entry and lowers both counters. A cancelled entry is resent as oper 3 each time
    // its host is processed until it ends.
    for (int i=0;i<32;i++)
      if ((_exSvr[i] != null)&&(_procScr[i] != 0)) {
        _procScr[i] = 0;
        for (int j=0;j<36;j++)
          if (_exSvr[i].exeScrInf[j] != null)
            for (int q=0;q<64;q++) {
              scrinf = _exSvr[i].exeScrInf[j].scrExInf[q];
              if (scrinf != null) {
                if (scrinf.screndFlag != 0) {
                  if (scrinf.data != null)
                     // release the resource lock of the ended script
                     _rs.rlsRscLock(scrinf.data.scrfile);
					
                  _sc.endScr(scrinf.data);
                  _exSvr[i].exeScrInf[j].scrExInf[q] = null;
                  _exSvr[i].curSvExec--;
                  _exSvr[i].curClsExec[j]--;
                  postflag = 11;
                }
                else if (scrinf.cancelFlag != 0) {
                  scrinf.oper = 3;
                  _sc.sendExInf(scrinf);
                }
              }
            }
      }
    // Freed capacity triggers a full start scan so waiting scripts can take the released entries.
    if (postflag != 0)
      postExthd();
    return retcode;
  }
  
  // ======================= EXECUTE SCRIPT PROGRAM
  public int execScr()
  {
    int retcode = 0;
    int i,j = 0;
    ysscExInf exinf = null;
    
    // Nothing starts while either stop flag on ysscProc is set, and the host flags stay set. Each
    // flagged host is cleared, and its active classes below maxClsExec start scripts while the
    // host is under maxSvExec.
    if ( (_pr._stopFlag == 0)&&(_pr._stopRecv == 0) ) 
      for (i=0;i<32;i++)
        if (_execScr[i] != 0) {
          _execScr[i] = 0;
          if ( (_exSvr[i] != null)&&(_exSvr[i].curSvExec < _exSvr[i].maxSvExec) )
            for (j=0;j<36&&_exSvr[i].curSvExec < _exSvr[i].maxSvExec;j++) {
              exinf = _exSvr[i].svrExInf[j];
              if ((exinf != null)&&(_exSvr[i].svrExActive[j] == 0))
                if (_exSvr[i].curClsExec[j] < exinf.maxClsExec)
                  executeScr(i,j,exinf);
            }
        }
    
    return retcode;
  }
  
  private int executeScr(int i,int j,ysscExInf exinf)
  {
    int q,retcode = 0;
    ysscExInf scrinf = null;
    ysadscData data = null;
    int status = 0;
    int lastscrid = 0;
    
    // Keeps starting scripts while the host and class are under their limits and an entry is free;
    // the loop stops when no due script remains.
    while ( (status == 0) &&
            (_exSvr[i].curSvExec < _exSvr[i].maxSvExec)&&
            (_exSvr[i].curClsExec[j] < exinf.maxClsExec)&&
            ((q=getFreeEntry(i,j)) >= 0) ) {
      if ( (data = findExecScr(lastscrid,exinf.scrClass)) == null)
        break;
      // Each search reopens the query from its first row, so lastscrid skips rows already taken in
      // this call: after scrid 5, rows with scrid 5 or lower are passed over.
      lastscrid = data.scrid;
      scrinf = new ysscExInf();
      scrinf.oper = 14;
      scrinf.data = data;
      scrinf.execHost= exinf.execHost;
      scrinf.scrClass= exinf.scrClass;
      scrinf.clsExPort=exinf.clsExPort;
      _exSvr[i].exeScrInf[j].scrExInf[q] = scrinf;
      _exSvr[i].curSvExec++;
      _exSvr[i].curClsExec[j]++;
      // The entry and counters are set before sending; if the send fails they are rolled back, the
      // lock is released and the class is marked inactive so no more scripts go to it.
      if (_sc.sendExInf(scrinf) == 0) {
        _sc.execScr(data);
        _lg.putLog("scMgr:executeScr() scrid:",data.scrid);
      }
      else {
        _exSvr[i].svrExActive[j] = 1;
        _lg.putLog("scMgr:server inactive:"+_exSvr[i].execHost,-999);
        // 送れなかったスクリプトの枠・カウンタ・資源を戻す
        _exSvr[i].exeScrInf[j].scrExInf[q] = null;
        _exSvr[i].curSvExec--;
        _exSvr[i].curClsExec[j]--;
        _rs.rlsRscLock(data.scrfile);
        scrinf.data = null;
        scrinf = null;
        break;
      }
        
    }   
    if (retcode != 0)
      _lg.putLog("scMgr:executeScr() error,code:",retcode);
    return retcode;
  }
  
  private int getFreeEntry(int i,int j)
  {
    int entry;
    
    // Returns the first empty one of the 64 entries, or -1 when all are taken.
    for (entry = 0; entry < 64;entry++)
      if (_exSvr[i].exeScrInf[j].scrExInf[entry] == null)
        break;
    if (entry >= 64) {
      _lg.putLog("scMgr:getFreeEntry() over the maxClsExec:",entry);
      entry = -1;
    }
    return entry;
  }
  
  // returns the next script after lastscrid that is due and whose resource lock was obtained
  private ysadscData findExecScr(int lastscrid,char scrclass)
  {
    ysadscData data = null;
    int status = 0;
    
    // If selOpen fails, the loop is skipped and null is returned, but selClose still runs. A due
    // row whose lock is busy is passed over, and reaching the end of the rows returns null.
    if ( _sc.selOpen(scrclass) != 0)
      status = -1;
    while (status == 0) {
      if ( (data = _sc.selGet()) == null)
        break;
     if (data.scrid <=lastscrid)
         continue;
     else
      {
        if ((_tm.execTime(data.scrname) == 0)  
        &&(_rs.obtRscLock(data.scrfile) == 0)   ) 		

          break;
      }
    }
    _sc.selClose();
    return data;
  }
}
