/*
 * Describes the Blackberry preview device, type 968. It reuses the Windows look and feel, maps
 * font sizes to dropdown heights, and switches off certain controls, entry kinds and properties by
 * id.
 */
package com.gb.ap4.types.device;

import com.gb.ap4.gui.plaf.win.WindowsLookAndFeel;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.APEntryField;
import com.gb.ap4.types.FormObject;

import javax.swing.LookAndFeel;

public class APPreviewDeviceBlackberry extends APPreviewDevice {
  private static WindowsLookAndFeel WIN32_LOOK_AND_FEEL = null;

  public String getDeviceName() {
    return "Blackberry";
  }

  public int getDeviceType() {
    return 968;
  }

  public LookAndFeel getLookAndFeel() {
    // Fetched on the first call and then kept in a static field shared by all Blackberry
    // instances.
    if (WIN32_LOOK_AND_FEEL == null) {
      initLookAndFeel();
    }

    return WIN32_LOOK_AND_FEEL;
  }

  void initLookAndFeel() {
    WIN32_LOOK_AND_FEEL = WindowsLookAndFeel.getInstance();
  }

  public int getDropdownHeight(int font) {
    // Font sizes 12, 20, 24 and 28 get fixed heights; any other size, such as 16, falls to 24.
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
    switch (ctl.getType()) {
    case 35:
    case 41:
    case 49:
    case 51:
    case 61:
    case 62:
    case 224:
    case 907:
      return false;

    default:
      return true;
    }
  }

  public boolean isDataEntryEnable(int entryType, int inputType) {
    // Entry 38 is allowed only with input type 59, entries 42 and 47 never, and every other entry
    // always.
    switch (entryType) { 
    case 38:
      return inputType == 59;
    case 42:
    case 47:
      return false;
    default:
      return true;
    }
  }

  public boolean isPropertyEnable(int propertyId, FormObject fo) {
    switch (propertyId) {
    case 282:
    case 294:
    case 297:
    case 299:
    case 524:
    case 534:
    case 906:
      return false;

    // With no break, 438 falls through to return true unless fo's original control is an
    // APEntryField.
    case 438:
      // Not available for entry fields
      if ((fo != null) && (fo.getOriginalControl() instanceof APEntryField)) {
        return false;
      }
    }
    return true;
  }

  public String getScriptInculdeFilename() {
    return "wvminc_bb.txt";
  }
}
