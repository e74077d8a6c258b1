/*
 * Every minute, on any server regardless of master mode, appends a timestamped CPU figure to a log
 * file. It also writes a status snapshot to one of ten rotating files: version, time, uptime,
 * memory, CPU, server threads and request-handling threads. The constructor deletes status files
 * left in the working directory and caches the OS bean used for CPU time.
 */
package com.gb.ap4.server.commonthread.keepalive;

import com.gb.ap4.common.Version;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.JettyRequestReceiver;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerThread;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.commonthread.CommonThreadTask;
import com.gb.ap4.server.reports.ReportThread;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Enumeration;
import java.util.Iterator;

public class KeepAliveThread extends CommonThreadTask {
	
	private static final int	FILES_TO_KEEP	  = 10;
	private static final String FILENAME		  = "___SyncServerStatus.";
	private static final String LOGFILENAME	   = "___SyncServerStatusLog.txt";

	/**
	 * Index of the next status file, cycling from 0 to FILES_TO_KEEP - 1.
	 */
	private int				 x_curidx		   = 0;
	
	static OperatingSystemMXBean x_mxbean;
	
	public KeepAliveThread(CommonServerThread cst) {
		super(cst);
		
		// Runs at construction, so old snapshots do not mix with the new rotation. The log file
		// name does not start with the FILENAME prefix, so the log survives.
		File list[] = new File("./").listFiles();
		
		if (list != null)
			for(int i=0; i<list.length; i++) {
				if (!list[i].getName().startsWith(FILENAME))  continue;
		
				list[i].delete();
			}
		
		x_mxbean = ManagementFactory.getOperatingSystemMXBean();
	}
	
	static long getAvgCpuLoadTime(ServerConfig cfg) {
		
		long val = 0;
		
		// Process CPU time, in nanoseconds, is only available from the com.sun extension of the
		// bean; otherwise val stays 0.
		if (x_mxbean instanceof com.sun.management.OperatingSystemMXBean)
			val = ((com.sun.management.OperatingSystemMXBean)x_mxbean).getProcessCpuTime();
		
		// Example: 5,000,000,000 / 10000 = 500,000, and dividing by an uptime of 1,000 gives 500.
		long ret = (val / 10000) / cfg.getUpTime();
		
		return ret;
	}
	
	public void action(ServerConfig cfg,Server s) {
		
		try {
			
			outlog(cfg);
			
			// FileWriter without append truncates, so each cycle overwrites the oldest slot.
			FileWriter fw = new FileWriter(FILENAME+StrUtil.adjustNumericString(""+x_curidx,2)+".txt");
		
			write(fw,getStatistics());
			write(fw,getClientsThreads());
			write(fw,"");
			
			fw.flush(); fw.close();
			
			x_curidx++;
			// The wrap-around keeps at most ten snapshot files.
			if (x_curidx == FILES_TO_KEEP)  x_curidx = 0;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String getStatistics() {
		
		String ret = "";
		
		ServerConfig cfg = ServerConfig.getInstance();
		Runtime runtime  = Runtime.getRuntime();
		
		ret  = "Sync server:\t" + Version.getVersionDate() + "\r\n";
		ret += "Server time:\t" + TimeUtil.getDateTimeString() + "\r\n";
		ret += "Uptime:\t\t" + TimeUtil.getUptimeString(cfg.getUpTime()) + "\r\n";
		ret += "Total memory:\t\t" + (runtime.totalMemory()/1024) + "kb" + "\r\n";
		ret += "Free memory:\t\t" + (runtime.freeMemory()/1024) + "kb" + "\r\n";
		ret += "Avg. CPU usage: " + getAvgCpuLoadTime(cfg) + "\r\n";
		ret += "Threads:\r\n";
		
		Iterator it = Server.getInstance().getThreadsIterator();
		
		while(it.hasNext()) {
			ServerThread ss = (ServerThread)it.next();
			
			ret += "\t" + ss.getMyName() + " #" + ss.getMyId() + "\r\n";
		}
		
		return ret;
	}
	
	public static String getClientsThreads() {
		
		String ret = "";
		
		Enumeration<Runnable> en = JettyRequestReceiver.getInstance().getRunningThread();
	
		while(en.hasMoreElements()) {
			Runnable t = en.nextElement();
			
			// Checked in this order, so the first matching type wins. Runnables that match none of
			// the three are left out.
			if (t instanceof ClientThread) {
				ret += "\t\tClient Thread #" + ((ClientThread)t).getMyId() + "\r\n";
			} else
			if (t instanceof ReportThread) {
				ret += "\t\tReport Thread #" + ((ReportThread)t).getMyId() + "\r\n";
			} else
				if (t instanceof java.lang.Thread) {
					ret += "\t\t" + t.getClass().getName() + " . Name=" + ((java.lang.Thread)t).getName() + "\r\n";
			} 
		}
		
		return ret;
	}
	
	void write(FileWriter fw,String data) throws Exception {
		
		fw.write(data + "\r\n");
		fw.flush();
	}
	
	void outlog(ServerConfig cfg) throws Exception {
		
		// Append mode: one line per run accumulates in the same file, including across restarts.
		FileWriter fw = new FileWriter(LOGFILENAME,true);
		
		fw.write(TimeUtil.getDateTimeNoSecString(System.currentTimeMillis()) + " " +
								getAvgCpuLoadTime(cfg) + "\n");
		fw.flush();
		fw.close();
	}
	
	public long getRunInterval() {
		
		return 60000;
	}
	
	public boolean delayRunUntillNextDay() { return false; }
	
	public boolean reportTaskStartEnd() { return false; }
	
	public  boolean requiredMasterModeToExecute() {
		
		return false;
	}
	
}
