/*
 * Defines six exception kinds for a file transfer client as inner classes: login, connection,
 * state, transfer, protocol and file failures. Each records the failing method, the server and a
 * detail string, and formats them in toString. They are non-static inner classes, so every
 * instance needs an enclosing FtpException. The outer class therefore offers one factory method
 * per kind that builds it against this. None of them extends FtpException, so a catch of
 * FtpException does not catch them.
 */
package garrilor;

public class FtpException extends Exception
{
    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/FtpException.java, clienttools, k701, k701-112-140304  1.2 11/02/16 16:49:04";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                       "63H9336 " +
                                                       "(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
                                                       "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                                       "restricted by GSA ADP Schedule Contract with IBM Corp.";

    //------------------------------------------------------------------------------
    public class Login extends Exception
    {
        private String methodName;
        private String server;
        private String user;
        private String replyCode;
        /**
         * A fixed serial version keeps serialized instances readable while the field layout is
         * unchanged; each sibling class declares its own value.
         */
        private static final long serialVersionUID = -7996002721412424528L;

        /**
         * Package-private, so code outside garrilor builds it through ftpLoginException.
         */
        Login(String methodName, String server, String user, String replyCode)
        {
            this.methodName = methodName;
            this.server = server;
            this.user = user;
            this.replyCode = replyCode;
        }

        /**
         * The no-argument Exception constructor leaves getMessage null, so this string is the only
         * text these fields produce. printStackTrace prints it as its first line.
         */
        public String toString()
        {
            return "A Login Exception occurred while executing " +
                   "method: " + methodName +
                   " in trying to login to server: " + server +
                   " as user: " + user +
                   ". Reply code: " + replyCode;
        }

    }
    //------------------------------------------------------------------------------
    public class Connect extends Exception
    {
        private String methodName;
        private String server;
        private String message;
        private static final long serialVersionUID = -7994002721412424668L;

        Connect(String methodName, String server, String message)
        {
            this.methodName = methodName;
            this.server = server;
            this.message = message;
        }

        public String toString()
        {
            return "Exception occurred in the connection process while " +
                   "calling method: " + methodName +
                   " using server: " + server +
                   ". Error Message: " + message;
        }

    }
    //------------------------------------------------------------------------------
    public class State extends Exception
    {
        private String methodName;
        private String server;
        private String stateMessage;
        private static final long serialVersionUID = -7994066721412424528L;

        public State(String methodName, String server, String stateMessage)
        {
            this.methodName = methodName;
            this.server = server;
            this.stateMessage = stateMessage;
        }

        public String toString()
        {
            // The state message is appended directly after the server name, so any separating
            // space must be part of stateMessage. For example, "host1" and " not connected" give
            // "...server: host1 not connected."
            return "Exception occurred, the state is incorrect for the operation you are trying to perform using " +
                   "method : " + methodName +
                   " using server: " + server +
                   stateMessage + ".";
        }

    }
    //------------------------------------------------------------------------------
    public class Transfer extends Exception
    {
        private String methodName;
        private String server;
        private String ftpfile;
        private String message;
        private static final long serialVersionUID = -7994002721412664528L;

        Transfer(String methodName, String server, String ftpfile, String message)
        {
            this.methodName = methodName;
            this.server = server;
            this.ftpfile = ftpfile;
            this.message = message;
        }

        public String toString()
        {
            return "Exception occurred in the file tranfer process while " +
                   "calling method: " + methodName +
                   " using server: " + server +
                   " and file: " + ftpfile +
                   ". Error Message: " + message;
        }

    }
    //------------------------------------------------------------------------------
    public class Protocol extends Exception
    {
        private String methodName;
        private String server;
        private String commandAndReply;
        private static final long serialVersionUID = -7994002621412424528L;

        public Protocol(String methodName, String server, String commandAndReply)
        {
            this.methodName = methodName;
            this.server = server;
            this.commandAndReply = commandAndReply;
        }

        public String toString()
        {
            return "Protocol Exception occurred while executing " +
                   "method: " + methodName +
                   " using server: " + server +
                   ". The command used and reply received : " + commandAndReply;
        }

    }
    //------------------------------------------------------------------------------
    public class File extends Exception
    {
        private String methodName;
        private String server;
        private String message;
        private static final long serialVersionUID = -7994002721412424568L;

        File(String methodName, String server, String message)
        {
            this.methodName = methodName;
            this.server = server;
            this.message = message;
        }

        public String toString()
        {
            return "Exception occurred in the file transfer process while " +
                   "calling method: " + methodName +
                   " using server: " + server +
                   ". Error Message: " + message;

        }

    }

    /**
     * Each factory creates the exception bound to this FtpException and returns it without
     * throwing, so callers write throw ex.ftpConnectException(...).
     */
    public Connect ftpConnectException(String methodName, String server, String message)
    {
        return new Connect(methodName, server, message);
    }

    public State ftpStateException(String methodName, String server, String stateMessage)
    {
        return new State(methodName, server, stateMessage);
    }

    public Login ftpLoginException(String methodName, String server, String user, String reply)
    {
        return new Login(methodName, server, user, reply);
    }

    public Protocol ftpProtocolException(String methodName, String server, String commandAndReply)
    {
        return new Protocol(methodName, server, commandAndReply);
    }

    public File ftpFileException(String methodName, String server, String message)
    {
        return new File(methodName, server, message);
    }

    /**
     * Declared to return Exception rather than Transfer, so a caller that needs the Transfer type
     * must cast.
     */
    public Exception ftpTransferException(String methodName, String server, String ftpfile, String message)
    {
        return new Transfer(methodName, server, ftpfile, message);
    }
}
