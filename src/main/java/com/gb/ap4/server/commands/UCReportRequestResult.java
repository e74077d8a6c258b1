/*
 * Serves WCReportRequestResult's report-result handling under UC command id 794. The user is
 * resolved through the UC user login, and authentication is required before processing.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class UCReportRequestResult extends WCReportRequestResult
{
//-----------------------------------------------------------------------------
    public UCReportRequestResult()
    {
        super();
    }
//-----------------------------------------------------------------------------
    public int getCommandId(){ return 794; }
//-----------------------------------------------------------------------------
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al)
    {
        // The env argument is not used. The login takes the string conversion from
        // getStrConversionEnv() instead.
        return CommandsUtil.ucUserLogin(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(), al);
    }
//-----------------------------------------------------------------------------
    public String getDescription(){ return "UC command: get report result"; }
//-----------------------------------------------------------------------------
    public boolean isAuthenticationRequired(){ return true; }
}
