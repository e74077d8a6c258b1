/*
 * Defines the multi-line text-area control of the form designer. initPropertyStore equips each new
 * instance with text, font, colour, border, read-only, length and tab-stop properties.
 * createPreviewObject turns them into a word-wrapping SCTextArea, and propertyTextChanged keeps
 * that preview's text in step with later edits. Its type, 52, is one of the types APTableColumn
 * accepts.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCTextArea;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropHiddenFlags;
import com.gb.ap4.types.properties.PropMaxLen;
import com.gb.ap4.types.properties.PropReadonly;
import com.gb.ap4.types.properties.PropTabstop;
import com.gb.ap4.types.properties.PropText;
import com.gb.ap4.types.properties.PropWantReturn;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTextArea;

public class APTextArea extends APControl {
    /**
     * Static caches, so the icon and cursor are loaded once and shared by every text area.
     */
    private static ImageIcon xs_imageIcon = null;
    private static Cursor xs_cursor = null;

    public String getName() {
        return "Text area";
    }

    public ImageIcon getToolbarIcon() {
        if (xs_imageIcon == null) {
            xs_imageIcon = GuiUtil.loadImage("controls/TextArea.gif");
        }
        return xs_imageIcon;
    }

    public Cursor getCursor() {
        if (xs_cursor == null) {
            xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
                    GuiUtil.loadImage("controls/TextAreaCursor.gif").getImage(), new Point(0, 0), getName());
        }
        return xs_cursor;
    }

    public String getTooltipText() {
        return getName();
    }

    public int getType() {
        return 52;
    }

    public boolean isAdd2Toolbar() {
        // Unlike the table row and column, this control appears on the toolbar.
        return true;
    }

    public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
        // The properties are added after super's base set; the foreground colour starts at the
        // device's text-area default, and the text starts as the control name.
        super.initPropertyStore(ds, ret, rect);
        ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));

        ret.getPropertyStore().addProperty(new PropText(getName()));
        ret.getPropertyStore().addProperty(new PropTabstop());
        ret.getPropertyStore().addProperty(new PropFont());
        ret.getPropertyStore().addProperty(new PropFontStyle());
        ret.getPropertyStore().addProperty(new PropBorder());
        ret.getPropertyStore().addProperty(new PropReadonly());
        ret.getPropertyStore().addProperty(new PropMaxLen());
        ret.getPropertyStore().addProperty(new PropWantReturn());
        ret.getPropertyStore().addProperty(new PropHiddenFlags(2097220));
    }

    public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
        SCTextArea ret = (SCTextArea) createEmptyPreviewObject(fo, previewMode, ds);
        super.setPreviewObjectProperty(ret);

        // The preview shows the text property, not the placeholder set in
        // createEmptyPreviewObject.
        ret.setText(fo.getPropertyText());
        // The area stays editable only in preview mode 1, and only while property 110, read as a
        // PropReadonly, is not read-only; both checks can only switch editing off.
        if (previewMode != 1) {
            ret.setEditable(false);
        }
        if (((PropReadonly) fo.getPropertyStore().getPropertyById(110)).isReadonly()) {
            ret.setEditable(false);
        }

        return ret;
    }

    public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
        // The placeholder is the name on two lines, "Text area\nText area", and wrapping breaks at
        // word boundaries.
        SCTextArea ret = new SCTextArea(getName() + "\n" + getName(), fo, previewMode, ds);

        ret.setWrapStyleWord(true);
        ret.setLineWrap(true);
        return ret;
    }

    public Color getDefaultBgColor(DeviceSet ds) {
        // Both default colours come from the device set's UI defaults, so they change with the
        // chosen device.
        return ds.getUIDefaults().getColor("TextArea.background");
    }

    public Color getDefaultFgColor(DeviceSet ds) {
        return ds.getUIDefaults().getColor("TextArea.foreground");
    }

    public boolean propertyTextChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue,
            Object newValue) {
        // Returns false when no preview exists yet; otherwise it pushes the new value, which must
        // be a String, into the JTextArea and returns true.
        if (owner.getPreviewObject() == null) {
            return false;
        }
        ((JTextArea) owner.getPreviewObject()).setText((String) newValue);
        return true;
    }

    public boolean isAllowed() {
        return true;
    }

    public EventDescriptor[] getAvailableEvents(FormObject fo) {
        // These five events are offered for every text area, whatever the form object.
        return new EventDescriptor[] { EventDescriptor.ONSETFOCUS, EventDescriptor.ONKILLFOCUS,
                EventDescriptor.ONCHANGE, EventDescriptor.ONVSCROLL, EventDescriptor.ONHSCROLL };
    }

}
