/*
 * Builds VariableID keys by reading the "variableID" field, falling back to getVariableID().
 * KEYDEF is the shared unique instance and NKEYDEF the shared non-unique one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

// Cache key definition for variable ids.
public class VariableIdKeyDef extends AbstractCachedObjectIdKeyDef {
	public static VariableIdKeyDef KEYDEF = new VariableIdKeyDef(true);
	public static VariableIdKeyDef NKEYDEF = new VariableIdKeyDef(false);
	
	
	public VariableIdKeyDef(boolean unique){
		super("getVariableID", "variableID");
		super.setUnique(unique);
	}
	
	public Object createKey(Object obj) {
		int id = super.getID(obj);
		// Negative ids give no key, including UNKNOWN, which is returned when both the field and
		// the method lookup fail.
		if (id >= 0)
			return new VariableID(id);
		
		return null;
	}

	public boolean isValidKey(Object key) {
		return key instanceof VariableID;
	}
	
	
}
