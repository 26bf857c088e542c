package com.brinera.hbr.db;

import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ObjectExistsException;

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
 * Projects are stored in HBRProjects. The columns are those of DBRepositoryObject plus
 * RepoColumns, which is currently empty.
 */
public class DBProject extends DBRepositoryObject implements SqlGen
{
  private static final String CLASS_NAME = DBProject.class.getName();
  private static final HBRLogger logger = HBRLogger.getLogger( CLASS_NAME );


  /** This is the name of the table in the database. */
  public static final String tableName = "HBRProjects";

  /** This is the name of a stored procedure that adds a new project. */
  public static final String procName = "AddProject";

  //-------------------------------------------
  // Table column constants 
  //-------------------------------------------

  /** Declare new column names here. */
  private static final DBColumn[] RepoColumns =
  {
  };

  /**
   * Must stay in step with RepoColumns; the static block appends both after the base arrays.
   */
  private static final String[] RepoUpdateColumns =
  {
  };

  /**
    * This is the tables columns array containing column descriptions compatible with the generator scripts.
    */
  public static final DBColumn[] Columns = 
    new DBColumn[ DBRepositoryObject.Columns.length + RepoColumns.length ];

  /**
    * This is the tables columns array without automatic columns that are populated outside.
    */
  public static final String[] UpdateColumns = 
    new String[ DBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length ];


  /**
    * Standard table constructor.
    */
  public	DBProject( String poolName, ProjectBean bean )
    throws ConfigurationException
  {
    super( poolName, bean );
    // Overrides whatever the caller set: projects are never editable and always carry the Projects
    // object type.
    bean.setEditable( false );
    bean.setObjectType( RepoObjTypes.Projects.getID() );
  }

  /**
    * Standard table constructor.
    */
  public	DBProject( String poolName )
    throws ConfigurationException
  {
    this( poolName, new ProjectBean() );
  }



  public ProjectBean getProjectBean()
  { return (ProjectBean)super.getCoreBean(); }



  /** Reads all database columns into a JavaBean. */
  protected int	readDB( ResultSet rs, int colId )
    throws SQLException, IOException
  {
    // Returns the next unread column index so a subclass can continue reading from it.
    colId = super.readDB( rs, colId );

    // Return even if you don't modify
    return colId;
  }

  /** Update database with column values obtained from a JavaBean. */
  protected int	updateDB( PreparedStatement stmt, int colId )
    throws SQLException, DatabaseException, ConnectionException, ObjectExistsException
  {
    // The insert runs in this method, so every parameter must already be bound when super.updateDB
    // returns. Parameters a subclass binds after calling this are not part of the insert.
    colId = super.updateDB( stmt, colId );

    // Return even if you don't modify
    // Fire and forget the SQL insert
    stmt.executeUpdate(); 
    return colId;
  }


  public String	toString()
  {
    StringBuffer buf = new StringBuffer( super.toString() );

    buf.append( "\n" );
    return buf.toString();
  }

  

  //----------------- SqlGen Implementation --------------------
  //------------------------------------------------------------

  // All generation parameters

  /** This script generates all possible SQL statements for this bean. Each concrete
   * method calls proper code segment defined by database dependent templates.
   */
  public void genDropTableStmt( Writer out )
  { 
    repo.genDropTableStmt( out, tableName ); 
  }

  public void genCreateTableStmt( Writer out ) 
  { 
    repo.genCreateTableStmt( out, tableName, Columns ); 
  }

  public void genIndexStmt( Writer out )
  {
  }

  public void genDropSeqStmt( Writer out ) 
  { 
    repo.genDropSeqStmt( out, tableName ); 
  }

  public void genCreateSeqStmt( Writer out ) 
  { 
    repo.genCreateSeqStmt( out, tableName ); 
  }

  public void genConstraintsStmt( Writer out )
  {
    repo.genConstraintsStmt( out, tableName, primaryKeys, uniqueKeys );
  }

  public void genDropStoredProcStmt( Writer out )
  {
    repo.genDropStoredProcStmt( out, procName );
  }

  public void genStoredProcStmt( Writer out )
  {
    repo.genStoredProcStmt( out, procName, tableName, Columns );
  }

  public void genGrantExecStmt( Writer out )
  {
    repo.genGrantExecStmt( out, procName );
  }

  // All primary and unique keys

  public static Vector primaryKeys = new Vector();
  public static Vector uniqueKeys = new Vector();


  static
  {
  // Columns and UpdateColumns are sized at declaration but filled only here, so any use before
  // this block runs sees null entries. With a base of N columns and no RepoColumns, Columns holds
  // exactly the N base columns.
  System.arraycopy( DBRepositoryObject.Columns, 0, Columns, 0, DBRepositoryObject.Columns.length );
  System.arraycopy( RepoColumns, 0, Columns, DBRepositoryObject.Columns.length, RepoColumns.length );
  System.arraycopy( DBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0, DBRepositoryObject.UpdateColumns.length );
  System.arraycopy( RepoUpdateColumns, 0, UpdateColumns, DBRepositoryObject.UpdateColumns.length, 
    RepoUpdateColumns.length );

  // ID is the primary key. Name is unique, so the database rejects a second project with the same
  // name.
  primaryKeys.addElement( new String[] { "ID" } );
  uniqueKeys.addElement( new String[] { "Name" } );
  }


  /**
   * Create tables, indexes, constraints using default repository object.
   * @param poolName The name of this table connection pool
   * @param prop properties
   */
  public static void createSchema( String poolName, Properties prop )
    throws Exception
  {
    String sql = "";
    try
    {
      Repository repo = DBUtil.getRepository( poolName, prop );
      HBRDBConnectionHandler connMgr = repo.getConnMgr();

      Connection connection = connMgr.getFreeConnectionFromPool( poolName );
      Statement stmt = connection.createStatement();

      try
      {
        boolean flagTableExists = repo.tableExists( tableName );
        if (flagTableExists)
        {
          sql = repo.checkExistsStatement( tableName ) + repo.dropTableStatement( tableName );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
        }

        sql = repo.createTableStatement( tableName, Columns );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );


        if (flagTableExists)
        {
          sql = repo.dropSequenceStatement( tableName );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
        }
        sql = repo.createSequenceStatement( tableName );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );
        
          {
          sql = repo.createpkStmt( tableName, primaryKeys );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
          }

        sql = repo.createukStmt( tableName, uniqueKeys );
        if (sql.trim().length() > 0) 
          repo.executeUpdate( stmt, sql );

        // Create stored procedures if we have any defined

        if (DBProject.procName != null)
        {
          // createSchema drops and recreates an existing table, so existing projects are lost. The
          // procedure is dropped only if the table existed before.
          if (flagTableExists)
          {
            sql = repo.checkExistsStatement( DBProject.procName )
              + repo.dropProcStatement( DBProject.procName );
            if (sql.trim().length() > 0) 
              repo.executeUpdate( stmt, sql );
          }

          // The procedure is generated from the full Columns array, so adding a column changes its
          // parameters.
          sql = repo.createProcStatement( DBProject.procName, tableName, Columns );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );

          // Execute permission is granted after every create, including on a fresh install.
          sql = repo.grantExecStatement( DBProject.procName );
          if (sql.trim().length() > 0) 
            repo.executeUpdate( stmt, sql );
        }
      }
      finally
      {
        stmt.close();
        connMgr.closeConnection( connection );
      }

      return;
    }
    catch (Exception e)
    {
      logger.warningStackExit( "DB035", new Object[] { sql }, "COMM001", e );
      throw e;
    }
  }
}
