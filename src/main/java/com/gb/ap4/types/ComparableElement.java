package com.gb.ap4.types;

public interface ComparableElement {

  public int getId();

  public void setId(int id);


  /**
  *
  * Compare this element with a new element.
  *
  * Note that this must be able to compare with null!
  */
  public boolean isChanged( ComparableElement newComp );

}
