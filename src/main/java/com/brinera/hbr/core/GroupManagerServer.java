package com.brinera.hbr.core;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBGroups;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;

public class GroupManagerServer implements GroupManager {
	
	private static final HBRLogger logger = HBRLogger.getLogger(GroupManagerServer.class);
	private DBGroups dbGroupMgr;
	private AccessControlManagerServer acMgr;
	
	/**
	 * <p>The default constructor uses the default pool name.
	 * 
	 */
	public GroupManagerServer() {
		// A null pool name is replaced by the configured default pool in the other constructor.
		this(null);
	}
	public GroupManagerServer(String poolName) {
		dbGroupMgr = null;
		acMgr = null;
		
		logger.entering();
		// Any failure here is only logged, so the object is still built. Fields whose creation
		// failed stay null, and setPoolName skips null members.
		try {
			if (poolName == null)
				poolName = ConfigurationManager.getDefaultPoolName();
				
			dbGroupMgr = new DBGroups(poolName);
			acMgr = new AccessControlManagerServer(poolName);
		}
		catch(Exception e) {
			logger.warning("CORE303", new String[]{ e.getLocalizedMessage() } );
			logger.logStackTrace(e);
		}
		logger.exiting();
	}

	//------------------------------------------------------------------------------

	/**
	 * This method returns the group objects matching the filter.
	 * @param filter the filter to apply
	 * @return the list of group objects
	 */
	public SecurityCoreBean[] getCoreInfoForGroups( FilterBean filter ) {
		logger.entering();
		SecurityCoreBean[] scBean = new SecurityCoreBean[0];
		
		try {
			// On success the database result replaces the empty default. On the listed failures it
			// leaves by throwing instead.
			scBean = dbGroupMgr.getGroups( filter );
		}
		catch(ConnectionException e) {
			logger.warningExit("CORE036", null);
			// ExceptionAdapter is thrown from methods with no throws clause, so it is unchecked.
			// The CoreException it carries keeps the original cause.
			throw new ExceptionAdapter( new CoreException("CORE036",null,ExceptionSeverity.WARNING,e) );
		}
		catch(DatabaseException e) {
			logger.warningExit("CORE036", null);
			throw new ExceptionAdapter( new CoreException("CORE036",null,ExceptionSeverity.WARNING,e) );
		}
		catch(ConfigurationException e) {
			logger.warningExit("CORE036", null);
			throw new ExceptionAdapter( new CoreException("CORE036",null,ExceptionSeverity.WARNING,e) );
		}
		logger.exiting();
		return scBean;
	}

	//------------------------------------------------------------------------------

	/**
	 * This method retrieves information about the specified group
	 * @param groupName  name of the group
	 * @return the group information
	 */
	public GroupBean getGroup( String groupName ) {
		logger.entering();
		GroupBean aGroup = null;
		
		String[] args = {groupName};
		
		try {
			// Returns the group without privileges; getGroupByName also fills those in.
			aGroup = dbGroupMgr.getGroup(groupName);
		}
		catch(ConnectionException e) {
			logger.warningExit("CORE037", args);
			throw new ExceptionAdapter( new CoreException("CORE037",args, ExceptionSeverity.WARNING,e) );
		}
		catch(DataException e) {
			logger.warningExit("CORE037", args);
			throw new ExceptionAdapter( new CoreException("CORE037",args, ExceptionSeverity.WARNING,e) );
		}
		catch(DatabaseException e) {
			logger.warningExit("CORE037", args);
			throw new ExceptionAdapter( new CoreException("CORE037",args, ExceptionSeverity.WARNING,e) );
		}
		catch(ConfigurationException e) {
			logger.warningExit("CORE037", args);
			throw new ExceptionAdapter( new CoreException("CORE037",args, ExceptionSeverity.WARNING,e) );
		}
		catch (NotEditableException e) {
			logger.warningExit("CORE037", args);
			throw new ExceptionAdapter( new CoreException("CORE037",args, ExceptionSeverity.WARNING,e) );
		}
			
		logger.exiting();
		return aGroup;
	}

	//------------------------------------------------------------------------------

	/**
	 * This method retrieves information about the specified group, including its privileges
	 * @param groupName  name of the group
	 * @return the group information
	 */
	public GroupBean getGroupByName( String groupName ) {
		logger.entering();
		GroupBean aGroup = null;
		
		// The privileges lookup needs the id from the group just read, so it has to follow
		// the name lookup; a name not found gives null.
		aGroup = dbGroupMgr.getGroupByName(groupName);
		if (aGroup != null)
			aGroup.setPrivileges(acMgr.getGroupPrivileges(aGroup.getId()));
			
		logger.exiting();
		return aGroup;
	}

	//------------------------------------------------------------------------------

	/**
	 * This method retrieves the list of objects that belong to the specified group.
	 * @param groupName the name of the group
	 * @return the list of objects in this group
	 */
	public SecurityCoreBean[] getObjectsInGroup( String groupName ) {
		logger.entering();
		SecurityCoreBean[] scBeanArray = new SecurityCoreBean[0];

		String[] args = {groupName};
		
		try {
			// Every failure, including DataException and NotEditableException, is reported under
			// the same CORE040 code with the group name as argument.
			scBeanArray = dbGroupMgr.getObjectsInGroup( groupName );
		}
		catch(ConnectionException e) {
			logger.warningExit("CORE040", args);
			throw new ExceptionAdapter( new CoreException("CORE040",args, ExceptionSeverity.WARNING,e) );
		}
		catch(DatabaseException e) {
			logger.warningExit("CORE040", args);
			throw new ExceptionAdapter( new CoreException("CORE040",args, ExceptionSeverity.WARNING,e) );
		}
		catch(ConfigurationException e) {
			logger.warningExit("CORE040", args);
			throw new ExceptionAdapter( new CoreException("CORE040",args, ExceptionSeverity.WARNING,e) );
		}
		catch (DataException e) {
			logger.warningExit("CORE040", args);
			throw new ExceptionAdapter( new CoreException("CORE040",args, ExceptionSeverity.WARNING,e) );
		}
		catch (NotEditableException e) {
			logger.warningExit("CORE040", args);
			throw new ExceptionAdapter( new CoreException("CORE040",args, ExceptionSeverity.WARNING,e) );
		}
		
		logger.exiting();
		return scBeanArray;
	}

	//------------------------------------------------------------------------------

	/**
	 * This method returns the roles belonging to a particular group.
	 * @param groupName the name of the group for which the roles belong to
	 * @return the roles (if any) that belong to this group
	 */
	public RoleBean[] getRolesInGroup( String groupName ) {
		logger.entering();
		String[] args = {groupName};		
		
		RoleBean[] roleBeans = new RoleBean[0];
		
		try {
			roleBeans = dbGroupMgr.getRolesInGroup( groupName );
		}
		catch(ConnectionException e) {
			logger.warningExit("CORE140", args);
			throw new ExceptionAdapter( new CoreException("CORE140",args, ExceptionSeverity.WARNING,e) );
		}
		catch(DatabaseException e) {
			logger.warningExit("CORE140", args);
			throw new ExceptionAdapter( new CoreException("CORE140",args, ExceptionSeverity.WARNING,e) );
		}
		catch(ConfigurationException e) {
			logger.warningExit("CORE140", args);
			throw new ExceptionAdapter( new CoreException("CORE140",args, ExceptionSeverity.WARNING,e) );
		}
		catch (DataException e) {
			logger.warningExit("CORE140", args);
			throw new ExceptionAdapter( new CoreException("CORE140",args, ExceptionSeverity.WARNING,e) );
		}
		catch (NotEditableException e) {
			logger.warningExit("CORE140", args);
			throw new ExceptionAdapter( new CoreException("CORE140",args, ExceptionSeverity.WARNING,e) );
		}
		
		logger.exiting();
		return roleBeans;
	}

	//------------------------------------------------------------------------------

	/**
	 * This method returns the groups related to the given group.
	 */
	public  SecurityCoreBean[] getGroupsForGroup( String groupName ) {
		SecurityCoreBean[] scExtArray = new SecurityCoreBean[0];
		
		String[] args = {groupName};		
		try {
			// This method logs no entering or exiting, only warningExit on failure.
			scExtArray = dbGroupMgr.getGroupsForGroup(groupName);
		}
		catch(ConnectionException e) {
			logger.warningExit("CORE217", args);
			throw new ExceptionAdapter( new CoreException("CORE217",args,ExceptionSeverity.WARNING,e) );
		}
		catch(DatabaseException e) {
			logger.warningExit("CORE217", args);
			throw new ExceptionAdapter( new CoreException("CORE217",args,ExceptionSeverity.WARNING,e) );
		}
		catch(ConfigurationException e) {
			logger.warningExit("CORE217", args);
			throw new ExceptionAdapter( new CoreException("CORE217",args,ExceptionSeverity.WARNING,e) );
		}
		catch (DataException e) {
			logger.warningExit("CORE217", args);
			throw new ExceptionAdapter( new CoreException("CORE217",args,ExceptionSeverity.WARNING,e) );
		}
		catch (NotEditableException e) {
			logger.warningExit("CORE217", args);
			throw new ExceptionAdapter( new CoreException("CORE217",args,ExceptionSeverity.WARNING,e) );
		}
		
		return scExtArray;
	}
	
	public void setPoolName(String poolName) {
		// A null name is ignored and keeps the current pool. Each manager is updated only if its
		// construction succeeded.
		if (poolName != null) {
			if (acMgr != null) {
				acMgr.setPoolName(poolName);
			} 
			if (dbGroupMgr != null)
				dbGroupMgr.setPoolName(poolName);
		}
	}
}
