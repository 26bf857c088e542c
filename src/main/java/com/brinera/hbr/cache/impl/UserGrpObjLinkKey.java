/*
 * Value key for a user or group to object link, copied from the link's six fields at construction.
 * equals compares all six, with the group id compared by String.equals, so case matters. hashCode
 * hashes the colon-joined form, such as "u1:2:42:3:0:5", so equal keys always hash alike.
 */
package com.brinera.hbr.cache.impl;

import com.brinera.hbr.db.DBUserGrpObjLink;

import java.io.Serializable;

public class UserGrpObjLinkKey implements Serializable {
  static final long serialVersionUID = 5700742070678512965L;
  
  public String userGroupID;
  public int userGroupTypeID;
  public int objectID;
  public int objectTypeID;
  public int locationID;
  public int taskID;
  
  public UserGrpObjLinkKey(DBUserGrpObjLink uglink) {
    userGroupID = uglink.userGroupID;
    userGroupTypeID = uglink.userGroupTypeID;
    objectID = uglink.objectID;
    objectTypeID = uglink.objectTypeID;
    locationID = uglink.locationID;
    taskID = uglink.taskID;
  }
  
  
  public boolean equals(Object obj) {
    if(this == obj)
      return true;
    
    if(obj instanceof UserGrpObjLinkKey) {
      UserGrpObjLinkKey ugoId = (UserGrpObjLinkKey)obj;
      // userGroupID on this side must not be null, since equals is called on it.
      return (userGroupID.equals(ugoId.userGroupID) &&
              ugoId.userGroupTypeID == userGroupTypeID &&
              ugoId.objectID == objectID &&
              ugoId.objectTypeID == objectTypeID &&
              ugoId.locationID == locationID &&
              ugoId.taskID == taskID);
    }

    return false;
  }

  public String toString() {
    return userGroupID + ":" + userGroupTypeID + ":" + objectID + ":" +
      objectTypeID + ":" + locationID + ":" + taskID;
  }

  public int hashCode() {
    return toString().hashCode();
  }
  
}
