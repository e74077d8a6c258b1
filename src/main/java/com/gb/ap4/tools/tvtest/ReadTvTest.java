/*
 * Reader thread for load testing that opens its own database connection, reads from randomly
 * chosen table variables forever and logs throughput. For each table-variable id it keeps the
 * value the previous read returned and passes it into the next read of that id. The loop ends only
 * when something throws.
 */
package com.gb.ap4.tools.tvtest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.TableVariableSql;

import java.security.SecureRandom;
import java.util.Hashtable;

public class ReadTvTest extends Thread
{
	DatabaseConfig	x_dbcfg;
	int				x_myId;
	SecureRandom	x_sr = new SecureRandom( Util.getNextRandomString(100).getBytes() );

	public ReadTvTest(DatabaseConfig dbcfg, int myId)
	{
		x_dbcfg = dbcfg;
		x_myId = myId;
	}
	
	public void run()
	{
		int cnt=0;
		int rows=0;
		// Maps table-variable id to the last value readData returned; an id not read yet starts at
		// -1.
		Hashtable tsht = new Hashtable();
		try
		{
			debug("Connecting to DB");
			SqlServer serv = SqlServer.createSqlServer(x_dbcfg);
			serv.setSelectMethod("direct");
			serv.connect("W"+x_myId, null);
			debug("Connected");
			
			long st = System.currentTimeMillis();
			while (true) {
				int tvarId = x_sr.nextInt(100);
				Long mts = (Long)tsht.get(tvarId);
				if (mts == null) mts = new Long(-1);
				BxmlElement el = new BxmlElement(1);
				long ts = TableVariableSql.readData(tvarId, mts.longValue(), 256*1024, true, false, el, null, StrConversionEnv.SCE_CLIENT, serv, null);
				tsht.put(tvarId, ts);
				// A return of -1 is logged as the end of that table variable and is also the value
				// stored for its next read.
				if (ts == -1) debug("End of TV : "+tvarId);
				
				rows += el.getChildCount();
				// Logs cumulative rows per second since the start, so 6000 rows after 3000 ms
				// gives 2000.0.
				if (cnt % 30 == 0) {
					long et = System.currentTimeMillis();
					debug("Readed rows: "+rows + " : " + (rows*1000.0/(et-st)));
				}
				cnt++;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	void debug(String str)
	{
		System.out.println(TimeUtil.getDateTimeString() + " R" + x_myId + ": " + str);
	}
}
