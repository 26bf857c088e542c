/*
 * Gathers users, groups and their role identities for a set of applications from a
 * user-provisioning API. It caches them in per-instance hashtables keyed by entry identity. The
 * constructor obtains the provisioning API from the CSSAPIIF with the given context.
 * updateAllHashes then calls getMergedCSSentriesArray, which queries roles for each application
 * and feeds every returned entry through addUsersAndGroups and mergeRoles into allUsers, allGroups
 * and allRolesForObject. The cache getters reflect only what earlier updateAllHashes calls loaded,
 * and clearCollections empties them; the getAllProvisioned methods instead query the API directly
 * and leave the caches untouched.
 */
package com.brinera.hbr.security;

import com.brinera.css.CSSAPIIF;
import com.brinera.css.CSSException;
import com.brinera.css.CSSUserProvisioningAPIIF;
import com.brinera.css.common.CSSAppEntryIF;
import com.brinera.css.common.CSSEntryIF;
import com.brinera.css.common.CSSGroupIF;
import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSNodeImpl;
import com.brinera.css.common.CSSPrincipalIF;
import com.brinera.css.common.CSSRoleInfo;
import com.brinera.css.common.CSSRoleLWIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.css.common.GroupFilterAttribute;
import com.brinera.css.common.GroupSearchFilter;
import com.brinera.css.common.UserFilterAttribute;
import com.brinera.css.common.UserSearchFilter;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class HbrSecurityAPIHelper {

	private Map context;
	private CSSAPIIF css;
	private CSSUserProvisioningAPIIF userProvisioningAPI;
	
	/**
	 * Maps identity to CSSNodeImpl for each user entry seen. An identity already present is not
	 * replaced, so the first node stored for it wins.
	 */
	private Hashtable allUsers=new Hashtable();	
	private Hashtable allGroups=new Hashtable();
	private Hashtable allUsersInGroup=new Hashtable();
	private Hashtable allGroupsInGroup=new Hashtable();
	/**
	 * Maps identity to a HashSet of role identities. Sets accumulate across calls, so roles from
	 * repeated entries for the same identity are unioned.
	 */
	private Hashtable allRolesForObject=new Hashtable();

	/**
	 * Role identities passed to CSSRoleInfo for any application id that does not start with
	 * "HBR:".
	 */
	private static String[] planningRoles ={"native://DN=cn=HP:0003,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE",
											"native://DN=cn=HP:0002,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE",
											"native://DN=cn=HP:0001,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE",
											"native://DN=cn=HP:0004,ou=HP,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE"};
	/**
	 * Role identities used for application ids beginning with "HBR:".
	 */
	private static String[] hbrRoles = {"native://DN=cn=HBR:0001,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE",
										 "native://DN=cn=HBR:0002,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE",
										 "native://DN=cn=HBR:0003,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE",
										 };
	private HBRLogger logger = HBRLogger.getLogger(HbrSecurityAPIHelper.class.getName());
	
// CONSTRUCTORS
	public HbrSecurityAPIHelper(Map context, CSSAPIIF css) throws CSSException, Exception {	
		// The map is kept by reference and later changed: getMergedCSSentriesArray removes the
		// query-limit key from it.
		this.css = css;
		this.context = context;
		if(this.context == null)
			throw new IllegalArgumentException("context cannot be null");
		// A null provisioning API fails with a plain Exception, so a constructed helper always
		// holds a non-null userProvisioningAPI.
		userProvisioningAPI = css.getUserProvisioningAPI(context);
		if (userProvisioningAPI == null) {
			throw new Exception("MSG_USER_PROVISIONING_NATIVEPROVIDER_SETUP_ERROR");
		}

	}

// PUBLIC	
	public void updateAllHashes(CSSPrincipalIF principal, String[] appIds, boolean modifyAttr, String[] appInstanceNames) throws CSSException {
		// Passing appInstanceNames selects which provisioning query getMergedCSSentriesArray
		// makes; the three-argument form passes null.
		getMergedCSSentriesArray(appIds, principal, modifyAttr, appInstanceNames);
	}

	public void updateAllHashes(CSSPrincipalIF principal, String[] appIds, boolean modifyAttr) throws CSSException {
		getMergedCSSentriesArray(appIds, principal, modifyAttr, null);
	}

////////////////////////////
/////////////// HELPER FUNCS
////////////////////////////
	
	protected void mergeRoles(CSSEntryIF cssEntryIF) {
		// Roles are added to any existing set for the identity. The put sits inside the loop, so
		// an entry with zero roles leaves nothing in allRolesForObject, while an entry with roles
		// stores the same set object once per role.
		if(cssEntryIF==null)
			throw new IllegalArgumentException("cssEntryIF is null");
		CSSRoleLWIF[] roles = cssEntryIF.getRoles();
		
		HashSet roleSet = (HashSet)Util.getSetForObject(allRolesForObject,cssEntryIF.getEntryIdentity());
		if (roleSet == null)
			roleSet = new HashSet();
		
		for (int i=0; i< roles.length; i++) {
			roleSet.add(roles[i].getRoleIdentity());
			allRolesForObject.put(cssEntryIF.getEntryIdentity(), roleSet);
		}
	}
		
	/**
	 * Uses the entry's own type only when both its name and type are set; otherwise it falls back
	 * to the identity suffix, so an identity ending in "?USER" yields "USER".
	 */
	protected static String getEntryType( CSSEntryIF cssEntryIF) {
		if(cssEntryIF==null)
			throw new IllegalArgumentException("cssEntryIF is null");
		String entryType;
		if (cssEntryIF.getEntryName()!=null && cssEntryIF.getEntryType()!=null) {
			entryType = cssEntryIF.getEntryType();
		} else {
			entryType = parseIdentity(cssEntryIF.getEntryIdentity());
		}
		return entryType;
	}
	
	protected static String getNodeType(CSSNodeIF cssNodeIF) {
		if(cssNodeIF==null)
			throw new IllegalArgumentException("cssNodeIF is null");
		String entryType;
		if (cssNodeIF.getName()!=null && cssNodeIF.getType()!=null) {
			entryType = cssNodeIF.getType();
		} else {
			entryType = parseIdentity(cssNodeIF.getIdentity());
		}
		return entryType;
	}
	
	/**
	 * Classifies by suffix only. Identities ending in "USER" give "USER" and those ending in
	 * "GROUP" give "GROUP"; anything else throws IllegalArgumentException, and a null identity
	 * fails at endsWith.
	 */
	protected static String parseIdentity( String identity) {
		String retString = null;
		if (identity.endsWith("USER") ) {
			retString =  "USER";
		} else if (identity.endsWith("GROUP")) {
			retString =  "GROUP";
		} else {
			throw new IllegalArgumentException("Unknown Identity type");
		}
		return retString;
	}
	

	protected void addUsersAndGroups( CSSEntryIF cssEntryIF) {
		if(cssEntryIF==null)
			throw new IllegalArgumentException("cssEntryIF is null");
		String entryType = HbrSecurityAPIHelper.getEntryType(cssEntryIF);
		// The comparison ignores case. Any other type adds no node but still has its roles merged
		// below.
		if (entryType.equalsIgnoreCase("USER")) {
			if (!isContained(allUsers,cssEntryIF.getEntryIdentity()))
				allUsers.put(cssEntryIF.getEntryIdentity(), getNode(cssEntryIF));
		} else if (entryType.equalsIgnoreCase("GROUP")){
			if (!isContained(allGroups,cssEntryIF.getEntryIdentity()))
				allGroups.put(cssEntryIF.getEntryIdentity(), getNode(cssEntryIF));
		}
		mergeRoles(cssEntryIF);
	}


	/**
	 * errorIDs is indexed by the same position as cssAPPEntries, so the result must hold entries
	 * in the order of the requested app ids. An entry with a null app id aborts the pass with a
	 * RuntimeException after earlier entries have already been merged.
	 */
	protected void handleCssAPPEntries(CSSAppEntryIF[] cssAPPEntries, String[] errorIDs) {
		if(cssAPPEntries==null)
			throw new IllegalArgumentException("cssAPPEntries is null");
		for (int i=0; i<cssAPPEntries.length; i++) {
			CSSAppEntryIF cssAPPEntry = cssAPPEntries[i];			
			if (cssAPPEntry.getAppId() == null){
				throw new RuntimeException("application with id"+errorIDs[i]+" is not found.");
			}
			CSSEntryIF[] cssEntries = cssAPPEntry.getEntries();
			for (int ii=0; ii < cssEntries.length; ii++) {
				addUsersAndGroups(cssEntries[ii]);
			}
		}
	}

	public void getMergedCSSentriesArray(String[] appIDs, CSSPrincipalIF principal , boolean modifyAttr, String[] appInstanceNames) throws CSSException{
		
		if (appIDs == null || appIDs.length == 0)
			throw new IllegalArgumentException("input parameter is invalid");
		
		// The removal changes the caller's shared context, so it persists for later calls that use
		// the same map.
		if (context.containsKey("hyperion.query.limit")) 
			context.remove("hyperion.query.limit");

		CSSAppEntryIF[] cssAPPEntries= null;
		// This is the default search target; when modifyAttr is false, the principal's own
		// identity replaces it.
		String searchMethod = "hyperion.all";
		
		// There are three query modes. No instance names queries all entries or only the
		// principal's; one name queries by that name; two or more use getRolesListForEntries. An
		// empty array matches none of them, leaves cssAPPEntries null and makes
		// handleCssAPPEntries throw.
		if (appInstanceNames == null) {
			long startTimeAPI = System.currentTimeMillis();
			if (!modifyAttr) {
				searchMethod = principal.getIdentity();
			}	
			
				cssAPPEntries = userProvisioningAPI.getRolesListForEntry(context, principal, 
						searchMethod, appIDs, true);
		
			long endTimeAPI = System.currentTimeMillis();
			logger.logInfoMsg("getRolesListForEntry() took "+(endTimeAPI-startTimeAPI)+" ms."+
					". Parameters passed in = "+ (principal == null ? "null" : principal.getName()) + "searchMethod = "+ searchMethod + 
					", appIDs = "+ Util.toString(appIDs));
		} else if (appInstanceNames.length == 1) {
			searchMethod = appInstanceNames[0];
			cssAPPEntries = userProvisioningAPI.getRolesListForEntry(context, principal, 
					searchMethod, appIDs, true);
		} else if (appInstanceNames.length > 1) {
			cssAPPEntries = userProvisioningAPI.getRolesListForEntries(context, principal, 
					appInstanceNames, appIDs, true);
		}
		long startTime = System.currentTimeMillis();
		// Only this merge step is timed here; the API call itself is timed only in the first
		// branch.
		handleCssAPPEntries(cssAPPEntries, appIDs);
		long endTime = System.currentTimeMillis();
		logger.logInfoMsg("BR internal Api took "+(endTime-startTime) +" ms.");
	}

	/**
	 * Copies identity, name, email, description and type from a generic entry, and returns null
	 * for null input.
	 */
	private CSSNodeImpl getNode(CSSEntryIF cssEntryIF) {
		CSSNodeImpl node = null;
		if (cssEntryIF != null) {
			node = new CSSNodeImpl(cssEntryIF.getEntryIdentity());
			node.setName(cssEntryIF.getEntryName());
			node.setEmailAddress(cssEntryIF.getEmail());
			node.setDescription(cssEntryIF.getDescription());
			node.setType(cssEntryIF.getEntryType());
		}
		return node;
	}

	public CSSNodeIF[] getProvisionedUsers() throws CSSException {
		// Array order follows Hashtable enumeration, not insertion order.
		return (CSSNodeIF[])allUsers.values().toArray(new CSSNodeIF[0]);
	}


	public Hashtable getProvisionedUsersHash() throws CSSException {
		// Returns the live cache, so a caller's changes affect later lookups, and clearCollections
		// empties what the caller holds.
		return allUsers;
	}

	
	public CSSNodeIF[] getProvisionedUsersInGroup(String searchString, CSSNodeIF node) throws CSSException {
		HashSet users = null;
		String[] userArray = null;
		CSSNodeIF[] cssNode = null;
		// Looks up the member identities recorded for the group, then resolves each one against
		// allUsers. Returns null, not an empty array, when the group has no set or the set is
		// empty.
		users = (HashSet)Util.getSetForObject(allUsersInGroup, node.getIdentity() );
		if (users != null) {	
			userArray = (String[])users.toArray(new String[0]); 
			if (userArray != null && userArray.length>0) {
				cssNode = new CSSNodeIF[userArray.length];		
				for (int i=0; i<userArray.length; i++) {
					cssNode[i] = (CSSNodeIF) Util.getSetForObject(allUsers, userArray[i]);
				}
			}
		}
		return cssNode;
	}


	/**
	 * Returns null, not an empty array, when no roles were merged for the identity; the next two
	 * methods do the same lookup by a raw identity string.
	 */
	public String[] getUserRoles(CSSUserIF user) throws CSSException {
		HashSet roles = null;
		String[] roleArray = null;
		roles =  (HashSet)Util.getSetForObject(allRolesForObject, user.getIdentity());
		if (roles!=null)
			roleArray = (String[])roles.toArray(new String[0]);
		return roleArray;
	}

	public String[] getUserOrGroupRoles(String identity) {
		HashSet roles = null;
		String[] roleArray = null;
		roles =  (HashSet)Util.getSetForObject(allRolesForObject, identity);
		if (roles!=null)
			roleArray = (String[])roles.toArray(new String[0]);
		return roleArray;
	}

	
	public String[] getObjectRoles(String identity) {
		HashSet roles = null;
		String[] roleArray = null;
		roles =  (HashSet)Util.getSetForObject(allRolesForObject, identity);
		if (roles!=null)
			roleArray = (String[])roles.toArray(new String[0]);
		return roleArray;
	}


	public CSSNodeIF[] getProvisionedGroups() throws CSSException {
		// Values pass through a HashSet, so nodes equal under CSSNodeImpl.equals collapse into
		// one, and order is unspecified.
		HashSet resultGroups = new HashSet();
		resultGroups.addAll(allGroups.values());
		return (CSSNodeIF[])resultGroups.toArray(new CSSNodeIF[0]);
	}

	
	public Hashtable getProvisionedGroupsHash() throws CSSException {
		return allGroups;
	}


	/**
	 * Empties all five caches in place, which also empties any hashtable previously handed out by
	 * the Hash getters.
	 */
	public void clearCollections() {
		allUsers.clear();
		allGroups.clear();
		allUsersInGroup.clear();
		allGroupsInGroup.clear();
		allRolesForObject.clear();
	}


	

	/**
	 * Calls the provisioning API once per app id, each time with a one-element CSSRoleInfo, and
	 * unions the results by identity into a local table. For example, apps {"HBR:A", "P1"} make
	 * two calls, the first with hbrRoles and the second with planningRoles, and a user returned by
	 * both appears once.
	 */
	public CSSNodeIF[] getAllProvisionedUsersInApps(CSSPrincipalIF principal, String[] appIDs) throws CSSException {
		Hashtable resultat = new Hashtable();

		// /////////////////////////////////////////////////////////////////////
		// construct Search Filter //
		// ///////////////////////////
		UserSearchFilter resultsFilter = new UserSearchFilter(UserFilterAttribute.NAME, "*");
		// ////////////////////////////////////////////////////////////////////////////
		// construct RoleInfo objects. One object per requested application
		// ////////////////////////////
		if (appIDs == null || appIDs.length ==0)
			throw new IllegalArgumentException("Input Parameter is invalid");
		
		CSSRoleInfo[] rolesInfo = null;
		for (int ii = 0; ii < appIDs.length; ii++) {
			// The role list is chosen from the app id prefix alone.
			if (appIDs[ii].startsWith("HBR:")) {
				rolesInfo = new CSSRoleInfo[1];
				rolesInfo[0] = new CSSRoleInfo(appIDs[ii], hbrRoles);
			} else {
				rolesInfo = new CSSRoleInfo[1];
				rolesInfo[0] = new CSSRoleInfo(appIDs[ii], planningRoles);
			}
			
			// //////////////////////////////////////////////////////////////
			// make API call
			// /////////////
			CSSUserIF[] cssUsers=null;
			long startTime = System.currentTimeMillis();
			cssUsers = this.userProvisioningAPI.getAllProvisionedUsersInApps(context,
							principal, resultsFilter, rolesInfo,
							"hyperion.access.type.manage");
			long endTime = System.currentTimeMillis();
			logger.logInfoMsg("CSS API to fetch users for app "+appIDs[ii]+" took "+ (endTime - startTime)+ " ms.");

			startTime = System.currentTimeMillis();
			// Null arrays and null elements from the API are skipped.
			if (cssUsers != null) {
				for (int i = 0; i < cssUsers.length; i++) {
					CSSUserIF cssUserIF = cssUsers[i];
					if (cssUserIF != null) {
						// The first node seen wins. A later app returning the same identity, or a
						// case variant when not case sensitive, is ignored.
						if (!isContained( resultat, cssUserIF.getIdentity()))
							resultat.put(cssUserIF.getIdentity(), getNode(cssUserIF));
					}
				}
			}
			endTime = System.currentTimeMillis();
			logger.logInfoMsg("Preparing Map for users for app "+appIDs[ii]+" took "+ (endTime - startTime)+ " ms.");
		}
		return (CSSNodeIF[])resultat.values().toArray(new CSSNodeIF[0]);
	}


	/**
	 * Runs the same per-app loop as getAllProvisionedUsersInApps, but for groups with a group-name
	 * wildcard filter, and returns the identity-keyed table itself.
	 */
	public Hashtable getAllProvisionedGroupsHash(CSSPrincipalIF principal, String[] appIDs) throws CSSException {
		Hashtable resultat = new Hashtable();

		// /////////////////////////////////////////////////////////////////////
		// construct Search Filter //
		// ///////////////////////////
		GroupSearchFilter resultsFilter = new GroupSearchFilter(GroupFilterAttribute.GROUPNAME, "*");

		// ////////////////////////////////////////////////////////////////////////////
		// construct RoleInfo objects. One object per requested application
		// ////////////////////////////
		if (appIDs == null || appIDs.length ==0)
			throw new IllegalArgumentException("Invalid input parameter passed.");
		
		CSSRoleInfo[] rolesInfo = null;
		for (int ii = 0; ii < appIDs.length; ii++) {
			if (appIDs[ii].startsWith("HBR:")) {
				rolesInfo = new CSSRoleInfo[1];
				rolesInfo[0] = new CSSRoleInfo(appIDs[ii], hbrRoles);
			} else {
				rolesInfo = new CSSRoleInfo[1];
				rolesInfo[0] = new CSSRoleInfo(appIDs[ii], planningRoles);
			}
			// //////////////////////////////////////////////////////////////
			// make API call
			// /////////////
			CSSGroupIF[] cssGroups=null;
			long startTime = System.currentTimeMillis();
			cssGroups = this.userProvisioningAPI.getAllProvisionedGroupsInApps(context,
							principal, resultsFilter, rolesInfo,
							"hyperion.access.type.manage");
			long endTime = System.currentTimeMillis();
			logger.logInfoMsg("CSS Api to fetch the groups for app "+appIDs[ii]+" took "+(endTime-startTime)+ " ms.");


			startTime = System.currentTimeMillis();
			if (cssGroups != null) {
				for (int i = 0; i < cssGroups.length; i++) {
					CSSGroupIF cssGroupIF = cssGroups[i];
					if (cssGroupIF != null) {
						if (!isContained( resultat, cssGroupIF.getIdentity())) {
							resultat.put(cssGroupIF.getIdentity(), getNode(cssGroupIF));
						}
					}
				}
			}
			endTime = System.currentTimeMillis();
			logger.logInfoMsg("Preparing Map for the groups for the app "+appIDs[ii]+" took "+(endTime-startTime)+" ms.");
		}
		return resultat;
	}


	public CSSNodeIF[] getAllProvisionedGroupsInApps(CSSPrincipalIF principal, String[] appIDs) throws CSSException {	
		// Unlike getProvisionedGroups, this applies no HashSet pass; the values come from a
		// freshly built table.
		Hashtable groupsHash = getAllProvisionedGroupsHash(principal,appIDs);
		return (CSSNodeIF[])groupsHash.values().toArray(new CSSNodeIF[0]);
	}	
	
	/**
	 * Tries an exact key lookup first. When ConfigurationManager reports case-insensitive mode, it
	 * then scans every key with equalsIgnoreCase, which costs time linear in the table size. For
	 * example, with "Admin?USER" stored, searching "admin?USER" is true only in case-insensitive
	 * mode. A null table or search string gives false.
	 */
	private boolean isContained(Hashtable hash, String searchStr) {
		boolean caseSensitive = ConfigurationManager.isCaseSensitive();
		if (hash != null && searchStr != null) {			
			if (hash.containsKey(searchStr)) {
				return true;				
			} else if (!caseSensitive) {
				Enumeration e = hash.keys();
				String key;
			    while (e.hasMoreElements()) {
			    	key = (String)e.nextElement();
			    	if (searchStr.equalsIgnoreCase(key)) {
				 		return true;
					}
				}
			    return false;
			} else {
				return hash.containsKey(searchStr);
			}
		}
		return false;
	}

	/**
	 * The login name becomes the node name and only the first email address is kept. The type is
	 * fixed to "USER" whatever the user object reports.
	 */
	private CSSNodeImpl getNode(CSSUserIF cssUserIF) {
		CSSNodeImpl node = null;
		if (cssUserIF != null) {
			node = new CSSNodeImpl(cssUserIF.getIdentity());
			node.setName(cssUserIF.getLoginName());
			if (cssUserIF.getEmailAddress()!=null && cssUserIF.getEmailAddress().length>0) {
				node.setEmailAddress(cssUserIF.getEmailAddress()[0]);							
			}
			node.setDescription(cssUserIF.getDescription());
			node.setType("USER");
		}
		return node;
	}

	private CSSNodeImpl getNode(CSSGroupIF cssGroupIF) {
		CSSNodeImpl node = null;
		if (cssGroupIF != null) {
			node = new CSSNodeImpl(cssGroupIF.getIdentity());
			node.setName(cssGroupIF.getName());
			// Groups get an empty email string instead of null, and their type is fixed to
			// "GROUP".
			node.setEmailAddress("");
			node.setDescription(cssGroupIF.getDescription());
			node.setType("GROUP");
		}
		return node;
	}
}
