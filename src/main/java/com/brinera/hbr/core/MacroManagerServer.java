/*
 * Reads macros for browsing or editing, saves new and changed macros, and links each macro to the
 * variables and sub-macros its rule text names. It also finds usages, locks, closes, copies and
 * deletes macros. Edit-side operations first ask AccessHash.canEdit about the macro id; when that
 * is refused they log CORE224 and throw a NotEditableException wrapped in ExceptionAdapter.
 * Checked exceptions from the data layer are logged under a per-operation message code and
 * rethrown as an unchecked ExceptionAdapter holding a CoreException, so callers handle no checked
 * exceptions. save drives the main flow: it parses the macro body with ParseHelper, resolves the
 * names it finds through validateVarsForSave and validateMacsForSave, writes the macro, then
 * rebuilds its link rows.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.api.Macro;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBMacros;
import com.brinera.hbr.db.DBVariables;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.util.Vector;

/**
 * Implements MacroManager by handing storage to DBMacros and DBVariables, privilege checks and
 * object names to AccessControlManagerServer, and project membership to ProjectManagerServer. It
 * keeps no per-macro state between calls.
 */
public class MacroManagerServer implements com.brinera.hbr.core.MacroManager {
    /**
     * Data access for macro rows and for the rows that link a macro to its variables and
     * sub-macros.
     */
    private DBMacros         dbMacroMgr  = null;
    /**
     * Besides setPoolName, read only in validateVarsForSave, where variable names found in a macro
     * body are resolved.
     */
    private DBVariables      dbVarMgr    = null;

    /**
     * Supplies the current user's task privileges and the object names used in CORE224 messages,
     * and copies access filters for saveAs.
     */
    private AccessControlManagerServer acMgr       = null;
    /**
     * Used by delete to detach the macro from its projects before the macro row is removed.
     */
    private ProjectManagerServer       projMgr     = null;

    private static final HBRLogger logger = HBRLogger.getLogger(MacroManagerServer.class.getName());

    public MacroManagerServer() {
        this(null);
    }

    /**
     * A null pool name is replaced by the configured default pool. If any collaborator cannot be
     * built, the failure surfaces as CORE062 with SEVERE severity rather than the WARNING used
     * elsewhere, and no instance is returned.
     */
    public MacroManagerServer(String poolName) {
        logger.entering();
        if (poolName == null) {
            poolName = ConfigurationManager.getDefaultPoolName();
        }
        // All four collaborators are built from the same pool name, so later calls read and write
        // through one pool.
        try {
            dbMacroMgr = new DBMacros(poolName);
            dbVarMgr   = new DBVariables(poolName);
            acMgr      = new AccessControlManagerServer(poolName);
            projMgr    = new ProjectManagerServer(poolName);
        }
        catch(ConfigurationException ce) {
            logger.severeStackExit("CORE062", null, "COMM001", ce);
            throw new ExceptionAdapter(new CoreException("CORE062", null, ExceptionSeverity.SEVERE, ce));
        }
        catch(DatabaseException dbe) {
            logger.severeStackExit("CORE062", null, "COMM001", dbe);
            throw new ExceptionAdapter(new CoreException("CORE062", null, ExceptionSeverity.SEVERE, dbe));
        }
        catch(ConnectionException cone) {
            logger.severeStackExit("CORE062", null, "COMM001", cone);
            throw new ExceptionAdapter(new CoreException("CORE062", null, ExceptionSeverity.SEVERE, cone));
        }
        logger.exiting();
    }
    /**
     * Returns the macro summaries that match the filter. Any data-layer failure is thrown as a
     * CORE063 warning, so the empty-array default is never returned on error.
     */
    public CoreBean[] getCoreInfoForMacros(FilterBean filter) {
        logger.entering();
        CoreBean[] result = new CoreBean[0];
        try {
            result = dbMacroMgr.getMacros(filter);
        }
        catch (ConnectionException ce) {
            logger.warningExit("CORE063", null);
            throw new ExceptionAdapter(new CoreException("CORE063", null, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE063", null);
            throw new ExceptionAdapter(new CoreException("CORE063", null, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE063", null);
            throw new ExceptionAdapter(new CoreException("CORE063", null, ExceptionSeverity.WARNING, cone));
        }
        logger.exiting();
        return result;
    }
    public MacroBean getMacroForEditing(int id) {
        logger.entering();
        MacroBean result = null;
        // These parameters, the id as text plus the type name, serve only the CORE064 messages;
        // the CORE224 paths build their own with the macro's display name from acMgr.
        String[] params = {(new Integer(id)).toString(), RepoObjTypes.Macros.getName()};
        try {
            if (AccessHash.canEdit(id,RepoObjTypes.Macros)) {

                // The first attempt opens the macro without forcing. If DBMacros reports it not
                // editable, only a user holding ADMINISTRATOR_TASK gets a second call with the
                // flag set to true. Anyone else has the NotEditableException rethrown to the outer
                // handler.
                try {
                    result = dbMacroMgr.getMacroForEditing(id,false);
                }
                catch (NotEditableException nee) {
                    if ( acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK) ) {
                        result = dbMacroMgr.getMacroForEditing(id,true);
                    }
                    else {
                        throw nee;
                    }
                }
            } else {
                // The NotEditableException thrown here is caught by the last handler of this
                // method, which looks up the name again, logs CORE224 once more and wraps the
                // exception in ExceptionAdapter.
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), id);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null);
            }
        }
        catch (ConnectionException ce) {
            logger.warningExit("CORE064", params);
            throw new ExceptionAdapter(new CoreException("CORE064", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DataException de) {
            logger.warningExit("CORE064", params);
            throw new ExceptionAdapter(new CoreException("CORE064", params, ExceptionSeverity.WARNING, de));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE064", params);
            throw new ExceptionAdapter(new CoreException("CORE064", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE064", params);
            throw new ExceptionAdapter(new CoreException("CORE064", params, ExceptionSeverity.WARNING, cone));
        }
        catch (NotEditableException nee) {
            // Both refusal paths end here, so a refused edit leaves the method as an
            // ExceptionAdapter around NotEditableException, not around a CoreException.
            String[] objParams = new String[2];
            objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), id);
            objParams[1] = RepoObjTypes.Macros.getName();
            logger.warningExit("CORE224", objParams);
            throw new ExceptionAdapter(nee);
        }
        logger.exiting();
        return result;
    }
    /**
     * Browsing runs no access check. Every failure maps to CORE065, with only the id as its
     * parameter.
     */
    public MacroBean getMacroForBrowsing(int id) {
        logger.entering();
        MacroBean result = null;
        String[] params = {(new Integer(id)).toString()};
        try {
            result = dbMacroMgr.getMacroForBrowsing(id);
        }
        catch (ConnectionException ce) {
            logger.warningExit("CORE065", params);
            throw new ExceptionAdapter(new CoreException("CORE065", params, ExceptionSeverity.WARNING, ce));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE065", params);
            throw new ExceptionAdapter(new CoreException("CORE065", params, ExceptionSeverity.WARNING, cone));
        }
        catch (DataException de) {
            logger.warningExit("CORE065", params);
            throw new ExceptionAdapter(new CoreException("CORE065", params, ExceptionSeverity.WARNING, de));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE065", params);
            throw new ExceptionAdapter(new CoreException("CORE065", params, ExceptionSeverity.WARNING, dbe));
        }
        logger.exiting();
        return result;
    }
    public MacroBean save(MacroBean macro) {
        logger.entering();
        // Every CORE067 message below names the macro by name and type. macro must be non-null,
        // because getName is called before any try block.
        String[] params = new String[2];
            params[0] = macro.getName();
            params[1] = RepoObjTypes.Macros.getName();
        // vars and macs start empty, so a body that cannot be parsed leaves no names to resolve.
        ParseHelper ph   = new ParseHelper();
        String[]    vars = new String[0];
        String[]    macs = new String[0];
        VariableBean[] vardata = new VariableBean[0];
        CoreBean[]     macrodata = new CoreBean[0];
        try {
            //
            // Check for variable and macro usage in the macro text.
            //
            try {
                // Any exception raised while building the Macro or parsing its rule text is
                // swallowed. vars and macs then keep their empty defaults, and the save goes on
                // with no variable or sub-macro links.
                Macro m = new Macro(macro);
                ph.parse(m.getBody().getRuleText());
                vars = ph.getVariablesUsed();
                macs = ph.getMacrosUsed();
            }
            catch (Exception e) {}
            // A null array from ParseHelper is treated the same as an empty one.
            if (( vars != null ) && vars.length > 0) {
                // Names are resolved before anything is written, so a lookup failure wrapped by
                // the validator leaves the stored macro untouched.
                vardata = validateVarsForSave(vars, macro.getName());
            }
            if (( macs != null ) && macs.length > 0) {
                macrodata = validateMacsForSave(macs, macro);
            }
            // Id 0 marks a new macro, which is created only when the user holds
            // CREATE_RULE_OBJS_TASK or ADMINISTRATOR_TASK. A new macro from a user holding neither
            // task falls into the edit branch, where AccessHash.canEdit is asked about id 0.
            if ( macro.getId() == 0 && (acMgr.getCurentUserPriv().isSet(HBRTasks.CREATE_RULE_OBJS_TASK)
                                     || acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK))
               ) {
                // addMacro must leave the generated id on the bean, because the re-read and the
                // link inserts below all use macro.getId().
                dbMacroMgr.addMacro(macro);
                // The access hash on the current thread's session is cleared before
                // getMacroForEditing runs its AccessHash.canEdit check on the new id. The bean
                // that call returns replaces the one the caller passed in.
                SessionManager.getInstance().getSession(Thread.currentThread()).setAccessHash(null);
                macro = this.getMacroForEditing(macro.getId());
                //
                // Add the variables to the macro
                //
                for (int i = 0; i < vardata.length; i++) {
                    internalAddVarToMacro(macro.getId(), vardata[i].getId());
                }
                //
                // Add the macros to the macro
                //
                for (int i = 0; i < macrodata.length; i++) {
                    internalAddMacroToMacro(macro.getId(), macrodata[i].getId());
                }
            } else {
                // An existing macro is rewritten in place, and its links are rebuilt from scratch:
                // current links are removed, then one row is added per resolved name. Each delete
                // and add call repeats the canEdit check and wraps its own failures under its own
                // message code.
                if ( AccessHash.canEdit(macro.getId(), RepoObjTypes.Macros) ) {
                    dbMacroMgr.updateMacro(macro.getId(), macro);
                    //
                    // Remove the variables from the macro
                    //
                    deleteVarFromMacro(macro.getId(), 0);
                    //
                    // Add back the variables to the macro
                    //
                    for (int i = 0; i < vardata.length; i++) {
                        addVarToMacro(macro.getId(), vardata[i].getId());
                    }
                    //
                    // Remove the sub-macros from the macro
                    //
                    deleteMacroFromMacro(macro.getId(), 0);
                    //
                    // Add the sub-macros to the macro
                    //
                    for (int i = 0; i < macrodata.length; i++) {
                        addMacroToMacro(macro.getId(), macrodata[i].getId());
                    }
                } else {
                    String[] objParams = new String[2];
                    objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), macro.getId());
                    objParams[1] = RepoObjTypes.Macros.getName();
                    logger.warningExit("CORE224", objParams);
                    throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
                }
            }
        }
        catch(ExceptionAdapter ea) {
            //
            // Just rethrow this since the internal methods called should
            // handle logging
            //
            throw ea;
        }
        catch(DataException de) {
            logger.warningExit("CORE067", params);
            throw new ExceptionAdapter(new CoreException("CORE067", params, ExceptionSeverity.WARNING, de));
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE067", params);
            throw new ExceptionAdapter(new CoreException("CORE067", params, ExceptionSeverity.WARNING, ce));
        }
        catch(DatabaseException dbe) {
            logger.warningExit("CORE067", params);
            throw new ExceptionAdapter(new CoreException("CORE067", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE067", params);
            throw new ExceptionAdapter(new CoreException("CORE067", params, ExceptionSeverity.WARNING, cone));
        }
        catch(ObjectExistsException oee) {
            logger.warningExit("CORE067", params);
            throw new ExceptionAdapter(new CoreException("CORE067", params, ExceptionSeverity.WARNING, oee));
        }
        logger.exiting();
        return macro;
    }
    /**
     * Resolves each variable name with an exact-name filter and keeps only matches whose rule id
     * is 0. A name with no match logs CORE149, and a name whose matches all have a nonzero rule id
     * logs CORE173; neither warning stops the save. For example, names a and b, where a matches
     * variables with rule ids 0 and 5 and b matches nothing, return one bean and log CORE149 for
     * b. A data-layer failure ends the loop with CORE149 wrapped in ExceptionAdapter.
     */
    private VariableBean[] validateVarsForSave(String[] varnames, String macname) {
        logger.entering();
        Vector     vector  = new Vector();
        // One FilterBean is reused across the loop, and setNameEquals replaces the name on each
        // pass.
        FilterBean filter  = new FilterBean();

        for (int i = 0; i < varnames.length; i++) {
            filter.setNameEquals(varnames[i]);
            String[] nparams = new String[2];
                nparams[0] = varnames[i];
                nparams[1] = macname;
            try {
                CoreBean[] existingVars = dbVarMgr.getVariables(filter);
                boolean inScope = false;
                if (( existingVars != null ) && existingVars.length > 0) {
                    for (int j = 0; j < existingVars.length; j++) {
                        // Each match is loaded in full through getVarForBrowsing to read its rule
                        // id.
                        VariableBean v = dbVarMgr.getVarForBrowsing(existingVars[j].getId());
                        // Every match with rule id 0 is added, so two such variables sharing a
                        // name yield two link rows in save.
                        if ( v.getRuleID() == 0 ) {
                            vector.add(v);
                            inScope = true;
                        }
                    }
                    if ( !inScope ) {
                        logger.warning("CORE173", nparams);
                    }
                }
                else {
                    logger.warning("CORE149",nparams);
                }
            }
            catch(ConfigurationException ce) {
                logger.warningExit("CORE149",nparams);
                throw new ExceptionAdapter(new CoreException("CORE149", nparams, ExceptionSeverity.WARNING, ce));
            }
            catch (ConnectionException cone) {
                logger.warningExit("CORE149",nparams);
                throw new ExceptionAdapter(new CoreException("CORE149", nparams, ExceptionSeverity.WARNING, cone));
            }
            catch (DatabaseException dbe) {
                logger.warningExit("CORE149",nparams);
                throw new ExceptionAdapter(new CoreException("CORE149", nparams, ExceptionSeverity.WARNING, dbe));
            }
            catch (DataException de) {
                logger.warningExit("CORE149",nparams);
                throw new ExceptionAdapter(new CoreException("CORE149", nparams, ExceptionSeverity.WARNING, de));
            }
        }
        logger.exiting();
        return (VariableBean[]) vector.toArray(new VariableBean[0]);
    }
    /**
     * Resolves each sub-macro name with an exact-name filter. A name with no match logs CORE150 as
     * a warning and is skipped. The MacroBean argument is used only for its name in the message
     * parameters.
     */
    private CoreBean[] validateMacsForSave(String[] macnames, MacroBean macro) {
        logger.entering();
        Vector     vector  = new Vector();
        FilterBean filter  = new FilterBean();

        for (int i = 0; i < macnames.length; i++) {
            String[] nparams = new String[2];
                nparams[0] = macnames[i];
                nparams[1] = macro.getName();

            filter.setNameEquals(macnames[i]);
            try {
                CoreBean[] existingMacros = dbMacroMgr.getMacros(filter);

                if (( existingMacros != null ) && existingMacros.length > 0) {
                    // When several macros share the name, only existingMacros[0] is linked.
                    vector.add(existingMacros[0]);
                }
                else {
                    logger.warning("CORE150", nparams);
                }
            }
            catch (ConnectionException cone) {
                logger.warningExit("CORE150", nparams);
                throw new ExceptionAdapter(new CoreException("CORE150", nparams, ExceptionSeverity.WARNING, cone));
            }
            catch (DatabaseException dbe) {
                logger.warningExit("CORE150", nparams);
                throw new ExceptionAdapter(new CoreException("CORE150", nparams, ExceptionSeverity.WARNING, dbe));
            }
            catch (ConfigurationException cone) {
                logger.warningExit("CORE150", nparams);
                throw new ExceptionAdapter(new CoreException("CORE150", nparams, ExceptionSeverity.WARNING, cone));
            }
        }
        logger.exiting();
        return (CoreBean[]) vector.toArray(new CoreBean[0]);
    }
    /**
     * Returns what DBMacros.findUsages reports for the macro id. Failures map to CORE066.
     */
    public CoreBean[] findUsagesForMacro(int id) {
        logger.entering();
        CoreBean[] result = new CoreBean[0];
        String[] params = {(new Integer(id)).toString()};
        try {
            result = dbMacroMgr.findUsages(id);
        }
        catch (ConnectionException ce) {
            logger.warningExit("CORE066", params);
            throw new ExceptionAdapter(new CoreException("CORE066", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE066", params);
            throw new ExceptionAdapter(new CoreException("CORE066", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE066", params);
            throw new ExceptionAdapter(new CoreException("CORE066", params, ExceptionSeverity.WARNING, cone));
        }
        catch (DataException de) {
            logger.warningExit("CORE066", params);
            throw new ExceptionAdapter(new CoreException("CORE066", params, ExceptionSeverity.WARNING, de));
        }
        logger.exiting();
        return result;
    }
    /**
     * Reads the variables linked to a macro; delete relies on it to detach each one. Failures map
     * to CORE167.
     */
    public VariableBean[] getVarsInMacro(int id) {
        logger.entering();
        VariableBean[] result = new VariableBean[0];
        String[] params = {(new Integer(id)).toString()};
        try {
            result = dbMacroMgr.getVarsInMacro(id);
        }
        catch (ConnectionException ce) {
            logger.warningExit("CORE167", params);
            throw new ExceptionAdapter(new CoreException("CORE167", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE167", params);
            throw new ExceptionAdapter(new CoreException("CORE167", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE167", params);
            throw new ExceptionAdapter(new CoreException("CORE167", params, ExceptionSeverity.WARNING, cone));
        }
        catch (DataException de) {
            logger.warningExit("CORE167", params);
            throw new ExceptionAdapter(new CoreException("CORE167", params, ExceptionSeverity.WARNING, de));
        }
        logger.exiting();
        return result;
    }
    /**
     * Shared by save's create branch and by addVarToMacro. Its checked exceptions propagate for
     * the caller to log and wrap.
     */
    private void internalAddVarToMacro(int macid, int varid) throws DatabaseException,
                                                                    ConnectionException,
                                                                    ConfigurationException {
        //
        // No access check here; callers handle it
        //
        dbMacroMgr.addVarToMacro(macid, varid);
    }
    /**
     * Inserts the link only when the macro is editable; otherwise it refuses with CORE224.
     * Database failures map to CORE168, with the variable id first and the macro id second in the
     * parameters.
     */
    public void addVarToMacro(int macid, int varid) {
        logger.entering();
        String[] params = {(new Integer(varid)).toString(), (new Integer(macid)).toString()};
        try {
            if ( AccessHash.canEdit(macid,RepoObjTypes.Macros) ) {
                internalAddVarToMacro(macid, varid);
            } else {
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), macid);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
            }
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE168", params);
            throw new ExceptionAdapter(new CoreException("CORE168", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE168", params);
            throw new ExceptionAdapter(new CoreException("CORE168", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE168", params);
            throw new ExceptionAdapter(new CoreException("CORE168", params, ExceptionSeverity.WARNING, cone));
        }
        logger.exiting();
    }
    /**
     * Refuses with CORE224 when the macro is not editable, otherwise removes the link row. Only
     * ConnectionException and DatabaseException are handled, so the calls inside the try throw no
     * other checked exception. Failures map to CORE169.
     */
    public void deleteVarFromMacro(int macid, int varid) {
        logger.entering();
        String[] params = {(new Integer(varid)).toString(), (new Integer(macid)).toString()} ;
        try {
            if ( AccessHash.canEdit(macid,RepoObjTypes.Macros) ) {
                dbMacroMgr.deleteVarFromMacro(macid, varid);
            } else {
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), macid);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
            }
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE169", params);
            throw new ExceptionAdapter(new CoreException("CORE169", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE169", params);
            throw new ExceptionAdapter(new CoreException("CORE169", params, ExceptionSeverity.WARNING, dbe));
        }
        logger.exiting();
    }
    /**
     * Reads the sub-macros linked to a macro. Failures map to CORE170.
     */
    public MacroBean[] getMacrosInMacro(int id) {
        logger.entering();
        MacroBean[] result = new MacroBean[0];
        String[] params = {(new Integer(id)).toString()};
        try {
            result = dbMacroMgr.getMacrosInMacro(id);
        }
        catch (ConnectionException ce) {
            logger.warningExit("CORE170", params);
            throw new ExceptionAdapter(new CoreException("CORE170", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE170", params);
            throw new ExceptionAdapter(new CoreException("CORE170", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE170", params);
            throw new ExceptionAdapter(new CoreException("CORE170", params, ExceptionSeverity.WARNING, cone));
        }
        catch (DataException de) {
            logger.warningExit("CORE170", params);
            throw new ExceptionAdapter(new CoreException("CORE170", params, ExceptionSeverity.WARNING, de));
        }
        logger.exiting();
        return result;
    }
    /**
     * Shared by save's create branch and by addMacroToMacro. Its checked exceptions propagate for
     * the caller to log and wrap.
     */
    private void internalAddMacroToMacro(int macid, int submacid) throws DatabaseException,
                                                                         ConnectionException,
                                                                         ConfigurationException {
        //
        // No access check here; callers handle it
        //
        dbMacroMgr.addMacroToMacro(macid, submacid);
    }
    /**
     * Inserts the sub-macro link only when the parent macro is editable. Database failures map to
     * CORE171, with the sub-macro id listed first.
     */
    public void addMacroToMacro(int macid, int submacid) {
        logger.entering();
        String[] params = {(new Integer(submacid)).toString(), (new Integer(macid)).toString()};
        try {
            if ( AccessHash.canEdit(macid,RepoObjTypes.Macros) ) {
                internalAddMacroToMacro(macid, submacid);
            } else {
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), macid);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
            }
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE171", params);
            throw new ExceptionAdapter(new CoreException("CORE171", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE171", params);
            throw new ExceptionAdapter(new CoreException("CORE171", params, ExceptionSeverity.WARNING, dbe));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE171", params);
            throw new ExceptionAdapter(new CoreException("CORE171", params, ExceptionSeverity.WARNING, cone));
        }
        logger.exiting();
    }
    /**
     * Removes a sub-macro link after the canEdit check. As in deleteVarFromMacro, only
     * ConnectionException and DatabaseException are handled, and failures map to CORE172.
     */
    public void deleteMacroFromMacro(int macid, int submacid) {
        logger.entering();
        String[] params = {(new Integer(submacid)).toString(), (new Integer(macid)).toString()};
        try {
            if ( AccessHash.canEdit(macid,RepoObjTypes.Macros) ) {
                dbMacroMgr.deleteMacroFromMacro(macid, submacid);
            } else {
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), macid);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
            }
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE172", params);
            throw new ExceptionAdapter(new CoreException("CORE172", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE172", params);
            throw new ExceptionAdapter(new CoreException("CORE172", params, ExceptionSeverity.WARNING, dbe));
        }
        logger.exiting();
    }
    /**
     * Closes the macro through DBMacros with no access check; saveAs calls it on the new copy.
     * Failures map to CORE068.
     */
    public void close(int id) {
        logger.entering();
        String[] params = {(new Integer(id)).toString()};
        try {
            dbMacroMgr.closeMacro(id);
        }
        catch(DatabaseException dbe) {
            logger.warningExit("CORE068", params);
            throw new ExceptionAdapter(new CoreException("CORE068", params, ExceptionSeverity.WARNING, dbe));
        }
        catch(DataException de) {
            logger.warningExit("CORE068", params);
            throw new ExceptionAdapter(new CoreException("CORE068", params, ExceptionSeverity.WARNING, de));
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE068", params);
            throw new ExceptionAdapter(new CoreException("CORE068", params, ExceptionSeverity.WARNING, ce));
        }
        catch (ConfigurationException cone) {
            logger.warningExit("CORE068", params);
            throw new ExceptionAdapter(new CoreException("CORE068", params, ExceptionSeverity.WARNING, cone));
        }
        logger.exiting();
    }

    /**
     * After the canEdit check, asks DBMacros to lock the repository object for the macro. Failures
     * map to CORE069.
     */
    public void lockForDelete(int id)  {
        logger.entering();
        String[] params = {(new Integer(id)).toString(), RepoObjTypes.Macros.getName()};
        try {
            if ( AccessHash.canEdit(id,RepoObjTypes.Macros) ) {
                dbMacroMgr.lockRepoObj(id);
            } else {
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), id);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
            }
        }
        catch(ConfigurationException cone) {
            logger.warningExit("CORE069", params);
            throw new ExceptionAdapter(new CoreException("CORE069", params, ExceptionSeverity.WARNING, cone));
        }
        catch(DataException de) {
            logger.warningExit("CORE069", params);
            throw new ExceptionAdapter(new CoreException("CORE069", params, ExceptionSeverity.WARNING, de));
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE069", params);
            throw new ExceptionAdapter(new CoreException("CORE069", params, ExceptionSeverity.WARNING, ce));
        }
        catch(DatabaseException dbe) {
            logger.warningExit("CORE069", params);
            throw new ExceptionAdapter(new CoreException("CORE069", params, ExceptionSeverity.WARNING, dbe));
        }
        logger.exiting();
    }
    public void delete(int id) {
        logger.entering();
        String[] params = {(new Integer(id)).toString(), RepoObjTypes.Macros.getName()};
        try {
            // The steps run in this order: the macro is removed from projects, each linked
            // variable is detached through deleteVarFromMacro, and only then is the macro row
            // deleted. A failure partway through does not undo the earlier steps here.
            if ( AccessHash.canEdit(id,RepoObjTypes.Macros) ) {
                /*
                 * Remove this macro from all projects and detach its
                 * variables before deleting it
                 */
                projMgr.removeFromProject(id,RepoObjTypes.Macros.getID());
                // getVarsInMacro and deleteVarFromMacro wrap their own failures, as CORE167 and
                // CORE169, and those leave delete as ExceptionAdapter rather than CORE070.
                VariableBean[] vars = getVarsInMacro(id);
                if ( vars != null && vars.length > 0) {
                    for (int j=0; j < vars.length; j++) {
                        deleteVarFromMacro(id, vars[j].getId());
                    }
                }
                dbMacroMgr.deleteMacro(id);
            } else {
                String[] objParams = new String[2];
                objParams[0] = acMgr.getObjName(RepoObjTypes.Macros.getID(), id);
                objParams[1] = RepoObjTypes.Macros.getName();
                logger.warningExit("CORE224", objParams);
                throw new ExceptionAdapter(new NotEditableException("CORE224", objParams, ExceptionSeverity.WARNING, null));
            }
        }
        catch(ConnectionException ce) {
            logger.warningExit("CORE070", params);
            throw new ExceptionAdapter(new CoreException("CORE070", params, ExceptionSeverity.WARNING, ce));
        }
        catch (DatabaseException dbe) {
            logger.warningExit("CORE070", params);
            throw new ExceptionAdapter(new CoreException("CORE070", params, ExceptionSeverity.WARNING, dbe));
        }
        logger.exiting();
    }

    /**
     * Copies a macro under a new name and description. It loads the source for browsing, clones
     * it, and resets the copy as an unlocked, editable object owned by the current user with id 0.
     * save then creates it and relinks variables and sub-macros from the parsed body.
     */
    public MacroBean saveAs(int macid, String newName, String newDescr)  {
        logger.entering();
        MacroBean macro = getMacroForBrowsing(macid);
        macro = (MacroBean)macro.clone();
        macro.setEditable(true);
        macro.setName(newName);
        macro.setDescription(newDescr);
        // Id 0 sends save down the create branch only when the user holds the create or
        // administrator task. Without either task, the copy is routed to the edit branch for id 0.
        macro.setId(0);
        macro.setOwner(SessionManager.getCurrentUserID());
        macro.setLocked(false);
        macro.setLockedBy("0");
        macro = save(macro);
        //
        // Copy the access filters
        //
        UserObjAccessFilter[] filters = acMgr.copyAccessFilters(macid,macro.getId(),RepoObjTypes.Macros.getID());
        if ( filters != null ) {
            acMgr.addUserObjAccess(filters);
        }
        // save's create branch reopened the copy through getMacroForEditing, so it is closed here
        // before the copy is returned.
        close(macro.getId());
        logger.exiting();
        return macro;
    }
    /**
     * Repoints the macro, variable, project and access-control managers at another pool.
     */
    public void setPoolName(String poolName) {
        dbMacroMgr.setPoolName(poolName);
        dbVarMgr.setPoolName(poolName);
        projMgr.setPoolName(poolName);
        acMgr.setPoolName(poolName);
    }

}
