/*
 * Keeps an ordered list of named columns with widths and edits it as multi-line text, one column
 * name per line. setPropertyValue matches parsed lines to existing columns by position so renamed
 * columns keep their widths. getPropertyValue joins the names back with CRLF, and compare checks
 * text against the names in the same order. The inner Column objects serialize to child elements
 * holding a name and a width, which the reading constructor restores in order.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.jidesoft.grid.MultilineStringCellEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PropColumnList extends APProperty {
    public PropColumnList() {
        x_columns = new ArrayList();
        setHasValue(false);
        setEditorContext(MultilineStringCellEditor.CONTEXT);
    }

    public PropColumnList(String name) {
        this();
        setPropertyValue(name);
    }

    /**
     * Each child element becomes one Column in document order; the editor context is set here
     * because this constructor does not call the default one.
     */
    public PropColumnList(BxmlElement el, StrConversionEnv env) {
        x_columns = new ArrayList();

        for (Iterator it = el.getChildIterator(); it.hasNext(); ) {
            x_columns.add(new Column((BxmlElement) it.next(), env));
        }
        setHasValue(true);
        setEditorContext(MultilineStringCellEditor.CONTEXT);
    }

    public void init() {
    }

    /**
     * Column copies are appended to whatever the target list already holds, so a reused target
     * keeps its old columns ahead of them.
     */
    public APProperty clone(APProperty reta) {
        PropColumnList ret = (PropColumnList) reta;
        if (ret == null) {
            ret = new PropColumnList();
        }
        for (Iterator it = x_columns.iterator(); it.hasNext(); ) {
            ret.x_columns.add(((Column) it.next()).clone(null));
        }
        ret.setHasValue(hasValue());
        return ret;
    }

    /**
     * Widths play no part: only the trimmed lines of value are compared with the names, position
     * by position, and a different line count gives -1. For columns A and B, text "A\r\n B" gives
     * 0 and text "A" gives -1.
     */
    public int compare(Object value) {
        if (value == null) {
            return -1;
        }
        if (!isValid(value)) {
            return -1;
        }
        ArrayList newItems = getItems((String) value);
        if (newItems.size() != x_columns.size()) {
            return -1;
        }
        Iterator it1 = newItems.iterator();
        for (Iterator it2 = x_columns.iterator(); it1.hasNext(); ) {
            String name = (String) it1.next();
            Column col1 = (Column) it2.next();
            int rc = name.compareTo(col1.x_name);
            if (rc != 0) {
                return rc;
            }
        }
        return 0;
    }

    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        Column col;
        Iterator it = x_columns.iterator();

        if (el == null) {
            el = new BxmlElement(getPropertyType());
        }
        while (it.hasNext()) {
            col = (Column) it.next();
            el.addChild(col.getBxml(null, env));
        }
        return el;
    }

    public String getPropertyCategory() {
        return "Attributes";
    }

    public Class getPropertyClass() {
        return String.class;
    }

    public String getPropertyDescription() {
        return "Columns list";
    }

    public String getPropertyName() {
        return "Columns";
    }

    public int getPropertyType() {
        return 302;
    }

    public Object getPropertyValue() {
        StringBuffer ret = new StringBuffer();
        for (Iterator it = x_columns.iterator(); it.hasNext(); ) {
            Column col = (Column) it.next();
            if (ret.length() != 0) {
                ret.append("\r\n");
            }
            ret.append(col.x_name);
        }
        return ret.toString();
    }

    public boolean isValid(Object value) {
        return (value != null) && (value instanceof String);
    }

    /**
     * Lines rename existing columns in place so their widths survive; extra lines add columns of
     * width 50 and surplus columns are removed from the end. Example: columns A:80, B:60, C:40
     * with text "X\r\nY" become X:80, Y:60, and empty text removes every column.
     */
    public void setPropertyValue(Object object) {
        if (!isValid(object)) {
            return;
        }
        String name = (String) object;
        ArrayList values = getItems(name);
        for (int i = 0; i < values.size(); i++) {
            name = (String) values.get(i);
            if (x_columns.size() <= i) {
                x_columns.add(new Column(name, 50));
            }
            else {
                Column col = (Column) x_columns.get(i);
                col.x_name = name;
            }
        }
        for (; x_columns.size() != values.size(); ) {
            x_columns.remove(x_columns.size() - 1);
        }
        setHasValue(true);
    }

    /**
     * Leaves the hasValue flag untouched.
     */
    public void clearValue() {
        x_columns = new ArrayList();
    }

    public int getPropertyFlags() {
        return 0;
    }

    // splits the text into trimmed, non-empty lines
    ArrayList getItems(String text) {
        ArrayList ret = new ArrayList();
        // Because \r and \n are separate delimiters, a CRLF or a run of breaks yields no empty
        // token, and lines of only spaces are dropped after trimming.
        StringTokenizer st = new StringTokenizer(text, "\r\n");
        for (; st.hasMoreTokens(); ) {
            String line = st.nextToken().trim();
            if (line.length() == 0) {
                continue;
            }
            ret.add(line);
        }
        return ret;
    }

    /**
     * Ordered Column list; clearValue replaces it rather than emptying it, so an iterator taken
     * earlier from getColumnsIterator keeps walking the old list.
     */
    ArrayList x_columns;

    public Iterator getColumnsIterator() {
        return x_columns.iterator();
    }

    public int getTotalWidth() {
        int ret = 0;
        for (Iterator it = x_columns.iterator(); it.hasNext(); ) {
            ret += ((Column) it.next()).x_width;
        }
        return ret;
    }

    public int getColumnCount() {
        return x_columns.size();
    }

    /**
     * Returns null for an out-of-range index, which setColumnWidth and getColumnWidth turn into a
     * no-op and 0.
     */
    public Column getColumn(int idx) {
        if ((idx < 0) || (idx >= x_columns.size())) {
            return null;
        }
        return (Column) x_columns.get(idx);
    }

    public void setColumnWidth(int columnIdx, int newWidth) {
        Column col = getColumn(columnIdx);
        if (col == null) {
            return;
        }
        col.x_width = newWidth;
    }

    public int getColumnWidth(int columnIdx) {
        Column col = getColumn(columnIdx);
        if (col == null) {
            return 0;
        }
        return col.x_width;
    }

    /**
     * The insert index counts positions after removal: moving 0 to 2 in A, B, C gives B, C, A.
     * Indexes out of range throw IndexOutOfBoundsException from the list.
     */
    public void moveColumn(int old, int newidx) {
        Column col = (Column) x_columns.remove(old);
        x_columns.add(newidx, col);
    }

    public String toString() {
        Iterator it = getColumnsIterator();
        String ret = "";
        while (it.hasNext()) {
            if (ret.length() != 0) {
                ret += "\r\n";
            }
            ret += it.next().toString();
        }
        return ret;
    }

    /**
     * Non-static inner class, so each Column is tied to an enclosing PropColumnList instance.
     */
    public class Column {
        private String x_name;
        private int x_width;

        public Column(String name, int width) {
            x_name = StrUtil.copyString(name);
            x_width = width;
        }

        /**
         * Reads the name from child type 85 and the width from child type 17, the same types
         * getBxml writes.
         */
        public Column(BxmlElement el, StrConversionEnv env) {
            x_name = el.getElementDataAsString(85, 0, env);
            x_width = el.getElementDataAsInteger(17, 0, env);
        }

        public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
            if (el == null) {
                el = new BxmlElement(303);
            }
            el.addChild(new BxmlElement(85, x_name, env));
            el.addChild(new BxmlElement(17, x_width, env));
            return el;
        }

        /**
         * A null name is first replaced by an empty string on this column itself, then copied to
         * the target.
         */
        public Column clone(Column val) {
            Column ret = val;
            if (ret == null) {
                ret = new Column("", 0);
            }
            if (x_name == null) {
                x_name = "";
            }
            ret.x_name = StrUtil.copyString(x_name);
            ret.x_width = x_width;
            return ret;
        }

        public String getName() {
            return x_name;
        }

        public int getWidth() {
            return x_width;
        }

        public String toString() {
            return x_name + " -> " + x_width;
        }
    }
}
