package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.cache.impl.MacroBeansCache;
import com.brinera.hbr.cache.impl.RuleBeansCache;
import com.brinera.hbr.cache.impl.RuleMacroLinkCache;
import com.brinera.hbr.cache.impl.RuleSeqLinkCache;
import com.brinera.hbr.cache.impl.RuleVarLinkCache;
import com.brinera.hbr.cache.impl.VariableBeansCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Repository CRUD operations related to a rule element.
 */

public class DBRules extends DBTable
{

    static final long serialVersionUID = 2741982294513798338L;
    private static final HBRLogger logger = HBRLogger.getLogger(DBRules.class.getName());

    /**
     * Constructs an instance of the class initialized with default repository connection
     * pool.
    *
     * @exception ConfigurationException
     *         if exception is encountered while accessing repository configuration
     * @see com.brinera.hbr.db.DBTable
     */
    public DBRules()
        throws ConfigurationException
    {
        this(ConfigurationManager.getDefaultPoolName());
    }

    /**
     * Constructs an instance of the class initialized with the specified connection pool.
     * Also associates cache instances for rules, rule-sequence links and rule-variable
     * links with the table DB classes.
     * <p>
     * @param pool
     *        the pool name for connection access
     * @exception ConfigurationException
     *         if exception is encountered while accessing repository configuration
     * @see com.brinera.hbr.db.DBTable
     */
    public DBRules(String pool)
        throws ConfigurationException
    {
        // Caches for rules, rule-sequence links and rule-variable links are registered with this
        // table object. The rule-macro link cache is not registered here; the macro-link methods
        // fetch it from DBRuleMacroLink on every call instead.
        super(pool);
        addCache(RuleBeansCache.getCache(pool));
        addCache(RuleSeqLinkCache.getCache(pool));
        addCache(RuleVarLinkCache.getCache(pool));
    }

    /**
     * Returns the beans for a set of rules, with a minimum set of properties populated.
     * @param filter
     *        <code>FilterBean</code> instance describing the rules to be fetched
     * @return  array (possibly empty) of <code>CoreBean</code> instances for corresponding
     *          rules
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     */
    public CoreBean[] getRules(FilterBean filter)
        throws ConnectionException, ConfigurationException, DatabaseException
    {
        return DBUtil.getCoreBeans(this, filter);
    }

    /**
     * Returns a rule opened for edit access. Also locks the rule in the database.
     * <p>
     * @param ruleId
     *        the id for rule for editing
     * @param forceUnlock
     *        whether to force the lock and checkout the element even
     *        if it is already checked-out by another user
     * @return  the <code>RuleBean</code> instance for the specified rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>RuleBean</code> instance with specified id does not exist
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception NotEditableException
     *            if the rule is checked-out by another user and is not unlocked forcibly
     */
    public RuleBean getRuleForEditing(int ruleId, boolean forceUnlock)
        throws ConnectionException, ConfigurationException, DataException,
        DatabaseException, NotEditableException
    {
        // Edit access is built through DBRuleEdit, while browsing and updating use DBRule. Keep
        // the two classes in step when the rule columns change.
        return (RuleBean) DBUtil.getBeanForEditing(this, DBRuleEdit.class, ruleId, forceUnlock);
    }

    /**
     * Returns a rule opened for browse (read-only access).
     * @param ruleId
     *        the id for rule should be opened as read-only
     * @return   the <code>RuleBean</code> instance for the specified rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>RuleBean</code> instance with specified id does not exist
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public RuleBean getRuleForBrowsing(int ruleId)
        throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        return (RuleBean) DBUtil.getBeanForBrowsing(this, DBRule.class, ruleId);
    }

    /**
     * Creates an empty business rule in the repository.
     * <p>
     * @param ruleName
     *        the name of the business rule to be created.
     * @return   the newly created <code>RuleBean</code> instance
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>RuleBean</code> could not be constructed from repository data
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ObjectExistsException
     *            if a rule element with same name already exists in system
     */
    public RuleBean createEmptyRule(String ruleName)
        throws ConnectionException, ConfigurationException, DataException,
        DatabaseException, ObjectExistsException
    {
        // The empty rule is built through the editable DBRuleEdit class, the same class used for
        // opening a rule for edit.
        return (RuleBean) DBUtil.createEmptyBean(this, new DBRuleEdit(poolName), ruleName);
    }

    /**
     * Updates the rule element with the data from the specified <code>RuleBean</code>
     * instance.
     * <p>
     * @param ruleId
     *        id of the rule element to be updated
     * @param bean
     *        the <code>RuleBean</code> instance reflecting changed data for the rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public void updateRule(int ruleId, RuleBean bean) 
        throws ConnectionException, DatabaseException
    {
        DBUtil.updateBean(this, ruleId, DBRule.class, bean);
    }

    /**
     * Adds new rule data to repository from the specified <code>RuleBean</code>
     * instance.
     * <p>
     * @param bean
     *        the <code>RuleBean</code> instance having data for the new rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ObjectExistsException
     *            if a rule element with same name already exists in system
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if exception due to invalid data is encountered
     */
    public void addRule(RuleBean bean) 
        throws ConnectionException, DatabaseException, ObjectExistsException, 
            ConfigurationException, DataException
    {
        DBUtil.addBean(this, new DBRule(poolName, bean));
    }

    /**
     * Returns an array of macros prerequisite for the specified rule element.
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @return  array (possibly empty) of macros used by the rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if exception due to invalid data is encountered
     */
    public MacroBean[] getMacrosInRule(int ruleId)
        throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        // Reading macros can also write. A link whose macro no longer exists is deleted from
        // HBRRulMacLink while the list is built, so calling this method may shrink the rule's link
        // set.
        logger.entering();
        ArrayList macroList = new ArrayList();
        ArrayList linkList = new ArrayList();
        Statement stmt = null;
        try
        {
            // First get all the macro-rule links
            RuleMacroLinkCache cache = DBRuleMacroLink.getLinkCache(poolName);
            // The cache is used only when it exists and is enabled for this pool. Otherwise the
            // links are read straight from HBRRulMacLink, filtered by RuleID.
            if (cache != null && cache.isEnabled(poolName))
            {
                // Cache code.
                cache.getLinksByRule(ruleId, linkList);
            } else
            {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                try
                {
                    stmt = conn.createStatement();
                    
                    ResultSet rs = repo.select(stmt, "HBRRulMacLink",
                    DBRuleMacroLink.Columns, getIdFilter("RuleID", ruleId));
                    while (rs.next())
                    {
                        // The ids of 0 are placeholders. readDB overwrites them from the current
                        // row, starting at column 1.
                        DBRuleMacroLink dbmacro_link = new DBRuleMacroLink(poolName, 0, 0);
                        dbmacro_link.readDB(rs, 1);
                        linkList.add(dbmacro_link.getBean());
                    }
                } finally
                {
                    // This runs only on the database path; on the cache path no statement or
                    // connection is opened.
                    releaseConnection(stmt, conn);
                }
            }

            // Get the macro beans for each one of the links found for the rule
            MacroBean bean = null;
            Iterator itr = linkList.iterator();
            MacroBeansCache mcache = DBMacros.getMacrosCache(poolName);
            while (itr.hasNext())
            {
                RuleMacroLinkBean link = (RuleMacroLinkBean) itr.next();
                // The macro cache is checked again for each link, so one call can mix cached and
                // database lookups if the cache is enabled or disabled part way through.
                if (mcache.isEnabled(poolName))
                {
                    // Cache code
                    bean = (MacroBean) mcache.getBeanById(link.getMacroID());
                    // A link whose macro id is missing from the enabled cache is treated as
                    // dangling, and its row is removed.
                    if (bean != null)
                    {
                        macroList.add(bean);
                    } else
                    {
                        // link invalid - clean-up
                        deleteMacroFromRule(ruleId, link.getMacroID());
                    }
                } else
                {
                    DBMacros macro = new DBMacros(poolName);
                    try
                    {
                        bean = macro.getMacroForBrowsing(link.getMacroID());
                        if (bean != null)
                        {
                            macroList.add(bean);
                        } else
                        {
                            deleteMacroFromRule(ruleId, link.getMacroID());
                        }
                    } catch (DatabaseException de)
                    {
                        // only a missing macro row (DataException) leaves the link dangling
                        if (!(de.getDetail().getCause() instanceof DataException))
                            throw de;
                        deleteMacroFromRule(ruleId, link.getMacroID());
                    }
                }
            }
            return (MacroBean[]) macroList.toArray(new MacroBean[0]);
        } catch (SQLException sqle)
        {
            // SQL failures are logged with the last SQL text and rethrown as DatabaseException
            // DB035 at WARNING severity. The same pattern is used throughout this class.
            logger.warning("DB035", new Object[] { repo.getLastSql() });
            logger.logStackTrace("COMM001", sqle);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
            ExceptionSeverity.WARNING, sqle);
        } finally
        {
            logger.exiting();
        }
    }

    /**
     * Adds a macro link for a rule element in <i>HBRRulMacLink</i> table
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @param macroId
     *        unique id of the macro element
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     */
    public void addMacroToRule(int ruleId, int macroId)
        throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        PreparedStatement stmt = null;
        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            try
            {
                stmt = repo.prepareInsert(conn, "HBRRulMacLink", 
                    DBRuleMacroLink.Columns);
                // The link object supplies the values for the insert columns, bound from parameter
                // index 1 in DBRuleMacroLink.Columns order.
                DBRuleMacroLink newLink = new DBRuleMacroLink(poolName, ruleId, macroId);
                newLink.updateDB(stmt, 1);
                
                // The cache is told about the new link only after updateDB has returned without an
                // exception. A failed insert therefore never shows up in the cache.
                RuleMacroLinkCache cache = DBRuleMacroLink.getLinkCache(poolName);
                if (cache != null && cache.isEnabled(poolName))
                {
                    cache.linkAdded(newLink.getBean());
                }
            } finally
            {
                if (stmt != null)
                    stmt.close();
                connMgr.closeConnection(conn);
            }
        } catch (SQLException sqle)
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, 
                "COMM001", sqle);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
                ExceptionSeverity.WARNING, sqle);
        } finally
        {
            logger.exiting();
        }
    }

    /**
     * Deletes a macro link from the <i>HBRRulMacLink</i> table for a rule element. This
     * results in detaching the macro from the rule.
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @param macroId
     *        unique id of the macro element
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public void deleteMacroFromRule(int ruleId, int macroId)
        throws ConnectionException, DatabaseException
    {
        logger.entering();
        Sql whereClause = new Sql(200);
        whereClause.append(" where ");
        whereClause.appendEqual("RuleID", ruleId);
        // A macroId of 0 or less drops the MacroID condition. For example, deleteMacroFromRule(7,
        // 0) removes every macro link of rule 7, not a single link.
        if (macroId > 0)
        {
            whereClause.append(" and ");
            whereClause.appendEqual("MacroID", macroId);
        }

        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            try
            {
                // The cache is updated only when at least one row was deleted. The same macroId is
                // passed on, so the cache sees the same single-link or all-links scope as the
                // delete.
                if (0 != repo.delete(conn, "HBRRulMacLink", whereClause))
                {
                    RuleMacroLinkCache rmcache = DBRuleMacroLink.getLinkCache(poolName);
                    if (rmcache != null && rmcache.isEnabled(poolName))
                    {
                        rmcache.linkDeleted(ruleId, macroId);
                    }
                }
            } finally
            {

                connMgr.closeConnection(conn);
            }
        } catch (Exception e)
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
            throw new DatabaseException("DB035",
                new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        } finally
        {
            logger.exiting();
        }
    }

    /**
     * Returns an array of variable link beans for the specified rule element. Optionally one
     * variable id can be specified for which the link is required.
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @param variableId
     *        unique id of the variable element for which link is required. Specify 0 or -ve
     *        value to get link for all prerequisite variables to this rule.
     * @return  array (possibly empty) of <code>RuleVariableLinkBean</code> instances
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if exception due to invalid data is encountered
     */
    public RuleVariableLinkBean[] getRuleVarLinks(int ruleId, int variableId)
        throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        Statement stmt = null;
        RuleVarLinkCache cache = getVarCache(poolName);
        // With an enabled cache, the database is not touched at all. A positive variableId yields
        // zero or one link; otherwise all links of the rule are returned.
        if (cache != null && cache.isEnabled(poolName))
        {
            if (variableId > 0)
            {
                RuleVariableLinkBean bean = cache.getLink(ruleId, variableId);
                if (bean != null)
                {
                    return new RuleVariableLinkBean[] { bean };
                }
                return new RuleVariableLinkBean[0];
            } else
            {
                // pass null for filter since ruleid is already id of the rule
                // passed as a parameter
                ArrayList templist = cache.getLinksByRule(ruleId, null);
                // Sort according to var_order
                Collections.sort(templist);
                return (RuleVariableLinkBean[]) templist.toArray(new RuleVariableLinkBean[0]);
            }
        }

        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        // Generate filter so as to select based on the current rule and variable
        Sql whereClause = new Sql(1000);
        boolean whereUsed = false;
        if (whereUsed)
        {
            whereClause.append(" and ");
        } else
        {
            whereClause.append(" where ");
            whereUsed = true;
        }

        // The rows are always filtered by rule. The VariableID condition is added only for a
        // positive variableId, matching the cache path.
        whereClause.appendEqual("RuleID", ruleId);
        if (variableId > 0)
        {
            if (whereUsed)
            {
                whereClause.append(" and ");
            } else
            {
                whereClause.append(" where ");
                whereUsed = true;
            }
            whereClause.appendEqual("VariableID", variableId);
        }

        // Database select
        RuleVariableLinkBean[] links;
        try
        {
            stmt = conn.createStatement();
            ResultSet rs = repo.select(stmt, "HBRRulesVarLink",
            DBRuleVarLink.Columns, whereClause);
            try
            {
                ArrayList linkList = new ArrayList();
                while (rs.next())
                {
                    // The zero and false arguments are placeholders overwritten by readDB from
                    // column 1 of the row.
                    DBRuleVarLink rvlink = new DBRuleVarLink(poolName, 0, 0, 0, false);
                    rvlink.readDB(rs, 1);
                    // Only rule id, variable id, order and hide flag are carried into the bean.
                    linkList.add((new RuleVariableLinkBean(
                        rvlink.getRuleID(), rvlink.getVariableID(),
                            rvlink.getVarOrder(), rvlink.isHideVar())));
                }
                // Sort according to var_order
                Collections.sort(linkList);
                links = (RuleVariableLinkBean[]) linkList.
                    toArray(new RuleVariableLinkBean[0]);
            } finally
            {

            }
        } catch (SQLException sqle)
        {
            logger.warning("DB035", new Object[] { repo.getLastSql() });
            logger.logStackTrace("COMM001", sqle);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
                ExceptionSeverity.WARNING, sqle);

        } finally
        {
            // A failure while closing the statement is only logged at info level. Closing the
            // connection still happens after it.
            try
            {
                logger.logInfoMsg("Trying to close statement in getRuleVarLinks ");
                stmt.close();
            } catch (Exception ex)
            {
                logger.logInfoMsg("Error closing statement in getRuleVarLinks ");
            }

            connMgr.closeConnection(conn);
            logger.exiting();
        }

        // links is assigned only when the select and the sort succeed. Every other path leaves
        // through the thrown DatabaseException.
        return links;
    }

    /**
     * Returns an array of variable beans for the specified rule element. Returns an empty
     * array if the rule contains no prerequisite variables.
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @return  array (possibly empty) of <code>VariableBean</code> instances
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if exception due to invalid data is encountered
     */
    public VariableBean[] getVarsInRule(int ruleId)
        throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        try
        {
            // First get the var-ids of all the variables linked to this
            // rule
            RuleVariableLinkBean[] links = getRuleVarLinks(ruleId, 0);

            ArrayList variableList = new ArrayList();
            VariableBeansCache vcache = DBVariables.getVariablesCache(poolName);

            for (int i = 0; i < links.length; i++)
            {
                // The cache state is checked per link, the same way as in getMacrosInRule.
                if (vcache != null && vcache.isEnabled(poolName))
                {
                    VariableBean varBean = (VariableBean)
                        vcache.getBeanById(links[i].getVariableID());
                    if (varBean != null)
                    {
                        // The hide flag belongs to the rule-variable link, not to the variable. It
                        // is copied onto each returned variable bean so callers see the per-rule
                        // setting.
                        varBean.setHideVar(links[i].isHideVar());
                        variableList.add(varBean);
                    } else
                    {
                        // link invalid, clean-up
                        deleteVarFromRule(ruleId, links[i].getVariableID());
                    }
                } else
                {
                    DBVariables var = new DBVariables(poolName);

                    try
                    {
                        VariableBean varBean = var.getVarForBrowsing(links[i].getVariableID());
                        varBean.setHideVar(links[i].isHideVar());
                        if (varBean != null)
                        {
                            variableList.add(varBean);
                        } else
                        {
                            // link invalid, clean-up
                            deleteVarFromRule(ruleId, links[i].getVariableID());
                        }
                    } catch (DatabaseException de)
                    {
                        // only a missing variable row (DataException) leaves the link dangling
                        if (!(de.getDetail().getCause() instanceof DataException))
                            throw de;
                        deleteVarFromRule(ruleId, links[i].getVariableID());
                    }
                }
            }
            return (VariableBean[]) variableList.toArray(new VariableBean[0]);
        } finally
        {
            logger.exiting();
        }
    }

    /**
     * Adds a variable link for a rule element in <i>HBRRulesVarLink</i> table
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @param variableId
     *        unique id of the variable element
     * @param varOrder
     *        sequence position (order) of the variable as prerequisite in this rule
     * @param hideVar
     *        whether the variable should be hidden from user as input step some procedure
     *        which uses this rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     */
    public void addVarToRule(int ruleId, int variableId, int varOrder, boolean hideVar)
        throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        Connection conn = null;
        PreparedStatement stmt = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            try
            {
                stmt = repo.prepareInsert(conn, "HBRRulesVarLink", 
                        DBRuleVarLink.Columns);
                // varOrder and hideVar are stored on the link row. getRuleVarLinks later sorts by
                // this order and getVarsInRule copies the hide flag from it.
                DBRuleVarLink newLink = new DBRuleVarLink(poolName, ruleId, variableId,
                varOrder, hideVar);
                newLink.updateDB(stmt, 1);
                // The cache receives a new bean built from the stored link values, and only after
                // updateDB has returned without an exception.
                RuleVarLinkCache cache = getVarCache(poolName);
                if (cache != null && cache.isEnabled(poolName))
                {
                    cache.linkAdded(new RuleVariableLinkBean(
                        newLink.getRuleID(), newLink.getVariableID(),
                            newLink.getVarOrder(), newLink.isHideVar()));
                }
            } finally
            {
                if (stmt != null)
                    stmt.close();
                connMgr.closeConnection(conn);            
            }
        } catch (SQLException sqle)
        {
            logger.warning("DB035", new Object[] { repo.getLastSql() });
            logger.logStackTrace("COMM001", sqle);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() },
                ExceptionSeverity.WARNING, sqle);
        } finally
        {
            logger.exiting();
        }
    }

    /**
     * Deletes a variable link from the <i>HBRRulesVarLink</i> table for a rule element. This
     * results in detaching the variable from the rule.
     * <p>
     * @param ruleId
     *        unique id of the rule element
     * @param variableId
     *        unique id of the variable element
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public void deleteVarFromRule(int ruleId, int variableId)
        throws ConnectionException, DatabaseException
    {
        logger.entering();
        Sql whereClause = new Sql(200);
        whereClause.append(" where ");
        whereClause.appendEqual("RuleID", ruleId);
        // A variableId of 0 or less removes every variable link of the rule. getVarsInRule always
        // passes the id taken from an existing link.
        if (variableId > 0)
        {
            whereClause.append(" and ");
            whereClause.appendEqual("VariableID", variableId);
        }

        Connection conn = null;
        conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            try
            {
                // The cache is changed only if the delete removed at least one row, and with the
                // same variableId scope as the delete.
                if (0 != repo.delete(conn, "HBRRulesVarLink", 
                        whereClause))
                {
                    RuleVarLinkCache pvcache = getVarCache(poolName);
                    if (pvcache != null && pvcache.isEnabled(poolName))
                    {
                        pvcache.linkDeleted(ruleId, variableId);
                    }
                }
            } finally
            {
                connMgr.closeConnection(conn);
            }
        } catch (Exception e)
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
            throw new DatabaseException("DB035",
                new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        } finally
        {
            logger.exiting();
        }
    }

    /***
     * Delete a rule only. Assumes that all the required privileges have
     * been checked.
     * @param id
     * The unique id of the rule element.
     * @exception ConnectionException
     * if could not get database connection
     * @exception <code>DatabaseException<code>
     *  is throws if there is any problem deleting the db records
     */
    public void deleteRule(int id)
        throws ConnectionException, DatabaseException
    {
        // Only the rule itself is removed here. Links and local variables are handled elsewhere,
        // for example in deleteRuleAndLocalVars.
        DBUtil.deleteBean(this, id);

    }

    /**
     * Deletes a rule element having specified id from the repository. Also deletes
     * any variables local to the rule.
     * <p>
     * @param id
     *        unique id of the rule element
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     */
    public void deleteRuleAndLocalVars(int id)
        throws DatabaseException, ConnectionException, ConfigurationException
    {
        // Delete the rule
        deleteRule(id);

        // Delete any prerequisites (variables) local to the rule
        DBVariables varObj = new DBVariables(poolName);
        // The rule is deleted before its local variables are looked up. If deleteRule throws, the
        // variables are left untouched.
        VariableBean[] vbeans = varObj.getVariablesInRule(id);
        // With no local variables, nothing further is deleted and the variable cache is not
        // touched.
        if (vbeans.length > 0)
        {
            // Rows are removed from HBRVariables first. Cache entries are evicted one id at a time
            // only afterwards, so the cache never drops a variable that is still stored.
            DBUtil.deleteRepoObjs(poolName, connMgr, repo, "HBRVariables",
                vbeans);
            VariableBeansCache vcache = DBVariables.getVariablesCache(poolName);
            if (vcache != null && vcache.isEnabled(poolName))
            {
                for (int i = 0; i < vbeans.length; i++)
                {
                    vcache.beanDeleted(vbeans[i].getId());
                }
            }
        }
    }

    /**
     * Closes a rule element i.e. releases lock on the rule.
     * <p>
     * @param id
     *        the unique id of the rule element
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>RuleBean</code> instance for specified id does not exist
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public void closeRule(int id)
        throws DatabaseException, DataException, ConnectionException, ConfigurationException
    {
        DBUtil.closeBean(this, id);
    }

    /**
     * Returns the generic bean instance for the rule with the specified id. Returns a
     * <code>CoreBean</code> instance even though the actual returned object may be a
     * <code>RuleBean</code> instance. Use with caution.
     * @param id
     *        the unique id for the rule element whose bean is to be fetched
     * @return  the <code>CoreBean</code> instance for the specified rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>CoreBean</code> instance with specified id does not exist
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public CoreBean getRepoObj(int id)
        throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        return DBUtil.getRepoObj(this, id);
    }

    /**
     * Returns the generic bean instance for the rule with the specified id using the
     * specified connection to repository.
     * <p>
     * @param id
     *        the unique id of the rule element
     * @param conn
     *        <code>Connection</code> instance to be used for database access
     * @return   the <code>CoreBean</code> instance for the specified rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>CoreBean</code> instance with specified id does not exist
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public CoreBean getRepoObj(int id, Connection conn)
        throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        return DBUtil.getRepoObj(this, id, conn);
    }

    /**
     * Returns the generic bean instance for the rule with the specified name.
     * <p>
     * @param name
     *        name of rule whose bean is to be fetched
     * @return  the <code>CoreBean</code> instance for the specified rule
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>CoreBean</code> instance with specified name does not exist
     * @exception DatabaseException
     *            if a database exception is encountered
     */
    public CoreBean getRepoObj(String name)
        throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        return DBUtil.getRepoObj(this, name);
    }

    /**
     * Manually locks a rule element
     * <p>
     * @param id
     *        the unique id of the rule element
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>CoreBean</code> instance with specified id does not exist
     */
    public void lockRepoObj(int id)
        throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        DBUtil.lockBeanObj(this, id);
    }

    /**
     * Returns an array containing generic bean instances for all the sequence elements
     * (sessions) which use a specified rule.
     * <p>
     * @param ruleId
     *        the unique id of the rule element
     * @return  array (possibly empty) of <code>CoreBean</code> instances
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception DataException
     *            if <code>CoreBean</code> instance with specified id does not exist
     */
    public CoreBean[] findUsages(int ruleId)
        throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        ArrayList linkedSeqs = new ArrayList();
        try
        {
            // The cache path and the database path both return only sequences that still resolve.
            // A link whose sequence cannot be found is skipped silently, not deleted.
            RuleSeqLinkCache cache = getSeqCache(poolName);
            if (cache != null && cache.isEnabled(poolName))
            {
                // Get the links for the rule
                ArrayList links = cache.getRuleLinks(ruleId, null);
                int cnt = links.size();
                for (int i = 0; i < cnt; i++)
                {
                    DBRuleSeqLink dbrlink = (DBRuleSeqLink) links.get(i);
                    // Rule-sequence link entries can describe elements other than rules, so only
                    // entries flagged as rules are kept. The database path applies the same rule
                    // with IsRule = true.
                    if (dbrlink.isRule) // just to make sure
                    {
                        CoreBean seq = DBSequences.getSeqCache(poolName)
                            .getCoreBeanById(dbrlink.getSequenceID());
                        if (seq != null)
                        {
                            linkedSeqs.add(seq);
                        }
                    }
                }
            } else
            { // cache not available or disabled
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Sql whereClause = new Sql(500);
                whereClause.append(" where ");
                // The rule id is matched against the generic ElementID column of HBRRulesSeqLink.
                whereClause.appendEqual("ElementID", ruleId);
                whereClause.append(" and ");
                whereClause.appendEqual("IsRule", true);
                CoreBean seq;
                Statement stmt = null;
                try
                {
                    stmt = conn.createStatement();
                    ResultSet rs = repo.select(stmt, "HBRRulesSeqLink",
                    DBRuleSeqLink.Columns, whereClause);
                    while (rs.next())
                    {
                        // Column 2 is read as the sequence id. This depends on the order of
                        // DBRuleSeqLink.Columns passed to the select.
                        int seqId = rs.getInt(2);

                        DBSequences dbSeq = new DBSequences(poolName);
                        // The sequence is loaded on the same connection that is serving the open
                        // result set, so no second connection is taken from the pool for each row.
                        seq = dbSeq.getRepoObj(seqId, conn);
                        if (seq != null)
                        {
                            linkedSeqs.add(seq);
                        }
                    }
                } finally
                {
                    if (stmt != null)
                        stmt.close();
                    connMgr.closeConnection(conn);
                }
            }
        } catch (SQLException sqle)
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", sqle);
            throw new DatabaseException("DB035",
                new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, sqle);
        }

        logger.exiting();

        return (CoreBean[]) linkedSeqs.toArray(new CoreBean[0]);
    }

    /**
     * Builds an expression corresponding to collective where-clause for queries on prompts
     * table (<i>HBRUserVarPpt</i>) using specified values for columns SEQ_ID, SEQ_IDX,
     * USER_ID, RULE_ID and VAR_ID. Only the parameters holding usable values are added to
     * the filter, all others are ignored.
     * <p>
     * @param userId
     *        user id string (null or "0" if not to be used)
     * @param seqId
     *        SEQ_ID column value for the sequence (session) (-ve if not to be used)
     * @param seqIndex
     *        SEQ_IDX column value for the index position (null if not to be used)
     * @param ruleId
     *        RULE_ID column value for the rule element (-ve if not to be used)
     * @param varId
     *        VAR_ID column value for the variable element (-ve if not to be used)
     * @return  <code>Sql</code> instance with desired filter expression
     */
    private Sql getUserVariablePromptFilter(
        String userId, int seqId, String seqIndex, int ruleId, int varId)
    {
        // Each parameter adds a condition only when it holds a usable value. If none do, the
        // filter is empty and the query or delete covers the whole HBRUserVarPpt table.
        Sql filter = new Sql(1000);
        boolean whereUsed = false;

        // Input processing for various parameters
        if (userId != null && !userId.equals("0"))
        {
            filter.append(" where ");
            filter.appendEqual("UserID", userId, false);
            whereUsed = true;
        }

        // For seqId, zero counts as a real value (>= 0). ruleId and varId need to be strictly
        // positive. For example, seqId 0 filters on SequenceID = 0, while ruleId 0 is ignored.
        if (seqId >= 0)
        {
            if (whereUsed)
            {
                filter.append(" and ");
            } else
            {
                filter.append(" where ");
                whereUsed = true;
            }
            filter.appendEqual("SequenceID", seqId);
        }

        // A null, empty or single-space index is treated as not set. Any other value, including
        // other whitespace, is matched exactly.
        if (seqIndex != null && seqIndex.length() > 0 && !seqIndex.equals(" "))
        {
            if (whereUsed)
            {
                filter.append(" and ");
            } else
            {
                filter.append(" where ");
                whereUsed = true;
            }
            filter.appendEqual("SequenceIndex", seqIndex, false);
        }

        if (ruleId > 0)
        {
            if (whereUsed)
            {
                filter.append(" and ");
            } else
            {
                filter.append(" where ");
                whereUsed = true;
            }
            filter.appendEqual("RuleID", ruleId);
        }

        if (varId > 0)
        {
            if (whereUsed)
            {
                filter.append(" and ");
            } else
            {
                filter.append(" where ");
                whereUsed = true;
            }
            filter.appendEqual("VariableID", varId);
        }

        // Worked example: userId "0", seqId 3, seqIndex " ", ruleId 5, varId -1 gives conditions
        // only on SequenceID = 3 and RuleID = 5, joined by "and".
        return filter;
    }

    /**
     * Returns an array of user variable prompt beans, given user id and some filter
     * parameters.
     * <p>
     * @param userId
     *        user id string (Null values not to be used)
     * @param seqId
     *        SEQ_ID column value for the sequence (session) (-ve if not to be used)
     * @param seqIndex
     *        SEQ_IDX column value for the index position (null if not to be used)
     * @param ruleId
     *        RULE_ID column value for the rule element (-ve if not to be used)
     * @param varId
     *        VAR_ID column value for the variable element (-ve if not to be used)
     * @return  array (possibly empty) of <code>DBUserVariablePrompt</code> instances
     *          containing data for the rows matching specified parameters
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     */
    public DBUserVariablePrompt[] getUserVariablePrompt(
        String userId, int seqId, String seqIndex, int ruleId, int varId)
        throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        ArrayList dbPromptList = new ArrayList();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);

        // Form the filter for query
        Sql whereClause = getUserVariablePromptFilter(userId, seqId, seqIndex, ruleId, varId);
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            ResultSet rs = repo.select(stmt, "HBRUserVarPpt",
            DBUserVariablePrompt.Columns, whereClause);
            try
            {
                while (rs.next())
                {
                    // The result holds the row objects themselves, each filled by readDB from
                    // column 1, not separate beans.
                    DBUserVariablePrompt dbvar = new DBUserVariablePrompt(poolName);
                    dbvar.readDB(rs, 1);
                    dbPromptList.add(dbvar);
                }
            } finally
            {

            }
        } catch (Exception e)
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
            throw new DatabaseException("DB035",
                new Object[] { repo.getLastSql() },
                    ExceptionSeverity.WARNING, e);
        } finally
        {
            try
            {
                logger.logInfoMsg("Trying to close statement in getUserVariablePrompt ");
                stmt.close();
            } catch (Exception ex)
            {
                logger.logInfoMsg("Error clsoing statement in getUserVariablePrompt ");
            }

            connMgr.closeConnection(conn);
        }

        logger.exiting();
        return ((DBUserVariablePrompt[]) (dbPromptList.toArray(new DBUserVariablePrompt[0])));
    }

    /**
     * Adds record in table <i>HBRUserVarPpt</i> for an (prompt) entry recorded by a user in
     * a sequence (session) during input steps.
     * <p>
     * @param userId
     *        user id string (Null values not to be used)
     * @param seqId
     *        SEQ_ID column value for the sequence (session)
     * @param seqIndex
     *        SEQ_IDX column value for the index position
     * @param ruleId
     *        RULE_ID column value for the rule element
     * @param varId
     *        VAR_ID column value for the variable element
     * @param promptValue
     *        <code>String</code> value for prompt
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DataException
     *            if an entry with specified id already exists
     * @exception DatabaseException
     *            if a database exception is encountered (other than for existing id)
     */
    public void addUserVariablePrompt(String userId, int seqId, String seqIndex, int ruleId,
    int varId, String promptValue)
        throws ConfigurationException, ConnectionException, DataException, DatabaseException
    {
        logger.entering();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        PreparedStatement stmt = null;
        try
        {
            try
            {
                stmt = repo.prepareInsert(conn, "HBRUserVarPpt", 
                    DBUserVariablePrompt.Columns);
                // Every key and the prompt text are written as given; nothing is filtered out,
                // unlike the query and delete methods.
                DBUserVariablePrompt dbvar = new DBUserVariablePrompt(poolName, userId, seqId,
                    seqIndex, ruleId, varId, promptValue);
                dbvar.updateDB(stmt, 1);
            } finally
            {
                if (stmt != null)
                    stmt.close();
                connMgr.closeConnection(conn);
            }
        } catch (SQLException sqle)
        {
            logger.info("DB111", new Object[] { 
                userId, new Integer(seqId), seqIndex, 
                new Integer(ruleId), new Integer(varId), promptValue });
        }
        logger.exiting();
    }

    /**
     * Deletes the specific (prompt) entry recorded by a user in a sequence (session) during
     * input steps.
     * <p>
     * @param userId
     *        user id string (Null values not to be used)
     * @param seqId
     *        SEQ_ID column value for the sequence (session) (-ve if not to be used)
     * @param seqIndex
     *        SEQ_IDX column value for the index position (null if not to be used)
     * @param ruleId
     *        RULE_ID column value for the rule element (-ve if not to be used)
     * @param varId
     *        VAR_ID column value for the variable element (-ve if not to be used)
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DatabaseException
     *            if a database exception is encountered (other than for existing id)
     */
    public void deleteUserVariablePrompt(String userId, int seqId, String seqIndex, int ruleId,
    int varId)
        throws ConnectionException, DatabaseException
    {
        logger.entering();
        // The delete uses the same filter as getUserVariablePrompt, so unused parameters widen the
        // delete. With every parameter unused, all prompt rows are removed.
        Sql whereClause = getUserVariablePromptFilter(userId, seqId, seqIndex, ruleId, varId);
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            try
            {
                repo.delete(conn, "HBRUserVarPpt", whereClause);
            } finally
            {
                connMgr.closeConnection(conn);
            }
        } catch (Exception e)
        {
            logger.info("DB035", new Object[] { repo.getLastSql() });
        }
        logger.exiting();
    }

    /**
     * Updates the specific (prompt) entry recorded by a user in a sequence (session) using
     * the specified text as new prompt.
     * <p>
     * @param userId
     *        user id string (Null values not to be used)
     * @param seqId
     *        SEQ_ID column value for the sequence (session)
     * @param seqIndex
     *        SEQ_IDX column value for the index position
     * @param ruleId
     *        RULE_ID column value for the rule element
     * @param varId
     *        VAR_ID column value for the variable element
     * @param promptValue
     *        <code>String</code> value for prompt
     * @exception ConfigurationException
     *            if exception is encountered while accessing repository configuration
     * @exception ConnectionException
     *            if unable to create repository connection
     * @exception DataException
     *            if an entry with specified id already exists
     * @exception DatabaseException
     *            if a database exception is encountered (other than for existing id)
     */
    public void updateUserVariablePrompt(String userId, int seqId, String seqIndex,
        int ruleId, int varId, String promptValue)
        throws ConfigurationException, ConnectionException, DataException, DatabaseException
    {
        logger.entering();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        // Unlike the shared prompt filter, the update always matches on all five keys, with no
        // value treated as unused.
        Sql whereClause = new Sql(1000);
        whereClause.append(" where ");
        whereClause.appendEqual("UserID", userId, false);
        whereClause.append(" and ");
        whereClause.appendEqual("SequenceID", seqId);
        whereClause.append(" and ");
        whereClause.appendEqual("SequenceIndex", seqIndex, false);
        whereClause.append(" and ");
        whereClause.appendEqual("RuleID", ruleId);
        whereClause.append(" and ");
        whereClause.appendEqual("VariableID", varId);
        PreparedStatement stmt = null;
        try
        {
            try
            {
                stmt = repo.prepareUpdate(
                    conn, 
                    "HBRUserVarPpt", 
                    DBUserVariablePrompt.Columns, 
                    0, 
                    whereClause);

                // The new row values are bound from parameter index 1, in
                // DBUserVariablePrompt.Columns order.
                DBUserVariablePrompt dbvar = new DBUserVariablePrompt(
                    poolName, userId, seqId, seqIndex, ruleId, varId, promptValue);
                dbvar.updateDB(stmt, 1);
            } finally
            {
                if (stmt != null)
                    stmt.close();
                connMgr.closeConnection(conn);
            }
        } catch (SQLException sqle)
        {
            logger.info("DB111", new Object[] { userId, new Integer(seqId),
                seqIndex, new Integer(ruleId), new Integer(varId), promptValue });
            return;
        } finally
        {
            logger.exiting();
        }
    }

    @Override
    public String getTableName()
    {
        // This table name is also the key under which getRulesCache looks up the rules cache. Both
        // must stay the same.
        return "HBRRules";
    }

    @Override
    public Object[] getTableColumns()
    {
        return DBRule.Columns;
    }

    @Override
    public Object[] getUpdateColumns()
    {
        return DBRule.UpdateColumns;
    }

    @Override
    public String getProcName()
    {
        return "AddRule";
    }

    @Override
    public RepoObjTypes getRepositoryObjectType()
    {
        return RepoObjTypes.Rules;
    }

    // Cache accessor methods
    public static RuleBeansCache getRulesCache(String aPoolName)
    {
        // Caches are looked up by pool and table name. Callers treat a null result, or a cache
        // disabled for the pool, as a reason to go to the database.
        return (RuleBeansCache) getCache(aPoolName, "HBRRules");
    }

    public static RuleSeqLinkCache getSeqCache(String aPoolName)
    {
        // The key is the HBRRulesSeqLink table, which findUsages also queries directly when this
        // cache is unavailable.
        return (RuleSeqLinkCache) getCache(aPoolName, "HBRRulesSeqLink");
    }

    public static RuleVarLinkCache getVarCache(String aPoolName)
    {
        // The key is the HBRRulesVarLink table, which the variable-link methods also read and
        // write directly.
        return (RuleVarLinkCache) getCache(aPoolName, "HBRRulesVarLink");
    }
}
