/*
 * Polls a DataUpdateWorker from a Swing timer every 200 ms while visible, copies its percentage
 * into the bar, and hides and disposes itself once the worker reports done.
 */
package com.gb.ap4.gui.manager.dialogs;

import com.gb.ap4.gui.manager.common.DataUpdateWorker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Non-modal dialog that shows the progress of a DataUpdateWorker and closes itself when the work
 * is done; Cancel asks the worker to stop.
 */
public class ProgressDialog extends JDialog
{
	private DataUpdateWorker x_worker;
	private JProgressBar x_bar = new JProgressBar(0, 100);
	private JButton x_cancel = new JButton("Cancel");
	private Timer x_timer;

	public ProgressDialog(String title, Frame parent, DataUpdateWorker worker)
	{
		super(parent, title, false);
		x_worker = worker;
		// The close box does nothing, so the dialog goes away only through update once the work is
		// done.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		x_bar.setStringPainted(true);
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		center.add(x_bar, BorderLayout.CENTER);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
		south.add(x_cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		x_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Disabled after one click; the dialog stays up until the worker actually reports
				// done.
				x_cancel.setEnabled(false);
				x_worker.cancel();
			}
		});
		// A Swing timer fires on the event dispatch thread, so update can set the bar directly.
		x_timer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				update();
			}
		});
		setSize(360, 120);
	}

	public void setVisible(boolean b)
	{
		// The timer runs only while shown; update hiding the dialog also stops it, so no tick runs
		// after dispose.
		if (b)
			x_timer.start();
		else
			x_timer.stop();
		super.setVisible(b);
	}

	void update()
	{
		x_bar.setValue(x_worker.getProgress());
		if (x_worker.isDone())
		{
			setVisible(false);
			dispose();
		}
	}
}
