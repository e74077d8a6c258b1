/*
 * Describes a named preview layout: a target device, a width and height, a language code, a set of
 * logic flag bits and optional image bytes. Instances come from the built-in xs_layouts table,
 * from the field-by-field constructor, or from a BXML element. getBxml writes the same child tags
 * back under element 95, the id getType also returns. The device is saved as its getDeviceType
 * number and restored through APPreviewDevice.getById, so layouts read from BXML point at the
 * shared instances in APPreviewDevice.xs_devices.
 */
package com.gb.ap4.types.device;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.ArrayUtils;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.types.APAtom;

import java.util.Arrays;

public class APDeviceLayout extends APAtom {
  /**
   * Built-in layouts, each with its own new device object and language 0. The Blackberry entries
   * carry a display name and a height 15 below the size in that name, for example 240 becoming
   * 225.
   */
  public static final APDeviceLayout xs_layouts[] = {
      new APDeviceLayout(new APPreviewDeviceWin32(), "Desktop", null, 800, 600,
          0),
      new APDeviceLayout(new APPreviewDeviceWinCE(), "PocketPC 200x", null,
          240, 270, 0),
      new APDeviceLayout(new APPreviewDeviceBlackberry(),
          "Blackberry - 320 x 240", "Blackberry (320 x 240)", 320, 225,
          0),
      new APDeviceLayout(new APPreviewDeviceBlackberry(),
          "Blackberry - 480 x 320", "Blackberry Bold (480 x 320)", 480, 305,
          0),
      new APDeviceLayout(new APPreviewDeviceBlackberry(),
          "Blackberry - 480 x 360", "Blackberry 9000 (480 x 360)", 480, 345,
          0) };

  //
  // *** Member variables ***
  // 
  APPreviewDevice x_previewDevice;
  String x_layoutName;
  /**
   * Only the six-argument constructor sets this; null makes getDisplayName fall back to the layout
   * name.
   */
  String x_displayName;
  int x_width;
  int x_height;
  int x_language;
  int x_logicFlags;
  byte x_image[];

  //
  // *** Member functions ***
  // 
  public APDeviceLayout() {
    init();
  }

  public APDeviceLayout(APPreviewDevice _pd, String _name, String displayName,
      int _width, int _height, int _language) {
    x_previewDevice = _pd;
    x_layoutName = _name;
    x_width = _width;
    x_height = _height;
    x_language = _language;
    x_image = null;
    x_displayName = displayName;
  }

  public APDeviceLayout(BxmlElement el, StrConversionEnv env) {
    x_layoutName = el.getElementDataAsString(96, 0, env);
    x_width = el.getElementDataAsInteger(97, 0, env);
    x_height = el.getElementDataAsInteger(98, 0, env);
    x_language = el.getElementDataAsInteger(631, 0,
        env);
    // Stays null when the stored number matches no device type in APPreviewDevice.xs_devices.
    x_previewDevice = APPreviewDevice.getById(el
        .getElementDataAsInteger(99, 0, env));

    if (x_language == -1) {
      // Value for language was not set.
      x_language = 0;
    }

    // Logic flags
    x_logicFlags = el.getElementDataAsInteger(
        289, 0, env);
    // As with the language, -1 read here becomes 0, so later flag tests start from no bits set.
    if (x_logicFlags == -1) {
      x_logicFlags = 0;
    }

    // Image
    x_image = el.getElementData(113, 0);
  }

  /**
   * Returns the displayName of this layout. Returns layout name if no special
   * display name is set.
   */
  public String getDisplayName() {
    if (x_displayName != null) {
      return x_displayName;
    }

    return getLayoutName();
  }

  public APPreviewDevice getPreviewDevice() {
    return x_previewDevice;
  }

  public void setPreviewDevice(APPreviewDevice val) {
    x_previewDevice = val;
  }

  public String getLayoutName() {
    return x_layoutName;
  }

  public void setLayoutName(String val) {
    x_layoutName = val;
  }

  public int getWidth() {
    return x_width;
  }

  public void setWidth(int val) {
    x_width = val;
  }

  public int getHeight() {
    return x_height;
  }

  public void setHeight(int val) {
    x_height = val;
  }

  public int getLang() {
    return x_language;
  }

  public void setLang(int val) {
    x_language = val;
  }

  public int getLogicFlags() {
    return x_logicFlags;
  }

  public void setLogicFlags(int val) {
    x_logicFlags = val;
  }

  public String toString() {
    return getLayoutName();
  }

  // ---- Atom ------------------------------------------------------------
  /**
   * Returns the bxml representation of this item.
   * 
   * @param el
   * @param env
   * @return
   */
  public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
    // With no element passed in, a new element 95 becomes the root; otherwise the children are
    // appended to the caller's element.
    if (el == null) {
      el = new BxmlElement(95);
    }

    el.addChild(new BxmlElement(96, x_layoutName, env));
    el.addChild(new BxmlElement(97, x_width, env));
    el.addChild(new BxmlElement(98, x_height, env));
    // Stores the device by its getDeviceType number, the value the BXML constructor looks up
    // through getById.
    el.addChild(new BxmlElement(99,
        x_previewDevice.getDeviceType(), env));
    el.addChild(new BxmlElement(631, x_language,
        env));
    el.addChild(new BxmlElement(289, x_logicFlags,
        env));

    el
        .addChild(new BxmlElement(113, x_image));

    // Update local member
    x_image = el.getElementData(113, 0);

    return el;
  }

  public void init() {
    x_previewDevice = null;
    x_layoutName = "";
    x_width = 0;
    x_height = 0;
    x_language = 0;
    x_logicFlags = 0;
    x_image = null;
  }

  /**
   * Fills ret when given, else a new layout; the device reference is shared, while the name and
   * image pass through StrUtil.copyString and ArrayUtils.clone.
   */
  public APAtom clone(APAtom ret, boolean processParentChild) {
    APDeviceLayout dl = (APDeviceLayout) ret;

    if (dl == null) {
      dl = new APDeviceLayout();
    }

    dl.x_previewDevice = x_previewDevice;
    dl.x_layoutName = StrUtil.copyString(x_layoutName);
    dl.x_height = x_height;
    dl.x_width = x_width;
    dl.x_language = x_language;
    dl.x_logicFlags = x_logicFlags;
    dl.x_image = ArrayUtils.clone(x_image);

    return dl;
  }

  /**
   * Returns the type id of this atom.
   * 
   * @return
   */
  public int getType() {
    return 95;
  }

  /**
   * Compares the device by reference, so two layouts match only when they hold the same
   * APPreviewDevice instance; the image is compared by content with Arrays.equals and the name
   * last with String.equals.
   */
  public boolean equals(APDeviceLayout dl2) {
    if (x_previewDevice != dl2.x_previewDevice)
      return false;
    if (x_width != dl2.x_width)
      return false;
    if (x_height != dl2.x_height)
      return false;
    if (x_language != dl2.x_language)
      return false;
    if (x_logicFlags != dl2.x_logicFlags)
      return false;
    if (!Arrays.equals(x_image, dl2.x_image))
      return false;

    return x_layoutName.equals(dl2.x_layoutName);
  }

  /**
   * Turns on every bit of flag and leaves the others as they are.
   */
  public void setFlag(int flag) {
    x_logicFlags = x_logicFlags | flag;
  }

  /**
   * Turns off every bit of flag, for example flags 7 with flag 2 gives 5.
   */
  public void clearFlag(int flag) {
    x_logicFlags = x_logicFlags & ~flag;
  }

  /**
   * True only when all bits of flag are set: flags 4 tested with 6 gives 4 & 6 = 4, which is not
   * 6, so false; a flag of 0 always tests true.
   */
  public boolean isFlagSet(int flag) {
    return (x_logicFlags & flag) == flag;
  }

  public byte[] getImage() {
    return x_image;
  }

  /**
   * Stores what ArrayUtils.clone returns for img, while getImage hands back the stored field
   * itself.
   */
  public void setImage(byte[] img) {
    x_image = ArrayUtils.clone(img);
  }
}
