package com.gb.ap4.loader;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Client loader applet. Its parameter "comline" holds the Base64 form of a ';' separated list of
 * tags (see tools.EncryptAppletLauncherComLine): homeurl, homeport and initfile name the home web
 * server and the initialization file on it; approot, file, exec, exectype, dhslink, dfblink and
 * shareFiles may be given here or in the initialization file (same format, read by IniDownloader).
 * The parameters "homeurl", "homeport" and "initfile" may also be given one by one.
 * Start: reads the init file, downloads every listed file that changed into the application
 * folder (user home/GB/approot) and starts the program named by exec.
 */
public class AppletLauncher extends JApplet implements ActionListener
{
   static SimpleDateFormat dateTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   JButton buttonStart = new JButton("Start");
   JLabel labelStatus = new JLabel(" ");

   String x_homeUrl = null;
   String x_homePort = "80";
   String x_initFileName = null;
   String x_appRoot = null;
   String x_exec = null;
   String x_dhsurl = null;
   String x_dfburl = null;
   boolean x_shareFiles = false;
   boolean x_exectypeJava = false;
   ArrayList x_fileList = new ArrayList();
   int x_comLineFiles = 0; // files of the command line, at the head of x_fileList
   PathWork x_pw = null;
   Process x_process = null;

   public void init()
   {
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(buttonStart, BorderLayout.CENTER);
      getContentPane().add(labelStatus, BorderLayout.SOUTH);
      buttonStart.addActionListener(this);

      x_pw = new PathWork(this);
      // FileDescriptor needs the separator while the file tags are parsed
      x_pw.x_fileSeparator = System.getProperty("file.separator");

      String comline = getParameter("comline");
      if (comline != null)
         parseComLine(new String(Base64.getDecoder().decode(comline.trim())));
      if (getParameter("homeurl") != null)
         x_homeUrl = getParameter("homeurl");
      if (getParameter("homeport") != null)
         x_homePort = getParameter("homeport");
      if (getParameter("initfile") != null)
         x_initFileName = getParameter("initfile");
      log("Home server " + x_homeUrl + ":" + x_homePort + " init file " + x_initFileName);
   }

   /**
    * Reads the home server tags of the command line; the other tags are read as in the init file
    * @param content String
    */
   void parseComLine(String content)
   {
      StringTokenizer st = new StringTokenizer(content, ";");
      while (st.hasMoreTokens())
      {
         String tmp = st.nextToken().trim();
         int idx = tmp.indexOf('=');
         if (idx == -1)
            continue;
         String tagName = tmp.substring(0, idx).trim();
         String value = tmp.substring(idx + 1).trim();
         if (tagName.equalsIgnoreCase("homeurl"))
            x_homeUrl = value;
         else if (tagName.equalsIgnoreCase("homeport"))
            x_homePort = value;
         else if (tagName.equalsIgnoreCase("initfile"))
            x_initFileName = value.startsWith("/") ? value : "/" + value;
      }
      IniDownloader id = new IniDownloader(this);
      id.x_ret = content.getBytes();
      id.parseIni();
      x_comLineFiles = x_fileList.size();
   }

   public void actionPerformed(ActionEvent e)
   {
      if (!buttonStart.isEnabled())
         return;
      buttonStart.setEnabled(false);
      new Thread()
      {
         public void run()
         {
            launch();
         }
      }.start();
   }

   /**
    * Reads the init file, downloads the files and starts the program
    * @return true when the program was started
    */
   boolean launch()
   {
      setStatus("Reading init file...");
      if (x_initFileName != null)
      {
         x_fileList.subList(x_comLineFiles, x_fileList.size()).clear();
         IniDownloader.downloadIni(this);
      }
      try
      {
         if (x_appRoot == null || x_exec == null)
            throw new Exception("approot or exec is not set");
         x_pw.getEnvVars();
      }
      catch (Exception ex)
      {
         showError(ex.getMessage());
         log(ex.getMessage());
         setStatus("Failed");
         buttonStart.setEnabled(true);
         return false;
      }

      setStatus("Downloading files...");
      buttonStart.setEnabled(false);
      Downloader dl = new Downloader(this);
      dl.start();
      try
      {
         dl.join();
      }
      catch (InterruptedException ex)
      {
      }
      if (!buttonStart.isEnabled()) // Downloader enables the button only when every file is done
      {
         buttonStart.setEnabled(true);
         setStatus("Download failed");
         return false;
      }
      return execute();
   }

   /**
    * Starts the program named by exec in the application folder
    * @return boolean
    */
   boolean execute()
   {
      ArrayList cmd = new ArrayList();
      StringTokenizer st = new StringTokenizer(x_exec, " ");
      if (x_exectypeJava)
         cmd.add(x_pw.x_javaBin);
      else
      {
         File exe = new File(x_pw.getAppFullFilename(st.nextToken()));
         exe.setExecutable(true); // a downloaded file has no execute bit on Unix
         cmd.add(exe.getAbsolutePath());
      }
      while (st.hasMoreTokens())
         cmd.add(st.nextToken());
      try
      {
         log("Exec: " + cmd + " in " + x_pw.x_appFolder);
         ProcessBuilder pb = new ProcessBuilder(cmd);
         pb.directory(new File(x_pw.x_appFolder));
         x_process = pb.start();
         new StreamWatcher(1, x_process.getInputStream(), true).start();
         new StreamWatcher(1, x_process.getErrorStream(), false).start();
         setStatus("Started");
         return true;
      }
      catch (Exception ex)
      {
         String msg = "Unable to start " + cmd + " : " + ex.getMessage();
         showError(msg);
         log(msg);
         setStatus("Failed");
         return false;
      }
   }

   /**
    * Adds a file tag of the init file (remote[:localpath]) to the list of files to download
    * @param value String
    */
   void parseFilename(String value)
   {
      if (value.length() > 0)
         x_fileList.add(new FileDescriptor(value, x_pw));
   }

   void setStatus(String txt)
   {
      labelStatus.setText(txt);
   }

   void log(String msg)
   {
      System.out.println(dateTimeSdf.format(new Date()) + " AppletLauncher: " + msg);
   }

   static void showError(String msg)
   {
      System.err.println(msg);
      if (!GraphicsEnvironment.isHeadless())
         JOptionPane.showMessageDialog(null, msg, "AppletLauncher", JOptionPane.ERROR_MESSAGE);
   }
}
