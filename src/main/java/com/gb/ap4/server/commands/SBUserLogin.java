/*
 * Handles command 139 by replying with element 151, the user id (134) and the client id (135)
 * taken from the SBUser passed in, without any database access.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class SBUserLogin extends _SBCommandProcessor
{
	public SBUserLogin()
	{
		super();
	}

	@Override
	public int getCommandId()
	{
		return 139;
	}	

	@Override
	public void process(final SBUser usr, BxmlElement rspRoot, final  HttpPacketCommand cmds, final int cmdIdx, final ClientThread ct, final ActivityLog al) 
	{
		// All three children are added directly to rspRoot as siblings; ids are not nested under
		// element 151.
		rspRoot.addChild(new BxmlElement(151));
		rspRoot.addChild(134, usr.getUserId(), getStrConversionEnv());
		rspRoot.addChild(135, usr.getClientId(), getStrConversionEnv());
	}
	
	@Override
	public String getDescription()
	{
		return "SB command: user login";
	}
}
