/*
 * Describes the desktop preview device, type 24, which APPreviewDeviceWinCE extends. It offers
 * every control and each entry type but 47, and loads the Windows look and feel on first use into
 * a static field.
 */
package com.gb.ap4.types.device;

import com.gb.ap4.gui.plaf.win.WindowsLookAndFeel;
import com.gb.ap4.types.APControl;

import javax.swing.LookAndFeel;

public class APPreviewDeviceWin32 extends APPreviewDevice {
  private static WindowsLookAndFeel WIN32_LOOK_AND_FEEL = null;

  public int getDeviceType() {
    return 24;
  }

  public String getDeviceName() {
    return "Desktop";
  }

  public LookAndFeel getLookAndFeel() {
    if (WIN32_LOOK_AND_FEEL == null) {
      initLookAndFeel();
    }

    return WIN32_LOOK_AND_FEEL;
  }

  void initLookAndFeel() {
    WIN32_LOOK_AND_FEEL = WindowsLookAndFeel.getInstance();
  }

  public int getDropdownHeight(int font) {
    // Same table as the Blackberry device: sizes 12, 20, 24 and 28 have fixed heights, and all
    // others get 24.
    switch (font) {
    case 12:
      return 20;
    case 20:
      return 27;
    case 24:
      return 32;
    case 28:
      return 36;
    default:
      return 24;
    }
  }

  public boolean isControlEnabled(APControl ctl) {
    return true;
  }

  public boolean isDataEntryEnable(int entryType, int inputType) {
    return entryType != 47;
  }

  public String getScriptInculdeFilename() {
    return "wvminc_w32.txt";
  }

}
