/*
 * Turns key presses on one tree into tree operations: plus/minus (main keyboard or keypad) expand
 * or collapse the lead selected path, '*' expands that path's whole subtree, and Ctrl+C puts every
 * selected row's displayed text on the system clipboard. install attaches one listener per tree.
 * Each key press reads the current selection again, so the listener keeps no state besides the
 * tree it serves.
 */
package com.gb.ap4.gui.common;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The usual tree keys: '+' expands the selected node, '-' collapses it, '*' expands everything
 * below it, Ctrl+C copies the selected rows' text.
 */
public class StandardTreeKeyListener extends KeyAdapter
{
	private JTree x_tree;

	StandardTreeKeyListener(JTree tree)
	{
		x_tree = tree;
	}

	public static void install(JTree tree)
	{
		tree.addKeyListener(new StandardTreeKeyListener(tree));
	}

	public void keyPressed(KeyEvent e)
	{
		TreePath path = x_tree.getSelectionPath();
		// Tested before the null-path return; copySelection does its own null check on the whole
		// selection.
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C)
		{
			copySelection();
			e.consume();
			return;
		}
		if (path == null)
			return;
		switch (e.getKeyCode())
		{
			// Keypad and main-keyboard keys share each case; consuming the event keeps the tree's
			// own key bindings from handling the same key again.
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_PLUS:
				x_tree.expandPath(path);
				e.consume();
				break;
			case KeyEvent.VK_SUBTRACT:
			case KeyEvent.VK_MINUS:
				x_tree.collapsePath(path);
				e.consume();
				break;
			case KeyEvent.VK_MULTIPLY:
				expandAll(path);
				e.consume();
				break;
		}
	}

	/**
	 * Depth first: every child subtree is expanded before the node itself, so a node with three
	 * children makes three recursive calls before its own expandPath.
	 */
	public void expandAll(TreePath path)
	{
		TreeModel model = x_tree.getModel();
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++)
			expandAll(path.pathByAddingChild(model.getChild(node, i)));
		x_tree.expandPath(path);
	}

	/** The text the tree's renderer shows for the node. */
	public static String getNodeText(JTree tree, Object node, int row)
	{
		// The node is rendered as unselected, collapsed and unfocused, with leaf taken from the
		// model; a renderer that is not a JLabel falls back to the node's toString.
		java.awt.Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false,
				false, tree.getModel().isLeaf(node), row, false);
		if (c instanceof javax.swing.JLabel)
			return ((javax.swing.JLabel) c).getText();
		return String.valueOf(node);
	}

	void copySelection()
	{
		TreePath[] paths = x_tree.getSelectionPaths();
		if (paths == null)
			return;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < paths.length; i++)
		{
			// A path that is not currently shown gives row -1, which is passed to the renderer as
			// it is.
			int row = x_tree.getRowForPath(paths[i]);
			Object node = paths[i].getLastPathComponent();
			buf.append(getNodeText(x_tree, node, row));
			buf.append('\n');
		}
		try
		{
			// A null owner is passed; any exception from the clipboard is swallowed, so the copy
			// then has no effect.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(buf.toString()), null);
		}
		catch (Exception ex)
		{
		}
	}
}
