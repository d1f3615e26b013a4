/*
 * Reads a configuration file line by line through a state machine and builds a list of QM objects,
 * one per QueueManager stanza that follows an AllQueueManagers header. Key=value lines inside a
 * stanza fill temporary fields. The next QueueManager header, or the end of the file, turns them
 * into a QM through addQm and clears them. A LogDefaultPath value read earlier supplies the
 * fallback log root. All parsing happens in the constructor, and getQueueManagers returns the
 * resulting list.
 */
package garrilor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MqIniFile
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/MqIniFile.java, clienttools, k701, k701-112-140304  1.4.1.7 12/01/27 16:50:33";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                       "63H9336 " +
                                                       "(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
                                                       "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                                       "restricted by GSA ADP Schedule Contract with IBM Corp.";

    private Logger logger;
    /**
     * Filled only by the constructor through addQm, in file order; getQueueManagers returns this
     * same list.
     */
    private ArrayList qm_list;

    public MqIniFile(String filename, Logger logger) throws Exception
    {
        this.logger = logger;
        qm_list = new ArrayList();
        String str;

        logger.log("MqIniFile", "opening file " + filename);
        BufferedReader in = new BufferedReader(new FileReader(filename));


        final int   HUNTING_QM = 0;
        final int   HUNTING_FOR_FIELD = 1;
        final int   FIELDS = 2;
        final int   LOG_DEFAULTS = 3;
        final int   OUT = 4;

        int  state = HUNTING_QM;
        boolean ok = true;
        // Set at the first QueueManager header; it tells the end-of-file step that a pending
        // stanza must be added.
        boolean found_qm = false;

        String qm_name = "";
        String qm_prefix = "";
        String qm_datapath = "";
        String qm_library = "";
        String qm_directory = "";
        String default_log = "";
        String qm_installation = "";


        while (ok)
        {


            try
            {
                str = in.readLine();
            }
            catch (IOException e)
            {
                in.close();
                throw e;
            }

            // End of file switches straight to OUT, so no case below reads the null string.
            if (str == null)
            {
                state = OUT;
            }
            else
            {
                str = str.trim( ) ;
            }

            switch (state)
            {
            case HUNTING_QM:
            {

                // Lines before this header, including any QueueManager stanzas, are ignored. A
                // file without it yields an empty list.
                if (0 == str.compareToIgnoreCase("AllQueueManagers:"))
                {
                    state = HUNTING_FOR_FIELD;
                }
                else if (str.startsWith("#"))
                {
                    // its a comment
                }
            }
            break;

            case LOG_DEFAULTS:
            {
                // The greedy first group takes everything up to the last '=', so "a=b=c" gives key
                // "a=b" and value "c". Keys must sit directly against '=': "LogDefaultPath = x"
                // yields key "LogDefaultPath ", which matches nothing.
                Pattern pattern = Pattern.compile("\\s*(.+)=(.+)\\s*");
                Matcher match = pattern.matcher(str);

                if (match.matches())
                {
                    if (0 == match.group(1).compareToIgnoreCase("LogDefaultPath"))
                    {
                        default_log = match.group(2);

                        // Only a LogDefaultPath line, or a line that is not key=value, ends this
                        // state; other keys keep the parser here.
                        state = HUNTING_FOR_FIELD;
                    }
                }
                else
                {
                    // line is probably empty, try again
                    state = HUNTING_FOR_FIELD;
                }
            }
            break;

            case HUNTING_FOR_FIELD:
            {


                // After a QueueManager header the parser stays in FIELDS until the end of the file
                // and no longer recognises LogDefaults. So LogDefaultPath takes effect only before
                // the first stanza.
                if (0 == str.compareToIgnoreCase("QueueManager:"))
                {
                    found_qm = true;
                    state = FIELDS;
                }
                else if (0 == str.compareToIgnoreCase("LogDefaults:"))
                {
                    state = LOG_DEFAULTS;
                }
                else if (str.startsWith("#"))
                {
                    // its a comment
                }
            }
            break;

            case FIELDS:
            {
                Pattern p = Pattern.compile("\\s*(.+)=(.+)\\s*");
                Matcher m = p.matcher(str);

                if (m.matches())
                {
                    logger.log("MqIniFile", "found " + str);
                    // Keys match case-insensitively. Unrecognised keys are logged and ignored, and
                    // a repeated key keeps its last value.
                    if (0 == m.group(1).compareToIgnoreCase("Name"))
                    {
                        qm_name = m.group(2);
                    }
                    else if (0 == m.group(1).compareToIgnoreCase("Prefix"))
                    {
                        qm_prefix = m.group(2);
                    }
                    else if (0 == m.group(1).compareToIgnoreCase("DataPath"))
                    {
                        qm_datapath = m.group(2);
                    }
                    else if (0 == m.group(1).compareToIgnoreCase("Library"))
                    {
                        qm_library = m.group(2);
                    }
                    else if (0 == m.group(1).compareToIgnoreCase("Directory"))
                    {
                        qm_directory = m.group(2);
                    }
                    else if (0 == m.group(1).compareToIgnoreCase("InstallationName"))
                    {
                        qm_installation = m.group(2);
                    }

                    state = FIELDS;
                }
                else if (0 == str.compareToIgnoreCase("QueueManager:"))
                {
                    logger.log("QM name: " + qm_name);
                    logger.log("QM pre: " + qm_prefix);
                    logger.log("QM data: " + qm_datapath);
                    logger.log("QM Lib: " + qm_library);
                    logger.log("QM Dir: " + qm_directory);
                    logger.log("QM Inst: " + qm_installation);
                    // Without DataPath the path is built from Prefix and Directory. For example,
                    // Prefix "/data" and Directory "QMA" give "/data/qmgrs/QMA" when the separator
                    // is '/'.
                    if (qm_datapath.equals(""))
                    {
                        // no data path present so calculate it
                        qm_datapath = qm_prefix + File.separator + "qmgrs" + File.separator + qm_directory;
                    }
                    addQm(qm_name, qm_datapath, qm_library, qm_directory, qm_installation, default_log);

                    // reset any stored values
                    qm_name="";
                    qm_datapath="";
                    qm_prefix="";
                    qm_library="";
                    qm_directory = "";
                    qm_installation="";

                    state = FIELDS;
                }
            }
            break;

            case OUT:
            {
                ok = false;

                // OUT runs once, after the last line, so the final stanza, which no later header
                // closes, is added here.
                if (found_qm)
                {
                    // catch the case of the last queue manager entry in the file.
                    logger.log("QM name: " + qm_name);
                    logger.log("QM pre: " + qm_prefix);
                    logger.log("QM data: " + qm_datapath);
                    logger.log("QM Lib: " + qm_library);
                    logger.log("QM Dir: " + qm_directory);
                    logger.log("QM Inst: " + qm_installation);


                    if (qm_datapath.equals(""))
                    {
                        // no data path present so calculate it
                        qm_datapath = qm_prefix + File.separator + "qmgrs" + File.separator + qm_directory;
                    }
                    addQm(qm_name, qm_datapath, qm_library, qm_directory, qm_installation, default_log);
                }
            }
            break;

            default:
                break;
            }
        }
        in.close();
    }

    /**
     * Takes the log directory from the qm.ini in the manager's data path. If that read throws
     * IOException or returns "", it falls back to default_log plus the directory name, so "/logs"
     * and "QMA" give "/logs/QMA". If no LogDefaultPath was read, default_log is "" and the result
     * is the separator plus the name.
     */
    private void addQm(String qm_name, String qm_data, String qm_library, String qm_directory, String qm_installation, String default_log)
    {
        String qm_log = "";

        try
        {
            qm_log = QmIniFile.getLogDirectory(qm_data + File.separator + "qm.ini", logger);
        }
        catch (IOException io)
        {
            logger.log("IO exception reading QM.ini");
        }
        if (qm_log.equals(""))
        {
            logger.log("Failed to get log directory from QM.ini, using default");
            qm_log = default_log + File.separator + qm_directory;
        }

        logger.log("MqIniFile", "adding qm: " + qm_name + ", inst: " + qm_installation + ", data: " + qm_data + ", log: " + qm_log);

        // The stanza's Directory value is passed as the QM's mangled name.
        QM qm = new QM(qm_name, qm_data, qm_directory, qm_log, qm_installation);
        qm_list.add(qm);
    }

    public ArrayList getQueueManagers()
    {
        return qm_list;
    }
}
