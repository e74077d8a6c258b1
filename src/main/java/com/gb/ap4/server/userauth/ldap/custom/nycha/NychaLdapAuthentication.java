package com.gb.ap4.server.userauth.ldap.custom.nycha;

import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.userauth.ldap.LdapAuthentication;

public class NychaLdapAuthentication extends LdapAuthentication
{
    public NychaLdapAuthentication(ServerConfig cfg)
    {
        super(cfg);
    }

    /**
     * userName arrives escaped, so the length check counts escaped characters. Examples:
     * "1234567@x" gives workforceID=1234567, "12345@x" gives nycAgencyBadgeNumber=12345, "jdoe"
     * gives the default filter.
     */
    @Override
    public String getFilter(String userName)
    {
        /*
         * The returned filter is one of:
         * workforceID=<id>
         * nycAgencyBadgeNumber=<id>
         * or the default filter when the username has no '@'
         * 
         * The value of the filter depends on what kind of username is passed
         * by the client.
         */

        boolean workforceid = false;
        int idx = userName.indexOf('@');
        if (idx == -1) {
            return getDefaultFilter(userName);
        }

        /* we don't care about value after @ */
        String dummy = userName.substring(idx + 1);

        /* tenant id is whatever is before @ */
        String id = userName.substring(0, idx);

        if (id.length() == 7) {
            /* OK, if tenant id is exactly seven digits, then we 'hope' it is work force id */
            workforceid = true;
            for (int i = 0; i < id.length(); ++i) {
                if (!Character.isDigit(id.charAt(i))) {
                    /* this is not digit, we can't use it as workforceid */
                    workforceid = false;
                    break;
                }
            }
        }

        if (workforceid) {
            return "workforceID=" + id;
        } else {
            return "nycAgencyBadgeNumber=" + id;
        }
    }

    /**
     * The search matches on ID fields, so the database user is found by the entry's mail.
     */
    @Override
    public boolean replaceUsernameWithEmail()
    {
        return true;
    }

}
