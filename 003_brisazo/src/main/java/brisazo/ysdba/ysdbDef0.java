/*
 * Shared constants for the database layer: property keys for the driver name and connection, byte
 * request codes for the data operations and termination, select phases, update actions, and
 * character status and hold flags.
 */
package brisazo.ysdba;

public class ysdbDef0 {

	public final static String keyDriveName			= "drivename";
	public final static String keyConnection		= "connection";
	
	/**
	 * Request codes are bytes, and reqTerm stands at 9, apart from the data operations 0 to 5.
	 */
	public final static byte reqInit				= 0;
	public final static byte reqInsert				= 1;
	public final static byte reqSelect				= 2;
	public final static byte reqUpdate				= 3;
	public final static byte reqDelete				= 4;
	public final static byte reqDelAll				= 5;
	public final static byte reqTerm				= 9;

	public final static byte selOpen				= 0;
	public final static byte selOpenDsp				= 1;
	public final static byte selGet					= 2;
	public final static byte selClose				= 3;

	public final static byte upExec					= 0;
	public final static byte upEnd					= 1;
	public final static byte upFlag					= 2;

	public final static char statWait				= '0';
	public final static char statExec				= '1';
	public final static char statEnd				= '2';
	public final static char flagNorm				= '0';
	public final static char flagHold				= '1';
	
}
