/*
 * Picks the dated files of one named log from a directory listing, checking the name pattern and
 * that the date part really parses.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.util.TimeUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files of one log: &lt;name&gt;-&lt;yyyy-MM-dd&gt;.log, as LICommonLog names them.
 */
public class LogFileFilter implements FileFilter
{
	private static final int DATE_LEN = 10;	// yyyy-MM-dd
	private static final String SUFFIX = ".log";	// as LICommonLog.createLogFilename writes it

	String x_logName;

	public LogFileFilter(String logName)
	{
		x_logName = logName;
	}

	public boolean accept(File f)
	{
		if (x_logName == null || !f.isFile())
			return false;
		String name = f.getName();
		String prefix = x_logName + "-";
		if (!name.startsWith(prefix) || !name.endsWith(SUFFIX))
			return false;
		String dt = name.substring(prefix.length(), name.length() - SUFFIX.length());
		// The date must be exactly ten characters and parse, so a file named srv-old.log is
		// rejected for log name srv.
		return dt.length() == DATE_LEN && TimeUtil.parseDateStringFromLog(dt) != null;
	}
}
