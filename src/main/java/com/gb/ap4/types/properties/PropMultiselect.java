package com.gb.ap4.types.properties;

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
        // Starts with the bit set, matching getDefaultFlag.
        this(0x00000800);
    }

    public PropMultiselect(int value)
    {
        super(value);
    }

    /**
     * A non-null prop must be a PropMultiselect. A null prop gets a new instance.
     */
    @Override
    public APProperty clone(APProperty prop) {
        PropMultiselect ret = (PropMultiselect)prop;

        if(ret == null) ret = new PropMultiselect();

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }


    @Override
    public EnumConverter getEnumeration()
    {
        // "true" maps to 0x00000800 and "false" to 0. The default comes from getDefaultFlag.
        return new EnumConverter(
                this.getPropertyName(),
                Integer.class,
                new Integer[]{new Integer(0x00000800), new Integer(0)},
                new String[]{"true", "false"},
                new Integer(this.getDefaultFlag())
                );
    }

    @Override
    public int getDefaultFlag()
    {
        return 0x00000800;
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
        return 0x00000800;
    }

    /**
     * Tests only bit 0x00000800, the same bit that getFlagMask returns.
     */
    public boolean getMultiselect(){ return (this.x_value & 0x00000800) == 0x00000800; }

    /**
     * Passes the whole value as either 0x00000800 or 0.
     */
    public void setMultiselect(boolean val)
    {
        this.setValue(val ? new Integer(0x00000800) : new Integer(0));
    }
}
