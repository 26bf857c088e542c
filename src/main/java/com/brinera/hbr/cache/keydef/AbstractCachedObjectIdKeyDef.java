/*
 * Key definition for integer ids, read reflectively first from a public field and then from a
 * no-argument getter. Unless the constructor names others, these are "id" and "getId".
 */
package com.brinera.hbr.cache.keydef;

public class AbstractCachedObjectIdKeyDef extends AbstractCachedObjectKeyDef {
	protected String method  = "getId";
	protected String field   = "id";
	
	public AbstractCachedObjectIdKeyDef() {
		;
	}
	
	public AbstractCachedObjectIdKeyDef(String method, String field) {
		this.method = method;
		this.field  = field;
	}
	public AbstractCachedObjectIdKeyDef(String method, String field, boolean unique) {
		this.method = method;
		this.field  = field;
		super.setUnique(unique);
	}
	
	/**
	 * Tries the field before the method and returns UNKNOWN (Integer.MIN_VALUE) if both fail.
	 */
	public int getID(Object obj) {
		return getIDFromObject(obj, method, field);
	}
	
	public int getID(Object obj, String method, String field) {
		return getIDFromObject(obj, method, field);
	}
	
	public Object getObject(Object obj) {
		return super.getObjectFromObject(obj, method, field);
	}
	
	public String getMethod() {
		return method;
	}

	public String getField() {
		return field;
	}
	
	public Object createKey(Object obj) {
		if (obj != null) {
			// An unreadable id still becomes a key with value Integer.MIN_VALUE; only a null
			// object gives null.
			return new Integer(getID(obj));
		}
		
		return null;
	}

	public boolean isValidKey(Object key) {
		return key instanceof Integer;
	}

}
