/*
 * Tests reading queue manager settings from mqs.ini with MqIniFile, from qm.ini with QmIniFile,
 * and from registry export files with WinRegistry. Results are compared as the strings
 * Installation.describe builds: "name dataPath logPath mangledName installationName". export
 * writes files the way the Windows registry editor does, in UTF-16LE with a byte order mark and
 * CRLF lines. key reads WinRegistry's private root key names, so the key lines match what it looks
 * for.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFilesTest
{
    @TempDir
    Path dir;

    private static Logger logger;

    @BeforeAll
    static void logger() throws Exception
    {
        logger = new Logger();
        // The parsers read Registry.OS_NAME, which a Registry sets, as in Zipper's run.
        new Registry(null, false, null, 10);
    }

    @Test
    void mqsIniGivesEachQueueManagerWithItsDataAndLogPaths() throws Exception
    {
        // QM1's qm.ini sits in its DataPath, where its log path is read.
        Files.createDirectories(dir.resolve("qm1"));
        Files.writeString(dir.resolve("qm1/qm.ini"), "Log:\n   LogPath=/logs/QM1\n");
        // Lines starting with # are comments and a blank line separates stanzas. QM.2 gives Name
        // and Directory different spellings, so the two fields can be told apart in the result.
        Path mqsIni = Files.writeString(dir.resolve("mqs.ini"), String.join("\n",
            "#* mqs.ini of the test's own *#",
            "AllQueueManagers:",
            "   DefaultPrefix=/var/mqm",
            "LogDefaults:",
            "   LogDefaultPath=" + dir + "/log",
            "QueueManager:",
            "   Name=QM1",
            "   Prefix=" + dir,
            "   Directory=QM1",
            "   DataPath=" + dir + "/qm1",
            "",
            "QueueManager:",
            "#  no DataPath and no qm.ini",
            "   Name=QM.2",
            "   Prefix=" + dir,
            "   Directory=QM!2",
            "   InstallationName=Installation2"));

        // QM1 takes its DataPath and the qm.ini LogPath; its installation name is empty, hence the
        // trailing space. QM.2 has no DataPath, so its data path is Prefix/qmgrs/Directory. With
        // no qm.ini, its log path is LogDefaultPath/Directory, that is dir/log/QM!2, and its
        // mangled name is the Directory.
        assertEquals(List.of("QM1 " + dir + "/qm1 /logs/QM1 QM1 ",
                             "QM.2 " + dir + "/qmgrs/QM!2 " + dir + "/log/QM!2 QM!2 Installation2"),
                     Installation.describe(new MqIniFile(mqsIni.toString(), logger).getQueueManagers()));
    }

    @Test
    void qmIniLogPathIsReadFromTheLogStanzaOnly() throws Exception
    {
        Path qmIni = Files.writeString(dir.resolve("qm.ini"),
            "Service:\n   LogPath=/not/this\nLog:\n   LogPrimaryFiles=3\n   # comment\n   LogPath=/logs/QM1\n");
        // The Service stanza's LogPath and the comment line are passed over; only the LogPath
        // inside Log: counts.
        assertEquals("/logs/QM1", QmIniFile.getLogDirectory(qmIni.toString(), logger));

        Files.writeString(qmIni, "Log:\n   LogPrimaryFiles=3\nChannels:\n   LogPath=/not/this\n");
        // A LogPath after a later header belongs to that stanza, so Log: has none and the result
        // is the empty string.
        assertEquals("", QmIniFile.getLogDirectory(qmIni.toString(), logger));

        // A missing qm.ini is an IOException, not an empty result.
        assertThrows(IOException.class, () -> QmIniFile.getLogDirectory(dir + "/none/qm.ini", logger));
    }

    private static String key(String name) throws Exception
    {
        // getDeclaredField reaches a private field and setAccessible lets it be read; get(null)
        // works because the field is static.
        Field field = WinRegistry.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    private Path export(String... lines) throws Exception
    {
        // Lines are joined with CRLF and encoded as UTF-16LE, two bytes per character.
        byte[] text = ("Windows Registry Editor Version 5.00\r\n\r\n" + String.join("\r\n", lines) + "\r\n")
                      .getBytes(StandardCharsets.UTF_16LE);
        // Two more bytes hold the byte order mark FF FE in front; every call overwrites the same
        // reg.out.
        byte[] exported = new byte[text.length + 2];
        exported[0] = (byte) 0xFF;
        exported[1] = (byte) 0xFE;
        System.arraycopy(text, 0, exported, 2, text.length);
        return Files.write(dir.resolve("reg.out"), exported);
    }

    @Test
    void registryExportOfTheNewerKeyGivesItsWorkPath() throws Exception
    {
        String root = key("REGKEY_NEWROOT");
        Path file = export("[" + root + "]", "\"WorkPath\"=\"C:\\\\ProgramData\\\\Data\"", "",
                           "[" + root + "\\Installation1]", "\"WorkPath\"=\"C:\\\\other\"");

        // Backslashes are doubled in the file, as an export writes them, and come back single. The
        // root key's own WorkPath is used, not the one under its Installation1 subkey.
        assertEquals("C:\\ProgramData\\Data", new WinRegistry(file.toString(), root, logger).getWork_path());
    }

    @Test
    void registryExportOfTheOlderKeyGivesTheQueueManagersWithAQmIni() throws Exception
    {
        String root = key("REGKEY_OLDROOT");
        String qmgrs = root + "\\Configuration\\QueueManager";
        Files.createDirectories(dir.resolve("qm1"));
        Files.writeString(dir.resolve("qm1/qm.ini"), "Log:\n   LogPath=/logs/QM1\n");
        // Key lines here are the field's value with only "]" appended, and WinRegistry below gets
        // that value less its first character.
        Path file = export(root + "]", "\"WorkPath\"=\"C:\\\\Old\"", "",
                           root + "\\Configuration]", "",
                           qmgrs + "]", "",
                           qmgrs + "\\QM1]", "\"Name\"=\"QM1\"", "\"Prefix\"=\"C:\\\\MQ\"", "\"Directory\"=\"QM1\"",
                           "\"DataPath\"=\"" + dir + "/qm1\"", "\"InstallationName\"=\"Installation1\"", "",
                           qmgrs + "\\QM1\\Log]", "\"LogPath\"=\"C:\\\\logs\\\\QM1\"", "",
                           qmgrs + "\\QM2]", "\"Name\"=\"QM2\"", "\"Prefix\"=\"" + dir + "\"", "\"Directory\"=\"QM2\"", "",
                           root + "\\Configuration\\Services]");

        WinRegistry registry = new WinRegistry(file.toString(), root.substring(1), logger);
        assertEquals("C:\\Old", registry.getWork_path());
        // Here the Log subkey is not matched (its key is built with File.separator) and the log
        // path comes from qm.ini; QM2 has no qm.ini and is skipped.
        assertEquals(List.of("QM1 " + dir + "/qm1 /logs/QM1 QM1 Installation1"), Installation.describe(registry.getQueueManagers()));

        // An export that ends in the last queue manager's keys.
        file = export(root + "]", root + "\\Configuration]", qmgrs + "]",
                      qmgrs + "\\QM1]", "\"Name\"=\"QM1\"", "\"DataPath\"=\"" + dir + "/qm1\"");
        registry = new WinRegistry(file.toString(), root.substring(1), logger);
        // The file ends straight after QM1's values, with no key line after them, and QM1 is still
        // returned. With no Directory and no InstallationName, both names are empty, hence two
        // trailing spaces.
        assertEquals(List.of("QM1 " + dir + "/qm1 /logs/QM1  "), Installation.describe(registry.getQueueManagers()));
    }
}
