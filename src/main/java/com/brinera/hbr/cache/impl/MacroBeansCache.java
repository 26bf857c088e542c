/*
 * Caches MacroBean rows of the HBRMacros table per pool through CoreBeansCache, which is given the
 * DBMacro column list, the bean class and a reflected list of public bean fields. Change
 * notifications are keyed by the macro id wrapped in an Integer.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.db.DBMacro;

import java.lang.reflect.Field;

public class MacroBeansCache extends CoreBeansCache {
	
	/**
	 * Filled once in the static block. If any getField call throws, the trace is printed and the
	 * array stays null, because the assignment never runs.
	 */
	static Field[] MacroBeansFields = null;

	static {
		try {
			MacroBeansFields = new Field[] 
			{MacroBean.class.getField("id"),
			MacroBean.class.getField("name"), 
			MacroBean.class.getField("upperName"),
			MacroBean.class.getField("description"),
			MacroBean.class.getField("modifiedBy"),
			MacroBean.class.getField("lastModified"),
			MacroBean.class.getField("lockedBy"),
			MacroBean.class.getField("isLocked"),
			MacroBean.class.getField("version"),
			MacroBean.class.getField("owner"),
			MacroBean.class.getField("openForEditingBy"),
			MacroBean.class.getField("isOpenForEditing"),
			MacroBean.class.getField("objectTypeID"),
			MacroBean.class.getField("body"),
			MacroBean.class.getField("params"),
			MacroBean.class.getField("delimiter"),
			MacroBean.class.getField("metadataRef")};
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private MacroBeansCache(String poolName) {
		super(poolName, "HBRMacros", DBMacro.Columns, MacroBean.class, MacroBeansFields);
	}
	
	public void macroCreated(MacroBean macro) {
		// The Integer id used here is the key that macroUpdated(int) and macroDeleted rebuild from
		// a bare id.
		super.addObject(macro, new Integer(macro.getId()));
	}
	
	/**
	 * Passes the new bean along with its key; the int overload passes only the key.
	 */
	public void macroUpdated(MacroBean macro) {
		super.updateObject(macro, new Integer(macro.getId()));
	}

	public void macroUpdated(int id) {
		super.updateObject(new Integer(id));
	}
	
	public void macroDeleted(int id) {
		super.deleteObject(new Integer(id));
	}
	
	/**
	 * A new instance is built only when CacheManager has none registered under this pool and
	 * "HBRMacros".
	 */
	public static MacroBeansCache getCache(String poolName) {
		MacroBeansCache cache = (MacroBeansCache) CacheManager.lookupCache(poolName, "HBRMacros");
		if (cache == null) cache = new MacroBeansCache(poolName);
		return cache;
	}
}
