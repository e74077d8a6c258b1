package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

import com.gb.ap4.types.PropertyHolder;
import com.gb.ap4.types.PropertyStore;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.APPropertyEnumeration;
import com.gb.ap4.types.properties.PropSelectedItems;
import com.jidesoft.converter.ObjectConverterManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Property sheet of a survey panel: one row per property common to the selected objects (the
 * selected-items property of a list is followed by one row per item). Values are shown and
 * read as text through the JIDE converters; a value entered for a row is set on that property of
 * every selected object, and each object applies the change to its preview.
 */
public class PropertiesPanel extends JPanel
{
	static
	{
		// JIDE's default converters are registered once, when the class loads, before any toText
		// or fromText call.
		ObjectConverterManager.initDefaultConverter();
	}

	MainSurveyPanel x_msp;
	ArrayList x_objects = new ArrayList();
	ArrayList x_rows = new ArrayList();
	PropertiesModel x_model = new PropertiesModel();

	public PropertiesPanel(MainSurveyPanel msp)
	{
		super(new BorderLayout());
		x_msp = msp;
		add(new JScrollPane(new JTable(x_model)), BorderLayout.CENTER);
	}

	/**
	 * Shows the properties of the given property holders.
	 */
	public void setObjects(ArrayList objects)
	{
		// The list is kept as given, not copied. Null shows an empty sheet.
		x_objects = objects == null ? new ArrayList() : objects;
		rebuildRows();
	}

	public ArrayList getObjectsList()
	{
		return x_objects;
	}

	public int getRowCount()
	{
		return x_rows.size();
	}

	public APProperty getRowProperty(int row)
	{
		return (APProperty) x_rows.get(row);
	}

	void rebuildRows()
	{
		x_rows = new ArrayList();
		if (x_objects.size() > 0)
		{
			// Rows are the first object's own properties. Edits are applied to each object's
			// matching property in setPropertyValue.
			PropertyStore ps = ((PropertyHolder) x_objects.get(0)).getPropertyStore();
			for (Iterator it = PropertyStore.getCommonProperties(x_objects).iterator(); it.hasNext();)
			{
				APProperty prop = ps.getPropertyById(((Integer) it.next()).intValue());
				// A common id for which the first object has no property is skipped.
				if (prop == null)
					continue;
				// Each shown property reports its changes back to this sheet.
				prop.setPropertiesPanel(this);
				x_rows.add(prop);
				// Item rows directly follow their list's row, so the row numbers after it shift
				// whenever the items change.
				if (prop instanceof PropSelectedItems)
				{
					Vector items = ((PropSelectedItems) prop).getAllProperties();
					if (items != null)
						x_rows.addAll(items);
				}
			}
		}
		x_model.fireTableDataChanged();
	}

	/**
	 * Sets value on the row's property of every selected object (on the item itself for a
	 * selected-items row) and passes the change to the owner, which updates its preview.
	 */
	public void setPropertyValue(int row, Object value)
	{
		APProperty rowProp = getRowProperty(row);
		// An item row belongs to the first object's list, so it is changed once, not once per
		// selected object.
		if (rowProp instanceof PropSelectedItems.PropSelectedItemsElement)
		{
			PropSelectedItems.PropSelectedItemsElement item = (PropSelectedItems.PropSelectedItemsElement) rowProp;
			Object old = item.getValue();
			item.setValue(value);
			item.getParentProperty().propertyChanged(x_msp, old, value, item);
		}
		else
		{
			for (Iterator it = x_objects.iterator(); it.hasNext();)
			{
				APProperty prop = ((PropertyHolder) it.next()).getPropertyStore().getPropertyById(rowProp.getPropertyId());
				// Objects that lack the property or reject the value keep their old value.
				if (prop == null || !prop.isValid(value))
					continue;
				Object old = prop.getPropertyValue();
				prop.setValue(value);
				prop.propertyChanged(x_msp, old, value);
			}
		}
		// The survey is marked changed even when no object took the value.
		x_msp.getMainSurveyFrame().setContentChanged(true);
		x_model.fireTableDataChanged();
	}

	/**
	 * A property got a new value in code: the value is set when it differs and the row is
	 * redrawn.
	 */
	public void updateOneProperty(APProperty prop, Object oldValue, Object newValue)
	{
		// A null new value only redraws the table. An equal value is not set again.
		if (newValue != null && !newValue.equals(prop.getValue()))
			prop.setValue(newValue);
		x_model.fireTableDataChanged();
	}

	/**
	 * The items of a list changed: the item rows are built again.
	 */
	public void updateSelectedItemsList()
	{
		rebuildRows();
	}

	static String toText(APProperty prop, Object value)
	{
		// Null shows as an empty cell.
		if (value == null)
			return "";
		if (prop instanceof APPropertyEnumeration)
			return ((APPropertyEnumeration) prop).getEnumeration().toString(value, null);
		return ObjectConverterManager.toString(value, prop.getType(), prop.getConverterContext());
	}

	static Object fromText(APProperty prop, String text)
	{
		if (prop instanceof APPropertyEnumeration)
			return ((APPropertyEnumeration) prop).getEnumeration().fromString(text, null);
		// Untyped and String properties take the text as it is.
		if (prop.getType() == null || prop.getType() == String.class)
			return text;
		return ObjectConverterManager.fromString(text, prop.getType(), prop.getConverterContext());
	}

	class PropertiesModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return x_rows.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int column)
		{
			return column == 0 ? "Property" : "Value";
		}

		public Object getValueAt(int row, int column)
		{
			APProperty prop = getRowProperty(row);
			return column == 0 ? prop.getDisplayName() : toText(prop, prop.getValue());
		}

		public boolean isCellEditable(int row, int column)
		{
			// Only the value column is editable, and only for properties not marked non-editable.
			return column == 1 && !getRowProperty(row).isNonEdibleProperty();
		}

		public void setValueAt(Object value, int row, int column)
		{
			APProperty prop = getRowProperty(row);
			// Text from the table editor is converted using the row's type. A null result is
			// ignored and the value stays.
			Object val = value instanceof String ? fromText(prop, (String) value) : value;
			if (val != null)
				setPropertyValue(row, val);
		}
	}
}
