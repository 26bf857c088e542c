/*
 * Caches macro-to-variable link rows of HBRMacroVarLink per pool. Links are indexed by the (macro,
 * variable) pair as a LongId, by macro as a MacroID, and by variable as a VariableID. A pair
 * lookup that misses runs a one-row query in loadObject, and lists by macro or variable come from
 * loadObjects. linkDeleted drops one pair or every link of a macro.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBMacroVarLink;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MacroVariableLinkCache extends GenericCache {

	static Field[] FIELDS = null;
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		try {
			FIELDS = new Field[] 
			{DBMacroVarLink.class.getField("macroID"),
			DBMacroVarLink.class.getField("variableID")};
			// The pair is built from the shared KEYDEF instances, while the separate per-macro and
			// per-variable indexes use the NKEYDEF instances, since one macro or variable can
			// appear in many links.
			KEYDEFS = new CachedObjectKeyDef[] 
			 {LongIdKeyDef.getKeyDef(MacroIdKeyDef.KEYDEF, VariableIdKeyDef.KEYDEF),
					MacroIdKeyDef.NKEYDEF, VariableIdKeyDef.NKEYDEF};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MacroVariableLinkCache(String poolName) {
		super(poolName, "HBRMacroVarLink",  CoreBeansCache.getCacheLoader(DBMacroVarLink.class, FIELDS, 
				"HBRMacroVarLink", DBMacroVarLink.Columns), KEYDEFS);
	}

	/**
	 * Each side of the link gets its own WHERE clause; any other key type falls back to
	 * GenericCache.
	 */
	protected ArrayList loadObjects(Object key) {
		if (key instanceof MacroID) {
			MacroID id = (MacroID) key;
			return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRMacroVarLink", DBMacroVarLink.Columns, "MacroID = ?"), new Object[] {"" + id.id});
		} else if (key instanceof VariableID) {
			VariableID id = (VariableID) key;
			return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRMacroVarLink", DBMacroVarLink.Columns, "VariableID = ?"), new Object[] {"" + id.id});
		} 
		return super.loadObjects(key);
	}
	
	/**
	 * Only LongId keys are queried. Other keys, or a failed query, return null after the trace is
	 * printed.
	 */
	protected Object loadObject(Object key) {
		Object o = null;
		try {
			if (key instanceof LongId) {
				LongId id = (LongId) key;
				// id1 is bound as the macro and id2 as the variable, the same order linkAdded
				// uses.
				o = getJDBCLoader().getObject(JDBCCacheLoader.getSql("HBRMacroVarLink", DBMacroVarLink.Columns, "MacroID = ? and VariableID = ?"), 
								new Object[] {"" + id.getID1(), "" + id.getID2()});
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public void linkAdded(DBMacroVarLink link) {
		super.addObject(link, new LongId(link.getMacroID(), link.getVariableID()));
	}
	
	/**
	 * A variable id of zero or less removes every link of the macro. For example, linkDeleted(4,
	 * 0) clears MacroID 4, while linkDeleted(4, 2) removes one pair.
	 */
	public void linkDeleted(int macroId, int variableId) {
		if (variableId > 0) {
			super.deleteObject(new LongId(macroId, variableId));
		} else {
			super.deleteObjects(new MacroID(macroId));
		}
	}
	
	public ArrayList getLinksByMacro(int macroId, ArrayList v) {
		return super.getObjects(new MacroID(macroId), v);
	}
	
	public ArrayList getLinksByVariable(int varId, ArrayList v) {
		return super.getObjects(new VariableID(varId), v);
	}
	
	public static MacroVariableLinkCache getCache(String poolName) {
		MacroVariableLinkCache cache = (MacroVariableLinkCache) CacheManager.lookupCache(poolName, "HBRMacroVarLink");
		if (cache == null) cache = new MacroVariableLinkCache(poolName);
		return cache;
	}
}
