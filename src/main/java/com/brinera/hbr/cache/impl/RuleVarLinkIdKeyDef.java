/*
 * Key definition keying a RuleVariableLinkBean by a RuleVarLinkIdKey; passing variable id then
 * rule id puts the rule id in ID1. Any other object gets a null key.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class RuleVarLinkIdKeyDef extends AbstractCachedObjectKeyDef {

  public static RuleVarLinkIdKeyDef IDKEYDEF = new RuleVarLinkIdKeyDef();

  public RuleVarLinkIdKeyDef() {
  }

  public boolean isValidKey(Object key) {
    return (key instanceof RuleVarLinkIdKey);
  }

  public Object createKey(Object obj) {
    if (obj instanceof RuleVariableLinkBean) {
      RuleVariableLinkBean link = (RuleVariableLinkBean)obj;
      return new RuleVarLinkIdKey(link.getVariableID(), link.getRuleID());
    }
    return null;
  }
}
