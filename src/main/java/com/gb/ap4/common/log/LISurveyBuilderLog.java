/*
 * Configures the survey-builder log: it picks a folder from the init argument, then the user's
 * home, then the working folder, then the current directory, and makes sure the path ends with a
 * separator. During init it deletes empty leftover error files in that folder, opens a dated error
 * file in append mode and routes System.err into it, so later error output lands in that file.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;

public class LISurveyBuilderLog extends LICommonLog{
	/**
	 * Default folder, used until init replaces it with the caller's path.
	 */
	String logPath = System.getProperty("user.home");
	String errorFilename;
	FileOutputStream fosError;
	ErrorPrintStream psError;
	public LISurveyBuilderLog(){
		if(logPath == null)
			logPath = System.getProperty("user.dir");
		if(logPath == null)
			logPath = "."+Constant.fileSeparator;
		logPath = FileUtil.appendFileSeparator2path(logPath);
		
	}
	public boolean isSystemLog(){
		return false;
	}
	/**
	 * Expects attr to be a String folder path or null; any other type makes the cast throw
	 * ClassCastException.
	 */
	public void init(int _loglevel, int _logfileChangeType, int _logHistorySize, boolean _verbose, Object attr){
		super.init(_loglevel, _logfileChangeType, _logHistorySize, _verbose, attr);
		
		logPath = (String)attr;
		if(logPath == null){
			logPath = System.getProperty("user.home");
			
			if(logPath == null)
				logPath = System.getProperty("user.dir");
			if(logPath == null)
				logPath = "."+Constant.fileSeparator;
		}
			logPath = FileUtil.appendFileSeparator2path(logPath);
		findAvailableLogFiles();
		
		// Base name without suffix; the date string and ".log" are added when the stream is
		// opened.
		errorFilename = logPath + getErrorLogName();
		try {
			// Runs before the new stream is opened, so the file about to be appended to is not yet
			// on disk and cannot be removed here if it was empty.
			removeZeroErrorFiles();
			
			// Opened with append set to true, so re-initialising on the same date adds to that
			// day's file instead of truncating it.
			fosError = new FileOutputStream(errorFilename + "-"+TimeUtil.getDateString4File() + ".log", true);
			psError = new ErrorPrintStream(fosError);
			// Replaces any System.err installed earlier, including the wrapper set by Log's static
			// block.
			System.setErr(psError);
		} catch (Exception ex) {
			System.out.println("Unable to create file " + errorFilename + " : "+ex);
		}

	}	
	public int getId(){
		return Log.LOGTYPE_SURVEYBUILDER;
	}
	
	
	
	public String getErrorLogName() {
		return "ap4_1_sbError";
	}
	public String getLogName() {
		if(x_namePrefix != null)	
			return x_namePrefix;
		return "ap4_1_sb";
	}
	public String getLogPath() {
		return logPath;
	}
	
	/**
	 * Deletes only zero-length files whose name starts with the error-log base name; the log files
	 * and non-empty error files are kept.
	 */
	void removeZeroErrorFiles(){
		File f = new File(logPath);
		if(!f.isDirectory())
			return;
		File[] list  = f.listFiles();
		for(int i=0; i<list.length;i++){
			String name = list[i].getName();
			if(name.startsWith("ap4_1_sbError") && list[i].length() == 0){
				list[i].delete();
			}
		}
	}
}
