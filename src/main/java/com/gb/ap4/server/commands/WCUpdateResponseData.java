/*
 * Saves an edited response as a header record that becomes the active one. process loads the
 * stored header by header id and stamps it with the current user, time and device. mergeData then
 * overlays the incoming entries onto the data sets read from the database for that header. Active
 * flags are cleared, the header and its data are written, and the transaction is committed; any
 * failure rolls back and returns code 220.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.types.DateTime;

import java.util.Iterator;
import java.util.Vector;

public class WCUpdateResponseData extends _WCCommandProcessor
{
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al)
	{
		try
		{
			//Required attributes, read only to validate the request
			cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
			cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), true);
			int responseHeaderId = cmds.getCommandAttrAsInt(cmdIdx, 311, getStrConversionEnv(), true);
			new DateTime((byte[])cmds.getCommandAttr(cmdIdx, 312, true));
			BxmlElement responseEl = (BxmlElement)cmds.getCommandAttr(cmdIdx, 86, true);
			PostDataHeader pdh = ResponsesSql.getResponseHeaderByHeaderId(responseHeaderId, false, ct.getSqlServer(), ct);
			pdh.setUsr(usr);
			// Modification time is copied from the upload time so both carry the same instant.
			pdh.setUploadTime(new DateTime(System.currentTimeMillis()));
			pdh.setModificationTime(pdh.getUploadTime()); 
			pdh.setModificationDeviceId(ct.getDeviceId());
			pdh.setDeviceId(ct.getDeviceId());
			//Merge new data with data read from database
			mergeData(responseEl, pdh, ct);
			//We do not reject this records - just replace
			ResponsesSql.cleanActiveStatusFlag(pdh.getResponseId(), ct.getSqlServer(), ct);
			// Set after the response's active flags are cleaned, so the record about to be created
			// carries the active status.
			pdh.setActive(1);
			ResponsesSql.createResponseHeaderRecord(pdh, ct.getSqlServer(), ct);

			UCPostResponses.saveResponseData(pdh, ct.getSqlServer(), ct);

			// The commit comes only after both header and data are saved. An exception before this
			// point reaches the catch, which rolls back.
			ct.getSqlServer().commit();
			responseEl = rspRoot.addChild(373);
			responseEl.addChild(208, pdh.getResponseId(), getStrConversionEnv());
			responseEl.addChild(311, pdh.getResponseHeaderId(), getStrConversionEnv());
		}
		catch (Exception ex)
		{
			String msg = _T(1)+" : "+ex;
			// Rollback errors are swallowed so the original failure is what gets logged and
			// returned.
			try { ct.getSqlServer().rollback(); } catch (Exception ex1) {}
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
		}
	}

	/**
	 * Merges incoming entries into prevData in place. Each entry's set is matched by id and
	 * sequence anywhere in the nested set tree. An entry whose id already exists there has its
	 * type and data overwritten; otherwise it is appended to the matching set. A set with no match
	 * aborts the whole merge, and the merged tree becomes the header's responses vector.
	 */
	void mergeData(BxmlElement responseEl, PostDataHeader pdh, ClientThread ct) throws Exception
	{
		BxmlElement entryEl;
		PostDataSet pds;
		PostDataEntry pde, oldPde;
		PostDataSet oldPds;
		Iterator it;
		
		Vector prevData = ResponsesSql.readResponsesDataByHeaderId(pdh.getResponseHeaderId(), ct.getSqlServer(), ct);
		it = responseEl.getChildIterator();
		while(it.hasNext())
		{
			entryEl = (BxmlElement)it.next();
			// Each entry must carry a set element with tag 82. Without it the request is rejected
			// as invalid.
			BxmlElement setEl = entryEl.getElement(82, 0);
			if(setEl==null)
				throw new InvalidIncomingParametersException(BxmlC.getTag(82));
			pds = new PostDataSet(setEl, getStrConversionEnv());
			pde = new PostDataEntry(entryEl, pds, getStrConversionEnv());
			// The entry is converted to server form before matching, so the data copied into
			// existing entries is already converted.
			ct.getSqlServer().convert2serverData(pde, getStrConversionEnv());
			//Find in prevData
			oldPde = findOldEntry(prevData, pds, pde);
			if(oldPde==null)
			{
				//New entry - insert
				oldPds = findOldPds(prevData, pds);
				if(oldPds==null)
					throw new Exception("Unable to find dataset with id="+pds.getId()+" and sequence="+pds.getSequence());
				pde.setDataSet(oldPds); //Must have one
				oldPds.addEntry(pde);
			}
			else
			{
				//Found here - modify the following
				oldPde.setType(pde.getType());
				oldPde.setData(pde.getData());
			}
		}
		pdh.setResponsesVector(prevData);
	}
	/**
	 * Searches depth-first over each top-level set and returns the first set anywhere in the tree
	 * with the same id and sequence.
	 */
	PostDataSet findOldPds(Vector prevData, PostDataSet pds)
	{
		PostDataSet prevPds, ret;
		
		for(int i=0;i<prevData.size();i++)
		{
			prevPds = (PostDataSet)prevData.elementAt(i);
			ret = findOldPds(prevPds, pds);
			if(ret!=null)
				return ret;
		}
		return null;
	}
	PostDataSet findOldPds(PostDataSet prevPds, PostDataSet pds)
	{
		PostDataSet ret;
		
		// A set matches only when both id and sequence agree. For example, id 5 with sequence 2
		// does not match id 5 with sequence 1, and the search moves on into that set's child sets.
		if(pds.getId()==prevPds.getId() && prevPds.getSequence()==pds.getSequence())
			return prevPds;
		Iterator it = prevPds.getSetsIterator();
		while(it.hasNext())
		{
			ret = findOldPds((PostDataSet)it.next(), pds);
			if(ret!=null)
				return ret;
		}
		return null;
	}
	PostDataEntry findOldEntry(Vector prevData, PostDataSet pds, PostDataEntry pde)
	{
		PostDataEntry ret;
		PostDataSet prevPds;
		
		for(int i=0;i<prevData.size();i++)
		{
			prevPds = (PostDataSet)prevData.elementAt(i);
			ret = findOldEntry(prevPds, pds, pde);
			if(ret!=null)
				return ret;
		}
		return null;
	}
	/**
	 * Once the matching set is found, only its own entries are checked. A miss there returns null
	 * without descending into its child sets.
	 */
	PostDataEntry findOldEntry(PostDataSet prevPds, PostDataSet pds, PostDataEntry pde)
	{
		PostDataEntry ret;
		
		if(pds.getId()==prevPds.getId() && prevPds.getSequence()==pds.getSequence())
		{
			Iterator it = prevPds.getEntriesIterator();
			while(it.hasNext())
			{
				ret = (PostDataEntry)it.next();
				if(ret.getId()==pde.getId())
					return ret;
			}
			return null;
		}
		Iterator it = prevPds.getSetsIterator();
		while(it.hasNext())
		{
			ret = findOldEntry((PostDataSet)it.next(), pds, pde);
			if(ret!=null)
				return ret;
		}
		return null;
	}

	public int getCommandId()
	{
		return 812;
	}

	public String getDescription()
	{
		return "WC command: Updatye responses fields";
	}
}
