/*
 * Holds a default date/time as a DateTime, serialized as the element's binary data. Its editor and
 * converter contexts, and what getPropertyValue reports, depend on a calendar type read from the
 * owning holder's property 301 or from the single object selected in the properties panel. With
 * type 32, or when no type can be found, the inherited contexts are used and the date part decides
 * emptiness. Any other type switches to the AP_TIME contexts and the time part, and generateScript
 * turns the value into Unix seconds.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.PropertiesPanel;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.PropertyHolder;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PropDefaultDate extends APProperty {
    public PropDefaultDate() {
        init();
    }

    /**
     * Contexts returned instead of the inherited ones when the calendar type is not 32.
     */
    public static final EditorContext TIME_EDITOR_CONTEXT = new EditorContext("AP_TIME");
    public static final ConverterContext TIME_CONVERTER_CONTEXT =
        new ConverterContext("AP_TIME");

    public PropDefaultDate(BxmlElement el, StrConversionEnv env) {
        init();
        x_dt = new DateTime(el.getDataAsBinary());
        setHasValue(true);
    }

    public EditorContext getEditorContext() {
        int calendarType = getCalendarType();
        if (calendarType == 32) {
            return super.getEditorContext();
        }
        return TIME_EDITOR_CONTEXT;
    }

    public ConverterContext getConverterContext() {
        int calendarType = getCalendarType();
        if (calendarType == 32) {
            return super.getConverterContext();
        }
        return TIME_CONVERTER_CONTEXT;
    }

    /**
     * Points x_dt at the shared NO_DATETIME object, while setDateTime(-1) stores a clone of it.
     */
    public void init() {
        x_dt = DateTime.NO_DATETIME;
        setHasValue(false);
    }

    /**
     * -1 means no date/time; any other value is taken as milliseconds. Either way the property
     * counts as having a value.
     */
    public void setDateTime(long dt) {
        if (dt == -1) {
            x_dt = (DateTime) DateTime.NO_DATETIME.clone(null, false);
        }
        else {
            x_dt = new DateTime(dt);
        }
        setHasValue(true);
    }

    public long getDateTimeMilliseconds() {
        if (!hasValue()) {
            return -1;
        }
        return x_dt.getTime();
    }

    public DateTime getDateTime() {
        return x_dt;
    }

    public APProperty clone(APProperty reta) {
        PropDefaultDate ret = (PropDefaultDate) reta;
        if (ret == null) {
            ret = new PropDefaultDate();
        }
        ret.x_dt = (DateTime) x_dt.clone(null, false);
        ret.setHasValue(hasValue());
        return ret;
    }

    /**
     * Values that are neither Calendar nor DateTime compare as -1 milliseconds, and an unset
     * property also reports -1, so two such sides compare equal.
     */
    public int compare(Object value) {
        long thisdt = getDateTimeMilliseconds();
        long valuedt = -1;
        if (value == null) {
            return -1;
        }
        if (value instanceof Calendar) {
            valuedt = ((Calendar) value).getTimeInMillis();
        }
        else if (value instanceof DateTime) {
            valuedt = ((DateTime) value).getTime();
        }
        return NumberUtil.sign(thisdt - valuedt);
    }

    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        if (el == null) {
            el = new BxmlElement(getPropertyType());
        }
        el.setData(x_dt.getBytesData());
        return el;
    }

    public String getPropertyCategory() {
        return "Attributes";
    }

    public Class getPropertyClass() {
        return GregorianCalendar.class;
    }

    public String getPropertyDescription() {
        return "Default date/time";
    }

    public String getPropertyName() {
        return "Date/time";
    }

    public int getPropertyType() {
        return 109;
    }

    /**
     * Returns a new calendar at the stored time, or null when the part selected by the calendar
     * type is missing.
     */
    public Object getPropertyValue() {
        int calendarType = getCalendarType();
        GregorianCalendar gc = new GregorianCalendar();
        if (calendarType == 32) {
            if (x_dt.isNoDate()) {
                return null;
            }
        }
        else {
            if (x_dt.isNoTime()) {
                return null;
            }
        }
        gc.setTimeInMillis(x_dt.getTime());
        return gc;
    }

    /**
     * Null is valid and means clearing the value through setDateTime(-1).
     */
    public boolean isValid(Object value) {
        if (value == null) {
            return true;
        }
        return (value instanceof GregorianCalendar);
    }

    public void setPropertyValue(Object object) {
        if (!isValid(object)) {
            return;
        }
        if (object == null) {
            setDateTime(-1);
        }
        else {
            long tm = ( (GregorianCalendar) object).getTimeInMillis();
            setDateTime(tm);
        }
    }

    public void clearValue() {
        x_dt = DateTime.NO_DATETIME;
    }

    /**
     * Milliseconds are cut to whole seconds by integer division, so 1500 ms becomes 1; a missing
     * value produces the zero-time call instead.
     */
    public String generateScript(int generateFor, String name) {
        Calendar cl = (Calendar) getPropertyValue();
        if (cl == null) {
            return ".CtlCalSetZeroTime()";
        }
        return ".CtlCalSetUnixTime(" + (cl.getTimeInMillis() / 1000) + ")";
    }

    public int getPropertyFlags() {
        return 2;
    }

    DateTime x_dt;

    // reads the calendar type from the owner, or from the single object shown in the properties panel
    private int getCalendarType() {
        // 32 is the fallback whenever there is no owner, no panel, not exactly one selected
        // object, or no property 301.
        int ret = 32;
        PropertyHolder ph = getPropertyOwner();
        if (ph == null) {
            PropertiesPanel pp = getPropertiesPanel();
            if (pp == null) {
                return ret;
            }
            ArrayList al = pp.getObjectsList();
            if (al == null || al.size() != 1) {
                return ret;
            }
            ph = (PropertyHolder) al.get(0);
        }
        // The cast assumes property 301 is a PropCalendarType; its flag value is the calendar
        // type.
        PropCalendarType pct =
            (PropCalendarType) ph.getPropertyStore().getPropertyById(301);
        if (pct == null) {
            return ret;
        }
        return pct.getFlagValue();
    }
}
