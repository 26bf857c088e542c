/*
 * Manages a pool of JDBC connections for one URL and login, with an upper limit maxConn.
 * getConnection calls checkout again and again, waiting on this object's monitor between tries.
 * checkout reuses the first free connection, which it checks and may replace, or opens a new one
 * while checkedOut is below the limit. releaseFreeConnection puts a connection back in the free
 * list, and it and removeConnection wake the waiters with notifyAll. The free list is guarded both
 * by the synchronized methods and by its own write lock. The validity timestamps and the check
 * interval are static, so all pools share them.
 */
package com.brinera.hbr.db;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.RWArrayList;
import com.brinera.hbr.common.RWHashMap;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;

public class HBRDBConnectionPool {
	/**
	 * Incremented only in getConnection; decremented when a connection is added to, or removed
	 * from, the free list.
	 */
	protected int checkedOut;
	protected RWArrayList<Connection> freeConnections = new RWArrayList<Connection>();
	protected boolean bEnableConnectionPool;
	protected String name;
	protected String URL;
	protected String user;
	protected String password;
	/**
	 * A value of 0 means checkout opens new connections with no limit.
	 */
	protected int maxConn;
	protected long timeout;
	protected String catalog;
	protected int dbType;
	protected Boolean lock = new Boolean(true);
	protected static final String CLASS_NAME = HBRDBConnectionPool.class
			.getName();
	protected static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	//default check valid connection to -1
	protected static long checkValidConnetion = -1;
	/**
	 * Time of the last validity check for each connection, shared by all pools; entries are made
	 * only while the interval is above 0.
	 */
	protected static RWHashMap<Connection,Long> conStamp = new RWHashMap<Connection,Long> ();
	public HBRDBConnectionPool() {
		// Do nothing
	}

	public HBRDBConnectionPool(String name, String URL, String user,
			String password, int maxConn, long timeout, String catalog,
			int dbType) {
		this.name = name;
		this.URL = URL;
		this.user = user;
		this.password = password;
		this.maxConn = maxConn;
		this.timeout = timeout;
		this.catalog = catalog;
		this.dbType = dbType;
		logger.logInfoMsg("New Connection Pool created for: " + "Poolname: "
				+ name + "," + "URL: " + URL + "," + "user: " + user + ","
				+ "catalog: " + catalog + "," + "DBType: " + dbType);

	}

	/**
	 * if con is good and going to be closed
	 * 
	 * @param con
	 */
	public synchronized void removeBadConnection(Connection con) {
		// Affects only a connection that is in the free list; a connection that is checked out is
		// left alone.
		removeConnection(con);
	}

	/**
	 * Decrements checkedOut only when the connection was in the free list, and returns false
	 * otherwise. Waiters are notified either way.
	 */
	protected boolean removeConnection(Connection con) {
		lock();
		try {
			if (freeConnections.remove(con) == false) {
				return false;
			}
			checkedOut--;
			return true;
		} finally {
			unlock();
			// The notify runs in finally, so waiting getConnection calls try checkout again even
			// when nothing was removed.
			notifyUnlock();
		}
	}

	public synchronized void releaseFreeConnection(Connection con) {

		// With pooling disabled, the connection is closed instead of kept, and checkedOut is not
		// changed.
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

		lock();
		try {
			// This guard means that releasing the same connection twice adds it once and lowers
			// checkedOut once.
			if (!freeConnections.contains(con)) {
				try {
					// A connection that is already closed is still put back, with only a trace of
					// the callers; checkout throws it away when it is next picked.
					if (con.isClosed()) {
						HBRLogger.printTrace(HBRLogger.getCallers());
					}
				} catch (Exception e) {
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
	 * Returns null when the free list is empty and the limit is reached, and getConnection takes
	 * that null as the signal to wait.
	 */
	protected synchronized Connection checkout() throws ConnectionException {
		String methodName = "checkout()";
		logger.entering(CLASS_NAME, methodName);
		Connection con = null;
		if (!bEnableConnectionPool)
			return newConnection();
		lock();
		try {
			if (freeConnections.size() > 0) {
				// Pick the first free Connection
				con = freeConnections.removeWithCheck(0);
				try {
					// Check if the connection is active
					if (con.isClosed()) {
						logger.warning(CLASS_NAME, methodName, "DB009",
								new Object[] { name });
						conStamp.remove(con);
						con = checkout();
					}
					// check connection
					if (checkValidConnetion > 0) {
							Long conTimestamp = conStamp.get(con);
							if (conTimestamp != null) {
								if ((System.currentTimeMillis() - conTimestamp) > checkValidConnetion) {
									conStamp.put(con, new Long(System.currentTimeMillis()));
									boolean isConValid = checkIfConnectionValid(con);
									if (!isConValid) {
										try {
											con.close();
										} catch (SQLException e) {
											logger
													.logInfoMsg("Error closing connection in DBCon ");
										}
										conStamp.remove(con);
										con = checkout();
									}
								} 
							} else  {
								if (checkValidConnetion >0) {
									conStamp.put(con, new Long(System.currentTimeMillis()));
								}
							}//end if conTime
					}// end if checkValidConnetion
				} catch (SQLException e) {
					logger.warning(CLASS_NAME, methodName, "DB009",
							new Object[] { name });
					conStamp.remove(con);
					try {
						con.close();
					} catch (SQLException ce) {
						logger.logInfoMsg("Error closing connection in DBCon ");
					}
					// Recycle the connections.
					con = checkout();
				}
			} else if ((maxConn == 0) || (checkedOut < maxConn)) {
				con = newConnection();
			}
		} finally {
			unlock();
		}
		logger.exiting(CLASS_NAME, methodName);
		return con;
	}

	/**
	 * Retries checkout, waiting up to timeout per round, and throws DB010 once total elapsed time
	 * reaches timeout. Example: with timeout 15000, a wait returning at 15002 ms fails. An
	 * interrupt ends the wait with DB010. checkedOut is incremented only here.
	 */
	public synchronized Connection getConnection() throws ConnectionException {
		String methodName = "getConnection()";
		logger.entering(CLASS_NAME, methodName);
		Connection con = null;
		long start = (new Date()).getTime();

		// wait releases this monitor, so releaseFreeConnection and removeConnection can run and
		// send the notify that ends the wait early.
		while ((con = checkout()) == null) {
			try {
				logger.logInfoMsg("---All connections are active. Waiting for connection...");
				wait(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.warning(CLASS_NAME, methodName, "DB010");
				logger.exiting(CLASS_NAME, methodName);
				throw new ConnectionException("DB010", null);
			}
			if ((new Date()).getTime() - start >= timeout) {
				// Timeout has expired
				logger.warning(CLASS_NAME, methodName, "DB010");
				logger.exiting(CLASS_NAME, methodName);
				throw new ConnectionException("DB010", null);
			}
		}
		if (con != null) {
			checkedOut++;
		}
		logger.exiting(CLASS_NAME, methodName);
		return con;

	}

	/**
	 * Only free connections are closed; the ones checked out are untouched. On the first close
	 * that fails, DB012 is thrown and the clear below is skipped, but the finally still unlocks.
	 */
	public synchronized void release() throws ConnectionException {	//release all connections
		String methodName = "release()";
		logger.entering(CLASS_NAME, methodName);
		if (bEnableConnectionPool) {
			lock();
			try {
				Connection con[] = freeConnections
						.toArray(new Connection[0]);
				for (int i = 0; i < con.length; ++i) {
					Connection c = con[i];
					conStamp.remove(c);
					try {
						c.close();
						logger.info(CLASS_NAME, methodName, "DB011",
								new Object[] { name });
					} catch (SQLException e) {
						logger.warning(CLASS_NAME, methodName, "DB012",
								new Object[] { name });
						logger.logStackTrace(CLASS_NAME, methodName, "COMM001",
								e);
						logger.exiting(CLASS_NAME, methodName);
						throw new ConnectionException("DB012",
								new Object[] { name },
								ExceptionSeverity.WARNING, e);
					}
				}
				freeConnections.clear();
			} finally {
				unlock();
			}
		}
		logger.exiting(CLASS_NAME, methodName);
	}

	protected Connection newConnection() throws ConnectionException {
		String methodName = "newConnection()";
		logger.entering(CLASS_NAME, methodName);
		Connection con = null;

		try {
			// A null user selects the DriverManager call that takes the URL alone; an SQLException
			// becomes DB014, carrying the URL.
			if (user == null)
				con = DriverManager.getConnection(URL);
			else
				con = DriverManager.getConnection(URL, user, password);
			logger.info(CLASS_NAME, methodName, "DB013",
					new Object[] { name });
		} catch (SQLException e) {
			logger.warning(CLASS_NAME, methodName, "DB014",
					new Object[] { URL });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);
			throw new ConnectionException("DB014", new Object[] { URL },
					ExceptionSeverity.WARNING, e);
		}

		try {
			// Connections of the driver's ExtEmbeddedConnection type are unlocked before use; any
			// failure throws DB015, so the connection never reaches the caller.
			if (con instanceof ExtEmbeddedConnection) {
				ExtEmbeddedConnection eec = (ExtEmbeddedConnection) con;
				eec.unlock("UNLOCK_CODE_PLACEHOLDER");
			}
		} catch (Throwable e) {
			logger.warning(CLASS_NAME, methodName, "DB015");
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);
			throw new ConnectionException("DB015", null,
					ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		return con;
	}

	/**
	 * A connection counts as valid when the repository for this pool's name can read the current
	 * timestamp through it; any exception gives false.
	 */
	protected boolean checkIfConnectionValid(Connection con) {
		try {
			boolean conValid = true;
			Repository rep = RepositoryManager.createRepository(name);
			rep.getCurrentTimestamp(con);
			return conValid;
		} catch (Exception efe) {
			logger.logInfoMsg("Error while executing the query - getTimeStamp");
			return false;
		}
	}

	protected void lock() {
		freeConnections.writeLock();
	}

	protected void unlock() {
		freeConnections.writeUnlock();
	}

	/**
	 * notifyAll needs the monitor, so it is taken here, which lets unsynchronized code call this
	 * too.
	 */
	protected void notifyUnlock() {
		synchronized (this) {
			try {
				notifyAll();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Read without synchronization; the connection handler uses it only in debug messages.
	 */
	public int getCheckedOut() {
		return checkedOut;
	}

	public void setIsConnectionPoolEnabled(boolean bEnableConnectionPool) {
		this.bEnableConnectionPool = bEnableConnectionPool;
	}

	/**
	 * Writes the static field, so this sets the interval for every pool, not only this one.
	 */
	public void setConnectionValidTime(long checkValidConnetion) {
		HBRDBConnectionPool.checkValidConnetion = checkValidConnetion;
	}
}
