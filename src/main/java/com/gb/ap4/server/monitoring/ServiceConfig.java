/*
 * Holds one monitored service's identity, read from several files, along with its running ping and
 * restart statistics. The constructor reads the service's section of the monitoring ini. It
 * follows the SyncServerIni path to get the data exchange addresses, and the WrapperIni path,
 * loaded as a Java properties file, to get the service name. Other code updates the statistic
 * fields through setters. initStatInfo resets them, and getReportData turns them into a text
 * block, using getPercent for the ratios.
 */
package com.gb.ap4.server.monitoring;

import com.gb.ap4.common.Ips2Bind;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.ServerConfig;

import java.io.FileReader;
import java.util.Properties;

public class ServiceConfig
  {

  public static final String DELIMITER_LINE="*****************************************************************";
  public static final String NEWLINE="\n";
  
  Ips2Bind x_ips;
  
  String x_windowsServiceName;
  String x_userName;
  String x_userPassword;
  String x_displayName;
  
  /**
   * x_failedCount and x_lastError are set only by the constructor and their setters; initStatInfo
   * does not reset them.
   */
  int x_failedCount;
  String x_lastError;
  long x_statStartTime;
  long x_communicationTime;
  int x_okCommunicationsCount;
  int x_failedCommunicationsCount;
  int x_restartCount;
    
  
  public ServiceConfig( String sectionName, IniWork iw ) throws Exception
    {
    // Runs first and throws if SyncServerIni is missing or unreadable, so no partly built config
    // is returned.
    readServerConfig(sectionName, iw.getStringProperties( sectionName, "SyncServerIni", null ));
    x_userName=iw.getStringProperties( sectionName, "Username" );
    x_userPassword=iw.getStringProperties( sectionName, "UserPwdHash" );
    // Must run before the Name lookup below, because the display name defaults to the service name
    // this call reads.
    readWindowsServiceName(sectionName, iw.getStringProperties( sectionName, "WrapperIni", null ) );
    x_displayName = iw.getStringProperties( sectionName, "Name", getWindowsServiceName() );
    x_failedCount=0;
    x_lastError=null;
    
    initStatInfo();
    }

  void readServerConfig(String sectionName, String iniName) throws Exception
    {
    if(iniName==null)
      throw new Exception( "Missing SyncServerIni parameter in section " + sectionName );


      IniWork iw = new IniWork(iniName);
      if(!iw.isPropertiesReaded()) throw new Exception("Unable to read ini file "+iniName+" in section "+sectionName);

      ServerConfig cfg=new ServerConfig( new String[]{iniName}, false );

        // Only the first data exchange address set, index 0, of the server config is kept.
        x_ips = cfg.getDataExchangeIps( 0 );

    }

  void readWindowsServiceName(String sectionName, String iniName) throws Exception
    {
    Properties prop = new Properties();
    // The wrapper file is parsed with Properties.load, so key=value lines are expected; if the
    // display-name key is absent, the service name is null.
    FileReader fr  = new FileReader(iniName);
    prop.load(fr);
    fr.close();
    x_windowsServiceName = prop.getProperty("wrapper.ntservice.displayname");
    }

  public void initStatInfo()
    {
    // Starts a new report period, which getReportData prints as running from this time to now.
    x_statStartTime=System.currentTimeMillis();
  
    x_communicationTime=0;
    x_okCommunicationsCount=0;
    x_failedCommunicationsCount=0;
    x_restartCount=0;
    }
  
  public String getReportData()
    {
    // Builds the block by string concatenation, with the delimiter line on top and one
    // tab-indented line per field.
    String report=DELIMITER_LINE+NEWLINE;
  
    report+="\tReport period        : "+TimeUtil.getDateTimeString( x_statStartTime )+
      " to "+TimeUtil.getDateTimeString()+NEWLINE;
  
    report+="\tWindows Service name : "+x_windowsServiceName+NEWLINE;
    report+="\tDisplay name         : "+x_displayName+NEWLINE;
    report+="\tAddress              : "+x_ips.toString()+NEWLINE;
    // getPercent is called here even when both counters are zero, and then gives 0 for a report
    // taken right after initStatInfo().
    report+="\tSuccess pings        : "+x_okCommunicationsCount+"(" +getPercent( x_okCommunicationsCount )+"%)"+NEWLINE;
    report+="\tFailed pings         : "+x_failedCommunicationsCount+
      "("+getPercent( x_failedCommunicationsCount )+"%)"+NEWLINE;
  
    report+="\tAverage ping time    : ";
    // The average is total communication time divided by successful pings only, using integer
    // division: 1500 over 4 successes prints 375, and failures are not counted.
    if ( x_okCommunicationsCount!=0 )
      report+=(x_communicationTime/x_okCommunicationsCount+NEWLINE);
    else
      report+="-"+NEWLINE;
  
    report+="\tRestart count        : "+x_restartCount+NEWLINE;
  
    return report;
    }
  
  public int getPercent( int cnt )
    {
    // Divides by the total of ok and failed pings, and returns 0 before any ping is recorded;
    // for example, 3 ok and 1 failed gives 3*100/4 = 75.
    int total=x_okCommunicationsCount+x_failedCommunicationsCount;
    if ( total==0 )
      return 0;
    // Integer division truncates, so 2 of 3 pings gives 66.
    return cnt*100/total;
    }
    
    
  public Ips2Bind getIps()
    {
    return x_ips;
    }
  
  public void setIps( Ips2Bind val )
    {
    x_ips=val;
    }
  
  public String getDisplayName()
    {
    return x_displayName;
    }
  
  public String getWindowsServiceName()
    {
    return x_windowsServiceName;
    }

  public void setWindowsServiceName( String val )
    {
    x_windowsServiceName=val;
    }
  
  public String getUserName()
    {
    return x_userName;
    }

  public void setUserName( String val )
    {
    x_userName=val;
    }
  
  public String getUserPassword()
    {
    return x_userPassword;
    }

  public void setUserPassword( String val )
    {
    x_userPassword=val;
    }
  
  public int getFailedCount()
    {
    return x_failedCount;
    }
  
  public void setFailedCount( int val )
    {
    x_failedCount=val;
    }
  
  public long getStatStartTime()
    {
    return x_statStartTime;
    }
  
  public void setStatStartTime( long val )
    {
    x_statStartTime=val;
    }
  
  public long getCommunicationTime()
    {
    return x_communicationTime;
    }
  
  public void setCommunicationTime( long val )
    {
    x_communicationTime=val;
    }
  
  public int getOkCommunicationsCount()
    {
    return x_okCommunicationsCount;
    }
  
  public void setOkCommunicationsCount( int val )
    {
    x_okCommunicationsCount=val;
    }
  
  public int getFailedCommunicationsCount()
    {
    return x_failedCommunicationsCount;
    }
  
  public void setFailedCommunicationsCount( int val )
    {
    x_failedCommunicationsCount=val;
    }
  
  public int getRestartCount()
    {
    return x_restartCount;
    }
  
  public void setRestartCount( int val )
    {
    x_restartCount=val;
    }
  
  public String getLastError()
    {
    return x_lastError;
    }
  
  public void setLastError( String val )
    {
    x_lastError=val;
    }


  public String getName()
    {
    // Appends the display name in parentheses only when it is non-empty and differs, ignoring
    // case, from the service name: SyncSvc with Sync Server gives "SyncSvc ( Sync Server )", while
    // SyncSvc with syncsvc gives just "SyncSvc".
    if(x_displayName!=null && (x_displayName.length() != 0) && !x_displayName.equalsIgnoreCase(x_windowsServiceName))
      return x_windowsServiceName+" ( "+x_displayName+" )";
    else
      return x_windowsServiceName;
    }
  }
