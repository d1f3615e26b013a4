/*
 * Stand-in for the installation's common services, which are not to be had here. An installation
 * is configured when the system property mqInstallDir names a folder; without one,
 * processInitialize throws, as on a machine with no installation.
 */
package com.ibm.mq.commonservices.internal.utils;

import java.io.File;

import com.ibm.mq.commonservices.internal.trace.Trace;

public class CommonServices
{
    public static void processInitialize(Trace trace) throws Exception
    {
        String installDir = System.getProperty("mqInstallDir");
        if (installDir == null || !new File(installDir).isDirectory())
        {
            throw new Exception("No installation is configured: mqInstallDir (" + installDir + ") is not a folder");
        }
    }

    public static void processTerminate(Trace trace)
    {
    }
}
