/*
 * Declares the base class for database plugins that move data between the application's own typed
 * objects and a JDBC database. Subclasses supply connection, transaction, schema and per-type
 * conversion logic. This class routes each conversion by a numeric type code to the matching
 * abstract converter. It also works out which types can pair with which by running trial
 * conversions on empty, inited data objects. The results of those trials are cached for the life
 * of the plugin instance.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.ResizableIntArray;
import com.gb.ap4.plugins.APPlugin;
import com.gb.ap4.types.TypesConstant;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class ExternalDbi extends APPlugin{
  /**
   * Cache for getCorrespondedDbType, keyed by the application type code as an Integer, holding the
   * Vector of usable JdbcDataType objects.
   */
  private Hashtable x_ap2dbtypes = new Hashtable();
  /**
   * Cache for getCorrespondedApType, keyed by the JDBC type code as an Integer, holding the array
   * of application type codes that convert from it.
   */
  private Hashtable x_db2aptypes = new Hashtable();

  public ExternalDbi(File jarFile){
    super(jarFile);
  }

  /**
   * Value returned by getPluginType to mark a plugin as being of this kind.
   */
  public static final int MY_TYPE = 1;

  public int getPluginType(){
    return ExternalDbi.MY_TYPE;
  }

  //here some declarations of methods which must be implemented in the derived classes

  public abstract boolean canTestConnection();
  //connects to the databse
  public abstract void connect(DataBaseIntegrationDescriptor ddp) throws Exception;
  public abstract void disconnect(DataBaseIntegrationDescriptor ddp) throws Exception;
  public abstract Vector getDatabasesList(DataBaseIntegrationDescriptor ddp) throws Exception;
  public abstract void checkNewTable(EDTable source)throws Exception;
  public abstract boolean isSkipThisTable(EDTable currTable);
  /**
   * JdbcDataHeader reads the column just after the requested key columns as the timestamp, which
   * is why the rule below requires the timestamp field to be last.
   */
  public abstract java.sql.ResultSet querryForDataHeaders(
    DataBaseIntegrationDescriptor ddp,
    Vector fieldsVector
    ) throws Exception;
    //the last field of the resultset must be timestamp field
  public abstract APDataHeader readData(DataBaseIntegrationDescriptor ddp,JdbcDataHeader d) throws Exception;

  /**
   * Some databases don't support timestamps.
   */
  public abstract boolean isTimestampFieldsSupported();

  /**
   *
   * @param val Object Identity value object
   * @param field EDField identity field instance
   * @return boolean true if this field is identity field. false otherwise
   */
  public abstract boolean isFieldIdentity(Object val,EDField field) throws SQLException;

  public abstract EDField getTimestampField(EDTable table);

  public abstract EDField createTimestampField(EDTable table,DataBaseIntegrationDescriptor ddp) throws
     Exception;
  /**
   * checks the name is correct for this database( may change for different dbms)
   */
  public abstract String getSafeName(String name);
  public abstract void writeData(
      DataBaseIntegrationDescriptor ddp,
      APDataHeader dh,
      boolean needDelDl
      ) throws Exception;
  public abstract void commit(DataBaseIntegrationDescriptor ddp) throws Exception;
  public abstract void rollback(DataBaseIntegrationDescriptor ddp) throws Exception;
  public abstract JdbcDataObject getIdentityValue(
     DataBaseIntegrationDescriptor ddp,
     EDTable currTable,
     EDField edfield,
     MapObject mobj
     ) throws Exception ;
    public abstract void readTimestampField(
       APDataHeader  ads,
       EDTable       table,
       DataBaseIntegrationDescriptor ddp
       ) throws Exception;
    public abstract Vector getUniqListOfFieldValues(DataBaseIntegrationDescriptor ddp,EDField edf )
      throws Exception;
  public abstract void createTable(EDTable edfromTable,  DataBaseIntegrationDescriptor dddp) throws Exception;
  public abstract void appendFieldDefinition(StringBuffer buf,EDField field);
  public abstract void createPkIndex(EDTable edfromTable,DataBaseIntegrationDescriptor dddp) throws
     Exception;
  public abstract void createIndexes(EDTable edfromTable, DataBaseIntegrationDescriptor dddp) throws Exception;
  public abstract void createFkIndex(EDTable edfromTable, DataBaseIntegrationDescriptor dddp) throws Exception;
  public abstract String  getSchemaName(DataBaseIntegrationDescriptor dddp) throws Exception;

  public abstract int getDefaultApType(int dbType);

  public abstract int getDefaultDbType(int apType);

  /**
   * Rejects data that is null or not inited before any dispatch. Any application type code not
   * listed in the switch raises UnsupportedConversionException. getCorrespondedApType relies on
   * this to tell which target types a JDBC type can reach.
   */
  public APDataObject convertDb2Ap(JdbcDataObject data, int ap4type, int dataEntryId) throws ExternalDbiException{
    if (data==null || !data.isDataInited()) throw new ExternalDbiException("DB2AP conversion error - incoming DB data is not inited");

    APDataObject ret = null;

    switch (ap4type){
      case 30:             ret = convertDb2Text(data); break;
      case 43:             ret = convertDb2Boolean(data); break;
      case 44:             ret = convertDb2Date(data); break;
      case 46:             ret = convertDb2Time(data); break;
      case 47:             ret = convertDb2TimeStamp(data); break;
      case 34:             ret = convertDb2Whole(data); break;
      case 37:             ret = convertDb2Decimal(data); break;
      case 38:             ret = convertDb2Single(data); break;
      case 42:             ret = convertDb2Multiple(data); break;
      case 932:            ret = convertDb2Binary(data); break;
      case 48:             ret = convertDb2Image(data); break;
      default: throw new UnsupportedConversionException(ap4type,data.getMyType());
    }

    // Each converter must return a non-null object, because the entry id is set on the result
    // directly; the probe in getCorrespondedApType passes -1 here.
    ret.setDataEntryId(dataEntryId);

    return ret;

  }

  public abstract APDataObject convertDb2Binary (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Image (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Multiple (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Single (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Decimal (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Whole (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2TimeStamp (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Time (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Date (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Boolean (JdbcDataObject data) throws ExternalDbiException;

  public abstract APDataObject convertDb2Text (JdbcDataObject data) throws ExternalDbiException;

  /**
   * Dispatches on the application object's own type code, not on jdbctype. jdbctype and edfield
   * are passed through unchanged, so a converter decides for itself whether the target type fits.
   * The probe in getCorrespondedDbType passes a null edfield.
   */
  public JdbcDataObject convertAp2Db(
     APDataObject dobj,
     int jdbctype,
     EDField edfield
     ) throws ExternalDbiException
  {
    if (dobj==null || !dobj.isDataInited()) throw new ExternalDbiException("AP2DB conversion error - incoming AP data is not inited");

    switch (dobj.getMyType()){
      case 30:             return convertText2Db(dobj,jdbctype,edfield);
      case 43:             return convertBoolean2Db(dobj,jdbctype,edfield);
      case 44:             return convertDate2Db(dobj,jdbctype,edfield);
      case 46:             return convertTime2Db(dobj,jdbctype,edfield);
      case 47:             return convertTimeStamp2Db(dobj,jdbctype,edfield);
      case 34:             return convertWhole2Db(dobj,jdbctype,edfield);
      case 37:             return convertDecimal2Db(dobj,jdbctype,edfield);
      case 38:             return convertSingle2Db(dobj,jdbctype,edfield);
      case 42:             return convertMultiple2Db(dobj,jdbctype,edfield);
      case 932:            return convertBinary2Db(dobj,jdbctype,edfield);
      case 48:             return convertImage2Db(dobj,jdbctype,edfield);
      default: throw new UnsupportedConversionException(dobj.getMyType(),jdbctype);
    }

  }

  public abstract JdbcDataObject convertBinary2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertImage2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertMultiple2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertSingle2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertDecimal2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertWhole2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertTimeStamp2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertTime2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertDate2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertBoolean2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  public abstract JdbcDataObject convertText2Db(APDataObject dobj,int jdbctype,EDField edfield) throws ExternalDbiException;

  /**
   * Finds every user-visible application type that a JDBC type can convert into, by trying a
   * conversion to each candidate. Any exception at all, not only an unsupported one, drops that
   * candidate. The array is cached per JDBC type, and later calls return that same cached array
   * object.
   */
  public int[] getCorrespondedApType(int jdbcType){
   ResizableIntArray ret = new ResizableIntArray(16);
   int[] retdata;
   Integer key = new Integer(jdbcType);

   retdata = (int[])x_db2aptypes.get(key);
   if (retdata!=null) return retdata;

   for (int i = 0 ; i < TypesConstant.DATAMODEL_AVAILABLE_USERTYPES.length ; i++){
     // A fresh object per candidate keeps state from one failed trial out of the next; it is only
     // marked inited, so a converter that reads the value may throw and exclude the type.
     JdbcDataObject jdo = new JdbcDataObject();

     try {
       jdo.setDataInited(true);
       jdo.setMyType(jdbcType);
       convertDb2Ap(jdo,TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[i].getDataEntryType(),-1);
       ret.append(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[i].getDataEntryType());
     } catch (Exception ex) {}
   }
   retdata = ret.getRealData();
   x_db2aptypes.put(key,retdata);
   return retdata;
 }

 /**
  * Lists the types of the given database that an application type can convert into, probing each
  * type with an empty inited object. The cache is keyed by apType alone, so a later call returns
  * the list built for whichever db was passed first with that apType.
  */
 public Vector getCorrespondedDbType(int apType,EDDatabase db){
   Vector ret;
   Integer key = new Integer(apType);

   ret=(Vector)x_ap2dbtypes.get(key);
   if (ret!=null) return ret;

   ret = new Vector();

   for (Iterator it = db.getTypesIterator() ; it.hasNext() ; ){
     JdbcDataType type = (JdbcDataType)it.next();
     APDataObject ado = new APDataObject();

     try {
       ado.setDataInited(true);

       ado.setMyType(apType);

       convertAp2Db(ado, type.getType(), null);

       // Reaching here means the trial conversion finished, so the type is kept; duplicates by
       // name are filtered in addType.
       addType(ret, type);
     } catch (UnsupportedConversionException ex) {

     }
     catch (Exception ex1) {
       addType(ret, type);
     }
   }
   x_ap2dbtypes.put(key,ret);

   return ret;
 }

 /**
  * Appends the type only if no entry with the same name, ignoring case, is present. For example, a
  * second entry named "varchar" is skipped when "VARCHAR" is already listed. A null list or type
  * is ignored.
  */
 private void addType(Vector ret, JdbcDataType type){
   Boolean isTypeExist = false;
   if (ret == null || type == null){
     return;
   }
   Iterator it = ret.iterator();
   while (it.hasNext()){
     JdbcDataType existType = (JdbcDataType)it.next();
     if (existType.getName().equalsIgnoreCase(type.getName())) {
       isTypeExist = true;
       break;
     }
   }
   if (!isTypeExist){
     ret.add(type);
   }
 }

}
