package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.Survey;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command Get Projects List.
 */

public class SBGetProjectsList extends _SBCommandProcessor {

    public SBGetProjectsList() {
    }

    @Override
    public int getCommandId() {
        return 695;
    }

    /**
    	Processing for MPOS mode. Will call UC get object list instead of usual processing.
        Then will process result of UC process as our result.
    */

    public void processMposMode(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {

        // CALL UCGetObjectList operation

        ct.debug("ClientId=" + usr.getClientId() + " :::  MPOS mode is on. Will call UCGetObject list");
        // UCGetObjectList writes its response straight into rspRoot, and this method then rewrites
        // that output in place.
        new UCGetObjectList().process(usr, rspRoot, cmds, cmdIdx, ct, al);
        System.out.println(rspRoot.getXml(true));

        // FILTER OBJECTS FOR PROJECTS

        BxmlElement ap4el = rspRoot;
        // The 840 list under 205 is detached and retagged 696, so the result has the same tag as a
        // normal project list response.
        BxmlElement projects = ap4el.getElement(205, 0).getElement(840, 0); // MANAGER RESPONSE
        projects.removeFromParent();
        projects.setTagId(696);

        // REPLACE PREVOUS RESPONSE WITH FILTERED ONE

        ap4el.removeAllChildren();
        // All other children, including the 205 wrapper, are dropped, leaving only the retagged
        // list.
        ap4el.addChild(projects);
        return;
    }

    /**
    	Command returns list of surveys available for user, followed by the project headers.
        Users referenced by the projects (and the current user) are added to the response to resolve their names.
        Not supported for clients in MPOS mode.
	*/

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        BxmlElement elRsp = null;
        // Maps user id to name, so each user is written to the response only once.
        Hashtable users = new Hashtable();

        try {
            // MPOS MODE CLIENTS ARE NOT SUPPORTED

            if (ServerConfig.getInstance().isMposModeClient(usr.getClientId())) {
                // MPOS clients are rejected here; this method never calls processMposMode.
                throw new Exception("Server in MPOS mode for this client. Command not supported");
            }

            // CREATE RESPONSE AND STORE CURENT USER IN RESPONSE

            elRsp = rspRoot.addChild(696);
            // The current user is added first, so that name is present even when there are no
            // projects.
            addUser(usr.getUserId(), users, ct, elRsp);

            // LOAD SURVEYS WITH CUSTOM SECURITY DATA

            loadSurveys(elRsp, usr, ct.getSqlServer(), ct);

            // LOAD PROJECT HEADERS

            Iterator it = ProjectsSql.readProjectHeaders(usr.getUserId(), false, true, ct.getSqlServer(), ct).iterator();
            while(it.hasNext()){
                Project p = (Project)it.next();

                // ADD USERS

                addUser(p.getCreatedBy(), users, ct, elRsp);
                // Locked, modified and deleted by may be unset; addUser ignores ids below 1.
                addUser(p.getLockedBy(), users, ct, elRsp);
                addUser(p.getModifiedBy(), users, ct, elRsp);
                addUser(p.getDeletedBy(), users, ct, elRsp);

                // ADD XML DATA

                elRsp.addChild(p.getBxml(getStrConversionEnv()));
            }

		}
        catch(Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            // Drops the partly built 696 list, so the client gets only the error element.
            if (elRsp != null)
	            elRsp.removeFromParent();
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        };
    }

    /**
    	Give ID of user - load users name if necessary and
        add user to result.
    */

    void addUser(int id, Hashtable users, ClientThread ct, BxmlElement elUsers) throws Exception {
        // Ids below 1 mean no user and are skipped.
        if (id < 1)
        	return;

        // CHECK THIS USER ALREADY ADDED?

        Integer key = new Integer(id);
        // An id already written is skipped, with no second SQL lookup and no duplicate element.
        if (users.get(key) != null)
        	return;

        // LOAD USER FROM SQL

        String name = UserSqls.getUserName(id, ct.getSqlServer(), ct);

        // MAKE UP USER OBJECT

        users.put(key, name);
        // The name is cached before the element is written. A null name from getUserName would
        // make Hashtable.put throw NullPointerException.
        BxmlElement user = elUsers.addChild(133);
        user.addChild(84, id, getStrConversionEnv());
        user.addChild(85, name, getStrConversionEnv());
    }

    /**
    	Will load all surveys available to the user and add each to the response.
        Surveys failing the security check are skipped.
    */

    public static void loadSurveys(BxmlElement elRsp, SBUser usr, SqlServer serv, LogClient lc) throws Exception {

        // INITIALIZE. PREPARE LIST OF ALL POSSIBLE SURVEYS

        String surveyIds = SurveySql.getSurveyList4Builder(usr, serv, lc);
        Vector surveys = SurveySql.getSurveyList(surveyIds, usr, serv, lc);

        // PROCESS EACH SURVEY. ADD TO LIST

        for (int i=0; i < surveys.size(); i++){
			Survey s = (Survey)surveys.elementAt(i);

            // CHECK SECURITY

            try {
                // A security exception skips just this survey instead of failing the whole list.
                checkSecurity(usr, s);
            }
            catch(Exception ex) {
                continue;
            }

            // REPLACE USER IDs WITH USER NAMES

            if ( s.getModifiedBy() != null && s.getModifiedBy().length() != 0 )
                s.setModifiedBy(UserSqls.getUserName(Integer.parseInt(s.getModifiedBy()), serv, lc));
            // Created by and modified by hold user ids as strings and are replaced by names here.
            // A non-numeric value throws NumberFormatException and fails the whole command.
            if ( s.getCreatedBy() != null && s.getCreatedBy().length() != 0 )
                s.setCreatedBy(UserSqls.getUserName(Integer.parseInt(s.getCreatedBy()), serv, lc));

            // ADD SURVEY AS BXML

            elRsp.addChild( s.getBxml(null, null) );
        }
    }

    /**
    	Will check security for requested survey. Will throw ServerException if security access violation.
        Not implemented.
    */

    static void checkSecurity(SBUser usr, Survey s) throws Exception {
    }

    /**
	Command description as text.
    */

    @Override
    public String getDescription() {
        return "SB command: load projects list";
    }

}
