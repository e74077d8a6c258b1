package com.gb.ap4.gui.surveybuilder;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;

/**
 * Survey builder settings, kept as BXML in a file: gb/ap4/SBuilderConfig holding the device id,
 * the last local folder, the view-hidden-objects switch, the socket timeout and the server to work
 * with (ip, port, SSL, login name and password). getInstance() reads "SBConfig.cfg" from the
 * working directory; a missing or unreadable file leaves the defaults.
 */
public class SBConfig
{
	public static final String DEFAULT_FILE_NAME = "SBConfig.cfg";

	private static SBConfig xs_instance = null;

	String x_fileName;
	/**
	 * True only once the file is parsed and its config element is found.
	 */
	boolean x_readed = false;
	String x_deviceId = "SurveyBuilder";
	String x_lastLocalPath = "";
	boolean x_viewHiddenObjects = false;
	int x_socketTimeout = 60000;
	String x_serverIp = "127.0.0.1";
	String x_serverPort = "80";
	boolean x_useHttps = false;
	String x_userName = "";
	String x_userPwd = "";

	/**
	 * Reads at construction. An unreadable file leaves the defaults.
	 */
	public SBConfig(String fileName)
	{
		x_fileName = fileName;
		read();
	}

	public static synchronized SBConfig getInstance()
	{
		if (xs_instance == null)
			xs_instance = new SBConfig(DEFAULT_FILE_NAME);
		return xs_instance;
	}

	void read()
	{
		byte[] data = FileUtil.readFile(x_fileName);
		if (data == null)
			return;
		StrConversionEnv env = StrConversionEnv.SCE_CLIENT;
		BxmlElement cfg;
		try
		{
			// Looks for the path 2 then 3 under the root, the same nesting save() writes.
			cfg = BxmlElement.parseBinary(data, 0, data.length).getElement(new int[] { 2, 3 }, 0);
		}
		catch (Exception ex)
		{
			// An unparsable file leaves every default and x_readed false.
			return;
		}
		if (cfg == null)
			return;
		// Absent tags keep the current value through getString.
		x_deviceId = getString(cfg, 4, x_deviceId);
		x_lastLocalPath = getString(cfg, 5, x_lastLocalPath);
		x_viewHiddenObjects = cfg.getElementDataAsBoolean(726, 0, env);
		// Overwritten only when the tag is present, so a missing one keeps 60000.
		if (cfg.getElement(11, 0) != null)
			x_socketTimeout = cfg.getElementDataAsInteger(11, 0, env);
		BxmlElement srv = cfg.getElement(6, 0);
		if (srv != null)
		{
			x_serverIp = getString(srv, 7, x_serverIp);
			x_serverPort = getString(srv, 8, x_serverPort);
			x_useHttps = srv.getElementDataAsBoolean(979, 0, env);
			x_userName = getString(srv, 9, x_userName);
			x_userPwd = getString(srv, 10, x_userPwd);
		}
		// Set only after every field is read.
		x_readed = true;
	}

	static String getString(BxmlElement el, int tag, String defaultValue)
	{
		String ret = el.getElementDataAsString(tag, 0, StrConversionEnv.SCE_CLIENT);
		return ret == null ? defaultValue : ret;
	}

	/**
	 * Writes the settings back to the file they were read from.
	 */
	public boolean save()
	{
		StrConversionEnv env = StrConversionEnv.SCE_CLIENT;
		BxmlElement root = new BxmlElement(1);
		// Root 1, then 2, then 3: the path read() looks for.
		BxmlElement cfg = root.addChild(new BxmlElement(2)).addChild(new BxmlElement(3));
		cfg.addChild(4, x_deviceId, env);
		cfg.addChild(5, x_lastLocalPath, env);
		cfg.addChild(726, x_viewHiddenObjects, env);
		cfg.addChild(11, x_socketTimeout, env);
		BxmlElement srv = cfg.addChild(new BxmlElement(6));
		srv.addChild(7, x_serverIp, env);
		srv.addChild(8, x_serverPort, env);
		srv.addChild(979, x_useHttps, env);
		srv.addChild(9, x_userName, env);
		srv.addChild(10, x_userPwd, env);
		// Returns the saveFile result. The in-memory values stay as set either way.
		return FileUtil.saveFile(x_fileName, root.getBinary(null).getRealData());
	}

	public boolean isPropertiesReaded()
	{
		return x_readed;
	}

	public String getLastLocalPath()
	{
		return x_lastLocalPath;
	}

	/**
	 * Remembers the folder last used for a local file and saves the settings, so the next file
	 * dialog, in this run or the next, opens there.
	 */
	public void setLastLocalPath(String path)
	{
		// Null is stored as "", so the getter returns "" rather than null.
		x_lastLocalPath = path == null ? "" : path;
		// Every call rewrites the whole file.
		save();
	}

	public boolean getViewHiddenObjects()
	{
		return x_viewHiddenObjects;
	}

	public String getDeviceId()
	{
		return x_deviceId;
	}

	public int getSocketTimeout()
	{
		return x_socketTimeout;
	}

	public String getServerIp()
	{
		return x_serverIp;
	}

	public String getServerPort()
	{
		return x_serverPort;
	}

	public boolean isUseHttps()
	{
		return x_useHttps;
	}

	public String getUserName()
	{
		return x_userName;
	}

	public String getUserPwd()
	{
		return x_userPwd;
	}
}
