/*
 * Runs Zipper.main end to end on the installation that Installation.create builds, then checks the
 * zip it leaves, what it prints and the files its commands touch. It also tests
 * MQStringSubstitution and the checks in CommandLineArguments. The input built before each test
 * has three parts: a default command section, a section named extra whose echo runs once per queue
 * manager, and a file entry that collects each queue manager's errors folder. Commands use a
 * platform equal to os.name so that they run on this machine, and zips are found by the local host
 * name.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipperTest
{
    private static final String OS = System.getProperty("os.name");

    @TempDir
    Path dir;

    private Path input;
    private Path work;

    @BeforeEach
    void installationAndInput() throws Exception
    {
        Installation.create(dir);
        work = dir.resolve("work");
        // QM:: and QMD:: become each queue manager's name and data path, and SQM:: in the output
        // name gives extra/qm_QM1.stdout and extra/qm_QM2.stdout; detail='*' takes every file in
        // QMD::/errors.
        input = xml("input.xml",
            "<commands platform='" + OS + "'>",
            "  <command name='echo' args='default MQ::' output='default'/>",
            "</commands>",
            "<commands platform='" + OS + "' section='extra'>",
            "  <command name='echo' args='QM:: QMD::' output='qm_SQM::' qm='*'/>",
            "</commands>",
            "<files platform='" + OS + "'>",
            "  <file path='QMD::/errors' detail='*' qm='*'/>",
            "</files>");
    }

    private Path xml(String name, String... lines) throws Exception
    {
        return Files.writeString(dir.resolve(name), "<body>\n" + String.join("\n", lines) + "\n</body>\n");
    }

    private static Set<String> entries(Path zip) throws Exception
    {
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip.toFile()))
        {
            // A TreeSet sorts the names, so a failing comparison prints them in order; equality
            // with any other Set is unaffected.
            return z.stream().map(e -> e.getName()).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    private static String content(Path zip, String entry) throws Exception
    {
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip.toFile()))
        {
            // Decoded with the platform charset; for an absent entry getEntry gives null and the
            // read fails here.
            return new String(z.getInputStream(z.getEntry(entry)).readAllBytes());
        }
    }

    private static String host() throws Exception
    {
        return InetAddress.getLocalHost().getHostName();
    }

    @Test
    void runGathersCommandsFilesAndInputsIntoTheZip() throws Exception
    {
        // The file goes under $HOME because custom.xml collects $HOME with this file's name as
        // detail; it is deleted after the run even when the run fails.
        Path home = Files.createTempFile(Path.of(System.getenv("HOME")), "garrilor", ".txt");
        Path custom = xml("custom.xml",
            "<commands platform='" + OS + "'><command name='echo' args='custom' output='custom'/></commands>",
            "<files platform='" + OS + "'><file path='$HOME' detail='" + home.getFileName() + "'/></files>");
        try
        {
            Zipper.main(new String[] {"-inputfile", input.toString(), "-custominput", custom.toString(),
                                      "-workdirectory", work.toString(), "-section", "extra", "-v"});
        }
        finally
        {
            Files.delete(home);
        }

        Path zip = work.resolve("runmqras-" + host() + ".zip");
        // Only the zip is left in the work folder.
        assertEquals(Set.of(zip.toFile()), Set.of(work.toFile().listFiles()));
        // Collected files keep their absolute path less the leading slash. Both input files,
        // console.log and the autopd environment file are added alongside the outputs.
        assertEquals(new TreeSet<>(Set.of("default.stdout", "custom.stdout", "extra/qm_QM1.stdout", "extra/qm_QM2.stdout",
                                          dir.resolve("qm1data/errors/ERR01.LOG").toString().substring(1),
                                          home.toString().substring(1),
                                          "autopdzip/autopd/autopd-collection-environment-v2.xml",
                                          "input.xml", "custom.xml", "console.log")),
                     entries(zip));
        // echo prints QM1 and its data path, followed by the newline echo adds.
        assertEquals("QM1 " + dir + "/qm1data\n", content(zip, "extra/qm_QM1.stdout"));
        // MQ:: became the install folder.
        assertEquals("default " + dir + "/install\n", content(zip, "default.stdout"));
        // With -v, console.log holds each command tag as read, with its attributes in double
        // quotes.
        assertTrue(content(zip, "console.log").contains("tag = <command name=\"echo\" args=\"custom\""));
    }

    @Test
    void sectionAndQmListChooseWhatRuns() throws Exception
    {
        Path out = Files.createDirectory(dir.resolve("out"));
        // The section's name is in the work folder's too.
        Path extraWork = dir.resolve("extra-work");
        // -section extra,nodefault drops the default section, missing only draws a warning, and
        // -qmlist QM2 keeps QM1's command from running.
        String printed = Installation.console(() ->
            Zipper.main(new String[] {"-inputfile", input.toString(), "-workdirectory", extraWork.toString(),
                                      "-section", "extra,nodefault,missing", "-qmlist", "QM2",
                                      "-outputdir", out.toString(), "-zipfile", "picked.zip"}));

        // -zipfile picked.zip becomes picked-<host>.zip in the -outputdir folder.
        Set<String> entries = entries(out.resolve("picked-" + host() + ".zip"));
        assertTrue(entries.contains("extra/qm_QM2.stdout"), entries.toString());
        assertFalse(entries.contains("extra/qm_QM1.stdout"), entries.toString());
        assertFalse(entries.contains("default.stdout"), entries.toString());
        assertTrue(printed.contains("WARNING: A named section was not found: missing"), printed);
    }

    @Test
    void demoRunsAndGathersNothing() throws Exception
    {
        // -demo runs no command and gathers no file, leaving only the entries every run adds.
        Zipper.main(new String[] {"-inputfile", input.toString(), "-workdirectory", work.toString(), "-demo", "-section", "extra"});

        assertEquals(Set.of("autopdzip/autopd/autopd-collection-environment-v2.xml", "input.xml", "console.log"),
                     entries(work.resolve("runmqras-" + host() + ".zip")));
    }

    @Test
    void commandLineTimeoutOverridesTheXmlAndStopsTheCommand() throws Exception
    {
        Path late = dir.resolve("late");
        // The first command would take 2 seconds, though its own timeout is 60; the second prints
        // 300000 bytes and names no output.
        Path slow = xml("slow.xml",
            "<commands platform='" + OS + "'>",
            "  <command name='sh' args=\"-c 'sleep 2; touch " + late + "'\" output='slow' timeout='60'/>",
            "  <command name='sh' args=\"-c 'head -c 300000 /dev/zero; touch " + dir.resolve("loud") + "'\"/>",
            "</commands>");

        long start = System.nanoTime();
        Zipper.main(new String[] {"-inputfile", slow.toString(), "-workdirectory", work.toString(), "-timeout", "1"});
        // -timeout 1 beats the XML's 60: the run must end in under 1.9 seconds, before the
        // 2-second sleep is over.
        assertTrue(System.nanoTime() - start < 1_900_000_000L, "the run waited for the command");

        // The second command got as far as its touch after printing 300000 bytes.
        assertTrue(Files.exists(dir.resolve("loud")), "a command without output stalled on what it printed");

        // 2.5 seconds is past the 2-second sleep, so a sh that had survived the timeout would have
        // touched late by now.
        Thread.sleep(2500);
        assertFalse(Files.exists(late), "the timed-out command went on running");
    }

    @Test
    void substitutionReplacesTheLongerQueueManagerTokensFirst() throws Exception
    {
        new Logger();
        MQStringSubstitution sub = new MQStringSubstitution(new Registry(null, false, null, 10));
        // Read from the results below: name APP.QM, data path /data/APP!QM, mangled name APP!QM,
        // log path /log/APP!QM, and no installation name.
        QM qm = new QM("APP.QM", "/data/APP!QM", "APP!QM", "/log/APP!QM", "");

        // The mapping is QM:: name, SQM:: mangled name, QML:: log path, QMD:: data path, MQ::
        // install folder and MQD:: data folder. SQM:: contains QM::, so replacing QM:: first would
        // turn SQM:: into SAPP.QM.
        assertEquals("APP.QM APP!QM /log/APP!QM /data/APP!QM " + dir + "/install " + dir + "/data",
                     sub.processLine("QM:: SQM:: QML:: QMD:: MQ:: MQD::", qm));
        // With no queue manager the QM:: token stays, while MQD:: is still replaced.
        assertEquals("QM:: " + dir + "/data", sub.processLine("QM:: MQD::", null));
        // WorkDir:: and ZIP:: take the second and third arguments as given.
        assertEquals("-o /w/out -z /w/out", sub.processArgLine("-o WorkDir::out -z ZIP::out", "/w/", "/w/"));
        // $ and \ in the folder are kept literally, not read as a regex replacement's group
        // reference or escape.
        assertEquals("-o /a$b\\c/out", sub.processArgLine("-o WorkDir::out", "/a$b\\c/", ""));
        // The replacement contains the text searched for; the result shows the inserted text is
        // not searched again, and the 5-second limit fails a loop that kept replacing.
        assertEquals("/h$HOME/x", assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> StringSubstitution.replaceLiterals("$HOME/x", "$HOME", "/h$HOME")));
    }

    @Test
    void helpAndSubstitutionListReturnWithoutRunning() throws Exception
    {
        // -sub prints the substitution list and returns even though -bogus follows it.
        String printed = Installation.console(() -> Zipper.main(new String[] {"-sub", "-bogus"}));
        assertTrue(printed.contains("SQM::     - Safe Queue Manager name for files"), printed);

        printed = Installation.console(() -> Zipper.main(new String[] {"-?"}));
        assertTrue(printed.contains("-qmlist qm,qm         : run commands only for those QMs supplied"), printed);
        // No run took place: the work folder, which @BeforeEach names but does not create, is
        // still absent.
        assertFalse(Files.exists(work));
    }

    /**
     * Adds the pairs in order, with keys given without a leading dash, then checks, and returns
     * the message of whichever step throws; the test fails if none does.
     */
    private String rejection(String... keysAndValues) throws Exception
    {
        CommandLineArguments arguments = new CommandLineArguments(new Logger());
        Exception e = assertThrows(Exception.class, () ->
        {
            for (int i = 0; i < keysAndValues.length; i += 2)
            {
                arguments.add(keysAndValues[i], keysAndValues[i + 1]);
            }
            arguments.check();
        });
        return e.getMessage();
    }

    @Test
    void badArgumentsAreRefused() throws Exception
    {
        String in = input.toString();
        String w = work.toString();
        Files.createDirectories(dir.resolve("busy"));
        Files.writeString(dir.resolve("busy/file"), "x");

        assertTrue(rejection("bogus", "x").startsWith("Unexpected commandLine argument"));
        // 12345,678,901 and 12345.678,901 are accepted elsewhere in this class, while a four-digit
        // first part or a missing third part is refused.
        assertTrue(rejection("pmrno", "1234,678,901").startsWith("Invalid pmr number"));
        assertTrue(rejection("pmrno", "12345,678").startsWith("Invalid pmr number"));
        assertEquals("invalid timeout value: For input string: \"ten\"", rejection("inputfile", in, "workdirectory", w, "timeout", "ten"));
        // The range is 0 to 3600 inclusive: 3601 and -1 are refused, and 0 passes in the next
        // test.
        assertEquals("invalid timeout value: value outside of range 0::3600", rejection("inputfile", in, "workdirectory", w, "timeout", "3601"));
        assertEquals("invalid timeout value: value outside of range 0::3600", rejection("inputfile", in, "workdirectory", w, "timeout", "-1"));
        assertTrue(rejection("inputfile", in, "workdirectory", w, "zipfile", "a.zip", "pmrno", "12345,678,901").contains("both the zipfile and a pmr"));
        assertTrue(rejection("inputfile", dir + "/none.xml", "workdirectory", w).endsWith("doesnt exist! ***"));
        assertTrue(rejection("inputfile", in, "workdirectory", dir + "/busy").contains("must be empty"));
        assertTrue(rejection("inputfile", in, "workdirectory", w, "ftp", "other").contains("provide a PMR number"));
        // Cleared so no default input exists, leaving the next call with only a work folder.
        System.clearProperty("defaultRasInput");
        assertEquals("inputFile not specified and no default path available to use", rejection("workdirectory", w));
    }

    @Test
    void defaultsAndPmrNumberNameTheFiles() throws Exception
    {
        // -inputfile and -workdirectory take their defaults from these properties, which are
        // cleared again in finally.
        System.setProperty("defaultRasInput", input.toString());
        System.setProperty("defaultRasWork", work.toString());
        try
        {
            CommandLineArguments arguments = new CommandLineArguments(new Logger());
            arguments.add("pmrno", "12345.678,901");
            arguments.add("timeout", "0");
            arguments.check();

            assertEquals(input.toString(), arguments.getInputFile());
            assertEquals(work.toString(), arguments.getWorkDirectory());
            assertEquals(0, arguments.getTimeout());
            String zip = arguments.getZipFile();
            // The PMR's dot and comma both become dots, followed by .runmqras_, twelve digits and
            // .zip, inside the work folder; Pattern.quote keeps the folder path literal.
            assertTrue(zip.matches(java.util.regex.Pattern.quote(work + File.separator) + "12345\\.678\\.901\\.runmqras_\\d{12}\\.zip"), zip);
        }
        finally
        {
            System.clearProperty("defaultRasInput");
            System.clearProperty("defaultRasWork");
        }
    }
}
