package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBSeqPrompt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A cache for a sequence, rule and variable prompt link (1 prompt per unique
 * sequence, rule, variable).  The values is the prompt for the given link.
 * <P>
 * See the database object for more information.
 */
public class SequencePromptCache extends GenericCache {
  /**
   * Keeps the unique key def first: promptAdded and promptUpdated read KEYDEFS[0] and cast its key
   * to SequencePromptID.
   */
  static CachedObjectKeyDef[] KEYDEFS = null;
  static {
    KEYDEFS = new CachedObjectKeyDef[] {SequencePromptKeyDef.KEYDEF,
                                        SequenceIdKeyDef.NKEYDEF};
  }

  static Field[] FIELDS = null;
  static {
    try {
      // If any of these fields is not found, the exception is only printed and FIELDS stays null.
      FIELDS = new Field[] {
                            DBSeqPrompt.class.getField("sequenceID"),
                            DBSeqPrompt.class.getField("sequenceIndex"),
                            DBSeqPrompt.class.getField("ruleID"),
                            DBSeqPrompt.class.getField("variableID"),
                            DBSeqPrompt.class.getField("isPrompt"),
                            DBSeqPrompt.class.getField("promptValue")};
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
  /**
   * Private constructor, so instances come only from getCache.
   */
  private SequencePromptCache(String poolName) {
    super(poolName,
          "HBRSeqPptLink",
          CoreBeansCache.getCacheLoader(DBSeqPrompt.class, FIELDS,
                                            "HBRSeqPptLink", DBSeqPrompt.Columns),
          KEYDEFS);
  }
  
  /**
   * Each id key type maps to a one-column where clause on HBRSeqPptLink, with the id bound as a
   * string. Any other key type goes to the superclass.
   */
  protected ArrayList loadObjects(Object key) {
    if(key instanceof SequenceID) {
      SequenceID seqid = (SequenceID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRSeqPptLink", DBSeqPrompt.Columns, "SequenceID = ?"),
          new Object[] {seqid.id + ""});
    } else if(key instanceof RuleID) {
      RuleID ruleid = (RuleID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRSeqPptLink", DBSeqPrompt.Columns, "RuleID = ?"),
          new Object[] {ruleid.id + ""});
    } else if(key instanceof VariableID) {
      VariableID varid = (VariableID)key;
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRSeqPptLink", DBSeqPrompt.Columns, "VariableID = ?"),
          new Object[] {varid.id + ""});
    }
          
  
    return super.loadObjects(key);
  }
  
  
  /**
   * Loads one prompt by its full four-part key. A key of any other type, or any exception during
   * the load, gives null. The exception is printed, not thrown.
   */
  protected Object loadObject(Object key) {
    try {
      if(!(key instanceof SequencePromptID))
        return null;
      
      SequencePromptID pptid = (SequencePromptID)key;

      return getJDBCLoader().getObject(
        JDBCCacheLoader.getSql("HBRSeqPptLink", DBSeqPrompt.Columns,
                               "SequenceID = ? and SequenceIndex = ? and RuleID = ? and VariableID = ?"),
                               new Object[] {pptid.seqId + "", pptid.seqIndex + "", pptid.ruleId + "", pptid.varId + ""});
      
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    return null;
  }

  
  
  
  /**
   * Only a SequenceID key is passed to the superclass. How it is loaded is decided in loadObjects.
   */
  public ArrayList getPromptsBySequence(int sequenceID, ArrayList list) {
    return super.getObjects(new SequenceID(sequenceID), list);
  }

  /**
   * Get all prompt objects for the given sequence/rule/variable.  A negative
   * sequence id, or a rule or variable id of 0 or less, is not used as part
   * of the search.  If the index is null, empty or a single space, it is not
   * used as part of the search.
   * @param ruleID - optional rule id
   * @param sequenceID - optional sequence id
   * @param sequenceIndex - optional sequence index
   * @param variableID - optional variable id
   * @param list - list to add resulting prompts to or null to create.
   * @return list - the given list, or a new one if null was passed, with all
   * prompts associated to the given parameters added.
   */
  public ArrayList getPrompts(int sequenceID, String sequenceIndex, int ruleID, int variableID, ArrayList list) {
    
    Iterator itr = getCacheIterator();
    if(list == null)
      list = new ArrayList();

    while(itr.hasNext()) {
      DBSeqPrompt obj = (DBSeqPrompt)itr.next();
      // Sequence id 0 still filters, because only negative ids are skipped. Rule and variable ids
      // filter only when above 0. An index of null, "" or " " matches every row.
      if((sequenceID >= 0 && obj.getSequenceID() != sequenceID) ||
         (sequenceIndex != null && sequenceIndex.length() > 0 &&
          !sequenceIndex.equals(" ") &&
          !obj.getSequenceIndex().equals(sequenceIndex)) ||
            (ruleID > 0 && obj.getRuleID() != ruleID) ||
               (variableID > 0 && obj.getVarID() != variableID))
        continue;
      
      list.add(obj);
    }
    
    return list;
  }
  
  
  /**
   * Called when a prompt for the given sequence/rule/variable has been added.
   * @param prompt - prompt added.
   */
  public void promptAdded(DBSeqPrompt prompt) {
    SequencePromptID pptID = (SequencePromptID)SequencePromptCache.KEYDEFS[0].createKey(prompt);
    super.addObject(prompt, pptID);
  }
  
  
  /**
   * Called when a prompt for the given sequence/rule/variable has been removed.
   * @param sequenceID - sequence id
   * @param sequenceIndex - sequence index
   * @param ruleID - rule id
   * @param variableID - variable id
   */
  public void promptDeleted(int sequenceID, String sequenceIndex, int ruleID, int variableID) {
    SequencePromptID pptID =
      new SequencePromptID(sequenceID, sequenceIndex, ruleID, variableID);
    // Deletes by key alone, with no object, so the key must equal the one made by
    // SequencePromptKeyDef for that row.
    super.deleteObject(null, pptID);
  }
  
  
  /**
   * Called when prompts for the given sequence have been removed.
   * @param sequenceID - sequence id
   */
  public void promptDeleted(int sequenceID) {
    SequenceID seqid =
      new SequenceID(sequenceID);
    // A SequenceID key targets every prompt of the sequence, not one link.
    super.deleteObject(null, seqid);
  }
  

  /**
   * Called when a prompt for the given sequence/rule/variable has been updated.
   * @param prompt - prompt updated.
   */
  public void promptUpdated(DBSeqPrompt prompt) {
    SequencePromptID pptID = (SequencePromptID)SequencePromptCache.KEYDEFS[0].createKey(prompt);
    super.updateObject(prompt, pptID);
  }

  /**
   * Get the instance of the sequence prompts cache for the given context,
   * creating it if it is not registered yet.
   * @param context - context name.
   * @return instance.
   */
  public static SequencePromptCache getCache(String context) {
    // Looked up by context and table name. A new instance is built only when lookupCache returns
    // null.
    SequencePromptCache cache =
      (SequencePromptCache)CacheManager.lookupCache(context,
                                                    "HBRSeqPptLink");
    if(cache == null)
      cache = new SequencePromptCache(context);
    
    return cache;    
  }
  
  
}
