/*
 * Handles one client request from start to finish. run() connects the database, receives and
 * parses a packet through DataExchange, and hands the packet either to SpecialCommand or, command
 * by command, to the CommandProcessor the config returns for each tag. endWork then sends the
 * response, closes the exchange, stores activity logs, disconnects and deregisters the thread.
 * State shared across these steps lives in fields: the reused ActivityLog, the queued activity log
 * copies, the SQL connection and its flag, the user name taken from commands, and the error flag.
 * Static helpers write incoming, outgoing and unparseable packets to files under the configured
 * transaction folder, grouped into date and half-hour subfolders.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.PerformanceDataCollector;
import com.gb.ap4.common.SecureLogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.transport.HttpPacket;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.commands.SpecialCommand;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.ps.ProtectionSupport;
import com.gb.ap4.server.ps.Senc;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ActivityLogSql;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Logging goes through the SecureLogClient methods below, so commands and helpers can log on
 * behalf of this request. Runnable lets run() handle one received packet per thread.
 */
public class ClientThread implements SecureLogClient, Runnable {
    static String EXCEPTION_RECEIVING_INCOMING = "Exception when receiving incoming packet: ";

    public static String ERRMSGID_STR = "Error Uniq ID=";

    /**
     * Tag path passed to BxmlElement.createFromPathArray when a response root is built;
     * processCommands and addRespond2respondRoot then descend to the deepest first child and
     * append answers there.
     */
    static final int[] _RSP_ROOT_IDS_ = { 1, 2 };

    SqlServer                 x_sserver = null;
    boolean                   x_isSqlServerConnected;
    ServerConfig              x_cfg;
    DataExchange              x_de;
    int                       x_myId;
    boolean                   x_isRunning;
    long                      x_startTime;
    UserLogger                x_ulogger;
    private String            x_userName;
    private String            x_deviceId;
    int                       x_deviceType;

    RequesterReceiverAcceptor x_rcvAcceptor;

    CommandProcessor          x_currentCommandProcessor;

    /**
     * Filled by writeActivityInfo, which queues a clone on every call; the whole list is saved
     * only when endWork calls it with actualWriting true.
     */
    Vector                    x_activityLogInfos = new Vector();
    ActivityLog               x_activityLogInfo;
    /**
     * Set by processCommands as soon as any command's processor asks for its outgoing transaction
     * to be saved; run checks it after endWork.
     */
    boolean                   x_isOutTransactionRequired2Save = false;
    boolean                   x_isDbRequired;
    /**
     * Set by both error overloads and never cleared here.
     */
    boolean                   x_wasError = false;

    /**
     * Short name of the first command's processor; it becomes part of the transaction file names.
     */
    String                    x_firstCommandName = "";

    /**
     * Stays -1 until setTotalSyncSessionTime is called; reported as totalSessionTime in the
     * statistics map.
     */
    long                      x_totalSyncSessionTime = -1;

    HttpPacketCommand         x_command;

    public ClientThread(ServerConfig _cfg, DataExchange de) {
        this.x_cfg = _cfg;
        this.x_ulogger = new UserLogger(this, x_cfg);
        this.x_rcvAcceptor = new RequesterReceiverAcceptor(Server.getInstance(), _cfg);
        // The id comes from the config, keyed by the constant from getIdNumber, so the logger and
        // receiver are created before the id exists.
        this.x_myId = _cfg.getNextUniqId(getIdNumber());
        this.x_de = de;
        x_isRunning = false;
        x_startTime = 0;

        x_userName = null;
        x_deviceId = null;

        // Default device type, kept unless setDeviceId recognizes a prefix.
        this.x_deviceType = 24;
        x_sserver = null;
        x_isSqlServerConnected = false;
        x_currentCommandProcessor = null;

        Log.x_threadId.set((long) x_myId);

        // The license check runs only when the random draw is below 20, so most constructions skip
        // it.
        if (Util.getNextRandomInt(1000) < 20) {
            ProtectionSupport.getInstance(false).checkLicense(Server.getInstance());
        }

    }

    /**
     * Turns a missing parsed command into an exception, which run catches to end early.
     */
    static void checkCmd(HttpPacketCommand cmd) throws Exception {
        if (cmd == null) {
            throw new Exception("Unable to find command to process request");
        }
    }

    /**
     * Synchronized so that a status set on the request thread is visible to other threads calling
     * getRunningStatus.
     */
    public synchronized void setRunningStatus(boolean val) {
        x_isRunning = val;
    }

    public synchronized boolean getRunningStatus() {
        return x_isRunning;
    }

    public void setCurrentCommandProcessor(CommandProcessor cp) {
        x_currentCommandProcessor = cp;
    }

    @Override
    public void run() {
        // The log context is set before anything is logged, so every line of this request carries
        // the remote address and component name.
        Log.x_ipAddress.set(x_de.getRemoteAddress());
        Log.x_componentName.set(getMyName());

        HttpPacketCommand cmd = null;
        BxmlElement rspRoot;
        // Opens the whole-request performance action (100006) under this thread's id; endWork
        // closes it.
        PerformanceDataCollector.startAction(100006, "" + x_myId);
        x_startTime = System.currentTimeMillis();

        log(3, "has been started. Connection from " + x_de.getRemoteAddress());
        setRunningStatus(true);
        x_activityLogInfo = new ActivityLog(this);
        x_activityLogInfo.setSourceIp(x_de.getRemoteAddress());

        // The database is connected before the packet is received. A failed connection only leaves
        // x_isSqlServerConnected false, and commands that need the database then get an error
        // answer instead of running.
        connectDb();

        cmd = x_de.receiveData(this);

        try {
            // When no command could be parsed, the method returns after closing the database.
            // receiveData has already called endWork for that packet, so it is not called here.
            checkCmd(cmd);
        } catch (Exception ex) {
            disconnectDb();
            return;
        }

        Log.x_deviceId.set(cmd.getSendersDeviceId());

        // A source IP reported inside the packet replaces the connection's address, both in the
        // exchange and in the activity log.
        String sourceIp = cmd.getSourceIp();
        if (sourceIp != null) {
            log(3, "Reported SourceIp = " + sourceIp);
            x_de.setRemoteAddress(sourceIp);
            x_activityLogInfo.setSourceIp(sourceIp);
        }

        if (cmd.isSpecialCommand()) {
            rspRoot = processSpecialCommands(cmd);
        } else {
            rspRoot = processCommands(cmd);
        }

        // cp is null because no command is in progress any more; the response is sent using the
        // incoming packet's encryption and XML settings.
        endWork(cmd, rspRoot, cmd.isIncomingDataEncrypted(), x_de.x_isXmlData, null, x_activityLogInfo, true);

        // save output transaction if required.
        if (x_isOutTransactionRequired2Save) {
            // This runs after endWork, so the file holds the same rspRoot that was sent. It reuses
            // the start time, so incoming and outgoing files share a name prefix.
            saveTransaction(getStartTime(), rspRoot, false, x_cfg, cmd, this, x_firstCommandName);
        }

    }

    private BxmlElement processSpecialCommands(HttpPacketCommand cmd) {
        return new SpecialCommand(cmd, this).process();
    }

    /**
     * Builds one response for all commands in packet order, each processor appending its answer
     * under the deepest element of the response root. A command rejected for its connection type,
     * or for a missing database, gets an error child and the loop goes on. An uncaught Throwable
     * replaces all answers with one error and stops the loop.
     */
    BxmlElement processCommands(HttpPacketCommand cmd) {
        CommandProcessor cp;
        boolean isStopRequired;
        long commandProcessingStartTime;

        boolean isInTransactionSaved = false;

        BxmlElement rspRoot = createRespondRoot();
        BxmlElement rspRootLastElement = rspRoot;

        x_isDbRequired = true;

        log(3, "Incoming packet has been parsed. Number of commands: " + cmd.getCommandsCount()
            + ". DB connection required=" + x_isDbRequired);

        x_command = cmd;

        // Walks first children down to the leaf of the fresh skeleton; every command's answer is
        // added to this leaf.
        while (rspRootLastElement.getChildCount() != 0) {
            rspRootLastElement = rspRootLastElement.getChildAt(0);
        }

        for (int i = 0; i < cmd.getCommandsCount(); i++) {
            commandProcessingStartTime = System.currentTimeMillis();
            // Cleared for each command so that the result code and attributes of the previous
            // command do not leak into this one's activity record.
            x_activityLogInfo.clearCommandSpecificInfo();
            int cmdTag = cmd.getCommandTag(i);
            Log.x_commandId.set(cmdTag);
            x_activityLogInfo.setActionCode(cmdTag);
            log(3, "processing command #" + i + ". CommandID=" + BxmlC.getTag(cmdTag) + "("
                                   + cmdTag + ")");
            // true asks the config to log tags it does not know.
            cp = x_cfg.getCommandProcessor(cmdTag, true, this);

            if (i == 0) {
                // The name is recorded even if this first command is rejected below.
                x_firstCommandName = cp.getCommandShortName();
            }

            // Only the first command with a non-empty attribute 9 sets the user name. For example,
            // if command 0 lacks it and command 1 carries "bob", the name is "bob" and later
            // values are ignored. A read that throws counts as absent.
            if (x_userName == null) {

                // take the user name from the first command that carries it

                String tmpUserName = null;
                try {
                    tmpUserName = cmd.getCommandAttrAsString(i, 9, cp.getStrConversionEnv(), false);
                } catch (Exception ex) {
                    // this attribute could be absent;
                }
                if (tmpUserName != null && tmpUserName.length() > 0) {
                    x_userName = tmpUserName;
                    Log.x_userId.set(x_userName);
                    log(3, "User name is '" + x_userName + "'");
                }
            }

            // The incoming packet is saved at most once, at the first command whose processor asks
            // for it; rspRoot is null because only the request is written.
            if (cp.getSaveIncomingTransaction() && !isInTransactionSaved) {
                isInTransactionSaved = true;
                saveTransaction(getStartTime(), null, true, x_cfg, cmd, this, x_firstCommandName);
            }

            // Once set, the flag stays set even if later commands fail, so the outgoing response
            // is still saved.
            if (cp.getSaveOutgoingTransaction()) {
                x_isOutTransactionRequired2Save = true;
            }

            if (!cp.isAllowThisConnectionType(cmd.getCommandType())) {
                // this is special case
                // this command processor allow only particular type connection;
                rspRootLastElement.addChild(CommandsUtil.createProcessingErrorBxml(
                                                216,
                                                "Unable to run this command.",
                                                null,
                                                this,
                                                StrConversionEnv.SCE_CLIENT));

                x_activityLogInfo.setResultCode(216);
                x_activityLogInfo
                    .setActivityAttribute("Unable to run this command.");
                writeActivityInfo(x_activityLogInfo, false);
                continue;
            }

            if (cp.isDbConnectionRequired() && !x_isSqlServerConnected) {
                // this is special case
                // we can't connect to our database
                rspRootLastElement.addChild(CommandsUtil.createProcessingErrorBxml(
                                                222,
                                                "Unable to connect database.",
                                                null,
                                                this,
                                                StrConversionEnv.SCE_CLIENT));
                x_activityLogInfo.setResultCode(222);
                x_activityLogInfo
                    .setActivityAttribute("Unable to connect database.");
                writeActivityInfo(x_activityLogInfo, false);
                continue;
            }

            // Opens a per-command performance action that is closed after processing, even when
            // processing failed.
            PerformanceDataCollector.startAction(cp.getCommandId(), "" + x_myId);

            setCurrentCommandProcessor(cp);
            // this command's answer starts after the children added by the commands before it
            int rspIdx = rspRootLastElement.getChildCount();
            // Catching Throwable also traps Errors thrown by a processor, so the client still
            // receives an error answer.
            try {
                cp.processRequest(rspRootLastElement, cmd, i, this, x_activityLogInfo);
                isStopRequired = false;
            } catch (Throwable ex) {
                processUnhandledException(ex, rspRootLastElement, cp);
                isStopRequired = true;
            }

            // The result code is the tag of this command's first answer. After success it sits at
            // rspIdx; for example, if earlier commands added 2 children, child 2 is this
            // command's. After a failure, processUnhandledException has cleared the leaf, so the
            // error is at 0. If reading it throws, the code becomes -1.
            try {
                // sometimes rspRootLastElement would be empty
                x_activityLogInfo.setResultCode(rspRootLastElement.getChildAt(isStopRequired ? 0 : rspIdx).getTagId());
            } catch (Exception ex) {
                x_activityLogInfo.setResultCode(-1);
            }

            // Statistics for the last command are emitted by endWork instead, using the activity
            // log's processing time.
            if (i != cmd.getCommandsCount() - 1) {
                outCommandStatistic(i, cmd.getCommandsCount(), cmdTag, x_activityLogInfo.getResultCode(),
                                    System.currentTimeMillis() - commandProcessingStartTime);
            }

            // Cleared so that nothing outside sees a processor whose command has finished.
            setCurrentCommandProcessor(null);

            PerformanceDataCollector.endAction(cp.getCommandId(), "" + x_myId, x_activityLogInfo);

            if (i != cmd.getCommandsCount() - 1 && !isStopRequired) {
                // all but the last command write their activity log right away
                writeActivityInfo(x_activityLogInfo, false);
            }

            if (isStopRequired) {
                // an error occurred - we can't process further
                if (i != cmd.getCommandsCount()) {
                    log(1, "Execution stopped because of error above.");
                }
                // The response now holds only the error, because earlier answers were removed. The
                // failing command's activity record is not queued here; endWork queues
                // x_activityLogInfo as the final entry.
                return rspRoot;
            }
        }

        return rspRoot;
    }

    /**
     * Gathers one command's statistics into a map keyed by field name, with sizes taken from the
     * current activity log and this thread's id.
     */
    void outCommandStatistic(int commandIndex, int numberOfCommands, int commandId, int resultCode,
                             long processingTime) {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("commandIndex", commandIndex);
        hm.put("numberOfCommands", numberOfCommands);
        hm.put("deviceId", getDeviceId());
        hm.put("incomingDataSize", getActivityLogInfo().getIncomingDataSize());
        hm.put("outgoingDataSize", getActivityLogInfo().getOutgoingDataSize());
        hm.put("commandId", commandId);
        hm.put("resultCode", resultCode);
        hm.put("processingTime", processingTime);
        hm.put("totalSessionTime", getTotalSyncSessionTime());
        hm.put("clientThreadId", x_myId);
    }

    /**
     * Rolls back only when the database is connected, and logs a rollback failure without
     * rethrowing. It then replaces everything under the leaf with a single error (code 220) that
     * carries the exception, encoded with the failing processor's conversion environment.
     */
    void processUnhandledException(Throwable ex, BxmlElement rspRootLastElement, CommandProcessor cp) {
        String msg = "Unhandled exception : " + ex.getMessage();
        error(msg, ex);

        if (x_isSqlServerConnected) {
            log(1, "Sql server was connected.");
            log(1, "Changes was maded = " + getSqlServer().getChangeMaded());
            // rollback is required;
            log(1, "Rolling back");

            try {
                getSqlServer().rollback();
                log(1, "Rollback - OK");
            } catch (Exception ex1) {
                error("Error in rollback : " + ex1.getMessage(), ex1);
            }
        } else {
            log(1, "Sql server not connected.");
        }

        rspRootLastElement.removeAllChildren();
        rspRootLastElement.addChild(CommandsUtil.createProcessingErrorBxml(
                                        220,
                                        msg,
                                        ex,
                                        this,
                                        cp.getStrConversionEnv()));
    }

    void writeActivityInfo(ActivityLog activityLogInfo, boolean actualWriting) {
        // A clone is queued because processCommands clears and reuses the same ActivityLog
        // instance for every command.
        x_activityLogInfos.add(activityLogInfo.clone());

        // Saves all queued entries in one call. The exception is a single queued entry whose
        // processor has activity logging turned off; then nothing is saved. Save failures are
        // swallowed.
        if (actualWriting && x_activityLogInfos.size() != 0) {
            if (x_activityLogInfos.size() == 1) {
                ActivityLog al = (ActivityLog) x_activityLogInfos.elementAt(0);
                CommandProcessor cp = x_cfg.getCommandProcessor(al.getActionCode());
                if (cp != null && cp.isWriteActivityLog() == false) {
                    return;
                }
            }
            try {
                ActivityLogSql.saveActivityLog(x_activityLogInfos, x_sserver, this, x_cfg, x_ulogger, false);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Looks up the processor for the command at idx; isLogUnknown controls whether an unknown tag
     * is logged.
     */
    CommandProcessor getCommandProcessor(HttpPacketCommand cmds, int idx, boolean isLogUnknown) {
        int cmdTag = cmds.getCommandTag(idx);
        return x_cfg.getCommandProcessor(cmdTag, isLogUnknown, this);
    }

    /**
     * Steps run in this order: send the response, log the work time, emit the final statistics,
     * close the exchange, save activity logs, disconnect, deregister from JettyRequestReceiver,
     * and close the performance actions. Activity logs are saved before disconnectDb because
     * saveActivityLog is given x_sserver, which disconnectDb sets to null.
     */
    void endWork(HttpPacketCommand cmd, BxmlElement rspRoot, boolean isEncrypt, boolean isXmlData,
                 CommandProcessor cp, ActivityLog activityLogInfo, boolean wasCorrectRequest) {

        if (cmd == null) {
            // packet was incorrect - we was unable to parse it;
            // and no sense to use incoming request as a seed;
            isEncrypt = false;
        }

        // A null rspRoot means nothing is sent, but the rest of the cleanup still runs.
        if (rspRoot != null) {
            x_de.sendData(rspRoot, this, isEncrypt, cmd, activityLogInfo, wasCorrectRequest);
        }

        log(2, "End. Work time=" + (System.currentTimeMillis() - getStartTime()) + " ms");

        // Without a parsed command, the statistics use index 0, count 0 and command id -1.
        if (cmd != null) {
            outCommandStatistic(cmd.getCommandsCount() - 1, cmd.getCommandsCount(), cmd.getCommandTag(cmd
                .getCommandsCount() - 1), x_activityLogInfo.getResultCode(), x_activityLogInfo.getProcessingTime());
        } else {
            outCommandStatistic(0, 0, -1, x_activityLogInfo.getResultCode(), x_activityLogInfo.getProcessingTime());
        }

        x_de.close(this);

        writeActivityInfo(activityLogInfo, true);

        if (x_isSqlServerConnected) {
            disconnectDb();
        }

        JettyRequestReceiver.getInstance().removeThread(this, x_ulogger);

        // if came inside some command processing - finished it properly;
        if (cp != null) {
            PerformanceDataCollector.endAction(cp.getCommandId(), "" + x_myId, null);
        }

        PerformanceDataCollector.endAction(100006, "" + x_myId, null);

        if (x_wasError && x_cfg.getLogLevel() == 0) {
        }
    }

    /**
     * Returns true at the first processor that needs the database, and false when there are no
     * commands. Unknown tags are looked up without logging.
     */
    boolean isDbConnectionRequired(HttpPacketCommand cmd) {

        for (int i = 0; i < cmd.getCommandsCount(); i++) {
            CommandProcessor cp = getCommandProcessor(cmd, i, false);

            if (cp.isDbConnectionRequired()) {
                return true;
            }
        }
        return false;
    }

    public int getMyId() {
        return x_myId;
    }

    public int getIdNumber() {
        // A constant passed to ServerConfig.getNextUniqId in the constructor.
        return 11;
    }

    public String getLogPreffix() {
        return getMyName();
    }

    public String getMyName() {
        return "ClientThread";
    }

    /**
     * The message is encrypted by Senc before ordinary logging, so the user history also receives
     * the encrypted form.
     */
    @Override
    public String secureLog(int level, String msg) {
        msg = Senc.encryptLogMessage(msg);
        return log(level, msg);
    }

    @Override
    public String log(int level, String msg) {
        return log(level, msg, true);
    }

    /**
     * The formatted line returned by Log.log goes into the UserLogger history unless addToHistory
     * is false.
     */
    public String log(int level, String msg, boolean addToHistory) {
        String outmsg = Log.log(level, msg, true);
        if (addToHistory) {
            x_ulogger.addMessage(outmsg);
        }
        return outmsg;
    }

    public String debug(String msg) {
        return log(4, msg);
    }

    @Override
    public String error(String msg) {
        String outmsg = Log.error(msg);
        x_ulogger.addMessage(outmsg);
        x_wasError = true;
        return outmsg;
    }

    /**
     * For a ServerException the unique id is prefixed to the message; for example, id 42 gives
     * "Error Uniq ID=42." followed by a newline and the message. Other exceptions are logged
     * unchanged.
     */
    @Override
    public String error(String msg, Throwable ex) {
        int errorUniqId = -1;
        if (ex != null) {
            if (ex instanceof ServerException) {
                errorUniqId = ((ServerException) ex).getUniqId();
                msg = ERRMSGID_STR + errorUniqId + ".\n" + msg;
            }
        }
        String outmsg = Log.error(msg, ex);
        x_ulogger.addMessage(outmsg);
        x_wasError = true;
        return outmsg;
    }

    public boolean wasError() {
        return x_wasError;
    }

    static BxmlElement createRespondRoot() {
        BxmlElement rspRoot = BxmlElement.createFromPathArray(_RSP_ROOT_IDS_);
        return rspRoot;
    }

    /**
     * Uses the same first-child descent as processCommands, so lastElem lands beside the command
     * answers.
     */
    static void addRespond2respondRoot(BxmlElement rspRoot, BxmlElement lastElem) {
        BxmlElement el = rspRoot;
        while (el.getChildCount() != 0) {
            el = el.getChildAt(0);
        }
        el.addChild(lastElem);
    }

    public ServerConfig getConfig() {
        return x_cfg;
    }

    public String getDeviceId() {
        return x_deviceId;
    }

    public int getDeviceType() {
        return x_deviceType;
    }

    /**
     * The stored id is always updated, but the type changes only for ids of at least 4 characters
     * with a known 3-letter prefix, compared case-insensitively. For example, "iph1234" gives
     * 1017. Null, short or unknown ids keep the previous type, which is 24 by default.
     */
    public void setDeviceId(String deviceId) {
        x_deviceId = deviceId;
        if (x_deviceId == null || x_deviceId.length() < 4) {
            return;
        }
        // the device type is derived from the device id prefix
        String str = x_deviceId.substring(0, 3);
        if (str.equalsIgnoreCase("PPC")) {
            x_deviceType = 25;
        } else if (str.equalsIgnoreCase("BBY")) {
            x_deviceType = 968;
        } else if (str.equalsIgnoreCase("IPH")) {
            x_deviceType = 1017;
        } else if (str.equalsIgnoreCase("TVR")) {
            x_deviceType = 1045;
        }
    }

    public String getUsername() {
        return x_userName;
    }

    public void setUsername(String un) {
        x_userName = un;
    }

    /**
     * Does nothing when already connected. The SqlServer is created once; if creation fails,
     * x_sserver stays null and the method returns. Connecting is tried at most twice under the
     * name "ClientThread-<id>", and the flag is set only on success.
     */
    private void connectDb() {
        if (x_isSqlServerConnected) {
            return;
        }
        int attemt = 0;
        log(3, "Connecting to the sql server");
        if (x_sserver == null) {
            try {
                x_sserver = SqlServer.createSqlServer(x_cfg);
                log(3, " SQL Server : " + x_sserver.getName());
            } catch (Exception ex) {
                error("Unable to connect to SQL server:", ex);
                x_sserver = null;
                return;
            }
        }
        while (attemt < 2) {
            try {
                x_sserver.connect(getLogPreffix() + "-" + x_myId, this);
                log(3, "Database has been connected");
                x_isSqlServerConnected = true;
                return;
            } catch (Exception ex) {
                attemt++;
                error("Unable to connect DB. Attempt #" + attemt + " : ", ex);
            }
        }
        x_isSqlServerConnected = false;
    }

    public boolean isSqlServerConnected() {
        return x_isSqlServerConnected;
    }

    /**
     * Does nothing when no SqlServer exists. A close failure is logged, and the reference is
     * cleared either way.
     */
    void disconnectDb() {
        if (x_sserver == null) {
            return;
        }
        log(3, "Disconnecting from sql server");

        try {
            x_sserver.close();
        } catch (Exception ex) {
            error("Exception when disconnect from sql server:", ex);
        }
        x_sserver = null;
    }

    public SqlServer getSqlServer() {
        return x_sserver;
    }

    public Server getServer() {
        return Server.getInstance();
    }

    public long getStartTime() {
        return x_startTime;
    }

    public StringBuffer getLogs() {
        return x_ulogger.sbmessages;
    }

    public UserLogger getUserLog() {
        return x_ulogger;
    }

    /**
     * Builds the transaction folder, a date subfolder and a half-hour subfolder, all derived from
     * the given time and each ending with the file separator.
     */
    public static String getTransactionFolderName(long time, ServerConfig cfg) {
        String currDate = TimeUtil.getDateString4File(time);

        String transactionFolderName = cfg.getTransactionFolder() + Constant.fileSeparator;
        String foldername = transactionFolderName + currDate + Constant.fileSeparator
                            + TimeUtil.getHoutHalfHour(time) + Constant.fileSeparator;
        return foldername;
    }

    /**
     * Synchronized on the class, so only one thread at a time creates folders and writes a
     * transaction file. The outgoing file uses the incoming packet's format, XML or binary, so the
     * request and response files of one exchange match.
     */
    private static synchronized void saveTransaction(long startTime, BxmlElement rspRoot,
                                                     boolean isIncomingTransaction, ServerConfig cfg,
                                                     HttpPacketCommand cmd, ClientThread ct, String firstCommandName) {

        String foldername = getTransactionFolderName(startTime, cfg);

        String currDate = TimeUtil.getDateString4File();
        String transactionFolderName = cfg.getTransactionFolder() + Constant.fileSeparator;
        String ext = "";
        String extXml = "";
        FileWriter fwlog = null;
        byte[] data2out = null;
        byte[] data2outXml = null;

        BxmlElement rootElement;
        if (isIncomingTransaction) {
            rootElement = cmd.getRootElement();
        } else {
            rootElement = rspRoot;
        }

        if (rootElement == null) {
            ct.log(3, "Unable to save transaction - root element is null!");
            return;
        }

        if (isIncomingTransaction) {
            if (cmd.isIncomingDataXml()) {
                data2out = StrUtil.getBytes(rootElement.getXml());
                ext = ".InXml";
            } else {
                data2out = rootElement.getBinary(null).getRealData();
                ext = ".InBxml";
            }
        } else {
            if (cmd.isIncomingDataXml()) {
                data2out = StrUtil.getBytes(rootElement.getXml());
                ext = ".OutXml";
            } else {
                data2out = rootElement.getBinary(null).getRealData();
                ext = ".OutBxml";
            }
        }

        // save transaction to file
        try {

            // If the folder is missing and mkdirs fails, the file goes to the current directory
            // "./" instead.
            File f = new File(foldername);
            if (f.exists() == false) {
                if (f.mkdirs() == false) {
                    ct.error("Unable to create transaction folder: " + f);
                    transactionFolderName = "./";
                    foldername = "./";
                }
            }

            if (data2out != null) {
                // For example, folder "./", start time 5000, first command "Cmd" and device
                // "PPC1234" give "./5000-Cmd-PPC1234.OutBxml".
                File transactionFile = transactionFileInFolder(foldername, getTransactionFilename(foldername,
                    startTime, ct.getDeviceId(), ext, firstCommandName));
                FileOutputStream fos = new FileOutputStream(transactionFile);
                fos.write(data2out);
                fos.flush();
                fos.close();
                String msg = "Transaction for ClientThread=" + ct.getMyId() + " saved to file " + transactionFile
                             + "\n";
                ct.log(3, msg);
            } else if (data2outXml != null) {
                File transactionFile = transactionFileInFolder(foldername, getTransactionFilename(foldername,
                    startTime, ct.getDeviceId(), extXml, firstCommandName));
                FileOutputStream fos = new FileOutputStream(transactionFile);
                fos.write(data2outXml);
                fos.flush();
                fos.close();
                String msg = "Transaction for ClientThread=" + ct.getMyId() + " saved to file " + transactionFile
                             + "\n";
                ct.log(3, msg);
            }

        } catch (Exception ex1) {
            String msg = ct.error("Exception when write transaction: " + ex1.getMessage());
            try {
                System.out.println(msg + "\n");
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Compares the canonical folder with the canonical parent of the file. A name whose device id
     * contains a path separator or ".." resolves elsewhere and raises IOException, which
     * saveTransaction's catch reports.
     */
    private static File transactionFileInFolder(String folderName, String fileName) throws IOException {
        File folder = new File(folderName).getCanonicalFile();
        File file = new File(fileName);
        if (!folder.equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Transaction file name is outside the transaction folder: " + fileName);
        }
        return file;
    }

    /**
     * A null deviceId or firstCommandName appears as "null" through string concatenation.
     */
    public static String getTransactionFilename(String folderName, long startTime, String deviceId, String ext,
                                                String firstCommandName) {
        return folderName + startTime + "-" + firstCommandName + "-"
               + deviceId + ext;
    }

    /**
     * Writes an unparseable packet as its header text, a newline, then the raw payload if one
     * exists. The file is named from the current time, not the request start, and uses the same
     * folder scheme with a "./" fallback. Failures are only logged.
     */
    public static synchronized void saveBadTransaction(ServerConfig cfg, HttpPacket inPacket, Exception ex, LogClient lc) {
        String currDate = TimeUtil.getDateString4File();

        String badTransactionFolderName = cfg.getTransactionFolder() + Constant.fileSeparator;
        String foldername = badTransactionFolderName + currDate + Constant.fileSeparator
                            + TimeUtil.getHoutHalfHour() + Constant.fileSeparator;

        // save request to file
        try {

            File f = new File(foldername);
            if (f.exists() == false) {
                if (f.mkdirs() == false) {
                    lc.error("Unable to create bad transaction folder: " + f);
                    badTransactionFolderName = "./";
                    foldername = "./";
                }
            }

            File transactionFile = new File(foldername + System.currentTimeMillis() + ".InBxml");
            FileOutputStream fos = new FileOutputStream(transactionFile);
            fos.write(StrUtil.getBytes(inPacket.getStringHeader() + "\n"));
            if (inPacket.getPayload() != null) {
                fos.write(inPacket.getPayload());
            }
            fos.flush();
            fos.close();
            lc.log(3, "Bad transaction has been saved to the file " + transactionFile);

        } catch (Exception ex1) {
            lc.error("Exception when write bad transaction: " + ex1.getMessage());
        }
    }

    public ActivityLog getActivityLogInfo() {
        return x_activityLogInfo;
    }

    @Override
    public String toString() {
        // Gives "ClientThread-<id>", the same form connectDb uses as the connection name.
        return getMyName() + "-" + x_myId;
    }

    public DataExchange getDataExchange() {
        return x_de;
    }

    public void setTotalSyncSessionTime(long tm) {
        x_totalSyncSessionTime = tm;
    }

    public long getTotalSyncSessionTime() {
        return x_totalSyncSessionTime;
    }

    public HttpPacketCommand getCommand() {
        return x_command;
    }

}
