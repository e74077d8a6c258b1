/*
 * Describes one index of a table as an ordered list of column ids plus uniqueness and ascending
 * flags. Column names and row slot sizes are resolved by looking ids up in a TableVariable, so ids
 * whose column is gone still survive in the list. The BXML constructor reads back what getBxml
 * writes, with both flags stored as marker elements that are present only when true.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Iterator;
import java.util.Vector;

public class TVTableIndex
{
   /**
    * Owning table, used by getColumnName to resolve ids to names.
    */
   TableVariable x_tv;
   Vector x_columns; // Integer object with column ID values
   boolean x_uniq;
   boolean x_ascending;
   int x_id;
   String x_name; 
   
   public TVTableIndex(TableVariable tv)
   {
      x_tv = tv;
      init();
   }
   
   public TVTableIndex(TableVariable tv, BxmlElement el, StrConversionEnv env)
   {
      x_tv = tv;
      init();
      
      x_id = el.getElementDataAsInteger(84, 0, env);
      x_name = el.getElementDataAsString(85, 0, env);
      if(x_name == null)
         x_name = "";
      BxmlElement tmp = el.getElement(662, 0);
      if(tmp != null)
      {
         Iterator it = tmp.getChildIterator();
         while(it.hasNext())
         {
            x_columns.add(new Integer(((BxmlElement)it.next()).getDataAsInteger(env)));
         }
      }
      // Each flag is true only when its marker element is present, so an element lacking the
      // second marker reads as descending.
      x_uniq = el.getElement(822, 0) != null;
      x_ascending = el.getElement(823, 0) != null;
   }

   public String getName()
   {
      return x_name;
   }
   public void setName(String val)
   {
      x_name = val;
   }
   
   public int getColumnsCount()
   {
      return x_columns.size();
   }
   
   /**
    * Resolves the id at position idx through the table; an id no longer in the table shows as
    * "Column_" plus the id, e.g. "Column_7".
    */
   public String getColumnName(int idx)
   {
      int colId = ((Integer)x_columns.elementAt(idx)).intValue(); 
      TVTableColumn col = x_tv.findColumn(colId);
      if(col == null)
         return "Column_" + colId;
      return col.getName();
   }
   
   public void addColumn(TVTableColumn col)
   {
      x_columns.add(new Integer(col.getId()));
   }
   
   public Iterator getColumnsIterator()
   {
      return x_columns.iterator();
   }
   public void removeAllColumns()
   {
      x_columns.clear();
   }
   
   public boolean getUniq()
   {
      return x_uniq;
   }
   public void setUniq(boolean val)
   {
      x_uniq = val;
   }
   public boolean getAscending()
   {
      return x_ascending;
   }
   public void setAscending(boolean val)
   {
      x_ascending = val;
   }
   public int getId()
   {
      return x_id;
   }
   public void setId(int val)
   {
      x_id = val;
   }
   public Object getKey()
   {
      return new Integer(x_id);
   }

   
   /**
    * New indexes start with no columns, not unique, ascending and id -1.
    */
   public void init()
   {
      x_name = "";
      x_columns = new Vector();
      x_uniq = false;
      x_ascending = true;
      x_id = -1;
   }
   
   public BxmlElement getBxml(StrConversionEnv env)
   {
      BxmlElement ret = new BxmlElement(431);
      ret.addChild(84, x_id, env);
      ret.addChild(85, x_name, env);
      BxmlElement el = ret.addChild(662);
      Iterator it = getColumnsIterator();
      while(it.hasNext())
      {
         Integer colid = (Integer)it.next();
         el.addChild(84, colid.intValue(), env);
      }
      // Flags are written only when true, matching the presence checks in the reading constructor.
      if(x_uniq)
         ret.addChild(822);
      if(x_ascending)
         ret.addChild(823);
      return ret;
   }
   
   public boolean isColumnInIndex(int colId)
   {
      Iterator it = getColumnsIterator();
      while(it.hasNext())
      {
         Integer id = (Integer)it.next();
         if(id.intValue() == colId)
            return true;
      }
      return false;
   }
   
   /**
    * Removes only the first occurrence of colId; later duplicates stay.
    */
   public void removeColumnById(int colId)
   {
      for(int i = 0; i < x_columns.size(); i++)
      {
         Integer id = (Integer)x_columns.elementAt(i);
         if(id.intValue() == colId)
         {
            x_columns.remove(i);
            return;
         }
      }
   }

   /**
    * Joins the column names with ", " in index order, e.g. "A, Column_7".
    */
   public String getColumnsStr()
   {
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < x_columns.size(); i++)
      {
         if(sb.length() != 0)
            sb.append(", ");
         sb.append(getColumnName(i));
      }
      return sb.toString();
   }
   
   public boolean isComplex()
   {
      return (x_columns.size() > 1); 
   }
   
   /**
    * Sums the row slot sizes of the index's columns found in tv; ids missing from tv add nothing.
    */
   public int getRowSize(TableVariable tv)
   {
      int ret = 0;
      Iterator it = x_columns.iterator(); 
      while(it.hasNext())
      {
         TVTableColumn col = tv.findColumn(((Integer)it.next()).intValue()); 
         if(col == null)
            continue;
         ret += col.getColumnRowSize();
      }
      return ret;
   }
}
