package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/** Class representing Visible property, the flags (controlling visibility at run time)
 * of a control.
 *
 */
public class PropVisible extends PropFlag implements APPropertyEnumeration {
    public PropVisible() {
        super();
    }

    public PropVisible(int flags) {
        super(flags);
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
        PropVisible ret = (PropVisible) prop;
        if (ret == null) {
            ret = new PropVisible();
        }
        ret.setFlagValue(this.getFlagValue());
        return ret;
    }

    // APPropertyEnumeration methods

    public EnumConverter getEnumeration() {
        String s = this.getPropertyName();
        // "true" is the bit 0x10000000 and "false" is 0, matching the mask and the default.
        EnumConverter ec = new EnumConverter(
                s,
                Integer.class,
                new Integer[]{
                        new Integer(TypesConstant.WS_VISIBLE),
                        new Integer(0x00000000)
                },
                new String[]{
                        "true",
                        "false"
                },
                new Integer(getDefaultFlag())
        );
        return ec;
    }

    // PropFlags methods

    public int getDefaultFlag() {
        // Controls are visible by default.
        return TypesConstant.WS_VISIBLE;
    }

    public String getPropertyDescription() {
        return "Visible";
    }


    public int getPropertyFlags() {
        // 7, not the 5 that the other flag properties here return.
        return 7;
    }

    public String getPropertyName() {
        return "Visible";
    }


    public int getPropertyType() {
        return 285;
    }


    public int getFlagMask() {
        return TypesConstant.WS_VISIBLE;
    }

    /**
     * The shown state follows the visible bit: 1 when set, 0 when clear.
     */
    public String generateScript(int controlType, String controlName)
    {
        // value = 1 - for default; 0 otherwise
        String script = ".CtlShow(" + ((x_value & getFlagMask()) != 0 ? "1" : "0") + ")";
        return script;
    }

    public boolean getVisibleFlag()
    {
        // Tests the same bit as getFlagMask, written as a literal.
        return  (x_value & TypesConstant.WS_VISIBLE) == TypesConstant.WS_VISIBLE;
    }

}
