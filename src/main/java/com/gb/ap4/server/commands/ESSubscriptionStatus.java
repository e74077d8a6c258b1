/*
 * Reports the calling user's subscription statuses. ESSql.subscriptionStatus supplies a Vector of
 * ready-built elements, and each one is appended in order under a new element tagged 495.
 * Exceptions are logged and reported as a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ESSql;

import java.util.Vector;

public class ESSubscriptionStatus extends _ESCommandProcessor
{
    public int getCommandId() {return 0x1EE;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            Vector statuses = ESSql.subscriptionStatus(usr,ct.getSqlServer(),ct,getStrConversionEnv());
            BxmlElement el = rspRoot.addChild(new BxmlElement(495));
            // An empty Vector still produces an empty element tagged 495.
            for ( int i=0; i < statuses.size(); i++ )
                el.addChild((BxmlElement)statuses.elementAt(i));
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
        return "ExternalSync command: subscription status";
    }
}
