/*
 * Handles command 836, which unlocks a project for the requesting user. It reads the project id
 * from attribute 84 and calls checkSecurity, then ProjectsSql.unlockProject. It replies with
 * element 838 on success and with error element 220 on any exception.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ProjectsSql;

public class SBUnlockProject extends _SBCommandProcessor
{
	public SBUnlockProject()
	{
		super();
	}

	@Override
	public int getCommandId()
	{
		return 836;
	}	

	@Override
	public void process(final SBUser usr, BxmlElement rspRoot, final  HttpPacketCommand cmds, final int cmdIdx, final ClientThread ct, final ActivityLog al) 
	{
		try
		{
			/**Bxml element
			 * Project Id
			*/
			int projectId = cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
			// An exception from checkSecurity skips the unlock and goes to the error reply.
			checkSecurity(usr, projectId);
			ProjectsSql.unlockProject(usr, projectId, ct.getSqlServer(), ct);
			// This element is added only when unlockProject returned without throwing.
			rspRoot.addChild(new BxmlElement(838));
		}
		catch (Exception ex)
		{
			String msg = _T(1) + " : " + ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220 ,msg, ex, ct, getStrConversionEnv()));
		}
	}

	void checkSecurity(final SBUser usr, int projectId) throws Exception
	{
	}
	
	@Override
	public String getDescription()
	{
		return "SB command: unlock project";
	}
}
