/*
 * Int-based key type for object type ids; ObjectTypeIdKeyDef accepts only this class.
 */
package com.brinera.hbr.cache.impl;

public class ObjectTypeID extends IDKey {

	static final long serialVersionUID = 1367942488184371584L;

	public ObjectTypeID() {
		super();
	}

	public ObjectTypeID(int id) {
		super(id);
	}
}
