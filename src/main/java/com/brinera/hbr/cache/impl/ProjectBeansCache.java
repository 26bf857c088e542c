/*
 * Caches ProjectBean rows of the HBRProjects table per pool through CoreBeansCache, using the
 * DBProject column list and a reflected list of public bean fields. The list matches the macro
 * bean's common fields, without the body, params, delimiter and metadataRef fields. The class
 * defines no change-notification methods of its own.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.db.DBProject;

import java.lang.reflect.Field;

public class ProjectBeansCache extends CoreBeansCache {
	
	/**
	 * If any getField call throws, the trace is printed and this stays null, since the array is
	 * assigned only after every lookup succeeds.
	 */
	static Field[] ProjectBeansFields = null;

	static {
		try {
			ProjectBeansFields = new Field[] 
			{ProjectBean.class.getField("id"),
			ProjectBean.class.getField("name"), 
			ProjectBean.class.getField("upperName"),
			ProjectBean.class.getField("description"),
			ProjectBean.class.getField("modifiedBy"),
			ProjectBean.class.getField("lastModified"),
			ProjectBean.class.getField("lockedBy"),
			ProjectBean.class.getField("isLocked"),
			ProjectBean.class.getField("version"),
			ProjectBean.class.getField("owner"),
			ProjectBean.class.getField("openForEditingBy"),
			ProjectBean.class.getField("isOpenForEditing"),
			ProjectBean.class.getField("objectTypeID")};
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	private ProjectBeansCache(String poolName) {
		super(poolName, "HBRProjects", DBProject.Columns, ProjectBean.class, ProjectBeansFields);
	}

	/**
	 * A new instance is built only when CacheManager has none registered under this pool and
	 * "HBRProjects".
	 */
	public static ProjectBeansCache getCache(String poolName) {
		ProjectBeansCache cache = (ProjectBeansCache) CacheManager.lookupCache(poolName, "HBRProjects");
		if (cache == null) cache = new ProjectBeansCache(poolName);
		return cache;
	}
	
}
