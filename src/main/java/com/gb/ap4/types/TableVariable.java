/*
 * Holds one table definition: its Project, ordered column and index lists, an id counter and named
 * byte-array properties. The BxmlElement constructor fills these from child elements and lifts
 * x_lastId to at least the highest column or index id it read. getBxml writes the same parts back
 * and adds either error text or a compiled structure built by TableVariableDbFunctions.
 * checkStructure enforces naming, size and count limits on the current columns and indexes.
 * getNextId hands out ids from the shared x_lastId counter.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.external.TableVariableDbFunctions;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TableVariable implements ProjectObject{
    /**
     * Signals a failed structure check; isCritical is true only where a constructor passed true,
     * which checkStructure does for name and identifier-format failures.
     */
    public static class StructureException extends Exception{
        boolean x_critical;
        public StructureException(String msg){
            super(msg);
            x_critical = false;
        }
        public StructureException(String msg,boolean critical){
            super(msg);
            x_critical = critical;
        }

        public boolean isCritical(){return x_critical;}
    };

    /**
     * Limits used by checkStructure; the record and index size limits are skipped when it runs in
     * DbModeller mode.
     */
    private static final int MAX_RECSIZE=4000;
    private static final int MAX_TEXT_COLSIZE=4000;
    private static final int MAX_COMPIDX=16;
    private static final int MAX_IDXS=32;
    private static final int MAX_IDXCOLUMNSLENGTH=256;

    Project x_prj;
    Vector x_columns;
    Vector x_indexes;
    /**
     * Last id handed out; getNextId and the id fill-up in the constructor both advance it.
     */
    int x_lastId;
    Hashtable x_properties;

    private TableVariable(){
        init();
    }

    /**
     * Reads the parts in a fixed order: project, then columns, then indexes, so TVTableIndex is
     * built with this already holding its columns. A missing project element yields an empty
     * Project.
     */
    public TableVariable(BxmlElement el,StrConversionEnv env){
        BxmlElement tmp;
        Iterator it;
        TVTableIndex ti;
        TVTableColumn tc;
        int maxid= -1;

        init();
        tmp = el.getElement(814,0);
        if(tmp!=null)
            x_prj = new Project(tmp,env);
        else
            x_prj = new Project(819);
        x_lastId = el.getElementDataAsInteger(386,0,env);
        tmp = el.getElement(662,0);
        if(tmp!=null){
            it = tmp.getChildIterator();
            while(it.hasNext()){
                tc = new TVTableColumn((BxmlElement)it.next(),env);
                if(tc.getId()>maxid)
                    maxid = tc.getId();
                x_columns.add(tc);
            }
        }
        tmp = el.getElement(661,0);
        if(tmp!=null){
            it = tmp.getChildIterator();
            while(it.hasNext()){
                ti = new TVTableIndex(this,(BxmlElement)it.next(),env);
                if(ti.getId()>maxid)
                    maxid = ti.getId();
                x_indexes.add(ti);
            }
        }

        // Raising x_lastId to the highest id read keeps later ids from getNextId and from the
        // fill-up below from repeating an existing one.
        if(x_lastId<maxid)
            x_lastId = maxid;

        // give indexes without an id a new one
        it = getIndexesIterator();
        while(it.hasNext()){
            ti = (TVTableIndex)it.next();
            // A negative id marks an index without one; it receives a value above every id read so
            // far.
            if(ti.getId()<0){
                x_lastId++;
                ti.setId(x_lastId++);
            }
        }
        tmp = el.getElement(102,0);
        if(tmp!=null){
            it = tmp.getChildIterator();
            while(it.hasNext()){
                tmp = (BxmlElement)it.next();
                x_properties.put(tmp.getElementDataAsString(84,0,env),
                        tmp.getElementData(258,0));
            }
        }
    }

    public static TableVariable createNewTableVariable(){
        TableVariable ret = new TableVariable();
        return ret;
    }

    /**
     * A non-null errStr is stored as the error text and compilation is skipped. Otherwise a
     * non-Windows OS stores a fixed message, and on Windows the structure is compiled, with any
     * Throwable's message stored in its place.
     */
    public BxmlElement getBxml(StrConversionEnv env,String errStr){
        boolean filterFieldExist = false;
        BxmlElement ret = new BxmlElement(819);
        ret.addChild(386,x_lastId,env);
        BxmlElement cols = ret.addChild(662);
        BxmlElement idxs = ret.addChild(661);

        Iterator it = getColumnsIterator();
        while(it.hasNext()){
            TVTableColumn tc = (TVTableColumn)it.next();
            cols.addChild(tc.getBxml(env));
            if(tc.isFilterField())
                filterFieldExist = true;
        }

        // mark the project as using a filter field
        if(filterFieldExist)
            x_prj.setFlag(32);
        else
            x_prj.clearFlag(32);

        ret.addChild(x_prj.getBxml(env));

        it = getIndexesIterator();
        while(it.hasNext()){
            TVTableIndex idx = (TVTableIndex)it.next();
            idxs.addChild(idx.getBxml(env));
        }

        if(errStr!=null)
            ret.addChild(875,errStr,env);
        else{
            if(!Util.isWindowsOs())
                ret.addChild(875,
                        "Unable to compile TV structure under  "+Util.getOsName()+" OS",env);
            else{
                try{
                    byte compiledStruct[] = new TableVariableDbFunctions(true).createStructure(this);
                    ret.addChild(830,compiledStruct);
                }
                catch(Throwable ex){
                    ret.addChild(875,ex.getMessage(),env);
                }
            }
        }

        // Each non-null property becomes a child holding the key's bytes and the stored data.
        BxmlElement props = ret.addChild(102);

        Enumeration en = x_properties.keys();
        while(en.hasMoreElements()){
            String key = (String)en.nextElement();
            byte[] data = (byte[])x_properties.get(key);
            if(data==null)
                continue;
            BxmlElement prop = props.addChild(257);
            prop.addChild(84,env.getBytes(key));
            prop.addChild(258,data);
        }

        return ret;
    }

    /**
     * Shared by both constructors so every list and table is non-null before any loading.
     */
    void init(){
        x_prj = new Project(819);
        x_columns = new Vector();
        x_indexes = new Vector();
        x_lastId=0;
        x_properties = new Hashtable();
    }

    public Project getProject(){
        return x_prj;
    }

    public void setProject(Project prj){
        x_prj = prj;
    }

    public Vector getColumnsVector(){
        return x_columns;
    }

    public int getColumnsCount(){
        return x_columns.size();
    }

    public TVTableColumn getColumn(int idx){
        return (TVTableColumn)x_columns.elementAt(idx);
    }

    public void addColumns(TVTableColumn val){
        x_columns.add(val);
    }

    public void insertColumns(int idx,TVTableColumn val){
        x_columns.add(idx,val);
    }

    public TVTableColumn removeColumn(int idx){
        return (TVTableColumn)x_columns.remove(idx);
    }

    public boolean removeColumn(TVTableColumn tc){
        return x_columns.remove(tc);
    }

    public Iterator getColumnsIterator(){
        return x_columns.iterator();
    }

    public int getIndexesCount(){
        return x_indexes.size();
    }

    /**
     * Matches names exactly and case-sensitively, returning the first hit or -1, while
     * checkStructure rejects names that differ only in case.
     */
    public int getColumnIndex(String columnName){
        for(int i=0;i<this.getColumnsCount();i++)
            if(getColumn(i).getName().equals(columnName))
                return(i);
        return(-1);
    }

    public TVTableColumn findColumn(String columnName){
        int idx = getColumnIndex(columnName);

        if(idx==-1)
            return null;

        return(getColumn(idx));
    }

    public TVTableColumn findColumn(int columnId){
        Iterator it = x_columns.iterator();
        TVTableColumn ret;

        while(it.hasNext()){
            ret = (TVTableColumn)it.next();
            if(ret.getId()==columnId)
                return ret;
        }

        return null;
    }

    public TVTableIndex getIndexes(int idx){
        return (TVTableIndex)x_indexes.elementAt(idx);
    }

    public void addIndexes(TVTableIndex val){
        x_indexes.add(val);
    }

    public void insertIndexes(int idx,TVTableIndex val){
        x_indexes.add(idx,val);
    }

    public TVTableIndex removeIndex(int idx){
        return (TVTableIndex)x_indexes.remove(idx);
    }

    public boolean removeIndex(TVTableIndex tidx){
        return x_indexes.remove(tidx);
    }

    public Iterator getIndexesIterator(){
        return x_indexes.iterator();
    }

    /**
     * Increments before returning, so after init the first id is 1.
     */
    synchronized public int getNextId(){
        x_lastId++;
        return x_lastId;
    }

    public int getComplexIndexCount(){
        int ret = 0;
        Iterator it = getIndexesIterator();
        while(it.hasNext()){
            TVTableIndex idx = (TVTableIndex)it.next();
            if(idx.isComplex())
                ret++;
        }

        return ret;
    }

    /**
     * Sums each column's getColumnRowSize; checkStructure compares this total with MAX_RECSIZE.
     */
    public int calculateRowSize(){
        int ret = 0;
        Iterator it = x_columns.iterator();

        while(it.hasNext()){
            TVTableColumn col = (TVTableColumn)it.next();
            ret+=col.getColumnRowSize();
        }

        return ret;
    }

    public byte[] getProperty(String propertyId){
        return (byte[])x_properties.get(propertyId);
    }

    public void setProperty(String propertyId,byte[] data){
        x_properties.put(propertyId,data);
    }

    public void clearProperty(String propertyId){
        x_properties.remove(propertyId);
    }

    public Enumeration getPropertiesKeys(){
        return x_properties.keys();
    }

    public void checkStructure()throws StructureException{
        checkStructure(false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: project name, integration name,
     * columns, then indexes. With isDbModeller true, the record size and per-index size limits are
     * not applied.
     */
    public void checkStructure(boolean isDbModeller)throws StructureException{
        TVTableIndex idx;
        TVTableColumn tc;
        Iterator it;
        Hashtable ht = new Hashtable();
        int recsize;

        if(x_prj.getName()==null||x_prj.getName().length()==0)
            throw new StructureException("Empty name",true);
        if(x_prj.getIntegrationName()==null||x_prj.getIntegrationName().length()==0)
            throw new StructureException("Empty integration name",true);
        if(!StrUtil.isAlphaNumericUnderscoreString(x_prj.getIntegrationName(),true))
            throw new StructureException("Invalid integration name",true);

        if(getColumnsCount()==0)
            throw new StructureException("No columns defined");
        recsize = calculateRowSize();

        if(!isDbModeller&&recsize>MAX_RECSIZE)
            throw new StructureException("Record size "+recsize+" exceed maximum record size "+MAX_RECSIZE);
        it = getColumnsIterator();
        while(it.hasNext()){
            tc = (TVTableColumn)it.next();
            if(tc.getName().length()==0)
                throw new StructureException("Invalide column name");
            if(!StrUtil.isAlphaNumericUnderscoreString(tc.getName(),true))
                throw new StructureException("Invalid column name '"+tc.getName()+"'",true);
            // Only columns of type code 30 have their length limited, to between 0 and
            // MAX_TEXT_COLSIZE.
            if(tc.getType()==30&&(tc.getLength()<0||tc.getLength()>MAX_TEXT_COLSIZE))
                throw new StructureException("Invalid size for column "+tc.getName());
            // Upper-cased names act as keys, so "Id" and "ID" count as duplicates.
            if(ht.get(tc.getName().toUpperCase())!=null)
                throw new StructureException("Duplicate column name: "+tc.getName());
            ht.put(tc.getName().toUpperCase(),"");
        }

        int compidxcnt = getComplexIndexCount();
        if(compidxcnt>MAX_COMPIDX)
            throw new StructureException("Maximum number of compound indexes is "+MAX_COMPIDX);

        // Only non-complex indexes count against MAX_IDXS, for example 40 indexes with 10 complex
        // leaves 30, which passes.
        if(getIndexesCount()-compidxcnt>MAX_IDXS)
            throw new StructureException("Maximum number of indexes is "+MAX_IDXS);

        it = getIndexesIterator();
        // Reuses the table for index names, so a column and an index may share a name.
        ht.clear();
        while(it.hasNext()){
            idx = (TVTableIndex)it.next();
            if(!StrUtil.isAlphaNumericUnderscoreString(idx.getName(),true))
                throw new StructureException("Invalide index name '"+idx.getName()+"'",true);
            if(idx.getColumnsCount()==0)
                throw new StructureException("No columns in index '"+idx.getName()+"'");
            if(!isDbModeller&&idx.getRowSize(this)>MAX_IDXCOLUMNSLENGTH)
                throw new StructureException("Maximum index size cannot exceed 256 bytes");
            if(ht.get(idx.getName().toUpperCase())!=null)
                throw new StructureException("Duplicate index name: "+idx.getName());
            ht.put(idx.getName().toUpperCase(),"");
        }
    }

    /**
     * Builds a row with one copied column per definition column, in the same order.
     */
    public TVTableRow createNewDatarow(){
        Iterator it = getColumnsIterator();
        TVTableColumn col;
        TVTableRow ret = new TVTableRow();

        while(it.hasNext()){
            col = (TVTableColumn)it.next();
            ret.addColumn(new TVTableColumn(col,true));
        }
        return ret;
    }

    public Vector getUniqIndexes(){
        Vector ret = new Vector();
        Iterator it = getIndexesIterator();
        TVTableIndex idx;

        while(it.hasNext()){
            idx = (TVTableIndex)it.next();
            if(idx.getUniq())
                ret.add(idx);
        }

        return ret;
    }

    /**
     * Lists the name, then one tab-indented line per column and per index, separated by the given
     * delimiter.
     */
    public String toString(String delimiter){
        StringBuffer sb = new StringBuffer(8192);
        int i;
        TVTableColumn col;
        TVTableIndex idx;

        sb.append("Name: "+getProject().getName());
        sb.append(delimiter);
        sb.append("Columns:");
        sb.append(delimiter);
        for(i=0;i<getColumnsCount();i++){
            col = getColumn(i);
            sb.append("\tID="+col.getId()+" NAME="+col.getName()+" TYPE="+
                    BxmlC.getTag(col.getType())+" LEN="+col.getLength());
            sb.append(delimiter);
        }
        sb.append(delimiter);
        sb.append("Indexes:");
        sb.append(delimiter);
        for(i=0;i<getIndexesCount();i++){
            idx = getIndexes(i);
            sb.append("\tName="+idx.getName()+" UNIQUE="+idx.getUniq()+" ASCENDING="+idx.getAscending()+
                    " COLUMNS="+idx.getColumnsStr());
            sb.append(delimiter);
        }
        return sb.toString();
    }

    /**
     * Returns the first column flagged as the filter field, or null if none is.
     */
    public TVTableColumn getFilterFieldColumn(){
        TVTableColumn ret;

        for(int i=0;i<x_columns.size();i++){
            ret = (TVTableColumn)x_columns.elementAt(i);
            if(ret.isFilterField())
                return ret;
        }
        return null;
    }

}
