/*
 * Supplies the SQL Server dialect of the shared database layer. It provides the JDBC driver and
 * URL, the connection properties and the identity lookup. It also provides the T-SQL fragments and
 * DDL that callers splice into larger statements. Host and port go into the URL, while user,
 * password, database and select method travel as connection properties, so those properties need
 * to be in place before a connection is opened with them. Statements and connections come from the
 * inherited getStatement and getConnection, and x_cfg is the configuration held by the superclass.
 * Temporary tables get a ## prefix, and the summary-report create statement builds its name
 * through that rule.
 */
package com.gb.ap4.server.sqlbase.mssql2005;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.server.sqlbase.AbstractColumnDefinition;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Provide server-specific operations for MS SQL 2005.
 *
 */
public class MsSql2005Server extends SqlServer
{

    public MsSql2005Server(DatabaseConfig cfg) throws Exception
    {
        super(cfg);
    }

    /**
     * Fully qualified name of the Microsoft JDBC driver, matching the jdbc:sqlserver scheme that
     * getUrl builds.
     */
    public String getDriverClassName()
    {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    public String getUrl()
    {
        // Only host and port go into the URL; the database name travels as the databaseName
        // property set in prepareConnectionProperties.
        String url = "jdbc:sqlserver://" + x_cfg.getHost() + ":" + x_cfg.getPort();
        return url;
    }

    public String getName()
    {
        return "MS SQL 2005";
    }

    public void prepareConnectionProperties()
    {
        getConnectionProperties().put("password", x_cfg.getPassword());
        getConnectionProperties().put("user", x_cfg.getUser());
        // With no base configured, databaseName is left out and the login's default database
        // applies.
        if (x_cfg.getBase() != null)
        {
            getConnectionProperties().put("databaseName", x_cfg.getBase());
        }
        // The value comes from the inherited getSelectMethod; this class offers "direct" as the
        // default and "cursor" as the other name.
        getConnectionProperties().put("selectMethod", getSelectMethod());
    }

    public String getDefaultSelectMethod()
    {
        return getDirectMethodName();
    }

    public String getSelectMethodName()
    {
        return "cursor";
    }

    public String getDirectMethodName()
    {
        return "direct";
    }

    public void addProgramNameConnectionProperties(String programName)
    {
        getConnectionProperties().put("applicationName", programName);
    }

    public int getIdentFieldValue() throws Exception
    {
        Statement st = getStatement();
        ResultSet rs = st.executeQuery("select @@identity");
        int retv = -1;
        if (rs.next())
        {
            retv = (rs.getInt(""));
        }
        st.close();
        return retv;
    }

    /**
     * Same query as getIdentFieldValue, read as a long by column index, for identities above the
     * int range.
     */
    public long getIdentFieldValueLong() throws Exception
    {
        Statement st = getStatement();
        ResultSet rs = st.executeQuery("select @@identity");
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
     * The leading and trailing spaces let callers splice the hint straight after a table name, as
     * in "from t" + hint + "where ...".
     */
    public String getRowlockString()
    {
        return " with(ROWLOCK) ";
    }

    /**
     * A nolock read takes no shared locks, so it can see rows that are not yet committed.
     */
    public String getNolockString()
    {
        return " with(nolock) ";
    }

    /**
     * The ## prefix makes a global temporary table that other sessions can see. forCreate is
     * ignored, so the create and every later reference use the same name: "rep" becomes "##rep".
     */
    public String getTemporaryTableName(String originalName, boolean forCreate)
    {
        return "##" + originalName;
    }


    /**
     * The header and sequence columns are integers, and each system field name passes through
     * prepareSysFieldName. A null list yields only those two id columns.
     */
    public String getCreateTmpTableSql4Report(String tableName, String headerIdFldName, String seqIdFldName, String[] sysfieldList)
    {
        String ret = "";
        // system fields are typed by their position, counting down from -2
        int fieldId = -2;
        ret = "create table " + tableName + "(";
        ret += headerIdFldName + " integer,";
        ret += seqIdFldName + " integer";

        if (sysfieldList != null)
        {

            for (int i = 0; i < sysfieldList.length; i++)
            {
                ret += "," + prepareSysFieldName(sysfieldList[i]);
                // Positions 1 to 11 map to ids -2 to -12. Positions 1, 3, 10 and 11 become
                // integer; positions 2, 4, 5, 6 and 9 become datetime; positions 7, 8 and 12
                // onward become varchar(32).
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
     * The name goes through getTemporaryTableName and so gets the ## prefix. fieldSpec is inserted
     * verbatim and must already be a comma-separated column list.
     */
    public String getCreateTmpTableSql4LinearSummaryReport(String originalName, StringBuffer fieldSpec)
    {
        String ret = "";
        ret = "create table " + getTemporaryTableName(originalName, true) + "(";
        ret += fieldSpec.toString();
        ret += ")";
        return ret;
    }

    public StrConversionEnv getServerEncoding()
    {
        return StrConversionEnv.SCE_UTF16;
    }

    public String getDataFieldNameWithVerificationForWholeDateTime(String tnumstr)
    {
        // Builds a CASE over the column tnumstr+"ResponseDataValue". The value is cast to nvarchar
        // and tested with dbo.isReallyInteger, and only then cast to bigint. With no ELSE, a
        // non-integer value gives NULL instead of failing the query; for example, "t1." tests
        // t1.ResponseDataValue.
        return "case when dbo.isReallyInteger(cast(" + tnumstr +
               "ResponseDataValue as nvarchar))=1 then cast(cast(" + tnumstr +
               "ResponseDataValue  as nvarchar) as bigint) end ";
    }

    public String getDataFieldNameWithVerificationForDecimal(String tnumstr)
    {
        // Same guard as the whole-number form, but dbo.isReallyNumeric gates a cast to float.
        return "case when dbo.isReallyNumeric(cast(" + tnumstr +
               "ResponseDataValue as nvarchar))=1 then cast(cast(" + tnumstr +
               "ResponseDataValue  as nvarchar) as float) end ";
    }


    public String getDateTimeFunction(String fieldname)
    {
        // The column is wrapped in dbo.dateTimePart, a function that has to exist in the dbo
        // schema.
        return "dbo.dateTimePart(" + fieldname + ")";
    }


    public String getReportTmpTableFieldName(int id, String suffix, boolean isAddBrackets)
    {
        // For example, id 12 with suffix "_a" gives "[12_a]" with brackets or "12_a" without;
        // brackets let a name that starts with a digit act as an identifier.
        if (isAddBrackets)
        {
            return "[" + id + suffix + "]";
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

    public String getReportTmpTableTypeSpecForInt(String lenspec)
    {
        // lenspec is ignored because int has a fixed size.
        return "int";
    }

    public String getTemporaryIndexName(String originalName)
    {
        return originalName;
    }

    public int getMaxColumnsCountInTable()
    {
        return 1024;
    }

    public int getMaxRowSize()
    {
        return 8000;
    }

    public String getLengthFunctionName()
    {
        return "len";
    }

    public boolean isCreateActivityLog()
    {
        return true;
    }

    /**
     * A SQL Server timestamp (rowversion) value arrives as 8 bytes, which NumberUtil.byte8toLong
     * turns into a long from offset 0.
     */
    public long getTimestampValueAsLong(ResultSet rs, int idx) throws Exception
    {
        byte[] data = rs.getBytes(idx);
        return NumberUtil.byte8toLong(data, 0);
    }


    public boolean isTableExists(String name) throws Exception
    {
        boolean ret;
        // object_id resolves the name, and IsUserTable=1 keeps only user tables, so a view with
        // that name gives false. The result is whether any row came back.
        PreparedStatement st = getConnection().prepareStatement("select * from dbo.sysobjects where id = object_id(?) and OBJECTPROPERTY(id, N'IsUserTable') = 1");
        st.setString(1, name);
        ResultSet rs = st.executeQuery();
        ret = rs.next();
        rs.close();
        st.close();
        return ret;
    }


    public void createTable(String name, AbstractColumnDefinition[] columns) throws Exception
    {
        StringBuffer sb = new StringBuffer(256);
        // Names are bracket-quoted and inserted as given, and the type from getSqlTypeString is
        // bracketed too, giving for example "[name] [varchar] (20)  NOT NULL".
        sb.append("CREATE TABLE [");
        sb.append(name);
        sb.append("](");
        for (int i = 0; i < columns.length; i++)
        {
            if (i != 0)
            {
                sb.append(",\n");
            }
            sb.append('[');
            sb.append(columns[i].getName());
            sb.append("] [");
            sb.append(getSqlTypeString(columns[i].getType()));
            sb.append("] ");
            // A size of -1 means no length is written. Nullable columns get no clause and take the
            // server's default nullability.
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
        // For example, uniq with ix, t and "a,b" gives "CREATE  UNIQUE  INDEX [ix] ON [t] (a,b)";
        // columnList is inserted verbatim, so callers quote its names.
        sb.append("CREATE ");
        if (uniq)
        {
            sb.append(" UNIQUE ");
        }
        sb.append(" INDEX [");
        sb.append(indexname);
        sb.append("] ON [");
        sb.append(tablename);
        sb.append("] (");
        sb.append(columnList);
        sb.append(')');
        String sql = sb.toString();
        Statement st = getConnection().createStatement();
        st.execute(sql);
        st.close();
    }


    /**
     * One ? per argument follows a space, so 3 arguments give "exec sp ?,?,?" and 0 gives "exec sp
     * ".
     */
    public String getExecStoreProcedureSql(String spname, int numarguments)
    {
        StringBuffer sb = new StringBuffer(256);
        sb.append("exec ");
        sb.append(spname);
        sb.append(' ');
        for (int i = 0; i < numarguments; i++)
        {
            if (i != 0)
            {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }


    public int getServerType()
    {
        return 2;
    }

    public String getLimitRowResultSql(String sql, int maxrowcount)
    {
        // MSSQL has no LIMIT; insert "TOP n" after the first SELECT
        int idx = sql.toUpperCase().indexOf("SELECT ");
        // Text without "SELECT " is returned unchanged, with no row limit.
        if (idx == -1)
        {
            return sql;
        }
        // 7 is the length of "SELECT ". The search runs on an upper-cased copy, but the splice
        // uses the original text, so "select a from t" with 10 gives "select  TOP 10 a from t".
        sql = sql.substring(0, idx + 7) + " TOP " + maxrowcount + " " + sql.substring(idx + 7);
        return sql;
    }
}//eof
