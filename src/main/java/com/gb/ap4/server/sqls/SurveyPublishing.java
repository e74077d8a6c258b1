/*
 * Walks every screen of a DeviceSet depth-first, calling each FormObject's original control's
 * prepublishMapping with that object, so each parent is processed before its children.
 */
package com.gb.ap4.server.sqls;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import java.util.Iterator;

public class SurveyPublishing {
  public static void prepublishMapping(DeviceSet ds) {
    Iterator it = ds.getScreensIterator();
    while(it.hasNext()) {
      prepublishMapping((FormObject)it.next());
    }
  }
  
  static void prepublishMapping(FormObject fo) {
    
    Iterator it = fo.getChildsIterator();
    
    fo.getOriginalControl().prepublishMapping(fo);
    
    while(it.hasNext()) {
      prepublishMapping((FormObject)it.next());
    }
    
  }
}
