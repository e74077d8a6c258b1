/*
 * Runs one simulated sync client in its own thread against an HTTP endpoint that exchanges binary
 * BXML packets. The constructor prepares per-thread log and SQLite folders, a device id, a hashed
 * password and an optional filter value. run() then uploads any .inbxml transactions and performs
 * a sync: object list, one request per project, paged table-variable rows, and optional chunked
 * image downloads. Through the TVGeneratorBase callbacks, the destination platform reads x_curTv
 * and x_curSo, so these must be set before each x_dp call. Interrupts are checked between
 * requests, statistics go to the main frame's tables, and the parent is notified at the end.
 */
package com.gb.ap4.tools.multisynctest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.gui.surveybuilder.sdktools.DestinationPlatform;
import com.gb.ap4.gui.surveybuilder.sdktools.DestinationPlatformIos3x;
import com.gb.ap4.gui.surveybuilder.sdktools.SDKObject;
import com.gb.ap4.gui.surveybuilder.sdktools.TVGeneratorBase;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TableVariable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Implements TVGeneratorBase so that the DestinationPlatform in x_dp can call back for the current
 * table variable and object, the output folder, the max timestamp, file writes and logging.
 */
public class MSTThread extends Thread implements TVGeneratorBase
{
    private URL x_dsturl;
    private String x_threadIdxStr; // 000, 001, 002, etc.
    private String x_deviceId;
    private MSTLog x_log;
    private String x_username;
    private String x_password;
    private String x_transDir;
    /**
     * Absolute paths of the .inbxml files that prepare() found; run() rebuilds the list each time
     * before loadTransactions reads it.
     */
    private Vector<String> x_files;
    private MultiSyncTest x_pmt;
    /**
     * Thread.interrupted() clears the thread's interrupt flag when it reports it, so this field
     * keeps the fact for run() once a check has seen it.
     */
    private boolean x_interrupted;
    /**
     * Byte counters reported when the thread finishes; the sent counter grows before each HTTP
     * call, and the received counter grows only after a 200 response.
     */
    private long x_totalBytesSent = 0;
    private long x_totalBytesReceived = 0;

    // from TVGeneratorBase interface:

    DestinationPlatform x_dp;
    /**
     * The pair the platform sees through getCurTv/getCurSo; testSync and generateSqliteForTv
     * reassign them for each project before calling x_dp.
     */
    private TableVariable x_curTv;
    private SDKObject x_curSo;
    private String x_logsFolder;
    private String x_sqlDstFolder;
    /**
     * Only read and written through getMaxts/setMaxts, for the platform's use.
     */
    private long x_maxts;
    /**
     * Both maps are keyed by the project element from the object-list response, the same instance
     * that testSync later passes to receiveRows. This lets the cached TableVariable and SDKObject
     * be found again.
     */
    private Map<BxmlElement, TableVariable> x_tvMap;
    private Map<BxmlElement, SDKObject>     x_sdoMap;
    /**
     * Lines collected during the sync and printed under "--- Summary ---" at the end of run().
     */
    private List<String> x_summaryInfo;

    /**
     * Name from the config; the value is chosen per thread, and only when it is non-null does
     * buildCommand add the filter block to every request.
     */
    String x_filterFieldName;
    String x_filterFieldValue;

    /**
     * Per-thread counters and sync result; its row data fills this thread's row in the status
     * table and, at the end, the summary table.
     */
    MSStatisticData x_stat;

    public MSTThread(String dsturl, String username, String password,
            int threadIdx, String transDir, MultiSyncTest pmt)
   {
        // The index is padded in the same way as x_threadIdxStr, whose comment shows the format,
        // so thread and folder names line up.
        super("MSTThread-" + StrUtil.adjustNumericString("" + threadIdx, 3));
        x_pmt = pmt;
        x_threadIdxStr = StrUtil.adjustNumericString("" + threadIdx, 3);
        String threadName = "MSTThread-" + x_threadIdxStr;
        
        // The relative path resolves against the working directory; each thread gets its own
        // folder and log file.
        x_logsFolder = "logs/" + threadName;
        new File(x_logsFolder).mkdirs();
        x_log = new MSTLog(x_logsFolder + "/" + threadName+".log");
        
        x_sqlDstFolder = x_logsFolder + "/sqlite";
        File sqlFolder = new File(x_sqlDstFolder);
        sqlFolder.mkdirs();
        // Empties the SQLite folder so that files from an earlier run do not mix with newly
        // generated ones.
        cleanupDir(sqlFolder);
        
        String prefix = "TST" + x_threadIdxStr;
        // The device id is embedded in every binary packet this thread sends, by sendBxmlData and
        // loadTransactions.
        x_deviceId = Util.createDeviceId(prefix);
        x_transDir = transDir;

        try
        {
            x_dsturl = new URL(dsturl);
        }
        catch(Exception ex)
        {
            debug("Invalid URL: " + dsturl);
            // A malformed URL ends the whole JVM with status 0, not just this thread.
            System.exit(0);
        }
        x_username = username;
        // Only the hash from PWDUtil is kept and later placed in the login info of each command;
        // the plain password is not stored.
        x_password = PWDUtil.getMd5ForPwd(username, password);

        x_tvMap = new HashMap<BxmlElement, TableVariable>();
        x_sdoMap = new HashMap<BxmlElement, SDKObject>();
        x_dp = new DestinationPlatformIos3x();

        x_summaryInfo = new ArrayList<String>();
        
        // When the name is null or empty, x_filterFieldValue stays null and no filter block is
        // sent.
        x_filterFieldName = pmt.getConfig().getFilterFieldName();
        if(x_filterFieldName != null && x_filterFieldName.length() > 0)
        {
            setFilterFieldValue(threadIdx);
        }
        
        // Built with the thread index, which updateStat also uses as the row number in the status
        // table.
        x_stat = new MSStatisticData(threadIdx);
    }

    /**
     * Picks this thread's filter value from the config list, wrapping around by thread index. With
     * values [a, b, c], thread 4 takes 4 % 3 = 1, giving b. A list holding one entry that starts
     * with "@" names a file whose lines replace the list.
     */
    private void setFilterFieldValue(int threadIdx)
    {
        List<String> valuesList = x_pmt.getConfig().getFilterFieldValues();
        if(valuesList == null || valuesList.size() == 0)
        {
            x_filterFieldValue = null;
            return;
        }
        
        if(valuesList.size() == 1 && valuesList.get(0).startsWith("@"))
        {
            valuesList = loadFilterValuesFromFile(valuesList.get(0).substring(1));
        }
        
        // For indexes below the list size, both branches yield the same element as threadIdx %
        // size.
        if(threadIdx >= valuesList.size())
        {
            x_filterFieldValue = valuesList.get(threadIdx % valuesList.size());
        }
        else
        {
            x_filterFieldValue = valuesList.get(threadIdx);
        }
        debug("Thread # " + threadIdx + ". Filter field : '"+x_filterFieldName+"' = '"+x_filterFieldValue+"'");
    }

    /**
     * Reads one value per line, trimmed; blank lines are kept as empty values. A missing file or a
     * read error becomes a RuntimeException that propagates out of the constructor.
     */
    private List<String> loadFilterValuesFromFile(String filename)
    {
        File f = new File(filename);
        if(!f.exists())
        {
            throw new RuntimeException("File with filter values not found : " + filename);
        }
        
        ArrayList<String> ret = new ArrayList<String>();
        
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(f));
            
            String str;
            while((str = br.readLine()) != null)
            {
                ret.add(str.trim());
            }
            br.close();
            return ret;
        }
        catch(Exception ex)
        {
            throw new RuntimeException("Unable to read file '"+filename+"' : " + ex.getMessage());
        }
    }

    /**
     * Deletes contents depth first, because File.delete fails on a non-empty directory; the
     * directory itself is kept and delete results are not checked.
     */
    private void cleanupDir(File dir)
    {
        if(dir.isDirectory())
        {
            for(File f : dir.listFiles())
            {
                if(f.isDirectory())
                {
                    cleanupDir(f);
                }
                f.delete();
            }
        }
    }

    public String getIdx()
    {
        return x_threadIdxStr;
    }

    public long getTotalBytesSent()
    {
        return x_totalBytesSent;
    }
    
    public long getTotalBytesReceived()
    {
        return x_totalBytesReceived;
    }

    /**
     * Order matters: prepare fills x_files, and loadTransactions uploads them before any sync
     * command, so the server state includes them. Sync runs only if the upload was not
     * interrupted.
     */
    public void run()
    {
        final long curTime = System.currentTimeMillis();
        info("Thread started");
        
        // Starts a new statistics cycle and pushes the initial row so that the GUI shows the
        // thread before its first request.
        x_stat.nextCycle();
        updateStat();
        
        try
        {
            prepare();
            loadTransactions();

            if(!x_interrupted)
            {
                info("Sync. Started");
                testSync();
                if(x_interrupted)
                {
                    logInterrupted();
                }
            }

            info("Sync. " + (x_interrupted ? "Interrupted" : "Completed"));
            
            if(x_summaryInfo.isEmpty() == false)
            {
                info("--- Summary ---");

                for(String infoStr :x_summaryInfo)
                {
                    info(infoStr);
                }
            }
        }
        catch(Throwable ex)
        {
            error("Failed to sync: ", ex);
            x_stat.setSyncResult("Failed : " + ex.getMessage());
        }
        finally
        {
            // Runs on every path, so the summary row is added and the parent is told of completion
            // even after a failure.
            info("Thread Finished. Sent: "+x_totalBytesSent + " bytes"
                    +", received: "+x_totalBytesReceived + " bytes"
                    +", total time: "+(System.currentTimeMillis() - curTime) + " ms" );
            x_pmt.x_mainFrame.x_sumModel.addRow(x_stat.getSummaryRowData());
            x_pmt.threadCompleted(this);
        }
    }

    /**
     * Replaces this thread's row, indexed by thread number, in the main frame's status model with
     * the current counters.
     */
    private void updateStat()
    {
        x_pmt.x_mainFrame.x_statModel.setRowData(x_stat.getThreadNumber(), x_stat.getRowData());
    }

    /**
     * Collects files whose names end in .inbxml in any letter case, so "A.INBXML" matches.
     * listFiles returns null for a missing or unreadable folder, and the order is whatever it
     * returns.
     */
    private void prepare()
    {
        x_files = new Vector<String>();
        if(x_transDir == null || x_transDir.length() == 0)
        {
            debug("Transactions folder is not specified - no transactions to upload before sync");
            return;
        }
        
        File f = new File(x_transDir);
        File []list = f.listFiles();

        if(list == null || list.length == 0)
        {
            debug("Folder " + x_transDir + " is empty - no transactions to upload before sync");
            return;
        }

        for(int i=0; i< list.length; i++)
        {
            String name = list[i].getAbsolutePath();
            if(name.toLowerCase().endsWith(".inbxml"))
            {
                x_files.add(name);
            }
        }
        debug("Found " + x_files.size() + " files with transactions");
    }

    /**
     * Each file is parsed, re-encoded with this thread's device id and posted. A null response
     * (non-200) or an exception counts as a failure, and the loop goes on.
     */
    private void loadTransactions()
    {
        int errSend = 0;

        if(x_files.isEmpty())
        {
            return;
        }

        // x_files holds only .inbxml requests, so every file is sent.
        for(int i=0; i<x_files.size(); i++)
        {
            String inname = x_files.elementAt(i);

            byte[] indata = FileUtil.readFile(inname);
            if(indata == null || indata.length == 0)
            {
                debug("Unable to read file " + inname + ". Exit");
                // An unreadable or empty transaction file ends the whole JVM with status 1.
                System.exit(1);
            }

            try
            {
                BxmlElement el = BxmlElement.parseBinary(indata, 0, indata.length);
                final byte[] data2send = BxmlBinaryData.getBinaryData(el, false, false, null, x_deviceId, 1);

                debug("loadTransactions: sending transaction #" + i + " : " + inname);
                byte[] rsp = sendData(data2send);
                debug("loadTransactions: response received");

                // Checked after each response; returning here skips the summary line and makes
                // run() skip the sync.
                if( Thread.interrupted())
                {
                    x_interrupted = true;
                    return;
                }

                if(rsp == null)
                {
                    errSend ++;
                }
            }
            catch(Exception ex)
            {
                errSend ++;
                debug("Unable to send request: " + ex.getMessage());
            }

        }

        String msg = "Total transactions: " + x_files.size() + ", failed transactions: " + errSend;
        debug("Loading transactions completed. " + msg);
        addSummary(msg);
    }

    public MSTLog getLogger()
    {
        return x_log;
    }

    private void logProject(BxmlElement p)
    {
        debug("Project id: " + p.getElementDataAsString(84, 0, StrConversionEnv.SCE_CLIENT)
                + ", type: " + p.getElementDataAsString(83, 0, StrConversionEnv.SCE_CLIENT)
                + ", name '" + p.getElementDataAsString(85, 0, StrConversionEnv.SCE_CLIENT) + "'"
                + ", count: " + p.getElementDataAsString(371, 0, StrConversionEnv.SCE_CLIENT)
                );
    }

    private void addSummary(String infoStr)
    {
        x_summaryInfo.add(infoStr);
    }
    /**
     * These helpers forward to the parent with this thread as the source, so that messages can be
     * attributed per thread.
     */
    private void info(String msg)
    {
        x_pmt.info(this, msg);
    }

    private void debug(String str)
    {
        x_pmt.debug(this, str);
    }

    private void warn(String msg)
    {
        x_pmt.warn(this, msg);
    }

    private void error(String msg)
    {
        x_pmt.error(this, msg);
    }
    private void error(String msg, Throwable ex)
    {
        x_pmt.error(this, msg, ex);
    }
    private void critical(String msg)
    {
        x_pmt.critical(this, msg);
    }

    private void logInterrupted()
    {
        debug("*** interrupted by user ***");
    }

    /**
     * Flow: fetch the object list; fetch each project and build SQLite tables for those carrying
     * element 819; optionally page table rows and build indexes; optionally download images. Any
     * interrupt check that fires returns early without setting a result.
     */
    private void testSync() throws Exception
    {
        // send UCGetObjectList
        BxmlElement objectList = getObjectList();
        if(objectList == null)
        {
            debug("There is no ObjectList tag in response");
            return;
        }
        if(Thread.interrupted())
        {
            x_interrupted = true;
            return;
        }

        BxmlElement projects = objectList.getElement(840, 0);
        if(projects == null)
        {
            debug("There is no <Projects> tag in response to UCGetObjectList");
            return;
        }

        debug("Received " + projects.getChildCount() + " Projects in UCGetObjectList");
        // The projects are copied into a list so they can be logged first and then requested one
        // by one.
        Iterator<?> projectIt = projects.getChildIterator();
        List<BxmlElement> projectList = new ArrayList<BxmlElement>();
        while(projectIt.hasNext())
        {
            BxmlElement p = (BxmlElement)projectIt.next();
            projectList.add(p);
            logProject(p);
        }

        List<BxmlElement> tableVariableList = new ArrayList<BxmlElement>();

        // send UCGetProject
        for (BxmlElement p : projectList)
        {
            BxmlElement project = getProject(p);

            // Only projects whose response carries element 819 are treated as table variables. The
            // object-list element is stored, because receiveRows and receiveTvImage read the id
            // and row count from it.
            if (project.getElement(819, 0) != null)
            {
                tableVariableList.add(p);
                generateSqliteForTv(p, project.getElement(819, 0));
            }
            if(Thread.interrupted())
            {
                x_interrupted = true;
                return;
            }
        }

        if(x_pmt.getConfig().isTestTvRows())
        {
            for (BxmlElement tv : tableVariableList)
            {
                // Restores this project's cached pair before receiveRows and generateIndexes,
                // because the platform reads them through getCurTv/getCurSo.
                x_curTv = x_tvMap.get(tv);
                x_curSo = x_sdoMap.get(tv);
    
                // receiveRows returns false only when an interrupt was seen, so the whole sync
                // stops there.
                if(!receiveRows(tv))
                    return;
    
                if(x_curTv != null && x_curSo != null)
                {
                    debug("Generating indexes for TV '" + getTvName(tv)+"'");
                    x_dp.generateIndexes(this);
                }
                else
                {
                    warn("Can not generate indexes for TV '" + getTvName(tv)+"' because either curTv == null or curSdo == null");
                }
            }
        }
        else
        {
            debug("Skipped test of TV rows");
        }

        if(x_pmt.getConfig().isSaveSqLite())
        {
            addSummary("Generated SQLite in folder: " + new File(x_sqlDstFolder).getAbsolutePath());
        }

        if(x_pmt.getConfig().isTestTvImage())
        {
            for (BxmlElement tv : tableVariableList)
            {
                receiveTvImage(tv); // contains testing UCCreateTableVarDatabase and UCGetTableVarDatabase
                if(x_interrupted)
                    return;
            }
        }
        else
        {
            debug("Skipped test of TV image");
        }

        // Reached only when no early return happened.
        x_stat.setSyncResult("Success");
    }

    /**
     * Reads the name from a project element, returning "[null]" when it is absent and "" for a
     * null element.
     */
    private String getTvName(BxmlElement tv)
    {
        if(tv == null)
        {
            error("getTvName: tv == null");
            return "";
        }
        String tvName = tv.getElementDataAsString(85, 0, StrConversionEnv.SCE_CLIENT);
        return tvName != null ? tvName : "[null]";
    }

    /**
     * Builds, or reuses from the maps, the TableVariable and SDKObject for this project and makes
     * them current. Repeated calls for the same element reuse the first objects. A database is
     * generated only when SQLite saving is enabled and the platform supports it.
     */
    private void generateSqliteForTv(BxmlElement proj, BxmlElement tv) throws Exception
    {
        String tvName = getTvName(proj);
        debug("Generating sqlite table for TV '" + tvName + "'");

        {
            x_curTv = x_tvMap.get(proj);
            if(x_curTv == null)
            {
                x_curTv = new TableVariable(tv, StrConversionEnv.SCE_CLIENT);
                x_tvMap.put(proj, x_curTv);
            }
        }
        {
            x_curSo = x_sdoMap.get(proj);
            if(x_curSo == null)
            {
                Project p = new Project(proj, StrConversionEnv.SCE_CLIENT);
                // Flagged as a database object including data, with the table variable's name as
                // class name, for the platform's generator.
                x_curSo = new SDKObject(p, 0);
                x_curSo.setDatabase(true);
                x_curSo.setIncludingData(true);
                x_curSo.setClassName(tvName);
    
                x_sdoMap.put(proj, x_curSo);
            }
        }
        if(x_pmt.getConfig().isSaveSqLite() && x_dp.checkIfDbGenerationSupported())
        {
            x_dp.generateDatabase(this);
            addSummary("Generated SQLite table for TV '" + tvName + "'");
        }
    }

    private void generateSqliteDb(BxmlElement tv) throws Exception
    {
    }

    /**
     * Sends command 201 with login info; the returned element is the first child of the response's
     * command root, or null on an HTTP failure.
     */
    private BxmlElement getObjectList() throws Exception
    {
        debug("Sending UCGetObjectList");
        BxmlElement cmd = buildCommand(201);

        BxmlElement res = sendBxmlData(cmd);
        debug("Received response on UCGetObjectList");
        return res;
    }

    /**
     * The project id is read from the object-list element and sent as attribute 84 of command 872.
     */
    private BxmlElement getProject(BxmlElement project) throws Exception
    {
        int projectId = project.getElementDataAsInteger(84, 0, StrConversionEnv.SCE_CLIENT);

        debug("Sending UCGetProject: " + projectId);
        BxmlElement cmd = buildCommand(872);
        BxmlUtil.addCommandAttribute(cmd, new BxmlElement(84, projectId, StrConversionEnv.SCE_CLIENT));

        BxmlElement res = sendBxmlData(cmd);
        debug("Received response on UCGetProject");
        return res;
    }

    /**
     * Pages rows by timestamp: each request sends the largest row timestamp seen so far, with a 1
     * MiB size limit. For example, a first page with timestamps 5, 9 and 7 makes the next request
     * send 9. An empty page ends the loop. rowsToDownload is only logged.
     */
    private boolean receiveRows(BxmlElement project) throws Exception
    {
        int rowsToDownload = project.getElementDataAsInteger(371, 0, StrConversionEnv.SCE_CLIENT);

        int totalDownloaded = 0;
        // send UCGetTableVariableData
        int projectId = project.getElementDataAsInteger(84, 0, StrConversionEnv.SCE_CLIENT);

        int maxTimestamp = 0;
        int maxDataSize = 1024*1024;

        // Starts at -1 so the loop body runs at least once.
        int rowCount = -1;

        // get table variable data
        while(rowCount != 0) // receive rows while at least 1 row to receive
        {
            // Throttles requests by the configured interval; an interrupt during the sleep throws
            // out of testSync into run's catch.
            if(x_pmt.getConfig().getRequestInterval() > 0)
            {
                Thread.sleep(x_pmt.getConfig().getRequestInterval());
            }

            rowCount = 0;
            debug("Sending UCGetTableVariableData: id:" + projectId + ", maxTimestamp:"+maxTimestamp+", maxDataSize:"+maxDataSize+", rowsToDownload: "+rowsToDownload+", totalDownloaded: "+totalDownloaded);
            BxmlElement cmd = buildCommand(882);
            BxmlUtil.addCommandAttribute(cmd, new BxmlElement(84, projectId, StrConversionEnv.SCE_CLIENT));
            BxmlUtil.addCommandAttribute(cmd, new BxmlElement(870, maxTimestamp, StrConversionEnv.SCE_CLIENT));
            BxmlUtil.addCommandAttribute(cmd, new BxmlElement(871, maxDataSize, StrConversionEnv.SCE_CLIENT));

            BxmlElement bxmlRows = sendBxmlData(cmd);
            // A null or unexpected response stops paging but returns true, so testSync continues
            // with the next table variable.
            if(bxmlRows == null)
            {
                debug("Failed to get respond for UCGetTableVariableData");
                break;
            }

            if(bxmlRows.getTagId() != 861)
            {
                debug("There is no Rows tag in response to UCGetTableVariableData");
                break;
            }

            debug("Received response on UCGetTableVariableData with " + bxmlRows.getChildCount() + " rows");
            totalDownloaded += bxmlRows.getChildCount();
            x_stat.setRowReceived(x_stat.getRowReceived() + bxmlRows.getChildCount());
            Iterator<?> rowIt = bxmlRows.getChildIterator();
            while(rowIt.hasNext())
            {
                BxmlElement row = (BxmlElement)rowIt.next();
                int timestamp = row.getElementDataAsInteger(859, 0, StrConversionEnv.SCE_CLIENT);
                maxTimestamp = Math.max(maxTimestamp, timestamp);
                rowCount ++;
            }
            debug("UCGetTableVariableData: update maxTimestamp = " + maxTimestamp);

            if(x_pmt.getConfig().isSaveSqLite())
            {
                if(x_curTv != null && x_curSo != null)
                {
                    // Rows are saved only when SQLite saving is on and the current pair exists,
                    // which generateSqliteForTv set earlier for this project.
                    x_dp.saveOrUpdateTVRow(BxmlUtil.getRespond(bxmlRows.getRoot(), 0), this);
                    debug("Saved TV rows to sqlite");
                }
                else
                {
                    warn("Can not save TV rows to sqlite because either (curTv == null) or (curSdo == null)");
                }
            }

            if( Thread.interrupted())
            {
                x_interrupted = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the server to build the table-variable image with command 877, passing the project id
     * and the parent's DLL name, then downloads it in chunks. Each chunk starts at the bytes
     * received so far, until the reported size is reached or a chunk comes back empty. With a size
     * of 600 KiB and full 256 KiB parts, the offsets are 0, 256 KiB and 512 KiB.
     */
    private void receiveTvImage(BxmlElement project) throws Exception
    {
        int projectId = project.getElementDataAsInteger(84, 0, StrConversionEnv.SCE_CLIENT);
        // UCCreateTableVarDatabase
        BxmlElement cmd = buildCommand(877);
        BxmlUtil.addCommandAttribute(cmd, new BxmlElement(84, projectId, StrConversionEnv.SCE_CLIENT));
        BxmlUtil.addCommandAttribute(cmd, new BxmlElement(1020, x_pmt.getDllName(), StrConversionEnv.SCE_CLIENT));

        BxmlElement rsp = sendBxmlData(cmd);
        // Tag 941 is reported as unsupported; any tag other than 878 is logged as unexpected. Both
        // return without setting x_interrupted, so the loop in testSync continues.
        if(rsp.getTagId() == 941)
        {
            error("TableVariableCreationNotSupported");
            return;
        }

        if(rsp.getTagId() != 878)
        {
            error("UCCreateTableVarDatabase: unexpected tag received '"+rsp.getTagId()+"'");
            return;
        }
        if(Thread.interrupted())
        {
            x_interrupted = true;
            return;
        }

        int id = rsp.getElementDataAsInteger(84, 0, StrConversionEnv.SCE_CLIENT);
        int size = rsp.getElementDataAsInteger(125, 0, StrConversionEnv.SCE_CLIENT);
        int timestamp = rsp.getElementDataAsInteger(859, 0, StrConversionEnv.SCE_CLIENT);

        debug("TableVariableImage created: id:" + id + ", size: " + size + ", timestamp: " + timestamp);

        int offset = 0;
        int partSize;

        // A size of 0 skips the loop; a zero-length part breaks it, so an empty response cannot
        // loop forever.
        while(offset < size)
        {
            debug("UCGetTableVarDatabase offset: " + offset);
            if( (partSize = readTvImagePart(id, offset)) == 0)
            {
                break;
            }
            offset += partSize;
            debug("UCGetTableVarDatabase received "+offset+"/"+size +"("+(100.0*(double)offset/(double)size)+"%)");

            if( Thread.interrupted())
            {
                x_interrupted = true;
                return;
            }
        }
    }

    /**
     * Requests up to 256 KiB at the given offset from image id. It returns the data size of an 881
     * element, or 0 after logging an error, which makes the caller stop.
     */
    private int readTvImagePart(int id, int offset) throws Exception
    {
        int requestedDataLen = 256*1024;
        int receivedDataLen = 0;
        BxmlElement cmd = buildCommand(879);
        BxmlUtil.addCommandAttribute(cmd, new BxmlElement(84, id, StrConversionEnv.SCE_CLIENT));
        BxmlUtil.addCommandAttribute(cmd, new BxmlElement(538,offset, StrConversionEnv.SCE_CLIENT));
        BxmlUtil.addCommandAttribute(cmd, new BxmlElement(880, requestedDataLen, StrConversionEnv.SCE_CLIENT));

        BxmlElement rsp = sendBxmlData(cmd);
        if(rsp.getTagId() == 881)
        {
            receivedDataLen = rsp.getDataSize();
        }
        else
        {
            error("Missing BinaryData tag in UCGetTableVarDatabase response");
        }
        return receivedDataLen;
    }

    /**
     * Every request passes through here, so the login info, the optional filter block and the
     * optional AppInfo property appear in all commands.
     */
    private BxmlElement buildCommand(int cmdId)
    {
        BxmlElement cmd = BxmlUtil.getCommand(cmdId);
        BxmlElement usr = BxmlUtil.addUserLoginInfo(cmd, x_username, x_password);

        if(x_filterFieldValue != null)
        {
            BxmlElement pel = usr.addChild(102);
            BxmlElement ff = pel.addChild(1031);
            ff.addChild(85, x_filterFieldName, StrConversionEnv.SCE_CLIENT);
            ff.addChild(258, x_filterFieldValue, StrConversionEnv.SCE_CLIENT);
        }

        String appVer = x_pmt.getConfig().getAppInfo();
        if(appVer != null && appVer.length() > 0)
        {
            // When the login info has no properties element yet, a 102 child is created under
            // element 133 of the command root to hold AppInfo.
            BxmlElement props = BxmlUtil.getUserLoginPropertiesElement(cmd);
            if(props == null)
            {
                BxmlElement loginInfo = cmd.getElement(BxmlUtil.BXML_COMMAND_ROOT, 0);
                loginInfo = loginInfo.getElement(133, 0);
                props = loginInfo.addChild(102);
            }
                
            BxmlElement prop = props.addChild(257);
            prop.addChild(85, "AppInfo", StrConversionEnv.SCE_CLIENT);
            prop.addChild(258, appVer, StrConversionEnv.SCE_CLIENT);
        }

        return cmd;
    }

    /**
     * Encodes the request with this thread's device id, posts it, and returns the first child of
     * the response's command root. It returns null only when sendData got a non-200 status. A
     * tag-150 reply becomes an Exception whose message is built from elements 204 and 203.
     */
    private BxmlElement sendBxmlData(BxmlElement request) throws Exception
    {
        if(x_pmt.getConfig().isTraceBxml())
        {
            if(request != null)
            {
                // Tracing prints both request and response as XML when isTraceBxml is on in the
                // config.
                debug("request: \r\n" + request.getXml(true));
            }
            else
            {
                warn("request == null");
            }
        }

        byte[] reqData = BxmlBinaryData.getBinaryData(request, false, false, null, x_deviceId, 1);

        byte[] rspData = sendData(reqData);
        if(rspData == null)
        {
            return null;
        }

        BxmlHeader header = BxmlBinaryData.getBxmlHeader(rspData, 0, rspData.length);
        BxmlElement response = BxmlBinaryData.parseBinaryData(rspData, 0, rspData.length, header, null);
        response = response.getElement(BxmlUtil.BXML_COMMAND_ROOT, 0).getChildAt(0);

        if(x_pmt.getConfig().isTraceBxml())
        {
            if(response != null)
            {
                debug("response: \r\n" + response.getXml(true));
            }
            else
            {
                warn("response == null");
            }
        }

        if(response.getTagId() == 150)
        {
            String msg = "Processing Error(" + response.getElementDataAsString(204, 0, StrConversionEnv.SCE_CLIENT)
                + "): " + response.getElementDataAsString(203, 0, StrConversionEnv.SCE_CLIENT);

            throw new Exception(msg);
        }

        return response;
    }

    /**
     * Posts raw bytes as application/octet-stream through a new HttpClient each call, with
     * 180-second connect and read timeouts. It returns the body only on HTTP 200 and null
     * otherwise. Statistics and the GUI row are updated only on success.
     */
    public byte[] sendData(byte[] data2send) throws Exception
    {
        debug("sendData: sending request: " + data2send.length + " bytes");

        final long curTime = System.currentTimeMillis();
        // Recorded before the request, so the GUI shows when the last request started.
        x_stat.setLastActivityTime(curTime);
        
        // Counted before sending, so x_totalBytesSent includes requests that got no 200 reply,
        // while x_stat's sent bytes count only successful ones.
        x_totalBytesSent += data2send.length;

        PostMethod pm = new PostMethod(x_dsturl.toString());

        ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
        pm.setRequestBody(bis);
        pm.setRequestContentLength(bis.available());
        pm.setRequestHeader("Content-Type", "application/octet-stream");

        HttpClient httpclient = new HttpClient();
        httpclient.setConnectionTimeout(180000);
        httpclient.setTimeout(180000);

        httpclient.executeMethod(pm);
        if(pm.getStatusCode() != 200)
        {
            debug("sendBxmlData: failed to receive response - HTTP status: " + pm.getStatusCode());
            return null;
        }
        byte[] rsp = pm.getResponseBody();
        pm.releaseConnection();
        // The time covers the whole round trip, including reading the response body; it is
        // accumulated into sync time and stored as an int for the last request.
        final long processingTime = System.currentTimeMillis() - curTime; 
        debug("sendData: response received: " + rsp.length + " bytes in " + processingTime + " ms");
        x_totalBytesReceived += rsp.length;
        
        x_stat.setBytesReceived(x_stat.getBytesReceived() + rsp.length);
        
        x_stat.setBytesSend(x_stat.getBytesSend() + data2send.length);
        x_stat.setPacketsSend(x_stat.getPacketsSend() + 1);
        x_stat.setSyncTime(x_stat.getSyncTime() + processingTime);
        x_stat.setLastProcessingTime((int) processingTime);
        
        updateStat();
        
        return rsp;
    }

    /**
     * Compares a received response with an expected one stored in outfile. The check fails when
     * the file is unreadable, when the length falls outside half to double the stored length (1000
     * allows 500 to 2000), or when the first child tags under element 2 differ.
     */
    boolean checkResponse(byte[] rsp, String outfile)
    {
        try
        {
            BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp, 0, rsp.length);
            BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rsp, 0, rsp.length, hdr, null);

            byte[] originalRsp = FileUtil.readFile(outfile);
            if(originalRsp == null || originalRsp.length == 0)
            {
                debug("Unable to read file " + outfile);
                return false;
            }
            if(rsp.length < originalRsp.length/2 || rsp.length > originalRsp.length*2)
            {
                debug("Response length : "+rsp.length + " != original length " + originalRsp.length + " for file " + outfile);
                return false;
            }
            BxmlElement origRecv = BxmlElement.parseBinary(originalRsp, 0, originalRsp.length);

            BxmlElement tagRecv = rootRecv.getElement(2, 0).getChildAt(0);
            BxmlElement tagOrig = origRecv.getElement(2, 0).getChildAt(0);

            if(tagRecv.getTagId() != tagOrig.getTagId())
            {
                debug("Received tag "+BxmlC.getTag(tagRecv.getTagId())+" != original tag "+BxmlC.getTag(tagOrig.getTagId())+" for file " + outfile);
                return false;
            }
            else
            {
                return true;
            }
        }
        catch(Exception ex)
        {
            debug("Error checking response for file " + outfile + " : " + ex.getMessage());
            return true;
        }
    }

    // 'implements TVGeneratorBase' interface:

    public TableVariable getCurTv()
    {
        // The platform reads whichever table variable testSync or generateSqliteForTv last made
        // current.
        return x_curTv;
    }

    public SDKObject getCurSo()
    {
        return x_curSo;
    }

    /**
     * Generated SQLite files go under this thread's logs/.../sqlite folder, which the constructor
     * emptied.
     */
    public String getDstFolder()
    {
        return x_sqlDstFolder;
    }

    public long getMaxts()
    {
        return x_maxts;
    }

    public void setMaxts(long maxts)
    {
        x_maxts = maxts;
    }

    public void log(String str)
    {
        debug(str);
    }

    /**
     * Writes into the SQLite folder, creating it if needed; any failure is rethrown as an
     * Exception naming the file.
     */
    public void saveFile(String filename, byte[] data) throws Exception
    {
        try
        {
            File f = new File(x_sqlDstFolder);
            f.mkdirs();
            File dstfile = new File(f, filename);
            FileOutputStream fw = new FileOutputStream(dstfile);
            fw.write(data);
            fw.flush();
            fw.close();
        }
        catch(Exception ex)
        {
            throw new Exception("Unable to write file " + filename + " : " + ex.getMessage());
        }
    }

    public void saveFile(String filename, String data) throws Exception
    {
        // The string is turned into bytes with the client conversion environment before being
        // written.
        saveFile(filename, StrConversionEnv.SCE_CLIENT.getBytes(data));
    }

    public void showError(Exception ex)
    {
    }
}
