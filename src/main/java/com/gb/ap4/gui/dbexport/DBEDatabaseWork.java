/*
 * Keeps a local embedded Derby database that records, for each integration id, which external
 * database row (identified by its primary key bytes) maps to which AP response id, together with
 * the row's stored timestamp bytes and AP modification time, plus the identity values stored per
 * response id. The constructor registers the singleton, loads the driver, opens one shared
 * connection with auto-commit off and creates any missing tables and indexes.
 * getNewOrUpdatedHeaders sorts incoming JDBC headers into new and changed ones, first through an
 * optional in-memory cache per id and then through HeaderInfo. The insert, update and delete
 * methods write rows back and commit on that shared connection. closeDb commits, closes and shuts
 * the Derby engine down.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.BinaryArray;
import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.plugins.externaldbi.APDataHeader;
import com.gb.ap4.plugins.externaldbi.ApDbCommonDataHeader;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.IdentityValue;
import com.gb.ap4.plugins.externaldbi.JdbcDataHeader;
import com.gb.ap4.types.DateTime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class to store&amp;sync information of local DB in Apache&amp;Derby database
 */

public class DBEDatabaseWork {
    /**
     * Set by the constructor, so a second construction throws; closeDb leaves it set.
     */
    private static DBEDatabaseWork xs_instance = null;
    private static final String DATABASE_NAME = "ap2dbdb";
    /**
     * create=true makes Derby create the database on first open instead of failing when it does
     * not exist.
     */
    private static final String DATABASE_URL = "jdbc:derby:" + DATABASE_NAME + ";create=true";
    /**
     * An empty database name with shutdown=true shuts down the whole embedded Derby engine, not a
     * single database.
     */
    private static final String SHUTDOWN_URL = "jdbc:derby:;shutdown=true";
    /**
     * One row per (DBIId, primary key bytes) pair, enforced by the unique constraint, so inserting
     * an existing pair fails and insertHeader reports it through the thread's error method.
     */
    private static final String SQL_HEADERINFO = "CREATE TABLE HeaderInfo(DBIId\tinteger NOT NULL," +
            "AP_ResponseId\tinteger NOT NULL," +
            "AP_ModificationTime\ttimestamp," +
            "DB_TimestampValue\tVARCHAR(32) FOR BIT DATA," +
            "DB_PrimaryKeyValue\tVARCHAR(1024) FOR BIT DATA  NOT NULL," +
            "CONSTRAINT HeaderInfouniqcheck unique(DBIId,DB_PrimaryKeyValue)" +
            ")";
    /**
     * These indexes back the lookups by response id and the DBIId plus primary key where clauses
     * used by the select, update and delete statements below.
     */
    private static final String[] SQL_HEADERINFO_IDX = {
            "CREATE INDEX IXHeaderInfo_1 ON HeaderInfo(DBIId,AP_ResponseId)",
            "CREATE INDEX IXHeaderInfo_2 ON HeaderInfo(DBIId,DB_PrimaryKeyValue)"
    };
    /**
     * Has no key constraint: one response id can own many rows, and updateIdentities replaces them
     * as a group by deleting and reinserting.
     */
    private static final String SQL_IDENTITTIESINFO = "Create table IdentityInfo(" +
            "ResponseId\tinteger," +
            "Sequence\tinteger," +
            "Datatype\tinteger," +
            "IdentityValue\tVARCHAR(32) FOR BIT DATA" +
            ")";
    private static final String[] SQL_IDENTITTIESINFO_IDX = {
            "CREATE INDEX IXIdentityInfo_1 ON IdentityInfo(ResponseId)"
    };
    private DBExportImport x_rt;
    private java.sql.Connection x_conn;
    /**
     * Maps an Integer id to a Hashtable from BinaryArray-wrapped primary key bytes to
     * LocalDbCacheObject; it is consulted only when the configured cache size is non-zero.
     */
    Hashtable x_cache;

    /**
     * Constructor
     *
     * @param rt - DBExportImport runtime
     */
    public DBEDatabaseWork(DBExportImport rt) {
        // The singleton check runs first, and the driver must load before openDb, which must run
        // before checkTables because that method uses x_conn.
        if (xs_instance != null)
            throw new RuntimeException("DB already started");
        xs_instance = this;
        x_rt = rt;
        initLib();
        x_conn = openDb();
        checkTables();
        x_cache = new Hashtable();
    }

    /**
     * Get singleton instance
     *
     * @return DBEDatabaseWork singleton instance
     */
    public static DBEDatabaseWork getInstance() {
        return xs_instance;
    }

    Connection getConnection() {
        return x_conn;
    }

    private void initLib() {
        try {
            // Loading the class registers the embedded driver with DriverManager; if that fails
            // the process exits with status 0.
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            log(2, "DB Driver loaded");
        } catch (Exception ex) {
            error("Unable to load apache driver", ex);
            System.exit(0);
        }
    }

    private Connection openDb() {
        Connection conn = null;
        log(4, "Open database");
        try {
            conn = DriverManager.getConnection(DATABASE_URL);
            // With auto-commit off, every write in this class needs an explicit commit, which each
            // writing method performs except removeAllIdentities, whose delete is committed by its
            // caller.
            conn.setAutoCommit(false);
            log(4, "Open database - done");
        } catch (Exception ex) {
            conn = null;
            String msg = "Unable to create connection" + ex;
            error(msg, ex);
            // Exiting here means openDb never hands a null connection back to the constructor.
            System.exit(1);
        }
        return conn;
    }

    /**
     * Close database
     */
    public void closeDb() {
        // A second call returns at once because a successful close sets x_conn to null; if commit
        // or close throws, x_conn stays set but the engine is still shut down.
        if (x_conn == null)
            return;
        try {
            x_conn.commit();
            x_conn.close();
            x_conn = null;
        } catch (SQLException ex) {
            error("Unable to close DB: state " + ex.getSQLState(), ex);
        }
        log(4, "DB closed");
        shutdownDb();
    }

    private void shutdownDb() {
        try {
            DriverManager.getConnection(SHUTDOWN_URL);
        } catch (SQLException ex) {
            // Derby reports shutdown through an exception
        }
    }

    private void checkTables() {
        // Derby stores unquoted identifiers in upper case in sys.systables, so the existence
        // checks use the upper-case names while the DDL uses mixed case.
        if (!isTableExists("HEADERINFO")) {
            createTableIndex("HeaderInfo", SQL_HEADERINFO, SQL_HEADERINFO_IDX);
        }

        if (!isTableExists("IDENTITYINFO")) {
            createTableIndex("IdentityInfo", SQL_IDENTITTIESINFO, SQL_IDENTITTIESINFO_IDX);
        }

    }

    /**
     * Any exception counts as "not existing", which leads to a create attempt; if that create
     * fails, the process exits.
     */
    private boolean isTableExists(String tablename) {
        boolean ret = false;
        log(4, "Check table " + tablename + " for existing");
        try {
            Statement s = x_conn.createStatement();
            ResultSet rs = s.executeQuery("select tablename from sys.systables where tablename='" + tablename + "'");
            ret = rs.next();
            s.close();
            rs.close();
        } catch (Exception ex) {
            error("Exception when check DB: " + ex, ex);
            ret = false;
        }
        if (ret) {
            log(4, "Table " + tablename + " exists.");
        } else {
            log(4, "Table " + tablename + " not exists.");
        }
        return ret;
    }

    /**
     * The table is created before its indexes because the index statements reference it; a null
     * index array creates only the table.
     */
    private void createTableIndex(String tableName, String tableSql, String indexes[]) {
        createTableAndIndexFromSql(tableName, tableSql);
        if (indexes != null)
            for (int i = 0; i < indexes.length; i++)
                createTableAndIndexFromSql(tableName, indexes[i]);
    }

    /**
     * Each statement is committed on its own; on failure the database is closed and the process
     * exits with status 1, and name serves only the error message.
     */
    private void createTableAndIndexFromSql(String name, String sql) {
        try {
            Statement s = x_conn.createStatement();
            s.executeUpdate(sql);
            x_conn.commit();
            s.close();
        } catch (Exception ex) {
            String msg = "SQL:\n" + sql + "\nUnable to create table/index " + name;
            error(msg, ex);
            closeDb();
            System.exit(1);
        }
    }

    /**
     * Drops the whole per-id map, so the next getNewOrUpdatedHeaders call starts with an empty map
     * and finds everything through HeaderInfo again.
     */
    void clearCache(int dbId) {
        x_cache.remove(new Integer(dbId));
    }

    /**
     * Gets or creates the per-id map, then takes every header with a cache entry out of headers,
     * adding it to ret (type 2, with the cached response id and modification time) only when its
     * timestamp changed. The headers left over are the ones the SQL lookup still has to check.
     */
    private Hashtable findNewOrUpdatedHeadersInCache(Vector ret, int dbid, Vector headers) {
        Integer dbidKey = new Integer(dbid);
        Hashtable ht = (Hashtable) x_cache.get(dbidKey);
        if (ht == null) {
            ht = new Hashtable();
            x_cache.put(dbidKey, ht);
        }
        for (int i = 0; i < headers.size(); i++) {
            JdbcDataHeader hdr = (JdbcDataHeader) headers.elementAt(i);

            LocalDbCacheObject ldco = (LocalDbCacheObject) ht.get(new BinaryArray(hdr.getPkkeyValue()));
            if (ldco != null) {
                if (hdr.isTimestampChanged(ldco.getDbTimestamp())) {
                    hdr.setApExistType(2);
                    hdr.setApResponseId(ldco.getResponseId());
                    hdr.setApModificationTime(ldco.getApModificationTime());
                    ret.add(hdr);
                }
                // Decrementing i compensates for the shift after removal: with [A,B,C] and A
                // cached, A is removed at i=0, i goes to -1 and then back to 0, so B is checked
                // next.
                headers.remove(i--);
            }
        }
        return ht;
    }

    /**
     * put replaces any earlier entry for the same key, so the cache always holds the latest row
     * values read or written.
     */
    void addNewOrUpdatedHeaders2Cache(Hashtable cacheHt, int apResponseId, DateTime apModificationTime, byte[] timestampvalue, byte[] pkkeyvalue) {
        LocalDbCacheObject ldco = new LocalDbCacheObject(apResponseId, apModificationTime, timestampvalue, pkkeyvalue);
        cacheHt.put(new BinaryArray(pkkeyvalue), ldco);
    }

    /**
     * Find new and updated headers in headers input parameter.
     *
     * @param dbid    - Database integration descriptor id
     * @param headers - the list of all db records as {@link JdbcDataHeader} objects
     * @param thr     - database to ap flow thread
     * @return the new and updated headers as Vector of {@link JdbcDataHeader}, or null on error
     */
    public Vector getNewOrUpdatedHeaders(int dbid, Vector headers, DBEThread thr) {
        Vector ret = new Vector();

        Hashtable cacheHt = null;
        // A cache size of zero disables the cache entirely; cacheHt stays null and every header is
        // looked up in HeaderInfo.
        if (x_rt.x_cfg.getCacheSize() != 0) {
            cacheHt = findNewOrUpdatedHeadersInCache(ret, dbid, headers);
            // When every header was resolved from the cache, no query is run and ret holds only
            // the changed ones.
            if (headers.size() == 0) {
                return ret;
            }
        }
        // Builds one placeholder per remaining header: for 3 headers the clause ends "in (?,?,?)",
        // with dbid bound at index 1 and the keys at indexes 2 to 4.
        StringBuffer sb = new StringBuffer("select AP_ResponseId,AP_ModificationTime,"
                + "DB_TimestampValue,DB_PrimaryKeyValue from HeaderInfo "
                + " where DBIId=? and DB_PrimaryKeyValue in (");
        int i = 0;
        for (; i < headers.size(); i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        sb.append(')');
        String sql = sb.toString();
        PreparedStatement ps;
        try {
            ps = x_conn.prepareStatement(sql);
            ps.setInt(1, dbid);

            for (i = 0; i < headers.size(); i++) {
                JdbcDataHeader hdr = (JdbcDataHeader) headers.elementAt(i);
                ps.setBytes(i + 2, hdr.getPkkeyValue());
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                byte[] pkkeyvalue = rs.getBytes(4);
                byte[] timestampvalue = rs.getBytes(3);
                // Passing true removes each matched header, so after this loop headers holds only
                // keys with no stored row.
                JdbcDataHeader hdr = findHeader(headers, pkkeyvalue, true);
                int apResponseId = rs.getInt(1);
                DateTime apModificationTime = CommonSql.getDateTime(2, rs);

                // Every row read here goes into the cache, changed or not, so the next call
                // resolves these keys without a query.
                if (cacheHt != null) addNewOrUpdatedHeaders2Cache(cacheHt, apResponseId, apModificationTime, timestampvalue, pkkeyvalue);
                if (hdr.isTimestampChanged(timestampvalue)) {
                    hdr.setApExistType(2);
                    hdr.setApResponseId(apResponseId);
                    hdr.setApModificationTime(apModificationTime);
                    ret.add(hdr);
                }
            }

            ps.close();
            rs.close();
            // The leftovers get exist type 1 and are appended after the changed ones, so ret is
            // ordered: cache hits that changed, database hits that changed, then new headers.
            for (i = 0; i < headers.size(); i++) {
                JdbcDataHeader hdr = (JdbcDataHeader) headers.elementAt(i);
                hdr.setApExistType(1);
                ret.add(hdr);
            }

            return ret;
        } catch (Exception ex) {
            thr.error("Exception in checking headers : "
                    + ex.getMessage(), ex);
        }

        // Null rather than an empty Vector signals failure, so callers must tell the two apart.
        return null;
    }

    /**
     * Linear scan that returns, and optionally removes, only the first header whose key matches.
     */
    private JdbcDataHeader findHeader(Vector headers, byte[] pkkeyvalue, boolean removeFounded) {
        for (int i = 0; i < headers.size(); i++) {
            JdbcDataHeader ret = (JdbcDataHeader) headers.elementAt(i);
            if (ret.isPkKeyEqual(pkkeyvalue)) {
                if (removeFounded) {
                    headers.remove(i);
                }
                return ret;
            }
        }
        return null;
    }


    /**
     * Update/insert header in DB based on AP header
     *
     * @param hdr      - Header as {@link APDataHeader} object
     * @param thr      - database to ap flow thread
     * @param isUpdate - whether it is insert or update type
     * @throws Exception - exception
     */
    public void updateInsertHeaderAp2Db(APDataHeader hdr, DBEThread thr, boolean isUpdate) throws Exception {
        // The primary key bytes are computed from the top-level data table first, because both
        // insertHeader and updateHeader bind getPkkeyValue.
        hdr.preparePkKeyValue(thr.x_dbid.getMapper().getToplevelDataTable());
        if (!isUpdate) {
            insertHeader(hdr, thr, "AP2DB");
        } else {
            updateHeader(hdr, thr, "AP2DB");
        }
    }

    /**
     * Update/insert header in DB based on JDBC header
     *
     * @param hdr - Header as {@link ApDbCommonDataHeader} object
     * @param thr - database to ap flow thread
     */
    public void updateInsertHeaderDb2Ap(ApDbCommonDataHeader hdr, DBEThread thr) {
        Hashtable cacheHt = null;
        if (x_rt.x_cfg.getCacheSize() != 0) {
            // The per-id map is looked up by the project id of the thread's descriptor; if no map
            // exists under that key, nothing is cached.
            cacheHt = (Hashtable) x_cache.get(new Integer(thr.getDbid().getProject().getId()));
        }
        // Exist type 1 leads to an insert and every other type to an update; either way the cache
        // entry is replaced with the header's current values.
        if (hdr.getApExistType() == 1) {
            insertHeader(hdr, thr, " DB2AP");
            if (cacheHt != null)
                cacheHt.put(new BinaryArray(hdr.getPkkeyValue()), new LocalDbCacheObject(hdr.getApResponseId(), hdr.getApModificationTime(), hdr.getTimestampValue(), hdr.getPkkeyValue()));
        } else {
            updateHeader(hdr, thr, "DB2AP");
            if (cacheHt != null)
                cacheHt.put(new BinaryArray(hdr.getPkkeyValue()), new LocalDbCacheObject(hdr.getApResponseId(), hdr.getApModificationTime(), hdr.getTimestampValue(), hdr.getPkkeyValue()));
        }
    }

    private void updateHeader(ApDbCommonDataHeader hdr, DBEThread thr, String logPrefix) {
        String sql =
                "Update HeaderInfo set DB_TimestampValue=?,AP_ResponseId=?,"
                        + "AP_ModificationTime=?"
                        + " where DBIId=? and DB_PrimaryKeyValue=?";
        thr.log(4, "Update JDBC data header for ResponseId="
                + hdr.getApResponseId());

        try {
            PreparedStatement ps = x_conn.prepareStatement(sql);
            ps.setBytes(1, hdr.getTimestampValue());
            ps.setInt(2, hdr.getApResponseId());
            // A header without a modification time is stored as SQL NULL, which getDateTime turns
            // back into NO_DATETIME.
            setDatetime(hdr.getApModificationTime(), 3, ps);
            ps.setInt(4, thr.getDbid().getProject().getId());
            ps.setBytes(5, hdr.getPkkeyValue());

            // An update that matches no row changes zero rows without raising an error, and any
            // exception goes to the thread instead of being thrown.
            ps.executeUpdate();

            ps.close();
            x_conn.commit();
        } catch (Exception ex) {
            thr.error("Error whe savign JDBC data header : "
                    + ex.getMessage(), ex);

        }
    }

    private void insertHeader(ApDbCommonDataHeader hdr, DBEThread thr, String logPrefix) {
        String sql =
                "insert into HeaderInfo(DBIId,AP_ResponseId,AP_ModificationTime,"
                        + "DB_TimestampValue,DB_PrimaryKeyValue)" + " values(?,?,?,?,?)";
        // logPrefix is placed directly before "C" in the message, so " DB2AP" logs as " DB2APC".
        thr.log(4, "Insert new " + logPrefix + "C data header for ResponseId="
                + hdr.getApResponseId());
        try {
            PreparedStatement ps = x_conn.prepareStatement(sql);
            ps.setInt(1, thr.getDbid().getProject().getId());
            ps.setInt(2, hdr.getApResponseId());
            setDatetime(hdr.getApModificationTime(), 3, ps);
            ps.setBytes(4, hdr.getTimestampValue());
            ps.setBytes(5, hdr.getPkkeyValue());
            ps.executeUpdate();
            ps.close();
            x_conn.commit();
        } catch (Exception ex) {
            thr.error("Error when savign JDBC data header : "
                    + ex.getMessage(), ex);
        }
    }

    /**
     * Converts through milliseconds: a DateTime whose getTime is 1000 is stored as a Timestamp one
     * second after the epoch, and getDateTime below reverses this.
     */
    void setDatetime(DateTime tm, int idx, PreparedStatement ps)
        throws Exception {
        if (tm.isNoDateTime())
            ps.setNull(idx, java.sql.Types.TIMESTAMP);
        else
            ps.setTimestamp(idx, new Timestamp(tm.getTime()));
    }

    DateTime getDateTime(ResultSet rs, int idx) throws Exception {
        Timestamp ts = rs.getTimestamp(idx);
        if (ts == null)
            return DateTime.NO_DATETIME;
        return new DateTime(ts.getTime());

    }

    /**
     * Clear ap server modification time and stored database timestamps
     *
     * @param dbid - Database integration descriptor id
     * @param thr  - database to ap flow thread
     */
    public synchronized void clearModificationTime(int dbid, DBEThread thr) {
        try {
            // Clears every HeaderInfo row of the descriptor in one statement and commits it;
            // cached entries are left untouched and keep their old timestamps until clearCache
            // runs.
            PreparedStatement ps = x_conn.prepareStatement(
                    "update HeaderInfo set AP_ModificationTime=?, DB_TimestampValue=? where DBIId=?");

            ps.setNull(1, java.sql.Types.TIMESTAMP);
            ps.setBytes(2, new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            ps.setInt(3, dbid);

            ps.executeUpdate();
            ps.close();
            x_conn.commit();
        } catch (Exception ex) {
            thr.error("Error in clearModificationTime : " + ex.getMessage(), ex);
        }
    }

    /**
     * Check if ap server records are new or updated to database ones.
     *
     * @param dbId     - Database integration descriptor id
     * @param records  - records from ap server
     * @param thr      - database to ap flow thread
     */
    public void checkNewOrUpdatedApHeaders(int dbId, Hashtable records, DBEThread thr) {
        // records maps Integer response ids to APDataHeader. A stored row missing from records is
        // added as type 3; a present one becomes type 4 when the modification times are equal,
        // otherwise type 2 with the stored key and timestamp. Entries with no stored row keep the
        // type they had.
        try {
            PreparedStatement ps = x_conn.prepareStatement("select AP_ResponseId,AP_ModificationTime,"
                    + "DB_TimestampValue,DB_PrimaryKeyValue "
                    + "from HeaderInfo where DBIId=?");
            ps.setInt(1, dbId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int rspId = rs.getInt(1);
                DateTime modtime = getDateTime(rs, 2);
                byte timestampValue[] = rs.getBytes(3);
                byte pkkeyValue[] = rs.getBytes(4);

                Integer key = new Integer(rspId);
                APDataHeader rec = (APDataHeader) records.get(key);
                if (rec == null) {
                    rec = new APDataHeader(rspId, modtime);
                    rec.setTimestampValue(timestampValue);
                    rec.setPkkeyValue(pkkeyValue);
                    rec.setApExistType(3);
                    records.put(key, rec);
                } else {
                    // A NULL column reads as NO_DATETIME through getDateTime, so it matches only a
                    // record whose modification time is also NO_DATETIME.
                    if (modtime.equals(rec.getApModificationTime())) {
                        rec.setApExistType(4);
                    } else {
                        rec.setApExistType(2);
                        rec.setPkkeyValue(pkkeyValue);
                        rec.setTimestampValue(timestampValue);
                    }
                }
            }
            ps.close();
        } catch (Exception ex) {

        }
    }

    /**
     * Read stored ap server identities for the response id into the header
     *
     * @param hdr          - record database header
     * @param thr          - database to ap flow thread
     * @param apResponseId - ap server response id
     * @throws Exception - exception
     */
    public void readAllIdentities(ApDbCommonDataHeader hdr, DBEThread thr,
                                  int apResponseId) throws Exception {
        // Values are appended to whatever the header already holds; the query has no ORDER BY, so
        // row order is not guaranteed and each value carries its own Sequence.
        PreparedStatement ps = x_conn.prepareStatement("select Sequence,Datatype,"
                + "IdentityValue from IdentityInfo where ResponseId=?");
        ps.setInt(1, apResponseId);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // The IdentityValue constructor takes sequence, data, datatype, which is not the
            // column order of the query.
            IdentityValue iv = new IdentityValue(rs.getInt(1), rs.getBytes(3),
                    rs.getInt(2));
            hdr.addIdentityValue(iv);
        }
        rs.close();
        ps.close();
    }

    /**
     * Store/update ap server unique identities
     *
     * @param hdr          - record database header
     * @param thr          - database to ap flow thread
     * @param apResponseId - ap server response id
     * @throws Exception exception
     */
    public void updateIdentities(ApDbCommonDataHeader hdr, DBEThread thr, int apResponseId)
        throws Exception {
        int cnt = 0;
        // The delete and the batched inserts are made permanent by the single commit at the end,
        // because auto-commit is off and removeAllIdentities does not commit.
        removeAllIdentities(apResponseId);
        PreparedStatement ps = x_conn.prepareStatement("insert into IdentityInfo(ResponseId,"
                + "Sequence,Datatype,IdentityValue) values(?,?,?,?)");
        Iterator it = hdr.getIdentityValuesIterator();
        while (it.hasNext()) {
            IdentityValue iv = (IdentityValue) it.next();
            ps.setInt(1, apResponseId);
            ps.setInt(2, iv.getSequence());
            ps.setInt(3, iv.getFieldType());
            ps.setBytes(4, iv.getData());
            ps.addBatch();
            cnt++;
        }
        thr.log(4, "Insert " + cnt + " identity values for responseid=" + apResponseId);
        // An empty batch is not executed; the old identities are still deleted, so a header with
        // no values leaves no rows.
        if (cnt != 0) {
            ps.executeBatch();
        }
        ps.close();
        x_conn.commit();
    }

    /**
     * Remove ap server identity based on responseid
     *
     * @param responseId - ap server unuqie response id
     * @throws Exception - exception
     */
    public void removeAllIdentities(int responseId) throws Exception {
        String sql = "delete from IdentityInfo where ResponseId=?";
        PreparedStatement ps = x_conn.prepareStatement(sql);
        ps.setInt(1, responseId);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * currentDbRecords is keyed by BinaryArray-wrapped primary key bytes. Stored rows whose key is
     * absent are collected, with their response ids too when the descriptor asks for obsolete AP
     * records to be removed. The AP removal runs first; if it fails the method returns before
     * touching the cache or HeaderInfo, so the same rows are found and retried next run.
     */
    void removeOutdatedApRecords(Hashtable currentDbRecords, DBEThread thr) {
        try {
            Vector<byte[]> pkkeys2remove = new Vector<byte[]>();
            Vector apids2remove = new Vector();

            DataBaseIntegrationDescriptor dbi = thr.getDbid();
            Hashtable x_cacheHt = (Hashtable) x_cache.get(new Integer(dbi.getProject().getId()));

            String sql = "select AP_ResponseId,DB_PrimaryKeyValue from HeaderInfo where"
                    + " DBIId=?";
            thr.log(4, "Clear outdated AP records and cache");
            PreparedStatement ps = x_conn.prepareStatement(sql);
            ps.setInt(1, dbi.getProject().getId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                BinaryArray ba = new BinaryArray(rs.getBytes(2));
                if (currentDbRecords.get(ba) != null)
                    continue;
                pkkeys2remove.add(ba.getArray());
                if (dbi.isRemoveObsoleteApRecords()) {
                    apids2remove.add(new Integer(rs.getInt(1)));
                }
            }
            if (apids2remove.size() != 0) {
                boolean removedFromAp = thr.removeOutdatedApRecordsFromAp(apids2remove);
                if (!removedFromAp) {
                    thr.log(1, "Failed to remove AP records from server.Will try again next time.");
                    return;
                }
            }
            if (pkkeys2remove.size() != 0) {
                if (x_cacheHt != null) {
                    // Cache entries go before the table rows so the cache cannot keep answering
                    // for keys that no longer exist in HeaderInfo.
                    for (byte[] badata : pkkeys2remove) x_cacheHt.remove(new BinaryArray(badata));
                }
                deleteFromLocalDbByPkkey(dbi, pkkeys2remove, thr);
            }
            thr.log(1, "Cache size: " + (x_cacheHt == null ? 0 : x_cacheHt.size()));
        } catch (Exception ex) {
            thr.error("Error in removeOutdatedApRecords: " + ex.getMessage(), ex);
        }
    }

    // remove headers with the given primary key values
    void deleteFromLocalDbByPkkey(DataBaseIntegrationDescriptor dbi,
                                  Vector pkkeys2remove, DBEThread thr)
        throws Exception {
        // One prepared statement is reused for every key; removed counts rows actually deleted,
        // and the commit happens only when it is non-zero.
        int removed = 0;
        PreparedStatement ps = x_conn.prepareStatement("delete from HeaderInfo where DBIId=? "
                + "and DB_PrimaryKeyValue=?");
        for (int i = 0; i < pkkeys2remove.size(); i++) {
            ps.clearParameters();
            ps.setInt(1, dbi.getProject().getId());
            ps.setBytes(2, (byte[]) pkkeys2remove.elementAt(i));
            removed += ps.executeUpdate();
        }
        thr.log(4, "Removed " + removed + " out of " + pkkeys2remove.size()
                + " records from local DB");
        if (removed != 0) {
            x_conn.commit();
        }
    }

    /**
     * Falls back to standard output with a timestamp only when no runtime is set; the constructor
     * assigns x_rt before its first log call.
     */
    void log(int loglevel, String msg) {
        if (x_rt != null) {
            x_rt.log(loglevel, msg);
        } else {
            System.out.println(TimeUtil.getDateTimeString() + " " + msg);
        }
    }

    /**
     * Without a runtime only the message is printed; the exception itself is not shown.
     */
    void error(String msg, Throwable ex) {
        if (x_rt != null) {
            x_rt.error(msg, ex);
        } else {
            System.out.println(TimeUtil.getDateTimeString() + " " + msg);

        }
    }
}
