/*
 * Holds the manager GUI's settings: window geometry, splitter positions, item refresh mode, socket
 * timeout, default port, server groups and a device id. Constructing the single instance stores it
 * in xs_instance, applies defaults through init() and then overlays whatever readIniFile() can
 * load from the binary BXML file SMConfig.cfg in the working directory. saveIniFile() first copies
 * the live geometry from SMMainFrame into the fields and then writes every field back under the
 * same tag layout that readIniFile() expects. It therefore must run only while the main frame
 * exists.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SMConfig {
  /**
   * Refresh modes stored under tag 799. Only the first three have an is* predicate here.
   */
  public static final int ITEMS_REFRESH_MANUALLY = 0;
  public static final int ITEMS_REFRESH_ONCE = 1;
  public static final int ITEMS_REFRESH_ALWAYS = 2;
  public static final int ITEMS_REFRESH_AUTOREFRESH = 3;
  /**
   * Set by the constructor before init() and readIniFile() run, so getInstance() already returns
   * the object during loading.
   */
  public static SMConfig xs_instance = null;
  /**
   * True only when readIniFile() reached its end. Stays false when the file is absent or cannot be
   * parsed.
   */
  private boolean x_propReaded;
  private int x_winposx;
  private int x_winposy;
  private int x_winwidth;
  private int x_winheight;
  private int x_socketTimeout;
  private int x_defaultPort;
  private String x_deviceId;
  private Vector x_groups;
  private int x_mainDividerLocation;
  private int x_attributesDividerLocation;
  private int x_activityPanelDividerLocation;
  private int x_itemsRefreshType = 0;
  private String x_activityLogPanelTableHeaderProperties;

  /**
   * A second construction throws, even if the first one failed partway, because the static field
   * is assigned before loading starts.
   */
  public SMConfig() {
    if (xs_instance != null) {
      throw new RuntimeException(getClass() + "already inited!");
    }
    xs_instance = this;
    init();
    readIniFile();
  }

  /**
   * Returns null until the constructor has run once.
   */
  public static SMConfig getInstance() {
    return xs_instance;
  }

  public boolean isPropertiesReaded() {
    return x_propReaded;
  }

  /**
   * Reads the file into one buffer and parses it. If opening, reading or parsing throws, every
   * field keeps its init() value and the flag stays false.
   */
  void readIniFile() {
    BxmlElement el;
    try {
      FileInputStream fis = new FileInputStream("SMConfig.cfg");
      // The buffer is sized from available() and filled by a single read call.
      byte data[]         = new byte[fis.available()];
      fis.read(data);
      fis.close();
      el = BxmlElement.parseBinary(data, 0, data.length);
    } catch (Exception ex) {
      x_propReaded = false;
      return;
    }
    // Path {2, 703} from the root matches the root(1) → 2 → 703 chain that saveIniFile() builds.
    BxmlElement mccfg = el.getElement(new int[] { 2, 703 }, 0);
    setSocketTimeout(mccfg.getElementDataAsInteger(11, 0, StrConversionEnv.SCE_CLIENT));
    setDefaultPort(mccfg.getElementDataAsInteger(704, 0, StrConversionEnv.SCE_CLIENT));
    BxmlElement winc = mccfg.getElement(14, 0);
    setWinposx(winc.getElementDataAsInteger(15, 0, StrConversionEnv.SCE_CLIENT));
    setWinposy(winc.getElementDataAsInteger(16, 0, StrConversionEnv.SCE_CLIENT));
    setWinwidth(winc.getElementDataAsInteger(17, 0, StrConversionEnv.SCE_CLIENT));
    setWinheight(winc.getElementDataAsInteger(18, 0, StrConversionEnv.SCE_CLIENT));
    setItemsRefreshType(winc.getElementDataAsInteger(799, 0, StrConversionEnv.SCE_CLIENT));
    // A stored -1 is turned into manual refresh so the mode is always one of the constants'
    // values.
    if (getItemsRefreshType() == -1) {
      setItemsRefreshType(ITEMS_REFRESH_MANUALLY);
    }
    setMainDividerLocation(winc.getElementDataAsInteger(796, 0, StrConversionEnv.SCE_CLIENT));
    setActivityPanelDividerLocation(winc.getElementDataAsInteger(797, 0, StrConversionEnv.SCE_CLIENT));
    setAttributesDividerLocation(winc.getElementDataAsInteger(798, 0, StrConversionEnv.SCE_CLIENT));
    setActivityLogPanelTableHeaderProperties(winc.getElementDataAsString(864, 0, StrConversionEnv.SCE_CLIENT));
    // Groups are appended to whatever init() left in x_groups, which is an empty vector on the
    // constructor path.
    BxmlElement groups = mccfg.getElement(705, 0);
    for (Iterator it = groups.getChildIterator(); it.hasNext(); ) {
      el = (BxmlElement) it.next();
      // Children with other tags under 705 are ignored, not treated as errors.
      if (el.getTagId() != 706) {
        continue;
      }
      MOGroup grp = new MOGroup(el, StrConversionEnv.SCE_CLIENT);
      for (Iterator sit = el.getChildIterator(); sit.hasNext(); ) {
        BxmlElement serverElement = (BxmlElement) sit.next();
        // Only children tagged 6 become servers. Anything else inside the group element is left to
        // the MOGroup constructor.
        if (serverElement.getTagId() != 6) {
          continue;
        }
        MOServer server = new MOServer(serverElement, StrConversionEnv.SCE_CLIENT);
        grp.addServer(server);
      }
      addGroups(grp);
    }
    // Set last, so a true value means all settings and groups were applied.
    x_propReaded = true;
  }

  /**
   * Saving is the only shutdown step, so settings changed after this call are not persisted.
   */
  public void endWork() {
    saveIniFile();
  }

  /**
   * The file is overwritten in full on each call. For example, a frame at x=100, y=50 is written
   * as 100 and 50 under tags 15 and 16, whatever was loaded at startup.
   */
  public void saveIniFile() {
    BxmlElement root = new BxmlElement(1);
    BxmlElement cfg  = root.addChild(2).addChild(703);

    // Geometry and dividers come from the frame, while refresh type and table-header properties
    // are written from the fields as last set.
    setWinposx(SMMainFrame.getInstance().getX());
    setWinposy(SMMainFrame.getInstance().getY());
    setWinwidth(SMMainFrame.getInstance().getWidth());
    setWinheight(SMMainFrame.getInstance().getHeight());
    setMainDividerLocation(SMMainFrame.getInstance().getMainDividerLocation());
    setActivityPanelDividerLocation(SMMainFrame.getInstance().getActivityPanelDividerLocation());
    setAttributesDividerLocation(SMMainFrame.getInstance().getAttributesDividerLocation());

    cfg.addChild(11, getSocketTimeout(), StrConversionEnv.SCE_CLIENT);
    cfg.addChild(704, getDefaultPort(), StrConversionEnv.SCE_CLIENT);
    BxmlElement el = cfg.addChild(14);
    el.addChild(15, getWinposx(), StrConversionEnv.SCE_CLIENT);
    el.addChild(16, getWinposy(), StrConversionEnv.SCE_CLIENT);
    el.addChild(17, getWinwidth(), StrConversionEnv.SCE_CLIENT);
    el.addChild(18, getWinheight(), StrConversionEnv.SCE_CLIENT);
    el.addChild(799, getItemsRefreshType(), StrConversionEnv.SCE_CLIENT);
    el.addChild(796, getMainDividerLocation(), StrConversionEnv.SCE_CLIENT);
    el.addChild(797, getActivityPanelDividerLocation(), StrConversionEnv.SCE_CLIENT);
    el.addChild(798, getAttributesDividerLocation(), StrConversionEnv.SCE_CLIENT);
    el.addChild(864, getActivityLogPanelTableHeaderProperties(), StrConversionEnv.SCE_CLIENT);
    el = cfg.addChild(705);
    // Groups are written in vector order, which is also the order readIniFile() will add them
    // back.
    for (Iterator it = getGroupsIterator(); it.hasNext(); ) {
      MOGroup group = (MOGroup) it.next();
      // The group element already holds its servers under tag 707, which the MOGroup constructor
      // reads back; no second copy is written.
      BxmlElement groupElement = group.getBxml(StrConversionEnv.SCE_CLIENT);
      el.addChild(groupElement);
    }
    try {
      FileOutputStream fos = new FileOutputStream("SMConfig.cfg");
      fos.write(root.getBinary(null).getRealData());
      fos.flush();
      fos.close();
    } catch (Exception ex) {
      // Message type 0 is JOptionPane's error style. The in-memory settings are unchanged by a
      // failed write.
      JOptionPane.showMessageDialog(null, "Error in saving config: " + ex.getMessage(), "Error", 0);
    }
  }

  public int getWinposx() {
    return x_winposx;
  }

  public void setWinposx(int val) {
    x_winposx = val;
  }

  public int getWinposy() {
    return x_winposy;
  }

  public void setWinposy(int val) {
    x_winposy = val;
  }

  public int getWinwidth() {
    return x_winwidth;
  }

  public void setWinwidth(int val) {
    x_winwidth = val;
  }

  public int getWinheight() {
    return x_winheight;
  }

  public void setWinheight(int val) {
    x_winheight = val;
  }

  /**
   * -1 means "no stored position", and the caller's default is returned instead. init() sets the
   * divider fields to -1, so before a file is read the default is used.
   */
  public int getMainDividerLocation(int defaultValue) {
    return x_mainDividerLocation != -1 ? x_mainDividerLocation : defaultValue;
  }

  /**
   * Raw value, which is -1 when unset. Callers that need a usable position take the overload with
   * a default.
   */
  public int getMainDividerLocation() {
    return x_mainDividerLocation;
  }

  public void setMainDividerLocation(int x) {
    this.x_mainDividerLocation = x;
  }

  public int getItemsRefreshType() {
    return x_itemsRefreshType;
  }

  public void setItemsRefreshType(int attributesRefreshType) {
    this.x_itemsRefreshType = attributesRefreshType;
  }

  public boolean isRefreshManually() {
    return x_itemsRefreshType == ITEMS_REFRESH_MANUALLY;
  }

  public boolean isRefreshOnce() {
    return x_itemsRefreshType == ITEMS_REFRESH_ONCE;
  }

  public boolean isRefreshAlways() {
    return x_itemsRefreshType == ITEMS_REFRESH_ALWAYS;
  }

  public int getAttributesDividerLocation() {
    return x_attributesDividerLocation;
  }

  public int getAttributesDividerLocation(int defaultValue) {
    return x_attributesDividerLocation != -1 ? x_attributesDividerLocation : defaultValue;
  }

  public void setAttributesDividerLocation(int attributesDividerLocation) {
    this.x_attributesDividerLocation = attributesDividerLocation;
  }

  public int getActivityPanelDividerLocation() {
    return x_activityPanelDividerLocation;
  }

  public int getActivityPanelDividerLocation(int defaultValue) {
    return x_activityPanelDividerLocation != -1 ? x_activityPanelDividerLocation : defaultValue;
  }

  public void setActivityPanelDividerLocation(int x) {
    this.x_activityPanelDividerLocation = x;
  }

  public String getActivityLogPanelTableHeaderProperties() {
    return x_activityLogPanelTableHeaderProperties;
  }

  public void setActivityLogPanelTableHeaderProperties(String properties) {
    this.x_activityLogPanelTableHeaderProperties = properties;
  }

  public int getSocketTimeout() {
    return x_socketTimeout;
  }

  public void setSocketTimeout(int val) {
    x_socketTimeout = val;
  }

  public int getDefaultPort() {
    return x_defaultPort;
  }

  public void setDefaultPort(int val) {
    x_defaultPort = val;
  }

  /**
   * The group accessors delegate straight to the Vector, so a bad index throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getGroupsCount() {
    return x_groups.size();
  }

  public MOGroup getGroups(int idx) {
    return (MOGroup) x_groups.elementAt(idx);
  }

  public void addGroups(MOGroup val) {
    x_groups.add(val);
  }

  public void insertGroups(int idx, MOGroup val) {
    x_groups.add(idx, val);
  }

  public MOGroup removeGroups(int idx) {
    return (MOGroup) x_groups.remove(idx);
  }

  /**
   * Removes the first group equal to grp and returns false when none matches.
   */
  public boolean removeGroups(MOGroup grp) {
    return x_groups.remove(grp);
  }

  /**
   * Iterates the live vector. Adding or removing groups during iteration makes the iterator fail
   * on its next step.
   */
  public Iterator getGroupsIterator() {
    return x_groups.iterator();
  }

  public void removeServer(MOServer server) {
  }

  /**
   * -1 for the window position, size and divider locations marks them as unset. Socket timeout and default port get
   * fixed fallbacks. Calling init() again replaces x_groups with an empty vector and generates a
   * new device id.
   */
  public void init() {
    x_winposx        = -1;
    x_winposy        = -1;
    x_winwidth       = -1;
    x_winheight      = -1;
    x_socketTimeout  = 60000;
    x_defaultPort    = 81;
    x_groups         = new Vector();
    x_mainDividerLocation = -1;
    x_attributesDividerLocation = -1;
    x_activityPanelDividerLocation = -1;
    x_deviceId       = Util.createDeviceId("MC");
  }

  /**
   * Generated in init() and neither read from nor written to the config file, so each new instance
   * gets a fresh id.
   */
  public String getDeviceId() {
    return x_deviceId;
  }
}
