/*
 * Int-based key type for object ids; ObjectIdKeyDef accepts only this class.
 */
package com.brinera.hbr.cache.impl;

public class ObjectID extends IDKey {

	static final long serialVersionUID = -8623379847986903211L;

	public ObjectID() {
		super();
	}

	public ObjectID(int id) {
		super(id);
	}
}
