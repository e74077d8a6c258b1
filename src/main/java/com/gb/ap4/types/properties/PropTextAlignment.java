package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

/** Class implementing Text Alignment property. This handles the alignment of the text of
 * controls.
 *
 */
public class PropTextAlignment extends PropFlag implements APPropertyEnumeration {
    public PropTextAlignment() {
        super();
    }

    public PropTextAlignment(int flags) {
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
        PropTextAlignment ret = (PropTextAlignment) prop;
        if (ret == null) {
            ret = new PropTextAlignment();
        }
        ret.setFlagValue(this.getFlagValue());
        return ret;
    }

    // APPropertyEnumeration methods

    public EnumConverter getEnumeration() {
        String s = this.getPropertyName();
        // Values 0, 1 and 2 map to Left, Center and Right and all lie inside the 0x3 mask.
        EnumConverter ec = new EnumConverter(
                s,
                Integer.class,
                new Integer[]{
                        new Integer(0x00000000),
                        new Integer(0x00000001),
                        new Integer(0x00000002)
                },
                new String[]{
                        "Left",
                        "Center",
                        "Right"
                },
                new Integer(getDefaultFlag())
        );
        return ec;
    }

    // PropFlags methods

    public int getDefaultFlag() {
        return 0x00000000;
    }

    public String getPropertyDescription() {
        return "Alignment";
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
        return "Alignment";
    }

    /**
     * Get this property's type value.
     *
     * @return int - property's type value. Similar to floating point, char, string etc.
     */
    public int getPropertyType() {
        return 438;
    }

    public int getFlagMask() {
        // Two bits, so the value 3 falls in the mask but has no enumeration entry.
        return 0x00000003;
    }

    public int getAlignment()
    {
        // Returns the raw flag value: 0, 1 or 2 for the listed choices.
        return this.getFlagValue();
    }

}
