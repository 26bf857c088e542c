/*
 * Key definition that keys a DBRuleSeqLink by the pair (element id, sequence id) as a
 * RuleSeqLinkIdKey; KEYDEF marks its index unique, NKEYDEF non-unique.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;
import com.brinera.hbr.db.DBRuleSeqLink;

public class RuleSeqLinkIdKeyDef extends AbstractCachedObjectKeyDef {

  public static RuleSeqLinkIdKeyDef KEYDEF = new RuleSeqLinkIdKeyDef(true);
  public static RuleSeqLinkIdKeyDef NKEYDEF = new RuleSeqLinkIdKeyDef(false);

  public RuleSeqLinkIdKeyDef(boolean isUnique) {
    super.setUnique(isUnique);
  }

  public boolean isValidKey(Object key) {
    return (key instanceof RuleSeqLinkIdKey);
  }

  public Object createKey(Object obj) {
    if (obj instanceof DBRuleSeqLink) {
      DBRuleSeqLink link = (DBRuleSeqLink)obj;
      
      return new RuleSeqLinkIdKey(link.getElementID(),
                                  link.getSequenceID());
    }

    // Any object that is not a DBRuleSeqLink gets no key.
    return null;
  }

}
