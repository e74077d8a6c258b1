/*
 * Runs one database-integration descriptor for a project on its own worker thread, waking each
 * minute or on demand to check the descriptor's scheduler. When a run is due and the live database
 * still holds the mapped tables, it connects through the plugin chosen for the descriptor. It then
 * moves records between the sync server and the external database in the direction given by the
 * integration type, and disconnects. Records from the server are fetched as headers, compared
 * against stored modification data in DBEDatabaseWork, and converted field by field through the
 * descriptor's Mapper. Descriptor updates from other threads are queued and installed between runs
 * on this thread.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.BinaryArray;
import com.gb.ap4.common.Semaphore;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.plugins.PluginLoader;
import com.gb.ap4.plugins.externaldbi.APDataHeader;
import com.gb.ap4.plugins.externaldbi.APDataObject;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDDatabase;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.ExternalDbi;
import com.gb.ap4.plugins.externaldbi.ExternalDbiException;
import com.gb.ap4.plugins.externaldbi.JdbcDataHeader;
import com.gb.ap4.plugins.externaldbi.JdbcDataObject;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.plugins.externaldbi.JdbcExternalDbi;
import com.gb.ap4.plugins.externaldbi.MapObject;
import com.gb.ap4.plugins.externaldbi.Mapper;
import com.gb.ap4.plugins.externaldbi.Scheduler;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.Project;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Worker for one project; its key is the project id boxed as an Integer, so callers can look the
 * thread up by project.
 */
public class DBEThread extends DBERunningThread {
    /**
     * Batch size for DB->AP header processing: headers read from the result set are handed to
     * processHeaders in groups of at most this many.
     */
    private static final int MAX_HEADERS_PEREQ = 32; // Do not load too much records at one time

    /**
     * Timestamp taken in canRunNow; the same value is given to the scheduler for its run check, is
     * recorded as the last run time after doRun, and is used to compute the next run.
     */
    long x_curTime;
    Object x_threadKey;
    DataBaseIntegrationDescriptor x_dbid;
    DBExportImport x_dbei;
    /**
     * Pending replacement descriptor, read and written only through the synchronized accessors
     * below, and installed by checkUpdate on the worker thread between runs.
     */
    DataBaseIntegrationDescriptor x_dbidNewVersion = null;
    /**
     * Starts with no permits, so attempt in run acts as a one-minute sleep that runManually or
     * stopRunning can cut short by releasing a permit.
     */
    Semaphore x_sem = new Semaphore(0);

    /**
     * Set by loadRequiredPlugin or checkDbid; while true, canRunNow refuses to run and the thread
     * is kept paused.
     */
    boolean x_errorInDbid = false;
    String x_errorInDbidMessage = null; // In case x_errorInDbid is true
    boolean x_requiredPluginLoaded = false;// If this is false for DBID this mean that selected database type is not supported
    /**
     * One-shot flag set by runMannually; canRunNow ORs it into the scheduler result and then
     * clears it, so one request causes at most one extra run.
     */
    boolean x_manualRun = false;

    /**
     * The constructor installs the descriptor at once, so plugin lookup, integrity check and the
     * paused state are settled before the thread starts.
     */
    public DBEThread(DataBaseIntegrationDescriptor dbid, DBExportImport dbei) {
        super("DBIDThread_" + dbid.getProject().getId());
        setRunStatus(DBEConstants.RUNSTATUS_RUNNING); // running
        x_dbei = dbei;
        x_threadKey = getKey(dbid.getProject());
        installnewDbid(dbid, false);
    }

    public DataBaseIntegrationDescriptor getDbid() {
        return x_dbid;
    }

    /**
     * Only queues the descriptor; the running thread picks it up on its next pass through
     * checkUpdate, so a run in progress keeps using the old one.
     */
    public void updateDbid(DataBaseIntegrationDescriptor dbidFull) { // new dbidFull is loaded from db and sent here
        setNewVersionDbid(dbidFull);
    }

    public synchronized void setNewVersionDbid(DataBaseIntegrationDescriptor dbid) {
        x_dbidNewVersion = dbid;
    }

    public synchronized DataBaseIntegrationDescriptor getNewVersionDbid() {
        return x_dbidNewVersion; // this will be null is no updates to DBID was done
    }

    /**
     * Called only from run after the wait, so a new descriptor never replaces x_dbid while doRun
     * is working with it. The queue is cleared after installation, which means a later update
     * overwrites an earlier one that was not yet installed.
     */
    void checkUpdate() {
        DataBaseIntegrationDescriptor newver = getNewVersionDbid();

        if (newver == null) {
            return;
        }

        log(2, "DBID has been updated - loading new version");
        installnewDbid(newver, true);
        setNewVersionDbid(null);
    }

    /**
     * Loads the plugin first because checkDbid and everything after it need the database's dbi.
     * Any error pauses the thread. Otherwise the paused state follows the configuration's running
     * flag for the project. On an update, the stored modification times for the project are
     * cleared through DBEDatabaseWork.
     */
    void installnewDbid(DataBaseIntegrationDescriptor dbid, boolean isUpdate) {
        x_dbid = dbid;
        x_errorInDbid = false;
        loadRequiredPlugin();
        if (x_errorInDbid) {
            setPaused(true);
        } else {
            checkDbid();
            if (!x_errorInDbid) {
                setPaused(!DBEConfig.getInstance().isRunningDbi(x_dbid.getProject().getId()));
                if (isUpdate) {
                    DBEDatabaseWork.getInstance().clearModificationTime(x_dbid.getProject().getId(), this);
                }
            } else {
                setPaused(true);
            }
        }

        if (DBEMainFrame.getInstance() != null) {
            DBEMainFrame.getInstance().updateThreadInfo(this);
        }
    }

    /**
     * Discards any update queued before start, since the constructor already installed the current
     * descriptor. Each loop iteration does the following: test the schedule, verify the live
     * structure (a false result pauses), run, then record run times. After that it waits up to a
     * minute, exits if a stop was requested, and installs any queued update.
     */
    public void run() {
        setNewVersionDbid(null);
        log(1, "DBID Running thread for DBI '" + x_dbid.getProject().getName() + "' started");
        while (true) {
            // canRunNow also refreshes x_curTime, which the scheduler calls below depend on.
            if (canRunNow()) {
                if (checkCurrentStructure() == false) {
                    setPaused(true);
                } else {
                    DBExportImport.getInstance().startRunning(DBEThread.this);
                    doRun();
                    DBExportImport.getInstance().stopRunning(DBEThread.this);

                    // Set running info in control panel
                    x_dbid.getScheduler().setLastRunTime(x_curTime);
                    x_dbid.getScheduler().getNextRuntime(x_curTime);
                }
                if (DBEMainFrame.getInstance() != null) {
                    DBEMainFrame.getInstance().updateThreadInfo(this);
                }

            }

            try {
                // Any exception from the wait is swallowed, so an interrupted wait just moves on
                // to the stop check.
                x_sem.attempt(60 * 1000); // 1 minute
            } catch (Exception e) {
            }

            // The stop check comes after the wait, so a stopRunning call that releases the
            // semaphore ends the thread promptly; the thread marks itself stopped and unregisters
            // from DBExportImport.
            if (getRunStatus() != DBEConstants.RUNSTATUS_RUNNING) {
                log(1, "Stopped.");
                setRunStatus(DBEConstants.RUNSTATUS_STOPPED); // stopped
                x_dbei.removeDbeThread(this);
                return;
            }

            checkUpdate();
        }
    }

    /**
     * Releasing the semaphore wakes run immediately; x_manualRun then makes canRunNow return true
     * once even if the scheduler would refuse.
     */
    public void runMannually() {
        x_manualRun = true;
        x_sem.release();
    }

    /**
     * The UI is refreshed here on every check, even when no run follows.
     */
    boolean canRunNow() {
        if (x_errorInDbid) {
            return false;
        }

        Scheduler s = x_dbid.getScheduler();
        x_curTime = System.currentTimeMillis();
        boolean res = s.canRun(x_curTime);
        res = res | x_manualRun;

        x_manualRun = false;

        if (DBEMainFrame.getInstance() != null) {
            DBEMainFrame.getInstance().updateThreadInfo(this);
        }

        return res;
    }

    /**
     * A paused thread returns before connecting. Any Throwable from the integration work is caught
     * here so that closeDb and clearing the query flag always run. An integration type not matched
     * by the switch connects and disconnects without transferring anything.
     */
    void doRun() {
        if (this.isPaused()) {
            log(4, "Skip running - paused");
            return;
        }

        setQuerryData(true);
        log(4, "Run");

        if (!connectDb()) {
            return;
        }

        try {
            switch (x_dbid.getIntegrationType()) {
            // Queries server records and writes the new or updated ones straight into the
            // database; the database is not scanned for changes.
            case 638:
                doRunAp2Db(true); // process AP records right away
                break;

            case 639:
                // Server records are fetched first, without being written, so the DB->AP pass can
                // compare each changed database row against them for collisions.
                Hashtable aprecords = doRunAp2Db(false); // dont process headers
                doRunDb2Ap(aprecords);
                break;

            case 640:
                doRunTwoway();
                break;
            }
        } catch (Throwable e) {
            error("Processing error: " + e.getMessage(), e);
            e.printStackTrace();
        }

        closeDb();

        setQuerryData(false);
    }

    /**
     * Streams header rows from the plugin's query and processes them in batches. For example, 70
     * rows give batches of 32, 32 and then 6 after the loop, so recCount becomes 70. Every primary
     * key seen is collected so that DBEDatabaseWork can drop stored records whose rows no longer
     * exist. A stop request returns before that removal, so a partial key set never drives it.
     */
    void doRunDb2Ap(Hashtable aprecords) throws Exception {
        long recCount = 0;
        Vector tmpStorage = new Vector();
        Vector pkidx_columnNames = new Vector();
        Hashtable currentDbRecords = new Hashtable();
        EDDatabase db = x_dbid.getDatabase();
        ExternalDbi dbi = db.getDbi();

        // Detect and send new records
        DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
        JdbcDataHeader dh;
        // The plugin fills pkidx_columnNames with the key columns; each JdbcDataHeader uses that
        // list to build its primary-key value.
        ResultSet newDataHeadersRs = dbi.querryForDataHeaders(x_dbid, pkidx_columnNames);
        while (newDataHeadersRs.next()) {
            dh = new JdbcDataHeader(x_dbid.getProject().getId(), newDataHeadersRs, pkidx_columnNames);

            tmpStorage.add(dh);
            // The key bytes are wrapped in BinaryArray so that the hashtable compares key values
            // rather than array identities.
            currentDbRecords.put(new BinaryArray(dh.getPkkeyValue()), Boolean.TRUE);
            if (tmpStorage.size() >= MAX_HEADERS_PEREQ) {
                recCount += tmpStorage.size();
                processHeaders(tmpStorage, aprecords);
                tmpStorage.clear();
            }

            if (getRunStatus() != DBEConstants.RUNSTATUS_RUNNING) {
                log(1, "Thread has been stopped");
                return;
            }
        }

        if (tmpStorage.size() > 0) {
            recCount += tmpStorage.size();
            processHeaders(tmpStorage, aprecords);
            tmpStorage.clear();
        }

        newDataHeadersRs.getStatement().close();
        newDataHeadersRs.close();

        // Clear DB records that no more exists
        DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
        log(4, "Total number of processed DB records: " + recCount);
        DBEDatabaseWork.getInstance().removeOutdatedApRecords(currentDbRecords, this);
    }

    /**
     * Joins the Integer ids with commas, for example [5, 12, 40] becomes "5,12,40", and sends them
     * as one remove command. The result is true only when the server returns a response; any
     * failure is logged and yields false.
     */
    boolean removeOutdatedApRecordsFromAp(Vector ids) {
        StringBuffer sb = new StringBuffer(ids.size() * 4);

        Iterator it = ids.iterator();
        while (it.hasNext()) {
            if (sb.length() != 0) {
                sb.append(',');
            }
            sb.append(String.valueOf(((Integer) it.next()).intValue()));
        }

        BxmlElement idsel = new BxmlElement(208, sb.toString(), StrConversionEnv.SCE_CLIENT);
        BxmlElement root = ApCommunicator.getCommandBxml(898, idsel, getUserName(), getUserPwd());

        log(4, "Send remove request to syncserver");

        try {
            DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
            byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, DBEConfig.getInstance().getDeviceId(), 1);
            BxmlElement rsp = ApCommunicator.sendCommand(DBEConfig.getInstance(), data2send, 448, this);
            return rsp != null;
        } catch (Throwable e) {
            error("Unable to send remove responses request: " + e.getMessage(), e);
        }

        return false;
    }

    /**
     * A null map means the server query failed. Throwing here aborts the whole run through the
     * catch in doRun, so neither direction proceeds on incomplete data. An empty map returns
     * early, before the collision check.
     */
    Hashtable doRunAp2Db(boolean processRecords) throws Exception {
        Hashtable aprecords;

        DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
        aprecords = querryApRecords();
        if (aprecords == null) {
            throw new Exception("Unable to query AP records");
        }
        DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
        if (aprecords.size() == 0) {
            log(4, "No AP associated record(s) found.");
            return aprecords;
        }

        // Finally detect collisions -  check if record is updated on both side
        DBEDatabaseWork.getInstance().checkNewOrUpdatedApHeaders(getDbid().getProject().getId(), aprecords, this);
        DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);

        if (processRecords) {
            processApRecords(aprecords);
        }

        return aprecords;
    }

    /**
     * The order matters. Server records are fetched without processing, the DB->AP pass may remove
     * entries from the map when it resolves conflicts, and only the entries left in the map are
     * written to the database.
     */
    void doRunTwoway() throws Exception {
        Hashtable aprecords = doRunAp2Db(false); // dont process headers
        doRunDb2Ap(aprecords);
        processApRecords(aprecords);
    }

    /**
     * Asks DBEDatabaseWork which of the batch's headers are new or changed, then sends each one
     * unless a collision with the server copy says otherwise. Conflict handling removes entries
     * from aprecords when the database side wins or the record is skipped, which keeps
     * processApRecords from writing them back later.
     */
    void processHeaders(Vector headers, Hashtable aprecords) {
        log(4, "Processing headers. Count=" + headers.size());
        Vector newOrUpdatedHeaders = DBEDatabaseWork.getInstance().getNewOrUpdatedHeaders(x_dbid.getProject().getId(), headers, this);

        if ((newOrUpdatedHeaders == null) || (newOrUpdatedHeaders.size() == 0)) {
            log(4, "No new/updated headers found");
            return;
        }
        log(4, "Found " + newOrUpdatedHeaders.size() + " new/updated records");

        Integer apkey;
        APDataHeader apHeader;
        JdbcDataHeader jdbcHeader;
        String conflictmessage;

        for (Iterator it = newOrUpdatedHeaders.iterator(); it.hasNext();) {
            DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
            if (getRunStatus() != DBEConstants.RUNSTATUS_RUNNING) {
                log(1, "Thread has been stopped");
                return;
            }
            jdbcHeader = (JdbcDataHeader) it.next();

            // Check if same record has been updated on AP
            if (jdbcHeader.getApExistType() == 2) {
                // The header's response id is boxed to match the Integer keys that querryApRecords
                // put into the map.
                apkey = new Integer(jdbcHeader.getApResponseId());
                apHeader = (APDataHeader) aprecords.get(apkey);
                // Treated as removed on the server when the row carries a response id but that id
                // is absent from the fetched map (for example id 17 with no key 17), or when the
                // server header has exist type 3. Only the stored modification info is updated, so
                // the row is not re-sent on every run.
                if (((jdbcHeader.getApResponseId() != -1) && apHeader == null) || (apHeader != null && apHeader.getApExistType() == 3)) { // Updated on DB and removed from AP
                    log(3, "Response with ID=" + jdbcHeader.getApResponseId() + " was removed from AP. Skip");
                    DBEDatabaseWork.getInstance().updateInsertHeaderDb2Ap(jdbcHeader, this); // update modification time info only
                    continue;
                } else if (apHeader != null && apHeader.getApExistType() == 2) {// collision detected. must be resolved using settings

                    conflictmessage = "";
                    switch (x_dbid.getIntegrationType()) {
                    case 639:
                        conflictmessage = "DB->AP ";
                        break;

                    case 640:
                        conflictmessage = "AP<->DB ";
                        break;
                    }
                    conflictmessage += "conflict for responseId=" + apHeader.getApResponseId() + " : Resolution - ";

                    // A resolution value not matched here falls through to processOneRecord while
                    // the server entry stays in the map, so both sides are processed.
                    switch (x_dbid.getConflictResolutionType()) {
                    case 698: // drop AP record, send DB record
                        conflictmessage += "DB WON";
                        aprecords.remove(apkey);
                        log(3, conflictmessage);
                        break;
                    case 699: // keep AP record, do not send DB record
                        conflictmessage += "AP WON";
                        log(3, conflictmessage);
                        // The server entry stays in aprecords and the database row is not sent, so
                        // in two-way mode processApRecords later writes the server version into
                        // the database.
                        continue;
                    case 700: // skip this record from process
                        conflictmessage += "skip record";
                        aprecords.remove(apkey);
                        log(3, conflictmessage);
                        continue; // Do not send for processing
                    }

                }
            }

            // Read data, Send and update data
            processOneRecord(jdbcHeader);

        }
    }

    /**
     * The database header is stored only after a successful send. sendOneResponse has already set
     * the new response id on hdr by then, so the identities update and the stored header both
     * carry the id assigned by the server.
     */
    void processOneRecord(JdbcDataHeader hdr) {
        APDataHeader dataHeader;
        EDDatabase db = x_dbid.getDatabase();
        ExternalDbi dbi = db.getDbi();

        if (getRunStatus() != DBEConstants.RUNSTATUS_RUNNING) {
            log(1, "Thread has been stopped");
            return;
        }

        // Read data from DB
        try {
            dataHeader = dbi.readData(x_dbid, hdr);
        } catch (Exception e) {
            error("Unable to read data : " + e.getMessage());
            e.printStackTrace();
            return;
        }

        // try send
        try {
            if (sendOneResponse(dataHeader, hdr)) {
                DBEDatabaseWork.getInstance().updateIdentities(dataHeader, this, hdr.getApResponseId());
                DBEDatabaseWork.getInstance().updateInsertHeaderDb2Ap(hdr, this); // Must be called at the end!!
            }
        } catch (Throwable e) {
            error("Unable to send response: " + e.getMessage(), e);
        }
    }

    /**
     * Wraps the converted record in a send command. On a reply, element 208 is read as the new
     * response id, defaulting to 0 when absent, and written back into hdr. Returns false when
     * there is no reply; exceptions propagate to processOneRecord.
     */
    boolean sendOneResponse(APDataHeader dataHeader, JdbcDataHeader hdr) throws Throwable {
        BxmlElement responseData = dataHeader.getResponseBxml(x_dbid, hdr);
        BxmlElement root = ApCommunicator.getCommandBxml(687, responseData, getUserName(), getUserPwd());

        log(4, "Send response to syncserver");
        byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, DBEConfig.getInstance().getDeviceId(), 1);
        BxmlElement rsp = ApCommunicator.sendCommand(DBEConfig.getInstance(), data2send, 373, this);
        if (rsp != null) {
            int rspId = rsp.getElementDataAsInteger(208, 0, StrConversionEnv.SCE_CLIENT);
            hdr.setApResponseId(rspId);
            log(4, "Response saved. ResponseID=" + rspId);
            return true;
        }
        return false;
    }

    /**
     * Credentials come from the descriptor when it is set to use a different user, otherwise from
     * the global configuration.
     */
    public String getUserName() {
        if (x_dbid.getUseDifferentUser()) {
            return x_dbid.getUserName();
        }
        return DBEConfig.getInstance().getUserName();
    }

    public String getUserPwd() {
        if (x_dbid.getUseDifferentUser()) {
            // For a descriptor-specific user, the value sent is derived by PWDUtil from the user
            // name and password, not the raw password; the configuration password is returned as
            // it is stored.
            return PWDUtil.getMd5ForPwd(x_dbid.getUserName(), x_dbid.getPassword());
        }

        return DBEConfig.getInstance().getPassword();
    }

    /**
     * Resets the error flag and message before checking, so a descriptor that now passes clears an
     * earlier failure.
     */
    void checkDbid() {
        x_errorInDbid = false;
        x_errorInDbidMessage = null;

        try {
            x_dbid.checkIntegrity();
        } catch (ExternalDbiException e) {
            x_errorInDbid = true;
            x_errorInDbidMessage = e.getMessage();
            error("Check DBI integrity: " + e.getMessage());
            return;
        }
    }

    /**
     * Clears the database's dbi first so that a plugin from a previous descriptor never survives.
     * It then picks the first database plugin whose class name equals the descriptor's database
     * type. With no match, the descriptor is marked as an error and x_requiredPluginLoaded is
     * false.
     */
    void loadRequiredPlugin() {
        PluginLoader pl = PluginLoader.getInstance();
        ExternalDbi edbi;

        Vector availDatabases = pl.getPluginsCopyByType(1); // database plugins
        EDDatabase db = x_dbid.getDatabase();
        db.setDbi(null);

        for (Iterator it = availDatabases.iterator(); it.hasNext();) {
            edbi = (ExternalDbi) it.next();
            if (edbi.getClass().getName().equals(x_dbid.getDatabaseType())) {
                db.setDbi(edbi);
                break;
            }
        }

        if (db.getDbi() == null) {
            x_errorInDbid = true;
            x_errorInDbidMessage = "Unable to load plugin for DB type = " + x_dbid.getDatabaseType();
            error(x_errorInDbidMessage);
            x_requiredPluginLoaded = false;
            return;
        }

        x_requiredPluginLoaded = true;
    }

    public Object getKey() {
        return x_threadKey;
    }

    /**
     * Static form used by the constructor and by callers that need to find a project's thread;
     * equal project ids give equal keys.
     */
    public final static Object getKey(Project p) {
        return new Integer(p.getId());
    }

    /**
     * Only requests the stop; the run loop finishes any current work, sees the status, and marks
     * the thread stopped.
     */
    public void stopRunning() {
        setRunStatus(DBEConstants.RUNSTATUS_STOPPING); // stop requested
        x_sem.release();
    }

    boolean isSysThread() {
        return false;
    }

    /**
     * Row for the thread table, in this order: project name with id, status text, last and next
     * run times, last error, and the thread itself. Times of zero or less show as empty strings.
     */
    public Object[] getRowData() {
        String lastRunTime = "", nextRunTime = "";

        if (x_dbid.getScheduler().getLastRunTime() > 0) {
            lastRunTime = TimeUtil.getDateTimeStringNoMs(x_dbid.getScheduler().getLastRunTime());
        }

        if (x_dbid.getScheduler().getNextRunTime() > 0) {
            nextRunTime = TimeUtil.getDateTimeStringNoMs(x_dbid.getScheduler().getNextRunTime());
        }

        return new Object[] { x_dbid.getProject().getName() + "  (" + x_dbid.getProject().getId() + ")",
                getStatusString(), lastRunTime, nextRunTime, getLastError(), this };
    }

    public String getStatusString() {
        int status = getRunStatus();
        // While the status value is 0 and a query is in progress, a more specific text replaces
        // the base class's status string.
        if (status == 0 && getQuerryData()) {
            return "Running - Querring DB";
        }

        return super.getStatusString();
    }

    public boolean isErrorIdDbid() {
        return x_errorInDbid;
    }

    /**
     * Returns null when the server gives no reply or an exception occurs, which doRunAp2Db treats
     * as failure. It returns an empty map when the reply has no element 206.
     */
    Hashtable querryApRecords() {
        Hashtable ret = new Hashtable();

        // Prepare querry
        BxmlElement root = ApCommunicator.getCommandBxml(688, new BxmlElement(72, x_dbid.getSelectedSurveyId(), StrConversionEnv.SCE_CLIENT), getUserName(),
                getUserPwd());

        // The request asks for the responses of the descriptor's selected survey only.
        log(4, "Request survey responses for Survey with ID=" + x_dbid.getSelectedSurveyId());

        try {
            byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, DBEConfig.getInstance().getDeviceId(), 1);
            BxmlElement rsp = ApCommunicator.sendCommand(DBEConfig.getInstance(), data2send, 205, this);
            if (rsp == null) {
                return null;
            }
            BxmlElement records = rsp.getElement(206, 0);
            if (records == null) {
                return ret;
            }
            
            APDataHeader apheader;
            for (Iterator it = records.getChildIterator(); it.hasNext();) {
                BxmlElement oneRecord = (BxmlElement) it.next();
                // Every header starts with exist type 1; the later collision check is left to
                // change it. A duplicate response id overwrites the earlier entry.
                apheader = new APDataHeader(oneRecord, StrConversionEnv.SCE_CLIENT);
                apheader.setApExistType(1); // Default. Will be Updated later.
                ret.put(new Integer(apheader.getApResponseId()), apheader);
            }
        } catch (Throwable e) {
            error("Exception in querryApRecords: " + e.getMessage(), e);
            return null;
        }

        log(4, "Found " + ret.size() + " responses in AP");
        return ret;
    }

    /**
     * For each entry marked as updated, fetches the full response from the server and converts it,
     * then writes it. Exist type 1 is written as an insert and type 2 as an update; other types
     * and failed fetches are skipped. The write, identity update, stored header and commit form
     * one unit per record, and any exception rolls that record back and moves on to the next.
     */
    void processApRecords(Hashtable aprecords) throws Exception {
        APDataHeader hdr;
        int newApRecs = 0;
        int updatedApRecs = 0;

        if(((JdbcExternalDbi) x_dbid.getDatabase().getDbi()).isSpecialUKCase(x_dbid))	{
        	log(1, "SPECIAL CASE!!!");
        }
        
        boolean isUpdate = false;
        for (Enumeration values = aprecords.elements(); values.hasMoreElements();) {
            hdr = (APDataHeader) values.nextElement();
            
            // Entries not marked as updated are skipped before any server request is made for
            // them.
            if (!hdr.isUpdatedRecord()) {
                continue;
            }
            
            DBExportImport.getInstance().updateLastActivityTime(DBEThread.this);
            switch (hdr.getApExistType()) {
           	case 1:
           	   	isUpdate = false;
           	   	newApRecs++;
    	  		log(4, "New response with ID=" + hdr.getApResponseId());
           	    if (!queryResponse(hdr, isUpdate)) {
   	            	continue;
           	    }
    	  		break;
            case 2:
          	   	isUpdate = true;
           	   	updatedApRecs++;
          	    log(4, "Updated response with ID=" + hdr.getApResponseId());
           	    if (!queryResponse(hdr, isUpdate)) {
   	            	continue;
           	    }
          	  	break;
           	default:
           		// Not supported - Skip record
            	continue;
            }
            
            // The commit follows the bookkeeping updates, so a failure in any of them rolls back
            // the written data as well.
            try	{
            	x_dbid.getDatabase().getDbi().writeData(x_dbid, hdr, isUpdate);
            	DBEDatabaseWork.getInstance().updateIdentities(hdr, this, hdr.getApResponseId());
            	DBEDatabaseWork.getInstance().updateInsertHeaderAp2Db(hdr, this, isUpdate);
            	x_dbid.getDatabase().getDbi().commit(x_dbid);
            } catch(Exception ex)	{
            	log(1, "Error inserting Response ID=" + hdr.getApResponseId() + " HeaderId=" + hdr.getApResponseHeaderId() + " : " + ex.getMessage() + ". Skipping..");
            	x_dbid.getDatabase().getDbi().rollback(x_dbid);
            }
        }

        log(4, "Found " + newApRecs + " new recs and " + updatedApRecs + " updated recs");
    }

    /**
     * Builds a new map holding only the headers marked as updated, keyed by boxed response id; the
     * input map is left unchanged.
     */
    Hashtable removeUnchangedApRecords(Hashtable inrecs) {
        Hashtable ret = new Hashtable(inrecs.size());
        APDataHeader hdr;

        for (Enumeration values = inrecs.elements(); values.hasMoreElements();) {
            hdr = (APDataHeader) values.nextElement();
            if (hdr.isUpdatedRecord()) {
                ret.put(new Integer(hdr.getApResponseId()), hdr);
            }
        }
        return ret;
    }

    boolean queryResponse(APDataHeader hdr, boolean isUpdate) throws Exception {
        BxmlElement root, attr;

        // Prepare request
        attr = new BxmlElement(208, hdr.getApResponseId(), StrConversionEnv.SCE_CLIENT);
        // Requests a single response by its id. A missing reply, a failed conversion or any
        // exception gives false, so processApRecords skips that record.
        root = ApCommunicator.getCommandBxml(702, attr, getUserName(), getUserPwd());

        log(4, "Request response with ID=" + hdr.getApResponseId());

        // Send request
        try {
            byte[] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, DBEConfig.getInstance().getDeviceId(), 1);
            BxmlElement rsp = ApCommunicator.sendCommand(DBEConfig.getInstance(), data2send, 305, this);
            if (rsp == null) {
                return false;
            }

        	PostDataHeader pdh = new PostDataHeader(rsp, "", null, StrConversionEnv.SCE_CLIENT, false, true);
        	if(convertResponses(hdr, pdh, isUpdate))	{
        		return true;
        	}
        	
        	return false;
        } catch (Throwable e) {
            error("Exception in querryApRecords: " + e.getMessage(), e);
            return false;
        }
    }

    boolean convertResponses(APDataHeader hdr, PostDataHeader pdh, boolean isUpdate) throws Exception {        
    	// Exactly one top-level dataset is required; any other count rejects the response.
    	if(pdh.getResponsesDataSetsCount() != 1) {
    		log(4, "getResponsesDataSetsCount()!=1");
   			return false;
    	}
        
        if(isUpdate)	{
    		// For updates, the stored identity values for this response are read into hdr before
    		// conversion, so the write can address the existing database rows.
    		DBEDatabaseWork.getInstance().readAllIdentities(hdr, this, hdr.getApResponseId());
        }
        PostDataSet pds = pdh.getResponseDataSet(0);
    	convertResponses(hdr, pds, isUpdate, pdh);
        return true;
    }
    
    /**
     * Converts one dataset into hdr and then recurses into child datasets. Each entry is always
     * added as an APDataObject, but only entries with a map object also get a converted JDBC value
     * under their field name. A conversion error on a mapped field that is neither an identity nor
     * part of a foreign key throws and abandons the whole response.
     */
    void convertResponses(APDataHeader hdr, PostDataSet pds, boolean isUpdate, PostDataHeader pdh) throws Exception {
        PostDataSet pdsChild;
        PostDataEntry pde;
        JdbcDataObject jdobj;
        EDField fld;
        MapObject mo;       
        APDataObject dobj;
        APDataHeader hdrChild;
        Mapper mapp = x_dbid.getMapper();
        
        hdr.setSequence(pds.getSequence());
        hdr.setDatasetId(pds.getId());

        // Add entries to this header
        for(int i = 0; i < pds.getEntriesCount(); i++)	{
            // Map objects are looked up by entry id; an entry with no mapping is kept on the
            // header but has no database column.
            pde = pds.getEntries(i);
            
            mo = mapp.findMapObject(pde.getId());
            dobj = new APDataObject(pde, mo);
            
            if(mo != null)	{
            	fld = x_dbid.getDatabase().findField(mo.getTableName(), mo.getFieldName());
            	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
            	addConvertedJdbcObject(jdobj, mo, fld, hdr);
            }
        	hdr.addEntry(dobj);
        }

        // Convert system fields data
        convertSystemFields(hdr, pds, pdh, mapp);        
        
        // Convert child data sets
        for (int i = 0; i < pds.getSetsCount(); i++) {
        	// Each child header is attached to its parent before it is filled, so the header tree
        	// mirrors the dataset tree.
        	pdsChild = pds.getSet(i);
        	hdrChild = new APDataHeader();
            hdr.addHeader(hdrChild);
            convertResponses(hdrChild, pdsChild, isUpdate, pdh);
        }
    }
    
    /**
     * System fields are not entries of the dataset. The target table is found through the first
     * map object for the dataset id, and every system-field mapping of that table is filled from
     * the response header. For example, a mapping with id -11 on response 123 becomes the text
     * "123" with type 34 before the plugin converts it to the column's type. A dataset with no map
     * objects adds nothing.
     */
    void convertSystemFields(APDataHeader hdr, PostDataSet pds, PostDataHeader pdh, Mapper mapp) throws Exception	{
        APDataObject dobj = null;
        JdbcDataObject jdobj = null;
        Vector v = mapp.getMapObjectsForDataset(pds.getId());
        
        if(v.size() == 0)	{
        	return;
        }
        
        // Get Map objects for table related to this data set ID
        MapObject mo = (MapObject) v.elementAt(0);
        String tablename = mo.getTableName();
        v = mapp.getMapObjectsForTable(tablename);
        
        for(Iterator it = v.iterator(); it.hasNext(); )	{
        	mo = (MapObject) it.next();
        	
        	if(!DataEntry.isSystemField(mo.getDataEntryId()))	{
        		continue;
        	}
        	
        	EDField fld = x_dbid.getDatabase().findField(mo.getTableName(), mo.getFieldName());
        	
        	// System field ids; data types: 30 - string, 34 - int, 47 - date/time
        	switch(mo.getDataEntryId())	{
		    // User fields depend on the column type: text columns receive the user name and
		    // numeric columns receive the user id.
		    case -2: // creation user
		    	dobj = getUserNameDataObject(pdh.getCreationUserId(), pdh.getCreationUserName(), fld.getDatatype(), mo) ;
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
		    	break;
			case -3: // creation time
				dobj = new APDataObject(pdh.getCreationTime().getBytesData(), 47, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
			case -4: // modification user
		    	dobj = getUserNameDataObject(pdh.getModificationUserId(), pdh.getModificationUserName(), fld.getDatatype(), mo) ;
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -5: // modification time
				dobj = new APDataObject(pdh.getModificationTime().getBytesData(), 47, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -6: // start time
				dobj = new APDataObject(pdh.getStartTime().getBytesData(), 47, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -7: // end time
				dobj = new APDataObject(pdh.getEndTime().getBytesData(), 47, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -8: // creation device
		    	dobj = new APDataObject(StrConversionEnv.SCE_CLIENT.getBytes(pdh.getCreationDeviceId()), 30, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -9: // modification device
		    	dobj = new APDataObject(StrConversionEnv.SCE_CLIENT.getBytes(pdh.getModificationDeviceId()), 30, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -10: // upload time
		    	dobj = new APDataObject(pdh.getUploadTime().getBytesData(), 47, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -11: // response id
		    	dobj = new APDataObject(StrConversionEnv.SCE_CLIENT.getBytes("" + pdh.getResponseId()), 34, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
				break;
		    case -12: // header id
		    	dobj = new APDataObject(StrConversionEnv.SCE_CLIENT.getBytes("" + pdh.getResponseHeaderId()), 34, mo.getDataEntryId(), mo);
		    	jdobj = x_dbid.getDatabase().getDbi().convertAp2Db(dobj, fld.getDatatype(), fld);
		    	break;
        	}
        	
        	if(dobj != null)	{
        		hdr.addEntry(dobj);
        	}
        	
        	if(jdobj != null)	{
        		addConvertedJdbcObject(jdobj, mo, fld, hdr);
        	}
        }
	}
    
    /**
     * Text SQL types give the name bytes tagged 30. Numeric SQL types give the decimal text of the
     * id tagged 34, for example user 42 becomes "42". Binary and every other type give null.
     */
    APDataObject getUserNameDataObject(int userId, String userName, int sqlType, MapObject mo) throws Exception	{
    	switch(sqlType)	{
    	case Types.CHAR:
    	case Types.LONGVARCHAR:
    	case Types.VARCHAR:
    		return new APDataObject(StrConversionEnv.SCE_CLIENT.getBytes(userName), 30, mo.getDataEntryId(), mo);
    		
    	case Types.SMALLINT:
    	case Types.TINYINT:
    	case Types.BIGINT:
    	case Types.INTEGER:
    	case Types.NUMERIC:
    	case Types.DECIMAL:
    	case Types.FLOAT:
    	case Types.REAL:
    	case Types.DOUBLE:
    		return new APDataObject(StrConversionEnv.SCE_CLIENT.getBytes("" + userId), 34, mo.getDataEntryId(), mo);
    		
    	case Types.VARBINARY:
    	case Types.BINARY:
    	case Types.LONGVARBINARY:
    		break;
    		
    	default:
    		break;
    	}
    	return null;
    }
    
    /**
     * Warnings are only logged. On a conversion error, an identity field has the error cleared and
     * a field that is part of a foreign key is dropped quietly; neither is added to the header.
     * Any other field with an error throws. Only error-free values are stored under the field
     * name.
     */
    void addConvertedJdbcObject(JdbcDataObject jdobj, MapObject mo, EDField fld, APDataHeader hdr) throws Exception	{
    	if(jdobj.getConversionWaraning() != null) {
    		log(2, "WARNING: Table " + mo.getTableName() + " : " + jdobj.getConversionWaraning());
        }
        if(jdobj.getConversionError() != null) {
        	if(fld.isIdentity()) {
        		jdobj.setConversionError(null);
        	} else if(!fld.getTable().isPartOfFkKey(fld.getName(), true)) {
            	throw new Exception("Conversion error for " + mo.getTableName() + "." + mo.getFieldName() + ": " + jdobj.getConversionError());
        	}
        } else {
        	hdr.addJdbcObject(mo.getFieldName(), jdobj);
        }
    }
    
    /**
     * An existing connector is reused, which lets checkCurrentStructure leave a connection open
     * for doRun. On failure, the query flag is cleared here because doRun returns before it would
     * clear it.
     */
    boolean connectDb() {
        if (x_dbid.getConnector() != null) {
            return true;
        }

        try {
            log(4, "Connecting to DB");
            x_dbid.getDatabase().getDbi().connect(x_dbid);
            log(4, "Connected");
            return true;
        } catch (Exception e) {
            setQuerryData(false);
            error("Unable to connect to DB: " + e.getMessage());
            return false;
        }
    }

    /**
     * Clears the connector after disconnecting so the next connectDb opens a fresh connection.
     * With no connector, there is nothing to do and the result is true.
     */
    boolean closeDb() {
        if (x_dbid.getConnector() != null) {
            try {
                log(4, "Disconnecting from DB");
                x_dbid.getDatabase().getDbi().disconnect(x_dbid);
                log(4, "Disconnected");
                x_dbid.setConnector(null);
                return true;
            } catch (Exception e) {
                error("Unable to disconnect from DB: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Returning false pauses the thread from run. A paused thread, a failed connection or an
     * unreadable structure all return true, so the check is retried on a later pass instead of
     * pausing.
     */
    boolean checkCurrentStructure() {
        if (this.isPaused()) {
            return true;
        }

        EDDatabase edb;

        log(4, "Read database definition..");
        if (!connectDb()) {
            return true; // will try again later
        }

        try {
            edb = JdbcDatabaseUtils.getDatabaseDescription((Connection) x_dbid.getConnector(), x_dbid.getDatabase().getDbi(), x_dbid.getDatabase().getDbi().getSchemaName(x_dbid));
        } catch (Exception e) {
            error("Unable to read DB structure: " + e.getMessage() + ". Runtime verification skipped.", e);

            return true; // will try again later
        }
        log(4, "Done");

        Mapper m = x_dbid.getMapper();
        EDTable tbl;
        MapObject mo;
        EDField fld, fld2;
        for (int i = 0; i < m.getMapObjectsCount(); i++) {
            mo = m.getMapObject(i);
            tbl = edb.findTable(mo.getTableName());

            // A mapped table missing from the live database stops execution; the early return
            // leaves the connection open for connectDb to reuse.
            if (tbl == null) {
                error("Table " + mo.getTableName() + " not foundn in current DB. Execution stopped.");
                return false;
            }

            // Check that column really exists
            fld = tbl.getFieldByName(mo.getFieldName());
            // A deleted column's map object is removed, and i is decremented so the same index is
            // examined again after the removal.
            if (fld == null) {// Column was deleted
                log(1, "Column " + mo.getFieldName() + " was deleted from table " + tbl.getName() + ". Removing column from import/export process. Please update your DBI profile.");
                m.removeMapObject(mo);
                i--;
            } else {
                fld2 = x_dbid.getDatabase().findField(mo.getTableName(), mo.getFieldName());
                // The stored size is synchronized only for types that require a length.
                if (fld.getJdbcDataType().requiredLength() && (fld.getSize() != fld2.getSize())) {
                    log(1, "Warning: Size updated for column " + mo.getTableName() + "." + mo.getFieldName() + ". Was - " + fld2.getSize() + ". New size - " + fld.getSize());
                    fld2.setSize(fld.getSize());
                }

                // On a type change, the stored field is replaced in its table by the live one, so
                // later conversions use the live type.
                if (fld2.getJdbcDataType().getType() != fld.getJdbcDataType().getType()) {
                    log(1, "Warning: Type updated for column " + mo.getTableName() + "." + mo.getFieldName() + ". Was - " + fld2.getJdbcDataType().getType() + ". New type - " + fld.getJdbcDataType().getType());
                    fld2.getTable().removeField(fld2);
                    fld2.getTable().addField(fld);
                }
            }
        }

        // Closed here, so doRun opens a new connection for the actual transfer.
        closeDb();

        return true;
    }

}
