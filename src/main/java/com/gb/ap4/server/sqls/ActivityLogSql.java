/*
 * Writes and reads rows of AP4_ActivityLog and records confirmed device actions in
 * AP4_ConfirmedActions. saveActivityLog sends a vector of ActivityLog items as one batched insert,
 * opening and later closing its own connection when no server is passed in. The filtered
 * readActivityLog turns each row into a child of a Bxml element while collecting distinct user,
 * client and survey ids, which three helpers then resolve to names and append after the log
 * entries. The other readActivityLog returns an open result set of rows up to a cutoff time, and
 * removeOldActivityLog deletes rows by the same cutoff.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.UserLogger;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.Survey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ActivityLogSql
{

	/**
	 * pathException decides whether a failure reaches the caller; a null cfg skips the active
	 * check, and a null serv makes the method connect from cfg and close that connection after the
	 * commit.
	 */
	static public void saveActivityLog(Vector data,SqlServer serv,LogClient lc,ServerConfig cfg,UserLogger ulogger,boolean pathException) throws Exception
	{
		boolean isDiscinnectRequired=false;
		byte[] logdata=new byte[0];

		// Skips saving only when a configuration is present and marks the activity log inactive.
		if (cfg!=null && !cfg.getActivityLogActive())
		{
			lc.log(4,"Skip saving activity log");
			return;
		}

		lc.log(4,"Saving activity log");
		try
		{
			if (serv==null)
			{
				serv=connect(lc,cfg);
				isDiscinnectRequired=true;
			}

			// The 21 placeholders follow the column list in order, and the parameter indexes below
			// must keep that order.
			DBPreparedStatement ps=serv.getPreparedStatement("INSERT INTO AP4_ActivityLog(ActivityDate, ServerIp, SourceIp,"+
					" ClientThreadId, ParentClientThreadId ,"+
					"DeviceId, IncomingDataSize, UserId, ClientId, SurveyId, ObjectId, ObjectType, ActionCode, ResultCode, OutgoingDataSize, ProcessingTime, ActivityAttribute,"+
					"ClientVersion, DeviceInfo, SessionLog, UploadDateTime) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			for (Iterator it = data.iterator(); it.hasNext();)
			{
				ActivityLog al=(ActivityLog)it.next();

				ps.setTimestamp(1,al.getActivityDate());
				CommonSql.setString(ps,2,al.getServerIp(),32);
				CommonSql.setString(ps,3,al.getSourceIp(),32);
				ps.setInt(4,al.getClientThreadId());
				// ParentClientThreadId is written as -1 for every item.
				ps.setInt(5,-1);
				CommonSql.setString(ps,6,al.getDeviceId(),32);
				ps.setInt(7,al.getIncomingDataSize());
				ps.setInt(8,al.getUserId());
				ps.setInt(9,al.getClientId());
				ps.setInt(10,al.getSurveyId());
				ps.setInt(11,al.getObjectId());
				ps.setInt(12,al.getObjectType());
				ps.setInt(13,al.getActionCode());
				ps.setInt(14,al.getResultCode());
				ps.setInt(15,al.getOutgoingDataSize());
				ps.setInt(16,al.getProcessingTime());
				CommonSql.setString(ps,17,al.getActivityAttribute(),256);
				CommonSql.setString(ps,18,al.getClientVersion(),128);
				// a log item sent by the device (UCAddActivityLog) keeps the session log it carries
				logdata=al.getSessionLog()!=null?al.getSessionLog():ulogger.getAllMessagesZipped();
				ps.setString(19,al.getDeviceInfo());
				ps.setBytes(20,logdata);
				// UploadDateTime is taken from the clock as each row is added, while ActivityDate
				// comes from the item itself.
				ps.setTimestamp(21,System.currentTimeMillis());
				ps.addBatch();
			}

			// All rows go in one executeBatch followed by a single commit; an empty vector still
			// runs the batch and the commit.
			ps.executeBatch();
			serv.commit();
			ps.close();

			// Only a connection this method opened is closed; a server passed in by the caller
			// stays open.
			if (isDiscinnectRequired)
				disconnecServer(serv,lc);

		}
		catch(Exception ex)
		{
			lc.error("Error saving activity log: "+ex.getMessage(),ex);

			// When pathException is false the error is only logged and the caller sees a normal
			// return.
			if (pathException)
				throw ex;
		}

	}

	private static SqlServer connect(LogClient lc,ServerConfig cfg) throws Exception
	{
		lc.log(3,"saveActivityLog: Connecting to DB");

		SqlServer sserver=SqlServer.createSqlServer(cfg);
		sserver.connect("ActivityLogSql",lc);
		return sserver;
	}

	private static void disconnecServer(SqlServer serv,LogClient lc) throws Exception
	{
		if (serv==null)
			return;
		lc.log(3,"saveActivityLog: Disconnecting from DB");
		serv.close();
	}

	/**
	 * Records that the user fetched a response; it commits right after the single insert.
	 */
	static public void saveConfirmedActionLog(SBUser usr,String deviceId,int surveyid,int responseid,int responseheaderid,SqlServer serv,LogClient lc) throws Exception
	{
		lc.log(3,"Save confirmation for action=UCGetResponse for ResponseId="+responseid+" and user="+usr.getUserName());

		DBPreparedStatement ps=serv.getPreparedStatement("INSERT INTO AP4_ConfirmedActions(UserId, ActionType, SurveyId," +
				"ResponseId, ResponseHeaderId,DeviceId) values (?,?,?,?,?,?)");

		ps.setInt(1,usr.getUserId());
		ps.setInt(2,316); // UCGetResponse action
		ps.setInt(3,surveyid);
		ps.setInt(4,responseid);
		ps.setInt(5,responseheaderid);
		ps.setString(6,deviceId);

		ps.executeUpdate();
		serv.commit();
		ps.close();
	}

	/**
	 * The survey variant stores surveyReferenceId and leaves out the response columns.
	 */
	static public void saveConfirmedActionLog(SBUser usr,String deviceId,int surveyid,int surveyReferenceId,SqlServer serv,LogClient lc) throws Exception
	{
		lc.log(3,"Save confirmation for action=UCGetSurvey for SurveyId="+surveyid+" and user="+usr.getUserName());

		DBPreparedStatement ps=serv.getPreparedStatement("INSERT INTO AP4_ConfirmedActions(UserId, ActionType, SurveyId," +
				"SurveyReferenceId,DeviceId) values (?,?,?,?,?)");
		ps.setInt(1,usr.getUserId());
		ps.setInt(2,202); // UCGetSurvey action
		ps.setInt(3,surveyid);
		ps.setInt(4,surveyReferenceId);
		ps.setString(5,deviceId);

		ps.executeUpdate();
		serv.commit();
		ps.close();
	}
	public static void readActivityLog(String filter,BxmlElement alog,StrConversionEnv env,SqlServer serv,LogClient lc) throws Exception
	{
		Hashtable users=new Hashtable();
		Hashtable clients=new Hashtable();
		Hashtable surveys=new Hashtable();
		// filter is placed verbatim after Where, so it must be a full SQL condition such as
		// "UserId=5"; rows come newest id first.
		String sql="SELECT Id,ActivityDate,ServerIp,SourceIp,ClientThreadId,ParentClientThreadId,DeviceId,ClientVersion,IncomingDataSize,UserId,ClientId,SurveyId,ObjectId,ObjectType,ActionCode,ResultCode,OutgoingDataSize,ProcessingTime,ActivityAttribute,DeviceInfo,SessionLog,UploadDateTime  FROM AP4_ActivityLog Where "+filter+ " order by Id desc";
		lc.log(3,"Read activity log. Filter='"+filter+"'");
		DBPreparedStatement ps=serv.getPreparedStatement(sql);
		ResultSet rs=ps.executeGet();

		while (rs.next())
		{
			ActivityLog al=new ActivityLog(rs);

			alog.addChild(al.getBxml(null,env,true));

			// -1 marks an absent id, and the Hashtable keys drop duplicates, so each id is looked
			// up once later.
			if (al.getUserId()!=-1)
				users.put(new Integer(al.getUserId()),"");
			
			if (al.getClientId()!=-1)
				clients.put(new Integer(al.getClientId()),"");
			
			if (al.getSurveyId()!=-1)
				surveys.put(new Integer(al.getSurveyId()),"");
		}
		ps.close();
		rs.close();
		
		// Name lists are appended after all log entries, in the order users, clients, surveys.
		readUsersList(users,alog,env,serv,lc);
		readClientsList(clients,alog,env,serv,lc);
		readSurveysList(surveys,alog,env,serv,lc);
	}
	static void readUsersList(Hashtable users,BxmlElement alog,StrConversionEnv env,SqlServer serv,LogClient lc) throws Exception
	{
		for (Enumeration en=users.keys();en.hasMoreElements();)
		{
			int userid=(Integer)en.nextElement();
			// One name lookup per distinct user id.
			String name=UserSqls.getUserName(userid,serv,lc);
			// one element per user with its id and name
			BxmlElement el=alog.addChild(133);

			el.addChild(84,userid,env);
			el.addChild(85,name,env);
		}

	}
	static void readClientsList(Hashtable clients,BxmlElement alog,StrConversionEnv env,SqlServer serv,LogClient lc) throws Exception
	{
		for (Enumeration en=clients.keys();en.hasMoreElements();)
		{
			int clientid=(Integer)en.nextElement();
			String name=UserSqls.getClientName(clientid,serv,lc);
			// one element per client with its id and name
			BxmlElement el=alog.addChild(863);

			el.addChild(84,clientid,env);
			el.addChild(85,name,env);
		}

	}
	static void readSurveysList(Hashtable surveys,BxmlElement alog,StrConversionEnv env,SqlServer serv,LogClient lc) throws Exception
	{
		// Joins the ids with commas, e.g. ids 4 and 9 give "4,9" or "9,4" since Hashtable key
		// order is not defined.
		StringBuffer sb=new StringBuffer();

		for (Enumeration en=surveys.keys();en.hasMoreElements();)
		{
			int id=(Integer)en.nextElement();

			if (sb.length()!=0)
				sb.append(',');

			sb.append(String.valueOf(id));
		}

		// All surveys are fetched in one call with the joined id list.
		Vector v=SurveySql.getSurveyList(sb.toString(),serv,lc);

		for (Iterator it=v.iterator();it.hasNext();)
		{
			Survey s=(Survey)it.next();
			// one element per survey with its id and name
			BxmlElement el=alog.addChild(100);

			el.addChild(84,s.getId(),env);
			el.addChild(85,s.getName(),env);
		}
	}

	/**
	 * Returns the live ResultSet, so the caller reads it and closes it; the cutoff is inclusive
	 * and maxAge is epoch milliseconds turned into a Timestamp.
	 */
	public static ResultSet readActivityLog(long maxAge,SqlServer serv) throws Exception
	{
		String sql="SELECT Id, ActivityDate, ServerIp, SourceIp, ClientThreadId, ParentClientThreadId, DeviceId, ClientVersion, "+
		"IncomingDataSize, UserId, ClientId, SurveyId, ObjectId, ObjectType, ActionCode,"+
		" ResultCode, OutgoingDataSize, ProcessingTime, ActivityAttribute, DeviceInfo,  SessionLog,UploadDateTime"+
		" FROM AP4_ActivityLog where ActivityDate<=?";

		PreparedStatement ps=serv.getConnection().prepareStatement(sql);
		ps.setTimestamp(1,new Timestamp(maxAge));
		ResultSet rs=ps.executeQuery();

		return rs;
	}
	/**
	 * Uses the same inclusive ActivityDate cutoff as readActivityLog(long, SqlServer), so the same
	 * maxAge targets the same rows; the removed count is logged after the commit.
	 */
	public static void removeOldActivityLog(long maxAge,SqlServer serv,LogClient lc) throws Exception
	{
		String sql="delete from AP4_ActivityLog where ActivityDate<=?";

		lc.log(4,"Delete old activity log");

		DBPreparedStatement ps=serv.getPreparedStatement(sql);
		ps.setTimestamp(1,maxAge);
		int rc=ps.executeUpdate();
		ps.close();
		serv.commit();
		lc.log(4,"End. Removed row count="+rc);
	}

}
