package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCList;
import com.gb.ap4.gui.swing.SCScrollPane;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropDisabled;
import com.gb.ap4.types.properties.PropDropdownItems;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropMultiselect;
import com.gb.ap4.types.properties.PropSelectedItems;
import com.gb.ap4.types.properties.PropTabstop;
import com.gb.ap4.types.properties.PropVScroll;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

/**
 * The class represents list boxes on a page and provides required functionality
 * 
 *
 */
public class APListBox extends APControl {
  private static ImageIcon xs_imageIcon = null;
  private static Cursor xs_cursor = null;

  /**
   * Base constructor.
   */
  public APListBox() {

  }

  /**
   * Returns the instance name
   * 
   * @return instance name
   */
  public String getName() {
    return "List box";
  }

  /**
   * Returns the picture that represents object on the toolbar
   * 
   * @return Returns instance of {@link javax.swing.ImageIcon} object
   */
  public ImageIcon getToolbarIcon() {
    // The icon is loaded once and shared by all list box instances.
    if (xs_imageIcon == null) {
      xs_imageIcon = GuiUtil
          .loadImage("controls/ListBox.gif");
    }
    return xs_imageIcon;
  }

  /**
   * Returns instance of mouse cursor which is displayed while a user creates a list box object
   * 
   * @return Returns instance of {@link java.awt.Cursor} object
   */
  public Cursor getCursor() {
    if (xs_cursor == null) {
      // The cursor's hot spot is its top-left corner, and the cursor is named after the object
      // name.
      xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
          GuiUtil.loadImage("controls/ListBoxCursor.gif").getImage(),
          new Point(0, 0), getName());
    }
    return xs_cursor;
  }

  /**
   * Returns tooltip that is shown when a mouse is over the list box toolbar icon
   * 
   * @return Returns tooltip
   */
  public String getTooltipText() {
    return getName();
  }

  /**
   * Returns an object type represented with this class
   * 
   * @return Returns integer value that represents list box object on a page
   */
  public int getType() {
    // 41 identifies list boxes among page object types.
    return 41;
  }

  /**
   * Returns indicator that allows the list box to be shown in toolbar or not.
   * 
   * @return Returns true
   */
  public boolean isAdd2Toolbar() {
    return true;
  }

  /**
   * Initializes list box instance and sets essential properties for this type of object
   * 
   * @param dc
   *          {@link DeviceSet} instance
   * @param fo
   *          {@link FormObject} instance
   * @param p
   *          Physical position of the object
   */
  public void initPropertyStore(DeviceSet dc, FormObject fo, Rectangle p) {
    // The base properties are added first, then the list box specific ones.
    super.initPropertyStore(dc, fo, p);
    fo.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(dc)));
    fo.getPropertyStore().addProperty(new PropTabstop());
    fo.getPropertyStore().addProperty(new PropFont());
    fo.getPropertyStore().addProperty(new PropFontStyle());
    fo.getPropertyStore().addProperty(new PropDropdownItems());
    fo.getPropertyStore().addProperty(new PropBorder());
    fo.getPropertyStore().addProperty(new PropVScroll());
    fo.getPropertyStore().addProperty(new PropMultiselect());
    fo.getPropertyStore().addProperty(new PropSelectedItems());
  }

  /**
   * Creates Swing component for the form object according to given preview mode Calls -
   * applyItemListChanges, applyScrollChanges, applyMultiselectChanged, applyDisabledChanges,
   * applySelectedItemsChanged
   * 
   * @param fo
   *          {@link FormObject} instance
   * @param mode
   *          Preview mode
   * @param dc
   *          {@link DeviceSet} instance
   * @return Returns instance of a preview object
   */
  public SComponent createPreviewObject(FormObject fo, int mode, DeviceSet dc) {
    SCLayeredPane lp = (SCLayeredPane) createEmptyPreviewObject(fo, mode, dc);
    super.setPreviewObjectProperty(lp);
    // Items are filled before the selection is applied, since setSelectedIndices can only select
    // indices that exist in the model.
    applyItemListChanges(fo, lp, dc);
    applyScrollChanges(fo, lp, dc);
    applyMultiselectChanged(fo, lp, dc);
    // A null new value is passed; applyDisabledChanges reads the flag from the property store and
    // does not use this argument.
    applyDisabledChanges(fo, lp, dc, null);
    // Runs last so the selection matches the final item list and selection mode.
    applySelectedItemsChanged(fo, lp, dc);
    return lp;
  }

  /**
   * Creates empty Swing component for the form object according to given preview mode
   * @return JComponent Returns instance of a preview object
   */
  public SComponent createEmptyPreviewObject(FormObject fo, int mode, DeviceSet dc) {
    SCList list = new SCList(fo, mode, dc);
    SCScrollPane sp = new SCScrollPane(fo, mode, dc);
    SCLayeredPane lp = new SCLayeredPane(fo, mode, dc, sp, list);
    DefaultListModel dlm = new DefaultListModel();
    list.setModel(dlm);
    // The list starts in single selection; applyMultiselectChanged later switches the mode from
    // the multiselect property.
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sp.getViewport().add(list);
    // Both scroll bars start hidden; applyScrollChanges runs afterwards in createPreviewObject and
    // sets the vertical policy from its property.
    sp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    sp.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    return lp;
  }

  /**
   * Indicates whether the list box object is enabled for currently selected device
   * 
   * @return Returns true
   */
  public boolean isAllowed() {
    return true;
  }

  /**
   * Returns array of events available for the list box class
   * 
   * @return Returns array that consists of the next objects - ONSELCHANGE
   */
  public EventDescriptor[] getAvailableEvents(FormObject fo) {
    return new EventDescriptor[] { EventDescriptor.ONSELCHANGE };
  }

  /**
   * Fills the preview list with items. All items are cleared first. If a data entry is assigned,
   * the items come from its answers data set (or from the item list property for dropdown
   * entries); otherwise they come from the item list property.
   */
  public void applyItemListChanges(FormObject fo, JComponent comp, DeviceSet dc) {
    DataModel dm = dc.getSurvey().getDataModel();
    Iterator en;
    if (comp == null) {
      return;
    }
    SCList ret = (SCList) ((SCLayeredPane) comp).getChild2();
    DefaultListModel dlm = (DefaultListModel) ret.getModel();
    // Every old item is removed before refilling, so repeated calls never append duplicates.
    while (dlm.getSize() != 0) {
      dlm.remove(0);
    }

    // -1 means no data entry is assigned; the items then come from the item list property.
    if (fo.getDataentryId() != -1) {
      DataEntry de = (DataEntry) dm.getDataModelObjectById(fo.getDataentryId());
      // An id that no longer resolves leaves the list empty rather than failing.
      if (de == null) {
        return;
      } else
      if (de.getEntryType().getDataEntryType() == 43) {
        setupDropDownItemsForPreviewFromItemList(fo, ret);
        return;
      } else {
        DataSet ds = dm.getDataSetResponsesById(de.getAnswersDataSetId());
        if (ds != null) {
          // Each answer's text becomes one list item, in the data set's iteration order; a missing
          // data set leaves the list empty.
          for (en = ds.getEntriesIterator(); en.hasNext();) {
            de = (DataEntry) en.next();
            dlm.addElement(de.getText());
          }
        }
      }
    } else {
      setupDropDownItemsForPreviewFromItemList(fo, ret);
      return;
    }
  }

  /**
   * Replaces the preview list items with the items of the item list property
   */
  void setupDropDownItemsForPreviewFromItemList(FormObject fo, SCList ret) {
    ArrayList al = new ArrayList();
    DefaultListModel dlm = (DefaultListModel) ret.getModel();
    // The new ArrayList assigned above is discarded; the items from property 114 replace it.
    al = ((PropDropdownItems) fo.getPropertyStore().getPropertyById(114))
        .getItems();
    while (!dlm.isEmpty()) {
      dlm.remove(0);
    }
    for (Iterator it = al.iterator(); it.hasNext();) {
      dlm.addElement(it.next());
    }
  }

  /**
   * Sets up background color for the object according to corresponding property
   */
  public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet dc) {
    SCLayeredPane lp = (SCLayeredPane) comp;
    PropBgColor clr = (PropBgColor) fo.getPropertyStore().getPropertyById(127);
    SCList lst = (SCList) lp.getChild2();
    if (lst != null) {
      lst.setBackground(clr.getColor());
    }
  }

  /**
   * Method allows to change list foreground color
   */
  public void applyFgColorChanges(FormObject fo, JComponent comp, DeviceSet dc) {
    SCLayeredPane lp = (SCLayeredPane) comp;
    PropFgColor clr = (PropFgColor) fo.getPropertyStore().getPropertyById(128);
    SCList lst = (SCList) lp.getChild2();
    if (lst != null) {
      lst.setForeground(clr.getColor());
    }
  }

  /**
   * Applies font changes to the list form object
   */
  public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet dc) {
    SCLayeredPane lp = (SCLayeredPane) comp;
    SCList lst = (SCList) lp.getChild2();
    PropFont fnt = (PropFont) fo.getPropertyStore().getPropertyById(129);
    PropFontStyle fntstyle = (PropFontStyle) fo.getPropertyStore().getPropertyById(
        288);
    if (lst != null) {
      // The font name comes from the preview device for the current layout language, and the size
      // is 3 smaller than the property value, so a size of 12 is shown at 9.
      lst.setFont(new java.awt.Font(dc.getDeviceLayout().getPreviewDevice().getFontName(dc
          .getDeviceLayout().getLang()), fntstyle.getStyle(), fnt.getSize() - 3));
    }
  }

  /**
   * The method is used to allow/disallow editing of some properties; these are editable only
   * while no data entry is assigned to the object
   */
  public boolean isPropertyEditable(FormObject fo, APProperty p) {
    int id = p.getPropertyId();
    // Properties 114, 284, 286 and 436 can be edited only while no data entry is assigned, because
    // an assigned entry supplies the items instead.
    if (id == 114 || id == 284
        || id == 286 || id == 436) {
      return fo.getDataentryId() == -1;
    } else {
      return true;
    }
  }

  /**
   * Applies the multiselect property to the list selection mode
   */
  public void applyMultiselectChanged(FormObject fo, JComponent comp, DeviceSet dc) {
    SCList ret = (SCList) ((SCLayeredPane) comp).getChild2();
    PropMultiselect ms = (PropMultiselect) fo.getPropertyStore().getPropertyById(
        436);
    boolean multiselect = ms.getMultiselect();
    ret.getSelectionModel().setSelectionMode(
        multiselect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
            : ListSelectionModel.SINGLE_SELECTION);
    // clear selection when changing multiselected to selected
    if (!multiselect) {
      PropSelectedItems psi = (PropSelectedItems) fo.getPropertyStore().getPropertyById(
          112);
      String str = psi.getSelectedItems();
      if (str != null) {
        // A comma-separated string holds a comma only when it names two or more items, so "0" is
        // left as is while "0,2" is cleared; null is skipped.
        boolean multiselected = str.indexOf(',') != -1;
        if (multiselected) {
          psi.setSelectedItems("");
        }
      }
      // The properties panel is refreshed whenever multiselect is off, even when the selection was
      // left unchanged.
      dc.getPanel().getPropertiesPanel().updateSelectedItemsList();
    }
  }

  public void applyBorderChanges(FormObject fo, JComponent comp, DeviceSet ds, Object oldValue,
      Object newValue) {
    // The border goes on getChild(), the pane's other child, not on the list returned by
    // getChild2().
    JComponent ret = (JComponent) ((SCLayeredPane) comp).getChild();
    super.applyBorderChanges(fo, ret, ds, oldValue, newValue);
  }

  /**
   * Enables or disables the list according to the disabled property
   */
  public void applyDisabledChanges(FormObject fo, JComponent comp, DeviceSet dc, Object newValue) {
    SCList ret = (SCList) ((SCLayeredPane) comp).getChild2();
    PropDisabled pd = (PropDisabled) fo.getPropertyStore().getPropertyById(283);
    // Objects whose store has no disabled property, or panes without a list, are left unchanged.
    if (pd == null || ret == null) {
      return;
    }
    ret.setEnabled(!pd.getDisabledFlag());
  }

  /**
   * Changes selected items of the list based on PropSelectedItems property
   */
  public void applySelectedItemsChanged(FormObject fo, JComponent comp, DeviceSet ds) {
    if (fo == null || comp == null) {
      return;
    }
    SCList list;
    // Only layered panes hold a list; any other component is ignored.
    if (!(comp instanceof SCLayeredPane)) {
      return;
    } else {
      list = (SCList) ((SCLayeredPane) comp).getChild2();
    }
    PropSelectedItems psi = (PropSelectedItems) fo.getPropertyStore().getPropertyById(
        112);
    if (psi == null) {
      return;
    }
    int[] idxs = psi.getSelectedItemsIndexes();
    // A null or empty index array clears the selection.
    if (idxs == null || idxs.length == 0) {
      list.clearSelection();
    } else {
      // If setting the stored indices throws, the selection is cleared instead of being left
      // partly applied.
      try {
        list.setSelectedIndices(idxs);
      } catch (Exception x) {
        list.clearSelection();
      }
    }
    return;
  }

}
