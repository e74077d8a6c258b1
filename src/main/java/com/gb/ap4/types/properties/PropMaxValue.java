/*
 * Holds the upper end of a range as an integer in x_value; it starts at 100 when built with no
 * argument. It is read from and written to a BxmlElement as decimal text under its type code, and
 * any Integer is accepted through setPropertyValue. generateScript emits a call that changes only
 * the upper bound, reading the control's current lower bound at run time.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
    Property: "Max.value"
    Category: Appearance
    Reference id: 120

    Description:
        Maximum value
*/
public class PropMaxValue extends APProperty
{
    /**
     * Current maximum; it counts only while hasValue() is true, and clearValue resets it to 0.
     */
    int x_value;

    public PropMaxValue()
    {
        this.setMaxValue(100);
    }

    public PropMaxValue(int value)
    {
        this.setMaxValue(value);
    }

    /**
     * Calls init() first, then reads the element data as an integer and marks it present.
     */
    public PropMaxValue(BxmlElement el, StrConversionEnv env)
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
        // Copies into prop when it is a PropMaxValue, or into a new instance when prop is null; a
        // prop of another class throws ClassCastException.
        PropMaxValue ret = (PropMaxValue)prop;

        if(ret == null) ret = new PropMaxValue();

        ret.setMaxValue(this.getMaxValue());

        return ret;
    }



    public void setMaxValue(int val) {
        this.x_value = val;
        this.setHasValue(true);
    }

    public int getMaxValue() {
        return this.x_value;
    }


    @Override
    public int compare(Object value) {
        // Returns the difference, so 100 against Integer 40 gives 60; anything that is not an
        // Integer, null included, gives -1.
        if(!(value instanceof Integer))
            return -1;

        return this.x_value - (Integer)value;
    }


    @Override
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        // Reuses el when one is passed, else creates one with this property's type code; a maximum
        // of 100 is stored as "100".
        if(el == null) el = new BxmlElement(0x00000078);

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
        return "Maximum value";
    }

    @Override
    public int getPropertyFlags()
    {
        return 3;
    }

    @Override
    public String getPropertyName()
    {
        return "Max.value";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000078;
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


        // Index 0 of the range array is kept as the lower bound, and x_value becomes the upper
        // bound. For control sl1 with value 250, the result is
        // ".CtlSlSetRange(sl1.CtlSlGetRange().ArrGetAt(0), 250)"; controlType is not used.
        return ".CtlSlSetRange(" + controlName + ".CtlSlGetRange().ArrGetAt(0), " + this.x_value + ")";
    }

}
