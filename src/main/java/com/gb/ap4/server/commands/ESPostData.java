/*
 * Stores one posted response for a survey. process loads the survey's data model and a map of its
 * data sets and entries keyed by integration name, and acknowledges without writing if the
 * subscription's packet circle id already maps to a response. Otherwise it builds a
 * PostDataHeader, turns each posted data set element, recursively, into PostDataSet and
 * PostDataEntry objects through parseData and createDataEntry, writes header and data, associates
 * any named assignees and records the circle id against the response. Choice answers arrive as
 * names and are turned into ids by convertFqnToId. Any exception rolls back the connection and
 * answers with an error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ESSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.users.APUTypesTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ESPostData extends _ESCommandProcessor
{
    //***************************************************************
    public ESPostData()
    {
    }

    //***************************************************************
    public int getCommandId()
    {
        return 519;
    }

    //***************************************************************
    public void process(SBUser usr, BxmlElement rspRoot,
                        HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        SqlServer serv = ct.getSqlServer();
        Vector assignedUsers = new Vector();
        Vector imageUrlRemapList = new Vector(); // empty
        DataModel dm = null;
        PostDataHeader pdh = null;
        // One timestamp taken up front, so upload, start, end and modification times in the header
        // all share the same value.
        long curtime = System.currentTimeMillis();
        HashMap dmhm = null;

        try
        {
            // Read inputs
            int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
            int subscriptionId = cmds.getCommandAttrAsInt(cmdIdx, 491, getStrConversionEnv(), true);
            int responseId = cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), false);    // -1 = not there
            int packetCircleId = cmds.getCommandAttrAsInt(cmdIdx, 521, getStrConversionEnv(), true);
            // Only the presence of the attribute matters; it turns on one-time association for the
            // assignees handled further down.
            boolean oneTimeAssociation = (cmds.getCommandAttr(cmdIdx, 506, false) != null);
            int existingResponseId;

            // The activity log is tagged before anything can fail, so errors are recorded against
            // this survey; responseId may still be -1 here.
            al.setSurveyId(surveyId);
            al.setObject(313, responseId);

            // A null survey aborts the post before anything is written.
            Survey s = SurveySql.readSurvey(surveyId, 4, ct.getSqlServer(), ct);
            if (s == null)
                throw new Exception(_T(16));

            dm = s.getDataModel();
            // parseData and createDataEntry resolve every posted name through this map; a name
            // that maps to the wrong kind of object is rejected.
            dmhm = dm.getAllEntriesMapByIntegrationName(true);

            // test if response was already posted under the same circle ID
            existingResponseId = ESSql.getResponseIdByPacketCircleId(subscriptionId, packetCircleId, ct.getSqlServer(), ct);
            // Duplicate guard: a circle id already recorded for this subscription is answered with
            // the earlier response id plus an extra marker element, and nothing new is written.
            if (existingResponseId != -1)
            {
                // already posted, silently drop and acknowledge OK
                ct.log(3, "Data already posted for this packetCircleId=" + packetCircleId);
                BxmlElement el = rspRoot.addChild(new BxmlElement(522));
                el.addChild(208, existingResponseId, getStrConversionEnv());
                el.addChild(523);
                return;
            }

            // create response header
            pdh = createPostDataHeader(responseId, surveyId, usr, curtime, cmds.getSendersDeviceId());
            // create response record
            if (responseId != -1)
            {
                // existing response: switch off the active flag of the old record
                ResponsesSql.cleanActiveStatusFlag(pdh.getResponseId(), ct.getSqlServer(), ct);
            }
            else
            {
                // we are creating a brand new response record
                ResponsesSql.createResponseRecord(pdh, ct.getSqlServer(), ct);
            }

            // parse through the incoming data and associate data entries with the header
            Object obj = cmds.getCommandAttr(cmdIdx, 305, false);
            // The payload must be an element whose every child is a data set element; any other
            // child tag fails the whole post.
            if (obj == null || !(obj instanceof BxmlElement))
                throw new Exception(_T(2));

            BxmlElement postedData = (BxmlElement)obj;
            BxmlElement ds;
            Iterator it = postedData.getChildIterator();
            while (it.hasNext())
            {
                ds = (BxmlElement)it.next();
                if (ds.getTagId() != 82)
                    throw new Exception(_T(2));

                // Top-level sets get a null parent so parseData adds them to the header instead of
                // to another set.
                parseData(null, pdh, ds, dm, dmhm);
            }

            // System data holds the next free sequence as text: if the last sequence handed out
            // was 5, it stores "6". The header row is written after parsing because it needs this
            // value.
            pdh.setSystemData(getStrConversionEnv().getBytes("" + (pdh.getLastSequence() + 1)));
            // create new response value row !AFTER! the data sets have been posted (we need to know LastSequence)
            ResponsesSql.createResponseHeaderRecord(pdh, ct.getSqlServer(), ct);

            // convert to server infotype any binary data
            ct.getSqlServer().convert2serverData(pdh, getStrConversionEnv());

            ct.log(3, "Number of datasets (top level): " + pdh.getResponsesDataSetsCount() + ".");
            // A payload with no data sets is rejected even though the response record was already
            // touched; the catch then rolls back.
            if (pdh.getResponsesDataSetsCount() == 0)
                throw new Exception(_T(2));

            // write our packet to database
            UCPostResponses.saveResponseData(pdh, ct.getSqlServer(), ct);

            // if there was an assigned to field, then we want to put this one under that person(s)
            Vector assignedUser = getAssignedUserList((BxmlElement)cmds.getCommandAttr(
                                    cmdIdx, 520, false));

            // map USERNAME -> USERID
            if (assignedUser.size() != 0)
            {
                String userName;
                int userId;

                it = assignedUser.iterator();
                while (it.hasNext())
                {
                    userName = (String)it.next();
                    // Every assignee name must resolve; the first unknown name aborts the whole
                    // post through the catch block.
                    userId = UserSqls.getUserId(userName, serv, ct);
                    if (userId == -1)
                        throw new Exception(_T(15, new String[] {userName}));

                    ResponsesSql.createAssociation(pdh.getResponseId(), userId, oneTimeAssociation, serv, ct);
                }
            }

            // done. respond
            ESSql.updatePacketCircleId(subscriptionId, packetCircleId, pdh.getResponseId(), ct.getSqlServer(), ct);
            // Recording the circle id just before answering lets a retry of the same packet hit
            // the duplicate guard rather than create a second response.
            rspRoot.addChild(new BxmlElement(522))
                    .addChild(208, pdh.getResponseId(), getStrConversionEnv());
        }
        catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            // Rollback errors are ignored so the original exception is still logged and returned.
            try { ct.getSqlServer().getConnection().rollback(); } catch (Exception ex1) {}
            ct.error(msg, ex);

            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    //***************************************************************
    public String getDescription()
    {
        return "ExternalSync command: post data";
    }

    //***************************************************************
    PostDataHeader createPostDataHeader(int responseId, int surveyId, SBUser usr, long curtime, String senderDeviceId) throws Exception
    {
        PostDataHeader pdh = new PostDataHeader(responseId, -1);
        pdh.setSurveyId(surveyId);
        pdh.setUsr(usr);
        pdh.setUploadTime(new DateTime(curtime));
        pdh.setActive(1);                                   // new one is always ACTIVE
        // The device id is the sender's id with the prefix "IP_", e.g. "abc" becomes "IP_abc".
        pdh.setDeviceId("IP_" + senderDeviceId);

        // A new response (-1) gets start and end set to the upload time and no modification time;
        // an update gets only a modification time.
        if (responseId == -1)
        {
            pdh.setStartTime(new DateTime(curtime));
            pdh.setEndTime(new DateTime(curtime));
            pdh.setModificationTime(DateTime.NO_DATETIME);
        }
        else
            pdh.setModificationTime(new DateTime(curtime));

        return pdh;
    }

    //***************************************************************
    void parseData(PostDataSet parentds, PostDataHeader pdh, BxmlElement dsel, DataModel dm, HashMap dmhm) throws Exception
    {
        PostDataSet pds;
        PostDataEntry pde;
        BxmlElement el, elEntries, elSets;
        Iterator it;
        String idstr;
        int id;

        // mine this DataSet
        elEntries = dsel.getElement(86, 0);
        // The entries block and the child-sets block are each optional; a missing one is null and
        // is skipped below.
        elSets = dsel.getElement(92, 0);
        // The set's name comes from one tag or, if absent, from a fallback tag; createDataEntry
        // resolves entry names the same way.
        idstr = dsel.getElementDataAsString(84, 0, getStrConversionEnv());
        if (idstr == null)
            idstr = dsel.getElementDataAsString(91, 0, getStrConversionEnv());

        id = getDataSetByName(idstr, dmhm);                     // May throw here if not found
        // Sequence numbers come from pdh in depth-first order: this set draws its number before
        // any of its child sets are parsed.
        pds = new PostDataSet(id, pdh.getNextLastSequence());

        // put as top-level or within parent dataset
        if (parentds == null)
            pdh.addTopLevelDataSet(pds);
        else
            parentds.addSets(pds);

        // My entries
        if (elEntries != null)
        {
            it = elEntries.getChildIterator();
            while (it.hasNext())
            {
                el = (BxmlElement)it.next();
                // Only entry elements may appear in the entries block; anything else fails the
                // whole post.
                if (el.getTagId() != 87)
                    throw new Exception(_T(2));

                pde = createDataEntry(el, pds, dm, dmhm);
                pds.addEntry(pde);
            }
        }

        // now pass down to my children datasets
        if (elSets != null)
        {
            it = elSets.getChildIterator();
            while (it.hasNext())
            {
                el = (BxmlElement)it.next();
                if (el.getTagId() != 82)
                    throw new Exception(_T(2));

                // Recursion depth follows the nesting of the posted sets, and each child set is
                // attached to pds.
                parseData(pds, pdh, el, dm, dmhm);
            }
        }
    }

    //***************************************************************
    int getDataSetByName(String name, HashMap dmhm) throws Exception
    {
        // A null name, an unknown name, or a name that belongs to an entry rather than a set all
        // end in the same exception.
        if (name == null)
            throw new Exception(_T(2));

        Object dmobj = dmhm.get(name);
        if (dmobj == null || !(dmobj instanceof DataSet))
            throw new Exception(_T(2));

        return ((DataSet)dmobj).getId();
    }

    //***************************************************************
    DataEntry getDataEntryByName(String name, HashMap dmhm) throws Exception
    {
        if (name == null)
            throw new Exception(_T(2));

        // Same lookup as getDataSetByName but requires a DataEntry, so a set's name cannot stand
        // in for an entry.
        Object dmobj = dmhm.get(name);
        if (dmobj == null || !(dmobj instanceof DataEntry))
            throw new Exception(_T(2));

        return (DataEntry)dmobj;
    }

    //***************************************************************
    int convertToInt(String val) throws Exception
    {
        try
        {
            // Any parse failure, such as "12a", is rethrown as the same exception used for other
            // bad input here, dropping the NumberFormatException.
            return Integer.parseInt(val);
        }
        catch (Exception ex)
        {
            throw new Exception(_T(2));
        }
    }

    //***************************************************************
    PostDataEntry createDataEntry(BxmlElement el, PostDataSet pds, DataModel dm, HashMap dmhm) throws Exception
    {
        String idstr = el.getElementDataAsString(84, 0, getStrConversionEnv());
        if (idstr == null)
            idstr = el.getElementDataAsString(91, 0, getStrConversionEnv());

        DataEntry dmde = getDataEntryByName(idstr, dmhm);
        int id = dmde.getId();

        // handle data
        byte[] data = el.getElementData(68, 0);
        // The model's entry type decides how the bytes are read; types not listed pass through
        // unchanged and stay null if the tag is missing.
        switch (dmde.getEntryType().getDataEntryType())
        {
            case 30:
            case 44:
            case 46:
            case 47:
            case 48:
            case 932:
                // no binary data: fall back to the Base64-encoded tag
                if (data == null)
                {
                    data = el.getElementData(525, 0);
                    // The fallback holds Base64 text that is decoded to bytes; an empty fallback
                    // stays an empty array rather than null.
                    if (data != null && data.length > 0)
                        data = Base64.base64ToByteArray(StrUtil.getString(data));
                }
                break;

            case 38:
            case 42:
                // for choice types convert from FQN's to IDs
                data = convertFqnToId(data, dmhm);
                break;
        }

        // The entry takes its id and type from the data model, not from the posted element, and is
        // linked back to its set.
        PostDataEntry pde = new PostDataEntry(
                                id, dmde.getEntryType().getDataEntryType(),
                                data,
                                pds
        );

        return pde;
    }

    //***************************************************************
    byte[] convertFqnToId(byte[] data, HashMap dmhm) throws Exception
    {
        String tmp, str, ret;
        DataEntry de;
        int id;

        Vector ids = new Vector();

        ret = "";
        // The text is split on commas and spaces, so "a, b" gives tokens "a" and "b"; each must
        // name a DataEntry, and their ids go to createMultiSingleChoiceAnswers in input order.
        str = StrUtil.getString(data);
        StringTokenizer st = new StringTokenizer(str, ", ");
        while (st.hasMoreTokens())
        {
            tmp = st.nextToken().trim();
            de = getDataEntryByName(tmp, dmhm);
            id = de.getId();
            ids.add(String.valueOf(id));
        }

        ret = APUTypesTools.createMultiSingleChoiceAnswers(ids);
        // Encoded with the same conversion environment as the other values in this command.
        return getStrConversionEnv().getBytes(ret);
    }

    //***************************************************************
    Vector getAssignedUserList(BxmlElement el) throws Exception
    {
        BxmlElement ch;
        Vector ret = new Vector();

        if (el == null)
            return ret;

        for (int i = 0; i < el.getChildCount(); i++)
        {
            ch = el.getChildAt(i);
            // Only children with the user-name tag count; names are trimmed, and blank names are
            // not filtered out as readUserList in ESAssociateResponse does.
            if (ch.getTagId() == 133)
                ret.add(ch.getDataAsString(getStrConversionEnv()).trim());
        }

        return ret;
    }
}
