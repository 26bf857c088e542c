package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implementation of a Config table containing global configuration data.
 * <p>
 * Allows the version of the repository to be checked after it is
 * read in. If the version does not match the version expected by the code, then an exception is thrown.
 */

public class DBConfig extends DBTable implements SqlGen, SeedGen {

	
	static final long serialVersionUID = -3743762846048309888L;

	/**
	 * Same value as HBR40TableName; every query, insert, delete and DDL statement in this class
	 * uses this name.
	 */
	public static final String tableName = "HBRConfig";

	/**
	 * Columns lists the key before the value, and readDB, updateDB and initTable all bind in that
	 * order, so reordering Columns means changing all three.
	 */
	public static final String ConfigKeyColumn = "ConfigKey";
	public static final String ConfigValueColumn = "ConfigValue";
	

	private static final String CLASS_NAME = DBConfig.class.getName();

	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
	// Code Version of the DB
	public static int HBRDBVersion = 10;
	
	// Define the columns (name, type, precision, isStringType)
	private static final DBColumn[] Columns =
		{
		new DBColumn(ConfigKeyColumn,    "VARCHAR"  , 50, true), 
		new DBColumn(ConfigValueColumn,  "VARCHAR"  , 255, true)
		};
	
	/**
	 * These fields are filled by readDB or insertRows; the loaded configuration itself is kept in
	 * the static configValues.
	 */
	private String configKey;
	private String configValue;
	
	// Used when creating key,value pair
	private static String[] configKeys = {"DB Version","Product Version","HBR App Name"};
	
	// Hashtable of an instance of the Config table
	private static Hashtable configValues = new Hashtable();
	
	// Only read DB once
	protected boolean initialized = false;
	
	public static final String HBR351TableName = "HBR_ALLOCPROCS";

	public static final String HBR40TableName = "HBRConfig";

	//Version values in HBRConfig
	public static final String DBVersion_Graphical = "3";
	public static final String DBVersion_Cromwell = "4";
	public static final String DBVersion_Joyce = "5";
	public static final String DBVersion_London = "6";
	/**
	 * compatibleVersions holds this value and the three after it, so isCompatible rejects 3
	 * through 6.
	 */
	public static final String DBVersion_4111 = "7"; 
	public static final String DBVersion_1111 = "8"; 
	public static final String DBVersion_11112 = "9"; 
	public static final String DBVersion_1112 = "10"; 
	
	//Holds the compatible versions
	public static final String[] compatibleVersions = {DBVersion_4111, DBVersion_1111, DBVersion_11112, DBVersion_1112};

	/**
	 * Constructor - create a new empty DBConfig. Must call the base class
	 * constructor.
	 * @param pname Pool name
	 * @throws ConfigurationException
	 */
	public DBConfig(String pname) throws ConfigurationException {
		super(pname);
	} // DBConfig

	/**
	 * Constructor - create a new empty DBConfig using the default pool.
	 * Must call the base class constructor.
	 * @throws ConfigurationException
	 */
	public DBConfig() throws ConfigurationException {
		super(ConfigurationManager.getDefaultPoolName());
	} // DBConfig

	/**
	 * Read an Config row from the database.
	 * 
	 * @param prs The result set pointing to the row.
	 * @param cid The first valid column.
	 * @exception SQLException If we have a problem reading the database.
	 */
	protected void readDB(ResultSet prs, int cid) throws SQLException {
		// Reads the key, then the value, from consecutive columns starting at cid, in the same
		// order as the Columns passed to select.
		this.configKey = prs.getString(cid++);
		this.configValue = prs.getString(cid++);
	} // readDB

	/**
	 * Updates an Config row in the database.
	 * 
	 * @param pps The prepared statement for updating.
	 * @param cid The first valid column to set.
	 * @exception SQLException If we have a problem updating the database.
	 */
	protected void updateDB(PreparedStatement pps, int cid) throws SQLException {
		// Binds the key, then the value, in Columns order starting at cid, then executes the
		// statement.
		pps.setString(cid++, configKey);
		pps.setString(cid++, configValue);
		pps.executeUpdate();
	} // updateDB

	
	/**
	 * Return the fields in a human readable form.
	 */
	public String toString() {
		return "Config Key = " + configKey + "," + "Config Value = "
				+ configValue + "\n";
	}
	
	/**
	 * Loads every row into the shared static map and returns it. The initialized flag belongs to
	 * each instance but the map is static, so a new instance reloads and overwrites keys but never
	 * removes entries for rows that are gone.
	 */
	public Hashtable readConfig() throws ConfigurationException,
			ConnectionException, DatabaseException {
		
		//For performance
		if(initialized)
			return configValues;
		
		String mthdName = "readConfig()";
		logger.entering(CLASS_NAME, mthdName);
	
		// The connection is taken before the try, so a failure here leaves nothing to close.
		Connection conn = connMgr.getFreeConnectionFromPool(this.poolName);
		
		Statement stmt = null;
		
		try
		{
			stmt = conn.createStatement();
			
			ResultSet result = repo.select(stmt, tableName,
				Columns,null);
			
			boolean hadElement = false;

			while (result.next()) {
				DBConfig config = new DBConfig(poolName);
				config.readDB(result, 1);
			
				configValues.put(config.configKey, config.configValue);
				
				hadElement = true;
			}

			// An empty table is reported as DB016. initialized stays false, so the next call reads
			// again.
			if (!hadElement) {
				
				logger.warning(CLASS_NAME, mthdName, "DB016");
				logger.exiting(CLASS_NAME, mthdName);
				
				throw new ConfigurationException("DB016", null);
			}
		}
		catch(SQLException ex)
		{
			logger.warning(CLASS_NAME, mthdName, "DB035",
				new Object[] {repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, mthdName, "COMM001", ex);
			logger.exiting(CLASS_NAME, mthdName);
			throw new DatabaseException("DB035",
				new Object[] {repo.getLastSql()},
				ExceptionSeverity.WARNING, ex);
		}
		finally
		{
			// Any failure to close is only logged, including when stmt is still null because
			// createStatement failed, so the connection below is still returned to the pool.
			try {
				
				logger.logInfoMsg("Trying to close statement in readConfig ");
				stmt.close();
				
		} catch (Exception e) {
			
			logger.logInfoMsg("Exception closing statement in readConfig");
		}
			
			connMgr.closeConnection(conn);
			
		}
		logger.exiting(CLASS_NAME, mthdName);
		
		logger.logInfoMsg("Config Table: " + configValues);
		
		// This is set only after a read that found rows and raised no error.
		initialized = true;
		
		return configValues;
	}

	public void verifyVersion() throws Exception {
		
		String mthdName = "verifyVersion()";
		logger.entering(CLASS_NAME, mthdName);

		// tableVersion starts equal to refVersion, so if an error is absorbed below, the
		// comparison still passes.
		int refVersion = HBRDBVersion;
		
		int tableVersion = HBRDBVersion;
		
		try {
			
			tableVersion = getVersion();
			
			// 0 means the cache had no DB Version entry, for example because readConfig has not
			// run.
			if (tableVersion == 0)
				throw new ConfigurationException("DB096", null);
		}
		catch (ExceptionAdapter ea) {
			try {
				// Only a DatabaseException raised through the adapter is absorbed; anything else
				// it rethrows leaves this method.
				ea.rethrow();
			}
			catch (DatabaseException de) {
				
			}
		}
		
		// This needs an exact match with HBRDBVersion and does not consult isCompatible, so a
		// table at 9 fails against code at 10.
		if (refVersion != tableVersion) 
		{
			
			logger.warning(CLASS_NAME, mthdName, "DB039", new Object[] {
					new Integer(refVersion) , new Integer(tableVersion) });
			
			logger.exiting(CLASS_NAME, mthdName);
			throw new ConfigurationException("DB039", new Object[] {
					new Integer(refVersion) , new Integer(tableVersion) });
			
		} 
		
		logger.exiting(CLASS_NAME, mthdName);
	}

	/**
	 * Reads only the static cache. A stored "10" gives 10, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public static int getVersion() {

		int v = 0;
		Enumeration keys = configValues.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();

			if (key.equals("DB Version")) {
				String value = (String) configValues.get(key);
				//Integer(String) itself does type check
				v = (new Integer(value)).intValue(); 
			}
		}
		return v;
	}
	
	//Determines if a given version is compatible
	public static boolean isCompatible(String version)
	{
		// The comparison is on exact strings: "10" matches but "010" or " 10" do not, and a null
		// version throws NullPointerException.
		for(int i = 0; i < compatibleVersions.length; i++)
		{
			if(version.equals(compatibleVersions[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Reads the version straight from the database, bypassing the cache. Returns null when there
	 * is no DB Version row or when anything fails, because every exception is swallowed; if
	 * several rows match, the last one read wins.
	 */
	public static String getVersion(String poolName, Properties connectProp)
	{
		String version = null;

		try {
			Repository repo = DBUtil.getRepository(poolName, connectProp);
			HBRDBConnectionHandler connMgr = repo.getConnMgr();

			Connection conn = connMgr.getFreeConnectionFromPool(poolName);

			ResultSet result = null;
			Statement stmt = null;

			try {
				stmt = conn.createStatement();
				result = repo.select(stmt, tableName, Columns, null);
				
				while (result.next()) {
					DBConfig config = new DBConfig(poolName);
					config.readDB(result, 1);

					if (config.configKey.equals("DB Version")) {

						version = config.configValue;
					}
				}	
			} finally {
					
					if (stmt != null)
						stmt.close();	
					connMgr.closeConnection(conn);
				}
		} catch (Exception e) {

		}
		
		return version;
	}
	
	/**
	 * Replaces the whole table with three rows: the code's DB version, a fixed product version and
	 * the application name. Neither the static cache nor any instance's initialized flag is
	 * changed.
	 */
	public static void initTable(String poolName, Properties connectProp) throws ConnectionException, DatabaseException, ConfigurationException {

		String mthdName = "initTable()";
		logger.entering(CLASS_NAME, mthdName);
		
		Repository repo = DBUtil.getRepository(poolName, connectProp);
		HBRDBConnectionHandler connMgr = repo.getConnMgr();
		
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		PreparedStatement preparedStmt = null;

		try {
		try {
			
			// With auto-commit off, the delete and the three inserts commit or roll back together;
			// the finally block turns it back on before the connection goes back to the pool.
			conn.setAutoCommit(false);
			// Delete and insert within one transaction
			repo.delete(conn, tableName, null);
			
			//Save value into the config table
			preparedStmt = repo.prepareInsert(conn, tableName, Columns);

			int cid = 1;
			
			
			preparedStmt.setString(cid++, configKeys[0]); // Key - DB Version
			// With HBRDBVersion at 10 this stores "10", which getVersion parses back to 10.
			preparedStmt.setString(cid++, new Integer(HBRDBVersion).toString());// Value - DB Version
			
			preparedStmt.executeUpdate();
			
			// The same prepared insert is reused, so cid restarts at 1 to rebind both parameters
			// for the next row.
			cid = 1;
			preparedStmt.setString(cid++, configKeys[1]); //Key - Product Version
			preparedStmt.setString(cid++, "11.1.2.1");
			preparedStmt.executeUpdate();
			
			cid = 1;
			preparedStmt.setString(cid++, configKeys[2]); //Key - HBR App Name
			preparedStmt.setString(cid++, ConfigurationManager.getHBRAppName());
			preparedStmt.executeUpdate();
			
			conn.commit();
			
		} catch (SQLException se) {
			conn.rollback();
			throw se;
		} 
		finally {
			
			if (preparedStmt != null) {
				preparedStmt.close();
			}
			conn.setAutoCommit(true);
			connMgr.closeConnection(conn);
		}
		} catch (SQLException ex) {
			logger.warning(CLASS_NAME, mthdName, "DB035",
				new Object[] {repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, mthdName, "COMM001", ex);
			logger.exiting(CLASS_NAME, mthdName);
			throw new DatabaseException("DB035",
				new Object[] {repo.getLastSql()},
				ExceptionSeverity.WARNING, ex);
		}

		logger.exiting(CLASS_NAME, "initTable()");
	}
	
	
	// SQL table generation methods

	public void genDropTableStmt(Writer out) {
		repo.genDropTableStmt(out, tableName);
	} // genDropTableStmt

	public void genCreateTableStmt(Writer out) {
		repo.genCreateTableStmt(out, tableName, Columns);
	} // genCreateTableStmt

	/**
	 * This table supplies only drop and create statements; this hook and the remaining SqlGen
	 * hooks write nothing.
	 */
	public void genIndexStmt(Writer out) {

	}

	public void genDropSeqStmt(Writer out) {

	}

	public void genCreateSeqStmt(Writer out) {

	}

	public void genConstraintsStmt(Writer out) {

	}
	
	public void genDropStoredProcStmt(Writer out) {
		
	}
	
	public void genStoredProcStmt(Writer out) {
		
	}
	
	public void genGrantExecStmt(Writer out) {
		
	}
	

	/**
	 * Creates the schema for the tables. If we have problems creating the
	 * tables, an exception is thrown.
	 * 
	 * @exception Exception If we have problems creating the tables.
	 */
	public static void createSchema(String poolName, Properties connectProp) throws Exception {
		// Declared outside the try so that the failure log shows whichever statement was built or
		// run last.
		String sqlStr = "";
		try {
			
			Repository repo = DBUtil.getRepository(poolName, connectProp);
			HBRDBConnectionHandler connMgr = repo.getConnMgr();
			
			Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		
			Statement stmt = null;
		
			try {
				stmt = conn.createStatement();

				// An existing table is dropped first, which discards its rows, and is then created
				// again.
				if (repo.tableExists(tableName)) {
					sqlStr = repo.checkExistsStatement(tableName);
					sqlStr += repo.dropTableStatement(tableName);
					// A blank statement from the repository is skipped instead of being executed.
					if (sqlStr.trim().length() > 0)
						repo.executeUpdate(stmt, sqlStr);
				} // if

				sqlStr = repo.createTableStatement(tableName, Columns);
				if (sqlStr.trim().length() > 0)
					repo.executeUpdate(stmt, sqlStr);

			} finally {
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { sqlStr }, "COMM001", e);
			throw e;
		}
	} // createSchema

	/**
	 * Deletes all rows from this table.
	 * 
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public void deleteAllRows() throws ConnectionException, DatabaseException {
		DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
	} // deleteAllRows

	/**
	 * Insert a row into the table based on the key and value in the given vector.
	 */
	public void insertRows(Vector cols) {
		
		// Failures are logged, not thrown, so the caller cannot tell whether the row was inserted.
		try {
			Connection conn = connMgr.getFreeConnectionFromPool(poolName);
			PreparedStatement preparedStmt = null;
			
			try {
		
				preparedStmt = repo.prepareInsert(conn, tableName, Columns);
		
				// Element 0 is the key and element 1 the value. A blank entry leaves that field at
				// its previous value, which may be null.
				String config_key = (String) cols.elementAt(0);
				if (config_key.trim().length() > 0)
					this.configKey = config_key.trim();
		
				String config_value = (String) cols.elementAt(1);
				if (config_value.trim().length() > 0)
					this.configValue = config_value.trim();
		
				//execute the update
				updateDB(preparedStmt, 1);
			}	
			finally{
				if (preparedStmt != null) {
					preparedStmt.close();
				}
				this.connMgr.closeConnection(conn);	
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
		}
	} // insertRows

}
