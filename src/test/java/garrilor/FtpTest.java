package garrilor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against an FTP server of the tests' own, on loopback: 127.0.0.1 and ::1, each on a free port. */
class FtpTest
{
    /**
     * JUnit gives each test a new empty folder, so the server root and every upload start fresh.
     */
    @TempDir
    Path dir;

    /**
     * Home folder of both users; assertions read uploaded files here rather than over FTP.
     */
    private Path root;
    private FtpServer server;
    private int port;
    private int portV6;
    private Logger logger;

    /**
     * The system picks the port because the socket binds port 0; the socket is then closed so the
     * server can bind that number, and only the number is returned.
     */
    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /**
     * Each listener is added under its own name ("default" and "v6"), so the IPv4 and IPv6
     * listeners both stay on one server.
     */
    private static void listen(FtpServerFactory factory, String name, String address, int port)
    {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(address);
        listener.setPort(port);
        factory.addListener(name, listener.createListener());
    }

    /**
     * WritePermission is what allows STOR and MKD; without it the uploads and makeDirectory in the
     * tests would be refused.
     */
    private void user(UserManager users, String name, String password) throws Exception
    {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(root.toString());
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
    }

    @BeforeEach
    void startServer() throws Exception
    {
        // Folders are laid out before the server starts: upload must already exist because the
        // Zipper run and the IPv6 upload both send into it.
        logger = new Logger();
        root = dir.resolve("server");
        Files.createDirectories(root.resolve("upload"));
        port = freePort();
        portV6 = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        listen(factory, "default", "127.0.0.1", port);
        listen(factory, "v6", "::1", portV6);
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        user(users, "collector", "secret");
        user(users, "anonymous", null);
        factory.setUserManager(users);
        // For never.bin the server says it is opening the data connection, and never connects.
        factory.setFtplets(new HashMap<>(Map.of("never", new DefaultFtplet()
        {
            // Runs before each STOR. For never.bin it writes the 150 reply itself and returns
            // SKIP, so the server neither opens the data connection nor sends a closing reply, and
            // the client waits for a connection that never comes. Every other name returns DEFAULT
            // and uploads normally.
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request)
                throws org.apache.ftpserver.ftplet.FtpException, IOException
            {
                // The argument is compared exactly as sent, so only a bare never.bin matches; a
                // path such as sub/never.bin would upload.
                if (!request.getArgument().equals("never.bin"))
                {
                    return FtpletResult.DEFAULT;
                }
                session.write(new DefaultFtpReply(150, "Opening data connection."));
                return FtpletResult.SKIP;
            }
        })));
        server = factory.createServer();
        // Binds both listeners, so the tests can connect as soon as this returns.
        server.start();
    }

    @AfterEach
    void stopServer()
    {
        // Stopping after each test frees both ports; the next startServer picks new ones and
        // starts a fresh server.
        server.stop();
    }

    @Test
    void runSendsTheZipToTheCustomServer() throws Exception
    {
        // Sets the installation system properties that Zipper reads, with queue managers QM1 and
        // QM2.
        Installation.create(dir);
        Path input = Files.writeString(dir.resolve("input.xml"),
            "<body><commands platform='" + System.getProperty("os.name") + "'>"
            + "<command name='echo' args='sent' output='sent'/></commands></body>");
        Path work = dir.resolve("work");

        // The -ftpserver value carries its port after the colon, and the zip lands in the upload
        // folder under root.
        Zipper.main(new String[] {"-inputfile", input.toString(), "-workdirectory", work.toString(),
                                  "-ftp", "custom", "-ftpserver", "127.0.0.1:" + port, "-ftpusername", "collector",
                                  "-ftppassword", "secret", "-ftpdirectory", "upload"});

        // The zip is named after the local host name: on a host called box this is
        // runmqras-box.zip.
        String zip = "runmqras-" + InetAddress.getLocalHost().getHostName() + ".zip";
        // The uploaded copy must match, byte for byte, the one left in the work folder.
        assertArrayEquals(Files.readAllBytes(work.resolve(zip)), Files.readAllBytes(root.resolve("upload/" + zip)));
        // The log sits at a fixed path outside the temp folder, so the same file is read on every
        // run; the check only looks for this run's STOR line in it.
        Path log = Path.of("/tmp/runmqrasFtpLogFile.txt");
        assertTrue(Files.readString(log).contains("STOR " + zip));
        // Only the log's owner may read and write it.
        assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(log));
    }

    @Test
    void handlerUploadsAsciiInActiveModeAndRestartsAtAnOffset() throws Exception
    {
        // ASCII mode with active connections: the server opens each data connection back to the
        // client.
        FTPHandler handler = new FTPHandler("127.0.0.1:" + port, FTPHandler.TransferMode.ASCII,
                                            FTPHandler.ConnectionType.ACTIVE, ".", logger);
        handler.open("anonymous", "", "");
        // Created at "/sub" under the user's home, that is, root/sub.
        handler.makeDirectory("sub");
        handler.setServerDirectory("sub");
        assertEquals("/sub", handler.getServerDirectory());

        handler.putStream(new ByteArrayInputStream("one\ntwo".getBytes()), "lines.txt");
        // Restart at offset 3: "XY" overwrites bytes 3 and 4 of "hello", giving "hel" + "XY" =
        // "helXY".
        handler.putBinaryStream(new ByteArrayInputStream("hello".getBytes()), "data.bin", 0);
        handler.putBinaryStream(new ByteArrayInputStream("XY".getBytes()), "data.bin", 3);
        // A stream that cannot tell how much is left: available() gives 0.
        handler.putBinaryStream(Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream("piped".getBytes()))),
                                "piped.bin", 0);
        handler.close();

        // Sent as CRLF lines, an ASCII upload is stored with this machine's line ends.
        String eol = System.lineSeparator();
        // "one\ntwo" was sent with no final line end, yet each stored line ends in eol. With eol
        // "\n" this gives "one\ntwo\n"; with "\r\n" it gives "one\r\ntwo\r\n".
        assertEquals("one" + eol + "two" + eol, Files.readString(root.resolve("sub/lines.txt")));
        assertEquals("helXY", Files.readString(root.resolve("sub/data.bin")));
        // All five bytes arrive even though the stream's available() reported 0, so the upload
        // reads to end of stream.
        assertEquals("piped", Files.readString(root.resolve("sub/piped.bin")));

        // A second handler, built with the int argument 1000, uploads never.bin, for which the
        // server answers 150 and never connects back.
        FTPHandler neverCalled = new FTPHandler("127.0.0.1:" + port, 1000, FTPHandler.ConnectionType.ACTIVE, ".", logger);
        neverCalled.open("anonymous", "", "");
        // assertTimeoutPreemptively runs the upload on another thread and fails after 10 seconds.
        // That failure is not an FtpException.Connect, so the test passes only if the handler
        // itself gives up with Connect in time.
        assertThrows(FtpException.Connect.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> neverCalled.putBinaryStream(new ByteArrayInputStream("x".getBytes()), "never.bin", 0)));
        neverCalled.close();
    }

    @Test
    void wrongPasswordIsALoginFailure() throws Exception
    {
        FTPHandler handler = new FTPHandler("127.0.0.1:" + port, ".", logger);
        // A refused password comes out of open as FtpException.Login, not as a connection error.
        assertThrows(FtpException.Login.class, () -> handler.open("collector", "wrong", ""));

        Path file = Files.writeString(dir.resolve("file.zip"), "zip");
        // FTPClient reports the same refusal by returning false from ftpFile rather than throwing.
        assertFalse(new FTPClient("127.0.0.1:" + port, "collector", "wrong", ".", file.toString(), logger).ftpFile());
        // Nothing reached the server; with directory "." the upload would have been root/file.zip.
        assertFalse(Files.exists(root.resolve("file.zip")));
    }

    @Test
    void serverNamesTheHostAndPortToConnectTo() throws Exception
    {
        // Bracketed IPv6 with a port; active mode there goes through EPRT.
        FTPHandler handler = new FTPHandler("[::1]:" + portV6, FTPHandler.ConnectionType.ACTIVE, "upload", logger);
        handler.open("collector", "secret", "");
        // The constructor named directory "upload", so the file lands in root/upload.
        handler.putBinaryStream(new ByteArrayInputStream("v6".getBytes()), "v6.bin", 0);
        handler.close();
        assertEquals("v6", Files.readString(root.resolve("upload/v6.bin")));

        // A port out of range falls back to 21.
        try (ServerSocket ftpPort = new ServerSocket(21, 1, InetAddress.getByName("127.0.0.1")))
        {
            // Accepts one connection on port 21 and closes it at once, returning true; it returns
            // false if accept fails.
            CompletableFuture<Boolean> connected = CompletableFuture.supplyAsync(() ->
            {
                try (Socket socket = ftpPort.accept())
                {
                    return true;
                }
                catch (Exception e)
                {
                    return false;
                }
            });
            // Port 0 is out of range, so the handler connects to 21, where the socket above is
            // listening.
            FTPHandler fallback = new FTPHandler("127.0.0.1:0", ".", logger);
            // The socket closes without any FTP greeting, so open ends in FtpException.Connect.
            assertThrows(FtpException.Connect.class, () -> fallback.open("collector", "secret", ""));
            // The accept on port 21 proves where the connection went; get throws a
            // TimeoutException after 5 seconds if nothing connected.
            assertTrue(connected.get(5, TimeUnit.SECONDS));
        }
    }
}
