/*
 * Custom file log whose id, file name and folder all come from its constructor.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.util.FileUtil;

public class LICustomLog extends LICommonLog{

    int x_myId;
    String x_logPath;

    public LICustomLog(
        int myId
        , String namePrefix
        , int _loglevel
        , int _logfileChangeType
        , int _logHistorySize
        , boolean _verbose
        , String path2logfolder
    ){
        // Id, path and prefix are set before super.init, because init lists existing files through
        // getLogPath and getLogName.
        x_myId = myId;
        x_logPath = FileUtil.appendFileSeparator2path(path2logfolder);
        setNamePrefix(namePrefix);
        super.init(
            _loglevel
            , _logfileChangeType
            , 0 //custom log has no log history
            , _verbose
            , path2logfolder //init parameter
        );
    }

    public boolean isSystemLog(){
        return false;
    }

    public int getId(){
        return x_myId;
    }

    /**
     * The prefix is used as the whole log name, with no default.
     */
    public String getLogName(){
        return x_namePrefix;
    }
    
    public String getLogPath(){
        return x_logPath;
    }

}
