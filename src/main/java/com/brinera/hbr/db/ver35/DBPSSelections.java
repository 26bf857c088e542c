/*
 * Loads every row of HBR_PSSELECTIONS as a DBPSSelection. getAllSelections borrows a pooled
 * connection, runs a select with no where clause through repo, builds one object per row and
 * returns them as an array. The statement and connection are released in a finally block before
 * any failure is wrapped in DatabaseException with the last SQL text.
 */
package com.brinera.hbr.db.ver35;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

//
// DBPSSelections
//
// Holds all the pss selections for the HBR_PSSELECTIONS table.
//

public class DBPSSelections extends DBTable
{
	private static final HBRLogger logger = HBRLogger.getLogger(DBPSSelections.class.getName());

	public DBPSSelections()
		throws  ConfigurationException,
				DatabaseException,
				ConnectionException
	{
		super(ConfigurationManager.getDefaultPoolName());
	}

	public DBPSSelections(String p_poolName)
		throws  ConfigurationException,
				DatabaseException,
				ConnectionException
	{
		super(p_poolName);
	}
	
	/**
	 * Returns an empty array when the table has no rows. No sort is passed to the select.
	 */
	public DBPSSelection[] getAllSelections()
		throws	ConnectionException,
				ConfigurationException,
				DatabaseException
	{
		logger.entering();

	    // Get a connection
	    Connection con = connMgr.getFreeConnectionFromPool(poolName);
	    
	    
	    ResultSet rs = null;
		Statement stmt = null;
		
		DBPSSelection res;


		Vector result = new Vector();

		try
		{
			try
			{
			    stmt = con.createStatement();
				rs = repo.select(stmt,
								  DBPSSelection.tableName,
								  DBPSSelection.Columns , null);
				while ( rs.next() )
				{
					res = new DBPSSelection(poolName);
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
			// Logs the warning, the stack trace and the method exit in one call, so the failing
			// path still records its exit before the exception leaves.
			logger.warningStackExit("DB035",new Object[]{repo.getLastSql()},"COMM001",ex);
			throw new DatabaseException("DB035",
										new Object[]{repo.getLastSql()},
										ExceptionSeverity.WARNING,
										ex);
	  	}
	  	logger.exiting();

		// Passing a zero-length typed array lets toArray allocate a DBPSSelection array of the
		// right size, which makes the cast succeed.
		return (DBPSSelection[])result.toArray(new DBPSSelection[0]);
	}

}
