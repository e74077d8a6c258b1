/*
 * Keeps an ordered list of MapObject entries and a single DbFilter, builds them from a bxml
 * element and writes them back. Every lookup scans that list from the start, so the first matching
 * entry wins. Tables and data sets are not stored here: each call resolves them again through the
 * descriptor's database or data model, so results follow the descriptor's current state.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The map of an integration: which data entry of which data set goes to which table column
 * (MapObjects), plus the filter on the top-level table's records. Stored as 670 Mapping with one
 * 671 MapObject per entry and a 346 Filter. Tables and data sets are resolved through the owning
 * descriptor's database and data model.
 */
public class Mapper {
    /**
     * Descriptor that supplies getDatabase and getDataModel; the mapper only reads it.
     */
    DataBaseIntegrationDescriptor x_dbid;
    /**
     * MapObject entries in load or insertion order; duplicates are kept, and later ones are
     * shadowed by earlier ones in every lookup.
     */
    Vector x_mapObjects;
    /**
     * Never null: a default filter is set first and is only replaced by a parsed one.
     */
    DbFilter x_filter;

    public Mapper(DataBaseIntegrationDescriptor dbid) {
        x_dbid = dbid;
        x_mapObjects = new Vector();
        x_filter = new DbFilter();
    }

    /**
     * A null element gives an empty map.
     */
    public Mapper(BxmlElement el, StrConversionEnv env, DataBaseIntegrationDescriptor dbid) {
        this(dbid);
        if (el == null)
            return;
        // Children with other tags are ignored; with several 346 children, the last one wins.
        for (Iterator it = el.getChildIterator(); it.hasNext();) {
            BxmlElement child = (BxmlElement)it.next();
            if (child.getTagId() == 671)
                x_mapObjects.add(new MapObject(child, env));
            else if (child.getTagId() == 346)
                x_filter = new DbFilter(child, env);
        }
    }

    public BxmlElement getBxml(StrConversionEnv env) {
        BxmlElement ret = new BxmlElement(670);
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();)
            ret.addChild(((MapObject)it.next()).getBxml(env));
        // The filter is written after all entries, including a default one that was never read.
        ret.addChild(x_filter.getBxml(env));
        return ret;
    }

    public int getMapObjectsCount() {
        return x_mapObjects.size();
    }

    public MapObject getMapObject(int idx) {
        // Valid indexes are 0 to getMapObjectsCount()-1; elementAt throws
        // ArrayIndexOutOfBoundsException outside that range.
        return (MapObject)x_mapObjects.elementAt(idx);
    }

    public void removeMapObject(MapObject mo) {
        // Removes only the first entry equal to mo; nothing happens when it is absent.
        x_mapObjects.remove(mo);
    }

    public DbFilter getFilter() {
        return x_filter;
    }

    public MapObject findMapObject(int dataEntryId) {
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            // A dataEntryId mapped twice returns the earlier entry.
            if (mo.getDataEntryId() == dataEntryId)
                return mo;
        }
        return null;
    }

    /**
     * Names compare ignoring case: result set column names and stored names may differ in case.
     */
    public MapObject findMapObject(String tableName, String fieldName) {
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            // The table and the field must both match.
            if (mo.getTableName().equalsIgnoreCase(tableName) && mo.getFieldName().equalsIgnoreCase(fieldName))
                return mo;
        }
        return null;
    }

    public Vector getMapObjectsForDataset(int dataSetId) {
        Vector ret = new Vector();
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            if (mo.getDataSetId() == dataSetId)
                ret.add(mo);
        }
        return ret;
    }

    public Vector getMapObjectsForTable(String tableName) {
        Vector ret = new Vector();
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            if (mo.getTableName().equalsIgnoreCase(tableName))
                ret.add(mo);
        }
        return ret;
    }

    /**
     * Names of the mapped tables, each once.
     */
    public Enumeration getTablesEnumerarion() {
        // Keys compare exactly, so "Orders" and "ORDERS" both appear, unlike the case-insensitive
        // lookups above; the enumeration order is not defined.
        Hashtable ht = new Hashtable();
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            ht.put(mo.getTableName(), mo.getTableName());
        }
        return ht.keys();
    }

    public EDTable getDbTableByDsId(int dataSetId) {
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            // Only the first entry of the data set decides the table, even when later entries name
            // other tables.
            if (mo.getDataSetId() == dataSetId)
                return x_dbid.getDatabase().findTable(mo.getTableName());
        }
        return null;
    }

    public DataSet getDataSetByTableName(String tableName) {
        DataModel dm = x_dbid.getDataModel();
        // Without a data model, no data set can be found.
        if (dm == null)
            return null;
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            if (mo.getTableName().equalsIgnoreCase(tableName)) {
                DataSet ds = dm.getDataSetById(mo.getDataSetId());
                // An entry whose data set id is not in the model is skipped, and the search goes
                // on.
                if (ds != null)
                    return ds;
            }
        }
        return null;
    }

    /**
     * The table of the mapped data set that has no parent data set; without a data model, the
     * mapped table whose parent table is not mapped.
     */
    public EDTable getToplevelDataTable() {
        DataModel dm = x_dbid.getDataModel();
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            // This pass needs a data model and a mapped data set without a parent. Otherwise the
            // table-based pass below runs.
            DataSet ds = (dm == null) ? null : dm.getDataSetById(mo.getDataSetId());
            if (ds != null && ds.getParentDataset() == null)
                return x_dbid.getDatabase().findTable(mo.getTableName());
        }
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            EDTable tbl = x_dbid.getDatabase().findTable(mo.getTableName());
            // For example, LINES has parent ORDERS; when no entry names ORDERS, LINES counts as
            // top level and is returned.
            if (tbl != null && (tbl.getParentTable() == null || getMapObjectsForTable(tbl.getParentTable().getName()).size() == 0))
                return tbl;
        }
        return null;
    }

    public void checkIntegrity() throws ExternalDbiException {
        // The checks run in order (not empty, every column known, top level found), and the first
        // failure throws.
        if (x_mapObjects.size() == 0)
            throw new ExternalDbiException("Mapping is empty");
        for (Iterator it = x_mapObjects.iterator(); it.hasNext();) {
            MapObject mo = (MapObject)it.next();
            if (x_dbid.getDatabase().findField(mo.getTableName(), mo.getFieldName()) == null)
                throw new ExternalDbiException("Mapped column " + mo.getTableName() + "." + mo.getFieldName() + " is not in the database definition");
        }
        if (getToplevelDataTable() == null)
            throw new ExternalDbiException("Top level table is not mapped");
    }
}
