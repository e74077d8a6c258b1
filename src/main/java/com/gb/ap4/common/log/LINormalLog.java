/*
 * Log with id 1 and default file name "ap4_1_" unless a prefix is set, with its folder taken from
 * the init attribute; it mirrors LIDBExportLog.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.util.FileUtil;

public class LINormalLog extends LICommonLog{

    String logPath = null;

    public boolean isSystemLog(){
        return false;
    }

    public void init(
        int _loglevel
        , int _logfileChangeType
        , int _logHistorySize
        , boolean _verbose
        , Object attr
    ){
        // The listing inside super.init runs before logPath is assigned here, so it is repeated at
        // the end.
        super.init(
            _loglevel
            , _logfileChangeType
            , _logHistorySize
            , _verbose
            , attr
        );
        // A non-String attr fails the cast; null falls back through user.home and user.dir to the
        // current directory.
        logPath = (String) attr;
        if (logPath == null){
            logPath = System.getProperty("user.home");
            if (logPath == null)logPath = System.getProperty("user.dir");
            if (logPath == null)logPath = "."+Constant.fileSeparator;
        }
        logPath = FileUtil.appendFileSeparator2path(logPath);
        findAvailableLogFiles();
    }


    public int getId(){
        return 1;
    }

    public String getLogName(){
        if (x_namePrefix != null)return x_namePrefix;
        return "ap4_1_";
    }

    public String getLogPath(){
        return logPath;
    }
}
