package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.VariableBean;

/**
 * The MacroManager interface provides way of saving, deleting, and manipulating
 * Macros. 
 */

public interface MacroManager {			
    /**
     * Get the CoreBean objects that correspond to the given filter
     * @param filter The FilterBean that will be used to select macros
     * @return An array of the CoreBeans of all objects that 
     *                           are filtered the macros, or null if 
     *                           non qualify
     */												   	
	
    public CoreBean[] getCoreInfoForMacros(FilterBean filter);

    /** Get the MacroBean objects that correspond to the given
     * CoreBean macroId
     * @param macroId The id of the macro to get
     * @return The corresponding MacroBean object or null if none exists. 
     * Open the macro for editing, preventing anyone from deleting it while
     * you have it open
     */

    public MacroBean getMacroForEditing(int macroId);

    /** Get the MacroBean objects that correspond to the given
     * CoreBean macroId
     * @param mcroId The id of the macro to get
     * @return The corresponding MacroBean object or null if none exists. 
     * should open the macro for browsing, preventing anyone from deleting it while
     * you have it open
     */

    public MacroBean getMacroForBrowsing(int mcroId);

 

    /**
     * Saves the macro.  If the MacroBean exists in the system, with 
     * the same version, it will be updated (saved). 
     * If it does not exist, it is added. 
     * @param mcr The macro to save
     * @return The macroBean with an updated version
     */

    public MacroBean save(MacroBean mcr);

    /** Close the macro (be nice to other users)
     * @param macroId The macroId to close
     */

    public void close(int macroId);
    

	/** prevent anyone from deleting it
     * @param macroId The macroId to lock
    */

    public void lockForDelete(int macroId);

    /** Delete the macro
     * @param macroId The macroId to delete
     */

    public void delete(int macroId);

    

    /** Save a copy of the macro under a new name
     * @param macroId The macro to copy
     * @param name The name of the copy
     * @param comment The comment of the copy
     */
	 
	public MacroBean saveAs(int macroId, String name, String comment);

 
    /** Set the pool name used by the macro manager.
     * @param poolName the name of the pool  
     */

    public void setPoolName(String poolName);

    /** Find all the core objects that use the given macro.  
     * @param macroId The id of the macro to use as the search parameter
     * @return An array of CoreBean items which use this macro
     */
    
    public CoreBean[] findUsagesForMacro(int macroId);
    
    /** Get the variables in the macro
     * @param macroId The id of the macro to use for this search
     */

    public VariableBean[] getVarsInMacro(int macroId);

      
    /**
     * Add a single variable in the macro.
     * @param id The id of the macro
     * @param varID The id of the variable to add to this macro.
     */

	
		
	  public void addVarToMacro(int id, int varID);

    /**
     * Delete a single variable from the macro.
     * @param id The id of the macro
     * @param varID The id of the variable to delete
     */
	
    public void deleteVarFromMacro(int id, int varID);

    /** Get the macros in the macro
     * @param macroID The id of the macro to search
     */

    public MacroBean[] getMacrosInMacro(int macroID);

    /**
     * Add a single macro to this macro.  
     * @param macroID The id of the containing macro
     * @param macroIDtoAdd The id of the macro to add.
     */

    public void addMacroToMacro(int macroID, int macroIDtoAdd);

    /**
     * Delete a single macro from this macro
     * @param macroID The id of the containing macro
     * @param macroIDtoDelete The id of the macro to delete.
     */
	
    public void deleteMacroFromMacro(int macroID, int macroIDtoDelete);
	
 
}
