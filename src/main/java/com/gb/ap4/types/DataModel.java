package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataModel extends APAtom {
	// Survey Data organization
	private Survey x_survey = null;
	
	private ArrayList x_sets;
	private ArrayList x_setsResponses;
	
	private HashMap x_dataSetElementsResponses;			
	private HashMap x_dataSetElements;
	private HashMap x_dataEntryElements;
	private int x_lastDatasetId;
	private	int x_lastId2;  									// Next available unique id

	private int x_savedDataSetId = -1;
	private DataSet x_savedDataSet = null;

	private Hashtable	x_entriesToObjects = new Hashtable();

	public DataModel(Survey s) {
		x_survey = s;
		init();
		}

	public DataModel(Survey s, BxmlElement el, StrConversionEnv env) {
		x_survey = s;
		init();
		if (el == null) {
			return;
			}
		Iterator it =  el.getChildIterator();

		while(it.hasNext()) {
			BxmlElement child =(BxmlElement)it.next();
			if (child.getTagId() == 82) {
				/* Iterate and build Dataset children */
				DataSet ds = new DataSet(this, child, env);
				// Loaded sets are added to their list but not to the id maps, so lookups by id
				// find them only once they are registered through putObjectToHash or
				// getNextDataModelId.
				ArrayList al = getDataSetList(ds);
				al.add(ds);
				}
			else {
				// Tags 386 and 480 restore the two id counters, so ids issued after loading carry
				// on from the saved values.
				if (child.getTagId() == 386)
					x_lastDatasetId = child.getDataAsInteger(env);
				else 
					if (child.getTagId() == 480)
						x_lastId2 = child.getDataAsInteger(env);
				}
			}
		}

	public Survey getSurvey() {
		return x_survey;
	}

	public void setSurvey(Survey s){
		x_survey = s;
	}

	void putObjectToHash(DataSet ds) {
		HashMap hm = getDataSetHash(ds);
		hm.put(new Integer(ds.getId()), ds);
		}

	void putObjectToHash(DataEntry de) {
		x_dataEntryElements.put(new Integer(de.getId()), de);
		}

	@Override
	public BxmlElement getBxml(BxmlElement el,StrConversionEnv env){
		/* Create the Bxml element */
		if (el == null)
			el = new BxmlElement(81);

		// The counters are written before the data sets, matching the tag order the loading
		// constructor accepts.
		el.addChild(386, x_lastDatasetId, env);
		el.addChild(480, x_lastId2, env);
		// Add Datasets for Questions Tab
		addDataSetToBxml(x_sets,el,false,env);
		// Add Datasets for Responses Tab
		addDataSetToBxml(x_setsResponses,el,false,env);
		return el;
		}

	public BxmlElement getBriefBxml(BxmlElement el,StrConversionEnv env){
		/* Create the Bxml element */
		if (el == null)
			el = new BxmlElement(81);

		// Add Datasets for Questions Tab
		addDataSetToBxml(x_sets,el,true,env);
		// Add Datasets for Responses Tab
		addDataSetToBxml(x_setsResponses,el,true,env);
		return el;
		}
  
  	private void addDataSetToBxml(ArrayList al, BxmlElement el, boolean brief, StrConversionEnv env) {
		Iterator it = al.iterator();
		while (it.hasNext())
			{
			DataSet ds = (DataSet) it.next();
			if (brief)
				el.addChild(ds.getBriefBxml(null, env));
			else
				el.addChild(ds.getBxml(null, env));
			}
		}
	@Override
	public void init() {
		x_lastDatasetId = 0;
		x_lastId2 = 0;
		x_sets = new ArrayList();
		x_setsResponses = new ArrayList();
		x_dataSetElements = new HashMap();
		x_dataEntryElements = new HashMap();
		x_dataSetElementsResponses = new HashMap();
		}
  
	@Override
	public APAtom clone(APAtom atom, boolean processParentChild) {
		// Only the two set lists are copied into the clone. The id maps and counters in the clone
		// are the ones set by its own constructor or left from the passed atom.
		DataModel ret = (DataModel)atom;
		if (ret == null) 
			ret = new DataModel(x_survey);

		ret.x_sets = cloneArrayList(x_sets);
		ret.x_setsResponses = cloneArrayList(x_setsResponses);
		return ret;
		}

	@Override
	public int getType() {
		return 81;
		}

	public void removeAnswerDataSet(DataSet ds)
		{
		removeDataSet(ds);
		}

	public boolean removeDataSet(DataSet ds) {
		populateChangeToMainSurveyFrame();
		ArrayList al = getDataSetList(ds);
		HashMap hm = getDataSetHash(ds);

		// Try to dereference
		if (ds.getId() != -1)
			hm.remove(new Integer(ds.getId()));
	
		// See if the parent dataset should be returned from
		if (ds.getParentDataset() != null) {
			// A child set is removed from its parent; only top level sets are removed from the
			// type's list. The id is dropped from the lookup map in both cases.
			return ds.getParentDataset().removeSet(ds);
			}
		else
			return al.remove(ds);
		}

	public void addDataSet(DataSet ds){
		ArrayList al = getDataSetList(ds);
		populateChangeToMainSurveyFrame();
		// Store the object for direct lookup
		ds.setParentDataset(null);
		al.add(ds);
		putObjectToHash(ds);
		}

	public void insertDataSet(DataSet ds, int idx){
		ArrayList al = getDataSetList(ds);
		populateChangeToMainSurveyFrame();
		// Store the object for direct lookup
		al.add(idx, ds);
		ds.setParentDataset(null);
		putObjectToHash(ds);
		}

	public void addChildDataSet(DataSet dsparent, DataSet dschild){
		populateChangeToMainSurveyFrame();
			dsparent.addSet(dschild);
		
			// Store the object for direct lookup
			putObjectToHash(dschild);
		}
  
	public void insertChildDataSet(DataSet dsparent, DataSet dschild, int idx){
		populateChangeToMainSurveyFrame();
			dsparent.insertSet(idx, dschild);
		
			// Store the object for direct lookup
			putObjectToHash(dschild);
		}
		
	public void insertDataEntry(DataSet ds, DataEntry de, int idx){
		populateChangeToMainSurveyFrame();
		ds.insertEntry(idx, de);
		putObjectToHash(de);
		}

	public void removeDataEntry(DataSet ds, int idx) {
		DataEntry de = ds.getEntry(idx);
		removeDataEntry(ds, de);
		}

	public void removeAllDataEntries(DataSet ds) {
		// The loop always removes index 0 until none remain, so it stops only if removeDataEntry
		// shrinks the entry count each time.
		while (ds.getEntriesCount() != 0)
			removeDataEntry(ds, ds.getEntry(0));
		}

	public void removeDataEntry(DataSet ds, DataEntry de) {
		// A null entry, for example from an index that finds nothing, is ignored. An id of -1
		// means the entry was never registered, so only its place in the set is removed.
		if (de == null) return;
		if (de.getId() != -1) {
			x_dataEntryElements.remove(new Integer(de.getId()));
	}

	ds.removeEntry(de);
	populateChangeToMainSurveyFrame();
	}

	public void addDataEntry(DataSet ds, DataEntry de){
		ds.addEntry(de);
		populateChangeToMainSurveyFrame();
		putObjectToHash(de);
		}

	public void changeEntryPosition(DataSet ds, DataEntry de, int idx, int oldidx) {
		// No sense in adjusting the index if the position is the same
		if (idx == oldidx)
			return;
	
		// Remove the element first
		// A move down counts the target position with the entry still in place, so it is one less
		// once the entry is out. The data set list and the tree node both take this same idx.
		if (idx > oldidx) idx--;
		// The entry is removed by its old position before being inserted, so the insert index
		// applies to the list without the moved entry.
		ds.removeEntry(oldidx);
		
		// Add the element after mods
		ds.insertEntry(idx, de);
		// The tree node is detached and reinserted so the visible tree follows the new order in
		// the data set.
		de.getNode().removeFromParent();
		
		ds.getNode().insert(de.getNode(), idx);
		
		}

	public DefaultMutableTreeNode changeDatasetPosition(APAtom dst, DataSet ds, int idx, int oldidx)  {
		DefaultMutableTreeNode parnode;
			
		// No sense in adjusting the index if the position is the same
		if (idx == oldidx) return null;

		// The same index adjustment as for entries: moving down subtracts one.
		if (idx > oldidx) idx--;

		// A null or Survey destination means the set is top level, so only x_sets is reordered,
		// never x_setsResponses.
		if (dst == null || dst instanceof Survey) {
			parnode = x_survey.getNode();
			x_sets.remove(oldidx);
			x_sets.add(idx, ds);
		}
		else {
			// Here dst must be a DataSet, otherwise the cast throws ClassCastException.
			DataSet dsdst = (DataSet) dst;
			dsdst.removeSet(oldidx);
			dsdst.insertSet(idx, ds);
			parnode = dsdst.getNode();
			
			// Add the offset
			idx += dsdst.getEntriesCount();
		}

		/* Remove the element */
		ds.getNode().removeFromParent();

		/* Insert new position */
		parnode.insert(ds.getNode(), idx);
		
		/* Return the parent node */
		return parnode;
		}

	public Iterator getDataSetIterator(){
		return x_sets.iterator();
		}

	public Iterator getDataSetResponsesIterator(){
		return x_setsResponses.iterator();
		}

	/************************************************************************
	* Functions to retrieve DataModel Objects
	************************************************************************/

	public DataEntry getDataEntryById(int id){

		return (DataEntry) x_dataEntryElements.get(new Integer(id));
		}

	public DataEntry getDataEntryByIntegrationName(String iname) {
		if (iname == null) return null;
		ArrayList al = getAllEntries(true);
		Iterator it = al.iterator();
		while (it.hasNext()) {
			DataEntry de = (DataEntry)it.next();
			if (iname.equalsIgnoreCase(de.getIntegrationName()))
				return de;
			}
		return null;
		}

	public DataSet getDataSetById(int id) {

		return (DataSet) x_dataSetElements.get(new Integer(id));
		}

	public DataSet getDataSetResponsesById(int id){
		return (DataSet) x_dataSetElementsResponses.get(new Integer(id));
		}

	/**
	 * Set maps are checked before the entry map, so a set and an entry sharing an id resolve to
	 * the set.
	 */
	public APAtom getDataModelObjectById(int id){
		Integer key = new Integer(id);
		Object obj = x_dataSetElements.get(key);

		if (obj != null) return (APAtom)obj;
		obj = x_dataSetElementsResponses.get(key);
		if (obj != null) return (APAtom)obj;
		return (APAtom) x_dataEntryElements.get(key);
		}

	public int getTablesDatasetCount() {
		return x_setsResponses.size();
		}

	public int getDataSetIndex(DataSet ds) {
		ArrayList al = getDataSetList(ds);
		return al.indexOf(ds);
		}

	private ArrayList getDataSetList(DataSet ds) {
		// Type 276 sets belong to the responses list and map; every other type goes to x_sets and
		// x_dataSetElements. Adding, removing and looking up a set must use the same type so that
		// all three pick the same collections.
		if (ds.getDataSetType() == 276)
			return x_setsResponses;
		return x_sets;		
		}

	private HashMap getDataSetHash(DataSet ds) {
		if (ds.getDataSetType() == 276)
			return x_dataSetElementsResponses;
		return x_dataSetElements;		
		}

	/**
	 * Walks up from child through its parents and compares ids, so a set counts as its own parent.
	 */
	public static boolean isParentChildSets(DataSet parent, DataSet child){
		DataSet tmp = child;
		while(tmp != null){
			if(tmp.getId()==parent.getId()) return true;
			tmp = tmp.getParentDataset();
			}
		return false;
		}

	/**
	 * Creates and retrieves ids for both data sets and dataentries
	 */
	public int getNextDataModelId(DataSet ds) {
		// Each new data set takes the next block of 500000 ids, and its entries are numbered from
		// id+1 inside that block. With x_lastDatasetId at 1000000, the set gets 1500000 and its
		// first entry id starts at 1500001. The set is registered only in x_dataSetElements here,
		// whatever its type.
		x_lastDatasetId += 500000;
		int id = x_lastDatasetId;
		ds.setId(id);
		ds.setLastEntryId(id+1);
		x_dataSetElements.put(new Integer(id), ds);
		return id;
		}

	public int getNextDataModelId(DataEntry de, DataSet ds) {
		if (ds == null)
			ds = de.getDataSet();
		int id = ds.getNextDataentryId();
		de.setId(id);
		x_dataEntryElements.put(new Integer(id), de);
		return id;
		}

	public void cleanSavedCurrentDataModelId() {
		x_savedDataSetId = -1;
		x_savedDataSet = null;
		}

	/**
	 * Saving with no data set records the set counter. Restoring then puts it back in
	 * x_lastDatasetId and discards the saved values.
	 */
	public int saveCurrentDataModelId() {
		x_savedDataSetId = x_lastDatasetId;
		x_savedDataSet = null;
		return x_savedDataSetId;
		}

	/**
	 * Saving with a data set records that set's entry counter, and restoring writes it back with
	 * setLastEntryId.
	 */
	public int saveCurrentDataModelId(DataSet ds) {
		x_savedDataSetId = ds.getCurrentDataentryId();
		x_savedDataSet = ds;
		return x_savedDataSetId;
		}

	public void restoreCurrentDataModelId() {
		// -1 means nothing is saved, so a restore without a prior save, or a second restore, does
		// nothing.
		if (x_savedDataSetId == -1)
			return;
	
		if (x_savedDataSet == null)
			x_lastDatasetId = x_savedDataSetId;
		else 
			x_savedDataSet.setLastEntryId(x_savedDataSetId);
		cleanSavedCurrentDataModelId();
		}

	/**
	 * Restores the old id of the data entry and moves it in the hash
	 * from the new id key to the old id key
	 * @param de
	 * @param oldId
	 * @param newId
	 */
	public void restoreDataEntryId(DataEntry de, int oldId, int newId) {
		// The entry is moved from the newId key to the oldId key so the map matches the id it
		// carries.
		de.setId(oldId);
		x_dataEntryElements.remove(new Integer(newId));
		x_dataEntryElements.put(new Integer(de.getId()), de);
		}

	public void restoreDataSetId(DataSet ds, int oldId, int newId) {
		ds.setId(oldId);
		x_dataSetElements.remove(new Integer(newId));
		x_dataSetElements.put(new Integer(ds.getId()), ds);
		}

	/**
	 * Does nothing when there is no survey or no main frame, so changes can be made without a
	 * frame open.
	 */
	void populateChangeToMainSurveyFrame() {
		if (x_survey == null || x_survey.getMainSurveyFrame() == null)
			return;
			
		((MainSurveyFrame)x_survey.getMainSurveyFrame()).setContentChanged(true);
		}

	// Get Structure Data Functions
	//-----------------------------------------------------------------------------
	// These functions return all objects related to this data model
	//
	/**
	 * Returns the entries in a map with Integration names as the key
	 * @param includeResponsesSet
	 * @return
	 */
	public HashMap getAllEntriesMapByIntegrationName(boolean includeResponsesSet) {
		HashMap ret = new HashMap();
		
		Iterator it = getDataSetIterator();
		while (it.hasNext()) {
			DataSet ds = (DataSet)it.next();
			ds.getAllEntriesMapByIntegrationName(ret);
			}

		if (includeResponsesSet) {
			it = getDataSetResponsesIterator();
			while (it.hasNext())
				((DataSet)it.next()).getAllEntriesMapByIntegrationName(ret);
			}
		return ret;
		}

	public ArrayList getAllEntries(boolean includeResponsesSet) {
		ArrayList ret = new ArrayList();
		Iterator it = getDataSetIterator();
		while (it.hasNext()) {
			((DataSet)it.next()).getAllEntries(ret, true);
			}

		if (includeResponsesSet) {
			it = getDataSetResponsesIterator();
			while (it.hasNext())
				((DataSet)it.next()).getAllEntries(ret, true);
			}
		return ret;
		}

	public ArrayList getAllDataSets(boolean includeResponsesSet) {
		ArrayList ret = new ArrayList();
		Iterator it = getDataSetIterator();
		while (it.hasNext()) {
			DataSet ds = (DataSet)it.next();
			ret.add(ds);
			ds.getAllSets(ret, true);
			}

		if (includeResponsesSet) {
			it = getDataSetResponsesIterator();
			while (it.hasNext()) {
				ret.add(it.next());
				}
			}
		return ret;
		}

	// Debugging Functions
	//-----------------------------------------------------------------------------
	// These functions are for debugging purposes only
	//
	public String getDataModelAsString() {
		StringBuffer ret = new StringBuffer();

		// Traverse all data elements
		int i;
		for (i = 0; i < x_sets.size(); i++) {
			DataSet ds = (DataSet)x_sets.get(i);
			getDataModelAsStringDataSet(ret, ds, "");
			}
			
		ret.append("\n----------------------------\nResponses\n----------------------------\n");
		for (i = 0; i < x_setsResponses.size(); i++) {
			DataSet ds = (DataSet)x_setsResponses.get(i);
			getDataModelAsStringDataSet(ret, ds, "");
			}

		return ret.toString();
		}
	
	void getDataModelAsStringDataSet(StringBuffer ret, DataSet ds, String level) {
		checkHash(ret, ds);
		ret.append("\n");
		ret.append(level);
		ret.append("DS: ");
		ret.append(ds.getName().toUpperCase());
		ret.append(" : ");
		ret.append(ds.getId());
		ret.append(" -> type=");
		ret.append(BxmlC.getTag(ds.getDataSetType()));
		ret.append("  Parent=");
		if (ds.getParentDataset() != null) {
			ret.append(ds.getParentDataset().getName());
			ret.append(" (");
			ret.append(ds.getParentDataset().getId());
			ret.append(")");
			}
		for (int i = 0; i < ds.getEntriesCount(); i++) {
			ret.append("\n");
			DataEntry de = ds.getEntry(i);
			ret.append(level);
			ret.append('\t');
			ret.append(de.getText().toLowerCase());
			ret.append(" : ID=");
			ret.append(de.getId());
			ret.append(". Integration name=" + de.getIntegrationName());
			
			if (ds.getDataSetType()  == 277 && de.getAnswersDataSetId() != -1) {
				ret.append("  AID=" + de.getAnswersDataSetId());
				}
			}
			
		for (int i = 0; i < ds.getSetsCount(); i++)
			getDataModelAsStringDataSet(ret, ds.getSet(i), level + '\t');
		}
		
	void checkHash(StringBuffer ret, APAtom obj) {
		if (obj instanceof DataSet) {
			DataSet ds = (DataSet) obj;
			// Question sets, type 277, are expected in the question map; any other type is looked
			// up in the responses map.
			if (getDataModelObjectById(ds.getId()) == null)
				ret.append("\nUnable to find DS(id=" + ds.getId() + " in getDataModelObjectById\n");
			if (ds.getDataSetType() == 277) {
				if (getDataSetById(ds.getId()) == null)
					ret.append("\nUnable to find DS(id=" + ds.getId() + " in getDataSetById\n");
				}
			else {
				if (getDataSetResponsesById(ds.getId()) == null)
					ret.append("\nUnable to find DS(id=" + ds.getId() + " in getDataSetResponsesById\n");
				}
			return;
			}

		DataEntry de = (DataEntry) obj;
		if (getDataModelObjectById(de.getId()) == null)
			ret.append("\nUnable to find DE(id=" + de.getId() + " in getDataModelObjectById\n");
		if (getDataEntryById(de.getId()) == null)
			ret.append("\nUnable to find DE(id=" + de.getId() + " in getDataEntryById\n");
		}

	/** 
	 * Adds the form object, under its full key, to the hash table that maps
	 * question data entries with their populated data on the screen
	 * @param dataEntryId
	 * @param ds
	 * @param scr
	 * @param fo
	 */
	public void putObjectToEntryObjRelationList(int dataEntryId, DeviceSet ds, FormObject scr, FormObject fo) {
		Integer dataEntryIdKey = new Integer(dataEntryId);
		// Form objects are grouped per data entry id and keyed by their full key within the
		// screen, so the same full key under one entry replaces the earlier object.
		Object fokey = fo.getFullKey(scr);
		Hashtable entriesHt = (Hashtable)x_entriesToObjects.get(dataEntryIdKey);
		if (entriesHt == null) {
			entriesHt = new Hashtable();
			x_entriesToObjects.put(dataEntryIdKey, entriesHt);
			}
		entriesHt.put(fokey, fo);
	}


	/** 
	 * Removes the form object from the hash table that maps question data
	 * entries with their populated data on the screen
	 * @param ds
	 * @param scr
	 * @param fo
	 */
	public void removeObjectFromEntryObjRelationList(DeviceSet ds, FormObject scr, FormObject fo) {
		Object fokey = fo.getFullKey(scr);
		// The entry id comes from the form object itself, so it has to match the id used when the
		// object was added.
		Object entryKey = new Integer(fo.getDataentryId());
		Hashtable entriesHt = (Hashtable)x_entriesToObjects.get(entryKey);
		if (entriesHt != null) {
			entriesHt.remove(fokey);					
			}
	}

	public Hashtable getFormObjectHashForDataEntry(int dataEntryId) {
		return (Hashtable)x_entriesToObjects.get(new Integer(dataEntryId));
	}

	public void removeFormObjectHashForDataEntry(int dataEntryId) {
		x_entriesToObjects.remove(new Integer(dataEntryId));
	}

	/**
	 * Removes all unused tables datasets. For those tables datasets not used in any table dataentries
	 */
	public void removeUnusedAnswers() {
		// Only answer ids from question-side entries count as used; response sets that none of
		// them points to are removed.
		ArrayList al = getAllEntries(false);
		Iterator it = al.iterator();
		Hashtable ht = new Hashtable();
		ArrayList unused = new ArrayList();

		// Build Hash of all used answer datasets
		while (it.hasNext()) {
			DataEntry de = (DataEntry)it.next();
			ht.put(new Integer(de.getAnswersDataSetId()), "");
			}

		// Get the list of all unused answers datasets
		it = getDataSetResponsesIterator();
		while (it.hasNext()) {
			DataSet ds = (DataSet)it.next();
			if (ht.get(new Integer(ds.getId())) == null)
				unused.add(ds);
			}

		// Removal is done from a separate list because removeDataSet changes x_setsResponses while
		// it would still be iterated.
		it = unused.iterator();
		while (it.hasNext())
			removeDataSet((DataSet)it.next());
		}

	public int getNextLastID2() {
		// Returns the current value and then increments it, so the first call after init gives 0.
		return x_lastId2++;
		}
	
	public boolean isDatasetNameExists(String name, int dsId) {
		// Response sets are checked only at top level because getAllDataSets does not descend into
		// them. Names are compared case-insensitively, and the set with id dsId is skipped so a
		// set does not clash with its own name.
		Iterator it = getAllDataSets(true).iterator();
		while (it.hasNext())
			{
			DataSet ds = (DataSet)it.next();
			if (ds.getId() != dsId)
				{
				if (ds.getName().equalsIgnoreCase(name))
					return true;
				}
			}
		return false;
		}
	}
