/*
 * Describes one link between a project and an external database. The settings live in fields that
 * `init` fills with defaults. The reading constructor then overwrites them from a Bxml element
 * tree, and `getBxml` writes them back under the same numeric tags, so a saved descriptor can be
 * rebuilt. The three option flags are packed into one int through the private bit helpers.
 * `checkIntegrity` runs its own checks and then delegates to the `Mapper` and the `Scheduler`.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.NamedObject;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.ProjectObject;
import com.gb.ap4.types.Survey;

import java.util.Iterator;
import java.util.Vector;

/*
 * This is a central element of the "External DataBase Integration" plugin - it encapsulates and describes 
 *  all relevant info about a relation between Access Point and an external database
 */
public class DataBaseIntegrationDescriptor implements ProjectObject {

    /**
     * Each flag is a distinct single bit, so all three can be combined in `x_flags` and tested one
     * at a time by `isFlagSet`.
     */
    public static final int FLAG_REMOVEOBSOLETEAPRECORDS          = 0x00000001;    
    public static final int FLAG_REMOVEOBSOLETEUSERSRECORDS       = 0x00000002;
    public static final int FLAG_RESTARTDBEENGINEONTIMEOUT        = 0x00000004;

    // integration types supported by this plugin
    public static String[] AVAILABLE_TYPES =  { "Survey to Database", "Database to Survey", "Two Way" };
    /**
     * This array runs parallel to `AVAILABLE_TYPES`: the id at index i names the label at index i,
     * so 639 maps to "Database to Survey". `getTypeString` relies on both arrays having the same
     * length and order.
     */
    public static int[] AVAILABLE_TYPES_IDS = { 638,    639,    640 };

    public static String[] CONFLICTRESOLUTION_TYPES =  { "Database priority", "AccessPoint Priority", "Skip record" };
    /**
     * This array runs parallel to `CONFLICTRESOLUTION_TYPES` in the same way; `init` uses 698 as
     * the default.
     */
    public static int[] CONFLICTRESOLUTION_TYPES_IDS = { 698,    699,    700 };

    /**
     * Holds the integration's name through `getName`/`setName`; the reading constructor replaces
     * it wholesale when child element 814 is present.
     */
    Project x_prj;                  // main data goes here
    String x_description;
    int x_integrationType;          // one of 638,639,640 : Survey to Database,  Database to Survey,  Two Way
    boolean x_useDifferentUser;     // true if a different from the project's owner user will be used for external connection
    String x_userName;              // string  User name
    String x_password;              // password for the user
    int x_flags;
    // for Survey to Database one more parameter - an AccessPoint survey to update/create/delete data on execution (option dependent)
    String x_surveyName;            // survey name for update/creation/delete of SurveyResults
    /**
     * The setters keep this flag and `x_createSurvey` from both being true: setting either one to
     * true clears the other.
     */
    boolean x_useSurvey;            // flag - if true existing survey of name x_surveyName will be updated based on all db-source's records
    boolean x_createSurvey;         // flag - if true data model and a new empty survey with name x_surveyName will be created
    // for Database to Survey - "Assign To All Users" check box and a selection of users (if x_assign2Allusers flag is false)
    boolean x_assign2Allusers;      // "Assign To All Users" check box
    /**
     * Holds `NamedObject` entries; bit 1 on an entry marks it as selected, as read by
     * `getAssign2userSelectedUsers`.
     */
    Vector x_assign2users;          // users which responses from db-source are assigned to if x_assign2Allusers is false
    /**
     * Holds `NamedObject` entries; bit 1 marks the selected survey, read by `getSelectedSurveyId`
     * and cleared by `clearSelectedSurvey`.
     */
    Vector x_surveys;
    // always present attributes
    String x_databaseType;          // database type id from database types registry
    /**
     * Stays null until it is set or loaded from element 654; `checkIntegrity` rejects null here.
     */
    byte[] x_databaseConfig;        // database type specific configuration 
    int x_conflictResolutionType;   // defines how to react to conflicting updates both in AccessPoint and the external database
    /**
     * Stays null unless element 81 is loaded or `setDataModel` is called; `getBxml` writes no data
     * model while it is null.
     */
    DataModel x_dataModel;
    EDDatabase x_database;           // db structure - tables, etc.
    Mapper x_mapper;                // keeps a map to how data from x_surveys should be stored to the database
    Scheduler x_scheduler;
    // tech stuff
    DateTime x_createdOn;
    /**
     * Neither `x_createdOn` nor `x_modifiedOn` is read or written by the Bxml constructor or
     * `getBxml`; only the setters change them.
     */
    DateTime x_modifiedOn;

    // external connections max inactivity time. Keep started and inactive for given period of time
    // In milliseconds
    long x_maxInactivityTime;
    // List of emails to send alerts to.
    String x_emailsForAlerts;

    // temp object, null if not being executed atm.
    Object x_connector;

    /**
     * After `init`, the integration name of the new project is set from its own uin.
     */
    public DataBaseIntegrationDescriptor() {
        init();
        x_prj.setIntegrationName(x_prj.getUin());
    }

    /**
     * `init` runs first, so any field whose element is missing from `el` keeps its default value
     * instead of staying null.
     */
    public DataBaseIntegrationDescriptor(BxmlElement el, StrConversionEnv env) {
        Survey surv = null;
        BxmlElement projEl = el.getElement(814, 0);

        init();

        // When element 814 is absent, the default `Project` built by `init` is kept, and only its
        // name is taken from element 85.
        if(projEl != null) {
            x_prj = new Project(projEl, env);
        } else {
            // old project 
            x_prj.setName(el.getElementDataAsString(85, 0, env));
        }
        x_description = el.getElementDataAsString(203, 0, env);
        x_integrationType = el.getElementDataAsInteger(83, 0, env);
        x_conflictResolutionType = el.getElementDataAsInteger(697, 0, env);

        x_flags = el.getElementDataAsInteger(130, 0, env);

        // -1 has every bit set, so without this reset `isFlagSet` would report all three flags as
        // on; -1 is therefore read as "no flags".
        if(x_flags == -1) {
            x_flags = 0;
        }

        // The mere presence of an element makes these booleans true. `getBxml` writes an empty
        // child only for true values, so they survive a round trip.
        x_useDifferentUser = (el.getElement(641, 0) != null);
        x_userName = el.getElementDataAsString(9, 0, env);
        x_password = el.getElementDataAsString(10, 0, env);
        x_surveyName = el.getElementDataAsString(70, 0, env);
        x_useSurvey = (el.getElement(648, 0) != null);
        x_createSurvey = (el.getElement(649, 0) != null);
        x_assign2Allusers = (el.getElement(689, 0) != null);

        // Each child of element 520 becomes a `NamedObject` appended to the empty vector made by
        // `init`. An absent element leaves the vector empty.
        BxmlElement el2 = el.getElement(520, 0);

        if(el2 != null) {
            Iterator it = el2.getChildIterator();

            while(it.hasNext()) {
                el2 = (BxmlElement)it.next();
                x_assign2users.add(new NamedObject(el2, env));
            }
        }
        el2 = el.getElement(156, 0);

        if(el2 != null) {
            Iterator it = el2.getChildIterator();

            while(it.hasNext()) {
                el2 = (BxmlElement)it.next();
                x_surveys.add(new NamedObject(el2, env));
            }
        }
        x_databaseType = el.getElementDataAsString(653, 0, env);
        x_databaseConfig = el.getElementData(654, 0);

        // The data model is loaded only when element 81 exists. A survey from element 100 is
        // parsed only if `x_createSurvey` is set. A parse failure is swallowed, leaving `surv`
        // null, and the data model is then built without a survey.
        el2 = el.getElement(81, 0);
        if(el2 != null) {
            if (x_createSurvey) {
                BxmlElement elSurvey = el.getElement(100, 0);
                if (elSurvey != null) {
                    try {
                        surv = new Survey(elSurvey, 0, env);
                    } catch (Exception ex) {
                        surv = null;
                    }
                }
            }
            x_dataModel = new DataModel(surv, el2, env);
            // Links the survey back to its data model, so the survey and the model refer to each
            // other.
            if (surv != null)
                surv.setDataModel(x_dataModel);
        }
        el2 = el.getElement(657, 0);
        if(el2 != null) {
            x_database = new EDDatabase(el2, env);
        }
        // The `Mapper` is built even when element 670 is missing, and it receives this descriptor
        // as its owner.
        x_mapper = new Mapper(el.getElement(670, 0), env, this);

        // Without element 675, the default `Scheduler` created by `init` stays in place.
        el2 = el.getElement(675, 0);
        if(el2 != null) {
            setScheduler(new Scheduler(el2, env));
        }

        // When element 563 is present, the inactivity time is raised to at least one minute, so
        // 30000 becomes 60000. Without it, `init`'s 60000 ms and empty alert list remain.
        el2 = el.getElement(563, 0);
        if(el2 != null) {
            x_emailsForAlerts = el2.getElementDataAsString(902, 0, env);
            x_maxInactivityTime = el2.getElementDataAsLong(901, 0, env);
            if(x_maxInactivityTime < 1000 * 60) {
                x_maxInactivityTime = 1000 * 60;
            }
        }
    }

    @Override
    public Project getProject() {
        return x_prj;
    }

    public void setProject(Project p) {
        x_prj = p;
    }

    /**
     * Builds a new root tagged 637 when `el` is null, otherwise appends to the given element. It
     * writes the tags that the reading constructor reads back. When `x_createSurvey` is set, it
     * clears bit 1 on every survey before the surveys are written, so saving also changes the
     * in-memory selection.
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        if(el == null) {
            el = new BxmlElement(637);
        }

        el.addChild(x_prj.getBxml(env));

        el.addChild(203,getDescription(),env);
        el.addChild(83,getIntegrationType(),env);
        el.addChild(697,getConflictResolutionType(),env);
        el.addChild(130, getFlags(), env);
        
        // Boolean options are stored as empty marker children that appear only when true, matching
        // the presence checks in the constructor.
        if(getUseDifferentUser()) {
            el.addChild(641);
        }
        el.addChild(9,getUserName(),env);
        el.addChild(10,getPassword(),env);
        el.addChild(70,getSurveyName(),env);
        if(x_useSurvey) {
            el.addChild(648);
        }
        if(x_createSurvey) {
            el.addChild(649);
            // clear useless attrs at this point
            clearSelectedSurvey();
        }
        if(x_assign2Allusers) {
            el.addChild(689);
        }
        // The 520 and 156 containers are always written, even when empty. Users are written under
        // tag 133 and surveys under tag 100.
        BxmlElement el2 = el.addChild(520);
        Iterator it = getAssign2userIterator();
        while(it.hasNext()) {
            el2.addChild(((NamedObject)it.next()).getBxmlElement(133, env));
        }
        el2 = el.addChild(156);
        it = getSurveysIterator();
        while(it.hasNext()) {
            el2.addChild(((NamedObject)it.next()).getBxmlElement(100, env));
        }
        el.addChild(653,getDatabaseType(),env);
        el.addChild(654,getDatabaseConfig());

        // In survey-creation mode the survey itself is written ahead of the data model, so the
        // constructor can rebuild both.
        if(x_dataModel != null) {
            if (x_createSurvey) // when creating survey the survey itself is stored too
                el.addChild(x_dataModel.getSurvey().getBxml(null, env, false, true));
            el.addChild(x_dataModel.getBxml(null, env));
        }

        if(x_database != null) {
            el.addChild(x_database.getBxml(env));
        }
        el.addChild(x_mapper.getBxml(env));
        // The scheduler is written unconditionally; the constructor reads it back from element
        // 675.
        el.addChild(x_scheduler.getBxml(env));

        // Element 563 is always written, so reloading always applies the one-minute minimum to the
        // inactivity time.
        el2 = el.addChild(563);
        el2.addChild(902, x_emailsForAlerts, env);
        el2.addChild(901, x_maxInactivityTime, env);

        return el;
    }

    /**
     * Returns the same tag used for the root element and for the `Project` created in `init`.
     */
    public int getType() {
        return 637;
    }

    /**
     * Resets every field to its default. Both constructors call this first. The defaults are
     * Survey to Database, update an existing survey, assign to all users, database priority, no
     * flags, and one minute of inactivity. The `Mapper` is built last and receives this
     * descriptor.
     */
    public void init() {
        x_prj = new Project(637);
        x_description = "";
        x_integrationType = 638;
        x_useDifferentUser = false;
        x_userName = "";
        x_password = "";
        x_surveyName = "";
        x_useSurvey = true;
        x_createSurvey = false;
        x_assign2users = new Vector();
        x_surveys = new Vector();
        x_assign2Allusers = true;
        x_databaseType = "";
        x_databaseConfig = null;
        x_conflictResolutionType = 698; // database priority - default conflict resolution strategy 
        x_createdOn = null;
        x_modifiedOn = null;
        x_connector = null;

        x_dataModel = null;
        x_database = new EDDatabase();
        x_scheduler = new Scheduler();
        x_mapper = new Mapper(this);

        x_flags = 0;

        x_maxInactivityTime = 1000 * 60; // 1 minute
        x_emailsForAlerts = "";
    }

    // helper methods
    public String getName() {
        return x_prj.getName();
    }

    public void setName(String name) {
        x_prj.setName(name);
    }

    public String getDescription() {
        return x_description;
    }

    public void setDescription(String val) {
        x_description = val;
    }

    public int getIntegrationType() {
        return x_integrationType;
    }

    public void setIntegrationType( int val ) {
    	x_integrationType = val;
    }

    public boolean getUseDifferentUser() {
        return x_useDifferentUser;
    }

    public void setUseDifferentUser(boolean val) {
        x_useDifferentUser = val;
    }

    public String getUserName() {
        return x_userName;
    }

    public void setUserName(String val) {
        x_userName = val;
    }

    public String getPassword() {
        return x_password;
    }

    public void setPassword(String val) {
        x_password = val;
    }

    public String getSurveyName() {
        return x_surveyName;
    }

    public void setSurveyName(String val) {
        x_surveyName = val;
    }

    public boolean getUseSurvey() {
        return x_useSurvey;
    }

    /**
     * Setting true clears `x_createSurvey`; setting false leaves `x_createSurvey` unchanged.
     */
    public void setUseSurvey( boolean val ) {
        x_useSurvey = val;
        if(x_useSurvey) 
            x_createSurvey = false;
    }

    public boolean getCreateSurvey() {
        return x_createSurvey;
    }

    /**
     * Setting true clears `x_useSurvey`; setting false leaves `x_useSurvey` unchanged.
     */
    public void setCreateSurvey( boolean val ) {
        x_createSurvey = val;
        if(x_createSurvey)
            x_useSurvey = false;
    }

    public boolean getAssign2AllUsers() {
        return x_assign2Allusers;
    }

    public void setAssign2AllUsers(boolean val) {
        x_assign2Allusers = val;
    }

    public int getAssign2userCount() {
        return x_assign2users.size();
    }

    public NamedObject getAssign2user(int idx) {
        return (NamedObject)x_assign2users.elementAt(idx);
    }

    public void addAssign2user(NamedObject val) {
        x_assign2users.add(val);
    }

    public Iterator getAssign2userIterator() {
        return x_assign2users.iterator();
    }

    public Vector getAssign2userVector() {
        return x_assign2users;
    }

    // get a Vector of selected users in assign2users
    public Vector getAssign2userSelectedUsers() {
        // Returns a new vector holding the entries that have bit 1 set; the entries themselves are
        // the same objects as in `x_assign2users`.
        Vector ret = new Vector();
        Iterator it = x_assign2users.iterator();
        NamedObject no;

        while(it.hasNext()) {
            no = (NamedObject)it.next();
            if(no.isBitSet(1)) {
                ret.add(no);
            }
        }
        return ret;
    }

    public int getSurveysCount() {
        return x_surveys.size();
    }

    public NamedObject getSurveys(int idx) {
        return (NamedObject)x_surveys.elementAt(idx);
    }

    public void addSurveys(NamedObject val) {
        x_surveys.add(val);
    }

    public Iterator getSurveysIterator() {
        return x_surveys.iterator();
    }

    public Vector getSurveysVector() {
        return x_surveys;
    }

    // returns the id of the first selected survey, or -1
    public int getSelectedSurveyId() {
        // Scans the surveys in insertion order and returns the id of the first one with bit 1 set.
        // It returns -1 when none is selected or the list is empty.
        Iterator it = getSurveysIterator();
        NamedObject no;

        while(it.hasNext()) {
            no = (NamedObject)it.next();
            if(no.isBitSet(1)) {
                return no.getId();
            }
        }
        return -1;
    }

    /**
     * Clears bit 1 on every survey entry; `getBxml` calls this when a new survey is being created.
     */
    public void clearSelectedSurvey() {
        Iterator it = getSurveysIterator();
        NamedObject no;

        while(it.hasNext()) {
            no = (NamedObject)it.next();
            no.clearBit(1);
        }
    }

    public String getDatabaseType() {
        return x_databaseType;
    }

    public void setDatabaseType(String val) {
        x_databaseType = val;
    }

    public byte[] getDatabaseConfig() {
        return x_databaseConfig;
    }

    public void setDatabaseConfig(byte[] val) {
        x_databaseConfig = val;
    }

    public int getConflictResolutionType() {
        return x_conflictResolutionType;
    }

    public void setConflictResolutionType(int type) {
        x_conflictResolutionType = type;
    }

    public Object getConnector() {
        return x_connector;
    }

    public void setConnector(Object val) {
        x_connector = val;
    }

    public DateTime getCreatedOn() {
        return x_createdOn;
    }

    public void setCreatedOn(DateTime val) {
        x_createdOn = val;
    }

    public DateTime getModifiedOn() {
        return x_modifiedOn;
    }

    public void setModifiedOn(DateTime val) {
        x_modifiedOn = val;
    }

    public DataModel getDataModel() {
        return x_dataModel;
    }
    
    public void setDataModel(DataModel dm) {
        x_dataModel = dm;
    } 
    
    public EDDatabase getDatabase() {
        return x_database;
    }

    public void setDatabase(EDDatabase db) {
        x_database = db;
    }

    public Scheduler getScheduler() {
        return x_scheduler;
    }

    public void setScheduler(Scheduler sched) {
        x_scheduler = sched;
    }

    public Mapper getMapper() {
        return x_mapper;
    }

    public int getFlags() {
        return x_flags;
    }

    public void setFlags(int flg) {
        x_flags = flg;
    }

    /**
     * The three flag properties each read or write one bit of `x_flags` through the private
     * helpers below.
     */
    public boolean isRemoveObsoleteApRecords() {
        return isFlagSet(FLAG_REMOVEOBSOLETEAPRECORDS);
    }

    public void setRemoveObsoleteApRecords(boolean val) {
        if (val)
            setFlag(FLAG_REMOVEOBSOLETEAPRECORDS);
        else
            clearFlag(FLAG_REMOVEOBSOLETEAPRECORDS);
    }
    
    public boolean isRemoveObsoleteUsersRecords() {
        return isFlagSet(FLAG_REMOVEOBSOLETEUSERSRECORDS);
    }

    public void setRemoveObsoleteUsersRecords(boolean val) {
        if (val)
            setFlag(FLAG_REMOVEOBSOLETEUSERSRECORDS);
        else
            clearFlag(FLAG_REMOVEOBSOLETEUSERSRECORDS);
    }

    public boolean isRestartDbeEngineOnTimeout() {
        return isFlagSet(FLAG_RESTARTDBEENGINEONTIMEOUT);
    }
 
    public void setRestartDbeEngineOnTimeout(boolean val) {
        if (val)
            setFlag(FLAG_RESTARTDBEENGINEONTIMEOUT);
        else
            clearFlag(FLAG_RESTARTDBEENGINEONTIMEOUT);
    }

    /**
     * OR keeps the other bits, so `x_flags` 1 followed by `setFlag(4)` gives 5.
     */
    private void setFlag(int bit) {
        x_flags |= bit;
    }

    /**
     * Masks and compares with the mask, so a mask of several bits is reported as set only when all
     * of those bits are set.
     */
    private boolean isFlagSet(int bit) {
        return (x_flags & bit) == bit;
    }
    
    /**
     * ANDs with the complement, so `x_flags` 5 followed by `clearFlag(1)` gives 4.
     */
    private void clearFlag(int bit) {
        x_flags &= ~bit;
    }

    /**
     * A linear search of the id array; an id that isn't listed returns "Unknown". For example, 700
     * belongs to the conflict ids and gives "Unknown".
     */
    public static String getTypeString(int type) {
        for(int i = 0; i < AVAILABLE_TYPES_IDS.length; i++) {
            if(AVAILABLE_TYPES_IDS[i] == type)
                return AVAILABLE_TYPES[i];
        }

        return "Unknown";
    }

    /* integrity is being checked here before saving an integration */
    public void checkIntegrity() throws ExternalDbiException {
        // Checks run in order and the first failure is thrown. Only a null database type is
        // rejected, so the empty string set by `init` passes this check.
        if (x_databaseType == null) {
            throw new ExternalDbiException("Database type is not defined");
        }

        if (x_databaseConfig == null) {
            throw new ExternalDbiException("Database configuration is empty");
        }

        // When responses aren't assigned to all users, at least one user entry must have bit 1
        // set.
        if ((!getAssign2AllUsers()) && (getAssign2userSelectedUsers().size() == 0)) {
            throw new ExternalDbiException("Please select a user(s) to assign responses to");
        }

        // The mapper is checked before the scheduler null test, so a mapper error is reported
        // first.
        getMapper().checkIntegrity();
        
        if (getScheduler() == null) {
            throw new ExternalDbiException("Invalid scheduler");
        }
        getScheduler().checkIntegrity();
    }

    public long getMaxInactivityTime() {
        return x_maxInactivityTime;
    }

    /**
     * Unlike the reading constructor, this setter stores the value without applying the one-minute
     * minimum.
     */
    public void setMaxInactivityTime(long val) {
        x_maxInactivityTime = val;
    }
    
    public String getEmailsForAlerts() {
        return x_emailsForAlerts;
    }

    public void setEmailsForAlerts(String val) {
        x_emailsForAlerts = val;
    }
    
    // utility method to check if the active flag has to be handled for this integration
    public boolean isHandleActiveFlag() {
        // True only for integration type 638.
        return (getIntegrationType() == 638); // Survey to Database
    }
}
