package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/*
 * db structure => database, type and list of tables - allows to connect to an external database,
 * retrieve its tables and fields. Actually this is data model for external database
 */
public class EDDatabase {

    public static final int DBTYPE_UNKNOWN = -1;
    public static final int DBTYPE_JDBC = 0;

    ExternalDbi x_dbi;   // parent dbi
    int x_internalType; // may be one of DBTYPE_UNKNOWN, DBTYPE_JDBC
    Object x_connObject; // connection object
    Vector x_tables;
    Vector x_types;
    /**
     * Indexes only root tables, by lower-cased name, so lookup by name ignores case for them.
     */
    Hashtable x_tablesHt; // root tables by lower-cased name

    public EDDatabase() {
        init();
    }

    public EDDatabase(Object connObject, ExternalDbi dbi) {
        init();
        x_connObject = connObject;
        x_dbi = dbi;
    }

    /**
     * Types (724) are loaded before tables (658), so the types already exist when the tables are
     * built; getBxml writes them in the opposite order.
     */
    public EDDatabase(BxmlElement eldb, StrConversionEnv env) {
        init();

        // load types and external db tables
        BxmlElement el;

        el = eldb.getElement(724,0);
        if(el != null) {
            Iterator it = el.getChildIterator();

            while(it.hasNext()) {
                BxmlElement elchild = (BxmlElement)it.next();

                JdbcDataType type = new JdbcDataType(elchild, env);
                addType(type);
            }
        }
        el = eldb.getElement(658,0);
        if(el != null) {
            Iterator it = el.getChildIterator();

            while(it.hasNext()) {
                BxmlElement elchild = (BxmlElement)it.next();
                EDTable tbl = new EDTable(elchild, env, this);
                addTable(tbl);
            }
        }

    }

    public BxmlElement getBxml(StrConversionEnv env) {
        BxmlElement el = new BxmlElement(657);

        BxmlElement eltables = el.addChild(658);
        BxmlElement eltypes = el.addChild(724);

        Iterator it = getTablesIterator();
        while(it.hasNext()) {
            EDTable tbl = (EDTable)it.next();
            eltables.addChild(tbl.getBxml(env));
        }

        it = getTypesIterator();
        while(it.hasNext()) {
            JdbcDataType type = (JdbcDataType)it.next();
            eltypes.addChild(type.getBxml(env));
        }

        return el;
    }

    /* 
     * getters and setters. Note that x_tables are EDTable type
     */
    public Object getConnObject() {
        return x_connObject;
    }
    public void setConnObject(Object val) {
        x_connObject = val;
    }

    // normally only root tables are returned here, as their children are 
    // depend upon the root, i.e. available as root's childen 
    public int getTablesCount() {
        return x_tables.size();
    }

    public EDTable getTable(int idx) {
        return (EDTable)x_tables.elementAt(idx);
    }

    /**
     * With two roots whose names differ only in case, the later one replaces the earlier in the
     * hash, while both stay in the list.
     */
    public void addTable(EDTable val) {
        x_tables.add(val);
        x_tablesHt.put(val.getName().toLowerCase(), val);
    }

    public Iterator getTablesIterator() {
        return x_tables.iterator();
    }

    // 
    // these methods find requested table and/or field among those 
    // available in current database. If there are duplicate names
    // the first occurrence is returned
    // 
    public EDField findField(String tableName, String fieldName) {
        EDTable tbl = findTable(tableName);
        if (tbl == null)
            return null;
        return tbl.getFieldByName(fieldName);
    }
    // 
    public EDTable findTable(String tablename) {
        if(tablename == null) {
            return null;
        }
        EDTable ret;

        ret = (EDTable)x_tablesHt.get(tablename.toLowerCase());
        if(ret != null) {
            return ret;
        }
        Iterator it = getTablesIterator();

        while(it.hasNext()) {
            ret = findTable(tablename,(EDTable)it.next());
            if(ret != null)
                return ret;
        }

        return null;
    }

    //  a helper for the above method
    private EDTable findTable(String name, EDTable tbl) {
        if(tbl.getName().equals(name)) {
            return tbl;
        }
        Iterator it = tbl.getChildTablesIterator();
        EDTable ret;

        while(it.hasNext()) {
            ret = findTable(name,(EDTable)it.next());
            if(ret != null)
                return ret;
        }
        return null;
    }

    // removes the table from the root tables list only
    public void removeTableFromRoot(EDTable tbl) {
        x_tables.remove(tbl);
    }

    public int getInternalType() {
        return x_internalType;
    }
    public void setInternalType(int val) {
        x_internalType = val;
    }

    public ExternalDbi getDbi() {
        return x_dbi;
    }
    public void setDbi(ExternalDbi dbi) {
        x_dbi = dbi;
    }
    
    // 
    // methods to handle jdbc types
    // 
    public void addType(JdbcDataType type) {
        x_types.add(type);
    }

    public Iterator getTypesIterator() {
        return x_types.iterator();
    }

    public int getTypesCount() {
        return x_types.size();
    }

    public Vector getTypes() {
        return x_types;
    }
    
    /**
     * Keeps the first type for each name, ignoring case, and preserves the original order. Runs in
     * O(n²).
     */
    public Vector getDistinctTypes() {
        Vector distinctTypes = new Vector();
        Iterator iterator = x_types.iterator();
        Iterator distinctIterator;
        JdbcDataType type, distinctType;
        // A boxed Boolean is used here; it behaves like a plain boolean flag.
        Boolean exist = false;
        
        while (iterator.hasNext()){
            exist = false;
            type = (JdbcDataType) iterator.next();
            distinctIterator = distinctTypes.iterator();
            while (distinctIterator.hasNext()){
                distinctType = (JdbcDataType) distinctIterator.next();
                if (type.getName().equalsIgnoreCase(distinctType.getName())) {
                    exist = true;
                    break;
                }
            }
            if (! exist) { distinctTypes.add(type); } 
        }
        return distinctTypes;
    }

    public JdbcDataType getType(int idx) {
        return ((JdbcDataType)x_types.elementAt(idx));
    }
    
    // remove all registered types
    public void removeAllTypes() {
        x_types.clear();
    }

    public void removeDatatype(JdbcDataType dt) {
        x_types.remove(dt);
    }

    public void insertDatatype(JdbcDataType dt, int idx) {
        x_types.insertElementAt(dt, idx);
    }

    /**
     * Collections.sort requires JdbcDataType to be Comparable, and it throws ClassCastException
     * otherwise.
     */
    public void sortTypes() {
        Collections.sort(x_types);
    }

    // returns jdbc type with given jdbc number, or null
    public JdbcDataType findType(int jdbctype) {
        Iterator it = getTypesIterator();
        JdbcDataType ret;

        while(it.hasNext()) {
            ret = (JdbcDataType)it.next();
            if(ret.getType() == jdbctype) {
                return ret;
            }
        }

        return null;
    }

    // returns jdbc type with given name, or null
    public JdbcDataType findType(String typename) {
        Iterator it = getTypesIterator();
        JdbcDataType ret;

        while(it.hasNext()) {
            ret = (JdbcDataType)it.next();
            if(ret.getName().equalsIgnoreCase(typename)) {
                return ret;
            }
        }

        return null;
    }

    public void init() {
        x_connObject = null;
        x_tables = new Vector();
        x_tablesHt = new Hashtable();
        x_internalType = DBTYPE_UNKNOWN;
        x_dbi = null;
        x_types = new Vector();
    }
}
