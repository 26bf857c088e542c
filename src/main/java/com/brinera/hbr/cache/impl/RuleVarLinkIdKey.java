/*
 * LongId key whose constructor takes the variable id first but stores the rule id as ID1.
 */
package com.brinera.hbr.cache.impl;

public class RuleVarLinkIdKey extends LongId {

  static final long serialVersionUID = -9126315288514959574L;

  public RuleVarLinkIdKey() {
    super(0,0);
  }
  
  public RuleVarLinkIdKey(int variableID, int ruleID) {
    super(ruleID, variableID);
  }

}
