/*
 * Renders each tree node that wraps a BxmlElement as a label showing the element's tag name, then
 * its data in quotes, then a hex dump when the data holds non-printable bytes.
 * getTreeCellRendererComponent takes the label prepared by the default renderer and only replaces
 * its text. getDataAsString picks date/time or client string conversion by tag id, truncates the
 * text and appends getHex output. Nodes whose user object is not a BxmlElement keep the default
 * text.
 */
package com.gb.ap4.tools.bxmledit;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.types.DateTime;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BxmlRenderer extends DefaultTreeCellRenderer {

  /**
   * Caps both the characters of shown text and the number of bytes scanned and dumped as hex, so a
   * large element cannot produce a huge label.
   */
  static final int MAXTEXTSIZE = 128;// data size allowed 2 output


  public BxmlRenderer() {
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,boolean sel, boolean expanded, boolean leaf, int row,boolean hasFocus) {

    // Call the superclass to get the renderer component
    Component ret = super.getTreeCellRendererComponent(tree, value, sel,expanded, leaf, row,hasFocus);

    // Any non-label component from the default renderer is passed through unchanged.
    if (!(ret instanceof JLabel))
      return ret;

    // Cast to our actual type
    JLabel lbl = (JLabel) ret;

    // Get the user object associated with this cell
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    Object obj = node.getUserObject();

    if (obj != null && (obj instanceof BxmlElement)) {

      BxmlElement el = (BxmlElement) obj;

      String text = BxmlC.getTag(el.getTagId());

      // Null means the element has no data, and the label then shows the tag name alone.
      String textData = getDataAsString(el);
      if (textData != null) {
        text += "    '" + textData + "'";
      }

      lbl.setText(text);
    }

    return lbl;
  }

  /**
   * Returns null for null or empty data, and also when all of the first MAXTEXTSIZE bytes are
   * printable. Example: bytes 0x41, 0x0A give "   [ 41 0A  ]", because 0x0A is below a space.
   */
  String getHex(byte[] data) {

    boolean hexReq = false;
    if (data == null || data.length == 0) {
      return null;
    }

    int len = data.length;
    StringBuffer sb = new StringBuffer(len * 3);
    if (len > MAXTEXTSIZE) {
      len = MAXTEXTSIZE;
    }

    for (int i = 0; i < len; i++) {
      // Java bytes are signed, so values 128 to 255 are negative and fail the space check; they
      // count as non-printable too.
      if (data[i] < ' ' || data[i] > (byte) 126) {
        hexReq = true;
        break;
      }
    }
    if (!hexReq) {
      return null;
    }

    for (int i = 0; i < len; i++) {
      // Masking with 0xFF maps a signed byte to 0..255, so -1 prints as "FF" rather than
      // "FFFFFFFF".
      String tmp = Integer.toHexString(data[i] & 0xFF).toUpperCase();

      // Pads single hex digits, e.g. 0x0A gives "A", which becomes "0A".
      if (tmp.length() == 1) {
        sb.append('0');
      }
      sb.append(tmp);
      sb.append(' ');
    }
    return "   [ " + sb.toString() + " ]";
  }

  /**
   * Returns null for an element with no data, and "<< NULL >>" when conversion yields null.
   */
  String getDataAsString(BxmlElement el) {

    String ret = "<< NULL >>";
    if (el.getDataSize() == 0) {
      return null;
    }

    String textData;

    // these tags carry binary date/time values
    if (el.getTagId()==307
        || el.getTagId()==308 
        || el.getTagId()==312 
        || el.getTagId()==74 
        || el.getTagId()==76 
        || el.getTagId()==453 ) {
      textData = getConvertedDateTime(el);
    } else {

      textData = el.getDataAsString(StrConversionEnv.SCE_CLIENT);
    }
    
    if (textData == null) {
      return ret;
    }

    if (textData.length() > MAXTEXTSIZE) {
      textData = textData.substring(0, MAXTEXTSIZE);
    }

    ret = textData;

    // The hex check runs on the raw bytes even for date tags, so binary date values also get a
    // dump.
    String hexData = getHex(el.getDataAsBinary());
    if (hexData != null) {
      ret += "    "+hexData;
    }

    return ret;
  }

  /**
   * Turns the raw bytes into a DateTime; the no-datetime marker shows as "<No datetime>", and
   * anything else is formatted by TimeUtil.
   */
  String getConvertedDateTime(BxmlElement el){
    DateTime dt = new DateTime(el.getDataAsBinary());
    if(dt.isNoDateTime()){
      return "<No datetime>";
    }
    
    return TimeUtil.getDateTimeString(dt.getTime());
  }
}
