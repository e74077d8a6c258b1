/*
 * Holds up to four optional background colors as one property and exposes each slot as its own
 * editable sub-property. The array owns the Color slots, and each PropColorMaskArrayElement keeps
 * only a back reference and an index, reading or writing the array's slot directly. Element edits
 * therefore land in the array, and propertyChanged forwards them to the owner under the array's
 * identity. Serialization writes one element child per slot, and the reading constructor relies on
 * the children arriving in slot order.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

public class PropColorMaskArray extends APProperty {
    public static final int MAX_COLORS_IN_ARRAY = 4;

    /**
     * Slot storage; a null entry means the slot is empty, and every index used by the getters and
     * setters must lie in 0 to 3.
     */
    Color[] x_bgColors = new Color[MAX_COLORS_IN_ARRAY];

    public PropColorMaskArray() {
        clearValue();
        setHasValue(false);
    }

    /**
     * Copies at most four entries from list; extra entries are dropped and missing ones leave
     * slots null.
     */
    public PropColorMaskArray(Color[] list) {
        clearValue();
        for (int i = 0; i < NumberUtil.min(list.length, x_bgColors.length); i++) {
            x_bgColors[i] = list[i];
        }
        setHasValue(true);
    }

    /**
     * Children are mapped to slots by position, so the first child fills slot 0 and so on; slots
     * without a matching child stay null from clearValue.
     */
    public PropColorMaskArray(BxmlElement el, StrConversionEnv env) {
        clearValue();
        int i = 0;
        for (Iterator it = el.getChildIterator(); it.hasNext(); i++) {
            BxmlElement child = (BxmlElement) it.next();
            // the element constructor stores the decoded color into this array
            new PropColorMaskArrayElement(this, i, child, env);
        }
        setHasValue(true);
    }

    public void clearValue() {
        for (int i = 0; i < x_bgColors.length; i++) {
            x_bgColors[i] = null;
        }
    }

    /**
     * Copies each color by its RGB value into a new Color; the target's hasValue flag is left as
     * it was, so a freshly created target stays without a value.
     */
    public APProperty clone(APProperty reta) {
        PropColorMaskArray ret = (PropColorMaskArray) reta;
        if (ret == null) {
            ret = new PropColorMaskArray();
        }

        // Non-null slots are copied into the target, and slots that are null here are cleared
        // in the target.
        for (int i = 0; i < x_bgColors.length; i++) {
            if (x_bgColors[i] != null) {
                ret.x_bgColors[i] = new Color(x_bgColors[i].getRGB());
            } else {
                ret.x_bgColors[i] = null;
            }
        }
        return ret;
    }

    /**
     * Returns -1 whenever either side has no value or value is not a color mask array, so unequal
     * and unusable input both read as smaller.
     */
    public int compare(Object value) {
        if (!hasValue()) {
            return -1;
        }
        if (!isValid(value)) {
            return -1;
        }
        PropColorMaskArray pc = (PropColorMaskArray) value;
        if (!pc.hasValue()) {
            return -1;
        }

        // Slots are compared in order and the first difference decides; an empty slot orders
        // before any color.
        for (int i = 0; i < x_bgColors.length; i++) {
            Color a = getBgColor(i);
            Color b = pc.getBgColor(i);
            if (a == null || b == null) {
                if (a != b) {
                    return a == null ? -1 : 1;
                }
                continue;
            }
            // Example: 0xFF000010 against 0xFF000020 gives a difference of -16 and a result of -1.
            int res = NumberUtil.sign(a.getRGB() - b.getRGB());
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }

    /**
     * Example: slots red, empty, blue, empty trim count from 4 to 3 and write three children, the
     * middle one empty.
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        if (el == null) {
            el = new BxmlElement(132);
        }
        // One child is written per slot up to the last color, an empty element for an empty
        // slot, so the children keep their slots when they are read back in order.
        int count = x_bgColors.length;
        while (count > 0 && x_bgColors[count - 1] == null) count--;
        for (int i = 0; i < count; i++) {
            el.addChild(new PropColorMaskArrayElement(this, i).getBxml(null, env));
        }
        return el;
    }

    public String getPropertyCategory() {
        return "Appearance";
    }

    public Class getPropertyClass() {
        return String.class;
    }

    public String getPropertyDescription() {
        return "Color mask array";
    }

    public int getPropertyFlags() {
        return 0;
    }

    public String getPropertyName() {
        return "Color mask array";
    }

    public int getPropertyType() {
        return 132;
    }

    /**
     * The array itself shows an empty string and ignores edits; per-slot values are read and set
     * through the element objects from getAllProperties.
     */
    public Object getPropertyValue() {
        return "";
    }

    public boolean isValid(Object value) {
        return value instanceof PropColorMaskArray;
    }

    public void setPropertyValue(Object object) {
    }

    //--------------------------------------------------------------------------
    //    methods specific to this class
    //--------------------------------------------------------------------------

    public Color getBgColor(int idx) {
        // idx must be 0 to 3; other values throw ArrayIndexOutOfBoundsException.
        return x_bgColors[idx];
    }

    public void setBgColor(int idx, Color clr) {
        x_bgColors[idx] = clr;
    }

    /**
     * Builds a fresh element for every slot, empty or not, so the result always has four entries
     * bound to this array.
     */
    public PropColorMaskArrayElement[] getAllProperties() {
        PropColorMaskArrayElement[] ret = new PropColorMaskArrayElement[x_bgColors.length];
        for (int i = 0; i < x_bgColors.length; i++) {
            ret[i] = new PropColorMaskArrayElement(this, i);
        }
        return ret;
    }

    /**
     * Stores the new color in the element's slot first, then reports the change to the owner with
     * this array, not the element, as the changed property.
     */
    public void propertyChanged(MainSurveyPanel msp, Object oldValue, Object newValue,
                                PropColorMaskArrayElement cmeProp) {
        x_bgColors[cmeProp.x_idx] = (Color) newValue;
        getPropertyOwner().propertyChanged(this, msp, oldValue, newValue);
    }

    /**
     * Returns the set colors in slot order with gaps closed, or a single gray when none are set,
     * so the result is never empty; for example, empty, red, empty, blue yields red, blue.
     */
    public Color[] getNonNullBgColors() {
        ArrayList al = new ArrayList();
        int i;
        for (i = 0; i < MAX_COLORS_IN_ARRAY; i++) {
            if (x_bgColors[i] != null) {
                al.add(x_bgColors[i]);
            }
        }
        if (al.size() == 0) {
            return new Color[] {
                           Color.GRAY
            };
        }
        Color[] ret = new Color[al.size()];
        for (i = 0; i < al.size(); i++) {
            ret[i] = (Color) al.get(i);
        }
        return ret;
    }

    /**
     * Views one slot of an owning PropColorMaskArray; it stores no color itself.
     */
    public static class PropColorMaskArrayElement extends APProperty {
        com.gb.ap4.types.properties.PropColorMaskArray x_pcma;

        int x_idx;

        public PropColorMaskArrayElement(PropColorMaskArray pcma, int idx) {
            x_pcma = pcma;
            x_idx = idx;
            setHasValue(true);
        }

        /**
         * Writes the decoded color into the owning array's slot rather than into this element.
         */
        public PropColorMaskArrayElement(PropColorMaskArray pcma, int idx, BxmlElement el,
                                         StrConversionEnv env) {
            x_pcma = pcma;
            x_idx = idx;
            // An element without a color child is an empty slot.
            if (el.getElement(127, 0) != null)
                x_pcma.setBgColor(x_idx, new Color(el.getElementDataAsInteger(127, 0,
                                                   env)));
            setHasValue(true);
        }

        public int getPropertyType() {
            return 435;
        }

        /**
         * An empty slot yields the bare element with no color child, which the reading constructor
         * turns back into an empty slot.
         */
        public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
            if (el == null) {
                el = new BxmlElement(435);
            }
            if (x_pcma.getBgColor(x_idx) == null) {
                return el;
            }
            // The mask keeps only the red, green and blue bytes, so alpha is not written and the
            // color reads back fully opaque.
            el.addChild(new BxmlElement(127,
                                        String.valueOf(x_pcma.getBgColor(x_idx).getRGB() & 0xffffff),
                                        env));
            return el;
        }

        public APProperty clone(APProperty reta) {
            return null;
        }

        public String getPropertyName() {
            return "Background color #" + (x_idx + 1);
        }

        public String getPropertyDescription() {
            return getPropertyName();
        }

        public String getPropertyCategory() {
            return x_pcma.getPropertyCategory();
        }

        public Class getPropertyClass() {
            return Color.class;
        }

        /**
         * A Color is always accepted; null is accepted only while at least one slot of the whole
         * array holds a color, not just this element's slot.
         */
        public boolean isValid(Object value) {
            if ((value != null) && (value instanceof Color)) {
                return true;
            }
            if (value != null) {
                return false;
            }
            for (int i = 0; i < PropColorMaskArray.MAX_COLORS_IN_ARRAY; i++) {
                if (x_pcma.getBgColor(i) != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A null value can pass isValid; a null value or an empty own slot orders before any
         * color.
         */
        public int compare(Object value) {
            if (!isValid(value)) {
                return -1;
            }
            Color own = x_pcma.getBgColor(x_idx);
            if (own == null || value == null) {
                if (own == value) {
                    return 0;
                }
                return own == null ? -1 : 1;
            }
            return NumberUtil.sign(own.getRGB() - ((Color) value).getRGB());
        }

        public void clearValue() {
            x_pcma.setBgColor(x_idx, null);
        }

        /**
         * A null that passes isValid empties this slot.
         */
        public void setPropertyValue(Object value) {
            if (!isValid(value)) {
                return;
            }
            x_pcma.setBgColor(x_idx, (Color) value);
        }

        /**
         * Returns null whenever the owning array has no value, even if this slot holds a color.
         */
        public Object getPropertyValue() {
            if (!x_pcma.hasValue()) {
                return null;
            }
            return x_pcma.getBgColor(x_idx);
        }

        public int getPropertyFlags() {
            return 3;
        }
    }

}
