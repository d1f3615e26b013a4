/*
 * Builds a small installation in a test folder and points the system properties mqInstallDir,
 * mqDataDir and mqVersion at it. It also describes queue manager lists as strings for assertions,
 * and captures what an action prints. The properties are set JVM-wide and are not cleared here, so
 * they remain for later tests until one clears or resets them.
 */
package garrilor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * An installation of the tests' own for the common-services stand-in: QM1 with a DataPath, QM2
 * with only Prefix and Directory, each with a qm.ini that names its LogPath.
 */
final class Installation
{
    /**
     * Layout: install; data with mqs.ini and qmgrs/QM2; and qm1data holding QM1's qm.ini and
     * errors/ERR01.LOG. QM1's LogPath ends in a slash, and RegistryTest expects it back without
     * one.
     */
    static void create(Path dir) throws IOException
    {
        Path data = dir.resolve("data");
        Files.createDirectories(dir.resolve("install"));
        Files.createDirectories(dir.resolve("qm1data/errors"));
        Files.createDirectories(data.resolve("qmgrs/QM2/errors"));
        Files.writeString(data.resolve("mqs.ini"), String.join("\n",
            "AllQueueManagers:", "   DefaultPrefix=" + data,
            "QueueManager:", "   Name=QM1", "   Prefix=" + data, "   Directory=QM1",
            "   DataPath=" + dir.resolve("qm1data"), "   InstallationName=Installation1",
            "QueueManager:", "   Name=QM2", "   Prefix=" + data, "   Directory=QM2", ""));
        Files.writeString(dir.resolve("qm1data/qm.ini"), "Log:\n   LogPrimaryFiles=3\n   LogPath=" + dir + "/log/QM1/\n");
        Files.writeString(data.resolve("qmgrs/QM2/qm.ini"), "Log:\n   LogPath=" + dir + "/log/QM2\n");
        Files.writeString(dir.resolve("qm1data/errors/ERR01.LOG"), "QM1 error log\n");
        System.setProperty("mqInstallDir", dir.resolve("install").toString());
        System.setProperty("mqDataDir", data.toString());
        System.setProperty("mqVersion", "9.3.0.0");
    }

    /** Each queue manager as "name dataPath logPath mangledName installationName". */
    static List<String> describe(ArrayList qms)
    {
        List<String> described = new ArrayList<>();
        for (Object o : qms)
        {
            QM qm = (QM) o;
            described.add(qm.getName() + " " + qm.getDataPath() + " " + qm.getLogpath() + " " + qm.getMangledName()
                          + " " + qm.getInstallationName());
        }
        return described;
    }

    interface Action
    {
        void run() throws Exception;
    }

    /** What the action prints on standard output. */
    static String console(Action action) throws Exception
    {
        // System.out is restored in finally, so a throwing action cannot leave later output
        // captured; its exception passes on and what it printed is dropped.
        PrintStream before = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(before);
        }
        return printed.toString();
    }
}
