/*
 * Builds element 652 with two lists for the caller. The first lists, under 156, the surveys found
 * from the user's builder survey id list, each with name 85 and id 84. The second lists, under
 * 504, every user of the caller's client, also as name and id. The survey id string from
 * getSurveyList4Builder is passed unchanged to getSurveyList. On an exception, error 220 is
 * appended next to whatever part of 652 was already built, because that part is not removed.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.Survey;

import java.util.Iterator;
import java.util.Vector;

/**
 * SB command returns list of surveys and list of users
 */
public class SBGetDbiRelatedInfo extends _SBCommandProcessor {

    public SBGetDbiRelatedInfo() {
    }

    @Override
    public int getCommandId() {
        return 651;
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        BxmlElement elRsp = null;

        try {
            String surveyIds = SurveySql.getSurveyList4Builder(usr, ct.getSqlServer(), ct);
            Vector surveys = SurveySql.getSurveyList(surveyIds, usr, ct.getSqlServer(), ct);

            BxmlElement dbiinfo = rspRoot.addChild(652);

            BxmlElement surveysEl = dbiinfo.addChild(156);
            Iterator it = surveys.iterator();
            while(it.hasNext()) {
                Survey s = (Survey)it.next();
                BxmlElement sel = surveysEl.addChild(100);
                sel.addChild(85, s.getName(), getStrConversionEnv());
                sel.addChild(84, s.getId(), getStrConversionEnv());
            }

            // Users are selected by the caller's client id alone, independent of the surveys
            // listed above.
            Vector ret = UserSqls.getAllUsersForClient(usr.getClientId(), ct.getSqlServer(), ct);
            it = ret.iterator();

            BxmlElement usersEl = dbiinfo.addChild(504);
            while(it.hasNext()){
                // A separate variable keeps the caller in usr unchanged while the user list is
                // walked.
                SBUser usr2 = (SBUser)it.next();
                BxmlElement uel = usersEl.addChild(133);
                uel.addChild(85, usr2.getUserName(), getStrConversionEnv());
                uel.addChild(84, usr2.getUserId(), getStrConversionEnv());
            }
        }
        catch(Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        };
    }

    /**
    	Command description as text.
    */

    @Override
    public String getDescription() {
        return "SB command: get DBI list";
    }



}
