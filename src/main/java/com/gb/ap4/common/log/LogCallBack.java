/*
 * Callback interface for code that must be notified, with the file, instance and writer, when a
 * log file is opened.
 */
package com.gb.ap4.common.log;

import java.io.BufferedWriter;
import java.io.File;

public interface LogCallBack {
	void logWasOpened(File logFile, LICommonLog logInstance, BufferedWriter logWriter);
}
