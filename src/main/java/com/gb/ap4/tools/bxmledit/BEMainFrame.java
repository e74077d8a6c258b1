/*
 * Swing editor for binary BXML files. Opening a file parses it into a BxmlElement tree and mirrors
 * that tree in a JTree, where each node's user object is its BxmlElement and the top node holds
 * the File. Every toolbar action works on the selected node: it changes the BxmlElement in place
 * and then tells the DefaultTreeModel, so the element tree and the Swing tree have to be kept in
 * step. Save serializes the whole rootEl back to the opened file, Save Brunch writes the selected
 * element with its subtree, and Save Data writes only the selected element's raw value bytes.
 */
package com.gb.ap4.tools.bxmledit;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlParsingError;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.types.DateTime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class BEMainFrame extends JFrame {
	/**
	 * Set on each open; it is both the target of Save and the start directory of every file
	 * chooser.
	 */
	File x_lastFile; 

	/**
	 * Stays null until a file parses; Save does nothing while it is null.
	 */
	BxmlElement rootEl = null;
	/**
	 * Replaced by openNewDialog on every open; model, which bxmlTree displays, keeps pointing at
	 * whichever root was last passed to setRoot.
	 */
	DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	DefaultTreeModel model = new DefaultTreeModel(root);
	
  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JToolBar jToolBar = new JToolBar();
  JButton buttonChangeTag = new JButton("TAG");
  JButton buttonOpen = new JButton("Open");
  JButton buttonSave = new JButton("Save");
  JButton buttonSaveBrunch = new JButton("Save Brunch");
  JButton buttonCurrentTimestamp = new JButton("Current date/time");
  JButton buttonEditTimestamp = new JButton("Edit date/time");
  JButton buttonDeleteNode = new JButton("Delete");
  JButton buttonExpandValueAsBxml = new JButton("ExpandValueAsBxml");
  JButton buttonSaveData = new JButton("Save Data");
  JScrollPane jScrollPane1 = new JScrollPane();
  JTree bxmlTree = new JTree(model);

  //Construct the frame
  public BEMainFrame() {
    // Exceptions from jbInit are only printed, so the frame can still appear with part of its
    // components missing.
    try {
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(800, 600));
    this.setTitle("BXML Editor");
    jToolBar.setFloatable(false);
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenuFile);
    jMenuFile.add(jMenuFileExit);
    this.setJMenuBar(jMenuBar1);
    buttonOpen.setToolTipText("Open File");
    buttonSave.setToolTipText("Save File");
    buttonCurrentTimestamp.setToolTipText("Set timestampt to current time");
    buttonEditTimestamp.setToolTipText("Edit time");
    buttonDeleteNode.setToolTipText("Delete current node");
    buttonChangeTag.setToolTipText("Change Tag");
    
    // Each button delegates to a handler method of this class; the handlers read the current
    // selection themselves.
    buttonOpen.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonOpen_actionPerformed();}});
    buttonSave.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonSave_actionPerformed();}});
    buttonCurrentTimestamp.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonCurrentTImestamp_actionPerformed();}});
    buttonEditTimestamp.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonEditTimestamp_actionPerformed();}});
    buttonDeleteNode.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonDeleteNode_actionPerformed();}});
    buttonChangeTag.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonChangeTag_actionPerformed();}});
    buttonExpandValueAsBxml.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonExpandValueAsBxml_actionPerformed();}});
    buttonSaveBrunch.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonSaveBrunchPressed();}});
    buttonSaveData.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) { buttonSaveDataPressed();}});
    
    jToolBar.add(buttonOpen);
    jToolBar.add(buttonSave);
    jToolBar.add(buttonSaveBrunch);
    jToolBar.addSeparator();
    jToolBar.add(buttonDeleteNode);
    jToolBar.add(buttonChangeTag);
    jToolBar.add(buttonEditTimestamp);
    jToolBar.add(buttonCurrentTimestamp);
    jToolBar.add(buttonExpandValueAsBxml);
    jToolBar.add(buttonSaveData);
    
    contentPane.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(bxmlTree);

    contentPane.add(jToolBar, BorderLayout.NORTH);
    
    bxmlTree.setCellRenderer(new BxmlRenderer());
    
    bxmlTree.addKeyListener(new KeyListener() {
		
		public void keyTyped(KeyEvent e) {
		}
		
		public void keyReleased(KeyEvent e) {
		}
		
		// Enter or F2 on the tree opens the value editor for the selected node.
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F2)
				editValue();
		}
	});
	    bxmlTree.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {
			}
			
			public void mousePressed(MouseEvent e) {
				// A double click also opens the value editor; single clicks just leave selection
				// to the JTree.
				if (e.getClickCount() == 2)
					editValue();
			}
			
			public void mouseExited(MouseEvent e) {
			}
			
			public void mouseEntered(MouseEvent e) {
			}
			
			public void mouseClicked(MouseEvent e) {
			}
		});
  }
  // Saves the selected element and its subtree to a file
  protected void buttonSaveBrunchPressed() {
  	// The same guard is used in every node action: no selection returns, and so does the top node,
  	// whose user object is a File and not a BxmlElement.
  	TreePath tp = this.bxmlTree.getSelectionPath();
  	if (tp == null)
    	return;
  	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
  	if (!(node.getUserObject() instanceof BxmlElement))
  		return;
  	BxmlElement el = (BxmlElement)node.getUserObject();
  	JFileChooser jfc;
		if (x_lastFile != null) {
			jfc = new JFileChooser(x_lastFile.getParentFile());
		}
		else {
			jfc = new JFileChooser();
		}
		
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int rc = jfc.showSaveDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION)
			return;
		File f = jfc.getSelectedFile();
		try {
			FileOutputStream fos = new FileOutputStream(f);
			// Serializes the selected element and its subtree; saving here leaves x_lastFile
			// unchanged, so a later Save still writes to the opened file.
			byte[] data = el.getBinary(null).getRealData();
			fos.write(data);
			fos.flush();
			fos.close();
			
			JOptionPane.showMessageDialog(this, "Saved!");
		}
		catch(Exception ex) {
			JOptionPane.showMessageDialog(this, "Error saving file: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}

	//File | Exit action performed
  void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
  	System.exit(0);
  }
	
  void buttonOpen_actionPerformed() {
  	
  	JFileChooser jfc;
  	if (x_lastFile != null) {
  		jfc = new JFileChooser(x_lastFile.getParentFile());
  	}
  	else {
  		jfc = new JFileChooser();
  	}
  	
  	jfc.setMultiSelectionEnabled(false);
  	jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
  	
  	int rc = jfc.showOpenDialog(this);
  	// A cancelled dialog leaves the current tree and x_lastFile untouched.
  	if (rc == JFileChooser.APPROVE_OPTION) {
  		File f = jfc.getSelectedFile();
  		x_lastFile = f;
  		openNewDialog(f);
  	}
  }
  
  void buttonSave_actionPerformed() {
   	if (this.rootEl == null)
   		return;
   	try {
   		// Overwrites the opened file with the full serialized tree, including every edit made
   		// since opening.
   		FileOutputStream fos = new FileOutputStream(x_lastFile);
   		byte[] data = rootEl.getBinary(null).getRealData();
   		fos.write(data);
   		fos.flush();
   		fos.close();
   		
   		JOptionPane.showMessageDialog(this, "Saved!");
   	}
   	catch(Exception ex) {
   		JOptionPane.showMessageDialog(this, "Error saving file: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
   		ex.printStackTrace();
   	}
  }
  
  /**
   * If reading fails, rootEl becomes null, addNodeToTree adds nothing and the tree shows only the
   * File node.
   */
  void openNewDialog(File f) {
  	x_lastFile = f;
  	root = new DefaultMutableTreeNode(f);;
  	rootEl = readFile(f);
		addNodeToTree(rootEl, root);  		
		
  	model.setRoot(root);
  }
  
  /**
   * Builds Swing nodes recursively through the model. Each element's own counter caps it at 1000
   * shown children: the 1001st child makes ++count reach 1001 and ends the loop. Children past the
   * cap stay in the BxmlElement and are still written by Save.
   */
  void addNodeToTree(BxmlElement bxmlNode, DefaultMutableTreeNode parentNode) {
  	int count = 0;
  	
  	if (bxmlNode == null)
  		return;
  	DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(bxmlNode);
  	model.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
  	Iterator it = bxmlNode.getChildIterator();
  	while (it.hasNext()) {
  		BxmlElement child = (BxmlElement)it.next();
  		
  		if (++count > 1000)
  			break;
  		addNodeToTree(child, newNode);
  	}
  }
  
  /**
   * Read or parse errors show a dialog and return null instead of throwing.
   */
  BxmlElement readFile(File f) {
  	try {
  		FileInputStream fr = new FileInputStream(f);
  		byte[] data = new byte[fr.available()];
  		fr.read(data);
  		fr.close();
  		
  		return BxmlElement.parseBinary(data, 0, data.length);
  	}
  	catch(Exception ex) {
  		JOptionPane.showMessageDialog(this, "Error loading file: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  		ex.printStackTrace();
  	}
  	
  	return null;
  }

	/**
	 * Shows the value as a string decoded with the client conversion environment and writes the
	 * edited string back with the same environment; an element with no data starts from an empty
	 * string, and Cancel (null) leaves it as it was.
	 */
	void editValue() {
    TreePath tp = this.bxmlTree.getSelectionPath();
    if (tp == null)
    	return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
    if (!(node.getUserObject() instanceof BxmlElement))
    	return;
    BxmlElement el = (BxmlElement)node.getUserObject();
    String str = "";
    if (el.getDataSize() != 0)
    	str = el.getDataAsString(StrConversionEnv.SCE_CLIENT);
    Object obj = JOptionPane.showInputDialog(this, "Edit", "Edit", JOptionPane.INFORMATION_MESSAGE, null, null, str);
    if (obj != null) {
    	el.setData(StrConversionEnv.SCE_CLIENT.getBytes((String)obj));
    	// nodeChanged makes the tree repaint the node so the renderer shows the new value.
    	model.nodeChanged(node);
    }
  }
	
  void buttonCurrentTImestamp_actionPerformed() {
    TreePath tp = this.bxmlTree.getSelectionPath();
    if (tp == null)
    	return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
    if (!(node.getUserObject() instanceof BxmlElement))
    	return;
    BxmlElement el = (BxmlElement)node.getUserObject();
    // Replaces the element's data with the byte form of the current time, whatever the data held
    // before.
    DateTime dt = new DateTime(System.currentTimeMillis());
    el.setData(dt.getBytesData());
    model.nodeChanged(node);
  }

  void buttonDeleteNode_actionPerformed() {
    TreePath tp = this.bxmlTree.getSelectionPath();
    if (tp == null)
    	return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
    if (!(node.getUserObject() instanceof BxmlElement))
    	return;
    BxmlElement el = (BxmlElement)node.getUserObject();
    // The element is detached from its BXML parent first and then the Swing node is removed, so
    // both trees lose the same node.
    el.removeFromParent();
    model.removeNodeFromParent(node);
  }
  
  void buttonChangeTag_actionPerformed() {
    TreePath tp = this.bxmlTree.getSelectionPath();
    if (tp == null)
    	return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
    if (!(node.getUserObject() instanceof BxmlElement))
    	return;
    BxmlElement el = (BxmlElement)node.getUserObject();

    Object c = JOptionPane.showInputDialog(this, "Input new tag", "TAG", JOptionPane.ERROR_MESSAGE);
    if (c != null) {
    	try {
    		// Only decimal integers are accepted; input such as "12a" throws, the empty catch
    		// swallows it and the tag stays unchanged.
    		int newTag = Integer.parseInt((String)c);
    		el.setTagId(newTag);
    		model.nodeChanged(node);
    	}
    	catch(Exception ex) {
    	}
    }

    
  }

  String[] getAlloweTags() {
  	Vector v = new Vector();
  	for (int i = 0; i < 10000; i++) {
  		String val = BxmlC.getTag(i);
  		if (val != null)
  			v.add(val);
  	}
  	String[] ret = new String[v.size()];
  	for (int i = 0 ; i < v.size(); i++)
  		ret[i] = (String)v.elementAt(i);
  	
  	return ret;
  }
  
  void buttonEditTimestamp_actionPerformed() {
    TreePath tp = this.bxmlTree.getSelectionPath();
    if (tp == null)
    	return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
    if (!(node.getUserObject() instanceof BxmlElement))
    	return;
    BxmlElement el = (BxmlElement)node.getUserObject();
    // Decodes the current data as a DateTime to prefill the dialog with its formatted text.
    DateTime dt = new DateTime(el.getDataAsBinary());
    String str = JOptionPane.showInputDialog("DateTime (mm/dd/yyyy HH:mm:ss.sss", TimeUtil.getDateTimeString(dt.getTime()));
    if (str != null) {
    	// Input that fails to parse stores DateTime.NO_DATETIME and does not keep the old value;
    	// only Cancel keeps it.
    	dt = DateTime.NO_DATETIME;
    	try {
    		Date dtdt = TimeUtil.parseFullDateTimeString(str);
    		dt = new DateTime(dtdt.getTime());
    	}
    	catch(Exception ex) {
    		dt = DateTime.NO_DATETIME;
    	}
	    el.setData(dt.getBytesData());
	    model.nodeChanged(node);
    }
  }

  void buttonExpandValueAsBxml_actionPerformed() {
    TreePath tp = this.bxmlTree.getSelectionPath();
    if (tp == null)
    	return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
    if (!(node.getUserObject() instanceof BxmlElement))
    	return;
    BxmlElement el = (BxmlElement)node.getUserObject();
    // Null data returns at once, and data that fails to parse as BXML returns silently.
    byte[] data = el.getDataAsBinary();
    if (data == null)
    	return;
    BxmlElement elNew = null;
		try {
			elNew = BxmlElement.parseBinary(data, 0, data.length);
		} catch (BxmlParsingError ex) {
			return;
		}
    // The parsed element is added only to the Swing tree as a child of the node; el itself and its
    // data bytes are not changed, so edits to this copy do not reach the data of el.
    addNodeToTree(elNew, node);
  }
  
  void buttonSaveDataPressed( ) {
  	TreePath tp = this.bxmlTree.getSelectionPath();
  	if (tp == null)
    	return;
  	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
  	if (!(node.getUserObject() instanceof BxmlElement))
  		return;
  	BxmlElement el = (BxmlElement)node.getUserObject();
  	byte[]  data = el.getDataAsBinary();
  	JFileChooser jfc;
		if (x_lastFile != null) {
			jfc = new JFileChooser(x_lastFile.getParentFile());
		}
		else {
			jfc = new JFileChooser();
		}
		
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int rc = jfc.showSaveDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION)
			return;
		File f = jfc.getSelectedFile();
		// FileUtil.saveFile reports success as a boolean, so the result is shown in a message
		// instead of an exception dialog.
		boolean isok = FileUtil.saveFile(f, data);
		if (isok)
			JOptionPane.showMessageDialog(this, "Saved");
		else
			JOptionPane.showMessageDialog(this, "Not Saved");
  }
}
