package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Reads allocation rows from HBR_ALLOCCATEG through the pool named at construction. The
 * no-argument constructor uses the configured default pool.
 */
public class DBAllocCategories extends DBTable
{
	private static final HBRLogger logger = HBRLogger.getLogger(DBAllocCategories.class.getName());

	public DBAllocCategories(String p_poolName) throws ConfigurationException
	{
		super(p_poolName);
	}
	
	public DBAllocCategories() throws ConfigurationException
	{
		super(ConfigurationManager.getDefaultPoolName());
	}


	/**
	 * Gets the Allocation Categories for a Category.
	 * If none exist returns an empty array.
	 *
	 * @param p_categID The Category ID.
	 * @return an array of OldGenRepositoryObjects (DBAllocCategory).
	 */
	public DBAllocCategory[] getAllocCategories(String p_categID)
			throws ConnectionException,
			ConfigurationException,
			DataException,
			DatabaseException
	{
		// Returns every row for the category id, as an empty array when nothing matches. Any
		// failure, including one while reading a row, is logged with the last SQL and rethrown as
		// a DB035 DatabaseException.
		logger.entering();

	    // Get a connection
	    Connection con = connMgr.getFreeConnectionFromPool(poolName);
	    
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
		Sql whereClause = new Sql(200);
		whereClause.append(" where ");
		whereClause.appendEqualArg(DBAllocCategory.COLUMN_ID);
		
		DBAllocCategory res  = null;
		Vector result = new Vector();		

		try
		{
			try
			{
		    stmt = repo.prepareSelect(con,
										DBAllocCategory.tableName,
										DBAllocCategory.Columns,
										whereClause);
			// Binds the category id to the single where-clause parameter.
			addGuidToPS(stmt,p_categID);
			rs = stmt.executeQuery();

				while ( rs.next() )
				{
					res = new DBAllocCategory(poolName);
					// Reading from column 1 relies on Columns listing CATEGID before ALLOCID, the
					// order readDB consumes them in.
					res.readDB(rs,1);
					result.addElement(res);
				}
			}
			finally
			{
				// This runs whether or not preparing, running or reading fails, so the connection
				// returns to the pool before any exception is wrapped below.
				if (stmt != null)
				{
					stmt.close();
				}
				connMgr.closeConnection(con);
			}

	  	}
	   	catch (Exception ex)
	  	{
			logger.warning("DB035",new Object[]{repo.getLastSql()});
			logger.logStackTrace("COMM001",ex);
			logger.exiting();
			throw new DatabaseException("DB035",
										new Object[]{repo.getLastSql()},
										ExceptionSeverity.WARNING,
										ex);
	  	}
	  	logger.exiting();

		return (DBAllocCategory[])result.toArray(new DBAllocCategory[0]);
	}
}
