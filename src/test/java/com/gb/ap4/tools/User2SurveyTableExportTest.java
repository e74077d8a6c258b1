/*
 * Runs User2SurveyTableExport against a local MariaDB server. schema() recreates a database
 * holding the two tables and three survey assignments. The test then runs the export twice and
 * compares the ap4_security rows, as serialized by rights(), after each run, so the second run
 * must add nothing.
 */
package com.gb.ap4.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** User2SurveyTableExport against MariaDB (127.0.0.1:3306, root): database ap4test_tools with the two tables it uses. */
class User2SurveyTableExportTest
{
	static final String DB = "ap4test_tools";

	static Connection connect(String db) throws Exception
	{
		// Loading this Connector/J driver class registers it with DriverManager before the first
		// getConnection.
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db + "?useSSL=false", "root", "");
	}

	@BeforeAll
	static void schema() throws Exception
	{
		// An empty database name connects to the server without a default database, so the
		// statements below qualify each table with DB.
		try (Connection c = connect(""); Statement st = c.createStatement())
		{
			// Dropping the database first makes each run start from these three rows, whatever an
			// earlier run left behind.
			st.executeUpdate("DROP DATABASE IF EXISTS " + DB);
			st.executeUpdate("CREATE DATABASE " + DB);
			st.executeUpdate("CREATE TABLE " + DB + ".ap4_security (Id INT AUTO_INCREMENT PRIMARY KEY, RightholderId INT NOT NULL,"
				+ " RightholderType INT NOT NULL, ObjectType INT NOT NULL, ObjectId INT NOT NULL, Rights INT NOT NULL DEFAULT 0)");
			st.executeUpdate("CREATE TABLE " + DB + ".ap4_users2survey (ClientId INT NULL, UserId INT NOT NULL, SurveyId INT NOT NULL,"
				+ " Sync INT NOT NULL DEFAULT 1, SyncData INT NOT NULL DEFAULT 1)");
			// The three rows are user 5 syncing survey 7, user 6 not syncing survey 8 (Sync 0),
			// and a row with UserId -1.
			st.executeUpdate("INSERT INTO " + DB + ".ap4_users2survey(ClientId, UserId, SurveyId, Sync) VALUES (1,5,7,1),(1,6,8,0),(1,-1,9,1)");
		}
	}

	String rights() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Ordering by the auto-increment Id lists the rows in insertion order, so the compared
		// string does not depend on the server's row order.
		try (Connection c = connect(DB); Statement st = c.createStatement();
			ResultSet rs = st.executeQuery("SELECT RightholderId, RightholderType, ObjectType, ObjectId, Rights FROM ap4_security ORDER BY Id"))
		{
			// Each row becomes "holder,holderType,objectType,objectId,rights;".
			while (rs.next())
				sb.append(rs.getInt(1)).append(',').append(rs.getInt(2)).append(',').append(rs.getInt(3)).append(',')
					.append(rs.getInt(4)).append(',').append(rs.getInt(5)).append(';');
		}
		return sb.toString();
	}

	@Test
	void assignmentsBecomeSecurityRowsOnce() throws Exception
	{
		// The arguments are positional: host, port, database, user and password.
		String[] args = {"127.0.0.1", "3306", DB, "root", ""};
		new User2SurveyTableExport(args);
		// user 5 syncs survey 7: all rights; user 6 does not sync survey 8: all but bit 0x40; UserId -1 dropped
		String expected = "5,1,4,7," + Integer.MAX_VALUE + ";6,1,4,8," + (Integer.MAX_VALUE & ~0x40) + ";";
		// For user 6 the rights are Integer.MAX_VALUE & ~0x40 = 2147483647 - 64 = 2147483583.
		assertEquals(expected, rights());
		new User2SurveyTableExport(args); // a rerun adds nothing
		assertEquals(expected, rights());
	}
}
