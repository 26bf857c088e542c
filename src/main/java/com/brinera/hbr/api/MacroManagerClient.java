package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MacroManager;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ReadOnlyObjectException;

/**
 * User API manager for macros.  
 * Interface for macro related functionality.
 */

public class MacroManagerClient
{
    /** Logger for this class */
    private static final HBRLogger logger = HBRLogger.getLogger(MacroManagerClient.class.getName());
    private MacroManager macroMgr = null;
    private User user;
    
    /**
     * Creates a MacroManagerClient.
     * @param user user currently signed on
     * @param server should the server object be used, or the remote object;
     * a value of true will use the server object.
     */
    public MacroManagerClient(User user, boolean server)
    {
        logger.entering();
        
        this.user = user;
        
        try
        {
            if (server)
            {
                macroMgr = (MacroManager)Class.forName("com.brinera.hbr.core.MacroManagerServer").newInstance();
            } else
            {
                macroMgr = (MacroManager)Class.forName("com.brinera.hbr.core.MacroManagerServerRemote").newInstance();
            }
            
        }
        catch(java.lang.ClassNotFoundException e)
        {
            throw new ExceptionAdapter(e);
        }
        catch(java.lang.InstantiationException e)
        {
            throw new ExceptionAdapter(e);
        }
        catch(java.lang.IllegalAccessException e)
        {
            throw new ExceptionAdapter(e);
        }
        logger.exiting(); 
        
    }

    /**
     * Create a new macro 
     * @param macroName name of the macro
     * @return a new Macro
     */
    public Macro createNewMacro(String macroName)
    { 
        logger.entering();
        Macro macro = new Macro(macroName, this.user);
        logger.exiting();
        return macro;
    }
    
    /**
     * Get coreinfo for all macros
     * @param filter filter to use
     * @return CoreBean objects for all saved macros based on filter
     */
    public CoreBean[] getCoreInfoForMacros(FilterBean filter)
    {
        logger.entering();
        CoreBean[] c = macroMgr.getCoreInfoForMacros(filter);
        logger.exiting();
        return (c);
    }

    /**
     * Gets a specific macro identified by CoreBean for editing purposes.
     * @param core coreBean identifying the macro
     * @return the macro
     * @see getMacroForEditing()
     */
    public Macro getMacroForEditing(CoreBean core)
    {
        logger.entering();
        Macro macro = getMacroForEditing(core.getId());
        logger.exiting();
        return macro;
    }
    
    
    /**
     * Gets a specific macro identified by id.  Place the macro in Edit mode.
     * The macro will stay stored in the repository in an "open for editing"
     * state until the close() method is called.
     * @param id id of the macro
     * @return the macro
     * @see close()
     */
    public Macro getMacroForEditing(int id)
    {
        logger.entering();
        Macro macro = null;
        MacroBean macroBean = macroMgr.getMacroForEditing(id);
        if(macroBean != null)
            macro = new Macro(macroBean);
        logger.exiting();
        return macro;
    }
    
    /**
     * Get the macro for browse
     * @param core coreBean identifying the macro
     * @return the macro
     */
    public Macro getMacroForBrowsing(CoreBean core)
    {
        logger.entering();
        Macro macro = getMacroForBrowsing(core.getId());
        logger.exiting();
        return macro;
    }

    /**
     * Get the macro for browse
     * @param id id of the macro
     * @return the macro
     */
    public Macro getMacroForBrowsing(int id)
    {
        logger.entering();
        Macro macro = null;
        MacroBean macroBean = macroMgr.getMacroForBrowsing(id);
        if(macroBean != null)
            macro = new Macro(macroBean);
        logger.exiting();
        return macro;
    }
    
    /**
     * Finds and returns the macros where this macro is used
     * @param core macro to analyze
     * @return all macros where this macro is used
     */
    public CoreBean[] findUsagesForMacro(CoreBean core)
    {
        logger.entering();
        CoreBean[] corelist =  macroMgr.findUsagesForMacro(core.getId());
        logger.exiting();
        return corelist;
    }
    
    /**
     * Gets the variables referenced within the given macro (by id)
     * @param id macro id
     * @return array of VariableBeans in the macro 
     */
    public VariableBean[] getVarsInMacro(int id)
    {
        logger.entering();
        VariableBean[] vars = macroMgr.getVarsInMacro(id);
        logger.exiting();
        return vars;
    }
        
    /**
     * Gets the variables referenced within the given macro (by core bean)
     * @param core core bean
     * @return array of VariableBeans in the macro pointed to by core
     */
    public VariableBean[] getVarsInMacro(CoreBean core)
    {
        logger.entering();
        VariableBean[] vars = getVarsInMacro(core.getId());
        logger.exiting();
        return vars;
    }
    
    /**
     * Gets the macros referenced within the given macro(by id)
     * @param id macro id
     * @return array of MacroBeans in the macro 
     */
     public MacroBean[] getMacrosInMacro(int id)
    {
        logger.entering();
        MacroBean[] macros = macroMgr.getMacrosInMacro(id);
        logger.exiting();
        return macros;
    }
    
    /**
     * Gets the macros referenced within the given macro (by corebean)
     * @param core core bean
     * @return array of MacroBeans in the macro pointed to by core
     */
    public MacroBean[] getMacrosInMacro(CoreBean core)
    {
        logger.entering();
        MacroBean[] macros = getMacrosInMacro(core.getId());
        logger.exiting();
        return macros;
    }
    
    /**
     * Saves a macro.  Macro must be open for editing in order
     * to save it.
     * @param macro macro to save
     */
    public void save(Macro macro)
    {
        logger.entering();

        if(!macro.isEditable())
        {
            logger.warningExit("DB041", null);
            
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        
        ParseHelper parser = new ParseHelper();
        String[] macrosInMacro = new String[0];
        
        try
        {
            parser.parse(macro.getBody().getRuleText());
            macrosInMacro = parser.getMacrosUsed();
        }
        catch(Exception exc)
        {
            // if there is a problem parsing the body, then assume no macros are used in it
        }
        
        if (macrosInMacro != null && macrosInMacro.length > 0)
        {
            checkForMacroRecursiveness(macro, macrosInMacro);
        }
        
        MacroBean macroBean = macroMgr.save(macro.getMacroBean());
        
        // exchange core data between the saved bean and the macro's bean
        macroBean.copyCoreData(macro.getMacroBean());
        logger.exiting();
    }
    
    private void checkForMacroRecursiveness(Macro macro, String[] macrosInMacro)
    {
        logger.entering();
        for(int i = 0; i < macrosInMacro.length; i++)
        {
            if(macro.getName().equalsIgnoreCase(macrosInMacro[i]))
            {
                String[] fmtArgs = { macrosInMacro[i], macro.getName() };
                throw new ExceptionAdapter(new CoreException("CORE017", fmtArgs));
            }
        }
        logger.exiting();
    }

    /**
     * Closes the macro.  This allows future callers to get
     * the macro for edit.
     * @param macro macro to close
     */
    public void close(Macro macro)
    {
        logger.entering();
        macroMgr.close(macro.getID());
        macro.getMacroBean().setOpenForEditing(false);
        macro.getMacroBean().setOpenForEditingBy("0");
        logger.exiting();
    }
    
    /**
     * Locks the macro for the current user.
     * @param core macro to lock
     */
    public void lock(CoreBean core)
    {
        logger.entering();
        if(core.isEditable())
        {
            String fmtargs[] = {core.getName()};
            logger.warningExit("CORE001", fmtargs);

            throw new ExceptionAdapter(new CoreException("CORE001", fmtargs));
        }
        
        Macro macro = getMacroForEditing(core);
        if(macro != null)
        {
            try
            {
                macro.setLocked(true);
                macro.setLockedBy(user.getID());
                macroMgr.save(macro.getMacroBean());
            }
            finally
            {
                macroMgr.close(macro.getID());
            }
        }
        logger.exiting();
    }

    /**
     * Unlocks the macro.  This allows future callers to get
     * the macro for edit.
     * @param core macro to unlock
     */
    public void unlock(CoreBean core)
    {
        logger.entering();
        if (core.isEditable())
        {
            String fmtargs[] = { core.getName()};
            logger.warningExit("CORE007", fmtargs);

            throw new ExceptionAdapter(new CoreException("CORE007", fmtargs));
        }

        if (!(this.user.getID().equals(core.getLockedBy())))
        {
            String fmtargs[] = { core.getName()};
            logger.warningExit("CORE008", fmtargs);

            throw new ExceptionAdapter(new CoreException("CORE008", fmtargs));
        }

        Macro macro = getMacroForEditing(core);
        if(macro != null)
        {
            try
            {
                macro.setLocked(false);
                macro.setLockedBy("0");
                macroMgr.save(macro.getMacroBean());
            }
            finally
            {
                macroMgr.close(macro.getID());
            }
        }
        logger.exiting();
    }


    /**
     * Delete the macro indicated by core
     * @param core macro to delete
     */
    public void delete(CoreBean core)
    {
        logger.entering();
        CoreBean[] corelist = macroMgr.findUsagesForMacro(core.getId());
        if(corelist != null && corelist.length > 0)
        {
            String fmtargs[] = {core.getName()};
            logger.warningExit("CORE014", fmtargs);
            
            throw new ExceptionAdapter(new CoreException("CORE014", fmtargs));
        }
        if(!user.getID().equals(core.getOpenForEditingBy()))
        {
            //user modifying, but not editing, so lock if possible.
            macroMgr.lockForDelete(core.getId());
        }

        macroMgr.delete(core.getId());
        logger.exiting();
    }

    
    /**
     * Delete the given macro
     * @param macro macro to delete
     */
    public void delete(Macro macro)
    {
        logger.entering();
        delete(macro.getMacroBean());
        logger.exiting();
    }

    
    /**
     * Save the given macro with a new name
     * @param macroID id of the macro
     * @param projectPath path to the project to save macro into
     * @param macroName name for the new macro
     * @return newly saved macro
     */
    public MacroBean saveAs(int macroID, String projectPath, String macroName)
    {
        logger.entering();
        MacroBean clone = macroMgr.saveAs(macroID, projectPath, macroName);
        logger.exiting();
        return clone;
    }

}
