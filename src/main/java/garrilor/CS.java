/*
 * Gathers the local MQ installation's version, install, executable and data directories, plus one
 * QM record per queue manager built from that manager's keys and its log attributes. All querying
 * happens in the constructor, between CommonServices.processInitialize and processTerminate; the
 * getters only return what was gathered. Any failure is caught, its message is kept and the ok
 * flag is cleared, so callers should check isOk before relying on the other values.
 */
package garrilor;

import com.ibm.mq.commonservices.internal.trace.Trace;
import com.ibm.mq.commonservices.internal.utils.CommonServices;
import com.ibm.mq.commonservices.internal.utils.NativeCalls;
import com.ibm.mq.commonservices.internal.utils.QueryValue;
import com.ibm.mq.commonservices.internal.utils.QueueManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CS
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";

    /**
    * The SCCS source identifier.
    */
    public static final String SCCSID =
        "@(#) com.ibm.mq.tools.ras/src/garrilor/CS.java, clienttools, k701, k701-112-140304  1.2.1.6 12/05/10 17:06:42";

    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                        "63H9336 " +
                                                        "(c) Copyright IBM Corp. 2005, 2008. " +
                                                        "All Rights Reserved. " +
                                                        "US Government Users Restricted Rights - " +
                                                        "Use, duplication or disclosure " +
                                                        "restricted by GSA ADP Schedule Contract with " +
                                                        "IBM Corp.";
    private Trace trace;
    private String mq_directory;
    private String mq_ver;
    private String exe_directory;
    private String install_directory;
    /**
     * Starts empty so getError returns "" when gathering succeeded.
     */
    private String error_message = "";
    private ArrayList qm_list;
    /**
     * Stays true unless the constructor catches a Throwable.
     */
    private boolean ok = true;

	protected Logger logger = null;

	/**
	 * Used only when a queue manager has no DataPath.
	 */
	private String QM_DIR = File.separator+"qmgrs";

	public CS()
    {
    	logger = Logger.getInstanceOf();
        ArrayList qms = null;

        try
        {
            trace = Trace.getDefault();
            CommonServices.processInitialize(trace);

            mq_ver = QueryValue.queryVersionAsString(trace);
            install_directory = QueryValue.queryInstallDir(trace);
            exe_directory = QueryValue.queryExecDir(trace);

            mq_directory = QueryValue.queryGeneralDataLib(trace);
            // If anything above fails, the list is never created and getQm_list returns null.
            qms = QueueManager.getListOfQueueManagers(trace);
            qm_list = new ArrayList();

            Iterator it = qms.iterator();

            while ( it.hasNext() )
            {
                String qmn = (String) it.next();

                logger.log("Processing QueueManager "+qmn);
                String qmdir = QueueManager.getQueueManagerKey(trace, qmn, "Directory");
                String qmpref = QueueManager.getQueueManagerKey(trace, qmn, "Prefix");
                String qmInstallation = QueueManager.getQueueManagerKey(trace, qmn, "InstallationName");
                String qmdatapath = QueueManager.getQueueManagerKey(trace, qmn, "DataPath");
                // For example, prefix "P" and directory "QM1" give "P/qmgrs/QM1" where the
                // separator is "/".
                if (qmdatapath == null || qmdatapath.equals(""))
                {
					logger.log("No datapath value, using default prefixed based directory");
                	qmdatapath = qmpref+QM_DIR+File.separator+qmdir;
                }
                String qmLog = "";
                String logString = NativeCalls.getAttrs(trace,qmn,"Log");
				// The attribute string alternates names and values on separate lines, so a value
				// sits on the line after its name.
				String[] values = logString.split("\n");
				for (int i=0; i<values.length; i++)
				{
					if (values[i].equals("LogPath"))
					{
						// For "A\n1\nLogPath\nX" this yields "X"; if no LogPath line is found,
						// qmLog stays "".
						qmLog = values[i+1];
						break;
					}
				}
				logger.log("QM: '"+qmn+"'");
				logger.log("qmDataPath: '"+qmdatapath+"'");
				logger.log("qmDir: '"+qmdir+"'");
				logger.log("qmLog: '"+qmLog+"'");
				logger.log("qmInst: '"+qmInstallation+"'");

                QM qm = new QM(qmn, qmdatapath, qmdir,qmLog,qmInstallation);
                qm_list.add(qm);
            }

            // Reached only on the success path, because the catch below does not terminate.
            CommonServices.processTerminate(trace);
        }
        catch (Throwable e)
        {
        	// Throwable is caught rather than Exception, so errors from the native calls are also
        	// recorded instead of escaping the constructor.
        	error_message = e.getMessage();
        	ok = false;
        }
    }

    public boolean isOk()
    {
    	return ok;
    }

    public String getMq_directory()
    {
    	return mq_directory;
    }

    public String getError()
    {
    	return error_message ;
    }

    public String getMq_ver()
    {
    	return mq_ver;
    }

    public String getExe_directory()
    {
    	return exe_directory;
    }

    public String getInstall_directory()
    {
    	return install_directory;
    }

    /**
     * Elements are QM objects in the order the queue managers were listed.
     */
    public ArrayList getQm_list()
    {
    	return qm_list;
    }
}
