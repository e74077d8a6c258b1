/*
 * Connects the application to an Oracle database through the thin JDBC driver and supplies the
 * Oracle-specific parts of the shared JDBC integration: URL and credentials, type mapping, table
 * filtering, and DDL for tables, primary keys and timestamp columns. connect stores a Connection
 * with auto-commit off on the descriptor, and disconnect closes and clears it. Several methods
 * work on that stored connection; createTimestampField and getDatabasesList open and close one
 * themselves when none is stored. Identity columns are emulated with a seq_<table> sequence and a
 * before-insert tg_<table> trigger, both created by createTable. isFieldIdentity finds the column
 * by parsing that trigger's source, and getIdentityValue reads the sequence's currval.
 */
package com.gb.ap4.plugins.externaldbi.oracle;

import com.gb.ap4.plugins.PluginClassLoader;
import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginConfigPanel;
import com.gb.ap4.plugins.externaldbi.APDataObject;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDIndex;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.ExternalDbiException;
import com.gb.ap4.plugins.externaldbi.JdbcDataObject;
import com.gb.ap4.plugins.externaldbi.JdbcDataType;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.plugins.externaldbi.JdbcExternalDbi;
import com.gb.ap4.plugins.externaldbi.MapObject;
import com.gb.ap4.plugins.externaldbi.UnsupportedConversionException;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class OracleExternalDbi extends JdbcExternalDbi {

	/**
	 * Created on the first getConfigPanel call and then reused, so every later call returns the
	 * same panel instance.
	 */
	OracleExternalDbiConfigPanel x_configPanel = null;

	public OracleExternalDbi(File jarFile) {
		super(jarFile);
	}
	
	public PluginConfig initEmptyConfig() {
		return new OraclePluginConfig();
	}

	public String getName() {
		return "Oracle Server";
	}
	
	public PluginConfigPanel getConfigPanel() {
		if ( x_configPanel == null )
			x_configPanel = new OracleExternalDbiConfigPanel();
		return x_configPanel;
	}
	
	public boolean canTestConnection() {
		return true;
	}

	public String getUrl(OraclePluginConfig cfg) {
		String sid = cfg.getSid();
		String ret = "jdbc:oracle:thin:@" + cfg.getHost() + ":" + cfg.getPort();
		if ( sid != null ) {
			ret += ":" + sid;
		}
		return ret;
	}

	/**
	 * Credentials are passed as the user and password connection properties rather than being
	 * embedded in the URL.
	 */
	public Properties getProperties(OraclePluginConfig cfg) {
		Properties properties = new Properties();		
		properties.put("password", cfg.getPassword());
		properties.put("user", cfg.getUser());
		return properties;
	}
	
	/**
	 * Refuses to connect while a connector is already stored, so disconnect must run before a
	 * second connect. Settings are read from the descriptor's serialized config, not from a live
	 * config object.
	 */
	public void connect(DataBaseIntegrationDescriptor dbi) throws Exception {
		if ( dbi.getConnector() != null )
			throw new Exception("Already connected!");
		
		OraclePluginConfig cfg = new OraclePluginConfig(dbi.getDatabaseConfig());
		
		// The driver is loaded through the plugin class loader and instantiated directly, so it
		// does not have to be visible to DriverManager.
		Class driverClass = Class.forName(getDriverClassname(), true, PluginClassLoader.getInstance());
		Driver oracleDriver = (Driver) driverClass.newInstance();
		String url = getUrl(cfg); 
		Connection conn = oracleDriver.connect(url, getProperties(cfg));
		// With auto-commit off, any method that writes must commit itself, as createTimestampField
		// does.
		conn.setAutoCommit(false);
		dbi.setConnector(conn);
	}
	
	/**
	 * Returns quietly when nothing is connected, and rejects a connector that is not a JDBC
	 * Connection before trying to close it. Clearing the connector afterwards lets connect run
	 * again.
	 */
	public void disconnect(DataBaseIntegrationDescriptor dbi) throws Exception {
		Object connObj = dbi.getConnector();
		if ( connObj == null )
			return;
		if ( !(connObj instanceof Connection ) )
			throw new Exception("Invalid connection object");
		
		Connection conn = (Connection)connObj;
		conn.close();
		dbi.setConnector(null);
	}
	
	/**
	 * Returns true for tables to leave out: a null name, names starting with SYS_ or _, and names
	 * containing $, /, == or -. For example, SYS_IOT_1 and BIN$X are skipped and ORDERS is kept.
	 */
	public boolean isSkipThisTable(EDTable tbl) {
		String name = tbl.getName() ;
		Boolean ret = false ;
	
		if ( name == null ) {
			ret = true;
		}
		else if ( name.startsWith("SYS_") ) {
			ret = true ;
		}
		else if 
				(name.indexOf("$") != -1) {
			ret = true ;
		}
		else if (name.indexOf("/") != -1 || name.indexOf("==") != -1 || name.indexOf("-") != -1 || name.startsWith("_")) {
			ret = true;
		} else {
			ret = false;
		}
		
		return ret ;

	}
	
	public String getDriverClassname() {
		return "oracle.jdbc.driver.OracleDriver";
	}
	
	/**
	 * LONGVARBINARY is reported as BLOB and INTEGER as DECIMAL; every other type code comes back
	 * unchanged.
	 */
	public int getTypeReplacement(int type) {
		int ret = type;
		switch(type){
		case java.sql.Types.LONGVARBINARY:
			ret = java.sql.Types.BLOB;
			break;
		case java.sql.Types.INTEGER:
			ret = java.sql.Types.DECIMAL;

		}

		return ret;
	}

	/**
	 * Names go into the generated SQL exactly as given, without quoting.
	 */
	public String getSafeName(String objectName) {
		return objectName;
	}

	public boolean isTimestampFieldsSupported() {
		return true;
	}
	
	/**
	 * Looks up the tg_<table> trigger's source in user_source, where each row holds one line of
	 * source text. The table name comes from the field's TABLE_NAME system property, and the
	 * trigger name is upper-cased to match how Oracle stores unquoted names. Returns false when no
	 * line of the trigger assigns the field.
	 */
	public boolean isFieldIdentity(Object conn, EDField fld) throws SQLException {
		boolean ret = false;
		Pattern pattern = Pattern.compile("(:new\\.)(\\w+)(\\s+.*)");
		String tableName=fld.getStringSystemProperty("TABLE_NAME");
		String triggerName = "tg_" + tableName;
		Connection connection = (Connection) conn;
		String sql = "select text from user_source where type='TRIGGER' and name=?";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, triggerName.toUpperCase());
		ResultSet resultSet = preparedStatement.executeQuery();
		while(resultSet.next()){

			Matcher matcher = pattern.matcher(resultSet.getString(1));
			String columnName = "";
			if (!matcher.find()) continue;
			// The pattern has three groups, so groupCount()-1 selects group 2, the column name.
			// For 'select seq_T.nextval into :new.ID from dual;' this yields ID, which is then
			// compared with the field name case-insensitively.
			columnName = matcher.group(matcher.groupCount()-1);
			if(fld.getName().equalsIgnoreCase(columnName)){
				ret = true;
				break;
			}
		}
		resultSet.close();
		preparedStatement.close();
		return ret;
	}

	/**
	 * Returns the first TIMESTAMP column whose type name is TIMESTAMP(6), ignoring case, or null
	 * when no field qualifies.
	 */
	public EDField getTimestampField(EDTable tbl) {
		Iterator it = tbl.getFieldsIterator();
		while ( it.hasNext() ) {
			EDField fld = (EDField)it.next();
			if ( fld.getDatatype() == java.sql.Types.TIMESTAMP && fld.getDatatypeName().equalsIgnoreCase("TIMESTAMP(6)"))
				return fld;
		}
		return null;
	}
	
	/**
	 * The column name gets a millisecond-clock suffix to avoid clashing with existing columns. The
	 * tg_ts_ trigger sets it to systimestamp on every insert and update, so callers never supply
	 * it. A connection opened here is closed on both success and failure; one the caller opened is
	 * left open.
	 */
	public EDField createTimestampField(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception {
		Connection conn = (Connection)dbi.getConnector();
		String columnName = "AP2DB_tsfield_" + System.currentTimeMillis();

		boolean opened = conn == null;
		if ( opened ) {
			connect(dbi);
		}

		// The connector is read again because connect stores a new connection only on the
		// descriptor.
		conn = (Connection)dbi.getConnector();
		// The column gets a default so rows already in the table receive a value when the NOT NULL
		// column is added.
		String sql = "ALTER TABLE "+getSafeName(tbl.getName())+" ADD "+columnName+" timestamp DEFAULT systimestamp NOT NULL";
		String triggerSql = "create or replace trigger tg_ts_" + getSafeName(tbl.getName())+"\n";
		triggerSql += "before insert or update\n";
		triggerSql += "on "+getSafeName(tbl.getName())+"\n";
		triggerSql += "for each row\n";
		triggerSql += "begin\n";
		triggerSql += "select systimestamp into :new."+columnName.toUpperCase()+" from dual;\n";
		triggerSql += "end;\n";
		try {
			Statement statement = conn.createStatement();
			statement.executeUpdate(sql);
			statement.executeUpdate(triggerSql);
			statement.close();
			conn.commit();
		}
		catch(Exception ex) {
			if ( opened ) {
				disconnect(dbi);
			}
			throw new Exception("Unable to create TIMESTAMP field: "+ex.getMessage());
		}
		// The new field is looked up by its upper-cased name. The lookup runs before disconnect so
		// that it still has the connection.
		EDField fld = JdbcDatabaseUtils.findField(tbl, columnName.toUpperCase(), conn, dbi.getDatabase().getDbi(),dbi.getDatabase());
		if ( opened ) {
			disconnect(dbi);
		}
		return fld;
	}

	/**
	 * Reads currval of seq_<table>. Oracle defines currval only after nextval has run in the same
	 * session, so this must use the connection that performed the insert firing tg_<table>.
	 * Returns null if no row comes back, and the value is wrapped using the field's own data type.
	 */
	public JdbcDataObject getIdentityValue(DataBaseIntegrationDescriptor dbi, EDTable tbl, EDField fld, MapObject mo) throws Exception { 

		String sequenceName = "seq_"+getSafeName(tbl.getName());
		PreparedStatement preparedStatement = ((Connection)dbi.getConnector()).prepareStatement(
				"select " + sequenceName
				+ ".currval" + " from dual");
		ResultSet resultSet = preparedStatement.executeQuery();
		JdbcDataObject ret = null;

		if (resultSet.next()){
			ret = new JdbcDataObject(resultSet, 1, fld.getDatatype(), mo);
		}
		resultSet.close();

		preparedStatement.close();
		return ret;
	}
	/**
	 * Appends one column clause. Size, and then decimal digits, appear only when the data type
	 * requires them. For example, a non-nullable field AMOUNT of a type named NUMBER with size 10
	 * and 2 decimals gives 'AMOUNT NUMBER (10,2)  NOT NULL '.
	 */
	public void appendFieldDefinition(StringBuffer strBuffer, EDField fld) {
		JdbcDataType dtype = fld.getJdbcDataType();

		strBuffer.append(getSafeName(fld.getName()));
		strBuffer.append(' ');
		strBuffer.append(dtype.getName());
		if ( dtype.requiredLength() ) {
			strBuffer.append(" (");
			strBuffer.append(fld.getSize());
			if ( dtype.requiredDecimalLength() ) {
				strBuffer.append(',');
				strBuffer.append(fld.getDecimalDigits());
			}
			strBuffer.append(')');
		}
		strBuffer.append(' ');
		if ( !fld.getAllowNull() )  
			strBuffer.append(" NOT NULL ");
	}

	/**
	 * Builds the primary key from the table's pk index, whose column list the index formats using
	 * this plugin. It runs on the stored connection without committing.
	 */
	public void createPkIndex(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception {
		Connection conn = (Connection)dbi.getConnector();
		Statement statement = conn.createStatement();
		EDIndex idx = tbl.getPkIndex();
		StringBuffer strBuffer = new StringBuffer(256);

		strBuffer.append("ALTER TABLE ");
		strBuffer.append(getSafeName(tbl.getName()));
		strBuffer.append(" ADD PRIMARY KEY (");
		strBuffer.append(idx.getColumnList(this, tbl));
		strBuffer.append(")");
		statement.execute(strBuffer.toString());

		statement.close();
	}

	/**
	 * Takes the schema from the descriptor's stored config rather than querying the connection.
	 */
	public String getSchemaName(DataBaseIntegrationDescriptor dbi) throws Exception {
		OraclePluginConfig cfg = new OraclePluginConfig(dbi.getDatabaseConfig());
		return cfg.getSchema();
	}

	/**
	 * Maps the application's type codes to Oracle column type names. Any code not listed falls
	 * back to varchar2, the same as the listed text codes.
	 */
	public String getDefaultDbTypeAsString(int aptype) {
		String ret = "varchar2";

		switch ( aptype ) {
		case 30:
		case 38:
		case 42:
		case 44:
		case 46:
			ret = "varchar2";
			break;
		case 34:
		case 43:
			ret = "number";
			break;
		case 37:
			ret = "float";
			break;
		case 47:
			ret = "date";
			break;
		case 48:
		case 932:
			ret = "blob";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Collects column 1 of each DatabaseMetaData.getSchemas row. When no connection is stored, it
	 * connects through the descriptor's own integration and disconnects afterwards; an existing
	 * connection is left open.
	 */
	public Vector getDatabasesList(DataBaseIntegrationDescriptor dbi) throws Exception {
		boolean disconnect = false;
		Vector ret = new Vector();

		Connection conn = (Connection)dbi.getConnector();

		if ( conn == null ) {
			dbi.getDatabase().getDbi().connect(dbi);
			disconnect = true;
			conn = (Connection)dbi.getConnector();
		}

		ResultSet resultSet = conn.getMetaData().getSchemas();
		while (resultSet.next()){
			ret.add(resultSet.getString(1));
		}
		resultSet.close();
		if ( disconnect ) {
			dbi.getDatabase().getDbi().disconnect(dbi);
		}
		return ret;
	}
	

	/**
	 * Creates the table with one clause per field, separated by commas. If several fields are
	 * marked identity, the last one is used. For an identity table, a seq_<table> sequence
	 * starting at 1 and a before-insert tg_<table> trigger are then created to fill that column.
	 */
	public void createTable(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception {

		Boolean isIdentity = false;
		String identityFieldName = "";
		String sequenceName = "";

		Connection connection = (Connection)dbi.getConnector();
		Statement statement = connection.createStatement();

		StringBuffer strBuffer = new StringBuffer(256);
		strBuffer.append("create table ");
		strBuffer.append(getSafeName(tbl.getName()));
		strBuffer.append("(\n");
		Iterator iterator = tbl.getFieldsIterator();
		while(iterator.hasNext()){
			EDField fld = (EDField)iterator.next();

			appendFieldDefinition(strBuffer, fld);
			if ( iterator.hasNext() )
				strBuffer.append(',');
			strBuffer.append('\n');

			if(fld.isIdentity()){
				isIdentity = true;
				identityFieldName = getSafeName(fld.getName());
			}
		}
		strBuffer.append(")");

		statement.execute(strBuffer.toString());

		if(isIdentity){
			StringBuffer sequenceBuffer = new StringBuffer(256);
			StringBuffer triggerBuffer = new StringBuffer(256);

			sequenceName = "seq_" + getSafeName(tbl.getName());
			sequenceBuffer.append("create sequence " + sequenceName);
			sequenceBuffer.append(" ");
			sequenceBuffer.append("start with 1 ");
			sequenceBuffer.append("increment by 1 ");
			sequenceBuffer.append("nomaxvalue ");
			sequenceBuffer.append("nocache ");
			sequenceBuffer.append("nocycle");

			try{
				statement.execute(sequenceBuffer.toString());
			}
			catch(Exception e){
				// If the sequence cannot be created, the table is dropped before the error is
				// rethrown, so the table never exists without its sequence.
				statement.execute("drop table "+getSafeName(tbl.getName()));
				throw e;
			}
			
			triggerBuffer.append("create or replace trigger tg_" + getSafeName(tbl.getName()));
			triggerBuffer.append("\n");
			triggerBuffer.append("before insert\n");
			triggerBuffer.append("on " + getSafeName(tbl.getName()) + "\n");
			triggerBuffer.append("for each row\n");
			triggerBuffer.append("begin\n");
			// The :new.<column> assignment is the form isFieldIdentity parses back to recognise
			// the identity column.
			triggerBuffer.append("select " + sequenceName + ".nextval into :new." + identityFieldName + " from dual;\n");
			triggerBuffer.append("end;");

			try{
				statement.execute(triggerBuffer.toString());
			}
			catch(Exception e){
				// If the trigger fails, both the table and the sequence are dropped before the
				// original error is rethrown.
				statement.execute("drop table "+getSafeName(tbl.getName()));
				statement.execute("drop sequence "+sequenceName);
				throw e;
			}
			
		}
		statement.close();
	}
	
	/**
	 * Codes 48 and 932 map to BLOB, matching getDefaultDbTypeAsString; all other codes use the
	 * shared JDBC mapping.
	 */
	public int getDefaultDbType(int aptype) {
		int ret;

		switch ( aptype ) {
		case 48:
		case 932:
			ret = java.sql.Types.BLOB;
			break;
		default:
			ret = super.getDefaultDbType(aptype);
		}
		return ret;
	}



	/**
	 * Text types receive the java.sql.Time string form HH:mm:ss, TIMESTAMP keeps the full instant,
	 * and DATE receives a java.sql.Time. Any other SQL type raises UnsupportedConversionException.
	 */
	public JdbcDataObject convertTime2Db(APDataObject data, int sqlType, EDField fld) throws ExternalDbiException {
		JdbcDataObject ret = new JdbcDataObject();
		switch ( sqlType ) {
		case java.sql.Types.CHAR:
			ret.setCharData((new java.sql.Time(data.getTimeData().getTime())).toString(), fld);
			break;
		case java.sql.Types.VARCHAR:
			ret.setVarcharData((new java.sql.Time(data.getTimeData().getTime())).toString(), fld);
			break;
		case java.sql.Types.TIMESTAMP:
			ret.setTimestampData(new java.sql.Timestamp(data.getTimeData().getTime()));
			break;
		case java.sql.Types.DATE:
			ret.setTimeData(new java.sql.Time(data.getTimeData().getTime()));
			break;
		case java.sql.Types.LONGVARCHAR:
			ret.setLongvarcharData( (new java.sql.Time(data.getTimeData().getTime())).toString(), fld);
			break;
		default:
			throw new UnsupportedConversionException(46, sqlType);
		}
		return ret;
	}


}
