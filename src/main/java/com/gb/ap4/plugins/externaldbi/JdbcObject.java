/*
 * Base for metadata objects that keep their properties as a map from name to text. The map is
 * filled from the current row of a JDBC result set or from a Bxml element, and getBxml writes it
 * back out. A second map holds arbitrary user properties, which getBxml does not write. Subclasses
 * supply init, which each constructor calls first.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class JdbcObject {

    /**
     * Returned by the int getters when a stored value is not a number, which tells it apart from
     * the -1 given for a missing key.
     */
    public static final int UNKNOWN_NUMBER = Integer.MIN_VALUE;
    private Hashtable x_sysProperties = new Hashtable();
    private Hashtable x_userProperties = new Hashtable();


    /**
     * Reads the row the result set is already on, without calling next. Each column is stored
     * under its column name as text. Columns whose value is null or cannot be read are left out.
     */
    public JdbcObject(ResultSet rs) throws SQLException{
        init();

        if(rs == null)
        {
            return;
        }
        ResultSetMetaData rsmd = rs.getMetaData();
        for (int i=1; i<=rsmd.getColumnCount(); i++)
        {
            String cn = rsmd.getColumnName(i);
            Object data;
            try
            {
                data = rs.getObject(i);
            }catch(Exception ex)
            {
                data = null;
            }

            if(data != null)
                setSystemProperties(cn, data);
        }
    }
    public JdbcObject(){
        init();
    }

    public JdbcObject(BxmlElement el, StrConversionEnv env)
    {
        init();
        // If el is not itself the properties element, its first child with that tag is used; if
        // there is none, the object keeps no properties.
        if(el.getTagId() != 102)
        {
            el = el.getElement(102, 0);
        }

        if(el == null)
        {
            return;
        }

        //else get properties
        for(Iterator it = el.getChildIterator(); it.hasNext();)
        {
            BxmlElement elchild = (BxmlElement) it.next();
            String key = elchild.getElementDataAsString(84, 0, env);
            String value = elchild.getElementDataAsString(258, 0, env);
            if(value == null)
            {
                //an empty string may be read back as null
                value="";
            }
            x_sysProperties.put(key, value);
        }
    }

    /**
     * Runs from the superclass constructor, so subclass field initializers have not yet run when
     * it is called.
     */
    abstract void init();

    public void setUserProperty(Object key, Object value)
    {
        x_userProperties.put(key, value);
    }

    public Object getUserProperty(Object key)
    {
        return x_userProperties.get(key);
    }

    /**
     * Integer values come back directly and anything else is parsed from toString. For example, a
     * Long 7 gives 7, "x" gives UNKNOWN_NUMBER and a missing key gives -1.
     */
    public int getIntUserProperty(Object propname)
    {
        Object val = x_userProperties.get(propname);
        if(val == null)
        {
            return -1;
        }
        if (val instanceof Integer)
        {
            return ((Integer)val).intValue();
        }

        String strval = val.toString();
        try
        {
            return Integer.parseInt(strval);
        }catch(Exception ex)
        {
            return UNKNOWN_NUMBER;
        }
    }
    
    public int getIntSystemProperty(String propname)
    {
        // Every value put into the system map is a String, so the cast holds. A stored "-1" and a
        // missing key both give -1.
        String val = (String) x_sysProperties.get(propname);
        if(val == null)
        {
            return -1;
        }
        try
        {
            return Integer.parseInt(val);
        }catch(Exception ex)
        {
            return UNKNOWN_NUMBER;
        }
    }

    public String getStringSystemProperty(String propname)
    {
        return (String) x_sysProperties.get(propname);
    }

    public Object getSystemProperty(String propname)
    {
        return x_sysProperties.get(propname);
    }
    public Enumeration getSystemPropertiesNameEnumeration()
    { //simple access to all property names
        return x_sysProperties.keys();
    }

    /**
     * Only String, Number and Boolean values are accepted, each stored as its text. A column of
     * any other type, such as a date, makes the row constructor throw.
     */
    void setSystemProperties(String columnName, Object data)
    {
        String data2put;

        if(data instanceof String)
        {
            data2put = (String) data;
        }else if(data instanceof Number)
        {
            data2put = ((Number)data).toString();
        }else if(data instanceof Boolean)
        {
            data2put = ((Boolean)data).toString();
        }
        else
        {
            throw new RuntimeException("Unknown type :" + data.getClass().getName() + " for property " +
                    columnName + " of " + getClass().getName());
        }

        x_sysProperties.put(columnName, data2put);
    }

    /**
     * Each property becomes a child holding its key and value under the tags the Bxml constructor
     * reads. Hashtable keys come in no fixed order, so the children's order may vary.
     */
    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement el = new BxmlElement(102); 

        for(Enumeration en = x_sysProperties.keys(); en.hasMoreElements();)
        {
            String key = (String) en.nextElement();
            BxmlElement elprop = el.addChild(257);
            elprop.addChild(84, key, env);
            String value =(String) x_sysProperties.get(key);
            elprop.addChild(258, value, env);
        }
        return el;
    }
}
