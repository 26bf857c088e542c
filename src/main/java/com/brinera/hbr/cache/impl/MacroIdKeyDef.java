/*
 * Builds MacroID keys from an int read by method or field name; a negative id gives null.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class MacroIdKeyDef extends AbstractCachedObjectIdKeyDef {

	public static MacroIdKeyDef KEYDEF = new MacroIdKeyDef(true);
	public static MacroIdKeyDef NKEYDEF = new MacroIdKeyDef(false);

	public MacroIdKeyDef() {
		this(true);
	}
	
	public MacroIdKeyDef(boolean isUnique) {
		this("getMacroID", "macroID", isUnique);
	}

	/**
	 * Lets another accessor produce MacroID keys, as MacroMacroLinkCache does with
	 * getParentMacroID.
	 */
	public MacroIdKeyDef(String methodName, String fieldName, boolean isUnique) {
		super(methodName, fieldName);
		super.setUnique(isUnique);
	}
	
	public Object createKey(Object obj) {
		int id = super.getID(obj);
		if (id >= 0)
			return new MacroID(id);
		return null;
	}

	public boolean isValidKey(Object key) {
		return key instanceof MacroID;
	}
}
