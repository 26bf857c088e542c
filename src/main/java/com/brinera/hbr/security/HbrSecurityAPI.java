/*
 * Looks up users, groups and their application roles through a shared CSS API object,
 * authenticates credentials, and creates or updates native groups. A static initializer gets the
 * CSS API once from CSSSystem. The constructors then derive a user provisioning API, a directory
 * management API and an HbrSecurityAPIHelper from it. Most lookups clear the one shared
 * initialContext map and refill it with the default locale before calling CSS, so consecutive
 * calls on an instance overwrite each other's context. Bulk user and group listings first refresh
 * the helper with updateAllHashes and then read its results. Most failures are logged and come
 * back as null or a placeholder, while a few methods rethrow them as CoreException.
 */
package com.brinera.hbr.security;

import com.brinera.css.CSSAPIIF;
import com.brinera.css.CSSAuthorizationException;
import com.brinera.css.CSSCircularDependencyException;
import com.brinera.css.CSSDirectoryManagementAPIIF;
import com.brinera.css.CSSEntityAlreadyExistsException;
import com.brinera.css.CSSException;
import com.brinera.css.CSSNoProviderException;
import com.brinera.css.CSSSystem;
import com.brinera.css.CSSUserProvisioningAPIIF;
import com.brinera.css.common.CSSAppEntryIF;
import com.brinera.css.common.CSSGroupIF;
import com.brinera.css.common.CSSNativeGroupIF;
import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSPrincipalIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class HbrSecurityAPI
{

	private static final HBRLogger logger = HBRLogger.getLogger(HbrSecurityAPI.class.getName());
	public static String HBR_APP_ID = "HBR:HBRAPP";
	/**
	 * Context map passed to most CSS calls. The two-argument constructor replaces it with the
	 * caller's map, so later clear() calls empty that caller's map as well.
	 */
	private Map initialContext =  new HashMap(0); 
	/**
	 * Static, so one CSS API object serves every instance; the two-argument constructor overwrites
	 * it for all of them, not just the new one.
	 */
	private static CSSAPIIF cssApi = null;
    private CSSUserProvisioningAPIIF cssUserApi = null;
    private CSSDirectoryManagementAPIIF cssDMApi = null;
    /**
     * Passed as the filter to getAllProvisionedUsersInApp so that no user is excluded by name.
     */
    public static final String FILTER_ALL= "*";
    
    public static final String PLANNING_APP_PREF = "HP:";
    public static final String HBR_APP_PREF = "HBR:";
    
	private HbrSecurityAPIHelper cssHelper;
	
	/**
	 * Runs once when the class loads. If it fails, cssApi stays null until the two-argument
	 * constructor sets it, and init() then fails on its first call and logs CORE303.
	 */
	static
	{
		   try {
				
				// Both the context map and the second argument are empty or null here; only
				// getCSSAPI() is kept from the returned instance.
				cssApi = CSSSystem.getInstance(new HashMap(0), null).getCSSAPI();
			} 
		   catch (CSSException e) 
			{
				logger.warning("CORE384",new String[] {e.getLocalizedMessage()});
				logger.logStackTrace(e);
			}
			catch (Exception e)
			{
				logger.warning("CORE384",new String[] {e.getLocalizedMessage()});
				logger.logStackTrace(e);
			}
	}
	
	
	
	
	/**
	 * Unlike init(), this constructor lets failures from getting the sub-APIs propagate to the
	 * caller, so a half-built instance is never returned.
	 */
	public HbrSecurityAPI(CSSAPIIF cssApi, Map initContext) throws Exception
	{
		HbrSecurityAPI.cssApi = cssApi;
		this.initialContext = initContext;
		
		// As in init(), the helper gets its own empty context rather than the caller's map.
		this.cssUserApi = cssApi.getUserProvisioningAPI(initContext);
		this.cssDMApi = cssApi.getDirectoryManagementAPI(initContext);
		this.cssHelper = new HbrSecurityAPIHelper(new HashMap(0), cssApi);
	}
	
	/**
	 * Returns null whenever authenticate throws, so a null result covers both rejected credentials
	 * and CSS errors; the cause is only in the log.
	 */
	public CSSUserIF authenticateUser(Map credentials)
	{
		CSSUserIF user = null;
		try 
		{
			user = cssApi.authenticate(credentials);
		} 
		catch (Exception e)
		{
			logger.info("CORE303",new String[] {e.getLocalizedMessage()});
			logger.logStackTrace(e);
		}
		
		return user;
	}
	
	
	/**
	 * Depends on the static initializer having set cssApi; see init() for what happens when it did
	 * not.
	 */
	public HbrSecurityAPI()
	{
		init();
	}
	
	/**
	 * Builds a fresh empty context for the sub-APIs and the helper rather than using
	 * initialContext. Any failure is logged and swallowed, leaving cssUserApi, cssDMApi or
	 * cssHelper null, and later calls then fail inside their own try blocks.
	 */
	public void init()
	{
		try 
		{
		HashMap initCtx = new HashMap(0);
		
		cssUserApi = cssApi.getUserProvisioningAPI(initCtx);
		cssDMApi = cssApi.getDirectoryManagementAPI(initCtx);
		 this.cssHelper = new HbrSecurityAPIHelper(initCtx, cssApi);
		 
		} 
		catch (Exception e)
		{
			logger.info("CORE303",new String[] {e.getLocalizedMessage()});
		}
		
	}
	
	
	/**
	 * Queries the roles with the caller's context, no principal and the flag true. The roles are
	 * printed to standard error, and true is returned on every path, including when the lookup
	 * throws.
	 */
	public boolean getRole(Map cxt,  String userSid, String appName)
	{
		
		try 
		{
		
	    String[] roles	= cssUserApi.getRolesForUserInApplication(cxt, null, userSid, appName, true);
	    System.err.println(roles.toString());	
		} 
		catch (Exception e) 
		{
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.logStackTrace(e);
		} 
		return true;
		
	}
	
	/**
	 * Resets the shared context to the locale alone, then delegates with the flag true. Failures
	 * are logged as CORE303 and not reported to the caller.
	 */
	public void setRolesList(CSSPrincipalIF cssPrinc, String groupIdentity, String[] userRoles, String appName)
	{
		try 
		{
		initialContext.clear();
		initialContext.put("LOCALE",Locale.getDefault());
		
		cssUserApi.setRolesList(initialContext, cssPrinc, groupIdentity, userRoles, appName, true);
		} 
		catch (Exception e) 
		{
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.logStackTrace(e);
		} 
		
		return;
	}
	
	/**
	 * A null callingUser leads to a null principal rather than an error. The "VIEW" argument and
	 * FILTER_ALL go unchanged to CSS, and any failure returns null with only the message logged.
	 */
	public CSSUserIF[] getProvisionedUsersInApp(CSSUserIF callingUser, String appName)
	{
		CSSUserIF[] users = null;
		initialContext.clear();
        initialContext.put("LOCALE",Locale.getDefault());
        CSSPrincipalIF principal = null;
        if (callingUser != null)
        	principal = callingUser.getPrincipal();
        try 
        {
        	users = cssUserApi.getAllProvisionedUsersInApp(initialContext, principal, FILTER_ALL, 
										    "VIEW", appName);
		} catch (Exception e) 
		{
			logger.logInfoMsg(e.getLocalizedMessage());
		}
		
		return users;
	}
	
	/**
	 * Looks up role lists for several entries across several applications with the flag false.
	 * Returns null on any failure, logged as CORE304.
	 */
	public CSSAppEntryIF[] getRolesListForEntries(CSSUserIF callingUser, String[] ids, String[] appNames)
	{
		CSSAppEntryIF[] entries=null;
		 try
		   {
               CSSPrincipalIF principal = null;
		   if (callingUser != null)
			   principal = callingUser.getPrincipal();
		   
		   // The elapsed time is t2 minus t1 in milliseconds; for example, 1500 and 1730 log 230.
		   long t1 = System.currentTimeMillis();
		   
		
		   // initialContext is not cleared here, so it holds whatever the previous call on this
		   // instance left in it.
		   entries = cssUserApi.getRolesListForEntries(initialContext, principal, ids, appNames, false);
		   long t2 = System.currentTimeMillis();
		   logger.logInfoMsg("!!! getRolesListForEntries takes: "+(t2-t1)+". Parameters passed in = "+(principal == null ? "null" : principal.getName())+", EntryIDs = "+Util.toString(ids)+", appIDs = "+Util.toString(appNames));
		   }
		   catch(Exception e)
		   {
		       logger.warning("CORE304",new String[] {e.getLocalizedMessage()});
		   }
		   
		   return entries;
	}

	/**
	 * Single-entry counterpart of getRolesListForEntries. It also skips the context reset, and
	 * failures are logged under CORE1000 and return null.
	 */
	public CSSAppEntryIF[] getRolesListForEntry(CSSUserIF callingUser, String id, String[] appNames)
	{
		CSSAppEntryIF[] entries=null;
		 try
		   {
               CSSPrincipalIF principal = null;
		   if (callingUser != null)
			   principal = callingUser.getPrincipal();
		   
		   long t1 = System.currentTimeMillis();
		   
		   entries = cssUserApi.getRolesListForEntry(initialContext, principal, id, appNames, false);
		   long t2 = System.currentTimeMillis();
		   logger.logInfoMsg("!!! getRolesListForEntry took: "+(t2-t1)+". Parameters passed in = "+(principal == null ? "null" : principal.getName())+", EntryID = "+id+", appIDs = "+Util.toString(appNames));
		   }
		   catch(Exception e)
		   {
		       logger.warning("CORE1000",new String[] {e.getLocalizedMessage()});
		   }
		   
		   return entries;
	}
	
	
	
    ////////////////////concerning security/////////////////////////////////////
    /**
     * Gets the user roles for a given user sid.
     * @param usrSid
     * @param appName
     * @throws Exception
     */
	
	public String[] getUserRolesByIdentity(String usrSid, String appName)
			throws Exception {
		CSSUserIF usr = null;
		String[] usrRoles = null;
		
		try {

			initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());

			
			// A CSS failure here or in getUserRolesByUser becomes CORE296. Other failures are
			// logged, and the method falls through to return null.
			usr = cssApi.getUserByIdentity(initialContext, usrSid);

            // getUserRolesByUser clears and refills the context again before its own CSS call.
            usrRoles = getUserRolesByUser(usr, appName);
			
		} catch (CSSException e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE296", null);
			throw new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		} catch (Exception e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		}

		return usrRoles;
	}
	
	/**
	 * Gets the user roles based on the user object.
	 * 
	 * @param usr
	 * @param applicationName
	 * @throws Exception
	 */
    public String[] getUserRolesByUser(CSSUserIF usr, String applicationName) throws Exception
    {
        // Gets the user's roles with the user's own principal and the flag false. A null user
        // returns null without any CSS call. A null or empty role array raises CORE302 with the
        // login name, for example "User Name: jsmith".
        String[] usrRoles = null;
        try
        {

             if (usr != null)
           {
           	String userName = usr.getLoginName();
           	
           	CSSPrincipalIF pr = usr.getPrincipal();
           	
           	initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());
               
           	
                usrRoles = cssUserApi.getRolesForUserInApplication(initialContext, pr,
                                usr.getIdentity(), applicationName, false);
                
                if (usrRoles == null)
                {
              	  
                    String[] param = new String[1]; 
                    param[0]="User Name: " + userName;
                    
                    logger.warningExit("CORE302", param);
                    throw new CoreException("CORE302", param,
                            ExceptionSeverity.WARNING, null);
                }
                
                if (usrRoles.length == 0)
                {
              	  
                    String[] param = new String[1]; 
                    param[0]="User Name: " + userName;
                    
                    logger.warningExit("CORE302", param);
                    throw new CoreException("CORE302", param,
                            ExceptionSeverity.WARNING, null);
                }

            }

        }
        catch (Exception ex)
        {
       	 // This also catches the CORE302 thrown just above, so callers receive a second CORE302
       	 // without the name parameter, with the first one as its cause.
       	 logger.warning("CORE303",new String[] {ex.getLocalizedMessage()});
            logger.warningExit("CORE302", null);
            throw new CoreException("CORE302", null,
                    ExceptionSeverity.WARNING, ex);
        }

        return usrRoles;

    }
    
    /**
     * Gets the group roles for a given group sid.
     * @param grpSid
     * @param applicationName
     * @throws Exception
     */
	public String[] getGroupRolesByIdentity(String grpSid, String applicationName)
	throws Exception
	{
		CSSGroupIF grp = null;
		String[] grpRoles = null;
		
		try {

			
			// No context reset here; the lookup uses whatever the previous call left in
			// initialContext.
			grp = cssApi.getGroupByIdentity(initialContext, grpSid);

           // CSS failures are rethrown as CORE297; other failures are logged and null is returned.
           grpRoles = getGroupRolesByGroup(grp, applicationName);
			
		} catch (CSSException e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE297", null);
			throw new CoreException("CORE297", null, ExceptionSeverity.WARNING, e);
		} catch (Exception e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE297", null);
			new CoreException("CORE297", null, ExceptionSeverity.WARNING, e);
		}

		return grpRoles;
	}
	
	/**
	 * Gets the Group roles based on the group object.
	 * 
	 * @param grp
	 * @param applicationName
	 * @throws Exception
	 */
	public String[] getGroupRolesByGroup(CSSGroupIF grp, String applicationName)
    throws Exception
    {
        // Same rules as getUserRolesByUser, but with no principal. A null group gives null, and
        // null or empty roles raise CORE302 labelled "User Name: " followed by the group name.
        // That error is then wrapped again by the catch below.
        String[] grpRoles = null;
        try
        {

            if (grp != null)
            {
            	String groupName = grp.getName();
      
            	
                // getGroupRolesByIdentity does not clear the context, so this call sees whatever
                // context was set last.
                grpRoles = cssUserApi.getRolesForGroupInApplication(initialContext,null,
                                grp.getIdentity(), applicationName, false);
                
                if (grpRoles == null)
                {
              	  
                    String[] param = new String[1]; 
                    param[0]="User Name: " + groupName;
                    
                    logger.warningExit("CORE302", param);
                    throw new CoreException("CORE302", param,
                            ExceptionSeverity.WARNING, null);
                }
                
                if (grpRoles.length == 0)
                {
              	  
                    String[] param = new String[1]; 
                    param[0]="User Name: " + groupName;
                    
                    logger.warningExit("CORE302", param);
                    throw new CoreException("CORE302", param,
                            ExceptionSeverity.WARNING, null);
                }

            }

        }
        catch (Exception ex)
        {
       	 logger.warning("CORE303",new String[] {ex.getLocalizedMessage()});
            logger.warningExit("CORE302", null);
            throw new CoreException("CORE302", null,
                    ExceptionSeverity.WARNING, ex);
        }

        return grpRoles;

    }

	/**
	 * Gets the user identity based on the user name.
	 * 
	 * @param userName
	 *             The user name of the user for which to retrieve the sid.
	 * @return
	 *             The user identity, sid.
	 * @throws Exception
	 *             When the user name is not found.
	 */
	public String getUserIdentity(String userName)
		throws Exception
	{
        CSSUserIF[] users = null;
		String sid = null;

		try {
			
			initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());

			// The name lookup can match several users; only users[0] supplies the sid. For
			// example, two matches return the identity of the first.
			users = cssApi.getUsers(initialContext,userName);
		    if (users != null && users.length > 0)
			     sid = users[0].getIdentity();
		    else
		    	 throw new Exception("User not retrieved by CSS.");
				

		} catch (CSSException e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE296", null);
			// CSS failures surface as CORE296 with the CSS exception as cause. Anything else,
			// including no match, becomes a plain Exception.
			throw new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		} catch (Exception e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.logStackTrace(e);
				throw new Exception("Can not get user identity.");
		}

		return sid;

	}

	
	public CSSUserIF getUserByIdentity(String userSid) throws CSSException
	{
		CSSUserIF usrIf = null;

		try {

			initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());

			// A CSS failure is rethrown; any other failure is logged and yields null.
			usrIf = cssApi.getUserByIdentity(initialContext, userSid);

	

		} catch (CSSException e) {
			// The CSSException itself is rethrown after the CORE296 log entry.
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
			throw e;
		} catch (Exception e) {
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		}

		return usrIf;

	}

     public String getUserNameByIdentity(String usrSid) throws Exception
     {
          CSSUserIF usr = null;
          // This placeholder is returned on any failure. A null user makes getLoginName throw
          // NullPointerException, which the second catch logs.
          String usrName = "Unknown User";

          try {

               initialContext.clear();
               initialContext.put("LOCALE",Locale.getDefault());

               usrName = cssApi.getUserByIdentity(initialContext, usrSid).getLoginName();

          } catch (CSSException e) {
               logger.warningExit("CORE296", null);
               new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
          } catch (Exception e) {
               logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
               logger.warningExit("CORE296", null);
               new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
          }

          return usrName;

     }
	/**
	 * Returns the first user the name lookup yields, or null. Every failure is caught, so null
	 * covers both no match and a CSS error despite the throws clause.
	 */
	public CSSUserIF getUserByName(String name) throws CSSException
	{
		CSSUserIF userIf = null;
		CSSUserIF[] usersIf=null;

		try {

			initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());

			usersIf = cssApi.getUsers(initialContext, name);
			
			if (usersIf != null  && usersIf.length > 0)
				userIf = usersIf[0];

	

		} catch (CSSException e) {
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		} catch (Exception e) {
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		}

		return userIf;

	}
	
	public CSSGroupIF getGroupByIdentity(String grpSid) throws Exception
	{
		// Stays null when the second catch handles a non-CSS failure.
		CSSGroupIF grpIf = null;

		try {

			initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());
			
			// A CSS failure is rethrown as CORE297; any other failure yields null.
			// getGroupNameByIdentity and getGroupsForGroup fall back in either case.
			grpIf = cssApi.getGroupByIdentity(initialContext, grpSid);

	

		} catch (CSSException e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE297", null);
			throw new CoreException("CORE297", null, ExceptionSeverity.WARNING, e);
		} catch (Exception e) {
			logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
			logger.warningExit("CORE297", null);
			new CoreException("CORE297", null, ExceptionSeverity.WARNING, e);
		}

		return grpIf;

	}


	/**
	 * Same pattern as getUserByName: the first match or null, and errors are logged under CORE296
	 * and never propagate.
	 */
	public CSSGroupIF getGroupByName(String name) throws CSSException
	{
		CSSGroupIF grpIf = null;
		CSSGroupIF[] grpsIf=null;

		try {

			initialContext.clear();
			initialContext.put("LOCALE",Locale.getDefault());

			grpsIf = cssApi.getGroups(initialContext, name);
			
			if (grpsIf != null  && grpsIf.length > 0)
				grpIf = grpsIf[0];

	

		} catch (CSSException e) {
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		} catch (Exception e) {
			logger.warningExit("CORE296", null);
			new CoreException("CORE296", null, ExceptionSeverity.WARNING, e);
		}

		return grpIf;

	}
	
	/**
	 * Builds a new provisioning API from a fresh empty context on each call, separate from the
	 * cssUserApi field.
	 */
	public CSSUserProvisioningAPIIF getUserProvisioningAPI()
	{
		HashMap initContext = new HashMap(0);
		return cssApi.getUserProvisioningAPI(initContext);
	}
	
	

	
	/**
	 * Creates a group with no child groups and no users, and with erase false.
	 */
	public void addNativeGroup(CSSPrincipalIF cssPrinc, String groupName) 
				throws CSSEntityAlreadyExistsException, CSSCircularDependencyException, 
						CSSAuthorizationException, CSSNoProviderException, CSSException
	{
		addNativeGroup(cssPrinc, groupName, null, null, false);
	}
	
	/**
	 * The group object is filled in before the add: its name always, and child groups and users
	 * only when the arrays are non-empty. The same erase flag goes to both setters.
	 */
	public void addNativeGroup(CSSPrincipalIF cssPrinc, String nativeGroupName, 
							 String[] childNativeGroupNames, String[] userIds, boolean erase) 
							 throws CSSEntityAlreadyExistsException, CSSCircularDependencyException, 
									CSSAuthorizationException, CSSNoProviderException, CSSException
	{
		// These steps sit outside the try, so failures from getNativeGroupInstance reach the
		// caller unlogged.
		initialContext.clear();
		initialContext.put("LOCALE",Locale.getDefault());
	
		CSSNativeGroupIF cssGroup = null;
		cssGroup = cssDMApi.getNativeGroupInstance(initialContext,cssPrinc);
		if (cssGroup != null)
		{
			cssGroup.setName(nativeGroupName);
			if (childNativeGroupNames != null && childNativeGroupNames.length > 0)
				cssGroup.setGroupList(childNativeGroupNames, erase);
			if (userIds != null && userIds.length > 0)
				cssGroup.setUserList(userIds, erase);
		}

		try {
			// If no group instance was produced, a null group is passed on. Any resulting failure
			// is logged as CORE1003; CSS failures are then rethrown.
			cssDMApi.addNativeGroup(initialContext, cssPrinc, cssGroup);
	
		} catch (CSSException e) {
			logger.warning("CORE1003",new String[] {e.getLocalizedMessage()});
			throw e;
		} catch (Exception e) {
			logger.warning("CORE1003",new String[] {e.getLocalizedMessage()});
		}
		
	}

	/**
	 * Fetches the group by identity, applies the non-empty group and user lists with removeAll,
	 * then saves it. Every failure, including a null group rejected by the update, is logged as
	 * CORE1004 and swallowed.
	 */
	public void updateNativeGroup(CSSPrincipalIF cssPrinc, String groupId, String[] groupIds, String[] userIds, boolean removeAll)
	{
		CSSNativeGroupIF nativeGroup = null;
		
		initialContext.clear();
		initialContext.put("LOCALE",Locale.getDefault());
		try {
			
			nativeGroup = cssDMApi.getNativeGroupByIdentity(initialContext,cssPrinc,groupId);
			
			if (nativeGroup != null)
			{
				if (groupIds != null && groupIds.length > 0)
				    nativeGroup.setGroupList(groupIds, removeAll);
				if (userIds != null && userIds.length > 0)
				    nativeGroup.setUserList(userIds, removeAll);
		    }

			cssDMApi.updateNativeGroup(initialContext, cssPrinc, nativeGroup);
			
			    
		} catch (Exception e) {
			logger.warning("CORE1004",new String[] {e.getLocalizedMessage()});
		}
		
	}
		
	/**
	 * Refreshes the helper's hashes for the given applications with the flag true, then reads the
	 * provisioned users from it. It returns null on failure, and the elapsed time in milliseconds
	 * is logged.
	 */
	public CSSNodeIF[] getUsers(CSSPrincipalIF cssPrinc, String[] userAndGroupAppNames)
	{
	    CSSNodeIF[] users = null;
	    
	    try
		{
			long t1 = System.currentTimeMillis();
			cssHelper.updateAllHashes(cssPrinc, userAndGroupAppNames, true);
			users = cssHelper.getProvisionedUsers();
			
			long t2 = System.currentTimeMillis();
			logger.logInfoMsg("getUsers() took "+(t2-t1)+" ms");
			
		}
		catch(Exception e)
		{
			logger.logStackTrace(e.getLocalizedMessage(), e);
		}
		return users;
	}
	
	/**
	 * Same refresh as getUsers, then reads the provisioned groups instead.
	 */
	public CSSNodeIF[] getGroups(CSSPrincipalIF cssPrinc, String[] userAndGroupAppNames)
	{
        CSSNodeIF[] groups = null;
        
        try
		{
			long t1 = System.currentTimeMillis();
			cssHelper.updateAllHashes(cssPrinc, userAndGroupAppNames, true);
			groups = cssHelper.getProvisionedGroups();
			
			long t2 = System.currentTimeMillis();
			logger.logInfoMsg("getGroups() took "+(t2-t1)+" ms");
		}
		catch(Exception e)
		{
			logger.logStackTrace(e.getLocalizedMessage(), e);
		}
		return groups;
		
	}
	
	/**
	 * Does no refresh. It returns whatever groups the helper holds from the last updateAllHashes
	 * on this instance.
	 */
	public CSSNodeIF[] getAllGroups()
	{
        CSSNodeIF[] groups = null;
        
        try
		{
			
			groups = cssHelper.getProvisionedGroups();
		}
		catch(Exception e)
		{
			logger.logStackTrace(e);
		}
		return groups;
		
	}
	
	/**
     * Refreshes the provisioning hashes for the given applications and returns
     * the provisioned groups hash.
     */
	public Hashtable getGroupsHash(CSSPrincipalIF cssPrinc, String[] userAndGroupAppNames)
	{
		Hashtable grpHash = null;
		
		try
		{
			long t1 = System.currentTimeMillis();
			// The returned table is the helper's provisioned-groups hash after this refresh;
			// failures give null.
			cssHelper.updateAllHashes(cssPrinc, userAndGroupAppNames, true);
			grpHash = cssHelper.getProvisionedGroupsHash();
			
			long t2 = System.currentTimeMillis();
			logger.logInfoMsg("getGroupsHash took "+(t2-t1)+" ms");
		}
		catch(Exception e)
		{
			logger.logStackTrace(e.getLocalizedMessage(), e);
		}
		return grpHash;
	}
	
	
	
   
	
	
	

    

	public String[] getUserOrGroupRoles(String nodeID, CSSPrincipalIF cssPrinc, String[] entryIDs)
	{
	    String[] roles =  null;
	    
	    try
		{
	    	// Refreshes the given app ids for this node only, with the flag false instead of the
	    	// true used by getUsers and getGroups.
	    	cssHelper.updateAllHashes(cssPrinc, entryIDs, false, new String[] { nodeID });
	    	
	        // The entryIDs array fills the application-names slot of the refresh; any failure
	        // returns null.
	        roles = cssHelper.getUserOrGroupRoles(nodeID);
		}
		catch(Exception e)
		{
			logger.logStackTrace(e);
		}
		return roles;
	}
	
	//Get the groups the given user belongs to
	public String[] getGroupsForUser(String userID,  CSSPrincipalIF cssPrinc)
	{
		String[] ids =  null;
		CSSUserIF user = null;
		
		try
		{
			
			// getUserByIdentity rethrows CSS failures; this catch logs them and returns null, as
			// it does for an unknown user. The flag true goes to getGroupsList.
			user = getUserByIdentity(userID);
			
			if (user != null)
				ids = user.getGroupsList(cssPrinc,true);
				
			
		}
		catch(Exception e)
		{
			logger.logStackTrace(e.getLocalizedMessage(), e);
		}
		
		return ids;
	}
	
	public  Hashtable getGroupsHashForUser(CSSPrincipalIF cssPrinc, String[] userAndGroupAppNames, String[] userNameRefIdArr)
	{
		Hashtable result = null;
		
		try
		{
			
			// The refresh is restricted to the nodes in userNameRefIdArr with the flag false, so
			// the hash returned reflects only those nodes.
			cssHelper.updateAllHashes(cssPrinc, userAndGroupAppNames, false,userNameRefIdArr);
			
			result = cssHelper.getProvisionedGroupsHash();
			
			
		}
		catch(Exception e)
		{
			logger.logStackTrace(e.getLocalizedMessage(), e);
		}
		
		return result;
	}
	
	public String[] getGroupsForGroup(String groupID,  CSSPrincipalIF cssPrinc, String[] allGroupIds)
	{
		String[] ids =  null;
		CSSGroupIF group = null;
		
		try
		{
			
			// A CORE297 from getGroupByIdentity is caught here, so callers get null rather than an
			// exception.
			group = getGroupByIdentity(groupID);
			
			if (group != null)
				ids = group.getGroupList(cssPrinc,true);
				
			
		}
		catch(Exception e)
		{
			logger.logStackTrace(e.getLocalizedMessage(), e);
		}
		
		return ids;
	}
	
	
	/**
     * Gets the group name for a given group sid.
     * @param grpSid
     */

	public String getGroupNameByIdentity(String grpSid)
	{
		String grpName = "Unknown group";
		CSSGroupIF grp = null;
		
		try {

			
			// getGroupByIdentity returns null or throws on failure, so the placeholder name
			// survives for unknown sids.
			grp = getGroupByIdentity(grpSid);
			if (grp != null)
              grpName = grp.getName();
			
		} catch (Exception e) {
			// Only the sid is logged with the trace; the placeholder name is still returned.
			logger.logWarnMsg("Error while getting group-name for Sid "+grpSid);
			logger.logStackTrace(e);
		
		}

		return grpName;
	}
	
	/**
	 * Unlike getUserRolesByUser, this passes the caller's principal with the flag true and returns
	 * null or empty arrays as they are. Failures are logged as warnings and give null.
	 */
	public String[] getUserRoles(String nodeID,  CSSPrincipalIF cssPrinc, String appEntryId)
	{
	    String[] roles = null;
	
		try
		{
			initialContext.clear();
	        initialContext.put("LOCALE",Locale.getDefault());
	        roles = cssUserApi.getRolesForUserInApplication(initialContext,cssPrinc, nodeID, appEntryId, true);
		}
		catch(Exception e)
		{
        	logger.logStackTraceWarn(e);
		}
		return roles;
	}


}
