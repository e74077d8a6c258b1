/*
 * Holds the server's whole run-time configuration as a process-wide singleton, and also keeps the
 * registry of command processors and server plugins. The constructor runs a fixed sequence: reset
 * fields, apply built-in defaults, parse the command line, load the ini file (falling back to the
 * newest backup), build the language, and optionally start the two log systems with this object as
 * the log-open callback. Ini data flows through readProperties into plain fields, into each
 * registered CommandProcessor, into nested SmtpConfiguration, DatabaseConfig and Ips2Bind objects,
 * and into PluginInfo entries that initPlugins later turns into ServerPlugin instances. Unique id
 * counters live in an IdProcessor and persist to a separate ".ids" file beside the ini file. Many
 * accessors lock either this object or the value they guard, so callers on other threads see
 * consistent values.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.IdProcessor;
import com.gb.ap4.common.Ips2Bind;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.common.log.LICommonLog;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.log.LogCallBack;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.common.ProductsUpdateWork;
import com.gb.ap4.server.config.TableVariableThresholds;
import com.gb.ap4.server.exceptions.PluginNotFoundException;
import com.gb.ap4.server.plugins.ServerPlugin;
import com.gb.ap4.server.ps.License;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.userauth.UserAuthentication;

import java.io.BufferedWriter;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.mail.Email;

public class ServerConfig
implements LogCallBack
{
    /**
     * Upper bound, exclusive, on the "PluginN" indexes scanned in the Plugins section; indexes
     * 0..999 are tried and gaps between them are allowed.
     */
    private static int MAX_INI_IDX = 1000;
    /**
     * Flag names passed to ParseOptions; the trailing "!" in the option spec built from them marks
     * each as a switch that takes no value.
     */
    private static String SKIPCOMMONTASKSOPTION = "skipCommonTasks";
    private static String LICENSEOPTION = "license";

    /**
     * Set by every constructor call, so getInstance returns the most recently constructed
     * configuration, or null before any exists.
     */
    static ServerConfig xs_instance;

    private boolean x_generateLicense;
    private boolean x_doNotRunCommonTasks;
    private License x_license;

    private IdProcessor x_idp;
    String x_originalIniFilename;
    /**
     * Last-modified time of the main ini file when it was read directly, or -1 when its properties
     * were empty and a backup file was loaded instead.
     */
    private long x_originalIniFileTimestamp;
    /**
     * Ini path with ".ids" appended; this file overrides the ID values from the main ini and is
     * where saveInitialIds writes the current counters.
     */
    String x_originalIdsIniFilename;
    
    LogClient x_logc;
    Vector x_myIps;

    Language x_language;
    
    String x_clusterNodeName;
    
    // Common
    String x_shutdownFilename;
    int x_timeoutOnExit;
    String x_transactionFolder;
    String x_tmpFolder;
    String x_sssFolder;
    
    private String x_logPath;
    private int x_logLevel;
    private boolean x_logVerbose;
    
    String x_serverName;
    
    int x_cacheSize;
    
    private String x_updateProductsFolder;

    private String x_logMaxAge;
    private boolean x_logAutoArchiveRemoveOnly;
    
    private String x_langFile;
    private String x_langFileName;
    private String x_langFileEncoding;

    private String x_responseRemovalScanIterval;
    private String x_tvRemovalScanIterval;
    /**
     * Read from the ini in days and kept in milliseconds after readProperties; stays -1 or any
     * non-positive value unchanged when not set.
     */
    private long x_tvMaxDeletedRowKeep;
    
    /**
     * Sorted after loading with the comparator that TableVariableThresholds itself provides.
     */
    private Vector<TableVariableThresholds> x_tvThresholds;
    
    private boolean x_skipRowCountOnGetObjectList = false;
    private SmtpConfiguration x_smtpConfig;
    
    private boolean x_disableTVImageSync = false;
    
    // Database
    DatabaseConfig x_dbConfig;
    
    // --- Users section goes
    UserAuthentication x_userAuth;
    Vector<ServerUser> x_users;
    
    // --- Data exchange
    private Vector<Ips2Bind> x_dataExchange;
    int x_socketTimeout; // in msec
    boolean x_debugInputSave;
    boolean x_debugOutputSave;

    private boolean x_activityLogActive;
    
    // --- mpos mode
    private boolean x_mposMode;
    /**
     * Used as integer sets (key and value are the same client id); the excluded set only matters
     * when MPOS mode is globally on, the included set only when it is off.
     */
    private Hashtable<Integer, Integer> x_mposModeExcludedClients = new Hashtable<Integer, Integer>();
    private Hashtable<Integer, Integer> x_mposModeIncludedClients = new Hashtable<Integer, Integer>();

	private String _customContextFolder;
	private String _customContextUrl;

    boolean x_isMaster = false;
    
    // --- Config section end
    Hashtable<String, PluginInfo> x_runnedServerPlugins;
    Vector<PluginInfo> x_runnedServerPluginsList = new Vector<PluginInfo>();

    // run-time statistic variabled
    long x_totalClientsThreadsRunned;
    long x_totalClientsThreadsRunnedTime; //in msec
    long x_startTime;

    /**
     * Epoch milliseconds for 00:01 on the day after the start day, computed once by
     * calculateNextDayTime.
     */
    long x_nextDayafterStartDay; // next day 00:01

    /**
     * Command id to processor; a processor loaded later with the same id replaces the earlier one.
     */
    private Hashtable<Integer, CommandProcessor> x_availCommands;

    private CommandProcessor x_unknownCommandProcessor;
    
    ProductsUpdateWork x_productUpdate;

    /**
     * The order matters: init must build the command table before initDefault calls
     * initDefaultConfig on each command, x_startTime must be set before calculateNextDayTime uses
     * it, and the ini path must be parsed before the ".ids" name is derived from it. Logging is
     * started only after readProperties so it uses the configured level, verbosity and path; log
     * system 0 gets no path while system 1 writes to x_logPath and reports file opens back to
     * logWasOpened.
     */
    public ServerConfig(String[] args, boolean initLog) {
   		xs_instance = this;
        init();
        initDefault(false);
        // Replaces the empty vector created in init with the host's local addresses, which getMyIp
        // indexes into.
        x_myIps = Util.getAllLocalIps();
        
        x_startTime = System.currentTimeMillis();
        calculateNextDayTime();

        parseCommandLineArguments(args);
        // For example an ini path "server.ini" gives "server.ini.ids".
        x_originalIdsIniFilename = x_originalIniFilename + ".ids";

        readProperties();
        initLanguage();
        
        if ( initLog )
        {
	        Log.initLogSystem(0, x_logLevel, 1, 0, x_logVerbose, null);
	        LICommonLog cl = Log.initLogSystem(1, x_logLevel, 1, 0, x_logVerbose, x_logPath);
	        cl.setCallBack(this);
        }

        x_productUpdate = new ProductsUpdateWork(this);
    }

    /**
     * Sets the two switch flags to true when present and takes the value stored under the empty
     * option name as the ini path; an empty or missing value makes getIniFileName look for backups
     * of an empty name.
     */
    void parseCommandLineArguments(String[] args)
    {
        ParseOptions po = new ParseOptions(SKIPCOMMONTASKSOPTION + "! " +
                LICENSEOPTION + "!");
        po.parse(args);
        x_doNotRunCommonTasks = po.getFlagOptions(SKIPCOMMONTASKSOPTION) != 0;
        x_generateLicense = po.getFlagOptions(LICENSEOPTION) != 0;
        x_originalIniFilename = po.getFirstOptions("");
    }
    
    /**
     * Puts every field into a blank state (empty strings, -1 numbers, empty collections) and then
     * loads all command processors; initDefault is expected to run afterwards to supply usable
     * defaults.
     */
    void init()
    {
        // Counter store for the unique ids handed out by getNextUniqId; the arguments 20 and 0 are
        // passed as they stand.
        x_idp = new IdProcessor(20, 0);
        
        x_clusterNodeName = null;

        x_originalIniFilename = "";
        
        x_logc = null;
        x_myIps = new Vector();
        
        x_shutdownFilename = "";
        x_timeoutOnExit = -1;
        x_transactionFolder = "";
        x_sssFolder = "";
        
        x_logPath = "";
        x_logLevel = -1;
        x_logVerbose = false;
        
        x_serverName = "";
        
        x_cacheSize = -1;
        
        x_updateProductsFolder = "";
        
        
        x_users = new Vector<ServerUser>();
        
        x_dataExchange = new Vector<Ips2Bind>();

        x_socketTimeout = -1;
        x_debugInputSave = false;
        x_debugOutputSave = false;

        // Run-time statistics start at -1 here and the add methods accumulate onto whatever value
        // is present.
        x_totalClientsThreadsRunned = -1;
        x_totalClientsThreadsRunnedTime = -1;

        x_startTime = -1;

        x_availCommands = new Hashtable<Integer, CommandProcessor>();

        x_unknownCommandProcessor = null;
        
        x_productUpdate = null;
        
        x_runnedServerPlugins = new Hashtable();
        
        x_tmpFolder = "";
        
        x_logMaxAge = "1M";
        x_logAutoArchiveRemoveOnly = false;
        
        x_smtpConfig = null;

        x_activityLogActive = false;

        x_userAuth = null;
        
        x_langFile = "";
        x_langFileName = "";
        x_langFileEncoding = "";
        
        x_generateLicense = false;
        x_doNotRunCommonTasks = false;
        
        x_responseRemovalScanIterval = "1W";
        x_tvRemovalScanIterval = "1W";
        x_tvMaxDeletedRowKeep = -1;
        
        x_tvThresholds = new Vector<TableVariableThresholds>();
        
        x_skipRowCountOnGetObjectList = false;
        
        x_disableTVImageSync = false;
        
        _customContextFolder = null;
        _customContextUrl = null;
        
        initCommands();
    }

    public static ServerConfig getInstance()
    {
		return xs_instance;
    }

    /**
     * Applies built-in defaults over the blank state from init. With addDefault false, as the
     * constructor calls it, no user and no data-exchange binding are created; with true, one user
     * "admin" with an encrypted "admin" password and one default Ips2Bind are added. It also asks
     * every registered command to reset its own configuration, so initCommands must already have
     * run.
     */
    void initDefault(boolean addDefault)
    {
        // Common
        x_clusterNodeName = null;
        
        x_shutdownFilename = "";
        x_timeoutOnExit = 60000;
        x_transactionFolder = "transactions";
        x_tmpFolder = "tmp";
        
        x_logMaxAge = "1M";
        x_responseRemovalScanIterval = "1W";
        x_tvRemovalScanIterval = "1W";
        x_logAutoArchiveRemoveOnly = false;
        
        x_sssFolder = "SSS";
        
        // Relative to the working directory, for example "./log" on a system using "/" as
        // separator.
        x_logPath = "." + Constant.fileSeparator + "log";
        x_logLevel = 4;
        x_logVerbose = false;
        
        x_serverName = "APWserver";
 
        // A fresh DatabaseConfig is built here; readProperties later replaces it with one read
        // from the ini.
        x_dbConfig = new DatabaseConfig();
        
        // cache
        x_cacheSize = 100;
        
        x_updateProductsFolder = "ProductUpdates";
        
        x_smtpConfig = null;
        
        // users
        x_users = new Vector();
        if ( addDefault )
        {
            x_users.add(new ServerUser("admin", PWDUtil.encryptPwd("admin"), "admin"));
        }
        // data exchange
        x_dataExchange = new Vector();
        if ( addDefault )
        {
            // create default data exchange
            x_dataExchange.add(new Ips2Bind());
        }
        x_socketTimeout = 1 * 60000;
        x_debugInputSave = false;
        x_debugOutputSave = false;

        x_activityLogActive = false;
        
        x_userAuth = null;
        
        x_langFile = "english.lng";
        x_langFileName = "";
        x_langFileEncoding = "UTF8";
        
        x_generateLicense = false;
        x_doNotRunCommonTasks = false;
        
        x_tvMaxDeletedRowKeep = -1;

        x_skipRowCountOnGetObjectList = false;
        
        x_disableTVImageSync = false;
        
        
        {
            Iterator it = getAvailableCommandsIterator();
            while( it.hasNext() )
            {
                CommandProcessor cp = (CommandProcessor) it.next();
                cp.initDefaultConfig();
            }
        }
        
    }

    /**
     * Returns the name itself when the file exists and no backup is forced; otherwise it searches
     * the file's directory (or the working directory when the name has no parent) for the most
     * recently modified file whose upper-cased name starts with the upper-cased base name and ends
     * in ".BAK". For "server.ini" a file "SERVER.INI.000000002.bak" qualifies. It throws a
     * RuntimeException when the directory cannot be listed or no backup matches.
     */
    String getIniFileName(String name, boolean forceUseBak)
    {
        String exceptionMsg = "Configuration file '" + name + "' not found";
        long lastTime = -1;
        File lastFile = null;
        
        File f = new File(name);
        if ( !forceUseBak && f.exists() )
        {
            return name;
        }
        File parentfile = f.getParentFile();
        if ( parentfile == null )
        {
            parentfile = new File(System.getProperty("user.dir"));
        }
        // Comparison is case-insensitive because both sides are upper-cased before startsWith and
        // endsWith are applied.
        String fname = f.getName().toUpperCase();
        File [] lists = parentfile.listFiles();
        if ( lists == null )
        {
            throw new RuntimeException(exceptionMsg);
        }
        for( int i = 0; i < lists.length; i++ )
        {
            String tmpName = lists[i].getName().toUpperCase();
            if ( tmpName.startsWith(fname) && 
                 tmpName.endsWith(".BAK") &&
                 lists[i].lastModified() > lastTime )
            {
                lastTime = lists[i].lastModified();
                lastFile = lists[i];
            }
        }
        if ( lastFile != null )
        {
            return lastFile.toString();    
        }
        throw new RuntimeException(exceptionMsg);
    }

    
    
    /**
     * Loads the configuration in one pass: Common settings, unique ids, table variable thresholds,
     * database, user authentication, users, data-exchange bindings, per-command settings, plugins
     * and MPOS. Several conditions stop startup with a RuntimeException: no readable ini or
     * backup, an empty ClusterNodeName, a leftover ServerPlugins section, or a missing MPOS
     * section. Values missing from the ini mostly keep the defaults from initDefault, passed as
     * fallbacks.
     */
    void readProperties()
    {
        String filename = getIniFileName(x_originalIniFilename, false);
        IniWork iw = new IniWork(filename);
        // The timestamp is taken from the original path even when getIniFileName could have
        // returned a backup, and is reset to -1 below when the backup path is forced.
        setOriginalIniFileTimestamp(new File(x_originalIniFilename).lastModified());
        
        // An ini that exists but yields no properties is treated like a missing one, and the
        // newest ".bak" copy is loaded instead.
        if ( iw.getPropertiesCount() == 0 ) {
            setOriginalIniFileTimestamp(-1);
            filename = getIniFileName(x_originalIniFilename, true);
            iw = new IniWork(filename);
        }
        
        x_clusterNodeName = iw.getStringProperties("Common", "ClusterNodeName", null);
        if ( x_clusterNodeName == null || x_clusterNodeName.length() == 0 )
        {
            throw new RuntimeException("Preference 'ClusterNodeName' is not set in section 'Common'");
        }
        
        x_shutdownFilename = iw.getStringProperties("Common", "Shutdownfile", x_shutdownFilename);
        x_timeoutOnExit = iw.getIntProperties("Common", "TimeoutOnExit");
        x_transactionFolder = iw.getStringProperties("Common", "TransactionFolder", x_transactionFolder);
        x_tmpFolder = iw.getStringProperties("Common", "TmpFolder", x_tmpFolder);
        
        x_responseRemovalScanIterval = iw.getStringProperties("Common", "ResponseRemovalScanIterval", x_responseRemovalScanIterval);
        x_tvRemovalScanIterval = iw.getStringProperties("Common", "TVRemovalScanIterval", x_tvRemovalScanIterval);
        x_tvMaxDeletedRowKeep = iw.getLongProperties("Common", "TVMaxDeletedRowKeep", x_tvMaxDeletedRowKeep);
        if ( x_tvMaxDeletedRowKeep > 0 )
        {
        	// Converts days to milliseconds; for example a value of 2 becomes 2 * 86,400,000 =
        	// 172,800,000.
        	x_tvMaxDeletedRowKeep *= 24 * 60 * 60 * 1000;
        }
        
        x_logMaxAge = iw.getStringProperties("Common", "LogMaxAge", x_logMaxAge);
        x_logAutoArchiveRemoveOnly = iw.getBooleanProperties("Common", "LogAutoarchiveRemoveOnly");
            
        x_sssFolder = iw.getStringProperties("Common", "SSSFolder", x_sssFolder);
        x_logPath = iw.getStringProperties("Common", "LogPath", x_logPath);
        x_logLevel = iw.getIntProperties("Common", "LogLevel", x_logLevel);
        x_updateProductsFolder = iw.getStringProperties("Common", "ProductsUpdateFolder", x_updateProductsFolder);
        x_smtpConfig = new SmtpConfiguration(iw);
        
        x_skipRowCountOnGetObjectList = iw.getBooleanProperties("Common", "SkipRowCountOnGetObjectList");
        x_disableTVImageSync = iw.getBooleanProperties("Common", "DisableTVImageSync");
        _customContextFolder = iw.getStringProperties("Common", "CustomContextFolder", null);
        _customContextUrl = iw.getStringProperties("Common", "CustomContextUrl", null);
        
        x_logVerbose = iw.getBooleanProperties("Common", "LogVerbose");
        x_serverName = iw.getStringProperties("Common", "ServerName", x_serverName);

        
        int i;
        // Initial counter values from the main ini; readInitialIds below overrides them from the
        // ".ids" file when that file has content.
        for ( i = 0; i < getMaxIdsCount(); i++ )
        {
            setInitialValueForUniqId(i, iw.getIntProperties("Common", "ID" + i));
        }
        
        // Reads TVDataImageRange0, 1, 2 ... and stops at the first index whose value
        // TableVariableThresholds cannot be built from, so entries after a gap are ignored.
        // Entries are appended, so the vector keeps any thresholds already present.
        for ( i = 0; i < Integer.MAX_VALUE; i++ )
        {
        	try
        	{
                x_tvThresholds.add(new TableVariableThresholds(iw.getStringProperties("Common", "TVDataImageRange" + i)));
        	}
        	catch( Exception ex )
        	{
                break;
        	}
        }
        // The TableVariableThresholds(0, 0) instance serves only as the comparator for ordering
        // the list.
        Collections.sort(x_tvThresholds, new TableVariableThresholds(0, 0));
        
        readInitialIds();
        
        x_cacheSize = iw.getIntProperties("Common", "CacheSize", x_cacheSize);
        // Only overridden when present, so a missing key keeps the current value instead of
        // resetting it.
        if (iw.isPropertyExists("Common", "ActivityLogActive"))
        {
        	x_activityLogActive = iw.getBooleanProperties("Common", "ActivityLogActive");
        }
        
        x_langFile = iw.getStringProperties("Common", "LangFile", x_langFile);
        x_langFileEncoding = iw.getStringProperties("Common", "LangFileEncoding", x_langFileEncoding);
        
        x_dbConfig = new DatabaseConfig(iw);
        
        
        String tmpstr;
        
        // Without a Mode key the built-in SyncServerAuthentication class is used.
        if ( iw.isPropertyExists("UserAuth", "Mode") )
        {
            tmpstr = iw.getStringProperties("UserAuth", "Mode");
        }
        else
        {
            // default authentication module
            tmpstr = "com.gb.ap4.server.userauth.syncserv.SyncServerAuthentication";
        }
        iniUserAuthenticationModule(tmpstr, iw);
        
        // Users
        for( i = 0; i < Integer.MAX_VALUE; i++ )
        {
            String name, pwd, sec;
            name = iw.getStringProperties("Users", "UserName" + i);
            pwd = iw.getStringProperties("Users", "UserPwd" + i);
            sec = iw.getStringProperties("Users", "UserSecurity" + i);
            if ( name == null || pwd == null || sec == null )
            {
                break;
            }
            ServerUser su = new ServerUser(name, pwd, sec);
            x_users.add(su);
        }

        // Data exchange
        for( i = 0; i < Integer.MAX_VALUE; i++ )
        {
            if ( !iw.isPropertyExists("DataExchange", "BindIp" + i) )
            {
                break;
            }
            Ips2Bind ips = new Ips2Bind(iw, i);
            x_dataExchange.add(ips);
        }
        x_socketTimeout = iw.getIntProperties("DataExchange", "SocketTimeout");
        x_debugInputSave = iw.getBooleanProperties("DataExchange", "DebugInputDataSave");
        x_debugOutputSave = iw.getBooleanProperties("DataExchange", "DebugOutputDataSave");
        
        // Read properties for commands
        {
            Iterator it = getAvailableCommandsIterator();
            while( it.hasNext() )
            {
                CommandProcessor cp = (CommandProcessor) it.next();
                cp.readProperties(this, iw);
            }
        }
        // The old section name is rejected outright so a configuration that still uses it fails at
        // startup.
        if ( iw.isSectionExists("ServerPlugins") )
        {
            throw new RuntimeException("Old plugin definition section exists: ServerPlugins");
        }
        // Unlike users and bindings, plugin indexes may have gaps. Two entries with the same alias
        // both go into the list, but the map keeps only the later one.
        for( i = 0; i < MAX_INI_IDX; i++ )
        {
            String name = iw.getStringProperties("Plugins", "Plugin" + i);
            if ( name != null )
            {
                PluginInfo pi = new PluginInfo(name);
                x_runnedServerPlugins.put(pi.getAlias(), pi);
                x_runnedServerPluginsList.add(pi);
            }
        }

        // The MPOS section must exist even when MPOS mode is off; the message shows the expected
        // keys.
        if ( !iw.isSectionExists("MPOS") )
        {
        	throw new RuntimeException("Config section MPOS not defined.\n" +
        		"Define section\n" +
        		"[MPOS]\n" +
        		"MposMode = true or false\n" +
        		"ExcludedCustomers = <ids of client to exclude from mpos mode>\n" +
        		"IncludedCustomers = <ids of client to include in mpos mode>");
        }
        x_mposMode = iw.getBooleanProperties("MPOS", "MposMode");
        parseClientList(x_mposModeExcludedClients, iw.getStringProperties("MPOS", "ExcludedCustomers", ""));
        parseClientList(x_mposModeIncludedClients, iw.getStringProperties("MPOS", "IncludedCustomers", ""));
    }

    /**
     * Parses a comma-separated id list into the map, trimming each token; for example " 12, 40"
     * yields keys 12 and 40, an empty string yields nothing, and a non-numeric token throws
     * NumberFormatException.
     */
    private void parseClientList(Hashtable<Integer, Integer> ht, String str)
    {
        StringTokenizer st = new StringTokenizer(str, ",");
        while( st.hasMoreTokens() )
        {
        	int id = Integer.parseInt(st.nextToken().trim());
            ht.put(id, id);
        }
    }

    /**
     * True when MPOS mode is globally on or at least one client is explicitly included.
     */
    public boolean isMposMode()
    {
        return x_mposMode || x_mposModeIncludedClients.size() != 0;
    }
    
    /**
     * With MPOS globally on, every client except the excluded ones is in MPOS mode; with it off,
     * only the included ones are. For example with mode on and excluded {5}, client 5 gives false
     * and client 6 true; with mode off and included {5}, client 5 gives true and client 6 false.
     */
    public boolean isMposModeClient(int clientId)
    {
        if ( x_mposMode )
        {
            return !x_mposModeExcludedClients.containsKey(clientId);
        }
        return x_mposModeIncludedClients.containsKey(clientId);
    }
    
    /**
     * A missing or empty ".ids" file leaves the values read from the main ini untouched.
     */
    void readInitialIds()
    {
        IniWork iw = new IniWork(x_originalIdsIniFilename);
        if ( iw.getPropertiesCount() == 0 )
        {
            return;
        }
        for ( int i = 0; i < getMaxIdsCount(); i++ )
        {
            setInitialValueForUniqId(i, iw.getIntProperties("Common", "ID" + i));
        }
    }
    
    /**
     * Writes ID0..IDn-1 under the Common section with the current counter values, so the next
     * startup resumes from them through readInitialIds.
     */
    void saveInitialIds()
    {
        Properties prop = new Properties();
        for( int i = 0; i < getMaxIdsCount(); i++ )
        {
            prop.setProperty(constructPN("Common", "ID" + i), "" + getCurrentId(i));
        }
        IniWork.saveProperties(prop, x_originalIdsIniFilename);
    }
    
    /**
     * Loads the class by name and calls its constructor that takes this configuration's runtime
     * class, then lets it read its own settings when an ini is given. Any failure logs the error,
     * prints it to standard error and terminates the process with System.exit(0).
     */
    void iniUserAuthenticationModule(String classname, IniWork iw)
    {
        try
        {
            Class c = Class.forName(classname);
            x_userAuth = (UserAuthentication)c.getConstructor(getClass()).newInstance(this);
            if ( iw != null )
            {
                x_userAuth.init(iw);
            }
        }
        catch(Exception ex)
        {
            String msg = Log.error("Fatal error: Unable to load user authentication class '" + classname + "'");
            System.err.println(msg);
            ex.printStackTrace(System.err);
            System.exit(0);
        }
        
    }
    
    /**
     * Saves the current unique id values to the ids file.
     */
    public void saveConfig()
    {
    	saveInitialIds();
    }
    
    /**
     * Tries index 0 upward and returns the first backup name that does not exist yet; for
     * "server.ini" the first candidate is "server.ini." plus index 0 adjusted to width 9 plus
     * ".bak".
     */
    String getNewBakName(String origName)
    {
        String name = origName;
        for ( int i = 0; i < Integer.MAX_VALUE; i++ )
        {
            name = getBakName(origName, i);
            File f = new File(name);
            if ( !f.exists() )
            {
                return name;
            } 
        }
        return name;
    }
    
    String getBakName(String name, int idx)
    {
        return name + "." + StrUtil.adjustNumericString(String.valueOf(idx), 9) + ".bak";
    }
    
    /**
     * Builds a property key from section and property name in the same format DatabaseConfig uses,
     * as needed by IniWork.saveProperties.
     */
    public static String constructPN(String section, String prop)
    {
        return DatabaseConfig.constructPN(section, prop);
    }
    
    // ----------- custom methods
    
    public void setLogClient(LogClient _lc)
    {
        x_logc = _lc;
    }
    public LogClient getLogClient()
    {
        return x_logc;
    }

    public String getShutdownFilename()
    {
        // The lock is the String object held at the moment of the call, so a setter that replaces
        // the field and a later getter may lock different objects.
        synchronized(x_shutdownFilename)
        {
            return x_shutdownFilename;
        }
    }
    public void setShutdownFilename(String _shutdownFilename)
    {
        synchronized(x_shutdownFilename)
        {
            x_shutdownFilename = _shutdownFilename;
        }
    }
    public int getTimeoutOnExit()
    {
        synchronized(this)
        {
            return x_timeoutOnExit;
        }
    }
    public void setTimeoutOnExit(int _timeoutOnExit)
    {
        synchronized(this)
        {
            x_timeoutOnExit = _timeoutOnExit;
        }
    }
    public String getTransactionFolder()
    {
        synchronized(x_transactionFolder)
        {
            return x_transactionFolder;
        }
    }
    public void setTransactionFolder(String _transactionFolder)
    {
        synchronized(x_transactionFolder)
        {
            x_transactionFolder = _transactionFolder;
        }
    }
    public String getTmpFolder()
    {
        synchronized(x_tmpFolder)
        {
            return x_tmpFolder;
        }
    }
    public void setTmpFolder(String _tmpFolder)
    {
        synchronized(x_tmpFolder)
        {
            x_tmpFolder = _tmpFolder;
        }
    }

    public synchronized String getLogMaxAge()
    {
    	return x_logMaxAge;
    }
    public synchronized void setLogMaxAge(String logMaxAge)
    {
    	x_logMaxAge = logMaxAge;
    }

    public synchronized boolean getLogAutoarchiveRemoveOnly()
    {
    	return x_logAutoArchiveRemoveOnly;
    }
    public synchronized void setLogAutoarchiveRemoveOnly(boolean val)
    {
    	x_logAutoArchiveRemoveOnly = val;
    }
    
    public String getLogPath()
    {
        return x_logPath;
    }
    /**
     * Reinitialises log system 1 at the new path with the current level and verbosity; log system
     * 0 is not affected.
     */
    public void setLogPath(String _logPath)
    {
        x_logPath = _logPath;
        Log.reInitLogSystem(1, x_logLevel, 1, 0, x_logVerbose, x_logPath);
    }
    public void setLogLevel(int _logLevel)
    {
        x_logLevel = _logLevel;
        // Only log system 1 receives the new level.
        Log.setLogLevel(1, _logLevel);
    }
    
    public boolean getActivityLogActive()
    {
    	return x_activityLogActive;	
    }
    
    public void setActivityLogActive(boolean val)
    {
    	this.x_activityLogActive = val;	
    }
    
    public int getLogLevel()
    {
        return x_logLevel;
    }
    public boolean getLogVerbose()
    {
        return x_logVerbose;
    }
    /**
     * Pushes the change to log system 1 only when the value actually changes and that log system
     * exists.
     */
    public void setLogVerbose(boolean _logVerbose)
    {
        boolean updated = _logVerbose != x_logVerbose;
        x_logVerbose = _logVerbose;
        if ( updated )
        {
            LICommonLog cl = Log.findLogsystem(1);
            if ( cl != null )
            {
                cl.setVerbose(x_logVerbose);
            }
        }
    }
    public String getServerName()
    {
        synchronized(x_serverName)
        {
            return x_serverName;
        }
    }
    public void setServerName(String _serverName)
    {
        synchronized(x_serverName)
        {
            x_serverName = _serverName;
        }
    }

    /**
     * Returns null when no SMTP configuration has been read.
     */
    public String getSmtpServer()
    {
    	if ( x_smtpConfig == null )
    		return null;
    	return getSmtpConfig().getSmtpHost();
    }
    public void setSmtpServer(String val)
    {
    }
    
    public int getUsersCount()
    {
        return x_users.size();
    }
    public ServerUser getUser(int idx)
    {
        return x_users.elementAt(idx);
    }
    public void addUser(ServerUser su)
    {
        x_users.add(su);
    }
    public void deleteUser(int idx)
    {
        x_users.remove(idx);
    }
    public Iterator getUsersIterator()
    {
        return x_users.iterator();
    }
    /**
     * Linear search by exact, case-sensitive name; returns the first match or null.
     */
    public ServerUser findUser(String userName)
    {
        for( int i = 0; i < getUsersCount(); i++ )
        {
            ServerUser su = getUser(i);
            if ( su.getName().equals(userName) )
            {
                return su;
            }
        }
        return null;
    }
    /**
     * Removes only the first user with that name and reports whether one was found.
     */
    public boolean deleteUser(String userName)
    {
        for( int i = 0; i < getUsersCount(); i++ )
        {
            ServerUser su = getUser(i);
            if ( su.getName().equals(userName) )
            {
                x_users.remove(i);
                return true;
            }
        }
        return false;
    }
    
    public DatabaseConfig getDbCfg()
    {
        return x_dbConfig;
    }

    public Vector getDataExchangeIps()
    {
        return x_dataExchange;
    }
    public void setDataExchangeIps(Vector v)
    {
        x_dataExchange = v;
    }
    public int getDataExchangeIpsCount()
    {
        synchronized(x_dataExchange)
        {
            return x_dataExchange.size();
        }
    }
    public Ips2Bind getDataExchangeIps(int idx)
    {
        synchronized(x_dataExchange)
        {
            return x_dataExchange.elementAt(idx);
        }
    }
    public void addDataExchangeIps(Ips2Bind su)
    {
        synchronized(x_dataExchange)
        {
            x_dataExchange.add(su);
       }
    }
    public void deleteDataExchangeIpsr(int idx)
    {
        synchronized(x_dataExchange)
        {
            x_dataExchange.remove(idx);
        }
    }
    
    public int getSocketTimeout()
    {
        synchronized(this)
        {
            return x_socketTimeout;
        }
    }
    
    public boolean getDebugInputSave()
    {
        synchronized(this)
        {
            return x_debugInputSave;
        }
    }

    public boolean getDebugOutputSave()
    {
        synchronized(this)
        {
            return x_debugOutputSave;
        }
    }

    public void setSocketTimeout(int _socketTimeout)
    {
        synchronized(this)
        {
            x_socketTimeout = _socketTimeout;
        }
    }
    
    public String getSssFolderName()
    {
        return x_sssFolder;
    }
    public void setSssFolderName(String name)
    {
        x_sssFolder = name;
    }

    public long getTotalClientsThreadsRunnedTime()
    {
        return x_totalClientsThreadsRunnedTime;
    }
    public void addTotalClientsThreadsRunnedTime(long time)
    {
        x_totalClientsThreadsRunnedTime += time;
    }
    public long getTotalClientsThreadsRunned()
    {
        return x_totalClientsThreadsRunned;
    }
    public void addTotalClientsThreadsRunned(long cnt)
    {
        x_totalClientsThreadsRunned += cnt;
    }
    public long getStartTime()
    {
        return x_startTime;
    }
    public long getUpTime()
    {
        return System.currentTimeMillis() - x_startTime;
    }

    /**
     * The vector's lock is held for the whole search and removal; the helper methods lock the same
     * vector again, which Java monitors allow. Matching uses Ips2Bind.equal, and the outcome is
     * logged at level 1 through the given client.
     */
    public void removeDataExchangeIps(Ips2Bind ips, LogClient lc)
    {
        synchronized(x_dataExchange)
        {
            for( int i = 0; i < getDataExchangeIpsCount(); i++ )
            {
                Ips2Bind ipsold = getDataExchangeIps(i);
                if ( ipsold.equal(ips) )
                {
                    deleteDataExchangeIpsr(i);
                    lc.log(1, "Data exchange ip:port=" + ips + " has been removed from config");
                    return;
                }
            }
            lc.log(1, "Unable to find Data exchange ip:port=" + ips + " in config"); 
        }
    }
        
    // uniq id works
    public int getNextUniqId(int IDid)
    {
        synchronized(x_idp)
        {
            return x_idp.getNextId(IDid);
        }
    }
    public void setInitialValueForUniqId(int IDid, int newId)
    {
        synchronized(x_idp)
        {
            x_idp.setInitialValue(IDid, newId);
        }
    }
    public boolean isDisableTVImageSync() {
    	return x_disableTVImageSync;
    }
    public int getCurrentId(int IDid)
    {
        synchronized(x_idp)
        {
            return x_idp.getCurrentId(IDid);
        }
    }
    public int getMaxIdsCount()
    {
        synchronized(x_idp)
        {
            return x_idp.getMaxIdsCount();
        }
    }
    // available commands process works
    
    void initCommands()
    {
        x_availCommands = new Hashtable<Integer, CommandProcessor>();
        addCommands(new String[] {
                "UnknownCommandsProcessor",
                "DBDeleteResponses",
                "DBGetObjectList",
                "DBGetProjectsList",
                "DBGetResponse",
                "DBPostResponses",
                "ESAssociateResponse",
                "ESEndOfPost",
                "ESGetSurveyList",
                "ESGetSurveyStructure",
                "ESPostData",
                "ESRequestData",
                "ESRequestDataList",
                "ESResponseRetrieved",
                "ESSubscribe",
                "ESSubscriptionStatus",
                "ESUnassociateResponse",
                "ESUnsubscribe",
                "ISGeneratePassword",
                "ISGetSessionPassword",
                "MCGeneratePassword",
                "MCGetActivityLog",
                "MCGetLogData",
                "MCGetLogsList",
                "MCGetServerConfig",
                "MCGetStatus",
                "MCPauseServer",
                "MCPing",
                "MCRestartServer",
                "MCResumeServer",
                "MCSetServerConfig",
                "MCTestIpPort",
                "OCSecurityRequest",
                "PasswordGenerator",
                "SBCheckForUpdates",
                "SBClearTableVariableData",
                "SBForceReloadImage",
                "SBGetDbiRelatedInfo",
                "SBGetProject",
                "SBGetProjectsList",
                "SBGetSurvey",
                "SBGetSurveyForDbi",
                "SBGetTableVariableData",
                "SBLockProject",
                "SBLockSurvey",
                "SBRunCustomReport",
                "SBSaveProject",
                "SBSaveSurvey",
                "SBSaveTableVariableData",
                "SBSearch",
                "SBUnlockProject",
                "SBUnlockSurvey",
                "SBUserLogin",
                "UCAddActivityLog",
                "UCChangePassword",
                "UCConfirmation",
                "UCCreateTableVarDatabase",
                "UCDeviceLog",
                "UCEndOfSession",
                "UCGetObjectList",
                "UCGetProject",
                "UCGetResponse",
                "UCGetSurvey",
                "UCGetTableVarDatabase",
                "UCGetTableVariableData",
                "UCPostResponses",
                "UCReportRequestResult",
                "UCReportViewRequest",
                "UCRunPlugin",
                "UCSaveTableVariableData",
                "WCAttach",
                "WCAttachDelete",
                "WCAttachGet",
                "WCAttachUpdate",
                "WCClearTableVariableData",
                "WCCreateTableVarDatabase",
                "WCDeleteProject",
                "WCDeleteResponse",
                "WCForceReloadImage",
                "WCGetAttachedList",
                "WCGetDeletedResponsesList",
                "WCGetDevicesList",
                "WCGetProject",
                "WCGetProjectsList",
                "WCGetResponse",
                "WCGetResponseVersionsList",
                "WCGetSurvey",
                "WCGetSurveysWithDeletedResponses",
                "WCGetTableVariableData",
                "WCLoadProjectProperty",
                "WCPostResponses",
                "WCPurgeDeletedResponses",
                "WCReportRequestResult",
                "WCReportViewRequest",
                "WCRequestDataList",
                "WCResponseRetrieved",
                "WCRestoreResponse",
                "WCRunPlugin",
                "WCSaveProject",
                "WCSaveProjectProperty",
                "WCSaveTableVariableData",
                "WCSetActiveResponseVersion",
                "WCSSSRequest",
                "WCSSSRequestData",
                "WCStopReport",
                "WCSubscribe",
                "WCSubscriptionStatus",
                "WCUnsubscribe",
                "WCUpdateDevicesList",
                "WCUpdateResponseData",
                "WCUserLogin"
        });
    }
    
    /**
     * Each name is resolved inside the commands package and instantiated through its public
     * no-argument constructor; the processor that reports itself as the unknown-command handler
     * also becomes the fallback for unrecognised tags.
     */
    void addCommands(String[] commandsList)
    {
        for( int i = 0; i < commandsList.length; i++ )
        {
            try
            {
                Class c = Class.forName("com.gb.ap4.server.commands." + commandsList[i]);
                Constructor cons = c.getConstructor();
                CommandProcessor cmd = (CommandProcessor)cons.newInstance();
                addCommands(cmd);
                if ( cmd.isUnknownCommandProcessor() )
                {
                    x_unknownCommandProcessor = cmd;
                }
            }
            catch( Exception ex )
            {
                Log.log(1, "Unable to load command " + commandsList[i] + " : " + ex.getMessage());
            }
        }
    }
    
    void addCommands(CommandProcessor cp)
    {
        x_availCommands.put(new Integer(cp.getCommandId()), cp);
    }
    void removeCommands(CommandProcessor cp)
    {
        removeCommands(cp.getCommandId());
    }
    void removeCommands(int commandId)
    {
        x_availCommands.remove(new Integer(commandId));
    }
    
    /**
     * Falls back to the unknown-command processor for unregistered tags, logging the tag at level
     * 3 when asked; the result is still null when that fallback failed to load.
     */
    public CommandProcessor getCommandProcessor(int cmdTag, boolean isLogUnknown, LogClient lc)
    {
        CommandProcessor cp = x_availCommands.get(new Integer(cmdTag));
        if ( cp == null )
        {
            if ( isLogUnknown )
            {
                lc.log(3, "Unknown command with tag=" + cmdTag);
            }
            cp = x_unknownCommandProcessor;
        }
        return cp;
    }
    /**
     * Returns null for an unregistered tag, with no fallback.
     */
    public CommandProcessor getCommandProcessor(int cmdTag)
    {
        return x_availCommands.get(new Integer(cmdTag));
    }

    public Iterator<CommandProcessor> getAvailableCommandsIterator()
    {
        return x_availCommands.values().iterator();
    }
    
    public int getMyIpCount()
    {
        return x_myIps.size();
    }
    /**
     * Out-of-range indexes, including any index when no local address was found, return the
     * loopback address.
     */
    public String getMyIp(int idx)
    {
        if ( idx < 0 || idx >= x_myIps.size() )
        {
            return "127.0.0.1";    
        }
        return (String) x_myIps.elementAt(idx);
    }
    
    //Update Products work
    public ProductsUpdateWork getUpdateProductsWork()
    {
    	return x_productUpdate;
    }
    
    
    //Plugin functions
    
    public boolean isPluginRunned(String name)
    {
        PluginInfo pi = x_runnedServerPlugins.get(name);
        if ( pi == null )
        {
            return false;
        }
        return true;
    }
    
    
    /**
     * Instantiates and initialises plugins in ini order. A class that cannot be loaded is logged
     * and skipped. During initPlugin the log component name is set to the plugin's alias and
     * restored afterwards. The instance is stored before initPlugin runs, so a plugin whose
     * initialisation throws still counts as instantiated for findPlugin and findPluginsByType.
     */
    void initPlugins(Server s)
    {
        Iterator<PluginInfo> it = x_runnedServerPluginsList.iterator();
        while( it.hasNext() )
        {
            PluginInfo pi = it.next();
            String className = pi.getClassName();

            Log.log(1, "Loading plugin with className=" + className);
            Class<?> c;
            try
            {
                c = Class.forName(className);
            }
            catch( Throwable e )
            {
                Log.log(1, "Loading plugin '" + className + "' failed: Unable to load class :" + e.getMessage());
                continue;
            }
            // outside try to avoid loosing old name
            String oldName = Log.x_componentName.get();
            try
            {
                Constructor<?> cons = c.getConstructor();
                ServerPlugin sp = (ServerPlugin) cons.newInstance();
                Log.log(1, "Instance created");
                pi.setInstance(sp);
                Log.log(1, "Init plugin : " + pi.getAlias() + " [" + pi.getClassName() + "]");
                Log.x_componentName.set(pi.getAlias());
                sp.initPlugin(s, pi, "<unknown>");
            }
            catch( Throwable ex )
            {
                Log.error("Loading plugin '" + className + "' failed: " + ex.getMessage(), ex);
            }
            finally
            {
                Log.x_componentName.set(oldName);
            }
        }
    }
    
    /**
     * Throws when the alias is unknown or its plugin was never instantiated by initPlugins.
     */
    public ServerPlugin findPlugin(String pluginName)
    	throws PluginNotFoundException
    {
        PluginInfo pi = x_runnedServerPlugins.get(pluginName);
        if ( pi == null || pi.getInstance() == null )
        {
            throw new PluginNotFoundException(pluginName);
        }
        return pi.getInstance();
    }

    /**
     * A plugin matches only when it has every bit of the requested type; for example type 6
     * matches a plugin of type 7 but not one of type 4, and type 0 matches every instantiated
     * plugin.
     */
    public Vector<ServerPlugin> findPluginsByType(int pluginType)
    {
        Vector<ServerPlugin> ret = new Vector<ServerPlugin>();
        Collection<PluginInfo> coll = x_runnedServerPlugins.values();
        Iterator<PluginInfo> it = coll.iterator();
        while( it.hasNext() )
        {
            PluginInfo pi = it.next();
            if ( pi.getInstance() == null )
            {
                continue;
            }
            if ( (pi.getInstance().getPluginType() & pluginType) == pluginType )
            {
                ret.add(pi.getInstance());
            }
        }
        return ret;
    }

    
    public int getCacheSize()
    {
        return x_cacheSize;
    }
    public void setCacheSize(int val)
    {
        x_cacheSize = val;
    }
    
    public String getUpdateProductsFolder()
    {
        return x_updateProductsFolder;
    }
    public void setUpdateProductsFolder(String val)
    {
        x_updateProductsFolder = val;
    }

    public UserAuthentication getUserAuthenticationModule()
    {
        return x_userAuth;
    }
    
    public String getClusterNodeName()
    {
        return x_clusterNodeName;
    }
    public boolean isMaster()
    {
        return x_isMaster;
    }
    public void switchToMasterMode()
    {
        x_isMaster = true;
    }
  
    public String getLangFile()
    {
        return x_langFile;
    }
    public void setLangFile(String val)
    {
    	x_langFile = val;
    }
    
    public String getLangFileName()
    {
        return x_langFileName;	
    }
    
    public void setLangFileName(String name)
    {
    	x_langFileName = name;
    }
    
    public String getLangFileEncoding()
    {
        return x_langFileEncoding;	
    }
    
    public void setLangFileEncoding(String val)
    {
    	x_langFileEncoding = val;
    }
    
    public Language getLanguage()
    {
        return x_language;
    }
    
    public void initLanguage()
    {
        x_language = new Language(getLangFile(), getLangFileEncoding());
    }
    
    public License getLicense()
    {
        return x_license;
    }
    
    public boolean getGenerateLicense()
    {
    	return x_generateLicense;
    }
    
    public boolean getNotRunCommonTasks()
    {
    	return x_doNotRunCommonTasks;
    }
    
    public String getResponseRemovalScanIterval()
    {
        return x_responseRemovalScanIterval;
    }
    public void setResponseRemovalScanIterval(String val)
    {
    	x_responseRemovalScanIterval = val;
    }

    public String getTvRemovalScanIterval()
    {
        return x_tvRemovalScanIterval;
    }
    public void setTvRemovalScanIterval(String val)
    {
    	x_tvRemovalScanIterval = val;
    }
    
    public Iterator getTVThresholdsIterator()
    {
        return x_tvThresholds.iterator();
    }
    public Vector getTVThresholdsVector()
    {
        return x_tvThresholds;
    }
    public void setTVThresholdsVector(Vector v)
    {
        x_tvThresholds = v;
    }
    
    public long getTvMaxDeletedRowKeep()
    {
        return x_tvMaxDeletedRowKeep;
    }
    public void setTvMaxDeletedRowKeep(long val)
    {
    	x_tvMaxDeletedRowKeep = val;
    }
    
    public long getNextDayafterStartDay()
    {
    	return x_nextDayafterStartDay;
    }
    
    /**
     * Sets the start day's clock to 00:01:00.000 and adds one day; a start at 15:30 gives 00:01
     * the next day, and a start at 00:00:30 also gives the next day's 00:01, not the same day's.
     */
    void calculateNextDayTime()
    {
    	GregorianCalendar gc = new GregorianCalendar();
    	gc.setTimeInMillis(x_startTime);
    	gc.set(Calendar.HOUR_OF_DAY, 0);
    	gc.set(Calendar.MINUTE, 1);
    	gc.set(Calendar.SECOND, 0);
    	gc.set(Calendar.MILLISECOND, 0);
    	//next day
    	gc.add(Calendar.DAY_OF_YEAR, 1);
    	x_nextDayafterStartDay = gc.getTimeInMillis();
    }
    
    /**
     * Runs when log system 1 opens a new file and writes a header listing every configured plugin
     * by class name, alias and ini name, sorted by alias, followed by a separator line of "+"
     * characters. Write errors are ignored so a header failure never stops logging.
     */
    @Override
    public void logWasOpened(File newLogFile, LICommonLog log, BufferedWriter bw)
    {
        Enumeration en = x_runnedServerPlugins.keys();
        Vector<String> aliass = new Vector();
        try
        {
            bw.write("++ List of executed plugins: ");
            bw.newLine();
            while( en.hasMoreElements() )
            {
                String alias = (String) en.nextElement();
                aliass.add(alias);
            }
            Collections.sort(aliass);
            Iterator<String> it = aliass.iterator();
            while( it.hasNext() )
            {
                String alias = it.next();
                PluginInfo pi = x_runnedServerPlugins.get(alias);
                if ( pi == null )
                {
                    continue;
                }
                bw.write("++ \t" + pi.getClassName() + ", " + alias + ", Ini name = " + pi.getIniName());
                bw.newLine();
            }
            bw.write(StrUtil.adjustString("+", 118, (byte) '+'));
            bw.newLine();
            bw.flush();
        }
        catch( Exception ex )
        {
        }
    }
    
    public SmtpConfiguration getSmtpConfig()
    {
		return x_smtpConfig;
	}
    public void setSmtpConfig(SmtpConfiguration smtpConfig)
    {
		x_smtpConfig = smtpConfig;
	}

    public long getOriginalIniFileTimestamp()
    {
        return x_originalIniFileTimestamp;
    }

    public void setOriginalIniFileTimestamp(long originalIniFileTimestamp)
    {
        this.x_originalIniFileTimestamp = originalIniFileTimestamp;
    }

    public String getOriginalIniFilename()
    {
        return x_originalIniFilename;
    }

	/**
	 * Holds the SMTP settings and applies them to a commons-mail Email. The old style (no
	 * SmtpServer section) reads only the host from Common/SmtpServer and keeps the built-in
	 * defaults; the new style reads every value from the SmtpServer section, where -1 or null
	 * means the key was absent.
	 */
	public static class SmtpConfiguration
	{
		private String x_smtpHost;
		private int x_smtpPort;
		private int x_socketTimeout;
		private boolean x_ssl;
		private int x_sslSmtPort;
		private boolean x_tls;
		private String x_username;
		private String x_password;

		private boolean x_oldStyleConfig;
		
		public SmtpConfiguration(IniWork iw)
		{
			x_oldStyleConfig = !iw.isSectionExists("SmtpServer");
			
			x_smtpPort = 25;
			x_socketTimeout = 60*1000;
			x_ssl = false;
			x_sslSmtPort = 465;
			x_tls = false;
			x_username = null;
			x_password = null;

			if ( x_oldStyleConfig )
			{
				x_smtpHost = iw.getStringProperties("Common", "SmtpServer");
			}
			else
			{
				x_smtpHost = iw.getStringProperties("SmtpServer", "Host", null);
				// Missing numeric keys become -1, which configureEmail treats as "leave the
				// library default".
				x_smtpPort = iw.getIntProperties("SmtpServer", "SmtpPort", -1);
				x_socketTimeout = iw.getIntProperties("SmtpServer", "SocketTimeout", -1);
				x_ssl = iw.getBooleanProperties("SmtpServer", "SSL");
				x_sslSmtPort = iw.getIntProperties("SmtpServer", "SslSmtpPort", -1);
				x_tls = iw.getBooleanProperties("SmtpServer", "TLS");
				x_username = iw.getStringProperties("SmtpServer", "Username", null);
				x_password = iw.getStringProperties("SmtpServer", "Password", null);
			}
		}

		/**
		 * A null Email is ignored. Old-style configurations set only the host name; otherwise each
		 * numeric setting is applied only when not -1, SSL and TLS are always set, and
		 * authentication is set when either the user name or the password is present.
		 */
		public void configureEmail(Email em)
		{
			if ( em == null )
				return;

			em.setHostName(x_smtpHost);
			if ( x_oldStyleConfig )
				return;

			if ( x_smtpPort != -1 )
				em.setSmtpPort(x_smtpPort);
			if ( x_socketTimeout != -1 )
				em.setSocketTimeout(x_socketTimeout);
			em.setSSL(x_ssl);
			if ( x_sslSmtPort != -1 )
				em.setSslSmtpPort("" + x_sslSmtPort);
			em.setTLS(x_tls);
			if ( x_username != null || x_password != null )
				em.setAuthentication(x_username, x_password);
		}

		public String getSmtpHost()
		{
			return x_smtpHost;
		}
		public void setSmtpHost(String smtpHost)
		{
			x_smtpHost = smtpHost;
		}

		public int getSmtpPort()
		{
			return x_smtpPort;
		}
		public void setSmtpPort(int smtpPort)
		{
			x_smtpPort = smtpPort;
		}

		public int getSocketTimeout()
		{
			return x_socketTimeout;
		}
		public void setSocketTimeout(int socketTimeout)
		{
			x_socketTimeout = socketTimeout;
		}

		public boolean isSsl()
		{
			return x_ssl;
		}
		public void setSsl(boolean ssl)
		{
			x_ssl = ssl;
		}

		public int getSslSmtPort()
		{
			return x_sslSmtPort;
		}
		public void setSslSmtPort(int sslSmtPort)
		{
			x_sslSmtPort = sslSmtPort;
		}

		public boolean isTls()
		{
			return x_tls;
		}
		public void setTls(boolean tls)
		{
			x_tls = tls;
		}

		public String getUsername()
		{
			return x_username;
		}
		public void setUsername(String username)
		{
			x_username = username;
		}

		public String getPassword()
		{
			return x_password;
		}
		public void setPassword(String password)
		{
			x_password = password;
		}
	}
	
    /**
     * Re-reads a subset of settings from the main ini path only, without the backup fallback, and
     * does nothing when the file could not be read. Log level and verbosity are applied to both
     * log systems 0 and 1, which must already exist. Every command except the one with id 632
     * re-reads its own properties.
     */
    public void rereadChangedProperties()
    {
        IniWork iw = new IniWork(x_originalIniFilename);
    	if ( !iw.isPropertiesReaded() )
            return;
        
        //log activity
        if ( iw.isPropertyExists("Common", "ActivityLogActive") )
        {
        	x_activityLogActive = iw.getBooleanProperties("Common", "ActivityLogActive");
        }
        x_logLevel = iw.getIntProperties("Common", "LogLevel", x_logLevel);
        x_logVerbose = iw.getBooleanProperties("Common", "LogVerbose");
        LICommonLog cl = Log.findLogsystem(0);
        cl.setVerbose(x_logVerbose);
        cl.setLogLevel(x_logLevel);

        cl = Log.findLogsystem(1);
        cl.setVerbose(x_logVerbose);
        cl.setLogLevel(x_logLevel);

        // read command properties
        Iterator it = getAvailableCommandsIterator();
        while( it.hasNext() )
        {
            CommandProcessor cp = (CommandProcessor) it.next();
            if ( cp.getCommandId() == 632 )
                continue; 
            cp.readProperties(this, iw);
        }
    }

	public boolean isSkipRowCountOnGetObjectList()
	{
		return x_skipRowCountOnGetObjectList;
	}

	public String getCustomContextFolder()
	{
		return _customContextFolder;
	}

	public String getCustomContextUrl()
	{
		return _customContextUrl;
	}
    
}
