/*
 * Key definition whose keys are strings. It also offers reflective access to a configured field or
 * getter, "id" and "getId" by default.
 */
package com.brinera.hbr.cache.keydef;

public class AbstractCachedObjectStringKeyDef extends AbstractCachedObjectKeyDef {
	protected String method  = "getId";
	protected String field   = "id";
	
	public AbstractCachedObjectStringKeyDef() {
		;
	}
	
	public AbstractCachedObjectStringKeyDef(String method, String field) {
		this.method = method;
		this.field  = field;
	}
	public AbstractCachedObjectStringKeyDef(String method, String field, boolean unique) {
		this.method = method;
		this.field  = field;
		super.setUnique(unique);
	}
	
	public Object getObject(Object obj) {
		return getObjectFromObject(obj, method, field);
	}
	
	/**
	 * Reads the value by field, then by method, and returns its toString, or null if neither
	 * yields a value.
	 */
	public String getString(Object obj) {
		Object obj2 = getObjectFromObject(obj, method, field);
		if (obj2 != null)
			return obj2.toString();
		else
			return null;
	}
	
	public Object createKey(Object obj) {
		// The key is the passed object's own toString, not the configured field or method value.
		if (obj != null) 
			return obj.toString();
		
		return null;
	}

	public boolean isValidKey(Object key) {
		return key instanceof String;
	}

	public String getMethod() {
		return method;
	}

	public String getField() {
		return field;
	}
	
}
