/*
 * Stand-in for the installation's common services, which are not to be had here: the queue
 * managers are the QueueManager: stanzas of mqs.ini in the data folder (QueryValue).
 */
package com.ibm.mq.commonservices.internal.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.mq.commonservices.internal.trace.Trace;

public class QueueManager
{
    public static ArrayList getListOfQueueManagers(Trace trace) throws IOException
    {
        ArrayList names = new ArrayList();
        for (Map<String, String> stanza : stanzas(mqsIni(trace), "QueueManager"))
        {
            names.add(stanza.get("Name"));
        }
        return names;
    }

    /** The value of the key in the queue manager's stanza of mqs.ini, "" where it is absent. */
    public static String getQueueManagerKey(Trace trace, String qmName, String key) throws IOException
    {
        for (Map<String, String> stanza : stanzas(mqsIni(trace), "QueueManager"))
        {
            if (qmName.equals(stanza.get("Name")))
            {
                return stanza.getOrDefault(key, "");
            }
        }
        throw new IOException("Queue manager " + qmName + " is not in " + mqsIni(trace));
    }

    private static File mqsIni(Trace trace)
    {
        return new File(QueryValue.queryGeneralDataLib(trace), "mqs.ini");
    }

    /** The key=value pairs of each stanza headed "name:" in the ini file, in file order. */
    static List<Map<String, String>> stanzas(File ini, String name) throws IOException
    {
        List<Map<String, String>> found = new ArrayList<>();
        Map<String, String> current = null;
        for (String line : Files.readAllLines(ini.toPath()))
        {
            line = line.trim();
            int equals = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
            {
                continue;
            }
            if (equals < 0 && line.endsWith(":"))
            {
                current = line.equalsIgnoreCase(name + ":") ? new LinkedHashMap<>() : null;
                if (current != null)
                {
                    found.add(current);
                }
            }
            else if (current != null && equals > 0)
            {
                current.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return found;
    }
}
