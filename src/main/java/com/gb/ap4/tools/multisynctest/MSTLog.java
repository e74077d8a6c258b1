/*
 * Appends lines tagged with a timestamp and a level to one file. log is synchronized, so
 * concurrent callers write whole lines one at a time. The writer opens on the first message in
 * append mode, after its parent directories are created, and each line is flushed at once. Every
 * level is written; the constants only choose the label.
 */
package com.gb.ap4.tools.multisynctest;

import com.gb.ap4.common.util.TimeUtil;

import java.io.File;
import java.io.FileWriter;

public class MSTLog {

	public static final int DEBUG = 0;
	public static final int WARN = 1;
	public static final int ERROR = 2;
	public static final int CRITICAL = 3;
    public static final int INFO = 4;
	
	FileWriter x_fw = null;
	String x_filename;
	
	public MSTLog(String filename) {
		x_filename = filename;
	}
	
	public void info(String msg) {
		log(INFO, msg);
	}

	public void debug(String msg) {
		log(DEBUG, msg);
	}

	public void warn(String msg) {
		log(WARN, msg);
	}

	public void error(String message, Throwable ex) {
		// Message and exception text are joined with no separator, and a null exception message
		// appears as "null".
		log(ERROR, message+ex.getMessage());
	}

	public void error(String message) {
		log(ERROR, message);
	}

	public void error(Throwable ex) {
		log(ERROR, ex.getMessage());
	}

	public void critical(String msg) {
		log(CRITICAL, msg);
	}

	public synchronized void log(int level, String msg) {
		try {
			// Opened on first use; if opening fails, x_fw stays null and the next call tries
			// again.
			if (x_fw == null) {
				int idx = x_filename.lastIndexOf("/");
				// Only "/" separators are recognized, and a path whose only slash is at index 0
				// creates no directory.
				if (idx > 0) {
					new File(x_filename.substring(0, idx)).mkdirs();
				}
				x_fw = new FileWriter(x_filename, true);
			}
			x_fw.write(format(level, msg) + "\r\n");
			x_fw.flush();
		}
		catch(Exception ex) {
			// Any failure, whether opening or writing, drops that line and prints this notice to
			// standard output instead.
			System.out.println("Error: Could not create log file - logging is not available");
		}
	}
	
	public static String format(int level, String msg) {
		return TimeUtil.getDateTimeString() + " - " + 
				getLevelSign(level) + " - "  
				+ msg;
	}
	
	/**
	 * Prefixes the thread's index, or "***" when thread is null.
	 */
	public static String format(int level, MSTThread thread, String msg) {
		return format(level, ((thread!=null)?thread.getIdx():"***") + " - " + msg);
	}
	
	
	private static String getLevelSign(int level) {
		switch (level) {
		case DEBUG:
			return "DEBUG";
		case WARN:
			return "WARN";
		case ERROR:
			return "ERROR";
		case CRITICAL:
			return "CRITICAL";
	    case INFO:
	        return "INFO";
		}
		// Unknown levels get a placeholder label instead of failing.
		return " ****** ";
	}
	
}
