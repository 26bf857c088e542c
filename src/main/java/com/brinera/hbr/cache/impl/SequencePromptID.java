/*
 * Holds the four ints that identify one sequence prompt link and compares them field by field, so
 * the value can act as a cache key. hashCode hashes the colon-joined form, e.g. "5:2:10:7", so
 * equal keys hash alike.
 */
package com.brinera.hbr.cache.impl;

import java.io.Serializable;

public class SequencePromptID implements Serializable {
  static final long serialVersionUID = -4994005205250802860L;
  
  public int seqId;
  public int seqIndex;
  public int ruleId;
  public int varId;
  
  public SequencePromptID() {
  }
  
  public SequencePromptID(int sid, int sidx, int rid, int vid) {
    seqId = sid;
    seqIndex = sidx;
    ruleId = rid;
    varId = vid;  
  } 

  /**
   * If the index text does not parse as an int, including when it is null, the exception is
   * ignored and seqIndex stays 0.
   */
  public SequencePromptID(int sid, String sidx, int rid, int vid) {
    seqId = sid;
    seqIndex = 0;
    ruleId = rid;
    varId = vid;  
    
    try {
      seqIndex = Integer.parseInt(sidx);
    } catch(Exception ignored) {}
  }
  
  
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    
    if(obj instanceof SequencePromptID) {
      SequencePromptID sid = (SequencePromptID)obj;
      return (sid.seqId == seqId &&
              sid.seqIndex == seqIndex &&
              sid.ruleId == ruleId &&
              sid.varId == varId);
    }
  
    return false;
  }

  public String toString() {
    return seqId + ":" + seqIndex + ":" + ruleId + ":" + varId;
  }

  public int hashCode() {
    return toString().hashCode();
  }

}
