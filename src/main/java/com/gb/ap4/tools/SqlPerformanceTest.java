/*
 * Times raw JDBC work against a SQL Server database. Building the object connects, runs one INSERT
 * ... SELECT, commits and disconnects, while log prints timestamped progress. insertData is a
 * row-by-row insert loop that commits after each row and reports the elapsed milliseconds.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Standalone JDBC timing tool; connection details are fixed in connect() (host: -Dsqlhost, default 127.0.0.1).
 */
public class SqlPerformanceTest
{
	public static int	MAXRECS = 100 * 1000;

	public static int	DATASIZE = 8 * 1024;
	public static int	SID = 111;


	public SqlPerformanceTest( ) throws Exception
	{
		Connection	conn = connect();
		executeQuery( conn );
		disconnect(conn);
	}

	void disconnect( Connection conn ) throws Exception
	{
		log(1,"disconnecting");
			conn.close();
		log(1,"disconnected");
	}

	Connection connect()	throws Exception
	{
		log(1,"Connecting");

		String url = "jdbc:microsoft:sqlserver://" + System.getProperty("sqlhost", "127.0.0.1") + ":1433";
		Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");

		Properties	prop = new Properties();
		prop.put("Password","<password>");
		prop.put("User","<user>");
		prop.put("DatabaseName","RetailPluginTaskManager");

		Connection	conn = DriverManager.getConnection( url, prop );
		// With auto-commit off, a statement's changes are kept only once commit is called, which
		// is why executeQuery and insertData each call commit themselves.
		conn.setAutoCommit( false );
		log(1,"connected");

		return conn;
	}

	void executeQuery( Connection conn ) throws Exception
	{

		PreparedStatement ps = conn.prepareStatement("INSERT INTO [t1]([col1], [col2]) select col1,col2 from t2");
		int	rc = ps.executeUpdate();
		System.out.println("Done.RC=" + rc);
		SQLWarning	w;
		for( w = ps.getWarnings(); w != null; w = w.getNextWarning() )
		{
			System.out.println("W: " + w.getMessage());
		}
		System.out.println(">>" + w);
		conn.commit();


	}

	void insertData( Connection conn, int recnum ) throws Exception
	{

		PreparedStatement ps = conn.prepareStatement("insert into test(fld1,fld2,fld3) values (?,?,?)");

		// Each call stores a new random value in the shared static SID, replacing the value set by
		// any earlier call.
		SID = Util.getNextRandomInt();
		long stime = System.currentTimeMillis();
		long begin = stime;
		byte[]	data = Util.getNextRandomString( DATASIZE ).getBytes();
		// Timestamps rise by one second per row from the start time, so with a start of T, row 3
		// gets T+2000 ms. A progress line is logged every 100 rows.
		for( int i = 1; i <= recnum; i++ )
		{
			ps.setTimestamp( 1, new Timestamp(stime));
			ps.setString( 2, "1234");
			ps.setString( 3, "12345");
			ps.executeUpdate();
			conn.commit();

			if( i % 100 == 0 )
				log(1,"" + i);
			stime += 1000;
		}
		ps.close();
		long etime = System.currentTimeMillis();

		// The elapsed time covers all recnum inserts and their per-row commits, measured in
		// wall-clock milliseconds from before the loop.
		log(1,"End: time="+ (etime-begin) + ".");

	}

	void log(int level , String message )
	{
		System.out.println( TimeUtil.getTimeString() + " " + message);
	}

	public static void main( String[] args )
	{
		try
		{
			new SqlPerformanceTest();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
