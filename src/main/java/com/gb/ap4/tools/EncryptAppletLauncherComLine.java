/*
 * Prints the Base64 form of a built-in launcher configuration. The configuration is a string of
 * semicolon-separated key=value entries naming an application root, a home host and port, files to
 * fetch, the command to run and its type, and two link paths.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.StrUtil;

public class EncryptAppletLauncherComLine{
  static String xs_client="approot=client;"+
          "homeurl=10.0.0.20;homeport=80;;"+
          "file=/client/AP4.exe;"+
          "file=/client/wolverine.wex;"+
          ";"+
          "exec=AP4.exe wolverine.wex;"+
          "exectype=nonjava;;" +
          "dhslink=/wolverine41/jsp/common/APClientLauncher.jsp;" +
          "dfblink=/wolverine41/jsp/common/APBuilderLauncher.jsp";
            
  static String xs_builder="approot=builder;"+
          "homeurl=10.0.0.20;homeport=80;;"+
          "file=/builder/APWBuilder.jar;"+
          "file=/builder/WNC.DLL;"+
          "file=/builder/WNO.DLL;"+
          "file=/builder/jdbaccess.dll;"+
          "file=/builder/scriptCompiler.dll;"+
          "file=/builder/syncservUtils.dll;"+
          "file=/builder/wnl.dll;"+
          "exec=-jar APWBuilder.jar;"+
          "exectype=java;;" +
          "dhslink=/wolverine41/jsp/common/APClientLauncher.jsp;" +
          "dfblink=/wolverine41/jsp/common/APBuilderLauncher.jsp";
            
   
  public static void main(String []args){
    // Prints the usage text and exits with status 0 unless exactly one argument is given.
    if(args.length!=1){
      System.out.println("Usage: EncryptAppletLauncherComLine <string>");
      System.exit(0);
    }
    
    // The encoded text is xs_builder, turned into bytes by StrUtil.getBytes.
    byte []data=StrUtil.getBytes(xs_builder);
    System.out.println(Base64.byteArrayToBase64(data));
    
  }

}
