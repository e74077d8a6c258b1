package com.gb.ap4.tools.ldapusers;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.gb.ap4.common.util.PWDUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LDAP users (served in-memory LDAP) beside the AP users of MariaDB (database ap4test_tools_ldap), import. */
class LdapUsersTest
{
	/**
	 * Dropped and recreated at the start of the test, so it must never name a database holding
	 * real data.
	 */
	static final String DB = "ap4test_tools_ldap";

	@TempDir
	Path tmp;

	/**
	 * Given "", it connects without a default database, which is needed before the database
	 * exists.
	 */
	static Connection connect(String db) throws Exception
	{
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db + "?useSSL=false", "root", "");
	}

	@Test
	void ldapUsersNotInApAreListedAndImported() throws Exception
	{
		// On a headless machine the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		try (Connection c = connect(""); Statement st = c.createStatement())
		{
			st.executeUpdate("DROP DATABASE IF EXISTS " + DB);
			st.executeUpdate("CREATE DATABASE " + DB);
			// Only the columns the tool uses. Client row 1 exists, and one user whose name equals
			// the mail value of one LDAP entry.
			st.executeUpdate("CREATE TABLE " + DB + ".ap4_clients (ClientId INT AUTO_INCREMENT PRIMARY KEY, ClientName VARCHAR(128) NOT NULL)");
			st.executeUpdate("CREATE TABLE " + DB + ".ap4_users (UserId INT AUTO_INCREMENT PRIMARY KEY, ClientId INT NOT NULL, UserName VARCHAR(128) NOT NULL,"
				+ " UserPassword VARCHAR(128), UserRights INT, Status INT, UserFirstName VARCHAR(128), UserLastName VARCHAR(128),"
				+ " CreatedOn DATETIME(3), CreatedBy INT, ModifiedOn DATETIME(3), ModifiedBy INT, FailedAttempts INT)");
			st.executeUpdate("INSERT INTO " + DB + ".ap4_clients(ClientName) VALUES ('Default')");
			st.executeUpdate("INSERT INTO " + DB + ".ap4_users(ClientId, UserName) VALUES (1, 'asmith@example.com')");
		}
		InMemoryDirectoryServerConfig lc = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		lc.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the listener choose a free port, read back through getListenPort. With no
		// schema, the person entries are accepted as they stand.
		lc.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		lc.setSchema(null);
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(lc);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: uid=jdoe,dc=example,dc=com", "objectClass: person", "sn: Doe", "givenName: John", "mail: jdoe@example.com");
		ldap.add("dn: uid=asmith,dc=example,dc=com", "objectClass: person", "sn: Smith", "givenName: Ann", "mail: asmith@example.com");
		ldap.startListening();
		try
		{
			File ini = new File(tmp.toFile(), "LdapUsers.ini");
			// Principals is the bind DN added above, in URL-encoded form, and the password is
			// stored encrypted through PWDUtil. With FilterField=mail, the listed user name is the
			// mail value.
			Files.writeString(ini.toPath(), "[Database]\nDriver=com.gb.ap4.server.sqlbase.mysql.MySqlServer\nHost=127.0.0.1\nPort=3306\nBase=" + DB
				+ "\nUser=root\nPassword=\n[Ldap]\nUrl=ldap://127.0.0.1:" + ldap.getListenPort() + "\nPrincipals=cn%3DDirectory+Manager\nPassword="
				+ PWDUtil.encryptPwd("secret") + "\nBase=dc=example,dc=com\nFilterField=mail\n");
			LUFrame f = new LUFrame(new LUConfig(ini.getPath()));
			f.refresh();

			// asmith is an AP user already: only jdoe is offered, under the LDAP client "example"
			DefaultMutableTreeNode ldapClient = (DefaultMutableTreeNode) f.x_ldapRoot.getChildAt(0);
			assertEquals("example", ldapClient.toString());
			assertEquals(1, ldapClient.getChildCount());
			User jdoe = (User) ((DefaultMutableTreeNode) ldapClient.getChildAt(0)).getUserObject();
			assertEquals("jdoe@example.com", jdoe.x_name);
			Client apClient = (Client) ((DefaultMutableTreeNode) f.x_apRoot.getChildAt(0)).getUserObject();
			assertEquals("Default", apClient.x_name);

			Vector users = new Vector();
			users.add(jdoe);
			// The first export inserts the one listed user. The second passes every user of the
			// LDAP client, so the count of one below shows that no duplicate row is made.
			f.export(users, apClient);
			// the LDAP client checked and imported again: jdoe is not inserted a second time
			f.export(new Vector(((Client) ldapClient.getUserObject()).x_users), apClient);
			f.dispose();
			try (Connection c = connect(DB); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ap4_users WHERE UserName='jdoe@example.com'"))
			{
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
			try (Connection c = connect(DB); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT ClientId, UserPassword, UserFirstName, UserLastName FROM ap4_users WHERE UserName='jdoe@example.com'"))
			{
				assertTrue(rs.next());
				// The row went into client 1, the AP client chosen, with the names taken from
				// givenName and sn.
				assertEquals(1, rs.getInt(1));
				// no password known to anyone: the user logs on through LDAP
				assertNotEquals(PWDUtil.getMd5ForPwd("jdoe@example.com", "welcome"), rs.getString(2));
				assertEquals("John", rs.getString(3));
				assertEquals("Doe", rs.getString(4));
			}
		}
		finally
		{
			// Runs on every path; true also closes open client connections.
			ldap.shutDown(true);
		}
	}
}
