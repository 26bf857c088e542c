/*
 * Int-based key type for child macro ids; MacroChildIdKeyDef accepts only this class.
 */
package com.brinera.hbr.cache.impl;

public class MacroChildID extends IDKey {

	static final long serialVersionUID = -6081489638166158552L;

	public MacroChildID() {
		super();
	}

	public MacroChildID(int id) {
		super(id);
	}
}
