package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.db.ver40.beans.OVariableBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class is responsible for managing an array of Variable beans. It
 * supports the retrieval of one or more variable beans from the system
 * according to particular search parameters that are passed in.
 */
public class ODBVariables extends ODBTable
{
	private static final String CLASS_NAME = ODBVariables.class.getName();

	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Base constructor.
	 */
	public ODBVariables(String poolName)
		throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
	}

	/**
	 * Returns an array of Core beans that contain the core information about
	 * all Variables stored in the database.
	 * <p>
	 * 
	 * Variable are filtered out according to the filter passed in.
	 * 
	 * @param  filter the variable filter which is used to filter out variables.
	 * @return an array of core beans matching the filter.
	 */
	public OCoreBean[] getVariables(OFilterBean filter)
		throws ConfigurationException, ConnectionException, DatabaseException
	{
		// Only the base columns are selected, so the beans hold core information only, sorted by
		// name.
		return ODBUtil.getCoreBeans(
			poolName,
			connMgr,
			repo, 
			ODBVariable.tableName,
			ODBRepositoryObject.Columns,
			filter);
	}

	/**
	 * Returns the VariableBean for the Variable with the id, varID. This
	 * function is provided to allow the UI to load a variable for browsing.
	 * <p>
	 * 
	 * If a variable with given ID cannot be found, a DataException is thrown.
	 * 
	 * @param varID the ID of the variable to retrieve
	 * @return the variable with the given ID
	 */
	public OVariableBean getVarForBrowsing(int varID)
		throws ConnectionException, ConfigurationException, DataException, DatabaseException
	{
		logger.entering();
		Connection con = connMgr.getFreeConnectionFromPool(poolName);

		// Construct the select stmt.
		Sql selectStmt = new Sql(200);
		selectStmt.append(" where ");
		selectStmt.appendEqual("ID", varID);

		Statement query = null;
		ODBVariable variable = null;
		try
		{
			try
			{
				query = con.createStatement();
				// The full variable column set is selected because ODBVariable.readDB reads every
				// variable column in order.
				ResultSet result = repo.select(query, ODBVariable.tableName, ODBVariable.Columns, selectStmt);
				if (result.next())
				{
					// A new handler per row, since readDB fills the handler's own bean.
					variable = new ODBVariable(poolName);
					variable.readDB(result, 1);
				}
				else
				{
					logger.warningExit("DB031", new Object[] { new Integer(varID)});
					throw new DataException("DB031", new Object[] { new Integer(varID)});
				}
			}
			finally
			{
				if (query != null) query.close();
				connMgr.closeConnection(con);
			}
		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();
		// A missing row always throws above, so variable is set when this line is reached.
		return variable.getVarBean();
	}

	/**
	 * Returns an array containing beans of Variables in the rule with the given
	 * ruleID.
	 */
	public OVariableBean[] getVariablesInRule(int ruleID)
		throws ConfigurationException, ConnectionException, DatabaseException
	{
		logger.entering();

		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		Sql selectStmt = new Sql(1000);
		selectStmt.append(" where ");
		// Selects every variable of the rule. A rule with no variables yields an empty array, not
		// null.
		selectStmt.appendEqual(ODBVariable.RuleIDColumn, ruleID);

		Statement query = null;
		Vector variableBeans = new Vector();
		try
		{
			try
			{
				query = con.createStatement();
				ResultSet result = repo.select(query, ODBVariable.tableName, ODBVariable.Columns, selectStmt);
				// Construct and add a ODBVariable to variables array
				// for each record returned.
				while (result.next())
				{
					// Each row gets its own handler, so each bean in the result is a distinct
					// object.
					ODBVariable variable = new ODBVariable(poolName);
					variable.readDB(result, 1);
					variableBeans.addElement(variable.getVarBean());
				}
			}
			finally
			{
				if (query != null) query.close();
				connMgr.closeConnection(con);
			}
		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();
		return (OVariableBean[])variableBeans.toArray(new OVariableBean[0]);
	}

	/**
	 * Returns the CoreBean for the variable with the id, varID. This call
	 * checks database for the existence of the variable.
	 * <p>
	 * 
	 * If a variable with given ID cannot be found, a DataException is thrown.
	 * <p>
	 * 
	 * Use this method when accurate state of the variable is needed.
	 * 
	 * @param varID the ID of the variable to retrieve
	 * @return the variable with the given ID
	 */
	public OCoreBean getRepoObj(int varID)
		throws ConnectionException, ConfigurationException, DataException, DatabaseException
	{
		return ODBUtil.getRepoObj(
			poolName,
			connMgr,
			repo, 
			ODBVariable.tableName,
			varID, 
			RepoObjTypes.Variables);
	}
	/**
	 * Returns the CoreBean for the variable with the name, varName in the rule
	 * with ruleID, ruleID. This call checks database for the existence of the
	 * variable.
	 * <p>
	 * 
	 * If a variable with given name cannot be found in the rule, a
	 * DataException is thrown.
	 * 
	 * @param varName Variable name
	 * @param ruleID Rule ID
	 * @return the variable bean
	 */
	public OCoreBean getRepoObj(String varName, int ruleID)
		throws ConnectionException, ConfigurationException, DataException, DatabaseException
	{
		logger.entering();

		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		Sql selectStmt = new Sql(200);
		selectStmt.append(" where ");
		// Name and rule ID together match the unique key declared in ODBVariable, so at most one
		// row is expected.
		selectStmt.appendEqual("Name", varName, true);
		selectStmt.append(" and ");
		selectStmt.appendEqual(ODBVariable.RuleIDColumn, ruleID);

		Statement query = null;
		// Only base object columns are selected and read, so the returned bean has no
		// variable-specific fields.
		ODBRepositoryObject repoObj = new ODBRepositoryObject(poolName);
		try
		{
			try
			{
				query = con.createStatement();
				ResultSet result = 
					repo.select(
						query,
						ODBVariable.tableName,
						ODBRepositoryObject.Columns,
						selectStmt);
				if (result.next())
				{
					repoObj.readDB(result, 1);
				}
				else
				{
					logger.warningExit("DB083", new Object[] { new String(varName), new Integer(ruleID)});
					throw new DataException("DB083", new Object[] { new String(varName), new Integer(ruleID)});
				}
			}
			finally
			{
				if (query != null) query.close();
				connMgr.closeConnection(con);
			}
		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();
		return repoObj.getCoreBean();
	}
}
