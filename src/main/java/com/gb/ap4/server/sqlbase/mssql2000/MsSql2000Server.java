/*
 * Supplies the Microsoft SQL Server dialect to the SqlServer base: driver, URL and connection
 * properties, identity retrieval, lock hints, local temporary tables and report column types. It
 * also builds table and index DDL and runs it on the current connection. The URL carries only host
 * and port, so prepareConnectionProperties must add the database name, credentials and select
 * method before connecting. Temporary tables take a # prefix from getTemporaryTableName, which
 * makes them local to the session. The report table builder uses its name as given, so the name
 * must already carry that prefix.
 */
package com.gb.ap4.server.sqlbase.mssql2000;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.server.sqlbase.AbstractColumnDefinition;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class MsSql2000Server extends SqlServer {

    public MsSql2000Server(DatabaseConfig cfg) throws Exception {
        super(cfg);
    }

    public String getDriverClassName() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    public String getUrl() {
        String url = "jdbc:sqlserver://" + x_cfg.getHost() + ":" + x_cfg.getPort();
        return url;
    }

    public String getName() {
        return "MS SQL 2000";
    }

    public void prepareConnectionProperties() {
        getConnectionProperties().put("password", x_cfg.getPassword());
        getConnectionProperties().put("user", x_cfg.getUser());
        // databaseName is sent only when configured; without it the server uses the login's
        // default database.
        if (x_cfg.getBase() != null) {
            getConnectionProperties().put("databaseName", x_cfg.getBase());
        }
        // The value comes from the inherited getSelectMethod; this class gives direct as the
        // default and names the two driver modes, cursor and direct.
        getConnectionProperties().put("selectMethod", getSelectMethod());
    }

    public String getDefaultSelectMethod() {
        return getDirectMethodName();
    }


    public String getSelectMethodName() {
        return "cursor";
    }

    public String getDirectMethodName() {
        return "direct";
    }

    public void addProgramNameConnectionProperties(String programName) {
        getConnectionProperties().put("applicationName", programName);
    }


    public int getIdentFieldValue() throws Exception {
        Statement st = getStatement();
        // @@identity is the last identity value created on this connection in any scope, triggers
        // included. NULL reads as 0, and -1 comes back only when no row is returned.
        ResultSet rs = st.executeQuery("select @@identity");
        int retv = -1;
        if (rs.next()) {
            retv = rs.getInt(1);
        }
        st.close();
        return retv;
    }

    public long getIdentFieldValueLong() throws Exception {
        Statement st = getStatement();
        ResultSet rs = st.executeQuery("select @@identity");
        long retv = -1;
        if (rs.next()) {
            retv = rs.getLong(1);
        }
        st.close();
        return retv;
    }

    public void closeConnection(Connection conn) throws Exception {
        // Closes without an explicit commit, unlike the DB2 variant.
        conn.close();
    }

    public String getRowlockString() {
        // The table hints carry leading and trailing spaces so they can be appended right after a
        // table name. nolock reads without taking shared locks.
        return " with(ROWLOCK) ";
    }

    public String getNolockString() {
        return " with(nolock) ";
    }
    public String getTemporaryTableName(String originalName, boolean forCreate) {
        // The same #-prefixed name is used for both creating and referencing, e.g. T becomes #T.
        return "#" + originalName;
    }

    public String getCreateTmpTableSql4Report(String tableName, String headerIdFldName, String seqIdFldName, String[] sysfieldList) {

        // system fields are numbered downwards starting at -2
        int fieldId = -2;
        // Unlike the DB2 declare, rows are not removed at commit, and the timestamp positions use
        // datetime.
        String ret = "create table " + tableName + "(";
        ret += headerIdFldName + " integer,";
        ret += seqIdFldName + " integer";
        if (sysfieldList != null) {
            for (int i = 0; i < sysfieldList.length; i++) {
                ret += "," + prepareSysFieldName(sysfieldList[i]);
                switch (fieldId) {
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
                    // Handles -8 and -9, plus every entry past the eleventh (fieldId -13 and
                    // below).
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

    public String getCreateTmpTableSql4LinearSummaryReport(String originalName, StringBuffer fieldSpec)
    {
        // The name goes through getTemporaryTableName, so T is created as #T.
        String ret = "create table " + getTemporaryTableName(originalName, true) + "(";
        ret += fieldSpec.toString();
        ret += ")";
        return ret;
    }

    public StrConversionEnv getServerEncoding() {
        return StrConversionEnv.SCE_UTF16;
    }

    public String getDataFieldNameWithVerificationForWholeDateTime(String tnumstr) {
        // The value is cast to nvarchar before both the isReallyInteger test and the bigint cast,
        // so the check sees text. With no ELSE, non-integer values yield NULL.
        return "case when dbo.isReallyInteger(cast(" + tnumstr + "ResponseDataValue as nvarchar))=1 then cast(cast(" + tnumstr + "ResponseDataValue  as nvarchar) as bigint) end ";
    }
    public String getDataFieldNameWithVerificationForDecimal(String tnumstr) {
        // Same check through isReallyNumeric, but the result is float, where DB2 uses
        // decimal(25,8).
        return "case when dbo.isReallyNumeric(cast(" + tnumstr + "ResponseDataValue as nvarchar))=1 then cast(cast(" + tnumstr + "ResponseDataValue  as nvarchar) as float) end ";
    }
    public String getDateTimeFunction(String fieldname) {
        return "dbo.dateTimePart(" + fieldname + ")";
    }

    public String getReportTmpTableFieldName(int id, String suffix, boolean isAddBrackets) {
        if (isAddBrackets) {
            // Square brackets delimit a name that begins with a digit, e.g. id 5 and suffix _a
            // give [5_a].
            return "[" + id + suffix + "]";
        }
        return id + suffix;
    }

    public String getReportTmpTableTypeSpecForVarbinary(String lenspec) {
        return "varbinary (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForVarchar(String lenspec) {
        return "varchar (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForDecimal(String lenspec) {
        return "decimal (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForChar(String lenspec) {
        return "char (" + lenspec + ")";
    }

    public String getReportTmpTableTypeSpecForInt(String lenspec) {
        return "int";
    }

    public String getTemporaryIndexName(String originalName) {
        // Index names get no # prefix and are returned unchanged.
        return originalName;
    }

    public int getMaxColumnsCountInTable() {
        return 1024;
    }

    public int getMaxRowSize() {
        return 8000;
    }

    public String getLengthFunctionName() {
        return "len";
    }

    public boolean isCreateActivityLog()
    {
        return true;
    }

    public long getTimestampValueAsLong(ResultSet rs, int idx) throws Exception {
        // Reads the column as raw bytes and passes them, from offset 0, to NumberUtil.byte8toLong
        // instead of reading a date value.
        byte[] data = rs.getBytes(idx);
        return NumberUtil.byte8toLong(data, 0);
    }

    public boolean isTableExists(String name) throws Exception {
        // object_id resolves the bound name, and OBJECTPROPERTY IsUserTable = 1 keeps only user
        // tables, so a view of that name gives false. Any returned row means true.
        PreparedStatement st = getConnection().prepareStatement("select * from dbo.sysobjects where id = object_id(?) and OBJECTPROPERTY(id, N'IsUserTable') = 1");
        st.setString(1, name);
        ResultSet rs = st.executeQuery();
        boolean ret = rs.next();
        rs.close();
        st.close();
        return ret;
    }

    public void createTable(String name, AbstractColumnDefinition[] columns) throws Exception {
        // Builds CREATE TABLE [name]([col] [type] (size)  NOT NULL,...) with columns separated by
        // a comma and newline. The size clause is dropped when getSize is -1, and the type text
        // comes from getSqlTypeString. The statement runs at once on getConnection.
        StringBuffer sb = new StringBuffer(256);
        sb.append("CREATE TABLE [");
        sb.append(name);
        sb.append("](");
        for (int i = 0; i < columns.length; i++) {
            if (i != 0) {
                sb.append(",\n");
            }
            sb.append('[');
            sb.append(columns[i].getName());
            sb.append("] [");
            sb.append(getSqlTypeString(columns[i].getType()));
            sb.append("] ");
            if (columns[i].getSize() != -1) {
                sb.append('(');
                sb.append(String.valueOf(columns[i].getSize()));
                sb.append(") ");
            }
            if (columns[i].getNotNull()) {
                sb.append(" NOT NULL");
            }
        }
        sb.append(")");
        String sql = sb.toString();
        Statement st = getConnection().createStatement();
        st.execute(sql);
        st.close();
    }

    public void createIndex(String indexname, String tablename, String columnList, boolean uniq) throws Exception {
        // With uniq, index ix, table t and columnList a,b this builds CREATE  UNIQUE   INDEX [ix]
        // ON [t] (a,b). columnList goes in verbatim, so the caller supplies any column quoting.
        StringBuffer sb = new StringBuffer(256);
        sb.append("CREATE ");
        if (uniq) {
            sb.append(" UNIQUE  ");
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

    public String getExecStoreProcedureSql(String spname, int numarguments) {
        // exec takes the ? markers without parentheses, e.g. P with 2 gives exec P ?,? and with 0
        // gives exec P followed by a space.
        StringBuffer sb = new StringBuffer(256);
        sb.append("exec ");
        sb.append(spname);
        sb.append(' ');
        for (int i = 0; i < numarguments; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    public int getServerType() {
        return 0;
    }


    public String getLimitRowResultSql(String sql, int maxrowcount)
    {
        // insert a TOP clause right after the first "SELECT "
        int idx = sql.toUpperCase().indexOf("SELECT ");
        // The search runs on an upper-cased copy, so select in any case matches. With no match, as
        // when SELECT is followed by a newline, the SQL is returned unchanged.
        if (idx == -1) {
            return sql;
        }
        // 7 is the length of SELECT plus its space: select a from t with 10 becomes select  TOP 10
        // a from t.
        sql = sql.substring(0, idx + 7) + " TOP " + maxrowcount + " " + sql.substring(idx + 7);
        return sql;
    }

}
