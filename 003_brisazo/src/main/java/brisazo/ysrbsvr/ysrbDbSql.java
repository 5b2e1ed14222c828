/*
 * SQL text fragments for the job control tables; callers concatenate them with the server name,
 * job class, times and job id in between, so the quotes in each fragment enclose the inserted
 * value.
 */
package brisazo.ysrbsvr;

/**
  * <p>タイトル: SQL定数クラス</p>
  * <p>説明: ＳＱＬ定数</p>
*/
public class ysrbDbSql {
  /* 管理テーブル関連 **/
  public static final String getRbsub ="SELECT * FROM tbyscsrbsub where svrname='";
  /**
   * getRbsub + server + getRbsub1 + class + getRbsub2 selects waiting rows (status '0', flag '0')
   * of one class, ordered by jobid.
   */
  public static final String getRbsub1="' and status='0' and flag='0' and jobc='";
  public static final String getRbsub2="' ORDER BY jobid";
  /**
   * Start marks status '1' with the start time; end marks status '2' with code and end time.
   */
  public static final String exeRbsub ="UPDATE tbyscsrbsub SET status='1',st='";
  public static final String exeRbsub1="' WHERE svrname='";
  public static final String exeRbsub2="' and jobid=";
  public static final String endRbsub ="UPDATE tbyscsrbsub SET status='2',code=";
  public static final String endRbsub1=",et='";
  public static final String endRbsub2="' WHERE svrname='";
  public static final String endRbsub3="' and jobid=";
  public static final String flgRbsub ="UPDATE tbyscsrbsub SET flag=";
  public static final String flgRbsub1=" WHERE svrname='";
  public static final String flgRbsub2="' and jobid=";
  public static final String delRbsub ="DELETE FROM tbyscsrbsub WHERE svrname='";
  public static final String delRbsub1="' and jobid=";
  /**
   * Same text as delRbsub; without a job id appended it removes all rows of the server.
   */
  public static final String allRbsub ="DELETE FROM tbyscsrbsub WHERE svrname='";
  public static final String delRbjob ="DELETE FROM tbyscsjobid WHERE svrname='";
  public static final String insRbjob ="INSERT INTO tbyscsjobid VALUES('";
}
