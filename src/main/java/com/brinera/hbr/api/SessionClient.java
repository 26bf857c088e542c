/*
 * Holds one user's session state: the session bean with its credentials, the session interface
 * and, for a remote session, a command requestor built by reflection. The fixed manager clients
 * are created on the first call to their getter, using the user and local flag held at that
 * moment, and the same instance is returned afterwards. Language and execution managers are cached
 * per connection string, and metadata managers per metadata type, each in its own lazily created
 * Hashtable. Call init before any manager getter, because a manager built earlier keeps a null
 * user. dispose drops every reference but does not log out.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserServerListBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.CommandRequestorIF;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.HBRSessionInterface;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The SessionClient class is a container to hold all client api manager interfaces
 */
public class SessionClient
{
	private static final HBRLogger logger = HBRLogger.getLogger(SessionClient.class.getName());
	
	/**
	 * Set only by init and handed to each manager client when that client is first created.
	 */
	private User						user;
	private UserManagerClient		userMgr;
	private GroupManagerClient		groupMgr;
	private RoleManagerClient		roleMgr;
	private VariableManagerClient	varMgr;
	private MacroManagerClient  	macroMgr;
	private ProjectManagerClient	projMgr;
	private RuleManagerClient		ruleMgr;
	private SequenceManagerClient	seqMgr;
	private AccessControlManagerClient	acMgr;
	private AdminManagerClient	adminMgr;
	/**
	 * True for an in-process session; when false, the constructor builds cmdReq and every manager
	 * client is created in remote mode.
	 */
	private boolean					local;
	/**
	 * The three caches stay null until first use; keys are connection strings for language and
	 * execution managers and metadata types for metadata managers.
	 */
	private Hashtable languageManagers;
	private Hashtable executionManagers;
	private Hashtable metadataManagers;
	private SessionBean 			bean;
	/**
	 * Non-null only for a remote session; logout depends on this to pick its path.
	 */
	private CommandRequestorIF		cmdReq;
	private HBRSessionInterface		hbrSession;
	
	public SessionClient(SessionBean bean, HBRSessionInterface hbrSession, boolean local, boolean useBackupURL)
	{
		logger.entering();
		userMgr = null;
		groupMgr = null;
		roleMgr = null;
		varMgr = null;
  		macroMgr = null;
		projMgr = null;
		ruleMgr = null;
		seqMgr = null;
		acMgr = null;
		adminMgr = null;
		this.local = true;
		languageManagers = null;
		executionManagers = null;
		metadataManagers = null;
		
		this.bean = bean;
		this.hbrSession = hbrSession;
		this.local = local;
		// The requestor class is loaded by name at run time. Each reflective failure, including an
		// exception thrown inside its constructor, is logged and rethrown as an unchecked
		// ExceptionAdapter wrapping a severe CORE359 ConfigurationException, so a remote session
		// never finishes construction without a requestor.
		if (!local)
		{
				final String className = "com.brinera.hbr.transport.HBRCommandRequestor";
				// The lookup uses these exact parameter types, so the requestor class must declare
				// a public constructor taking SessionBean and the Boolean wrapper, not a primitive
				// boolean.
				final Class[] ctorParamTypes = {SessionBean.class, Boolean.class};
				final Object[] ctorArgs = {bean, new Boolean(useBackupURL)};
				try
				{
					cmdReq = (CommandRequestorIF)Class.forName(className).getConstructor(ctorParamTypes).newInstance(ctorArgs);
				}
				catch (InstantiationException ex)
				{
					//If the instance of the class implementing this class is abstract
					final String[] bnames = { ConfigurationManager.getResource("CORE359", Locale.getDefault()), className };
					logger.severeStackExit("CORE359", bnames, "COMM001", ex);
					throw new ExceptionAdapter(new ConfigurationException("CORE359", bnames, ExceptionSeverity.SEVERE, ex));
				}
				catch (IllegalAccessException ex)
				{
					final String[] bnames = {ConfigurationManager.getResource("CORE359", Locale.getDefault()), className };
					logger.severeStackExit("CORE359", bnames, "COMM001", ex);
					throw new ExceptionAdapter(new ConfigurationException("CORE359", bnames, ExceptionSeverity.SEVERE, ex));
				}
			
				catch (ClassNotFoundException ex)
				{
					final String[] bnames = { ConfigurationManager.getResource("CORE359", Locale.getDefault()), className };
					logger.severeStackExit("CORE359", bnames, "COMM001", ex);
					throw new ExceptionAdapter(new ConfigurationException("CORE359", bnames, ExceptionSeverity.SEVERE, ex));
				}  catch (NoSuchMethodException ex)
				{
					final String[] bnames = { ConfigurationManager.getResource("CORE359", Locale.getDefault()), className };
					logger.severeStackExit("CORE359", bnames, "COMM001", ex);
					throw new ExceptionAdapter(new ConfigurationException("CORE359", bnames, ExceptionSeverity.SEVERE, ex));
				}
				catch (InvocationTargetException ex)
				{
					final String[] bnames = { ConfigurationManager.getResource("CORE359", Locale.getDefault()), className };
					logger.severeStackExit("CORE359", bnames, "COMM001", ex);
					throw new ExceptionAdapter(new ConfigurationException("CORE359", bnames, ExceptionSeverity.SEVERE, ex));
				}
			
		}
		logger.exiting();
	}
	/**
	 * Manager clients that already exist keep the user they were given when created; only clients
	 * built after this call see the new user.
	 */
	public void init(User user)
	{
		logger.entering();
		this.user = user;
		logger.exiting();
	}
	/**
	 * A remote session logs out through its command requestor; a local one ends its HBRSession.
	 */
	public void logout()
	{
		// If neither branch applies, because the session is local and its interface is not the
		// concrete HBRSession, nothing is done.
		if (cmdReq != null)
			cmdReq.logout();
		else if (hbrSession instanceof HBRSession)
			((HBRSession) hbrSession).disconnect();
	}
	
	public CommandRequestorIF getCmdReq() 
	{
		return cmdReq;
	}
	public HBRSessionInterface getHbrSession() 
	{
		return hbrSession;
	}
	/**
	 * The keys come from the static ClientSessionManager, so every session returns the same types.
	 */
	public String[] getMetadataTypes()
	{
		logger.entering();
		String returnVal[] =  com.brinera.hbr.api.ClientSessionManager.getMDKeys();
		logger.exiting();
		return returnVal;
		
	}
	
	public String[] getExecutionTypes()
	{
		logger.entering();
		String returnVal[] =  ClientSessionManager.getExeKeys();
		logger.exiting();
		return returnVal;
		
	}
	
	public String[] getLanguageTypes()
	{
		logger.entering();
		String returnVal[] =    ClientSessionManager.getLangKeys();
		logger.exiting();
		return returnVal;
	}
	

	/**
	 * @return the user
	 */
	public User getUser()
	{
		return this.user;

	}
	
	/**
	 * @return the user password
	 */
	public String getPassword()
	{
			return this.bean.getPassword();

	}
	
	/**
	 * Check-then-create: the first call builds the client from the current user and local flag,
	 * and later calls return that same instance. The getters below follow the same pattern.
	 */
	public UserManagerClient getUserMgr()
	{
		if (userMgr == null)
			userMgr = new UserManagerClient(user, local);
		return userMgr;
	}

	public GroupManagerClient getGroupMgr()
	{
		if (groupMgr == null)
			groupMgr = new GroupManagerClient(user, local);
		return groupMgr;
	}

	public RoleManagerClient getRoleMgr()
	{
		if (roleMgr == null)
			roleMgr = new RoleManagerClient(user, local);
		return roleMgr;
	}

	public VariableManagerClient getVarMgr()
	{
		if (varMgr == null)
			varMgr = new VariableManagerClient(user, local);
		return varMgr;
	}

	public MacroManagerClient getMacroMgr()
	{
		if (macroMgr == null)
			macroMgr = new MacroManagerClient(user, local);
		return macroMgr;
	}

	public ProjectManagerClient getProjMgr()
	{
		if (projMgr == null)
			projMgr = new ProjectManagerClient(user, local);
		return projMgr;
	}

	public RuleManagerClient getRuleMgr()
	{
		if (ruleMgr == null)
			ruleMgr = new RuleManagerClient(user, local);
		return ruleMgr;
	}

	public SequenceManagerClient getSeqMgr()
	{
		if (seqMgr == null)
			seqMgr = new SequenceManagerClient(user, local);
		return seqMgr;
	}

	public AccessControlManagerClient getACMgr()
	{
		if (acMgr == null)
			acMgr = new AccessControlManagerClient(user, local);
			return acMgr;
	}

	public AdminManagerClient getAdminMgr()
	{
		if (adminMgr == null)
			adminMgr = new AdminManagerClient(user, local);
		return adminMgr;
	}
	public boolean isLocal()
	{
		return local;
	}
	
	public SessionBean getBean()
	{
		return bean;
	}

	/**
	 * Returns the cached language manager for the connection string,
	 * creating and caching one if none exists yet.
	 */
	public LanguageManagerClient getLangMgr(final Object connectionString)
	{
		logger.entering();
		if (languageManagers == null)
			languageManagers = new Hashtable();
		LanguageManagerClient lng = (LanguageManagerClient)languageManagers.get(connectionString);
		if (lng == null)
		{
			// The flattened connection string is split, and element 0 selects the language class.
			final String[] con = ConnectionInfoBean.unflattenConnectionString((String)connectionString);
				final String languageClassName = ClientSessionManager.getLangClassname(con[0]);
				// With no class mapped, CORE166 is thrown and nothing is cached, so the next call
				// for the same key tries again.
				if (languageClassName == null || languageClassName.length()==0)

					throw new ExceptionAdapter(new CoreException("CORE166", null));

				lng = getNewLangMgr(languageClassName);
				
				// The manager is cached under the original key object, so later calls with an
				// equal string return it without another class lookup.
				saveLangMgr(connectionString, lng);
			
		}
		logger.exiting();
		return lng;
	}
	
	/**
	 * Returns the cached execution manager for the connection string,
	 * creating and caching one if none exists yet.
	 */
	public ExecutionManagerClient getExeMgr(final Object connectionString)
	{
		if (executionManagers == null)
			executionManagers = new Hashtable();
		ExecutionManagerClient exe = (ExecutionManagerClient)executionManagers.get(connectionString);
		if (exe == null)
		{
			// Same steps as getLangMgr, but with the execution class map and without entry/exit
			// logging.
			String[] con = ConnectionInfoBean.unflattenConnectionString((String)connectionString);
		
				final String exeClassName = ClientSessionManager.getExeClassname(con[0]);
				
				if (exeClassName == null || exeClassName.length()==0)

					throw new ExceptionAdapter(new CoreException("CORE166", null));

				exe = getNewExeMgr(exeClassName);
				saveExeMgr(connectionString, exe);
		}
		return exe;
	}
	
	public MetadataManagerClient getMetadataMgr(final Object mdType)
	{
		if (metadataManagers == null)
			metadataManagers = new Hashtable();
		MetadataManagerClient meta = (MetadataManagerClient)metadataManagers.get(mdType);
		if (meta == null)
		{
				// Returns null when no class is mapped for the type. The null is not stored, since
				// a Hashtable rejects null values, so each such call looks the type up again and
				// returns null.
				meta = getNewMetadataMgr((String)mdType);
				if (meta != null)
					saveMetadataMgr(mdType, meta);
		}
		return meta;
	}
	
	/**
	 * Replaces any manager already cached under the key; a null key or manager makes Hashtable
	 * throw NullPointerException.
	 */
	public void saveLangMgr(final Object connectionString, final LanguageManagerClient lng)
	{
		if (this.languageManagers == null)
			this.languageManagers = new Hashtable();
		this.languageManagers.put(connectionString, lng);
	}
	
	public void saveExeMgr(final Object connectionString, final ExecutionManagerClient exe)
	{
		if (this.executionManagers == null)
			this.executionManagers = new Hashtable();
		this.executionManagers.put(connectionString, exe);
	}
	
	public void saveMetadataMgr(final Object mdType, final MetadataManagerClient meta)
	{
		if (this.metadataManagers == null)
			this.metadataManagers = new Hashtable();
		this.metadataManagers.put(mdType, meta);	
	}
	
	/**
	 * Builds a fresh, uncached instance on every call; getLangMgr and getExeMgr cache what these
	 * factories return.
	 */
	public LanguageManagerClient getNewLangMgr(final String languageClassName)
	{
		return new LanguageManagerClient(this.isLocal(), languageClassName);
	}
	
	public ExecutionManagerClient getNewExeMgr(final String exeClassName)
	{
		return new ExecutionManagerClient(this.isLocal(), exeClassName);
	}
	
	public MetadataManagerClient getNewMetadataMgr(final String mdType)
	{	
		MetadataManagerClient meta = null;
		final String metadataClassName =  com.brinera.hbr.api.ClientSessionManager.getMDClassname(mdType);
		// A null or empty class name leaves meta null, which tells getMetadataMgr not to cache
		// anything.
		if  (metadataClassName != null && !metadataClassName.equals(""))
		{	meta = new MetadataManagerClient(this.isLocal(), metadataClassName);
			
		}
		return meta;
	}
	
	/*
	 * private method to get the logged in user's user, password info
	 * for an individual external server
	 */
	private UserServerListBean  getPluginSvrUserInfo(final String connectString)
	{
		Hashtable serverInfo;	
		// The table is keyed by server name, so connectString must be the bare server name, not a
		// flattened connection string.
		serverInfo =  userMgr.getUserServerList(this.user);
		return (UserServerListBean)serverInfo.get(connectString);		
	}
	
	
	/**
	 * Supply the user name and password or token for the connection beans 
	 */
	public void updateUserConnect(final ConnectionInfoBean connInfo)
	{
		logger.entering();
		if (connInfo == null)
		{
			logger.warningExit("CONN002", null);
			throw new ExceptionAdapter(new ConnectionException("CONN002", null));
		}
		
		final String[] connStrings = connInfo.getConnectString();
		// At least two elements are needed: element 0 is the server type and element 1 is the
		// server name.
		if (connStrings == null || connStrings.length < 2)
		{
			logger.warningExit("CONN002", null);
			throw new ExceptionAdapter(new ConnectionException("CONN002", null));
		}
		UserServerListBean usl;
		// For the first type tested, credentials come from the user's server-list entry for
		// element 1. Example: for {type, "srv1"}, if the "srv1" entry is external and its user
		// name equals the session user's name ignoring case, the session name and token are set;
		// otherwise the entry's stored name and password are set. With no entry, connInfo is left
		// unchanged.
		if (connStrings[0].equalsIgnoreCase("Essbase"))
		{
			usl = (UserServerListBean)this.getUserMgr().getUserServerList(this.user).get(connStrings[1]);
			if (usl != null)
			{
				if (usl.isExternal()
					&& this.user.getName().equalsIgnoreCase(usl.getUserName()))
				{
					connInfo.setUserName(this.user.getName());
					connInfo.setToken(this.user.getToken());
				}
				else
				{
					connInfo.setUserName(usl.getUserName());
					connInfo.setPassword(usl.getPassword());
				}
			}
		}
		else if (connStrings[0].equalsIgnoreCase("Planning"))
		{
			connInfo.setUserName(this.user.getName());
			connInfo.setToken(this.user.getToken());
		}
		logger.exiting();
	}
	
	/**
	 * Only clears references and does not call logout. A manager getter called afterwards builds a
	 * new client with a null user.
	 */
	public void dispose()
	{
		user = null;
		userMgr = null;
		groupMgr = null;
		roleMgr = null;
		varMgr = null;
		macroMgr = null;
		projMgr = null;
		ruleMgr = null;
		seqMgr = null;
		acMgr = null;
		adminMgr = null;
		languageManagers = null;
		executionManagers = null;
		metadataManagers = null;
		bean = null;
		cmdReq = null;
		hbrSession = null;
	}
}
