/*
 * Provides the shared setup for the table-access classes. The constructor records the pool name,
 * asks RepositoryManager for the repository of that pool, then takes the connection handler from
 * that repository. Subclasses use these three fields for all queries. If creating the repository
 * fails, the error is logged with DB038 and the stack trace, and the constructor throws
 * ConfigurationException, so no half-built object is returned.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.HBRDBConnectionHandler;
import com.brinera.hbr.db.Repository;
import com.brinera.hbr.db.RepositoryManager;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ExceptionSeverity;

public abstract class ODBTable {
	
	private static final String CLASS_NAME = ODBTable.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Set once by the constructor; subclasses read them for every select and for connection
	 * handling.
	 */
	protected Repository				repo;
	protected HBRDBConnectionHandler	connMgr;
	protected String					poolName;

	public ODBTable(String poolName) throws ConfigurationException {
		String methodName = "DBTable()";
		logger.entering(CLASS_NAME, methodName);

		this.poolName = poolName;

		try {
			repo = RepositoryManager.createRepository(poolName);
		} catch (Exception e) {
			logger.severe(CLASS_NAME, methodName, "DB038");
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);
			throw new ConfigurationException("DB038", null, ExceptionSeverity.SEVERE, e);
		}
		// Reached only after the repository was created, so connMgr always comes from a
		// successfully created repository.
		connMgr = repo.getConnMgr();

		logger.exiting(CLASS_NAME, methodName);
	}
}
