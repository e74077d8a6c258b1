/*
 * Shows two BXML element trees side by side in a split pane, inbound on the left and outbound on
 * the right. populateData fills each tree model by walking a BxmlElement recursively through
 * addNodeToTree, which also parses the data of some leaf elements as nested BXML and hangs the
 * result beneath them. The cell renderer and the JIDE type-ahead searchables both get node text
 * from convertToString, so what is drawn and what is searched match. After construction,
 * populateData supplies the data and setSplitLocation places the divider.
 */
package com.gb.ap4.gui.manager.dialogs;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.common.StandardTreeKeyListener;
import com.jidesoft.swing.TreeSearchable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TransactionPreviewDialog  extends JDialog {

   /**
    * Upper bound, in characters, on the data text shown for a node and, in bytes, on the data that
    * getHex dumps.
    */
   static final int MAXTEXTSIZE = 128;
   
    /**
     * Empty placeholder roots; populateData builds labelled roots and installs them with setRoot
     * on these same models, so the trees keep their models.
     */
    DefaultMutableTreeNode x_rootIn = new DefaultMutableTreeNode();
    DefaultTreeModel x_modelIn = new DefaultTreeModel(x_rootIn);

    DefaultMutableTreeNode x_rootOut = new DefaultMutableTreeNode();
    DefaultTreeModel x_modelOut = new DefaultTreeModel(x_rootOut);


    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Returning null switches off JTree's own prefix navigation on typed keys, leaving type-ahead
     * to the TreeSearchable installed in jbInit.
     */
    JTree bxmlTreeIn = new JTree(x_modelIn){
      @Override
      public TreePath getNextMatch(String prefix, int startingRow,
                                   Position.Bias bias) {
        return null;
      }
    };
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JTree bxmlTreeOut = new JTree(x_modelOut){
      @Override
      public TreePath getNextMatch(String prefix, int startingRow,
                                   Position.Bias bias) {
        return null;
      }
    };
    


    /**
     * Any exception from building the layout is only printed, so construction itself never fails
     * because of it.
     */
    public TransactionPreviewDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        try {
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {

      panel1.setLayout(borderLayout1);

      getContentPane().add(panel1);

      panel1.add(jSplitPane1, BorderLayout.CENTER);

      jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
      jSplitPane1.add(jScrollPane2, JSplitPane.RIGHT);

      jScrollPane2.getViewport().add(bxmlTreeOut, null);

      panel1.add(jPanel1, BorderLayout.NORTH);
      jScrollPane1.getViewport().add(bxmlTreeIn, null);

      bxmlTreeIn.setCellRenderer(new BxmlRenderer());
      bxmlTreeOut.setCellRenderer(new BxmlRenderer());

      StandardTreeKeyListener.install(bxmlTreeIn);
      StandardTreeKeyListener.install(bxmlTreeOut);
      
      TreeSearchable ts = new TreeSearchable(bxmlTreeIn) {
        protected String convertElementToString(Object object) {
          return convertToString(object);
        }
      };
      // Recursive searching also looks into nodes that are not expanded.
      ts.setRecursive(true);
      
      ts = new TreeSearchable(bxmlTreeOut) {
        protected String convertElementToString(Object object) {
          return convertToString(object);
        }
      };
      ts.setRecursive(true);
   
    }

    /**
     * Each call starts new roots, so earlier content is dropped, and each element becomes its
     * root's single child. A null element leaves that root bare, e.g. populateData(null, el) shows
     * an empty Inbound root.
     */
    public void populateData(BxmlElement elIn, BxmlElement elOut){

        x_rootIn = new DefaultMutableTreeNode("Inbound");
        addNodeToTree(elIn, x_rootIn, x_modelIn);
        x_modelIn.setRoot(x_rootIn);

        x_rootOut = new DefaultMutableTreeNode("Outbound");
        addNodeToTree(elOut, x_rootOut, x_modelOut);
        x_modelOut.setRoot(x_rootOut);

    }

    /**
     * Depth-first: the element becomes a node that holds it as user object, appended after the
     * parent's existing children, and its children follow in iterator order. Inserting through the
     * model keeps tree listeners informed. Null input adds nothing.
     */
    public static void addNodeToTree(BxmlElement bxmlNode,
                                     DefaultMutableTreeNode parentNode,
                                     DefaultTreeModel model){
      if (bxmlNode == null) return;
      DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(bxmlNode);
      model.insertNodeInto(newNode, parentNode, parentNode.getChildCount());

      Iterator it = bxmlNode.getChildIterator();
      while (it.hasNext()) {
        BxmlElement child = (BxmlElement) it.next();
        addNodeToTree(child, newNode, model);
      }
      // A childless element with tag id 0x44, some data and a parent with tag id 0x0359 has its
      // bytes parsed as a BXML element, added as its child; if parsing throws, the leaf stays as
      // it is.
      if (bxmlNode.getChildCount() == 0 && bxmlNode.getTagId() == 0x44 && bxmlNode.getDataSize() > 0) {
        BxmlElement tmpParent = bxmlNode.getParent();
        if (tmpParent != null && tmpParent.getTagId() == 0x0359){
          try {
            BxmlElement rowdata = BxmlElement.parseBinary(bxmlNode.getDataAsBinary(), 0, bxmlNode.getDataSize());
            addNodeToTree(rowdata, newNode, model);
          } catch (Exception ex) {
            // skip!!
          }
        }

      }
    }


    /**
     * Takes either a TreePath, as the searchables pass, or a node's user object, as the renderer
     * passes. Non-BXML objects such as the Inbound label give their toString, and null gives null.
     * An element with data "abc" yields its tag text, three spaces and ' abc ', with no hex
     * because the bytes are printable.
     */
    static String convertToString(Object obj){
      String text = "";
      String textData = "";

      if (obj instanceof TreePath){
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((TreePath)obj).getLastPathComponent();
        obj = node.getUserObject();
      }

      if (obj != null && obj instanceof BxmlElement){

        BxmlElement el = (BxmlElement) obj;
        text = BxmlC.getTag(el.getTagId());
        if (el.getDataSize() != 0) {

          textData = el.getDataAsString(StrConversionEnv.SCE_CLIENT);
          if (textData == null) textData = "   \' << NULL >> \'";
          if (textData.length() > MAXTEXTSIZE) textData = textData.substring(0, MAXTEXTSIZE);

          text = text
                  + "   \' " + textData + " \'";

          text += getHex(el.getDataAsBinary());
        }
      } else {
        if (obj == null) return null;
        text = obj.toString();

      }

      return text;
    }

    /**
     * Returns an empty string for null or empty data, or when each of the first 128 bytes lies in
     * 0x20 to 0x7e; bytes at 0x80 and above are negative in Java, so the first test catches them.
     * Otherwise all those bytes are dumped as two-digit uppercase hex, e.g. {0x41, 0x0A} gives "
     * [ 41 0A  ]".
     */
    static String getHex(byte[] data){
      boolean hexReq = false;
      String tmp;

      if (data == null || data.length == 0) return "";
      int len = data.length;
      StringBuffer sb = new StringBuffer(len * 3);

      if (len > MAXTEXTSIZE) len = MAXTEXTSIZE;

      for (int i = 0; i < len; i++) {
        if (data[i] < 0x20 || data[i] > 0x7e) {
          hexReq = true;
          break;
        }
      }

      if (!hexReq) return "";

      for (int i = 0; i < len; i++) {
        // Masking with 0xff maps a negative byte to 0 to 255, so -1 prints as FF rather than a
        // sign-extended value.
        tmp = Integer.toHexString(data[i] & 0xff).toUpperCase();
        if (tmp.length() == 1) sb.append('0');
        sb.append(tmp);
        sb.append(' ');
      }

      return "   [ " + sb.toString() + " ]";
    }



    public void setSplitLocation(int pos){
      jSplitPane1.setDividerLocation(pos);
    }

    /**
     * Keeps the default renderer's icons and selection colours and replaces only the label text.
     * The cast of value relies on every node being a DefaultMutableTreeNode, as populateData and
     * addNodeToTree create them.
     */
    public static class BxmlRenderer extends DefaultTreeCellRenderer {
      @Override
      public Component getTreeCellRendererComponent(JTree tree,
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int row,
                                                    boolean hasFocus) {
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded,
                leaf, row,
                hasFocus);
        if (!(ret instanceof JLabel)) return ret;
        JLabel lbl = (JLabel) ret;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object obj = node.getUserObject();
        lbl.setText(convertToString(obj));
        return lbl;
      }
    }


}
