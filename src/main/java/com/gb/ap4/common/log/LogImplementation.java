/*
 * Contract for a log: whether it is the system log, how to initialise it, its id, its name, its
 * folder and its existing files.
 */
package com.gb.ap4.common.log;

import java.util.Vector;

public interface LogImplementation {
	public boolean isSystemLog();
	public void init(int _loglevel, int _logfileChangeType, int _logHistorySize, boolean _verbose, Object attr);
	public int getId();
	public String getLogName();
	public String getLogPath();
	public Vector getAvailableLogFiles();
}
