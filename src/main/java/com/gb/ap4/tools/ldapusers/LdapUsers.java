package com.gb.ap4.tools.ldapusers;

/**
 * LDAP users tool: lists the users of an LDAP directory beside the users of the AP database and
 * imports the checked ones into a chosen AP client.
 * Usage: LdapUsers [config ini] (default LdapUsers.ini; Config in the window edits and saves it)
 */
public class LdapUsers
{
	public static void main(String[] args)
	{
		// The config is read before the window opens; with no argument LdapUsers.ini is used.
		LUFrame frame = new LUFrame(new LUConfig(args.length > 0 ? args[0] : LUConfig.CFGNAME));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
