package garrilor;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
   Retrieve the information for the Queue Managers on this machine
*/
public class Registry {

  public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
  public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/Registry.java, clienttools, k701, k701-112-140304  1.10.1.13 13/04/16 16:22:00";
  public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
  "63H9336 " +
  "(c) Copyright IBM Corp. 2005, 2008. " +
  "All Rights Reserved. US Government Users " +
  "Restricted Rights - Use, duplication or " +
  "disclosure restricted by GSA ADP Schedule " +
  "Contract with IBM Corp.";

  public static String ERROR_DIR = File.separator + "errors";
  public static String OS_NAME;
  private boolean isWindows = false;

  // Constants - may need to be placed elsewhere
  private static final String OS400_PATH = "/QIBM/UserData/mqm/mqs.ini";

  // Registry state variables
  private boolean demoMode;
  private ArrayList qm_list;
  private String error_directory;
  private String install_directory;
  private String mq_directory = null;
  private String mq_ver;
  private String exe_directory;
  private Logger logger;
  private CommaSeparatedList suppliedQMList;

  /**
     Retrieves a registry object for the Queue Manager's environment
     @param zf the ZIP file we place the registry dump into
     @param demoMode flag to indicate whether we are running a demo e.g. not collecting info
     @param qmgrsSupplied a list of queue managers to be included
     @param commandTimeout the time out for commands
     @throws java.lang.Exception if there are problems
  */
  public Registry(ZipFolder zf, boolean demoMode, CommaSeparatedList qmgrsSupplied, int commandTimeout) throws Exception {
    boolean cs_ok = true;
    logger = Logger.getInstanceOf();

    // Initialise and determine the operating system we are running on
    OS_NAME = System.getProperty("os.name");
    logger.log("","running on " + OS_NAME);

    this.suppliedQMList = qmgrsSupplied;
    this.demoMode = demoMode;

    // If its a Windows system things are in different places!
    if (OS_NAME.startsWith("Windows ")) {
       // OS_NAME is static and is overwritten here, so every later check on Registry.OS_NAME (such
       // as in QmIniFile) sees "Windows" rather than the full property value.
       OS_NAME="Windows";
       isWindows = true;
    }
    logger.log("Running on " + OS_NAME, true);

    // Check if we have crtmqinf functionality in the common services
    CS cs = new CS();
    cs_ok = cs.isOk();

    if (cs_ok) {
       logger.log("Using commonservices");
       // Access the installation information through SCA instead of registry
       mq_directory  = cs.getMq_directory();
       mq_ver = cs.getMq_ver();
       exe_directory = cs.getExe_directory();
       install_directory = cs.getInstall_directory();
       qm_list = cs.getQm_list();
       // With common services the error directory is derived exactly as in the fallback path
       // below, by appending ERROR_DIR to the data directory.
       error_directory   = mq_directory + ERROR_DIR;
    } else {
       logger.log("error from commonservices: " + cs.getError());
       // Open the mqs.ini file and parse the Queue Managers
       String path = "";

       // If running on AS400 then parse the mqs.ini in the well known directory
       if (0 == OS_NAME.compareToIgnoreCase("OS/400")) {
          path                    = OS400_PATH;
          install_directory       = "/QIBM/ProdData/mqm";
          exe_directory           = "/QSYS.LIB/QMQM.LIB";
          mq_directory = "/QIBM/UserData/mqm";
       } else {
          // otherwise parse WinReg for list data
          File ourFile = null;
          // A class resource name uses '/' separators, e.g. garrilor/Registry.class, so the loader
          // can locate the file or jar that holds this class.
          String ourLocation = Registry.class.getName().replace('.','/') + ".class";
          ClassLoader loader = Registry.class.getClassLoader();
          if (loader == null) {
             logger.log("Cannot load class loader");
          } // endif
          else {
             URL ourURL = loader.getResource(ourLocation);
             if (ourURL != null) {
                try {
                  // A URL inside a jar (jar:file:...!/...) is not hierarchical and makes the
                  // File(URI) constructor throw, so the raw URL path is used instead.
                  ourFile = new File(new URI(ourURL.toString()));
                } catch (Exception e) {
                  ourFile = new File(ourURL.getPath());
                } // endTry
             } // end if
          } // end if

          // Set the install directory based upon the location of this class
          if (ourFile != null) {
             String fileString = ourFile.toString();
             logger.log("Filestring for class: '"+fileString+"'");
             // The "file:\\" form is stripped before "file:" so that no stray backslashes are left
             // at the front of the path.
             fileString=StringSubstitution.replaceLiterals(fileString,"file:\\","");
             fileString=StringSubstitution.replaceLiterals(fileString,"file:","");
             int i =fileString.indexOf("com.ibm.mq.tools.ras.jar");
             if (i >-1) {
                // For now use the fixed number of directories from the jar file.
                fileString=fileString.substring(0,i)+".."+File.separator+".."; 
                logger.log("Filestring for install directory: '"+fileString+"'");
                install_directory=new File(fileString).getCanonicalPath();
                exe_directory=install_directory+File.separator+"bin";
             } // end if
          } // end if

          //If not set do so now
          if (install_directory == null) {
            logger.log("Unable to obtain current location - using defaults");
            if (isWindows) {
              install_directory="C:\\Program Files\\IBM\\WebSphere MQ";
            } else {
              if (0==OS_NAME.compareToIgnoreCase("AIX")) {
                 install_directory="/usr/mqm";
              } else {
                 install_directory="/opt/mqm";
              }
            }
            exe_directory=install_directory+File.separator+"bin";
          }

          if (isWindows) {
             String fn = zf.toString() + File.separator + "reg.out";
             String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere MQ";
             String cmd = "reg EXPORT \"" + key + "\" \"" + fn + "\"";
             CommandProcessor cp = new CommandProcessor(zf, false, OS_NAME, logger);
             cp.run(cmd, commandTimeout);

             // Parse the registry export once here for the mq_directory.
             WinRegistry ini_file = null;
             // The export file only exists if the reg command succeeded, so a missing key leaves
             // mq_directory null at this point.
             if (new File(fn).exists() ) {
               ini_file = new WinRegistry(fn, key, logger);

               // Extract the information requried for registry
               mq_directory = ini_file.getWork_path();
             }

             // once again as old registry didn't store the mq_directory path!
             fn = zf.toString() + File.separator + "oldreg.out";
             key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\MQSeries";
             cmd = "reg EXPORT \"" + key + "\" \"" + fn + "\"";
             cp.run(cmd, commandTimeout);
             // Built before the existence check, but used only when the export file is present.
             ini_file = new WinRegistry(fn, key, logger);

             // Extract the information required for the Queue Manager Lists
             if (new File(fn).exists() ) {
               qm_list = ini_file.getQueueManagers();
               // The older MQSeries key is used for the work path only when the newer key gave
               // none.
               if (mq_directory == null || mq_directory.equals("")) {
                 mq_directory = ini_file.getWork_path();
               }
             }
          } else {
             // On non-Windows systems other than OS/400 the data directory is always taken to be
             // /var/mqm in this fallback.
             mq_directory="/var/mqm";
          }

          // On Windows this becomes "null/mqs.ini" when neither registry export gave a work path,
          // so the existence check below fails and qm_list stays null.
          path = mq_directory + File.separator + "mqs.ini";
       }
       // And if we haven't got any queue manager information yet try to get it from the mqs.ini file
       if (qm_list == null) {
         if (new File(path).exists()) {
           MqIniFile ini_file = new MqIniFile(path, logger);
           qm_list = ini_file.getQueueManagers();
         }
       }
       // The version is only known through common services.
       mq_ver="unknown";
       error_directory = mq_directory + ERROR_DIR;
    }

    // Log the Queue Managers that were found on this machine
    logger.log("Summary");
    logger.log("-------");
    logger.log("MQ Version = " + mq_ver);
    logger.log("MQ Install Directory = " + install_directory);
    logger.log("MQ Exe Directory = " + exe_directory);
    logger.log("MQ General Directory = " + mq_directory);
    
    // Remove any Queue Managers that aren't in the supplied list.
    filterQMList();

    if (qm_list != null) {
       Iterator it = qm_list.iterator();
       while(it.hasNext()) {
         QM qm = (QM)it.next();
         logger.log("Qm: "+qm.getName()+", "+
                    "DataPath: "+qm.getDataPath() + ", "+
                    "LogPath: "+qm.getLogpath()+", "+
                    "Installation: "+qm.getInstallationName()+", "+
                    "MangledName: "+qm.getMangledName());
       }
    }
  }

  /** Are we running in demo mode or not */
  public boolean isDemoMode() {return this.demoMode; }

  /** is this a windows machine */
  public boolean isWindows() { return isWindows; }

  /** Retrieve the install directory */
  public String getInstall_directory() {return install_directory;}

  /** Retrieve the MQ version */
  public String getMq_ver() {return mq_ver;}

  /** Retrieve the exe directory */
  public String getExe_directory() {return exe_directory;}

  /** Change the error directory */
  public void setError_directory(String error_directory) {
    this.error_directory = error_directory;
  }

  /** Retrieve the entire queue manager list */
  public ArrayList getQM_list() { return qm_list; }

  /** Retrieve the error directory for this machine */
  public String getErrorDirectory() { return error_directory; }

  /** get the Mq directory aka data directory  for this machine */
  public String getMqDirectory() { return mq_directory; }

  /**
   * The original order is kept and any entry not in the supplied list is dropped.
   */
  private void filterQMList(){
    ArrayList currentList = getQM_list();
    ArrayList newList = new ArrayList();
    QM qm;
    Iterator it;
    String name;
    String foundQmgrs="";
    if (suppliedQMList==null) {
      logger.log("No QM list supplied by user.");
      // With no user list the list is kept as it is; none found gives an empty list.
      if (currentList != null) newList=currentList;
    } else {
      //remove QMs from the qm_list that aren't specified
      if (currentList != null) {
        it = currentList.iterator();
        while(it.hasNext()) {
          qm = (QM)it.next();
          name = qm.getName();
          
          // Build the string that will be used to scan the supplied list
          // Once we've got the first entry we need a comma separator
          String nameToAppend=(foundQmgrs.length()==0)?name:","+name;
          foundQmgrs=foundQmgrs+nameToAppend;
          
          if (suppliedQMList.listContains(name)) {
             logger.log("Registry","Adding QM: '"+name+"' to sorted list");
             newList.add(qm);
          } else {
             logger.log("Registry","Removing QM: '"+name+"' from qm_list");
          }
        }
      }
      // Report any specified QMs that were not found.
      CommaSeparatedList knownQmgrs=new CommaSeparatedList(foundQmgrs);
      Iterator qmgrIt = suppliedQMList.iterator();
      
      while (qmgrIt.hasNext()) {
        String nextSuppliedQmgr = (String)qmgrIt.next();
        // Empty entries in the supplied list, such as from "A,,B", are ignored rather than
        // reported.
        if ((nextSuppliedQmgr.length()>0) && (! knownQmgrs.listContains(nextSuppliedQmgr) )) {
          logger.log("Registry","WARNING: A specified Queue Manager was not found: "+nextSuppliedQmgr, true);
        }
      }
    }

    //input is filtered list.
    qm_list=newList;
  }
}
