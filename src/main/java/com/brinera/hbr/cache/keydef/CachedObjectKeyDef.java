/*
 * Contract for cache key definitions: derive a key from a cached object, compare objects or keys,
 * check that a key has the right type, and test an object against a key. It extends Comparator, so
 * a definition can sort cached objects directly.
 */
package com.brinera.hbr.cache.keydef;

import java.util.Comparator;

public interface CachedObjectKeyDef extends Comparator {
	public boolean isUnique();
	public Object  createKey(Object obj);
	public int     compare(Object obj1, Object obj2);
	public int     compareKeys(Object key1, Object key2);
	public Comparator getComparator();
	public boolean isValidKey(Object key);
	public boolean isEqual(Object obj, Object key);
}
