/*
 * Runs each program in a JVM of its own with this test's class path, a temporary working folder,
 * and output redirected to a file named after the main class. Each case then checks the exit code,
 * the output, or the files the program leaves. The shared ini points at a freshly created database
 * and at a free port on which nothing listens.
 */
package com.gb.ap4.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.gb.ap4.common.util.PWDUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server's other programs, each run as its users run it (a java process of its own) on an
 * ini of this test: Server -license, SSMonitoring and TransactionArchiveTask.
 */
public class ServerProgramsTest {

	static final String DB = "ap4test_serverprog";

	static Path dir;
	static File ini;

	@BeforeAll
	static void setUp() throws Exception {
		ServerTestSupport.createDatabase(DB);
		dir = Files.createTempDirectory("ap4serverprog");
		// nothing listens on the sync server port of this ini
		ini = ServerTestSupport.writeIni(dir, DB, ServerTestSupport.DBPORT, ServerTestSupport.freePort());
	}

	@AfterAll
	static void tearDown() throws Exception {
		ServerTestSupport.dropDatabase(DB);
		ServerTestSupport.deleteTree(dir);
	}

	/**
	 * path, when given, is put ahead of the inherited PATH, so commands found there win. The
	 * output file is named from args[0], so callers pass the main class first.
	 */
	static Process java(String path, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// Headless, so programs that touch AWT need no display.
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		cmd.add(classPath());
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out-" + args[0] + ".txt").toFile());
		if (path != null) {
			pb.environment().put("PATH", path + File.pathSeparator + System.getenv("PATH"));
		}
		return pb.start();
	}

	/**
	 * The class path of this test: the test runner's class loader's URLs, then java.class.path.
	 */
	static String classPath() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Walks from the test's class loader up through each parent. Only URLClassLoader instances
		// expose URLs, so java.class.path is appended last to cover the application loader.
		for (ClassLoader cl = ServerProgramsTest.class.getClassLoader(); cl != null; cl = cl.getParent()) {
			if (cl instanceof URLClassLoader) {
				for (URL u : ((URLClassLoader) cl).getURLs()) {
					sb.append(new File(u.toURI()).getPath()).append(File.pathSeparator);
				}
			}
		}
		return sb.append(System.getProperty("java.class.path")).toString();
	}

	static String read(Path p) throws Exception {
		// A missing file reads as empty, so polling can start before the program writes anything.
		return p.toFile().exists() ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
	}

	@Test
	void licenseOptionIsRefusedByTheStandIn() throws Exception {
		Process p = java(null, "com.gb.ap4.server.Server", "-license", ini.getPath());
		// the licence run ends by itself: it does not start the server
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The program exits with 0 even though the licence check fails; the failure shows only in
		// the output text.
		assertEquals(0, p.exitValue());
		String out = read(dir.resolve("out-com.gb.ap4.server.Server.txt"));
		assertTrue(out.contains("Licence check failed: No valid licence (licence library stand-in)"), out);
	}

	@Test
	void ssMonitoringRestartsTheServiceAfterFailedPings() throws Exception {
		// Windows service control is a stand-in: a "cmd" on the PATH that records its arguments
		assumeFalse(File.separatorChar == '\\');
		Path bin = Files.createDirectories(dir.resolve("bin"));
		Path log = dir.resolve("cmd.log");
		Path cmd = bin.resolve("cmd");
		Files.write(cmd, ("#!/bin/sh\necho \"$@\" >> '" + log + "'\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(cmd.toFile().setExecutable(true));
		Path wrapper = dir.resolve("wrapper.conf");
		Files.write(wrapper, "wrapper.ntservice.displayname=AP4SyncServer\n".getBytes(StandardCharsets.UTF_8));
		Path monIni = dir.resolve("monitoring.ini");
		// FailAttempts=2 and ScanInterval=200 keep the restart within seconds. Nothing listens on
		// the ini's sync port, so every ping fails.
		Files.write(monIni, ("[Common]\nSocketTimeout=2000\nFailAttempts=2\nScanInterval=200\nReportInterval=0\n"
				+ "LogPath=" + dir.resolve("monlog") + "\n"
				+ "[Service0]\nSyncServerIni=" + ini + "\nUsername=admin\nUserPwdHash=" + PWDUtil.getMd5ForPwd("admin", "admin")
				+ "\nWrapperIni=" + wrapper + "\n").getBytes(StandardCharsets.UTF_8));

		Process p = java(bin.toString(), "com.gb.ap4.server.monitoring.SSMonitoring", monIni.toString());
		try {
			long end = System.currentTimeMillis() + 60000;
			// Polls every 200 ms for up to 60 seconds and stops early if the process exits.
			while (!read(log).contains("net start") && System.currentTimeMillis() < end && p.isAlive()) {
				Thread.sleep(200);
			}
			// Stop must come before start, with the service name taken from wrapper.conf.
			assertTrue(read(log).startsWith("/c net stop AP4SyncServer\n/c net start AP4SyncServer\n"),
					read(log) + read(dir.resolve("out-com.gb.ap4.server.monitoring.SSMonitoring.txt")));
		}
		finally {
			// destroy runs in finally, so the monitor never outlives the test, even when the
			// assertion fails.
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void transactionArchiveTaskZipsOldTransactions() throws Exception {
		Path day = Files.createDirectories(dir.resolve("transactions").resolve("2020-01-15").resolve("10_00"));
		File old = Files.write(day.resolve("1579082400000-SBUserLogin-TST.InBxml"), new byte[] { 1, 2, 3 }).toFile();
		// Backdating the file to the millisecond value in its name makes it old enough to archive.
		// recent keeps its fresh timestamp.
		assertTrue(old.setLastModified(1579082400000L));
		File recent = Files.write(dir.resolve("transactions").resolve("recent.InBxml"), new byte[] { 4 }).toFile();

		Process p = java(null, "com.gb.ap4.server.commonthread.archive.TransactionArchiveTask", ini.getPath());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		assertFalse(old.exists());
		assertTrue(recent.exists());
		// Exactly one zip is expected in Archive.2020. It holds the file under its path relative
		// to transactions.
		File[] zips = dir.resolve("Archive.2020").toFile().listFiles((d, n) -> n.startsWith("Transactions-"));
		assertEquals(1, zips.length);
		try (ZipFile z = new ZipFile(zips[0])) {
			assertTrue(z.getEntry("2020-01-15/10_00/1579082400000-SBUserLogin-TST.InBxml") != null);
		}
	}
}
