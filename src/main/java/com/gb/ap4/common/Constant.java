/*
 * Holds the constants shared across the application: charset and separator strings, file names,
 * device id prefixes, configuration section and key names, numeric codes for statuses, object
 * types, thread ids and editor modes, and bit flags for control properties and permitted
 * operations. There is no behaviour, and every field is static and final; only the suffix used to
 * build the user info property names is private. Some groups only make sense together: LANGUAGES
 * is indexed by the LANG_ codes, and SYSFIELD_FQN, SYSFIELD_NAMES and SYSFIELD_TYPES are parallel
 * arrays read at the same index. String and int literals are compile-time constants that Java
 * inlines into the classes using them, so changing one means recompiling those classes.
 * fileSeparator, pathSeparator and timeZone are not inlined; they are read from the running JVM
 * once, when the class is initialised.
 */
package com.gb.ap4.common;

import java.util.TimeZone;

public class Constant 
{
    /**
     * A class name stored as a plain string, so the class it names is not a compile-time
     * dependency of this one.
     */
    public static final String DEFAULT_SYNCSERVER_AUTHCLASS = "com.gb.ap4.server.userauth.syncserv.SyncServerAuthentication";
    
    /**
     * Always a carriage return followed by a line feed, whatever the platform's line.separator is,
     * so text built with it has the same line endings on every system.
     */
    public static final String NEWLINE           = "\r\n";
    public static final String SESSION_INFO_MARK = "+!+!+!+!+!+!+!+!+!+!+!+!+";
    
    // Charsets
    public static final String UTF16_CHARSET = "UTF-16LE";
    /**
     * Charset names in the form Java's charset lookup accepts; the UTF-16LE name above is
     * little-endian, and Java writes no byte order mark when encoding with it.
     */
    public static final String UTF8_CHARSET  = "UTF-8";
    public static final String UTF7_CHARSET  = "ISO-8859-1";
    
    // Platform information
    public static final String fileSeparator = System.getProperty("file.separator");
    /**
     * Both separators are read from system properties once, at class initialisation: for example
     * "/" and ":" on Unix-like systems, and a backslash and ";" on Windows.
     */
    public static final String pathSeparator = System.getProperty("path.separator");
    
    /**
     * Jar names are upper-case literals, so on a case-sensitive file system a lookup matches only
     * a file named in exactly this case.
     */
    public static final String AP4BUILDER_JARNAME    = "APWBUILDER.JAR";
    public static final String AP4SERVER_JARNAME     = "APWSERVER.JAR";
    
    
    /**
     * Bare file names with no folder part; a caller must join them to a directory, for example
     * with fileSeparator.
     */
    public static final String AP4BUILDER_CFGFILENAME ="AP4SurveyBuilder.cfg";
    public static final String SMMANAGER_INIFILENAME  ="SMConfig.cfg";
    public static final String PLUGINSINI_NAME        ="APWplugins.ini";
    
    // Plugins folder
    public static final String PLUGINS_FOLDER = "plugins";
    
    // List of supported languages and order of font names
    public static final String[] LANGUAGES =
                  { "Standard", "Japanese",  "Korean",  "Chinese"  };
    /**
     * These codes are indexes into LANGUAGES: LANG_KOREAN is 2 and LANGUAGES[2] is "Korean".
     * Reordering either the array or the codes breaks this pairing.
     */
    public static final int LANG_STANDARD = 0;
    public static final int LANG_JAPANESE = 1;
    public static final int LANG_KOREAN   = 2;
    public static final int LANG_CHINESE  = 3;
    /**
     * The font names are written as Unicode escapes, which keeps the source ASCII-only. They are
     * separate constants, not an array indexed by the LANG_ codes.
     */
    public static final String LANG_JAPANESE_FONTNAME = "\uff2d\uff33 \u30b4\u30b7\u30c3\u30af";

    public static final String LANG_CHINESE_FONTNAME  = "\u5b8b\u4f53";
    public static final String LANG_KOREAN_FONTNAME   = "\uad74\ub9bc";
    
    
    /**
     * No prefix value here or in the DEVICEID_PREFIX_ group is the start of another; for example
     * "WS" and "WEB" differ at the second letter, and "PT" and "PPC" do too. A startsWith test on
     * a device id therefore matches at most one distinct prefix value.
     */
    public static final String SB_DEVICEIDPREFIX    = "SB";
    public static final String DBE_DEVICEIDPREFIX   = "DBE";
    public static final String MANAGER_DEVICEIDPREFIX   = "MC";
    public static final String BXMLSENDER_DEVICEIDPREFIX   = "TST";
    public static final String PERFORMANCETEST_DEVICEIDPREFIX = "PT";
    public static final String CINGULARPLUGIN_DEVICEIDPREFIX  = "CIN";
    public static final String WEB_DEVICEIDPREFIX   = "WEB";
    public static final String WEBSERVICES_DEVICEIDPREFIX = "WS";
    public static final String COMMANDTESTER_DEVICEIDPREFIX = "CMDTEST";
    public static final String SLAVESERVER_DEVICEIDPREFIX = "SSC";
    public static final String INTERNALSENDER_DEVICEIDPREFIX =  "IS";
    // TimeZone
    public final static TimeZone timeZone=TimeZone.getDefault();


    // Processor type
    public static final int PROCESSOR_TYPE_INTEL = 0;
    /**
     * Each group numbers its codes from 0, so groups share values: PROCESSOR_TYPE_PALM and
     * PREVIEW_TYPE_TEMPLATEBUILDER are both 1. A code is only meaningful alongside the group it
     * came from.
     */
    public static final int PROCESSOR_TYPE_PALM  = 1;

    // Preview type
    public static final int PREVIEW_TYPE_SURVEYBUILDER  = 0;
    public static final int PREVIEW_TYPE_TEMPLATEBUILDER= 1;

    // Data association type
    public static final int DATAASSOCIATION_TYPE_STATIC = 0;
    public static final int DATAASSOCIATION_TYPE_DYNAMIC= 1;

    // Report status
    public static final int REPORT_STATUS_CREATED = 0;
    public static final int REPORT_STATUS_RUNNING = 1;
    public static final int REPORT_STATUS_DONE    = 2;
    /**
     * Report statuses run 0 to 3 with no gaps.
     */
    public static final int REPORT_STATUS_FAILED  = 3;
    
    /**
     * All of these are negative: -1 means no field, and -2 down to -12 name the system fields
     * listed in SYSFIELD_FQN, so EMPTY_FQN never equals any of them.
     */
    public static final int EMPTY_FQN                  = -1;
    public static final int REPORT_FQN_CREATEDBY       = -2;
    public static final int REPORT_FQN_CREATEDON       = -3;
    public static final int REPORT_FQN_MODIFIEDBY      = -4;
    public static final int REPORT_FQN_MODIFIEDON      = -5;
    public static final int REPORT_FQN_STARTTIME       = -6;
    public static final int REPORT_FQN_ENDTIME         = -7;
    public static final int REPORT_FQN_CREATORDEVICEID = -8;
    public static final int REPORT_FQN_MODIFIEDDEVICEID= -9;
    public static final int REPORT_FQN_UPLOADON        = -10;
    public static final int REPORT_FQN_RESPONSEID      = -11;
    public static final int REPORT_FQN_RESPONSEHEADERID= -12;
    
    /**
     * SYSFIELD_FQN, SYSFIELD_NAMES and SYSFIELD_TYPES each hold 11 entries, read at the same
     * index. Index 0 pairs REPORT_FQN_CREATEDBY (-2) with "Created by" and type 34, and index 10
     * pairs -12 with "Response Header ID" and 34. In this array the entry at index i is -(i + 2).
     * Adding or reordering a system field must be done in all three arrays in step.
     */
    public static final int SYSFIELD_FQN[]= new int[] {
                                                       REPORT_FQN_CREATEDBY, REPORT_FQN_CREATEDON, REPORT_FQN_MODIFIEDBY, 
                                                       REPORT_FQN_MODIFIEDON, REPORT_FQN_STARTTIME, REPORT_FQN_ENDTIME,
                                                       REPORT_FQN_CREATORDEVICEID, REPORT_FQN_MODIFIEDDEVICEID,
                                                       REPORT_FQN_UPLOADON, REPORT_FQN_RESPONSEID, REPORT_FQN_RESPONSEHEADERID
                                                     }; 

    /**
     * Java allows the comma after the last name and adds no element for it, so this array still
     * has 11 entries to match SYSFIELD_FQN.
     */
    public static final String SYSFIELD_NAMES[]=new String[] {
                                                              "Created by", "Created on","Modified by", "Modified on", "Start time", 
                                                              "End time", "Created Deviice ID", "Modified Device ID", "Uploaded On",
                                                              "Response ID", "Response Header ID",
                                                             };
    // Field types of the system fields
    public static final int SYSFIELD_TYPES[]=new int[] {                                                             
                                                              34, 47, 
                                                              34, 47, 
                                                              47, 47,
                                                              30, 30,
                                                              47, 34,
                                                              34
                                                        };     
    /**
     * At -99999 this is lower than every other int constant in the class, including the negative
     * field numbers and tab stop values.
     */
    public static final int REPORT_SYSTEMFORM_SEQUENCE  = -99999;
    // WindowsTable
    public static final int INTERNAL_FRAME_PROPORTION_2_DESKTOP   = 80;
    public static final int INTERNAL_FRAME_CASCADE_DX             = 25;
    public static final int INTERNAL_FRAME_CASCADE_DY             = 25;

    // Layout names
    public static final int LAYOUT_NAME_MAXLEN          = 32;
    
    // Survey names
    public static final int SURVEY_NAME_MAXLEN          = 128;

    // Dataset ids
    public static final int START_DATASET_ID          = 100;
    /**
     * Ids for datasets, screens and controls all start at 100. MAX_CONTROLS_ON_SCREENS_ID is
     * 32768, two to the fifteenth, which leaves 32668 values between the start and the maximum.
     */
    public static final int START_SCREENS_ID          = 100;
    public static final int START_CONTROLS_ON_SCREENS_ID   = 100;
    public static final int MAX_CONTROLS_ON_SCREENS_ID   = 32768;
    
    // Survey management
    public static final int SURVEY_DATA_CHUNKSIZE = 7900;
    /**
     * Chunk sizes differ by store: survey data and response attachments use 7900, response and
     * recycle bin data use 8000, and DBI data uses 7700. Each is its own constant, so changing one
     * leaves the others unchanged.
     */
    public static final int SURVEY_PUBLISHEDDATA_CHUNKSIZE = 7900;

    // Response database
    public static final int RESPONSE_DATA_INITIALSIZE = 768;
    /**
     * The initial response data size of 768 is well below the 8000 chunk size used for the same
     * data.
     */
    public static final int RESPONSE_DATA_CHUNKSIZE = 8000;
    public static final int RESPONSERECYCLEBIN_DATA_CHUNKSIZE = 8000;
    public static final int RESPONSE_ATTACH_CHUNKSIZE = 7900;

    // DBILayer
    public static final int DBIDATA_CHUNKSIZE = 7700;

    // Survey statuses
    public static final int SURVEY_STATUS_DEVELOP   = 0;
    public static final int SURVEY_STATUS_PUBLISH   = 1;
    
    // Recent Surveys
    public static final int MAX_RECENTSURVEYS_COUNT = 20;

    // Survey flags
    public static final int SURVEY_FLAG_NONE                       = 0x0000;
    
    // Config file section and parameter names
    public static final String COMMON_SECTIONNAME                        = "Common";
    /**
     * Key names within the Common section. The string value is what appears in a configuration
     * file, so if a value here changes, files written with the old key no longer match it.
     */
    public static final String COMMON_CLUSTERNODENAME                    = "ClusterNodeName";
    public static final String COMMON_SHUTDOWNFILE_NAME                  = "Shutdownfile";
    public static final String COMMON_TIMEOUTONEXIT_NAME                 = "TimeoutOnExit";
    public static final String COMMON_TRANSACTIONFOLDER_NAME             = "TransactionFolder";
    public static final String COMMON_TMPFOLDER_NAME                     = "TmpFolder";
    public static final String COMMON_LOGMAXAGE_NAME                     = "LogMaxAge";
    public static final String COMMON_RESPONSEREMOVALSCANINTERVAL_NAME   = "ResponseRemovalScanIterval";
    public static final String COMMON_TVREMOVALSCANINTERVAL_NAME         = "TVRemovalScanIterval";
    public static final String COMMON_LOGAUTOARCHIVEREMOVEONLY_NAME      = "LogAutoarchiveRemoveOnly";
    public static final String COMMON_SAVEALLTRANSACTIONS_NAME           = "SaveAllTransactions";
    public static final String COMMON_LOGPATH_NAME                       = "LogPath";
    public static final String COMMON_LOGLEVEL_NAME                      = "LogLevel";
    public static final String COMMON_LOGVERBOSE_NAME                    = "LogVerbose";
    public static final String COMMON_PRODUCTSUPDATEFOLDER_NAME          = "ProductsUpdateFolder";
    public static final String COMMON_SERVERNAME_NAME                    = "ServerName";
    public static final String COMMON_SERVERMODE_NAME                    = "ServerMode";
    public static final String COMMON_ID_PREFFIX                         = "ID";
    public static final String COMMON_CACHESIZE_NAME                     = "CacheSize";
    public static final String COMMON_SSSFOLDER_NAME                     = "SSSFolder";
    public static final String COMMON_WINPOSX                            = "PosX";
    public static final String COMMON_WINPOSY                            = "PosY";
    public static final String COMMON_WINWIDTH                           = "Width";
    public static final String COMMON_WINHEIGHT                          = "Height";
    public static final String COMMON_SMTPSERVER                         = "SmtpServer";
    public static final String COMMON_ACTIVITYLOGACTIVE                  = "ActivityLogActive";
    public static final String COMMON_LANGFILE                           = "LangFile";
    public static final String COMMON_LANGFILEENCODING                   = "LangFileEncoding";
    public static final String COMMON_TVDATAIMAGERANGE_NAME              = "TVDataImageRange";
    public static final String COMMON_TVMAXDELETEDROWKEEP_NAME           = "TVMaxDeletedRowKeep";
    


    // SMTP section
    public static final String SMTP_SECTIONNAME            = "SmtpServer";
    /**
     * The section name "SmtpServer" is the same text as the key COMMON_SMTPSERVER. Keys such as
     * "SSL" and "SocketTimeout" also appear in DataExchange, so a key is identified only together
     * with its section.
     */
    public static final String SMTP_HOST                   = "Host";
    public static final String SMTP_SMTPPORT               =  "SmtpPort";
    public static final String SMTP_SOCKETTIMEOUT          = "SocketTimeout";
    public static final String SMTP_SSL                    = "SSL";
    public static final String SMTP_SSLSMTPPORT            = "SslSmtpPort";
    public static final String SMTP_TLS                    = "TLS";
    public static final String SMTP_USERNAME               = "Username";
    public static final String SMTP_PASSWORD               = "Password";

    
    // User section
    
    public static final String USERS_SECTIONNAME           = "Users";
    public static final String USERS_USERNAME_NAME         = "UserName";
    public static final String USERS_USERPWD_NAME          = "UserPwd";
    public static final String USERS_USERSEC_NAME          = "UserSecurity";
    
    public static final String USERS_RIGHT_USER_S          = "user";
    public static final String USERS_RIGHT_ADMIN_S         = "admin";
    
    // DataExchange section
    public static final String DATAXCH_SECTION_NAME              = "DataExchange";
    public static final String DATAXCH_BINDIP_NAME               = "BindIp";
    public static final String DATAXCH_BINDPORT_NAME             = "BindPort";
    public static final String DATAXCH_SSL_NAME                  = "SSL";
    public static final String DATAXCH_SSL_KEYSTOREFILE_NAME     = "SSLKeystoreFile";
    public static final String DATAXCH_SSL_KEYSTOREPASSWORD_NAME = "SSLKeystorePassword";
    public static final String DATAXCH_SSL_KEYPASSWORD_NAME      = "SSLKeyPassword";
    public static final String DATAXCH_SOCKETTIMEOUT_NAME        = "SocketTimeout";
    public static final String DATAXCH_DEFAULTPORT_NAME          = "DefaultPort";
    public static final String DATAXCH_DEBUGINPUTSAVE            = "DebugInputDataSave";
    public static final String DATAXCH_DEBUGOUTPUTSAVE           = "DebugOutputDataSave";
    


    // StatusExchange section
    public static final String STATXCH_SECTION_NAME         = "StatusExchange";
    /**
     * Every StatusExchange key repeats the section name at its start, for example
     * "StatusExchangePort". DataExchange keys such as "BindPort" do not.
     */
    public static final String STATXCH_PORT_NAME            = "StatusExchangePort";
    public static final String STATXCH_SENDINTERVAL_NAME    = "StatusExchangeSendInterval";
    public static final String STATXCH_NUMINTERVALS2CHANGESTATUS_NAME = "StatusExchangeNumIntervals2ChangeStatus";
    public static final String STATXCH_IP_NAME              = "StatusExchangeIp";
    public static final String STATXCH_BROADCASTIP_NAME     = "StatusExchangeBroadcastIp";
        
    // UserAuth section
    public static final String AUTH_SECTIONNAME = "UserAuth";
    public static final String AUTH_MODENAME    = "Mode";

    // DatabasePool section
    public static final String DATABASEPOOL_SECTION_NAME                   = "DatabasePool";
    public static final String DATABASEPOOL_RESCANINTERVAL_NAME            = "RescanInterval";
    public static final String DATABASEPOOL_MINIDLECOUNT_NAME              = "MinIdleCount";
    public static final String DATABASEPOOL_MAXIDLECOUNT_NAME              = "MaxIdleCount";
    public static final String DATABASEPOOL_MAXSESSIONINACTIVE_NAME        = "MaxSessionInactive";
    public static final String DATABASEPOOL_SESSOPENDELTA_NAME             = "SessOpenDelta";
    public static final String DATABASEPOOL_SQL2CHECK_NAME                 = "Sql2check";

    // ServerCommands section
    public static final String COMMANDS_SECTION_NAME       = "ServerCommands";
    public static final String COMMANDS_TRANSACTIONPROP_NAME   = "Transaction";
    public static final String COMMANDS_LOG_NAME   = "Log";
    public static final String COMMANDS_TRANSACTIONPROP_INCOMINGON      = "I";
    public static final String COMMANDS_TRANSACTIONPROP_OUTGOINGON      = "O";
    public static final String COMMANDS_TRANSACTIONPROP_ACTIVITYLOG     = "A";

    // ServerPlugins section
    public static final String PLUGINS_SECTION_NAME_OLD     = "ServerPlugins";
    /**
     * Two plugin section names are defined, "ServerPlugins" and "Plugins", next to the entry key
     * "Plugin".
     */
    public static final String PLUGINS_SECTION_NAME     = "Plugins";
    public static final String PLUGINS_PLUGIN_NAME     = "Plugin";


    // MPOSMode section
    public static final String MPOSMODE_SECTIONNAME            = "MPOS";
    public static final String MPOSMODE_MPOSMODE               = "MposMode";
    public static final String MPOSMODE_MPOSMODEEXCLUDEDCUSTOMERS     = "ExcludedCustomers";
    public static final String MPOSMODE_MPOSMODEINCLUDEDCUSTOMERS     = "IncludedCustomers";


    // Server status constants
    public static final int SS_STATUS_INITED  = 0;
    /**
     * Server lifecycle codes are numbered 0 to 3, so a test such as status >= SS_STATUS_STOPPING
     * covers both stopping and ended.
     */
    public static final int SS_STATUS_RUNNING = 1;
    public static final int SS_STATUS_STOPPING= 2;
    public static final int SS_STATUS_ENDED   = 3;

    public static final int SS_EXCHANGE_STATUS_RUN  = 0;
    public static final int SS_EXCHANGE_STATUS_STOP = 1;

    // Server thread ids
    public static final int THREAD_ID_SERVERPLUGINS = 1;
    /**
     * Thread ids run from 1 to 12, each used once; TMPTABLE_REPORT_ID takes 6 within this
     * sequence.
     */
    public static final int THREAD_ID_SERVER_EXCEPTION_ID = 2;
    public static final int THREAD_ID_TRANSACTION_ARCHIVING = 3;
    public static final int THREAD_ID_DBPOOL_MANAGER = 4;
    public static final int THREAD_ID_NUMBER_EPIRED_REPORT_REMOVER = 5;
    public static final int TMPTABLE_REPORT_ID = 6;
    public static final int THREAD_ID_NUMBER_STATUSEXCHANGE_RECEIVER = 7;
    public static final int THREAD_ID_NUMBER_STATUSEXCHANGE_SENDER   = 8;
    public static final int THREAD_ID_NUMBER_SHUTDOWN_HOOK            = 9;
    public static final int THREAD_ID_NUMBER_REQUEST_RECEIVER         = 10;
    public static final int THREAD_ID_NUMBER_REQUEST_RECEIVER_CLIENT_THREAD = 11;
    public static final int THREAD_ID_NUMBER_TABLEVARIABLE_LOADER = 12;
    // PPC Server types
    public static final int SERVERTYPE_REQUEST_PROCESSOR=0;
    
    // Server statuses
    public static final int SERVERSTATUS_UNKNOWN          =0;
    public static final int SERVERSTATUS_PROBABLYRUNNING  =1;
    public static final int SERVERSTATUS_RUNNING          =2;
    
    // Documents status bar label name
    public static final String ADDITIONAL_STATUSBAR_LABEL_NAME = "ADDLABEL";
    
    /**
     * Edit panel modes and GUI edit panel modes both reuse 0 and 1, so a mode value has to be kept
     * with its own group.
     */
    public static final int EDITPANEL_MODE_GUI = 0;
    public static final int EDITPANEL_MODE_SCRIPT = 1;
    
    public static final int GUIEDITPANEL_MODE_EDIT   = 0;
    public static final int GUIEDITPANEL_MODE_TEST   = 1;
    public static final int GUIEDITPANEL_MODE_SELECT = 2;
    
    /**
     * From lowest to highest the layers are: ruler 1800, group border 1900, objects 2000,
     * selection 2100, tab stops 2200 and drag 3000. The gaps of 100 or more leave room for new
     * layers between existing ones.
     */
    public static final int LAYER_OBJECTS           = 2000;
    public static final int LAYER_GROUPBORDER       = 1900;
    public static final int LAYER_RULER             = 1800;
    public static final int LAYER_SELECTION_OBJECTS = 2100;
    public static final int LAYER_TABSTOP_OBJECTS   = 2200;
    public static final int LAYER_DRAG              = 3000;
    
    // Script macros
    public static final String SCRIPT_HANDLER_MACRO       = "handler";
    /**
     * The macro openers end in "(" and SCRIPT_MACRO_END closes them, so a dataset reference reads
     * "$DS(" + text + ")". SCRIPT_HANDLER_MACRO has no parenthesis.
     */
    public static final String SCRIPT_CTL_MACRO           = "$CTL("; 
    public static final String SCRIPT_DATASET_MACRO       = "$DS(";
    public static final String SCRIPT_FORM_MACRO          = "$FRM(";
    public static final String SCRIPT_MACRO_END           = ")";
    
    // Control property flags
    public static final int PROPERTY_FLAG_NONE                   = 0x0000;
    /**
     * Each property flag is a single, distinct bit from 0x0001 to 0x0040, so flags combine with |
     * and are tested with &. For example, COMMON_PROPERTY | CAN_CHANGE_ON_CLIENT is 0x0003.
     */
    public static final int PROPERTY_FLAG_COMMON_PROPERTY        = 0x0001;
    public static final int PROPERTY_FLAG_CAN_CHANGE_ON_CLIENT   = 0x0002;
    public static final int PROPERTY_FLAG_FLAG_PROPERTY          = 0x0004;
    public static final int PROPERTY_FLAG_EXTFLAG_PROPERTY       = 0x0008;
    public static final int PROPERTY_FLAG_NONEDIBLE              = 0x0010;
    public static final int PROPERTY_FLAG_LOGICFLAG              = 0x0020;
    public static final int PROPERTY_FLAG_HIDDENFLAG_NORMAL      = 0x0040;
    
    // Control TabStop
    public static final int TABSTOP_NOTSET = -1;
    /**
     * Both tab stop markers are negative and distinct: -1 for not set and -2 for disabled.
     */
    public static final int TABSTOP_DISABLED = -2;
    
    // Controls size offsets
    public static final int SIZE2CONTEXT_DX = 6;
    public static final int SIZE2CONTEXT_DY = 4;
    
    public static final int DATAMODEL_DATASETID_STEP = 500000;
    
    // Security 
    public static final int HOLDERTYPE_GROUP = 0;
    public static final int HOLDERTYPE_USER  = 1;
    
    /**
     * Integer.MAX_VALUE has all 31 low bits set, so OPERATION_ANY includes every operation bit
     * from 0 to 13 below, as well as every higher bit up to 30. OPERATION_NONE is the empty mask.
     */
    public static final int OPERATION_ANY     = Integer.MAX_VALUE;
    public static final int OPERATION_NONE    = 0;
    /**
     * Each operation takes one bit, from 1 << 0 to 1 << 13. A mask granting view and edit is 2 | 4
     * = 6, and 6 & OPERATION_DELETE is 0.
     */
    public static final int OPERATION_CREATE  = 1 << 0;
    public static final int OPERATION_VIEW    = 1 << 1;
    public static final int OPERATION_EDIT    = 1 << 2;
    public static final int OPERATION_DELETE  = 1 << 3;
    public static final int OPERATION_UNDELETE= 1 << 4;
    public static final int OPERATION_PURGE   = 1 << 5;
    public static final int OPERATION_EXECUTE = 1 << 6;
    public static final int OPERATION_PUBLISH = 1 << 7;
    
    public static final int OPERATION_LOAD    = 1 << 8;
    public static final int OPERATION_LOAD_ON_DEVICE    = 1 << 9;
    public static final int OPERATION_WEB_LOAD    = 1 << 10;
    
    public static final int OPERATION_LOCK    = 1 << 11;
    public static final int OPERATION_UNLOCK  = 1 << 12;
    
    public static final int OPERATION_EXPORT  = 1 << 13;
    
    
    /**
     * OBJECT_ID_NONE and OBJECTTYPE_UNKNOWN are both -1. The known object types run from 1 to 20
     * with no gaps, and none of them is 0.
     */
    public static final int OBJECT_ID_NONE = -1;
    // Object types
    public final static  int OBJECTTYPE_UNKNOWN   = -1;
    public final static  int OBJECTTYPE_CLIENT    =  1;
    public final static  int OBJECTTYPE_USER      =  2;
    public final static  int OBJECTTYPE_GROUP     =  3;
    public final static  int OBJECTTYPE_SURVEY    =  4;
    public final static  int OBJECTTYPE_REPORT    =  5;
    public final static  int OBJECTTYPE_ASSOCIATION = 6;
    public final static  int OBJECTTYPE_VIEW      =  7;
    public final static  int OBJECTTYPE_FOLDER    =  8;
    public final static  int OBJECTTYPE_RESPONSE  =  9;
    public final static  int OBJECTTYPE_LANGUAGE  =  10;
    public final static  int OBJECTTYPE_BRANDING  =  11;
    public final static  int OBJECTTYPE_LOGIN_HISTORY    =  12;
    public final static  int OBJECTTYPE_ACTIVITY_HISTORY =  13;
    public final static  int OBJECTTYPE_STORAGE_USAGE    =  14;
    public final static int  OBJECTTYPE_ALERT            =  15;
    
    public final static  int OBJECTTYPE_LAYOUT           =  16;
    public static final  int OBJECTTYPE_DASHBOARD        =  17;
    
    public static final int OBJECTTYPE_MASS_DELETE       =  18;
    
    public static final int OBJECTTYPE_RECYCLE_BIN       =  19;
    public static final int OBJECTTYPE_USER_ASSOCIATION  =  20;
    
    // Plugin types
    public static final int PLUGIN_TYPE_UNKNOWN       =  -1;
    public static final int PLUGIN_TYPE_ENTERNALDBI   =  1;
    
    // Multichoice to text delimiters
    public static final String MULTICHOICE_TO_TEXT_DELIMITERS[] = {",", ":", ";", ".", "-"};
    // Device lock
    public static final int MAX_CLIENT_DATA_LEN = 128;
    
    public static final String PRODUCTNAME_BUILDER  ="BUILDER";
    
    // Status
    public static final int STATUS_UNKNOWN          =  0;
    /**
     * Status codes run from 0 to 4, with 0 meaning unknown.
     */
    public static final int STATUS_ACTIVE           =  1;
    public static final int STATUS_SUSPENDED        =  2;
    public static final int STATUS_CLIENT_SUSPENDED =  3;
    public static final int STATUS_DELETED          =  4;
    
    // Device IDs
    public static final String DEVICEID_PREFIX_WIN32             = "W32";
    public static final String DEVICEID_PREFIX_PPC               = "PPC";
    public static final String DEVICEID_PREFIX_BLACKBERRY        = "BBY";
    public static final String DEVICEID_PREFIX_IPHONE            = "IPH";
    /**
     * An alias of SB_DEVICEIDPREFIX, so both hold "SB", and changing that prefix changes both.
     */
    public static final String DEVICEID_PREFIX_SURVEYBUILDER     = SB_DEVICEIDPREFIX;
    public static final String DEVICEID_PREFIX_TABLEVARIABLE_SYNCPLUGIN      = "TVR";
    
    
    
    // System fields and DBI Layer
    public static final String DBI_ACTIVESTATUSFIELDNAME   = "ACTIVE_STATUS_FLD";
    public static final String DBI_RESPONSEIDFIELDNAME     = "GB_RESPONSE_ID";
    
    // Tables variables
    public static final String TV_ROWID_COLUMN_NAME        = "__GB_ROWID__";
    public static final String TV_TS_COLUMN_NAME           = "__GB_TS__";
    
    // Standard property names suffix
    private static final String STDPROP_SUFFIX      = "_VMaD15C3Kh36Bish";
    
    // Userinfo names
    public static final String USERINFO_PROPERTYNAME_USERNAME                   = "UserName" + STDPROP_SUFFIX;
    /**
     * The first six user info names are a plain word followed by the private suffix, such as
     * "UserPwd" plus that suffix. Both parts are literals, so each result is still a compile-time
     * constant. Version, AppInfo and DeviceName carry no suffix.
     */
    public static final String USERINFO_PROPERTYNAME_USERPWD                    = "UserPwd" + STDPROP_SUFFIX;
    public static final String USERINFO_PROPERTYNAME_CLIENTID                   = "ClientId" + STDPROP_SUFFIX;
    public static final String USERINFO_PROPERTYNAME_USERID                     = "UserId" + STDPROP_SUFFIX;
    public static final String USERINFO_PROPERTYNAME_DEVICE                     = "Device" + STDPROP_SUFFIX;
    public static final String USERINFO_PROPERTYNAME_SOURCEIP                   = "SourceIp" + STDPROP_SUFFIX;
    public static final String USERINFO_PROPERTYNAME_VERSION                    = "Version";  
    public static final String USERINFO_PROPERTYNAME_APPINFO                    = "AppInfo";    
    public static final String USERINFO_PROPERTYNAME_DEVICENAME                 = "DeviceName";    

}
