/*
 * Holds the system log, whose folder comes from the user's home, then the working folder, then the
 * current directory. It reports itself as the system log, so Log's public init and reinit calls
 * leave it alone.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.util.FileUtil;

public class LISystemLog extends LICommonLog{
	String logPath = System.getProperty("user.home");
	public LISystemLog(){
		if(logPath == null)
			logPath = System.getProperty("user.dir");
		if(logPath == null)
			logPath = "."+Constant.fileSeparator;
		logPath = FileUtil.appendFileSeparator2path(logPath);
		
	}
	public boolean isSystemLog(){
		return true;
	}
	/**
	 * Only delegates to the common init; unlike the survey-builder log it ignores attr for the
	 * folder.
	 */
	public void init(int _loglevel, int _logfileChangeType, int _logHistorySize, boolean _verbose, Object attr){
		super.init(_loglevel, _logfileChangeType, _logHistorySize, _verbose, attr);
		
	}	
	public int getId(){
		return Log.LOGTYPE_SYSTEM;
	}
	
	public String getLogName() {
		if(x_namePrefix != null)	
			return x_namePrefix;
		return "ap4_1_system";
	}
	
	public String getLogPath() {
		return logPath;
	}
	
}
