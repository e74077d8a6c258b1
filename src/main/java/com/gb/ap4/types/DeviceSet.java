/*
 * Holds one device layout's screens (FormObject instances) for a Survey, together with its script
 * text, a wizard blob, a combined script byte array and the id of its start form. It is built
 * either fresh from a Survey and a layout, or from a BxmlElement whose tags the second constructor
 * reads and getBxml writes back, so those two must stay in step. Screens are kept in both an
 * ordered list and a map keyed by control name, and addScreen, removeScreen and changeScreenName
 * are the paths that keep the two in agreement. Property storage, available events and property
 * changes are all passed on to the owning Survey.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.IdProcessor;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.types.device.APDeviceLayout;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropStartForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.UIDefaults;

public class DeviceSet extends APAtom implements ScriptHolder, PropertyHolder
{
	/**
	 * Screen ids come from slot 0 of this processor; loading from Bxml raises it through
	 * setScreenIdIfBigger.
	 */
	IdProcessor    x_idp        = new IdProcessor(1,100);
	APDeviceLayout x_dl;
	boolean        x_default;
	byte[]         x_wizard;
	String         x_script;
	int            x_startFormId;
	byte[]         x_allScript;
	/**
	 * The same FormObject sits in both collections: the list gives order and index, the map gives
	 * lookup by control name.
	 */
	ArrayList      x_screens;
	HashMap        x_screensHm;
	Survey         x_survey;
	MainSurveyPanel x_panel;
	int          x_logicFlags;
	int          x_id;

	public DeviceSet(Survey s, APDeviceLayout dl)
	{
		// init sets x_survey to null and x_id to 0, so the survey and id must be assigned after
		// it.
		init();
		x_dl = dl;
		x_survey = s;
		x_id = x_survey.getNextUniqId();
	}
	
	public DeviceSet(Survey s, BxmlElement el, StrConversionEnv env)
	{
		super(el, env);
		// init runs after super and before any read from el, because it resets every field those
		// reads fill.
		init();
		x_survey = s;
		x_dl = new APDeviceLayout(el.getElement(95,0), env);
		// Only the presence of element 213 marks the default set; its content is not read.
		if (el.getElement(213,0) != null)
			x_default = true; 
		x_wizard = el.getElementData(108,0);
		x_script     = el.getElementDataAsString(107,0,env);
		x_startFormId     = el.getElementDataAsInteger(298,0,env);
		// The start form id must be read here, before the screen loop compares each screen id
		// against it.
		x_id = el.getElementDataAsInteger(84, 0, env);
		// a negative stored id means none was assigned yet
		if(x_id < 0)
			x_id = x_survey.getNextUniqId();
		setAllScript(el.getElementData(69, 0));
		BxmlElement formsetEl = el.getElement(101, 0);
		// The formset element is dereferenced without a null check, so element 101 must be
		// present.
		Iterator it = formsetEl.getChildIterator();
		while(it.hasNext())
		{
			BxmlElement el2 = (BxmlElement)it.next();
			FormObject fo     = new FormObject(this, el2 , null, env);
			if(fo.getId() == getStartFormId())
			{
				PropStartForm psf = (PropStartForm)fo.getPropertyStore().getPropertyById(298);
				if(psf != null)
					psf.setPropertyStartForm(true);
			}
			// With loaded ids 3, 7, 5 and a lower current id, the current id becomes 3, then 7,
			// and stays 7 at 5.
			setScreenIdIfBigger(fo.getId());
			x_screens.add(fo);
			// If two screens share a control name, both stay in the list but the map keeps only
			// the later one.
			x_screensHm.put(fo.getControlName(), fo);

		}
	}

	/**
	 * Copies by writing this set to Bxml and parsing it back, so the copy gets its own screens.
	 * Both arguments are ignored. The id is set to -1 after construction, so it stays -1 until
	 * setId or setUniqId runs, and the copy is never the default set.
	 */
	public APAtom clone(APAtom ret0, boolean processParentChild)
	{
		BxmlElement el = getBxml(null, StrConversionEnv.SCE_CLIENT);
		DeviceSet rds = new DeviceSet(x_survey, el, StrConversionEnv.SCE_CLIENT);
		rds.x_id = -1;
		rds.x_default = false;
		rds.x_dl.setLayoutName("Copy of "+rds.x_dl.getLayoutName());
		return rds;
	}

	
	/**
	 * Appends to el, or to a new element 94 when el is null. Tags 69, 108, 107, 298 and 84 and the
	 * formset 101 are written on every call, tag 213 only for the default set. Screens are written
	 * in list order.
	 */
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		Iterator it = getScreensIterator();
		if(el == null)
			el = new BxmlElement(94);
		el.addChild(x_dl.getBxml(null, env));
		if(x_default)
			el.addChild(new BxmlElement(213));
		el.addChild(new BxmlElement(69, getAllScript()));
		el.addChild(new BxmlElement(108, x_wizard));
		el.addChild(new BxmlElement(107, getScript(), env));
		el.addChild(298, getStartFormId(), env);
		el.addChild(84, x_id, env);
		BxmlElement formsetEl = el.addChild(new BxmlElement(101));
		while(it.hasNext())
		{
			FormObject scr = (FormObject)it.next();
			formsetEl.addChild(scr.getBxml(null, env));
		}
		return el;
	}
	
	public void init()
	{
		x_startFormId = -1;
		x_default = false;
		x_wizard = new byte[0];
		x_screens = new ArrayList();
		x_screensHm = new HashMap();
		x_script = "";
		x_allScript = new byte[0];
		x_survey = null;
		x_logicFlags = 0;
		x_id = 0;
	}

	

	
	public String getScript()
	{
		return x_script;
	}
	public void setScript(String val)
	{
		x_script = val;
	}
	
	public APDeviceLayout getDeviceLayout()
	{
		return x_dl;
	}

	
	/**
	 * Comes from the preview device's look and feel, so the layout must have a preview device.
	 */
	public UIDefaults getUIDefaults()
	{
		return getDeviceLayout().getPreviewDevice().getLookAndFeel().getDefaults();
	}
	

	public int getType(){return 93;}
	public byte[] getAllScript()
	{
		return x_allScript;
	}
	public void setAllScript(String errorMsg)
	{
		setAllScript(StrUtil.getBytes(errorMsg));
	}

	/**
	 * Stores a copy of the bytes. Null or empty input yields a fresh empty array, so x_allScript
	 * is never null.
	 */
	public void setAllScript(byte[] scr)
	{
		if(scr == null || scr.length == 0)
		{
			x_allScript = new byte[0];
			return;
		}
		
		x_allScript = new byte[scr.length];
		System.arraycopy(scr, 0, x_allScript, 0, scr.length);
	}
	public boolean getDefault()
	{
		return x_default;
	}
	
	public void setDefault(boolean val)
	{
		x_default = val;
	}
	
	public BxmlElement getWizard() throws Exception
	{
		if(x_wizard == null)
			return null;
		// Any parse failure propagates as the declared Exception.
		return BxmlElement.parseBinary(x_wizard,0, x_wizard.length);
	}
	
	public void setWizard(BxmlElement el)
	{
		x_wizard = el.getBinary(null).getRealData();
	}
	
	public int getNextScreenId()
	{
		int id= x_idp.getNextId(0);
		return id;
	}
	public int getCurrentScreenId()
	{
		return x_idp.getCurrentId(0);
	}
	
	/**
	 * Only raises the current id, never lowers it.
	 */
	public void setScreenIdIfBigger(int id)
	{
		if(id > x_idp.getCurrentId(0))
			x_idp.setInitialValue(0, id);
	}
	
	/**
	 * Linear scan over the list; returns the first screen with a matching id, or null.
	 */
	public FormObject getScreenById(int id)
	{
		Iterator it = getScreensIterator();
		while(it.hasNext())
		{
			FormObject ret = (FormObject) it.next();
			if(ret.getId() == id)
				return ret;
		}
		return null;
	}
	
	/**
	 * A null name returns null without touching the map.
	 */
	public FormObject getScreenByName(String name)
	{
		if(name == null)
			return null;
		FormObject fo = (FormObject)x_screensHm.get(name);
		return fo;
	}

	
	public FormObject getFormObjectByName(String screenName, String objectName)
	{
		FormObject scrfo = getScreenByName(screenName);
		if(scrfo == null)
			return null;
		return scrfo.getFormObjectByName(objectName);
	}
	
	
	public int getScreensCount()
	{
		return x_screens.size();
	}
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public FormObject getScreen(int idx)
	{
		if(idx < 0 || idx >= x_screens.size())
			return null;
		return (FormObject)x_screens.get(idx);
	}
	
	public int getScreenIdx(FormObject fo)
	{
		if(fo == null)
			return -1;
		return x_screens.indexOf(fo);
	}
	
	public Iterator getScreensIterator()
	{
		return x_screens.iterator();
	}
	
	public void addScreen(FormObject fo, int pos)
	{
		x_screens.add(pos, fo);
		x_screensHm.put(fo.getControlName(), fo);
	}

	/**
	 * Changes only the map key; the list entry is untouched. oldName must be the key the map
	 * currently holds for fo.
	 */
	public void changeScreenName(FormObject fo, String oldName, String newName)
	{
		x_screensHm.remove(oldName);
		x_screensHm.put(newName, fo);
	}
	public void removeScreen(FormObject fo)
	{
		x_screens.remove(fo);
		x_screensHm.remove(fo.getControlName());
		// Removing the start form resets the start id to -1, the same "none" value init uses.
		if(fo.getId() == x_startFormId)
			setStartFormId(-1);
	}
	
	public Survey getSurvey()
	{
		return x_survey;
	}

	public EventDescriptor[] getAvailableEvents()
	{
		return x_survey.getAvailableEvents();
	}

	
	public void setPanel(MainSurveyPanel panel)
	{
		x_panel = panel;
	}
	public MainSurveyPanel getPanel()
	{
		return x_panel;
	}
	
	public PropertyStore getPropertyStore()
	{
		return x_survey.getPropertyStore();
	}
	public void initPropertyStore()
	{
		x_survey.initPropertyStore();
	}
	
	public void propertyChanged(APProperty prop, MainSurveyPanel msp, Object oldValue, Object newValue)
	{
		x_survey.propertyChanged(prop, msp, oldValue, newValue);
	}
	/**
	 * These flag accessors are fixed: getters return 0 and setters discard the value; x_logicFlags
	 * is not used by them.
	 */
	public int getFlags(){return 0;};
	public void setFlags(int val){};
	public int getExtFlags(){return 0;};
	public void setExtFlags(int val){};
	public int getLogicFlags(){return 0;};
	public void setLogicFlags(int val){};
	
	public int getStartFormId() {
		return x_startFormId;
	}

	public void setStartFormId(int startFormId) {
		x_startFormId = startFormId;
	}

	public int getId() {
		return x_id;
	}

	public void setId(int id) {
		this.x_id = id;
	}
	
	public void setUniqId()
	{
		// Does nothing while no survey is attached.
		if(x_survey != null)
			x_id = x_survey.getNextUniqId();
	}
}
