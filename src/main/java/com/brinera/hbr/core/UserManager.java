package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;

import java.util.ArrayList;

// This interface contains methods related to manipulating an User.
// These APIs in this interface also deal with core object information.
public interface UserManager
{
  // Gets core information for all Users on the server.
  public SecurityCoreBean[] getCoreInfoForUsers(FilterBean filter);

  // Gets detail User object.
  public UserBean getUser(String id);

  // Adds details of moved Projects to User.
  public void addProjsToUser(String id, int[] projIds);

  // Removes details of moved Projects for User.
  public void removeProjsForUser(String id, int[] projIds);

  // Deletes details of all Projects for User.
  public void deleteAllProjectsForUser(String id);

  // Gets all moved projects core info for User.
  public CoreBean[] getProjectsForUser(String id);

  // Gets all moved Roles core info for User.
  public SecurityCoreBean[] getRolesForUser(String id);

  // Gets all moved Groups core info for User.
  public SecurityCoreBean[] getGroupsForUser(String id);
  
  // Gets the server list for a User.
  public ArrayList getUserServerList(String id);
  
  // Authenticates the session's user and gets its UserBean.
  public UserBean authenticateUser(SessionBean sessionBean);
  
  // Pushes the given arguments to EAS.
  public void pushToEAS( String[] args );
  
  // Sets the current pool name.
  public void setPoolName(String poolName);
  
  // Gets core information for groups.
  public SecurityCoreBean[] getCoreInfoForGroups(FilterBean filter);
  
  
  
}
