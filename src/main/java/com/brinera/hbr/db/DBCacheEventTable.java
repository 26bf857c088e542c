/*
 * Reads, inserts and deletes rows of the HBRCacheEvents table through the connection pool named by
 * poolName. Each method takes a connection from connMgr, has repo build and run the SQL, and
 * returns the connection in a finally block. Row reads go through a fresh DBCacheEvent per row,
 * which turns each row into a CacheEventBean. Failures are logged with repo.getLastSql() and
 * rethrown as a WARNING-severity DatabaseException.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.CacheEventBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ObjectExistsException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

public class DBCacheEventTable extends DBTable
{
	
	
	static final long serialVersionUID = -3398821901774466509L;
	
	private final static String		CLASS_NAME	= DBCacheEventTable.class
														.getName();
	private final static HBRLogger	logger		= HBRLogger.getLogger(CLASS_NAME);
			
	public DBCacheEventTable() throws ConfigurationException
	{
		// Uses the pool name that ConfigurationManager reports as the default.
		super(ConfigurationManager.getDefaultPoolName());
	}
	
	public DBCacheEventTable(String poolName) throws ConfigurationException {
		super(poolName);
	}
		
	public CacheEventBean[] getCacheEvents() throws ConnectionException, DatabaseException 
	{
		logger.entering();
		
		// The connection is taken before the try, so a ConnectionException here reaches the caller
		// unwrapped and there is nothing yet to release.
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		
		Statement st = null;
		ResultSet rs = null;
		
		Vector result = new Vector();
		try
		{
			st = conn.createStatement();
			// A null where clause selects every row, with columns listed by DBCacheEvent.Columns.
			rs = repo.select(st, "HBRCacheEvents",
					DBCacheEvent.Columns, null);
			try
			{
				while (rs.next())
				{
					DBCacheEvent tbl = new DBCacheEvent(poolName);
					// Reading starts at column index 1, the first of the columns passed to select.
					tbl.readDB(rs, 1);
					result.addElement(tbl.getCacheEventBean());
				}
			}
			finally
			{
				
			}
		}
		catch (Exception ex)
		{
			// Any failure while selecting or iterating, including an SQLException from rs.next(),
			// is logged with the last SQL and wrapped.
			logger.warningStackExit(
					"DB035",
					new Object[]
					{ repo.getLastSql() },
					"COMM001", ex);
			throw new DatabaseException("DB035",
					new Object[]
					{ repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
		}
		finally
		{
			try {
				
				logger.logInfoMsg(" Trying to close statement in getCacheEvents ");
				// A failure to close is only logged, so the connection below is still returned to
				// the pool.
				st.close();
				
			} catch (Exception e) {
				logger.logInfoMsg("Error trying to close statement in getCacheEvents ");
			}
				
			connMgr.closeConnection(conn);			
		}
		logger.exiting();
				
		// An empty table gives a zero-length array, never null.
		return (CacheEventBean[])result.toArray(new CacheEventBean[0]);
	}
	
	
	
	/**
	 * Only events with ActionTime strictly later than clEventId are returned. For example, with
	 * events at 10:00 and 10:05, passing 10:00 returns just the 10:05 event. Pairing this with
	 * deleteCacheEventOnorBefore on the same timestamp splits the table with no overlap.
	 */
	public CacheEventBean[] getCacheEventAfter(java.sql.Timestamp clEventId) throws ConnectionException, DatabaseException
	{
		logger.entering();
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		
		Sql where = new Sql(200);
		
		where.append(" where ");
		where.append("ActionTime > " + repo.convertTimeToString(clEventId));	
		
		Statement st = null;
		ResultSet rs = null;
		
		Vector result = new Vector();
		try
		{
			st = conn.createStatement();
			rs = repo.select(st, "HBRCacheEvents",
					DBCacheEvent.Columns, where);
			try
			{
				while (rs.next())
				{
					DBCacheEvent tbl = new DBCacheEvent(poolName);
					tbl.readDB(rs, 1);
					result.addElement(tbl.getCacheEventBean());
				}
			}
			finally
			{
				
			}
		}
		catch (Exception ex)
		{
			logger.warningStackExit(
					"DB035",
					new Object[]
					{ repo.getLastSql() },
					"COMM001", ex);
			throw new DatabaseException("DB035",
					new Object[]
					{ repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
		}
		finally
		{
			try {
				logger.logInfoMsg("Trying to close statement in getCacheEventAfter ");
				st.close();
				
			} catch (Exception e) {
				logger.logInfoMsg("Exception closing statement in getCacheEventAfter");
			}
			
			connMgr.closeConnection(conn);			
		}
		logger.exiting();
				
		return (CacheEventBean[])result.toArray(new CacheEventBean[0]);
		
				
	}
	
	
	public void addCacheEvent(CacheEventBean cacheEvent) throws ConnectionException,
				DatabaseException, ObjectExistsException
	{
		final	String	methodName	= "addCacheEvent()";
		logger.entering(CLASS_NAME, methodName);
		
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		PreparedStatement st = null;
		try
		{
			st = repo.prepareInsert(conn, "HBRCacheEvents",
												DBCacheEvent.UpdateColumns);
			
			// Wraps the bean so updateDB can bind its values into the prepared insert, starting at
			// parameter 1.
			DBCacheEvent tbl = new DBCacheEvent(poolName,  cacheEvent);
			try
			{
				tbl.updateDB(st, 1);
			}
			finally
			{			
			}
		}
	
		catch (Exception ex)
		{
			logger.warning(CLASS_NAME, methodName,
							"DB035",
							new Object[]
									{ repo.getLastSql() });
						logger.logStackTrace(CLASS_NAME, methodName,
								"COMM001", ex);
						// On failure, exit is logged here before the throw, because the normal
						// exit log at the end of the method is never reached on this path.
						logger.exiting(CLASS_NAME, methodName);	
				throw new DatabaseException(
						"DB035", new Object[]
								{ repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
				
			
		}
		finally
		{
			try {
				
				logger.logInfoMsg("Trying to close statement in addCacheEvent ");
				st.close();
				
			} catch (Exception e) {
				logger.logInfoMsg("Exception closing statement in addCacheEvent");
			}
						
			connMgr.closeConnection(conn);
				
		}
		
		logger.exiting(CLASS_NAME, methodName);	
	}
	
	public void deleteCacheEvent() throws ConnectionException,
	DatabaseException
	{
		// Removes every row in the table through the shared DBUtil helper.
		DBUtil.deleteAllRows(poolName, connMgr, repo, "HBRCacheEvents");
			
	}
	
	/**
	 * Deletes events whose ActionTime is at or before clEventID, the complement of
	 * getCacheEventAfter.
	 */
	public void deleteCacheEventOnorBefore(Timestamp clEventID) throws DatabaseException, ConnectionException 
	{
		
        logger.entering();
        Sql where = new Sql(200);
		where.append(" where ");
		
		where.append("ActionTime <= " + repo.convertTimeToString(clEventID));		
        java.sql.Connection con = connMgr.getFreeConnectionFromPool(poolName);
        
        try
        
        {
			try
        	{
			
        		repo.delete(con, "HBRCacheEvents", where);				
        	}
			finally 
			{			
				// The inner finally returns the connection even when the delete throws, before the
				// outer catch logs and wraps the error.
				connMgr.closeConnection(con);
			}        		
        }    
        catch (Exception ex)
        {
                logger.warningStackExit("DB035",new Object[] { repo.getLastSql() },"COMM001", ex);
                throw new DatabaseException( "DB035", new Object[] { repo.getLastSql() } , ExceptionSeverity.WARNING, ex );                
        }
		
		logger.exiting();
	}
	
	public static void main(String[] args) 
	{
		// Only initialises the server configuration with false and does no table work.
		ConfigurationManager.initServer(false);	
			
	}
	
}
