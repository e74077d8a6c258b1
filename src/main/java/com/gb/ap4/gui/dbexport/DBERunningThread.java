/*
 * Base class for background task threads listed in the main dialog. Each task keeps its own run
 * status, pause flag, querying flag, last error and a rolling log. It pushes changes to the dialog
 * through DBEMainFrame.getInstance and skips that while no dialog exists. Messages go both to the
 * shared Log, with a prefix, and to the per-thread vector the dialog shows. Threads that are not
 * system threads are cast to DBEThread for the prefix and the pause bookkeeping.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.TimeUtil;

import java.util.Vector;

public abstract class DBERunningThread extends Thread implements LogClient
{
    private String x_lastError = "";
    private String x_lastErrorMessageOnly ;
    
    private int x_runStatus ;
    /**
     * Timestamped messages, trimmed by updateLogInFrame. The GUI reads them by index in updateLog.
     */
    private Vector x_logs = new Vector(400) ;
    private boolean x_querryData ;
    
    public DBERunningThread(String name)
    {
        super(name);
        x_querryData = false ;        
    }

    abstract boolean isSysThread() ;
    
    public Vector getLogVector()
    {
        return x_logs ;
    }
    
    String getLogPrefix()
    {
        // Any thread that is not a system thread must be a DBEThread, or the cast throws
        // ClassCastException.
        if (isSysThread())
            return "***SYS ";
        else
            return "***DBI" + ((DBEThread)this).x_dbid.getProject().getId()+" ";
    }
    
    void updateLogInFrame(String msg)
    {
        msg = TimeUtil.getDateTimeString()+" "+msg ;
        x_logs.add(msg) ;
        // Example: the 201st message makes the size 201 > 200, so 20 are removed from the front,
        // leaving 181.
        if (x_logs.size()>200)
            for (int i=0; i<20; i++)
                x_logs.remove(0) ;

        if (DBEMainFrame.getInstance()==null)
            return ;
        
        DBEMainFrame.getInstance().updateLog(this, msg) ;
    }

    public String log(int level, String msg)
    {
        // The shared log gets the prefixed text. The dialog gets the unprefixed text with a
        // timestamp added.
        String outmsg = Log.log(level, (getLogPrefix()+msg));
        updateLogInFrame(msg) ;
        return outmsg ;
    }

    public String error(String msg, Throwable ex)
    {
        setLastError(msg) ;
        
        String outmsg = Log.error(getLogPrefix()+msg, ex);
        updateLogInFrame(msg) ;
        return outmsg ;
    }

    public String error(String msg)
    {
        setLastError(msg) ;
        String outmsg = Log.error(getLogPrefix()+msg);
        updateLogInFrame(msg) ;
        return outmsg ;
    }

    public String getLastError()
    {
        return x_lastError ;
    }

    public String getLastErrorMessageOnly()
    {
        return x_lastErrorMessageOnly ;
    }
    
    public void clearLastErrorMessageOnly() 
    {
        x_lastErrorMessageOnly = null ;
    }
    
    /**
     * x_lastError carries a timestamp for display. The bare message is kept separately until
     * clearLastErrorMessageOnly resets it to null.
     */
    private void setLastError(String msg)
    {
        x_lastError = TimeUtil.getDateTimeString() + " " + msg ;
        x_lastErrorMessageOnly = msg ;
        
        DBEMainFrame mf = DBEMainFrame.getInstance() ;
        if (mf!=null)
            mf.updateThreadInfo(this) ;
    }

    public synchronized void setRunStatus(int newStatus)
    {
        x_runStatus = newStatus ;
        DBEMainFrame mf = DBEMainFrame.getInstance() ;
        if (mf!=null)
            mf.updateThreadInfo(this) ;
    }
    
    public synchronized int getRunStatus()
    {
        return x_runStatus ;
    }


    boolean x_paused = false ;

    public synchronized boolean isPaused()
    {
        return x_paused ;
    }

    
    /**
     * Mirrors the pause state into DBEConfig's running-project list, keyed by project id. It does
     * not refresh the dialog row itself, so the callers call updateThreadInfo.
     */
    public synchronized void setPaused(boolean val)
    {
        x_paused = val ;
        
        if (val)
        {
            if (this instanceof DBEThread)
                DBEConfig.getInstance().removeRunningDbi(((DBEThread)this).getDbid().getProject().getId());
        }
        else
        {
            if (this instanceof DBEThread)
                DBEConfig.getInstance().addRunningDbi(((DBEThread)this).getDbid().getProject().getId());
        }
    }
    
    public String getStatusString()
    {
        int status = getRunStatus() ;
        // Paused is reported only as a sub-state of running. Other statuses ignore the pause flag,
        // and an unknown status yields "".
        if (status==DBEConstants.RUNSTATUS_RUNNING && isPaused())
            return DBEConstants.RUNSTATUS_PAUSED_STR ;
        
        switch (status)
        {
            case DBEConstants.RUNSTATUS_RUNNING : return DBEConstants.RUNSTATUS_RUNNING_STR ;
            case DBEConstants.RUNSTATUS_STOPPING : return DBEConstants.RUNSTATUS_STOPPING_STR ;
            case DBEConstants.RUNSTATUS_STOPPED : return DBEConstants.RUNSTATUS_STOPPED_STR ;
        }
        return "" ;
    }
        
    //if thread is now querring database?
    public synchronized boolean getQuerryData()
    {
        return x_querryData ;
    }

    public synchronized void setQuerryData(boolean val)
    {
        x_querryData = val ;
        
        DBEMainFrame mf = DBEMainFrame.getInstance() ;
        if (mf!=null)
            mf.updateThreadInfo(this) ;
    }
    
    
    public abstract void runMannually() ;
    public abstract Object[] getRowData();
}
