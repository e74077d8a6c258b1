package com.gb.ap4.loader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class Downloader extends Thread
{
   AppletLauncher x_al;

   public Downloader(AppletLauncher al)
   {
      x_al = al;
   }

   public void run()
   {
      // create dialog
      StatusDialog sd = new StatusDialog(null, "Downloader", false);
      sd.setVisible(true);

      FileDescriptor fd;
      // Files are handled in list order, and the label suffix reads like "2 of 5".
      for(int i = 0; i<x_al.x_fileList.size(); i++)
      {
         fd = (FileDescriptor)x_al.x_fileList.get(i);
         // The first failing file stops the loop, and the start button stays disabled in that
         // case.
         if (!toDo(sd, fd, ""+ (i+1) + " of " + x_al.x_fileList.size()) )
         {
            sd.setVisible(false);
            return;
         }
      }

      sd.setVisible(false);
      // Enabling the start button is the launcher's signal that all files are in place.
      x_al.buttonStart.setEnabled(true);
   }

   // returned false if error occurred
   boolean toDo(StatusDialog sd, FileDescriptor fd, String lblSufix)
   {
      URL url=null;
      URLConnection conn=null;

      // step 1: open connection and check date
      sd.setLabel("check file " + fd.getRemoteFile() );
      try
      {
         // Host and port come from the launcher, with the port parsed from a string; a non-numeric
         // port throws and is reported by the catch below.
         url = new URL("http", x_al.x_homeUrl, Integer.parseInt(x_al.x_homePort), fd.getRemoteFile() );

         x_al.log("Open connection to URL: " + url);
         conn = url.openConnection();
         x_al.log("Open connection - done");
      }
      catch (Exception ex)
      {
         String msg = "Exception when attempt to get file " + fd.getRemoteFile() + " : " + ex.getMessage();
         AppletLauncher.showError(msg);
         x_al.log(msg);
         return false;
      }
      // Must be set before getLastModified, the call that actually connects, so the time comes
      // from the server rather than a cache.
      conn.setUseCaches(false);
      long time4url = conn.getLastModified();
      // 0 means the server sent no Last-Modified header; the current time is used instead, so the
      // stored stamp changes from run to run and such a file is normally fetched again each time.
      if (time4url <= 0)
      {
         x_al.log("BUG: time4url<0:" + time4url);
         time4url = System.currentTimeMillis();
      }
      x_al.log("File " + url.toString() + " timestamp=" + AppletLauncher.dateTimeSdf.format(new Date(time4url )) );

      // check if we have folder
      if (fd.getLocalPath() != null)
      {
         // isWithin resolves the folder canonically, so a local path such as "../x" that leads
         // outside the application folder is rejected.
         File f = new File( x_al.x_pw.getAppFullLocalpath(fd.getLocalPath()) );
         if (!isWithin(x_al.x_pw.x_appFolder, f))
         {
            x_al.log("Folder outside of application folder : " + f.toString());
            return false;
         }
         if (!f.exists())
         {
            if (!f.mkdirs())
            {
               x_al.log("Unable to create folder(s) : " + f.toString());
               return false;
            }
         }
      }

      // OK, we have folder

      String localfilename = x_al.x_pw.getAppFullFilename(fd.getLocalFile());
      File f = new File(localfilename);
      // Mirrors PathWork.getAppFullFilename, which places .ICO files in the GB folder, so the
      // containment check uses the same base as the path.
      String baseFolder = fd.getLocalFile().toUpperCase().endsWith(".ICO") ? x_al.x_pw.x_gbFolder : x_al.x_pw.x_appFolder;
      if (!isWithin(baseFolder, f))
      {
         x_al.log("File outside of application folder : " + f.toString());
         closeConnection(conn);
         return false;
      }

      if (!f.exists())
      {
         x_al.log("File " + f + " not found. Loading...");
         return load(sd, f, conn, url, time4url, lblSufix);
      }
      else
      {
         x_al.log("Local file timestamp=" +AppletLauncher.dateTimeSdf.format(new Date(f.lastModified())));
         // Compares in whole seconds; e.g. local 5000 ms and remote 5123 ms both give 5, so the
         // download is skipped.
         if (f.lastModified()/1000L != time4url/1000L) // compare with second precision
         {

            x_al.log("File " + f + " with different date. Loading...");
            return load(sd, f, conn, url, time4url, lblSufix);
         }
         else
         {
            x_al.log("File " + f + " with same date. Loading skipped.");
            closeConnection(conn);
         }
      }
      return true;
   }

   /**
    * Canonical paths resolve ".", ".." and symbolic links before comparing; the trailing separator
    * keeps base /h/GB/App from accepting /h/GB/App2/x. Any IOException counts as outside.
    */
   private boolean isWithin(String base, File f)
   {
      try
      {
         String b = new File(base).getCanonicalPath();
         String p = f.getCanonicalPath();
         String prefix = b.endsWith(File.separator) ? b : b + File.separator;
         return p.equals(b) || p.startsWith(prefix);
      }
      catch (IOException ex)
      {
         return false;
      }
   }

   /**
    * Only HTTP connections have disconnect; other connection types are left as they are.
    */
   void closeConnection(URLConnection conn)
   {
      if (conn instanceof HttpURLConnection )
      {
         ( (HttpURLConnection) conn).disconnect();
      }
   }

   boolean load(StatusDialog sd, File file, URLConnection conn, URL url, long webLastMod, String lblSufix)
   {
      sd.setLabel("download file " + lblSufix);
      try
      {
         // get the input stream from the internet connection
         InputStream is = conn.getInputStream();

         if (conn instanceof HttpURLConnection)
         {
            // http check response
            HttpURLConnection hcon = (HttpURLConnection) conn;
            int rspcode = hcon.getResponseCode();
            if (rspcode != 200)
            {
               AppletLauncher.showError("WARNING: " + url.toExternalForm() +
                                        " not downloaded because response code = " +
                                        rspcode);
               return false;
            }
         }

         BufferedInputStream bis = new BufferedInputStream(is, 2048);

         BufferedOutputStream bos=null;
         // Content-Length, or -1 when the server does not send it; the value is passed to the
         // progress bar unchanged.
         int total = conn.getContentLength();
         int lenRd = 0;
         x_al.log("Total bytes to download " + total);
         byte[] data = new byte[2048];
         int len;
         while ( (len = bis.read(data, 0, 2048)) >= 0)
         {
            // The file is created on the first chunk; the check after the loop creates it when the
            // body is empty, so a zero-length resource still produces a local file.
            if (bos == null)
            {
               // first chunk - open file and continue
               bos = new BufferedOutputStream(new FileOutputStream(file), 2048);
            }
            bos.write(data, 0, len);
            lenRd += len;
            sd.setProgressbarPosition(lenRd, total);
         }
         bis.close();
         if (bos == null) // empty file: no chunk was read
            bos = new BufferedOutputStream(new FileOutputStream(file), 2048);
         bos.close();
         boolean ret = file.setLastModified(webLastMod);
         if (!ret)
               x_al.log("Unable to change file timestamp.");
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         AppletLauncher.showError("Exception when load file " + url + " :" + ex.getMessage());
         // Deletes the partial file so the next run finds it missing and downloads it again.
         if (!file.delete())
         {
            try
            {
               AppletLauncher.showError("WARNING: failed to delete file fragment.  Filename = " + file.getCanonicalPath());
            }
            catch (Exception ex1)
            {
               AppletLauncher.showError("WARNING: failed to delete file fragment.");
            }
         }
         closeConnection(conn);
         return false;
      }
      closeConnection(conn);
      return true;
   }
}
