/*
 * Writer thread for load testing that opens its own connection and inserts randomly built rows
 * into randomly chosen table variables forever. It commits after every insert, and the loop ends
 * only when something throws.
 */
package com.gb.ap4.tools.tvtest;

import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableRow;

import java.security.SecureRandom;

public class WriteTvTest extends Thread
{
	DatabaseConfig	x_dbcfg;
	int				x_myId;
	SecureRandom	x_sr = new SecureRandom( Util.getNextRandomString(100).getBytes() );

	public WriteTvTest(DatabaseConfig dbcfg, int myId)
	{
		x_dbcfg = dbcfg;
		x_myId = myId;
	}
	
	public void run()
	{
		int cnt=0;
		try
		{
			debug("Connecting to DB");
			SqlServer serv = SqlServer.createSqlServer(x_dbcfg);
			serv.connect("W"+x_myId, null);
			debug("Connected");
			
			while (true) {
				// Picks ids 1 through 100.
				int tvarId = x_sr.nextInt(100) + 1;
				TVTableRow trow = createRow();
				// The row is passed both as an object and as the raw bytes of its binary encoding,
				// along with a random two-character string.
				TableVariableSql.createNewRow(tvarId, trow, trow.getBxml(null, true).getBinary(null).getRealData(), Util.getNextRandomString(2), serv, null);
				cnt++;
				serv.commit();
				if (cnt % 500 == 0) debug("Inserted rows: "+cnt);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a row with id -1 and 1 to 6 columns: nextInt(6) gives 0 to 5, plus 1. Column ids
	 * count up from 0, and each default value is the bytes of text such as COL0 followed by ten
	 * random characters.
	 */
	private TVTableRow createRow()
	{
		TVTableRow row = new TVTableRow();
		row.setId(-1);
		int cnt = x_sr.nextInt(6) + 1;
		for (int i=0; i<cnt; i++) {
			TVTableColumn col = new TVTableColumn();
			col.setDefaultValue( ("COL"+i+": "+Util.getNextRandomString(10)).getBytes() );
			col.setId(i);
			row.addColumn(col);
		}
		return row;
	}
	
	void debug(String str)
	{
		System.out.println(TimeUtil.getDateTimeString() + " W" + x_myId + ": " + str);
	}
}
