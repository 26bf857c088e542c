/*
 * Builds MacroChildID keys from the childMacroID value read through getChildMacroID/childMacroID.
 * It provides shared unique (KEYDEF) and non-unique (NKEYDEF) instances.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class MacroChildIdKeyDef extends AbstractCachedObjectIdKeyDef {

	public static MacroChildIdKeyDef KEYDEF = new MacroChildIdKeyDef(true);
	public static MacroChildIdKeyDef NKEYDEF = new MacroChildIdKeyDef(false);

	public MacroChildIdKeyDef(boolean isUnique) {
		super("getChildMacroID", "childMacroID");
		super.setUnique(isUnique);
	}

	/**
	 * A negative id returns null, so no key is created.
	 */
	public Object createKey(Object obj) {
		int id = super.getID(obj);
		if (id >= 0)
			return new MacroChildID(id);
		return null;
	}
	
	public boolean isValidKey(Object key) {
		return key instanceof MacroChildID;
	}
}
