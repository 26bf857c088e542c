/*
 * Caches SequenceBean rows of the HBRSequences table on top of CoreBeansCache, loading them
 * through DBSequence.Columns and the bean fields listed below. getCache returns the cache found
 * for a pool under HBRSequences or constructs a new one.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.db.DBSequence;

import java.lang.reflect.Field;

public class SequenceBeansCache extends CoreBeansCache {
  
  /**
   * Public SequenceBean fields handed to the loader with DBSequence.Columns; if any one getField
   * call fails, the error is printed and the whole array stays null.
   */
  static Field[] SequenceBeansFields = null;

  static {
    try {
      SequenceBeansFields =
        new Field[] { 
          SequenceBean.class.getField("id"),
          SequenceBean.class.getField("name"),
          SequenceBean.class.getField("upperName"),
          SequenceBean.class.getField("description"),
          SequenceBean.class.getField("modifiedBy"),
          SequenceBean.class.getField("lastModified"),
          SequenceBean.class.getField("lockedBy"),
          SequenceBean.class.getField("isLocked"),
          SequenceBean.class.getField("version"),
          SequenceBean.class.getField("owner"),
          SequenceBean.class.getField("openForEditingBy"),
          SequenceBean.class.getField("isOpenForEditing"),
          SequenceBean.class.getField("objectTypeID"),
          SequenceBean.class.getField("mergeLaunchVars")
        };
    } catch (Exception err) {
      err.printStackTrace();
    }
  }
  
  private SequenceBeansCache(String poolName) {
    super(poolName, 
          "HBRSequences",
          DBSequence.Columns,
          SequenceBean.class,
          SequenceBeansFields);
  }
  
  /**
   * Only getCache can construct this cache, since the constructor is private; a new instance is
   * made each time lookupCache returns null for the pool.
   */
  public static SequenceBeansCache getCache(String poolName) {
    SequenceBeansCache elementCache = (SequenceBeansCache) CacheManager.lookupCache(poolName,
                                                                                    "HBRSequences");
    if (elementCache == null)
      elementCache = new SequenceBeansCache(poolName);
    return elementCache;
  }

}
