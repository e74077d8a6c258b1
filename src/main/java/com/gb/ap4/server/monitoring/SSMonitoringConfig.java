/*
 * Loads monitoring settings from an ini file into one object that other code reaches through the
 * static getInstance accessor. The constructor reads the Common section, using defaults for absent
 * keys, then builds a ServiceConfig for each numbered Service section it finds. Accessors expose
 * the values, and a few setters let them be changed after loading.
 */
package com.gb.ap4.server.monitoring;

import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.Util;

import java.util.Vector;

public class SSMonitoringConfig
  {
  
  private static final String COMMON_SECTIONNAME="Common";
  private static final String SERVICE_SECTIONNAME="Service";
  
  
  /**
   * self instance
   */
  private static SSMonitoringConfig xs_instance=null;
  
  
  int x_socketTimeout;
  int x_failedAttempts;
  String x_logPath;
  long x_scanInterval;
  int x_reportInterval;
  String x_reportEmails;
  String x_failedEmails;
  String x_smtpServer;
  String x_fromEmail;
  String x_deviceId=Util.createDeviceId( "TST" );
  
  Vector<ServiceConfig> x_services;

  
  public SSMonitoringConfig( String filename ) throws Exception
    {
    // Registers this object before any reading, so getInstance returns the most recently
    // constructed config, or null if none has been constructed; the registration stays even if a
    // later step throws.
    xs_instance=this;
  
    IniWork iw=new IniWork( filename );
  
    x_socketTimeout=iw.getIntProperties( COMMON_SECTIONNAME, "SocketTimeout", 60000 );
    
    x_failedAttempts=iw.getIntProperties( COMMON_SECTIONNAME, "FailAttempts", 1 );
  
    x_logPath=iw.getStringProperties( COMMON_SECTIONNAME, "LogPath", "log" );
  
    // Read as an int and widened to the long field, so the ini value must fit an int.
    x_scanInterval=iw.getIntProperties( COMMON_SECTIONNAME, "ScanInterval", 300000 );
    
    x_reportInterval=iw.getIntProperties( COMMON_SECTIONNAME, "ReportInterval", 10 );
  
    // These four keys default to null, so their getters return null when the key is absent.
    x_reportEmails=iw.getStringProperties( COMMON_SECTIONNAME, "ReportEmails", null );
    x_failedEmails=iw.getStringProperties( COMMON_SECTIONNAME, "FailEmails", null );
  
    x_smtpServer=iw.getStringProperties( COMMON_SECTIONNAME, "SmtpServer", null );
  
    x_fromEmail=iw.getStringProperties( COMMON_SECTIONNAME, "FromEmail", null );
  
    x_services=new Vector<ServiceConfig>();

    // Probes Service0 through Service999 in order, and gaps are allowed: Service0 and Service5
    // alone give two entries at indexes 0 and 1, and a section numbered 1000 or above is never
    // read.
    for ( int i=0; i<1000; i++ )
      {
      String sectionName=SERVICE_SECTIONNAME+String.valueOf( i );
      if ( iw.isSectionExists( sectionName ) )
        {
        ServiceConfig sscfg=new ServiceConfig( sectionName, iw );
        x_services.add( sscfg );
        }
      }      
      
    
    }
  
  
  public int getSocketTimeout()
    {
    return x_socketTimeout;
    }
  public void setSocketTimeout( int val )
    {
    x_socketTimeout=val;
    }
  public int getFailedAttempts()
    {
    return x_failedAttempts;
    }
  public void setFailedAttempts( int val )
    {
    x_failedAttempts=val;
    }
  public String getLogPath()
    {
    return x_logPath;
    }
  public void setLogPath( String val )
    {
    x_logPath=val;
    }
  public long getScanInterval()
    {
    return x_scanInterval;
    }
  public void setScanInterval( long val )
    {
    x_scanInterval=val;
    }
  public int getReportInterval()
    {
    return x_reportInterval;
    }
  public void setReportInterval( int val )
    {
    x_reportInterval=val;
    }
  
  public String getReportEmails()
    {
    return x_reportEmails;
    }
  public String getFailedEmails()
    {
    return x_failedEmails;
    }
  public String getSmtpServer()
    {
    return x_smtpServer;
    }
  public void setSmtpServer( String val )
    {
    x_smtpServer=val;
    }
  
  public int getServicesCount()
    {
    return x_services.size();
    }
  
  /**
   * Indexes follow the order in which sections were found, not their numbers; an index outside 0
   * to getServicesCount()-1 throws from Vector.elementAt.
   */
  public ServiceConfig getService( int idx )
    {
    return x_services.elementAt( idx );
    }

  public String getDeviceId()
    {
    return x_deviceId;
    }

  public String getFromEmail()
    {
    return x_fromEmail;
    }

  public void setFromEmail( String val )
    {
    x_fromEmail=val;
    }

  public static SSMonitoringConfig getInstance()
    {
    return xs_instance;
    }
  
  }
