/*
 * An hourly task that asks the JVM to run garbage collection through Util, with this task's log
 * prefix. It runs on every server, master or not.
 */
package com.gb.ap4.server.commonthread;

import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;

public class GarbageCollectorThread extends CommonThreadTask {

	public GarbageCollectorThread(CommonServerThread cst) {
		super(cst);
	}

	public void action(ServerConfig cfg, Server s) {
		log(4, "Running garbage collector");
		Util.runGarbageCollector(this, getLogPreffix());
	}

	public long getRunInterval() {
		return 60*60*1000; // Each hour
	}

	public boolean delayRunUntillNextDay() {
		return false;
	}
	
	public boolean requiredMasterModeToExecute() {
		return false;
	}
}
