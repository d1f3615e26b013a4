/*
 * Uploads data to an FTP server, using a text control connection for commands and replies and a
 * separate data connection for each upload, opened in passive or active mode. The constructors
 * split a "host:port" or "[ipv6]:port" string and store settings only. open connects, reads the
 * greeting, logs in, reads the system type and changes to the configured directory. Each upload
 * sets TYPE, opens the data socket, sends STOR, streams the bytes and reads the final reply. Every
 * command passes through command() and receiveResponse(), which leave the last reply in shared
 * fields for the caller to inspect, and remoteStatus decides which calls are allowed.
 */
package garrilor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * FTPHandler is a program to handle transferring the specified file to the server
 * PUBLIC METHODS
 * <pre>
 * FTPHandler(String server, String directory, Logger mylogger);
 *
 * FTPHandler(String server, int timeout, String directory, Logger mylogger);
 *
 * FTPHandler(String server, int timeout, ConnectionType connectionType, String directory, Logger mylogger);
 *
 * FTPHandler(String server, ConnectionType connectionType, String directory, Logger mylogger);
 *
 * FTPHandler(String server, TransferMode transferType, ConnectionType connectionType, String directory, Logger mylogger);
 *
 *
 * public void putStream(InputStream is, String remote_file) throws Exception;
 *
 * public void putAsciiStream(InputStream is, String ftpfile, long restartOffset) throws Exception;
 *
 * public void putBinaryStream(InputStream is, String ftpfile, long restartOffset) throws Exception;
 *
 * public void setServerDirectory(String directory) throws Exception;
 *
 * public String getServerDirectory() throws Exception;
 * </pre>
 */
public class FTPHandler {
	
	/** constants */
	static public final String SHORT_COPYRIGHT_STRING = "(c) Copyright Example Corporation 2005, 2008";
	static public final String SCCSID = "@(#) com.example.mq.tools.ras/src/garrilor/FTPHandler.java, clienttools, k701, k701-112-140304  1.6 13/05/16 17:04:24";
	static public final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of Example Corporation 63H9336 "
			+ "(c) Copyright Example Corp. 2005, 2008. All Rights Reserved. US Government Users Restricted"
			+ " Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Starts at INIT. open sets it to FAILED before connecting and to OPEN once login and SYST are
	 * done, and close sets CLOSED. Because open accepts only INIT, an instance whose open failed
	 * (FAILED, then CLOSED by the cleanup) cannot be opened again.
	 */
	protected RemoteStatus remoteStatus = RemoteStatus.INIT;

	/**
	 * server holds only the host part; the port was split off by portPart before it reached the
	 * main constructor.
	 */
	protected String server, user, password;

	private String className = "FTP";

	private String acctInfo = "";

	/**
	 * reply, replyCode and replyText describe the last final reply line and are overwritten by
	 * each receiveResponse; callers read them right after command() returns.
	 */
	private String reply = "";

	private String replyCode = "";

	private String replyText = "";

	private Socket socket = null;

	/**
	 * in and out are created by open over the control socket and reset to null by close; command()
	 * sends nothing while out is null.
	 */
	private BufferedReader in = null;

	private PrintWriter out = null;

	private int port = PORT_DEFAULT;
	
	private TransferMode transferMode = TransferMode.BINARY;

	private ConnectionType connectionType = ConnectionType.PASSIVE;

	private String directory = "";

	private int timeout = TIMEOUT_DEFAULT;

	private String systemType = "";

	private String systemTypeText = "";

	/**
	 * Gates only the trace lines; the main constructor sets it back to true whatever was there
	 * before.
	 */
	private boolean isTracing = true;

	/**
	 * One buffer is shared by every binary upload on this instance; putBinaryStream is
	 * synchronized, so two uploads never fill it at once.
	 */
	private final byte[] transferBuffer = new byte[BUFFER_SIZE];

	/**
	 * private Constants
	 */
	private static final String CONNECT = "FTP_INIT"; // not a real FTP command

	/**
	 * Commands that take an argument end in a space, so command() can simply append the parameter.
	 * The same strings, with a reply code appended, are the keys in ProtocolChecker.
	 */
	private static final String
			CMD_ACCT = "ACCT ", CMD_CWD = "CWD ", CMD_CDUP = "CDUP", CMD_DELE = "DELE ", CMD_MKD = "MKD ",
			CMD_PASV = "PASV", CMD_PASS = "PASS ", CMD_PORT = "PORT ", CMD_PWD = "PWD", CMD_QUIT = "QUIT", CMD_RMD = "RMD ",
			CMD_REST = "REST ", CMD_RETR = "RETR ", CMD_RNTO = "RNTO ", CMD_RNFR = "RNFR ", CMD_SITE = "SITE ",
			CMD_STOR = "STOR ", CMD_SYST = "SYST", CMD_USER = "USER ", CMD_TYPE = "TYPE ", CMD_LIST = "LIST",
			CMD_NLST = "NLST", CMD_EPRT = "EPRT ";

	private static final String MODE_ASCII = "A", MODE_BINARY = "I";

	/**
	 * Used for both control streams and for the writer of ASCII uploads.
	 */
	private static final String ENCODING = "US-ASCII";

	private static final int BUFFER_SIZE = 4096;

	private static final int BUFFER_ASCII_LINE_SIZE = 2048;

	/**
	 * Bounds that portPart uses to reject a parsed port; anything outside 1..65535 falls back to
	 * 21.
	 */
	private static final int PORT_DEFAULT = 21, PORT_MIN = 1, PORT_MAX = 65535;

	/**
	 * Milliseconds, used as the connect timeout, as the read timeout on control and passive data
	 * sockets, and as the accept timeout in active mode.
	 */
	private static final int TIMEOUT_DEFAULT = 5000;

	// This is a Boolean variable whose value determines whether to Write logs to File
	private boolean writeLogToFile = true;
	// Value true also passes log messages to the logger (screen), value false will not log to screen
	private boolean writeLogToScreen = false;
	/**
	 * Holds timestamped log strings for the life of the instance; writeLogsToFile writes the whole
	 * list on each close.
	 */
	private ArrayList logs;
	
	// Logger object to Logger Class to log messages and commands sent and received from the FTP server
	private Logger logger;

	/**
	 * Instances can only come from the private constructor, so the two constants are the only
	 * values, and code compares them with ==.
	 */
	public static class TransferMode {
		private final String mode;
		public final static TransferMode ASCII = new TransferMode("ascii");
		public final static TransferMode BINARY = new TransferMode("binary");

		private TransferMode(String mode) {
			this.mode = mode;
		}
		public String toString() {
			return mode;
		}
	}

	/**
	 * Same closed set of instances as TransferMode; getDataSocket picks the data channel by
	 * comparing with ==.
	 */
	public static class ConnectionType {
		private final String connectionType;
		public final static ConnectionType ACTIVE = new ConnectionType("active");
		public final static ConnectionType PASSIVE = new ConnectionType("passive");
		
		private ConnectionType(String connectionType) { this.connectionType = connectionType; }
		public String toString() { return connectionType; }
	}

	/**
	 * Status values compared by identity against remoteStatus; the toString text goes into state
	 * exception messages.
	 */
	protected static class RemoteStatus {
		private final String status;
		public final static RemoteStatus INIT = new RemoteStatus("init");
		public final static RemoteStatus FAILED = new RemoteStatus("failed");
		public final static RemoteStatus OPEN = new RemoteStatus("open");
		public final static RemoteStatus CLOSED = new RemoteStatus("closed");
		public final static RemoteStatus TRANSFER = new RemoteStatus("transfer");

		private RemoteStatus(String status) {
			this.status = status;
		}
		
		public String toString() { return status; }
	}

	// If TransferMode and ConnectionType are not specified
	// they are set to BINARY and PASSIVE respectively
	
	public FTPHandler(String server, String directory, Logger mylogger) {
		this(server, TransferMode.BINARY, TIMEOUT_DEFAULT, ConnectionType.PASSIVE, directory, mylogger);
	}

	// BINARY transfer and PASSIVE connection are assigned
    public FTPHandler(String server, int timeout, String directory, Logger mylogger) {
    	this(server, TransferMode.BINARY, timeout, ConnectionType.PASSIVE, directory, mylogger);
    }

    // BINARY transfer is assigned
    public FTPHandler(String server, int timeout, ConnectionType connectionType, String directory, Logger mylogger) {
    	this(server, TransferMode.BINARY, timeout, connectionType, directory, mylogger);
    }

    // default timeout is used
    public FTPHandler(String server, TransferMode transferType, ConnectionType connectionType, String directory, Logger mylogger) {
    	this(server, transferType, TIMEOUT_DEFAULT, connectionType, directory, mylogger);
    }
    
    // BINARY transfer and default timeout are used
    public FTPHandler(String server, ConnectionType connectionType, String directory, Logger mylogger) {
    	this(server, TransferMode.BINARY, TIMEOUT_DEFAULT, connectionType, directory, mylogger);
    }

    private FTPHandler(String server, TransferMode transferType, int timeout, ConnectionType connectionType, String directory, Logger mylogger) {
		// Splits the combined server string before delegating. For example, "host:2121" becomes
		// host "host" and port 2121, and "[::1]:21" becomes "::1" and 21.
		this(serverPart(server), portPart(server), transferType, timeout, connectionType, directory, mylogger);
	}

	/**
	 * Stores settings and starts the log, but opens no connection; nothing reaches the network
	 * until open.
	 */
	private FTPHandler(String server, int port, TransferMode transferType, int timeout, ConnectionType connectionType, String directory, Logger mylogger) {
		// log the creating of a new FTP Object
		isTracing = true;
		// initialize the logging file/display
		writeLogToFile = true;
		writeLogToScreen = false;
		// The list must exist before the first log() call below, because log() always adds to it.
		logs = new ArrayList();
		
		// log() uses this logger only when writeLogToScreen is set, while progress lines and
		// log-file messages use it directly.
		logger = mylogger;

		if (isTracing)
			log("Creating new Handler with server :" + server + " Port: " + port + " Transfer type: " + transferType
					+ " Timeout: " + timeout + " ConnectionType: " + connectionType + " Directory " + directory + ".");
		// do assignments
		this.server = server;
		this.port = port;
		this.transferMode = transferType;
		this.timeout = timeout;
		this.connectionType = connectionType;
		this.directory = directory;

		if (isTracing)
			log("Creating Handler complete.");

	}

	/**
	 * Returns the host. A leading '[' marks a bracketed IPv6 literal, and the text up to the last
	 * ']' is taken. Otherwise everything before the last ':' is taken, so "host:2121" gives
	 * "host". A bare "fe80::1" would be cut at its last colon, so IPv6 literals need brackets to
	 * survive.
	 */
	private static final String serverPart(String ftpServer) {
		String hostport = ftpServer.trim();
		if (hostport.length() == 0) {
			return hostport;
		} else if (hostport.charAt(0) == '[') {
			int indKet = hostport.lastIndexOf(']');
			// With no closing ']', the trimmed string is returned whole, '[' included.
			if (-1 == indKet)
				return hostport;
			return hostport.substring(1, indKet);
		} else {
			int indColon = hostport.lastIndexOf(':');
			if (-1 == indColon)
				return hostport;
			return hostport.substring(0, indColon);
		}
	}

	/**
	 * Returns the port, or 21 whenever none can be read. For example, "[::1]:2121" keeps ":2121"
	 * after the bracket and gives 2121. "host" has no colon and gives 21, "host:abc" fails to
	 * parse and gives 21, "host:70000" is out of range and gives 21, and "[::1]" leaves an empty
	 * tail and gives 21.
	 */
	private static final int portPart(String ftpServer) {
		String hostport = ftpServer.trim();
		if (hostport.length() == 0) {
			return PORT_DEFAULT;
		} else if (hostport.charAt(0) == '[') {
			int indKet = hostport.lastIndexOf(']');
			if (indKet == -1)
				return PORT_DEFAULT;
			hostport = hostport.substring(indKet + 1);
		}
		// expect port
		int portNumber = PORT_DEFAULT;
		int indColon = hostport.lastIndexOf(':');
		if (indColon != -1) {
			try {
				portNumber = Integer.parseInt(hostport.substring(indColon + 1));
			} catch (NumberFormatException e) { /* do nothing */
			}
		}

		return inRange(portNumber, PORT_MIN, PORT_MAX) ? portNumber : PORT_DEFAULT;
	}

	private static final boolean inRange(int val, int loVal, int hiVal) {
		return loVal <= val && val <= hiVal;
	}
    
    public boolean isTracing() {
		return isTracing;
	}

	public void setTracing(boolean isTracing) {
		this.isTracing = isTracing;
	}

    /**
     * The sequence is connect, greeting, login, SYST, mark OPEN, then CWD to the constructor
     * directory. Any failure along the way closes the connection and rethrows.
     */
    public synchronized void open(String user, String password, String acctInfo) throws Exception {

    	// log this method for debug purposes
		String methodName = "OPEN";
		if (isTracing)
			log(className + ": Trying to open connection for user: " + user + " Account info: " + acctInfo + ". ");

		// open is allowed only once per instance, from INIT. Checked before the try, so a second
		// open leaves the working connection alone.
		if (this.remoteStatus != RemoteStatus.INIT)
			throw ftpStateException(methodName, this.server, "State:" + this.remoteStatus.toString());

		try {
			this.user = user;
			this.password = password;
			this.acctInfo = acctInfo;

			// Marked FAILED before any network step, so a partly completed open never leaves the
			// instance in INIT.
			this.remoteStatus = RemoteStatus.FAILED;

			this.socket = new Socket();
			InetSocketAddress serverAddress = new InetSocketAddress(this.server, this.port);
			// An unresolved host name is reported here as a connect exception, before any connect
			// attempt.
			if (serverAddress.isUnresolved())
				throw ftpConnectException(methodName, this.server, "Address unresolved for server address" + serverAddress.toString() + ". ");

			try {
				this.socket.connect(serverAddress, this.timeout);
				// From now on each readLine on the control connection gives up after timeout ms,
				// and receiveResponse turns that into a protocol exception.
				this.socket.setSoTimeout(this.timeout);
			}

			catch (SocketException e) {
				log(e);
				throw ftpConnectException(methodName, this.server, "timeout(" + this.timeout + "): " + e.getMessage());
			}

			catch (SocketTimeoutException e) {
				log(e);
				throw ftpConnectException(methodName, this.server, "timeout(" + this.timeout + "): " + e.getMessage());
			}

			catch (IOException e) {
			log(e);
				throw ftpConnectException(methodName, this.server, "socket I/O: " + e.getMessage());
			}

			try {
				this.in = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), ENCODING));
				this.out = new PrintWriter(new OutputStreamWriter(this.socket.getOutputStream(), ENCODING), true);
			}

			catch (IOException e) {
				log(e);
				throw ftpConnectException(methodName, this.server, "stream I/O: " + e.getMessage());
			}

			try {
				// CONNECT is a pseudo-command that lets ProtocolChecker validate the greeting;
				// only 120, 220 and 421 pass.
				receiveResponse(CONNECT);
			}

			catch (Exception e) {
				log(e);
				throw ftpConnectException(methodName, this.server, "protocol: " + e.getMessage());
			}

			// A 421 greeting passes the checker but fails here, because only 1xx and 2xx count as
			// positive.
			if (!isPositiveReplyType()) {
				throw ftpConnectException(methodName, this.server, "refused: " + getReply());
			}
			login(user, password, acctInfo);

			initSystemType();

			// Must be set before setServerDirectory, which refuses any state other than OPEN.
			this.remoteStatus = RemoteStatus.OPEN;

			setServerDirectory(directory);
		}

		catch (FtpException.Login e) {
			log(e);
			// close sends QUIT, closes the socket and streams, sets CLOSED and writes the log
			// file; after that the original exception is rethrown unchanged.
			close();
			throw e;
		}

		catch (FtpException.Protocol e) {
			log(e);
			close();
			throw e;
		}

		catch (Exception e) {
			log(e);
			close();
			throw e;
		}

		finally {
			if (isTracing)
				log(className + ": " + methodName + " has " + "ended execution.");
		}
	}

    /**
     * Reads lines until one has three digits followed by a space, which is the last line of a
     * reply. Earlier lines, such as "220-" continuation lines, are only collected for error
     * messages. The command paired with the final code must appear in ProtocolChecker, or a
     * protocol exception is thrown even for a positive code.
     */
    private void receiveResponse(final String cmd) throws Exception {
    	// logging Method details
		String methodName = "RECEIVE RESPONSE";
		if (isTracing)
			log(methodName+": Initiating response receipt.");
		
		try {
			String line = "";
			String replymessage = "";
			try {
				// log() returns its argument, so each line is read, logged and tested in a single
				// expression.
				while (!testAndSetReply(line = log(this.in.readLine()))) // log() logs it but return back the string passed so we can continue working with it
					replymessage = replymessage + line + "\n";
			}

			catch (IOException e) {
				log(e);
				// Timeouts and end of stream both end up here, and the message includes only the
				// continuation lines read before the failure.
				throw ftpProtocolException(methodName, this.server, cmd + "=>response: " + replymessage);
			}

			if (!ProtocolChecker.isValidReplyCode(cmd, getReplyCode()))
				throw ftpProtocolException(methodName, this.server, cmd + "=>response: " + getReply());

		}
		
		finally {
		if (isTracing)
			log(methodName + " :Ended execution of response receipt.");
	}
    }

    /**
     * Returns true and stores the reply only for a final line. For example, "230 Login successful"
     * gives code "230" and text "Login successful". "230-Welcome" has '-' at index 3 and returns
     * false, and a line of three characters or fewer also returns false.
     */
    private boolean testAndSetReply(final String response) throws IOException {
    	
		// null from readLine means the server closed the control connection; it surfaces as an
		// IOException in receiveResponse.
		if (response == null)
			throw new IOException("End of Stream reached");

		if (response.length() <= 3) {
			return false;
		}

		if (response.charAt(3) != ' ' || !Character.isDigit(response.charAt(0)) || !Character.isDigit(response.charAt(1)) || !Character.isDigit(response.charAt(2))) { 
			return false; 
		}

		this.reply = response;
		this.replyCode = response.substring(0, 3);
		this.replyText = response.substring(4);

		return true;
	}
    
	/**
	 * A lookup of the reply codes each command may receive, keyed by command constant plus code,
	 * for example "CWD " + "250". A reply outside this list makes receiveResponse throw.
	 */
	private static final class ProtocolChecker {
		public static String[] listOfcodes = { CONNECT + "120", CONNECT + "220", CONNECT + "421", CMD_ACCT + "230", CMD_ACCT + "202",
				CMD_ACCT + "530", CMD_ACCT + "500", CMD_ACCT + "501", CMD_ACCT + "503", CMD_ACCT + "421", CMD_CDUP + "200",
				CMD_CDUP + "500", CMD_CDUP + "501", CMD_CDUP + "502", CMD_CDUP + "421", CMD_CDUP + "530", CMD_CDUP + "550",
				CMD_CWD + "250", CMD_CWD + "500", CMD_CWD + "501", CMD_CWD + "502", CMD_CWD + "421", CMD_CWD + "530", CMD_CWD + "550",
				CMD_DELE + "250", CMD_DELE + "450", CMD_DELE + "550", CMD_DELE + "500", CMD_DELE + "501", CMD_DELE + "502",
				CMD_DELE + "421", CMD_DELE + "530", CMD_EPRT + "200", CMD_EPRT + "500", CMD_EPRT + "501", CMD_EPRT + "421",
				CMD_EPRT + "530", CMD_EPRT + "522", CMD_LIST + "125", CMD_LIST + "150", CMD_LIST + "226", CMD_LIST + "250",
				CMD_LIST + "425", CMD_LIST + "426", CMD_LIST + "451", CMD_LIST + "450", CMD_LIST + "500", CMD_LIST + "501",
				CMD_LIST + "502", CMD_LIST + "421", CMD_LIST + "530", CMD_NLST + "125", CMD_NLST + "150", CMD_NLST + "226",
				CMD_NLST + "250", CMD_NLST + "425", CMD_NLST + "426", CMD_NLST + "451", CMD_NLST + "450", CMD_NLST + "500",
				CMD_NLST + "501", CMD_NLST + "502", CMD_NLST + "421", CMD_NLST + "530", CMD_MKD + "257", CMD_MKD + "500",
				CMD_MKD + "501", CMD_MKD + "502", CMD_MKD + "421", CMD_MKD + "530", CMD_MKD + "550", CMD_PASV + "227",
				CMD_PASV + "500", CMD_PASV + "501", CMD_PASV + "502", CMD_PASV + "421", CMD_PASV + "530", CMD_PASS + "230",
				CMD_PASS + "202", CMD_PASS + "530", CMD_PASS + "500", CMD_PASS + "501", CMD_PASS + "503", CMD_PASS + "421",
				CMD_PASS + "332", CMD_PORT + "200", CMD_PORT + "500", CMD_PORT + "501", CMD_PORT + "421", CMD_PORT + "530",
				CMD_PWD + "257", CMD_PWD + "500", CMD_PWD + "501", CMD_PWD + "502", CMD_PWD + "421", CMD_PWD + "550", CMD_QUIT + "221",
				CMD_QUIT + "500", CMD_RETR + "125", CMD_RETR + "150", CMD_RETR + "226", CMD_RETR + "250", CMD_RETR + "425",
				CMD_RETR + "426", CMD_RETR + "451", CMD_RETR + "450", CMD_RETR + "550", CMD_RETR + "500", CMD_RETR + "501",
				CMD_RETR + "421", CMD_RETR + "530", CMD_RNFR + "450", CMD_RNFR + "550", CMD_RNFR + "500", CMD_RNFR + "501",
				CMD_RNFR + "502", CMD_RNFR + "421", CMD_RNFR + "530", CMD_RNFR + "350", CMD_RNTO + "250", CMD_RNTO + "532",
				CMD_RNTO + "553", CMD_RNTO + "500", CMD_RNTO + "501", CMD_RNTO + "502", CMD_RNTO + "503", CMD_RNTO + "421",
				CMD_RNTO + "530", CMD_REST + "500", CMD_REST + "501", CMD_REST + "502", CMD_REST + "421", CMD_REST + "530",
				CMD_REST + "350", CMD_RMD + "250", CMD_RMD + "500", CMD_RMD + "501", CMD_RMD + "502", CMD_RMD + "421",
				CMD_RMD + "530", CMD_RMD + "550", CMD_STOR + "125", CMD_STOR + "150", CMD_STOR + "226", CMD_STOR + "250",
				CMD_STOR + "425", CMD_STOR + "426", CMD_STOR + "451", CMD_STOR + "551", CMD_STOR + "552", CMD_STOR + "532",
				CMD_STOR + "450", CMD_STOR + "452", CMD_STOR + "553", CMD_STOR + "500", CMD_STOR + "501", CMD_STOR + "421",
				CMD_STOR + "530", CMD_SYST + "215", CMD_SYST + "500", CMD_SYST + "501", CMD_SYST + "502", CMD_SYST + "421",
				CMD_TYPE + "200", CMD_TYPE + "500", CMD_TYPE + "501", CMD_TYPE + "504", CMD_TYPE + "421", CMD_TYPE + "530",
				CMD_USER + "230", CMD_USER + "530", CMD_USER + "500", CMD_USER + "501", CMD_USER + "421", CMD_USER + "331",
				CMD_USER + "332" };

		/**
		 * Built once from listOfcodes, so isValidReplyCode costs one hash lookup.
		 */
		private static final Set validCmdReplyCodes = new HashSet(Arrays.asList(listOfcodes));

		public final static boolean isValidReplyCode(final String cmd, final String replyCode) {
			return validCmdReplyCodes.contains(cmd + replyCode);
		}
	}
	
	private String getReplyCode() {

		return this.replyCode;
	}

	/**
	 * Every call adds a timestamped entry, whatever isTracing says; the screen copy goes out only
	 * when writeLogToScreen is true. The argument is returned so the method can be used inline.
	 */
	private String log(String str) {
		logs.add(new Timestamp(System.currentTimeMillis()).toString() + " " + str);
		if (writeLogToScreen)
			logger.log(str, true);
		return str;
	}

	/**
	 * The entry holds toString() followed by the full stack trace, so it spans several lines in
	 * the log file.
	 */
	private String log(Exception e) {
		StringWriter str = new StringWriter();
		PrintWriter printW = new PrintWriter(str);
		String msg = e.toString();
		try {
			e.printStackTrace(printW);
			msg = msg + str.getBuffer().toString();
		} catch (Exception ex) {
			if (writeLogToScreen)
				logger.log("Exception occurred while logging the Exception to the log file: " + e.getMessage(), e);
		}
		return log(msg);
	}
	
	private boolean writeLogsToFile() {
		boolean success = false;
		File logFile;
		
		// The log file goes to a fixed path chosen by OS name, and each close writes it anew with
		// the full in-memory log. A file or link left under that name is removed first, and the
		// new file is made only where none stands, readable by its owner alone.
		if (System.getProperty("os.name", "").startsWith("Windows"))
			logFile = new File("c:/Temp/runmqrasFtpLogFile.txt");				
		else
			logFile = new File("/tmp/runmqrasFtpLogFile.txt");	
		
		try {
			// The delete result is not checked. If a file still stands under the name, createFile
			// throws FileAlreadyExistsException, which is an IOException, and nothing is written.
			logFile.delete();
			if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix"))
				Files.createFile(logFile.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
			else
				Files.createFile(logFile.toPath());
			// FileWriter uses the platform default charset; try-with-resources closes it even when
			// a write fails.
			try (FileWriter fw = new FileWriter(logFile)) {
				for (int i = 0; i < logs.size(); i++) {
					String s = (String) logs.get(i);
					fw.write(s);
					fw.write("\n");
				}
			}
			logger.log("Log file created.", true);
			success = true;
		}
		catch (IOException e) {
			logger.log("An error occurred in writing the log file.", true);
			// The failure is added only to the in-memory list, because the file could not be
			// written.
			log(e);
		}
		return success;
	}

    /**
     * Only 1xx (preliminary) and 2xx (completion) count as success, so intermediate 3xx replies
     * such as 331 or 350 read as not positive.
     */
    private boolean isPositiveReplyType() {
		switch (getReplyCode().charAt(0)) {
		case '1':
		case '2':
			return true;
		default:
			return false;
		}
	}

    private String getReply() {
		return this.reply;
	}

	private String getReplyText() {
		return this.replyText;
	}

    /**
     * Sends USER, then PASS only on 331, then ACCT on 332 or when the reply is positive and an
     * account was given. For example, USER→331, PASS→230 with an empty account ends there, while
     * PASS→332 goes on to ACCT. Every failure, including the one thrown inside the try, is
     * rethrown as a login exception carrying the last reply.
     */
    private void login(String user, String password, String acct) throws Exception {
    	// log the method for testing/debugging
		String methodName = "LOGIN";
		if (isTracing)
			log(methodName + ": Logging in intiated.");
		
		try {
			command(CMD_USER, user);
			if (getReplyCode().equals("331")) {
				command(CMD_PASS, password);
			}
			if (getReplyCode().equals("332") || (isPositiveReplyType() && (acct.length() > 0))) {
				command(CMD_ACCT, acct);
			}
			if (!isPositiveReplyType()) {
				throw ftpLoginException(methodName, this.server, user, getReply());
			}
		}
		
		catch (Exception e) {
			log(e);
			throw ftpLoginException(methodName, this.server, user, getReply());
		}
		
		finally {
			if (isTracing)
				log(methodName + ": " + "Ended execution for logging in.");
		}
	}

    /**
     * Sends one command line and blocks until its final reply has been read and checked; the
     * result stays in the reply fields.
     */
    private void command(String cmd, String param) throws Exception {
		
        // logging this method information for testing purposes
		String methodName = "COMMAND";
		if (isTracing)
			if (cmd.equals(CMD_PASS)) // passwords are never written to the log in plain text
				log(methodName + " : " + "Sending command " + cmd + " " + "********. ");
			else
				log(methodName + " : " + "Sending command " + cmd + " " + param + ". ");
		
		try {
			// nothing can be sent without a connection
			if (null == this.out)
				return;
			String line = cmd + param;
			if (cmd.equals(CMD_PASS))
				log(cmd + "********");
			else
				log(line);
			// FTP requires CRLF line ends. The PrintWriter auto-flushes only on println, so the
			// flush below is what actually sends the line.
			this.out.print(line + "\r\n");

			this.out.flush();
			
			receiveResponse(cmd);
			
		}
		finally {
		if (isTracing)
			log("COMMAND : Sending command execution ended.");
		}
	}

    /**
     * Sends PWD and returns the text between the first and last double quotes. For example, 257
     * "/home/u" is current gives /home/u. It returns null when the reply has fewer than two quote
     * marks, and throws a plain Exception unless OPEN.
     */
    public synchronized String getServerDirectory() throws Exception {
    	// log the method for testing/debugging
		String methodName = "GET SERVER DIRECTORY";
		String sDir = null;
		if (isTracing)
			log(methodName + " : " + "Getting server directory initiated.");
		
		try {
			if (this.remoteStatus != RemoteStatus.OPEN)
				throw new Exception();
			command(CMD_PWD);
			String replyText = getReplyText();
			int li = replyText.lastIndexOf("\"");
			if (li == -1)
				return null;
			int fi = replyText.indexOf("\"");
			if (fi == li)
				return null;
			sDir = replyText.substring(fi + 1, li);
		}
		
		finally {
		if (isTracing)
				log(methodName + " : " + "Ended Execution for get server directory.");
		}
		return sDir;
	}
	
    private void command(String cmd) throws Exception {
		command(cmd, "");
	}

    /**
     * Sends CWD with the given path; a non-positive reply becomes a connect exception, and an
     * unlisted reply code is rejected earlier by receiveResponse.
     */
    public void setServerDirectory(String directory) throws Exception {
    	// log the method for testing/debugging
		String methodName = "SET SERVER DIRECTORY";
		if (isTracing)
			log(methodName + ": Changing Server Directory to " + directory);
		
		try {
			if (this.remoteStatus != RemoteStatus.OPEN)
				throw ftpStateException(methodName, this.server, "State:" + this.remoteStatus.toString());
			command(CMD_CWD, directory);
			if (!isPositiveReplyType()) {
				throw ftpConnectException(methodName, this.server, CMD_CWD + directory + "=>" + getReply());
			}
		}
		
		finally {
			if (isTracing)
				log(methodName + ": " + "Execution ended for setting server directory to " + directory); 
		}
	}

	/**
	 * A failing SYST is ignored. The finally block then parses whatever reply text is current,
	 * which is the login reply when SYST failed.
	 */
	private void initSystemType() {
        // logging
		String methodName = "INITIALISE SYSTEM TYPE";
		if (isTracing)
			log(methodName + ": " + "Initialising System Type.");
		
		try {
			command(CMD_SYST);
			} catch (Exception e) {

			}
		finally {
			setSystemType(getReplyText());
		}
		
		if (isTracing)
			log(methodName + ": " + "Initialising System Type complete.");
	}

	/**
	 * Splits at the first space, so "UNIX Type: L8" gives type "UNIX" and text "Type: L8"; with no
	 * space the type is empty and the text is the whole reply.
	 */
	private void setSystemType(String systemReplyText) {
		int ind = systemReplyText.indexOf(' ');
		if (-1 == ind) {
			this.systemType = "";
			this.systemTypeText = systemReplyText;
		}

		else {
			this.systemType = systemReplyText.substring(0, ind);
			this.systemTypeText = systemReplyText.substring(ind + 1);
		}
	}
    
    /**
     * Sends MKD; a listed non-positive reply such as 550 becomes a file exception.
     */
    public synchronized void makeDirectory(String directory) throws Exception {
		String methodName = "MAKE DIRECTORY";
		if (isTracing)
			log(methodName + ": " + "Making Directory initiated for directory " + directory);
		
		try {
			if (this.remoteStatus != RemoteStatus.OPEN)
				throw ftpStateException(methodName, this.server, "State:" + this.remoteStatus.toString());
			command(CMD_MKD, directory);
			if (!isPositiveReplyType())
				throw ftpFileException(methodName, this.server, CMD_MKD + directory + "=>" + getReply());
			}
		finally {
		if (isTracing)
			log(methodName + ": Exceution ended for directory creation.");
		}
	}

    /**
     * Uploads from offset 0, using the transfer mode fixed at construction.
     */
    public void putStream(final InputStream is, final String remote_file) throws Exception {
		if (this.transferMode == TransferMode.ASCII)
			putAsciiStream(is, remote_file, 0);
		else
			putBinaryStream(is, remote_file, 0);
	}


    /**
     * Sends TYPE A, opens the data socket (which sends REST if needed, then STOR), and writes the
     * input line by line with CRLF. It then closes the data socket and reads the final STOR reply
     * on the control connection.
     */
    public synchronized void putAsciiStream(final InputStream is, final String ftpfile, long restartOffset) throws Exception {
    	// for testing / debugging purpose
		String methodName = "PUT ASCII STREAM";
		if (isTracing)
			log(methodName + "Putting Ascii stream initiated.");
		
		try {
			if (remoteStatus != RemoteStatus.OPEN)
				throw ftpStateException(methodName, this.server, "State:" + this.remoteStatus.toString());
			if (null == is)
				throw ftpTransferException(methodName, this.server, ftpfile, "null InputStream");
			Socket sock = null;
			OutputStream sout = null;
			try {
				setServerTransferMode(TransferMode.ASCII);
				if (null != (sock = getDataSocket(CMD_STOR, ftpfile, restartOffset))) {
					sout = sock.getOutputStream();
					pumpInputStreamAsciiLinesToStream(is, sout);
				}
			} catch (IOException e) {
				log(e);
				throw ftpTransferException(methodName, this.server, ftpfile, "stream I/O:" + e.getMessage());
			} finally {
				// close connection after upload
				if (null != sout)
					try {
						// Closing the data connection tells the server the file has ended; the
						// final reply read below only arrives after that.
						sout.close();
					} catch (IOException e) {
						log(e);
					}
				if (null != sock)
					try {
						sock.close();
					} catch (IOException e) {
						log(e);
					}
			}

			// This is the second STOR reply. getDataSocket already consumed the first (125/150),
			// so this one carries the completion code such as 226.
			if (sock != null)
				receiveResponse(CMD_STOR);
			if (!isPositiveReplyType()) {
				throw ftpTransferException(methodName, this.server, ftpfile, getReply());
			}
		}
		finally {
			if (isTracing)
				log(methodName + ": " + "Execution ended for putting Ascii Stream");
		}
	}

    public synchronized void putBinaryStream(final InputStream is, final String ftpfile, long restartOffset) throws Exception {
    	// for testing / debugging purpose
		String methodName = "PUT BINARY STREAM";
		if (isTracing)
			log(methodName + ": Initiated trying to put binary stream.");
		
		try {
			if (this.remoteStatus != RemoteStatus.OPEN)
				throw ftpStateException(methodName, this.server, "State:" + this.remoteStatus.toString());
			if (null == is)
				throw ftpTransferException(methodName, this.server, ftpfile, "null InputStream");
			Socket sock = null;
			OutputStream sout = null;
			try {
				setServerTransferMode(TransferMode.BINARY);
				if (null != (sock = getDataSocket(CMD_STOR, ftpfile, restartOffset))) {
					sout = sock.getOutputStream();
					pumpInputStreamToStream(is, sout);
				}
			} catch (IOException e) {
				log(e);
				throw ftpTransferException(methodName, this.server, ftpfile, "stream I/O:");
			} finally {
				if (null != sout)
					try {
						sout.close();
					} catch (IOException e) {
						log(e);
					}
				if (null != sock)
					try {
						sock.close();
					} catch (IOException e) {
						log(e);
					}
			}
			// The completion reply is read only after the finally block has closed the data
			// socket, since the server sends it once the data stream ends.
			if (sock != null)
				receiveResponse(CMD_STOR);
			if (!isPositiveReplyType()) {
				throw ftpTransferException(methodName, this.server, ftpfile, getReply());
			}
			
		}
		finally {
			if (isTracing)
				log(methodName + ": " + "Execution ended for putting binary stream."); 
		}

	}

    private void pumpInputStreamToStream(InputStream is, OutputStream sout) throws IOException {

		// available() counts only the bytes readable without blocking at this moment, so it is
		// used purely as a size estimate.
		final int length = is.available();
		final int transferBufferLength = transferBuffer.length;

		int counter = 1;
		int percent = 1;
		int progress = 0;

		for (int offset; (offset = is.read(transferBuffer)) != -1;) {
			sout.write(transferBuffer, 0, offset);

			// Progress is estimated from the chunk count times the buffer size against available()
			// at the start. Example: a length of 40960 with 4096-byte chunks gives 10% per chunk.
			// A stream whose available() gives 0 has no estimate, and no progress is logged. Short
			// reads inflate the estimate, so it is capped at 100.
			percent = (length > 0) ? (int) ((long) counter * 100 * transferBufferLength / length) : 0;
			if (percent > 100) {
				percent = 100;
			}
			// progress counts the tens already logged, and each chunk logs at most once. For
			// example, with length 8192 the first chunk reaches 50% and logs "50 %", and the
			// second reaches 100% and logs "100 %", so only two lines appear.
			if (percent / 10 > progress) {
				logger.log("Transferred: " + (percent / 10) * 10 + " %.", true);
				logger.log("", true);
				progress++;
			}
			counter++;
		}
	}
    
    private void setServerTransferMode(TransferMode transferMode) throws Exception {

		String type = TransferMode.ASCII == transferMode ? MODE_ASCII : MODE_BINARY;
		command(CMD_TYPE, type);
		if (!isPositiveReplyType()) {
			throw ftpProtocolException("setServerTransferType", this.server, CMD_TYPE + type + "=>" + getReply());
		}
		
	}

    /**
     * Prepares the data channel before the command: a passive connection is opened first, or an
     * active listener is announced with PORT or EPRT. Then REST (for a positive offset) and the
     * command itself are sent. A non-positive reply closes what was opened and raises a file
     * exception for 550, or a connect exception otherwise.
     */
    private Socket getDataSocket(final String cmd, final String param, long restartOffset) throws Exception {
		String methodName = "GET DATA SOCKET";
		if (isTracing)
			log(methodName + ": Initiated getting data socket.");
		
		Socket sock = null;
		try {
			ServerSocket ssock = null;
			if (this.connectionType == ConnectionType.PASSIVE) {
				sock = getPassiveDataSocket();
			}

			else {
				ssock = getActiveDataSocket();
			}
			try {
				// The REST reply (350) is not checked; the command that follows overwrites the
				// reply fields.
				if (restartOffset > 0)
					command(CMD_REST, Long.toString(restartOffset));
				command(cmd, param);
			} catch (Exception e) {
				try {
					if (sock != null)
						sock.close();
					if (ssock != null)
						ssock.close();
				} catch (IOException e1) {
				}
				throw e;
			}
			if (!isPositiveReplyType()) {
				try {
					if (sock != null)
						sock.close();
					if (ssock != null)
						ssock.close();
				} catch (IOException e) {
				}

				if (getReplyCode().indexOf("550") != -1)
					throw ftpFileException(methodName, this.server, "protocol" + cmd + "=>" + getReply());
				else
					throw ftpConnectException(methodName, this.server, "protocol: " + cmd + "=>" + getReply());
			}
			// In active mode, accept is called only after STOR is accepted, because the server
			// connects back only once the transfer starts. A server that never connects back
			// (a firewall between, say) fails it after the timeout. The listener is closed either
			// way.
			if (this.connectionType == ConnectionType.ACTIVE)
				try {
					// The accept timeout is the same timeout value used for the control
					// connection.
					ssock.setSoTimeout(this.timeout);
					sock = ssock.accept();
				} catch (IOException e) {
					log(e);
					throw ftpConnectException(methodName, this.server, "socket I/O:" + e.getMessage());
				} finally {
					try {
						ssock.close();
					} catch (IOException e) {
					}
				}
			return sock;
		} finally {
			if (isTracing)
				log(methodName + ": " + "Ending execution for getting data socket");
		}
	}

    /**
     * Sends PASV and connects to the port given in the reply. For example, "Entering Passive Mode
     * (192,168,1,2,19,137)" gives port 19*256+137 = 5001. The four address numbers are ignored,
     * and the connection goes to the control host.
     */
    private Socket getPassiveDataSocket() throws Exception {
		String methodName = "GET PASSIVE DATA SOCKET";
		if (isTracing)
			log(methodName + ": Method initiated");
		
		 Socket sock = null;
		try {
			command(CMD_PASV);
			if (!isPositiveReplyType())
				throw ftpConnectException(methodName, this.server, "create passive:" + getReply());
			String[] address = new String[6];

			String replyText = getReplyText();
			// Takes the text between the first '(' and the last ')'; exactly six comma-separated
			// numbers are expected inside.
			String replyExtract = replyText.substring(replyText.indexOf('(') + 1, replyText.lastIndexOf(')'));

            StringTokenizer t = new StringTokenizer(replyExtract, ",");
		    for (int i = 0; i < 6; ++i)
				address[i] = t.nextToken();
			int newPort = Integer.parseInt(address[4]) * 256 + Integer.parseInt(address[5]);
			sock = new Socket();
			SocketAddress serverAddress = new InetSocketAddress(this.server, newPort);
			try {
				sock.connect(serverAddress, this.timeout);
				sock.setSoTimeout(this.timeout);
				return sock;
			} 
			catch (SocketException e) {
				log(e);
				throw ftpConnectException(methodName, serverAddress.toString(), "timeout(" + this.timeout + ")");
			} 
			catch (SocketTimeoutException e) {
				log(e);
				throw ftpConnectException(methodName, serverAddress.toString(), "timeout(" + this.timeout + ")");
			} 
			catch (IOException e) {
				log(e);
				throw ftpConnectException(methodName, serverAddress.toString(), "socket I/O:" + e.getMessage());
			}
		}
		finally {
			if (isTracing)
				log(methodName + ": " + "Execution ended for getting passive data socket"); 
		}
    }

    /**
     * Opens a listener on a system-chosen port and announces it through the local address of the
     * control socket, so the address given is that of the interface already talking to the server.
     * IPv6 uses EPRT, and anything else uses PORT.
     */
    private ServerSocket getActiveDataSocket() throws Exception {
		String methodName = "GET ACTIVE DATA SOCKET";
		if (isTracing)
			log(methodName + ": " + "Initiated getting active data socket.");
		
		ServerSocket sSocket = null;
		try {
			int[] addrAndPortNums = new int[6];
			InetAddress inetAddress = this.socket.getLocalAddress();

			String localAddress = inetAddress.getHostAddress();
			try {
				sSocket = new ServerSocket(0);
			} catch (IOException e) {
				log(e);
				throw ftpConnectException(methodName, this.server, "ServerSocket I/O:" + e.getMessage());
			}
			int localPort = sSocket.getLocalPort();
			if (inetAddress instanceof Inet6Address) {
				// Follows EPRT syntax, where 2 selects IPv6, for example |2|::1|50000|.
				String eprtParm = "|2|" + localAddress + "|" + localPort + "|";
				command(CMD_EPRT, eprtParm);
				if (!isPositiveReplyType())
					throw ftpConnectException(methodName, this.server, "create ipv6 active:" + getReply());
			} else {
				// four address bytes followed by the port as high and low byte
				StringTokenizer st = new StringTokenizer(localAddress, ".");
				for (int i = 0; i < 4; i++)
					addrAndPortNums[i] = Integer.parseInt(st.nextToken());
				// Splits the port into high and low bytes. For example, 50000 gives 195 and 80,
				// since 195*256+80 = 50000, and the full parameter becomes "10,0,0,5,195,80" for
				// address 10.0.0.5.
				addrAndPortNums[4] = localPort / 256;
				addrAndPortNums[5] = localPort % 256;

				String portParm = String.valueOf(addrAndPortNums[0]);
				for (int i = 1; i < addrAndPortNums.length; i++) {
					portParm += ("," + String.valueOf(addrAndPortNums[i]));
				}

				command(CMD_PORT, portParm);
				if (!isPositiveReplyType())
					throw ftpConnectException(methodName, this.server, "create ipv4 active:" + getReply());
			}
			return sSocket;
		} catch (Exception e) {
			// a refused PORT or EPRT leaves no use for the listener
			if (sSocket != null)
				sSocket.close();
			throw e;
		} finally {
			if (isTracing)
				log(methodName + ": Ended execution for getting passive data socket"); 
		}
    }

    /**
     * readLine accepts \n, \r\n or \r as line ends, and each line is written back with CRLF, so
     * the last line gains CRLF even when the input had none. Input is decoded with the platform
     * default charset; characters outside US-ASCII are written as the encoder's replacement byte.
     */
    private void pumpInputStreamAsciiLinesToStream(InputStream is, OutputStream sout) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is), BUFFER_ASCII_LINE_SIZE);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(sout, ENCODING), BUFFER_ASCII_LINE_SIZE);

		String line = null;
		while (null != (line = br.readLine())) {
			bw.write(line);
			bw.write('\r');
			bw.write('\n');
		}
		// Flushing is needed because the writer buffers 2048 chars; closing the data stream is
		// left to the caller.
		bw.flush();
	}

    /**
     * Ends the session with QUIT, ignoring any failure, then closes the streams and the socket,
     * clears the fields and sets CLOSED. A second call finds out null, so QUIT is skipped without
     * error.
     */
    public synchronized void close() throws Exception {
    	//	 log the method for testing/debugging
		String methodName = "CLOSE";
		if (isTracing)
			log(methodName+": Initiated trying to close connection.");
		
		try {
			// The early return still runs the finally block, so a never-opened instance also
			// writes its log file.
			if (this.remoteStatus == RemoteStatus.INIT)
			return;
			try {
				command(CMD_QUIT);
				} catch (Exception e) {
				// do nothing
			} finally {

				if (null != this.out) {
					this.out.close();
				}

			if (null != this.in)
					try {
						this.in.close();
				} catch (IOException e) {
					// do nothing
				}

				if (null != this.socket)
					try {
						this.socket.close();
				} catch (IOException e) {
					// do nothing
				}

				this.in = null;
				this.out = null;
				this.socket = null;
				this.remoteStatus = RemoteStatus.CLOSED;

			}
		} finally {
			if (isTracing)
				log(methodName+": Ended Execution for closing the connection.");
			
			if (writeLogToFile){
				// Runs on every close, including the one made by a failed open, so the file always
				// holds the latest complete log.
				writeLogsToFile();			
			}
		}
	}
	    
    public boolean isWriteLogToFile() {		
		return writeLogToFile;
	}
	
	/**
	 * Read only by close, so it affects the next close from that point on.
	 */
	public void setWriteLogToFile(boolean writeLogToFile) {
		this.writeLogToFile = writeLogToFile;
	}
	
	public boolean isWriteLogToScreen() {
		return writeLogToScreen;
	}

	/**
	 * Read by every later log() call, and also decides whether exception-logging failures are
	 * reported to the logger.
	 */
	public void setWriteLogToScreen(boolean writeLogToScreen) {
		this.writeLogToScreen = writeLogToScreen;
	}
	

    /**
     * Each factory builds an FtpException and returns the exception it creates without throwing
     * it, so callers write "throw ftp...Exception(...)".
     */
    protected final FtpException.Login ftpLoginException(final String methodName, final String host, final String user, final String reply) {
		FtpException fe = new FtpException();
		return fe.ftpLoginException(methodName, host, user, reply);
	}
    
	private FtpException.Connect ftpConnectException(final String methodName, final String host, final String message) {
		FtpException fe = new FtpException();
		return fe.ftpConnectException(methodName, host, message);
	}
    
	private FtpException.State ftpStateException(final String methodName, final String host, final String stateMessage) {
		FtpException fe = new FtpException();
		return fe.ftpStateException(methodName, host, stateMessage);
	}
    
	/**
	 * Declared as Exception, so callers can only throw it, not catch it by its specific type.
	 */
	private Exception ftpProtocolException(final String methodName, final String host, final String commandAndReply) {
		FtpException fe = new FtpException();
		return fe.ftpProtocolException(methodName, host, commandAndReply);
	}
	
    private Exception ftpFileException(final String methodName, final String host, final String message) {
		FtpException fe = new FtpException();
		return fe.ftpFileException(methodName, host, message);
	}
	
	private Exception ftpTransferException(final String methodName, final String host, final String ftpfile, final String message) {
		FtpException fe = new FtpException();
		return fe.ftpTransferException(methodName, host, ftpfile, message);
	}
    
}
