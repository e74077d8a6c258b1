/*
 * Builds and reads a project's property table, where every value, whatever its Java type, is
 * stored as a byte array under a string key. The putProperty overloads turn ints, longs and
 * booleans into their text form and then into bytes with StrConversionEnv.SCE_CLIENT. The typed
 * getters reverse that and return a fallback when parsing fails. The Bxml constructor and getBxml
 * use the same structure: a UIN plus one child for each key and value.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Set of key/value properties associated with a project, identified by its UIN.
 * Values are stored as byte arrays.
 */
public class ProjectProperties {
    public static final String RESPONSE_MAXAGE_NAME="RESPONSE_MAX_AGE";
    public static final String CLASSNAME_NAME="CLASS_NAME";
    public static final String CLASSDATA_NAME="CLASS_DATA";
    public static final String TVLASTDELETED_TIMESTAMP_NAME="TVLASTDELETED_TIMESTAMP";


    String x_uin;

    /**
     * Maps String keys to byte[] values. Hashtable rejects null keys and values, and putProperty
     * turns a null value into an empty array before storing it.
     */
    Hashtable x_properties;

    private ProjectProperties()
    {
        init();
    }

    /**
     * Seeds a survey table: RESPONSE_MAX_AGE holds the text of Long.MAX_VALUE, and the class name
     * and class data start empty.
     */
    public static ProjectProperties createNewProjectPropertiesForSurvey(String uin)
    {
        ProjectProperties ret = new ProjectProperties();
        ret.setUin(uin);
        ret.putProperty(ProjectProperties.RESPONSE_MAXAGE_NAME, Long.MAX_VALUE);
        ret.putProperty(ProjectProperties.CLASSNAME_NAME, "");
        ret.putProperty(ProjectProperties.CLASSDATA_NAME, new byte[0]);
        return ret;
    }

    public static ProjectProperties createNewProjectPropertiesForTv(String uin)
    {
        ProjectProperties ret = new ProjectProperties();
        ret.setUin(uin);
        // Stored as the text "-1", which getIntProperty reads back as -1, the same value it
        // returns when the key is missing.
        ret.putProperty(ProjectProperties.TVLASTDELETED_TIMESTAMP_NAME, -1);
        return ret;
    }


    public ProjectProperties(BxmlElement el, StrConversionEnv env)
    {
        init();
        x_uin = el.getElementDataAsString(278,0,env);

        BxmlElement elproperties = el.getElement(102, 0);
        Iterator it = elproperties.getChildIterator();
        // A later child with a repeated key overwrites the earlier one, and a child without a
        // value gets an empty array.
        while (it.hasNext()) {
            BxmlElement eltmp = (BxmlElement)it.next();
            String key = eltmp.getElementDataAsString(84, 0, env);
            byte[] data = eltmp.getElementData(258, 0);
            if (data==null)
                data = new byte[0];
            x_properties.put(key, data);
        }
    }

    public BxmlElement getBxml(StrConversionEnv env)
    {
        BxmlElement ret = new BxmlElement(971);
        ret.addChild(278, x_uin, env);

        Enumeration en = x_properties.keys();

        BxmlElement elproperties = ret.addChild(102);
        while (en.hasMoreElements())
        {
            String key = (String)en.nextElement();
            BxmlElement el = elproperties.addChild(257);
            // Keys are encoded with SCE_CLIENT whatever env is passed. Child order follows the
            // Hashtable enumeration, which is unspecified.
            el.addChild(84, key, StrConversionEnv.SCE_CLIENT);
            el.addChild(258, (byte[])x_properties.get(key));
        }

        return ret;
    }


    void init()
    {
        x_uin = "";
        x_properties = new Hashtable();
    }

    public String getUin() {
		return x_uin;
	}

	public void setUin(String val) {
		x_uin = val;
	}

    public int getPropertiesCount()
    {
        return x_properties.size();
    }

    public byte[] getProperty(String key)
    {
        return (byte[])x_properties.get(key);
    }

    public void putProperty(String key, byte[] val)
    {
        if (val==null)
            val = new byte[0];
        x_properties.put(key, val);
    }

    public void putProperty(String key, String val)
    {
        if (val==null)
            val = "";
        // Every overload that does not take bytes ends here; for example, putProperty(k, 42)
        // stores the bytes of "42".
        putProperty(key, StrConversionEnv.SCE_CLIENT.getBytes(val));
    }

    public void putProperty(String key, int val)
    {
        putProperty(key, String.valueOf(val));
    }

    public void putProperty(String key, long val)
    {
        putProperty(key, String.valueOf(val));
    }

    public void putProperty(String key, boolean val)
    {
        putProperty(key, String.valueOf(val));
    }

    public void putProperty(String key, DateTime val)
    {
        // val must be non-null. Its bytes are what getDateTimeProperty later passes to the
        // DateTime constructor.
        putProperty(key, val.getBytesData());
    }

    public int getIntProperty(String key)
    {
        byte[] data = getProperty(key);
        // A missing key or text that is not a number ends in the catch and returns -1, so a stored
        // -1 and a failure look alike.
        try
        {
            return Integer.parseInt(StrConversionEnv.SCE_CLIENT.getString(data));
        }
        catch (Exception ex)
        {
            return -1;
        }
    }


    public long getLongProperty(String key)
    {
        byte[] data = getProperty(key);
        try
        {
            return Long.parseLong(StrConversionEnv.SCE_CLIENT.getString(data));
        }
        catch (Exception ex)
        {
            return -1L;
        }
    }

    public boolean getBooleanProperty(String key)
    {
        byte[] data = getProperty(key);
        try
        {
            // Boolean.parseBoolean gives true only for "true" in any case. Any other text gives
            // false, and so does an exception.
            return Boolean.parseBoolean(StrConversionEnv.SCE_CLIENT.getString(data));
        }
        catch (Exception ex)
        {
            return false;
        }
    }


    public String getStringProperty(String key)
    {
        byte[] data = getProperty(key);
        try
        {
            return StrConversionEnv.SCE_CLIENT.getString(data);
        }
        catch (Exception ex)
        {
            return null;
        }
    }


    public DateTime getDateTimeProperty(String key)
    {
        byte[] data = getProperty(key);
        try
        {
            return new DateTime(data);
        }
        catch (Throwable ex)
        {
            return DateTime.NO_DATETIME;
        }
    }

    public Enumeration getPropertiesKeys()
    {
        return x_properties.keys();
    }

    public Collection getPropertiesValues()
    {
        return x_properties.values();
    }

    public Object removeProperty(String key)
    {
        return x_properties.remove(key);
    }
}
