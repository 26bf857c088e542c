/*
 * Value key made of an element id, a sequence id and a sequence index, equal only when all three
 * ints match, and serializable.
 */
package com.brinera.hbr.cache.impl;

import java.io.Serializable;

public class RuleSeqLinkIdIndexKey implements Serializable {
  
  static final long serialVersionUID = -2010278416545337011L;
  
  public int elemId;
  public int seqId;
  public int seqIndex;  

  public RuleSeqLinkIdIndexKey(int elemId, int seqId, int seqIndex) {
    this.elemId = elemId;
    this.seqId = seqId;
    this.seqIndex = seqIndex;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj instanceof RuleSeqLinkIdIndexKey) {
      RuleSeqLinkIdIndexKey o = (RuleSeqLinkIdIndexKey)obj;
      return ((o.elemId == elemId) &&
              (o.seqId == seqId) &&
              (o.seqIndex == seqIndex));
    }
    return false;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(elemId).append(":").append(seqId).append(":").append(seqIndex);
    return buf.toString();
  }
  

  /**
   * Hashes the "elemId:seqId:seqIndex" text, so keys that are equal always hash alike; for example
   * (5, 7, 2) hashes the string "5:7:2".
   */
  public int hashCode() {
    return toString().hashCode();
  }

}
