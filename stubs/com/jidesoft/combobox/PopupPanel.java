// Stand-in for JIDE Grids com.jidesoft.combobox.PopupPanel (commercial, not on Maven Central):
// the panel a combo box shows in its popup; it holds the chosen object and tells item listeners
// when it changes.
package com.jidesoft.combobox;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class PopupPanel extends JPanel implements ItemSelectable
{
	private Object _selectedObject;

	public PopupPanel()
	{
	}

	public Object getSelectedObject()
	{
		return _selectedObject;
	}

	public void setSelectedObject(Object selected)
	{
		Object old = _selectedObject;
		_selectedObject = selected;
		if (old != null)
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
		if (selected != null)
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selected, ItemEvent.SELECTED));
	}

	public Object[] getSelectedObjects()
	{
		return _selectedObject == null ? null : new Object[]{_selectedObject};
	}

	public void addItemListener(ItemListener l)
	{
		listenerList.add(ItemListener.class, l);
	}

	public void removeItemListener(ItemListener l)
	{
		listenerList.remove(ItemListener.class, l);
	}

	protected void fireItemStateChanged(ItemEvent e)
	{
		ItemListener[] ls = listenerList.getListeners(ItemListener.class);
		for (int i = 0; i < ls.length; i++)
			ls[i].itemStateChanged(e);
	}
}
