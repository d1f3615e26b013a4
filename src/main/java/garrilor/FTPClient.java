/*
 * Uploads one local file to a server in binary mode through a handler built once per client,
 * logging each step to the given Logger. The constructor stores the credentials and the file path
 * and sets up the handler. ftpFile then opens the connection, streams the file under its base name
 * and closes the connection, reporting the outcome as a boolean instead of throwing.
 */
package garrilor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

public class FTPClient
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/FTPClient.java, clienttools, k701, k701-112-140304  1.3 13/04/16 15:54:18";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                       "63H9336 " +
                                                       "(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
                                                       "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                                       "restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Created in the constructor with the server and remote directory; each ftpFile call opens and
     * closes it again.
     */
    private FTPHandler ftpHandler;
    private String user;
    private String password;
    private String fileToTransfer;
    private Logger logger;

    public FTPClient(String server, String username, String password, String directory, String fileToTransfer, Logger logger)
    {
        // Initialise Objects
        this.user = username;
        this.password = password;
        this.fileToTransfer = fileToTransfer;
        this.logger = logger;

        ftpHandler = new FTPHandler(server, directory, logger);
        ftpHandler.setWriteLogToFile(true);
        ftpHandler.setWriteLogToScreen(false);
    }

    /**
     * Returns true only when open, upload and close all finish without an exception. Any
     * exception, including a missing local file, is logged with its stack trace and gives false.
     */
    public boolean ftpFile()
    {
        boolean success = false;

        try
        {
            logger.log("FTP HANDLER: Opening connection to the server.", true);
            // If open throws, control goes straight to the catch, so close is never called for a
            // connection that did not open.
            ftpHandler.open(user, password, "");
            logger.log("FTP HANDLER: Connection established for user -" + user + ".", true);

            String filenameOnServer = extractFilename(fileToTransfer);

            // Transfer the file
            logger.log("FTP HANDLER: Starting file transfer.", true);
            // The upload uses only the file's base name, so "logs/a.txt" is stored on the server
            // as "a.txt". The file and the connection are closed whether it goes through or not.
            try (DataInputStream instr = new DataInputStream(new BufferedInputStream(new FileInputStream(fileToTransfer))))
            {
                ftpHandler.putBinaryStream(instr, filenameOnServer, 0L);
                logger.log("FTP HANDLER: File transfer complete.", true);
            }
            finally
            {
                ftpHandler.close();
            }
            logger.log("FTP HANDLER: Connection closed" , true);

            success = true;
        }
        catch (Exception e)
        {
            // For the FtpException inner types getMessage is null, because their details live only
            // in toString. The stack trace that Logger appends still shows those details on its
            // first line.
            logger.log("Exception occurred when trying to transfer file: " + e.getMessage() , e);
        }
        return success;
    }

    /**
     * Returns the text after the last '/' or '\\', accepting both separators on any platform. For
     * "C:\\logs\\a.txt" the scan stops at index 7 and returns "a.txt". With no separator the whole
     * path comes back, and a path ending in a separator gives "".
     */
    private String extractFilename(String filePath)
    {
        int startIndex = 0;
        for (int i = filePath.length() - 1; i >= 0; i--)
        {
            if (filePath.charAt(i) == '/' || filePath.charAt(i) == '\\')
            {
                startIndex = i + 1;
                break;
            }
        }
        return filePath.substring(startIndex);
    }

}
