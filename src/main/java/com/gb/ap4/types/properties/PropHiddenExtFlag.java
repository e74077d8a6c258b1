/*
 * Carries a flag word under property type 0x1CC with an empty name and description. It offers no
 * enumeration for editors, and its flag mask is zero.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

/*
    Property: ""
    Reference id: 460
*/
public class PropHiddenExtFlag extends PropFlag
{
    public PropHiddenExtFlag(int value)
    {
        super(value);
    }


    @Override
    public APProperty clone(APProperty prop) {
        // A null prop is replaced by a new instance built from this flag value, which setFlagValue
        // then writes again; a prop of another class throws ClassCastException.
        PropHiddenExtFlag ret = (PropHiddenExtFlag)prop;

        if(ret == null) ret = new PropHiddenExtFlag(this.getFlagValue());

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }


    /**
     * Does nothing, so clearing leaves the flag value and has-value state as they were.
     */
    @Override
    public void clearValue() {
    }


    @Override
    public EnumConverter getEnumeration()
    {
        return null;
    }

    @Override
    public int getDefaultFlag()
    {
        return 0x10000000;
    }

    @Override
    public String getPropertyDescription()
    {
        return ("");
    }

    @Override
    public int getPropertyFlags()
    {
        return 88;
    }

    @Override
    public String getPropertyName()
    {
        return "";
    }

    @Override
    public int getPropertyType()
    {
        return 0x000001CC;
    }

    @Override
    public int getFlagMask()
    {
        // With a zero mask, x_value & getFlagMask() is 0 for every flag value.
        return 0;
    }


}
