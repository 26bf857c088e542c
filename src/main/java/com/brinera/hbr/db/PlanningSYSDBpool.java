package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

/**
 * The class <code>PlanningSYSDBpool</code> provides DB functions for HBR to access planning system DB via single connection.
 * 
 * 
 */
public class PlanningSYSDBpool extends HBRDBConnectionPool {

	/**
	 * Initialize the object <code>PlanningSYSDBpool</code> with the given connection.
	 * 
	 * @param poolName
	 *            the name of this connection
	 * @param con
	 *            the connection
	 * @param dbTypeName
	 *            the type of database
	 */
	public PlanningSYSDBpool(String poolName, Connection con, String dbTypeName) {
		/*
		 * Initialize parent class fields, and enable the pool holding the given connection
		 */
		super(poolName, null, null, null, 1, 999L, null, 0);
		// newConnection returns null, so the single connection handed in is the only one this pool
		// ever serves.
		bEnableConnectionPool = true;
		freeConnections.add(con);
		Properties props = new Properties();
		props.put("HBR" + ".driverclass", "");
		// The match ignores case, and the codes 1, 2 and 3 match the repository type passed to
		// each constructor. Any other string registers no repository and leaves dbType as the
		// superclass set it.
		if ("SQL".equalsIgnoreCase(dbTypeName)) {
			SqlRepository sqlRepository = new SqlRepository(poolName, 1, props);
			this.dbType = 1;
			RepositoryManager.addRepository(poolName, sqlRepository);
		} else if ("ORA".equalsIgnoreCase(dbTypeName)) {
			OracleRepository oracleRepository = new OracleRepository(poolName, 2, props);
			this.dbType = 2;
			RepositoryManager.addRepository(poolName, oracleRepository);
		} else if ("DB2".equalsIgnoreCase(dbTypeName)) {
			DB2Repository db2Repository = new DB2Repository(poolName, 3, props);
			this.dbType = 3;
			RepositoryManager.addRepository(poolName, db2Repository);
		}
	}

	/*
	 * No new system database connection is created.
	 * 
	 * @return null
	 * 
	 * @see com.brinera.hbr.db.HBRDBConnectionPool#newConnection()
	 */
	protected Connection newConnection() throws ConnectionException {
		return null;
	}

	/**
	 * this method will not verify that the connection that trying to free, since we only have one connection here and there is no orignal connection
	 * to compare with.
	 * 
	 * 
	 * @see com.brinera.hbr.db.HBRDBConnectionPool#releaseFreeConnection(java.sql.Connection)
	 */
	public synchronized void releaseFreeConnection(Connection con) {

		// Only reached when the pool flag has been cleared. The connection is then closed instead
		// of being returned.
		if (!bEnableConnectionPool) {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return;

		}

		// Wait until called getConnection() returns
		lock();

		try {

			// A repeated release is ignored, so checkedOut drops only once per connection. A
			// closed connection is still put back, after the caller stack is traced.
			if (!freeConnections.contains(con)) {
				try {
					if (con.isClosed()) {
						HBRLogger.printTrace(HBRLogger.getCallers());
					}
				} catch (Exception e) {
					// failures of isClosed are ignored
				}

				freeConnections.add(con);
				checkedOut--;

			}
		} finally {
			unlock();
		}
		notifyUnlock();
	}

	/**
	 * In this scenario, there is only one connection that is provided from the outside.
	 * 
	 * @see com.brinera.hbr.db.HBRDBConnectionPool#checkout()
	 */
	synchronized protected Connection checkout() throws ConnectionException {
		final String method = "checkout()";
		logger.entering(CLASS_NAME, method);
		Connection con = null;

		// newConnection returns null here, so getConnection waits until the timeout and then
		// throws DB010.
		if (!bEnableConnectionPool) // Pool is disabled, create new connection
		{
			return this.newConnection();
		}

		// Wait until called getConnection() returns
		lock();

		try {
			if (freeConnections.size() > 0) {

				// take the connection from the 1st free conn
				con = freeConnections.removeWithCheck(0);
				try {
					if (con.isClosed()) {
						logger.warning(CLASS_NAME, method, "DB009", new Object[] { name });
						conStamp.remove(con);
						con = checkout();
					}

					// Validation runs at most once every checkValidConnetion milliseconds. The
					// first checkout only records a stamp. With 60000 and a stamp 70 s old, the
					// connection is checked again.
					if (checkValidConnetion > 0) {
						Long tmpStamp = conStamp.get(con);

						if (tmpStamp != null) {
							if (System.currentTimeMillis() - tmpStamp.longValue() > checkValidConnetion) {
								conStamp.put(con, Long.valueOf(System.currentTimeMillis()));
								if (!checkIfConnectionValid(con)) // check if
								// connection
								// is valid
								{
									try {
										con.close();
									} catch (SQLException e) {
										logger.logInfoMsg("Error closing connection in DBCon ");
									}
									conStamp.remove(con);
									con = checkout();
								}
							}
						} else if (checkValidConnetion > 0) // got a cached
						// con, save the
						// checkin time,
						// if we need to
						// check it
						// before reuse it
						{
							conStamp.put(con, Long.valueOf(System.currentTimeMillis()));
						}
					}

				} catch (SQLException e) {
					logger.warning(CLASS_NAME, method, "DB009", new Object[] { name });
					conStamp.remove(con);
					con = checkout();
				}

			} else if (maxConn == 0 || checkedOut < maxConn) {
				// create a new connection, if the conn pool is not configured,
				// or total created varibales less than maximum
				con = newConnection();
			}
		} finally {
			unlock();
		}
		logger.exiting(CLASS_NAME, method);
		return con;
	}

	/**
	 * Get a connection from this pool of connections. This method waits up to the configured timeout for a connection to become free.
	 * 
	 * @return <code>Connection</code> a free connection
	 * @exception ConnectionException
	 *                no connection available within the configured timeout.
	 */
	public synchronized Connection getConnection() throws ConnectionException {
		final String method = "getConnection()";
		logger.entering(CLASS_NAME, method);
		Connection con = null;
		long time1 = (new Date()).getTime();

		// wait releases the monitor, so releaseFreeConnection can put the connection back. The
		// timeout counts from the first attempt, and an interrupt ends the wait with DB010.
		while ((con = checkout()) == null) {
			try {
				logger.logInfoMsg("---All connections are active. Waiting for connection...");
				wait(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.warning(CLASS_NAME, method, "DB010");
				logger.exiting(CLASS_NAME, method);
				throw new ConnectionException("DB010", null);
			}

			long time2 = (new Date()).getTime();

			if ((time2 - time1) >= timeout) {
				logger.warning(CLASS_NAME, method, "DB010");
				logger.exiting(CLASS_NAME, method);
				throw new ConnectionException("DB010", null);
			}
		}

		if (con != null) {
			// This is the only place checkedOut goes up. releaseFreeConnection lowers it.
			checkedOut++;
		}
		logger.exiting(CLASS_NAME, method);
		return con;
	}

	/**
	 * Closes all available connections.
	 * 
	 * @exception ConnectionException
	 *                if unable to close all connections.
	 */
	public synchronized void release() throws ConnectionException {
		final String method = "release()";
		logger.entering(CLASS_NAME, method);

		if (bEnableConnectionPool) {
			lock();
			try {
				// Only free connections are closed. The first close failure throws, so the
				// remaining connections stay in freeConnections.
				Connection cons[] = freeConnections.toArray(new Connection[0]);
				for (int i = 0; i < cons.length; i++) {
					Connection con = cons[i];
					conStamp.remove(con);
					try {
						con.close();
						logger.info(CLASS_NAME, method, "DB011", new Object[] { name });
					} catch (SQLException e) // Unable to close connection, throw
					// exception
					{
						logger.warning(CLASS_NAME, method, "DB012", new Object[] { name });
						logger.logStackTrace(CLASS_NAME, method, "COMM001", e);
						logger.exiting(CLASS_NAME, method);
						throw new ConnectionException("DB012", new Object[] { name }, ExceptionSeverity.WARNING, e);
					}
				}

				freeConnections.clear();
			} finally {
				unlock();
			}
		}
		logger.exiting(CLASS_NAME, method);
	}

}
