package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps one Repository per pool name for this JVM, so all callers on the same pool share one
 * instance. Every method that writes the map is synchronized on the class.
 */
public class RepositoryManager {
	/** *************************** Static Class Members ***************************** */
	private static final String CLASS_NAME = RepositoryManager.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	/**
	 * Raw Hashtable keyed by pool name. Each get and put is synchronized on its own, which lets
	 * getdbType read it without the class lock.
	 */
	private static Hashtable pools;

	static {
		//
		// The Repository objects are accessed using the poolname as the key.
		//
		pools = new Hashtable();
	}

	/**
	 * Returns the cached repository, or builds one from the server configuration. A cached entry
	 * is returned without the live-connection check that the two-argument overload does.
	 */
	public synchronized static Repository createRepository(String _poolName)
		throws Exception
	{
		logger.entering();
		Properties props;
		Repository repos = (Repository) pools.get(_poolName);
		if (repos == null) {
			logger.logInfoMsg("Repository does not exist for poolname: "
					+ _poolName);
			props = ConfigurationManager.getServerConfigProps();
			// Null means the server configuration was never loaded, so there is nothing to read
			// the database type from.
			if (props == null) {
				String err = "Fatal error. Configuration has not been initialized.";
				throw new Exception(err);
			}
			repos = createRepository(_poolName, props);
		}
		logger.exiting();
		return repos;
	}

	/**
	 * Replaces any entry already mapped to the pool name. The previous repository is not released
	 * here.
	 */
	public synchronized static Repository addRepository(String _poolName,
			Repository _rep) {
		pools.put(_poolName, _rep);
		return _rep;
	}

	/**
	 * Create a repository for the given pool. Currently the repository object corresponds to
	 * a database. Each such repository object is pointed to by a poolname. All clients running
	 * on this server JVM, requesting services against the same database will share the same
	 * repository instance/txn load.
	 * 
	 * @param _poolName
	 *          the pool associated with the repository.
	 * @param _props
	 *          the configuration properties.
	 * @return the repository created.
	 * @throws ConfigurationException
	 *           if there was an error in the the configuration
	 */
	public synchronized static Repository createRepository(String _poolName, Properties _props)
			throws ConfigurationException
	{
		logger.entering();
		Repository repos = (Repository) pools.get(_poolName);

		//
		// If the Repository exists, verify that there is a live Connection. If not, release the
		// Repository and create a new one
		//
		if(repos != null)
		{
			HBRDBConnectionHandler connMgr = repos.getConnMgr();
			Connection conn = null;
			try
			{
				try
				{
					conn = connMgr.getFreeConnectionFromPool(_poolName);
				}
				catch(ConnectionException ce)
				{
					//
					// Can't do anything with this exception itself...
					//
					connMgr.closeConnection(conn);
					pools.remove( _poolName );
					repos = null;
				}
				//
				// The Repository has become stale for some reason
				//
				if( conn == null )
				{
					pools.remove( _poolName );
					repos = null;
				}
			}
			finally
			{
				connMgr.closeConnection(conn);
			}
		}
		// Reached on first use, or after a stale entry was dropped above.
		if (repos == null) {
			logger.logInfoMsg("Repository does not exist for poolname: "
					+ _poolName);
			logger.logInfoMsg("Creating new Repository for poolname: "
					+ _poolName);
			// 0 is the fallback value. Like any value outside 1 to 5, it ends in the DB034 error
			// below.
			int dbType = Util.getIntValue(_props.getProperty("HBR.dbtype"), 0);
			if (dbType == 1) {
				logger.logInfoMsg("Connecting to SQL Server...");
				repos = new SqlRepository(_poolName, dbType, _props);
				// The map is updated only after the constructor returns, so a failed construction
				// leaves no entry behind.
				pools.put(_poolName, repos);
			} else if (dbType == 2) {
				logger.logInfoMsg("Connecting to Oracle...");
				repos = new OracleRepository(_poolName, dbType, _props);
				pools.put(_poolName, repos);
			} else if (dbType == 3) {
				logger.logInfoMsg("Connecting to DB2...");
				repos = new DB2Repository(_poolName, dbType, _props);
				pools.put(_poolName, repos);
			} else if (dbType == 4) {
				logger.logInfoMsg("Connecting to DB2...");
				repos = new AccessRepository(_poolName, dbType, _props);
				pools.put(_poolName, repos);
			}
			else if (dbType == 5) {
				logger.logInfoMsg("Connecting to MySQL...");
				repos = new MySQLRepository(_poolName, dbType, _props);
				pools.put(_poolName, repos);
			} else {
				logger.warningExit("DB034", new Object[] { new Integer(dbType) });
				throw new ConfigurationException("DB034",
						new Object[] { new Integer(dbType) });
			}
		}
		logger.exiting();
		return repos;
	}

	/**
	 * Returns the dbType for the repository pointed to by the given pool. 
	 * 
	 * @param _poolName
	 *          of the repository, whose dbtype is requested.
	 * @return the type of the database. This is found in the object pointed to 
	 * by the poolName. 
	 * @throws ExceptionAdapter
	 *           if the repository could not be created or its dbtype is not set
	 */
	public static int getdbType(String _poolName) {
		String methodName = "getdbType()";
		logger.entering(CLASS_NAME, methodName );

		Repository repos = (Repository) pools.get(_poolName);
		if (repos == null) {
			try
			{
				repos = createRepository(_poolName);
			}
			catch( Exception e )
			{
				logger.severe( CLASS_NAME, methodName, "DB038");
				logger.logStackTrace( CLASS_NAME, methodName, "COMM001", e);
				logger.exiting(CLASS_NAME, methodName );
				
				Object[] params = null;
				throw new ExceptionAdapter(new ConfigurationException(
						"DB038", params,
						ExceptionSeverity.SEVERE, e));
			}
		}
		// Zero is treated as unset and raised as DB033. ExceptionAdapter is thrown without a
		// throws clause, so it is unchecked.
		int dbType = repos.getDbType();
		if( dbType == 0)
		{
			logger.warning( CLASS_NAME, methodName, "DB033");
			logger.exiting(CLASS_NAME, methodName );
			
			Object[] params = null;
			throw new ExceptionAdapter(new ConfigurationException(
					"DB033", params));
		}

		logger.exiting(CLASS_NAME, methodName );
		return dbType;
	}

	/**
	 * Returns the dbType in String format, for the DB pointed to by the given poolname.
	 * @param _poolName
	 *          the name of the pool.
	 * @return the type of the database used for this repository, in String format.         
	 * SQLServer will return "SQLSERVER". And Oracle will return "ORACLE".
	 * @throws ConfigurationException
	 *           if there was an error in the the configuration
	 */	
	public static String getdbTypeStr(String _poolName)
			throws ConfigurationException
	{
		String sret;
		logger.entering();
		int dbType = getdbType(_poolName);
		if (dbType == 1) {
			sret = "SQLSERVER";
		} else if (dbType == 2) {
			sret = "ORACLE";
		} else if (dbType == 3) {
			sret = "DB2";
		} else if (dbType == 4) {
			sret = "ACCESS";
		} else if (dbType == 5) {
			sret = "MYSQL";
		} else {
			logger.warningExit("DB034", new Object[] { new Integer(dbType) });
			throw new ConfigurationException("DB034",
					new Object[] { new Integer(dbType) });
		}

		return sret;
	}

}
