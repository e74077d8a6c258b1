/*
 * Subscribes the calling user to the survey given by required attribute 72. The survey id is
 * recorded in the activity log first. The reply returns the new subscription id from
 * ESSql.subscribe, tagged 491, inside an element tagged 490. Exceptions are logged and reported as
 * a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ESSql;

public class ESSubscribe extends _ESCommandProcessor
{
    public int getCommandId() {return 0x1E9;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            int surveyId = cmds.getCommandAttrAsInt(cmdIdx,72,
                getStrConversionEnv(),true);
            al.setSurveyId(surveyId);
            int subscriptionId = ESSql.subscribe(surveyId,usr,ct.getSqlServer(),ct);
            // addChild returns the added element, so this chain nests tag 491 inside tag 490.
            rspRoot.addChild(new BxmlElement(490)).
                addChild(491,subscriptionId,getStrConversionEnv());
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
        return "ExternalSync command: subscribe";
    }
}
