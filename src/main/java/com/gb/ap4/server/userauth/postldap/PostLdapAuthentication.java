/*
 * Reads the user from the SQL user table by the packet's username without checking any password,
 * so a name found in SQL is enough for a user to be returned. It has no settings, and it reports
 * that no open password is required.
 */
package com.gb.ap4.server.userauth.postldap;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.server.userauth.UserAuthentication;

import java.util.Properties;

public class PostLdapAuthentication extends UserAuthentication
{
    public PostLdapAuthentication(ServerConfig cfg)
    {
        super(cfg);
    }

    /**
     * Empty, because this method keeps no settings of its own.
     */
    @Override
    public void readConfig()
    {
    }

    @Override
    public void saveConfig(Properties prop)
    {
    }

    /**
     * The user is returned as read from SQL; this method never changes its logged-in state.
     */
    @Override
    public SBUser getUser(CommandProcessor cp, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct,
            StrConversionEnv env, ActivityLog al)
    {
        SBUser usr = null;
        String userName = cmds.getUserName(env);
        try {
            usr = UserSqls.getSBUser(userName, ct.getSqlServer(), ct);
            if (usr != null) {
                usr.setUsedStrConversion(CommandsUtil.getStrConversionEnvFromVersion(cmds
                        .getUserVersionInfo(StrConversionEnv.SCE_UTF7), cp.getStrConversionEnv()));
            }
        }
        catch (Exception ex) {
            // Any SQL error is logged and leaves the result null.
            ct.error("Unable to read user info : " + ex.getMessage(), ex);
        }
        return usr;
    }

    @Override
    public boolean isOpenPasswordRequired()
    {
        // The password is never checked, so the client does not need to send it.
        return false;
    }
}
