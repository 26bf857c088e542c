/*
 * Keeps a per-server cache of VariableBean objects under the name "HBRVariables", built on
 * CoreBeansCache with a reflective field list and four key definitions. Callers get the instance
 * through getCache. They can then fetch a rule's variables in sorted order, delete them, or find
 * one variable by name and rule id. processObject fills in the localized prompt string for
 * variables whose usage type is prompt-at-launch.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.db.DBLocaleStringTable;
import com.brinera.hbr.db.DBVariable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class VariableBeansCache extends CoreBeansCache {
	/**
	 * Filled by the static block below; if any getField lookup throws, the exception is only
	 * printed and the array stays null when the constructor runs.
	 */
	static Field[] VariableBeansFields = null;
	/**
	 * Order matters: getCoreBean reads KEYDEFS[3], so the VariableRuleIdKeyDef must stay at index
	 * 3.
	 */
	static CachedObjectKeyDef[] KEYDEFS = null;
	
	static {
		//Create the VariableBean fields
		try {
		    VariableBeansFields = new Field[]{
			    VariableBean.class.getField("id"),
			    VariableBean.class.getField("name"),
			    VariableBean.class.getField("upperName"),
			    VariableBean.class.getField("description"),
			    VariableBean.class.getField("modifiedBy"),
			    VariableBean.class.getField("lastModified"),
			    VariableBean.class.getField("lockedBy"),
			    VariableBean.class.getField("isLocked"),
			    VariableBean.class.getField("version"),
			    VariableBean.class.getField("owner"),
			    VariableBean.class.getField("openForEditingBy"),
			    VariableBean.class.getField("isOpenForEditing"),
				VariableBean.class.getField("objectTypeID"),
				VariableBean.class.getField("value"),
				VariableBean.class.getField("languageType"),
				VariableBean.class.getField("usageType"),
				VariableBean.class.getField("ruleID"),
				VariableBean.class.getField("limits"),
				VariableBean.class.getField("promptStringID"),
				VariableBean.class.getField("metadataRef"),
				VariableBean.class.getField("enumName"),
				VariableBean.class.getField("saveUserValue")
		    };			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Create the key definitions
		KEYDEFS = new CachedObjectKeyDef[] {
				CoreBeansIdKeyDef.COREIDKEYDEF,
				CoreBeansNameKeyDef.NKEYDEF,
				RuleIdKeyDef.NKEYDEF,
				VariableRuleIdKeyDef.KEYDEF
		};
	}
	
	private VariableBeansCache(String serverName) {
		super(serverName,
		      "HBRVariables",
				DBVariable.Columns,
				VariableBean.class,
				VariableBeansFields,
				KEYDEFS);
	}
	
	/**
	 * Collections.sort uses the beans' natural ordering, so VariableBean must be Comparable; a
	 * rule with no variables yields an empty array.
	 */
	public VariableBean[] getVariablesInRule(int ruleID) {
		RuleID idKey = new RuleID(ruleID);
		ArrayList list = super.getObjects(idKey,null);
		Collections.sort(list);
		return (VariableBean[])list.toArray(new VariableBean[]{});
	}
    
	public void deleteRuleVariables(int ruleID) {
		RuleID idKey = new RuleID(ruleID);
		deleteObjects(idKey);
	}
	
	/**
	 * The name is upper-cased with the default locale, so "total" and "Total" both find a bean
	 * whose upperName is "TOTAL"; a null varName throws NullPointerException.
	 */
	public CoreBean getCoreBean(String varName, int ruleID) {
		// Stored keys are built from the bean's upperName and rule id.
		return getCoreBean((CoreBean)super.getObject(KEYDEFS[3], new VariableRuleIdKey(varName.toUpperCase(Locale.getDefault()), ruleID)));
	}
	
	@Override
	public void processObject(Object object) {
		if (!(object instanceof VariableBean))
			return;
		
		VariableBean varBean = (VariableBean)object;
		// Only prompt-at-launch variables get a prompt string; the locale comes from the current
		// thread's session when one exists, otherwise the JVM default.
		if (varBean.getUsageType() == UsageType.PromptAtLaunch.getID()) {
			Locale myLocale = Locale.getDefault();
			HBRSession currentSession = SessionManager.getInstance().getSession(Thread.currentThread());
			if(currentSession != null)
				myLocale = currentSession.getMyLocale();

			int promptStringTableStringID = varBean.getPromptStringID();
			try {
				DBLocaleStringTable db = new DBLocaleStringTable(CacheManager.getPoolName());
				// The locale's toString form, for example "en_US", selects the table entry; on
				// DatabaseException nothing is printed and the prompt string is left unchanged.
				varBean.setPromptString(db.getLocaleString(promptStringTableStringID,myLocale.toString()).getValue());				
			}catch ( ConnectionException exc ) {
				exc.printStackTrace();
			}catch ( DatabaseException exc ) { 
			}catch ( ConfigurationException exc ) { 
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Returns the cache CacheManager already holds for this server, otherwise constructs a new
	 * one.
	 */
	public static VariableBeansCache getCache(String serverName) {
		VariableBeansCache cache = (VariableBeansCache)CacheManager.lookupCache(serverName, "HBRVariables");
		if (cache == null) {
			cache = new VariableBeansCache(serverName);
		}
		return cache;
	}

}
