/*
 * Holds the lower end of a range as an integer in x_value; it starts at 1 when built with no
 * argument. It is read from and written to a BxmlElement as decimal text under its type code, and
 * any Integer is accepted through setPropertyValue. generateScript emits a call that changes only
 * the lower bound, reading the control's current upper bound at run time.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
    Property: "Min.value"
    Category: Appearance
    Reference id: 119

    Description:
        Minimum value
*/
public class PropMinValue extends APProperty
{

    /**
     * Current minimum; it counts only while hasValue() is true, and clearValue resets it to 0.
     */
    int x_value;

    public PropMinValue()
    {
        this.setMinValue(1);
    }

    public PropMinValue(int value)
    {
        this.setMinValue(value);
    }

    /**
     * Calls init() first, then reads the element data as an integer and marks it present.
     */
    public PropMinValue(BxmlElement el, StrConversionEnv env)
    {
        init();
        this.x_value = el.getDataAsInteger(env);
        this.setHasValue(true);
    }

    @Override
    public void clearValue() {
        this.x_value = 0;
        this.setHasValue(false);
    }

    @Override
    public APProperty clone(APProperty prop) {
        // Copies into prop when it is a PropMinValue, or into a new instance when prop is null; a
        // prop of another class throws ClassCastException.
        PropMinValue ret = (PropMinValue)prop;

        if(ret == null) ret = new PropMinValue();

        ret.setMinValue(this.getMinValue());

        return ret;
    }


    public void setMinValue(int val) {
        this.x_value = val;
        this.setHasValue(true);
    }

    public int getMinValue() {
        return this.x_value;
    }


    @Override
    public int compare(Object value) {
        // Returns the difference, so 1 against Integer 5 gives -4; anything that is not an
        // Integer, null included, gives -1.
        if(!(value instanceof Integer))
            return -1;

        return this.x_value - (Integer)value;
    }


    @Override
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        // Reuses el when one is passed, else creates one with this property's type code; a minimum
        // of 1 is stored as "1".
        if(el == null) el = new BxmlElement(0x00000077);

        el.setData(String.valueOf(this.x_value), env);

        return el;
    }

    @Override
    public String getPropertyCategory() {
        return "Appearance";
    }

    @Override
    public Class getPropertyClass() {
        return Integer.class;
    }

    @Override
    public String getPropertyDescription()
    {
        return "Minimum value";
    }

    @Override
    public int getPropertyFlags()
    {
        return 3;
    }

    @Override
    public String getPropertyName()
    {
        return "Min.value";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000077;
    }

    @Override
    public Object getPropertyValue() {
        if(!this.hasValue()) return null;
        return new Integer(this.x_value);
    }

    @Override
    public boolean isValid(Object value) {

        // No range check: every Integer passes, and only non-Integers and null are rejected.
        if(!(value instanceof Integer)) return false;

        return true;
    }

    @Override
    public void setPropertyValue(Object value) {

        // Rejected input is ignored, and the has-value flag is left unchanged.
        if(!this.isValid(value)) return;

        this.x_value = (Integer)value;
    }


    @Override
    public String generateScript(int controlType, String controlName) {

        // x_value becomes the lower bound, and index 1 of the range array is kept as the upper
        // bound. For control sl1 with value 5, the result is ".CtlSlSetRange(5,
        // sl1.CtlSlGetRange().ArrGetAt(1))"; controlType is not used.
        return ".CtlSlSetRange(" + this.x_value + ", " + controlName + ".CtlSlGetRange().ArrGetAt(1))";
    }

}
