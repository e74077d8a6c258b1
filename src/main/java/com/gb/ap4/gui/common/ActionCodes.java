package com.gb.ap4.gui.common;

import java.util.Hashtable;

/**
 * Codes of the manager's actions by command name. The codes 25..39 are the ones the server
 * actions hand to GuiCommandSender and get back in postActionCommand; the others name menu
 * actions and panel commands (88..90 go to the panel showing text).
 */
public class ActionCodes
{
	public static final int NEW_GROUP = 1;
	public static final int RENAME_GROUP = 2;
	public static final int DELETE = 3;
	public static final int NEW_SERVER = 4;
	public static final int SERVER_PROPERTIES = 5;
	public static final int OPTIONS = 6;
	public static final int EXIT = 7;
	public static final int REFRESH = 8;
	public static final int ANALYZE_LOGS = 9;
	public static final int TRANSACTION_SEARCH = 10;
	public static final int VIEW_DETAILS = 11;
	public static final int ABOUT = 12;
	/**
	 * GuiCommandSender names its thread after this code. Codes 35..38 are not assigned here.
	 */
	public static final int PING = 25;
	public static final int RESUME = 26;
	public static final int PAUSE = 27;
	public static final int REFRESH_ACTIVITY = 28;
	public static final int REFRESH_LOGS = 29;
	public static final int REFRESH_LOG_DATA = 30;
	public static final int REFRESH_SETTINGS = 31;
	public static final int SET_SETTINGS = 32;
	public static final int RESTART = 33;
	public static final int TEST_IP_PORT = 34;
	public static final int REFRESH_ACTIVITY_LOG = 39;
	/**
	 * FONT_DECREASE is 88, one below FONT_INCREASE.
	 */
	public static final int FONT_INCREASE = 89;
	public static final int FONT_DECREASE = 88;
	public static final int SAVE_LOG = 90;

	/**
	 * The names must match the action command strings exactly; the lookup is case sensitive.
	 */
	private static Hashtable xs_codes = new Hashtable();
	static
	{
		put("NewGroup", NEW_GROUP);
		put("RenameGroup", RENAME_GROUP);
		put("Delete", DELETE);
		put("NewServer", NEW_SERVER);
		put("ServerProperties", SERVER_PROPERTIES);
		put("Options", OPTIONS);
		put("Exit", EXIT);
		put("Refresh", REFRESH);
		put("AnalyzeLogs", ANALYZE_LOGS);
		put("TransactionSearch", TRANSACTION_SEARCH);
		put("ViewDetails", VIEW_DETAILS);
		put("About", ABOUT);
		put("Ping", PING);
		put("Resume", RESUME);
		put("Pause", PAUSE);
		put("RefreshActivity", REFRESH_ACTIVITY);
		put("RefreshLogs", REFRESH_LOGS);
		put("RefreshLogData", REFRESH_LOG_DATA);
		put("RefreshSettings", REFRESH_SETTINGS);
		put("SetSettings", SET_SETTINGS);
		put("Restart", RESTART);
		put("TestIpPort", TEST_IP_PORT);
		put("RefreshActivityLog", REFRESH_ACTIVITY_LOG);
		put("FontIncrease", FONT_INCREASE);
		put("FontDecrease", FONT_DECREASE);
		put("SaveLog", SAVE_LOG);
	}

	/**
	 * A repeated name would replace the code stored earlier.
	 */
	static void put(String name, int code)
	{
		xs_codes.put(name, new Integer(code));
	}

	/** The code of a command name, or -1 for an unknown or null name. */
	public static int getActionCode(String name)
	{
		// Hashtable rejects null keys, so null is answered before the lookup.
		if (name == null)
			return -1;
		Integer code = (Integer) xs_codes.get(name);
		return code == null ? -1 : code.intValue();
	}
}
