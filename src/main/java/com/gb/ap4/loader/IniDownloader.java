/*
 * Fetches the launcher's initialization file over HTTP and applies its settings to the
 * AppletLauncher. downloadIni starts this thread and polls until the start button is enabled
 * again, which run does as its last step whether or not the download succeeded. Then, only if
 * bytes arrived, parseIni copies semicolon-separated name=value entries into launcher fields.
 */
package com.gb.ap4.loader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class IniDownloader extends Thread
{
   AppletLauncher x_al;

   /**
    * Constructor for IniDownloader
    * @param al AppletLauncher
    */
   public IniDownloader(AppletLauncher al)
   {
      x_al = al;
   }

   /**
    * Downloads the initialization file in a worker thread, waits for it and parses the content
    * @param al AppletLauncher
    */

   static void downloadIni(AppletLauncher al)
   {
      IniDownloader id = new IniDownloader(al);
      // The button is disabled before the thread starts, so the poll loop cannot see it still
      // enabled from earlier and return at once.
      al.buttonStart.setEnabled(false); // we are working on this button
      id.start();

      do
      {
         try
         {
            // Polls every 100 ms, and interruptions are ignored.
            Thread.sleep(100);
         }
         catch (Exception ex)
         {
         }
         if (al.buttonStart.isEnabled())
            break;
      }
      while (true);

      // x_ret is still null after a failed download, so the launcher keeps its current settings.
      if (id.x_ret != null)
         id.parseIni();

   }

   // content of initialization file
   byte[] x_ret = null;

   void parseIni()
   {
      StringTokenizer st;
      // Bytes are decoded with the platform default charset.
      String content = new String(x_ret);
      st = new StringTokenizer(content, ";");
      int idx;
      String execType=null;

      while (st.hasMoreTokens())
      {
         // E.g. "approot=App; file=a.jar:lib; exectype=JAVA" sets x_appRoot to "App", passes
         // "a.jar:lib" to parseFilename and later sets x_exectypeJava to true.
         String tmp = st.nextToken().trim();
         idx = tmp.indexOf('=');
         // Entries without '=' are skipped and unknown names ignored; the value is split at the
         // first '=', so it may itself contain '='.
         if (idx == -1) //invalid
            continue;

         String tagName = tmp.substring(0, idx).trim();
         String value = tmp.substring(idx + 1).trim();
         if (tagName.equalsIgnoreCase("approot"))
            x_al.x_appRoot = value;
         else if (tagName.equalsIgnoreCase("file"))
            x_al.parseFilename(value);
         else if (tagName.equalsIgnoreCase("exec"))
            x_al.x_exec = value;
         else if (tagName.equalsIgnoreCase("exectype"))
            execType = value;
         else if (tagName.equalsIgnoreCase("dhslink"))
            x_al.x_dhsurl = value;
         else if (tagName.equalsIgnoreCase("dfblink"))
            x_al.x_dfburl = value;
         else if (tagName.equalsIgnoreCase("shareFiles"))
            x_al.x_shareFiles = Boolean.parseBoolean(value);
      }

      // Only "java", in any letter case, sets the flag; when exectype is missing it is false.
      x_al.x_exectypeJava = (execType!=null && execType.equalsIgnoreCase("java")) ; // default ='not java'
   }

   /**
    * Downloads the content of initialization file and signalizes when done
    */

   public void run()
   {
      URLConnection conn = null;
      URL url = null;
      int loaded = 0;

      // create dialog
      StatusDialog sd = new StatusDialog(null, "Downloader", false);
      sd.setVisible(true);

      try
      {
         // Same host and port as the file downloads, with the init file name as the path.
         url = new URL("http", x_al.x_homeUrl, Integer.parseInt(x_al.x_homePort), x_al.x_initFileName);

         x_al.log("Open connection to URL: " + url);
         conn = url.openConnection();
         x_al.log("Open connection - done");

         conn.setUseCaches(false);

         // get the input stream from the internet connection
         InputStream is = conn.getInputStream();

         if (conn instanceof HttpURLConnection)
         {
            //http check response
            HttpURLConnection hcon = (HttpURLConnection) conn;
            int rspcode = hcon.getResponseCode();
            if (rspcode != 200)
            {
               throw new Exception("WARNING: " + url.toExternalForm() +
                                   " not downloaded because response code = " + rspcode);
            }
         }

         BufferedInputStream bis = new BufferedInputStream(is);

         int total = conn.getContentLength();
         // Presized from Content-Length when the server sends one.
         ByteArrayOutputStream buf = new ByteArrayOutputStream(total > 0 ? total : 2048);
         byte[] data = new byte[2048];
         int len;
         while ( (len = bis.read(data, 0, 2048)) >= 0)
         {
            buf.write(data, 0, len);

            loaded += len;
            // When the length is unknown (-1), loaded is passed as the total, so the bar reads
            // 100% while data arrives.
            sd.setProgressbarPosition(loaded, total < 0 ? loaded : total);
         }
         bis.close();
         x_ret = buf.toByteArray();
      }
      catch (Exception ex)
      {
         String msg = "Exception when attempt to get ini file " + x_al.x_initFileName + " : " + ex.getMessage();
         AppletLauncher.showError(msg);
         x_al.log(msg);
      }
      // Runs after errors too; re-enabling the button releases the poll loop in downloadIni, which
      // would otherwise wait forever.
      closeConnection(conn);
      sd.setVisible(false);

      // signalize control thread
      x_al.buttonStart.setEnabled(true);
   }

   void closeConnection(URLConnection conn)
   {
      // conn is null when building the URL or opening the connection failed.
      if (conn == null)
         return;

      if (conn instanceof HttpURLConnection)
      {
         ( (HttpURLConnection) conn).disconnect();
      }
   }

}
