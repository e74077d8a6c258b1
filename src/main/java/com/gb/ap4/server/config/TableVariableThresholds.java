/*
 * Holds a row count paired with a threshold, built from "rows,threshold" text, from two ints or
 * from a Bxml element, and written back to Bxml by getBxml. As a Comparator it orders instances by
 * ascending row count.
 */
package com.gb.ap4.server.config;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Comparator;

public class TableVariableThresholds implements Comparator {

   int x_rowCount;
   int x_threshold;

   /**
    * @param val something like 1000,85 - 1000 - number of rows, 85 - threshold
    */
   public TableVariableThresholds(String val) throws Exception {
      // "1000, 85" gives 1000 and 85 after trimming; a missing comma makes indexOf return -1 so
      // substring throws, and non-numeric parts throw NumberFormatException.
      x_rowCount = Integer.parseInt(val.substring(0, val.indexOf(',')).trim());
      x_threshold = Integer.parseInt(val.substring(val.indexOf(',') + 1).trim());
   }

   public TableVariableThresholds(int rowCount, int threshold) {
      x_rowCount = rowCount;
      x_threshold = threshold;
   }

   public TableVariableThresholds(BxmlElement el, StrConversionEnv env) {
      x_rowCount = el.getElementDataAsInteger(996, 0, env);
      x_threshold = el.getElementDataAsInteger(997, 0, env);
   }

   public BxmlElement getBxml(StrConversionEnv env) {
      // Tags 995, 996 and 997 must match the ones read by the Bxml constructor so that an element
      // written here can be read back.
      BxmlElement ret = new BxmlElement(995);
      ret.addChild(996, x_rowCount, env);
      ret.addChild(997, x_threshold, env);
      return ret;
   }

   public int getRowCount() {
      return x_rowCount;
   }

   public int getThreshold() {
      return x_threshold;
   }

   public int compare(Object o1, Object o2) {
      TableVariableThresholds t1 = (TableVariableThresholds) o1;
      TableVariableThresholds t2 = (TableVariableThresholds) o2;

      // Negative when t1 has fewer rows, so sorting puts the smallest row count first.
      return t1.x_rowCount - t2.x_rowCount;
   }

   public boolean equals(Object obj) {
      return false;
   }

}
