package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.cache.impl.MacroVariableLinkCache;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Data access for the HBRVariables table. When this pool's variable cache is present and enabled,
 * lookups are answered from it and the database is not queried.
 */
public class DBVariables extends DBTable
{
    static final long serialVersionUID = 7251175428421078238L;

    /**
     * Constructor for the generic default database connection
     * @throws DatabaseException Database exception
     * @throws ConfigurationException Database exception
     * @throws ConnectionException Database exception
     */
    public DBVariables() throws ConfigurationException, DatabaseException, ConnectionException
    {
        this(ConfigurationManager.getDefaultPoolName());
    }

    /**
     * Constructor for the specified database connection
     *
     * @param poolName Name of the database pool
     * @throws ConfigurationException Exception
     * @throws DatabaseException      Database exception
     * @throws ConnectionException    Connection exception
     */
    public DBVariables(String poolName) throws ConfigurationException, DatabaseException, ConnectionException
    {
        super(poolName);

        // Registers the variable cache for this pool so getCache() below returns it; every lookup
        // still checks it for null and isEnabled before using it.
        addCache(VariableBeansCache.getCache(poolName));
    }

    /**
     * Gets all the CoreBeans with the restrictions specified by the filter
     *
     * @param filter filter for the beans
     * @return Array of all variable beans in the repository
     * @throws ConfigurationException Database exception
     * @throws ConnectionException    Connection exception
     * @throws DatabaseException      Database exception
     */
    public CoreBean[] getVariables(FilterBean filter) throws ConfigurationException, ConnectionException, DatabaseException
    {
      return DBUtil.getCoreBeans(this, filter);
    }

    /**
     * Gets the Variable for editing. The bean has all the variables with all
     * their fields. It also locks the variable So that no one else can edit the
     * variable.
     * @param id variable id of the variable to be retrieved
     * @param forceUnlock whether to take edit access even if another user has the variable locked or open for editing
     * @return VariableBean - the variable to be retrieved
     * @throws NotEditableException Database Exception
     * @throws DatabaseException Database Exception
     * @throws DataException Database Exception
     * @throws ConfigurationException Database Exception
     * @throws ConnectionException Database Exception
     */

    public VariableBean getVarForEditing(int id, boolean forceUnlock)
            throws ConfigurationException, ConnectionException, DataException,
            DatabaseException, NotEditableException
    {
        return (VariableBean) DBUtil.getBeanForEditing(this,
                DBVariableEdit.class, id, forceUnlock);
    }

    /**
     * Get the Variable for browsing. The bean has all the variables with all
     * their values.
     * @param id variable id of the variable to be retrieved
     * @return VariableBean - the variable to be retrieved
     * @throws ConnectionException Connection exception
     * @throws ConfigurationException Configuration exception
     * @throws DataException Database exception
     * @throws DatabaseException Database exception
     */
    public VariableBean getVarForBrowsing(int id) throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        return (VariableBean) DBUtil.getBeanForBrowsing(this, DBVariable.class, id);
    }

    /**
     * Create and get a Variable with default values
     *
     * @param  newName the name of the variable
     * @param  newValue the value of the variable
     * @return VariableBean - the variable to be created
     * @throws ConfigurationException Connection exception
     * @throws ConnectionException Connection exception
     * @throws DatabaseException Database exception
     * @throws DataException Database exception
     * @throws ObjectExistsException Database exception
     */
    public VariableBean createEmptyVar(String newName, String newValue) throws ConnectionException, ConfigurationException, DatabaseException, DataException, ObjectExistsException
    {
        // The text passed as newValue is stored as the variable's value, not as a description; the
        // name is applied by DBUtil.createEmptyBean.
        DBVariableEdit newVar = new DBVariableEdit(poolName);
        newVar.setValue(newValue);
        return (VariableBean) DBUtil.createEmptyBean(this, newVar, newName);
    }
    
    /**
     * Gets the variables in a rule.
     * @param ruleID - rule id of the rule
     * @return VariableBean[] - the variables in the rule
     * @throws ConfigurationException Configuration exception
     * @throws ConnectionException Connection exception
     * @throws DatabaseException Configuration exception
     */
    public VariableBean[] getVariablesInRule(int ruleID) throws ConfigurationException, ConnectionException, DatabaseException
    {
        logger.entering();
        // A cached result is returned as the cache gives it; the sort at the end applies only to
        // rows read from the database.
        VariableBeansCache cache = (VariableBeansCache) getCache();
        if (cache != null && cache.isEnabled(poolName))
        {
            logger.exiting();
            return cache.getVariablesInRule(ruleID);
        }

        // The pooled connection is returned in the finally block on every path, including
        // failures.
        Connection conn = this.connMgr.getFreeConnectionFromPool(poolName);
        Sql sqlStr = new Sql(1000);
        // Selects every variable scoped to this rule id; a rule with no variables gives an empty
        // array, never null.
        sqlStr.append(" where ");
        sqlStr.appendEqual("RuleID", ruleID);
        Statement stmt = null;
        Vector retVec = new Vector();
        try
        {
            stmt = conn.createStatement();

            ResultSet result = this.repo.select(stmt, "HBRVariables", DBVariable.Columns, sqlStr);
            try
            {
                while (result.next())
                {
                    DBVariable currVar = new DBVariable(poolName);
                    // Columns are read from index 1 in the order of DBVariable.Columns used in the
                    // select above.
                    currVar.readDB(result, 1);
                    retVec.addElement(currVar.getVarBean());
                }
            } catch (Exception sqle)
            {
                throw sqle;
            }
        } catch (Exception e)
        {
            // Any failure, including errors while mapping rows, is logged and rethrown as
            // DatabaseException DB035 carrying the last SQL text.
            logger.warningStackExit("DB035", new Object[]{this.repo.getLastSql()}, "COMM001", e);
            throw new DatabaseException("DB035", new Object[]{this.repo.getLastSql()}, ExceptionSeverity.WARNING, e);
        } finally
        {
            try
            {
                logger.logInfoMsg("Trying to close statement in getVariablesInRule");
                // stmt is still null if createStatement failed; the exception that follows is
                // caught and only logged, so the connection is still returned below.
                stmt.close();
            } catch (Exception e)
            {
                logger.logInfoMsg("$$$ Error closing statement in getVariablesInRule ");
            }
            this.connMgr.closeConnection(conn);
        }
        logger.exiting();

        // Sorts by the beans' natural order, so VariableBean has to stay Comparable.
        Collections.sort(retVec);
        return (VariableBean[]) retVec.toArray(new VariableBean[0]);
    }

    /**
     * This routine is for updating the variables - changing the parameters -
     * It is only allowed for locked variables.
     * @param id variable id of the variable to be updated
     * @param updateVar - the variable with the changed parameters
     * @throws ConnectionException Connection exception
     * @throws DatabaseException           Database exception
     */
    public void updateVariable(int id, VariableBean updateVar) throws ConnectionException, DatabaseException
    {
        DBUtil.updateBean(this, id, DBVariable.class, updateVar);
    }

    /**
     * adds a variable to the repository - specifying all the parameters
     *
     * @param addVarBean variable with the parameters set to appropriate values
     * @throws ConnectionException Connection exception
     * @throws DatabaseException Configuration exception
     * @throws ObjectExistsException Consistency Exception
     * @throws ConfigurationException Connection exception
     * @throws DataException Configuration exception
     */
    public void addVariable(VariableBean addVarBean) throws ConnectionException, DatabaseException, ObjectExistsException, DataException, ConfigurationException
    {
        logger.entering();
        try
        {
            VariableBeansCache cache = (VariableBeansCache) getCache();
            if (cache != null && cache.isEnabled(poolName))
            {
                // The cache lookup uses the upper-cased name, while the database check gets the
                // name as entered. Either way a clash with the same rule id raises
                // ObjectExistsException DB085 before anything is written.
                if (cache.getCoreBean(addVarBean.getUpperName(), addVarBean.getRuleID()) != null)
                {
                    throw new ObjectExistsException("DB085", new Object[]{addVarBean.getName()});
                }
            } else if (DBUtil.varExists(poolName, connMgr, repo, "HBRVariables", addVarBean.getName(), addVarBean.getRuleID()))
            {
                throw new ObjectExistsException("DB085", new Object[]{addVarBean.getName()});
            }

            DBVariable newObj = new DBVariable(poolName, addVarBean);

            DBUtil.addBean(this, newObj, false);
        } finally
        {
            // Runs on every path, including the duplicate exceptions above, so entry and exit
            // logging stay paired.
            logger.exiting();
        }
    }

    /**
     * Deletes the variable - ensures that the user has permissions and is locked
     * @param id variable id of the variable to be deleted
     * @throws ConnectionException Connection exception
     * @throws DatabaseException           Database exception
     */
    public void deleteVar(int id) throws ConnectionException, DatabaseException
    {
        DBUtil.deleteBean(this, id);
    }

    /**
     * Close the variable from editing.
     *
     * @param id variable id of the variable to be closed
     * @throws DataException Data exception
     * @throws ConfigurationException Data exception
     * @throws DatabaseException           Database exception
     * @throws ConnectionException           Connection exception
     */
    public void closeVar(int id) throws DatabaseException, ConnectionException, ConfigurationException, DataException
    {
        DBUtil.closeBean(this, id);
    }

    /**
     * Get the CoreBean for a variable object that has already been locked
     * (used for the VMT like actions for which the variables are aleady locked
     * in the VMT Project).
     * This is not used to lock the variable
     * Just uses a connection to get the bean. Does not close the bean as
     * it has already been locked. Just does a read from the DB for the
     * variable
     * @param id variable id of the variable to be retrieved
     * @return CoreBean repository object corresponding to the id passed in
     * @throws ConnectionException Connection exception
     * @throws ConfigurationException Configuration exception
     * @throws DataException Consistency exception
     * @throws DatabaseException Database exception
     */
    public CoreBean getRepoObj(int id) throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        return DBUtil.getRepoObj(this, id);
    }

    /**
     * Get the Variable from the given name and rule ID
     *
     * @param name   Variable name
     * @param ruleID rule ID
     * @return Repository variable object matching these values
     * @exception DataException           Data exception
     * @throws ConnectionException Connection exception
     * @throws ConfigurationException Configuration exception
     * @throws DatabaseException Database exception
     */
    public CoreBean getRepoObj(String name, int ruleID) throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
        logger.entering();
        VariableBeansCache cache = (VariableBeansCache) getCache();

        // A name missing from an enabled cache is not retried against the database.
        if (cache != null && cache.isEnabled(poolName))
        {
            CoreBean aVar = cache.getCoreBean(name, ruleID);
            if (aVar != null)
            {
                logger.exiting();
                return aVar;
            }
            // The missing-name DataException DB083 is wrapped in DatabaseException DB035 here. On
            // the database path the DataException thrown below is caught and wrapped the same way,
            // so callers see one exception type from both paths.
            throw new DatabaseException("DB035", new Object[]{""}, ExceptionSeverity.WARNING,
                    new DataException("DB083", new Object[]{new String(name), new Integer(ruleID)})
            );
        }

        Connection conn = this.connMgr.getFreeConnectionFromPool(poolName);
        Sql sqlStr = new Sql(200);
        sqlStr.append(" where ");
        sqlStr.appendEqual("Name", name, true);
        sqlStr.append(" and ");
        sqlStr.appendEqual("RuleID", ruleID);
        Statement stmt = null;
        DBRepositoryObject repObj = new DBRepositoryObject(poolName);
        try
        {
            stmt = conn.createStatement();

            ResultSet result = this.repo.select(stmt, "HBRVariables", DBRepositoryObject.Columns, sqlStr);
            try
            {
                // Only the first matching row is read; name plus rule id is expected to identify a
                // single variable.
                if (!result.next())
                {
                    logger.warningExit("DB083", new Object[]{new String(name), new Integer(ruleID)});
                    throw new DataException("DB083", new Object[]{new String(name), new Integer(ruleID)});
                }
                repObj.readDB(result, 1);
            } catch (Exception sqle)
            {
                throw sqle;
            }
        } catch (Exception e)
        {
            logger.warningStackExit("DB035", new Object[]{this.repo.getLastSql()}, "COMM001", e);
            throw new DatabaseException("DB035", new Object[]{this.repo.getLastSql()}, ExceptionSeverity.WARNING, e);
        } finally
        {
            try
            {
                logger.logInfoMsg("Trying to close statement in getRepoObj");
                stmt.close();
            } catch (Exception e)
            {
                logger.logInfoMsg("$$$ Error closing statament in getRepoObj ");
            }
            this.connMgr.closeConnection(conn);
        }
        logger.exiting();
        // Built after the connection has been released, from the values repObj read above.
        return repObj.getCoreBean();
    }

    /**
     * Locks the repository object
     *
     * @param objectID The ID of the object
     * @throws ConnectionException Connection exception
     * @throws ConfigurationException Configuration exception
     * @throws DataException Consistency exception
     * @throws DatabaseException Database exception
     */
    public void lockRepoObj(int objectID) throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        DBUtil.lockBeanObj(this, objectID);
    }

    /**
     * Searches for rules and macros that contain the variable
     *
     * @param id id of the variable being searched for
     * @return CoreBean[] - rules and macros that contain the variable
     * @throws ConfigurationException Exception
     * @throws ConnectionException    Exception
     * @throws DatabaseException      Exception
     * @throws DataException          Exception
     */
    public CoreBean[] findUsages(int id) throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        // Rules come first, then macros. Each part is sorted on its own, and the combined array is
        // not sorted again.
        CoreBean[] rules = this.findUsagesInRules(id);
        CoreBean[] macros = this.findUsagesInMacros(id);

        Vector v = new Vector();
        if ((rules != null) && (rules.length > 0))
        {
            v.addAll(Arrays.asList(rules));
        }

        if ((macros != null) && (macros.length > 0))
        {
            v.addAll(Arrays.asList(macros));
        }

        // Gives an empty array, never null, when the variable is used nowhere.
        return (CoreBean[]) v.toArray(new CoreBean[]{});
    }


    /**
     * Searches for rules that contain the variable
     *
     * @param id id of the variable being searched for
     * @return CoreBean[] - rules that contain the variable
     * @throws ConfigurationException Configuration exception
     * @throws ConnectionException Connection exception
     * @throws DatabaseException Configuration exception
     * @throws DataException Consistency exception
     */
    public CoreBean[] findUsagesInRules(int id) throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        ArrayList blocks = new ArrayList();

        RuleVarLinkCache cache = DBRules.getVarCache(poolName);
        if (cache != null && cache.isEnabled(poolName))
        {
            // Links for this variable are mapped to rule beans through their ruleID field.
            ArrayList al = cache.getLinksByVariable(id, null);
            blocks = DBRules.getRulesCache(poolName).getCoreBeansByField(al, cache.getCachedClass(), "ruleID");
        } else
        {
            Connection conn = this.connMgr.getFreeConnectionFromPool(poolName);
            Sql sql = new Sql(500);
            sql.append(" where ");
            sql.appendEqual("VariableID", id);

            Statement stmt = null;

            try
            {
                stmt = conn.createStatement();

                ResultSet result = this.repo.select(stmt, "HBRRulesVarLink", DBRuleVarLink.Columns, sql);
                while (result.next())
                {
                    // Column 1 of a link row is taken as the rule id.
                    int blockId = result.getInt(1);

                    DBRules dbr = new DBRules(poolName);
                    // Passes the open connection to each rule lookup, so no further pool
                    // connection is taken per row.
                    blocks.add(dbr.getRepoObj(blockId, conn));
                }
            } catch (SQLException se)
            {
                // Only SQLException is wrapped as DB035 here; exceptions raised by
                // DBRules.getRepoObj pass through unchanged.
                logger.warningStackExit("DB035", new Object[]{repo.getLastSql()}, "COMM001", se);
                throw new DatabaseException("DB035", new Object[]{repo.getLastSql()}, ExceptionSeverity.WARNING, se);
            } finally
            {
                try
                {
                    logger.logInfoMsg("Trying to close statement in findUsagesInRules");
                    stmt.close();
                } catch (Exception ecm1)
                {
                    logger.logInfoMsg("$$$$ Error closing statement in findUsagesInRules ");
                }

                this.connMgr.closeConnection(conn);
            }
        }
        logger.exiting();

        // Applies to both the cached and the database branch.
        Collections.sort(blocks);
        return (CoreBean[]) blocks.toArray(new CoreBean[0]);
    }


    /**
     * Searches for macros that contain the variable
     *
     * @param id id of the variable being searched for
     * @return CoreBean[] - macros that contain the variable
     * @throws ConfigurationException Configuration exception
     * @throws ConnectionException Connection exception
     * @throws DatabaseException Configuration exception
     * @throws DataException Consistency exception
     */
    public CoreBean[] findUsagesInMacros(int id) throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        ArrayList blocks = new ArrayList();

        MacroVariableLinkCache cache = DBMacros.getVarCache(poolName);
        if (cache != null && cache.isEnabled(poolName))
        {
            ArrayList al = cache.getLinksByVariable(id, null);
            // Links for this variable are mapped to macro beans through their macroID field.
            blocks = DBMacros.getMacrosCache(poolName).getCoreBeansByField(al, cache.getCachedClass(), "macroID");
        } else
        {
            Connection conn = this.connMgr.getFreeConnectionFromPool(poolName);
            Sql sql = new Sql(500);
            sql.append(" where ");
            sql.appendEqual("VariableID", id);

            Statement stmt = null;

            try
            {
                stmt = conn.createStatement();

                ResultSet result = this.repo.select(stmt, "HBRMacroVarLink", DBMacroVarLink.Columns, sql);
                while (result.next())
                {
                    // Column 1 of a link row is taken as the macro id.
                    int blockId = result.getInt(1);

                    DBMacros dbr = new DBMacros(poolName);
                    // Passes the open connection to each macro lookup, so no further pool
                    // connection is taken per row.
                    blocks.add(dbr.getRepoObj(blockId, conn));
                }
            } catch (SQLException se)
            {
                // Only SQLException is wrapped as DB035 here; exceptions raised by
                // DBMacros.getRepoObj pass through unchanged.
                logger.warningStackExit("DB035", new Object[]{this.repo.getLastSql()}, "COMM001", se);
                throw new DatabaseException("DB035", new Object[]{this.repo.getLastSql()}, ExceptionSeverity.WARNING, se);
            } finally
            {
                try
                {
                    logger.logInfoMsg("Trying to close statement in findUsagesInMacros");
                    stmt.close();
                } catch (Exception ecm1)
                {
                    logger.logInfoMsg("$$$$ Error closing statement in findUsagesInMacros ");
                }

                this.connMgr.closeConnection(conn);
            }
        }
        logger.exiting();

        Collections.sort(blocks);
        return (CoreBean[]) blocks.toArray(new CoreBean[0]);
    }
    
	@Override
	public String getTableName() 
	{
		// Must match the "HBRVariables" literal used in the queries above and in
		// getVariablesCache.
		return "HBRVariables";
	}
	
	@Override
	public Object[] getTableColumns() 
	{
		return DBVariable.Columns;
	}
	
	@Override
	public Object[] getUpdateColumns() 
	{
		return DBVariable.UpdateColumns;
	}
	
	@Override
	public String getProcName() 
	{
		return "AddVariable";
	}
	
	@Override
	public RepoObjTypes getRepositoryObjectType()
	{
		return RepoObjTypes.Variables;
	}
	
	   /**
     * Constructs the logger object
     */
    private static final String CLASS_NAME = DBVariables.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * Get the cache for variables
    *
    * @param  poolName connection pool 
    * @return Cache for variables
    */
    public static VariableBeansCache getVariablesCache(String poolName)
    {
    	// Static lookup by pool and table name, for callers that hold no DBVariables instance.
    	return (VariableBeansCache) getCache(poolName, "HBRVariables");
    }    

}
