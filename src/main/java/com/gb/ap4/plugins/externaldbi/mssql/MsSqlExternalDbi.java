/*
 * Adapts the generic JDBC integration base to SQL Server. It builds the connection URL and
 * properties from a MsSqlPluginConfig decoded from the descriptor's stored bytes, loads the driver
 * through the plugin class loader, and stores the open Connection on the
 * DataBaseIntegrationDescriptor as its connector. Other methods read that connector back, so
 * connect must run before getIdentityValue and createPkIndex. createTimestampField instead opens
 * and closes its own connection when none is present. The remaining methods supply dialect
 * details: bracket quoting, identity and timestamp detection, column definition text and default
 * type names.
 */
package com.gb.ap4.plugins.externaldbi.mssql;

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
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Properties;

public class MsSqlExternalDbi
    extends JdbcExternalDbi
{
    /**
     * Created lazily by getConfigPanel and reused on later calls, so every caller of one instance
     * shares the same panel.
     */
    MsSqlExternalDbiConfigPanel x_configPanel =null;
    
    public MsSqlExternalDbi(File jarFile)
    {
        super(jarFile);
    }
    
    public PluginConfig initEmptyConfig()
    {
        return new MsSqlPluginConfig();
    }

    public String getName()
    {
        return "Microsoft Sql Server";
    }

    public PluginConfigPanel getConfigPanel()
    {
        if(x_configPanel ==null) {
            x_configPanel = new MsSqlExternalDbiConfigPanel();
        }
        return x_configPanel;
    }
    
    public boolean canTestConnection()
    {
        return true;
    }
    
    public String getUrl(MsSqlPluginConfig cfg)
    {
        return "jdbc:sqlserver://"+cfg.getHost()+":"+cfg.getPort();
    }
    
    public Properties getProperties(MsSqlPluginConfig cfg)
    {
        Properties prop = new Properties();
        prop.put("password", cfg.getPassword());
        prop.put("user", cfg.getUser());
        // A null db is simply left out, while an empty db, as the no-argument config sets it, is
        // still passed on.
        if(cfg.getDb()!=null) {
            prop.put("databaseName", cfg.getDb());
        }
        prop.put("selectMethod", "cursor");
        return prop;
    }
    
    /**
     * Refuses to replace an existing connector, so callers must disconnect first. Auto-commit is
     * turned off, so writes on this connection take effect only after an explicit commit, as
     * createTimestampField does.
     */
    public void connect(DataBaseIntegrationDescriptor dbi) throws Exception
    {
        if(dbi.getConnector() != null) {
            throw new Exception("Already connected!");
        }
        MsSqlPluginConfig cfg = new MsSqlPluginConfig(dbi.getDatabaseConfig());
        // Loading through PluginClassLoader and calling Driver.connect directly bypasses
        // DriverManager, which only hands out drivers visible to the caller's class loader.
        Class driverClass = Class.forName(getDriverClassname(), true, PluginClassLoader.getInstance());
        Driver msSqlDriver = (Driver)driverClass.newInstance();
        String url = getUrl(cfg);
        Connection conn = msSqlDriver.connect(url, getProperties(cfg));
        conn.setAutoCommit(false);
        dbi.setConnector(conn);
    }
    
    /**
     * Does nothing when not connected; after closing, the connector is cleared so connect can be
     * called again.
     */
    public void disconnect(DataBaseIntegrationDescriptor dbi) throws Exception
    {
        Object connObj = dbi.getConnector();
        if(connObj==null) {
            return;
        }
        if(connObj instanceof Connection==false) {
            throw new Exception("Invalid connection object");
        }
        Connection conn = (Connection)connObj;
        conn.close();
        dbi.setConnector(null);        
    }
    
    /**
     * Excludes tables with no name and the three named system tables, matched without regard to
     * case.
     */
    public boolean isSkipThisTable(EDTable tbl)
    {
        return tbl.getName()==null || 
            tbl.getName().equalsIgnoreCase("dtproperties") ||
            tbl.getName().equalsIgnoreCase("sysconstraints") ||
            tbl.getName().equalsIgnoreCase("syssegments");
    }
    
    /**
     * Wraps the name in square brackets as given, e.g. Orders becomes [Orders].
     */
    public String getSafeName(String objectName)
    {
        return "[" + objectName + "]";
    }
    
    public boolean isTimestampFieldsSupported()
    {
        return true;
    }   
    
    /**
     * Matches any type name containing IDENTITY in any case, e.g. "int identity"; the connection
     * argument is not read.
     */
    public boolean isFieldIdentity(Object conn, EDField fld)
    {
        String typename = fld.getDatatypeName();
        if(typename==null) {
            return false;
        }
        typename = typename.toUpperCase();
        return typename.indexOf("IDENTITY")!=-1;
    }
    
    /**
     * Returns the first field whose JDBC type is BINARY and whose type name is exactly lowercase
     * timestamp, or null when the table has none.
     */
    public EDField getTimestampField(EDTable tbl)
    {
        Iterator it = tbl.getFieldsIterator();
        while(it.hasNext()) {
            EDField fld = (EDField)it.next();
            if(fld.getDatatype()==Types.BINARY &&
               fld.getDatatypeName().equals("timestamp")) {
                return fld;
            }
        }
        return null;
    }
    
    public EDField createTimestampField(EDTable tbl,
                                        DataBaseIntegrationDescriptor dbi) 
        throws Exception
    {
        Connection conn = (Connection)dbi.getConnector();
        // The current time in milliseconds gives the column a distinct name: AP2DB_tsfield_
        // followed by the millisecond count.
        String columnName = "AP2DB_tsfield_"+System.currentTimeMillis();
        
        // Connects if needed. Both the success path and the failure path disconnect only a
        // connection opened here.
        boolean opened = conn==null;
        if(opened) {
            connect(dbi);
        }
        // Read again because connect may just have stored a new connection on the descriptor.
        conn = (Connection)dbi.getConnector();
        String sql = "ALTER TABLE "+getSafeName(tbl.getName())+
            " ADD ["+columnName+"] [timestamp] NOT NULL";
        try {
            Statement st = conn.createStatement();
            st.executeUpdate(sql);
            st.close();
            // Needed because connect turns auto-commit off.
            conn.commit();
        } catch (Exception ex) {
            // Closes a connection opened here before rethrowing, keeping only the driver's message.
            if(opened) {
                disconnect(dbi);
            }
            throw new Exception("Unable to create TIMESTAMP field: "+
                ex.getMessage());
        }
        // Looks the new column up through the still-open connection, so this must come before the
        // disconnect below.
        EDField fld = JdbcDatabaseUtils.findField(
            tbl,
            columnName, conn,
            dbi.getDatabase().getDbi(),
            dbi.getDatabase());
        if(opened) {
            disconnect(dbi);
        }
        return fld;
    }
        
    public JdbcDataObject getIdentityValue(DataBaseIntegrationDescriptor dbi,
                                                  EDTable tbl, EDField fld, MapObject mo)
        throws Exception
    {
        // @@identity yields the last identity value produced on this connection, so this must run
        // on the same connection as the insert and right after it. The value is wrapped using the
        // field's datatype, and null is returned if no row comes back.
        PreparedStatement ps = ((Connection)dbi.getConnector()).prepareStatement("select @@identity");
        ResultSet rs = ps.executeQuery();
        JdbcDataObject ret=null;
        
        if(rs.next()) {
            ret = new JdbcDataObject(rs, 1, fld.getDatatype(), mo);
        }
        rs.close();
        ps.close();
        return ret;
    }
    
    /**
     * Trace: a type needing a length, with size 50, gives "[name] varchar (50) "; a type also
     * needing decimals, with size 10 and 2 digits, gives "(10,2)". Identity columns always start
     * at 1 with step 1, and nothing is added for nullable columns.
     */
    public void appendFieldDefinition(StringBuffer sb, EDField fld)
    {
        JdbcDataType dtype = fld.getJdbcDataType();
        sb.append(getSafeName(fld.getName()));
        sb.append(' ').append(dtype.getName());
        
        if(dtype.requiredLength()) {
            sb.append(" (").append(fld.getSize());
            if(dtype.requiredDecimalLength()) {
                sb.append(',').append(fld.getDecimalDigits());
            }
            sb.append(')');
        }
        sb.append(' ');
        if(fld.isIdentity()) {
            sb.append(" IDENTITY (1, 1) ");
        }
        if(fld.getAllowNull()==false) {
            sb.append(" NOT NULL ");
        }
    }
    
    /**
     * Uses the connector already on the descriptor, and the table must have a pk index. The column
     * list is produced by that index, which receives this dialect and the table.
     */
    public void createPkIndex(EDTable tbl, DataBaseIntegrationDescriptor dbi) 
        throws Exception
    {
        Connection conn = (Connection)dbi.getConnector();
        Statement st = conn.createStatement();
        EDIndex idx=tbl.getPkIndex();
        
        StringBuffer sb = new StringBuffer(256);
        sb.append("ALTER TABLE ").append(getSafeName(tbl.getName())).
            append(" WITH NOCHECK ADD \n");
        sb.append("CONSTRAINT ").append(getSafeName(idx.getName())).
            append(" PRIMARY KEY  CLUSTERED(\n");
        sb.append(idx.getColumnList(this, tbl)).append(")");
        
        st.execute(sb.toString());
        st.close();
    }
    
    /**
     * Returns null for every descriptor; the parameter is not read.
     */
    public String getSchemaName(DataBaseIntegrationDescriptor dbi) throws Exception
    {
        return null;
    }
    
    public String getDriverClassname()
    {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }
    
    public String getDefaultDbTypeAsString(int aptype)
    {
        switch(aptype) {
            case 30:
            case 38:
            case 42:
            case 44:
            case 46:
                return "varchar";
            case 34:
            case 43:
                return "int";
            case 37:
                return "real";
            case 47:
                return "datetime";
            case 48:
            case 932:
                return "image"; //BLOB
        }
        
        return "varchar";
    }
}
