/*
 * Database export log with id 3 and file name "apDbe" unless a prefix is set, stored in the folder
 * passed as the init attribute.
 */
package com.gb.ap4.common.log;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.util.FileUtil;

public class LIDBExportLog extends LICommonLog{

    String x_logPath;


    public void init(
        int _loglevel
        , int _logfileChangeType
        , int _logHistorySize
        , boolean _verbose
        , Object attr
    ){
        // super.init lists files before x_logPath is assigned here, so the listing is repeated
        // once the path is known.
        super.init(
            _loglevel
            , _logfileChangeType
            , _logHistorySize
            , _verbose
            , attr
        );
        // attr must be a String or null; null falls back to user.home, then user.dir, then the
        // current directory.
        x_logPath = (String) attr;
        if (x_logPath == null){
            x_logPath = System.getProperty("user.home");
            if (x_logPath == null)x_logPath = System.getProperty("user.dir");
            if (x_logPath == null)x_logPath = "."+Constant.fileSeparator;
        }
        x_logPath = FileUtil.appendFileSeparator2path(x_logPath);
        findAvailableLogFiles();
    }

    public boolean isSystemLog(){
        return false;
    }

    public int getId(){
        return 3;
    }

    public String getLogName(){
        if (x_namePrefix != null)return x_namePrefix;
        return "apDbe";
    }

    public String getLogPath(){
        return x_logPath;
    }
}
