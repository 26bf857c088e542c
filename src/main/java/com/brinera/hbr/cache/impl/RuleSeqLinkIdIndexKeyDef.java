/*
 * Key definition that builds a RuleSeqLinkIdIndexKey from a cached object by reading its element
 * id, sequence id and sequence index through the existing id key definitions; KEYDEF is unique and
 * NKEYDEF is not.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class RuleSeqLinkIdIndexKeyDef extends AbstractCachedObjectKeyDef {

  public static RuleSeqLinkIdIndexKeyDef KEYDEF = new RuleSeqLinkIdIndexKeyDef(true);
  public static RuleSeqLinkIdIndexKeyDef NKEYDEF = new RuleSeqLinkIdIndexKeyDef(false);

  public RuleSeqLinkIdIndexKeyDef(boolean isUnique) {
    super.setUnique(isUnique);
  }
  public boolean isValidKey(Object key) {
    return (key instanceof RuleSeqLinkIdIndexKey);
  }
  
  public Object createKey(Object obj) {
    int elemId = ElementIdKeyDef.KEYDEF.getID(obj);
    int seqId = SequenceIdKeyDef.KEYDEF.getID(obj);
    int seqIndex = SequenceIndexKeyDef.KEYDEF.getID(obj);

    // A negative element id or index, or a sequence id of zero or less, gives no key (null);
    // SequenceIndexKeyDef.getID returns -1 when it cannot read the index.
    if ((elemId < 0) || (seqId <= 0) || (seqIndex < 0))
      return null;

    return new RuleSeqLinkIdIndexKey(elemId,seqId, seqIndex);
  }
}
