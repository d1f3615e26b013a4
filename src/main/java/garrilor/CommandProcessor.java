package garrilor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <P>
 * Encapsulate command running.
 * <P>
 * Commands are run through the platform shell, optionally in a per-section
 * working directory passed to <CODE>Runtime.exec</CODE>.
 */
public class CommandProcessor
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    /**
    * The SCCS source identifier.
    */
    public static final String SCCSID =
        "@(#) com.ibm.mq.tools.ras/src/garrilor/CommandProcessor.java, clienttools, k701, k701-112-140304  1.9.1.7 13/06/03 11:55:29";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                        "63H9336 " +
                                                        "(c) Copyright IBM Corp. 2005, 2008. " +
                                                        "All Rights Reserved. " +
                                                        "US Government Users Restricted Rights - " +
                                                        "Use, duplication or disclosure " +
                                                        "restricted by GSA ADP Schedule Contract with " +
                                                        "IBM Corp.";
    private Runtime rt;
    private String OS_NAME;
    private boolean demoMode;
    private Logger logger;

    /**
     * Class specific initialization.
     * @param zf the zipFolder set up by Zipper
     * @param demoMode  if true then the commands arent executed
     * @param os_name the operating system name
     * @param p_logger the logger to write to
     * @see Zipper
     */
    private void init(ZipFolder zf, boolean demoMode, String os_name, Logger p_logger)
    {
        rt = Runtime.getRuntime();
        OS_NAME = os_name;
        this.demoMode = demoMode;
        logger = p_logger;
    }
    /**
     * @param zf the zipFolder set up by Zipper
     * @param demoMode  if true then no commands are executed
     * @param os_name the operating system name
     * @param logger the logger to write to
     * @see Zipper
     */
    public CommandProcessor(ZipFolder zf, boolean demoMode, String os_name, Logger logger)
    {
        init(zf, demoMode, os_name, logger);
    }
    /**
     * Run a command and wait for it to complete, at most for the specified 'timeout'
     * length before resuming processing.
     * <p>
     * If a section name is given the command runs in a directory of that name
     * under the work directory.
     * @param cmd the command string to issue
     * @param timeout the timout in seconds after which we resume processing regardless of the command.
     * @param sectionName the section the command belongs to, may be null or empty
     * @exception Exception if the command fails or does not finish within the timeout.
     */
    private synchronized void runCommand(String cmd, int timeout, String sectionName)
        throws Exception
    {
        String msg = "Executing: '"+cmd;

        if ( timeout > 0 )
        {
            msg += "' with a timeout of "+timeout;
        }
        else
        {
            msg += "' with an indefinite timeout!";
        }
        logger.log(msg);

        //Obtain the working directory for the command based on the sectionName:
        //an output directory with that sectionname is made and used as the working dir.

        //if sectionName is null or empty we keep the default (null), so the command runs in the default working dir
        File toUse = null;
        if ( sectionName!=null  && 0 != sectionName.length() )
        {
            boolean created = true;
            String working_directory = Zipper.WORK_DIRECTORY_NAME;
            File f = new File( working_directory+File.separator+sectionName);

            if(!f.exists())
            {
                if (!f.mkdirs())
                {
                    logger.log("Failed to create directory "+sectionName+", using default working directory");
                    created = false;
                }
            }
            else if (!f.isDirectory())
            {
                logger.log(working_directory+File.separator+sectionName+" exists but is not a directory, using default working directory");
                created = false;
            }

            if (created)
            {
                toUse = f;
            }
        }

        Process proc = null;
        // OS_NAME must exactly match "Windows" or "OS/400". Any other value uses /bin/sh.
        if ( !OS_NAME.equals("Windows") )
        {
            if ( OS_NAME.equals("OS/400"))
            {
                proc = rt.exec(new String[] { "/bin/qsh","-c",cmd },null,toUse);
            }
            else
            {
                proc = rt.exec(new String[] { "/bin/sh", "-c", cmd },null,toUse);
            }
        }
        else
        {
            proc = rt.exec(new String[] { "cmd","/C",cmd },null,toUse);
        }
        // What the command line does not redirect itself is read and dropped, so a full pipe
        // never stalls the command.
        drain(proc.getInputStream());
        drain(proc.getErrorStream());

        // 99 is kept if the timeout expires before exit. Because it is above 0, a timed-out
        // process is destroyed and reported as a failure.
        int exitVal = 99;
        if ( timeout > 0 )
        {
            /* Timeout is in seconds and we check every 1/10 sec,
            * so translate it into tenths */
            int count = ((timeout)*10);
            while ( count > 0 )
            {
                try
                {
                    exitVal = proc.exitValue();
                    count = 0;
                }
                catch ( IllegalThreadStateException e )
                {
                    // Sleep interruption is not caught here and propagates out as a failure.
                    Thread.sleep(100); //1/10 sec
                    count--;
                }
            }
        }
        else
        {
            try
            {
                exitVal = proc.waitFor();
            }
            catch (InterruptedException ie)
            {
                logger.log("CommandProcessor","cmd: '" + cmd + "' failed due to: " + ie.toString());
            }
        }
        // A shell's children outlive it, so a timed-out command's own processes are stopped too.
        proc.descendants().forEach(ProcessHandle::destroy);
        proc.destroy();
        // Negative exit values are not treated as errors.
        if ( exitVal > 0 )
        {
            throw new Exception("ERROR: runCommand: process exitValue = "+exitVal);
        }
    }
    private static void drain(final InputStream in)
    {
        Thread reader = new Thread(() ->
        {
            try
            {
                in.transferTo(OutputStream.nullOutputStream());
            }
            catch (IOException e)
            {
                // the command has gone, and its output with it
            }
        });
        reader.setDaemon(true);
        reader.start();
    }
    /**
     * Talk nicely to runCommand about the command to be executed.
     * <p>
     * If not in demoMode then try to run it once, if for some reason it fails - dont
     * go punishing the machine any more.
     * @param command the command string to issue
     * @param timeout the amount of time to allow before resuming processing.
     */
    public synchronized void run(String command, int timeout)
    {
        run(command,timeout,"");
    }

    /**
     * Failures are only logged, never rethrown, so callers cannot tell success from failure.
     */
    public synchronized void run(String command, int timeout, String sectionName)
    {
        String cmd = command;
        if ( demoMode )
        {
            logger.log("run: "+cmd);
        }
        else
        {
            if ( OS_NAME.equals("Windows") )
            {
                // On Windows the command gets "cmd /C" twice, once here and once in runCommand.
                cmd = "cmd /C "+cmd;
            }

            try
            {
                runCommand(cmd,timeout, sectionName);

            }
            catch ( Exception e )
            {
                logger.log("    command "+cmd);
                logger.log("    failed with following message:");
                logger.log("    "+e.getMessage());
            }
        }
    }
}
