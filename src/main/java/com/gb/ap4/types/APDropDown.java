/*
 * Defines the dropdown control type: it fills a new form object's property store with dropdown
 * properties and builds an SCComboBox preview from them. createPreviewObject fills the items
 * either from the bound data entry's answer set or from the item list property, then applies
 * style, visible rows and the stored selection. The preview height is always forced to the
 * device's dropdown height for the current font size. applyFontChanges and propertySizeChanged
 * share the x_manualSizeChange flag, so that the height is not recomputed twice during a font
 * change. prepublishMapping rewrites the style flag and enlarges the stored height by the visible
 * rows.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MoveResizeDeleteTools;
import com.gb.ap4.gui.swing.SCComboBox;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropDropdownItems;
import com.gb.ap4.types.properties.PropDropdownStyle;
import com.gb.ap4.types.properties.PropDropdownVisibleRows;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropHiddenFlags;
import com.gb.ap4.types.properties.PropSelectedItems;
import com.gb.ap4.types.properties.PropSize;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class APDropDown extends APControl {
	
	/**
	 * Shared by all instances and loaded lazily on the first getToolbarIcon call.
	 */
	private static ImageIcon xs_imageIcon = null;
	private static Cursor xs_cursor = null;	

	public String getName() {
		return "Dropdown";
	}
	
	@Override
	public ImageIcon getToolbarIcon() {
		if(xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/DropDown.gif");
		}
		return xs_imageIcon;
	}

	@Override
	public Cursor getCursor() {
		if(xs_cursor == null) {
			// The cursor is built once, with its hotspot at the image's top-left corner.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/DropDownCursor.gif").getImage()	, new Point(0, 0), getName());
		}
		return xs_cursor;
	}

	@Override
	public String getTooltipText() {
		return getName();
	}

	@Override
	public int getType() {
		// Type code 59 is one of the codes APForm.canAddThisControl accepts, so dropdowns can be
		// placed on a screen.
		return 59;
	}

	@Override
	public boolean isAdd2Toolbar() {
		return true;
	}

	@Override
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
		super.initPropertyStore(ds, ret, rect);
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
		// Starts at two visible rows, which feed both setMaximumRowCount in the preview and the
		// height growth in prepublishMapping.
		ret.getPropertyStore().addProperty(new PropDropdownVisibleRows(2));
		ret.getPropertyStore().addProperty(new PropDropdownItems());
		// Starts at flag value 1, which prepublishMapping rewrites to 3.
		ret.getPropertyStore().addProperty(new PropDropdownStyle(1));
		ret.getPropertyStore().addProperty(new PropHiddenFlags(2097152));
		ret.getPropertyStore().addProperty(new PropSelectedItems()); 
	}
	
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCComboBox ret = (SCComboBox)createEmptyPreviewObject(fo, previewMode, ds);
		
		super.setPreviewObjectProperty(ret);
		
		//items, style and visible rows are applied only outside preview mode 0
		if(previewMode != 0) {
			setupDropDownItemsForPreview(fo, ret, ds);
			// Ids 297 and 299 are read back as the style and visible rows properties added in
			// initPropertyStore.
			PropDropdownStyle style = (PropDropdownStyle)fo.getPropertyStore().getPropertyById(297);
			PropDropdownVisibleRows vr = (PropDropdownVisibleRows)fo.getPropertyStore().getPropertyById(299);
			ret.setMaximumRowCount(vr.getVisibleRows());
			// Only style flag 2 makes the combo box editable; any other style stays a pick list.
			ret.setEditable(style.isFlagSet(2));
			// Clears the default selection that adding items may set, so only
			// applySelectedItemsChanged decides what is shown as selected.
			ret.setSelectedItem(null);
		}
		applySelectedItemsChanged(fo, ret, ds);
		
		return ret;
	}
	
	/**
	 * An unbound object (data entry id -1) and an entry of type 43 both take items from the item
	 * list property. Any other bound entry takes the text of each entry in its answer data set, in
	 * iterator order. If the entry or its answer set is not found, no items are added.
	 */
	void setupDropDownItemsForPreview(FormObject fo, SCComboBox ret, DeviceSet device) {
		DataModel dm = device.getSurvey().getDataModel();
		if(fo.getDataentryId() != -1) {
			DataEntry de = (DataEntry)dm.getDataModelObjectById(fo.getDataentryId());
			if(de != null) {
				if(de.getEntryType().getDataEntryType() == 43) {
					setupDropDownItemsForPreviewFromItemList(fo, ret);
					return;
				}
				DataSet ds = dm.getDataSetResponsesById(de.getAnswersDataSetId());
				if(ds != null) {
					Iterator it = ds.getEntriesIterator();
					for(;it.hasNext();) {
						de = (DataEntry)it.next();
						ret.addItem(de.getText());
					}
				}
			}
		} else {
			setupDropDownItemsForPreviewFromItemList(fo, ret);
		}
	}
	
	void setupDropDownItemsForPreviewFromItemList(FormObject fo, SCComboBox ret) {
		ArrayList al = new ArrayList();
		// Items come from property 114 and are added in list order.
		al = ((PropDropdownItems)fo.getPropertyStore().getPropertyById(114)).getItems();
		Iterator it = al.iterator();
		for(;it.hasNext();) {
			ret.addItem( it.next() );
		}
	}

	@Override
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCComboBox cb = new SCComboBox(fo, previewMode, ds);
		return cb;
	}

	@Override
	public Color getDefaultBgColor(DeviceSet ds) {
		return ds.getUIDefaults().getColor("ComboBox.background");
	}

	@Override
	public Color getDefaultFgColor(DeviceSet ds) {
		return ds.getUIDefaults().getColor("ComboBox.foreground");
	}

	@Override
	public boolean isAllowed() {
		return true;
	}

	@Override
	public EventDescriptor[] getAvailableEvents(FormObject fo) {
		// Full event set for editable dropdowns; the shorter list below drops focus and
		// edit-change events.
		final EventDescriptor[] dropDownsEvents = new EventDescriptor[] {
				EventDescriptor.ONSELCHANGE,		
				EventDescriptor.ONSETFOCUS,		
				EventDescriptor.ONKILLFOCUS,		
				EventDescriptor.ONEDITCHANGE,	
				EventDescriptor.ONDROPDOWN,
				EventDescriptor.ONCLOSEUP
		};
		final EventDescriptor[] dropDownsListEvents = new EventDescriptor[] {
				EventDescriptor.ONSELCHANGE,		
				EventDescriptor.ONDROPDOWN,
				EventDescriptor.ONCLOSEUP
		};
		
		// With no form object there is no style to check, so the full set is returned.
		if(fo == null)
			return dropDownsEvents;
		
		PropDropdownStyle pds = (PropDropdownStyle)fo.getPropertyStore().getPropertyById(297);
		if(pds != null) {
			// Only style value 2 gets the full set; any other value gets the list set, and a
			// missing style property also gets the full set.
			if(pds.getDropDownStyle() != 2)
				return dropDownsListEvents; 
		}
		return dropDownsEvents;
	}

	@Override
	public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		PropSize ps = (PropSize)fo.getPropertyStore().getPropertyById(125);
		
		// Read before the height is set, then passed on as the old value to the size handler and
		// the properties panel.
		Dimension oldv = (Dimension)ps.getValue();
		
		PropFont fnt = (PropFont)fo.getPropertyStore().getPropertyById(129);
		
		super.applyFontChanges(fo, comp, ds);

		// The height follows the new font size through the preview device's dropdown height, so a
		// larger font gives a taller control.
		ps.setHeight( ds.getDeviceLayout().getPreviewDevice().getDropdownHeight(fnt.getSize()) );
		
		// The flag makes propertySizeChanged skip its own height recalculation and go straight to
		// the parent handler, since the height was just set here. It is reset right after the
		// call.
		x_manualSizeChange = true;
		this.propertySizeChanged(ps, fo, ds.getPanel(), oldv, (Dimension)ps.getValue());
		x_manualSizeChange = false;
		
		MoveResizeDeleteTools.getCurrentSurveyPanel().getPropertiesPanel().updateOneProperty(ps, oldv, ps.getValue());
	}

	/**
	 * True only while applyFontChanges is calling propertySizeChanged.
	 */
	boolean x_manualSizeChange = false;
	@Override
	public boolean propertySizeChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
		PropFont fnt = (PropFont)owner.getPropertyStore().getPropertyById(129);
		Dimension oldd=(Dimension)oldValue,
				  newd=(Dimension)newValue,
				  newd2repaint=new Dimension(newd);

		// On an ordinary resize, such as dragging the height to 50, the height is overwritten with
		// the font-based dropdown height and only the width is kept. Because newd is the same
		// object as newValue, the parent handler also receives the forced height. The panel is
		// refreshed only when there was no old size or the height changed.
		if(!x_manualSizeChange) {
			boolean needRepaint = oldd==null || oldd.height!=newd.height;
			newd.height = msp.getDeviceSet().getDeviceLayout().getPreviewDevice().getDropdownHeight(fnt.getSize());
			((PropSize)prop).setHeight(newd.height);
			if(needRepaint)
				MoveResizeDeleteTools.getCurrentSurveyPanel().getPropertiesPanel().updateOneProperty(prop, newd2repaint, newValue);
		}
		
		return super.propertySizeChanged(prop, owner, msp, oldValue, newValue);
	}

	@Override
	public void prepublishMapping(FormObject obj) {
		PropDropdownStyle dds = (PropDropdownStyle)obj.getPropertyStore().getPropertyById(297);
		PropSize ps = (PropSize)obj.getPropertyStore().getPropertyById(125);
		PropDropdownVisibleRows vr = (PropDropdownVisibleRows)obj.getPropertyStore().getPropertyById(299);
		PropFont fnt = (PropFont)obj.getPropertyStore().getPropertyById(129);
		
		// Style flag value 1 is mapped to 3; other values are left as they are.
		if(dds.getFlagValue() == 1) {
			dds.setFlagValue(3);
		}

		// The height grows by one row height less 8 for each visible row, plus 2. For example,
		// height 20 with 2 rows gives 20 + 2*12 + 2 = 46.
		ps.setHeight(ps.getHeight() + vr.getVisibleRows()*(ps.getHeight()-8) + 2);
	}

	@Override
	public boolean isPropertyEditable(FormObject fo, APProperty prop) {
		// Items (114) and style (297) can be edited only while no data entry is bound, because a
		// bound entry supplies the items itself.
		if(prop.getPropertyId() == 114 || prop.getPropertyId() == 297) {
			return fo.getDataentryId() == -1;
		}
		return true;
	}

	@Override
	public void applySelectedItemsChanged(FormObject fo, JComponent comp, DeviceSet ds) {
		if(fo == null || comp == null)
			return;
		if(!(comp instanceof SCComboBox))
			return;
		PropSelectedItems psi = (PropSelectedItems)fo.getPropertyStore().getPropertyById(112);
		if(psi == null)
			return;
		int[] idxs = psi.getSelectedItemsIndexes();
		SCComboBox cb = (SCComboBox)comp;
		// Only a single index within range is applied. For example, {1} with three items selects
		// index 1, while {3} with three items, several indexes, or none clears the selection to
		// -1.
		if(idxs != null && idxs.length == 1 && idxs[0] < cb.getItemCount()) {
			cb.setSelectedIndex(idxs[0]);
		} else {
			cb.setSelectedIndex(-1);
		}
	}
}
