/*
 * Stand-in for the installation's common services, which are not to be had here. The folders and
 * version come from the system properties mqInstallDir, mqDataDir (default /var/mqm) and
 * mqVersion.
 */
package com.ibm.mq.commonservices.internal.utils;

import java.io.File;

import com.ibm.mq.commonservices.internal.trace.Trace;

public class QueryValue
{
    public static String queryInstallDir(Trace trace)
    {
        return System.getProperty("mqInstallDir");
    }

    public static String queryExecDir(Trace trace)
    {
        return queryInstallDir(trace) + File.separator + "bin";
    }

    public static String queryGeneralDataLib(Trace trace)
    {
        return System.getProperty("mqDataDir", "/var/mqm");
    }

    public static String queryVersionAsString(Trace trace)
    {
        return System.getProperty("mqVersion", "");
    }
}
