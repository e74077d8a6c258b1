/*
 * Serves WCReportViewRequest's tabular view request under UC command id 793. The user comes from
 * the UC user login, and the command requires authentication.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class UCReportViewRequest extends WCReportViewRequest
{
//-----------------------------------------------------------------------------
    public UCReportViewRequest()
    {
        super();;
    }
//-----------------------------------------------------------------------------
    public int getCommandId(){ return 793; }
//-----------------------------------------------------------------------------
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al)
    {
        // Passes getStrConversionEnv() to the login and ignores the env argument.
        return CommandsUtil.ucUserLogin(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(), al);
    }
//-----------------------------------------------------------------------------
    public String getDescription(){ return "UC command: TabularViewRequest"; }
//-----------------------------------------------------------------------------
    public boolean isAuthenticationRequired(){ return true; }
}
