package garrilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extract Queue Managers from the registry, into a List of QM's
 */
public class WinRegistry {

    public static final String SHORT_COPYRIGHT_STRING =
        "(c) Copyright Example Vendor 2005, 2008";

    public static final String SCCSID =
        "@(#) com.ibm.mq.tools.ras/src/garrilor/WinRegistry.java, clienttools, k701, k701-112-140304  1.3.1.8 11/12/16 17:17:55";

    public static final String LONG_COPYRIGHT_STRING =
        "Licensed Materials - Property of Example Vendor 63H9336 " +
                "(c) Copyright Example Vendor 2005, 2008." +
                " All Rights Reserved." +
                " US Government Users Restricted Rights - " +
                "Use, duplication or disclosure restricted by " +
                "GSA ADP Schedule Contract with Example Vendor.";

    private final static String CLASSNAME = "WinRegistry";

    private static String REGKEY_NEWROOT       = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere MQ";
    /**
     * Unlike REGKEY_NEWROOT, this one already carries the opening '[', so it can be matched
     * against key lines from the export as it stands.
     */
    private static String REGKEY_OLDROOT       = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\MQSeries\\CurrentVersion";
    private static String REGKEY_OLDROOTBASE   = REGKEY_OLDROOT + "]";
    private static String REGKEY_CONFIGBASE    = REGKEY_OLDROOT + "\\Configuration";
    private static String REGKEY_CONFIGQMGR    = REGKEY_OLDROOT + "\\Configuration\\QueueManager";
    private static String REGKEY_CONFIGQMGRBASE = REGKEY_CONFIGQMGR + "]";
    private static String REGKEY_CONFIGQMGRSTEM = REGKEY_CONFIGQMGR + "\\";
    /**
     * Holds the current queue manager's key line without its closing ']'. It stays empty until the
     * first queue manager key is found, and validLine relies on that.
     */
    private String regkey_CONFIGQMGR_NAME = "";
    private String regkey_CONFIGQMGR_NAMELOG = "";

    private Logger logger;
    /**
     * Stays null when the old-root export file is missing or has no Configuration key, so callers
     * can tell "could not read" from "read, but empty".
     */
    private ArrayList qm_list;
    private String work_path = "";

    /**
     * @return Returns the work_path.
     */
    public String getWork_path() {
        return work_path;
    }

    /**
     * @param work_path
     *            The work_path to set.
     */
    private void setWork_path(String work_path) {
        this.work_path = work_path;
        logger.log(CLASSNAME, "found work path " + work_path, 'V');
    }

    /**
     * Parses a UTF-16 registry export file.
     *
     * @param filename the exported registry file
     * @param rootkey  the root key that was exported
     * @param logger   the logger to write to
     * @throws Exception
     */
    public WinRegistry(String filename, String rootkey, Logger logger)
        throws Exception {

        this.logger = logger;

        qm_list = new ArrayList();

        BufferedReader reader = null;

        try {
            // Registry exports are UTF-16 text, so the platform default charset would misread
            // every line.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-16"));
        } catch (FileNotFoundException e) {
            // A missing export is fatal only for the new root. For the old root it just means
            // nothing could be read, shown by a null list.
            if (rootkey.equals(REGKEY_NEWROOT)) {
                throw e;
            } else {
                qm_list = null;
            }
        }
        if (reader != null) {
            logger.log(CLASSNAME, "opened file " + filename);
            String line = "";

            boolean looking = true;
            boolean found_config = false;
            boolean found_qm = false;
            boolean logFound = false;

            String qm_name = "";
            String qm_prefix = "";
            String qm_directory = "";
            String qm_log = "";
            String qm_datapath = "";
            String qm_installation = "";
            String lastKey = "";
            // Set to false when a line that ends one queue manager also starts the next, so the
            // same line is parsed again in state 2.
            boolean bReadLine = true;

            int state = 0;   // looking for the old root key
            // the new root key starts at state 7
            if (rootkey.equals(REGKEY_NEWROOT)) {
                state = 7;
            }
            // The loop ends only through state 6 (end of file) or state 8 (first non-property
            // line). Any other state keeps reading.
            while (looking) {
                // only read a new line when the previous one
                // does not need to be parsed again
                if (bReadLine) {
                    // reading the next line
                    line = reader.readLine();
                }
                // reseting the flag for next time
                bReadLine = true;
                logger.log(CLASSNAME, "read line: " + line, 'V');
                // Process null values or remove whitespace
                if (line == null) {
                    // End of file is handled by state 6 in the switch. line stays null here, and
                    // state 6 never touches it. A queue manager still being read (state 3 or 4)
                    // is first finished by state 3 on an empty line, as if another key followed;
                    // the next read gives null again.
                    if (state == 3 || state == 4) {
                        state = 3;
                        line = "";
                    } else {
                        state = 6;
                    }
                } else {
                    line = line.trim();
                    // skip blank lines
                    if (line.equals("")) {
                        // A blank line skips the switch altogether, so it never moves or resets
                        // the state.
                        continue;
                    }
                    // found a key
                    if (line.startsWith("[")) {
                        // lastKey lets state 3 tell properties of the main queue manager key apart
                        // from properties of its subkeys.
                        lastKey = line;
                    }
                }

                switch (state) {
                    case 0: // looking for the old root key
                        if (0 == line.compareTo(REGKEY_OLDROOTBASE)) {
                            logger.log(CLASSNAME, "found ..\\Configuration]", 'V');
                            state++;
                        }
                        break;
                    case 1: // looking for QueueManager defn or
                        // WorkPath=C:\Program_Files\IBM\WebSphere_MQ
                            {
                                // Matches a quoted name=value line such as "WorkPath"="C:\\Prog".
                                // Group 1 is the name and group 2 the raw value, still with
                                // doubled backslashes.
                                Pattern p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                                Matcher m = p.matcher(line);

                                // if its a property
                                if (m.matches()) {
                                    logger.log(CLASSNAME, "found " + line);
                                    // if its the workpath
                                    if (0 == m.group(1).compareToIgnoreCase("WorkPath")) {
                                        // The export doubles each backslash, so C:\\Prog becomes
                                        // C:\Prog here.
                                        setWork_path(StringSubstitution.replaceLiterals(m.group(2), "\\\\", "\\"));
                                    }
                                    // we are still looking for the queue manager so no need to move forward
                                    // another stanza
                                } else if (line.startsWith(REGKEY_CONFIGQMGRBASE)) {
                                    // if this is a Queue Manager stanza we should move on
                                    state++;
                                    logger.log(CLASSNAME + ":", " moving to state " + state + " input=" + line);
                                }
                            }
                            break;
                        case 2: // looking for Queue Manager defn or qms entries
                            // If:
                            // > at .......\qmgrname] line
                            // Then: save name
                            // -----
                            // If it's a subsection (qmgrname\Log]
                            // dont move any state.
                            if (!found_config) {
                                // Any key under Configuration counts. Without it, the list is
                                // dropped after the loop.
                                if (line.startsWith(REGKEY_CONFIGBASE)) {
                                    // found make sure rest of section is ignored
                                    found_config = true;
                                }
                            }
                            // REGKEY_CONFIGQMGRSTEM ends in a backslash, so the bare QueueManager]
                            // key does not match here and only per-queue-manager keys do.
                            if (line.startsWith(REGKEY_CONFIGQMGRSTEM)) {
                                //  if it is a section for the predefined queue manager
                                if (validLine(line)) {
                                    // make sure its only the main section
                                    int pos = line.lastIndexOf('\\');
                                    // The name taken here still ends with ']', since only the last
                                    // backslash is cut. It is only logged.
                                    String name = line.substring(pos + 1);
                                    found_qm = true;
                                    logger.log(CLASSNAME, "found configuration for QueueManager "
                                            + name);
                                    pos = line.lastIndexOf(']');
                                    regkey_CONFIGQMGR_NAME = line.substring(0, pos);
                                    // This uses File.separator rather than a registry backslash,
                                    // so the Log key lines up with registry keys only where the
                                    // separator is '\'.
                                    regkey_CONFIGQMGR_NAMELOG = regkey_CONFIGQMGR_NAME + File.separator + "Log";
                                    state++;
                                    logger.log(CLASSNAME + ":", " moving to state " + state + " input=" + line);
                                    logger.log(CLASSNAME, "qmgrName = " + regkey_CONFIGQMGR_NAME);
                                    logger.log(CLASSNAME, "qmgrLog = " + regkey_CONFIGQMGR_NAMELOG);
                                }
                            }
                            break;
                        case 3: // looking for qm entries
                            // If:
                            // > key for qm at .......\qmgrname]
                            // Then save:
                            // "Name"
                            // "Prefix"
                            // "Directory" or "datapath"
                            // "InstallationName"
                            // -----
                            // If:
                            // > at key for qm (....\qmgrName\Log]
                            // Then: move to 4
                            // -----
                            // If:
                            // > at key (.....\qmgr*)
                            // Then: back to 2
                        {
                            Pattern p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                            Matcher m = p.matcher(line);

                            // if its a property
                            if (m.matches()) {
                                logger.log(CLASSNAME, "found " + line);

                                // if last key was a queue manager one
                                if (lastKey.equals(regkey_CONFIGQMGR_NAME + "]")) {
                                    // determine which variables to set
                                    // QM NAME
                                    if (0 == m.group(1).compareToIgnoreCase("Name")) {
                                        qm_name = m.group(2);
                                        logger.log(CLASSNAME, "found qm=" + qm_name);
                                        // QM PREFIX
                                    } else if (0 == m.group(1).compareToIgnoreCase("Prefix")) {
                                        qm_prefix = StringSubstitution.replaceLiterals(m.group(2),
                                                "\\\\", "\\");
                                        // Queue Manager DataPath
                                    } else if (0 == m.group(1).compareToIgnoreCase("DataPath")) {
                                        qm_datapath = StringSubstitution.replaceLiterals(m.group(2),
                                                "\\\\", "\\");
                                        // QM Directory (prepend with "qmgrs")
                                    } else if (0 == m.group(1).compareToIgnoreCase("Directory")) {
                                        qm_directory = StringSubstitution.replaceLiterals(m.group(2),
                                                "\\\\", "\\");
                                    } // QM Installation Name
                                    else if (m.group(1).equalsIgnoreCase("InstallationName")) {
                                        qm_installation = m.group(2);
                                    }
                                } else {
                                    logger.log(CLASSNAME,
                                            "Ignoring name=value as not in " +
                                                    "QueueManager main stanza: " + line, 'V');
                                }
                            } else if (line.startsWith(regkey_CONFIGQMGR_NAMELOG)) {
                                state++;
                                logger.log(CLASSNAME + ":", " moving to state " + state + " input=" + line);
                            } else if (!line.startsWith(regkey_CONFIGQMGR_NAME + "]") &&
                                    !line.startsWith(regkey_CONFIGQMGR_NAME + "\\")) {
                                // Leaving this queue manager's keys

                                // check if got a datapath
                                // if not set it from prefix and directory
                                if (qm_datapath.equals("")) {
                                    // Used when DataPath is missing. For example, Prefix C:\MQ
                                    // with Directory QM1 gives C:\MQ\qmgrs\QM1.
                                    qm_datapath = qm_prefix + File.separator + "qmgrs" + File.separator + qm_directory;
                                }
                                // if not already found the log from the registry then try
                                // the qm.ini file
                                if (!logFound) {
                                    try {
                                        // A LogPath already read from the Log subkey takes
                                        // priority. qm.ini is tried only when none was found.
                                        qm_log = QmIniFile.getLogDirectory(qm_datapath + File.separator + "qm.ini", logger);
                                        logFound = true;
                                    } catch (Exception io) {
                                        logger.log("Exception reading QM.ini - skipping qmgr");
                                    }
                                }
                                // check if new qm found
                                if (found_qm && logFound) {
                                    // add the qm we just found
                                    addQm(qm_name, qm_datapath, qm_directory, qm_log, qm_installation);
                                    // flag it has been handled
                                    found_qm = false;
                                    logFound = false;
                                }
                                // reset qm settings
                                qm_name = "";
                                qm_prefix = "";
                                qm_directory = "";
                                qm_log = "";
                                qm_installation = "";
                                qm_datapath = "";
                                // if its another queue manager stanza we go back to state 2 and re-parse the line
                                if (line.startsWith(REGKEY_CONFIGQMGR) && !line.startsWith(REGKEY_CONFIGQMGRBASE)) {
                                    state = 2;
                                    bReadLine = false;
                                } else {
                                    state += 2;
                                }
                                logger.log(CLASSNAME + ":", " moving to state " + state + " input=" + line);
                            }
                        }
                        break;
                        case 4: //looking for LogPath=<path>
                            // Once LogPath is set, the next non-blank line goes back to state 3,
                            // where it is parsed again: it may be the next queue manager's key.
                            if (!logFound) {
                                Pattern p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                                Matcher m = p.matcher(line);
                                // if its a property
                                if (m.matches()) {
                                    logger.log(CLASSNAME, "found " + line);
                                    // determine which variables to set
                                    // Queue Manager LogPath
                                    if (0 == m.group(1).compareToIgnoreCase("LogPath")) {
                                        qm_log = StringSubstitution.replaceLiterals(m.group(2),
                                                "\\\\", "\\");
                                        logFound = true;
                                    }
                                }
                            } else {
                                state--;
                                bReadLine = false;
                                logger.log(CLASSNAME + ":", " moving back to state " + state + " input=" + line);
                            }
                            break;
                        case 5: // looking for next entry in QueueManager
                            // If:
                            // > at .......\qmgrname] line
                            // Then: back to state 2
                            if (line.startsWith(REGKEY_CONFIGQMGR) && !line.startsWith(REGKEY_CONFIGQMGRBASE)) {
                                state = 2;
                                logger.log(CLASSNAME + ":", " moving to state " + state + " input=" + line);
                            }
                            break;
                        case 6: // all done thanks
                            looking = false;
                            break;
                        case 7: // looking for ..\IBM\WebSphere MQ]
                            // REGKEY_NEWROOT has no brackets, so they are added here to match the
                            // key line.
                            if (line.equals("[" + REGKEY_NEWROOT + "]")) {
                                logger.log(CLASSNAME, "found ..\\WebSphere MQ]", 'V');
                                state++;
                                logger.log(CLASSNAME + ":", " moving to state " + state + " input=" + line);
                            }
                            break;
                        case 8: // looking for WorkPath=C:\Program_Files\IBM\WebSphere_MQ
                            {
                                Pattern p = Pattern.compile("\\s*\"(.+)\"=\"(.+)\"\\s*");
                                Matcher m = p.matcher(line);
                                // if its a property
                                if (m.matches()) {
                                    logger.log(CLASSNAME, "found " + line);
                                    // check if it's the workpath
                                    if (m.group(1).equalsIgnoreCase("WorkPath")) {
                                        setWork_path(StringSubstitution.replaceLiterals(m.group(2),
                                                "\\\\", "\\"));
                                    }
                                    // if not a property then we are done (i.e. starts with "[")
                                } else {
                                    // Under the new root only the properties just after the root
                                    // key are read. The first key or other non-property line ends
                                    // parsing.
                                    looking = false;
                                }
                            }
                            break;
                    default:
                        // shouldn't be able to get to here.
                        break;
                } // switch

            } // while

            reader.close();
            // if Configuration not found in registry, discard the list
            if (!rootkey.equals(REGKEY_NEWROOT) && !found_config) {
                logger.log("Did not find Configuration in registry - " +
                        "previous values must be from primary");
                logger.log("qm_list has " + qm_list.size() + " entries in it (should be 0)");
                qm_list = null;
            }
        } // if we get the reader
    }

    /**
     * @param qm_name
     * @param qm_datapath
     * @param qm_directory
     * @param qm_log
     * @param qm_installation
     */
    private void addQm(String qm_name, String qm_datapath, String qm_directory,
            String qm_log, String qm_installation) {
        logger.log(CLASSNAME, "adding qm: " + qm_name + ", inst: " + qm_installation + ", data: " + qm_datapath + ", log: " + qm_log);
        QM qm = new QM(qm_name, qm_datapath, qm_directory, qm_log, qm_installation);
        qm_list.add(qm);
    }

    /**
     * @return the queue managers found, or null if none could be read
     */
    public ArrayList getQueueManagers() {
        return qm_list;
    }

    /**
     * @param line
     * @return false for a subsection of the current queue manager other than its Log key
     */
    private boolean validLine(String line) {
        boolean isValid = true;
        // if we have found the current qmgr and it is the main qmgr only
        // section thats what we want at the moment
        if (!regkey_CONFIGQMGR_NAME.equalsIgnoreCase("") &&
                !regkey_CONFIGQMGR_NAMELOG.equalsIgnoreCase("")) {
            if (line.startsWith(regkey_CONFIGQMGR_NAME + File.separator)
                    && (!line.equalsIgnoreCase(regkey_CONFIGQMGR_NAMELOG + "]"))) {
                isValid = false;
            }
        }
        return isValid;
    }
}
