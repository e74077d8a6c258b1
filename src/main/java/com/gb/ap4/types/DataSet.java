/*
 * Models one node in a tree of data sets tied to a DataModel: each node keeps an ordered list of
 * DataEntry objects, an ordered list of child DataSet nodes and a link to its parent. A node is
 * built either empty through createNewDataset or from a BxmlElement, in which case the constructor
 * recurses into entry and child-set elements and registers each set with the model. getBxml writes
 * the same tags back, so reading and writing mirror each other. clone copies a node and optionally
 * its whole subtree, and the getAll methods flatten a subtree into a list or map. Entry ids come
 * from a per-set counter that is saved with the set.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataSet extends APAtom {

    /**
     * Model the set belongs to; the parse constructor registers the set with it, and setDataModel
     * pushes a new one down to every subset.
     */
    DataModel   x_dm;
    int         x_type;
    int         x_id;
    String      x_name;
    String      x_integrationName;
    /**
     * Holds DataEntry objects in order; getEntry casts each element, so only DataEntry instances
     * may be added.
     */
    ArrayList   x_entries ;
    /**
     * Child DataSet nodes; addSet and insertSet point each child's parent link at this set.
     */
    private ArrayList   x_sets ;
    DataSet      x_parentDataset = null;

    /**
     * Last entry id issued; getNextDataentryId increments it before returning, and full
     * (non-brief) Bxml saves it so numbering continues after reloading.
     */
    int         x_lastEntryId  ;
    /**
     * Swing tree node kept for display; init resets it, and it is neither serialized nor copied by
     * clone.
     */
    private DefaultMutableTreeNode  x_treeNode ;

    /**
     * init leaves the id at -1 and the type at its default; unlike the parse constructor, nothing
     * is registered with the model here.
     */
    public DataSet(DataModel dm) {
        x_dm = dm;

        init();
    }

    public static DataSet createNewDataset(String name, int type, DataModel dm)
    {
        DataSet  ds = new DataSet(dm) ;
        ds.setDataSetType(type);

        // The new set is handed to the model's getNextDataModelId; its return value is not kept
        // here, and the name is set afterwards.
        dm.getNextDataModelId(ds) ;

        ds.setName(name);

        return ds;
    }

    public DataSet(DataModel dm, BxmlElement el, StrConversionEnv env) {
        // super reads the common atom data first; init then resets this class's fields before each
        // is read from its tag, and the integration name goes through its setter so a missing
        // value becomes an empty string.
        super(el, env);

        x_dm = dm;

        init();

        x_type = el.getElementDataAsInteger(83, 0, env);
        x_id = el.getElementDataAsInteger(84, 0, env);
        x_name = el.getElementDataAsString(85, 0, env);
        setIntegrationName(el.getElementDataAsString(91, 0, env));
        x_lastEntryId = el.getElementDataAsInteger(386, 0, env);

        // Registration happens before entries and subsets are read, so a set is in the model's
        // hash before its children; with a null model nothing is registered but parsing still
        // proceeds.
        if ( dm != null ) {
        	x_dm.putObjectToHash(this);
        }

        // Read entries
        BxmlElement eltmp = el.getElement(86, 0);
        // Only children tagged 87 become entries here, and below only children tagged 82 become
        // subsets; other tags are skipped.
        if (eltmp != null) {
            for (int i = 0; i < eltmp.getChildCount(); ++i) {
                BxmlElement child = eltmp.getChildAt(i);
                if (child.getTagId() == 87) {
                    DataEntry de = new DataEntry(this, child, dm, env);
                    addEntry(de);
                }
            }
        }

        // Read sets
        eltmp = el.getElement(92, 0);
        if (eltmp != null) {
            for (int i = 0; i < eltmp.getChildCount(); ++i) {
                BxmlElement child = eltmp.getChildAt(i);
                if (child.getTagId() == 82) {
                    // Each subset is parsed by this same constructor with the same model, so the
                    // whole tree is read recursively.
                    DataSet ds = new DataSet(dm, child, env);
                    addSet(ds);
                }
            }
        }

    }

    public int getDataSetType() {
        return x_type;
    }

    public void setDataSetType(int val) {
        x_type = val;
    }

    public int getId() {
        return x_id;
    }

    public void setId(int val) {
        x_id = val;
    }

    public String getName() {
        return x_name;
    }

    public void setName(String val) {
        x_name = val;
    }

    public String getIntegrationName() {
        return x_integrationName;
    }

    public void setIntegrationName(String val) {
        x_integrationName = val;
        // Null is stored as an empty string, so this setter never leaves the field null.
        if ( x_integrationName == null ) {
            x_integrationName = "";
        }
    }

    public Iterator getEntriesIterator() {
        return x_entries.iterator();
    }

    public int getEntriesCount() {
        return x_entries.size();
    }

    public DataEntry getEntry(int idx) {
        return (DataEntry) x_entries.get(idx);
    }

    public int getEntryIndex(DataEntry de) {
        return x_entries.indexOf(de);
    }

    void addEntry(DataEntry val) {
        x_entries.add(val);

        // Sets the entry's back link to this set so it knows its owner.
        val.setDataSet(this);
    }

    /**
     * Places the entry at idx and shifts later entries right; unlike addEntry it does not call
     * setDataSet.
     */
    void insertEntry(int idx, DataEntry val) {
        x_entries.add(idx, val);
    }

    DataEntry removeEntry(int idx) {
        return (DataEntry) x_entries.remove(idx);
    }

    /**
     * Removes the first entry equal to de and reports whether one was found; the entry's back link
     * is left unchanged.
     */
    boolean removeEntry(DataEntry de) {
        return x_entries.remove(de);
    }

    boolean removeSet(DataSet ds)
    {
        return x_sets.remove(ds) ;
    }

    DataSet removeSet(int idx)
    {
        return (DataSet) x_sets.remove(idx);
    }

    public Iterator getSetsIterator() {
        return x_sets.iterator();
    }

    public int getSetsCount() {
        return x_sets.size();
    }

    public DataSet getSet(int idx) {
        return (DataSet) x_sets.get(idx);
    }

    public int getSetIndex(DataSet ds) {
        return x_sets.indexOf(ds);
    }

    void addSet(DataSet val) {
        x_sets.add(val);
        val.setParentDataset(this) ;
    }

    void insertSet(int idx, DataSet val) {
        x_sets.add(idx, val);

        val.setParentDataset(this) ;
    }

    public DefaultMutableTreeNode getNode() {
        return x_treeNode;
    }

    public void setNode(DefaultMutableTreeNode node) {
        x_treeNode =node;
    }

    public APAtom clone(APAtom ret,boolean processParentChild) {

        // A supplied target must be a DataSet or the cast throws; with null a fresh set on the
        // same model is built.
        DataSet  ds = (DataSet) ret ;
        if ( ds == null ) {
            ds = new DataSet(x_dm) ;
        }

        ds.setName(StrUtil.copyString(getName())) ;
        ds.setIntegrationName(StrUtil.copyString(getIntegrationName())) ;
        ds.setDataSetType(getDataSetType());

        // Without processParentChild only name, integration name and type are copied; id, entry
        // counter, tree node and parent stay as the target has them.
        if ( processParentChild ) {
            // Entries
            ds.x_entries = cloneArrayList(x_entries);

            // Point the cloned entries to the new parent
            for (Iterator it = ds.getEntriesIterator(); it.hasNext(); ) {
                DataEntry de = (DataEntry)it.next() ;
                de.setDataSet(ds);
            }

            // Sets
            Iterator it = getSetsIterator();
            while ( it.hasNext() ) {
                DataSet childDs = (DataSet) it.next();
                // Each child is deep-copied recursively and attached with addSet, which sets the
                // copy's parent to ds; each copy is built with its source's model.
                DataSet newChildDs = (DataSet)childDs.clone(null,true);

                ds.addSet(newChildDs);
            }
        }

        return ds;

    }

    public BxmlElement getBxml(BxmlElement el,boolean brief, StrConversionEnv env) {
        if ( el == null ) {
            el = new BxmlElement(82);
        }

        // Brief output leaves out the id and entry counter; everything else, including the entry
        // and subset containers even when empty, is always written, and brief is passed down to
        // entries and subsets.
        if ( brief == false ) {
            el.addChild(new BxmlElement(84, getId(), env));
            el.addChild(386, x_lastEntryId, env) ;
        }

        el.addChild(new BxmlElement(83, getDataSetType(), env));
        el.addChild(new BxmlElement(85, getName(), env));
        el.addChild(new BxmlElement(91, getIntegrationName(), env));

        // Entries
        BxmlElement eltmp = el.addChild(new BxmlElement(86));
        Iterator it = x_entries.iterator();
        while (it.hasNext()) {
            DataEntry de = (DataEntry) it.next();
            eltmp.addChild(de.getBxml(null,brief, env));
        }

        // Sets
        eltmp = el.addChild(new BxmlElement(92));
        it = x_sets.iterator();
        while (it.hasNext()) {
            DataSet ds = (DataSet) it.next();
            eltmp.addChild(ds.getBxml(null, brief, env));
        }

        return el;
    }

    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        return getBxml(el, false, env) ;
    }

    public BxmlElement getBriefBxml(BxmlElement el, StrConversionEnv env) {
        return getBxml(el, true, env) ;
    }

    /**
     * Resets every field except the model and parent link; both constructors call it before any
     * value is assigned.
     */
    public void init() {
        x_type = 277;
        x_id = -1;
        x_name = "";
        x_integrationName = "" ;
        x_entries = new ArrayList();
        x_sets = new ArrayList();
        x_treeNode = null ;
        x_lastEntryId = 0 ;
    }

    public String toString() {
        return getName();
    }

    @Override
    public int getType() {
        return 82;
    }

    public ArrayList getAllSets(ArrayList al,boolean processSubSets) {

        if ( al == null ) {
            al = new ArrayList() ;
        }

        // Depth-first, each child added before its own descendants: children A (holding A1) and B
        // give [A, A1, B]. The set itself is not included, and a supplied list is appended to.
        for (int i = 0; i < getSetsCount(); ++i) {
            DataSet ds = getSet(i) ;
            al.add(ds);

            if ( processSubSets ) {
                ds.getAllSets(al, processSubSets) ;
            }
        }

        return al;

    }

    public ArrayList getAllEntries(ArrayList al, boolean processSubSets) {

        if ( al == null ) {
            al = new ArrayList() ;
        }

        int   i   ;
        // This set's own entries come first, then each subset's entries recursively in subset
        // order.
        for (i = 0; i < getEntriesCount(); ++i) {
            al.add(getEntry(i));
        }

        if ( processSubSets) {
            for (i = 0; i < getSetsCount(); ++i) {
                getSet(i).getAllEntries(al,processSubSets) ;
            }
        }

        return al;

    }

    public HashMap getAllEntriesMapByIntegrationName(HashMap hm) {

        if ( hm == null ) {
            hm = new HashMap() ;
        }

        // Current dataset
        hm.put(getIntegrationName(), this) ;

        int i ;
        // Entries of the current dataset
        for (i = 0; i < getEntriesCount(); ++i) {
            DataEntry de = getEntry(i);
            hm.put(de.getIntegrationName(), de) ;
        }

        // Sub datasets
        for (i = 0; i < getSetsCount(); ++i) {
            DataSet  ds = getSet(i) ;
            ds.getAllEntriesMapByIntegrationName(hm);
        }

        return hm;

    }


    public void setParentDataset(DataSet ds) {
        x_parentDataset = ds ;
    }

    public DataSet getParentDataset() {
        return x_parentDataset ;
    }

    public DataModel   getDataModel() {
        return x_dm ;
    }

    public void setDataModel(DataModel dm)
    {
        x_dm = dm ;

        // Propagates to subsets recursively; entries are not touched here.
        for (int i = 0; i < getSetsCount(); ++i) {
            DataSet subDs = getSet(i);
            subDs.setDataModel(x_dm);
        }
    }

    public int getNextDataentryId()
    {
        // Pre-increments, so on a fresh set the first id is 1; getCurrentDataentryId returns the
        // last issued id without advancing.
        x_lastEntryId++ ;

        return x_lastEntryId ;
    }

    public int getCurrentDataentryId()
    {
        return x_lastEntryId ;
    }

    public void setLastEntryId(int val)
    {
        // Overwrites the counter directly; a value below ids already issued lets
        // getNextDataentryId hand them out again.
        x_lastEntryId = val ;
    }
}
