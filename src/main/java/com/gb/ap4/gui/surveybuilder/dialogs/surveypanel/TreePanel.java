package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of a survey panel: the device set at the root, its screens below and each screen's
 * controls nested as in the survey. Every form object keeps its own node (getTreeNode).
 */
public class TreePanel extends JPanel
{
	MainSurveyPanel x_msp;
	DefaultMutableTreeNode x_root;
	DefaultTreeModel x_model;
	JTree x_tree;

	public TreePanel(MainSurveyPanel msp)
	{
		super(new BorderLayout());
		x_msp = msp;
		DeviceSet ds = msp.getDeviceSet();
		// The root holds only the layout's display name, not a form object.
		x_root = new DefaultMutableTreeNode(ds.getDeviceLayout().getDisplayName());
		for (Iterator it = ds.getScreensIterator(); it.hasNext();)
			x_root.add(createNodes((FormObject) it.next()));
		x_model = new DefaultTreeModel(x_root);
		x_tree = new JTree(x_model);
		add(new JScrollPane(x_tree), BorderLayout.CENTER);
	}

	DefaultMutableTreeNode createNodes(FormObject fo)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(fo);
		// Each form object keeps its node, so it can be found later without searching the tree.
		fo.setTreeNode(node);
		for (Iterator it = fo.getChildsIterator(); it.hasNext();)
			node.add(createNodes((FormObject) it.next()));
		return node;
	}

	public void addNewScreen(FormObject scr, int idx)
	{
		// idx must be the screen's position in the device set, which is also its position under
		// the root.
		x_model.insertNodeInto(createNodes(scr), x_root, idx);
	}

	/**
	 * Adds child's node, with the nodes of its own children, at position idx under parent's node.
	 */
	public void addNewControl(FormObject child, FormObject parent, int idx)
	{
		DefaultMutableTreeNode parNode = parent.getTreeNode();
		if (parNode == null)
			return;
		// A parent without a node gets no child node. The index is capped, so idx 5 under a node
		// with 3 children inserts at 3.
		x_model.insertNodeInto(createNodes(child), parNode, Math.min(idx, parNode.getChildCount()));
	}

	public void removeControl(FormObject fo)
	{
		DefaultMutableTreeNode node = fo.getTreeNode();
		if (node != null && node.getParent() != null)
			x_model.removeNodeFromParent(node);
		// Removing the node takes the children's nodes with it, but only fo's own reference is
		// cleared. Its children keep theirs.
		fo.setTreeNode(null);
	}

	public void nodeChanged(FormObject fo)
	{
		if (fo.getTreeNode() != null)
			x_model.nodeChanged(fo.getTreeNode());
	}

	public void selectNode(FormObject fo)
	{
		if (fo != null && fo.getTreeNode() != null)
			x_tree.setSelectionPath(new TreePath(fo.getTreeNode().getPath()));
		else
			x_tree.clearSelection();
	}
}
