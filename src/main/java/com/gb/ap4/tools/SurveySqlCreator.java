/*
 * Exports one survey from the database as a T-SQL script named Survey.sql that recreates it under
 * the client named 'No Client'. The constructor connects with the configuration from the arguments
 * and takes the survey id from args[1]. It writes the script in dependency order: variable
 * declarations and client/user lookups, then the survey and header rows from readSurveyInfo, then
 * the data rows from readData, then the user link. Later statements rely on @SID and @SREFID,
 * which earlier statements assign, so this order of writes must hold.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.io.FileWriter;
import java.sql.ResultSet;

public class SurveySqlCreator
{
	public SurveySqlCreator( String[] args ) throws Exception
	{
		ServerConfig	cfg = new ServerConfig( args, false );
		SqlServer	serv = SqlServer.createSqlServer(cfg);
		System.out.println("Connecting");
		serv.connect( getClass().getName(), null );
		System.out.println("Connected");

		FileWriter	fw = new FileWriter("Survey.sql");
		fw.write("DECLARE @CLID int\n");
		fw.write("DECLARE @USRID int\n");
		fw.write("DECLARE @USRNAME varchar(1024)\n");
		fw.write("DECLARE @SID int\n");
		fw.write("DECLARE @SREFID int\n");

		fw.write("select  @CLID = ClientId from AP4_Clients where ClientName='No Client'\n");
		fw.write("select  @USRID = UserId, @USRNAME=UserName from AP4_Users where ClientId=@CLID\n");

		int	surveyId = Integer.parseInt( args[1] );
		// The returned id is the source database's header id and is used only to query the source
		// data. The script itself refers to the new header through @SREFID.
		int	refid = readSurveyInfo( fw,serv, surveyId );
		readData( fw, serv, refid );

		fw.write("INSERT INTO AP4_Users2Survey(ClientId, UserId, SurveyId, Sync, SyncData) VALUES(@CLID, @USRID, @SID, 1,1)\n");
		fw.close();
		serv.close();
		System.out.println("Closed");
	}

	void readData( FileWriter fw, SqlServer serv, int refid ) throws Exception
	{
		// Rows are read in id order so the script inserts them in the same order as the source.
		// The binary Data column is written as a 0x hex literal.
		String	sql = "SELECT DataType, LayoutName, DefaultLayout, Data FROM AP4_SurveyData where SurveyRefId=" + refid  + " order by id";
		DBPreparedStatement	ps = serv.getPreparedStatement(sql);
		ResultSet	rs = ps.executeGet();

		while( rs.next() )
		{
			int dataType = rs.getInt(1);
			String	layoutName = rs.getString(2);
			int	defaultLayout = rs.getInt(3);
			byte[]	data = rs.getBytes(4);

			if( layoutName == null )
				layoutName = "";

			fw.write("INSERT INTO AP4_SurveyData(SurveyRefId, DataType, LayoutName, DefaultLayout, Data) VALUES (@SREFID," + dataType + ",'"+escapeSql(layoutName)+"', " + defaultLayout + ", 0x");
			fw.write(Util.getHexString(data));
			fw.write(")\n");
		}
		rs.close();
		ps.close();
	}

	int readSurveyInfo( FileWriter fw, SqlServer serv, int surveyId ) throws Exception
	{
		String	sql = "select SurveyName from AP4_Survey where surveyid=" + surveyId;
		DBPreparedStatement	ps = serv.getPreparedStatement(sql);
		ResultSet	rs = ps.executeGet();
		if( ! rs.next() )
			throw new Exception("Survey not found");

		String	name = rs.getString(1);
		fw.write("INSERT INTO AP4_Survey(ClientId, SurveyName, SurveyStatus,SurveyLockedBy,LogicFlags,CreatedBy,CreatedOn) VALUES( @CLID, '"+escapeSql(name)+"', 0, @USRNAME, 1, @USRID, {fn now()})\n");
		fw.write("select @SID = SurveyId from AP4_Survey where SurveyName='"+escapeSql(name)+"'\n");

		ps.close();

		ps = serv.getPreparedStatement("SELECT SurveyRefId, Uin, ExtraData FROM AP4_SurveyHeader where surveyid=" + surveyId);
		rs = ps.executeGet();
		// Only the first header row found for the survey is used.
		rs.next();
		int	refid = rs.getInt(1);
		String	uin = rs.getString(2);
		String	extradata = rs.getString(3);
		rs.close();
		ps.close();

		fw.write("INSERT INTO AP4_SurveyHeader(SurveyId, Active, Version, Uin, ExtraData) VALUES(@SID,1,1," + (uin == null ? "NULL" : "'" + escapeSql(uin) + "'") + "," + (extradata == null ? "NULL" : "'" + escapeSql(extradata) + "'") +")\n");
		fw.write("select @SREFID = SurveyRefId from AP4_SurveyHeader where SurveyId=@SID\n");

		return refid;
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL string literal: O'Neil becomes
	 * O''Neil. A null value becomes the text null.
	 */
	private static String escapeSql( String value )
	{
		return String.valueOf( value ).replace( "'", "''" );
	}


	public static void main( String[] args )
	{
		try
		{
			new SurveySqlCreator(args);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

}
