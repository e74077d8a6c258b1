/*
 * Shows the full text of one server log item in a scrolling read-only pane and can save that text
 * to a file. populateData loads the text and keeps the log's name, which becomes the suggested
 * file name in the save dialog. Action commands that reach actionPerformed change the font size or
 * start the save. A right-click opens the main frame's context menu for the selected object.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.common.ActionCodes;
import com.gb.ap4.gui.manager.MOServerLogsItem;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMMainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class MPServerLogsData extends JPanel implements ManagementPanel, ActionListener
{
	public MPServerLogsData( SMMainFrame _mainFrame )
	{
		super();
		x_mainFrame = _mainFrame;
		setLayout( new BorderLayout() );
		add( x_scrollPane );
		x_scrollPane.getViewport().add( x_textPane );
		x_textPane.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent _e ) {
				if( _e.getButton() == MouseEvent.BUTTON3 )
					showContextMenu( x_textPane, _e.getX(), _e.getY() );
			}
		} );

	}

	/* ************************************************************** */
	/* ************** ManagementPanel implementation *********** */
	/* ************************************************************** */

	public String getPanelId()
	{
		return "LogData";
	}
	
	/** Clear visual components and other refrenced after selected node changed */
	public void clearData()
	{
	}

	/** Populate panel visual elements with data from control object */
	public void populateData( ManagementObject _mo )
	{
		// Other object types leave the text and the saved name as they are, and clearData does not
		// reset them either.
		if( _mo instanceof MOServerLogsItem )
		{
			MOServerLogsItem log = (MOServerLogsItem)_mo;
			x_textPane.setText( log.getData() );
			x_fileName = log.getName();
		}
	}

	/** save data from panel to control object */
	public void saveData( ManagementObject _mo )
	{
	}

	public void actionPerformed(ActionEvent _event)
	{
		// A null command is dropped before the lookup. Codes other than the three handled fall
		// through the switch with no effect.
		String command = _event.getActionCommand();
		if( command == null )
			return;

		int cmd = ActionCodes.getActionCode( command );
		switch( cmd )
		{
			case 88:
				fontIncrease();
				break;
			case 89:
				fontDecrease();
				break;
			case 90:
				saveLog();
				break;
		}   // end switch
	}  //  end actionPerformed

	void fontIncrease()
	{
		Font fnt = x_textPane.getFont();
		int size = fnt.getSize() - 1;
		if( size > 4 )
			x_textPane.setFont( new Font( fnt.getName(), Font.PLAIN, size ) );
	}

	void fontDecrease() {
		Font fnt = x_textPane.getFont();
		int size = fnt.getSize() + 1;;
		x_textPane.setFont( new Font( fnt.getName(), Font.PLAIN, size ) );
	}


	void saveLog()
	{
		// Only the trimmed text is saved, and blank text is refused with a warning.
		String text = x_textPane.getText().trim();
		if( text == null || text.length() == 0 )
		{
			JOptionPane.showMessageDialog( x_mainFrame, "Nothing to save", "Warning", JOptionPane.WARNING_MESSAGE );
			return;
		}

			// x_currentDir is static, so all instances share the chooser's starting point. After a
			// save it holds the chosen file; before any save it is the working directory.
			if( x_currentDir == null )
				x_currentDir = new File( "./" );
			JFileChooser jfc = new JFileChooser( x_currentDir );
			// The suggested name is the log name that populateData stored.
			jfc.setSelectedFile( new File( x_fileName ) );
			int ret = jfc.showSaveDialog( x_mainFrame );
			if( ret != JFileChooser.APPROVE_OPTION )
				return;
			File f = jfc.getSelectedFile();
			x_currentDir = f;
			// An existing file is replaced only after the user answers Yes.
			if( f.exists() )
			{
				ret = JOptionPane.showConfirmDialog( x_mainFrame, "File " + f + " already exists. Do you want to replace it?", "Warning", JOptionPane.YES_NO_OPTION );
				if( ret != JOptionPane.YES_OPTION )
					return;
			}

		// Write failures are shown in an error dialog with the exception's message and are not
		// rethrown.
		try
		{
			FileWriter fw = new FileWriter( f );
			fw.write( text );
			fw.flush();
			fw.close();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog( x_mainFrame, "Exception: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
		}

	}

	/**
	 * The popup follows the main frame's selection, not the text under the cursor.
	 */
	private void showContextMenu( Component _component, int _x, int _y )
	{
		ManagementObject mo = x_mainFrame.getSelectedManagementObject();
		JPopupMenu menu = x_mainFrame.buildPopupMenu( mo, null );
		menu.show( _component, _x, _y );
	}

	//=======================================================================
	private JScrollPane x_scrollPane = new JScrollPane();
	private JTextPane   x_textPane   = new JTextPane();
	private String      x_fileName   = null;
	private SMMainFrame x_mainFrame;
	/**
	 * Shared by every instance and kept between saves.
	 */
	private static File x_currentDir = null;
}
