/*
 * Builds RuleID cache keys from a bean's rule id, which the base class reads by the names
 * getRuleID and ruleID. KEYDEF is unique, NKEYDEF non-unique.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class RuleIdKeyDef extends AbstractCachedObjectIdKeyDef {
	public static RuleIdKeyDef KEYDEF = new RuleIdKeyDef(true);
	public static RuleIdKeyDef NKEYDEF = new RuleIdKeyDef(false);

	public RuleIdKeyDef(boolean unique) {
		super("getRuleID", "ruleID");
		super.setUnique(unique);
	}

	public Object createKey(Object bean)
	{
		Object ret = null;
		int id = super.getID(bean);
		// A negative id produces no key.
		if (id >= 0)
			ret = new RuleID(id);
		return ret;
	}

	public boolean isValidKey(Object key)
	{
		if (key instanceof RuleID)
			return true;
		return false;
	}
	
}
