/*
 * Searches a folder tree of binary BXML transaction files for a tag and a text or hex value, then
 * shows the matches. Search copies the form into the x_ fields, clears the table and opens the
 * modal TransactionSearchProgress. That dialog starts a worker thread, which calls run; run walks
 * the folders, parses each .inbxml or .outbxml file and adds at most one row per file for its
 * first matching node. The worker polls the progress dialog's x_active flag to stop early.
 * Selecting a row rereads that file and shows its tree in the lower half of the split pane.
 */
package com.gb.ap4.gui.manager.transactionsearch;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.ArrayUtils;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.common.BxmlTreeViewPanel;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.swing.SearchableUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.MaskFormatter;

public class TransactionSearchDialog extends JDialog
{
	/**
	 * Caps the text shown in the Data column, and the number of node bytes turned into hex for a
	 * preview.
	 */
	static final int MAX_STRINGLEN_TO_PREVIEW = 128;
	static final int COLUMN_FILE = 1;
	TransactionSearchProgress x_tsp;

  	/**
  	 * Static, so the last searched or chosen folder is refilled by populateData in the next dialog
  	 * opened in the same JVM.
  	 */
  	static String xs_selectedFolder = null;
	APTableModel tableModel = new APTableModel(new String[]
		{
			"Transaction time",
			"Transaction name",
			"Data",
		},0,0);
	/**
	 * The table shows the sorted view, so view rows must be mapped back through getActualRowAt
	 * before reading tableModel.
	 */
	SortableTableModel smodel = new SortableTableModel(tableModel);

	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel1 = new JLabel();
	JTextField fieldRootFolder = new JTextField("");
	JButton buttonSelectFolder = new JButton();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JComboBox cbTag = new JComboBox(getTagValues());
	MaskFormatter maskFormatter;
	JTextField fieldValue = new JTextField();
	JCheckBox cbHex = new JCheckBox();
	JSplitPane jSplitPane1 = new JSplitPane();
	JScrollPane jScrollPane1 = new JScrollPane();
	SortableTable trList = new SortableTable(smodel);
	JButton buttonSearch = new JButton();
	BxmlTreeViewPanel treeViewPanel = new BxmlTreeViewPanel();

	/* search params */
  	File x_file;
	/**
	 * A value of -1 turns off the tag check in searchInNode.
	 */
	int x_tag;
	/**
	 * Set on the event thread before the worker starts. After a search starts, only one of x_text
	 * and x_data is non-null.
	 */
	String x_text;
	byte[] x_data;
	/**
	 * Number of files processed in the current search; run resets it.
	 */
	int x_counter;

	/**
	 * Layout, packing and prefilling the folder run in this order. An exception is printed and
	 * leaves the dialog only partly built.
	 */
	public TransactionSearchDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
			populateData();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public TransactionSearchDialog()
	{
		this(new Frame(), "TransactionSearchDialog", false);
	}

	/**
	 * The dialog is modal, so setVisible blocks until it closes. The divider sits at a third of
	 * the returned height, e.g. 200 pixels for a dialog 600 pixels high.
	 */
	public static void displayTransactionSearchDialog(SMMainFrame mf)
	{
		TransactionSearchDialog tsd = new TransactionSearchDialog(mf, "Transactions search", true);
		Dimension d = GuiUtil.setRelativeSize(tsd, mf, 0.6, 0.6);
		GuiUtil.centerComponent(mf, tsd);

		tsd.jSplitPane1.setDividerLocation(d.height/3);
		tsd.setVisible(true);
	}

	private void jbInit() throws Exception
	{
		SearchableUtils.installSearchable(cbTag);
		panel1.setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout1);
		jLabel1.setText("Root folder");
		buttonSelectFolder.setText("...");
		buttonSelectFolder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonSelectFolder_actionPerformed(e);
			}
		});
		jLabel2.setText("Tag");
		jLabel3.setText("Value");
		cbHex.setText("Hex");
		cbHex.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cbHex_actionPerformed(e);
			}
		});
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		buttonSearch.setText("Search");
		buttonSearch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonSearch_actionPerformed(e);
			}
		});
		getContentPane().add(panel1);
		panel1.add(jPanel1,BorderLayout.NORTH);
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		jPanel1.add(fieldRootFolder, new GridBagConstraints(1, 0, 1, 1, 0.4, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		jPanel1.add(buttonSelectFolder, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		jPanel1.add(cbTag, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		jPanel1.add(fieldValue, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		panel1.add(jSplitPane1,BorderLayout.CENTER);
		jScrollPane1.getViewport().add(trList);
		jSplitPane1.add(jScrollPane1,JSplitPane.TOP);
		jSplitPane1.add(treeViewPanel,JSplitPane.BOTTOM);
		jPanel1.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		jPanel1.add(cbHex, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		jPanel1.add(buttonSearch, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		// Single selection keeps the lower tree tied to one file at a time.
		trList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		trList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					redisplayTransactionTree(e);
				}
			});
	}

	void populateData()
	{
		if(xs_selectedFolder != null)
		{
			fieldRootFolder.setText(xs_selectedFolder);
		}
	}
	/**
	 * Tag names are sorted, with the ALL entry inserted at index 0, which the combo box shows as
	 * its first selection.
	 */
	Vector getTagValues()
	{
		Vector tags = new Vector();
		Enumeration en = BxmlC.getTags();
		while(en.hasMoreElements())
		{
			tags.add(en.nextElement());
		}
		Collections.sort(tags);
		tags.insertElementAt(" -- ALL -- ", 0);
		return tags;
	}

	/**
	 * The hex path trims the field and stores bytes. The text path stores lower-cased text without
	 * trimming, so spaces at either end become part of the search.
	 */
	public void buttonSearch_actionPerformed(ActionEvent e)
	{
		boolean isHex = cbHex.isSelected();
		xs_selectedFolder = fieldRootFolder.getText().trim();
		x_tag = BxmlC.getId((String)cbTag.getSelectedItem());
		if (isHex)
		{
			x_text = null;
			x_data = Util.hexString2Bytes(fieldValue.getText().trim());
		}
		else
		{
			x_text = fieldValue.getText().toLowerCase();
			x_data = null;
		}
		clearData();
		x_file = new File(xs_selectedFolder);
		// Returns only after the modal progress dialog is hidden, by the finished search or by
		// Cancel.
		TransactionSearchProgress.searchTransactions(this);
	}

	void clearData()
	{
		tableModel.clear();
	}
	/**
	 * Converts the field when the box is toggled, so it shows the same bytes either as hex or as
	 * UTF-8 text.
	 */
	public void cbHex_actionPerformed(ActionEvent e)
	{
		boolean isHex = cbHex.isSelected();
		if (isHex)
		{
			byte[] data = StrConversionEnv.SCE_UTF8.getBytes(fieldValue.getText().trim());
			fieldValue.setText(Util.getHexString(data));
		}
		else
		{
			byte[] data = Util.hexString2Bytes(fieldValue.getText().trim());
			fieldValue.setText(StrConversionEnv.SCE_UTF8.getString(data));
		}
	}

	/**
	 * The chooser starts in the typed folder when it exists. Cancelling leaves both the field and
	 * the stored folder unchanged.
	 */
	public void buttonSelectFolder_actionPerformed(ActionEvent e)
	{
		File tmpfile = new File(fieldRootFolder.getText().trim());
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		if (tmpfile.exists())
		{
			fc.setCurrentDirectory(tmpfile);
		}
		fc.setDialogTitle("Please choose transactions root folder");
		int returnVal = fc.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		xs_selectedFolder = fc.getSelectedFile().getPath();
		fieldRootFolder.setText(xs_selectedFolder);
	}

	/**
	 * Runs on the worker thread. Passing -1 fills the bar, and hiding the dialog returns control
	 * to the blocked setVisible in searchTransactions.
	 */
	public void run(TransactionSearchProgress tsp)
	{
		x_tsp = tsp;
		x_counter = 0;
		search(x_file);
		x_tsp.updateCounter(-1);
		x_tsp.setVisible(false);
		x_tsp.dispose();
	}
	/**
	 * Depth-first walk. Directories are always accepted so the recursion reaches nested folders;
	 * files are accepted only with the .inbxml or .outbxml suffix, in any letter case.
	 */
	void search(File folder)
	{
		File[] listfiles = folder.listFiles(new FileFilter()
			{
				public boolean accept(File pathname)
				{
					if (pathname.isDirectory())
					{
						return true;
					}
					String name = pathname.getName().toLowerCase();
					return name.endsWith(".inbxml") || name.endsWith(".outbxml");
			}
		});

		// Cancel clears x_active. Checking it here and before each entry stops the walk within the
		// file being searched.
		if (!x_tsp.x_active)
		{
			return;
		}

		// listFiles returns null when the path is not a readable directory, e.g. a mistyped root
		// folder, and then nothing is searched.
		if (listfiles == null)
		{
			return;
		}

		for (int i = 0; i < listfiles.length; i++)
		{
			if (!x_tsp.x_active)
			{
				return;
			}
			x_tsp.updateName(listfiles[i].getName());
			if (listfiles[i].isDirectory())
			{
				search(listfiles[i]);
			}
			else
			{
				searchInFile(listfiles[i]);
			}
		}
	}

	/**
	 * A read or parse error is swallowed so the search goes on, and the file still counts as
	 * processed.
	 */
	void searchInFile(File file)
	{
		if (!x_tsp.x_active)
		{
			return;
		}

		byte[] data;
		BxmlElement el;

		try
		{
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from the file length cast to int.
			data = new byte[(int) file.length()];
			fis.read(data);
			fis.close();
			el = BxmlElement.parseBinary(data, 0, data.length);
			searchInBxml(el, file);
		}
		catch (java.lang.Throwable ex)
		{}

		data = null;
		el = null;

		// The counter is checked before it is incremented, so a collection also runs on the first
		// file (counter 0) and then on every 100th.
		if (x_counter % 100 == 0)
		{
			rungc();
		}

		x_counter++;
		x_tsp.updateCounter(x_counter);
	}

	/**
	 * Returns true on a match in this node, on a match anywhere below it, or on cancel. The
	 * recursion stops at the first true, so each file yields at most one row.
	 */
	boolean searchInBxml(BxmlElement el, File f)
	{
		if (!x_tsp.x_active)
		{
			return true;
		}

		if (searchInNode(el, f))
		{
			return true;
		}

		Iterator it = el.getChildIterator();
		while (it.hasNext())
		{
			boolean rc = searchInBxml( (BxmlElement) it.next(), f);
			if (!x_tsp.x_active)
			{
				return true;
			}
			if (rc)
			{
				return true;
			}
		}

		return false;
	}

	boolean searchInNode(BxmlElement el, File f)
	{
		// Gives other threads a turn between nodes during long scans.
		Thread.yield();

		if (x_tag != -1 && el.getTagId() != x_tag)
		{
			return false;
		}

		// A set x_text selects a case-insensitive substring match on the node's string data;
		// otherwise the node's bytes must contain x_data as a contiguous run.
		if ((x_data != null && x_data.length != 0) || (x_text != null && x_text.length() != 0))
		{
			if (x_text != null && x_text.length() >= 0)
			{
				String str = el.getDataAsString(StrConversionEnv.SCE_CLIENT);
				if (str != null && str.toLowerCase().indexOf(x_text) != -1)
				{
					founded(f, StrUtil.getLimitString(str, MAX_STRINGLEN_TO_PREVIEW));
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				byte[] nodeData = el.getDataAsBinary();
				// Nodes with less data than the pattern are skipped without searching.
				if (nodeData != null && nodeData.length != 0 && nodeData.length >= x_data.length)
				{
					if (ArrayUtils.indexOf(nodeData, x_data) != -1)
					{
						founded(f, Util.getHexString(nodeData, 0, Math.min(nodeData.length, MAX_STRINGLEN_TO_PREVIEW)));
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
		}

		/* call on every node with specified tag */
		founded(f, "<" + BxmlC.getTag(x_tag) + ">");
		return true;
	}

	void founded(File f,String data)
	{
		// The preview is cut to the limit again here, and the row's time comes from the leading
		// number in the file name.
		String filename = f.getName();
		if(data!=null && data.length()>MAX_STRINGLEN_TO_PREVIEW)
		{
			data = data.substring(0,MAX_STRINGLEN_TO_PREVIEW);
		}
		// Column order must match the table headers; column 1 (COLUMN_FILE) holds the File object
		// that redisplayTransactionTree reads back. The search runs on a worker thread, so the
		// row is added on the event thread, which paints the table.
		final Object[] row = new Object[] {TimeUtil.getDateTimeStringNoMs(getDateFromFilename(filename)),  f, data};
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					tableModel.addRow(row);
				}
			});
	}

	/**
	 * Runs finalization and a collection, then pauses 50 ms; exceptions, including interruption,
	 * are ignored.
	 */
	void rungc()
	{
		try
			{
				System.runFinalization();
				System.gc();
				Thread.sleep(50);
			}
			catch (Exception ex)
			{}
	}

	/**
	 * Reads the text before the first '-' (or, without one, the first '.') as epoch milliseconds,
	 * e.g. 12345-a.inbxml gives Date(12345). Any other name gives Date(-1).
	 */
	Date getDateFromFilename(String filename)
	{
		int idx = filename.indexOf('-');
		if(idx == -1)
		{
			idx = filename.indexOf('.');
		}

		if(idx==-1)
		{
			return new Date(-1);
		}
		try
		{
			return new Date(Long.parseLong(filename.substring(0, idx)));
		}
		catch (Exception ex)
		{}
		return new Date(-1);
	}
	/**
	 * Skips events while the selection is still adjusting. The tree is cleared first, so an empty
	 * or unreadable file leaves it blank.
	 */
	void redisplayTransactionTree(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting())
		{
			return;
		}
		treeViewPanel.displayTree(null, null);
		int row = trList.getSelectedRow();
		if(row ==-1)
		{
			return;
		}
		// Maps the sorted view row to the model row before reading the File from COLUMN_FILE.
		row = trList.getActualRowAt(row);
		File f = (File)tableModel.getValueAt(row, COLUMN_FILE);
		try
		{
			byte[] data = FileUtil.readFile(f.getAbsolutePath());
			if(data.length==0)
			{
				return;
			}
			BxmlElement el = BxmlElement.parseBinary(data,0,data.length);
			treeViewPanel.displayTree(el, f.getName());
			// Text mode passes the search value to the tree panel; hex values are not passed.
			if(!cbHex.isSelected())
			{
				treeViewPanel.setSearchableText(fieldValue.getText().trim());
			}
		}
		catch (Exception ex)
		{}
	}
}
