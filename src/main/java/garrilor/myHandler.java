package garrilor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class myHandler
    extends DefaultHandler
{
    public static final String SHORT_COPYRIGHT_STRING
    = "(c) Copyright Acme Systems 2005, 2008";

    public static final String SCCSID
    = "@(#) com.acme.mq.tools.ras/src/garrilor/myHandler.java, clienttools, k701, k701-112-140304  1.10.1.32 13/12/04 10:41:58";


    public static final String LONG_COPYRIGHT_STRING
    = "Licensed Materials - Property of Acme Systems 63H9336 (c) Copyright Acme Systems 2005, 2008. All Rights Reserved. "
    + "US Government Users Restricted Rights - Use, duplication or disclosure "
    + "restricted by GSA ADP Schedule "
    + "Contract with Acme Systems.";


    private static final String PLATFORM = "platform";
private static final String SECTION = "section";
private static final String FILES = "files";
private static final String FILE = "file";
private static final String COMMANDS = "commands";
private static final String COMMAND = "command";
private static final String BODY = "body";

// States
private static final int S_START     = 0;
private static final int S_READY     = 1;
private static final int S_COMMAND   = 2;
private static final int S_FILE      = 3;
private static final int S_ENDING    = -3;
private static final int S_ENDED     = -2;
private static final int S_ERROR     = -1;

private boolean platformOk = false;
private boolean sectionOk = true;
private String sectionN = "";
private boolean demoMode = false;

private  ZipFolder zip_folder;
private ZipFile zip_file;
private Registry reg;
private CommandProcessor cp;
private MQStringSubstitution mqSub;
CommandLineArguments clp;

private int State;

private Logger logger;
private  String tag;
private String sectionsUsed;

// Constructor

public myHandler(ZipFolder zf, Registry r, ZipFile zipf, CommandLineArguments commandLineArguments, Logger p_logger) {
	logger = p_logger;
	zip_folder = zf;
	zip_file = zipf;
	reg = r;
	clp = commandLineArguments;
	demoMode = clp.getDemoMode();
	mqSub = new MQStringSubstitution(reg);
	cp = new CommandProcessor(zf, r.isDemoMode(), Registry.OS_NAME, logger);
	sectionsUsed = "";
	// The handler starts in S_ERROR; only startDocument moves it to S_START, so element events
	// that arrive before a document start are rejected.
	State = S_ERROR;
}

// ========================================================
// Private methods
// ========================================================

private	void addUsedSectionName(String sectionName) {
	String nameToAppend = (sectionsUsed.length() == 0) ? sectionName : "," + sectionName;
	sectionsUsed = sectionsUsed + nameToAppend;
}

/*	The command name to use to replace a commands name in the case that the full path has been provided.
	In this case we only want to print the command name but exclude the path.
	The maximum length is 43 characters; if the result is longer (for example a command containing
	several pipes) only its last 43 characters are kept, prefixed with "...".
*/

public String commandNameToUse(String cmd, String args) {

	StringTokenizer pipeTokenizer;
	String[] andTokens;
	String nextToken;
	String nextPipeToken;
	String nextCMDStr;
	String nextCMD;
	String finalCMDStr = "";

	String fullCMDStr = cmd + " " + args;

	// First remove quotation marks 

	fullCMDStr = fullCMDStr.replaceAll("\"","");

	// splitting with the AND command, so a single '&' stays in its command

	andTokens = fullCMDStr.split("&&");
	int andIndex = 0;
	while (andIndex < andTokens.length) {
		if (andIndex > 0) {
			finalCMDStr = finalCMDStr + " && ";
		}
		// The next index to be saved, it is the command given without piping and the exit status. 
		// At this point - concentrate on the command and the pipe.
		nextToken = andTokens[andIndex];

		// Determine how many pipes we have
		pipeTokenizer = new StringTokenizer(nextToken, "|");

		// separate sections on the basis of the pipe delimiter
		int pipeIndex = 0;
		while (pipeTokenizer.hasMoreTokens()) {
			if (pipeIndex > 0) {
				finalCMDStr = finalCMDStr + " | ";
			} 
			nextPipeToken = pipeTokenizer.nextToken().trim();

			// extract the initial part of the command - without arguments for this 
			// substring of pipes.
			nextCMDStr = nextPipeToken.split(" ")[0];

			// some arguments will contain "/" - this screws things up so get the tokens and return
			// only the last instance - we are only really interested in the command name.
			String[] pathTokens = nextCMDStr.split(Pattern.quote(File.separator));
			nextCMD = pathTokens[(pathTokens.length - 1)];

			finalCMDStr = finalCMDStr + nextCMD;
			pipeIndex++;
		}
		andIndex++;
	}

	// Keeps only the last 43 characters with a "..." prefix, so a 50-character result is shown as
	// 46 characters ending with the final command name.
	int length = finalCMDStr.length();
	return length > 43 ? "..." + finalCMDStr.substring(length - 43) : finalCMDStr;
}

// ========================================================
// Methods inherited from DefaultHandler
// ========================================================

    /**
     * A Processing Instruction was found during the parsing.
     * It is only logged.
     *
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String, java.lang.String)
     */
    public void processingInstruction(String target, String data)
      throws SAXException
    {
        logger.log("processingInstruction(" + target + "," + data + ")", true);
    }

    /**
     * Process a startDocument event
     *
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    public void startDocument()
      throws SAXException
    {
        State = S_START;
    }

    /**
     * Process an endDocument event
     *
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    public void endDocument()
      throws SAXException
    {
        // The document is accepted only if </BODY> was seen last, which is the only transition
        // into S_ENDING.
        if (S_ENDING != State)
        {
            throw new SAXException( "ERROR: unexpected end of document tag");
        }

        // Each section named on the command line, apart from the keywords "all" and "nodefault",
        // is checked against the sections that matched this document, and any that never matched
        // is reported as a warning rather than an error.
        if (clp.getSection().length() > 0) {
            CommaSeparatedList  sectionsUsedList = new CommaSeparatedList(sectionsUsed);
            CommaSeparatedList  namedSections = new CommaSeparatedList(clp.getSection());
            Iterator it = namedSections.iterator();
            while (it.hasNext())
            {
                String nextNamedSection = (String)it.next();
                if ((!nextNamedSection.equals("all")) && (!nextNamedSection.equals("nodefault"))) {
                    if (!sectionsUsedList.listContains(nextNamedSection))
                    {
                        logger.log("WARNING: A named section was not found: " + nextNamedSection, true);
                    }
                }
            }
        }
        State = S_ENDED;
    }

    /**
     * Process a startElement event
     *
     * @param namespaceURI the URI of the namespace of this element
     * @param localName the local - unprefixed - name of the element
     * @param qName the 'qualified name' - prefix:name
     * @param atts the collection of attributes for this element
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement( String namespaceURI,
                              String localName,
                              String qName,
                              Attributes atts )
      throws SAXException
    {
        // The rebuilt tag text is kept in a field so that startFile and startCommand can log the
        // element that triggered them.
        tag = "<" + qName + " ";
        for (int i = 0; i < atts.getLength(); i++)
        {
            String name = atts.getQName(i);
            String value = atts.getValue(i);
            tag = tag + name + "=\"" + value + "\" ";
        }
        tag = tag + "/>";

        // Element names are compared without regard to case, so <body>, <Body> and <BODY> are
        // equivalent.
        if (0 == qName.compareToIgnoreCase(BODY) )
        {
            if (S_START != State)
            {
                throw new SAXException( "ERROR: unexpected <BODY> tag");
            }
            State = S_READY;
        }
        else if (0 == qName.compareToIgnoreCase(COMMANDS))
        {
            if (S_READY != State)
            {
                throw new SAXException("ERROR: unexpected <COMMANDS> tag state = " + State);
            }
            // Overwrite mode stays on from the opening <COMMANDS> or <FILES> tag until its
            // matching end tag, where endElement switches it off.
            logger.enableOverwriteState();
            State = S_COMMAND;

            startCommands(atts);
        }
        else if (0 == qName.compareToIgnoreCase(COMMAND))
        {
            startCommand(atts);
        }
        else if (0 == qName.compareToIgnoreCase(FILES))
        {
            if (S_READY != State)
            {
                throw new SAXException("ERROR: unexpected <FILES> tag state = " + State);
            }
            logger.enableOverwriteState();
            State = S_FILE;
            startFiles(atts);
        }
        else if (0 == qName.compareToIgnoreCase(FILE))
        {
            startFile( atts );
        }
        else
        {
            // An unknown opening tag is only logged, while an unknown closing tag in endElement
            // throws.
            logger.log("Error unknown XML tag: <" + qName + ">");
        }
    }

private void startFiles( Attributes atts )
throws SAXException
{
	logger.log("Found <Files> section");
	String attrs = " - ";
	String usedSection = "";
	// sectionOk is reset for every <files> tag: with no section attribute, the command-line
	// default-sections setting decides whether the entries run.
	sectionOk = clp.processDefaultSections();

	for (int i = 0; i < atts.getLength(); i++)
	{
		String name = atts.getQName(i);
		String value = atts.getValue(i);
		String attribute = name + "(" + value + "); ";
		attrs = attrs + attribute;
		// platformOk is not reset here, so a <files> tag without a platform attribute keeps the
		// value left by the previous section and is false before any has been seen.
		if (0 == name.compareToIgnoreCase(PLATFORM))
		{
			CommaSeparatedList  platformName = new CommaSeparatedList(value);
			platformOk = platformName.listContains(Registry.OS_NAME);
			logger.log("Found platform=" + value + ", matches=" + platformOk);
		}
		else if (0 == name.compareToIgnoreCase(SECTION))
		{
			// Add a check to see whether we've been told to process all sections
			if (!clp.processAllSections())
			{
				String section = clp.getSection();
				CommaSeparatedList sectionName = new CommaSeparatedList(value);
				if (section.length() > 0)
				{
					// The whole command-line section string is looked up as one entry in this
					// tag's list; a comma-separated list given on the command line is not split
					// here.
					sectionOk = sectionName.listContains(section);
				}
				else
				{
					sectionOk = false;
				}
				logger.log("Found section=" + value + ", matches=" + sectionOk);
				if (sectionOk) {
					usedSection = value;
				}
			}
			else
			{
				sectionOk = true;
				logger.log("Found section=" + value + ", processing all sections");
			}
		}
		else
		{
			// Any attribute other than platform or section stops parsing, and the message includes
			// the attributes read so far.
			throw new SAXException( "Error: unrecognised attribute '" + name + "' on <files> tag line: " + attrs );
		}
	}
	// If passed in section is on the list of allowed sections and the platform 
	// matches add the section name to the used list to determine whether the 
	// user provided sections were all used.  If we do not find a used section
	// that was provided it will not be processed and this will be reported.
	// This waits for every attribute, since the platform may follow the section.
	if (platformOk && usedSection.length() > 0) {
		// The tag's raw section value is recorded, so endDocument looks up the user's
		// names in the combined list of matched values.
		addUsedSectionName(usedSection);
	}
}

private void startFile( Attributes atts )
throws SAXException
{
	// Entries in a <files> section that does not match the platform or section are silently
	// skipped, including their attribute checks.
	if (platformOk && sectionOk)
	{
		// Default values:
		String attrs = " - ";
		String c_path = "";
		String c_detail = "";
		String c_qm = "";
		boolean c_e2a = false;
		boolean c_rec = false;

		for (int i = 0; i < atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			String value = atts.getValue(i);

			String attribute = name + "(" + value + "); ";
			attrs += attribute;

			if (0 == name.compareToIgnoreCase("path"))
			{
				c_path = value;
			}
			else if (0 == name.compareToIgnoreCase("detail"))
			{
				c_detail = value;
			}
			else if (0 == name.compareToIgnoreCase("qm"))
			{
				c_qm = value;
			}
			else if (0 == name.compareToIgnoreCase("e2a"))
			{
				if(value.equalsIgnoreCase("yes")) {
					c_e2a = true;
				}
			}
			else if(name.equalsIgnoreCase("recursive")) {
				if (value.equalsIgnoreCase("yes")) {
					// Add any files in subfolders to the zip.
					c_rec = true;
				}
			}
			else
			{
				throw new SAXException( "Error: unrecognised attribute '" + name + "' on < file> tag line: " + attrs );
			}
		}

		logger.log("", "tag = " + tag, 'V');
		logger.log( "Processing file entry : " + attrs );

		if(c_qm.length() > 0) {
			ArrayList qms = new ArrayList();
			// "*" selects every registered queue manager; otherwise only registered managers whose
			// names are in the comma list are used, so unregistered names are ignored.
			if(0 == c_qm.compareToIgnoreCase("*")) {
				qms = reg.getQM_list();
			} else {
				logger.log("myHandler", "startFile for qm(s): " + c_qm);
				CommaSeparatedList  qmList = new CommaSeparatedList(c_qm);
				ArrayList qmRegList = reg.getQM_list();
				for(int i=0; i<qmRegList.size(); i++) {
					String qmName = ((QM) qmRegList.get(i)).getName();
					if(qmList.listContains(qmName)) {
						logger.log("myHandler", "Match found for: " + qmName);
						qms.add(qmRegList.get(i));	
					}
				}
			}
			
			if(qms == null || qms.size() <= 0) {
				logger.log("StartFile", "No QMs found that match " + c_qm);
			} else {
				Iterator it = qms.iterator();
				while(it.hasNext()) {
					QM qm = (QM) it.next();
					// Path and detail are substituted separately for each queue manager, so one
					// entry can add files from several manager-specific folders.
					String path = mqSub.processLine(c_path, qm);
					String detail = mqSub.processLine(c_detail, qm);
					processFile(path, detail, c_rec, c_e2a);
				}
			}
		} else {
			// Without a qm attribute substitution runs with a null manager, and the entry is
			// processed exactly once.
			String path = mqSub.processLine(c_path, null);
			String detail = mqSub.processLine(c_detail, null);
			processFile(path, detail, c_rec, c_e2a);
		}
	}
}

private void processFile(String path, String detail, boolean recursive, boolean ebc2asc) {
	/*
	 * On Windows the %APPDATA%, %USERPROFILE% environment variables may be used.
	 * The $HOME environment variable may be used on Unix systems.
	 * This code checks to see if they are used, and if so, replaces the text with the
	 * contents of the relevant environment variables.
	 */
	String envVarPrefix="";
	String envVarSuffix="";
	// Only these fixed variables are expanded: %APPDATA% and %USERPROFILE% on Windows, and $HOME
	// elsewhere.
	String[] envVarsW = {"APPDATA", "USERPROFILE"};
	String[] envVarsU = {"HOME"};
	String[] envVars;

	if(reg.isWindows()) {
		envVars = envVarsW;
		envVarPrefix = "%";
		envVarSuffix = "%";
	} else {
		envVars=envVarsU;
		envVarPrefix = "$";
	}

	for(int i=0; i<envVars.length; i++) {
		String replace = envVarPrefix + envVars[i] + envVarSuffix;
		String with = System.getenv(envVars[i]);
		String oldpath = path;

		boolean pathContainsEnvVars = path.indexOf(replace) != -1;
		// A referenced variable that is unset skips the whole entry instead of leaving the literal
		// text in the path.
		if(with == null && pathContainsEnvVars) {
			logger.log("myHandler", "Failed to find: " + replace + " environment variable");
			logger.log("myHandler", "Skipping processing of: " + path);
			return;
		}

		if(pathContainsEnvVars) {
			path = StringSubstitution.replaceLiterals(path, replace, with);
		}
		
		if(!path.equals(oldpath)) {
			logger.log("myHandler", "Replaced env var " + replace + " with " + with + " in: " + oldpath);
			logger.log("myHandler", "Resulted in " + path);
		}
	}

	// A detail of "*" adds the whole folder; recursive only affects this case and is ignored for a
	// single named file.
	if(0 == detail.compareTo("*")) {
		// Only the last 15 characters of the path are shown; Math.max prevents a negative index
		// for shorter paths.
		logger.log("Processing all files from: ..." + path.substring(Math.max(path.length() - 15, 0)), true);
		File inFolder = new File(path);
		// The negated demoMode flag is passed to the zip calls, so demo mode changes how files are
		// added.
		zip_file.addFiles(inFolder, !demoMode, true, recursive, ebc2asc);
	} else {
		logger.log("Processing File: " + detail, true);
		File inFolder = new File(path);

		String from = inFolder.getPath() + File.separator + detail;

		try {
			// A failing single-file copy is logged and parsing continues; the folder case has no
			// such catch.
			zip_file.addFile(from, null, !demoMode, true, ebc2asc);
		} catch( Exception e ) {
			logger.log("Error: file copying has failed: ",e);
		}
	}

}

private void startCommands( Attributes atts )
throws SAXException
{
	String attrs = " - ";

	logger.log("Found <Commands> section");
	// sectionN is cleared for each <commands> tag and set only when a named section matches, so
	// commands in unnamed or all-sections blocks write into the top of the zip folder.
	sectionN = "";
	sectionOk = clp.processDefaultSections();

	for (int i = 0; i < atts.getLength(); i++)
	{
		String name = atts.getQName(i);
		String value = atts.getValue(i);
		String attribute = name + "(" + value + "); ";
		attrs = attrs + attribute;
		if (0 == name.compareToIgnoreCase(PLATFORM))
		{
			CommaSeparatedList  platformName = new CommaSeparatedList(value);
			platformOk = platformName.listContains(Registry.OS_NAME);
			logger.log("Found platform=" + value + ", matches=" + platformOk);
		}
		else if (0 == name.compareToIgnoreCase(SECTION))
		{
			if (!clp.processAllSections()) {
				String section = clp.getSection();
				CommaSeparatedList sectionName = new CommaSeparatedList(value);
				if (section.length() > 0) {
					sectionOk = sectionName.listContains(section);
				} else {
					sectionOk = false;
				}
				logger.log("Found section=" + value + ", matches=" + sectionOk);
				if (sectionOk) {
					sectionN = value;
				}
			} else {
				sectionOk = true;
				logger.log("Found section=" + value + ", processing all sections.");
			}
		}
		else
		{
			throw new SAXException( "Error: unrecognised attribute '" + name + "' on <commands> tag line: " + attrs);
		}
	}
	// As for <files>, once every attribute is read.
	if (platformOk && sectionN.length() > 0) {
		addUsedSectionName(sectionN);
	} else {
		sectionN = "";
	}
}

private void startCommand( Attributes atts )
throws SAXException
{
	if (platformOk && sectionOk)
	{
		String attrs = " - ";

		// Default values:
		String c_name = "";
		String c_args = "";
		String c_output = "";
		String c_qm = "";
		String c_timeout = "";
		String cmd = "";
		String c_stderr_filename = "";
		boolean c_noquote = false;

		for (int i = 0; i < atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			String value = atts.getValue(i);

			String attribute = name + "(" + value + "); ";
			attrs += attribute;

			if (0 == name.compareToIgnoreCase("name"))
			{
				c_name = value;
			}
			else if (0 == name.compareToIgnoreCase("args"))
			{
				// The zip folder path, plus the section subfolder when there is one, is passed
				// into processArgLine for both of its replacement arguments.
				String repl = zip_folder.toString() + File.separator;
				if (sectionN.length() > 0) {
					repl = repl + sectionN + File.separator;
				}
				c_args = mqSub.processArgLine(value, repl, repl);
				// add in a blank at the start, for readability later.
				c_args = " " + c_args;
			}
			else if (0 == name.compareToIgnoreCase("output"))
			{
				c_output = value;
			}
			else if (0 == name.compareToIgnoreCase("qm"))
			{
				c_qm = value;
			}
			else if (0 == name.compareToIgnoreCase("timeout"))
			{
                c_timeout = value;
			}
			else if (0 == name.compareToIgnoreCase("noquote"))
			{
			    // noquote is true only for the text "true" in any case, ignoring surrounding
			    // spaces; any other value leaves quoting on.
			    if(value.trim().equalsIgnoreCase("true")) {
			        c_noquote = true;
			    }
			}
			else
			{
				throw new SAXException( "Error: unrecognised attribute '" + name + "' on <command> tag line: " + attrs);
			}
		}
		// The command name is substituted without a queue manager, so per-manager placeholders
		// only take effect in args and output.
		c_name = mqSub.processLine(c_name, null);

		// output becomes shell redirections into <zip folder>/<section>/<output>.stdout and
		// .stderr; on Windows the targets are quoted so that paths with spaces work.
		if (0 != c_output.length()) {
			String c_stdout="";
			String c_stderr="";
			String sect = ((sectionN.length() > 0) ? sectionN + File.separator : "");

			if (reg.isWindows()) {
				c_stdout=" >\"" + zip_folder.toString() + File.separator + sect + c_output + ".stdout\"";
				c_stderr=" 2>\"" + zip_folder.toString() + File.separator + sect + c_output + ".stderr\"";
			} else {
				c_stdout=" >" + zip_folder.toString() + File.separator + sect + c_output + ".stdout";
				c_stderr=" 2>" + zip_folder.toString() + File.separator + sect + c_output + ".stderr";
			}

			// The plain stderr path is kept separately so that an empty stderr file can be removed
			// after the command runs.
			c_stderr_filename = zip_folder.toString() + File.separator + sect + c_output + ".stderr";
			c_output=c_stdout + c_stderr;
		}
		
		/*
		Discover the timeout (command line will override XML)
		 */
		int timeout = clp.getTimeout();

		// if a timeout is specified in the XML and we have not overridden it
		if (0 != c_timeout.length() && !clp.isTimeoutOverridden())
		{
			try {
				timeout = Integer.parseInt(c_timeout);
			} catch (NumberFormatException e) {
				logger.log("myHandler", "The specified timeout is invalid " + e.getMessage() + e);
			}
		}

		String longRunningMsg = " (long-running)";
		// A timeout of zero or less is reported as long-running in the log.
		if (0 < timeout)
		{
			longRunningMsg = "";
		}
		
		logger.log("", "tag = " + tag, 'V');


		if (0 != (c_qm.length())) {
			ArrayList qms = new ArrayList();
			if (0 == c_qm.compareToIgnoreCase("*")) {
				qms = reg.getQM_list();
			} else {
				logger.log("myHandler", "startCommand for qm(s): " + c_qm);
				CommaSeparatedList qmList = new CommaSeparatedList(c_qm);
				Iterator it = reg.getQM_list().iterator();
				while(it.hasNext()) {
					QM qm = (QM) it.next();
					String qmName = qm.getName();
					if(qmList.listContains(qmName)) {
						qms.add(qm);	
					}
				}
			}

			// If no registered manager matches, the command is not run at all and, unlike
			// startFile, nothing is logged.
			if(qms.size() > 0) {
				Iterator it = qms.iterator();
				while(it.hasNext()) {
					QM qm = (QM) it.next();
					String args = mqSub.processLine(c_args, qm);
					String output = mqSub.processLine(c_output, qm);
					String stderrFMT = mqSub.processLine(c_stderr_filename, qm);
		
					if (reg.isWindows()) {
						// On Windows the name and arguments are wrapped in one pair of quotes by
						// default, with the redirections left outside them.
						if (!c_noquote)
							cmd = "\"" + c_name + args + "\"" + output;
						else
							cmd = c_name + args + output;
					} else {
						cmd = c_name + args + output;
					}
		
					logger.log("Executing command: " + commandNameToUse(c_name, args) + longRunningMsg, true);
					cp.run(cmd, timeout, sectionN);
					if (c_output.length() > 0) {
						// The stderr file is deleted only when it exists and is empty, so a file
						// that has content is kept in the output.
						if (!deleteFileIfEmpty(stderrFMT)) {
							logger.log("Warning: couldn't delete file: " + stderrFMT);
						}
					}
				}
			}
		} else {
			c_args = mqSub.processLine(c_args, null);
			c_output = mqSub.processLine(c_output, null);
			String stderrFMT = mqSub.processLine(c_stderr_filename, null);
	
			if (reg.isWindows()) {
				if(!c_noquote)
					cmd = "\"" + c_name + c_args + "\"" + c_output;
				else
					cmd = c_name + c_args + c_output;
			} else {
				cmd = c_name + c_args + c_output;
			}
		
			logger.log("Executing command: " + commandNameToUse(c_name, c_args) + longRunningMsg, true);
			cp.run(cmd, timeout, sectionN);
			if (c_output.length() > 0) {
				if (!deleteFileIfEmpty(stderrFMT)) {
					logger.log("Warning: couldn't delete file: " + stderrFMT);
				}
			}
		}
	}
}

public void endElement( String uri, String localName, String qName )
throws SAXException
{
	if (0 == qName.compareToIgnoreCase(BODY))
	{
		// </BODY> is valid only from S_READY, which means any <commands> or <files> block must
		// already be closed.
		if (S_READY != State)
		{
			throw new SAXException( "ERROR: unexpected </BODY> tag");
		}
		State = S_ENDING;
	}
	else if (0 == qName.compareToIgnoreCase(COMMANDS))
	{
		if (S_COMMAND != State)
		{
			throw new SAXException("ERROR: unexpected <" + qName + "> tag");
		}
		logger.disableOverwriteState();
		State = S_READY;
	}
	else if (0 == qName.compareToIgnoreCase(COMMAND))
	{
		// Nothing to do for an XML </COMMAND> tag.
	}
	else if (0 == qName.compareToIgnoreCase(FILES))
	{
		if (S_FILE != State)
		{
			throw new SAXException("ERROR: unexpected <" + qName + "> tag");
		}
		logger.disableOverwriteState();
		State = S_READY;
	}
	else if (0 == qName.compareToIgnoreCase(FILE))
	{
		// Nothing to do for an XML </FILE> tag.
	}
	else
	{
		// Unlike startElement, which only logs unknown tags, an unknown closing tag aborts the
		// parse.
		throw new SAXException( "ERROR: unknown </" + qName + "> tag");
	}
}

public void characters( char[] buf, int offset, int len )
throws SAXException
{
}

public String getSectionsUsed()
{
	return sectionsUsed;
}

public boolean deleteFileIfEmpty(String filePath) {
	File theFile;

// if no filename provided return success
	if (null == filePath || 0 == filePath.length())
	{
		theFile = null;
	}
	else
	{
		theFile = new File(filePath);
	}

	// File.length() returns 0 for a file that does not exist, so delete is attempted and its false
	// result is reported as a failure.
	if (null != theFile
	&& 0L == theFile.length()
	)
	{
		if (false == theFile.delete()) {
			return false;
		}
	}

	return true;
}
}
