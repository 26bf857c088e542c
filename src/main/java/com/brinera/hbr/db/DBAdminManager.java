/*
 * Administers the repository database: it tests connections, turns an AdminBean or loose settings
 * into JDBC connection properties, creates or upgrades the schema, saves the settings to the
 * server config file, and imports repository objects. Connection data flows from getURL and
 * getDriverName into getConfigProps, and every schema step then works on the pool those properties
 * name. migrateBR is the import path. It writes rules, macros, variables, sequences and projects
 * first, records old-to-new id maps, and then replays link, prompt, location and access-filter
 * records through those maps. Browsing and exporting another repository go through one
 * MigrationHelper per AdminBean, held in migrationHelpers, so connectToRepos must run before
 * getDependencies, getMore, migrate or getExportXML.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.AdminBean;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.LocationBean;
import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.beans.MacroMacroLinkBean;
import com.brinera.hbr.beans.MacroVarLinkBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.beans.ProjectItemLinkBean;
import com.brinera.hbr.beans.PropertiesBean;
import com.brinera.hbr.beans.RepositoryListBean;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.beans.RuleMacroLinkBean;
import com.brinera.hbr.beans.RuleVariableLinkBean;
import com.brinera.hbr.beans.SeqPromptBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemLinkBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.FileUtils;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.common.PropertyUtil;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SessionManager;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.db.ver35.Ver35MigrationHelper;
import com.brinera.hbr.db.ver40.Ver40MigrationHelper;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Priority;

/**
 * Instances carry state between calls (the migration helpers and the remembered not-applicable
 * location id). Schema setup, config saving and upgrade are static entry points that each create a
 * short-lived instance.
 */
public class DBAdminManager
{
  private static final String CLASS_NAME = DBAdminManager.class.getName();

  /** Logger, cached */
  private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

  /**
   * Maps each AdminBean given to connectToRepos to the MigrationHelper serving it. Lookups depend
   * on AdminBean equality. Entries are removed only through disposeConnection, which
   * connectToRepos also calls before it replaces a helper.
   */
  private Hashtable migrationHelpers = new Hashtable();

  /**
   * Old id of the location named Not applicable, taken from the last migrateBR call that carried
   * locations. Access filters pointing at it are mapped to location 0. It starts at 0 and keeps
   * its value across calls on the same instance.
   */
  private int notApplicableID = 0;

  /**
   * First schema version that has an upgrade script. getUpgradeFilename is indexed by the current
   * version minus this value, so a database at version 7 uses index 2.
   */
  private static int upgradeStartVer = 5;
  
  /**
   * Upgrade scripts for database type 3, one per version step: entry i upgrades version 5+i to
   * 6+i. The five entries cover versions 5 through 9 as starting points.
   */
  private static String [] UpgradeFiles_DB2 = {
	  "Upgrade5to6_DB2.sql",
	  "Upgrade6to7_DB2.sql",
	  "Upgrade7to8_DB2.sql",
	  "Upgrade8to9_DB2.sql",
	  "Upgrade9to10_DB2.sql",
  };
  
  /**
   * Upgrade scripts for database type 5, indexed the same way as the other tables: entry i moves
   * version 5+i to 6+i.
   */
  private static String [] UpgradeFiles_MYSQL = {
	  "Upgrade5to6_MYSQL.sql",
	  "Upgrade6to7_MYSQL.sql",
	  "Upgrade7to8_MYSQL.sql",
	  "Upgrade8to9_MYSQL.sql",
	  "Upgrade9to10_MYSQL.sql",
  };
  
  /**
   * Upgrade scripts for database type 2, with the same indexing of five version steps starting at
   * version 5.
   */
  private static String [] UpgradeFiles_ORACLE = {
	  "Upgrade5to6_ORACLE.sql",
	  "Upgrade6to7_ORACLE.sql",
	  "Upgrade7to8_ORACLE.sql",
	  "Upgrade8to9_ORACLE.sql",
	  "Upgrade9to10_ORACLE.sql",
  };
  /**
   * Upgrade scripts for database type 1. Type 4 has no table, so getUpgradeFilename rejects it.
   */
  private static String [] UpgradeFiles_SQLSERVER = {
	  "Upgrade5to6_SQLSERVER.sql",
	  "Upgrade6to7_SQLSERVER.sql",
	  "Upgrade7to8_SQLSERVER.sql",
	  "Upgrade8to9_SQLSERVER.sql",
	  "Upgrade9to10_SQLSERVER.sql",
  };

  /**
   * Function to test the connection
   * @param adminBean
   * @throws Exception
   */
  public String testConnection(AdminBean adminBean)throws Exception
  {

    boolean dbConnError		= false;

    // Both lookups run before any output is built. An unknown db type, or a missing server, port,
    // name or instance, therefore throws a DatabaseException before any driver is loaded.
    String	driverName		= getDriverName(adminBean);
    String	connectionURL	= getURL(adminBean);
    StringBuffer output		= new StringBuffer();

    // The output opens with two localized progress lines. Each later step adds one line after a
    // line separator, so the caller gets a readable log of how far the test got.
    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB054", Locale.getDefault()));
    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB055", Locale.getDefault()));

    try
    {
      // Loads the driver class by name through reflection and registers a fresh instance. Any
      // failure, including a class that is not on the classpath, becomes DB008 with the driver
      // class name as its argument.
      DriverManager.registerDriver((Driver)Class.forName(driverName).newInstance());
      output.append(ConfigurationManager.lineSeparator +
                    ConfigurationManager.getResource("DB056", Locale.getDefault()));
    }
    catch (Exception e)
    {
      dbConnError = true;
      output.append(e.getMessage());
      
      throw new DatabaseException("DB008", new Object[]{ driverName },
                                  ExceptionSeverity.SEVERE,e);

    }

    //-------------------------------------------------------------------------
    // make a test connection
    //-------------------------------------------------------------------------
    if(!dbConnError)
    {
      // This step is reached only when the driver registered. A failure above throws before
      // dbConnError could be checked.
      output.append(ConfigurationManager.lineSeparator +
                    ConfigurationManager.getResource("DB057", Locale.getDefault()));

      try
      {

        /*
         * Decrypt the stored password before connecting
         */
        Connection con = DriverManager.getConnection(connectionURL,
                                                     adminBean.getUserName(),
                                                     HtmUtils.decryptUnicodePassword(adminBean.getPassword()));
        // The connection is opened only to prove that the URL, user and decrypted password work,
        // and it is closed at once. An SQLException from either the open or the close becomes
        // DB014.
        output.append(ConfigurationManager.lineSeparator
                      + ConfigurationManager.getResource("DB058", Locale.getDefault()));

        con.close();
      }
      catch(SQLException e)
      {
        dbConnError = true;
        output.append(e.getMessage());
        
        throw new DatabaseException("DB014", new Object[]{driverName},
                                  ExceptionSeverity.SEVERE,e);
      }
    }

    // Returned only when both steps succeed. It holds the localized progress lines joined by line
    // separators.
    return output.toString();
  }

  /**
   * This method is used to build the URL for the connection
   *
   * @param       adminBean
   * @return      connection url string
   * @exception   DatabaseException
   */
  private static String getURL(AdminBean adminBean) throws DatabaseException {

    String dbServerName = null;
    // An explicit URL on the bean is used as it stands. This skips the server, port and per-type
    // checks below, so a bean with only a URL is accepted.
    String connectionURL = adminBean.getUrl();
    if (null != connectionURL && connectionURL.length() > 0) {
        return connectionURL;
    }
    dbServerName    =   adminBean.getDbServerName();

    //-------------------------------------------------------------------------
    // Check for required parameters, throw exception if they are not entered
    //-------------------------------------------------------------------------
    if (dbServerName == null || dbServerName.length() == 0) {
      // The server name is required for every type, including type 4, whose URL does not use it.
      // The check runs before the type is looked at.
      throw new DatabaseException("DB048", new Object[]{dbServerName});
    }
    logger.logInfoMsg(Priority.DEBUG,"getURL: Server Name = " + dbServerName);

    String  portNumber          = adminBean.getPort();

    //-------------------------------------------------------------------------
    // check for required parameters, throw exception if they are not entered
    //-------------------------------------------------------------------------
    if (portNumber == null || portNumber.length() == 0)
    {
      // The port is also required for every type, and it is checked after the server, so a bean
      // missing both reports DB048.
      throw new DatabaseException("DB049", new Object[]{ dbServerName });
    }
    logger.logInfoMsg(Priority.DEBUG,"getURL: Port Number = " + portNumber);

    StringBuffer  url         = new StringBuffer();
    // The type code chooses the URL form. Codes 1 to 5 each have a case. Any other code falls to
    // default and returns an empty string rather than an error, although getDriverName would
    // reject the same code.
    int           dbIndex     = adminBean.getDbType();
    String        dbName      = adminBean.getDbName();

    logger.logInfoMsg(Priority.DEBUG,"getURL: dbname = " + dbName);

    switch (dbIndex)
    {
      case 1 :
        //----------------------------------------------------------------------
        // If SQL Server, then users must enter a database name
        //----------------------------------------------------------------------
        if (dbName == null || dbName.length() == 0)
        {
          throw new DatabaseException("DB051",new Object[]{dbServerName});
        }
        else
        {
          // Example: server dbhost, port 5000 and name sales give the type-1 prefix followed by
          // //dbhost:5000;DatabaseName=sales.
          url.append("jdbc:weblogic:sqlserver://" + dbServerName + ":"
                       + portNumber + ";DatabaseName=" + dbName);
          
        }
        break;

      case 2 :
        //----------------------------------------------------------------------
        // if Oracle, then users must enter a instance
        //----------------------------------------------------------------------
        String instance = adminBean.getInstance();
        if (instance == null || instance.length() == 0)
        {
          throw new DatabaseException("DB050",new Object[]{dbServerName});
        }
        else
        {
          // Type 2 needs an instance instead of a database name. Server dbhost, port 5000 and
          // instance ORC give @dbhost:5000:ORC after the prefix, and the database name is not
          // used.
          url.append("jdbc:oracle:thin:@" + dbServerName + ":"
                       + portNumber + ":" + instance);
        }
        break;

      case 3:

        //----------------------------------------------------------------------
        // if DB2, then users must enter a database name
        //----------------------------------------------------------------------
        if (dbName == null || dbName.length() == 0)
        {
          throw new DatabaseException("DB051",new Object[]{dbServerName});
        }
        else
        {
          // Same shape as type 1, plus a fixed limit of 10 pooled statements appended as a URL
          // property.
          url.append("jdbc:weblogic:db2://" + dbServerName + ":"
                       + portNumber + ";DatabaseName=" + dbName + ";MaxPooledStatements=10");
        }
        break;

      case 4 :

        // Type 4 reads the database name again and trims it. The name is embedded as the data-file
        // path, and server and port do not appear in the URL even though they were required above.
        String accessDbName = adminBean.getDbName();
        //----------------------------------------------------------------------
        // if Access, then users must enter a database name
        //----------------------------------------------------------------------
        if (accessDbName == null || accessDbName.length() == 0)
        {
          throw new DatabaseException("DB051",new Object[]{dbServerName});
        }
        else
        {
          url.setLength(0);
          url.append("jdbc:odbc:Driver={Microsoft Access Driver " +
                           "(*.mdb)};DBQ=")
                           .append(accessDbName.trim() +
                                   ";DriverID=22;READONLY=false}");
        }
        break;

      case 5 :
        if (dbName == null || dbName.length() == 0)
        {
          throw new DatabaseException("DB051",new Object[]{dbServerName});
        }
        else
        {
          url.setLength(0);
          // Type 5 puts the name after a slash and asks for Unicode with UTF-8 encoding. Server
          // dbhost, port 5000 and name sales give //dbhost:5000/sales followed by the encoding
          // parameters.
          url.append("jdbc:mysql://" + dbServerName + ":"
                  + portNumber+ "/" + dbName + "?useUnicode=true&characterEncoding=UTF-8");
      
        }
        break;

      default:
        break;

    }

    logger.logInfoMsg(Priority.DEBUG,"getURL: URL = " + url.toString());

    // An empty result is possible only through the default case.
    return url.toString();

  }

  /**
   * This method returns the JDBC driver class for the database type of the bean
   *
   * @return driver name
   * @exception DatabaseException
   */
  private static String getDriverName(AdminBean adminBean) throws
      DatabaseException
  {

    // Maps type codes 1 to 5 to driver class names held in ConfigurationManager. Any other code
    // throws DB034, whose argument is still the empty initial string.
    int dbIndex = adminBean.getDbType();
    String driverName   =   "";

    switch(dbIndex)
    {
      case 1:
        driverName = ConfigurationManager.SQLServerDriver;
        break;

      case 2:
        driverName = ConfigurationManager.OracleDriver;
        break;
      case 3:
        driverName = ConfigurationManager.DB2Driver;
        break;

      case 4:
        driverName = ConfigurationManager.AccessDriver;
        break;

      case 5:
          driverName = ConfigurationManager.MySQLDriver;
          break;
      default:
        throw new DatabaseException("DB034", new Object[] { driverName });
    }

    return driverName;
  }

  /**
   * Same mapping as the AdminBean overload, for callers that hold only the numeric type, such as
   * getConfigProps and saveConfig.
   */
  private static String getDriverName(int dbIndex) throws DatabaseException
  {
    String driverName   =   "";
    switch(dbIndex)
    {
      case 1:
        driverName = ConfigurationManager.SQLServerDriver;
        break;

      case 2:
        driverName = ConfigurationManager.OracleDriver;
        break;
      case 3:
        driverName = ConfigurationManager.DB2Driver;
        break;

      case 4:
        driverName = ConfigurationManager.AccessDriver;
        break;

      case 5:
          driverName = ConfigurationManager.MySQLDriver;
          break;
      default:
        throw new DatabaseException("DB034", new Object[] { driverName });
    }

    return driverName;
  }

  /**
   * Builds properties from the bean, creates the tables in the pool those properties name, loads
   * the initial data, then adds DDL comments. The returned text wraps SQLGenerator's report
   * between two localized lines. Any Throwable gets its message appended and is then rethrown.
   */
  public String createSchema(AdminBean adminBean)throws Throwable
  {

    StringBuffer output = new StringBuffer();
    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB059", Locale.getDefault()));

    try
    {
      Properties props = getConfigProps(adminBean);

      // keep the password out of the log
      Properties logProps = (Properties) props.clone();
      logProps.remove("HBR.password");
      logger.logInfoMsg(Priority.DEBUG, "Properties: " + logProps.toString());

      // The pool name comes from the properties, so every step below works on the same connection
      // pool.
      String pool = ConfigurationManager.getPoolName(props);
      
      String returnVal = SQLGenerator.createTables(pool, props);
      output.append(ConfigurationManager.lineSeparator + returnVal);

      // The initial data goes into tables that createTables has just made, so this call must
      // follow it.
      DBUtil.initializeData(pool, props);
      System.out.println("Invoking add ddl comments");
      // The type is parsed back from the string getConfigProps stored under HBR.dbtype.
      addDdlComments(Integer.parseInt(props.getProperty("HBR.dbtype")), pool, props);
    }
    catch (Throwable e)
    {
      output.append(e.getMessage());
      
      throw e;
    }

    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB060", Locale.getDefault()));

    return output.toString();

  }

  /**
   * Same steps as the bean overload, driven by loose settings. The password is put into the
   * properties unchanged, and the setupDatabase callers pass it in already encrypted.
   */
  private String createSchema(int dbtype, String connectionURL, String dbName, String userName,
      String password) throws Throwable
  {

    StringBuffer output = new StringBuffer();
    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB059", Locale.getDefault()));

    try
    {
      Properties props = getConfigProps(dbtype,connectionURL,dbName,userName,password);

      String pool = ConfigurationManager.getPoolName(props);
      
      String returnVal = SQLGenerator.createTables(pool, props);
      output.append(ConfigurationManager.lineSeparator + returnVal);

      DBUtil.initializeData(pool, props);
      System.out.println("Invoking add ddl comments");
      addDdlComments(dbtype, pool, props);
    }
    catch (Throwable e)
    {
      output.append(e.getMessage());
      
      throw e;
    }

    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB060", Locale.getDefault()));

    return output.toString();

  }

  /**
   * Variant that replaces the driver class chosen from dbtype when driverName is non-null. It also
   * logs the stack trace as a warning before it rethrows.
   */
  private String createSchema(int dbtype, String connectionURL, String dbName, String userName,
      String password, String driverName) throws Throwable
  {

    StringBuffer output = new StringBuffer();
    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB059", Locale.getDefault()));

    try
    {
      Properties props = getConfigProps(dbtype,connectionURL,dbName,userName,password);
      
      // A null driverName keeps the class getConfigProps chose for dbtype.
      if (null != driverName) {
        props.setProperty("HBR.driverclass", driverName);
      }

      String pool = ConfigurationManager.getPoolName(props);
      
      String returnVal = SQLGenerator.createTables(pool, props);
      output.append(ConfigurationManager.lineSeparator + returnVal);

      DBUtil.initializeData(pool, props);
      System.out.println("Invoking add ddl comments");
      addDdlComments(dbtype, pool, props);
    }
    catch (Throwable e)
    {
      logger.logStackTraceWarn(e);
      output.append(e.getMessage());
      
      throw e;
    }

    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB060", Locale.getDefault()));

    return output.toString();

  }

  /**
   * DDL comments are added only for type 2 databases. Every Throwable is caught and reported with
   * a single console line, so a failure here never fails schema creation.
   */
  private void addDdlComments(int dbType, String pool, Properties props) {
	  try {
		  if (dbType == 2) {
			  System.out.println("DB Type Oracle. Adding DDL comments");
			  DBAddDDLStatement.addDdlComments(pool, props);
			  System.out.println("DDL comments successfully added");
		  }
	  }
	  catch (Throwable e) {
		  System.out.println("Exception while adding ddl comments");
	  }
  }
  
  /**
   * Runs a SQL script one line per statement: every non-empty line that isn't the repository's
   * terminating string is sent as its own update, so no statement may span lines. A script that
   * can't be found on the classpath throws an IOException.
   */
  private String executeScript(String dbPool, Properties props, String fileName)
      throws IOException, DatabaseException, SQLException, ConfigurationException, ConnectionException
  {

    URL url = ConfigurationManager.findURL(fileName);
    if (url == null)

    {
      System.err.println("Unable to find '" + fileName +
                         "' in the classpath");
      throw new IOException("Unable to find " + fileName + " in the classpath");
    }
    else
    {
      System.out.println("Upgrade file name = " + fileName);
    }

    InputStream inputStream = url.openStream();
    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
    try
    {

    String line = "";
    // Getting the repository makes its pool available, so the pooled connection below comes from
    // it. The repository also supplies the terminating line that the loop skips.
    Repository   repo = DBUtil.getRepository(dbPool, props);
    HBRDBConnectionHandler connMgr = repo.getConnMgr();
    Connection   conn = connMgr.getFreeConnectionFromPool(dbPool);
    Statement	statement = conn.createStatement();
    try
    {
    while ((line = in.readLine()) != null)

    {
      // Blank lines and the terminator line are skipped. Every other line is sent exactly as read,
      // so a statement split across lines would be sent in pieces.
      if (line.length() > 0 && !line.equalsIgnoreCase(repo.getTerminatingString()))

      {

    	  System.out.println("Executing statement = " + line);
          // A failing update propagates out of the loop, and statements after it in the script are
          // not run.
          repo.executeUpdate(statement, line);
    	  
      }
    }
    }
    finally
    {
      // The inner finally releases the statement and hands the connection back to the pool even
      // when an update fails. The outer finally closes the reader even when getting a connection
      // fails.
      statement.close();
      connMgr.closeConnection(conn);
    }
    }
    finally
    {
      in.close();
    }
    
    // The message names only the file. Success of each statement is not reported.
    return "Executed Upgrade file: " + fileName;

  }

  /**
   * Picks the script for step upgradeIdx from the table for the pool's db type. Only types 1, 2, 3
   * and 5 have tables, and any other type logs and throws DB034. upgradeIdx must be between 0 and
   * 4, which means a current version from 5 to 9.
   */
  private String getUpgradeFilename(int upgradeIdx, String dbPool)
      throws ConfigurationException
  {
    int dbType = RepositoryManager.getdbType(dbPool);
    if (dbType == 1)

    {
      return UpgradeFiles_SQLSERVER[upgradeIdx];
    }
    else if (dbType == 2)

    {
      return UpgradeFiles_ORACLE[upgradeIdx];
    }
    else if (dbType == 3)

    {
      return UpgradeFiles_DB2[upgradeIdx];
    }
    else if (dbType == 5)

    {
      return UpgradeFiles_MYSQL[upgradeIdx];
    }
    logger.warningExit("DB034", new Object[]{ new Integer(dbType)});
    throw new ConfigurationException("DB034", new Object[]{ new Integer(dbType) });

  }

  /**
   * Runs upgrade scripts one step at a time until the version stored in the database equals
   * DBConfig.HBRDBVersion. After each script it rereads the version from the database instead of
   * adding one, so progress depends on each script updating the stored version.
   */
  private String upgradeSchema(int dbtype, String connectionURL,
                               String dbName, String userName,
                               String password, String oldVersion)
      throws Throwable
  {
    StringBuffer output = new
        StringBuffer(ConfigurationManager.lineSeparator +
                     ConfigurationManager.getResource("DB059",
        Locale.getDefault()));

    try
    {
      // The password arrives encrypted from upgradeDatabase and is stored unchanged, the same way
      // setupDatabase does.
      Properties props = getConfigProps(dbtype,connectionURL,dbName,userName

                                        ,password);

      String pool = ConfigurationManager.getPoolName(props);
      // Called to set up the repository and its pool before any script runs. The returned
      // repository is not kept.
      DBUtil.getRepository(pool, props);
      // A non-numeric oldVersion throws NumberFormatException here. It is caught below like any
      // other failure and rethrown.
      int currVer = new Integer(oldVersion).intValue();
      while (currVer != DBConfig.HBRDBVersion)

      {
        // Example: oldVersion 7 gives index 2, the 7-to-8 script. If the database then reports 8,
        // the next pass runs index 3, and so on until the target version is read.
        String scriptFile = getUpgradeFilename(currVer - upgradeStartVer, pool);
        
        executeScript(pool, props, scriptFile);
        currVer = new Integer(DBUtil.getHBRDBVersion(pool, props)).intValue();
      }

    }
    catch (Throwable e)
    {
      output.append(e.getMessage());
      
      throw e;
    }

    output.append(ConfigurationManager.lineSeparator +
                  ConfigurationManager.getResource("DB060", Locale.getDefault()));

    return output.toString();
  }

 /**
  * Builds the property set used to create a pool: type, URL, driver class, user, the password
  * exactly as the bean holds it, a fixed maxconn of 10, a timeout of 15000, and the database name
  * as catalog. The driver and URL lookups run first, so invalid settings throw before any property
  * is set. A null user, password or database name makes setProperty throw NullPointerException,
  * because Properties rejects null values.
  */
 public static Properties getConfigProps(AdminBean adminBean) throws DatabaseException
  {
    Properties props    = new Properties();
    String driverName   =   getDriverName(adminBean);
    String  connectionURL   =getURL(adminBean);

    String dbType       =   (new Integer(adminBean.getDbType())).toString();
    props.setProperty("HBR.dbtype",dbType);

    props.setProperty("HBR.url",connectionURL);
    props.setProperty("HBR.driverclass",driverName);
    props.setProperty("HBR.user",adminBean.getUserName());
    props.setProperty("HBR.password",adminBean.getPassword());
    props.setProperty("maxconn",(new Integer(10)).toString());
    props.setProperty("timeout",(new Integer(15000)).toString());
    String catalog = adminBean.getDbName();
    props.setProperty("HBR.catalog",catalog);

    return props;

  }

  /**
   * Loose-settings version of the bean overload, with the same fixed maxconn and timeout. catalog
   * becomes HBR.catalog, and the password is stored exactly as given.
   */
  public static Properties getConfigProps(int dbtype, String connectionURL, String catalog,
                                   String userName, String password) throws
      DatabaseException
  {
    Properties props = new Properties();
    String driverName = getDriverName(dbtype);

    props.setProperty("HBR.dbtype", (new Integer(dbtype)).toString());
    props.setProperty("HBR.url", connectionURL);
    props.setProperty("HBR.driverclass", driverName);
    props.setProperty("HBR.user", userName);
    props.setProperty("HBR.password", password);
    props.setProperty("maxconn", (new Integer(10)).toString());
    props.setProperty("timeout", (new Integer(15000)).toString());
    props.setProperty("HBR.catalog", catalog);

    return props;

  }

  //----------------------------------------------------------------------------
  // Helper method to add a rule
  //----------------------------------------------------------------------------
  private boolean addRule(DBRules dbRules, RuleBean ruleBean,
      StringBuffer output, boolean newOnly)
  {
    // Returns true on failure so migrateBR can OR the results into its error flag. A failure is
    // logged as severe and written to output, but it is never thrown.
    boolean error = false;

    try
    {
      //---------------------------------------------------------------------------
      // Turn off open for edit, and reset owner
      //---------------------------------------------------------------------------
      ruleBean.setOpenForEditing(false);
      // Clears the edit-lock markers and makes the importing user the owner before saving, so
      // imported rules arrive unlocked and owned by that user.
      ruleBean.setOpenForEditingBy("0");
      ruleBean.setOwner(DBUtil.getCurrentUser());

      // newOnly selects an insert. Otherwise the rule is updated under the bean's id, which
      // migrateBR has already set to the existing rule's id when it matched by name.
      if (newOnly)
      {
        dbRules.addRule(ruleBean);
      }
      else
      {
        dbRules.updateRule(ruleBean.getId(), ruleBean);
      }

      output.append(ConfigurationManager.getResource("DB063",
                    new String[]
                    {
                    ruleBean.getName()},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
      logger.severe("DB066",new String[] {ruleBean.getName()});
      
      output.append(ConfigurationManager.getResource("DB066",
                    new String[]
                    {
                    ruleBean.getName()},
                    Locale.getDefault()));
      
     
      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  //----------------------------------------------------------------------------
  // Helper method to add a macro
  //----------------------------------------------------------------------------
  private boolean addMacro(DBMacros dbMacros, MacroBean macroBean,
      StringBuffer output, boolean newOnly)
  {
    // Same pattern as addRule: unlock, take ownership, insert or update by id, and return true
    // only on failure.
    boolean error = false;

    try
    {
      //---------------------------------------------------------------------------
      // Turn off open for edit, and reset owner
      //---------------------------------------------------------------------------
      macroBean.setOpenForEditing(false);
      macroBean.setOpenForEditingBy("0");
      macroBean.setOwner(DBUtil.getCurrentUser());

      if (newOnly)
      {
        dbMacros.addMacro(macroBean);
      }
      else
      {
        dbMacros.updateMacro(macroBean.getId(), macroBean);
      }
      // The success line is written only after the save returns, so a failed save writes only the
      // DB067 line.
      output.append(ConfigurationManager.getResource("DB064",
                    new String[]{ macroBean.getName()},Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;

      logger.severe("DB067",new String[] {macroBean.getName()});
      
      output.append(ConfigurationManager.getResource("DB067",
                    new String[]
                    {
                    macroBean.getName()},
                    Locale.getDefault()));
      
      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }
  
  /**
   * Add a String for prompt in the locale table
   * @param promptString
   * @return the id of the added string, or 0 if it could not be added
   * @throws ConfigurationException 
   */
  private int addPromptStringToLocaleTable(String poolName, String promptString) throws ConfigurationException {
	  // Stores the prompt text under the session user's locale and returns the new string id. It
	  // falls back to the JVM default locale when the user has none.
	  logger.entering();
	  int promptStringID = 0;
	  
	  DBLocaleStringTable dbLocStrings = new DBLocaleStringTable(poolName);

      // The session lookup and the table constructor are outside the try, so failures there
      // propagate to addVar, which reports them as a variable failure.
      String localName = SessionManager.getInstance().getSession(
      			Thread.currentThread()).getUserBean().getLocale();
      if (localName == null || localName.equals(""))
          localName = Locale.getDefault().toString();

	  // The four checked failures of the insert are logged as CORE260 and leave the result at 0,
	  // so the variable is still saved, with prompt string id 0.
	  try {
		  promptStringID = dbLocStrings.addLocaleString(localName, promptString).getStringID();
	} catch (ConfigurationException e) {
		logger.warning(
                "CORE260", null);
	} catch (ConnectionException e) {
		logger.warning(
                "CORE260", null);
	} catch (DataException e) {
		logger.warning(
                "CORE260", null);
	} catch (DatabaseException e) {
		logger.warning(
                "CORE260", null);
	}
	  
	  logger.exiting();
	  return promptStringID;
  }

  //----------------------------------------------------------------------------
  // Helper method to add a variable
  //----------------------------------------------------------------------------
  private boolean addVar(DBVariables dbVars, VariableBean varBean,
      StringBuffer output, boolean newOnly)
  {
    boolean error = false;

    //---------------------------------------------------------------------------
    // Turn off open for edit, and reset owner
    //---------------------------------------------------------------------------
    try
    {
    	// Only prompt-at-launch variables carry prompt text that needs a locale string id. The id
    	// is set before the save so that it is stored with the variable.
    	if (varBean.getUsageType() == UsageType.PromptAtLaunch.getID()) {
    		varBean.setPromptStringID(addPromptStringToLocaleTable(dbVars.getPoolName(), varBean.getPromptString()));
    	}
    	
    	// Same unlock and ownership reset as the other add helpers, then insert or update by id
    	// depending on newOnly.
    	varBean.setOpenForEditing(false);
        varBean.setOpenForEditingBy("0");
        varBean.setOwner(DBUtil.getCurrentUser());

        if (newOnly)
          dbVars.addVariable(varBean);
        else
          dbVars.updateVariable(varBean.getId(), varBean);
      output.append(ConfigurationManager.getResource("DB065",
                    new String[]{ varBean.getName()},Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);

    }
    catch (Exception e)
    {
      // Any failure, including one while storing the prompt string, is reported as DB068 for this
      // variable and returns true.
      error = true;
      logger.severe("DB068", new String[] {varBean.getName()});
      output.append(ConfigurationManager.getResource("DB068",
                    new String[]
                    {
                    varBean.getName()},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  //----------------------------------------------------------------------------
  // Helper method to add a sequence
  //----------------------------------------------------------------------------
  private boolean addSeq(DBSequences dbSeqs, SequenceBean seqBean,
      StringBuffer output, boolean newOnly)
  {
    // Same pattern as addRule, applied to sequences, with messages DB087 and DB086.
    boolean error = false;

    try
    {
      //---------------------------------------------------------------------------
      // Turn off open for edit, and reset owner
      //---------------------------------------------------------------------------
      seqBean.setOpenForEditing(false);
      seqBean.setOpenForEditingBy("0");
      seqBean.setOwner(DBUtil.getCurrentUser());

      if (newOnly)
        dbSeqs.addSeq(seqBean);
      else
        dbSeqs.updateSeq(seqBean.getId(), seqBean);
      output.append(ConfigurationManager.getResource("DB087",
                    new String[]
                    {
                    seqBean.getName()},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;

      logger.severe("DB086",new String[] {seqBean.getName()});
      output.append(ConfigurationManager.getResource("DB086",
                    new String[]
                    {
                    seqBean.getName()},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;

  }

  /**
   * Same pattern as addRule, applied to projects: unlock, take ownership, insert or update by id,
   * report DB093 or DB092.
   */
  private boolean addProj(DBProjects dbProj, ProjectBean projBean,
                          StringBuffer output, boolean newOnly)
  {
    boolean error = false;

    try
    {
      projBean.setOpenForEditing(false);
      projBean.setOpenForEditingBy("0");
      projBean.setOwner(DBUtil.getCurrentUser());

      if (newOnly)
        dbProj.addProject(projBean);
      else
        dbProj.updateProject(projBean.getId(), projBean);

      output.append(ConfigurationManager.getResource("DB093",
          new String[]
          {
          projBean.getName()},
          Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
      logger.severe("DB092",new String[] {projBean.getName()});

      output.append(ConfigurationManager.getResource("DB092",
          new String[]
          {
          projBean.getName()},
          Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  //----------------------------------------------------------------------------
  // Helper method to add a macro to a rule
  //----------------------------------------------------------------------------
  private boolean addMacroToRule(DBRules dbRules, DBMacros dbMacros,
                                 int ruleID, int macroID,
                                 StringBuffer output)
  {
    // Both names are looked up first so the messages can name both ends. If a lookup throws, the
    // failure message uses whatever names were found, which may be empty strings. Link failures
    // are logged as warnings rather than severe.
    boolean error = false;
    String ruleName = "";
    String macroName = "";

    try
    {
      ruleName = dbRules.getRepoObj(ruleID).getName();
      macroName = dbMacros.getRepoObj(macroID).getName();
      
      // Both ids are already translated into target ids by migrateBR.
      dbRules.addMacroToRule(ruleID, macroID);
      output.append(ConfigurationManager.getResource("DB074",
                    new String[]
                    {
                    macroName, ruleName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
      logger.warning("DB069",new String[] {macroName, ruleName});
     
      output.append(ConfigurationManager.getResource("DB069",
                    new String[]
                    {
                    macroName, ruleName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  //----------------------------------------------------------------------------
  // Helper method to add a variable to a rule
  //----------------------------------------------------------------------------
  private boolean addVarToRule(DBRules dbRules, DBVariables dbVars, int ruleID,
                               int varID, int order, boolean hideVar,
                               StringBuffer output)
  {
    boolean error = false;
    String ruleName = "";
    String varName = "";

    try
    {
       ruleName = dbRules.getRepoObj(ruleID).getName();
       varName = dbVars.getRepoObj(varID).getName();
       // The variable order and hide flag are passed through unchanged from the exported link.
       dbRules.addVarToRule(ruleID, varID, order,hideVar);
       output.append(ConfigurationManager.getResource("DB075",
                    new String[]
                    {
                    varName, ruleName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
      logger.warning("DB070",new String[] {varName, ruleName});
     
      output.append(ConfigurationManager.getResource("DB070",
                    new String[]
                    {
                    varName, ruleName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  //----------------------------------------------------------------------------
  // Helper method to add a macro to a macro
  //----------------------------------------------------------------------------
  private boolean addMacroToMacro(DBMacros dbMacros, int parentMacroID,
                                  int childMacroID, StringBuffer output)
  {
    // Links a child macro under a parent macro. Both names are read first so the DB076 and DB071
    // messages can show child and parent.
    boolean error = false;
    String parentName = "";
    String childName = "";
    try
    {
      parentName = dbMacros.getRepoObj(parentMacroID).getName();
      childName = dbMacros.getRepoObj(childMacroID).getName();
      dbMacros.addMacroToMacro(parentMacroID, childMacroID);
      
      output.append(ConfigurationManager.getResource("DB076",
                    new String[]
                    {
                    childName, parentName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
      
      logger.warning("DB071",new String[] {childName, parentName});
      
      output.append(ConfigurationManager.getResource("DB071",
                    new String[]
                    {
                    childName, parentName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;

  }

  //----------------------------------------------------------------------------
  // Helper method to add a variable to a macro
  //----------------------------------------------------------------------------
  private boolean addVarToMacro(DBMacros dbMacros, DBVariables dbVars,
                                int macroID, int varID, StringBuffer output)
  {
    // Links a variable to a macro. Names are resolved first for the DB077 and DB072 messages, and
    // a failure only sets the returned flag.
    boolean error = false;
    String macroName = "";
    String varName = "";
    try
    {
       macroName = dbMacros.getRepoObj(macroID).getName();
       varName = dbVars.getRepoObj(varID).getName();

       dbMacros.addVarToMacro(macroID, varID);
       output.append(ConfigurationManager.getResource("DB077",
                    new String[]
                    {
                    varName, macroName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;

      
      logger.warning("DB072",new String[] {varName, macroName});
      
      output.append(ConfigurationManager.getResource("DB072",
                    new String[]
                    {
                    varName, macroName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  //----------------------------------------------------------------------------
  // Helper method to put an object (rule or sequence) in a sequence
  //----------------------------------------------------------------------------
  private boolean addItemToSequence(DBSequences dbSeqs, DBRules dbRules,
                                    int sequenceID, int elementID, boolean isRule,
                                    int seqIndex, StringBuffer output)
  {
    boolean error = false;
    String seqName = "";
    String elementName = "";
    try
    {
      // isRule chooses whether the element is a rule or a nested sequence. Each branch looks the
      // element up in the matching table and uses its own pair of message codes.
      if (isRule)
      {
        seqName = dbSeqs.getRepoObj(sequenceID).getName();
        elementName =  dbRules.getRepoObj(elementID).getName();
        dbSeqs.addRuleToSeq(sequenceID, elementID);
        output.append(ConfigurationManager.getResource("DB089",
                      new String[]
                      {
                      seqName,elementName},Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
      else
      {
        seqName = dbSeqs.getRepoObj(sequenceID).getName();
        elementName =  dbSeqs.getRepoObj(elementID).getName();
        
        dbSeqs.addSeqToSeq(sequenceID, elementID);
        output.append(ConfigurationManager.getResource("DB091",
                      new String[]
                      {
                      seqName,elementName},Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
    }
    catch (Exception e)
    {
      error = true;

      // The failure message repeats the branch choice so it reports the right kind of element.
      if (isRule)
      {
        logger.warning("DB088",new String[] {seqName,elementName});
       
        output.append(ConfigurationManager.getResource("DB088",
                      new String[]
                      {
                      seqName,elementName},Locale.getDefault()));
      }
      else
      {
        logger.warning("DB090",new String[] {seqName,elementName});
        output.append(ConfigurationManager.getResource("DB090",
                      new String[]
                      { seqName,elementName},Locale.getDefault()));
      }

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  /**
   * Adds an object of any of the five repository types to a project. The object's name is read
   * from the table for its type so the DB094 message can name it.
   */
  private boolean addItemToProject(DBProjects dbProjects, DBRules dbRules,
                                   DBSequences dbSeqs, DBMacros dbMacros,
                                   DBVariables dbVariables,
                                   int projectID, int objectID,
                                   int objectTypeID, StringBuffer output)
  {
    boolean error = false;
    String projName = "";
    String objectName = "";
    try
    {
      // The five type checks are independent ifs. A type id that matches none of them does
      // nothing, writes no output and returns false.
      if (objectTypeID == RepoObjTypes.Rules.getID())
      {
        projName = dbProjects.getRepoObj(projectID).getName();
        objectName =  dbRules.getRepoObj(objectID).getName();

        dbProjects.addToProject(projectID, objectID, objectTypeID);
        output.append(ConfigurationManager.getResource("DB094",
                      new String[]
                      {
                      objectName,projName},
                      Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
      
      if (objectTypeID == RepoObjTypes.Sequences.getID())
      {
        projName = dbProjects.getRepoObj(projectID).getName();
        objectName =  dbSeqs.getRepoObj(objectID).getName();

        dbProjects.addToProject(projectID, objectID, objectTypeID);
        output.append(ConfigurationManager.getResource("DB094",
                      new String[]
                      {
                      objectName,projName},
                      Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
      
      if (objectTypeID == RepoObjTypes.Macros.getID())
      {
        projName = dbProjects.getRepoObj(projectID).getName();
        objectName =  dbMacros.getRepoObj(objectID).getName();

        dbProjects.addToProject(projectID, objectID, objectTypeID);
        output.append(ConfigurationManager.getResource("DB094",
                      new String[]
                      {
                      objectName,projName},
                      Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
      
      if (objectTypeID == RepoObjTypes.Projects.getID())
      {
        projName = dbProjects.getRepoObj(projectID).getName();
        objectName =  dbProjects.getRepoObj(objectID).getName();

        dbProjects.addToProject(projectID, objectID, objectTypeID);
        output.append(ConfigurationManager.getResource("DB094",
                      new String[]
                      {
                      objectName,projName},
                      Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
      
      if (objectTypeID == RepoObjTypes.Variables.getID())
      {
        projName = dbProjects.getRepoObj(projectID).getName();
        objectName =  dbVariables.getRepoObj(objectID).getName();

        dbProjects.addToProject(projectID, objectID, objectTypeID);
        output.append(ConfigurationManager.getResource("DB094",
                      new String[]
                      {
                      objectName,projName},
                      Locale.getDefault()));

        output.append(ConfigurationManager.lineSeparator);
      }
    }
    catch (Exception e)
    {
      error = true;

      // Any lookup or link failure in any branch ends up here as a single DB095 warning.
      logger.warning("DB095",new String[] {projName, objectName});
      
      output.append(ConfigurationManager.getResource("DB095",
                    new String[]
                    {
                    objectName,projName},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  private boolean addSeqPrompt(DBSequences dbSeqs, int seqID, String seqIndex,
                               int ruleID, int varID, boolean isPrompt,
                               String value, StringBuffer output)
  {
    // Attaches one prompt record to a sequence. seqIndex is passed through as the exported string,
    // and varID may be -1 when migrateBR found no variable.
    boolean error = false;
    String seqName = "";

    try
    {
      seqName = dbSeqs.getRepoObj(seqID).getName();

      dbSeqs.addSeqPrompt(seqID, seqIndex, ruleID, varID, isPrompt,
                          value);
      output.append(ConfigurationManager.getResource("DB100",
                    new String[]
                    {
                    seqName}, Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;

      logger.warning("DB101",new String[] {seqName});
      
      output.append(ConfigurationManager.getResource("DB101",
                    new String[]
                    {
                    seqName}, Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  private boolean addLocation(DBLocationTable dbLocation, LocationBean locBean,
                              StringBuffer output, boolean newOnly)
  {
    boolean error = false;
    DBLocation location = null;
    try
    {
      // Cluster entries are added by name alone. Other locations also carry their segments.
      if (locBean.getCluster() == LocationBean.CLUSTER_ID)

      {
        location = dbLocation.addCluster(locBean.getLocation());
      }
      else

      {
        location = dbLocation.addLocation(locBean.getLocation(),locBean.getLocationSegments());
      }
      // Writes the stored id and upper location back into the bean. migrateBR reads getLocID
      // afterwards to map the old location id to this one.
      locBean.setLocID(location.getLocationID());
      locBean.setUpperLocation(location.getUpperLocation());
      output.append(ConfigurationManager.getResource("DB104",
                    new String[]
                    {
                    locBean.getLocation()},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
      
      logger.severe("DB105",new String[] {locBean.getLocation()});
     
      output.append(ConfigurationManager.getResource("DB105",
                    new String[]
                    {
                    locBean.getLocation()},
                    Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  private Integer getNewObjKey(int objectID, int objectTypeID, Hashtable ruleIDs,
                               Hashtable varIDs, Hashtable macroIDs,
                               Hashtable seqIDs, Hashtable projIDs,
                               Hashtable replacedRuleIDs, Hashtable replacedSeqIDs,
                               Hashtable replacedMacroIDs, Hashtable replacedVarIDs,
                               Hashtable replacedProjIDs)
  {
    // Translates an exported id into its id in the target. It tries the map of added or
    // name-matched objects first and the replaced-object map second. Unknown type ids and unmapped
    // objects give null, which callers treat as a reason to skip the record. Example: a rule with
    // old id 12 that replaced existing rule 40 is absent from ruleIDs, so replacedRuleIDs gives
    // 40.
    Integer objKey = null;

    if (objectTypeID == RepoObjTypes.Rules.getID())

    {
      objKey = (Integer) ruleIDs.get(new Integer(objectID));
      if (objKey == null)
        objKey = (Integer) replacedRuleIDs.get(new Integer(objectID));
    }
    else if (objectTypeID == RepoObjTypes.Sequences.getID())

    {
      objKey = (Integer) seqIDs.get(new Integer(objectID));
      if (objKey == null)
        objKey = (Integer) replacedSeqIDs.get(new Integer(objectID));
    }
    else if (objectTypeID == RepoObjTypes.Macros.getID())

    {
      objKey = (Integer) macroIDs.get(new Integer(objectID));
      if (objKey == null)
        objKey = (Integer) replacedMacroIDs.get(new Integer(objectID));
    }
    else if (objectTypeID == RepoObjTypes.Projects.getID())

    {
      objKey = (Integer) projIDs.get(new Integer(objectID));
      if (objKey == null)
        objKey = (Integer) replacedProjIDs.get(new Integer(objectID));
    }
    else if (objectTypeID == RepoObjTypes.Variables.getID())

    {
      objKey = (Integer) varIDs.get(new Integer(objectID));
      if (objKey == null)
        objKey = (Integer) replacedVarIDs.get(new Integer(objectID));
    }

    return objKey;
  }

  private String getObjName(DBProjects dbProjects, DBRules dbRules,
                            DBSequences dbSeqs, DBMacros dbMacros,
                            DBVariables dbVariables,
                            int objectID,int objectTypeID, StringBuffer output)
  {
    // Returns the name of the object of the given type, or an empty string for a type id that
    // matches no branch. A failed lookup is logged as DB108, noted in output, and also yields the
    // empty string.
    String objectName = "";

    try
    {
      if (objectTypeID == RepoObjTypes.Rules.getID())

      {
        objectName =  dbRules.getRepoObj(objectID).getName();
      }
      
      if (objectTypeID == RepoObjTypes.Sequences.getID())

      {
        objectName =  dbSeqs.getRepoObj(objectID).getName();
      }
      
      if (objectTypeID == RepoObjTypes.Macros.getID())

      {
        objectName =  dbMacros.getRepoObj(objectID).getName();
      }
      
      if (objectTypeID == RepoObjTypes.Projects.getID())

      {
        objectName =  dbProjects.getRepoObj(objectID).getName();
      }
      
      if (objectTypeID == RepoObjTypes.Variables.getID())

      {
        objectName =  dbVariables.getRepoObj(objectID).getName();
      }
    }
    catch (Exception e)
    {
      
      logger.severe("DB108", null);
      output.append(ConfigurationManager.getResource("DB108", null, Locale.getDefault()));
      output.append(ConfigurationManager.lineSeparator);
    }

    return objectName;
  }

  private boolean addAccessFilter(DBUserGrpObjLinkTable dbUser,
                               UserObjAccessFilter [] users,
                               StringBuffer output, boolean newOnly)
  {
    // Saves every filter in a single call, so one failure marks the whole batch and produces a
    // single DB107 line. Success produces a single DB106 line.
    boolean error = false;

    try
    {
      dbUser.addUserObjAccess(users);
      output.append(ConfigurationManager.getResource("DB106",
                    null, Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }
    catch (Exception e)
    {
      error = true;
     
      logger.severe("DB107",null);
      
      output.append(ConfigurationManager.getResource("DB107",
                    null, Locale.getDefault()));

      output.append(ConfigurationManager.lineSeparator);
    }

    return error;
  }

  /**
   * Forwards null in place of the given repoName and adminBean, plus nulls for seq prompts, access
   * filters and locations. The next overload then fixes replaceObjects to false.
   */
  public String migrateBR(String repoName, AdminBean adminBean,
                          RuleBean [] ruleBeans,
                          MacroBean [] macroBeans,
                          VariableBean [] variableBeans,
                          RuleMacroLinkBean [] ruleMacroLink,
                          RuleVariableLinkBean [] ruleVarLink,
                          MacroMacroLinkBean [] macroMacroLink,
                          MacroVarLinkBean [] macroVarLink,
                          SequenceBean [] seqBeans,
                          SequenceItemLinkBean [] seqItemLinks,
                          ProjectBean [] projBeans,
                          ProjectItemLinkBean [] projItemLinks,
                          boolean keepIDs)
  {
    // always migrates into the default repository
    return migrateBR(
        null,
	null,
	ruleBeans,
	macroBeans,
	variableBeans,
	ruleMacroLink,
	ruleVarLink,
	macroMacroLink,
	macroVarLink,
	seqBeans,
	seqItemLinks,
	null,// No seq prompts
	projBeans,
	projItemLinks,
	null,// No user object access filter
	null,// No locations to migrate
	keepIDs);
	}

  /**
   * Fixes replaceObjects to false, so objects whose names already exist in the target are reused
   * as they are, not overwritten.
   */
  public String migrateBR(String repoName, AdminBean adminBean,
                          RuleBean [] ruleBeans,
                          MacroBean [] macroBeans,
                          VariableBean [] variableBeans,
                          RuleMacroLinkBean [] ruleMacroLink,
                          RuleVariableLinkBean [] ruleVarLink,
                          MacroMacroLinkBean [] macroMacroLink,
                          MacroVarLinkBean [] macroVarLink,
		SequenceBean [] seqBeans,
		SequenceItemLinkBean [] seqItemLinks,
		SeqPromptBean [] seqPromptBeans,
                          ProjectBean [] projBeans,
                          ProjectItemLinkBean [] projItemLinks,
                          UserObjAccessFilter [] userObjAccess,
                          LocationBean [] locationBeans,
                          boolean keepIDs)
  {
    return migrateBR(
	repoName,
	adminBean,
	ruleBeans,
	macroBeans,
	variableBeans,
	ruleMacroLink,
	ruleVarLink,
	macroMacroLink,
	macroVarLink,
	seqBeans,
	seqItemLinks,
	seqPromptBeans,
	projBeans,
	projItemLinks,
	userObjAccess,
	locationBeans,
	keepIDs,
	false);// Does not replace object
  }

  /**
   * Imports exported objects into the default repository, or into a named repository, and returns
   * a localized report. Objects are written first, in the order rules, macros, variables,
   * sequences, projects, and each is matched by name against the target. Every exported id lands
   * in either a plain or a replaced map. Link, prompt, location and filter records come afterwards
   * and are translated through those maps, so records whose ends did not map are skipped. Helper
   * failures never stop the run; they only set the error flag that picks the closing message.
   */
  public String migrateBR(String repoName, AdminBean adminBean,
                          RuleBean [] ruleBeans,
                          MacroBean [] macroBeans,
                          VariableBean [] variableBeans,
                          RuleMacroLinkBean [] ruleMacroLink,
                          RuleVariableLinkBean [] ruleVarLink,
                          MacroMacroLinkBean [] macroMacroLink,
                          MacroVarLinkBean [] macroVarLink,
		SequenceBean [] seqBeans,
		SequenceItemLinkBean [] seqItemLinks,
		SeqPromptBean [] seqPromptBeans,
                          ProjectBean [] projBeans,
                          ProjectItemLinkBean [] projItemLinks,
                          UserObjAccessFilter [] userObjAccess,
                          LocationBean [] locationBeans,
                          boolean keepIDs,
			boolean replaceObjects)
  {
    boolean error = false;
    StringBuffer output = new StringBuffer();

    boolean isHubUser = false;

    // Each map takes an exported id to the target id of an object that was added, or matched by
    // name without replacing. The replaced* maps below do the same for objects overwritten because
    // replaceObjects was set. Link stages look in the first kind of map, then the second.
    Hashtable ruleIDs = new Hashtable();
    Hashtable varIDs = new Hashtable();
    Hashtable macroIDs = new Hashtable();
    Hashtable seqIDs = new Hashtable();
    Hashtable projIDs = new Hashtable();
    Hashtable locationIDs = new Hashtable();
    // Old ids of sequences that already existed. Only these sequences have their elements and
    // prompts cleared before items are re-added, and only when replacing.
    Hashtable seqsToClear = new Hashtable();

    //---------------------------------------------------------------------------
    // local variables for replacing
    //---------------------------------------------------------------------------
    Hashtable replacedRuleIDs     = new Hashtable();
    Hashtable replacedMacroIDs    = new Hashtable();
    Hashtable replacedVarIDs      = new Hashtable();
    Hashtable replacedSeqIDs      = new Hashtable();
    Hashtable replacedProjIDs     = new Hashtable();

    // keepIDs decides, through each add helper's newOnly flag, whether an object not found by name
    // is inserted (true) or updated by its current id (false).
    boolean newOnly = keepIDs;


    DBRules dbRules = null;
    DBMacros dbMacros = null;
    DBVariables dbVars = null;
    DBSequences dbSeqs = null;
    DBProjects dbProjects = null;
    DBLocationTable dbLocation = null;
    DBUserGrpObjLinkTable dbUser = null;
    UserBean us = DBUtil.getCurrentUserBean();
    HBRTasks.Helper helper = us.getPrivileges();
    // Administrator status comes from the privilege helper when there is one. Without a helper, a
    // user id of admin in any letter case counts. The flag matters only for the access-filter
    // stage.
    if (helper != null)

    {
      if (helper.isSet(HBRTasks.ADMINISTRATOR_TASK))

      {
        isHubUser = true;
      }
    }
    else

    {
      if (us.getId() != null &&
          us.getId().equalsIgnoreCase("admin"))

      {
        isHubUser = true;
      }
    }

    try
    {
      // For a named repository, the repository is first created from the bean's settings, and the
      // table accessors then bind to it. With a null repoName the accessors use the default
      // repository. Location hashes are built up front, before any location is looked up.
      if (repoName != null)

      {
        Properties props = DBAdminManager.getConfigProps(adminBean);

        // keep the password out of the log
        Properties logProps = (Properties) props.clone();
        logProps.remove("HBR.password");
        logger.logInfoMsg(Priority.DEBUG, "Properties: " + logProps.toString());
        
     	RepositoryManager.createRepository(repoName, props);
        dbRules = new DBRules(repoName);
        dbMacros = new DBMacros(repoName);
        dbVars = new DBVariables(repoName);
        dbSeqs = new DBSequences(repoName);
        dbProjects = new DBProjects(repoName);
        dbLocation = new DBLocationTable(repoName);
        dbLocation.buildLocHash();
        dbUser = new DBUserGrpObjLinkTable(repoName);
        
      }
      else

      {
        dbRules = new DBRules();
        dbMacros = new DBMacros();
        dbVars = new DBVariables();
        dbSeqs = new DBSequences();
        dbProjects = new DBProjects();
        dbLocation = new DBLocationTable();
        dbLocation.buildLocHash();
        dbUser = new DBUserGrpObjLinkTable();
	}
    }
    catch (Exception ex)
    {
      
      logger.severe("DB073", null);
      
      output.append(ConfigurationManager.getResource("DB073",
                                                     null));

      output.append(ConfigurationManager.lineSeparator);

      // A setup failure ends the migration with only the DB073 line, before any object is
      // imported.
      return output.toString();
    }

    //----------------------------------------------------------------------------
    // Add rules
    //----------------------------------------------------------------------------
    if (ruleBeans != null)

    {
      // Each set records old rule ids that have already been cleared, so each kind of clearing
      // runs at most once per rule. Each kind has its own set.
      HashSet varsDeletedHash = new HashSet();
      HashSet macrosDeletedFromRuleHash = new HashSet();
      HashSet varsDeletedFromRuleHash = new HashSet();
      
      for (int i = 0; i < ruleBeans.length; i++)

      {
        int oldRuleID = ruleBeans[i].getId();
        boolean exist = false;

        //-----------------------------------------------------------------------
        // check to see if the rule exist in the DB
        //-----------------------------------------------------------------------
        try
        {
          // A name lookup that throws means the rule was not found. On a hit, the bean takes the
          // existing id so the update and the id maps use it.
          CoreBean exist_object = dbRules.getRepoObj(ruleBeans[i].getName());
          exist = true;

          //---------------------------------------------------------------------
          // Reuse the existing ID
          //---------------------------------------------------------------------
          ruleBeans[i].setId(exist_object.getId());
          
          output.append(ConfigurationManager.getResource("DB079",
              new String[]
              {
              ruleBeans[i].getName()},
              Locale.getDefault()));

          output.append(ConfigurationManager.lineSeparator);

        }
        catch (Exception ex)
        {
          //---------------------------------------------------------------------
          // Ignore
          //---------------------------------------------------------------------
        }

        if (exist == false)
        {
          error |= addRule(dbRules, ruleBeans[i], output, newOnly);

          // Maps the exported id to the id the bean holds after the save. Example: exported rule
          // 12 saved as 57 records 12 to 57, which later link, prompt and filter records use.
          ruleIDs.put(new Integer(oldRuleID), new Integer(ruleBeans[i].getId()));
        }
        else
        {
          if (replaceObjects)
          {
        	// Replacing overwrites the existing rule under its id. It then removes the rule's
        	// local variables and its macro and variable links, so the links imported later are
        	// the only ones left.
        	error |= addRule(dbRules, ruleBeans[i], output, false);
        	replacedRuleIDs.put(new Integer(oldRuleID),
        		            new Integer(ruleBeans[i].getId()));

        	// Delete local vars for rule, rule macro link, and rule var link

        	deleteLocalVarsFromRule(oldRuleID, replacedRuleIDs, varsDeletedHash, replaceObjects,dbRules,dbVars);
  	        deleteRuleMacroLinks(oldRuleID, replacedRuleIDs,macrosDeletedFromRuleHash, replaceObjects,dbRules);
  	        deleteRuleVarLinks(oldRuleID, replacedRuleIDs,varsDeletedFromRuleHash, replaceObjects,dbRules);
	      }
          else
  	      {
  	        // Without replacing, the existing rule is not written at all. It only becomes the
  	        // target for the imported links.
  	        ruleIDs.put(new Integer(oldRuleID),
		                new Integer(ruleBeans[i].getId()));
          } 
        }
      }
    }

    //----------------------------------------------------------------
    // Add macros
    //-----------------------------------------------------------------
    if (macroBeans != null)

    {
      // Sets recording which exported macro ids have already had their variable links or child
      // macros cleared in this stage.
      HashSet varsDeletedFromMacroHash = new HashSet();
      HashSet macrosDeletedFromMacroHash = new HashSet();
      for (int i = 0; i < macroBeans.length; i++)

      {
        int oldMacroID = macroBeans[i].getId();
        boolean exist = false;

        //-----------------------------------------------------------------------
        // check to see if the macro exist in the DB
        //-----------------------------------------------------------------------
        
        try
        {
          // Same name matching as rules. On a hit, the exported macro takes the existing macro's
          // id.
          CoreBean exist_object = dbMacros.getRepoObj(macroBeans[i].getName());
          exist = true;
          macroBeans[i].setId(exist_object.getId());
          output.append(ConfigurationManager.getResource("DB080",
              new String[]
              {
              macroBeans[i].getName()},Locale.getDefault()));
          output.append(ConfigurationManager.lineSeparator);
        }
        catch (Exception ex)
        {
          //---------------------------------------------------------------------
          // Ignore
          //---------------------------------------------------------------------
        }

        if (exist == false)
        {
          error |= addMacro(dbMacros, macroBeans[i], output, newOnly);
          macroIDs.put(new Integer(oldMacroID), new Integer(macroBeans[i].getId()));
        }
        else
        {
          if (replaceObjects)
          {
            // A replaced macro is updated in place, and its child-macro and variable links are
            // cleared so only the imported ones remain.
            error |= addMacro(dbMacros, macroBeans[i], output, false);
            replacedMacroIDs.put(new Integer(oldMacroID),
            		             new Integer(macroBeans[i].getId()));
            // Delete macro vars and macro macros collections
            deleteMacroMacroLinks(oldMacroID, replacedMacroIDs, macrosDeletedFromMacroHash, replaceObjects,dbMacros);
            deleteExistingMacroVarLinks(oldMacroID, replacedMacroIDs, varsDeletedFromMacroHash, replaceObjects,dbMacros);
          }
          else
            macroIDs.put(new Integer(oldMacroID), new Integer(macroBeans[i].getId()));
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add variables
    //----------------------------------------------------------------------------
    if (variableBeans != null)

    {
      for (int i = 0; i < variableBeans.length; i++)

      {
        int oldVarID = variableBeans[i].getId();

        // A variable with a nonzero rule id is local to that rule. Its rule id is moved to the
        // rule's new id first, because both the existence check and the save use it. If the rule
        // was not imported, the old id stays.
        if (variableBeans[i].getRuleID() != 0)

        {
          //---------------------------------------------------------------------
          // Get the new rule id (if any)
          //---------------------------------------------------------------------
          Integer newRuleID = (Integer) ruleIDs.get(new Integer(variableBeans[i].getRuleID()));
          if (newRuleID == null)
        	  newRuleID = (Integer) replacedRuleIDs.get(new Integer(variableBeans[i].getRuleID()));
          if (newRuleID != null)
          {
            variableBeans[i].setRuleID(newRuleID.intValue());
          }
        }

        boolean exist = false;

        //-----------------------------------------------------------------------
        // check to see if the variable exist in the DB
        //-----------------------------------------------------------------------
        try
        {
          // Matching is by name within a rule id, so same-named local variables of different rules
          // stay distinct. A rule id of 0 matches global variables.
          CoreBean exist_object = dbVars.getRepoObj(variableBeans[i].getName(),
                                                    variableBeans[i].getRuleID());
          exist = true;
          variableBeans[i].setId(exist_object.getId());
          output.append(ConfigurationManager.getResource("DB081",
              new String[]
              {
              variableBeans[i].getName()},Locale.getDefault()));
          output.append(ConfigurationManager.lineSeparator);
        }
        catch (Exception ex)
        {
          //---------------------------------------------------------------------
          // Ignore
          //---------------------------------------------------------------------
        }

        if (exist == false)
        {
  		  error |= addVar(dbVars, variableBeans[i], output, newOnly);
          varIDs.put(new Integer(oldVarID), new Integer(variableBeans[i].getId()));
        }
        else
        {
          if (replaceObjects)
          {
            // Replaced variables get no clearing of their own. Their owning rule's links were
            // already cleared in the rule stage.
            error |= addVar(dbVars, variableBeans[i], output, false);
        	replacedVarIDs.put(new Integer(oldVarID),
        				       new Integer(variableBeans[i].getId()));
          }
          else
          {
            varIDs.put(new Integer(oldVarID), new Integer(variableBeans[i].getId()));
          }
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add sequences
    //----------------------------------------------------------------------------
    if (seqBeans != null)

    {
      for (int i = 0; i < seqBeans.length; i++)

      {
        int oldSeqID = seqBeans[i].getId();
        boolean exist = false;

        //-----------------------------------------------------------------------
        // check to see if the sequence exist in the DB
        //-----------------------------------------------------------------------
        try
        {
          // Same name matching as rules. A hit makes the exported sequence adopt the existing id.
          CoreBean exist_object = dbSeqs.getRepoObj(seqBeans[i].getName());
          exist = true;
          seqBeans[i].setId(exist_object.getId());
          output.append(ConfigurationManager.getResource("DB098",
              new String[]
              {
              seqBeans[i].getName()},Locale.getDefault()));
          output.append(ConfigurationManager.lineSeparator);
        }
        catch (Exception ex)
        {
          //---------------------------------------------------------------------
          // Ignore
          //---------------------------------------------------------------------
        }

        if (exist == false)
        {
          error |= addSeq(dbSeqs, seqBeans[i], output, newOnly);
          seqIDs.put(new Integer(oldSeqID), new Integer(seqBeans[i].getId()));
        }
        else
        {
          if (replaceObjects)
          {
            error |= addSeq(dbSeqs, seqBeans[i], output, false);
        	replacedSeqIDs.put(new Integer(oldSeqID),
        				     new Integer(seqBeans[i].getId()));
        	// Existing sequences are queued for clearing whether or not replacing.
        	// deleteExistingSeqsItems acts on the queue only when replacing, so without
        	// replacement the queue entries have no effect.
        	seqsToClear.put(new Integer(oldSeqID), new Integer(oldSeqID));
          }
          else
          {	  
        	seqsToClear.put(new Integer(oldSeqID), new Integer(oldSeqID));
            seqIDs.put(new Integer(oldSeqID), new Integer(seqBeans[i].getId()));
          }
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add projects
    //----------------------------------------------------------------------------
    if (projBeans != null)

    {
      for (int i = 0; i < projBeans.length; i++)

      {
        int oldProjID = projBeans[i].getId();
        boolean exist = false;

        //-----------------------------------------------------------------------
        // check to see if the object exist in the DB
        //-----------------------------------------------------------------------
        try
        {
          // Same name matching as the other object types. A hit adopts the existing project's id.
          CoreBean exist_object = dbProjects.getRepoObj(projBeans[i].getName());
          exist = true;
          projBeans[i].setId(exist_object.getId());
          output.append(ConfigurationManager.getResource("DB099",
              new String[]
              {
              projBeans[i].getName()},Locale.getDefault()));
          output.append(ConfigurationManager.lineSeparator);

        }
        catch (Exception ex)
        {
          //---------------------------------------------------------------------
          // Ignore
          //---------------------------------------------------------------------
        }

        if (exist == false)
        {
          error |= addProj(dbProjects, projBeans[i], output, newOnly);
          projIDs.put(new Integer(oldProjID), new Integer(projBeans[i].getId()));
        }
        else
        {
          if (replaceObjects)
          {
            // A replaced project keeps its id. Its item list is cleared later, just before its
            // first imported item link.
            error |= addProj(dbProjects, projBeans[i], output, false);
        	replacedProjIDs.put(new Integer(oldProjID),
        				     new Integer(projBeans[i].getId()));
          }
          else
            projIDs.put(new Integer(oldProjID), new Integer(projBeans[i].getId()));
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add rule macro collection
    //----------------------------------------------------------------------------
    if (ruleMacroLink != null)

    {

      // Clearing is keyed by exported rule id and runs just before that rule's first imported
      // macro link is added, so later links of the same rule are kept. Rules that were not
      // replaced are never cleared.
      HashSet deletedRuleHash = new HashSet();
      for (int i = 0; i < ruleMacroLink.length; i++)

      {
        int ruleID = ruleMacroLink[i].getRuleID();

        deleteRuleMacroLinks(ruleID, replacedRuleIDs,deletedRuleHash, replaceObjects,dbRules);

        
        int macroID = ruleMacroLink[i].getMacroID();

        Integer newRuleID = (Integer) ruleIDs.get(new Integer(ruleID));
        if (newRuleID == null)
          newRuleID = (Integer) replacedRuleIDs.get(new Integer(ruleID));
        Integer newMacroID = (Integer) macroIDs.get(new Integer(macroID));
        if (newMacroID == null)
          newMacroID = (Integer) replacedMacroIDs.get(new Integer(macroID));

        // A link is added only when both ends resolved. Links to objects found in neither map are
        // dropped without a message.
        if (newRuleID != null && newMacroID != null)

        {
          error |= addMacroToRule(dbRules, dbMacros, newRuleID.intValue(),
                                   newMacroID.intValue(), output);
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add rule variable collection
    //----------------------------------------------------------------------------
    if (ruleVarLink != null)

    {
      HashSet dRuleHash = new HashSet();
      for (int i = 0; i < ruleVarLink.length; i++)

      {
        int ruleID = ruleVarLink[i].getRuleID();
        deleteRuleVarLinks(ruleID, replacedRuleIDs,dRuleHash, replaceObjects,dbRules);
        int varID = ruleVarLink[i].getVariableID();

        Integer newRuleID = (Integer) ruleIDs.get(new Integer(ruleID));
        // Unlike the other link stages, this stage consults the replaced-id maps only when
        // replaceObjects is true. When it is false those maps are empty anyway.
        if (replaceObjects && newRuleID == null)
          newRuleID = (Integer) replacedRuleIDs.get(new Integer(ruleID));
        Integer newVarID = (Integer) varIDs.get(new Integer(varID));
        if (replaceObjects && newVarID == null)
          newVarID = (Integer) replacedVarIDs.get(new Integer(varID));

        if (newRuleID != null && newVarID != null)

        {
          error |= addVarToRule(dbRules, dbVars, newRuleID.intValue(),
                                 newVarID.intValue(), ruleVarLink[i].getVarOrder(),
                                 ruleVarLink[i].isHideVar(), output);
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add macro macro collection
    //----------------------------------------------------------------------------
    if (macroMacroLink != null)

    {
      HashSet macroHash = new HashSet();
      for (int i = 0; i < macroMacroLink.length; i++)

      {
        int parentMacroID = macroMacroLink[i].getParentMacroID();
        
        // Clears a replaced parent macro's children once, before its first imported child link is
        // added.
        deleteMacroMacroLinks(parentMacroID, replacedMacroIDs,macroHash, replaceObjects,dbMacros);

        
        int childMacroID = macroMacroLink[i].getChildMacroID();

        Integer newParentMacroID = (Integer) macroIDs.get(new Integer(parentMacroID));
        if (newParentMacroID == null)
          newParentMacroID = (Integer)replacedMacroIDs.get(new Integer(parentMacroID));
        Integer newChildMacroID = (Integer) macroIDs.get(new Integer(childMacroID));
        if (newChildMacroID == null)
          newChildMacroID = (Integer) replacedMacroIDs.get(new Integer(childMacroID));

        if (newParentMacroID != null && newChildMacroID != null)

        {
          error |= addMacroToMacro(dbMacros, newParentMacroID.intValue(),
                                    newChildMacroID.intValue(), output);
        }
      }
    }
    //----------------------------------------------------------------------------
    // Add macro var collection
    //----------------------------------------------------------------------------

    if (macroVarLink != null)

    {
      HashSet mHash = new HashSet();
      for (int i = 0; i < macroVarLink.length; i++)

      {
        int macroID = macroVarLink[i].getMacroID();

        // Clears a replaced macro's variable links once, before its first imported variable link
        // is added.
        deleteExistingMacroVarLinks(macroID, replacedMacroIDs, mHash, replaceObjects, dbMacros);

        int varID = macroVarLink[i].getVariableID();

        Integer newMacroID = (Integer) macroIDs.get(new Integer(macroID));
        if (newMacroID == null)
          newMacroID = (Integer) replacedMacroIDs.get(new Integer(macroID));
        Integer newVarID = (Integer) varIDs.get(new Integer(varID));
        if (newVarID == null)
          newVarID = (Integer) replacedVarIDs.get(new Integer(varID));

        if (newMacroID != null && newVarID != null)

        {
          error |= addVarToMacro(dbMacros, dbVars, newMacroID.intValue(),
                                  newVarID.intValue(), output);
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add sequence item links
    //----------------------------------------------------------------------------
    if (seqItemLinks != null)

    {
      HashSet sHash = new HashSet();
      for (int i = 0; i < seqItemLinks.length; i++)

      {
        int seqID = seqItemLinks[i].getSequenceID();

        // Clears a replaced existing sequence's elements and prompts once, before its first
        // imported item is added.
        deleteExistingSeqsItems(seqID, seqsToClear, replacedSeqIDs,sHash, replaceObjects,dbSeqs);

        int elementID = seqItemLinks[i].getElementID();
        boolean isRule = seqItemLinks[i].isRule();
        int seqIndex = seqItemLinks[i].getSequenceIndex();

        Integer newSeqID = (Integer) seqIDs.get(new Integer(seqID));
        if (newSeqID == null)
          newSeqID = (Integer) replacedSeqIDs.get(new Integer(seqID));
        Integer newItemID = null;
        // isRule picks whether the element id is translated through rule ids or through sequence
        // ids.
        if (isRule)

        {
          newItemID = (Integer) ruleIDs.get(new Integer(elementID));
          if (newItemID == null)
            newItemID = (Integer) replacedRuleIDs.get(new Integer(elementID));
        }
        else

        {
          newItemID = (Integer) seqIDs.get(new Integer(elementID));
          if (newItemID == null)
            newItemID = (Integer) replacedSeqIDs.get(new Integer(elementID));
          
      }
        if (newSeqID != null && newItemID != null)

        {  
          error |= addItemToSequence(dbSeqs, dbRules, newSeqID.intValue(),
                                        newItemID.intValue(), isRule, seqIndex,
                                        output);
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add project item link
    //----------------------------------------------------------------------------
    if (projItemLinks != null)

    {
      HashSet pHash = new HashSet();
      for (int i = 0; i < projItemLinks.length; i++)

      {
        int projectID = projItemLinks[i].getProjectID();

        // Empties a replaced project once, before its first imported item is added.
        deleteProjectItems(projectID, replacedProjIDs,pHash,replaceObjects, dbProjects);

        
        int objectID = projItemLinks[i].getObjectID();
        int objectTypeID = projItemLinks[i].getObjectTypeID();

        Integer newProjID = (Integer) projIDs.get(new Integer(projectID));
        if (newProjID == null)
          newProjID = (Integer) replacedProjIDs.get(new Integer(projectID));
        // The item may be of any of the five types, so its id is translated by type through
        // getNewObjKey.
        Integer newObjectID = getNewObjKey(objectID, objectTypeID, ruleIDs,
                                           varIDs, macroIDs, seqIDs, projIDs,
                                           replacedRuleIDs, replacedSeqIDs, replacedMacroIDs,
                                           replacedVarIDs, replacedProjIDs);

        if (newProjID != null && newObjectID != null)

        {
          error |= addItemToProject(dbProjects, dbRules, dbSeqs, dbMacros,
                                       dbVars,
                                       newProjID.intValue(),
                                       newObjectID.intValue(), objectTypeID,
                                       output);
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add seq prompt beans
    //----------------------------------------------------------------------------
    if (seqPromptBeans != null)

    {
      for (int i = 0; i < seqPromptBeans.length; i++)

      {
        int seqID = seqPromptBeans[i].getSeqId();
        int ruleID = seqPromptBeans[i].getRuleId();
        int varID = seqPromptBeans[i].getVarId();

        // The sequence and the rule must both translate. The variable is translated only when the
        // prompt has one.
        Integer newSeqID = (Integer) seqIDs.get(new Integer(seqID));
        if (newSeqID == null)
          newSeqID = (Integer) replacedSeqIDs.get(new Integer(seqID));
        Integer newRuleID = (Integer) ruleIDs.get(new Integer(ruleID));
        if (newRuleID == null)
      	  newRuleID = (Integer) replacedRuleIDs.get(new Integer(ruleID));
        // A variable id of -1 means the prompt has no variable, and it passes through unmapped.
        // Any other id must map or the prompt is dropped.
        Integer newVarID = new Integer( -1);
        if (varID != -1)

        {
          newVarID = (Integer) varIDs.get(new Integer(varID));
          if (newVarID == null)
            newVarID = (Integer) replacedVarIDs.get(new Integer(varID));
        }

        if (newSeqID != null && newRuleID != null && newVarID != null)

        {
          error |= addSeqPrompt(dbSeqs, newSeqID.intValue(),
                                   seqPromptBeans[i].getSeqIndex(),
                                   newRuleID.intValue(),
                                   newVarID.intValue(),
                                   seqPromptBeans[i].isPrompt(),
                                   seqPromptBeans[i].getValue(),
                                   output);
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add location beans
    //----------------------------------------------------------------------------
    if (locationBeans != null)

    {
      // Seeds 0 to 0 so filters with location 0 resolve to 0 even when no location bean carries
      // that id.
      locationIDs.put(new Integer(0), new Integer(0));
      for (int i = 0; i < locationBeans.length; i++)

      {
        int oldLocationID = locationBeans[i].getLocID();
        String location = locationBeans[i].getLocation();
        boolean exist = false;

        // The Not applicable entry is never created or looked up. Its old id is remembered so
        // filters that use it map to 0.
        if (location.equalsIgnoreCase("Not applicable"))

        {
          notApplicableID = oldLocationID;
        }
        else

        {
          //---------------------------------------------------------------------
          // check to see if the location exist in the DB
          //---------------------------------------------------------------------
          try
          {
            // An existing location with the same name is reused by its id. Otherwise addLocation
            // creates the location and writes the new id into the bean.
            DBLocation loc = dbLocation.getLocation(location);
            exist = true;
            locationBeans[i].setLocID(loc.getLocationID());
          }
          catch (Exception ex)
          {
            //-------------------------------------------------------------------
            // Ignore
            //-------------------------------------------------------------------
          }

          if (exist == false)

          {
            error |= addLocation(dbLocation, locationBeans[i], output, newOnly);
          }
 
          // The mapping is recorded even when adding failed. In that case the bean still holds its
          // old id, and that is what gets stored.
          locationIDs.put(new Integer(oldLocationID),
                          new Integer(locationBeans[i].getLocID()));
        }
      }
    }

    //----------------------------------------------------------------------------
    // Add user object access filter
    //----------------------------------------------------------------------------
    if (userObjAccess != null)

    {
      Vector users = new Vector();
      for (int i = 0; i < userObjAccess.length; i++)

      {
        String groupID = userObjAccess[i].getUserGroupID();
        int groupIDType = userObjAccess[i].getUserGroupTypeID();
        int objID = userObjAccess[i].getObjectID();
        int objIDType = userObjAccess[i].getObjectTypeID();
        int locID = userObjAccess[i].getLocationID();
        int taskID = userObjAccess[i].getTaskID();

        //-----------------------------------------------------------------------
        // if no admin and the group is not "0", skip Launch or No Launch permissions
        //-----------------------------------------------------------------------
        if (!isHubUser)

        {
          // Non-administrators drop launch and no-launch grants for any group other than 0.
          // Entries for group 0 pass this check.
          if (!groupID.equals("0"))

          {
          	if (taskID == HBRTasks.LAUNCH_TASK.getID() || taskID == HBRTasks.NO_LAUNCH_TASK.getID())
        	  continue;
          }
        }
       
        // The object id is translated by type, so a filter on an object that was not imported
        // gives null and is dropped.
        Integer newObjID = getNewObjKey(objID, objIDType, ruleIDs, varIDs,
                                        macroIDs, seqIDs, projIDs,
                                        replacedRuleIDs, replacedSeqIDs,
                                        replacedMacroIDs, replacedVarIDs,
                                        replacedProjIDs);

        Integer newLocID = null;
        // Locations equal to notApplicableID map to 0. Any other location needs an entry in
        // locationIDs, or the filter is dropped.
        if (locID == notApplicableID)
          newLocID = new Integer(0);
        else
          newLocID = (Integer) locationIDs.get(new Integer(locID));

        if (newObjID != null && newLocID != null)

        {
          UserObjAccessFilter filter = new UserObjAccessFilter();

          filter.setUserGroupID(groupID);
          filter.setUserGroupTypeID(groupIDType);
          filter.setObjectID(newObjID.intValue());
          filter.setObjectTypeID(objIDType);
          filter.setLocationID(newLocID.intValue());
          filter.setTaskID(taskID);
          users.add(filter);
        }
      }

      // Called even when every filter was dropped, in which case the array is empty. The filters
      // carry the translated ids but their original group, type and task.
      error |= addAccessFilter(dbUser, (UserObjAccessFilter[]) users.toArray(new
          UserObjAccessFilter[0]), output, newOnly);
    }
  
    // One closing line sums up the run: DB078 if any helper reported a failure, CORE219 otherwise.
    if (error)
    {
      output.append(ConfigurationManager.getResource("DB078",
                    Locale.getDefault()));
    }
    else
    {
      output.append(ConfigurationManager.getResource("CORE219",
          Locale.getDefault()));
    }

    output.append(ConfigurationManager.lineSeparator);

    // Access caches are cleared after every migration, whatever the error flag says.
    SessionManager.clearAccessHashes();

    return output.toString();
  }

  /**
   * Entry point for the default repository with full control over prompts, filters, locations and
   * replacement. Both repository arguments are passed as null.
   */
  public String migrateBR(RuleBean [] ruleBeans, MacroBean [] macroBeans,
                          VariableBean [] variableBeans,
                          RuleMacroLinkBean [] ruleMacroLink,
                          RuleVariableLinkBean [] ruleVarLink,
                          MacroMacroLinkBean [] macroMacroLink,
                          MacroVarLinkBean [] macroVarLink,
		SequenceBean [] seqBeans,
		SequenceItemLinkBean [] seqItemLinks,
		SeqPromptBean [] seqPromptBeans,
                          ProjectBean [] projBeans,
                          ProjectItemLinkBean [] projItemLinks,
                          UserObjAccessFilter [] userObjAccess,
                          LocationBean [] locationBeans,
                          boolean keepIDs,
			boolean replaceObjects) throws ConfigurationException, DatabaseException, ConnectionException, DataException 
  {
    return 	migrateBR(null,
			null,
    			ruleBeans,
    			macroBeans,
    			variableBeans,
    			ruleMacroLink,
    			ruleVarLink,
    			macroMacroLink,
    			macroVarLink,
    			seqBeans,
    			seqItemLinks,
    			seqPromptBeans,
    			projBeans,
    			projItemLinks,
    			userObjAccess,
    			locationBeans,
    			keepIDs,
			replaceObjects);
  }

  /**
   * Entry point for the default repository without prompts, filters or locations. The replacement
   * choice is fixed to false by the overload it reaches.
   */
  public String migrateBR(RuleBean [] ruleBeans, MacroBean [] macroBeans,
                          VariableBean [] variableBeans,
                          RuleMacroLinkBean [] ruleMacroLink,
                          RuleVariableLinkBean [] ruleVarLink,
                          MacroMacroLinkBean [] macroMacroLink,
                          MacroVarLinkBean [] macroVarLink,
                          SequenceBean [] seqBeans,
                          SequenceItemLinkBean [] seqItemLinks,
                          ProjectBean [] projBeans,
                          ProjectItemLinkBean [] projItemLinks,
                          boolean keepIDs) throws ConfigurationException, DatabaseException, ConnectionException, DataException
  {
    return migrateBR(
        null,// default repository
	null,
	ruleBeans,
	macroBeans,
	variableBeans,
	ruleMacroLink,
	ruleVarLink,
	macroMacroLink,
	macroVarLink,
	seqBeans,
	seqItemLinks,
	null,// No seq prompt beans
	projBeans,
	projItemLinks,
	null,// No user object access
	null,// No locations
	keepIDs);
  }

  /**
   * Flattens a map from rule id to a Hashtable whose keys are macro ids into link beans. The inner
   * table's values are ignored, and a null inner table adds nothing. Example: {3: {7, 9}} yields
   * (3,7) and (3,9), in Hashtable enumeration order.
   */
  public RuleMacroLinkBean [] getRuleMacroLink(Hashtable ruleMacroLink)
  {
    Vector output = new Vector();

    Enumeration e = ruleMacroLink.keys();
    while (e.hasMoreElements())

    {
      Integer ruleIDInt = (Integer) e.nextElement();
      int ruleID = ruleIDInt.intValue();
      Hashtable macroIDs = (Hashtable) ruleMacroLink.get(ruleIDInt);
      if (macroIDs != null)

      {
        Enumeration f = macroIDs.keys();
        while (f.hasMoreElements())

        {
          int macroID = ( (Integer) f.nextElement()).intValue();
          output.addElement(new RuleMacroLinkBean(ruleID, macroID));
        }
      }
    }

    return (RuleMacroLinkBean[])output.toArray(new RuleMacroLinkBean[0]);
  }

  /**
   * Same flattening as getRuleMacroLink, here from rule id to a table keyed by variable ids. No
   * variable order or hide flag is set.
   */
  public RuleVariableLinkBean [] getRuleVariableLink(Hashtable ruleVarLink)
  {
    Vector output = new Vector();

    Enumeration e = ruleVarLink.keys();
    while (e.hasMoreElements())

    {
      Integer ruleIDInt = (Integer) e.nextElement();
      int ruleID = ruleIDInt.intValue();
      Hashtable varIDs = (Hashtable) ruleVarLink.get(ruleIDInt);
      if (varIDs != null)

      {
        Enumeration f = varIDs.keys();
        while (f.hasMoreElements())

        {
          int varID = ( (Integer) f.nextElement()).intValue();
          output.addElement(new RuleVariableLinkBean(ruleID, varID));
        }
      }
    }

    return (RuleVariableLinkBean[])output.toArray(new RuleVariableLinkBean[0]);
  }

  /**
   * Same flattening, from a parent macro id to a table keyed by child macro ids.
   */
  public MacroMacroLinkBean [] getMacroMacroLink(Hashtable macroMacroLink)
  {
    Vector output = new Vector();

    Enumeration e = macroMacroLink.keys();
    while (e.hasMoreElements())

    {
      Integer macroIDInt = (Integer) e.nextElement();
      int macroID = macroIDInt.intValue();
      Hashtable childMacroIDs = (Hashtable) macroMacroLink.get(macroIDInt);
      if (childMacroIDs != null)

      {
        Enumeration f = childMacroIDs.keys();
        while (f.hasMoreElements())

        {
          int childMacroID = ( (Integer) f.nextElement()).intValue();
          output.addElement(new MacroMacroLinkBean(macroID, childMacroID));
        }
      }
    }

    return (MacroMacroLinkBean[])output.toArray(new MacroMacroLinkBean[0]);
  }

  /**
   * Same flattening, from a macro id to a table keyed by variable ids.
   */
  public MacroVarLinkBean [] getMacroVariableLink(Hashtable macroVarLink)
  {
    Vector output = new Vector();

    Enumeration e = macroVarLink.keys();
    while (e.hasMoreElements())

    {
      Integer macroIDInt = (Integer) e.nextElement();
      int macroID = macroIDInt.intValue();
      Hashtable varIDs = (Hashtable) macroVarLink.get(macroIDInt);
      if (varIDs != null)

      {
        Enumeration f = varIDs.keys();
        while (f.hasMoreElements())

        {
          int varID = ( (Integer) f.nextElement()).intValue();
          output.addElement(new MacroVarLinkBean(macroID, varID));
        }
      }
    }

    return (MacroVarLinkBean[])output.toArray(new MacroVarLinkBean[0]);
  }
  

  /**
   * Creates the db schema (tables and initial data) for the given settings.
   * @param adminBean
   */
  public static void setupDatabase(AdminBean adminBean)
  {
    //---------------------------------------------------------------------------
    // call method to create routines
    //---------------------------------------------------------------------------
    DBAdminManager dbAdmin = new DBAdminManager();
    // Failures are logged as CORE303 together with the stack trace and are not rethrown, so the
    // caller does not learn whether the schema was created.
    try
    {
      dbAdmin.createSchema(adminBean);
    }
    catch (Throwable e)
    {
      
      logger.warning("CORE303", new String[] {e.getLocalizedMessage()});
  
      logger.logStackTrace(e);
    }

  }
  
  /**
   * Saves the database settings to the server config file
   */
  public static synchronized String saveConfig(String   hbrHome,
                                  int      dbType,
								               String   dbUrl,
								               String   appName,
                                  String   dbName,
                                  String   userName,
                                  String   password)
  {
    
    // Writes the seven database settings as name/value pairs. The password is encrypted before it
    // is stored, which matches the decryption in testConnection. The driver class is derived from
    // dbType, so an unknown type fails here with DB034 and is wrapped like any other error. The
    // method is synchronized on the class, so concurrent saves through it do not interleave.
    logger.entering();
    String retVal = "";
    try
    {

      PropertiesBean props  = new PropertiesBean();
      String [] propNames   = new String[7];
      String [] propValues  = new String[7];
      propNames[0]  = "HBR.dbtype";
      propValues[0] =  new Integer(dbType).toString();
      propNames[1]  = "HBR.url";
      propValues[1] = dbUrl;
      propNames[2]  = "HBR.driverclass";
      propValues[2] = getDriverName(dbType);
      propNames[3]  = "HBR.user";
      propValues[3] = userName;
      propNames[4]  = "HBR.password";
           

	  /*
	   * Store the password encrypted
	   */
      propValues[4] = HtmUtils.encryptUnicodePassword(password);
      propNames[5]  = "HBR.catalog";
      
      propValues[5] = dbName;
      propNames[6]  = "HBR_APP_NAME";
      propValues[6] = appName;

      props.setPropNames(propNames);
      props.setPropValues(propValues);
      
      // Converts the name/value arrays into a Properties object whose entries are written to the
      // file.
      Properties p = Util.getProps(props);
      
	      // The config file sits directly under hbrHome. The current file is archived first, and
	      // both the archive result and the target path go to updateSavePropFile.
	      System.out.println("HBR Home : "+hbrHome);
	      // build the path of the server config file
	      String pathName = hbrHome + ConfigurationManager.fileSeparator + ConfigurationManager.serverConfigFile ;
	      
	      // archive the current config file before updating it
	      PropertyUtil.updateSavePropFile(FileUtils.archive(pathName),pathName, p);
	      
	      retVal = ConfigurationManager.getResource(
                "CORE161", Locale.getDefault());
	  
    }
    catch (Exception e)
    {
      logger.severeStackExit("CORE162", null , "COMM001", e);
      // Failures are rethrown inside an ExceptionAdapter, which this method's signature does not
      // declare, so it must be unchecked.
      throw new ExceptionAdapter(new CoreException("CORE162", null,
          ExceptionSeverity.SEVERE, e));
    }

    logger.exiting();
    return retVal;
  }

  /**
   * Creates the db schema (tables and initial data)
   */
  public static void setupDatabase(String   hbrHome,
                                  int      dbType,
                                  String   connectionURL,
								String appName,
                                  String   dbName,
                                  String   userName,
                                  String   password) throws Throwable
  {
    //---------------------------------------------------------------------------
    // call method to create routines
    //---------------------------------------------------------------------------
    try
    {
    	// this call is just initialize ConfigurationManager with HBR AppName
    	ConfigurationManager.setHBRAppName(appName);
    	

      // The plain password is encrypted here because getConfigProps stores it unchanged. The
      // properties therefore hold it in the same encrypted form that saveConfig writes. Errors are
      // logged and rethrown, unlike in the AdminBean overload.
      DBAdminManager dbAdmin = new DBAdminManager();
      dbAdmin.createSchema(dbType, connectionURL, dbName, userName, HtmUtils.encryptUnicodePassword(password));
    }
    catch (Throwable e)
    {
      
      logger.warning("CORE303", new String[] {e.getLocalizedMessage()});
      
      logger.logStackTrace(e);
      throw e;
    }

  }

  /**
   * Creates the db schema (tables and initial data) using the given driver class
   */
  public static void setupDatabase(String   hbrHome,
                                  int      dbType,
                                  String   connectionURL,
								String appName,
                                  String   dbName,
                                  String   userName,
                                  String   password,
                                  String   dbDriverName) throws Throwable
  {
    //---------------------------------------------------------------------------
    // call method to create routines
    //---------------------------------------------------------------------------
    try
    {
      	// this call is just initialize ConfigurationManager with HBR AppName
	    ConfigurationManager.setHBRAppName(appName);
	    // Same as the previous overload, except that dbDriverName, when non-null, replaces the
	    // driver class derived from dbType.
	    DBAdminManager dbAdmin = new DBAdminManager();
	    dbAdmin.createSchema(dbType, connectionURL, dbName, userName, HtmUtils.encryptUnicodePassword(password), dbDriverName);
    }
    catch (Throwable e)
    {
    
      logger.warning("CORE303", new String[] {e.getLocalizedMessage()});
      
      logger.logStackTraceWarn(e);
      throw e;
    }

  }

  /**
   * Runs setupDatabase with fixed sample arguments for type 1 and prints the stack trace of any
   * failure.
   */
  public static void main(String[] args)
  {
	  try {
		DBAdminManager.setupDatabase("C:\\Hyperion",1,
				  "jdbc:hyperion:sqlserver://localhost:1433;databasename=HBR_41;selectmethod=cursor","",
				  "", "sa", "<password>");
	} catch (Throwable e) {
		e.printStackTrace();
	}
  }

  public RepositoryListBean connectToRepos(AdminBean bean) {
	  
	  // An equal bean that already has a helper has its connection disposed first, so each bean
	  // has at most one live helper.
	  MigrationHelper helper = (MigrationHelper)migrationHelpers.get(bean);
	  if ( helper != null)
		  disposeConnection(helper.getAdminBean());
	  
	  // repository version: 0 default helper, 1 version 4.0, 2 version 3.5
	  switch (bean.getRepoVersion()) {
	  
	  // The bean's repository version chooses the helper class. Each new helper is registered
	  // under the bean before it connects. An unrecognized version registers nothing and returns
	  // an empty list.
	  case AdminBean.repoCurrent:{
		  helper = new DBMigrationHelper(bean, this);
		  migrationHelpers.put(bean,helper);
		  return helper.connectToRepos();
	  }
	  case AdminBean.RepoCromwell:{
		  helper = new Ver40MigrationHelper(bean, this);
		  migrationHelpers.put(bean,helper);
		  return helper.connectToRepos();
	  }
	  case AdminBean.RepoGraphical:{
		  helper = new Ver35MigrationHelper(bean, this);
		  migrationHelpers.put(bean,helper);
		  return helper.connectToRepos();
	  }
	  }

	  return new RepositoryListBean();
  }
  
  /**
   * Uses a fresh helper on each call instead of one from migrationHelpers, so no prior
   * connectToRepos is needed and nothing is registered.
   */
  public String getLaunchableObjsXML(AdminBean bean, ArrayList names) {
	  MigrationHelper helper = new DBMigrationHelper(bean, this);
	  return helper.getExportXML(helper.getLaunchableObjs(names));
  }
  
  
	/**
	 * Needs a prior connectToRepos for an equal bean. Without one it returns an empty list.
	 */
	public RepositoryListBean getDependencies(AdminBean bean,
			RepositoryListBean repo) {
		MigrationHelper helper = (MigrationHelper) migrationHelpers.get(bean);
		if (helper != null)
			return helper.getDependencies(repo);

		return new RepositoryListBean();
	}
  /**
   * Like getDependencies, it returns an empty list when no helper is registered for the bean.
   */
  public RepositoryListBean getMore(AdminBean bean, RepositoryListBean repo) {
	  MigrationHelper helper = (MigrationHelper)migrationHelpers.get(bean);
	  if (helper != null)
		  return helper.getMore(repo);

	  return new RepositoryListBean();
  }
  
  /**
   * Without a registered helper it returns a fixed message instead of throwing.
   */
  public String migrate(AdminBean bean, RepositoryListBean repos) {
		MigrationHelper helper = (MigrationHelper)migrationHelpers.get(bean);
		if (helper != null)
			return helper.migrate(repos);

		return "Migration Helper not found";
  }
  
  
  /**
   * Exports in online mode.
   */
  public String getExportXML(AdminBean regBean, RepositoryListBean regRepoListBean){
	  return getExportXML(regBean, regRepoListBean,false);
  }

  /**
   * Copies the caller's two export settings onto the registered helper's bean, which is the bean
   * stored at connect time, before exporting.
   */
  public String getExportXML(AdminBean regBean, RepositoryListBean regRepoListBean, boolean isOffline){
	  	  MigrationHelper helper = (MigrationHelper)migrationHelpers.get(regBean);
		if (helper != null) {
			helper.getAdminBean().setAsCalcMgr(regBean.getAsCalcMgr());
			helper.getAdminBean().setConnectInfo(regBean.getConnectInfo());
			return helper.getExportXML(regRepoListBean, isOffline);
		}

		return "Migration Helper not found";
  }
  
  /**
   * Disconnects the helper and removes the entry keyed by the helper's own bean. Nothing happens
   * when no helper is registered.
   */
  public void disposeConnection(AdminBean bean) {
	  MigrationHelper helper = (MigrationHelper)migrationHelpers.get(bean);
	  if (helper != null)
	  {
		  helper.disposeConnection();
		  migrationHelpers.remove(helper.getAdminBean());
	  }
  }
 
  /**
   * Encrypts the password the same way setupDatabase does, then upgrades from oldHbrDbVer.
   * Failures are logged as CORE303 with the stack trace and rethrown.
   */
  public static void upgradeDatabase(String hbrHome, int dbType, String dbUrl, String appName, String dbName,
                                     String userName, String password, String oldHbrDbVer) throws
      Throwable
  {
    
    DBAdminManager dbAdmin = new DBAdminManager();
    try
    {
      dbAdmin.upgradeSchema(dbType, dbUrl, dbName, userName,
                            HtmUtils.encryptUnicodePassword(password), oldHbrDbVer);
    }
    catch (Throwable e)
    {
      
      logger.warning("CORE303", new String[] {e.getLocalizedMessage()});
     
      logger.logStackTrace(e);
      throw e;
    }

  }
  /**
   * Clears every element and prompt of an existing sequence that is being replaced, once per
   * exported sequence id. The target id comes from replacedSeqIDs. Errors are only logged, so the
   * migration goes on.
   */
  private void deleteExistingSeqsItems(int seqID,Hashtable seqsToClear,Hashtable replacedSeqIDs,
	Set doneSet,boolean replace, DBSequences dbSeqs) {
		
		try {
			if ( replace && seqsToClear.containsKey(new Integer(seqID)) && !doneSet.contains(new Integer(seqID)) ) {
				int seqId = ((Integer)replacedSeqIDs.get(new Integer(seqID))).intValue();
				dbSeqs.deleteAllElementsFromSeq(seqId);
                dbSeqs.deleteSeqPrompt(seqId, null, 0, 0);
				doneSet.add(new Integer(seqID));
			}
		}
		catch (Exception e) {
			logger.logStackTrace(e);
		}
	}

	/**
	 * Empties a replaced project once per exported project id. It acts only when replacing and
	 * when the project is in replacedProjIDs. Errors are logged and swallowed.
	 */
	private void deleteProjectItems(int projectID,Hashtable replacedProjIDs, Set doneSet,boolean replace, DBProjects dbProject) {
		try {
				if ( replace && replacedProjIDs.containsKey(new Integer(projectID)) && !doneSet.contains(new Integer(projectID))) {
				dbProject.deleteAllFromProject((Integer)replacedProjIDs.get(new Integer(projectID)));
				doneSet.add(new Integer(projectID));
		}
		}
		catch (Exception e) {
			logger.logStackTrace(e);
		}			
	}
	/**
	 * Removes every variable link of a replaced macro, once per exported macro id, using the
	 * macro's id in the target. Errors are logged and swallowed.
	 */
	private void deleteExistingMacroVarLinks(int macroID,Hashtable replacedMacroIDs, Set doneSet, 
		boolean replace, DBMacros dbMacro) {
		try {
			if (replace && replacedMacroIDs.containsKey(new Integer(macroID)) && !doneSet.contains(new Integer(macroID))) {
				int newMID = ((Integer)replacedMacroIDs.get(new Integer(macroID))).intValue();
				VariableBean [] varBeans = dbMacro.getVarsInMacro(newMID);
				if (varBeans != null && varBeans.length > 0 ) {
					for (int i = 0; i < varBeans.length; i++) {
						dbMacro.deleteVarFromMacro(newMID,varBeans[i].getId());
					}
				}
			doneSet.add(new Integer(macroID));
			}
		}
		catch (Exception e) {
			logger.logStackTrace(e);
		}
	}
	
	/**
	 * Removes every child macro link of a replaced macro, once per exported macro id. The same
	 * three guards apply as for the variable links.
	 */
	private void deleteMacroMacroLinks(int macroID,Hashtable replacedMacroIDs, Set doneSet, 
			boolean replace, DBMacros dbMacro) {
			try {
				if (replace && replacedMacroIDs.containsKey(new Integer(macroID)) && !doneSet.contains(new Integer(macroID))) {
					int newMID = ((Integer)replacedMacroIDs.get(new Integer(macroID))).intValue();
					MacroBean [] macroBeans = dbMacro.getMacrosInMacro(newMID);
					if (macroBeans != null && macroBeans.length > 0 ) {
						for (int i = 0; i < macroBeans.length; i++) {
							dbMacro.deleteMacroFromMacro(newMID,macroBeans[i].getId());
						}
					}
					doneSet.add(new Integer(macroID));
				}
			}
			catch (Exception e) {
				logger.logStackTrace(e);
			}
		}

	/**
	 * Removes every macro link of a replaced rule, once per exported rule id, using the rule's
	 * target id from replacedRuleIDs.
	 */
	private void deleteRuleMacroLinks(int ruleID,Hashtable replacedRuleIDs, Set doneSet, 
		boolean replace, DBRules dbRule) {
		try {
			if (replace && replacedRuleIDs.containsKey(new Integer(ruleID)) && !doneSet.contains(new Integer(ruleID))) {
				int newRID = ((Integer)replacedRuleIDs.get(new Integer(ruleID))).intValue();
				MacroBean [] macroBeans = dbRule.getMacrosInRule(newRID);
				if (macroBeans != null && macroBeans.length > 0 ) {
					for (int i = 0; i < macroBeans.length; i++) {
						dbRule.deleteMacroFromRule(newRID,macroBeans[i].getId());
					}
				}
				doneSet.add(new Integer(ruleID));
			}
		}
		catch (Exception e) {
			logger.logStackTrace(e);
		}
	}
	
	/**
	 * Removes every variable link of a replaced rule, once per exported rule id. Errors are logged
	 * and swallowed.
	 */
	private void deleteRuleVarLinks(int ruleID,Hashtable replacedRuleIDs, Set doneSet, 
		boolean replace,DBRules dbRule) {
		try {
			if (replace && replacedRuleIDs.containsKey(new Integer(ruleID)) && !doneSet.contains(new Integer(ruleID))) {
				int newRID = ((Integer)replacedRuleIDs.get(new Integer(ruleID))).intValue();
				VariableBean [] varBeans = dbRule.getVarsInRule(newRID);
				if (varBeans != null && varBeans.length > 0 ) {
					for (int i = 0; i < varBeans.length; i++) {
						dbRule.deleteVarFromRule(newRID,varBeans[i].getId());
					}
				}
				doneSet.add(new Integer(ruleID));
			}
		}
		catch (Exception e) {
			logger.logStackTrace(e);
		}
	}
		
	/**
	 * Deletes the variable objects themselves, not just their links, and only those whose rule id
	 * is nonzero, so global variables linked to the rule remain. Errors are logged only as
	 * warnings.
	 */
	private void deleteLocalVarsFromRule(int ruleID,Hashtable replacedRuleIDs, Set doneSet, 
			boolean replace,DBRules dbRule,DBVariables dbVar) {
		// delete local vars belongs to a rule
		try {
			if (replace && replacedRuleIDs.containsKey(new Integer(ruleID)) && !doneSet.contains(new Integer(ruleID))) {
				VariableBean [] varBeans = dbRule.getVarsInRule(((Integer)replacedRuleIDs.get(new Integer(ruleID))).intValue());
				if (varBeans != null && varBeans.length > 0 ) {
					for (int i = 0; i < varBeans.length; i++) {
						if (varBeans[i].getRuleID() != 0) { // Local to rule
							dbVar.deleteVar(varBeans[i].getId());
						}
					}
				}
				doneSet.add(new Integer(ruleID));
			}
		}
		catch (Exception e) {
			logger.logStackTraceWarn(e);
		}			
	}
		
	
}
