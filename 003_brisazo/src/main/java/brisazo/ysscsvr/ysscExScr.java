/*
 * Holds up to 64 running script requests for one class slot.
 */
package brisazo.ysscsvr;

import brisazo.yscommon.yscmDef0;

class ysscExScr 
{
  private yscmDef0          def;
  public ysscExInf[]       scrExInf = new ysscExInf[64]; 
}
