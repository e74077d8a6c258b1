/*
 * Bridges a TableVariable to a native database library. getDba writes a text schema for the table:
 * blob storage, a row-id index, one index per table index, and a record with one field per column
 * plus keys for multi-column indexes. createStructure sends that text to the native compiler and
 * accepts the reply only if it starts with the four bytes "adbs". The remaining native methods set
 * the structure, open a database, add records and blobs, and close it.
 */
package com.gb.ap4.common.external;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableIndex;
import com.gb.ap4.types.TableVariable;

import java.io.FileOutputStream;

public class TableVariableDbFunctions
{

  static boolean libLoaded = false;
  static String LIBNAME = "jdbaccess";
  
  public TableVariableDbFunctions(boolean loadLibs)
  {
    if (loadLibs) loadLibs();
  }
  
  public native byte[] createDbStructure(byte[] descr);
  public native byte[] getDbHeader();
  public native int    setDbStructure(byte[] structure);
  public native boolean setDbPath(int dbId,byte[] path);
  public native boolean openDb(int dbId,boolean readAccess);
  public native int addRecord(int dbId,byte[] record);
  public native int addBlob(int dbId,byte[] blob);
  public native boolean closeDb(int dbId);

  
  /**
   * Synchronized on this instance, so setDbStructure calls made through this method run one at a
   * time per object.
   */
  public synchronized int setDbStructureExternal(byte[] data) 
  {
    return setDbStructure(data);
  }
  
  /**
   * libLoaded is set only after a successful load, so a failed load is tried again on the next
   * call. Being static and synchronized, this keeps two callers from loading the library at once.
   */
  public static synchronized void loadLibs()
  {
    if (libLoaded) return;
    try
    {
      System.loadLibrary(LIBNAME);
      libLoaded = true;
    }catch(Exception ex)
    {
      throw new RuntimeException("Unable to load DB structure compiler library '"+LIBNAME+"':"+ex.getMessage());
    }
  }
  
  
  public String getDba(TableVariable tv)
  {
    int arraySize = -1;
    // The database name is "wvm_" plus the project's uin with dashes turned into underscores; for
    // example, uin "a1-b2" gives "wvm_a1_b2".
    String dbnamepref = "wvm_"+ tv.getProject().getUin();
    dbnamepref = dbnamepref.replace('-','_');
    StringBuffer sb = new StringBuffer(1024);
    sb.append("database ");
    sb.append(dbnamepref);
    sb.append("{\r\n");
    sb.append("\tfile \"__blob_001\"  contains \t__TvBlobRoot__;\r\n");
    sb.append("\tfile \"__blob_002\"  contains \t__TvBlobData__;\r\n");
    sb.append("\tindex \"__rowididx\" contains unique "+tv.getProject().getIntegrationName()+".__row_id__;\r\n");
    sb.append("\tfile \"__maindatafile\" contains ");
    sb.append(tv.getProject().getIntegrationName());
    sb.append(";\r\n");
    int i;
    for (i=0;i<tv.getIndexesCount();i++)
    {
      TVTableIndex   index = tv.getIndexes(i);
      sb.append("\tindex \"");
      sb.append("index_");
      sb.append(String.valueOf(i));
      sb.append("\" contains ");
      if (index.getUniq())
        sb.append(" unique ");
      sb.append(tv.getProject().getIntegrationName());
      sb.append('.');
      // A single-column index names its column directly. A multi-column index names a key, which
      // is declared under the index's name inside the record further down.
      if (index.getColumnsCount() > 1)
        sb.append(index.getName());
      else
        sb.append(index.getColumnName(0));
      sb.append(" order ");
      if (index.getAscending())
        sb.append(" ascending");
      else
        sb.append(" descending");        
      sb.append(";\r\n");
    }
    sb.append("\trecord __TvBlobRoot__{\r\n");
    sb.append("\t\tunsigned int blob_size;\r\n");
    sb.append("\t}\r\n");
    sb.append("\trecord __TvBlobData__{\r\n");
    sb.append("\t\tunsigned char data[1000];\r\n");
    sb.append("\t}\r\n");
    sb.append("\tset __BlobSet__{\r\n");
    sb.append("\t\torder \tlast;\r\n");
    sb.append("\t\towner \t__TvBlobRoot__;\r\n");
    sb.append("\t\tmember  __TvBlobData__;\r\n");
    sb.append("\t}\r\n");
    sb.append("\r\n\trecord ");
    sb.append(tv.getProject().getIntegrationName());
    sb.append("{\r\n");
    sb.append("\t\tlong __row_id__;\r\n");
    for (i=0;i<tv.getColumnsCount();i++)
    {
      // Reset for each column so that an array size from the previous column is not appended to
      // this one.
      arraySize = -1;
      TVTableColumn col = tv.getColumn(i);
      sb.append("\t\t");
      // Codes 34 and 43 emit int, 37 double, 44, 46 and 47 an eight-element char array, 30 a
      // string sized by the column's row size, and 48 address. Any other code emits the name with
      // no type word. A type 30 column "city" with row size 40 gives "string city[40] ;".
      switch (col.getType())
      {
        case 34:
        case 43:
          {
            sb.append("int ");
            break;
          }
        case 37:
          {
            sb.append("double ");
            break;
          }  
        case 44:    
        case 46:    
        case 47:    
          {
            arraySize = 8;
            sb.append("char ");
            break;
          }
        case 30:  
          {
            sb.append("string ");
            arraySize = col.getColumnRowSize();
            break;
          }
        case 48:    
          {
            sb.append("address ");
            break;
          }
      }
      sb.append(col.getName());
      if (arraySize != -1)
      {
        sb.append('[');
        sb.append(String.valueOf(arraySize));
        sb.append("] ");
      }
      sb.append(";\r\n");
    }
    for (i=0;i<tv.getIndexesCount();i++)
    {
      TVTableIndex index = tv.getIndexes(i);
      // Only indexes over two or more columns get a key block, with one column per line and a
      // comma after each column except the last; index "k" over a and b yields "key k{", "a,",
      // "b", "}".
      if (index.getColumnsCount() >= 2)
      {
        sb.append("\t\tkey ");
        sb.append(index.getName());
        sb.append("{\r\n");
        for (int j=0;j<index.getColumnsCount();j++)
        {
          sb.append("\t\t\t");
          sb.append(index.getColumnName(j));
          if (j != index.getColumnsCount()-1)
            sb.append(',');
          sb.append("\r\n");
        }
        sb.append("\t\t}\r\n");
      }
    }
    sb.append("\t}\r\n");
    sb.append("}");
    return sb.toString();
  }

  public byte[] createStructure(TableVariable tv)
                    throws Exception
  {
    String dbdescr = getDba(tv);
    // getBytes here encodes with the platform default charset.
    byte[] retdata = createDbStructure(dbdescr.getBytes());
    if (retdata == null || retdata.length < 4) throw new Exception("Unable to compile structure : Invalid response");
    // a compiled structure starts with "adbs", anything else is an error text
    if (retdata[0] != 'a' || retdata[1] != 'd' || retdata[2] != 'b' || retdata[3] != 's')
    {
      Log.log(1,"Unable to compile DB script : "+StrConversionEnv.SCE_UTF7.getString(retdata)+"\r\nDB Script: \r\n"+dbdescr);
      throw new Exception(StrUtil.getString(retdata));
    }
    try
    {
      // Header logging is best effort: any Throwable here is swallowed, so it never fails a
      // structure that has already been accepted.
      Log.log(1,"DB Header:\n+++++++++++++++++++++++++++++\n"+StrConversionEnv.SCE_UTF7.getString(getDbHeader())+"\n+++++++++++++++++++++++++++++");
    }catch (Throwable ex)
    {
    }
    return retdata;
    
  }
  
  public static void saveFile(String name, byte[] data)
  {
    try
    {
      // Any exception while writing is ignored, so callers get no sign that the file was not
      // written.
      FileOutputStream fos = new FileOutputStream(name);
      fos.write(data);
      fos.close();
    }catch (Exception ex)
    {
    }
  }
}
