/*
 * Stand-in for the installation's common services, which are not to be had here: a stanza of a
 * queue manager's qm.ini, found in its DataPath, else in Prefix/qmgrs/Directory, from mqs.ini.
 */
package com.ibm.mq.commonservices.internal.utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.ibm.mq.commonservices.internal.trace.Trace;

public class NativeCalls
{
    /** The keys and values of the stanza, each on a line of its own: a name, then its value. */
    public static String getAttrs(Trace trace, String qmName, String stanzaName) throws IOException
    {
        String dataPath = QueueManager.getQueueManagerKey(trace, qmName, "DataPath");
        if (dataPath.isEmpty())
        {
            dataPath = QueueManager.getQueueManagerKey(trace, qmName, "Prefix") + File.separator + "qmgrs"
                     + File.separator + QueueManager.getQueueManagerKey(trace, qmName, "Directory");
        }
        StringBuilder attrs = new StringBuilder();
        for (Map<String, String> stanza : QueueManager.stanzas(new File(dataPath, "qm.ini"), stanzaName))
        {
            for (Map.Entry<String, String> attr : stanza.entrySet())
            {
                attrs.append(attr.getKey()).append('\n').append(attr.getValue()).append('\n');
            }
        }
        return attrs.toString();
    }
}
