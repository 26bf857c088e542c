/*
 * Turns a DBUserGrpObjLink into a UserGrpObjLinkKey over all its fields and returns null for any
 * other object. KEYDEF is unique and NKEYDEF non-unique, and only UserGrpObjLinkKey values are
 * valid keys.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.cache.keydef.AbstractCachedObjectKeyDef;
import com.brinera.hbr.db.DBUserGrpObjLink;

public class UserGrpObjLinkKeyDef extends AbstractCachedObjectKeyDef {

  public static UserGrpObjLinkKeyDef KEYDEF = new UserGrpObjLinkKeyDef(true);
  public static UserGrpObjLinkKeyDef NKEYDEF = new UserGrpObjLinkKeyDef(false);
  
  public UserGrpObjLinkKeyDef(boolean unique) {
    super.setUnique(unique);
  }

  public Object createKey(Object obj) {
    if(!(obj instanceof DBUserGrpObjLink))
      return null;
    
    DBUserGrpObjLink uglink = (DBUserGrpObjLink)obj;
    return new UserGrpObjLinkKey(uglink);
  }
  

  public boolean isValidKey(Object key) {
    return key instanceof UserGrpObjLinkKey;
  }
  
}
