/*
 * Defines the list-view control type for the survey form designer and builds its Swing preview, a
 * table inside a layered pane with the table header laid over it. The stored column list is the
 * source of truth: applyColumnListChanges rebuilds the table columns from it and appends a
 * trailing filler column, while column width edits and moves in the preview are written back into
 * the list. previewObjectResized sizes the header from the font and the stored widths, then calls
 * restoreColumnsWidth, which calls changeFakeField to stretch the filler so the table spans the
 * control.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.gui.plaf.win.WindowsTableHeaderUI;
import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.SelectionObject;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCTable;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropColorMaskArray;
import com.gb.ap4.types.properties.PropColumnList;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropHiddenExtFlag;
import com.gb.ap4.types.properties.PropHiddenFlags;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class APListView extends APControl
{
	
	/**
	 * Toolbar icon and cursor are loaded on the first call and then shared by every instance of
	 * this control type.
	 */
	private static ImageIcon xs_imageIcon = null;
	
	private static Cursor xs_cursor = null;
	
	public String getName()
	{
		return("List View");
	}
	
	public ImageIcon getToolbarIcon()
	{
		if (xs_imageIcon == null)
			xs_imageIcon = GuiUtil.loadImage("controls/ListView.gif");
			
		return(xs_imageIcon);
	}
	
	public Cursor getCursor()
	{
		if (xs_cursor == null)
		{
			// The cursor's hotspot is the image's top-left corner.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				GuiUtil.loadImage("controls/ListViewCursor.gif").getImage(), new Point(0, 0), getName());
		}
		
		return(xs_cursor);
	}
	
	public String getTooltipText()
	{
		return(getName());
	}

	public int getType()
	{
		return(66);
	}

	public boolean isAdd2Toolbar()
	{
		return(true);
	}

	/**
	 * Returning false for every type means no other control can be placed inside a list view.
	 */
	public boolean canAddThisControl(FormObject parent, int controlType)
	{
		return(false);
	}

	public boolean isAllowed()
	{
		return(true);
	}

	public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
		EventDescriptor[] result = new EventDescriptor[1];
		result[0] = EventDescriptor.ONNOTIFY;
		return(result);
	}

	/**
	 * Property ids are not named here; later methods read the column list as 302, the font as 129
	 * and the background colour as 127.
	 */
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect)
	{
		super.initPropertyStore(ds, ret, rect);
		
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
		// The new control starts with one column named "Column 1".
		ret.getPropertyStore().addProperty(new PropColumnList("Column 1"));
		
		// The property is removed after the base class has added its defaults, so the base call
		// must come first.
		ret.getPropertyStore().removePropertyById(283);
		
		ret.getPropertyStore().addProperty(new PropBorder());
		ret.getPropertyStore().addProperty(new PropHiddenFlags(1));
		ret.getPropertyStore().addProperty(new PropHiddenExtFlag(32));
		// The colour mask starts with a single entry, the default background colour.
		ret.getPropertyStore().addProperty(new PropColorMaskArray(new Color[] {
			getDefaultBgColor(ds)}));
	}

	/**
	 * Visible changes go to both the table and its header, because the header sits in the pane as
	 * a separate component.
	 */
	public void applyVisibleChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		SCTable tbl = getTable(fo, comp);
		if (tbl != null)
		{
			super.applyVisibleChanges(fo, tbl, ds);
			super.applyVisibleChanges(fo, tbl.getTableHeader(), ds);
		}
		else
			super.applyVisibleChanges(fo, comp, ds);
	}

	/**
	 * Applies the header, column list and background to a fresh pane; preview mode 0 gets live
	 * listeners, other modes get a header that cannot be reordered or resized.
	 */
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCLayeredPane panel = (SCLayeredPane)createEmptyPreviewObject(fo, previewMode, ds);
		SCTable tbl = (SCTable)panel.getChild();
		
		super.setPreviewObjectProperty(tbl);
		
		applyVisibleChanges(fo, tbl.getTableHeader(), ds);
		applyColumnListChanges(fo, panel, ds);
		applyBgColorChanges(fo, tbl, ds);
			
		if (previewMode == 0)
		{
			
			// Resizing the control in the designer re-lays out the header and the column widths.
			panel.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					previewObjectResized(e);
				}
			});
			
			DefaultTableColumnModel colModel = (DefaultTableColumnModel)tbl.getColumnModel();
			colModel.addColumnModelListener(new TableColumnModelListener()
			{
				public void columnAdded(TableColumnModelEvent e)
				{
				}
		
				public void columnRemoved(TableColumnModelEvent e)
				{
				}
		
				// Only moves matter; width edits reach the column list through each column's own
				// property listener.
				public void columnMoved(TableColumnModelEvent e)
				{
					tableColumnMoved(fo, e, ds);
				}
		
				public void columnMarginChanged(ChangeEvent e)
				{
				}
		
				public void columnSelectionChanged(ListSelectionEvent e)
				{
				}
			});
		}
		else
		{
			// In modes other than 0 the user cannot drag or resize header columns, so the column
			// list cannot change from the preview.
			tbl.getTableHeader().setReorderingAllowed(false); 
			tbl.getTableHeader().setResizingAllowed(false);
		}
		
		// Sizes the header and columns once up front, before any real resize event arrives.
		previewObjectResized(new ComponentEvent(panel, 1));
		
		return(panel);
	}
	
	/**
	 * The header is taken out of the table and added to the layered pane itself, so the pane, not
	 * a scroll pane, shows it.
	 */
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCTable tbl = new SCTable(fo, previewMode, ds);
		JTableHeader hdr = tbl.getTableHeader();
		SCLayeredPane pane = new SCLayeredPane(fo, previewMode, ds, tbl);
		pane.add(hdr);
		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The header goes on its own pane layer, separate from the table that the pane wraps.
		pane.setLayer(hdr, 2001);
		
		return(pane);
	}

	/**
	 * Header height is font size plus 4, or 21 without a form object. Width is the larger of the
	 * control width and the columns' total. Example: font 12, control 200 wide, columns 60+50 give
	 * a 16 by 200 header.
	 */
	public void previewObjectResized(ComponentEvent e)
	{
		int height = 21;
		
		SCLayeredPane pane = (SCLayeredPane)e.getSource();
		FormObject fo = pane.getFormObject();
		PropColumnList pcl = (PropColumnList)fo.getPropertyStore().getPropertyById(302);
		SCTable tbl = (SCTable)pane.getChild();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)tbl.getColumnModel();
		
		if (fo != null)
		{
			PropFont fnt = (PropFont)fo.getPropertyStore().getPropertyById(129);
			height = fnt.getSize() + 4;
		}
		
		JTableHeader hdr = tbl.getTableHeader();
		int w = NumberUtil.max(fo.getPropertySize().width, pcl.getTotalWidth());
		
		hdr.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		hdr.setBounds(0, 0, w, height);
		
		// The selection outline is redrawn so it follows the new bounds.
		if (fo.isObjectSelected(0))
		{
			SelectionObject.redrawSelection(fo, 0);
		}
		
		restoreColumnsWidth(fo, pane);
	}

	/**
	 * Copies stored widths onto table columns by position, stopping at whichever runs out first,
	 * so the filler column at the end never receives a stored width.
	 */
	public void restoreColumnsWidth(FormObject fo, SCLayeredPane pane)
	{
		PropColumnList pcl = (PropColumnList)fo.getPropertyStore().getPropertyById(302);
		Iterator it = pcl.getColumnsIterator();
		SCTable tbl = (SCTable)pane.getChild();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)tbl.getColumnModel();
		
		for (int i = 0; it.hasNext() && i < colModel.getColumnCount(); i++)
		{
			PropColumnList.Column pclcol = (PropColumnList.Column)it.next();
			TableColumn tc = colModel.getColumn(i);

			tc.setWidth(pclcol.getWidth());
			tc.setPreferredWidth(pclcol.getWidth());
		}
		
		// The table is sized to the width returned by changeFakeField and to the control's stored
		// height.
		int tblSize = changeFakeField(fo, pane);
		
		tbl.setSize(tblSize, fo.getPropertySize().height);
	}

	/**
	 * Returns the table width. If the stored columns are narrower than the control, the filler
	 * column takes up the gap. Example: control 200, columns 60+50 give a filler of 90 and a
	 * result of 200. With columns totalling 250 the result is 250 and the filler is left alone.
	 */
	int changeFakeField(FormObject fo, SCLayeredPane pane)
	{
		PropColumnList pcl = (PropColumnList)fo.getPropertyStore().getPropertyById(302);
		int tblSize = pcl.getTotalWidth();
		SCTable tbl = (SCTable)pane.getChild();
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)tbl.getColumnModel();
		
		if (tblSize < fo.getPropertySize().width)
		{
			int w = fo.getPropertySize().width - tblSize;
			
			try
			{
				// getColumnIndex throws when no filler column is present; the width then stays at
				// the columns' total.
				TableColumn tc = colModel.getColumn(colModel.getColumnIndex("FAKECOLUMN"));

				tc.setWidth(w);
				// Minimum width is set too so that auto-resize cannot shrink the filler below the
				// gap.
				tc.setMinWidth(w);
				tblSize = fo.getPropertySize().width;
			}
			catch (Exception ex)
			{
			}
		}
		
		return(tblSize);
	}

	/**
	 * Keeps the stored column order in step with drags in the header and flags the survey as
	 * changed.
	 */
	void tableColumnMoved(FormObject fo, TableColumnModelEvent e, DeviceSet ds)
	{
		PropColumnList pcl = (PropColumnList)fo.getPropertyStore().getPropertyById(302);
		int old = e.getFromIndex();
		int newidx = e.getToIndex();
		
		// Events whose from and to positions are equal are ignored, so only a real reorder touches
		// the column list.
		if (old == newidx)
			return;
		
		pcl.moveColumn(old, newidx);
		
		((MainSurveyFrame)ds.getSurvey().getMainSurveyFrame()).setContentChanged(true);
	}

	/**
	 * After a look-and-feel switch the table stops auto-resizing columns, so the widths set from
	 * the column list stay as they are.
	 */
	public void lookAndFeelBeenChanged(FormObject fo, SComponent comp, int mode)
	{
		SCTable tbl;
		
		if (comp instanceof SCLayeredPane)
		{
			SCLayeredPane pan = (SCLayeredPane)comp;
			tbl = (SCTable)pan.getChild();
		}
		else
			tbl = (SCTable)comp;
		
		
		
		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	/**
	 * Rebuilds all table columns from the column list: the old columns are removed, one column is
	 * added per stored entry in order, and a zero-width filler column is appended.
	 */
	public void applyColumnListChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		int i = 0;
		SCLayeredPane pan = (SCLayeredPane)comp;
		SCTable tbl = (SCTable)pan.getChild();
		
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)tbl.getColumnModel();
		PropColumnList prop = (PropColumnList)fo.getPropertyStore().getPropertyById(302);
		Iterator it = prop.getColumnsIterator();
		
		while (colModel.getColumnCount() != 0)
			colModel.removeColumn(colModel.getColumn(0));

		while (it.hasNext())
		{
			PropColumnList.Column col = (PropColumnList.Column)it.next();
			TableColumn tc = new TableColumn(i, col.getWidth());
			
			tc.setHeaderValue(col.getName());
			// Identifiers "__0", "__1" and so on stay with a column after it moves, so
			// getColumnIndex in the listener finds its current position, which matches the column
			// list once tableColumnMoved has reordered it.
			tc.setIdentifier("__" + i);
			tc.setResizable(true);
			tc.setMaxWidth(Integer.MAX_VALUE);
			tc.setPreferredWidth(col.getWidth());
			
			// Only changes of the header UI's column-width property are stored. Any other width
			// change that differs from the stored value is reverted, so only that header route can
			// alter a column's width.
			tc.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					TableColumn tc = (TableColumn)evt.getSource();
					
					if (tc.getIdentifier().equals("FAKECOLUMN"))
						return;
					
					int idx = colModel.getColumnIndex(tc.getIdentifier());
					
					String name = evt.getPropertyName();
					int newW = ((Integer)evt.getNewValue()).intValue();

					if (!name.equals(WindowsTableHeaderUI.COLUMNWIDTH_PROP))
					{
						if (newW != prop.getColumnWidth(idx))
							tc.setWidth(prop.getColumnWidth(idx));
						
						return;
					}
					
					// Width is stored by the column's current view index, the same indexing that
					// moveColumn keeps in order.
					prop.setColumnWidth(idx, newW);
					
					((MainSurveyFrame)ds.getSurvey().getMainSurveyFrame()).setContentChanged(true);
				}
			});
			
			colModel.addColumn(tc);
			i++;
		}
		
		// filler column that stretches the table to the width of the control
		TableColumn tc = new TableColumn(i, 0);
		
		// The filler column has an empty header and starts at width 0 until changeFakeField sizes
		// it.
		tc.setHeaderValue("");
		tc.setIdentifier("FAKECOLUMN");
		tc.setResizable(true);
		tc.setMaxWidth(Integer.MAX_VALUE);

		colModel.addColumn(tc);
		
		changeFakeField(fo, pan);
	}

	/**
	 * Finds the table from a table, the form object's preview pane, or its temporary preview pane,
	 * in that order; returns null if none of these is present.
	 */
	SCTable getTable(FormObject fo, JComponent comp)
	{
		if (comp instanceof SCTable)
			return((SCTable)comp);
		
		SCLayeredPane panel = (SCLayeredPane)fo.getPreviewObject();
		
		if (panel == null)
			panel = (SCLayeredPane)fo.getTmpPreviewObject();
		
		if (panel == null)
			return(null);
		
		return((SCTable)panel.getChild());
	}

	/**
	 * Like getTable, but for the enclosing pane; as a last resort it uses the component's parent.
	 */
	SCLayeredPane getPanel(FormObject fo, JComponent comp)
	{
		if (comp instanceof SCLayeredPane)
			return((SCLayeredPane)comp);
		
		SCLayeredPane panel = (SCLayeredPane)fo.getPreviewObject();
		
		if (panel == null)
			panel = (SCLayeredPane)fo.getTmpPreviewObject();
		
		if (panel != null)
			return(panel);
		
		return((SCLayeredPane)comp.getParent());
	}

	/**
	 * Without a table or a stored background colour the call does nothing.
	 */
	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		SCTable tbl = getTable(fo, comp);
		if (tbl == null)
			return;
		
		PropBgColor clr = (PropBgColor)fo.getPropertyStore().getPropertyById(127);
		
		if (clr != null)
			tbl.setBackground(clr.getColor());
	}

	/**
	 * The font goes to the header, then the layout is redone because header height depends on font
	 * size.
	 */
	public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		SCTable tbl = getTable(fo, comp);
		if (tbl == null)
			return;
		
		super.applyFontChanges(fo, tbl.getTableHeader(), ds);
		previewObjectResized(new ComponentEvent(getPanel(fo, comp), 1));
	}

	public Dimension getDefaultSize(DeviceSet ds)
	{
		return(new Dimension(80, 41));
	}

	/**
	 * The minimum size equals the default of 80 by 41, so the control cannot be drawn smaller than
	 * it is created.
	 */
	public Dimension getMinimumSize(DeviceSet ds)
	{
		return(getDefaultSize(ds));
	}

	/**
	 * The border is set on the table inside the pane, not on the pane.
	 */
	public void applyBorderChanges(
			FormObject fo, JComponent comp, DeviceSet ds, Object oldValue, Object newValue)
	{
		JComponent ret = comp;
		if (ret instanceof SCLayeredPane)
			ret = (JComponent)((SCLayeredPane)comp).getChild();
		super.applyBorderChanges(fo, ret, ds, oldValue, newValue);
	}
	
}
