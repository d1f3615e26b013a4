package garrilor;

import java.io.File;

/** 
 * establishes a temp dir for later use in ZipFile class
 * the name of the folder is provided in the input stream
 * this should be an empty folder to prevent accidental 
 * deletion of files in the working folder
 */

public class ZipFolder {

    /*
     * Standard trailer for source files
     */
    public static final java.lang.String SHORT_COPYRIGHT_STRING = 
            "(c) Copyright IBM Corporation 2005, 2008";

    public static final java.lang.String SCCSID = 
            "@(#) com.ibm.mq.tools.ras/src/garrilor/ZipFolder.java, clienttools, k701, k701-112-140304  1.6.1.7 13/07/05 13:31:02";

    public static final java.lang.String LONG_COPYRIGHT_STRING = 
            "Licensed Materials - Property of IBM 63H9336 " +
            "(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted" +
            " by GSA ADP Schedule Contract with IBM Corp.";

    private static String   temp_dir;    // working dir
    private static boolean  created;     // indicates if the dir exists
    private static File     f_td;        // dir handle required to access temp files
    private static Logger   logger;      // used to log console messages


    //-----------------------------------------------------------------------------------
    // private constructor to prevent use of 'new' construction
    private ZipFolder(String dir_name){
        // Reads the static f_td, so validateTempDir must have set it first; the dir_name passed
        // here is only stored, never used to build the handle.
        created = createTempDir(dir_name);
        // temp_dir is left unchanged when creation fails, so toString falls back to "" through
        // isOk rather than this field.
        if(created)
            temp_dir = dir_name;
    //-----------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------
    // checks how to return the
    // call to the constructor
    private static boolean isOk(){
        // State is static, so this reflects the most recent instance created, not a particular
        // object.
        return created;
    //-----------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------
    // This method should be used by the
    // calling class to get an instance
    // of the ZipFolder
    public static ZipFolder createInstanceOf(String dir_name){
        // ensure we have access to the logger class
        if (logger == null) logger = Logger.getInstanceOf();
        // Construction sets the static flag that isOk reads on the next line; a failed create
        // yields null to the caller.
        ZipFolder zf = new ZipFolder(dir_name);
        if(isOk())
            return zf;
        else
            return null;
    //-----------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------
    // return the temp dir name
    public String toString(){
        if(isOk())
            return temp_dir;
        else
            return "";
    //-----------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------
    // return a dir handle to be used if, for instance,
    // the contents of the folder are required
    public File getHandle(){
        if(isOk())
            return f_td;
        else
            return null;
    //-----------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------
    // having completed the zip process, this method should be called
    // to remove the contents of the work directory, except the zip file itself
    public static void destroy(String zip_file){
        // Deletes innermost first: the xml file, then autopd, then autopdzip, because File.delete
        // removes a directory only when it is empty.
        File fd = new File(f_td.getPath() + File.separator + 
                "autopdzip" + File.separator + 
                "autopd" + File.separator + 
                "autopd-collection-environment-v2.xml");
        if(fd.exists()){
            if(!fd.delete()){
                logger.log("failed to delete " + fd.getName(), true);
                // Retries at JVM exit instead of aborting, so the remaining cleanup still runs.
                fd.deleteOnExit();
            }
        }
        fd = new File(f_td.getPath() + File.separator + 
                "autopdzip" + File.separator + 
                "autopd");    
        if(fd.exists()){
            if(!fd.delete()){
                logger.log("failed to delete " + fd.getName(), true);
                fd.deleteOnExit();
            }
        }
        fd = new File(f_td.getPath() + File.separator + 
        "autopdzip");    
        if(fd.exists()){
            if(!fd.delete()){
                logger.log("failed to delete " + fd.getName(), true);
                fd.deleteOnExit();
            }
        }
        // Everything left in the work directory except the zip itself is removed recursively;
        // listFiles gives null on an I/O error, which skips the loop.
        File[] filelist = f_td.listFiles();
        if (null != filelist)
            for(int i=0;i<filelist.length;i++){
                String fn = f_td.getPath() + File.separator + filelist[i].getName();
                // Exact string match, so zip_file must be built as work dir path plus separator
                // plus name for the zip to survive.
                if(!fn.equals(zip_file)){
                    fd = new File(fn);
                    if(fd.exists()) delete(fd);
                }       
            }
        //-----------------------------------------------------------------------------------
    }
        //-----------------------------------------------------------------------------------
        private static void delete(File f) {
            if (f.isDirectory()) {
              File[] listFiles = f.listFiles();
              // Children go first so the directory is empty by the time it is deleted; a null
              // listing here would throw.
              for (int i = 0; i < listFiles.length; i++) delete(listFiles[i]);
            }
            if (!f.delete()) {
                // Failure is only logged, unlike destroy, no deleteOnExit retry is scheduled.
                logger.log("Failed to delete file: " + f, true);
            }
        //-----------------------------------------------------------------------------------
        }
        //-----------------------------------------------------------------------------------
        public static void validateTempDir(String dir) throws Exception{
            // ensure we have access to the logger class
            logger = Logger.getInstanceOf();
            // Sets the shared handle that createTempDir and destroy rely on, so this must run
            // before createInstanceOf.
            f_td = new File(dir);
            // does the zip dir exist?
            if(f_td.exists()){
                // it exists, but is it a dir?
                if(!f_td.isDirectory())
                    throw new Exception("Work Directory (" + 
                            dir + 
                            ") is not a valid directory!");
                // the dir exists, is there a file in it?
                File[] fl = f_td.listFiles();
                // A non-empty existing folder is refused because destroy later deletes everything
                // in it but the zip.
                if(fl.length > 0)
                    throw new Exception("Work Directory (" + 
                            dir + 
                            ") must be empty to prevent\n" +
                    "accidental file deletion!");
                logger.log("ZipFolder", "work directory ("+ dir + 
                ") exists but is empty. Dir is valid.");
            }
            // does not exist, log that it is valid
            else{
                logger.log("ZipFolder", "work directory ("+ dir + ") is valid...");
            }
        //-----------------------------------------------------------------------------------
        } 
        //-----------------------------------------------------------------------------------
        // creates any new direcories found in the supplied path name
        // logs when the directory has to be created
        // returns true if the dir exists
        // returns false if creation failed, no write access probably
        private static boolean createTempDir(String dir){
            // mkdirs also creates missing parents; false means nothing usable exists and the
            // instance is rejected.
            if(!f_td.exists()){
                logger.log("ZipFolder", "creating work directory ("+ dir + ")");
                created = f_td.mkdirs();
            }
            else{
                // An existing path counts as created; validateTempDir is what checks that it is an
                // empty directory.
                created = true;
            }
            return created;
        //-----------------------------------------------------------------------------------
        }
    //-----------------------------------------------------------------------------------
}
