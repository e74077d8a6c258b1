package com.gb.ap4.server.userauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerTestSupport;
import com.gb.ap4.server.commonthread.TasksClient;
import com.gb.ap4.server.userauth.ldap.LdapAuthentication;
import com.gb.ap4.server.userauth.ldap.custom.nycha.NychaLdapAuthentication;
import com.gb.ap4.server.userauth.postldap.PostLdapAuthentication;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login modules chosen by [UserAuth] Mode in the server's ini log users on against a
 * local LDAP server (an in-memory one); the users' rights come from the sync server's database.
 */
class LdapAuthenticationTest {

	static final String DB = "ap4test_ldap";
	static InMemoryDirectoryServer ldap;
	static int jdoeId;
	int port;
	Thread main;

	@BeforeAll
	static void start() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// The bind credentials that ldapSettings gives the ini as Principal and Password.
		cfg.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Port 0 lets the system pick a free port; ldapSettings reads it back with getListenPort.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		// the agency's own attributes (workforceID, nycAgencyBadgeNumber) are outside the standard schema
		cfg.setSchema(null);
		ldap = new InMemoryDirectoryServer(cfg);
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		// admin's LDAP password differs from "admin", which refused("admin", "admin") relies on.
		ldap.add("dn: uid=admin,ou=people,dc=example,dc=com", "objectClass: person", "objectClass: inetOrgPerson",
			"uid: admin", "cn: Admin", "sn: Admin", "mail: admin@example.com", "userPassword: ldap-pass");
		// jdoe has both ids that NychaLdapAuthentication searches by, and a mail equal to user 7's
		// UserName.
		ldap.add("dn: uid=jdoe,ou=people,dc=example,dc=com", "objectClass: person", "objectClass: inetOrgPerson",
			"uid: jdoe", "cn: John Doe", "sn: Doe", "mail: jdoe@example.com", "workforceID: 1234567",
			"nycAgencyBadgeNumber: B77", "userPassword: nycha-pass");
		ldap.startListening();

		ServerTestSupport.createDatabase(DB);
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false", "root", "");
			 Statement st = c.createStatement()) {
			// UserName holds the LDAP mail, so the NychaLdapAuthentication logins resolve to user
			// 7.
			st.execute("INSERT INTO ap4_users(UserId, ClientId, UserName, UserRights, Status) VALUES (7, 1, 'jdoe@example.com', 0, 1)");
		}
		jdoeId = 7;
		// Fixed once for the whole class; stop restores it first.
		TasksClient.skipLicenceDraw();
	}

	@AfterAll
	static void stop() throws Exception {
		TasksClient.restoreLicenceDraw();
		ldap.shutDown(true);
		ServerTestSupport.dropDatabase(DB);
	}

	/** Starts the server from an ini whose [UserAuth] section holds the given lines. */
	void startServer(String... userAuth) throws Exception {
		Path dir = Files.createTempDirectory("ap4ldap");
		port = ServerTestSupport.freePort();
		File ini = ServerTestSupport.writeIni(dir, DB, 3306, port);
		String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		// Every line starting with Mode= in the ini is replaced by the given lines joined with
		// '\n', so the written ini must hold such a line. quoteReplacement keeps '$' and '\' in
		// values literal.
		text = text.replaceAll("(?m)^Mode=.*$", java.util.regex.Matcher.quoteReplacement(String.join("\n", userAuth)));
		Files.write(ini.toPath(), text.getBytes("UTF-8"));
		// Each test starts its own server on a fresh port and directory; stopServer ends it after
		// the test.
		main = ServerTestSupport.startServer("-skipCommonTasks", ini.getPath());
		assertEquals(1, Server.getInstance().getStatus());
	}

	@AfterEach
	void stopServer() throws Exception {
		ServerTestSupport.stopServer(main);
	}

	String[] ldapSettings(String mode, String field) {
		// KeystoreName and StorePwd are given empty here; ldapModeWithoutKeystoreEntries leaves
		// them out.
		return new String[] { "Mode=" + mode, "Url=ldap://127.0.0.1:" + ldap.getListenPort(), "KeystoreName=", "StorePwd=",
			"Principal=cn=Directory Manager", "Password=secret", "Base=dc=example,dc=com", "UserNameSourceField=" + field };
	}

	int login(String user, String pwd) throws Throwable {
		// Command 139 is sent with the password open. Any answer tag other than 151 fails with the
		// answer's XML; tag 134 of its parent is the id compared with the expected user.
		BxmlElement rsp = new TasksClient(port, user, pwd).sendOpen(139);
		assertEquals(151, rsp.getTagId(), rsp.getXml());
		return rsp.getParent().getElementDataAsInteger(134, 0, StrConversionEnv.SCE_CLIENT);
	}

	void refused(String user, String pwd) {
		// The message start is checked, so a refused login is not mistaken for a transport
		// failure.
		Exception ex = assertThrows(Exception.class, () -> new TasksClient(port, user, pwd).sendOpen(139));
		// the error answer 217 of CommandProcessor.processRequest
		assertTrue(String.valueOf(ex.getMessage()).startsWith("Login failed"), ex.toString());
	}

	/**
	 * LdapAuthentication: the user found by its uid binds with the password it sent open; a wrong
	 * or empty password (an anonymous bind) and a filter wildcard are refused; the password request
	 * tells the client to send the password open.
	 */
	@Test
	void ldapModeBindsTheUser() throws Throwable {
		startServer(ldapSettings(LdapAuthentication.class.getName(), "uid"));
		assertTrue(ServerConfig.getInstance().getUserAuthenticationModule() instanceof LdapAuthentication);
		assertEquals(1, login("admin", "ldap-pass"));
		refused("admin", "admin");
		refused("admin", "");
		refused("adm*", "ldap-pass");
		// Sent with send, not sendOpen: the password request itself needs no password.
		BxmlElement pwd = new TasksClient(port, "admin", "").send(142);
		assertTrue(pwd.getParent().getElement(916, 0) != null, pwd.getParent().getXml());
	}

	/** An ini without the optional KeystoreName and StorePwd: the plain (non-SSL) bind still logs the user on. */
	@Test
	void ldapModeWithoutKeystoreEntries() throws Throwable {
		startServer("Mode=" + LdapAuthentication.class.getName(), "Url=ldap://127.0.0.1:" + ldap.getListenPort(),
			"Principal=cn=Directory Manager", "Password=secret", "Base=dc=example,dc=com", "UserNameSourceField=uid");
		assertEquals(1, login("admin", "ldap-pass"));
	}

	/**
	 * NychaLdapAuthentication: a seven-digit id before '@' is looked up as workforceID, any other id
	 * as nycAgencyBadgeNumber, a name without '@' by the ini's field; the user of the sync server is
	 * the one named by the LDAP mail.
	 */
	@Test
	void nychaModeFindsTheUserByWorkforceIdOrBadge() throws Throwable {
		startServer(ldapSettings(NychaLdapAuthentication.class.getName(), "uid"));
		assertEquals(jdoeId, login("1234567@nycha", "nycha-pass"));
		assertEquals(jdoeId, login("B77@nycha", "nycha-pass"));
		refused("1234567@nycha", "ldap-pass");
		// without '@' the filter field of the ini (uid) is used
		assertEquals(jdoeId, login("jdoe", "nycha-pass"));
		// the LDAP mail of admin names no user of the sync server
		refused("admin", "ldap-pass");
	}

	/** PostLdapAuthentication: the post component has checked the password; the user only has to exist. */
	@Test
	void postLdapModeTakesTheUserAsAuthenticated() throws Throwable {
		startServer("Mode=" + PostLdapAuthentication.class.getName());
		// Any password passes; only the user name is looked up.
		assertEquals(1, login("admin", "whatever"));
		refused("nobody", "whatever");
	}
}
