package com.brinera.hbr.api;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.GroupManager;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

/**
 * Client-side facade over a GroupManager, which is picked once in the constructor. Every query
 * delegates to it, and okToAdd adds the membership checks on top.
 */
public class GroupManagerClient
{	

	private static final HBRLogger logger = HBRLogger.getLogger(GroupManagerClient.class.getName());
	
	private GroupManager groupMgr = null;	
	
	private User user;
	
	public GroupManagerClient(User user, boolean local)
	{
		logger.entering();
		
		this.user = user;
		
		// Set before each load so that the catch blocks can report which class failed.
		String clsName = "";
		try
		{		
			// Both classes are loaded by name. Each needs a public no-arg constructor and must
			// implement GroupManager.
			if (local)
			{
				clsName = "com.brinera.hbr.core.GroupManagerServer";
				groupMgr = (GroupManager)Class.forName(clsName).newInstance();
			}
			else
			{
				clsName = "com.brinera.hbr.core.GroupManagerServerRemote";
				groupMgr = (GroupManager)Class.forName(clsName).newInstance();
			}
		}
		catch (InstantiationException e)
		{
			String [] inserts = new String[1];
			inserts[0] = clsName;
			
			logger.severeStackExit(
					"CORE000", 
					inserts, 
					"COMM001", 
					e
					);
			
			
			// Each of the three reflection failures is logged and rethrown unchecked as CORE000.
			// The constructor either leaves groupMgr set or throws.
			throw new ExceptionAdapter(new CoreException(
					"CORE000",
					inserts,
					ExceptionSeverity.SEVERE,
					e
					));
		}
		catch (IllegalAccessException e)
		{
			String [] inserts = new String[1];
			inserts[0] = clsName;
						
			logger.severeStackExit(
					"CORE000", 
					inserts, 
					"COMM001", 
					e
					);
			
			throw new ExceptionAdapter(new CoreException(
					"CORE000",
					inserts,
					ExceptionSeverity.SEVERE,
					e
					));

		} 
		catch (ClassNotFoundException e)
		{
			String [] inserts = new String[1];
			inserts[0] = clsName;
			
			logger.severeStackExit(
					"CORE000",
					inserts,
					"COMM001", //Exception Code 
					e 
					);
			
			throw new ExceptionAdapter(new CoreException(
					"CORE000", 
					inserts, 
					ExceptionSeverity.SEVERE, 
					e
					));
		}
		
		logger.exiting();
		
	}
	
	/**
	 * Create a new Group in the HBR Repository
	 * @param name Name of the Group 
	 * @return the Group object of the new group
	 */
	public Group createNewGroup(String name)
	{
		logger.entering();
	
		// Builds the Group in memory only; no groupMgr call is made here.
		Group newGroup = new Group(name, user);
		
		logger.exiting();
		
		return newGroup;
	}
	
	
	public SecurityCoreBean [] getCoreInfoForGroups(FilterBean filterBean)
	{
		logger.entering();
		
		SecurityCoreBean [] beans = groupMgr.getCoreInfoForGroups(filterBean);
		
		logger.exiting();
		
		return beans;
		
	}
	
	
	/**
	 * Retrieves the specified group from the HBR security layer
	 * @param id String representing the ID of the group to retrieve
	 * @return Group object containing specified group, or null if none was found
	 */
	public Group getGroup(String id)
	{
		logger.entering();
		
		GroupBean bean = null;
		Group group = null;

		bean = groupMgr.getGroup( id);
	
		// if bean returned...
		if (bean != null)
		{
			group = new Group(bean);
		}
		
		logger.exiting();
		
		return group;
		
	} // getGroup(String)
	
	
	
	/**
	 * Retrieves the specified group from the HBR security layer, using the PK.
	 * @param groupPK SecurityCoreBean representing the PK of the group to retrieve
	 * @return Group object containing specified group
	 */	
	public Group getGroup(SecurityCoreBean groupPK)
	{
		logger.entering();
		
		// groupPK must not be null; only its id is used for the lookup.
		Group group = getGroup(groupPK.getId());

		logger.exiting();
		
		return group;		
		
	} // getGroup(SecurityCoreBean)
	
	
	
	/**
	 * Never returns false: the first rejected object throws an ExceptionAdapter and stops the
	 * loop. An empty array returns true. Checks run in order: id "0" (CORE013), a group added to
	 * itself (CORE228), then a group whose nested groups contain parentGroup (CORE017).
	 */
	public boolean okToAdd(
		Group parentGroup, 
		SecurityCoreBean [] objectsToAdd)
	{
		
		boolean ok = true;
		
		String [] objectIDs = new String[objectsToAdd.length];

		// loop thru list of objects to add to parent group...
		for (int i = 0; i < objectsToAdd.length; i++)
		{
			objectIDs[i] = objectsToAdd[i].getId();
			
			// Every object to add must have a non-null id, or this throws NullPointerException.
			if (objectIDs[i].equals("0"))
			{
                                String [] inserts = new String[2];
                                inserts[0] = objectsToAdd[i].getName();
				inserts[1] = parentGroup.getName();
                                logger.warningExit("CORE013", inserts);
                                throw new ExceptionAdapter(new CoreException("CORE013", inserts));
			}
			
			if ((parentGroup.getID().equals(objectIDs[i]))
				&& (objectsToAdd[i].getObjectType() == RepoObjTypes.Groups.getID()))
			{
               String [] inserts = new String[1];
               inserts[0] = objectsToAdd[i].getName();
               logger.warningExit("CORE228", inserts);
               throw new ExceptionAdapter(new CoreException("CORE228", inserts));				
			}
						
			if (objectsToAdd[i].getObjectType() == RepoObjTypes.Groups.getID())
			{
				checkReferences(parentGroup, objectsToAdd[i], objectsToAdd[i]);
				
			} // if object to add is a group
			
		}
		
		return ok;
		
	}
	
	/**
	 * Walks depth-first through every group nested under objectToAdd. It throws CORE017 if
	 * addToGroup is found, because the add would close a loop. For example, with B containing C
	 * and C containing A, adding B to A fails. newGroup stays the top-level object so that the
	 * message names it. Recursion depth equals nesting depth, and the walk ends only if existing
	 * memberships have no loop.
	 */
	private void checkReferences(Group addToGroup, SecurityCoreBean newGroup, SecurityCoreBean objectToAdd)
	{		
		logger.entering();
		
		SecurityCoreBean [] children = groupMgr.getObjectsInGroup( objectToAdd.getId());
		
		// loop thru the children of the object being added
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].getObjectType() == RepoObjTypes.Groups.getID())
			{
				// Checked before recursing, so the walk stops at the first level where the parent
				// appears.
				if (children[i].getId().equals(addToGroup.getID()))
				{			
                    String [] inserts = new String[2];
                    inserts[0] = newGroup.getName();
                    inserts[1] = addToGroup.getName();
                    logger.warningExit("CORE017", inserts);
                    throw new ExceptionAdapter(new CoreException("CORE017", inserts));				
				
				} // still more levels in this tree
			
				checkReferences(addToGroup, newGroup, children[i]);
								
				
			}
			
		}
		
		logger.exiting();
		
	} // checkReferences
	
	
	public SecurityCoreBean [] getObjectsInGroup(GroupBean groupBean)
	{
		logger.entering();
		

		SecurityCoreBean [] objects = groupMgr.getObjectsInGroup( groupBean.getId());

		logger.exiting();
		
		return objects;
		
	}
	
	
	public SecurityCoreBean [] getObjectsInGroup(Group group)
	{
		logger.entering();
		
		SecurityCoreBean [] objects = getObjectsInGroup(group.getGroupBean());
		
		logger.exiting();

		return objects;
		
	}
	
	public RoleBean [] getRolesInGroup(Group group)
	{
		logger.entering();
		
		RoleBean[] roles = groupMgr.getRolesInGroup( group.getID());

		logger.exiting();
		
		return roles;
		
	}
	
	public RoleBean [] getRolesInGroup(GroupBean groupBean)
	{
		logger.entering();
		
		RoleBean[] roles = groupMgr.getRolesInGroup( groupBean.getId());
		
		logger.exiting();
		
		return roles;
		
	}
				
		
} // GroupManagerClient
