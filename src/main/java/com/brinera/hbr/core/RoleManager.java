package com.brinera.hbr.core;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.UserBean;

/**
 *
 * DESCRIPTION: The <b>RoleManager</b> interface declares the functionality provided for working
 *              with the information that defines the various access control roles used throughout
 *              HBR.
 * <P>It is important to keep in mind that the name "role" refers to an agreegate of access rights to
 * HBR objects.  These would include <b>Rules</b>, <b>Sequences</b>, <b>Variables</b>, etc.</P>
 *
 * @see com.brinera.hbr.beans.RoleBean
 * @see com.brinera.hbr.core.AccessControlManager
 */
public interface RoleManager
{

   /**This method returns all {@link com.brinera.hbr.beans.SecurityCoreBean} type objects in the access control repository
   * that meet the filter requirements
   *
   * @param filter <b>FilterBean</b> filter used to return core info for filtered roles
   * @return <b>SecurityCoreBean</b> array of core information objects for all roles
   */
   public SecurityCoreBean[] getCoreInfoForRoles( FilterBean filter);
   
   /**
   * This method returns a {@link com.brinera.hbr.beans.RoleBean} for a specified name.
   *
   * @param roleName <b>String</b> the name of the desired role.
   */
   public RoleBean getRole( String roleName );
   
   /**
   * This method returns an {@link com.brinera.hbr.beans.UserBean} array containing a UserBean for every user that
   * is a  member of a the name role.
   *
   * 
   * @param roleName <b>String</b> the name of the role for the desired users.
   * @return <b>UserBean</b> array of users in the role
   */
   public UserBean[] getUsersInRole( String roleName );
   
   /**This method returns a Task object array with Tasks that are associated with the specified
   * role
   *
   * @param roleName <b>String</b> name of the role
   * @return <b>HBRTasks</b> array of compatible tasks
   */
   public HBRTasks[] getTasksInRole( String roleName );
   
   /**Sets the name of the connection pool used by the manager.
   *
   * 
   * @param newPoolName <b>String</b> name of the connection pool to use
   */
   public void setPoolName( String newPoolName );
   
}
