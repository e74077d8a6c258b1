/*
 * Adapts the generic JDBC integration to MySQL. It builds a connection URL and credential
 * properties from a MySqlPluginConfig, loads the driver through the plugin class loader, and
 * stores the resulting Connection on the DataBaseIntegrationDescriptor as its connector. Methods
 * that cast the connector to Connection (getIdentityValue, createPkIndex, and isFieldIdentity
 * through its argument) need connect to have run first; createTimestampField opens and closes its
 * own connection when none is open. The connection has auto-commit off, so changes persist only
 * once commit is called, as createTimestampField does.
 */
package com.gb.ap4.plugins.externaldbi.mysql;

import com.gb.ap4.plugins.PluginClassLoader;
import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginConfigPanel;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDIndex;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.JdbcDataObject;
import com.gb.ap4.plugins.externaldbi.JdbcDataType;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.plugins.externaldbi.JdbcExternalDbi;
import com.gb.ap4.plugins.externaldbi.MapObject;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Properties;

public class MySqlExternalDbi extends JdbcExternalDbi {
	/**
	 * Created lazily by getConfigPanel and reused afterwards.
	 */
	MySqlExternalDbiConfigPanel x_configPanel = null;

	public MySqlExternalDbi(File jarFile) {
		super(jarFile);
	}

	public PluginConfig initEmptyConfig() {
		return new MySqlPluginConfig();
	}

	public String getName() {
		return "MySql";
	}

	public PluginConfigPanel getConfigPanel() {
		// Built on the first call only, so later calls return the same panel with whatever its
		// fields already hold.
		if (x_configPanel == null)
			x_configPanel = new MySqlExternalDbiConfigPanel();

		return x_configPanel;
	}

	public boolean canTestConnection() {
		return true;
	}

	/**
	 * Credentials are not part of the URL; they are passed through getProperties. A null db
	 * leaves the URL ending in "/", which connects with no default database.
	 */
	public String getUrl(MySqlPluginConfig cfg) {
		String ret = "jdbc:mysql://" + cfg.getHost() + ":" + cfg.getPort()
				+ "/";

		if (cfg.getDb() != null)
			ret += cfg.getDb();

		return ret;
	}

	/**
	 * Carries the user and password; everything else the driver needs is in the URL from getUrl.
	 */
	public Properties getProperties(MySqlPluginConfig cfg) {
		Properties prop = new Properties();
		// A null user or password leaves that key out of the properties instead of storing an
		// empty value.
		if (cfg.getUser() != null)
			prop.setProperty("user", cfg.getUser());
		if (cfg.getPassword() != null)
			prop.setProperty("password", cfg.getPassword());
		return prop;
	}

	public void connect(DataBaseIntegrationDescriptor dbi) throws Exception {
		// A second connect on the same descriptor fails, so an open connection is never replaced.
		if (dbi.getConnector() != null)
			throw new Exception("Already connected!");

		// The config is decoded from the descriptor's stored bytes on each connect, so bytes saved
		// by the config panel take effect on the next connect.
		MySqlPluginConfig cfg = new MySqlPluginConfig(dbi.getDatabaseConfig());

		// The driver is loaded through the plugin class loader, instantiated, and asked to connect
		// directly rather than through DriverManager.
		Class driverClass = Class.forName(getDriverClassname(), true,
				PluginClassLoader.getInstance());
		Driver msSqlDriver = (Driver) driverClass.newInstance();

		String url = getUrl(cfg);
		Connection conn = msSqlDriver.connect(url, getProperties(cfg));
		// With auto-commit off, statements on this connection stay in one transaction until
		// commit.
		conn.setAutoCommit(false);
		dbi.setConnector(conn);
	}

	public void disconnect(DataBaseIntegrationDescriptor dbi) throws Exception {
		Object connObj = dbi.getConnector();

		// With no connector this does nothing, so calling it twice is harmless.
		if (connObj == null)
			return;

		if (!(connObj instanceof Connection))
			throw new Exception("Invalid connection object");

		Connection conn = (Connection) connObj;
		conn.close();
		// Clearing the connector lets connect be called again on this descriptor.
		dbi.setConnector(null);
	}

	public boolean isSkipThisTable(EDTable tbl) {
		// Tables with no name are skipped.
		return tbl.getName() == null;
	}

	public String getSafeName(String objectName) {
		// Example: order becomes `order`, so reserved words and names containing spaces can be
		// used as identifiers.
		return "`" + objectName + "`";
	}

	public boolean isTimestampFieldsSupported() {
		return true;
	}

	public boolean isFieldIdentity(Object connobj, EDField fld)
			throws SQLException {
		boolean ret = false;
		// The table comes from the field's TABLE_NAME system property, and connobj must be an open
		// Connection.
		String tableName = fld.getStringSystemProperty("TABLE_NAME");
		Connection con = (Connection) connobj;
		String sql = "SHOW FULL COLUMNS FROM " + getSafeName(tableName);
		PreparedStatement ps = con.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();

		// Scans SHOW FULL COLUMNS output for the field by case-insensitive name and treats it as
		// identity when its Extra value contains auto_increment. The first match decides, and no
		// match returns false.
		while (rs.next()) {
			String name = rs.getString("Field");
			String extra = rs.getString("Extra");

			if (name.equalsIgnoreCase(fld.getName())) {
				ret = extra.indexOf("auto_increment") != -1;
				break;
			}
		}

		rs.close();
		ps.close();
		return ret;
	}

	public EDField getTimestampField(EDTable tbl) {
		// Returns the first field of type TIMESTAMP in iteration order, or null when the table has
		// none.
		Iterator it = tbl.getFieldsIterator();

		while (it.hasNext()) {
			EDField fld = (EDField) it.next();
			if (fld.getDatatype() == Types.TIMESTAMP)
				return fld;
		}

		return null;
	}

	/**
	 * The column name carries the current millis so repeated calls produce distinct names. A
	 * connection opened here is closed on both the success and the failure path; one that was
	 * already open on entry is left open.
	 */
	public EDField createTimestampField(EDTable tbl,
			DataBaseIntegrationDescriptor dbi) throws Exception {
		Connection conn = (Connection) dbi.getConnector();
		// The name is AP2DB_tsfield_ followed by the current time in milliseconds.
		String columnName = "AP2DB_tsfield_" + System.currentTimeMillis();
		String sql;
		// Records whether this call opened the connection, so only a connection opened here is
		// closed.
		boolean opened = conn == null;

		if (opened) {
			connect(dbi);
		}

		// Re-read because conn was null when a connection had to be opened.
		conn = (Connection) dbi.getConnector();
		sql = "ALTER TABLE " + getSafeName(tbl.getName()) + " ADD COLUMN "
				+ getSafeName(columnName) + " TIMESTAMP NOT NULL";

		try {
			Statement st = conn.createStatement();
			st.executeUpdate(sql);
			st.close();
			// The commit is needed because connect turns auto-commit off.
			conn.commit();
		} catch (Exception ex) {
			if (opened)
				disconnect(dbi);
			throw new Exception("Unable to create TIMESTAMP field: "
					+ ex.getMessage());
		}

		// The new column is looked up through the same connection before any disconnect, so the
		// returned field carries the database's own metadata for it.
		EDField fld = JdbcDatabaseUtils.findField(tbl, columnName, conn, dbi
				.getDatabase().getDbi(), dbi.getDatabase());
		if (opened)
			disconnect(dbi);
		return fld;
	}

	public JdbcDataObject getIdentityValue(DataBaseIntegrationDescriptor dbi,
			EDTable tbl, EDField fld, MapObject mo) throws Exception {
		// LAST_INSERT_ID is scoped to a connection, so this must run on the connector that did the
		// insert, after the insert. If the query yields no row, the method returns null.
		PreparedStatement ps = ((Connection) dbi.getConnector())
				.prepareStatement("SELECT LAST_INSERT_ID()");
		ResultSet rs = ps.executeQuery();
		JdbcDataObject ret = null;

		if (rs.next())
			ret = new JdbcDataObject(rs, 1, fld.getDatatype(), mo);

		rs.close();
		ps.close();
		return ret;
	}

	public void checkNewTable(EDTable tbl) throws Exception {
		// The key index is read before super.checkNewTable runs. The rule enforced afterwards is
		// that an identity column must belong to the primary key, which matches
		// appendFieldDefinition declaring it as the key inline.
		EDIndex idx = tbl.getPkIndex();

		super.checkNewTable(tbl);

		EDField fld = tbl.getIdentityField();

		if (fld != null && !idx.isFieldInIndex(fld.getName())) {
			throw new Exception("Identity column '" + fld.getName()
					+ "' must be defined as primary key");
		}
	}

	public void appendFieldDefinition(StringBuffer sb, EDField fld) {
		// Example: a field price whose type is DECIMAL and needs a length and decimals, with size
		// 10, 2 digits and no nulls allowed, produces "`price` DECIMAL (10,2)  NOT NULL ".
		JdbcDataType dtype = fld.getJdbcDataType();

		sb.append(this.getSafeName(fld.getName()));
		sb.append(' ');
		sb.append(dtype.getName());

		if (dtype.requiredLength()) {
			sb.append(" (");
			sb.append(fld.getSize());

			if (dtype.requiredDecimalLength()) {
				sb.append(',');
				sb.append(fld.getDecimalDigits());
			}
			sb.append(')');
		}

		sb.append(' ');

		if (fld.getAllowNull() == false)
			sb.append(" NOT NULL ");

		// An identity field also closes its own definition with a comma and a primary key clause,
		// so the key is already part of the CREATE text.
		if (fld.isIdentity()) {
			sb.append(" AUTO_INCREMENT,\n");
			sb.append("primary key ( ");
			sb.append(this.getSafeName(fld.getName()));
			sb.append(")");
		}
	}

	public void createPkIndex(EDTable tbl, DataBaseIntegrationDescriptor dbi)
			throws Exception {
		StringBuffer sb = new StringBuffer(256);
		Connection conn = (Connection) dbi.getConnector();
		EDIndex idx = tbl.getPkIndex();
		EDField identityfld = tbl.getIdentityField();

		// When the identity field is in the key index, appendFieldDefinition already declared the
		// key, so adding it again is skipped.
		if (identityfld != null && idx.isFieldInIndex(identityfld.getName())) {
			return;
		}

		Statement st = conn.createStatement();

		sb.append("ALTER TABLE ");
		sb.append(this.getSafeName(tbl.getName()));
		sb.append(" ADD PRIMARY KEY (");
		sb.append(idx.getColumnList(this, tbl));
		sb.append(")");

		st.execute(sb.toString());
		st.close();
	}

	public String getSchemaName(DataBaseIntegrationDescriptor dbi)
			throws Exception {
		// Returns null, so no schema name is supplied for MySQL.
		return null;
	}

	public String getDriverClassname() {
		// Class name that connect loads through the plugin class loader.
		return "com.mysql.jdbc.Driver";
	}

	public String getDefaultDbTypeAsString(int aptype) {
		// Maps internal type codes to MySQL column type names. Any code not listed, like the codes
		// grouped under VARCHAR, also yields VARCHAR.
		switch (aptype) {
		case 34:
		case 43:
			return "INTEGER";
		case 37:
			return "FLOAT";
		case 47:
			return "DATETIME";
		case 48:
		case 932:
			return "LONGBLOB";
		case 30:
		case 38:
		case 42:
		case 44:
		case 46:
			return "VARCHAR";
		}

		return "VARCHAR";
	}
}
