/*
 * Builds a composite key from a VariableBean's upper-cased name and its rule id, so one name can
 * exist once per rule. Any other object gets a null key.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;

public class VariableRuleIdKeyDef extends AbstractCachedObjectKeyDef {
	public static VariableRuleIdKeyDef KEYDEF = new VariableRuleIdKeyDef();
	
	public VariableRuleIdKeyDef(){
	}
	
	/**
	 * Overridden to return true regardless of setUnique.
	 */
	public boolean isUnique() {
		return true;
	}
	
	public Object createKey(Object obj) {
		if (obj instanceof VariableBean) {
			VariableBean var = (VariableBean)obj;
			return new VariableRuleIdKey(var.getUpperName(),var.getRuleID());
		}
		else
			return null;
	}
	
	public boolean isValidKey(Object o) {
		return (o instanceof VariableRuleIdKey);
	}

}
