/*
 * Copies user-to-survey assignments from the AP4_Users2Survey table into rights rows of
 * AP4_Security over one JDBC connection. The constructor connects with the five command-line
 * values and reads every assignment into x_user2survdata. It then walks that list: a row with a
 * real survey id gets one ObjectType 4 rights row unless a matching row already exists, and a row
 * whose survey id is -1 gets one full-rights row for each of the twenty object types. All steps
 * share x_conn, which must be set before any reader or writer runs. An exception stops the run
 * before commit and close, and is only printed.
 */
package com.gb.ap4.tools;

import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

public class User2SurveyTableExport {
	
	/**
	 * Parallel to REQ_RIGHTS: insertRightsForOneUser reads both arrays with the same index, so the
	 * two must keep the same length (twenty here).
	 */
	static int[] REQ_OBJECTTYPES = new int[] { 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
	/**
	 * Integer.MAX_VALUE sets every bit except the sign bit, so each object type is granted every
	 * right bit, including the 0x40 sync bit.
	 */
	static int[] REQ_RIGHTS = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
	
	/**
	 * One user/survey pair as read from a table row; x_sid is -1 when the row applies to the user
	 * across all object types.
	 */
	class UserSurveySync {
		int x_uid;
		int x_sid;
		boolean x_sync;
	} 
	
	Connection x_conn;
	/**
	 * Filled by readUser2SurveyTable and consumed by insertData2security; list order is the order
	 * in which rows are inserted.
	 */
	Vector x_user2survdata = new Vector();
	
	/**
	 * The arguments come in the order ip, port, dbname, username, pwd, which differs from the
	 * order createSqlServer takes them in. The server class name comes from the "sqlserver" system
	 * property, with the MySQL class as the default.
	 */
	public User2SurveyTableExport(String[] args) {
		String ip = args[0];
		String port = args[1];
		String dbname = args[2];
		String username = args[3];
		String pwd = args[4];
		
		try{
			System.out.println("Connecting to server");
			SqlServer server = SqlServer.createSqlServer(ip, port, username, pwd, dbname, System.getProperty("sqlserver", "com.gb.ap4.server.sqlbase.mysql.MySqlServer"));
			server.connect("", null);
			x_conn = server.getConnection();
			
			System.out.println("Read data");
			// Reading must finish before inserting, since insertData2security only iterates the
			// list that this call fills.
			readUser2SurveyTable();
			insertData2security();
			
			x_conn.commit();
			x_conn.close();
			x_conn = null;
			System.out.println("Done.");
		}
		catch(Exception ex) {
			System.out.println("Error: "  + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	void insert2User2SurveyTable() throws Exception {
		Iterator it = x_user2survdata.iterator();
		PreparedStatement ps = x_conn.prepareStatement("INSERT INTO AP4_Users2Survey(ClientId, UserId, SurveyId, Sync) VALUES(?,?,?,?)");
		while (it.hasNext()) {
			UserSurveySync uss = (UserSurveySync)it.next();
			ps.setInt(1, 8);
			ps.setInt(2, uss.x_uid);
			ps.setInt(3, uss.x_sid);
			ps.setInt(4, uss.x_sync ? 1 : 0);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	void readSecurityTable() throws Exception {
		String sql = "SELECT RightholderId,  ObjectId, Rights FROM AP4_Security where ObjectId!=-1 and RightholderType=1 and ObjectType=4";
		PreparedStatement ps = x_conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			UserSurveySync uss = new UserSurveySync();
			uss.x_sid = rs.getInt(2);
			uss.x_uid = rs.getInt(1);
			// bit 0x40 of the rights marks synchronization
			uss.x_sync = (rs.getInt(3) & 0x40) != 0;
			
			x_user2survdata.add(uss);
		}
	}
	
	void insertData2security() throws Exception {
		Iterator it = x_user2survdata.iterator();
		while (it.hasNext()) {
			UserSurveySync uss = (UserSurveySync)it.next();
			
			// A survey id of -1 marks a user-wide assignment, which takes the else branch and gets
			// rights rows for every object type.
			if (uss.x_sid != -1) {
				System.out.println("Insert new data for Uid=" + uss.x_uid + " and Sid=" + uss.x_sid);
				
				if (recordExists(uss)) {
					System.out.println("SKIP : Uid=" + uss.x_uid + " and Sid=" + uss.x_sid);
					continue;
				}
				
				insertNew(uss);
			}
			else {
				System.out.println("Insert new data for Uid=" + uss.x_uid);
				
				insertRightsForOneUser(uss.x_uid);
			}	
		}
	}
	
	/**
	 * Batches one row per entry of REQ_OBJECTTYPES, each with RightholderType 1 and ObjectId -1,
	 * and sends them in one executeBatch call.
	 */
	void insertRightsForOneUser(int uid) throws Exception {
		String sql = "insert into AP4_Security(RightholderId, RightholderType, ObjectType,ObjectId, Rights) values (?,?,?,?,?)";
		PreparedStatement ps = x_conn.prepareStatement(sql);
		for (int i = 0 ; i < REQ_OBJECTTYPES.length; i++) {
			ps.setInt(1, uid);
			ps.setInt(2, 1);
			ps.setInt(3, REQ_OBJECTTYPES[i]);
			ps.setInt(4, -1);
			ps.setInt(5, REQ_RIGHTS[i]);
			ps.addBatch();
		} 
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * Looks for a row with the same key that insertNew writes (uid, RightholderType 1, ObjectType
	 * 4, sid); the result is true as soon as any such row exists.
	 */
	boolean recordExists(UserSurveySync uss) throws Exception {
		String sql = "select id from AP4_Security where RightholderId=? and RightholderType=? and ObjectType=? and ObjectId=?";
		PreparedStatement ps = x_conn.prepareStatement(sql);
		ps.setInt(1, uss.x_uid);
		ps.setInt(2, 1);
		ps.setInt(3, 4);
		ps.setInt(4, uss.x_sid);
		ResultSet rs = ps.executeQuery();
		boolean ret = rs.next();
		rs.close();
		ps.close();
		
		return ret;
	}
	
	void insertNew(UserSurveySync uss) throws Exception {
		String sql = "insert into AP4_Security(RightholderId, RightholderType, ObjectType,ObjectId, Rights) values (?,?,?,?,?)";
		PreparedStatement ps = x_conn.prepareStatement(sql);
		ps.setInt(1, uss.x_uid);
		ps.setInt(2, 1);
		ps.setInt(3, 4);
		ps.setInt(4, uss.x_sid);
		// A synced pair gets all rights; otherwise bit 0x40 is cleared, so the value is 0x7FFFFFFF
		// & ~0x40 = 0x7FFFFFBF.
		if (uss.x_sync)
			ps.setInt(5, Integer.MAX_VALUE);
		else
			ps.setInt(5, Integer.MAX_VALUE & ~0x40);
		ps.executeUpdate();
		ps.close();
	}
	
	void readAllUsers() throws Exception {
		String sql = "select UserId from AP4_Users";
		PreparedStatement ps = x_conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int uid = rs.getInt(1);
			UserSurveySync uss = new UserSurveySync();
			uss.x_sid = -1;
			uss.x_uid = uid;
			
			x_user2survdata.add(uss);
		}
		rs.close();
		ps.close();
	}
	
	/**
	 * Only a Sync value of exactly 1 counts as synced; 0, 2 or any other value gives false.
	 */
	void readUser2SurveyTable() throws Exception {
		String sql = "SELECT UserId, SurveyId, Sync FROM AP4_Users2Survey";
		PreparedStatement ps = x_conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int uid = rs.getInt(1);
			int sid = rs.getInt(2);
			int sync = rs.getInt(3);
			
			// Rows with UserId -1 are dropped and never reach the security table.
			if (uid == -1)
				continue;
			
			UserSurveySync uss = new UserSurveySync();
			uss.x_sid = sid;
			uss.x_sync = sync == 1 ? true : false;
			uss.x_uid = uid;
			
			x_user2survdata.add(uss);
		}
		rs.close();
		ps.close();
	}
	
	public static void main(String[] args) {
		// Anything other than exactly five arguments prints the usage and exits with status 0
		// before connecting.
		if (args.length != 5) {
			System.out.println("Usage: User2SurveyTableExport <ip> <port> <dbname> <username> <pwd>");
			System.exit(0);
		}
		
		new User2SurveyTableExport(args);
	}
}
