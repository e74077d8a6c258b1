// Stand-in for JIDE Grids com.jidesoft.grid.CellEditorManager (commercial, not on Maven Central):
// a registry of cell editor factories by value type and editor context.
package com.jidesoft.grid;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.CellEditor;

public class CellEditorManager
{
	private static final HashMap<Class, HashMap<Object, CellEditorFactory>> xs_factories = new HashMap<Class, HashMap<Object, CellEditorFactory>>();
	private static final Object DEFAULT = new Object();

	public static synchronized void registerEditor(Class type, CellEditorFactory factory, EditorContext context)
	{
		HashMap<Object, CellEditorFactory> m = xs_factories.get(type);
		if (m == null)
		{
			m = new HashMap<Object, CellEditorFactory>();
			xs_factories.put(type, m);
		}
		m.put(context == null ? DEFAULT : context, factory);
	}

	/**
	 * The factory registered for the type and context, else the type's default one; dates and
	 * calendars get a DateCellEditor, other types null (the table's text editor)
	 */
	public static synchronized CellEditor getEditor(Class type, EditorContext context)
	{
		HashMap<Object, CellEditorFactory> m = xs_factories.get(type);
		CellEditorFactory f = null;
		if (m != null)
		{
			f = m.get(context == null ? DEFAULT : context);
			if (f == null)
				f = m.get(DEFAULT);
		}
		if (f != null)
			return f.create();
		// Only Date and Calendar get an editor; JIDE also has Color and Font editors.
		if (type != null && (Calendar.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)))
			return new DateCellEditor();
		return null;
	}
}
