/*
 * Exports one table variable, a row of AP4_Projects, as a T-SQL script TV_<id>.sql. The script
 * recreates the project, its active header, one project-data row and the user link, and with -data
 * every data row as well. Options -u and -c choose the user and client the script looks up,
 * defaulting to usr1_1 and No Client. readTvInfo writes the inserts that set @TVID and @TVREFID
 * and returns the source header id, which readProjectData then uses to read the source. Later
 * statements use those variables, so readTvInfo's output must come first.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.TVTableRow;

import java.io.FileWriter;
import java.sql.ResultSet;

public class TVSqlCreator
{
	public TVSqlCreator( String[] args ) throws Exception
	{
		if( args.length == 0 )
		{
			System.out.println("Usage: TVSqlCreator <database ini> <tvid> [-u <username>] [-c <clientname>] [-data]");
		}


		ParseOptions	po = new ParseOptions("data! u c");
		if( ! po.parse( args ) )
			return;

		String	user = po.getStringOptions("u", "usr1_1");
		String	client = po.getStringOptions("c", "No Client");
		boolean	readData = po.getFlagOptions("data") != 0;

		ServerConfig	cfg = new ServerConfig( args, false );
		SqlServer	serv = SqlServer.createSqlServer(cfg);
		System.out.println("Connecting");
		serv.connect( getClass().getName(), null );
		System.out.println("Connected");

		// args[1] is read as the table variable id, so the id must be the second argument, after
		// the INI argument.
		int	tvId = Integer.parseInt( args[1] );

		FileWriter	fw = new FileWriter("TV_" + tvId + ".sql");
		fw.write("DECLARE @CLID int\n");
		fw.write("DECLARE @USRID int\n");
		fw.write("DECLARE @TVID int\n");
		fw.write("DECLARE @TVREFID int\n");

		fw.write("DECLARE @Id bigint \n");
		fw.write("DECLARE @TimeStampValue\tbigint \n");

		fw.write("select  @CLID = ClientId from AP4_Clients where ClientName='" + escapeSql(client) + "'\n");
		fw.write("select  @USRID = UserId from AP4_Users where ClientId=@CLID and username='" + escapeSql(user) + "'\n");



		int	refid = readTvInfo( fw,serv, tvId );
		readProjectData( fw, serv, refid );
		fw.write("INSERT INTO AP4_Users2Projects(ClientId, UserId, ProjectId, Sync) VALUES(@CLID,@USRID,@TVID,1)\n\n");
		if( readData )
		{
			System.out.println("Reading TV data");
			readData( fw, serv, tvId, -1 );
		}
		fw.close();
		serv.close();
		System.out.println("Closed");
	}

	/**
	 * Writes one stored-procedure call per data row, skipping rows whose Flags have bit 2 set:
	 * Flags 3 is skipped and Flags 1 is kept. When filterFieldColumnId is -1, no filter is read
	 * and filterField stays null, which the concatenation writes as the text null. Otherwise the
	 * row's binary data is parsed to get that column's value, which is then escaped and quoted.
	 */
	void readData( FileWriter fw, SqlServer serv, int tvid, int filterFieldColumnId ) throws Exception
	{
		String	sql = "SELECT Flags,Data FROM AP4_TableVariableData where TVarId=" + tvid;
		DBPreparedStatement	ps = serv.getPreparedStatement(sql);
		ResultSet	rs = ps.executeGet();

		String	filterField = null;
		while( rs.next() )
		{
			int flag = rs.getInt(1);
			if(( flag & 2) == 2 )
				continue;
			byte[]	data = rs.getBytes(2);
			TVTableRow row = new TVTableRow(BxmlElement.parseBinary( data,0,data.length),StrConversionEnv.SCE_CLIENT,true );
			if( filterFieldColumnId != -1 )
			{
				filterField = row.getFilterFieldValue( filterFieldColumnId );
				if( filterField != null )
					filterField = "'" + escapeSql(filterField) + "'";
			}
			// @ID and @TimeStampValue are declared at the top of the script to receive the
			// procedure's output parameters.
			fw.write("exec ap4sp_InsertTableVariable @TVID,0x" + Util.getHexString(data) + "," + filterField + ",@ID OUTPUT,@TimeStampValue OUTPUT\n");
		}
		rs.close();
		ps.close();
	}


	/**
	 * Only the first AP4_ProjectsData row for the header is copied. Null char ids are turned into
	 * empty strings before quoting.
	 */
	void readProjectData( FileWriter fw, SqlServer serv, int refid ) throws Exception
	{
		String	sql = "SELECT DataType, DataTypeCharId2, DataTypeCharId3, Data FROM AP4_ProjectsData where ProjectHeaderId=" + refid ;
		DBPreparedStatement	ps = serv.getPreparedStatement(sql);
		ResultSet	rs = ps.executeGet();
		rs.next();
		int datatype = rs.getInt(1);
		String	dataTypeCharId2 = rs.getString(2);
		String	dataTypeCharId3 = rs.getString(3);
		byte[]	data = rs.getBytes(4);

		if( dataTypeCharId2 == null )
			dataTypeCharId2 = "";
		if( dataTypeCharId3 == null )
			dataTypeCharId3 = "";

		fw.write("INSERT INTO AP4_ProjectsData(ProjectHeaderId, DataType, DataTypeCharId2, DataTypeCharId3, Data) values (@TVREFID, "+datatype+", '" + escapeSql(dataTypeCharId2) + "', '" + escapeSql(dataTypeCharId3) + "',");
		fw.write("0x" + Util.getHexString(data) );
		fw.write(")\n");

		rs.close();
		ps.close();
	}


	int readTvInfo( FileWriter fw, SqlServer serv, int tvId ) throws Exception
	{
		String	sql = "SELECT Name, IntegrationName, Uin FROM AP4_Projects where Id=" + tvId;
		DBPreparedStatement	ps = serv.getPreparedStatement(sql);
		ResultSet	rs = ps.executeGet();
		if( ! rs.next() )
			throw new Exception("TV not found");

		String	name = rs.getString(1);
		String	iname = rs.getString(2);
		String	uin = rs.getString(3);
		// The new project's id is read back by IntegrationName, so the script takes whichever row
		// carries that name.
		fw.write("INSERT INTO AP4_Projects(Type,Name,IntegrationName,Flags,Uin,CreatedOn,CreatedBy,LockedBy) VALUES(819,'"+escapeSql(name)+"','"+escapeSql(iname)+"',0,"+(uin == null ? "NULL" : "'"+escapeSql(uin)+"'")+",{fn now()}, "+
				"@USRID,@USRID)\n");
		fw.write("SELECT @TVID=ID from AP4_Projects where IntegrationName='"+escapeSql(iname)+"'\n");
		fw.write("INSERT INTO AP4_ProjectsHeader(ProjectId,Active,Version,ModifiedOn,ModifiedBy) VALUES(@TVID,1,1,{fn now()},@USRID)\n");
		fw.write("SELECT @TVREFID=ID from AP4_ProjectsHeader where ProjectId=@TVID\n");



		ps.close();
		rs.close();

		// The source header id comes from the project's header row with Active=1, and only the
		// first such row is read.
		ps = serv.getPreparedStatement("SELECT Id FROM AP4_ProjectsHeader where ProjectId=" + tvId + " and  Active=1");
		rs = ps.executeGet();
		rs.next();
		int	refid = rs.getInt(1);
		rs.close();
		ps.close();

		return refid;
	}

	private static String escapeSql( String value )
	{
		return String.valueOf( value ).replace( "'", "''" );
	}




	public static void main( String[] args )
	{
		try
		{
			new TVSqlCreator(args);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
