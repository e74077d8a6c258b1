/*
 * A task with an empty action and a zero interval, so once the start-day delay has passed it would
 * be due on every scan. It runs on non-master servers too.
 */
package com.gb.ap4.server.commonthread;

import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;

public class ProductsUpdateTask extends CommonThreadTask {

	public ProductsUpdateTask(CommonServerThread cst) {
		super(cst);
	}

	public void action(ServerConfig cfg, Server s) {

	}

	public long getRunInterval() {
		return 0;
	}

	public boolean delayRunUntillNextDay() {
		return true;
	}	
	
	public boolean requiredMasterModeToExecute() {
		return false;
	}
}
