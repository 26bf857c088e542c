/*
 * Provides server-side access control over the repository database: it turns user/group-object
 * link rows and location rows into beans, manages locations and clusters, works out privileges
 * from roles and groups, and builds an AccessHash of the objects a user or group can reach. The
 * constructor tests the database connection once per JVM through two static flags, and creates the
 * DB table helpers that the other methods use only when offline or after a successful test. Access
 * hashes are built in a fixed order: owned objects for non-administrators, directly assigned
 * entries, group entries, project contents, then sequence launch checks. Launch checks combine
 * that hash with the rule's own location entries. Database errors are wrapped as a CoreException
 * with a message code inside an ExceptionAdapter.
 */
package com.brinera.hbr.core;

import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.beans.AccessObjBean;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBAdminManager;
import com.brinera.hbr.db.DBLocation;
import com.brinera.hbr.db.DBLocationTable;
import com.brinera.hbr.db.DBMacros;
import com.brinera.hbr.db.DBProjects;
import com.brinera.hbr.db.DBRoles;
import com.brinera.hbr.db.DBRules;
import com.brinera.hbr.db.DBSequences;
import com.brinera.hbr.db.DBUserGrpObjLink;
import com.brinera.hbr.db.DBUserGrpObjLinkTable;
import com.brinera.hbr.db.DBVariables;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.InvalidLocationException;
import com.brinera.hbr.excp.NotEditableException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Each instance holds its own DB helpers bound to one pool name, while the outcome of the
 * connection test is shared by all instances through the static flags below.
 */
public class AccessControlManagerServer implements AccessControlManager {
	private static final HBRLogger logger = HBRLogger.getLogger(AccessControlManagerServer.class);
	/**
	 * Set once a connection test succeeds; while it is true, later constructors skip the test and
	 * go straight to creating helpers.
	 */
	private static boolean dbInitialized = false;
	/**
	 * Set when a connection test fails; while dbInitialized is still false, later constructors
	 * return at once, leaving every helper null and not retrying the test.
	 */
	private static boolean initChecked = false;

	/**
	 * Source of the user/group-object link rows used for access lists, direct assignments and rule
	 * launch locations.
	 */
	private DBUserGrpObjLinkTable dbAccessControlMgr = null;
	private DBLocationTable dbLocationMgr = null;
	private DBProjects dbProjects = null;
	private DBRules dbRules = null;
	private DBVariables dbVariables = null;
	private DBMacros dbMacros = null;
	private DBSequences dbSequences = null;
	
	/**
	 * Pool used by the DB helpers and by the User, Group and Role manager servers created during
	 * privilege lookups; setPoolName changes both.
	 */
	private String poolName = null;

	public AccessControlManagerServer() {
		// A null pool name makes the other constructor fall back to the configured default pool.
		this(null);
	}
	
	public AccessControlManagerServer(String poolName) {
		logger.entering();
		if(poolName==null)poolName = ConfigurationManager.getDefaultPoolName();
		this.poolName = poolName;
		try {
			//Test the database connection once; if it fails, the DB managers are left uninitialized
			if (!ConfigurationManager.isOffline() && !dbInitialized) {
				// An earlier failed test means the helpers stay null for this instance as well.
				if(initChecked){
					return;
				}
				AdminBean aBean = ConfigurationManager.getAdminBean();
				DBAdminManager dbAdmin = new DBAdminManager();
				
				try {
					dbAdmin.testConnection( aBean);
					dbInitialized=true;
				}catch (Exception ex) {
		            logger.warningStackExit("COMM006", null, "COMM001", ex );
		            // The failure is only logged as a warning, not thrown, so construction returns
		            // normally with null helpers.
		            initChecked = true;
					return;
				}
			}
			// All seven helpers share this pool; a configuration, database or connection error
			// from any of them ends construction with a severe CORE175 exception.
			dbAccessControlMgr = new DBUserGrpObjLinkTable(poolName);
			dbLocationMgr = new DBLocationTable(poolName);
			dbProjects = new DBProjects(poolName);
			dbRules = new DBRules(poolName);
			dbVariables = new DBVariables(poolName);
			dbMacros = new DBMacros(poolName);
			dbSequences = new DBSequences(poolName);
		} catch (ConfigurationException e) {
			logger.severeStackExit("CORE175", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE175", null, ExceptionSeverity.SEVERE, e));
		}catch (DatabaseException e) {
			logger.severeStackExit("CORE175", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE175", null, ExceptionSeverity.SEVERE, e));
		}catch (ConnectionException e) {
			logger.severeStackExit("CORE175", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE175", null, ExceptionSeverity.SEVERE, e));
		}
		logger.exiting();
	}

	/**
	 * Each link row is copied field by field into a new filter bean, with its object type, task
	 * and user-group type turned into int IDs through getID. With no matching rows the result is
	 * an empty array. Every checked exception from the lookup is logged and rethrown as a CORE207
	 * warning.
	 */
	public UserObjAccessFilter[] getUserObjAccess(UserObjAccessFilter filter) {
		logger.entering();
		// Starting with a zero-length array gives callers an empty array rather than null when the
		// lookup finds nothing.
		UserObjAccessFilter[] uBeans = new UserObjAccessFilter[0];
		try {
			DBUserGrpObjLink[] dbuoLinks = dbAccessControlMgr.getUserObjAccess(filter);
			if (dbuoLinks != null && dbuoLinks.length > 0) {
				uBeans = new UserObjAccessFilter[dbuoLinks.length];
				for (int i = 0; i < dbuoLinks.length; i++) {
					UserObjAccessFilter bean = new UserObjAccessFilter();
					bean.setLocationID(dbuoLinks[i].getLocationID());
					bean.setObjectID(dbuoLinks[i].getObjectID());
					bean.setObjectTypeID(dbuoLinks[i].getObjectTypeID().getID());
					bean.setTaskID(dbuoLinks[i].getTaskID().getID());
					bean.setUserGroupID(dbuoLinks[i].getUserGroupID());
					bean.setUserGroupTypeID(dbuoLinks[i].getUserGroupTypeID().getID());
					uBeans[i] = bean;
				}
			}
		} catch (ConnectionException e) {
			logger.warningExit("CORE207", null );
			throw new ExceptionAdapter(new CoreException("CORE207", null, ExceptionSeverity.WARNING, e));
		} catch (DatabaseException e ) {
			logger.warningExit("CORE207", null );
			throw new ExceptionAdapter(new CoreException("CORE207", null, ExceptionSeverity.WARNING, e));
		} catch (ConfigurationException e ) {
			logger.warningExit("CORE207", null );
			throw new ExceptionAdapter(new CoreException("CORE207", null, ExceptionSeverity.WARNING, e));
		} catch (NotEditableException e ) {
			logger.warningExit("CORE207", null );
			throw new ExceptionAdapter(new CoreException("CORE207", null, ExceptionSeverity.WARNING, e));
		}catch (DataException e ) {
			logger.warningExit("CORE207", null );
			throw new ExceptionAdapter(new CoreException("CORE207", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return uBeans;
	}

	/**
	 * The rows are written first and the session access caches are cleared afterwards; if the
	 * write throws, the caches are left as they were.
	 */
	public void addUserObjAccess(UserObjAccessFilter[] filters) {
		logger.entering();
		try {
			dbAccessControlMgr.addUserObjAccess(filters);
			// Cached access hashes no longer match the database after the insert, so they are
			// dropped and sessions must rebuild them.
			SessionManager.clearAccessHashes();
		} catch (ConnectionException e) {
			logger.warningExit("CORE208", null );
			throw new ExceptionAdapter(new CoreException("CORE208", null, ExceptionSeverity.WARNING, e));
		}catch (DatabaseException e) {
			logger.warningExit("CORE208", null );
			throw new ExceptionAdapter(new CoreException("CORE208", null, ExceptionSeverity.WARNING, e));
		}catch (ConfigurationException e) {
			logger.warningExit("CORE208", null );
			throw new ExceptionAdapter(new CoreException("CORE208", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}

	/**
	 * Mirrors addUserObjAccess: rows are deleted, then cached access hashes are cleared so that no
	 * session keeps access it has lost.
	 */
	public void deleteUserObjAccess(UserObjAccessFilter[] filters) {
		logger.entering();
		try {
			dbAccessControlMgr.deleteUserObjAccess(filters);
			SessionManager.clearAccessHashes();
		} catch (ConnectionException e) {
			logger.warningExit("CORE209", null );
			throw new ExceptionAdapter(new CoreException("CORE209", null, ExceptionSeverity.WARNING, e));
		}catch (DatabaseException e) {
			logger.warningExit("CORE209", null );
			throw new ExceptionAdapter(new CoreException("CORE209", null, ExceptionSeverity.WARNING, e));
		}catch (SQLException e) {
			logger.warningExit("CORE209", null );
			throw new ExceptionAdapter(new CoreException("CORE209", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}

	/**
	 * The new location row returned by the table helper is converted to a LocationBean; failures
	 * are rethrown as CORE210 warnings.
	 */
	public LocationBean addLocation(String locParams, String[] locSegs) {
		logger.entering();
		LocationBean locBean = null;
		try {
			DBLocation dbLoc = dbLocationMgr.addLocation(locParams, locSegs);
			locBean = convertDBLocToBean(dbLoc);
		} catch (ConfigurationException e ) {
			logger.warningExit("CORE210", null );
			throw new ExceptionAdapter(new CoreException("CORE210", null, ExceptionSeverity.WARNING, e));
		}catch (ConnectionException e) {
			logger.warningExit("CORE210", null );
			throw new ExceptionAdapter(new CoreException("CORE210", null, ExceptionSeverity.WARNING, e));
		}catch (DataException e) {
			logger.warningExit("CORE210", null );
			throw new ExceptionAdapter(new CoreException("CORE210", null, ExceptionSeverity.WARNING, e));
		}catch (DatabaseException e) {
			logger.warningExit("CORE210", null );
			throw new ExceptionAdapter(new CoreException("CORE210", null, ExceptionSeverity.WARNING, e));
		}catch (SQLException e) {
			logger.warningExit("CORE210", null );
			throw new ExceptionAdapter(new CoreException("CORE210", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return locBean;
	}

	/**
	 * Deletes by numeric location ID; connection and database errors become CORE211 warnings.
	 */
	public void deleteLocation(int loc) {
		logger.entering();
		try {
			dbLocationMgr.deleteLocation(loc);
		} 
		catch (ConnectionException e) {
			logger.warningExit("CORE211", null );
			throw new ExceptionAdapter(new CoreException("CORE211", null, ExceptionSeverity.WARNING, e));
		}catch (DatabaseException e) {
			logger.warningExit("CORE211", null );
			throw new ExceptionAdapter(new CoreException("CORE211", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}

	/**
	 * Same as deleteLocation but selects the row by connection parameters and segments, with the
	 * same CORE211 error code.
	 */
	public void deleteLocationWithLoc(String locParams, String[] locSegs) {
		logger.entering();
		try {
			dbLocationMgr.deleteLocation(locParams, locSegs);
		} 
		catch (ConnectionException e) {
			logger.warningExit("CORE211", null );
			throw new ExceptionAdapter(new CoreException("CORE211", null, ExceptionSeverity.WARNING, e));
		}catch (DatabaseException e) {
			logger.warningExit("CORE211", null );
			throw new ExceptionAdapter(new CoreException("CORE211", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}

	/**
	 * Returns null when no location has this ID; only DataException is wrapped, as CORE212.
	 */
	public LocationBean getLocation(int locID) {
		logger.entering();
		LocationBean locBean = null;
		try {
			DBLocation dbLoc = dbLocationMgr.getLocation(locID);
			if (dbLoc != null)
				locBean = convertDBLocToBean(dbLoc);
		} catch (DataException e) {
			logger.warningExit("CORE212", null );
			throw new ExceptionAdapter(new CoreException("CORE212", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return locBean;
	}

	/**
	 * Returns null, not an empty array, when there are no locations, and wraps no exceptions
	 * itself.
	 */
	public LocationBean[] getAllLocations() {
		logger.entering();
		LocationBean[] locationBeans = null;
		DBLocation[] dbLoc = dbLocationMgr.getAllLocations();
		if (dbLoc != null && dbLoc.length > 0) {
			locationBeans = new LocationBean[dbLoc.length];
			for (int i = 0; i < dbLoc.length; i++)
				locationBeans[i] = convertDBLocToBean(dbLoc[i]);
		}
		logger.exiting();
		return locationBeans;
	}
	
	/**
	 * Filtered form of getAllLocations, also null when nothing matches; validateLaunchLocations
	 * calls it with a flattened connection string and null segments.
	 */
	public LocationBean[] getAllLocationsWithLoc(String locParams, String[] locSegs) {
		logger.entering();
		LocationBean[] locationBeans = null;
		try {
			DBLocation[] dbLoc = dbLocationMgr.getAllLocations(locParams, locSegs);
			if (dbLoc != null && dbLoc.length > 0) {
				locationBeans = new LocationBean[dbLoc.length];
				for (int i = 0; i < dbLoc.length; i++)
					locationBeans[i] = convertDBLocToBean(dbLoc[i]);
			}
		} catch (DataException e) {
			logger.warningExit("CORE213", null );
			throw new ExceptionAdapter(new CoreException("CORE213", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return locationBeans;
	}

	/**
	 * Any exception from creating the cluster, checked or not, is rethrown as a CORE341 warning.
	 */
	public LocationBean addCluster(String clusterName) {
		logger.entering();
		LocationBean locBean = null;
		try {
			DBLocation dbLoc = dbLocationMgr.addCluster(clusterName);
			locBean = convertDBLocToBean(dbLoc);
		} catch (Exception e) {
			logger.warningExit("CORE341", null );
			throw new ExceptionAdapter(new CoreException("CORE341", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return locBean;
	}

	/**
	 * Cluster lookup by ID; null when absent, with DataException wrapped as CORE344.
	 */
	public LocationBean getCluster(int clusterID) {
		logger.entering();
		LocationBean locBean = null;
		try {
			DBLocation dbLoc = dbLocationMgr.getCluster(clusterID);
			if (dbLoc != null)
				locBean = convertDBLocToBean(dbLoc);
		} catch (DataException e) {
			logger.warningExit("CORE344", null );
			throw new ExceptionAdapter(new CoreException("CORE344", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return locBean;
	}

	/**
	 * Cluster lookup by name; deleteClusterWithName uses it to find the ID whose memberships must
	 * be removed.
	 */
	public LocationBean getCluster(String clusterName) {
		logger.entering();
		LocationBean locBean = null;
		try {
			DBLocation dbLoc = dbLocationMgr.getCluster(clusterName);
			if (dbLoc != null)
				locBean = convertDBLocToBean(dbLoc);
		} catch (DataException e) {
			logger.warningExit("CORE344", null );
			throw new ExceptionAdapter(new CoreException("CORE344", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
		return locBean;
	}

	/**
	 * Member locations of a cluster, or null when it has none; deleteClusterWithID and
	 * deleteClusterWithName use it before deleting.
	 */
	public LocationBean[] getLocsInCluster(int clusterID) {
		logger.entering();
		LocationBean[] locBeans = null;
		try {
			DBLocation[] dbLocBean = dbLocationMgr.getLocsInCluster(clusterID);
			if (dbLocBean != null && dbLocBean.length > 0) {
				locBeans = new LocationBean[dbLocBean.length];
				for (int i = 0; i < dbLocBean.length; i++) {
					locBeans[i] = convertDBLocToBean(dbLocBean[i]);
				}
			}
		} catch (Exception e) {
			logger.warningExit("CORE344", null );
			throw new ExceptionAdapter(new CoreException("CORE344", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();		
		return locBeans;
	}

	/**
	 * Clusters that contain a location, or null when there are none; validateLaunchLocations turns
	 * their IDs into the cluster list passed to canLaunch.
	 */
	public LocationBean[] getClustersForLoc(int locationID) {
			logger.entering();
			LocationBean[] clusterBeans = null;
			try {
				DBLocation[] dbClusterBean = dbLocationMgr.getClustersForLoc(locationID);
				if (dbClusterBean != null && dbClusterBean.length > 0) {
					clusterBeans = new LocationBean[dbClusterBean.length];
					for (int i = 0; i < dbClusterBean.length; i++) {
						clusterBeans[i] = convertDBLocToBean(dbClusterBean[i]);
					}
				}
			} catch (Exception e) {
				logger.warningExit("CORE344", null );
				throw new ExceptionAdapter(new CoreException("CORE344", null, ExceptionSeverity.WARNING, e));
			}
			logger.exiting();		
			return clusterBeans;
	}

	/**
	 * Like getAllLocations: null when no clusters exist and no exception wrapping.
	 */
	public LocationBean[] getAllClusters() {
		logger.entering();
		LocationBean[] locationBeans = null;
		DBLocation[] dbLoc = dbLocationMgr.getAllClusters();
		if (dbLoc != null && dbLoc.length > 0) {
			locationBeans = new LocationBean[dbLoc.length];
			for (int i = 0; i < dbLoc.length; i++)
				locationBeans[i] = convertDBLocToBean(dbLoc[i]);
		}
		logger.exiting();
		return locationBeans;
	}	

	public void addLocsToCluster(int clusterID, LocationBean[] locBeans) {
		logger.entering();
		try {
			dbLocationMgr.addLocsToCluster(clusterID, locBeans);
		}catch (Exception e) {
			logger.warningExit("CORE342", null );
			throw new ExceptionAdapter(new CoreException("CORE342", null, ExceptionSeverity.WARNING, e));
		}		
		logger.exiting();
	}

	/**
	 * Membership rows are removed before the cluster row itself, so the delete does not run while
	 * locations still point at the cluster.
	 */
	public void deleteClusterWithID(int clusterID) {
		logger.entering();
		try {
			//First delete the location-cluster association
			LocationBean[] locBeans = getLocsInCluster(clusterID);
			// A cluster with no members skips straight to deleting its row.
			if(locBeans != null && locBeans.length > 0){
				deleteLocsFromCluster(clusterID, locBeans);
			}
			dbLocationMgr.deleteClusterWithID(clusterID);
		}catch (Exception e) {
			logger.warningExit("CORE343", null );
			throw new ExceptionAdapter(new CoreException("CORE343", null, ExceptionSeverity.WARNING, e));
		}		
		logger.exiting();
	}

	/**
	 * When no cluster has this name, membership removal is skipped but deletion by name is still
	 * attempted.
	 */
	public void deleteClusterWithName(String clusterName) {
		logger.entering();
		try {
			//First delete the location-cluster association
			LocationBean locBean = getCluster(clusterName);
			if(locBean != null){
				LocationBean[] locBeans = getLocsInCluster(locBean.getLocID());
				if(locBeans != null && locBeans.length > 0){
					deleteLocsFromCluster(locBean.getLocID(), locBeans);
				}
			}
			dbLocationMgr.deleteClusterWithName(clusterName);
		}catch (Exception e) {
			logger.warningExit("CORE343", null );
			throw new ExceptionAdapter(new CoreException("CORE343", null, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
	}

	public void deleteLocsFromCluster(int clusterID, LocationBean[] locBeans) {
		logger.entering();
		try {
			dbLocationMgr.deleteLocsFromCluster(clusterID, locBeans);
		}catch (Exception e) {
			logger.warningExit("CORE346", null );
			throw new ExceptionAdapter(new CoreException("CORE346", null, ExceptionSeverity.WARNING, e));
		}		
		logger.exiting();
	}	

	/**
	 * Copies the location string, segments, ID and cluster value into a new bean; it expects a
	 * non-null row, so the lookup methods check for null before calling it.
	 */
	private LocationBean convertDBLocToBean(DBLocation dbLoc) {
		LocationBean locBean = new LocationBean();
		locBean.setLocation(dbLoc.getLocation());
		locBean.setLocationSegments(dbLoc.getLocations());
		locBean.setLocID(dbLoc.getLocationID());
		locBean.setCluster(dbLoc.getCluster());

		return locBean;
	}

	
	///****************************Security section ****************************************
	
	/**
	 * Gets the role-based privileges of the user of a specified session.
	 * Privileges inherited via groups are not included.
	 * 
	 * @param session
	 *            The user's current SessionBean
	 * @return HBRTasks.Helper containing the user's role-based privileges
	 */
	public HBRTasks.Helper getUserPrivileges(SessionBean session) {
		// Returns only role-based tasks; for online sessions with no roles the helper call throws
		// CORE034.
		logger.entering();
		HBRTasks.Helper userTasks = getOnlyUserPrivileges(session);
		logger.exiting();
		return userTasks;
	}

	/**
	 * Gets the privileges for a specified user login name, inclusive of
	 * privileges inherited via groups.
	 * 
	 * @param loginName
	 *            User's login name
	 * @return HBRTasks.Helper containing the inherited and direct privileges
	 */
	public HBRTasks.Helper getUserPrivileges(String loginName) {
		// Direct role tasks sit at the top level, each group's role tasks at the first inherited
		// level, and tasks from related groups one level deeper. Example: a user with role R1 in
		// group G with role R2, where G is related to group H with role R3, gets R1 direct, R2
		// inherited, and R3 in G's inherited set.
		logger.entering();

		HBRTasks.Helper directTasks = getOnlyUserPrivileges(loginName);
		//get all of the groups the user is in
		UserManagerServer uMgr = new UserManagerServer(poolName);
		SecurityCoreBean[] groups = uMgr.getGroupsForUser(loginName);
		// then get all roles that those groups provide.
		HBRTasks.Helper tempHelper = new HBRTasks.Helper();
		HBRTasks.Helper groupHelper = new HBRTasks.Helper();
		// Each group adds its role tasks to groupHelper and its related-group tasks to tempHelper;
		// tempHelper is attached only after the loop, so every group's related tasks land at one
		// inherited level.
		for (int i = 0; i < groups.length; i++) {
			groupHelper.addTasks(getOnlyGroupPrivileges(groups[i].getId()),true);
			tempHelper.addTasks(getGroupInheritedPrivileges(groups[i].getId()),true);
		}
		
		groupHelper.addInheritedTasks(tempHelper);
		
		directTasks.addInheritedTasks(groupHelper);

		logger.exiting();
		return directTasks;
		
	}

	/**
	 * Gets the privileges for a specified group, inclusive of privileges
	 * inherited from the groups returned for it by the group manager.
	 * 
	 * @param groupId
	 *            A unique identifier for the group to get privileges on.
	 * @return HBRTasks.Helper containing the inherited and direct privileges
	 */
	public HBRTasks.Helper getGroupPrivileges(String groupId) {
		// Same layering as the login-name version, with the group's own role tasks at the top and
		// the tasks from related groups attached as inherited.
		logger.entering();

		HBRTasks.Helper directTasks = new HBRTasks.Helper();
		directTasks.addTasks(getOnlyGroupPrivileges(groupId), true);
		HBRTasks.Helper inheritedTasks = getGroupInheritedPrivileges(groupId);

		directTasks.addInheritedTasks(inheritedTasks);
		
		logger.exiting();

		return directTasks;		
	}
	
	/**
	 * Gets the role-based privileges for a user. These privileges are not
	 * inclusive of those provided by the user's groups
	 * 
	 * @param loginName
	 *            The user's login name
	 * @return HBRTasks.Helper giving the privileges held via roles
	 */
	private HBRTasks.Helper getOnlyUserPrivileges(String loginName) {
		// Unlike the session version, a user with no roles only logs a CORE034 warning here and
		// gets back an empty helper.
		logger.entering();
		
		//get the roles this user has.
		UserManagerServer uMgr = new UserManagerServer(poolName);
		SecurityCoreBean[] roles = uMgr.getRolesForUser(loginName);
				
		RoleManagerServer rMgr = new RoleManagerServer(poolName);
		HBRTasks.Helper tempHelper = new HBRTasks.Helper();
		if((roles != null) && (roles.length > 0)){
			for(int i = 0; i < roles.length; i++){
				// Get all tasks for a particular role
				tempHelper.addTasks(rMgr.getTasksInRole(roles[i].getId()),true);
			}
		} else {
			logger.warningExit("CORE034", null);
		}
		
		logger.exiting();
		return tempHelper;
	}

	/**
	 * Gets the role-based privileges for a user. These privileges are not
	 * inclusive of those provided by the user's groups
	 * 
	 * @param session
	 *            The user's session
	 * @return HBRTasks.Helper giving the privileges held via roles
	 */
	private HBRTasks.Helper getOnlyUserPrivileges(SessionBean session) {
		// Roles are looked up by the session user ID when offline. Online, they come from the CSS
		// user's identity if one is attached; otherwise a session with a planning application gets
		// the basic user role alone, and any other session is looked up by user ID. An online
		// session that ends up with no roles throws CORE034.
		logger.entering();
		
		UserManagerServer uMgr = new UserManagerServer(poolName);
		RoleManagerServer rMgr = new RoleManagerServer(poolName);
        HBRTasks.Helper tempHelper = new HBRTasks.Helper();
        
        //offline mode: the roles come straight from the session's user ID
        if(ConfigurationManager.isOffline()) {
            
           	// Offline, null role entries are skipped and an empty result is returned without a
           	// warning or exception.
           	SecurityCoreBean roles[] = uMgr.getRolesForUser(session.getUserID());
    		if((roles != null) && (roles.length > 0)){
    			for(int i = 0; i < roles.length; i++){
    				if(roles[i]!=null){
    					// Get all tasks for a particular role
    					tempHelper.addTasks(rMgr.getTasksInRole(roles[i].getId()),true);
    				}
    			}
    		}
    		return tempHelper;
    	}
    
		CSSUserIF cssUser = null;
		Object obj = session.getCssUser();
		if(obj!=null){
			// The session keeps its CSS user as a plain Object, so it is cast to CSSUserIF to read
			// its identity.
			cssUser = (CSSUserIF) obj;
		}
		SecurityCoreBean[] roles;
		if(cssUser != null){
			roles = uMgr.getRolesForUser(cssUser.getIdentity());
		}
		else{
			String plnApp = session.getPlnApp();
			if(plnApp != null && plnApp.length() > 0) {
				//a planning application session gets the basic user role
				roles = new SecurityCoreBean[1];
				// The planning-application branch does not query the user's stored roles at all.
				roles[0] = DBRoles.basicUserRole;
			} else{
				roles = uMgr.getRolesForUser(session.getUserID());
			}
		}
		if((roles != null) && (roles.length > 0)){
			for(int i = 0; i < roles.length; i++){
				if(roles[i]!=null){
					// Get all tasks for a particular role
					tempHelper.addTasks(rMgr.getTasksInRole(roles[i].getId()),true);
				}
			}
		} else {
			logger.warningExit("CORE034", null);
			// Having no roles online is treated as an error, not as an empty privilege set.
			throw new ExceptionAdapter(new CoreException("CORE034", null, ExceptionSeverity.WARNING, null));
		}
		
		logger.exiting();
		return tempHelper;
	}

	/**
	 * Gets the privileges held via roles for a specified group.
	 * 
	 * @param groupID
	 *            The group's ID
	 * @return HBRTasks.Helper giving the role-based privileges
	 */
	private HBRTasks.Helper getOnlyGroupPrivileges(String groupID) {
		// Collects the tasks of every non-null role in the group; a group without roles yields an
		// empty helper.
		logger.entering();
		
		GroupManagerServer gMgr = new GroupManagerServer(poolName);
		RoleBean[] roles = gMgr.getRolesInGroup(groupID);
		
		RoleManagerServer rMgr = new RoleManagerServer(poolName);
		HBRTasks.Helper tempHelper = new HBRTasks.Helper();
		
		if((roles != null) && (roles.length > 0)){
			for(int i = 0; i < roles.length; i++){
				if(roles[i] != null){					
					// Get all tasks for a particular role
					tempHelper.addTasks(rMgr.getTasksInRole(roles[i].getId()),true);
				}
			}
		}
		
		logger.exiting();
		return tempHelper;
	}

	/**
	 * Recursively collects the privileges a group inherits from the groups
	 * returned for it by the group manager.
	 * 
	 * @param groupID
	 *            The ID of the group being looked at.
	 * @return HBRTasks.Helper holding the inherited privileges
	 */
	private HBRTasks.Helper getGroupInheritedPrivileges(String groupID) {
		// Recurses into the related groups of each related group, going down until it reaches
		// groups with no related groups. Each related group's own role tasks are merged into one
		// helper, their deeper inherited tasks into another, and both end up below the inherited
		// level of the returned helper.
		logger.entering();
		
		GroupManagerServer gMgr = new GroupManagerServer(poolName);
		HBRTasks.Helper tempHelper = new HBRTasks.Helper();
		SecurityCoreBean[] groups = gMgr.getGroupsForGroup(groupID);

		// loop thru the related groups, collecting their direct privileges
		// and, recursively, the privileges they inherit themselves.
		HBRTasks.Helper tempHelper1 = new HBRTasks.Helper();
		HBRTasks.Helper tempHelper2 = new HBRTasks.Helper();
		for (int i = 0; i < groups.length; i++) {
			tempHelper1.addTasks(getOnlyGroupPrivileges(groups[i].getId()),true);
			tempHelper2.addTasks(getGroupInheritedPrivileges(groups[i].getId()),true);
		}
		
		// tempHelper1 now carries the related groups' direct tasks plus, as inherited, their own
		// inherited tasks; tempHelper stays otherwise empty so that all of it counts as inherited.
		tempHelper1.addInheritedTasks(tempHelper2);
		tempHelper.addInheritedTasks(tempHelper1);
		
		logger.exiting();
		return tempHelper;		
	
	}
	
	/**
	 * Builds the hash in this order: owned objects for non-administrators, entries assigned
	 * directly to the login name, entries of the user's groups, project contents, then the
	 * sequence launch check. The administrator check uses the helper that includes group-inherited
	 * privileges.
	 */
	public AccessHash getUserAccessibleObjects(String loginName) {
		logger.entering();
		
		AccessHash accHash = new AccessHash();
		
		HBRTasks.Helper helper;
			

		boolean ownedObjsOnly = false;
		//If the user does not have admin privileges,
		//the objects he owns are added to the hash.
		helper = getUserPrivileges(loginName);
		// Only users without the administrator task get their owned objects added; for
		// administrators, addDirectObjects records only launch and no-launch entries.
		if (!helper.isSet(HBRTasks.ADMINISTRATOR_TASK)) {
			addObjectsOwnedByUser(loginName, accHash);
			ownedObjsOnly = true;
		}
		// The flag is the inverse of ownedObjsOnly, so the hash records whether the user is an
		// administrator.
		accHash.setAdmin(!ownedObjsOnly);
		
		// 2. Get the objects directly assigned to the user
		addDirectObjects(accHash, loginName, RepoObjTypes.Users, !ownedObjsOnly);
		
		
		/*
		 * 3. Add the objects assigned to each of the user's groups
		 */
		
		UserManagerServer uMgr = new UserManagerServer(poolName);
		SecurityCoreBean[] groups = uMgr.getGroupsForUser(loginName);
		// Only the groups returned for the user are read here; getInheritedObjects does not walk
		// on to related groups.
		AccessHash groupHash = getInheritedObjects(groups, !ownedObjsOnly);
		accHash.addInheritedObjects(groupHash);

		// Projects are expanded after both direct and group entries are in, so projects reached
		// through a group are also opened up.
		addProjectSubObjects(accHash);
		
		//validate all sequences in hash for the user.
		validateLaunchableSequences(accHash);
		
		logger.exiting();
		return accHash;
	}

	/**
	 * Retrieves the objects accessible to the session's user: the objects he
	 * owns (for users without administration privileges), the objects
	 * assigned to him or his groups, and the contents of accessible projects.
	 * 
	 * @param session
	 * 
	 * @return AccessHash containing the user's access hash
	 */
	public AccessHash getUserAccessibleObjects(SessionBean session) {
		// Same steps as the login-name version, but the administrator check uses
		// getUserPrivileges(SessionBean), which holds only role-based tasks, so a group role does
		// not make the user an administrator here.
		logger.entering();
		
		AccessHash accHash = new AccessHash();
		
		HBRTasks.Helper helper;
		// The session's user ID drives the owned-object query, the direct assignment lookup and
		// the group lookup.
		String userID = session.getUserID();

		boolean ownedObjsOnly = false;
		//If the user does not have admin privileges,
		//the objects he owns are added to the hash.
		helper = getUserPrivileges(session);
		if (!helper.isSet(HBRTasks.ADMINISTRATOR_TASK)) {
			addObjectsOwnedByUser(userID, accHash);
			ownedObjsOnly = true;
		}
		accHash.setAdmin(!ownedObjsOnly);
		
		// 2. Get the objects directly assigned to the user
		addDirectObjects(accHash, userID, RepoObjTypes.Users, !ownedObjsOnly);
		
		
		/*
		 * 3. Add the objects assigned to each of the user's groups
		 */
		
		UserManagerServer uMgr = new UserManagerServer(poolName);
		SecurityCoreBean[] groups = uMgr.getGroupsForUser(userID);
		AccessHash groupHash = getInheritedObjects(groups, !ownedObjsOnly);
		accHash.addInheritedObjects(groupHash);

		addProjectSubObjects(accHash);
		
		//validate all sequences in hash for the user.
		validateLaunchableSequences(accHash);
		
		logger.exiting();
		return accHash;
	}
	
	//validates that a sequence is launchable from somewhere
	//by investigating any elements in the sequence that are 
	//sequences and so on.
	private void validateLaunchableSequences(AccessHash accHash) {
		logger.entering();
		
		Enumeration hashElems = accHash.elements();
		//A lookup to keep from recursively running into trouble.  Things we've already done.
		Hashtable alreadyDoneLookup = new Hashtable();
		

		while(hashElems.hasMoreElements()) {
			AccessObj aObj = (AccessObj)hashElems.nextElement();

			// The lookup is keyed by ID alone, which works because only sequence IDs are stored in
			// it.
			if((aObj.getKey().type == RepoObjTypes.Sequences.getID()) && alreadyDoneLookup.get(new Integer(aObj.getKey().id))==null){
				alreadyDoneLookup.put(new Integer(aObj.getKey().id),Boolean.TRUE);
				
				if(!launchableSequences(accHash,aObj.getKey().id,alreadyDoneLookup)){
					//turn off launching for this sequence
					AccessObj.Key key = aObj.getKey();
					// Location 0 here follows how non-location task entries are stored elsewhere
					// in this class.
					aObj.add(new AccessObj(key.id,key.type,HBRTasks.NO_LAUNCH_TASK,0));
				}
			}
		}
		
		logger.exiting();
	}


	/**
	 * Returns false at the first element that is missing from the hash or cannot be launched
	 * anywhere, and true when every element passes, including an empty sequence. Null items and
	 * items without a core bean are skipped. A nested sequence is recursed into only once; if it
	 * fails it gets a no-launch entry and the parent fails too.
	 */
	private boolean launchableSequences(AccessHash accHash, int sequenceID, Hashtable alreadyChecked) {
		
		logger.entering();
		
		SequenceItemBean[] seqItemBean = new SequenceItemBean[0];
		/* Get all the elements in the sequence.*/
		try {
			seqItemBean = dbSequences.getElementsInSeq(sequenceID);
		}
		catch(Exception e) {
			logger.severeStackExit("CORE200", new Object[] {"dbSequences"}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {"dbProjects"}, ExceptionSeverity.SEVERE, e));
		}
		
		for ( int j = 0; j<seqItemBean.length;j++) {
			
			if(seqItemBean[j]==null)
				continue;
			
			CoreBean seqObjBean = seqItemBean[j].getCoreBean();
			if(seqObjBean==null)
				continue;
			// Elements are matched by both ID and object type, so a rule and a sequence with the
			// same ID are kept apart.
			AccessObj aObj = accHash.get(new AccessObj.Key(seqObjBean.getId(),seqObjBean.getObjectType()));
			
			if(aObj==null){
				return false;
			}
			else{
				//if not launchable somewhere, then returns false and this sequence cannot be launched anywhere.
				if(!aObj.canLaunchSomewhere())
					return false;
				
				//we now have a sequence object that exists, can be launched somewhere, lets see if it is a sequence.  we need to check that too!
				if((seqObjBean.getObjectType()==RepoObjTypes.Sequences.getID()) && alreadyChecked.get(new Integer(seqObjBean.getId()))==null) {

					// Marking the sequence before recursing stops cycles: a sequence that contains
					// itself is not entered a second time.
					alreadyChecked.put(new Integer(seqObjBean.getId()),Boolean.TRUE);
					if(!launchableSequences(accHash,seqObjBean.getId(),alreadyChecked)){
						AccessObj.Key key = aObj.getKey();
						
						//turn off launching for this sequence
						aObj.add(new AccessObj(key.id,key.type,HBRTasks.NO_LAUNCH_TASK,0));
						return false;
					}
				}
			}
		}
		
		logger.exiting();
		
		return true;
	}

	/**
	 * The group is wrapped in a one-element array typed as a group so that getInheritedObjects can
	 * read its direct assignments. Its administrator status comes from getGroupPrivileges, which
	 * includes tasks from related groups. Project expansion and the sequence check then run as
	 * they do for users.
	 */
	private AccessHash getGroupAccessibleObjects(String groupID) {
		logger.entering();
		AccessHash accHash;
		// a group with the administrator task is treated as admin
		boolean hasSupervisorRole = getGroupPrivileges(groupID).isSet(HBRTasks.ADMINISTRATOR_TASK);
		SecurityCoreBean[] gBean = new SecurityCoreBean[1];
		gBean[0] = new SecurityCoreBean();
		gBean[0].setId(groupID);
		gBean[0].setObjectType(RepoObjTypes.Groups.getID());
		
		accHash = getInheritedObjects(gBean, hasSupervisorRole);
		accHash.setAdmin(hasSupervisorRole);
		addProjectSubObjects(accHash);
		
		//validate all sequences in hash for a group.
		validateLaunchableSequences(accHash);
		
		logger.exiting();
		return accHash;
	}

	/**
	 * Launch and no-launch rows are recorded with their location whatever the admin flag says. Any
	 * other task is recorded at location 0, and only when admin is false. A rule row granting the
	 * modify-rule-objects task also brings in the rule's local variables with the rule's access.
	 */
	private void addDirectObjects(AccessHash accessHash, String objectID, RepoObjTypes objType, boolean admin) {
		logger.entering();
		DBUserGrpObjLink [] dbUserGrpObj = null;
		
		UserObjAccessFilter uoBean = new UserObjAccessFilter();
		uoBean.setUserGroupID(objectID);
		uoBean.setUserGroupTypeID(objType.getID());

		try {
			dbUserGrpObj = dbAccessControlMgr.getUserObjAccess(uoBean);
		} catch (Exception e) {
			logger.severeStackExit("CORE200", new Object[] {"DBUserGrpObjLinkTable"}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {"DBUserGrpObjLinkTable"}, ExceptionSeverity.SEVERE, e));
		}
		
		if(dbUserGrpObj != null) {
			for(int j = 0; j<dbUserGrpObj.length; j++) {
				if (dbUserGrpObj[j]!=null){
					/*
					 * launch privileges are added with their location
					 */
					if(dbUserGrpObj[j].getTaskID() == HBRTasks.LAUNCH_TASK || dbUserGrpObj[j].getTaskID() == HBRTasks.NO_LAUNCH_TASK) {
					
						accessHash.updateAccessHash(dbUserGrpObj[j].getObjectID(), dbUserGrpObj[j].getObjectTypeID().getID(),
												   dbUserGrpObj[j].getTaskID(), dbUserGrpObj[j].getLocationID());
					}
					else{
						if(!admin){
							AccessObj aObj = accessHash.updateAccessHash(dbUserGrpObj[j].getObjectID(), dbUserGrpObj[j].getObjectTypeID().getID(),
																dbUserGrpObj[j].getTaskID(), 0);
							if(dbUserGrpObj[j].getObjectTypeID() == RepoObjTypes.Rules 
							  		&& dbUserGrpObj[j].getTaskID()==HBRTasks.MODIFY_RULE_OBJS_TASK)
								addLocalVariablesForRule(accessHash,aObj);
						}
					}
				}
			}
		}
		
		logger.exiting();
	}
	
	/**
	 * Returns an empty hash for a null or empty group array; otherwise it merges the direct
	 * assignments of each listed group into one hash.
	 */
	private AccessHash getInheritedObjects(SecurityCoreBean[] groups, boolean admin) {
		logger.entering();
		
		if((groups == null) || (groups.length == 0)) {
			logger.exiting();
			return new AccessHash();
		}

        AccessHash groupHash = new AccessHash();
        AccessHash tempHash = new AccessHash();
        new GroupManagerServer(poolName);
        
		for(int i = 0; i < groups.length; i++) {
			addDirectObjects(groupHash, groups[i].getId(), RepoObjTypes.Groups, admin);			
		}
		
		groupHash.addInheritedObjects(tempHash);
		logger.exiting();
		return groupHash;
	}
	
	/**
	 * Every project found in the hash is opened up into its contents. The results are gathered in
	 * a separate hash and merged only after the enumeration ends, so the hash is not changed while
	 * it is being walked.
	 */
	private void addProjectSubObjects(AccessHash accessHash) {
		logger.entering();
		
		Enumeration hashElems = accessHash.elements();
		AccessHash projectHash = new AccessHash();
		
		while(hashElems.hasMoreElements()) {
			AccessObj aObj = (AccessObj)hashElems.nextElement();
			
			if(aObj.getKey().type == RepoObjTypes.Projects.getID()){
				// A copy is used so that clearing the owned flag affects only the access given to
				// children, not the project's own entry.
				AccessObj newObj = new AccessObj(aObj);
				newObj.setOwned(false);
				projectHash.addHashes(getProjectObjs(aObj.getKey().id, newObj));
			}
		}	
		
		accessHash.addInheritedObjects(projectHash);
		logger.exiting();
	}
	
	//only adds objects that the accObj could have access too.
	private AccessHash getProjectObjs(int prjID, AccessObj accObj) {
		logger.entering();
		
		CoreBean[] coreArr = new CoreBean[0];
		try {
			coreArr = dbProjects.getObjsInProject(prjID);
		}
		catch(Exception e) {
			logger.severeStackExit("CORE200", new Object[] {"dbProjects"}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {"dbProjects"}, ExceptionSeverity.SEVERE, e));
		}
		
		AccessHash tempHash = new AccessHash();
		AccessHash subHash = new AccessHash();
		AccessObj subObj; 
		
		/* with launch-only access on the parent, only projects, rules
		 * and sequences are fetched as child objects
		 */
		boolean launchOnly = accObj.launchOnlyAccess();
		
		for (int i = 0; i < coreArr.length; i++) {
			if (coreArr[i] == null) continue;
			
			// With launch-only parent access, variables, macros and any other types in the project
			// are left out.
			if(launchOnly &&  !( (coreArr[i].getObjectType() == RepoObjTypes.Projects.getID())
					 		  || (coreArr[i].getObjectType() == RepoObjTypes.Rules.getID())
					 		  || (coreArr[i].getObjectType() == RepoObjTypes.Sequences.getID())))
				continue;
			 
			//Create a child object for this element
			subObj = new AccessObj(coreArr[i], accObj);
			
			tempHash.updateAccessHash(subObj);
			
			if(coreArr[i].getObjectType() == RepoObjTypes.Rules.getID())
				addLocalVariablesForRule(tempHash,subObj);

			if(coreArr[i].getObjectType() == RepoObjTypes.Projects.getID())
				subHash.addHashes(getProjectObjs(coreArr[i].getId(), accObj));
		}	
		
		tempHash.addInheritedObjects(subHash);
		logger.exiting();
		return tempHash;
	}
	
	/**
	 * Queries rules, variables, macros, sequences and projects filtered by owner and adds each
	 * with the owned flag set. lastDB names the helper behind the last step, so the CORE200 error
	 * says where a failure happened.
	 */
	private void addObjectsOwnedByUser(String loginName, AccessHash accHash) 
	{
		logger.entering();
		String lastDB = "unknown";
		try{
			FilterBean filter = new FilterBean();
			filter.setOwner(loginName);
			CoreBean tempObj;
			
			/*Iterate and add all owned rules, variables, macros, sequences
			 * and projects to accessHash*/
	   
	            lastDB = "DBRules";
				CoreBean[] rBeans = dbRules.getRules(filter);
	            // The label switches to DBVariables before the rule loop, because that loop calls
	            // addLocalVariablesForRule, which queries variables.
	            lastDB = "DBVariables";
				for (int i = 0; i < rBeans.length; i++) {
					tempObj = rBeans[i];
					
					AccessObj accObj = new AccessObj(tempObj);
					accObj.setOwned(true);
					accHash.updateAccessHash(accObj);
					
					// Each owned rule also brings its local variables, using the rule's owned
					// access.
					addLocalVariablesForRule(accHash,accObj);
				}
				
				CoreBean[] varBeans = dbVariables.getVariables(filter);
				for (int i = 0; i < varBeans.length; i++) {
					tempObj = varBeans[i];
					
					AccessObj accObj = new AccessObj(tempObj);
					accObj.setOwned(true);
					accHash.updateAccessHash(accObj);
				}
				
				lastDB = "DBMacros";
				CoreBean[] macBeans = dbMacros.getMacros(filter);
				for (int i = 0; i < macBeans.length; i++) {
					tempObj = macBeans[i];
					
					AccessObj accObj = new AccessObj(tempObj);
					accObj.setOwned(true);
					accHash.updateAccessHash(accObj);
				}
	
				lastDB = "DBSequences";
				CoreBean[] seqBeans = dbSequences.getSequences(filter);
				for (int i = 0; i < seqBeans.length; i++) {
					tempObj = seqBeans[i];
					
					AccessObj accObj = new AccessObj(tempObj);
					accObj.setOwned(true);
					accHash.updateAccessHash(accObj);
				}
	
				lastDB = "DBProjects";
				CoreBean[] prjBeans = dbProjects.getProjects(filter);
				for (int i = 0; i < prjBeans.length; i++) {
					tempObj = prjBeans[i];
					
					AccessObj accObj = new AccessObj(tempObj);
					accObj.setOwned(true);
					accHash.updateAccessHash(accObj);
				}
	
		}
		catch(Exception e) {
			logger.severeStackExit("CORE200", new Object[] {lastDB}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {lastDB}, ExceptionSeverity.SEVERE, e));
		}
		
			logger.exiting();
	}

	/*
	 *  Adds the local variables of a rule, with the rule's access, to the hash.
	 */
	private void addLocalVariablesForRule(AccessHash accHash, AccessObj ruleObj) {
		logger.entering();
		
		if(ruleObj.getKey().type != RepoObjTypes.Rules.getID())
			return;

		String lastDB = "DBVariables";
		
		try{
			//get all local variables of the rule.
			VariableBean vBeans[] = dbVariables.getVariablesInRule(ruleObj.getKey().id);
			for( int i = 0; i < vBeans.length; i++) {
				// The extra rule ID check keeps only variables that belong to this rule.
				if ( vBeans[i].getRuleID() == ruleObj.getKey().id) {
					AccessObj aObj = new AccessObj(vBeans[i],ruleObj);
					accHash.updateAccessHash(aObj);
				}
			}
		}
		catch(Exception e) {
			logger.severeStackExit("CORE200", new Object[] {lastDB}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {lastDB}, ExceptionSeverity.SEVERE, e));
		}

		logger.exiting();
	}

	//********************************************************************
   
	public HBRTasks.Helper getCurentUserPriv() {
		UserBean user = SessionManager.getInstance().getSession(Thread.currentThread()).getUserBean();
		HBRTasks.Helper helper = user.getPrivileges();
		if (helper == null) {
			helper = getUserPrivileges(user.getId());
			user.setPrivileges(helper);
		}
		return helper;
	}
	
	/**
	 * Compares the given ID with the user of the session bound to the current thread.
	 */
	public boolean isCurentUser(String userID) {
		UserBean user = SessionManager.getInstance().getSession(Thread.currentThread()).getUserBean();
		String curUserID = user.getId();
		
		return curUserID.equals(userID);
	}
	
	/**
	 * Offline, nothing is checked, and an object ID of 0 is rejected with CORE246. A rule is
	 * checked against the location named by its first connection info, and a sequence is checked
	 * as a whole and then each element in turn. Other object types pass without checks.
	 */
	public void validateLaunchLocations(int objID, int objType, ConnectionInfoBean[] conInfoBeans ) throws InvalidLocationException {
		logger.entering();
		if (ConfigurationManager.isOffline()) {
			return;
		}
		if(objID==0){
			String objName = RepoObjTypes.getRepositoryType(objType).getName();
			logger.warningExit("CORE246", new String[] {objName});
			throw new ExceptionAdapter(new CoreException("CORE246", new String[] {objName}));
		}
		
		if(objType==RepoObjTypes.Rules.getID()){
			// Only the first connection info is used for a rule; any others are ignored.
			String connectionName = conInfoBeans[0].getFlattenedConnectionString();
				
			LocationBean[] locations = getAllLocationsWithLoc(connectionName,null);
			// When no location matches, locID stays 0 and clusterIDs stays null, and canLaunch is
			// asked about location 0.
			int locID = 0;
			
			Integer[] clusterIDs = null;
			if(!(locations==null || locations.length==0)){
				locID = locations[0].getLocID();
				int clusterID = locations[0].getCluster();
				//a location marked as a cluster cannot be a launch location
				if(clusterID!=0){
					String rName = getObjName(objType,objID);
					
					logger.warningExit("CORE348",new String[] { rName,connectionName });
					throw new InvalidLocationException("CORE348",new String[] { rName,connectionName }, ExceptionSeverity.WARNING, null);
				}
				
				//get cluster IDs
				LocationBean[] clusters = getClustersForLoc(locID);
				
				if(!(clusters==null || clusters.length==0)){
					clusterIDs = new Integer[clusters.length];
					for(int i=0; i<clusters.length;i++){
						clusterIDs[i] = new Integer(clusters[i].getLocID());
					}
				}
			}
			
			
			// CORE232 names the rule, the connection and the current user.
			if(!canLaunch(objID,objType,locID,clusterIDs)){
				
				HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
				UserBean user = session.getUserBean();
				String rName = getObjName(objType,objID);
				
				logger.warningExit("CORE232",new String[] { rName,connectionName,user.getName() });
				throw new InvalidLocationException("CORE232",new String[] { rName,connectionName,user.getName() }, ExceptionSeverity.WARNING, null);
			}
			return;
		}
		else if(objType==RepoObjTypes.Sequences.getID()){
			// A sequence only has to be launchable somewhere; its elements are then checked one by
			// one against their own connection infos.
			if(!canLaunch(objID,objType,0,null)){
				Locale curLocale = Locale.getDefault();
				String rName = getObjName(objType,objID);
				
				logger.warningExit("CORE274",new String[] { rName});
				throw new InvalidLocationException("CORE274",new String[] { rName }, ExceptionSeverity.WARNING, null);
			}
			//for each object in sequence, pass it in to this same validateLaunchLocations method
			
			//First get sequence elements
	        SequenceItemBean[] seqItemBean = new SequenceItemBean[0];

			try {
				seqItemBean = dbSequences.getElementsInSeq(objID);
			}
			catch(Exception e) {
	            logger.severeStackExit("CORE098", new Object[] {Integer.toString(objID)}, "COMM001", e );
				throw new ExceptionAdapter(new CoreException("CORE098", new Object[] {Integer.toString(objID)},ExceptionSeverity.SEVERE, e));
			}

			int numConInfo=0;
			int conInfoCount = 0;
			CoreBean subBean;
			ConnectionInfoBean[] subConInfo;
			
			// Connection infos are used in element order: a nested sequence takes as many as it
			// has direct elements, and any other element takes one. Example: elements rule A,
			// sequence S with 3 elements, rule B use conInfoBeans[0] for A, [1..3] for S and [4]
			// for B.
			for(int i=0; i<seqItemBean.length;i++){
				subBean = seqItemBean[i].getCoreBean();
				
				if(subBean.getObjectType()==RepoObjTypes.Sequences.getID()) {
					//Find out how many items in that sequence
					numConInfo = getSeqElements(subBean.getId());
					subConInfo = new ConnectionInfoBean[numConInfo];
					
					// If fewer entries remain than the nested sequence needs, System.arraycopy
					// throws an index error.
					System.arraycopy(conInfoBeans,conInfoCount,subConInfo,0,subConInfo.length);
				}
				else{
					numConInfo = 1;
					subConInfo = new ConnectionInfoBean[1];
					
					subConInfo[0] = conInfoBeans[conInfoCount];
				}
				// The running offset moves past the entries just handed to this element.
				conInfoCount += numConInfo;
				
				validateLaunchLocations(subBean.getId(),subBean.getObjectType(),subConInfo);
			}
		}
		logger.exiting();
		return;
	}
	
	/**
	 * Counts only the direct elements of the sequence; a lookup failure is logged and the count
	 * stays 0 instead of throwing.
	 */
	private int getSeqElements(int sequenceID) {
		int count = 0;

		try {
			count = dbSequences.getElementsInSeq(sequenceID).length;
		}
		catch(Exception e) {
            logger.severeStackExit("CORE098", new Object[] {Integer.toString(sequenceID)}, "COMM001", e );
		}
		
		return count;
	}
	
	/**
	 * For a sequence, only the static AccessHash.canLaunchSomewhere check applies. For other
	 * types, AccessHash.canLaunch must pass, and then the rule's own launch entries must also
	 * allow the location or one of the clusters. A rule with no such entries cannot be launched.
	 */
	public boolean canLaunch(int obID, int obType, int locID, Integer[] clusterList) {
		logger.entering();
		
		boolean blnLaunch = false;
		
		if(obType == RepoObjTypes.Sequences.getID()) {
			blnLaunch = AccessHash.canLaunchSomewhere(obID,obType);
		}
		else{
			blnLaunch=AccessHash.canLaunch(obID,obType,locID,clusterList);
			if(blnLaunch){
				//The rule's own launch locations must allow the location too
				AccessObj rBean = getRuleLauchLocations(obID);
				if(rBean!=null)
					blnLaunch = rBean.canLaunch(locID,clusterList);
				else
					blnLaunch = false;
			}
		}
			
		logger.exiting();
		return blnLaunch;
	}
	
	/**
	 * For a user the hash is rebuilt and, if that user is the current session's user, stored in
	 * the session. For a group the group hash is built. Any other type leaves the hash null, which
	 * gives an empty array.
	 */
	public AccessObjBean[] getUserAccessInfo(String uID, int uType) {
		AccessHash userHash = null;
		logger.entering();
		
		if(uType==RepoObjTypes.Users.getID()){
			userHash = getUserAccessibleObjects(uID);
			HBRSession session = SessionManager.getInstance().getSession(Thread.currentThread());
			UserBean uBean = session.getUserBean();
			if(uBean.getId().equals(uID)){
				session.setAccessHash(userHash);
			}

		}
		else if(uType==RepoObjTypes.Groups.getID()){
			userHash = getGroupAccessibleObjects(uID);
		}
		//a null hash gives an empty array
		logger.exiting();
		return makeAccessObjBeans(userHash);
		
	}
	
	/**
	 * Makes one bean per hash entry with ID, type, owned flag, privilege indicators and a name
	 * fetched from the database. A launch table, when present, becomes two parallel arrays of
	 * location IDs and flags. Example: {5 -> LAUNCH, 7 -> NO_LAUNCH} gives locations [5, 7] and
	 * privileges [true, false], in the table's enumeration order.
	 */
	private AccessObjBean[] makeAccessObjBeans(AccessHash userHash) {
		//fill in the rule, sequence, project id's
		logger.entering();
		AccessObjBean[] beans;
		if(userHash!=null){
			AccessObj aObj;
			beans = new AccessObjBean[userHash.size()];
			Enumeration uObjs = userHash.elements();
			int count = 0;
			while(uObjs.hasMoreElements()){
				aObj = (AccessObj)uObjs.nextElement();
				beans[count] = new AccessObjBean();
				beans[count].setObjID(aObj.getKey().id);
				beans[count].setObjType(aObj.getKey().type);
				beans[count].setOwned(aObj.isOwned());
				
				beans[count].setPrivileges(aObj.getIndicators());
				beans[count].setObjName(getObjName(beans[count]));
				
				Hashtable launchTable = aObj.getLaunchHash();
				if(launchTable!=null){
					Enumeration keys = launchTable.keys();				

					Integer[] launchLocs = new Integer[launchTable.size()];
					Boolean[] launchPrivs = new Boolean[launchTable.size()];
					
					int launchCount = 0; 
					while(keys.hasMoreElements()){
						Integer lk = (Integer)keys.nextElement();
						HBRTasks v = (HBRTasks)launchTable.get(lk);
						
						launchLocs[launchCount] = lk;
						// The flag is true only for the launch task; any other task stored for a
						// location reads as false.
						launchPrivs[launchCount++] = new Boolean((v==HBRTasks.LAUNCH_TASK));
					}

					//add it to user beans
					beans[count].setLaunchLocations(launchLocs);
					beans[count].setLaunchPrivilges(launchPrivs);
				}
				count++;
			}
		}
		else{
			beans = new AccessObjBean[0];
		}
		logger.exiting();
		return beans;
	}
	
	private String getObjName(AccessObjBean aBean) {		
		return getObjName(aBean.getObjType(),aBean.getObjID());
	}
	
	/**
	 * Gives an empty string when the object is not found or its type has no lookup.
	 */
	public String getObjName(int objType, int objID) {
		CoreBean beanObj = getCoreBean(objType, objID);
		return (beanObj != null) ? beanObj.getName() : "";
	}
	
	/**
	 * Looks the object up through the helper for its type, covering rules, sequences, projects,
	 * variables and macros; any other type returns null. Failures are rethrown as CORE200, naming
	 * the helper used.
	 */
	public CoreBean getCoreBean(int objType, int objID) {
		CoreBean beanObj = null;
		String lastDB="";
        try {
			if(objType == RepoObjTypes.Rules.getID()) {
				lastDB="dbRules";
				beanObj = dbRules.getRepoObj(objID);
			}
			else if(objType == RepoObjTypes.Sequences.getID()) {
				lastDB="dbSequences";
				beanObj = dbSequences.getRepoObj(objID);
			}
			else if(objType == RepoObjTypes.Projects.getID()) {
				lastDB="dbProjects";
				beanObj = dbProjects.getRepoObj(objID);
			}
			else if(objType == RepoObjTypes.Variables.getID()) {
				lastDB="dbVariables";
				beanObj = dbVariables.getRepoObj(objID);
			}
			else if(objType == RepoObjTypes.Macros.getID()) {
				lastDB="dbMacros";
				beanObj = dbMacros.getRepoObj(objID);
			}
			
		} catch (Exception e) {
            logger.severeStackExit("CORE200", new Object[] {lastDB}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {lastDB}, ExceptionSeverity.SEVERE, e));
		}

		return beanObj;
	}
	
	/**
	 * Reads the link rows for a location, where location 0 asks for rows with no location. Only
	 * launch and no-launch rows are kept, and each object is loaded once, keyed by ID per type, so
	 * repeated rows collapse. The result lists rules, then sequences, then projects; any other
	 * loaded type is dropped.
	 */
	public CoreBean[] getCoreBeansForLocID(int locID) {
		ArrayList aList = new ArrayList();
		Hashtable rLookup = new Hashtable();
		Hashtable sLookup = new Hashtable();
		Hashtable pLookup = new Hashtable();
		
		UserObjAccessFilter filter = new UserObjAccessFilter();
		filter.setLocationID(locID);
		if(locID==0)
			filter.setSearchNoLoc(true);
		
	    UserObjAccessFilter[] uFilt = getUserObjAccess(filter);
	    
	    if(uFilt!=null){
	    	for(int i=0; i<uFilt.length;i++){
	    		if( (uFilt[i].getTaskID() == HBRTasks.LAUNCH_TASK.getID())
	    					|| (uFilt[i].getTaskID() == HBRTasks.NO_LAUNCH_TASK.getID())){
	    			try{
		    			CoreBean cBean = getCoreBean(uFilt[i].getObjectTypeID(),uFilt[i].getObjectID());
		    			if(cBean.getObjectType()==RepoObjTypes.Rules.getID())
		    				rLookup.put(new Integer(cBean.getId()),cBean);
		    			else if(cBean.getObjectType()==RepoObjTypes.Sequences.getID())
		    				sLookup.put(new Integer(cBean.getId()),cBean);
		    			else if(cBean.getObjectType()==RepoObjTypes.Projects.getID())
		    				pLookup.put(new Integer(cBean.getId()),cBean);
	    			}
	    			catch(Throwable t) {
	    				//objects that cannot be loaded are skipped
	    			}
	    		}
	    	}
	    }
	    
	    //Iterate and add items to filt array
	    Enumeration elements = rLookup.elements();
	    while(elements.hasMoreElements())
	    	aList.add(elements.nextElement());
	    
	    elements = sLookup.elements();
	    while(elements.hasMoreElements())
	    	aList.add(elements.nextElement());
	    
	    elements = pLookup.elements();
	    while(elements.hasMoreElements())
	    	aList.add(elements.nextElement());
	    
	    return (CoreBean[])aList.toArray(new CoreBean[0]);
	}
	
	/**
	 * Reads the rule's launch entries that are not tied to any user or group (user/group ID "0",
	 * type 0, searchNoUser), puts them in a temporary hash and returns the rule's entry, or null
	 * when there are none.
	 */
	private AccessObj getRuleLauchLocations(int ruleID) {
		logger.entering();
		AccessHash hash = new AccessHash();
		DBUserGrpObjLink [] dbUserGrpObj = null;
		
		UserObjAccessFilter uFilt = new UserObjAccessFilter();
		uFilt.setObjectID(ruleID);
		uFilt.setObjectTypeID(RepoObjTypes.Rules.getID());
		uFilt.setUserGroupID("0");
		uFilt.setUserGroupTypeID(0);
		uFilt.setSearchNoUser(true);

		try {				
			dbUserGrpObj = dbAccessControlMgr.getUserObjAccess(uFilt);
		} catch (Exception e) {
			logger.severeStackExit("CORE200", new Object[] {"DBUserGrpObjLinkTable"}, "COMM001", e );
			throw new ExceptionAdapter(new CoreException("CORE200", new Object[] {"DBUserGrpObjLinkTable"}, ExceptionSeverity.SEVERE, e));
		}
		
		if(dbUserGrpObj != null) {
			for(int j = 0; j<dbUserGrpObj.length; j++) {
				if(dbUserGrpObj[j].getTaskID() == HBRTasks.LAUNCH_TASK || dbUserGrpObj[j].getTaskID() == HBRTasks.NO_LAUNCH_TASK) {
				
					hash.updateAccessHash(dbUserGrpObj[j].getObjectID(), dbUserGrpObj[j].getObjectTypeID().getID(),
										   dbUserGrpObj[j].getTaskID(), dbUserGrpObj[j].getLocationID());
				}
			}
		}
		
		logger.exiting();
		return hash.get(new AccessObj.Key(ruleID,RepoObjTypes.Rules.getID()));
	}
	
	
	/**
	 * Reads every link row of the source object and points each one at copyID. Launch and
	 * no-launch rows tied to a specific user or group are left out, so only the rule-level
	 * location entries and the non-launch assignments are kept. Nothing is written; the caller
	 * gets the retargeted beans.
	 */
	public UserObjAccessFilter[] copyAccessFilters(int objID, int copyID, int objType) {

		UserObjAccessFilter tFilt = new UserObjAccessFilter();
		tFilt.setObjectID(objID);
		tFilt.setObjectTypeID(objType);

	    UserObjAccessFilter[] oldFilt = getUserObjAccess(tFilt);
	    
	    //launch entries are copied only when they are not tied to a user or group
	    Vector fVector = new Vector();
	    if(oldFilt!=null && oldFilt.length > 0){
	    	for(int i=0; i<oldFilt.length;i++){
	    		if(((oldFilt[i].getTaskID()==HBRTasks.LAUNCH_TASK.getID()) 
	    				|| (oldFilt[i].getTaskID()==HBRTasks.NO_LAUNCH_TASK.getID()))
	    				&& !(oldFilt[i].getUserGroupID().equals("0")))
	    			continue;
	    		
	    		// These beans come freshly built from getUserObjAccess, so changing their object
	    		// ID changes no shared state.
	    		oldFilt[i].setObjectID(copyID);
	    		fVector.add(oldFilt[i]);
	    	}
	    }

	    return (UserObjAccessFilter[])fVector.toArray(new UserObjAccessFilter[0]);
	}

	/**
	 * Switches this object and all seven helpers to the new pool. The helpers must exist, which is
	 * not the case after a constructor returned early on a failed connection test.
	 */
	public void setPoolName(String pool){
		this.poolName = pool;
		dbAccessControlMgr.setPoolName(pool);
		dbLocationMgr.setPoolName(pool);
		dbProjects.setPoolName(pool);
		dbRules.setPoolName(pool);
		dbVariables.setPoolName(pool);
		dbMacros.setPoolName(pool);
		dbSequences.setPoolName(pool);
	}

}
