/*
 * Once a day, and only in master mode, opens its own database connection and purges stale data in
 * a fixed order: old variable images, expired reports, then session passwords. The first step that
 * throws skips the remaining steps and is logged.
 */
package com.gb.ap4.server.commonthread.dbcleaner;

import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.commonthread.CommonThreadTask;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.PasswordsSqls;
import com.gb.ap4.server.sqls.ReportSql;
import com.gb.ap4.server.sqls.TableVariableSql;

public class DbCleaner extends CommonThreadTask {

	public DbCleaner(CommonServerThread st) {
		super(st);
	}
	
	@Override
	public long getRunInterval() {
		
		// Computed in long: 1000*3600*24 = 86,400,000 ms, one day.
		return (long)1000*3600*24;  /* run once a day */
	}
	
	@Override
	public void action(ServerConfig cfg, Server s) {
		
		try {
			SqlServer serv = SqlServer.createSqlServer(cfg);
			serv.connect(getName(),this);
			
			debug("Removing old TV images");
		    // The cutoff is two run intervals back, now minus 172,800,000 ms, so images older than
		    // 48 hours are removed.
		    TableVariableSql.removeOldVariableImage(System.currentTimeMillis() - this.getRunInterval() * 2,serv);
		    debug("Removing old report");
		    ReportSql.removeExpiredReport(serv, this);
		    debug("Removing old session passwords");
		    PasswordsSqls.cleanupPasswords(serv);
		    
		    serv.close();
		} catch(Exception ex) {
			error("Error in running plugin: " + ex.getMessage(),ex);
		}
	}
	
	public boolean requiredMasterModeToExecute() {
		
		return true;
	}
	
	@Override
	public boolean delayRunUntillNextDay() {
		
		return true;
	}

}
