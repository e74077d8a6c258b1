package com.gb.ap4.server.userauth;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * This is base class for user authentication.
 * Each user authentication method should implement readConfig(), saveConfig(),
 * getUser() and isOpenPasswordRequired(); readConfig() reads the configuration
 * parameters the method requires (for instance, LDAP url)
 */
public abstract class UserAuthentication
{
    protected Properties x_allProps;

    ServerConfig x_cfg;

    public UserAuthentication(ServerConfig cfg)
    {
        x_cfg = cfg;
    }

    /**
     * Both init variants replace x_allProps completely and call readConfig last, so a subclass
     * always reads the newly loaded set. x_allProps stays null until one of them has run.
     */
    public void init(IniWork iw)
    {
        x_allProps = iw.getPropertiesBySectionName("UserAuth");
        readConfig();
    }

    public void init(BxmlElement uabxml, StrConversionEnv env)
    {
        x_allProps = new Properties();
        // Each child under element 102 gives one property: element 85 is the key and element 258
        // the value. A duplicate key keeps the last value, and with no 102 element the set is
        // empty.
        BxmlElement tmp = uabxml.getElement(102, 0);
        if (tmp != null) {
            for (Iterator it = tmp.getChildIterator(); it.hasNext();) {
                tmp = (BxmlElement) it.next();
                x_allProps.put(tmp.getElementDataAsString(85, 0, env),
                        tmp.getElementDataAsString(258, 0, env));
            }
        }
        readConfig();
    }

    /**
     * Builds the same shape that init(BxmlElement, StrConversionEnv) reads back. Entries come out
     * in hash order, not load order, and every key and value must be a String or the casts fail.
     */
    public BxmlElement getPropertiesBxml(StrConversionEnv env)
    {
        Enumeration keys = x_allProps.keys();
        BxmlElement ret = new BxmlElement(102);
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) x_allProps.get(key);

            BxmlElement prop = ret.addChild(257);
            prop.addChild(85, key, env);
            prop.addChild(258, value, env);
        }
        return ret;
    }

    /*
     * this method should be implemented by each UserAuthentication to read configuration
     * parameters from x_allProps
     */
    public abstract void readConfig();

    /*
     * this method should save all internal parameters back to prop (for persistence)
     */
    public abstract void saveConfig(Properties prop);

    /*
     * this method should read username and password from cmd packet,
     * then it should authenticate user password,
     * and if authenticated OK, read user rights and return SBUser.
     * if password is not OK, it should either return null OR SBUser with isLoggedIn=false
     * (preferred)
     */
    public abstract SBUser getUser(CommandProcessor cp, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct,
            StrConversionEnv senv, ActivityLog al);

    /*
     * this method should return true if the open user password is required
     * (false when it is not, like in post component)
     */
    public abstract boolean isOpenPasswordRequired();
}
