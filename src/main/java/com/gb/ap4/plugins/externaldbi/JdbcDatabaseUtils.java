/*
 * Builds an in-memory EDDatabase description of a JDBC database from its metadata.
 * getDatabaseDescription reads data types, then tables and views, then each table's columns,
 * indexes and primary keys, then foreign keys. Last, it calls applyFkRelationship to nest each
 * table that has a foreign key under the table it references. The other helpers look up one
 * column, name a java.sql.Types code, find a plugin by driver class and pack connection settings
 * into a DataBaseIntegrationDescriptor.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.server.sqlbase.DatabaseConfig;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

public class JdbcDatabaseUtils {

    /**
     * Property slots that initDbi uses for host, port, database name, user and password.
     */
    private static final int TAG_HOST = 0;
	private static final int TAG_PORT = 1;
	private static final int TAG_DB = 2;
	private static final int TAG_USER = 3;
	private static final int TAG_PWD = 4;

	/**
	 * Everything is read from the connection's current catalog. schema narrows the table search,
	 * and each table's own schema narrows its later lookups. A null dbi skips no table. The
	 * connection is left open; only result sets opened here are closed.
	 */
	public static EDDatabase getDatabaseDescription(Connection conn, ExternalDbi dbi, String schema) throws Exception
    {
        EDDatabase db = new EDDatabase();
        String myCatalog = conn.getCatalog();
        JdbcDataType dti = null;
        JdbcDataType dtv = null;

        //set the database engine type
        db.setInternalType(0);

        //get all database types
        DatabaseMetaData dbMeta = conn.getMetaData();
        db.removeAllTypes();
        ResultSet rs = dbMeta.getTypeInfo();
        while(rs.next())
        {
            JdbcDataType datatype = new JdbcDataType(rs);
            db.addType(datatype);

            //we have to get an integer and a varchar datatypes, no matter for the time
            if(datatype.getType() == Types.INTEGER && dti == null)
            {
                dti = datatype;
            }
            if(datatype.getType() == Types.VARCHAR && dtv == null)
            {
                dtv = datatype;
            }
        }
        // Both chosen types are moved to the front, INTEGER at 0 and VARCHAR at 1, so a sorted
        // list [A, I, B, V] becomes [I, V, A, B]. If either type was not found, the sorted order
        // stays.
        db.sortTypes();
        if(dti != null && dtv != null)
        {
            db.removeDatatype(dti);
            db.removeDatatype(dtv);
            db.insertDatatype(dti, 0);
            db.insertDatatype(dtv, 1);
        }

        // get list of tables/views
        rs = dbMeta.getTables(myCatalog, schema, "%",  new String[]{"TABLE","VIEW"});

        while(! rs.isClosed() && rs.next())
        {
            // A table is built from the row before dbi is asked about it. Skipped tables never
            // reach db, so no later pass sees them.
            EDTable tbl = new EDTable(rs);
            if(dbi != null && dbi.isSkipThisTable(tbl))
            {
                continue;
            }
            db.addTable(tbl);
        }
        try
        {
            rs.close();
        }catch(Exception ignore){}
        // for each table, get field names
        for (int i=0; i<db.getTablesCount(); i++)
        {
            EDTable tbl = db.getTable(i);
            ResultSet rscols = dbMeta.getColumns(myCatalog, tbl.getSchema(), tbl.getName(),"%");

            while(rscols.next())
            {
                EDField fld = new EDField(rscols, conn, dbi, db);
                tbl.addField(fld);
            }
            try
            {
                rscols.close();
            }catch(Exception ignore){}

            //get all indexes from database meta (plus all primary keys)
            ResultSet rsidxs = dbMeta.getIndexInfo(myCatalog, tbl.getSchema(), tbl.getName(), false, true);

            // With unique=false every index is listed. Rows with a null INDEX_NAME or COLUMN_NAME,
            // such as a statistics row, are skipped. The rest are grouped by name, so rows ix/a
            // and ix/b give one EDIndex with columns [a, b].
            while(rsidxs.next())
            {
                String idxName = rsidxs.getString("INDEX_NAME");
                String idxColumnName = rsidxs.getString("COLUMN_NAME");
                if(idxName != null && idxColumnName != null)
                {
                    EDIndex idx = tbl.getIndexByName(idxName);
                    if(idx == null)
                    {
                        idx = new EDIndex(rsidxs);
                        tbl.addIndex(idx);
                    }
                    idx.addColumn(idxColumnName);
                }
            }
            try
            {
                rsidxs.close();
            }catch(Exception ignore){}
            //get primary keys for table
            rsidxs = dbMeta.getPrimaryKeys(myCatalog, tbl.getSchema(), tbl.getName());
            // A key whose name matches an index already read reuses that index. For example, index
            // pk_t holding [id] plus the key row pk_t/id leaves [id] marked primary, with no
            // duplicate column. Rows with a null PK_NAME are skipped.
            while(rsidxs.next())
            {
                String idxName = rsidxs.getString("PK_NAME");
                String idxColumnName = rsidxs.getString("COLUMN_NAME");
                if(idxName == null)
                {
                    continue;
                }

                EDIndex idx = tbl.getIndexByName(idxName);
                if(idx == null)
                {
                    idx = new EDIndex(rsidxs);
                    tbl.addIndex(idx);
                }

                idx.setPrimaryKey(true);
                if(! idx.isFieldInIndex(idxColumnName))
                {
                    idx.addColumn(idxColumnName);
                }
            }
            try
            {
                rsidxs.close();
            }catch(Exception ignore){}
        }

        //get all foreign keys for table
        for(Iterator it = db.getTablesIterator(); it.hasNext();)
        {
            // This pass runs only after every table, with its fields and indexes, is in db, which
            // each EDForeignKey is built with.
            EDTable tbl= (EDTable) it.next();
            // The table's schema is passed here, like the other lookups, so this search is
            // narrowed by schema.
            rs = dbMeta.getImportedKeys(myCatalog, tbl.getSchema(), tbl.getName());
            while(! rs.isClosed() && rs.next())
            {
                // Rows sharing an FK_NAME build one EDForeignKey, each row adding a referenced and
                // referencing column pair, so a two-column key holds two pairs.
                String idxName = rs.getString("FK_NAME");
                EDForeignKey edfk = tbl.getFkIndexByName(idxName);
                if(edfk == null)
                {
                    edfk = new EDForeignKey(rs, db);
                    tbl.addFkIndex(edfk);
                }
                edfk.addCorrespondingField(rs.getString("PKCOLUMN_NAME"), rs.getString("FKCOLUMN_NAME"));
            }
            try
            {
                rs.close();
            }catch(Exception ignore){}
        }

        applyFkRelationship(db);

        return db;
    }

    /**
     * Turns the flat table list into a tree. A table with any foreign key leaves the root list and
     * becomes a child of the table its first foreign key references; its other foreign keys do not
     * place it.
     */
    private static void applyFkRelationship(EDDatabase db)
    {
        //for all tables that have at least a foreign key, set it as childs of referenced primary table
        for(int i=0; i<db.getTablesCount(); i++)
        {
            EDTable tbl = db.getTable(i);
	        if(0 == tbl.getFkIndexesCount())
	        {
		        continue;
	        }
            //it is not a root table, it is a child of primary !
            db.removeTableFromRoot(tbl);

	        EDForeignKey fk = tbl.getFkIndex(0); //first is the "main fk"
            fk.getPkTable().addChildTable(tbl);
            // Stepping i back re-reads slot i on the next pass, counting on the removal having
            // moved the following table into that slot.
            i--;
        }
    }

    /**
     * fieldName is a JDBC name pattern, so _ and % act as wildcards, and the first matching row is
     * used. Null comes back both when nothing matches and on any exception.
     */
    public static EDField findField(EDTable tbl, String fieldName, Connection conn, ExternalDbi dbi, EDDatabase base)
    {
        try
        {
            DatabaseMetaData md = conn.getMetaData();
            ResultSet rscols;
            rscols = md.getColumns(conn.getCatalog(), tbl.getSchema(), tbl.getName(), fieldName);
            if(!rscols.next())
            {
                return null;
            }
            return new EDField(rscols, conn, dbi, base);
        }catch(Exception ex)
        {
            return null;
        }

    }

    /**
     * For example, Types.INTEGER gives "Integer", while unlisted codes such as Types.NVARCHAR (-9)
     * give "Unknown(-9)".
     */
    static public String getSqlTypeString(int type)
    {
        switch(type)
        {
            case Types.BIGINT     : return "Bigint";
            case Types.BINARY     : return "Binary";
            case Types.BIT        : return "Bit";
            case Types.CHAR       : return "Char";
            case Types.DATALINK   : return "Datalink";
            case Types.DATE       : return "Date";
            case Types.DECIMAL    : return "Decimal";
            case Types.DISTINCT   : return "Distinct";
            case Types.DOUBLE     : return "Double";
            case Types.FLOAT      : return "Float";
            case Types.INTEGER    : return "Integer";
            case Types.JAVA_OBJECT: return "Java_object";
            case Types.LONGVARBINARY :return "Longvarbinary";
            case Types.LONGVARCHAR:   return "Longvarchar";
            case Types.NULL       : return "Null";
            case Types.NUMERIC    : return "Numeric";
            case Types.OTHER      : return "Other";
            case Types.REAL       : return "Real";
            case Types.REF        : return "Ref";
            case Types.SMALLINT   : return "Smallint";
            case Types.STRUCT     : return "Struct";
            case Types.TIME       : return "Time";
            case Types.TIMESTAMP  : return "Timestamp";
            case Types.TINYINT    : return "Tinyint";
            case Types.VARBINARY  : return "Varbinary";
            case Types.VARCHAR    : return "Varchar";
            case Types.BOOLEAN    : return "Boolean";
            case Types.ARRAY      : return "Array";
            case Types.BLOB       : return "Blob";
            case Types.CLOB       : return "Clob";
            default : return "Unknown(" + type + ")";
        }
    }

    /**
     * Loads plugins first, then returns the first plugin of type 1 whose driver class equals
     * driverClassName ignoring case, or null if none does.
     */
    public static JdbcExternalDbi findExternalDbiPluginByDatabaseDriverClassname(String driverClassName)
    {
        PluginLoader pl = PluginLoader.getInstance();
        pl.loadAvailablePlugins();
        Vector plugins = PluginLoader.getInstance().getPluginsCopyByType(1);
        for(int i=0; i<plugins.size(); i++)
        {
            JdbcExternalDbi dbi = (JdbcExternalDbi) plugins.elementAt(i);
            String dbiDriver = dbi.getDriverClassname();
            if(dbiDriver.equalsIgnoreCase(driverClassName))
            {
                return dbi;
            }
        }
        return null;
    }

    /**
     * Only the connection settings are stored. The port goes in as text, so 5432 becomes "5432",
     * and the PluginConfig reaches the descriptor as bytes.
     */
    public static DataBaseIntegrationDescriptor initDbi(DatabaseConfig cfg) throws Exception
    {
        PluginConfig pcfg = new PluginConfig();
        DataBaseIntegrationDescriptor ret = new DataBaseIntegrationDescriptor();

        pcfg.setStringProperty(TAG_HOST, cfg.getHost());
        pcfg.setStringProperty(TAG_PORT, cfg.getPort()+"");
        pcfg.setStringProperty(TAG_DB, cfg.getBase());
        pcfg.setStringProperty(TAG_USER, cfg.getUser());
        pcfg.setStringProperty(TAG_PWD, cfg.getPassword());

        ret.setDatabaseConfig(pcfg.getBytes());
        return ret;
    }
}
