/*
 * Collects an address and port in a modal dialog and returns them as an IpPortBind.
 * showAddBindDialog builds the dialog, blocks in setVisible until OK or Cancel hides it, then
 * returns x_result, which the OK handler sets only after readBind accepts the input. Test reads
 * the same input and passes it through testBinding to ActionTestIpPort with this dialog as the
 * PostAction, so the server's reply arrives in postActionCommand, which shows success or failure.
 * testBinding and getSelectedServer are static and take the frame and pane as arguments, so they
 * do not depend on this dialog's state.
 */
package com.gb.ap4.gui.manager.dialogs;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.MyGlassPane;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.IpPortBind;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.MOServerAttribute;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.manager.actions.ActionTestIpPort;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for an address and port the server should listen on. The address is picked
 * from the server's available addresses or typed; Test asks the selected server whether it can
 * bind them (MCTestIpPort).
 */
public class AddBindDialog extends JDialog implements PostAction
{
	private SMMainFrame x_mainFrame;
	private SMConfig x_config;
	/**
	 * Stays null unless OK accepts the input; Cancel resets it, so cancelling or closing the
	 * window yields null.
	 */
	private IpPortBind x_result = null;
	private JComboBox x_cbIp = new JComboBox();
	private JTextField x_fieldPort = new JTextField(8);
	private JButton x_buttonTest = new JButton("Test");
	private JButton x_buttonOk = new JButton("OK");
	private JButton x_buttonCancel = new JButton("Cancel");

	AddBindDialog(SMMainFrame frame, SMConfig config, Vector availableIp)
	{
		super(frame, "Add Bind", true);
		x_mainFrame = frame;
		x_config = config;
		x_cbIp.setEditable(true);
		x_cbIp.addItem("0.0.0.0");
		if (availableIp != null)
			for (int i = 0; i < availableIp.size(); i++)
				if (!"0.0.0.0".equals(String.valueOf(availableIp.get(i))))
					x_cbIp.addItem(String.valueOf(availableIp.get(i)));
		// Without a config the port field starts empty.
		if (config != null)
			x_fieldPort.setText(Integer.toString(config.getDefaultPort()));

		JPanel fields = new JPanel(new GridBagLayout());
		fields.add(new JLabel("Address to bind:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		fields.add(x_cbIp, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		fields.add(new JLabel("Port to bind:"), new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
		fields.add(x_fieldPort, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Test needs a frame to find the selected server, so without one the button is left out.
		if (frame != null)
			buttons.add(x_buttonTest);
		buttons.add(x_buttonOk);
		buttons.add(x_buttonCancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		x_buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				IpPortBind bind = readBind();
				// On bad input readBind has already shown the error, and the dialog stays open for
				// correction.
				if (bind != null)
				{
					x_result = bind;
					setVisible(false);
				}
			}
		});
		x_buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				x_result = null;
				setVisible(false);
			}
		});
		x_buttonTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				IpPortBind bind = readBind();
				if (bind != null)
					testBinding(bind, x_mainFrame, x_config, AddBindDialog.this, AddBindDialog.this);
			}
		});
		getRootPane().setDefaultButton(x_buttonOk);
		pack();
	}

	/**
	 * The binding typed in, or null after telling the user what is wrong with it.
	 */
	IpPortBind readBind()
	{
		// Reads the editor's text rather than the selected item, so an address typed but not yet
		// committed with Enter is still used.
		Object sel = x_cbIp.getEditor().getItem();
		String ip = sel == null ? "" : sel.toString().trim();
		IpPortBind bind = new IpPortBind(ip, x_fieldPort.getText().trim());
		// Both isValid and the 1..65535 range must pass; for example an empty address, or port
		// 70000, is rejected here.
		if (ip.length() == 0 || !bind.isValid() || bind.getPort() <= 0 || bind.getPort() > 65535)
		{
			JOptionPane.showMessageDialog(this, "Enter an address and a port between 1 and 65535.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return bind;
	}

	/**
	 * Shows the dialog; returns the binding entered, or null when cancelled.
	 */
	public static IpPortBind showAddBindDialog(SMMainFrame frame, SMConfig config, Vector availableIp)
	{
		AddBindDialog dlg = new AddBindDialog(frame, config, availableIp);
		if (frame != null)
			GuiUtil.centerComponent(frame, dlg);
		// Blocks here because the dialog is modal; after dispose the x_result field can still be
		// read.
		dlg.setVisible(true);
		dlg.dispose();
		return dlg.x_result;
	}

	/**
	 * Asks the server selected in the main frame to test the binding; the reply goes to postAction.
	 */
	public static void testBinding(IpPortBind bind, SMMainFrame frame, SMConfig config, PostAction postAction,
			Container pane)
	{
		MOServer server = getSelectedServer(frame);
		if (server == null)
		{
			JOptionPane.showMessageDialog(pane, "Select a server first.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		ActionTestIpPort.testIpPort(bind, server, config, postAction, pane);
	}

	static MOServer getSelectedServer(SMMainFrame frame)
	{
		if (frame == null)
			return null;
		// A selected attribute node stands for the server that owns it; any other selection, or no
		// frame, gives null.
		ManagementObject mo = frame.getSelectedManagementObject();
		if (mo instanceof MOServer)
			return (MOServer) mo;
		if (mo instanceof MOServerAttribute)
			return ((MOServerAttribute) mo).getServer();
		return null;
	}

	public void postActionCommand(int status, String descr, BxmlElement rsp, int actionCode, Object attr,
			MyGlassPane gp)
	{
		// Cleared before any return, so the glass pane is removed on error replies too.
		gp.clearGlassPane();
		// When processError returns true it has dealt with the reply and nothing more is shown
		// here; 806 and 807 are passed to it.
		if (SBActionUtil.processError(this, status, descr, rsp, actionCode, new int[] { 806, 807 }))
			return;
		// Only the first respond element is looked at: tag 806 counts as success, every other tag
		// as failure.
		BxmlElement respond = BxmlUtil.getRespond(rsp, 0);
		if (respond.getTagId() == 806)
			JOptionPane.showMessageDialog(this, "Port testing succeeded!", "Success!", JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(this, "Port testing failed!", "Failed!", JOptionPane.ERROR_MESSAGE);
	}
}
