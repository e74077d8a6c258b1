/*
 * Holds one parsed command: its tag id, the element that contains it, and its attributes. The
 * attributes are kept both in document order (x_attrVector) and keyed by tag id (x_attr) for
 * lookup by HttpPacketCommand.getCommandAttr.
 */
package com.gb.ap4.server.common;

import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Hashtable;
import java.util.Vector;

public class OneCommand{
  BxmlElement x_cmdBxml;
  int           x_cmdId;
  Vector<BxmlElement>  x_attrVector;
  Hashtable<Integer,Object> x_attr;

  public OneCommand(int cmdTag, BxmlElement cmdTagEl){
    x_cmdId  = cmdTag;
    x_attr = new Hashtable<Integer, Object>();
    x_attrVector = new Vector<BxmlElement>();
    // Keeps the parent of the command element, not the element itself.
    x_cmdBxml = cmdTagEl.getParent();
  }

  // attributes with binary data are stored as bytes, others as the element itself
  public OneCommand(BxmlElement cmdEl, BxmlElement attrEL)throws Exception{
    x_cmdBxml = cmdEl.getParent();
    x_cmdId = cmdEl.getTagId();
    // Capacity lets all children fit under the default 0.75 load factor without rehashing; for
    // example, 6 children give 6/0.75+1 = 9.
    x_attr = new Hashtable<Integer, Object>((int)(attrEL.getChildCount()/0.75+1));
    x_attrVector = new Vector<BxmlElement>();
    for (int i = 0; i < attrEL.getChildCount(); i++) {
      BxmlElement at = attrEL.getChildAt(i);
      x_attrVector.add(at);
      int id = at.getTagId();
      byte[] data = at.getDataAsBinary();
      if(data == null || data.length == 0){
        // A repeated tag id overwrites the earlier entry in x_attr, while both elements stay in
        // x_attrVector.
        x_attr.put(new Integer(id), at);
      }else{
        x_attr.put(new Integer(id), data);
      }
    }
  }

  public int getAttributeElementsCount() {
    return x_attrVector.size();
  }

  public BxmlElement getAttributeElement(int idx) {
    return x_attrVector.elementAt(idx);
  }

  public BxmlElement getCommandBxmlElement() {
    return x_cmdBxml;
  }

}
