/*
 * Appends timestamped lines to one file. The synchronized log method lets several threads share an
 * instance without mixing their lines together.
 */
package com.gb.ap4.tools.postmultitransactions;

import com.gb.ap4.common.util.TimeUtil;

import java.io.FileWriter;

public class PMTLog {
    FileWriter x_fw = null;
    String x_filename;

    public PMTLog(String filename) {
        x_filename = filename;
    }

    synchronized public void log(String str) {
        String msg = TimeUtil.getDateTimeString() + " - " + str;
        try {
            // The writer is opened lazily in append mode, so lines from earlier runs are kept.
            if (x_fw == null) {
                x_fw = new FileWriter(x_filename, true);
            }
            x_fw.write(msg + "\n");
            x_fw.flush();
        } catch (Exception ex) {
        }
    }

}
