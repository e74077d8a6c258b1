/*
 * Base for commands that need a database connection and authentication and accept only connection
 * type 1. Users are resolved through the internal login helper with its flag set to true, using
 * client string conversion.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public abstract class _DBCommandProcessor extends CommandProcessor
{
	public StrConversionEnv getStrConversionEnv()
	{
		return StrConversionEnv.SCE_CLIENT;
	}
	public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, StrConversionEnv rcv, ActivityLog al)
	{
		return CommandsUtil.sbUserLoginInternal(rspRoot, cmds, cmdIdx, ct, true, getStrConversionEnv(), al);
	}
	/**
	 * Only type 1 passes; type 0, which the ES base also accepts, is refused here.
	 */
	public boolean isAllowThisConnectionType(int connectionType)
	{
		return connectionType==1;
	}
	public boolean isDbConnectionRequired()
	{
		return true;
	}
	public boolean isAuthenticationRequired()
	{
		return true;
	}
}
