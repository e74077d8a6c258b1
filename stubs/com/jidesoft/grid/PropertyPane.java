// Stand-in for JIDE Grids com.jidesoft.grid.PropertyPane (commercial, not on Maven Central):
// a panel holding a PropertyTable in a scroll pane, with the description of the selected
// property below it.
package com.jidesoft.grid;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertyPane extends JPanel
{
	private final PropertyTable _table;
	private final JLabel _description = new JLabel(" ");

	public PropertyPane(PropertyTable table)
	{
		super(new BorderLayout());
		_table = table;
		add(new JScrollPane(table), BorderLayout.CENTER);
		_description.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(_description, BorderLayout.SOUTH);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int row = _table.getSelectedRow();
				Property p = row < 0 ? null : _table.getPropertyTableModel().getPropertyAt(row);
				_description.setText(p == null || p.getDescription() == null ? " " : p.getDescription());
			}
		});
	}
}
