/*
 * Confirms receipt of one response by removing it from the subscription through ESSql, then
 * replies with an empty element tagged 516. On any exception the connection is rolled back before
 * the error is logged and returned. Any error from the rollback itself is ignored, so the original
 * error is the one reported.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ESSql;

public class ESResponseRetrieved extends _ESCommandProcessor
{
    public int getCommandId() {return 0x203;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            int subscriptionId = cmds.getCommandAttrAsInt(cmdIdx,491,
                getStrConversionEnv(),true);
            int responseId = cmds.getCommandAttrAsInt(cmdIdx,208,
                getStrConversionEnv(),true);
            // The response id is recorded before the removal, so it is set even if the removal
            // throws.
            al.setObject(313,responseId);
            ESSql.removeRecordFromSubscription(subscriptionId,responseId,ct.getSqlServer(),ct);
            rspRoot.addChild(new BxmlElement(516));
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
        return "ExternalSync command: data request confirmation";
    }
}
