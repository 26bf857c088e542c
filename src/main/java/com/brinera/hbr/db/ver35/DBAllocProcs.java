/*
 * Queries HBR_ALLOCPROCS and turns each matching row into a DBAllocProc. getAllocProc fetches one
 * row by ID and throws DataException when none matches. getDBAllocProcs builds a filter from
 * whichever arguments are non-empty and returns every match sorted by NAME, possibly none. Both
 * take a pooled connection first and return it in a finally block, and they wrap any other failure
 * in DatabaseException carrying the last SQL text. getDBAllocProcs depends on addWhere and setArg
 * being called in the same order, so that placeholders and bound values line up.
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
import java.sql.SQLException;
import java.util.Vector;

public class DBAllocProcs extends DBTable
{

	private static final HBRLogger logger =
		HBRLogger.getLogger(DBTable.class.getName());

	/** Constructor for DBAllocProcs Table using the default pool.
	 */
	public DBAllocProcs()
		throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(ConfigurationManager.getDefaultPoolName());
	}

	public DBAllocProcs(String poolName)
		throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);

	}

	/**
	 * Binds the ID through addGuidToPS into the single placeholder of " where ID = ?". Only the
	 * first row is read, and any further rows with the same ID are ignored.
	 */
	public DBAllocProc getAllocProc(String Id)
			throws ConnectionException,
					ConfigurationException,
					DataException,
					DatabaseException
	{
		logger.entering();

	    // Get a connection
	    Connection con = connMgr .getFreeConnectionFromPool(poolName);

	    
	    ResultSet rs = null;
		PreparedStatement stmt = null;
		
		DBAllocProc proc ;


		
		Sql whereClause = new Sql(200);
		whereClause.append(" where ");
		whereClause.appendEqualArg(DBAllocProc.COLUMN_ID);
		try
		{
			try
			{
		    stmt = repo.prepareSelect(con,
									  DBAllocProc.tableName,
									  DBAllocProc.Columns,
									  whereClause);
			addGuidToPS(stmt, Id);
			rs = stmt.executeQuery();
				if ( rs.next() )
				{
					proc = new DBAllocProc(poolName);
					proc.readDB(rs,1);

				}
				else
				{
					logger.warning("DB027",new Object[]{Id});
					logger.exiting();
					// Thrown inside the inner try, so the finally block still closes the statement
					// and releases the connection.
					throw new DataException("DB027",new Object[]{Id});
				}
			}
			finally
			{
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(con);
			}

	  	}
	   	catch (DataException ex)
	  	{
			// Rethrown as is, so the not-found case keeps its DB027 code instead of being wrapped
			// as DB035 by the general handler below.
			throw ex;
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

		return proc;

	}

	/**
	 * Null or empty strings and a procType of 0 add no condition. NAME, SERVER, APP and DB compare
	 * without regard to case, while ID and TYPE compare exactly.
	 */
	public DBAllocProc[] getDBAllocProcs(String Id, String name, int procType, String server, String app, String db)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		logger.entering();

	    // Get a connection
	    Connection con = connMgr.getFreeConnectionFromPool(poolName);

	    
	    ResultSet rs = null;
		PreparedStatement stmt = null;
		Sql whereClause = new Sql(200);
		// A one-element array lets addWhere flip the flag and have the change seen across its
		// calls.
		boolean[] whereAdded = { false };

		// The ID condition is added first so that it always owns placeholder 1, which addGuidToPS
		// binds below.
		addWhere(whereClause, DBAllocProc.COLUMN_ID, Id, whereAdded, false);
		addWhere(whereClause, DBAllocProc.COLUMN_NAME, name, whereAdded, true);
		// a type of 0 matches all types
		if (procType != 0)
			addWhere(whereClause, DBAllocProc.COLUMN_TYPE,
					 new Integer(procType).toString(), whereAdded, false);
		addWhere(whereClause, DBAllocProc.COLUMN_SERVER, server, whereAdded, true);
		addWhere(whereClause, DBAllocProc.COLUMN_APP, app, whereAdded, true);
		addWhere(whereClause, DBAllocProc.COLUMN_DB, db, whereAdded, true);

		DBAllocProc res ;
		Vector result = new Vector();

		try
		{
			// Appended after all conditions. With no filters the clause is just " order by NAME"
			// and every row is returned.
			whereClause.append(" order by ");
			whereClause.append(DBAllocProc.COLUMN_NAME);

			try
			{
			stmt = repo.prepareSelect(con,
									  DBAllocProc.tableName,
									  DBAllocProc.Columns,
									  whereClause);
			// Binds values in the same order the conditions were added, advancing arg only for
			// values that produced a condition. Example: (null, "plan", 2, "", "sales", null)
			// gives UPPER(NAME) = UPPER(?) and TYPE = ? and UPPER(APP) = UPPER(?), bound as 1
			// "plan", 2 the int 2, 3 "sales".
			int arg = 1;
			if (Id != null && Id.length() > 0)
			{
				addGuidToPS(stmt, Id);
				arg++;
			}
			arg = setArg(stmt, arg, name);
			if (procType != 0)
				stmt.setInt(arg++, procType);
			arg = setArg(stmt, arg, server);
			arg = setArg(stmt, arg, app);
			arg = setArg(stmt, arg, db);
			rs = stmt.executeQuery();
				while ( rs.next() )
				{
					res = new DBAllocProc(poolName);
					res.readDB(rs,1);
					result.addElement(res);
				}
			}
			finally
			{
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

		return (DBAllocProc[])result.toArray(new DBAllocProc[0]);

	}
	/**
	 * Appends one "column = ?" condition. p_whereAdded[0] turns true once the first condition is
	 * written, and every later one is joined with " and ".
	 */
	private void addWhere( Sql p_where, String p_colName, String p_value,boolean[] p_whereAdded,
							boolean p_ignoreCase)
	{
		// Only non-empty values add a condition; the first one opens the where clause.
		if ( p_value != null && p_value.length() > 0)
		{
			if (p_whereAdded[0] == false)
			{
				p_whereAdded[0] = true;
				p_where.append(" where ");
			}
			else
			{
				p_where.append(" and ");
			}
			
			if (p_ignoreCase)
			{
				// Wrapping both sides in UPPER makes the match ignore case, so "Plan" matches a
				// stored "PLAN".
				p_where.append("UPPER(");
				p_where.append(p_colName);
				p_where.append(") = UPPER(?)");
			}
			else
			{
				p_where.append(p_colName);
				p_where.append(" = ?");
			}
		}
	}

	/**
	 * Binds p_value at p_index and returns the next index. For a null or empty value it returns
	 * p_index unchanged, which mirrors the test in addWhere so a skipped filter uses no
	 * placeholder.
	 */
	private static int setArg(PreparedStatement p_stmt, int p_index, String p_value)
		throws SQLException
	{
		if (p_value != null && p_value.length() > 0)
		{
			p_stmt.setString(p_index, p_value);
			return p_index + 1;
		}
		return p_index;
	}
}
