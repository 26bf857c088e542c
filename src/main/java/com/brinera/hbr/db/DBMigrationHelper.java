/*
 * Reads rules, macros, variables, sequences and projects from one repository connection pool and
 * gathers them for migration or export. The constructor picks the pool, checks the repository
 * version and builds one manager per object kind on that pool. getDependencies walks rules,
 * macros, sequences and projects recursively, filling the inherited id-keyed hashes plus
 * varLinkHash and macLinkHash, and returns the expanded selection. migrate and getExportXML load
 * full beans, derive link arrays limited to the selected objects, gather access rows and their
 * locations, and hand everything to adminMgr.migrateBR, XMLManager or HBRMigrator. Each entry
 * point first clears the shared hashes and link arrays, so one call's working state replaces the
 * previous one's on this instance.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.MacroMacroLinkBean;
import com.brinera.hbr.beans.MacroVarLinkBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.ProjectItemLinkBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.SeqPromptBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.SequenceItemLinkBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.AccessControlManagerServer;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.MacroManagerServer;
import com.brinera.hbr.core.ProjectManagerServer;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleManagerServer;
import com.brinera.hbr.core.SequenceManagerServer;
import com.brinera.hbr.core.VariableManagerServer;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.migrate.HBRFixResolver;
import com.brinera.hbr.migrate.HBRMigrateBeanInfo;
import com.brinera.hbr.migrate.HBRMigrator;
import com.brinera.hbr.xml.XMLManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Priority;

public class DBMigrationHelper extends MigrationHelper {

	private RuleManagerServer ruleMgr;
	private SequenceManagerServer seqMgr;
	private VariableManagerServer varMgr;
	private MacroManagerServer macroMgr;
	private ProjectManagerServer projMgr;
	private AccessControlManagerServer accMgr;
	private DBLocationTable dbLocTable;

	private String poolName;
	/**
	 * Variables met while walking dependencies, keyed by Integer id; only variables whose rule ID
	 * is 0 are added, and getDependencies merges them into varHash at the end.
	 */
	private Hashtable varLinkHash = new Hashtable();
	/**
	 * Macros reached through rules or other macros, keyed by Integer id; getDependencies merges
	 * them into macroHash at the end.
	 */
	private Hashtable macLinkHash = new Hashtable();

	/**
	 * Link and child arrays for the current migrate or export call; buildLinkArrays fills them and
	 * clearOtherHashes sets them back to null.
	 */
	private RuleMacroLinkBean[] ruleMacLinks = null;
	private RuleVariableLinkBean[] ruleVarLinks = null;
	private SequenceItemLinkBean[] seqItems = null;
	private VariableLaunchValue[] vlvSeqPrompts = null;
	private VariableBean[] vars = null;
	private MacroMacroLinkBean[] macMacLinks = null;
	private MacroVarLinkBean[] macVarLinks = null;
	private ProjectItemLinkBean[] projLinks = null;
	private SeqPromptBean[] seqPrompts = null;
	/**
	 * Task id stamped on every access filter built by makeUOAF.
	 */
	private final int launchTaskId = HBRTasks.LAUNCH_TASK.getID();

	private static final HBRLogger logger = HBRLogger.getLogger(DBMigrationHelper.class
		.getName());

	/**
	 * A dbType of 0 uses the configured default pool; any other value derives a pool name from the
	 * bean's configuration properties, creates the repository for it and reads its configuration
	 * before anything else uses the pool.
	 */
	public DBMigrationHelper(AdminBean bean, DBAdminManager adminMgr) {
		super(bean, adminMgr);
		try {
			Properties props = null;
			if (bean.getDbType() == 0) {
				// the default repository uses the default pool name
				poolName = ConfigurationManager.getDefaultPoolName();
			} else {
				try {
					props = DBAdminManager.getConfigProps(bean);
					logger.logInfoMsg(Priority.DEBUG, "Properties: "
						+ props.toString());

					// generate the pool name
					poolName = ConfigurationManager.getPoolName(props);

					// The repository and its configuration must exist before the managers below
					// are built on poolName.
					RepositoryManager.createRepository(poolName, props);
					DBConfig dbConfig = new DBConfig(poolName);
					dbConfig.readConfig();
				}
				catch (DatabaseException e) {
					logger.severe("DB110", null);
					throw new ExceptionAdapter(new DatabaseException("DB110",
						new String[] { bean.getDbName() },
						ExceptionSeverity.SEVERE, e));
				}
				catch (ConfigurationException e) {
					logger.severe("DB110", null);
					throw new ExceptionAdapter(new DatabaseException("DB110",
						new String[] { bean.getDbName() },
						ExceptionSeverity.SEVERE, e));
				}
				catch (Exception e) {
					logger.severe("DB110", null);
					throw new ExceptionAdapter(new DatabaseException("DB110",
						new String[] { bean.getDbName() },
						ExceptionSeverity.SEVERE, e));
				}
			}

			// Example: if HBRDBVersion were 5 and the repository reports 4, the check passes only
			// when "4" is marked compatible; a reported version of 5 or more always passes.
			int currentVersion = DBConfig.getVersion();

			/*
			* reject a repository older than the current version unless its
			* version is marked as compatible
			*/
			if ((currentVersion < DBConfig.HBRDBVersion)
				&& DBConfig.isCompatible(String.valueOf(currentVersion)) == false) {
				logger.warning("DB112", null);
				logger.exiting();
				// This exception is caught by the outer catch at the end of the constructor and
				// surfaces as a DB110 DatabaseException.
				throw new ConfigurationException("DB112", null);
			}

			// All six managers share poolName, so every later query in this class goes to the same
			// repository.
			ruleMgr = new RuleManagerServer(poolName);
			seqMgr = new SequenceManagerServer(poolName);
			varMgr = new VariableManagerServer(poolName);
			macroMgr = new MacroManagerServer(poolName);
			projMgr = new ProjectManagerServer(poolName);
			accMgr = new AccessControlManagerServer(poolName);

			try {
				// The location table backs addToLocHash; any of the three failures here is
				// reported as CORE175.
				dbLocTable = new DBLocationTable(poolName);
			}
			catch (ConfigurationException e) {
				logger.severe("CORE175", null);
				throw new ExceptionAdapter(new CoreException("CORE175", null,
					ExceptionSeverity.SEVERE, e));

			}
			catch (DatabaseException e) {
				logger.severe("CORE175", null);
				throw new ExceptionAdapter(new CoreException("CORE175", null,
					ExceptionSeverity.SEVERE, e));

			}
			catch (ConnectionException e) {
				logger.severe("CORE175", null);
				throw new ExceptionAdapter(new CoreException("CORE175", null,
					ExceptionSeverity.SEVERE, e));

			}
		}
		catch (Throwable exe) {
			// Any throwable from the constructor, including the ExceptionAdapter instances thrown
			// above and the version rejection, is wrapped once more as DB110 with no message
			// arguments.
			throw new ExceptionAdapter(new DatabaseException("DB110", null,
				ExceptionSeverity.SEVERE, exe));
		}
	}

	@Override
	public RepositoryListBean connectToRepos() {
		// An empty FilterBean is passed to every manager, asking for core info on all objects of
		// each kind.
		FilterBean bean = new FilterBean();

		RepositoryListBean reposList = new RepositoryListBean();
		reposList.setRules(ruleMgr.getCoreInfoForRules(bean));

		reposList.setSequences(seqMgr.getCoreInfoForSequences(bean));
		// Variables come from varHash, which getGlobalVars adds to without clearing it first.
		reposList.setVariables(getGlobalVars());
		reposList.setMacros(macroMgr.getCoreInfoForMacros(bean));
		reposList.setProjects(projMgr.getCoreInfoForProjects(bean));
		return reposList;

	}

	/**
	 * Adds every global variable to the inherited varHash by id and returns core beans for
	 * everything varHash then holds, including entries left from earlier calls.
	 */
	private CoreBean[] getGlobalVars() {
		VariableBean[] globalVars = varMgr.getGlobalVariables();
		if (globalVars != null) {
			for (int i = 0; i < globalVars.length; i++) {
				varHash.put(new Integer(globalVars[i].getId()), globalVars[i]);
			}
		}
		return getCores(varHash);
	}

	@Override
	public RepositoryListBean getDependencies(RepositoryListBean listBean) {
		// Both clears run first so the result reflects only this selection; every dependency walk
		// below adds to the same hashes, and a repeated id overwrites its earlier entry.
		clearMigrateHashes();
		clearOtherHashes();

		CoreBean[] rules = listBean.getRules();
		if (rules != null) {
			for (int i = 0; i < rules.length; i++) {
				ruleHash.put(new Integer(rules[i].getId()), rules[i]);
				getRuleDependencies(rules[i].getId());
			}
		}
		CoreBean[] macros = listBean.getMacros();
		if (macros != null) {
			for (int i = 0; i < macros.length; i++) {
				macroHash.put(new Integer(macros[i].getId()), macros[i]);
				getMacroDependencies(macros[i].getId());
			}
		}
		CoreBean[] seqs = listBean.getSequences();
		if (seqs != null) {
			for (int i = 0; i < seqs.length; i++) {
				seqHash.put(new Integer(seqs[i].getId()), seqs[i]);
				getSeqDependencies(seqs[i].getId());
			}
		}
		// Projects are not hashed themselves; only their members are walked, and the input
		// projects are passed through unchanged at the end.
		CoreBean[] projs = listBean.getProjects();
		if (projs != null) {
			for (int i = 0; i < projs.length; i++) {
				getProjectDependencies(projs[i].getId());
			}
		}
		CoreBean[] vars = listBean.getVariables();
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				varHash.put(new Integer(vars[i].getId()), vars[i]);
			}
		}
		// Variables found through rules and macros join varHash after the explicit selection, so
		// for a shared id the linked bean replaces the selected one.
		if (varLinkHash.size() > 0) {
			CoreBean[] localVars = getCores(varLinkHash);
			for (int i = 0; i < localVars.length; i++) {
				varHash.put(new Integer(localVars[i].getId()), localVars[i]);
			}
		}
		if (macLinkHash.size() > 0) {
			CoreBean[] macLinks = getCores(macLinkHash);
			for (int i = 0; i < macLinks.length; i++) {
				macroHash.put(new Integer(macLinks[i].getId()), macLinks[i]);
			}
		}

		RepositoryListBean returned = new RepositoryListBean();
		returned.setRules((CoreBean[]) ruleHash.values().toArray(new CoreBean[0]));
		returned.setSequences((CoreBean[]) seqHash.values().toArray(new CoreBean[0]));
		returned.setMacros((CoreBean[]) macroHash.values().toArray(new CoreBean[0]));
		returned.setVariables((CoreBean[]) varHash.values().toArray(new CoreBean[0]));
		returned.setProjects(listBean.getProjects());
		return returned;
	}

	/**
	 * Always returns an empty list for this repository kind.
	 */
	@Override
	public RepositoryListBean getMore(RepositoryListBean listBean) {
		return new RepositoryListBean();
	}

	/**
	 * Each element of locationList is a String[] location. Every launchable rule found gets two
	 * launch access filters on the first matching access location, or 0: one for the admin user
	 * and one with group type 0 and group "0". Sequences get one admin filter at location 0.
	 */
	@Override
	public RepositoryListBean getLaunchableObjs(ArrayList locationList) {
		RepositoryListBean bean = new RepositoryListBean();
		ArrayList ruls = new ArrayList();
		ArrayList upgrades = new ArrayList();
		int segNum = 0;
		int objTypeId = RepoObjTypes.Rules.getID();
		int orgObjId = RepoObjTypes.Users.getID();
		String orgId = "admin";
		// get all launchable objects for this locations
		for (int i = 0; i < locationList.size(); i++) {
			// get the rules
			CoreBean[] rules = ruleMgr
				.getLaunchableRulesForLocation((String[]) locationList.get(i));
			// Locations with no launchable rules add no rules and no filters.
			if (rules.length > 0) {
				// list access segs for upgrades
				LocationBean[] accessSegs = accMgr.getAllLocationsWithLoc(
					null, (String[]) locationList.get(i));
				// Only the first returned location's ID is used as the access segment; when none
				// is found the segment is 0.
				if (accessSegs != null && accessSegs.length > 0) {
					segNum = accessSegs[0].getLocID();
					logger.logInfoMsg("more than one location found for "
						+ ((String[]) locationList.get(i)));
				} else
					segNum = 0;
				for (int j = 0; j < rules.length; j++) {
					ruls.add(rules[j]);
					// remember the rule id
					upgrades
						.add(makeUOAF(objTypeId, rules[j].getId(), segNum, orgObjId, orgId));
					// The second filter grants the same rule with user group type 0 and group id
					// "0".
					upgrades.add(makeUOAF(objTypeId, rules[j].getId(), segNum, 0, "0"));
				}
			}
		}
		// get the sequences
		segNum = 0;
		ArrayList seqs = new ArrayList();
		objTypeId = RepoObjTypes.Sequences.getID();
		// Sequences are fetched once for all locations, with an empty filter, and only when at
		// least one location was given.
		if (locationList.size() > 0) {
			FilterBean fBean = new FilterBean();
			CoreBean[] sequences = seqMgr.getLaunchableSequences(fBean);
			for (int j = 0; j < sequences.length; j++) {
				seqs.add(sequences[j]);
				// remember the sequence id
				upgrades.add(makeUOAF(objTypeId, sequences[j].getId(), segNum, orgObjId, orgId));
			}
		}
		bean.setRules((CoreBean[]) ruls.toArray(new CoreBean[0]));
		bean.setSequences((CoreBean[]) seqs.toArray(new CoreBean[0]));

		// getDependencies returns a new bean, so the access filters must be set after this call or
		// they would be lost.
		bean = getDependencies(bean);
		// place access data that was just record into bean
		bean.setAccessPriv((UserObjAccessFilter[]) upgrades.toArray(new UserObjAccessFilter[0]));
		return bean;
	}

	/**
	 * orgObjId is stored as the user group type and orgId as the group id; the task is always the
	 * launch task.
	 */
	private UserObjAccessFilter makeUOAF(int objTypeId, int objId,
		int accSegNum, int orgObjId, String orgId) {
		UserObjAccessFilter upgrade = new UserObjAccessFilter();
		upgrade.setObjectID(objId);
		upgrade.setLocationID(accSegNum);
		upgrade.setObjectTypeID(objTypeId);
		upgrade.setTaskID(launchTaskId);
		upgrade.setUserGroupID(orgId);
		upgrade.setUserGroupTypeID(orgObjId);
		return upgrade;
	}

	@Override
	public void disposeConnection() {
		// Only the per-call working state is dropped; the managers and the pool are not touched.
		clearMigrateHashes();
		clearOtherHashes();
	}

	/**
	 * Empties the link hashes and nulls the link arrays; buildLinkArrays recreates the arrays
	 * before any migrate or export reads them.
	 */
	private void clearOtherHashes() {
		varLinkHash.clear();
		macLinkHash.clear();
		ruleMacLinks = null;
		ruleVarLinks = null;
		seqItems = null;
		seqPrompts = null;
		vars = null;
		macMacLinks = null;
		macVarLinks = null;
		projLinks = null;
	}

	@Override
	public String migrate(RepositoryListBean listBean) {
		clearMigrateHashes();
		clearOtherHashes();

		// Order matters: buildLinkArrays fills the vars field and link arrays that migrateBR
		// receives, and getAccessFilters fills locationHash before it is read.
		RuleBean[] rules = getRules(listBean.getRules());
		MacroBean[] macros = getMacros(listBean.getMacros());
		ArrayList varlist = getVars(listBean.getVariables());
		SequenceBean[] seqs = getSeqs(listBean.getSequences());
		ProjectBean[] projs = getProjs(listBean.getProjects());
		buildLinkArrays(listBean, varlist);
		UserObjAccessFilter[] accessFilters = getAccessFilters(listBean);
		LocationBean[] locs = (LocationBean[]) locationHash.values().toArray(
			new LocationBean[0]);
		// The first two arguments are passed as null, and listBean.getInsert() is handed through
		// unchanged.
		return adminMgr.migrateBR(null, null, rules, macros,
			vars, ruleMacLinks, ruleVarLinks, macMacLinks,
			macVarLinks, seqs, seqItems, seqPrompts, projs, projLinks,
			accessFilters, locs, listBean.getInsert());
	}

	@Override
	public String getExportXML(RepositoryListBean list) {
		// Delegates with pretty printing turned off.
		return getExportXML(list, false);
	}

	@Override
	public String getExportXML(RepositoryListBean listBean, boolean prettyPrint) {
		clearMigrateHashes();
		clearOtherHashes();

		String xml = "";
		RuleBean[] rules = getRules(listBean.getRules());
		MacroBean[] macros = getMacros(listBean.getMacros());
		ArrayList varlist = getVars(listBean.getVariables());
		SequenceBean[] seqs = getSeqs(listBean.getSequences());
		ProjectBean[] projs = getProjs(listBean.getProjects());
		// Without the calc-manager flag the export is built by XMLManager from link arrays and
		// access filters; with it, HBRMigrator produces the text instead and no link arrays or
		// access filters are built.
		if (!adminBean.getAsCalcMgr()) {
			buildLinkArrays(listBean, varlist);

			UserObjAccessFilter[] accessFilters = getAccessFilters(listBean);

			LocationBean[] locs = (LocationBean[]) locationHash.values().toArray(
				new LocationBean[0]);

			XMLManager xmlMgr = new XMLManager(prettyPrint);
			try {
				xml = xmlMgr.getXMLAsString(xmlMgr.exportXML(rules,
					macros, vars, seqs, projs, ruleMacLinks,
					ruleVarLinks, macMacLinks, macVarLinks, seqItems,
					seqPrompts, projLinks, accessFilters, locs));
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.warning("CORE244", null);
				throw new ExceptionAdapter(new CoreException("CORE244", null,
					ExceptionSeverity.WARNING, e));
			}
		} else {
			try {
				HBRMigrator migrator = null;

				// default app and plan
				String app = "defApp", plan = "defPlan";
				// The defaults are replaced from the connect string before the migrator exists; if
				// the connect string has fewer than four elements, this block fails and the export
				// ends with CORE244.
				try {
					// take app and plan (elements 2 and 3 of the connect string) from the
					// connection, before the migrator is built with them
					String[] connectString = adminBean.getConnectInfo().getConnectString();
					app = connectString[2];
					plan = connectString[3];

					migrator = new HBRMigrator(app, plan, Locale.getDefault());

					ConnectionInfoBean connBean = adminBean.getConnectInfo();
					// The password is decrypted in the connection bean before initNoPlanning
					// receives it.
					Util.decryptPassword(new ConnectionInfoBean[] { connBean });

					migrator.initNoPlanning(connBean, new HBRFixResolver(
						connBean));
				}
				catch (Throwable e) {
					e.printStackTrace();
					// Wrapping as Exception lets the outer catch report every failure here as
					// CORE244.
					throw new Exception(e);
				}

				// go and add individual objects
				migrator.migrateGlobalVariables(getVarsArray(listBean.getVariables()));
				migrator.migrateMacros(macros);

				// Rules and sequences target the connect string's app and plan, and
				// makeMigrateBeans sets them to deploy to all plan types.
				migrator.migrateRules(makeMigrateBeans(rules, app, plan));
				migrator.migrateSequences(makeMigrateBeans(seqs, app, plan));
				migrator.migrateProjects(migrator.getProjectsForMigrating(projs));

				StringWriter sw = new StringWriter();
				migrator.export(sw);
				xml = sw.toString();
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.warning("CORE244", null);
				throw new ExceptionAdapter(new CoreException("CORE244", null,
					ExceptionSeverity.WARNING, e));
			}
		}

		return xml;
	}

	/**
	 * Reloads each selected variable by id; a null selection gives an empty array so the migrator
	 * always receives an array.
	 */
	private VariableBean[] getVarsArray(CoreBean[] beans) {
		VariableBean[] vBeans = null;
		if (beans != null) {
			vBeans = new VariableBean[beans.length];
			for (int i = 0; i < vBeans.length; i++) {
				vBeans[i] = varMgr.getVariableForBrowsing(beans[i].getId());
			}
		}
		else {
			vBeans = new VariableBean[0];
		}
		return vBeans;
	}

	/**
	 * beans must not be null; callers pass arrays from getRules or getSeqs, which return empty
	 * arrays for null input. Each wrapper targets appName and planName and deploys to plan type
	 * "all".
	 */
	private HBRMigrateBeanInfo[] makeMigrateBeans(CoreBean[] beans,
		String appName, String planName) {
		HBRMigrateBeanInfo[] migrateBeans = new HBRMigrateBeanInfo[beans.length];
		for (int i = 0; i < migrateBeans.length; i++) {
			migrateBeans[i] = new HBRMigrateBeanInfo();
			migrateBeans[i].setBean(beans[i]);
			migrateBeans[i].setMigrateToApp(appName);
			migrateBeans[i].setMigrateToPlanType(planName);
			migrateBeans[i].setDeployPlanTypes(new String[] { "all" });
		}
		return migrateBeans;
	}

	/**
	 * Every link array is first set to an empty array, so a kind with no selected objects yields
	 * an empty array, never null.
	 */
	private void buildLinkArrays(RepositoryListBean listBean,
		ArrayList varlist) {
		ruleMacLinks = new RuleMacroLinkBean[0];
		ruleVarLinks = new RuleVariableLinkBean[0];
		if (listBean.getRules() != null && listBean.getRules().length > 0) {
			getRuleLinks(listBean, varlist);
		}
		// vars is taken after getRuleLinks because that call appends rule-local variables to
		// varlist; getSeqLinks reads vars, so this assignment must stay ahead of it.
		vars = (VariableBean[]) varlist.toArray(new VariableBean[0]);

		seqItems = new SequenceItemLinkBean[0];
		vlvSeqPrompts = new VariableLaunchValue[0];
		seqPrompts = new SeqPromptBean[0];
		if (listBean.getSequences() != null
			&& listBean.getSequences().length > 0) {
			getSeqLinks(listBean);
		}

		macMacLinks = new MacroMacroLinkBean[0];
		macVarLinks = new MacroVarLinkBean[0];
		if (listBean.getMacros() != null && listBean.getMacros().length > 0) {
			getMacLinks(listBean);
		}
		projLinks = new ProjectItemLinkBean[0];
		if (listBean.getProjects() != null
			&& listBean.getProjects().length > 0) {
			getProjLinks(listBean);
		}
	}

	/**
	 * Walks one rule's variables, then its macros and everything nested in them.
	 */
	private void getRuleDependencies(int ruleID) {
		int typeID = RepoObjTypes.Rules.getID();
		getVariableDeps(typeID, ruleID);
		getRuleMacroDeps(ruleID);
	}

	/**
	 * Only rule and macro types are queried; any other type collects nothing.
	 */
	private void getVariableDeps(int objTypeID, int objID) {
		VariableBean[] vars = null;
		if (objTypeID == RepoObjTypes.Rules.getID()) {
			vars = ruleMgr.getVariablesInRule(objID);
		}
		else if (objTypeID == RepoObjTypes.Macros.getID()) {
			vars = macroMgr.getVarsInMacro(objID);
		}
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				// Only variables with a rule ID of 0 are collected; rule-local ones are picked up
				// later by getRuleLinks through getLocalVariables.
				if (vars[i].getRuleID() == 0) {
					varLinkHash.put(new Integer(vars[i].getId()), vars[i]);
				}
			}
		}
	}

	/**
	 * Each macro used by the rule is recorded in macLinkHash, then its variables and nested macros
	 * are walked.
	 */
	private void getRuleMacroDeps(int ruleID) {
		MacroBean[] macros = ruleMgr.getMacrosInRule(ruleID);
		if (macros == null) {
			return;
		}

		int typeID = RepoObjTypes.Macros.getID();
		for (int i = 0; i < macros.length; i++) {
			macLinkHash.put(new Integer(macros[i].getId()), macros[i]);
			getVariableDeps(typeID, macros[i].getId());
			getMacroMacroDeps(macros[i].getId());
		}
	}

	/**
	 * Recurses depth first through nested macros; a macro reached twice is walked again and
	 * overwrites the same macLinkHash key.
	 */
	private void getMacroMacroDeps(int macID) {
		MacroBean[] macros = macroMgr.getMacrosInMacro(macID);
		if (macros == null) {
			return;
		}

		int typeID = RepoObjTypes.Macros.getID();
		for (int i = 0; i < macros.length; i++) {
			macLinkHash.put(new Integer(macros[i].getId()), macros[i]);
			getVariableDeps(typeID, macros[i].getId());
			getMacroMacroDeps(macros[i].getId());
		}
	}

	/**
	 * Used for selected macros and macro members of projects; the callers put the macro itself
	 * into macroHash.
	 */
	private void getMacroDependencies(int macroID) {
		int typeID = RepoObjTypes.Macros.getID();
		getVariableDeps(typeID, macroID);
		getMacroMacroDeps(macroID);
	}

	/**
	 * Any item that is not a rule is treated as a nested sequence and walked recursively, adding
	 * its rules and their dependencies along the way.
	 */
	private void getSeqDependencies(int seqID) {
		SequenceItemBean[] seqItems = seqMgr.getElementsInSequence(seqID);
		CoreBean coreBean;
		if (seqItems != null) {
			for (int i = 0; i < seqItems.length; i++) {
				coreBean = seqItems[i].getCoreBean();
				if (coreBean.getObjectType() == RepoObjTypes.Rules.getID()) {
					ruleHash.put(new Integer(coreBean.getId()), coreBean);
					getRuleDependencies(coreBean.getId());
				}
				else {
					seqHash.put(new Integer(coreBean.getId()), coreBean);
					getSeqDependencies(coreBean.getId());
				}
			}
		}
	}

	/**
	 * Members are sorted by object type; anything that is not a rule, sequence or macro is stored
	 * in varHash as a variable.
	 */
	private void getProjectDependencies(int projID) {
		CoreBean[] coreBeans = projMgr.getObjectsInProject(projID);
		if (coreBeans != null) {
			CoreBean bean;
			for (int i = 0; i < coreBeans.length; i++) {
				bean = coreBeans[i];
				int objType = bean.getObjectType();
				if (objType == RepoObjTypes.Rules.getID()) {
					ruleHash.put(new Integer(bean.getId()), bean);
					getRuleDependencies(bean.getId());
				}
				else if (objType == RepoObjTypes.Sequences.getID()) {
					seqHash.put(new Integer(bean.getId()), bean);
					getSeqDependencies(bean.getId());
				}
				else if (objType == RepoObjTypes.Macros.getID()) {
					macroHash.put(new Integer(bean.getId()), bean);
					getMacroDependencies(bean.getId());
				}
				else {
					varHash.put(new Integer(bean.getId()), bean);
				}
			}
		}
	}

	/**
	 * Loads the full rule for each selected id, keeping input order; null input gives an empty
	 * array. getSeqs, getMacros and getProjs work the same way.
	 */
	private RuleBean[] getRules(CoreBean[] beans) {
		RuleBean[] rules = new RuleBean[0];
		if (beans != null) {
			rules = new RuleBean[beans.length];
			for (int i = 0; i < rules.length; i++) {
				rules[i] = ruleMgr.getRuleForBrowsing(beans[i].getId());
			}
		}
		return rules;
	}

	private SequenceBean[] getSeqs(CoreBean[] beans) {
		SequenceBean[] seqs = new SequenceBean[0];
		if (beans != null) {
			seqs = new SequenceBean[beans.length];
			for (int i = 0; i < seqs.length; i++) {
				seqs[i] = seqMgr.getSequenceForBrowsing(beans[i].getId());
			}
		}
		return seqs;
	}

	private MacroBean[] getMacros(CoreBean[] beans) {
		MacroBean[] macros = new MacroBean[0];
		if (beans != null) {
			macros = new MacroBean[beans.length];
			for (int i = 0; i < macros.length; i++) {
				macros[i] = macroMgr.getMacroForBrowsing(beans[i].getId());
			}
		}
		return macros;
	}

	/**
	 * Returns a mutable list rather than an array because getRuleLinks later appends rule-local
	 * variables to it.
	 */
	private ArrayList getVars(CoreBean[] beans) {
		ArrayList list = new ArrayList();

		if (beans != null) {
			for (int i = 0; i < beans.length; i++) {
				list.add(varMgr.getVariableForBrowsing(beans[i].getId()));
			}
		}
		return list;
	}

	private ProjectBean[] getProjs(CoreBean[] beans) {
		ProjectBean[] projs = new ProjectBean[0];
		if (beans != null) {
			projs = new ProjectBean[beans.length];
			for (int i = 0; i < projs.length; i++) {
				projs[i] = projMgr.getProjectForBrowsing(beans[i].getId());
			}
		}
		return projs;
	}

	/**
	 * Builds rule-variable links only to variables in the growing list, selected plus rule-local,
	 * and rule-macro links only to selected macros.
	 */
	private void getRuleLinks(RepositoryListBean listBean, ArrayList vars) {
		CoreBean[] beans = listBean.getRules();
		ArrayList varLinks = new ArrayList();
		ArrayList ruleMacLinks = new ArrayList();
		int id;
		for (int i = 0; i < beans.length; i++) {
			id = beans[i].getId();

			// Local variables are appended before the rule's links are checked, so a rule's own
			// local variables count as found.
			VariableBean[] varBeans = varMgr.getLocalVariables(id);
			if (varBeans != null) {
				for (int j = 0; j < varBeans.length; j++) {
					vars.add(varBeans[j]);
				}
			}

			varBeans = ruleMgr.getVariablesInRule(id);
			if (varBeans != null) {
				for (int j = 0; j < varBeans.length; j++) {
					if (globalOrLocalVarIsFound(vars, varBeans[j].getId())) {
						// The link order is the 1-based position in the rule's variable list; for
						// example the third variable gets 3.
						RuleVariableLinkBean link = new RuleVariableLinkBean(
							id, varBeans[j].getId(), j + 1,
							varBeans[j].isHideVar());
						// ArrayList.contains uses the link bean's equals to drop duplicate links.
						if (varLinks.contains(link) == false) {
							varLinks.add(link);
						}
					}
				}
			}

			MacroBean[] macroBeans = ruleMgr.getMacrosInRule(id);
			if (macroBeans != null) {
				for (int j = 0; j < macroBeans.length; j++) {
					if (isFound(listBean.getMacros(), macroBeans[j].getId())) {
						ruleMacLinks.add(new RuleMacroLinkBean(id,
							macroBeans[j].getId()));
					}
				}
			}
		}

		this.ruleMacLinks = (RuleMacroLinkBean[]) ruleMacLinks.toArray(new RuleMacroLinkBean[0]);
		this.ruleVarLinks = (RuleVariableLinkBean[]) varLinks.toArray(new RuleVariableLinkBean[0]);
	}

	/**
	 * Every sequence item becomes a link, even when the object it references is not selected.
	 */
	private void getSeqLinks(RepositoryListBean listBean) {
		CoreBean[] beans = listBean.getSequences();
		ArrayList items = new ArrayList();
		ArrayList varLaunchVals = new ArrayList();
		ArrayList seqPromptList = new ArrayList();
		int id;

		for (int i = 0; i < beans.length; i++) {

			id = beans[i].getId();
			SequenceItemBean[] seqItems = seqMgr.getElementsInSequence(id);

			if (seqItems != null) {
				for (int j = 0; j < seqItems.length; j++) {
					SequenceItemLinkBean item = new SequenceItemLinkBean();
					// Defaults are element 0 and rule type; they change only when the referenced
					// rule or sequence is selected, so an unselected nested sequence stays marked
					// as a rule with element 0.
					item.setElementID(0);
					item.setRule(true);
					item.setSequenceID(id);
					item.setSequenceIndex(seqItems[j].getSequenceIndex());

					CoreBean coreBean = seqItems[j].getCoreBean();
					if (coreBean.getObjectType() == RepoObjTypes.Rules.getID()) {
						if (isFound(listBean.getRules(), coreBean.getId())) {
							item.setElementID(coreBean.getId());
						}
					}
					else {
						if (isFound(listBean.getSequences(), coreBean.getId())) {
							item.setRule(false);
							item.setElementID(coreBean.getId());
						}
					}
					items.add(item);
				}
			}

			VariableLaunchValue[] launchVals = seqMgr.getSeqPrompts(id);
			if (launchVals != null) {
				for (int j = 0; j < launchVals.length; j++) {
					VariableLaunchValue vlv = launchVals[j];
					// A prompt is kept when its rule is selected and its variable is in vars, or
					// when it has variable ID -1 and a non-null value.
					if (isFound(listBean.getRules(), vlv.getRuleId())
						&& (isFound(vars, vlv.getVarId()) || (vlv.getVarId() == -1 && vlv.getValue() != null))) {

						varLaunchVals.add(vlv);

						SeqPromptBean bean = new SeqPromptBean();
						bean.setRuleId(vlv.getRuleId());
						bean.setSeqId(id);
						bean.setSeqIndex(vlv.getSeqIndex());
						bean.setValue(vlv.getValue());
						bean.setVarId(vlv.getVarId());
						bean.setPrompt(vlv.isPrompt());
						seqPromptList.add(bean);
					}
				}
			}
		}

		this.seqItems = (SequenceItemLinkBean[]) items.toArray(new SequenceItemLinkBean[0]);
		this.vlvSeqPrompts = (VariableLaunchValue[]) varLaunchVals.toArray(new VariableLaunchValue[0]);
		this.seqPrompts = (SeqPromptBean[]) seqPromptList.toArray(new SeqPromptBean[0]);
	}

	/**
	 * Macro links need the nested macro to be selected, and variable links need the variable in
	 * the explicit selection rather than in the rule-local list.
	 */
	private void getMacLinks(RepositoryListBean listBean) {
		CoreBean[] beans = listBean.getMacros();
		ArrayList macLinks = new ArrayList();
		ArrayList varLinks = new ArrayList();
		int id;
		for (int i = 0; i < beans.length; i++) {
			id = beans[i].getId();

			MacroBean[] macBeans = macroMgr.getMacrosInMacro(id);
			if (macBeans != null) {
				for (int j = 0; j < macBeans.length; j++) {
					if (isFound(listBean.getMacros(), macBeans[j].getId())) {
						macLinks.add(new MacroMacroLinkBean(id,
							macBeans[j].getId()));
					}
				}
			}

			VariableBean[] varBeans = macroMgr.getVarsInMacro(id);
			if (varBeans != null) {
				for (int j = 0; j < varBeans.length; j++) {
					if (isFound(listBean.getVariables(), varBeans[j].getId())) {
						varLinks.add(new MacroVarLinkBean(id, varBeans[j].getId()));
					}
				}
			}
		}
		macMacLinks = (MacroMacroLinkBean[]) macLinks.toArray(new MacroMacroLinkBean[0]);
		macVarLinks = (MacroVarLinkBean[]) varLinks.toArray(new MacroVarLinkBean[0]);
	}

	/**
	 * A member becomes a link only when its type is rule, sequence, macro or variable and its id
	 * is selected under that same kind; other members are dropped.
	 */
	private void getProjLinks(RepositoryListBean listBean) {
		CoreBean[] beans = listBean.getProjects();
		ArrayList projLinkList = new ArrayList();
		int id;
		for (int i = 0; i < beans.length; i++) {
			id = beans[i].getId();
			CoreBean[] projItems = projMgr.getObjectsInProject(id);
			if (projItems != null) {
				for (int j = 0; j < projItems.length; j++) {
					int itemID = projItems[j].getId();
					int typeID = projItems[j].getObjectType();
					if (typeID == RepoObjTypes.Rules.getID()
						&& isFound(listBean.getRules(), itemID)) {
						projLinkList.add(new ProjectItemLinkBean(itemID,
							typeID, id));
					}
					else if (typeID == RepoObjTypes.Sequences.getID()
						&& isFound(listBean.getSequences(), itemID)) {
						projLinkList.add(new ProjectItemLinkBean(itemID,
							typeID, id));
					}
					else if (typeID == RepoObjTypes.Macros.getID()
						&& isFound(listBean.getMacros(), itemID)) {
						projLinkList.add(new ProjectItemLinkBean(itemID,
							typeID, id));
					}
					else if (typeID == RepoObjTypes.Variables.getID()
						&& isFound(listBean.getVariables(), itemID)) {
						projLinkList.add(new ProjectItemLinkBean(itemID,
							typeID, id));
					}
				}
			}
		}
		projLinks = (ProjectItemLinkBean[]) projLinkList.toArray(new ProjectItemLinkBean[0]);
	}

	/**
	 * Linear search by id; a null array counts as not found.
	 */
	private boolean isFound(CoreBean[] beans, int id) {
		if (beans == null) {
			return false;
		}

		for (int i = 0; i < beans.length; i++) {
			if (beans[i].getId() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search by id; each element is cast, so the list must hold only VariableBean objects.
	 */
	private boolean globalOrLocalVarIsFound(ArrayList vars, int varID) {
		for (int i = 0; i < vars.size(); i++) {
			if (((VariableBean) vars.get(i)).getId() == varID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Access rows already on the bean, as set by getLaunchableObjs, are used as they are and only
	 * their locations are loaded; otherwise rows are queried per selected object. Both paths fill
	 * locationHash, which callers read afterwards.
	 */
	private UserObjAccessFilter[] getAccessFilters(RepositoryListBean listBean) {
		UserObjAccessFilter[] accFilters = listBean.getAccessPriv();
		if (accFilters == null) {
			ArrayList accessList = new ArrayList();
			getAccessFilters(listBean.getRules(), accessList);
			getAccessFilters(listBean.getSequences(), accessList);
			getAccessFilters(listBean.getMacros(), accessList);
			getAccessFilters(listBean.getVariables(), accessList);
			getAccessFilters(listBean.getProjects(), accessList);
			accFilters = (UserObjAccessFilter[]) accessList.toArray(new UserObjAccessFilter[0]);
		}
		else {
			for (int i = 0; i < accFilters.length; i++) {
				addToLocHash(accFilters[i].getLocationID());
			}
		}
		return accFilters;
	}

	private void getAccessFilters(CoreBean[] beans, ArrayList accessList) {
		if (beans == null || beans.length == 0) {
			return;
		}

		// The object type comes from the first bean, so each array must hold one kind of object;
		// the same filter is reused and only its object ID changes per query.
		UserObjAccessFilter filter = new UserObjAccessFilter();
		filter.setObjectTypeID(beans[0].getObjectType());
		for (int i = 0; i < beans.length; i++) {
			filter.setObjectID(beans[i].getId());
			UserObjAccessFilter[] filters = accMgr.getUserObjAccess(filter);
			if (filters != null) {
				for (int j = 0; j < filters.length; j++) {
					addToLocHash(filters[j].getLocationID());

					// contains relies on UserObjAccessFilter equality to drop repeated rows.
					if (accessList.contains(filters[j]) == false) {
						accessList.add(filters[j]);
					}
				}
			}
		}
	}

	/**
	 * Loads each location once per id; a location that cannot be read or is not found is left out
	 * and is tried again on a later call.
	 */
	private void addToLocHash(int locID) {
		if (locationHash.containsKey(new Integer(locID))) {
			return;
		}

		DBLocation loc = null;
		try {
			loc = dbLocTable.getLocation(locID);
		}
		catch (DataException e) {
			// an unreadable location is skipped
		}

		if (loc != null) {
			LocationBean locBean = new LocationBean();
			locBean.setLocation(loc.getLocation());
			locBean.setLocationSegments(loc.getLocations());
			locBean.setUpperLocation(loc.getUpperLocation());
			locBean.setLocID(loc.getLocationID());
			locBean.setCluster(loc.getCluster());
			// The entry is keyed by the loaded location's own ID.
			locationHash.put(new Integer(locBean.getLocID()), locBean);
		}
	}
}
