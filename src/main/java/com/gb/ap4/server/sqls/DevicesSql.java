/*
 * Keeps one log-on record per device and user pair in AP4_DevicesLogInfo and reads these back as
 * Bxml elements keyed by device id. updateOrInsertDeviceInfo tries an update and inserts only when
 * no row matched, then commits; readDeviceInfo optionally filters by client.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DateTime;

import java.sql.ResultSet;
import java.util.Hashtable;

public class DevicesSql
{
	public static void updateOrInsertDeviceInfo(String deviceId,int userId,int clientId,SqlServer serv) throws Throwable
	{
		// One timestamp serves both the update and the insert.
		long time=System.currentTimeMillis();

		String sql1="UPDATE AP4_DevicesLogInfo SET LogOnTime=?, ClientId=? where DeviceId=? and UserId=?";
		String sql2="INSERT INTO AP4_DevicesLogInfo(DeviceId, LogOnTime, UserId, ClientId) VALUES (?,?,?,?)";
		DBPreparedStatement ps=serv.getPreparedStatement(sql1);
		ps.setTimestamp(1,time);
		ps.setInt(2,clientId);
		ps.setString(3,deviceId);
		ps.setInt(4,userId);
		int rc=ps.executeUpdate();

		// A count of 0 means no row exists yet for this device and user, so one is inserted.
		if (rc==0)
		{
			ps.close();
			ps=serv.getPreparedStatement(sql2);
			ps.setString(1,deviceId);
			ps.setTimestamp(2,time);
			ps.setInt(3,userId);
			ps.setInt(4,clientId);
			ps.executeUpdate();
		}
		ps.close();
		serv.commit();
	}
	public static Hashtable readDeviceInfo(int clientId,SqlServer serv) throws Throwable
	{
		Hashtable ret=new Hashtable();

		String sql="SELECT DeviceId, LogOnTime, UserId FROM AP4_DevicesLogInfo ";

		// -1 means no client filter, so devices of all clients are read.
		if (clientId!=-1)
			sql+=" where ClientId=?";

		sql+=" order by LogOnTime";

		DBPreparedStatement ps=serv.getPreparedStatement(sql);

		if (clientId!=-1)
			ps.setInt(1,clientId);

		ResultSet rs=ps.executeGet();

		// Rows come in ascending LogOnTime, so when a device has several users the later put
		// replaces the earlier one, leaving the most recent log-on per device.
		while (rs.next())
		{
			BxmlElement el=new BxmlElement(94);
			String deviceId=rs.getString(1);

			// user id and last log-on time of the device
			el.addChild(134,rs.getInt(3),StrConversionEnv.SCE_CLIENT);
			el.addChild(786,new DateTime(rs.getTimestamp(2).getTime()).getBytesData());

			ret.put(deviceId,el);
		}
		rs.close();
		ps.close();

		return ret;
	}

}
