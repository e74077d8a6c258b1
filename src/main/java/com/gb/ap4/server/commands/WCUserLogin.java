/*
 * Handles WC login as command 1029. The user is resolved through the internal login helper with
 * its flag set to true. On success the response gets an acknowledgement element plus the user's
 * user id and client id.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class WCUserLogin extends _WCCommandProcessor
{
	public int getCommandId()
	{
		return 1029;
	}
	
	public String getDescription()
	{
		return "WC command: login";
	}
	
	public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, StrConversionEnv rcv, ActivityLog al)
	{
		return CommandsUtil.sbUserLoginInternal(rspRoot, cmds, cmdIdx, ct, true, getStrConversionEnv(), al);
	}

	/**
	 * Expects getUser to have produced a user, because usr is dereferenced without a null check.
	 */
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al)
	{
		rspRoot.addChild(new BxmlElement(151));
		rspRoot.addChild(134, usr.getUserId(), getStrConversionEnv());
		rspRoot.addChild(135, usr.getClientId(), getStrConversionEnv());
	}
}
