/*
 * Base for retired commands. Users are treated as anonymous, no database connection is requested
 * and activity logging is off. process is final, so every subclass answers with the same
 * outdated-command error, code 220, naming its own simple class name.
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

public abstract class _ISCommandProcessor extends CommandProcessor
{
	public StrConversionEnv getStrConversionEnv()
	{
		return StrConversionEnv.SCE_CLIENT;
	}
	@Override
	public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, StrConversionEnv rcv, ActivityLog al)
	{
		//Anonymous
		return new SBUser("", "");
	}
	public boolean isDbConnectionRequired()
	{
		return false;
	}
	public boolean isAllowThisConnectionType(int connectionType)
	{
		return connectionType==1;
	}
	public boolean isWriteActivityLog()
	{
		return false;
	}
	@Override
	public boolean isAuthenticationRequired()
	{
		//Commands derived from this class are outdated
		return true;
	}
	/**
	 * Declared final, so no subclass can override it. The error element gets a null exception
	 * because nothing was thrown.
	 */
	public final void process(SBUser usr, BxmlElement rspRoot,
			HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{
		String err = getClass().getSimpleName()+ " - outdated command";
		String msg = _T(1)+" : "+err;
		ct.error(msg);
		rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, null, ct, getStrConversionEnv()));
	}
}
