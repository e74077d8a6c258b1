/*
 * Each test writes an ini whose MPOS lines are set by text replacement, starts the server on it,
 * and stops it again in stopServer. app-config.xml in the working directory is written only when
 * none existed before the run, and in that case it is deleted at the end. The licence draw is
 * skipped for the whole class and restored afterwards.
 */
package com.gb.ap4.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.commonthread.TasksClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MPOS mode: the server started with [MPOS] MposMode=true loads the application configuration
 * (./app-config.xml) into the framework and hands the device commands of MPOS clients to the MPOS
 * module's handlers (stand-ins without an MPOS data store, which refuse them); excluded clients get
 * the server's own answers.
 */
class MposModeTest {

	static final String DB = "ap4test_mpos";
	static final File APP_CONFIG = new File("app-config.xml");
	/**
	 * Read once before any test. Every write and delete of app-config.xml is guarded by it, so a
	 * file that was already there is never overwritten or removed.
	 */
	static boolean appConfigExisted;
	/**
	 * Per-instance fields: JUnit makes a new instance for each test, and stopServer stops that
	 * test's server.
	 */
	int port;
	Thread main;

	@BeforeAll
	static void start() throws Exception {
		appConfigExisted = APP_CONFIG.exists();
		ServerTestSupport.createDatabase(DB);
		TasksClient.skipLicenceDraw();
	}

	@AfterAll
	static void stop() throws Exception {
		TasksClient.restoreLicenceDraw();
		ServerTestSupport.dropDatabase(DB);
		if (!appConfigExisted) {
			APP_CONFIG.delete();
		}
	}

	@AfterEach
	void stopServer() throws Exception {
		ServerTestSupport.stopServer(main);
	}

	File ini(String mpos) throws Exception {
		Path dir = Files.createTempDirectory("ap4mpos");
		port = ServerTestSupport.freePort();
		File ini = ServerTestSupport.writeIni(dir, DB, 3306, port);
		String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
		// Depends on writeIni writing exactly these two lines in this order. If the text differs,
		// nothing is replaced and the ini keeps its own MPOS lines.
		text = text.replace("MposMode=false\nExcludedCustomers=", mpos);
		Files.write(ini.toPath(), text.getBytes("UTF-8"));
		return ini;
	}

	@Test
	void mposClientsCommandsGoToTheMposModule() throws Throwable {
		if (!appConfigExisted) {
			Files.write(APP_CONFIG.toPath(), ("<app-config><hibernate>"
				+ "<property name=\"hibernate.connection.url\">jdbc:mysql://127.0.0.1:3306/" + DB + "</property>"
				+ "</hibernate></app-config>").getBytes("UTF-8"));
		}
		main = ServerTestSupport.startServer("-skipCommonTasks", ini("MposMode=true\nExcludedCustomers=").getPath());
		// Status 1 is the value ServerTest also expects after a successful start;
		// missingAppConfigStopsTheStart expects 3.
		assertEquals(1, Server.getInstance().getStatus());
		// With ExcludedCustomers empty, client 1 counts as an MPOS client.
		assertTrue(ServerConfig.getInstance().isMposModeClient(1));

		TasksClient admin = new TasksClient(port, "admin", "admin");
		Exception ex = assertThrows(Exception.class, () -> admin.send(201));
		assertTrue(ex.getMessage().contains("MPOS data store is not available"), ex.getMessage());
		// Both commands are refused for this client, and the two messages show which refusal each
		// command met.
		ex = assertThrows(Exception.class, () -> admin.send(695));
		assertTrue(ex.getMessage().contains("Server in MPOS mode for this client"), ex.getMessage());
	}

	/** A client excluded from MPOS mode keeps the server's own device download. */
	@Test
	void excludedClientIsServedByTheServer() throws Throwable {
		if (!appConfigExisted) {
			// Only a bare app-config.xml is written here, with no connection property.
			Files.write(APP_CONFIG.toPath(), "<app-config/>".getBytes("UTF-8"));
		}
		main = ServerTestSupport.startServer("-skipCommonTasks", ini("MposMode=true\nExcludedCustomers=1").getPath());
		assertFalse(ServerConfig.getInstance().isMposModeClient(1));
		BxmlElement list = new TasksClient(port, "admin", "admin").send(201);
		// For excluded client 1, command 201 answers with tag 205 instead of an error.
		assertEquals(205, list.getTagId(), list.getXml());
	}

	/** Without the application configuration the server does not start in MPOS mode. */
	@Test
	void missingAppConfigStopsTheStart() throws Throwable {
		assumeFalse(appConfigExisted, "./app-config.xml exists");
		APP_CONFIG.delete();
		main = ServerTestSupport.startServer("-skipCommonTasks", ini("MposMode=true\nExcludedCustomers=").getPath());
		assertEquals(3, Server.getInstance().getStatus());
	}
}
