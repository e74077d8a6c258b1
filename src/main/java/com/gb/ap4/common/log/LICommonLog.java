/*
 * Base for file logs that roll over by calendar period; subclasses supply getId, getLogName and
 * getLogPath. init records the level, rollover type and verbosity, and lists the existing files
 * for the log. Each log call measures the time since the previous call recorded in
 * Log.x_lastLogTime. If the level passes, it reopens the file when isNeedReopen reports a changed
 * period. It then writes a header of timestamp, level letter and the non-null context values from
 * Log, followed by the message.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.util.TimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public abstract class LICommonLog implements LogImplementation{

    /**
     * Files matching this log's name found at init, plus each new file reopenLog creates.
     */
    Vector<File> x_availableLogs = new Vector<File>();
    int x_logLevel;
    int x_logfileChangeType;
    boolean x_verbose;
    /**
     * While null, isNeedReopen returns true; close resets it to null.
     */
    GregorianCalendar x_prevDate = null;
    FileWriter x_fw = null;
    BufferedWriter x_bw = null;
    Object x_initAttr;
    String x_namePrefix = null;
    LogCallBack x_callback;

    public Vector<File> getAvailableLogFiles(){
        return x_availableLogs;
    }

    public void init(
        int _loglevel
        , int _logfileChangeType
        , int _logHistorySize
        , boolean _verbose
        , Object attr
    ){
        x_logLevel = _loglevel;
        x_logfileChangeType = _logfileChangeType;
        x_verbose = _verbose;
        x_initAttr = attr;
        findAvailableLogFiles();
    }

    /**
     * A null path or a directory that cannot be listed leaves the list empty.
     */
    protected void findAvailableLogFiles(){
        x_availableLogs = new Vector<File>();
        String path2search = getLogPath();
        if (path2search == null) return;
        File f = new File(path2search);
        File[] lists = f.listFiles(new LogFileFilter(getLogName()));
        if (lists == null) return;
        for(int i = 0; i < lists.length; i++)x_availableLogs.add(lists[i]);

    }

    //change type 3 - yearly, 2 - monthly, 1 - weekly, otherwise daily
    boolean isNeedReopen(GregorianCalendar gc){
        // Checks from the largest unit down and stops at the configured one. Example, weekly type
        // 1: the same year and week but a new month still returns true, because the month test
        // comes first; the same week on another day returns false.
        if (x_prevDate == null) return true;
        if (x_prevDate.get(GregorianCalendar.YEAR) != gc.get(GregorianCalendar.YEAR))return true;
        if(x_logfileChangeType == 3)return false;

        if (x_prevDate.get(GregorianCalendar.MONTH) != gc.get(GregorianCalendar.MONTH))return true;
        if(x_logfileChangeType == 2)return false;

        if (x_prevDate.get(GregorianCalendar.WEEK_OF_YEAR) != gc.get(GregorianCalendar.WEEK_OF_YEAR))return true;
        if(x_logfileChangeType == 1)return false;

        if (x_prevDate.get(GregorianCalendar.DAY_OF_MONTH) != gc.get(GregorianCalendar.DAY_OF_MONTH))return true;
        return false;
    }

    /**
     * getLogPath must already end with a separator, as the subclasses ensure; the result is path +
     * name + "-" + formatted date + ".log".
     */
    public String createLogFilename(String logname, long dateTime){
        String dt = TimeUtil.getDateString4Log(new Date(dateTime));
        String filename = getLogPath() + logname + "-" + dt + ".log";
        return filename;
    }

    void reopenLog(){
        boolean isExists = false;
        // The name is taken before close(), since close() clears x_prevDate.
        String filename = createLogFilename(getLogName(), x_prevDate.getTimeInMillis());
        File logf = new File(filename);
        try{
            close(); //close previous, if exists
            File logfparent = new File(getLogPath());
            if (!logfparent.exists()){
                if (logfparent.mkdirs() == false){
                    // A log with id 0 does not report through Log._systemLog; its open failure
                    // goes to standard out instead.
                    if (getId() != 0){
                        Log._systemLog.log(1, "Unable to create dirs for log '" + logfparent + "'", false);
                    }
                }
            }
            isExists = logf.exists();
            x_fw = new FileWriter(filename, true); //open log in append mode
            x_bw = new BufferedWriter(x_fw);
            // Only a newly created file is added to the list, gets the version banner and triggers
            // the callback.
            if (isExists == false){ //log is opened as empty
                x_availableLogs.add(logf);
                x_bw.write("++++++++++++++++++++++++ " + Version.getVersionDate() + " +++++++++++++++++++++++");
                x_bw.write("\r\n");
                x_bw.flush();
                if (getCallBack() != null){
                    getCallBack().logWasOpened(logf, this, x_bw);
                }
            }
        }catch(Exception ex){
            String msg = "Unable to open log file :" + ex.getMessage();
            if (getId() != 0){
                Log._systemLog.log(1, msg, false);
            }else{
                System.out.println(msg);
            }
            // With x_bw null, the writes in log throw and are caught there.
            x_bw = null;
        }
    }

    String log(int level, String msg, boolean forLogHistory){
        GregorianCalendar gc = new GregorianCalendar(Constant.timeZone);
        long duration = 0;

        {
            // Duration is measured and the last time updated on every call, even for messages
            // filtered out by level.
            long curTime = gc.getTimeInMillis();
            Long lastTime = Log.x_lastLogTime.get();
            long lt;
            if (lastTime == null) lt = curTime; else lt = lastTime.longValue();
            Log.x_lastLogTime.set(Long.valueOf(curTime));
            duration = curTime - lt;
        }

        if (level <= x_logLevel){
            if (isNeedReopen(gc)){ //we can create new log file, only if msg wiil be written
                x_prevDate = gc;
                reopenLog();
            }
        }

        if (level <= x_logLevel){
            //create valuable information about log
            String header = "[" + TimeUtil.getDateTimeString(gc.getTime());
            // level must be a valid index into Log.LOGLEVEL_CHARS.
            header += "|" + Log.LOGLEVEL_CHARS[level];
            header += add2header("C", Log.x_componentName.get());
            header += add2header("D", Long.valueOf(duration));
            header += add2header("L", Log.x_threadId.get());
            header += add2header("U", Log.x_userId.get());
            header += add2header("S", Log.x_sessionId.get());
            header += add2header("E", Log.x_deviceId.get());
            header += add2header("I", Log.x_ipAddress.get());
            header += add2header("M", Log.x_metaData.get());
            header += add2header("O", Log.x_commandId.get());
            header += "] ";
            msg = header + msg;
            try{
                x_bw.write(msg);
                x_bw.write("\r\n");
                x_bw.flush();
            }catch(Exception ex){
                if (getId() != 0){
                    Log._systemLog.log(1, "Unable to write message '" + msg + "' to log file. Exception:" + ex.getMessage(), false);
                }
            }
            if (x_verbose)System.out.println(msg);
        }

        // Returns the message with its header only when it passed the level filter; otherwise
        // returns the text as given.
        return msg;
    }

    private String add2header(String tag, Object value){
        if (value == null) return "";
        return "|" + tag + ":" + value;
    }

    /**
     * Close errors are ignored; clearing x_prevDate makes the next written message open a file
     * again.
     */
    void close(){
        try{
            if (x_bw != null)x_bw.close();
            if (x_fw != null)x_fw.close();
        }catch(Exception ex){

        }
        x_prevDate = null;
    }

    public void setNamePrefix(String val){
        x_namePrefix = val;
    }

    public void setVerbose(boolean _verbose){
        x_verbose = _verbose;
    }

    public void setCallBack(LogCallBack cb){
        x_callback = cb;
    }

    public LogCallBack getCallBack(){
        return x_callback;
    }
    
    public int getLogLevel(){
    	return x_logLevel;
    }
    
    public void setLogLevel(int logLevel){
    	x_logLevel = logLevel;
    }

}
