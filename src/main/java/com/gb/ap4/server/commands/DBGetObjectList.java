/*
 * Handles command 688 by listing the responses of one survey. The listing query is chosen by the
 * client's reported version. The filled list element is added to the reply only when the query
 * succeeds.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ResponsesSql;

public class DBGetObjectList extends _DBCommandProcessor
{

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{
		BxmlElement objectList = new BxmlElement(205);
		BxmlElement recs = objectList.addChild(206);
		// This is read before the try, so a failure here is not turned into an error element.
		long version = cmds.getUserVersionInfoAsLong(getStrConversionEnv());
		try
		{
			int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
			al.setSurveyId(surveyId);
			// clients from this version on use the new style listing
			if(version >= 400011160L)
			{
				// The bound is inclusive: version 400011160 takes the new style and 400011159 the
				// old.
				ct.log(4, "DBGetObjectList - New style");
				ResponsesSql.getResponsesListForDbiNewStyle(surveyId, recs, getStrConversionEnv(), usr, ct.getSqlServer(), ct);
			}
			else
			{
				ct.log(4, "DBGetObjectList - Old style");
				ResponsesSql.getResponsesListForDbiOldStyle(surveyId, recs, getStrConversionEnv(), usr, ct.getSqlServer(), ct);
			}
			// Attached last, so a failed query leaves no partial list next to the error element.
			rspRoot.addChild(objectList);
		}
		catch (Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}
	}

	@Override
	public int getCommandId()
	{
		return 688;
	}

	@Override
	public String getDescription()
	{
		return "DBI Command: get AP object list ";
	}
}
