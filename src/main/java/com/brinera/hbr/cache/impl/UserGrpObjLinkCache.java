/*
 * Caches user and group to object links from the HBRUGObjLink table, using one non-unique key that
 * spans all six link columns. Each lookup walks the cached links and adds CacheUtils.cloneObject
 * of every match. Each of the five mutating methods ends with SessionManager.clearAccessHashes().
 * Instances are obtained per context through getCache.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.CacheUtils;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.cache.JDBCCacheLoader;
import com.brinera.hbr.cache.keydef.CachedObjectKeyDef;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.db.DBUserGrpObjLink;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public class UserGrpObjLinkCache extends GenericCache {
  /**
   * If any getField call fails, the stack trace is printed and FIELDS stays null.
   */
  static Field[] FIELDS = null;
  static CachedObjectKeyDef[] KEYDEFS = null;
  
  static {
    try {
    FIELDS = new Field[] {
                          DBUserGrpObjLink.class.getField("userGroupID"),
                          DBUserGrpObjLink.class.getField("userGroupTypeID"),
                          DBUserGrpObjLink.class.getField("objectID"),
                          DBUserGrpObjLink.class.getField("objectTypeID"),
                          DBUserGrpObjLink.class.getField("locationID"),
                          DBUserGrpObjLink.class.getField("taskID")};
    // This assignment sits in the same try as FIELDS, so a failed field lookup leaves KEYDEFS null
    // as well.
    KEYDEFS =
      new CachedObjectKeyDef[] {
                                UserGrpObjLinkKeyDef.NKEYDEF};
    
    } catch(Exception e) {
      e.printStackTrace();
    }
    
  }
    
 
  private UserGrpObjLinkCache(String poolName) {
    super(poolName,
          "HBRUGObjLink",
          CoreBeansCache.getCacheLoader(DBUserGrpObjLink.class, FIELDS,
                                        "HBRUGObjLink", DBUserGrpObjLink.Columns),
          KEYDEFS);
    
  }
  
  
  /**
   * Loads the links that match a UserGrpObjLinkKey exactly on every column; any other key type
   * falls through to GenericCache.
   */
  protected ArrayList loadObjects(Object key) {
    if(key instanceof UserGrpObjLinkKey) {
      UserGrpObjLinkKey uplink = (UserGrpObjLinkKey)key;

      // Builds "c1 = ? and c2 = ? ..." with one placeholder per entry in DBUserGrpObjLink.Columns.
      // " and " is added only once the buffer is non-empty, so the clause never starts with it.
      StringBuffer sb = new StringBuffer();
      for(int i=0; i < DBUserGrpObjLink.Columns.length; i++) {
        if(sb.length() != 0)
          sb.append(" and ");
        sb.append(DBUserGrpObjLink.Columns[i].name);
        sb.append(" = ");
        sb.append('?');
      }

      // Parameters bind by position, so Columns must list exactly these six columns in this order.
      // The ints are turned into strings by concatenation, e.g. objectID 42 becomes "42".
      Object[] values = new Object[] {uplink.userGroupID,
                                      uplink.userGroupTypeID + "",
                                      uplink.objectID + "",
                                      uplink.objectTypeID + "",
                                      uplink.locationID + "",
                                      uplink.taskID + ""};
      
      return getJDBCLoader().getObjects(JDBCCacheLoader.getSql("HBRUGObjLink", DBUserGrpObjLink.Columns, sb.toString()),
          values);
    }
          
  
    return super.loadObjects(key);
  }

  
  /**
   * Returns a new list of the links for one object whose user-group type is RepoObjTypes.Users.
   */
  public ArrayList getUsersForObject(int objID, int objTypeID) {
    ArrayList ulinks = new ArrayList();
    
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      if(link.getObjectID() == objID &&
         link.getObjectTypID() == objTypeID &&
           link.getUserGroupTypeID().getID() == RepoObjTypes.Users.getID())
        ulinks.add(CacheUtils.cloneObject(link));
    }
  
    return ulinks;
  }
  
  
  /**
   * Runs the same scan as getUsersForObject, but with the user-group type given by the caller.
   */
  public ArrayList getGroupsForObject(int objID, int objTypeID, int ugrpTypeID) {
    ArrayList uglinks = new ArrayList();
    
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      if(link.getObjectID() == objID &&
         link.getObjectTypID() == objTypeID &&
           link.getUserGroupTypeID().getID() == ugrpTypeID)
        uglinks.add(CacheUtils.cloneObject(link));
    }
  
    return uglinks;
  }
  
  
  /**
   * Adds each link for the given id and type to the caller's list, which must not be null. The id
   * comparison ignores case unless ConfigurationManager reports case-sensitive mode;
   * getObjectsForUser below matches the same way.
   */
  public ArrayList getObjectsForGroup(String ugrpID, int ugrpType, ArrayList list) {
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      boolean match = false;
      if(!ConfigurationManager.isCaseSensitive())
        match = link.getUserGroupID().equalsIgnoreCase(ugrpID);
      else
        match = link.getUserGroupID().equals(ugrpID);
      
      if(match && link.getUserGroupTypeID().getID() == ugrpType)
      {
        list.add(CacheUtils.cloneObject(link));
      }
    }
  
    return list;
  }

  
  public ArrayList getObjectsForUser(String ugrpID, int ugrpType, ArrayList list) {
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      boolean match = false;
      if(!ConfigurationManager.isCaseSensitive())
        match = link.getUserGroupID().equalsIgnoreCase(ugrpID);
      else
        match = link.getUserGroupID().equals(ugrpID);
      
      if(match && link.getUserGroupTypeID().getID() == ugrpType)
      {
        list.add(CacheUtils.cloneObject(link));
      }
    }
  
    return list;
  }

  
  /**
   * Stores link.clone() under a key built from the passed link's six fields, then clears the
   * access hashes.
   */
  public void linkAdded(DBUserGrpObjLink link) {
    super.addObject(link.clone(), new UserGrpObjLinkKey(link));
    SessionManager.clearAccessHashes();
  }

  
  public void objectAdded(Class objcls, Object obj, Object key) {
    super.objectAdded(objcls, obj, key);
    SessionManager.clearAccessHashes();
  }

  
  /**
   * Deletes, for one object and user-group type, each link whose user-group id equals some
   * users[i].getId() as a string. This comparison is case-sensitive whatever the configuration.
   * The inner loop stops at the first matching user.
   */
  public void deleteUsersFromObject(int objectID, int objectTypeID,
                                    int userTypeID, CoreBean[] users) {
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      if(link.getObjectID() == objectID &&
         link.getObjectTypID() == objectTypeID &&
           link.getUserGroupTypeID().getID() == userTypeID) {
        for(int i=0; i < users.length; i++) {
          if(link.getUserGroupID().equals(users[i].getId() + "")) {
            super.deleteObject(link, new UserGrpObjLinkKey(link));
            break;
          }
        }
      }
    }
    
    // The hashes are cleared once after the scan, even when no link matched.
    SessionManager.clearAccessHashes();
  }
  

  /**
   * As in objectAdded, the base handling runs before the access hashes are cleared.
   */
  public void objectRemoved(Class objcls, Object obj, Object key) {
    super.objectRemoved(objcls, obj, key);
    SessionManager.clearAccessHashes();
  }
  

  
  
  public ArrayList getUserObjAccess(UserObjAccessFilter filter, ArrayList list) {
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      if(applyFilter(link, filter))
        list.add(CacheUtils.cloneObject(link));
    }
  
    return list;
  }


  /**
   * Deletes every cached link that passes applyFilter, then clears the access hashes once.
   */
  public void deleteUserObjAccess(UserObjAccessFilter filter) {
    Iterator itr = super.getCacheIterator();
    while(itr.hasNext()) {
      DBUserGrpObjLink link = (DBUserGrpObjLink)itr.next();
      
      if(applyFilter(link, filter)) {
        super.deleteObject(link, new UserGrpObjLinkKey(link));
      }
    }
  
    SessionManager.clearAccessHashes();
  }

  
  
  /**
   * A criterion applies only when the filter sets it: a positive id or the matching searchNo flag.
   * With the flag set, an unset id is matched literally, so objectID 0 with isSearchNoObj() keeps
   * only links whose objectID is 0. A link must pass every criterion that applies.
   */
  private boolean applyFilter(DBUserGrpObjLink link, UserObjAccessFilter filter) {
    if((filter.getObjectID() > 0 || filter.isSearchNoObj()) && 
          link.getObjectID() != filter.getObjectID())
      return false;
            
    if((filter.getObjectTypeID() > 0 || filter.isSearchNoObj()) && 
         link.getObjectTypID() != filter.getObjectTypeID())
      return false;
    
    // A user-group id of "0" means no user filter unless isSearchNoUser() is set; the comparison
    // follows the configured case sensitivity.
    if(!filter.getUserGroupID().equals("0") ||
                filter.isSearchNoUser())
    {
      if(!ConfigurationManager.isCaseSensitive()) {
        if(!link.getUserGroupID().equalsIgnoreCase(filter.getUserGroupID()))
          return false;
      } else {
        if(!link.getUserGroupID().equals(filter.getUserGroupID()))
          return false;
      }
    }
      
    if((filter.getUserGroupTypeID() > 0 ||
          filter.isSearchNoUser()) && 
        (link.getUserGroupTypeID().getID() != filter.getUserGroupTypeID()))
      return false;
            
    // Location also counts as set when it is -1, so -1 keeps only links whose locationID is -1.
    if((filter.getLocationID() > 0 || filter.getLocationID() == -1 ||
          filter.isSearchNoLoc()) && 
         (link.getLocationID() != filter.getLocationID()))
      return false;
  
    if((filter.getTaskID() > 0 || filter.isSearchNoTask()) && 
         (link.getTaskID().getID() != filter.getTaskID()))
      return false;
                
    return true;
  }

  
  

  /**
   * Returns the cache found for this context under "HBRUGObjLink", or constructs a new one when
   * none is found.
   */
  public static UserGrpObjLinkCache getCache(String context) {
    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)CacheManager.lookupCache(context, "HBRUGObjLink");
    if(cache == null)
      cache = new UserGrpObjLinkCache(context);
    
    return cache;
  }
  
}
