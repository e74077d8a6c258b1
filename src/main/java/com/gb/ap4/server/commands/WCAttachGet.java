/*
 * Handles command 609, which returns one attachment together with its content. It reads the header
 * by id, fails if none is found, loads the data into the same object and commits. It then writes a
 * 613 element with id, response id, name, data, size, creator and modifier names, both timestamps
 * as raw bytes, description and type. Errors roll back and are reported as a processing error
 * element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.ResponseAttach;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.AttachNotFoundException;
import com.gb.ap4.server.sqlbase.SqlException;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

public class WCAttachGet extends _WCCommandProcessor {

    public int getCommandId() {
        return 609;
    }

    public void process(
            SBUser usr, BxmlElement rspRoot,
            HttpPacketCommand cmds, int cmdIdx,
            ClientThread ct,
            ActivityLog al) {
        try {
            int id=cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
            // A null header is the not-found signal; the activity log is only set once the header
            // is found.
            ResponseAttach ra=ResponsesSql.readAttachHeader(id, ct.getSqlServer(), ct);
            if (ra==null)
                throw new AttachNotFoundException(id);
            al.setObject(613, id);
            // Data is loaded in a second step into the header object, so ra must already be
            // non-null here.
            ResponsesSql.readAttachData(ra, ct.getSqlServer(), ct);
            ct.getSqlServer().commit();
            BxmlElement el=rspRoot.addChild(613);
            el.addChild(84,ra.getId(),getStrConversionEnv());
            el.addChild(208,ra.getResponseId(),getStrConversionEnv());
            el.addChild(85,ra.getName(),getStrConversionEnv());
            el.addChild(68,ra.getData());
            el.addChild(616, ra.getDataSize(), getStrConversionEnv());
            // User names are resolved through further queries after the commit, one lookup for the
            // creator and one for the modifier.
            el.addChild(75,UserSqls.getUserName(ra.getCreatedBy(),ct.getSqlServer(),ct),getStrConversionEnv());
            el.addChild(407,ra.getCreatedOn().getBytesData());
            el.addChild(77,UserSqls.getUserName(ra.getModifiedBy(),ct.getSqlServer(),ct),getStrConversionEnv());
            el.addChild(76,ra.getModifiedOn().getBytesData());
            el.addChild(203,ra.getDescription(),getStrConversionEnv());
            el.addChild(83,ra.getType(),getStrConversionEnv());
        } catch (Exception ex) {
            try {
                ct.getSqlServer().rollback();
            } catch (SqlException exrb) {
            }
            String msg=_T(1)+" : "+ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    public String getDescription() {
        return "WC command: load attach";
    }
}
