/*
 * Converts the objects of an HBR repository (rules, sequences, macros, variables, projects and
 * access rights) into the XML document that HBRMigrateUtil builds, and records what succeeded in a
 * migrate-info table. One of the two connect methods, or initNoPlanning, must run first: the
 * connect methods import the repository XML, register a session, fetch the managers, create the
 * planning pool and optionally load the cache of earlier migrations. Macros should go before rules
 * so template calls resolve, and rules before sequences and projects, which check
 * isObjectMigrated. In-run maps sit beside the cache records, and exportToFile writes the result.
 * updateStatus later stores successful objects from a status document, and disconnect releases
 * what connect took.
 */
package com.brinera.hbr.migrate;

import com.brinera.calcmgr.common.StringBufferCache;
import com.brinera.calcmgr.common.Util;
import com.brinera.calcmgr.core.CalcScriptParseHelper;
import com.brinera.calcmgr.interfaces.IFixResolver;
import com.brinera.calcmgr.parser.Import;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.api.Macro;
import com.brinera.hbr.api.Rule;
import com.brinera.hbr.api.Variable;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.PluginData;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.SessionBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.cache.CacheManager;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.AccessControlManager;
import com.brinera.hbr.core.AccessControlManagerServer;
import com.brinera.hbr.core.AdminManagerServer;
import com.brinera.hbr.core.HBRSession;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.MacroManagerServer;
import com.brinera.hbr.core.Metadata;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.ProjectManager;
import com.brinera.hbr.core.ProjectManagerServer;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.core.RuleManager;
import com.brinera.hbr.core.SequenceManager;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.core.VariableManager;
import com.brinera.hbr.core.VariableManagerServer;
import com.brinera.hbr.db.DBUtil;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.migrate.HBRMigrateUtil.StepDetails;
import com.brinera.hbr.migrate.HBRMigrateUtil.VariableDetails;
import com.brinera.hbr.migrate.HBRMigrateUtil.VariablePromptDetails;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.calcscript.CLBParse;
import com.brinera.hbr.plugin.essbase.calcscript.CLBParseTreeConstants;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;
import com.brinera.hbr.plugin.essbase.calcscript.SimpleNode;
import com.brinera.hbr.plugin.essbase.calcscript.Token;
import com.brinera.hbr.security.HbrSecurityAPI;
import com.brinera.hbr.xml.XmlObject;
import com.brinera.hbr.xml.XmlUtil;
import com.brinera.planning.HspAppInfo;
import com.brinera.planning.HspJS;
import com.brinera.planning.HspJSHomeImpl;
import com.brinera.planning.HspUtils;
import com.brinera.planning.HyperionPlanningBean;
import com.brinera.planning.sql.HspCube;
import com.brinera.planning.sql.HspSQL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Appender;
import org.apache.log4j.RollingFileAppender;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one migration run: the connection state set by connect or initNoPlanning, the managers
 * taken from the session, and the maps of objects migrated so far, which later steps read to
 * decide dependencies and deployment.
 */
public class HBRMigrator {

	/**
	 * Counter for ids given to users and groups in access nodes; being static, it keeps counting
	 * across all migrator instances in the process.
	 */
	private static int userId = 0;
	/**
	 * Maps a user or group id string to the Integer id it was given, so each principal gets its
	 * node created only once per instance.
	 */
	private HashMap userMap = new HashMap();

	private Connection planningSysDBconn = null;
	private HspSQL hspSQL = null;
	private HyperionPlanningBean hspPlanning;
	private String appName = null;
	private String planningServerName = "localhost";
	private HBRSession sess = null;
	private HBRMigrateUtil migrateUtil = null;
	private String defAppName = null;
	/**
	 * Stays null unless connect was called with loadCache true; migInfo and isObjectMigrated then
	 * rely only on the in-run maps.
	 */
	private HBRToCalcMgrMigrateInfoCache cache = null;
	private String defPlanType = null;
	/**
	 * Sequence name to its HBRMigrateBeanInfo, used by migrateSequence to find and migrate a
	 * nested sequence before its parent.
	 */
	private HashMap seqInfoMap = new HashMap();
	private SequenceManager seqMgr = null;
	private ProjectManager projMgr = null;
	/**
	 * Name of the connection pool created over the planning system database; the migrate-info
	 * table and its cache live in this pool.
	 */
	private static final String planPool = "plannPool";

	/**
	 * The in-run maps below hold objects migrated during this run; isObjectMigrated ORs them with
	 * the cache records from earlier runs.
	 */
	private HashMap migratedRules = new HashMap(); // key is rule name
	private HashMap migratedSeqs = new HashMap(); // key is seq name
	private HashMap migratedVars = new HashMap(); // key is var name
	private HashMap migratedMacs = new HashMap(); // key is macro name
	private HashMap migratedProjects = new HashMap(); // key is project name
	private HashMap migratedRulesMigrateInfo = new HashMap(); // key is rule name
	/**
	 * Shortcut records made in this run; getMigratedToAppsAndPlanTypes reads them so sequences can
	 * launch a rule through a shortcut's app and plan type.
	 */
	private ArrayList<DBHBRToCalcMgrMigrateInfo> migratedShortCuts = new ArrayList();
	private static final String MIGRATE_APPENDER = "M";
	private static final HBRLogger logger = HBRLogger.getLogger(HBRMigrator.class.getName());
	/**
	 * Object type code stored in the migrate-info table for substitution variables, chosen by
	 * mapToHBRType for the essbasevariable pass.
	 */
	private static final int ESSBASE_SUB_VAR = 100;
	/**
	 * Static, decremented per substitution variable, so those variable nodes get ids -10, -11, -12
	 * and so on across all instances.
	 */
	private static int subVarId = -10;
	/**
	 * Object type code used for shortcut records in the migrate-info table and in
	 * createShortCutInfo.
	 */
	private static int shortcutObjType = 17;
	private RuleManager ruleMgr = null;
	private VariableManagerServer varMgr = null;
	private StringBuffer errBuf = new StringBuffer();
	private final static String LINE_SEPARATOR = System.getProperty("line.separator");
	private String ssoToken = null;
	private String userName = null;
	private String password = null;
	private boolean sessionAdded = false;
	/**
	 * Plan type that migrateMacros placed templates in; convertToTemplate and
	 * getAllMacroMigrateInfos use it for macros migrated in this run.
	 */
	private String migratedMacrosPlantype = "";
	private String olapServerName = null;
	private String olapUserName = null;
	private String olapPassword = null;
	/**
	 * Marker put into location lists by getLocations when an access row has location id 0, meaning
	 * the rule may launch anywhere.
	 */
	private static final String ALL_LOCATIONS = "all";
	/**
	 * Vector copies of the name arrays below, filled by the static block, so getRulesForMigrating
	 * can test a rule name with contains (case-sensitive).
	 */
	private static final Vector capexRulesList = new Vector();
	private static final Vector wfRulesList = new Vector();
	/**
	 * Upper-cased macro name to {app, plan type, id or null}; filled by getAllMacroMigrateInfos
	 * and by migrateMacros, read by convertToTemplate.
	 */
	private HashMap allMigratedMacroInfos = null;

	private String importFilePath = null;

	public static final String[] capexRules = { "Transfer Asset", "Add Asset", "Retire Asset", "Add Intangible",
			"TransferExistAsset", "AddExistIntangible", "AddExistAsset", "CalcExistAmort", "CalcExistDepr",
			"ImpairIntangible", "RollupAssets", "Improve Asset", "RollupAssetEntities", "TransferExistIntangible",
			"CalcAmort", "Retire Intangible", "Transfer Intangible", "Remove Asset", "CalcDepr" };
	public static final String[] wfRules = { "CopyProps", "Change Employee Status", "Transfer In", "Plan Departure",
			"Reconcile TBH", "Remove TBH", "Add TBH Hourly", "Add TBH Salary", "Unreconciled Transfers", "Rollup",
			"Transfer Out", "Transfer" };
	static {
		// Both lists are filled once when the class loads, before any instance can query them.
		for (int i = 0; i < capexRules.length; i++) {
			capexRulesList.add(capexRules[i]);
		}
		for (int i = 0; i < wfRules.length; i++) {
			wfRulesList.add(wfRules[i]);
		}
	}

	/**
	 * Set by initializeCapexAndWFPlanTypeNames; while null, the matching special rules are skipped
	 * in getRulesForMigrating.
	 */
	private String workforcePlanTypeName = null;
	private String capexPlanTypeName = null;

	private Locale locale = Locale.ENGLISH;

	/**
	 * Connection used only when no planning bean exists (initNoPlanning), by getConnectionInfo and
	 * migrateRule.
	 */
	private ConnectionInfoBean EAS_ConnectInfo;
	private IFixResolver fixResolver;

	// empty HBR repository, imported when no rules file is to be loaded
	private static final String emptyRepos = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<HBRObjects>\n<Rules/><Macros/><Variables/><Sequences/>\n<Projects/><RuleMacroLinks/><RuleVariableLinks/><MacroMacroLinks/>\n<MacroVariableLinks/><SequenceItemLinks/><SeqPrompts/><ProjectItemLinks/>\n<UserObjAccessFilters/><Locations/>\n</HBRObjects>";

	/**
	 * @param defAppName
	 *            The default application name for placing migrated objects.
	 * @param defPlanType
	 *            The default plan type name for placing migrated objects.
	 * @throws Exception
	 */
	public HBRMigrator(String defAppName, String defPlanType, Locale locale) throws Exception {

		// The default app and plan type are the fallback target for rules whose location gives no
		// better one.
		this.defPlanType = defPlanType;
		this.defAppName = defAppName;

		migrateUtil = new HBRMigrateUtil();
		this.locale = locale;
	}

	/**
	 * With this constructor defAppName, defPlanType and locale keep their field defaults until set
	 * elsewhere.
	 */
	public HBRMigrator() throws Exception {
		migrateUtil = new HBRMigrateUtil();
	}

	private Document getDocument() {
		return migrateUtil.getDoc();
	}

	/**
	 * This method allows HBR object migration to be connected to an EPM
	 * application.
	 */
	public synchronized void connect(String userName, String password, String appName, boolean loadCache) throws Exception {

		// Stored credentials make disconnect log off; the token connect leaves userName null so it
		// does not.
		this.appName = appName;
		this.userName = userName;
		this.password = password;

		planningServerName = HspJSHomeImpl.getStaticHome().getHBRPlanningServer();
		hspPlanning = new HyperionPlanningBean();
		// Logs in to the planning server found from the static home; the system database
		// connection and HspSQL below come from this login.
		hspPlanning.Login(planningServerName, userName, password, appName);

		// The connection is kept in planningSysDBconn by initialize and handed back through hspSQL
		// in disconnect.
		Connection pcn = ((HspJSHomeImpl) hspPlanning.getHspJSHome()).getSystemDBSQLInstance().getConnection();

		HspSQL hspSql = ((HspJSHomeImpl) hspPlanning.getHspJSHome()).getSystemDBSQLInstance();

		SessionBean aSession = new SessionBean();
		aSession.setPassword(password);
		aSession.setUserName(this.userName);
		aSession.setPlnApp(appName);
		initialize(pcn, hspSql, aSession, loadCache, true);
	}

	public HyperionPlanningBean getPlanningBean() {
		return hspPlanning;
	}

	private String getOlapServerName() {
		return olapServerName;
	}

	private String getOlapUserName() {
		return olapUserName;
	}

	private String getOlapPassword() {
		return olapPassword;
	}

	public void setImportFilePath(String importFilePath) {
		this.importFilePath = importFilePath;
	}

	public void migrateCDFs() {
		Element cdfCdmObjects = CalcMgrCdfCdmExtractor.getCdfCdm(getOlapUserName(), getOlapPassword(), getOlapServerName(), appName,
				getDocument());
		migrateUtil.addCDFFunctions(cdfCdmObjects);

	}

	public void disconnect() {
		// The planning system connection is returned first, then app instances, the planning login
		// and the thread's session are released in that order.
		if (planningSysDBconn != null) {
			hspSQL.releaseConnection(planningSysDBconn);
			planningSysDBconn = null;
		}
		// App instances taken by migrateRule are released for every login; logoff happens only for
		// password logins. The token connect leaves userName null.
		if (hspPlanning != null) {
			PlanningAppInstanceManager.getInstance().releaseAll(hspPlanning.getSessionId());
		}
		if (userName != null && password != null) {
			if (hspPlanning != null) {
				hspPlanning.LogOff();
			}
		}
		if (sessionAdded) {
			SessionManager.getInstance().removeSession(Thread.currentThread());
		}
	}

	public void connect(String token, String appName, boolean loadCache) throws Exception {
		connect(token, appName, loadCache, true);
	}

	public void connect(String token, String appName, boolean loadCache, boolean reload) throws Exception {

		// reload false makes initialize import an empty repository rather than a rules file, for
		// callers that only need the managers and table.
		this.appName = appName;
		this.ssoToken = token;
		planningServerName = HspJSHomeImpl.getStaticHome().getHBRPlanningServer();
		hspPlanning = new HyperionPlanningBean();
		Map soap = new HashMap();
		Map roleParams = new HashMap();
		soap.put("hyperion.token", token);
		roleParams.put("hyperion.token", token);
		// Login's result is checked only after the CSS user is authenticated, so a failed login
		// still throws the RuntimeException below.
		boolean success = hspPlanning.Login(soap, appName);
		HbrSecurityAPI api = new HbrSecurityAPI();
		CSSUserIF cssUser = api.authenticateUser(roleParams);
		if (!success) {
			throw new RuntimeException("Failed to Login to Planning using SSO token.");
		}

		Connection pcn = ((HspJSHomeImpl) hspPlanning.getHspJSHome()).getSystemDBSQLInstance().getConnection();

		HspSQL hspSql = ((HspJSHomeImpl) hspPlanning.getHspJSHome()).getSystemDBSQLInstance();
		SessionBean aSession = new SessionBean();
		aSession.setToken(token);
		aSession.setPlnApp(appName);
		aSession.setCssUser(cssUser);
		aSession.setUserID(cssUser.getIdentity());
		// The session bean carries the token and CSS identity instead of a password, which
		// authenticateUser in initialize uses.
		initialize(pcn, hspSql, aSession, loadCache, reload);
	}

	private synchronized void initialize(Connection pcn, HspSQL hspSql, SessionBean aSession, boolean loadCache, boolean reload) throws Exception {

		// A temporary empty-repository file, when created, is deleted in the finally block once
		// the import has read it.
		File temp = null;
		try {
			this.hspSQL = hspSql;
			this.planningSysDBconn = pcn;
			HspAppInfo appInfo = HspJSHomeImpl.getStaticHome().getAppInfoByApp(appName);
			this.olapServerName = appInfo.getOLAPServer();
			this.olapUserName = appInfo.getOLAPUserName();
			this.olapPassword = appInfo.getOLAPPassword();
			// The configuration and cache manager are switched to offline mode; only the cache
			// load below briefly goes online.
			ConfigurationManager.initOffline(true);
			CacheManager.init(false);
			CacheManager.setRunning(true);
			CacheManager.setOffline(true);

			// When the thread has no session or no user, the admin session gets an
			// administrator-privileged user and is bound to this thread; sessionAdded lets
			// disconnect remove it.
			sess = SessionManager.getInstance().getSession(Thread.currentThread());
			if (sess == null || sess.getUserBean() == null) {
				sess = SessionManager.getInstance().getAdminSession();
				UserBean user = new UserBean();
				HBRTasks.Helper priv1 = new HBRTasks.Helper();
				priv1.addTasks(new HBRTasks[] { HBRTasks.ADMINISTRATOR_TASK });

				user.setPrivileges(priv1);
				sess.setUser(user);

				SessionManager.getInstance().addSession(Thread.currentThread(), sess);
				sessionAdded = true;
			}
			AdminManagerServer adminMgr = sess.getAdminMgr();

			// With no path set and reload true, the file is HBRrules.xml under EPMData/planning in
			// the parent of the EPM home; with reload false, any set path is replaced by a
			// temporary file holding emptyRepos.
			if (importFilePath == null && reload) {
				File parentOracFolder = new File(HspUtils.getEPMOracleHomeLocation());
				parentOracFolder = parentOracFolder.getParentFile();
				HBRExportCheck.checkFile(HspUtils.getEPMOracleHomeLocation());
				importFilePath = parentOracFolder.getAbsolutePath() + File.separator + "EPMData/planning/HBRrules.xml";
			} else if (!reload) {
				temp = File.createTempFile("HBR_TEMP", ".xml");
				FileWriter writer = new FileWriter(temp);

				writer.write(emptyRepos);
				writer.close();
				importFilePath = temp.getAbsolutePath();
			}
			File importFile = new File(importFilePath);

			if (!importFile.exists()) {
				throw new RuntimeException("HBR rules file: " + importFile.toString() + " does not exist");
			}
			if (adminMgr != null) {
				// The upper-cased absolute path of the import file becomes the default pool name,
				// so the imported repository is addressed by that name.
				ConfigurationManager.defaultPoolName = importFile.getAbsolutePath().toUpperCase();
				adminMgr.importXML(importFile.getAbsolutePath());
				// The import can change the thread's session, so it is fetched again; if gone, the
				// admin session is bound instead.
				sess = SessionManager.getInstance().getSession(Thread.currentThread());
				if (sess == null) {
					SessionManager.getInstance().addSession(Thread.currentThread(), SessionManager.getInstance().getAdminSession());
					sessionAdded = true;

					sess = SessionManager.getInstance().getSession(Thread.currentThread());
					if (sess == null) {
						throw new RuntimeException("Unable to get a valid HBR session.");
					}
				} else // check if user is admin
				{
					// An existing session keeps its user, but its privileges get the administrator
					// task added when missing.
					AccessControlManagerServer amgr = new AccessControlManagerServer();
					if (!amgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
						amgr.getCurentUserPriv().addTasks(new HBRTasks[] { HBRTasks.ADMINISTRATOR_TASK });
					}
				}

				// The session must point at the imported pool before plugin data and
				// authentication, which read from it.
				sess.setPoolName(ConfigurationManager.defaultPoolName);
				addPluginDataToSession(sess);

				// Authentication replaces the temporary user set earlier with the one from the
				// session bean.
				UserBean ubean = sess.getUserMgr().authenticateUser(sess.getSessionBean());
				sess.setUser(ubean);

				seqMgr = sess.getSeqMgr();
				if (seqMgr == null) {
					throw new IllegalArgumentException("Sequence manager must be available.");
				}

				ruleMgr = sess.getRuleMgr();
				varMgr = sess.getVarMgr();
				projMgr = new ProjectManagerServer();
				if (ruleMgr == null || varMgr == null || projMgr == null) {
					throw new IllegalArgumentException(
							"Rule manager,project manager and variable manager must be available.");
				}

				// create a db connection pool for the migration
				HBRDBConnectionHandler dbch = HBRDBConnectionHandler.getInstance();
				// The planning pool wraps the planning system connection so the migrate-info table
				// can use it.
				dbch.createPlanningSYSDBpool(planPool, pcn, hspSql);
				// the migrate-info table is created on first use, online (mode 2) as in updateStatus
				int mode = ConfigurationManager.HBR_MODE;
				// HBR_MODE is saved and restored around the table check so the rest of the
				// migration stays in its prior mode.
				ConfigurationManager.setHBR_MODE(2);
				if (!DBUtil.tableExists(planPool, ConfigurationManager.getServerConfigProps(), DBHBRToCalcMgrMigrateInfo.tableName)) {
					DBHBRToCalcMgrMigrateInfo.createSchema(planPool, ConfigurationManager.getServerConfigProps());
				}
				ConfigurationManager.setHBR_MODE(mode);

				// save the pool name so it can be restored after loading the cache
				String saveDefPool = ConfigurationManager.defaultPoolName;
				ConfigurationManager.defaultPoolName = planPool;
				// The cache is read from the planning pool with the cache manager briefly online;
				// without loadCache the cache field stays null.
				if (loadCache) {
					cache = HBRToCalcMgrMigrateInfoCache.getCache(planPool);
					CacheManager.setOffline(false);
					cache.loadCache();
					CacheManager.setOffline(true);
				}
				ConfigurationManager.defaultPoolName = saveDefPool;

				// Needs hspPlanning, so this path works only after a connect, not after
				// initNoPlanning.
				initializeCapexAndWFPlanTypeNames();

			} else {

				throw new RuntimeException("Can't create HBRAdminMgrServer");
			}
		} catch (Exception ex) {
			logWarnMsg(ex.getMessage(), "", null, true);
			throw ex;
		} finally {
			// Runs on success and failure alike, so the temporary repository never outlives
			// initialize.
			if (temp != null) {
				temp.delete();
			}
		}
	}

	private void addPluginDataToSession(HBRSession hbrSession) {
		// Registers two Planning plugin entries on the session: an RMI entry with server and port,
		// and an APP entry with server, app and OLAP server, user and password.
		PluginData rmiData = new PluginData();
		String port = String.valueOf(HspJSHomeImpl.getStaticHome().getCommonRMIPort());
		if (port == null) {
			port = "11333";
		}
		rmiData.setObject(new String[] { "RMI", planningServerName, port });
		hbrSession.addPluginTypeData("Planning", rmiData);

		PluginData appData = new PluginData();

		appData.setObject(new String[] { "APP", planningServerName, appName, olapServerName, olapUserName, olapPassword });
		hbrSession.addPluginTypeData("Planning", appData);
	}

	public void initNoPlanning(ConnectionInfoBean bean, IFixResolver resolver) throws Exception {
		// Uses the session already bound to the current thread, so one must exist before this
		// call; no planning bean, pool or cache is set up, so migInfo always returns null
		// afterwards.
		this.appName = defAppName;
		this.EAS_ConnectInfo = bean;
		this.fixResolver = resolver;

		sess = SessionManager.getInstance().getSession(
		Thread.currentThread());
		seqMgr = sess.getSeqMgr();
		if (seqMgr == null) {
			throw new IllegalArgumentException(
					"Sequence manager must be available.");
		}

		ruleMgr = sess.getRuleMgr();
		varMgr = sess.getVarMgr();
		projMgr = new ProjectManagerServer();
		if (ruleMgr == null || varMgr == null || projMgr == null) {
			throw new IllegalArgumentException(
					"Rule manager,project manager and variable manager must be available.");
		}

	}

	/**
	 * Passes true, so rules already migrated are listed too; migrateRules then skips regenerating
	 * them but still records deployment and shortcuts.
	 */
	public void migrateRules() {

		HBRMigrateBeanInfo[] rulesToMigrate = getRulesForMigrating(true);
		migrateRules(rulesToMigrate);
	}

	/**
	 * Also fills seqInfoMap through getSequencesForMigrating, which migrateSequence needs for
	 * nested sequences.
	 */
	public void migrateSequences() {
		HBRMigrateBeanInfo[] seqsToMigrate = getSequencesForMigrating();
		migrateSequences(seqsToMigrate);
	}

	public void migrateProjects() {

		HBRMigrateBeanInfo[] projsToMigrate = getProjectsForMigrating();
		migrateProjects(projsToMigrate);
	}

	private HBRMigrateBeanInfo[] getProjectsForMigrating() {

		// Access privileges are ignored so every project is listed regardless of the connected
		// user.
		FilterBean filter = new FilterBean();
		filter.setIgnoreAccessPrivileges(true);
		CoreBean[] projBeans = projMgr.getCoreInfoForProjects(filter);
		return getProjectsForMigrating(projBeans);
	}

	public HBRMigrateBeanInfo[] getProjectsForMigrating(
			CoreBean[] projBeans) {

		// A project is kept only if every rule in it has a location in this app and the union of
		// those locations is not empty; a project with no rules is dropped because its union stays
		// empty.
		ArrayList projInfos = new ArrayList();
		for (int i = 0; i < projBeans.length; i++) {

			int projId = projBeans[i].getId();
			ProjectBean projBean = projMgr.getProjectForBrowsing(projId);
			CoreBean[] beans = projMgr.getObjectsInProject(projId);
			ArrayList allLoc = new ArrayList();
			// allLoc collects plan type names, or the all marker, from the project's rules.
			if (!projHasLaunchableRulesAtThisApp(beans, allLoc)) {
				continue;
			}
			if (allLoc.size() > 0) {
				HBRMigrateBeanInfo bi = new HBRMigrateBeanInfo();
				// Only the all marker means no deploy plan types and the first valid plan type as
				// target, for example mask plan types Plan1 and Plan2 gives Plan1.
				if (allLoc.size() == 1 && ((String) allLoc.get(0)).equalsIgnoreCase(ALL_LOCATIONS)) {

					bi.setDeployPlanTypes(new String[0]);
					ArrayList names = getPlanTypeNames();
					bi.setMigrateToPlanType((String) names.get(0));
				} else {
					// The all marker appears at most once (duplicates are not added), so one
					// remove clears it; the first remaining plan type becomes the target.
					allLoc.remove(ALL_LOCATIONS);
					bi.setDeployPlanTypes((String[]) allLoc.toArray(new String[0]));
					bi.setMigrateToPlanType(allLoc.get(0).toString());
				}

				bi.setBean(projBean);
				bi.setMigrateToApp(appName);
				projInfos.add(bi);
			}
		}
		return (HBRMigrateBeanInfo[]) projInfos.toArray(new HBRMigrateBeanInfo[0]);
	}

	public void exportToFile(String fileName) throws IOException, FileNotFoundException {

		File file = null;

		// A null or empty name writes to a new temporary file with prefix migrate and suffix xml.
		if (fileName == null || fileName.length() == 0) {
			file = File.createTempFile("migrate", "xml");
		} else {
			file = new File(fileName);
		}
		migrateUtil.exportToFile(file);
	}

	public void export(Object obj) throws IOException, FileNotFoundException {
		if (obj != null) {
			migrateUtil.export(obj);
		}
	}

	public void exportWithoutFormatting(Object obj) throws IOException, FileNotFoundException {
		if (obj != null) {
			migrateUtil.exportWithoutFormatting(obj);
		}
	}

	public void initializeCapexAndWFPlanTypeNames() {
		int index = 0;
		Vector cubes;
		cubes = hspPlanning.getCubes();
		HspCube cube = null;

		if (cubes != null) {
			for (index = 0; index < cubes.size(); index++) {
				cube = (HspCube) cubes.get(index);
				// plan type 1 is workforce, 2 is capex
				if (cube.getType() == 1) {
					// If several cubes have the same type, the last one in the list wins.
					workforcePlanTypeName = cube.getPlanTypeName();
				}
				if (cube.getType() == 2) {
					capexPlanTypeName = cube.getPlanTypeName();
				}
			}
		}

	}

	private String getLocationStringForApp(String app, String planType) {
		return ConnectionInfoBean.flattenConnectionString(new String[] { "Planning", planningServerName, app, planType });
	}

	public HBRMigrateBeanInfo[] getRulesForMigrating(boolean includeMigrated) {
		// For each rule this works out a target app and plan type plus the plan types to deploy
		// to, from its default metadata location, its launch locations in this app and earlier
		// migrations.
		AccessControlManagerServer amgr = new AccessControlManagerServer();
		FilterBean filter = new FilterBean();
		filter.setIgnoreAccessPrivileges(true);
		CoreBean[] ruleBeans = ruleMgr.getCoreInfoForRules(filter);
		CoreBean[] ruleBeansByUser = ruleBeans;

		ArrayList ruleInfos = new ArrayList();
		getLocationStringForApp(defAppName, defPlanType);
		for (int i = 0; i < ruleBeansByUser.length; i++) {
			String migrateToApp = null;
			String migrateToPlanType = null;
			int ruleId = ruleBeansByUser[i].getId();
			RuleBean bean = ruleMgr.getRuleForBrowsing(ruleId);
			boolean isMigrated = false;
			// Only with includeMigrated false are already migrated rules left out.
			if (!includeMigrated) {
				isMigrated = isObjectMigrated(bean);
			}
			if (isMigrated) {
				continue;
			}
			ArrayList allLoc = new ArrayList();
			boolean defAppUsed = getMigrateLoc(bean, allLoc);
			// toArray into a four-slot array means an empty list gives four nulls, so
			// defaultLoc[0] null says the rule has no default location in this app.
			String[] defaultLoc = (String[]) allLoc.toArray(new String[4]);

			// Full location strings, filtered to Planning locations of this app; a location id of
			// 0 yields just the all marker.
			ArrayList locs = getFullLocations(amgr, ruleId, bean.getObjectType(), true);

			boolean isSpecialPlan = false;
			// A rule with neither a default location here nor any launch location here is not
			// offered for migration.
			if (defaultLoc[0] != null || locs.size() > 0) {

				HBRMigrateBeanInfo ri = new HBRMigrateBeanInfo();
				// An all-locations rule named in the special lists targets the capex or workforce
				// plan type and is skipped when that module is off or its plan type is unknown;
				// others target the defaults with no deploy plan types.
				if (locs.size() == 1 
						&& ((String) locs.get(0)).equalsIgnoreCase(ALL_LOCATIONS)) {

					if (capexRulesList.contains(bean.getName())) {
						if (!hspPlanning.isCapexEnabled() || !hspPlanning.isCapexSupported()) {
							continue;
						} else if (capexPlanTypeName == null) {
							continue;
						} else {
							ri.setDeployPlanTypes(new String[] { capexPlanTypeName });
							ri.setMigrateToApp(appName);
							ri.setMigrateToPlanType(capexPlanTypeName);
							isSpecialPlan = true;
						}
					} else if (wfRulesList.contains(bean.getName())) {
						if (!hspPlanning.isWorkforceEnabled() || !hspPlanning.isWorkforceSupported()) {
							continue;
						} else if (workforcePlanTypeName == null) {
							continue;
						} else {
							ri.setDeployPlanTypes(new String[] { workforcePlanTypeName });
							ri.setMigrateToApp(appName);
							ri.setMigrateToPlanType(workforcePlanTypeName);
							isSpecialPlan = true;
						}
					} else {
						ri.setDeployPlanTypes(new String[0]);
						migrateToApp = defAppName;
						migrateToPlanType = defPlanType;
					}

				} else {
					// Maps each app the rule was already migrated or shortcut to onto its plan
					// type.
					Properties mtps = getMigratedToAppsAndPlanTypes(bean.getName());
					// Target app: the default location's app; else the current app when the rule
					// has no default repository and specific locations here; else defAppName.
					if (defaultLoc[2] != null) {
						migrateToApp = defaultLoc[2];
					} else if (defaultLoc[2] == null && !defAppUsed && locs.size() > 0
							&& !locs.contains(ALL_LOCATIONS)) {
						migrateToApp = appName;

					} else {
						migrateToApp = defAppName;
					}
					// A plan type from an earlier migration for the target app takes precedence
					// over the location-derived one.
					migrateToPlanType = (String) mtps.get(migrateToApp);
					// With an earlier migration, deployment goes to the default plan type if it is
					// a launch location and equals the migrated plan type, or to the first launch
					// location whose app was migrated with the same plan type.
					if (mtps.size() > 0 && migrateToPlanType != null) {
						// do the plan type hierarchy resolution
						boolean foundPlanTypeToDeploy = false;
						String deflocstr = ConnectionInfoBean.flattenConnectionString(defaultLoc);
						// deployed in defloc
						if (defaultLoc[3] != null && locsContainsLocIgnoreServer(locs, deflocstr)) {
							// check the default plan type and the default
							// location is the same
							if (migrateToPlanType != null && defaultLoc[3].equalsIgnoreCase(migrateToPlanType)) {
								ri.setDeployPlanTypes(new String[] { defaultLoc[3] });
								foundPlanTypeToDeploy = true;
							}
						} else if (defaultLoc[3] == null && !defAppUsed && locs.size() > 0
								&& !locs.contains(ALL_LOCATIONS)) {
							// For example, locations App1/Plan2 and App1/Plan3 with mtps
							// App1=Plan3 deploys to Plan3 only.
							for (int j = 0; j < locs.size(); j++) {
								String[] loc = ConnectionInfoBean.unflattenConnectionString(locs.get(j).toString());
								String plnType = (String) mtps.get(loc[2]);
								if (plnType != null && plnType.equalsIgnoreCase(loc[3])) {
									ri.setDeployPlanTypes(new String[] { loc[3] });
									foundPlanTypeToDeploy = true;
									break;
								}
							}
						}
						// No matching location leaves the rule undeployed but still migrated.
						if (!foundPlanTypeToDeploy) {
							ri.setDeployPlanTypes(new String[0]);
						}
					} else {
						// Without an earlier migration: deploy to the default plan type if it is a
						// launch location, else to the first launch location, which also sets the
						// target plan type, else to nothing with defPlanType as target.
						String deflocstr = ConnectionInfoBean.flattenConnectionString(defaultLoc);
						if (defaultLoc[3] != null && locsContainsLocIgnoreServer(locs, deflocstr)) {
							ri.setDeployPlanTypes(new String[] { defaultLoc[3] });
						} else if (defaultLoc[3] == null && locs.size() > 0 && !locs.contains(ALL_LOCATIONS)) {
							String[] loc = ConnectionInfoBean.unflattenConnectionString(locs.get(0).toString());
							migrateToPlanType = loc[3];
							ri.setDeployPlanTypes(new String[] { loc[3] });
						} else {
							ri.setDeployPlanTypes(new String[0]);

							migrateToPlanType = defPlanType;
						}
					}
				}

				ri.setBean(bean);
				if (!isSpecialPlan) {
					// A default location overrides the computed target: its plan type is used and
					// the app becomes the connected one.
					if (defaultLoc[3] == null) {
						ri.setMigrateToPlanType(migrateToPlanType);
						ri.setMigrateToApp(migrateToApp);
					} else {
						ri.setMigrateToPlanType(defaultLoc[3]);
						// if user didn't specify an app, then assume the
						// same app in HBR
						ri.setMigrateToApp(appName);
					}
				}
				ruleInfos.add(ri);
			}
		}
		return (HBRMigrateBeanInfo[]) ruleInfos.toArray(new HBRMigrateBeanInfo[0]);
	}

	private boolean getMigrateLoc(RuleBean rule, ArrayList allLoc) {
		// Returns true whenever the rule has a non-empty default repository string, even one
		// outside this app; allLoc gets four segments only for a Planning location in this app,
		// with the server replaced by the current planning server.
		boolean defaultApp = false;
		String metHome = rule.getDefMetaDataRepo();
		if (metHome != null && metHome.length() > 0) {
			String[] defaultLoc = ConnectionInfoBean.unflattenConnectionString(metHome);
			defaultApp = true;
			// For example, segments Planning, srv, MyApp, Plan1 with appName MyApp fill allLoc
			// with Planning, the current server, MyApp, Plan1.
			if (defaultLoc[0].equalsIgnoreCase("Planning")) {
				if (defaultLoc[2].equalsIgnoreCase(appName)) {
					allLoc.add(defaultLoc[0]);
					allLoc.add(planningServerName);
					allLoc.add(defaultLoc[2]);
					allLoc.add(defaultLoc[3]);
				}
			}
		}
		return defaultApp;
	}

	public HBRMigrateBeanInfo[] getSequencesForMigrating() {
		// A sequence is offered only when every rule in it, including rules in nested sequences,
		// has been migrated; offered sequences target the connected app and are registered in
		// seqInfoMap.
		FilterBean filter = new FilterBean();
		filter.setIgnoreAccessPrivileges(true);
		CoreBean[] seqBeans = seqMgr.getCoreInfoForSequences(filter);
		ArrayList seqInfos = new ArrayList();
		for (int i = 0; i < seqBeans.length; i++) {
			int seqId = seqBeans[i].getId();

			SequenceBean bean = seqMgr.getSequenceForBrowsing(seqId);
			SequenceItemBean[] seqElements = seqMgr.getElementsInSequence(seqId);
			if (seqHasAllNestedRulesMigrated(bean, seqElements)) {
				HBRMigrateBeanInfo si = new HBRMigrateBeanInfo();
				si.setBean(bean);
				si.setMigrateToApp(appName);
				seqInfoMap.put(bean.getName(), si);
				seqInfos.add(si);
			} else {
				continue;
			}
		}

		return (HBRMigrateBeanInfo[]) seqInfos.toArray(new HBRMigrateBeanInfo[0]);
	}

	public void migrateRules(HBRMigrateBeanInfo[] ruleInfos) {

		// Uses the session's variable manager here, while migrateRule and shortcuts use the field
		// set by initialize.
		VariableManagerServer varMgr = sess.getVarMgr();
		if (varMgr == null) {
			throw new IllegalArgumentException("Rule manager and variable manager must be available.");
		}

		// Loads the macro-to-template mapping before any rule script is converted, since
		// convertMacros reads allMigratedMacroInfos.
		getAllMacroMigrateInfos();
		for (int i = 0; i < ruleInfos.length; i++) {
			RuleBean bean = (RuleBean) ruleInfos[i].getBean();
			try {
				String planType = ruleInfos[i].getMigrateToPlanType();
				boolean migrateExecVars = true;
				// Already migrated rules skip generation; migrateExecVars stays true so their
				// deployment and shortcuts are still recorded below.
				boolean isMigrated = isObjectMigrated(bean);
				if (!isMigrated) {
					String migrateToApp = ruleInfos[i].getMigrateToApp();

					try {
						// The rule is recorded as migrated only after its node is built; a failure
						// here logs an error and moves on to the next rule.
						migrateRule(bean, migrateToApp, planType);
						migratedRules.put(bean.getName(), bean);
						migratedRulesMigrateInfo.put(bean.getName(), ruleInfos[i]);
					} catch (Exception e) {
						// log warning and continue
						logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_GENERATE_RULE_NODE", new Object[] {
								bean.getName(), e.getMessage() }, locale), planType, bean, true);
						e.printStackTrace();
						continue;
					}

					// Execution and local variable failures are warnings: the rule stays migrated
					// but its deployment and shortcuts are not recorded.
					try {
						migrateExecutionVariables(bean, migrateToApp, planType);
					} catch (Exception e) {
						migrateExecVars = false;
						logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_EXECUTION_VARS", new Object[] {
								ruleInfos[i].toString(), e.getMessage() }, locale), planType, bean, false);
						e.printStackTrace();
					}
					try {
						migrateRuleVariables(varMgr, migrateUtil, bean, migrateToApp, planType, false);
					} catch (Exception e) {
						migrateExecVars = false;
						logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_VARS", new Object[] {
								ruleInfos[i].toString(), e.getMessage() }, locale), planType, bean, false);
						e.printStackTrace();
					}
					if (migrateExecVars) {
						// do a check of references if they are migrated or
						// not.
						migrateRuleVariableReferences(bean, migrateToApp, planType);
						// A rule that references a global variable not yet migrated is not
						// deployed, so migrateGlobalVariables should run before migrateRules.
						if (!allGlobalVarsMigrated(bean.getId())) {
							logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_GLOBAL_VARS",
									new Object[] { bean.getName() }, locale), planType, bean, false);
							migrateExecVars = false;
						}
					}

				}

				// A deploy list of exactly the all marker is not deployed; an empty list still
				// reaches migrateDeploymentStatus, which then writes nothing.
				if (migrateExecVars
						&& !(ruleInfos[i].getDeployPlanTypes().length == 1 && ruleInfos[i].getDeployPlanTypes()[0]
								.equalsIgnoreCase(ALL_LOCATIONS))) {
					migrateDeploymentStatus(ruleInfos[i], RepoObjTypes.Rules.getID());
					createShortcuts(ruleInfos[i], RepoObjTypes.Rules.getID());
				}

			} catch (Throwable t) {
				// Any other failure removes the rule's node and its in-run records, so sequences
				// and projects treat the rule as not migrated.
				logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_GENERATE_RULE_NODE", new Object[] {
						bean.getName(), t.getMessage() }, locale), ruleInfos[i].getMigrateToPlanType(), bean, true);
				migrateUtil.removeRule(bean.getName());
				migratedRules.remove(bean.getName());
				migratedRulesMigrateInfo.remove(bean.getName());
			}
		}

	}

	private void migrateRuleVariableReferences(RuleBean rule, String migrateToApp, String planType) {

		// Global variables (rule id 0) are referenced without rule, app or plan type; local ones
		// are scoped to this rule, app and plan type; order is 1-based.
		VariableBean[] varBeans = ruleMgr.getVariablesInRule(rule.getId());
		Element refElem = migrateUtil.createRuleVariableReferencesNode(rule.getName());
		for (int j = 0; j < varBeans.length; j++) {
			if (varBeans[j].getRuleID() == 0) {
				migrateUtil.addRuleVariableReference(varBeans[j].getId(), varBeans[j].getName(), null, null, null,
						varBeans[j].getValue(), j + 1, varBeans[j].isHideVar(), null, refElem, varBeans[j].getRuleID());
			} else {
				migrateUtil.addRuleVariableReference(varBeans[j].getId(), varBeans[j].getName(), rule.getName(),
						migrateToApp, planType, varBeans[j].getValue(), j + 1, varBeans[j].isHideVar(), null, refElem,
						varBeans[j].getRuleID());
			}
		}
	}

	private void logWarnMsg(String msg, String planType, CoreBean rule, boolean error) {
		// A null message is dropped entirely; a status node is added only when an object is given,
		// marked error or warning.
		if (msg != null) {
			logger.logWarnMsg(msg);
			if (rule != null) {
				migrateUtil.addStatusNode(appName, planType, rule.getName(), rule.getObjectType(), error ? "error"
						: "warning", msg);
			}
		}
	}

	private boolean allGlobalVarsMigrated(int ruleId) {
		// Stops at the first global variable found unmigrated; local variables (nonzero rule id)
		// are not checked.
		boolean allMigrated = true;
		VariableBean[] beans = ruleMgr.getVariablesInRule(ruleId);
		for (int i = 0; i < beans.length; i++) {
			if (beans[i].getRuleID() == 0) {
				if (!isObjectMigrated(beans[i])) {
					allMigrated = false;
					break;
				}
			}
		}
		return allMigrated;
	}

	private void migrateDeploymentStatus(HBRMigrateBeanInfo migrateBean, int objectTypeID) {
		// Writes a deploy object only for objects migrated in this run or recorded in the cache;
		// objects in neither get nothing.
		CoreBean bean = migrateBean.getBean();
		String[] deployLocs = migrateBean.getDeployPlanTypes();
		DBHBRToCalcMgrMigrateInfo oinfo = migInfo(bean.getName(), objectTypeID);
		Properties props = new Properties();
		// A sequence gets a deploy node only when migrated in this run and not yet in the cache,
		// with just the source application.
		if (bean.getObjectType() == RepoObjTypes.Sequences.getID()) {
			if (oinfo == null && isObjectMigrated(bean)) {
				props.setProperty("source_application", appName);
				Element deployElem = migrateUtil.createDeployobjectNode(bean.getName(), appName, null, props, 
																		objectTypeID, bean.getId());
				migrateUtil.addDeployObject(deployElem);
			}
		} else {
			// Other objects need at least one deploy plan type, and only the first is used.
			if (deployLocs.length > 0) {
				props.clear();
				// A cache record supplies the source app and plan type and the id passed is -1; an
				// in-run migration supplies them from the migrate info and passes the object's id.
				if (oinfo != null) {
					if (oinfo.getMigratedToApp() != null) {
						props.setProperty("source_application", oinfo.getMigratedToApp());
					}
					if (oinfo.getMigratedToPlanType() != null) {
						props.setProperty("source_plan_type", oinfo.getMigratedToPlanType());
					}
					Element deployElem = migrateUtil.createDeployobjectNode(bean.getName(), appName,
							deployLocs[0], props, objectTypeID, -1);

					migrateUtil.addDeployObject(deployElem);
				} else if (isObjectMigrated(bean)) {
					props.setProperty("source_application", migrateBean.getMigrateToApp());
					props.setProperty("source_plan_type", migrateBean.getMigrateToPlanType());
					Element deployElem = migrateUtil.createDeployobjectNode(bean.getName(), appName,
																			deployLocs[0], props, objectTypeID, bean.getId());

					migrateUtil.addDeployObject(deployElem);
				}
			}
		}
	}

	private void createShortcuts(HBRMigrateBeanInfo migrateBean, int objectTypeID) throws ConfigurationException {
		// Shortcuts are made only for rules whose migrated app differs from the connected app, so
		// the rule can be reached here through a shortcut.
		CoreBean bean = migrateBean.getBean();
		String[] deployLocs = migrateBean.getDeployPlanTypes();
		DBHBRToCalcMgrMigrateInfo oinfo = migInfo(bean.getName(), objectTypeID);
		Properties props = new Properties();
		boolean isDone = false;
		if (bean.getObjectType() == RepoObjTypes.Rules.getID()) {
			// A cache record migrated to this same app sets isDone and no shortcut is made; a
			// record with a null app always gets one.
			if (oinfo != null && deployLocs.length > 0) {
				if (oinfo.getMigratedToApp() != null) {
					props.setProperty("source_application", oinfo.getMigratedToApp());
					isDone = appName.equalsIgnoreCase(oinfo.getMigratedToApp());
				}
				if (!isDone) {
					if (oinfo.getMigratedToPlanType() != null) {
						props.setProperty("source_plan_type", oinfo.getMigratedToPlanType());
					}
					Element deployElem = migrateUtil.createShortcutNode(bean.getName(), appName, 
																		deployLocs[0], props,objectTypeID, -1);

					// Local variables are emitted again for the shortcut's app and plan type;
					// those already in the cache are skipped.
					migrateRuleVariables(varMgr, migrateUtil, bean, appName, deployLocs[0], true);

					migrateUtil.addShortcutObject(deployElem);

					// Recording the shortcut lets later sequence steps in this run see this app
					// and plan type for the rule.
					DBHBRToCalcMgrMigrateInfo shortcut = 
							createShortCutInfo(bean.getName(), appName, deployLocs[0], bean.getName());
					migratedShortCuts.add(shortcut);
				}
			} else if (isObjectMigrated(bean)) {
				// The same shortcut is made for a rule migrated in this run to another app than
				// the connected one.
				if (bean.getObjectType() == RepoObjTypes.Rules.getID() 
						&& deployLocs.length > 0
						&& !migrateBean.getMigrateToApp().equalsIgnoreCase(appName)) {

					props.setProperty("source_application", migrateBean.getMigrateToApp());
					props.setProperty("source_plan_type", migrateBean.getMigrateToPlanType());
					Element deployElem = migrateUtil.createShortcutNode(bean.getName(), appName,
																		deployLocs[0], props, objectTypeID, -1);

					migrateRuleVariables(varMgr, migrateUtil, bean, appName, deployLocs[0], true);

					migrateUtil.addShortcutObject(deployElem);
					DBHBRToCalcMgrMigrateInfo shortcut 
						= createShortCutInfo(bean.getName(), appName, deployLocs[0], bean.getName());
					migratedShortCuts.add(shortcut);
				}
			}

		}

	}

	private DBHBRToCalcMgrMigrateInfo createShortCutInfo(String name, String app, String planType, String ruleName)
			throws ConfigurationException {
		// Shortcut records use the shortcutObjType code and the planning pool.
		return new DBHBRToCalcMgrMigrateInfo(planPool, name, shortcutObjType, app,
				planType, ruleName);
	}

	/** The cache record, or null without a cache (no planning, or loadCache false). */
	private DBHBRToCalcMgrMigrateInfo migInfo(String name, int type) {
		return cache == null ? null : cache.getHBRToCalcMgrMigrateInfo(name, type);
	}

	private boolean isObjectMigrated(CoreBean bean) {
		// True if the cache has a record of this name and type, or the in-run map for that type
		// has the name; other types consult only the cache.
		int type = bean.getObjectType();
		boolean b = false;
		if (cache != null) {
			DBHBRToCalcMgrMigrateInfo oinfo = cache.getHBRToCalcMgrMigrateInfo(bean.getName(), type);
			b = (oinfo != null);
		}
		if (type == RepoObjTypes.Rules.getID()) {
			b |= (migratedRules.get(bean.getName()) != null);
		} else if (type == RepoObjTypes.Sequences.getID()) {
			b |= (migratedSeqs.get(bean.getName()) != null);
		} else if (type == RepoObjTypes.Variables.getID()) {
			b |= (migratedVars.get(bean.getName()) != null);
		} else if (type == RepoObjTypes.Macros.getID()) {
			b |= (migratedMacs.get(bean.getName()) != null);
		}
		return b;
	}

	private Object getMigratedRule(String ruleName) {
		Object bean = null;
		bean = migInfo(ruleName, RepoObjTypes.Rules.getID());
		if (bean == null) {
			bean = migratedRulesMigrateInfo.get(ruleName);
		}
		return bean;
	}

	private Object getMigratedRulesInfo(String ruleName) {
		// Prefers the cache's list of records for the name; an empty or missing list falls back to
		// this run's HBRMigrateBeanInfo, so the result is either an ArrayList or a bean info.
		Object bean = null;
		if (cache != null) {
			bean = cache.getHBRToCalcMgrMigrateInfos(ruleName);
		}
		if (bean == null || ((ArrayList) bean).size() == 0) {
			bean = migratedRulesMigrateInfo.get(ruleName);
		}
		return bean;
	}

	private DBHBRToCalcMgrMigrateInfo getMacroMigrateInfo(CoreBean bean) throws ConfigurationException {
		DBHBRToCalcMgrMigrateInfo mi = null;
		int type = bean.getObjectType();
		if (type == RepoObjTypes.Macros.getID()) {
			mi = migInfo(bean.getName(), type);
			if (mi == null && migratedMacs.get(bean.getName()) != null) {

				String pool = ConfigurationManager.getDefaultPoolName();
				mi = new DBHBRToCalcMgrMigrateInfo(pool, bean.getName(), type, appName, migratedMacrosPlantype, "");
			}
		}
		return mi;
	}

	public void migrateSequences(HBRMigrateBeanInfo[] seqIns) {

		ArrayList failedKeys = new ArrayList();
		// nested sequences are found here, also when the caller built the infos
		for (int j = 0; j < seqIns.length; j++) {
			seqInfoMap.put(seqIns[j].getBean().getName(), seqIns[j]);
		}
		// failedKeys is shared across all sequences, so a sequence that failed once is not retried
		// when nested in another.
		for (int j = 0; j < seqIns.length; j++) {
			migrateSequence(seqIns[j], failedKeys);
		}

	}

	// returns 1 on success, 4 if the sequence could not be migrated
	private int migrateSequence(HBRMigrateBeanInfo migrateBeanInfo, ArrayList failedKeys) {
		// Returns 1 when the sequence is migrated or already was, 4 otherwise; a migrated sequence
		// is recorded in migratedSeqs so parents can reference it.
		int ret = 1;
		CoreBean bean = null;
		SequenceBean seq = (SequenceBean) migrateBeanInfo.getBean();
		if (isObjectMigrated(seq)) {
			return 1;
		}

		// Keys are names (getUniqueKey), so a sequence already in failedKeys fails at once.
		if (failedKeys.contains(getUniqueKey(seq))) {
			return 4;
		}
		try {
			int seqId = seq.getId();
			SequenceItemBean[] items = seqMgr.getElementsInSequence(seqId);
			Properties seqProps = new Properties();
			// These properties go on the ruleset node; the map is then cleared and reused for each
			// step's launch properties.
			seqProps.setProperty("application", appName);
			seqProps.setProperty("mergeVars", seq.isMergeLaunchVars() ? "true" : "false");
			CoreBean[] rules = null;
			CoreBean[] seqs = null;
			AccessControlManagerServer amgr = new AccessControlManagerServer();
			ArrayList migrateFailKeys = new ArrayList();
			Element ruleset = migrateUtil.createRulesetNode(seq.getName(), seq.getId(), seqProps);
			seqProps.clear();
			// Turns false when a rule's launch location cannot be resolved; the loop then stops
			// and the sequence fails.
			boolean continueOn = true;
			StringBuffer launchAppBuf = new StringBuffer();
			StringBuffer launchPlanTypeBuf = new StringBuffer();
			for (int i = 0; i < items.length; i++) {
				bean = items[i].getCoreBean();
				boolean isMigrated = false;
				String key = getUniqueKey(bean);
				if (bean.getObjectType() == RepoObjTypes.Rules.getID()) {
					// Unmigrated rules are collected in migrateFailKeys and skipped; any entry
					// makes the sequence fail after the loop.
					if ((isMigrated = isObjectMigrated(bean))) {
						DBHBRToCalcMgrMigrateInfo oinfo = migInfo(bean.getName(), bean.getObjectType());
						ArrayList locs = getFullLocations(amgr, bean.getId(), bean.getObjectType(), false);
						launchAppBuf.setLength(0);
						launchPlanTypeBuf.setLength(0);
						// Fills launchAppBuf and launchPlanTypeBuf with the app and plan type the
						// rule will run at.
						continueOn = validateAndGetLaunchLocation(locs, bean.getId(), bean.getName(), migrateBeanInfo
								.getMigrateToPlanType(), seq, launchAppBuf, launchPlanTypeBuf);
						if (!continueOn) {
							break;
						} else {
							seqProps.setProperty("launch_application", launchAppBuf.toString());
							seqProps.setProperty("launch_plantype", launchPlanTypeBuf.toString());
							int id = bean.getId();
							StepDetails sDetails = null;
							// A cached rule is referenced by name with its recorded app and plan
							// type; one migrated only as a shortcut uses the launch location; one
							// migrated in this run is referenced by id.
							if (oinfo != null) {
								sDetails = new StepDetails("rule", items[i].getSequenceIndex(), -1, bean.getName(),
										oinfo.getMigratedToApp(), oinfo.getMigratedToPlanType(), seqProps);
							} else if (migratedRules.get(bean.getName()) == null) {
								sDetails = new StepDetails("rule", items[i].getSequenceIndex(), -1, bean.getName(),
										launchAppBuf.toString(), launchPlanTypeBuf.toString(), seqProps);

							} else {
								sDetails = new StepDetails("rule", items[i].getSequenceIndex(), id, null, null, null,
										seqProps);
							}

							if (sDetails != null) {
								migrateUtil.createStep(sDetails, ruleset);
							}
						}

					} else {
						// register this failure
						if (!migrateFailKeys.contains(key)) {
							migrateFailKeys.add(key);
						}
						continue;
					}
				} else if (bean.getObjectType() == RepoObjTypes.Sequences.getID()) {
					// The launch plan type from an earlier rule step is removed, since ruleset
					// steps carry only a launch application.
					if ((isMigrated = isObjectMigrated(bean))) {
						StepDetails sDetails = null;
						seqProps.remove("launch_plantype");
						// A nested sequence from an earlier run uses its cache record, which must
						// exist since isObjectMigrated passed without an in-run entry.
						if (migratedSeqs.get(bean.getName()) == null) {
							DBHBRToCalcMgrMigrateInfo oinfo = migInfo(bean.getName(), bean.getObjectType());
							seqProps.setProperty("launch_application", oinfo.getMigratedToApp());
							sDetails = new StepDetails("ruleset", items[i].getSequenceIndex(), -1, bean.getName(), oinfo
									.getMigratedToApp(), oinfo.getMigratedToPlanType(), seqProps);
						} else {
							seqProps.setProperty("launch_application", appName);
							sDetails = new StepDetails("ruleset", items[i].getSequenceIndex(), bean.getId(), null,
									null, null, seqProps);
						}
						if (sDetails != null) {
							migrateUtil.createStep(sDetails, ruleset);
						}
					} else {
						// migrate the nested sequence first (one not offered fails), then visit it again for its step
						HBRMigrateBeanInfo nested = (HBRMigrateBeanInfo) seqInfoMap.get(bean.getName());
						ret = nested == null ? 4 : migrateSequence(nested, failedKeys);
						if (ret == 4) {
							if (!migrateFailKeys.contains(key)) {
								migrateFailKeys.add(key);
							}
						} else {
							// After a successful nested migration the same item is visited again;
							// it now counts as migrated and gets its ruleset step.
							i--;
						}

						continue;
					}
				}
			}
			// handle failure
			if (!continueOn || migrateFailKeys.size() > 0) {
				ret = 4;
				// The failed item names are added to the shared failedKeys, so sequences
				// containing them fail too.
				for (int j = 0; j < migrateFailKeys.size(); j++) {
					String key = migrateFailKeys.get(j).toString();
					if (!failedKeys.contains(key)) {
						failedKeys.add(key);
					}
				}
			}
			// Only a fully migrated sequence adds its ruleset, prompt references and deploy
			// status; a launch-location failure was already logged by
			// validateAndGetLaunchLocation.
			if (ret == 1) {
				migrateUtil.addRuleset(ruleset);
				migratedSeqs.put(seq.getName(), seq);
				migrateRulesetVariableReferences(seq);

				migrateDeploymentStatus(migrateBeanInfo, RepoObjTypes.Sequences.getID());
			} else if (ret != 1 && continueOn) {
				// log warning
				logWarnMsg(getErrorMsg(seq.getName(), seq.getObjectType(), migrateFailKeys, null), migrateBeanInfo
						.getMigrateToPlanType(), seq, true);
			}
		} catch (Exception e) {
			// Any exception drops the partly built ruleset and fails the sequence.
			migrateUtil.removeRuleset(seq.getName());
			ret = 4;
			logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_SEQ", new Object[] { seq.getName(),
					e.getMessage() }, locale), migrateBeanInfo.getMigrateToPlanType(), seq, true);
		}

		return ret;
	}

	private void migrateRulesetVariableReferences(SequenceBean seq) {
		// Emits the sequence's prompt values as variable references, each scoped to the launch
		// location of the rule it belongs to.
		StringBuffer launchAppBuf = new StringBuffer();
		StringBuffer launchPlanTypeBuf = new StringBuffer();
		Element refElem = migrateUtil.createRuleSetVariableReferencesNode(seq.getName());

		VariableLaunchValue[] prompts = seqMgr.getSeqPrompts(seq.getId());

		boolean continueOn = true;
		AccessControlManagerServer amgr = new AccessControlManagerServer();
		for (int varIdx = 0; varIdx < prompts.length; varIdx++) {
			// don't migrate global vars prompts
			if (prompts[varIdx].getVarId() == -1) {
				continue;
			}
			// Prompts whose rule no longer exists are skipped.
			RuleBean bean = ruleMgr.getRuleForBrowsing(prompts[varIdx].getRuleId());
			if (bean == null) {
				continue;
			}
			ArrayList locs = getFullLocations(amgr, bean.getId(), bean.getObjectType(), false);
			launchAppBuf.setLength(0);
			launchPlanTypeBuf.setLength(0);

			// Prompts of a rule whose launch location cannot be resolved are skipped, with the
			// failure logged there.
			if (continueOn = validateAndGetLaunchLocation(locs, bean.getId(), bean.getName(), "", seq, launchAppBuf,
					launchPlanTypeBuf)) {
				int varId = prompts[varIdx].getVarId();
				VariableBean varBean = varMgr.getVariableForBrowsing(varId);
				// A prompt not shown to the user becomes a hidden reference.
				boolean hidden = !prompts[varIdx].isPrompt();
				int rid = -1;
				// it's a unique var prompt if launch rule is -1
				if (!seq.isMergeLaunchVars()) {
					rid = bean.getId();
				}
				// A value set on the sequence prompt wins; an empty one falls back to the
				// variable's own value.
				String value = prompts[varIdx].getValue();
				if (value != null && value.length() > 0) {
					value = prompts[varIdx].getValue();
				} else {
					value = varBean.getValue();
				}

				// Global variables are referenced without rule or location, local ones with the
				// rule and its resolved launch app and plan type.
				if (varBean.getRuleID() == 0) {
					migrateUtil.addRuleVariableReference(varId, varBean.getName(), null, null, null, value,
							varIdx + 1, hidden, prompts[varIdx].getSeqIndex(), refElem, varBean.getRuleID());
				} else {

					migrateUtil.addRuleVariableReference(varId, varBean.getName(), bean.getName(),
							launchAppBuf.toString(), launchPlanTypeBuf.toString(), value, varIdx + 1, hidden,
							prompts[varIdx].getSeqIndex(), refElem, varBean.getRuleID());
				}

			}
		}

	}

	public void migrateProjects(HBRMigrateBeanInfo[] projInfos) {
		int status = 1;
		for (int i = 0; i < projInfos.length; i++) {
			Properties props = null;
			// Projects already migrated are skipped; each new one becomes a folder targeted at the
			// connected app and its chosen plan type.
			ProjectBean proj = (ProjectBean) projInfos[i].getBean();
			if (isObjectMigrated(proj)) {
				continue;
			}
			try {
				int id = proj.getId();
				CoreBean[] items = projMgr.getObjectsInProject(id);
				props = new Properties();
				props.setProperty("application", appName);
				props.setProperty("plantype", projInfos[i].getMigrateToPlanType());
				ArrayList migrateFailKeys = new ArrayList();
				Element folder = migrateUtil.createFolderNode(proj.getName(), proj.getId(), props);
				props.clear();
				for (int j = 0; j < items.length; j++) {
					CoreBean bean = items[j];
					boolean isMigrated = false;

					// Only rules are placed in the folder; unmigrated ones are still listed, only
					// noted in migrateFailKeys.
					if (bean.getObjectType() == RepoObjTypes.Rules.getID()) {
						String key = getUniqueKey(bean);
						isMigrated = isObjectMigrated(bean);
						migrateUtil.createFolderItem(bean.getId(), bean.getObjectType(), bean.getName(), folder);
						if (!isMigrated && !migrateFailKeys.contains(key)) {
							migrateFailKeys.add(key);
						}
					}
				}
				if (migrateFailKeys.size() > 0) {
					status = 4;
				}
				// The folder is added and the project recorded even when some of its rules are not
				// migrated.
				migrateUtil.addFolder(folder);
				migratedProjects.put(proj.getName(), proj);
			} catch (Exception e) {
				status = 4;
				logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_PROJECT", new Object[] {
						proj.getName(), e.getMessage() }, locale), projInfos[i].getMigrateToPlanType(), proj,
						true);
			}
		}
	}

	private String getUniqueKey(CoreBean bean) {
		// Failure tracking is by name alone, so objects of different types with the same name
		// share a key.
		return bean.getName();
	}

	private boolean isAppMigrated(String name) {
		return false;
	}

	private boolean locsContainsLocIgnoreServer(ArrayList locs, String defloc) {
		// Compares type, app and plan type segments, case-insensitively, and ignores the server
		// segment, so Planning/srvA/App1/Plan1 matches Planning/srvB/App1/Plan1.
		String[] dLoc = ConnectionInfoBean.unflattenConnectionString(defloc);
		for (int j = 0; j < locs.size(); j++) {
			String lc = locs.get(j).toString();
			String[] loc = ConnectionInfoBean.unflattenConnectionString(lc);

			if (loc.length > 3 && (dLoc.length > 3) && dLoc[0].equalsIgnoreCase(loc[0])
					&& dLoc[2].equalsIgnoreCase(loc[2]) && dLoc[3].equalsIgnoreCase(loc[3])) {
				return true;
			}
		}
		return false;
	}

	private boolean validateAndGetLaunchLocation(ArrayList locs, int ruleId, String name, String planType,
			CoreBean seq, StringBuffer launchApp, StringBuffer launchPlanType) {
		// Decides where a sequence step runs a rule: an explicit location from the sequence, else
		// the first rule location whose app the rule was migrated to with the same plan type; the
		// buffers receive app and plan type.
		boolean continueOn;
		boolean executeAtSeqLoc = false;
		// App to plan type of every earlier migration or shortcut of this rule.
		Properties props = getMigratedToAppsAndPlanTypes(name);
		continueOn = true;
		// A prompt with variable id -1 and this rule's id carries the launch location set on the
		// sequence.
		VariableLaunchValue[] prompts = seqMgr.getSeqPrompts(seq.getId());
		for (int varIdx = 0; varIdx < prompts.length && continueOn; varIdx++) {
			if (prompts[varIdx].getVarId() == -1) {
				if (prompts[varIdx].getRuleId() == ruleId) {
					String val = prompts[varIdx].getValue();

					if (val != null && val.length() > 0) {
						executeAtSeqLoc = true;
						String[] loc = ConnectionInfoBean.unflattenConnectionString(val.toString());
						// The explicit location must be one of the rule's locations or the rule
						// must launch anywhere, and the rule must have been migrated to that app
						// with that plan type.
						if (!locsContainsLocIgnoreServer(locs, val) && !(locs.contains(ALL_LOCATIONS))) {
							continueOn = false;

						} else {
							// For example, location App1/Plan2 with props App1=Plan2 launches at
							// App1, Plan2; props App1=Plan1 fails.
							String systemPlanType = (String) props.get(loc[2]);
							if (!(systemPlanType != null && systemPlanType.equalsIgnoreCase(loc[3]))) {
								continueOn = false;
							} else {
								launchApp.append(loc[2]);
								launchPlanType.append(systemPlanType);
							}
						}
					}
					break;
				}
			}
		}

		// A failed explicit location is logged against the sequence as an error.
		if (!continueOn) {
			logWarnMsg(ConfigurationManager.getResource("MSG_EXE_LOC_DOES_NOT_MATCH_MIGRATED_LOC2", new Object[] {
					name, seq.getName() }, locale), planType, seq, true);
		} else if (!executeAtSeqLoc) {
			// Without an explicit location, an all-locations rule cannot pick one, so it falls
			// through to the ambiguous-launch message below.
			if (locs.size() > 0 && !locs.contains(ALL_LOCATIONS)) {
				for (int j = 0; j < locs.size() && !executeAtSeqLoc; j++) {
					String[] loc = ConnectionInfoBean.unflattenConnectionString(locs.get(j).toString());
					String systemPlanType = (String) props.get(loc[2]);
					if (systemPlanType != null && systemPlanType.equalsIgnoreCase(loc[3])) {
						launchApp.append(loc[2]);
						launchPlanType.append(loc[3]);
						executeAtSeqLoc = true;
						break;
					}
				}
			}
			// No matching location is an error; the message key differs for the all-locations
			// case.
			if (!executeAtSeqLoc) {
				String msgkey = "MSG_LAUNCH_LOC_DOES_NOT_MATCH_MIGRATED_LOC";
				if (locs.contains(ALL_LOCATIONS)) {
					msgkey = "MSG_LAUNCH_LOC_AMBIGUIOUS";
				}
				logWarnMsg(ConfigurationManager.getResource(msgkey, new Object[] { name }, locale), planType, seq, true);
				continueOn = false;
			}
		}
		return continueOn;
	}

	private ArrayList<DBHBRToCalcMgrMigrateInfo> getMigratingShortCuts(String ruleName) {
		// Case-insensitive match on the object name of shortcuts recorded in this run.
		ArrayList mtps = new ArrayList();
		Iterator it = migratedShortCuts.iterator();
		while (it.hasNext()) {
			DBHBRToCalcMgrMigrateInfo oinfo = (DBHBRToCalcMgrMigrateInfo) it.next();
			if (oinfo.getObjectName().equalsIgnoreCase(ruleName)) {
				mtps.add(oinfo);
			}
		}
		return mtps;
	}

	private Properties getMigratedToAppsAndPlanTypes(String ruleName) {
		// Shortcuts are added first, so a cache record or in-run migration for the same app
		// overwrites the shortcut's plan type.
		Properties mt = new Properties();
		Object bs = getMigratedRulesInfo(ruleName);
		Iterator it = getMigratingShortCuts(ruleName).iterator();

		while (it.hasNext()) {
			DBHBRToCalcMgrMigrateInfo oinfo = (DBHBRToCalcMgrMigrateInfo) it.next();
			mt.setProperty(oinfo.getMigratedToApp(), oinfo.getMigratedToPlanType());
		}

		// The bean info case covers a rule migrated only in this run; the list case covers cache
		// records.
		if (bs != null) {
			if (bs instanceof HBRMigrateBeanInfo) {
				mt.setProperty(((HBRMigrateBeanInfo) bs).getMigrateToApp(), ((HBRMigrateBeanInfo) bs)
						.getMigrateToPlanType());

			} else if (bs instanceof ArrayList) {
				ArrayList ar = (ArrayList) bs;
				for (int k = 0; k < ar.size(); k++) {
					DBHBRToCalcMgrMigrateInfo oinfo = (DBHBRToCalcMgrMigrateInfo) ar.get(k);
					mt.setProperty(oinfo.getMigratedToApp(), oinfo.getMigratedToPlanType());
				}
			}
		}
		return mt;
	}

	private void getMigratedToAppAndPlanType(String ruleName, StringBuffer app, StringBuffer planType) {
		Object bs = getMigratedRule(ruleName);
		if (bs != null) {
			if (bs instanceof HBRMigrateBeanInfo) {
				app.append(((HBRMigrateBeanInfo) bs).getMigrateToApp());
				planType.append(((HBRMigrateBeanInfo) bs).getMigrateToPlanType());
			} else if (bs instanceof DBHBRToCalcMgrMigrateInfo) {
				app.append(((DBHBRToCalcMgrMigrateInfo) bs).getMigratedToApp());
				planType.append(((DBHBRToCalcMgrMigrateInfo) bs).getMigratedToPlanType());
			}
		}
	}

	private String getErrorMsg(String objName, int objType, ArrayList errorElements, ArrayList warningElements) {
		// Returns an empty string when both lists are empty; when both are filled, the warning
		// message replaces the error message.
		String typeName = RepoObjTypes.getRepositoryType(objType).getName();
		String msg = "";
		if (errorElements != null && errorElements.size() > 0) {
			msg = ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_OBJECT", new Object[] { typeName, objName,
					HspUtils.toString(errorElements) }, locale);
		}
		if (warningElements != null && warningElements.size() > 0) {
			msg = ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_OBJECT2", new Object[] { typeName, objName,
					HspUtils.toString(warningElements) }, locale);
		}
		return msg;
	}

	public void updateStatus(File f) throws Exception {
		// Parses the status document from a file and applies it; updateStatus(String) does the
		// same from text.
		XmlObject xml_obj = new XmlObject();
		Document doc = xml_obj.buildDom(f);
		updateStatus(doc);
	}

	public void updateStatus(String migrateStatus) throws Exception {
		XmlObject xml_obj = new XmlObject();
		Document doc = xml_obj.buildDom(migrateStatus);
		updateStatus(doc);
	}

	private void updateStatus(Document doc) throws Exception {
		// A null document is ignored; the table is opened in mode 2 and the mode set back to 1 for
		// parsing.
		if (doc == null) {
			return;
		}

		ConfigurationManager.setHBR_MODE(2);
		DBHBRToCalcMgrMigrateInfoTable oTable = new DBHBRToCalcMgrMigrateInfoTable(planPool);
		ConfigurationManager.setHBR_MODE(1);

		Element docElem = doc.getDocumentElement();
		// Passes run in the order variable, rule, ruleset, template, substitution variable,
		// shortcut; each pass selects nodes by tag.
		NodeList nodes_v = docElem.getElementsByTagName("variable");
		updateStatus(nodes_v, "variable", oTable);
		NodeList nodes_s = docElem.getElementsByTagName("rule");
		updateStatus(nodes_s, "rule", oTable);
		NodeList nodes_rs = docElem.getElementsByTagName("ruleset");
		updateStatus(nodes_rs, "ruleset", oTable);
		NodeList nodes_temp = docElem.getElementsByTagName("template");
		updateStatus(nodes_temp, "template", oTable);

		// The variable nodes are read a second time; this pass keeps only the type essbase ones,
		// which the first pass skipped.
		NodeList nodes_subvar = docElem.getElementsByTagName("variable");
		updateStatus(nodes_subvar, "essbasevariable", oTable);
		NodeList nodes_sh = docElem.getElementsByTagName("shortcut");
		updateStatus(nodes_sh, "shortcut", oTable);

	}

	private void updateStatus(NodeList nodes, String type, DBHBRToCalcMgrMigrateInfoTable oTable) throws Exception {
		// subVarMigrated allows one substitution-variable record per pass, keyed by the connected
		// app name, not by variable name.
		boolean subVarMigrated = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = null;
			try {
				NamedNodeMap map = nodes.item(i).getAttributes();
				int stat = 0;
				// Nodes without attributes are skipped; missing attributes default to empty
				// strings.
				if (map.getLength() > 0) {

					Node namenode = map.getNamedItem("name");
					Node statnode = map.getNamedItem("status");
					Node ptnode = map.getNamedItem("plantype");
					Node appnode = map.getNamedItem("application");
					Node variableType = map.getNamedItem("type");
					Node rulenode = map.getNamedItem("rule");

					// the essbasevariable pass takes only type="essbase" variables; the others skip them
					if (type == "essbasevariable" && (variableType == null
							|| !variableType.getNodeValue().equalsIgnoreCase("essbase"))) {
						continue;
					}
					if (type != "essbasevariable" && variableType != null && variableType.getNodeValue().equalsIgnoreCase("essbase")) {
						continue;
					}

					if (namenode != null) {
						name = namenode.getNodeValue();
					}

					String stat_name = "";
					if (statnode != null) {
						stat_name = statnode.getNodeValue();
					}
					String rule = "";
					if (rulenode != null) {
						rule = rulenode.getNodeValue();
					}

					int rtype = -1;
					if (type != null) {
						rtype = mapToHBRType(type);
					}
					String p = "";
					if (ptnode != null) {
						p = ptnode.getNodeValue();
					}
					String app = "";
					if (appnode != null) {
						app = appnode.getNodeValue();
					}
					// Only nodes with status success are written, each in mode 2 with mode 1
					// restored after.
					if (stat_name.equalsIgnoreCase("success")) {
						if (rtype != -1) {
							ConfigurationManager.setHBR_MODE(2);
							if (rtype == ESSBASE_SUB_VAR) {
								if (!subVarMigrated) {
									subVarMigrated = true;
									oTable.addHBRToCalcMgrMigrateInfo(appName, rtype, app, p, rule);
								}
							} else {
								// if shortcut has been deployed somewhere,
								// delete it.
								if (rtype == shortcutObjType) {
									// An existing shortcut record with the same key is deleted
									// before it is written again.
									oTable.deleteHBRToCalcMgrMigrateInfo(name, rtype, app, p, rule);
								}
								// Variables are recorded only when app, plan type and rule are all
								// empty, which is the form global variables take; local variable
								// nodes are not stored.
								if (rtype != RepoObjTypes.Variables.getID()
										|| (rtype == RepoObjTypes.Variables.getID() && app.length() == 0
												&& p.length() == 0 && rule.length() == 0)) {
									oTable.addHBRToCalcMgrMigrateInfo(name, rtype, app, p, rule);
								}
							}
							ConfigurationManager.setHBR_MODE(1);
						}
					}
				}
			} catch (Exception e) {
				// A failure on one node is logged and the rest of the nodes are still processed.
				logWarnMsg(ConfigurationManager.getResource("MSG_ERROR_WRITING_TO_MIGRATEINFO_TABLE", new Object[] {
						type, name }, locale), null, null, true);
			}
		}
	}

	private int mapToHBRType(String type) {
		// Unknown type names map to -1, which the caller treats as nothing to record.
		int rtype = -1;
		if (type.equalsIgnoreCase("rule")) {
			rtype = RepoObjTypes.Rules.getID();
		} else if (type.equalsIgnoreCase("ruleset")) {
			rtype = RepoObjTypes.Sequences.getID();
		} else if (type.equalsIgnoreCase("variable")) {
			rtype = RepoObjTypes.Variables.getID();
		} else if (type.equalsIgnoreCase("template")) {
			rtype = RepoObjTypes.Macros.getID();
		} else if (type.equalsIgnoreCase("essbasevariable")) {
			rtype = ESSBASE_SUB_VAR;
		} else if (type.equalsIgnoreCase("shortcut")) {
			rtype = shortcutObjType;
		}
		return rtype;
	}

	public String getLogFileName() throws IOException {
		// Returns the file of the appender named by MIGRATE_APPENDER when it is a rolling file
		// appender, otherwise null.
		String fileName = null;
		Appender appender = logger.getLogger().getAppender(MIGRATE_APPENDER);
		if (appender != null && appender instanceof RollingFileAppender) {
			fileName = ((RollingFileAppender) appender).getFile();
		}

		return fileName;
	}

	public void migrateSecurity() {
		// Access is emitted for every rule offered for migration, already migrated or not, then
		// for projects migrated in this run.
		AccessControlManagerServer amgr = new AccessControlManagerServer();
		FilterBean filter = new FilterBean();
		filter.setIgnoreAccessPrivileges(true);
		HBRMigrateBeanInfo[] ruleinfos = getRulesForMigrating(true);
		for (int i = 0; i < ruleinfos.length; i++) {
			CoreBean bean = ruleinfos[i].getBean();
			int id = bean.getId();
			migrateUserAccess(amgr, bean.getName(), id, bean.getObjectType());
		}

		for (Iterator it = migratedRules.values().iterator(); it.hasNext();) {
			CoreBean bean = (CoreBean) it.next();

		}

		for (Iterator it = migratedProjects.values().iterator(); it.hasNext();) {
			ProjectBean bean = (ProjectBean) it.next();
			migrateUserAccess(amgr, bean.getName(), bean.getId(), bean.getObjectType());
		}

	}

	public void migrateSubstitionVariables() {

		// Application-level variables go first so their values are in migratedSubVars before
		// plan-type variables are compared with them.
		HashMap migratedSubVars = new HashMap();

		String[][] subVarVals = hspPlanning.essListVariables(appName, 0);
		if (subVarVals == null) {
			return;
		}
		// A null application-level list stops the whole method, so no plan-type variables are read
		// either.
		migrateSubstitutionVariables(subVarVals, 0, null, migratedSubVars);

		String[][] plantypeInfo = hspPlanning.getPlanTypeInfo();
		int planType;
		if (plantypeInfo != null) {
			for (int i = 0; i < plantypeInfo.length; i++) {
				// Each row of getPlanTypeInfo holds the plan type number and its name.
				planType = Integer.parseInt(plantypeInfo[i][0]);
				String plantypeName = plantypeInfo[i][1];
				subVarVals = hspPlanning.essListVariables(appName, planType);
				if (subVarVals != null) {
					migrateSubstitutionVariables(subVarVals, planType, plantypeName, migratedSubVars);
				}
			}
		}

	}

	public void migrateGlobalVariables(VariableBean[] vars) {
		// Each unmigrated global variable becomes an unscoped constant node; a failure on one is
		// logged and the rest continue.
		for (int i = 0; i < vars.length; i++) {
			VariableBean bean = vars[i];
			try {
				if (!isObjectMigrated(bean)) {
					Properties props = new Properties();
					String varUsage = "const";
					addVariableProperties(bean, props);
					String varvalue = bean.getValue();
					String type = bean.getLangType();
					VariablePromptDetails details = getVariableLimits(bean);
					// Metadata comes from the default plan type's connection; member-select values
					// and the limit selection are converted to native functions with the limit's
					// dimension.
					Metadata md = (EssbaseMetadata) HBRMigrateUtil.getMetaDataMgr(getConnectionInfo(defPlanType));
					if (md != null) {
						if (Variable.isMemberSelect(bean.getLangType())) {
							varvalue = md.convertToNativeFunction(varvalue, details.getDimension());
						}

						if (details.getSelectedValue() != null && details.getSelectedValue().length() > 0) {
							details.setSelectedValue(md.convertToNativeFunction(details.getSelectedValue(), details
									.getDimension()));
						}
					}
					// Global variables carry no rule id, app or plan type.
					VariableDetails varDetails = new VariableDetails(bean.getId(), bean.getName(), type, varUsage,
							varvalue, null, null, null, props, details);

					migrateUtil.createVariableNode(varDetails);
					migratedVars.put(bean.getName(), bean);
				}
			} catch (Throwable t) {
				logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_MIGRATE_GLOBAL_VAR", new Object[] {
						bean.getName(), t.getMessage() }, locale), "", bean, true);
			}
		}

	}

	public void migrateGlobalVariables() {
		// Needs varMgr, set by initialize or initNoPlanning.
		VariableBean[] vars = varMgr.getGlobalVariables();
		migrateGlobalVariables(vars);
	}

	private String[] getLimitsValues(String value) {
		ParseHelper ph = new ParseHelper();
		String[] selections = new String[0];
		String[] exclusions = new String[0];
		try {
			ParseHelper.MultiMbrSelection multiMbrSelection = ph.multiMbrParse(value);
			selections = multiMbrSelection.getSelected();
			exclusions = multiMbrSelection.getExcluded();
		} catch (ParseException e) {
			selections = new String[] { value };
		}
		return selections;
	}

	private void migrateExecutionVariables(RuleBean rule, String migrateToApp, String planType) {
		// The rule body migrates its own execution variables into migrateUtil, keyed by the rule
		// id as a string.
		if (migrateToApp == null || planType == null) {
			throw new IllegalArgumentException("Application name and plan type for rule must be provided.");
		}
		if (rule != null) {

			RuleBody rb = Rule.getRuleBody(rule.getBody());

			rb.migrateExecutionVariables(migrateUtil, String.valueOf(rule.getId()), migrateToApp, planType);
		}

	}

	private ConnectionInfoBean getConnectionInfo(String planType) {
		// Without planning, the OLAP connection given to initNoPlanning (for a planning one the
		// session holds planning metadata, which the OLAP conversion cannot use).
		if (hspPlanning == null && EAS_ConnectInfo != null
				&& !EAS_ConnectInfo.getConnectString()[0].equalsIgnoreCase("Planning")) {
			return EAS_ConnectInfo;
		}
		// With planning, the connect string is Planning, server, app and the cube of the plan
		// type, with the OLAP user and password; an unknown plan type leaves the connect string
		// unset.
		ConnectionInfoBean bean = new ConnectionInfoBean();
		if (hspPlanning != null) {
			HspJS hspApp = hspPlanning.getHspJS();
			String servername = planningServerName;
			hspApp.getAppProperty("OLAP_APPLICATION");
			String userName = hspApp.getAppProperty("OLAP_USERNAME");
			String password = hspApp.getAppProperty("OLAP_PASSWORD");
			bean.setUserName(userName);
			bean.setPassword(password);
			HspCube cube = hspPlanning.getCube(planType);
			if (cube != null) {
				String[] str = { "Planning", servername, appName, cube.getCubeName() };
				bean.setConnectString(str);
			}
		}
		return bean;
	}

	private ArrayList getPlanTypeNames() {
		// Without planning this is just defPlanType; with planning, one name per bit set in the
		// valid plan type mask.
		ArrayList planTypeNames = new ArrayList();

		int pt = 1;
		int i;

		if (hspPlanning == null) {
			planTypeNames.add(defPlanType);
			return planTypeNames;
		}

		int appMask = hspPlanning.getValidPlanTypes();
		// Tests the 15 bits 1, 2, 4 up to 16384; a mask of 5 yields the names of plan types 1 and
		// 4.
		for (i = 1, pt = 1; pt <= 32767; pt <<= 1, i++) {

			if ((appMask & pt) != 0) {

				HspCube cube = hspPlanning.getCubeByPlanType(pt);
				String planTypeName = cube.getPlanTypeName();

				planTypeNames.add(planTypeName);

			}
		}
		return planTypeNames;
	}

	private boolean projHasLaunchableRulesAtThisApp(CoreBean[] items, ArrayList allLoc) {
		// Returns false as soon as one rule has no location in this app; non-rule items are
		// ignored; allLoc gathers the distinct plan type names found.
		boolean hasRule = true;
		AccessControlManagerServer amgr = new AccessControlManagerServer();
		for (int j = 0; j < items.length && hasRule; j++) {
			CoreBean bean = items[j];
			if (bean.getObjectType() == RepoObjTypes.Rules.getID()) {
				ArrayList location = getLocations(amgr, bean.getId(), bean.getObjectType());
				if (location.size() == 0) {
					hasRule = false;
					continue;
				}
				for (int k = 0; k < location.size(); k++) {
					if (!allLoc.contains(location.get(k))) {
						allLoc.add(location.get(k));
					}
				}
			}
		}
		return hasRule;
	}

	private boolean seqHasAllNestedRulesMigrated(SequenceBean seq, SequenceItemBean[] items) {
		// Stops at the first unmigrated rule; nested sequences are checked recursively with the
		// outer sequence passed for logging; exceptions are logged and the value so far is
		// returned.
		boolean allMigrated = true;
		try {
			if (seq == null) {
				throw new RuntimeException("Sequence Bean cannot be null.");
			}
			if (items == null) {
				throw new RuntimeException("No elements found in Sequence: " + seq.getName());
			}
			for (int j = 0; j < items.length && allMigrated; j++) {
				CoreBean bean = items[j].getCoreBean();
				if (bean != null) {
					if (bean.getObjectType() == RepoObjTypes.Rules.getID()) {
						allMigrated = isObjectMigrated(bean);
					} else if (bean.getObjectType() == RepoObjTypes.Sequences.getID()) {
						// Elements of nested sequences come from the session's sequence manager.
						allMigrated = seqHasAllNestedRulesMigrated(seq, sess.getSeqMgr()
								.getElementsInSequence(bean.getId()));
					}
				} else {
					logger.logWarnMsg("CoreBean not found for " + seq.getName() + " at index "
							+ items[j].getSequenceIndex());
				}
			}
		} catch (Exception e) {
			logger.logStackTrace(e);
		}

		return allMigrated;
	}

	private boolean projHasAllNestedItemsMigrated(CoreBean[] items) {
		boolean allMigrated = true;
		for (int j = 0; j < items.length && allMigrated; j++) {
			CoreBean bean = items[j];
			allMigrated = isObjectMigrated(bean);
		}
		return allMigrated;
	}

	private ArrayList getLocationBeans(AccessControlManager amgr, int objId, boolean isRule) {

		Properties names = null;
		ArrayList locBeans = new ArrayList();
		ArrayList locs = new ArrayList();
		UserObjAccessFilter filter = new UserObjAccessFilter();
		if (isRule) {
			filter.setObjectTypeID(RepoObjTypes.Rules.getID());
		} else {
			filter.setObjectTypeID(RepoObjTypes.Sequences.getID());
		}
		filter.setObjectID(objId);
		filter.setUserGroupID("0");
		filter.setSearchNoUser(true);
		UserObjAccessFilter[] userObjAccess = amgr.getUserObjAccess(filter);

		if (userObjAccess == null || userObjAccess.length == 0) {
			return locBeans;
		}
		for (int k = 0; k < userObjAccess.length; k++) {
			// find the location name for the locid
			try {
				int locId = userObjAccess[k].getLocationID();
				if (locId == 0) {

					// all locations
					locBeans.clear();
					ArrayList planTypeNames = getPlanTypeNames();
					for (int j = 0; j < planTypeNames.size(); j++) {
						LocationBean lc = new LocationBean();
						lc.setLocationSegments(new String[] { "", "", (String) planTypeNames.get(j), appName });
						locBeans.add(lc);
					}

					break;
				}

				LocationBean bean = amgr.getLocation(locId);

				if (bean != null) {
					if (!locs.contains(bean.getLocationSegments()[3])) {
						locBeans.add(bean);
						locs.add(bean.getLocationSegments()[3]);
					}
				} else {
					continue;
				}
			} catch (Exception e) {
			}
		}
		return locBeans;
	}

	private ArrayList getLocations(AccessControlManager amgr, int objId, int objectType) {
		// Plan type names, or the all marker, limited to this app.
		return getLocations(amgr, objId, objectType, true, true);
	}

	private ArrayList getFullLocations(AccessControlManager amgr, int objId, int objectType, boolean currAppOnly) {
		// Full location strings, limited to this app only when currAppOnly is true.
		return getLocations(amgr, objId, objectType, false, currAppOnly);
	}

	private ArrayList getLocations(AccessControlManager amgr, int objId, int objectType, boolean nameOnly,
			boolean currAppOnly) {

		ArrayList locBeans = new ArrayList();

		// Sequences are treated as launchable in every valid plan type.
		if (objectType == RepoObjTypes.Sequences.getID()) {
			// get all locations for sequence
			return getPlanTypeNames();
		}

		// Group id 0 with searchNoUser selects the object's location rows rather than user grants.
		UserObjAccessFilter filter = new UserObjAccessFilter();
		filter.setObjectID(objId);
		filter.setObjectTypeID(objectType);
		filter.setUserGroupID("0");
		filter.setSearchNoUser(true);

		UserObjAccessFilter[] userObjAccess = amgr.getUserObjAccess(filter);

		if (userObjAccess == null || userObjAccess.length == 0) {
			return locBeans;
		}
		for (int k = 0; k < userObjAccess.length; k++) {
			// find the location name for the locid
			int locId = userObjAccess[k].getLocationID();
			// A location id of 0 replaces whatever was gathered with the single all marker.
			if (locId == 0) {
				// all locations
				locBeans.clear();
				locBeans.add(ALL_LOCATIONS);
				break;
			}

			try {
				// Only Planning locations count; lookup failures for a row are ignored and that
				// row is skipped.
				LocationBean bean = amgr.getLocation(locId);

				// just handle planning for now
				if (bean != null
						&& ((currAppOnly && bean.getLocationSegments()[2].equalsIgnoreCase(appName)) || !currAppOnly)
						&& bean.getLocationSegments()[0].equalsIgnoreCase("Planning")) {
					if (nameOnly) {
						if (!locBeans.contains(bean.getLocationSegments()[3])) {
							locBeans.add(bean.getLocationSegments()[3]);
						}
					} else {
						if (!locBeans.contains(bean.getLocation())) {
							locBeans.add(bean.getLocation());
						}
					}
				} else {
					continue;
				}
			} catch (Exception e) {
			}
		}

		return locBeans;

	}

	private void migrateUserAccess(AccessControlManager amgr, String ruleName, int ruleId, int type) {
		// Writes one access node per object and one user or group node per principal, with launch
		// yes or no for each grant.
		HashMap elementRefMap = new HashMap();
		UserObjAccessFilter filter = new UserObjAccessFilter();
		filter.setObjectID(ruleId);
		filter.setObjectTypeID(type);
		// searchNoUser false returns the grants held by users and groups.
		filter.setSearchNoUser(false);

		UserObjAccessFilter[] userObjAccess = amgr.getUserObjAccess(filter);

		if (userObjAccess == null || userObjAccess.length == 0) {
			return;
		}
		for (int k = 0; k < userObjAccess.length; k++) {
			// find the location name for the locid

			int locId = userObjAccess[k].getLocationID();

			LocationBean bean = null;
			// Location rows (group 0) and all-location grants need no location lookup.
			if (!(locId == 0 || userObjAccess[k].getUserGroupID().equalsIgnoreCase("0"))) {
				bean = amgr.getLocation(locId);
			}
			// A grant is kept when it covers all locations or a Planning location in this app;
			// rows with group 0 fail both tests and are skipped.
			if (!((locId == 0 && !userObjAccess[k].getUserGroupID().equalsIgnoreCase("0")) || ((bean != null
					&& bean.getLocationSegments()[2].equalsIgnoreCase(appName) && bean.getLocationSegments()[0]
					.equalsIgnoreCase("Planning"))))) {
				continue;
			}

			// A principal seen for the first time gets the next id, and a user or group node by
			// its type.
			if (userMap.get((userObjAccess[k].getUserGroupID())) == null) {
				// create user

				userId++;

				userMap.put(userObjAccess[k].getUserGroupID(), new Integer(userId));
				if (userObjAccess[k].getUserGroupTypeID() == RepoObjTypes.Users.getID()) {
					migrateUtil.createUserNode(userObjAccess[k].getUserGroupID(), userId);
				} else if (userObjAccess[k].getUserGroupTypeID() == RepoObjTypes.Groups.getID()) {
					migrateUtil.createGroupNode(userObjAccess[k].getUserGroupID(), userId);
				}

			}

			// elementRefMap lives for this call, so the access node is created once per object and
			// grants are added to it.
			Element refElem = (Element) elementRefMap.get(new Integer(ruleId));
			if (refElem == null) {
				refElem = migrateUtil.createAccessNode(ruleId, ruleName, type, null, appName);
				elementRefMap.put(new Integer(ruleId), refElem);
			}

			// Grants for other tasks add no entry, though the access node was already created.
			if (userObjAccess[k].getTaskID() == HBRTasks.LAUNCH_TASK.getID()) {
				migrateUtil.addAccessForUser(refElem, userMap.get(userObjAccess[k].getUserGroupID()), "yes");
			} else if (userObjAccess[k].getTaskID() == HBRTasks.NO_LAUNCH_TASK.getID()) {
				migrateUtil.addAccessForUser(refElem, userMap.get(userObjAccess[k].getUserGroupID()), "no");
			}
		}
	}

	private String getAccessKey(int ruleId, String groupId) {
		return String.valueOf(ruleId) + "_" + groupId;
	}

	private int migrateRule(RuleBean rule, String migrateToApp, String planType) throws Exception {
		// Builds the rule node: script rules are converted as text, graphical ones are turned into
		// a calc script and converted through Script2Rule. Returns the rule id for script nodes
		// and -1 otherwise.
		int id = -1;
		if (migrateToApp == null || planType == null) {
			throw new IllegalArgumentException("Application name and plan type for rule must be provided.");
		}
		if (rule == null || varMgr == null) {
			throw new IllegalArgumentException("Variable manager and rule bean must be provided.");
		}

		// These properties go on the rule node for every path below.
		Properties props = new Properties();

		props.setProperty("description", rule.getDescription() != null ? rule.getDescription() : "");
		props.setProperty("application", migrateToApp);
		props.setProperty("plantype", planType);

		if (rule != null) {

			RuleBody rb = Rule.getRuleBody(rule.getBody());

			CalcScriptParseHelper parseHelper = new CalcScriptParseHelper();

			String xml = null;

			IFixResolver resolver = null;
			// A different target app gets its own planning instance from
			// PlanningAppInstanceManager, released by disconnect; without planning, the resolver
			// from initNoPlanning is used.
			HyperionPlanningBean hbrPlanBean = hspPlanning;
			if (hbrPlanBean != null) {
				if (!migrateToApp.equalsIgnoreCase(hbrPlanBean.getCurrentApplication())) {
					hbrPlanBean = PlanningAppInstanceManager.getInstance().getAppInstance(
							this.hspPlanning.getSessionId(), migrateToApp, this.hspPlanning.GetSSOToken());
				}
				resolver = new HBRMigrateFixResolver(hbrPlanBean, planType, varMgr);
			} else {
				resolver = this.fixResolver;
			}

			if (!rb.isGraphical()) {
				String script = rb.getRuleText();
				try {
					// Runtime prompts are converted first, then macro calls; if either fails, the
					// node is still built from the script as far as it was converted, with a
					// warning.
					script = convertRTPs(rb.getRuleText());
					script = convertMacros(script, allMigratedMacroInfos);
					Element ruleElem = migrateUtil.createScriptRuleNode(rule.getName(), rule.getId(), props, script);
					migrateUtil.addRule(ruleElem);
					return rule.getId();

				} catch (Exception e) {
					logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_GENERATE_RULE_NODE", new Object[] {
							rule.getName(), e.getMessage() }, locale), planType, rule, false);
					Element ruleElem = migrateUtil.createScriptRuleNode(rule.getName(), rule.getId(), props, script);
					migrateUtil.addRule(ruleElem);
					return rule.getId();
				}

			}
			// Local variables are needed to generate the calc script of a graphical rule.
			VariableBean[] localVars = varMgr.getLocalVariables(rule.getId());

			ConnectionInfoBean bean = null;
			if (hbrPlanBean == null) {
				bean = EAS_ConnectInfo;
			} else {
				bean = getConnectionInfo(planType);
			}

			String script = HBRMigrateUtil.getCalcScript(rule, localVars, bean);
			// No generated script means no node and a return of -1.
			if (script == null) {
				return -1;
			} else {
				try {
					script = convertRTPs(script);
					// Parsing checks the converted script; if it does not parse, it is kept as a
					// plain script rule with a warning.
					parseHelper.parse(script);
				} catch (Exception e) {
					logWarnMsg(ConfigurationManager.getResource("MSG_FAILED_TO_GENERATE_RULE_NODE", new Object[] {
							rule.getName(), e.getMessage() }, locale), planType, rule, false);
					Element ruleElem = migrateUtil
							.createScriptRuleNode(rule.getName(), rule.getId(), props, script);
					migrateUtil.addRule(ruleElem);
					return rule.getId();
				}

				// Script2Rule returns rule XML for the target app and plan type, resolving fixes
				// through the chosen resolver.
				xml = parseHelper.Script2Rule(rule.getName(), migrateToApp, planType, script, rule.getId(), null, resolver);
			}

			if (xml != null) {
				XmlUtil util = new XmlUtil();
				try {
					// The returned XML is parsed and merged into the migration document; any
					// failure is rethrown as an Exception, which migrateRules logs.
					Document tempDoc = util.importXml(xml);
					migrateUtil.importCSCImportDoc(tempDoc);
				} catch (Throwable t) {
					throw new Exception(t);
				}
			}

		}
		return id;
	}

	/**
	 * Walks the tree below root and, for each parameter reference whose name
	 * is not in parmNames (or for all of them if parmNames is null), replaces
	 * the enclosing tokens with braces.
	 */
	private void cleanRefToParam(SimpleNode root, HashSet<String> parmNames) {
		if (root != null) {
			// 94 is the parameter reference node
			if (root.getId() == CLBParseTreeConstants.JJTREFERENCETOPARAMETER) {
				if (parmNames == null
						|| !parmNames.contains(root.first_token.next.image.trim().toUpperCase())) {
					// The token before the name becomes an opening brace and the token after it a
					// closing brace, so the reference prints as {name}.
					Token shellStart = root.first_token;
					Token shellEnd = shellStart.next.next;
					shellStart.image = "{";
					shellEnd.image = "}";
				}
			} else {
				for (int i = 0; i < root.jjtGetNumChildren(); i++) {
					SimpleNode child = (SimpleNode) root.jjtGetChild(i);
					cleanRefToParam(child, parmNames);
				}
			}
		}
	}

	private String convertRTPs(String script) throws ParseException {
		return convertRTPs(script, null);
	}

	private String convertRTPs(String script, HashSet<String> parmNames) throws ParseException {
		// The script is parsed, references are rewritten on the token chain, and the tree is
		// printed back; a script that does not parse throws ParseException.
		CLBParse parser = new CLBParse(new StringReader(script));
		SimpleNode root = parser.Input();
		cleanRefToParam(root, parmNames);
		return root.toString();
	}

	/**
	 * Matches each run of whitespace.
	 */
	static Pattern cleanPat = Pattern.compile("\\s+");

	static String cleanWhitespace(String in) {
		// Trims, then collapses each whitespace run to one space, so "  a \n  b " becomes "a b".
		return cleanPat.matcher(in.trim()).replaceAll(" ");
	}

	String convertToTemplate(SimpleNode macroCall, HashMap migratedMacroInfos) {
		// Builds the template call text
		// %Templates(name:=...,application:=...,plantype:=...,dtps:=(...)) with the Templates type
		// name, from a macro node.
		StringBuilder conversion = StringBufferCache.getBuffer();
		String[] macroInfo = null;
		try {
			// The macro name is the first token without its first character; lookup is by
			// upper-cased name.
			String macroName = macroCall.first_token.image.substring(1);
			macroInfo = (String[]) migratedMacroInfos.get(macroName.toUpperCase());
			if (macroInfo == null) { // load template scoped by default location
				macroInfo = new String[] { defAppName, migratedMacrosPlantype };
			}

			conversion.append("%");
			conversion.append(com.brinera.calcmgr.core.RepoObjTypes.Templates.getName());
			conversion.append("(");
			conversion.append(("name:=" + Util.dQuoteString(macroName)));
			conversion.append(",");

			if (macroInfo != null) {
				conversion.append(("application:=" + Util.dQuoteString(macroInfo[0])));
				conversion.append(",");
				conversion.append(("plantype:=" + Util.dQuoteString(macroInfo[1])));
			}

			// the first child holds the parameters of the macro call
			SimpleNode parmRoot = (SimpleNode) macroCall.jjtGetChild(0);
			int count;
			// Arguments become parm1, parm2 and so on by position, each value wrapped in [[ ]]
			// with whitespace collapsed; a call with no arguments omits dtps.
			if ((count = parmRoot.jjtGetNumChildren()) > 0) {
				conversion.append(",");
				conversion.append("dtps");
				conversion.append(":=");
				conversion.append("(");
				boolean first = true;
				for (int i = 0; i < count; i++) {
					SimpleNode parm2Convert = (SimpleNode) parmRoot.jjtGetChild(i);
					String dtName = PARM_PREFIX + (i + 1);
					String parm = cleanWhitespace(parm2Convert.toString());
					if (first) {
						first = false;
					} else {
						conversion.append(",");
					}
					conversion.append(Util.dQuoteString(dtName));
					conversion.append(":=");
					conversion.append("[[");
					conversion.append(parm);
					conversion.append("]]");
				}
				conversion.append(")");
			}
			conversion.append(")");
			return conversion.toString();
		} finally {
			// The pooled builder is returned in finally, after toString has copied its text.
			StringBufferCache.releaseBuffer(conversion);
		}
	}

	private void convertMacros(SimpleNode node, HashMap migratedMacroInfos) {
		// 91 is the template call node
		boolean isTemplateCallbase = node.getId() == CLBParseTreeConstants.JJTMACRO;
		// Recursion stops at a macro node, so a call is converted once as a whole.
		if (!isTemplateCallbase) {
			for (int i2 = 0; i2 < node.jjtGetNumChildren(); i2++) {
				SimpleNode child = (SimpleNode) node.jjtGetChild(i2);
				convertMacros(child, migratedMacroInfos);
			}
			return;
		}
		String convMacroCall = convertToTemplate(node, migratedMacroInfos);
		// The call's first token gets the whole converted text, and the tokens after it up to the
		// call's end are unlinked so printing the tree yields the conversion once.
		node.first_token.image = convMacroCall;
		// skip the remaining tokens of the call, which the converted text replaces
		node.first_token.next = node.last_token.next;
	}

	public String convertMacros(String script, HashMap migratedMacroInfos) throws ParseException {

		// Parses the script, converts each macro call and prints the result; a parse failure
		// throws ParseException.
		CLBParse parser = new CLBParse(new StringReader(script));
		SimpleNode root = parser.Input();
		convertMacros(root, migratedMacroInfos);
		return root.toString();
	}

	private StringBuffer getSpecial(Token tok) {
		StringBuffer special = new StringBuffer();
		Token t = tok.specialToken;
		while (t != null) {
			special.insert(0, t.image);
			t = t.specialToken;
		}
		return special;
	}

	private void migrateRuleVariables(VariableManager varMgr, HBRMigrateUtil migrateUtil, CoreBean ruleBean,
			String migrateToApp, String planType, boolean isShortCut) {
		// Emits the rule's local variables; for a shortcut, variables already recorded in the
		// cache are skipped and the rest are scoped to rule id -1.
		if (ruleBean == null || varMgr == null) {
			throw new IllegalArgumentException("Variable manager and rule bean must be provided.");
		}
		VariableBean[] localVars = varMgr.getLocalVariables(ruleBean.getId());
		for (int i = 0; i < localVars.length; i++) {
			VariableBean var = localVars[i];
			Properties props = new Properties();
			String varUsage = "const";

			if (isShortCut) {
				boolean pass = false;
				if (cache != null) {
					try {
						// Looks up a record with this name and type and empty app, plan type and
						// rule.
						DBHBRToCalcMgrMigrateInfo info = new DBHBRToCalcMgrMigrateInfo(planPool, var.getName(), var
								.getObjectType(), "", "", "");
						pass = cache.getHBRToCalcMgrMigrateInfo(info) != null;
					} catch (Exception e) {
						pass = false;
					}
				}
				if (pass) {
					continue;
				}
			}
			addVariableProperties(var, props);
			String varvalue = var.getValue();
			VariablePromptDetails details = getVariableLimits(var);
			// Values are converted to native functions against the metadata of this plan type's
			// connection, the same as for global variables.
			Metadata md = (EssbaseMetadata) HBRMigrateUtil.getMetaDataMgr(getConnectionInfo(planType));
			if (md != null) {
				if (Variable.isMemberSelect(var.getLangType())) {
					varvalue = md.convertToNativeFunction(varvalue, details.getDimension());
				}

				if (details.getSelectedValue() != null && details.getSelectedValue().length() > 0) {
					details.setSelectedValue(md.convertToNativeFunction(details.getSelectedValue(), details
							.getDimension()));
				}
			}
			// Normal variables carry the rule id and name; shortcut variables carry only app and
			// plan type.
			if (!isShortCut) {
				VariableDetails varDetails = new HBRMigrateUtil.VariableDetails(var.getId(), var.getName(), var
						.getLangType(), varUsage, varvalue, String.valueOf(ruleBean.getId()), migrateToApp, planType,
						props, details);
				varDetails.setRuleName(ruleBean.getName());
				migrateUtil.createVariableNode(varDetails);
			} else {
				VariableDetails varDetails = new VariableDetails(var.getId(), var.getName(), var.getLangType(),
						varUsage, varvalue, String.valueOf("-1"), migrateToApp, planType, props, details);
				migrateUtil.createVariableNode(varDetails);
			}

		}
	}

	public void migrateSubstitutionVariables(String[][] vars, int ptId, String planTypeName, Map acc) {

		// Each row is a name and value; a variable gets a node unless acc already holds the same
		// value, compared ignoring case.
		for (int k = 0; k < vars.length; k++) {

			String varName = vars[k][0];
			String varValue = vars[k][1];
			Properties props = new Properties();
			String langType = "essbase";
			String oldVal = (String) acc.get(varName);
			// if null, then not migrated before
			if (oldVal == null || (!oldVal.equalsIgnoreCase(varValue))) {
				// For example, application-level X=Jan puts X in acc; a plan-type X=Jan is then
				// skipped, X=Feb gets its own node with that plan type name.
				VariableDetails varDetails = new HBRMigrateUtil.VariableDetails(subVarId--, varName, langType, "const",
						varValue, null, appName, planTypeName, props, null);
				migrateUtil.createVariableNode(varDetails);
				// Only application-level values (ptId 0) go into acc, so plan-type variables never
				// hide one another.
				if (ptId == 0) {
					acc.put(varName, varValue);
				}
			}

		}
	}

	private VariablePromptDetails getVariableLimits(VariableBean var) {

		// Combines the limit's selection and exclusion into one expression for the prompt details.
		Variable wrappedVar = new Variable(var);
		VariableLimits limits = wrappedVar.getLimits();
		String selected = "";
		// For example, selected A and excluded B give (A) AND NOT (B); with no selection the
		// result starts with " AND NOT".
		if (limits.getSelected() != null && limits.getSelected().trim().length() > 0) {
			selected = "(" + limits.getSelected().trim() + ")";
		}
		if (limits.getExcluded() != null && limits.getExcluded().trim().length() > 0) {
			selected += (" AND NOT (" + limits.getExcluded() + ")");
		}
		return new VariablePromptDetails(wrappedVar.getEnumName(), selected, limits.getMinValue(), limits
				.getMaxValue(), limits.getDimension(), limits.getAllowMissing(), var.getPromptString());

	}

	private void addVariableProperties(VariableBean var, Properties props) {
		// Keeps whether the last user value is reused, plus the description or an empty string.
		props.setProperty("useLastValue", Boolean.toString(var.isSaveUserValue()));
		props.setProperty("description", var.getDescription() != null ? var.getDescription() : "");
	}

	/**
	 * Macro parameters are named parm followed by a 1-based number, as used by getDTPs and
	 * convertToTemplate.
	 */
	public static final String PARM_PREFIX = "parm";

	private String[] getDTPsNoPrompt(ParseHelper ph, MacroBean macro, RuleBody rule) throws ParseException {
		ph.parse(rule.getRuleText());
		String[] usedParms = ph.getParmsUsed();
		if (usedParms != null && usedParms.length != 0) {
			int mostParms = 0;
			for (int i = 0; i < usedParms.length; i++) {
				String parmNumStr = usedParms[i].substring(PARM_PREFIX.length());
				Integer currParmUsedIdx = new Integer(parmNumStr);
				if (currParmUsedIdx.intValue() > mostParms) {
					mostParms = currParmUsedIdx.intValue();
				}
			}
			String[] noPromptValues = new String[mostParms];
			for (int i = 0; i < noPromptValues.length; i++) {
				noPromptValues[i] = PARM_PREFIX + (i + 1);
			}
			return noPromptValues;
		}
		return null;
	}

	private String[] getDTPs(ParseHelper ph, MacroBean macro, RuleBody rule) throws ParseException {
		// Returns null when the macro body uses no parameters; otherwise one entry per parameter
		// up to the highest number used.
		ph.parse(rule.getRuleText());
		String[] usedParms = ph.getParmsUsed();
		if (usedParms == null || usedParms.length == 0) {
			return null;
		}
		int mostParms = 0;
		String parmText = macro.getParams();
		// split on the macro's delimiter, or on commas if none is set
		String[] promptParms = macro.delimiter.trim().length() == 0 ? parmText.split(",") : parmText
				.split(macro.delimiter);
		// For example, used parameters parm1 and parm3 give mostParms 3, so parm2 is included too.
		for (int i = 0; i < usedParms.length; i++) {
			String parmNumStr = usedParms[i].substring(PARM_PREFIX.length());
			Integer currParmUsedIdx = new Integer(parmNumStr);
			if (currParmUsedIdx.intValue() > mostParms) {
				mostParms = currParmUsedIdx.intValue();
			}
		}
		String[] dtps = new String[mostParms];
		for (int i = 0; i < dtps.length; i++) {
			String parmPref = PARM_PREFIX + (i + 1);
			// if there happens to be an empty parm, no promptText option
			if (i < promptParms.length && promptParms[i].trim().length() > 0) {
				// Parameters Entity,Scenario with no delimiter give parm1;promptText=Entity and
				// parm2;promptText=Scenario.
				parmPref += (";promptText=" + promptParms[i]);
			}
			dtps[i] = parmPref;
		}
		return dtps;
	}

	public void migrateMacros() {
		// Uses a default filter, unlike rules and projects, which ignore access privileges.
		CoreBean[] beans = sess.getMacroMgr().getCoreInfoForMacros(new FilterBean());
		migrateMacros(beans);
	}

	public void migrateMacros(CoreBean[] beans) {
		// Templates go to the connected app and the first valid plan type, which is kept in
		// migratedMacrosPlantype.
		String defPlanType = (String) getPlanTypeNames().get(0);
		String defApp = appName;

		this.migratedMacrosPlantype = defPlanType;
		// Loads templates from earlier runs so macro calls inside macros can be converted.
		getAllMacroMigrateInfos();
		MacroManagerServer mgr = sess.getMacroMgr();
		// The Import collects every macro and is written out once after the loop.
		Import imp = new Import(defApp, defPlanType, "dummy");
		ParseHelper ph = new ParseHelper();
		for (int i = 0; i < beans.length; i++) {
			if (isObjectMigrated(beans[i])) {
				continue;
			}
			MacroBean macro = mgr.getMacroForBrowsing(beans[i].getId());
			RuleBody rule = Macro.getBody(macro.getBody());
			String script = rule.getRuleText();
			String[] dtps = null;
			try {
				// Parameter list, runtime prompt conversion and macro conversion all use the older
				// parser; a failure skips the macro.
				dtps = getDTPs(ph, macro, rule);
				script = convertRTPs(script);
				script = convertMacros(script, allMigratedMacroInfos);
			} catch (ParseException pe) {
				logWarnMsg(pe.getMessage(), defApp, beans[i], true);
				// just skip this macro altogether.
				continue;
			}
			// The converted script is parsed again with the newer parser, whose tree Import takes.
			com.brinera.calcmgr.plugin.essbase.calcscript.CLBParse parser = new com.brinera.calcmgr.plugin.essbase.calcscript.CLBParse(
					new StringReader(script));
			com.brinera.calcmgr.plugin.essbase.calcscript.SimpleNode root = null;
			try {
				root = parser.Input();
			} catch (com.brinera.calcmgr.plugin.essbase.calcscript.ParseException pe) {
				logWarnMsg(pe.getMessage(), appName + "/" + defPlanType, beans[i], true);
				// just skip this macro altogether.
				continue;
			}
			imp.importCalcScriptAsMacro(root, null, beans[i].getName(), beans[i].getId(), dtps);
			migratedMacs.put(macro.getName(), macro);
			// Recorded at once so later macros in this loop can call this one.
			allMigratedMacroInfos.put(macro.getName().toUpperCase(), new String[] { appName, migratedMacrosPlantype,
					Integer.toString(macro.getId()) });
		}
		StringWriter sw = new StringWriter(100);
		PrintWriter pw = new PrintWriter(sw);
		imp.writeXML(pw);
		XmlUtil util = new XmlUtil();
		try {
			Document tempDoc = util.importXml(sw.toString());

			migrateUtil.importCSCImportDoc(tempDoc);
		} catch (Exception e) {
			// A failure merging the Import's XML is logged against the first macro.
			logWarnMsg(e.getMessage(), defApp + "/" + defPlanType, beans[0], true);
		}
	}

	public static void main(String[] args) {
		// Connects with fixed demonstration values and runs testTable.
		ConfigurationManager.initServer(true);

		String appN = "demoApp";
		try {
			HBRMigrator api = new HBRMigrator(appN, "plan1", Locale.ENGLISH);

			api.connect("admin", "password", appN, true);

			api.testTable();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getAllMacroMigrateInfos() {

		// Cache entries come first; macros migrated in this run are added only when the cache has
		// no entry for the name.
		if (allMigratedMacroInfos == null) {
			allMigratedMacroInfos = new HashMap();
		}
		if (cache != null) {
			ArrayList ar = cache.getCache();
			for (int i = 0; i < ar.size(); i++) {
				DBHBRToCalcMgrMigrateInfo minfo = (DBHBRToCalcMgrMigrateInfo) ar.get(i);
				if (minfo.getObjectTypeId() == RepoObjTypes.Macros.getID()) {
					allMigratedMacroInfos.put(minfo.getObjectName().toUpperCase(), new String[] {
							minfo.getMigratedToApp(), minfo.getMigratedToPlanType(), null });
				}
			}
		}
		if (migratedMacs != null) {
			for (Iterator it = migratedMacs.values().iterator(); it.hasNext();) {
				MacroBean bean = (MacroBean) it.next();
				if (allMigratedMacroInfos.get(bean.getName().toUpperCase()) == null) {
					allMigratedMacroInfos.put(bean.getName().toUpperCase(), new String[] { appName,
							migratedMacrosPlantype, Integer.toString(bean.getId()) });
				}
			}
		}
	}

	private void testTable() throws Exception {
		// online, as in updateStatus, and on the planning pool, not the default (import file) pool
		ConfigurationManager.setHBR_MODE(2);
		// Writes one rule record and four shortcut records for the same name, then reads them back
		// through the cache; needs a connect with loadCache true.
		DBHBRToCalcMgrMigrateInfoTable table = new DBHBRToCalcMgrMigrateInfoTable(planPool);
		table.addHBRToCalcMgrMigrateInfo("abc", 1, appName, "plan1", "");
		table.addHBRToCalcMgrMigrateInfo("abc", shortcutObjType, "app2", "plan1", "rule1");
		table.addHBRToCalcMgrMigrateInfo("abc", shortcutObjType, "app3", "plan2", "rule2");
		table.addHBRToCalcMgrMigrateInfo("abc", shortcutObjType, "app4", "plan3", "");
		table.addHBRToCalcMgrMigrateInfo("abc", shortcutObjType, "app5", "plan4", "");
		cache.getHBRToCalcMgrMigrateInfos("abc");
		DBHBRToCalcMgrMigrateInfo oinfo = cache.getHBRToCalcMgrMigrateInfo("abc", 1);
		oinfo = cache.getHBRToCalcMgrMigrateInfo("abc", shortcutObjType);

	}

	private void addToMigratingShortCuts(Element element) {
	}

}
