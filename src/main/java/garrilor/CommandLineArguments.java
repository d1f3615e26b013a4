package garrilor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <P>Manage the command line arguments to runmqras.
 * @see ZipFolder
 * @see Zipper
 */
public class CommandLineArguments
{
	private Logger logger;		
 

	final static String copyright_notice = 
		"Licensed Materials - Property of IBM " +
			"5724-H72, 5655-R36, 5724-L26, 5655-L82 " +
				   "               (c) Copyright IBM Corp. 2008, 2009 All Rights Reserved. " +
				   "US Government Users Restricted Rights - Use, duplication or disclosure " +
				   "restricted by GSA ADP Schedule Contract with IBM Corp.";
    /**
     * The SCCS source identifier.
     */
    public static final String SCCSID =
        "@(#) com.ibm.mq.tools.ras/src/garrilor/CommandLineArguments.java, clienttools, k701  1.7.1.13 10/06/29 13:36:06";
    /**
     * Definition of Date/Time Format
     */
    public static final String CURRENT_DATE_TIME_STAMP = "yyyyMMddHHmm";

	private String inputFile;
	private String customInputFile = null;
	private String zipFile;
	private String workDirectory;
	private String section = "";
	private String timeout;
	private int timeout_value = 10;  //default is 10 seconds
	private boolean timeoutOverridden = false;
	private String pmrNo;
	private String outputDir;
	private CommaSeparatedList qmList = null;
	
	private boolean demoMode = false;
	private boolean verboseMode = false;
	private boolean processDefaultSections = true;
	private boolean processAllSections = false;
	private boolean toFtp = false;
	private boolean isCustom = false;
	private String ftpServer;
	private String ftpUsername;
	private String ftpPassword;
	private String ftpDirectory;

    /**
     * Validate and place a keyword and value into the commandLineArguments class.
     * @param key  the keyword - must be one of :
     *     <CODE>inputfile, zipfile, demo, workdirectory, section, timeout, v, pmrno,
     *     outputdir, customInput, qmlist, ftp, ftpserver, ftpusername, ftppassword, ftpdirectory </CODE>
     * @param value the associated value (which was parsed from the command line).
     * @throws Exception if the keyword is unknown or the pmr number is invalid
     */
	public void add(String key, String value) throws Exception
	{
  		 if ( "inputfile".equalsIgnoreCase(key) )
		 {
			  logger.log("inputfile - "+value);
			  // Kept as given, since check() tests it as a path and the run parses and zips it.
			  inputFile = value;
		 }
		 else if ( "zipfile".equalsIgnoreCase(key) )
		 {
			  zipFile = value;
			  logger.log("zipfile - "+value);
		 }
		 else if ( "demo".equalsIgnoreCase(key) )
		 {
			 demoMode = true;
			 logger.log("running in demonstration mode");
		 }
		 else if ( "workdirectory".equalsIgnoreCase(key) )
		 {
			 workDirectory = value;
			 logger.log("workdirectory - "+value);
		 }
		 else if ( "section".equalsIgnoreCase(key) )
		 {
			 section = checkSectionString(value, section);
			 logger.log("section - "+section);
		 }
		 else if ( "timeout".equalsIgnoreCase(key) )
		 {
			 // Parsing and range checks are deferred to check(), so a bad value fails there rather
			 // than here.
			 timeout = value;   //Check for a valid timeout later
			 logger.log("timeout - "+value);
		 }
		 else if ( "v".equalsIgnoreCase(key) )
		 {
			 verboseMode = true;
			 logger.setVerboseMode();
		 }
		 else if ( "pmrno".equalsIgnoreCase(key) )
		 {
			 // Throws on a malformed number before pmrNo is set. The stored value is a full zip
			 // file name, not the raw number.
			 pmrNo = checkPMRValue(value);
			 logger.log("pmrno - "+value);
		 }
		 else if ( "outputdir".equalsIgnoreCase(key) )
		 {
			 outputDir = value;
			 logger.log("outputdir - "+value);
		 }
		 else if ( "customInput".equalsIgnoreCase(key) )
		 {
			 customInputFile = value;
			 logger.log("customInput - "+value);
		 }
		 else if ( "qmlist".equalsIgnoreCase(key) )
		 {		 	
			 qmList = new CommaSeparatedList(value);
			 logger.log("qmList - "+value);
		 }
		 else if ( "ftp".equalsIgnoreCase(key) )
		 {
			 toFtp = true;
			 if (value.equalsIgnoreCase("custom"))
			 {
				 isCustom = true;
			 }
			 logger.log("ftp - "+toFtp);
		 }
		 else if ( "ftpserver".equalsIgnoreCase(key) )
		 {
			 ftpServer = value;
			 logger.log("FTP Server -"+ ftpServer);			 
		 }
		 else if ( "ftpusername".equalsIgnoreCase(key) )
		 {
			 ftpUsername = value;
			 logger.log("FTP username- "+ ftpUsername);
		 }
		 else if ( "ftppassword".equalsIgnoreCase(key) )
		 {
			 ftpPassword = value;
			 logger.log("FTP password has changed from default to password provided by user") ; 
		 }
		 else if ( "ftpdirectory".equalsIgnoreCase(key) )
		 {
			 ftpDirectory = value;
			 logger.log("FTP Directory- "+ ftpDirectory);
		 }
		 else
		 {
			 throw new Exception("Unexpected commandLine argument: ["+key+" = \""+value+"\"]");
		 }
	 }
    /**
     * To ensure all input/output files and directories exist - using defaults if necessary.
     * <p>
     * All errors thrown at this point are catastrophic because runmqras needs to know where to send its output.
     */
	public void check() throws Exception
	{
		boolean ok = true;
		String msg = "";

		logger.log("Checking supplied paths");
		if ( (inputFile != null) && (inputFile.length() >= 1) )
		{
			checkIsValidFile(inputFile);
			logger.log("Using Input file: "+inputFile,true);
		}
		else
		{
			inputFile = System.getProperty("defaultRasInput");
			if ( (inputFile == null) || (inputFile.length() < 1) )
			{
				msg = "inputFile not specified and no default path available to use";
				logger.log(msg);
				throw new Exception(msg);
			}
			checkIsValidFile(inputFile);
			logger.log("Using default Input path: "+inputFile,true);
		}
		if ( (customInputFile != null) && (customInputFile.length() >= 1) )
		{
			checkIsValidFile(customInputFile);
			logger.log("Also using Custom Input file: "+customInputFile,true);
		}
		else
		{
			logger.log("No Custom Input file supplied");

		}
		if ( (workDirectory != null) && (workDirectory.length() >= 1) )
		{
			ZipFolder.validateTempDir(workDirectory);
			logger.log("Using Work path: "+workDirectory,true);
		}
		else
		{
			workDirectory = System.getProperty("defaultRasWork");
			if ( (workDirectory == null) || (workDirectory.length() < 1) )
			{
				msg = "workDirectory not specified and no default path available to use";
				logger.log(msg);
				throw new Exception(msg);
			}
			ZipFolder.validateTempDir(workDirectory);
			logger.log("Using default Work path: "+workDirectory,true);
		}
		if ( (outputDir != null) && (outputDir.length() >= 1) )
		{
			checkIsValidDir(outputDir);
			logger.log("Using output path: "+outputDir,true);
		}
		else
		{
			outputDir = workDirectory;
			logger.log("Using default output path: "+outputDir,true);					
		}

		if ( (zipFile != null) && (pmrNo != null) )
		{
			msg = "You have supplied both the zipfile and a pmr parameter!\nPlease supply one or the other.";
			logger.log(msg);
			throw new Exception(msg);
		}
		else
		{
			if ( pmrNo != null )
			{
					zipFile = outputDir + File.separator + pmrNo;
					logger.log("Using Zip File path: "+zipFile,true);
			}
			else
			{
					//Need to determine if a file path has been supplied as part of the zip filename.
					//If it isnt then the outputDir will be used below as the directory for the zip file.
					if ( (zipFile != null) && (zipFile.length() >= 1) )
					{
						// A name with no separator goes into outputDir. Any name containing a
						// separator is used as given, relative or absolute.
						if ( zipFile.indexOf(File.separator) == -1 )
						{
							//File name doesnt contain a relative or absolute path
							logger.log("Zipfile: "+zipFile+" doesnt contain a file path");
							zipFile = outputDir + File.separator + zipFile;
						}
						else
						{
							logger.log("Zipfile: "+zipFile+" determined as containing a file path.");
						}
					}
					else
					{
						zipFile = outputDir + File.separator + "runmqras.zip";
					}
					logger.log("Using Zip File path: "+zipFile,true);
			}
		}
		if (this.isToFtp())
		{
			if (!isCustom())
			{
				// This uses reference comparison with "". Since pmrNo comes from checkPMRValue, it
				// is never empty when set, so only the null test matters here.
				if (pmrNo == null || pmrNo == "")
				{
					setToFtp(false);
					msg = "To use the FTP IBM option please provide a PMR number using the -pmrno option.";
					logger.log(msg);
					throw new Exception(msg);
				}    		
			}
		}
		if ( timeout != null )
		{
			try
			{
				// On a parse failure timeout_value keeps its default of 10, so the range checks
				// below still pass and ok carries the error. Valid range is 0 to 3600 seconds,
				// where 0 means wait indefinitely.
				timeout_value = Integer.parseInt(timeout);
				timeoutOverridden = true;
			}
			catch (Exception e)
			{
				ok = false;
				msg = e.getMessage();
			}
			if ( timeout_value == 0)
			{
				String warning  = "User has chosen to have an indefinite timeout value";
				logger.log(warning,true);
			}
			else if ( (timeout_value < 0) || (timeout_value > 3600) )
			{
				msg = "value outside of range 0::3600";
				ok = false;
			}

			if ( !ok )
			{
				throw new Exception("invalid timeout value: "+msg);
			}
		}
	}
    /**
     * Validate and reformat the PMR value as it used in the naming of the zip file.
     * The value is tokenised and checked for format and length before being modified.
     * @param pmrNum The string to be analysed and modified in so far as it becomes the out put file name.
     */
	private String checkPMRValue(String pmrNum) throws Exception
	{
		// Commas and dots are both accepted as separators, e.g. "12345,678,901" becomes
		// "12345.678.901.runmqras_YYYYMMDDHHMM.zip". The parts must be exactly 5, 3 and 3
		// characters long, and their content is not checked.
		String pmr = pmrNum.replaceAll(",",".");
		String[] splitPMR = pmr.split("\\.");
		if ( splitPMR.length == 3)
		{
			if ( !(splitPMR[0].length() == 5) ||
				!(splitPMR[1].length() == 3) ||
					!(splitPMR[2].length() == 3) )
			{
				throw new Exception("Invalid pmr number entered. Must be in the form of xxxxx,yyy,zzz");
			}
		}
		else
		{
			throw new Exception("Invalid pmr number entered. Must be in the form of xxxxx,yyy,zzz");
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(CURRENT_DATE_TIME_STAMP);
		String currentDateTimeStamp = dateFormat.format(calendar.getTime());

		pmr = pmr + ".runmqras_" + currentDateTimeStamp + ".zip";

		pmr = pmr.trim();

		return pmr;
	}
    /**
     * Check that the supplied string represents an existing File
     * @param file A string containing a file path to be validated.
     */
	private void checkIsValidFile(String file) throws Exception
	{
		boolean valid = true;
		String msg = "*** File: '"+file;

		File f = new File(file);
		if (!f.exists())
		{
			valid = false;
			msg = msg.concat("' doesnt exist! ***");
		}
		else
		{
			if ( !f.isFile() )
			{
				valid = false;
				msg = msg.concat("' is not a valid File! ***");
			}
		}

		if (!valid)
		{
			logger.log(msg);
			throw new Exception(msg);
		}
	}

    /**
     * To check that the supplied string represents an existing directory
     * @param dir A string containing a file path to be validated.
     */
	private void checkIsValidDir(String dir) throws Exception
	{
		boolean valid = true;
		String msg = "*** Dir: '"+dir;

		File f = new File(dir);
		if (!f.exists())
		{
			valid = false;
			msg = msg.concat("' doesnt exist! ***");
		}
		else
		{
			if ( !f.isDirectory() )
			{
				valid = false;
				msg = msg.concat("' is not a valid Directory! ***");
			}
		}

		if (!valid)
		{
			logger.log(msg);
			throw new Exception(msg);
		}
	}
    /**
     * To parse the user supplied string of sections (or section groups)
     * and add it, in lower case, to the accumulated list.
     * <p>
     * If "all" appears in the list then all sections are to be processed.
     * <p>
     * If "nodefault" appears in the list then the default sections are not processed.
     * @param suppliedSection A string containing section values from the commandline.
     * @param section a string with the current accumulated list.
     * @return "section" the adjusted list.
     */
	private String checkSectionString(String suppliedSection, String section)
	{
		String currentSection = section;
		String lowerCaseSections = suppliedSection.toLowerCase();
		String temp = ","+lowerCaseSections+",";

		if ( temp.indexOf(",all,") != -1 )
		{
			processAllSections = true;
		}

		if ( temp.indexOf(",nodefault,") != -1 )
		{
			processDefaultSections = false;
		}

		if ( currentSection.equals("") )
		{
			currentSection = lowerCaseSections;
		}
		else
		{
			currentSection = currentSection + "," + lowerCaseSections;
		}

		return currentSection;
	}
	public String getWorkDirectory()
	{
    	return workDirectory;
	}
	public String getSection()
	{
    	return section;
	}
	public int getTimeout()
	{
		return timeout_value;
	}
	public boolean isTimeoutOverridden()
	{
		return timeoutOverridden;
	}
	public boolean getDemoMode()
	{
		return demoMode;
	}
	public boolean isVerboseMode()
	{
		return verboseMode;
	}
	public String getZipFile()
	{
		return zipFile;
	}
	public boolean isToFtp() 
	{
		return toFtp;
	}
	
	
	public void setToFtp(boolean toFtp) 
	{
		this.toFtp = toFtp;
	}
	public String getInputFile()
	{
    	return inputFile;
	}
    public String getOutputDir()
    {
        return outputDir;
    }
	public String getCustomInputFile()
	{
		return customInputFile;
	}
	public boolean getCustomInputSupplied()
	{
		// True for any non-null value, including an empty string, unlike check(), which ignores
		// empty values.
		return (customInputFile != null);
	}
    /**
    * @return The queue manager list supplied with qmlist, or null if none was supplied.
    */
	public CommaSeparatedList getSuppliedQMList()
	{
		return qmList;
	}
	public boolean processDefaultSections()
	{
		return processDefaultSections;
	}
	public boolean processAllSections()
	{
		return processAllSections;
	}
	public boolean isCustom()
	{
		return isCustom;
	}
	public void setCustom(boolean isCustom)
	{
		this.isCustom = isCustom;
	}
	public CommandLineArguments(Logger p_logger)
	{
		logger = p_logger;
	}
	public String getFtpServer()
	{
		return ftpServer;
	}
	public void setFtpServer(String ftpServer)
	{
		this.ftpServer = ftpServer;
	}
	public String getFtpUsername()
	{
		return ftpUsername;
	}
	public void setFtpUsername(String ftpUsername)
	{
		this.ftpUsername = ftpUsername;
	}
	public String getFtpPassword()
	{
		return ftpPassword;
	}
	public void setFtpPassword(String ftpPassword)
	{
		this.ftpPassword = ftpPassword;
	}
	public String getFtpDirectory()
	{
		return ftpDirectory;
	}
	public void setFtpDirectory(String ftpDirectory)
	{
		this.ftpDirectory = ftpDirectory;
	}

}
