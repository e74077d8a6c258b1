/*
 * An hourly task that deletes entries in the configured tmp folder last modified 24 hours or more
 * ago, then runs a license check. It runs on every server but waits for the configured next-day
 * time after start.
 */
package com.gb.ap4.server.commonthread;

import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ps.ProtectionSupport;

import java.io.File;

public class TmpFolderCleaner extends CommonThreadTask {

	static long MAXFILEAGE = 24*60*60*1000;
	
	public TmpFolderCleaner(CommonServerThread cst) {
		super(cst);
	}

	public void action(ServerConfig cfg, Server s) {
		// Files modified at or before this cutoff are deleted; newer ones are kept.
		long mintime = System.currentTimeMillis() - MAXFILEAGE;
		File tmpfolder = new File(cfg.getTmpFolder());
		
		log(4, "Scanning tmp folder");
		
		java.io.File[] listFiles = tmpfolder.listFiles();
		// listFiles() returns null when the path is missing or is not a directory, so both that
		// case and an empty folder end the run here.
		if(listFiles==null || listFiles.length==0) {
			log(4, "No files found");
			return;
		}
		for( int i = 0 ; i < listFiles.length ; ++i ){
			if(listFiles[ i ].lastModified()>mintime){
				continue;
			}
			log(4, "Removing file "+listFiles[i].toString());
			// A failed delete, such as of a non-empty subdirectory, is logged at level 2 and the
			// scan continues.
			if(!listFiles[ i ].delete()){
				log(2, "Unable to remove tmp file "+listFiles[i].toString());
			}
		}

		log(4, "End of scan");
                
                // Because of the early return above, this is reached only when the folder listing
                // had at least one entry.
                ProtectionSupport.getInstance(false).checkLicense(Server.getInstance());
	}

	public long getRunInterval() {
		return 60*60*1000; // Each hour
	}

	public boolean delayRunUntillNextDay() {
		return true;
	}

	public boolean requiredMasterModeToExecute() {
		return false;
	}	
}
