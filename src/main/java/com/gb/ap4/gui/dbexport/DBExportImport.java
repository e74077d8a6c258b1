/*
 * Runs the service's main control loop on its own thread and coordinates the per-profile threads
 * through shared tables held under this object's lock. The loop wakes every EXITSCAN_INTERVAL, or
 * at once when stopRunning or runMannually releases the semaphore; it checks inactivity and
 * re-reads the profile list when due. Profile threads report back through startRunning,
 * updateLastActivityTime, stopRunning(thread) and removeDbeThread. Those calls fill the pending
 * report tables. Each list request sends a snapshot of those reports and removes them only after a
 * response arrives, so a failed request keeps them for the next one.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.Semaphore;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Project;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The database export/import service and its system thread. It reads the ini (DBEConfig), opens
 * the local Derby database (DBEDatabaseWork), shows the tray dialog (DBEMainFrame) and keeps one
 * DBEThread per DBI profile the server lists (DBGetProjectsList). With each list request it
 * reports the profiles run, failed and timed out since the previous one. It stops on the
 * shutdown file, the dialog's Exit or the JVM shutdown hook (DBEShutdownThread).
 */
public class DBExportImport extends DBERunningThread
{
    /**
     * Set as the first step of the constructor; getInstance returns null until then.
     */
    private static DBExportImport xs_instance = null ;

    DBEConfig x_cfg ;
    /** DBEThread by DBEThread.getKey(project) */
    Hashtable x_threads = new Hashtable() ;
    /** running DBEThread -> Long last activity time */
    Hashtable x_running = new Hashtable() ;
    /** DBEThreads whose current run was already reported as timed out */
    Hashtable x_timedOut = new Hashtable() ;
    /** reports for the next DBGetProjectsList */
    Vector x_executedUins = new Vector() ;
    /**
     * Project uin to the error message of its last failed run; a later failure of the same uin
     * replaces the message.
     */
    Hashtable x_erroredUins = new Hashtable() ;
    /**
     * Descriptors of profiles reported as inactive, sent and then removed with the next list
     * request.
     */
    Vector x_timedOutDbids = new Vector() ;

    /**
     * Starts with no permits, so attempt waits the full interval unless a release comes first.
     */
    Semaphore x_sem = new Semaphore(0) ;
    /**
     * True at construction, so the first pass of the loop reads the profile list at once.
     */
    boolean x_scanNow = true ;
    /**
     * Set by checkTimeouts; run then exits with code 2 instead of 0.
     */
    boolean x_restartRequested = false ;
    long x_lastScanTime = 0 ;
    /**
     * Both times are shown in the system row once they are non-zero.
     */
    long x_nextScanTime = 0 ;
    /**
     * Starts at 0, so the first loop pass checks timeouts at once.
     */
    long x_lastDataCheckTime = 0 ;

    public DBExportImport(String[] args) throws Exception
    {
        super("DBExportImport") ;
        // Assigned before the helpers below are built, so getInstance already returns this object
        // while they are constructed.
        xs_instance = this ;
        setRunStatus(DBEConstants.RUNSTATUS_RUNNING) ;
        x_cfg = new DBEConfig(args) ;
        // the dialog lives in the system tray; without one the service runs without it
        x_cfg.setGuiLess(GraphicsEnvironment.isHeadless() || !SystemTray.isSupported()) ;
        // The database helper is not kept here; run reaches it again through
        // DBEDatabaseWork.getInstance() to close it.
        new DBEDatabaseWork(this) ;
        if (x_cfg.isGuiLess())
            log(1, "No system tray: running without the dialog") ;
        else
            new DBEMainFrame(this) ;
        // Registered last, after configuration, database and dialog are set up.
        Runtime.getRuntime().addShutdownHook(new DBEShutdownThread(this)) ;
    }

    public static DBExportImport getInstance()
    {
        return xs_instance ;
    }

    /**
     * The DBI profiles (projects of type 637) of a ProjectsList response.
     */
    public static Vector parseDbiList(BxmlElement rsp)
    {
        Vector ret = new Vector() ;
        for (Iterator it = rsp.getChildIterator(); it.hasNext();)
        {
            BxmlElement el = (BxmlElement)it.next() ;
            // Children with other tag ids are skipped; projects of other types are parsed and then
            // dropped.
            if (el.getTagId() != 814)
                continue ;
            Project p = new Project(el, StrConversionEnv.SCE_CLIENT) ;
            if (p.getType() == 637)
                ret.add(p) ;
        }
        return ret ;
    }

    boolean isSysThread()
    {
        return true ;
    }

    public void run()
    {
        log(1, "System thread started") ;
        // stopRunning moves the status to STOPPING, which ends the loop at the start of the next
        // pass.
        while (getRunStatus() == DBEConstants.RUNSTATUS_RUNNING)
        {
            if (isShutdownFileFound())
            {
                log(1, "Shutdown file found") ;
                stopRunning() ;
                break ;
            }

            long now = System.currentTimeMillis() ;
            // Timeouts are checked at most once per DATACHECK_INTERVAL, however often the
            // semaphore wakes the loop.
            if (now - x_lastDataCheckTime >= DBEConstants.DATACHECK_INTERVAL)
            {
                x_lastDataCheckTime = now ;
                checkTimeouts(now) ;
            }
            // While paused even a manual request waits: x_scanNow stays true, so the scan runs on
            // the first pass after the pause ends.
            if (!isPaused() && (x_scanNow || now >= x_nextScanTime))
            {
                x_scanNow = false ;
                scanProfiles() ;
            }

            // Returns after EXITSCAN_INTERVAL or at the first release; an interrupt just starts
            // the next pass.
            try { x_sem.attempt(DBEConstants.EXITSCAN_INTERVAL) ; } catch (InterruptedException ex) {}
        }
        // Profile threads are stopped and waited for before the database is closed.
        stopAllThreads() ;
        DBEDatabaseWork.getInstance().closeDb() ;
        log(1, "Stopped.") ;
        setRunStatus(DBEConstants.RUNSTATUS_STOPPED) ;
        // the Swing dialog would keep the JVM alive; the shutdown hook then only logs the end
        if (DBEMainFrame.getInstance() != null || x_restartRequested)
            System.exit(x_restartRequested ? 2 : 0) ;
    }

    /**
     * The file is removed once seen, so the next start does not stop at once.
     */
    boolean isShutdownFileFound()
    {
        String name = x_cfg.getShutdownFilename() ;
        // No configured name turns the shutdown-file check off.
        if (name == null || name.length() == 0)
            return false ;
        File f = new File(name) ;
        if (!f.exists())
            return false ;
        f.delete() ;
        return true ;
    }

    void stopAllThreads()
    {
        Vector threads ;
        // The copy is taken under the lock so the threads are told to stop outside it; each thread
        // then removes itself through removeDbeThread, which needs the lock.
        synchronized (this) { threads = new Vector(x_threads.values()) ; }
        for (Iterator it = threads.iterator(); it.hasNext();)
            ((DBEThread)it.next()).stopRunning() ;

        long start = System.currentTimeMillis() ;
        // Polls until removeDbeThread has emptied the table; after getTimeoutOnExit milliseconds
        // it logs the count left and stops waiting.
        while (getThreadsCount() > 0)
        {
            if (System.currentTimeMillis() - start > x_cfg.getTimeoutOnExit())
            {
                error("Timeout waiting for " + getThreadsCount() + " profile thread(s) to stop") ;
                break ;
            }
            try { Thread.sleep(DBEConstants.EXITSCAN_INTERVAL) ; } catch (InterruptedException ex) {}
        }
    }

    synchronized int getThreadsCount()
    {
        return x_threads.size() ;
    }

    /**
     * Reads the profile list, starts a thread for each new profile, hands a changed profile to its
     * thread and stops the threads of profiles no longer listed.
     */
    void scanProfiles()
    {
        x_lastScanTime = System.currentTimeMillis() ;
        // The next scan is scheduled from the start of this one, whether it succeeds or fails.
        x_nextScanTime = x_lastScanTime + DBEConstants.SCAN_INTERVAL ;
        // The finally block clears this flag again on success, on error and on the early return.
        setQuerryData(true) ;
        try
        {
            Vector projects = queryDbiList() ;
            // No response: the removal pass below is skipped, so every existing profile thread
            // keeps running.
            if (projects == null)
                return ;
            Hashtable listed = new Hashtable() ;
            for (Iterator it = projects.iterator(); it.hasNext();)
            {
                Project p = (Project)it.next() ;
                Object key = DBEThread.getKey(p) ;
                listed.put(key, p) ;
                DBEThread thr ;
                synchronized (this) { thr = (DBEThread)x_threads.get(key) ; }
                // A known, unchanged profile needs no reload of its descriptor.
                if (thr != null && !isChanged(thr.getDbid().getProject(), p))
                    continue ;
                DataBaseIntegrationDescriptor dbid = querryDbi(p) ;
                // A profile whose load fails stays in listed, so its existing thread is neither
                // updated nor stopped.
                if (dbid == null)
                    continue ;
                if (thr == null)
                    startDbeThread(dbid) ;
                else
                    thr.updateDbid(dbid) ;
            }

            Vector threads ;
            synchronized (this) { threads = new Vector(x_threads.values()) ; }
            for (Iterator it = threads.iterator(); it.hasNext();)
            {
                DBEThread thr = (DBEThread)it.next() ;
                // Only running threads are asked to stop, so a thread already stopping is not
                // asked twice.
                if (listed.get(thr.getKey()) == null && thr.getRunStatus() == DBEConstants.RUNSTATUS_RUNNING)
                {
                    log(1, "Profile '" + thr.getDbid().getName() + "' is no longer listed. Stopping its thread") ;
                    thr.stopRunning() ;
                }
            }
        }
        catch (Throwable ex)
        {
            error("Unable to read DBI profiles: " + ex.getMessage(), ex) ;
        }
        finally
        {
            setQuerryData(false) ;
        }
    }

    static boolean isChanged(Project was, Project now)
    {
        // Any difference in header id or version counts as a change, whatever the timestamps.
        if (was.getHeaderId() != now.getHeaderId() || was.getVersion() != now.getVersion())
            return true ;
        DateTime m1 = was.getModifiedOn() ;
        DateTime m2 = now.getModifiedOn() ;
        // Two null timestamps count as equal; exactly one null counts as a change.
        if (m1 == null || m2 == null)
            return m1 != m2 ;
        return m1.getTime() != m2.getTime() ;
    }

    void startDbeThread(DataBaseIntegrationDescriptor dbid)
    {
        DBEThread thr = new DBEThread(dbid, this) ;
        // Registered before start, so removeDbeThread can find the entry even when the thread ends
        // at once.
        synchronized (this) { x_threads.put(thr.getKey(), thr) ; }
        if (DBEMainFrame.getInstance() != null)
            DBEMainFrame.getInstance().addThread(thr) ;
        thr.start() ;
    }

    Vector queryDbiList() throws Throwable
    {
        BxmlElement root = ApCommunicator.getCommandBxml(899, null, x_cfg.getUserName(), x_cfg.getPassword()) ;
        BxmlElement attrs = root.getElement(2, 0).getElement(138, 0).getElement(140, 0) ;
        Vector executed ;
        Hashtable errored ;
        Vector timedOut ;
        // Snapshot under the lock; the request is built and sent outside it, and profile threads
        // may add reports meanwhile.
        synchronized (this)
        {
            executed = new Vector(x_executedUins) ;
            errored = new Hashtable(x_erroredUins) ;
            timedOut = new Vector(x_timedOutDbids) ;
        }
        StrConversionEnv env = StrConversionEnv.SCE_CLIENT ;
        if (executed.size() != 0)
        {
            BxmlElement el = attrs.addChild(900) ;
            for (Iterator it = executed.iterator(); it.hasNext();)
                el.addChild(278, (String)it.next(), env) ;
        }
        if (errored.size() != 0)
        {
            BxmlElement el = attrs.addChild(1043) ;
            for (Enumeration en = errored.keys(); en.hasMoreElements();)
            {
                String uin = (String)en.nextElement() ;
                BxmlElement prj = el.addChild(814) ;
                prj.addChild(278, uin, env) ;
                prj.addChild(1044, (String)errored.get(uin), env) ;
            }
        }
        if (timedOut.size() != 0)
        {
            BxmlElement el = attrs.addChild(1021) ;
            el.addChild(85, DBEMainFrame.NAME + " " + x_cfg.getDeviceId(), env) ;
            for (Iterator it = timedOut.iterator(); it.hasNext();)
            {
                DataBaseIntegrationDescriptor dbid = (DataBaseIntegrationDescriptor)it.next() ;
                BxmlElement prj = el.addChild(814) ;
                prj.addChild(278, dbid.getProject().getUin(), env) ;
                prj.addChild(85, dbid.getName(), env) ;
                prj.addChild(902, dbid.getEmailsForAlerts(), env) ;
            }
        }

        log(4, "Request DBI profiles list") ;
        byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, x_cfg.getDeviceId(), 1) ;
        BxmlElement rsp = ApCommunicator.sendCommand(x_cfg, data2send, 696, this) ;
        // A failed request leaves every pending report in place for the next request.
        if (rsp == null)
            return null ;

        // reported: drop what was sent, keep what came in meanwhile
        synchronized (this)
        {
            // Only entries taken into the snapshot are removed; reports for other profiles added
            // during the request stay pending.
            x_executedUins.removeAll(executed) ;
            for (Enumeration en = errored.keys(); en.hasMoreElements();)
                x_erroredUins.remove(en.nextElement()) ;
            x_timedOutDbids.removeAll(timedOut) ;
        }
        Vector ret = parseDbiList(rsp) ;
        log(4, "Number of DBI profiles: " + ret.size()) ;
        return ret ;
    }

    /**
     * Loads a profile (SBGetProject); the list's project header replaces the stored one, which may
     * predate the project's first save.
     */
    DataBaseIntegrationDescriptor querryDbi(Project p) throws Throwable
    {
        // The request carries only the project id of the listed profile.
        BxmlElement root = ApCommunicator.getCommandBxml(839, new BxmlElement(84, p.getId(), StrConversionEnv.SCE_CLIENT), x_cfg.getUserName(), x_cfg.getPassword()) ;
        log(2, "Loading DBI with ID=" + p.getId() + " name='" + p.getName() + "'") ;
        byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, x_cfg.getDeviceId(), 1) ;
        BxmlElement rsp = ApCommunicator.sendCommand(x_cfg, data2send, 637, this) ;
        if (rsp == null)
            return null ;
        DataBaseIntegrationDescriptor ret = new DataBaseIntegrationDescriptor(rsp, StrConversionEnv.SCE_CLIENT) ;
        // With the list's project and modified time stored, the next scan's isChanged compares one
        // list entry with the next.
        ret.setProject(p) ;
        ret.setModifiedOn(p.getModifiedOn()) ;
        return ret ;
    }

    /**
     * A run that shows no activity for longer than its profile's inactivity time is reported once;
     * with the profile's restart flag the service stops with exit code 2 for its service wrapper
     * to start it again.
     */
    void checkTimeouts(long now)
    {
        // Timed-out threads are collected under the lock and handled after it is released, so the
        // network request of scanProfiles runs without holding it.
        Vector timedOut = new Vector() ;
        synchronized (this)
        {
            for (Enumeration en = x_running.keys(); en.hasMoreElements();)
            {
                DBEThread thr = (DBEThread)en.nextElement() ;
                long last = ((Long)x_running.get(thr)).longValue() ;
                // Reported once per run. E.g. with 600000 ms allowed and last activity at 1000000,
                // a check at 1700000 sees 700000 and reports; x_timedOut then blocks repeats until
                // startRunning or stopRunning clears the mark.
                if (now - last > thr.getDbid().getMaxInactivityTime() && x_timedOut.get(thr) == null)
                {
                    x_timedOut.put(thr, Boolean.TRUE) ;
                    x_timedOutDbids.add(thr.getDbid()) ;
                    timedOut.add(thr) ;
                }
            }
        }
        for (Iterator it = timedOut.iterator(); it.hasNext();)
        {
            DBEThread thr = (DBEThread)it.next() ;
            error("Profile '" + thr.getDbid().getName() + "' shows no activity for more than " + (thr.getDbid().getMaxInactivityTime() / 1000) + " s") ;
            if (thr.getDbid().isRestartDbeEngineOnTimeout())
            {
                log(1, "Restart on timeout requested by profile '" + thr.getDbid().getName() + "'") ;
                // Sends the inactivity report now, since the service stops right after.
                scanProfiles() ; // report it now
                // run reads this flag after its loop ends and exits with code 2.
                x_restartRequested = true ;
                stopRunning() ;
            }
        }
    }

    public synchronized void startRunning(DBEThread thr)
    {
        // A new run gets a fresh activity time, loses any earlier timeout mark and starts without
        // the previous error message.
        x_running.put(thr, new Long(System.currentTimeMillis())) ;
        x_timedOut.remove(thr) ;
        thr.clearLastErrorMessageOnly() ;
    }

    public synchronized void stopRunning(DBEThread thr)
    {
        x_running.remove(thr) ;
        x_timedOut.remove(thr) ;
        String uin = thr.getDbid().getProject().getUin() ;
        String err = thr.getLastErrorMessageOnly() ;
        // A failed run is reported under errored uins; a successful run is added to executed uins
        // once, with duplicates skipped.
        if (err != null)
        {
            x_erroredUins.put(uin, err) ;
            thr.clearLastErrorMessageOnly() ;
        }
        else if (!x_executedUins.contains(uin))
            x_executedUins.add(uin) ;
    }

    public synchronized void updateLastActivityTime(DBEThread thr)
    {
        // Calls outside a run are ignored, so they never recreate an entry that stopRunning
        // removed.
        if (x_running.get(thr) != null)
            x_running.put(thr, new Long(System.currentTimeMillis())) ;
    }

    public void removeDbeThread(DBEThread thr)
    {
        synchronized (this)
        {
            // The entry is removed only while it still maps to this thread; another thread
            // registered under the same key is left in place.
            if (x_threads.get(thr.getKey()) == thr)
                x_threads.remove(thr.getKey()) ;
            x_running.remove(thr) ;
        }
        if (DBEMainFrame.getInstance() != null)
            DBEMainFrame.getInstance().removeThread(thr) ;
    }

    /**
     * Asks the system thread, and through it every profile thread, to stop.
     */
    public void stopRunning()
    {
        // Only RUNNING moves to STOPPING, so an already stopped status is not overwritten; the
        // release wakes the loop at once.
        if (getRunStatus() == DBEConstants.RUNSTATUS_RUNNING)
            setRunStatus(DBEConstants.RUNSTATUS_STOPPING) ;
        x_sem.release() ;
    }

    /**
     * Start now on the system row: read the profile list at once.
     */
    public void runMannually()
    {
        // The release makes the loop scan on this pass rather than after its wait, unless the
        // service is paused.
        x_scanNow = true ;
        x_sem.release() ;
    }

    public Object[] getRowData()
    {
        // Empty until the first scan has set the times.
        String lastRun = x_lastScanTime > 0 ? TimeUtil.getDateTimeStringNoMs(x_lastScanTime) : "" ;
        String nextRun = x_nextScanTime > 0 ? TimeUtil.getDateTimeStringNoMs(x_nextScanTime) : "" ;
        // The last cell is this object itself.
        return new Object[] { "System", getStatusString(), lastRun, nextRun, getLastError(), this } ;
    }

    public static void main(String[] args)
    {
        try
        {
            // start runs the loop on a new thread; any failure while constructing ends the process
            // with code 1.
            new DBExportImport(args).start() ;
        }
        catch (Throwable ex)
        {
            System.out.println("Unable to start: " + ex.getMessage()) ;
            ex.printStackTrace() ;
            System.exit(1) ;
        }
    }
}
