/*
 * Copies rules, sequences, macros, variables, projects, locations, users, groups and role
 * assignments out of a source repository reached through its own connection pool and hands them to
 * the admin manager's migrateBR. The constructor opens and version-checks the source.
 * connectToRepos then fills id-keyed hashes and lists their contents, and getDependencies widens a
 * selection to what it uses. migrate first maps users and groups, then remaps owner fields,
 * collects link beans and sends everything in one call. The hashes are shared state read by every
 * later step, and failures in most steps are logged and appended to statusMsg instead of being
 * thrown.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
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
import com.brinera.hbr.beans.SequenceItemLinkBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.db.DBAdminManager;
import com.brinera.hbr.db.DBGroups;
import com.brinera.hbr.db.DBUsers;
import com.brinera.hbr.db.MigrationHelper;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.db.ver40.beans.OGroupBean;
import com.brinera.hbr.db.ver40.beans.OMacroBean;
import com.brinera.hbr.db.ver40.beans.OProjectBean;
import com.brinera.hbr.db.ver40.beans.ORoleBean;
import com.brinera.hbr.db.ver40.beans.ORuleBean;
import com.brinera.hbr.db.ver40.beans.OSecurityCoreBean;
import com.brinera.hbr.db.ver40.beans.OSequenceBean;
import com.brinera.hbr.db.ver40.beans.OUserBean;
import com.brinera.hbr.db.ver40.beans.OUserObjAccessFilter;
import com.brinera.hbr.db.ver40.beans.OVariableBean;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Priority;

public class Ver40MigrationHelper extends MigrationHelper {
	private static final String CLASS_NAME = Ver40MigrationHelper.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	/**
	 * Gathers one localized DB109 line per step that failed and swallowed its error; migrate
	 * returns this text only when collecting rule variables or link beans fails.
	 */
	private StringBuffer statusMsg = new StringBuffer();
	private Repository srcRepo;
	/**
	 * Set by createConn; every source accessor in this class (ODBRules, ODBMacros and the rest) is
	 * constructed with this pool name.
	 */
	private String srcPoolName;
	/**
	 * Maps a source user id, as a decimal String such as "12", to the target UserBean with the
	 * same name; migrateUsers fills it, and updateUsers and getAccessFilters read it, so both must
	 * run after migrateUsers.
	 */
	private Hashtable userHash = new Hashtable();
	/**
	 * Maps a source group id, as a decimal String, to the target GroupBean of the same name,
	 * creating that group if needed; filled in migrateUsers and read by the membership, role and
	 * access-filter steps.
	 */
	private Hashtable groupHash = new Hashtable();
	/**
	 * Every source location keyed by Integer id, filled by buildLocationsHash; only the locations
	 * referenced by kept access rows are copied from here into the inherited locationHash.
	 */
	private Hashtable allLocsHash = new Hashtable();
	
	/**
	 * Maps source role ids 1, 2 and 3 to the role identifier strings passed to provisioning in
	 * migrateUsers; get returns null for any other id.
	 */
	private static Hashtable oldNewRoleMap = new Hashtable();
	static {
		oldNewRoleMap.put(new Integer(1),"native://DN=cn=HBR:0001,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE");
		oldNewRoleMap.put(new Integer(2),"native://DN=cn=HBR:0002,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE");
		oldNewRoleMap.put(new Integer(3),"native://DN=cn=HBR:0003,ou=HBR,ou=Roles,dc=css,dc=hyperion,dc=com?ROLE");
	}

	public static String[] classes = {
				"DBConfig",
				"DBUser",
				"DBGroup",
				"DBGroupObjectLink",
				"DBRole",
				"DBUserRoleLink",
				"ODBProject",
				"ODBProjectUserLink",
				"ODBRule",
				"ODBSequence",
				"ODBRuleSeqLink",
				"ODBVariable",
				"ODBRuleVarLink",
				"ODBMacroVarLink",
				"ODBMacro",
				"ODBRuleMacroLink",
				"ODBMacroMacroLink",
				"ODBProjectObjectLink",
				"DBRepoObjType",
				"DBHBRTasks",
				"DBUserVariablePrompt",
				"DBGroupRoleLink",
				"DBRoleTaskLink",
				"DBSeqPrompt",
				"DBLocaleString",
				"DBUserGrpObjLink",
				"DBLocation"
	};
	/**
	 * Extracts dependencies of HBR objects from HBR Repository.
	 * 
	 * @param bean HBR database properties
	 * @param mgr DBAdminManager instance
	 */
	public Ver40MigrationHelper(AdminBean bean, DBAdminManager mgr) {
		super(bean, mgr);
		// Any Throwable from createConn, including its DB014 adapter or an Error, is rewrapped as
		// a SEVERE DB110, so construction either leaves a version-checked connection or throws.
		try {
			createConn(bean);
		} catch (Throwable e) {
			throw new ExceptionAdapter(new DatabaseException("DB110", (String[])null, ExceptionSeverity.SEVERE, e));
		}
	}
	
	/**
	 * Create temporary connection.
	 * 
	 * @param dbBean HBR database properties
	 */
	private void createConn(AdminBean dbBean) {
		try {
			// The connection properties are derived from the admin bean and determine both the
			// pool name and the repository built from it.
			Properties props = DBAdminManager.getConfigProps(dbBean);
			logger.logInfoMsg(Priority.DEBUG, "Properties: "+props.toString());
			srcPoolName = ConfigurationManager.getPoolName(props);
			// The pool must exist before ODBConfig below, which is built from the same pool name.
			srcRepo = RepositoryManager.createRepository(srcPoolName, props);			
			ODBConfig config = new ODBConfig(srcPoolName);
			// If the version check throws, the catch turns it into DB014 carrying the configured
			// database name, so no reading happens on a source that fails this check.
			config.verifyVersion();
		} catch (Exception ex) {
			// The log entry carries no arguments, while the thrown DB014 includes the database
			// name.
			logger.severe("DB014", (String[])null);
			throw new ExceptionAdapter(new DatabaseException("DB014", new String[] {adminBean.getDbName()},
				ExceptionSeverity.SEVERE, ex));
		}
	}
	
	
	/**
	 * Build list of rules from HBR Repository.
	 */
	private void buildRuleList() {
		ORuleBean rule = null;
		
		// Lists rule summaries, reloads each by id and copies its core data into a new RuleBean
		// stored in the inherited ruleHash. An exception stops the loop but keeps the rules
		// already added, and is logged and appended to statusMsg as DB109 instead of being thrown.
		try {
			ODBRules rules = new ODBRules(srcPoolName);
			// A fresh OFilterBean is passed with no fields set here, so this method adds no
			// narrowing of its own.
			OCoreBean[] filterBeans = rules.getRules(new OFilterBean());
			for (int i=0; i<filterBeans.length; i++) {
				rule = rules.getRuleForBrowsing(filterBeans[i].getId());
				RuleBean ruleBean = new RuleBean();
				rule.copyCoreData(ruleBean);
				// The key is the copied bean's id as an Integer, the same key getDependencies and
				// migrate use; a repeated id replaces the earlier entry.
				ruleHash.put(new Integer(ruleBean.getId()), ruleBean);
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}			
	}
	
	/**
	 * Build list of sequences from HBR Repository.
	 */
	private void buildSequenceList() {
		OSequenceBean seq;
		
		// Same two-step load as buildRuleList, listing summaries and then reloading and copying by
		// id, feeding seqHash; a failure keeps the sequences already added and records DB109.
		try {
			ODBSequences seqs = new ODBSequences(srcPoolName);			
			OCoreBean[] filterBeans = seqs.getSequences(new OFilterBean());
			for (int i=0; i<filterBeans.length; i++) {
				seq = seqs.getSeqForBrowsing(filterBeans[i].getId());
				SequenceBean seqBean = new SequenceBean();
				seq.copyCoreData(seqBean);
				seqHash.put(new Integer(seqBean.getId()), seqBean);
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}
	}
	
	/**
	 * Build list of macros from HBR Repository.
	 */
	private void buildMacroList() {
		OMacroBean macro = null;
		
		// Same two-step load as buildRuleList, feeding macroHash; a failure keeps the macros
		// already added and records DB109.
		try {
			ODBMacros macros = new ODBMacros(srcPoolName);
			OCoreBean[] filterBeans = macros.getMacros(new OFilterBean());
			for (int i=0; i<filterBeans.length; i++) {
				macro = macros.getMacroForBrowsing(filterBeans[i].getId());
				MacroBean macBean = new MacroBean();
				macro.copyCoreData(macBean);
				macroHash.put(new Integer(macBean.getId()), macBean);
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}
	}
	
	/**
	 * Build list projects from HBR Repository.
	 */
	private void buildProjectList() {
		OProjectBean project = null;
		
		// Same two-step load as buildRuleList, feeding projHash; a failure keeps the projects
		// already added and records DB109.
		try {
			ODBProjects projs = new ODBProjects(srcPoolName);
			OCoreBean[] filterBeans = projs.getProjects(new OFilterBean());
			for (int i=0; i<filterBeans.length; i++) {
				project = projs.getProjectForBrowsing(filterBeans[i].getId());
				ProjectBean projBean = new ProjectBean();
				project.copyCoreData(projBean);
				projHash.put(new Integer(projBean.getId()), projBean);
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}
	}	 
	
	/**
	 * Build list of variables from HBR Repository.
	 */
	private void buildVarList() {
		OVariableBean var;
		
		try {
			ODBVariables vars = new ODBVariables(srcPoolName);
			// Variables are listed through getVariablesInRule with rule id 0 rather than through a
			// filter bean; each returned id is then reloaded and copied into varHash.
			OVariableBean[] filterBeans = vars.getVariablesInRule(0);
			for (int i=0; i<filterBeans.length; i++) {
				var = vars.getVarForBrowsing(filterBeans[i].getId());
				VariableBean varBean = new VariableBean();
				var.copyCoreData(varBean);
				varHash.put(new Integer(varBean.getId()), varBean);
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}
	}
	/**
	 * Get associated local variables (variables belonging to a particular rule) for all the rules.
	 * 
	 * @param filterBeans Beans of  type RuleBeans which has the associated list of the local variables.
	 * @return Array of associated variables belonging to the rules.
	 */
	private RuleVariableLinkBean[] getLocalVarLinks(RuleBean[] filterBeans, ArrayList varList) {
		OVariableBean[] tmpBeans;
		ODBVariables vars = null;
		ODBRules rules = null;
		VariableBean varBean;
		
		// A failure to build either accessor is only logged; the null accessor then throws inside
		// each per-rule try below, so every rule contributes nothing rather than the method
		// failing.
		try {
			vars = new ODBVariables(srcPoolName);
			rules = new ODBRules(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		
		ArrayList al = new ArrayList();
		// A null rule array returns an empty array and leaves varList untouched.
		if (filterBeans == null) return new RuleVariableLinkBean[0];

		// Each rule is queried twice: getVariablesInRule supplies full variable beans appended to
		// varList, and getVarsInRule supplies the ids for the returned links.
		for (int i = 0; i < filterBeans.length; i++) {
			// Reset per rule so that a failed lookup yields no variables instead of reusing the
			// beans of the previous rule.
			tmpBeans = new OVariableBean[0];
			try {
				tmpBeans = vars.getVariablesInRule(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			 
			for(int j=0; j< tmpBeans.length; j++)
			{

				varBean = new VariableBean();
				tmpBeans[j].copyCoreData(varBean);
				// varList is an output parameter that migrate merges into the variables it sends;
				// the list keeps every copy, so a variable returned for two rules is added twice.
				varList.add(varBean);
			}
			
			OVariableBean[] varsOfRule = new OVariableBean[0];
			try {
				varsOfRule = rules.getVarsInRule(filterBeans[i].getId());
			} catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}

			for (int j = 0; j < varsOfRule.length; j++) {
				// One link per variable of the rule; for example, rule 7 with variables 3 and 9
				// yields links (7,3) and (7,9), using source ids unchanged.
				al.add(new RuleVariableLinkBean(
					filterBeans[i].getId(),
					varsOfRule[j].getId()));
			}
		 }
		
		return (RuleVariableLinkBean[])al.toArray(new RuleVariableLinkBean[0]);
	}
	
	/**
	 * Get associated macros of all the rules.
	 * 
	 * @param filterBeans Beans of  type RuleBeans which has the associated list of the macros.
	 * @return Array of associated macros belonging to the rules.
	 */
	public RuleMacroLinkBean[] getRuleMacroLinks(RuleBean[] filterBeans) {
		OCoreBean[] tmpBeans;
		ArrayList macroList = new ArrayList();
		ODBRules rules = null;
		
		// The null check comes before the accessor is built, so a null array returns at once
		// without touching the source.
		if (filterBeans == null) return new RuleMacroLinkBean[0];
		
		try {
			rules = new ODBRules(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		
		// One link per macro the rule uses directly; rule 4 using macros 10 and 12 yields (4,10)
		// and (4,12). A failed lookup is logged and that rule adds nothing.
		for (int i=0; i<filterBeans.length; i++) {
			tmpBeans = new OCoreBean[0];
			try {
				tmpBeans = rules.getMacrosInRule(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			// The accessor may return null as well as an empty array, and both add nothing.
			if (tmpBeans != null) {
				for (int j=0; j<tmpBeans.length; j++) {
					macroList.add(new RuleMacroLinkBean(filterBeans[i].getId(),
													 tmpBeans[j].getId()));
				}
			}
		}
		return (RuleMacroLinkBean[])macroList.toArray(new RuleMacroLinkBean[0]);
	}
	
	/**
	 * Get nested macros of all the macros.
	 * 
	 * @param filterBeans Beans of  type MacroBeans which has the associated list of the nested macros.
	 * @return Array of associated macros belonging to the macros.
	 */
	public MacroMacroLinkBean[] getMacroMacroLinks (MacroBean[] filterBeans) {
		OMacroBean[] tmpBeans;
		ArrayList macroList = new ArrayList();
		ODBMacros macros = null;
		
		if (filterBeans == null) return new MacroMacroLinkBean[0];
		
		try {
			macros = new ODBMacros(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		
		// Only direct nesting is recorded: for A containing B containing C, the entry for A yields
		// (A,B), and (B,C) appears only if B is itself in the array.
		for (int i=0; i<filterBeans.length; i++) {
			tmpBeans = new OMacroBean[0];
			try {
				tmpBeans = macros.getMacrosInMacro(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			if (tmpBeans != null) {
				for (int j=0; j<tmpBeans.length; j++) {
					macroList.add(new MacroMacroLinkBean(filterBeans[i].getId(),
													 tmpBeans[j].getId()));
				}
			}
		}
		return (MacroMacroLinkBean[])macroList.toArray(new MacroMacroLinkBean[0]);
	}
	
	/**
	 * Get associated variables of all the macros.
	 * 
	 * @param filterBeans Beans of  type MacroBeans which has the associated list of the variables.
	 * @return Array of associated variables belonging to the macros.
	 */
	public MacroVarLinkBean[] getMacroVarLinks (MacroBean[] filterBeans) {
		OVariableBean[] tmpBeans;
		ArrayList varList = new ArrayList();
		ODBMacros macros = null;
		
		if (filterBeans == null) return new MacroVarLinkBean[0];
		
		try {
			macros = new ODBMacros(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		
		// One link per variable used directly by each macro, with source ids kept; a failed lookup
		// skips that macro.
		for (int i=0; i<filterBeans.length; i++) {
			tmpBeans = new OVariableBean[0];
			try {
				tmpBeans = macros.getVarsInMacro(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			if (tmpBeans != null) {
				for (int j=0; j<tmpBeans.length; j++) {
					varList.add(new MacroVarLinkBean(filterBeans[i].getId(),
													 tmpBeans[j].getId()));
				}
			}
		}
		
		return (MacroVarLinkBean[])varList.toArray(new MacroVarLinkBean[0]);
	}
	
	/**
	 * Get associated seq. items linked to sequences.
	 * 
	 * @param filterBeans Beans of  type SequenceBeans which has the associated list of the sequence items.
	 * @return Array of associated rules/sequence groups belonging to the sequences.
	 */
	public SequenceItemLinkBean[] getSeqItemLinks (SequenceBean[] filterBeans) {
		ODBRuleSeqLink[] linkBeans;
		ArrayList linkList = new ArrayList();
		ODBSequences seqs = null;

		if (filterBeans == null) return new SequenceItemLinkBean[0];
		
		try {
			seqs = new ODBSequences(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		// A failure building the accessor leaves seqs null, so each per-sequence call throws
		// inside its try and the result is empty.
		for (int i=0; i<filterBeans.length; i++) {
			linkBeans = new ODBRuleSeqLink[0];
			try {
				linkBeans = seqs.getRuleSeqLink(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			if (linkBeans != null) {
				for (int j=0; j<linkBeans.length; j++) {
					// Element id, sequence id, position and the rule-or-sequence flag are copied
					// unchanged from the source link row, so the ids are still source ids.
					SequenceItemLinkBean newBean = new SequenceItemLinkBean(linkBeans[j].getElementID(),
														linkBeans[j].getSequenceID(),
														linkBeans[j].getSequenceIndex(),
														linkBeans[j].isRule());
					linkList.add(newBean);
				}
			}
		}
		return (SequenceItemLinkBean[])linkList.toArray(new SequenceItemLinkBean[0]);
	}
	
	/**
	 * Get in-sequence prompts for all the sequences.
	 * 
	 * @param filterBeans Beans of type SequenceBeans which has the associated list of the  in-sequence prompts.
	 * @return Array of associated in-sequence prompts belonging to the sequences.
	 */
	public SeqPromptBean[] getSeqPrompts (SequenceBean[] filterBeans) {
		ODBSeqPrompt[] seqBeans;
		ArrayList seqList = new ArrayList();
		ODBSequences seqs = null;
		SeqPromptBean seqBean;

		if (filterBeans == null) return new SeqPromptBean[0];
		
		try {
			seqs = new ODBSequences(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		for (int i=0; i<filterBeans.length; i++) {
			seqBeans = new ODBSeqPrompt[0];
			try {
				seqBeans = seqs.getSeqPrompt(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			if (seqBeans != null) {
				for (int j=0; j<seqBeans.length; j++) {
					// One SeqPromptBean per source prompt row; the sequence id comes from the
					// filter bean being walked, while rule, variable, position, prompt flag and
					// value come from the row.
					seqBean = new SeqPromptBean();
					seqBean.setPrompt(seqBeans[j].isPrompt());
					seqBean.setRuleId(seqBeans[j].getRuleID());
					seqBean.setSeqIndex(seqBeans[j].getSequenceIndex());
					seqBean.setValue(seqBeans[j].getPromptValue());
					seqBean.setVarId(seqBeans[j].getVarID());
					seqBean.setSeqId(filterBeans[i].getId());
					seqList.add(seqBean);
				}
			}
		}
		return (SeqPromptBean[])seqList.toArray(new SeqPromptBean[0]);
	}
	
	/**
	 * Get items linked to projects.
	 * 
	 * @param filterBeans Beans of type ProjectBeans which has the associated list of the item links.
	 * @return Array of associated items linked to the projects.
	 */
	public ProjectItemLinkBean[] getProjItemLinks (ProjectBean[] filterBeans) {
		OCoreBean[] coreBeans;
		ArrayList linkList = new ArrayList();
		ODBProjects projs = null;
		ProjectItemLinkBean linkBean;

		if (filterBeans == null) return new ProjectItemLinkBean[0];
		
		try {
			projs = new ODBProjects(srcPoolName);
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		for (int i=0; i<filterBeans.length; i++) {
			coreBeans = new OCoreBean[0];
			try {
				coreBeans = projs.getObjsInProject(filterBeans[i].getId());
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}
			if (coreBeans != null) {
				for (int j=0; j<coreBeans.length; j++) {
					// The object type is kept alongside the id, because a project can hold rules,
					// sequences, macros, variables and projects whose ids are read from different
					// tables.
					linkBean = new ProjectItemLinkBean(coreBeans[j].getId(), coreBeans[j].getObjectType(), 
														filterBeans[i].getId());
					linkList.add(linkBean);
				}
			}
		}
		return (ProjectItemLinkBean[])linkList.toArray(new ProjectItemLinkBean[0]);
	}	
	
	/**
	 * Get access filters for all objects.
	 * 
	 * @return Array of access filters.
	 */
	private UserObjAccessFilter[] getAccessFilters() {
		ODBUserGrpObjLink[] accessBeans = null;
		ODBUserGrpObjLinkTable accessTable = null;
		UserBean userBean = null;
		GroupBean groupBean = null;
		
		try {
			// The query uses a fresh OUserObjAccessFilter with no fields set, and this method does
			// not narrow the rows to the selected objects.
			accessTable = new ODBUserGrpObjLinkTable(srcPoolName);
			accessBeans = accessTable.getUserObjAccess(new OUserObjAccessFilter());
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		
		if (accessBeans != null) {
			// Rows whose user or group has no target match are left out, so the array has no null
			// entries. If the source query failed, the method returns an empty array instead.
			ArrayList accessFilters = new ArrayList();
			for (int i=0; i<accessBeans.length; i++) {
				UserObjAccessFilter newFilter = new UserObjAccessFilter();
				
				// The source user or group id is replaced by the target bean id through the
				// String-keyed hashes from migrateUsers, so this must run after migrateUsers. A
				// row whose type is neither Users nor Groups keeps no user or group id but is
				// still added.
				if (accessBeans[i].getUserGroupTypeID() == RepoObjTypes.Users) {
					userBean = (UserBean)userHash.get(new Integer(accessBeans[i].getUserGroupID()).toString());
					if (userBean != null) {
						newFilter.setUserGroupID(userBean.getId());
					}
					else {
						continue;
					}
				}
				else if (accessBeans[i].getUserGroupTypeID() == RepoObjTypes.Groups) {
					groupBean = (GroupBean)groupHash.get(new Integer(accessBeans[i].getUserGroupID()).toString());
					if (groupBean != null) {
						newFilter.setUserGroupID(groupBean.getId());
					}
					else {
						continue;
					}
				}
				// The type, object and task values are stored as their int ids via getID.
				newFilter.setUserGroupTypeID(accessBeans[i].getUserGroupTypeID().getID());
				newFilter.setObjectID(accessBeans[i].getObjectID());
				newFilter.setObjectTypeID(accessBeans[i].getObjectTypeID().getID());
				newFilter.setLocationID(accessBeans[i].getLocationID());
				// Copies the row's location into locationHash; migrate reads locationHash only
				// after this method, so the locations sent are those referenced by kept rows.
				addToLocHash(accessBeans[i].getLocationID());
				newFilter.setTaskID(accessBeans[i].getTaskID().getID());
				accessFilters.add(newFilter);
			}
			
			return (UserObjAccessFilter[])accessFilters.toArray(new UserObjAccessFilter[0]);
		}
		else {
			return new UserObjAccessFilter[0];
		}
	}
	
	/**
	 * Copies the location with this id from allLocsHash into locationHash at most once. An id
	 * already in locationHash, or one missing from allLocsHash because buildLocationsHash failed
	 * or never saw it, is ignored, and locationHash receives the bean's clone rather than the
	 * allLocsHash instance.
	 */
	private void addToLocHash(int locId) {
		if (locationHash.containsKey(new Integer(locId))) {
			// Location already in hash
			return;
		}
		
		LocationBean locBean = (LocationBean)allLocsHash.get(new Integer(locId));
		if (locBean !=  null) {
			locationHash.put(new Integer(locBean.getLocID()), locBean.clone());
		}
	}
	
	/**
	 * Build hash of all locations from the source repository.
	 */
	private void buildLocationsHash() {
		ODBLocationTable locTable = null;
		ODBLocation[] locations = null;
		LocationBean locnBean = null;
				
		// Loads every source location into allLocsHash keyed by Integer id. A null result leaves
		// the hash empty, and an exception keeps the entries already added, logs DB109 at severe
		// level and appends it to statusMsg.
		try {
			locTable = new ODBLocationTable(srcPoolName);
			locations = locTable.getAllLocations();
			if (locations != null) {
				for (int i=0; i<locations.length; i++) {
					System.out.println("Location: "+locations[i]);
					locnBean = new LocationBean();
					locnBean.setLocID(locations[i].getLocationID());
					locnBean.setLocation(locations[i].getLocation());
					// toUpperCase without a locale argument follows the JVM default locale.
					locnBean.setUpperLocation(locations[i].getLocation().toUpperCase());
					locnBean.setLocationSegments(locations[i].getLocations());
				
					allLocsHash.put(new Integer(locnBean.getLocID()), locnBean);
				}
			}
		}
		catch (Exception e) {
			logger.severe("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}
	}
	
	/**
	 * Recursively gets macro table of all the macros.
	 * 
	 * @param db DB Reference to be used to get the objects
	 * @param macroId Id of the current macro being recursed.
	 * @param macros Macro objects.
	 * @param macroDep Hashtable of macros so far retreived.
	 */
	private void getMacroRecursive (ODBMacros db,int macroId,OMacroBean[] macros,Hashtable macroDep)
	{
		// Starts the walk with an empty path, so the only cycle check at the first level is
		// against macroId itself.
		getMacroRecursive(db, macroId, macros, macroDep, new Hashtable());
	}

	/**
	 * Same walk, with path holding the ids of the nested macros between the root and macros.
	 */
	private void getMacroRecursive (ODBMacros db,int macroId,OMacroBean[] macros,Hashtable macroDep,Hashtable path)
	{
		logger.entering();
		OMacroBean[] subMacros;
		CoreBean macroBean;
		Integer id;

		if (macros == null)
			return;

		// Walks nested macros depth first and adds each one found in macroHash to macroDep. A
		// macro missing from macroHash is skipped together with everything nested under it.
		// macroId is passed down unchanged, so the check below compares every nested macro with
		// the macro the walk started from and with the nested macros above it on the path. For
		// example, A containing B containing A throws.
		for (int i = 0; i < macros.length; i++) {
			if (macros[i].getId() == macroId || path.containsKey(new Integer(macros[i].getId()))) {
				// Circular dependency
				String[] args = {
					macros[i].getName(),
					(new Integer(macroId)).toString()};
				// The message arguments are the offending macro's name and the id of the macro the
				// walk started from.
				throw new ExceptionAdapter(new CoreException("CORE017", args));
			}

			id = new Integer(macros[i].getId());
			macroBean = (CoreBean)macroHash.get(id);

			if (macroBean != null) {
				macroDep.put(new Integer(macroBean.getId()), macroBean);
				// Reset per macro so that a failed lookup walks no children instead of reusing the
				// previous macro's sub-macros.
				subMacros = new OMacroBean[0];
				try {
					subMacros = db.getMacrosInMacro(macros[i].getId());
				} catch (Exception e) {
					logger.logInfoMsg(e.getMessage());
				}
				if (subMacros != null && subMacros.length > 0) {
					// The id is on the path only while its own children are walked and is removed
					// afterwards, so a macro reached along two separate branches (A to B, and A to
					// C to B) is not taken for a cycle; macroDep receives B again under the same
					// key.
					path.put(id, id);
					getMacroRecursive(db, macroId, subMacros, macroDep, path);
					path.remove(id);
				}
			}
		}

		logger.exiting();
	}	
	/**
	 * Connect to older repository.
	 */
	public RepositoryListBean connectToRepos() {
		// Opens a new source connection, replacing the pool and repository set up by the
		// constructor, then refills the five object hashes and allLocsHash. The build methods
		// swallow their own failures, so a partly read repository still returns a list.
		try {
			createConn(adminBean);
			buildRuleList();
			buildSequenceList();
			buildMacroList();
			buildVarList();
			buildProjectList();
			buildLocationsHash();
			
			// The hashes are not cleared first, so a second call replaces entries with the same id
			// and keeps the others. getDependencies and migrate later resolve selections against
			// these same hashes.
			RepositoryListBean reposBean = new RepositoryListBean();
			reposBean.setRules(getCores(ruleHash));
			reposBean.setSequences(getCores(seqHash));
			reposBean.setMacros(getCores(macroHash));
			reposBean.setVariables(getCores(varHash));
			reposBean.setProjects(getCores(projHash));
			
			return reposBean;
		} catch (Throwable e) {
			throw new ExceptionAdapter(new DatabaseException("DB110", (String[])null, ExceptionSeverity.SEVERE, e));
		}
	}

	/**
	 * Get dependent objects.
	 */
	public RepositoryListBean getDependencies(RepositoryListBean reposBean) 
	{
		// Widens a selection to the objects it uses, keyed by Integer id; selected ids missing
		// from the hashes built by connectToRepos are dropped. Rules must all be gathered, from
		// the selection, sequences and projects, before the rule loop, because only that loop adds
		// rule macros and variables.
		RepositoryListBean depBean = new RepositoryListBean();
		Hashtable ruleDep = new Hashtable();
		Hashtable seqDep = new Hashtable();
		Hashtable macroDep = new Hashtable();
		Hashtable varDep = new Hashtable();
		Hashtable projDep = new Hashtable();
		
		try {
			// Rules
			
			CoreBean[] cores = reposBean.getRules();
			
			// Selected rules are only recorded here; their macros and variables are added after
			// sequences and projects have added further rules.
			if (cores != null) {
				Integer mapId;
				RuleBean rule;
				for (int i=0; i<cores.length; i++) {
					mapId = new Integer(cores[i].getId());
					rule = (RuleBean)ruleHash.get(mapId);
					if (rule != null) {
						ruleDep.put(mapId, rule);
					}
				}
			}

			// sequences
			cores = reposBean.getSequences();
			// Sequences add the rules and sequences they list directly.
			if (cores != null) {
				Integer mapId;
				SequenceBean seq;
				for (int i=0; i<cores.length; i++) {
					
					mapId = new Integer(cores[i].getId());
					seq = (SequenceBean)seqHash.get(mapId);
					if (seq != null) {
						seqDep.put(mapId, seq);
						// Adds the rules and sequences the sequence lists directly, so nested
						// sequences are not expanded further.
						getSeqDependencies(seq, seqDep, ruleDep);
					}
				}
			}
			
			// macros
			cores = reposBean.getMacros();
			if (cores != null) {
				Integer mapId;
				MacroBean macro;
				for (int i=0; i<cores.length; i++) {
					mapId = new Integer(cores[i].getId());
					macro = (MacroBean)macroHash.get(mapId);
					// Each selected macro adds its nested macros recursively and its direct
					// variables.
					if (macro != null) {
						macroDep.put(mapId, macro);
						getMacroDependencies(macro, macroDep, varDep);
					}
				}
			}
			
			// projects
			cores = reposBean.getProjects();
			if (cores != null) {
				Integer mapId;
				ProjectBean proj;
				for (int i=0; i<cores.length; i++) {
					mapId = new Integer(cores[i].getId());
					proj = (ProjectBean)projHash.get(mapId);
					if (proj != null) {
						projDep.put(mapId, proj);
						// Project members are added by type; a nested project lands only in
						// projDep and its own members are not added, and macros added this way are
						// not expanded.
						getProjDependencies(proj, ruleDep, seqDep, macroDep, varDep, projDep);
					}
				}
			}			
			
			// Collect all macros and variables linked to the rules, selected or reached above
			for (Enumeration e = ruleDep.elements(); e.hasMoreElements();)
				getRuleDependencies((RuleBean)e.nextElement(), macroDep, varDep);

			// Variables are added last and only from the selection; those reached through rules
			// and macros are already in varDep.
			cores = reposBean.getVariables();
			if (cores != null) {
				Integer mapId;
				VariableBean var;
				for (int i=0; i<cores.length; i++) {
					mapId = new Integer(cores[i].getId());
					var = (VariableBean)varHash.get(mapId);
					if (var != null) {
						varDep.put(mapId, var);
					}
				}
			}
			
			depBean.setRules(getCores(ruleDep));
			depBean.setSequences(getCores(seqDep));
			depBean.setMacros(getCores(macroDep));
			depBean.setVariables(getCores(varDep));
			depBean.setProjects(getCores(projDep));
		}
		catch (Exception e) {
			logger.severe("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}			
		
		return depBean;
	}

	/**
	 * Get dependencies for the project.
	 * 
	 * @param proj
	 * @param ruleDep
	 * @param seqDep
	 * @param macroDep
	 * @param varDep
	 * @param projDep
	 */
	private void getProjDependencies(ProjectBean proj,
									 Hashtable ruleDep,
									 Hashtable seqDep,
									 Hashtable macroDep,
									 Hashtable varDep,
									 Hashtable projDep) {
		ODBProjects projDB = null;
		OCoreBean[] projObjs = null;
		CoreBean obj = null;
		Integer mapId = null;
		
		// Looks up each member of the project in the hash that matches its object type; members of
		// an unhandled type, or ids missing from the hash, are skipped.
		try {
			projDB = new ODBProjects(srcPoolName);
			projObjs = projDB.getObjsInProject(proj.getId());
		}
		catch(Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		// If the accessor or the member query failed, nothing is added for this project.
		if (projObjs == null || projDB == null) {
			return;
		}
		
		if (projObjs != null) {
			for (int i=0; i<projObjs.length; i++) {
				int objType = projObjs[i].getObjectType();
				
				if (objType == RepoObjTypes.Rules.getID()) {
					mapId = new Integer(projObjs[i].getId());
					obj = (CoreBean)ruleHash.get(mapId);
					if (obj != null) {
						ruleDep.put(new Integer(obj.getId()), obj);
					}
				}
				
				if (objType == RepoObjTypes.Sequences.getID()) {
					mapId = new Integer(projObjs[i].getId());
					obj = (CoreBean)seqHash.get(mapId);
					if (obj != null) {
						seqDep.put(new Integer(obj.getId()), obj);
						// A sequence member also adds the rules and sequences it lists directly,
						// one level deep.
						getSeqDependencies((SequenceBean)obj, seqDep, ruleDep);
					}
				}
				
				if (objType == RepoObjTypes.Macros.getID()) {
					mapId = new Integer(projObjs[i].getId());
					obj = (CoreBean)macroHash.get(mapId);
					if (obj != null) {
						macroDep.put(new Integer(obj.getId()), obj);
					}
				}
				
				if (objType == RepoObjTypes.Variables.getID()) {
					mapId = new Integer(projObjs[i].getId());
					obj = (CoreBean)varHash.get(mapId);
					if (obj != null) {
						varDep.put(new Integer(obj.getId()), obj);
					}
				}
				
				if (objType == RepoObjTypes.Projects.getID()) {
					mapId = new Integer(projObjs[i].getId());
					obj = (CoreBean)projHash.get(mapId);
					if (obj != null) {
						projDep.put(new Integer(obj.getId()), obj);
					}
				}
			}
		}
		
	}

	/**
	 * Get dependencies for macro.
	 * 
	 * @param macro Selected MacroBean.
	 * @param macroDep Macro hashtable.
	 * @param varDep Variable hashtable.
	 */
	private void getMacroDependencies(MacroBean macro, Hashtable macroDep, Hashtable varDep) {
		ODBMacros macroDB = null;
		OMacroBean[] macros = null;
		OVariableBean[] vars = null;
		CoreBean obj = null;
		Integer mapId = null;
		
		// If the nested-macro query fails, the method returns before the macro's variables are
		// added.
		try {
			macroDB = new ODBMacros(srcPoolName);
			macros = macroDB.getMacrosInMacro(macro.getId());
		}
		catch(Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		if (macros == null || macroDB == null) {
			return;
		}
		
		try {
			// select all macros nested inside the macro
			if (macros != null && macros.length > 0) {
				// Passing the macro's own id makes the walk throw CORE017 when that macro is
				// reached again through its nesting, as with M1 containing M2 containing M1.
				getMacroRecursive(macroDB, macro.getId(), macros, macroDep);
			}

			// select all variables in the macro
			vars = macroDB.getVarsInMacro(macro.getId());
			if (vars != null) {
				for (int i=0; i<vars.length; i++) {
					mapId = new Integer(vars[i].getId());
					obj = (CoreBean)varHash.get(mapId);
					if (obj != null) {
						varDep.put(new Integer(obj.getId()), obj);
					}
				}
			}
		}
		catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
	}

	/**
	 * Get dependencies for sequence.
	 * 
	 * @param seq Selected Sequence bean.
	 * @param seqDep Table of dependencies.
	 * @param ruleDep Rule hashtable.
	 */
	private void getSeqDependencies(SequenceBean seq, Hashtable seqDep, Hashtable ruleDep) {
		ODBRules ruleDB = null;
		ODBRuleSeqLink[] objs = null;
		ODBSequences seqDB = null;
		CoreBean obj = null;
		Integer mapId = null;
		
		// Reads the sequence's direct items: rule items go into ruleDep and nested sequence items
		// into seqDep, and nested sequences are not opened further.
		try {
			ruleDB = new ODBRules(srcPoolName);
			seqDB = new ODBSequences(srcPoolName);
			objs = seqDB.getRuleSeqLink(seq.getId());
		}
		catch(Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		// If any accessor or the link query failed, nothing is added for this sequence.
		if (ruleDB == null || seqDB == null || objs == null) {
			return;
		}
		
		if (objs != null) {
			for (int i=0; i<objs.length; i++) {
				System.out.println("Elements in Seq: "+objs[i]);
				if (objs[i].isRule()) {
					obj = null;
					try {
						// Each element is reloaded from the source to get its id before the hash
						// lookup; a failed reload skips only that element.
						ORuleBean r = ruleDB.getRuleForBrowsing(objs[i].getElementID());
						mapId = new Integer(r.getId());
						obj = (CoreBean)ruleHash.get(mapId);
						if (obj != null) {
							ruleDep.put(new Integer(obj.getId()), obj);
						}
					}
					catch (Exception e) {
						logger.logInfoMsg(e.getMessage());
					}
				}
				else {
					obj = null;
					try {
						OSequenceBean s = seqDB.getSeqForBrowsing(objs[i].getElementID());
						mapId = new Integer(s.getId());
						obj = (CoreBean)seqHash.get(mapId);
						if (obj != null) {
							seqDep.put(new Integer(obj.getId()), obj);
						}
					}
					catch (Exception e) {
						logger.logInfoMsg(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Get dependencies for rule.
	 * 
	 * @param rule Selected Rule bean.
	 * @param macroDep Macro hashtable.
	 * @param varDep Variable hashtable.
	 */
	private void getRuleDependencies(RuleBean rule, Hashtable macroDep, Hashtable varDep) {
		ODBRules ruleDB = null;
		ODBMacros macroDB = null;
		OCoreBean[] macros = new OCoreBean[0];
		OVariableBean[] vars = null;
		CoreBean obj = null;
		Integer mapId = null;
		
		// Unlike getMacroDependencies, a failure here does not end the method: macros stays as it
		// was before the failed step and the variable step still runs, throwing inside its own try
		// if ruleDB is null.
		try {
			ruleDB = new ODBRules(srcPoolName);
			macroDB = new ODBMacros(srcPoolName);
			macros = ruleDB.getMacrosInRule(rule.getId());
		}
		catch(Exception e) {
			logger.logInfoMsg(e.getMessage());
		}

		// add all macros to be added to an array
		if (macros != null) {
			for (int i=0; i<macros.length; i++) {
				mapId = new Integer(macros[i].getId());
				obj = (CoreBean)macroHash.get(mapId);
				// Only macros found in macroHash are added and walked further.
				if (obj != null) {
					macroDep.put(new Integer(obj.getId()), obj);

					OMacroBean[] subMacros = new OMacroBean[0];
					try {
						subMacros = macroDB.getMacrosInMacro(macros[i].getId());
					} catch (Exception e) {
						logger.logInfoMsg(e.getMessage());
					}
					if (subMacros != null && subMacros.length > 0) {
						// The walk starts from each direct macro's id, so a macro that comes back
						// to itself through nesting throws CORE017, for example a rule using M1
						// where M1 contains M2 and M2 contains M1.
						getMacroRecursive(
							macroDB,
							macros[i].getId(),
							subMacros,
							macroDep);
					}
				}
			}
		}

		// add all variables to an array
		vars = new OVariableBean[0];
		try {
			vars = ruleDB.getVarsInRule(rule.getId());
		} catch (Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				mapId = new Integer(vars[i].getId());
				obj = (CoreBean)varHash.get(mapId);
				if (obj != null) {
					varDep.put(new Integer(obj.getId()), obj);
				}
			}
		}
	}

	public RepositoryListBean getMore(RepositoryListBean param) {
		// Returns an empty list whatever the argument holds.
		return new RepositoryListBean();
	}
	
	/**
	 * Update users.
	 */
	private void updateUsers(RuleBean[] ruleBeans) {
		// Replaces each of the four user-reference fields with the target user id when the field's
		// current string is a key of userHash; for example "12" becomes the id of the target user
		// matched to source user 12. Values with no match keep their source string, and since
		// Hashtable.get throws on a null key, each field must be non-null.
		UserBean userBean;

		for (int i = 0; i < ruleBeans.length; i++) {
			 String id = ruleBeans[i].getLockedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 ruleBeans[i].setLockedBy(userBean.getId());
			 }

			 id = ruleBeans[i].getModifiedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 ruleBeans[i].setModifiedBy(userBean.getId());
			 }

			 id = ruleBeans[i].getOpenForEditingBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 ruleBeans[i].setOpenForEditingBy(userBean.getId());
			 }

			 id = ruleBeans[i].getOwner();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 ruleBeans[i].setOwner(userBean.getId());
			 }
		}
	}
	
	/**
	 * Same four-field remapping as the RuleBean overload, applied to sequences.
	 */
	private void updateUsers(SequenceBean[] seqBeans) {
		UserBean userBean;

		for (int i = 0; i < seqBeans.length; i++) {
			 String id = seqBeans[i].getLockedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 seqBeans[i].setLockedBy(userBean.getId());
			 }

			 id = seqBeans[i].getModifiedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 seqBeans[i].setModifiedBy(userBean.getId());
			 }

			 id = seqBeans[i].getOpenForEditingBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 seqBeans[i].setOpenForEditingBy(userBean.getId());
			 }

			 id = seqBeans[i].getOwner();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 seqBeans[i].setOwner(userBean.getId());
			 }
		}
	}
	
	/**
	 * Same four-field remapping as the RuleBean overload, applied to macros.
	 */
	private void updateUsers(MacroBean[] macroBeans) {
		UserBean userBean;

		for (int i = 0; i < macroBeans.length; i++) {
			 String id = macroBeans[i].getLockedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 macroBeans[i].setLockedBy(userBean.getId());
			 }

			 id = macroBeans[i].getModifiedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 macroBeans[i].setModifiedBy(userBean.getId());
			 }

			 id = macroBeans[i].getOpenForEditingBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 macroBeans[i].setOpenForEditingBy(userBean.getId());
			 }

			 id = macroBeans[i].getOwner();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 macroBeans[i].setOwner(userBean.getId());
			 }		
		}
	}
	
	/**
	 * Same four-field remapping as the RuleBean overload, applied to projects.
	 */
	private void updateUsers(ProjectBean[] projectBeans) {
		UserBean userBean;

		for (int i = 0; i < projectBeans.length; i++) {
			 String id = projectBeans[i].getLockedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 projectBeans[i].setLockedBy(userBean.getId());
			 }

			 id = projectBeans[i].getModifiedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 projectBeans[i].setModifiedBy(userBean.getId());
			 }

			 id = projectBeans[i].getOpenForEditingBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 projectBeans[i].setOpenForEditingBy(userBean.getId());
			 }

			 id = projectBeans[i].getOwner();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 projectBeans[i].setOwner(userBean.getId());
			 }			
		}
	}
	
	/**
	 * Same four-field remapping as the RuleBean overload, applied to both selected global
	 * variables and rule-local variables.
	 */
	private void updateUsers(VariableBean[] varBeans) {
		UserBean userBean;

		for (int i = 0; i < varBeans.length; i++) {
			 String id = varBeans[i].getLockedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 varBeans[i].setLockedBy(userBean.getId());
			 }

			 id = varBeans[i].getModifiedBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 varBeans[i].setModifiedBy(userBean.getId());
			 }

			 id = varBeans[i].getOpenForEditingBy();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 varBeans[i].setOpenForEditingBy(userBean.getId());
			 }

			 id = varBeans[i].getOwner();
			 userBean = (UserBean)userHash.get(id);
			 if (userBean != null) {
				 varBeans[i].setOwner(userBean.getId());
			 }					
		}
	}

	/**
	 * Migrate selected objects into HBR.
	 */
	public String migrate(RepositoryListBean reposBean)
	{
		// HBR User/Group tables need to be updated with Source User/Group information.
		// Before migration, call migrateUsers()
		migrateUsers();
		// Cleared so that only locations referenced by this run's access rows are sent to
		// migrateBR.
		locationHash.clear();

		// Each selection is resolved against the hashes filled by connectToRepos, so that method
		// must have run first.
		RuleBean[] rules = (RuleBean[])getSelectedCoreBeans(reposBean.getRules(),ruleHash).toArray(new RuleBean[0]);
		SequenceBean[] seqs = (SequenceBean[])getSelectedCoreBeans(reposBean.getSequences(),seqHash).toArray(new SequenceBean[0]);
		MacroBean[] macros = (MacroBean[])getSelectedCoreBeans(reposBean.getMacros(),macroHash).toArray(new MacroBean[0]);
		ProjectBean[] projs = (ProjectBean[])getSelectedCoreBeans(reposBean.getProjects(),projHash).toArray(new ProjectBean[0]);
		ArrayList varList = new ArrayList();
		RuleVariableLinkBean[] ruleVarLinks = new RuleVariableLinkBean[0];
		
		try {
			// Rule-local variables are gathered before the variable array is built, because they
			// are merged into it and remapped along with the selected ones.
			ruleVarLinks = getLocalVarLinks(rules, varList);
		} catch (Exception ex) {
			logger.severe("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
			return statusMsg.toString();
		}
		// Selected global variables come first, followed by the rule-local ones appended from
		// varList.
		ArrayList globalVarList = getSelectedCoreBeans(reposBean.getVariables(),varHash);
		for (int i=0; i<varList.size(); i++) {
			globalVarList.add((VariableBean)varList.get(i));
		}
		
		VariableBean[] vars = (VariableBean[])globalVarList.toArray(new VariableBean[0]);
		
		// The remapping reads userHash, which migrateUsers filled above; a failure inside
		// migrateUsers does not stop migration, it only leaves fewer matches here.
		updateUsers(rules);
		updateUsers(seqs);
		updateUsers(macros);
		updateUsers(projs);
		updateUsers(vars);
		
		SequenceItemLinkBean[] seqItemsBeans = new SequenceItemLinkBean[0];
		ProjectItemLinkBean[] projItemBeans = new ProjectItemLinkBean[0];
		RuleMacroLinkBean[] ruleMacroBeans = new RuleMacroLinkBean[0];
		MacroMacroLinkBean[] macroMacroBeans = new MacroMacroLinkBean[0];
		MacroVarLinkBean[] macroVarBeans = new MacroVarLinkBean[0];
		UserObjAccessFilter[] accFilters = new UserObjAccessFilter[0];
		SeqPromptBean[] seqPromptBeans = new SeqPromptBean[0];
		LocationBean[] locationBeans = new LocationBean[0];
		
		try {
			seqItemsBeans = getSeqItemLinks(seqs);
			ruleMacroBeans = getRuleMacroLinks(rules);
			projItemBeans = getProjItemLinks(projs);
			macroMacroBeans = getMacroMacroLinks(macros);
			macroVarBeans = getMacroVarLinks(macros);
			// Must run before locationHash is read on the next lines, since it fills locationHash
			// through addToLocHash; it also depends on userHash and groupHash from migrateUsers.
			accFilters = getAccessFilters();
			seqPromptBeans = getSeqPrompts(seqs);
			locationBeans = (LocationBean[])locationHash.values().toArray(new LocationBean[0]);
		} catch (Exception ex) {
			logger.severe("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
			return statusMsg.toString();
		}
		
		// Now, send off to BR Manager API
		return adminMgr.migrateBR(null, null, rules, macros, vars, 
				ruleMacroBeans, ruleVarLinks, 
				macroMacroBeans, macroVarBeans, 
				seqs, seqItemsBeans, seqPromptBeans, 
				projs, projItemBeans, accFilters, locationBeans, reposBean.getInsert());		
	}
	
	private UserObjAccessFilter[] getAccessFilters(RepositoryListBean reposBean) {
		ArrayList retList = new ArrayList();
		
		getAccessFilters(reposBean.getRules(),retList);
		getAccessFilters(reposBean.getSequences(),retList);
		getAccessFilters(reposBean.getMacros(),retList);
		getAccessFilters(reposBean.getVariables(),retList);
		getAccessFilters(reposBean.getProjects(),retList);
		
		return (UserObjAccessFilter[])retList.toArray(new UserObjAccessFilter[0]);
	}
	
	private void getAccessFilters(CoreBean[] coreBeans, ArrayList retList) {
		if (coreBeans == null) {
			return;
		}
		
		ODBUserGrpObjLink[] accessBeans = null;
		ODBUserGrpObjLinkTable accessTable = null;
		
		try {
			accessTable = new ODBUserGrpObjLinkTable(srcPoolName);
		}
		catch(Exception e) {
			logger.logInfoMsg(e.getMessage());
		}
		
		OUserObjAccessFilter accFilter = new OUserObjAccessFilter();
		accFilter.setObjectTypeID(coreBeans[0].getObjectType());
		
		for (int i=0; i<coreBeans.length; i++) {
			accFilter.setObjectID(coreBeans[i].getId());
			accessBeans = new ODBUserGrpObjLink[0];

			try {
				accessBeans = accessTable.getUserObjAccess(accFilter);
			}
			catch (Exception e) {
				logger.logInfoMsg(e.getMessage());
			}

			if (accessBeans != null) {
				for (int j=0; j<accessBeans.length; j++) {
					addToLocHash(accessBeans[j].getLocationID());
					UserObjAccessFilter newFilter = new UserObjAccessFilter();
					
					newFilter.setUserGroupTypeID(accessBeans[j].getUserGroupTypeID().getID());
					newFilter.setObjectID(accessBeans[j].getObjectID());
					newFilter.setObjectTypeID(accessBeans[j].getObjectTypeID().getID());
					newFilter.setLocationID(accessBeans[j].getLocationID());
					addToLocHash(accessBeans[j].getLocationID());
					newFilter.setTaskID(accessBeans[j].getTaskID().getID());
					retList.add(newFilter);
				}
			}
		}
	}
	
	
	/**
	 * Migrate users and groups.
	 */
	private void migrateUsers() {
		// Runs in five steps; the membership and role steps look up the two hashes filled by the
		// first two steps, so the order cannot change.
		try {
			// The application id comes from the session bound to the current thread.
			String appName = SessionManager.getInstance().getSession(Thread.currentThread()).getAppId();
			// A console login carries no application: the roles go to this server's own one.
			if (appName == null)
				appName = "HBR:" + ConfigurationManager.getHBRAppName();
			DBUsers usersDB = new DBUsers();
			DBGroups groupsDB = new DBGroups();

			// 1. Map ALL source users to existing HBR users
			ArrayList userList = getUserList();
			GroupBean groupBean;
			UserBean userBean;

			OUserBean srcUser;
			for (int i=0; i<userList.size(); i++) {
				srcUser = (OUserBean)userList.get(i);
				// Users are matched by name only: a source user with no target user of the same
				// name is not created and stays out of userHash, so fields naming that user keep
				// their source value and that user's access rows are dropped.
				userBean = usersDB.getUserByName(srcUser.getName());
				if (userBean != null) {
					userHash.put(new Integer(srcUser.getId()).toString(), userBean);
				}
			}

			// 2. Get all GROUPS and create missing ones in HBR
			ArrayList groupList = getGroupList();
			OGroupBean groupItem;
			for (int i=0; i<groupList.size(); i++) {
				groupItem = (OGroupBean)groupList.get(i);
				groupBean = groupsDB.getGroupByName(groupItem.getName());
				// A missing group is created and then read back by name to obtain its target id;
				// if it is still not found, the group is left out of groupHash.
				if (groupBean == null) {
					groupsDB.createGroup(groupItem.getName());
					groupBean = groupsDB.getGroupByName(groupItem.getName());
				}
				if (groupBean != null) {
					groupHash.put(new Integer(groupItem.getId()).toString(), groupBean);
				}
			}

			// 3. Get Group/Object Links ==> update group membership in HBR
			Hashtable groupUserLinks = getDBGroupObjectLink();
			Integer key;
			OSecurityCoreBean[] userLinkBeans;

			// Each entry holds a source group id and its members, which are users or nested groups
			// told apart by object type; members are translated to target ids, unknown ones are
			// dropped, and the result is passed to updateGroup.
			for (Enumeration e = groupUserLinks.keys(); e.hasMoreElements();) {
				key = (Integer) e.nextElement();
				userLinkBeans = (OSecurityCoreBean[]) groupUserLinks.get(key);
				if (userLinkBeans != null) {
					ArrayList userIds = new ArrayList();
					ArrayList groupIds = new ArrayList();
					for (int i = 0; i < userLinkBeans.length; i++) {
						if (userLinkBeans[i].getObjectType()
							== RepoObjTypes.Users.getID()) {
							userBean =
								(UserBean) userHash.get(
									new Integer(
										userLinkBeans[i].getId()).toString());

							if (userBean != null) {
								userIds.add(userBean.getId());
							}
						} else if (
							userLinkBeans[i].getObjectType()
								== RepoObjTypes.Groups.getID()) {
							groupBean =
								(GroupBean) groupHash.get(
									new Integer(
										userLinkBeans[i].getId()).toString());
							if (groupBean != null) {
								groupIds.add(groupBean.getId());
							}
						}
					}
					// key is the source group id as an Integer, turned into the String form that
					// groupHash uses. A group missing from groupHash is not updated.
					groupBean =
						(GroupBean) groupHash.get(key.toString());
					String[] userStrings = (String[])userIds.toArray(new String[0]);
					String[] groupStrings = (String[])groupIds.toArray(new String[0]);

					if (groupBean != null) {
						groupsDB.updateGroup(groupBean.getId(), groupStrings, userStrings);
					}
				}
			}

			// 4. Get User to Role Links ==> Provision Role in HBR
			Hashtable userRoleHash = getDBUserRoleLink();
			OSecurityCoreBean[] roleLinks;
			for (Enumeration e = userRoleHash.keys(); e.hasMoreElements();) {
				key = (Integer) e.nextElement();

				roleLinks = (OSecurityCoreBean[]) userRoleHash.get(key);

				ArrayList tmpRoles = new ArrayList();

				if (roleLinks != null) {
					// Each source role id is translated through oldNewRoleMap; ids without an
					// entry yield null in the list.
					for (int i = 0; i < roleLinks.length; i++) {
						tmpRoles.add(
							oldNewRoleMap.get(new Integer(roleLinks[i].getId())));
					}
				}

				userBean =
					(UserBean) userHash.get(key.toString());

				String[] roles = (String[])tmpRoles.toArray(new String[0]);

				// Users with role links but no name match in the target are skipped.
				if (userBean != null)
					usersDB.provisionUserWithRoles(userBean.getId(), roles, appName);
			}
			
			// 5. Get Group to Role Links ==> Provision Role in HBR
			Hashtable grpRoleHash = getDBGroupRoleLink();
			ORoleBean[] grpRoleLinks;
			for (Enumeration e = grpRoleHash.keys(); e.hasMoreElements();) {
				key = (Integer) e.nextElement();

				grpRoleLinks = (ORoleBean[]) grpRoleHash.get(key);

				ArrayList tmpRoles = new ArrayList();

				if (grpRoleLinks != null) {
					for (int i = 0; i < grpRoleLinks.length; i++) {
						tmpRoles.add(
							oldNewRoleMap.get(new Integer(grpRoleLinks[i].getId())));
					}
				}

				groupBean =
					(GroupBean) groupHash.get(key.toString());

				String[] roles = (String[])tmpRoles.toArray(new String[0]);
				if (groupBean != null) {
					// Groups are provisioned for the same application id as users, using the roles
					// translated through oldNewRoleMap.
					groupsDB.provisionGroupWithRoles(groupBean.getId(), roles, appName);
				}
			}
		}
		catch (Exception e) {
			// A failure stops the remaining steps, keeps whatever the hashes already hold, and is
			// recorded as DB109 while migrate carries on.
			logger.severe("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}		
	}
	
	/**
	 * Clean up hashtables.
	 */
	public void disposeConnection() {
		// clearMigrateHashes belongs to the superclass and cannot reach this class's private
		// fields, so userHash, groupHash and allLocsHash keep their contents after this call.
		clearMigrateHashes();
	}
	
	public static void main(String[] args) {
		// Initializes the server configuration, fills an admin bean by hand and constructs the
		// helper, which opens and verifies the source connection; nothing else runs.
		ConfigurationManager.initServer(false);
		AdminBean dbBean = new AdminBean();
		dbBean.setDbType(1);
		dbBean.setDbServerName("localhost");
		dbBean.setPort("1433");
		dbBean.setDbName("HBR");
		dbBean.setUserName("sa");
		dbBean.setPassword("AAAOAAANAAFIAAFFAAAJAAAOAAEIAAAC");
		
		Ver40MigrationHelper db = new Ver40MigrationHelper(dbBean, new DBAdminManager());
		
	}		

	private ArrayList getUserList() {
		ODBUsers dbob = null;
		OSecurityCoreBean[] userList = null;
		ArrayList retList = new ArrayList();
		
		// Lists users with an empty FilterBean and reloads each by id; a failure part way keeps
		// the users already read and records DB109.
		try {
			dbob = new ODBUsers(srcPoolName);
			userList = dbob.getUsers(new FilterBean());
			
			for(int i=0; i< userList.length; i++)
				retList.add(dbob.getUser(userList[i].getId()));
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}					
				
		return retList;
	}
	
	private ArrayList getGroupList() {
		ODBGroups dbog = null;
		OSecurityCoreBean[] groupList = null;
		ArrayList retList = new ArrayList();
		
		// Lists groups with an empty FilterBean and reloads each by id; a failure part way keeps
		// the groups already read and records DB109.
		try {
			dbog = new ODBGroups(srcPoolName);
			
			groupList = dbog.getGroups(new FilterBean());
			for(int i=0; i< groupList.length; i++)
				retList.add(dbog.getGroup(groupList[i].getId()));
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}					
		
		return retList;
	}
	
	private Hashtable getDBGroupObjectLink() {
		ODBGroups dbog = null;
		OSecurityCoreBean[] groups = null;
		Hashtable retHash = new Hashtable();
		
		// Maps each Integer source group id to its member objects; groups with no members are left
		// out, so migrateUsers does not update their membership.
		try {
			dbog = new ODBGroups(srcPoolName);
			groups = dbog.getGroups(new FilterBean());
			OSecurityCoreBean[] usersInGroup;
			for (int i = 0; i < groups.length; i++) {
				usersInGroup = dbog.getObjectsInGroup(groups[i].getId());
				if (usersInGroup != null && usersInGroup.length > 0) {
					retHash.put(new Integer(groups[i].getId()), usersInGroup);
				}
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}					
		
		return retHash;
	}

	private Hashtable getDBUserRoleLink() {
		ODBUsers dbou = null;
		OSecurityCoreBean[] users = null;
		Hashtable retHash = new Hashtable();
		
		// Maps each Integer source user id to its role links; users without roles are left out, so
		// migrateUsers provisions nothing for them.
		try {
			dbou = new ODBUsers(srcPoolName);
			
			users = dbou.getUsers(new FilterBean());
			OSecurityCoreBean[] rolesForUser;
			for (int i = 0; i < users.length; i++) {
				rolesForUser = dbou.getRolesForUser(users[i].getId());
				if (rolesForUser != null && rolesForUser.length > 0) {
					retHash.put(new Integer(users[i].getId()), rolesForUser);
				}
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}					
		
		return retHash;
	}
	
	private Hashtable getDBGroupRoleLink() {
		ODBGroups odbg = null;
		OSecurityCoreBean[] groups = null;
		Hashtable retHash = new Hashtable();
		
		// Maps each Integer source group id to its roles. Unlike users, a group without roles gets
		// a one-element array holding the source role fetched by the name "Cannot Create Objects",
		// so that group is still provisioned in migrateUsers.
		try {
			odbg = new ODBGroups(srcPoolName);
			groups = odbg.getGroups(new FilterBean());
			ORoleBean[] rolesInGroup;
			for (int i = 0; i < groups.length; i++) {
				rolesInGroup = odbg.getRolesInGroup(groups[i].getId());
				if (rolesInGroup != null && rolesInGroup.length > 0) {
					retHash.put(new Integer(groups[i].getId()),rolesInGroup);
				}
				else {
					ODBRoles odbr = new ODBRoles(srcPoolName);
					ORoleBean[] noRoles = new ORoleBean[1];
					noRoles[0] = odbr.getRole("Cannot Create Objects");
					retHash.put(new Integer(groups[i].getId()),noRoles);
				}
			}
		}
		catch (Exception e) {
			logger.warning("DB109", (String[])null);
			statusMsg.append(ConfigurationManager.getResource("DB109", (String[])null));
			statusMsg.append(ConfigurationManager.lineSeparator);
		}					
		
		return retHash;
	}		

}
