/*
 * A thread that stops the DBExportImport and then polls its status every 500 ms. It finishes when
 * the status is STOPPED or the configured exit timeout has passed, logging on each round. If the
 * status is already STOPPED, it only writes the end message.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.log.Log;

/**
 * Shutdown thread class 
 */
public class DBEShutdownThread extends Thread
{
    DBExportImport x_dbei ;

    public DBEShutdownThread(DBExportImport dbei)
    {
        x_dbei = dbei ;
    }

    public void run()
    {
        if (x_dbei.getRunStatus()==DBEConstants.RUNSTATUS_STOPPED)
        {
            endWorkLog() ;
            return ;
        }
        
        x_dbei.stopRunning();
        
        // timeout
        long startTime = System.currentTimeMillis() ;
        while (true)
        {
            Log.log(1, "Shutdowning...");
            if (x_dbei.getRunStatus()==DBEConstants.RUNSTATUS_STOPPED)
                break ;
            
            try { Thread.sleep(500); } catch (Exception ex) {}

            long curTime = System.currentTimeMillis() ;
            // The check follows the sleep. Example: with a 3000 ms timeout, the first check after
            // 3000 ms have elapsed ends the wait without looking at the status again.
            if (curTime-startTime>x_dbei.x_cfg.getTimeoutOnExit())
            {
                Log.log(1, "Shutdowning timeout...");
                break ;
            }
        }
        endWorkLog() ;
    }

    void endWorkLog()
    {
        Log.log(1, "Shutdown thread stopped...");
    }

}
