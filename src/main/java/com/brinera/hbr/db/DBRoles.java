package com.brinera.hbr.db;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.NotEditableException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
* This class provides the fixed set of HBR roles and maps role ids,
* including Planning role ids, to them.
* <p>Roles
* <ul>
* <li>Name - The name of the role.
* <li>Description - This is the description for the role.
* </ul>
* @see com.brinera.hbr.beans.RoleBean
*/

public class DBRoles extends DBTable
{
	static final long serialVersionUID = 2681337860897439931L;

	private static final HBRLogger logger = HBRLogger.getLogger(DBRoles.class);

	/**
	 * getRoles hands out this same array, so an element a caller replaces is seen by every later
	 * caller of getRoles.
	 */
	public static RoleBean roles[];
	public static RoleBean adminRole;
	public static RoleBean interactiveUserRole;
	public static RoleBean basicUserRole;
	/**
	 * Keyed only by the three HBR role ids, never by Planning ids, so a Planning id finds no
	 * tasks.
	 */
	private static Hashtable roleTaskLink = new Hashtable();

	public static final String HBR_ROLE_ID_ADMINISTRATOR = "native://DN=cn=HBR:0001,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";
	public static final String HBR_ROLE_ID_INTERACTIVE_USER = "native://DN=cn=HBR:0002,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";
	public static final String HBR_ROLE_ID_BASIC_USER = "native://DN=cn=HBR:0003,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";

	public static final String HP_ROLE_ID_ADMINISTRATOR = "native://DN=cn=HP:0003,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";
	public static final String HP_ROLE_ID_INTERACTIVE_USER = "native://DN=cn=HP:0002,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";
	public static final String HP_ROLE_ID_PLANNER = "native://DN=cn=HP:0001,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";
	public static final String HP_ROLE_ID_VIEWER = "native://DN=cn=HP:0004,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE";

	public static final String HBR_ROLE_ADMINISTRATOR = "Administrator";
	public static final String HBR_ROLE_INTERACTIVE_USER = "Interactive User";
	public static final String HBR_ROLE_BASIC_USER = "Basic User";

	// Planning roles
	public static final String[] planningRoles = new String[] {
	HP_ROLE_ID_ADMINISTRATOR, HP_ROLE_ID_INTERACTIVE_USER, HP_ROLE_ID_PLANNER, HP_ROLE_ID_VIEWER };

	static final Hashtable hbrRoleIdToName = new Hashtable();
	/**
	 * Builds the three roles once, at class load. Each HBR id maps to one name, one bean and
	 * exactly one task.
	 */
	static
	{
		hbrRoleIdToName.put(HBR_ROLE_ID_ADMINISTRATOR, HBR_ROLE_ADMINISTRATOR);
		hbrRoleIdToName.put(HBR_ROLE_ID_INTERACTIVE_USER, HBR_ROLE_INTERACTIVE_USER);
		hbrRoleIdToName.put(HBR_ROLE_ID_BASIC_USER, HBR_ROLE_BASIC_USER);

		roles = new RoleBean[3];
		adminRole = new RoleBean();
		adminRole.setId(HBR_ROLE_ID_ADMINISTRATOR);
		adminRole.setName(HBR_ROLE_ADMINISTRATOR);
		adminRole.setDescription(HBR_ROLE_ADMINISTRATOR);
		roles[0] = adminRole;
		roleTaskLink.put(adminRole.getId(), new HBRTasks[] { HBRTasks.ADMINISTRATOR_TASK });

		interactiveUserRole = new RoleBean();
		interactiveUserRole.setId(HBR_ROLE_ID_INTERACTIVE_USER);
		interactiveUserRole.setName(HBR_ROLE_INTERACTIVE_USER);
		interactiveUserRole.setDescription(HBR_ROLE_INTERACTIVE_USER);
		roles[1] = interactiveUserRole;
		roleTaskLink.put(interactiveUserRole.getId(), new HBRTasks[] { HBRTasks.CREATE_RULE_OBJS_TASK });

		basicUserRole = new RoleBean();
		basicUserRole.setId(HBR_ROLE_ID_BASIC_USER);
		basicUserRole.setName(HBR_ROLE_BASIC_USER);
		basicUserRole.setDescription(HBR_ROLE_BASIC_USER);
		roles[2] = basicUserRole;
		roleTaskLink.put(basicUserRole.getId(), new HBRTasks[] { HBRTasks.NO_CREATE_RULE_OBJS_TASK });
	}

	public DBRoles () throws ConfigurationException
	{
		super((String)null);
	}

	/**
	* Constructs an DBRoles object.
	* @param poolName The HBR pool name.
	*/
	public DBRoles (String poolName) throws ConfigurationException
	{
		// A null pool name falls back to the default pool. CSS is initialised only when not
		// running offline.
		super(poolName == null ? ConfigurationManager.getDefaultPoolName() : poolName);
		if (!ConfigurationManager.isOffline())
		{
			initCSS();
		}
	}

	/**
	* Retrieves all the available roles in HBR
	* @param fbean FilterBean with filtering information; not used
	* @return RoleBean[] a collection of roles
	* @see com.brinera.hbr.beans.FilterBean
	*/
	public RoleBean[] getRoles (FilterBean fbean)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		// The filter is ignored. Every call returns the same shared array of three roles.
		return roles;
	}

	public RoleBean getRole (String id)
		throws ConnectionException, DataException, DatabaseException,
		ConfigurationException, NotEditableException
	{
		RoleBean role = null;

		logger.entering();
		// Matches by substring, so an id that merely contains an HBR or HP id also matches. Here
		// the HP viewer id matches nothing (null is returned), and a null id throws
		// NullPointerException.
		if (id.indexOf(HBR_ROLE_ID_ADMINISTRATOR) >= 0 ||
			 id.indexOf(HP_ROLE_ID_ADMINISTRATOR) >= 0)
		{
			role = adminRole;
		}
		else if (id.indexOf(HBR_ROLE_ID_INTERACTIVE_USER) >= 0 ||
			 id.indexOf(HP_ROLE_ID_INTERACTIVE_USER) >= 0)
		{
			role = interactiveUserRole;
		}
		else if (id.indexOf(HBR_ROLE_ID_BASIC_USER) >= 0 ||
			 id.indexOf(HP_ROLE_ID_PLANNER) >= 0)
		{
			role = basicUserRole;
		}

		logger.exiting();
		return role;
	}

	public RoleBean getRoleByName(String name) throws ConnectionException,
		DataException, DatabaseException, ConfigurationException,
		NotEditableException
	{
		RoleBean role = null;

		logger.entering();
		// Exact, case-sensitive match on the role name. An unknown name returns null and a null
		// name throws NullPointerException.
		if (name.equals(HBR_ROLE_ADMINISTRATOR))
			role = adminRole;
		else if (name.equals(HBR_ROLE_INTERACTIVE_USER))
			role = interactiveUserRole;
		else if (name.equals(HBR_ROLE_BASIC_USER))
			role = basicUserRole;
		logger.exiting();
		return role;
	}

	/**
	 * This method returns the role bean based on the ids passed. The role bean contains the name of the
	 * hbr role corresponding to the hbr id
	 *
	 * @param ids the role ids to look at
	 * @return the highest role found, or null if no id matches
	 */
	public static RoleBean getRole(String[] ids)
	{
		RoleBean role = null;

		// Keeps the highest role seen, whatever the order: admin over interactive over basic. For
		// example {HP planner, HP interactive} gives interactive, and {HBR admin, HBR basic} gives
		// admin. Null entries and the HP viewer id are skipped. An empty array returns null and a
		// null array throws NullPointerException.
		for (int i = 0; i < ids.length; i++)
		{
			String roleId = ids[i];
			if (roleId != null)
			{
				if (roleId.indexOf(HBR_ROLE_ID_ADMINISTRATOR) >= 0 ||
					roleId.indexOf(HP_ROLE_ID_ADMINISTRATOR) >= 0)
				{
					role = adminRole;
				}
				else if (roleId.indexOf(HBR_ROLE_ID_INTERACTIVE_USER) >= 0 ||
						 roleId.indexOf(HP_ROLE_ID_INTERACTIVE_USER) >= 0)
				{
					// If the role is not null, that means we have already been through an adminrole.
					// An admin role always takes precedence
					if (role == null || role.getId().indexOf(HBR_ROLE_ID_BASIC_USER) >= 0)
						role = interactiveUserRole;
				}
				else if (roleId.indexOf(HBR_ROLE_ID_BASIC_USER) >= 0 ||
						 roleId.indexOf(HP_ROLE_ID_PLANNER) >= 0)
				{
					// If the role is not null, that means we have already been through an adminrole or an Interactive user.
					// These roles always take precedence
					if (role == null)
						role = basicUserRole;
				}
			}
		}

		return role;
	}

	/**
	* Retrieves all the users in the selected role
	* @param roleId The role id whose users need to be retrieved
	* @return UserBean[] the users, sorted by name
	* @see com.brinera.hbr.beans.UserBean
	*/
	public UserBean[] getUsersInRole (String roleId)
		throws ConnectionException, DatabaseException, ConfigurationException,
		DataException, NotEditableException
	{
		logger.entering();
		try
		{
			// A user is in the one role that DBUsers resolves for it, the highest it holds.
			Vector usersVector = new Vector();
			DBUsers dbUsers = new DBUsers(poolName);
			SecurityCoreBean[] users = dbUsers.getUsers((FilterBean) null);
			for (int i = 0; i < users.length; i++)
			{
				RoleBean[] userRoles = dbUsers.getRolesForUser(users[i].getId());
				if (userRoles != null && userRoles[0].getId().equals(roleId))
					usersVector.add(users[i]);
			}
			//Sort users
			Collections.sort(usersVector, new Comparator() {
				public int compare(Object a, Object b)
				{
					return ((UserBean) a).getName().compareTo(((UserBean) b).getName());
				}
			});
			return (UserBean[])usersVector.toArray(new UserBean[0]);
		}
		finally
		{
			logger.exiting();
		}
	}

	/**
	* Retrieves all the tasks in the selected role
	* @param roleId The role id whose tasks need to be retrieved
	* @return HBRTasks[] the tasks of the role, or null for an unknown role id
	* @see com.brinera.hbr.core.HBRTasks
	*/
	public HBRTasks[] getTasksInRole (String roleId)
		throws ConnectionException, DatabaseException, ConfigurationException,
		DataException, NotEditableException
	{
		logger.entering();
		try
		{
			// Exact key lookup, not the substring match that getRole uses. An unknown id returns
			// null. The returned array is shared, not copied.
			return (HBRTasks[])roleTaskLink.get(roleId);
		}
		finally
		{
			logger.exiting();
		}
	}
}
