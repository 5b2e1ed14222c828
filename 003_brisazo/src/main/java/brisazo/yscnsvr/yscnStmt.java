package brisazo.yscnsvr;

import brisazo.yscommon.yscmDef0;

/**
 * Holds the server settings as plain fields with getters and setters. Nothing is validated: every
 * setter stores the value as given, null included, and every path field except logDir and svFile
 * stays null until set.
 */
public class yscnStmt  {
  private yscmDef0 def;

  // PkgName
  private String              pkgName = null;

  // log file
  private String              logDir = "c:\\yscstemp";
  /**
   * Log limits and levels default to logMax 2, logError 1, and logTrace and logInfo 0; callers
   * that never set them get these values.
   */
  private int                 logMax = 2;
  private int                 logTrace = 0;
  private int                 logInfo = 0;
  private int                 logError = 1;

  // program dir and file path
  private String              svPgmFile = null;
  /**
   * Path fields are kept as given; nothing here adds or checks a trailing separator.
   */
  private String              rscDef = null;
  private String              workDir = null;

  // job dir
  private String              jobDir = null;

  // script def
  private String              scrDef = null;

  // script dir
  private String              scrDir = null;

  // script work file dir
  private String              scrWork = null;

  // print(report) directory
  private String              prDataDir = null;
  private String              prTempDir = null;
  private String              prOutDir = null;
  private String              prPdfDir = null;
  private String              prPsDir = null;
  private String              prWrkDir = null;

  // database
  private String              dbDriver = null;
  private String              dbUrl = null;
  private String              dbUser = null;
  private String              dbPassword = null;

  // servers file
  private String              onsvrFile = null;
  private String              rbsvrFile = null;
  private String              scsvrFile = null;
  private String              rbexeFile = null;
  private String              scexeFile = null;

  // client issue service request
  private int                 lbcType = 0;
  private int                 lbcTrace = 0;

  // parm
  private String              svType = null;
  /**
   * svType and intSvType are separate fields; setting one never updates the other, so a caller
   * that sets only one leaves the other at null or 0.
   */
  private int                 intSvType = 0;
  /**
   * The default definition file is a fixed Windows path, used whenever setSvFile is not called.
   */
  private String              svFile = "c:\\yscsoltp\\conf\\svdef.txt";
  private String              svName = null;
  private int                 startMode = 0;
  private String              fileSeparator = null;
  
  // activation servers
  private boolean             actOnSvr = true;
  /**
   * All five activation flags, actOnSvr included, start true, so every server kind counts as
   * active unless a setter turns it off.
   */
  private boolean             actRbSvr = true;
  private boolean             actScSvr = true;
  private boolean             actRbExe = true;
  private boolean             actScExe = true;

  /**
   * The constructor sets nothing; all state comes from the field initializers.
   */
  public yscnStmt(){
  }

  // get pkgName
  public String getPkgName(){
    return(this.pkgName);
  }

  // set pkgName
  public void setPkgName(String value){
    this.pkgName = value;
  }

  // getLog
  public String getLogDir(){
    return(this.logDir);
  }

  // setLog
  public void setLogDir(String value){
    this.logDir = value;
    return;
  }

  // getLog max
  public int getLogMax(){
    return(this.logMax);
  }

  // setLog max
  public void setLogMax(int max){
    this.logMax = max;
    return;
  }

  // getLog trace
  public int getLogTrace(){
    return(this.logTrace);
  }

  // setLog trace
  public void setLogTrace(int trace){
    this.logTrace = trace;
    return;
  }

  // getLog info
  public int getLogInfo(){
    return(this.logInfo);
  }

  // setLog info
  public void setLogInfo(int info){
    this.logInfo = info;
    return;
  }

  // getLog error
  public int getLogError(){
    return(this.logError);
  }

  // setLog error
  public void setLogError(int error){
    this.logError = error;
    return;
  }

  // getSvPgmFile
  public String getSvPgmFile(){
    return(this.svPgmFile);
  }

  // setSvPgmFile
  public void setSvPgmFile(String value){
    this.svPgmFile = value;
    return;
  }

  //  getRscDef
  public String getRscDef(){
    return(this.rscDef);
  }

  // set RscDef
  public void setRscDef(String value){
    this.rscDef = value;
    return;
  }

  // get WorkDir
  public String getWorkDir(){
    return(this.workDir);
  }

  // set WorkDir
  public void setWorkDir(String value){
    this.workDir = value;
    return;
  }

  // get jobDir
  public String getJobDir(){
    return(this.jobDir);
  }

  // set jobDir
  public void setJobDir(String value){
    this.jobDir = value;
    return;
  }

  // get scrDef
  public String getScrDef(){
    return(this.scrDef);
  }

  // set scrDef
  public void setScrDef(String value){
    this.scrDef = value;
    return;
  }

  // get scrDir
  public String getScrDir(){
    return(this.scrDir);
  }

  // set scrDir
  public void setScrDir(String value){
    this.scrDir = value;
    return;
  }

  // get scrWork
  public String getScrWork(){
    return(this.scrWork);
  }

  // set scrWork
  public void setScrWork(String value){
    this.scrWork = value;
    return;
  }

  // get prDataDir
  public String getPrDataDir(){
    return(this.prDataDir);
  }

  // set prDataDir
  public void setPrDataDir(String value){
    this.prDataDir = value;
    return;
  }

  // get prTempDir
  public String getPrTempDir(){
    return(this.prTempDir);
  }

  // set prTempDir
  public void setPrTempDir(String value){
    this.prTempDir = value;
    return;
  }

  // get prOutDir
  public String getPrOutDir(){
    return(this.prOutDir);
  }

  // set prOutDir
  public void setPrOutDir(String value){
    this.prOutDir = value;
    return;
  }

  // get prPdfDir
  public String getPrPdfDir(){
    return(this.prPdfDir);
  }

  // set prPdfDir
  public void setPrPdfDir(String value){
    this.prPdfDir = value;
    return;
  }

  // get prPsDir
  public String getPrPsDir(){
    return(this.prPsDir);
  }

  // set prPsDir
  public void setPrPsDir(String value){
    this.prPsDir = value;
    return;
  }

  // get prWrkDir
  public String getPrWrkDir(){
    return(this.prWrkDir);
  }

  // set prWrkDir
  public void setPrWrkDir(String value){
    this.prWrkDir = value;
    return;
  }

  // get dbDriver
  public String getDbDriver(){
    return(this.dbDriver);
  }

  // set dbDriver
  public void setDbDriver(String value){
    this.dbDriver = value;
    return;
  }

  // get dbUrl
  public String getDbUrl(){
    return(this.dbUrl);
  }

  // set dbUrl
  public void setDbUrl(String value){
    this.dbUrl = value;
    return;
  }

  // get dbUser
  public String getDbUser(){
    return(this.dbUser);
  }

  // set dbUser
  public void setDbUser(String value){
    this.dbUser = value;
    return;
  }

  // get dbPassword
  public String getDbPassword(){
    return(this.dbPassword);
  }

  // set dbPassword
  public void setDbPassword(String value){
    this.dbPassword = value;
    return;
  }

  // get svFile
  public String getSvFile(){
    // Returns the default path above until setSvFile replaces it; after setSvFile(null) this
    // returns null.
    return(svFile);
  }

  // set svFile
  public void setSvFile(String value){
    this.svFile = value;
    return;
  }

  // get svName
  public String getSvName(){
    return(svName);
  }

  // set svName
  public void setSvName(String value){
    this.svName = value;
    return;
  }

  // get SvType
  public String getSvType(){
    return(svType);
  }

  // set SvType
  public void setSvType(String value){
    svType = value;
  }

  // get startMode
  public int getStartMode(){
    return(startMode);
  }
  // set startMode
  public void setStartMode(int mode){
    startMode = mode;
  }

  // get intSvType
  public int getIntSvType(){
    return(this.intSvType);
  }

  // set IntSvType
  public void setIntSvType(int type){
    this.intSvType = type;
  }

  // get onSvrFile
  public String getOnsvrFile(){
    return(this.onsvrFile);
  }

  // set onsvrFile
  public void setOnsvrFile(String value){
    this.onsvrFile = value;
    return;
  }

  // get rbsvrFile
  public String getRbsvrFile(){
    return(this.rbsvrFile);
  }

  // set rbsvrFile
  public void setRbsvrFile(String value){
    this.rbsvrFile = value;
    return;
  }

  // get scsvrFile
  public String getScsvrFile(){
    return(this.scsvrFile);
  }

  // set scsvrFile
  public void setScsvrFile(String value){
    this.scsvrFile = value;
    return;
  }

  // get RbexeFile
  public String getRbexeFile(){
    return(this.rbexeFile);
  }

  // set rbexeFile
  public void setRbexeFile(String value){
    this.rbexeFile = value;
    return;
  }

  // get scexeFile
  public String getScexeFile(){
    return(this.scexeFile);
  }

  // set scexeFile
  public void setScexeFile(String value){
    this.scexeFile = value;
    return;
  }

  // get server def file by server type
  public String getSvDefFile(int svtype){
    String filename = null;

    // Maps the numeric server type to its definition file: 10 the onsvr file, 11 rbsvr, 12 scsvr,
    // 21 rbexe, 22 scexe. Any other code returns null, as does a known code whose file was never
    // set, so callers must check for null. For example getSvDefFile(12) returns whatever
    // setScsvrFile stored.
    if(svtype == 10){
      filename = onsvrFile;
    }
    else if(svtype == 11){
      filename = rbsvrFile;
    }
    else if(svtype == 12){
      filename = scsvrFile;
    }
    else if(svtype == 21){
      filename = rbexeFile;
    }
    else if(svtype == 22){
      filename = scexeFile;
    }

    return(filename);
  }

  // get fileSeparator
  public String getFileSeparator(){
    return(this.fileSeparator);
  }

  // set fileSeparator
  public void setFileSeparator(String value){
    // The separator is only stored; no method in this class uses it when joining paths.
    this.fileSeparator = value;
    return;
  }

  // get activate Online Server
  public boolean getActOnSvr(){
    return(this.actOnSvr);
  }

  // set activate Online Server
  public void setActOnSvr(boolean act){
    this.actOnSvr = act;
    return;
  }

  // get activate RulesBase server
  public boolean getActRbSvr(){
    return(this.actRbSvr);
  }

  // set activate RulesBase server
  public void setActRbSvr(boolean act){
    this.actRbSvr = act;
    return;
  }

  // get activate SCheduler server
  public boolean getActScSvr(){
    return(this.actScSvr);
  }

  // set activate Scheduler server
  public void setActScSvr(boolean act){
    this.actScSvr = act;
    return;
  }

  // get activate RulesBase exe
  public boolean getActRbExe(){
    return(this.actRbExe);
  }

  // set activate RulesBase exe
  public void setActRbExe(boolean act){
    this.actRbExe = act;
    return;
  }

  // get activate SCheduler exe
  public boolean getActScExe(){
    return(this.actScExe);
  }

  // set activate Scheduler exe
  public void setActScExe(boolean act){
    this.actScExe = act;
    return;
  }

  // get lbcType
  public int getLbcType(){
    return(this.lbcType);
  }

  // set lbcType
  public void setLbcType(int type){
    this.lbcType = type;
  }

  // get lbcTrace
  public int getLbcTrace(){
    return(this.lbcTrace);
  }

  // set lbcTrace
  public void setLbcTrace(int trace){
    this.lbcTrace = trace;
  }

}
