package com.gb.ap4.server.commands;

import static com.gb.ap4.server.ServerTestSupport.LC;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.server.ServerTestSupport;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.CacheSql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.FilterField;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TVTableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped MariaDB schema, its first-login rows and the stored procedures, used through the
 * server's own SQL classes on a database of its own.
 */
class SchemaSqlTest {

	static final String DB = "ap4test_cmds_sql";

	static SqlServer serv;

	@BeforeAll
	static void createDatabase() throws Exception {
		ServerTestSupport.createDatabase(DB);
		// root with an empty password on the port the test database was made on.
		serv = SqlServer.createSqlServer(ServerTestSupport.DBHOST, "" + ServerTestSupport.DBPORT, "root", "", DB,
				"com.gb.ap4.server.sqlbase.mysql.MySqlServer");
		serv.connect("SchemaSqlTest", LC);
	}

	@AfterAll
	static void dropDatabase() throws Exception {
		if (serv != null) {
			// Rolls back first, so an uncommitted change left by a failed test is discarded before
			// the database is dropped.
			serv.rollback();
			serv.close();
		}
		ServerTestSupport.dropDatabase(DB);
	}

	/** The first-login user holds the digest clients send at login. */
	@Test
	void firstLoginUserHoldsClientDigest() throws Exception {
		SBUser usr = UserSqls.getSBUser("admin", serv, LC);
		assertNotNull(usr);
		assertEquals(1, usr.getUserId());
		assertEquals(1, usr.getClientId());
		// The stored password is the digest PWDUtil makes from name and password, not the plain
		// text.
		assertEquals(PWDUtil.getMd5ForPwd("admin", "admin"), usr.getPwd());
		assertEquals("Default", UserSqls.getClientName(1, serv, LC));

		// the cache validator reloads a table when its checksum moves
		int before = CacheSql.getChecksum("AP4_Clients", serv);
		assertEquals(before, CacheSql.getChecksum("AP4_Clients", serv));
		// Not committed: the same connection sees the new checksum, and the rollback below
		// restores the row.
		serv.getStatement().executeUpdate("update ap4_clients set Licenses=11 where ClientId=1");
		assertNotEquals(before, CacheSql.getChecksum("AP4_Clients", serv));
		serv.rollback();
	}

	/** A server on a Turkish default locale: its lower-cased SQL keeps the i of UserId, IS and Id. */
	@Test
	void sqlRunsOnTurkishLocale() throws Exception {
		Locale saved = Locale.getDefault();
		// Set process-wide, so the finally block must restore it before other tests run.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			SBUser usr = UserSqls.getSBUser("admin", serv, LC);
			assertNotNull(usr);
			assertEquals(1, usr.getUserId());
			java.sql.ResultSet rs = serv.getStatement().executeQuery("SELECT ClientId FROM AP4_Clients WHERE ClientId=1");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			rs.close();
		}
		finally {
			Locale.setDefault(saved);
		}
	}

	/**
	 * Table variable rows through the ap4sp_ procedures: new ids and timestamps, update, removal
	 * flag, counts, reads after a client timestamp and the filter field.
	 */
	@Test
	void tableVariableProceduresKeepTimestampsAndCounts() throws Throwable {
		int tv = 7;
		// Table variable 7 has to exist as a project row before the procedures write rows for it.
		serv.getStatement().executeUpdate("insert into ap4_projects(Id, Type, Name, Flags, Uin, LockedBy) values (7, 819, 'tv', 0, 'TV7', -1)");
		TVTableRow r1 = new TVTableRow();
		TVTableRow r2 = new TVTableRow();
		// The procedures fill the id and timestamp into the row objects.
		TableVariableSql.createNewRow(tv, r1, new byte[] {1, 2}, "north", serv, LC);
		TableVariableSql.createNewRow(tv, r2, new byte[] {3}, "south", serv, LC);
		assertTrue(r2.getId() > r1.getId());
		assertEquals(r1.getTimestamp() + 1, r2.getTimestamp());

		TableVariableSql.updateRow(tv, r1, r1.getId(), 0, new byte[] {9}, "north", serv, LC);
		assertEquals(r2.getTimestamp() + 1, r1.getTimestamp());
		// Flag 2 marks the row as removed; the counts below leave it out.
		TableVariableSql.updateRowFlags(tv, r2.getId(), 2, serv, LC);
		serv.commit();

		assertEquals(Long.valueOf(4), TableVariableSql.readTvarsMaxTimestamps("7", serv, LC).get(7));
		Hashtable<Integer, Long> counts = TableVariableSql.readTvarsRowcount("7", serv, LC);
		// Only r1 is counted; r2 carries the removal flag.
		assertEquals(Long.valueOf(1), counts.get(7));
		// Only r1 was stored with the filter value "north".
		assertEquals(1, TableVariableSql.readTvarsRowcountWithFilterFields(tv, new FilterField("region", "north"), serv, LC));
		assertEquals(2, TableVariableSql.readTvarsRowcountToSynchronize(tv, 2, null, serv, LC));
		// After timestamp 2 both rows count; with -1 only the live row r1 counts.
		assertEquals(1, TableVariableSql.readTvarsRowcountToSynchronize(tv, -1, null, serv, LC));

		// rows after timestamp 2 in timestamp order; the removed one is skipped but passed
		BxmlElement rows = new BxmlElement(861);
		// 1 << 20 is 1048576.
		long last = TableVariableSql.readData(tv, 2, 1 << 20, false, true, rows, null, StrConversionEnv.SCE_CLIENT, serv, LC);
		assertEquals(4, last);
		assertEquals(1, rows.getChildCount());
		assertTrue(TableVariableSql.isRowExist(tv, r1.getId(), serv, LC));

		int session = TableVariableSql.getNextUniqId(serv, LC);
		// Depends on the counter of a newly made database; the image test passes its own session
		// id (77) and takes none from the counter.
		assertEquals(3, session);
	}

	/** The SQLite image is stored in chunks and read back by session and offset. */
	@Test
	void tableVariableImageChunksReadBack() throws Exception {
		File f = Files.createTempFile("tvimage", ".db").toFile();
		// Each byte is the low 8 bits of its index, so a read from a wrong offset gives different
		// bytes.
		byte[] data = new byte[300000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(data);
		}
		Project p = new Project(819);
		p.setId(8);
		// Keyed by engine "sqlite", project id 8 and 5; getExistingSessionId below looks it up by
		// the same three values.
		TableVariableSql.saveTableVariableImage("sqlite", 5, 77, f.getPath(), p, "dev1", serv, null);
		serv.commit();
		int[] found = TableVariableSql.getExistingSessionId("sqlite", 8, 5, null, serv);
		assertEquals(77, found[TableVariableSql.SESSIONID]);
		assertEquals(data.length, found[TableVariableSql.DATASIZE]);
		// 300000 - 262144 = 37856 bytes, the tail of the image after the first 262144.
		byte[] second = TableVariableSql.readTableVariableImage(77, 262144, data.length - 262144, serv, LC);
		byte[] expected = new byte[data.length - 262144];
		System.arraycopy(data, 262144, expected, 0, expected.length);
		assertArrayEquals(expected, second);
		f.delete();
	}
}
