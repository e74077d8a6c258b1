package com.gb.ap4.tools.multisynctest;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * MultiSync test tool: several simulated devices (MSTThread) sync against one server at once.
 * Usage: MultiSyncTest [config file] (default MultiSyncTest.cfg, a JSON file created with the
 * defaults when missing). Log lines go to the window, and as set in the config to logs/ and the
 * console.
 */
public class MultiSyncTest implements TransactionsProcessor
{
	static final String CFGNAME = "MultiSyncTest.cfg";
	/** Table variable database engine asked for with UCCreateTableVarDatabase */
	static final String DLL_NAME = "SQLite";

	MSConfig x_cfg;
	MSTMainFrame x_mainFrame;
	ProgressListener x_listener;
	/**
	 * Used for lines that belong to no thread; thread lines go to the thread's own logger.
	 */
	MSTLog x_log = new MSTLog("logs/MultiSyncTest.log");
	Vector<MSTThread> x_threads = new Vector<MSTThread>();
	boolean x_stopped = true;
	boolean x_paused = false;
	int x_cycle = 0;

	public MultiSyncTest(MSConfig cfg)
	{
		x_cfg = cfg;
	}

	public static void main(String[] args) throws Exception
	{
		MultiSyncTest mst = new MultiSyncTest(new MSConfig(args.length > 0 ? args[0] : CFGNAME));
		mst.x_mainFrame = new MSTMainFrame(mst);
		mst.x_listener = mst.x_mainFrame;
		mst.x_mainFrame.init();
	}

	public MSConfig getConfig()
	{
		return x_cfg;
	}

	public String getDllName()
	{
		return DLL_NAME;
	}

	public synchronized void startProcessing()
	{
		// Ignored while threads of a run are still alive.
		if(!x_threads.isEmpty())
			return;
		x_stopped = false;
		x_cycle = 0;
		info(null, "Processing started: " + x_cfg.getThreadCount() + " thread(s), server " + x_cfg.getUrl());
		if(x_listener != null)
			x_listener.onProcessingStarted();
		startThreads();
	}

	void startThreads()
	{
		// Cycles are numbered from 1 within a run.
		x_cycle++;
		for(int i = 0; i < x_cfg.getThreadCount(); i++)
		{
			MSTThread t = new MSTThread(x_cfg.getUrl(), x_cfg.getUserName(), x_cfg.getPassword(), i, x_cfg.getTransactionDir(), this);
			t.x_stat.setCycleNumber(x_cycle);
			// the statistics table holds one row per thread, updated in place by the thread
			while(x_mainFrame.x_statModel.getRowCount() <= i)
				x_mainFrame.x_statModel.addRow(t.x_stat.getRowData());
			x_threads.add(t);
		}
		// All threads are created and their rows added before any is started.
		for(int i = 0; i < x_threads.size(); i++)
			x_threads.elementAt(i).start();
	}

	public synchronized void stopProcessing()
	{
		// Threads end on interrupt and call threadCompleted; with none running the run ends here.
		x_stopped = true;
		info(null, "Stopping " + x_threads.size() + " thread(s)");
		for(int i = 0; i < x_threads.size(); i++)
			x_threads.elementAt(i).interrupt();
		if(x_threads.isEmpty())
			completed();
	}

	/**
	 * No new cycle of a looping run starts while paused; running threads finish their cycle
	 */
	public synchronized void pauseProcessing()
	{
		x_paused = true;
	}

	public synchronized void resumeProcessing()
	{
		x_paused = false;
		// Starts the next cycle when the last one ended during the pause and the run was not
		// stopped.
		if(x_threads.isEmpty() && !x_stopped)
			startThreads();
	}

	/**
	 * Called by each thread at its end; the last one starts the next cycle when looping, or ends
	 * the run
	 */
	public synchronized void threadCompleted(MSTThread t)
	{
		x_threads.remove(t);
		if(!x_threads.isEmpty())
			return;
		info(null, "Cycle " + x_cycle + " completed");
		// With a looping run paused, the list stays empty and resumeProcessing starts the next
		// cycle.
		if(x_cfg.isRunInLoop() && !x_stopped)
		{
			if(!x_paused)
				startThreads();
			return;
		}
		completed();
	}

	void completed()
	{
		x_stopped = true;
		info(null, "Processing completed");
		if(x_listener != null)
		{
			// Called from a worker thread, so the listener is run on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						x_listener.onProcessingCompleted();
					}
				});
		}
	}

	void log(int level, MSTThread thread, String msg)
	{
		if(x_cfg.isLogToFile())
		{
			if(thread != null)
				thread.getLogger().log(level, msg);
			else
				x_log.log(level, msg);
		}
		if(x_cfg.isLogToConsole())
			System.out.println(MSTLog.format(level, thread, msg));
		if(x_mainFrame != null)
			x_mainFrame.log(level, thread, msg);
	}

	public void info(MSTThread thread, String msg)
	{
		log(MSTLog.INFO, thread, msg);
	}

	public void debug(MSTThread thread, String msg)
	{
		log(MSTLog.DEBUG, thread, msg);
	}

	public void warn(MSTThread thread, String msg)
	{
		log(MSTLog.WARN, thread, msg);
	}

	public void error(MSTThread thread, String msg)
	{
		log(MSTLog.ERROR, thread, msg);
	}

	public void error(MSTThread thread, String msg, Throwable ex)
	{
		// The exception's text is appended to msg as it stands, with no separator.
		log(MSTLog.ERROR, thread, msg + ex);
	}

	public void critical(MSTThread thread, String msg)
	{
		log(MSTLog.CRITICAL, thread, msg);
	}
}
