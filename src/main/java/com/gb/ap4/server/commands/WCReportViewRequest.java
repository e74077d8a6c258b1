/*
 * Handles a tabular report view request by parsing the report header, checking survey access and
 * creating a report header record. It then either limits the report to the user's assigned
 * responses or sets the allowed response ids to null, and runs the initial tabular report. The
 * reply carries the report id and the number of response header ids. When that number is nonzero,
 * the rest of the work goes to a report thread; when it is zero, the status is written and
 * committed here. Any exception becomes a processing error element with code 220.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.JettyRequestReceiver;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.reports.ReportRequestHeader;
import com.gb.ap4.server.sqls.ReportSql;
import com.gb.ap4.server.sqls.SurveySql;

import java.util.Hashtable;
import java.util.Vector;

public class WCReportViewRequest extends _WCCommandProcessor {

	@Override
	public int getCommandId() {
		return (319);
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
		try {
			ReportRequestHeader rrh = new ReportRequestHeader(cmds, cmdIdx, this, ct.getSqlServer());
			// The survey id is logged before the access check, so the activity log records it even
			// when that check throws.
			al.setSurveyId(rrh.getSurveyId());
			checkSecurity(usr, rrh, ct);
			ReportSql.createNewReportHeader(rrh, usr,ct.getSqlServer(), ct);
			// The allowed response ids are settled on rrh in both branches before the initial
			// report runs, because that call reads the same header.
			if (rrh.isAssignedResponsesOnly()){
				readAssociatedResponsesList(usr, rrh, ct);
			}else{
				rrh.setAllowedRspIds(null);
			}
			Vector rspHeaderIds = ReportSql.runInitialTabularReport(rrh, usr, ct.getSqlServer(), ct);
			BxmlElement reportEl = rspRoot.addChild(391);
			reportEl.addChild(369, rrh.getReportId(), getStrConversionEnv());
			// This count also picks the next path; for example, 0 ids skips the report thread.
			reportEl.addChild(329, rspHeaderIds.size(), getStrConversionEnv());
			if (rspHeaderIds.size() != 0)
				startNewThread(rrh,rspHeaderIds, ct);
			else{
				// no data found for report. Instead of starting a thread
				// update the report status directly
				ReportSql.updateReportStatusHeaderTable(2, "", rrh, ct.getSqlServer(), ct);
				// The commit is needed so the status change is stored within this request, since
				// no report thread follows.
				ct.getSqlServer().commit();
			}
		}catch(Exception ex){
			// The message joins text resource 1 with the exception's string; it is both logged and
			// returned in the error element.
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex); 
			rspRoot.addChild(
					CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
		}
	}

	/**
	 * Gets processor 201, cast to UCGetObjectList, and asks it for the user's associated
	 * responses. The survey map passed in has one entry, from this survey's id to 1, and the
	 * result becomes the report's allowed ids.
	 */
	void readAssociatedResponsesList(SBUser usr, ReportRequestHeader rrh, ClientThread ct) throws Exception{
		// restrict the report to the responses associated with the user
		UCGetObjectList gol = (UCGetObjectList)ct.getConfig().getCommandProcessor(201);
		Hashtable surveysht = new Hashtable();
		ct.log(4, "Run report for associated data only.");
		surveysht.put(new Integer(rrh.getSurveyId()), new Integer(1));
		Hashtable responsesHt = gol.getAssociatedResponsesList(surveysht, null, usr, ct.getSqlServer(), ct, getStrConversionEnv());
		rrh.setAllowedRspIds(responsesHt);
	}
	
	/**
	 * An exception from the access check stops process before any report header is created.
	 */
	void checkSecurity(SBUser usr, ReportRequestHeader rrh, ClientThread ct) throws Exception{
		SurveySql.checkSurveyAccess(usr, rrh.getSurveyId(), ct.getSqlServer(), ct);
		if (rrh.getObjectId() != -1){
			
		}
	}
	
	@Override
	public String getDescription() {
		return ("WC command: TabularViewRequest");
	}

	/**
	 * Passes the header, the response ids and the conversion environment to the receiver
	 * singleton, which starts the report thread.
	 */
	void startNewThread(ReportRequestHeader rrh, Vector rspHeaderIds, ClientThread ct) throws Exception {
		ct.log(3, "Starting a new Report Thread");
		JettyRequestReceiver.getInstance().startReportThread(rrh, rspHeaderIds, ct, getStrConversionEnv());
	}
}
