/*
 * A typed view over PluginConfig that stores six string settings under fixed integer tags through
 * the parent's string property accessors. The no-arg constructor fills defaults: port "1433" and
 * empty strings for everything else. The byte-array constructor restores a config from the stored
 * bytes that connect and the refresh button pass around.
 */
package com.gb.ap4.plugins.externaldbi.mssql2005;

import com.gb.ap4.plugins.PluginConfig;

public class MsSql2005PluginConfig extends PluginConfig
{
   /**
    * Each setting is read and written under its tag, so two settings must never share a number.
    */
   private static final int TAG_HOST = 0;
   private static final int TAG_PORT = 1;
   private static final int TAG_DB = 2;
   private static final int TAG_USER = 3;
   private static final int TAG_PWD = 4;
   private static final int TAG_URL = 5;

   public MsSql2005PluginConfig()
   {
      super();

      setHost("");
      setPort("1433");
      setDb("");
      setUser("");
      setPassword("");
      setUrl("");
   }


   public MsSql2005PluginConfig(byte[] data) throws Exception
   {
      super(data);
   }

   public void setUrl(String url)
   {
      super.setStringProperty(TAG_URL, url);
   }

   public String getUrl()
   {
      return super.getStringProperty(TAG_URL);
   }


   public void setHost(String host)
   {
      super.setStringProperty(TAG_HOST, host);
   }

   public String getHost()
   {
      return super.getStringProperty(TAG_HOST);
   }

   public void setPort(String port)
   {
      super.setStringProperty(TAG_PORT, port);
   }

   public String getPort()
   {
      return super.getStringProperty(TAG_PORT);
   }

   public void setDb(String db)
   {
      super.setStringProperty(TAG_DB, db);
   }

   public String getDb()
   {
      return super.getStringProperty(TAG_DB);
   }

   public void setUser(String user)
   {
      super.setStringProperty(TAG_USER, user);
   }

   public String getUser()
   {
      return super.getStringProperty(TAG_USER);
   }

   public void setPassword(String pwd)
   {
      super.setStringProperty(TAG_PWD, pwd);
   }

   public String getPassword()
   {
      return super.getStringProperty(TAG_PWD);
   }



   /**
    * URL mode is on only for a non-blank URL. A null URL or one made only of spaces, such as "  ",
    * keeps host/port mode.
    */
   public boolean isDirectUrl()
   {
      String txt = getUrl();
      if (txt == null)
      {
         return false;
      }
      return txt.trim().length() > 0;
   }



}
