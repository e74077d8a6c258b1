/*
 * Holds a control name as a string property, serialized as the text of a type-123 element. Values
 * set through setPropertyValue must pass isValid, which requires a non-null String accepted by
 * StrUtil.isAlphaNumericUnderscoreString; invalid input is ignored. Construction and clearValue
 * use the empty string rather than null.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;

public class PropControlName extends APProperty {
    public PropControlName() {
        init();
        setHasValue(false);
    }

    /**
     * Stores nm without the isValid check that setPropertyValue applies.
     */
    public PropControlName(String nm) {
        x_name = StrUtil.copyString(nm);
        setHasValue(true);
    }

    /**
     * A missing text value becomes the empty string, so x_name stays non-null for compare.
     */
    public PropControlName(BxmlElement el, StrConversionEnv env) {
        init();
        x_name = el.getDataAsString(env);
        if (x_name == null) {
            x_name = "";
        }
        setHasValue(true);
    }

    /**
     * setControlName marks the target as having a value, so the line after it restores the
     * source's hasValue flag.
     */
    public APProperty clone(APProperty reta) {
        PropControlName ret = (PropControlName) reta;
        if (ret == null) {
            ret = new PropControlName("");
        }
        ret.setControlName(getControlName());
        ret.setHasValue(hasValue());
        return ret;
    }

    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        if (el == null) {
            el = new BxmlElement(123);
        }
        el.setData(getControlName(), env);
        return el;
    }

    public int getPropertyType() {
        return 123;
    }

    public void init() {
        super.init();
        x_name = "";
    }

    public String getControlName() {
        return x_name;
    }

    public void setControlName(String nm) {
        setValue(nm);
        setHasValue(true);
    }

    /**
     * Rejected input leaves both the name and the hasValue flag unchanged.
     */
    public void setPropertyValue(Object object) {
        if (!isValid(object)) {
            return;
        }
        x_name = StrUtil.copyString((String) object);
    }

    public Object getPropertyValue() {
        return x_name;
    }

    public String getPropertyName() {
        return "Control name";
    }

    public String getPropertyDescription() {
        return "Control name";
    }

    public String getPropertyCategory() {
        return "Appearance";
    }

    public Class getPropertyClass() {
        return String.class;
    }

    public boolean isValid(Object value) {
        if (value == null) {
            return false;
        }
        if (!(value instanceof String)) {
            return false;
        }

        return StrUtil.isAlphaNumericUnderscoreString((String) value, false);
    }

    /**
     * Unlike setPropertyValue, any String is compared, valid or not; null and non-strings give -1.
     */
    public int compare(Object value) {
        if (value == null) {
            return -1;
        }
        if (!(value instanceof String)) {
            return -1;
        }
        return x_name.compareTo((String) value);
    }

    public void clearValue() {
        x_name = "";
    }

    public int getPropertyFlags() {
        return 0;
    }

    String x_name;
}
