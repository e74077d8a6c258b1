/*
 * Pocket PC device, type 25, inheriting all desktop behaviour except its name and include file.
 */
package com.gb.ap4.types.device;

public class APPreviewDeviceWinCE extends APPreviewDeviceWin32 {
  public String getDeviceName() {
    return "Pocket PC 200x";
  }

  public int getDeviceType() {
    return 25;
  }
  
  public String getScriptInculdeFilename() {
    return "wvminc_wce.txt";
  }

}
