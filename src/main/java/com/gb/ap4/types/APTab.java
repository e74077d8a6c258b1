/*
 * Describes the tab page control for the survey designer: its toolbar icon and cursor, its
 * property set, and a layered-pane preview that sits as one page inside a tab control's
 * JTabbedPane. The page title follows the text property through propertyTextChanged. That method
 * relies on the page's index in the pane matching its index among its parent's children. In the
 * main preview, a resize listener copies the pane's laid-out size into the size property and
 * redraws the selection, because a tab cannot be moved or resized by hand.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.SelectionObject;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropSize;
import com.gb.ap4.types.properties.PropText;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class APTab extends APContainer {
	
	/**
	 * Icon and cursor are built on the first request and then shared by every APTab instance.
	 */
	private static ImageIcon	xs_imageIcon	= null;
	private static Cursor		xs_cursor		= null;	
	
	public String getName() {
		return "Tab";
	}
	
    public ImageIcon getToolbarIcon() {
    	if (xs_imageIcon == null)
			xs_imageIcon = GuiUtil.loadImage("controls/Tab.gif");
		return xs_imageIcon;
    }
    
    public Cursor getCursor() {
		if (xs_cursor == null)
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/TabCursor.gif").getImage(), new Point(0,0), getName());
		return xs_cursor;    	
    }    
	
	public String getTooltipText() {
		return getName();
	}
	
	public int getType() {
		return 61;
	}
	
	public boolean isAdd2Toolbar() {
		return true;
	}	
	
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {

		super.initPropertyStore(ds, ret, rect);

		// The text property starts as "Tab" and supplies the page title; properties 285 and 283
		// are dropped after the superclass setup, so tabs do not carry them.
		ret.getPropertyStore().addProperty(new PropText(getName()));
		ret.getPropertyStore().removePropertyById(285);
        ret.getPropertyStore().removePropertyById(283);		
	}
	
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCLayeredPane lp;
		
		lp = (SCLayeredPane)createEmptyPreviewObject(fo, previewMode, ds);
		super.setPreviewObjectProperty(lp);
		lp.setOpaque(true);
		
		// Only preview mode 0 listens for resizes, so only the main preview writes its size back
		// into the property store.
		if (previewMode == 0)
			lp.addComponentListener(new ComponentAdapter() { public void componentResized(ComponentEvent e) { previewObjectResized(e);}});

		return lp;
	}	
	
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCLayeredPane lp;
		
		lp = new SCLayeredPane(fo, previewMode, ds);

		return lp;
	}	
	
	public boolean canAddThisControl(FormObject parent, int controlType) {
		switch (controlType) {
		case 35:
		case 36:
		case 41:
		case 45:
		case 49:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		// 62 is APTabControl's own type code, so a tab may hold a nested tab control.
		case 62:
		case 66:
		case 224:
		case 227:
		case 907:
			return true;
		default: return false;
		}		
	}
	
	public boolean isAllowed() { return true; }
	
	public EventDescriptor[] getAvailableEvents(FormObject fo) { return new EventDescriptor[0]; }
	
	public boolean canBeResized(FormObject fo) {
		return false;
	}
	
	public boolean canBeMoved(FormObject fo) { return false; }	
	
	public boolean propertyTextChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {		
		// Without a built preview there is no tabbed pane to retitle, so nothing is done and false
		// is returned.
		if (owner.getPreviewObject() == null)
			return false;
		
		boolean ret = super.propertyTextChanged(prop, owner, msp, oldValue, newValue);
		// The preview's parent is taken to be the tab control's JTabbedPane; the title index is
		// the owner's position among its siblings, which moveComponentUp and moveComponentDown
		// keep in step with the tab order.
		JTabbedPane tp = (JTabbedPane)((JComponent)owner.getPreviewObject()).getParent();
		tp.setTitleAt(owner.getParent().getChildIndex(owner), (String)newValue);
		return ret;
	}
	
	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {		

		PropBgColor clr = (PropBgColor)fo.getPropertyStore().getPropertyById(127);
		
		super.applyBgColorChanges(fo, comp, ds);
	}
	
	public void previewObjectResized(ComponentEvent e) {
		Object obj;
		SCLayeredPane lp;
		FormObject fo;
		PropSize ps;
		
		obj = e.getSource();
		if (!(obj instanceof SCLayeredPane)) return;
		
		lp = (SCLayeredPane)obj;
		fo = lp.getFormObject();
		if (fo == null) return;
		
		// Property 125 is read as the size property; storing the laid-out size keeps it current
		// even though canBeResized forbids manual resizing, and setting the preferred size keeps
		// later layouts at that size.
		ps = (PropSize)fo.getPropertyStore().getPropertyById(125);
		ps.setWidth(lp.getWidth());
		ps.setHeight(lp.getHeight());
		((JComponent)fo.getPreviewObject()).setPreferredSize(ps.getDimension());
		
		// The selection frame is drawn around the old bounds, so it is redrawn after the size
		// changes.
		if (fo.isObjectSelected(0))
			SelectionObject.redrawSelection(fo, 0);
	}	
	
	public int modifyPropertiesFlag(int flag, FormObject fo, int propertyId) { 
		switch (propertyId) {
		// Example: flag 7 for property 89 becomes 5 (bit 2 cleared); flag 1 for property 125 or
		// 126 becomes 17 (bit 0x10 set); any other id returns the flag unchanged.
		case 89: return (flag) & (~2);
		case 125:
		case 126: return (flag) | (0x10);
		}
		return flag;
	}
	
	public Color getDefaultBgColor(DeviceSet ds){
        return getDefaultPanelBgColor(ds);
    }
}
