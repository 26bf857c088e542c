package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.VariableBean;

/**
 *
 * The VariableManager interface set out the methods to perform various operations
 * on variables.
 * 
 */
public interface VariableManager
{
	/**
	 * Get VariableBeans for variables that can be shown in the tree.
	 * 
	 * @param filter 
	 * @return CoreBean[]
	 */
	public CoreBean[] getCoreInfoForVariables(FilterBean filter);
	
	/**
	 * Get a complete VariableBean for editing
	 * 
	 * @param sVarId ID of the variable to get full info for
	 * @return VariableBean
	 */
	public VariableBean getVariableForEditing(int sVarId);

	/**
	 * Get a complete VariableBean for browsing
	 * 
	 * @param sVarId ID of the variable to get full info for
	 * @return VariableBean
	 */
	public VariableBean getVariableForBrowsing(int sVarId);

	/**
	 * Get a list of global variables
	 * 
	 * @return VariableBean[]
	 */
	public VariableBean[] getGlobalVariables();
	
	/**
	 * Get a list of local variables for Rule with ID=nRuleId
	 * 
	 * @param nRuleId ID of Rule to get variables for
	 * @return VariableBean[]
	 */
	public VariableBean[] getLocalVariables(int nRuleId);

	/**
	 * Check for usages of Variable with ID sVarId
	 * 
	 * @param sVarId ID of the variable to check for usage
	 * @return CoreBean object describing usages
	 */
	public CoreBean[] findUsagesforVariable(int sVarId);

	/**
	 * Delete a VariableBean
	 * 
	 * @param sVarId ID of the variable to delete
	 */
	public void delete(int sVarId);
	
	/**
	 * Save a VariableBean
	 * 
	 * @param vB VariableBean to save
	 * @return saved object
	 */	 
	public VariableBean save(VariableBean vB);

	/**
	 * Release resources in DB if any
	 * 
	 * @param nObjId ID of the object to close
	 */	 	
	public void close(int nObjId);

	/**
	 * Lock an object in DB
	 * 
	 * @param nObjId ID of the object to lock
	 */	 	

	public void lockForDelete(int nObjId);
	
	/**
	 * Save a VariableBean under a different ID
	 * 
	 * @param sVarId ID of the variable to save
	 * @param strNewVarName new name for the variable
	 * @param strNewDescription new description for the variable
	 * @return VariableBean
	 */
	 
	public VariableBean saveAs(int sVarId, String strNewVarName, String strNewDescription);

	/**
	 * Set the data source with the given name as pool name.
	 * 
	 * @param strPoolName
	 */
	public void setPoolName(String strPoolName);

	/**
	 * Return an array of VariableBeans, containing one bean for each
	 * of the Variables whose names are given in astrVarNames.
	 * 
	 * @param astrVarNames String[] containing names of Variables
	 * @return VariableBean[]
	 */
	public VariableBean[] getVarsByName(String[] astrVarNames);	
}
