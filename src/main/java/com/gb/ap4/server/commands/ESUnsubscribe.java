/*
 * Cancels the calling user's subscription given by required attribute 491 and replies with an
 * empty element tagged 493. The value returned by ESSql.unsubscribe replaces the input id, and any
 * result below 1 is thrown as "Subscription not found". That exception, like any other, is logged
 * and reported as a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ESSql;

public class ESUnsubscribe extends _ESCommandProcessor
{
    public int getCommandId() {return 0x1EC;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            int subscriptionId = cmds.getCommandAttrAsInt(cmdIdx,491,
                getStrConversionEnv(),true);
            subscriptionId = ESSql.unsubscribe(subscriptionId,usr,ct.getSqlServer(),ct);
            if ( subscriptionId < 1 )
                throw new Exception("Subscription not found");
            rspRoot.addChild(new BxmlElement(493));
        }
        catch(Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            ct.error(msg,ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220,msg,ex,ct,
                getStrConversionEnv()));
        }
    }

    public String getDescription()
    {
        return "ExternalSync command: unsubscribe";
    }
}
