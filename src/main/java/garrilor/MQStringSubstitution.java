/*
 * Replaces placeholder tokens in a text line with the install and data directories read from the
 * registry. When a queue manager is supplied, it also fills in that manager's name, directory
 * name, log path and data path.
 */
package garrilor;

public class MQStringSubstitution extends StringSubstitution
{
	public static final String SHORT_COPYRIGHT_STRING = "(c) Copyright IBM Corporation 2010";
	public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/MQStringSubstitution.java, clienttools, k701, k701-112-140304  1.1 10/07/16 11:44:32";
	public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
			"63H9336 " +
			"(c) Copyright IBM Corp. 2010. All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static String qm = "QM::";
	private static String sqm = "SQM::"; // safe queue manager
	private static String qml = "QML::"; //queue manager log directory
	private static String qmd = "QMD::"; //queue manager data directory
	private static String mq = "MQ::";
	private static String mqd = "MQD::";

	private String mqInstall="";
	private String mqData="";

	public MQStringSubstitution(Registry reg)
	{
		super(reg);
		getMQDirs();
	}

	/**
	 * Read once at construction; the lines processed later all use these two values.
	 */
	private void getMQDirs()
	{
		mqInstall = reg.getInstall_directory();
		mqData =  reg.getMqDirectory();
	}





	/**
	 * An empty line comes back unchanged and unlogged. With a null qmObj only the MQ:: and MQD::
	 * tokens are replaced, and any queue manager tokens are left in place.
	 */
	public String processLine(String line, QM qmObj)
	{
		if (line.equalsIgnoreCase("") == false)
		{


			logger.log("MQStringSub", "Old Line: " + line);

			// first for non-queue manager fields
			String replacement = replace(line,mq,mqInstall);
			replacement = replace(replacement,mqd,mqData);

			if (qmObj != null)
			{
				//now queue manager related
				String qmName = makeNameSafe(qmObj.getName());
				String mangledName = makeOutputSafe(qmObj.getMangledName());

				// SQM:: is handled before QM:: because "QM::" also occurs inside "SQM::".
				// Replacing QM:: first would turn "SQM::" into "S" followed by the name.
				replacement = replace(replacement,sqm,mangledName);
				replacement = replace(replacement,qml,qmObj.getLogpath());
				replacement = replace(replacement,qmd,qmObj.getDataPath());
				replacement = replace(replacement,qm,qmName);
			}

			logger.log("MQStringSub", "New Line: " + replacement);
			return replacement;
		}
		return line;
	}
}
