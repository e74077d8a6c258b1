package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * An index or a primary key in a table database. Primary key is an index with
 * unique constraint.
 */
public class EDIndex extends JdbcObject
{
    /**
     * Complete the inherited attributes name. -- The index table name
     */
    static final String IDXTABLENAME_ATTRNAME = "TABLE_NAME"; //$NON-NLS-1$

    /**
     * The index name attribute
     */
    static final String IDXNAME_ATTRNAME = "INDEX_NAME"; //$NON-NLS-1$

    /**
     * The index type.
     */
    private static final String IDXTYPE_ATTRNAME = "TYPE"; //$NON-NLS-1$

    /**
     * This value is taken as "field name used as key".
     */
    static final String IDXCOLUMNNAME_ATTRNAME = "COLUMN_NAME"; //$NON-NLS-1$

    /**
     * Primary key name attribute
     */
    static final String PKNAME_ATTRNAME = "PK_NAME"; //$NON-NLS-1$

    /**
     * Primary key sequence.
     */
    static final String PKKEYSEQ_ATTRNAME = "KEY_SEQ"; //$NON-NLS-1$

    /**
     * Collection of parts
     */
    Vector x_columns;

    /**
     * Indicate that this contain a primary key
     */
    boolean x_primaryKey;

    /**
     * Create a new index structure from JDBC metadata
     */
    public EDIndex(ResultSet rs) throws SQLException
    {
        super(rs);
    }

    /**
     * Create a new empty index field
     * 
     * @param tbl
     *            The table that own this index
     * @param primaryKey
     *            Indicate if this index is created to be used as primary key
     * @param name
     *            The name of the index
     */
    public EDIndex(EDTable tbl, boolean primaryKey, String name)
    {
        // The table must not be null; its current name is copied, so a later rename of the table
        // is not reflected here.
        x_primaryKey = primaryKey;
        setSystemProperties(IDXTABLENAME_ATTRNAME, tbl.getName());
        setSystemProperties(IDXNAME_ATTRNAME, name);
    }

    public EDIndex(BxmlElement elidx, StrConversionEnv env)
    {
        super(elidx, env);
        // Element 662 must be present; each child's data is one column name, and the stored order
        // is kept.
        Iterator it = elidx.getElement(662, 0).getChildIterator();
        while (it.hasNext())
        {
            addColumn(((BxmlElement)it.next()).getDataAsString(env));
        }
        // The empty marker 663 restores the primary-key flag written by getBxml.
        x_primaryKey = elidx.getElement(663, 0) != null;
    }

    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement el = new BxmlElement(431);
        el.addChild(super.getBxml(env));
        BxmlElement el2 = el.addChild(662);
        for (Iterator it = getColumnsIterator(); it.hasNext();)
        {
            // Each column is written as a 303 child, which the Bxml constructor reads back in the
            // same order.
            el2.addChild(303, (String)it.next(), env);
        }
        if (isPrimaryKey())
        {
            el.addChild(663);
        }
        return el;
    }

    void init()
    {
        x_columns = new Vector();
        x_primaryKey = false;
    }

    /**
     * Get the name of this index
     */
    public String getName()
    {
        return getStringSystemProperty(IDXNAME_ATTRNAME);
    }

    /**
     * Get the type of this index
     */
    public int getType()
    {
        return getIntSystemProperty(IDXTYPE_ATTRNAME);
    }

    /**
     * This index can be composite, how many fields are contained ?
     */
    public int getColumnsCount()
    {
        return x_columns.size();
    }

    /**
     * Allow to access to column names
     */
    public String getColumns(int idx)
    {
        return (String)x_columns.elementAt(idx);
    }

    /**
     * Add a new column name to the index
     */
    public void addColumn(String val)
    {
        x_columns.add(val);
    }

    /**
     * Returns the iterator over the columns (a simple String)
     * 
     * @return Iterator that allow access to column name as string
     */
    public Iterator getColumnsIterator()
    {
        return x_columns.iterator();
    }

    /**
     * Remove all columns from this object
     */
    public void removeAllColumn()
    {
        x_columns.clear();
    }

    /**
     * Indicate if this index is a primary key index
     */
    public boolean isPrimaryKey()
    {
        return x_primaryKey;
    }

    /**
     * Set if this index is a primary key index
     */
    public void setPrimaryKey(boolean val)
    {
        x_primaryKey = val;
    }

    /**
     * Check if the specified field is in this index
     * 
     * @param fieldName
     *            The name of the field to look for (case insensitive)
     * @return <code>true</code> if it is included in this index object
     */
    public boolean isFieldInIndex(String fieldName)
    {
        for (Iterator it = getColumnsIterator(); it.hasNext();)
        {
            String columnname = (String)it.next();
            // A null fieldName never matches, but a null column name stored in the index makes
            // this fail.
            if (columnname.equalsIgnoreCase(fieldName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Build comma separated list of fields. The identity field of the table,
     * if any, is always placed first.
     * 
     * @param dbi
     *            Instance of database inteface
     * @param tbl
     *            The current table we are processing
     * @return <code>String</code> SQL safe and correct formatted string of
     *         comma separated list of fields.
     */
    public String getColumnList(ExternalDbi dbi, EDTable tbl)
    {
        // The identity field comes first even when it is not one of the index columns. For
        // example, columns A, ID, B with identity ID give "ID, A, B".
        StringBuffer sb = new StringBuffer();
        Iterator it = getColumnsIterator();
        EDField identityfld = tbl.getIdentityField();
        if (identityfld != null)
        {
            sb.append(dbi.getSafeName(identityfld.getName()));
        }
        while (it.hasNext())
        {
            String name = (String)it.next();
            // The identity column is skipped here so that it is not listed twice.
            if (identityfld != null
                && identityfld.getName().equalsIgnoreCase(name))
            {
                continue;
            }
            // The separator check relies on the buffer already holding the identity name, if one
            // was added.
            if (sb.length() != 0)
            {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(dbi.getSafeName(name));
        }
        return sb.toString();
    }
}
