/*
 * Holds a survey's header data (version, ids, creation and modification stamps, status, lock
 * owner, UIN, logic flags), its property store, data model and ordered list of device sets, and
 * converts all of it to and from a BxmlElement tree. The Bxml constructor runs init first and then
 * reads header children by tag id, the property store, the extra data, the data model and every
 * tag-94 child of tag 93 as a DeviceSet. getBxml writes the same tags back through getHeaderBxml,
 * optionally followed by the data model and the device sets. clone copies most header values into
 * the new survey, while cloneHeader hands over the property store and extra data by reference.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.types.device.APDeviceLayout;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropKeepResponses;
import com.gb.ap4.types.properties.PropSurveyHidden;
import com.gb.ap4.types.properties.PropSurveyName;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class Survey extends APAtom implements PropertyHolder {
	/**
	 * Bit set read by isFlagSet; set from the constructor argument and copied by clone.
	 */
	int x_flags;
	DataModel x_dataModel;
	/**
	 * DeviceSet objects; list order is the index order used by getDeviceSet and removeDeviceSet
	 * and the order written by getBxml.
	 */
	ArrayList x_deviceSet;
	int x_version;
	int x_id;
	int x_referenceId;
	DateTime x_createdOn;
	String x_createdBy;
	DateTime x_modifiedOn;
	String x_modifiedBy;
	int x_status;
	String x_lockedBy;
	PropertyStore x_propertyStore;
	String x_uin;
	int x_logicFlags;
	
	/**
	 * Newline-separated messages; an empty buffer means no compilation error.
	 */
	StringBuffer x_compilationError;
	
	private SurveyExtraData x_extraData = null;
	private boolean x_onlyUtf7;
	
	private DefaultMutableTreeNode x_treeNode;
	/**
	 * Opaque reference stored and returned as given.
	 */
	private Object x_msf;
	
	/**
	 * Gives an empty survey with a fresh data model, property store and no device sets; x_uin is
	 * left null until setUin is called, as createNewSurvey does.
	 */
	public Survey(int flags)
	{
		x_logicFlags = 0;
		x_onlyUtf7 = false;
		x_flags = flags;
		init();
	}

	/**
	 * The property store and extra data are assigned by reference, so both surveys then share
	 * them; data model and device sets of dstSurvey are not touched.
	 */
	public void cloneHeader(Survey dstSurvey)
	{
		dstSurvey.setFlags(getFlags());
		dstSurvey.setVersion(getVersion());
		dstSurvey.setId(getId());
		dstSurvey.setReferenceId(getReferenceId());
		dstSurvey.setCreatedOn(getCreatedOn());
		dstSurvey.setCreatedBy(getCreatedBy());
		dstSurvey.setModifiedBy(getModifiedBy());
		dstSurvey.setModifiedOn(getModifiedOn());
		
		dstSurvey.setStatus(getStatus());
		dstSurvey.setLockedBy(getLockedBy());
		dstSurvey.setUin(getUin());
		dstSurvey.setLogicFlags(getLogicFlags());

		dstSurvey.setExtraData(getExtraData());

		dstSurvey.x_propertyStore = x_propertyStore;
		dstSurvey.x_onlyUtf7 = x_onlyUtf7;
	}

	public Survey(BxmlElement el, int flags, StrConversionEnv env) throws Exception
	{
		// init must run before the reads below because it creates x_propertyStore and x_deviceSet,
		// which the parsing fills.
		super(el,env);
		x_flags = flags;
		init();
		
		setVersion(el.getElementDataAsInteger(71,0,env));
		setId(el.getElementDataAsInteger(72,0,env));
		setReferenceId(el.getElementDataAsInteger(73,0,env));
		x_createdOn = new DateTime(el.getElementData(74,0));
		setCreatedBy(el.getElementDataAsString(75,0,env));
		x_modifiedOn = new DateTime(el.getElementData(76,0));
		setModifiedBy(el.getElementDataAsString(77,0,env));
		
		setStatus(el.getElementDataAsInteger(78,0,env));
		setLockedBy(el.getElementDataAsString(79,0,env));
		setUin(el.getElementDataAsString(278,0,env));
		
		
		// The raw logic flags are kept here and also passed to the property store after it has
		// parsed its own element.
		x_logicFlags = el.getElementDataAsInteger(289,0,env);
		
		x_propertyStore.parseBxml(el.getElement(102,0),env);
		x_propertyStore.setFlagsProperties(0,0,x_logicFlags);
		// If getElement returns null, SurveyExtraData falls back to its fixed default versions and
		// a null encoding.
		x_extraData = new SurveyExtraData(el.getElement(544,0),env); 

		BxmlElement eldatamodel = el.getElement(81,0);
		x_dataModel = new DataModel(this,eldatamodel,env);

		BxmlElement eldeviceset = el.getElement(93,0);
		// Without a tag-93 element the survey has no device sets; children with any tag other than
		// 94 are skipped.
		if(eldeviceset != null)
		{
			for(Iterator it = eldeviceset.getChildIterator();it.hasNext();)
			{	
				BxmlElement child = (BxmlElement)it.next();
				if(child.getTagId() != 94)
					continue;

				DeviceSet device = new DeviceSet(this,child,env);
				x_deviceSet.add(device);
			}
		}
	}
	
	
	/**
	 * Sets the name through property 70 and adds one device set for the layout, marked as default.
	 */
	public static Survey createNewSurvey(APDeviceLayout dl,String name){
		Survey s = new Survey(0);
		s.setUin(Util.createUIN());
		s.setName(name);
		DeviceSet ds = s.addDeviceSet(dl);
		ds.setDefault(true);
			
		return s;		
	}
	
	/**
	 * Creation is stamped with the current time, while the modifier is cleared and the
	 * modification stamp reset to NO_DATETIME.
	 */
	public void setStandardAttributesForNewSurvey(String userName){
		setLockedBy(userName);
		setCreatedBy(userName);
		setCreatedOn(new DateTime(System.currentTimeMillis()));
		setModifiedBy("");
		setModifiedOn(DateTime.NO_DATETIME);
	}
	
	
	public void init()
	{
		x_deviceSet = new ArrayList();
		x_version = 0;
		x_id = -1;
		x_referenceId = -1;
		
		x_createdOn = DateTime.NO_DATETIME;
		x_createdBy = "";
		x_modifiedOn = DateTime.NO_DATETIME;
		x_modifiedBy = "";
		x_status = 0;
		x_lockedBy = "";
		x_treeNode = null;
		x_msf = null;
		
		x_dataModel = new DataModel(this);
		x_logicFlags = 0;
		x_compilationError = new StringBuffer();

		x_extraData = new SurveyExtraData();
		x_onlyUtf7 = false;
		
		initPropertyStore();
	}
	
	public int getDeviceSetCount()
	{
		return x_deviceSet.size();
	}
	
	/**
	 * Out-of-range indexes give null instead of throwing.
	 */
	public DeviceSet getDeviceSet(int idx)
	{
		if(idx < 0 || idx >= getDeviceSetCount())
			return null;
		return (DeviceSet)x_deviceSet.get(idx);	
	}
	
	public Iterator getDeviceSetIterator()
	{
		return x_deviceSet.iterator();
	}
	
	/**
	 * Compares layout names ignoring case and returns the first match, so a set with layout
	 * "Phone" matches a request for "PHONE"; -1 when none matches.
	 */
	public int getDeviceSetIndex(APDeviceLayout dl)
	{
		for(int i=0;i < getDeviceSetCount(); i++)
		{
			DeviceSet ds = getDeviceSet(i);
			if(ds.getDeviceLayout().getLayoutName().equalsIgnoreCase(dl.getLayoutName()))
				return i;
		}			
		return -1;
	}
	
	/**
	 * Returns the removed set or null; sets after idx move down one index.
	 */
	public DeviceSet removeDeviceSet(int idx)
	{
		if(idx < 0 || idx >= getDeviceSetCount())
			return null;
		return (DeviceSet)x_deviceSet.remove(idx);	
	}
	
	
	
	/**
	 * Linear search returning the first set with this id, or null.
	 */
	public DeviceSet getDiviceSetById(int id){
		for(int i=0;i < getDeviceSetCount(); i++){
			DeviceSet ds = getDeviceSet(i);
			if(ds.getId() == id) return ds;
		}		
		return null;
	}
	
	
	/**
	 * Relies on the store holding a PropSurveyName under id 70, as initPropertyStore sets up.
	 */
	public String getName()
	{
		PropSurveyName prop = (PropSurveyName)x_propertyStore.getPropertyById(70);
		return prop.getText();
	}

	public void setName(String val)
	{
		PropSurveyName prop = (PropSurveyName)x_propertyStore.getPropertyById(70);
		prop.setText(val);
	}
	
	public int getVersion()
	{
		return x_version;
	}
	
	public void setVersion(int val)
	{
		x_version = val;
	}

	public int getId()
	{
		return x_id;
	}

	public void setId(int val)
	{
		x_id = val;
	}
	
	public int getReferenceId()
	{
		return x_referenceId;
	}
	
	public void setReferenceId(int val)
	{
		x_referenceId = val;
	}
	
	public DateTime getCreatedOn()
	{
		return x_createdOn;
	}
	
	/**
	 * Stores the result of clone rather than the caller's object.
	 */
	public void setCreatedOn(DateTime val)
	{
		x_createdOn = (DateTime)val.clone(null,false);
	}
	
	public String getCreatedBy()
	{
		return x_createdBy;
	}
	
	public void setCreatedBy(String val)
	{
		x_createdBy = val;
	}
	
	public DateTime getModifiedOn()
	{
		return x_modifiedOn;
	}
	
	public void setModifiedOn(DateTime val)
	{
		x_modifiedOn = (DateTime)val.clone(null,false);
	}
	
	public String getModifiedBy()
	{
		return x_modifiedBy;
	}
	
	public void setModifiedBy(String val)
	{
		x_modifiedBy = val;
	}
	
	public int getStatus()
	{
		return x_status;
	}
	
	public void setStatus(int val)
	{
		x_status = val;
	}
	
	public String getLockedBy()
	{
		return x_lockedBy;
	}
	
	public void setLockedBy(String val)
	{
		x_lockedBy = val;
	}
	
	public String getUin()
	{
		return x_uin;
	}

	/**
	 * A null argument is replaced by a newly created UIN, so getUin is non-null after any setUin
	 * call.
	 */
	public void setUin(String uin)
	{
		x_uin = uin;
		if (x_uin == null) x_uin = Util.createUIN();
	}

	public SurveyExtraData getExtraData()
	{
		return x_extraData;
	}

	public void setExtraData(SurveyExtraData ed)
	{
		x_extraData = ed;
	}

	/**
	 * Records the running application version as the last version in the extra data.
	 */
	public void modifySurveyExtradata()
	{
		x_extraData.setSbLastVersion(Version.getVersion());
	}

	public boolean isOnlyUtf7()
	{
		return x_onlyUtf7;
	}

	public void setOnlyUtf7(boolean val)
	{
		x_onlyUtf7 = val;
	}
	
	/**
	 * A null el gets a new element with tag 100, the value getType returns; the header tags are
	 * then appended to it.
	 */
	public BxmlElement getHeaderBxml(BxmlElement el, StrConversionEnv env)
	{
		if(el == null) {
			el = new BxmlElement(100);
		}
		el.addChild(new BxmlElement(71,getVersion(),env));
		el.addChild(new BxmlElement(72,getId(),env));
		el.addChild(new BxmlElement(73,getReferenceId(),env));

		el.addChild(new BxmlElement(74,getCreatedOn().getBytesData()));
		el.addChild(new BxmlElement(75,getCreatedBy(),env));
		el.addChild(new BxmlElement(76,getModifiedOn().getBytesData()));
		el.addChild(new BxmlElement(77,getModifiedBy(),env));
		
		
		el.addChild(new BxmlElement(78,getStatus(),env));
		el.addChild(new BxmlElement(79,getLockedBy(),env));
		el.addChild(new BxmlElement(278,getUin(),env));

		
		el.addChild(x_propertyStore.getBxml(null,env));


		el.addChild(new BxmlElement(289,x_logicFlags,env));
		el.addChild(x_extraData.getBxml(null,env));
		return el;
	}

	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		return getBxml(el, env, true, true);
	}

	/**
	 * The header is always written; the data model and device sets only when requested, and the
	 * tag-93 wrapper is added even if the list is empty.
	 */
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env, boolean isIncludeDatamodel,
							   boolean isIncludeDeviceSets)
	{
		int idx = 0;
		el = getHeaderBxml(el,env);
		if (isIncludeDatamodel) el.addChild(x_dataModel.getBxml(null,env));

		if (isIncludeDeviceSets) {
			BxmlElement deviceSetsEl = el.addChild(new BxmlElement(93));
			for(Iterator it = x_deviceSet.iterator();it.hasNext();)
			{
				DeviceSet deviceset = (DeviceSet) it.next();
				deviceSetsEl.addChild(deviceset.getBxml(null, env));
			}
		}

		return el;
	}

	public APAtom clone(APAtom ret,boolean processParentChild)
	{
		return clone(ret,processParentChild,processParentChild);
	}

	/**
	 * With null retobj a new empty survey is filled; device sets are copied only when
	 * processParentChild is true and the data model only when processDataSet is true.
	 */
	public APAtom clone(APAtom retobj, boolean processParentChild, boolean processDataSet)
	{
		Survey ret = (Survey)retobj;
		if(ret == null)
		{
			ret = new Survey(0);
		}
		ret.x_flags = x_flags;

		if(processParentChild)
		{
			ret.x_deviceSet = cloneArrayList(x_deviceSet);
		}
		if (processDataSet) {
			ret.x_dataModel = (DataModel)x_dataModel.clone(null,true);
			// The copied data model must point back to the copy, not to this survey.
			ret.x_dataModel.setSurvey(ret);
		}
		// The property store is cloned with ret as its owner.
		ret.x_propertyStore = x_propertyStore.clone(ret);

		ret.x_version = x_version;
		ret.x_logicFlags = x_logicFlags;
		ret.x_id = x_id;
		ret.x_referenceId = x_referenceId;
		ret.x_createdOn = (DateTime)x_createdOn.clone(null,false);
		ret.x_createdBy = StrUtil.copyString(x_createdBy);
		ret.x_modifiedOn = (DateTime)x_modifiedOn.clone(null,false);
		ret.x_modifiedBy = StrUtil.copyString(x_modifiedBy);
		ret.x_status = x_status;
		ret.x_lockedBy = StrUtil.copyString(x_lockedBy);
		// The copy always gets a new UIN rather than this survey's.
		ret.x_uin = Util.createUIN();
		ret.x_extraData = x_extraData.copy();
		ret.x_onlyUtf7 = x_onlyUtf7;
		return ret;
	}

	public DeviceSet addDeviceSet(APDeviceLayout dl)
	{
		DeviceSet ds = new DeviceSet(this, dl);
		// Each new device set starts with a script comment carrying the current date and time.
		ds.setScript("//\n// Created on "+TimeUtil.getDateTimeString()+"\n//\n");
		x_deviceSet.add(ds);
		return ds;
	}
	
	public void addDeviceSet(DeviceSet ds)
	{
		x_deviceSet.add(ds);
	}
	
	public DefaultMutableTreeNode getNode()
	{
		return x_treeNode;
	}
	
	public void setNode(DefaultMutableTreeNode node)
	{
		x_treeNode = node;
	}
	
	public String toString()
	{
		return getName();
	}

	public int getType()
	{
		return 100;
	}

	/**
	 * True only when every bit of flag is set: with x_flags 6, flag 2 gives true and flag 3 gives
	 * false, since 6 & 3 is 2.
	 */
	boolean isFlagSet(int flag){
		return ((x_flags & flag) == flag);
	}
	
	public DataModel getDataModel()
	{
		return x_dataModel;
	}
	
	public void setDataModel(DataModel dm)
	{
		x_dataModel = dm;
	}
	
	
	public void setMainSurveyFrame(Object msf)
	{
		x_msf = msf;
	}
	
	public Object getMainSurveyFrame()
	{
		return x_msf;
	}
	
	public PropertyStore getPropertyStore()
	{
		return x_propertyStore;
	}
	
	/**
	 * Called from init, so any earlier store is replaced by a new one owned by this survey with
	 * these three properties.
	 */
	public void initPropertyStore()
	{
		x_propertyStore = new PropertyStore(this);  
		x_propertyStore.addProperty(new PropSurveyName());
		x_propertyStore.addProperty(new PropKeepResponses());
		x_propertyStore.addProperty(new PropSurveyHidden());
	}
	
	public void propertyChanged(APProperty prop, MainSurveyPanel msp, Object oldvalue, Object newvalue)
	{
		// Only property type 70 updates the frame, passing the new value cast to String.
		if (prop.getPropertyType() == 70)
			msp.getMainSurveyFrame().changeSurveyName((String) newvalue);
	}

	public int getFlags() { return 0; }

	public void setFlags(int val)  { }
	
	public int getExtFlags() {
		return 0;
	}

	public void setExtFlags(int val) {
		;
	}

	public EventDescriptor[] getAvailableEvents() {
		return new EventDescriptor[] { EventDescriptor.ONLOAD0, EventDescriptor.ONCLOSE0, EventDescriptor.ONINTERRUPT,
									   EventDescriptor.ONACTIVERECORDCHANGE, EventDescriptor.ONCRADLE,
									   EventDescriptor.ONWAKEUP, EventDescriptor.ONMENUSELECT,
									   EventDescriptor.ONTIMER1 };
	}
	
	public int getLogicFlags()
	{
		return x_logicFlags;
	}
	
	public void setLogicFlags(int val)
	{
		x_logicFlags = val;
	}
	
	public String getCompilationError()
	{
		return x_compilationError.toString();
	}
	
	public void addCompilationError(String msg)
	{
		// The separator goes only between messages: adding "a" then "b" gives "a\nb".
		if (x_compilationError.length() > 0) x_compilationError.append("\n");
		x_compilationError.append(msg);
	}
	
	public void setCompilationError(String msg)
	{
		// Replaces all earlier messages instead of appending.
		x_compilationError = new StringBuffer(msg);
	}
	
	public boolean isCompilationError()
	{
		return x_compilationError.length() > 0;
	}
	
	public int getNextUniqId() {
		// -1 when no data model is set; otherwise the data model supplies the id.
		if (x_dataModel == null) return -1;
		return x_dataModel.getNextLastID2();
	}
}
