/*
 * Handles command tags that have no processor of their own; isUnknownCommandProcessor marks it for
 * that role. It needs no database connection, accepts every connection type and asks for no
 * authentication. It logs the unmatched command and replies with element 149 holding the tag, so
 * the client learns which command was not handled.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class UnknownCommandsProcessor extends CommandProcessor
{
//-----------------------------------------------------------------------------
    public UnknownCommandsProcessor()
    {
    }
//-----------------------------------------------------------------------------
    public int getCommandId(){ return 149; }
//-----------------------------------------------------------------------------
    public String getDescription()
    {
        return "Unknown command processor";
    }
//-----------------------------------------------------------------------------
    public boolean isDbConnectionRequired()
    {
        return false;
    }
//-----------------------------------------------------------------------------
    public boolean isAllowThisConnectionType(int connectionType)
    {
        return true;
    }
//-----------------------------------------------------------------------------
    public void process(SBUser user, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        // The reply echoes this tag, so the client can tell which request had no processor.
        int cmdTag = cmds.getCommandTag(cmdIdx);
        String msg = _T(3, new String[]{ "idx="+cmdIdx, "tagId="+cmdTag });
        ct.log(3, msg);
        rspRoot.addChild(149, cmdTag, getStrConversionEnv());
    }
//-----------------------------------------------------------------------------
    public StrConversionEnv getStrConversionEnv()
    {
        return StrConversionEnv.SCE_CLIENT;
    }
//-----------------------------------------------------------------------------
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al)
    {
        // No login is done. The placeholder user has empty values, and process() does not use it.
        return new SBUser("", "");
    }
//-----------------------------------------------------------------------------
    public boolean isUnknownCommandProcessor(){ return true; }
//-----------------------------------------------------------------------------
    public boolean isAuthenticationRequired(){ return false; }
}
