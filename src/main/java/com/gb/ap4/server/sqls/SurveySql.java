/*
 * Static JDBC routines that store, load, lock, publish and share surveys across the AP4_Survey,
 * AP4_SurveyHeader, AP4_SurveyData, AP4_SurveyPublishedData and AP4_Users2Survey tables through a
 * SqlServer the caller supplies. saveSurvey is the write path: it checks that the name is unique,
 * recomputes the logic flags, inserts or updates the survey and header rows, replaces the
 * data-model and device-set blobs stored in chunks of at most 7900 bytes, and commits. readSurvey
 * is the reverse path: it loads the header info first, then joins the ordered chunks by data type
 * and layout name and parses them back into a DataModel and DeviceSets. Published data is built
 * lazily: readPublishedData calls publishSurvey when no published rows exist, and a full save
 * deletes those rows so they are rebuilt. AP4_Survey rows are keyed by SurveyId, but data rows are
 * keyed by the header's SurveyRefId, so a Survey must carry both ids before its data is written or
 * read.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.ResizableIntArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.common.util.ArrayUtils;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.server.ServerException;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.SurveyNotFoundException;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.LCStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.SurveyExtraData;
import com.gb.ap4.types.TypesConstant;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds no state; every member is static and takes its SqlServer and LogClient as arguments.
 */
public class SurveySql
{

        /**
         * insertPublishedData stores the device type plus this value in DefaultLayout for a
         * default device set, so a default of type 25 becomes 100025. readPublishedData finds
         * defaults with ">= 100000", so device type codes must stay below this value or
         * non-default rows would match too.
         */
        static final int PUBLISH_DEFAULT_DEVICESET        = 100000;//if this constant added to device type - it is - default layout

 

    // surveys ******************************************************************
        
    // tags removed from device sets before publishing them for clients
    private static final int[] DEVICESET_NOT_REQIREDTAGS_FORCLIENT={213, 
                                                                    107, 
                                                                    108,
                                                                    295,
                                                                    123,
                                                                    375};
    /**
     * readSurvey reads every AP4_SurveyData row only in builder mode; each of the other five modes
     * adds "DataType=81", so only the data model is loaded and no device sets.
     */
    public static final int SURVEY_READMODE_BUILDER  = 0;
    public static final int SURVEY_READMODE_CLIENT   = 1;
    public static final int SURVEY_READMODE_WEB      = 2;
    public static final int SURVEY_READMODE_SSS      = 3;
    public static final int SURVEY_READMODE_EXTERNAL = 4;
    public static final int SURVEY_READMODE_DBI      = 5;
    
    public SurveySql()
    {
    }

    /**
     * saveSurvey
     *
     * @param usr SBUser
     * @param surv Survey
     * @param overwrite boolean
     * @param datamodelonly boolean
     * @param serv SqlServer
     * @param lc LogClient
     * @throws Exception
     * @return int
     */
    public static int saveSurvey(SBUser usr, Survey surv, boolean overwrite,
                                 boolean datamodelonly, SqlServer serv, LogClient lc) throws Exception
    {
        // Uses the current wall-clock time as the modification time written to the header.
        return saveSurvey(usr, surv, new DateTime(System.currentTimeMillis()),
                          overwrite, datamodelonly, serv, lc);
    }

    /**
     * Returns 153 after the commit, or 154 when it detects a concurrent change and writes nothing.
     * It throws when the name is taken by another survey of the client, the survey no longer
     * exists, or another user holds the lock. When datamodelonly is set, only data type 81 rows
     * are replaced and device sets, published data and user associations are left as they are.
     */
    public static int saveSurvey(SBUser usr, Survey surv,
                                 DateTime modificationTime,
                                 boolean overwrite, boolean datamodelonly,
                                 SqlServer serv, LogClient lc) throws Exception
    {
        boolean isNew = false;
        // Runs before the new/existing split, so a new survey (id -1) fails whenever any survey of
        // the same client already has this name.
        checkForUniqName(usr.getClientId(),surv.getId(),surv.getName(),serv,lc);

        // Flags are recomputed before any write, so both the insert and the name/flags comparison
        // further down see flags that match the current device sets.
        prepareLogicFlags(surv);
        if (surv.getId() == -1)
        { //new
            // The survey row must come first: it assigns the identity SurveyId that the header row
            // references, and the header insert then sets the reference id used for the data rows.
            createSurveyRecord(usr, surv, serv, lc);
                        
            createSurveyHeaderRecord(usr, surv, serv, lc);
            isNew = true;
        }
        else
        { //exists
            // Reads through AP4_SurveysView; a null result means the view has no row for this id.
            Survey existing = readSurveyInfo(surv.getId(), serv, lc);
            if (existing == null)
            {
                throw new Exception(_T(17));
            }

            // A survey with no lock passes; a locked one passes only when the caller's Survey
            // names the same locker.
            if ( (existing.getLockedBy() != null) &&
                !existing.getLockedBy().equals(surv.getLockedBy()))
            {
                throw new Exception(_T(25,
                            existing.getLockedBy()));
            }

            // Optimistic check: if the stored header has a modifier and either the modifier or the
            // timestamp differs from what the caller loaded, someone saved in between. The
            // caller's Survey receives the stored values, and 154 is returned before anything is
            // deleted or written.
            if (!overwrite && (existing.getModifiedBy() != null) &&
                (!existing.getModifiedBy().equals(surv.getModifiedBy()) ||
                 !existing.getModifiedOn().equals(surv.getModifiedOn())))
            {
                surv.setModifiedBy(existing.getModifiedBy());
                surv.setModifiedOn(existing.getModifiedOn());

                return 154;
            }
            
            // AP4_Survey is updated only when the name or the recomputed flags differ; the header
            // is always updated below.
            if (!existing.getName().equals(surv.getName())||
                 existing.getLogicFlags()!=surv.getLogicFlags())
            {
              changeSurveyNameFlags(surv, serv, lc);
            }
            // The Survey keeps the user name, while updateSurveyHeader writes the user id into
            // ModifiedBy.
            surv.setModifiedBy(usr.getUserName());
            surv.setModifiedOn(modificationTime);

            updateSurveyHeader(usr, surv, serv, lc);
        }

        if (!isNew)
        {
          // Old rows are removed before the new ones are inserted. With datamodelonly only type 81
          // rows go, which matches the later device-set loop being skipped, so device sets stay
          // intact.
          deletePreviousSurveyData(surv, datamodelonly, serv, lc);
          if (!datamodelonly) {
              deletePublishedData(surv, serv, lc);
          }
        }

        // The data model is written for both new and existing surveys, after any previous rows are
        // removed.
        saveSurveyDataModel(surv, serv, lc);

        if (!datamodelonly)
        {
            Iterator it = surv.getDeviceSetIterator();
            while (it.hasNext())
            {
                DeviceSet ds = (DeviceSet) it.next();
                saveSurveyDevicesSet(ds, surv, serv, lc);
            }
            
             // Adds the saving user's association only once, so repeated saves do not insert
             // duplicate AP4_Users2Survey rows.
             if (!isAssociationExists(usr.getUserId(), usr.getClientId(), surv.getId(), serv, lc)) {
                  saveUser2SurveyInfo(usr.getUserId(), usr.getClientId(), surv.getId(), 1, serv, lc);
            }
        }
        // The commit comes after every insert, delete and update above; the early return at 154
        // leaves before any write.
        serv.commit();

        return 153; //ok
    }
     
   
    /**
     * Clears the three device-layout flags and then sets one for each device type found; other
     * bits are kept. Example: device sets of types 24 and 968 leave the WIN32 and BB flags set and
     * the WINCE flag cleared, and types other than 24, 25 and 968 add nothing.
     */
    static void prepareLogicFlags(Survey s) {
        int flag=s.getLogicFlags();
        flag&=(~TypesConstant.LF_SURVEY_BBDEVICELAYOUT_EXISTS);
        flag&=(~TypesConstant.LF_SURVEY_WIN32DEVICELAYOUT_EXISTS);
        flag&=(~TypesConstant.LF_SURVEY_WINCEDEVICELAYOUT_EXISTS);
        
        // set one flag per device type present in the device sets
        Iterator it=s.getDeviceSetIterator();
        while(it.hasNext()) {
            DeviceSet ds = (DeviceSet) it.next();
            int deviceType=ds.getDeviceLayout().getPreviewDevice().getDeviceType();
            switch(deviceType){
            case 24:
              flag|=TypesConstant.LF_SURVEY_WIN32DEVICELAYOUT_EXISTS;
              break;
            case 25:
              flag|=TypesConstant.LF_SURVEY_WINCEDEVICELAYOUT_EXISTS;
              break;
            case 968:
              flag|=TypesConstant.LF_SURVEY_BBDEVICELAYOUT_EXISTS;
              break;
            default:
            }
        }      
        s.setLogicFlags(flag);
    }
    
    /**
     * Inserts with status 0, the name cut to 128 characters and the caller's lock value, then
     * stores the new identity in the Survey. getIdentFieldValue is read right after the insert on
     * the same server so that it returns this row's id.
     */
    private static void createSurveyRecord(SBUser usr, Survey surv, SqlServer serv, LogClient lc) throws
        Exception
    {
        String sql = "INSERT INTO AP4_Survey " + serv.getRowlockString() +
            "(SurveyName, SurveyStatus, SurveyLockedBy, LogicFlags, CreatedBy, CreatedOn, ClientId) " +
            "values(?,?,?,?,?,?,?)";

        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ps.setString(1, StrUtil.getLimitString(surv.getName(), 128));
        ps.setInt(2, 0);
        ps.setString(3, surv.getLockedBy());
        ps.setInt(4, surv.getLogicFlags());
        ps.setInt(5, usr.getUserId());
        ps.setTimestamp(6, surv.getCreatedOn().getTime());
        ps.setInt(7, usr.getClientId());
        ps.executeUpdate();
        ps.close();

        surv.setId(serv.getIdentFieldValue());
    }

    /**
     * Creates the active header (Active=1, Version=1) and stores its identity as the Survey's
     * reference id. ModifiedBy and ModifiedOn are both set to null unless the Survey has a
     * modifier and a real modification time; otherwise ModifiedBy holds the saving user's id.
     */
    private static void createSurveyHeaderRecord(SBUser usr, Survey surv,
                                                 SqlServer serv, LogClient lc) throws
        Exception
    {
        String sql = "INSERT INTO AP4_SurveyHeader  " + serv.getRowlockString() +
            "(SurveyId, Active, Version, ModifiedBy, ModifiedOn,Uin,ExtraData) " +
            "values (?,?,?,?,?,?,?)";

        DBPreparedStatement ps = serv.getPreparedStatement(sql);

        ps.setInt(1, surv.getId());
        ps.setInt(2, 1);
        ps.setInt(3, 1);
        if ( (surv.getModifiedBy() == null) ||
            (surv.getModifiedOn().isNoDateTime()))
        {
            ps.setNull(4, Types.INTEGER);
            ps.setNull(5, Types.TIMESTAMP);
        }
        else
        {
            ps.setInt(4, usr.getUserId());
            ps.setTimestamp(5, surv.getModifiedOn().getTime());
        }

        ps.setString(6, surv.getUin());
        ps.setString(7, surv.getExtraData().toString());

        ps.executeUpdate();
        ps.close();

        surv.setReferenceId(serv.getIdentFieldValue());
    }

    /**
     * Returns null when no row matches. With includeDeleted the query reads the base tables joined
     * on the active header instead of AP4_SurveysView. A null ModifiedBy becomes -1 before it is
     * resolved to a name, and CreatedBy and ModifiedBy ids are turned into user names through
     * UserSqls.
     */
    public static Survey readSurveyInfo(int surveyId, SqlServer serv,
                                        boolean includeDeleted, LogClient lc) throws Exception
    {
        String sql;
        String msg = "Load survey info for surveyId=" + surveyId +
                     ". Include deleted=" + includeDeleted;
        if (includeDeleted)
        {
          sql = "SELECT  AP4_Survey.SurveyId, AP4_SurveyHeader.SurveyRefId, AP4_Survey.SurveyName, AP4_Survey.SurveyStatus, " +
                  "AP4_Survey.SurveyLockedBy, AP4_Survey.CreatedBy, AP4_Survey.CreatedOn, AP4_SurveyHeader.Version, " +
                  "AP4_SurveyHeader.ModifiedBy, AP4_SurveyHeader.ModifiedOn, AP4_SurveyHeader.Uin, AP4_Survey.LogicFlags, " +
                  "AP4_SurveyHeader.ExtraData, AP4_Survey.ClientId, AP4_SurveyHeader.utf7only " +
                  "FROM AP4_Survey " +
                  "INNER JOIN AP4_SurveyHeader ON AP4_Survey.SurveyId = AP4_SurveyHeader.SurveyId " +
                  "WHERE (AP4_SurveyHeader.Active = 1) and AP4_Survey.SurveyId="+surveyId;
                  
        }
        else
        {
            sql = "SELECT SurveyRefId, SurveyName, SurveyStatus, SurveyLockedBy, LogicFlags, CreatedBy, CreatedOn," +
                 "Version, ModifiedBy, ModifiedOn, Uin, ExtraData,utf7only FROM AP4_SurveysView where " + "SurveyId="+surveyId;
        }
        Survey ret = new Survey(0);
        lc.log(3, msg);
        Statement st = serv.getStatement();
        ResultSet rs = st.executeQuery(sql);
        if (rs.next())
        {
            ret.setStatus(rs.getInt("SurveyStatus"));
            ret.setReferenceId(rs.getInt("SurveyRefId"));
            ret.setId(surveyId);
            ret.setName(rs.getString("SurveyName"));
            ret.setLockedBy(rs.getString("SurveyLockedBy"));
            ret.setLogicFlags(rs.getInt("LogicFlags"));
            ret.setVersion(rs.getInt("Version"));
            ret.setUin(rs.getString("Uin"));

            int createdBy = rs.getInt("CreatedBy");
            ret.setCreatedOn(new DateTime(rs.getTimestamp("CreatedOn").getTime()));

            int modifiedBy = rs.getInt("ModifiedBy");
            // wasNull must be checked right after getInt, because getInt returns 0 for a SQL NULL.
            if (rs.wasNull())
            {
                modifiedBy = -1;
            }
            ret.setModifiedOn(CommonSql.getDateTime(rs, "ModifiedOn"));
            ret.setExtraData(new SurveyExtraData(rs.getString("ExtraData")));
            
            // Any failure reading utf7only, for example a result without that column, leaves the
            // flag false; only "y" or "Y" sets it.
            try
            {
                String str = rs.getString("utf7only");
                ret.setOnlyUtf7( (str != null && str.equalsIgnoreCase("y")));
            }
            catch (Exception ex)
            {
                ret.setOnlyUtf7(false);
            }
           
            ret.setModifiedBy(UserSqls.getUserName(modifiedBy, serv, lc));
            ret.setCreatedBy(UserSqls.getUserName(createdBy, serv, lc));
            // Copies the stored logic flags into the survey's property store so they match the
            // flags just read.
            ret.getPropertyStore().setFlagsProperties(0, 0, ret.getLogicFlags());
        }
        else
        {
            ret = null;
        }
        rs.close();
        st.close();
        lc.log(3, msg + " done.");

        return ret;
    }
    
    public static Survey readSurveyInfo(int surveyId, SqlServer serv, LogClient lc) throws Exception
    {
       return readSurveyInfo( surveyId,  serv, false,lc);
     }

    public static Survey readSurvey(String surveyUin, SqlServer serv,
                                    LogClient lc) throws Exception
    {
        // Mode 0 is SURVEY_READMODE_BUILDER, so this overload loads the data model and all device
        // sets.
        return readSurvey(surveyUin, 0, serv, lc);
    }

    public static Survey readSurvey(String surveyUin, int mode, SqlServer serv,
                                    LogClient lc) throws Exception
    {
        // An unknown UIN throws from readSurveyId before any survey data is read.
        return readSurvey(readSurveyId(surveyUin, serv, lc), mode, serv, lc);
    }

    /**
     * Resolves a UIN to its SurveyId from the first matching header row. It throws a localized
     * message when no row matches, closing the result set and statement first.
     */
    public static int readSurveyId(String surveyUin, SqlServer serv,
                                   LogClient lc) throws Exception
    {
        String sql = "SELECT SurveyId FROM AP4_SurveyHeader where UIN=?";
        int surveyId = -1;

        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ps.setString(1, surveyUin);

        ResultSet rs = ps.executeGet();
        if (rs.next())
        {
            surveyId = rs.getInt(1);
        }
        else
        {
            rs.close();
            ps.close();

            throw new Exception(_T(26,
                                   surveyUin));
        }

        rs.close();
        ps.close();
        return surveyId;
    }

    /**
     * Updates the header row identified by the Survey's reference id, so the caller's Survey must
     * carry the reference id it was loaded with. A no-date modification time sets both ModifiedBy
     * and ModifiedOn to null; otherwise the saving user's id and the timestamp are written.
     */
    private static void updateSurveyHeader(SBUser usr, Survey surv,
                                           SqlServer serv, LogClient lc) throws
        Exception
    {
        String sql = "UPDATE AP4_SurveyHeader " + serv.getRowlockString() +
            " SET ModifiedBy=?, ModifiedOn=?, ExtraData=? WHERE SurveyRefId=?";

        DBPreparedStatement ps = serv.getPreparedStatement(sql);

        if (surv.getModifiedOn().isNoDateTime())
        {
            ps.setNull(1, Types.INTEGER);
            ps.setNull(2, Types.TIMESTAMP);
        }
        else
        {
            ps.setInt(1, usr.getUserId());
            ps.setTimestamp(2, surv.getModifiedOn().getTime());

        }

        ps.setString(3, surv.getExtraData().toString());
        ps.setInt(4, surv.getReferenceId());
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Removes all data rows of the survey's reference id, or only the data-model rows (type 81)
     * when datamodelonly is set. The row count is logged.
     */
    private static void deletePreviousSurveyData(Survey surv,
                                                 boolean datamodelonly,
                                                 SqlServer serv,
                                                 LogClient lc) throws Exception
    {
        String sql = "";
        String msg = "Delete previous survey data for surveyRefId=" +
            surv.getReferenceId();

        sql = "delete from AP4_SurveyData " + serv.getRowlockString() +
            " where SurveyRefId=" + surv.getReferenceId();

        if (datamodelonly)
        {
            sql = sql + " and DataType=81";
        }

        DBPreparedStatement st = serv.getPreparedStatement(sql);
        lc.log(3, msg);

        int rc = st.executeUpdate();
        st.close();

        lc.log(3, msg + " done. RowCount=" + rc);
    }

    /**
     * Serializes the data model to binary Bxml and inserts it as type 81 rows in one batch.
     * Example: 20000 bytes become three rows of 7900, 7900 and 4200 bytes, and readSurvey joins
     * them again in id order. An empty model adds no rows.
     */
    private static void saveSurveyDataModel(Survey surv, SqlServer serv,
                                            LogClient lc) throws Exception
    {
        String msg = "Insert datamodel data for SurveyRefId=" +
            surv.getReferenceId();

        byte[] data = surv.getDataModel().getBxml(null, null).getBinary(null).
            getRealData();
        String sql = "INSERT INTO AP4_SurveyData " + serv.getRowlockString() +
            " (SurveyRefId, DataType, Data) values (?,?,?)";

        DBPreparedStatement st = serv.getPreparedStatement(sql);
        lc.log(3, msg);

        // data is stored in chunks of at most 7900 bytes
        int offset = 0;
        int len;
        while (offset < data.length)
        {
            st.setInt(1, surv.getReferenceId());
            st.setInt(2, 81);

            len = NumberUtil.min(7900,
                                 data.length - offset);
            if (len == 0)
            {
                break;
            }

            byte[] tmpdata = new byte[len];
            System.arraycopy(data, offset, tmpdata, 0, len);
            st.setBytes(3, tmpdata);

            st.addBatch();
            offset += len;
        }
        
        // The logged count is the sum of the per-statement update counts returned by the batch.
        int[] rc = st.executeBatch();
        st.close();

        lc.log(3,
               msg + " done. RowCount=" + ArrayUtils.sum(rc));
    }

    /**
     * Writes one device set as type 93 rows with the same chunking as the data model. Every chunk
     * repeats the layout name, cut to 32 characters, and the default flag (1 or 0), because
     * readSurvey groups chunks by type and layout name.
     */
    private static void saveSurveyDevicesSet(DeviceSet ds, Survey surv,
                                             SqlServer serv, LogClient lc) throws
        Exception
    {
        String msg = "Insert deviceset data for SurveyRefId=" +
            surv.getReferenceId();

        String sql = "INSERT INTO AP4_SurveyData " + serv.getRowlockString() +
            " (SurveyRefId, DataType, Data,LayoutName,DefaultLayout) values (?,?,?,?,?)";
        int len;

        byte[] data = ds.getBxml(null, null).getBinary(null).getRealData();
        lc.log(3, msg);

        DBPreparedStatement st = serv.getPreparedStatement(sql);

        int offset = 0;
        while (offset < data.length)
        {
            st.setInt(1, surv.getReferenceId());
            st.setInt(2, 93);
            len = NumberUtil.min(7900,
                                 data.length - offset);
            if (len == 0)
            {
                break;
            }
            byte[] tmpdata = new byte[len];
            System.arraycopy(data, offset, tmpdata, 0, len);

            st.setBytes(3, tmpdata);
            st.setString(4, StrUtil.getLimitString(ds.getDeviceLayout().getLayoutName(), 32));
            st.setInt(5, ds.getDefault() ? 1 : 0);

            st.addBatch();
            offset += len;
        }
        int[] rc = st.executeBatch();

        st.close();

        lc.log(3,
               msg + " done. RowCount=" + ArrayUtils.sum(rc));
    }

    /**
     * surveyIds is a comma-separated id list placed directly inside "IN (...)". Null or empty
     * returns an empty Vector before any query runs. The returned Surveys carry only id and name.
     */
    public static Vector getSurveyList(String surveyIds, SqlServer serv,
                                       LogClient lc) throws Exception
    {
        Vector ret = new Vector();
        String sql = "Select SurveyName,SurveyId from AP4_Survey where SurveyId in (" +
            surveyIds + ")";
        Survey s;

        if (surveyIds == null || surveyIds.length() == 0)
        {
            return ret;
        }

        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ResultSet rs = ps.executeGet();

        while (rs.next())
        {
            s = new Survey(0);
            s.setId(rs.getInt("SurveyId"));
            s.setName(rs.getString("SurveyName"));
            ret.add(s);
        }

        rs.close();
        ps.close();
        return ret;
    }

    /**
     * Loads full header info for the listed ids from AP4_SurveysView, ordered by name. Null or
     * empty input returns an empty Vector. Unlike readSurveyInfo, CreatedBy and ModifiedBy are
     * taken as the strings the view returns, with a null ModifiedBy stored as "" and a null
     * ModifiedOn as NO_DATETIME.
     */
    public static Vector getSurveyList(String surveyIds, SBUser usr,
                                       SqlServer serv, LogClient lc) throws
        Exception
    {
        String msg = "Load survey list for user " + usr.getUserName() +
            " id=" + usr.getUserId();
        Vector ret = new Vector();
        String sql="SELECT distinct(AP4_SurveysView.SurveyId), SurveyRefId, SurveyName, SurveyStatus, SurveyLockedBy, " +
                   "LogicFlags, CreatedBy, CreatedOn, Version, ModifiedBy, ModifiedOn, ExtraData, Uin FROM AP4_SurveysView " +
                   "where AP4_SurveysView.SurveyId in ("+surveyIds+") order by SurveyName";
                          
       if ((surveyIds == null) || (surveyIds.length()==0))
       {
           return ret;
       }
        // The cast requires getStatement to return an LCStatement; any other type throws
        // ClassCastException.
        LCStatement st = (LCStatement)serv.getStatement();
        lc.log(3, msg);

        ResultSet rs = st.executeQuery(sql);

        Survey survey;
        String str;
        Timestamp ts;

        while (rs.next())
        {
            survey = new Survey(0);

            survey.setId(rs.getInt("SurveyId"));
            survey.setReferenceId(rs.getInt("SurveyRefId"));
            survey.setName(rs.getString("SurveyName"));
            survey.setStatus(rs.getInt("SurveyStatus"));
            survey.setLockedBy(rs.getString("SurveyLockedBy"));
            survey.setLogicFlags(rs.getInt("LogicFlags"));
            survey.setVersion(rs.getInt("Version"));
            survey.setCreatedBy(rs.getString("CreatedBy"));
            survey.setCreatedOn(new DateTime(rs.getTimestamp("CreatedOn").
                getTime()));

            str = rs.getString("ModifiedBy");
            survey.setModifiedBy(str == null ? "" : str);

            ts = rs.getTimestamp("ModifiedOn");
            if (ts == null)
            {
                survey.setModifiedOn(DateTime.NO_DATETIME);
            }
            else
            {
                survey.setModifiedOn(new DateTime(ts.getTime()));
            }
            survey.setExtraData(new SurveyExtraData(rs.getString("ExtraData")));
            survey.setUin(rs.getString("Uin"));

            ret.add(survey);

        }

        rs.close();
        st.close();

        lc.log(3, msg + " done. RowCount=" + ret.size());

        return ret;
    }

    public static Survey readSurvey(int surveyId, int readMode, SqlServer serv,
                                    LogClient lc) throws Exception
    {
        // Reads with the SCE_CLIENT conversion environment as the target encoding.
        return readSurvey(surveyId, readMode, serv, lc, StrConversionEnv.SCE_CLIENT);
    }

    public static Survey readSurvey(int surveyId, int readMode, SqlServer serv,
                                    LogClient lc,
                                    StrConversionEnv env2read) throws Exception
    {
        // A missing survey becomes SurveyNotFoundException here, unlike readSurveyInfo, which
        // returns null.
        Survey s = readSurveyInfo(surveyId, serv, lc);
        if (s == null)
        {
            throw new SurveyNotFoundException(surveyId);
        }

        return readSurvey(s, readMode, serv, lc,env2read);
    }

    /**
     * readSurvey
     *
     * @param s Survey
     * @param readMode 0-all data, other read modes-data model only
     * @param serv SqlServer
     * @param lc LogClient
     * @throws Exception
     * @return Survey
     */
    public static Survey readSurvey(Survey s, int readMode, SqlServer serv,
                                    LogClient lc,
                                    StrConversionEnv env2read) throws Exception
    {
        String msg = "Read survey with id=" + s.getId() + " and referenceid=" +
            s.getReferenceId();
        int dataType = -1;
        int newDataType = -1;
        String layoutName = "";
        String newLayoutName;
        byte[] data;
        // The initial capacity of 23700 bytes equals three full 7900-byte chunks; the buffer grows
        // if more are appended.
        ResizableByteArray rba = new ResizableByteArray(23700);

        lc.log(3, msg);
        StrConversionEnv env = s.getExtraData().getStrConversionEnv();
        if (!env.isDefault())
        {
            lc.log(1, "Survey with nondefault encoding: "+ env.getEncodingName());
            s.getExtraData().setSbEncoding(env2read.getEncodingName());
            s.getExtraData().setSbOldEncoding(env.getEncodingName());
        }
        
        String sql =
            "SELECT DataType, LayoutName, Data,DefaultLayout FROM AP4_SurveyData where SurveyRefId=" +
            s.getReferenceId();

        // Every mode except builder limits the query to data-model rows.
        if (readMode == SURVEY_READMODE_WEB ||
            readMode == SURVEY_READMODE_CLIENT ||
            readMode == SURVEY_READMODE_SSS ||
            readMode == SURVEY_READMODE_EXTERNAL||
            readMode == SURVEY_READMODE_DBI)
        {
            sql = sql + " and DataType=81";
        }

        // Ordering by id returns the chunks in insert order, which the concatenation below relies
        // on.
        sql += " order by id";

        Statement st = serv.getStatement();
        ResultSet rs = st.executeQuery(sql);

        // consecutive chunks of the same data type and layout are joined before parsing
        while (rs.next())
        {
            newDataType = rs.getInt("DataType");

            newLayoutName = rs.getString("LayoutName");
            if (newLayoutName == null)
            {
                newLayoutName = "";
            }
            data = rs.getBytes("Data");

            // A change of type or layout name flushes the buffer collected so far. Example: rows
            // (81,""), (81,""), (93,"A"), (93,"B") give a model from the first two rows, device
            // set A here, and device set B after the loop. Consecutive device-set rows with equal
            // layout names are joined into one buffer.
            if ( (dataType != -1) &&
                ( (newDataType != dataType) ||
                 (!layoutName.equals(newLayoutName))))
            {
                readSurveyFillData(s, dataType, rba.getRealData(),env, lc);
                rba = new ResizableByteArray(23700);
            }

            dataType = newDataType;
            layoutName = newLayoutName;
            rba.append(data);
        } //rs

        // Flushes the last group. When no rows were returned, dataType is still -1 and
        // readSurveyFillData does nothing.
        readSurveyFillData(s, dataType, rba.getRealData(),env, lc);
        st.close();
        rs.close();

        lc.log(3, msg + " done.");

        return s;
    }

    /**
     * Parses one joined buffer: type 81 replaces the data model, type 93 adds a device set, and
     * any other type is ignored.
     */
    private static void readSurveyFillData(Survey s, int dataType,
                                           byte[] data, StrConversionEnv env,
                                           LogClient lc) throws Exception
    {
        BxmlElement el;
        DeviceSet ds;

        switch (dataType)
        {
            case 81:
                el = BxmlElement.parseBinary(data, 0, data.length);
                s.setDataModel(new DataModel(s, el,env));
                break;
            case 93:
                ds = new DeviceSet(s, BxmlElement.parseBinary(data, 0,
                    data.length),env);
                s.addDeviceSet(ds);
                break;
            default:
        }
    }

    /**
     * Sets the lock only if the survey is unlocked and the header's ModifiedOn still equals modon,
     * so the caller must hold the latest saved version. If no row is updated, the lock fails with
     * a localized exception after the commit.
     */
    public static void lockSurvey(SBUser usr, int surveyId, DateTime modon,
                                  SqlServer serv, LogClient lc) throws Exception
    {
        String msg = "Lock survey for surveyid=" + surveyId;

        String sql =
            "UPDATE AP4_Survey " + serv.getRowlockString() +
            " SET SurveyLockedBy=? WHERE SurveyLockedBy is null " +
            " and SurveyId=(" + " select SurveyId from AP4_SurveyHeader where surveyid=? and modifiedon";
        // A comparison with "= NULL" never matches in SQL, so an unsaved (no-date) version is
        // matched with "IS NULL", and the third parameter is bound only in the other case.
        if (modon.isNoDateTime())
        {
            sql += " is null";
        }
        else
        {
            sql += "=?";
        }

        sql += ")";

        lc.log(3, msg);
        DBPreparedStatement st = serv.getPreparedStatement(sql);
        st.setString(1, usr.getUserName());
        st.setInt(2, surveyId);
        if (!modon.isNoDateTime())
        {
            st.setTimestamp(3, new Timestamp(modon.getTime()));
        }

        int rc = st.executeUpdate();
        serv.commit();
        st.close();

        if (rc == 0)
        {
            throw new Exception(_T(21));
        }
    }

    /**
     * Clears the lock only when it is held by this user name. Otherwise no row changes and the
     * same exception as a failed lock is thrown after the commit.
     */
    public static void unlockSurvey(SBUser usr, int surveyId, SqlServer serv,
                                    LogClient lc) throws Exception
    {
        String msg = "UnLock survey for surveyid=" + surveyId;

        String sql = "UPDATE AP4_Survey " + serv.getRowlockString() +
            " SET SurveyLockedBy=? WHERE SurveyId=? and SurveyLockedBy=?";

        lc.log(3, msg);
        DBPreparedStatement st = serv.getPreparedStatement(sql);

        st.setNull(1, Types.VARCHAR);
        st.setInt(2, surveyId);
        st.setString(3, usr.getUserName());
        int rc = st.executeUpdate();
        serv.commit();
        st.close();

        if (rc == 0)
        {
            throw new Exception(_T(21));
        }
    }

    /**
     * Writes the Survey's current name and logic flags to its AP4_Survey row without committing;
     * saveSurvey commits later.
     */
    private static void changeSurveyNameFlags(Survey s,
                                               SqlServer serv,
                                               LogClient lc) throws Exception
    {
        String msg = "Change survey name and flags for surveyid=" + s.getId();

        String sql = "UPDATE AP4_Survey " + serv.getRowlockString() +
            " SET SurveyName=?,LogicFlags=? WHERE SurveyId=?";

        lc.log(3, msg);
        DBPreparedStatement st = serv.getPreparedStatement(sql);

        st.setString(1, s.getName());
        st.setInt(2, s.getLogicFlags());
        st.setInt(3, s.getId());

        st.executeUpdate();

        st.close();
    }
    

    /**
     * Removes every published row of the reference id. The next readPublishedData then finds
     * nothing and publishes again.
     */
    public static void deletePublishedData(Survey surv,
                                           SqlServer serv,
                                           LogClient lc) throws Exception
    {
        String sql = "";
        String msg = "Delete published survey data for surveyRefId=" +
            surv.getReferenceId();

        sql = "delete from AP4_SurveyPublishedData " + serv.getRowlockString() +
            " where SurveyRefId=" + surv.getReferenceId();
        DBPreparedStatement st = serv.getPreparedStatement(sql);

        lc.log(3, msg);

        int rc = st.executeUpdate();
        st.close();

        lc.log(3, msg + " done. RowCount=" + rc);
    }

    /**
     * Publishes on demand when the survey has no published rows and returns that result. An empty
     * or null layout name returns the default layout for the device type. A named layout falls
     * back to the default when it has no rows. The result is null when nothing matches.
     */
    public static ResizableByteArray readPublishedData(Survey s, SBUser usr, String layoutName,
                                        SqlServer serv, LogClient lc, StrConversionEnv env2read, int deviceType) throws Exception {

            String msg = "Read published data for surveyid=" + s.getId() +
                " and layoutname=" +
                layoutName;

            if (!isPublishedDataExists(s, serv, lc)) {
                return publishSurvey(s,usr, layoutName, serv, lc, env2read);
            }

            lc.log(3, msg);

            if (layoutName == null || layoutName.length() == 0) {
                return readPublishedData(s.getReferenceId(), layoutName, true,deviceType, serv, lc);
            }
            else
            {

                ResizableByteArray ret = readPublishedData(s.getReferenceId(), layoutName, false, deviceType,serv, lc);
                if (ret == null) {
                    ret = readPublishedData(s.getReferenceId(), layoutName, true, deviceType,serv,lc);
                }
                lc.log(3, msg + " done");
                return ret;
            }
        }

        /**
         * Joins the chunks of one published layout in id order, or returns null when no bytes are
         * found. Default lookup for device type 968 matches exactly 100968. Every other type
         * matches any row of 100000 or more, including a 968 default, and all matching rows are
         * appended together.
         */
        private static ResizableByteArray readPublishedData(int refId,
                String layoutName, boolean isDefault, int deviceType, SqlServer serv, LogClient lc)
                throws Exception {
            String sql =
                    "SELECT Data FROM AP4_SurveyPublishedData where SurveyRefId=? ";

            ResizableByteArray rba = new ResizableByteArray(4096);

            if (isDefault) {
               // device type 968 has its own default layout
               if (deviceType==968)
                {
                    sql = sql +
                          " and  DefaultLayout="+(968+PUBLISH_DEFAULT_DEVICESET);
                }
                else
                {
                    sql = sql +
                          " and  DefaultLayout>=" + PUBLISH_DEFAULT_DEVICESET;
                }
            }
            else {
                sql = sql + " and LayoutName=?";
            }

            sql += " order by id";

            DBPreparedStatement ps = serv.getPreparedStatement(sql);
            ps.setInt(1, refId);
            if (!isDefault)
            {
                ps.setString(2, layoutName);

            }
            ResultSet rs = ps.executeGet();

            while (rs.next()) {
                rba.append(rs.getBytes(1));
            }
            rs.close();
            ps.close();

            if (rba.getDataSize() == 0) {
                return null;
            }
            else {
                return rba;
            }
        }

    /**
     * Reloads all data into s (mode 0; the returned s2 is s itself), then for each device set
     * builds the client form: mapping, Bxml in env2read's encoding, the listed tags removed, and
     * binary output. It stores each one and commits once. It returns the named layout's bytes if
     * found, otherwise the last default set's bytes, otherwise null. Any failure rolls back and
     * rethrows as a localized message.
     */
    public static ResizableByteArray publishSurvey(Survey s, SBUser usr, String layoutName,SqlServer serv,
                                                  LogClient lc, StrConversionEnv env2read) throws Exception
    {
        Survey s2 = readSurvey(s, 0, serv,lc,env2read);
        DeviceSet ds;
        Iterator it = s2.getDeviceSetIterator();

        ResizableByteArray ret = null;
        ResizableByteArray rba;
        ResizableByteArray defaultrba = null;
        try {
            while (it.hasNext()) {
                ds = (DeviceSet) it.next();
                SurveyPublishing.prepublishMapping(ds);
                BxmlElement el = ds.getBxml(null, env2read);
                
                BxmlUtil.removeNotRequiredTags(el,DEVICESET_NOT_REQIREDTAGS_FORCLIENT);
                
                rba = el.getBinary(null);

                insertPublishedData(s, ds, rba, serv, lc);

                if (ds.getDefault()) {
                    defaultrba = rba;
                }

                // Names are compared exactly here, while the stored name is cut to 32 characters.
                if (layoutName != null && layoutName.length() != 0 &&
                    ds.getDeviceLayout().getLayoutName().equals(layoutName)) {
                    ret = rba;
                }
            }
            serv.commit();
        }
        catch (Exception ex) {
            serv.rollback();
            throw new Exception(_T(29,
                                   ex.getMessage()));
        }

        if (ret == null) {
            return defaultrba;
        }
        else {
            return ret;
        }
    }

    /**
     * Stores one published device set in 7900-byte chunks without committing. DefaultLayout holds
     * the device type, plus 100000 when the set is the default: a default type 25 set is stored as
     * 100025 and a non-default 968 set as 968. The flag is computed per chunk but is the same for
     * all chunks.
     */
    public static void insertPublishedData(Survey s, DeviceSet ds,
                                           ResizableByteArray rba,
                                           SqlServer serv,
                                           LogClient lc) throws Exception
    {
        String msg = "Insert published survey data for SurveyRefId=" +
            s.getReferenceId() + " and layoutName=" +
            ds.getDeviceLayout().getLayoutName();

        byte[] data = rba.getRealData();
        String sql =
            "INSERT INTO AP4_SurveyPublishedData " + serv.getRowlockString() +
            " (SurveyRefId, LayoutName, DefaultLayout, Data) values (?,?,?,?)";
        int len;

        DBPreparedStatement st = serv.getPreparedStatement(sql);
        lc.log(3, msg);

        int offset = 0;
        while (offset < data.length)
        {
            st.setInt(1, s.getReferenceId());
            st.setString(2, StrUtil.getLimitString(ds.getDeviceLayout().getLayoutName(), 32));
            int defaultLayoutFlag = ds.getDeviceLayout().getPreviewDevice().getDeviceType();
            if (ds.getDefault())
            {
                defaultLayoutFlag += PUBLISH_DEFAULT_DEVICESET;
            }
            st.setInt(3, defaultLayoutFlag);

            len = NumberUtil.min(7900,
                                 data.length - offset);
            if (len == 0)
            {
                break;
            }
            byte[] tmpdata = new byte[len];
            System.arraycopy(data, offset, tmpdata, 0, len);

            st.setBytes(4, tmpdata);

            st.addBatch();
            offset += len;
        }
        st.executeBatch();
        st.close();

        lc.log(3, msg + " done.");
    }

    /**
     * True when at least one published row exists for the reference id, for any layout.
     */
    private static boolean isPublishedDataExists(Survey s, SqlServer serv,
                                                 LogClient lc) throws Exception
    {
        String msg = "Is published data for surveyid=" + s.getId() +
            " and referenceid=" +
            s.getReferenceId() + " exists?";
        boolean ret;

        String sql =
            "select LayoutName from AP4_SurveyPublishedData where SurveyRefId=" +
            s.getReferenceId();

        lc.log(3, msg);
        Statement st = serv.getStatement();
        ResultSet rs = st.executeQuery(sql);
        ret = rs.next();
        rs.close();
        st.close();

        lc.log(3, msg + " done. Result=" + ret);
        return ret;

    }
    
    /**
     * Throws when the client already has a survey with this name under a different id. Only the
     * first matching row is checked, and the match uses the database's string comparison. Example:
     * saving new survey -1 as a name held by survey 12 throws, while saving survey 12 itself
     * passes.
     */
    private static void checkForUniqName(int clientId, int surveyId, String surveyName,
                                            SqlServer serv, LogClient lc)throws Exception {
        boolean isExists=false;
        int dbid=-1;
        String sql = "select surveyid from AP4_Survey where surveyname=? and clientid=?";
            
        String msg = "Check for uniq survey name: ClientId="+clientId+" SurveyId="+surveyId+" Name='"+surveyName+"'";
            
        lc.log(3, msg);

        DBPreparedStatement ps = serv.getPreparedStatement(sql);

        ps.setString(1,surveyName);
        ps.setInt(2,clientId);
                                

        ResultSet rs = ps.executeGet();
        if(rs.next()){
            isExists=true;
            dbid=rs.getInt(1);
        }
        ps.close();
        rs.close();
        lc.log(3, " done. Name exists="+isExists);
        if (isExists&&(dbid!=surveyId)) {
            throw new Exception(_T(30,surveyName));
        }
    }

    /**
     * Lists only associations with sync=1. It also puts each of those ids whose SyncData is
     * nonzero into dataSyncSurveyIds, keyed and valued by the id.
     */
    public static String getSurveyList4Execute(SBUser usr,
                                               Hashtable dataSyncSurveyIds,
                                               SqlServer serv, LogClient lc) throws
        Exception
    {
        return getSurveyListInternal(usr.getUserId(), true, dataSyncSurveyIds, serv, lc);
    }

    /**
     * Lists all associated surveys regardless of sync and collects no data-sync ids.
     */
    public static String getSurveyList4Builder(SBUser usr,
                                               SqlServer serv, LogClient lc) throws Exception {
        return getSurveyListInternal(usr.getUserId(), false, null, serv, lc);
    }

    /**
     * Returns the user's associated survey ids as a comma-separated string in ascending order,
     * each id once. Example: rows (3,0), (5,1), (5,0) give "3,5" and add 5 to the map. Only the
     * first row seen for an id counts toward SyncData, and the database does not guarantee the
     * order of rows with the same id.
     */
    private static String getSurveyListInternal(int userId, boolean synchronize,
                                                Hashtable dataSyncSurveyIds,
                                                SqlServer serv, LogClient lc) throws
        Exception
    {

        Hashtable<Integer, Integer> survht = new Hashtable<Integer, Integer>();
        StringBuffer sb = new StringBuffer(1024);
        int id;
        int syncdata;

        String sql =
            "SELECT SurveyId,SyncData FROM AP4_Users2Survey where userid=? ";

        if (synchronize)
        {
            sql += " and sync=1";
        }

        sql += " order by SurveyId";
        DBPreparedStatement ps = serv.getPreparedStatement(sql);

        ps.setInt(1, userId);

        ResultSet rs = ps.executeGet();

        while (rs.next())
        {
            id = rs.getInt(1);
            syncdata = rs.getInt(2);

            Integer key = new Integer(id);

            if (survht.get(key) != null)
            {
                continue; //protect from duplicates
            }
            survht.put(key, key);

            if (sb.length() != 0)
            {
                sb.append(',');
            }

            sb.append(String.valueOf(id));

            if (syncdata != 0 && dataSyncSurveyIds!=null){
                dataSyncSurveyIds.put(key, key);
            }
        }
        rs.close();
        ps.close();

        return sb.toString();
       }

    /**
     * Returns, as a comma-separated string, every survey id for a system admin, the ids of the
     * user's client for a client admin, and the user's associated ids for anyone else. No matching
     * rows give "".
     */
    public static String getSurveyList4Search(SBUser usr,
                                              SqlServer serv, LogClient lc) throws Exception
    {
        StringBuffer sb = new StringBuffer(1024);
        int id;
        String sql;

        if (usr.isUserSystemAdmin())
        {
            sql = "select surveyid from AP4_Survey order by surveyid";
        }
        else
        {
            if (usr.isUserClientAdmin())
            {
                sql = "select surveyid from AP4_Survey where clientid=" + usr.getClientId();
            }
            else
            {
                sql = "SELECT distinct SurveyId FROM AP4_Users2Survey where userid=" + usr.getUserId();
            }
        }

        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ResultSet rs = ps.executeGet();

        while (rs.next())
        {
            id = rs.getInt(1);

            if (sb.length() != 0)
            {
                sb.append(',');
            }

            sb.append(String.valueOf(id));
        }

        rs.close();
        ps.close();

        return sb.toString();
    }

    /**
     * Refuses (PermissionDenied) a survey that is not among those getSurveyList4Search gives the user.
     */
    public static void checkSurveyAccess(SBUser usr, int surveyId, SqlServer serv, LogClient lc) throws Exception
    {
        // Wrapping both sides in commas avoids partial matches: for "3,12", the text ",3,12,"
        // contains ",12," but not ",1,". An empty list becomes ",," and denies every id.
        if (("," + getSurveyList4Search(usr, serv, lc) + ",").indexOf("," + surveyId + ",") == -1)
        {
            throw new ServerException("Permission denied for survey " + surveyId, 214);
        }
    }

    /**
     * Adds one association row with SyncData always set to 1, without checking for an existing row
     * and without committing.
     */
    public static void saveUser2SurveyInfo(int userId, int clientId,
                                           int surveyId, int sync,
                                           SqlServer serv, LogClient lc) throws
        Exception
    {
        String sql =
            "INSERT INTO AP4_Users2Survey " + serv.getRowlockString() +
            " (ClientId,UserId,SurveyId,Sync,SyncData) VALUES(?,?,?,?,?)";
        String msg = "Insert new record into AP4_Users2Survey for usr=" +
            userId + " and surveyId=" + surveyId;
        int rc = 0;

        DBPreparedStatement st = serv.getPreparedStatement(sql);
        lc.log(3, msg);

        st.setInt(1, clientId);
        st.setInt(2, userId);
        st.setInt(3, surveyId);
        st.setInt(4, sync);
        st.setInt(5, 1);

        rc = st.executeUpdate();
        st.close();

        lc.log(3, msg + " done. RowCount=" + rc);
    }
    
    public static boolean isAssociationExists(int userId, int clientId,
                                           int surveyId, SqlServer serv,
                                           LogClient lc) throws Exception {
        // True when at least one association row exists for this user and survey.
        String sql = "select  Sync from AP4_Users2Survey where UserId="+userId +" and SurveyId="+surveyId;

        Statement st = serv.getStatement();
        ResultSet rs=st.executeQuery(sql);
        boolean ret=rs.next();
        rs.close();
        st.close();
        return ret;
    }   
    /**
     * Returns the user id of each matching association row in query order, so a user linked twice
     * appears twice. With only4sync, only rows with sync=1 count.
     */
    public static int[] getAllUsersAssociated2Survey(int surveyId,
                                          boolean only4sync,
                                          SqlServer serv,
                                          LogClient lc) throws Exception
    {
        ResizableIntArray ria = new ResizableIntArray(16);

        String sql = "select ClientId, UserId from AP4_Users2Survey where SurveyId=?";

        if (only4sync)
        {
            sql+=" and sync=1";
        }

        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ps.setInt(1,surveyId);
        ResultSet rs = ps.executeGet();
        while (rs.next())
        {
            ria.append(rs.getInt(2));
        }

        rs.close();
        ps.close();

        return ria.getRealData();
    }

    /**
     * Deletes every user association of the survey without committing.
     */
    public static void removeSurveyAssociation(int surveyId, SqlServer serv,
                                              LogClient lc) throws Exception
   {
        String sql = "delete from AP4_Users2Survey where surveyid=?";
        lc.log(4,
               "Removing User2Survey associations for surveyid=" + surveyId);
        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ps.setInt(1, surveyId);
        ps.executeUpdate();
        ps.close();
    }
     
    /**
     * Looks up localized message text by id from the Language singleton; the second overload
     * passes data as the single substitution argument.
     */
    private static String _T(int id)
    {
       return Language.getInstance().get(id, null);
    }    
    private static String _T(int id, String data)
    {
       return Language.getInstance().get(id, new String[]{data});
    }    
}
