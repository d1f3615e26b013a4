package garrilor;

import java.util.regex.Matcher;

public class StringSubstitution {

    public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2005, 2008";
    public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/StringSubstitution.java, clienttools, k701, k701-112-140304  1.2 11/12/16 17:17:40";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                        "63H9336 " +
                                                        "(c) Copyright IBM Corp. 2005, 2008. " +
                                                        "All Rights Reserved. US Government Users " +
                                                        "Restricted Rights - Use, duplication or " +
                                                        "disclosure restricted by GSA ADP Schedule " +
                                                        "Contract with IBM Corp.";


    private static String wdir = "WorkDir::";
    private static String zip  = "ZIP::";
    protected Registry reg;
    protected Logger logger;

    public StringSubstitution(Registry reg) {
        this.reg = reg;
        logger = Logger.getInstanceOf();
    }

    public String processArgLine(String line, String workDir, String zipName) {
        /*
         * Note: the substituted values are OS specific, hence the
         * Windows handling in replace().
         */
        String replacement = this.replace(line, wdir, workDir);
        replacement = this.replace(replacement, zip, zipName);

        return replacement;
    }

    protected String replace(String line, String keyword, String replacement) {
        /*
         * The backslashes and dollar signs in the replacement are escaped, since replaceAll
         * reads them as escapes and group references: C:\w becomes C:\\w and comes out unchanged
         */
        String rep = Matcher.quoteReplacement(replacement);

        String completeLine = line;
        // The keyword is used as a regex; WorkDir:: and ZIP:: contain no metacharacters. If the
        // replacement itself contains the keyword this loop never ends.
        while (completeLine.indexOf(keyword) != -1) {
          completeLine = completeLine.replaceAll(keyword, rep);
        }
        return completeLine;
    }

    private boolean isUnsafeChar(char c) {
      // Characters treated as unsafe in names
      boolean unsafe = false;
      // Only '/', '%' and '&' are treated as unsafe; every other character passes through
      // unchanged.
      String unsafeChars = "/%&";
      if (unsafeChars.indexOf(c) != -1) { unsafe=true; }
      return unsafe;
    }

    public String makeOutputSafe(String unsafeString) {
      // Replace occurrences of characters that are unsafe with _,
      // regardless of the OS we are running on.
      String safeString = "";
      char[] chars= unsafeString.toCharArray();
      for (int i=0; i<chars.length; i++) {
         if (isUnsafeChar(chars[i])) {
           safeString=safeString+"_";
         } else {
           safeString=safeString+chars[i];
        }
      }
      logger.log("Output string: '"+unsafeString+"'. Returned output string: '"+ safeString+"'");
      return safeString;
    }

    public String makeNameSafe(String unsafeString) {
        // Escape unsafe characters: '^' on Windows, '\' elsewhere
        String safeString = "";
        char[] chars = unsafeString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (isUnsafeChar(chars[i])) {
                if (reg.isWindows()) {
                    // '^' is the escape character of the Windows command shell, and '\' is the
                    // escape character of Unix shells, e.g. a&b becomes a^&b or a\&b.
                    safeString = safeString + "^" + chars[i];
                } else {
                    safeString = safeString + "\\" + chars[i];
                }
            } else {
                safeString = safeString + chars[i];
            }
        }
        logger.log("Name string: '" + unsafeString + "'. Returned name string: '" + safeString + "'");
        return safeString;
    }

    /* Replace every literal occurrence of a string with another string */
    public static String replaceLiterals(String input, String replace,
            String with) {
        String result = input;
        int pos;
        int from = 0;


        // Scanning goes on after the inserted text, so a with string that contains replace is not
        // replaced again; an empty replace string has nothing to replace.
        do {
            pos = (replace.length() == 0) ? -1 : result.indexOf(replace, from);
            if (pos >= 0) {
                String built = "";

                if (pos > 0) {
                    built += result.substring(0, pos);
                }

                built += with;
                // Copies the remainder only when something follows the match, e.g. replacing
                // "file:" in "file:/x" gives "/x".
                if ((pos + replace.length()) < result.length()) {
                    built += result.substring(pos + replace.length());
                }
                result = built;
                from = pos + with.length();
            }
        } while (pos >= 0);
        return result;
    }
}
