/*
 * Modal progress dialog that runs a transaction search for TransactionSearchDialog. When the
 * window opens, it sets x_active and starts a worker thread that calls back into the search
 * dialog's run, which reports each file name and the processed count here. Cancel clears x_active,
 * which the search polls at each file and node. run hides and disposes this dialog when the walk
 * ends.
 */
package com.gb.ap4.gui.manager.transactionsearch;

import com.gb.ap4.common.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TransactionSearchProgress extends JDialog
{
	TransactionSearchDialog x_tsd;
	/**
	 * Written on the event thread and read by the worker; it stays false until the window opens.
	 */
	boolean x_active = false;

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton buttonCancel = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel1 = new JLabel();
	JLabel labelFile = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel labelProcessed = new JLabel();
	JProgressBar jProgressBar1 = new JProgressBar();

	public TransactionSearchProgress(TransactionSearchDialog tsd,String title, boolean modal)
	{
		super(tsd, title, modal);
		x_tsd = tsd;
		try
		{
			// The window's close button is ignored, so the dialog goes away through Cancel or when
			// the search ends.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			jbInit();
			pack();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * The dialog is modal, so this call blocks until run or Cancel hides it.
	 */
	public static void searchTransactions(TransactionSearchDialog tsd)
	{
		TransactionSearchProgress tsp = new TransactionSearchProgress(tsd, "Searching...", true);
		tsp.setSize(640, 200);
		GuiUtil.centerComponent(tsd, tsp);
		tsp.setVisible(true);
	}

	private void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		buttonCancel.setText("Cancel");
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonCancel_actionPerformed(e);
			}
		});
		jPanel2.setLayout(gridBagLayout1);
		jLabel1.setText("File:");
		jLabel2.setText("Processed:");
		this.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				this_windowOpened(e);
			}
		});
		getContentPane().add(panel1);
		panel1.add(jPanel2,BorderLayout.CENTER);
		panel1.add(jPanel1,BorderLayout.SOUTH);
		jPanel1.add(buttonCancel);
		jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		jPanel2.add(labelFile, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		jPanel2.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		jPanel2.add(labelProcessed, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		jPanel2.add(jProgressBar1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		jProgressBar1.setMaximum(100);
		jProgressBar1.setValue(0);
	}

	/**
	 * Clears the flag and waits 100 ms before hiding the dialog; the worker's run still disposes
	 * it when the walk returns.
	 */
	public void buttonCancel_actionPerformed(ActionEvent e)
	{
		x_active = false;
		try
		{
			Thread.sleep(100);
		}
		catch (Exception ex)
		{}
		setVisible(false);
	}

	/**
	 * The worker starts only once the window is shown, so the search cannot finish before the
	 * modal dialog is up.
	 */
	public void this_windowOpened(WindowEvent e)
	{
		x_active = true;

		new java.lang.Thread()
		{
			public void run()
			{
				x_tsd.run(TransactionSearchProgress.this);
			}
		}.start();
	}

	public void updateName(String name)
	{
		labelFile.setText(name);
	}

	/**
	 * -1 marks completion and fills the bar. Other values show the count and step the bar by one,
	 * wrapping to 0 on reaching the maximum, e.g. 99 steps to 0.
	 */
	public void updateCounter(int counter)
	{
		if (counter != -1)
		{
			labelProcessed.setText(""+counter);
			int newval = jProgressBar1.getValue();
			newval ++;
			if (newval == jProgressBar1.getMaximum())
			{
				newval = 0;
			}
			jProgressBar1.setValue(newval);
		}
		else
		{
			jProgressBar1.setValue(jProgressBar1.getMaximum());
		}
	}

}
