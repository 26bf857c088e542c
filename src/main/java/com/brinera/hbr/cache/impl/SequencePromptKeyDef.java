/*
 * Builds SequencePromptID keys from a cached object by reading its sequence id, sequence index,
 * rule id and variable id through the matching key definitions. KEYDEF marks the key as unique and
 * NKEYDEF as non-unique, and only SequencePromptID values are accepted as keys.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class SequencePromptKeyDef extends AbstractCachedObjectKeyDef {

  public static SequencePromptKeyDef KEYDEF = new SequencePromptKeyDef(true);
  public static SequencePromptKeyDef NKEYDEF = new SequencePromptKeyDef(false);
  
  public SequencePromptKeyDef(boolean unique) {
    super.setUnique(unique);
  }

  public Object createKey(Object obj) {
    int seqID = SequenceIdKeyDef.KEYDEF.getID(obj);
    int seqIdx = SequenceIndexKeyDef.KEYDEF.getID(obj);
    int ruleID = RuleIdKeyDef.KEYDEF.getID(obj);
    int varID = VariableIdKeyDef.KEYDEF.getID(obj);
    
    return new SequencePromptID(seqID, seqIdx, ruleID, varID);
  }
  

  public boolean isValidKey(Object key) {
    return key instanceof SequencePromptID;
  }
  
}
