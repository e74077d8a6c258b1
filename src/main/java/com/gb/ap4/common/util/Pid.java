/*
 * Wraps two native calls from the syncservUtils library, loading it on first use and recording
 * success in a shared flag. Failures to load or to call give -1 or false instead of exceptions.
 */
package com.gb.ap4.common.util;

import java.io.File;


public class Pid {
    public static final native int getpid();
    private static boolean libLoaded = false;
    
    private static final native int setFileTime(String fileName);


    public static int getMyPid()
    {
        if(!libLoaded)
            try{
                System.loadLibrary("syncservUtils");
                libLoaded = true;
            }catch(Throwable ex)
            {
                return -1;
            }
        try{
            return getpid();
        }catch(Throwable ex)
        {
            return -1;
        }
    }
    
    /**
     * Sets the Java modification time first, then passes only the path to the native routine; true
     * requires the file to exist, both steps to succeed and the native result to be 0.
     */
    public static boolean setFileTime(File file, long time)
    {
      if(!file.exists())
                return false;

      if(!file.setLastModified(time))
        return false;

      if(!libLoaded)
        try{
            System.loadLibrary("syncservUtils");
            libLoaded = true;
        }catch(Throwable ex)
        {
            return false;
        }

      return setFileTime(file.getAbsolutePath()) == 0;
    }
    
    public static boolean setFileTime(String fileName, long time)
    {
        return setFileTime(new File(fileName), time);
    }
    
}
