/*
 * Answers a request for the list of surveys for the calling user. process gets Survey objects from
 * ESSql.loadSurveyList and writes one child element per survey under a list element, holding id,
 * version, name, creator and modifier names, creation and modification times, status and lock
 * holder. Creator and modifier are stored as user ids and are turned into names during the loop.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ESSql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.Survey;

import java.util.Vector;

public class ESGetSurveyList extends _ESCommandProcessor
{
    //***************************************************************
    public ESGetSurveyList()
    {
    }

    //***************************************************************
    public int getCommandId()
    {
        return 497;
    }

    //***************************************************************
    public void process(SBUser usr, BxmlElement rspRoot,
                        HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            Vector ret;
            BxmlElement rsp1 = new BxmlElement(155);
            BxmlElement surveys = rsp1.addChild(new BxmlElement(156));

            ret = ESSql.loadSurveyList(usr, ct.getSqlServer(), ct);

            Survey s;
            for (int i = 0; i < ret.size(); i++)
            {
                s = (Survey)ret.elementAt(i);
                BxmlElement surv = surveys.addChild(new BxmlElement(100));
                surv.addChild(72, s.getId(), getStrConversionEnv());
                surv.addChild(71, s.getVersion(), getStrConversionEnv());
                surv.addChild(70, s.getName(), getStrConversionEnv());
                // Each survey costs two extra name lookups (creator and modifier), so n surveys
                // mean 2n more database calls.
                surv.addChild(75, UserSqls.getUserName(s.getCreatedBy(), ct.getSqlServer(), ct), getStrConversionEnv());

                // A missing date is sent as an empty tag; otherwise milliseconds are cut to whole
                // seconds, e.g. 5500 ms becomes 5.
                if (s.getCreatedOn().isNoDateTime())
                    surv.addChild(74);
                else
                    surv.addChild(74, s.getCreatedOn().getTime() / 1000L, getStrConversionEnv());

                surv.addChild(499, s.getStatus(), getStrConversionEnv());
                surv.addChild(500, UserSqls.getUserName(s.getModifiedBy(), ct.getSqlServer(), ct), getStrConversionEnv());
                if (s.getModifiedOn().isNoDateTime())
                    surv.addChild(498);
                else
                    surv.addChild(498, s.getModifiedOn().getTime() / 1000L, getStrConversionEnv());

                surv.addChild(79, s.getLockedBy(), getStrConversionEnv());
            }

            // The list is attached only after the loop, so an exception partway through leaves no
            // partial list in the reply.
            rspRoot.addChild(rsp1);
        }
        catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            // No rollback here, unlike the other handlers, since this one makes no writes of its
            // own.
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    //***************************************************************
    public String getDescription()
    {
        return "ExternalSync command: load survey list";
    }
}
