/*
 * Stores and reads survey subscriptions, where each subscription row links a user to a survey and
 * also records a packet circle id and a response id. When a response is stored,
 * putRecord2Subscription queues its id in AP4_Subscription2Response for every subscription to that
 * survey held by other users. getAvailableDataList reads that queue back as BXML elements, and the
 * removeRecordFromSubscription methods clear it. getResponseIdByPacketCircleId and
 * updatePacketCircleId work on the same subscription row's packet circle id and response id. Every
 * method is static and uses the caller's SqlServer, committing itself only where it calls
 * serv.commit().
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.language.Language;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.SubscriptionNotFoundException;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ESSql
{

/**
 * Returns the existing id when getSubscriptionId finds a row, so repeated calls do not insert a
 * second subscription. Otherwise it inserts a row and returns the id from
 * serv.getIdentFieldValue(), read after the insert and before the commit. On failure it rolls back
 * and rethrows.
 */
public static int subscribe(int surveyId,SBUser  usr,SqlServer serv,LogClient  lc)
                              throws Exception{
    String sql="INSERT INTO AP4_Subscription "+ serv.getRowlockString() +
        		" (UserId, SurveyId) VALUES(?,?)";
    int ret=-1;
    lc.log(3,"Subscribe for "+usr+" and surveyid="+surveyId);
    ret=getSubscriptionId(surveyId,usr,serv,lc);
    if(ret!=-1){
        lc.log(3,"Already subscribed. ID="+ret);
        return ret;
    }
    DBPreparedStatement ps=serv.getPreparedStatement(sql);
    ps.setInt(1,usr.getUserId());
    ps.setInt(2,surveyId);
    try{
        ps.executeUpdate();
        ps.close();
        ret=serv.getIdentFieldValue();
        serv.commit();
    }catch (Exception  ex){
        serv.rollback();
        ps.close();
        throw ex;
    }
    lc.log(3,"New subscriptioId="+ret);
    return ret;

}

/**
 * Returns the SubscriptionId of the first row found for this user and survey, or -1 when there is
 * none; subscribe relies on that -1.
 */
public static int getSubscriptionId(int surveyId,SBUser  usr,
                            SqlServer serv,LogClient  lc)
                            throws Exception{
    String sql="SELECT SubscriptionId FROM AP4_Subscription where UserId=? and SurveyId=?";
    ResultSet  res;
    DBPreparedStatement pstmt;
    int ret=-1;
    lc.log(3,"Get subscription id for "+usr+" and surveyId="+surveyId);
    pstmt=serv.getPreparedStatement(sql);
    pstmt.setInt(1,usr.getUserId());
    pstmt.setInt(2,surveyId);
    res=pstmt.executeGet();
    if(!res.next()) lc.log(3,"No subscription found");
    else ret=res.getInt(1);
    res.close();
    pstmt.close();
    return ret;
}

/**
 * The user id is part of the WHERE clause, so only a subscription owned by usr is deleted. Returns
 * the row count, which is 0 for an unknown id or one owned by another user. On failure it rolls
 * back and rethrows.
 */
public static int unsubscribe(int  subscriptionId,SBUser  usr,SqlServer serv,LogClient  lc)
                              throws Exception{
    String sql="DELETE FROM AP4_Subscription "+ serv.getRowlockString() +
                            "  WHERE subscriptionid=? and userid=?";
    int ret=-1;
    lc.log(3,"UnSubscribe for "+usr+" and subscriptionid="+subscriptionId);
    DBPreparedStatement ps=serv.getPreparedStatement(sql);
    ps.setInt(1,subscriptionId);
    ps.setInt(2,usr.getUserId());
    try{
        ret=ps.executeUpdate();
        ps.close();
        serv.commit();
    }catch (Exception  ex){
        ps.close();
        serv.rollback();
        throw ex;
    }
    lc.log(3,"Done. RowCount="+ret);
    return ret;

}

/**
 * Builds one BXML element per subscription of the user, each holding the subscription id and
 * survey id as int children under numeric tags. A user with no subscriptions gets an empty vector.
 */
public static Vector   subscriptionStatus(SBUser  usr,SqlServer serv,LogClient  lc, StrConversionEnv env)
                              throws Exception{
    Vector ret=new Vector();
    String sql="SELECT SubscriptionId,SurveyId FROM AP4_Subscription where UserId=?";
    DBPreparedStatement pstmt;
    ResultSet  res;
    lc.log(3,"Get subscription status for "+usr);
    pstmt=serv.getPreparedStatement(sql);
    pstmt.setInt(1,usr.getUserId());
    res=pstmt.executeGet();
    while(res.next()){
      BxmlElement  el=new BxmlElement(496);
      el.addChild(491,res.getInt(1),env);
      el.addChild(72,res.getInt(2),env);
      ret.add(el);
    }
    pstmt.close();
    res.close();
    return ret;
}

/**
 * Lists the surveys given by SurveySql.getSurveyList4Execute for this user, one Survey per
 * distinct SurveyRefId. The id list is spliced as text into the IN clause.
 */
public static Vector loadSurveyList(SBUser  usr,SqlServer serv,LogClient  lc)
                              throws Exception{
    Hashtable foundedSurveys=new Hashtable();
    String sql;
    Vector ret=new Vector();
    DBPreparedStatement pstmt;
    ResultSet  res=null;
    String surveyIds;
    Integer key;

    lc.log(3,"Load surveys list");
    surveyIds=SurveySql.getSurveyList4Execute(usr,null,serv,lc);
  // The query is built unconditionally but runs only after the check below, so a null or empty id
  // list returns an empty vector without a query. The join matches AP4_Users on either ModifiedBy
  // or CreatedBy, so one survey can come back in several rows.
  sql="SELECT distinct SurveyRefId, AP4_SurveysView.SurveyId, Version, SurveyName,"+
		" AP4_SurveysView.ModifiedOn, SurveyStatus,AP4_SurveysView.ModifiedBy,"+
		"UserName,AP4_SurveysView.SurveyLockedBy,AP4_SurveysView.CreatedOn,"+
		"AP4_SurveysView.CreatedBy FROM AP4_SurveysView, AP4_Users " +
		" where AP4_SurveysView.SurveyId in ("+surveyIds+") and "+
		"(AP4_Users.UserId=AP4_SurveysView.ModifiedBy or AP4_Users.UserId=AP4_SurveysView.CreatedBy)";
    if(surveyIds!=null && surveyIds.length()!=0)
    {
        pstmt= serv.getPreparedStatement(sql);
        res=pstmt.executeGet();
        while(res.next())
        {
          int refId=res.getInt(1);
          int surveyId=res.getInt(2);
          int version=res.getInt(3);
          String name=res.getString(4);
          String modifiedBy=res.getString(7);
          String createdBy=res.getString(11);
          Date dt=res.getTimestamp(5);
          int status=res.getInt(6);
          String lockedBy=res.getString(9);
          Date dtc=res.getTimestamp(10);

          key=new Integer(refId);
          // Keeps only the first row for each SurveyRefId. For example, rows with ref ids 7, 7, 9
          // produce two surveys.
          if(foundedSurveys.get(key)!=null) continue; //double
          foundedSurveys.put(key,key);
         Survey surv=new Survey(0);
         surv.setId(surveyId);
         surv.setReferenceId(refId);
         // A null timestamp becomes a default-constructed DateTime rather than null.
         surv.setModifiedOn(dt==null?new DateTime():new DateTime(dt.getTime()));
         surv.setCreatedOn(dtc==null?new DateTime():new DateTime(dtc.getTime()));
         surv.setName(name);
         surv.setModifiedBy(modifiedBy);
         surv.setLockedBy(lockedBy);
         surv.setVersion(version);
         surv.setStatus(status);
         surv.setCreatedBy(createdBy);
         ret.add(surv);
        }
        pstmt.close();
        res.close();
        lc.log(3,"Loaded surveys :"+ret.size());
    }
   return ret;
}

/**
 * Stores the last packet circle id and response id for a subscription. If no row matched, it
 * throws localized message 18 with the subscription id and does not commit.
 */
public static void updatePacketCircleId(int subscriptionId, int packetCircleId, int responseId, SqlServer serv, LogClient  lc)
                            throws Exception{
    String sql="UPDATE AP4_Subscription "+ serv.getRowlockString() +"  SET PacketCircleId=?, ResponseId=? WHERE SubscriptionId=?";
    lc.log(3,"Update subscription packet circleId");
    DBPreparedStatement ps=serv.getPreparedStatement(sql);
    ps.setInt(1,packetCircleId);
    ps.setInt(2,responseId);
    ps.setInt(3,subscriptionId);
    int updated=ps.executeUpdate();
    ps.close();
    if(updated==0){
      throw new Exception(_T(18,new String[]{""+subscriptionId}));
    }
    serv.commit();
}
/**
 * Queues responseId for each subscription to surveyId whose owner is not userId, so the user who
 * produced the response is left out. An insert that fails is logged as already existing and
 * skipped, so the remaining subscriptions still get the entry.
 */
public static void putRecord2Subscription(int responseId,int surveyId,int userId, SqlServer serv, LogClient  lc)
                            throws Exception{
    String sql="INSERT INTO AP4_Subscription2Response "+ serv.getRowlockString()+" (SubscriptionId, ResponseId) VALUES(?,?)";
    lc.log(3,"Insert responsesId to the subscription queue");
    Vector subscriptionIds=getSubscriptionsList(surveyId,userId, serv, lc);
    lc.log(3,"Found "+subscriptionIds.size()+" subscriptions to update.");
    // Returns before preparing a statement when no subscription matches.
    if(subscriptionIds.size()==0) return;
    DBPreparedStatement ps=serv.getPreparedStatement(sql);
    for(int i=0;i< subscriptionIds.size();i++){
        ps.setInt(1,((Integer)subscriptionIds.elementAt(i)).intValue());
        ps.setInt(2,responseId);
        try{
            ps.executeUpdate();
        }catch (Exception ex){
            lc.log(3,"ResponseId="+responseId+" and SubscriptionId="+subscriptionIds.elementAt(i)+" already exists");
        }
    }
    ps.close();
}
/**
 * Returns the matching subscription ids as Integer objects. The survey id and user id are ints
 * written straight into the SQL text, not bound parameters.
 */
static Vector getSubscriptionsList(int surveyId,int userId, SqlServer serv, LogClient lc)
                            throws Exception{
    String sql="SELECT SubscriptionId from AP4_Subscription where surveyId="+surveyId+
                " and UserId!="+userId;
    Vector ret=new Vector();
lc.log(3,"Finding SubscriptionId for SurveyId="+surveyId+
                " and userId!="+userId);
    DBPreparedStatement st=serv.getPreparedStatement(sql);
    ResultSet  rs=st.executeGet();
    while(rs.next()){
        ret.add(new Integer(rs.getInt(1)));
    }
    st.close();
    rs.close();
    return ret;
}
/**
 * Removes one queued response from one subscription and commits. Deleting nothing is not an error.
 */
public static void removeRecordFromSubscription(int subscriptionId, int responseId, SqlServer serv, LogClient  lc)
                            throws Exception{
    String sql="delete from AP4_Subscription2Response "+
    		serv.getRowlockString()+"  where SubscriptionId=? and ResponseId=?";
    DBPreparedStatement ps=serv.getPreparedStatement(sql);
    ps.setInt(1,subscriptionId);
    ps.setInt(2,responseId);
    ps.executeUpdate();
    serv.commit();
    ps.close();
}
/**
 * Removes responseId from the queues of all subscriptions at once and commits.
 */
public static void   removeRecordFromSubscription(int responseId, SqlServer serv, LogClient  lc)
                            throws Exception{
    String sql="delete from AP4_Subscription2Response "+
    		serv.getRowlockString()+"  where ResponseId=?";
    DBPreparedStatement ps=serv.getPreparedStatement(sql);
    ps.setInt(1,responseId);
    ps.executeUpdate();
    serv.commit();
    ps.close();
}
/**
 * Returns survey id of specified subscription id
 */
public static int   getSubscriptionSurveyId(int subscriptionId, SqlServer serv, LogClient lc)
                                 throws Exception{
    String sql="SELECT SurveyId FROM AP4_Subscription where SubscriptionId=?";
    DBPreparedStatement ps;
    ResultSet  res;
    int ret=-1;
    ps=serv.getPreparedStatement(sql);
    ps.setInt(1,subscriptionId);
    res=ps.executeGet();
    if(res.next()) ret=res.getInt("SurveyId");
    ps.close();
    res.close();
    // Unlike getSubscriptionId, an unknown id throws SubscriptionNotFoundException instead of
    // returning -1.
    if(ret==-1) throw new SubscriptionNotFoundException(subscriptionId);
    return ret;
}

  /**
   * Appends one child element to elrspRoot for each active response. With isAll it covers every
   * active response of surveyId; otherwise only those queued for subscrId. Each element holds the
   * response id, creator name, creation time and modification data. Creator and modifier names
   * come from a separate UserSqls.getUserName call per row.
   */
  public static void getAvailableDataList(BxmlElement elrspRoot,
                                          int surveyId, int subscrId,boolean isAll,
                                          int  toplimit,
                                          SqlServer serv,
                                          LogClient lc,
                                          StrConversionEnv env)
                                 throws Exception{
  int counter=0;

  String sql="SELECT AP4_Response.ResponseId, AP4_Response.CreatorUserId, AP4_Response.CreationDateTime," +
             "AP4_ResponseHeader.ModificationUserId, AP4_ResponseHeader.ModificationDateTime FROM " +
             "AP4_Response,AP4_ResponseHeader where AP4_Response.ResponseId=AP4_ResponseHeader.ResponseId " +
             " and AP4_ResponseHeader.active=1 " ;
   // Each branch adds exactly one parameter, so only one of surveyId and subscrId is bound and the
   // other argument is ignored.
   if(isAll)
        sql+=" and AP4_Response.SurveyId=?";
     else
           sql+="and AP4_Response.ResponseId in (SELECT ResponseId from AP4_Subscription2Response where SubscriptionId=?)" ;
          DBPreparedStatement ps=serv.getPreparedStatement(sql);
          if(isAll)
              ps.setInt(1,surveyId);
          else
              ps.setInt(1,subscrId);
          ResultSet  rs=ps.executeGet();

          while(rs.next()){
              BxmlElement  elrsp=elrspRoot.addChild(313);
              int rspId=rs.getInt(1);
              elrsp.addChild(208,rspId,env);
              int createUserId=rs.getInt(2);
              elrsp.addChild(75,
                  UserSqls.getUserName(createUserId,serv,lc),env);
              // Converts milliseconds to whole seconds; 1500 ms becomes 1.
              long createTime=rs.getTimestamp(3).getTime()/1000;
              elrsp.addChild(74,createTime,env);
              int modifUserId=rs.getInt(4);
              // The modifier name is looked up only when a modification time exists. Otherwise
              // both children are added empty, so every element carries the same set of children.
              if(rs.getTimestamp(5)!=null){
                elrsp.addChild(76,
                        rs.getTimestamp(5).getTime()/1000,env);
                elrsp.addChild(77,
                                          UserSqls.getUserName(modifUserId,serv,lc),env);
              }else{
                elrsp.addChild(76);
                elrsp.addChild(77);
              }

              // The pre-increment counts this row before comparing, so a toplimit of 3 stops after
              // the third element. A toplimit of 0 or less is never reached, so all rows are
              // returned.
              if(toplimit==++counter) break;
          }
          ps.close();
          rs.close();
}
/**
 * Compares the incoming packet circle id with the stored one. If the incoming id is lower, it
 * throws message 19; if equal, it returns the stored response id; if higher, it returns -1. An
 * unknown subscription throws message 18.
 */
public static int  getResponseIdByPacketCircleId(int subscriptionId, int packetcircleId,
                                                 SqlServer serv, LogClient  lc)
                                      throws Exception{
   String sql="SELECT PacketCircleId, ResponseId FROM AP4_Subscription where SubscriptionId=?";
   int prevPacketcircleId, prevResponseId;
   lc.log(3,"Checking packet circleId");
   DBPreparedStatement ps=serv.getPreparedStatement(sql);
   ps.setInt(1,subscriptionId);
   ResultSet  rs=ps.executeGet();
   if(!rs.next()){
       ps.close();
       throw new Exception(_T(18,new String[]{""+subscriptionId}));
   }
  prevPacketcircleId=rs.getInt(1);
  prevResponseId=rs.getInt(2);
  rs.close();
  ps.close();
   if(prevPacketcircleId>packetcircleId) throw new Exception(_T(19));
   if(prevPacketcircleId==packetcircleId) return prevResponseId;
return -1;
}
  /**
   * Looks up localized text by message id through the Language singleton, with no substitution
   * data.
   */
  private static String _T(int id)
  {
    return Language.getInstance().get(id, null);
  }
  /**
   * Same lookup, with data passed through for substitution into the message.
   */
  private static String _T(int id, String[] data)
  {
    return Language.getInstance().get(id, data);
  }
}
