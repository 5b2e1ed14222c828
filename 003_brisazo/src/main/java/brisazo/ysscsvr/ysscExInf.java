/*
 * Carries one request between the manager and execution hosts: oper selects the action, the two
 * flags mark a running script as ended or cancelled, and data holds the script record.
 */
package brisazo.ysscsvr;

import java.io.Serializable;

import brisazo.ysapldata.ysadscData;

public class ysscExInf
       implements Serializable
{
  public int            oper      = 0;
  public int            retcode   = 0;
  public int            screndFlag= 0;  // for end flag (1--end)
  public int            cancelFlag= 0;  // for cancel flag (1--cancel)
  public String         execHost  = null;
  public int            clsExPort = 0;    // for class execute port
  public int            maxSvExec = 0; 
  
  public char           scrClass  = '*';
  public int            maxClsExec= 0; 
  public String         cmdtext   = null;
  public ysadscData     data      = null;
}
