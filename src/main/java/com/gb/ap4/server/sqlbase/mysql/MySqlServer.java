/*
 * Supplies the MySQL dialect of the shared database layer. It provides the driver and URL, the
 * identity lookup, and SQL fragments and DDL for report, summary and regular tables. The URL
 * carries every connection setting, including user and password, so prepareConnectionProperties
 * adds nothing and this class puts only the program name into the properties. Temporary tables
 * keep their plain names and become temporary through "create temporary table". Lock hints are
 * empty strings, so shared SQL can splice them in unchanged. Statements and connections come from
 * the inherited getStatement and getConnection, and x_cfg supplies host, port, base and
 * credentials.
 */
package com.gb.ap4.server.sqlbase.mysql;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.server.sqlbase.AbstractColumnDefinition;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Provide server-specific operations for MySQL.
 *
 */
public class MySqlServer extends SqlServer
{

    public MySqlServer(DatabaseConfig cfg) throws Exception
    {
        super(cfg);
    }

    public String getDriverClassName()
    {
        return "com.mysql.jdbc.Driver";
    }

    /**
     * Left empty because getUrl already carries base, user, password and session options.
     */
    public void prepareConnectionProperties()
    {
    }

    public void addProgramNameConnectionProperties(String programName)
    {
        getConnectionProperties().put("ProgramName", programName);
    }

    public String getUrl()
    {
        // Server-side prepared statements keep the milliseconds of timestamps: the driver's own
        // statement text drops them on MariaDB, and surveys are compared by their ModifiedOn.
        // READ-COMMITTED as on the other servers: under MariaDB's REPEATABLE-READ an UPDATE of a missing
        // row locks the gap, and two such update-then-insert upserts (session passwords) deadlock.
        return "jdbc:mysql://" + x_cfg.getHost() + ":" + x_cfg.getPort() + "/" + x_cfg.getBase()+"?user=" + x_cfg.getUser() + "&password=" + x_cfg.getPassword() + "&useServerPrepStmts=true&sessionVariables=tx_isolation='READ-COMMITTED'";
    }


    /**
     * LAST_INSERT_ID is kept per connection, so call this on the connection that did the insert,
     * before any further auto-increment insert on it. It returns -1 when no row comes back.
     */
    public int getIdentFieldValue() throws Exception
    {
        Statement st = getStatement();
        ResultSet rs = st.executeQuery("SELECT LAST_INSERT_ID()");
        int retv = -1;
        if (rs.next())
        {
            retv = (rs.getInt(1));
        }
        st.close();
        return retv;
    }

    /**
     * Same lookup, read as a long for ids above the int range.
     */
    public long getIdentFieldValueLong() throws Exception
    {
        Statement st = getStatement();
        ResultSet rs = st.executeQuery("SELECT LAST_INSERT_ID()");
        long retv = -1;
        if (rs.next())
        {
            retv = (rs.getLong(1));
        }
        st.close();
        return retv;
    }

    public void closeConnection(Connection conn) throws Exception
    {
        conn.close();
    }

    /**
     * MySQL has no hint of this form, and the empty string keeps "from t" + hint + "where ..."
     * valid.
     */
    public String getRowlockString()
    {
        return "";
    }

    public String getNolockString()
    {
        return "";
    }


    /**
     * forCreate is ignored and no prefix is added; the temporary keyword in the create statements
     * is what makes the table session-local.
     */
    public String getTemporaryTableName(String originalName, boolean forCreate)
    {
        return originalName;
    }


    /**
     * Same layout as the SQL Server form: positions 1, 3, 10 and 11 are integer, positions 2, 4,
     * 5, 6 and 9 are datetime, and the rest are varchar(32). A null list yields only the two id
     * columns.
     */
    public String getCreateTmpTableSql4Report(String tableName, String headerIdFldName, String seqIdFldName, String[] sysfieldList)
    {
        String ret = "";
        // system fields are typed by their position, counting down from -2
        int fieldId = -2;
        // A temporary table is visible only to this connection and is dropped when the connection
        // closes.
        ret = "create temporary table " + tableName + "(";
        ret += headerIdFldName + " integer,";
        ret += seqIdFldName + " integer";
        if (sysfieldList != null)
        {
            for (int i = 0; i < sysfieldList.length; i++)
            {
                ret += "," + prepareSysFieldName(sysfieldList[i]);
                switch (fieldId)
                {
                case -12:
                case -11:
                case -4:
                case -2:
                    ret += " integer";
                    break;
                case -10:
                case -7:
                case -6:
                case -5:
                case -3:
                    ret += " datetime";
                    break;
                case -9:
                case -8:
                    ret += " varchar(32)";
                    break;
                default:
                    ret += " varchar(32)";
                    break;
                }
                fieldId--;
            }
        }
        ret += ")";
        return ret;
    }

    /**
     * Uses originalName directly, matching getTemporaryTableName. fieldSpec must already be the
     * comma-separated column list.
     */
    public String getCreateTmpTableSql4LinearSummaryReport(String originalName, StringBuffer fieldSpec)
    {
        String ret = "";
        ret = "create temporary table " + originalName + "(";
        ret += fieldSpec.toString();
        ret += ")";
        return ret;
    }

    public StrConversionEnv getServerEncoding()
    {
        return StrConversionEnv.SCE_UTF8;
    }


    public String getName()
    {
        return "MySQL";
    }

    /**
     * No validation is added here; the bare column is returned, so "t1." gives
     * t1.ResponseDataValue.
     */
    public String getDataFieldNameWithVerificationForWholeDateTime(String tnumstr)
    {
        return tnumstr + "ResponseDataValue";
    }

    public String getDataFieldNameWithVerificationForDecimal(String tnumstr)
    {
        return tnumstr + "ResponseDataValue";
    }

    /**
     * dateTimePart is called without a schema, so it has to exist in the current database.
     */
    public String getDateTimeFunction(String fieldname)
    {
        return "dateTimePart(" + fieldname + ")";
    }


    /**
     * Backticks are MySQL's identifier quotes, so id 12 with suffix "_a" gives `12_a`.
     */
    public String getReportTmpTableFieldName(int id, String suffix, boolean isAddBrackets)
    {
        if (isAddBrackets)
        {
            return "`" + id + suffix + "`";
        }
        else
        {
            return id + suffix;
        }
    }

    public String getReportTmpTableTypeSpecForVarbinary(String lenspec)
    {
        return "varbinary (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForVarchar(String lenspec)
    {
        return "varchar (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForDecimal(String lenspec)
    {
        return "decimal (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForChar(String lenspec)
    {
        return "char (" + lenspec + ")";
    }

    /**
     * lenspec is ignored because int has a fixed size.
     */
    public String getReportTmpTableTypeSpecForInt(String lenspec)
    {
        return "int";
    }

    public String getTemporaryIndexName(String originalName)
    {
        return originalName;
    }

    public int getMaxColumnsCountInTable()
    {
        return 1000;
    }

    public int getMaxRowSize()
    {
        return 8000;
    }

    /**
     * In MySQL, length counts bytes rather than characters, so multi-byte UTF-8 text reports more
     * than its character count.
     */
    public String getLengthFunctionName()
    {
        return "length";
    }

    /**
     * Returns false here, while the SQL Server class returns true.
     */
    public boolean isCreateActivityLog()
    {
        return false;
    }

    /**
     * getTime gives milliseconds since the epoch.
     */
    public long getTimestampValueAsLong(ResultSet rs, int idx) throws Exception
    {
        Timestamp ts = rs.getTimestamp(idx);
        return ts.getTime();
    }


    public boolean isTableExists(String name) throws Exception
    {
        boolean ret = false;
        // LIKE treats _ and % as wildcards, so "a_b" also matches "axb"; the loop keeps only an
        // exact name, ignoring case.
        PreparedStatement st = getConnection().prepareStatement("show tables like ?");
        st.setString(1, name);
        ResultSet rs = st.executeQuery();
        while (rs.next())
        {
            String tname = rs.getString(1);
            if (tname.equalsIgnoreCase(name))
            {
                ret = true;
                break;
            }
        }
        rs.close();
        st.close();
        return ret;
    }


    public void createTable(String name, AbstractColumnDefinition[] columns) throws Exception
    {
        StringBuffer sb = new StringBuffer(256);
        // Names are backtick-quoted, giving for example "`name` varchar (20)  NOT NULL". Nullable
        // columns get an explicit NULL.
        sb.append("CREATE TABLE `");
        sb.append(name);
        sb.append("`(");
        for (int i = 0; i < columns.length; i++)
        {
            if (i != 0)
            {
                sb.append(",\n");
            }
            sb.append('`');
            sb.append(columns[i].getName());
            sb.append("` ");
            sb.append(getSqlTypeString(columns[i].getType()));
            sb.append(" ");
            // A size of -1 means no length is written.
            if (columns[i].getSize() != -1)
            {
                sb.append('(');
                sb.append(String.valueOf(columns[i].getSize()));
                sb.append(") ");
            }
            if (columns[i].getNotNull())
            {
                sb.append(" NOT NULL");
            }
            else
            {
                sb.append(" NULL");
            }
        }
        sb.append(")");

        String sql = sb.toString();
        Statement st = getConnection().createStatement();
        st.execute(sql);
        st.close();
    }




    public void createIndex(String indexname, String tablename, String columnList, boolean uniq) throws Exception
    {
        StringBuffer sb = new StringBuffer(256);
        // For example, uniq with ix, t and "a,b" gives "CREATE  UNIQUE  INDEX `ix` ON `t` (a,b)";
        // columnList is inserted verbatim.
        sb.append("CREATE ");
        if (uniq)
        {
            sb.append(" UNIQUE ");
        }
        sb.append(" INDEX `");
        sb.append(indexname);
        sb.append("` ON `");
        sb.append(tablename);
        sb.append("` (");
        sb.append(columnList);
        sb.append(')');
        String sql = sb.toString();
        Statement st = getConnection().createStatement();
        st.execute(sql);
        st.close();
    }


    /**
     * 3 arguments give "call sp(?,?,?)", and 0 gives "call sp()".
     */
    public String getExecStoreProcedureSql(String spname, int numarguments)
    {
        StringBuffer sb = new StringBuffer(256);
        sb.append("call ");
        sb.append(spname);
        sb.append('(');
        for (int i = 0; i < numarguments; i++)
        {
            if (i != 0)
            {
                sb.append(',');
            }
            sb.append('?');
        }
        sb.append(')');
        return sb.toString();
    }

    public int getServerType()
    {
        return 3;
    }



    public String getLimitRowResultSql(String sql, int maxrowcount)
    {
        // The limit is appended after the whole statement, so "select a from t" with 10 gives
        // "select a from t LIMIT 10".
        return sql + " LIMIT " + maxrowcount;
    }
}//eof
