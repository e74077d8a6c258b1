package com.gb.ap4.gui.common;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.manager.dialogs.TransactionPreviewDialog;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows a BXML element as a tree of tags with their data, under a title line.
 */
public class BxmlTreeViewPanel extends JPanel
{
	private JLabel x_title = new JLabel(" ");
	private DefaultMutableTreeNode x_root = new DefaultMutableTreeNode();
	private DefaultTreeModel x_model = new DefaultTreeModel(x_root);
	private JTree x_tree = new JTree(x_model);

	public BxmlTreeViewPanel()
	{
		super(new BorderLayout());
		// The root is hidden: its name shows in the title label instead.
		x_tree.setRootVisible(false);
		x_tree.setShowsRootHandles(true);
		x_tree.setCellRenderer(new TransactionPreviewDialog.BxmlRenderer());
		StandardTreeKeyListener.install(x_tree);
		add(x_title, BorderLayout.NORTH);
		add(new JScrollPane(x_tree), BorderLayout.CENTER);
	}

	public JTree getTree()
	{
		return x_tree;
	}

	/**
	 * Shows el (nothing for null) titled name, with its first two levels open.
	 */
	public void displayTree(BxmlElement el, String name)
	{
		// Each call builds a new root. x_root must be reassigned so setSearchableText searches the
		// tree that is shown.
		x_root = new DefaultMutableTreeNode(name);
		x_model.setRoot(x_root);
		// A single space keeps the title line from collapsing when there is no name.
		x_title.setText(name == null ? " " : name);
		if (el == null)
			return;
		TransactionPreviewDialog.addNodeToTree(el, x_root, x_model);
		// The root is hidden, so opening it and each of its children opens the first two visible
		// levels.
		x_tree.expandPath(new TreePath(x_root));
		for (int i = 0; i < x_root.getChildCount(); i++)
			x_tree.expandPath(new TreePath(((DefaultMutableTreeNode) x_root.getChildAt(i)).getPath()));
	}

	/**
	 * Selects and shows the first node whose shown text contains text, ignoring case; returns
	 * whether one was found.
	 */
	public boolean setSearchableText(String text)
	{
		if (text == null || text.length() == 0)
			return false;
		// Both sides are lower-cased to get a case-insensitive contains.
		String low = text.toLowerCase();
		Enumeration en = x_root.preorderEnumeration();
		// The search always starts at the top, so repeated calls find the same first match.
		while (en.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			// The hidden root holds only the title.
			if (node == x_root)
				continue;
			String shown = StandardTreeKeyListener.getNodeText(x_tree, node, -1);
			if (shown != null && shown.toLowerCase().indexOf(low) != -1)
			{
				TreePath path = new TreePath(node.getPath());
				x_tree.setSelectionPath(path);
				x_tree.scrollPathToVisible(path);
				return true;
			}
		}
		return false;
	}
}
