/*
 * Makes one response header the active version of a response. The header id and response id are
 * read from the command, the response id goes into the activity log, and ResponsesSql updates the
 * header table before an acknowledgement element is added. Any failure is logged and answered with
 * a processing error element carrying code 220 instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ResponsesSql;

public class WCSetActiveResponseVersion extends _WCCommandProcessor
{
	public int getCommandId()
	{
		return 568;
	}
	
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al)
	{
		try
		{
			// Both ids are read with the required flag, so a missing attribute throws into the
			// catch below and no database update is attempted.
			int responseHeaderId = cmds.getCommandAttrAsInt(cmdIdx, 311, getStrConversionEnv(), true);
			int responseId = cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), true);
			al.setObject(313, responseId);
			ct.log(3, "ResponseId="+responseId+" and responseHeaderId="+responseHeaderId);
			//Responses here - we need to update table ResponsesHeader
			ResponsesSql.setActiveHeader(responseId, responseHeaderId, ct.getSqlServer(), ct);
			rspRoot.addChild(new BxmlElement(571));
		}
		catch (Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}
	}

	public String getDescription()
	{
		return "WC command: set active response version";
	}
}
