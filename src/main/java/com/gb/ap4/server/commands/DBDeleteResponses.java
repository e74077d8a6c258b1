/*
 * Handles command 898 by deleting each response whose id appears in a list separated by spaces or
 * commas. It replies with an empty acknowledgement element, or with an error element if anything
 * throws.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

import java.util.StringTokenizer;

public class DBDeleteResponses extends _DBCommandProcessor
{
	@Override
	public int getCommandId()
	{
		return 898;
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{
		try
		{
			// One timestamp is shared by every deletion in this request.
			long time = System.currentTimeMillis();
			String rspIds = cmds.getCommandAttrAsString(cmdIdx, 208, getStrConversionEnv(), true);
			al.setActivityAttribute("RspIds="+rspIds);
			// Spaces and commas both split the ids, so "12, 15 20" yields 12, 15 and 20. A
			// non-numeric token throws, and the ids after it are not processed.
			StringTokenizer st = new StringTokenizer(rspIds, " ,");
			while(st.hasMoreTokens())
			{
				int rid = Integer.parseInt(st.nextToken());
				WCDeleteResponse.deleteResponse(rid, usr, time, ct, getStrConversionEnv());
			}
			rspRoot.addChild(448);
		}
		catch (Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}

	}

	@Override
	public String getDescription()
	{
		return "DBI command: remove responses";
	}
}
