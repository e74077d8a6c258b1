package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This table contain informations about foreign key connection between 2
 * tables.
 */
public class EDForeignKey extends JdbcObject
{
    /**
     * Complete the inherited attributes name. -- The foreign key table name
     */
    public static final String FKTABLENAME_ATTRNAME = "FKTABLE_NAME"; //$NON-NLS-1$

    /**
     * This is the name of the referenced (primary key) table. It is resolved to x_pkTable on load
     * from the database and written back in getBxml for foreign keys not from the database.
     */
    public static final String PKTABLENAME_ATTRNAME = "PKTABLE_NAME"; //$NON-NLS-1$

    /**
     * Primary key field name
     */
    public static final String PKCOLUMNNAME_ATTRNAME = "PKCOLUMN_NAME"; //$NON-NLS-1$

    /**
     * FK field name
     */
    public static final String FPKCOLUMNNAME_ATTRNAME = "FKCOLUMN_NAME"; //$NON-NLS-1$

    /**
     * FK name
     */
    public static final String FKNAME_ATTRNAME = "FK_NAME"; //$NON-NLS-1$

    Vector x_fields;

    /**
     * The TABLE pointer
     */
    EDTable x_pkTable;

    /**
     * Indicate that this fk come from sql database query
     */
    boolean x_fkFromDatabase;

    public EDForeignKey(ResultSet rs, EDDatabase db) throws SQLException
    {
        super(rs);
        // db must not be null. The table lookup may give null when the referenced table is not
        // among those known to db.
        x_pkTable = db.findTable(getStringSystemProperty(PKTABLENAME_ATTRNAME));
        x_fkFromDatabase = true;
    }

    public EDForeignKey(BxmlElement elfk, StrConversionEnv env)
    {
        super(elfk, env);
        // Element 662 must be present; each of its children becomes one pk/fk column pair, in
        // stored order.
        for (Iterator it = elfk.getElement(662, 0)
            .getChildIterator(); it.hasNext();)
        {
            CorrespondingFields cf = new CorrespondingFields(
                (BxmlElement)it.next(), env);
            addCorrespondingField(cf);
        }
        // The empty marker 667 restores the "from database" flag written by getBxml.
        x_fkFromDatabase = elfk.getElement(667, 0) != null;
    }

    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement el = new BxmlElement(665);
        // Record the pk table name before the base properties are serialized
        if (!isFrkFromDatabase() && x_pkTable != null)
        {
            setSystemProperties(PKTABLENAME_ATTRNAME, x_pkTable.getName());
        }
        el.addChild(super.getBxml(env));
        BxmlElement el2 = el.addChild(662);
        for (Iterator it = x_fields.iterator(); it.hasNext();)
        {
            CorrespondingFields cf = (CorrespondingFields)it.next();
            el2.addChild(cf.getBxml(env));
        }
        if (isFrkFromDatabase())
        {
            el.addChild(667);
        }
        return el;
    }

    public static EDForeignKey createEmptyForeignKey()
    {
        // A null is returned if construction throws; callers must check for it.
        EDForeignKey ret = null;
        try
        {
            ret = new EDForeignKey();
        }
        catch (Exception ex)
        {
        }
        return ret;
    }

    /**
     * Create a new foreign key without any fields.
     */
    EDForeignKey() throws SQLException
    {
        // Passing null gives a key with no metadata loaded and no fields.
        super(null);
    }

    void init()
    {
        x_fields = new Vector();
        x_pkTable = null;
        x_fkFromDatabase = false;
    }

    /**
     * Add a field association
     */
    public void addCorrespondingField(CorrespondingFields cf)
    {
        x_fields.add(cf);
    }

    public void addCorrespondingField(String pkFieldName, String fkFieldName)
    {
        addCorrespondingField(new CorrespondingFields(pkFieldName, fkFieldName));
    }

    public String getName()
    {
        return getStringSystemProperty(FKNAME_ATTRNAME);
    }

    public void setName(String name)
    {
        setSystemProperties(FKNAME_ATTRNAME, name);
    }

    /**
     * Update name based on new table name
     */
    public void updateName(String tableName)
    {
        // x_pkTable must be set. For example, tableName "ORDERS" with pk table "CUST" gives
        // "FK_ORDERS_CUST".
        setName("FK_" + tableName + "_" + x_pkTable.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Indicate that this fk come from the sql-database
     * 
     * @return true if this fk is prensent and obtained from sql-database
     */
    public boolean isFrkFromDatabase()
    {
        return x_fkFromDatabase;
    }

    public EDTable getPkTable()
    {
        return x_pkTable;
    }

    public String getPkTableName()
    {
        return getStringSystemProperty(PKTABLENAME_ATTRNAME);
    }

    public void setPkTable(EDTable tbl)
    {
        x_pkTable = tbl;
    }

    /**
     * Gets the fields relationship Iterator
     */
    public Iterator getCorrespondingFieldsIterator()
    {
        return x_fields.iterator();
    }

    /**
     * Gets the total number of corresponding fields
     */
    public int getCorrespondingFieldsCount()
    {
        return x_fields.size();
    }

    /**
     * This class represents the relation between primary key field and
     * foreignkey field
     */
    public class CorrespondingFields
    {
        String x_pkField;

        String x_fkField;

        public CorrespondingFields(String primField, String fkField)
        {
            x_pkField = primField;
            x_fkField = fkField;
        }

        public CorrespondingFields(BxmlElement elfk, StrConversionEnv env)
        {
            // Children 668 and 669 hold the pk and fk column names, matching what getBxml writes.
            x_pkField = elfk.getElementDataAsString(668, 0, env);
            x_fkField = elfk.getElementDataAsString(669, 0, env);
        }

        /**
         * Gets the primary key part field
         */
        public String getPkField()
        {
            return x_pkField;
        }

        /**
         * Gets the foreign key part field
         */
        public String getFkField()
        {
            return x_fkField;
        }

        public BxmlElement getBxml(StrConversionEnv env)
        {
            BxmlElement ret = new BxmlElement(303);
            ret.addChild(668, x_pkField, env);
            ret.addChild(669, x_fkField, env);
            return ret;
        }
    }
}
