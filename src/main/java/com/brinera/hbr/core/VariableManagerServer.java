/*
 * Serves server-side requests for variables. It checks edit rights and user privileges, then hands
 * storage work to a DBVariables helper. AccessControlManagerServer, ProjectManagerServer and
 * DBLocaleStringTable handle object names, access entries, project-tree removal and prompt
 * strings. All four helpers are built in the constructor against one connection pool, and
 * setPoolName repoints them together. Most public methods log on entry and exit; on a checked
 * configuration, connection, database or data failure they log a warning under a method-specific
 * message key and rethrow a CoreException wrapped in ExceptionAdapter, so callers see only
 * unchecked exceptions. Composite operations such as getVarsByName, save and saveAs are built from
 * the simpler public methods of this class.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBLocaleStringTable;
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

import java.util.Locale;
import java.util.Vector;

/**
 * Holds no per-request state apart from its helpers. save and the prompt-string helper look up the
 * session bound to the calling thread, so they expect to run on a thread that has one.
 */
public class VariableManagerServer
    implements VariableManager {
    /**
     * Storage helper for variables: every read, add, update, close, lock and delete in this class
     * goes through it.
     */
    private DBVariables dbVarMgr = null;
  /**
   * Supplies object names for error messages, the current user's privileges, and per-object access
   * entries.
   */
  private AccessControlManagerServer acMgr = null;
  /**
   * Used only by delete, to take the variable out of the project tree.
   */
  private ProjectManagerServer projMgr = null;
    /**
     * Used only by addPromptStringToLocaleTable to store prompt strings.
     */
    private DBLocaleStringTable dbLocale = null;
  private static final HBRLogger logger = HBRLogger.getLogger(VariableManagerServer.class.getName());

    /**
     * Uses the default pool, because the one-argument constructor replaces a null pool name with
     * ConfigurationManager.getDefaultPoolName().
     */
    public VariableManagerServer() {
        this(null);
    }

    public VariableManagerServer(String poolName) {
        logger.entering();
    if (poolName == null) {
      poolName = ConfigurationManager.getDefaultPoolName();
    }
        // All four helpers share one pool name. A failure while building any of them is logged as
        // severe under CORE053 and rethrown wrapped, so no instance is returned with a null
        // helper; setPoolName and the other methods rely on that.
        try {
      dbVarMgr = new DBVariables(poolName);
      acMgr = new AccessControlManagerServer(poolName);
      projMgr = new ProjectManagerServer(poolName);
        dbLocale = new DBLocaleStringTable(poolName);
        } catch (ConfigurationException ce) {
      logger.severeStackExit("CORE053", null, "COMM001", ce);
            throw new ExceptionAdapter(new CoreException("CORE053", null,
                                                         ExceptionSeverity.
                                                         SEVERE, ce));
        } catch (DatabaseException de) {
      logger.severeStackExit("CORE053", null, "COMM001", de);
            throw new ExceptionAdapter(new CoreException("CORE053", null,
                                                         ExceptionSeverity.
                                                         SEVERE, de));
        } catch (ConnectionException ce) {
      logger.severeStackExit("CORE053", null, "COMM001", ce);
            throw new ExceptionAdapter(new CoreException("CORE053", null,
                                                         ExceptionSeverity.
                                                         SEVERE, ce));
        }
    logger.exiting();
    }

    public com.brinera.hbr.beans.CoreBean[] getCoreInfoForVariables(com.brinera.hbr.beans.FilterBean
      filter) {
    logger.entering();
        CoreBean[] variables = new CoreBean[0];
        try {
            // The filter is passed through unchanged; getVarsByName builds one with only a name
            // set. All three checked failures map to the same CORE054 warning, which carries no
            // message parameters.
            variables = dbVarMgr.getVariables(filter);
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE054", null);
            throw new ExceptionAdapter(new CoreException("CORE054", null,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE054", null);
            throw new ExceptionAdapter(new CoreException("CORE054", null,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE054", null);
            throw new ExceptionAdapter(new CoreException("CORE054", null,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
    logger.exiting();
        return variables;
    }

    public com.brinera.hbr.beans.VariableBean getVariableForEditing(int
      variableID) {
    logger.entering();
        VariableBean variable = null;
        // The CORE055 messages get only the ID as a parameter; for example, 42 becomes "42".
        String[] argParams = new String[] {new Integer(variableID).toString()};
        try {
      // Rights are checked before any database read. The NotEditableException thrown here is not
      // caught by the CORE055 handlers. It falls to the last handler, which logs CORE224 with the
      // object name and type and rethrows it inside ExceptionAdapter.
      if (!AccessHash.canEdit(variableID, RepoObjTypes.Variables)) {
        String[] newParam = new String [] {this.acMgr.getObjName(RepoObjTypes.Variables.getID(), variableID), RepoObjTypes.Variables.getName()};
        logger.warningExit("CORE224", newParam);
        throw new NotEditableException("CORE224", newParam, ExceptionSeverity.WARNING, null);
      }
      // a variable that is not editable can still be opened for editing by an administrator
      try {
        // The false flag takes the normal edit path. When that path refuses, only a user holding
        // ADMINISTRATOR_TASK retries with true; for anyone else the refusal is rethrown to the
        // outer handler.
        variable = dbVarMgr.getVarForEditing(variableID, false);
      } catch (NotEditableException nee) {
        if (acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
          variable = dbVarMgr.getVarForEditing(variableID, true);
        } else {
          throw nee;
        }
      }
    } catch (ConfigurationException ce) {
      logger.warningExit("CORE055", argParams);
            throw new ExceptionAdapter(new CoreException("CORE055",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE055", argParams);
            throw new ExceptionAdapter(new CoreException("CORE055",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DataException de) {
      logger.warningExit("CORE055", argParams);
            throw new ExceptionAdapter(new CoreException("CORE055",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (DatabaseException de) {
      logger.warningExit("CORE055", argParams);
            throw new ExceptionAdapter(new CoreException("CORE055",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (NotEditableException nee) {
      // Reached both from the rights check above and from a non-administrator's rethrow. The
      // caught exception is wrapped as it is; the name lookup here only feeds the log entry.
      String[] newParams = new String[] {acMgr.getObjName(RepoObjTypes.Variables.getID(), variableID), RepoObjTypes.Variables.getName()};
      logger.warningExit("CORE224", newParams);
            throw new ExceptionAdapter(nee);
        }
    logger.exiting();
        return variable;
    }

    public com.brinera.hbr.beans.VariableBean getVariableForBrowsing(int
      variableID) {
    logger.entering();
        VariableBean variable = null;
        // Unlike the editing path, CORE056 gets two parameters: the ID and the variable type's
        // name.
        String[] argParams = new String[] {new Integer(variableID).toString(), RepoObjTypes.Variables.getName()};
        try {
            // Browsing runs no AccessHash check, and each checked failure maps to CORE056.
            variable = dbVarMgr.getVarForBrowsing(variableID);
        } catch (ConnectionException ce) {
      logger.warningExit("CORE056", argParams);
            throw new ExceptionAdapter(new CoreException("CORE056",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE056", argParams);
            throw new ExceptionAdapter(new CoreException("CORE056",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DataException de) {
      logger.warningExit("CORE056", argParams);
            throw new ExceptionAdapter(new CoreException("CORE056",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (DatabaseException de) {
      logger.warningExit("CORE056", argParams);
            throw new ExceptionAdapter(new CoreException("CORE056",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
    logger.exiting();
        return variable;
    }

    public com.brinera.hbr.beans.VariableBean[] getGlobalVariables() {
    logger.entering();
        VariableBean[] variables = new VariableBean[0];
        try {
            // Rule ID 0 is passed to the same query that getLocalVariables uses, so global
            // variables are the ones read under rule 0. Failures map to CORE156.
            variables = dbVarMgr.getVariablesInRule(0);
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE156", null);
            throw new ExceptionAdapter(new CoreException("CORE156", null,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE156", null);
            throw new ExceptionAdapter(new CoreException("CORE156", null,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE156", null);
            throw new ExceptionAdapter(new CoreException("CORE156", null,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
    logger.exiting();
        return variables;
    }

    public com.brinera.hbr.beans.VariableBean[] getLocalVariables(int ruleID) {
    logger.entering();
        VariableBean[] variables = new VariableBean[0];
        try {
            // Runs the same query as getGlobalVariables, with a rule ID chosen by the caller.
            // Failures map to CORE174 without parameters, so the log does not carry the rule ID.
            variables = dbVarMgr.getVariablesInRule(ruleID);
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE174", null);
            throw new ExceptionAdapter(new CoreException("CORE174", null,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE174", null);
            throw new ExceptionAdapter(new CoreException("CORE174", null,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE174", null);
            throw new ExceptionAdapter(new CoreException("CORE174", null,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
    logger.exiting();
        return variables;
    }

    public com.brinera.hbr.beans.CoreBean[] findUsagesforVariable(int
      variableID) {
    logger.entering();
        CoreBean[] usages = new CoreBean[0];
        String[] argParams = new String[] {new Integer(variableID).toString()};
        try {
            // Returns whatever the storage helper reports as uses of the variable. Any of the four
            // checked failures becomes CORE057, with the ID as its parameter.
            usages = dbVarMgr.findUsages(variableID);
        } catch (ConnectionException ce) {
      logger.warningExit("CORE057", argParams);
            throw new ExceptionAdapter(new CoreException("CORE057",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE057", argParams);
            throw new ExceptionAdapter(new CoreException("CORE057",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE057", argParams);
            throw new ExceptionAdapter(new CoreException("CORE057",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DataException de) {
      logger.warningExit("CORE057", argParams);
            throw new ExceptionAdapter(new CoreException("CORE057",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
      logger.exiting();
        return usages;
    }

    /**
     * Looks up each name in turn and returns a browse bean for every match, in input order. A name
     * repeated in the input produces repeated beans, and a null or empty array yields an empty
     * array.
     */
    public VariableBean[] getVarsByName(String[] variableNames) {
        logger.entering();
        Vector varsByName = new Vector();
        // first get the core info for the variable
        FilterBean filter = new FilterBean();
    if (variableNames != null && variableNames.length > 0) {
      for (int i = 0; i < variableNames.length; i++) {
        // The same filter is reused, so each pass overwrites the previous name before querying.
        filter.setNameEquals(variableNames[i]);
        // Both public calls below throw ExceptionAdapter, which catch (Exception) absorbs. If a
        // match fails to load, the matches already added for that name are kept, the rest of that
        // name is skipped, and the loop moves on. For names {"A","B"}, where the second of three A
        // matches fails, the result holds A's first match followed by all of B's matches.
        try {
          CoreBean[] vars = this.getCoreInfoForVariables(filter);
          for (int j = 0; j < vars.length; j++) {
            varsByName.add(this.getVariableForBrowsing(vars[j].getId()));
          }
        } catch (Exception e) {
          // ignore
        }
      }
    }
      logger.exiting();
        return (VariableBean[]) varsByName.toArray(new VariableBean[0]);
    }

    /**
     * Single-name form. Unlike the array form, a failure in the name lookup propagates to the
     * caller, while each match that fails to load is skipped on its own, so one bad match does not
     * drop the others.
     */
    public com.brinera.hbr.beans.VariableBean[] getVarsByName(String
      variableName) {
    logger.entering();
       Vector varsByName = new Vector();
       // first get the core info for the variable
       FilterBean filter = new FilterBean();
       filter.setNameEquals(variableName);
       CoreBean[] vars = this.getCoreInfoForVariables(filter);
       for (int i = 0; i < vars.length; i++) {
         try {
           varsByName.add(this.getVariableForBrowsing(vars[i].getId()));
         } catch (Exception e) {
               // ignore
         }
       }
    logger.exiting();
       return (VariableBean[]) varsByName.toArray(new VariableBean[0]);
    }
    
    /**
     * Adds the variable when its ID is 0 and updates it otherwise. It returns the bean reloaded
     * for editing after an add, and the passed bean after an update.
     */
    public VariableBean save(VariableBean toSave) {
    logger.entering();
        // Message parameters are the variable's name and its type name. A null toSave fails here
        // with NullPointerException before any check runs.
        String[] argParams = new String[] {toSave.getName(), RepoObjTypes.Variables.getName()};
        try {
            // first save (add prompting strings to locale table)
            if (toSave.getUsageType() == UsageType.PromptAtLaunch.getID()) {
                int stringId = this.addPromptStringToLocaleTable(toSave.getPromptString());
                toSave.setPromptStringID(stringId);
            }
            // ID 0 marks a bean that has never been stored.
            if (toSave.getId() == 0) {
        // make sure user has the privilege to create rule objects
        if (!this.acMgr.getCurentUserPriv().isSet(HBRTasks.CREATE_RULE_OBJS_TASK) && !this.acMgr.getCurentUserPriv().isSet(HBRTasks.ADMINISTRATOR_TASK)) {
          // Creating a variable needs CREATE_RULE_OBJS_TASK or ADMINISTRATOR_TASK. This
          // ExceptionAdapter is not a type the handlers below catch, so it leaves the method as it
          // is.
          logger.warningExit("CORE224", argParams);
          throw new ExceptionAdapter(new NotEditableException("CORE224", argParams, ExceptionSeverity.WARNING, null));
        }
                // After this call, the reload looks the variable up by toSave.getId(). The
                // session's access hash is cleared before that reload because
                // getVariableForEditing runs AccessHash.canEdit on the ID.
                dbVarMgr.addVariable(toSave);
                // reset the session's access hash
        SessionManager.getInstance().getSession(Thread.currentThread()).setAccessHash(null);
                // query db again to get the saved bean
                toSave = this.getVariableForEditing(toSave.getId());
            } else {
        // Updates require edit rights on the existing ID; the creation privilege check is not
        // applied on this path.
        if (!AccessHash.canEdit(toSave.getId(), RepoObjTypes.Variables)) {
          logger.warningExit("CORE224", argParams);
          throw new ExceptionAdapter(new NotEditableException("CORE224", argParams, ExceptionSeverity.WARNING, null));
        }
                // On this path the instance returned to the caller is the same one that was passed
                // in.
                dbVarMgr.updateVariable(toSave.getId(), toSave);
            }
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE058", argParams);
            throw new ExceptionAdapter(new CoreException("CORE058",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DataException de) {
      logger.warningExit("CORE058", argParams);
            throw new ExceptionAdapter(new CoreException("CORE058",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE058", argParams);
            throw new ExceptionAdapter(new CoreException("CORE058",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE058", argParams);
            throw new ExceptionAdapter(new CoreException("CORE058",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (ObjectExistsException oee) {
      logger.warningExit("CORE058", argParams);
            throw new ExceptionAdapter(new CoreException("CORE058",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, oee));
        }
    logger.exiting();
        return toSave;
    }

  /**
   * Stores the prompt string under the current user's locale and returns its string ID. Failures
   * are only logged as CORE260 warnings and 0 is returned, so save carries on.
   */
  private int addPromptStringToLocaleTable(String promptString) {
    logger.entering();
        int stringId = 0;
        // Needs a session with a user bean for the calling thread. A null or empty locale falls
        // back to the JVM default in Locale.toString() form, such as "en_US".
        String locale = SessionManager.getInstance().getSession(Thread.currentThread()).getUserBean().getLocale();
        // if locale is null or empty set to default
        if (locale == null || locale.equals("")) {
            locale = Locale.getDefault().toString();
        }
        try {
            stringId = dbLocale.addLocaleString(locale, promptString).getStringID();
        } catch (ConfigurationException ce) {
      logger.warning("CORE260", null);
        } catch (ConnectionException ce) {
      logger.warning("CORE260", null);
        } catch (DataException de) {
      logger.warning("CORE260", null);
        } catch (DatabaseException de) {
      logger.warning("CORE260", null);
        }
    logger.exiting();
        return stringId;
    }

    public void close(int variableID) {
    logger.entering();
        String[] argParams = new String[] {new Integer(variableID).toString()};
        try {
            // No rights check is made before closing; saveAs calls this after creating a copy.
            // Failures map to CORE059, with the ID as parameter.
            dbVarMgr.closeVar(variableID);
        } catch (DatabaseException de) {
      logger.warningExit("CORE059", argParams);
            throw new ExceptionAdapter(new CoreException("CORE059",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (DataException de) {
      logger.warningExit("CORE059", argParams);
            throw new ExceptionAdapter(new CoreException("CORE059",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE059", argParams);
            throw new ExceptionAdapter(new CoreException("CORE059",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE059", argParams);
            throw new ExceptionAdapter(new CoreException("CORE059",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        }
    logger.exiting();
    }

    public void lockForDelete(int variableID) {
    logger.entering();
        String[] argParams = new String[] {new Integer(variableID).toString(), RepoObjTypes.Variables.getName()};
        try {
      // Rights are checked before locking. The ExceptionAdapter thrown on refusal is not caught by
      // the handlers below, which only wrap checked failures of the lock as CORE060.
      if (!AccessHash.canEdit(variableID, RepoObjTypes.Variables)) {
        String[] newParam = new String [] {this.acMgr.getObjName(RepoObjTypes.Variables.getID(), variableID), RepoObjTypes.Variables.getName()};
        logger.warningExit("CORE224", newParam);
        throw new ExceptionAdapter(new NotEditableException("CORE224", newParam, ExceptionSeverity.WARNING, null));
      }
            dbVarMgr.lockRepoObj(variableID);
        } catch (ConfigurationException ce) {
      logger.warningExit("CORE060", argParams);
            throw new ExceptionAdapter(new CoreException("CORE060",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DataException de) {
      logger.warningExit("CORE060", argParams);
            throw new ExceptionAdapter(new CoreException("CORE060",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        } catch (ConnectionException ce) {
      logger.warningExit("CORE060", argParams);
            throw new ExceptionAdapter(new CoreException("CORE060",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE060", argParams);
            throw new ExceptionAdapter(new CoreException("CORE060",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
    logger.exiting();
    }

    public void delete(int variableID) {
    logger.entering();
        String[] argParams = new String[] {new Integer(variableID).toString(), RepoObjTypes.Variables.getName()};
    // The rights check runs outside the try, so a refusal, or any exception from the name lookup,
    // reaches the caller directly.
    if (!AccessHash.canEdit(variableID, RepoObjTypes.Variables)) {
      String[] newParam = new String [] {this.acMgr.getObjName(RepoObjTypes.Variables.getID(), variableID), RepoObjTypes.Variables.getName()};
      logger.warningExit("CORE224", newParam);
      throw new ExceptionAdapter(new NotEditableException("CORE224", newParam, ExceptionSeverity.WARNING, null));
    }
        try {
      // get rid of the access filter
      UserObjAccessFilter filter = new UserObjAccessFilter();
      filter.setObjectID(variableID);
      filter.setObjectTypeID(RepoObjTypes.Variables.getID());
      UserObjAccessFilter[] filters = new UserObjAccessFilter[] {filter};
      // Removal runs in order: access entries, then the project-tree entry, then the variable
      // itself. An exception from a later step leaves the earlier removals in place. Only
      // connection and database failures are wrapped, as CORE061.
      this.acMgr.deleteUserObjAccess(filters);
      // remove from project tree
      this.projMgr.removeFromProject(variableID, RepoObjTypes.Variables.getID());
      // delete variable now
            dbVarMgr.deleteVar(variableID);
        } catch (ConnectionException ce) {
      logger.warningExit("CORE061", argParams);
            throw new ExceptionAdapter(new CoreException("CORE061",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, ce));
        } catch (DatabaseException de) {
      logger.warningExit("CORE061", argParams);
            throw new ExceptionAdapter(new CoreException("CORE061",
                                                         argParams,
                                                         ExceptionSeverity.
                                                         WARNING, de));
        }
    logger.exiting();
    }

    public com.brinera.hbr.beans.VariableBean saveAs(int visID,
                                                      String name,
                                                      String description) {
    // Copies an existing variable under a new name and description. The browse bean is cloned and
    // given ID 0, the current user as owner, an unlocked state and lockedBy "0".
    logger.entering();
      VariableBean saveAsVar = null;

      // Working on a clone leaves the browsed bean untouched. A failed browse throws before
      // anything is created.
      VariableBean visVar = (VariableBean) this.getVariableForBrowsing(visID).clone();
      visVar.setEditable(true);
      visVar.setName(name);
      visVar.setDescription(description);
      // reset id and change owner
      visVar.setId(0);
      visVar.setOwner(SessionManager.getCurrentUserID());
      visVar.setLocked(false);
      visVar.setLockedBy("0");
      // Because the ID is 0, save takes the add path: it applies the creation privilege check and
      // returns the bean reloaded through getVariableForEditing. The copy is then closed before
      // returning.
      saveAsVar = this.save(visVar);
      // now copy the access filters of the original as well
      UserObjAccessFilter[] filters = this.acMgr.copyAccessFilters(visID, saveAsVar.getId(), RepoObjTypes.Variables.getID());
      // Access entries are copied from visID to the new ID only after save has assigned that ID. A
      // null result means no entries are added.
      if (filters != null) {
        this.acMgr.addUserObjAccess(filters);
      }
      // close the var
      this.close(saveAsVar.getId());
    logger.exiting();
      return saveAsVar;
    }

    /**
     * Repoints the variable, project, locale and access-control helpers to another connection pool.
     */
    public void setPoolName(String poolName) {
        // Relies on the constructor having set all four helpers; each one is given the new pool
        // name in turn. The static logger is not affected.
        this.dbVarMgr.setPoolName(poolName);
    this.projMgr.setPoolName(poolName);
    this.dbLocale.setPoolName(poolName);
    this.acMgr.setPoolName(poolName);
    }
  
}
