/*
 * Client-side front for user administration: the constructor loads user, role, group and project
 * managers by reflection, choosing server or remote implementations from the local flag. Most
 * methods take the id from a bean and pass it to the user manager. The list methods turn the
 * returned id beans into API wrappers by fetching each full bean from the matching manager.
 * validateUser is static and builds its own user manager, so authentication needs no instance.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserServerListBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.GroupManager;
import com.brinera.hbr.core.ProjectManager;
import com.brinera.hbr.core.RoleManager;
import com.brinera.hbr.core.UserManager;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.LoginException;

import java.util.ArrayList;
import java.util.Hashtable;

public class UserManagerClient
{
	private static final HBRLogger logger = HBRLogger.getLogger(UserManagerClient.class.getName());
	
	private UserManager userMgr = null;
	private RoleManager roleMgr = null;
	private GroupManager groupMgr = null;
	private ProjectManager projMgr = null;
	/**
	 * The session user; only createNewUser passes it on, as the creating user.
	 */
	private User user;

	public UserManagerClient(User user, boolean local)
	{
		logger.entering();
		
		this.user = user;

		try
		{
			// All four classes must load and instantiate, or the constructor fails. Each checked
			// reflection exception is wrapped in an unchecked ExceptionAdapter without logging.
			if (local)
			{
				userMgr = (UserManager) Class.forName("com.brinera.hbr.core.UserManagerServer").newInstance();
				roleMgr = (RoleManager) Class.forName("com.brinera.hbr.core.RoleManagerServer").newInstance();
				groupMgr = (GroupManager) Class.forName("com.brinera.hbr.core.GroupManagerServer").newInstance();
				projMgr = (ProjectManager) Class.forName("com.brinera.hbr.core.ProjectManagerServer").newInstance();
			}else{
				userMgr = (UserManager) Class.forName("com.brinera.hbr.core.UserManagerServerRemote").newInstance();
				roleMgr = (RoleManager) Class.forName("com.brinera.hbr.core.RoleManagerServerRemote").newInstance();
				groupMgr = (GroupManager) Class.forName("com.brinera.hbr.core.GroupManagerServerRemote").newInstance();
				projMgr = (ProjectManager) Class.forName("com.brinera.hbr.core.ProjectManagerServerRemote").newInstance();
			}
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new ExceptionAdapter(cnfe);
		}
		catch (InstantiationException ie)
		{
			throw new ExceptionAdapter(ie);
		}
		catch (IllegalAccessException iae)
		{
			throw new ExceptionAdapter(iae);
		}
		logger.exiting();
	}

	/**
	 * Builds a User in memory only; no manager is called, so nothing is stored.
	 */
	public User createNewUser(String name)
	{
		logger.entering();
		User newUser = new User(name, user);
		
		logger.exiting();
		return newUser;
	}

	public com.brinera.hbr.beans.SecurityCoreBean[] getCoreInfoForUsers(FilterBean filter)
	{
		logger.entering();
		
		SecurityCoreBean[] users = userMgr.getCoreInfoForUsers(filter);

		logger.exiting();
		
		return users;
	}

	public User getUser(SecurityCoreBean core)
	{
		logger.entering();
		
		// Only the id of core is used; the result is null when the manager finds no user.
		User fullUser = getUser(core.getId());
		
		logger.exiting();
		
		return fullUser;
	}

	public User getUser(String id)
	{
		logger.entering();
		
		User user = null;
		// A null bean from the manager yields a null User rather than an exception.
		UserBean userbean = userMgr.getUser(id);

		if (userbean != null)
			user = new User(userbean);
		
		logger.exiting();
		
		return user;
	}

	public void addToProject(SecurityCoreBean core, CoreBean project)
	{
		logger.entering();
		
		// One project is sent as a one-element id array through the same bulk method.
		userMgr.addProjsToUser(core.getId(), new int[] {project.getId()});
		
		logger.exiting();
	}

	public void addProjsToUser(SecurityCoreBean core, CoreBean[] projs)
	{
		logger.entering();
		
		// ids[i] holds projs[i].getId(); an empty projs sends an empty array.
		int[] ids = new int[projs.length];

		for (int i = 0; i < projs.length; i++)
		{
			ids[i] = projs[i].getId();
		}

		userMgr.addProjsToUser(core.getId(), ids);
		
		logger.exiting();		
	}

	public void removeFromProject(SecurityCoreBean core, CoreBean project)
	{
		logger.entering();
		
		userMgr.removeProjsForUser(core.getId(), new int[] {project.getId()});
		
		logger.exiting();
	}

	public void removeProjsForUser(SecurityCoreBean core, CoreBean[] projs)
	{
		logger.entering();
		
		int[] ids = new int[projs.length];

		for (int i = 0; i < projs.length; i++)
			ids[i] = projs[i].getId();

		userMgr.removeProjsForUser(core.getId(), ids);
		
		logger.exiting();
	}

	public void deleteAllProjectsForUser(SecurityCoreBean core)
	{
		logger.entering();
		
		userMgr.deleteAllProjectsForUser(core.getId());
		
		logger.exiting();
	}

	public Role[] getRolesForUser(SecurityCoreBean core)
	{
		logger.entering();
		
		// Returns an empty array when the manager returns null or nothing. Each role is fetched
		// separately, so a user with 3 roles costs 1 + 3 manager calls.
		Role[] roles = new Role[0];
		SecurityCoreBean[] beans = userMgr.getRolesForUser(core.getId());
	
		if (beans != null && beans.length > 0)
		{
			roles = new Role[beans.length];
	
			for (int i = 0; i < beans.length; i++)
			{
				RoleBean roleBean = roleMgr.getRole(beans[i].getId());
				roles[i] = new Role(roleBean);
			}
		}
		
		logger.exiting();
		
		return roles;
	}

	public Group[] getGroupsForUser(SecurityCoreBean core)
	{
		logger.entering();
		
		Group[] groups = new Group[0];
		SecurityCoreBean[] beans = userMgr.getGroupsForUser(core.getId());
		
		// Same per-element fetch as getRolesForUser, one group-manager call per group id.
		if (beans.length > 0)
		{
			groups = new Group[beans.length];
			
			for (int i = 0; i < beans.length; i++)
			{
				GroupBean groupBean = groupMgr.getGroup(beans[i].getId());
				groups[i] = new Group(groupBean);
			}
		}
		
		logger.exiting();
		
		return groups;
	}

	public Project[] getProjectsForUser(SecurityCoreBean core)
	{
		logger.entering();
		
		Project[] myProjects = new Project[0];
		CoreBean[] projs = userMgr.getProjectsForUser(core.getId());
		
		if (projs.length > 0)
		{
			myProjects = new Project[projs.length];
			
			for (int i = 0; i < projs.length; i++)
			{
				// Each project is loaded with getProjectForBrowsing, one call per project id.
				ProjectBean newProj = projMgr.getProjectForBrowsing(projs[i].getId());
				myProjects[i] = new Project(newProj);
			}
		}
		
		logger.exiting();
		
		return myProjects;
	}

	public Hashtable getUserServerList(User myUser)
	{
		logger.entering();
		
		// Keyed by server name: null entries are skipped, a later entry with the same server name
		// replaces an earlier one, and a null list gives an empty table.
		Hashtable userList = new Hashtable();
		ArrayList al = userMgr.getUserServerList(myUser.getName());
		
		UserServerListBean next;
		
		if (al != null)
		{
			for (int i = 0; i < al.size(); i++)
			{
				next = (UserServerListBean) al.get(i);
				
				if (next != null)
				userList.put(next.getServerName(), next);
			}
		}
		
		logger.exiting();
		
		return userList;
	}

	/**
	 * Builds its own UserManager because no UserManagerClient exists before login. Every failure
	 * path logs its exit before throwing.
	 */
	public static User validateUser(SessionBean bean, boolean local)
	{
		logger.entering();
		
		UserBean myUserBean = null;

		try
		{
			UserManager myUserMgr; 
			if (local)
			{
				myUserMgr = (UserManager) Class.forName("com.brinera.hbr.core.UserManagerServer").newInstance();
			}
			else
			{
				myUserMgr = (UserManager) Class.forName("com.brinera.hbr.core.UserManagerServerRemote").newInstance();
			}
			myUserBean = myUserMgr.authenticateUser(bean);
		 
		}
		catch (ClassNotFoundException cnfe)
		{
			logger.logStackTrace(cnfe);
			logger.exiting();
			throw new ExceptionAdapter(cnfe);
		}
		catch (InstantiationException ie)
		{
			logger.logStackTrace(ie);
			logger.exiting();
			throw new ExceptionAdapter(ie);
		}
		catch (IllegalAccessException iae)
		{
			logger.logStackTrace(iae);
			logger.exiting();
			throw new ExceptionAdapter(iae);
		}

		// A null bean from authenticateUser means rejected credentials and becomes an API001
		// LoginException.
		if (myUserBean == null)
		{
			logger.exiting();
			throw new ExceptionAdapter( new LoginException("API001", null));
		}
		
		logger.exiting();
		return new User(myUserBean);
	}
	
	public void pushToEAS(String[] userIds)
	{
		logger.entering();
		userMgr.pushToEAS(userIds);
		logger.exiting();
	}

	public SecurityCoreBean[] getCoreInfoForGroups(FilterBean filter){
		
		logger.entering();
		
		// Group core info is read through the user manager, not the group manager.
		SecurityCoreBean[] groups = userMgr.getCoreInfoForGroups(filter);
	
		logger.exiting();
		
		return groups;
	}
}
