/*
 * Loads every row of the Location table into ODBLocation objects over one pooled connection. It
 * selects ODBLocation.Columns with no filter and lets each object read its own row from position
 * 1.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class ODBLocationTable extends DBTable {
	private static final HBRLogger logger = HBRLogger.getLogger(ODBLocationTable.class.getName());

	public ODBLocationTable(String poolName)
	throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}

	/**
	 * Get all Location objects
	 * 
	 * @return a ODBLocation array
	 */
	public ODBLocation[] getAllLocations()
	throws DatabaseException {
		logger.entering();

		// Enumerate Location table for all locations
		Vector locs = new Vector();
		try {
			Connection conn = connMgr.getFreeConnectionFromPool(poolName);
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				// A null clause selects all rows, and an empty table gives an empty array.
				ResultSet rs = repo.select(stmt, ODBLocation.tableName, ODBLocation.Columns, null);
				while (rs.next()) {
					ODBLocation ol = new ODBLocation(poolName);
					// Index 1 works because the select lists ODBLocation.Columns in the order
					// readDB expects.
					ol.readDB(rs, 1);
					locs.addElement(ol);
				}
			} finally {
				// The statement and connection are released even when the select or reading a row fails.
				if (stmt != null) {
					stmt.close();
				}
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();
		return (ODBLocation[])locs.toArray(new ODBLocation[0]);
	}

}
