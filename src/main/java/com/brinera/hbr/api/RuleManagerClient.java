package com.brinera.hbr.api;

import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleVarLaunchInfoBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.RuleManager;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ReadOnlyObjectException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Client-side facade over a RuleManager. It turns repository beans into Rule and Variable objects,
 * fills in local variables, and enforces edit and lock rules before calling the manager.
 */
public class RuleManagerClient
{
	private static final HBRLogger logger = HBRLogger
			.getLogger(RuleManagerClient.class.getName());

	private RuleManager ruleMgr = null;

	private VariableManagerClient varMgr = null; // to get local vars

	private ClientSessionManager sessionMgr = null;

	private ParseHelper parser = new ParseHelper();

	private User user;

	// Creates the appropriate rule manager
	public RuleManagerClient(User user, boolean isServer)
	{
		logger.entering();

		sessionMgr = ClientSessionManager.getInstance();

		// With no session manager the constructor returns here, leaving ruleMgr, varMgr and user
		// all null.
		if (sessionMgr == null)
		{
			return;
		}

		// Get the user
		this.user = user;

		try
		{
			// Instantiate the appropriate Rule Manager
			if (isServer)
			{
				// The implementation is loaded by class name, so neither RuleManager
				// implementation is a compile-time dependency of this class. isServer selects
				// which one is used.
				ruleMgr = (RuleManager) Class.forName(
						"com.brinera.hbr.core.RuleManagerServer")
						.newInstance();
			}
			else
			{
				logger
						.logInfoMsg("Instantiating RuleManagerServerRemote");
				ruleMgr = (RuleManager) Class.forName(
						"com.brinera.hbr.core.RuleManagerServerRemote")
						.newInstance();
				logger.logInfoMsg("Instantiated RuleManagerServerRemote");
			}

			// Get the variable manager
			varMgr = sessionMgr.getSession(Thread.currentThread()).getVarMgr();
		}
		catch (ClassNotFoundException e)
		{
			// The constructor declares no checked exceptions, so reflection failures are rethrown
			// wrapped in an ExceptionAdapter.
			throw new ExceptionAdapter(e);
		}
		catch (InstantiationException e)
		{
			throw new ExceptionAdapter(e);
		}
		catch (IllegalAccessException e)
		{
			throw new ExceptionAdapter(e);
		}

		logger.exiting();
	}

	// Create a new rule
	public Rule createNewRule(String name)
	{
		logger.entering();

		Rule rule = new Rule(name, user);

		logger.exiting();

		return rule;
	}

	// Get core info for the rules based on the filter
	// Do not use this if lock information is desired
	public CoreBean[] getCoreInfoForRules(FilterBean filter)
	{
		logger.entering();

		CoreBean[] cores = ruleMgr.getCoreInfoForRules(filter);

		logger.exiting();

		return cores;
	}

	// Get a rule for editing given the core bean
	public Rule getRuleForEditing(CoreBean core)
	{
		logger.entering();

		Rule rule = getRuleForEditing(core.getId());

		logger.exiting();

		return rule;
	}

	// Get a rule for editing given the rule id
	public Rule getRuleForEditing(int ruleId)
	{
		logger.entering();

		Rule rule = null;

		// Get the rule
		RuleBean ruleBean = ruleMgr.getRuleForEditing(ruleId);

		// A null bean from the manager gives a null Rule, and no local variables are fetched.
		if (ruleBean != null)
		{
			// Create a client version
			rule = new Rule(ruleBean);

			// Get the local variables
			rule.setLocalVars(varMgr.getLocalVariables(ruleId));
		}

		logger.exiting();

		return rule;
	}

	// Get a rule for Browsing given the core bean
	public Rule getRuleForBrowsing(CoreBean core)
	{
		logger.entering();

		Rule rule = getRuleForBrowsing(core.getId());

		logger.exiting();

		return rule;
	}

	// Get a rule for browsing given the ruleID
	public Rule getRuleForBrowsing(int ruleId)
	{
		logger.entering();

		Rule rule = null;

		// Get the rule
		RuleBean ruleBean = ruleMgr.getRuleForBrowsing(ruleId);

		if (ruleBean != null)
		{
			// Create a client version
			rule = new Rule(ruleBean);

			// Get the local variables
			rule.setLocalVars(varMgr.getLocalVariables(ruleId));
		}

		logger.exiting();

		return rule;
	}

	// Get the cores using the rule
	public CoreBean[] findUsageForRule(CoreBean core)
	{
		logger.entering();

		CoreBean[] usage = ruleMgr.findUsagesforRule(core.getId());

		logger.exiting();

		return usage;
	}

	// Get the cores using the rule
	public CoreBean[] findUsageForRule(Rule rule)
	{
		logger.entering();

		CoreBean[] usage = ruleMgr.findUsagesforRule(rule.getID());

		logger.exiting();

		return usage;
	}

	// Get the variables in the rule - global and local
	public VariableBean[] getVariablesInRule(int ruleID)
	{
		logger.entering();

		VariableBean[] vars = ruleMgr.getVariablesInRule(ruleID);

		logger.exiting();

		return vars;

	}

	// Get the variables in the rule - global and local
	// This method gets a more complete set of variables than the one above.
	// The returned array of VariableBeans also includes the hide flag.
	public VariableBean[] getVariablesInRule(CoreBean rule)
	{
		logger.entering();

		// This method never returns null. If there is no launch info, the result is an empty
		// array.
		VariableBean[] vars = new VariableBean[0];

		// Get the launch info (including whether or not they are hidden)
		RuleVarLaunchInfoBean[] launchInfos = ruleMgr
				.getRuleVarLaunchInfo(rule.getId());

		if (launchInfos != null)
		{

			vars = new VariableBean[launchInfos.length];

			for (int i = 0; i < launchInfos.length; i++)
			{
				vars[i] = launchInfos[i].getVarBean();
				// This sets the hide flag on the bean held by the launch info itself. No copy is
				// made.
				vars[i].setHideVar(launchInfos[i].isHide());
			}
		}

		logger.exiting();

		return vars;

	}

	// Returns an array of Variables in this rule
	// that need to be presented in a dlg for editing a rule's variables.
	public Variable[] getPromptVariablesForEdit(CoreBean core)
	{
		// The result order is: the ExecDB pseudo variable first, then the rule's prompt-at-launch
		// variables, then the prompt variables from macros. Only the first occurrence of an id is
		// kept. For example, rule vars with ids 5, 7, 5 and macro vars with ids 7, 9 give [ExecDB,
		// 5, 7, 9].
		logger.entering();

		Util.startExecTimer(Thread.currentThread(), RuleManagerClient.class
				.getName()
				+ ": getPromptVariablesForEdit");

		Hashtable hashVars = new Hashtable();
		ArrayList listVars = new ArrayList();

		// Get a browsable instance of this rule
		Rule rule = getRuleForBrowsing(core.getId());

		// Get the variables and determine which ones have the
		// prompt at launch usage type.
		// Exclude duplicate variable ids.
		VariableBean[] varBeans = getVariablesInRule(core);

		if ((varBeans != null) && (varBeans.length > 0))
		{
			for (int i = 0; i < varBeans.length; i++)
				// add to variables list if usage type is 'prompt' and the list
				// does not already contain the variable
				if (varBeans[i].getUsageType() == UsageType.PromptAtLaunch
						.getID())
				{
					Integer varId = new Integer(varBeans[i].getId());

					if (!hashVars.containsKey(varId))
					{
						Variable var = new Variable(varBeans[i]);

						hashVars.put(varId, var);

						listVars.add(var);
					}
				}
		}

		// Get all the prompt vars in macros in this rule
		VariableBean[] macroVarBeans = getPromptVarsInMacros(core.getId());

		// Macro variables are not filtered by usage type here. Only duplicate ids are skipped.
		if ((macroVarBeans != null) && (macroVarBeans.length > 0))
		{
			for (int i = 0; i < macroVarBeans.length; i++)
			{
				Integer varId = new Integer(macroVarBeans[i].getId());

				if (!hashVars.containsKey(varId))
				{
					Variable var = new Variable(macroVarBeans[i]);

					hashVars.put(varId, new Variable(macroVarBeans[i]));

					listVars.add(var);
				}
			}
		}

		// Create a pseudo var for execDB and add it to
		// the front of the List.

		listVars.add(0, createExecDBVar(rule));

		Util.stopExecTimer(Thread.currentThread(), RuleManagerClient.class
				.getName()
				+ ": getPromptVariablesForEdit");

		logger.exiting();

		return (Variable[]) listVars.toArray(new Variable[0]);
	}

	private VariableBean[] getPromptVarsInMacros(int ruleId)
	{
		logger.entering();

		VariableBean[] vars = ruleMgr.getPromptVarsInMacros(ruleId);

		logger.exiting();

		return vars;
	}

	// pseudo variable for execDB, defaulting to the rule's metadata repository
	private Variable createExecDBVar(Rule rule)
	{
		VariableBean bean = new VariableBean();

		bean.setName("ExecDB");
		// Id -1 keeps this pseudo variable apart from repository variables when matching by id.
		bean.setId(-1);
		bean.setUsageType(UsageType.PromptAtLaunch.getID());
		bean.setPromptString(ConfigurationManager.getLabel(
				"UI_EXEC_DB_PROMPT_STRING", Locale.getDefault()));
		if (rule != null)
			bean.setValue(rule.getDefaultMetadataRepo());

		return new Variable(bean);
	}

	// Returns an array of Variables in this rule
	// that need to be presented in the launch dialog.
	public Variable[] getPromptVariablesForLaunch(CoreBean core)
	{
		logger.entering();

		// Get the prompt vars for launch
		Variable[] variables = getPromptVariablesForEdit(core);

		// Id 0 marks a rule that has not been saved yet. It cannot have stored user values, so the
		// lookup is skipped.
		if (core.getId() != 0)
			// Reset the default values of the variables from the
			// UserVarPromptTable of the database if it exists.
			mergePromptVarsWithUserVarPromptTable(core.getId(), variables);

		logger.exiting();

		return variables;
	}

	// Merge the values from the UserVarPromptTable table of the db into the
	// passed in variables.
	// Note: The UserVarPromptTable table is the last set of values the user
	// entered for the variable. The entered values may differ from the
	// application or user default.
	private void mergePromptVarsWithUserVarPromptTable(int ruleId,
			Variable[] variables)
	{
		logger.entering();

		// The rule id is passed in the varID parameter. Passing true for flagAll requests all
		// stored values for the rule.
		VariableLaunchValue[] existingUVPs = getUserVariablePrompts(user
				.getID(), ruleId, true);

		// If there are no stored rows, every variable keeps its current defaults. For each
		// variable, only the first row with a matching id is used.
		if (existingUVPs != null)
		{
			for (int j = 0; j < variables.length; j++)
			{
				boolean foundFlag = false;

				for (int k = 0; k < existingUVPs.length && foundFlag == false; k++)
					if (variables[j].getID() == existingUVPs[k].getVarId())
					{
						// we found the same variable in the DB save of UserVarPromptTable
						foundFlag = true;
						variables[j].setUserDefaultValue(existingUVPs[k].getValue());
					}
			}
		}

		logger.exiting();

	}

	// Save the entered user prompt variables in the UserVarPromptTable table of
	// the db
	public VariableLaunchValue[] savePromptVariables(Variable[] vars,
			CoreBean coreBean)
	{
		logger.entering();

		// Stored values are keyed by rule id, so an unsaved rule (id 0) is rejected with CORE019.
		if (coreBean.getId() == 0)
		{
			String[] msg =
			{ coreBean.getName() };
			logger.warningExit("CORE019", msg);
			throw new ExceptionAdapter(new CoreException("CORE019", msg));
		}

		VariableLaunchValue[] vlvBeans = new VariableLaunchValue[0];

		if (vars.length > 0)
		{
			// The returned array is parallel to vars. Slots for variables whose save flag is off
			// stay null, and only the flagged ones are sent to the manager. An empty vars array
			// sends nothing and returns an empty array.
			vlvBeans = new VariableLaunchValue[vars.length];
			ArrayList vlvBeansList = new ArrayList();

			for (int i = 0; i < vars.length; i++)
			{
				if (vars[i].getSaveUserValue())
				{
					vlvBeans[i] = new VariableLaunchValue();
					vlvBeans[i].setVarId(vars[i].getID());
					vlvBeans[i].setVarName(vars[i].getName());
					vlvBeans[i].setValue(vars[i].getLaunchValue());
					vlvBeans[i].setRuleId(coreBean.getId());
					vlvBeansList.add(vlvBeans[i]);
				}
			}

			ruleMgr.savePromptVariables(user.getID(), coreBean.getId(),
					(VariableLaunchValue[]) vlvBeansList
							.toArray(new VariableLaunchValue[0]));
		}

		logger.exiting();

		return vlvBeans;
	}

	// Get the last used prompt variable for the rule
	public VariableLaunchValue[] getUserVariablePrompts(String userID,
			int varID, boolean flagAll)
	{
		logger.entering();

		// Get the launch values
		// Done with varID == ruleId here
		VariableLaunchValue[] vlvBeans = ruleMgr.getUserVariablePrompts(userID,
				varID, flagAll);

		logger.exiting();

		return vlvBeans;
	}

	// Get the macros in a rule
	public MacroBean[] getMacrosInRule(CoreBean rule)
	{
		logger.entering();

		MacroBean[] macros = ruleMgr.getMacrosInRule(rule.getId());

		logger.exiting();

		return macros;
	}

	// Add a location for the rule
	public void addRuleLocation(int ruleID, String locationStr)
	{
		logger.entering();

		// The manager receives both the raw location string and its parsed connection info.
		ruleMgr.addRuleLocation(ruleID, locationStr, ConnectionInfoBean
				.unflattenConnectionString(locationStr));

		logger.exiting();
	}

	// Remove a location for the rule
	public void deleteRuleLocation(int ruleID, String locationStr)
	{
		logger.entering();

		ruleMgr.deleteRuleLocation(ruleID, ConnectionInfoBean
				.unflattenConnectionString(locationStr));

		logger.exiting();
	}

	// Remove all locations for the rule
	public void deleteLocationsForRule(int ruleID)
	{
		logger.entering();

		ruleMgr.deleteLocationsForRule(ruleID);

		logger.exiting();
	}

	// Remove all rules at a location
	public void deleteRuleAtLocation(String locationStr)
	{
		logger.entering();

		ruleMgr.deleteRulesAtLocation(ConnectionInfoBean
				.unflattenConnectionString(locationStr));

		logger.exiting();
	}

	// Get the locations for the rule
	public String[] getRuleLocations(int ruleID)
	{
		logger.entering();

		String[] locations = ruleMgr.getRuleLocations(ruleID);

		logger.exiting();

		return locations;
	}

	// Get the rules at a particular location
	public RuleBean[] getRulesAtLocation(String locationStr)
	{
		logger.entering();

		RuleBean[] core = ruleMgr.getRulesAtLocation(ConnectionInfoBean
				.unflattenConnectionString(locationStr));

		logger.exiting();

		return core;
	}

	// Get launchable rules for a location
	public CoreBean[] getLaunchableRulesForLocation(String locations[])
	{
		logger.entering();

		CoreBean[] core = ruleMgr.getLaunchableRulesForLocation(locations);

		logger.exiting();

		return core;
	}

	// Save a rule to the repository
	public void save(Rule rule, RuleVarLaunchInfoBean[] ruleVarLaunchInfoBeans)
	{
		logger.entering();

		// Make sure the core is editable
		if (!rule.isEditable())
		{
			logger.warningExit("DB041", null);
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041",
					null));
		}

		// Save the rule and the variables to the repository
		// (globals will just be updated). The updated rule
		// will come back to update the sequence No and
		// additional variable information

		// Get the added/modified and deleted variables
		Variable[] addModVars = rule.getAddModLocalVars();

		Variable[] delVars = rule.getDeletedVariables();

		// If its a new rule first create the rule to get the
		// rule id.
		if (rule.getID() == 0)
		{

			// First save the rule to get rule Id
			RuleBean newRuleBean = ruleMgr.createEmptyRule(rule.getName());

			// make sure the rule did not exist. if we got a null return and the
			// name was set, it means a rule with this rule name already exists
			if (newRuleBean == null)
			{
				String[] msg =
				{ rule.getName() };
				logger.warningExit("CORE005", msg);
				throw new ExceptionAdapter(new CoreException("CORE005", msg));
			}

			// Now copy the resultant data into the passed in core
			// Variable id has to be set here, or the variables passed
			// in to the manager will not have the core id.
			// The new rule ID is also needed for when a new rule has not been
			// saved,
			// but the user tries to add a local variable to it.
			// We need this information to create the local variable in the db.
			copyRuleBeanData(rule.getRuleBean(), newRuleBean);
			rule.setRuleBean(newRuleBean);
			rule.setDirty(false);
		}

		// set the ID of the rule for the new Variables
		if ((addModVars != null) && (addModVars.length > 0))
		{
			for (int i = 0; i < addModVars.length; i++)
			{
				// Only variables with id 0 (not yet in the repository) receive the rule id.
				// Existing variables keep theirs.
				if (addModVars[i].getID() == 0)
					addModVars[i].setRuleID(rule.getID());
			}
		}

		// Get the beans for the added/modified and deleted
		// variables
		VariableBean[] addModVarBeans = new VariableBean[0];
		VariableBean[] delVarBeans = new VariableBean[0];

		if ((addModVars != null) && (addModVars.length > 0))
		{

			addModVarBeans = new VariableBean[addModVars.length];

			for (int i = 0; i < addModVars.length; i++)
			{
				addModVarBeans[i] = addModVars[i].getVarBean();
			}
		}

		// Get the beans for the deleted variables
		if ((delVars != null) && (delVars.length > 0))
		{

			delVarBeans = new VariableBean[delVars.length];

			for (int i = 0; i < delVars.length; i++)
			{
				delVarBeans[i] = delVars[i].getVarBean();
			}
		}

		// Save the rule, added/modified and deleted variables
		RuleBean updatedBean = ruleMgr.save(rule.getRuleBean(),
				addModVarBeans, delVarBeans, ruleVarLaunchInfoBeans);

		// Copy the updated core data back into the rule
		updatedBean.copyCoreData(rule.getRuleBean());

		// Only update the new variables
		// if Vars were added to the rule
		if (addModVarBeans.length > 0)
		{
			// This runs after the save so the repository has assigned ids to the new locals.
			updateNewLocalVars(addModVars, rule.getID());
		}

		logger.exiting();

	}

	// Save all variables (global and local) to the Repository
	// that are part of the rule
	public void save(Rule rule)
	{
		logger.entering();

		RuleVarLaunchInfoBean[] ruleVarLaunchInfos;

		ruleVarLaunchInfos = getRuleVarLaunchInfo(rule.getID());

		save(rule, ruleVarLaunchInfos);

		logger.exiting();
	}

	// Updates the passed in local variables with the new variableID
	private void updateNewLocalVars(Variable[] addModVars, int ruleID)
	{
		// Map the names of the new variables to their index
		Hashtable nameIndexPairs = new Hashtable();
		Vector names = new Vector();

		for (int i = 0; i < addModVars.length; i++)
		{
			// Put the new vars in a hashtable
			if (addModVars[i].getID() == 0)
			{
				nameIndexPairs.put(addModVars[i].getName(), new Integer(i));
				names.add(addModVars[i].getName());
			}
		}

		// Get all the new local vars that belongs to this rule
		// If there are no added vars skip this call
		if (names.size() > 0)
		{

			String[] varNames = (String[]) names.toArray(new String[0]);

			VariableBean[] varBeans = varMgr.getVarsByName(varNames);

			if (varBeans != null)
				for (int i = 0; i < varBeans.length; i++)
				{
					if (varBeans[i].getRuleID() == ruleID)
					{
						VariableBean updateBean = addModVars[((Integer) nameIndexPairs
								.get(varBeans[i].getName())).intValue()]
								.getVarBean();

						// This copies core data from the repository bean onto the in-memory
						// variable's bean, which gives it its assigned id.
						varBeans[i].copyCoreData(updateBean);
					}
				}
		}
	}

	/**
	 * Id and name are not copied. They come from the bean created by the repository.
	 */
	private void copyRuleBeanData(RuleBean sourceBean, RuleBean targetBean)
	{
		logger.entering();

		targetBean.setBody(sourceBean.getBody());
		targetBean.setDescription(sourceBean.getDescription());
		targetBean.setEditable(sourceBean.isEditable());
		targetBean.setLocked(sourceBean.isLocked());
		targetBean.setLockedBy(sourceBean.getLockedBy());
		targetBean.setMetadataReferences(sourceBean.getMetadataReferences());
		targetBean.setDefMetaDataRepo(sourceBean.getDefMetaDataRepo());
		targetBean.setModifiedBy(sourceBean.getModifiedBy());

		logger.exiting();
	}

	// Update the repository to remove the lock by user
	public void close(Rule rule)
	{
		logger.entering();

		ruleMgr.close(rule.getID());

		rule.getRuleBean().setOpenForEditing(false);
		// "0" is the value that marks a rule as open by nobody. Unlock uses the same value for
		// lockedBy.
		rule.getRuleBean().setOpenForEditingBy("0");

		logger.exiting();
	}

	/*
	 * Lock the rule (takes in a rule that the user does not have for editing)
	 * This method should only be called by the Rule Manger (will be used in
	 * conjunction with the rule iterator)
	 */
	public void Lock(CoreBean core)
	{
		logger.entering();

		// If this rule is editable, throw an exception
		if (core.isEditable())
		{
			String[] msg =
			{ core.getName() };
			logger.warningExit("CORE001", msg);
			throw new ExceptionAdapter(new CoreException("CORE001", msg));
		}

		// Get a writable rule
		Rule rule = getRuleForEditing(core);

		if (rule != null)
		{
			// Lock the rule and save the user id
			rule.setLocked(true);
			rule.setLockedBy(user.getID());

			try
			{
				// Save the rule
				ruleMgr.save(rule.getRuleBean());
			}
			finally
			{
				// Close the rule
				ruleMgr.close(rule.getID());
			}
		}

		logger.exiting();
	}

	// Unlock the rule (The user must have this rule opened for editing
	// or for browsing and already locked
	public void Unlock(CoreBean core)
	{
		logger.entering();

		// If this rule is editable, indicate thai they has to be read only
		// so they can lock/unlock
		if (core.isEditable())
		{
			String[] msg =
			{ core.getName() };
			logger.warningExit("CORE007", msg);
			throw new ExceptionAdapter(new CoreException("CORE007", msg));
		}

		// If the user did not lock this rule, indicate thai they do not
		// have the lock
		if (!(user.getID().equals(core.getLockedBy())))
		{
			String[] msg =
			{ core.getName() };
			logger.warningExit("CORE008", msg);
			throw new ExceptionAdapter(new CoreException("CORE008", msg));
		}

		// Get a writable rule
		Rule rule = getRuleForEditing(core);

		if (rule != null)
		{
			// unlock the rule
			rule.setLocked(false);
			rule.setLockedBy("0");

			try
			{
				// Save the rule
				ruleMgr.save(rule.getRuleBean());
			}
			finally
			{
				// Close the rule
				ruleMgr.close(rule.getID());
			}
		}

		logger.exiting();
	}

	// Delete a rule from the repository
	public void delete(CoreBean core)
	{
		logger.entering();

		// Get a list of core objects that references this rule
		CoreBean[] refers = ruleMgr.findUsagesforRule(core.getId());

		// If there are objects referencing this rule do not delete
		if ((refers != null) && (refers.length > 0))
		{
			String[] msg =
			{ core.getName() };
			logger.warningExit("CORE249", msg);
			throw new ExceptionAdapter(new CoreException("CORE249", msg));
		}

		// If this core is not locked for edit by the user, then lock to delete
		if (!user.getID().equals(core.getOpenForEditingBy()))
		{
			// Lock for delete
			ruleMgr.lockForDelete(core.getId());
		}

		// Get a list of variables referenced by the rule
		// and remove each reference
		VariableBean[] vars = ruleMgr.getVariablesInRule(core.getId());

		// If there are variables referenced by this rule
		if ((vars != null) && (vars.length > 0))
		{
			for (int i = 0; i < vars.length; i++)
				ruleMgr.deleteVariableFromRule(core.getId(), vars[i].getId());
		}

		// Get a list of Macros referenced by the rule
		// and remove each reference
		MacroBean[] macros = ruleMgr.getMacrosInRule(core.getId());

		// If there are macros referenced by this rule
		if ((macros != null) && (macros.length > 0))
		{
			for (int i = 0; i < macros.length; i++)
				ruleMgr.deleteMacroFromRule(core.getId(), macros[i].getId());
		}

		// Delete all the local variables that belong to the rule
		// Delete the rule from the repository
		ruleMgr.deleteRuleAndLocalVariables(core.getId());

		logger.exiting();
	}

	// Delete a rule from the repository
	public void delete(Rule rule)
	{
		logger.entering();

		delete(rule.getRuleBean());

		logger.exiting();
	}

	// Save this Core item under a new name and location
	public RuleBean saveAs(int accessTypeID, String locationStr,
			String newName)
	{
		logger.entering();

		// Save the rule
		RuleBean newBean = ruleMgr.saveAs(accessTypeID, locationStr, newName);

		logger.exiting();

		return newBean;
	}

	// Gets the RuleVarLaunchInfoBeans of the rule in an array.
	// The beans include the variable and whether it should be hidden.
	public RuleVarLaunchInfoBean[] getRuleVarLaunchInfo(int ruleId)
	{
		logger.entering();

		RuleVarLaunchInfoBean[] ruleVarLaunchInfoBeans = ruleMgr
				.getRuleVarLaunchInfo(ruleId);

		logger.exiting();

		return ruleVarLaunchInfoBeans;
	}

}
