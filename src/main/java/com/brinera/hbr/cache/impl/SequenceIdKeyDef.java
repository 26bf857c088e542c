/*
 * Key definition built with the names getSequenceID and sequenceID, wrapping the id it reads from
 * an object as a SequenceID.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class SequenceIdKeyDef extends AbstractCachedObjectIdKeyDef {

  public static SequenceIdKeyDef KEYDEF = new SequenceIdKeyDef(true);
  public static SequenceIdKeyDef NKEYDEF = new SequenceIdKeyDef(false);


  public SequenceIdKeyDef(boolean isUnique) {
    super("getSequenceID","sequenceID");
    super.setUnique(isUnique);
  }

  public Object createKey(Object obj)
  {
    int sequenceID = super.getID(obj);
    // Ids of zero or more get a key; a negative id such as -1 gives null.
    if (sequenceID >= 0) {
      return new SequenceID(sequenceID);
    }
    else {
      return null;
    }
  }

  public boolean isValidKey(Object key)
  {
    return  (key instanceof SequenceID);
  }
  
}
