/*
 * Reuses the inherited response-retrieved handling under command id 921. It identifies the caller
 * through the WC login helper with client string conversion and reports that no separate
 * authentication step is required.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class WCResponseRetrieved extends ESResponseRetrieved {

	@Override
	public int getCommandId() {
		return 921;
	}

	@Override
	public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al) {
		// The env argument is not used, because conversion always comes from getStrConversionEnv.
		return (CommandsUtil.wcUserLogin(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(), al));
	}

	@Override
	public StrConversionEnv getStrConversionEnv() {
		return StrConversionEnv.SCE_CLIENT;
	}

	@Override
	public String getDescription() {
		return "WC command: data request confirmation";
	}

	@Override
	public boolean isAuthenticationRequired() {
		return false;
	}

}
