/*
 * Reads categories from HBR_CATEGORIES, either one by ID or all of them, and builds a DBCategory
 * for each row. Each method takes a pooled connection up front and returns it in a finally block
 * whether or not the query succeeds. Failures other than a missing category are logged with the
 * last SQL text and rethrown as DatabaseException.
 */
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
import java.sql.Statement;
import java.util.Vector;

//
// DBCategories
//
// Reads the information stored in the HBR_CATEGORIES table.
//

public class DBCategories extends DBTable
{
	private static final HBRLogger logger = HBRLogger.getLogger(DBCategories.class.getName());
	
	public DBCategories(String p_poolName) throws ConfigurationException
	{
		super(p_poolName);
	}

	public DBCategories() throws ConfigurationException
	{
		super(ConfigurationManager.getDefaultPoolName());
	}

	/**
	 * Looks up one category by ID through a prepared " where ID = ?" bound with addGuidToPS. With
	 * no matching row it logs and throws DataException DB023, which the handler below passes
	 * through unwrapped. With several matches only the first is read.
	 */
	public DBCategory getCategory(String p_Id)
			throws
				ConnectionException,
				ConfigurationException,
				DataException,
				DatabaseException
	{
		logger.entering();

	    // Get a connection
	    Connection con = connMgr.getFreeConnectionFromPool(poolName);
	    
	    ResultSet rs = null;
		PreparedStatement stmt = null;
		
		DBCategory res ;

			
		Sql whereClause = new Sql(200);
		whereClause.append(" where ");
		whereClause.appendEqualArg(DBCategory.COLUMN_ID);
		try
		{
			try
			{
		    stmt = repo.prepareSelect(con,
									  DBCategory.tableName,
									  DBCategory.Columns,
									  whereClause);
			addGuidToPS(stmt, p_Id);
			rs = stmt.executeQuery();
				if ( rs.next() )
				{
					res = new DBCategory(poolName);
					res.readDB(rs,1);

				}
				else
				{
					logger.warning("DB023",new Object[]{p_Id});
					logger.exiting();
					// Raised before the finally block runs, so the statement and connection are
					// still released on the not-found path.
					throw new DataException("DB023",new Object[]{p_Id});
				}
			}
			finally
			{
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(con);
			}

	  	}
	   	catch (DataException dex)
	  	{
			throw dex;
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

		return res;
	}

	/**
	 * Returns every row as a DBCategory, or an empty array when the table has none. No where
	 * clause is passed and nothing needs binding, so a plain Statement is used instead of a
	 * prepared one.
	 */
	public DBCategory[] getAllCategories()
		throws	ConnectionException,
				DatabaseException,
				ConfigurationException
	{
		logger.entering();

	    // Get a connection
	    Connection con = connMgr.getFreeConnectionFromPool(poolName);
	    
	    ResultSet rs = null;
		Statement stmt = null;
		
		DBCategory res;

	  	Vector result = new Vector();

		try
		{
			try
			{
		    stmt = con.createStatement();
			rs = repo.select(stmt, DBCategory.tableName,	DBCategory.Columns , null);
				while ( rs.next() )
				{
					res = new DBCategory(poolName);
					res.readDB(rs,1);
					result.addElement(res);
				}
			}
			finally
			{
				// Closing the statement also closes its open result set, as JDBC defines, so the
				// ResultSet needs no separate close here.
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(con);
			}

	  	}
	   	catch (Exception ex)
	  	{
			logger.warningStackExit("DB035",new Object[]{repo.getLastSql()},"COMM001",ex);
			throw new DatabaseException("DB035",
										new Object[]{repo.getLastSql()},
										ExceptionSeverity.WARNING,
										ex);
	  	}
	  	logger.exiting();

		return (DBCategory[])result.toArray(new DBCategory[0]);
	}
}
