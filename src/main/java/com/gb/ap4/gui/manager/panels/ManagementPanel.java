/*
 * Declares the contract for a management panel: a string id names the panel, and three data
 * methods clear the panel or move values between it and a ManagementObject.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.manager.ManagementObject;

public interface ManagementPanel
{
	/**
	 * Panel id values are plain strings, so comparing two ids matches only on exact,
	 * case-sensitive text.
	 */
	public final static String PANEL_ID_EMPTY = "Empty";
	public final static String PANEL_ID_ROOT = "Root";
	public final static String PANEL_ID_GROUP = "Group";
	public final static String PANEL_ID_SERVER = "Server";
	public final static String PANEL_ID_SERVER_ACTIVITY = "ServerActivity";
	public final static String PANEL_ID_SERVER_LOGS = "ServerLogs";
	public final static String PANEL_ID_SERVER_LOGS_STANDARD = "ServerLogsStandard";
	public final static String PANEL_ID_SERVER_LOGS_BY_DEVICE = "ServerLogsByDevice";
	public final static String PANEL_ID_SERVER_LOGS_BY_USER = "ServerLogsByUser";
	public final static String PANEL_ID_COMMON = "CommonPanel";
	public final static String PANEL_ID_LOG_DATA = "LogData";

	public final static String PANEL_ID_SERVER_CONFIG = "ServerConfig";
	public final static String PANEL_ID_ACTIVITY_LOG = "ActivityLog";
	public final static String PANEL_ID_ACTIVITY_LOG_DETAILS = "ActivityLogDetails";
	public final static String PANEL_ID_LOG_ANALYZER = "LogAnalyzer";

	public void clearData();
	/**
	 * Takes the object whose values the panel shows; saveData below takes an object to receive the
	 * values edited in the panel.
	 */
	public void populateData(ManagementObject mo);
	public void saveData(ManagementObject mo);
	public String getPanelId();
}
