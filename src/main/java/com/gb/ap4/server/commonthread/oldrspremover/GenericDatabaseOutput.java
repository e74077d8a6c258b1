/*
 * Copies survey responses into an external JDBC database, with one table per survey data set. The
 * first processResponse call runs init, which picks the JDBC plugin that matches the output
 * server's driver, reads the database description, and builds an EDTable for each data set. It
 * creates a table only when none exists and keeps each table in x_ds2edtbl by data set id. Each
 * response's data sets are then walked recursively. Each one becomes an insert that starts with
 * response id, sequence and parent sequence, followed by one column per entry that has a matching
 * field, with values converted according to the entry's type code.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;
import com.gb.ap4.plugins.externaldbi.EDDatabase;
import com.gb.ap4.plugins.externaldbi.EDField;
import com.gb.ap4.plugins.externaldbi.EDTable;
import com.gb.ap4.plugins.externaldbi.JdbcDataObject;
import com.gb.ap4.plugins.externaldbi.JdbcDataType;
import com.gb.ap4.plugins.externaldbi.JdbcDatabaseUtils;
import com.gb.ap4.plugins.externaldbi.JdbcExternalDbi;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.users.APUBinary;
import com.gb.ap4.types.users.APUTypesTools;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class GenericDatabaseOutput extends RecordImporter {

  /**
   * Plugin chosen by the output driver's class name; it stays null until init runs, and
   * processResponse uses that null to decide whether to initialise.
   */
  JdbcExternalDbi x_dbi;
  /**
   * Descriptor built from the inherited x_dbCfg and bound to the output connection; createTable
   * and commit run through it.
   */
  DataBaseIntegrationDescriptor x_dbid;
  /**
   * Maps a data set id to its EDTable; init fills it and processResponseSet reads it, throwing
   * when an id is missing.
   */
  Hashtable x_ds2edtbl = new Hashtable();
  /**
   * Names of the three integer columns that start every table and every insert, in this order.
   */
  private static final String RSPID_NAME = "RspId";
  private static final String SEQID_NAME = "SequenceId";
  private static final String PARSEQID_NAME = "ParentSequenceId";
  /**
   * Description of the output database read during init, used for type lookups and to see which
   * tables already exist.
   */
  EDDatabase x_db;

  public GenericDatabaseOutput(DatabaseConfig dbCfg) {
    super(dbCfg);
  }

  /**
   * The order matters: x_db is read with x_dbi, and createEdTable needs both. Because x_dbi is set
   * first and is the value processResponse checks, init is not run again once it has started, even
   * if a later step throws.
   */
  void init(SqlServer serv, Survey s, LogClient lc) throws Exception {
    lc.log(4, "Reading output DB definition");
    x_dbi = JdbcDatabaseUtils.findExternalDbiPluginByDatabaseDriverClassname(serv.
        getDriverClassName());
    x_dbid = JdbcDatabaseUtils.initDbi(x_dbCfg);
    x_dbid.setConnector(serv.getConnection());
    x_db = JdbcDatabaseUtils.getDatabaseDescription(serv.getConnection(), x_dbi, null);
    lc.log(4, "Creating output tables");
    ListIterator li = s.getDataModel().getAllDataSets(false).listIterator();
    while (li.hasNext()) {
      createEdTable( (DataSet) li.next(), lc);
    }
  }

  private void createEdTable(DataSet ds, LogClient lc) throws Exception {
    // The table is added to the map before its fields are filled; it is the same object, so the
    // later fields still show up through the map.
    EDTable tbl = new EDTable(ds);
    lc.log(1, "Creating table " + tbl.getName());
    x_ds2edtbl.put(ds.getId(), tbl);
    addStdField(RSPID_NAME, tbl);
    addStdField(SEQID_NAME, tbl);
    addStdField(PARSEQID_NAME, tbl);
    Iterator it = ds.getEntriesIterator();
    while (it.hasNext()) {
      DataEntry de = (DataEntry) it.next();
      EDField fld = new EDField(de);
      // The column type is the plugin's default type for the entry's data type, looked up by name
      // in the database description.
      String dbTypeName = x_dbi.getDefaultDbTypeAsString(de.getEntryType().
          getDataEntryType());
      JdbcDataType jdt = x_db.findType(dbTypeName);
      if (jdt == null) {
        throw new Exception("Unable to find JDBC type for " + tbl.getName() + "." +
                            fld.getName() + " and type=" + de.getType());
      }
      fld.setJdbcDataType(jdt);
      // VARCHAR types that require a length get 8000 as their size.
      if (fld.getJdbcDataType().requiredLength() &&
          fld.getJdbcDataType().getType() == Types.VARCHAR) {
        fld.setSize(8000);
      }
      tbl.addField(fld);
    }

    // The field list is built even for an existing table, because the insert columns come from it.
    // An existing table is used as it stands and nothing is created.
    if (x_db.findTable(tbl.getName()) != null) {
      lc.log(1, "Table already exists");
      return; // skip existing tables
    }

    x_dbi.createTable(tbl, x_dbid);
    x_dbi.commit(x_dbid);
    lc.log(1, "Table created");
  }

  void addStdField(String fieldname, EDTable tbl) {
    // A field with no DataEntry behind it, named explicitly and typed INTEGER; with identity off,
    // its values come from the insert.
    EDField fld = new EDField(null);
    fld.setName(fieldname);
    fld.setJdbcDataType(x_db.findType(Types.INTEGER));
    fld.setIdentity(false);
    tbl.addField(fld);
  }

  public boolean isOutputDbConnectionRequired() {
    return true;
  }

  /**
   * serv is the output connection opened by the caller.
   */
  public boolean processResponse(Survey surv, RecordInfo ri, PostDataHeader pdh,
                                 SqlServer serv, LogClient lc) throws Exception {
    if (x_dbi == null) {
      init(serv, surv, lc);
    }
    Iterator it = pdh.getResponseDataSetsIterator();
    while (it.hasNext()) {
      processResponseSet(surv, (PostDataSet) it.next(), pdh, serv, lc);
    }
    // Commits all rows written for this response, including nested sets, as one unit on the output
    // connection.
    serv.commit();
    // OldResponseRemover treats false as not converted, so it logs the record and does not queue
    // it for deletion.
    return false;
  }

  void processResponseSet(Survey surv, PostDataSet pds, PostDataHeader pdh,
                          SqlServer serv, LogClient lc) throws Exception {
    EDTable tbl = (EDTable) x_ds2edtbl.get(pds.getId());
    if (tbl == null) {
      throw new Exception("Unable to find DB table for DSid=" + pds.getId());
    }
    DataSet ds = surv.getDataModel().getDataSetById(pds.getId());
    if (ds == null) {
      throw new Exception("Unable to find DataSet for DSid=" + pds.getId());
    }
    // The insert is built and prepared again for each set. It lists the same entries in the same
    // order as the loop below, so the placeholders line up.
    String sql = createInsertSql(tbl, ds);
    PreparedStatement ps = serv.getConnection().prepareStatement(sql);
    ps.setInt(1, pdh.getResponseId());
    ps.setInt(2, pds.getSequence());
    ps.setInt(3, pds.getParentSequence());
    // Entry values start at parameter 4, and psIdx advances only for entries that have a field.
    // For example, with entries A, B and C where B has no field, A binds to 4 and C to 5.
    int psIdx = 3;
    for (int i = 0; i < ds.getEntriesCount(); i++) {
      DataEntry de = ds.getEntry(i);
      PostDataEntry pde = pds.findEntry(de.getId());
      EDField fld = tbl.getFieldByName(de.getIntegrationName());
      if (fld != null) {
        psIdx++;
        // A missing entry, null data or zero-length data is written as SQL NULL using the field's
        // JDBC type.
        if (pde == null || pde.getData() == null ||
            pde.getData().length == 0) {
          ps.setNull(psIdx, fld.getJdbcDataType().getType());
          continue;
        }
        JdbcDataObject jdo = convertData(surv, pde, fld);
        if (jdo == null) {
          ps.setNull(psIdx, fld.getJdbcDataType().getType());
          continue;
        }
        jdo.setDataInPreparedStatement(ps, psIdx);
      }
    }
    ps.executeUpdate();
    ps.close();
    // Child sets are inserted after their parent row, each carrying its own sequence and parent
    // sequence.
    Iterator it = pds.getSetsIterator();
    while (it.hasNext()) {
      processResponseSet(surv, (PostDataSet) it.next(), pdh, serv, lc);
    }
  }

  JdbcDataObject convertData(Survey s, PostDataEntry pde, EDField fld) throws
      Exception {
    // Codes in the first group pass their bytes through unchanged. Any code not listed returns
    // null, which the caller writes as SQL NULL.
    switch (pde.getType()) {
      case 30:
      case 34:
      case 37:
      case 43:
      case 48:
        return new JdbcDataObject(pde.getData(), fld.getJdbcDataType().getType(),
                                  fld);
      case 38:
      case 42:
        return convertSingleMultiChoice(s, pde, fld);
      case 44:
        return convertDate(s, pde, fld);
      case 46:
        return convertTime(s, pde, fld);
      case 47:
        return convertDateTime(s, pde, fld);
      case 932:
        return convertBinary(s, pde, fld);
    }
    return null;
  }

  JdbcDataObject convertSingleMultiChoice(Survey s, PostDataEntry pde,
                                          EDField fld) throws Exception {
    String data = "";
    // The bytes decode to a list of entry id strings. Each id is looked up in the data model and
    // the texts of the matches are joined with " , ", so ids with texts Yes and No give "Yes ,
    // No". Unknown ids are skipped. A non-numeric id makes Integer.parseInt throw, and that
    // exception propagates.
    String decoded = StrConversionEnv.SCE_CLIENT.getString(pde.getData());
    Vector v = APUTypesTools.parseMultiSingleChoiceAnswers(decoded);
    Iterator it = v.iterator();
    while (it.hasNext()) {
      String idText = (String) it.next();
      DataEntry de = s.getDataModel().getDataEntryById(Integer.parseInt(idText));
      if (de != null) {
        if (data.length() > 0) {
          data += " , ";
        }
        data += de.getText();
      }
    }
    return new JdbcDataObject(StrConversionEnv.SCE_CLIENT.getBytes(data),
                              fld.getJdbcDataType().getType(), fld);
  }

  JdbcDataObject convertDate(Survey s, PostDataEntry pde, EDField fld) throws
      Exception {
    // A failure to parse, or a value flagged as having no date, leaves an empty string, so an
    // empty value is stored rather than NULL.
    String data = "";
    try {
      DateTime dt = new DateTime(pde.getData());
      if (!dt.isNoDate()) {
        data = TimeUtil.getDateString(dt.getTime());
      }
    }
    catch (Exception ex) {
    }
    return new JdbcDataObject(StrConversionEnv.SCE_CLIENT.getBytes(data),
                              fld.getJdbcDataType().getType(), fld);
  }

  JdbcDataObject convertTime(Survey s, PostDataEntry pde, EDField fld) throws
      Exception {
    // As with dates, a parse failure or a missing time leaves an empty string.
    String data = "";
    try {
      DateTime dt = new DateTime(pde.getData());
      if (!dt.isNoTime()) {
        data = TimeUtil.getTimeString(dt.getTime());
      }
    }
    catch (Exception ex) {
    }
    return new JdbcDataObject(StrConversionEnv.SCE_CLIENT.getBytes(data),
                              fld.getJdbcDataType().getType(), fld);
  }

  JdbcDataObject convertDateTime(Survey s, PostDataEntry pde, EDField fld) throws
      Exception {
    String data = "";
    try {
      DateTime dt = new DateTime(pde.getData());
      if (!dt.isNoDateTime()) {
        // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff.
        Timestamp ts = new Timestamp(dt.getTime());
        data = ts.toString();
      }
    }
    catch (Exception ex) {
    }
    return new JdbcDataObject(StrConversionEnv.SCE_CLIENT.getBytes(data),
                              fld.getJdbcDataType().getType(), fld);
  }

  JdbcDataObject convertBinary(Survey s, PostDataEntry pde, EDField fld) throws
      Exception {
    byte[] data = pde.getData();
    // When extractRawData returns null, the stored bytes are written unchanged.
    byte[] out = APUBinary.extractRawData(data);
    if (out == null) {
      out = data;
    }
    return new JdbcDataObject(out, fld.getJdbcDataType().getType(), fld);
  }

  String createInsertSql(EDTable tbl, DataSet ds) throws Exception {
    // For table T with entry columns A and C, this produces insert into T(RspId , SequenceId ,
    // ParentSequenceId , A , C) VALUES (?,?,?,?,?), with T, A and C as returned by getSafeName.
    String placeholders = "?,?,?";
    String ret = "insert into " + x_dbi.getSafeName(tbl.getName()) + "(";
    ret += RSPID_NAME + " , " + SEQID_NAME + " , " + PARSEQID_NAME;
    for (int i = 0; i < ds.getEntriesCount(); i++) {
      DataEntry de = ds.getEntry(i);
      EDField fld = tbl.getFieldByName(de.getIntegrationName());
      if (fld != null) {
        ret += " , ";
        ret += x_dbi.getSafeName(de.getIntegrationName());
        placeholders += ",?";
      }
    }
    ret += ") VALUES (" + placeholders + ")";
    return ret;
  }

  public DatabaseConfig getDatabaseConfig(SurveyPropertiesHolder spp) {
    // Returns the configuration passed to the constructor.
    return x_dbCfg;
  }

  /**
   * True because table creation and conversion read the Survey data model.
   */
  public boolean requiredSurvey() {
    return true;
  }
}
