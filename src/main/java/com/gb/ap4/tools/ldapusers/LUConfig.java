/*
 * Holds the database settings through DatabaseConfig and adds the LDAP settings from section
 * [Ldap] of the same ini. The public constructor reads the file through IniWork and keeps its name
 * for save. save rebuilds one Properties from the database part (setProperties) and the LDAP
 * values, then writes them all to that file. The LDAP password is decrypted on reading and
 * encrypted again on saving, so getters and setters see it decrypted.
 */
package com.gb.ap4.tools.ldapusers;

import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.server.sqlbase.DatabaseConfig;

import java.util.Properties;

/**
 * Settings of the LDAP users tool: the AP database (section [Database], as in the server ini)
 * and the LDAP directory (section [Ldap]; passwords are kept as PWDUtil.encryptPwd writes them). Kept in an ini file, LdapUsers.ini by default.
 */
public class LUConfig extends DatabaseConfig
{
	/**
	 * Default file name, used by LdapUsers without an argument and by ConfigDailog when the frame
	 * has no config.
	 */
	public static final String CFGNAME = "LdapUsers.ini";
	static final String LDAP_SECTIONNAME = "Ldap";

	String x_filename;
	String x_ldapUrl;
	String x_ldapPrincipals;
	String x_ldapPwd;
	String x_ldapBase;
	String x_filterFieldName;
	String x_sslKeystore;
	String x_storePwd;

	public LUConfig(String filename)
	{
		this(new IniWork(filename, true));
		// Only configs built from a file name carry x_filename, which save writes to.
		x_filename = filename;
	}

	LUConfig(IniWork iw)
	{
		super(iw);
		// Defaults for missing keys: an LDAP server on localhost port 389, and "mail" as the user
		// name attribute.
		x_ldapUrl = iw.getStringProperties(LDAP_SECTIONNAME, "Url", "ldap://localhost:389");
		x_ldapPrincipals = iw.getStringProperties(LDAP_SECTIONNAME, "Principals", "");
		x_ldapPwd = PWDUtil.decryptPwd(iw.getStringProperties(LDAP_SECTIONNAME, "Password", ""));
		x_ldapBase = iw.getStringProperties(LDAP_SECTIONNAME, "Base", "");
		x_filterFieldName = iw.getStringProperties(LDAP_SECTIONNAME, "FilterField", "mail");
		x_sslKeystore = iw.getStringProperties(LDAP_SECTIONNAME, "SslKeystore", "");
		x_storePwd = iw.getStringProperties(LDAP_SECTIONNAME, "StorePassword", "");
		// An empty or missing driver falls back to the MySQL server class, so the database type
		// always has a value.
		if(getDriver() == null || getDriver().length() == 0)
			setDriver("com.gb.ap4.server.sqlbase.mysql.MySqlServer");
	}

	public void save()
	{
		Properties prop = new Properties();
		// The database keys go in first and the LDAP keys after them, and the whole set is written
		// at once, replacing the file's contents.
		setProperties(prop);
		setLdap(prop, "Url", x_ldapUrl);
		setLdap(prop, "Principals", x_ldapPrincipals);
		setLdap(prop, "Password", PWDUtil.encryptPwd(x_ldapPwd));
		setLdap(prop, "Base", x_ldapBase);
		setLdap(prop, "FilterField", x_filterFieldName);
		setLdap(prop, "SslKeystore", x_sslKeystore);
		setLdap(prop, "StorePassword", x_storePwd);
		IniWork.saveProperties(prop, x_filename);
	}

	void setLdap(Properties prop, String name, String value)
	{
		// A null value is stored as an empty string, because Properties.setProperty throws on null
		// values.
		prop.setProperty(constructPN(LDAP_SECTIONNAME, name), value == null ? "" : value);
	}

	public String getLdapUrl() { return x_ldapUrl; }
	public void setLdapUrl(String val) { x_ldapUrl = val; }
	public String getLdapPrincipals() { return x_ldapPrincipals; }
	public void setLdapPrincipals(String val) { x_ldapPrincipals = val; }
	public String getLdapPwd() { return x_ldapPwd; }
	public void setLdapPwd(String val) { x_ldapPwd = val; }
	public String getLdapBase() { return x_ldapBase; }
	public void setLdapBase(String val) { x_ldapBase = val; }
	public String getFilterFieldName() { return x_filterFieldName; }
	public void setFilterFieldName(String val) { x_filterFieldName = val; }
	public String getSslKeystore() { return x_sslKeystore; }
	public void setSslKeystore(String val) { x_sslKeystore = val; }
	public String getStorePwd() { return x_storePwd; }
	public void setStorePwd(String val) { x_storePwd = val; }
}
