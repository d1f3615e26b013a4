/*
 * Runs a diagnostic collection from the command line: it parses switches into
 * CommandLineArguments, builds a host-specific zip name, makes the work directory through
 * ZipFolder and opens the ZipFile. It then feeds one or two XML input files through a single SAX
 * parser with one myHandler, which does the collecting into the work directory. Afterwards it adds
 * each used section's subdirectory, the rest of the work directory, a generated environment
 * descriptor, the input XML files and console.log to the zip. On success it closes everything,
 * empties the work directory except the zip and may upload the zip by FTP. Failures end the JVM
 * with exit codes 21, 22, 24 or 25.
 */
package garrilor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/** 
 * this class calls the myHandler class and therefore
 * acts as the 'main' operating class. Execution begins
 * here where the command line parameters
 * are entered
 * further details can be viewed in the help string for
 * each item of this segment of code or simply by 
 * running the class with the -help or -? switches
 * @see javax.xml.parsers.SAXParser
 * @see javax.xml.parsers.SAXParserFactory
 */

public class Zipper {

    /*
     * Standard trailer for source files
     */
    public static final java.lang.String SHORT_COPYRIGHT_STRING = 
            "(c) Copyright IBM Corporation 2005, 2008";
    
    public static final java.lang.String SCCSID = 
            "@(#) com.ibm.mq.tools.ras/src/garrilor/Zipper.java, clienttools, k701, k701-112-140304  1.15.1.29 13/07/05 13:34:55";

    public static final java.lang.String LONG_COPYRIGHT_STRING = 
            "Licensed Materials - Property of IBM 63H9336 " +
            "(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted" +
            " by GSA ADP Schedule Contract with IBM Corp.";

    
    /**
     * The input filename supplied on the command line.
     */
    public static String        XML_FILE_NAME;
    
    /**
     * The secondary filename - this is the name of the
     * additional file to be used to
     * provide additional commands and files.
     */
    public static String        SECONDARY_XML_FILE_NAME;
    
    /**
     * The output filename, extended with the host name
     */
    public static String        ZIP_FILE_NAME;
    
    /**
     * The name of the work directory supplied on the command line
     */
    public static String        WORK_DIRECTORY_NAME;
    
    /**
     * The version of the zipper
     */
    public static String        ZIPPER_VERSION = "v1.15.1.29";
    
    /**
     * flag show whether the -custominput param was supplied
     */
    public static boolean MULTIPLE_INPUTS = false;
    

    //-----------------------------------------------------------------------------------
    private static void showHelp(){
        // Prints usage text only; main calls it for -help or -? and again after an argument error,
        // just before exiting with 21.
        System.out.println("");
        System.out.println("General parameters:");
        System.out.println("-inputfile file       : fully qualified name of the XML input file");
        System.out.println("-custominput file     : fully qualified name of an additonal XML input file");
        System.out.println("-zipfile file         : name of the zip output file");
        System.out.println("-outputdir dir        : provide the destination path of the zip file");
        System.out.println("-workdirectory dir    : fully qualified name of an empty work directory");
        System.out.println("-section name,name    : execute named sections from comma separated list in XML");
        System.out.println("-qmlist qm,qm         : run commands only for those QMs supplied");
        System.out.println("-timeout secs         : timeout period for commands in seconds (0 indefinite)");
        System.out.println("-demo                 : list work that would be executed");
        System.out.println("-v                    : verbose output into console log");
        System.out.println("-ftp <IBM|custom>     : ftp the zip file on completion");
        System.out.println("      IBM             -Send file straight to IBM (requires -pmrno)");
        System.out.println("      custom          -Send the file to a user provided location");
        System.out.println("");
        System.out.println("For use with -ftp IBM:");
        System.out.println("-pmrno pmrNumber      : provide a pmr number for the file name");
        System.out.println("");
        System.out.println("For use with -ftp custom:");
        System.out.println("-ftpserver server     : name of server to be used for the ftp connection");
        System.out.println("-ftpusername username : username to be used for the ftp connection");
        System.out.println("-ftppassword password : password to be used for the ftp connection");
        System.out.println("-ftpdirectory path    : directory to be used for the ftp connection");
        System.out.println("");
        System.out.println("Other options: ");
        System.out.println("-help                 : provide simple help");
        System.out.println("-sub                  : Shows what keywords will be substitued in the xml");
    //-----------------------------------------------------------------------------------
    }
    /**
     * Lists the tokens that the XML files may contain for substitution; it is reached through
     * -sub, which ends the run at once.
     */
    private static void showSubstitution(){
        System.out.println("The following values will be substituted in the XML file(s):");
        System.out.println("ZIP::     - Location of Zip File");
        System.out.println("WorkDir:: - Temp Dir where all files are zipped from");
        System.out.println("MQ::      - MQ install path");
        System.out.println("MQD::     - MQ Data install path");
        System.out.println("QM::      - Queue Manager name");
        System.out.println("SQM::     - Safe Queue Manager name for files");
        System.out.println("QML::     - Queue Manager logs location");
        System.out.println("QMD::     - Queue Manager data location");
    //-----------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------
    public static void main(String args[]) throws Exception {
    	// Kept so that each failure path below can stop the JVM with its own status code through
    	// rt.exit.
    	Runtime rt = Runtime.getRuntime();
        Logger logger = new Logger();
        
        //set initial state of exit status.  this will
        //be set to false if Zip file creation is unsuccessful
        boolean ok = true;

        logger.log("garrilor", "garrilor " + ZIPPER_VERSION + " starts...", true);

        /*
         * parse the input arguments
         */
        CommandLineArguments commandLineArguments = new CommandLineArguments(logger);
        try {
            // Each key is expected to be followed by its value, but if the next token starts with
            // '-', it is treated as the next key and the current key gets an empty value. For
            // example, "-demo -v -inputfile a.xml" gives demo="", v="" and inputfile="a.xml".
            String value = "";
            for (int i = 0; i < args.length; i++){
                String key = args[i];
                i++;
                if (i < args.length) {
                	value = args[i];
                	// An empty argument string makes charAt throw here, and the Throwable catch
                	// below turns that into an error with help and exit 21.
                	if ('-' == value.charAt(0)) {
		                // Stepping back lets the loop's own increment land on this token, so it is
		                // read as the next key.
		                i--;
                		value = "";
                	}
                }
                else {
                	value = "";
                }
                // A token in key position without a leading '-' (for example a second value after
                // one key) stops the parse.
                if ('-' != key.charAt(0)) {
                    throw new Exception("key does not start with a '-': " + key);
                }
                key = key.substring(1);
                // display help
                if("help".equals(key) || "?".equals(key)){
                    // Help and -sub return at once, so any arguments after them are never read and
                    // check() never runs.
                    showHelp();
                    return;
                    //-----------------------------------------------------------------------------------
                }
                // display Substitution keywords
                if("sub".equals(key)){
                    showSubstitution();
                    return;
                //-----------------------------------------------------------------------------------
                }
                // Pairs are only collected here, and validation is left to check(), which runs
                // after the whole array has been read so that it can judge combinations of
                // switches.
                commandLineArguments.add(key,value);
            }
            commandLineArguments.check();
        }
        catch(Throwable e){
            // Catches Throwable rather than Exception, so runtime failures in parsing or in
            // check() also end with help and status 21.
            logger.log("Error: " + e.getMessage(), true);
            showHelp();
            rt.exit(21);
        }

        /*
         * sort input arguments
         */
        MULTIPLE_INPUTS = commandLineArguments.getCustomInputSupplied();
        XML_FILE_NAME = commandLineArguments.getInputFile();
        if (MULTIPLE_INPUTS) {
            // The secondary file name is read only when -custominput was supplied; otherwise the
            // field stays null and is never used.
            SECONDARY_XML_FILE_NAME = commandLineArguments.getCustomInputFile();
        }
        String zipFileName = commandLineArguments.getZipFile();
        try {
            // The host name is inserted before the first ".zip", or appended if there is none. For
            // example, "diag.zip" on host srv1 becomes "diag-srv1.zip", "diag" also becomes
            // "diag-srv1.zip", and "a.zip.old" becomes "a-srv1.zip".
            String hostname = "-" + InetAddress.getLocalHost().getHostName();
            zipFileName = zipFileName.substring(0, zipFileName.indexOf(".zip") != -1?zipFileName.indexOf(".zip"):zipFileName.length())+hostname+".zip";
        }
        catch(Exception e){
            // If the host lookup throws, the assignment above is skipped and the name from the
            // command line is used unchanged.
            logger.log("Warning: unable to determine hostname", true);
        }

        ZIP_FILE_NAME = zipFileName;
        /*
         * set up the name of work directory
         */
        WORK_DIRECTORY_NAME = commandLineArguments.getWorkDirectory();

        /*
         * establish the zip dir and zip file
         */
        ZipFile     zfile = null;
        // createInstanceOf returns null when the work directory does not exist and cannot be
        // created, and the run then ends with status 22.
        ZipFolder   zf = ZipFolder.createInstanceOf(WORK_DIRECTORY_NAME);
        if(zf == null){
            logger.log("Error: creating work directory (" + 
                    WORK_DIRECTORY_NAME + ") failed!", true);
            rt.exit(22);
        }

        /*
         * set the console log file destination
         */
        logger.setFile(WORK_DIRECTORY_NAME);
        
        /*
         * try creating the zip file
         */
        try {
            // The zip is opened only after the work directory exists. A failure here uses status
            // 21, the same code as a bad argument.
            zfile = new ZipFile(new File(ZIP_FILE_NAME));
        } catch(Exception e){
        	e.printStackTrace();
            System.out.println("Error: creating zip file (" + 
                    ZIP_FILE_NAME + ") " + e.getMessage());
            logger.log("Error: creating zip file (" + 
                    ZIP_FILE_NAME + ") " + e.getMessage(), e);
            rt.exit(21);
        }
        
        /*
         * keep track of zip items added or failed
         */
        Registry registry = null;
        try {
            // A Registry failure is only logged, so registry can still be null when it is handed
            // to myHandler.
            registry = new Registry(zf, commandLineArguments.getDemoMode(), commandLineArguments.getSuppliedQMList(), commandLineArguments.getTimeout());
        } catch (Exception e) {
            logger.log("garrilor: common services error " + e.getMessage(), e);
        }
        
        /*
         * set handler up to do all the work
         */
        SAXParserFactory factory = SAXParserFactory.newInstance();
        myHandler handler = null;
        try {
            // One parser and one handler serve both files, so whatever the handler gathers (such
            // as the sections used) builds up across the primary file and then the secondary one.
            // Any failure in either parse ends the run with status 24.
            SAXParser saxParser = factory.newSAXParser();
            logger.log("using xml_file = "+XML_FILE_NAME);
            handler = new myHandler(zf, registry, zfile, commandLineArguments, logger);
            saxParser.parse(new File(XML_FILE_NAME), handler);
            if (MULTIPLE_INPUTS) {
                logger.log("using secondary_xml_file = "+SECONDARY_XML_FILE_NAME);
                saxParser.parse(new File(SECONDARY_XML_FILE_NAME), handler);
            }
           
        } catch (Exception e) {
            // if a problem occurs, report it to provide info to the user as well as the logger
            logger.log("garrilor: error: XML parser has failed: " + e.getMessage(), e);
            rt.exit(24);
        }
    	boolean doConvert = false;
    	// The conversion flag is true only when Registry.OS_NAME is exactly "OS/400", and it is
    	// passed to every addFiles call below.
    	if (Registry.OS_NAME.equals("OS/400"))
    		doConvert = true;
        /*
         * now we need to add the zip folder to the zip file
         */
        if (null != handler)                     
        {
            // getSectionsUsed gives a comma-separated list, and the work-directory subdirectory
            // named after each section is added with the section name as the last argument.
            CommaSeparatedList sectionsUsedList = new CommaSeparatedList(handler.getSectionsUsed());
            Iterator it = sectionsUsedList.iterator();
            while (it.hasNext())
            {
                String section = (String)it.next();
                // Empty entries are skipped, so a list such as "a,,b" adds only a and b.
                if (0 != section.length())
                    zfile.addFiles(new File(WORK_DIRECTORY_NAME
                                             + File.separator
                                             + section), true, true, true, doConvert, section);
            }
        }   
	
        // Only the result of this whole-directory add decides ok. Failures in the other adds are
        // logged or ignored and do not change the exit status.
        ok = zfile.addFiles(zf.getHandle(), true, false, false, doConvert);

        /*
         * Now we can add the autopdXML file
         */
        String dirName  = "autopdzip" + File.separator + "autopd";
        // ZipFolder.destroy deletes this file and its two parent directories by the same literal
        // path, so the two places must keep the same names.
        String fileName = dirName + File.separator + "autopd-collection-environment-v2.xml";    
        
        try{
        	// Create the autopd directory, if required.
            File autoPdXmlDir = new File(zf.toString() + File.separator + dirName);
            // The mkdirs result is ignored; if the directory cannot be made, the FileOutputStream
            // below throws and the catch only logs it.
            autoPdXmlDir.mkdirs();
            // And create the autopd file.
            FileOutputStream autoPdXML = new FileOutputStream(zf.toString() + File.separator + fileName);
            PrintStream  autoPdXMLps   = new PrintStream(autoPdXML);

            // Write the autopd xml data
            autoPdXMLps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The descriptor content is fixed text and does not depend on the arguments or on what
            // was collected.
            autoPdXMLps.println("<collectionEnvironmentInfo     \t");
            autoPdXMLps.println("  pluginTaxonomyId=\"SSFKSJ\" ");
            autoPdXMLps.println("  toolName=\"runmqras\"");
            autoPdXMLps.println("  toolVersion=\"1.15.1.29\"");
            autoPdXMLps.println("  xmlns=\"http://www.ibm.com/autopd/collectionEnvironment\"");
            autoPdXMLps.println("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            autoPdXMLps.println("  xsi:schemaLocation=\"http://www.ibm.com/autopd/collectionEnvironment ../autoPD-collection-env.xsd \">");
            autoPdXMLps.println("</collectionEnvironmentInfo>");
            autoPdXMLps.flush();
            // The PrintStream is closed before the underlying stream, and both close only on the
            // success path; an exception skips them.
            autoPdXMLps.close();
            autoPdXML.close();
        } catch(Exception e){
            // The failure is only logged, and the addFile call after this block still runs whether
            // or not the file was written.
            logger.log("garrilor: error: Cannot product autopd config file: " + e.getMessage(), e);
        }
        // Now add the xml file to the zip.
        zfile.addFile(zf.toString() + File.separator   + fileName, fileName, true, true /* bWriteSummary */, false);

        
        /*
         * add the input xml file(s) to the zip file
         */
        try {
            // Both input files go into the zip so that it records which instructions produced it;
            // a failure here is logged and does not affect ok.
            zfile.addFile(XML_FILE_NAME, null, true, false, false);
            if (MULTIPLE_INPUTS) {
                zfile.addFile(SECONDARY_XML_FILE_NAME, null, true, false, false);
            }
        }
        catch(Exception err) {
            logger.log("Failed to add xml file(s) to zip file due to: " + err.getMessage(), err);
        }
        
        /*
         * Add the console.log to the zip file
         */
        zfile.addFile(WORK_DIRECTORY_NAME + File.separator +"console.log", null, true, false, false);

        /*
         * all done, report and go
         */
        if(ok){
            logger.log("garrilor has successfully finished", true);
            logger.log("The zip file can be found at " + ZIP_FILE_NAME, true);
            // The zip and the logger are closed before destroy, so console.log is no longer being
            // written when the work directory is emptied. destroy then deletes every entry whose
            // path is not equal to zfile.getFilename(), so a zip kept outside the work directory
            // leaves nothing behind there.
            zfile.close();
            logger.close();
            ZipFolder.destroy(zfile.getFilename());
            

            // The upload happens only after cleanup and only on the success path. The values set
            // here are used unchanged unless custom mode is selected.
            if (commandLineArguments.isToFtp()){
               	// Default info for IBM ftp
                String server = "ftp.emea.ibm.com";
                String username = "anonymous";
                String password = "";
                String directory = "toibm/websphere";
                
            	if (commandLineArguments.isCustom()){
                	
                    // Provided for custom location
            		if (commandLineArguments.getFtpServer() != null && !"".equals(commandLineArguments.getFtpServer())){
            			// In custom mode each setting replaces its default only when it is
            			// non-null and non-empty.
            			server = commandLineArguments.getFtpServer();
            		}
            		
            		if (commandLineArguments.getFtpUsername() != null && !"".equals(commandLineArguments.getFtpUsername())){
            			username = commandLineArguments.getFtpUsername();
            		}
            		
            		if (commandLineArguments.getFtpPassword() != null && !"".equals(commandLineArguments.getFtpPassword())){
            			password = commandLineArguments.getFtpPassword();
            		}
            		
            		// The directory is reset to "." before the check, so custom mode never falls
            		// back to the default directory set above.
            		directory = ".";
            		if (commandLineArguments.getFtpDirectory() != null && !"".equals(commandLineArguments.getFtpDirectory())){
            			directory = commandLineArguments.getFtpDirectory();
            		}
                }
                // The uploaded file is whatever zfile.getFilename() reports, which is the zip that
                // destroy kept in the work directory.
                FTPClient ftpClient = new FTPClient(server, username, password, directory, zfile.getFilename(), logger);
                ftpClient.ftpFile();
            }
        }else{
            // On failure, destroy is not called, so the collected files stay in the work directory
            // for inspection, the zip is not closed and the exit status is 25.
            logger.log("garrilor has finished but failed to write compressed file", true);
            logger.log("These files will be left in " + WORK_DIRECTORY_NAME, true);
            logger.close();
            rt.exit(25);
        }

    //-----------------------------------------------------------------------------------
    }
}
