/*
 * Holds one table row: header values (id, local id, timestamp, flags) and a list of cells. Each
 * cell is a TVTableColumn carrying a column id and value bytes, optionally linked to its column
 * descriptor. Rows round-trip through BXML with the header optional, build index keys from
 * hex-encoded cell values, read a filter field's text and truncate text cells to their declared
 * length.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.Util;

import java.util.Iterator;
import java.util.Vector;

public class TVTableRow
{
	public final static int ROW_INSERTED = 0;
	public final static int ROW_UPDATED = 1;
	public final static int ROW_DELETED = 2;
	
	/**
	 * Header fields start at -1 (flags at 0) until read from BXML or set.
	 */
	long x_id;
	long x_localId;
	long x_timestamp;
	int x_flags;
	Vector x_values; // column values

	public TVTableRow()
	{
		init();
	}
	
	/**
	 * creates from BXML representation
	 * @param el - BxmlElement of a table row
	 * @param env - string conversion environment
	 * @param parseHeader - whether id, local id, timestamp and flags are read
	 */
	public TVTableRow(BxmlElement el, StrConversionEnv env, boolean parseHeader)
	{
		init();
		
		if(parseHeader)
		{
			x_id = el.getElementDataAsLong(84, 0, env);
			x_localId = el.getElementDataAsLong(858, 0, env);
			x_timestamp = el.getElementDataAsLong(859, 0, env);
			x_flags = el.getElementDataAsInteger(130, 0, env);
		}
		BxmlElement columns = el.getElement(662, 0);
		if(columns != null)
		{
			Iterator it = columns.getChildIterator();
			while(it.hasNext())
			{
				BxmlElement column = (BxmlElement)it.next();
				// Each cell gets only an id and value; name, type and length keep init's values
				// and no descriptor is linked.
				TVTableColumn tc = new TVTableColumn();
				tc.setId(column.getElementDataAsInteger(84, 0, env));
				tc.setDefaultValue(column.getElementData(258, 0));
				addColumn(tc);
			}
		}
	}
	
	/**
	 * Mirrors the reading constructor: header only on request, then one child per cell with its id
	 * and raw value bytes.
	 */
	public BxmlElement getBxml(StrConversionEnv env, boolean includeHeaderInfo)
	{
		BxmlElement ret = new BxmlElement(857);
		if(includeHeaderInfo)
		{
			ret.addChild(84, x_id, env);
			ret.addChild(858, x_localId, env);
			ret.addChild(859, x_timestamp, env);
			ret.addChild(130, x_flags, env);
		}
		BxmlElement columns = ret.addChild(662);
		Iterator it = x_values.iterator();
		while(it.hasNext())
		{
			TVTableColumn tc = (TVTableColumn)it.next();
			BxmlElement column = columns.addChild(303);
			column.addChild(84, tc.getId(), env);
			column.addChild(258, tc.getDefaultValue());
		}
		return ret;
	}
	
	void init()
	{
		x_flags = 0;
		x_id = -1;
		x_localId = -1;
		x_timestamp = -1;
		x_values = new Vector();
	}
	
	public void addColumn(TVTableColumn col)
	{
		x_values.add(col);
	}
	
	public Iterator getValuesIterator()
	{
		return x_values.iterator();
	}
	
	public int getValuesCount()
	{
		return x_values.size();
	}
	
	public TVTableColumn getValueAt(int idx)
	{
		return (TVTableColumn)x_values.elementAt(idx);
	}
	
	public TVTableColumn findValueByColumnId(int id)
	{
		for(int i = 0; i < x_values.size(); i++)
		{
			TVTableColumn tc = (TVTableColumn)x_values.elementAt(i);
			if(tc.getId() == id)
			{
				return tc;
			}
		}
		return null;
	}
	
	public long getId()
	{
		return x_id;
	}
	public void setId(long val)
	{
		x_id = val;
	}

	public int getFlags()
	{
		return x_flags;
	}
	public void setFlags(int val)
	{
		x_flags = val;
	}

	public long getLocalId()
	{
		return x_localId;
	}
	public void setLocalId(long val)
	{
		x_localId = val;
	}

	public long getTimestamp()
	{
		return x_timestamp;
	}
	public void setTimestamp(long val)
	{
		x_timestamp = val;
	}

	public void removeColumns(int[] columnIds2Remove)
	{
		// For each id, removes the first cell with that id; an id listed twice removes up to two
		// matching cells.
		for(int i = 0; i < columnIds2Remove.length; i++)
		{
			for(int j = 0; j < x_values.size(); j++)
			{
				TVTableColumn col = (TVTableColumn)x_values.elementAt(j);
				if(col.getId() == columnIds2Remove[i])
				{
					x_values.remove(j);
					break;
				}
			}
		}
	}

	public String getIndexValue(TVTableIndex idx)
	{
		// Builds a key by prefixing each index column's value hex with "::" in index order, e.g.
		// "::<hex1>::<hex2>" for two columns; the row needs a cell for each column id in the
		// index.
		StringBuffer sb = new StringBuffer(128);
		Iterator it = idx.getColumnsIterator();
		while(it.hasNext())
		{
			int columnId = ((Integer)it.next()).intValue();
			TVTableColumn col = findValueByColumnId(columnId);
			sb.append("::");
			byte[] data = col.getDefaultValue();
			String hexData = Util.getHexString(data);
			sb.append(hexData);
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param filterFieldColumnId - column id of filter field
	 * @return value of filtering field as string (at most 32 characters), or "" if the filtering field can not be found
	 */
	public String getFilterFieldValue(int filterFieldColumnId)
	{
		if(filterFieldColumnId == -1)
		   // no filter field column
		   return ""; 
		TVTableColumn col = findValueByColumnId(filterFieldColumnId);
		if(col == null)
		   return "";
		// only the first 32 characters are returned
		String ret = col.getDefaultValueAsString(StrConversionEnv.SCE_CLIENT);
		if(ret == null)
			return "";
		// E.g. a 40-character value keeps its first 32 characters.
		if(ret.length() > 32)
			ret = ret.substring(0, 32);
		return ret;
	}    

	/**
	 * removes characters out of the allocated size
	 */
	public void checkSize()
	{
		// Only text cells whose descriptor has a non-zero length are truncated, to that length in
		// bytes; cells with no descriptor are left as they are.
		for(int i = 0; i < x_values.size(); i++)
		{
			TVTableColumn col = (TVTableColumn)x_values.elementAt(i);
			TVTableColumn descr = col.getOriginalColumnDescriptor();
			if(descr != null && 
			   descr.getType() == 30 && 
			   descr.getLength() != 0)
			{
				col.checkMaxSize(descr.getLength());
			}
		}
	}


}
