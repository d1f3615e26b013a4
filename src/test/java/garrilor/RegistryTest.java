/*
 * Tests Registry on the installation that Installation.create builds before each test. It checks
 * the queue managers with their paths, the install, exe, data and error folders, and the version.
 * It also checks the values when no installation is configured, and narrowing the list with a
 * CommaSeparatedList, the only constructor argument varied here.
 */
package garrilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest
{
    @TempDir
    Path dir;

    @BeforeEach
    void installation() throws Exception
    {
        Installation.create(dir);
        new Logger();
    }

    @Test
    void commonServicesGiveTheInstallationAndItsQueueManagers() throws Exception
    {
        Registry registry = new Registry(null, false, null, 10);

        // QM2 has no DataPath, so its data path is Prefix/qmgrs/Directory; QM1's log path comes
        // back without the slash its qm.ini ends with.
        assertEquals(List.of("QM1 " + dir + "/qm1data " + dir + "/log/QM1 QM1 Installation1",
                             "QM2 " + dir + "/data/qmgrs/QM2 " + dir + "/log/QM2 QM2 "),
                     Installation.describe(registry.getQM_list()));
        assertEquals(dir + "/install", registry.getInstall_directory());
        assertEquals(dir + "/install/bin", registry.getExe_directory());
        assertEquals(dir + "/data", registry.getMqDirectory());
        assertEquals(dir + "/data/errors", registry.getErrorDirectory());
        assertEquals("9.3.0.0", registry.getMq_ver());
    }

    @Test
    void withoutAnInstallationRegistryFallsBackToTheFixedDataFolder() throws Exception
    {
        // Cleared only for this test; the next @BeforeEach sets it again through
        // Installation.create.
        System.clearProperty("mqInstallDir");

        CS cs = new CS();
        assertFalse(cs.isOk());
        assertEquals("No installation is configured: mqInstallDir (null) is not a folder", cs.getError());

        // With no installation, the data folder is /var/mqm and the version is unknown.
        Registry registry = new Registry(null, false, null, 10);
        assertEquals("/var/mqm", registry.getMqDirectory());
        assertEquals("unknown", registry.getMq_ver());
        // No mqs.ini there: an empty list, which the handler's qm="*" entries can walk.
        assertEquals(List.of(), registry.getQM_list());
    }

    @Test
    void qmListKeepsOnlyTheNamedQueueManagersAndWarnsOfUnknownOnes() throws Exception
    {
        // A one-element array lets the lambda hand back the Registry it builds.
        Registry[] registry = new Registry[1];
        String printed = Installation.console(() ->
            registry[0] = new Registry(null, false, new CommaSeparatedList("qm2 , QMX,"), 10));

        // qm2, in lower case and with spaces, still picks QM2, and QM1 is left out.
        assertEquals(List.of("QM2"), registry[0].getQM_list().stream().map(qm -> ((QM) qm).getName()).toList());
        assertTrue(printed.contains("WARNING: A specified Queue Manager was not found: QMX"), printed);
        assertFalse(printed.contains("not found: qm2"), printed);
    }
}
