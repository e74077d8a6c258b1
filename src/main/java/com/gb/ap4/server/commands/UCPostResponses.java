/*
 * Handles the post-responses command (id 304), which stores one survey response sent by a client.
 * It parses the posted header and its tree of data sets, then takes one of three paths: put the
 * response in the recycle bin, create a new response, or update an existing one. On update, the
 * posted tree is merged into the stored tree by sequence number, and the new, changed and deleted
 * sets are collected in a PostNotificationAttributes. Optional plugins are looked up by name on
 * first use and cached in instance fields, then run in a fixed order before the data rows are
 * saved and interceptor plugins run. Any exception adds an error element to the reply and rolls
 * the transaction back.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.PluginNotFoundException;
import com.gb.ap4.server.plugins.PostNotificationAttributes;
import com.gb.ap4.server.plugins.ResponseInterceptor;
import com.gb.ap4.server.plugins.ServerPlugin;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ESSql;
import com.gb.ap4.server.sqls.RecycleBinSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class UCPostResponses extends _UCCommandProcessor
{
    /**
     * Plugin handles are cached on this processor instance after the first successful lookup, and
     * null means not looked up yet. Some handlers reset their handle to null after a failure, so
     * the next post looks the plugin up again.
     */
    ServerPlugin x_jasperPlugin = null;
    ServerPlugin x_coachPlugin = null;
    ServerPlugin x_genesisPlugin = null;
    /**
     * Cleared once the lookup reports the plugin as not found, so later posts through this
     * instance stop trying it.
     */
    boolean x_runGenesisPlugin = true;
    ServerPlugin x_ap = null;
    ServerPlugin x_gfkAlert = null;
//-----------------------------------------------------------------------------
    public int getCommandId(){ return 304; }
//-----------------------------------------------------------------------------
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        // Set on both the new-response path and the existing-response path. The recycle-bin,
        // deleted-survey and missing-header paths return before it is read.
        PostNotificationAttributes pna = null;
        // Records that the survey's logic flag already linked the creator, so the force-associate
        // step near the end does not create the association a second time.
        boolean isAssociationCreated = false;
        SqlServer serv = ct.getSqlServer();
        StrConversionEnv env = usr.getUsedStrConversion();
        try{
            // Attribute 305 holds the posted response as a BXML element. PostDataHeader parses it
            // together with the device id and user, and check() runs before anything is logged or
            // written.
            BxmlElement data2post = (BxmlElement)cmds.getCommandAttr(cmdIdx, 305, true);
            PostDataHeader pdh = new PostDataHeader(data2post, ct.getDeviceId(), usr, env, true, false);
            pdh.check();
            al.setSurveyId(pdh.getSurveyId());
            al.setObject(313, pdh.getResponseId());
            // Converts the header's values to the server's form in place, so every SQL call below
            // works on converted data.
            ct.getSqlServer().convert2serverData(pdh, env);

            // A recycle-bin post for a response the server does not hold yet is written straight
            // into the recycle bin and acknowledged. If the response already exists, it goes
            // through the normal update path, and the merge step is skipped there.
            if (pdh.isDestinationRecycleBin() && !ResponsesSql.isResponseExists(pdh, serv, ct))
            {
                RecycleBinSql.putRecordFromClient2RecycleBin(pdh, false, serv, ct, env);
                addSavedResponse(rspRoot, pdh, env);
                serv.commit();
                return;
            }

            // When the client reports a failed earlier attempt and has no server response id, the
            // earlier upload may already be stored. The existing header is found by client
            // response id when one is given, otherwise by the header alone, and its ids are reused
            // so the retry updates that record instead of creating a second one.
            if(pdh.isPrevAttemptFailed() && pdh.getResponseId()==-1){
                PostDataHeader prevHeader;
                if(pdh.getClientResponseId()==-1){
                    prevHeader = ResponsesSql.getExistingResponseHeader(pdh, serv, ct);
                }else{
                    prevHeader = ResponsesSql.getExistingResponseHeaderUsingClientResponseId(pdh, serv, ct);
                }
                if(prevHeader!=null){
                    pdh.setResponseId(prevHeader.getResponseId());
                    pdh.setResponseHeaderId(prevHeader.getResponseHeaderId());
                }
            }

            int oldResponseHeaderId;
            Survey surv;
            // A response id of -1 means the server has no record yet. The response record is
            // created before the survey check, so both the new path and the deleted path have ids
            // to return to the client.
            if (pdh.getResponseId()==-1) { // new or deleted
                oldResponseHeaderId = -1;
                surv = SurveySql.readSurveyInfo(pdh.getSurveyId(), serv, ct);
                ResponsesSql.createResponseRecord(pdh, serv, ct);
                al.setActivityAttribute("ResponseID="+pdh.getResponseId());
                // readSurveyInfo gave null, so the response is stored as already deleted. The
                // posting user becomes both deleter and creator, the upload time becomes the
                // deletion time and the start time becomes the creation time, and the record goes
                // to the recycle bin.
                if(surv==null){ // deleted
                    pdh.setDeletedUserId(pdh.getUsr().getUserId());
                    pdh.setDeletionTime(pdh.getUploadTime());
                    pdh.setCreationDeviceId(pdh.getDeviceId());
                    pdh.setCreationTime(pdh.getStartTime());
                    pdh.setCreationUserId(pdh.getUsr().getUserId());
                    RecycleBinSql.putRecordFromClient2RecycleBin(pdh, true, serv, ct, env);
                    addSavedResponse(rspRoot, pdh, env);
                    serv.commit();
                    return;
                }else{
                    pdh.setActive(1);
                    // This is the first header of the response, so it carries no modification
                    // time.
                    pdh.setModificationTime(DateTime.NO_DATETIME);  //add header record
                    ResponsesSql.createResponseHeaderRecord(pdh, serv, ct);

                    // Check logic flags to create assoc for creator
                    if ((surv.getLogicFlags() & 1) == 1)
                    {
                        // Bit 1 of the survey's logic flags asks for an association between the
                        // new response and the posting user. For example, flags 5 (binary 101)
                        // create it and flags 4 do not.
                        ResponsesSql.createAssociation(pdh.getResponseId(), usr.getUserId(), false, serv, ct);
                        isAssociationCreated = true;
                    }
                    // Every posted set counts as new for a fresh response. Deleted child sets are
                    // then dropped so they are not saved.
                    pna = createPnaForNewRecord(pdh);
                    removeDeletedDataSetsForNewResponse(pdh);
                }
            }else{ // old
                // The id of the header being replaced is kept for the notification before a new
                // header record is written further down.
                oldResponseHeaderId = pdh.getResponseHeaderId();

                if(!pdh.isDestinationRecycleBin()){
                    // The header the client edited is not on the server. The reply is element 389
                    // with both ids, and the method returns without saving or committing.
                    if(!ResponsesSql.isResponseHeaderExists(pdh, serv, ct)){
                        BxmlElement respond = rspRoot.addChild(389);
                        respond.addChild(208, pdh.getResponseId(), env);
                        respond.addChild(311, pdh.getResponseHeaderId(), env);
                        return;
                    }
                    // After mergeData the header holds the full merged tree, so saveResponseData
                    // writes the complete data and not just the posted changes.
                    Vector prevData = ResponsesSql.readResponsesDataByHeaderId(pdh.getResponseHeaderId(), serv, ct); //read previous data
                    pna = mergeData(prevData, pdh);
                }else{
                    // For a recycle-bin destination no merge is done, and every posted set is
                    // reported as new.
                    pna = createPnaForNewRecord(pdh);
                }
                // The active flag is cleared on the response's existing headers before the new
                // header is written as active.
                ResponsesSql.cleanActiveStatusFlag(pdh.getResponseId(), serv, ct);
                pdh.setActive(1);
                ResponsesSql.createResponseHeaderRecord(pdh, serv, ct);
            }
            // pna is non-null on every path that reaches this line.
            pna.setOldResponseHeaderId(oldResponseHeaderId);
            // Order matters. The two alert plugins may write into the reply. Plugins run before
            // the data rows are saved, and interceptors run after. Errors from every plugin here
            // are swallowed except the one rethrown by processGenesisPlugin.
            processAlertPlugin(pdh, rspRoot, usr, ct);
            processGfkAlertPlugin(pdh, rspRoot, usr, ct);
            processJasperPlugin(pdh, usr, ct);
            processGenesisPlugin(pna, usr, ct);
            processCoachPlugin(pdh, usr, ct);
            saveResponseData(pdh, ct.getSqlServer(), ct);
            runInterceptors(pdh, usr, ct);

            // Client-requested association with the posting user. It is skipped when the survey
            // logic flag already created it for this post.
            if(pdh.isForceAssociate()){
                ct.log(3, "Force create association!");
                if(!isAssociationCreated)
                    ResponsesSql.createAssociation(pdh.getResponseId(), usr.getUserId(), false, serv, ct);
                else
                    ct.log(3, "Association already created");
            }

            if(pdh.isForceDeassociate()){
                ct.log(3, "Force remove association!");
                ResponsesSql.removeDataAssociation(usr.getUserId(), pdh.getResponseId(), false, serv, ct);
            }

            // Success reply with the final ids, followed by the commit that makes every write
            // above permanent.
            addSavedResponse(rspRoot, pdh, env);
            serv.commit();
        }catch(Exception ex){
            // Error element with code 220 carrying the message, then rollback, so none of this
            // post's writes persist. A failed rollback is only logged.
            String msg = _T(1)+" : "+ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, env));
            try{
                ct.log(1, "Rollback....");
                serv.rollback();
                ct.log(1, "Rollback Ok");
            }catch(Exception ex1){ ct.error(_T(4)+ex.getMessage(), ex); }
        }
    }
//-----------------------------------------------------------------------------
    void addSavedResponse(BxmlElement rspRoot, PostDataHeader pdh, StrConversionEnv env){
        // Element 373 acknowledges a saved response with child 208 as the response id and child
        // 311 as the header id. The missing-header reply 389 uses the same two children.
        BxmlElement respond = rspRoot.addChild(373);
        respond.addChild(208, pdh.getResponseId(), env);
        respond.addChild(311, pdh.getResponseHeaderId(), env);
    }
//-----------------------------------------------------------------------------
    PostNotificationAttributes createPnaForNewRecord(PostDataHeader pdh/* new*/) throws Exception
    {
        // Starts with three empty lists and fills only the new-set list, with each data set the
        // header's iterator yields.
        PostNotificationAttributes retPna = new PostNotificationAttributes(pdh, new Vector(), new Vector(), new Vector());
        Iterator it = pdh.getResponseDataSetsIterator();
        while (it.hasNext()) retPna.getNewDS().add(it.next());
        return retPna;
    }
//-----------------------------------------------------------------------------
    PostNotificationAttributes mergeData(Vector prevData, PostDataHeader pdh /* new data*/) throws Exception
    {
        // Indexes every stored set, at any depth, by sequence number, then applies each posted set
        // to the stored tree in place. The header's data is then replaced by that merged stored
        // tree. For example, stored {1, 2 under 1} plus posted {2 changed, 3 new under 1} gives
        // {1, 2 with new data, 3 under 1}.
        PostNotificationAttributes retPna = new PostNotificationAttributes(pdh, new Vector(), new Vector(), new Vector());
        Hashtable prevDataHt = new Hashtable();
        putAllSetsToHash(prevData, prevDataHt);
        Iterator it = pdh.getResponseDataSetsIterator();
        while (it.hasNext()) {
            PostDataSet pdsNew = (PostDataSet)it.next();
            mergeData(pdsNew, prevData, prevDataHt, retPna);
        }
        //set actual data
        pdh.setResponsesVector(prevData);
        return retPna;
    }
//-----------------------------------------------------------------------------
    void mergeData(PostDataSet pdsNew, Vector prevData, Hashtable prevDataHt, PostNotificationAttributes pna) throws Exception
    {
        // The sequence number is what matches a posted set to its stored counterpart.
        Integer key = new Integer(pdsNew.getSequence());
        PostDataSet pdsOld = (PostDataSet)prevDataHt.get(key);
        // For a deleted posted set, the stored set is reported and detached from its parent, or
        // from the top-level list when its parent sequence is -1. If nothing is stored under that
        // sequence, the posted set itself is reported. Children of a deleted set are not visited.
        if(pdsNew.getDeleted()){
            if(pdsOld!=null){
                pna.getDeletedDS().add(pdsOld);
                if(pdsOld.getParentSequence()!=-1){
                    PostDataSet pdsOldParent = (PostDataSet)prevDataHt.get(new Integer(pdsOld.getParentSequence()));
                    if(pdsOldParent!=null) pdsOldParent.removeSets(pdsOld);
                }else{
                    prevData.remove(pdsOld);
                }
            }else{
                pna.getDeletedDS().add(pdsNew);
            }
            return;
        }
        // A set flagged not-changed keeps its stored data, but its children are still merged
        // below.
        if(!pdsNew.getNotChanged()){
            // A new set is attached under the stored parent with its parent sequence, or at top
            // level when that sequence is -1. A missing parent throws and rolls back the whole
            // post. The set and its children are indexed so later posted sets can name it as a
            // parent. Its children come attached, so they are not walked separately.
            if(pdsOld==null){ // it is new pds
                pna.getNewDS().add(pdsNew);
                if(pdsNew.getParentSequence()==-1){
                    prevData.add(pdsNew);
                }else{
                    PostDataSet pdsOldParent = (PostDataSet)prevDataHt.get(new Integer(pdsNew.getParentSequence()));
                    if(pdsOldParent==null){
                        throw new Exception("Unable to find parent dataset with seq="+pdsNew.getParentSequence());
                    }
                    pdsOldParent.addSets(pdsNew);
                }
                putSetToHash(pdsNew, prevDataHt);
                return;
            }else{ // it is changed pds
                // Only the data vector is replaced. The stored set keeps its own children, which
                // are then merged from the posted children.
                pdsOld.setDataVector(pdsNew.getDataVector());
                pna.getChangedDS().add(pdsOld);
            }
        }
        // Recursion into posted children, reached for changed and not-changed sets.
        Iterator it = pdsNew.getSetsIterator();
        while(it.hasNext()){
            PostDataSet s = (PostDataSet)it.next();
            mergeData(s, prevData, prevDataHt, pna);
        }
    }
//-----------------------------------------------------------------------------
    void putAllSetsToHash(Vector prevData, Hashtable prevDataHt)
    {
        Iterator it = prevData.iterator();
        while(it.hasNext()){
            PostDataSet pds = (PostDataSet)it.next();
            putSetToHash(pds, prevDataHt);
        }
    }
//-----------------------------------------------------------------------------
    void putSetToHash(PostDataSet pds, Hashtable prevDataHt)
    {
        // Indexes the set and all its descendants. If a sequence number repeats, the set put last
        // wins.
        Iterator it = pds.getSetsIterator();
        prevDataHt.put(new Integer(pds.getSequence()), pds);
        while (it.hasNext()) putSetToHash((PostDataSet)it.next(), prevDataHt);
    }
//-----------------------------------------------------------------------------
    public String getDescription(){
        return "UC command: post responses";
    }
//-----------------------------------------------------------------------------
    void initApPlugin()
    {
        // A failed lookup leaves the handle null, so the lookup is tried again on the next post.
        try{
            x_ap = ServerConfig.getInstance().findPlugin("AlertPlugin");
        }catch(Exception ex){
            x_ap = null;
        }
    }
//-----------------------------------------------------------------------------
    public static void saveResponseData(PostDataHeader pdh, SqlServer serv, LogClient lc) throws Exception
    {
        // Static and public, so it needs only a header, a connection and a LogClient.
        // prepareDataToSave splits the entries into normal and big lists. Big entries are inserted
        // one at a time, normal entries in one call only when the list is non-empty, and finally a
        // subscription record is written for the response, survey and user.
        Vector normalResponses = new Vector();
        Vector    bigResponses = new Vector();
        ResponsesSql.prepareDataToSave(pdh, normalResponses, bigResponses);
        lc.log(3, "Save big responses. Count="+bigResponses.size());
        for(int i=0;i<bigResponses.size();i++) {
            PostDataEntry pde = (PostDataEntry)bigResponses.elementAt(i);
            ResponsesSql.insertBigResponse(pdh, pde, serv, lc);
        }
        lc.log(3, "Save normal responses. Count="+normalResponses.size());
        if (normalResponses.size() != 0)
            ResponsesSql.insertNormalResponse(pdh, normalResponses, serv, lc);

        ESSql.putRecord2Subscription(pdh.getResponseId(), pdh.getSurveyId(), pdh.getUsr().getUserId(), serv, lc);
    }
//-----------------------------------------------------------------------------
    void processAlertPlugin(PostDataHeader pdh, BxmlElement rspRoot, SBUser usr, ClientThread ct)
    {
        // The lookup is retried while the handle is null. Errors from the plugin run are ignored
        // so the post still completes.
        if(x_ap==null) initApPlugin();
        if(x_ap==null) return;
        try{
            x_ap.run(pdh, rspRoot, usr, ct);
        }catch(Exception ex){ }
    }
//-----------------------------------------------------------------------------
    void processGfkAlertPlugin(PostDataHeader pdh, BxmlElement rspRoot, SBUser usr, ClientThread ct)
    {
        try{
            // Same lazy lookup. After a failed run the cached handle is kept, unlike the two
            // handlers below.
            if(x_gfkAlert==null) x_gfkAlert = ServerConfig.getInstance().findPlugin("GfkAlert");
            if(x_gfkAlert==null) return;
            x_gfkAlert.run(pdh, rspRoot, usr, ct);
        }catch(Exception ex){ }
    }
//-----------------------------------------------------------------------------
    void processJasperPlugin(PostDataHeader pdh, SBUser usr, ClientThread ct)
    {
        try{
            // The null reply argument means this plugin cannot add to the reply. A failure clears
            // the handle so the next post looks it up again.
            if(x_jasperPlugin==null) x_jasperPlugin = ServerConfig.getInstance().findPlugin("DOHLetterPlugin");
            if(x_jasperPlugin!=null) x_jasperPlugin.run(pdh, null, usr, ct);
        }catch(Exception ex){ x_jasperPlugin = null; }
    }
//-----------------------------------------------------------------------------
    void processCoachPlugin(PostDataHeader pdh, SBUser usr, ClientThread ct)
    {
        try{
            // Same pattern as the handler above: no reply element, and the handle is cleared on
            // failure.
            if(x_coachPlugin==null) x_coachPlugin = ServerConfig.getInstance().findPlugin("CoachPlugin");
            if(x_coachPlugin!=null) x_coachPlugin.run(pdh, null, usr, ct);
        }catch(Exception ex){ x_coachPlugin = null; }
    }
//-----------------------------------------------------------------------------
    private void processGenesisPlugin(PostNotificationAttributes pna, SBUser usr, ClientThread ct) throws Exception
    {
        // Receives the merge notification instead of the header, so it sees which sets were new,
        // changed or deleted.
        if (x_runGenesisPlugin) {
            try{
                if(x_genesisPlugin==null) x_genesisPlugin = ServerConfig.getInstance().findPlugin("GenesisPlugin");
                x_genesisPlugin.run(pna, null, usr, ct);
            } catch (PluginNotFoundException ex) {
                x_runGenesisPlugin = false;
            } catch(Exception ex){
                // A "PLUGIN_ERROR" message marks an error that must fail the post. Its cause is
                // rethrown so process() rolls back. Other errors are logged and the handle cleared
                // for a later retry.
                if("PLUGIN_ERROR".equals(ex.getMessage())) throw (Exception)ex.getCause();
                ct.error("Error calling Genesis plugin:",ex);
                x_genesisPlugin = null;
            }
        }
    }
//-----------------------------------------------------------------------------
    void runInterceptors(PostDataHeader pdh, SBUser usr, ClientThread ct) throws Exception
    {
        // Every plugin of data-interceptor type is fetched, and only those implementing
        // ResponseInterceptor are called, in the order returned. An exception stops the loop and
        // rolls back the post.
        Vector interceptors = ct.getConfig().findPluginsByType(ServerPlugin.PLUIGN_TYPE_DATAINTERCEPTOR);
        Iterator it = interceptors.iterator();
        while (it.hasNext()) {
            ServerPlugin sp = (ServerPlugin)it.next();
            if (!(sp instanceof ResponseInterceptor))
                continue;
            ((ResponseInterceptor)sp).interceptData(pdh, usr, ct);
        }
    }
//-----------------------------------------------------------------------------
    void removeDeletedDataSetsForNewResponse(PostDataHeader pdh)
    {
        // Walks the top-level sets and removes their deleted direct children. Deeper levels are
        // not checked.
        for(int i=0;i<pdh.getResponsesDataSetsCount();i++) {
            PostDataSet pds = pdh.getResponseDataSet(i);
            removeDeletedDataSetsForNewResponse(pds);
        }
    }
//-----------------------------------------------------------------------------
    void removeDeletedDataSetsForNewResponse(PostDataSet pds)
    {
        for(int i=0;i<pds.getSetsCount();i++) {
            PostDataSet child = pds.getSet(i);
            if(child.getDeleted()) {
                // Removal shifts the next child into index i, so i steps back to recheck it. For
                // example, with [A deleted, B deleted, C], A and then B are removed at index 0 and
                // C stays.
                pds.removeSets(i);
                i--;
            }
        }
    }
}
