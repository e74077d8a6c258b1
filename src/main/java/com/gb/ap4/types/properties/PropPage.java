/*
 * Holds a page amount as an integer in x_value, using the accessors setStep and getStep; it starts
 * at 1 when built with no argument. It is read from and written to a BxmlElement as decimal text
 * under its type code, and any Integer is accepted through setPropertyValue. generateScript emits
 * a page-setting call carrying the number.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

/*
    Property: "Page"
    Category: Appearance
    Reference id: 121

    Description:
        Page
*/
public class PropPage extends APProperty
{
    /**
     * Current page amount; it counts only while hasValue() is true, and clearValue resets it to 0.
     */
    int x_value;

    public PropPage()
    {
        this.setStep(1);
    }

    public PropPage(int value)
    {
        this.setStep(value);
    }

    /**
     * Calls init() first, then reads the element data as an integer and marks it present.
     */
    public PropPage(BxmlElement el, StrConversionEnv env)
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
        // Copies into prop when it is a PropPage, or into a new instance when prop is null; a prop
        // of another class throws ClassCastException. The copy is always marked as having a value.
        PropPage ret = (PropPage)prop;

        if(ret == null) ret = new PropPage();

        ret.setStep(this.getStep());

        return ret;
    }


    public void setStep(int val) {
        this.x_value = val;
        this.setHasValue(true);
    }

    public int getStep() {
        return this.x_value;
    }


    @Override
    public int compare(Object value) {
        // Returns the difference, so 10 against Integer 4 gives 6; anything that is not an
        // Integer, null included, gives -1.
        if(!(value instanceof Integer))
            return -1;

        return this.x_value - (Integer)value;
    }


    @Override
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {

        // Reuses el when one is passed, else creates one with this property's type code; a page of
        // 10 is stored as "10".
        if(el == null) el = new BxmlElement(0x00000079);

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
        return "Page";
    }

    @Override
    public int getPropertyFlags()
    {
        return 3;
    }

    @Override
    public String getPropertyName()
    {
        return "Page";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000079;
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
        // For a value of 10 this gives ".CtlSlSetPage(10)"; neither controlName nor controlType is
        // used.
        return ".CtlSlSetPage(" + this.x_value + ")";
    }

}
