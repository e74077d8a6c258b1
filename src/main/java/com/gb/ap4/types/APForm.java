/*
 * Defines the screen container type: each screen covers the whole device layout from its top-left
 * corner. Its preview is an opaque SCLayeredPane, and both the background bitmap and the image
 * scale properties are shown through its addOrChangeBGImage. canAddThisControl decides which child
 * types can be placed on a screen, first by the preview device and then by a fixed list of type
 * codes. Screens cannot be moved or added to a selection, but they can be deleted, and a
 * right-click menu exposes the background image.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.device.APDeviceLayout;
import com.gb.ap4.types.device.APPreviewDevice;
import com.gb.ap4.types.properties.PropBackgroundImageScale;
import com.gb.ap4.types.properties.PropBitmap;
import com.gb.ap4.types.properties.PropStartForm;
import com.gb.ap4.types.properties.PropText;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class APForm extends APContainer {
	
	private static ImageIcon xs_imageIcon = null;
	private static Cursor xs_cursor = null;	

	public String getName() {
		return "Screen";
	}

	@Override
	public ImageIcon getToolbarIcon() {
		if(xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/Form.gif");
		}
		return xs_imageIcon;
	}

	@Override
	public Cursor getCursor() {
		if(xs_cursor == null) {
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/FormCursor.gif").getImage()	, new Point(0, 0), getName());
		}
		return xs_cursor;
	}

	@Override
	public String getTooltipText() {
		return getName();
	}

	@Override
	public int getType() {
		return 65;
	}

	@Override
	public boolean isAdd2Toolbar() {
		// Screens are not placed from the toolbar.
		return false;
	}

	@Override
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCLayeredPane ret = (SCLayeredPane)createEmptyPreviewObject(fo, previewMode, ds);
		super.setPreviewObjectProperty(ret);
		// Opaque so that Swing paints the pane's background colour under its children.
		ret.setOpaque(true);
		return ret;
	}
	
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		return new SCLayeredPane(fo, previewMode, ds);
	}

	/**
	 * The passed rectangle is ignored. For a layout of 240 by 320, the screen is created at
	 * Rectangle(0, 0, 240, 320).
	 */
	@Override
	public FormObject createFormObject(DeviceSet ds, FormObject screen, Rectangle rect) {
		//on forms, position is fixed to top left corner and size to the device layout
		FormObject ret = super.createFormObject(ds, screen, new Rectangle(0,0,ds.getDeviceLayout().getWidth(),ds.getDeviceLayout().getHeight()));
		return ret;
	}
	
	@Override
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
		super.initPropertyStore(ds, ret, rect);
		// Removes three inherited properties (126, 283, 285) that a screen does not carry.
		ret.getPropertyStore().removePropertyById(126);
		ret.getPropertyStore().removePropertyById(283);
		ret.getPropertyStore().removePropertyById(285);
		ret.getPropertyStore().addProperty(new PropText(getName()));
		ret.getPropertyStore().addProperty(new PropBackgroundImageScale());
		ret.getPropertyStore().addProperty(new PropStartForm());
		// The bitmap is stored under id 113, which the right-click menu reads back.
		ret.getPropertyStore().addProperty(new PropBitmap(113));
	}
	

	@Override
	public boolean canAddThisControl(FormObject parent, int controlType) {
		//first check if this control is enabled on current device
		if(parent != null) {
			DeviceSet ds = parent.getDeviceSet();
			if(ds != null) {
				APDeviceLayout dl = ds.getDeviceLayout();
				if(dl != null) {
					APPreviewDevice pd = dl.getPreviewDevice();
					if(pd != null) {
						if(!pd.isControlEnabled(APControl.getByType(controlType, false))) {
							return false;
						}
					}
				}
			}
		}
		//then check the standard list of control types allowed on a screen
		switch(controlType) {	//NOTE: NOT ALL CONTROLS ARE HERE
			// Any code not listed returns false, including a type the device enables. Dropdown
			// (59) and entry field (227) are on the list.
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
			case 59:
			case 60:
			case 62:
			case 66:
			case 224:
			case 227:
			case 907:
				return true;
		}
		return false;
	}
	
	@Override
	public Color getDefaultBgColor(DeviceSet ds) {
		return ds.getUIDefaults().getColor("Panel.background");
	}

	@Override
	public Color getDefaultFgColor(DeviceSet ds) {
		return ds.getUIDefaults().getColor("Panel.foreground");
	}

	@Override
	public boolean isAllowed() {
		return true;
	}

	@Override
	public EventDescriptor[] getAvailableEvents(FormObject fo) {
		return new EventDescriptor[] {(EventDescriptor.ONLOAD1),                    // Load                                    
				(EventDescriptor.ONCLOSE1),                   // Close                                   
				(EventDescriptor.ONUPDATE),                   // Update Record                            
				(EventDescriptor.ONTIMER0),                   // Timer                                    
				(EventDescriptor.ONUSERMESSAGE),              // User message                               
				(EventDescriptor.ONBARCODESCAN),              // Barcode Scan                        
				(EventDescriptor.ONIMAGECAPTURE),             // Image Capture                       
				(EventDescriptor.ONACTIVATE1),                // Screen Activated                         
				(EventDescriptor.ONSETFOCUS),        // SetFocus                                
				(EventDescriptor.ONKILLFOCUS),       // KillFocus                               
				(EventDescriptor.ONKEYDOWN),         // KeyDown                                 
				(EventDescriptor.ONKEYUP),           // KeyUp                                   
				(EventDescriptor.ONHTTPEVENT),                // HTTP Response                            
		};
	}	

	@Override
	public boolean canBeMoved(FormObject fo) {
		return false;
	}

	@Override
	public boolean canBeDeleted(FormObject fo) {
		return true;
	}
	
	@Override
	public boolean canBeAddedToSelection(FormObject fo) {
		return false;
	}
	
	public static String getDefaultFunctionName(int formId) {
		// For example, form id 7 gives "DefaultFormFunction_7".
		return  "DefaultFormFunction_"+formId;
	}
	
	@Override
	public int modifyPropertiesFlag(int flag, FormObject fo, int propertyId) {
		// For property 89 the bit with value 2 is cleared, so flag 3 becomes 1. Flags for other
		// properties are returned unchanged.
		switch(propertyId) {
			case 89:
				return flag & (~2);
			default:
				return flag;
		}
	}

	@Override
	public JMenu getAdditionalRightClickMenu(FormObject fo) {
		JMenu ret = new JMenu("Background Image");
		// The menu entries come from the background bitmap property, id 113.
		PropBitmap propBkgnImage = (PropBitmap)fo.getPropertyStore().getPropertyById(113);
		propBkgnImage.addRCMenu(ret, fo, false);		
		return ret;
	}

	@Override
	public void applyBitmapChanges(FormObject fo, JComponent comp, DeviceSet ds, int propertyId) {
		// Works on the form object's own preview rather than the comp argument. The image scale
		// handler below does the same, so both changes redraw the background image the same way.
		SCLayeredPane lp = (SCLayeredPane)fo.getPreviewObject();
		lp.addOrChangeBGImage();
	}
	
	@Override
	public void applyImageScaleChanges(FormObject fo, JComponent comp, DeviceSet ds, int propertyId) {
		SCLayeredPane lp = (SCLayeredPane)fo.getPreviewObject();
		lp.addOrChangeBGImage();
	}
}
