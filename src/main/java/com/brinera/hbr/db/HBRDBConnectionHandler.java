/*
 * Keeps one process-wide map of named connection pools, plus the JDBC drivers it registered, all
 * in static fields shared through a lazily created singleton. createConnectionPoolIfNotExists
 * loads the drivers listed in the properties and builds a pool from the HBR.* settings, but only
 * when no pool of that name exists yet. getFreeConnectionFromPool hands out pooled connections
 * wrapped in a proxy whose close comes back through freeConnectionToPool to the same named pool.
 * release empties every pool's free list and deregisters the drivers. Settings read once by the
 * static initializer apply to each pool created afterwards.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.HtmUtils;
import com.brinera.hbr.common.RWHashMap;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.planning.sql.HspSQL;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class HBRDBConnectionHandler {
	private static ArrayList<Driver> drivers = new ArrayList<Driver>();
	private static RWHashMap<String, HBRDBConnectionPool> pools = new RWHashMap<String, HBRDBConnectionPool>();
	private static final String CLASS_NAME = HBRDBConnectionHandler.class
			.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	private static boolean bEnableConnectionPool = true;
	// check valid conection timer
	private static long checkValidConnetion = -1;
	static {
		String sDisableConnectionPool = "";
		try {
			sDisableConnectionPool = ConfigurationManager
					.getServerConfigProps().getProperty(
							"DISABLE_CONNECTIONPOOL", "");
			checkValidConnetion = ConfigurationManager.getConValidCheckInterval();
		} catch (Throwable e) {
			System.out.println("ConfigurationManager not available");
		}
		// Any non-empty value disables pooling, so DISABLE_CONNECTIONPOOL=false also turns it off.
		if (!(sDisableConnectionPool == null)
				&& !(sDisableConnectionPool.length() == 0)) {
			bEnableConnectionPool = false;
		}
	}
	/**
	 * The instance holds no state of its own; every pool and driver lives in the static fields
	 * above.
	 */
	private static HBRDBConnectionHandler instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized HBRDBConnectionHandler getInstance() {
		if (instance == null)
			instance = new HBRDBConnectionHandler();

		return instance;
	}

	private HBRDBConnectionHandler() {
		
	}

	/**
	 * Synchronized so that two callers cannot both find the name missing and each build a pool;
	 * the drivers are registered before the pool that will use them is built.
	 */
	public synchronized void createConnectionPoolIfNotExists(String sPoolName, Properties dbProps) {
		HBRDBConnectionPool newPool = pools.get(sPoolName);
		if (newPool == null) {
			logger.logInfoMsg("Connection pool does not exist for poolname: " + sPoolName);
			logger.logInfoMsg("Creating new connection pool.");
			loadJDBCDrivers(dbProps);
			createNewPool(sPoolName, dbProps);
		}
		else {
			logger.logInfoMsg("Connection pool exists for poolname: " + sPoolName);
		}
	}

	/**
	 * An unknown pool name is ignored silently; the connection proxy calls this when a caller
	 * closes a pooled connection.
	 */
	public void freeConnectionToPool(String sPoolName, Connection con) {
		HBRDBConnectionPool connPool = pools.get(sPoolName);

		if (connPool != null) {
			connPool.releaseFreeConnection(con);
			logger.debug("######## Freeing connection. Number Checked Out = "
					+ connPool.getCheckedOut());
		}
	}

	/**
	 * For a connection from getFreeConnectionFromPool, close is caught by the proxy, so this
	 * returns the connection to its pool rather than closing it; an SQLException is only logged.
	 */
	public void closeConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException ex) {
			logger.logInfoMsg("Error while releasing connection to pool");
		}
	}

	public void removeBadConnectionFromPool(String sPoolName, Connection con) {
		synchronized (pools) {
			HBRDBConnectionPool connPool = pools.get(sPoolName);

			if (connPool != null) {
				connPool.removeBadConnection(con);
			}
		}
	}

	/**
	 * Returns null for an unregistered pool name; otherwise it blocks inside the pool's
	 * getConnection, up to the pool's timeout, and throws ConnectionException DB010 when no
	 * connection frees up in time.
	 */
	public Connection getFreeConnectionFromPool(String sPoolName)
			throws ConnectionException {
		HBRDBConnectionPool connPool = pools.get(sPoolName);
		Connection con = null;

		if (connPool != null) {
			try {
				con = connPool.getConnection();
			} catch (ConnectionException exe) {
				throw exe;
			}

			logger.debug("######## Getting connection. Number Checked Out = "
					+ connPool.getCheckedOut());
			// The raw connection is wrapped so that the caller's close() puts it back in this pool
			// instead of ending it.
			return HBRDBConnectionProxy.getProxy(con, sPoolName);
		}

		return null;
	}

	/**
	 * Holds the map's write lock so that no pool is added while pools are released. If a pool's
	 * release throws DB012, the loop and the driver deregistration stop there, while the finally
	 * still unlocks. Pools stay registered afterwards, with empty free lists.
	 */
	public synchronized void release() throws ConnectionException {
		String methodName = "release()";
		logger.entering(CLASS_NAME, methodName);
		pools.writeLock();
		try {
			HBRDBConnectionPool allPools[] = pools.values().toArray(
					new HBRDBConnectionPool[0]);
			for (int i = 0; i < allPools.length; i++) {
				allPools[i].release();
			}
			Driver dr[] = drivers.toArray(new Driver[0]);
			for (int i = 0; i < dr.length; i++) {
				Driver driver = dr[i];
				try {
					DriverManager.deregisterDriver(driver);
					logger.info(CLASS_NAME, methodName, "DB001", new Object[] {
							driver.getClass().getName() });
				} catch (SQLException e) {
					logger.warning(CLASS_NAME, methodName, "DB002",
							new Object[] { driver.getClass().getName() });
					logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
				}
			}
		} finally {
			pools.writeUnlock();
		}
		logger.exiting(CLASS_NAME, methodName);

	}

	/**
	 * Scans every property name, but for a key ending in HBR.url it reads the exact key HBR.url.
	 * Example: with only x.HBR.url set, the lookup gives null, DB003 is logged and no pool is
	 * created. A pool created here replaces any pool stored under the same name.
	 */
	private void createNewPool(String sPoolName, Properties dbProps) {
		String methodName = "createNewPool()";
		logger.entering(CLASS_NAME, methodName);
		Enumeration enuProps = dbProps.propertyNames();

		while (enuProps.hasMoreElements()) {
			String str = (String) enuProps.nextElement();

			if (str.endsWith("HBR.url")) {
				String url = dbProps.getProperty("HBR.url");

				if (url == null) {
					logger.warning(CLASS_NAME, methodName, "DB003",
							new Object[] { sPoolName });
				} else {
					logger.logInfoMsg("Database Connection URL: " + url);
					HBRDBConnectionPool pool = createConnectionPoolFromProps(sPoolName,
							url, dbProps);
					pools.put(sPoolName, pool);
					logger.info(CLASS_NAME, methodName, "DB004",
							new Object[] { sPoolName });
				}
			}
		}
		logger.exiting(CLASS_NAME, methodName);
	}

	/**
	 * maxConn carries the "maxconn" value, default 10; a non-numeric value falls back to 10. Any
	 * other failure, such as in password decryption, is logged, and user, password and maxConn keep
	 * whatever was set up to that point.
	 */
	private HBRDBConnectionPool createConnectionPoolFromProps(String sPoolName,
			String url, Properties dbProps) {
		String methodName = "createConnectionPoolFromProps()";
		logger.entering(CLASS_NAME, methodName);
		HBRDBConnectionPool connPool;
		String user = "";
		String password = null;
		String connNumStr = "";
		int maxConn = 10;

		try {
			// A missing HBR.user leaves user null, and newConnection then connects with the URL
			// alone.
			user = dbProps.getProperty("HBR.user");
			password = dbProps.getProperty("HBR.password");
			// Decryption runs before maxconn is parsed, so an exception here also skips reading
			// maxconn.
			password = HtmUtils.decryptUnicodePassword(password);
			connNumStr = dbProps.getProperty("maxconn",
					(new Integer(maxConn)).toString());
			maxConn = Integer.valueOf(connNumStr).intValue();
			logger.logInfoMsg(methodName+" Database Connection max conn: " + maxConn);
		} catch (NumberFormatException exp) {
			logger.warning(CLASS_NAME, methodName, "DB005", new Object[] {
					connNumStr, sPoolName });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", exp);
			maxConn = 10;// default connections
		} catch (Exception e) {
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
		}

		// Example: with no timeout property the value is 15000; with timeout=abc, DB006 is logged
		// and 15000 is used. The pool uses it both as the wait per round and as the total limit in
		// getConnection.
		long timeOut = 15000;

		// timeout is given in milli seconds
		String timeOutStr = dbProps.getProperty("timeout", (new Long(15000)).toString());
		try {
			timeOut = Long.valueOf(timeOutStr).longValue();
		} catch (NumberFormatException exp) {
			logger.warning(CLASS_NAME, methodName, "DB006", new Object[] {
					timeOutStr, sPoolName });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", exp);
			timeOut = 15000;// default timeout in milli seconds
		}

		String catalog = dbProps.getProperty("HBR.catalog", "HBR");
		logger.logInfoMsg("Database Catalog name: " + catalog);

		String dbTypeStr = dbProps.getProperty("HBR.dbtype");
		int dbType = Util.getIntValue(dbTypeStr, 0);
		connPool = new HBRDBConnectionPool(sPoolName, url, user, password, maxConn,
				timeOut, catalog, dbType);
		// These are set after construction; setConnectionValidTime writes a static field, so the
		// pool created last sets the interval for every pool.
		connPool.setIsConnectionPoolEnabled(bEnableConnectionPool);
		connPool.setConnectionValidTime(checkValidConnetion);
		logger.exiting(CLASS_NAME, methodName);
		return connPool;
	}

	/**
	 * HBR.driverclass holds driver class names separated by whitespace. Example: "a.Driver
	 * b.Driver" registers two drivers. Each one is created through its no-argument constructor,
	 * registered with DriverManager and kept in the list so that release can deregister it. A
	 * class that fails is logged, and the rest are still tried.
	 */
	private void loadJDBCDrivers(Properties dbProps) {
		String methodName = "loadJDBCDrivers()";
		logger.entering(CLASS_NAME, methodName);
		String drName = dbProps.getProperty("HBR.driverclass");
		StringTokenizer st = new StringTokenizer(drName);

		while (st.hasMoreElements()) {
			String driverName = st.nextToken().trim();
			try {
				Driver dr = (Driver) Class.forName(driverName).newInstance();
				DriverManager.registerDriver(dr);
				drivers.add(dr);
				logger.info(CLASS_NAME, methodName, "DB007", new Object[] {
						driverName });
			} catch (Exception e) {
				logger.warning(CLASS_NAME, methodName, "DB008",
						new Object[] { driverName });
				logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			}
		}
		logger.exiting(CLASS_NAME, methodName);

	}
	
	/**
	 * Stores a PlanningSYSDBpool built around an already open connection in the same map, so the
	 * other methods of this class reach it by name. It is not synchronized and replaces any pool
	 * with that name.
	 */
	public static void createPlanningSYSDBpool(String sPoolName, Connection con,
			HspSQL sql) {
		PlanningSYSDBpool pool = new PlanningSYSDBpool(sPoolName, con, sql
				.getDatabaseType());
		pools.put(sPoolName, pool);
	}	
}
