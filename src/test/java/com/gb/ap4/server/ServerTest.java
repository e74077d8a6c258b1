/*
 * Starts one sync server for the whole class and runs the tests in a fixed order, because later
 * tests depend on earlier state. The order-6 test stops the server with the shutdown file. The
 * order-7 test then starts a second server with no reachable database, and the order-8 test only
 * reads a third ini. Requests go either through ApSyncServerCommunicator or as raw binary packets
 * that post sends over HTTP. The ini is edited before the start to turn on the activity log, a
 * static-file context and a second bind.
 */
package com.gb.ap4.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.transport.ApSyncServerCommunicator;
import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.types.DateTime;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Random;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The sync server started from its ini against its own database (ap4test_server), as main starts
 * it, and tried with the project's own client; stopped by the shutdown file at the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ServerTest {

	static final String DB = "ap4test_server";
	static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;

	static Path dir;
	static File ini;
	static int port;
	/**
	 * Second bind port, set as BindPort1 in the ini, so /status can be checked on both ports.
	 */
	static int port1;
	static Thread main;
	static Random savedRnd;
	/**
	 * One device id for the whole class. client and post both send it, and the device log file is
	 * found by it.
	 */
	static final String DEVICEID = Util.createDeviceId("TST");

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.createDatabase(DB);
		dir = Files.createTempDirectory("ap4server");
		port = ServerTestSupport.freePort();
		ini = ServerTestSupport.writeIni(dir, DB, ServerTestSupport.DBPORT, port);
		String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		// Maps the URL path /custom to the web folder. Backslashes become slashes, so the ini
		// never holds backslashes.
		text = ServerTestSupport.set(text, "ActivityLogActive", "true").replace("[Common]\n",
				"[Common]\nCustomContextFolder=" + dir.resolve("web").toString().replace('\\', '/') + "\nCustomContextUrl=custom\n");
		// a second data exchange bind
		port1 = ServerTestSupport.freePort();
		// Inserted right after SSL0=false, so it depends on writeIni writing that line. BindIp1,
		// BindPort1 and SSL1 describe the second bind.
		text = text.replace("SSL0=false\n", "SSL0=false\nBindIp1=127.0.0.1\nBindPort1=" + port1 + "\nSSL1=false\n");
		Files.write(ini.toPath(), text.getBytes("UTF-8"));
		// Three known bytes, compared exactly in customContextServesStaticFiles.
		Files.write(Files.createDirectories(dir.resolve("web")).resolve("page.png"), new byte[] { 1, 2, 3 });
		savedRnd = ServerTestSupport.fixLicenceDraw();
		main = ServerTestSupport.startServer("-skipCommonTasks", ini.getPath());
		assertEquals(1, Server.getInstance().getStatus());
	}

	@AfterAll
	static void stop() throws Exception {
		ServerTestSupport.stopServer(main);
		ServerTestSupport.setRnd(savedRnd);
		ServerTestSupport.dropDatabase(DB);
		ServerTestSupport.deleteTree(dir);
	}

	static ApSyncServerCommunicatorConfig client(String user, String pwd) {
		return ServerTestSupport.client(port, user, pwd, DEVICEID);
	}

	/**
	 * encrypt selects an encrypted packet. cfg carries the session password afterwards, as
	 * loginsRightAndEncrypted checks.
	 */
	static BxmlElement send(ApSyncServerCommunicatorConfig cfg, int cmd, boolean encrypt) throws Throwable {
		return ApSyncServerCommunicator.sendCommand(ApSyncServerCommunicator.getCommandBxml(cmd, null, cfg),
				encrypt, false, null, cfg, ServerTestSupport.LC);
	}

	@Test
	@Order(1)
	void statusAnswersActive() throws Exception {
		// the status answer is XML
		BxmlElement rsp = BxmlUtil.parseXml(ServerTestSupport.http(port, "/status", null), true);
		assertEquals(573, rsp.getTagId(), rsp.getXml());
		assertEquals(573, BxmlUtil.parseXml(ServerTestSupport.http(port1, "/status", null), true).getTagId());
	}

	@Test
	@Order(1)
	void customContextServesStaticFiles() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/custom/page.png").openConnection();
		assertEquals("image/png", c.getContentType());
		assertArrayEquals(new byte[] { 1, 2, 3 }, c.getInputStream().readAllBytes());
		c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/custom/missing.png").openConnection();
		// A missing file gives 404 here without an exception, because getResponseCode returns
		// error codes instead of throwing.
		assertEquals(404, c.getResponseCode());
	}

	@Test
	@Order(2)
	void loginsRightAndEncrypted() throws Throwable {
		// First without encryption. The encrypted login then uses a fresh config, so no session
		// password carries over.
		BxmlElement ok = send(client("admin", "admin"), 139, false);
		assertEquals(151, ok.getTagId());

		// GeneratePassword (142) first, then the login in a packet encrypted with that password
		ApSyncServerCommunicatorConfig cfg = client("admin", "admin");
		assertEquals(151, send(cfg, 139, true).getTagId());
		assertNotNull(cfg.getSessionPassword());
	}

	@Test
	@Order(3)
	void wrongLoginAnswers217AndSessionCommandsRun() throws Exception {
		// wrong password as a raw packet: the error element carries code 217
		ApSyncServerCommunicatorConfig bad = client("admin", "wrong");
		// The path 1, 2, 150 picks the error element out of the answer; its 204 child holds the
		// code.
		BxmlElement err = post(ApSyncServerCommunicator.getCommandBxml(139, null, bad)).getElement(new int[] { 1, 2, 150 }, 0);
		assertEquals(217, err.getElementDataAsInteger(204, 0, ENV));

		// session commands in one packet: end of session, change password, confirmation, web login
		BxmlElement root = ApSyncServerCommunicator.getCommandBxml(1003, new BxmlElement[] {
				new BxmlElement(682, 1000, ENV) }, client("admin", "admin"));
		BxmlElement cmd = root.getChildAt(0).addChild(138);
		cmd.addChild(800);
		// The password change sets the admin/admin hash again, so later tests can still log in
		// with it.
		cmd.addChild(140).addChild(774, PWDUtil.getMd5ForPwd("admin", "admin"), ENV);
		cmd = root.getChildAt(0).addChild(138);
		cmd.addChild(317);
		BxmlElement attr = cmd.addChild(140);
		attr.addChild(318, 202, ENV);
		attr.addChild(72, 1, ENV);
		attr.addChild(73, 1, ENV);
		root.getChildAt(0).addChild(138).addChild(1029);
		BxmlElement rsp = post(root).getElement(new int[] { 1, 2 }, 0);
		// Expected answers: two 374 (for 1003 and 317), one 615 (for 800), one 151 (for 1029), and
		// no 150 error.
		assertEquals(374, rsp.getChildAt(0).getTagId(), rsp.getXml());
		assertEquals(0, rsp.getElementsCount(150), rsp.getXml());
		assertEquals(2, rsp.getElementsCount(374), rsp.getXml());
		assertEquals(1, rsp.getElementsCount(615), rsp.getXml());
		assertEquals(1, rsp.getElementsCount(151), rsp.getXml());

		// the activity log gives each command its own answer as result code
		String codes = "";
		long end = System.currentTimeMillis() + 10000;
		// The log rows may appear after the answer, so the query is repeated every 200 ms for up
		// to 10 seconds until the four rows match in Id order.
		while (!codes.equals("1003:374 800:615 317:374 1029:151 ") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			codes = "";
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false", "root", "");
				 ResultSet rs = c.createStatement().executeQuery(
						 "select ActionCode, ResultCode from ap4_activitylog where ActionCode in (1003,800,317,1029) order by Id")) {
				while (rs.next()) {
					codes += rs.getInt(1) + ":" + rs.getInt(2) + " ";
				}
			}
		}
		assertEquals("1003:374 800:615 317:374 1029:151 ", codes);
	}

	@Test
	@Order(4)
	void deviceActivityLogAndDeviceLogAreStored() throws Exception {
		// UCAddActivityLog (905) with one item, UCDeviceLog (1037) with one line, in one packet
		BxmlElement items = new BxmlElement(844);
		BxmlElement item = items.addChild(845);
		item.addChild(9, "admin", ENV);
		// 846 holds the DateTime as raw bytes, not as text.
		item.addChild(846, new DateTime(1700000000000L).getBytesData());
		item.addChild(4, "DEV905", ENV);
		item.addChild(850, "4.5.1", ENV);
		item.addChild(886, new byte[] { 7, 8, 9 });
		BxmlElement root = ApSyncServerCommunicator.getCommandBxml(905, new BxmlElement[] { items }, client("admin", "admin"));
		BxmlElement cmd = root.getChildAt(0).addChild(138);
		cmd.addChild(1037);
		BxmlElement line = cmd.addChild(140).addChild(781).addChild(845);
		line.addChild(367, "30", ENV);
		line.addChild(859, "1700000000.25", ENV);
		line.addChild(85, "Main", ENV);
		line.addChild(1039, "sync", ENV);
		line.addChild(1042, "80%", ENV);
		line.addChild(1040, "device log line", ENV);
		BxmlElement rsp = post(root).getElement(new int[] { 1, 2 }, 0);
		assertEquals(0, rsp.getElementsCount(150), rsp.getXml());
		assertEquals(1, rsp.getElementsCount(862), rsp.getXml());
		assertEquals(1, rsp.getElementsCount(522), rsp.getXml());

		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false", "root", "");
			 ResultSet rs = c.createStatement().executeQuery(
					 "select UserId, ClientVersion, SessionLog, ActivityDate from ap4_activitylog where DeviceId='DEV905'")) {
			assertTrue(rs.next());
			// UserId 1 is the administrator, the same user id the security test expects for admin.
			assertEquals(1, rs.getInt(1));
			assertEquals("4.5.1", rs.getString(2));
			assertArrayEquals(new byte[] { 7, 8, 9 }, rs.getBytes(3));
			assertFalse(rs.next());
		}
		// the device's lines go to a log file of its own, named by device id and date
		File[] logs = dir.resolve("log").toFile().listFiles((d, n) -> n.startsWith(DEVICEID + "-"));
		assertEquals(1, logs.length);
		String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		// Within a line, fields are separated by two spaces, and each line ends in CRLF.
		assertTrue(text.contains(".250M Main  sync  (80%)  : device log line\r\n"), text);
	}

	static BxmlElement post(BxmlElement root) throws Exception {
		byte[] data = BxmlBinaryData.getBinaryData(root, false, false, null, DEVICEID, 1);
		return ServerTestSupport.parse(ServerTestSupport.http(port, "/mc_bxmldata", data), null);
	}

	@Test
	@Order(4)
	void managerCommandIsOutdated() throws Exception {
		// 0x2C5 is 709. The server answers it with error code 220 and an outdated-command text.
		BxmlElement err = post(ApSyncServerCommunicator.getCommandBxml(0x2C5, null, client("admin", "admin")))
				.getElement(new int[] { 1, 2, 150 }, 0);
		assertEquals(220, err.getElementDataAsInteger(204, 0, ENV));
		assertTrue(err.getElementDataAsString(203, 0, ENV).contains("outdated command"));
	}

	@Test
	@Order(4)
	void securityRequestsThroughSecurityManager() throws Exception {
		// as a web client (user and client id): group 5 gets rights 6 on survey 7, then they are read back
		BxmlElement root = ApSyncServerCommunicator.getCommandBxml(461, null, client("admin", "admin"));
		// Children 134 and 135 add the user and client id. The second child of the command element
		// is then removed before the security commands are added.
		BxmlElement user = root.getChildAt(0).getChildAt(0);
		user.addChild(134, "1", ENV);
		user.addChild(135, "1", ENV);
		root.getChildAt(0).removeChildAt(1);
		securityCommand(root, 468, new int[] { 470, 0, 471, 5, 472, 4, 465, 7, 475, 0, 474, 6 });
		securityCommand(root, 467, new int[] { 470, 0, 471, 5, 472, 4, 465, 7, 473, 255 });
		// users with rights 6 on survey 7: the administrator (user 1) has every right
		securityCommand(root, 548, new int[] { 470, 1, 472, 4, 465, 7, 473, 6 });
		BxmlElement rsp = post(root).getElement(new int[] { 1, 2 }, 0);
		assertEquals(0, rsp.getElementsCount(150), rsp.getXml());
		assertEquals(3, rsp.getElementsCount(466), rsp.getXml());
		// The three answers come back as 466 elements in request order. Index 1 answers 467 and
		// reads back right 6; index 2 answers 548, and its first user is 1.
		assertEquals(6, rsp.getElement(466, 1).getElement(new int[] { 467, 476 }, 0).getDataAsInteger(ENV), rsp.getXml());
		assertEquals(1, rsp.getElement(466, 2).getElement(new int[] { 548, 445, 471 }, 0).getDataAsInteger(ENV), rsp.getXml());
	}

	/**
	 * args holds flat tag/value pairs, so its length must be even. Each pair becomes one child of
	 * the inner 140 element.
	 */
	static void securityCommand(BxmlElement root, int command, int[] args) {
		BxmlElement cmd = root.getChildAt(0).addChild(138);
		cmd.addChild(461);
		BxmlElement attr = cmd.addChild(140);
		attr.addChild(462, command, ENV);
		BxmlElement a = attr.addChild(140);
		for (int i = 0; i < args.length; i += 2) {
			a.addChild(args[i], args[i + 1], ENV);
		}
	}

	@Test
	@Order(5)
	void jmxBean() throws Exception {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.gb.ap4.server.jmx:type=SsJmxBean");
		// 4 is the LogLevel written into the ini. Setting 3 through JMX must change the live
		// config at once.
		assertEquals(4, mbs.getAttribute(name, "LogLevel"));
		mbs.setAttribute(name, new Attribute("LogLevel", 3));
		assertEquals(3, Server.getInstance().getConfig().getLogLevel());
		String stat = (String) mbs.invoke(name, "receiveServerStatistic", null, null);
		assertTrue(stat.contains("CommonThread #"), stat);
	}

	@Test
	@Order(6)
	void iniChangeIsRereadAndShutdownFileStops() throws Exception {
		Server s = Server.getInstance();
		String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8").replace("LogLevel=4", "LogLevel=1");
		Files.write(ini.toPath(), text.getBytes("UTF-8"));
		// The modification time is set 2 seconds ahead, so the rewritten ini counts as newer than
		// the copy the server last read.
		ini.setLastModified(System.currentTimeMillis() + 2000);
		long end = System.currentTimeMillis() + 10000;
		while (s.getConfig().getLogLevel() != 1 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, s.getConfig().getLogLevel());

		File shutdown = new File(s.getConfig().getShutdownFilename());
		assertTrue(shutdown.createNewFile());
		// On the way out, the server deletes the shutdown file, ends with status 3, and leaves an
		// .ids file next to the ini.
		main.join(30000);
		assertFalse(main.isAlive());
		assertEquals(3, s.getStatus());
		assertFalse(shutdown.exists());
		assertTrue(new File(ini.getPath() + ".ids").exists());
	}

	@Test
	@Order(7)
	void databaseDownAnswersDatabaseErrorAndJmxStops() throws Exception {
		// nothing listens on the database port of this second server
		Path dir2 = Files.createDirectories(dir.resolve("second"));
		int port2 = ServerTestSupport.freePort();
		// The database port is another free port, so no database answers. PoolAcquireTimeout 500
		// makes connection attempts give up quickly.
		File ini2 = ServerTestSupport.writeIni(dir2, DB, ServerTestSupport.freePort(), port2);
		String text = new String(Files.readAllBytes(ini2.toPath()), "UTF-8");
		Files.write(ini2.toPath(), ServerTestSupport.set(text, "PoolAcquireTimeout", "500").getBytes("UTF-8"));
		Thread main2 = ServerTestSupport.startServer("-skipCommonTasks", ini2.getPath());
		Server s = Server.getInstance();
		assertEquals(1, s.getStatus());
		// the cluster could not be joined without its database: the server works alone as master
		assertTrue(s.getConfig().isMaster());

		BxmlElement rsp = BxmlUtil.parseXml(ServerTestSupport.http(port2, "/status", null), true);
		// While the database is unreachable, /status answers 577 instead of the 573 seen on the
		// working server.
		assertEquals(577, rsp.getTagId(), rsp.getXml());

		// shutdownServer over JMX stops this second server without a shutdown file.
		ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.gb.ap4.server.jmx:type=SsJmxBean"),
				"shutdownServer", null, null);
		main2.join(30000);
		assertFalse(main2.isAlive());
		assertEquals(3, s.getStatus());
	}

	@Test
	@Order(8)
	void iniWithoutFolderKeysKeepsDefaults() throws Exception {
		Path dir3 = Files.createDirectories(dir.resolve("third"));
		File ini3 = ServerTestSupport.writeIni(dir3, DB, ServerTestSupport.DBPORT, ServerTestSupport.freePort());
		// Removes the four keys in multi-line mode, each with its line break, so ServerConfig must
		// fall back to its defaults.
		String text = new String(Files.readAllBytes(ini3.toPath()), "UTF-8")
				.replaceAll("(?m)^(ServerName|Shutdownfile|TransactionFolder|TmpFolder)=.*\n", "");
		Files.write(ini3.toPath(), text.getBytes("UTF-8"));
		ServerConfig cfg = new ServerConfig(new String[] { ini3.getPath() }, false);
		assertEquals("APWserver", cfg.getServerName());
		// With Shutdownfile missing, the shutdown file name is empty.
		assertEquals("", cfg.getShutdownFilename());
		assertEquals("transactions", cfg.getTransactionFolder());
		assertEquals("tmp", cfg.getTmpFolder());
	}
}
