/*
 * Implements the SQL Server variant of a JDBC external database integration. connect decodes an
 * MsSql2005PluginConfig from the descriptor's stored config bytes and builds a URL and driver
 * properties from it. It then opens a connection with auto-commit off and stores it on the
 * descriptor; disconnect closes it and clears it. The other methods generate SQL Server DDL with
 * bracket-quoted names (column clauses, a clustered primary key, a timestamp column), read the
 * last identity value, and recognise timestamp and identity columns from type metadata. Methods
 * that cast getConnector() to Connection expect connect to have run first, except
 * createTimestampField, which opens and closes its own connection when none is present.
 */
package com.gb.ap4.plugins.externaldbi.mssql2005;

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

public class MsSql2005ExternalDbi extends JdbcExternalDbi
{
   /**
    * Created on the first getConfigPanel call and reused afterwards, so every call returns the
    * same panel instance.
    */
   MsSql2005ExternalDbiConfigPanel x_configPanel = null;

   public MsSql2005ExternalDbi(File jarFile)
   {
      super(jarFile);
   }


   public PluginConfig initEmptyConfig()
   {
      return new MsSql2005PluginConfig();
   }


   public String getName()
   {
      return "Microsoft Sql 2005 Server";
   }


   public boolean canTestConnection()
   {
      return true;
   }


   public PluginConfigPanel getConfigPanel()
   {
      if (x_configPanel == null)
      {
         x_configPanel = new MsSql2005ExternalDbiConfigPanel();
      }
      return x_configPanel;
   }


   /**
    * Writes one column clause. For example, a field "Qty" whose type is named decimal, needs a
    * length and decimals, and has size 10, 2 decimal digits and no nulls gives "[Qty] decimal
    * (10,2)  NOT NULL ".
    */
   public void appendFieldDefinition(StringBuffer sb, EDField fld)
   {
      JdbcDataType dtype = fld.getJdbcDataType();

      sb.append(getSafeName(fld.getName()));
      sb.append(' ');
      sb.append(dtype.getName());
      if (dtype.requiredLength())
      {
         sb.append(" (");
         sb.append(fld.getSize());
         if (dtype.requiredDecimalLength())
         {
            sb.append(',');
            sb.append(fld.getDecimalDigits());
         }
         sb.append(')');
      }
      sb.append(' ');

      // Identity columns are seeded at 1 and step by 1.
      if(fld.isIdentity())
      {
         sb.append(" IDENTITY (1, 1) ");
      }
      if(!fld.getAllowNull())
      {
         sb.append(" NOT NULL ");
      }
   }


   public void connect(DataBaseIntegrationDescriptor dbi) throws Exception
   {
      // Refuses a second connect, so a connection already on the descriptor is never replaced and
      // left open.
      if (dbi.getConnector() != null)
      {
         throw new Exception("Already connected!");
      }

      // Settings come from the descriptor's stored config bytes, so edits must be written there
      // before connecting.
      MsSql2005PluginConfig cfg = new MsSql2005PluginConfig(dbi.getDatabaseConfig());

      // The driver is loaded through the plugin class loader and instantiated directly, and the
      // connection comes from Driver.connect rather than DriverManager.
      Class driverClass = Class.forName(getDriverClassname() , true,
         PluginClassLoader.getInstance());
      Driver msSqlDriver = (Driver)driverClass.newInstance();
      String url = getUrl(cfg);
      Connection conn = msSqlDriver.connect(url, getProperties(cfg));
      // With auto-commit off, changes take effect only on an explicit commit, as
      // createTimestampField does.
      conn.setAutoCommit(false);
      dbi.setConnector(conn);
   }


   public String getUrl(MsSql2005PluginConfig cfg)
   {
      if(cfg.isDirectUrl())
         return cfg.getUrl();

      return "jdbc:sqlserver://" + cfg.getHost() + ":" + cfg.getPort();
   }


   public Properties getProperties(MsSql2005PluginConfig cfg)
   {
      Properties prop = new Properties();
      // SelectMethod is sent in both modes. User, password and database are added only in
      // host/port mode, so a direct URL has to carry them itself.
      prop.put("SelectMethod", "cursor");

      if(cfg.isDirectUrl())
         return prop;

      prop.put("Password", cfg.getPassword());
      prop.put("User", cfg.getUser());

      // A null database name is left out because Properties rejects null values; an empty name is
      // still passed.
      if(cfg.getDb() != null)
      {
         prop.put("DatabaseName", cfg.getDb());
      }

      return prop;
   }


   public void disconnect(DataBaseIntegrationDescriptor dbi) throws Exception
   {
      Object connObj = dbi.getConnector();
      // With no connection this returns quietly, so disconnect can be called more than once.
      if (connObj == null)
      {
         return;
      }
      if (!(connObj instanceof Connection))
      {
         throw new Exception("Invalid connection object");
      }
      Connection conn = (Connection) connObj;
      conn.close();
      // Clearing the connector lets connect run again on the same descriptor.
      dbi.setConnector(null);
   }


   /**
    * Produces, for example, ALTER TABLE [Orders] WITH NOCHECK ADD CONSTRAINT [PK_Orders] PRIMARY
    * KEY CLUSTERED( followed by the index's column list and ). It runs on the descriptor's open
    * connection and does not commit.
    */
   public void createPkIndex(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception
   {
      Connection conn = (Connection)dbi.getConnector();
      Statement st = conn.createStatement();

      EDIndex idx = tbl.getPkIndex();
      StringBuffer sb = new StringBuffer(256);

      sb.append("ALTER TABLE ");
      sb.append(getSafeName(tbl.getName()));
      sb.append(" WITH NOCHECK ADD \n");
      sb.append("CONSTRAINT ");
      sb.append(getSafeName(idx.getName()));


      sb.append(" PRIMARY KEY  CLUSTERED(\n");

      sb.append(idx.getColumnList(this, tbl));

      sb.append(")");

      st.execute(sb.toString());
      st.close();
   }


   /**
    * Adds a timestamp column with a time-based unique name, then disconnects a connection opened
    * here, whether it succeeds or fails.
    */
   public EDField createTimestampField(EDTable tbl, DataBaseIntegrationDescriptor dbi) throws Exception
   {
      Connection conn = (Connection)dbi.getConnector();

      // The column name is the fixed prefix followed by the current milliseconds.
      String columnName   = "AP2DB_tsfield_" + System.currentTimeMillis();

      boolean opened = conn == null;
      if (opened)
         this.connect(dbi);

      // Re-read because connect has just stored a new connection on the descriptor.
      conn = (Connection)dbi.getConnector();

      String sql =
         "ALTER TABLE "+getSafeName(tbl.getName())+" ADD [" + columnName + "] [timestamp] NOT NULL";

      try
      {
         Statement st = conn.createStatement();

         st.executeUpdate(sql);

         st.close();
         conn.commit();
      }
      catch(Exception ex)
      {
         // A connection opened here is closed before the error is rethrown.
         if (opened)
            this.disconnect(dbi);
         throw new Exception("Unable to create TIMESTAMP field: " + ex.getMessage());
      }

      // The field is looked up after the commit so the metadata includes the new column, and
      // before the disconnect because the lookup uses conn.
      EDField fld = JdbcDatabaseUtils.findField(tbl, columnName, conn, dbi.getDatabase().
                                             getDbi(), dbi.getDatabase());
      if (opened)
         this.disconnect(dbi);

      return fld;
   }


   public JdbcDataObject getIdentityValue(DataBaseIntegrationDescriptor dbi, EDTable tbl,
                                          EDField fld, MapObject mo) throws Exception
   {
      // @@identity gives the last identity value generated on this connection; with no row the
      // method returns null. Only the field's datatype and mo are used to build the value.
      PreparedStatement ps = ((Connection)dbi.getConnector()).prepareStatement("select @@identity");
      ResultSet rs = ps.executeQuery();
      JdbcDataObject ret = null;
      if(rs.next())
         ret = new JdbcDataObject(rs,1,fld.getDatatype(),mo);


      rs.close();
      ps.close();

      return ret;
   }


   /**
    * For example, "Order Details" becomes "[Order Details]".
    */
   public String getSafeName(String objectName)
   {
      return "[" + objectName + ']';
   }


   public String getSchemaName(DataBaseIntegrationDescriptor dbi) throws Exception
   {
      // Null means no schema qualifier.
      return null;
   }


   public EDField getTimestampField(EDTable tbl)
   {
      // A column counts as the timestamp column only when its JDBC type is BINARY and its type
      // name is exactly "timestamp". The first match is returned, or null when none is found.
      for(Iterator it = tbl.getFieldsIterator(); it.hasNext();){
         EDField fld = (EDField) it.next();
         if(fld.getDatatype() == Types.BINARY && fld.getDatatypeName().equals("timestamp"))
            return fld;
      }

      return null;
   }


   public boolean isFieldIdentity(Object conn, EDField fld) throws SQLException
   {
      // Identity is detected from the type name alone, case-insensitively; for example "int
      // identity" matches.
      String typename = fld.getDatatypeName();
      if(typename == null)
         return false;

      typename = typename.toUpperCase();

      return typename.indexOf("IDENTITY") != -1;

   }


   public boolean isSkipThisTable(EDTable tbl)
   {
      // Unnamed tables and the three listed system tables are skipped; names are compared ignoring
      // case.
      return tbl.getName() == null
         || tbl.getName().equalsIgnoreCase("dtproperties")
         || tbl.getName().equalsIgnoreCase("sysconstraints")
         || tbl.getName().equalsIgnoreCase("syssegments");
   }


   public boolean isTimestampFieldsSupported()
   {
      return true;
   }


   public String getDriverClassname()
   {
      return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
   }


   public String getDefaultDbTypeAsString(int aptype)
   {
      // Maps application type codes to SQL Server column type names; any code not listed falls
      // back to varchar.
      switch(aptype){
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
            return "image";

         default:
            return "varchar";
      }
   }

}
