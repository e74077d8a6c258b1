/*
 * Authenticates a user against an LDAP directory with two binds: it first binds with the
 * configured service account, searches below the base for a person entry that matches a filter
 * built from the client's username, then rebinds as that entry's full name with the password the
 * client sent. The user record itself comes from the SQL user table through UserSqls, and it is
 * marked logged in only after the second bind succeeds. Settings reach the fields through
 * readConfig from the inherited property set and go back out through saveConfig. Subclasses change
 * the search through the getFilter and replaceUsernameWithEmail hooks.
 */
package com.gb.ap4.server.userauth.ldap;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.server.userauth.UserAuthentication;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

public class LdapAuthentication extends UserAuthentication
{
    /**
     * Property keys within the UserAuth section; readConfig reads them bare and saveConfig writes
     * them with a "UserAuth::" prefix.
     */
    private static final String LDAP_URL = "Url";
    private static final String LDAP_SSLKEYSTORE_NAME = "KeystoreName";
    private static final String LDAP_STOREPWD = "StorePwd";
    private static final String LDAP_PRINCIPALNAME = "Principal";
    private static final String LDAP_PASSWORD = "Password";
    private static final String LDAP_BASE = "Base";
    private static final String LDAP_FILTERFIELDNAME = "UserNameSourceField";

    /**
     * Filled only by readConfig; a key that is absent from the configuration leaves its field
     * null.
     */
    String x_ldapUrl;
    String x_sslKeystore;
    String x_storePwd;
    String x_ldapPrincipals;
    String x_ldapPwd;
    String x_ldapBase;
    String x_filterFieldName;

    public LdapAuthentication(ServerConfig cfg)
    {
        super(cfg);
    }

    @Override
    public SBUser getUser(CommandProcessor cp, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct,
            StrConversionEnv senv, ActivityLog al)
    {
        // Stays null on every failure path, so a null return covers an unknown user, a wrong
        // password, an LDAP error and a missing SQL record alike.
        SBUser usr = null;
        String userName = cmds.getUserName(senv);
        String userPwd = cmds.getUserPassword(senv);
        SearchControls ctls = new SearchControls();
        InitialLdapContext ctx = null;

        ct.log(4, "LDAP user authentication");

        // Searches the whole subtree under the base and fetches only the uid and mail attributes
        // of each match.
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctls.setReturningAttributes(new String[] {
                "uid", "mail"
        });

        try {
            Hashtable env = new Hashtable();

            // SSL is used only when a keystore name is configured; the trust store settings are
            // JVM-wide system properties, so they apply to every SSL connection in the process.
            if (x_sslKeystore != null && x_sslKeystore.length() > 0) {
                ct.log(4, "SSL mode");
                System.setProperty("javax.net.ssl.trustStore", x_sslKeystore);
                System.setProperty("javax.net.ssl.trustStorePassword", x_storePwd);
                env.put(Context.SECURITY_PROTOCOL, "ssl");
            }

            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, x_ldapUrl);
            // The first bind uses the configured service principal and password, not the user's.
            env.put(Context.SECURITY_PRINCIPAL, x_ldapPrincipals);
            env.put(Context.SECURITY_CREDENTIALS, x_ldapPwd);
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            ct.log(4, "Connecting to " + x_ldapUrl);
            // Creating the context performs the bind, so a bad URL or service account fails here
            // with a NamingException that the outer catch turns into a null result.
            ctx = new InitialLdapContext(env, new Control[] {
                new FastBindConnectionControl()
            });
            ct.log(4, "Connected");

            // The username is escaped before getFilter sees it; with the default field, "a(b"
            // becomes "(&(objectClass=person)(mail=a\28b))".
            String filter = "(&(objectClass=person)(" + getFilter(escapeFilterValue(userName)) + "))";
            ct.log(4, "Searching for user: " + userName);
            NamingEnumeration resultEnum = ctx.search(x_ldapBase, filter, ctls);
            // No matching entry throws, so the outer catch logs the message and the method returns
            // null.
            if (!resultEnum.hasMore()) {
                ctx.close();
                throw new Exception("Unable to find user '" + userName + "' in LDAP. Filter='" + getFilter(userName) + "'");
            }

            // Only the first match is used; any further entries are ignored.
            SearchResult result = (SearchResult) resultEnum.next();

            // When the hook returns true, the SQL lookup uses the entry's mail attribute in place
            // of the typed username.
            if (replaceUsernameWithEmail()) {
                Attributes attrs = result.getAttributes();
                Attribute attr = attrs.get("mail");
                String email = (String) attr.get();

                ct.log(4, "Replace username '" + userName + "' with email (source=LDAP) '" + email + "'");
                // readUser returns null on an SQL error, and the password bind below still runs in
                // that case.
                usr = readUser(email, ct.getSqlServer(), ct);
            } else {
                usr = readUser(userName, ct.getSqlServer(), ct);
            }

            // The entry's full distinguished name becomes the principal for the second bind.
            String fullUserName = result.getNameInNamespace();
            ct.log(4, "Full username in LDAP: " + fullUserName);
            // Changing the environment alone does not authenticate; the reconnect below binds
            // again with these credentials.
            ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, fullUserName);
            ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, userPwd);

            try {
                if (userPwd == null || userPwd.length() == 0) {
                    /* an empty password would turn the bind into an anonymous one */
                    throw new NamingException("Empty password");
                }
                // A successful reconnect means the directory accepted the user's password.
                ctx.reconnect(new Control[] {
                    new FastBindConnectionControl()
                });
            }
            catch (NamingException ex) {
                // The failure is rethrown so the outer catch sets the result to null.
                ct.log(4, "Log in failed.");
                ctx.close();
                throw ex;
            }

            ct.log(4, "Log in success.");
            // LDAP may accept the password while SQL has no record; the method then still returns
            // null.
            if (usr != null) {
                usr.setIsLoggedIn(true);
            }
            ctx.close();
        } catch (Exception e) {
            ct.error("Unable to login : " + e.getMessage(), e);
            usr = null;
        } finally {
            // Runs on every path, so the context is closed even when an exception skipped the
            // earlier close calls; a close failure is only logged.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ex) {
                    ct.log(4, "Unable to close LDAP context: " + ex.getMessage());
                }
            }
        }

        // The string conversion is chosen from the client's version info and the processor's
        // environment, and only for a user that is returned.
        if (usr != null) {
            usr.setUsedStrConversion(CommandsUtil.getStrConversionEnvFromVersion(cmds
                    .getUserVersionInfo(StrConversionEnv.SCE_UTF7), cp.getStrConversionEnv()));
        }

        return usr;
    }

    /* escapes characters that have a special meaning in an LDAP search filter value */
    private static String escapeFilterValue(String value)
    {
        // Null passes through unchanged; each of the five special characters becomes a backslash
        // and two hex digits, so "a*b" becomes "a\2ab".
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps the SQL lookup so that any exception is logged and becomes a null user.
     */
    SBUser readUser(String userName, SqlServer server, LogClient lc)
    {
        SBUser user;
        try {
            user = UserSqls.getSBUser(userName, server, lc);
        }
        catch (Exception ex) {
            lc.error("Unable to read user info : " + ex.getMessage(), ex);
            user = null;
        }
        return user;
    }

    @Override
    public void readConfig()
    {
        x_ldapUrl = x_allProps.getProperty(LDAP_URL);
        x_sslKeystore = x_allProps.getProperty(LDAP_SSLKEYSTORE_NAME);
        x_storePwd = x_allProps.getProperty(LDAP_STOREPWD);
        x_ldapPrincipals = x_allProps.getProperty(LDAP_PRINCIPALNAME);
        x_ldapPwd = x_allProps.getProperty(LDAP_PASSWORD);
        x_ldapBase = x_allProps.getProperty(LDAP_BASE);
        x_filterFieldName = x_allProps.getProperty(LDAP_FILTERFIELDNAME);
    }

    @Override
    public void saveConfig(Properties prop)
    {
        // Url, Principal, Password and Base must be non-null here, because Properties rejects null
        // values; the optional keys are written only when set.
        prop.setProperty("UserAuth::" + LDAP_URL, x_ldapUrl);
        if (x_sslKeystore != null) {
            prop.setProperty("UserAuth::" + LDAP_SSLKEYSTORE_NAME, x_sslKeystore);
        }
        if (x_storePwd != null) {
            prop.setProperty("UserAuth::" + LDAP_STOREPWD, x_storePwd);
        }
        prop.setProperty("UserAuth::" + LDAP_PRINCIPALNAME, x_ldapPrincipals);
        prop.setProperty("UserAuth::" + LDAP_PASSWORD, x_ldapPwd);
        prop.setProperty("UserAuth::" + LDAP_BASE, x_ldapBase);
        if (x_filterFieldName != null && x_filterFieldName.length() > 0) {
            prop.setProperty("UserAuth::" + LDAP_FILTERFIELDNAME, x_filterFieldName);
        }
    }

    @Override
    public boolean isOpenPasswordRequired()
    {
        // A bind needs the plain password, so clients must send it open.
        return true;
    }

    /**
     * Hook for subclasses: it receives the already escaped username and returns an attribute=value
     * term without parentheses.
     */
    public String getFilter(String userName)
    {
        return getDefaultFilter(userName);
    }

    /* the filter of this class; subclasses overriding getFilter fall back to it */
    public String getDefaultFilter(String userName)
    {
        // The search field defaults to mail; with UserNameSourceField set to uid, user "u1" gives
        // "uid=u1".
        String name = "mail";
        if (x_filterFieldName != null && x_filterFieldName.length() > 0) {
            name = x_filterFieldName;
        }
        return name + "=" + userName;
    }

    /**
     * Returning true makes getUser read the SQL user by the entry's mail attribute.
     */
    public boolean replaceUsernameWithEmail()
    {
        return false;
    }
}
