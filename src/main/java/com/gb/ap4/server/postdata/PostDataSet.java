/*
 * Represents one node of the posted data tree: an id and a sequence, a list of PostDataEntry
 * items, child PostDataSet nodes, a parent link and deleted and not-changed marks. The element
 * constructor reads a node and recurses into the children of tag 92, linking each child through
 * addSets; getBxml writes the node back in the same layout. PostDataHeader holds the top-level
 * sets and searches the tree through the entry and set iterators.
 */
package com.gb.ap4.server.postdata;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.ArrayList;
import java.util.Iterator;

public class PostDataSet {
    int x_id;
    int x_sequence;
    ArrayList x_entries;
    ArrayList x_sets;
    PostDataSet x_parent;
    boolean x_deleted;
    boolean x_notChanged; 

    //Sequence of the parent dataset, set when this set is added to a parent
    int x_parentSequence;

    public PostDataSet(int id, int seq){
        init();
        x_id = id;
        x_sequence = seq;
    }
    
    /**
     * Sequence is read before any entry is parsed, so each PostDataEntry built with this set can
     * quote it in its error messages; a sequence or id of -1 is rejected.
     */
    public PostDataSet(BxmlElement elem, StrConversionEnv env) throws Exception{
        init();
        x_sequence = elem.getElementDataAsInteger(315, 0, env);
        x_id = elem.getElementDataAsInteger(84, 0, env);
        // Tags 388 and 387 are presence flags: only whether the child exists matters, not its
        // data.
        x_deleted = elem.getElement(388, 0) != null; 
        x_notChanged = elem.getElement(387, 0) != null; 
        if(x_sequence == -1)
            throw new Exception("Invalid data sequence");
        if(x_id == -1)
            throw new Exception("Invalid datasetId for sequence="+x_sequence);

        //Don't parse deleted dataset contents
        if(x_deleted == false){
            //Data entries
            BxmlElement tmp = elem.getElement(86, 0);
            // Reached only for sets that are not deleted; for a deleted set the entry and child
            // lists stay empty.
            if(tmp != null){
                for(Iterator it =tmp.getChildIterator(); it.hasNext();){
                    BxmlElement tmp2 = (BxmlElement)it.next();
                    PostDataEntry pd = new PostDataEntry(tmp2, this, env);
                    x_entries.add(pd);
                }
            }
            //Child datasets
            tmp = elem.getElement(92, 0);
            if(tmp != null){
                for(Iterator it=tmp.getChildIterator(); it.hasNext();){
                    BxmlElement tmp2 = (BxmlElement)it.next(); 
                    PostDataSet child = new PostDataSet(tmp2, env);
                    // addSets links the child back to this set and copies this set's sequence into
                    // it.
                    addSets(child);
                }
            }
        }
    }
    
    public int getId() {
        return x_id;
    }
    
    public void setId(int val) {
        x_id = val;
    }
    
    public int getSequence() {
        return x_sequence;
    }
    
    public void setSequence(int val) {
        x_sequence = val;
    }
    
    /**
     * Reads the parent's current sequence, so a later setSequence on the parent shows up here,
     * whereas getParentSequenceInt keeps the value copied in addSets. For example, a parent at 3
     * that is then changed to 5 gives 5 here and 3 there. Returns -1 for a set without a parent.
     */
    public int getParentSequence(){
        if(x_parent == null)
            return -1;
        else
            return x_parent.getSequence();
    }

    public void setParentSequenceInt(int seq){
        x_parentSequence = seq;
    }

    public int getParentSequenceInt(){
        return x_parentSequence;
    }
    
    public int getEntriesCount() {
        return x_entries.size();
    }
    
    public PostDataEntry getEntries(int idx) {
        return (PostDataEntry) x_entries.get(idx);
    }
    
    public void addEntry(PostDataEntry val) {
        x_entries.add(val);
    }
    
    public Iterator getEntriesIterator() {
        return x_entries.iterator();
    }
    
    public ArrayList getDataVector() {
        return x_entries;
    }
    
    public void setDataVector(ArrayList al) {
        x_entries = al;
    }
    
    public ArrayList getSetsVector() {
        return x_sets;
    }
    
    public int getSetsCount() {
        return x_sets.size();
    }
    
    public PostDataSet getSet(int idx) {
        return (PostDataSet) x_sets.get(idx);
    }

    /**
     * Besides storing the child, it sets the child's parent and copies this sequence into its
     * parentSequenceInt; sets added to the list directly through getSetsVector get neither.
     */
    public void addSets(PostDataSet val) {
        x_sets.add(val);
        val.setParent(this);
        val.setParentSequenceInt(getSequence());
    }
    
    /**
     * Only removes the set from the list; the removed set keeps its parent link and its copied
     * parent sequence.
     */
    public PostDataSet removeSets(int idx) {
        return (PostDataSet) x_sets.remove(idx);
    }
    
    public boolean removeSets(PostDataSet pds) {
        return x_sets.remove(pds);
    }
    
    public Iterator getSetsIterator() {
        return x_sets.iterator();
    }
    
    public PostDataSet getParent() {
        return x_parent;
    }
    
    public void setParent(PostDataSet val) {
        x_parent = val;
    }

    public boolean getDeleted(){
        return x_deleted;
    }
    
    public void setDeleted(boolean val){
        x_deleted = val;
    }
        
    public boolean getNotChanged(){
        return x_notChanged;
    }
    
    public void setNotChanged(boolean val){
        x_notChanged = val;
    }
        
    /**
     * Leaves the deleted and not-changed flags as they are.
     */
    public void init(){
        x_id = -1;
        x_sequence = -1;
        x_entries = new ArrayList();
        x_sets = new ArrayList();
        x_parent = null;
        x_parentSequence = -1;
    }
    
    /**
     * Writes tags 84 and 315 and the presence flags, then always a tag 86 child and a tag 92
     * child, even when they are empty. Deleted child sets are dropped only when
     * skipDeletedDatasets is true, and the flag is passed down the recursion.
     */
    public BxmlElement getBxml(BxmlElement el, boolean skipDeletedDatasets, StrConversionEnv env){
        if(el==null)
            el = new BxmlElement(82);
        el.addChild(84, getId(), env);
        el.addChild(315, getSequence(), env);
        if(getDeleted())
            el.addChild(388);
        if(getNotChanged())
            el.addChild(387);
        BxmlElement tmp = el.addChild(86);
        for(Iterator it=getEntriesIterator(); it.hasNext();){
            PostDataEntry pde = (PostDataEntry)it.next();
            tmp.addChild(pde.getBxml(null, env));
        }
        tmp = el.addChild(92);
        for(Iterator it=getSetsIterator(); it.hasNext();){
            PostDataSet pds = (PostDataSet)it.next();
            if(pds.getDeleted() && skipDeletedDatasets)
                continue;
            tmp.addChild(pds.getBxml(null, skipDeletedDatasets, env));
        }
        return el;
    }

    /**
     * Searches only this set's own entries, not its child sets, unlike PostDataHeader.findEntry.
     */
    public PostDataEntry findEntry(int id){
        for(Iterator it=x_entries.iterator();it.hasNext();){
            PostDataEntry pde = (PostDataEntry)it.next();
            if(pde.getId() == id)
                return pde;
        }
        return null;
    }
}
