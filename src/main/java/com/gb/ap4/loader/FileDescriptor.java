/*
 * Parses one file entry of the form remote[:localPath] into a remote path, a bare file name taken
 * after the last '/' (or else the last '\\'), and an optional local folder ending in a separator;
 * e.g. "lib/a.jar:libs" gives local file "libs" + separator + "a.jar".
 */
package com.gb.ap4.loader;

public class FileDescriptor
{
   private static final String DELIMITER = ":";

   private String x_remoteFile;
   private String x_filename;
   private String x_localPath;

   public FileDescriptor(String value, PathWork pw)
   {
      // Splits at the first colon, so the local part may contain further colons.
      int idx = value.indexOf(DELIMITER);
      if (idx == -1)
      {
         x_remoteFile=value;
         x_localPath = null; // path not specified
      }
      else
      {
         x_remoteFile = value.substring(0,idx);
         x_localPath = value.substring(idx+1);
      }

      // find the last path separator
      idx = x_remoteFile.lastIndexOf('/');
      if (idx==-1)
         idx = x_remoteFile.lastIndexOf('\\');

      if (idx!=-1)
         x_filename = x_remoteFile.substring(idx+1);
      else
      x_filename = x_remoteFile;

      if (x_localPath != null)
         x_localPath = pw.appendFileSeparator2path(x_localPath);


   }
   public String getRemoteFile() {
      return x_remoteFile;
   }
   public String getLocalFile()
   {
      if (x_localPath == null)
         return x_filename;
      else
         return x_localPath+ x_filename;

   }
   public String getLocalPath()
   {
      return x_localPath;
   }

}
