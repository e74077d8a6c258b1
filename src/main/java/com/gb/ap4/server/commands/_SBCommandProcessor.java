/*
 * Base for commands that need a full name-and-password login. getUser runs
 * CommandsUtil.sbUserLogin, which verifies credentials in the database, requires user and client
 * status 1, and then runs the user, client and device license checks. Both a database connection
 * and authentication are required, and only connection type 1 is accepted.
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

public abstract class _SBCommandProcessor extends CommandProcessor {
    @Override
    public StrConversionEnv getStrConversionEnv() {
        return StrConversionEnv.SCE_CLIENT;
    }

    @Override
    public boolean isDbConnectionRequired() {
        return true;
    }

    /**
     * Override this method to allow only specific connection type for this command
     */
    @Override
    public boolean isAllowThisConnectionType(int connectionType){
        return connectionType == 1;
    }

    @Override
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al) {

        // A null return means the login or one of the follow-up checks failed; a LicenseException
        // from those checks propagates to the caller instead.
        return CommandsUtil.sbUserLogin(rspRoot, cmds, cmdIdx,  ct, true, getStrConversionEnv(), al);

    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
}
