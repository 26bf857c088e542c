/*
 * Maps groups from the CSS security service into GroupBean objects, and passes group creation,
 * membership changes and role provisioning on to securityApi. Lookups call securityApi with the
 * session's application ids and the current principal. Each returned node is then copied (name,
 * identity, description) into a new GroupBean by one of the getGroup converters. A single
 * statically built "admingroup" bean is returned for that identity without asking CSS, and
 * getRolesInGroup maps that name to DBRoles.adminRole. CSS is initialised only when not offline,
 * and getGroupsForGroup returns an empty array in offline mode.
 */
package com.brinera.hbr.db;

import com.brinera.css.common.CSSGroupIF;
import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSPrincipalIF;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.NotEditableException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DBGroups maintains CSS specific information about a Group
 */
public class DBGroups extends DBTable {
    private static final String	CLASS_NAME = DBGroups.class.getName();
    
	  // Tracing Logger
	private static final HBRLogger logger = HBRLogger.getLogger( CLASS_NAME );
	
	/**
	 * Holds only adminGroup, which the static block below puts there.
	 */
	public static GroupBean []	groups = new GroupBean[1];
	/**
	 * The one shared instance that getGroup(String) returns for "admingroup", so every caller
	 * receives the same object and sees any change made to it.
	 */
	public static GroupBean 	adminGroup = new GroupBean();
	
	static {
		// This id must match the literal that getGroup(String) and getRolesInGroup compare
		// against, ignoring case.
		adminGroup.setId("admingroup");
		adminGroup.setName("Administrator");
		adminGroup.setDescription("Administrator");
		
		groups[0] = adminGroup;
	}

    /**
     * Create a DBGroups object with a the default connection pool name
     */
    public DBGroups() throws ConfigurationException {
        // Passing null makes the other constructor fall back to the configured default pool name.
        this(null);
    }

    /**
     * Create a DBGroups object with a passed in connection pool name
     */
    public DBGroups(String poolName) throws ConfigurationException {
    	super(poolName != null ? poolName : ConfigurationManager.getDefaultPoolName());

    	// Only need to initalise CSS if not in offline mode
        if (! ConfigurationManager.isOffline()) {
        	// CSS set-up is skipped offline, which is why getGroupsForGroup checks isOffline
        	// before it calls securityApi.
        	initCSS();
        }
    }
    
    /**
     * Get Group Bean
     */
    public SecurityCoreBean [] getGroups(FilterBean filterbean)
    	throws ConnectionException, DatabaseException, ConfigurationException {
    	String methodName = "getGroups()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	String [] types = null;
    	String [] values = null;
    	GroupBean [] dbbeans = null;
    	
    	// The filterbean argument is never read, so every group visible to the principal for the
    	// session's application ids is returned.
    	String [] appIds = SessionManager.getInstance().getAppIds();
    	// This local array hides the static groups field for the rest of the method.
    	CSSNodeIF [] groups = securityApi.getGroups(getPrincipal(), appIds);
    	// The static converter returns null when CSS returns null, otherwise one bean per node in
    	// the same order.
    	dbbeans = getGroups(groups);
    	
    	logger.exiting(CLASS_NAME, methodName);
    	return dbbeans;
    }

    /**
     * Getting Group Bean By name
     */
    public GroupBean getGroupByName(String groupName) {
    	String methodName = "getGroupByName()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	CSSGroupIF group = null;
    	GroupBean dbbean = null;

        try {
        	// Any exception from this lookup is logged, group stays null, and the method then
        	// returns null.
        	group = securityApi.getGroupByName(groupName);
 
        	if (group != null) {
        		getGroup(group);
        	}        	
        } catch (Exception ex) {
        	logger.logStackTrace(ex);
        }
        
        // The conversion happens after the try block, so the result is null both when nothing is
        // found and when the lookup fails.
        dbbean = getGroup(group);
    	
    	logger.exiting(CLASS_NAME, methodName);
    	return dbbean;
    }

    /**
     * Get the Groups from CSS
     */
    public static GroupBean [] getGroups(CSSNodeIF [] groups) {
    	// Returns null for null input and an empty array for empty input, otherwise an array of
    	// the same length where a null node gives a null entry.
    	GroupBean [] dbbean = null;
    	if (groups != null) {
    		dbbean = new GroupBean[groups.length];
    		for (int i=0; i<groups.length; i++) {
    			dbbean[i] = getGroup(groups[i]);
    		}
    	}
    	return dbbean;
    }
    
    /**
     * Static method for getting the Group Bean
     */
    public static GroupBean getGroup(CSSNodeIF group) {
    	// Copies name, identity and description into a new bean, or returns null for a null node.
    	GroupBean dbbean = null;
    	if (group != null) {
    		GroupBean bean = new GroupBean();
    		bean.setName(group.getName());
    		bean.setId(group.getIdentity());
    		bean.setDescription(group.getDescription());
    		dbbean = bean;
    	}
    	
    	return dbbean;
    }
    
    /**
     * Get the GroupBean
     */
    public GroupBean getGroup(String identity) 
    	throws ConnectionException, DataException, 
    		DatabaseException, ConfigurationException, NotEditableException {
    	String methodName = "getGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	GroupBean dbbean = null;
    	CSSGroupIF group = null;
    	
    	// The admin group is built locally, as in getRolesInGroup; CSS does not hold it.
    	if ("admingroup".equalsIgnoreCase(identity)) {
    		logger.exiting(CLASS_NAME, methodName);
    		return adminGroup;
    	}
        try {
        	// A failed lookup is logged as warning CORE303 and yields null, the same result as an
        	// unknown identity.
        	group = securityApi.getGroupByIdentity(identity);
        	if (group != null) {
        		dbbean = getGroup(group);
        	}
        } catch (Exception cssExc) {
        	logger.warning("CORE303", new String[]{cssExc.getLocalizedMessage()});
        	logger.logStackTrace(cssExc);
        }
    	logger.exiting(CLASS_NAME, methodName);
    	return dbbean;
    }
    
    /**
     * Get DBGroup Bean From CSSGroup
     */
    public GroupBean getGroup(CSSGroupIF pgroup) {
    	// Java picks this overload at compile time when the argument is declared CSSGroupIF; it
    	// copies the same three fields as the static CSSNodeIF version.
    	GroupBean dbbean = null;
    	if (pgroup != null) {
    		GroupBean bean = new GroupBean();
    		bean.setName(pgroup.getName());
    		bean.setId(pgroup.getIdentity());
    		bean.setDescription(pgroup.getDescription());
    		dbbean = bean;
    	}
    	
    	return dbbean;
    }
    
    /**
     * Get Objects in a group: the groups among whose groups, at all levels, CSS lists this group id
     */
    public GroupBean [] getObjectsInGroup(String name) 
    	throws ConnectionException, DatabaseException, 
    		ConfigurationException, DataException, NotEditableException {
    	String methodName = "getObjectsInGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	logger.exiting(CLASS_NAME, methodName);
    	
    	// Makes one securityApi call per known group. For example, with groups A, B and C, if CSS
    	// lists "A" for B only, then getObjectsInGroup("A") returns [B]. The match uses
    	// List.contains, so it is exact and case-sensitive.
    	Vector vector = new Vector();
    	String [] appIds = SessionManager.getInstance().getAppIds();
    	// The cast picks getGroups(FilterBean) over getGroups(CSSNodeIF[]), since a bare null
    	// would match both. The toArray cast below relies on its elements being GroupBeans.
    	SecurityCoreBean [] all = getGroups((FilterBean) null);
    	for (int i = 0; all != null && i < all.length; i++) {
    		String [] holders = securityApi.getGroupsForGroup(all[i].getId(), getPrincipal(), appIds);
    		if (holders != null && Arrays.asList(holders).contains(name))
    			vector.add(all[i]);
    	}
    	return (GroupBean[]) vector.toArray(new GroupBean[0]);
    }
    
    /**
     * Get GroupBean
     */
    public GroupBean [] getGroupsForGroup(String name) 
    	throws ConnectionException, DatabaseException, 
    		ConfigurationException, DataException, NotEditableException {
    	String methodName = "getGroupsForGroup()";
    	logger.entering();

    	// The result is built from this set, so its order follows HashSet iteration rather than
    	// the order CSS returned.
    	HashSet groupSet = new HashSet();
    	GroupBean [] groups = new GroupBean[0];
    	
    	// CSS may not initialised if offline
    	if (ConfigurationManager.isOffline()) return groups;
    	
    	String [] appIds = SessionManager.getInstance().getAppIds();
        String [] cssgroupnames = securityApi.getGroupsForGroup(name, getPrincipal(), appIds);
        Hashtable groupTable = new Hashtable();
        if (cssgroupnames != null && cssgroupnames.length > 0) {
        	for (int i=0; i<cssgroupnames.length; i++) {
        		// Each name is resolved through getGroup(String): "admingroup" gives the shared
        		// adminGroup, and unknown or failing names give null and are left out.
        		GroupBean group = getGroup(cssgroupnames[i]);
        		if (group != null) {
        			groupSet.add(group);
        		}
        	}
        }
        
        if (groupSet != null && !groupSet.isEmpty()) {
        	groups = (GroupBean[]) groupSet.toArray(new GroupBean[0]);
        }
    	
    	logger.exiting(CLASS_NAME, methodName);
    	return groups;
    }
    
    /**
     * Get Role
     */
    public RoleBean [] getRolesInGroup(String name) throws ConnectionException, DatabaseException, ConfigurationException, DataException, NotEditableException {
    	String methodName = "getRolesInGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	Vector vector = new Vector();
    	RoleBean role = null;
    	
    	// Unlike getGroup(String), this calls equalsIgnoreCase on name itself, so name must be
    	// non-null.
    	if (name.equalsIgnoreCase("admingroup")) {
    		role = DBRoles.adminRole;
    	} else {
    		String [] appIds = SessionManager.getInstance().getAppIds();
            String [] rolenames = securityApi.getUserOrGroupRoles(name, getPrincipal(), appIds);
            if (rolenames != null) {
            	// All role names are passed together and turned into a single RoleBean.
            	role = DBRoles.getRole(rolenames);
            }
    	}
    	
        // The returned array always has exactly one element, and that element is null when CSS
        // returns no role names.
        vector.add(role);

        logger.exiting(CLASS_NAME, methodName);
    	return (RoleBean[]) vector.toArray(new RoleBean[0]);
    }
         
    public void createGroup(String name) {
    	String methodName = "createGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	// A null or empty name does nothing and gives the caller no signal.
    	if (name != null && name.length() > 0) {
    		CSSPrincipalIF principal = getPrincipal();
    		try {
    			// Exceptions from CSS are only logged, so the caller cannot tell whether the group
    			// was created.
    			securityApi.addNativeGroup(principal, name);
    		} catch (Exception e) {
    			logger.logStackTrace(e);
    		}
    	}
    	
    	logger.exiting(CLASS_NAME, methodName);
    }
    
    public void createGroup(String name, String [] childgroups, String [] childusers) {
    	String methodName = "createGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	if (name != null && name.length() > 0) {
    		CSSPrincipalIF principal = getPrincipal();
    		try {
    			securityApi.addNativeGroup(principal, name, childgroups, childusers, false);
    		} catch (Exception e) {
    			logger.logStackTrace(e);
    		}
    	}
    	
    	logger.exiting(CLASS_NAME, methodName);
    }
    
    public void updateGroup(String name, String [] childgroups, String [] childusers) {
    	String methodName = "updateGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	if (name != null && name.length() > 0) {
    		CSSPrincipalIF principal = getPrincipal();
    		try {
    			securityApi.updateNativeGroup(principal, name, childgroups, childusers, false);
    		} catch (Exception e) {
    			logger.logStackTrace(e);
    		}
    	}
    	
    	logger.exiting(CLASS_NAME, methodName);
    }
    
    public void addUserToGroup(String name, String [] authenusers) {
    	String methodName = "addUserToGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	// Passes null for child groups and the given users as child users.
    	updateGroup(name, null, authenusers);
    	
    	logger.exiting(CLASS_NAME, methodName);
    }
    
    public void addGroupToGroup(String name, String [] authengroups) {
    	String methodName = "addGroupToGroup()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	// Passes the given groups as child groups and null for child users.
    	updateGroup(name, authengroups, null);
    	
    	logger.exiting(CLASS_NAME, methodName);
    }
    
    public void provisionGroupWithRoles(String name, String [] roles, String appName) {
    	String methodName = "provisionGroupWithRoles()";
    	logger.entering(CLASS_NAME, methodName);
    	
    	if (name != null && name.length() > 0) {
    		CSSPrincipalIF principal = getPrincipal();
    		// Unlike the create and update methods, nothing is caught here, so runtime exceptions
    		// from setRolesList reach the caller.
    		securityApi.setRolesList(principal, name, roles, appName);
    	}
    	
    	logger.exiting(CLASS_NAME, methodName);
    }
}
