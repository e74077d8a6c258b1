/*
 * Holds the criteria of one search: its kind, where it runs, the text and how to match it, a bit
 * mask of places to look for text, and the type filters used by the data model, control and wizard
 * searches. Each value can be set through the accessors or read from a BxmlElement, and getBxml
 * writes it back under the same tag ids, so the two round-trip. init gives every field a default
 * and runs before the element is read.
 */
package com.gb.ap4.common.search;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Iterator;

public class SearchObject {

	public static final int SEARCHTYPE_TEXT = 0;
	public static final int SEARCHTYPE_DATAMODEL = 1;
	public static final int SEARCHTYPE_CONTROLS = 2;
	public static final int SEARCHTYPE_WIZARD = 3;

	public static final String SEARCHTYPE_TEXT_STR = "Text";
	public static final String SEARCHTYPE_DATAMODEL_STR = "Datamodel";
	public static final String SEARCHTYPE_CONTROLS_STR = "Controls";
	public static final String SEARCHTYPE_WIZARD_STR = "Wizard";
	
	public static final int SEARCHLOCATION_LOCAL = -1;
	public static final int SEARCHLOCATION_ACTIVESURVEY = 0;
	public static final int SEARCHLOCATION_ALLLOADED = 1;
	public static final int SEARCHLOCATION_SERVER = 2;
	public static final int SEARCHLOCATION_EVERYWHERE = 3;
	
	public static final String SEARCHLOCATION_LOCAL_STR = "Local";
	public static final String SEARCHLOCATION_ACTIVESURVEY_STR = "Active survey";
	public static final String SEARCHLOCATION_ALLLOADED_STR = "All loaded";
	public static final String SEARCHLOCATION_SERVER_STR = "Server";
	public static final String SEARCHLOCATION_EVERYWHERE_STR = "Everywhere";

	/**
	 * Single bits, combined by OR in x_searchTextIn; for example, 0x01 | 0x08 = 0x09 selects
	 * control names and answers.
	 */
	public static final int TEXTSEARCH_IN_CONTROLNAME = 0x01;
	public static final int TEXTSEARCH_IN_FORMNAME = 0x02;
	public static final int TEXTSEARCH_IN_QUESTION = 0x04;
	public static final int TEXTSEARCH_IN_ANSWERS = 0x08;
	public static final int TEXTSEARCH_IN_SCRIPT = 0x10;
	public static final int TEXTSEARCH_IN_INTEGRATIONNAME = 0x20;
	public static final int TEXTSEARCH_IN_SURVEYNAME = 0x40;
	public static final int TEXTSEARCH_IN_DATAMODELID = 0x80;

	/**
	 * Indexed by the SEARCHTYPE_ constants 0 to 3.
	 */
	public static final String[] SEARCHTYPES_STR = {
		SEARCHTYPE_TEXT_STR,
		SEARCHTYPE_DATAMODEL_STR,
		SEARCHTYPE_CONTROLS_STR,
		SEARCHTYPE_WIZARD_STR
	};
	
	/**
	 * The index equals the location constant for 0 to 3; LOCAL (-1) has no entry.
	 */
	public static final String[] SEARCHLOCATION_STR = {
		SEARCHLOCATION_ACTIVESURVEY_STR,
		SEARCHLOCATION_ALLLOADED_STR,
		SEARCHLOCATION_SERVER_STR,
		SEARCHLOCATION_EVERYWHERE_STR
	};
	
	int x_searchType;
	int x_searchLocation;
	String x_text2find;
	String x_text2findUpperCase;
	boolean x_matchCase;
	boolean x_regexp;
	/**
	 * Bit mask of TEXTSEARCH_IN_ flags; the default -1 has every bit set, so every place is
	 * searched.
	 */
	int x_searchTextIn;
	int x_dataModelType;
	int x_dataModelInputType;
	int[] x_controlTypes;
	/**
	 * Comma-separated list of wizard types, compared by isRequiredScriptWizard.
	 */
	String x_wizardTypes;
	
	public SearchObject() {
		init();
	}

	public SearchObject(BxmlElement el) {
		int i=0;
		
		init();
		x_searchType = el.getElementDataAsInteger(581, 0, StrConversionEnv.SCE_CLIENT);
		x_searchLocation = el.getElementDataAsInteger(582, 0, StrConversionEnv.SCE_CLIENT) ;
		x_text2find = el.getElementDataAsString(583, 0, StrConversionEnv.SCE_CLIENT);
		// Match case and regexp are stored as the presence of an element, not as its data.
		x_matchCase = el.getElement(584, 0) != null;
		x_regexp = el.getElement(585, 0) != null;
		x_searchTextIn = el.getElementDataAsInteger(586, 0, StrConversionEnv.SCE_CLIENT);
		x_dataModelType = el.getElementDataAsInteger(587, 0, StrConversionEnv.SCE_CLIENT);
		x_dataModelInputType = el.getElementDataAsInteger(588, 0, StrConversionEnv.SCE_CLIENT);
		
		// Control types are the children of element 249, taken in order; without that element the
		// empty array from init stays.
		BxmlElement el2 = el.getElement(249, 0);
		if (el2 != null) {
			x_controlTypes = new int[el2.getChildCount()];
			for (Iterator it = el2.getChildIterator();it.hasNext();) {
				x_controlTypes[i] = ((BxmlElement) it.next()).getDataAsInteger(StrConversionEnv.SCE_CLIENT);
				i++;
			}
		}
		x_wizardTypes = el.getElementDataAsString(589, 0, StrConversionEnv.SCE_CLIENT);
	}
	
	public BxmlElement getBxml(StrConversionEnv env) {
		BxmlElement el = new BxmlElement(580);
		

		el.addChild(581, getSearchType(), env);
		el.addChild(582, getSearchLocation(), env);
		el.addChild(583, getText2find(), env);
		// Written only when true, which matches how the element constructor reads them.
		if (getMatchCase()) el.addChild(584);
		if (getRegexp()) el.addChild(585);
		el.addChild(586, getSearchTextIn(), env);
		el.addChild(587, getDataModelType(), env);
		el.addChild(588, getDataModelInputType(), env);
		
		// Element 249 is always written, and is empty when there are no control types; each type
		// becomes a child tagged 50.
		BxmlElement el2 = el.addChild(249);
		if (x_controlTypes != null) {
			for (int i=0;i<x_controlTypes.length;i++) {
				el2.addChild(50, x_controlTypes[i], env);
			}
		}
		el.addChild(589, getWizardTypes(), env);
		
		return el;
	}

	public int getSearchType() {
		return x_searchType;
	}

	public void setSearchType(int val) {
		x_searchType = val;
	}

	public int getSearchLocation() {
		return x_searchLocation;
	}

	public void setSearchLocation(int val) {
		x_searchLocation = val;
	}

	public String getText2find() {
		return x_text2find;
	}
	
	/**
	 * Cached on first call and reset by setText2find and init.
	 */
	public String getText2findUpperCase() {
		if (x_text2findUpperCase == null)
			x_text2findUpperCase = getText2find().toUpperCase(); 
		
		return x_text2findUpperCase;
	}

	public void setText2find(String val) {
		x_text2find = val;
		x_text2findUpperCase = null;
	}

	public boolean getMatchCase() {
		return x_matchCase;
	}

	public void setMatchCase(boolean val) {
		x_matchCase = val;
	}

	public boolean getRegexp() {
		return x_regexp;
	}

	public void setRegexp(boolean val) {
		x_regexp = val;
	}

	public int getSearchTextIn() {
		return x_searchTextIn;
	}

	public void setSearchTextIn(int val) {
		x_searchTextIn = val;
	}

	public boolean isSearchTextIn(int val) {
		// True only when every bit of val is set; with mask 0x09, 0x08 gives true and 0x18 gives
		// false.
		return (getSearchTextIn() & val) == val;
	}

	public int getDataModelType() {
		return x_dataModelType;
	}

	public void setDataModelType(int val) {
		x_dataModelType = val;
	}

	public int getDataModelInputType() {
		return x_dataModelInputType;
	}

	public void setDataModelInputType(int val) {
		x_dataModelInputType = val;
	}

	public int[] getControlTypes() {
		return x_controlTypes;
	}

	public void setControlTypes(int[] val) {
		x_controlTypes = val;
	}

	public String getWizardTypes() {
		return x_wizardTypes;
	}

	public void setWizardTypes(String val) {
		x_wizardTypes = val;
	}
	
	public boolean isRequiredControlType(int type) {
		// A null or empty list matches nothing.
		if (x_controlTypes == null)
			return false;
		
		for (int i=0;i<x_controlTypes.length;i++) {
			if (x_controlTypes[i] == type)
				return true;
		}
		
		return false;
	}
	
	public boolean isRequiredScriptWizard(String type) {
		if (x_wizardTypes == null || type == null)
			return false;
		
		// Matches the whole list ignoring case, or the upper-cased type followed or preceded by a
		// comma; with list "A,B" and type "b", the first test fails but ",B" is found.
		if (x_wizardTypes.equalsIgnoreCase(type))
			return true;

		return 	x_wizardTypes.indexOf(type.toUpperCase() + ",") != -1 ||
				x_wizardTypes.indexOf("," + type.toUpperCase()) != -1;
	}
	/**
	 * Called by both constructors before any other value is set.
	 */
	public void init() {
		x_searchType = -1;
		x_searchLocation = -1;
		x_text2find = "";
		x_matchCase = false;
		x_regexp = false;
		x_searchTextIn = -1;
		x_dataModelType = -1;
		x_dataModelInputType = -1;
		x_controlTypes = new int[0];
		x_wizardTypes = "";
		x_text2findUpperCase = null;
	}
}
