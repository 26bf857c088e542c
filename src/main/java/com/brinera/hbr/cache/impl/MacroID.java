/*
 * Int-based key type for macro ids; MacroIdKeyDef accepts only this class.
 */
package com.brinera.hbr.cache.impl;

public class MacroID extends IDKey {

	static final long serialVersionUID = -2089265821914176986L;

	public MacroID() {
		super();
	}

	public MacroID(int id) {
		super(id);
	}
}
