package com.brinera.hbr.api;

import com.brinera.hbr.api.thin.HBRCalcKey;
import com.brinera.hbr.api.thin.HBRParam;
import com.brinera.hbr.api.thin.HBRServer;
import com.brinera.hbr.api.thin.HBRServerKey;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.HBRThinServer;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.excp.ExecutionException;

import java.util.ArrayList;
import java.util.Map;

/**
 * A HBRServer that runs in the local process, delegating to HBRThinServer
 * with its own HBRSession bound to the calling thread for each call.
 */
public class HBRServerLocal implements HBRServer
{
	private static final String PLUGIN_TYPE = "Planning";
	private static final HBRLogger logger = HBRLogger.getLogger(HBRServerLocal.class.getName());
	/**
	 * Shared across instances. The first instance gets 1, and each later one gets the next number.
	 */
	private static int g_instanceCount = 0;

	private HBRServerKey m_key;
	/**
	 * Stamped into every HBRCalcKey this instance returns, so a key can later be matched against
	 * getServerInstance.
	 */
	private final int m_instanceKey = nextInstanceKey();

	private static synchronized int nextInstanceKey()
	{
		return ++g_instanceCount;
	}
	
	private long lastAccess = 0L;
	private int inCall = 0;
	private HBRSession hbrSession;

	/**
	 * Constructor: Initialize any data required.
	 */
	public HBRServerLocal(HBRServerKey key)
	{
		init(key);
	}

	/**
	 * Initialize the HBRServer
	 * @param key	The primary identifier for this instance.
	 */
	private void  init(HBRServerKey key)
	{
		m_key = key;
		SessionBean bean = new SessionBean();
		bean.setServerName(m_key.getServer());
		bean.setPort(m_key.getHBRPort());
		bean.setServletLoc(m_key.getHBRAppName());
		bean.setUserName(m_key.getUser());
		// The minimum access level depends only on whether the key carries a password:
		// ACCESS_ADMIN with one, ACCESS_LAUNCH without.
		if(m_key.getUserPswd() != null){
			bean.setPassword(m_key.getUserPswd());
			bean.setMinimumAccessLevel(SessionBean.ACCESS_ADMIN);
		} else {
			bean.setMinimumAccessLevel(SessionBean.ACCESS_LAUNCH);
		}
		bean.setUserID(m_key.getUserId());
		bean.setToken(m_key.getPlnToken());
		bean.setPlnApp(m_key.getApplication());

		try
		{
			SessionManager.setLocal(true);
			SessionManager sessionMgr = SessionManager.getInstance();
			// Any session already bound to this thread is dropped before the new one is created.
			// The thread lookups below then rely on newSession having bound it.
			sessionMgr.removeSession(Thread.currentThread());
			hbrSession = sessionMgr.newSession(bean);
			if (m_key.getPlanningBean() != null)
				hbrSession.setPlanningBean(m_key.getPlanningBean());
			// The thread session's user is set to DBUsers.adminUser before authenticateUser runs.
			SessionManager.getInstance().getSession(Thread.currentThread()).setUser(DBUsers.adminUser);
			UserBean user = sessionMgr.getSession(Thread.currentThread()).getUserMgr().authenticateUser(bean);
			logger.logInfoMsg("Returned from authenticateUser. UserBean: " + user);
			// The app's users come from the cache file of an earlier sync, or from a sync when none can be read.
			if (!ConfigurationManager.isOffline())
				sessionMgr.syncUsersForApp(m_key.getApplication(), false);
		}
		catch (Throwable e)
		{
			logger.logStackTrace(e);
			SessionManager.getInstance().removeSession(Thread.currentThread());
			hbrSession = null;
		}
	}

	public void setPluginData(HBRServerKey key)
	{
		// Every delegating call follows this pattern. It binds this instance's session for the
		// call and unbinds it in finally only if addSession bound it.
		boolean removeSession = addSession();
		try
		{
			HBRThinServer.persistPluginData(key, PLUGIN_TYPE);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}

	public void syncUsers()
	{
		SessionManager.getInstance().syncUsers(true);
	}

	public void syncUsersForApp(String appName)
	{
		SessionManager.getInstance().syncUsersForApp(appName, true);
	}

	/**
 	 * Query server to see if a pending calculation has completed.
 	 * Throws an exception if the calculation failed.
	 */
	public boolean ruleComplete(HBRCalcKey key) throws Exception
	{
		boolean removeSession = addSession();
		Boolean bval = Boolean.TRUE;
		try
		{
			Object ret = HBRThinServer.ruleComplete(m_key, key);
			// HBRThinServer.ruleComplete reports a failed calculation by returning the Throwable.
			// It is rethrown here so the catch blocks below classify it.
			if (ret instanceof Throwable)
			{
				throw (Throwable)ret;
			}
			bval = (Boolean)ret;
		}
		catch (ExecutionException e)
		{
			// ExecutionException passes through unchanged. Every other Throwable is wrapped in a
			// plain Exception with the same message.
			throw e;
		}
		catch (Throwable t)
		{
			throw new Exception(t.getMessage(), t);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
		return bval.booleanValue();
	}


	/**
	 * Get information about a specific business rule.
	 */
	public CoreBean getRule(String name)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getRule(name);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get information about a specific sequence.
	 */
	public CoreBean getSequence(String name)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getSequence(name);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get information about all business rules.
	 */
	public CoreBean[] getRules()
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getRules();
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}
	
	/**
	 * Get information about all rules launchable for location specified
	 */
	public CoreBean[] getLaunchableRulesForLocation(String[] connParams)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getLaunchableRulesForLocation(connParams);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}
	
	/**
	 * Get information about a specific rule launchable for location specified
	 */
	public CoreBean getNamedBusinessRuleForLocation(String ruleName, String[] connParams)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getNamedBusinessRuleForLocation(ruleName, connParams);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}



	/**
	 * Get information about all sequences.
	 */
	public CoreBean[] getSequences()
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getSequences();
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get information about all macros.
	 */
	public CoreBean[] getMacros()
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getMacros();
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get information about all projects.
	 */
	public CoreBean[] getProjects()
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getProjects();
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get information about all variables.
	 */
	public CoreBean[] getVariables()
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getVariables();
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Export selected objects (rules, sequences, etc...)
	 */
	public String exportSelectedObjs(Map reqs)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.exportSelectedObjs(reqs);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get a list of dependencies for a requested list of objects to be migrated.
	 */
	public Map getDependencies(Map reqs)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getDependencies(reqs);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get all required task parameters for a rule or macro
	 */
	public HBRParam[] getRTPs(String name)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getRTPs(m_key, name);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Get all required task parameters for a rule or macro
	 */
	public HBRParam[] getRTPs(CoreBean rule) 
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getRTPs(m_key, rule);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}

	/**
	 * Get all required task parameters for a sequence
	 */
	public HBRParam[] getSequenceRTPs(String name)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getSequenceRTPs(m_key, name);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}
	

	/**
	 * Get all required task parameters for a sequence
	 */
	public HBRParam[] getSequenceRTPs(CoreBean rule) 
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.getSequenceRTPs(m_key, rule);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}

	
	/**
	 * Launch a rule.
	 */
	public HBRCalcKey launchRule(CoreBean rule, HBRParam[] rtps) throws Exception
	{
		boolean removeSession = addSession();
		try
		{
			HBRCalcKey ret = HBRThinServer.launchRule(m_key, rule, rtps);
			// Lets the returned key be traced back to this instance.
			ret.setServer(m_instanceKey);
			return ret;
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Launch a rule by name
	 */
	public HBRCalcKey launchRule(String name, HBRParam[] rtps) throws Exception
	{
		boolean removeSession = addSession();
		try
		{
			HBRCalcKey ret = HBRThinServer.launchRule(m_key, name, rtps);
			ret.setServer(m_instanceKey);
			return ret;
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}

	
	/**
	 * Launch a sequence by name. 
	 */
	public HBRCalcKey launchSequence(String name, HBRParam[] rtps) throws Exception
	{
		boolean removeSession = addSession();
		try
		{
			HBRCalcKey ret = HBRThinServer.launchSequence(m_key, name, rtps);
			ret.setServer(m_instanceKey);
			return ret;
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
		
	}
	
	
	/**
	 * Launch a sequence 
	 */
	public HBRCalcKey launchSequence(CoreBean seq, HBRParam[] rtps) throws Exception
	{
		boolean removeSession = addSession();
		try
		{
			HBRCalcKey ret =  HBRThinServer.launchSequence(m_key, seq, rtps);
			ret.setServer(m_instanceKey);
			return ret;
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
		
	}
	
	
	/**
	 * Migrate an object <br>
	 * @param	xml			The XML converted from the list of objects 
	 * @param	chgdNames	The names of the objects to change
	 */
	public String migrateBR(String xml)
	{
		// A null name list is passed on as is.
		return migrateBR(xml, null);
	}
	public String migrateBR(String xml, String [] chgdNames)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.migrateBR(xml, chgdNames);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}

	}


	/**
	 * Export repoTypes, the supported migration object types
	 */
	public String exportRepo(ArrayList objs)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.exportRepo(objs);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}

	
	public void importXML(String inFileName) {
		boolean removeSession = addSession();
		try {
		  SessionManager.getInstance().addSession(Thread.currentThread(), hbrSession);
		  HBRThinServer.importXML(inFileName);
		  // once imported, the pool name of the session is the upper-cased import file name
		  hbrSession.setPoolName(inFileName.toUpperCase());
		}
		finally {
			if (removeSession)
				removeSession();
		}
	}
	
	/**
	 * Validate a business rule's launch parameters.
	 * @param rtps	Runtime parameters to be validated
	 * @param rule	Business rule to be verifed
	 */
	public String validateRule(CoreBean rule, HBRParam[] rtps)
	{
		boolean removeSession = addSession();
		try
		{
			return HBRThinServer.validateRule(m_key, rule, rtps);
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}


	/**
	 * Is the connection bad? 
	 * True when init failed and left no session.
	 */
	public boolean badConnection()
	{
		return hbrSession == null;
	}
	
	/**
	 * Get the underlying server's instance.
	 * This is a unique identifier for the server and is only used so that 
	 * the key can be examined to see if it is corresponding to this instance.
	 */
	public int getServerInstance()
	{
		return m_instanceKey;
	}
	
	/**
	 * Obtain this object's HBRServerKey object.
	 * Can be used for comparision
	 */
	public HBRServerKey getKey()
	{
		return m_key;
	}

	/**
	 * Allow the pool manager to change the server's actual key.
	 */
	public void setKey(HBRServerKey key)
	{
		m_key = key;
	}

	
	/**
	 * Nothing to set for a local server.
	 */
	public void setThreadSession()
	{
	}

	/**
	 * Mark when started with servlet access.
	 */
	public void startAccess()
	{
		// startAccess and finishAccess must be paired. inCall counts accesses started and not yet
		// finished, and inUse is true while it is above zero.
		++inCall;
		lastAccess = System.currentTimeMillis();
	}

	/**
	 * Reset parameters when access is finished.
	 */
	public void finishAccess()
	{
		lastAccess = System.currentTimeMillis();
		--inCall;
	}

	/**
	 * Get how many calls were initiated and not finished.
	 */
	public int  getInCall()
	{
		return inCall;
	}

	/**
	 * When was the last time this server was used.
	 */
	public long getLastAccess()
	{
		return lastAccess;
	}

	/**
	 * Determine if this object was/is used, use inCall.
	 */
	public boolean inUse()
	{
		return inCall > 0;
	}

	public void disconnect() 
	{
		if (hbrSession != null)
		{
			hbrSession.disconnect();
		}
		// After dispose, m_key and hbrSession are null for any later call.
		dispose();
	}
	
	/**
	 * Returns true only when the thread had a different session or none, and this call bound
	 * hbrSession. The caller then removes the binding. Afterwards the thread has no session, not
	 * the one it had before.
	 */
	private boolean addSession()
	{
		HBRSession thSession = SessionManager.getInstance().getSession(Thread.currentThread());
		boolean removeSession = thSession != hbrSession;
		if (removeSession)
		{
			SessionManager.getInstance().addSession(Thread.currentThread(), hbrSession);
		}
		return removeSession;
	}

	private void removeSession()
	{
		SessionManager.getInstance().removeSession(Thread.currentThread());
	}
	
	/**
	 * Dispose off any objects being used by this one.
	 */
	public void dispose()
	{
		m_key = null;
		hbrSession = null;
	}

	public void migrateIdentities() {
		boolean removeSession = addSession();
		try
		{
			HBRThinServer.migrateIdentities();
		}
		finally
		{
			if (removeSession)
			{
				removeSession();
			}
		}
	}

}
