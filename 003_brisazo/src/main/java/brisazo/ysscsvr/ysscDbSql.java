/*
 * SQL text fragments for the tbyscsscsub and tbyscsscrid tables. Callers build each statement by
 * joining a fragment, a value, the next numbered fragment and so on, so a quote opened at the end
 * of one fragment is closed by the start of the next.
 */
package brisazo.ysscsvr;

public class ysscDbSql {
  /**
   * Selects rows with status '0' and flag '0' for one server name and scrc value, in scrid order.
   */
  public static final String  getScsub         = "SELECT * FROM tbyscsscsub where svrname='"; 
  public static final String  getScsub1        = "' and status='0' and flag='0' and scrc='";
  public static final String  getScsub2        = "' ORDER BY scrid";
  /**
   * Status moves from '0' to '1' here, with a start value in st; endScsub then sets it to '2' with
   * a code and an end value in et.
   */
  public static final String  exeScsub         = "UPDATE tbyscsscsub SET status='1',st='";
  public static final String  exeScsub1        = "' WHERE svrname='";
  public static final String  exeScsub2        = "' and scrid="; 
  public static final String  endScsub         = "UPDATE tbyscsscsub SET status='2',code=";
  public static final String  endScsub1        = ",et='";
  public static final String  endScsub2        = "' WHERE svrname='";
  public static final String  endScsub3        = "' and scrid="; 
  public static final String  flgScsub         = "UPDATE tbyscsscsub SET flag="; 
  public static final String  flgScsub1        = " WHERE svrname='";
  public static final String  flgScsub2        = "' and scrid="; 
  public static final String  delScsub         = "DELETE FROM tbyscsscsub WHERE svrname='";
  public static final String  delScsub1        = "' and scrid=";
  public static final String  allScsub         = "DELETE FROM tbyscsscsub WHERE svrname='";
  public static final String  delScscr         = "DELETE FROM tbyscsscrid WHERE svrname='";
  public static final String  insScscr         = "INSERT INTO tbyscsscrid VALUES('"; 
}
