/*
 * Writes raw incoming header and payload bytes to files in a transaction folder. File names come
 * from a timestamp fixed at construction, so time 1000 gives "1000_header.in" and
 * "1000_payload.in". The folder is created on demand, and write failures are logged rather than
 * thrown.
 */
package com.gb.ap4.common.transport;

import com.gb.ap4.common.LogClient;

import java.io.File;
import java.io.FileOutputStream;

public class DebugInputDataSaver
{
    String x_transactionFolderName;
    long x_time;
    LogClient x_lc;

    public DebugInputDataSaver(String transactionFolderName, long inTime, LogClient lc)
    {
        x_transactionFolderName = transactionFolderName;
        x_time = inTime;
        x_lc = lc;
    }

    /**
     * Null or empty data still creates an empty file. A second call overwrites the file, because
     * its name depends only on x_time.
     */
    public void saveHeader(byte[] data)
    {
        File folder = new File(x_transactionFolderName);
        folder.mkdirs();

        File f = new File(folder, getFilename("_header"));
        try
        {
            x_lc.log(4, "Saving header to file: " + f.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(f);
            if (data != null && data.length > 0)
            {
                fos.write(data);
            }
            fos.flush();
            fos.close();
        }
        catch (Exception ex)
        {
            x_lc.error("Unable to save input header: " + ex.getMessage(), ex);
        }
    }

    /**
     * Works like saveHeader but writes to the "_payload" file.
     */
    public void savePayload(byte[] data)
    {
        File folder = new File(x_transactionFolderName);
        folder.mkdirs();

        File f = new File(folder, getFilename("_payload"));
        try
        {
            x_lc.log(4, "Saving payload to file: " + f.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(f);
            if (data != null && data.length > 0)
            {
                fos.write(data);
            }
            fos.flush();
            fos.close();
        }
        catch (Exception ex)
        {
            x_lc.error("Unable to save input header: " + ex.getMessage(), ex);
        }

    }

    /**
     * The name is the time, then the suffix, then ".in".
     */
    public String getFilename(String suf)
    {
        return "" + x_time + suf + ".in";
    }
}
