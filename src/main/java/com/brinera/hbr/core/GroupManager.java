package com.brinera.hbr.core;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;

/**
 * This interface provides access to the Group Objects in HBR.
 * 
 */
public interface GroupManager {
	
	/**
	 * <p>This method returns a list of group objects matching the filter.
	 * 
	 * @param filter the filter to apply
	 */
	public SecurityCoreBean[] getCoreInfoForGroups( FilterBean filter ) ;
	
	/**
	 * <p>This method returns the group with the given name.
	 * 
	 */
	public GroupBean getGroup( String groupName ) ;	
	
	/**
	 * <p>This method returns the objects belonging to the given group.
	 * 
	 */
	public SecurityCoreBean[] getObjectsInGroup( String groupName ) ;
	
	/**
	 * <p>This method returns the roles belonging to the given group.
	 * 
	 */
	public RoleBean[] getRolesInGroup( String groupName ) ;
	
	/**
	 * This method sets the pool name to use.
	 */
	public void setPoolName(String poolName);
}
