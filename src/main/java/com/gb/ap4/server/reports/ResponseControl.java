/*
 * Holds one control's value within a response as a growable byte buffer, together with its data
 * entry id, data type, response header id and sequence. The ReportShowField constructors take the
 * value whole, as bytes or as a string converted through StrConversionEnv. The id-based
 * constructors leave the show field null and can gather data in pieces, sizing the buffer to the
 * total length and growing it through appendData. getBxml writes the buffered bytes into a BXML
 * tree, and the grouping and aggregation setters replace the buffer only for fields flagged that
 * way.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class ResponseControl
{
    int               x_id;                  // data entry id
    int               x_dataType;
    int               x_dataId;
    int               x_totalLen;
    int               x_rspHeaderId;
    /**
     * -1 means no sequence, and getBxml then omits the sequence child; the id-based constructors
     * keep -1.
     */
    int               x_seq = -1;

    ResizableByteArray     x_data;                   // complete byte data

    ReportShowField       x_rsf           = null;
    boolean           x_isCounting;

    public ResponseControl( ReportShowField rsf, byte[] data, int rspHeaderId, int seq)
    {
        x_rsf           = rsf;
        x_id            = x_rsf.getId();
        x_dataType      = rsf.getDatatype();
        x_rspHeaderId   = rspHeaderId;
        x_data          = new ResizableByteArray(data);
        x_seq           = seq;
    }

    public ResponseControl( ReportShowField rsf, String data, int rspHeaderId, int seq, StrConversionEnv env)
    {
        // Same as the byte constructor after converting the string through env.getBytes.
        this(rsf, env.getBytes(data), rspHeaderId, seq);
    }

    public ResponseControl( int dataId, int dataEntryId, int dataType, String data, StrConversionEnv env)
    {
        // The delegated call sets the ids and type. The buffer and total length are then replaced
        // by the converted bytes, or by a null buffer with length 0 when conversion yields null;
        // for example, a value converting to 3 bytes gives a total length of 3.
        this(dataId, dataEntryId, dataType, null, 0);

        byte[]      bdata;

        bdata = env.getBytes(data);

        if(bdata == null)
        {
            setData(null);
            setTotalLen(0);
        }
        else
        {
            setData(bdata);
            setTotalLen(bdata.length);
        }
    }

    // constructor to accumulate full data from incremental data
    public ResponseControl( int dataId, int dataEntryId, int dataType, byte[] data, int totalDataLen)
    {
        x_dataId    = dataId;
        // Capacity is the expected total, which x_totalLen also records; later chunks arrive
        // through appendData.
        x_data      = new ResizableByteArray( totalDataLen );
        x_data.append( data );
        x_id        = dataEntryId;
        x_dataType  = dataType;
        x_totalLen  = totalDataLen;
    }

    public int getId()
    {
        return x_id;
    }

    public int getDataType()
    {
        return x_dataType;
    }

    public ResizableByteArray getData()
    {
        return x_data;
    }

    public void appendData( byte[] data )
    {
        x_data.append( data );
    }

    public int getTotalDataLen()
    {
        return x_totalLen;
    }

    public int getDataId()
    {
        return x_dataId;
    }

    public String toString()
    {
        String  ret = "";

        ret += "  x_fqn='" + x_id + "'";

        ret += "  x_dataType=" + x_dataType;
        return ret;
    }

    public void getBxml(BxmlElement root, StrConversionEnv env )
    {
        byte[]              data;

        data = x_data.getRealData();

        // Child order is id, data type, raw bytes, and then the sequence only when one was set.
        BxmlElement ctl = root.addChild(new BxmlElement( 249 ));
        ctl.addChild(84, x_id, env);
        ctl.addChild(327, x_dataType, env);
        ctl.addChild(new BxmlElement(68, data));
        if( x_seq != -1 )
            ctl.addChild( 315, x_seq, env );
    }

    public int getRspHeaderId()
    {
        return x_rspHeaderId;
    }
    public void setRspHeaderId(int val)
    {
        x_rspHeaderId = val;
    }
    public int getSequence()
    {
        return x_seq;
    }

    public void setData(byte[] data){
        x_data      = new ResizableByteArray(data);        
    }

    public void setDataId( int id ){
       x_dataId = id;
    }    

    public void setTotalLen( int totalLen ){
        x_totalLen = totalLen;
    }

    public void setGroupingAggregationStrData(byte[] data){
        // When the show field is neither grouping nor aggregation, or when data is null, the
        // existing buffer is kept.
        if( (x_rsf.isAggregationField() || x_rsf.isGroupingField() ) && data != null )
            x_data = new ResizableByteArray(data);
    }


    public void setGroupingAggregationStrData(ResizableByteArray rba){
        setGroupingAggregationStrData( rba.getRealData() );
    }

    /**
     * Null for controls built by the id-based constructors.
     */
    public ReportShowField getReportShowField(){
        return x_rsf;
    }

    public void setIsCounting( boolean val ){
       x_isCounting = val;
    }
    
    public boolean getIsCounting(){
        return x_isCounting;
    }
    /**
     * Decodes the whole buffer through env; SummaryFunctions parses numbers from this string.
     */
    public String getStrData( StrConversionEnv env ){
        return env.getString(x_data.getRealData());
    }

    public boolean isRequiredCharsetConversion(){
        // Returns false for the five listed types and true for every other type.
        return ( x_dataType != 44 && x_dataType != 48 && x_dataType != 46
                && x_dataType != 47 && x_dataType != 932 );
    }

}
