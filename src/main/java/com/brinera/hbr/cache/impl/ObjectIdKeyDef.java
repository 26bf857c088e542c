/*
 * Builds ObjectID keys from getObjectID/objectID; a negative id returns null. It leaves uniqueness
 * at the base class's setting.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class ObjectIdKeyDef extends AbstractCachedObjectIdKeyDef {

	public static ObjectIdKeyDef KEYDEF = new ObjectIdKeyDef();
	
	public ObjectIdKeyDef() {
		super("getObjectID", "objectID");
	}
	
	public Object createKey(Object obj) {
		int id = super.getID(obj);
		if (id >= 0)
			return new ObjectID(id);
		return null;
	}
	
	public boolean isValidKey(Object key) {
		return key instanceof ObjectID;
	}

}
