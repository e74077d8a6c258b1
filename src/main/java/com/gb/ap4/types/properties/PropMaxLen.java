/*
 * Holds a maximum length as an integer in x_value, alongside the inherited has-value flag; it
 * starts at 0 when built with no argument. It is filled by the int constructors, setMaxLen, a
 * BxmlElement read through a StrConversionEnv, or setPropertyValue. isValid allows only
 * non-negative Integers. getBxml writes the number as decimal text under the same code
 * getPropertyType returns.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
    Property: "Max.length"
    Category: Appearance
    Reference id: 118

    Description:
        Maximum length
*/
public class PropMaxLen extends APProperty
{
    /**
     * Current maximum length; it counts only while hasValue() is true, and clearValue resets it to
     * 0.
     */
    int x_value;

    public PropMaxLen()
    {
        this.setMaxLen(0);
    }

    public PropMaxLen(int value)
    {
        this.setMaxLen(value);
    }

    /**
     * Calls init() first, then reads the element data as an integer and marks it present; this
     * path does not go through isValid.
     */
    public PropMaxLen(BxmlElement el, StrConversionEnv env)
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
        // Copies into prop when it is a PropMaxLen, or into a new instance when prop is null; a
        // prop of another class throws ClassCastException. The copy is always marked as having a
        // value.
        PropMaxLen ret = (PropMaxLen)prop;

        if(ret == null) ret = new PropMaxLen();

        ret.setMaxLen(this.getMaxLen());

        return ret;
    }


    public void setMaxLen(int val) {
        this.x_value = val;
        this.setHasValue(true);
    }

    public int getMaxLen() {
        return this.x_value;
    }


    @Override
    public int compare(Object value) {
        // Returns the difference, so 10 against Integer 15 gives -5; anything that is not an
        // Integer, null included, gives -1.
        if(!(value instanceof Integer))
            return -1;

        return this.x_value - (Integer)value;
    }


    @Override
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        // Reuses el when one is passed, else creates one with this property's type code; a length
        // of 80 is stored as "80".
        if(el == null) el = new BxmlElement(0x00000076);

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
        return "Maximum length";
    }

    @Override
    public int getPropertyFlags()
    {
        return 1;
    }

    @Override
    public String getPropertyName()
    {
        return "Max.length";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000076;
    }

    @Override
    public Object getPropertyValue() {
        if(!this.hasValue()) return null;
        return new Integer(this.x_value);
    }

    @Override
    public boolean isValid(Object value) {

        // Only Integer instances of 0 or more pass; null fails instanceof, and -1 fails the sign
        // check.
        if(!(value instanceof Integer)) return false;

        int i = (Integer)value;

        if(i < 0) return false;

        return true;
    }

    @Override
    public void setPropertyValue(Object value) {

        // Rejected input leaves the old length in place, and the has-value flag is not changed
        // here.
        if(!this.isValid(value)) return;

        this.x_value = (Integer)value;
    }

}
