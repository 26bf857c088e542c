package com.brinera.hbr.db.ver40.beans;

/**
 * Criteria for a user/object access lookup. Every ID defaults to 0 and every searchNo flag
 * defaults to false.
 */
public class OUserObjAccessFilter
{

  private int userGroupID = 0;
  
  private int userGroupTypeID = 0;
  
  private int objectID = 0;
  
  private int objectTypeID = 0;

  private int locationID = 0;
  
  private int taskID = 0;
 
  /**
   * The searchNo flags are stored apart from the IDs. Setting a flag leaves the matching ID as it
   * is.
   */
  private boolean searchNoUser = false;

  private boolean searchNoObj = false;

  private boolean searchNoLoc = false;

  private boolean searchNoTask = false; 
  
  /**
   * Kept separately from locationID. Setting one never updates the other.
   */
  private String locationAsString = "";

  /**
   * Equals locationID's initial value of 0, so a filter whose location is never set carries
   * ALL_LOCATIONS.
   */
  public static final int ALL_LOCATIONS = 0;
    
  /**
   * @return the userGroupID
   */
  public int getUserGroupID()
  {
    return userGroupID;
  }

  /**
   * @param userGroupID the userGroupID to set
   */
  public void setUserGroupID(int userGroupID)
  {
    this.userGroupID = userGroupID;
  }

  /**
   * @return the userGroupTypeID
   */
  public int getUserGroupTypeID()
  {
    return userGroupTypeID;
  }

  /**
   * @param userGroupTypeID the userGroupTypeID to set
   */
  public void setUserGroupTypeID(int userGroupTypeID)
  {
    this.userGroupTypeID = userGroupTypeID;
  }

  /**
   * @return the objectID
   */
  public int getObjectID()
  {
    return objectID;
  }

  /**
   * @param objectID the objectID to set
   */
  public void setObjectID(int objectID)
  {
    this.objectID = objectID;
  }

  /**
   * @return the objectTypeID
   */
  public int getObjectTypeID()
  {
    return objectTypeID;
  }

  /**
   * @param objectTypeID the objectTypeID to set
   */
  public void setObjectTypeID(int objectTypeID)
  {
    this.objectTypeID = objectTypeID;
  }

  /**
   * @return the locationID
   */
  public int getLocationID()
  {
    return locationID;
  }

  /**
   * @param locationID the locationID to set
   */
  public void setLocationID(int locationID)
  {
    this.locationID = locationID;
  }

  /**
   * @return the taskID
   */
  public int getTaskID()
  {
    return taskID;
  }

  /**
   * @param taskID the taskID to set
   */
  public void setTaskID(int taskID)
  {
    this.taskID = taskID;
  }
  
  /**
   * @return the searchNoUser
   */
  public boolean isSearchNoUser()
  {
    return searchNoUser;
  }

  /**
   * @param searchNoUser the searchNoUser to set
   */
  public void setSearchNoUser(boolean searchNoUser)
  {
    this.searchNoUser = searchNoUser;
  }

  /**
   * @return the searchNoObj
   */
  public boolean isSearchNoObj()
  {
    return searchNoObj;
  }

  /**
   * @param searchNoObj the searchNoObj to set
   */
  public void setSearchNoObj(boolean searchNoObj)
  {
    this.searchNoObj = searchNoObj;
  }

  /**
   * @return the searchNoLoc
   */
  public boolean isSearchNoLoc()
  {
    return searchNoLoc;
  }

  /**
   * @param searchNoLoc the searchNoLoc to set
   */
  public void setSearchNoLoc(boolean searchNoLoc)
  {
    this.searchNoLoc = searchNoLoc;
  }

  /**
   * @return the searchNoTask
   */
  public boolean isSearchNoTask()
  {
    return searchNoTask;
  }

  /**
   * @param searchNoTask the searchNoTask to set
   */
  public void setSearchNoTask(boolean searchNoTask)
  {
    this.searchNoTask = searchNoTask;
  }
  
  public void setLocationAsString(String newLocation)
  {
    locationAsString = newLocation;
  }
  
  public String getLocationAsString()
  {
    return locationAsString;
  }

}
