package com.gb.ap4.server.userauth.syncserv;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.userauth.UserAuthentication;

import java.util.Properties;

/**
 * The default user authentication: users and passwords are those of the sync server's own
 * database, checked by each command's own login (SB, UC, WC or MC login). It has no settings.
 */
public class SyncServerAuthentication extends UserAuthentication
{
    public SyncServerAuthentication(ServerConfig cfg)
    {
        super(cfg);
    }

    /**
     * No settings of its own, so nothing is read.
     */
    @Override
    public void readConfig()
    {
    }

    /**
     * No settings of its own, so nothing is written to prop.
     */
    @Override
    public void saveConfig(Properties prop)
    {
    }

    @Override
    public SBUser getUser(CommandProcessor cp, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct,
            StrConversionEnv senv, ActivityLog al)
    {
        // The whole login is left to the command processor, which checks the user against the
        // server's database.
        return cp.getUser(rspRoot, cmds, cmdIdx, ct, senv, al);
    }

    /**
     * The password is compared with the one stored in the database, so the client need not send
     * it open.
     */
    @Override
    public boolean isOpenPasswordRequired()
    {
        return false;
    }
}
