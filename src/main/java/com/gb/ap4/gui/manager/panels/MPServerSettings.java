/*
 * Edits a server configuration in a tabbed panel of four setting panes, with Apply and Reset
 * buttons. populateData takes the MOServerSettings and reads its SMServerConfig. It hands that
 * config to every pane and enables the panes and buttons only when the config exists and is valid.
 * Reset pushes the held config back into the panes. Apply has each pane write its edits into that
 * config, then passes the settings object, config and frames to ActionSetServerSettings.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.manager.MOServerSettings;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.manager.SMServerConfig;
import com.gb.ap4.gui.manager.actions.ActionSetServerSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MPServerSettings extends JPanel implements ManagementPanel, ActionListener
{
	public MPServerSettings( SMMainFrame _mainFrame, SMConfig _config )
	{
		super();
		x_mainFrame = _mainFrame;
		x_smConfig  = _config;
		// This order is the tab order, and each pane's getName gives its tab title.
		x_panes = new MPServerSettingsPane[] {
			new MPServerSettingsCommon(),
			new MPServerSettingsDatabase( x_mainFrame ),
			new MPServerSettingsDataExchange( x_mainFrame, x_smConfig ),
			new MPServerSettingsCommands()
		};
		setName( getClass().getName() );
		setLayout( new BorderLayout() );
		add( x_tabbedPane, BorderLayout.CENTER );
		add( x_buttonPanel, BorderLayout.SOUTH );
		for( int i = 0; i < x_panes.length; i++ )
			x_tabbedPane.add( x_panes[ i ], x_panes[ i ].getName() );

		x_buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
		x_buttonPanel.add( x_buttonApply );
		x_buttonPanel.add( x_buttonReset );
		// Both buttons report to actionPerformed, which tells them apart by these command strings.
		x_buttonApply.setActionCommand( "apply" );
		x_buttonApply.addActionListener( this );
		x_buttonReset.setActionCommand( "reset" );
		x_buttonReset.addActionListener( this );
	}
	
	/* ************************************************************** */
	/* ************** ManagementPanel implementation *********** */
	/* ************************************************************** */

	public String getPanelId()
	{
		return "ServerConfig";
	}
	
	/** Clear visual components and other refrenced after selected node changed */
	public void clearData()
	{
	}

	/** Populate panel visual elements with data from control object */
	public void populateData( ManagementObject _mo )
	{
		if( _mo instanceof MOServerSettings )
		{
			x_serverSettings = (MOServerSettings)_mo;
			x_serverConfig   = x_serverSettings.getServerSettings();

			// A null or invalid config disables every pane and both buttons.
			boolean configIsValid = x_serverConfig != null && x_serverConfig.isValid();

			for( int i = 0; i < x_panes.length; i++ )
			{
				x_panes[ i ].setServerConfig( x_serverConfig );
				x_panes[ i ].setControlsEnabled( configIsValid );
			}

			x_buttonApply.setEnabled( configIsValid );
			x_buttonReset.setEnabled( configIsValid );
		}
	}

	/** save data from panel to control object */
	public void saveData( ManagementObject _mo )
	{
	}

	public void actionPerformed( ActionEvent _event )
	{
		if( "reset".equals( _event.getActionCommand() ) )
		{
			// Reset reuses the config object loaded by populateData, not a new one.
			boolean configIsValid = x_serverConfig != null && x_serverConfig.isValid();
			for( int i = 0; i < x_panes.length; i++ ) {
				x_panes[ i ].setServerConfig( x_serverConfig );
				x_panes[ i ].setControlsEnabled( configIsValid );
			}
		}
		if( "apply".equals( _event.getActionCommand() ) )
		{
			// Each pane must copy its edits into the config before setServerSettings receives it,
			// or the edits would be left out.
			for( int i = 0; i < x_panes.length; i++ )
				x_panes[ i ].applyServerConfig( x_serverConfig );
			ActionSetServerSettings.setServerSettings( x_serverSettings, x_serverConfig, x_smConfig, x_mainFrame, x_mainFrame );
		}
	}


	//==============================================================
	private JTabbedPane x_tabbedPane = new JTabbedPane();

	private JPanel x_buttonPanel = new JPanel();

	private JButton x_buttonApply = new JButton( "Apply" );

	private JButton x_buttonReset = new JButton( "Reset" );

	/**
	 * These two fields are set by populateData and used by Reset and Apply.
	 */
	private MOServerSettings x_serverSettings = null;

	private SMServerConfig x_serverConfig = null;

	private SMMainFrame x_mainFrame = null;

	private SMConfig x_smConfig;

	private MPServerSettingsPane[] x_panes = null;

}
