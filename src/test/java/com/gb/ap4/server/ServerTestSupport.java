package com.gb.ap4.server;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;

import com.gb.ap4.common.transport.ApSyncServerCommunicatorConfig;
import com.gb.ap4.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Random;

/**
 * Test support: a database of its own with the shipped schema and first-login rows, a server ini
 * in a folder of its own with free ports, and the sync server started the way main starts it.
 */
public class ServerTestSupport {

	public static final String DBHOST = "127.0.0.1";
	public static final int DBPORT = 3306;

	/**
	 * Drops and creates the database, then runs the shipped schema and first-login scripts.
	 */
	public static void createDatabase(String name) throws Exception {
		// Loads the MySQL Connector/J driver class by name before the first getConnection.
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + DBHOST + ":" + DBPORT + "/?useSSL=false", "root", "");
			 Statement st = c.createStatement()) {
			// Dropped first, so rows from an earlier run never carry over.
			st.execute("DROP DATABASE IF EXISTS " + name);
			st.execute("CREATE DATABASE " + name + " CHARACTER SET utf8mb4");
		}
		// With allowMultiQueries=false, each execute runs one statement, hence runScript splits
		// the file.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + DBHOST + ":" + DBPORT + "/" + name
				+ "?useSSL=false&allowMultiQueries=false", "root", "");
			 Statement st = c.createStatement()) {
			// Paths are relative to the working directory, which must be the project root, as for
			// conf/server.ini.
			runScript(st, new File("src/main/resources/sql/ap4-mariadb.sql"));
			runScript(st, new File("src/main/resources/sql/ap4-mariadb-firstlogin.sql"));
		}
	}

	/**
	 * Ends the sessions still using the database (connections a stopped server's long-lived
	 * parts, such as the security manager, keep in this JVM), then drops it.
	 */
	public static void dropDatabase(String name) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + DBHOST + ":" + DBPORT + "/?useSSL=false", "root", "");
			 Statement st = c.createStatement()) {
			java.util.List<Long> ids = new java.util.ArrayList<Long>();
			// Leaves out this connection, which would otherwise kill itself.
			try (java.sql.PreparedStatement ps = c.prepareStatement(
					"select ID from information_schema.PROCESSLIST where DB=? and ID<>CONNECTION_ID()")) {
				ps.setString(1, name);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
				}
			}
			for (Long id : ids) {
				try {
					// A session may end between the select and KILL; that failure is ignored.
					st.execute("KILL " + id);
				} catch (Exception ex) {
					// already gone
				}
			}
			// a connection left in a transaction would make the drop wait: fail instead
			st.execute("SET SESSION lock_wait_timeout=20");
			st.execute("DROP DATABASE IF EXISTS " + name);
		}
	}

	/**
	 * Runs a script as the mariadb client would: statements end with the current delimiter,
	 * which DELIMITER lines change; "--" lines are comments.
	 */
	static void runScript(Statement st, File f) throws Exception {
		String delimiter = ";";
		StringBuilder sb = new StringBuilder();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String t = line.trim();
			// Blank and "--" lines are skipped only between statements; inside a statement they
			// are kept as written.
			if (sb.length() == 0 && (t.length() == 0 || t.startsWith("--"))) {
				continue;
			}
			if (t.toUpperCase().startsWith("DELIMITER ")) {
				// "DELIMITER $$" sets "$$". The DELIMITER line itself is never sent.
				delimiter = t.substring(10).trim();
				continue;
			}
			sb.append(line).append('\n');
			// A statement ends only at a line ending with the delimiter, which is cut off before
			// sending. Text left without one at the end of the file is not run.
			if (t.endsWith(delimiter)) {
				String sql = sb.toString().trim();
				sql = sql.substring(0, sql.length() - delimiter.length());
				if (sql.trim().length() > 0) {
					st.execute(sql);
				}
				sb.setLength(0);
			}
		}
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system pick an unused port. Closing the socket leaves that port free for
		// the server to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Writes server.ini into dir from conf/server.ini, for the database db on dbPort and the
	 * sync server on port; folders and the shutdown file are under dir, the cache is off.
	 */
	public static File writeIni(Path dir, String db, int dbPort, int port) throws Exception {
		// A relative path, read from the working directory.
		String ini = new String(Files.readAllBytes(new File("conf/server.ini").toPath()), StandardCharsets.UTF_8);
		String d = dir.toAbsolutePath().toString().replace('\\', '/');
		ini = set(ini, "Shutdownfile", d + "/shutdown.now");
		ini = set(ini, "TransactionFolder", d + "/transactions");
		ini = set(ini, "TmpFolder", d + "/tmp");
		ini = set(ini, "SSSFolder", d + "/SSS");
		ini = set(ini, "ProductsUpdateFolder", d + "/ProductUpdates");
		ini = set(ini, "LogPath", d + "/log");
		ini = set(ini, "CacheSize", "0");
		ini = set(ini, "Base", db);
		ini = set(ini, "Port", "" + dbPort);
		ini = set(ini, "BindIp0", "127.0.0.1");
		ini = set(ini, "BindPort0", "" + port);
		ini = set(ini, "TimeoutOnExit", "5000");
		File f = dir.resolve("server.ini").toFile();
		Files.write(f.toPath(), ini.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String set(String ini, String key, String value) {
		// (?m) makes ^ and $ match at each line, so every line starting with key= gets the value.
		// quoteReplacement keeps backslashes and $ in values literal. key itself is used as a
		// regex.
		String out = ini.replaceAll("(?m)^" + key + "=.*$", java.util.regex.Matcher.quoteReplacement(key + "=" + value));
		// A key not in the file throws, so a renamed key fails the test instead of silently
		// keeping the shipped value. A line that already had the value leaves out equal to ini but
		// passes the contains check.
		if (out.equals(ini) && !ini.contains("\n" + key + "=")) {
			throw new IllegalStateException("Key " + key + " is not in conf/server.ini");
		}
		return out;
	}

	/**
	 * Starts Server.main(args) on a thread of its own and waits until the server runs (status 1)
	 * or has ended (status 3).
	 */
	public static Thread startServer(String... args) throws Exception {
		// The singleton may still hold an earlier server; the wait below accepts only a new
		// instance.
		Server old = Server.getInstance();
		// a server process starts with empty user and licence caches and no security manager; an
		// earlier test class's server in this JVM filled them from its own database (devices count per client)
		for (String f : new String[] { "PropertiesSql.xs_devicesPerClient", "PropertiesSql.xs_usersPerClient",
				"PropertiesSql.xs_clients", "UserSqls.xs_clientsHash1", "UserSqls.xs_userHash1", "UserSqls.xs_userHash2" }) {
			// Each name is Class.field in com.gb.ap4.server.sqls; that static field is set to
			// null.
			Field fd = Class.forName("com.gb.ap4.server.sqls." + f.substring(0, f.indexOf('.')))
					.getDeclaredField(f.substring(f.indexOf('.') + 1));
			fd.setAccessible(true);
			fd.set(null, null);
		}
		Field sec = Class.forName("com.gb.ap4.server.commands.OCSecurityRequest").getDeclaredField("xs_securityInited");
		sec.setAccessible(true);
		// Makes the security manager set up again, against this server's database.
		sec.set(null, false);
		Thread t = new Thread(() -> Server.main(args), "ServerMain");
		t.start();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Server s = Server.getInstance();
			// Returns on status 1 or 3 of a new instance; callers check which one they got.
			if (s != null && s != old && (s.getStatus() == 1 || s.getStatus() == 3)) {
				return t;
			}
			// main ended without creating a server: fail at once instead of waiting out the 60 s.
			if (!t.isAlive() && (s == null || s == old)) {
				throw new IllegalStateException("Server.main ended without a server");
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("Server did not start");
	}

	/**
	 * Stops the server main started, when it still runs (status 2 asks it to stop), waiting for it up to 30 s.
	 */
	public static void stopServer(Thread main) throws Exception {
		Server s = Server.getInstance();
		// Nothing is done for a server already at status 3. A server still running after 30 s is
		// left as is, without a failure.
		if (main != null && s != null && s.getStatus() != 3) {
			s.setStatus(2);
			main.join(30000);
		}
	}

	/**
	 * The project's client settings for the server on this machine at port: no proxy, 60 s
	 * socket timeout, keeping the session password the server gives.
	 */
	public static ApSyncServerCommunicatorConfig client(final int port, final String user, final String pwd, final String deviceId) {
		return new ApSyncServerCommunicatorConfig() {
			// Kept per config object, so each client(...) call starts without a session password.
			byte[] sessPwd;
			public String getSyncServerIp() { return "127.0.0.1"; }
			public int getSyncServerPort() { return port; }
			public String getSyncUserName() { return user; }
			public String getSyncPassword() { return pwd; }
			public String getProxyIp() { return null; }
			public String getProxyPort() { return null; }
			public String getProxyUsername() { return null; }
			public String getProxyPwd() { return null; }
			public boolean getUseProxy() { return false; }
			public String getDeviceId() { return deviceId; }
			public long getSocketTimeout() { return 60000; }
			public byte[] getSessionPassword() { return sessPwd; }
			public void setSessionPassword(byte[] p) { sessPwd = p; }
		};
	}

	/** A log client that only gives back the message. */
	public static final LogClient LC = new LogClient() {
		public String log(int status, String message) { return message; }
		public String error(String message) { return message; }
		public String error(String message, Throwable e) { return message; }
	};

	/**
	 * Sends raw bytes to the server by HTTP POST (GET when data is null) and gives the answer.
	 */
	public static byte[] http(int port, String path, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", port, path).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(60000);
		if (data != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream os = c.getOutputStream()) {
				os.write(data);
			}
		}
		// getInputStream throws for HTTP error statuses, so such answers reach the caller as
		// exceptions.
		try (InputStream is = c.getInputStream()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			is.transferTo(bos);
			return bos.toByteArray();
		}
	}

	public static BxmlElement parse(byte[] rsp, byte[] pwd) throws Exception {
		BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp, 0, rsp.length);
		// pwd is null for a packet sent without encryption.
		return BxmlBinaryData.parseBinaryData(rsp, 0, rsp.length, hdr, pwd);
	}

	/**
	 * ClientThread checks the licence when Util's random draw below 1000 is under 20, and the
	 * refusing licence stand-in then ends the JVM: a test fixes the draw to 999 for itself (and
	 * puts the returned Random back with setRnd when done).
	 */
	public static Random fixLicenceDraw() throws Exception {
		return setRnd(new Random() {
			public int nextInt(int bound) {
				// Only bound 1000 is fixed. 999 is never under 20, so the check never runs; other
				// bounds still draw at random.
				return bound == 1000 ? 999 : super.nextInt(bound);
			}
		});
	}

	public static Random setRnd(Random r) throws Exception {
		// A static field, so the change applies to the whole JVM until set back.
		Field f = Util.class.getDeclaredField("rnd");
		f.setAccessible(true);
		Random old = (Random) f.get(null);
		f.set(null, r);
		return old;
	}

	public static void deleteTree(Path p) throws Exception {
		if (p == null || !p.toFile().exists()) {
			return;
		}
		try (java.util.stream.Stream<Path> s = Files.walk(p)) {
			// Reverse order puts children before their folders. A failed delete is ignored.
			s.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}
}
