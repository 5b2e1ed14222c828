/*
 * Starts one server process whose kind is chosen on the command line. cnSvProc parses the options
 * into the shared yscnStmt and loads the main definition file. It then copies settings, opens the
 * log, redirects standard output and error to files and creates directories. Next it loads
 * whichever per-kind definition files are configured and hands control to the matching processor,
 * passing itself so the processor can reach the log and look up settings. The setup order matters
 * because setStdOut reuses the separator and log directory that logInit stores.
 */
package brisazo.yscnsvr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import brisazo.yscommon.yscmDef0;
import brisazo.yscommon.yscminParm;
import brisazo.yscommon.yscminStmt;
import brisazo.yscommon.yscmlgFunc;
import brisazo.ysonsvr.ysonProc;
import brisazo.ysrbexe.ysrbexProc;
import brisazo.ysrbsvr.ysrbProc;
import brisazo.ysscexe.ysscexProc;
import brisazo.ysscsvr.ysscProc;

public class yscnSvProc{

private yscmDef0        def;
private yscmlgFunc      logFunc;	//ログ機能

/**
 * Holds parsed options and settings from the definition files, shared with whichever processor is
 * started.
 */
private yscnStmt        svParm;

/**
 * Main definition file named by the -F option; every setting in getStmts and logInit comes from
 * it.
 */
private yscminParm      svStmt;
/**
 * Per-kind definition files, one each for codes 10, 11, 12, 21 and 22 in getSvValue; each is
 * loaded only if its file name is configured.
 */
private yscminStmt      onsvrStmt;
private yscminStmt      rbsvrStmt;
private yscminStmt      scsvrStmt;
private yscminStmt      rbexeStmt;
private yscminStmt      scexeStmt;

private ysonProc        onsvrProc;
private ysrbProc        rbsvrProc;
private ysscProc        scsvrProc;
private ysrbexProc      rbexeProc;
private ysscexProc      scexeProc;

/**
 * Only creates the helper objects; no file is read and no option is parsed until cnSvProc runs.
 */
public yscnSvProc(){

	logFunc		= new yscmlgFunc();     //ログ機能

    //サーバ種別毎起動共通部
	svParm	    = new yscnStmt();
	
	svStmt  	= new yscminParm();
	onsvrStmt	= new yscminStmt();
	rbsvrStmt	= new yscminStmt();
	scsvrStmt	= new yscminStmt();
	rbexeStmt	= new yscminStmt();
	scexeStmt	= new yscminStmt();

	onsvrProc   = new ysonProc();
	rbsvrProc   = new ysrbProc();
	scsvrProc   = new ysscProc();
	rbexeProc   = new ysrbexProc();
	scexeProc   = new ysscexProc();
	
}

/**
 * Returns -1 for a bad option, -2 for any failed setup step and -9 for an exception that reaches
 * the catch block; otherwise it returns 0.
 */
public int cnSvProc(String[] args){

	int retcode  = 0;
	String svtype= null;

	try{

    	// Any getOpt error becomes -1, and the detailed -1 to -6 codes of procSvStmt are collapsed
    	// into -2, so a caller cannot tell setup steps apart.
    	retcode = getOpt(args);
    	if ( retcode != 0)      retcode = -1;

    	if ( retcode == 0){
    	
    		retcode = procSvStmt();
    		if ( retcode != 0)  retcode = -2;

        	if ( retcode == 0){

        		retcode = procStmts();
                svtype  = svParm.getSvType();

        		if ( svtype.equals("onsvr")){
        		    //intSvTypeを設定
        		    svParm.setIntSvType(10);
        			onsvrProc.process( this, svParm);
        		}
        		else{
        			if ( svtype.equals("rbsvr")){
        			    svParm.setIntSvType(11);
        			    rbsvrProc.process( this, svParm);
        			}
        			else{
        				if ( svtype.equals("scsvr")){
        	    		    svParm.setIntSvType(12);
        					scsvrProc.process( this, svParm);
        				}
        				else{
        					if ( svtype.equals("rbexe")){
        						svParm.setIntSvType(21);
        						rbexeProc.process( this, svParm);
        					}
        					else{
        						if ( svtype.equals("scexe")){
        							svParm.setIntSvType(22);
        							scexeProc.process( this, svParm);
        						}
        						else{
    			                    // An unknown kind is only logged; no processor runs and the
    			                    // earlier return code is kept.
    			                    logFunc.putLog("yscnSvProc:invalid svType:" + svtype, -999);
        						}
        					}
        				}
        			}
        		}
        	}
    	}
	}
    catch( Exception e){
    	// By this point standard error may already be redirected, so the trace can land in the
    	// per-server stderr file.
    	System.err.println("yscnSvProc:cnProc() exception!");
    	e.printStackTrace();
    	retcode = -9;
    }

    
    // After a successful setStdOut this goes to the per-server stdout file rather than the
    // console.
    System.out.println("yscnSvProc:end," + retcode);

	return retcode;
}

public yscmlgFunc getLogFunc(){
	return logFunc;
}

/**
 * Waits waitTime milliseconds; an interruption is swallowed, so the caller simply resumes early.
 */
public void ysSleep( int waitTime){
	try{
		Thread.sleep( waitTime);
	}
	catch( Exception e){}
}

/**
 * Looks up any named server in the code 11 definition, not only this process's own entry.
 */
public String getRbHostName( String svrname){
	return	getSvValue( 11, svrname, "hostname");
}
public int getRbPortNo( String svrname){
	return 	getSvPortNo( 11, svrname);
}

/**
 * Returns 0 when the "portno" entry is absent; a non-numeric entry throws NumberFormatException to
 * the caller.
 */
private int getSvPortNo( int svrtype, String svrname){
	int  portno = 0;
	String value= null;
	value = getSvValue( svrtype, svrname, "portno");
	if ( value != null)	portno = Integer.parseInt( value);
	return	portno;
}

public String getScHostName( String svrname){
	return	getSvValue( 12, svrname, "hostname");
}
public int getScPortNo( String svrname){
	return 	getSvPortNo( 12, svrname);
}

/**
 * Reads a key for this process's own kind and name, so it depends on cnSvProc having stored the
 * numeric kind first.
 */
public String getValue( String key){
	return getSvValue( svParm.getIntSvType(), svParm.getSvName(), key);
}

/**
 * Any code outside 10, 11, 12, 21 and 22 leaves stmt null and returns null.
 */
public String getSvValue( int svtype, String svname, String key){
	yscminStmt stmt	= null;
	String	value	= null;

	if (svtype == 10)	    stmt = onsvrStmt;
	else{
		if ( svtype == 11)stmt = rbsvrStmt;
		else{
			if ( svtype == 12)	stmt = scsvrStmt;
			else{
				if ( svtype == 21)stmt = rbexeStmt;
				else{
					if ( svtype == 22)	stmt = scexeStmt;
				}
			}
		}
	}
	
	if ( stmt != null){
		value = stmt.getSvValue( svname, key);
	}

	return value;
}

/**
 * A failed load marks only that kind inactive instead of stopping startup; the method returns 0 in
 * every case.
 */
private int procStmts(){

	int      retcode    = 0;

	if ( svParm.getOnsvrFile() != null){
		if ( onsvrStmt.init(svParm.getOnsvrFile()) != 0)	svParm.setActOnSvr( false);
	}

	if ( svParm.getRbsvrFile() != null){
		if ( rbsvrStmt.init(svParm.getRbsvrFile()) != 0)	svParm.setActRbSvr( false);
	}
	
	if ( svParm.getScsvrFile() != null){
		if ( scsvrStmt.init(svParm.getScsvrFile()) != 0)	svParm.setActScSvr( false);
	}
	
	if ( svParm.getRbexeFile() != null){
		if ( rbexeStmt.init(svParm.getRbexeFile()) != 0)	svParm.setActRbExe( false);
	}
	
	if ( svParm.getScexeFile() != null){
		if ( scexeStmt.init(svParm.getScexeFile()) != 0)	svParm.setActScExe( false);
	}

	return retcode;
}

/**
 * Stops at the first failing step and returns -1 when no -F file was given, or -2 to -6 for load,
 * copy, log, stdout and directory failures in that order.
 */
private int procSvStmt(){

	int retcode  = 0;
	if ( svParm.getSvFile() == null)
		retcode  = -1;
	else{
		if ( svStmt.init( svParm.getSvFile()) != 0)
			retcode = -2;
		else{
			if ( getStmts() != 0)
				retcode = -3;
			else{
				if ( logInit() != 0)
					retcode = -4;
				else{
                    if ( setStdOut() != 0)
                        retcode = -5;
                    else{
                        if ( makeDirs() != 0)
                            retcode = -6;
                    }
				}
			}
		}
	}
	
	return retcode;
}

/**
 * Creates each configured directory that is missing, parents included; existing directories and
 * null settings are left alone.
 */
private int makeDirs(){

	int     retcode = 0;
	String  dirName = null;
	File    wkdir   = null;
	
	try{
		if ( (dirName = svParm.getWorkDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName = svParm.getJobDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName = svParm.getScrDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName = svParm.getScrWork()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName =svParm.getPrDataDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName =svParm.getPrTempDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName =svParm.getPrOutDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName =svParm.getPrPdfDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName =svParm.getPrPsDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

		if ( (dirName =svParm.getPrWrkDir()) != null){
			wkdir = new File( dirName);
			if ( !wkdir.exists())
				wkdir.mkdirs();
		}

	}
	catch( Exception e){
    	System.err.println("yscnSvProc:cnProc() exception!");
    	e.printStackTrace();
    	retcode = -9;
    }
	
	return retcode;
	
}

/**
 * For kind rbsvr, name A, log directory /x and separator "/", the files are /x/rbsvr_A_stdout.txt
 * and /x/rbsvr_A_stderr.txt. FileOutputStream truncates them on each start.
 */
private int setStdOut(){

	int	    retcode     = 0;
	String  fsep        = svParm.getFileSeparator();
	String  logdir      = svParm.getLogDir();	
	String  svtype      = svParm.getSvType();
	String  svname      = svParm.getSvName();
	String  stdname     = null;
	File    stdfile     = null;
	FileOutputStream out  = null;

	try{
		stdname = svtype + "_" + svname;

		stdfile   = new File( logdir + fsep + stdname + "_stdout.txt");
		out = new FileOutputStream( stdfile);
		PrintStream pso = new PrintStream( out);
		System.setOut( pso);

		// If opening this file fails, standard output stays redirected while standard error still
		// points at the console.
		stdfile = new File( logdir + fsep + stdname + "_stderr.txt");
		out = new FileOutputStream( stdfile);
		PrintStream pse = new PrintStream( out);
		System.setErr( pse);
		
	}
	catch( Exception e){
    	System.err.println("yscnSvProc:cnProc() exception!");
    	e.printStackTrace();
    	retcode = -9;
    }
	
	return retcode;

}

/**
 * Trace and info logging turn on only for "YES" and error logging turns off only for "NO", both
 * case-insensitive; other values keep the defaults held in svParm.
 */
private int logInit(){

	int    retcode = 0;
	String fsep    = null;
	String value   = null;
	String logfile = null;
	File   wkdir   = null;
	
	try{
		fsep  = svStmt.getSeparator();

		svParm.setFileSeparator( fsep);
		
		value = svStmt.getValue( "logdir");
		// Without a "logdir" entry, the log directory already held by svParm is used and created
		// if missing.
		if ( value != null)	svParm.setLogDir( value);
		
		wkdir = new File( svParm.getLogDir());
		if ( !wkdir.exists())	wkdir.mkdirs();

		value = svStmt.getValue( "logmax");
		if ( value != null){
			// A non-numeric logmax throws here and is reported as -9.
			svParm.setLogMax( Integer.parseInt( value));
		}

		value = svStmt.getValue( "logtrace");
		if ( value != null && value.toUpperCase().equals("YES"))
			svParm.setLogTrace( 1);
			
		value = svStmt.getValue( "loginfo");
		if ( value != null && value.toUpperCase().equals("YES"))
			svParm.setLogInfo( 1);
			
		value = svStmt.getValue( "logerror");
		if ( value != null && value.toUpperCase().equals("NO"))
			svParm.setLogError( 0);

		// With log directory /var, separator "/", kind onsvr and name s1, the log goes under
		// /var/logsv/onsvr_s1 with file name s1log.
		value  = svParm.getLogDir() + fsep + "logsv" + fsep + svParm.getSvType() + "_" + svParm.getSvName();
		logfile= svParm.getSvName() + "log";
		
		if ( logFunc.init( value , logfile, svParm.getLogMax()) != 0)
			retcode = -3;

	}
	catch( Exception e){
    	System.err.println("yscnSvProc:logInit() exception!");
    	e.printStackTrace();
    	retcode = -9;
    }
	
	System.out.println("yscnSvProc:logInit() end:" + retcode);

	return retcode;
}

/**
 * Copies each named entry into svParm, so a missing entry overwrites the field with whatever
 * getValue returns for it; the return code is always 0.
 */
private int getStmts(){

	String   value  = null;
	int      retcode= 0;

	svParm.setPkgName( svStmt.getValue( "pkgname"));

	svParm.setSvPgmFile( svStmt.getValue( "svpgmfile"));
	svParm.setRscDef( svStmt.getValue( "rscdef"));

	svParm.setWorkDir( svStmt.getValue( "workdir"));
	svParm.setJobDir( svStmt.getValue( "jobdir"));
	svParm.setScrDef( svStmt.getValue( "scrdef"));
	svParm.setScrDir( svStmt.getValue( "scrdir"));
	svParm.setScrWork( svStmt.getValue( "scrwork"));

	svParm.setPrDataDir( svStmt.getValue( "prdatadir"));
	svParm.setPrTempDir( svStmt.getValue( "prtempdir"));
	svParm.setPrOutDir ( svStmt.getValue( "proutdir"));
	svParm.setPrPdfDir ( svStmt.getValue( "prpdfdir"));
	svParm.setPrPsDir  ( svStmt.getValue( "prpsdir"));
	svParm.setPrWrkDir ( svStmt.getValue( "prworkdir"));

	svParm.setDbDriver( svStmt.getValue( "dbdriver"));
	svParm.setDbUrl( svStmt.getValue( "dburl"));
	svParm.setDbUser( svStmt.getValue( "dbuser"));
	svParm.setDbPassword( svStmt.getValue( "dbpassword"));

	svParm.setOnsvrFile( svStmt.getValue( "onsvrdef"));
	svParm.setRbsvrFile( svStmt.getValue( "rbsvrdef"));
	svParm.setScsvrFile( svStmt.getValue( "scsvrdef"));
	svParm.setRbexeFile( svStmt.getValue( "rbexedef"));
	svParm.setScexeFile( svStmt.getValue( "scexedef"));

	value= svStmt.getValue( "lbctype");
	// A non-numeric lbctype throws NumberFormatException out of cnSvProc's setup and ends as -9.
	if ( value != null)
		svParm.setLbcType( Integer.parseInt( value));

	value= svStmt.getValue( "lbctrace");
	if ( value != null && value.toUpperCase().equals("YES"))
		svParm.setLbcTrace( 1);
	
	System.out.println("yscnSvProc:stmtInit() end:" + retcode);
		
	return 	retcode;
}

/**
 * Reads the second character of each argument; an argument shorter than two characters throws out
 * to cnSvProc and gives -9. A bad option sets -1 but later arguments are still read, and a
 * repeated option overrides the earlier one.
 */
private int getOpt( String args[] ){

	int	    retcode  = 0;
	char    c        = ' ';
	
	// オプションは "-X値" 形式、2文字目で種別を判定
	for ( int i = 0; i < args.length; i++){
		c = args[i].charAt( 1);
		switch( c){
		case 'N':
		case 'n':
			svParm.setSvName( args[i].substring(2));
			
			break;
		case 'S':
		case 's':
			svParm.setSvType( args[i].substring(2));
			break;
		case 'F':
		case 'f':
			svParm.setSvFile( args[i].substring( 2));
			break;
		
		case 'w':
		case 'W':
		    //起動時の待ち合わせ状態を作る
            svParm.setStartMode( 1);		

			break;

		case 'c':
		case 'C':
            // -C sets start mode 0, and whichever of -W or -C comes last wins.
            svParm.setStartMode( 0);		

			break;

		default:
			System.err.println("yscnSvProc: invalid option:" + args[i]);
			retcode = -1;
		}
	}
	return  retcode;
}

}
