package com.brinera.hbr.core;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleVarLaunchInfoBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBRules;
import com.brinera.hbr.db.DBUserVariablePrompt;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * This class implements Rule Manager
 * 
 * Rule Manager is used to manage rules:
 * to create/edit/delete rules and to insert/delete macros into a rule
 *  
 */

public class RuleManagerServer implements RuleManager
{
	private DBRules dbRuleMgr = null;
	private VariableManagerServer varMgr = null;
	private MacroManagerServer macMgr = null;
	private AccessControlManagerServer acMgr = null;
	private ProjectManagerServer projMgr = null;
	private static final HBRLogger logger = HBRLogger.getLogger(
			RuleManagerServer.class.getName());

	private SaveUserPromptsLM saveUserPromptslm =  new SaveUserPromptsLM();	
	
	public RuleManagerServer()
	{
		this(null);
	}
	
	public RuleManagerServer(String poolName) {
		logger.entering();
		
		// A null pool name selects the configured default, and all five managers share the same
		// pool.
		if ( poolName == null )
			poolName = ConfigurationManager.getDefaultPoolName();
		try
		{
			dbRuleMgr = new DBRules(poolName);
			varMgr = new VariableManagerServer(poolName);
			macMgr = new MacroManagerServer(poolName);
			acMgr = new AccessControlManagerServer(poolName);
			projMgr = new ProjectManagerServer(poolName);
		}
		catch (ConfigurationException e)
		{
			logger.severeStackExit("CORE071", null, "COMM001", e);
			// Any configuration failure aborts construction, wrapped as a severe CORE071.
			throw new ExceptionAdapter(new CoreException(
					"CORE071", null, ExceptionSeverity.SEVERE, e));
		}
		
		logger.exiting();
	}

	/**
	 * Retrieve summary parameter information about all rules.
	 * @param bean - FilterBean which defines what subset of rules to retrieve
	 * @return CoreBean[] - array of summary business rule parameter values.
	 * @see CoreBean
	 */
	public CoreBean[] getCoreInfoForRules(FilterBean bean)
	{
		logger.entering();
		
		CoreBean[] cbArray = new CoreBean[0];
		
		try {
	        cbArray = dbRuleMgr.getRules(bean);
	        
	        // Filtering applies only when the filter asks for access checks and the user is not an
	        // administrator. Otherwise the database result is returned unfiltered.
	        if ( !bean.isIgnoreAccessPrivileges() && !acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK) )
	        {
	            Vector launchableArray = new Vector();
	            for ( int i = 0; i < cbArray.length; i++ )
	            {
	            	// With launchPrivilegesOnly, a rule must be launchable somewhere. Otherwise
	            	// edit access, or launch access anywhere, is enough.
	            	if ( bean.isLaunchPrivilegesOnly() )
	            	{
	            		if ( AccessHash.canLaunchSomewhere(cbArray[i].getId(), RepoObjTypes.Rules.getID() ) )
	            			launchableArray.add(cbArray[i]);
	            	}
	            	else
	            	{
	            		if ( AccessHash.canEdit(cbArray[i].getId(), RepoObjTypes.Rules ) ||
	            				AccessHash.canLaunchSomewhere(cbArray[i].getId(), RepoObjTypes.Rules.getID() ))
	            			launchableArray.add(cbArray[i]);
	            	}
	            }
	            
	            // The array is rebuilt only when something was removed. When every rule passed,
	            // the array from getRules is returned as it is.
	            if ( launchableArray.size() != cbArray.length )
	            {
	                cbArray = (CoreBean[])launchableArray.toArray(new CoreBean[0]);    
	            }
	        }
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE072", null);
			throw new ExceptionAdapter(new CoreException(
					"CORE072", null, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE072", null);
			throw new ExceptionAdapter(new CoreException("CORE072", 
					null, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE072", null);
			throw new ExceptionAdapter(new CoreException("CORE072", 
					null, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
        return cbArray;
	}



	/**
	 * Returns the rules that acMgr.canLaunch allows at one of the given locations and their
	 * clusters, or through entries bound to no location. Each rule appears once.
	 */
	public CoreBean[] getLaunchableRulesForLocation(String[] locationOrder)
	{
		logger.entering();
		
		LocationBean[] locations = acMgr.getAllLocationsWithLoc(null, locationOrder);

		Vector filters = new Vector();
		UserObjAccessFilter objFilter;
		Integer[] rgAllClusterIDs = null;
		
		// One filter object is reused and mutated for every query below. Only the location id
		// changes until the final query, which sets searchNoLoc and never resets it, so that query
		// has to stay last.
		objFilter = new UserObjAccessFilter();
		objFilter.setObjectID(0);
		objFilter.setObjectTypeID(RepoObjTypes.Rules.getID());
		objFilter.setUserGroupID("0");
		objFilter.setUserGroupTypeID(0);
		objFilter.setSearchNoUser(true);
		objFilter.setTaskID(HBRTasks.LAUNCH_TASK.getID());

		// collect the launch access entries for each location and its clusters
		if (locations != null)
		{
			Vector vClusterIDs = new Vector();
			
			for(int iLoc = 0; iLoc  < locations.length; ++iLoc)
			{
				objFilter.setLocationID(locations[iLoc].getLocID());
				UserObjAccessFilter[] rgied = acMgr.getUserObjAccess(objFilter);
				if (rgied != null)
				{
					for( int iFilter = 0; iFilter < rgied.length; ++iFilter )
					{
						filters.add(rgied[iFilter]);
					}
				}

				LocationBean[] rgClusters = acMgr.getClustersForLoc(locations[iLoc].getLocID());
				if (rgClusters != null)
				{
					for(int iCluster = 0; iCluster < rgClusters.length; ++iCluster)
					{
						// Cluster ids from every location are pooled into one list. The full list
						// is passed to every canLaunch call below, not just the clusters of the
						// location being tested.
						vClusterIDs.add(new Integer(rgClusters[iCluster].getLocID()));
						
						objFilter.setLocationID(rgClusters[iCluster].getLocID());
						UserObjAccessFilter[] rgciedLoc = acMgr.getUserObjAccess(objFilter);
						
						if (rgciedLoc != null )
						{
							for( int iFilter = 0; iFilter < rgciedLoc.length; ++iFilter )
							{
								filters.add(rgciedLoc[iFilter]);
							}
						}
					}
				}
			}
			
			rgAllClusterIDs = (Integer[])vClusterIDs.toArray(new Integer[0]);
		}

		// entries that are not bound to any location
		objFilter.setLocationID(0);
		objFilter.setSearchNoLoc(true);
		
		UserObjAccessFilter[] all_criedArray = acMgr.getUserObjAccess(objFilter);
		if (all_criedArray != null )
		{
			for( int iFilter = 0; iFilter < all_criedArray.length; ++iFilter )
			{
				filters.add(all_criedArray[iFilter]);
			}
		}
		
		Enumeration en1 =  filters.elements();
		// Keyed by object id, so a rule reached through several access entries or locations is
		// fetched once. The result follows Hashtable key order, not the order of the locations
		// passed in.
		Hashtable objIDs = new Hashtable();
		while(en1.hasMoreElements())
		{
			UserObjAccessFilter criedCur = (UserObjAccessFilter)en1.nextElement();

			// With locations, a rule counts as soon as any one location permits launch. With none,
			// the check runs with location 0 and no clusters.
			if (locations != null && locations.length > 0)
			{
				for (int iLoc = 0; iLoc < locations.length; ++iLoc)
				{
					// get user's computed privileges
					int iLocID = locations[iLoc].getLocID();
					if (acMgr.canLaunch(criedCur.getObjectID(), criedCur.getObjectTypeID(),
							iLocID,
							rgAllClusterIDs ))
					{
						objIDs.put(new Integer(criedCur.getObjectID()), Boolean.TRUE);
						break;
					}
				}
			}
			else
			{
				if (acMgr.canLaunch(criedCur.getObjectID(), criedCur.getObjectTypeID(),
						0, null ))
				{
					objIDs.put(new Integer(criedCur.getObjectID()), Boolean.TRUE);
				}
			}
		}
		
		// now get all metadata objects
		Enumeration keys =  objIDs.keys();
		
		Vector rules = new Vector(objIDs.size());
		
		while ( keys.hasMoreElements() )
		{
			try
			{
				int nObjID = ((Integer)keys.nextElement()).intValue();
				
				// A null from getRepoObj drops that id quietly. Any database error aborts the
				// whole call, not just that id.
				CoreBean appCB = dbRuleMgr.getRepoObj(nObjID);
				
				if (appCB != null )
					rules.add(appCB);
			}
			catch (ConnectionException e)
			{
				logger.warningStackExit("CORE072", null, "COMM001", e);
				throw new ExceptionAdapter(new CoreException("CORE072", 
						null, ExceptionSeverity.WARNING, e));
			}
			catch (ConfigurationException e)
			{
				logger.warningStackExit("CORE072", null, "COMM001", e);
				throw new ExceptionAdapter(new CoreException("CORE072", 
						null, ExceptionSeverity.WARNING, e));
			}
			catch (DatabaseException e)
			{
				logger.warningStackExit("CORE072", null, "COMM001", e);
				throw new ExceptionAdapter(new CoreException("CORE072", 
						null, ExceptionSeverity.WARNING, e));
			}
			catch (DataException e)
			{
				logger.warningStackExit("CORE072", null, "COMM001", e);
				throw new ExceptionAdapter(new CoreException("CORE072", 
						null, ExceptionSeverity.WARNING, e));
			}
		}

		logger.exiting();
		return (CoreBean[] )rules.toArray(new CoreBean[0]);
	}

	public CoreBean getNamedBusinessRuleForLocation(String ruleName,
			String[] locationOrder)
	{
		logger.entering();
		
		CoreBean appCB = null;
		CoreBean rule = null;
		try
		{
			rule = dbRuleMgr.getRepoObj(ruleName);
		}
		catch (ConnectionException e)
		{
			logger.warningStackExit("CORE072", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE072", 
					null, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
			logger.warningStackExit("CORE072", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE072", 
					null, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningStackExit("CORE072", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE072", 
					null, ExceptionSeverity.WARNING, e));
		}
		catch (DataException e)
		{
			logger.warningStackExit("CORE072", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE072", 
					null, ExceptionSeverity.WARNING, e));
		}
		
        // Returns null when no rule has this name or no launch check passes. Locations are tried
        // in the given order, then location 0 with no clusters as a fallback.
        if (rule != null)
        {
			LocationBean[] locations = acMgr.getAllLocationsWithLoc(null, locationOrder); 

			Vector vClusterIDs = new Vector();
			Integer[] rgAllClusterIDs = null;
			if (locations != null)
			{
				for(int iLoc = 0; iLoc  < locations.length; ++iLoc)
				{
					LocationBean[] rgClusters = acMgr.getClustersForLoc(locations[iLoc].getLocID());
					if (rgClusters != null)
					{
						for(int iCluster = 0; iCluster < rgClusters.length; ++iCluster)
						{
							vClusterIDs.add(new Integer(rgClusters[iCluster].getLocID()));
						}
					}
				}

				rgAllClusterIDs = (Integer[])vClusterIDs.toArray(new Integer[0]);
			}

			if (locations != null)
			{
				for(int iLoc = 0; iLoc < locations.length; ++iLoc )
				{
					if (acMgr.canLaunch(rule.getId(), RepoObjTypes.Rules.getID(),
							locations[iLoc].getLocID(),
							rgAllClusterIDs ))
					{
						appCB = rule;
						break;
					}
				}
			}
			
			// not launchable at any of the locations, check launch access without a location
			if (appCB == null )
			{
				if (acMgr.canLaunch(rule.getId(), RepoObjTypes.Rules.getID(),
						0, null ))
				{
					appCB = rule;
				}
			}

        }

        return appCB;
	}

    /**
     * This method is used to load a rule for editing purpose. To open rule for editing
     * call RuleBean.setOpenForEditing(true) method.
     *  
     * @param iRuleID int specifies rule id
     * @see RuleBean 
     * @return RuleBean - selected record's value is copied into RuleBean object
     */
    public RuleBean getRuleForEditing(int iRuleID )
    {
		logger.entering();

		RuleBean rule = null;
		
		String[] parms = new String[2];
		// parms starts with the numeric id. The NotEditableException paths replace it with the
		// rule name looked up by acMgr.
		parms[0] = (new Integer(iRuleID)).toString(); 
		parms[1] = RepoObjTypes.Rules.getName();
		
		try
		{
			if ( AccessHash.canEdit(iRuleID, RepoObjTypes.Rules)) 
			{
				try 
				{
					// A NotEditableException here is retried with true only for administrators.
					// Others get it rethrown to the outer handler, which puts the rule name into
					// parms and wraps it in ExceptionAdapter.
					rule = dbRuleMgr.getRuleForEditing(iRuleID, false);
				}
				catch(NotEditableException e)
				{									
					if ( !acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK) )
					{
						throw e;
					}
					rule = dbRuleMgr.getRuleForEditing(iRuleID, true);
				}
			}
			else
			{
				// The exception thrown in this branch is also caught by the outer
				// NotEditableException handler below.
				parms[0] = acMgr.getObjName(RepoObjTypes.Rules.getID(), iRuleID);
				parms[1] = RepoObjTypes.Rules.getName();
				logger.warningExit("CORE224", parms);
				throw new NotEditableException("CORE224", parms,
						ExceptionSeverity.WARNING, null);
			}
		}
		catch(ConnectionException e)
		{
			logger.warningExit("CORE073", parms);
				throw new ExceptionAdapter(new CoreException("CORE073", parms, ExceptionSeverity.WARNING, e));
		}
		catch(ConfigurationException e)
		{
			logger.warningExit("CORE073", parms);
			throw new ExceptionAdapter(new CoreException("CORE073", parms, ExceptionSeverity.WARNING, e));
		}
		catch(DataException e)
		{
			logger.warningExit("CORE073", parms);
			throw new ExceptionAdapter(new CoreException("CORE073", parms, ExceptionSeverity.WARNING, e));
		}
		catch(DatabaseException e)
		{
			logger.warningExit("CORE073", parms);
			throw new ExceptionAdapter(new CoreException("CORE073", parms, ExceptionSeverity.WARNING, e));
		}
		catch(NotEditableException e)
		{
			parms[0] = acMgr.getObjName(RepoObjTypes.Rules.getID(), iRuleID);
			parms[1] = RepoObjTypes.Rules.getName();
			logger.warningExit("CORE224", parms);
			throw new ExceptionAdapter(e);
		}
		
		logger.exiting();
        return rule;
    }
    
    /**
     * This method is called to get rule bean for browsing purpose.
     * @param iRuleID The id of rule to browse.
     * @return RuleBean The rule bean for browsing.
     */
    public RuleBean getRuleForBrowsing(int iRuleID)
    {
		logger.entering();

		RuleBean rule = null;
		String[] parms = new String[1];
		parms[0] = (new Integer(iRuleID)).toString(); 
		
		try
		{
			rule = dbRuleMgr.getRuleForBrowsing(iRuleID);
		}
		catch(ConnectionException e)
		{
			logger.warningExit("CORE074", parms);
			throw new ExceptionAdapter(new CoreException("CORE074", parms, ExceptionSeverity.WARNING, e));
		}
		catch(ConfigurationException e)
		{
			logger.warningExit("CORE074", parms);
			throw new ExceptionAdapter(new CoreException("CORE074", parms, ExceptionSeverity.WARNING, e));
		}
		catch(DataException e)
		{
			logger.warningExit("CORE074", parms);
			throw new ExceptionAdapter(new CoreException("CORE074", parms, ExceptionSeverity.WARNING, e));
		}
		catch(DatabaseException e)
		{
			logger.warningExit("CORE074", parms);
			throw new ExceptionAdapter(new CoreException("CORE074", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
		return rule;
    }
    
    /**
     * This method is called to create an empty rule with the given name.
     * @param strRuleName String rule name
     * @return RuleBean the new rule bean
     */
    public RuleBean createEmptyRule( String strRuleName )
    {
		logger.entering();

		RuleBean rule = null;
		String[] parms = new String[2];
		parms[0] = strRuleName; 

		try
		{
			// Either the create-rule task or the administrator task allows creation. The denial is
			// thrown already wrapped, with the rule name and type in parms.
			if (acMgr.getCurentUserPriv().isSet(HBRTasks.CREATE_RULE_OBJS_TASK) || 
					acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK) )
			{
				rule = dbRuleMgr.createEmptyRule(strRuleName);
				
				// The session's access hash is cleared once the rule exists. saveAs saves the new
				// rule straight after this call, and that save checks AccessHash.canEdit on the
				// new id.
				SessionManager.getInstance(   ).getSession(Thread.currentThread(   )).setAccessHash(null);		
		  
			}
			else
			{
				parms[0] = strRuleName;
				parms[1] = RepoObjTypes.Rules.getName();

				logger.warningExit("CORE224", parms);
				throw new ExceptionAdapter(new NotEditableException("CORE224", parms, ExceptionSeverity.WARNING, null));
			}
		}
		catch(DataException e)
		{
			logger.warningExit("CORE075", null);
			throw new ExceptionAdapter(new CoreException("CORE075", null, ExceptionSeverity.WARNING, e));
		}
		catch(ConnectionException e)
		{
			logger.warningExit("CORE075", null);
			throw new ExceptionAdapter(new CoreException("CORE075", null, ExceptionSeverity.WARNING, e));
		}
		catch(ConfigurationException e)
		{
			logger.warningExit("CORE075", null);
			throw new ExceptionAdapter(new CoreException("CORE075", null, ExceptionSeverity.WARNING, e));
		}
		catch(DatabaseException e)
		{
			logger.warningExit("CORE075", null);
			throw new ExceptionAdapter(new CoreException("CORE075", null, ExceptionSeverity.WARNING, e));
		}
		catch(ObjectExistsException e)
		{
			logger.warningExit("CORE075", null);
			throw new ExceptionAdapter(new CoreException("CORE075", null, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();
		return rule;
    }
    
    /**
     * This method is called to retrieve the usages of a given rule.
     * @param iRuleID The id of rule.
     * @return CoreBean[] The array of beans found
     * @see CoreBean
     */
    public CoreBean[] findUsagesforRule( int iRuleID)
    {
		logger.entering();

		CoreBean[] rgcb = new CoreBean[0];

		String[] parms = new String[1];
		parms[0] = (new Integer(iRuleID)).toString();
		
		try
		{
			rgcb = dbRuleMgr.findUsages(iRuleID);
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE076", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE076", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE076", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE076", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE076", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE076", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DataException e)
		{
			logger.warningExit("CORE076", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE076", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
		return rgcb;
    }

    /**
     * This method is used to add a macro to a rule without an access check.
     * @param ruleId int id of rule
     * @param macId int id of macro
     */
    private void internalAddMacroToRule( int ruleId, int macId ) throws DatabaseException, ConnectionException, ConfigurationException
    {
		// No access check here. save relies on the check already made in save(RuleBean) before it
		// links macros.
		dbRuleMgr.addMacroToRule(ruleId, macId);
    }

    /**
     * This method is used to add a macro to a rule.
     * @param ruleId int id of rule
     * @param macId int id of macro
     */
    
    public void addMacroToRule( int ruleId, int macId )
    {
		logger.entering();

		String[] parms = new String[2];
		parms[0] = (new Integer(macId)).toString(); 
		parms[1] = (new Integer(ruleId)).toString(); 

		try
		{
			
			if (AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
			{
				dbRuleMgr.addMacroToRule(ruleId, macId);
			}
			else
			{
				parms[0] = acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId);
				parms[1] = RepoObjTypes.Rules.getName();
				logger.warningExit("CORE224", parms);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms, ExceptionSeverity.WARNING, null));
			}

		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE077", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE077", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE077", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE077", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE077", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE077", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
    }

    /**
     * This method is used to add a variable to a rule without an access check.
     * @param ruleId int id of rule
     * @param varId int id of variable
     * @param order int order of the variable
     * @param isHide boolean whether the variable is hidden
     */
    private void internalAddVariableToRule( int ruleId, int varId, int order, boolean isHide ) throws DatabaseException, ConnectionException, ConfigurationException
    {
            // No access check here. Order and isHide are stored as given.
            dbRuleMgr.addVarToRule(ruleId, varId, order, isHide );
    }

    /**
     * This method is used to add a list of variables to a rule.
     * @param ruleId int id of rule
     * @param varBeans list of variables
     */
    private void internalAddVariablesToRule( int ruleId, VariableBean[] varBeans ) throws ConfigurationException, DatabaseException, ConnectionException
    {
		logger.entering();

		// A null array is a no-op. Each variable is linked with order 0 and not hidden.
		if ( varBeans != null )
        	for( int i = 0; i < varBeans.length; ++i )
        		dbRuleMgr.addVarToRule(ruleId, varBeans[i].getId(), 0, false); 

		logger.exiting();
    }

    public void addVariableToRule( int ruleId, int varId, int order, boolean isHide )
    {
		logger.entering();

		String[] parms = new String[2];
		parms[0] = (new Integer(varId)).toString(); 
		parms[1] = (new Integer(ruleId)).toString(); 

		try
		{
			if (AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
			{
				internalAddVariableToRule(ruleId, varId, order, isHide);
			}
			else
			{
				parms[0] = acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId);
				parms[1] = RepoObjTypes.Rules.getName();
				logger.warningExit("CORE224", parms);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms, ExceptionSeverity.WARNING, null));
			}
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE078", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE078", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE078", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE078", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE078", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE078", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();    
    }

    public void deleteMacroFromRule( int ruleId, int macId )
    {
		logger.entering();

		String[] parms = new String[2];
		parms[0] = (new Integer(macId)).toString(); 
		parms[1] = (new Integer(ruleId)).toString(); 

		try
		{
			if (AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
				dbRuleMgr.deleteMacroFromRule(ruleId, macId);
			else
			{
				parms[0] = acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId);
				parms[1] = RepoObjTypes.Rules.getName();
				logger.warningExit("CORE224", parms);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms, ExceptionSeverity.WARNING, null));
			}
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE079", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE079", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE079", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE079", parms, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
    }
    
    /**
     * This method is used to delete a list of variables from a rule.
     * @param ruleId int id of rule
     * @param varBeans list of variables
     */
    private void internalDeleteVariablesFromRule( int ruleId, VariableBean[] varBeans ) throws DatabaseException, ConnectionException
	{
		logger.entering();

		if ( varBeans != null )
        	for( int i = 0; i < varBeans.length; ++i )
        		dbRuleMgr.deleteVarFromRule(ruleId, varBeans[i].getId()); 

		logger.exiting();
	}


    public void deleteVariableFromRule( int ruleId, int varId )
    {
		logger.entering();

		String[] parms = new String[2];
		parms[0] = (new Integer(varId)).toString(); 
		parms[1] = (new Integer(ruleId)).toString(); 

		try
		{
			if (AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
				dbRuleMgr.deleteVarFromRule(ruleId, varId);
			else
			{
				parms[0] = acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId);
				parms[1] = RepoObjTypes.Rules.getName();
				logger.warningExit("CORE224", parms);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms, ExceptionSeverity.WARNING, null));
			}
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE080", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE080", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE080", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE080", parms, ExceptionSeverity.WARNING, e));
		}
		logger.exiting();
    }

    public MacroBean[] getMacrosInRule( int iRuleID )
    {
		logger.entering();

		MacroBean[] rgMacroBeans = new MacroBean[0];
		String[] parms = new String[1];
		parms[0] = (new Integer(iRuleID)).toString();
		
		try
		{
			rgMacroBeans = dbRuleMgr.getMacrosInRule(iRuleID);
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE081", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE081", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE081", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE081", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE081", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE081", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DataException e)
		{
			logger.warningExit("CORE081", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE081", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
		return rgMacroBeans;
    }

	public  RuleVarLaunchInfoBean[]  getRuleVarLaunchInfo( int iRuleID )
	{
		logger.entering();

		ArrayList rval = new ArrayList();
		VariableBean vb = null;

		String[] parms = new String[1];
		parms[0] = (new Integer(iRuleID)).toString();
		
		try
		{
			RuleVariableLinkBean ruleVarLinkBeans [] = dbRuleMgr.getRuleVarLinks(iRuleID, 0);
			
			if ( ruleVarLinkBeans != null && ruleVarLinkBeans.length > 0 )
			{
				for (int i=0; i < ruleVarLinkBeans.length;i++)	
				{	
					try
					{
						vb = varMgr.getVariableForBrowsing( ruleVarLinkBeans[i].getVariableID());
						// A link whose variable cannot be loaded is left out, and the remaining
						// links are still returned. The result can be shorter than the link list.
						// Each entry keeps its link's hidden flag and order.
						rval.add ( new RuleVarLaunchInfoBean ( vb, ruleVarLinkBeans[i].isHideVar(), ruleVarLinkBeans[i].getVarOrder()));
					}
					catch(Throwable e)
					{
					}
				} 
			}
		}

    	catch (ConnectionException e)
	    {
	        logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
	    }
		catch (DatabaseException e)
		{
			logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
		}
		catch (DataException e)
		{
			logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
		}

		logger.exiting();
		return (RuleVarLaunchInfoBean[]) rval.toArray( new RuleVarLaunchInfoBean[0] );  
	}

	
	/**
	 * Returns the rule's linked variables, followed by variables named in its body but not yet
	 * linked.
	 */
	public VariableBean[] getVariablesInRule( int iRuleID )
    {
		logger.entering();
		Util.startExecTimer(Thread.currentThread(  ), RuleManagerServer.class.getName(  )+": getVariablesInRule");
		ArrayList vars = new ArrayList();
		ArrayList parsedVars = new ArrayList();

		String[] parms = new String[1];
		parms[0] = (new Integer(iRuleID)).toString();
		
		try
		{
			//get all the variables assigned to this rule and add them to the return value
			VariableBean[] rgVarBeans = dbRuleMgr.getVarsInRule(iRuleID);
						
			if (rgVarBeans != null)
			{
				for (int i = 0; i < rgVarBeans.length; i++)
				{
					vars.add(rgVarBeans[i]);
				}
			}

			// getRuleForBrowsing reports its own failures as ExceptionAdapter with CORE074, which
			// is none of the types caught below.
			RuleBean ruleBean = getRuleForBrowsing( iRuleID );
			
			String [] rgVarNames = new String[0];

			//now parse the rule to find if there are any other used variables
			//that are not among the rule's associated variables
			try
			{
				// Any failure here, including a null rule from getRuleForBrowsing, leaves
				// rgVarNames empty. The method then returns only the linked variables.
				ParseHelper ph = new ParseHelper();
				RuleBody ruleBody = Rule.getRuleBody(ruleBean.getBody());

				if (ruleBody.isGraphical())
				{
					ph.parseSal(ruleBody.getSal0());
				}
				else
				{
					ph.parse(ruleBody.getRuleText());
				}

				rgVarNames = ph.getVariablesUsed();
			}
			catch(Exception e1)
			{
			}

			if (rgVarNames != null && rgVarNames.length > 0)
			{
				parsedVars = getParsedVars(rgVarNames, iRuleID, vars);
			}
			
			if (parsedVars != null && parsedVars.size() > 0)
			{
				//if variables are found, add them to the rule first
				//then add them to the return value
				if (!ConfigurationManager.isOffline())
				{
					// When online, parsed variables are written as links (order 0, not hidden)
					// before being returned, so this read also changes the stored rule. Offline
					// they are only returned.
					internalAddVariablesToRule(iRuleID, (VariableBean[])parsedVars.toArray (new VariableBean[0]));
				}

				vars.addAll(parsedVars);
			}
		}
    	catch (ConnectionException e)
	    {
	        logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
	    }
		catch (DatabaseException e)
		{
			logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
		}
		catch (DataException e)
		{
			logger.warningExit("CORE082", parms );
	        throw new ExceptionAdapter(new CoreException( "CORE082",
	            parms, ExceptionSeverity.WARNING, e ) );
		}
		
		Util.stopExecTimer(Thread.currentThread(  ), RuleManagerServer.class.getName(  )+": getVariablesInRule");

		logger.exiting();
		return (VariableBean[])vars.toArray (new VariableBean[0]);
    }

	// returns the parsed variables that are not yet in vars, preferring a
	// rule level variable over the repository level one
	private ArrayList getParsedVars(String []parsedVarNames, int iRuleID, ArrayList vars)
	{
		logger.entering();
		
		int fVarFound;

		ArrayList vars2 = new ArrayList();
		
		// A name already among vars is not looked up again, so linked variables take precedence
		// over any repository lookup.
		for(int i = 0; i < parsedVarNames.length; i++)
		{
			fVarFound = 0;

			//loop through the vars array to see if there are any matches
			for (int j = 0; j < vars.size() && fVarFound == 0; j++)
			{
				// Names match case-insensitively, and null entries in vars are skipped.
				if (vars.get(j) != null && ((VariableBean)vars.get(j)).getName().equalsIgnoreCase(parsedVarNames[i]))
				{
					fVarFound = 1;
				}
			}

			//the variable was not part of previous variables in this rule
			if (fVarFound == 0)
			{
				//look for the variable at the repository level
				//getVarsByName returns all variables with such name, at
				//the root level and at the rule level
				VariableBean[] varBeans = varMgr.getVarsByName(parsedVarNames[i]);

				//if a variable is returned
				if (varBeans != null && varBeans.length > 0)
				{
					VariableBean varBeanRoot = null; //assign to this only if there is a var at root level

					fVarFound = 0;

					// Example: for rule 7 with matches whose rule ids are 0, 3 and 7, the rule-7
					// variable is taken. With 0 and 3 only, the root one is taken. Variables local
					// to other rules are never taken. If several have rule id 0, the last one seen
					// wins.
					for (int j = 0; j < varBeans.length && fVarFound == 0; j++)
					{
						if (varBeans[j].getRuleID() == 0)
						{
							//we hit the root level variable, unless we find a variable at the rule level
							//just add the root level variable to the list
							
							varBeanRoot = varBeans[j];
						}
						else if (varBeans[j].getRuleID() == iRuleID)
						{
							//if there is a variable at this rule level, it overrides the root level
							//one. Add it to the set and break out
							fVarFound = 1;
							vars2.add(varBeans[j]);
						}
					}

					if (fVarFound == 0)
					{
						//there was no variable at the rule level, so add the root level variable to the set
						if (varBeanRoot != null)
							vars2.add(varBeanRoot);
					}
				}
			}//end if statement for fVarFound != 0
		}//end for statement looping through parsedVarNames

		logger.exiting();
		return vars2;
	}

    public VariableLaunchValue[] savePromptVariables(String userId, Variable[] variables, CoreBean rule)
    {

		logger.entering();

		// A rule with id 0 is refused with CORE019 before any prompt is converted or stored.
		if (rule.getId() == 0)
		{
			String[] args = {rule.getName()};
			logger.warningExit("CORE019", args);
			throw new ExceptionAdapter
				(new CoreException("CORE019", args));

		}
        /*
         * convert variables info into VariableLaunchValues[]
         */
        VariableLaunchValue VLV[] = new VariableLaunchValue[0];

        // An empty variables array returns an empty result without calling the save below. Prompts
        // already stored for the rule are kept, not cleared.
        if ( variables.length > 0 )
        {
	        VLV = new VariableLaunchValue[variables.length];
	        for (int i = 0; i < variables.length; i++ )
	        {
	            VLV[i] = new VariableLaunchValue();
	            VLV[i].setVarId(variables[i].getID());
	            VLV[i].setVarName(variables[i].getName());
	            VLV[i].setValue(variables[i].getLaunchValue());
	            // Each launch value carries the rule id, and VLV keeps the order of variables.
	            VLV[i].setRuleId(rule.getId());
	        }
	        savePromptVariables(userId, rule.getId(), VLV);
        }
        logger.exiting();
        return VLV;
    }

    /**
     * This method is used to delete all prompts for all variables used
     * in the given rule and replace them with the new prompt values in VLV Array.
     * @param userId String user ID
     * @param ruleId int Rule ID
     * @param VLV VariableLaunchValue Variable Launch Value array
     * @see VariableLaunchValue
     */
    public void savePromptVariables(String userId, int ruleId, VariableLaunchValue[] VLV)
    {
		logger.entering();

        SaveUserPromptsKey savePrmpLockKey = new SaveUserPromptsKey(userId, 0, ruleId);
        SaveUserPromptsKey currLockKey = this.saveUserPromptslm.getUserVarPromptKey(savePrmpLockKey);

        // Callers serialise on the instance the lock manager returns for this key, not on
        // savePrmpLockKey itself. A freshly built key object is a different monitor each time, so
        // locking on it would let two saves for the same user and rule run their delete and
        // add steps at once.
        synchronized(currLockKey)
        {
            logger.logInfoMsg("Locking on Key : " + currLockKey);      	                        
            // All prompts stored for this user and rule are removed before the new set is
            // written. The stored set afterwards is VLV minus any value longer than 255
            // characters. Nothing here undoes the delete if an add fails, and adds already done
            // stay in place.
            deleteUserVariablePrompt(userId, 0, " ", ruleId, 0);
            try
            {
                for ( int i = 0; i < VLV.length; i++ )
                {
                    addUserVariablePrompt(userId, 0, " ", ruleId, VLV[i].getVarId(), VLV[i].getValue());
                 }
            }
            catch (ExceptionAdapter e)
            {
            	throw e;
            }
        }
        logger.logInfoMsg("Releasing Key : " + currLockKey);
		logger.exiting();
    }

    /**
     * Add a prompt value for a specified user, for a variable
     * on the given rule
     * @param UserID String User ID
     * @param seqId int Sequence ID (0 for a rule)
     * @param seqIndex String sequence index
     * @param ruleId int Rule ID
     * @param VarId int Variable ID
     * @param strValue String prompt value
     * @see VariableLaunchValue
     */
    public void addUserVariablePrompt(String UserID, int seqId, String seqIndex, int ruleId, int VarId, String strValue)
    {
		logger.entering();

		String[] parms = new String[3];
		parms[0] = UserID;
		parms[1] = (new Integer(ruleId)).toString();
		parms[2] = (new Integer(VarId)).toString();

		try
		{
				// Values over 255 characters, counted as Java chars, are skipped with a CORE354
				// warning and no exception. A caller looping over several prompts keeps going, and
				// the skipped value is simply absent from storage.
				if ( strValue.length() > 255 )
				{
					/*
					 *  prompt values longer than 255 characters
					 *  are not stored, only a warning is logged.
					 */
					logger.warning("CORE354",
							new Object[] {new Integer(255)});
					
				    return;
				}
				
				dbRuleMgr.addUserVariablePrompt(UserID, seqId, seqIndex, ruleId, VarId, strValue);
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE084", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE084", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE084", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE084", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DataException e)
		{
			logger.warningExit("CORE084", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE084", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE084", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE084", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
    }

    /**
     * Delete a prompt value for a specified user, for a variable
     * on the given rule
     * @param UserID String User ID
     * @param seqId int Sequence ID (0 for a rule)
     * @param seqIndex String sequence index
     * @param ruleId int Rule ID
     * @param VarId int Variable ID
     */
    public void deleteUserVariablePrompt(String UserID, int seqId, String seqIndex, int ruleId, int VarId)
    {
		logger.entering();

		String[] parms = new String[3];
		parms[0] = UserID;
		parms[1] = (new Integer(ruleId)).toString();
		parms[2] = (new Integer(VarId)).toString();

		try
		{
			dbRuleMgr.deleteUserVariablePrompt(UserID, seqId, seqIndex, ruleId, VarId);
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE085", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE085", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE085", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE085", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
    }

    /**
     * This method returns values for all prompted variables for a given 
     * sequence id, for a specified user, for a specified value on the given rule
     * @param userId String User ID
     * @param test_id Either rule id or User VAR prompt ID
     * @param isRuleId If test_id is rule id or User VAR prompt ID
     * @throws ExceptionAdapter If there is an exception.
     * @see VariableLaunchValue
     * @return VLV VariableLaunchValue Variable Launch Value array
     */    
    public VariableLaunchValue[] getUserVariablePrompts(String userId, int test_id, boolean isRuleId)
    {
		logger.entering();

    	VariableLaunchValue[] VLV = new VariableLaunchValue[0];
    	DBUserVariablePrompt[] DBUVP = null;
    	String msgcode = "", seqIndex =  " ";
    	String[] parms = null;
    	int ruleId = 0;
    	int seqId = 0;
    	int varId = 0;
    	
    	// test_id 0 means neither a rule nor a prompt id was given. The empty array is returned
    	// without touching the database.
    	if ( test_id == 0 )  /* neither rule id nor prompt id given */
    	{
    		return VLV;
    	}
    	
    	// test_id fills exactly one slot: either a sequence id with rule id 0, or a rule id with
    	// sequence id 0. Otherwise the two paths differ only in the message code used on failure.
    	if ( ! isRuleId )
		{
    		parms = new String[2]; 
			parms[0] = userId;
			parms[1] = (new Integer(test_id)).toString();
			msgcode = "CORE155";

			ruleId = 0;
			seqId = test_id;
		}
    	else
    	{
    		parms = new String[2];
    		parms[0] = userId;
    		parms[1] = (new Integer(test_id)).toString();
    		msgcode = "CORE083";
    		
    		ruleId = test_id;
    		seqId = 0;
    	}
		try
		{
			DBUVP = dbRuleMgr.getUserVariablePrompt(userId,seqId, seqIndex, ruleId, varId);	
			if ( DBUVP != null )
			{
				VLV = new VariableLaunchValue[DBUVP.length];
				for (int i = 0; i < DBUVP.length; i++ )
				{
					VLV[i] = new VariableLaunchValue();
					
					VLV[i].setRuleId(DBUVP[i].getRuleID());
					VLV[i].setSeqIndex(DBUVP[i].getSequenceIndex());
					VLV[i].setValue(DBUVP[i].getDefPromptValue());
					VLV[i].setVarId(DBUVP[i].getVarID());
				} 
			}
		}
		catch(DatabaseException e)
		{
			// A DatabaseException whose detail was caused by a DataException is not reported. The
			// method falls through and returns the empty array, so callers see no stored prompts
			// rather than an error.
			if (!(e.getDetail().getCause() instanceof DataException))
			{
				logger.warningExit(msgcode, parms);
				throw new ExceptionAdapter(new CoreException(msgcode, parms, ExceptionSeverity.WARNING, e ) );
			}
		}
		catch(Exception e)
		{
			logger.warningExit(msgcode, parms);
			throw new ExceptionAdapter(new CoreException(msgcode, parms, ExceptionSeverity.WARNING, e ) );
		}
    	
    	logger.exiting();
    	return VLV;
    }

    /**
     * A rule's locations are its launch rows of no user or group in the access-control table,
     * as AccessControlManagerServer reads a rule's launch locations. The location is added
     * when it is not there yet.
     */
    public void addRuleLocation(int ruleId, String dbName, String[] ruleloc_pairs)
    {
		logger.entering();
		LocationBean[] locs = acMgr.getAllLocationsWithLoc(dbName, ruleloc_pairs);
		int locId = (locs == null || locs.length == 0) ? acMgr.addLocation(dbName, ruleloc_pairs).getLocID() : locs[0].getLocID();
		acMgr.addUserObjAccess(launchRows(ruleId, locId));
		logger.exiting();
    }

    public void deleteRuleLocation(int ruleId, String[] ruleloc_pairs)
    {
		logger.entering();
		acMgr.deleteUserObjAccess(launchRows(ruleId, locationId(ruleloc_pairs)));
		logger.exiting();
    }

    public void deleteLocationsForRule(int ruleId)
    {
    	logger.entering();
		acMgr.deleteUserObjAccess(launchRows(ruleId, 0));
    	logger.exiting();
    }

    public void deleteRulesAtLocation(String[] ruleIdCluster)
    {
		logger.entering();		
		acMgr.deleteUserObjAccess(launchRows(0, locationId(ruleIdCluster)));
		logger.exiting();
    }

    public String[] getRuleLocations ( int ruleId )
    {
		logger.entering();		
		UserObjAccessFilter[] rows = acMgr.getUserObjAccess(launchRows(ruleId, 0)[0]);
		String[] locations = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			locations[i] = acMgr.getLocation(rows[i].getLocationID()).getLocation();
		logger.exiting();
		return locations;
    }

    public RuleBean[] getRulesAtLocation(String[] locationOrder) 
    {
		logger.entering();				
		UserObjAccessFilter[] rows = acMgr.getUserObjAccess(launchRows(0, locationId(locationOrder))[0]);
		RuleBean[] rules = new RuleBean[rows.length];
		for (int i = 0; i < rows.length; i++)
			rules[i] = getRuleForBrowsing(rows[i].getObjectID());
		logger.exiting();
		return rules;
    }

    /**
     * The launch row of no user or group for a rule (0: any rule) at a location (0: any).
     */
    private UserObjAccessFilter[] launchRows(int ruleId, int locId)
    {
		UserObjAccessFilter filter = new UserObjAccessFilter();
		filter.setObjectID(ruleId);
		filter.setObjectTypeID(RepoObjTypes.Rules.getID());
		filter.setSearchNoUser(true);
		filter.setLocationID(locId);
		filter.setTaskID(HBRTasks.LAUNCH_TASK.getID());
		return new UserObjAccessFilter[] { filter };
    }

    /**
     * The id of the location of these segments, or -1, which matches no row, when there is none.
     */
    private int locationId(String[] segments)
    {
		LocationBean[] locs = acMgr.getAllLocationsWithLoc(null, segments);
		return (locs == null || locs.length == 0) ? -1 : locs[0].getLocID();
    }
    
    /**
     * Get all prompt variables from the macros in the given rule.
     * 
     * @param iRuleID int the rule ID
     */
    public VariableBean[] getPromptVarsInMacros( int iRuleID )
    {
		logger.entering();

		Hashtable varsById = new Hashtable();
		// Macros come from the rule's stored links. The RuleBean overload works from the body of
		// the bean passed in instead.
		getPromptVarsInMacros( getMacrosInRule(iRuleID), varsById );
		VariableBean[] vars = convertHashToVarBeans( varsById );
		
		logger.exiting();
		return vars;
    }
    
    /**
     * Get all prompt variables from the macros used in the body of the given rule.
     * 
     * @param ruleBean the rule
     */
    public VariableBean[] getPromptVarsInMacros(RuleBean ruleBean)
    {
		logger.entering();

		VariableBean[] vars = new VariableBean[0];
		Hashtable varsById = new Hashtable();

		CoreBean[] macros = new CoreBean[0];

		//parse the rule to find the macros used in its body
		try
		{
			ParseHelper ph = new ParseHelper();
			RuleBody ruleBody = Rule.getRuleBody(ruleBean.getBody());
			
			if (ruleBody.isGraphical())
			{
				ph.parseSal(ruleBody.getSal0());
			}
			else
			{
				ph.parse(ruleBody.getRuleText());
			}

			String[] rgMacroNames = ph.getMacrosUsed();
			
			if ( rgMacroNames != null && rgMacroNames.length > 0 )
			{
				Vector found_macros = new Vector();

				FilterBean f = new FilterBean();
					
				//filter for the appropriate name
				for ( int iMacro = 0; iMacro < rgMacroNames.length; iMacro++ )
				{
					try
					{
						f.setNameEquals(rgMacroNames[iMacro]);
						// Only the first macro returned for each name is used. A name whose lookup
						// fails is skipped and the others still count. The filter is reused, with
						// its name overwritten on each pass.
						CoreBean beans[] = macMgr.getCoreInfoForMacros(f);
						if ( beans != null && beans.length > 0 )
							found_macros.add( beans[0] );
					}
					catch( Exception e )
					{
					}
				}
				
				macros = (CoreBean[]) found_macros.toArray( new CoreBean[0] );
			}					
			
		}
		catch(Exception e1)
		{
		}
		
		// macros stays empty after any parse failure, so an empty array is returned.
		if ( macros.length > 0 )
		{
			getPromptVarsInMacros( macros, varsById );
			vars = convertHashToVarBeans( varsById );			
		}
			
		logger.exiting();
		return vars;		
    }
    
    /**
     * Recursively walk through the macros and extract variables of type
     * prompt at launch and place them into the supplied hash table,
     * keyed by variable id.
     * 
     * @param rgMacroCores array of macro beans
     * @param varsById Hashtable used to collect the vars found
     */
    private void getPromptVarsInMacros( CoreBean[] rgMacroCores, Hashtable varsById )
    {
		logger.entering();
		VariableBean[] vars;

    	if ( rgMacroCores == null || rgMacroCores.length == 0 ) return;
    	
		for ( int iMacro = 0; iMacro < rgMacroCores.length; iMacro++ )
		{
			// get variable from the macro
			vars = macMgr.getVarsInMacro( rgMacroCores[iMacro].getId() );
			
			// extract the variables that are of the type prompt at launch
			// and place them into the hashtable using the variable id as key
			for ( int iVar = 0; iVar < vars.length; iVar++ )
			{
				if ( vars[iVar].getUsageType() ==  UsageType.PromptAtLaunch.getID() )
				{
					Integer key = new Integer( vars[iVar].getId() );
					// The first bean seen for an id is kept. Later ones, including those reached
					// through nested macros, do not replace it.
					if ( !varsById.containsKey(key) )
						varsById.put( key, vars[iVar] );
				}
			}

			//now retrieve all the macros contained in this macro
			//id, and walk down that sub-tree
			getPromptVarsInMacros( macMgr.getMacrosInMacro( rgMacroCores[iMacro].getId() ), varsById );
		}

		logger.exiting();
    }
    
    private VariableBean[] convertHashToVarBeans(Hashtable varsById)
    {
		logger.entering();

		VariableBean[] vars = new VariableBean[0];
		
		// A null or empty table gives an empty array.
		if ( varsById == null || varsById.size() == 0 ) return vars;
		
		vars = new VariableBean[varsById.size()];
		// Hashtable value order is unspecified, so the returned variables come in no set order.
		Iterator iter = varsById.values().iterator();
		for( int i = 0; iter.hasNext(); i++ )
		{
			vars[i] = (VariableBean)iter.next();			
		}

		logger.exiting();
		
		return vars;
    }
    
    /**
     * Stores the rule only and leaves its variable and macro links as they are. The four-argument
     * overload also rebuilds them.
     */
    public RuleBean save(RuleBean ruleBean)
    {
		logger.entering();
		String[] parms = {ruleBean.getName()}; 
		
		try
		{
			String userID =
				SessionManager.getInstance(  ).getSession(  Thread.currentThread(  ) ).getUserBean().getId();
			
			String owner = null;
			
			if ( !AccessHash.canEdit( ruleBean.getId(), RepoObjTypes.Rules ) )
			{
				RuleBean storedRule = getRuleForBrowsing( ruleBean.getId() );
				if ( storedRule != null )
					owner = storedRule.getOwner();
			}
			
			// Saving is allowed with edit access, or without it when the stored rule's owner
			// equals the session user. The owner is read only when edit access is missing. With
			// edit access, owner stays null and the check passes on canEdit alone.
			if ( (owner == null || !owner.equals( userID )) && !AccessHash.canEdit( ruleBean.getId(), RepoObjTypes.Rules ))
			{
				String parms1[] = {acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleBean.getId()), 
						RepoObjTypes.Rules.getName()};
				
				logger.warningExit("CORE224", parms1);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms1, ExceptionSeverity.WARNING, null));
			}
			
			dbRuleMgr.updateRule(ruleBean.getId(), ruleBean);
		}
		catch(ConnectionException e)
		{
			logger.warningExit("CORE087", parms);
			throw new ExceptionAdapter(new CoreException("CORE087", parms, ExceptionSeverity.WARNING, e));
		}
		catch(DatabaseException e)
		{
			logger.warningExit("CORE087", parms);
			throw new ExceptionAdapter(new CoreException("CORE087", parms, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();
		return ruleBean;
    }

    /**
     * Saves the rule, deletes oldVars, saves newVars, then rebuilds every variable and macro link
     * of the rule from the launch info and the parsed body.
     */
    public RuleBean save(
        RuleBean          ruleBean,
        VariableBean[]    newVars,
        VariableBean[]    oldVars,
        RuleVarLaunchInfoBean[] launchInfoBeans)
    {
		// The rule is saved first, so its access check gates everything after it. The variable and
		// link updates below use internal calls with no checks of their own.
		logger.entering();

    	//first save the rule
    	save(ruleBean);
        
        //then delete the old variables and save the new ones
        if (oldVars != null && oldVars.length > 0)
        {
            for(int i = 0; i < oldVars.length; i++)
            {
                varMgr.delete( oldVars[i].getId() );
            }
        }

        if (newVars != null && newVars.length > 0)
        {
            for(int i = 0; i < newVars.length; i++)
            {
                varMgr.save( newVars[i] );
            }
        }

        /**
         * Set variable object ID for each in the launchInfoBeans if the ID is 0,
         * resolving it by name from newVars
         */
        if (launchInfoBeans != null)
        {
            for(int i = 0; i < launchInfoBeans.length; i++)
            {
                // Entries with id 0 are resolved by name, case-insensitively, against newVars
                // after varMgr.save has run on them, so they take whatever id that save left on
                // the bean. An entry still at 0 is not linked below.
                if (launchInfoBeans[i].getVarBean().getId() == 0)
                {
                	int varId = findNewLocalVarID(newVars, launchInfoBeans[i].getVarBean().getName());
                    launchInfoBeans[i].getVarBean().setId(varId);
                }
            }
        }

        /*
         * The variables and macros used in the rule body are parsed and
         * re-linked to the rule every time the rule is saved.
         */
        String varlist[] = null;
        String maclist[] = null;
        try
        {
            ParseHelper ph = new ParseHelper();
            RuleBody ruleBody = Rule.getRuleBody(ruleBean.getBody());

			if (ruleBody.isGraphical())
			{
				ph.parseSal(ruleBody.getSal0());
			}
			else
			{
				ph.parse(ruleBody.getRuleText());
			}

            varlist = ph.getVariablesUsed();
            maclist = ph.getMacrosUsed();
        }
        catch ( Exception e )
        {
        }

        // Every variable and macro link of the rule is dropped here and rebuilt from the launch
        // info and the parsed body. If parsing failed above, varlist and maclist are null. Only
        // the launch info variables then come back, and the rule is left with no macro links.
        this.removeVarMacroLinks( ruleBean.getId() );

        String[] parms = new String[1];
        parms[0] = (new Integer(ruleBean.getId())).toString();

        try
        {
            // Link order starts at 1 and follows launch info order, and parsed variables continue
            // the count. Example: two launch info variables get 1 and 2, and a parsed variable not
            // in the launch info gets 3.
            int varcount = 1;
            if ( launchInfoBeans != null )
            {
                for( int i = 0; i < launchInfoBeans.length; i++ )
                {
                    if (launchInfoBeans[i].getVarBean().getId() != 0)
                    {
                        internalAddVariableToRule( ruleBean.getId(),
                            launchInfoBeans[i].getVarBean().getId(),
                            varcount++, launchInfoBeans[i].isHide() );
                    }
                }
            }

            if ( varlist != null && varlist.length > 0 )
            {
                FilterBean f = new FilterBean();
				
				//Now add the linked variables
                for ( int nVarIndex = 0; nVarIndex < varlist.length; nVarIndex++ )
                {
                	// The name test also counts launch info entries left at id 0. A parsed name
                	// matching such an entry is therefore not linked here either.
                	if (!varFoundInRuleVarLaunchInfo(launchInfoBeans, varlist[nVarIndex]))
                    {
						f.setNameEquals(varlist[nVarIndex]);
						CoreBean beans [] = varMgr.getCoreInfoForVariables(f);
						// Exactly one variable with this name is linked directly. With several,
						// the one whose rule id equals this rule's id is linked and the rest are
						// ignored. With none, or with several none of which is local to this rule,
						// nothing is linked.
						if ((beans != null) && (beans.length == 1))
						{
							internalAddVariableToRule( ruleBean.getId(), beans[0].getId(), varcount++, false );
						}
						else if(beans != null)
						{
							//if there are more than one variables with the same name
							//and one of them is of the same rule, we shall be selecting
							//that one
							boolean fFound = false;
							
							for(int iCtr = 0; iCtr < beans.length && fFound == false; ++iCtr)
							{
								VariableBean vb = varMgr.getVariableForBrowsing(beans[iCtr].getId());
								if (vb.getRuleID() == ruleBean.getId())
								{
									internalAddVariableToRule( ruleBean.getId(), vb.getId(), varcount++, false );
									fFound = true;
								}
							}
						}
                    }
                }
            }

            //finally add the macros
            if ( maclist != null && maclist.length > 0 )
            {
                FilterBean f = new FilterBean();   
                for ( int nMacIndex = 0; nMacIndex < maclist.length; nMacIndex++ )
                {
					f.setNameEquals(maclist[nMacIndex]);
					CoreBean beans [] = macMgr.getCoreInfoForMacros(f);
					// Only an unambiguous macro name is linked. A name with no match or with
					// several matches gets no link.
					if ((beans != null) && (beans.length == 1))
                        internalAddMacroToRule( ruleBean.getId(), beans[0].getId() );
                }
            }
            
            //since we have updated the links, so refresh the access hashes
            SessionManager.clearAccessHashes();
        }
        catch (ConnectionException e)
        {
            logger.warningExit("CORE077", parms);
            throw new ExceptionAdapter(new CoreException(
                    "CORE077", parms, ExceptionSeverity.WARNING, e));
        }
        catch (DatabaseException e)
        {
            logger.warningExit("CORE077", parms);
            throw new ExceptionAdapter(new CoreException(
                    "CORE077", parms, ExceptionSeverity.WARNING, e));
        }
        catch (ConfigurationException e)
        {
            logger.warningExit("CORE077", parms);
            throw new ExceptionAdapter(new CoreException(
                    "CORE077", parms, ExceptionSeverity.WARNING, e));
        }

        logger.exiting();
        return ruleBean;
    }

    /**
     * find a variable with name in the array of new variables passed
     * to this rule 
     * @param newVars the array in which to look for the name
     * @param name of parameter 
     * @return id of local parameter if found, 0 otherwise
     */
	private int findNewLocalVarID(VariableBean[] newVars,
			String name) {

		if (newVars == null || newVars.length == 0)
			return 0;

		for(int i = 0; i < newVars.length; ++i)
		{
			if (newVars[i].getName().equalsIgnoreCase(name))
				return newVars[i].getId();
		}
		
		return 0;
	}

    /**
     * returns whether the passed variable is available in the rulevarlaunchinfo
     * collection or not
     * @param launchInfo list of launch info variables
     * @param name of parameter 
     * @return boolean true if was found false otherwise
     */
	private boolean varFoundInRuleVarLaunchInfo(RuleVarLaunchInfoBean[] launchInfo,
			String name) {

		if (launchInfo == null || launchInfo.length == 0)
			return false;

		for(int i = 0; i < launchInfo.length; ++i)
		{
			if (launchInfo[i].getVarBean().getName().equalsIgnoreCase(name))
				return true;
		}
		
		return false;
	}

	public void close(int ruleId)
	{
		logger.entering();
		
		//release the lock on this rule
		String[] parms = new String[1];
		parms[0] = (new Integer(ruleId)).toString();
		
		try
		{
			dbRuleMgr.closeRule(ruleId);
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE088", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE088", parms, ExceptionSeverity.WARNING, e));
		}
		catch(DataException e)
		{
			logger.warningExit("CORE088", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE088", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE088", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE088", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConfigurationException e)
		{
        	logger.warningExit("CORE088", parms);
            throw new ExceptionAdapter(new CoreException(
                    "CORE088", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
	}
	
    public void lockForDelete(int ruleId)
    {
		logger.entering();
		
		String[] parms = new String[1];
		parms[0] = (new Integer(ruleId)).toString();
		
		try
		{
			// Locking for delete requires edit access, the same as delete.
			if ( AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
				dbRuleMgr.lockRepoObj(ruleId);
			else
			{
				String[] parms1 = {acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId),
						RepoObjTypes.Rules.getName()};
				logger.warningExit("CORE224", parms1);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms1, ExceptionSeverity.WARNING, null));
			}
		}
		catch (ConfigurationException e)
		{
			logger.warningExit("CORE089", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE089", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DataException e)
		{
			logger.warningExit("CORE089", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE089", parms, ExceptionSeverity.WARNING, e));
		}
		catch (ConnectionException e)
		{
			logger.warningExit("CORE089", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE089", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE089", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE089", parms, ExceptionSeverity.WARNING, e));
		}
       
		logger.exiting();
    }

    public void delete(int ruleId)
    {
		logger.entering();
		
		String[] parms = new String[1];
		parms[0] = (new Integer(ruleId)).toString();
		
		try
		{
			if ( AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
			{
				// Cleanup runs before the rule row is deleted and is not undone here if deleteRule
				// fails.
				cleanupForDelete(ruleId);

				dbRuleMgr.deleteRule(ruleId);
			}
			else
			{
				String[] parms1 = {acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId),
						RepoObjTypes.Rules.getName()};
				logger.warningExit("CORE224", parms1);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms1, ExceptionSeverity.WARNING, null));
			}
		}
		catch (ExceptionAdapter e)
		{
			throw e;
		}
		catch(ConnectionException e)
		{
			logger.warningExit("CORE090", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE090", parms, ExceptionSeverity.WARNING, e));
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE090", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE090", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
    }
    
    
    public void deleteRuleAndLocalVariables(int ruleId)
    {	
		logger.entering();
		
		String[] parms = new String[1];
		parms[0] = (new Integer(ruleId)).toString();
		
		try
		{
			if ( AccessHash.canEdit(ruleId, RepoObjTypes.Rules))
			{
				// Same order as delete: cleanup first, then the rule and its local variables.
				cleanupForDelete(ruleId);
				
				dbRuleMgr.deleteRuleAndLocalVars(ruleId);
			}
			else
			{
				String[] parms1 = {acMgr.getObjName(RepoObjTypes.Rules.getID(), ruleId),
						RepoObjTypes.Rules.getName()};
				logger.warningExit("CORE224", parms1);
				throw new ExceptionAdapter(new NotEditableException(
						"CORE224", parms1, ExceptionSeverity.WARNING, null));
			}
		}
		catch (ExceptionAdapter e)
		{
			throw e;
		}
		catch (DatabaseException e)
		{
			logger.warningExit("CORE091", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE091", parms, ExceptionSeverity.WARNING, e));
		}
		catch(ConnectionException e)
		{
			logger.warningExit("CORE091", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE091", parms, ExceptionSeverity.WARNING, e));
		}
		catch(ConfigurationException e)
		{
			logger.warningExit("CORE091", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE091", parms, ExceptionSeverity.WARNING, e));
		}
		
		logger.exiting();
    }

	/**
	 * Steps run in order: prompts, access entries, links, project membership. A failing step stops
	 * the rest, and earlier steps stay done.
	 */
	private void cleanupForDelete(int ruleId)
    {
		logger.entering();
		
        //delete the user variable prompts of this rule
		deleteUserVariablePrompt("0",
			0, "", ruleId, 0);
		
        //delete all user access for this rule
        UserObjAccessFilter ouaf = new UserObjAccessFilter();
        ouaf.setObjectID(ruleId);
        ouaf.setObjectTypeID( RepoObjTypes.Rules.getID() );
        
        // Access entries are selected by object id and type only, so entries for every user and
        // location of the rule go.
        acMgr.deleteUserObjAccess(new UserObjAccessFilter[] {ouaf});

		//remove variable-rule links for this rule
        removeVarMacroLinks(ruleId);
        
        //remove the rule from any project
        projMgr.removeFromProject(ruleId, RepoObjTypes.Rules.getID());
		
		logger.exiting();
    }
   
	private void removeVarMacroLinks(int ruleId)
    {
		logger.entering();
		
		String[] parms = new String[1];
		parms[0] = (new Integer(ruleId)).toString();
		
		//now remove links between this rule and variables
        try
        {
			dbRuleMgr.deleteVarFromRule(ruleId, 0);
        }
        catch (ConnectionException e)
		{
			logger.warningExit("CORE202", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE202", parms, ExceptionSeverity.WARNING, e));
		}
        catch (DatabaseException e)
		{
			logger.warningExit("CORE202", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE202", parms, ExceptionSeverity.WARNING, e));
		}
		
        //now remove links between this rule and macros
        try
        {
			dbRuleMgr.deleteMacroFromRule( ruleId, 0 );
        }
        catch (ConnectionException e)
		{
			logger.warningExit("CORE203", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE203", parms, ExceptionSeverity.WARNING, e));
		}
        catch (DatabaseException e)
		{
			logger.warningExit("CORE203", parms);
			throw new ExceptionAdapter(new CoreException(
					"CORE203", parms, ExceptionSeverity.WARNING, e));
		}

		logger.exiting();
    }
    
    /**
     * This method is called to save a copy of a rule under a new name
     * @param iRuleID int id of the rule to copy.
     * @param strName String name of the new rule to be saved.
     * @param strDesc String description of the new rule to be saved.
     * @return RuleBean the new rule.
     */
    public RuleBean saveAs(int iRuleID, String strName, String strDesc)
    {
		logger.entering();
		
    	//first get a copy of this rule and its variables
		RuleBean ruleBeanFrom = getRuleForBrowsing(iRuleID);
		// The copy needs only the create-rule or administrator task. The source is read through
		// getRuleForBrowsing, which makes no access check of its own.
		RuleBean ruleBeanTo = createEmptyRule(strName);

		int iNewRuleID = ruleBeanTo.getId();
		
		//the current user becomes the owner of the copy
		String currentUserID = SessionManager.getCurrentUserID();
		
		//copy all property of ruleBeanFrom into ruleBeanTo but retain the ID, name and set the user name
		ruleBeanFrom.copyCoreData(ruleBeanTo);
		
		ruleBeanTo.setEditable(true);
		ruleBeanTo.setId(iNewRuleID);
		ruleBeanTo.setName(strName);
		ruleBeanTo.setDescription(strDesc);
		ruleBeanTo.setOwner(currentUserID);
		ruleBeanTo.setLocked(false);
		ruleBeanTo.setLockedBy("0");
		
		//copy all local variables from ruleBeanFrom to ruleBeanTo
		VariableBean varBeans[] = varMgr.getLocalVariables(iRuleID);
		VariableBean varBeansToSave[] = new VariableBean[0];
		if (varBeans != null && varBeans.length > 0)
		{
			varBeansToSave = new VariableBean[varBeans.length];
			for(int iCtr = 0; iCtr < varBeans.length; ++iCtr)
			{
				// Each local variable is cloned so the source rule's beans are not changed. Id 0
				// and the new rule id detach the clone from the source, and the launch info
				// entries reset below find it by name after save stores it.
				VariableBean currBean = (VariableBean) varBeans[iCtr].clone();
				
				currBean.setEditable(true);
				currBean.setId(0);
				currBean.setRuleID(iNewRuleID);
				currBean.setOwner(currentUserID);
				varBeansToSave[iCtr] = currBean;
			}
		}

    	/*
           For a new rule, the following objects are created:
           1. a local variable if one exists 
           2. links to the global variables as in the original rule
           3. link of macros, which already exists 
        */

		RuleVarLaunchInfoBean launchInfoBeans[] = getRuleVarLaunchInfo(iRuleID);
		if (launchInfoBeans != null)
		{
			for(int iCtr = 0; iCtr < launchInfoBeans.length; ++iCtr)
			{
				// Entries for variables local to the source rule are moved to the copy and set to
				// id 0, so save resolves them by name to the cloned variables. Example: a local
				// "Year" with id 42 on rule 10 becomes id 0 on the new rule, then takes the id
				// given to the cloned "Year". Entries for other variables keep their ids and are
				// linked as they are.
				if (launchInfoBeans[iCtr].getVarBean().getRuleID() == iRuleID)
				{
					launchInfoBeans[iCtr].getVarBean().setRuleID(iNewRuleID);
					launchInfoBeans[iCtr].getVarBean().setId(0);
				}
			}
		}
		
        // An empty oldVars array is passed, so nothing is deleted while copying.
        RuleBean ruleBean = save(ruleBeanTo, varBeansToSave, new VariableBean[0], launchInfoBeans);

        //also copy the ObjectUserAccess entries from the original to the new objectID
    	UserObjAccessFilter objAccesses[] = acMgr.copyAccessFilters(iRuleID, iNewRuleID, RepoObjTypes.Rules.getID() );
    	if (objAccesses != null)
    	{
    		acMgr.addUserObjAccess(objAccesses);
    	}

        /*
         * close the new rule so that it gets unlocked.
         */
        this.close(iNewRuleID);
        // The returned bean is updated by hand because close takes only the id and changes just
        // the stored rule.
        ruleBean.setOpenForEditing(false);
        ruleBean.setOpenForEditingBy("0");
       
		logger.exiting();
		return ruleBean;
    }

    public Variable[] getPromptVariablesForLaunch( CoreBean coreBean )
    {
		logger.entering();
    	
        Variable[]  vars =  getPromptVariablesForEdit( coreBean );      
		// Saved user values are merged only for a stored rule (id not 0) and only when online.
		if ( coreBean.getId() != 0 && !ConfigurationManager.isOffline() )
			mergePromptVarsWithUserVarPromptTable( coreBean.getId(), vars );
		
		logger.exiting();
        return vars;
    }

    /**
     * Builds the prompt list for a rule: ExecDB first, then the rule's prompt-at-launch variables,
     * then those of its macros.
     */
    public Variable[] getPromptVariablesForEdit( CoreBean coreBean )
    {
		logger.entering();
    	
        Vector rulePromptVars = new Vector();
        Vector vPM = new Vector();
        Hashtable toCheck = new Hashtable();
        
    	RuleBean ruleBean = getRuleForBrowsing( coreBean.getId() );
    	
   		// getVariablesInRule may write links for variables found only in the body, so building
   		// this list can change the stored rule when online.
   		VariableBean[] varBeans = getVariablesInRule( coreBean.getId() );
   		if (varBeans != null && varBeans.length > 0)
   		{
   			for(int i = 0; i < varBeans.length; ++i)
   			{
				if (varBeans[i].getUsageType() ==  UsageType.PromptAtLaunch.getID())
   				{
					Integer key = new Integer(varBeans[i].getId());
   					// Each variable id is listed once. A variable prompted both in the rule and in
   					// a macro appears in the rule part.
   					if (!toCheck.containsKey(key))
   					{
						toCheck.put(key, Boolean.TRUE);
   						rulePromptVars.add( new Variable(varBeans[i]));
   					}
   				}
            }
		}

   		//also get the prompt variables of the macros in this rule
   		VariableBean [] rgVariableBeans = getPromptVarsInMacros( coreBean.getId() );
		
   		if ( rgVariableBeans != null && rgVariableBeans.length > 0 )
   		{
	        for(int i = 0; i < rgVariableBeans.length; ++i)
	        {
				Integer key = new Integer(rgVariableBeans[i].getId());
	        	if (!toCheck.containsKey(key))
	        	{
					toCheck.put(key, Boolean.TRUE);
	        		vPM.add( new Variable( rgVariableBeans[i] ) );
	            }
	        }
		}

		// sort vPM by Var Name
	    Collections.sort( vPM, new Comparator(  )
	        {
	            public int compare( Object o1, Object o2 )
	            {
	                // Ordering uses each Variable's toString(), so it changes if toString does.
	                return o1.toString(  ).compareTo( o2.toString(  ) );
	            }
	        });

        // Slot 0 is always ExecDB, followed by the rule's prompt variables in getVariablesInRule
        // order, then the macro ones sorted. toCheck holds exactly one entry per variable in rulePromptVars and
        // vPM, so the array has no gaps. Example: 2 rule prompts and 3 macro prompts sharing one
        // id give toCheck 4 and an array of 5.
        Variable vs[] = new Variable[toCheck.size() + 1];

        vs[0] = this.createExecDBVar(ruleBean);
        
        for ( int i = 0; i < rulePromptVars.size(); i++ )
        {
        	vs[i+1] = (Variable) rulePromptVars.get(i);
        }

        for ( int i = 0; i < vPM.size(); i++ )
        {
        	vs[i + 1 + rulePromptVars.size()] = (Variable) vPM.get(i);
        }

		logger.exiting();
        return vs;
    }

    private Variable createExecDBVar( RuleBean ruleBean )
    {
    	VariableBean vb = new VariableBean();

    	vb.setName( "ExecDB" );
    	// Id -1 sets ExecDB apart from the variables built from beans, and the user-value merge
    	// matches on this id. ExecDB is present even when the rule has no prompt variables.
    	vb.setId(-1);
    	vb.setUsageType( UsageType.PromptAtLaunch.getID() );
    	
    	// The label is looked up in the JVM default locale.
    	vb.setPromptString(ConfigurationManager.getLabel("UI_EXEC_DB_PROMPT_STRING", Locale.getDefault()));
    	if (ruleBean != null)
    		vb.setValue(ruleBean.getDefMetaDataRepo());

    	return new Variable(vb);
    }

    /**
     * Sets the current user's saved prompt values as user default values.
     * @param iRuleID
     * @param vs
     */
    private void mergePromptVarsWithUserVarPromptTable( int iRuleID, Variable[] vs )
    {
		logger.entering();
    	    	
        // Prompts are read for the user of the current thread's session, with the rule id as the
        // key.
        VariableLaunchValue[] prompts = getUserVariablePrompts(SessionManager.getInstance(  )
        		.getSession(  Thread.currentThread(  ) ).getUserBean().getId(), iRuleID, true );

		if ( prompts != null )
        {
	        for ( int i = 0; i < vs.length; i++ )
	        {
	        	boolean fFound = false;
	        	// The first stored prompt with a matching variable id wins. Variables with no
	        	// stored prompt keep their existing values.
	        	for ( int j = 0; j < prompts.length && !fFound; j++ )
	        	{
	        		if ( vs[i].getID() == prompts[j].getVarId() )
	        		{
	        			fFound = true;
	        			vs[i].setUserDefaultValue( prompts[j].getValue() );
	        		}
	        	}
	        }
        }
		logger.exiting();
    }

	public void setPoolName(String poolName)
	{
		dbRuleMgr.setPoolName(poolName);
		varMgr.setPoolName(poolName);
		macMgr.setPoolName(poolName);
		projMgr.setPoolName(poolName);
		acMgr.setPoolName(poolName);
	}
	}
