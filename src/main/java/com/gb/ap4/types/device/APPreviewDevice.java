package com.gb.ap4.types.device;

import com.gb.ap4.types.APControl;
import com.gb.ap4.types.FormObject;

import javax.swing.LookAndFeel;

/**
 * This class represents an object that contains all the device specific
 * information of a particular device. This class is used as an interface that
 * each device has to implement.
 */
public abstract class APPreviewDevice {

  /**
   * Registry that getById searches. Each device type id must appear once, and a new device must be
   * added here to be loadable from bxml.
   */
  static final public APPreviewDevice xs_devices[] = { 
                            new APPreviewDeviceWin32(), 
                            new APPreviewDeviceWinCE(),
                            new APPreviewDeviceBlackberry(),
                            };

  /**
   * Returns the native java look and feel object for this device.
   * 
   * @return
   */
  public abstract LookAndFeel getLookAndFeel();

  /**
   * Returns the name of this device.
   * 
   * @return
   */
  public abstract String getDeviceName();

  /**
   * Returns the id of this device. This id is used to store a reference to
   * this device within bxml.
   * 
   * @return
   */
  public abstract int getDeviceType();

  /**
   * Returns the height of a dropdown control for the given font size.
   * 
   * @param font
   * @return
   */
  public abstract int getDropdownHeight(int font);

  /**
   * Each device supports only certain kinds of controls. This function returns
   * false if the specified control is not supported on this device.
   * 
   * @param ctl
   * @return
   */
  public abstract boolean isControlEnabled(APControl ctl);

  /**
   * Returns true if this kind of data entry is supported by this device
   * 
   * @param entryType
   * @param inputType
   * @return
   */
  public abstract boolean isDataEntryEnable(int entryType, int inputType);

  /**
   * Returns the name of the file that is used as include file for the
   * corresponding device.
   * 
   * @return
   */
  public abstract String getScriptInculdeFilename();

  public String toString() {
    return getDeviceName();
  }

  /**
   * Linear search by device type. Returns null for an unknown id.
   */
  static public APPreviewDevice getById(int id) {
    for (int i = 0; i < xs_devices.length; i++) {
      if (xs_devices[i].getDeviceType() == id) {
        return xs_devices[i];
      }
    }

    return null;
  }

  /**
   * Returns true if the specified property is enabled for this device.
   * 
   * @param propertyId
   * @param fo
   * @return
   */
  public boolean isPropertyEnable(int propertyId, FormObject fo) {
    return true;
  }

  /**
   * Languages 1 to 3 get a locale-specific font name. Every other value, including 0, falls back
   * to Arial.
   */
  public String getFontName(int lang) {
    switch (lang) {
    case 1:
      return "ＭＳ ゴシック";
    case 2:
      return "굴림";
    case 3:
      return "宋体";
    default:
      return "Arial";
    }
  }
}
