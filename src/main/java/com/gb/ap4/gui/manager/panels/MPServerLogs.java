/*
 * Lists the logs under the selected logs node in a sortable table of name, size and last-modified
 * date, with one row per non-null child. populateData appends rows, so clearData must run before
 * it to avoid duplicates. Double-clicking a row makes the matching log item the main frame's
 * current tree object. A right-button press opens the frame's context menu.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.manager.MOServerLogsBase;
import com.gb.ap4.gui.manager.MOServerLogsItem;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class MPServerLogs extends JPanel implements ManagementPanel {
	/**
	 * The fields are declared at the end, but their initializers run before this body, so the
	 * table, model and scroll pane already exist here.
	 */
	public MPServerLogs( SMMainFrame _mainFrame, String _panelId ) {
		super();
		setLayout( new BorderLayout() );
		x_mainFrame = _mainFrame;
		x_panelId = _panelId;
		add( x_scrollPane );
		x_scrollPane.getViewport().add( x_table.getTableHeader() );
		x_scrollPane.getViewport().add( x_table );
		// This viewport listener catches right-clicks outside the table rows. The table's own
		// listener reacts on mousePressed instead.
		x_scrollPane.getViewport().addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent _e )
			{
				if( _e.getButton() == MouseEvent.BUTTON3 )
					showContextMenu( x_scrollPane.getViewport(), _e.getX(), _e.getY() );
			}
		} );
		// Single selection limits the double-click to exactly one selected row.
		x_table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		x_table.addMouseListener( new  MouseAdapter()
		{
			public void mousePressed( MouseEvent _e )
			{
				if( _e.getButton() == MouseEvent.BUTTON3 )
				{
					showContextMenu( x_table, _e.getX(), _e.getY() );
				}
				else if( _e.getClickCount() == 2 )
				{
					MOServerLogsBase selected = x_mainFrame.getSelectedServerLogs();
					if( selected != null )
					{
						// getActualRowAt converts the selected view row to its model row, which
						// undoes any sorting.
						int idx = x_table.getActualRowAt( x_table.getSelectedRow() );
						// The model row is the child index, as populateData adds one row per child;
						// the bounds check guards against stale rows.
						if( 0 <= idx && idx < selected.getChildCount() )
							x_mainFrame.setCurrentTreeObject( selected.getLogItem( idx ) );
					}
				}
			}
		} );
	}

	/* ************************************************************** */
	/* ************** ManagementPanel implementation *********** */
	/* ************************************************************** */

	public String getPanelId()
	{
		return x_panelId;
	}
	
	/** Clear visual components and other refrenced after selected node changed */
	public void clearData()
	{
		x_model.clear();
		x_model.fireTableDataChanged();
	}

	/** Populate panel visual elements with data from control object */
	public void populateData( ManagementObject _mo )
	{
		if( _mo instanceof MOServerLogsBase )
		{
			MOServerLogsBase logs = (MOServerLogsBase)_mo;
			// The size is boxed as a Long, and getTime is passed to Date as milliseconds since the
			// epoch.
			for( int i = 0; i < logs.getChildCount(); i++ )
			{
				MOServerLogsItem item = (MOServerLogsItem)logs.getChildAt( i );
				if( item != null )
				{
					Vector rowData = new Vector();
					rowData.add( item.getName() );
					rowData.add( new Long( item.getSize() ) );
					rowData.add( new Date( item.getTime() ) );
					x_model.addRow( rowData );
				}
			}
		}
	}

	/** save data from panel to control object */
	public void saveData( ManagementObject _mo )
	{
	}

	private void showContextMenu( Component _component, int _x, int _y )
	{
		ManagementObject mo = x_mainFrame.getSelectedManagementObject();
		JPopupMenu menu = x_mainFrame.buildPopupMenu( mo, null );
		menu.show( _component, _x, _y );
	}

	//=======================================================================
	private APTableModel x_model = new APTableModel( new Object[][] {}, new String[] { "Log name", "Size", "Last modified" }, -1 );
	private SortableTableModel x_smodel = new SortableTableModel( x_model );
	private SortableTable x_table = new SortableTable(x_smodel);
	private JScrollPane x_scrollPane = new JScrollPane();
	private String x_panelId;
	private SMMainFrame x_mainFrame;
}
