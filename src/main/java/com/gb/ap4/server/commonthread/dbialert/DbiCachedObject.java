/*
 * Per-profile cache entry holding the project header, an active mark used while syncing and the
 * last activity time (-1 until settings load). It also holds the alert recipients, the inactivity
 * limit, whether a silence alert is outstanding, and the last error reported.
 */
package com.gb.ap4.server.commonthread.dbialert;

import com.gb.ap4.types.Project;

public class DbiCachedObject {

	Project x_prj;
	boolean x_active;
	long    x_lastRuntime		   = -1;
	String  x_emailsForAlerts	   = null;
	long    x_maxInactivityTime   =  0;
	boolean x_alertSent;
	String  x_error;

	public DbiCachedObject(Project prj) {
		
		x_prj	  = prj;
		x_active   = false;
		x_alertSent = false;
		x_error	 = null;
	}
	
	void setActive(boolean val) { x_active = val; }
	boolean getActive()		 { return x_active; }
	
	public Project getProject() { return x_prj; }
	
	public String getLastError() { return x_error; }
	public void setLastError(String err) { x_error = err; }
	
	public String getEmailsForAlerts() { return x_emailsForAlerts; }
	public void setEmailsForAlerts(String emailsForAlerts) { this.x_emailsForAlerts = emailsForAlerts; }
}
