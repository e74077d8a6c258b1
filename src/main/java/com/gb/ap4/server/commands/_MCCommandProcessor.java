/*
 * Base for commands that only reject themselves as outdated: process is final and always adds a
 * 220 error to the response. Before that, getUser checks the caller's name and password against
 * users held in the server configuration through CommandsUtil.mcUserLogin, so no database
 * connection is requested. Each subclass answers isAdminCommand, which decides whether an exact
 * rights value of 777 is also demanded.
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

public abstract class _MCCommandProcessor extends CommandProcessor{
    @Override
    public StrConversionEnv getStrConversionEnv() {
         return StrConversionEnv.SCE_CLIENT;
    }

    @Override
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al) {

        // A null return means login failed, and mcUserLogin has already added a 217 error element
        // to rspRoot.
        return CommandsUtil.mcUserLogin(rspRoot, isAdminCommand(), cmds, cmdIdx, env, ct);

    }

    /**
     * Override this method to allow only specific connection type for this command
     */
    @Override
    public boolean isAllowThisConnectionType(int connectionType){
        return connectionType == 1;
    }

    @Override
    public boolean isDbConnectionRequired(){
        return false;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    public abstract boolean isAdminCommand();

    @Override
    public final void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        // The concrete subclass name goes into the message, so each outdated command is identified
        // in both the log and the reply.
        String err =  getClass().getSimpleName() + " - outdated command";
        String msg = _T(1) + " : "+err;
        ct.error(msg);
        rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, null, ct,getStrConversionEnv()));
    }

}
