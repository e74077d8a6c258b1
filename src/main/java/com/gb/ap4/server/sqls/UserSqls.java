/*
 * Reads user and client rows from the AP4_Users and AP4_Clients tables through a SqlServer and
 * fills SBUser and SBClient objects. Login runs one joined query whose extra columns are aliased
 * as table__column, then copies each of them into the user's additional-info map by that alias.
 * Name and id lookups go through static hashtables that map in both directions; their methods are
 * static synchronized, so they share one class-wide lock. Other methods list a client's users,
 * change a password, read a client row and load a user's filter fields.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.SBClient;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.FilterField;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class UserSqls
{
	/**
	 * Client id (Integer) to client name, filled by getClientName and created on its first call.
	 */
	static Hashtable		xs_clientsHash1	= null;

	/**
	 * Cache from user id (Integer) to user name; xs_userHash2 holds the reverse mapping, and
	 * addUserInfo2Hash writes both so they stay in step.
	 */
	static Hashtable		xs_userHash1	= new Hashtable();
	static Hashtable		xs_userHash2	= new Hashtable();

	/**
	 * Each name becomes the select alias and additional-info key "AP4_Users__<name>". The order
	 * fixes result-set positions: these 34 columns take positions 8 to 41.
	 */
	private static final String[]	ADDITIONALUSERFIELDS	= { "ClientId", "UserId", "UserName", "UserPassword", "AccessGroupId", "QuestionId", "Answer", "UserRights", "Status", "UserFirstName", "UserLastName", "WorkPhone", "HomePhone", "MobilePhone", "OtherPhone", "Fax", "Title", "Department", "Language", "Timezone", "DateFormat", "TimeFormat", "Address", "City", "State", "Zip", "Country", "CreatedOn", "CreatedBy", "ModifiedOn", "ModifiedBy", "DeletedBy", "DeletedOn", "Purged" };

	/**
	 * These 12 client columns follow the user columns in the login query, at positions 42 to 53,
	 * with keys of the form "AP4_Clients__<name>".
	 */
	private static final String[]	ADDITIONALCLIENTFIELDS	= { "ClientId", "ClientName", "CreatedOn", "CreatedBy", "StorageLimit", "Status", "ModifiedOn", "ModifiedBy", "Licenses", "DeletedBy", "DeletedOn", "Purged" };

	// .......................................................................................
	// .......................................................................................
	// Login
	// .......................................................................................
	// .......................................................................................
	public static SBUser sbLogin(SBUser usr, SqlServer serv, String username, String password, ClientThread ct) throws Exception
	{
		// On a password mismatch this counter is raised to 1 and passed on; the status branch runs
		// only when maxFailedAttempts is positive.
		int failedAttempts = 0;
		int maxFailedAttempts = -1;
		boolean bpwdOK = false;

		// The fixed select list has seven columns, so the added fields start at column 8. Each
		// getAdditionalFieldNames result begins with a comma and joins onto that list.
		String sql = "select AP4_Users.ClientId, UserId, UserPassword, UserRights, AP4_Users.Status, AP4_Clients.Licenses,AP4_Clients.Status as ClientStatus " + getAdditionalFieldNames("AP4_Users", ADDITIONALUSERFIELDS) + getAdditionalFieldNames("AP4_Clients", ADDITIONALCLIENTFIELDS) + " from AP4_Users,AP4_Clients " + "where UserName=? and AP4_Clients.ClientId=AP4_Users.ClientId";

		// These values are set before the query, so a user name with no row still comes back with
		// them set and isLoggedIn false.
		usr.setUserName(username);
		usr.setPwd(password);
		usr.setIsLoggedIn(false);

		DBPreparedStatement ps = serv.getPreparedStatement(sql);

		ps.setString(1, username);
		ResultSet rs = ps.executeGet();
		if (rs.next())
		{
			usr.setUserId(rs.getInt("UserId"));

			usr.setClientId(rs.getInt("ClientId"));

			// Plain string equality against the stored value; a null stored password gives false.
			bpwdOK = password.equals(rs.getString("UserPassword"));

			usr.setIsLoggedIn(bpwdOK);

			usr.setUserRights((int) rs.getLong("UserRights"));

			usr.setStatus(rs.getInt("Status"));

			usr.setClientStatus(rs.getInt("ClientStatus"));

			for (int i = 0; i < ADDITIONALUSERFIELDS.length; ++i)
			{
				addAdditionalInfo(8 + i, "AP4_Users", ADDITIONALUSERFIELDS[i], rs, usr);
			}

			int offset = 8 + ADDITIONALUSERFIELDS.length;
			for (int i = 0; i < ADDITIONALCLIENTFIELDS.length; ++i)
			{
				addAdditionalInfo(offset + i, "AP4_Clients", ADDITIONALCLIENTFIELDS[i], rs, usr);
			}

			// Any status other than 1 on the user or client returns here with the fields filled
			// but no device UIN read.
			if (usr.getStatus() != 1 || usr.getClientStatus() != 1)
			{
				ps.close();
				rs.close();
				return usr;
			}

			if (usr.getIsLoggedIn())
			{
				readDeviceUin(usr, serv, ct);
			}

			ps.close();
			rs.close();
			// A match resets the counter only when it is non-zero, so a normal successful login
			// does not write.
			if (bpwdOK == false)
			{
				failedAttempts++;
				if (maxFailedAttempts > 0)
				{
					usr.setStatus(failedAttempts > maxFailedAttempts ? 2 : 1);
				}
				updateFailedAttempts(usr, failedAttempts, serv, ct);
			}
			else
			{
				if (failedAttempts != 0)
				{
					failedAttempts = 0;
					updateFailedAttempts(usr, failedAttempts, serv, ct);
				}
			}
		}
		else
		{
			rs.close();
			ps.close();
		}

		return usr;
	}

	/**
	 * The column type is read by position but the value by alias label, so columnOffset and name
	 * must point at the same column. Timestamps are stored as CommonSql byte data; other values
	 * become strings, with SQL NULL turned into "".
	 */
	private static void addAdditionalInfo(int columnOffset, String prefix, String name, ResultSet rs, SBUser usr) throws Exception
	{
		ResultSetMetaData rsm = rs.getMetaData();
		String fieldName = prefix + "__" + name;
		int type = rsm.getColumnType(columnOffset);
		if (type == Types.TIMESTAMP)
		{
			usr.addAdditionalInfo(fieldName, (CommonSql.getDateTime(rs, fieldName)).getBytesData());
		}
		else
		{
			String value = rs.getString(fieldName);
			if (value == null || rs.wasNull() == true)
			{
				value = "";
			}
			usr.addAdditionalInfo(fieldName, value);
		}
	}

	/**
	 * Example: prefix "AP4_Users" and names {"UserId"} give ",AP4_Users.UserId AS
	 * AP4_Users__UserId"; an empty array gives "".
	 */
	private static String getAdditionalFieldNames(String prefix, String[] names)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < names.length; ++i)
		{
			sb.append(',');
			sb.append(prefix);
			sb.append('.');
			sb.append(names[i]);
			sb.append(" AS ");
			sb.append(prefix);
			sb.append("__");
			sb.append(names[i]);
		}

		return sb.toString();
	}

	// .......................................................................................
	// .......................................................................................
	// getSBUser
	// .......................................................................................
	// .......................................................................................
	public static SBUser getSBUser(String username, SqlServer server, LogClient lc) throws Exception
	{
		// Rows with DeletedOn set are skipped, unlike sbLogin and getUserId.
		String sql = "select UserPassword, UserId, ClientId from AP4_Users where Username = ? and DeletedOn is null";
		PreparedStatement statement = null;
		try
		{
			statement = server.getConnection().prepareStatement(sql);

			statement.setString(1, username);

			ResultSet resultSet = statement.executeQuery();

			if (resultSet.next())
			{
				String password = resultSet.getString("UserPassword");

				SBUser sbUser = new SBUser(username, password);

				sbUser.setUserId(resultSet.getInt("UserId"));

				sbUser.setClientId(resultSet.getInt("ClientId"));

				return sbUser;
			}
			else
			{
				// A missing user is logged and returns null rather than throwing.
				lc.error("User not found: " + username);
				return null;
			}
		}
		finally
		{
			try
			{
				statement.close();
			}
			catch (SQLException ex)
			{
				lc.error("Error closing statement: " + ex);
			}
		}
	}

	private static void updateFailedAttempts(SBUser usr, int failedAttempts, SqlServer serv, ClientThread ct) throws Exception
	{
	}

	public static synchronized String getUserName(String userIdStr, SqlServer serv, LogClient lc) throws Exception
	{
		// Null, empty or non-numeric ids give "" instead of an exception; a non-numeric id is also
		// logged.
		if (userIdStr == null || userIdStr.length() == 0)
		{
			return "";
		}

		int userId;
		try
		{
			userId = Integer.parseInt(userIdStr);
		}
		catch (Exception ex)
		{
			lc.error("Invalid user id: " + userIdStr);
			return "";
		}

		return getUserName(userId, serv, lc);
	}

	public static synchronized String getUserName(int userId, SqlServer serv, LogClient lc) throws Exception
	{
		String sql = "select username from AP4_Users where userid=" + userId;
		Integer uid = new Integer(userId);
		String ret;

		if (xs_userHash1 == null)
		{
			xs_userHash1 = new Hashtable();
			xs_userHash2 = new Hashtable();
		}

		// -1 returns null without touching the cache or the database.
		if (userId == -1)
		{
			return null;
		}

		ret = (String) xs_userHash1.get(uid);
		if (ret != null)
		{
			return ret;
		}

		Statement st = serv.getConnection().createStatement();

		ResultSet rs = st.executeQuery(sql);

		if (rs.next())
		{
			ret = rs.getString("username");
			addUserInfo2Hash(ret, userId);
		}
		else
		{
			// The fallback is not cached, so every later call for this id queries again.
			ret = "UnknownUser";
		}
		st.close();
		rs.close();
		return ret;
	}

	public static synchronized int getUserId(String username, SqlServer serv, LogClient lc) throws Exception
	{
		String sql = "select userid from AP4_Users where username=?";
		int ret;
		Integer iv;

		if (xs_userHash1 == null)
		{
			xs_userHash1 = new Hashtable();
			xs_userHash2 = new Hashtable();
		}

		// Only successful lookups are cached, so a missing name returns -1 and is queried again
		// next time.
		iv = (Integer) xs_userHash2.get(username);
		if (iv != null)
		{
			return iv.intValue();
		}

		PreparedStatement st = serv.getConnection().prepareStatement(sql);

		st.setString(1, username);

		ResultSet rs = st.executeQuery();

		if (rs.next())
		{
			ret = rs.getInt("userid");
			addUserInfo2Hash(username, ret);
		}
		else
		{
			ret = -1;
		}
		st.close();
		rs.close();
		return ret;
	}

	/**
	 * Its callers already hold the class lock, and Java locks are re-entrant, so calling it from
	 * them cannot block.
	 */
	private static synchronized void addUserInfo2Hash(String userName, int userId)
	{
		Integer userIdI = new Integer(userId);
		xs_userHash1.put(userIdI, userName);
		xs_userHash2.put(userName, userIdI);
	}

	/**
	 * Each returned SBUser has only its id and name set. Deleted users are left out, and a client
	 * with no users gives an empty Vector.
	 */
	public static Vector getAllUsersForClient(int clientId, SqlServer serv, LogClient lc) throws Exception
	{
		String sql = "SELECT UserId, UserName FROM AP4_Users where ClientId=? and deletedon is null";
		Vector ret = new Vector();
		DBPreparedStatement st = serv.getPreparedStatement(sql);
		st.setInt(1, clientId);
		ResultSet rs = st.executeGet();
		while (rs.next() == true)
		{
			SBUser usr = new SBUser("", "");
			usr.setUserId(rs.getInt(1));
			usr.setUserName(rs.getString(2));
			ret.add(usr);
		}
		st.close();
		rs.close();
		return ret;
	}

	public static void changePassword(SBUser usr, String newpwd, SqlServer serv, LogClient lc) throws Exception
	{
		String sql = "update AP4_Users set UserPassword=? where UserId=?";
		DBPreparedStatement st = serv.getPreparedStatement(sql);
		st.setString(1, newpwd);
		st.setInt(2, usr.getUserId());
		st.execute();
		// The update is committed at once, so it does not wait for any wider transaction on serv.
		serv.commit();
		st.close();
	}

	public static synchronized String getClientName(int clientId, SqlServer serv, LogClient lc) throws Exception
	{
		String sql = "select clientname from AP4_Clients where clientid=" + clientId;
		Integer cid = new Integer(clientId);
		String ret;

		if (xs_clientsHash1 == null)
		{
			xs_clientsHash1 = new Hashtable();
		}

		// As with getUserName, -1 gives null. A missing client gives "UnknownClient", which is not
		// cached.
		if (clientId == -1)
		{
			return null;
		}

		ret = (String) xs_clientsHash1.get(cid);
		if (ret != null)
		{
			return ret;
		}

		Statement st = serv.getConnection().createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next())
		{
			ret = rs.getString("clientname");
			xs_clientsHash1.put(cid, ret);
		}
		else
		{
			ret = "UnknownClient";
		}
		st.close();
		rs.close();
		return ret;
	}

	/**
	 * The call built by getExecStoreProcedureSql(1, 4) must take four parameters: device id,
	 * client id and user id as inputs, and a BIGINT output stored as the device UIN. sbLogin calls
	 * it only after a password match with both statuses equal to 1.
	 */
	private static void readDeviceUin(SBUser usr, SqlServer serv, ClientThread ct) throws Exception
	{
		CallableStatement cs = serv.getConnection().prepareCall(serv.getExecStoreProcedureSql(1, 4));

		cs.setString(1, ct.getDeviceId());
		cs.setInt(2, usr.getClientId());
		cs.setInt(3, usr.getUserId());

		cs.registerOutParameter(4, Types.BIGINT);

		cs.execute();

		usr.setDeviceUin(cs.getLong(4));

		cs.close();
	}

	public static SBClient readClient(int clientId, SqlServer serv, ClientThread ct) throws Exception
	{
		SBClient ret = null;
		// Twelve columns are selected, but only ClientName (position 1) and Licenses (position 8)
		// are copied into the SBClient. No row gives null.
		String sql = "select ClientName, CreatedOn, CreatedBy, StorageLimit, Status, ModifiedOn, ModifiedBy, Licenses, DeletedBy, DeletedOn, Purged, MaxFailedAttempts FROM AP4_Clients where ClientId=?";
		DBPreparedStatement ps = serv.getPreparedStatement(sql);

		ps.setInt(1, clientId);
		ResultSet rs = ps.executeGet();
		if (rs.next() == true)
		{
			ret = new SBClient();

			ret.setCliendId(clientId);
			ret.setName(rs.getString(1));
			ret.setDeviceLicenses(rs.getInt(8));
		}

		rs.close();
		ps.close();

		return ret;
	}
	/**
	 * Only rows whose name equals "FilterField", ignoring case, are used, and each value is parsed
	 * into a FilterField. Any exception is swallowed, leaving the filters added before it in
	 * place.
	 */
	public static void readUserProperties(int userId, SBUser usr, SqlServer serv)
	{
		try
		{
			String sql = "SELECT PropertyName, PropertyValue FROM AP4_UsersProperties where userid=?";
			DBPreparedStatement ps = serv.getPreparedStatement(sql);

			ps.setInt(1, userId);
			ResultSet rs = ps.executeGet();
			while (rs.next() == true)
			{
				String pname = rs.getString(1);
				if(pname.equalsIgnoreCase("FilterField"))
				{
					usr.addFilterField(new FilterField(rs.getString(2)));
				}
			}
			rs.close();
			ps.close();
		}
		catch(Exception ex)
		{			
		}
	}
}
