/*
 * Watches data integration profiles for silence and errors, and emails each profile's configured
 * recipients. Each minute, on the master only, action reloads project headers from the database
 * and syncs the x_projects cache of DbiCachedObject entries keyed by uin. It then flags any entry
 * that has been idle longer than its limit. Other code reports liveness through setActivityTime
 * and failures through setErrorInProcess, reaching this task through the static instance the
 * constructor stores. An entry's x_alertSent flag makes a silence alert go out once until activity
 * resumes, and the resumed activity triggers a resume email.
 */
package com.gb.ap4.server.commonthread.dbialert;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.ClassesUtil;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.commonthread.CommonThreadTask;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.Project;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.mail.SimpleEmail;

public class DbiAlertingThread extends CommonThreadTask {

	private static final long	 RUNINTERVAL	   = 60000;
	/**
	 * Maps a project uin to its DbiCachedObject. It is shared by the periodic run and by the
	 * synchronized setActivityTime, which other threads call.
	 */
	Hashtable			 x_projects = new Hashtable();

	public DbiAlertingThread(CommonServerThread st) {
		super(st);
		
		// The last constructed task becomes the one getInstance returns; it is null until one is
		// built.
		xs_instance	 = this;
	}

	private static DbiAlertingThread xs_instance;
	
	public static DbiAlertingThread getInstance() { return xs_instance; }
	
	public long getRunInterval() {
		
		return RUNINTERVAL;
	}
	
	public boolean delayRunUntillNextDay() { return false; }
	
	public boolean requiredMasterModeToExecute() {
		
		return true;
	}
	
	public void action(ServerConfig cfg,Server s) {
		
		SqlServer serv = null;
		
		try {
			serv = connectSqlServer(s);
			
			loadLatestProjects(serv);
			
			processProjects();
			
			// Nulled after a clean close, so the close below only runs when an exception left the
			// connection open.
			serv.close(); serv = null;
		} catch(Exception ex) {
			x_cst.error("Error: " + ex.getMessage(),ex);
		}
		
		if (serv != null) try { serv.close(); } catch(Exception ex) {}
	}
	
	void processProjects() {
		
		long curTime = System.currentTimeMillis();
		
		Iterator it = x_projects.values().iterator();
		
		while(it.hasNext()) {
			DbiCachedObject dco = (DbiCachedObject)it.next();
			
			// -1 means the alert settings were never loaded; loadProjectAlertInfo sets it to the
			// load time.
			if (dco.x_lastRuntime == -1)  continue;
			
			long timeDiff = curTime - dco.x_lastRuntime;
			
			// Example: limit 300,000, last activity 1,000,000, now 1,400,000 gives 400,000 >=
			// 300,000, so an alert goes out. With a limit of 0, every loaded entry qualifies.
			if (timeDiff < dco.x_maxInactivityTime)  continue;
			
			// Alerts once per silence; setActivityTime clears the flag.
			if( dco.x_alertSent)  continue;
			
			sendAlert(dco,true);
		}
	}
	
	public synchronized void setActivityTime(String uin) {
		
		long curTime = System.currentTimeMillis();
		
		DbiCachedObject dco = (DbiCachedObject)x_projects.get(uin);
		
		if ( dco != null ) {
			
			dco.x_lastRuntime = curTime;
			
			// Sends the resume email only when a silence alert was outstanding. That call sets the
			// flag, so the flag is cleared after it.
			if (dco.x_alertSent)  sendAlert(dco,false);
				
			dco.x_alertSent = false;
		}
	}
	
	synchronized void loadLatestProjects(SqlServer serv) throws Exception {
		
		Vector	newProjects	  = new Vector();
		Vector	changedProjects = new Vector();
		Vector	removedProject  = new Vector();
		Vector	allProjects	 = ProjectsSql.readProjectsHeaders(637,4,serv,x_cst);
		
		// Compares against the cache before anything changes, so the three lists describe the
		// state before this run. Additions, removals and reloads are then applied in that order.
		compareLists(allProjects,newProjects,changedProjects,removedProject);
		
		addNewProjects(newProjects,serv);
		
		removeProjects(removedProject);
		
		changeProjects(changedProjects,serv);
	}
	
	void sendAlert(DbiCachedObject dco,boolean fail) {

		sendAlert(dco.getProject().getName(),dco.x_emailsForAlerts,"GBmobile 4.1 DBI Utility",fail,null,
				x_cst.getServer().getConfig(),this);
		
		// Set whether or not the mail was delivered, because the static sender logs and swallows
		// its own failures.
		dco.x_alertSent = true;
	}

	public static void sendAlert(String projectName,String dstemail,String dbiServiceName,boolean isFailEmail,
			String errorMessage,ServerConfig cfg,LogClient lc) {

		SimpleEmail em = new SimpleEmail();
		
		try {
			
			lc.log(4,"Sending e-mail for DBI profile '" + projectName + "'. Fail=" + isFailEmail + " TO:="+dstemail);
			
			// A missing recipient or SMTP server is handled like any send failure: it is logged
			// and nothing is thrown to the caller.
			if (dstemail == null || dstemail.length() == 0)  throw new Exception("empty recepitient e-mail address");
			
			if (cfg.getSmtpServer() == null || cfg.getSmtpServer().length() == 0)  throw new Exception("Empty SMTP server address");
				
			String text;

			if (isFailEmail) {
				
				text  = "This email was sent because Sample Corp's Mobile Information Management System has noticed" +
						" that the data integration profile named \"";
				text += projectName;
				
				// A null errorMessage means a silence alert that names the service to check;
				// otherwise the given error text is reported.
				if (errorMessage == null)  text += "\" has discontinued communicating.  Please verify that the service named \"" + dbiServiceName + "\"" +
					   " is running.";
				else  text += "\" has received following error : " + errorMessage;
				
				text += "\r\n\r\nRegards,\r\nSample Corp Administrator";

				em.setSubject("Data Integration Alert");
			} else {
				text  = "This email was sent because Sample Corp's Mobile Information Management System has noticed" +
						" that the data integration profile named \"";
				text += projectName;
				text += "\" has once again started communicating.";
				
				em.setSubject("Resume activity message");
			}
			
			em.addTo(dstemail);
			cfg.getSmtpConfig().configureEmail(em);	
			em.setFrom("alerts@sample-corp.example");

			em.setMsg(text);

			em.send();
			
			lc.log(4,"E-Mail sent");
		}catch(Exception ex) {
			lc.error("Unable to send e-mail alert: " + ex.getMessage());
		}
	}
	
	void compareLists(Vector allProjects,Vector newProjects,Vector changedProjects,Vector removedProjects) {
		
		// Marks every cached entry inactive; entries still inactive after the loop below are the
		// ones no longer listed.
		clearStatus();
		
		Iterator it = allProjects.iterator();
		
		while(it.hasNext()) {
			Project p			  = (Project)it.next();
			DbiCachedObject dcoNew = new DbiCachedObject(p);
			
			DbiCachedObject dco	= (DbiCachedObject)x_projects.get(dcoNew.getProject().getUin());
			
			if (dco == null) {
				newProjects.add(dcoNew);
				continue;
			}
			
			dco.setActive(true);
			
			// When the modification time differs, the freshly built object is queued rather than
			// the cached one. Reloading it then replaces the cache entry, which resets the last
			// activity time, the alert flag and the stored error.
			if (dco.getProject().getModifiedOn().compare(dcoNew.getProject().getModifiedOn()) != 0)   
				changedProjects.add(dcoNew);
		}
		
		it = x_projects.values().iterator();
	
		while(it.hasNext()) {
			DbiCachedObject dco	= (DbiCachedObject)it.next();
			
			// Only cached entries can be removed; new projects are not in x_projects yet.
			if(!dco.getActive())  removedProjects.add(dco);
		}
	}
	
	void addNewProjects(Vector newProjects,SqlServer serv) {
	
		Iterator it = newProjects.iterator();
		
		while(it.hasNext()) {
			
			try {
				DbiCachedObject dco = (DbiCachedObject)it.next();
				
				log(3,"Adding a new project to alerting: " + dco.getProject().getName());
				
				// Puts the entry into the cache itself once its settings load. If loading throws,
				// the project stays out and is picked up as new on the next run.
				loadProjectAlertInfo(dco,serv);
				
				x_projects.put(dco.getProject().getUin(),dco);
			}catch(Exception ex) {
				error("Unable to add new Project to the alerting : " + ex.getMessage(),ex);
			}
		}
	}
	
	void removeProjects(Vector removedProject) {
		
		Iterator it = removedProject.iterator();
		
		while(it.hasNext()) {
			DbiCachedObject dco = (DbiCachedObject)it.next();
			
			log(3,"Removing project from alerting: " + dco.getProject().getName());
		
			x_projects.remove(dco.getProject().getUin());
		}
	}
	
	void changeProjects(Vector changedProjects,SqlServer serv) {
		
		Iterator it = changedProjects.iterator();
		
		while(it.hasNext()) {
			
			try {
				DbiCachedObject dco = (DbiCachedObject)it.next();
				log(3,"Changing project in alerting: " + dco.getProject().getName());
				
				// If the reload fails, the old entry stays cached and active. Its modification
				// time still differs, so the reload is retried on the next run.
				loadProjectAlertInfo(dco,serv);
			}catch(Exception ex) {
				error("Unable to add new Project to the alerting : " + ex.getMessage(),ex);
			}
		}
	}
	
	void loadProjectAlertInfo(DbiCachedObject dco,SqlServer serv) throws Exception {
		
		log(3,"Loading project info: " + dco.getProject().getName());
		
		BxmlElement					el  = ProjectsSql.readProjectData(dco.getProject(),serv,this);
		DataBaseIntegrationDescriptor dbi = new DataBaseIntegrationDescriptor(el,StrConversionEnv.SCE_CLIENT);
		
		dco.x_emailsForAlerts	= dbi.getEmailsForAlerts();
		dco.x_maxInactivityTime = dbi.getMaxInactivityTime();
		
		// Starts the inactivity clock at load time, so a new or changed profile gets a full
		// interval before any alert.
		dco.x_lastRuntime		 = System.currentTimeMillis();
		x_projects.put(dco.getProject().getUin(),dco);
		
		log(4,"New alert settings: inactivity interval=" + dco.x_maxInactivityTime + " E-mail=" + dco.x_emailsForAlerts);
	}
	
	void clearStatus() {
		
		Iterator it = x_projects.values().iterator();
		
		while(it.hasNext()) {
			DbiCachedObject dco = (DbiCachedObject)it.next();
			
			dco.setActive(false);
		}
	}

	SqlServer connectSqlServer(Server s) throws Exception {
		
		SqlServer serv = SqlServer.createSqlServer(s.getConfig().getDbCfg());
		
		x_cst.log(4, "Connecting to the database");
		// Connects with the database config of the server passed in, not the cfg argument of
		// action.
		serv.connect(ClassesUtil.getClassShortName(this),x_cst);
		
		return serv;
	}
	
	public void setErrorInProcess(String uin,String error) {
		
		DbiCachedObject dco = (DbiCachedObject)x_projects.get(uin);
		
		if (dco != null) {
			
			// A repeat of the last error, ignoring case, is suppressed. setActivityTime does not
			// clear x_error, so the same error after a recovery stays silent.
			if (dco.x_error != null && dco.x_error.equalsIgnoreCase(error))  return;
				
			sendAlert(dco.getProject().getName(),dco.x_emailsForAlerts,"GBmobile 4.1 DBI Utility",true,error,this.x_cst.getServer().getConfig(),this);
			
			// Left false so that a later silence alert for the same profile is still sent.
			dco.x_alertSent = false;
			dco.x_error		= error;
		}
	}
	
	public DbiCachedObject findProject(String uin) {
		
		return (DbiCachedObject)x_projects.get(uin);
	}
}
