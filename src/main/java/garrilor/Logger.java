/*
 * Writes timestamped lines to a console.log file and can echo the bare message text to standard
 * output. Lines logged while no file is open are held in memory and written out by the next
 * setFile. Console echo follows three states: normal lines, progress lines that overwrite one
 * another with a carriage return, and one-line error reports that interrupt progress output. The
 * first Logger constructed is kept for getInstanceOf.
 */
package garrilor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Logger
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/Logger.java, clienttools, k701, k701-112-140304  1.6.1.6 13/11/14 13:26:38";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                       "63H9336 " +
                                                       "(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
                                                       "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                                       "restricted by GSA ADP Schedule Contract with IBM Corp.";
    /**
     * Set only by the first constructor call; later instances work but never replace it. It stays
     * null until some Logger is built.
     */
    private static Logger the_logger = null;
    private FileOutputStream out; // declare a file output object
    private PrintStream      ps = null; // declare a print stream object
    private ArrayList store; // an array of strings that buffers data if the output file
    // isnt set up yet
    private boolean verboseMode;
    private StringWriter sw;
    private PrintWriter pw;
    /**
     * Normal prints each message on its own line. Progress rewrites the current line. ErrorReport
     * prints one "error: " line and then returns to Progress.
     */
    private final static int LogStateNormal = 0;
    private final static int LogStateProgress = 1;
    private final static int LogStateErrorReport = 2;
    /**
     * Length of the progress message now on screen, used to blank out leftover characters. Zero
     * means no progress line is showing.
     */
    private int lastMessageLength;
    private int currentLoggingState;
    public void enableOverwriteState()
    {
        currentLoggingState = LogStateProgress;
    }
    /**
     * Leaves Progress only when a progress line is actually showing: it ends that line and resets
     * to Normal. With lastMessageLength zero the state stays Progress.
     */
    public void disableOverwriteState()
    {
        if ((currentLoggingState == LogStateProgress) && (lastMessageLength > 0))
        {
            currentLoggingState = LogStateNormal;
            lastMessageLength = 0;
            System.out.print("\n");
        }
    }
    /**
     * Only from Progress: it closes any open progress line and makes the next console message an
     * error report. In any other state it does nothing.
     */
    public void enableErrorReportState()
    {
        if (currentLoggingState == LogStateProgress)
        {
            disableOverwriteState();
            currentLoggingState = LogStateErrorReport;
        }
        //else don't do anything if the current state is not 'progress'
    }
    public boolean isVerboseMode()
    {
        return verboseMode;
    }
    public void setVerboseMode()
    {
        verboseMode = true;
        // Logged with type 'N' and no console echo, so the notice always reaches the file or the
        // buffer.
        log("", "running in verbose mode ", 'N');
    }
    // constructor
    public Logger() throws IOException
    {
        out = null;
        verboseMode = false;
        store = new ArrayList();
        sw = new StringWriter();
        pw = new PrintWriter(sw);
        currentLoggingState = LogStateNormal;
        lastMessageLength = 0;
        if (the_logger == null)
        {
            the_logger = this;
        }
    }
    public static Logger getInstanceOf()
    {
        return the_logger;
    }
    public void setFile(String path) throws Exception
    {
        // Creates or truncates console.log in the given directory, then flushes the buffered lines
        // into it in order. A console.log opened before is closed first.
        if (ps != null)
        {
            ps.close();
        }
        out = new FileOutputStream(path + File.separator + "console.log");
        ps  = new PrintStream(out);
        Iterator it = store.iterator();
        while (it.hasNext())
        {
            String s = (String)(it.next());
            ps.println(s);
            ps.flush();
        }
        store.clear();
    }
    public void log(String class_name, String s, char type, boolean logToConsole)
    {
        // Messages typed 'V' pass only in verbose mode; every other type character is always
        // logged.
        boolean ok = (((type == 'V') && isVerboseMode()) || (type != 'V'));
        if (ok)
        {
            String timeStamp = getDate();
            // With no file open, before setFile or after close, the formatted line is kept in
            // store. The console echo below still happens either way.
            if ((ps == null) && (store != null))
            {
                String line = class_name + ":" + s;
                if (class_name.length() > 0)
                {
                    line = timeStamp + ":" + "     " + class_name + ":" + s;
                }
                else
                {
                    line = timeStamp + ":" + "    " + s;
                }
                store.add(line);
            }
            else
            {
                ps.print(timeStamp + ":" + "    ");
                if (class_name.length() > 0)
                {
                    ps.print(class_name + ":");
                }
                ps.println(s);
                ps.flush();
            }
            if (logToConsole)
            {
                switch (currentLoggingState)
                {
                case LogStateNormal :
                {
                    // Console output carries only the message text, without the timestamp or class
                    // name.
                    System.out.println(s);
                }
                break;
                case LogStateProgress :
                {
                    // Example: after "Copying 120 files" (17 characters), "Done" prints "\rDone"
                    // plus 13 spaces to erase the old text. The cursor stays on that line.
                    int thisMessageLength = s.length();
                    System.out.print('\r');
                    System.out.print(s);
                    if (lastMessageLength > 0)
                    {
                        int spaces = lastMessageLength - thisMessageLength;
                        if (spaces > 0)
                        {
                            for (int spaceCount = 0; spaceCount < spaces; spaceCount++)
                            {
                                System.out.print(' ');
                            }
                        }
                    }
                    lastMessageLength = thisMessageLength;
                }
                break;
                case LogStateErrorReport :
                {
                    System.out.println("error: " + s);
                    // Error reports arise only from Progress, so this returns to it after one
                    // line. lastMessageLength stays zero until the next progress message.
                    enableOverwriteState();
                }
                break;
                }
            }
        }
    }
    public void log(String class_name, String s, char type)
    {
        log(class_name, s, type, false);
    }
    public void log(String s, boolean logToConsole)
    {
        log("", s, 'N', logToConsole);
    }
    public void log(String s)
    {
        log(s, false);
    }
    /**
     * Writes the message with the exception's stack trace appended to both the file and the
     * console, as an error report when a progress line is active. The shared StringWriter is
     * emptied afterwards, so the next trace does not repeat this one.
     */
    public void log(String s, Exception e)
    {
        e.printStackTrace(pw);
        enableErrorReportState();
        log("", s.concat(sw.toString()), 'N', true);
        sw.getBuffer().setLength(0);
    }
    public void log(String class_name, String s, boolean logToConsole)
    {
        log(class_name, s, 'N', logToConsole);
    }
    public void log(String class_name, String s)
    {
        log(class_name, s, false);
    }
    /**
     * Throws when no file is open, so a second close in a row fails.
     */
    public void close() throws Exception
    {
        if (ps!=null)
        {
            ps.close();
            ps  = null;
            out = null;
        }
        else
        {
            throw new Exception("ERROR: console file has not been opened");
        }
    }
    public String getDate()
    {
        Date date = new Date();
        String time = date.toString();
        return time;
    }
}
