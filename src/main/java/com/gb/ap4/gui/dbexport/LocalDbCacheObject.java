/*
 * Pairs a response id and its modification time with a database row's primary-key bytes and
 * timestamp bytes, as a plain mutable record. The primary key is wrapped in a BinaryArray in both
 * the constructor and the setter, while the timestamp array is stored as given.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.BinaryArray;
import com.gb.ap4.types.DateTime;

public class LocalDbCacheObject 
{
    int x_responseId;
    DateTime x_apModificationTime;
    BinaryArray x_dbPrimaryKey;
    byte[] x_dbTimestamp;
    
    /** Creates new LocalDbCacheObject */
    public LocalDbCacheObject(int apResponseId, DateTime apModificationTime,byte[] timestampvalue,
            byte[] pkkeyvalue) 
    {
        x_responseId=apResponseId;
        x_apModificationTime=apModificationTime;
        x_dbPrimaryKey=new BinaryArray(pkkeyvalue);
        x_dbTimestamp=timestampvalue;
    }
    
    public int getResponseId()
    {
        return x_responseId;
    }
    
    public void setResponseId(int val)
    {
        x_responseId=val;
    }
    
    public DateTime getApModificationTime()
    {
        return x_apModificationTime;
    }
    
    public void setApModificationTime(DateTime val)
    {
        x_apModificationTime=val;
    }
    
    public BinaryArray getDbPrimaryKey()
    {
        return x_dbPrimaryKey;
    }
    
    public void setDbPrimaryKey(byte[] val)
    {
        x_dbPrimaryKey=new BinaryArray(val);
    }
    
    public byte[] getDbTimestamp()
    {
        return x_dbTimestamp;
    }

    public void setDbTimestamp(byte[] val)
    {
        x_dbTimestamp=val;
    }    
}
