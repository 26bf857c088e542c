/*
 * Maps one CacheEventBean to a row of the HBRCacheEvents table and builds that table's schema.
 * DBTable calls readDB and updateDB with a starting column index, and both walk the columns in the
 * order of Columns. The gen* methods and createSchema hand DDL work to the repository for the
 * pool, using the static Columns, key and index lists. For database type 3, the two binary columns
 * are read and written as CLOB text through Util.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.CacheEventBean;
import com.brinera.hbr.cache.GenericCache;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.ConfigurationException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class DBCacheEvent extends DBTable implements SqlGen
{
    static final long serialVersionUID = 3489987706275251763L;

    public final static String tableName = "HBRCacheEvents";
    public final static String procName = "AddCacheEvent";

    public final static String ActionColumn = "Action";
    public final static String ActionTimeColumn = "ActionTime";
    public final static String CacheNameColumn = "CacheName";
    public final static String ClassNameColumn = "ClassName";
    public final static String KeyDefColumn = "KeyDef";
    public final static String DataColumn = "Data";
    public final static String SourceColumn = "Source";

    private static final String CLASS_NAME = DBCacheEvent.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /**
     * Field order here must match the order readDB reads and updateDB binds, so a reordered or
     * added column needs all three changed. The DEFAULT_TIMESTAMP default is turned into the
     * database's current-timestamp function when the repository builds CREATE TABLE.
     */
    public final static DBColumn[] Columns =
    { new DBColumn(ActionColumn, "VARCHAR", 10, false),
      new DBColumn(ActionTimeColumn, "TIMESTAMP", false, "DEFAULT_TIMESTAMP"),
      new DBColumn(CacheNameColumn, "VARCHAR", 255, false),
      new DBColumn(ClassNameColumn, "VARCHAR", 255, false),
      new DBColumn(KeyDefColumn, "LONGVARBINARY", true),
      new DBColumn(DataColumn, "LONGVARBINARY", true),
      new DBColumn(SourceColumn, "VARCHAR", 50, true) };

    /**
     * Lists the same columns, in the same order, as Columns.
     */
    public final static DBColumn[] UpdateColumns =
    { new DBColumn(ActionColumn, "VARCHAR", 10, false),
      new DBColumn(ActionTimeColumn, "TIMESTAMP", false, "DEFAULT_TIMESTAMP"),
      new DBColumn(CacheNameColumn, "VARCHAR", 255, false),
      new DBColumn(ClassNameColumn, "VARCHAR", 255, false),
      new DBColumn(KeyDefColumn, "LONGVARBINARY", true),
      new DBColumn(DataColumn, "LONGVARBINARY", true),
      new DBColumn(SourceColumn, "VARCHAR", 50, true) };

    /**
     * Both vectors start empty and are never filled here, so createpkStmt and createukStmt give
     * blank strings, which createSchema skips. The repository casts each element to String[], a
     * list of column names.
     */
    public static Vector primaryKeys = new Vector();
    public static Vector uniqueKeys = new Vector();

    /**
     * Each element is a String[] of columns for one index; the static block adds a single index on
     * ActionTime.
     */
    public static Vector indexCols = new Vector();
    static {
        indexCols.addElement(new String[] {ActionTimeColumn});
    }


    /**
     * Held by reference, so readDB fills the caller's own bean and updateDB writes whatever the
     * caller put in it.
     */
    protected CacheEventBean cacheEventBean;

    public DBCacheEvent(String PoolName, CacheEventBean cacheEventBean) throws ConfigurationException
    {
        super(PoolName);

        this.cacheEventBean = cacheEventBean;        
    }

    /**
     * Starts with an empty bean, ready for readDB to fill.
     */
    public DBCacheEvent(String PoolName) throws ConfigurationException
    {
        this(PoolName, new CacheEventBean());
    }

    public CacheEventBean getCacheEventBean()
    {
        return cacheEventBean;
    }

    //method from DBTable
    protected void readDB(ResultSet result, int currentField)
            throws SQLException, IOException
    {
        // currentField is a JDBC column index, counted from 1, and is advanced once per column.
        // Calling getTime assumes ActionTime is never null, which its NOT NULL column gives.
        cacheEventBean.setAction(result.getString(currentField++));
        cacheEventBean.setActionTime(result.getTimestamp(currentField++).getTime());
        cacheEventBean.setCacheName(result.getString(currentField++));
        cacheEventBean.setClassName(result.getString(currentField++));
        //database type 3 keeps binary columns as CLOB
        if (RepositoryManager.getdbType(poolName) == 3) {
            // The type check happens again for each binary column, so both columns follow the same
            // path.
            Clob keydefClob = result.getClob(currentField++);
            cacheEventBean.setKeyDef(Util.getBytesFromCLOB(keydefClob));
        }
        else {
            cacheEventBean.setKeyDef(result.getBytes(currentField++));
        }
        if (RepositoryManager.getdbType(poolName) == 3) {
            Clob dataClob = result.getClob(currentField++);
            cacheEventBean.setData(Util.getBytesFromCLOB(dataClob));
        }
        else {
            cacheEventBean.setData(result.getBytes(currentField++));
        }
        cacheEventBean.setSource(result.getString(currentField++));
    }

    //method from DBTable
    protected void updateDB(PreparedStatement stmnt, int currentField) throws SQLException
    {
        // Binds parameters in Columns order from currentField onward. For example, a start of 1
        // puts Action at 1 and Source at 7.
        stmnt.setString(currentField++, cacheEventBean.getAction());

        stmnt.setTimestamp(currentField++, new Timestamp(cacheEventBean.getActionTime()));
        stmnt.setString(currentField++, cacheEventBean.getCacheName());
        stmnt.setString(currentField++, cacheEventBean.getClassName());

        //database type 3 keeps binary columns as CLOB
        if (RepositoryManager.getdbType(poolName) == 3) {
            byte[] inputData = cacheEventBean.getKeyDef();

            // On the CLOB path a null array becomes an empty one before conversion; the setBytes
            // path passes null through as is.
            if (inputData == null) {
                inputData = new byte[0];
            }

            stmnt.setString(currentField++, Util.getCLOBString(inputData));
        }
        else {
            stmnt.setBytes(currentField++, cacheEventBean.getKeyDef());
        }
        if (RepositoryManager.getdbType(poolName) == 3) {
            byte[] inputData = cacheEventBean.getData();

            if (inputData == null) {
                inputData = new byte[0];
            }

            stmnt.setString(currentField++, Util.getCLOBString(inputData));
        }
        else {
            stmnt.setBytes(currentField++, cacheEventBean.getData());
        }
        stmnt.setString(currentField++, cacheEventBean.getSource());


        // Runs the statement here, once per call, after all seven parameters are bound.
        stmnt.executeUpdate();
    }

    public String toString()
    {
        return "";        
    }

    /**
     * Generate drop table statement and write
     */
    public void genDropTableStmt(Writer writer)
    {
        repo.genDropTableStmt(writer, tableName);
    }

    /**
     * Generate create table statement and write
     */
    public void genCreateTableStmt(Writer writer)
    {
        repo.genCreateTableStmt(writer, tableName, Columns);
    }
    
    /**
     * Generate create index statement and write
     */
    public void genIndexStmt(Writer writer)
    {
        repo.genIndexStmt(writer, tableName, indexCols);
    }

    /**
     * No drop sequence statement is generated for this table
     */
    public void genDropSeqStmt(Writer writer)
    {
    }

    /**
     * No create sequence statement is generated for this table
     */
    public void genCreateSeqStmt(Writer writer)
    {
    }

    /**
     * Generate primary key and unique key statements and write
     */
    public void genConstraintsStmt(Writer writer)
    {
        repo.genConstraintsStmt(writer, tableName, primaryKeys, uniqueKeys);
    }

    /**
     * No drop stored procedure statement is generated for this table
     */
    public void genDropStoredProcStmt(Writer writer)
    {
    }

    /**
     * No create stored procedure statement is generated for this table
     */
    public void genStoredProcStmt(Writer writer)
    {
    }

    /**
     * No grant exec statement is generated for this table
     */
    public void genGrantExecStmt(Writer writer)
    {
    }


    /**
     * Drop and create schema object in database
     */
    public static void createSchema(String PoolName, Properties prop) throws Exception
    {	
        // Declared outside the try so the catch block can log the last statement it tried.
        Statement stmt = null;
        String cmd = "";

        try {
            Repository repo = DBUtil.getRepository(PoolName, prop);
            HBRDBConnectionHandler connMgr = repo.getConnMgr();
            Connection con = connMgr.getFreeConnectionFromPool(PoolName);

	    try {
                stmt = con.createStatement();
                // Checked before any drop, and used again later to decide whether to drop the
                // sequence.
                boolean tableExists = repo.tableExists(tableName);

                if (tableExists) {
                    // The exists-check text is put in front of the drop. Some repositories return
                    // an empty check, and the trim test skips any statement that ends up blank.
                    cmd = repo.checkExistsStatement(tableName);
                    cmd += repo.dropTableStatement(tableName);

                    if (cmd.trim().length() > 0) {
                        repo.executeUpdate(stmt, cmd);
                    }
                }

                cmd = repo.createTableStatement(tableName, Columns);
                if (cmd.trim().length() > 0) {
		    repo.executeUpdate(stmt, cmd);
		}
                // The index name is fixed, so recreating the table recreates the same index name.
                cmd = repo.createIndexStmt(tableName, "ixHBRCacheEvents", indexCols);
                if (cmd.trim().length() > 0) {
		    repo.executeUpdate(stmt, cmd);
		}

		//drop the old sequence only when the table already existed
		if (tableExists)
		{
                    cmd = repo.dropSequenceStatement(tableName);

                    if (cmd.trim().length() > 0) {
                        repo.executeUpdate(stmt, cmd);
                    }
                }

		// Repositories that have no sequences return an empty string, so this step does nothing
		// for them.
		cmd = repo.createSequenceStatement(tableName);
		if (cmd.trim().length() > 0) {
		    repo.executeUpdate(stmt, cmd);
		}

                // Primary key and unique key constraints are added last, after the table exists.
                cmd = repo.createpkStmt(tableName, primaryKeys);
                if (cmd.trim().length() > 0) {
		    repo.executeUpdate(stmt, cmd);
		}

                cmd = repo.createukStmt(tableName, uniqueKeys);
                if (cmd.trim().length() > 0) {
		    repo.executeUpdate(stmt, cmd);
		}
            }
            finally {
                // The statement is closed before the connection goes back to the pool.
                if (stmt != null) {
                    stmt.close();
                }
                connMgr.closeConnection(con);
            }
        }
	catch (Exception e) {
	    // Logs the failing command, then rethrows the same exception to the caller.
	    logger.warningStackExit("DB035", new Object[] {cmd}, "COMM001", e);
	    throw e;
	}
    }


    public String getTableName() {
	return tableName;
    }

    public Object[] getTableColumns() {
	return Columns;
    }

    /**
     * This table has no cache, so callers get null.
     */
    public GenericCache getCache() {
	return null;
    }

    /**
     * Returns the shared static vector itself, so a change made through it affects every instance
     * and later schema builds.
     */
    public List getPrimaryKeys() {
	return primaryKeys;
    }

    public List getUniqueKeys() {
	return uniqueKeys;
    }

    public List getIndexKeys() {
	return indexCols;
    }
}
