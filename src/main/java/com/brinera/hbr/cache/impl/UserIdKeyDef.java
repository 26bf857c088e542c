/*
 * Reads a string user id from an object, through the names "getUserID" and "userID" passed to the
 * base class, and wraps it in a UserID key.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectStringKeyDef;

public class UserIdKeyDef extends AbstractCachedObjectStringKeyDef {

  public static UserIdKeyDef KEYDEF = new UserIdKeyDef(true);
  public static UserIdKeyDef NKEYDEF = new UserIdKeyDef(false);
  
  public UserIdKeyDef(boolean unique) {
    super("getUserID", "userID");
    setUnique(unique);
  }

  /**
   * No key is made when the id read is null.
   */
  public Object createKey(Object obj) {
    String id = super.getString(obj);
    if(id != null)
      return new UserID(id);
    
    return null;  
  }
  

  public boolean isValidKey(Object key) {
    return key instanceof UserID;
  }
  
}
