/*
 * Loads, inserts and deletes rows of the migration-info table and mirrors each change into a
 * per-pool HBRToCalcMgrMigrateInfoCache. The constructor attaches the cache and then calls
 * buildLocHash. buildLocHash queries the table only when no cache is attached or the cache is
 * disabled for the pool. The insert and delete methods update the cache only after the database
 * call succeeds, and only when the cache is enabled. Each method takes a pooled connection and
 * returns it in a finally block, and database failures are rethrown as DatabaseException with code
 * DB035 and the last SQL text.
 */
package com.brinera.hbr.migrate;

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
import java.sql.Statement;

public class DBHBRToCalcMgrMigrateInfoTable extends DBTable
{
    static final long serialVersionUID = 2741982294513798338L;
    private static final HBRLogger logger = HBRLogger.getLogger(DBHBRToCalcMgrMigrateInfoTable.class.getName());


    /**
     * Delegates using the pool name from ConfigurationManager's default.
     */
    public DBHBRToCalcMgrMigrateInfoTable()
        throws ConfigurationException, DatabaseException, ConnectionException
    {
        this(ConfigurationManager.getDefaultPoolName());
    } // constructor



    /**
     * addCache must run before buildLocHash, because buildLocHash and the cache helpers read the
     * cache through getCache.
     */
    public DBHBRToCalcMgrMigrateInfoTable(String poolName)
        throws ConfigurationException, DatabaseException, ConnectionException
    {
        super(poolName);
        addCache(HBRToCalcMgrMigrateInfoCache.getCache(poolName));
        buildLocHash();
    } // constructor


    public void buildLocHash() throws DatabaseException, ConnectionException
    {
        logger.entering();
        Connection conn = null;
        try
        {
            HBRToCalcMgrMigrateInfoCache bc = (HBRToCalcMgrMigrateInfoCache)getCache();
            // The table is scanned when no cache exists or it is disabled for this pool. An
            // enabled cache skips the query entirely.
            if(bc == null || (bc != null && !bc.isEnabled(poolName)))
            {
                conn = connMgr.getFreeConnectionFromPool(poolName);

                ResultSet rs = null;
                Statement stmt = null;

                try
                {
                    stmt = conn.createStatement();

                    rs = repo.select(stmt, DBHBRToCalcMgrMigrateInfo.tableName, DBHBRToCalcMgrMigrateInfo.Columns, null);

                    while (rs.next())
                    {
                        // The select lists Columns in order, so reading always starts at JDBC
                        // index 1 for each row.
                        int colIndex = 1;

                        DBHBRToCalcMgrMigrateInfo info = new DBHBRToCalcMgrMigrateInfo(poolName);
                        info.readDB(rs, colIndex);
                        addToHash(info);
                    } // while
                } // try
                finally
                {
                    // Only the statement is closed here. The connection is returned in the outer
                    // finally, so it is released even when the scan throws.
                    if(stmt != null)
                        stmt.close();
                } // finally
            } // if cache not enabled
        }
        catch (Exception e)
        {
            // Every failure, including a ConfigurationException from building a row object, is
            // wrapped as a warning-level DatabaseException.
            throw new DatabaseException( "DB035", repo.getLastSql(),  ExceptionSeverity.WARNING, e, logger.getLogger());
        } // catch
        finally
        {
            if(conn != null)
                connMgr.closeConnection(conn);

            logger.exiting();
        } // finally
    } // buildLocHash


    public String getTableName()
    {
        return DBHBRToCalcMgrMigrateInfo.tableName;
    }


    /**
     * The cache is told about the row only when it exists and is enabled for this pool; otherwise
     * this call does nothing.
     */
    private void addToHash(DBHBRToCalcMgrMigrateInfo info)
    {
    	HBRToCalcMgrMigrateInfoCache bc = (HBRToCalcMgrMigrateInfoCache)getCache();

    	if(bc != null && bc.isEnabled(poolName))
            bc.hbrToCalcMgrMigrateInfoAdded(info);
    } // addToHash


    /**
     * The same five key values used in the delete's where clause are passed on, so the cache can
     * remove the matching entry.
     */
    private void delFromHash(String objName, int objTypeId, String migrToApp, String migrToPlType, String ruleName)
    {
    	HBRToCalcMgrMigrateInfoCache bc = (HBRToCalcMgrMigrateInfoCache)getCache();

    	if(bc != null && bc.isEnabled(poolName))
            bc.hbrToCalcMgrMigrateInfoDeleted(objName, objTypeId, migrToApp, migrToPlType, ruleName);
    } // delFromHash

    
    /**
     * Deletes by all five unique-key columns joined with "and". The cache is updated only when the
     * delete reports a nonzero row count, so deleting a row that is not there leaves the cache
     * unchanged.
     */
    public void deleteHBRToCalcMgrMigrateInfo(String objName, int objTypeId, String migrToApp, String migrToPlType, String ruleName)
      throws ConnectionException, DatabaseException
    {
        logger.entering();

        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);

            Sql where = new Sql(1000);
            where.append(" where ");
            where.appendEqual(DBHBRToCalcMgrMigrateInfo.ObjectName, objName, false);
            where.append(" and ");
            where.appendEqual(DBHBRToCalcMgrMigrateInfo.ObjectTypeId, objTypeId);
            where.append(" and ");
            where.appendEqual(DBHBRToCalcMgrMigrateInfo.MigratedToApp, migrToApp, true);
            where.append(" and ");
            where.appendEqual(DBHBRToCalcMgrMigrateInfo.MigratedToPlanType, migrToPlType, true);
            where.append(" and ");
            where.appendEqual(DBHBRToCalcMgrMigrateInfo.UpperRuleName, ruleName, true);

            try
            {
            	if(repo.delete(conn, DBHBRToCalcMgrMigrateInfo.tableName,
            		where) != 0)
            	{
                    delFromHash(objName, objTypeId, migrToApp, migrToPlType, ruleName);
            	}
            } // try 
            finally
            {
                connMgr.closeConnection(conn);
            } // finally
        } // try
        catch(Exception e)
        {
            throw new DatabaseException( "DB035", repo.getLastSql(),  ExceptionSeverity.WARNING, e, logger.getLogger());
        } // catch
        finally
        {
            logger.exiting();
        } // finally
    } // deleteHBRToCalcMgrMigrateInfo

   /**
    * Inserts one row and returns its object. The cache is updated only after updateDB has executed
    * without error. Only SQLException is wrapped as DatabaseException; the other declared
    * exceptions propagate as they are.
    */
   public DBHBRToCalcMgrMigrateInfo addHBRToCalcMgrMigrateInfo(String objName,
      int            objTypeId,
      String         migrToApp,
      String         migrToPlType,
      String         ruleName)

      throws ConfigurationException, ConnectionException, DataException,
             DatabaseException, SQLException
   {
      logger.entering();

      DBHBRToCalcMgrMigrateInfo    newObj = null;

      // The connection is taken before the try. Once it is obtained, the outer finally returns it
      // on every path.
      Connection conn = connMgr.getFreeConnectionFromPool(poolName);

      try
      {
         PreparedStatement  ps = null;

         try
         {
            ps = repo.prepareInsert(conn, DBHBRToCalcMgrMigrateInfo.tableName,
               DBHBRToCalcMgrMigrateInfo.UpdateColumns);

            // The object is built through the full constructor, so the upper-case name and rule
            // values exist before they are bound to the statement.
            newObj = new DBHBRToCalcMgrMigrateInfo(poolName, objName, objTypeId, migrToApp, migrToPlType, ruleName);
            newObj.updateDB(ps, 1);

            // Store the new object in the cache.
            addToHash(newObj);
         } // try
         finally
         {
            if(ps != null)
               ps.close();
         } // finally
      } // try
      catch(SQLException e)
      {
         throw new DatabaseException( "DB035", repo.getLastSql(),  ExceptionSeverity.WARNING, e, logger.getLogger());
      } // catch
      finally
      {
         connMgr.closeConnection(conn);
         logger.exiting();
      } // finally

      return newObj;

   } // addHBRToCalcMgrMigrateInfo



} // DBHBRToCalcMgrMigrateInfoTable
