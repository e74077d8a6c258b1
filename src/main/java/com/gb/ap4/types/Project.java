/*
 * Holds the fields of one project record and converts it to and from a BxmlElement. Both
 * constructors call init first, so every field starts from a defined default before any value is
 * applied. The Bxml constructor reads each field from its own numeric child tag, and getBxml
 * writes the same tags back under a root tag of 814, so the two must be changed together. The int
 * flags field is read and changed with the bit constants below through setFlag, clearFlag and
 * isFlagSet.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Util;

public class Project 
{
	//available projects
	public static final int[] AVAILABLE_PROJECTS = {100, 637, 819};
	
	/**
	 * The conflict-resolution values use the low two bits. SERVERWINS is zero, so it is the state
	 * when neither CLIENTWINS nor ASK is set, and isFlagSet(FLAG_CONFLRESOL_SERVERWINS) is true
	 * for any flags value because x & 0 == 0.
	 */
	public static final int FLAG_CONFLRESOL_SERVERWINS =		0x0;
	public static final int FLAG_CONFLRESOL_CLIENTWINS =		0x1;
	public static final int FLAG_CONFLRESOL_ASK =		        0x2;
	public static final int FLAG_DBIALARM =					    0x4;
	public static final int FLAG_FORCCEREBUILDIMAGE=       		0x8;
	public static final int FLAG_LOCKED=   						0x10;
	public static final int FLAG_TV_HAS_FILTERFIELD=  			0x20;
    public static final int FLAG_DO_NOT_LOADDATA=               0x40;
    public static final int FLAG_DO_NOT_STRUCTURE=              0x80;
	
	/**
	 * Covers all sixteen low bits, including each bit flag above, so isFlagSet with it is true
	 * only when every one of those bits is set.
	 */
	public static final int FLAG_PROJECTSTATUS_PUBLISHED=0xFFFF;


	int x_id;
	int x_type;
	String x_name;
	String x_integrationName;
	int x_flags;
	String x_uin;
	DateTime x_createdOn;
	int x_createdBy;
	int x_lockedBy;
	int x_headerId;
	boolean x_active;
	int x_version;
	String x_extraData;
	DateTime x_modifiedOn;
	int x_modifiedBy;
	DateTime x_deletedOn;
	int x_deletedBy;
	
	
	public Project(int type)
	{
		init();
		setType(type);
	}
	

	/**
	 * Because init runs first, a UIN is generated and then replaced by the value read from tag
	 * 278. Strings and ints are converted with env, and dates are built from the raw bytes of
	 * their child.
	 */
	public Project(BxmlElement el, StrConversionEnv env)
	{
		init();
		x_id = el.getElementDataAsInteger(84,0,env);
		x_type = el.getElementDataAsInteger(83,0,env);
		x_name = el.getElementDataAsString(85,0,env);
		x_integrationName = el.getElementDataAsString(91,0,env);
		x_flags = el.getElementDataAsInteger(130,0,env);
		x_uin = el.getElementDataAsString(278,0,env);
		x_createdOn = new DateTime(el.getElementData(74, 0));
		x_createdBy = el.getElementDataAsInteger(75,0,env);
		x_lockedBy = el.getElementDataAsInteger(79,0,env);		
		x_headerId = el.getElementDataAsInteger(815,0,env);
		// Active comes from whether the child element exists, not from its content; getBxml writes
		// that element only when active is true.
		x_active = el.getElement(573,0)!=null;
		x_version = el.getElementDataAsInteger(136,0,env);
		x_extraData = el.getElementDataAsString(544,0,env);
		x_modifiedOn = new DateTime(el.getElementData(76,0));
		x_modifiedBy = el.getElementDataAsInteger(77,0,env);
		x_deletedOn = new DateTime(el.getElementData(453,0));
		x_deletedBy = el.getElementDataAsInteger(452,0,env);
		if (x_name==null)
			x_name = "";
		
	}
	
	public BxmlElement getBxml(StrConversionEnv env)
	{
		BxmlElement ret = new BxmlElement(814);
		ret.addChild(84, x_id, env);
		ret.addChild(83, x_type, env);
		ret.addChild(85, x_name, env);
		ret.addChild(91, x_integrationName, env);
		ret.addChild(130, x_flags, env);
		ret.addChild(278, x_uin, env);
		// A null date field is written as the bytes of DateTime.NO_DATETIME, the same default that
		// init uses.
		if (x_createdOn==null)
			ret.addChild(74, DateTime.NO_DATETIME.getBytesData());
		else		
			ret.addChild(74, x_createdOn.getBytesData());
		ret.addChild(75, x_createdBy, env);
		ret.addChild(79, x_lockedBy, env);
		ret.addChild(815, x_headerId, env);
		if (x_active)
			ret.addChild(573);
		ret.addChild(136, x_version, env);
		ret.addChild(544, x_extraData, env);
		if (x_modifiedOn==null)		
			ret.addChild(76, DateTime.NO_DATETIME.getBytesData());
		else
			ret.addChild(76, x_modifiedOn.getBytesData());
		ret.addChild(77, x_modifiedBy, env);
		if (x_deletedOn==null)		
			ret.addChild(453, DateTime.NO_DATETIME.getBytesData());
		else
			ret.addChild(453, x_deletedOn.getBytesData());
		ret.addChild(452, x_deletedBy, env);
		return ret;
	}

	/**
	 * Resets every field: -1 marks ids, user references and version as unset, strings become
	 * empty, dates become NO_DATETIME and a new UIN is generated.
	 */
	public void init()
	{
		x_id = -1;
		x_type = -1;
		x_name = "";
		x_integrationName = "";
		x_flags = 0;
		x_uin = Util.createUIN();
		x_createdOn = DateTime.NO_DATETIME;
		x_createdBy = -1;
		x_lockedBy = -1;
		x_headerId = -1;
		x_active = false;
		x_version = -1;
		x_extraData = "";
		x_modifiedOn = DateTime.NO_DATETIME;
		x_modifiedBy = -1;
		x_deletedOn = DateTime.NO_DATETIME;
		x_deletedBy = -1;
	}
	
	/**
	 * Copies this project into p, not the other way round. Strings go through StrUtil.copyString
	 * and dates through duplicate, which expects the three date fields to be non-null, as init
	 * leaves them.
	 */
	public void clone(Project p)
	{
		p.x_id = x_id;
		p.x_type = x_type;
		p.x_name = StrUtil.copyString(x_name);
		p.x_integrationName = StrUtil.copyString(x_integrationName);
		p.x_flags = x_flags;
		p.x_uin = StrUtil.copyString(x_uin);
		p.x_createdOn = x_createdOn.duplicate();
		p.x_createdBy = x_createdBy;
		p.x_lockedBy = x_lockedBy;
		p.x_headerId = x_headerId;
		p.x_active = x_active;
		p.x_version = x_version;
		p.x_extraData = StrUtil.copyString(x_extraData);
		p.x_modifiedOn = x_modifiedOn.duplicate();
		p.x_modifiedBy = x_modifiedBy;
		p.x_deletedOn = x_deletedOn.duplicate();
		p.x_deletedBy = x_deletedBy;
	}
	
	public int getId() {
		return x_id;
	}
	
	public void setId(int val) {
		x_id = val;
	}
	
	public int getType() {
		return x_type;
	}
	
	public void setType(int val) {
		x_type = val;
	}
	
	public String getName() {
		return x_name;
	}
	
	public void setName(String val) {
		x_name = val;
		// Null is stored as an empty string, the same rule the Bxml constructor applies to the
		// name.
		if (x_name==null)
			x_name="";
	}
	
	public String getIntegrationName() {
		return x_integrationName;
	}
	
	public void setIntegrationName(String val) {
		x_integrationName = val;
	}
	
	public int getFlags() {
		return x_flags;
	}
	
	public void setFlags(int val) {
		x_flags = val;
	}

	public void setFlag(int flag)
	{
		x_flags |= flag;
	}

	public void clearFlag(int flag)
	{
		// Clears only the bits in flag; for example, flags 0x14 with clearFlag(0x4) leaves 0x10.
		x_flags &= (~flag);
	}


	/**
	 * True only when every bit of flag is set. For example, with flags 0x14 (LOCKED | DBIALARM),
	 * isFlagSet(0x14) is true, but isFlagSet(0x18) is false because 0x14 & 0x18 gives 0x10.
	 */
	public boolean isFlagSet(int flag)
	{
		return (x_flags & flag) == flag;
	}

	public String getUin() {
		return x_uin;
	}
	
	public void setUin(String val) {
		x_uin = val;
		// A null or empty UIN is replaced by a newly generated one, so this setter never leaves
		// the UIN empty.
		if (x_uin==null || x_uin.length()==0)
		{
			x_uin = Util.createUIN();
		}		
	}
	
	public DateTime getCreatedOn() {
		return x_createdOn;
	}
	
	public void setCreatedOn(DateTime val) {
		x_createdOn = val;
	}
	
	public int getCreatedBy() {
		return x_createdBy;
	}
	
	public void setCreatedBy(int val) {
		x_createdBy = val;
	}
	
	public int getLockedBy() {
		return x_lockedBy;
	}
	
	public void setLockedBy(int val) {
		x_lockedBy = val;
	}
	
	public int getHeaderId() {
		return x_headerId;
	}
	
	public void setHeaderId(int val) {
		x_headerId = val;
	}
	
	public boolean getActive() {
		return x_active;
	}
	
	public void setActive(boolean val) {
		x_active = val;
	}
	
	public int getVersion() {
		return x_version;
	}
	
	public void setVersion(int val) {
		x_version = val;
	}
	
	public String getExtraData() {
		return x_extraData;
	}
	
	public void setExtraData(String val) {
		x_extraData = val;
	}
	
	public DateTime getModifiedOn() {
		return x_modifiedOn;
	}
	
	public void setModifiedOn(DateTime val) {
		x_modifiedOn = val;
	}
	
	public int getModifiedBy() {
		return x_modifiedBy;
	}
	
	public void setModifiedBy(int val) {
		x_modifiedBy = val;
	}

	public DateTime getDeletedOn() {
		return x_deletedOn;
	}
	
	public void setDeletedOn(DateTime val) {
		x_deletedOn = val;
	}
	
	public int getDeletedBy() {
		return x_deletedBy;
	}
	
	public void setDeletedBy(int val) {
		x_deletedBy = val;
	}

    public boolean isLoadData()
    {
        // Data loads unless FLAG_DO_NOT_LOADDATA is set, so a project whose flags are 0 loads both
        // data and structure.
        return !isFlagSet(FLAG_DO_NOT_LOADDATA);
    }

    public boolean isLoadStructure()
    {
        return !isFlagSet(FLAG_DO_NOT_STRUCTURE);
    }
}
