/*
 * Gives a cache a table-wide checksum and the table's full contents. getChecksum picks its SQL by
 * server type, CHECKSUM TABLE on MySQL and CHECKSUM_AGG with a NOLOCK hint elsewhere, and
 * readDataToCache hands every row of the named table to CacheData.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.server.cache.CacheData;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.ResultSet;

public class CacheSql
{
	public static int getChecksum(String tableName,SqlServer serv) throws Exception
	{
		int ret=-1;
		// MySQL/MariaDB have no CHECKSUM_AGG: CHECKSUM TABLE gives the table name and its checksum
		boolean mysql=serv.getServerType()==SqlServer.SERVERTYPE_MYSQL;
		DBPreparedStatement ps=serv.getPreparedStatement(mysql ? "CHECKSUM TABLE "+tableName : "SELECT CHECKSUM_AGG(BINARY_CHECKSUM(*)) FROM "+tableName+" WITH (NOLOCK)");
		ResultSet rs=ps.executeGet();
		
		// -1 is returned when no row comes back; the MySQL checksum is a long, and the cast to int
		// keeps only its low 32 bits.
		if (rs.next())
			ret=mysql ? (int)rs.getLong(2) : rs.getInt(1);
		
		rs.close();
		ps.close();
		return ret;
	}
	public static void readDataToCache(CacheData cd,SqlServer serv) throws Exception
	{
		DBPreparedStatement ps=serv.getPreparedStatement("select * from "+cd.getTableName());

		ResultSet rs=ps.executeGet();

		// Each call gets the result set positioned on the current row.
		while (rs.next())
			cd.addCacheObject(rs);

		rs.close();
		ps.close();
	}
}
