/*
 * Keeps a tab control's tab placement as a flag property and offers it to the property editor as a
 * two-choice enumeration. The flag value is copied by clone, read by getTabPosition and shown as a
 * label by getEnumeration.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

/** Class for representing Tab Control / Buttons position property. This describes the positioning of tabs.
 *
 */
public class PropTabcontrolButtonsPosition extends PropFlag implements APPropertyEnumeration {
    public PropTabcontrolButtonsPosition() {
        super();
    }

    public PropTabcontrolButtonsPosition(int flags) {
        super(flags);
    }

    // SurveysArtifact.APProperty methods

    public APProperty clone(APProperty prop) {
        // A non-null target must be this class or the cast throws ClassCastException; a null
        // target gets a new instance, and only the flag value is copied.
        PropTabcontrolButtonsPosition ret = (PropTabcontrolButtonsPosition) prop;
        if (ret == null) {
            ret = new PropTabcontrolButtonsPosition();
        }
        ret.setFlagValue(this.getFlagValue());
        return ret;
    }

    // APPropertyEnumeration methods


    public EnumConverter getEnumeration() {
        String s = this.getPropertyName();
        // Values and labels pair by index, so 0 shows as Top and 2 as Bottom; the default from
        // getDefaultFlag is 0, which shows as Top.
        EnumConverter ec = new EnumConverter(
                s,
                Integer.class,
                new Integer[]{
                        new Integer(0x00000000),
                        new Integer(0x00000002)
                },
                new String[]{
                        "Top",
                        "Bottom"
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
        return "Tab positions";
    }


    public int getPropertyFlags() {
        return 5;
    }

    public String getPropertyName() {
        return "Tab positions";
    }


    public int getPropertyType() {
        return 546;
    }


    public int getFlagMask() {
        return 0x00000082;
    }

    public int getTabPosition()
    {
        // Returns the stored flag value, the same number the enumeration matches against 0 and 2.
        return getFlagValue();
    }



}
