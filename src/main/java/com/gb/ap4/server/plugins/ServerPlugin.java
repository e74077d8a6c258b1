/*
 * Provides the base for server plugins: subclasses supply the type, run, init and naming methods,
 * while this class handles setup, logging and version information. initPlugin stores the version
 * text, picks an ini file name, logs it and hands an IniWork for that file to the subclass init.
 * Logging calls go to Log, and secureLog encrypts the message first. populateVersionInfoFromJar
 * can replace the version text with values from a jar manifest, and it caches the manifest's main
 * attributes for getManifestFileProperty.
 */
package com.gb.ap4.server.plugins;

import com.gb.ap4.common.SecureLogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.PluginInfo;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.ps.Senc;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 *  Base class of server plugins.
 */
public abstract class ServerPlugin implements SecureLogClient
  {
  /**
   * Incoming data plugin.
   */
  public static final int PLUIGN_TYPE_INCOMINGDATA=0x01;

  /**
   *  Outgoing data plugin.
   */
  public static final int PLUIGN_TYPE_OUTGOINGDATA=0x02;

  /**
   * <p>Standalone plugin.</p>
   */
  public static final int PLUIGN_TYPE_STANDALONE=0x04;
  
  /**
   * Data intercepting plugin.
   */
  public static final int PLUIGN_TYPE_DATAINTERCEPTOR=0x08;
  
  /**
   * Manifest main attribute names read by populateVersionInfoFromJar.
   */
  public static final String MANIFEST_PROPERTYNAME_BUILDBY = "Built-By";
  public static final String MANIFEST_PROPERTYNAME_BUILDON = "Built-On";
  public static final String MANIFEST_PROPERTYNAME_BUILTVERSION = "Build-Version";
  
  
  /**
   * All three save flags start true and change only through their setters.
   */
  boolean x_saveIncomingTransaction=true;
  boolean x_saveOutgoingTransaction=true;
  boolean x_saveActivityLog=true;
  public StrConversionEnv x_env;
  String x_iniName;
  
  /**
   * Starts empty; initPlugin sets it, and populateVersionInfoFromJar may overwrite it.
   */
  private String x_versionInfo="";
  
  private Hashtable<String, String> x_manifestFileProperties = new Hashtable<String, String>(); // version info read from jar manifest

  public abstract int getPluginType();

  public void setStrConversionEnv( StrConversionEnv env )
    {
    x_env=env;
    }

  /**
   * run plugin call.
   * @param data
   * @param xmlObj
   * @param user
   * @param clientThread
   * @throws Exception
   */
  public abstract int run( Object data,
                           BxmlElement xmlObj,
                           SBUser user, // request params
                           ClientThread clientThread ) throws Exception;

  /**
   * Initializes the plugin from its ini-file config parameters.
   *
   * @param ini file config
   * @param server
   */
  protected abstract int init( IniWork ini, Server server );

  /**
   *  Each plugin must implement inner - human readable - name for
   *  administration manage
   */
  public abstract String getName();

  public abstract String getIniName();


  //#################  Server Secure log and logging ##################
  public String secureLog( int level, String msg )
    {
    // The message is encrypted before logging, so the log holds only the Senc output at the given
    // level.
    msg=Senc.encryptLogMessage( msg );
    return log( level, msg );
    }

  public String log( int level, String message )
    {
    return Log.log( level, message );
    }

  public String debug( String message )
    {
    // Debug messages use log level 4.
    return log( 4, message );
    }

  public String error( String str )
    {
    return Log.error( str );
    }

  public String error( String str, Throwable ex )
    {
    return Log.error( str, ex );
    }

  public void initPlugin( Server s, PluginInfo pi, String versionInfo )
    {
    // The version is stored before the ini check, so it is kept even when init is skipped.
    x_versionInfo=versionInfo;
    String iniName=pi.getIniName();
    // The ini name from PluginInfo takes precedence, and the plugin's own getIniName is only the
    // fallback.
    if ( iniName==null )
      iniName=getIniName();
    if ( iniName==null )
      {
      // With no ini name from either source, the subclass init is never called and nothing is
      // logged.
      return;
      }
    Log.log( 1, "Init plugin " + pi.getAlias()+".Version "+getVersionInfo()+". Ini name="+iniName );
    IniWork iw=new IniWork( iniName );
    // The int returned by init is ignored here.
    init( iw, s );
    }

  
  public void endWork(){
    }


  public boolean getSaveIncomingTransaction()
    {
    return x_saveIncomingTransaction;
    }

  public void setSaveIncomingTransaction( boolean val )
    {
    x_saveIncomingTransaction=val;
    }

  public boolean getSaveOutgoingTransaction()
    {
    return x_saveOutgoingTransaction;
    }

  public void setSaveOutgoingTransaction( boolean val )
    {
    x_saveOutgoingTransaction=val;
    }

  public boolean getSaveActivityLog()
    {
    return x_saveActivityLog;
    }

  public void setSaveActivityLog( boolean val )
    {
    x_saveActivityLog=val;
    }
  
  public String getVersionInfo()
    {
    return x_versionInfo;
    }

  
  public String populateVersionInfoFromJar(JarFile jf)
    {
    if (jf == null)
      {
      // A null jar leaves the version text unchanged.
      return getVersionInfo();
      }
    
    // Any exception in this block is caught and ignored, so the version text is returned as it
    // stood at that point.
    try
      {
      // read jar file attributes
      Manifest m = jf.getManifest();
      Attributes attr = m.getMainAttributes();
      Set<Map.Entry<Object, Object>> set = attr.entrySet();
  
      // add to manifest properties table
      Iterator it = set.iterator();
      while (it.hasNext())
        {
        Map.Entry e = (Map.Entry) it.next();
        String key = e.getKey().toString();
        String value = (String) e.getValue();
       
        // Entries accumulate in the shared table across calls, and a repeated key replaces the
        // earlier value.
        x_manifestFileProperties.put(key, value);        
        }
  
      // read necessary values
      String buildVersion = x_manifestFileProperties.get(MANIFEST_PROPERTYNAME_BUILTVERSION);
      String builtOn = x_manifestFileProperties.get(MANIFEST_PROPERTYNAME_BUILDON);
      String builtBy = x_manifestFileProperties.get(MANIFEST_PROPERTYNAME_BUILDBY);
  
      // save them to x_versionInfo
      if ((buildVersion != null) && (builtOn != null))
        x_versionInfo = buildVersion + " (built on "+builtOn;
  
      if ((builtBy != null) & (x_versionInfo != null))
        x_versionInfo += "  by "+builtBy+")";
      }
    catch (Exception ex)
      {
      }
  
    // and return version
    return getVersionInfo();

    }

  public String getManifestFileProperty(String name)
    {
    // Returns null for a null name or for an attribute not yet read from a manifest.
    if (name == null)
      return null;
    else
      return x_manifestFileProperties.get(name);
    }


  }
