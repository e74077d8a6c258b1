/*
 * Static entry point for all logging: a registry maps integer ids to log instances, and each call
 * looks up an instance and writes to it while holding its lock. The static block registers the
 * four built-in logs and creates the single Log object, whose constructor initialises the system
 * log. It then installs the common-log wrapper as System.err. Callers initialise other logs with
 * initLogSystem, add custom logs with addNewLog, and write through error, log or trace. Any write
 * to an unknown id falls back to the system log.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

//**************
//* class Log
//**************

public class Log {
	
	/**
	 * Per-thread context fields; each thread sees only the values it set itself.
	 */
	public static ThreadLocal<Long> x_lastLogTime = new ThreadLocal<Long>();
		
	public static ThreadLocal<String> x_componentName = new ThreadLocal<String>();
	public static ThreadLocal<Long>   x_threadId = new ThreadLocal<Long>();
	public static ThreadLocal<String> x_ipAddress = new ThreadLocal<String>();
	public static ThreadLocal<String> x_userId = new ThreadLocal<String>();
	public static ThreadLocal<String> x_deviceId = new ThreadLocal<String>();
	public static ThreadLocal<String> x_sessionId = new ThreadLocal<String>();
	
	public static ThreadLocal<String> x_metaData = new ThreadLocal<String>();
	public static ThreadLocal<Integer> x_commandId = new ThreadLocal<Integer>();
	
	
		/**
		 * Incremented before use, so the first custom log id is 100, clear of the built-in ids 0
		 * to 3.
		 */
		static int xs_newxtLogId = 99;
		public static Log thelog;

		public static final String LOGFILE_SUFFIX   = ".log";
		public static final String SYSTEM_LOGNAME = "ap4_1_system";
		public static final String NORMAL_LOGNAME = "ap4_1_";
		public static final String SBGUI_LOGNAME = "ap4_1_sb";
		public static final String SBGUI_ERROR_LOGNAME = "ap4_1_sbError";
		public static final String DBEXPORT_LOGNAME = "apDbe";
		
		public static final int LOGLEVEL_ERROR    = 0;
		public static final int LOGLEVEL_CRITICAL = 1;
		public static final int LOGLEVEL_MAJOR    = 2;
		public static final int LOGLEVEL_MINOR    = 3;
		public static final int LOGLEVEL_DEBUG    = 4;
		/**
		 * Indexed by level, so LOGLEVEL_MINOR (3) maps to "I".
		 */
		public static final String[] LOGLEVEL_CHARS = {"E", "C", "M", "I", "D"};
		public static final int LOGFILE_CHANGE_DAILY   = 0;
		public static final int LOGFILE_CHANGE_WEEKLY  = 1;
		public static final int LOGFILE_CHANGE_MONTHLY = 2;
		public static final int LOGFILE_CHANGE_YEARLY  = 3; 
		
		public static final int LOGTYPE_SYSTEM          = 0;
		public static final int LOGTYPE_NORMAL          = 1;
		public static final int LOGTYPE_SURVEYBUILDER   = 2;
		public static final int LOGTYPE_DBEXPORT        = 3;
		
		private static Hashtable<Integer, LICommonLog> xs_availableLogs = new Hashtable<Integer, LICommonLog>();
		static LICommonLog _systemLog;
	    
	    static{
			// _systemLog must be assigned before new Log() below, because the constructor
			// initialises it only when it is non-null.
			xs_availableLogs.put(new Integer(LOGTYPE_SYSTEM), _systemLog = new LISystemLog());
			xs_availableLogs.put(new Integer(LOGTYPE_NORMAL), new LINormalLog());
			xs_availableLogs.put(new Integer(LOGTYPE_SURVEYBUILDER), new LISurveyBuilderLog());
			xs_availableLogs.put(new Integer(LOGTYPE_DBEXPORT), new LIDBExportLog());
			
			thelog = new Log();
		    LIApacheCommonLogWrapper.init();
		    System.setErr(new LIApacheCommonLogWrapper());
	    }
	    
	    /**
	     * Declared after the static block, so it holds 0 (system) while that block runs and
	     * becomes LOGTYPE_NORMAL only afterwards.
	     */
	    static int defaultLogSystem = LOGTYPE_NORMAL;


	
	public static void setDefaultLogSystem(int _defSys){
		defaultLogSystem = _defSys;
	}	
	
	/**
	 * Returns null for an unknown id. The system log is returned as it is, without calling init
	 * again.
	 */
	public static LICommonLog initLogSystem(int _logSubsystem, int _loglevel, int _logfileChangeType, int _logHistorySize, boolean _verbose, Object attr){
		LICommonLog log = findLogsystem(_logSubsystem);
		if(log == null){
			_systemLog.log(LOGLEVEL_CRITICAL, "Error in initLogSystem: unable to find log ssytem with ID=" + _logSubsystem, true);
			return null;
		}
		// the system log is initialized by the Log constructor
		if(log.isSystemLog())
			return log;
		log.init(_loglevel, _logfileChangeType, _logHistorySize, _verbose, attr);
		
		return log;
	}
	
	public static void reInitLogSystem(int _logSubsystem, int _loglevel, int _logfileChangeType, int _logHistorySize, boolean _verbose, Object attr){
		LICommonLog log = findLogsystem(_logSubsystem);
		if(log == null){
			_systemLog.log(LOGLEVEL_CRITICAL, "Error in initLogSystem: unable to find log ssytem with ID=" + _logSubsystem, true);
			return;
		}
		if(log.isSystemLog())
			return;
		
		// Close and init run under the instance lock that log() also takes, so no message is
		// written halfway through a reopen.
		synchronized (log) {
			log.close();
			log.init(_loglevel, _logfileChangeType, _logHistorySize, _verbose, attr);
		}
	}	
	
	public static void setLogLevel(int _logSubsystem, int logLevel){
		LICommonLog log = findLogsystem(_logSubsystem);
		if(log == null){
			_systemLog.log(LOGLEVEL_CRITICAL, "Error in setLogLevel: unable to find log ssytem with ID=" + _logSubsystem, true);
			return;
		}
		// Writes the field directly without taking the instance lock.
		log.x_logLevel = logLevel;
	}
	
	public static LICommonLog findLogsystem(int logsystem){
		return xs_availableLogs.get(new Integer(logsystem));
	}
	
	private Log() {
		if(_systemLog != null)
			_systemLog.init(LOGLEVEL_DEBUG,  LOGFILE_CHANGE_MONTHLY, 1000, false, null);
	} 
	
	
	
	/**
	 * The file change type and history size are passed as 0; the returned id is what callers pass
	 * to log() later.
	 */
	public static int addNewLog(String namePrefix, int _loglevel, boolean _verbose, String path2Logfolder){
		xs_newxtLogId++;
		LICustomLog cl = new LICustomLog(xs_newxtLogId, namePrefix, _loglevel, 0, 0, _verbose, path2Logfolder);
		xs_availableLogs.put(new Integer(xs_newxtLogId), cl);
		return xs_newxtLogId;
	}
	
//	************************************
//	  	LOG WITH DIFFERENT PARAMETERS
//	************************************
	public static String trace(String msg){
		String trace = "";
		try{
			throw new Exception("--");
		}catch(Exception ex){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			trace = sw.toString();
			// skip the exception line and the trace() frame
			int idx=0, i=0;
			for(i=0;i<2;i++){
				idx = trace.indexOf('\n', idx); 
				idx++;
			}
			trace = trace.substring(idx);
			msg += " :\n" + trace;
			return Log.log(LOGLEVEL_CRITICAL, msg);
		}
	}
	

	
	public static String error(String msg){
		return error(msg, defaultLogSystem);
	} 

	public static String error(String msg, int logsystem){
		return Log.log(LOGLEVEL_CRITICAL, "Error: "+msg, logsystem);
	} 

	public static String error(String msg, Throwable ex){
		return error(msg, ex, defaultLogSystem);
	} 

	/**
	 * Returns the composed message with the stack trace appended, not the value from log().
	 */
	public static String error(String msg, Throwable ex, int logsystem){
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw, true));
		String trace = sw.toString();
		msg = "Error: " + msg + "\n" + trace; 
		Log.log(LOGLEVEL_CRITICAL, msg, logsystem);
		return msg;
	}
	
	public static String printStackTrace(int level, Throwable ex){
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw, true));
		return Log.log(level, sw.toString(), defaultLogSystem);
	} 

	public static String log(int level, String msg, Object[] data){
		return log(level, msg, data, defaultLogSystem);
	} 
		
	
	/**
	 * Each element starts a new line indented by five tabs; a null element makes toString() throw.
	 */
	public static String log(int level, String msg, Object[] data, int logsystem){
		if(data != null){
			for(int i=0;i<data.length;i++)
				msg += "\n\t\t\t\t\t" + data[i].toString(); 
		}
		return Log.log(level, msg, logsystem);
	} 
	
	/**
	 * Writes straight to standard output and passes through no registered log or level check.
	 */
	public static void debug(String message){
		System.out.println(TimeUtil.getDateTimeString() + " DEBUG: " + message);
	}
	
	
	public static String log(int level, String message){
		return log(level, message, defaultLogSystem, true);
	}

	public static String log(int level, String message, boolean forLogHistory){
		return log(level, message, defaultLogSystem, forLogHistory);
	}

	public static synchronized String log(int level, String message, int logsystem){
		return log(level, message, logsystem, true);
	}
	/**
	 * Holds the class lock and then the instance lock, so reInitLogSystem, which takes only the
	 * instance lock, cannot interleave with a write to the same log.
	 */
	public static synchronized String log(int level, String message, int logsystem, boolean forLogHistory){
		LICommonLog log = findLogsystem(logsystem);
		if(log == null)
			log = _systemLog;
		synchronized (log) {
			return log.log(level, message, forLogHistory);			
		}
	}
	
	public static LICommonLog getDefaultLog(){
		return findLogsystem(defaultLogSystem);
	}
	
	/**
	 * Returns an empty Vector when no log has the id.
	 */
	public static Vector getAvailableLogs(int logType){
		LICommonLog log = findLogsystem(logType);
		if(log == null)
			return new Vector();
		return log.getAvailableLogFiles();
	}
	
	public static synchronized String getLogData(String filename) throws Exception{
		File f = new File(filename);
		// Empty files are rejected as not found.
		if(!f.exists() || f.length() < 1)
				throw new Exception("File '"+filename+"' not found.");
			FileReader fr = new FileReader(filename);
			BufferedReader br = new BufferedReader(fr);
			int size = (int)f.length();
			// The limit is 2097152*16 = 33,554,432, checked against the file length in bytes.
			if(size > 2097152*16){
				br.close();
				throw new Exception("File '"+filename+"' too big.");
			}
			char[] buff = new char[size];
			br.read(buff);
			br.close();
			fr.close();
			return StrUtil.getString(buff);
	}

	/**
	 * Closes every registered log, including custom logs added with addNewLog.
	 */
	public static synchronized void closeAllLogs(){
		Iterator<LICommonLog> it = xs_availableLogs.values().iterator();
		while(it.hasNext()){
			LICommonLog cl = it.next();
			cl.close();
		}
	}
	
	/**
	 * Name prefixes of the built-in logs that are included when logs are archived.
	 */
	public static String[] getLogPreffixesForArchive(){
		String[] list = {SYSTEM_LOGNAME, NORMAL_LOGNAME, SBGUI_LOGNAME, SBGUI_ERROR_LOGNAME, DBEXPORT_LOGNAME};
		return list;
	}	
}
