/*
 * Serves user, role, group and project lookups and edits by passing reads and writes to a DBUsers
 * instance and authorization checks to an AccessControlManagerServer. Both are built on the same
 * connection pool. Many methods log entry, call DBUsers, and turn checked database, connection or
 * configuration failures into an unchecked ExceptionAdapter. That adapter wraps a CoreException
 * carrying a message code and the user ID as parameters. Changes to a user's projects first
 * require that the current user holds the administrator task or is that user. authenticateUser
 * builds the session's UserBean, attaches its privileges and stores it in the current thread's
 * session.
 */
package com.brinera.hbr.core;

import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.LoginException;
import com.brinera.hbr.excp.NotEditableException;

import java.util.ArrayList;

public class UserManagerServer implements UserManager
{
	private static final HBRLogger logger = HBRLogger.getLogger(UserManagerServer.class);
	/**
	 * Does the database work for every lookup and edit here; it is set once in the constructor and
	 * repointed by setPoolName.
	 */
	private DBUsers dbUserMgr = null;
	/**
	 * Supplies the current user's privileges and identity for the project-edit checks, and the
	 * privileges attached in authenticateUser.
	 */
	private AccessControlManagerServer acMgr = null;
	
	/**
	 * Passes a null pool name, so the configured default pool is used.
	 */
	public UserManagerServer() {
		this(null);
	}
		
	public UserManagerServer(String poolName) {
		logger.entering();
		try {
			// Null means the default pool from ConfigurationManager, and both collaborators are
			// created on that one pool, so user data and privilege data come from the same data
			// source.
			if (poolName == null) {
				poolName = ConfigurationManager.getDefaultPoolName();
			}
			dbUserMgr = new DBUsers(poolName);
			acMgr = new AccessControlManagerServer(poolName);
		}
		catch (ConfigurationException e) {
			// Exception in fetching properties from configuration file
			logger.severeStackExit("CORE022", null, "COMM001", e);
			// The constructor declares no throws, so ExceptionAdapter must be unchecked; a failed
			// setup surfaces as a SEVERE CORE022 error instead of returning an object whose
			// collaborators are null.
			throw new ExceptionAdapter(new CoreException("CORE022", null, ExceptionSeverity.SEVERE, e));
		}
		catch (DatabaseException e) {
			// Problem found when attempting to acquire a database connection
			logger.severeStackExit("CORE022", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE022", null, ExceptionSeverity.SEVERE, e));
		}
		catch (ConnectionException e) {
			// Problem found when attempting to acquire a database connection
			logger.severeStackExit("CORE022", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE022", null, ExceptionSeverity.SEVERE, e));
		}
		logger.exiting();
	}

	public SecurityCoreBean[] getCoreInfoForUsers(FilterBean filter) {
		logger.entering();
		// The empty array is never returned on failure, because every handler below throws;
		// callers get DBUsers' result or an exception.
		SecurityCoreBean[] users = new SecurityCoreBean[0];
		try {
			users = dbUserMgr.getUsers(filter);
		}
		catch (ConfigurationException e) {
			// Configuration exception
			logger.warningExit("CORE023", null);
			throw new ExceptionAdapter(new CoreException("CORE023", null, ExceptionSeverity.WARNING, e));
		}
		catch (ConnectionException e) {
			// Connection exception
			logger.warningExit("CORE023", null);
			throw new ExceptionAdapter(new CoreException("CORE023", null, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e) {
			// Database exception
			logger.warningExit("CORE023", null);
			throw new ExceptionAdapter(new CoreException("CORE023", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return users;
	}
	
	/**
	 * Retrieve a UserBean from the database, given a user's ID. 
	 */
	public UserBean getUser(String sId) {
		logger.entering();
		UserBean user = null;
		// The ID is the single message parameter for both the log line and the CoreException.
		String[] params = {sId};
		try {
			user = dbUserMgr.getUser(sId);
		}
		catch (Exception e) {
			logger.warningExit("CORE024",params);
			throw new ExceptionAdapter(new CoreException("CORE024",params,ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return user;
	}
	
	/**
	 * Retrieve a UserBean from the database, given a user's name. 
	 */
	public UserBean getUserByName(String sName) {
		logger.entering();
		UserBean user = null;
		String[] params = {sName};
		try {
			user = dbUserMgr.getUserByName(sName);
		}
		catch (Exception e) {
			logger.warningExit("CORE024",params);
			throw new ExceptionAdapter(new CoreException("CORE024",params,ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return user;
	}
	
	public void addProjsToUser(String userId, int[] aProjId) {
		logger.entering();
		// The second parameter names the object type for the CORE224 refusal message.
		String[] params = {userId, RepoObjTypes.Users.getName()};
		try {
			// Check authorization
			if(//If not Administrator or self, can't do it.
			 !acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)
			 && !acMgr.isCurentUser(userId)) {
				// Reached when the current user lacks the administrator task and is not the target
				// user. The refusal is thrown before any database call, and the handlers below do
				// not catch ExceptionAdapter, so it reaches the caller unwrapped.
				logger.warningExit("CORE224", params);
				throw new ExceptionAdapter(new NotEditableException("CORE224", params, ExceptionSeverity.WARNING, null));
			}
			dbUserMgr.addProjsToUser(userId, aProjId);									
		}
		catch (ConnectionException e) {
			// Problem found when adding projects to user
			logger.warningExit("CORE025",params);
			throw new ExceptionAdapter(new CoreException("CORE025",params,ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e) {
			// Problem found when adding projects to user
			logger.warningExit("CORE025",params);
			throw new ExceptionAdapter(new CoreException("CORE025",params,ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e) {
			// Problem found when adding projects to user
			logger.warningExit("CORE025",params);
			throw new ExceptionAdapter(new CoreException("CORE025",params,ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}
	
	public void removeProjsForUser(String userId, int[] aProjId) {
		logger.entering();
		String[] params = {userId};
		try {
			// Check authorization
			if(//If not Administrator or self, can't do it.
			 !acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)
			 && !acMgr.isCurentUser(userId)&&!userId.equals("0")) {
				// Unlike the other project edits, a userId of "0" also passes this check whatever
				// the current user's rights. Only ConnectionException and DatabaseException are
				// wrapped here, as CORE026.
				logger.warningExit("CORE224", params);
				throw new ExceptionAdapter(new NotEditableException("CORE224", params, ExceptionSeverity.WARNING, null));
			}
			dbUserMgr.deleteProjsFromUser(userId, aProjId);							
		}
		catch (ConnectionException e) {
			// Problem found when deleting project from user
			logger.warningExit("CORE026",params);
			throw new ExceptionAdapter(new CoreException("CORE026",params,ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e) {
			// Problem found when deleting project from user
			logger.warningExit("CORE026",params);
			throw new ExceptionAdapter(new CoreException("CORE026",params,ExceptionSeverity.WARNING, e));			
		}
		logger.exiting();
	}
	
	public void deleteAllProjectsForUser(String userId) {
		logger.entering();
		String[] params = {userId};
		try {
			// Check authorization
			if(//If not Administrator or self, can't do it.
			 !acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)
			 && !acMgr.isCurentUser(userId)) {
				logger.warningExit("CORE224", params);
				throw new ExceptionAdapter(new NotEditableException("CORE224", params, ExceptionSeverity.WARNING, null));
			}
			// Removes every project link for the user in one call, after the same
			// administrator-or-self check.
			dbUserMgr.deleteAllProjsFromUser(userId);							
		}
		catch (ConnectionException e) {
			// Problem found when removing all projects for user
			logger.warningExit("CORE132",params);
			throw new ExceptionAdapter(new CoreException("CORE132",params,ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e) {
			// Problem found when removing all projects for user
			logger.warningExit("CORE132",params);
			throw new ExceptionAdapter(new CoreException("CORE132",params,ExceptionSeverity.WARNING, e));			
		}
		logger.exiting();
	}
	
	public SecurityCoreBean[] getRolesForUser(String userId) {
		logger.entering();
		SecurityCoreBean[] roles = new SecurityCoreBean[0];

		// There is no try block, so whatever DBUsers throws propagates unwrapped; the initial
		// empty array is always overwritten.
		roles = dbUserMgr.getRolesForUser(userId);
		logger.exiting();
		return (RoleBean[])roles;
	}

	public SecurityCoreBean[] getRolesForUser(CSSUserIF user) {
		logger.entering();
		SecurityCoreBean[] roles = new SecurityCoreBean[0];

		// Same as the ID overload, but the lookup is keyed by the CSS user object.
		roles = dbUserMgr.getRolesForUser(user);
		logger.exiting();
		return (RoleBean[])roles;
	}

	public SecurityCoreBean[] getGroupsForUser(String UserId) {
		logger.entering();
		SecurityCoreBean[] groups = new SecurityCoreBean[0];

		groups = dbUserMgr.getGroupsForUser(UserId);
		logger.exiting();
		return (GroupBean[])groups;
	}
	
	public SecurityCoreBean[] getGroupsForUser(SessionBean sessBean) {
		logger.entering();
		SecurityCoreBean[] groups = new SecurityCoreBean[0];
		String strServerId = null;
		// A non-empty plan application marks a mesh session, the same test authenticateUser uses.
		String strPlnApp = sessBean.getPlnApp();
		if(strPlnApp == null || strPlnApp.length() < 1) {
			strServerId = SessionManager.getInstance().getSession(Thread.currentThread()).getAppId();
		}
		CSSUserIF user = null;
		user = (CSSUserIF)sessBean.getCssUser();
		String userId = null;
		// The CSS user's identity takes precedence over the session's stored user ID. When neither
		// exists, the empty array is returned without touching the database.
		if (user != null) {
			userId = user.getIdentity();
		} else {
			userId = sessBean.getUserID();
		}
		if (userId != null) {
			groups = dbUserMgr.getGroupsForUser(userId);
		}
		logger.exiting();
		return groups;
	}

	public SecurityCoreBean[] getGroupsForUser(CSSUserIF user) {
		logger.entering();
		SecurityCoreBean[] groups = new SecurityCoreBean[0];

		// The CSS identity is used as the user ID, so a null user throws NullPointerException
		// before any lookup.
		groups = dbUserMgr.getGroupsForUser(user.getIdentity());
		logger.exiting();
		return (GroupBean[])groups;
	}
	
	public CoreBean[] getProjectsForUser(String userId) {
		logger.entering();
		CoreBean[] projs = new CoreBean[0];
		String[] params = {userId};
		try {
			// Each of the five checked exceptions DBUsers can raise here is reported the same way,
			// as a CORE029 warning.
			projs = dbUserMgr.getProjectsForUser(userId);
		}
		catch (ConnectionException e) {
			// Problem found when getting projects for user
			logger.warningExit("CORE029",params);
			throw new ExceptionAdapter(new CoreException("CORE029",params,ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e) {
			// Problem found when getting projects for user
			logger.warningExit("CORE029",params);
			throw new ExceptionAdapter(new CoreException("CORE029",params,ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e) {
			// Problem found when getting projects for user
			logger.warningExit("CORE029",params);
			throw new ExceptionAdapter(new CoreException("CORE029",params,ExceptionSeverity.WARNING, e));
		} catch (DataException e) {
			// Problem found when getting projects for user
			logger.warningExit("CORE029",params);
			throw new ExceptionAdapter(new CoreException("CORE029",params,ExceptionSeverity.WARNING, e));
		} catch (NotEditableException e) {
			// Problem found when getting projects for user
			logger.warningExit("CORE029",params);
			throw new ExceptionAdapter(new CoreException("CORE029",params,ExceptionSeverity.WARNING, e));
		}		
		logger.exiting();
		return projs;
	}
	
	public ArrayList getUserServerList(String strUserId) {
		return null;
	}

	/**
	 * Two paths depend on whether the session names a plan application. Without one, the user
	 * comes from the CSS user or, for an EAS administrator, from a copy of the shared admin
	 * template. With one, the user is built from session fields. Both paths then receive
	 * privileges and are stored in the thread's session.
	 */
	public UserBean authenticateUser(SessionBean sessBean) {
		
		logger.entering();
		UserBean user = null;
		Exception exc = null;
		try {
			CSSUserIF cssUser = null;				
			cssUser = (CSSUserIF)sessBean.getCssUser();
			//if super admin, cssUser is null
			String strPlnApp = null;
			strPlnApp = sessBean.getPlnApp();
			boolean mesh = false;
			// For example, plan application "X" sets mesh and the session's app ID becomes "HP:X";
			// null or "" leaves mesh false and the app ID untouched.
			if(strPlnApp != null && strPlnApp.length()>0){
				mesh = true;
				SessionManager.getInstance().getSession(Thread.currentThread()).setAppId("HP:"+strPlnApp);
			}


			if(mesh==false){
				if (cssUser == null) {
					if (sessBean.isEasAdmin()) {
						//Create Super Admin User, a copy so the shared DBUsers.adminUser stays as it is.
						user = (UserBean) DBUsers.adminUser.clone();
						// The copy takes its name and token from the session and gets a display
						// name with ConfigurationManager.easInternalUserName appended. With no CSS
						// identity, the session's user ID becomes the user name.
						user.setName(sessBean.getUserName());
						user.setDisplayName(sessBean.getUserName() + ConfigurationManager.easInternalUserName);
						user.setToken(sessBean.getToken());								
						sessBean.setUserID(sessBean.getUserName());
					} else {
						logger.warningExit("CORE034",null);
						// This LoginException is caught by the handler below and surfaces wrapped
						// in a CORE034 CoreException; the same happens to CORE360.
						throw new LoginException("CORE034",null);
					} //if (easAdmin
				} else {
					//Create a user bean from cssUser.
					user = dbUserMgr.getUser(cssUser);
					// Records the CSS user and its identity on the session, which
					// getGroupsForUser(SessionBean) reads.
					sessBean.setCssUser(cssUser);
					sessBean.setUserID(cssUser.getIdentity());
				} //if (cssUser == null
			} else {
				String userId = sessBean.getUserID();
				if(userId == null) {
					logger.warningExit("CORE360",null);
					throw new LoginException("CORE360",null);
				}
				
				// In mesh mode the bean is built from session fields rather than read from the
				// database; the user name doubles as the description.
				user = new UserBean();
				user.setName(sessBean.getUserName());
				user.setId(sessBean.getUserID());
				user.setDescription(sessBean.getUserName());
				if(cssUser == null) {
					// Looked up only when the session lacks a CSS user, and stored back only if
					// one is found.
					cssUser = dbUserMgr.getCSSUser(userId);
					if(cssUser != null)
						sessBean.setCssUser(cssUser);								
				}
			}//end if not mesh
			
			
			//Get the Privileges/Tasks for the user
			HBRTasks.Helper priv = null;
			// Offline mode skips the access-control lookup and attaches a newly constructed Helper
			// instead.
			if(!ConfigurationManager.isOffline())
			{
				priv = acMgr.getUserPrivileges(sessBean);
			}
			else
			{
				priv = new HBRTasks.Helper();
			}
			user.setPrivileges(priv);
			// Runs only after privileges are set, so a failure anywhere above leaves the session's
			// user as it was.
			SessionManager.getInstance().getSession(Thread.currentThread()).setUser(user);
		}//try
		catch(Exception e){
			// Every exception is held here and rethrown once, after the try, as a CORE034 warning.
			exc = e;
		}
		if(exc != null){
			logger.warningExit("CORE034",null);
			throw new ExceptionAdapter(new CoreException("CORE034",null,ExceptionSeverity.WARNING, exc));
		}
		logger.exiting();
		return user;
	}

	public void pushToEAS(String[] users) {
	}
	
	public String getCurrentUser() {
		logger.entering();
		logger.exiting();
		return dbUserMgr.getCurrentUser();
	}
	
	public void setPoolName(String strPoolName){
		// A null name is ignored, and each collaborator is repointed only if it exists.
		if(strPoolName != null){
			if(acMgr != null)
				acMgr.setPoolName(strPoolName);
			if(dbUserMgr != null)	
				dbUserMgr.setPoolName(strPoolName);
		}
	}

	public SecurityCoreBean[] getCoreInfoForGroups(FilterBean filter) {
		logger.entering();
		SecurityCoreBean[]groups = new SecurityCoreBean[0];
		try{
			groups = dbUserMgr.getGroups(filter);
		}
		catch(Exception e){
			// Failures are only logged here, so callers get an empty array on error and cannot
			// tell it from a user with no groups.
			logger.logStackTraceWarn(e);
		}
		logger.exiting();
		return groups;
	}
}
