/*
 * Orders Integer keys in ascending order of the Integer position each maps to in the caller's map,
 * which is kept by reference, so later changes to it alter the ordering.
 */
package com.gb.ap4.types;

import java.util.Comparator;
import java.util.HashMap;

class CommonPropertyComparator implements Comparator {

  HashMap x_positions;

  public CommonPropertyComparator( HashMap positions ) {
    x_positions = positions;
  }


  @Override
  public int compare( Object o1, Object o2 ) {
    Integer k1 = (Integer)o1; 
    Integer k2 = (Integer)o2; 

    Integer pos1 = (Integer)x_positions.get(k1);
    Integer pos2 = (Integer)x_positions.get(k2);

    // ascending order
    return pos1.intValue() - pos2.intValue();
  }

}
