/*
 * Holds a control's selected items as a comma-separated string of zero-based indexes, such as
 * "0,2", and exposes each selectable item as a child boolean property for editing.
 * getAllProperties must run first: it builds the child list from the owning form object's items or
 * child objects, marks the ones named in the string, and keeps the list in x_items. When a child
 * changes, propertyChanged rebuilds the index string from the children's selected states,
 * deselecting the others first on controls that allow one choice, and then notifies the owner.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class PropSelectedItems extends APProperty
{
	/**
	 * Null means no value; setSelectedItems keeps this in step with the has-value flag.
	 */
	String x_selectedItems;
	/**
	 * Children from the last getAllProperties call; propertyChanged and unselectAllExceptCurrent
	 * do nothing while it is null.
	 */
	Vector x_items = null;
	
	public PropSelectedItems()
	{
		x_selectedItems = null;
		setHasValue(false);
	}
	
	public PropSelectedItems(String items)
	{
		setSelectedItems(items);
	}
	
	public PropSelectedItems(BxmlElement el, StrConversionEnv env)
	{
		String str = el.getDataAsString(env);
		setSelectedItems(str);
	}
	
	@Override
	public void clearValue()
	{
		setSelectedItems(null);
		setHasValue(false);
	}

	@Override
	public APProperty clone(APProperty prop)
	{
		PropSelectedItems ret = (PropSelectedItems)prop;
		if (ret == null) ret = new PropSelectedItems();
		ret.setSelectedItems(getSelectedItems());
		return ret;
	}

	@Override
	public int compare(Object value)
	{
		// A null or non-String argument gives -1 and a missing value gives 1 before the plain
		// string comparison.
		if (!isValid(value)) return -1;
		if (!hasValue()) return 1;
		return getSelectedItems().compareTo((String)value);
	}

	@Override
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		if (el == null) el = new BxmlElement(getPropertyType());
		// Without a value the element is returned with no data set.
		if (hasValue()) el.setData(getSelectedItems(), env);
		return el;
	}

	@Override
	public String getPropertyCategory()
	{
		return "Attributes";
	}

	@Override
	public Class getPropertyClass()
	{
		return String.class;
	}

	@Override
	public String getPropertyDescription()
	{
		return "Selected item(s)";
	}

	@Override
	protected int getPropertyFlags()
	{
		return 2;
	}

	@Override
	public String getPropertyName()
	{
		return "Selected item(s)";
	}

	@Override
	public int getPropertyType()
	{
		return 112;
	}

	@Override
	public Object getPropertyValue()
	{
		return null;
	}

	@Override
	public boolean isValid(Object value)
	{
		return value != null && value instanceof String;
	}

	@Override
	public void setPropertyValue(Object val)
	{
		if (!isValid(val)) return;
		setSelectedItems((String)val);
	}
	
	public String getSelectedItems()
	{
		return x_selectedItems;
	}
	
	/**
	 * Tokens that are not integers are skipped, so "1,x,3" gives {1,3}. Returns null rather than
	 * an empty array when there is no value.
	 */
	public int[] getSelectedItemsIndexes()
	{
		Vector retv = new Vector();
		if (hasValue() && x_selectedItems != null)
		{
			StringTokenizer st = new StringTokenizer(x_selectedItems, ",");
			while (st.hasMoreElements())
			{
				String tmp = st.nextToken();
				int idx;
				try
				{
					idx = Integer.parseInt(tmp);
				}
				catch(Exception ex)
				{
					continue;
				}
				retv.add(new Integer(idx));
			}
			int ret[] = new int[retv.size()];
			for (int i = 0; i < retv.size(); i++)
			{
				ret[i] = (Integer)retv.elementAt(i);
			}
			return ret;
		}
		return null;
	}
	
	public void setSelectedItems(String items)
	{
		// The has-value flag follows whether items is null, so an empty string still counts as a
		// value.
		setHasValue(items != null);
		if(hasValue()) x_selectedItems = StrUtil.copyString(items);
		else x_selectedItems = items;
	}
	
	public Vector getAllProperties()
	{
		Vector items = null;
		PropertyHolder propOwner = getPropertyOwner();

		// Cleared first so a failed or empty build leaves no stale children for propertyChanged.
		x_items = null;
		if (propOwner == null || !(propOwner instanceof FormObject)) return null;
		
		FormObject fo = (FormObject)propOwner;
		// Only original control types 41, 59 and 62 get items; any other type leaves items null
		// and the method returns null.
		switch(fo.getOriginalControlType())
		{
			case 41:
			case 59:
				items = getDropDownListBoxProps(fo);
				break;
			case 62:
				items = getTabcontrolProps(fo);
				break;
		}
		if (items == null || items.size() == 0) return null;
		setSelectedItemsSelected(items);
		x_items = items;
		return items;
	}
	
	void setSelectedItemsSelected(Vector items)
	{
		if (x_selectedItems == null) return;
		StringTokenizer st = new StringTokenizer(x_selectedItems, ",");
		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();
			int idx;
			try
			{
				idx = Integer.parseInt(tmp);
			}
			catch(Exception ex)
			{
				continue;
			}
			// Indexes outside the current list, such as 5 when only three items exist, are
			// ignored.
			if (idx >= items.size() || idx < 0) continue;
			PropSelectedItemsElement psie = (PropSelectedItemsElement) items.elementAt(idx);
			psie.setSelected(true);
		}
	}
	
	Vector getDropDownListBoxProps(FormObject fo)
	{
		Vector ret = new Vector();
		PropSelectedItemsElement psie;
		// A bound data entry supplies items from its answers data set; without one (-1) the texts
		// come from the form object's property 114 list. A missing entry, data set or property
		// yields an empty list.
		if (fo.getDataentryId() != -1)
		{
			DataEntry de = fo.getDeviceSet().getSurvey().getDataModel().getDataEntryById(fo.getDataentryId());
			if (de == null) return ret;
			// boolean entry: offer fixed false/true items
			if (de.getEntryType().getDataEntryType() == 43)
			{
				psie = new PropSelectedItemsElement(this, 0, "false");
				ret.add(psie);
				psie = new PropSelectedItemsElement(this, 1, "true");
				ret.add(psie);
			}
			else
			{				
				DataSet ds = fo.getDeviceSet().getSurvey().getDataModel().getDataSetResponsesById(de.getAnswersDataSetId());
				if (ds == null) return ret;
				for (int i = 0; i < ds.getEntriesCount(); i++)
				{
					psie = new PropSelectedItemsElement(this, i, ds.getEntry(i).getText());
					ret.add(psie);
				}
			}
		}
		else
		{
			PropDropdownItems pdi = (PropDropdownItems)fo.getPropertyStore().getPropertyById(114);
			if (pdi == null) return ret;
			ArrayList items = pdi.getItems();
			for (int i = 0; i < items.size(); i++)
			{
				psie = new PropSelectedItemsElement(this, i, (String)items.get(i));
				ret.add(psie);
			}
		}
		return ret;
	}
	
	Vector getTabcontrolProps(FormObject fo)
	{
		Vector ret = new Vector();
		PropSelectedItemsElement psie;
		int idx = 0;
		// Each child form object becomes one item, numbered in iteration order from 0.
		Iterator it = fo.getChildsIterator();
		while (it.hasNext())
		{
			FormObject tmp = (FormObject)it.next();
			psie = new PropSelectedItemsElement(this, idx, tmp.getPropertyText());
			ret.add(psie);
			idx++;
		}
		return ret;
	}
	
	public void propertyChanged(MainSurveyPanel msp, Object oldValue,Object newValue, PropSelectedItemsElement prop)
	{
		String str = "";
		// newValue must be a Boolean; the cast throws otherwise.
		boolean nval = ((Boolean)newValue).booleanValue();
		if(x_items == null) return;
		
		// Deselection runs before the loop so the rebuilt string holds only the current item on
		// single-select controls.
		if (nval && !canBeMultiselect()) unselectAllExceptCurrent(prop, msp);
		for (int i = 0; i < x_items.size(); i++)
		{
			PropSelectedItemsElement tmp = (PropSelectedItemsElement) x_items.elementAt(i);
			if (tmp.isSelected())
			{
				// Items 0 and 2 selected give "0,2"; none selected gives an empty string, which
				// still counts as a value.
				if (str.length() > 0) str += ',';
				str += ""+i;
			}
		}
		setSelectedItems(str);
		getPropertyOwner().propertyChanged(this, msp, oldValue, newValue);
	}
	
	void unselectAllExceptCurrent(PropSelectedItemsElement prop, MainSurveyPanel msp)
	{
		if(x_items == null) return;
		for (int i = 0; i < x_items.size(); i++)
		{
			PropSelectedItemsElement tmpp = (PropSelectedItemsElement) x_items.elementAt(i);
			if (tmpp.getIdx() == prop.getIdx()) continue;
			if (tmpp.isSelected())
			{
				// Each other selected item is switched from true to false through the properties
				// panel rather than by setting the element directly.
				msp.getPropertiesPanel().updateOneProperty(tmpp, new Boolean(true), new Boolean(false));
			}
		}
	}
	
	boolean canBeMultiselect()
	{
		// The owner must be a FormObject. Type 41 takes the multiselect property 436 when present,
		// else whether a bound entry has type 42, and otherwise false; types 59 and 62 never allow
		// several items.
		FormObject fo = (FormObject)getPropertyOwner();
		switch(fo.getOriginalControlType())
		{
			case 41:
				PropMultiselect pms = (PropMultiselect)fo.getPropertyStore().getPropertyById(436);
				if (pms != null) return pms.getMultiselect();
				if (fo.getDataentryId() != -1)
				{
					DataEntry de = fo.getDeviceSet().getSurvey().getDataModel().getDataEntryById(fo.getDataentryId());
					if (de == null) return false;
					// multiple-choice entry allows several selected items
					return (de.getEntryType().getDataEntryType() == 42);
				}
				break;
			case 59:
			case 62:
				return false;
		}
		return false;
	}
	
	/**
	 * One selectable item: idx is its position in the parent's list and also serves as its
	 * property type, and its name is numbered from 1, so index 0 titled "Red" shows as "1. Red".
	 */
	public class PropSelectedItemsElement extends APProperty
	{
		boolean x_selected;
		int x_idx;
		PropSelectedItems x_psi;
		String x_title;
		
		public PropSelectedItemsElement(PropSelectedItems psi, int idx, String title)
		{
			x_psi = psi;
			x_idx = idx;
			// Marks the element as having a value, so getPropertyValue returns false instead of
			// null.
			setSelected(false);
			x_title = title;
		}
		
		public PropSelectedItems getParentProperty()
		{
			return x_psi;
		}
		
		public int getIdx()
		{
			return x_idx;
		}
		
		public int getPropertyType()
		{
			return x_idx;
		}
		
		public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
		{
			return null;
		}
		
		public APProperty clone(APProperty prop)
		{
			return null;
		}
		
		public String getPropertyName()
		{
			return ""+(x_idx+1)+". "+x_title;
		}
		
		public String getPropertyDescription()
		{
			return x_title;
		}
		
		public String getPropertyCategory()
		{
			return x_psi.getCategory();
		}

		public Class getPropertyClass()
		{
			return Boolean.class;
		}
		
		public boolean isValid(Object value)
		{
			return value != null && value instanceof Boolean;
		}
		
		public int compare(Object value)
		{
			return 0;
		}
		
		public void clearValue()
		{
			setHasValue(false);
			x_selected = false;
		}
		
		public void setPropertyValue(Object val)
		{
			if (!isValid(val)) return;
			setSelected(((Boolean)val).booleanValue());
		}
		
		public Object getPropertyValue()
		{
			if (hasValue()) return new Boolean(isSelected());
			return null;
		}
		
		protected int getPropertyFlags()
		{
			return 1;
		}
		
		public boolean isSelected()
		{
			// After clearValue the element has no value and reads as not selected.
			if (hasValue()) return x_selected;
			return false;
		}
		
		public void setSelected(boolean flag)
		{
			setHasValue(true);
			x_selected = flag;
		}
	}
}
