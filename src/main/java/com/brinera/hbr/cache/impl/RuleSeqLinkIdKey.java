/*
 * LongId key pairing two ints; the no-argument constructor gives (0, 0).
 */
package com.brinera.hbr.cache.impl;

public class RuleSeqLinkIdKey extends LongId {

  static final long serialVersionUID = 2885031215300953565L;

  public RuleSeqLinkIdKey() {
    super(0,0);
  }
  
  public RuleSeqLinkIdKey(int id1, int id2) {
    super(id1,id2);
  }

}
