package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/**
 * Class to represent tabstop ordering property.
 */
public class PropTabstop extends APProperty {
    int x_value;

    public PropTabstop() {
        // The no-argument constructor uses -1 for the tabstop yet still marks the property as
        // having a value, unlike clearValue.
        this.setTabstop(-1);
    }

    /**
     * Create a tabstop property given an int value.
     * @param value - int value.
     */
    public PropTabstop(int value) {
        x_value = value;
        setHasValue(true);
    }

    public PropTabstop(BxmlElement el, StrConversionEnv env) {
        init();
        // The element's data is read as an integer through env and taken as the tabstop with no
        // range check.
        x_value = el.getDataAsInteger(env);
        setHasValue(true);
    }


    public void clearValue() {
        // -1 is the same tabstop the no-argument constructor uses; here hasValue is also cleared.
        x_value = -1;
        setHasValue(false);
    }

    // SurveysArtifact.APProperty methods

    /**
     * Make a clone of this property.
     *
     * @param prop - a property to clone into. This may be null. In this case, a new
     *             clone is made and returned.
     * @return a clone of this property.
     */
    public APProperty clone(APProperty prop) {
        PropTabstop ret = (PropTabstop) prop;
        if (ret == null) {
            ret = new PropTabstop();
        }
        // setTabstop always sets hasValue, so a cleared source yields a clone holding -1 that
        // reports having a value.
        ret.setTabstop(this.getTabstop());
        return ret;
    }

    public void setTabstop(int val) {
        x_value = val;
        setHasValue(true);
    }

    public int getTabstop() {
        return x_value;
    }

    /**
     * Compares this instance value with the given value.
     *
     * @param value
     * @return negative, 0, positive for the given value is less than, equal to,
     *         greater than this instance's value.
     */
    public int compare(Object value) {
        // Anything that is not an Integer, null included, compares as less (-1).
        if (false == (value instanceof Integer)) {
            return -1;
        }
        // Plain subtraction can overflow for far-apart values, e.g. Integer.MIN_VALUE minus 1
        // wraps to a positive result.
        int x = x_value - ((Integer) value).intValue();
        return x;
    }

    /**
     * Generate BxmlElement for this property into the given BxmlElement
     *
     * @param el - the element to receive this property's data. If null, a new instance
     *           will be allocated and returned.
     * @param env - Given conversion environment
     * @return BxmlElement the given or allocated object.
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        if (el == null) {
            // 124 matches getPropertyType, so a new element carries this property's type.
            el = new BxmlElement(124);
        }
        el.setData("" + x_value, env);
        return el;
    }

    public String getPropertyCategory() {
        return "Appearance";
    }

    public Class getPropertyClass() {
        return Integer.class;
    }

    public String getPropertyDescription() {
        return "Tabstop order";
    }

    /**
     * Get this property's flag values.
     *
     * @return int - this property's flag values.
     */
    public int getPropertyFlags() {
        return 16;
    }

    public String getPropertyName() {
        return "Tabstop";
    }

    /**
     * Get this property's type value.
     *
     * @return int - property's type value. Similar to floating point, char, string etc.
     */
    public int getPropertyType() {
        return 124;
    }

    /**
     * Get this property's value
     *
     * @return object - int - this property's value.
     */
    public Object getPropertyValue() {
        if (false == this.hasValue()) {
            return null;
        }
        // Returns null rather than -1 when no value is set, so callers can tell a cleared property
        // apart.
        return new Integer(x_value);
    }

    public boolean isValid(Object value) {
        return (value instanceof Integer);
    }

    public void setPropertyValue(Object value) {
        if (!isValid(value)) {
            return;
        }
        // Unlike setTabstop, this leaves hasValue unchanged.
        x_value = ((Integer) value).intValue();
    }
}
