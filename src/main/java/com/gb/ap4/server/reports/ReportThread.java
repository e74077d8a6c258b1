/*
 * Runs one report request on its own thread. run opens a database connection, processes the
 * request's response headers, then closes the connection and unregisters itself from
 * JettyRequestReceiver. processResponses writes the report status through ReportSql before and
 * after the work and reads responses in batches of at most 200 from the shared header Vector. For
 * report types 322 and 323 it also builds an index and writes summary output. Every log and error
 * line goes to Log and is also appended to an in-memory buffer that getLogs exposes, while the
 * running flag is guarded by the object's monitor so other threads can poll it.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.server.JettyRequestReceiver;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ReportSql;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class ReportThread extends Thread implements LogClient
{
    /**
     * Batch size for processResponses; each ReportSql.readResponse call covers at most this many
     * consecutive headers.
     */
    static final int RESPONSES_TO_REQD_PER_REQ = 200; // maximum responses per single request
    int               x_myId;
    ReportRequestHeader   x_rrh;
    /**
     * Holds ReportResultHeader objects, since both getReportResultHeader methods cast elements to
     * that type; batch positions are indexes into this Vector.
     */
    Vector            x_rspHeaderIds;
    boolean           x_isRunning;
    long              x_startTime;

    ServerConfig      x_cfg;

    /**
     * Grows with every log and error call and is never cleared here, so it holds the thread's
     * whole log output for getLogs.
     */
    StringBuffer      x_logMessages = new StringBuffer(4096);
    SqlServer         x_sserver = null;
    boolean           x_isSqlServerConnected;
    StrConversionEnv        x_env;

    public ReportThread(ServerConfig _cfg,
                        ReportRequestHeader rrh,
                        Vector rspHeaderIds,
                        int ctId,
                        StrConversionEnv env)
    {
        super( "ReportThread_" + rrh.getReportId());

        // Starts as not running; run sets it to true only once the thread is actually executing.
        setRunningStatus(false);
        x_rrh = rrh;
        x_rspHeaderIds = rspHeaderIds;
        x_myId = ctId;
        x_cfg = _cfg;
        x_env = env;
    }

    public void run()
    {
        log(2, "Starting...");
        x_startTime = System.currentTimeMillis();

        setRunningStatus(true);
        // Steps run strictly in this order; endWork is reached after processResponses returns
        // because processResponses catches its own exceptions.
        connectDb();
        processResponses();
        endWork();
    }

    void endWork()
    {
        // Only a successful connectDb sets this flag, so a failed connect skips the close.
        if(x_isSqlServerConnected)
        {
            disconnectDb();
        }

        setRunningStatus(false);
        // Runs last, after the connection is closed and the running flag cleared.
        JettyRequestReceiver.getInstance().removeThread(this);
    }

    void disconnectDb()
    {
        // Null when createSqlServer threw in connectDb.
        if(x_sserver == null)
        {
            return;
        }

        log(3, "Disconnecting from sql server");
        try
        {
            x_sserver.close();
            log(3, "Database has been disconnected");
        }
        catch(Exception ex)
        {
            error("Exception when disconnect from sql server:", ex);
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    // Implementation of LogClient
    /////////////////////////////////////////////////////////////////////////////
    public String getLogPreffix()
    {
        return getMyName();
    }

    public String getMyName()
    {
        return "ReportThread";
    }

    public String log(int level, String msg)
    {
        String  outmsg;

        // The formatted result of Log.log is both returned and kept in the buffer, with prefix
        // "ReportThread-" plus the numeric id, e.g. "ReportThread-7: Starting...".
        outmsg = Log.log(level, getLogPreffix() + "-" + x_myId + ": " + msg);
        x_logMessages.append( outmsg );
        return outmsg;
    }

    public String error(String msg)
    {
        String  outmsg;

        outmsg = Log.error(getLogPreffix() + "-" + x_myId + ": " + msg);
        x_logMessages.append(outmsg);
        return outmsg;
    }

    public String error(String msg, Throwable ex)
    {
        String  outmsg;

        outmsg = Log.error(getLogPreffix() + "-" + x_myId + ": " + msg, ex);
        x_logMessages.append( outmsg );
        return outmsg;
    }


    /////////////////////////////////////////////////////////////////////////////
    public synchronized void setRunningStatus(boolean val)
    {
        x_isRunning = val;
    }

    public synchronized boolean getRunningStatus()
    {
        return x_isRunning;
    }

    public String getMyId()
    {
        // "RT" plus the numeric id, e.g. RT7; used in the connection name built in connectDb.
        return "RT" + x_myId;
    }

    public long getStartTime()
    {
        // Zero until run starts.
        return x_startTime;
    }

    public StringBuffer getLogs()
    {
        return x_logMessages;
    }

    public SqlServer getSqlServer()
    {
        return x_sserver;
    }

    public ReportRequestHeader getReportRequestHeader()
    {
        return x_rrh;
    }

    private void connectDb()
    {
        int  attempt = 0;

        // Reset first so every early return below leaves it false unless a connect succeeds.
        x_isSqlServerConnected = false;
        log(3, "Connecting to the sql server");
        if(x_sserver == null)
        {
            try
            {
                // If creation throws, the field is set back to null and no connect attempts are
                // made.
                x_sserver = SqlServer.createSqlServer(x_cfg);
                log(3," SQL Server : " + x_sserver.getName());
            }
            catch(Exception ex)
            {
                error("Unable to connect to SQL server:", ex);
                x_sserver = null;
                return;
            }
        }

        // Up to 10 connect attempts with no delay between them; the first success sets the flag
        // and returns, and after ten failures the flag stays false.
        while(attempt < 10)
        {
            try
            {
                x_sserver.connect(getLogPreffix() + "-" + getMyId(), this);
                log(3, "Database has been connected");
                x_isSqlServerConnected = true;
                return;
            }
            catch(Exception ex)
            {
                attempt++;
                error("Unable to connect DB. Attempt #" + attempt + " : ", ex);
            }
        }
        x_isSqlServerConnected = false;
    }

    /**
     * elementAt throws ArrayIndexOutOfBoundsException for an index outside the Vector.
     */
    public ReportResultHeader getReportResultHeader(int idx)
    {
        return (ReportResultHeader)x_rspHeaderIds.elementAt(idx);
    }

    void processResponses()
    {
        int cnt = RESPONSES_TO_REQD_PER_REQ;
        int processedResponsesCount=0;
        long st,diff;
        st = System.currentTimeMillis();

        getLockedResponsesList();

        try
        {
            // Status 1 is written before any batch, status 2 after the loop and output, and status
            // 3 with the exception message from the catch block.
            ReportSql.updateReportStatusHeaderTable(1, "", x_rrh, x_sserver, this);

            // Sorting happens before batching, so for type 321 the batch positions, and the
            // indexes used by getReportResultHeader, follow the ReportResultHeaderComparator
            // order.
            if(x_rrh.getReportType() == 321)
                Collections.sort(x_rspHeaderIds,new ReportResultHeaderComparator());

            // Batch windows: with 450 headers the loop runs i=0 cnt=200, i=200 cnt=200, then i=400
            // cnt=50.
            for(int i=0; i<x_rspHeaderIds.size(); i+=RESPONSES_TO_REQD_PER_REQ )
            {
                // Checked before each batch, so a batch already under way finishes and only the
                // later ones are skipped.
                if(x_rrh.getTerminated())
                {
                    log(3, "Report has been terminated");
                    break;
                }
                cnt = x_rspHeaderIds.size() - i;
                if(cnt > RESPONSES_TO_REQD_PER_REQ)
                    cnt = RESPONSES_TO_REQD_PER_REQ;

                // Sum of readResponse results; while it stays 0 the index and summary steps below
                // are skipped.
                processedResponsesCount += ReportSql.readResponse(i, cnt,

                                                                  this , x_env);
                                                                  

            }

            if(processedResponsesCount != 0 && !x_rrh.getTerminated())
            {
                ReportSql.createIndex(x_rrh, getSqlServer(), this);
                // Types 322 and 323 both produce output through outputLinearSummaryReportData;
                // other types stop after the index.
                if(x_rrh.getReportType() == 322)
                {
                    ReportSql.outputLinearSummaryReportData(x_rrh,getSqlServer(), this, x_env);
                }
                else if(x_rrh.getReportType() == 323)
                {
                    ReportSql.outputLinearSummaryReportData(x_rrh,getSqlServer(), this, x_env);
                }
            }

            // Written even when the report was terminated or processed nothing, as long as no
            // exception occurred.
            ReportSql.updateReportStatusHeaderTable(2, "", x_rrh, x_sserver, this);

            // Measured from the start of processResponses, so the time includes the lock read,
            // status updates and output, not only the batches.
            diff = System.currentTimeMillis()-st;
            // Divides by the header count; an empty header list reports 0 ms per response.
            log(3, "Done. Number of processed responses = " + x_rspHeaderIds.size() + ". Time=" + diff + " ms or " + (x_rspHeaderIds.size() == 0 ? 0 : diff/x_rspHeaderIds.size()) + " ms per rsp");
        }

        catch(Exception ex)
        {
            try
            {
                // Rolls back the failed work, then records status 3 with the exception message and
                // commits that status alone; a failure here is logged and the original exception
                // is still logged below.
                x_sserver.rollback();
                ReportSql.updateReportStatusHeaderTable(3, ex.getMessage(), x_rrh, x_sserver, this);
                x_sserver.commit();
            }
            catch(Exception ex1)
            {
                error("Exception in report status update: " + ex1.getMessage());
            }

            error("Exception : "+ ex, ex);
        }
    }

    Hashtable getLockedResponsesList()
    {
        // Maps response id to the user id holding its lock; if a response id appears in several
        // rows, the last row read wins.
        Hashtable       ret = new Hashtable();
        DBPreparedStatement     ps = null;
        String          sql;
        ResultSet       rs;
        int             rid, uid;

        // if (not required) return empty hash table
        if (!x_rrh.isShowLockedRecord())
            return ret;

        // Joins the lock table with responses so only locks on responses of this survey are
        // returned.
        sql = "SELECT AP4_RecordLockTable.ResponseId, UserId FROM AP4_RecordLockTable, AP4_Response" +
               " where" +
               "  AP4_RecordLockTable.ResponseId=AP4_Response.ResponseId" +
               " and AP4_Response.SurveyId=?";
        log(4, "Reading locked records list");
        // A failing query leaves the map with the rows read so far; the statement is closed
        // afterward in either case.
        try
        {
            ps = x_sserver.getPreparedStatement(sql);
            ps.setInt(1, x_rrh.getSurveyId());

            rs = ps.executeGet();
            while(rs.next())
            {
                rid = rs.getInt(1);
                uid = rs.getInt(2);

                ret.put(new Integer(rid), new Integer(uid));
            }

        }
        catch(Exception ex)
        {
        }

        try
        {
            if(ps != null)
                ps.close();
        }

        catch(Exception ex1){}

        return ret;

    }

    /**
     * Scans positions idx to idx+cnt-1 and returns the first header whose response header id
     * matches, or null; every header visited up to the match gets this thread attached, and those
     * after it do not.
     */
    public ReportResultHeader getReportResultHeader(int idx, int cnt, int headerId){
        ReportResultHeader rrh ;
        for (int i=0;i<cnt;i++ ){
            rrh = (ReportResultHeader)x_rspHeaderIds.elementAt(i + idx);
            rrh.setReportThread(this);
            if(headerId == rrh.getResponseHeaderId())
                return rrh;            
        }
        return null;
    }
}
