package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Functional DB access class for configuration
 */
public class ODBConfig extends DBTable
{

   public static final String tableName = "HBRConfig";
   public static final String VersionColumn = "Version";

   private static final String CLASS_NAME = ODBConfig.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * This is the schema version the code expects. It must equal the Version column exactly as a
    * string, so "4.00" in the table fails the check against "4.0".
    */
   private static String HBRVersion = "4.0"; //--this is the expected version!

   private static final DBColumn[] Columns =
   {
         new DBColumn(VersionColumn,"VARCHAR",10, true)
   };

   /**
    * Set only after a row has been read. A failed read leaves it false, so the next getVersion
    * call tries again.
    */
   private boolean initialized = false;
   private String version;
   /**
    * DBConfig table constructor
    *
    * @param name name;the name of the database
    * @throws ConfigurationException exception if bad configuration;cannot recover
    * @throws com.brinera.hbr.excp.ConnectionException
    *                     exception if bad connection to database
    * @throws com.brinera.hbr.excp.DatabaseException
    *                     exception if bad database
    */
   public ODBConfig(String name)	throws ConfigurationException,
         ConnectionException,
         DatabaseException
   {
      super(name);
   }

   /**
    * Reads the configuration from the database
    *
    * @sql Reading the configuration:
    * <p/>
    * <code>select Version from HBRConfig</code>
    * <p/>
    * The first column of the first row holds the version in the Version VARCHAR(10)
    * @note Only the first row is read
    */
   private void readConfig() throws ConfigurationException,
         ConnectionException,
         DatabaseException
   {
      String methodName = "readConfig()";
      logger.entering(CLASS_NAME, methodName);
      Statement stmt = null;
      // The pooled connection is handed back in the finally block below.
      Connection connection = connMgr.getFreeConnectionFromPool(poolName);

      try
      {
         try
         {
            stmt = connection.createStatement();
            //-- select Version from HBRConfig
            ResultSet rs = repo.select(stmt, tableName, Columns, null); //--no Defaults at this level

            // An empty HBRConfig table is a configuration error (DB016), not a database error.
            if (!rs.next())
            {
               logger.warning(CLASS_NAME,methodName,"DB016");
               logger.exiting(CLASS_NAME, methodName);
               throw new ConfigurationException("DB016",null);
            }

            // Only the first row is used; any further rows are ignored.
            int index = 1;
            version = rs.getString(index++);
            initialized = true;
         }
         finally
         {
            // Runs on success and on DB016, so neither path keeps the statement or the connection.
            if (stmt != null)
            {
               stmt.close();
            }
            connMgr.closeConnection(connection);
         }
      }
      catch (SQLException e)
      {
         logger.warning(CLASS_NAME,methodName,"DB035",new Object[]{repo.getLastSql()});
         logger.logStackTrace(CLASS_NAME,methodName,"COMM001",e);
         logger.exiting(CLASS_NAME,methodName);
         throw new DatabaseException("DB035",new Object[]{repo.getLastSql()},ExceptionSeverity.WARNING,e);
      }
      logger.exiting(CLASS_NAME, methodName);
   }

   /**
    * Verifies that the Version in HBRConfig matches the expected version
    * as otherwise defined in this object.
    * @throws com.brinera.hbr.excp.ConfigurationException
     *         if version in HBRConfig does not match our assumptions
    */
   public void verifyVersion() throws Exception
   {
      String methodName = "verifyVersion()";
      logger.entering(CLASS_NAME, methodName);

      // current_version is always overwritten by getVersion or left behind by an exception, so its
      // starting value is never compared.
      String base_version = HBRVersion;
      String current_version = HBRVersion;
      try
      {
         current_version = getVersion();
      }
      catch (ExceptionAdapter ex)
      {
         throw new ConfigurationException("DB096",null,ExceptionSeverity.WARNING,ex);
      }

      if (!base_version.equals(current_version))
      {
         logger.warning(CLASS_NAME,methodName,"DB039",new Object[]{base_version,current_version});
         logger.exiting(CLASS_NAME, methodName);
         throw new ConfigurationException("DB039",new Object[]{base_version,current_version});
      }
      logger.exiting(CLASS_NAME, methodName);
   }

   /**
    * Reads the table lazily, at most once after a successful read. Each checked failure is logged
    * and rethrown wrapped in ExceptionAdapter.
    */
   public String getVersion() throws ExceptionAdapter
   {
      if (!initialized)
      {
         try
         {
            readConfig();
         }
         catch (ConfigurationException e)
         {
            logger.warningStackExit("DB035", new Object[]{repo.getLastSql()}, "COMM001", e);
            throw new ExceptionAdapter(e);
         }
         catch (ConnectionException e)
         {
            logger.warningStackExit("DB035", new Object[]{repo.getLastSql()}, "COMM001", e);
            throw new ExceptionAdapter(e);
         }
         catch (DatabaseException e)
         {
            logger.warningStackExit("DB035", new Object[]{repo.getLastSql()}, "COMM001", e);
            throw new ExceptionAdapter(e);
         }
      }
      return version;
   }
	
}
