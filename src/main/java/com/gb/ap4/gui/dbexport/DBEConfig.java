/*
 * Holds the settings of the export/import utility: server address and port, credentials, proxy and
 * SSL options, log folder and level, cache size, timeouts, a shutdown file name and a set of
 * running ids. The main constructor registers itself as the shared instance, resets every field
 * through init, then reads the INI file, or shows the configuration dialog and saves its result
 * when the file could not be read. It then starts logging unless it was asked only to update the
 * settings, and finally loads plugins. saveIni writes each setting back under a "Common::Key"
 * name, and readConfig reads the same names as section and key pairs.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.plugins.PluginLoader;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class DBEConfig
{
  /**
   * Defaults used by init and as fallbacks in readConfig when a key is absent from the INI file.
   */
  private final static int DEFAULT_CACHESIZE = 250000;
  private final static int DEFAULTTIMEOUT_ON_EXIT = 60000;
  private final static int DEFAULTCOMMUNICATION_TIMEOUT = 180000;

  /**
   * Section and key names shared by readConfig and saveIni, so renaming one changes both reading
   * and writing.
   */
  private static String COMMONSECTION_NAME = "Common";
  private static String SERVERIP_NAME = "Host";
  private static String PORT_NAME = "Port";
  private static String USER_NAME = "User";
  private static String PASSWORD_NAME = "Password";
  private static String LOGFOLDER_NAME = "LogFolder";
  private static String LOGLEVEL_NAME = "LogLevel";
  private static String SHUTDOWNFILE_NAME = "Shutdownfile";
  private static String RUNNING_DBINAME = "RunningDbi";
  private static String PROXYSERVERIP_NAME = "ProxyHost";
  private static String PROXYPORT_NAME = "ProxyPort";
  private static String PROXYUSER_NAME = "ProxyUser";
  private static String PROXYPASSWORD_NAME = "ProxyPassword";
  private static String PROXYUSE_NAME = "UseProxy";
  private static String SSLUSE_NAME = "UseSsl";
  private static String CACHESIZE_NAME = "CacheSize";
  private static String TIMEOUTONEXIT_NAME = "TimeoutOnExit";
  private static String COMMUNICATIONTIMEOUT_NAME = "CommunicationTimeout";
  
  private static String xs_versionString = "AP<->DB export/import utility v1.0";

  /**
   * Set only by the argument-taking constructors, so getInstance returns null until one of them
   * has run and afterwards returns the most recent one.
   */
  private static DBEConfig xs_instance;

  /**
   * x_origPassword keeps the plain text that saveIni stores, while x_password holds the value
   * setOrigPassword derives from it.
   */
  private String x_origPassword = "";
  private String x_serverIp = "";
  private int x_serverPort = 0;
  private int x_communicationTimeout = DEFAULTCOMMUNICATION_TIMEOUT;
  private String x_userName = "";
  private String x_password = "";
  private String x_proxyIp;
  private String x_proxyPort, x_proxyUsername, x_proxyPwd;
  private boolean x_useProxy;
  private boolean x_useSsl;
  private String x_logFolder = "";
  /**
   * init does not reset this, so it keeps 4 unless the file or setLogLevel changes it.
   */
  private int x_logLevel = 4;
  private int x_cacheSize;
  private int x_timeoutOnExit;
  private String x_shutdownFile = "";
  /**
   * Keys are Integer ids; addRunningDbi stores "" as the value, putRunningDbi may store anything.
   */
  private Hashtable x_runningDbi = new Hashtable();
  private String x_deviceId;
  private String x_iniFilename;
  private boolean x_guiLess;
  
  public DBEConfig(String[] args1) throws Exception
  {
    this(args1, false);
  }
  
  /**
   * The instance is published before readConfig runs, so getInstance already returns it even if
   * reading fails with an exception. With updateConfig true the log system is not started, and
   * plugins are loaded in both cases.
   */
  public DBEConfig(String[] args1, boolean updateConfig) throws Exception
  {
    xs_instance = this;
    init();
    readConfig(args1);
    if (!updateConfig) {
      prepareLog();
    }// end if
    PluginLoader.getInstance().loadAvailablePlugins();
  }

  /**
   * Only resets the fields: it neither reads a file nor becomes the shared instance.
   */
  public DBEConfig()
  {
    this.init();
  }
  
  public static DBEConfig getInstance()
  {
    return xs_instance;
  }

  public static String getVersion()
  {
    return xs_versionString;
  }
  
  /**
   * Exactly one argument names the INI file; zero or two arguments both fall back to
   * "DBExportImport.ini".
   */
  void readConfig(String[] args1) throws Exception
  {
    // A new table makes sure ids from an earlier read do not linger.
    x_runningDbi = new Hashtable();

    if (args1.length != 1)
      x_iniFilename = "DBExportImport.ini";
    else
      x_iniFilename = args1[0];

    // saveIni writes the values URL-encoded (IniWork.saveProperties), so they are decoded here
    IniWork iw = new IniWork(x_iniFilename, true);

    if (!iw.isPropertiesReaded()) {
      DBEConfigDialog cdlg = DBEConfigDialog.showConfigDialog(null, this);
      // A cancelled dialog aborts construction, so no configuration object is ever left
      // half-filled.
      if (!cdlg.x_ok) {
        throw new Exception("Please configure server properties");
      }// end if
      cdlg.populateConfig(this);

      saveIni();
    } else {
        x_serverIp = iw.getStringProperties(COMMONSECTION_NAME, SERVERIP_NAME, null);
        x_serverPort = iw.getIntProperties(COMMONSECTION_NAME, PORT_NAME, -1);
        x_communicationTimeout = iw.getIntProperties(COMMONSECTION_NAME, COMMUNICATIONTIMEOUT_NAME, DEFAULTCOMMUNICATION_TIMEOUT);
        x_userName = iw.getStringProperties(COMMONSECTION_NAME, USER_NAME, null);
        // x_userName is already assigned on the line above, so the derived password uses the user
        // name from the file.
        setOrigPassword(iw.getStringProperties(COMMONSECTION_NAME, PASSWORD_NAME, null));
        // The flag is true whenever the key yields a non-null value, whatever its text; saveIni
        // writes the key only while the flag is set.
        x_useProxy = iw.getStringProperties(COMMONSECTION_NAME, PROXYUSE_NAME, null) != null;
        x_useSsl = iw.getStringProperties(COMMONSECTION_NAME, SSLUSE_NAME, null) != null;
        x_proxyIp = iw.getStringProperties(COMMONSECTION_NAME, PROXYSERVERIP_NAME, null);
        x_proxyPort = iw.getStringProperties(COMMONSECTION_NAME, PROXYPORT_NAME, null);
        x_proxyUsername = iw.getStringProperties(COMMONSECTION_NAME, PROXYUSER_NAME, null);
        x_proxyPwd = iw.getStringProperties(COMMONSECTION_NAME, PROXYPASSWORD_NAME, null);
        x_logFolder = iw.getStringProperties(COMMONSECTION_NAME, LOGFOLDER_NAME, null);
        x_logLevel = iw.getIntProperties(COMMONSECTION_NAME, LOGLEVEL_NAME, 4);
        x_cacheSize = iw.getIntProperties(COMMONSECTION_NAME, CACHESIZE_NAME, DEFAULT_CACHESIZE);
        x_timeoutOnExit = iw.getIntProperties(COMMONSECTION_NAME, TIMEOUTONEXIT_NAME, DEFAULTTIMEOUT_ON_EXIT);
        x_shutdownFile = iw.getStringProperties(COMMONSECTION_NAME, SHUTDOWNFILE_NAME, null);

        // A list such as "3,,7" adds ids 3 and 7, because StringTokenizer skips empty tokens. A
        // non-numeric token makes Integer.parseInt throw NumberFormatException, which escapes from
        // the constructor.
        String str = iw.getStringProperties(COMMONSECTION_NAME, RUNNING_DBINAME, null);
        if (str != null) {
          StringTokenizer st = new StringTokenizer(str, ",");
          while (st.hasMoreTokens()) {
            this.addRunningDbi(Integer.parseInt( st.nextToken() ));
          }
        }

    }


  }
  /**
   * Collects every setting into one Properties object and writes it with IniWork.saveProperties.
   * Proxy strings that are null are written as "".
   */
  void saveIni()
  {
    
    StringBuffer sb = new StringBuffer();
    Properties p = new Properties();
    
    p.put(COMMONSECTION_NAME + "::" + SERVERIP_NAME, x_serverIp);
    p.put(COMMONSECTION_NAME + "::" + PORT_NAME, ""+x_serverPort);
    p.put(COMMONSECTION_NAME + "::" + COMMUNICATIONTIMEOUT_NAME, ""+x_communicationTimeout);
    p.put(COMMONSECTION_NAME + "::" + USER_NAME, x_userName);
    p.put(COMMONSECTION_NAME + "::" + PASSWORD_NAME, x_origPassword);
    p.put(COMMONSECTION_NAME + "::" + LOGFOLDER_NAME, x_logFolder);
    p.put(COMMONSECTION_NAME + "::" + LOGLEVEL_NAME, ""+x_logLevel);
    p.put(COMMONSECTION_NAME + "::" + CACHESIZE_NAME, ""+x_cacheSize);
    p.put(COMMONSECTION_NAME + "::" + TIMEOUTONEXIT_NAME, ""+x_timeoutOnExit);
    p.put(COMMONSECTION_NAME + "::" + SHUTDOWNFILE_NAME, x_shutdownFile);
    p.put(COMMONSECTION_NAME + "::" + PROXYSERVERIP_NAME, x_proxyIp == null ? "" : x_proxyIp);
    p.put(COMMONSECTION_NAME + "::" + PROXYPORT_NAME, x_proxyPort == null ? "" : x_proxyPort);
    p.put(COMMONSECTION_NAME + "::" + PROXYUSER_NAME, x_proxyUsername == null ? "" : x_proxyUsername);
    p.put(COMMONSECTION_NAME + "::" + PROXYPASSWORD_NAME, x_proxyPwd == null ? "" : x_proxyPwd);
    if (x_useProxy)
      p.put(COMMONSECTION_NAME + "::" + PROXYUSE_NAME, "true");
    if (x_useSsl)
      p.put(COMMONSECTION_NAME + "::" + SSLUSE_NAME, "true");

    // Joins the ids with commas, in Hashtable enumeration order rather than insertion order; ids 3
    // and 7 become "3,7" or "7,3". No ids give an empty value.
    for (Enumeration en = x_runningDbi.keys();en.hasMoreElements();) {
      int id = ((Integer)en.nextElement()).intValue();
      if (sb.length() != 0)
        sb.append(',');
      sb.append(id);
    }
    p.put(COMMONSECTION_NAME + "::" + RUNNING_DBINAME, sb.toString());
    
    IniWork.saveProperties(p, x_iniFilename);
  }
  
  public String getServerIp()
  {
    return x_serverIp;  
  }
  public int getServerPort()
  {
    return x_serverPort;  
  }

  public String getUserName()
  {
    return x_userName;  
  }

  public String getPassword()
  {
    // should return already prepared password you can send to server
    return x_password;  
  }

  public String getOriginalPassword()
  {
    // should return simple password  
    return x_origPassword;  
  }

  public String getLogFolder()
  {
    return x_logFolder;  
  }

  public int getLogLevel()
  {
    return x_logLevel;  
  }

  public void setLogLevel(int val)
  {
    x_logLevel = val;  
  }

  public String getShutdownFilename()
  {
    return x_shutdownFile;  
  }
  
  public String getDeviceId()
  {
    return x_deviceId;  
  }

  /**
   * Adding an id that is already present just replaces its entry, so each id is held once.
   */
  public void addRunningDbi(int id)
  {
    x_runningDbi.put(new Integer(id), "");  
  }

  public void removeRunningDbi(int id)
  {
    x_runningDbi.remove(new Integer(id));  
  }

  public boolean isRunningDbi(int id)
  {
    return (x_runningDbi.get(new Integer(id)) != null);  
  }

  
  /**
   * Sets up log system 3 with the current level and folder, makes it the default, then logs the
   * start message with the version string.
   */
  void prepareLog()
  {
    Log.initLogSystem(3, getLogLevel(), 1, 0, false, x_logFolder);
    Log.setDefaultLogSystem(3);

    DBExportImport.getInstance().log(1, DBEConfig.getVersion() + " started.");
  }

  /**
   * Applies the current level and folder again, for example after setLogLevel.
   */
  void reinitLog()
  {
    Log.reInitLogSystem(3, getLogLevel(), 1, 0, false, x_logFolder);
  }

  public String getOrigPassword()
  {
    return x_origPassword;
  }
  
  

  /**
   * The derived password depends on the user name at call time, so setUserName must come first;
   * changing the user name later does not recompute x_password.
   */
  public void setOrigPassword(String x_origPassword)
  {
    this.x_origPassword = x_origPassword;
    this.x_password = PWDUtil.getMd5ForPwd(this.x_userName, this.x_origPassword);
  }

  public void setServerIp(String x_serverIp)
  {
    this.x_serverIp = x_serverIp;
  }

  public void setServerPort(int x_serverPort)
  {
    this.x_serverPort = x_serverPort;
  }

  public void setUserName(String x_userName)
  {
    this.x_userName = x_userName;
  }

  /**
   * Stores the prepared value directly, with no hashing, and leaves x_origPassword unchanged, so
   * saveIni still writes the old plain text.
   */
  public void setPassword(String x_password)
  {
    this.x_password = x_password;
  }

  public void setLogFolder(String x_logFolder)
  {
    this.x_logFolder = x_logFolder;
  }
  
  public String getShutdownFile()
  {
    return x_shutdownFile;
  }
  
  public void setShutdownFile(String x_shutdownFile)
  {
    this.x_shutdownFile = x_shutdownFile;
  }

  public int getRunningDbiCount()
  {
    return x_runningDbi.size();
  }

  /**
   * addRunningDbi and isRunningDbi use Integer keys, and saveIni casts each key to Integer, so a
   * key of another type put here fails there with ClassCastException.
   */
  public Object getRunningDbi(Object key)
  {
  	return x_runningDbi.get(key);
  }

  public void putRunningDbi(Object key, Object val)
  {
    x_runningDbi.put(key, val);
  }

  public Enumeration getRunningDbiKeys()
  {
    return x_runningDbi.keys();
  }

  public Collection getRunningDbiValues()
  {
    return x_runningDbi.values();
  }

  public Object removeRunningDbi(Object key)
  {
  	return x_runningDbi.remove(key);
  }
  
  public void setDeviceId(String x_deviceId)
  {
    this.x_deviceId = x_deviceId;
  }

  public String getIniFilename()
  {
    return x_iniFilename;
  }
  
  public void setIniFilename(String x_iniFilename)
  {
    this.x_iniFilename = x_iniFilename;
  }
  
  public String getProxyIp()
  {
    return x_proxyIp;
  }
  
  public void setProxyIp(String val)
  {
    x_proxyIp = val;
  }

  public String getProxyPort()
  {
    return x_proxyPort;
  }

  public void setProxyPort(String val)
  {
    x_proxyPort = val;
  }

  public String getProxyUsername()
  {
    return x_proxyUsername;
  }

  public void setProxyUsername(String val)
  {
    x_proxyUsername = val;
  }

  public String getProxyPwd()
  {
    return x_proxyPwd;
  }

  public void setProxyPwd(String val)
  {
    x_proxyPwd = val;
  }

  public boolean getUseProxy()
  {
    return x_useProxy;
  }

  public void setUseProxy(boolean val)
  {
    x_useProxy = val;
  }
  
  public int getCacheSize()
  {
    return x_cacheSize;
  }

  public void setCacheSize(int size)
  {
    x_cacheSize = size;
  }

  public int getTimeoutOnExit()
  {
    return x_timeoutOnExit;
  }

  public void setTimeoutOnExit(int time)
  {
    x_timeoutOnExit = time;
  }
  
  public boolean getUseSsl()
  {
    return x_useSsl;
  } 
  
  public void setUseSsl(boolean val)
  {
    x_useSsl = val;
  }

  public boolean isGuiLess()
  {
    return x_guiLess;
  }

  public void setGuiLess(boolean xGuiLess)
  {
    x_guiLess = xGuiLess;
  }
  
  public int getCommunicationTimeout()
  {
    return x_communicationTimeout;
  }

  public void setCommunicationTimeout(int timeout)
  {
    x_communicationTimeout = timeout;
  }
  
  /**
   * Restores defaults (port 81, log folder "log", shutdown file "sf", empty proxy strings) and
   * creates a new device id on each call. It leaves x_logLevel and x_guiLess untouched.
   */
  public void init()
  {
    x_origPassword = "";
    x_serverIp = "";
    x_serverPort = 81;
    x_userName = "";
    x_password = "";
    x_logFolder = "log";
    x_shutdownFile = "sf";
    x_runningDbi = new Hashtable();
    x_deviceId = Util.createDeviceId("DBE");
    x_iniFilename = "";
    x_proxyIp = "";
    x_proxyPort = "";
    x_proxyUsername = "";
    x_proxyPwd = "";
    x_useProxy = false;
    x_useSsl = false;
    x_cacheSize = DEFAULT_CACHESIZE;
    x_timeoutOnExit = DEFAULTTIMEOUT_ON_EXIT;
    x_communicationTimeout = DEFAULTCOMMUNICATION_TIMEOUT;
  }
  

}
