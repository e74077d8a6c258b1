/*
 * Connects the plugin framework to a database through the JDBC driver named by getDriverClassname.
 * Host, port, schema, user and password come from an As400PluginConfig decoded from the
 * descriptor's stored bytes. connect opens one connection per descriptor and keeps it in the
 * descriptor's connector slot; disconnect closes it and clears the slot, and getDatabasesList
 * opens a temporary connection when the slot is empty. isSkipThisTable admits only two tables, and
 * getSpecialFilter returns a three-week TRIPTIME window. Dates stored as DECIMAL yyyymmdd and the
 * STATUS column get their own conversions, while inserts, updates, identity lookups and index
 * creation throw.
 */
package com.gb.ap4.plugins.externaldbi.as400jitney;

import com.gb.ap4.plugins.PluginClassLoader;
import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginConfigPanel;
import com.gb.ap4.plugins.externaldbi.APDataHeader;
import com.gb.ap4.plugins.externaldbi.APDataObject;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.ExternalDbiException;
import com.gb.ap4.plugins.externaldbi.JdbcDataObject;
import com.gb.ap4.plugins.externaldbi.JdbcExternalDbi;
import com.gb.ap4.plugins.externaldbi.MapObject;
import com.gb.ap4.types.DateTime;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class As400ExternalDbi extends JdbcExternalDbi {
	/**
	 * Created on the first getConfigPanel call and reused afterwards, so every caller shares one
	 * panel.
	 */
	As400ExternalDbiConfigPanel x_configPanel = null;

	public As400ExternalDbi(File jarFile) {
		super(jarFile);
	}

	public PluginConfig initEmptyConfig() {
		return new As400PluginConfig();
	}

	public void appendFieldDefinition( StringBuffer sb, EDField fld ) {
	}

	public boolean canTestConnection() {
		return true;
	}
	
	public String getUrl( As400PluginConfig cfg ) {
		String ret = "jdbc:as400://"+cfg.getHost()+":"+cfg.getPort();
		if (cfg.getDb()!=null)
			ret += "/"+cfg.getDb();

		// The user and password are not part of the URL; getProperties carries them.
		return ret;
	}
	
	/**
	 * Only non-null values are put, since Properties, being a Hashtable, rejects null values; the
	 * driver receives these alongside the URL from getUrl.
	 */
	public Properties getProperties( As400PluginConfig cfg ) {
		Properties prop = new Properties();
		if (cfg.getUser()!=null)
			prop.put("user", cfg.getUser());
		if (cfg.getPassword()!=null)
			prop.put("password", cfg.getPassword());
		return prop;
	}

	/**
	 * Refuses a second connection on a descriptor that already holds one. The driver class is
	 * loaded and initialised through the plugin class loader, then instantiated and asked for a
	 * connection directly rather than through DriverManager.
	 */
	public void connect(DataBaseIntegrationDescriptor dbi) throws Exception {

		if (dbi.getConnector() != null) {
			throw new Exception("Already connected!");
		}

		As400PluginConfig cfg = new As400PluginConfig(dbi.getDatabaseConfig());
		
    Class driverClass = Class.forName(getDriverClassname(),true, PluginClassLoader.getInstance());
    Driver as400Driver = (Driver)driverClass.newInstance();
    
		String url = getUrl( cfg );

		Connection conn = as400Driver.connect(url,getProperties( cfg ));
		// Auto-commit is off, so writes made on this connection take effect only when some caller
		// commits.
		conn.setAutoCommit(false);

		dbi.setConnector(conn);
	}

	public void createPkIndex(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception {
		throw new Exception("Not supported");
	}

	public EDField createTimestampField(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception {
		throw new Exception("Not supported");
	}
	
	/**
	 * Without a connector this returns quietly, and anything that is not a JDBC Connection is
	 * rejected. The slot is cleared only after close returns, so a failing close leaves the
	 * connection recorded.
	 */
	public void disconnect(DataBaseIntegrationDescriptor dbi) throws Exception {

		Object connObj = dbi.getConnector();

		if (connObj == null) {
			return;
		}
		if (!(connObj instanceof Connection))
			throw new Exception("Invalid connection object");

		Connection conn = (Connection)connObj;
		conn.close();
		dbi.setConnector(null);
	}

	public PluginConfigPanel getConfigPanel() {
		if (x_configPanel == null)
			x_configPanel = new As400ExternalDbiConfigPanel();
		return x_configPanel;
	}

	public JdbcDataObject getIdentityValue( DataBaseIntegrationDescriptor dbi, EDTable tbl, EDField fld, MapObject mo) throws Exception {
		throw new Exception("Not supported");
	}

	public String getName() {
		return "As400 4 Jitney";
	}

	public String getSafeName(String objectName) {
		return objectName;
	}

	public EDField getTimestampField(EDTable tbl) {
		return tbl.getFieldByName("UPDATETIME");
	}

	public boolean isFieldIdentity(Object conn, EDField fld) throws SQLException {
		return false;
	}
	// Only the ARSRES table and view are processed
	public boolean isSkipThisTable(EDTable tbl) {
		String name = tbl.getName();
		// A table with no name is skipped; the comparison below ignores case.
		if (name == null) return true;
		return  !  ( name.equalsIgnoreCase("ARSRES") ||
				         name.equalsIgnoreCase("ARSRES_VIEW") );
	}

	public boolean isTimestampFieldsSupported() {
		return true;
	}

	/**
	 * The schema name is the db value of the config stored on the descriptor, not something read
	 * from the live connection.
	 */
	public String getSchemaName( DataBaseIntegrationDescriptor dbi ) throws Exception {
		As400PluginConfig cfg = new As400PluginConfig(dbi.getDatabaseConfig());
		return cfg.getDb();
	}

	/**
	 * Returns the first column of each row of the driver's schema metadata. When the descriptor
	 * has no connection, one is opened through the descriptor's database plugin and closed again
	 * before returning; an existing connection is used and left open.
	 */
	public java.util.Vector getDatabasesList(DataBaseIntegrationDescriptor dbi) throws Exception {
		boolean disconnect = false;
		Vector ret = new Vector();
		Connection conn = (Connection)dbi.getConnector();
		if (conn == null) {
			dbi.getDatabase().getDbi().connect(dbi);
			disconnect = true;
			conn = (Connection)dbi.getConnector();
		}
		ResultSet rs = conn.getMetaData().getSchemas();
		while (rs.next()) {
			ret.add(rs.getString(1));
		}
		rs.close();
		
		if (disconnect) {
			dbi.getDatabase().getDbi().disconnect(dbi);
		}

		return ret;
	}
	/**
	 * Returns a filter on TRIPTIME (yyyymmdd) from today up to 21 days ahead
	 */
	public String getSpecialFilter() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(System.currentTimeMillis());

		// MONTH is zero-based, hence the +1; the sum packs the local date into one yyyymmdd number
		// so it compares numerically against TRIPTIME.
		long startDate = gc.get(Calendar.YEAR)*10000 + (gc.get(Calendar.MONTH)+1)*100 + (gc.get(Calendar.DAY_OF_MONTH));

		// Adding days through the calendar rolls month and year over, so the end bound is still a
		// valid yyyymmdd date.
		gc.add(Calendar.DAY_OF_MONTH, 21);
		
		long endDate = gc.get(Calendar.YEAR)*10000 + (gc.get(Calendar.MONTH)+1)*100 + (gc.get(Calendar.DAY_OF_MONTH));
		
		// Both bounds are inclusive, and the string begins with a space and the where keyword so
		// it can be appended straight to a select.
		return " where (TRIPTIME>="+startDate+" and TRIPTIME<="+endDate+")";
	}

	String getInsertSql(Vector mapobjects, EDTable tbl, DataBaseIntegrationDescriptor dbi, Vector columnList, APDataHeader hdr, Hashtable addParentObj) throws Exception {
		throw new ExternalDbiException("Not supported");
	}

	String getUpdateSql(Vector mapobjects, EDTable tbl, DataBaseIntegrationDescriptor dbi, Vector columnList, APDataHeader hdr, Hashtable addParentObj) throws Exception {
		throw new ExternalDbiException("Not supported");
	}

	/**
	 * Converts a DECIMAL yyyymmdd value into a date
	 */
	public APDataObject convertDb2Date(JdbcDataObject data) throws ExternalDbiException {
		APDataObject ret = new APDataObject();

		double dval = data.getDecimalData();
		// Only DECIMAL values are decoded here; every other type is left to the superclass.
		switch (data.getMyType()) {
			case Types.DECIMAL:
				DateTime dt = new DateTime();
				// The integer part divided by 10000 is the four-digit year: its last two digits
				// become the year and its leading digits the century. The month is the middle two
				// digits and the day the last two, and the int casts drop any fraction.
				dt.setYear( (byte) ( ((int)(dval/10000.0)) % 100) );
				dt.setCentury( (byte) ( ((int)(dval/10000.0)) / 100) );
				dt.setMonth( (byte) ( ((int)dval % 10000)/100));
				dt.setDay( (byte) ( ((int)dval % 100)) );
				ret.setDateData(dt);
				return ret;
			default:
				return super.convertDb2Date(data);
		}
	}

	/**
	 * Converts a date into a DECIMAL yyyymmdd value
	 */
	public JdbcDataObject convertDate2Db(APDataObject data, int sqlType, EDField fld) throws ExternalDbiException {
		JdbcDataObject ret = new JdbcDataObject();

		switch (sqlType) {
			case Types.DECIMAL:
				// Rebuilds yyyymmdd. Century times 1000000 plus the two-digit year times 10000
				// equals the four-digit year times 10000, and month times 100 plus day fill the
				// low four digits.
				double dval = data.getDateData().getCentury()*1000000 +
			              data.getDateData().getYear()*10000 +
			              data.getDateData().getMonth()*100 +
			              data.getDateData().getDay();
				ret.setDecimalData(dval);
				return ret;
			default:
				return super.convertDate2Db(data, sqlType, fld);
		 }
	 }

	/**
	 * For the STATUS field, stores the code of the upper-cased first character
	 * as the whole value
	 */
	public APDataObject convertDb2Whole( JdbcDataObject data ) throws ExternalDbiException{
		APDataObject ret  = new APDataObject();
		MapObject mo = data.getMapObject();
		// Values not tied to a mapped field, or tied to a field other than STATUS, go to the
		// superclass.
		if( mo == null ){
			return super.convertDb2Whole( data );
		}

		if( !mo.getFieldName().equalsIgnoreCase( "STATUS" ) )
			return super.convertDb2Whole( data );

		// CHAR data is preferred, and VARCHAR is read only when CHAR is null.
		String str = data.getCharData();
		if( str == null )
			str = data.getVarcharData();
		int numb;
		// A null or empty string gives 0. Otherwise the value is the code of the upper-cased first
		// character, so "a" and "A" both give 65.
		if( str == null || str.length() == 0 )
			numb = 0;
		else {
			str = str.toUpperCase();
			numb = (int)str.charAt( 0 );
		}
		ret.setWholeData( numb );

		return ret;
	}
	/**
	 * Loaded by connect through the plugin class loader.
	 */
	public String getDriverClassname() {
		return "com.ibm.as400.access.AS400JDBCDriver";
	}

	public String getDefaultDbTypeAsString(int aptype) {
		throw new RuntimeException("getDefaultDbTypeAsString - not implemented");
	}
}
