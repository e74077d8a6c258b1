package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StringNoCaseComparator;
import com.gb.ap4.types.DataSet;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents a table inside the external database
 */
public class EDTable extends JdbcObject
{

    // Attribute name inside system properties
    private static final String TABLENAME_ATTRNAME = "TABLE_NAME"; //$NON-NLS-1$

    private static final String TABLESCHEMA_ATTRNAME = "TABLE_SCHEM"; //$NON-NLS-1$

    /**
     * This table Parent
     */
    EDTable x_parentTable;

    /**
     * The child tables
     */
    Vector x_childTables;

    /**
     * The fields
     */
    Vector x_fields;

    /**
     * The indexes
     */
    Vector x_indexes;

    /**
     * The indexes that are foreign keys
     */
    Vector x_fkIndexes;

    /**
     * Creates a new table based on the defined data set
     * 
     * @param ds
     *            The <code>DataSet</code> where to get the table name.
     */
    public EDTable(DataSet ds)
    {
        setName(ds.getIntegrationName());
    }

    /**
     * Creates a new table from the ResultSet obtained from JDBC
     * 
     * @param rs
     *            The JDBC ResultSet being used. The record pointer MUST BE
     *            POSITIONED on the table information row
     * @throws Exception
     */
    public EDTable(ResultSet rs) throws Exception
    {
        super(rs);
    }

    public EDTable(BxmlElement eltbl, StrConversionEnv env, EDDatabase base)
    {
        super(eltbl, env);
        // init is called here so the collections exist before the sections below fill them.
        init();
        // All four sections 660, 661, 664 and 658 must be present, or loading fails.
        BxmlElement el = eltbl.getElement(660, 0);
        for (Iterator it = el.getChildIterator(); it.hasNext();)
        {
            EDField fld = new EDField((BxmlElement)it.next(), env, base);
            addField(fld);
        }
        el = eltbl.getElement(661, 0);
        for (Iterator it = el.getChildIterator(); it.hasNext();)
        {
            EDIndex idx = new EDIndex((BxmlElement)it.next(), env);
            addIndex(idx);
        }
        el = eltbl.getElement(664, 0);
        for (Iterator it = el.getChildIterator(); it.hasNext();)
        {
            EDForeignKey fkey = new EDForeignKey((BxmlElement)it.next(), env);
            addFkIndex(fkey);
        }
        el = eltbl.getElement(658, 0);
        for (Iterator it = el.getChildIterator(); it.hasNext();)
        {
            // Child tables load recursively with the same database. addChildTable sets their
            // parent link.
            EDTable childTable = new EDTable((BxmlElement)it.next(), env, base);
            addChildTable(childTable);
        }
    }

    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement el = new BxmlElement(659);
        el.addChild(super.getBxml(env));
        // The section order and element numbers must match the Bxml constructor.
        BxmlElement el2 = el.addChild(660);
        for (Iterator it = getFieldsIterator(); it.hasNext();)
        {
            EDField fld = (EDField)it.next();
            el2.addChild(fld.getBxml(env));
        }
        el2 = el.addChild(661);
        for (Iterator it = getIndexesIterator(); it.hasNext();)
        {
            EDIndex idx = (EDIndex)it.next();
            el2.addChild(idx.getBxml(env));
        }
        el2 = el.addChild(664);
        for (Iterator it = getFkIndexesIterator(); it.hasNext();)
        {
            EDForeignKey fkey = (EDForeignKey)it.next();
            el2.addChild(fkey.getBxml(env));
        }
        el2 = el.addChild(658);
        for (Iterator it = getChildTablesIterator(); it.hasNext();)
        {
            el2.addChild(((EDTable)it.next()).getBxml(env));
        }
        return el;
    }

    /**
     * @return Get the total number of fields defined for this table
     */
    public int getFieldsCount()
    {
        return x_fields.size();
    }

    /**
     * Given the Field index, returns the <code>EDField</code> object required
     * 
     * @param idx
     *            The field index (0 -> FieldsCount())
     * @return An <code>EDField</code> object required
     */
    public EDField getField(int idx)
    {
        return (EDField)x_fields.elementAt(idx);
    }

    /**
     * Remove a field from the list of table fields
     * 
     * @param idx
     *            The index of field to remove from the list of fields for this
     *            table
     */
    public void removeField(int idx)
    {
        // Neither removeField variant clears the removed field's table link.
        x_fields.remove(idx);
    }

    /**
     * Remove a field from the list of table fields
     * 
     * @param fld
     *            The field to remove from the list of fields for this table
     */
    public void removeField(EDField fld)
    {
        x_fields.remove(fld);
    }

    /**
     * Add a new field to this table
     * 
     * @param val
     *            The new field
     */
    public void addField(EDField val)
    {
        x_fields.add(val);
        // The field keeps a back-reference to this table, and it is overwritten if the field is
        // added to another table.
        val.setTable(this);
    }

    /**
     * @return The table Fields iterator
     */
    public Iterator getFieldsIterator()
    {
        return x_fields.iterator();
    }

    /**
     * Try to lookup a field with the specified name. If not found a null is
     * returned
     */
    public EDField getFieldByName(String name)
    {
        Iterator it = getFieldsIterator();
        // A null name returns null; creating the iterator first has no effect.
        if (name == null)
        {
            return null;
        }
        while (it.hasNext())
        {
            EDField fld = (EDField)it.next();
            // Names are compared without regard to case, and the first match wins. A field with a
            // null name makes this fail.
            if (fld.getName().equalsIgnoreCase(name))
            {
                return fld;
            }
        }
        return null;
    }

    /**
     * Get the total number of indexes defined for this table
     */
    public int getIndexesCount()
    {
        return x_indexes.size();
    }

    /**
     * Allow to gain access to a single index in a table
     */
    public EDIndex getIndex(int idx)
    {
        return (EDIndex)x_indexes.elementAt(idx);
    }

    /**
     * Remove an index from the list
     */
    public boolean removeIndex(EDIndex idx)
    {
        return x_indexes.remove(idx);
    }

    /**
     * Add a new index
     */
    public void addIndex(EDIndex val)
    {
        x_indexes.add(val);
    }

    /**
     * Get the table indexes iterator
     */
    public Iterator getIndexesIterator()
    {
        return x_indexes.iterator();
    }

    /**
     * Lookup an index by name. The match is case insensitive
     */
    public EDIndex getIndexByName(String name)
    {
        Iterator it = getIndexesIterator();
        while (it.hasNext())
        {
            EDIndex ret = (EDIndex)it.next();
            // A null name never matches, but an index whose name is null makes this fail.
            if (ret.getName().equalsIgnoreCase(name))
            {
                return ret;
            }
        }
        return null;
    }

    /**
     * Get the primary key index if present. If not present a null is returned
     */
    public EDIndex getPkIndex()
    {
        Iterator it = getIndexesIterator();
        while (it.hasNext())
        {
            EDIndex ret = (EDIndex)it.next();
            // Only the first index flagged as primary key is returned, even if more than one
            // exists.
            if (ret.isPrimaryKey())
            {
                return ret;
            }
        }
        return null;
    }

    /**
     * This method read the column names of the primary key, if any, sort them
     * and save it inside the specified Vector. If Vector is null, a new one is
     * created. If no primary key is present a empty vector is returned.
     * 
     * @return Return a vector of String containing the list of primary key
     *         index (if any). Warning, column names are only read, not
     *         processed. No casing is applied
     */
    public Vector getSortedPkIndexColumnNames(Vector columnNames)
    {
        if (columnNames == null)
        {
            columnNames = new Vector();
        }
        EDIndex pkindex = getPkIndex();
        if (pkindex == null)
        {
            // The caller's vector is returned as given, and it is not cleared.
            return columnNames;
        }
        for (int i = 0; i < pkindex.getColumnsCount(); i++)
        {
            String columnName = pkindex.getColumns(i);
            // Names are appended to any existing contents, and the whole vector, previous entries
            // included, is sorted.
            columnNames.add(columnName);
        }
        // Done, now sort
        Collections.sort(columnNames, new StringNoCaseComparator());
        // Return back to caller
        return columnNames;
    }

    /**
     * Get the number of foreignkey index. Indicate the number of "FK" regarding
     * this table.
     * 
     * @return The number of foreignkeys (outgoing FK) for a single table.
     */
    public int getFkIndexesCount()
    {
        return x_fkIndexes.size();
    }

    /**
     * Returns the foreignkey index for the specified index
     * 
     * @param idx
     *            The index to be returned.
     * @return The <code>EDForeignKey</code> at the specified index.
     */
    public EDForeignKey getFkIndex(int idx)
    {
        return (EDForeignKey)x_fkIndexes.elementAt(idx);
    }

    /**
     * Add a new foreign key
     */
    public void addFkIndex(EDForeignKey val)
    {
        x_fkIndexes.add(val);
    }

    /**
     * Get the table foreign keys iterator
     */
    public Iterator getFkIndexesIterator()
    {
        return x_fkIndexes.iterator();
    }

    /**
     * Lookup a foreign key by name. The match is case insensitive
     */
    public EDForeignKey getFkIndexByName(String name)
    {
        Iterator it = getFkIndexesIterator();
        while (it.hasNext())
        {
            EDForeignKey ret = (EDForeignKey)it.next();
            if (ret.getName().equalsIgnoreCase(name))
            {
                return ret;
            }
        }
        return null;
    }

    /**
     * Sets the foreign key, replacing any existing one
     */
    public void setFkIndex(EDForeignKey fk)
    {
        // All existing foreign keys are dropped, so the table holds exactly one afterwards.
        x_fkIndexes.clear();
        x_fkIndexes.add(fk);
    }

    /**
     * Remove a foreign key
     */
    public EDForeignKey removeFkIndex(int idx)
    {
        return (EDForeignKey)x_fkIndexes.remove(idx);
    }

    /**
     * Return the total number of child table
     */
    public int getChildTablesCount()
    {
        return x_childTables.size();
    }

    /**
     * Given the child table index, returns the <code>EDTable</code> object
     * required
     * 
     * @param idx
     *            The child table index (0 -> getChildTablesCount())
     * @return An <code>EDTable</code> object required
     */
    public EDTable getChildTable(int idx)
    {
        return (EDTable)x_childTables.elementAt(idx);
    }

    /**
     * Append a new child table to this table
     */
    public void addChildTable(EDTable tbl)
    {
        x_childTables.add(tbl);
        tbl.setParentTable(this);
    }

    /**
     * Insert a child table at the specified position
     */
    public void insertChildTables(int idx, EDTable val)
    {
        // Unlike addChildTable, this does not set the child's parent link.
        x_childTables.add(idx, val);
    }

    /**
     * Remove, and return the childTable at the specified position
     */
    public EDTable removeChildTable(int idx)
    {
        // The removed child keeps its parent link; removeChildTable(EDTable) is the variant that
        // clears it.
        return (EDTable)x_childTables.remove(idx);
    }

    /**
     * Remove the specified childTable and clear its parent
     */
    public void removeChildTable(EDTable tbl)
    {
        x_childTables.remove(tbl);
        // The parent is cleared even if tbl was not in this table's children.
        tbl.setParentTable(null);
    }

    /**
     * Get the Child Tables Iterator
     */
    public Iterator getChildTablesIterator()
    {
        return x_childTables.iterator();
    }

    /**
     * Find a child table with the specified name and return it. If not found an
     * null is returned
     */
    public EDTable findChildTable(String name)
    {
        Iterator it = getChildTablesIterator();
        if (name == null)
        {
            return null;
        }
        while (it.hasNext())
        {
            EDTable tbl = (EDTable)it.next();
            if (tbl.getName().equalsIgnoreCase(name))
            {
                return tbl;
            }
        }
        return null;
    }

    /**
     * Return the parent table or null if this is no child
     */
    public EDTable getParentTable()
    {
        return x_parentTable;
    }

    /**
     * Change the parent table. If tbl is null this table has no parent
     */
    public void setParentTable(EDTable tbl)
    {
        x_parentTable = tbl;
    }

    void init()
    {
        x_fields = new Vector();
        x_indexes = new Vector();
        x_childTables = new Vector();
        x_parentTable = null;
        x_fkIndexes = new Vector();
    }

    /**
     * Get name for this table
     */
    public String getName()
    {
        return getStringSystemProperty(TABLENAME_ATTRNAME);
    }

    /**
     * Set the name for this table
     */
    public void setName(String name)
    {
        setSystemProperties(TABLENAME_ATTRNAME, name);
    }

    /**
     * Get the schema inside this table lies
     */
    public String getSchema()
    {
        return getStringSystemProperty(TABLESCHEMA_ATTRNAME);
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Check if the specified field is included in this table Index (any index)
     * 
     * @param fld
     *            The field to be checked to be included in an index
     * @return <code>true</code> if this field is included in some index.
     */
    public boolean isFieldInIndex(EDField fld)
    {
        Iterator it = getIndexesIterator();
        while (it.hasNext())
        {
            EDIndex idx = (EDIndex)it.next();
            if (idx.isFieldInIndex(fld.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the specified table is a parent of this table.
     * 
     * @param tbl
     *            The table to be checked
     * @return A <code>boolean</code> value. <code>True</code> only if
     *         specified table is a parent
     */
    public boolean isMyParent(EDTable tbl)
    {
        EDTable tmpt = x_parentTable;
        while (tmpt != null)
        {
            // Parents are matched by name without regard to case, not by object. A null tbl makes
            // this fail once any parent exists.
            if (tmpt.getName().equalsIgnoreCase(tbl.getName()))
            {
                return true;
            }
            tmpt = tmpt.getParentTable();
        }
        return false;
    }

    public boolean isView()
    {
        String type = getStringSystemProperty("TABLE_TYPE"); //$NON-NLS-1$
        // A missing TABLE_TYPE counts as not a view.
        return (type != null && type.equalsIgnoreCase("VIEW")); //$NON-NLS-1$
    }

    /**
     * Indicate if this table have this field part of primary key
     * 
     * @param fieldName
     *            The field name to search in primary key
     * @return <code>boolean</code>
     */
    public boolean isPartOfPrimaryKey(String fieldName)
    {
        EDField fld = getFieldByName(fieldName);
        if (fld == null)
        {
            // An unknown field name gives false, without the primary key being consulted.
            return false;
        }
        return isPartOfPrimaryKey(fld);
    }

    /**
     * Indicate if this table have this field part of primary key
     * 
     * @param fld
     *            The field to search in primary key
     * @return <code>boolean</code> true when part of pk.
     */
    public boolean isPartOfPrimaryKey(EDField fld)
    {
        EDIndex pkidx = getPkIndex();
        if (pkidx == null)
        {
            return false;
        }
        return pkidx.isFieldInIndex(fld.getName());
    }

    /**
     * Indicate that this field is part of another table primary key. This
     * method check/search ONLY the first fk in list
     * 
     * @param fieldName
     *            The name of the field to be checked
     * @param limitoDbFkOnly
     *            Set this to true to check foreignkey provided ONLY by SQL
     *            database
     * @return <code>boolean</code> True when this field is part of other pk
     */
    public boolean isPartOfFkKey(String fieldName, boolean limitoDbFkOnly)
    {
        if (getFkIndexesCount() == 0)
        {
            return false;
        }
        // Only the first foreign key is checked, and any others are ignored.
        EDForeignKey fk = getFkIndex(0);
        if (limitoDbFkOnly)
        {
            // When limited to database keys, a first key not from the database gives false even if
            // its columns match.
            if (!fk.isFrkFromDatabase())
            {
                return false;
            }
        }
        for (Iterator it = fk.getCorrespondingFieldsIterator(); it.hasNext();)
        {
            EDForeignKey.CorrespondingFields cf = (EDForeignKey.CorrespondingFields)it
                .next();
            // A pair with a null fk field name makes this fail.
            if (cf.getFkField().equalsIgnoreCase(fieldName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the identity field. This is the first field flagged as identity.
     * 
     * @return <code>EDField</code> the identity field, null when no existing
     *         identity field
     */
    public EDField getIdentityField()
    {
        for (Iterator it = getFieldsIterator(); it.hasNext();)
        {
            EDField fld = (EDField)it.next();
            // The first identity field in field order is returned, and later ones are ignored.
            if (fld.isIdentity())
            {
                return fld;
            }
        }
        return null;
    }
}
