/*
 * Supplies the Oracle answers to the SqlServer hooks: the JDBC driver class, a thin-driver URL
 * built from the configured host, port and an optional SID property, user and password connection
 * properties, JDBC call-escape text for stored procedures, and identity values read through a
 * select from dual. getUrl relies on getSid, which scans the configuration properties. Many other
 * hooks return an empty string, false, zero or do nothing, and getLimitRowResultSql hands the SQL
 * back unchanged.
 */
package com.gb.ap4.server.sqlbase.oracle;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.server.sqlbase.AbstractColumnDefinition;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class OracleServer extends SqlServer
{
	public OracleServer(DatabaseConfig cfg) throws Exception
	{
		super(cfg);
	}
	public String getDriverClassName()
	{
		return "oracle.jdbc.driver.OracleDriver";
	}

	public String getUrl()
	{
		// Example: host "db", port 1521 and a SID entry "ORCL" give
		// "jdbc:oracle:thin:@//db:1521/ORCL"; with no SID entry the URL ends after the port.
		String sid=getSid();
		String url="jdbc:oracle:thin:@//"+x_cfg.getHost()+":"+x_cfg.getPort();

		if (sid!=null)
			url+="/"+sid;
		return url;
	}
	/**
	 * Scans properties in index order and compares keys case-insensitively, so "sid" or "Sid" also
	 * match; the first match wins, and null means no entry, which getUrl reads as no service part.
	 */
	String getSid()
	{
		for (int i=0;i<x_cfg.getPropertyCount();i++)
		{
			DatabaseConfig.Entry e=x_cfg.getProperty(i);

			if (e.getKey().equalsIgnoreCase("SID"))
				return e.getValue();

		}
		return null;
	}
	public StrConversionEnv getServerEncoding()
	{
		return StrConversionEnv.SCE_CLIENT;
	}

	/**
	 * "user" and "password" are the property keys the Oracle JDBC driver reads for credentials.
	 */
	public void prepareConnectionProperties()
	{
		getConnectionProperties().put("password",x_cfg.getPassword());
		getConnectionProperties().put("user",x_cfg.getUser());
	}
	/**
	 * Adds nothing, so the program name is not passed to the server.
	 */
	public void addProgramNameConnectionProperties(String programName)
	{

	}
	//It is expected that spname not contain database dependend symbols
	public String getExecStoreProcedureSql(String spname,int numarguments) 
	{
		// Builds JDBC call-escape syntax: spname "p" with 3 arguments gives "{call p(?,?,?)}", and
		// 0 or a negative count gives "{call p()}".
		StringBuffer sb=new StringBuffer(256);
		sb.append("{call ");
		sb.append(spname);
		sb.append('(');

		for (int i=0;i<numarguments;i++)
		{
			// A comma goes only before each placeholder after the first.
			if (i!=0)
				sb.append(',');
			sb.append('?');
		}

		sb.append(")}");

		return sb.toString();
	}
	public int getIdentFieldValue() throws Exception
	{
		// Dual is Oracle's one-row table, so this yields the single value returned by the package
		// function; -1 is returned when no row comes back.
		Statement st=getStatement();
		ResultSet rs=st.executeQuery("select sqlserver_utilities.getIdentity() from dual");
		int retv=-1;

		if (rs.next())
			retv=rs.getInt(1);

		st.close();
		return retv;
	}
	/**
	 * Same query as getIdentFieldValue, read as long so values past the int range are kept.
	 */
	public long getIdentFieldValueLong() throws Exception
	{
		Statement st=getStatement();
		ResultSet rs=st.executeQuery("select sqlserver_utilities.getIdentity() from dual");
		long retv=-1;

		if (rs.next())
			retv=rs.getLong(1);

		st.close();
		return retv;
	}
	public String getName()
	{
		return "Oracle";
	}
	/**
	 * Only ids 3 and 6 get Oracle-specific procedure names; every other id falls back to the base
	 * class mapping.
	 */
	public String getProcedureName(int id) 
	{
		switch (id)
		{
		case 3:
			return "ap4sp_UpdateOrInsertTV";
		case 6:
			return "ap4sp_UpdateTableVariableNR";
		}

		return super.getProcedureName(id);
	}
	// maximum number of columns in table
	public int getMaxColumnsCountInTable() 
	{
		return 1000;
	}
	// maximum row size in bytes
	public int getMaxRowSize() 
	{
		return 5000+1000;
	}
	/**
	 * With brackets the whole quoted name is upper-cased, so id 7 and suffix "ab" give "\"7AB\"",
	 * matching how Oracle folds unquoted identifiers; without brackets the result is "7ab" as
	 * given.
	 */
	public String getReportTmpTableFieldName(int id,String suffix,boolean isAddBrackets)
	{
		String ret;

		if (isAddBrackets)
			ret=("\""+id+suffix+"\"").toUpperCase();
		else
			ret=id+suffix;

		return ret;
	}
	public String getReportTmpTableTypeSpecForInt(String lenspec)
	{
		return "";
	}
	public String getReportTmpTableTypeSpecForVarchar(String lenspec)
	{
		return "";
	}
	public String getReportTmpTableTypeSpecForChar(String lenspec)
	{
		return "";
	}
	public String getReportTmpTableTypeSpecForVarbinary(String lenspec)
	{
		// Only varbinary gets a type spec here: lenspec "16" gives "raw (16)".
		return "raw ("+lenspec+")";
	}
	public String getReportTmpTableTypeSpecForDecimal(String lenspec)
	{
		return "";
	}
	public String getRowlockString()
	{
		return "";
	}
	public String getNolockString()
	{
		return "";
	}
	public String getDateTimeFunction(String fieldname)
	{
		return "dateTimePart("+fieldname+")";
	}
	public String getDataFieldNameWithVerificationForWholeDateTime(String gtnumstr)
	{
		return "";
	}
	public String getDataFieldNameWithVerificationForDecimal(String gtnumstr)
	{
		return "";
	}
	public boolean isTableExists(String tablename) throws Exception
	{
		return false;
	}
	public void createTable(String tablename,AbstractColumnDefinition[] columns)  throws Exception
	{

	}
	public void createIndex(String indexname,String tablename,String columnslist,boolean uniq) throws Exception
	{

	}
	public String getCreateTmpTableSql4LinearSummaryReport(String tablename,StringBuffer columnsdef)
	{
		return "";
	}
	public boolean isCreateActivityLog()
	{
		return false;
	}
	public long getTimestampValueAsLong(ResultSet rs,int column) throws Exception
	{
		return 0;
	}
	public void closeConnection(Connection conn) throws Exception
	{

	}
	public String getTemporaryTableName(String originalName,boolean isUse4Creation)
	{
		return "";
	}
	public String getTemporaryIndexName(String originalName)
	{
		return "";
	}
	public String getLengthFunctionName()
	{
		return "";
	}
	public String getCreateTmpTableSql4Report(String originalTableName,
			String headerIdFldName,String seqIdFldName,String[] sysfieldList)
	{
		return "";
	}
	public int getServerType()
	{
		return 4;
	}
	/**
	 * The SQL is returned untouched, so maxrowcount does not limit the rows on this server.
	 */
	public String getLimitRowResultSql(String sql,int maxrowcount)
	{
		return sql;
	}
}
