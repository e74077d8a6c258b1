/*
 * Holds the integer Gap setting in x_value, alongside the inherited has-value flag. Values arrive
 * through the int constructors and setGap, from a BxmlElement read with a StrConversionEnv, or
 * through setPropertyValue once isValid accepts them. getBxml writes the value back as decimal
 * text into an element tagged with the same code getPropertyType returns. After clearValue,
 * getPropertyValue yields null rather than 0.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
    Property: "Gap"
    Category: Appearance
    Reference id: 247

    Description:
        Space between components
*/
public class PropGap extends APProperty
{
    /**
     * Current gap; it counts only while hasValue() is true, and clearValue resets it to 0.
     */
    int x_value;

    public PropGap()
    {
        this.setGap(2);
    }

    public PropGap(int value)
    {
        this.setGap(value);
    }

    /**
     * Calls init() first, then reads the element data as an integer and marks it present; this
     * path does not go through isValid, so any stored number is kept.
     */
    public PropGap(BxmlElement el, StrConversionEnv env)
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
        PropGap ret = (PropGap)prop;

        if(ret == null) ret = new PropGap();

        ret.setGap(this.getGap());

        return ret;
    }


    public void setGap(int val) {
        this.x_value = val;
        this.setHasValue(true);
    }

    public int getGap() {
        return this.x_value;
    }


    @Override
    public int compare(Object value) {
        if(!(value instanceof Integer))
            return -1;

        return this.x_value - (Integer)value;
    }


    @Override
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        // Reuses el when one is passed, else creates one with this property's type code; a gap of
        // 12 is stored as the text "12".
        if(el == null) el = new BxmlElement(0x000000F7);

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
        return "Space between components";
    }

    @Override
    public int getPropertyFlags()
    {
        return 1;
    }

    @Override
    public String getPropertyName()
    {
        return "Gap";
    }

    @Override
    public int getPropertyType()
    {
        return 0x000000F7;
    }

    @Override
    public Object getPropertyValue() {
        if(!this.hasValue()) return null;
        return new Integer(this.x_value);
    }

    @Override
    public boolean isValid(Object value) {

        // Only Integer instances pass; null fails instanceof, and a value such as -1 is rejected
        // by the sign check below.
        if(!(value instanceof Integer)) return false;

        int i = (Integer)value;

        if(i < 0) return false;

        return true;
    }

    @Override
    public void setPropertyValue(Object value) {

        // Rejected input is dropped silently and the old gap stays; the has-value flag is not
        // changed here.
        if(!this.isValid(value)) return;

        this.x_value = (Integer)value;
    }

}
