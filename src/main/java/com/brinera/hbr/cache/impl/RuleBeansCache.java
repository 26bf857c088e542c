/*
 * Caches RuleBean objects per pool under the name HBRRules, keyed by the rule id boxed as an
 * Integer. Loading is handed to CoreBeansCache, together with DBRule's columns, the RuleBean class
 * and the public fields listed in the static block. The rule* methods keep the cache in step when
 * a rule is created, changed or removed, and getCache returns the registered instance or builds
 * one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.db.DBRule;

import java.lang.reflect.Field;

public class RuleBeansCache extends CoreBeansCache {
	/**
	 * The public RuleBean fields the loader maps. If any name is not found, the error is printed
	 * and the array stays null.
	 */
	static Field[] RuleBeansFields = null;

	static {
		try {
			RuleBeansFields = new Field[] {
					RuleBean.class.getField("id"),
					RuleBean.class.getField("name"),
					RuleBean.class.getField("upperName"),
					RuleBean.class.getField("description"),
					RuleBean.class.getField("modifiedBy"),
					RuleBean.class.getField("lastModified"),
					RuleBean.class.getField("lockedBy"),
					RuleBean.class.getField("isLocked"),
					RuleBean.class.getField("version"),
					RuleBean.class.getField("owner"),
					RuleBean.class.getField("openForEditingBy"),
					RuleBean.class.getField("isOpenForEditing"),
					RuleBean.class.getField("objectTypeID"),
					RuleBean.class.getField("body"),
					RuleBean.class.getField("defMetaDataRepo"),
					RuleBean.class.getField("metadataRef") };
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	/**
	 * The pool name is passed on. "HBRRules" is the cache name, and also the name getCache looks up.
	 */
	private RuleBeansCache(String poolName) {
		super(poolName, "HBRRules", DBRule.Columns, RuleBean.class, RuleBeansFields);
	}

	public void ruleCreated(RuleBean rule) {
		// The key is the boxed id, the same form ruleUpdated and ruleDeleted use, so all of them
		// address the same entry.
		addObject(rule, new Integer(rule.getId()));
	}

	public void ruleUpdated(RuleBean rule) {
		// Passes the changed bean along with its key.
		updateObject(rule, new Integer(rule.getId()));
	}

	public void ruleUpdated(int ruleID) {
		// Passes only the key, for callers that know the id but hold no bean.
		super.updateObject(new Integer(ruleID));
	}

	public void ruleDeleted(int ruleID) {
		super.deleteObject(new Integer(ruleID));
	}
	
	public static RuleBeansCache getCache(String sessName)
	{
		RuleBeansCache cache = (RuleBeansCache) CacheManager.lookupCache(sessName, "HBRRules");
		// A new instance is built only when none is registered for this session name and HBRRules.
		if (cache == null)
			cache = new RuleBeansCache(sessName);
		return cache;
	}
}
