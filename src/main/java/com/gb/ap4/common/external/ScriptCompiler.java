/*
 * Drives a native script compiler that is loaded from the system library path on first use.
 * compile only checks for errors, while compileAndLink also builds binary output. Both prepend the
 * preview device's include file and a separator line to the script, and both wrap the native reply
 * in ScriptCompilationResult. Linking also passes the function library file, which is read once
 * and kept in a static field. getFunctionList takes names from the include file's #define lines
 * and caches the sorted list until clearFunctionList.
 */
package com.gb.ap4.common.external;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.StringNoCaseComparator;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.types.DeviceSet;

import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScriptCompiler
{
  public static final byte[] linkedPreffix = {'W','N','A','S'};
  public static final String LINK_ERROR_PREFFIX = "*** Link Error";
  public static final String ERROR_PREFFIX = "***";
  
  public static final String libName  = "scriptCompiler";
  public static final String LIB_FILENAME = "Functions.gif";
  private static byte[] libFileContent = null;
    
  private static Vector functionsList = null;
  
  private static boolean libLoaded = false;
  
  public static native String checkErrors(String script);
  public static native byte[] buildScript(String script, byte[] functionLibrary, byte byteCode);
  
  private static void loadLibs()
  {
    try
    {
      System.loadLibrary(libName);
    }
    catch (Throwable ex)
    {
      System.err.println("Unable to load script compiler: "+ex.getMessage());
      ex.printStackTrace();
      // libLoaded stays false here, so the next compile call tries to load the library again.
      return;
    }
    libLoaded = true;
  }
  
  public static final byte MOTOTOLA_BC = 1;
  public static final byte INTEL_BC = 0;
  
  public static ScriptCompilationResult compile(String script, DeviceSet ds)
  {
    // On macOS the native compiler is never called; the message becomes the result's error text
    // with no line number.
    if (Util.isMacOs()) return new ScriptCompilationResult("Unable to compile script on Mac OS");
    
    if (!libLoaded) loadLibs();
    String includeFileContent =
        loadIncludeFile(ds.getDeviceLayout().getPreviewDevice().getScriptInculdeFilename());
    script =  includeFileContent+"\r\n%% 0\r\n"+script;     
    String ret = ScriptCompiler.checkErrors(script);
    ScriptCompilationResult scr = new ScriptCompilationResult(ret);
    return scr;
  }
  
  /**
   * Synchronized so concurrent link requests don't overlap the lazy library and function-library
   * loads. The script is written to a fixed file in the working directory before anything else,
   * even on macOS.
   */
  public static synchronized ScriptCompilationResult compileAndLink_Intel(String script, DeviceSet ds)
  {
    FileUtil.saveFile("__lastAppScript__.txt",script);
    if (Util.isMacOs()) return new ScriptCompilationResult("Unable to compile script on Mac OS");
    return compileAndLink(script,"INTEL",ds);
  }
  
  private static ScriptCompilationResult compileAndLink(String script, String deviceId, DeviceSet ds)
  {
    byte[] data = null;
    if (!libLoaded) loadLibs();
    
    String includeFileContent = loadIncludeFile(ds.getDeviceLayout().getPreviewDevice().getScriptInculdeFilename());
    if (libFileContent == null) loadLibFile();
    script = includeFileContent+"\r\n%% 0\r\n"+script;
    byte bc = 0;
    // Device ids starting with "P" select byte code 1 (MOTOTOLA_BC) and all others select 0
    // (INTEL_BC), so the "INTEL" id passed by compileAndLink_Intel gives 0.
    if (deviceId.startsWith("P")) bc = 1;
    data = buildScript(script,libFileContent,bc);
    return new ScriptCompilationResult(data);
  }
  
  private static String loadIncludeFile(String filename)
  {
    byte[] ifile = ExternalData.loadExternalFile(filename);
    if (ifile != null)
    {
      return StrConversionEnv.SCE_UTF7.getString(ifile);
    }
    // A missing include file yields an empty string, so only the separator line comes before the
    // script.
    return "";
  }

  private static void loadLibFile()
  {
    if (libFileContent != null) return;
    libFileContent = ExternalData.loadExternalFile(LIB_FILENAME);
  }
  
  public static void clearFunctionList()
  {
    functionsList = null;
  }
  
  public static Vector getFunctionList(Vector additionalNames, DeviceSet ds)
  {
    String defineWord =  "#define";
    // The cached list is returned as is, ignoring ds and additionalNames, until clearFunctionList
    // resets it.
    if (functionsList != null) return functionsList;
    String includeFileContent = loadIncludeFile(ds.getDeviceLayout().getPreviewDevice().getScriptInculdeFilename());
    functionsList = new Vector();
    if (includeFileContent == null) return functionsList;
    StringTokenizer st = new StringTokenizer(includeFileContent,"\r\n");
    while (st.hasMoreTokens())
    {
      String line = st.nextToken().trim();
      if (line.length() == 0) continue;
      if (!line.startsWith(defineWord)) continue;
      int idx = line.indexOf(defineWord);
      if (idx == -1) continue;
      line = line.substring(defineWord.length()).trim();
      // A name is taken only when a space follows it on the line; a tab or '(' that comes before
      // that space cuts the name shorter. For "#define max(a,b) (a)" the rest is "max(a,b) (a)",
      // with the space at 8 and '(' at 3, giving "max". "#define PI\t3" has no space and is
      // skipped.
      idx = line.indexOf(' ');
      int idx2 = line.indexOf('\t');
      if (idx != -1 && idx2 != -1 && idx2 < idx ) idx = idx2;
      idx2 = line.indexOf('(');
      if (idx != -1 && idx2 != -1 && idx2 < idx ) idx = idx2;
      if (idx == -1) continue;
      line = line.substring(0,idx).trim();
      functionsList.add(line);
    }
    functionsList.addAll(additionalNames);
    Collections.sort(functionsList,new StringNoCaseComparator());
    return functionsList;
  }
  
  public static String getErrorFromCompiledScript(byte[] data)
  {
    if (data == null || data.length < linkedPreffix.length)
    {
      System.out.println("***************************");
      if (data == null)
        System.out.println("DATA IS NULL");
      else
        System.out.println("DATA.length="+data.length);
      System.out.println("***************************");
      return "Invalid script";
    }
    // Returns null when data begins with linkedPreffix, meaning it is linked output; otherwise the
    // bytes are decoded as error text.
    for (int i=0;i<linkedPreffix.length;i++)
    {
      if (linkedPreffix[i] != data[i])
      {
        return StrConversionEnv.SCE_UTF7.getString(data);
      }
    }
    return null;
  }
  
}
