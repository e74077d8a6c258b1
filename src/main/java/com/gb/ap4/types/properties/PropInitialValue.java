/*
 * Holds an integer initial value in x_value, alongside the inherited has-value flag; it starts at
 * 1 when built with no argument. Values come from the int constructors and setInitialValue, from a
 * BxmlElement decoded with a StrConversionEnv, or from setPropertyValue, which accepts any
 * Integer, negatives included. getBxml writes the number back as decimal text under the same code
 * getPropertyType returns.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
    Property: "Initial value"
    Category: Appearance
    Reference id: 122

    Description:
        Initial value
*/
public class PropInitialValue extends APProperty
{
    /**
     * Current value; it counts only while hasValue() is true, and clearValue resets it to 0.
     */
    int x_value;

    public PropInitialValue()
    {
        this.setInitialValue(1);
    }

    public PropInitialValue(int value)
    {
        this.setInitialValue(value);
    }

    /**
     * Calls init() first, then reads the element data as an integer and marks it present.
     */
    public PropInitialValue(BxmlElement el, StrConversionEnv env)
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
        // Copies into prop when it is a PropInitialValue, or into a new instance when prop is
        // null; a prop of another class throws ClassCastException. The copy is always marked as
        // having a value.
        PropInitialValue ret = (PropInitialValue)prop;

        if(ret == null) ret = new PropInitialValue();

        ret.setInitialValue(this.getInitialValue());

        return ret;
    }



    public void setInitialValue(int val) {
        this.x_value = val;
        this.setHasValue(true);
    }

    public int getInitialValue() {
        return this.x_value;
    }


    @Override
    public int compare(Object value) {
        // Returns the difference, so 1 against Integer 4 gives -3; anything that is not an
        // Integer, null included, gives -1.
        if(!(value instanceof Integer))
            return -1;

        return this.x_value - (Integer)value;
    }


    @Override
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        // Reuses el when one is passed, else creates one with this property's type code; a value
        // of -7 is stored as "-7".
        if(el == null) el = new BxmlElement(0x0000007A);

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
        return "Initial value";
    }

    @Override
    public int getPropertyFlags()
    {
        return 1;
    }

    @Override
    public String getPropertyName()
    {
        return "Initial value";
    }

    @Override
    public int getPropertyType()
    {
        return 0x0000007A;
    }

    @Override
    public Object getPropertyValue() {
        if(!this.hasValue()) return null;
        return new Integer(this.x_value);
    }

    @Override
    public boolean isValid(Object value) {

        // Unlike the gap and length properties, there is no range check: every Integer passes and
        // only non-Integers and null fail.
        if(!(value instanceof Integer)) return false;

        return true;
    }

    @Override
    public void setPropertyValue(Object value) {

        // Rejected input is ignored and the has-value flag is left unchanged.
        if(!this.isValid(value)) return;

        this.x_value = (Integer)value;
    }

}
