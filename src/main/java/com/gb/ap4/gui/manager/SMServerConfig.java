/*
 * Holds every setting of a server configuration in fields and converts them to and from one
 * ServerConfig (757) element: setBxml fills the fields from the element's children, getBxml builds
 * a new element from the fields, and the getters and setters in between are what the manager
 * edits. The list settings are Vectors whose entries have fixed shapes that getBxml casts back, so
 * anything a caller adds must keep those shapes or writing fails with a ClassCastException.
 * Booleans travel as integers, 1 for true and 0 for false. Database settings are kept in a
 * DatabaseConfig, with string-based accessors for its port and properties.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.config.TableVariableThresholds;
import com.gb.ap4.server.sqlbase.DatabaseConfig;

import java.util.Iterator;
import java.util.Vector;

/**
 * The manager's copy of a server configuration, read from and written to a ServerConfig (757)
 * element: the common settings as direct children, the database as a Database (657) element,
 * users under ServerUsers (776), bindings under DataExchange (769) and the per-command settings
 * under Commands (751). It is valid once a ServerConfig element has been read.
 */
public class SMServerConfig
{
	/**
	 * Only setBxml makes this true; a config built by the constructor alone reports invalid even
	 * though getBxml can still write it.
	 */
	private boolean x_valid = false;

	private String x_serverName = "";
	private String x_logPath = "";
	private int x_logLevel = 0;
	private boolean x_logVerbose = false;
	private String x_updateProductsFolder = "";
	private String x_sssFolder = "";
	private String x_shutdownFilename = "";
	private int x_timeoutOnExit = 0;
	private String x_transactionFolder = "";
	private int x_cacheSize = 0;
	private String x_logMaxAge = "";
	private boolean x_logAutoarchiveRemoveOnly = false;
	private String x_tmpFolder = "";
	/**
	 * The true default holds only until setBxml runs, which overwrites this field like every other
	 * one.
	 */
	private boolean x_activityLogActive = true;
	private String x_masterServerIp = "";
	private int x_masterServerPort = 0;
	private boolean x_multiserverMode = false;
	private String x_smtpServer = "";
	private byte[] x_langFile = new byte[0];
	/**
	 * This default lasts only until setBxml, where str stores "" if the element yields no 990
	 * string.
	 */
	private String x_langFileEncoding = "UTF8";
	private String x_langFileName = "";
	private String x_responseRemovalScanInterval = "";
	private String x_tvRemovalScanInterval = "";
	private int x_tvMaxDeletedRowKeep = 0;
	private Vector x_tvThresholds = new Vector();

	private DatabaseConfig x_database = new DatabaseConfig();
	private Vector x_users = new Vector();          // Object[] {name, password, Integer rights (1 admin, 0 user)}
	private int x_socketTimeout = 0;
	private Vector x_bindTo = new Vector();         // String[] {ip, port}
	private Vector x_availableIp = new Vector();    // String
	private Vector x_commands = new Vector();       // Object[] {Integer tag, Boolean in, Boolean out, Integer log level}

	public SMServerConfig()
	{
	}

	public boolean isValid()
	{
		return x_valid;
	}

	/**
	 * Reads a ServerConfig element; anything else leaves the config invalid.
	 */
	public void setBxml(BxmlElement el, StrConversionEnv env)
	{
		// Reset before anything else, so a rejected element leaves the config invalid; the fields
		// keep their previous values in that case.
		x_valid = false;
		if (el == null || el.getTagId() != 757)
			return;
		x_serverName = str(el, 711, env);
		x_logPath = str(el, 762, env);
		// Negative log levels are clamped, so a stored -3 reads as 0.
		x_logLevel = Math.max(0, el.getElementDataAsInteger(761, 0, env));
		x_logVerbose = bool(el, 763, env);
		x_updateProductsFolder = str(el, 764, env);
		x_sssFolder = str(el, 765, env);
		x_shutdownFilename = str(el, 766, env);
		x_timeoutOnExit = el.getElementDataAsInteger(767, 0, env);
		x_transactionFolder = str(el, 768, env);
		x_cacheSize = el.getElementDataAsInteger(759, 0, env);
		x_logMaxAge = str(el, 885, env);
		x_logAutoarchiveRemoveOnly = bool(el, 988, env);
		x_tmpFolder = str(el, 876, env);
		x_activityLogActive = bool(el, 983, env);
		x_masterServerIp = str(el, 985, env);
		x_masterServerPort = el.getElementDataAsInteger(986, 0, env);
		x_multiserverMode = bool(el, 987, env);
		x_smtpServer = str(el, 974, env);
		// The language file is raw bytes rather than text, so it is read without the conversion
		// env.
		byte[] lf = el.getElementData(989, 0);
		// A null read becomes an empty array, so after setBxml getLangFile returns an array, never
		// null.
		x_langFile = lf == null ? new byte[0] : lf;
		x_langFileEncoding = str(el, 990, env);
		x_langFileName = str(el, 1002, env);
		x_responseRemovalScanInterval = str(el, 991, env);
		x_tvRemovalScanInterval = str(el, 992, env);
		x_tvMaxDeletedRowKeep = el.getElementDataAsInteger(993, 0, env);
		// A new Vector replaces the old one rather than clearing it, so earlier threshold objects
		// are not reused.
		x_tvThresholds = new Vector();
		BxmlElement tvt = el.getElement(994, 0);
		if (tvt != null)
			for (int i = 0; i < tvt.getElementsCount(995); i++)
				x_tvThresholds.add(new TableVariableThresholds(tvt.getElement(995, i), env));

		BxmlElement db = el.getElement(657, 0);
		// Without a 657 child the database falls back to a default DatabaseConfig instead of
		// keeping the previous one.
		x_database = db != null ? new DatabaseConfig(db, env) : new DatabaseConfig();

		// Replaced rather than cleared: a Vector obtained from getUsers before this call stays
		// detached and no longer affects the config.
		x_users = new Vector();
		BxmlElement users = el.getElement(776, 0);
		if (users != null)
			for (int i = 0; i < users.getElementsCount(133); i++)
			{
				BxmlElement u = users.getElement(133, i);
				// Rights are normalized to 1 or 0, so a stored 5 reads back as 0.
				x_users.add(new Object[] { str(u, 85, env), str(u, 774, env),
						new Integer(u.getElementDataAsInteger(476, 0, env) == 1 ? 1 : 0) });
			}

		x_bindTo = new Vector();
		x_availableIp = new Vector();
		// Reset here so a ServerConfig without a 769 child does not keep an earlier timeout or
		// binding list.
		x_socketTimeout = 0;
		BxmlElement de = el.getElement(769, 0);
		if (de != null)
		{
			x_socketTimeout = de.getElementDataAsInteger(11, 0, env);
			BxmlElement bind = de.getElement(770, 0);
			if (bind != null)
				for (int i = 0; i < bind.getElementsCount(6); i++)
				{
					BxmlElement b = bind.getElement(6, i);
					// The port stays a string here; nothing parses or checks it.
					x_bindTo.add(new String[] { str(b, 7, env), str(b, 8, env) });
				}
			BxmlElement av = de.getElement(813, 0);
			if (av != null)
				for (int i = 0; i < av.getElementsCount(7); i++)
					x_availableIp.add(av.getElement(7, i).getDataAsString(env));
		}

		x_commands = new Vector();
		BxmlElement cmds = el.getElement(751, 0);
		if (cmds != null)
			for (int i = 0; i < cmds.getElementsCount(138); i++)
			{
				BxmlElement c = cmds.getElement(138, i);
				// Each command becomes {tag, in, out, log level}; the log level is clamped at 0 as
				// at the top level.
				x_commands.add(new Object[] { new Integer(c.getElementDataAsInteger(84, 0, env)),
						Boolean.valueOf(bool(c, 778, env)), Boolean.valueOf(bool(c, 779, env)),
						new Integer(Math.max(0, c.getElementDataAsInteger(761, 0, env))) });
			}
		// Set only after every part has been read, so if a read throws the config remains invalid.
		x_valid = true;
	}

	/**
	 * Writes the ServerConfig element setBxml reads.
	 */
	public BxmlElement getBxml(StrConversionEnv env)
	{
		// Builds a fresh element each call; nothing is cached between calls.
		BxmlElement el = new BxmlElement(757);
		el.addChild(711, x_serverName, env);
		el.addChild(762, x_logPath, env);
		// Written unclamped: a negative level set through setLogLevel is written as is and reads
		// back as 0.
		el.addChild(761, x_logLevel, env);
		el.addChild(763, x_logVerbose ? 1 : 0, env);
		el.addChild(764, x_updateProductsFolder, env);
		el.addChild(765, x_sssFolder, env);
		el.addChild(766, x_shutdownFilename, env);
		el.addChild(767, x_timeoutOnExit, env);
		el.addChild(768, x_transactionFolder, env);
		el.addChild(759, x_cacheSize, env);
		el.addChild(885, x_logMaxAge, env);
		el.addChild(988, x_logAutoarchiveRemoveOnly ? 1 : 0, env);
		el.addChild(876, x_tmpFolder, env);
		el.addChild(983, x_activityLogActive ? 1 : 0, env);
		el.addChild(985, x_masterServerIp, env);
		el.addChild(986, x_masterServerPort, env);
		el.addChild(987, x_multiserverMode ? 1 : 0, env);
		el.addChild(974, x_smtpServer, env);
		// Raw bytes go into the child unconverted; a null language file is written as an empty
		// one.
		el.addChild(new BxmlElement(989, x_langFile == null ? new byte[0] : x_langFile));
		el.addChild(990, x_langFileEncoding, env);
		el.addChild(1002, x_langFileName, env);
		el.addChild(991, x_responseRemovalScanInterval, env);
		el.addChild(992, x_tvRemovalScanInterval, env);
		el.addChild(993, x_tvMaxDeletedRowKeep, env);
		// The container is written even when the list is empty, and setBxml then reads it as an
		// empty list.
		BxmlElement tvt = el.addChild(994);
		for (Iterator it = x_tvThresholds.iterator(); it.hasNext();)
			tvt.addChild(((TableVariableThresholds) it.next()).getBxml(env));

		// The database element is whatever DatabaseConfig.getBxml produces for the current
		// settings.
		el.addChild(x_database.getBxml(env));

		BxmlElement users = el.addChild(776);
		for (Iterator it = x_users.iterator(); it.hasNext();)
		{
			// Each user entry must be {String, String, Integer}.
			Object[] u = (Object[]) it.next();
			BxmlElement ue = users.addChild(133);
			ue.addChild(85, (String) u[0], env);
			ue.addChild(774, (String) u[1], env);
			ue.addChild(476, ((Integer) u[2]).intValue(), env);
		}

		// Written even without bindings, so the socket timeout always makes the round trip.
		BxmlElement de = el.addChild(769);
		de.addChild(11, x_socketTimeout, env);
		BxmlElement bind = de.addChild(770);
		for (Iterator it = x_bindTo.iterator(); it.hasNext();)
		{
			String[] b = (String[]) it.next();
			BxmlElement be = bind.addChild(6);
			be.addChild(7, b[0], env);
			be.addChild(8, b[1], env);
		}
		BxmlElement av = de.addChild(813);
		for (Iterator it = x_availableIp.iterator(); it.hasNext();)
			av.addChild(7, String.valueOf(it.next()), env);

		BxmlElement cmds = el.addChild(751);
		for (Iterator it = x_commands.iterator(); it.hasNext();)
		{
			Object[] c = (Object[]) it.next();
			BxmlElement ce = cmds.addChild(138);
			ce.addChild(84, ((Integer) c[0]).intValue(), env);
			// The two flags must be Boolean objects; they are written as 1 or 0, the form bool
			// reads back.
			ce.addChild(778, ((Boolean) c[1]).booleanValue() ? 1 : 0, env);
			ce.addChild(779, ((Boolean) c[2]).booleanValue() ? 1 : 0, env);
			ce.addChild(761, ((Integer) c[3]).intValue(), env);
		}
		return el;
	}

	static String str(BxmlElement el, int tag, StrConversionEnv env)
	{
		// The 0 picks the first child with this tag; a null result is turned into "".
		String s = el.getElementDataAsString(tag, 0, env);
		return s == null ? "" : s;
	}

	static boolean bool(BxmlElement el, int tag, StrConversionEnv env)
	{
		// Only exactly 1 counts as true: a stored 2 reads as false.
		return el.getElementDataAsInteger(tag, 0, env) == 1;
	}

	// common settings
	public String getServerName() { return x_serverName; }
	public void setServerName(String val) { x_serverName = val; }
	public String getLogPath() { return x_logPath; }
	public void setLogPath(String val) { x_logPath = val; }
	public int getLogLevel() { return x_logLevel; }
	public void setLogLevel(int val) { x_logLevel = val; }
	public boolean isLogVerbose() { return x_logVerbose; }
	public void setLogVerbose(boolean val) { x_logVerbose = val; }
	public String getUpdateProductsFolder() { return x_updateProductsFolder; }
	public void setUpdateProductsFolder(String val) { x_updateProductsFolder = val; }
	public String getSssFolder() { return x_sssFolder; }
	public void setSssFolder(String val) { x_sssFolder = val; }
	public String getShutdownFilename() { return x_shutdownFilename; }
	public void setShutdownFilename(String val) { x_shutdownFilename = val; }
	public int getTimeoutOnExit() { return x_timeoutOnExit; }
	public void setTimeoutOnExit(int val) { x_timeoutOnExit = val; }
	public String getTransactionFolder() { return x_transactionFolder; }
	public void setTransactionFolder(String val) { x_transactionFolder = val; }
	public int getCacheSize() { return x_cacheSize; }
	public void setCacheSize(int val) { x_cacheSize = val; }
	public String getLogMaxAge() { return x_logMaxAge; }
	public void setLogMaxAge(String val) { x_logMaxAge = val; }
	public boolean getLogAutoarchiveRemoveOnly() { return x_logAutoarchiveRemoveOnly; }
	public void setLogAutoarchiveRemoveOnly(boolean val) { x_logAutoarchiveRemoveOnly = val; }
	public String getTmpFolder() { return x_tmpFolder; }
	public void setTmpFolder(String val) { x_tmpFolder = val; }
	public boolean getActivityLogActive() { return x_activityLogActive; }
	public void setActivityLogActive(boolean val) { x_activityLogActive = val; }
	public String getMasterServerIp() { return x_masterServerIp; }
	public void setMasterServerIp(String val) { x_masterServerIp = val; }
	public int getMasterServerPort() { return x_masterServerPort; }
	public void setMasterServerPort(int val) { x_masterServerPort = val; }
	public boolean getMultiserverMode() { return x_multiserverMode; }
	public void setMultiserverMode(boolean val) { x_multiserverMode = val; }
	public String getSmtpServer() { return x_smtpServer; }
	public void setSmtpServer(String val) { x_smtpServer = val; }
	public byte[] getLangFile() { return x_langFile; }
	public void setLangFile(byte[] val) { x_langFile = val; }
	public String getLangFileEncoding() { return x_langFileEncoding; }
	public void setLangFileEncoding(String val) { x_langFileEncoding = val; }
	public String getLangFileName() { return x_langFileName; }
	public void setLangFileName(String val) { x_langFileName = val; }
	public String getResponseRemovalScanInterval() { return x_responseRemovalScanInterval; }
	public void setResponseRemovalScanInterval(String val) { x_responseRemovalScanInterval = val; }
	public String getTvRemovalScanInterval() { return x_tvRemovalScanInterval; }
	public void setTvRemovalScanInterval(String val) { x_tvRemovalScanInterval = val; }
	public int getTvMaxDeletedRowKeep() { return x_tvMaxDeletedRowKeep; }
	public void setTvMaxDeletedRowKeep(int val) { x_tvMaxDeletedRowKeep = val; }
	public int getTvThresholdsCount() { return x_tvThresholds.size(); }
	public TableVariableThresholds getTvThresholds(int idx) { return (TableVariableThresholds) x_tvThresholds.get(idx); }
	public void addTvThresholds(TableVariableThresholds val) { x_tvThresholds.add(val); }
	public void clearTvThresholds() { x_tvThresholds.clear(); }

	// database
	public String getSqlDriver() { return nullToEmpty(x_database.getDriver()); }
	public void setSqlDriver(String val) { x_database.setDriver(val); }
	public String getSqlHost() { return nullToEmpty(x_database.getHost()); }
	public void setSqlHost(String val) { x_database.setHost(val); }
	/**
	 * A port of 0 or less shows as an empty field; 5432 shows as "5432".
	 */
	public String getSqlPort() { return x_database.getPort() > 0 ? Integer.toString(x_database.getPort()) : ""; }
	public void setSqlPort(String val)
	{
		try
		{
			// Surrounding blanks are ignored, so " 8080 " stores 8080.
			x_database.setPort(Integer.parseInt(val.trim()));
		}
		catch (Exception ex)
		{
			// Any failure, including a null or non-numeric value such as "abc", stores 0, which
			// getSqlPort then shows as "".
			x_database.setPort(0);
		}
	}
	public String getSqlBaseName() { return nullToEmpty(x_database.getBase()); }
	public void setSqlBaseName(String val) { x_database.setBase(val); }
	public String getSqlUser() { return nullToEmpty(x_database.getUser()); }
	public void setSqlUser(String val) { x_database.setUser(val); }
	public String getSqlPassword() { return nullToEmpty(x_database.getPassword()); }
	public void setSqlPassword(String val) { x_database.setPassword(val); }
	public String getSqlUrl() { return nullToEmpty(x_database.getUrl()); }
	public void setSqlUrl(String val) { x_database.setUrl(val); }

	/** The database properties as DatabaseConfig.Entry objects. */
	public Vector getDbProperties()
	{
		// Returns a new Vector of the current entries; adding to it or removing from it does not
		// change the database settings.
		Vector ret = new Vector();
		for (Iterator it = x_database.getPropertyIterator(); it.hasNext();)
			ret.add(it.next());
		return ret;
	}
	/**
	 * Always removes index 0 until the count reaches 0, so the loop ends on an empty list.
	 */
	public void clearDbProperties() { while (x_database.getPropertyCount() > 0) x_database.removeProperty(0); }
	/**
	 * The entry is built from the single text "key=value".
	 */
	public void addDbProperty(String key, String value) { x_database.addProperty(new DatabaseConfig.Entry(key + "=" + value)); }

	/**
	 * The live list, not a copy: edits made through it change what getBxml writes.
	 */
	public Vector getUsers() { return x_users; }
	public void setUsers(Vector users) { x_users = users; }

	// data exchange
	public int getSocketTimeout() { return x_socketTimeout; }
	public void setSocketTimeout(int val) { x_socketTimeout = val; }
	public Vector getBindTo() { return x_bindTo; }
	public void setBindTo(Vector bindTo) { x_bindTo = bindTo; }
	/**
	 * No setter exists; this list changes only through setBxml or by editing the returned Vector.
	 */
	public Vector getAvailableIp() { return x_availableIp; }

	// commands
	public Vector getCommands() { return x_commands; }
	public void setCommands(Vector commands) { x_commands = commands; }

	static String nullToEmpty(String s)
	{
		// Keeps the database text getters from handing null to the editing fields.
		return s == null ? "" : s;
	}
}
