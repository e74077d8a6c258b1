/*
 * Handles command 605, which lists the attachments of one response without their content. For each
 * ResponseAttach returned by getAttachList it adds a 613 child under a 612 element. Each child
 * holds the id, name, size, creator and modifier names, both timestamps as raw bytes, description
 * and type. No commit or rollback is made here; errors only add a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.ResponseAttach;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Iterator;
import java.util.Vector;

public class WCGetAttachedList extends _WCCommandProcessor {

    public int getCommandId() {
        return 605;
    }

    public void process(
            SBUser usr, BxmlElement rspRoot,
            HttpPacketCommand cmds, int cmdIdx,
            ClientThread ct,
            ActivityLog al) {
        try {
            int responseId=cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), true);
            al.setObject(313, responseId);
            // An empty vector still yields an empty 612 element in the reply.
            Vector data=ResponsesSql.getAttachList(responseId, ct.getSqlServer(), ct);
            // The 612 element is attached before the loop, so a failure part way through leaves
            // the entries built so far in the reply next to the error element.
            BxmlElement el=rspRoot.addChild(612);
            for (Iterator it=data.iterator();it.hasNext();) {
                ResponseAttach ra=(ResponseAttach)it.next();
                BxmlElement ela=el.addChild(613);
                ela.addChild(84, ra.getId(), getStrConversionEnv());
                ela.addChild(85, ra.getName(), getStrConversionEnv());
                ela.addChild(616, ra.getDataSize(), getStrConversionEnv());
                // Each entry costs two extra user-name queries, one for the creator and one for
                // the modifier.
                ela.addChild(75, UserSqls.getUserName(ra.getCreatedBy(), ct.getSqlServer(), ct), getStrConversionEnv());
                ela.addChild(74, ra.getCreatedOn().getBytesData());
                ela.addChild(77, UserSqls.getUserName(ra.getModifiedBy(), ct.getSqlServer(), ct), getStrConversionEnv());
                ela.addChild(76, ra.getModifiedOn().getBytesData());
                ela.addChild(203, ra.getDescription(), getStrConversionEnv());
                ela.addChild(83, ra.getType(), getStrConversionEnv());
            }

        } catch (Exception ex) {
            String msg=_T(1)+" : "+ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    public String getDescription() {
        return "WC command: get attached list";
    }
}
