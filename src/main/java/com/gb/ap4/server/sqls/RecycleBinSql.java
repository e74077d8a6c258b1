/*
 * Moves survey responses into the recycle bin tables and restores or purges them. A deleted
 * response gets a header row in AP4_rbResponse, whose identity value keys its serialized data in
 * AP4_rbResponseData, stored as chunks of at most 8000 bytes. A response can have several header
 * rows; the newest one put in from the client is marked Active=1 and the older ones are cleared to
 * 0. Restoring reads all rows for a response id, reassembles each header's chunks in insertion
 * order, and re-creates the response records. It then purges that response from the bin.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.common.util.ArrayUtils;
import com.gb.ap4.server.commands.UCPostResponses;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ResponseNotFoundException;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DateTime;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Methods to manage recycle bin
 */
public class RecycleBinSql {
  /**
   * Put responses to recycle bin.
   * @param pdh response
   * @param setCreateDeleteFields true if we need to set up Creation and Deletion time
   * @param serv sql server connection
   * @param lc client log driver
   * @throws Exception
   */
  public static void putRecordFromClient2RecycleBin(PostDataHeader pdh , boolean setCreateDeleteFields, SqlServer serv, LogClient lc, StrConversionEnv env) throws Exception {
    String msg = "Put record " + pdh.toString() + " to the recycle bin";
    // Columns and placeholders are built in step: 14 fixed ones, plus five creation and deletion
    // columns only when setCreateDeleteFields is true, so indices 15 to 19 are bound only in that
    // case.
    String sql = "INSERT INTO AP4_rbResponse " + serv.getRowlockString() + " (ResponseId, ResponseHeaderId, " +
                "SurveyId, StartTime, EndTime, Active, ClientData, SystemData, " +
                " ModificationUserId, ModificationDateTime, ModificationDeviceId, UploadUserId, " +
                "UploadDateTime, UploadDeviceId";
    if(setCreateDeleteFields) 
      sql += ",CreatorUserId, CreationDateTime,CreatorDeviceID,DeletedBy,DeletedOn";
    sql += ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?";
    if(setCreateDeleteFields) 
      sql += ",?,?,?,?,?";
    sql += ")";
    lc.log(3, msg);

    // Earlier bin rows for the same ResponseId are set to inactive before the new row is inserted
    // with Active=1, so at most this newest client copy stays active; restoreResponse relies on
    // this to pick the active version.
    clearActiveFlag(pdh.getResponseId(), serv, lc);
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    ps.setInt(1, pdh.getResponseId());
    ps.setInt(2, pdh.getResponseHeaderId());
    ps.setInt(3, pdh.getSurveyId());
    
    CommonSql.setDatetime(pdh.getStartTime(), 4, ps);
    CommonSql.setDatetime(pdh.getEndTime(), 5, ps);
    ps.setInt(6, 1);
    // Client and system data are passed through ArrayUtils.getLimitArray with limits of 128 and
    // 1024, in the same way as in putRecordFromDb2RecycleBin.
    ps.setBytes(7, ArrayUtils.getLimitArray(pdh.getClientData(), 128));
    ps.setBytes(8, ArrayUtils.getLimitArray(pdh.getSystemData(), 1024));
    // The uploading user is recorded as both modification and upload user, and the header's device
    // id fills both device columns.
    ps.setInt(9, pdh.getUsr().getUserId());
    CommonSql.setDatetime(pdh.getModificationTime(), 10, ps);
    ps.setString(11, pdh.getDeviceId());
    ps.setInt(12, pdh.getUsr().getUserId());
    CommonSql.setDatetime(pdh.getUploadTime(), 13, ps);
    ps.setString(14, pdh.getDeviceId());
    if(setCreateDeleteFields) {
      ps.setInt(15, pdh.getCreationUserId());
      ps.setTimestamp(16, pdh.getCreationTime().getTime());
      ps.setString(17, pdh.getCreationDeviceId());
      ps.setInt(18, pdh.getDeletedUserId());
      ps.setTimestamp(19, pdh.getDeletionTime().getTime());
    }
    ps.executeUpdate();
    ps.close();
    
    // The identity value is read right after the insert and becomes the RecycleBinId that keys
    // this header's data chunks.
    int recycleBinId = serv.getIdentFieldValue();
    lc.log(3, msg + " done. RecycleBinId=" + recycleBinId);
    
    putData2RecycleBin(recycleBinId, pdh , serv, lc, env);
    
  }

  /**
   * Mark deleted response in the table with deleted responses as not active
   * @param responseId response id
   * @param serv
   * @param lc
   * @throws Exception
   */
  static void clearActiveFlag(int responseId, SqlServer serv, LogClient lc) throws Exception {
    String sql = "update AP4_rbResponse set Active=0 where ResponseId=?";
    lc.log(3, "Recycle SQL: Clear active flag for responseId=" + responseId);
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    ps.setInt(1, responseId);
    ps.executeUpdate();
    ps.close();
    
  }


  /**
   * Copy responses to the recycle bin
   * @param pdh header
   * @param usr user who made a copy
   * @param time time in timestamp format
   * @param lc log client
   * @param serv sql server
   * @throws Exception
   */
  public static void putRecordFromDb2RecycleBin(PostDataHeader pdh, SBUser usr, long time, SqlServer serv, LogClient lc, StrConversionEnv env) throws Exception {
    
    // Unlike the client path, the header's own Active value is kept and other rows are not
    // cleared, upload columns are left out, and DeletedBy/DeletedOn come from the caller's user
    // and time.
    String sql = "INSERT INTO AP4_rbResponse " + serv.getRowlockString() + " (ResponseId, ResponseHeaderId, SurveyId, StartTime, EndTime, " +
                "CreatorUserId, CreationDateTime, " +
                " CreatorDeviceID, Active, ClientData, SystemData, ModificationUserId, " +
                "ModificationDateTime, ModificationDeviceId,DeletedBy,DeletedOn) " +
                " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    String msg = "Put response " + pdh.toString() + " to the recycle bin";
    lc.log(3, msg);
    DBPreparedStatement ps = serv.getPreparedStatement(sql);

    ps.setInt(1, pdh.getResponseId());
    ps.setInt(2, pdh.getResponseHeaderId());
    ps.setInt(3, pdh.getSurveyId());
    CommonSql.setDatetime(pdh.getStartTime(), 4, ps);
    CommonSql.setDatetime(pdh.getEndTime(), 5, ps);
    ps.setInt(6, pdh.getCreationUserId());
    CommonSql.setDatetime(pdh.getCreationTime(), 7, ps);
    ps.setString(8, pdh.getCreationDeviceId());
    ps.setInt(9, pdh.getActive());
    ps.setBytes(10, ArrayUtils.getLimitArray(pdh.getClientData(), 128));
    ps.setBytes(11, ArrayUtils.getLimitArray(pdh.getSystemData(), 1024));
    ps.setInt(12, pdh.getModificationUserId());
    CommonSql.setDatetime(pdh.getModificationTime(), 13, ps);
    ps.setString(14, pdh.getModificationDeviceId());
    ps.setInt(15, usr.getUserId());
    ps.setTimestamp(16, time);
    
    ps.executeUpdate();
    ps.close();
    int recycleBinId = serv.getIdentFieldValue();
    lc.log(3, msg + " done. RecycleBinId=" + recycleBinId);
    
    putData2RecycleBin(recycleBinId, pdh , serv, lc, env);
    
    
  }
  
  /**
   * Copy table responses data to the recycle bin
   * @param recycleBinId
   * @param pdh
   * @param serv
   * @param lc
   * @throws Exception
   */
  static void putData2RecycleBin(int recycleBinId, PostDataHeader pdh , SqlServer serv, LogClient lc, StrConversionEnv env) throws Exception {
    String msg = "Put data to recycle bin for recycleBinId=" + recycleBinId;
    
    String sql2 = "INSERT INTO AP4_rbResponseData " + serv.getRowlockString() + " ( RecycleBinId, Data) VALUES(?,?)";
    
    lc.log(3, msg);
    DBPreparedStatement ps = serv.getPreparedStatement(sql2);
    
    // The whole header, with its responses, is serialized to one binary BXML buffer, which is then
    // split into rows.
    byte[] data = pdh.getBxml(null, true, env).getBinary(null).getRealData();
    int idx = 0;
    
    // data is stored in chunks of at most 8000 bytes per row
    int bytes2insert;
    // Each pass binds one slice and adds it to the batch; for example, 20000 bytes gives slices of
    // 8000, 8000 and 4000 at offsets 0, 8000 and 16000. Empty data adds no rows, and executeBatch
    // then runs an empty batch.
    while(idx < data.length) {
      bytes2insert = data.length - idx;
      if(bytes2insert > 8000)
        bytes2insert = 8000;


      ps.setInt(1, recycleBinId);
      ps.setBytes(2, data, idx, bytes2insert);
      ps.addBatch();
      
      idx += bytes2insert;
    }
    ps.executeBatch();
    ps.close();
    lc.log(3, msg + " done.");    
  }

  /**
   * Put all responses to the recycle bin
   * @param time - timestamp
   * @param usr - user
   * @param allData - vector of PostDataHeader
   * @param serv - sql server
   * @param lc - log client
   * @throws Exception
   */
  public static void putAllResponsesToRecycleBin(long time, SBUser usr, Vector allData, SqlServer serv, LogClient lc, StrConversionEnv env) 
           throws Exception {
    // Every element must be a PostDataHeader, or the cast throws ClassCastException; all copies
    // share the same deleting user and timestamp.
    Iterator it = allData.iterator();
    lc.log(3, "Put all responses to recycle bin.");
    while(it.hasNext()) {
      PostDataHeader pdh = (PostDataHeader)it.next();
      putRecordFromDb2RecycleBin(pdh, usr, time, serv, lc, env);
      
    }

  }
    
  /**
   * Return vector of survey id, for surveys that have items in recycle bin
   * @param serv
   * @param lc
   * @return
   * @throws Exception
   */
  public static Vector getSurveyListWithDeletedResponses(SqlServer serv, LogClient lc) throws Exception {
    Vector v = new Vector();
    // Returns one Integer per distinct survey in the bin; an empty bin gives an empty vector.
    String sql = "select distinct(SurveyId) from AP4_rbResponse";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    ResultSet rs = ps.executeGet();
    while(rs.next()) {
      v.add(new Integer(rs.getInt(1)));
    }
    rs.close();
    ps.close();
    
    return v;
  }
  
  /**
   * Return vector of PostDataHeader with minimum information about response
   * @param surveyId
   * @param serv
   * @param lc
   * @return
   * @throws Exception
   */
  public static Vector getResponsesList(int surveyId, SqlServer serv, LogClient lc) throws Exception {
    Vector ret = new Vector();
    
    // DISTINCT applies to the whole selected row, so a response whose bin rows differ in any of
    // these columns is listed once for each distinct combination.
    String sql = "SELECT distinct ResponseId,StartTime, EndTime, CreatorUserId, CreationDateTime, CreatorDeviceID,  " +
          " DeletedBy, DeletedOn" +
          " FROM AP4_rbResponse where SurveyId=?";
    
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    
    String msg = "Load deleted responses list for surveyId=" + surveyId;
    lc.log(3, msg);
    
    ps.setInt(1, surveyId);
    ResultSet res = ps.executeGet();
    
    while(res.next()) {
      // Only summary fields are filled; the second constructor argument is 0, and client data and
      // responses stay unset.
      PostDataHeader pdh = new PostDataHeader(res.getInt(1), 0);
      pdh.setStartTime(CommonSql.getDateTime(2, res));
      pdh.setEndTime(CommonSql.getDateTime(3, res));
      pdh.setCreationUserId(res.getInt(4));
      pdh.setCreationTime(CommonSql.getDateTime(5, res));
      pdh.setCreationDeviceId(res.getString(6));
      pdh.setDeletedUserId(res.getInt(7));
      pdh.setDeletionTime(CommonSql.getDateTime(8, res));
      ret.add(pdh);
    }
    res.close();
    ps.close();

    lc.log(3, msg + " done. Founded - " + ret.size());
    
    return ret;
  }
  
  /**
   * Remove responses with the specified surveyId or responseIds from recycle bin
   * @param surveyId
   * @param ids - comma separted list of id
   * @param removeFromResponse remove from AP4_Response
   * @param serv
   * @param lc
   * @throws Exception
   */
  public static void purgeResponses(int surveyId, String ids, boolean removeFromResponse, SqlServer serv, LogClient lc) throws Exception {
    String sql1, sql2, sql3 = null;
    
    int cnt = 0;
    String msg = "Purge responses for SurveyId=" + surveyId + " or ids=" + ids;
    lc.log(3, msg);
    
    // A negative surveyId selects id-list mode, where ids is used; otherwise every bin entry for
    // the survey is removed.
    if(surveyId < 0) {
      // ids is put into the statements as text, so only numeric lists are accepted
      if(ids != null && !ids.matches("[\\d,\\s-]*")) {
        throw new IllegalArgumentException("Invalid response id list: " + ids);
      }
      sql1 = "DELETE FROM AP4_rbResponseData  " + serv.getRowlockString() +
          " WHERE RecycleBinId in (select RecycleBinId from AP4_rbResponse where ResponseId in (" + ids + "))";
      sql2 = "delete from AP4_rbResponse  " + serv.getRowlockString() + " where ResponseId in (" + ids + ")";
      if(removeFromResponse) {
        sql3 = "delete from AP4_Response " + serv.getRowlockString() + "  where ResponseId in (" + ids + ")";
        // Attachments are deleted by response id only when the live AP4_Response rows are also
        // deleted; in survey mode attachments are always deleted by survey id.
        ResponsesSql.deleteAttachByResponseId(ids, serv ,lc);
        
      }
    } else {
      sql1 = "DELETE FROM AP4_rbResponseData " + serv.getRowlockString() + 
          "  WHERE RecycleBinId in (select RecycleBinId from AP4_rbResponse where surveyid=" + surveyId + ")";
      sql2 = "delete from AP4_rbResponse " + serv.getRowlockString() + "  where surveyid=" + surveyId;
      ResponsesSql.deleteAttachBySurveyId(surveyId, serv ,lc);
    }
    
    // Data rows go first because their subquery finds RecycleBinIds through AP4_rbResponse rows,
    // which sql2 then removes.
    DBPreparedStatement ps = serv.getPreparedStatement(sql1);
    ps.executeUpdate();
    ps.close();
    
    ps = serv.getPreparedStatement(sql2);
    // The logged count is the number of header rows removed from AP4_rbResponse, not data chunks.
    cnt = ps.executeUpdate();
    ps.close();
    
    if(sql3 != null) {
      ps = serv.getPreparedStatement(sql3);
      ps.executeUpdate();
      ps.close();
    }
    // All deletions, including those run by restoreResponse's insert steps before it, are
    // committed together here.
    serv.commit();
    
    lc.log(3, "Done. Count=" + cnt);
  }
  

  /**
   * Restore response from the recycle bin to AP4_Response
   * @param userId
   * @param responseId
   * @param serv
   * @param lc
   * @throws Exception
   */
  public static void restoreResponse(int userId, int responseId, SqlServer serv, LogClient lc, StrConversionEnv env) throws Exception {
    // Rows come back in upload order, so restored header records are created from oldest to newest
    // upload.
    String sql = "SELECT RecycleBinId, SurveyId, StartTime, EndTime, CreatorUserId, CreationDateTime, CreatorDeviceID,  " +
          "Active, ClientData, SystemData, ModificationUserId, ModificationDateTime, ModificationDeviceId  FROM AP4_rbResponse where responseid=? " +
          "order by UploadDateTime";
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    String msg = "Restore response with responseId=" + responseId;
    int activeRecycleBinId = -1;
    
    Vector allResponses = new Vector();
    Hashtable responsesHt = new Hashtable();
    
    lc.log(3, msg);

    lc.log(3, "Read response headers.");
    ps.setInt(1, responseId);
    ResultSet rs = ps.executeGet();
    while(rs.next()) {
      // The first constructor argument is the RecycleBinId from column 1, and later code reads it
      // back through getResponseId as the bin key, not as the real response id.
      PostDataHeader pdh = new PostDataHeader(rs.getInt(1), -1);
      pdh.setSurveyId(rs.getInt(2));
      pdh.setStartTime(CommonSql.getDateTime(3, rs));
      pdh.setEndTime(CommonSql.getDateTime(4, rs));
      pdh.setCreationUserId(rs.getInt(5));
      pdh.setCreationTime(CommonSql.getDateTime(6, rs));
      pdh.setCreationDeviceId(rs.getString(7));
      pdh.setActive(rs.getInt(8));
      if(pdh.getActive() == 1) {
        activeRecycleBinId = pdh.getResponseId();
      }
      pdh.setClientData(rs.getBytes(9));
      pdh.setSystemData(rs.getBytes(10));
      pdh.setModificationUserId(rs.getInt(11));
      pdh.setModificationTime(CommonSql.getDateTime(12, rs));
      pdh.setModificationDeviceId(rs.getString(13));
    
      allResponses.add(pdh);
    }
    rs.close();
    ps.close();
    
    lc.log(3, "Read headers to restore end. Count=" + allResponses.size());
    
    // No bin rows for the id means there is nothing to restore, so the method fails before
    // touching any table.
    if(allResponses.size() == 0) {
      throw new ResponseNotFoundException(responseId);
    }
    
    // Read all recycle bin data for the responseId. One responseId can have many records
    // We collect data in Hashtable and in the end parse it
    
    readResponsesData(activeRecycleBinId, allResponses, responsesHt, responseId, serv, lc, env);
    
    // Insert restored responses
    
    insertNewResponses(responseId, userId, allResponses, serv, lc);
    
    // Delete all responses from the recycle bin
    
    purgeResponses(-1, "" + responseId, false, serv, lc);
    
    
  }
  
  static void readResponsesData(int activeRecycleBinId, Vector allResponses, Hashtable responsesHt, int responseId, SqlServer serv, LogClient lc, StrConversionEnv env) throws Exception {
    // Ordering by RecycleBinDataId returns chunks in the order putData2RecycleBin batched them, so
    // appending them rebuilds each original buffer.
    String sql = "SELECT AP4_rbResponseData.RecycleBinId, AP4_rbResponseData.Data " + 
          "FROM AP4_rbResponseData, AP4_rbResponse  where AP4_rbResponse.ResponseId=? and AP4_rbResponseData.RecycleBinId=AP4_rbResponse.RecycleBinId order by RecycleBinDataId";
    
    DBPreparedStatement ps = serv.getPreparedStatement(sql);
    lc.log(3, "Read responses data for ResponseId=" + responseId);
    
    ps.setInt(1, responseId);
    ResultSet rs = ps.executeGet();
    while(rs.next()) {
      int recycleBinId = rs.getInt(1);
      byte[] data = rs.getBytes(2);
      Integer key = new Integer(recycleBinId);
      
      // One growable buffer is kept per RecycleBinId; its initial capacity of 16000 holds two full
      // chunks before growing.
      ResizableByteArray rba = (ResizableByteArray)responsesHt.get(key);
      if(rba == null) {
        rba = new ResizableByteArray(16000);
        responsesHt.put(key, rba);
      }
      rba.append(data);
    }
    rs.close();
    ps.close();
    
    
    Iterator it = allResponses.iterator();
    while(it.hasNext()) {
      PostDataHeader pdh = (PostDataHeader) it.next();
      
      Integer key = new Integer(pdh.getResponseId());
      ResizableByteArray rba = (ResizableByteArray)responsesHt.get(key);
      // A header with no data rows cannot be rebuilt; the message is the localized text 22, filled
      // with the response id and the RecycleBinId.
      if(rba == null) {
        throw new Exception(_T(22, new String[]{"" + responseId, "" + pdh.getResponseId()}));
      }
      // Only the first getDataSize bytes are parsed, because the backing array can be larger than
      // the data appended.
      BxmlElement el = BxmlElement.parseBinary(rba.getRealData(), 0, rba.getDataSize());
      
      // A temporary header is used only to parse the responses from the element; its vector is
      // then moved onto the header read from the bin row.
      PostDataHeader restoredPdh = new PostDataHeader(0, 0);
      restoredPdh.parseResponses(el, env);
      
      pdh.setResponsesVector(restoredPdh.getResponsesVector());
      
      // Only the header whose RecycleBinId was marked active comes back as active; if none was
      // active, activeRecycleBinId stays -1 and every restored header gets 0.
      pdh.setActive( (pdh.getResponseId() == activeRecycleBinId) ? 1 : 0);
      
    }
    lc.log(3, "Read data done.");
  }
  
  /**
   * Insert restored responses into Response
   * @param rspId
   * @param userId
   * @param allResponses
   * @param serv
   * @param lc
   * @throws Exception
   */
  static void insertNewResponses(int rspId, int userId, Vector allResponses, SqlServer serv, LogClient lc) throws Exception {
    // All restored headers share one upload time taken once before the loop.
    long time = System.currentTimeMillis();
    Iterator it = allResponses.iterator();
    while(it.hasNext()) {
      PostDataHeader pdh = (PostDataHeader) it.next();

      pdh.setUploadTime(new DateTime(time));
      pdh.setDeviceId(pdh.getModificationDeviceId());
      // A user object with only the id set stands for the last modifier, so the restored record is
      // attributed to that user rather than to userId.
      SBUser usr = new SBUser("", "");
      usr.setUserId(pdh.getModificationUserId());
      pdh.setUsr(usr);
      
      // The RecycleBinId held in the response id is replaced by the original response id, so every
      // restored header is written under the same response.
      pdh.setResponseId(rspId);

      ResponsesSql.createResponseHeaderRecord(pdh, serv, lc);
      UCPostResponses.saveResponseData(pdh, serv, lc);
    }
    
  }

  /**
   * Looks up localized text by numeric id, filling in the given arguments.
   */
  private static String _T(int id, String[] data1) {
    return Language.getInstance().get(id, data1);
  }

}
