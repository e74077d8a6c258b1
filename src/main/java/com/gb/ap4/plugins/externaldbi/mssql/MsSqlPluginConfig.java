/*
 * Holds the SQL Server connection settings as five string properties of the generic plugin config.
 * Each setting is stored under its own small integer tag and read back by the matching getter.
 */
package com.gb.ap4.plugins.externaldbi.mssql;

import com.gb.ap4.plugins.PluginConfig;

public class MsSqlPluginConfig extends PluginConfig
{
    /**
     * Each setting needs its own tag value, since setter and getter pairs address properties only
     * by tag.
     */
    private static final int TAG_HOST = 0;
    private static final int TAG_PORT = 1;
    private static final int TAG_DB = 2;
    private static final int TAG_USER = 3;
    private static final int TAG_PWD = 4;
    
    /**
     * Gives every property a value, empty except for port 1433.
     */
    public MsSqlPluginConfig()
    {
        setHost("");
        setPort("1433");
        setDb("");
        setUser("");
        setPassword("");
    }
    
    /**
     * Restores settings from bytes such as those stored on a descriptor. Decoding is left to the
     * base class, and its exceptions propagate to the caller.
     */
    public MsSqlPluginConfig(byte[] data) throws Exception
    {
        super(data);
    }
    
    public void setHost(String host)
    {
        super.setStringProperty(TAG_HOST, host);
    }
    
    public String getHost()
    {
        return super.getStringProperty(TAG_HOST);
    }
    
    public void setPort(String port)
    {
        super.setStringProperty(TAG_PORT, port);
    }
    
    public String getPort()
    {
        return super.getStringProperty(TAG_PORT);
    }
    
    public void setDb(String db)
    {
        super.setStringProperty(TAG_DB, db);
    }
    
    public String getDb()
    {
        return super.getStringProperty(TAG_DB);
    }
    
    public void setUser(String user)
    {
        super.setStringProperty(TAG_USER, user);
    }
    
    public String getUser()
    {
        return super.getStringProperty(TAG_USER);
    }
    
    public void setPassword(String pwd)
    {
        super.setStringProperty(TAG_PWD, pwd);
    }
    
    public String getPassword()
    {
        return super.getStringProperty(TAG_PWD);
    }
}
