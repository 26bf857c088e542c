/*
 * Key definition for a link's sequence index, wrapped as a SequenceIndexID;
 * RuleSeqLinkIdIndexKeyDef and RuleSeqLinkCache use its KEYDEF.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class SequenceIndexKeyDef extends AbstractCachedObjectIdKeyDef {

  public static SequenceIndexKeyDef KEYDEF = new SequenceIndexKeyDef(true);
  public static SequenceIndexKeyDef NKEYDEF = new SequenceIndexKeyDef(false);

  public SequenceIndexKeyDef(boolean isUnique) {
    super("getSequenceIndex", "sequenceIndex");
    super.setUnique(isUnique);
  }

  /**
   * Accepts the value as any Number or as numeric text, so 4 and "4" both give 4; null,
   * non-numeric text or any other type give -1.
   */
  public int getID(Object obj) {
    Object result = super.getObject(obj);
    if (result instanceof Number)
      return ((Number)result).intValue();
    else if (result instanceof String) {
      try {
        return Integer.parseInt((String)result);
      } catch (NumberFormatException err) {
      }
    }
    return -1;
  }

  public Object createKey(Object obj) {
    // Calls the superclass getID, not the override above, so a String index is not parsed here; a
    // negative id gives null.
    int id = super.getID(obj);
    if (id >= 0)
      return new SequenceIndexID(id);
    else
      return null;
  }

  public boolean isValidKey(Object key) {
    return (key instanceof SequenceIndexID);
  }
}
