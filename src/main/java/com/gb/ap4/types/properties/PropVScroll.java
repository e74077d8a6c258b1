package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/** Class implementing a VScroll property. This handles the presence or absence of
 * vertical scroll bars.
 *
 */
public class PropVScroll extends PropFlag implements APPropertyEnumeration {
    public PropVScroll() {
        super();
    }

    public PropVScroll(int flags) {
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
        PropVScroll ret = (PropVScroll) prop;
        if (ret == null) {
            ret = new PropVScroll();
        }
        ret.setFlagValue(this.getFlagValue());
        return ret;
    }

    // APPropertyEnumeration methods

    public EnumConverter getEnumeration() {
        String s = this.getPropertyName();
        // The "true" entry is the flag bit 0x200000 itself and "false" is 0, so the shown value
        // follows the bit.
        EnumConverter ec = new EnumConverter(
                s,
                Integer.class,
                new Integer[]{
                        new Integer(TypesConstant.WS_VSCROLL),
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
        // Vertical scrolling is on by default, the same bit as the mask.
        return TypesConstant.WS_VSCROLL;
    }

    public String getPropertyDescription() {
        return "Vertical scroll";
    }

    /**
     * Get this property's flag values.
     *
     * @return int - this property's flag values.
     */
    public int getPropertyFlags() {
        return 5;
    }

    public String getPropertyName() {
        return "VScroll";
    }


    public int getPropertyType() {
        return 286;
    }

    public int getFlagMask() {
        return TypesConstant.WS_VSCROLL;
    }

    /**
     * Adds the scroll style bit to the control's style when the flag is set and takes it out when
     * it is not.
     */
    public String generateScript(int controlType, String controlName)
    {
        String script = ".CtlSetStyle(" + controlName + ".CtlGetStyle() " + ((x_value & getFlagMask()) != 0 ? "| " : "& ~") + getFlagMask() + ")";
        return script;
    }

    public boolean getVscrollFlag()
    {
        // Tests the same bit as getFlagMask, written out as a literal.
        return  (x_value & TypesConstant.WS_VSCROLL) == TypesConstant.WS_VSCROLL;
    }

}
