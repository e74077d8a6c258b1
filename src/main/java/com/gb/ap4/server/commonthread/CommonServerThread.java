/*
 * Runs a fixed list of periodic maintenance tasks on a single server thread. The constructor fills
 * the task list unless the config disables common tasks, and action() then loops: oneStep() walks
 * the list and runs each task that is due, then the thread waits up to SCAN_INTERVAL on a
 * semaphore before the next pass. stopThread() releases that semaphore so the wait ends at once.
 * When each task last ran is kept in memory only, in x_lastRuntime, keyed by the task's getKey().
 */
package com.gb.ap4.server.commonthread;

import com.gb.ap4.common.Semaphore;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerThread;
import com.gb.ap4.server.commonthread.archive.TransactionArchiveTask;
import com.gb.ap4.server.commonthread.dbcleaner.DbCleaner;
import com.gb.ap4.server.commonthread.dbialert.DbiAlertingThread;
import com.gb.ap4.server.commonthread.keepalive.KeepAliveThread;
import com.gb.ap4.server.commonthread.oldrspremover.OldResponseRemoverThread;
import com.gb.ap4.server.commonthread.tvcleanup.TVCleanUpThread;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CommonServerThread
        extends
            ServerThread{
/**
 * Time( in milliseconds ) between scanning of tasks
 * */	
	static final long SCAN_INTERVAL = 60000;
	
/**
 * sempahore (used to postpone execution)
 * */	
	Semaphore x_sem;
	
/**
 * List of task
 * */
	Vector<CommonThreadTask> x_tasks = new Vector<CommonThreadTask>();
	
/**
 * Last time when each of a task has run
 * */
	Hashtable<String,Long> x_lastRuntime = new Hashtable<String,Long>(); 
	
	
	/**
	 * The semaphore starts with zero permits, so each attempt() in action() blocks for the full
	 * scan interval unless stopThread() releases it.
	 */
	public CommonServerThread(ServerConfig cfg, Object attr,Server s) {
		super(cfg, attr, s);
		x_sem = new Semaphore(0);

		// Returning here leaves x_tasks empty, so the thread still loops every interval but
		// oneStep() finds nothing to run.
		if (cfg.getNotRunCommonTasks()) {
			s.log(1, "Skip starting common tasks.");
			return;
		}
		
		x_tasks.add(new TmpFolderCleaner(this));
		x_tasks.add(new TransactionArchiveTask(this));
		x_tasks.add(new GarbageCollectorThread(this));
		x_tasks.add(new KeepAliveThread(this));
		x_tasks.add(new DbiAlertingThread(this));
		x_tasks.add(new DbCleaner(this));
		x_tasks.add(new OldResponseRemoverThread(this));
		x_tasks.add(new TVCleanUpThread(this));
	}

	public String getLogPreffix()
	{
		return getMyName()+"-";
	}
	
	public int getIdNumber()
	{
		return 3;
	}
	
	public String getMyName()
	{
		return "CommonThread";
	}
	
	public boolean preRun()
	{
		return true;
	}

        public void action()
        {
                // Status 2 ends the loop; it is checked again after the wait so that a stop during
                // the wait does not start one more pass.
                while(getStatus()!=2) {
                    oneStep();
                    try {x_sem.attempt(SCAN_INTERVAL);}
                    catch (Exception ex){}
                    if (getStatus()==2)
                        break ;
                }
        }
		
	public void stopThread()
	{
		super.stopThread();
		x_sem.release();
	}
	
	void oneStep()
	{
		Iterator<CommonThreadTask> it = x_tasks.iterator();
		// All tasks in one pass share this timestamp, and it is what gets recorded as their last
		// run time.
		long curtime = System.currentTimeMillis();
		while(it.hasNext()) {

		    Log.x_componentName.set(getMyName());

			CommonThreadTask ctt = it.next();
			if (x_cfg.isMaster() == false &&
				ctt.requiredMasterModeToExecute()) {
				log(4, "Task '"+
				    ctt.getName()+"' required master mode to execute. Skipping...");
				continue;
			}
			if(ctt.delayRunUntillNextDay() && (curtime < x_cfg.getNextDayafterStartDay())){
				continue;
			}
			Long lastrun = x_lastRuntime.get(ctt.getKey());
			long lr;
			if (lastrun != null)
				lr = lastrun.longValue();
			else
				lr = Long.MIN_VALUE;
			
			// A task that has never run gets Long.MIN_VALUE, which plus a positive interval stays
			// far below curtime, so it runs on the first pass. With an hourly interval and a last
			// run at time t, the task is skipped until curtime reaches t+3600000, then runs within
			// one scan interval after that.
			if (lr+ctt.getRunInterval() > curtime)
				continue;
			if (ctt.reportTaskStartEnd())
				log(4, "Action for task "+ctt.getName());

			try {

			    Log.x_componentName.set(getMyName()+" - "+ctt.getName());
			    Log.x_threadId.set((long) getMyId());

			    ctt.action(x_cfg, x_server);
			}
			catch (Throwable ex) {
			    // Catching Throwable keeps one failing task from ending the loop; the failed run
			    // is still recorded below, so the task is retried only after its full interval.
			    error("Unhandled exception: " + ex.getMessage(),ex);
			}

			Log.x_componentName.set(getMyName());

			if (ctt.reportTaskStartEnd())
				log(4, "Action for task "+ctt.getName()+" done.");
			x_lastRuntime.put(ctt.getKey(), new Long(curtime));
		}
	}
}
