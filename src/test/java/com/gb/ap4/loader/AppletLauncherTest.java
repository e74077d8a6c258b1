/*
 * Runs AppletLauncher against a local HttpServer on a free loopback port, which serves the
 * contents of the files map. Each test puts an init file into the map, builds a launcher from a
 * Base64 command line, calls launch and checks the downloaded files and the started process.
 * user.home is redirected to a temporary folder, so the application lands under GB/<approot>
 * there. Error dialogs are closed by a helper thread so a failing start cannot block the test.
 * Without a display every test is skipped.
 */
package com.gb.ap4.loader;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Init file and files from a local web server, program started (needs a display: Xvfb). */
class AppletLauncherTest
{
	@TempDir
	Path tmp;
	HttpServer server;
	/**
	 * Maps a request path to its body; a path with no entry gets a 404 with an empty body.
	 */
	Map<String, String> files = new HashMap<String, String>();
	String oldHome;

	@BeforeEach
	void setUp() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Port 0 lets the system pick a free port, which launcher reads back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = files.get(ex.getRequestURI().getPath());
			byte[] data = body == null ? new byte[0] : body.getBytes();
			// Every response carries the same Last-Modified time. Whether a local copy is kept or
			// fetched again is decided against it.
			ex.getResponseHeaders().add("Last-Modified", "Mon, 07 Dec 2026 10:00:00 GMT");
			ex.sendResponseHeaders(body == null ? 404 : 200, data.length);
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		});
		server.start();
		oldHome = System.getProperty("user.home");
		// The old value is restored in tearDown.
		System.setProperty("user.home", tmp.toString());
		// The program copies sub/data.txt into started.txt in its working folder. That proves it
		// ran there, after its files had arrived.
		files.put("/app/Hello.java", "public class Hello { public static void main(String[] a) throws Exception {"
			+ " java.nio.file.Files.writeString(java.nio.file.Path.of(\"started.txt\"), java.nio.file.Files.readString(java.nio.file.Path.of(\"sub/data.txt\"))); } }");
		files.put("/app/data.txt", "payload");
	}

	@AfterEach
	void tearDown()
	{
		if (server != null)
			server.stop(0);
		if (oldHome != null)
			System.setProperty("user.home", oldHome);
	}

	AppletLauncher launcher()
	{
		return launcher("");
	}

	/** moreTags: further tags of the command line */
	AppletLauncher launcher(String moreTags)
	{
		AppletLauncherHost host = new AppletLauncherHost();
		// Tags are separated by semicolons, so any extra tags must begin with ";".
		String comline = "homeurl=127.0.0.1;homeport=" + server.getAddress().getPort() + ";initfile=/init.txt" + moreTags;
		host.x_params.put("comline", Base64.getEncoder().encodeToString(comline.getBytes()));
		AppletLauncher al = new AppletLauncher();
		al.setStub(host);
		al.init();
		return al;
	}

	@Test
	void filesArriveAndProgramStarts() throws Exception
	{
		// The ":sub" after a path names the subfolder to store the file in.
		files.put("/init.txt", "approot=demo;file=/app/Hello.java;file=/app/data.txt:sub;exec=Hello.java;exectype=java;");
		AppletLauncher al = launcher();
		assertTrue(al.launch());
		File app = new File(tmp.toFile(), "GB/demo");
		assertEquals("payload", Files.readString(new File(app, "sub/data.txt").toPath()));
		assertTrue(al.x_process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals("payload", Files.readString(new File(app, "started.txt").toPath()));

		// unchanged on the server: kept; changed locally (other date): loaded again
		File data = new File(app, "sub/data.txt");
		Files.writeString(data.toPath(), "local");
		long serverTime = new File(app, "Hello.java").lastModified();
		// A downloaded file's time stands in for the server's time. With matching times the local
		// edit is kept; five seconds older and the file is loaded again.
		data.setLastModified(serverTime);
		assertTrue(launcher().launch());
		assertEquals("local", Files.readString(data.toPath()));
		data.setLastModified(serverTime - 5000);
		assertTrue(launcher().launch());
		assertEquals("payload", Files.readString(data.toPath()));
	}

	@Test
	void filesOfTheCommandLineArriveWithThoseOfTheInitFile() throws Exception
	{
		files.put("/init.txt", "approot=demo;file=/app/Hello.java;exec=Hello.java;exectype=java;");
		assertTrue(launcher(";file=/app/data.txt:sub").launch());
		assertEquals("payload", Files.readString(tmp.resolve("GB/demo/sub/data.txt")));
	}

	/** closes the error message boxes as they come, until interrupted */
	static Thread closeErrorBoxes()
	{
		Thread closer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted())
			{
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog && "AppletLauncher".equals(((javax.swing.JDialog) w).getTitle()) && w.isShowing())
						javax.swing.SwingUtilities.invokeLater(w::dispose);
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		closer.setDaemon(true);
		closer.start();
		return closer;
	}

	@Test
	void initFileWithoutLengthIsRead() throws Exception
	{
		Thread closer = closeErrorBoxes();
		try
		{
			// This context is more specific than "/" and takes over /init.txt. The body must be
			// read to the end of the stream, because no length is sent.
			server.createContext("/init.txt", ex -> {
				byte[] data = "approot=demo;file=/app/Hello.java;file=/app/data.txt:sub;exec=Hello.java;exectype=java;".getBytes();
				ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
				ex.getResponseBody().write(data);
				ex.close();
			});
			AppletLauncher al = launcher();
			assertTrue(al.launch());
			assertTrue(al.x_process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		}
		finally
		{
			closer.interrupt();
		}
	}

	@Test
	void brokenDownloadStopsTheStart() throws Exception
	{
		Thread closer = closeErrorBoxes();
		try
		{
			// an empty file is a file too
			files.put("/app/empty.txt", "");
			files.put("/init.txt", "approot=demo;file=/app/Hello.java;file=/app/data.txt:sub;file=/app/empty.txt;exec=Hello.java;exectype=java;");
			AppletLauncher started = launcher();
			assertTrue(started.launch());
			assertTrue(started.x_process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
			assertEquals(0, new File(tmp.toFile(), "GB/demo/empty.txt").length());

			// the connection breaks off in the middle of a file
			server.createContext("/broken/", ex -> {
				ex.getResponseHeaders().add("Last-Modified", "Mon, 07 Dec 2026 10:00:00 GMT");
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write("part of the file".getBytes());
				ex.getResponseBody().flush();
				throw new RuntimeException("connection lost");
			});
			files.put("/init.txt", "approot=demo;file=/broken/data.txt;exec=Hello.java;exectype=java;");
			AppletLauncher al = launcher();
			assertFalse(al.launch());
			assertNull(al.x_process);
		}
		finally
		{
			closer.interrupt();
		}
	}

	@Test
	void fileOutsideApplicationFolderStopsTheStart() throws Exception
	{
		// Under GB/demo, "../../escape" resolves to the temporary folder's escape subfolder,
		// outside the application folder. The start must be refused, and nothing may be written
		// there.
		files.put("/init.txt", "approot=demo;file=/app/data.txt:../../escape;exec=Hello.java;exectype=java;");
		AppletLauncher al = launcher();
		assertFalse(al.launch());
		assertNull(al.x_process);
		assertFalse(new File(tmp.toFile(), "escape/data.txt").exists());
	}
}
