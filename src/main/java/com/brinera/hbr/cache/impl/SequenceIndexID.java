/*
 * IDKey for a link's position within a sequence; RuleSeqLinkCache.sortBySeqIndex compares these
 * numerically.
 */
package com.brinera.hbr.cache.impl;

public class SequenceIndexID extends IDKey {

  static final long serialVersionUID = 2015488564214669047L;

  public SequenceIndexID() {
  }
  
  public SequenceIndexID(int id) {
    super(id);
  }

  public SequenceIndexID(String str) {
    super(0);
    try {
      // Text that does not parse as an int leaves the id at 0, so "x" gives 0.
      this.id = Integer.parseInt(str);
    } catch (Exception err) {
    }
  }
  
}
