/*
 * Wraps a JDBC Connection so that statements made through it come back as this package's own
 * statement types, and SQL text reaches the driver in lowercase. The Connection methods all
 * forward to the wrapped connection. The createStatement overloads wrap the driver's Statement in
 * an LCStatement, and the prepareStatement overloads wrap its PreparedStatement in a
 * DBPreparedStatement; each is given this wrapper and the server object. nativeSQL, prepareCall
 * and prepareStatement lowercase the SQL with Locale.ROOT first, and prepareCall returns the
 * driver's CallableStatement unwrapped.
 */
package com.gb.ap4.server.sqlbase;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class LCConnection implements Connection
{
    /**
     * Driver connection that every call is forwarded to; it is set once in the constructor and
     * never replaced here.
     */
    Connection x_conn;
    /**
     * Server object handed to each LCStatement and DBPreparedStatement created here; this class
     * makes no other use of it.
     */
    SqlServer x_serv;

    public LCConnection(Connection conn,SqlServer serv)
    {
        x_conn=conn;
        x_serv=serv;
    }

    /**
     * Gives callers the driver connection directly, so statements made from it skip the wrapper
     * types and the lowercasing of SQL.
     */
    public Connection getLowLevelConnection()
    {
        return x_conn;
    }

    public void clearWarnings() throws SQLException
    {
        x_conn.clearWarnings();
    }

    /**
     * Closes only the wrapped connection; statements created through this wrapper are not tracked
     * or closed here.
     */
    public void close() throws SQLException
    {
        x_conn.close();
    }

    public void commit() throws SQLException
    {
        x_conn.commit();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return x_conn.createArrayOf(typeName, elements);
    }

    public Blob createBlob() throws SQLException
    {
        return x_conn.createBlob();
    }

    public Clob createClob() throws SQLException
    {
        return x_conn.createClob();
    }

    public NClob createNClob() throws SQLException
    {
        return x_conn.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException
    {
        return x_conn.createSQLXML();
    }

    /**
     * Each createStatement overload passes its options unchanged to the driver and wraps the
     * result, so the statement can reach back to this wrapper and the server; no SQL is seen or
     * lowercased at this point.
     */
    public LCStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return new LCStatement(x_conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability),this,x_serv);
    }

    public LCStatement createStatement() throws SQLException
    {
        return new LCStatement(x_conn.createStatement(),this,x_serv);
    }

    public LCStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new LCStatement(x_conn.createStatement(resultSetType, resultSetConcurrency),this,x_serv);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return x_conn.createStruct(typeName, attributes);
    }

    public boolean getAutoCommit() throws SQLException
    {
        return x_conn.getAutoCommit();
    }

    public String getCatalog() throws SQLException
    {
        return x_conn.getCatalog();
    }

    public String getClientInfo(String name) throws SQLException
    {
        return x_conn.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException
    {
        return x_conn.getClientInfo();
    }

    public int getHoldability() throws SQLException
    {
        return x_conn.getHoldability();
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        return x_conn.getMetaData();
    }

    public int getTransactionIsolation() throws SQLException
    {
        return x_conn.getTransactionIsolation();
    }

    public Map getTypeMap() throws SQLException
    {
        return x_conn.getTypeMap();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return x_conn.getWarnings();
    }

    public boolean isClosed() throws SQLException
    {
        return x_conn.isClosed();
    }

    public boolean isReadOnly() throws SQLException
    {
        return x_conn.isReadOnly();
    }

    public boolean isValid(int timeout) throws SQLException
    {
        return x_conn.isValid(timeout);
    }

    /**
     * Lowercases the whole text before the driver sees it, so quoted literals change too: "SELECT
     * 'AbC'" becomes "select 'abc'". Locale.ROOT keeps the result the same under any default
     * locale, so "ID" becomes "id" even where Turkish rules would give a dotless i.
     */
    public String nativeSQL(String sql) throws SQLException
    {
        return x_conn.nativeSQL(sql.toLowerCase(Locale.ROOT));
    }

    /**
     * Callable statements get the same lowercasing but are returned as the driver's own objects,
     * not wrapped.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return x_conn.prepareCall(sql.toLowerCase(Locale.ROOT), resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return x_conn.prepareCall(sql.toLowerCase(Locale.ROOT));
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return x_conn.prepareCall(sql.toLowerCase(Locale.ROOT), resultSetType, resultSetConcurrency);
    }

    /**
     * Each prepareStatement overload lowercases the SQL and wraps the driver's PreparedStatement
     * in a DBPreparedStatement with the server and this wrapper; int options and columnIndexes
     * pass through unchanged.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return new DBPreparedStatement(x_serv,x_conn.prepareStatement(sql.toLowerCase(Locale.ROOT)),this);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        // Column names for generated keys are lowercased too, inside the caller's own array (see
        // toLowerCase).
        return new DBPreparedStatement(x_serv,x_conn.prepareStatement(sql.toLowerCase(Locale.ROOT), toLowerCase(columnNames)),this);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return new DBPreparedStatement(x_serv,x_conn.prepareStatement(sql.toLowerCase(Locale.ROOT), resultSetType, resultSetConcurrency, resultSetHoldability),this);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new DBPreparedStatement(x_serv,x_conn.prepareStatement(sql.toLowerCase(Locale.ROOT), resultSetType, resultSetConcurrency),this);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        return new DBPreparedStatement(x_serv,x_conn.prepareStatement(sql.toLowerCase(Locale.ROOT), columnIndexes),this);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return new DBPreparedStatement(x_serv,x_conn.prepareStatement(sql.toLowerCase(Locale.ROOT), autoGeneratedKeys),this);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        x_conn.releaseSavepoint(savepoint);
    }

    public void rollback() throws SQLException
    {
        x_conn.rollback();
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        x_conn.rollback(savepoint);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        x_conn.setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException
    {
        x_conn.setCatalog(catalog);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        x_conn.setClientInfo(properties);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        x_conn.setClientInfo(name, value);
    }

    public void setHoldability(int holdability) throws SQLException
    {
        x_conn.setHoldability(holdability);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        x_conn.setReadOnly(readOnly);
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return x_conn.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        return x_conn.setSavepoint(name);
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        x_conn.setTransactionIsolation(level);
    }

    /**
     * Answered by the driver connection alone, not by this wrapper.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return x_conn.unwrap(iface);
    }


    /**
     * Lowercases each name in place and returns the same array, so the caller's array is changed:
     * {"ID","Name"} becomes {"id","name"}. A null array comes back as null; a null element throws
     * NullPointerException.
     */
    String[] toLowerCase(String[] val)
    {
        if(val ==null)
            return val;

        for (int i = 0; i < val.length; i++) {
            val[i]=val[i].toLowerCase(Locale.ROOT);
        }
        return val;
    }

    /**
     * Like unwrap, this is answered only by the driver connection.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return x_conn.isWrapperFor(iface);
    }

    /**
     * setTypeMap and the methods after it forward their arguments unchanged to the driver
     * connection.
     */
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        x_conn.setTypeMap(map);
    }

    public void setSchema(String schema) throws SQLException {
        x_conn.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return x_conn.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        x_conn.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        x_conn.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return x_conn.getNetworkTimeout();
    }
}
