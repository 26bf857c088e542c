/*
 * Implements the server side of the admin operations. Most calls pass straight to a
 * DBAdminManager, and the methods that catch failures log them and rethrow them as CoreException
 * wrapped in ExceptionAdapter. Configuration goes out through getConfigProps with its passwords
 * blanked. It comes back through saveConfig, which restores the stored passwords and then archives
 * and rewrites the server config file. Migration parses exported XML into parallel vectors of
 * beans and links. migrateBR then hands them to the database layer, while importXML loads them
 * into per-pool caches.
 */
package com.brinera.hbr.core;

import com.brinera.css.CSSException;
import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.MacroMacroLinkBean;
import com.brinera.hbr.beans.MacroVarLinkBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.ProjectItemLinkBean;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.SeqPromptBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemLinkBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.cache.impl.LocationsCache;
import com.brinera.hbr.cache.impl.MacroBeansCache;
import com.brinera.hbr.cache.impl.MacroMacroLinkCache;
import com.brinera.hbr.cache.impl.MacroVariableLinkCache;
import com.brinera.hbr.cache.impl.ProjectBeansCache;
import com.brinera.hbr.cache.impl.ProjectObjectLinkCache;
import com.brinera.hbr.cache.impl.RuleBeansCache;
import com.brinera.hbr.cache.impl.RuleMacroLinkCache;
import com.brinera.hbr.cache.impl.RuleSeqLinkCache;
import com.brinera.hbr.cache.impl.RuleVarLinkCache;
import com.brinera.hbr.cache.impl.SequenceBeansCache;
import com.brinera.hbr.cache.impl.SequencePromptCache;
import com.brinera.hbr.cache.impl.UserGrpObjLinkCache;
import com.brinera.hbr.cache.impl.VariableBeansCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.FileUtils;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.PropertyUtil;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.db.DBAdminManager;
import com.brinera.hbr.db.DBConfig;
import com.brinera.hbr.db.DBLocation;
import com.brinera.hbr.db.DBMacroMacroLink;
import com.brinera.hbr.db.DBMacroVarLink;
import com.brinera.hbr.db.DBProjectObjectLink;
import com.brinera.hbr.db.DBRuleSeqLink;
import com.brinera.hbr.db.DBSeqPrompt;
import com.brinera.hbr.db.DBUserGrpObjLink;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.registry.RegistryManager;
import com.brinera.hbr.security.HBRIdentityMigrator;
import com.brinera.hbr.upgrade.ConnectionInfoUpgrade;
import com.brinera.hbr.xml.XMLManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class AdminManagerServer implements com.brinera.hbr.core.AdminManager
{

	private static final HBRLogger logger = HBRLogger.getLogger(AdminManagerServer.class.getName());
	/**
	 * Database-side delegate created once per instance; testing, schema creation, migration,
	 * export and connection calls all go through it.
	 */
	private DBAdminManager adminMgr = null;
	/**
	 * Created in the constructor; its configuration is only read when the server is not offline.
	 */
	private DBConfig dbConfig = null;

	private ConnectionInfoUpgrade connInfoUpgrade = new ConnectionInfoUpgrade();

	public AdminManagerServer()
	{
		adminMgr = new DBAdminManager();
		try
		{
			dbConfig = new DBConfig();
			// In offline mode the config object exists but no configuration is read into it.
			if (!ConfigurationManager.isOffline())
				dbConfig.readConfig();

		} catch (Throwable t)
		{
			// Throwable is caught, so errors as well as exceptions are logged and rethrown
			// unchecked as CORE304, and a server that cannot read its configuration fails at
			// construction.
			logger.severeStackExit("CORE304", null, "COMM001", t);
			throw new ExceptionAdapter(new CoreException("CORE304", null, ExceptionSeverity.SEVERE, t));
		}

	}

	/**
	 * Passes the admin bean to the database layer and returns its response text; any exception
	 * becomes an unchecked CORE158.
	 */
	public String testConnection(AdminBean fromCache)
	{
		logger.entering();
		String response;
		try
		{
			response = adminMgr.testConnection(fromCache);
		} catch (Exception e)
		{
			logger.severeStackExit("CORE158", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE158", null, ExceptionSeverity.SEVERE, e));
		}
		logger.exiting();
		return response;
	}

	/**
	 * Unlike testConnection this catches Throwable, so errors raised while creating the schema are
	 * also reported, as CORE159.
	 */
	public String createSchema(AdminBean fromCache)
	{
		logger.entering();
		String response;
		try
		{
			response = adminMgr.createSchema(fromCache);
		} catch (Throwable t)
		{
			logger.severeStackExit("CORE159", null, "COMM001", t);
			throw new ExceptionAdapter(new CoreException("CORE159", null, ExceptionSeverity.SEVERE, t));
		}
		logger.exiting();
		return response;

	}

	/**
	 * Synchronized on this instance, so two saves through it cannot interleave the archive, the
	 * file rewrite and the registry update.
	 */
	public synchronized String saveConfig(PropertiesBean in)
	{
		logger.entering();
		String response = "";
		try
		{
			// Converts the bean into Properties; the password fix-ups below then edit this copy
			// before anything is written.
			Properties props = Util.getProps(in);
			// The EDS password is always taken from the current server properties (or dropped when
			// they hold none), overriding whatever the bean holds. getConfigProps hands out blank
			// password values, so a bean read there and saved back would otherwise write an empty value.
			String edsPassword = ConfigurationManager.getServerConfigProps().getProperty("EDS_Password");
			if (edsPassword != null)
				props.setProperty("EDS_Password", edsPassword);
			else
				props.remove("EDS_Password");
			// A blank database password is taken from the current server properties as well.
			String dbPassword = ConfigurationManager.getServerConfigProps().getProperty("HBR.password");
			// Example: a bean with HBR.password set to an empty string keeps the stored password,
			// a non-empty value replaces it, and a bean without the key leaves it absent, since
			// getProperty then returns null.
			if ("".equals(props.getProperty("HBR.password")) && dbPassword != null)
				props.setProperty("HBR.password", dbPassword);
			// The server config file under HBR_HOME is archived, then its keys are rewritten.
			String pathName = System.getProperty("HBR_HOME") + ConfigurationManager.fileSeparator + ConfigurationManager.serverConfigFile;
			PropertyUtil.updateSavePropFile(FileUtils.archive(pathName), pathName, props);
			// The in-memory registry copy is only updated after the file write returns; a failure
			// in the write skips it and surfaces as CORE162.
			RegistryManager.updateServerProperties(props);
			// The success message is looked up in the server's default locale, not the caller's.
			response = ConfigurationManager.getResource("CORE161", Locale.getDefault());
		} catch (Exception e)
		{
			logger.severeStackExit("CORE162", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE162", null, ExceptionSeverity.SEVERE, e));
		}
		logger.exiting();
		return response;
	}

	/**
	 * Hands the server properties out with both password values blanked, so this call returns no
	 * passwords; saveConfig refills them on the way back.
	 */
	public PropertiesBean getConfigProps()
	{
		return Util.getConfigProps(createCloneOfServerProperties(ConfigurationManager.getServerConfigProps()));
	}

	// Copies the properties, blanking out the password values
	private Properties createCloneOfServerProperties(Properties props)
	{
		Properties newProps = new Properties();
		Enumeration enu = null;
		String name = null;
		String value = null;
		// A null source yields an empty Properties rather than an exception.
		if (props != null)
		{
			// propertyNames also walks the source's default properties, so inherited keys land as
			// plain entries in the copy.
			enu = props.propertyNames();
			while (enu.hasMoreElements())
			{
				name = (String) enu.nextElement();
				value = "";
				// Password keys are kept with empty values rather than removed, so the copy has
				// the same key set as the source.
				if (!(name.equals("HBR.password") || name.equals("EDS_Password")))
					value = props.getProperty(name);
				newProps.setProperty(name, value);
			}
		}
		return newProps;
	}

	/**
	 * Convenience overload that leaves repository names as they are in the XML.
	 */
	public String migrateBR(AdminBean fromServer, String xmlStream)
	{
		return migrateBR(fromServer, xmlStream, null);
	}

	/**
	 * Parses an XML export, optionally renames its repositories, and migrates the objects through
	 * the database layer, returning the status text it produces.
	 */
	public String migrateBR(AdminBean fromServer, String xmlStream, String[] repositoryNames)
	{
		logger.entering();
		StringBuffer migrationStatus = new StringBuffer();
		DBUsers dbUsers = null;
		UserBean user = null;
		boolean isRepoNamesChange = false;
		// The caller's user is captured before the try block; the finally block sets it back on
		// the thread's session, so the session ends with the same user on success or failure.
		user = (SessionManager.getInstance().getSession(Thread.currentThread())).getUserBean();
		try
		{
			dbUsers = new DBUsers();
			(SessionManager.getInstance().getSession(Thread.currentThread())).setUser(user);
			XMLManager xmlManager = new XMLManager();
			Vector Rules = new Vector();
			Vector Macros = new Vector();
			Vector Variables = new Vector();
			Vector RuleMacro = new Vector();
			Vector RuleVar = new Vector();
			Vector MacroMacro = new Vector();
			Vector MacroVar = new Vector();
			Vector Sequences = new Vector();
			Vector SeqItems = new Vector();
			Vector Projects = new Vector();
			Vector ProjectItems = new Vector();
			Vector SeqPrompts = new Vector();
			Vector accessFilter = new Vector();
			Vector locations = new Vector();
			// The parser fills these vectors in place; they are converted to typed arrays only
			// when the database call is made.
			xmlManager.importXML(xmlStream, Rules, Macros, Variables, RuleMacro, RuleVar, MacroMacro, MacroVar, Sequences, SeqItems, SeqPrompts, Projects, ProjectItems, accessFilter, locations);

			// Renaming touches rules, locations, macros and variables only; sequences, projects
			// and the link vectors are passed on unchanged, and the flag tells the database layer
			// that names were replaced.
			if (repositoryNames != null)
			{
				Util.replaceMetaDataRepo(Rules, repositoryNames);
				Util.replaceMetaDataRepo(locations, repositoryNames);
				Util.replaceMetaDataRepo(Macros, repositoryNames);
				Util.replaceMetaDataRepo(Variables, repositoryNames);
				isRepoNamesChange = true;
			}
			String dbServerName = fromServer.getDbServerName();
			// When the source bean names a database server, migration runs against the pool
			// derived from that bean's connection properties; a null or empty name takes the other
			// database-layer overload.
			if ((dbServerName != null) && (dbServerName.length() != 0))
			{
				Properties dbProps = DBAdminManager.getConfigProps(fromServer);
				String dbId = ConfigurationManager.getPoolName(dbProps);
				migrationStatus.append(adminMgr.migrateBR(dbId, fromServer, (RuleBean[]) Rules.toArray(new RuleBean[0]), (MacroBean[]) Macros.toArray(new MacroBean[0]), (VariableBean[]) Variables.toArray(new VariableBean[0]), (RuleMacroLinkBean[]) RuleMacro.toArray(new RuleMacroLinkBean[0]), (RuleVariableLinkBean[]) RuleVar.toArray(new RuleVariableLinkBean[0]), (MacroMacroLinkBean[]) MacroMacro.toArray(new MacroMacroLinkBean[0]), (MacroVarLinkBean[]) MacroVar.toArray(new MacroVarLinkBean[0]), (SequenceBean[]) Sequences.toArray(new SequenceBean[0]), (SequenceItemLinkBean[]) SeqItems.toArray(new SequenceItemLinkBean[0]), (SeqPromptBean[]) SeqPrompts.toArray(new SeqPromptBean[0]), (ProjectBean[]) Projects.toArray(new ProjectBean[0]), (ProjectItemLinkBean[]) ProjectItems.toArray(new ProjectItemLinkBean[0]), (UserObjAccessFilter[]) accessFilter.toArray(new UserObjAccessFilter[0]), (LocationBean[]) locations.toArray(new LocationBean[0]), true, isRepoNamesChange));
			} else
			{
				migrationStatus.append(adminMgr.migrateBR((RuleBean[]) Rules.toArray(new RuleBean[0]), (MacroBean[]) Macros.toArray(new MacroBean[0]), (VariableBean[]) Variables.toArray(new VariableBean[0]), (RuleMacroLinkBean[]) RuleMacro.toArray(new RuleMacroLinkBean[0]), (RuleVariableLinkBean[]) RuleVar.toArray(new RuleVariableLinkBean[0]), (MacroMacroLinkBean[]) MacroMacro.toArray(new MacroMacroLinkBean[0]), (MacroVarLinkBean[]) MacroVar.toArray(new MacroVarLinkBean[0]), (SequenceBean[]) Sequences.toArray(new SequenceBean[0]), (SequenceItemLinkBean[]) SeqItems.toArray(new SequenceItemLinkBean[0]), (SeqPromptBean[]) SeqPrompts.toArray(new SeqPromptBean[0]), (ProjectBean[]) Projects.toArray(new ProjectBean[0]), (ProjectItemLinkBean[]) ProjectItems.toArray(new ProjectItemLinkBean[0]), (UserObjAccessFilter[]) accessFilter.toArray(new UserObjAccessFilter[0]), (LocationBean[]) locations.toArray(new LocationBean[0]), true, isRepoNamesChange));
			}
		} catch (Exception e)
		{
			logger.severeStackExit("CORE218", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE218", null, ExceptionSeverity.SEVERE, e));
		} finally
		{
			(SessionManager.getInstance().getSession(Thread.currentThread())).setUser(user);
		}
		logger.exiting();
		return migrationStatus.toString();
	}

	/**
	 * Loads an exported XML file straight into the in-memory caches of a pool named after the file
	 * path.
	 */
	public void importXML(String filePath)
	{
		logger.entering();
		try
		{
			// The pool key is the path upper-cased, so c:/data/x.xml becomes C:/DATA/X.XML and
			// paths that differ only in case share one cache set.
			String pool = filePath.toUpperCase();
			// An existing cache is only replaced when running offline
			if (CacheManager.existsCacheForPool(pool))
			{
				if (!CacheManager.isOffline())
				{
					// Online, an already-loaded pool is left untouched and the file is never read;
					// the finally block still logs the exit.
					return;
				}
				// Offline, the pool's old caches are dropped before the new ones are loaded.
				CacheManager.removeCaches(pool);
			}
			XMLManager xmlManager = new XMLManager();
			Vector Rules = new Vector();
			Vector Macros = new Vector();
			Vector Variables = new Vector();
			Vector RuleMacro = new Vector();
			Vector RuleVar = new Vector();
			Vector MacroMacro = new Vector();
			Vector MacroVar = new Vector();
			Vector Sequences = new Vector();
			Vector SeqItems = new Vector();
			Vector Projects = new Vector();
			Vector ProjectItems = new Vector();
			Vector SeqPrompts = new Vector();
			Vector accessFilter = new Vector();
			Vector locations = new Vector();
			xmlManager.importXMLFromFile(filePath, Rules, Macros, Variables, RuleMacro, RuleVar, MacroMacro, MacroVar, Sequences, SeqItems, SeqPrompts, Projects, ProjectItems, accessFilter, locations);
			// Each vector becomes a typed array; an element of another type would raise
			// ArrayStoreException here, reported as CORE218.
			RuleBean[] ruleBeans = (RuleBean[]) Rules.toArray(new RuleBean[0]);
			MacroBean[] macBeans = (MacroBean[]) Macros.toArray(new MacroBean[0]);
			VariableBean[] varBeans = (VariableBean[]) Variables.toArray(new VariableBean[0]);
			RuleMacroLinkBean[] rmb = (RuleMacroLinkBean[]) RuleMacro.toArray(new RuleMacroLinkBean[0]);
			RuleVariableLinkBean[] rvb = (RuleVariableLinkBean[]) RuleVar.toArray(new RuleVariableLinkBean[0]);
			MacroMacroLinkBean[] mmb = (MacroMacroLinkBean[]) MacroMacro.toArray(new MacroMacroLinkBean[0]);
			MacroVarLinkBean[] mvb = (MacroVarLinkBean[]) MacroVar.toArray(new MacroVarLinkBean[0]);
			SequenceBean[] seqbeans = (SequenceBean[]) Sequences.toArray(new SequenceBean[0]);
			SequenceItemLinkBean[] sib = (SequenceItemLinkBean[]) SeqItems.toArray(new SequenceItemLinkBean[0]);
			SeqPromptBean[] spb = (SeqPromptBean[]) SeqPrompts.toArray(new SeqPromptBean[0]);
			ProjectBean[] prjbeans = (ProjectBean[]) Projects.toArray(new ProjectBean[0]);
			ProjectItemLinkBean[] prjil = (ProjectItemLinkBean[]) ProjectItems.toArray(new ProjectItemLinkBean[0]);
			LocationBean[] locationBeans = (LocationBean[]) locations.toArray(new LocationBean[0]);

			// Beans go into their caches directly, while the link beans below are first rebuilt as
			// DB link objects tagged with the pool name.
			RuleBeansCache.getCache(pool).loadCache(ruleBeans);
			MacroBeansCache.getCache(pool).loadCache(macBeans);
			VariableBeansCache.getCache(pool).loadCache(varBeans);
			SequenceBeansCache.getCache(pool).loadCache(seqbeans);
			RuleMacroLinkCache.getCache(pool).loadCache(rmb);
			RuleVarLinkCache.getCache(pool).loadCache(rvb);

			MacroMacroLinkCache mmc = MacroMacroLinkCache.getCache(pool);
			DBMacroMacroLink[] dbMMItems = new DBMacroMacroLink[mmb.length];
			for (int i = 0; i < mmb.length; i++)
			{
				dbMMItems[i] = new DBMacroMacroLink(pool, mmb[i].getParentMacroID(), mmb[i].getChildMacroID());
			}
			mmc.loadCache(dbMMItems);

			MacroVariableLinkCache mvc = MacroVariableLinkCache.getCache(pool);
			DBMacroVarLink[] dbmvItems = new DBMacroVarLink[mvb.length];
			for (int i = 0; i < mvb.length; i++)
			{
				dbmvItems[i] = new DBMacroVarLink(pool, mvb[i].getMacroID(), mvb[i].getVariableID());
			}
			mvc.loadCache(dbmvItems);

			RuleSeqLinkCache rslc = RuleSeqLinkCache.getCache(pool);
			DBRuleSeqLink[] rsItems;
			if (sib != null)
			{
				rsItems = new DBRuleSeqLink[sib.length];
				for (int i = 0; i < sib.length; i++)
				{
					// Each sequence item becomes a rule-sequence link carrying its element id,
					// sequence id, position within the sequence and rule flag.
					rsItems[i] = new DBRuleSeqLink(pool, sib[i].getElementID(), sib[i].getSequenceID(), sib[i].getSequenceIndex(), sib[i].isRule());
				}
				rslc.loadCache(rsItems);
			} else
			{
				rsItems = new DBRuleSeqLink[0];
				rslc.loadCache(rsItems);
			}

			SequencePromptCache spc = SequencePromptCache.getCache(pool);
			DBSeqPrompt[] dbspItems = new DBSeqPrompt[spb.length];
			for (int i = 0; i < spb.length; i++)
			{
				dbspItems[i] = new DBSeqPrompt(pool, spb[i].getSeqId(), spb[i].getSeqIndex(), spb[i].getRuleId(), spb[i].getVarId(), spb[i].isPrompt(), spb[i].getValue());
			}
			spc.loadCache(dbspItems);

			LocationsCache lc = LocationsCache.getCache(pool);
			if (locationBeans != null)
			{
				DBLocation[] dbLocations = new DBLocation[locationBeans.length];
				for (int i = 0; i < locationBeans.length; i++)
				{
					dbLocations[i] = new DBLocation(pool, locationBeans[i].getLocation(), locationBeans[i].getLocationSegments(), locationBeans[i].getLocID());
				}
				lc.loadCache(dbLocations);
			} else
			{
				DBLocation[] dbLocations = new DBLocation[0];
				lc.loadCache(dbLocations);
			}

			UserObjAccessFilter[] accessFilterArray = (UserObjAccessFilter[]) accessFilter.toArray(new UserObjAccessFilter[0]);
			UserGrpObjLinkCache ugolc = UserGrpObjLinkCache.getCache(pool);
			if (ugolc != null)
			{
				DBUserGrpObjLink[] dbugo = new DBUserGrpObjLink[accessFilterArray.length];
				for (int i = 0; i < accessFilterArray.length; i++)
				{
					// Numeric group type, object type and task ids from the XML are mapped to
					// typed values through RepoObjTypes and HBRTasks before caching.
					dbugo[i] =
						new DBUserGrpObjLink(
							pool,
							accessFilterArray[i].getUserGroupID(),
							RepoObjTypes.getRepositoryType(accessFilterArray[i].getUserGroupTypeID()),
							accessFilterArray[i].getObjectID(),
							RepoObjTypes.getRepositoryType(accessFilterArray[i].getObjectTypeID()),
							accessFilterArray[i].getLocationID(),
							HBRTasks.getTask(accessFilterArray[i].getTaskID()));
				}
				ugolc.loadCache(dbugo);
			} else
			{
				DBUserGrpObjLink[] dbugo = new DBUserGrpObjLink[0];
				ugolc.loadCache(dbugo);
			}

			ProjectBeansCache prjbc = ProjectBeansCache.getCache(pool);
			prjbc.loadCache(prjbeans);

			ProjectObjectLinkCache polc = ProjectObjectLinkCache.getCache(pool);
			DBProjectObjectLink[] dbpol = new DBProjectObjectLink[prjil.length];
			for (int i = 0; i < prjil.length; i++)
			{
				// Project item object types go through the same id-to-type mapping as the access
				// filters.
				dbpol[i] = new DBProjectObjectLink(pool, prjil[i].getProjectID(), prjil[i].getObjectID(), RepoObjTypes.getRepositoryType(prjil[i].getObjectTypeID()));
			}
			polc.loadCache(dbpol);
			// Cleared last, once every cache for the pool is loaded, so access data computed
			// before the import is not reused.
			SessionManager.clearAccessHashes();
		} catch (Exception e)
		{
			logger.severeStackExit("CORE218", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE218", null, ExceptionSeverity.SEVERE, e));
		} finally
		{
			// Exit is logged here on every path, including the early return; testConnection,
			// createSchema, saveConfig and migrateBR log it only on success.
			logger.exiting();
		}
	}

	/* MIGRATION RELATED METHODS */

	//-----------------------------------------------------------------------------------------------------------------

	public String exportRepo(AdminBean refBean)
	{
		// Connects to the repositories to get their object list, then exports that list as XML.
		RepositoryListBean metaList = adminMgr.connectToRepos(refBean);
		return adminMgr.getExportXML(refBean, metaList);
	}

	/**
	 * Exports only the given launchable objects, without calling connectToRepos first.
	 */
	public String exportRepo(AdminBean refBean, ArrayList launchObjs)
	{
		return adminMgr.getLaunchableObjsXML(refBean, launchObjs);
	}
	/**
	 * This and the pass-throughs below do no logging or exception wrapping, so exceptions from the
	 * database layer reach the caller unchanged.
	 */
	public RepositoryListBean connectToRepos(AdminBean refBean)
	{
		return adminMgr.connectToRepos(refBean);
	}

	public RepositoryListBean getDependencies(AdminBean refBean, RepositoryListBean inRepoList)
	{
		return adminMgr.getDependencies(refBean, inRepoList);
	}

	public RepositoryListBean getMore(AdminBean refBean, RepositoryListBean inRepoList)
	{
		return adminMgr.getMore(refBean, inRepoList);
	}

	public String migrate(AdminBean refBean, RepositoryListBean metaData)
	{
		return adminMgr.migrate(refBean, metaData);
	}

	public void disposeConnection(AdminBean refBean)
	{
		adminMgr.disposeConnection(refBean);
	}

	/**
	 * Same as the three-argument form with toFile set to false.
	 */
	public String getExportXML(AdminBean refBean, RepositoryListBean metaData)
	{
		return getExportXML(refBean, metaData, false);
	}

	public String getExportXML(AdminBean refBean, RepositoryListBean metaData, boolean toFile)
	{
		return adminMgr.getExportXML(refBean, metaData, toFile);
	}

	public String getAppName()
	{
		return ConfigurationManager.getHBRAppName();
	}

	/**
	 * A CSSException from building the migrator is printed, logged and rethrown as a warning-level
	 * CORE381; exceptions from migrateIdentities itself propagate unwrapped.
	 */
	public String migrateIdentities()
	{
		HBRIdentityMigrator hbrIdM = null;
		try
		{
			hbrIdM = new HBRIdentityMigrator();
		} catch (CSSException e)
		{
			e.printStackTrace();
			logger.warningStackExit("CORE381", null, "COMM001", e);
			throw new ExceptionAdapter(new CoreException("CORE381", null, ExceptionSeverity.WARNING, e));
		}
		return hbrIdM.migrateIdentities();
	}

	public Set getDistinctSvrNames(String pool)
	{
		// The shared upgrader's collected names are cleared before each query, so the returned set
		// reflects only this call's pool.
		connInfoUpgrade.clearSvrNames();
		return connInfoUpgrade.getDistinctServerNames(pool);

	}

	public boolean updateServerNames(String pool, Set newBrNames, Set newLWANames)
	{
		// Uses a fresh upgrader, so it shares no collected state with getDistinctSvrNames.
		return new ConnectionInfoUpgrade().updateServerNames(pool, newBrNames, newLWANames);

	}

	public Set getAllLWA()
	{
		return RegistryManager.getAvailableLWA().keySet();
	}

	public Set getValidPlanningSvrNames()
	{
		return null;

	}

	/** Saves a sample configuration; used for manual testing **/
	public static void main(String[] args)
	{
		// Server configuration must be initialized before the constructor, which reads it unless
		// offline.
		ConfigurationManager.initServer(false);
		AdminManager sm = null;
		sm = new AdminManagerServer();
		PropertiesBean bean = new PropertiesBean();
		String[] propNames = new String[6];
		String[] propValues = new String[6];
		propNames[0] = "HBR.dbtype";
		propValues[0] = (new Integer(1)).toString();
		propNames[1] = "HBR.url";
		propValues[1] = "jdbc:hyperion:sqlserver://dbhost.example:1433";
		propNames[2] = "HBR.driverclass";
		propValues[2] = ConfigurationManager.SQLServerDriver;
		propNames[3] = "HBR.user";
		propValues[3] = "sa";

		propNames[4] = "HBR.password";
		propValues[4] = "password";

		propNames[5] = "HBR.catalog";
		propValues[5] = "HBR";

		bean.setPropNames(propNames);
		bean.setPropValues(propValues);
		// Follows the normal save path: HBR.password is non-empty here, so it is written as given,
		// while EDS_Password is replaced from the current server properties.
		sm.saveConfig(bean);

	}
}
