package garrilor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
   Retrieve the log file directory from the qm.ini file
 */
 public class QmIniFile{

   public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2011";
   public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/QmIniFile.java, clienttools, k701, k701-112-140304  1.3 12/01/27 22:09:59";
   public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                         "63H9336 " +
                                         "(c) Copyright IBM Corp. 2005, 2011. " +
                                         "All Rights Reserved. US Government Users " +
                                         "Restricted Rights - Use, duplication or " +
                                         "disclosure restricted by GSA ADP Schedule " +
                                         "Contract with IBM Corp.";

    public final static String CLASSNAME = "QmIniFile";

  /**
      Determine the log directory for the specified QM.ini file
      @param filename the filename to be parsed
      @param logger the class responsible for logging the output
      @return the log file directory
      @throws IOException if the qm.ini file cannot be successfully parsed
  */
  public static String getLogDirectory(String filename, Logger logger) throws IOException {
     logger.log(CLASSNAME, "Opening file " + filename);
     BufferedReader in = null;

     // On OS/400 the ini file is stored in EBCDIC, so read it using
     // Cp037 (the US EBCDIC encoding). On other platforms parse it as
     // an ASCII file.
     if (Registry.OS_NAME.equals("OS/400")) {
       logger.log(CLASSNAME,"Reading as ebcdic file", 'V');
       in = new BufferedReader(new InputStreamReader
                               (new FileInputStream(filename),"Cp037"));
     } else {
       logger.log(CLASSNAME, "Reading as ascii file", 'V');
       in = new BufferedReader(new FileReader(filename));
     }

     // Define initial state information
     int state = 0;
     // ok is never set to false here, so the loop ends only on EOF or once LogPath is found.
     boolean ok = true, found_dir = false;
     // Stays empty if the file holds no Log stanza or no LogPath key, so callers receive "" rather
     // than null.
     String qm_logpath = "";

     // Loop until the log directory is found or EOF is read
     while ((ok)&&(!found_dir)) {
       String line;
       try {
         line = in.readLine();
       } catch (IOException e) {
         in.close();
         throw e;
       }

       // Handle EOF
       if (line == null) {
         logger.log(CLASSNAME, "reached EOF",'V');
         break;
       }

       line = line.trim();
       logger.log(CLASSNAME,"read line: " + line,'V');
       if (line.equals("")) { continue; }
       if (line.startsWith("#")) { continue; }

       // Parse the information
       switch (state) {
       // start state
       case 0:
         // A stanza header must be exactly "Log:" after trimming, ignoring case, so "Log :" or a
         // trailing comment does not open the stanza.
         if (0 == line.compareToIgnoreCase("Log:")) {
           state = 1;
         }
         break;
       case 1:
         // Group 1 is greedy, so with more than one '=' on the line the key takes everything up to
         // the last '='; the surrounding \s* cannot match anything because the line is already
         // trimmed.
         Pattern p = Pattern.compile("\\s*(.+)=(.+)\\s*");
         Matcher m = p.matcher(line);
         if (m.matches()) {
           // Only a key of exactly LogPath, ignoring case, ends the search; other key=value lines
           // in the Log stanza are skipped while state stays 1.
           if (0 == m.group(1).compareToIgnoreCase("LogPath")) {
             qm_logpath = m.group(2);
             logger.log(CLASSNAME, "Found logpath =" + qm_logpath);
             found_dir=true;
           }
         } else {
           // Not a key=value line, so the Log stanza has ended
           state = 0;
        }
         break;
       }
     }

     in.close();
     return qm_logpath;
  }
}
