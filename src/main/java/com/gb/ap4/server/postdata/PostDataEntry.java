/*
 * Holds one typed data item (an integer id, an integer type and raw bytes) that belongs to a
 * PostDataSet, and converts it to and from a BxmlElement through child tags 84, 83 and 68.
 * PostDataSet creates these while parsing the children of its tag 86 element and writes them back
 * through getBxml. The charset check reports which entry types take part in string conversion.
 */
package com.gb.ap4.server.postdata;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class PostDataEntry {
    PostDataSet x_pds;
    int x_id;
    int x_type;
    byte[] x_data;

    /**
     * Bypasses setData, so a null data array is stored as it is.
     */
    public PostDataEntry(int id, int type, byte[] data, PostDataSet pds){
        x_id = id;
        x_type = type;
        x_data = data;
        x_pds = pds;
    }
    
    /**
     * Requires a non-null pds, because both error messages read its sequence; an id or type of -1
     * is rejected only after all three fields have been read.
     */
    public PostDataEntry(BxmlElement el, PostDataSet pds, StrConversionEnv env) throws Exception{
        x_pds = pds;
        setId(el.getElementDataAsInteger(84, 0, env));
        setType(el.getElementDataAsInteger(83,0,env));
        setData(el.getElementData(68, 0));
        if(x_id == -1)
            throw new Exception("Invalid dataId for Sequence="+x_pds.getSequence());
        if(x_type == -1)
            throw new Exception("Invalid type for Sequence="+x_pds.getSequence()+
                                " and Id="+x_id);
    }
    
    public int getId() {
        return x_id;
    }
    
    public void setId(int val) {
        x_id = val;
    }
    
    public int getType() {
        return x_type;
    }
    
    public void setType(int val) {
        x_type = val;
    }
    
    public byte[] getData() {
        return x_data;
    }
    
    public void setData(byte[] val) {
        x_data = val;
        // Null is turned into an empty array, so entries parsed from XML always carry a usable
        // array.
        if(x_data == null)
            x_data = new byte[0];
    }
    
    public PostDataSet getDataSet(){
        return x_pds;
    }

    public void setDataSet(PostDataSet pds){
        x_pds = pds;
    }

    @Override
    public String toString(){
        String ret = "";
        ret += "  x_id="+x_id;
        ret += "  x_type="+x_type;
        ret += "  x_data.len=";
        // Null can still occur here when the first constructor was given null data.
        if(x_data!=null)
            ret += x_data.length;
        else
            ret += "0";
        return ret;
    }
    
    /**
     * Appends to el when one is given, otherwise to a new tag 87 element, so callers may pass
     * null.
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env){
        if(el==null)
            el = new BxmlElement(87);
        el.addChild(84, getId(), env);
        el.addChild(83, getType(), env);
        el.addChild(68, getData());
        return el;
    }

    /**
     * Some entry types need no string conversion
     * @return If string conversion is required
     */
    public boolean isRequiredCharsetConversion(){
        return  x_type != 44 &&
                x_type != 48 &&
                x_type != 46 &&
                x_type != 47 &&
                x_type != 932;
    }
}
