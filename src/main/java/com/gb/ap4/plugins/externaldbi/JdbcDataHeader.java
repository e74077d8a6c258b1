/*
 * Builds a header from the row a ResultSet is currently positioned on. Each named key column is
 * read into a JdbcDataObject and stored by name. The byte forms of those objects are joined into
 * one composite key. The column right after the key columns is taken as the timestamp.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.ResizableByteArray;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

public class JdbcDataHeader extends ApDbCommonDataHeader{

  int x_dbidId;

  public JdbcDataHeader(int dbdId, ResultSet rs, Vector columnNames) throws Exception{
    ResizableByteArray rba = new ResizableByteArray(128);

    ResultSetMetaData mdata = rs.getMetaData();

    // init must run before the id is assigned, since it resets the id to -1.
    init();

    x_dbidId = dbdId;

    for (int i = 0 ; i < columnNames.size() ; i++){
      String fieldname = (String)columnNames.elementAt(i);
      // key parts are joined with '_'
      if (i != 0){
        rba.appendByte((byte)'_');
      }

      // Column i of the name list is read from result set index i+1, so the names must be in the
      // same order as the selected columns.
      JdbcDataObject dobj = new JdbcDataObject(rs,i+1, mdata,null);

      byte[] data = dobj.getByteRepresentation();

      if (data!=null && data.length>0)
        rba.append(data);

      putPkkeyValueHt(
        fieldname,
        dobj
        );
    }


    // With two key columns, the timestamp is read from column 3, which is why the query must place
    // the timestamp field last.
    setTimestampValue(rs.getBytes(columnNames.size() + 1));
    setPkkeyValue(rba.getRealData());



  }

  public int getDbidId() {
    return x_dbidId;
  }

  public void setDbidId(int val) {
    x_dbidId =  val;
  }

  public void init(){
    super.init();
    x_dbidId = -1;
  }

}
