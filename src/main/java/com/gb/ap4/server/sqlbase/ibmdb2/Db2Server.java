/*
 * Supplies the IBM DB2 dialect to the SqlServer base: the JDBC driver class, URL and connection
 * properties, and identity retrieval. It also writes the SQL text for declared temporary tables,
 * report column types, stored-procedure calls and server-side helper functions. Declared temporary
 * tables live in the SESSION schema with ON COMMIT DELETE ROWS, so their rows last only until the
 * next commit, and closeConnection commits before closing. getTemporaryTableName prefixes names
 * with SESSION. for every use except the declare statement itself.
 */
package com.gb.ap4.server.sqlbase.ibmdb2;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.server.sqlbase.AbstractColumnDefinition;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

public class Db2Server extends SqlServer {

    public Db2Server(DatabaseConfig cfg) throws Exception {
        super(cfg);
    }

    public String getDriverClassName() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    public int getIdentFieldValue() throws Exception {
        Statement st = getStatement();
        // IDENTITY_VAL_LOCAL gives the last identity value assigned by an insert on this
        // connection. It is NULL before any such insert, which getInt reads as 0; -1 comes back
        // only when no row is returned. Closing the statement also closes rs.
        ResultSet rs = st.executeQuery("VALUES IDENTITY_VAL_LOCAL()");
        int retv = -1;
        if (rs.next()) {
            retv = rs.getInt(1);
        }
        st.close();
        return retv;
    }

    public long getIdentFieldValueLong() throws Exception {
        Statement st = getStatement();
        // Same query as getIdentFieldValue, read as a long for identity values wider than int.
        ResultSet rs = st.executeQuery("VALUES IDENTITY_VAL_LOCAL()");
        long retv = -1;
        if (rs.next()) {
            retv = rs.getLong(1);
        }
        st.close();
        return retv;
    }

    public String getUrl() {
        return "jdbc:db2://" + x_cfg.getHost() + ":" + x_cfg.getPort() + "/" + x_cfg.getBase() + ":currentLockTimeout=60;";
    }

    public void prepareConnectionProperties() {
        getConnectionProperties().put("password", x_cfg.getPassword());
        getConnectionProperties().put("user", x_cfg.getUser());
    }

    public void addProgramNameConnectionProperties(String programName) {
        getConnectionProperties().put("clientProgramName", programName);
    }

    public void closeConnection(Connection conn) throws Exception {
        // The commit keeps pending work, and it also empties every ON COMMIT DELETE ROWS temporary
        // table.
        conn.commit();
        conn.close();
    }

    public String getRowlockString() {
        // An empty hint lets callers append this after a table name without changing the SQL.
        return "";
    }

    public String getNolockString() {
        return "";
    }

    public String getTemporaryTableName(String originalName, boolean forCreate) {
        // The declare statement takes the bare name and every later reference must qualify it, so
        // T becomes SESSION.T.
        if (!forCreate) {
            originalName = "SESSION." + originalName;
        }
        return originalName;
    }

    public String getTemporaryIndexName(String originalName) {
        return "SESSION." + originalName;
    }

    /**
     * Builds a declared global temporary table whose rows are removed at each commit and are not
     * logged. The type of each system field depends only on its position: the first is -2, the
     * next -3, and so on. For example, three entries get integer, timestamp, integer (-2, -3, -4).
     */
    public String getCreateTmpTableSql4Report(String tableName, String headerIdFldName, String seqIdFldName, String[] sysfieldList) {

        // system fields are numbered downwards starting at -2
        int fieldId = -2;
        // tableName is used as given, because declare global temporary table places it in SESSION.
        String ret = "declare global temporary table " + tableName + "(";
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
                        ret += " timestamp";
                        break;
                    case -9:
                    case -8:
                        ret += " varchar(32)";
                        break;
                    // Handles -8 and -9, plus every entry past the eleventh (fieldId -13 and
                    // below), so a twelfth entry gets varchar(32).
                    default:
                        ret += " varchar(32)";
                        break;
                }
                fieldId--;
            }
        }
        ret += ") ON COMMIT DELETE ROWS NOT LOGGED";
        return ret;
    }

    public String getCreateTmpTableSql4LinearSummaryReport(String originalName, StringBuffer fieldSpec) {
        String ret = "declare global temporary table " + originalName + "(";
        ret += fieldSpec.toString();
        ret += ") ON COMMIT DELETE ROWS NOT LOGGED";
        return ret;
    }

    public StrConversionEnv getServerEncoding() {
        return StrConversionEnv.SCE_UTF8;
    }

    public String getName() {
        return "DB2";
    }

    public String getDataFieldNameWithVerificationForWholeDateTime(String tnumstr) {
        // Builds a CASE with no ELSE: for tnumstr t1. the value t1.ResponseDataValue is cast to
        // bigint only when isReallyInteger returns 1; otherwise the expression yields NULL.
        return "case when isReallyInteger(" + tnumstr + "ResponseDataValue)=1 then cast(" + tnumstr + "ResponseDataValue as bigint) end ";
    }
    public String getDataFieldNameWithVerificationForDecimal(String tnumstr) {
        // Same pattern, casting to decimal(25,8): up to 25 digits, 8 of them after the point.
        return "case when isReallyNumeric(" + tnumstr + "ResponseDataValue)=1 then cast(" + tnumstr + "ResponseDataValue as decimal(25,8)) end ";
    }

    public String getDateTimeFunction(String fieldname) {
        return "dateTimePart(" + fieldname + ")";
    }

    public String getReportTmpTableFieldName(int id, String suffix, boolean isAddBrackets) {
        // Double quotes let a name that begins with a digit serve as an identifier, e.g. id 5 and
        // suffix _a give "5_a".
        if (isAddBrackets) {
            return "\"" + id + suffix + "\"";
        }
        return id + suffix;
    }

    public String getReportTmpTableTypeSpecForVarbinary(String lenspec) {
        // FOR BIT DATA stores the varchar as raw bytes, with no code page conversion.
        return "varchar (" + lenspec + ") FOR BIT DATA";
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
        // lenspec is not used; the type is always int.
        return "int";
    }

    public int getMaxColumnsCountInTable() {
        return 1012;
    }

    public int getMaxRowSize() {
        return 32677;
    }

    public String getLengthFunctionName() {
        return "length";
    }

    public boolean isCreateActivityLog()
    {
        return false;
    }

    public long getTimestampValueAsLong(ResultSet rs, int idx) throws Exception {
        Timestamp ts = rs.getTimestamp(idx);
        // Milliseconds since the epoch, taken from the JDBC Timestamp.
        return ts.getTime();
    }

    public boolean isTableExists(String name) throws Exception {
        throw new Exception("isTableExists is not implemented yet for " + getClass().getName());
    }

    public void createTable(String name, AbstractColumnDefinition[] columns) throws Exception {
        throw new Exception("createTable is not implemented yet for " + getClass().getName());
    }

    public void createIndex(String indexname, String tablename, String columnList, boolean uniq) throws Exception {
        throw new Exception("createIndex is not implemented yet for " + getClass().getName());
    }

    public String getExecStoreProcedureSql(String spname, int numarguments) {
        // Writes one ? marker per argument inside parentheses, e.g. P with 3 gives call P(?,?,?),
        // and with 0 gives call P().
        StringBuffer sb = new StringBuffer(256);
        sb.append("call ");
        sb.append(spname);
        sb.append('(');
        for (int i = 0; i < numarguments; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        sb.append(')');
        return sb.toString();
    }

    public String getDefaultSelectMethod() {
        return "";
    }

    public int getServerType() {
        return 1;
    }

    public String getLimitRowResultSql(String sql, int maxrowcount) {
        return sql;
    }

}
