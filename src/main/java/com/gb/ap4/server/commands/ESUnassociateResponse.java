/*
 * Removes associations between users and responses. User names come from element 504 and response
 * ids from element 505. All names are resolved to ids first. Then, for each user, either each
 * listed association is removed, or, when no ids were given, all of that user's associations are
 * removed. One commit follows the whole loop, and the reply is an empty element tagged 509. Any
 * exception rolls back the server connection before the error is reported.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Vector;

public class ESUnassociateResponse extends _ESCommandProcessor
{
    public int getCommandId() {return 0x1FC;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        Vector userIds = new Vector();
        try
        {
            Vector userNames = readUserList(cmds,cmdIdx);
            Vector responseIds = readResponsesIdList(cmds,cmdIdx);
            // An empty user list is rejected, but an empty response list is allowed and means
            // "all".
            if ( userNames.size() == 0 )
                throw new InvalidIncomingParametersException("UserList");
            // Every name is resolved before any removal, so an unknown name aborts the command
            // before anything is deleted.
            readUserids(userNames,userIds,usr,ct);

            for ( int i=0; i < userIds.size(); i++ )
            {
                int userid = ((Integer)userIds.elementAt(i)).intValue();
                if ( responseIds.size() != 0 )
                {
                    for ( int j=0; j < responseIds.size(); j++ )
                    {
                        int recordid = ((Integer)responseIds.elementAt(j)).intValue();
                        ResponsesSql.removeDataAssociation(userid,recordid,false,ct.getSqlServer(),ct);
                    }
                }
                else
                {
                    // no response ids given: remove every association of the user
                    ResponsesSql.removeAllDataAssociation(userid,ct.getSqlServer(),ct);
                }
            }

            // A single commit covers every user and response, so a failure part way through
            // reaches the rollback below without committing.
            ct.getSqlServer().commit();
            rspRoot.addChild(new BxmlElement(509));
        }
        catch(Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            try
            {
                ct.getSqlServer().getConnection().rollback();
            }
            catch (Exception ex1)
            {}
            ct.error(msg,ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220,msg,ex,ct,
                getStrConversionEnv()));
        }
    }

    public String getDescription()
    {
        return "ExternalSync command: associate response(s) to the user(s)";
    }

    /**
     * Collects the trimmed text of children of element 504 that have tag 133. Children with other
     * tags and blank names are skipped, and duplicates are kept. When 504 is absent the result is
     * empty, which process rejects.
     */
    Vector readUserList(HttpPacketCommand cmds, int cmdIdx) throws Exception
    {
        Vector ret = new Vector();
        BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx,504,false);
        if ( el != null )
        {
            for ( int i=0; i < el.getChildCount(); i++ )
            {
                BxmlElement el2 = el.getChildAt(i);
                if ( el2.getTagId() == 133 )
                {
                    String str = el2.getDataAsString(getStrConversionEnv());
                    if ( str != null )
                    {
                        str = str.trim();
                        if ( str.length() != 0 )
                            ret.add(str);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Collects the integer values of children of element 505 that have tag 208, skipping any equal
     * to -1. When 505 is absent the result is empty, which process treats as "remove all".
     */
    Vector readResponsesIdList(HttpPacketCommand cmds, int cmdIdx) throws Exception
    {
        Vector ret = new Vector();
        BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx,505,false);
        if ( el != null )
        {
            for ( int i=0; i < el.getChildCount(); i++ )
            {
                BxmlElement el2 = el.getChildAt(i);
                if ( el2.getTagId() == 208 )
                {
                    int id = el2.getDataAsInteger(getStrConversionEnv());
                    if ( id != -1 )
                        ret.add(new Integer(id));
                }
            }
        }
        return ret;
    }

    /**
     * Appends ids to userIds in the same order as userNames. A result of -1 from getUserId throws,
     * naming the user.
     */
    void readUserids(Vector userNames, Vector userIds, SBUser usr, ClientThread ct) throws Exception
    {
        for ( int i=0; i < userNames.size(); i++ )
        {
            String name = (String)userNames.elementAt(i);
            int id = UserSqls.getUserId(name,ct.getSqlServer(),ct);
            if ( id == -1 )
                throw new Exception("User '" + name + "' not found.");
            userIds.add(new Integer(id));
        }
    }
}
