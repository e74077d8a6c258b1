/*
 * Defines the entry field control type: it fills a form object's property store with text, input
 * mask, validation, read-only, maximum length and alignment properties, and builds an SCTextField
 * preview. The preview is editable only in preview mode 1 and only when the object is not
 * read-only. Its alignment is applied before the text. Later text changes are written straight
 * into the preview. A size change only re-applies the current text through propertyTextChanged.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCTextField;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropEntryMask;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropHiddenFlags;
import com.gb.ap4.types.properties.PropMaxLen;
import com.gb.ap4.types.properties.PropNumericInput;
import com.gb.ap4.types.properties.PropPartialInput;
import com.gb.ap4.types.properties.PropReadonly;
import com.gb.ap4.types.properties.PropTabstop;
import com.gb.ap4.types.properties.PropText;
import com.gb.ap4.types.properties.PropTextAlignment;
import com.gb.ap4.types.properties.PropValidationMask;
import com.gb.ap4.types.properties.PropValidationMsg;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class APEntryField extends APControl {
	
	private static ImageIcon xs_imageIcon = null;
	private static Cursor xs_cursor = null;	

	public String getName() {
		return "Entry field";
	}
	
	@Override
	public ImageIcon getToolbarIcon() {
		if(xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/EntryField.gif");
		}
		return xs_imageIcon;
	}

	@Override
	public Cursor getCursor() {
		if(xs_cursor == null) {
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/EntryFieldCursor.gif").getImage()	, new Point(0, 0), getName());
		}
		return xs_cursor;
	}

	@Override
	public String getTooltipText() {
		return getName();
	}

	@Override
	public int getType() {
		// Type code 227 is one of the codes APForm.canAddThisControl accepts.
		return 227;
	}

	@Override
	public boolean isAdd2Toolbar() {
		return true;
	}

	@Override
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
		super.initPropertyStore(ds, ret, rect);
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropText(""));
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
		ret.getPropertyStore().addProperty(new PropEntryMask());
		ret.getPropertyStore().addProperty(new PropValidationMask());
		ret.getPropertyStore().addProperty(new PropValidationMsg());
		ret.getPropertyStore().addProperty(new PropPartialInput());
		ret.getPropertyStore().addProperty(new PropNumericInput());
		ret.getPropertyStore().addProperty(new PropReadonly());
		ret.getPropertyStore().addProperty(new PropMaxLen());
		ret.getPropertyStore().addProperty(new PropTextAlignment());
		// Entry fields start with hidden flags value 128, while dropdowns use 2097152.
		ret.getPropertyStore().addProperty(new PropHiddenFlags(128));
	}

	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCTextField ret = (SCTextField)createEmptyPreviewObject(fo, previewMode, ds);
		
		super.setPreviewObjectProperty(ret);
		
		// Both checks can only turn editing off. A read-only field is therefore locked even in
		// mode 1, and every other mode is locked regardless of read-only.
		if(previewMode != 1)
			ret.setEditable(false);
		// Id 110 is read as the read-only property added in initPropertyStore.
		if(((PropReadonly)fo.getPropertyStore().getPropertyById(110)).isReadonly()) {
			ret.setEditable(false);
		}

		applyTextAlignemntChanged(fo, ret, ds);

		ret.setText(fo.getPropertyText());

		return ret;
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		return new SCTextField("", fo, previewMode, ds);
	}

	public Color getDefaultBgColor(DeviceSet ds) {
		return ds.getUIDefaults().getColor("TextField.background");
	}

	public Color getDefaultFgColor(DeviceSet ds) {
		return ds.getUIDefaults().getColor("TextField.foreground");
	}
	
	@Override
	public boolean propertyTextChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
		// Returns false and touches nothing when no preview has been built yet, so the new text is
		// not shown until a preview exists.
		if(owner.getPreviewObject() == null)
			return false;
		
		((JTextField)owner.getPreviewObject()).setText((String)newValue);
		return true;
	}

	@Override
	public boolean isAllowed() {
		return true;
	}

	@Override
	public EventDescriptor[] getAvailableEvents(FormObject fo) {
		// Three events only: focus gained, focus lost and content change.
		return new EventDescriptor[] {
				EventDescriptor.ONSETFOCUS,
				EventDescriptor.ONKILLFOCUS,
				EventDescriptor.ONCHANGE,
		};
		
	}
	
	@Override
	public void applyTextAlignemntChanged(FormObject fo, JComponent comp, DeviceSet ds) {
		SCTextField lbl = (SCTextField)comp;
		PropTextAlignment ta = (PropTextAlignment)fo.getPropertyStore().getPropertyById(438);
		// 0, 1 and 2 map to left, center and right; any other value leaves the current alignment
		// unchanged.
		switch(ta.getAlignment()) {
			case 0:
				lbl.setHorizontalAlignment(JTextField.LEFT);
				break;
			case 1:
				lbl.setHorizontalAlignment(JTextField.CENTER);
				break;
			case 2:
				lbl.setHorizontalAlignment(JTextField.RIGHT);
				break;
		}		
	}
	
	@Override
	public void applySizeChanges(FormObject fo, JComponent comp, DeviceSet ds){
		// The text is re-set with a null property and null old value; nothing is resized here. If
		// there is no preview yet, propertyTextChanged returns early.
		propertyTextChanged(null, fo, ds.getPanel(), null, fo.getPropertyText());
	}
		
}
