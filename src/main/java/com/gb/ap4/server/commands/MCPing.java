/*
 * Declares non-admin management command 0x2C5, a ping whose user comes from getUser below.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class MCPing extends _MCCommandProcessor
{
    public int getCommandId() {return 0x2C5;}

    public String getDescription()
    {
        return "Management command: MCPing";
    }

    public boolean isAdminCommand() {return false;}

    /**
     * Ignores every argument and returns a user built from two empty strings, so the ping reads no
     * credentials from the request.
     */
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                          ClientThread ct, StrConversionEnv env, ActivityLog al)
    {
        return new SBUser("","");
    }

}
