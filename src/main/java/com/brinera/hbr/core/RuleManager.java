package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleVarLaunchInfoBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;

/**
 * Rule storage, location, macro, variable and user-prompt operations, all addressed by rule ID or
 * by location sequence.
 */
public interface RuleManager 
{
    /**
     * Returns a list of minimum rule information for rules matching
     * the filter specified.
     * @param filter
     * @return
     *      An array of CoreBeans.
     */
    CoreBean[] getCoreInfoForRules(FilterBean filter);
    
    /**
     * Retrieves a rule specified by the given rule Id.
     * @param ruleId
     *      Corresponds to the actual rule Id
     * @return
     *      A valid rule bean.
     */
    RuleBean getRuleForEditing(int ruleId);
    
    /**
     * Retrieves a read-only rule specified by the given rule Id.
     * @param ruleId
     *      Corresponds to the actual rule Id
     * @return
     *      A valid rule bean.
     */
    RuleBean getRuleForBrowsing(int ruleId);
    
    /**
     * Creates a new empty rule object with the specified name.
     * @param ruleName
     *      Name of the rule.
     * @return 
     *      A valid rule bean.
     */
    RuleBean createEmptyRule(String ruleName);
    
    /**
     * Get a list of where the given rule is used.
     * @param ruleId
     *      Rule ID whose usage is being queried.
     * @return
     *      An array of rule usages.
     */
    CoreBean[] findUsagesforRule(int ruleId);
    
    /**
     * Associates the given macro with the rule.
     * @param ruleId
     * @param macroId
     */
    void addMacroToRule(int ruleId, int macroId);
    
    /**
     * Associates the given variable with the rule.
     * @param variableId
     *      Variable to associate with the rule.
     * @param translatedSequenceNumber the new sequence number after the variables are launched
     * @param whetherUserRParmsUsed whether UserRparms is used by the rule
     */
    void addVariableToRule(
        int variableId, 
        int ruleId,
        int translatedSequenceNumber,
        boolean whetherUserRParmsUsed);
    
    /**
     * Macros no longer associated with a rule
     * @param ruleId
     */
    void deleteMacroFromRule(int macroId, int ruleId);
    
    /**
     * Variables no longer associated with the rule.
     * @param ruleId
     */
    void deleteVariableFromRule(int variableId, int ruleId);
    
    /**
     * Get the macros associated with a rule.
     * @param ruleId
     * @return
     */
    MacroBean[] getMacrosInRule(int ruleId);
    
    /**
     * Get the variables associated with a rule.
     * @param ruleId
     * @return
     */
    VariableBean[] getVariablesInRule(int ruleId);
    
    /**
     * Retrieves user prompts for a rule ID. 
     * @param userName
     * @param ruleID
     */
    VariableLaunchValue[] getUserVariablePrompts(
        String userName, int ruleID, boolean filter);

    /**
     * Saves the user's prompts for a rule.
     * @param userName
     * @param ruleID */
    public void savePromptVariables(String userName,int ruleID, VariableLaunchValue[] launchValues);
    
    /**
     * Saves information about a rule at the specified location.
     * @param ruleId
     * @param locationId
     */
    void addRuleLocation(
        int ruleId, String locationId, String[] sequence);
    
    /**
     * Deletes information about a rule at the specified location.
     * @param ruleId
     */
    void deleteRuleLocation(
        int ruleId, String[] sequence);

    /**
     * Deletes all locations of a rule.
     * @param ruleId
     */
    void deleteLocationsForRule(int ruleId);

    /**
     * Deletes all rules at the given location.
     * @param sequence
     */
    void deleteRulesAtLocation(String[] sequence);

    /**
     * Gets the locations of a rule.
     * @param ruleId
     * @return
     */
    String[] getRuleLocations(int ruleId);
    
    /**
     * Gets a list of all the rules at the location.
     * @param sequence
     * @return
     */
    RuleBean[] getRulesAtLocation(String[] sequence);
    
    /**
     * Get the prompt variables in the macros.
     * @param ruleId
     * @return
     */
    VariableBean[] getPromptVarsInMacros(int ruleId);
    /**
     * This is the same query as the int overload, but it takes the rule bean itself instead of its
     * ID.
     */
    VariableBean[] getPromptVarsInMacros(RuleBean rule);

    /**
     * Save a rule.
     * @param rule
     * @return
     */
    RuleBean save(RuleBean rule);
    
    /**
     * This overload also passes the variables added and deleted and the launch information to be
     * saved with the rule.
     */
    RuleBean save(RuleBean rule, VariableBean[] addedVars,
			 VariableBean[] deletedVars, RuleVarLaunchInfoBean[] launchInfo);

    /**
     * Close a rule.
     * @param ruleId
     */
    void close(int ruleId);
    
    /**
     * Locks the given rule so that it can be deleted.
     * @param ruleId
     */
    void lockForDelete(int ruleId);

    /**
     * Deletes a rule.
     * @param ruleId
     */
    void delete(int ruleId);
    
    /**
     * Same as delete except it also deletes whatever local variables
     * may exist in the rule.
     * @param ruleId
     */
    void deleteRuleAndLocalVariables(int ruleId);
    
    /**
     * The minimum information about launchable rules in the given location.
     * @param sequence
     * @return
     */
    CoreBean[] getLaunchableRulesForLocation(String[] sequence);
    
    /**
     * Saves the rule as a new rule and keeps the original rule as is.
     * @param name
     * @return
     */
    RuleBean saveAs(int ruleId, String name, String description);
    
    /**
     * Get launch information about the rule variables.
     * @param ruleId
     * @return
     */
    RuleVarLaunchInfoBean[] getRuleVarLaunchInfo(int ruleId);
    
    /**
     * 
     * @param ruleName
     * @param dimensionArray
     * @return
     */
    CoreBean getNamedBusinessRuleForLocation(
	        String ruleName, String[] dimensionArray);

    /**
     * 
     * @param poolName
     */
    void setPoolName(String poolName);

}
