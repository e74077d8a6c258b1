/*
 * Finds and reads files shipped with the program. loadExternalFile first asks the class loader for
 * the name relative to ScriptCompiler's package. If that fails, it opens the same path inside the
 * builder jar, and loadExternalFileAsInt widens that result to unsigned ints. The builder and
 * server jars are found by scanning java.class.path split on Constant.pathSeparator, and only the
 * builder jar path is kept in a static field once found. loadManifestFromJar separately locates
 * the jar holding a given class and copies its manifest's main attributes into Properties.
 */
package com.gb.ap4.common.external;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ExternalData
{

  private static String AP4_JARNAME = null;

  /**
   * Returns an empty Properties when the class was not loaded from a local jar file URL. Any
   * failure while opening the jar or reading its manifest returns whatever entries were copied
   * before it.
   */
  public static Properties loadManifestFromJar(Class clazz)
  {
    Properties ret = new Properties();
    String classLocation = clazz.getName().replace('.','/') + ".class";
    ClassLoader loader = clazz.getClassLoader();
    URL url = loader.getResource(classLocation);
    String urlStr = url.toString();
    if (!urlStr.toLowerCase().endsWith(".class")) return ret;
    int idx = urlStr.indexOf("!/");
    if (idx == -1) return ret;
    // Only local jar URLs are handled. The substring drops the "jar:file:" prefix (and the slash
    // before a drive letter) and everything from "!/" on, leaving the jar's file path.
    if (!urlStr.startsWith("jar:file:/")) return ret;
    // For example, "jar:file:/C:/app/x.jar!/a/B.class" has ':' at index 11, so the path starts at
    // index 10 and becomes "C:/app/x.jar". "jar:file:/opt/x.jar!/a/B.class" starts at index 9,
    // giving "/opt/x.jar".
    urlStr = urlStr.substring(urlStr.charAt(11) == ':' ? 10 : 9,idx);
    try
    {
      JarFile jf = new JarFile(new File(urlStr));
      Manifest m = jf.getManifest();
      Attributes a = m.getMainAttributes();
      Set set = a.entrySet();
      Iterator it = set.iterator();
      while (it.hasNext())
      {
        Map.Entry e = (Map.Entry) it.next();
        String key = e.getKey().toString();
        String value = (String) e.getValue();
        ret.put(key,value);
      }
    }
    catch (Exception ex)
    {
      return ret;
    }
    return ret;
  }
  
  public static int[] loadExternalFileAsInt(String filename)
  {
    byte[] bret = loadExternalFile(filename);
    if (bret == null) return null;
    int[] ret = new int[bret.length];
    for (int i=0;i<bret.length;i++)
    {
      // Masking removes sign extension, so a stored byte 0xFF (-1 as a Java byte) becomes 255 and
      // every value lands in 0..255.
      ret[i]  = bret[i];
      ret[i] &= 0xff;
    }
    return ret;
  }
  
  public static byte[] loadExternalFile(String filename)
  {
    
    // A relative filename resolves against ScriptCompiler's package folder on the class path. When
    // no such resource exists or reading it throws, the same name is looked up inside the builder
    // jar instead.
    URL url = ScriptCompiler.class.getResource(filename);
    if (url == null) return loadExternalFileFromJar(filename);
    try
    {
      URLConnection connection = url.openConnection();
      InputStream in = connection.getInputStream();
      byte[] buffer = StreamUtil.toByteArray(in);
      in.close();
      return buffer;
    }
    catch (IOException ex)
    {
      return loadExternalFileFromJar(filename);
    }
  }
  
  private static byte[] loadExternalFileFromJar(String filename)
  {
    try
    {
      // The URL points at the same package folder inside the jar path returned by getAp4JarName.
      String strUrl = "jar:file:"+getAp4JarName()+"!/com/gb/ap4/common/external/"+filename;
      URL url           = new URL(strUrl);
      JarURLConnection jarConnection = (JarURLConnection) url.openConnection(); 
      InputStream in    = jarConnection.getInputStream();
      byte[] buffer = StreamUtil.toByteArray(in);
      in.close();
      return buffer;
    }catch(Exception ex)
    {
      ex.printStackTrace();
      // On failure this returns null, so callers can tell that no content was found.
      return null;
    }
  }  
  
  public static String getAp4JarName()
  {
    // Only a found path is cached, so while none matches every call scans the class path again.
    // With several matching entries the loop keeps the last one.
    if (AP4_JARNAME != null) return AP4_JARNAME;
    String cp = System.getProperty("java.class.path");
    StringTokenizer st = new StringTokenizer(cp,Constant.pathSeparator);
    while (st.hasMoreTokens())
    {
      String path = st.nextToken();
      if (path.toUpperCase().indexOf("APWBUILDER.JAR") != -1)
        AP4_JARNAME = path;
    }
    return AP4_JARNAME;
  }  
  

  public static String getAp4ServerJarName()
  {
    String cp = System.getProperty("java.class.path");
    StringTokenizer st = new StringTokenizer(cp,Constant.pathSeparator);
    while (st.hasMoreTokens())
    {
      String path = st.nextToken();
      // Unlike getAp4JarName, nothing is cached here and the first matching class-path entry wins;
      // null means no entry matched.
      if (path.toUpperCase().indexOf("APWSERVER.JAR") != -1)
        return path;
    }
    return null;
  }    
  

}
