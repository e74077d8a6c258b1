/*
 * Holds a drop-down's item list as one newline-separated text and converts it to and from BXML,
 * where each item is a child element tagged 115. The BXML constructor joins the children's data
 * with '\n', getItems splits the text back into trimmed lines, and getBxml writes one child per
 * line. Every constructor sets the multiline string cell editor context so the property is edited
 * as multi-line text.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.jidesoft.grid.MultilineStringCellEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Drop down items
 */
public class PropDropdownItems extends APProperty {

    /**
     * All items as one string, one item per line; setText turns null into "", so it is not null
     * after any constructor.
     */
    String x_text;

    /**
     * Create empty drop down items object
     */
    public PropDropdownItems() {
        super();
        x_text = "";
        // The text is empty here, and the property is marked as having no value until text is set.
        setHasValue(false);
        setEditorContext(MultilineStringCellEditor.CONTEXT);
    }

    public PropDropdownItems(String txt) {
        super();
        setText(txt);
        setHasValue(true);
        setEditorContext(MultilineStringCellEditor.CONTEXT);
    }

    /**
     * Create drop down items object from BXML element
     * @param el BXML element containing the item elements
     * @param env conversion environment
     */
    public PropDropdownItems(BxmlElement el, StrConversionEnv env) {
        super();

        StringBuffer sb = new StringBuffer();
        int cnt = el.getChildCount();
        // Clears the text before the children are collected; setText below then replaces it with
        // the joined result.
        init();
        for (int i = 0; i < cnt; i++) {
            BxmlElement child = el.getChildAt(i);
            // Only children tagged 115 become items; any other child is skipped.
            if (child.getTagId() == 115) {
                // The separator goes before every item but the first, so items a, b, c become
                // "a\nb\nc" with no trailing newline.
                if (sb.length() != 0) {
                    sb.append('\n');
                }
                sb.append(child.getDataAsString(env));
            }
        }
        setText(sb.toString());
        setHasValue(true);
        setEditorContext(MultilineStringCellEditor.CONTEXT);
    }

    /**
     * Returns array of lines as string
     * @return array list containing all lines as strings
     */
    public ArrayList getItems() {
        ArrayList ret = new ArrayList();
        // Both '\r' and '\n' act as delimiters and empty tokens are dropped, so "a\r\n\r\nb "
        // yields ["a", "b"]; a line of only spaces is kept but trims to "".
        StringTokenizer st = new StringTokenizer(x_text, "\r\n");

        while (st.hasMoreTokens()) {
            ret.add(st.nextToken().trim());
        }
        return ret;
    }

    public void init() {
        x_text = "";
    }

    /**
     * Returns text
     * @return text
     */
    public String getText() {
        return x_text;
    }

    /**
     * Set property text
     */
    public void setText(String txt) {
        if (txt == null) {
            txt = "";
        }
        x_text = StrUtil.copyString(txt);
        // Marks the property as set even when the text is null or empty.
        setHasValue(true);
    }

    /**
     * Clone property
     */
    public APProperty clone(APProperty prop) {
        PropDropdownItems ret = (PropDropdownItems) prop;
        if (ret == null) {
            ret = new PropDropdownItems();
        }
        ret.setText(getText());
        // Runs after setText, which always marks the target set, so an unset source still gives an
        // unset clone.
        ret.setHasValue(hasValue());
        return ret;
    }

    public int compare(Object value) {
        if (value == null) {
            return -1;
        }
        // Orders by String.compareTo; a null argument sorts as -1.
        return x_text.compareTo((String) value);
    }

    /**
     * Returns BXML representation with one child element per item
     * @param el reference element
     * @param env conversion environment
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        BxmlElement ret = el;
        // Items come from getItems, so the BXML holds trimmed items with blank lines dropped
        // rather than the raw text.
        ArrayList al = getItems();
        Iterator it = al.iterator();

        // Without an element a new one tagged 114 (getPropertyType) is made; otherwise the items
        // are added to the given element's children.
        if (ret == null) {
            ret = new BxmlElement(getPropertyType());
        }
        while (it.hasNext()) {
            ret.addChild(new BxmlElement(115, (String) it.next(), env));
        }

        return ret;
    }

    public String getPropertyCategory() {
        return "Attributes";
    }

    public Class getPropertyClass() {
        return String.class;
    }

    public String getPropertyDescription() {
        return "Drop down items";
    }

    public String getPropertyName() {
        return "Items";
    }

    public int getPropertyType() {
        return 114;
    }

    public Object getPropertyValue() {
        return x_text;
    }

    public boolean isValid(Object value) {
        return value != null && value instanceof String;
    }

    public void setPropertyValue(Object object) {
        if (!isValid(object)) {
            return;
        }
        // Unlike setText, this leaves the has-value flag as it was.
        x_text = StrUtil.copyString((String) object);
    }

    public void clearValue() {
        x_text = "";
    }

    public int getPropertyFlags() {
        return 0;
    }

}
