/*
 * Caches rule-to-variable link rows of the HBRRulesVarLink table as RuleVariableLinkBean objects,
 * indexed by the (rule id, variable id) pair, by rule id and by variable id. The loadObject and
 * loadObjects overrides query the table with the where clause that matches the key type. linkAdded
 * and getLink copy beans with clone, and the list getters pass their results through
 * CacheUtils.cloneList. getCache returns the cache found for a pool or constructs one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.CacheUtils;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBRuleVarLink;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RuleVarLinkCache extends GenericCache {

  /**
   * Public RuleVariableLinkBean fields handed to the cache loader with DBRuleVarLink.Columns; if
   * any getField call fails, the error is printed and FIELDS stays null.
   */
  static Field[] FIELDS = null;

  static CachedObjectKeyDef[] KEYDEFS;

  static {
    try {
      FIELDS =
        new Field[] { 
          RuleVariableLinkBean.class.getField("ruleID"),
          RuleVariableLinkBean.class.getField("variableID"),
          RuleVariableLinkBean.class.getField("varOrder"),
          RuleVariableLinkBean.class.getField("hideVar")
        };
    } catch (Exception err) {
      err.printStackTrace();
    }

    // The first index is the unique (rule id, variable id) LongId; the other two are non-unique
    // indexes on rule id and on variable id. It sits outside the try, so it is set even when the
    // field lookup fails.
    KEYDEFS = new CachedObjectKeyDef[] {
      LongIdKeyDef.getKeyDef(RuleIdKeyDef.KEYDEF, VariableIdKeyDef.KEYDEF),
      RuleIdKeyDef.NKEYDEF,
      VariableIdKeyDef.NKEYDEF
    };
  }

  private RuleVarLinkCache(String poolName) {
    super(poolName, 
          "HBRRulesVarLink",
          CoreBeansCache.getCacheLoader(RuleVariableLinkBean.class,
                                        FIELDS,
                                        "HBRRulesVarLink",
                                        DBRuleVarLink.Columns),
          KEYDEFS);
      }

  /**
   * Loads all links for a RuleID key with "RuleID = ?" or for a VariableID key with "VariableID =
   * ?"; any other key type, or a query that throws, falls through to the superclass loader.
   */
  protected ArrayList loadObjects(Object key) {
    try {  
      if (key instanceof RuleID) {
        RuleID id = (RuleID)key;
        String[] params = new String[1];
        params[0] = id.id + "";
        return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRRulesVarLink", 
                                                                 DBRuleVarLink.Columns,
                                                                 "RuleID = ?"), 
                                          params);
      } else
        if (key instanceof VariableID) {
          VariableID id = (VariableID)key;
          String[] params = new String[1];
          params[0] = id.id + ""; 
          return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRRulesVarLink", 
                                                                   DBRuleVarLink.Columns,
                                                                   "VariableID = ?"), 
                                            params);
        }
    } catch (Exception err) {
      err.printStackTrace();
    }

    return super.loadObjects(key);
  }

  /**
   * Reads the single row for a LongId key, ID1 as rule id and ID2 as variable id; any other key
   * type, or a query that throws, gives null.
   */
  protected Object loadObject(Object key) {
    try {  
      if (!(key instanceof LongId))
        return null;

      LongId id = (LongId)key;
      String[] params = new String[2];
      params[0] = id.getID1() + "";
      params[1] = id.getID2() + "";
      return getJDBCLoader().getObject(JDBCCacheLoader.getSql("HBRRulesVarLink", 
                                                              DBRuleVarLink.Columns,
                                                              "RuleID = ? and VariableID = ?"), 
                                       params);
    } catch (Exception err) {
      err.printStackTrace();
      return null;
    }
  }

  public void linkAdded(RuleVariableLinkBean link) {
    // A clone is stored rather than the caller's object, under the same (rule id, variable id) key
    // that getLink and linkDeleted use.
    super.addObject(link.clone(), new LongId(link.getRuleID(), link.getVariableID()));
  }
  
  public void linkDeleted(int ruleID, int variableID) {
    // A variable id of zero or less deletes by the rule's RuleID key instead of one pair; for
    // example (7, 0) passes new RuleID(7).
    if (variableID > 0)
      super.deleteObject(new LongId(ruleID, variableID));
    else
      super.deleteObject(new RuleID(ruleID));
  }
  
  public ArrayList getLinksByRule(int ruleID, ArrayList list) {
    // list is the buffer handed to getObjects; the result goes through CacheUtils.cloneList before
    // it is returned.
    return CacheUtils.cloneList(super.getObjects(new RuleID(ruleID), list));
  }
  
  public ArrayList getLinksByVariable(int variableID, ArrayList list) {
    return CacheUtils.cloneList(super.getObjects(new VariableID(variableID), list));
  }
  
  public RuleVariableLinkBean getLink(int ruleID, int variableID) {
    Object o = super.getObject(new LongId(ruleID,variableID));
    // Null when getObject finds nothing for the pair, otherwise a clone of the cached bean.
    return o == null ? null : (RuleVariableLinkBean)((RuleVariableLinkBean)o).clone();
  }

  public static RuleVarLinkCache getCache(String poolName) {
    RuleVarLinkCache varlinkCache = (RuleVarLinkCache)CacheManager.lookupCache(poolName,
                                                                               "HBRRulesVarLink");
    if (varlinkCache == null)
      varlinkCache = new RuleVarLinkCache(poolName);
    return varlinkCache;
  }
}
