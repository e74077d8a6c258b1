/*
 * Lists the data available to a subscription. It reads the required subscription id, the optional
 * All flag (the presence of element 513) and an optional Top limit, and rejects requests that
 * carry both. The list itself is built by ESSql.getAvailableDataList into a new element tagged
 * 514. A survey id is looked up only for All; otherwise -1 is passed. Exceptions are logged and
 * reported as a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqls.ESSql;

public class ESRequestDataList extends _ESCommandProcessor
{
    public int getCommandId() {return 0x200;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        int surveyId = -1;
        try
        {
            int subscriptionId = cmds.getCommandAttrAsInt(cmdIdx,491,
                getStrConversionEnv(),true);
            boolean isAll = (BxmlElement)cmds.getCommandAttr(cmdIdx,513,false) != null;
            // False makes Top optional. The check below treats -1 as meaning no Top was given.
            int topLimit = cmds.getCommandAttrAsInt(cmdIdx,889,
                getStrConversionEnv(),false);
            if ( isAll && topLimit != -1 )
            {
                throw new InvalidIncomingParametersException("Can't use <All> and <Top> simultaneously.");
            }
            if ( isAll )
                surveyId = ESSql.getSubscriptionSurveyId(subscriptionId,ct.getSqlServer(),ct);
            BxmlElement elAd = rspRoot.addChild(new BxmlElement(514));
            ESSql.getAvailableDataList(elAd,surveyId,subscriptionId,isAll,topLimit,
                ct.getSqlServer(),ct,getStrConversionEnv());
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
        return "ExternalSync command: request data list";
    }
}
