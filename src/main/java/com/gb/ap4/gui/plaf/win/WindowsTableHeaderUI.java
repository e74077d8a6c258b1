/*
 * Wraps the basic header's mouse listener and passes every event on to it, except a drag while a
 * column is being resized. That drag the wrapper carries out itself: it moves the column edge by
 * the mouse's travel since the last event and fires COLUMNWIDTH_PROP before the width changes.
 */
package com.gb.ap4.gui.plaf.win;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumn;

/**
 * Table header whose column resizing by mouse is told apart from other width changes: before a
 * dragged column gets its new width, the column's property listeners receive a COLUMNWIDTH_PROP
 * event with the old and new width. A plain "width" event follows as usual.
 */
public class WindowsTableHeaderUI extends BasicTableHeaderUI
{
	public static final String COLUMNWIDTH_PROP = "APColumnWidthByUser";

	public static ComponentUI createUI(JComponent h)
	{
		return new WindowsTableHeaderUI();
	}

	protected MouseInputListener createMouseInputListener()
	{
		final MouseInputListener basic = super.createMouseInputListener();
		return new MouseInputListener()
		{
			// Mouse x of the last press or resizing drag; each drag resizes by the travel from
			// here.
			int x_lastX;

			public void mousePressed(MouseEvent e)
			{
				basic.mousePressed(e);
				x_lastX = e.getX();
			}

			public void mouseDragged(MouseEvent e)
			{
				// With no resizing column, the drag either moves a column or does nothing, and the
				// basic listener handles it.
				TableColumn col = header.getResizingColumn();
				if (col == null)
				{
					basic.mouseDragged(e);
					return;
				}
				int delta = e.getX() - x_lastX;
				// In right-to-left headers, dragging left widens the column.
				if (!header.getComponentOrientation().isLeftToRight())
					delta = -delta;
				int oldW = col.getWidth();
				// Clamped to the column's limits: width 100, min 15, max 120 and a drag of +30
				// give 120; at a limit newW equals oldW and nothing fires.
				int newW = Math.max(col.getMinWidth(), Math.min(col.getMaxWidth(), oldW + delta));
				x_lastX = e.getX();
				if (newW == oldW)
					return;
				// Fired before setWidth, so listeners still find the old width on the column.
				fireColumnWidth(col, oldW, newW);
				col.setWidth(newW);
				// Lays the table out again so the other columns take up the change.
				if (header.getTable() != null)
					header.getTable().doLayout();
				header.repaint();
			}

			public void mouseReleased(MouseEvent e)
			{
				basic.mouseReleased(e);
			}

			public void mouseClicked(MouseEvent e)
			{
				basic.mouseClicked(e);
			}

			public void mouseEntered(MouseEvent e)
			{
				basic.mouseEntered(e);
			}

			public void mouseExited(MouseEvent e)
			{
				basic.mouseExited(e);
			}

			public void mouseMoved(MouseEvent e)
			{
				basic.mouseMoved(e);
			}
		};
	}

	static void fireColumnWidth(TableColumn col, int oldW, int newW)
	{
		// Listeners are called directly, in array order, with the column as the event source.
		PropertyChangeListener[] l = col.getPropertyChangeListeners();
		PropertyChangeEvent ev = new PropertyChangeEvent(col, COLUMNWIDTH_PROP, new Integer(oldW), new Integer(newW));
		for (int i = 0; i < l.length; i++)
			l[i].propertyChange(ev);
	}
}
