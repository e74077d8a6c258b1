/*
 * Holds database connection settings, pool limits and an ordered list of key/value entries, and
 * converts them between BXML elements, an ini section and a flat Properties map. Every constructor
 * runs init first, so any field the source does not supply keeps its default. Pool size and
 * acquire timeout are carried only by the ini constructor and setProperties, never by the BXML
 * forms. The password passes through PWDUtil in both directions: it is decrypted when read from
 * ini and encrypted again when written to Properties.
 */
package com.gb.ap4.server.sqlbase;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.IniWork;
import com.gb.ap4.common.util.PWDUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DatabaseConfig 
  {
		public static final String DATABASE_SECTIONNAME = "Database";
		private static final String DATABASE_DRIVER_NAME = "Driver";
    private static final String DATABASE_URL_NAME = "Url";
    private static final String DATABASE_BASE_NAME = "Base";
    private static final String DATABASE_HOST_NAME = "Host";
    private static final String DATABASE_PASSWORD_NAME = "Password";
    private static final String DATABASE_PORT_NAME = "Port";
    private static final String DATABASE_USER_NAME = "User";
    private static final String DATABASE_PROPERTY_NAME = "Property";
    private static final String DATABASE_MAX_POOLSIZE = "MaxPoolSize";
    private static final String DATABASE_POOL_ACQUIRE_TIMEOUT = "PoolAcquireTimeout";
		
    String x_driver;
    String x_url;
    String x_base;
    String x_host;
    String x_password;
    int    x_port;
    String x_user;
    /**
     * Raw Vector of Entry objects, so each read casts back to Entry; list position i becomes the
     * Property<i> key in setProperties.
     */
    Vector x_property;
    int x_maxPoolSize;
    int x_poolAcquireTimeout;
    
    public DatabaseConfig()
    {
    	init();
    }
  	
    // numeric arguments are BXML tag ids
    public DatabaseConfig(BxmlElement el,StrConversionEnv env)
    {
        // Running init first creates the property Vector before entries are added, and keeps the
        // pool fields at 500 and 10000 because the element has no tags for them.
        init();
        x_driver = el.getElementDataAsString(771,0,env);
        x_url = el.getElementDataAsString(978,0,env);
				x_host =  el.getElementDataAsString(772,0,env);
				x_base = el.getElementDataAsString(773,0,env);
				x_password = el.getElementDataAsString(774,0,env);
				x_port = el.getElementDataAsInteger(8,0,env);
				x_user = el.getElementDataAsString(133,0,env);
				// A missing tag-102 group leaves the list empty; otherwise each child is decoded
				// into an Entry through its 85 and 258 tags.
				BxmlElement tmp = el.getElement(102,0);
				if(tmp != null)
				{
		 			for(int i = 0;i < tmp.getChildCount();i++)
		 			{
	 		  		BxmlElement entrytmp = tmp.getChildAt(i);
	 					Entry e = new Entry(entrytmp);
	 					x_property.add(e);
		 			}
				}		        
    }
    
    public DatabaseConfig(IniWork iw)
    {
    	this(iw,DATABASE_SECTIONNAME);
    }
    	
    public DatabaseConfig(IniWork iw,String sectionName)
    {
    	init();
    	x_driver = iw.getStringProperties(sectionName,DATABASE_DRIVER_NAME);
    	x_url = iw.getStringProperties(sectionName,DATABASE_URL_NAME);  
    	x_base = iw.getStringProperties(sectionName,DATABASE_BASE_NAME);
    	x_host = iw.getStringProperties(sectionName,DATABASE_HOST_NAME);
    	// The field holds whatever decryptPwd returns, and setProperties later passes it back
    	// through encryptPwd.
    	x_password = PWDUtil.decryptPwd(iw.getStringProperties(sectionName,DATABASE_PASSWORD_NAME));
    	x_port = iw.getIntProperties(sectionName,DATABASE_PORT_NAME);    	
    	x_user = iw.getStringProperties(sectionName,DATABASE_USER_NAME);
			// The fallbacks 500 and 10000 match the values init sets.
			x_maxPoolSize = iw.getIntProperties(sectionName, DATABASE_MAX_POOLSIZE, 500);
			x_poolAcquireTimeout = iw.getIntProperties(sectionName, DATABASE_POOL_ACQUIRE_TIMEOUT, 10000);
    	// Reads Property0, Property1 and so on, stopping at the first missing index, so with
    	// Property0 and Property2 present only Property0 is loaded.
    	int i = 0;
    	while(iw.isPropertyExists(sectionName, DATABASE_PROPERTY_NAME + String.valueOf(i)))
    	{
    	  x_property.add(new Entry(iw.getStringProperties(sectionName, DATABASE_PROPERTY_NAME + String.valueOf(i))));
    	  i++;
    	}
    }
    
    public BxmlElement getBxml(StrConversionEnv env)
    {
    	// Uses the same tags the BXML constructor reads, but writes the password as held and
    	// leaves out the pool fields.
    	BxmlElement database = new BxmlElement(657);    	
		  database.addChild(771,x_driver,env);
		  database.addChild(978,x_url,env);
		  database.addChild(772,x_host,env);
		  database.addChild(8,x_port,env);
		  database.addChild(773,x_base,env);
		  database.addChild(133,x_user,env);
		  database.addChild(774,x_password,env);
         
		  // The property group is added even when the list is empty.
		  BxmlElement properties = new BxmlElement(102);
		  for(int i = 0;i < x_property.size();i++)
		  {
		      Entry e = (Entry)x_property.elementAt(i);
 		 	    properties.addChild(e.getBxml(env));
		  }
		  database.addChild(properties);
		  return database;
    }
    
    public void setProperties(Properties prop)
    {
    	setProperty(prop,DATABASE_DRIVER_NAME,x_driver);
    	setProperty(prop,DATABASE_URL_NAME,x_url);
    	setProperty(prop,DATABASE_BASE_NAME,x_base);
    	setProperty(prop,DATABASE_HOST_NAME,x_host);
    	setProperty(prop,DATABASE_PASSWORD_NAME,PWDUtil.encryptPwd(x_password));
    	// Concatenating with "" turns the int into text, so the default port is written as "-1".
    	setProperty(prop,DATABASE_PORT_NAME,"" + x_port);
    	setProperty(prop,DATABASE_USER_NAME,x_user);
			setProperty(prop, DATABASE_MAX_POOLSIZE, "" + x_maxPoolSize);
			setProperty(prop, DATABASE_POOL_ACQUIRE_TIMEOUT, "" + x_poolAcquireTimeout);
    	for(int i = 0;i < x_property.size();i++)
    	{
    	  Entry e = (Entry)x_property.elementAt(i);
     	  // An entry is written as key=value and is split again at the first '=' by Entry(String):
     	  // key "a" with value "b=c" gives "a=b=c", which reads back as key "a" and value "b=c".
     	  setProperty(prop,DATABASE_PROPERTY_NAME + i,e.key + "=" + e.value);    		
     	}
    }
    
    private void setProperty(Properties prop,String propName,String propValue)
    {
    	// Properties.setProperty throws NullPointerException on a null value, and x_driver is null
    	// after init, so null becomes an empty string.
    	if(propValue == null)
    		propValue = "";
    	// Keys always go under the "Database" section, even when the object was read from another
    	// section name.
    	prop.setProperty(constructPN(DATABASE_SECTIONNAME,propName),propValue);
    }
	  
    public static String constructPN(String section,String prop)
    {
    	// For example, ("Database", "Port") gives "Database::Port".
    	return section + "::" + prop;
    }
    
    public String getDriver()
    {return x_driver;}
    
    public void setDriver(String val)
    {x_driver = val;} 
    
    public String getUrl()
    {return x_url;}
    
    public void setUrl(String val)
    {x_url = val;}   
    
    public String getBase()
    {return x_base;}
    
    public void setBase(String val)
    {x_base = val;}
    
    public String getHost()
    {return x_host;}
    
    public void setHost(String val)
    {x_host = val;}  
    
    public String getPassword()
    {return x_password;}
    
    public void setPassword(String val)
    {x_password = val;}  
    
    public int getPort()
    {return x_port;}
    
    public void setPort(int val)
    {x_port = val;}    
    
    public String getUser()
    {return x_user;}
    
    public void setUser(String val)
    {x_user = val;}    
    
    
    public int getPropertyCount()
    {return x_property.size();}
    
    public Entry getProperty(int idx)
    {return (Entry)x_property.elementAt(idx);}
    
    public void addProperty(Entry val)
    {x_property.add(val);}
     
    /**
     * Shifts the later entries up by one, which renumbers their Property<i> keys on the next
     * setProperties.
     */
    public void insertProperty(int idx,Entry val)
    {x_property.add(idx,val);}
    
    public Entry removeProperty(int idx)
    {return (Entry)x_property.remove(idx);}
 
    public Iterator getPropertyIterator()
    {return x_property.iterator();}
    
    public int getMaxPoolSize() 
    {return x_maxPoolSize;}

    public void  setMaxPoolSize(int maxPoolSize)
    {x_maxPoolSize = maxPoolSize;}
	  
    public int getPoolAcquireTimeout() 
    {return x_poolAcquireTimeout;}

    public void  setPoolAcquireTimeout(int poolAcquireTimeout)
    {x_poolAcquireTimeout = poolAcquireTimeout;}
   
    /**
     * Resets the fields to defaults and replaces the property list. The driver becomes null while
     * the other strings become empty. The port becomes -1. The pool
     * gets the ini reader's defaults: 500 connections, acquired within 10 seconds.
     */
    public void init()
    {
      x_driver = null;
      x_url = "";
      x_base = "";
      x_host = "";
      x_password = "";
      x_port = -1;
      x_user = "";
      x_property = new Vector(); 
      x_maxPoolSize = 500;
      x_poolAcquireTimeout = 10000;
    }  
    
    public static class Entry
    {
        String key;
        String value;
        
        public Entry(String keyValue)
        {
          // Splits at the first '=' and trims both parts: " x = y " gives key "x" and value "y".
          // Without an '=', the whole string is kept untrimmed as the key.
          int idx = keyValue.indexOf('=');
          if(idx == -1)
          {
        	  key = keyValue;
        	  value = "";
          }	
          else
          {	
             key = keyValue.substring(0,idx).trim();
             value = keyValue.substring(idx + 1).trim();
          }
        }
        
        public Entry(BxmlElement el)
		 		{
				 				// Always decoded with SCE_CLIENT, unlike the outer BXML
				 				// constructor, which uses the caller's env.
				 				key = el.getElementDataAsString(85,0,StrConversionEnv.SCE_CLIENT);
            		value = el.getElementDataAsString(258,0,StrConversionEnv.SCE_CLIENT);
		 		} 
        
        BxmlElement getBxml(StrConversionEnv env)
        {
        	// One tag-257 element per entry, with key and value under tags 85 and 258, the tags
        	// that Entry(BxmlElement) reads back.
        	BxmlElement property = new BxmlElement(257);
		      property.addChild(85,key,env);
		      property.addChild(258,value,env);
		      return property;
        }

        public String getKey() 
        {
        	return key;
        }

        public String getValue() 
        {
      	  return value;
        }
    }    
    
  }
