package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DataEntry;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a field in a JDBC database table. Its metadata is
 * stored in the system properties of the object.
 */
public class EDField extends JdbcObject
{
    // Attribute name inside system properties
    private static final String FIELDDBNAME_ATTRNAME = "TABLE_CAT"; //$NON-NLS-1$

    /**
     * The following keys are the column labels of the JDBC column-metadata result, and they are
     * the names under which the values are kept in the system properties.
     */
    private static final String FIELDNAME_ATTRNAME = "COLUMN_NAME"; //$NON-NLS-1$

    private static final String FIELDTYPE_ATTRNAME = "DATA_TYPE"; //$NON-NLS-1$

    private static final String FIELDTYPENAME_ATTRNAME = "TYPE_NAME"; //$NON-NLS-1$

    public static final String FIELDTABLENAME_ATTRNAME = "TABLE_NAME"; //$NON-NLS-1$

    private static final String FIELDSIZE_ATTRNAME = "COLUMN_SIZE"; //$NON-NLS-1$

    private static final String FIELDDECIMALDIG_ATTRNAME = "DECIMAL_DIGITS"; //$NON-NLS-1$

    private static final String FIELDNULLABLE_ATTRNAME = "NULLABLE"; //$NON-NLS-1$

    private static final String FIELDCHARSSIZE_ATTRNAME = "CHAR_OCTET_LENGTH"; //$NON-NLS-1$

    JdbcDataType x_jdbcDataType;

    Vector x_availJdbcTypes;

    boolean x_isIdentity;

    /**
     * The table that own this field
     */
    EDTable x_table;

    /**
     * Create a field for the specified data entry
     * 
     * @param de
     *            Data entry to be used as source of the field definition
     */
    public EDField(DataEntry de)
    {
        // With a null data entry the field has no name set. Allow-null is still set to true.
        if (de != null)
        {
            setName(de.getIntegrationName());
        }
        // Default allow null is true
        setAllowNull(true);
    }

    /**
     * Create a field based on the metadata set (rs)
     * 
     * @param rs
     *            The result record set obtained from jdbc
     * @param dbi
     *            If not null it will be used to verify if the field is
     *            identity.
     * @throws SQLException
     */
    public EDField(ResultSet rs, Connection conn, ExternalDbi dbi, EDDatabase db)
        throws SQLException
    {
        super(rs);
        if (dbi != null)
        {
            // This runs after super(rs) has loaded the properties, because the dbi check receives
            // this field with its name and table values already readable.
            x_isIdentity = dbi.isFieldIdentity(conn, this);
        }
        else
        {
            x_isIdentity = false;
        }
        if (db != null)
        {
            // findType may give null. setJdbcDataType then builds a placeholder type unless the
            // datatype is -1.
            setJdbcDataType(db.findType(getDatatype()));
        }
    }

    public EDField(BxmlElement elfld, StrConversionEnv env, EDDatabase db)
    {
        super(elfld, env);
        // The presence of child element 708 alone marks the field as identity. getBxml writes that
        // same marker.
        x_isIdentity = elfld.getElement(708, 0) != null;
        // Unlike the ResultSet constructor, db is used without a null check here, so it must not
        // be null.
        setJdbcDataType(db.findType(getDatatype()));
    }

    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement el = new BxmlElement(325);
        el.addChild(super.getBxml(env));
        // The identity flag is written as an empty child 708 and is omitted entirely when false.
        if (isIdentity())
        {
            el.addChild(708);
        }
        return el;
    }

    public void setDefaultLength()
    {
        // Both values are reset first, so a type that needs no length ends up with size 0 and 0
        // decimals.
        setSize(0);
        setDecimalDigits(0);
        // This requires a JdbcDataType to be set, because a null type makes this call fail.
        if (getJdbcDataType().requiredLength())
        {
            if (getJdbcDataType().requiredDecimalLength())
            {
                // A type needing both length and decimals gets size 20 with 5 decimals. A type
                // needing only length gets 50.
                setSize(20);
                setDecimalDigits(5);
            }
            else
            {
                setSize(50);
            }
        }
    }

    void init()
    {
        x_table = null;
    }

    /**
     * @return Returns <code>true</code> if this field is Identity (e.g.
     *         autoincrement).
     */
    public boolean isIdentity()
    {
        return x_isIdentity;
    }

    /**
     * Set the identity
     * 
     * @param val
     *            The new identity
     */
    public void setIdentity(boolean val)
    {
        x_isIdentity = val;
    }

    /**
     * Set the table that contain this field. Can be null
     * 
     * @param tbl
     *            The parent table of this field. null if this field is free.
     */
    public void setTable(EDTable tbl)
    {
        x_table = tbl;
    }

    /**
     * @return Returns the table that contain this field. Null if this field not
     *         in use by any table
     */
    public EDTable getTable()
    {
        return x_table;
    }

    /**
     * Set the name of this field
     * 
     * @param name
     *            The name of this field
     */
    public void setName(String name)
    {
        setSystemProperties(FIELDNAME_ATTRNAME, name);
    }

    public String getName()
    {
        return getStringSystemProperty(FIELDNAME_ATTRNAME);
    }

    /**
     * Get the datatype for this field. This is the JDBC datatype code, as per
     * standard
     */
    public int getDatatype()
    {
        return getIntSystemProperty(FIELDTYPE_ATTRNAME);
    }

    public void setDataType(int type)
    {
        setSystemProperties(FIELDTYPE_ATTRNAME, String.valueOf(type));
    }

    public void setJdbcDataType(JdbcDataType type)
    {
        // A datatype of -1 is treated as having no type, so no placeholder is built and the JDBC
        // type stays null.
        if (type == null && getDatatype() != -1)
        {
            // Create a dummy JdbcDataType
            type = new JdbcDataType(getDatatype());
        }
        x_jdbcDataType = type;
        // The stored datatype code is overwritten with the code of the given type, so getDatatype
        // follows the JdbcDataType from here on.
        if (x_jdbcDataType != null)
        {
            // Using JdbcDataType to possibly overwrite the type
            setDataType(x_jdbcDataType.getType());
        }
    }

    /**
     * Set the jdbc data types (as JdbcDataType vector) that will be presented
     * to the user to let it choose another (proposed) data type
     */
    public void setAvailableJdbcTypes(Vector v)
    {
        x_availJdbcTypes = v;
    }

    public Vector getAvailableJdbcTypes()
    {
        return x_availJdbcTypes;
    }

    public JdbcDataType getJdbcDataType()
    {
        return x_jdbcDataType;
    }

    /**
     * @return Database defined name of the Datatype of this field.
     */
    public String getDatatypeName()
    {
        return getStringSystemProperty(FIELDTYPENAME_ATTRNAME);
    }

    /**
     * @return Hold the database name that contains this field. Note: can be
     *         null if the database does not physically split tables
     */
    public String getDatabaseName()
    {
        return getStringSystemProperty(FIELDDBNAME_ATTRNAME);
    }

    /**
     * @return Returns the physical storage size of this field.
     */
    public int getSize()
    {
        return getIntSystemProperty(FIELDSIZE_ATTRNAME);
    }

    /**
     * Set the size of this field
     */
    public void setSize(int size)
    {
        setSystemProperties(FIELDSIZE_ATTRNAME, new Integer(size));
    }

    /**
     * Return the field size as it should be set in SQL type definition. If it
     * is a decimal it is defined as 14(8), else it is defined as "14"
     * 
     * @return String formatted string in final SQL form.
     */
    public String getSizeAsText()
    {
        // For example, a DECIMAL of size 14 with 8 digits gives "14(8)", while a VARCHAR of size
        // 14 gives "14".
        String ret = "" + getSize(); //$NON-NLS-1$
        if ((getDatatype() == Types.DECIMAL) || (getDatatype() == Types.DOUBLE)
            || (getDatatype() == Types.FLOAT) || (getDatatype() == Types.REAL))
        {
            // Integer.MIN_VALUE is taken as "no decimal digits known", and then only the size is
            // printed.
            if (getDecimalDigits() != Integer.MIN_VALUE)
            {
                ret += "(" + getDecimalDigits() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return ret;
    }

    /**
     * @return The number of decimal digits for this field
     */
    public int getDecimalDigits()
    {
        return getIntSystemProperty(FIELDDECIMALDIG_ATTRNAME);
    }

    /**
     * Sets the number of decimal digits for this field
     */
    public void setDecimalDigits(int ddig)
    {
        setSystemProperties(FIELDDECIMALDIG_ATTRNAME, new Integer(ddig));
    }

    /**
     * @return Get if nulls are allowed for this field
     */
    public boolean getAllowNull()
    {
        int i = getIntSystemProperty(FIELDNULLABLE_ATTRNAME);
        // Only columnNullable counts as true. columnNoNulls and columnNullableUnknown both read as
        // false.
        return (i == DatabaseMetaData.columnNullable);
    }

    /**
     * Set if this field allow nulls
     */
    public void setAllowNull(boolean val)
    {
        // The value is stored as a numeric string so that getIntSystemProperty can read it back as
        // the DatabaseMetaData constant.
        setSystemProperties(FIELDNULLABLE_ATTRNAME, val ? String
            .valueOf(DatabaseMetaData.columnNullable) : String
            .valueOf(DatabaseMetaData.columnNoNulls));
    }

    /**
     * Return an internal string of "toString" of internal properties
     * 
     * @return String to be used in debugging
     */
    public String getSyspropertiesString()
    {
        StringBuffer sb = new StringBuffer(1024);
        for (Enumeration en = getSystemPropertiesNameEnumeration(); en
            .hasMoreElements();)
        {
            // A newline is placed between entries, with none before the first or after the last.
            if (sb.length() != 0)
            {
                sb.append('\n');
            }
            String name = (String)en.nextElement();
            sb.append(name);
            sb.append(" = '"); //$NON-NLS-1$
            sb.append(getStringSystemProperty(name));
            sb.append("'"); //$NON-NLS-1$
        }
        return sb.toString();
    }

}
