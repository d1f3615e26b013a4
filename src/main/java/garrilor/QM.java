/*
 * Holds one queue manager's name, data path, directory (mangled) name, log path and installation
 * name. MqIniFile builds these objects and MQStringSubstitution reads them. Its only logic is
 * trimming the log path.
 */
package garrilor;

import java.io.File;

public class QM
{
	public static final String SHORT_COPYRIGHT_STRING ="(c) Copyright IBM Corporation " +
			"2005, 2008";
	public static final String SCCSID=     "%Z% %W%  %I% %E% %U%";
	public static final String LONG_COPYRIGHT_STRING=
			"Licensed Materials - Property of IBM " +
					"63H9336 " +
					"(c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. " +
					"US Government Users Restricted Rights - Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with IBM Corp.";
	private String name;
	private String dataPath;
	private String mangledName;
	private String logPath;
	private String installationName;

	public QM(String qmName,String qmDataPath, String qmMangledName, String qmLogPath, String qmInstallationName)
	{
		name = qmName;
		dataPath = qmDataPath;
		mangledName = qmMangledName;
		logPath = qmLogPath;

		// Strips every trailing separator, so "/logs/QMA//" becomes "/logs/QMA", and a path made
		// only of separators becomes "". A null log path throws NullPointerException here.
		while (logPath.endsWith(File.separator))
		{
			logPath = logPath.substring(0,(logPath.length() - 1));
		}
		installationName = qmInstallationName;
	}
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDataPath()
	{
		return dataPath;
	}

	public String getLogpath()
	{
		return logPath;
	}

	public void setDataPath(String dataPath)
	{
		this.dataPath = dataPath;
	}

	public String getMangledName()
	{
		return mangledName;
	}

	public void setMangledName(String mangledName)
	{
		this.mangledName = mangledName;
	}

	/**
	 * Stores the path exactly as given, without the trailing-separator trimming that the
	 * constructor applies.
	 */
	public void setLogPath(String logPath)
	{
		this.logPath = logPath;
	}

	public String getInstallationName()
	{
		return installationName;
	}

	public void setInstallationName(String installationName)
	{
		this.installationName = installationName;
	}
}
