/*
 * Caches RuleMacroLinkBean records per pool under the name HBRRulMacLink. Records are indexed by
 * the unique (rule id, macro id) pair and, non-uniquely, by rule and by macro. loadObjects and
 * loadObject turn those keys into WHERE clauses for the loader from CoreBeansCache.getCacheLoader.
 * The link* methods update the cache on add and delete, and getCache returns the pool's instance
 * or builds one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBRuleMacroLink;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RuleMacroLinkCache extends GenericCache {
	/**
	 * The reflected ruleID and macroID fields. If lookup fails, the error is printed and the array
	 * stays null.
	 */
	static Field[] RuleMacroLinkBeanFields = null;
	static CachedObjectKeyDef[] KEYDEFS = null;

	static {
		try {
			RuleMacroLinkBeanFields = new Field[] { RuleMacroLinkBean.class.getField("ruleID"),
					RuleMacroLinkBean.class.getField("macroID") };
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
		// The pair key def is built with rule first and macro second, so LongId's first id is the
		// rule and its second the macro.
		KEYDEFS = new CachedObjectKeyDef[] {
				LongIdKeyDef.getKeyDef(RuleIdKeyDef.KEYDEF, MacroIdKeyDef.KEYDEF),
				RuleIdKeyDef.NKEYDEF, MacroIdKeyDef.NKEYDEF };
	}

	private RuleMacroLinkCache(String poolName) {
		super(poolName, "HBRRulMacLink", CoreBeansCache.getCacheLoader(
				RuleMacroLinkBean.class, RuleMacroLinkBeanFields, "HBRRulMacLink",
				DBRuleMacroLink.Columns), KEYDEFS);
	}

	protected ArrayList loadObjects(Object key)
	{
		try {
			// Rule and macro keys each load all matching links. Unlike the other link caches,
			// other key types and query failures return null here with no GenericCache fallback.
			if (key instanceof RuleID) {
				RuleID id = (RuleID) key;
				String sql = JDBCCacheLoader.getSql("HBRRulMacLink", DBRuleMacroLink.Columns,
						"RuleID = ?");
				return getJDBCLoader().getObjects(sql, new Object[] { id.id + "" });
			} else if (key instanceof MacroID) {
				MacroID id = (MacroID) key;
				String sql = JDBCCacheLoader.getSql("HBRRulMacLink", DBRuleMacroLink.Columns,
						"MacroID = ?");
				return getJDBCLoader().getObjects(sql, new Object[] { id.id + "" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected Object loadObject(Object key)
	{
		try {
			// Only a LongId is loaded singly: getID1 binds RuleID and getID2 binds MacroID.
			if (key instanceof LongId) {
				LongId id = (LongId) key;
				String sql = JDBCCacheLoader.getSql("HBRRulMacLink", DBRuleMacroLink.Columns,
						"RuleID = ? and MacroID = ?");

				return getJDBCLoader().getObject(sql, new Object[] { id.getID1() + "", id.getID2() + "" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void linkAdded(RuleMacroLinkBean link)
	{
		// Built as (rule id, macro id), the order of the key def and of linkDeleted.
		super.addObject(link, new LongId(link.getRuleID(), link.getMacroID()));
	}

	// a non-positive macro id drops every link of the rule
	public void linkDeleted(int ruleID, int macroID)
	{
		// For example, linkDeleted(5, 0) passes RuleID(5), the non-unique rule key, while
		// linkDeleted(5, 9) removes only LongId(5, 9).
		if (macroID > 0)
			super.deleteObject(new LongId(ruleID, macroID));
		else
			super.deleteObject(new RuleID(ruleID));
	}

	public ArrayList getLinksByRule(int ruleId, ArrayList results)
	{
		// Looks up by the non-unique rule key, which covers every link of that rule.
		return super.getObjects(new RuleID(ruleId), results);
	}

	public ArrayList getLinksByMacro(int macroId, ArrayList results)
	{
		// Looks up by the non-unique macro key.
		return super.getObjects(new MacroID(macroId), results);
	}

	public static RuleMacroLinkCache getCache(String sessName)
	{
		RuleMacroLinkCache cache = (RuleMacroLinkCache) CacheManager.lookupCache(sessName,
				"HBRRulMacLink");
		// A new instance is constructed only when the lookup for this session name and
		// HBRRulMacLink finds none.
		if (cache == null)
			cache = new RuleMacroLinkCache(sessName);

		return cache;
	}
}
