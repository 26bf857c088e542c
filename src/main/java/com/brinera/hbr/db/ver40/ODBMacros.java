/*
 * Reads macros and their links from the repository. getMacros and the getRepoObj overloads hand
 * off to ODBUtil, while getMacroForBrowsing selects one Macros row by ID into an ODBMacro and
 * returns its bean. getVarsInMacro and getMacrosInMacro work in two phases: they first read the
 * matching link rows over a pooled connection and release it, then look up each linked variable or
 * child macro one at a time through their own browse methods. Only direct links are followed, so a
 * child macro's own children are not loaded.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.db.ver40.beans.OMacroBean;
import com.brinera.hbr.db.ver40.beans.OVariableBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Access to MACROS table.
 */
public class ODBMacros extends ODBTable {
	private static final String CLASS_NAME = ODBMacros.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public ODBMacros(String poolName)
	throws ConfigurationException {
		super(poolName);
	}

	/**
	 * @param filter
	 * @throws ConnectionException
	 * @throws DatabaseException
	 */
	public OCoreBean[] getMacros(OFilterBean filter)
	throws ConnectionException, DatabaseException, ConfigurationException {
		
		// Passes only the shared repository-object columns, not the macro-specific ones.
		return ODBUtil.getCoreBeans(poolName, connMgr, repo, ODBMacro.tableName, ODBRepositoryObject.Columns,
				filter);
	}
	
	/**
	 * Read MACROS table for Macro with this ID.  Reads only columns that are needed for Browsing.
	 * 
	 * @param Id ID of Macro to return
	 * @return bean of the initialized Macro
	 * @throws ConnectionException
	 * @throws ConfigurationException
	 * @throws DataException
	 * @throws DatabaseException
	 */
	public OMacroBean getMacroForBrowsing(int Id)
	throws ConnectionException, ConfigurationException, DataException, DatabaseException {
		logger.entering();

		// The connection is taken before the try, so a failure here reaches the caller as is
		// rather than being wrapped.
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		// Initialize SQL
		Sql sql = new Sql(200);
		sql.append(" where ");
		sql.appendEqual("ID", Id);

		ODBMacro odb = null;
		try {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				// Selects ODBMacro.Columns so readDB can consume the base columns and then the
				// macro columns from position 1.
				ResultSet rs = repo.select(stmt, ODBMacro.tableName, ODBMacro.Columns, sql);
				if (rs.next()) {
					odb = new ODBMacro(poolName);
					odb.readDB(rs, 1);
				} else {
					// The outer catch below catches this DataException, so the caller receives it
					// wrapped in a DatabaseException with code DB035.
					logger.warningExit("DB022", new Object[] { new Integer(Id) });
					throw new DataException("DB022", new Object[] { new Integer(Id) });
				}
			} finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting();
		// odb is non-null here because a missing row always ends in an exception above.
		return odb.getMacroBean();
	}

	/**
	 * Read MACROS table for Macro with this ID.
	 * 
	 * @param id
	 * @return bean of the Macro
	 *
	 * @throws ConnectionException
	 * @throws ConfigurationException
	 * @throws DataException
	 * @throws DatabaseException
	 */
	public OCoreBean getRepoObj(int id)
	throws ConnectionException, ConfigurationException, DataException, DatabaseException {
		return ODBUtil.getRepoObj(poolName, connMgr, repo, ODBMacro.tableName, id, RepoObjTypes.Macros);
	}
	
	/**
	 * Uses the caller's connection and leaves opening and closing it to the caller.
	 */
	public OCoreBean getRepoObj(int id, Connection conn)
	throws ConnectionException, ConfigurationException, DataException, DatabaseException {
		return ODBUtil.getRepoObj(poolName, conn, repo, ODBMacro.tableName, id, RepoObjTypes.Macros);
	}
	
	public OCoreBean getRepoObj(String name)
	throws ConnectionException, ConfigurationException, DataException, DatabaseException {
		return ODBUtil.getRepoObj(poolName, connMgr, repo, ODBMacro.tableName, name, RepoObjTypes.Macros);
	}
	
	public OVariableBean[] getVarsInMacro(int macroID) 
	throws ConnectionException, DatabaseException, ConfigurationException, DataException {
		final String methodName = "getVarsInMacro()";
		logger.entering(CLASS_NAME, methodName);

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
				
		Sql sql = new Sql(500);
		sql.append(" where ");
		sql.appendEqual(ODBMacroVarLink.MacroIDColumn, macroID);
		
		// Now get variables through reference
		ResultSet rs = null;
		
		Vector variables = new Vector();
		Vector vars = new Vector();
		try {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				rs = repo.select(stmt, ODBMacroVarLink.tableName, ODBMacroVarLink.Columns, sql);
				while (rs.next()) {
					// The placeholder IDs of 0 are overwritten by readDB.
					ODBMacroVarLink smvl = new ODBMacroVarLink(poolName, 0, 0);
					smvl.readDB(rs, 1);
					vars.add(smvl);
				}
			} finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
			
			// Runs after the link connection is closed, so no variable lookup holds that
			// connection.
			for (Enumeration v = vars.elements(); v.hasMoreElements(); ) {
				ODBMacroVarLink var = (ODBMacroVarLink)v.nextElement();
				ODBVariables odbVar = new ODBVariables(poolName);
				variables.addElement(odbVar.getVarForBrowsing(var.getVariableID()));
			}
		} catch (SQLException e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		return (OVariableBean[])variables.toArray(new OVariableBean[0]);
	}
	
	/**
	 * Return all macros referred in a macro 
	 * @param macroID
	 * @return beans of the referred macros
	 * @throws ConnectionException 
	 * @throws DatabaseException 
	 * @throws ConfigurationException 
	 * @throws DataException 
	 */
	public OMacroBean[] getMacrosInMacro(int macroID)
	throws ConnectionException, DatabaseException, ConfigurationException, DataException {
		final String methodName = "getMacrosInMacro()";
		logger.entering(CLASS_NAME, methodName);

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		// Initialize SQL
		Sql sql = new Sql(500);
		sql.append(" where ");
		sql.appendEqual(ODBMacroMacroLink.ParentMacroIDColumn, macroID);

		// Now get macros through reference
		ResultSet rs = null;
		
		Vector macros = new Vector();
		Vector childMacros = new Vector();
		try {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				rs = repo.select(stmt, ODBMacroMacroLink.tableName, ODBMacroMacroLink.Columns, sql);
				while (rs.next()) {
					ODBMacroMacroLink smml = new ODBMacroMacroLink(poolName, 0, 0);
					smml.readDB(rs, 1);
					childMacros.add(smml);
				}
			} finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
			
			for (Enumeration m = childMacros.elements(); m.hasMoreElements(); ) {
				ODBMacroMacroLink childMacro = (ODBMacroMacroLink)m.nextElement();
				ODBMacros odbMacro = new ODBMacros(poolName);
				// Each child is fetched through getMacroForBrowsing, which opens and closes its
				// own connection; a missing child raises a DatabaseException that passes straight
				// through the SQLException catch below.
				macros.addElement(odbMacro.getMacroForBrowsing(childMacro.getChildMacroID()));
			}
		} catch (SQLException e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		// Gives an empty array when the macro has no child links.
		return (OMacroBean[])macros.toArray((new OMacroBean[0]));
	}
	
}
