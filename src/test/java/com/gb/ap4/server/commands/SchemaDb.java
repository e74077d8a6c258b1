package com.gb.ap4.server.commands;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Creates a test database on the local MariaDB from the schema files shipped in
 * src/main/resources/sql (DELIMITER blocks included), the way the mariadb client loads them.
 */
final class SchemaDb {

	static final String HOST = "127.0.0.1";
	static final int PORT = 3306;

	private SchemaDb() {
	}

	static void create(String dbName) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?user=root&password=")) {
			try (Statement st = c.createStatement()) {
				st.execute("DROP DATABASE IF EXISTS " + dbName);
				st.execute("CREATE DATABASE " + dbName + " CHARACTER SET utf8mb4");
				st.execute("USE " + dbName);
				run(st, "/sql/ap4-mariadb.sql");
				run(st, "/sql/ap4-mariadb-firstlogin.sql");
			}
		}
	}

	private static void run(Statement st, String resource) throws Exception {
		InputStream in = SchemaDb.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("Missing resource " + resource);
		}
		String delimiter = ";";
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				String t = line.trim();
				if (sb.length() == 0 && (t.isEmpty() || t.startsWith("--"))) {
					continue;
				}
				if (t.toUpperCase().startsWith("DELIMITER ")) {
					delimiter = t.substring(10).trim();
					continue;
				}
				if (t.endsWith(delimiter)) {
					sb.append(line, 0, line.lastIndexOf(delimiter));
					st.execute(sb.toString());
					sb.setLength(0);
				} else {
					sb.append(line).append('\n');
				}
			}
		}
	}
}
