/*
 * Command-line check that the database described by an INI file can be reached. main builds the
 * connection settings from the INI path in args[0], connects through SqlServer, prints the
 * driver's type list and then closes. Two more helpers test a raw JDBC URL through DriverManager
 * and a plain TCP socket on port 1433. Each reports success, or the exception, on stdout.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.plugins.externaldbi.JdbcDataType;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;

public class SqlConnectivityTest
{


	public SqlConnectivityTest( )
	{
	}

	public static void main( String[] args )
	{
		IniWork iw = new IniWork(args[0]);
		DatabaseConfig dbcfg = new DatabaseConfig( iw );

		try
		{
			SqlServer serv = SqlServer.createSqlServer(dbcfg);
			System.out.println("connecting");
			serv.connect("",null);
			System.out.println("connected");
			getTypes(serv);
			serv.close();
		}
		catch( Exception ex )
		{
			System.out.println( ex.getMessage() );
			ex.printStackTrace();
		}
	}

	/**
	 * Walks the driver's getTypeInfo rows and keeps the first type seen for each JDBC type code.
	 * It skips unnamed types and any name containing uniqueidentifier, identity or sql_variant,
	 * and prints each kept code with its name.
	 */
	static Hashtable getTypes( SqlServer serv ) throws Exception
	{
		Hashtable	types = new Hashtable();
		ResultSet	rs = serv.getConnection().getMetaData().getTypeInfo();

		while( rs.next() )
		{
			JdbcDataType	datatype = new JdbcDataType(rs);
			Integer	key = new Integer( datatype.getType() );

			if( datatype.getName() == null )
				continue;

			if( datatype.getName().toLowerCase().indexOf("uniqueidentifier") != -1 )
				continue;
			if( datatype.getName().toLowerCase().indexOf("identity") != -1 )
				continue;
			if( datatype.getName().toLowerCase().indexOf("sql_variant") != -1 )
				continue;
			// A later row with a code already stored is dropped, so if two types share code 4,
			// only the first one read is kept.
			if( types.get(key) != null )
				continue;

			types.put( key, datatype );
			System.out.println("" + key +"\t" + datatype.getName());
		}

		return types;
	}

	static void connect( String url )
	{
		System.out.println("Connectiong to : " + url );
		try
		{

			Connection	conn = DriverManager.getConnection( url );
			System.out.println("***************************\nconnected\n");

			conn.close();
			System.out.println("Disconnected");
		}
		catch( Exception ex )
		{
			System.out.println("Fail");
			System.out.println( ex.getMessage() + "\n" + ex );
			ex.printStackTrace();
		}

	}

	static void test2()
	{
		try
		{

			Socket	s = new Socket("sqlhost.example",1433 );
			s.close();

			System.out.println("SUCCESS");
		}
		catch( Exception ex )
		{
			System.out.println("FAILED: " + ex.getMessage() );
			ex.printStackTrace();
		}
	}
}
