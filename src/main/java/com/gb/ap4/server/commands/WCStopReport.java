/*
 * Stops a report identified by the command's report id. If a matching ReportThread is still
 * running, its request header is flagged as terminated. In every successful path the report's
 * status header row is then marked expired and an acknowledgement child is added. Errors are
 * logged and answered with code 220.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.JettyRequestReceiver;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.reports.ReportThread;
import com.gb.ap4.server.sqls.ReportSql;

import java.util.Collections;
import java.util.Iterator;

public class WCStopReport extends _WCCommandProcessor
{
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al)
	{
		try
		{
			int reportId = cmds.getCommandAttrAsInt(cmdIdx, 369, getStrConversionEnv(), true);

			ReportThread rt = findThread(reportId);
			if(rt!=null) //If thread is still running, terminate it
			{
				//Updating SQL - see below
				rt.getReportRequestHeader().setTerminated(true);
			}
			// Runs whether or not a thread was found, so a report that already finished is still
			// marked expired.
			ReportSql.updateReportStatusHeaderTableSetExpired(reportId, ct.getSqlServer(), ct);

			rspRoot.addChild(915);
		}
		catch(Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}
	}
	/**
	 * Scans a copied list of the receiver's running threads, skips anything that is not a
	 * ReportThread, and returns the first one whose header carries reportId, or null if none does.
	 */
	ReportThread findThread(int reportId)
	{
		ReportThread rt = null;
		// report threads are kept with the client threads by the receiver, not among the server's threads
		Iterator it = Collections.list(JettyRequestReceiver.getInstance().getRunningThread()).iterator();
		while(it.hasNext())
		{
			Object o = it.next();
			if(!(o instanceof ReportThread))
				continue;
			rt = (ReportThread)o;
			if(rt.getReportRequestHeader().getReportId()==reportId)
				return rt;
		}
		return null;
	}

	public int getCommandId()
	{
		return 903;
	}

	public String getDescription()
	{
		return "WC command: stop report execution";
	}
}
