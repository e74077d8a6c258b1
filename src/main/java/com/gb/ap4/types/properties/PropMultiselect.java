/*
 * Represents extended multi-selection as a two-choice PropFlag whose mask, default and "true"
 * value are all TypesConstant.LBS_EXTENDEDSEL. Unlike most flag properties here, the no-argument
 * constructor passes that bit on, so a new instance starts with multi-selection on. getMultiselect
 * and setMultiselect give a boolean view of the same bit.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/*
    Property: "Multiselect"
    Reference id: 436

    Description:
        Multiselect
*/
public class PropMultiselect extends PropFlag implements APPropertyEnumeration
{
    public PropMultiselect()
    {
        // Chains to the int constructor with the LBS_EXTENDEDSEL bit, rather than leaving the flag
        // word at its default.
        this(TypesConstant.LBS_EXTENDEDSEL);
    }

    public PropMultiselect(int value)
    {
        super(value);
    }

    @Override
    public APProperty clone(APProperty prop) {
        // Copies the flag value into prop when it is a PropMultiselect, or into a new instance
        // when prop is null; a prop of another class throws ClassCastException.
        PropMultiselect ret = (PropMultiselect)prop;

        if(ret == null) ret = new PropMultiselect();

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }


    @Override
    public EnumConverter getEnumeration()
    {
        // Two choices only: the LBS_EXTENDEDSEL bit shown as "true" and 0 as "false", with the
        // default bit preselected.
        return new EnumConverter(
                this.getPropertyName(),
                Integer.class,
                new Integer[]{new Integer(TypesConstant.LBS_EXTENDEDSEL), new Integer(0)},
                new String[]{"true", "false"},
                new Integer(this.getDefaultFlag())
                );
    }

    @Override
    public int getDefaultFlag()
    {
        return TypesConstant.LBS_EXTENDEDSEL;
    }

    @Override
    public String getPropertyDescription()
    {
        return ("Multiselect");
    }

    @Override
    public int getPropertyFlags()
    {
        return 5;
    }

    @Override
    public String getPropertyName()
    {
        return "Multiselect";
    }

    @Override
    public int getPropertyType()
    {
        return 0x000001B4;
    }

    @Override
    public int getFlagMask()
    {
        return TypesConstant.LBS_EXTENDEDSEL;
    }

    /**
     * True only when the LBS_EXTENDEDSEL bit is present; other bits in x_value are ignored.
     */
    public boolean getMultiselect(){ return (this.x_value & TypesConstant.LBS_EXTENDEDSEL) == TypesConstant.LBS_EXTENDEDSEL; }

    public void setMultiselect(boolean val)
    {
        // Maps true to an Integer holding the LBS_EXTENDEDSEL bit and false to 0, then hands that
        // to setValue.
        this.setValue(val ? new Integer(TypesConstant.LBS_EXTENDEDSEL) : new Integer(0));
    }
}
