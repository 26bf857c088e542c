/*
 * Builds ObjectTypeID keys from a value read by name, which may be a RepoObjTypes or an Integer.
 * Either is turned into an int id.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;
import com.brinera.hbr.core.RepoObjTypes;

public class ObjectTypeIdKeyDef extends AbstractCachedObjectIdKeyDef {

	public static ObjectTypeIdKeyDef KEYDEF = new ObjectTypeIdKeyDef();
	
	public ObjectTypeIdKeyDef() {
		this("getObjectTypeID", "objTypeId");
	}
	
	public ObjectTypeIdKeyDef(String methodName, String fieldName) {
		super(methodName, fieldName);
	}
	
	/**
	 * Unlike the int-based definitions, no check rejects negative ids here. A null value, or any
	 * other type, returns null.
	 */
	public Object createKey(Object obj) {
		Object o = super.getObject(obj);
		if (o instanceof RepoObjTypes)
			return new ObjectTypeID(((RepoObjTypes)o).getID());
		if (o instanceof Integer)
			return new ObjectTypeID(((Integer)o).intValue());
		return null;
	}
	
	public boolean isValidKey(Object key) {
		return key instanceof ObjectTypeID;
	}
}
