/*
 * Handles command 687 by storing a posted response, either as a new response or as a new header on
 * an existing one, then saving its data and any user assignments. A posted id of -1 is first
 * matched against stored client data, and a match turns the post into a modification by the
 * current device and user. All writes go through the client thread's SqlServer and are committed
 * once at the end. If any step throws, the work is rolled back and an error element is sent
 * instead of the id reply.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableIntArray;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.Survey;

import java.util.Iterator;

public class DBPostResponses extends _DBCommandProcessor
{
	@Override
	public int getCommandId()
	{
		return 687;
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{
		SqlServer	serv = ct.getSqlServer();
		try
		{
			BxmlElement data2post = (BxmlElement) cmds.getCommandAttr(cmdIdx, 305, true);

			PostDataHeader pdh = new PostDataHeader(data2post, ct.getDeviceId(), usr, getStrConversionEnv(), true, false);
			al.setSurveyId(pdh.getSurveyId());
			al.setObject(313, pdh.getResponseId());

			/* check if record with the same creation date and creation dev id
			 * exists. If some, perform modification of existing, if not create
			 * new one
			*/
			if (pdh.getResponseId() == -1)
			{
				PostDataHeader prevHeader = ResponsesSql.getExistingResponseHeaderByClientData(pdh, serv, ct);
				if (prevHeader != null)
				{
					//modify existing
					pdh.setResponseId(prevHeader.getResponseId());
					pdh.setResponseHeaderId(prevHeader.getResponseHeaderId());
					pdh.setModificationDeviceId(ct.getDeviceId());
					// The modification time is taken from the posted start time, not from the
					// server clock.
					pdh.setModificationTime(pdh.getStartTime());
					pdh.setModificationUserId(usr.getUserId());
				}
			}

			// A value still at -1 means no match was found. A new response needs its survey to
			// exist, otherwise the whole post fails and is rolled back.
			if (pdh.getResponseId() == -1)
			{
				Survey surv = SurveySql.readSurveyInfo(pdh.getSurveyId(), serv, ct );
				if(surv == null)
				{
					throw  new Exception("Associated survey has been deleted.");
				}
				ResponsesSql.createResponseRecord(pdh, serv, ct );
			}
			else
			{
				//	clean is_active flag
				ResponsesSql.cleanActiveStatusFlag(pdh.getResponseId(), serv, ct);
			}

			// Set after the existing response's active flag was cleaned, so the header created
			// next carries the active mark.
			pdh.setActive(1);
			// Converted to server form before any header or data record is written.
			ct.getSqlServer().convert2serverData(pdh, getStrConversionEnv());

			ResponsesSql.createResponseHeaderRecord(pdh, serv, ct  );
			UCPostResponses.saveResponseData(pdh, ct.getSqlServer(), ct);

			BxmlElement assign2user = data2post.getElement(520, 0);
			if(assign2user != null)
			{
				// A 513 child under 520 assigns the response to every user tied to the survey.
				// Otherwise each child of 520 names one user.
				if(assign2user.getElement(513, 0) != null)
				{
					assign2All(pdh, ct.getSqlServer(), ct);
				}
				else
				{
					assign2listOfUsers(assign2user, pdh, ct.getSqlServer(), ct);
				}
			}

			serv.commit();
			BxmlElement respond = rspRoot.addChild(373);
			respond.addChild(208, pdh.getResponseId(), getStrConversionEnv());
			respond.addChild(311, pdh.getResponseHeaderId(), getStrConversionEnv());
		}
		catch (Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			try
			{
				// A rollback failure is only logged, so the error reply is still sent.
				serv.rollback();
			}
			catch (Exception rex)
			{
				ct.error(_T(1)+" : "+rex, rex);
			}
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}
	}

	void assign2All(PostDataHeader pdh, SqlServer	serv, LogClient	lc) throws Exception
	{
		int[] ids = SurveySql.getAllUsersAssociated2Survey(pdh.getSurveyId(), false, serv, lc);
		assignRsp2Users(pdh, ids, serv, lc);
	}

	void assign2listOfUsers(BxmlElement el, PostDataHeader pdh, SqlServer	serv, LogClient	lc) throws Exception
	{
		// User names that resolve to -1 and children without data are dropped. 16 is only the
		// starting capacity.
		ResizableIntArray ria = new ResizableIntArray(16);
		Iterator it = el.getChildIterator();
		while(it.hasNext())
		{
			BxmlElement tmp = (BxmlElement) it.next();
			String userName = tmp.getDataAsString(getStrConversionEnv());
			if(userName == null)
			{
				continue;
			}
			int id = UserSqls.getUserId(userName, serv, lc);
			if(id !=-1)
			{
				ria.append(id);
			}
		}
		assignRsp2Users(pdh, ria.getRealData(), serv, lc);
	}


	void assignRsp2Users(PostDataHeader pdh, int[] userIds, SqlServer	serv, LogClient	lc) throws Exception
	{
		// Nothing is written when no users resolve, for example when every listed name is unknown.
		if(userIds == null || userIds.length == 0)
		{
			lc.log(1, "Skip response2user association creation");
			return;
		}
		lc.log(1, "Assign response with ID="+pdh.getResponseId()+" to users. Users count="+userIds.length);

		// One association row is created per id, with the flag false. Duplicate ids in the array
		// are not filtered here.
		for(int i=0; i< userIds.length; i++)
		{
			ResponsesSql.createAssociation(pdh.getResponseId(), userIds[i], false, serv, lc);
		}
	}

	@Override
	public String getDescription()
	{
		return "DBI command: post responses";
	}
}
