/*
 * Builds a LongId key from two int ids read off a cached object. The ids come either from two
 * nested key definitions or from two method/field name pairs handed to the base class. When both
 * nested definitions are set, createKey uses them and ignores the name pairs. The static getKeyDef
 * factories just wrap the constructors.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectIdKeyDef;

public class LongIdKeyDef extends AbstractCachedObjectIdKeyDef {

	String method1;
	String method2;
	String field1;
	String field2;
	AbstractCachedObjectIdKeyDef keyDef1;
	AbstractCachedObjectIdKeyDef keyDef2;
	
	/**
	 * Uniqueness defaults to true here and in the four-string constructor.
	 */
	public LongIdKeyDef(AbstractCachedObjectIdKeyDef keyDef1, AbstractCachedObjectIdKeyDef keyDef2) {
		this(keyDef1, keyDef2, true);
	}
	
	public LongIdKeyDef(AbstractCachedObjectIdKeyDef keyDef1, AbstractCachedObjectIdKeyDef keyDef2, boolean isUnique) {
		this.keyDef1 = keyDef1;
		this.keyDef2 = keyDef2;
		super.setUnique(isUnique);
	}

	public LongIdKeyDef(String method1, String field1, String method2, String field2) {
		this(method1, field1, method2, field2, true);
	}
	
	public LongIdKeyDef(String method1, String field1, String method2, String field2, boolean isUnique) {
		this.method1 = method1;
		this.method2 = method2;
		this.field1 = field1;
		this.field2 = field2;
		super.setUnique(isUnique);
	}

	/**
	 * A negative id on either side returns null instead of a key. For example, ids 5 and -1 give
	 * null, and ids 5 and 9 give LongId(5, 9).
	 */
	public Object createKey(Object obj) {
		int pId1, pId2;
		if (keyDef1 != null && keyDef2 != null) {
			pId1 = keyDef1.getID(obj);
			pId2 = keyDef2.getID(obj);
		} else {
			pId1 = super.getID(obj, method1, field1);
			pId2 = super.getID(obj, method2, field2);
		}
		if (pId1 >= 0 && pId2 >= 0)
			return new LongId(pId1, pId2);
		return null;
	}

	/**
	 * Only LongId instances are accepted as lookup keys for this definition.
	 */
	public boolean isValidKey(Object key) {
		return key instanceof LongId;
	}
	
	public static LongIdKeyDef getKeyDef(String method1, String field1, String method2, String field2) {
		return new LongIdKeyDef(method1, field1, method2, field2);
	}
	
	public static LongIdKeyDef getKeyDef(AbstractCachedObjectIdKeyDef keyDef1, AbstractCachedObjectIdKeyDef keyDef2) {
		return new LongIdKeyDef(keyDef1, keyDef2);
	}
	
	public static LongIdKeyDef getKeyDef(AbstractCachedObjectIdKeyDef keyDef1, AbstractCachedObjectIdKeyDef keyDef2, boolean isUnique) {
		return new LongIdKeyDef(keyDef1, keyDef2, isUnique);
	}
}
