/*
 * Handles command 702 by loading one response's header and data rows and filling in the names of
 * the users who created and modified it. It then converts the header to client form and returns it
 * as a bxml element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Vector;

public class DBGetResponse extends _DBCommandProcessor
{
	@Override
	public int getCommandId()
	{
		return 702;
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{
		// Stays empty when the response was never modified, because a name is looked up only for a
		// positive modification user id.
		String modifUserName = "";
		try
		{
			int rspId = cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), true);
			al.setObject(313, rspId);

			PostDataHeader pdh = ResponsesSql.getResponseHeaderByResponseId(rspId, ct.getSqlServer(), ct);
			Vector v = ResponsesSql.readResponsesDataByResponseId(rspId, ct.getSqlServer(), ct);
			// Header and data rows are read by the same response id and joined here before
			// conversion.
			pdh.setResponsesVector(v);
			String creatUserName = UserSqls.getUserName(pdh.getCreationUserId(), ct.getSqlServer(), ct);
			// A modification user id of zero or below means there is no modifier, so 0 and -1 both
			// skip the lookup.
			if(pdh.getModificationUserId() > 0)
			{
				modifUserName = UserSqls.getUserName(pdh.getModificationUserId(), ct.getSqlServer(), ct);
			}
			pdh.setCreationUserName(creatUserName);
			pdh.setModificationUserName(modifUserName);
			ct.getSqlServer().convert2clientData(pdh, getStrConversionEnv(), true);
			rspRoot.addChild(pdh.getBxml(null, true, getStrConversionEnv()));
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
		return "DBI command: get responses";
	}
}
