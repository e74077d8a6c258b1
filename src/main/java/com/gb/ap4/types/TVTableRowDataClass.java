/*
 * Turns one TVTableRow's header and column values into typed Java values, and records in x_wasNull
 * whether the most recent read found no value. parseRowHeader copies the row's id, flags and
 * timestamp. Every typed getter reads the raw bytes through getBytes; the text-based ones then go
 * through getString. Each checks x_wasNull before converting, so wasNull() always describes the
 * last getter called.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;

public class TVTableRowDataClass {
    long x_rowId;
    int x_flags;
    long x_timestamp;
    boolean x_wasNull;
    public TVTableRowDataClass(){}

    public void parseRowHeader(TVTableRow row){
        x_rowId = row.getId();
        x_flags = row.getFlags();
        x_timestamp = row.getTimestamp();
        x_wasNull = false;
    }

    /**
     * Tests single bits of the flags copied by parseRowHeader, for example flags 3 makes both this
     * and isRowUpdated true.
     */
    public boolean isRowDeleted(){return (x_flags&2)==2;}
    public boolean isRowUpdated(){return (x_flags&1)==1;}

    public long getRowId(){return x_rowId;}
    public int getFlags(){return x_flags;}
    public long getTimestamp(){return x_timestamp;}
    public boolean wasNull(){return x_wasNull;}

    /**
     * Sets x_wasNull both when the row has no column with this id and when that column holds null
     * bytes.
     */
    public byte[] getBytes(TVTableRow row,int id){
        TVTableColumn col = row.findValueByColumnId(id);
        if(col==null){
            x_wasNull=true;
            return null;
        }
        byte[] ret = col.getDefaultValue();
        x_wasNull = ret==null;
        return ret;
    }

    /**
     * Returns -1 for a missing value, so callers must check wasNull() to tell it from a stored -1.
     * Non-numeric text makes parseInt throw NumberFormatException.
     */
    public int getInt(TVTableRow row,int id){
        String str = getString(row,id);

        if(x_wasNull)
            return -1;

        return Integer.parseInt(str);
    }

    public String getString(TVTableRow row,int id){
        byte[] data = getBytes(row,id);
        if(x_wasNull)
            return null;

        return StrConversionEnv.SCE_CLIENT.getString(data);
    }

    /**
     * Only "1", "true" or "yes", in any case, give true, and any other text gives false.
     */
    public boolean getBoolean(TVTableRow row,int id){
        String str = getString(row,id);
        if(x_wasNull)
            return false;

        return(str.equalsIgnoreCase("1")||str.equalsIgnoreCase("true")||
                str.equalsIgnoreCase("yes"));
    }

    public DateTime getDateTime(TVTableRow row,int id){
        byte[] data = getBytes(row, id);
        if(x_wasNull)
            return null;

        return new DateTime(data);
    }

    public double getDouble(TVTableRow row,int id){
        String str = getString(row,id);
        if(x_wasNull)
            return -1;

        return Double.parseDouble(str);
    }
}
