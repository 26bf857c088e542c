package com.brinera.hbr.cache.keydef;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Comparator;

/**
 * Base for cache key definitions; subclasses decide how a key is built from a cached object.
 */
public abstract class AbstractCachedObjectKeyDef implements CachedObjectKeyDef {
	/**
	 * Returned by getIDFromObject when neither the field nor the method gives an int.
	 */
	public static final int UNKNOWN = Integer.MIN_VALUE;
	protected Comparator comparator = null;
	protected boolean    unique     = true;
	
	public AbstractCachedObjectKeyDef() {
		;
	}

	public abstract Object createKey(Object obj);
	
	public boolean isUnique() {
		return unique;
	}
	
	public void setUnique(boolean unique) {
		this.unique = unique;
	}
	
	public Comparator getComparator() {
		return comparator;
	}
	
	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}
	
	/**
	 * Builds a key from each object, so a key definition can sort cached objects directly.
	 */
	public int compare(Object obj1, Object obj2) {
		return compareKeys(createKey(obj1), createKey(obj2));
	}
	
	/**
	 * Without a comparator, keys compare by toString under the default-locale Collator, so the
	 * Integer key 10 sorts before 9.
	 */
	public int compareKeys(Object key1, Object key2) {
		//Use the comparator if one was set
		if (comparator != null) {
			return comparator.compare(key1,key2);		
		}
		
		//No comparator given, so compare the keys' string forms
		if (key1 == null)
			key1 = "";
		if (key2 == null)
            key2 = "";
		
		return Collator.getInstance().compare(key1.toString(),key2.toString());
	}
	
	/**
	 * Equality depends on class alone: VariableIdKeyDef.KEYDEF equals NKEYDEF even though their
	 * unique flags differ.
	 */
	public boolean equals(Object obj) {
		if (obj == null) 
			return false;
		
		if ((obj != this) && (!this.getClass().equals(obj.getClass())))
			return false;
		
		return true;
	}

	/**
	 * Kept consistent with equals, which compares only the class.
	 */
	public int hashCode() {
		return this.getClass().hashCode();
	}
	
	/**
	 * By default no key is accepted; subclasses name their key type.
	 */
	public boolean isValidKey(Object key) {
		return false;
	}
	
	/**
	 * The null argument array means a no-arg call; a non-Integer return value throws
	 * ClassCastException.
	 */
	protected int getIDFromMethod(Object obj, String methodName) throws Exception {
		Method method = obj.getClass().getMethod(methodName,null);
		return ((Integer)method.invoke(obj, null)).intValue();
	}

	protected int getIDFromMethod(Object obj, Method method) throws Exception {
		return ((Integer)method.invoke(obj, null)).intValue();
	}

	/**
	 * getInt also accepts byte, short and char fields, widened to int.
	 */
	protected int getIDFromField(Object obj, String fieldName) throws Exception {
		Field field = obj.getClass().getField(fieldName);
		return (field.getInt(obj));
	}

	protected int getIDFromField(Object obj, Field field) throws Exception {
		return (field.getInt(obj));
	}

	protected Object getObjectFromMethod(Object obj, String methodName) throws Exception {
		Method method = obj.getClass().getMethod(methodName,null);
		return method.invoke(obj, null);
	}
	
	protected Object getObjectFromMethod(Object obj, Method method) throws Exception {
		return method.invoke(obj, null);
	}
	
	protected Object getObjectFromField(Object obj, String fieldName) throws Exception {
		Field field = obj.getClass().getField(fieldName);
		return (field.get(obj));
	}
	
	protected Object getObjectFromField(Object obj, Field field) throws Exception {
		return (field.get(obj));
	}
	
	/**
	 * The field is tried before the method; if both fail, or both names are null, the result is
	 * null.
	 */
	protected Object getObjectFromObject(Object obj, String method, String field) {
		//Try by field
		if (field != null) {
			try {
				return getObjectFromField(obj, field);
			} catch(Exception exc) {
				//Print the class and field name
				System.out.println("Calss: " + obj.getClass().getName() + " Field: " + field);
				exc.printStackTrace();
			}
		}
		
		//Try by method
		if (method != null) {
			try {
				return getObjectFromMethod(obj, method);
			} catch(Exception exc) {
				//Print the class and method name
				System.out.println("Calss: " + obj.getClass().getName() + " Method: " + method);
				exc.printStackTrace();
			}
		}
		
		//Unable to get the value
		return null;
	}
	
	protected Object getObjectFromObject(Object obj, Method method, Field field) {
		//Try by field
		if (field != null) {
			try {
				return getObjectFromField(obj, field);
			} catch(Exception exc) {
				//Print the class and field name
				System.out.println("Calss: " + obj.getClass().getName() + " Field: " + field);
				exc.printStackTrace();
			}
		}
		
		//Try by method
		if (method != null) {
			try {
				return getObjectFromMethod(obj, method);
			} catch(Exception exc) {
				//Print the class and method name
				System.out.println("Calss: " + obj.getClass().getName() + " Method: " + method);
				exc.printStackTrace();
			}
		}
		
		//Unable to get the value
		return null;
	}
	
	/**
	 * The same order as getObjectFromObject, but a failure gives UNKNOWN instead of null.
	 */
	protected int getIDFromObject(Object obj, String method, String field) {
		//Try by field
		if (field != null) {
			try {
				return getIDFromField(obj, field);
			} catch(Exception exc) {
				//Print the class and field name
				System.out.println("Calss: " + obj.getClass().getName() + " Field: " + field);
				exc.printStackTrace();
			}
		}
		
		//Try by method
		if (method != null) {
			try {
				return getIDFromMethod(obj, method);
			} catch(Exception exc) {
				//Print the class and method name
				System.out.println("Calss: " + obj.getClass().getName() + " Method: " + method);
				exc.printStackTrace();
			}
		}
		
		//Unable to get the id value
		return AbstractCachedObjectKeyDef.UNKNOWN;
	}
	
	protected int getIDFromObject(Object obj, Method method, Field field) {
		//Try by field
		if (field != null) {
			try {
				return getIDFromField(obj, field);
			} catch(Exception exc) {
				//Print the class and field name
				System.out.println("Calss: " + obj.getClass().getName() + " Field: " + field);
				exc.printStackTrace();
			}
		}
		
		//Try by method
		if (method != null) {
			try {
				return getIDFromMethod(obj, method);
			} catch(Exception exc) {
				//Print the class and method name
				System.out.println("Calss: " + obj.getClass().getName() + " Method: " + method);
				exc.printStackTrace();
			}
		}
		
		//Unable to get the id value
		return AbstractCachedObjectKeyDef.UNKNOWN;
	}
	
	/**
	 * A null object, or one that yields no key, never matches.
	 */
	public boolean isEqual(Object obj, Object key) {
		if (obj != null) {
			Object objKey = createKey(obj);
			if (objKey != null)
				return objKey.equals(key);
			else
				return false;
		}
		else
			return false;
	}
	
}
