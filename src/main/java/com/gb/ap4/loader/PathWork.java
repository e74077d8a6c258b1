package com.gb.ap4.loader;

import java.io.File;

public class PathWork
{
   AppletLauncher x_al;

   String x_appFolder;
   String x_gbFolder;
   String x_fileSeparator;
   String x_pathSeparator;

   String x_javaBin = null;
   String x_userHome = null;

   /**
    * Constructor for PathWork
    * @param al AppletLauncher
    */
   public PathWork(AppletLauncher al)
   {
      x_al = al;
   }

   /**
    * Reads system properties and prepares java executable name and application folders
    * @throws Exception
    */

   void getEnvVars() throws Exception
   {
      x_fileSeparator = System.getProperty("file.separator");
      x_pathSeparator = System.getProperty("path.separator");
      x_javaBin = System.getProperty("java.home");

      if (x_javaBin == null)
         throw new Exception("Unable to get java home");

      x_userHome = System.getProperty("user.home");

      if (x_userHome == null)
         throw new Exception("Unable to get user home");

      if (x_al.x_shareFiles)
      {
         // in case of Windows OSes, the shared folder is stored in the "All Users" directory parallel to the "User" folder.
         String osname = System.getProperty("os.name");
         if (osname != null)
         {
            osname = osname.toUpperCase();
            if (osname.startsWith("WINDOWS"))
            {
               // In the shared case, "All Users" sits next to the user's folder, e.g. C:\Users\me
               // gives C:\Users\All Users. It is used only if it exists.
               File f = new File(x_userHome);
               f = f.getParentFile();
               f = new File(f, "All Users");
               if (f.exists())
               {
                  x_userHome = f.getAbsolutePath();
               }
            }
         }
         System.out.println("Version for All users");
      }
      System.out.println("User home = " + x_userHome);

      createJavaExecName();
      createAppFolder();
   }

   /**
    * Builds the full pathname of the java executable
    */
   void createJavaExecName()
   {
      x_javaBin = appendFileSeparator2path(x_javaBin);
      // we strongly believe that tool 'java' is always in same folder under directory 'bin'
      x_javaBin += "bin" + x_fileSeparator + "java";
      String tmp = x_javaBin + ".exe";
      File f = new File(tmp);
      if (f.exists()) // works in Windows OS, probably not on Unix
         x_javaBin = tmp;
   }

   /**
    * Constructs names of shared folders and user home folder
    * user home = full pathname of user home dir.
    * gb root = gb home used for all applications
    * app root = gb home used for specific application
    * @throws Exception
    */

   void createAppFolder() throws Exception
   {
      // Example: "/home/u" gives gb folder "/home/u/GB/" and app folder "/home/u/GB/<approot>/".
      x_gbFolder = appendFileSeparator2path(x_userHome);
      x_gbFolder = appendFileSeparator2path(x_gbFolder + "GB");
      x_appFolder = appendFileSeparator2path(x_gbFolder + x_al.x_appRoot);

      File f = new File(x_appFolder);
      if (f.exists() && f.isDirectory())
         return;

      // mkdirs also creates the GB folder when it is missing.
      boolean ret = f.mkdirs();
      if (!ret)
         throw new Exception("Unable to create app root folder");
   }

   String getAppFullLocalpath(String localpath)
   {
      String ret = appendFileSeparator2path(x_appFolder);
      return ret + localpath;
   }

   /**
    * Works always for files in appfolder, no matter is it shared or not.
    * Icon files are placed in the gb root folder.
    * @param filename local filename relative to application root folder
    * @return String
    */

   String getAppFullFilename(String filename)
   {
      String ret = appendFileSeparator2path(x_appFolder);
      // The check is case-insensitive. x_gbFolder already ends with a separator.
      if (filename.toUpperCase().endsWith(".ICO"))
         return x_gbFolder + filename;

      return ret + filename;
   }

   /**
    * Appends the file separator to the path if it does not end with one
    * @param path String
    * @return String
    */

   public String appendFileSeparator2path(String path)
   {
      // Null is returned unchanged. An empty string throws, because charAt(-1) is out of range.
      if(path == null)
         return path;
      char c = path.charAt(path.length()-1);
      // Either slash counts as a separator on every platform.
      if ( (c != '/') && (c != '\\') )
         return path+x_fileSeparator;
      else
         return path;
   }

}
