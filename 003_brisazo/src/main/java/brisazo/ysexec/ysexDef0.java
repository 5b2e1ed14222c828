/*
 * Constants for the exec layer: configuration keys, the package for built-in programs, flags and
 * result codes for cancelled and timed-out jobs, time defaults, and the operation codes that
 * choose what ysexCont.synProc does.
 */
package brisazo.ysexec;

public class ysexDef0 {

	public final static String keyDbUse			= "dbuse";
	public final static String keyMaxExec		= "maxexec";
	public final static String keyMaxTime		= "maxtime";

	public final static String strPkgName		= "brisazo.ysaplsv";
	public final static String strNo			= "no";

	public final static int sleepTime			= 5000;

	/**
	 * Stored in a job's cancelFlag; ysexCont turns flag 1 into result 333 and flag 2 into 555.
	 */
	public final static int cancelFlag			= 1;
	public final static int timeoutFlag			= 2;

	public final static int cancelCode			= 333;
	public final static int timeoutCode			= 555;

	public final static int defMaxTime			= 600;
	public final static int defMinTime			= 1;
	public final static int defTime				= 60;

	public final static String strExecTmThread	= "TME";
	public final static String strData			= "data";
	public final static String strRsc			= "rsc";
	public final static String strRbSubmit		= "ysapRbSubmit";
	public final static String strScSubmit		= "ysapScSubmit";

	/**
	 * Each value selects one branch of ysexCont.synProc; any other value does nothing and returns
	 * 0.
	 */
	public final static int oprSetJobEntry		= 0;
	public final static int oprClearJobEntry	= 1;
	public final static int oprTestTimer		= 2;
	public final static int oprCountsExe		= 3;
	public final static int oprKillJob			= 4;

	public final static int procOnline			= 0;
	public final static int procBatch			= 1;

	public final static int executeReq			= 1;
	public final static int stopReq				= 9;
}
