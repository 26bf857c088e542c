/*
 * Caches macro-to-macro link rows of HBRMacMacLink per pool. Links are indexed three ways: by the
 * (parent, child) pair as a LongId, by parent as a MacroID, and by child as a MacroChildID. A pair
 * lookup that misses runs a single-row query in loadObject, and list lookups by parent or child
 * run in loadObjects. linkDeleted removes either one pair or every link of a parent.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBMacroMacroLink;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MacroMacroLinkCache extends GenericCache {

	static Field[] FIELDS = null;
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		try {
			FIELDS = new Field[] 
			{DBMacroMacroLink.class.getField("parentMacroID"),
			DBMacroMacroLink.class.getField("childMacroID")};
			// Reads the parent id but still yields MacroID keys, so getLinks looks up by MacroID.
			// It is non-unique because one parent can have many links.
			MacroIdKeyDef macroKeyDef = new MacroIdKeyDef("getParentMacroID", "parentMacroID", false);
			// The pair definition reuses the parent and child definitions; the two-argument
			// getKeyDef makes the pair itself unique.
			KEYDEFS = new CachedObjectKeyDef[] 
			 {LongIdKeyDef.getKeyDef(macroKeyDef, MacroChildIdKeyDef.NKEYDEF),
			 macroKeyDef,
			MacroChildIdKeyDef.NKEYDEF};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MacroMacroLinkCache(String poolName) {
		super(poolName, "HBRMacMacLink",  CoreBeansCache.getCacheLoader(DBMacroMacroLink.class, FIELDS, 
				"HBRMacMacLink", DBMacroMacroLink.Columns), KEYDEFS);
	}

	/**
	 * Parent and child keys each get their own WHERE clause. Any other key type falls back to
	 * GenericCache.
	 */
	protected ArrayList loadObjects(Object key) {
		if (key instanceof MacroID) {
			MacroID id = (MacroID) key;
			return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRMacMacLink", DBMacroMacroLink.Columns, "ParentMacroID = ?"), new Object[] {"" + id.id});
		} else if (key instanceof MacroChildID) {
			MacroChildID id = (MacroChildID) key;
			return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRMacMacLink", DBMacroMacroLink.Columns, "ChildMacroID = ?"), new Object[] {"" + id.id});
		}
		return super.loadObjects(key);
	}
	
	/**
	 * Only LongId keys are handled; any other key, or a failed query, returns null after printing
	 * the trace. No cache invalidation happens here.
	 */
	protected Object loadObject(Object key) {
		Object o = null;
		try {
			if (key instanceof LongId) {
				LongId id = (LongId) key;
				// id1 is bound as the parent and id2 as the child, the same order linkAdded uses
				// to build the key.
				o = getJDBCLoader().getObject(JDBCCacheLoader.getSql("HBRMacMacLink", DBMacroMacroLink.Columns, "ParentMacroID = ? and ChildMacroID = ?"), 
								new Object[] {"" + id.getID1(), "" + id.getID2()});
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public void linkAdded(DBMacroMacroLink link) {
		super.addObject(link, new LongId(link.getParentMacroID(), link.getChildMacroID()));
	}
	
	/**
	 * A child id of zero or less removes every link under the parent. For example, linkDeleted(7,
	 * 0) deletes all entries keyed by MacroID 7, while linkDeleted(7, 3) deletes only the pair (7,
	 * 3).
	 */
	public void linkDeleted(int parentMacroID, int childMacroID) {
		if (childMacroID > 0) {
			super.deleteObject(new LongId(parentMacroID, childMacroID));
		} else {
			super.deleteObjects(new MacroID(parentMacroID));
		}
	}
	
	public ArrayList getLinks(int macroId, ArrayList v) {
		return super.getObjects(new MacroID(macroId), v);
	}
	
	public ArrayList getLinksByChild(int macroId, ArrayList v) {
		return super.getObjects(new MacroChildID(macroId), v);
	}
	
	public static MacroMacroLinkCache getCache(String poolName) {
		MacroMacroLinkCache cache = (MacroMacroLinkCache) CacheManager.lookupCache(poolName, "HBRMacMacLink");
		if (cache == null) cache = new MacroMacroLinkCache(poolName);
		return cache;
	}
}
