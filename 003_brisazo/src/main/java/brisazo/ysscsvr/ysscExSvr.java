/*
 * Tracks one execution host: 36 class slots, their activity flags (0 active, 1 inactive),
 * running-script entries per class and running counts against the host limit.
 */
package brisazo.ysscsvr;

import brisazo.yscommon.yscmDef0;

class ysscExSvr 
{
  private yscmDef0          def;
  public String            execHost = null;
  public int               maxSvExec= 0;
  public int               curSvExec= 0;
  public ysscExInf[]       svrExInf  = new ysscExInf[36];
  public byte[]            svrExActive= new byte[36];
  public ysscExScr[]       exeScrInf = new ysscExScr[36]; 
  public int[]             curClsExec= new int[36];
 
  public ysscExSvr(ysscExInf exInf)
  {
    execHost = new String(exInf.execHost);
    maxSvExec = exInf.maxSvExec;  
  }
}
