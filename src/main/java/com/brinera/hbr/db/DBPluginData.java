/*
 * Maps rows of the HBRPluginData table to a PluginDataBean and builds or rebuilds that table's
 * schema. readDB fills the held bean from a result-set row and updateDB binds the bean to an
 * insert and runs it. Both walk the columns in the order of Columns and UpdateColumns, decrypting
 * the OLAP password on read and encrypting it on write. The SqlGen methods and createSchema pass
 * the static tableName, Columns, key vectors and indexCols to the Repository, which supplies the
 * database-specific SQL.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.PluginDataBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * This bean corresponds to a table named "HBRPluginData".
 * The column in this table can be obtained from the Columns array.
 */
public class DBPluginData extends DBTable implements SqlGen
{
  /** This is the name of the table in the database. */
  public static final String tableName = "HBRPluginData";

  /**
    * Table column names.
    */
  public static final String PlanningServerColumn = "PlanningServer";
  public static final String PlanningRmiPortColumn = "PlanningRmiPort";
  public static final String PlanningAppNameColumn = "PlanningAppName";
  public static final String OlapServerNameColumn = "OlapServerName";
  public static final String OlapUserNameColumn = "OlapUserName";
  public static final String OlapPasswordColumn = "OlapPassword";

  /**
   * Filled by the DEFAULT_TIMESTAMP default declared in Columns, so it is absent from
   * UpdateColumns and updateDB never binds it.
   */
  public static final String EntryTimeColumn = "EntryTime";
    

  private static final String CLASS_NAME = DBPluginData.class.getName();
  private static final HBRLogger logger = HBRLogger.getLogger( CLASS_NAME );	

  /**
    * This is the tables columns array containing column descriptions compatible with the generator scripts.
    */
  public static final DBColumn[] Columns = new DBColumn[]
  {
  new DBColumn( PlanningServerColumn, "VARCHAR", 255, false ),
  new DBColumn( PlanningRmiPortColumn, "VARCHAR", 255, false ),
  new DBColumn( PlanningAppNameColumn, "VARCHAR", 255, false ),
  new DBColumn( OlapServerNameColumn, "VARCHAR", 2048, false ),
  new DBColumn( OlapUserNameColumn, "VARCHAR", 255, false ),
  new DBColumn( OlapPasswordColumn, "VARCHAR", 255, false ),

  new DBColumn( EntryTimeColumn, "TIMESTAMP", false, "DEFAULT_TIMESTAMP" )
  };

  /**
    * This is the tables columns array without the automatically populated entry time.
    */
  public static final DBColumn[] UpdateColumns = new DBColumn[]
  {
  new DBColumn( PlanningServerColumn, "VARCHAR", 255, false ),
  new DBColumn( PlanningRmiPortColumn, "VARCHAR", 255, false ),
  new DBColumn( PlanningAppNameColumn, "VARCHAR", 255, false ),
  new DBColumn( OlapServerNameColumn, "VARCHAR", 2048, false ),
  new DBColumn( OlapUserNameColumn, "VARCHAR", 255, false ),
  new DBColumn( OlapPasswordColumn, "VARCHAR", 255, false )
  };


	
  /**
   * The bean this instance reads into and writes from; it is the caller's own object when passed
   * in, so readDB changes are visible to that caller as well as through getPluginDataBean.
   */
  protected PluginDataBean pluginDataBean;


  /**
    * Standard table constructor.
    */
  public	DBPluginData( String poolName, PluginDataBean bean )
    throws ConfigurationException
  {
    super( poolName );
    pluginDataBean = bean;
  }

  /**
    * Standard table constructor.
    */
  public	DBPluginData( String poolName )
    throws ConfigurationException
  {
    // Starts with a new empty bean, the form used for reading rows, since readDB sets each field
    // it maps.
    this( poolName, new PluginDataBean() );
  }



  public PluginDataBean getPluginDataBean() { return pluginDataBean; }


  /** Reads all database columns into a JavaBean. */
  protected void	readDB( ResultSet rs, int colId )
    throws SQLException, IOException
  {
    // Values are read by position from colId upward in the order of the Columns array, so the
    // select must list the columns in that order; with colId 1 the seven values come from
    // positions 1 to 7.
    pluginDataBean.setPlanningServer( rs.getString( colId++ ) );
    pluginDataBean.setPlanningRmiPort( rs.getString( colId++ ) );
    pluginDataBean.setPlanningAppName( rs.getString( colId++ ) );
    pluginDataBean.setOlapServerName( rs.getString( colId++ ) );
    pluginDataBean.setOlapUserName( rs.getString( colId++ ) );
    // The stored value is the encrypted form; decryptPassword returns the raw stored string if
    // decryption throws.
    pluginDataBean.setOlapPassword( decryptPassword( rs.getString( colId++ ) ) );
    // The timestamp is kept in the bean as milliseconds since the epoch.
    pluginDataBean.setEntryTime( rs.getTimestamp( colId++).getTime() );
  }

  /** Update database with column values obtained from a JavaBean. */
  protected void	updateDB( PreparedStatement stmt, int colId )
    throws SQLException
  {
    // Parameters are bound by position in UpdateColumns order, so the insert must be prepared over
    // UpdateColumns; starting at colId 1 they fill positions 1 to 6.
    stmt.setString( colId++, pluginDataBean.getPlanningServer() );
    stmt.setString( colId++, pluginDataBean.getPlanningRmiPort() );
    stmt.setString( colId++, pluginDataBean.getPlanningAppName() );
    stmt.setString( colId++, pluginDataBean.getOlapServerName() );
    stmt.setString( colId++, pluginDataBean.getOlapUserName() );
    // Only the password is transformed before binding; if encryption throws, the value from the
    // bean is bound unchanged.
    stmt.setString( colId++, encryptPassword( pluginDataBean.getOlapPassword() ) );
    // Fire and forget the SQL insert
    stmt.executeUpdate();
  }


  public String	toString()
  {
    return "";
  }

  

  //----------------- SqlGen Implementation --------------------
  //------------------------------------------------------------

  // All generation parameters

  /** This script generates all possible SQL statements for this bean. Each concrete
   * method calls proper code segment defined by database dependent templates.
   */
  public void genDropTableStmt( Writer out )
  { 
    // Each generator writes the Repository's statement text for this table to out.
    repo.genDropTableStmt( out, tableName ); 
  }

  public void genCreateTableStmt( Writer out ) 
  { 
    repo.genCreateTableStmt( out, tableName, Columns ); 
  }

  public void genIndexStmt( Writer out ) 
  { 
    repo.genIndexStmt( out, tableName, indexCols ); 
  }

  /**
   * Writes nothing: no sequence script is generated for this table.
   */
  public void genDropSeqStmt( Writer out ) 
  { 
  }

  public void genCreateSeqStmt( Writer out ) 
  { 
  }

  public void genConstraintsStmt( Writer out )
  {
    repo.genConstraintsStmt( out, tableName, primaryKeys, uniqueKeys );
  }

  /**
   * These three methods write nothing; no stored procedure or grant is generated for this table.
   */
  public void genDropStoredProcStmt( Writer out )
  {
  }

  public void genStoredProcStmt( Writer out )
  {
  }

  public void genGrantExecStmt( Writer out )
  {
  }

  // All primary and unique keys

  public static Vector primaryKeys = new Vector();
  /**
   * Nothing in this class adds to the key vectors; they are passed to genConstraintsStmt and
   * createSchema as they are.
   */
  public static Vector uniqueKeys = new Vector();

  // Indexes

  public static Vector indexCols = new Vector();

  /**
   * Each indexCols element is a String array naming the columns of one index; this block registers
   * one index on PlanningServer, which createSchema creates as ixHBRPluginData.
   */
  static
  {
  indexCols.addElement( new String[] { PlanningServerColumn } );
  }

  /**
   * Create tables, indexes, constraints using default repository object.
   * @param poolName The name of this table connection pool
   * @param prop properties
   */
  public static void createSchema( String poolName, Properties prop )
    throws Exception
  {
    // Holds the statement last built, so the catch below can log the SQL that failed.
    String sql = "";
    try
    {
      Repository repo = DBUtil.getRepository( poolName, prop );
      HBRDBConnectionHandler connMgr = repo.getConnMgr();

      Connection connection = connMgr.getFreeConnectionFromPool( poolName );
      Statement stmt = null;

      try
      {
        stmt = connection.createStatement();
        // Checked once; the same flag decides both the table drop and the later sequence drop, so
        // an existing table and its data are replaced.
        boolean flagTableExists = repo.tableExists( tableName );
        if (flagTableExists)
        {
          sql = repo.checkExistsStatement( tableName ) + repo.dropTableStatement( tableName );
          // A blank statement means the Repository has nothing to run for this step on its
          // database, so the step is skipped; the same test guards each step below.
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
        }

        sql = repo.createTableStatement( tableName, Columns );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );


          {
          sql = repo.createIndexStmt( tableName, "ixHBRPluginData", indexCols );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
          }

        // The sequence is dropped only when the table existed before this run; creating it follows
        // in every case.
        if (flagTableExists)
        {
          sql = repo.dropSequenceStatement( tableName );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
        }
        sql = repo.createSequenceStatement( tableName );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );
        
        sql = repo.createpkStmt( tableName, primaryKeys );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );

        sql = repo.createukStmt( tableName, uniqueKeys );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );
      }
      finally
      {
        // The statement is closed and the connection returned to the pool whether or not a step
        // failed.
        if (stmt != null)
          stmt.close();
        connMgr.closeConnection( connection );
      }

      return;
    }
    catch (Exception e)
    {
      // Logs the last attempted SQL with the stack trace and rethrows the original exception to
      // the caller.
      logger.warningStackExit( "DB035", new Object[] { sql }, "COMM001", e );
      throw e;
    }
  }

//
//
//Encryption
//
//
	
  private String encryptPassword( String s )
  {
	  // Starts as the input so that, if encryption throws, the original string is returned after a
	  // warning.
	  String autoEncryptedPassword = s;
	  
	  try
	  {
		  autoEncryptedPassword = HtmUtils.encryptUnicodePassword( s );
	  }
	  catch (Exception e)
	  {
		  logger.warning( "Can not encrypt string." );
	  }
	  return autoEncryptedPassword;
  }
  
  private String decryptPassword( String s )
  {
	  // Starts as the input so that, if decryption throws, the stored string is returned after a
	  // warning.
	  String autoDecryptedPassword = s;
	  
	  try
	  {
		  autoDecryptedPassword = HtmUtils.decryptUnicodePassword( s );
	  }
	  catch (Exception e)
	  {
		  logger.warning( "Can not decrypt string." );
	  }
	  return autoDecryptedPassword;
  }
}
