package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

/**
 * Serves SBSaveTableVariableData's save handling under UC command id 883. The user comes from the
 * UC user login, and strings are converted in the client environment.
 */
public class UCSaveTableVariableData extends SBSaveTableVariableData
{
//-----------------------------------------------------------------------------
    public UCSaveTableVariableData()
    {
        super();;
    }
//-----------------------------------------------------------------------------
    public int getCommandId(){ return 883; }
//-----------------------------------------------------------------------------
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al)
    {
        // Login uses the class's client string conversion rather than the env argument.
        return CommandsUtil.ucUserLogin(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(), al);
    }
//-----------------------------------------------------------------------------
    public StrConversionEnv getStrConversionEnv(){ return StrConversionEnv.SCE_CLIENT; }
//-----------------------------------------------------------------------------
    public String getDescription(){ return "UC command: save table variable data"; }
}
