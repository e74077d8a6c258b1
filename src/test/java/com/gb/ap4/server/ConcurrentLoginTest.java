/*
 * Starts one server on its own database and releases eight threads at once through a latch. Each
 * thread logs in as admin with a different device id, using an encrypted packet. Every failure
 * message is collected, and the test passes only if that list stays empty. The licence draw is
 * fixed before the start and restored after the stop.
 */
package com.gb.ap4.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.common.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One user logging in from several devices at the same moment (as MultiSyncTest's threads do),
 * against the server on its own database (ap4test_deadlock).
 */
public class ConcurrentLoginTest {

	static final String DB = "ap4test_deadlock";

	static Path dir;
	static int port;
	static Thread main;
	/**
	 * The random source that was in place before fixLicenceDraw; stop hands it back through
	 * setRnd.
	 */
	static Random savedRnd;

	@BeforeAll
	static void start() throws Exception {
		ServerTestSupport.createDatabase(DB);
		dir = Files.createTempDirectory("ap4deadlock");
		port = ServerTestSupport.freePort();
		File ini = ServerTestSupport.writeIni(dir, DB, ServerTestSupport.DBPORT, port);
		savedRnd = ServerTestSupport.fixLicenceDraw();
		main = ServerTestSupport.startServer("-skipCommonTasks", ini.getPath());
	}

	@AfterAll
	static void stop() throws Exception {
		ServerTestSupport.stopServer(main);
		ServerTestSupport.setRnd(savedRnd);
		ServerTestSupport.dropDatabase(DB);
		ServerTestSupport.deleteTree(dir);
	}

	@Test
	void simultaneousLoginsOfOneUserDoNotDeadlock() throws Exception {
		// each thread: GeneratePassword (a new session password row per device), then the login
		final CountDownLatch go = new CountDownLatch(1);
		// Shared by all threads, so each addition is made while holding the list's own lock.
		final List<String> errors = new ArrayList<String>();
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < 8; i++) {
			final ApSyncServerCommunicatorConfig cfg = ServerTestSupport.client(port, "admin", "admin", Util.createDeviceId("TST" + i));
			Thread t = new Thread(() -> {
				try {
					go.await();
					// A failure inside a worker thread does not fail the test by itself. Throwable
					// is caught so that assertion errors are recorded here too.
					assertEquals(151, ServerTest.send(cfg, 139, true).getTagId());
				} catch (Throwable e) {
					synchronized (errors) {
						errors.add(String.valueOf(e.getMessage()));
					}
				}
			});
			t.start();
			threads.add(t);
		}
		// Every thread is parked on the latch, so releasing it makes their requests reach the
		// server as close together as possible.
		go.countDown();
		for (Thread t : threads) {
			t.join(30000);
		}
		assertEquals("[]", errors.toString());
	}
}
