package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.db.DBRuleSeqLink;
import com.brinera.hbr.excp.DataException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Cache of DBRuleSeqLink rows from HBRRulesSeqLink. Each link is stored under LongId(sequence id,
 * sequence index), with extra lookups by sequence id and by element id.
 */
public class RuleSeqLinkCache extends GenericCache {

  static Field[] RuleSequenceLinkBeanFields = null;

  static CachedObjectKeyDef[] KEYDEFS = null;

  static {
    try {
      RuleSequenceLinkBeanFields =
        new Field[] {
          DBRuleSeqLink.class.getField("elementID"),
          DBRuleSeqLink.class.getField("sequenceID"),
          DBRuleSeqLink.class.getField("sequenceIndex"),
          DBRuleSeqLink.class.getField("isRule")
        };

      // Links are stored and removed under LongId(sequenceID, sequenceIndex) throughout this
      // class. The sequence-id and element-id entries use the NKEYDEF variants, since many links
      // share one sequence or one element.
      KEYDEFS = new CachedObjectKeyDef[] {
        new LongIdKeyDef(SequenceIdKeyDef.KEYDEF, SequenceIndexKeyDef.KEYDEF, true),
        SequenceIdKeyDef.NKEYDEF,
        ElementIdKeyDef.NKEYDEF,
      };
    } catch (Exception err) {
      // A failed lookup is only printed. The arrays assigned after the failure stay null and are
      // still passed to the constructor.
      err.printStackTrace();
    }
  }
  
  private RuleSeqLinkCache(String poolName) {
    super(poolName, 
          "HBRRulesSeqLink",
          CoreBeansCache.getCacheLoader(DBRuleSeqLink.class,
                                        RuleSequenceLinkBeanFields,
                                        "HBRRulesSeqLink",
                                        DBRuleSeqLink.Columns),
          KEYDEFS);
  }

  public void objectModified(Class cls, Object obj, Object key) {
    // A negative second id marks a reorder notification rather than a real key
    if (key instanceof LongId) {
      long id2 = ((LongId)key).getID2();
      if (id2 < 0) {
        // Example: reorderIndex(7, 3) sends LongId(7, -3), so this replays the shift for index 3
        // of sequence 7 instead of treating it as an update.
        applyReorder(((LongId)key).getID1(), (int)(-1 * id2));
        return;
      }
    }

    super.objectModified(cls, obj, key);
  }

  /**
   * A SequenceID key is answered with one query for every link of that sequence. Other key types
   * go to the base loader.
   */
  protected ArrayList loadObjects(Object key) {
    if (key instanceof SequenceID) {
      SequenceID id = (SequenceID)key;
      String[] params = new String[1];
      params[0] = id.id + "";
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRRulesSeqLink", 
                                                               DBRuleSeqLink.Columns,
                                                               "SequenceID = ?"), 
                                        params);
    }

    return super.loadObjects(key);
  }
  
  /**
   * Loads one link by (sequence id, sequence index). Any other key type, and any failure, gives
   * null.
   */
  protected Object loadObject(Object key) {
    try {  
      if (!(key instanceof LongId))
        return null;

      LongId id = (LongId)key;
      String[] params = new String[2];
      params[0] = id.getID1() + "";
      params[1] = id.getID2() + "";
      return getJDBCLoader().getObject(JDBCCacheLoader.getSql("HBRRulesSeqLink", 
                                                              DBRuleSeqLink.Columns,
                                                              "SequenceID = ? and SequenceIndex = ?"), 
                                       params);
    } catch (Exception err) {
      err.printStackTrace();
      return null;
    }
  }

  public void linkAdded(DBRuleSeqLink link) {
    // The key must match the LongId used by getLink and linkDeleted, or those will not find this
    // entry. A link of that key already read from the table (the cache loaded after the insert)
    // gives way first, so the sequence's list holds the step once.
    removeObjectFromIndexes(link);
    super.addObject(link, new LongId(link.sequenceID, link.sequenceIndex));
  }

  public ArrayList getSequenceLinks(int sequenceID, ArrayList buffer) {
    return super.getObjects(new SequenceID(sequenceID), buffer);
  }

  public ArrayList getRuleLinks(int ruleID, ArrayList buffer) {
    return super.getObjects(new ElementID(ruleID), buffer);
  }
  
  /**
   * Walks every cached link rather than an index. It appends to buffer when one is given,
   * otherwise to a new list. Only links whose isRule() equals isRule and with a matching element
   * id are added.
   */
  public ArrayList getLinks(int elementId, boolean isRule, ArrayList buffer) {
    DBRuleSeqLink link;
    Iterator iter = getCacheIterator();
    if (buffer == null)
      buffer = new ArrayList();

    while (iter.hasNext()) {
      link = (DBRuleSeqLink)iter.next();
      
      if ((link.isRule() == isRule) && (link.getElementID() == elementId))
        buffer.add(link);
    }
    
    return buffer;
  }

  /**
   * Never returns null. A missing link raises DB114 with both ids as text.
   */
  public DBRuleSeqLink getLink(int sequenceID, int sequenceIndex) throws DataException {
    DBRuleSeqLink link = (DBRuleSeqLink)super.getObject(new LongId(sequenceID, sequenceIndex));
    
    if (link != null)
      return link;
    throw new DataException("DB114", new Object[] { "" + sequenceID, 
                                                    "" + sequenceIndex });
  }

  /**
   * Swaps in a plain ascending index order for the duration of the sort, then puts the previous
   * comparator back. For example, indexes 3, 1, 2 come out as 1, 2, 3.
   */
  public ArrayList sortBySeqIndex(ArrayList list) {
    SequenceIndexKeyDef seqIndexKeyDef = SequenceIndexKeyDef.KEYDEF;
    Comparator prevCmp = seqIndexKeyDef.getComparator();
    seqIndexKeyDef.setComparator(new Comparator() {
        public int compare(Object arg1, Object arg2) {
          if (arg1 == arg2)
            return 0;

          SequenceIndexID id1 = (SequenceIndexID)arg1;
          SequenceIndexID id2 = (SequenceIndexID)arg2;
          return id1.id - id2.id;
        }
      });

    ArrayList retval = super.sort(SequenceIndexKeyDef.KEYDEF,list);
    seqIndexKeyDef.setComparator(prevCmp);
    return retval;
  }

  public void linkDeleted(int sequenceID, int sequenceIndex) {
    super.deleteObject(new LongId(sequenceID, sequenceIndex));
  }
  
  /**
   * Each link of the sequence is removed by its own unique key.
   */
  public void sequenceLinkDeleted(int sequenceID) {
    DBRuleSeqLink link;
    ArrayList list = getSequenceLinks(sequenceID, null);
    
    for (int i=0; i<list.size(); i++) {
      link = (DBRuleSeqLink)list.get(i);
      deleteObject(new LongId(sequenceID, link.getSequenceIndex()));
    }  
  }

  /**
   * The update is sent with the index negated so objectModified, here and on the other servers,
   * applies it as a reorder. Example: (7, 3) moves the links at 4 and 5 to 3 and 4.
   */
  public void reorderIndex(int sequenceID, int idxdiff) {
    super.updateObject(new LongId(sequenceID, (-1 * idxdiff)));
  }
  
  /**
   * Changes the cached link objects in place, then rebuilds the indexes keyed on them. Index
   * idxdiff itself and lower indexes are left unchanged.
   */
  private void applyReorder(int sequenceID, int idxdiff) {
    DBRuleSeqLink link;
    ArrayList ulinks = getSequenceLinks(sequenceID, null);
    
    for (int i=0; i<ulinks.size(); i++) {
      link = (DBRuleSeqLink)ulinks.get(i);
      if (link.sequenceIndex > idxdiff)
        link.sequenceIndex --;
    }
    createIndex();
  }  

  /**
   * Reuses the cache already registered under this name and only constructs one when the lookup
   * returns null.
   */
  public static RuleSeqLinkCache getCache(String poolName) {
    RuleSeqLinkCache linkCache = (RuleSeqLinkCache)CacheManager.lookupCache(poolName,
                                                                             "HBRRulesSeqLink");
    if (linkCache == null)
      linkCache = new RuleSeqLinkCache(poolName);
    return linkCache;
  }
}
