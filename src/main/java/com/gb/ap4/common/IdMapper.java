/*
 * Records pairs of old and new integer ids, each with an optional attached object, and looks them
 * up from either side. Each pair is held in one holder that is stored in two Hashtables, one keyed
 * by old id and one by new id.
 */
package com.gb.ap4.common;

import java.util.Hashtable;

public class IdMapper
{
  Hashtable oldId2newId;
  Hashtable newId2oldId;

  public IdMapper()
  {
    oldId2newId = new Hashtable();
    newId2oldId = new Hashtable();
  }

  public void addMap(int oldId, int newId)
  {
    addMap(oldId, newId, null);
  }

  public void addMap(int oldId, int newId, Object userObj)
  {
    IdMapHolder imh = new IdMapHolder(oldId, newId, userObj);
    // Re-mapping an id that is already present replaces its holder in that table only, so the
    // other table can keep the earlier partner.
    oldId2newId.put(new Integer(oldId), imh);
    newId2oldId.put(new Integer(newId), imh);
  }

  public int getNewId(int oldId)
  {
    IdMapHolder imh = (IdMapHolder)oldId2newId.get(new Integer(oldId));
    if ( imh == null ) {
      // -1 signals that no mapping exists for the id.
      return -1;
    } else {
      return imh.x_newId;
    }
  }

  public int getOldId(int newId)
  {
    IdMapHolder imh = (IdMapHolder)newId2oldId.get(new Integer(newId));
    if ( imh == null ) {
      return -1;
    } else {
      return imh.x_oldId;
    }
  }

  public Object getObjectByOldId(int oldId)
  {
    IdMapHolder imh = (IdMapHolder)oldId2newId.get(new Integer(oldId));
    if ( imh == null ) {
      return null;
    } else {
      return imh.x_userObj;
    }
  }

  public Object getObjectByNewId(int newId)
  {
    IdMapHolder imh = (IdMapHolder)newId2oldId.get(new Integer(newId));
    if ( imh == null ) {
      return null;
    } else {
      return imh.x_userObj;
    }
  }

  private class IdMapHolder 
  {
    int x_oldId;
    int x_newId;
    Object x_userObj;
 
    public IdMapHolder(int oldId, int newId, Object userObj)
    {
      x_oldId = oldId;
      x_newId = newId;
      x_userObj = userObj;
    }
  }
}
