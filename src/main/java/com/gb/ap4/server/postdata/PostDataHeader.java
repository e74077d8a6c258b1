/*
 * Models a posted response: a header of survey, response and audit fields plus a tree of
 * PostDataSet objects kept under tag 313, read from and written to BxmlElement form. The parsing
 * constructor calls init for defaults, reads the header tags, optionally the system fields, and
 * then parseResponses, which builds each top-level set and through it every nested entry and child
 * set. getBxml writes the header with getHeaderBxml and then the set tree, optionally leaving
 * deleted sets out. findEntry and findEntries search the whole tree depth first, and
 * x_lastSequence is a counter handed out by getNextLastSequence.
 */
package com.gb.ap4.server.postdata;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.types.DateTime;

import java.util.Iterator;
import java.util.Vector;

public class PostDataHeader {
    /**
     * Bit flags tested against x_type by the four is-methods; they combine, so a type of 6 makes
     * both isDestinationRecycleBin and isForceAssociate true.
     */
    private final static int TYPE_PREV_ATTEMPT_FAILED = 1;
    private final static int TYPE_DESTINATION_RECYCLEBIN = 2;
    private final static int TYPE_FORCE_ASSOCIATE = 4;
    private final static int TYPE_FORCE_DEASSOCIATE = 8;

    //Integer
    private int x_surveyId;
    private int x_responseId;
    private int x_responseHeaderId;
    private int x_clientResponseId;
    //Timestamp
    private DateTime x_startTime;
    private DateTime x_endTime;
    //Byte[]
    private byte[] x_clientData;
    private byte[] x_systemData;
    //Timestamp
    private DateTime x_modificationTime;
    private DateTime x_creationTime;
    //Timestamp
    private DateTime x_uploadTime;
    //Datasets tree
    private Vector x_responses;
    //Integer
    private int x_creationUserId;
    private int x_modificationUserId;

    private int x_deletedUserId;
    private DateTime x_deletionTime;

    private String x_deviceId;
    /**
     * Device id and user come from the caller, not from the element, and init leaves them
     * untouched.
     */
    private SBUser x_usr;
    private String x_creationDeviceId;
    private String x_creationUserName;
    private String x_modificationUserName;
    private String x_modificationDeviceId;
    private int x_type;
    private int x_active;

    /**
     * Starts at 0 after init and changes only through setLastSequence or getNextLastSequence.
     */
    private int x_lastSequence;

    /**
     * Sets only the two ids; every other field keeps its init default, including an empty response
     * list.
     */
    public PostDataHeader(int rspId, int rspHeaderId) throws Exception{
        init();
        x_responseId = rspId;
        x_responseHeaderId = rspHeaderId;
    }
    /**
     * init must run first because the setters and parseResponses rely on its defaults and fresh
     * Vector. With checkData false, a type or survey id of -1 is kept instead of raising
     * InvalidIncomingParametersException.
     */
    public PostDataHeader(BxmlElement elem, String deviceId, SBUser usr, StrConversionEnv env,
                          boolean checkData, boolean initSysFields) throws Exception{
        init();
        x_deviceId = deviceId;
        x_usr = usr;
        x_type = elem.getElementDataAsInteger(83, 0, env);
        if(checkData && x_type==-1)
            throw new InvalidIncomingParametersException("TYPE");
        setSurveyId(elem.getElementDataAsInteger(72, 0, env));
        if(checkData && getSurveyId()==-1)
            throw new InvalidIncomingParametersException("SurveyId");

        // Start, modification and end times are mandatory: getDateTime throws and names the
        // missing tag, so parsing stops before any response set is read.
        setStartTime(getDateTime(elem,307,true));
        setModificationTime(getDateTime(elem,312,true));
        setEndTime(getDateTime(elem,308,true));
        // The upload time defaults to the server clock; when initSysFields is true it is replaced
        // below by tag 572, or by DateTime.NO_DATETIME when that tag is absent, so the clock value
        // is lost in that case.
        setUploadTime(new DateTime(System.currentTimeMillis()));

        setClientData(elem.getElementData(309, 0));
        setSystemData(elem.getElementData(310, 0));
        setResponseId(elem.getElementDataAsInteger(208, 0, env));
        setResponseHeaderId(elem.getElementDataAsInteger(311, 0, env));
        setClientResponseId(elem.getElementDataAsInteger(1034, 0, env));

        // Creation time, device ids and user fields are read only here; otherwise they keep the
        // init defaults of null, empty strings and -1.
        if(initSysFields){
            setCreationTime(getDateTime(elem,74, false));
            setCreationDeviceId(elem.getElementDataAsString(451, 0, env));
            setModificationDeviceId(elem.getElementDataAsString(570, 0, env));

            setUploadTime(getDateTime(elem,572, false));
            // Each user id and name pair comes from a nested element, 75 for creation and 77 for
            // modification; if that element is missing, the pair stays at its defaults.
            BxmlElement el = elem.getElement(75, 0);
            if(el != null){
                setCreationUserId(el.getElementDataAsInteger(84, 0, env));
                setCreationUserName(el.getElementDataAsString(85, 0, env));
            }

            el = elem.getElement(77, 0);
            if(el != null){
                setModificationUserId(el.getElementDataAsInteger(84, 0, env));
                setModificationUserName(el.getElementDataAsString(85, 0, env));
            }
        }
        parseResponses(elem, env);
    }

    public void check() throws Exception{
        
    }

    /**
     * Appends rather than replaces, so a second call duplicates the sets. Each child of tag 313
     * becomes a PostDataSet, and an exception from one child leaves the earlier ones already
     * added.
     */
    public void parseResponses(BxmlElement elem, StrConversionEnv env) throws Exception{
        BxmlElement tmpel = elem.getElement(313, 0);
        if(tmpel == null)
            return;
        for(Iterator it = tmpel.getChildIterator(); it.hasNext();){
            PostDataSet pds = new PostDataSet((BxmlElement)it.next(), env);
            x_responses.add(pds);
        }
    }

    //---------------------------------------
    //!!!--- Utility methods
    DateTime getDateTime(BxmlElement el, int tag, boolean throwException) throws Exception{
        // Returns a DateTime parsed from the tag's bytes when present; otherwise it throws or
        // returns DateTime.NO_DATETIME, depending on throwException.
        byte[] data = el.getElementData(tag, 0);
        if(data != null)
            return new DateTime(data);
        else{
            if(throwException)
                throw new Exception("Missing field in post header: "+BxmlC.getTag(tag));
            else
                return DateTime.NO_DATETIME;
        }
    }

    //----------------------------------------
    //!!!--- Methods to get the 'type' information
    public boolean isDestinationRecycleBin(){
        // Because x_type starts at -1, whose bits are all set, all four flag tests return true
        // when the type is -1, as after init or after parsing with checkData false.
        return (x_type & TYPE_DESTINATION_RECYCLEBIN)==TYPE_DESTINATION_RECYCLEBIN;
    }

    public boolean isPrevAttemptFailed(){
        return (x_type & TYPE_PREV_ATTEMPT_FAILED)==TYPE_PREV_ATTEMPT_FAILED;
    }

    public boolean isForceAssociate(){
        return (x_type & TYPE_FORCE_ASSOCIATE)==TYPE_FORCE_ASSOCIATE;
    }

    public boolean isForceDeassociate(){
        return (x_type & TYPE_FORCE_DEASSOCIATE)==TYPE_FORCE_DEASSOCIATE;
    }

    //---------------------------------------
    //!!!--- Attribute methods ---
    public int getSurveyId() {
        return x_surveyId;
    }

    public void setSurveyId(int val) {
        x_surveyId = val;
    }

    public int getResponseId() {
        return x_responseId;
    }

    public void setResponseId(int val) {
        x_responseId = val;
    }

    public int getResponseHeaderId() {
        return x_responseHeaderId;
    }

    public void setResponseHeaderId(int val) {
        x_responseHeaderId = val;
    }

    public int getClientResponseId() {
        return x_clientResponseId;
    }

    public void setClientResponseId(int clientResponseId) {
        this.x_clientResponseId = clientResponseId;
    }

    public DateTime getStartTime() {
        return x_startTime;
    }

    public void setStartTime(DateTime val) {
        x_startTime = val;
    }

    public DateTime getEndTime() {
        return x_endTime;
    }

    public void setEndTime(DateTime val) {
        x_endTime = val;
    }

    public byte[] getClientData() {
        return x_clientData;
    }

    public void setClientData(byte[] val) {
        x_clientData = val;
        if(x_clientData == null)
            x_clientData = new byte[0];
    }

    public byte[] getSystemData() {
        return x_systemData;
    }

    public void setSystemData(byte[] val) {
        x_systemData = val;
        if(x_systemData == null)
            x_systemData = new byte[0];
    }

    public DateTime getModificationTime() {
        return x_modificationTime;
    }

    public void setModificationTime(DateTime val) {
        x_modificationTime = val;
    }

    public DateTime getCreationTime() {
        return x_creationTime;
    }

    public void setCreationTime(DateTime val) {
        x_creationTime = val;
    }

    public DateTime getUploadTime() {
        return x_uploadTime;
    }

    public void setUploadTime(DateTime val) {
        x_uploadTime = val;
    }

    public int getType(){
        return x_type;
    }

    public void setType(int val){
        x_type = val;
    }

    public int getResponsesDataSetsCount(){
        return x_responses.size();
    }

    public PostDataSet getResponseDataSet(int idx){
        return (PostDataSet)x_responses.elementAt(idx);
    }

    public Iterator getResponseDataSetsIterator(){
        return x_responses.iterator();
    }

    /**
     * Returns the live Vector, so changes made through it alter this header's tree.
     */
    public Vector getResponsesVector(){
        return x_responses;
    }

    /**
     * The vector is used directly and must hold PostDataSet objects, since the readers cast its
     * elements.
     */
    public void setResponsesVector(Vector v){
        x_responses = v;
    }

    public void setDeviceId(String val){
        x_deviceId = val;
    }

    public String getDeviceId(){
        return x_deviceId;
    }

    public SBUser getUsr(){
        return x_usr;
    }

    public void setUsr(SBUser usr){
        x_usr = usr;
    }

    public int getModificationUserId() {
        return x_modificationUserId;
    }

    public void setModificationUserId(int id) {
        this.x_modificationUserId = id;
    }

    public void setModificationUserName(String name){
        x_modificationUserName = name;
    }

    public String getModificationUserName() {
        return x_modificationUserName;
    }

    public int getCreationUserId() {
        return x_creationUserId;
    }

    public void setCreationUserId(int id) {
        this.x_creationUserId = id;
    }

    public String getCreationUserName(){
        return x_creationUserName;
    }

    public void setCreationUserName(String name){
        x_creationUserName = name;
    }

    public String getCreationDeviceId() {
        return x_creationDeviceId;
    }

    public void setCreationDeviceId(String val) {
        this.x_creationDeviceId = val;
    }

    public String getModificationDeviceId() {
        return x_modificationDeviceId;
    }

    public void setModificationDeviceId(String val) {
        this.x_modificationDeviceId = val;
    }

    public int getActive() {
        return x_active;
    }

    public void setActive(int val) {
        this.x_active = val;
    }

    public int getDeletedUserId(){
        return x_deletedUserId;
    }

    public void setDeletedUserId(int val){
        x_deletedUserId = val;
    }

    public DateTime getDeletionTime(){
        return x_deletionTime;
    }

    public void setDeletionTime(DateTime val){
        x_deletionTime = val;
    }

    //------------------
    public void init(){
        // Resets the fields below to defaults: ids -1, byte arrays empty, times null, strings
        // empty, active 1 and a new empty response Vector; both constructors call it before
        // anything else.
        x_lastSequence = 0;
        x_surveyId = -1;
        x_responseId = -1;
        x_responseHeaderId = -1;
        x_clientResponseId = -1;
        x_startTime = null;
        x_endTime = null;
        x_clientData = new byte[0];
        x_systemData = new byte[0];
        x_modificationTime = null;
        x_creationTime = null;
        x_uploadTime = null;
        x_type = -1;
        x_responses = new Vector();
        x_creationUserId = -1;
        x_modificationUserId = -1;
        x_creationDeviceId = "";
        x_modificationDeviceId = "";
        x_active = 1;
        x_deletedUserId = -1;
        x_deletionTime = null;
        x_creationUserName = "";
        x_modificationUserName = "";
    }

    /**
     * Writes the header through getHeaderBxml, then all top-level sets under a new tag 313 child.
     * With skipDeletedDatasets, a deleted set and its whole subtree are left out, and the flag is
     * passed down so that deleted child sets are skipped too.
     */
    public BxmlElement getBxml(BxmlElement el, boolean skipDeletedDatasets, StrConversionEnv env){
        el = getHeaderBxml(el, env);
        BxmlElement tmp = el.addChild(new BxmlElement(313));
        for(Iterator it=getResponseDataSetsIterator(); it.hasNext();){
            PostDataSet pds = (PostDataSet)it.next();
            if(pds.getDeleted() && skipDeletedDatasets)
                continue;
            tmp.addChild(pds.getBxml(null, skipDeletedDatasets, env));
        }
        return el;
    }

    /**
     * Time fields are written only when they are non-null, while ids, data arrays and device ids
     * are always written, including -1 and empty defaults; the user elements 75 and 77 are always
     * added.
     */
    public BxmlElement getHeaderBxml(BxmlElement el, StrConversionEnv env ){
        if(el==null)
            el = new BxmlElement(305);
        el.addChild(72, getSurveyId(), env);
        if(getStartTime() != null)
            el.addChild(307, getStartTime().getBytesData());
        if(getEndTime() != null)
            el.addChild(308, getEndTime().getBytesData());
        if(getModificationTime() != null)
            el.addChild(312, getModificationTime().getBytesData());
        el.addChild(309, getClientData());
        el.addChild(310, getSystemData());
        el.addChild(208, getResponseId(), env);
        el.addChild(311, getResponseHeaderId(), env);
        el.addChild(1034, getClientResponseId(), env);
        if(getCreationTime() != null)
            el.addChild(74, getCreationTime().getBytesData());
        el.addChild(451, getCreationDeviceId(), env);
        el.addChild(570, getModificationDeviceId(), env);
        if(getUploadTime() != null)
            el.addChild(572, getUploadTime().getBytesData());
        BxmlElement tmp = el.addChild(75);
        tmp.addChild(84, getCreationUserId(), env);
        tmp.addChild(85, getCreationUserName(), env);
        tmp = el.addChild(77);
        tmp.addChild(84, getModificationUserId(), env);
        tmp.addChild(85, getModificationUserName(), env);
        return el;
    }

    @Override
    public String toString(){
        return "Id="+x_responseId+" HeaderId="+x_responseHeaderId;
    }

    public int getLastSequence(){
        return x_lastSequence;
    }

    public void setLastSequence(int val){
        x_lastSequence = val;
    }

    /**
     * Pre-increments, so after init the first call returns 1, the next 2, and so on.
     */
    public int getNextLastSequence(){
        return ++x_lastSequence;
    }

    /**
     * Adds a top-level set without setting any parent link, unlike PostDataSet.addSets.
     */
    public void addTopLevelDataSet(PostDataSet pds){
        x_responses.add(pds);
    }

    /**
     * Collects every entry with the given id across all sets in depth-first order, a set's own
     * entries before those of its child sets, and returns an empty Vector when nothing matches.
     * Deleted flags are not consulted.
     */
    public Vector findEntries(int id){
        Vector ret = new Vector();
        for(Iterator it=getResponseDataSetsIterator();it.hasNext();){
            PostDataSet pds = (PostDataSet)it.next();
            findEntries(pds, id, ret);
        }
        return ret;
    }

    private void findEntries(PostDataSet pds, int id, Vector ret){
        //Iterate embedded dataitems
        for(Iterator it=pds.getEntriesIterator(); it.hasNext();){
            PostDataEntry pde = (PostDataEntry)it.next();
            if(pde.getId() == id)
                ret.add(pde);
        }
        //Iterate childs datasets
        for(Iterator it=pds.getSetsIterator(); it.hasNext();){
            PostDataSet pdschild = (PostDataSet)it.next();
            findEntries(pdschild, id, ret);
        }
    }

    /**
     * Returns the first match in the same order that findEntries uses, or null.
     */
    public PostDataEntry findEntry(int id){
        for(Iterator it=getResponseDataSetsIterator();it.hasNext();){
            PostDataSet pds = (PostDataSet)it.next();
            PostDataEntry pde = findEntry(pds, id);
            if(pde != null)
                return pde;
        }
        return null;
    }

    private PostDataEntry findEntry(PostDataSet pds, int id){
        //Iterate embedded dataitems
        for(Iterator it=pds.getEntriesIterator(); it.hasNext();){
            PostDataEntry pde = (PostDataEntry)it.next();
            if(pde.getId() == id)
                return pde;
        }
        //Iterate childs datasets
        for(Iterator it=pds.getSetsIterator(); it.hasNext();){
            PostDataSet pdschild = (PostDataSet)it.next();
            PostDataEntry pde = findEntry(pdschild, id);
            if(pde != null)
                return pde;
        }
        return null;
    }
}
