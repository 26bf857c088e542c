/*
 * Shared JDBC helpers for the repository object handlers: listing core beans of a table with an
 * optional filter and ordering by name, fetching one object by ID or name, checking that a name
 * exists, clearing an object's edit lock, deleting every row, creating a Repository, and turning
 * filter beans and location dimensions into SQL fragments. Most methods take a connection from the
 * handler by pool name, run a select through the Repository, and read each row with
 * ODBRepositoryObject.readDB starting at column 1. They give the connection back in a finally
 * block. Failures are logged and rethrown as DatabaseException DB035, which carries the
 * repository's last SQL text. The getRepoObj overload that takes a Connection leaves opening and
 * closing that connection to its caller.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides database operations shared by the repository object
 * handlers.
 */
public class ODBUtil
{
	private static final String CLASS_NAME = ODBUtil.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
	/**
	 * Query the database to get Core beans for all objects in the given table.
	 * Returned beans are sorted based on their names.
	 */
	public static OCoreBean[] getCoreBeans(
		String poolName,
		HBRDBConnectionHandler connMgr,
		Repository repo,
		String tableName,
		DBColumn[] columns,
		OFilterBean theFilterBean)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		logger.entering();

		// The filter is built before a connection is taken, so a ConfigurationException from
		// ODBFilter leaves no pooled connection checked out.
		ODBFilter hlbrFilter = getDBFilter(poolName, theFilterBean);
		// This call sits outside the try, so a ConnectionException reaches the caller as it is and
		// is not wrapped as DB035.
		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		Statement query = null;
		ResultSet result = null;
		Vector coreBeanList = new Vector();
		try
		{
			try
			{
			query = con.createStatement();
			// When the filter produced SQL text, that text is the base of the query; otherwise an
			// empty Sql with capacity 200 is used. The name ordering is appended to whichever one
			// is chosen.
			Sql queryString = 
				((hlbrFilter != null) && (hlbrFilter.getStr() != null))
				? hlbrFilter.getStr()
				: new Sql(200);
			queryString.append(" order by ");
			queryString.append("Name");
			// The filter text and ordering go in as the trailing clause of the select. The columns
			// array must start with the ODBRepositoryObject layout, because readDB reads from
			// column 1 in that order.
			result = repo.select(query, tableName, columns, queryString);

				// copy core beans from result set to the bean list.
				while (result.next())
				{
					// Each row gets its own ODBRepositoryObject, so every bean added to the list
					// is a separate object.
					ODBRepositoryObject repoObj = new ODBRepositoryObject(poolName);
					repoObj.readDB(result, 1);
					coreBeanList.addElement(repoObj.getCoreBean());
				}
			}
			finally
			{
				// The statement is closed before the connection is returned; under JDBC, closing a
				// statement also closes its result set.
				if (query != null) query.close();
				connMgr.closeConnection(con);
			}
		}
		catch (Exception e)
		{
			// Every exception in the block is wrapped, including row reading and close failures.
			// The last SQL run by the repository goes in the message.
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();
		// When no row matches, the result is a zero-length array, not null.
		return (OCoreBean[])coreBeanList.toArray(new OCoreBean[0]);
	}

	/**
	 * Delete all rows in the given table in the database.
	 */
	public static void deleteAllRows(
		String poolName,
		HBRDBConnectionHandler connMgr,
		Repository repo,
		String tableName)
		throws ConnectionException, DatabaseException
	{
		// The connection is taken outside the try, so there is nothing to return if acquisition
		// fails.
		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		try
		{
			try
			{
				// A null condition is passed; which rows are removed is left to Repository.delete.
				repo.delete(con, tableName, null);
			}
			finally
			{
				connMgr.closeConnection(con);
			}
		}
		catch (Exception e) 
		{
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}
	}

	/**
	 * Query the database for repository object with given objID. If an object
	 * with the given objID cannot be found, a data exception is thrown.
	 */
	public static OCoreBean getRepoObj(
		String poolName,
		HBRDBConnectionHandler connMgr,
		Repository repo, 
		String tableName,
		int objID, 
		RepoObjTypes objectType)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		logger.entering();

		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		try
		{
			// Delegates to the Connection overload. The finally returns the connection to the pool
			// whether the lookup returns or throws.
			return getRepoObj(poolName, con, repo, tableName, objID, objectType);
		}
		finally
		{
			connMgr.closeConnection(con);
		}
	}

	/**
	 * Query the database for repository object with given objID. If an object
	 * with the given objID cannot be found, a data exception is thrown.
	 */
	public static OCoreBean getRepoObj(
		String poolName,
		Connection con,
		Repository repo, 
		String tableName,
		int objID, 
		RepoObjTypes objectType)
		throws DatabaseException, ConfigurationException
	{
		logger.entering();

		// Builds a where clause that matches the ID column to objID.
		Sql selectStmt = new Sql(200);
		selectStmt.append(" where ");
		selectStmt.appendEqual("ID", objID);
		Statement query = null;
		ODBRepositoryObject repoObj = new ODBRepositoryObject(poolName);
		try
		{
			try
			{
				query = con.createStatement();
				// Only the base repository columns are selected, so only core bean fields are
				// filled, even for tables with extra columns.
				ResultSet result = repo.select(query, tableName, ODBRepositoryObject.Columns, selectStmt);
				// Only the first matching row is read.
				if (result.next())
				{
					repoObj.readDB(result, 1);
				}
				else
				{
					logger.warningExit("DB044", new Object[] { objectType, new Integer(objID)});
					// This DataException is thrown inside the try, so the catch below wraps it,
					// and callers receive a DatabaseException DB035 with the DataException as its
					// cause.
					throw new DataException("DB044", new Object[] { objectType, new Integer(objID)});
				}
			}
			finally
			{
				// Only the statement is closed here; the connection belongs to the caller.
				if (query != null) query.close();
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
 
	/**
	 * Query the database for repository object with given name. If an object
	 * with the given name cannot be found, a data exception is thrown.
	 */
	public static OCoreBean getRepoObj(
		String poolName,
		HBRDBConnectionHandler connMgr,
		Repository repo,
		String tableName,
		String objectName,
		RepoObjTypes objectType)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		logger.entering();

		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		Sql selectStmt = new Sql(200);
		selectStmt.append(" where ");
		// Unlike the ID lookup, this overload takes and returns its own pooled connection.
		selectStmt.appendEqual("Name", objectName, true);

		Statement query = null;
		ODBRepositoryObject repoObj = new ODBRepositoryObject(poolName);
		try
		{
			try
			{
				query = con.createStatement();
				ResultSet result = 
					repo.select(query, tableName, ODBRepositoryObject.Columns, selectStmt);
				if (result.next())
				{
					repoObj.readDB(result, 1);
				}
				else
				{
					logger.warningExit("DB082", new Object[] { objectType, new String(objectName)});
					// As with the ID lookup, the catch below rewraps this as DB035.
					throw new DataException("DB082", new Object[] { objectType, new String(objectName) });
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

	/**
	 * Close the given repository object.
	 */
	public static void closeRepoObj(
		String poolName,
		HBRDBConnectionHandler connMgr,
		Repository repo,
		OCoreBean repoObj,
		String tableName)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		// When the bean is not open for editing, nothing is done and no connection is taken.
		if (repoObj.isOpenForEditing())
		{
			Connection con = connMgr.getFreeConnectionFromPool(poolName);

			Sql objectSelect = new Sql(200);
			objectSelect.append(" where ");
			objectSelect.appendEqual("ID", repoObj.getId());

			Statement query = null;

			try
			{
				try
				{
				// A scrollable, updatable statement lets the selected row be changed in place
				// through the result set.
				query =
					con.createStatement(
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				// Only the two lock columns are selected, for the row whose ID matches the bean.
				ResultSet objectResult =
					repo.select(
						query,
						tableName,
						new String[] {"OpenForEditingBy", "IsOpenForEditing"},
						objectSelect);
					// Positions the cursor on the matching row before the updates.
					objectResult.first();
					// Clears the lock by setting the editor to 0 and the flag to false; updateRow
					// then writes both values in one row update.
					objectResult.updateInt("OpenForEditingBy", 0);
					objectResult.updateBoolean("IsOpenForEditing", false);
					objectResult.updateRow();
				}
				finally
				{
					if (query != null) query.close();
					connMgr.closeConnection(con);
				}
			}
			catch (SQLException e)
			{
				// Only SQLException is caught here, so other exceptions reach the caller
				// unwrapped.
				logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
				throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
			}
		}
	}

	/**
	 * Checks whether an object with the given name is present in the database.
	 * <p>
	 * 
	 * @param  poolName connection pool name
	 * @param  connMgr Database connection handler
	 * @param  repo Repository 
	 * @param  tableName table to search in
	 * @param  repoObjName name of the object
	 */
	public static boolean repoObjExists(
		String poolName,
		HBRDBConnectionHandler connMgr,
		Repository repo,
		String tableName,
		String repoObjName)
		throws DatabaseException, ConnectionException
	{
		logger.entering();

		Connection con = connMgr.getFreeConnectionFromPool(poolName);
		Sql selectStmt = new Sql(200);
		selectStmt.append(" where ");
		// Matches on the Name column in the same way as the name-based getRepoObj.
		selectStmt.appendEqual("Name", repoObjName, true);
		Statement query = null;
		try
		{
			try
			{
				query = con.createStatement();
				ResultSet result = 
					repo.select(query, tableName, ODBRepositoryObject.Columns, selectStmt);
				// Any matching row counts as existing; the row's contents are not read.
				if (!result.next())
				{
					return false;
				}
				logger.exiting();
				return true;
			}
			finally
			{
				// The finally runs after the return value is chosen, so the statement and
				// connection are released on both the true and the false path.
				if (query != null) query.close();
				connMgr.closeConnection(con);
			}
		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}
	}

	/**
	 * Returns a repository object for the given repository type and connection
	 * properties. Repository object creation is delegated to the
	 * RepositoryManager.
	 */
	public static Repository getRepository(
		String poolName,
		Properties connProp)
		throws ConfigurationException
	{
		final String METHOD_NAME = "initTable()";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Repository repo = null;
		try
		{
			// Creating the repository is delegated. Any exception becomes a severe
			// ConfigurationException DB038 after it is logged with its stack trace.
			repo = RepositoryManager.createRepository(poolName, connProp);
		}
		catch (Exception e)
		{
			logger.severe(CLASS_NAME, METHOD_NAME, "DB038");
			logger.logStackTrace(CLASS_NAME, METHOD_NAME, "COMM001", e);
			logger.exiting(CLASS_NAME, METHOD_NAME);
			throw new ConfigurationException("DB038", null, ExceptionSeverity.SEVERE, e);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
		return repo;
	}

	/**
	 * Returns a ODBFilter which is the translated version of the input
	 * OFilterBean.
	 * 
	 * @param  filterBean Filter bean that needs to be translated.
	 */
	public static ODBFilter getDBFilter(String poolName, OFilterBean filterBean)
		throws ConfigurationException
	{
		// Always returns a non-null filter; a null filterBean gives a filter with no criteria set.
		ODBFilter hlbrFilter = new ODBFilter(poolName);
		if (filterBean == null)
		{
			return hlbrFilter;
		}

		String namePrefix = filterBean.getNamePrefix();
		// Null and empty strings both count as no criterion, so only non-empty values are copied.
		// The same rule applies to each text field below.
		if ((namePrefix != null) && (namePrefix.length() > 0))
		{
			hlbrFilter.setNamePrefix(namePrefix);
		}

		String nameSuffix = filterBean.getNameSuffix();
		if ((nameSuffix != null) && (nameSuffix.length() > 0))
		{
			hlbrFilter.setNameSuffix(nameSuffix);
		}

		String nameContains = filterBean.getNameContains();
		if ((nameContains != null) && (nameContains.length() > 0))
		{
			hlbrFilter.setNameContains(nameContains);
		}

		String nameEquals = filterBean.getNameEquals();
		if ((nameEquals != null) && (nameEquals.length() > 0))
		{
			hlbrFilter.setNameEquals(nameEquals);
		}

		String descPrefix = filterBean.getDescPrefix();
		if ((descPrefix != null) && (descPrefix.length() > 0))
		{
			hlbrFilter.setDescPrefix(descPrefix);
		}

		String descSuffix = filterBean.getDescSuffix();
		if ((descSuffix != null) && (descSuffix.length() > 0))
		{
			hlbrFilter.setDescSuffix(descSuffix);
		}

		String descContains = filterBean.getDescContains();
		if ((descContains != null) && (descContains.length() > 0))
		{
			hlbrFilter.setDescContains(descContains);
		}

		String descEquals = filterBean.getDescEquals();
		if ((descEquals != null) && (descEquals.length() > 0))
		{
			hlbrFilter.setDescEquals(descEquals);
		}

		// An int field of 0 counts as unset, so an ID of 0 cannot be used as a filter value.
		int modifiedBy = filterBean.getModifiedBy();
		if (modifiedBy != 0)
		{
			hlbrFilter.setModifiedBy(modifiedBy);
		}

		// A null timestamp leaves that date bound unset; each non-null bound below is copied as
		// given.
		Timestamp modifiedBefore = filterBean.getModifiedBefore();
		if (modifiedBefore != null)
		{
			hlbrFilter.setModifiedBefore(modifiedBefore);
		}

		Timestamp modifiedOnBefore = filterBean.getModifiedOnBefore();
		if (modifiedOnBefore != null)
		{
			hlbrFilter.setModifiedOnBefore(modifiedOnBefore);
		}

		Timestamp modifiedOn = filterBean.getModifiedOn();
		if (modifiedOn != null)
		{
			hlbrFilter.setModifiedOn(modifiedOn);
		}

		Timestamp modifiedAfter = filterBean.getModifiedAfter();
		if (modifiedAfter != null)
		{
			hlbrFilter.setModifiedAfter(modifiedAfter);
		}

		Timestamp modifiedOnAfter = filterBean.getModifiedOnAfter();
		if (modifiedOnAfter != null)
		{
			hlbrFilter.setModifiedOnAfter(modifiedOnAfter);
		}

		int lockedBy = filterBean.getLockedBy();
		if (lockedBy != 0)
		{
			hlbrFilter.setLockedBy(lockedBy);
		}

		// The locked flag is copied only when true, so false means no lock criterion, not
		// "unlocked only".
		boolean locked = filterBean.isLocked();
		if (locked)
		{
			hlbrFilter.setLocked(locked);
		}

		int owner = filterBean.getOwner();
		if (owner != 0)
		{
			hlbrFilter.setOwner(owner);
		}

		return hlbrFilter;
	}

	/**
	 * Builds a where clause that matches LevelN columns, where array index i maps to column
	 * Level(i+1). For {"East", "*", "", "Q1"}, only Level1 and Level4 are matched, joined by " and
	 * ". A null or empty array, or one with only skipped values, gives an empty Sql.
	 */
	public static Sql getLocationFilter(String poolName, String[] dimensions)
	{
		Sql locationFilter = new Sql(1000);
		// Tracks whether " where " has been written, so the first kept dimension opens the clause
		// and later ones are joined with " and ".
		boolean whereClause = false;
		if (dimensions != null)
		{
			for (int i = 0; i <dimensions.length; i++)
			{
				// A null, "*" or empty dimension is skipped, but it still uses up its level
				// number.
				if (dimensions[i] != null && !dimensions[i].equals("*")
					&& (dimensions[i].length() > 0))
				{
					if (whereClause)
					{
						locationFilter.append(" and ");
					}
					else
					{
						locationFilter.append(" where ");
						whereClause = true;
					}
					locationFilter.appendEqual("Level" + new Integer(i + 1).toString(), dimensions[i], false);
				}
			}
		}

		return locationFilter;
	}
}
