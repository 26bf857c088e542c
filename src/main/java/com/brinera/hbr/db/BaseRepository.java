package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.LanguageFilter;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.IOException;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class contains the base methods that are shared by the specific database repositories that
 * use the database as the repository.  It implements the methods in the interface
 * that are not database specific and stubs those that need to be implemented in the
 * subclasses.
 * 
 */

public abstract class BaseRepository implements Repository
{
  // Message Keys used by this class.
  /** Message Key for error executing query*/
  public static final String ERROR_EXECUTING_QUERY = "DB035";
  /**Message Key for Error executing update*/
  public static final String ERROR_EXECUTING_UPDATE = "DB036";
  /** Message Key for Stack Trace*/
  public static final String STACK_EXCEP = "COMM001";
  /** Message Key for Configuration not initialized*/
  public static final String CONFIG_NOT_INITIALIZED = "DB032";
  /** Message Key for Error selecting the maximum Id.*/
  public static final String ERROR_MAX_ID = "DB043";
  
  /** Constant standing for the current timestamp of the db. */
  public static final String DEFAULT_TIMESTAMP = "DEFAULT_TIMESTAMP";
  
  private static final String CLASS_NAME = BaseRepository.class.getName();
  /** HBR Logger to be used for logging purposes.*/
  private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

  /** Used for managing connections to the database.*/
  protected HBRDBConnectionHandler connMgr = null;
  
  /** Properties associated with this repository.*/
  protected Properties props;
  
  /** String name of this repository.*/
  protected String poolName;
  
  /** Database Type */
  protected int dbType;

  /**
   * Maps a JDBC type name to the database-specific type name and is read only by getSQLType. This
   * class leaves it null.
   */
  protected Hashtable jdbcToSQLTypeMap = null;
  /** The last SQL statement processed. */
  protected String lastSql = "";
  /** The database user name associated with this repository.*/
  protected String dbUser;

  /**
   * Constructor for this object.  It should only be called by subclasses.
   * @param poolName Specifies the name of the database connection pool associated with this repository.
   * @param nDBType Specifies the database type.
   */
  protected BaseRepository(String poolName,int nDBType,Properties props)
  {
    logger.entering();
    this.props = props;
    this.poolName = poolName;
    this.dbType = nDBType;
    this.dbUser = props.getProperty("HBR.user", "");
    connMgr = HBRDBConnectionHandler.getInstance();
    connMgr.createConnectionPoolIfNotExists(poolName,props);
    logger.exiting();
  }

  /**
   * Returns the connection handler associated with this repository.
   * @throws ConfigurationException
   */
  public HBRDBConnectionHandler getConnMgr() throws ConfigurationException
  {
    logger.entering();
    if (connMgr == null)
    {
      // The Connection Manager has not been initialized.
      logger.warning(CONFIG_NOT_INITIALIZED);
      // exiting is logged before the throw to pair with the entering call above.
      logger.exiting();
      throw new ConfigurationException(CONFIG_NOT_INITIALIZED,null);
    }
    logger.exiting();

    return connMgr;
  }

  /**
   * Returns the name of the connection pool.
   */
  public String getPoolName()
  {
    return poolName;
  }

  /**
   * Returns the database type.
   * @returns Database Type
   */
  public int getDbType()
  {
    return dbType;
  }

  /**
   * Stub for returning a map of UserDefinedElement objects for the specified language.
   * This implementation returns null.
   * @param languageFilter Only elements applicable to this language would be in the map.
   * @throws DataException
   */
  public Map getUserDefinedElements(LanguageFilter languageFilter) throws DataException 
  {
    return null;
  }

  /**
   * Stub for returning a map of RuleWizard objects for the specified language.
   * This implementation returns null.
   * @param languageFilter Only Wizards applicable to this language would be in the map.
   */
  public Map getRuleWizards(LanguageFilter languageFilter) throws DataException 
  {
    return null;
  }

  /**
   * Stub for opening a Repository object.  This implementation returns null.
   */
  public Object open(DBRepositoryObject repositoryObject)
  {
    return null;
  }

  /**
   * Stub for persisting the specified object to the database.  This implementation
   * does nothing.
   */
  public void save(Object o)
  {
    return; 
  }

  /**
   * Executes a SQL Select statement using the specified Statement object.
   * @param stmt Statement to be used to run the select.
   * @param tablename Table against which the select will be executed.
   * @param cols Collection of DBColumn objects specifying the columns to be included.
   * @param restriction Where constraint to be used for the select operation.
   * @throws DatabaseException
   */
  public ResultSet select(Statement stmt, String tablename, DBColumn[] cols, Sql restriction) throws DatabaseException
  {
    String sql = selectStatement(tablename,cols,restriction);
    
    return executeQuery(stmt,sql);
  }

  /**
   * Executes a SQL Select statement using the specified Statement object.
   * @param stmt Statement to be used to run the select.
   * @param tablename Table against which the select will be executed.
   * @param cols String array specifying the columns to be included.
   * @param restriction Where constraint to be used for the select operation.
   * @throws DatabaseException
   */
  public ResultSet select(Statement stmt, String tablename, String[] cols, Sql restriction) throws DatabaseException
  {
    String sql = selectStatement(tablename,cols,restriction);
    
    return executeQuery(stmt,sql);
  }

  /**
   * This sets up the select statement and where constraint specified for use.
   * 
   * @param table Table to be included in the select.
   * @param cols Names of the columns to be included in the select.
   * @param restriction Where constraint to be used for the select operation.
   * @return Statement to be used for the select operation.
   */
  public String selectStatement(String table, DBColumn[] cols, Sql restriction)
  {
    Sql buff = new Sql(1000);
    buff.append("select ");

    buff.appendColumns(cols,0);
    
    buff.append(" from ");
    buff.append(table);
    
    if (restriction != null)
      buff.append(restriction.toString());
    
    lastSql = buff.toString();

    return buff.toString();
  }

  /**
   * This sets up the select statement and where constraint specified for use.
   * 
   * @param table Table to be included in the select.
   * @param cols Names of the columns to be included in the select.
   * @param restriction Where constraint to be used for the select operation.
   * @return Statement to be used for the select operation.
   */
  public String selectStatement(String table, String[] cols, Sql restriction)
  {
    Sql buff = new Sql(1000);
    buff.append("select ");

    buff.appendColumns(cols,0);
    
    buff.append(" from ");
    buff.append(table);
    
    if (restriction != null)
      buff.append(restriction.toString());
    
    // Let's keep track of the SQL statement being run.
    lastSql = buff.toString();

    return buff.toString();
  }

  /**
   * Deletes the specified table entries using the supplied update constraint.
   * @throws SQLException
   */
  public int delete(Connection conn, String table, Sql restriction) throws DatabaseException,SQLException
  {
    Statement stmt = null;
    try
    {
      Sql buff = new Sql(200);
      buff.append("delete");

      buff.append(" from ");
      buff.append(table);
  
      if (restriction != null)
        buff.append(restriction.toString());
      // Let's keep track of the SQL statement being run.
      lastSql = buff.toString();
      
      stmt = conn.createStatement();
      // SQL errors from executing are wrapped in DatabaseException. SQLException escapes only from
      // createStatement or close.
      return executeUpdate(stmt,buff.toString());
    }
    finally 
    {
      if (stmt!=null) stmt.close();
    }
  }

  /**
   * The statement gets one placeholder per column, so the caller binds exactly cols.length
   * parameters. The returned statement belongs to the caller, who must close it.
   */
  public PreparedStatement prepareInsert(Connection conn, String tablename, DBColumn[] cols) throws SQLException
  {
    logger.entering();
    try          
    {
      Sql buff = new Sql(1000);
      buff.appendInsert(tablename);
      buff.appendColumnList(cols,0);
      
      buff.append(" values");
      buff.appendArgs(cols.length);
      
      // Let's keep track of the SQL statement being created.
      lastSql = buff.toString();
      logger.logInfoMsg(lastSql);

      return conn.prepareStatement(buff.toString());
    }
    finally 
    {
      logger.exiting();
    }
  }

  public PreparedStatement prepareInsert(Connection conn, String tablename, String[] cols) throws SQLException
  {
    logger.entering();
    try          
    {
      Sql buff = new Sql(1000);
      buff.appendInsert(tablename);
      buff.appendColumnList(cols,0);
      buff.append(" values");
      buff.appendArgs(cols.length);
      // Let's keep track of the SQL statement being created.
      lastSql = buff.toString();
      logger.logInfoMsg(lastSql);

      return conn.prepareStatement(buff.toString());
    }
    finally 
    {
      logger.exiting();
    }
  }

  /**
   * The restriction text is appended directly after the SET list and must begin with its own
   * space. The caller owns and closes the returned statement.
   */
  public PreparedStatement prepareUpdate(Connection conn, String tablename, DBColumn[] cols, int updatecnt, Sql restriction) throws SQLException
  {
    logger.entering();
    try          
    {
      Sql buff = new Sql(1000);
      buff.appendUpdate(tablename);
      buff.appendUpdateArgs(cols,updatecnt);
      
      if (restriction != null)
        buff.append(restriction.toString());
      
      // Let's keep track of the SQL statement being created.
      lastSql = buff.toString();
      logger.logInfoMsg(lastSql);

      return conn.prepareStatement(buff.toString());
    }
    finally 
    {
      logger.exiting();
    }
  }

  public PreparedStatement prepareUpdate(Connection conn, String tablename, String[] cols, int updatecnt, Sql restriction) throws SQLException
  {
    logger.entering();
    try          
    {
      Sql buff = new Sql(1000);
      buff.appendUpdate(tablename);
      buff.appendUpdateArgs(cols,updatecnt);
      
      if (restriction != null)
        buff.append(restriction.toString());
      
      // Let's keep track of the SQL statement being created.
      lastSql = buff.toString();
      logger.logInfoMsg(lastSql);

      return conn.prepareStatement(buff.toString());
    }
    finally 
    {
      logger.exiting();
    }
  }

  public PreparedStatement prepareSelect(Connection conn, String tablename, String[] cols, Sql restriction) throws SQLException
  {
    logger.entering();
    try          
    {
      String stmt = selectStatement(tablename,cols,restriction);

      // Let's keep track of the SQL statement being created.
      lastSql = stmt;
      logger.logInfoMsg(lastSql);

      return conn.prepareStatement(stmt);
    }
    finally 
    {
      logger.exiting();
    }
  }

  public PreparedStatement prepareSelect(Connection conn, String tablename, DBColumn[] cols, Sql restriction) throws SQLException
  {
    logger.entering();
    try          
    {
      String stmt = selectStatement(tablename,cols,restriction);
      // Let's keep track of the SQL statement being created.
      lastSql = stmt;
      logger.logInfoMsg(lastSql);
      return conn.prepareStatement(stmt);
    }
    finally 
    {
      logger.exiting();
    }
  }

  /**
   * Creates a callable statement in order to execute a procedure.
   */
  public CallableStatement prepareProcedure(Connection conn, String name, DBColumn[] cols) throws SQLException
  {
    logger.entering();
    try          
    {
      Sql buff = new Sql(1000);
      buff.appendProcedure(name,cols.length);
      // Let's keep track of the SQL statement being created.
      lastSql = buff.toString();
      logger.logInfoMsg(lastSql);
      return conn.prepareCall(buff.toString());
    }
    finally 
    {
      logger.exiting();
    }
  }

  /**
   * Creates a callable statement in order to execute a procedure.
   */
  public CallableStatement prepareProcedure(Connection conn, String name, String[] cols) throws SQLException
  {
    logger.entering();
    try          
    {
      Sql buff = new Sql(1000);
      buff.appendProcedure(name,cols.length);
      // Let's keep track of the SQL statement being created.
      lastSql = buff.toString();
      logger.logInfoMsg(lastSql);
      return conn.prepareCall(buff.toString());
    }
    finally 
    {
      logger.exiting();
    }
  }

  /**
   * Executes a query statement using the supplied input.  This logs the
   * SQL statement that is executed.
   */
  public ResultSet executeQuery(Statement stmt, String sql) throws DatabaseException
  {
    logger.entering();
    try          
    {
      logger.logInfoMsg(sql);
      return stmt.executeQuery(sql);
    }
    catch(SQLException e)
    {
      logger.warningStackExit(ERROR_EXECUTING_QUERY,new Object[] {sql},STACK_EXCEP,e);
      throw new DatabaseException(ERROR_EXECUTING_QUERY,new Object[] { sql },ExceptionSeverity.WARNING,e);
    }
    finally 
    {
      logger.exiting();
    }
  }

  /**
   * Executes an update statement using the supplied input. This logs the
   * SQL statement that is executed.
   */
  public int executeUpdate(Statement stmt, String sql) throws DatabaseException
  {
    logger.entering();
    try          
    {
      logger.logInfoMsg(sql);
      return stmt.executeUpdate(sql);
    }
    catch(SQLException e)
    {
      logger.warningStackExit(ERROR_EXECUTING_UPDATE,new Object[] {sql},STACK_EXCEP,e);
      throw new DatabaseException(ERROR_EXECUTING_UPDATE,new Object[] { sql },ExceptionSeverity.WARNING,e);
    }
    finally 
    {
      logger.exiting();
    }
  }

  /**
   * Every element of indexcols must be a String[], or the cast throws ClassCastException. Indexes
   * are named prefix plus a counter from 1. For example, table T with prefix "idxT" and one entry
   * {"a","b"} gives "CREATE INDEX idxT1 ON T ( a , b  )". Consecutive statements are separated by
   * the repository terminator on its own line, and a null or empty vector gives "".
   */
  public String createIndexStmt(String table, String prefix, Vector indexcols)
  {
    StringBuffer buff = new StringBuffer();

    // This loop goes through the available indexed columns and sets up an
    // index using each array of String objects.
    if (indexcols != null && indexcols.size()>0)
    {
      int cnt = 1;
      Enumeration enm = indexcols.elements();
      while (enm.hasMoreElements())
      {
        String[] colnames = (String[])enm.nextElement();
        if (cnt > 1)
        {
          buff.append(ConfigurationManager.lineSeparator);
          buff.append(getTerminatingString());
          buff.append(ConfigurationManager.lineSeparator);
        }
        buff.append("CREATE INDEX " + prefix + cnt++ + " ON " + table + " ( ");
        for (int i=0; i<colnames.length; i++)
        {
          buff.append(colnames[i] + " ");
          if (i<colnames.length-1)
            buff.append(", ");
        }
        buff.append(" )");
      }
    }
    return buff.toString();
  }

  /**
   * The terminator comes from the concrete repository and is written after each index
   * statement. A write failure is logged and not rethrown, so the caller cannot detect it.
   */
  public void genIndexStmt(Writer writer, String table, Vector indexcols)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(createIndexStmt(table,"idx"+table,indexcols));
    buff.append(ConfigurationManager.lineSeparator);
    buff.append(getTerminatingString());
    buff.append(ConfigurationManager.lineSeparator);
    try
    {
      writer.write(buff.toString());
    }
    catch (IOException e)
    {
      logger.warning("CORE303",new String[] {e.getLocalizedMessage()});
      logger.logStackTrace(e);
    }
  }

  /**
   * Closes the result set after performing operations.  This method should be
   * called in a finally block.
   */
  public void close(ResultSet rs)
  {
    if (rs != null)
    {
      logger.entering();
      try {rs.close();} 
      catch(SQLException e) {logger.logStackTrace(STACK_EXCEP,e); }
      finally
      {
        logger.exiting();				
      }
    }
  }

  /**
   * This method performs an aggregate call to obtain the maximum value of
   * the specified column in the specified table.  The supplied connection stays
   * open: the caller closes it.
   * Note: It is assumed that the column type for the ID column is an Integer.
   * @param conn Connection to the database used for the select operation.
   * @param table Name of the table to select the MAX of the identity column from.
   * @param idColName Name of the column containing the identity column.
   * @return int value of the ID to be used
   * @throws DatabaseException 
   * @throws DataException 
   */
  public int selectMax(Connection conn, String table, String idColName) throws DatabaseException, DataException
  {
    logger.entering();
    Sql buff = new Sql(200);
    buff.append("select ");
    buff.append("max");
    buff.append('(');
    buff.append(idColName);
    buff.append(')');
    buff.append(" from ");
    buff.append(table);
    Statement stmt = null;
    try 
    {
      ResultSet processResult;
      stmt = conn.createStatement();
      processResult = executeQuery(stmt, buff.toString());
      // The aggregate query returns only one row.
      if (processResult.next())
      {
        // Return the maximum ID value for the requested column.
        return processResult.getInt(1);
      }
      else
      {
        // An error condition - no data in the table!
        logger.warning(ERROR_MAX_ID,new Object[] {table});
        throw new DataException(ERROR_MAX_ID,new Object[] {table});
      }
    }
    catch(SQLException e)
    {
      logger.warningStackExit(ERROR_EXECUTING_QUERY,new Object[] {buff.toString()},STACK_EXCEP,e);
      throw new DatabaseException(ERROR_EXECUTING_QUERY,new Object[] {buff.toString() },ExceptionSeverity.WARNING,e);
    }
    finally
    {
      // Closing the statement also closes its result set. Any exception here, including stmt still
      // being null after createStatement failed, is only logged.
      try
      	{ logger.logInfoMsg("Trying to close statement in selectMax "); stmt.close(); }	catch(Exception e) { logger.logInfoMsg("Error closing statement in selectMax "); }
      logger.exiting();
    }
  }

  /**
   * This method returns a string that is the SQL type for the given JDBC Type. It is needed only
   * during SQL Generation.
   * @parms jdbcType - String representing the JDBC type
   * @returns sqlType - String representing database specific type
   */
  public String getSQLType(String jdbcType)
  {
    return (String)jdbcToSQLTypeMap.get(jdbcType);
  }

  /**
   * Returns the last SQL statement executed by this repository.
   * @return SQL Statement executed.
   */
  public String getLastSql()
  {
    return lastSql.toString();
  }

  /**
   * This takes an input string and adds white space to help visual seperation 
   * Lines are seperated on comma and opening (), closing ) is inserted into the
   * line
   * @param inSql string to seperate and format
   * @return formatted string
   */
  protected String formatSQL(String inSql)
  {
    StringBuffer sb = new StringBuffer();

    StringCharacterIterator sci = new StringCharacterIterator(inSql);
    // Each peek with previous() or next() moves the iterator, so the matching next() or previous()
    // must restore the index before the loop advances. For example, "x (y), z" becomes "x ", a
    // line break, "(y),", another line break, " z". A bracket breaks only when a space comes
    // before it, and a comma only when a space follows it.
    for(char c = sci.first(); c!= CharacterIterator.DONE; c = sci.next())
    {
       // if open or close paren push to line above
       if(c == '(' || c == ')')
       {
         int idx = sci.getIndex();
         if(sci.previous() == ' ')
         {
           sb.append(ConfigurationManager.lineSeparator);
           sb.append(c);
           sci.next();//reset index
           continue;
         }
         else
         {
           sci.setIndex(idx);//reset index
         }
       }
       // if comma push down to next line
       if(c == ',')
       {
         if(sci.next() == ' ')
         {
           sb.append(c);
           sb.append(ConfigurationManager.lineSeparator);
           sci.previous();//reset index
           continue;
         }
         else
         {
           sci.previous();//reset index
         }
       }
       sb.append(c);
    }
    // The result always ends with a line separator, even for empty input.
    sb.append(ConfigurationManager.lineSeparator);
    return sb.toString();
  }
    
  // Puts line breaks before the last AS, BEGIN and SELECT keywords and before the last END.
  protected String formatStoredProc(String inSql)
  {
      int last = 0; 
      StringBuffer buff = new StringBuffer();

      int i = 0;
      int nextAS = 0;
      // The last occurrences must appear in the order AS, BEGIN, SELECT, END. If a later keyword
      // is found before an earlier one, substring gets an end below its start and throws
      // StringIndexOutOfBoundsException.
      if( (nextAS = inSql.lastIndexOf(" AS ")) != -1 )
      {
          buff.append(inSql.substring(last,nextAS));
          buff.append(ConfigurationManager.lineSeparator);
          // Breaks go before the space that precedes each keyword, so every keyword line starts
          // with a space. For example, "P AS BEGIN SELECT 1 END " becomes "P", " AS", " BEGIN", "
          // SELECT 1" and " END " on separate lines.
          last = nextAS;
      }
      
      int nextBegin = 0;
      if( (nextBegin = inSql.lastIndexOf(" BEGIN ")) != -1 )
      {
          buff.append(inSql.substring(last,nextBegin));
          buff.append(ConfigurationManager.lineSeparator);
          
          last = nextBegin;
      }
      int nextSelect = 0;
      if( (nextSelect = inSql.lastIndexOf(" SELECT ")) != -1 )
      {
          buff.append(inSql.substring(last,nextSelect));
          buff.append(ConfigurationManager.lineSeparator);

          last = nextSelect;
      }
      int nextEnd = 0;
      if( (nextEnd = inSql.lastIndexOf(" END ")) != -1 )
      {
          buff.append(inSql.substring(last,nextEnd));
          
          last = nextEnd;
      }
      // This separator is written even when no keyword matched, so the input comes back with a
      // line break in front.
      buff.append(ConfigurationManager.lineSeparator);

      buff.append(inSql.substring(last,inSql.length()));
      
      return buff.toString();
  }

  public boolean tableExists(String tablename)
  {
		return DBUtil.tableExists(poolName,props,tablename);
  }

  /**
   * This returns the first column of the first row, or null when the query returns no row. The
   * statement and result set are closed here, but the connection is left open for the caller.
   */
  protected Timestamp getTimestamp(Connection conn, String chkSql) throws SQLException
  {
    Statement stmt1 = null;
    ResultSet rs1 = null;
    try
    {
      stmt1 = conn.createStatement();
      rs1 = stmt1.executeQuery(chkSql);
      if (rs1!=null && rs1.next())
      {
        return rs1.getTimestamp(1);
      }
      else
        return null;
    }
    finally 
    {
      if (rs1!=null) rs1.close();
      if (stmt1!=null) stmt1.close();
    }
  }
}
