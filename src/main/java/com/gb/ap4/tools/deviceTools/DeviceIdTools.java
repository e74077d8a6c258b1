/*
 * Lists the license storage entries kept per client in the AP4_Properties table and can delete one
 * by device id. main connects using the ini file and scans every row with Id1=3. It parses each
 * Prop blob as binary BXML, prints each child as a LicenseStorageObject and copies every
 * non-matching child into a new root. A row is written back through updateProperty and committed
 * only when a match was found.
 */
package com.gb.ap4.tools.deviceTools;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ps.LicenseStorageObject;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

public class DeviceIdTools
{

	public DeviceIdTools()
	{
	}

	public static void main(String[] args)
	{
		// Stays null when no second argument is given; equalsIgnoreCase(null) is then false for
		// every entry, so the run only lists devices.
		String deviceId = null;
		
		try
		{
			if (args.length == 0)
				throw new Exception("Usage: DeviceIdTools <APW.ini> [deviceId to remove]");
			if (args.length > 1)
				deviceId = args[1];
			
			IniWork iw = new IniWork(args[0]);
			DatabaseConfig dbcfg = new DatabaseConfig(iw);
			
			log("Connecting to DB.");
			SqlServer serv = SqlServer.createSqlServer(dbcfg);
			serv.connect(DeviceIdTools.class.getSimpleName(), null);
			log("connected");
			String sql = "select id2,Prop from AP4_Properties where Id1=3";
			PreparedStatement ps = serv.getPreparedStatement(sql);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				int clientId = rs.getInt(1);
				byte[] data = rs.getBytes(2);
				System.out.println("Client ID = " + clientId);
				BxmlElement elroot = BxmlElement.parseBinary(data, 0, data.length);
				// New root that collects every entry except the matching device; it replaces the
				// stored blob only if needSave is set.
				BxmlElement out = new BxmlElement(937);
				Iterator<BxmlElement> it = elroot.getChildIterator();
				boolean needSave = false;
				while (it.hasNext())
				{
					BxmlElement el = it.next();
					LicenseStorageObject lso = new LicenseStorageObject(el, StrConversionEnv.SCE_CLIENT);
					System.out.println("\t" + lso.getId() + "\t" + lso.getSourceIp() + "\t" + lso.getFlags() + "\t" +
							TimeUtil.getDateTimeString(lso.getCreatedOn().getTime()));
					if (lso.getId().equalsIgnoreCase(deviceId))
					{
						System.out.println("\t\tThis device will be removed");
						needSave = true;
					}
					else 
					{
						out.addChild(lso.getBxml(StrConversionEnv.SCE_CLIENT, true));
					}
				}
				if (needSave)
				{
					log("Saving properties.");
					// Commit happens per client row, so an exception on a later row leaves earlier
					// removals saved.
					updateProperty(3, clientId, out.getBinary(null).getRealData(), serv, null);
					log("Saved.");
					serv.commit();
				}
				
			}
			rs.close();
			ps.close();
			log("Disconnecting.");
			serv.close();
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the Prop blob of the row keyed by id1 and id2 on the raw JDBC connection and
	 * returns the updated row count, 0 when no row matches. Parameter 1 is the blob and 2 and 3
	 * the keys, following the placeholder order in the SQL; the statement text is lowercased
	 * before preparing.
	 */
	public static int updateProperty(int id1, int id2, byte[] data, SqlServer serv, LogClient lc) throws Exception
	{
		String sql = "update AP4_Properties set Prop=? where Id1=? and id2=?";
		PreparedStatement ps = serv.getConnection().getLowLevelConnection().prepareStatement(sql.toLowerCase());
		ps.setInt(2, id1);
		ps.setInt(3, id2);
		ps.setBytes(1, data);
		int rc = ps.executeUpdate();
		ps.close();
		return rc;
	}
	
	static void log(String str)
	{
		System.out.println(str);
	}
}
