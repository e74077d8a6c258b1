package com.gb.ap4.server.commonthread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.ExternalDbi;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerTestSupport;
import com.gb.ap4.server.commands.CommandsHttpTest;
import com.gb.ap4.server.commonthread.archive.TransactionArchiveTask;
import com.gb.ap4.server.commonthread.dbcleaner.DbCleaner;
import com.gb.ap4.server.commonthread.dbialert.DbiAlertingThread;
import com.gb.ap4.server.commonthread.dbialert.DbiCachedObject;
import com.gb.ap4.server.commonthread.oldrspremover.FakeOutput;
import com.gb.ap4.server.commonthread.oldrspremover.GenericDatabaseOutput;
import com.gb.ap4.server.commonthread.oldrspremover.OldResponseRemover;
import com.gb.ap4.server.commonthread.oldrspremover.OldResponseRemoverThread;
import com.gb.ap4.server.commonthread.oldrspremover.RecordInfo;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.ProjectProperties;
import com.gb.ap4.types.Survey;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The sync server started from its ini with its common tasks, on a
 * database of its own, with transactions saved per [ServerCommands], the activity log on and the
 * alert mail going to a local test SMTP server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommonTasksTest {

	static final String DB = "ap4test_tasks";
	static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;
	/** planted files and rows are dated in this year; the archive folder Archive.2001 is made in the working folder */
	static final long OLD = java.sql.Timestamp.valueOf("2001-03-05 10:00:00").getTime();
	static final String[] CWD_FILES = { "Archive.2001", "___SyncServerStatus.00.txt", "___SyncServerStatusLog.txt", "OldResponseRemover.log" };

	static Path dir;
	static int port;
	static Thread main;
	static GreenMail mail;
	static TasksClient admin;
	static boolean[] cwdFileExisted = new boolean[CWD_FILES.length];

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false", "root", "");
	}

	static void sql(String... stmts) throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			for (String s : stmts) {
				st.execute(s);
			}
		}
	}

	static int count(String sql) throws Exception {
		try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static File oldFile(Path p) throws Exception {
		Files.createDirectories(p.getParent());
		Files.write(p, "old".getBytes());
		p.toFile().setLastModified(OLD);
		return p.toFile();
	}

	@BeforeAll
	static void start() throws Exception {
		for (int i = 0; i < CWD_FILES.length; i++) {
			cwdFileExisted[i] = new File(CWD_FILES[i]).exists();
		}
		int smtpPort = ServerTestSupport.freePort();
		mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();

		ServerTestSupport.createDatabase(DB);
		sql("INSERT INTO ap4_activitylog(ActivityDate, DeviceId, ActionCode, ResultCode) VALUES ('2001-03-05 10:00:00', 'OLD-DEVICE', 139, 0)",
			// a table variable with a row deleted (flag 2) long ago and one still in use
			"INSERT INTO ap4_projects(Id, Type, Name, Flags, Uin) VALUES (900, 857, 'Shops', 0, 'TV-UIN-900')",
			"INSERT INTO ap4_projectsheader(ProjectId, Active, Version, ModifiedOn) VALUES (900, 1, 1, NOW())",
			"INSERT INTO ap4_tablevariabledata(TvarId, Id, TimeStampValue, Flags, UpdateDt) VALUES (900, 1, 10, 2, '2001-03-05'), (900, 2, 11, 1, '2001-03-05')",
			// what DbCleaner removes, each beside a row it keeps
			"INSERT INTO ap4_sessionpasswords(DeviceId, ExpirationDate) VALUES ('OLD-DEVICE', '2001-03-05'), ('NEW-DEVICE', NOW() + INTERVAL 1 DAY)",
			"INSERT INTO ap4_tablevariabledataimage(TvarId, SessionId, CreatedOn) VALUES (900, 1, '2001-03-05'), (900, 2, NOW())",
			"INSERT INTO ap4_reportheader(ReportId, ExpirationTime) VALUES (1, '2001-03-05'), (2, NOW() + INTERVAL 1 DAY)",
			"INSERT INTO ap4_reportdata(ReportId) VALUES (1), (2)");

		dir = Files.createTempDirectory("ap4tasks");
		oldFile(dir.resolve("transactions/2001-03-05/10-00/old.InBxml"));
		oldFile(dir.resolve("log/old.log"));
		port = ServerTestSupport.freePort();
		File ini = ServerTestSupport.writeIni(dir, DB, 3306, port);
		String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		text = text.replace("ActivityLogActive=false", "ActivityLogActive=true")
			.replace("TVMaxDeletedRowKeep=-1", "TVMaxDeletedRowKeep=0")
			.replace("[ServerCommands]", "[ServerCommands]\nUserLogin.Transaction=IO")
			+ "\n[SmtpServer]\nHost=127.0.0.1\nSmtpPort=" + smtpPort + "\n";
		Files.write(ini.toPath(), text.getBytes("UTF-8"));

		TasksClient.skipLicenceDraw();
		admin = new TasksClient(port, "admin", "admin");
		main = ServerTestSupport.startServer(ini.getPath());
		assertEquals(1, Server.getInstance().getStatus());
	}

	@AfterAll
	static void stop() throws Exception {
		ServerTestSupport.stopServer(main);
		TasksClient.restoreLicenceDraw();
		mail.stop();
		ServerTestSupport.dropDatabase(DB);
		for (int i = 0; i < CWD_FILES.length; i++) {
			if (!cwdFileExisted[i]) {
				delete(new File(CWD_FILES[i]));
			}
		}
	}

	static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null) {
			for (File c : list) {
				delete(c);
			}
		}
		f.delete();
	}

	static CommonServerThread commonThread() {
		for (Iterator it = Server.getInstance().getThreadsIterator(); it.hasNext();) {
			Object t = it.next();
			if (t instanceof CommonServerThread) {
				return (CommonServerThread) t;
			}
		}
		throw new IllegalStateException("no common thread");
	}

	static void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			assertTrue(System.currentTimeMillis() < end, "waited in vain for " + what);
			Thread.sleep(200);
		}
	}

	/**
	 * The first pass of the common thread: the cluster stand-in elects this node master, so the
	 * master tasks run too; archive, keep-alive, garbage collection and the table-variable cleanup
	 * do their work, the tasks that wait for the next day do not.
	 */
	@Test
	@Order(1)
	void firstPassRunsTheTasksAsMaster() throws Exception {
		assertTrue(ServerConfig.getInstance().isMaster());

		// TransactionArchiveTask: old transaction and log files and activity log rows go into zips
		waitFor("archive", () -> !dir.resolve("transactions/2001-03-05").toFile().exists()
			&& !dir.resolve("log/old.log").toFile().exists() && count("select count(*) from ap4_activitylog where DeviceId='OLD-DEVICE'") == 0);
		String[] zips = new File("Archive.2001").list();
		assertNotNull(zips);
		java.util.Arrays.sort(zips);
		assertEquals("[ActivityLog-2001-03.00000.zip, Logs-2001-03.00000.zip, Transactions-2001-03.00000.zip]",
			java.util.Arrays.toString(zips));
		try (ZipFile z = new ZipFile(new File("Archive.2001", zips[2]))) {
			assertNotNull(z.getEntry("2001-03-05/10-00/old.InBxml"), z.stream().map(e -> e.getName()).toList().toString());
		}

		// KeepAliveThread: the status file in the working folder
		waitFor("status file", () -> new File(CWD_FILES[1]).exists()
			&& new String(Files.readAllBytes(new File(CWD_FILES[1]).toPath())).contains("CommonThread #"));

		// TVCleanUpThread (TvMaxDeletedRowKeep=0): only the row flagged deleted goes
		waitFor("tv cleanup", () -> count("select count(*) from ap4_tablevariabledata where TvarId=900") == 1);
		assertEquals(1, count("select count(*) from ap4_tablevariabledata where TvarId=900 and Id=2"));

		String history = commonThread().getLogHistory();
		assertTrue(history.contains("Running garbage collector"), history);
		// DbCleaner waits for the next day
		assertEquals(2, count("select count(*) from ap4_sessionpasswords"));
	}

	/** [ServerCommands] UserLogin.Transaction=IO saves both sides of a login; the activity log gets its row. */
	@Test
	@Order(2)
	void loginIsSavedAsTransactionsAndActivityLog() throws Throwable {
		assertEquals(151, admin.send(139).getTagId());
		waitFor("activity log", () -> count("select count(*) from ap4_activitylog where ActionCode=139 and DeviceId='TST-TASKS0000001'") == 1);
		// the answer is saved after it has been sent
		StringBuilder names = new StringBuilder();
		waitFor("transactions", () -> {
			names.setLength(0);
			Files.walk(dir.resolve("transactions")).forEach(p -> names.append(p.getFileName()).append(' '));
			return names.toString().contains("SBUserLogin-TST-TASKS0000001.InBxml") && names.toString().contains(".OutBxml");
		});
	}

	/** DbCleaner, behind its next-day wait: old images, expired reports and session passwords go. */
	@Test
	@Order(3)
	void dbCleanerRemovesWhatExpired() throws Exception {
		new DbCleaner(commonThread()).action(ServerConfig.getInstance(), Server.getInstance());
		assertEquals(1, count("select count(*) from ap4_sessionpasswords where DeviceId='NEW-DEVICE'"));
		assertEquals(1, count("select count(*) from ap4_sessionpasswords"));
		assertEquals(1, count("select count(*) from ap4_tablevariabledataimage where SessionId=2"));
		assertEquals(1, count("select count(*) from ap4_tablevariabledataimage"));
		assertEquals(1, count("select count(*) from ap4_reportheader where ReportId=2"));
		assertEquals(1, count("select count(*) from ap4_reportdata"));
	}

	/**
	 * DbiAlertingThread: a DB integration profile saved as the export service saves it is watched;
	 * silence longer than its inactivity time mails an alert once, activity mails a resume notice,
	 * an error is mailed once however often it repeats.
	 */
	@Test
	@Order(4)
	void dbiAlertMailReachesTheSmtpServer() throws Throwable {
		DataBaseIntegrationDescriptor dbi = new DataBaseIntegrationDescriptor();
		dbi.getProject().setName("Shops export");
		dbi.getProject().setFlags(4);
		dbi.setEmailsForAlerts("ops@example.com");
		dbi.setMaxInactivityTime(60000);
		BxmlElement saved = admin.send(831, dbi.getBxml(null, ENV));
		assertEquals(832, saved.getTagId(), saved.getXml());
		String uin = dbi.getProject().getUin();

		DbiAlertingThread t = DbiAlertingThread.getInstance();
		t.action(ServerConfig.getInstance(), Server.getInstance());
		// the tests begin behind the minute of silence: the profile was last heard of 61 s ago
		Field last = DbiCachedObject.class.getDeclaredField("x_lastRuntime");
		last.setAccessible(true);
		last.setLong(t.findProject(uin), System.currentTimeMillis() - 61000);
		t.action(ServerConfig.getInstance(), Server.getInstance());
		t.action(ServerConfig.getInstance(), Server.getInstance());
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		t.setActivityTime(uin);
		t.setErrorInProcess(uin, "Table missing");
		t.setErrorInProcess(uin, "TABLE MISSING");
		assertTrue(mail.waitForIncomingEmail(10000, 3));
		Thread.sleep(500);
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(3, got.length);
		assertEquals("Data Integration Alert", got[0].getSubject());
		assertEquals("ops@example.com", got[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(got[0]).contains("Shops export"));
		assertEquals("Resume activity message", got[1].getSubject());
		assertTrue(GreenMailUtil.getBody(got[2]).contains("Table missing"), GreenMailUtil.getBody(got[2]));
	}

	static int post(int surveyId, String shop) throws Throwable {
		BxmlElement rsp = admin.send(304, CommandsHttpTest.response(surveyId, shop, -1, -1));
		assertEquals(373, rsp.getTagId(), rsp.getXml());
		return rsp.getElementDataAsInteger(208, 0, ENV);
	}

	/** The MySQL external-database plug-in, as the build lays it out under plugins/mysql/. */
	static void loadMySqlPlugin() throws Exception {
		File jar = dir.resolve("plugins/mysql/mysql.jar").toFile();
		jar.getParentFile().mkdirs();
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.put(Attributes.Name.SPECIFICATION_TITLE, "GB AP Plugin");
		a.put(Attributes.Name.IMPLEMENTATION_TITLE, "mysql");
		a.put(Attributes.Name.MAIN_CLASS, "com.gb.ap4.plugins.externaldbi.mysql.MySqlExternalDbi");
		Path classes = new File(ExternalDbi.class.getResource("mysql").toURI()).toPath();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf); var files = Files.list(classes)) {
			for (Iterator<Path> it = files.iterator(); it.hasNext();) {
				Path p = it.next();
				out.putNextEntry(new JarEntry("com/gb/ap4/plugins/externaldbi/mysql/" + p.getFileName()));
				out.write(Files.readAllBytes(p));
				out.closeEntry();
			}
		}
		Method m = PluginLoader.class.getDeclaredMethod("loadPluginFolder", File.class);
		m.setAccessible(true);
		m.invoke(PluginLoader.getInstance(), jar.getParentFile());
	}

	/**
	 * OldResponseRemoverThread, behind its next-day wait: a response older than the survey's
	 * RESPONSE_MAX_AGE is copied by GenericDatabaseOutput into a table of the output database
	 * (through the MySQL plug-in) and removed; a fresh one stays.
	 */
	@Test
	@Order(5)
	void oldResponsesAreExportedAndRemoved() throws Throwable {
		Survey s = CommandsHttpTest.newSurvey("Shop visit");
		BxmlElement saved = admin.send(147, s.getBxml(null, ENV));
		assertEquals(153, saved.getTagId(), saved.getXml());
		int surveyId = saved.getElementDataAsInteger(72, 0, ENV);
		int oldRsp = post(surveyId, "Corner shop");
		int newRsp = post(surveyId, "Market stall");
		sql("UPDATE ap4_responseheader SET UploadDateTime='2001-03-05' WHERE ResponseId=" + oldRsp);

		ProjectProperties pp = ProjectProperties.createNewProjectPropertiesForSurvey(s.getUin());
		pp.putProperty(ProjectProperties.RESPONSE_MAXAGE_NAME, 24L * 3600 * 1000);
		pp.putProperty(ProjectProperties.CLASSNAME_NAME, GenericDatabaseOutput.class.getName());
		SqlServer serv = SqlServer.createSqlServer(ServerConfig.getInstance());
		serv.connect("test", ServerTestSupport.LC);
		ProjectsSql.insertOrUpdateProjectProperty(pp, serv, ServerTestSupport.LC);
		serv.commit();
		serv.close();
		loadMySqlPlugin();

		new OldResponseRemoverThread(commonThread()).action(ServerConfig.getInstance(), Server.getInstance());
		assertEquals(0, count("select count(*) from ap4_response where ResponseId=" + oldRsp));
		assertEquals(0, count("select count(*) from ap4_responseheader where ResponseId=" + oldRsp));
		assertEquals(1, count("select count(*) from ap4_response where ResponseId=" + newRsp));
		try (Connection c = db(); Statement st = c.createStatement();
			 ResultSet rs = st.executeQuery("select RspId, shop_name from tasks_shops")) {
			assertTrue(rs.next());
			assertEquals(oldRsp, rs.getInt(1));
			assertEquals("Corner shop", rs.getString(2));
			assertFalse(rs.next());
		}
	}

	/**
	 * TmpFolderCleaner in a process of its own, as the common thread runs it: files older than a
	 * day go, newer ones stay, then the licence check (the stand-in refuses) ends the process.
	 */
	@Test
	@Order(6)
	void tmpFolderCleanerRemovesOldFilesThenEndsAtTheLicenceCheck() throws Exception {
		File old = oldFile(dir.resolve("tmp/old.tmp"));
		File fresh = dir.resolve("tmp/fresh.tmp").toFile();
		Files.write(fresh.toPath(), "new".getBytes());
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
			TmpFolderCleanerRun.class.getName(), dir.resolve("server.ini").toString())
			.redirectErrorStream(true).redirectOutput(dir.resolve("cleaner.out").toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(dir.resolve("cleaner.out")));
		assertEquals(255, p.exitValue(), out);
		assertFalse(old.exists(), out);
		assertTrue(fresh.exists());
		assertFalse(out.contains("cleaner returned"), out);
	}

	/**
	 * TransactionArchiveTask after LogMaxAge was set to 0 (keep for ever): a later run removes
	 * nothing, although the task's earlier run had a finite age.
	 */
	@Test
	@Order(7)
	void archiveRemovesNothingOnceMaxAgeIsZero() throws Exception {
		ServerConfig cfg = ServerConfig.getInstance();
		String age = cfg.getLogMaxAge();
		TransactionArchiveTask task = new TransactionArchiveTask(commonThread());
		try {
			task.archive();
			cfg.setLogMaxAge("0M");
			File kept = oldFile(dir.resolve("log/kept.log"));
			task.archive();
			assertTrue(kept.exists());
		}
		finally {
			cfg.setLogMaxAge(age);
		}
	}

	/** An importer whose output connection is lost while it exports, so the output commit fails. */
	public static class LostOutput extends FakeOutput {
		public LostOutput(DatabaseConfig cfg) {
			super(cfg);
		}

		public boolean processResponse(Survey surv, RecordInfo ri, PostDataHeader pdh, SqlServer out, LogClient lc) throws Exception {
			out.getConnection().close();
			return true;
		}

		public boolean isOutputDbConnectionRequired() {
			return true;
		}
	}

	/** OldResponseRemover keeps an old response whose export could not be committed. */
	@Test
	@Order(8)
	void oldResponseStaysWhenItsExportIsNotCommitted() throws Throwable {
		Survey s = CommandsHttpTest.newSurvey("Kiosk visit");
		BxmlElement saved = admin.send(147, s.getBxml(null, ENV));
		int rsp = post(saved.getElementDataAsInteger(72, 0, ENV), "Kiosk");
		sql("UPDATE ap4_responseheader SET UploadDateTime='2001-03-05' WHERE ResponseId=" + rsp);
		DatabaseConfig db = ServerConfig.getInstance().getDbCfg();
		new OldResponseRemover().processOneSurvey(s.getUin(), 24L * 3600 * 1000, 0, -1, LostOutput.class.getName(), db, db, false);
		assertEquals(1, count("select count(*) from ap4_response where ResponseId=" + rsp));
	}
}
