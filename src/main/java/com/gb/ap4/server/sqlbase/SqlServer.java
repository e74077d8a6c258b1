/*
 * Abstract base for the database back ends: it builds the matching subclass by reflection, gets a
 * pooled JDBC connection, keeps at most one open statement at a time, and converts post data and
 * report data between client and server form. A subclass supplies the driver, URL, SQL dialect and
 * encoding, and the base code calls these while running. Callers first use createSqlServer, then
 * connect, then get and close statements, then commit or rollback, and finally close. The
 * connection, the current statement and the change flag are instance state, so one instance serves
 * one caller at a time.
 */
package com.gb.ap4.server.sqlbase;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.PerformanceDataCollector;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.reports.ResponseControl;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.types.DateTime;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public abstract class SqlServer {
	/**
	 * Static, so every instance shares the same pools, keyed by URL and credentials.
	 */
	static final SqlServerPoolManager xs_poolManager = new SqlServerPoolManager();
	
	/**
	 * Each entry sits at the index equal to the matching SERVERTYPE_ constant, from MsSql2000 at 0
	 * to Oracle at 4.
	 */
	public static String EXISTINGSERVERS[] = {
		"com.gb.ap4.server.sqlbase.mssql2000.MsSql2000Server",
		"com.gb.ap4.server.sqlbase.ibmdb2.Db2Server",
		"com.gb.ap4.server.sqlbase.mssql2005.MsSql2005Server",
		"com.gb.ap4.server.sqlbase.mysql.MySqlServer",
		"com.gb.ap4.server.sqlbase.oracle.OracleServer",
		};
	
	public static final int SERVERTYPE_MSSQL2000 = 0;
	public static final int SERVERTYPE_DB2 = 1;
	public static final int SERVERTYPE_MSSQL2005 = 2;
	public static final int SERVERTYPE_MYSQL = 3;
	public static final int SERVERTYPE_ORACLE = 4;
	
	/**
	 * Procedure ids that getProcedureName turns into stored procedure names.
	 */
	public static final int AP4SP_GETNEXTUNIQID = 0;
	public static final int AP4SP_INSERTNEWDEVICEUIN = 1;
	public static final int AP4SP_INSERTTABLEVARIABLE = 2;
	public static final int AP4SP_UPDATEORINSERTTABLEVARIABLE = 3;
	public static final int AP4SP_UPDATETABLEVARIABLE = 4;
	public static final int AP4SP_UPDATETABLEVARIABLEFLAG = 5;
	public static final int AP4SP_UPDATETABLEVARIABLENORETURN = 6;
	public static final int AP4SP_GETTVROWCOUNTS = 7;
	public static final int AP4SP_GETTVROWCOUNTSWITHFILTERFIELD = 8;
	public static final int AP4SP_GETTVROWCOUNTSTODOWNLOAD = 9;
	public static final int AP4SP_GETTVROWCOUNTSTODOWNLOADWITHFILTERFIELD = 10;
	public static final int AP4SP_GETTVGETDATA = 11;
	
	/**
	 * Set once during construction, before the subclass constructor body runs; true when the
	 * server encoding differs from the client encoding, and every charset conversion below is
	 * skipped when it is false.
	 */
	public boolean x_requiredEncodingConversion = !StrConversionEnv.SCE_CLIENT.
			isSameEncoding( getServerEncoding().getEncodingName() )
			;
	public DatabaseConfig x_cfg;
	Properties x_sprop;
	// Connection
	private LCConnection x_conn = null;
	Statement x_statement = null;
	String x_statementStr = null;
	/**
	 * Marks uncommitted work; commit and rollback clear it, and close refuses to finish while it
	 * is set.
	 */
	boolean x_changeMaded = false;
	/**
	 * Null means getSelectMethod falls back to getDefaultSelectMethod.
	 */
	String x_selectMethod = null;
		
	public static SqlServer createSqlServer(ServerConfig cfg)
			throws Exception {
		return createSqlServer(cfg.getDbCfg());
	}
	
	/**
	 * The driver entry in the config names a SqlServer subclass, which must have a public
	 * constructor taking a DatabaseConfig. Any failure comes back as a plain Exception; when the
	 * constructor itself throws, the cause's message is used instead of the wrapper's.
	 */
	public static SqlServer createSqlServer(DatabaseConfig cfg)
			throws Exception {
		try {
			Class cl = Class.forName(cfg.getDriver());
			Constructor cons = cl.getConstructor(DatabaseConfig.class);
			
			SqlServer ret = (SqlServer)cons.newInstance(cfg);
			return ret;
		} catch (InvocationTargetException ex) {
			throw new Exception("Unable to find required SQL server class: " + cfg.getDriver()
					+ ". " + ex.getCause().getMessage());
		} catch (Exception ex) {
			throw new Exception("Unable to find required SQL server class: " + cfg.getDriver() +". " 
					+ ex.getMessage());
		}
	}
	
	public static SqlServer createSqlServer( String _hostname, 
                     String _port, 
                     String _username, 
                     String _pwd,
                     String _dbName, String className)
    				throws Exception {
		DatabaseConfig cfg = new DatabaseConfig();
		cfg.setHost(_hostname);
		// A port that is not a number is ignored, so the config keeps its default port.
		try {
			cfg.setPort( Integer.parseInt(_port) );
		} catch (Exception ex) {}
		cfg.setUser(_username);
		cfg.setPassword(_pwd);
		cfg.setBase(_dbName);
		cfg.setDriver(className);
		
		return createSqlServer(cfg);
	}
	
	protected SqlServer(DatabaseConfig cfg) throws Exception {
        x_cfg = cfg;
        x_sprop = new Properties();
	// Loads the JDBC driver that the subclass names, so a missing driver library fails at
	// construction and not at connect.
	try {
           Class.forName(getDriverClassName());
	 } catch (Exception ex) {
           throw new Exception("Unable to load DB library for " + getDriverClassName());
	 }
	}
	
	public abstract int getServerType();
	
	public abstract String getName();
	
	public abstract String getDriverClassName();
	
	public abstract void prepareConnectionProperties();
	
	public abstract void addProgramNameConnectionProperties(String programName);

	public abstract int getIdentFieldValue() throws Exception;
	
	public abstract long getIdentFieldValueLong() throws Exception;
	
	// ----------------------------------------------------
	// Connect server/disconnect
	public abstract String getUrl();
	
	public abstract void closeConnection(Connection conn) throws Exception;
	
	public abstract String getRowlockString();
	
	public abstract String getNolockString();

	public abstract String getTemporaryTableName(String baseName, boolean appendSignature);
	
	public abstract String getTemporaryIndexName(String baseName);
	
	public abstract String getCreateTmpTableSql4Report(String tableName, 
			String tableNamePrefix, String tablespacePrefix, String[] userFields);

	public abstract String getDataFieldNameWithVerificationForWholeDateTime(String fieldName);
	
	public abstract String getDataFieldNameWithVerificationForDecimal(String fieldName);
	
	public abstract String getDateTimeFunction(String expression);
	
	public abstract StrConversionEnv getServerEncoding();
	
	public abstract int getMaxColumnsCountInTable();
	
	public abstract int getMaxRowSize();

	public abstract String getLengthFunctionName();
	
	public abstract boolean isCreateActivityLog();

	public abstract long getTimestampValueAsLong(ResultSet rs, int col) throws Exception;

	// ----------------------------------------------------
	// Modify table structure
	public abstract boolean isTableExists(String table_name)
			throws Exception;
	
	public abstract void createTable(String table_name, AbstractColumnDefinition col_index[])
			throws Exception;
	
	public abstract void createIndex(String table_name, String index_name, 
			String indexed_columns, boolean extended_index) throws Exception;
	
	// ----------------------------------------------------
	// Generate SQL statements
	public abstract String getExecStoreProcedureSql(String procedureName, int numArguments);

	public abstract String getLimitRowResultSql(String baseSql, int limitRows);
	
	public abstract String getCreateTmpTableSql4LinearSummaryReport(String tableName, StringBuffer sbFieldNames);

	public abstract String getReportTmpTableFieldName(int fieldIndex, String fieldName, boolean systemField);
	
	public abstract String getReportTmpTableTypeSpecForVarbinary(String len);
	
	public abstract String getReportTmpTableTypeSpecForVarchar(String len);
	
	public abstract String getReportTmpTableTypeSpecForDecimal(String len);
	
	public abstract String getReportTmpTableTypeSpecForChar(String len);
	
	public abstract String getReportTmpTableTypeSpecForInt(String len);
	
	// ----------------------------------------------------
	// Query Processing
	public Properties getConnectionProperties() {
		return x_sprop;
	}
	
	@Override
	public String toString() {
		// An instance with no config is described only by its dialect name.
		if (x_cfg == null) return getName();
		
		return "SqlServer Addr=" + x_cfg.getHost() + ":" + x_cfg.getPort() + "/" + x_cfg.getBase()
				+ " User=" + x_cfg.getUser();
	}
	
	/**
	 * Takes a pooled connection, wraps it in LCConnection and turns auto-commit off, so all work
	 * stays open until commit or rollback is called. Any failure is logged and thrown again as
	 * SqlException code 1.
	 */
	public synchronized void connect(String requesterInfo, LogClient lc) throws SqlException {
            PerformanceDataCollector.startAction(100001);
            
            String url;
            // A full URL in the config wins and is used as it stands; no connection properties are
            // prepared and x_sprop keeps its earlier content.
            if (x_cfg.getUrl() != null && x_cfg.getUrl().length() > 0) {
					url = x_cfg.getUrl();
			} else {
				url = getUrl();
				if (lc != null) {
					lc.log(3, "DB url before properties : " + url);
				}
				url = prepareProperties( url, requesterInfo);
			}

			if (lc != null) {
				lc.log(3, "Connecting to : " + url);
			}
			
			try {
	            ComboPooledDataSource ds = xs_poolManager.findDataSource(url, this, x_cfg, lc);
	            
	            // A pool is looked up or created per URL and credentials, so repeated connects to
	            // the same database reuse one pool.
	            Connection tmpconn = ds.getConnection();
	            x_conn = new LCConnection(tmpconn, this);
	            
				if (lc != null) {
                					lc.log(3, "Connected to : " + url);
                        }
				PerformanceDataCollector.endAction(100001, null);
				x_conn.setAutoCommit(false);
            } catch (Exception ex) {
				// The timing action is ended on the failure path too, so it is closed on both
				// paths.
				PerformanceDataCollector.endAction(100001, null);
		if (lc != null) lc.error("Exception in DB connect : " + ex, ex);
			    throw new SqlException(1, ex);
            }
	}
	
	String prepareProperties(String url, String requesterInfo) {
		x_sprop = new Properties(); 
		if ( x_cfg.getPropertyCount() == 0 ) {
			prepareConnectionProperties();
		} else {
			for (int i = 0; i < x_cfg.getPropertyCount(); i++) {
				DatabaseConfig.Entry e = x_cfg.getProperty(i);
				x_sprop.put(e.key, e.value);
			}
		}

		Enumeration en = x_sprop.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			String value = x_sprop.getProperty(key);
			
			url += ";" + key + "=" + value;
		}
		return url;
	}
	
	/**
	 * Only one statement is tracked at a time; one still open is closed silently (with a trace
	 * log) before the new one replaces it.
	 */
	public synchronized Statement getStatement() throws SqlException {
        if (x_statement != null) {
           Log.trace("Previous statement is not closed. Statement = " + x_statementStr);
           closeStatementNoError();
        }
        x_statementStr = null;
        try {
           x_statement = x_conn.createStatement();
        } catch (Exception ex) {
           x_statement = null;
           throw new SqlException(3, ex);
        }
        return x_statement;
	}

	public synchronized DBPreparedStatement getPreparedStatement(String sql) throws SqlException {
        if (x_statement != null) {
            Log.trace("Previous statement is not closed. Statement = " + x_statementStr);
            closeStatementNoError();
        }
        // Checked here before the statement is created, so a missing connection gives SqlException
        // 11 and not a failure later on.
        if (x_conn == null) throw new SqlException(11, "Not connected");
        
        try {
            // The cast needs LCConnection.prepareStatement to return a DBPreparedStatement; its
            // inner x_ps becomes the tracked statement, and the SQL text is kept for trace
            // messages.
            DBPreparedStatement ps = (DBPreparedStatement)x_conn.prepareStatement(sql);
            x_statementStr = sql;
            x_statement = ps.x_ps;
            return ps;
        } catch (Exception ex) {
            ex.printStackTrace();
            x_statement = null;
            throw new SqlException(3, ex);
        }
	}

	protected synchronized void closeStatement() throws SqlException {
		if (x_statement == null) return;
		try {
			// Wrapper types are unwrapped so that the underlying JDBC object is what gets closed.
			if (x_statement instanceof DBPreparedStatement) {
				( (DBPreparedStatement)x_statement ).x_ps.close();
			} else if (x_statement instanceof LCStatement) {
				( (LCStatement)x_statement ).x_st.close();
			} else if (x_statement instanceof Statement) {
				x_statement.close();
			} else  {
				x_statement.close();
			}
		} catch (SQLException ex) {
			throw new SqlException(5, ex);
		} finally {
			// Cleared even when close fails, so a failed close never leaves a stale statement
			// behind.
			x_statement = null;
			x_statementStr = null;
		}
	}
	
	/**
	 * Same clearing as closeStatement, but errors from close are swallowed; used where a leftover
	 * statement has to be discarded.
	 */
	public void closeStatementNoError() {
		if (x_statement != null) {
			try {
				x_statement.close();
			} catch (SQLException ex) {}
		} 
		x_statement = null;
		x_statementStr = null;
	}
	
	/**
	 * Hands the connection to the subclass's closeConnection first, then discards any leftover
	 * statement. If uncommitted changes are flagged it throws SqlException 8, and x_conn then
	 * stays set.
	 */
	public synchronized void close() throws SqlException {
		if (x_conn == null) return;
		try {
			closeConnection(x_conn);
		} catch (Exception ex) {
			throw new SqlException(6, ex);
		}
		if (x_statement != null) {
			Log.trace("Previous statement is not closed. Statement = " + x_statementStr);
			closeStatementNoError();
		}

		if ( getChangeMaded() ) throw new SqlException(8);
		
		x_conn = null;
		x_statementStr = null;
	}
	
	public void setChangeMaded(boolean flag) { x_changeMaded = flag; }
	
	public boolean getChangeMaded() { return x_changeMaded; }

	/**
	 * The change flag is cleared only when the commit succeeds; on failure it stays set, so a
	 * later close still reports it.
	 */
	public synchronized void commit() throws SqlException {
		try {
			x_conn.commit();
			setChangeMaded(false);
		} catch (SQLException ex) {
			throw new SqlException(9, ex);
		}
	}

	public synchronized void rollback() throws SqlException {
		try {
			x_conn.rollback();
			setChangeMaded(false);
		} catch (SQLException ex) {
			throw new SqlException(10, ex);
		}
	}
	
	public LCConnection getConnection() { return x_conn; }
	
	/**
	 * Elements that are not ResponseDataSet are cast to ResponseControl, so any other type in the
	 * vector throws ClassCastException.
	 */
	public void convert2clientData(Vector v, boolean convertEncoding,
			boolean convertData, StrConversionEnv clientEnv) {
		Iterator it = v.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof ResponseDataSet) {
				convert2clientData((ResponseDataSet)obj, convertEncoding, convertData, clientEnv);
			} else {
				convert2clientData((ResponseControl)obj, convertEncoding, convertData, clientEnv);
			}
		}
	}

	/**
	 * Converts the set's own controls, then recurses into child sets, so the whole tree is
	 * converted.
	 */
	public void convert2clientData(ResponseDataSet rds,
			boolean convertEncoding, boolean convertData, StrConversionEnv clientEnv) {
		for (int i = 0; i < rds.getControlsCount(); i++) {
			ResponseControl rc = rds.getControl(i);
			convert2clientData(rc, convertEncoding, convertData, clientEnv);
		}
		for (int i = 0; i < rds.getChildsCount(); i++) 	{
			convert2clientData(rds.getChilds(i), convertEncoding, convertData, clientEnv);
		}
	}
	
	public void convert2clientData(ResponseControl rc,
			boolean convertEncoding, boolean convertData, StrConversionEnv clientEnv) {
		// Perform encoding conversion
		if (convertEncoding && x_requiredEncodingConversion && rc.isRequiredCharsetConversion() ) {
			byte[] data = rc.getData().getRealData();
			byte[] newdata = convertEncodingServerToClient(data, clientEnv);
			rc.setData(newdata);
		}
			
		// Perform server->client data conversion 
		if (convertData) {
			convertServerDataToClientData(rc, convertEncoding);
		}
	}
	
	public void convert2clientData(PostDataHeader pdh, StrConversionEnv clientEnv,
			boolean convertEncoding) {
		Iterator it = pdh.getResponseDataSetsIterator();
		while (it.hasNext()) {
			convert2clientData( (PostDataSet)it.next(), clientEnv, convertEncoding);
		}
	}
	
	/**
	 * Unlike the ResponseControl path, charset conversion here is not gated by convertEncoding;
	 * that flag only picks the encoding used to parse date and time values. Nested sets are
	 * handled by recursion after the entries.
	 */
	public void convert2clientData(PostDataSet pds, StrConversionEnv clientEnv,
			boolean convertEncoding) {
		Iterator it = pds.getEntriesIterator();
		while (it.hasNext()) {
			PostDataEntry pde = (PostDataEntry)it.next();
			// Perform encoding conversion
			if (x_requiredEncodingConversion && pde.isRequiredCharsetConversion() ) {
				byte[] data = pde.getData();
				byte[] newdata = convertEncodingServerToClient(data, clientEnv);
				pde.setData(newdata);
			}
			convertServerDataToClientData(pde, convertEncoding);
		}
		it = pds.getSetsIterator();
		while (it.hasNext()) {
			convert2clientData((PostDataSet)it.next(), clientEnv, convertEncoding);
		}
	}

	/**
	 * Decodes the bytes with the server encoding and encodes the text again with the client's;
	 * null gives null.
	 */
	public byte[] convertEncodingServerToClient(byte[] data, StrConversionEnv clientEnv) {
		byte[] ret = null;
		
		if (data == null) return null;
		
		String str = getServerEncoding().getString(data);
		ret = clientEnv.getBytes(str);
		return ret;
	}
	
	public void convertServerDataToClientData(ResponseControl rc,
			boolean convertEncoding) {
		rc.setData( convertServerDataToClientData(rc.getData().getRealData(), rc.getDataType(), 
				convertEncoding) );
	}
	
	public void convertServerDataToClientData(PostDataEntry pde,
			boolean convertEncoding) {
		pde.setData( convertServerDataToClientData(pde.getData(), pde.getType(), convertEncoding) );
	}

	/**
	 * Types 44, 46 and 47 hold numeric text. It is parsed with the server encoding when
	 * convertEncoding is set, and with the client encoding otherwise. It is then turned into
	 * DateTime bytes by the date, time or timestamp factory. Text that does not parse gives
	 * NO_DATETIME. Other types are returned unchanged.
	 */
	public byte[] convertServerDataToClientData(byte[] data, int type, boolean convertEncoding) {
		StrConversionEnv env;
		if (convertEncoding) env = getServerEncoding();
		else env = StrConversionEnv.SCE_CLIENT;
		switch (type) {
		case 44:
			try {
				int tm = Integer.parseInt( env.getString(data) );
				DateTime dt = DateTime.fromDateInteger(tm);
				return dt.getBytesData();
			} catch (Exception ex) {}
			return DateTime.NO_DATETIME.getBytesData();
		case 46:
			try {
				int tm = Integer.parseInt( env.getString(data) );
				DateTime dt = DateTime.fromTimeInteger(tm);
				return dt.getBytesData();
			} catch (Exception ex) {}
			return DateTime.NO_DATETIME.getBytesData();
		case 47:
			try {
				long tml = Long.parseLong( env.getString(data) );
				DateTime dt = DateTime.fromTimestampLong(tml);
				return dt.getBytesData();
			} catch (Exception ex) {}
			return DateTime.NO_DATETIME.getBytesData();
		default: return data;
		}
	}
	
	public void convert2serverData(PostDataHeader pdh, StrConversionEnv clientEnv) {
		Iterator it = pdh.getResponseDataSetsIterator();
		while (it.hasNext()) {
			convert2serverData( (PostDataSet)it.next(), clientEnv);
		}
	}
	
	void convert2serverData(PostDataSet pds, StrConversionEnv clientEnv) {
		Iterator it = pds.getEntriesIterator();
		while (it.hasNext()) {
			PostDataEntry pde = (PostDataEntry)it.next();
			convert2serverData(pde, clientEnv);
		}
		it = pds.getSetsIterator();
		while (it.hasNext()) {
			convert2serverData((PostDataSet)it.next(), clientEnv);
		}
	}
	
	/**
	 * Charset conversion comes first, then DateTime bytes are turned into server numeric text.
	 */
	public void convert2serverData(PostDataEntry pde, StrConversionEnv clientEnv) {
		if (x_requiredEncodingConversion && pde.isRequiredCharsetConversion()) {
			byte[] data = pde.getData();
			byte[] newdata = convertEncodingClientToServer(data, clientEnv);
			pde.setData(newdata);
		}
		convertClientDataToServerData(pde);
	}

	/**
	 * The reverse of convertEncodingServerToClient: decode as client and encode as server; null
	 * gives null.
	 */
	public byte[] convertEncodingClientToServer(byte[] data, StrConversionEnv clientEnv) {
		byte[] ret = null;
		
		if (data == null) return null;
		
		String str = clientEnv.getString(data);
		ret = getServerEncoding().getBytes(str);
		return ret;
	}
	
	/**
	 * Only the set's own controls are converted; child sets are not visited.
	 */
	public void convertClientDataToServerData(ResponseDataSet rds) {
		for (int i = 0; i < rds.getControlsCount(); i++) {
			convertClientDataToServerData( rds.getControl(i) );
		}
	}
	
	public void convertClientDataToServerData(PostDataEntry pde) {
		pde.setData( convertClientDataToServerData(pde.getData(), pde.getType()) );
	}
	
	public void convertClientDataToServerData(ResponseControl rc) {
		rc.setData( convertClientDataToServerData(rc.getData().getRealData(), rc.getDataType()) );
	}
	
	/**
	 * The reverse of convertServerDataToClientData. Date and time become integers passed through
	 * StrUtil.adjustNumericString with width 10; the timestamp long is written as it is. All three
	 * are encoded in the server encoding. Other types pass through unchanged.
	 */
	public byte[] convertClientDataToServerData(byte[] data, int type) {
		DateTime dt;
		String str;
		switch (type) {
		case 44:
			dt = new DateTime(data);
			str = "" + dt.getDateAsInt();
			str = StrUtil.adjustNumericString(str, 10);
			return getServerEncoding().getBytes(str);
		case 46:
			dt = new DateTime(data);
			str = "" + dt.getTimeAsInt();
			str = StrUtil.adjustNumericString(str, 10);
			return getServerEncoding().getBytes(str);
		case 47:
			dt = new DateTime(data);
			str = "" + dt.getTimestampAsLong();
			return getServerEncoding().getBytes(str);
		}
		
		return data;
	}
	
	//-----------------------------------------------------------------------------------------------
	// Convert SqlType  integer value to it's name
	//
	public String getSqlTypeString(int type) {
		// Scans the static int constants of java.sql.Types for a matching value; for example 4
		// gives "INTEGER". A value with no match, such as 9999, gives "Type_9999". The empty
		// exception only jumps to that fallback, which also covers reflection failures.
		Field[] list = Types.class.getDeclaredFields();
		
		try {
			for (int i = 0; i < list.length; i++) {
				if (list[i].getType() == Integer.TYPE) {
					if (Modifier.isStatic( list[i].getModifiers() )) {
						int val = ((Integer) list[i].get(null) ).intValue();
						if (val == type) return list[i].getName();
					}
				}
			}
		
			throw new Exception("");
		} catch (Exception ex) {
			return "Type_" + type;
		}
	}
	
	/**
	 * Unknown ids throw RuntimeException, so callers must pass one of the AP4SP_ constants.
	 */
	public String getProcedureName(int id) {
		switch (id) { 
		case AP4SP_GETNEXTUNIQID: return "ap4sp_GetNextUniqId";
		case AP4SP_INSERTNEWDEVICEUIN: return "ap4sp_InsertNewDeviceUin";
		case AP4SP_INSERTTABLEVARIABLE: return "ap4sp_InsertTableVariable";
		case AP4SP_UPDATEORINSERTTABLEVARIABLE: return "ap4sp_UpdateOrInsertTableVariable";
		case AP4SP_UPDATETABLEVARIABLE: return "ap4sp_UpdateTableVariable";
		case AP4SP_UPDATETABLEVARIABLEFLAG: return "ap4sp_UpdateTableVariableFlag";
		case AP4SP_UPDATETABLEVARIABLENORETURN: return "ap4sp_UpdateTableVariableNoReturn";
		case AP4SP_GETTVROWCOUNTS: return "ap4sp_tvGetRowCounts";
		case AP4SP_GETTVROWCOUNTSWITHFILTERFIELD: return "ap4sp_tvGetRowCountWithFilterField";
		case AP4SP_GETTVROWCOUNTSTODOWNLOAD: return "ap4sp_tvGetRowCountsToDownload";
		case AP4SP_GETTVROWCOUNTSTODOWNLOADWITHFILTERFIELD: return "ap4sp_tvGetRowCountsToDownloadWithFilterField";
		case AP4SP_GETTVGETDATA: return "ap4sp_tvGetData";
		default: 
			throw new RuntimeException("Invalid Procedure ID: " + id); 
		}
	}
	
	/**
	 * Drops everything up to the first dot: "t.FIELD" gives "FIELD" and "a.b.c" gives "b.c"; a
	 * name with no dot is returned unchanged.
	 */
	public static String prepareSysFieldName(String name) {
		int idx = name.indexOf('.');
		
		if (idx == -1) return name;
		return name.substring(idx+1);
	}
	
	public String getExecStoreProcedureSql(int spnameId, int numarguments) {
		return getExecStoreProcedureSql( getProcedureName(spnameId), numarguments);
	}
	
	/**
	 * 
	 * Sets method which will used to generate select data for particular DBMS.
	 * If method name is not set then default select method for the DBMS is used.
	 */
	public void setSelectMethod(String method) { x_selectMethod = method; }
	
	public String getSelectMethod() {
		if (x_selectMethod == null) return getDefaultSelectMethod();
		return x_selectMethod;
	}
	
	/**
	 * Returns an empty string here; subclasses can override these to name their own methods.
	 */
	public String getDefaultSelectMethod() { return ""; }

	public String getSelectMethodName() { return ""; }
	
	public String getDirectMethodName() { return ""; }
}
