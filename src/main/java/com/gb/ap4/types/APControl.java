/*
 * Defines the shared behaviour of every control kind a survey designer can place on a form: each
 * subclass instance stands for one kind, sits in TypesConstant.AVAILABLE_CONTROLS and is found by
 * its numeric type. createFormObject builds a FormObject for that kind, fills its property store
 * with the common properties, gives it an id and notifies the script wizard. When a property is
 * edited, propertyChanged dispatches on the property id to a propertyXxxChanged handler. That
 * handler usually forwards to an applyXxx method, which pushes the value onto the Swing preview
 * component, and reports whether the preview must be revalidated and repainted.
 * setPreviewObjectProperty reuses the same apply methods to bring a freshly built preview up to
 * date, and subclasses override the apply hooks, size and colour defaults and container methods,
 * several of which throw here.
 */
package com.gb.ap4.types;

import com.gb.ap4.gui.surveybuilder.MainFrame;
import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.SelectionObject;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCScrollPane;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.Prop30TemplateBtnJump;
import com.gb.ap4.types.properties.Prop30TemplateBtnNext;
import com.gb.ap4.types.properties.Prop30TemplateBtnPrev;
import com.gb.ap4.types.properties.Prop30TemplateJumpForm;
import com.gb.ap4.types.properties.Prop30TemplateLabel;
import com.gb.ap4.types.properties.Prop30TemplateSectionLabel;
import com.gb.ap4.types.properties.PropAutoticks;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropChecked;
import com.gb.ap4.types.properties.PropControlName;
import com.gb.ap4.types.properties.PropDefaultDate;
import com.gb.ap4.types.properties.PropDisabled;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropHScroll;
import com.gb.ap4.types.properties.PropPosition;
import com.gb.ap4.types.properties.PropSelectedItems;
import com.gb.ap4.types.properties.PropSize;
import com.gb.ap4.types.properties.PropStartForm;
import com.gb.ap4.types.properties.PropTabcontrolButtonsPosition;
import com.gb.ap4.types.properties.PropVScroll;
import com.gb.ap4.types.properties.PropVisible;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Per-object values live in each FormObject's property store, not in this class; the only instance
 * state is the toolbar button, so the registered instance returned by getByType and stored via
 * setOriginalControl serves every object of its type.
 */
abstract public class APControl {

    /**
     * Null until setToolbarButton is called; because getByType hands out the registered instance
     * itself, every lookup of the same type sees the same button.
     */
    JButton x_toolbarButton = null;

    public void setToolbarButton(JButton btn) {
        x_toolbarButton = btn;
    }

    public JButton getToolbarButton() {
        return x_toolbarButton;
    }

    /**
     * Convenience overload that throws a RuntimeException when no registered control has the given
     * type.
     */
    public static APControl getByType(int type) {
        return getByType(type, true);
    }

    /**
     * Scans AVAILABLE_CONTROLS in order and returns the first entry whose getType matches, which
     * is the array element itself rather than a new object; with the flag false an unknown type
     * yields null instead of an exception.
     */
    public static APControl getByType(int type, boolean throwExceptionIfNotFound) {
        for (int i = 0; i < TypesConstant.AVAILABLE_CONTROLS.length; i++) {
            if (TypesConstant.AVAILABLE_CONTROLS[i].getType() == type)
                return TypesConstant.AVAILABLE_CONTROLS[i];
        }
        if (throwExceptionIfNotFound) {
            throw new RuntimeException("Unable to find control with type=" + type);
        }
        return null;
    }


    /**
     * Renders the control by its display name, so any list or combo box holding controls shows
     * getName.
     */
    public String toString() {
        return getName();
    }

    //-------------------------------------------------------
    // Forced methods

    public abstract int getType();

    public abstract String getTooltipText();

    public abstract ImageIcon getToolbarIcon();

    public abstract Cursor getCursor();

    public abstract String getName();

    public abstract boolean isAdd2Toolbar();

    /**
     * Both preview factories receive the object, a preview mode and the device set;
     * setPreviewObjectProperty later compares that mode with 2 when deciding whether to hide the
     * preview.
     */
    public abstract SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds);

    public abstract SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds);

    public abstract boolean isAllowed();

    public abstract EventDescriptor[] getAvailableEvents(FormObject fo);

    //-------------------------------------------------------
    // not forced, but may be redefined in subclasses


    public FormObject createFormObject(DeviceSet ds, FormObject screen, Rectangle rect) {
        // The property store is filled before the id is assigned and before the wizard is
        // notified, so controlCreated already sees the name, visibility, size, position and colour
        // properties.
        FormObject ret = new FormObject(ds);
        ret.setOriginalControl(this);
        initPropertyStore(ds, ret, rect);

        // Forms take their id from the device set's screen counter and every other control from
        // the counter of the screen that will hold it, so a form needs a device set and a control
        // needs its screen.
        if (this instanceof APForm) {
            if (ds == null)
                throw new RuntimeException("DS is null in createFormObject");

            ret.setId(ds.getNextScreenId());
        } else {
            if (screen == null)
                throw new RuntimeException("screen is null in createFormObject");

            ret.setId(screen.getNextControlId());
        }

        ((MainSurveyFrame) ds.x_survey.getMainSurveyFrame()).getScriptWizard().controlCreated(ds, ret);

        return ret;
    }

    /**
     * Adds the common properties in a fixed order: an empty control name, the template properties
     * only while the static PropertyStore.xs_templateMode is set, then visible, disabled, size,
     * position and background colour.
     */
    public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
        ret.getPropertyStore().addProperty(new PropControlName(""));

        // A null rectangle becomes an empty one at the origin, which the minimum-size check below
        // then enlarges.
        if (rect == null) {
            rect = new Rectangle(0, 0, 0, 0);
        }

        // Without a device set no minimum is known, so the requested size is kept as given, even
        // zero.
        if (ds != null) {
            Dimension minsize = getMinimumSize(ds);

            // One side below the minimum replaces both sides with the default size and keeps the
            // position; the caller's rectangle is changed in place. E.g. a null rectangle gives
            // 0x0 at (0,0), fails the 5x5 minimum and ends as size 80x21 at position (0,0).
            if (rect.width < minsize.width || rect.height < minsize.getHeight()) {
                Dimension defsize = getDefaultSize(ds);
                rect.width = defsize.width;
                rect.height = defsize.height;
            }
        }

        // Template properties depend on a static flag, so every object created while it is set
        // gets them, whatever its control kind.
        if (PropertyStore.xs_templateMode) {
            ret.getPropertyStore().addProperty(new Prop30TemplateLabel());
            ret.getPropertyStore().addProperty(new Prop30TemplateBtnNext());
            ret.getPropertyStore().addProperty(new Prop30TemplateBtnPrev());
            ret.getPropertyStore().addProperty(new Prop30TemplateBtnJump());
            ret.getPropertyStore().addProperty(new Prop30TemplateSectionLabel());
            ret.getPropertyStore().addProperty(new Prop30TemplateJumpForm());
        }
        ret.getPropertyStore().addProperty(new PropVisible());
        ret.getPropertyStore().addProperty(new PropDisabled());
        ret.getPropertyStore().addProperty(new PropSize(rect.width, rect.height));
        ret.getPropertyStore().addProperty(new PropPosition(rect.x, rect.y));
        ret.getPropertyStore().addProperty(new PropBgColor(getDefaultBgColor(ds)));
    }

    /**
     * Brings a new preview component in line with its FormObject by reading each common property
     * by id and handing it to the matching apply method; a property absent from the store is
     * skipped, so the component keeps its Swing default for it.
     */
    public void setPreviewObjectProperty(SComponent ret) {
        FormObject fo = ret.getFormObject();

        PropDisabled dis = (PropDisabled) fo.getPropertyStore().getPropertyById(283);
        PropVisible vis = (PropVisible) fo.getPropertyStore().getPropertyById(285);
        // The disabled value is passed even when that property is absent, as null, which
        // applyDisabledChanges treats as enabled. The preview is hidden only when the visible flag
        // differs from 268435456, the main frame is not showing hidden controls and the preview
        // mode is not 2; otherwise visibility is left alone.
        PropSize size = (PropSize) fo.getPropertyStore().getPropertyById(125);

        // size
        if (size != null) {
            ((JComponent) ret).setPreferredSize(new Dimension(size.getWidth(), size.getHeight()));
        }

        // disabled
        applyDisabledChanges(fo, (JComponent) ret, ret.getDeviceSet(),
                dis != null ? dis.getPropertyValue() : null
        );
        // visible
        if (vis != null && vis.getFlagValue() != 268435456 && !MainFrame.getInstance().getShowHidden() && ret.getPreviewMode() != 2) {
            ((JComponent) ret).setVisible(false);
        }

        // font
        if (fo.getPropertyStore().getPropertyById(129) != null)
            applyFontChanges(fo, (JComponent) ret, ret.getDeviceSet());

        // fg color
        if (fo.getPropertyStore().getPropertyById(128) != null)
            applyFgColorChanges(fo, (JComponent) ret, ret.getDeviceSet());

        // border
        if (fo.getPropertyStore().getPropertyById(282) != null)
            applyBorderChanges(fo, (JComponent) ret, ret.getDeviceSet(), null, fo.getPropertyStore().getPropertyById(282).getPropertyValue());
        // Both border ids go through applyBorderChanges with no old value, so neither clears an
        // existing border first; if id 282 sets a border and id 534 holds 0, the second call
        // returns at case 0 and the first border stays.
        if (fo.getPropertyStore().getPropertyById(534) != null)
            applyBorderChanges(fo, (JComponent) ret, ret.getDeviceSet(), null, fo.getPropertyStore().getPropertyById(534).getPropertyValue());

        // bg color
        if (fo.getPropertyStore().getPropertyById(127) != null)
            applyBgColorChanges(fo, (JComponent) ret, ret.getDeviceSet());
    }

    /**
     * Returns false for every parent and control type unless a subclass overrides it.
     */
    public boolean canAddThisControl(FormObject parent, int controlType) {
        return false;
    }

    /** this method will move child control in parent container */
    public synchronized void moveComponentInsideContainer(JComponent parent, JComponent child, int x, int y, int w, int h) {
        // propertyPositionChanged and propertySizeChanged call this on the parent's control, or on
        // the object's own control when it has no parent, so any control that can own a moved or
        // resized preview needs its own version.
        throw new RuntimeException("moveComponentInsideContainer not supported for " + getClass().getName());
    }

    /**
     * Adds the child's swing preview component to the parent container.
     */
    public void addPreviewComponentToContainer(JComponent parent, JComponent child, int x, int y, int w, int h) {
        // Base version throws for every control; only a control that overrides it can take child
        // previews.
        throw new RuntimeException("addPreviewComponentToContainer not supported for " + getClass().getName());
    }

    /**
     * FormObject-level variant with a preview mode; it also throws unless overridden.
     */
    public void addPreviewComponentToContainer(FormObject parent, FormObject child, int previewMode, int x, int y, int w, int h) {
        throw new RuntimeException("addPreviewComponentToContainer not supported for " + getClass().getName());
    }

    /**
     * Throws unless overridden, so removing a child preview works only through a control that
     * supplies its own version.
     */
    public void removePreviewComponentFromContainer(JComponent parent, JComponent child) {
        throw new RuntimeException("removePreviewComponentFromContainer not supported for " + getClass().getName());
    }

    /**
     * Builds the preview font from the preview device's font name for the layout language, the
     * style from the font-style property (id 288) and the stored size minus 3, so a stored size of
     * 12 is drawn at 9 points; it expects both properties in the store, while
     * setPreviewObjectProperty checks only id 129.
     */
    public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet ds) {
        PropFont fnt = (PropFont) fo.getPropertyStore().getPropertyById(129);
        PropFontStyle fntstyle = (PropFontStyle) fo.getPropertyStore().getPropertyById(288);

        comp.setFont(new Font(ds.getDeviceLayout().getPreviewDevice().getFontName(ds.getDeviceLayout().getLang()), fntstyle.getStyle(), fnt.getSize() - 3));
    }

    /**
     * Copies the foreground colour property onto the component; the device set argument is not
     * used here.
     */
    public void applyFgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {
        PropFgColor clr = (PropFgColor) fo.getPropertyStore().getPropertyById(128);
        comp.setForeground(clr.getColor());
    }

    /**
     * Copies the background colour property onto the component; called last in
     * setPreviewObjectProperty, after font, colour and border.
     */
    public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {
        PropBgColor clr = (PropBgColor) fo.getPropertyStore().getPropertyById(127);

        comp.setBackground(clr.getColor());
    }

    /**
     * initPropertyStore falls back to this size when a requested rectangle is smaller than
     * getMinimumSize on either side.
     */
    public Dimension getDefaultSize(DeviceSet ds) {
        return new Dimension(80, 21);
    }

    /**
     * A requested width or height below these values makes initPropertyStore replace both with
     * getDefaultSize.
     */
    public Dimension getMinimumSize(DeviceSet ds) {
        return new Dimension(5, 5);
    }

    /**
     * Default colours are read by Swing UI key from the preview device's look-and-feel defaults,
     * so they follow the device being previewed.
     */
    public Color getDefaultBgColor(DeviceSet ds) {
        return ds.getDeviceLayout().getPreviewDevice().getLookAndFeel().getDefaults().getColor("TextField.background");
    }

    public Color getDefaultPanelBgColor(DeviceSet ds) {
        return ds.getDeviceLayout().getPreviewDevice().getLookAndFeel().getDefaults().getColor("Panel.background");
    }

    public Color getDefaultFgColor(DeviceSet ds) {
        return ds.getDeviceLayout().getPreviewDevice().getLookAndFeel().getDefaults().getColor("controlText");
    }

    /**
     * Base flag sets are empty; subclasses override these to start with bits set.
     */
    public int getDefaultFlags(DeviceSet ds) {
        return 0x00000000;
    }

    public int getDefaultExtFlags(DeviceSet ds) {
        return 0x00000000;
    }

    /**
     * Routes one property edit by property id to its handler; ids sharing a handler are grouped
     * (font and font style, the two border ids, the two scroll ids, the five image ids), and an
     * unknown id leaves redraw false so nothing happens.
     */
    public void propertyChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        boolean redraw = false;
        switch (prop.getPropertyId()) {
            case 129:
            case 288:
                redraw = propertyFontChanged(prop, owner, msp);
                break;
            case 89:
                redraw = propertyTextChanged(prop, owner, msp, oldValue, newValue);
                break;

            case 126:
                redraw = propertyPositionChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 125:
                redraw = propertySizeChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 285:
                redraw = propertyVisibleChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 283:
                redraw = propertyDisabledChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 282:
            case 534:
                redraw = propertyBorderChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 127:
                redraw = propertyBgColorChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 128:
                redraw = propertyFgColorChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 284:
            case 286:
                redraw = propertyScrollChanged(prop, owner, msp);
                break;
            case 302:
                redraw = propertyColumnListChanged(prop, owner, msp);
                break;
            case 114:
                redraw = propertyItemListChanged(prop, owner, msp);
                break;
            case 132:
                redraw = propertyColorMaskArrayChanged(prop, owner, msp);
                break;
            case 113:
            case 908:
            case 909:
            case 910:
            case 911:
                redraw = propertyBitmapChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 906:
                redraw = propertyImageScaleChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 531:
                redraw = propertyAutotickChanged((PropAutoticks) prop, owner, msp);
                break;
            case 111:
                redraw = propertyCheckedChanged(prop, owner, msp);
                break;
            case 436:
                redraw = propertyMultiselectChanged(prop, owner, msp);
                break;
            case 301:
                redraw = propertyCalendarTypeChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 438:
                redraw = propertyTextAlignemntChanged(prop, owner, msp);
                break;
            case 109:
                redraw = propertyDefaultDateChanged((PropDefaultDate) prop, owner, msp);
                break;
            case 298:
                redraw = propertyStartFormChanged((PropStartForm) prop, owner, msp);
                break;
            case 123:
                redraw = propertyControlNameChanged(prop, owner, msp, oldValue, newValue);
                break;
            case 112:
                redraw = propertySelectedItemsChanged((PropSelectedItems) prop, owner, msp);
                break;
            case 546:
                redraw = propertyTabcontrolButtonPositionChanged((PropTabcontrolButtonsPosition) prop, owner, msp);
                break;
            case 247:
                redraw = propertyGapChanged(prop, owner, msp, oldValue, newValue);
                break;
        }

        // The relayout step runs only when a handler asked for it and the preview still exists;
        // invalidate marks the layout stale so validate recomputes it before repaint.
        if (redraw && owner.getPreviewObject() != null) {
            JComponent comp = (JComponent) owner.getPreviewObject();

            comp.invalidate();
            comp.validate();
            comp.repaint();
        }
    }


    /**
     * This and the similar handlers below share one pattern: with no preview built there is
     * nothing to update, so they return false; otherwise they apply the change to the preview and
     * return true to request a relayout and repaint.
     */
    public boolean propertySelectedItemsChanged(PropSelectedItems prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applySelectedItemsChanged(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyTabcontrolButtonPositionChanged(PropTabcontrolButtonsPosition prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyTabcontrolButtonPositionChanged(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyDefaultDateChanged(PropDefaultDate prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyDefaultDateChanged(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyTextAlignemntChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyTextAlignemntChanged(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyMultiselectChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyMultiselectChanged(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyCheckedChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyChecked(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyColorMaskArrayChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applypColorMaskArrayChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyScrollChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyScrollChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyColumnListChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyColumnListChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyItemListChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyItemListChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        // After the preview is updated from the new item list, the properties panel's
        // selected-items list is refreshed through the object's device set.
        owner.getDeviceSet().getPanel().getPropertiesPanel().updateSelectedItemsList();
        return true;
    }

    public boolean propertyBitmapChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        // The property id is passed on because five ids share this handler and the apply method
        // must know which image property changed.
        applyBitmapChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet(), prop.getPropertyId());
        return true;
    }

    public boolean propertyImageScaleChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        applyImageScaleChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet(), prop.getPropertyId());
        return true;
    }

    public boolean propertyGapChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        applyGapChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyCalendarTypeChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        applyCalendarTypeChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    /**
     * Reads the colour again from the store in applyBgColorChanges rather than from the passed
     * property.
     */
    public boolean propertyBgColorChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        PropBgColor clr = (PropBgColor) prop;
        if (owner.getPreviewObject() == null)
            return false;
        applyBgColorChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyFgColorChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        applyFgColorChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    /**
     * Only the survey panel is told of the rename, with the old and new names cast to String; the
     * preview is untouched, so no repaint is requested.
     */
    public boolean propertyControlNameChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        msp.changeControlName(owner, (String) oldValue, (String) newValue);
        return false;
    }

    /**
     * Runs the apply hook even when no preview exists, passing a null component, and always
     * returns false.
     */
    public boolean propertyAutotickChanged(PropAutoticks prop, FormObject owner, MainSurveyPanel msp) {
        applyAutotickChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return false;
    }

    /**
     * Moves the preview to the stored position while keeping the stored size, then redraws the
     * selection frame when isObjectSelected(0) holds.
     */
    public boolean propertyPositionChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        PropPosition pos = (PropPosition) owner.getPropertyStore().getPropertyById(126);
        PropSize sz = (PropSize) owner.getPropertyStore().getPropertyById(125);

        if (owner.getPreviewObject() == null)
            return false;

        // Moving asks the parent's control to reposition the child, or the object's own control
        // when it has no parent; the base moveComponentInsideContainer throws, so containers must
        // override it.
        (owner.getParent() != null ? owner.getParent().getOriginalControl() : owner.getOriginalControl()).moveComponentInsideContainer(
                (JComponent) ((JComponent) owner.getPreviewObject()).getParent(),
                (JComponent) owner.getPreviewObject(),
                pos.getX(),
                pos.getY(),
                sz.getWidth(),
                sz.getHeight()
        );
        if (owner.isObjectSelected(0))
            SelectionObject.redrawSelection(owner, 0);

        return true;
    }

    /**
     * Reads position and size with zero fallbacks, sets the preferred size, has the parent's
     * control (or the object's own) place the preview at (x, y, w, h), refreshes the selection
     * frame, and only then calls applySizeChanges, so subclasses run after the move.
     */
    public boolean propertySizeChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;

        PropPosition pos = (PropPosition) owner.getPropertyStore().getPropertyById(126);
        PropSize sz = (PropSize) owner.getPropertyStore().getPropertyById(125);

        if (pos != null) {
            x = pos.getX();
            y = pos.getY();
        }

        if (sz != null) {
            w = sz.getWidth();
            h = sz.getHeight();
        }

        if (owner.getPreviewObject() == null)
            return false;

        ((JComponent) owner.getPreviewObject()).setPreferredSize(new Dimension(sz.getWidth(), sz.getHeight()));

        if (owner.getParent() != null) {
            owner.getParent().getOriginalControl().moveComponentInsideContainer(
                    (JComponent) ((JComponent) owner.getPreviewObject()).getParent(),
                    (JComponent) owner.getPreviewObject(),
                    x,
                    y,
                    w,
                    h
            );
        } else {
            owner.getOriginalControl().moveComponentInsideContainer(
                    (JComponent) ((JComponent) owner.getPreviewObject()).getParent(),
                    (JComponent) owner.getPreviewObject(),
                    x,
                    y,
                    w,
                    h
            );
        }

        if (owner.isObjectSelected(0)) {
            SelectionObject.redrawSelection(owner, 0);
        }

        applySizeChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());

        return true;
    }


    /**
     * Returns false, so text edits neither touch the preview nor trigger a repaint unless a
     * subclass overrides this.
     */
    public boolean propertyTextChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        return false;
    }

    public boolean propertyDisabledChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        // Uses the new value directly instead of re-reading the store, so it takes effect with the
        // value just set.
        applyDisabledChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet(), newValue);
        return true;
    }

    public boolean propertyVisibleChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        // Visibility is applied directly and false is returned, so propertyChanged skips the
        // revalidate and repaint step.
        applyVisibleChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return false;
    }

    public boolean propertyFontChanged(APProperty prop, FormObject owner, MainSurveyPanel msp) {
        if (owner.getPreviewObject() == null)
            return false;

        applyFontChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet());
        return true;
    }

    public boolean propertyBorderChanged(APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue) {
        if (owner.getPreviewObject() == null)
            return false;

        // Unlike setPreviewObjectProperty this passes the old value, so switching from one border
        // code to another clears the previous border first.
        applyBorderChanges(owner, (JComponent) owner.getPreviewObject(), msp.getDeviceSet(), oldValue, newValue);
        return true;
    }

    /**
     * Keeps at most one start form through this path: marking the owner records its id and clears
     * the flag on every other screen's start-form property, while unmarking records -1. E.g. with
     * screens of ids 1 and 2, ticking screen 2 sets the start id to 2 and clears screen 1's flag.
     */
    boolean propertyStartFormChanged(PropStartForm prop, FormObject owner, MainSurveyPanel msp) {
        DeviceSet ds = msp.getDeviceSet();
        if (prop.isStartForm()) {
            ds.setStartFormId(owner.getId());

            // only one screen can be the start form
            Iterator it = ds.getScreensIterator();
            while (it.hasNext()) {
                FormObject scr = (FormObject) it.next();
                // The owner is skipped so its own flag, just set, is not cleared.
                if (scr.getId() == owner.getId())
                    continue;
                // Each other screen is read under id 298 and cast to PropStartForm, so every
                // screen is expected to carry that property.
                prop = (PropStartForm) scr.getPropertyStore().getPropertyById(298);
                prop.setStartForm(false);
            }
        } else {
            ds.setStartFormId(-1);
        }
        return false;
    }

    /**
     * Treats both values as Integer border codes. A non-zero old code clears the border first; a
     * new code of 0 then leaves none, 4194304 selects DLGFRAME_BORDER, 8388608 FLAT_BORDER, and
     * any other code sets nothing. E.g. old 4194304, new 8388608 clears then sets FLAT_BORDER; old
     * 0, new 5 keeps the current border.
     */
    public void applyBorderChanges(FormObject fo, JComponent comp, DeviceSet ds, Object oldValue, Object newValue) {
        int oldBorder = 0;
        int newBorder = 0;
        Border border = null;
        // A null new value means there is nothing to apply, and the existing border is kept.
        if (newValue == null) {
            return;
        }

        if (oldValue != null)
            oldBorder = ((Integer) oldValue).intValue();
        newBorder = ((Integer) newValue).intValue();

        if (oldBorder != 0) {
            comp.setBorder(null);
        }

        switch (newBorder) {
            case 0:
                return;
            case 4194304:
                border = TypesConstant.DLGFRAME_BORDER;
                break;
            case 8388608:
                border = TypesConstant.FLAT_BORDER;
                break;
        }

        if (border != null) {
            comp.setBorder(border);
        }
    }

    /**
     * This and the other empty apply hooks ignore the change in the base class; controls with the
     * matching feature override them, and their handlers still request a repaint.
     */
    public void applyGapChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyCalendarTypeChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyBitmapChanges(FormObject fo, JComponent comp, DeviceSet ds, int propertyId) {
    }

    public void applyImageScaleChanges(FormObject fo, JComponent comp, DeviceSet ds, int propertyId) {
    }

    public void applyItemListChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyColumnListChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyAutotickChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    /**
     * Expects the preview to be an SCLayeredPane wrapping an SCScrollPane. A set scroll flag maps
     * to AS_NEEDED and a cleared one to NEVER, and a missing property leaves that axis's current
     * policy.
     */
    public void applyScrollChanges(FormObject fo, JComponent comp, DeviceSet ds) {
        SCLayeredPane sp = (SCLayeredPane) comp;
        SCScrollPane jsp = (SCScrollPane) sp.getChild();

        PropHScroll hscr = (PropHScroll) fo.getPropertyStore().getPropertyById(284);
        PropVScroll vscr = (PropVScroll) fo.getPropertyStore().getPropertyById(286);

        if (hscr != null) {
            jsp.setHorizontalScrollBarPolicy(hscr.getHscrollFlag() ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }

        if (vscr != null) {
            jsp.setVerticalScrollBarPolicy(vscr.getVscrollFlag() ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
    }

    /**
     * Only the exact value 134217728 disables the component; null or any other integer enables it,
     * so a missing disabled property gives an enabled preview. A null component is ignored.
     */
    public void applyDisabledChanges(FormObject fo, JComponent comp, DeviceSet ds, Object newValue) {
        boolean isEnabled = newValue == null || ((Integer) newValue).intValue() != 134217728;
        if (comp != null) {
            comp.setEnabled(isEnabled);
        }
    }

    public void applypColorMaskArrayChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    /**
     * Only check boxes and radio buttons are updated; other component types, or a missing checked
     * property, leave the component as it is.
     */
    public void applyChecked(FormObject fo, JComponent comp, DeviceSet ds) {
        if (comp == null)
            return;

        PropChecked pc = (PropChecked) fo.getPropertyStore().getPropertyById(111);
        if (comp instanceof JCheckBox) {
            if (pc != null)
                ((JCheckBox) comp).setSelected(pc.isChecked());
            return;
        }

        if (comp instanceof JRadioButton) {
            if (pc != null)
                ((JRadioButton) comp).setSelected(pc.isChecked());
            return;
        }
    }

    public void applyMultiselectChanged(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyTextAlignemntChanged(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyDefaultDateChanged(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applyTabcontrolButtonPositionChanged(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applySelectedItemsChanged(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    public void applySizeChanges(FormObject fo, JComponent comp, DeviceSet ds) {
    }

    /**
     * A hidden object is hidden only while the main frame is not showing hidden controls, and with
     * show-hidden on its visibility is left as it was; a visible object is always shown.
     */
    public void applyVisibleChanges(FormObject fo, JComponent comp, DeviceSet ds) {
        PropVisible pv = (PropVisible) fo.getPropertyStore().getPropertyById(285);
        boolean vis = pv.getVisibleFlag();
        if (!vis) {
            if (!MainFrame.getInstance().getShowHidden()) {
                comp.setVisible(false);
            }
        } else {
            comp.setVisible(true);
        }
    }


    /**
     * Base layer value for the preview component; subclasses override it to stack differently.
     */
    public int getPreviewObjectLayer() {
        return 2000;
    }

    public boolean isTransparentObject() {
        return false;
    }

    public boolean isAddChildsViaDrugSupported() {
        return true;
    }

    /**
     * A top-level object can always be moved; a child asks its parent's control, cast to
     * APContainer, whether this child may move.
     */
    public boolean canBeMoved(FormObject fo) {
        FormObject par = fo.getParent();
        if (par != null) {
            return ((APContainer) par.getOriginalControl()).canMoveChild(fo);
        }
        return true;
    }

    public boolean canBeDeleted(FormObject fo) {
        return true;
    }

    /**
     * Same rule as canBeMoved: top-level objects resize freely, children defer to the parent's
     * APContainer control.
     */
    public boolean canBeResized(FormObject fo) {
        FormObject par = fo.getParent();
        if (par != null) {
            return ((APContainer) par.getOriginalControl()).canResizeChild(fo);
        }
        return true;
    }

    public boolean canBeAddedToSelection(FormObject fo) {
        return true;
    }

    /**
     * Adds bit 0x10 to the flags of the size (125) and position (126) properties when the parent's
     * control type is 64; other properties, and objects without such a parent, keep the flag. E.g.
     * flag 0x01 for 125 under a type-64 parent returns 0x11.
     */
    public int modifyPropertiesFlag(int flag, FormObject fo, int propertyId) {
        FormObject par = fo.getParent();

        if (par != null && par.getOriginalControlType() == 64) {
            switch (propertyId) {
                case 125:
                case 126:
                    return flag | 0x10;
            }
        }

        return flag;
    }

    /**
     * Empty in the base class; controls override it to map their values before publishing.
     */
    public void prepublishMapping(FormObject fo) {

    }

    /**
     * Empty in the base class; controls override it to react to a look-and-feel change on their
     * preview.
     */
    public void lookAndFeelBeenChanged(FormObject fo, SComponent comp, int mode) {

    }

    /**
     * By default no property is read-only and every property is editable; subclasses restrict this
     * per object and property.
     */
    public boolean isPropertyReadonly(FormObject fo, APProperty prop) {
        return false;
    }

    public boolean isPropertyEditable(FormObject fo, APProperty prop) {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * Returns null in the base class; subclasses may return a menu for the given object.
     */
    public JMenu getAdditionalRightClickMenu(FormObject fo) {
        return null;
    }
}
