/*
 * Ends a data post for one subscription: it reads the subscription id, calls
 * ESSql.updatePacketCircleId with -1 for both the circle id and the response id, and answers with
 * one acknowledgement element. Any exception rolls back the connection, is logged and becomes an
 * error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ESSql;

public class ESEndOfPost extends _ESCommandProcessor
{
    //***************************************************************
    public ESEndOfPost()
    {
    }

    //***************************************************************
    public int getCommandId()
    {
        return 510;
    }

    //***************************************************************
    public void process(SBUser usr, BxmlElement rspRoot,
                        HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            // Read with the flag true, unlike the optional response id in ESPostData, which is
            // read with false and comes back as -1 when absent.
            int subscriptionId = cmds.getCommandAttrAsInt(cmdIdx, 491, getStrConversionEnv(), true);

            // ESPostData makes the same call with real values after storing a post.
            ESSql.updatePacketCircleId(subscriptionId, -1, -1, ct.getSqlServer(), ct);

            rspRoot.addChild(new BxmlElement(511));
        }
        catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;

            try  { ct.getSqlServer().getConnection().rollback(); } catch (Exception ex1) {}
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    //***************************************************************
    public String getDescription()
    {
        return "ExternalSync command: end of data post";
    }
}
