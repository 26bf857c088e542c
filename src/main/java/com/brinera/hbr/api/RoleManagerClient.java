package com.brinera.hbr.api;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RoleManager;
import com.brinera.hbr.excp.ExceptionAdapter;

/**
 The <code>RoleManagerClient</code> class is the back-end for all
 operations on an HBR role. It is also the client facing object for
 the API, so client calls to it are re-directed to the Core API class.
 
 Creating a <code>RoleManagerClient</code> object hides the details of
 whether the client is running in local or remote mode. The appropriate
 core is initialised, and the client call is passed to the core. All
 API calls when dealing with a role are made through an instance of the
 <code>RoleManagerClient</code> class.
 
 */
public class RoleManagerClient {
  private static final HBRLogger logger = 
      HBRLogger.getLogger(RoleManagerClient.class.getName());
  
  private RoleManager roleMgr = null;
  
  private User user;
  
  public RoleManagerClient(User user, boolean local) {
    logger.entering();
    this.user = user;
    try {
      // The implementation is chosen by name at run time. Failures to find, construct or access
      // the class are rethrown wrapped in the unchecked ExceptionAdapter.
      if (local) {
        roleMgr = (RoleManager) 
            Class.forName("com.brinera.hbr.core.RoleManagerServer").
            newInstance();
      } else {
        roleMgr = (RoleManager)
            Class.forName("com.brinera.hbr.core.RoleManagerServerRemote").
            newInstance();
      }
    } catch (ClassNotFoundException ex) {
      throw new ExceptionAdapter(ex);
    } catch (InstantiationException ex) {
      throw new ExceptionAdapter(ex);
    } catch (IllegalAccessException ex) {
      throw new ExceptionAdapter(ex);
    }
    
    logger.exiting();
  }
  
  
  /**
   * Retrieves a set of <code>SecurityCoreBean</code>s for roles matching the
   * criteria set in <code>filter</code> from the Core.
   */
  public SecurityCoreBean[] getCoreInfoForRoles(FilterBean filter) {
    logger.entering();
    
    SecurityCoreBean[] list = roleMgr.getCoreInfoForRoles(filter);
    
    logger.exiting();
    return list;
  }
  
  /**
   * Gets a <code>Role</code> object for an existing HBR role
   * 
   * @param role - the role to retrieve
   *  
   */
  public Role getRole(SecurityCoreBean role) {
    logger.entering();
    
    Role rl = null;
    RoleBean bean = roleMgr.getRole(role.getId());
    // Returns null rather than throwing when no role bean comes back for the ID.
    if (bean != null) {
      rl = new Role(bean);
    }
    
    logger.exiting();
    return rl;
  }
  
  /**
   * Returns all users in the role
   * @param role the role to get users in
   */
  public User[] getUsersInRole(SecurityCoreBean role) {
    logger.entering();
    
    // This never returns null. A null or empty list from roleMgr gives an empty array; otherwise
    // one User wraps each UserBean, in the same order.
    User[] users = new User[]{};
    UserBean[] usrList = roleMgr.getUsersInRole(role.getId());
    if ((usrList != null) && (usrList.length > 0)) {
      users = new User[usrList.length];
      for (int i = 0; i < usrList.length; i++) {
        users[i] = new User(usrList[i]);
      }
    }
    
    logger.exiting();
    return users;
  }
  
  /**
   * Returns all users in the role
   * @param role the role to get users in
   */
  public User[] getUsersInRole(Role role) {
    logger.entering();
    
    // Delegates through the role's bean, so both overloads query by the same ID.
    User[] users = getUsersInRole(role.getRoleBean());
    
    logger.exiting();
    return users;
  }
  
  /**
   * Returns all the tasks that a role can perform
   * @param role the role to get the tasks of
   */
  public HBRTasks[] getTasksInRole(Role role) {
    logger.entering();
    // Role exposes getID and SecurityCoreBean exposes getId; both overloads pass that ID straight
    // to roleMgr.
    HBRTasks[] tasks = roleMgr.getTasksInRole(role.getID());
    logger.exiting();
    return tasks;
  }
  
  /**
   * Returns all the tasks that a role can perform
   * @param role the role to get the tasks of
   */
  public HBRTasks[] getTasksInRole(SecurityCoreBean role) {
    logger.entering();
    HBRTasks[] tasks = roleMgr.getTasksInRole(role.getId());
    logger.exiting();
    return tasks;
  }
}
