package com.gb.ap4.server.commonthread;

import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;

/**
 * Runs TmpFolderCleaner once, as the common thread does, in a process of its own (its licence
 * check ends the process): TmpFolderCleanerRun &lt;ini&gt;.
 */
public class TmpFolderCleanerRun {

	public static void main(String[] args) {
		// args[0] is the ini path; without an argument this throws before any server is made.
		ServerConfig cfg = new ServerConfig(new String[] { "-skipCommonTasks", args[0] }, true);
		Server s = new Server(cfg);
		CommonServerThread cst = new CommonServerThread(cfg, null, s);
		new TmpFolderCleaner(cst).action(cfg, s);
		// Printed only when action returns, so the caller can tell a return from the licence check
		// ending the process.
		System.out.println("cleaner returned");
		System.exit(0);
	}
}
