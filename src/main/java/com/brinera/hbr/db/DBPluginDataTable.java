/*
 * Reads, inserts and deletes rows of the HBRPluginData table, using DBPluginData to map each row
 * to or from a PluginDataBean. Each method borrows a connection from connMgr and returns it in a
 * finally block, closing its statement first. Read, insert and timestamp-delete errors are logged
 * and rethrown as a DB035 DatabaseException carrying the last SQL, while the server/app/port
 * delete only logs. Reads go through DBPluginData.readDB over DBPluginData.Columns and the insert
 * through updateDB over UpdateColumns, so the column order of those arrays ties the two classes
 * together.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.PluginDataBean;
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

public class DBPluginDataTable extends DBTable
{
  private static final String CLASS_NAME = DBPluginDataTable.class.getName();
  private static final HBRLogger logger = HBRLogger.getLogger( CLASS_NAME );  

  /**
   * Deletes rows whose EntryTime is at or before the bound timestamp; with 10:00 bound, rows from
   * 09:59 and 10:00 go and a row from 10:01 stays.
   */
  private static String deleteSQL = "delete from HBRPluginData where EntryTime <= ?";
  
    
  /**
   * Standard table constructor. Uses the default connection pool
   */
  public DBPluginDataTable()
  	throws ConfigurationException
  {
    // Delegates to the pool that the configuration names as the default.
    this( ConfigurationManager.getDefaultPoolName() );
  }

  /**
   * Standard table constructor.
   *
   * @param poolName The name of this table connection pool
   */
  public	DBPluginDataTable( String poolName )
    throws ConfigurationException
  {
    super( poolName );
  }
  
  public PluginDataBean[] getPluginData()
    throws ConnectionException, DatabaseException
  {
	logger.entering();

    // Create or get connection from a pool.
    Connection connection = connMgr.getFreeConnectionFromPool( poolName );
    Statement stmt = null; // Statement with no parameters
    Vector values = new Vector();

    try
    {
      stmt = connection.createStatement(); // Parameterless query
      // Selects all columns in Columns order, which is the order readDB expects when it starts at
      // position 1.
      ResultSet rset = repo.select( stmt, DBPluginData.tableName, DBPluginData.Columns, null );

      try
      {
        while (rset.next())
        {
          // A new DBPluginData, and so a new bean, is built per row because readDB writes into the
          // instance's own bean; reusing one would fill the list with the same object.
          DBPluginData entry = new DBPluginData( poolName );
          entry.readDB( rset, 1 );
          values.addElement( entry.getPluginDataBean() );
        }
      }
      finally
      { }
    }
    catch (Exception e)
    {
      // Any failure, including one while iterating the rows, is logged with the last SQL the
      // Repository ran and rethrown with its cause.
      logger.warningStackExit( "DB035", new Object[] { repo.getLastSql() }, "COMM001", e );
      throw new DatabaseException( "DB035",
        new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e );
    }
    finally
    {
      try
      { 
	    logger.debug("trying to close statement in getPluginData ");
        // Closing errors are only logged at debug level, so they do not replace the result or a
        // pending exception; the connection is returned to the pool afterwards.
        stmt.close(); 
      }
      catch (Exception e)
      { logger.debug("#### Error while closing SQL statement in getPluginData"); }
      connMgr.closeConnection( connection );
    }

    logger.exiting();
    // An empty table gives a zero-length array rather than null.
    return (PluginDataBean[])values.toArray( new PluginDataBean[0] );
  }
  
  public PluginDataBean[] getPluginDataAfter( Timestamp startTimestamp )
		    throws ConnectionException, DatabaseException
		  {
			logger.entering();

		    // Create or get connection from a pool.
		    Connection connection = connMgr.getFreeConnectionFromPool( poolName );
		    // With a null startTimestamp the clause stays empty and every row is returned;
		    // otherwise it adds the EntryTime comparison from appendGreaterArg, whose placeholder
		    // is bound below at index 1.
		    Sql whereClause = new Sql( 200 );
		    if (startTimestamp != null) {
		    	whereClause.append(" where ");
		    	whereClause.appendGreaterArg( DBPluginData.EntryTimeColumn );
		    }
		    PreparedStatement stmt = null; // Statement with parameters
		    Vector values = new Vector();

		    try
		    {
		      stmt = repo.prepareSelect( connection, DBPluginData.tableName, DBPluginData.Columns, whereClause );
		      // Bound only when the placeholder was appended, matching the clause built above.
		      if (startTimestamp != null) {
		    	  stmt.setTimestamp(1, startTimestamp);
		    	  logger.debug("Getting Plugin Data after: " + startTimestamp.toString());
		      }
		      ResultSet rset = stmt.executeQuery();

		      try
		      {
		        while (rset.next())
		        {
		          DBPluginData entry = new DBPluginData( poolName );
		          entry.readDB( rset, 1 );
		          values.addElement( entry.getPluginDataBean() );
		        }
		      }
		      finally
		      { }
		    }
		    catch (Exception e)
		    {
		      logger.warningStackExit( "DB035", new Object[] { repo.getLastSql() }, "COMM001", e );
		      throw new DatabaseException( "DB035",
		        new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e );
		    }
		    finally
		    {
		      try
		      { 
			    logger.debug("trying to close statement in getPluginDataAfter ");
		        stmt.close(); 
		      }
		      catch (Exception e)
		      { logger.debug("#### Error while closing SQL statement in getPluginDataAfter"); }
		      connMgr.closeConnection( connection );
		    }

		    logger.exiting();
		    return (PluginDataBean[])values.toArray( new PluginDataBean[0] );
		  }
  
  public void addpluginData(PluginDataBean pluginData) 
	throws ConnectionException, DatabaseException, ObjectExistsException
  {
	String method_name = "addpluginData()";
	logger.entering(CLASS_NAME, method_name);
	    
    Connection connection = connMgr.getFreeConnectionFromPool( poolName );
    PreparedStatement stmt = null; // Statement with parameters
    
    try
    {
    	// Prepared over UpdateColumns so its six placeholders line up with the order updateDB
    	// binds; EntryTime comes from the column default.
    	stmt = repo.prepareInsert( connection, DBPluginData.tableName, DBPluginData.UpdateColumns );
        try
        {
        	logger.debug("Adding Plugin Data: " + pluginData);
          // Wrapping the caller's bean lets updateDB bind its values and run the insert in one
          // call.
          DBPluginData entry = new DBPluginData( poolName, pluginData );
          entry.updateDB( stmt, 1 );
        }
        finally
        { }
      }
      catch (Exception e)
      {
    	// The warning carries the last SQL, the stack trace is logged separately, and exit is
    	// traced before the failure is rethrown as DB035.
    	logger.warning(CLASS_NAME, method_name, "DB035", new Object[]{repo.getLastSql()} );
		logger.logStackTrace(CLASS_NAME, method_name, "COMM001", e);
		logger.exiting(CLASS_NAME, method_name);
		 
		throw new DatabaseException( "DB035",
		        new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e );
       
      }
      finally
      {
        try
        { 
          logger.debug("Trying to close statement in addPluginData ");
          stmt.close();
        }
        catch (Exception e)
        { logger.debug("#### Error closing PreparedStatement in addpluginData"); }
        connMgr.closeConnection( connection );
      }
      
    logger.exiting(CLASS_NAME, method_name);
  }

  public void deletepluginData() 
  	throws ConnectionException, DatabaseException
  { 
    // Removes every row of the table; the pool, connection manager and Repository are handed to
    // DBUtil, which does the work.
    DBUtil.deleteAllRows( poolName, connMgr, repo, DBPluginData.tableName );
  }
  
  public void deletepluginData( String server, String app, String rmiPort ) 
  throws ConnectionException
  { 
    // Matches on server, application name and RMI port joined with and, so a row differing in any
    // one of them is kept.
    Sql whereClause = new Sql( 200 );
    whereClause.append( " where " );
    whereClause.appendEqual( DBPluginData.PlanningServerColumn, server, true );
    whereClause.append( " and " );
    whereClause.appendEqual( DBPluginData.PlanningAppNameColumn, app, true );
    whereClause.append( " and " );
    whereClause.appendEqual( DBPluginData.PlanningRmiPortColumn, rmiPort, true );

    // Create or get connection from a pool.
    Connection connection = connMgr.getFreeConnectionFromPool( poolName );
    try
    {
      logger.debug("Deleting Plugin data for Server: " + server + " and Application: " + app );
      repo.delete( connection, DBPluginData.tableName, whereClause );
    }
    catch (Exception e)
    {
      // Failures are logged but not propagated
      logger.warningStackExit( "DB035", new Object[] { repo.getLastSql() }, "COMM001", e );
    }
    finally
    {
      // The connection goes back to the pool even when the delete fails.
      connMgr.closeConnection( connection );
    }
  }
  
  public void deletepluginData(Timestamp timestamp)
  throws ConnectionException, DatabaseException
  { 
    // Create or get connection from a pool.
    Connection connection = connMgr.getFreeConnectionFromPool( poolName );
    
    PreparedStatement stmt = null; // Statement with parameters
    
    try
    {
      // The cutoff is formatted through the Repository only for the log message; the statement
      // itself comes from deleteSQL, so its table and column names are fixed.
      logger.debug("Deleting Plugin data older than " + repo.convertTimeToString( timestamp ) );
      stmt = connection.prepareStatement( deleteSQL );
      // The cutoff is inclusive because deleteSQL compares with <=.
      stmt.setTimestamp( 1, timestamp );
      stmt.execute();
      // The delete persists only once committed when the pooled connection is not in auto-commit
      // mode (a commit in auto-commit mode is refused by the MySQL driver).
      if (!connection.getAutoCommit())
        connection.commit();
    }
    catch (Exception e)
    {
      logger.warningStackExit( "DB035", new Object[] { repo.getLastSql() }, "COMM001", e );
      throw new DatabaseException( "DB035",
        new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e );
    }
    finally
    {
      try
      { 
    	logger.debug("Trying to close statement in deletePluginData ");
    	stmt.close();
      }
      catch (Exception e)
      {
    	logger.debug("$$$ Error closing statement in deletepluginData ");
      }
      connMgr.closeConnection( connection );
    }
  }
  

  public static void main( String[] args )
  {
    // Only initializes the server configuration, passing false; no table operation is run.
    ConfigurationManager.initServer( false );
  }


}
