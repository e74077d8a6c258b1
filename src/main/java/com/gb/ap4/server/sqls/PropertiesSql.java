/*
 * Stores byte blobs in AP4_Properties, keyed by an (Id1, Id2) integer pair, and string values in
 * AP4_SystemProperties, each with an update-then-insert upsert. On top of the blob table it
 * enforces licenses for devices, users and clients. Each check first loads every row of one Id1
 * type into a static cache, answers from memory after that, and when it admits a new entry
 * rewrites that owner's whole blob through saveAllProperties, which commits. The three check
 * methods and updateInternalDevicesHash are static synchronized, so they share the class lock that
 * guards the caches.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.ps.License;
import com.gb.ap4.server.ps.LicenseException;
import com.gb.ap4.server.ps.LicenseObject;
import com.gb.ap4.server.ps.LicenseObjectClients;
import com.gb.ap4.server.ps.LicenseObjectDevices;
import com.gb.ap4.server.ps.LicenseObjectUsers;
import com.gb.ap4.server.ps.LicenseStorageObject;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DateTime;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PropertiesSql {

	public static final String SYSTEM_PROPERTY_LASTOLDRESPONSEREMOVED = "LASTOLDRESPONSEREMOVED";

	/**
	 * Cache for Id1 3, filled on first use: it maps an Integer client id to a Hashtable from
	 * device id to LicenseStorageObject, and once set it is not reloaded from the table by this
	 * class.
	 */
	static Hashtable xs_devicesPerClient = null;
	/**
	 * Same layout as the device cache, filled from Id1 1, with each inner table keyed by user
	 * name.
	 */
	static Hashtable xs_usersPerClient   = null;
	/**
	 * Flat map from client name to LicenseStorageObject, filled from Id1 2, whose rows are saved
	 * with Id2 -1 and so land directly in it.
	 */
	static Hashtable xs_clients          = null;


	public static void insertProperty(int id1,
									  int id2,
									  byte[] data,
									  SqlServer serv,
									  LogClient lc)
	throws Exception {
		String sql = "INSERT INTO AP4_Properties(Id1,id2,Prop) VALUES(?,?,?)";

		DBPreparedStatement ps = serv.getPreparedStatement(sql);

		ps.setInt(1, id1);
		ps.setInt(2, id2);
		ps.setBytes(3, data);

		ps.executeUpdate();

		ps.close();

	}

	public static int updateProperty(int id1,
									 int id2,
									 byte[] data,
									 SqlServer serv,
									 LogClient lc)
	throws Exception {
		String sql = "update AP4_Properties set Prop=? where Id1=? and id2=?";

		DBPreparedStatement ps = serv.getPreparedStatement(sql);

		// Parameter indexes follow the placeholder order in the SQL, so Prop is 1 and the two keys
		// are 2 and 3.
		ps.setInt(2, id1);
		ps.setInt(3, id2);
		ps.setBytes(1, data);

		// insertOrUpdateProperty reads this row count, where 0 means no row exists for the key
		// pair.
		int rc = ps.executeUpdate();

		ps.close();

		return rc;

	}

	public static void insertOrUpdateProperty(int id1,
											  int id2,
											  byte[] data,
											  SqlServer serv,
											  LogClient lc)
	throws Exception {
		// Update first and insert only if nothing matched; there is no commit here, so
		// saveAllProperties commits afterwards.
		int rc = updateProperty(id1, id2, data, serv, lc);
		if (rc < 1) {
			insertProperty(id1, id2, data, serv, lc);
		}
	}


	public  static byte[] readProperty(int id1,
									   int id2,
									   SqlServer serv,
									   LogClient lc)
	throws Exception {
		byte[] ret = null;

		String sql = "select Prop from  AP4_Properties where Id1=? and id2=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1, id1);
		ps.setInt(2, id2);
		ResultSet rs = ps.executeGet();
		// Only the first matching row is read, and null comes back when the key pair has no row.
		if (rs.next()) {
			ret = rs.getBytes(1);
		}

		ps.close();
		rs.close();

		return ret;
	}

	public static void deleteProperty(int id1,
									  int id2,
									  SqlServer serv,
									  LogClient lc)
	throws Exception {

		String sql = "delete from AP4_Properties where Id1=? and Id2=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setInt(1, id1);
		ps.setInt(2, id2);
		ps.executeUpdate();

		ps.close();
	}

	public static String readSystemProperty(String propertyId,	SqlServer serv, LogClient lc)
	throws Exception {
		String ret = null;
		String sql = "SELECT Value FROM AP4_SystemProperties where Id=?";
        DBPreparedStatement ps = serv.getPreparedStatement(sql);
		ps.setString(1, propertyId);

		ResultSet rs = ps.executeGet();
		// Returns null when no row has this Id.
		if (rs.next()) {
			ret = rs.getString(1);
		}
		ps.close();
		rs.close();
		return ret;
	}

    public static void insertSystemProperty(
			String propertyId, String data,
			SqlServer serv, LogClient lc) throws Exception {
		String sql = "INSERT INTO AP4_SystemProperties(Id, Value, ModificationTime) VALUES(?,?,?)";

		DBPreparedStatement ps = serv.getPreparedStatement(sql);

		ps.setString(1, propertyId);
		ps.setString(2, data);
		ps.setTimestamp(3, System.currentTimeMillis());

		ps.executeUpdate();

		ps.close();
	}

	public static int updateSystemProperty(
			String propertyId, String data,
			SqlServer serv, LogClient lc) throws Exception {
		String sql = "UPDATE AP4_SystemProperties Set Value=?, ModificationTime=? Where ID=?";

		DBPreparedStatement ps = serv.getPreparedStatement(sql);

		ps.setString(1, data);
		ps.setTimestamp(2, System.currentTimeMillis());
		ps.setString(3, propertyId);

		int rc = ps.executeUpdate();

		ps.close();

		return rc;

	}

	public static void insertOrUpdateSystemProperty(
			String propertyId, String data,
			SqlServer serv, LogClient lc)
	throws Exception {
		int rc = updateSystemProperty(propertyId, data, serv, lc);
		// Only an exact zero triggers the insert, and unlike the blob upsert this method commits
		// by itself.
		if (rc == 0) {
			insertSystemProperty(propertyId, data, serv, lc);
		}
		serv.commit();
	}

	public  static Vector readAllDevices(int clientId,
										 SqlServer serv,
										 LogClient lc)
	throws Exception {
		Vector ret = new Vector();

		String sql = "select ID2,Prop from AP4_Properties where ID1=? ";
		// A clientId of -1 selects every client's device row; any other value restricts the query
		// to that client.
		if (clientId != -1) {
			sql += " and ID2=?";
		}
		DBPreparedStatement ps = serv.getPreparedStatement(sql);
		// property type 3: devices
		ps.setInt(1, 3);
		if (clientId != -1) {
			ps.setInt(2, clientId);
		}
		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			// The parameter is reused to hold each row's ID2, so every collected element carries
			// the client id of the row it came from.
			clientId = rs.getInt(1);
			byte[] data = rs.getBytes(2);
			if (data != null) {
				// Each blob is a root element whose children are the stored entries; rows with a
				// null blob add nothing.
				BxmlElement el = BxmlElement.parseBinary(data, 0, data.length);
				Iterator it = el.getChildIterator();

				while (it.hasNext()) {
					el = (BxmlElement) it.next();
					// Each child is parsed into a LicenseStorageObject and serialized again, then
					// a child with tag 135 holding the row's client id is appended.
					LicenseStorageObject lso = new LicenseStorageObject(el, StrConversionEnv.SCE_CLIENT);
					BxmlElement elLso = lso.getBxml(StrConversionEnv.SCE_CLIENT, false);

					elLso.addChild(135, clientId, StrConversionEnv.SCE_CLIENT);

					ret.add(elLso);
				}
			}
		}
		rs.close();

		ps.close();

		return ret;
	}

	private static Hashtable readAllProperties(int property1id,
											   ClientThread ct)
	throws Exception {
		String sql = "select id2,Prop from AP4_Properties where Id1=?";

		DBPreparedStatement ps = ct.getSqlServer().getPreparedStatement(sql);

		Hashtable ret = new Hashtable();

		ps.setInt(1, property1id);

		ResultSet rs = ps.executeGet();
		while (rs.next()) {
			int clid = rs.getInt(1);
			Integer clientId = new Integer(clid);
			Hashtable ht;
			// Rows with Id2 -1 are merged straight into the outer table, keyed by entry id, and
			// other rows go into a nested table per client id. Example: Id1 2 rows saved with Id2
			// -1 give a flat name-to-object map, while an Id1 3 row with Id2 7 gives {7:
			// {deviceId: lso}}.
			if (clid != -1) {
				ht = (Hashtable) ret.get(clientId);
				if (ht == null) {
					ht = new Hashtable();
					ret.put(clientId, ht);
				}
			} else {
				ht = ret;
			}

			byte[] data = rs.getBytes(2);

			BxmlElement elroot = BxmlElement.parseBinary(data, 0, data.length);
			Iterator it = elroot.getChildIterator();
			while (it.hasNext()) {
				BxmlElement el = (BxmlElement) it.next();

				LicenseStorageObject lso = new LicenseStorageObject(el, StrConversionEnv.SCE_CLIENT);
				// An entry whose id repeats overwrites the earlier one in the same table.
				ht.put(lso.getId(), lso);
			}

		}

		rs.close();

		ps.close();

		return ret;
	}

	public static void saveAllProperties(int id1,
										 int id2,
										 Hashtable ht,
										  ClientThread ct)
	throws Exception {
		// The whole table is serialized under a new root element and written over the stored blob,
		// so the row matches the in-memory table and not just the newest entry.
		BxmlElement el = new BxmlElement(937);

		Iterator it = ht.values().iterator();
		while (it.hasNext()) {
			LicenseStorageObject lso = (LicenseStorageObject) it.next();

			el.addChild(lso.getBxml(StrConversionEnv.SCE_CLIENT, true));
		}

		// ct also serves as the LogClient, and the commit on the next line makes the upsert
		// durable.
		insertOrUpdateProperty(id1, id2, el.getBinary(null).getRealData(), ct.getSqlServer(), ct);
		ct.getSqlServer().commit();

	}


    /**
     * Replaces one client's cached device table. If the cache is still null, it is created holding
     * only this client, so checkLicenseForDevices will not load the other clients' rows later.
     */
    public static synchronized void updateInternalDevicesHash(int clientId, Hashtable devices) {
		if (xs_devicesPerClient == null) {
			xs_devicesPerClient = new Hashtable();
		}

		xs_devicesPerClient.put(clientId, devices);
	}

	public static synchronized void checkLicenseForDevices(String deviceId,
														   SBUser usr,
														   ClientThread ct)
	throws Exception {
		int licensesPerClient;
		try {
			// A missing or non-numeric limit becomes 0, and because the active count cannot be
			// below 0, every device not already known is then rejected.
			licensesPerClient = Integer.parseInt(usr.getAdditionalInfo("AP4_Clients__Licenses"));
		} catch (Exception ex) {
			licensesPerClient = 0;
		}

		Integer clientId = new Integer(usr.getClientId());
		String clientName = UserSqls.getClientName(usr.getClientId(), ct.getSqlServer(), ct);

		// Only the first call reads all device rows; later calls work from the cache.
		if (xs_devicesPerClient == null) {
			xs_devicesPerClient =
					readAllProperties(3, ct);
		}
		Hashtable devices = (Hashtable) xs_devicesPerClient.get(clientId);
		if (devices == null) {
			devices = new Hashtable();
			xs_devicesPerClient.put(clientId, devices);
		}

		// A known device is decided by its active flag alone and skips both limit checks.
		LicenseStorageObject lso = (LicenseStorageObject) devices.get(deviceId);
		if (lso != null) {
			if (lso.isActive()) {
				return;
			} else {
				throw new LicenseException("ONuO7fi1E74KLHbwD3LbJZps3ppEugl8wWfcPnfJGlg=");
			}
		}

		LicenseObjectDevices lod = (LicenseObjectDevices) License.getLic(3, clientName);
		if (lod != null) {
			// The license object receives both the table of all clients and this client's table,
			// and a false result rejects the device.
			boolean rc = lod.check(xs_devicesPerClient, devices);

			if (!rc) {
				throw new LicenseException("kn9lcS85ffFxeBRRNGhJXyEdjJAdg1G+jTQc68gWEMZlNpt+pzn4ViuBKOREL7wkqUrTGk1LcfoY31Sdn0Sap8miYndthVvNO7rnR8r3lWVg1awV0A47KDu7CSotNzQmxcvhbtFLgv/yxqKojevOpa6KJl4mBIs6UUZsOxajzqbM/BXoYWJQtZO/q26QIi1D");
			}
		}

		// Example: with a limit of 5 and 4 active devices the new device is admitted, while 5
		// active devices cause the exception.
		int activeDevices = LicenseObject.countActiveObject(devices);
		if (activeDevices >= licensesPerClient) {
			throw new LicenseException("kn9lcS85ffFxeBRRNGhJXyEdjJAdg1G+jTQc68gWEMZlNpt+pzn4ViuBKOREL7wkqUrTGk1LcfoY31Sdn0Sap8miYndthVvNO7rnR8r3lWVg1awV0A47KDu7CSotNzQmxcvhbtFLgv/yxqKojevOpa6KJl4mBIs6UUZsOxajzqbM/BXoYWJQtZO/q26QIi1D");
		}

		// jetzt koennen wir hinzufuegen
		LicenseStorageObject newlso = new LicenseStorageObject();
		newlso.setId(deviceId);

		// The command's device name is preferred as the stored description, with its device info
		// as the fallback.
		if (ct.getCommand().getDeviceName() != null) {
			newlso.setInfo(ct.getCommand().getDeviceName());
		} else {
			newlso.setInfo(ct.getCommand().getDeviceInfo());
		}

		newlso.setSourceIp(ct.getActivityLogInfo().getSourceIp());

		newlso.setCreatedOn(new DateTime(System.currentTimeMillis()));

		// The cache is updated before the save, so a save that throws leaves the device in memory.
		devices.put(deviceId, newlso);

		// Writes this client's whole device table to Id1 3, with the client id as Id2.
		saveAllProperties(3, usr.getClientId(), devices, ct);

	}

	public static synchronized void checkUsers(SBUser usr,
											   ClientThread ct)
	throws Exception {

		String clientName = UserSqls.getClientName(usr.getClientId(), ct.getSqlServer(), ct);

		Integer clientId  = new Integer(usr.getClientId());

		// Users use Id1 1 with the same per-client layout as devices, keyed by user name.
		if (xs_usersPerClient == null) {
			xs_usersPerClient =
					readAllProperties(1, ct);
		}
		Hashtable users = (Hashtable) xs_usersPerClient.get(clientId);
		if (users == null) {
			users = new Hashtable();
			xs_usersPerClient.put(clientId, users);
		}

		LicenseStorageObject lso = (LicenseStorageObject) users.get(usr.getUserName());
		if (lso != null) {
			if (lso.isActive()) {
				return;
			} else {
				throw new LicenseException("C9DkNF8yv9HtAVaw+fOknlDkid806+Qb");
			}
		}

		// Users have no numeric limit from the user's additional info; only this license object
		// can reject a new user.
		LicenseObjectUsers lou = (LicenseObjectUsers) License.getLic(
				1,
				clientName);
		if (lou != null) {
			boolean rc = lou.check(xs_usersPerClient, users);

			if (!rc) {
				throw new LicenseException("kn9lcS85fyTetNJECCjCVxJhjGMdw2G+oZOp75mTRMIjipY0N03NRAkE7nOF6bVN9dZ8W/YzLzjgDdFwxcaZyvLDk9iKEqnFCYBvNQmsNA4iesUy6JIWRm4fqmjgHkyKATmRR/IKRGIj7Cwt0A34NnhEjFJkwi6FBeyBrWegLeUK/hgsoo1E+jPo7K77mYpN");
			}
		}


		// jetzt koennen wir hinzufuegen
		LicenseStorageObject newlso = new LicenseStorageObject();
		newlso.setId(usr.getUserName());

		newlso.setInfo(ct.getActivityLogInfo().getDeviceInfo());

		newlso.setSourceIp(ct.getActivityLogInfo().getSourceIp());

		newlso.setCreatedOn(new DateTime(System.currentTimeMillis()));

		users.put(usr.getUserName(), newlso);
		// Writes the client's whole user table to Id1 1, with the client id as Id2.
		saveAllProperties(1, usr.getClientId(), users, ct);
	}

	public static synchronized void checkClients(SBUser usr,
												 ClientThread ct)
	throws Exception {


		String clientName = UserSqls.getClientName(usr.getClientId(), ct.getSqlServer(), ct);

		// Clients use Id1 2 and are saved with Id2 -1, so the loaded map is flat by client name.
		if (xs_clients == null) {
			xs_clients =
					readAllProperties(2, ct);
		}

		LicenseStorageObject lso = (LicenseStorageObject) xs_clients.get(clientName);
		if (lso != null) {
			if (lso.isActive()) {
				return;
			} else {
				throw new LicenseException("UJzf+2hH3igKLHbwD3LbJZps3ppEugl8wWfcPnfJGlg=");
			}
		}

		// The client license is fetched without a client name and checks the entire client map.
		LicenseObjectClients loc = (LicenseObjectClients) License.getLic(
				2, null);
		if (loc != null) {
			boolean rc = loc.check(xs_clients);

			if (!rc) {
				throw new LicenseException("kn9lcS85fcBwgUGOJWqVXiSkgGDlh7W+nKYm07fVAHTf2Nd6Ychje0d59CcDglTNkwv0kdD8cJNP1kg9ooQmZroarZXAEW+CCptydPrjwc/6v9cwXNL9hq/QNhbarHc1CZl9nBQ8JhlTmmd7ALE6iFWziBbxret3nFT6aFo6etjj28mKGEApcnSUHZEO/P3C");
			}
		}

		// jetzt koennen wir hinzufuegen
		LicenseStorageObject newlso = new LicenseStorageObject();
		newlso.setId(clientName);

		newlso.setInfo(ct.getActivityLogInfo().getDeviceInfo());

		newlso.setSourceIp(ct.getActivityLogInfo().getSourceIp());

		newlso.setCreatedOn(new DateTime(System.currentTimeMillis()));

		xs_clients.put(clientName, newlso);
		// Saved with Id2 -1 so that readAllProperties merges the rows back into the flat map.
		saveAllProperties(2, -1, xs_clients, ct);
	}
}
