/*
 * Exports and then deletes old responses for one survey on the sync server, and can also purge old
 * recycle bin entries. processOneSurvey creates the RecordImporter named by classname through
 * reflection and opens the sync connection, plus an output connection when the importer asks for
 * one. It then reads active responses older than a cutoff, loads each one as a PostDataHeader and
 * hands it to the importer. Converted records are deleted in batches of BATCHSIZE_TO_DELETE,
 * removing binary data, data rows, headers and response rows in that order. The class is its own
 * LogClient: each message is appended to a log file and printed to standard output.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.ClassesUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.RecycleBinSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.Survey;

import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.util.Vector;

public class OldResponseRemover implements LogClient {

  /**
   * One size shared by the export-only commit interval, the delete batches and the recycle bin
   * purge groups.
   */
  static int BATCHSIZE_TO_DELETE = 10;

  public OldResponseRemover() {
  }

  /**
   * maxage is an age in milliseconds, and maxdatel, when positive, is an absolute cutoff that
   * takes precedence over it. A maxdaterbl of -1 skips the recycle bin purge. Setup failures log
   * and return, while processing errors are logged and the connections are still closed.
   */
  public void processOneSurvey(String uin, long maxage, long maxdatel,
                               long maxdaterbl,
                               String classname, DatabaseConfig dbcfgOut, DatabaseConfig dbcfgSyncServer,
                               boolean exportOnly) {
    SqlServer outserver = null;
    SqlServer serv = null;
    log("UIN=" + uin + " MaxAge=" + maxage);
    // At least one cutoff must be positive, because readAllResponsesForSurvey uses maxdatel when
    // it is positive and otherwise now minus maxage.
    if (maxage <= 0 && maxdatel <= 0) {
      log("Incorrect maxage(or maxdate)");
      return;
    }

    RecordImporter riImplementation;
    try {
      // classname must name a RecordImporter subclass with a public constructor taking a
      // DatabaseConfig. Any failure, including a class of the wrong type, is logged and returns
      // before any connection is opened.
      Class c = Class.forName(classname);
      Constructor constr = c.getConstructor(new Class[] {DatabaseConfig.class});
      riImplementation = (RecordImporter) constr.newInstance(new Object[] {dbcfgOut});
    } catch (Exception ex) {
      log("Unable to create instance of class '" + classname + "'");
      return;
    }
    try {
      log("Connection to SQL server");
      serv = SqlServer.createSqlServer(dbcfgSyncServer);
      serv.connect(this.getClass().getName(), null);
      log("Connected");
    }
    catch (Exception ex) {
      log("Unable to connect to SQL server : " + ex.getMessage());
      return;
    }

    if(riImplementation.isOutputDbConnectionRequired()) {
      try {
        log("Connection to output SQL server");
        outserver = SqlServer.createSqlServer(dbcfgOut);
        outserver.connect(this.getClass().getName(), null);
        log("Connected");
      }
      catch (Exception ex) {
        log("Unable to connect to output SQL server : " + ex.getMessage());
        return;
      }
    } else
      log("Output SQL server connection not required.");


    try {
      int surveyid;
      Survey survey = null;
      // requiredSurvey decides between loading the full survey and reading only its id; in the
      // second case the importer receives a null Survey.
      if (riImplementation!=null && riImplementation.requiredSurvey()) {
        survey = SurveySql.readSurvey(uin, 4, serv, this);
        surveyid = survey.getId();
      } else {
        survey = null;
        surveyid = SurveySql.readSurveyId(uin,serv,this);
      }
      log("Survey id=" + surveyid);
      log("Readingn responses IDs");
      Vector responses = readAllResponsesForSurvey(surveyid, maxage, maxdatel, serv);
      log("Founded: " + responses.size());
      int i = 0;
      int counter = 0;
      Vector recordsToRemove=new Vector();
      // counter counts every record, converted or not, and is used only in export-only mode. With
      // a batch size of 10, the output commits happen at indexes 10, 20 and so on.
      for(; i < responses.size();i++,counter++) {
        RecordInfo ri = (RecordInfo) responses.elementAt(i);
        PostDataHeader pdh = readSingleResponse(ri.x_recordId, serv, this);
        boolean converted = riImplementation.processResponse(survey,ri,pdh,outserver,this);
        if(!converted)
          log("Unable to convert record ID="+ri.x_recordId+" : "+ri.x_error);
        else if(exportOnly) {
          if(counter>=BATCHSIZE_TO_DELETE) {
            if(outserver!=null)
              outserver.commit();
            counter=0;
          }
        } else {
          recordsToRemove.add(ri);
          // Deleting and committing in batches keeps a failure from losing more than one
          // uncommitted batch of deletes. The exports are committed before the deletes.
          if(recordsToRemove.size()>=BATCHSIZE_TO_DELETE) {
            log("----- removing records. IDX="+i+"/"+responses.size()+"---------------");
            deleterecords(recordsToRemove, serv);
            recordsToRemove = new Vector();
            if(outserver!=null)
              outserver.commit();
            serv.commit();
          }
        }
      }
      // Commits exports left over from the last partial batch, then deletes the remaining records,
      // which number fewer than BATCHSIZE_TO_DELETE.
      if(outserver!=null)
        outserver.commit();
      if(recordsToRemove.size()!=0) {
        deleterecords(recordsToRemove, serv);
        serv.commit();
      }

      if (maxdaterbl != -1) {
        log("Reading RecycleBin responses to purge.");
        Vector<Integer> ids = readAllResponsesForRecycleBin(surveyid, maxdaterbl, serv);
        log("Done. Found : " + ids.size() + " responses.");
        String idsString = "";
        i = 0;
        int cnt = 0;
        // Ids are joined into a comma-separated list and purged in groups, so 25 ids give purges
        // of 10, 10 and 5.
        for (; i < ids.size(); i++) {
          if (idsString.length() > 0)
            idsString += ",";
          idsString += ids.elementAt(i);

          cnt++;
          if (cnt >= BATCHSIZE_TO_DELETE) {
            RecycleBinSql.purgeResponses( -1, idsString, true, serv, this);
            idsString = "";
            cnt = 0;
          }
        }
        if (idsString.length() > 0) {
          RecycleBinSql.purgeResponses( -1, idsString, true, serv, this);
        }
      }
    }
    catch (Exception ex) {
      // An exception ends the run for this survey. Batches that were already committed stay
      // committed.
      log("Error in processing : " + ex.getMessage());
      ex.printStackTrace();
    }

    try {
      log("Closing connection");
      serv.close();
      if(outserver!=null)
        outserver.close();
      log("Closed");
    }
    catch (Exception ex1) {
      log("Unable to close connection to SQL server : " + ex1.getMessage());
    }
    log("Done.");
  }

  /**
   * Returns each response id once per survey, for recycle bin rows whose deletedOn is earlier than
   * maxdaterbl.
   */
  private Vector<Integer> readAllResponsesForRecycleBin(int surveyId, long maxdaterbl, SqlServer serv) throws Exception {
    Vector<Integer> ret = new Vector<Integer> ();
    String sql = "select distinct ResponseId from AP4_rbResponse where SurveyId=? and deletedOn<?";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    ps.setInt(1, surveyId);
    ps.setTimestamp(2, maxdaterbl);
    ResultSet rs = ps.executeGet();
    while(rs.next()) {
      ret.add(rs.getInt(1));
    }
    rs.close();
    ps.close();
    return ret;
  }

  /**
   * Reads every active response of the survey and keeps the ones whose upload time is strictly
   * before the border, filtering in Java rather than in SQL. With maxdatel at 0 and maxage at
   * 86400000, the border is exactly one day before now.
   */
  Vector readAllResponsesForSurvey(int surveyId, long maxage, long maxdatel, SqlServer serv) throws Exception {
    long curtime = System.currentTimeMillis();
    long bordertime;
    if(maxdatel>0) {
      bordertime=maxdatel;
    } else
      bordertime = curtime - maxage;

    log("Removing all with UploadTime<"+TimeUtil.getDateTimeString(bordertime));
    String sql =
        "SELECT AP4_Response.ResponseId, AP4_ResponseHeader.UploadDateTime FROM AP4_Response,AP4_ResponseHeader "+
        "where AP4_Response.ResponseId = AP4_ResponseHeader.ResponseId "+
        "and AP4_ResponseHeader.Active=1 and SurveyId=?";
    Vector ret = new Vector();
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    ps.setInt(1,surveyId);
    ResultSet rs = ps.executeGet();
    while(rs.next()) {
      RecordInfo ri = new RecordInfo(rs.getInt(1), rs.getTimestamp(2).getTime());
      if(ri.x_modificationTime<bordertime) {
        ret.add(ri);
        if(ret.size()%10000==0)
          log("Added "+ret.size()+" responses");
      }
    }
    ps.close();
    rs.close();
    return ret;
  }

  /**
   * Combines the header and its data rows into one PostDataHeader and converts it to client data
   * before it is handed to an importer.
   */
  static PostDataHeader readSingleResponse(int rspId, SqlServer serv, LogClient lc) throws Exception {
    PostDataHeader pdh = ResponsesSql.getResponseHeaderByResponseId(rspId, serv, lc);
    Vector v = ResponsesSql.readResponsesDataByResponseId(rspId, serv, lc);
    pdh.setResponsesVector(v);
    serv.convert2clientData(pdh, StrConversionEnv.SCE_CLIENT,true);
    return pdh;
  }

  /**
   * Child rows go first: binary data is found through the data rows, so it must be deleted before
   * them, and data rows and headers are keyed by the header ids read here before the headers
   * themselves are removed.
   */
  void deleterecords(Vector recordsToRemove, SqlServer serv) throws Exception {
    String recordIds = createRecordIds(recordsToRemove);
    log("Delete responses: "+recordIds);
    // AP4_ResponseDataBinaryData by ResponseDataID
    log("Reading header");
    String headerIds = readHeaderIds(recordIds, serv);
    log("Delete binary data");
    int rc = deleteResponseBinaryData(headerIds, serv);
    log("Deleted "+rc+" records from binary data table");
    // AP4_ResponseData by ResponseHeaderId
    log("Delete data");
    rc = deleteResponseData(headerIds, serv);
    log("Deleted "+rc+" records from data table");
    log("Delete headers");
    rc = deleteResponseHeaders(headerIds, serv);
    log("Deleted "+rc+" records from headers table");
    // AP4_Response by RecordId
    log("Delete from AP4_Records");
    rc = deleteResponse(recordIds, serv);
    log("Deleted "+rc+" records from response table");
    log("Done");
  }
  /**
   * Joins record ids with commas and no spaces, for example "12,15,20".
   */
  String createRecordIds(Vector recordsToRemove) {
    String ret="";
    for(int i=0;i<recordsToRemove.size();i++) {
      if(i!=0) ret+=",";
      ret+=String.valueOf(((RecordInfo)recordsToRemove.elementAt(i)).x_recordId);
    }
    return ret;
  }
  /**
   * Collects the header ids for the given response ids as a comma-separated list in the same
   * format.
   */
  String readHeaderIds(String recordIds, SqlServer serv) throws Exception {
    String ret="";
    String sql = "SELECT ResponseHeaderID FROM AP4_ResponseHeader where ResponseId in ("+recordIds+")";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    ResultSet rs = ps.executeGet();
    while(rs.next()) {
      if(ret.length()!=0) ret+=",";
      ret+=String.valueOf(rs.getInt(1));
    }
    rs.close();
    ps.close();
    return ret;
  }
  static int deleteResponseBinaryData(String headerIds, SqlServer serv) throws Exception {
    String sql = "delete from AP4_ResponseDataBinaryData where ResponseDataId in ("+
        "select ResponseDataId from AP4_ResponseData where ResponseHeaderID in ("+headerIds+"))";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    int rc = ps.executeUpdate();
    ps.close();
    return rc;
  }
  static int deleteResponseData(String headerIds, SqlServer serv) throws Exception {
    String sql ="delete from AP4_ResponseData where ResponseHeaderID in ("+headerIds+")";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    int rc = ps.executeUpdate();
    ps.close();
    return rc;
  }
  static int deleteResponseHeaders(String headerIds, SqlServer serv) throws Exception {
    String sql ="delete from AP4_ResponseHeader where ResponseHeaderID in ("+headerIds+")";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    int rc = ps.executeUpdate();
    ps.close();
    return rc;
  }
  static int deleteResponse(String responseIds, SqlServer serv) throws Exception {
    String sql ="DELETE FROM AP4_Response WHERE ResponseId  in ("+responseIds+")";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    int rc = ps.executeUpdate();
    ps.close();
    return rc;
  }
  /**
   * The level is ignored; every message goes to the same file and console output.
   */
  public String log(int level, String msg) {
    return log(msg);
  }
  public String error(String msg) {
    return log("Error: "+msg);
  }

  /**
   * Prints the stack trace to standard error before logging the message.
   */
  public String error(String msg, Throwable ex) {
      ex.printStackTrace();
      return log("Error: "+msg);
  }

  /**
   * The file is reopened in append mode on each call, in the working directory, and named from
   * ClassesUtil.getClassShortName(this). Write failures are swallowed, so logging never throws and
   * the console line is still printed. The timestamped message is returned.
   */
  public String log(String text) {
    String msg = TimeUtil.getDateTimeString() + " " + text;
    try {
      FileWriter fw = new FileWriter(ClassesUtil.getClassShortName(this) +
                                     ".log", true);
      fw.write(msg + "\n");
      fw.flush();
      fw.close();
    }
    catch (Exception ex) {}
    System.out.println(msg);
    return msg;
  }

}
