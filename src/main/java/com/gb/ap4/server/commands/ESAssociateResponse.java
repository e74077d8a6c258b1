/*
 * Links each named user to each listed response record. process reads a user-name list
 * (readUserList) and a response-id list (readResponsesIdList) from the command, rejects the
 * request if either is empty, and maps every name to a user id with readUserids. It then creates
 * one association per user/response pair and commits once at the end. On any exception it rolls
 * back the connection, logs the error and answers with an error element instead of the success
 * element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Vector;

public class ESAssociateResponse extends _ESCommandProcessor
{
    //***************************************************************
    public ESAssociateResponse()
    {
    }

    //***************************************************************
    public int getCommandId()
    {
        return 503;
    }

    //***************************************************************
    public void process(SBUser usr, BxmlElement rspRoot,
                        HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        Vector userIds = new Vector();

        try
        {
            // Read inputs
            boolean oneTimeAssociation = (cmds.getCommandAttr(cmdIdx, 506, false) != null);
            Vector userNames = readUserList(cmds, cmdIdx);
            Vector responseIds = readResponsesIdList(cmds, cmdIdx);
            // Both lists must hold at least one element; a missing attribute also ends here,
            // because the readers return an empty Vector rather than null.
            if (userNames.size() == 0)
                throw new Exception(_T(2));

            if (responseIds.size() == 0)
                throw new Exception(_T(2));

            // read user IDs
            readUserids(userNames, userIds, usr, ct);

            // now create actual assignments
            for (int i = 0; i < userIds.size(); i++)
            {
                // The nested loops create users × responses associations in one transaction: 2
                // users and 3 responses give 6 createAssociation calls before the single commit.
                int userid = ((Integer)userIds.elementAt(i)).intValue();
                for (int j = 0; j < responseIds.size(); j++)
                {
                    int recordid = ((Integer)responseIds.elementAt(j)).intValue();
                    ResponsesSql.createAssociation(recordid, userid, oneTimeAssociation, ct.getSqlServer(), ct);
                }
            }
            // Commit runs only after every pair is created; an exception from any call skips it
            // and reaches the rollback in the catch.
            ct.getSqlServer().commit();

            // success, send response
            rspRoot.addChild(new BxmlElement(507));
        }
        catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;

            // A failing rollback is swallowed so the original error is still logged and reported.
            try  { ct.getSqlServer().getConnection().rollback(); } catch (Exception ex1) {}
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    //***************************************************************
    public String getDescription()
    {
        return "ExternalSync command: associate response(s) to the user(s)";
    }

    //***************************************************************
    Vector readUserList(HttpPacketCommand cmds, int cmdIdx) throws Exception
    {
        Vector ret = new Vector();
        // A null result here means the attribute is absent and yields an empty list, which process
        // then rejects.
        BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 504, false);
        if (el == null)
            return ret;

        for (int i = 0; i < el.getChildCount(); i++)
        {
            BxmlElement el2 = el.getChildAt(i);
            // Children with other tags are skipped; names are trimmed and null or blank ones
            // dropped, so "  bob " becomes "bob" and "   " is ignored, while duplicates are kept.
            if (el2.getTagId() == 133)
            {
                String str = el2.getDataAsString(getStrConversionEnv());
                if (str != null)
                {
                    str = str.trim();
                    if (str.length() != 0)
                        ret.add(str);
                }
            }
        }

        return ret;
    }

    //***************************************************************
    Vector readResponsesIdList(HttpPacketCommand cmds, int cmdIdx) throws Exception
    {
        Vector ret = new Vector();
        BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 505, false);
        if (el == null)
            return ret;

        for (int i = 0; i < el.getChildCount(); i++)
        {
            BxmlElement el2 = el.getChildAt(i);
            if (el2.getTagId() == 208)
            {
                int id = el2.getDataAsInteger(getStrConversionEnv());
                // A value of -1 is treated as "no id" and skipped.
                if (id != -1)
                    ret.add(new Integer(id));
            }
        }

        return ret;
    }

    //***************************************************************
    void readUserids(Vector userNames, Vector userIds, SBUser usr, ClientThread ct) throws Exception
    {
        for (int i = 0; i < userNames.size(); i++)
        {
            String name = (String)userNames.elementAt(i);
            // The first unknown name throws, so no association is created for any user when one
            // name is unknown.
            int id = UserSqls.getUserId(name, ct.getSqlServer(), ct);
            if (id == -1)
                throw new Exception(_T(15, new String[] {name}));

            userIds.add(new Integer(id));
        }

    }
}
