/*
 * Base for key definitions that read a name reflectively, by default the "name" field and then
 * getName(). Subclasses still supply createKey.
 */
package com.brinera.hbr.cache.keydef;

public abstract class AbstractCachedObjectNameKeyDef extends AbstractCachedObjectKeyDef {
	protected String method  = "getName";
	protected String field   = "name";
	
	public AbstractCachedObjectNameKeyDef() {
		;
	}
	
	public AbstractCachedObjectNameKeyDef(String method, String field) {
		this.method = method;
		this.field  = field;
	}
	public String getName(Object obj) {
		return getName(obj, method, field);
	}
	
	/**
	 * If reading the field fails, the exception is ignored and the method is tried. If the method
	 * fails or both names are null, the result is null.
	 */
	public String getName(Object obj, String method, String field) {
		//Try by field
		if (field != null) {
			try {
				return getNameFromField(obj, field);
			} catch(Exception exc) {
				;
			}
		}
		
		//Try by method
		if (method != null) {
			try {
				return getNameFromMethod(obj, method);
			} catch(Exception exc) {
				return null;
			}
		}
		
		return null;
	}
	
	
	public String getMethod() {
		return method;
	}

	public String getField() {
		return field;
	}
	
	protected String getNameFromMethod(Object obj, String methodName) throws Exception {
		java.lang.reflect.Method method = obj.getClass().getMethod(methodName,null);
		// A getter that returns a non-String throws ClassCastException here, which getName turns
		// into null.
		return (String)method.invoke(obj, null);
	}

	protected String getNameFromField(Object obj, String fieldName) throws Exception {
		java.lang.reflect.Field field = obj.getClass().getField(fieldName);
		// A null field value throws NullPointerException on toString, so getName falls back to the
		// method.
		return (field.get(obj).toString());
	}
}
