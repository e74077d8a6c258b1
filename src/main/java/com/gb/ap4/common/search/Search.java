/*
 * Runs one search, described by a SearchObject, over a Survey and collects the hits into a
 * SearchResultGroup. performSearch creates a fresh group and dispatches on the search type to a
 * text, data model, control-type or wizard walk. The text walk visits data sets and entries,
 * device set scripts, the control tree and the survey name. Every text comparison goes through
 * compareText, which finds hits by plain substring or by regular expression, builds a SearchResult
 * with one position and length per hit, and adds it to the shared group. The other walks add
 * results directly when an object's type matches the requested criteria.
 */
package com.gb.ap4.common.search;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.APAtom;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.Survey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Search {
	
	/**
	 * Criteria read on every comparison; set once by the constructor.
	 */
	SearchObject x_so;
	SearchResultGroup x_srg;
	/**
	 * Compiled on the first regular-expression comparison and reused for every later one on this
	 * instance, so the search text and the match-case setting are read only at that point.
	 */
	Pattern x_compiledPattern = null;
	/**
	 * Data model id parsed from the search text when the id flag is set; -1 when the text is not
	 * an integer.
	 */
	int x_searchedDatamodelId = -1;
	
	public Search(SearchObject so) {
		x_so = so;
	}

	/**
	 * Null until performSearch has run.
	 */
	public SearchResultGroup getResultGroup() {
		return x_srg;
	}
	
	public void performSearch(Survey s, int locationType) {
		// Each call replaces the group from an earlier search; a search type that matches no case
		// leaves the new group empty.
		x_srg = new SearchResultGroup(s, locationType);
		
		switch (x_so.getSearchType()) {
		case SearchObject.SEARCHTYPE_TEXT :
			searchText(s);
			break;
		case SearchObject.SEARCHTYPE_DATAMODEL :
			searchDatamodel(s);
			break;
		case SearchObject.SEARCHTYPE_CONTROLS :
			searchControls(s);
			break;
		case SearchObject.SEARCHTYPE_WIZARD :
			searchWizard(s);
			break;
		}
	}

	void searchText(Survey s) {
		// The three flag groups are tested independently, so one text search can report hits in
		// the model, in the controls and in the survey name.
		boolean searchInModel = x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_ANSWERS) |
		x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_QUESTION) |
		x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_INTEGRATIONNAME) |
		x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_DATAMODELID);
		
		boolean searchInControls = x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_CONTROLNAME) |
		x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_FORMNAME) |
		x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_SCRIPT);
		
		boolean searchInSurveyName = x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_SURVEYNAME);

		if (searchInModel)
			searchTextInModel(s);
		
		if (searchInControls)
			searchTextInControls(s);
		
		if (searchInSurveyName)
			compareText(s.getName(), SearchResult.RESULT_SURVEYNAME, s.getId(), s.getType());
	}
	
	void searchTextInControls(Survey s) {
		for (Iterator it = s.getDeviceSetIterator();it.hasNext();) {
			DeviceSet ds = (DeviceSet) it.next();
			// Script hits for a device set use its layout name as both object id and object type,
			// so the result keeps them in its string fields.
			if (x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_SCRIPT))
				compareText(ds.getScript(), SearchResult.RESULT_SCRIPT, ds.getDeviceLayout().getLayoutName(), ds.getDeviceLayout().getLayoutName());

			for (Iterator it2 = ds.getScreensIterator();it2.hasNext();) {
				FormObject ctl = (FormObject) it2.next();
				searchTextInControl(ctl);
			}
		}
	}

	void searchTextInControl(FormObject ctl) {
		SearchResult sr = null;

		// Categories are tried in the order form name, control name, script, and once one yields a
		// result the later ones are skipped for this control, so a matching form is not reported
		// again as a control name.
		if (x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_FORMNAME)) {
			// 65 is the control type of a form
			if (ctl.getOriginalControlType() == 65) {
				sr = compareText(ctl.getControlName(), SearchResult.RESULT_FORMNAME, ctl.getFullKey(), new Integer(ctl.getOriginalControlType()));
			}
		}
		
		if (sr == null && x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_CONTROLNAME)) {
			sr = compareText(ctl.getControlName(), SearchResult.RESULT_CONTROLNAME, ctl.getFullKey(), new Integer(ctl.getOriginalControlType()));
		}
		
		if (sr == null && x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_SCRIPT)) {
			sr = compareText(ctl.getScript(), SearchResult.RESULT_SCRIPT, ctl.getFullKey(), new Integer(ctl.getOriginalControlType()));
		}

		// Children are searched whether or not this control matched, so the whole tree below each
		// screen is visited.
		for (Iterator it = ctl.getChildsIterator();it.hasNext();) {
			FormObject fo = (FormObject) it.next();
			searchTextInControl(fo);
		}
	}
	
	void searchTextInModel(Survey s) {
		DataModel dm = s.getDataModel();
		ArrayList sets = dm.getAllDataSets(true);
		Iterator it = sets.iterator();
		
		// Parsed once per search rather than once per entry.
		if (x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_DATAMODELID)) {
			try {
				x_searchedDatamodelId =  Integer.parseInt(x_so.getText2find());
			}
			catch (NumberFormatException ex) {
				x_searchedDatamodelId = -1;
			}
		}
		
		while (it.hasNext()) {
			DataSet ds = (DataSet) it.next();
			searchTextInModel(ds);
		}
	}
	
	void searchTextInModel(DataSet ds) {
		SearchResult sr = null;
		
		// The data set itself is checked with object type 0, since it is not a DataEntry, and then
		// each of its entries is checked with the set's type.
		searchTextInModel(ds.getName(), ds.getIntegrationName(), ds.getId(), ds, ds.getDataSetType());
		
		for (Iterator it = ds.getEntriesIterator();it.hasNext();) {
			DataEntry de = (DataEntry) it.next();
			searchTextInModel(de.getText(), de.getIntegrationName(), de.getId(), de, ds.getDataSetType());
		}
	}
	
	void searchTextInModel(String text, String integrationName, int id, APAtom obj, int datasetType) {
		SearchResult sr = null;
		
		int objtype = 0;
		// An entry without an entry type is skipped in every category.
		if (obj instanceof DataEntry) {
			if (((DataEntry)obj).getEntryType() == null)
				return;
			objtype = ((DataEntry)obj).getEntryType().getDataEntryType();
		}
		
		// Priority is integration name, data model id, answer, then question; the first category
		// that produces a result stops the rest.
		if (x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_INTEGRATIONNAME)) {
			sr = compareText(integrationName, SearchResult.RESULT_INTEGRATIONNAME, id, objtype);
		}
		
		// An id hit is built here without compareText, so it has the object's text but no hit
		// positions; for example, search text "42" reports only the object whose id is 42.
		if (sr == null && x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_DATAMODELID) && x_searchedDatamodelId == id) {
			sr = new SearchResult(id, objtype);
			sr.setFoundedTxt(text);
			x_srg.addSearchResults(sr, SearchResult.RESULT_DATAMODELID);
		}
		
		// Answers are matched only in data sets of type 276, and questions only in those of type
		// 277.
		if (sr == null && x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_ANSWERS) && datasetType == 276) {
			sr = compareText(text, SearchResult.RESULT_ANSWER, id, objtype);
		}
		
		if (sr == null && x_so.isSearchTextIn(SearchObject.TEXTSEARCH_IN_QUESTION) && datasetType == 277) {
			sr = compareText(text, SearchResult.RESULT_QUESTION, id, objtype);
		}
	}
	
	/**
	 * Boxes the numbers so that SearchResult stores them in its numeric fields.
	 */
	SearchResult compareText(String txt, int resultType, int objectId, int objectType) {
		return compareText(txt, resultType, new Integer(objectId), new Integer(objectType));
	}

	/**
	 * Returns a result only when at least one hit is found, and null otherwise, including for null
	 * text; a non-null result has already been added to the group under resultType.
	 */
	SearchResult compareText(String txt, int resultType, Object objectId, Object objectType) {
		int idx = 0;
		int pos = 0;
		int flags = Pattern.CASE_INSENSITIVE;
		SearchResult sr = null;
		
		if (txt == null)
			return null;
		
		// use regular expression match
		if (x_so.getRegexp()) {
			// Case-insensitive unless match case is set, so "abc" finds "ABC" only when match case
			// is off.
			if (x_compiledPattern == null) {
				if (x_so.getMatchCase())
					flags = 0;
	
				x_compiledPattern = Pattern.compile(x_so.getText2find(), flags);
			}
			
			Matcher m = x_compiledPattern.matcher(txt);
			
			while(m.find()) {
				int start = m.start();
				int end = m.end();
				
				if (sr == null) {
					sr = new SearchResult(txt, start, end-start, objectId, objectType);
				}
				else {
					sr.appendFoundedTxtPos(start, end-start);
				}
				
				// For scripts only the first regular-expression match is recorded.
				if (resultType == SearchResult.RESULT_SCRIPT) {
					break;
				}
			} 
		}
		else {
			// Without match case both sides are upper-cased, so searching "ab" in "xAbAB" finds
			// positions 1 and 3.
			int len = x_so.getText2find().length();

			while (len > 0 && idx != -1 && pos < txt.length()) {
				if (x_so.getMatchCase())
					idx = txt.indexOf(x_so.getText2find(), pos);
				else
					idx = txt.toUpperCase().indexOf(x_so.getText2findUpperCase(), pos);
					
				if (idx != -1) {
					if (sr == null) {
						sr = new SearchResult(txt, idx, len, objectId, objectType);
					}
					else {
						sr.appendFoundedTxtPos(idx, len);
					}
				}
				// Hits do not overlap: searching "aa" in "aaaa" finds positions 0 and 2. An
				// empty search text finds nothing.
				pos = idx + x_so.getText2find().length();
			}
		}

		if (sr != null) {
			x_srg.addSearchResults(sr, resultType);
			
			// for script result : prepare founded text
			if (resultType == SearchResult.RESULT_SCRIPT) {
				// Script results are cut down to the one line that holds the first hit.
				prepareScript(sr);
			}
		}
		
		return sr;
	}
	
	/* setup script txt to display : substring and change pos index*/
	void prepareScript(SearchResult sr) {
		
		String text = sr.getFoundedTxt();
		
		if (text == null ||
			text.length() == 0 ||
			sr.getFoundedTxtLen().getDataSize() == 0 ||
			sr.getFoundedTxtPos().getDataSize() == 0)
			return;
		
		// Walks back from the first hit to the character after the previous CR or LF, or to 0; for
		// text "ab\ncd xy\nz" with hit "xy" at 6, this gives start 3.
		int start = sr.getFoundedTxtPos().getValue(0);
		int spos = start;
		int len = sr.getFoundedTxtLen().getValue(0);
		
		for (;start >= 0;start--) {
			if (text.charAt(start) == 0x0D || text.charAt(start) == 0x0A) {
				start++;
				break;
			}
		}
		
		if (start < 0) start = 0;

		// Turns the hit position into an offset within the cut line: 6 - 3 = 3 in that example.
		spos = spos - start;
		
		// Walks forward from the end of the hit to the next CR or LF or to the end of the text; in
		// the example i stops at 8, giving the line "cd xy".
		int i = sr.getFoundedTxtPos().getValue(0) + len;
		
		while (i < text.length()) {
			if (text.charAt(i) == 0x0D || text.charAt(i) == 0x0A)
				break;
			i++;
		}
		
		text = text.substring(start, i);
		
		sr.setFoundedTxt(text);
		// Only the first position is rewritten; the lengths are left as they are.
		sr.getFoundedTxtPos().data[0] = spos;
	}
	
	/**
	 * Only entries matching both the entry type and the input type are reported, and entries
	 * without an entry type are skipped as in the text search; getAllDataSets gets false here but
	 * true in the text search.
	 */
	void searchDatamodel(Survey s) {
		for (Iterator it = s.getDataModel().getAllDataSets(false).iterator(); it.hasNext();) {
			DataSet ds = (DataSet) it.next();
			
			for (Iterator itde = ds.getEntriesIterator(); itde.hasNext();) {
				DataEntry de = (DataEntry) itde.next();
				
				if (de.getEntryType() != null && de.getEntryType().getDataEntryType() == x_so.getDataModelType() &&
					de.getInputType().getType() == x_so.getDataModelInputType()) {
					// The result carries the entry's id, its entry type and its text, with no hit
					// positions.
					SearchResult sr = new SearchResult(de.getId(), de.getEntryType().getDataEntryType());
					sr.setFoundedTxt(de.getText());
					x_srg.addSearchResults(sr, SearchResult.RESULT_DATAMODELTYPE);
				}
			}
		}
	}

	void searchControls(Survey s) {
		for (Iterator it = s.getDeviceSetIterator();it.hasNext();) {
			DeviceSet ds = (DeviceSet) it.next();
			for (Iterator it2 = ds.getScreensIterator();it2.hasNext();) {
				FormObject ctl = (FormObject) it2.next();
				searchControls(ctl);
			}
		}
	}
	
	void searchControls(FormObject ctl) {
		SearchResult sr = null;
		
		// A control whose original type is in the requested list is reported with its full key and
		// control name, without hit positions.
		if (x_so.isRequiredControlType(ctl.getOriginalControlType())) {
			sr = new SearchResult(ctl.getFullKey(), new Integer(ctl.getOriginalControlType()));
			sr.setFoundedTxt(ctl.getControlName());
			x_srg.addSearchResults(sr, SearchResult.RESULT_CONTROLTYPE);
		}
		
		for (Iterator it = ctl.getChildsIterator();it.hasNext();) {
			FormObject fo = (FormObject) it.next();
			searchControls(fo);
		}
	}

	void searchWizard(Survey s) {
		for (Iterator it = s.getDeviceSetIterator();it.hasNext();) {
			DeviceSet ds = (DeviceSet) it.next();
			BxmlElement el = null;
			
			// A device set whose wizard cannot be read or is null is skipped, and the search goes
			// on with the next one.
			try {
				el = ds.getWizard();
			}
			catch (Exception ex) {
				continue;
			}
			
			if (el == null)
				continue;
			
			for (Iterator it2 = el.getChildIterator();it2.hasNext();) {
				BxmlElement elsl = (BxmlElement) it2.next();
				// Only direct children with tag 248 are examined; each needs both a name and a
				// type, and the type must be one of the requested wizard types.
				if (elsl.getTagId() != 248) continue;
					String name = elsl.getElementDataAsString(85, 0, StrConversionEnv.SCE_CLIENT);
					String type = elsl.getElementDataAsString(83, 0, StrConversionEnv.SCE_CLIENT);
					
					if (name != null && type != null && x_so.isRequiredScriptWizard(type)) {
						// The name is matched against the search text, with name and type passed
						// as string object id and type; the numeric object id is then set to the
						// device set's id.
						SearchResult sr = compareText(name, SearchResult.RESULT_WIZARD, name, type);
						if (sr != null) {
							sr.setObjectId(ds.getId());
						}
					}
			}
		}
	}
}
