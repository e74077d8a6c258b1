/*
 * Handles command 899 by returning the user's project headers. From the same request, it feeds up
 * to three optional reports into the DBI alerting thread: projects that failed, projects that ran,
 * and projects that timed out. Failed UINs are gathered first, so the executed pass does not clear
 * an error reported in the same request. The list element is added to the reply up front and
 * removed if any step throws, leaving only the error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.commonthread.dbialert.DbiAlertingThread;
import com.gb.ap4.server.commonthread.dbialert.DbiCachedObject;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.Project;

import java.util.Hashtable;
import java.util.Iterator;

public class DBGetProjectsList extends _DBCommandProcessor
{
	@Override
	public int getCommandId()
	{
		return 899;
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{
		BxmlElement elRsp = rspRoot.addChild(696);
		Hashtable<String, String> erroredUins = new Hashtable<>();
		try
		{
			BxmlElement el = (BxmlElement) cmds.getCommandAttr(cmdIdx, 900, false);
			BxmlElement eltp = (BxmlElement) cmds.getCommandAttr(cmdIdx, 1021, false);
			BxmlElement elerrored = (BxmlElement) cmds.getCommandAttr(cmdIdx, 1043, false);

			// Headers are added before the reports are handled, so a later failure in report
			// handling still discards the whole list.
			Iterator it = ProjectsSql.readProjectHeaders(usr.getUserId(), false, true, ct.getSqlServer(), ct).iterator();
			while (it.hasNext())
			{
				Project p = (Project) it.next();
				elRsp.addChild(p.getBxml(getStrConversionEnv()));
			}
			if(elerrored != null)
			{
				// This must run before processExecutedProjects, which reads erroredUins.
				processErrored(elerrored, usr.getUsedStrConversion(), ct, erroredUins);
			}

			if (el != null)
			{
				processExecutedProjects(el, usr.getUsedStrConversion(), erroredUins, ct);
			}
			if(eltp != null)
			{
				processTimedoutProjects(eltp, usr.getUsedStrConversion(), ct);
			}
		}
		catch (Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			if(elRsp != null)
			{
				elRsp.removeFromParent();
			}
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}
	}

	private void processErrored(BxmlElement elerrored, StrConversionEnv env, ClientThread ct, Hashtable<String, String> erroredUins)
	{
		// Without a running alerting thread nothing is recorded, and erroredUins stays empty.
		DbiAlertingThread dat = DbiAlertingThread.getInstance();
		if(dat == null)
		{
			return;
		}
		Iterator it = elerrored.getChildIterator();
		while(it.hasNext())
		{
			BxmlElement tmp = (BxmlElement) it.next();
			// Each child carries a UIN (278) and error text (1044). The pair is pushed to the
			// alerting thread and also remembered for this request.
			String uin = tmp.getElementDataAsString(278, 0, env);
			String error = tmp.getElementDataAsString(1044, 0, env);
			dat.setErrorInProcess(uin, error);
			erroredUins.put(uin, error);
		}
	}

	void processTimedoutProjects(BxmlElement el, StrConversionEnv	env,  ClientThread ct)
	{
		Iterator it = el.getChildIterator();
		// The service name is read from the report element itself with the client conversion, not
		// from each child.
		String dbiServiceName = el.getElementDataAsString(85,0, StrConversionEnv.SCE_CLIENT);

		while (it.hasNext())
		{
			BxmlElement tmp = (BxmlElement) it.next();
			// Children with other tags are skipped. Each 814 child sends an alert with the flag
			// set to true through the static sendAlert, which needs no alerting thread instance.
			if(tmp.getTagId() != 814)
			{
				continue;
			}
			String uin  = tmp.getElementDataAsString(278, 0, env);
			String name = tmp.getElementDataAsString(85, 0, env);
			String email = tmp.getElementDataAsString(902, 0, env);
			DbiAlertingThread.sendAlert(name, email, dbiServiceName, true, null, ct.getConfig(), ct);
		}
	}

	void processExecutedProjects(BxmlElement el, StrConversionEnv	env, Hashtable<String, String> erroredUins, ClientThread ct)
	{
		Iterator it = el.getChildIterator();
		DbiAlertingThread dat = DbiAlertingThread.getInstance();
		if(dat == null)
		{
			return;
		}
		while(it.hasNext())
		{
			BxmlElement tmp = (BxmlElement) it.next();
			if(tmp.getTagId() != 278)
			{
				continue;
			}
			// Each 278 child is a UIN. Its activity time is refreshed even when no cached project
			// is found for it.
			String uin = tmp.getDataAsString(env);
			dat.setActivityTime(uin);
			DbiCachedObject dco = dat.findProject(uin);
			if(dco != null && dco.getLastError() != null)
			{
				// A project with a stored error that was not reported as errored in this request
				// counts as recovered. Its error is cleared and an alert with the flag false is
				// sent to its alert addresses.
				if(erroredUins.get(uin) == null)
				{
					dco.setLastError(null);
					DbiAlertingThread.sendAlert(dco.getProject().getName(), dco.getEmailsForAlerts(), null, false,
											null, ct.getConfig(), ct);
				}
			}
		}
	}

	@Override
	public String getDescription()
	{
		return "DB command: load projects list";
	}
}
