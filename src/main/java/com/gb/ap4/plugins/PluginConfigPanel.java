/*
 * Swing panel base for editing a PluginConfig: populateData fills it from a config, saveData
 * writes it back, and setDbi supplies the database descriptor.
 */
package com.gb.ap4.plugins;

import com.gb.ap4.plugins.externaldbi.DataBaseIntegrationDescriptor;

import javax.swing.JPanel;

public abstract class PluginConfigPanel extends JPanel
{
	protected DataBaseIntegrationDescriptor x_dbi;

	public void setDbi(DataBaseIntegrationDescriptor dbi)	{x_dbi = dbi;}

	public abstract void populateData (PluginConfig config);

	public abstract void saveData (PluginConfig config);
}
