package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ProjectNotFoundException;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.Project;

/**
    Command loads complete data list for the project with the requested project id.
*/

public class SBGetProject extends _SBCommandProcessor {

    public SBGetProject() {
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
       Project p;
       try {

            // READ REQUESTED PROJECT HEADER

            int id = cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
            // The requested id is recorded as the activity attribute before the lookup, so
            // requests that fail are recorded too.
            al.setActivityAttribute(""+id);
            p = ProjectsSql.readProjectHeader(id, ct.getSqlServer());
            // A missing header becomes a ProjectNotFoundException and reaches the client as error
            // 220.
            if (p == null)
                throw new ProjectNotFoundException(id);

            // LOAD PROJECT DATA AND CONTROL POINTERS

            BxmlElement el = ProjectsSql.readProjectData(p, ct.getSqlServer(), ct);
            // The header BXML is appended inside the data element returned by readProjectData.
            el.addChild(p.getBxml(getStrConversionEnv()));

            // REMOVE UNUSED PIECES

            removeUnusedData(el, p);

            // RETURN RESULT

            rspRoot.addChild(el);
        }

        // ERROR. LOT IT AND RETURN
        catch(Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        };
    }

    /**
    	Removes data the client has no use for, depending on project type.
    */

    void removeUnusedData(BxmlElement el, Project p) {

        // Only type 819 is pruned; every other type is returned unchanged.
        switch (p.getType()) {
        case 819:
            // this project type does not need the first 830 element
            BxmlElement elTmp = el.getElement(830, 0);
            // The 830 element may be absent. Only the first one is removed; any later ones stay.
            if (elTmp != null)
                elTmp.removeFromParent();
            break;

        default:
        }
    }

    @Override
    public int getCommandId() {
        return 839;
    }

    /**
	Command description as text.
    */

    @Override
    public String getDescription(){
        return "SB command: load project";
    }
}
