/*
 * Caches per-user variable prompt defaults from the HBRUserVarPpt table, indexed by four
 * non-unique keys: rule, sequence, variable and user id. Bulk loads pick a single-column WHERE
 * clause from the key's type, while single-object loads always return null. isEnabled returns
 * false for every context. getPrompts filters the cached entries into a caller's list, and the
 * three varPrompt methods pass changes to GenericCache with a null key.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBUserVariablePrompt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class UserVariablePromptCache extends GenericCache {
  static Field[] FIELDS = null;
  static CachedObjectKeyDef[] KEYDEFS = null;
  
  static {
    // FIELDS stays null if any field lookup fails. KEYDEFS is set outside the try, so it is built
    // either way.
    try {
    FIELDS = new Field[] {DBUserVariablePrompt.class.getField("userID"),
                          DBUserVariablePrompt.class.getField("sequenceID"),
                          DBUserVariablePrompt.class.getField("sequenceIndex"),
                          DBUserVariablePrompt.class.getField("ruleID"),
                          DBUserVariablePrompt.class.getField("variableID"),
                          DBUserVariablePrompt.class.getField("defaultPromptValue")};
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    KEYDEFS = new CachedObjectKeyDef[] {RuleIdKeyDef.NKEYDEF,
                                        SequenceIdKeyDef.NKEYDEF,
                                        VariableIdKeyDef.NKEYDEF,
                                        UserIdKeyDef.NKEYDEF};
  }
  
  
  public UserVariablePromptCache(String poolName) {
    super(poolName,
          "HBRUserVarPpt",
          CoreBeansCache.getCacheLoader(DBUserVariablePrompt.class, FIELDS,
                                        "HBRUserVarPpt", DBUserVariablePrompt.Columns),
          KEYDEFS);
  }
  
  
  public boolean isEnabled(String context) {
    return false;
  }
  
  
  /**
   * Each ID type becomes "<column> = ?" with its id bound as a string, e.g. RuleID 12 gives
   * "RuleID = ?" bound to "12". Any other key goes to GenericCache.
   */
  protected ArrayList loadObjects(Object key) {
    if(key instanceof RuleID) {
      RuleID ruleid = (RuleID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRUserVarPpt", DBUserVariablePrompt.Columns, "RuleID = ?"),
          new Object[] {ruleid.id + ""});
    } else if(key instanceof SequenceID) {
      SequenceID seqid = (SequenceID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRUserVarPpt", DBUserVariablePrompt.Columns, "SequenceID = ?"),
          new Object[] {seqid.id + ""});
    } else if(key instanceof VariableID) {
      VariableID varid = (VariableID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRUserVarPpt", DBUserVariablePrompt.Columns, "VariableID = ?"),
          new Object[] {varid.id + ""});
    } else if(key instanceof UserID) {
      UserID uid = (UserID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRUserVarPpt", DBUserVariablePrompt.Columns, "UserID = ?"),
          new Object[] {uid.id + ""});
    }
    
    return super.loadObjects(key);
  }

  
  protected Object loadObject(Object key) {
    return null;
  }
  
  
  /**
   * Adds each cached prompt that passes every set criterion to list, which must not be null; a
   * null iterator leaves the list untouched. A user id of null or "0", a negative sequence id, an
   * index that is null, empty or a single space, and a rule or variable id of 0 or less each leave
   * that criterion out. Example: ("0", -1, " ", 7, 0) keeps the prompts of rule 7.
   */
  public void getPrompts(String userID, int sequenceID, String sequenceIndex,
                         int ruleID, int variableID, ArrayList list) {
    Iterator itr = getCacheIterator();
    if(itr == null)
      return;
    
    while(itr.hasNext()) {
      DBUserVariablePrompt obj = (DBUserVariablePrompt)itr.next();
      if((userID != null && !userID.equals("0") && !obj.getUserID().equals(userID)) ||
         (sequenceID >= 0 && obj.getSequenceID() != sequenceID) ||
         (sequenceIndex != null && sequenceIndex.length() > 0
          && !sequenceIndex.equals(" ") &&
          !obj.getSequenceIndex().equals(sequenceIndex)) ||
            (ruleID > 0 && obj.getRuleID() != ruleID) ||
               (variableID > 0 && obj.getVarID() != variableID))
        continue;
      
      list.add(obj);
    }
  }

  
  
  public void varPromptAdded(DBUserVariablePrompt prompt) {
    super.addObject(prompt, null);
  }

  
  public void varPromptDeleted(DBUserVariablePrompt prompt) {
    super.deleteObject(prompt, null);
  }

  
  public void varPromptUpdated(DBUserVariablePrompt prompt) {
    super.updateObject(prompt, null);  
  }
  }
