package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OFilterBean;
import com.brinera.hbr.db.ver40.beans.OProjectBean;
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
 * Holds the project access methods.
 */

public class ODBProjects extends ODBTable {

	private static final String CLASS_NAME = ODBProjects.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	public ODBProjects(String poolName)
		throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}

	/**
	 * Method to return the list of core object for a filter.
	 * @param filter Filters to base the Projects query on
	 * @return Array of filtered <code>OCoreBean</code>.
	 * @exception ConnectionException thrown for unable to create connection with
	 * database
	 * @exception DatabaseException thrown if the database is not available
	 * @exception ConfigurationException thrown if problem occurs in the HBRConfiguration.
	 * @see com.brinera.hbr.db.ver40.beans.OCoreBean
	 * @see com.brinera.hbr.db.ver40.beans.OFilterBean
	 */
	public OCoreBean[] getProjects(OFilterBean filter)
		throws ConfigurationException, ConnectionException, DatabaseException {
		// ODBProject adds no columns, so the base column list covers the whole Projects row.
		return ODBUtil.getCoreBeans(
			poolName,
			connMgr,
			repo,
			ODBProject.tableName,
			ODBRepositoryObject.Columns,
			filter);
	}

	/**
	 * Method to retrieve a Project for browsing.
	 * @param projId ProjectID which can be used to lookup a ODBProject in the repository
	 * @return OProjectBean for viewing
	 * @exception ConnectionException thrown for unable to create connection with
	 * database
	 * @exception ConfigurationException thrown if problem occurs in the HBRConfiguration.
	 * @exception DataException thrown for input values are not correct.
	 * @exception DatabaseException thrown if problem occurs while reading from database
	 */
	public OProjectBean getProjectForBrowsing(int projId)
		throws
			ConnectionException,
			ConfigurationException,
			DataException,
			DatabaseException {
		logger.entering();
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql sqlObj = new Sql(200);
		sqlObj.append(" where ");
		// Matches a single ID, so only the first row is read.
		sqlObj.appendEqual(ODBProject.IDColumn, projId);
		ODBProject dbObj = null;

		try {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				ResultSet rs =
					repo.select(stmt, ODBProject.tableName, ODBProject.Columns, sqlObj);

				if (!rs.next()) {
					// The missing ID is logged under DB023 before the exception is thrown.
					logger.warningExit("DB023", new Object[] { new Integer(projId)});
					throw new DataException("DB023", new Object[] { new Integer(projId)});
				}

				dbObj = new ODBProject(poolName);
				// Reading starts at column 1 because the select lists ODBProject.Columns in the
				// order readDB expects.
				dbObj.readDB(rs, 1);
			} finally {
				// Closing the statement also closes its ResultSet under JDBC, so every read must
				// finish inside this try.
				if (stmt != null) {
					stmt.close();
				}
				connMgr.closeConnection(conn);
			}

		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql()}, "COMM001", e);
			throw new DatabaseException(
				"DB035",
				new Object[] { repo.getLastSql()},
				ExceptionSeverity.WARNING,
				e);
		}

		logger.exiting();
		// dbObj is set here, because every failure path above throws.
		return dbObj.getProjectBean();
	}

	/**
	* Method to get the objects in a project.
	*
	* @param projId ProjectID for indexing a record within the Project table
	* @return Array of <code>OCoreBeans</code>.
	* @exception ConnectionException thrown for unable to create connection with
	* database
	* @exception DatabaseException thrown if the database is not available
	* @exception ConfigurationException thrown if problem occurs in the HBRConfiguration.
	* @exception DataException thrown for input values are not correct.
	* @see com.brinera.hbr.db.ver40.beans.OCoreBean
	* @see com.brinera.hbr.db.ver40.beans.OProjectBean
	*/
	public OCoreBean[] getObjsInProject(int projId)
		throws
			ConnectionException,
			DatabaseException,
			ConfigurationException,
			DataException {
		String METHOD_NAME = "getObjsInProject()";
		logger.entering(CLASS_NAME, METHOD_NAME);
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql sqlObj = new Sql(500);
		sqlObj.append(" where ");
		// Selects only the link rows. The objects themselves are fetched afterwards.
		sqlObj.appendEqual(ODBProjectObjectLink.ProjectIDColumn, projId);

		OCoreBean core = null;
		Vector coreVector = new Vector();
		Vector linkVector = new Vector();

		try {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				ResultSet rs =
					repo.select(
						stmt,
						ODBProjectObjectLink.tableName,
						ODBProjectObjectLink.Columns,
						sqlObj);

				// All links are collected first, so the statement and connection are released
				// before the per-object lookups below, each of which goes through its own ODB*
				// instance.
				while (rs.next()) {
					ODBProjectObjectLink linkDb = new ODBProjectObjectLink(poolName);
					linkDb.readDB(rs, 1);
					linkVector.add(linkDb);
				}

			} finally {
				if (stmt != null) {
					stmt.close();
				}
				connMgr.closeConnection(conn);
			}

			Enumeration elements = linkVector.elements();
			while (elements.hasMoreElements()) {
				ODBProjectObjectLink tmpObj = (ODBProjectObjectLink) elements.nextElement();
				// A link carries one type, so at most one of these branches matches. Links of any
				// other type are skipped.
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Rules) {
					ODBRules odbRules = new ODBRules(poolName);
					core = odbRules.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Sequences) {
					ODBSequences odbSeqs = new ODBSequences(poolName);
					core = odbSeqs.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Macros) {
					ODBMacros odbMacros = new ODBMacros(poolName);
					core = odbMacros.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				// A nested project comes back as its core bean only; its contents are not
				// expanded.
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Projects) {

					ODBProjects odbProjs = new ODBProjects(poolName);
					core = odbProjs.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Variables) {
					ODBVariables odbVars = new ODBVariables(poolName);
					core = odbVars.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
			}

		} catch (SQLException e) {
			logger.warning(CLASS_NAME, METHOD_NAME, "DB035", new Object[] { repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, METHOD_NAME, "COMM001", e);
			logger.exiting(CLASS_NAME, METHOD_NAME);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
		// Returns an empty array when the project has no links.
		return (OCoreBean[]) coreVector.toArray(new OCoreBean[0]);
	}

	/**
	 * Method to get the projects an object is associated with.
	 *
	 * @param objId ObjectID for indexing a record within the Project table
	 * @param objTypeId Signifies <code>ObjectTypeID</code> for which the ProjID is required
	 * @return Array of <code>OCoreBeans</code>. 
	 * @exception ConnectionException thrown for unable to create connection with
	 * database
	 * @exception DatabaseException thrown if the database is not available
	 * @exception ConfigurationException thrown if problem occurs in the HBRConfiguration.
	 * @exception DataException thrown for input values are not correct.
	 * @see com.brinera.hbr.db.ver40.beans.OCoreBean
	 * @see com.brinera.hbr.db.ver40.beans.OProjectBean
	 */
	public OCoreBean[] getProjectsForObj(int objId, int objTypeId)
		throws
			ConnectionException,
			DatabaseException,
			ConfigurationException,
			DataException {
		String METHOD_NAME = "getProjectsForObj()";
		logger.entering(CLASS_NAME, METHOD_NAME);
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql sqlObj = new Sql(500);
		sqlObj.append(" where ");
		// ObjectID and ObjectTypeID are both matched, since the same ObjectID can be linked under
		// different types.
		sqlObj.appendEqual(ODBProjectObjectLink.ObjectIDColumn, objId);
		sqlObj.append(" and ");
		sqlObj.appendEqual(ODBProjectObjectLink.ObjectTypeIDColumn, objTypeId);

		OCoreBean core = null;
		Vector coreVector = new Vector();
		Vector linkVector = new Vector();

		try {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				ResultSet rs =
					repo.select(
						stmt,
						ODBProjectObjectLink.tableName,
						ODBProjectObjectLink.Columns,
						sqlObj);

				while (rs.next()) {
					ODBProjectObjectLink linkDb = new ODBProjectObjectLink(poolName);
					linkDb.readDB(rs, 1);
					linkVector.add(linkDb);
				}

			} finally {
				if (stmt != null) {
					stmt.close();
				}
				connMgr.closeConnection(conn);
			}

			Enumeration elements = linkVector.elements();
			while (elements.hasMoreElements()) {
				ODBProjectObjectLink tmpObj = (ODBProjectObjectLink) elements.nextElement();
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Rules) {
					ODBRules odbRules = new ODBRules(poolName);
					core = odbRules.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Sequences) {
					ODBSequences odbSeqs = new ODBSequences(poolName);
					core = odbSeqs.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Macros) {
					ODBMacros odbMacros = new ODBMacros(poolName);
					core = odbMacros.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Projects) {

					ODBProjects odbProjs = new ODBProjects(poolName);
					core = odbProjs.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
				if (tmpObj.getObjectTypeID() == RepoObjTypes.Variables) {
					ODBVariables odbVars = new ODBVariables(poolName);
					core = odbVars.getRepoObj(tmpObj.getObjectID());
					coreVector.addElement(core);
				}
			}

		} catch (SQLException e) {
			logger.warning(CLASS_NAME, METHOD_NAME, "DB035", new Object[] { repo.getLastSql()});
			logger.logStackTrace(CLASS_NAME, METHOD_NAME, "COMM001", e);
			logger.exiting(CLASS_NAME, METHOD_NAME);
			throw new DatabaseException("DB035", new Object[] { repo.getLastSql()}, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
		// Returns an empty array when no link matches.
		return (OCoreBean[]) coreVector.toArray(new OCoreBean[0]);
	}

	/**
	 * Method for grabbing a core template from the repository. This method
	 * allows repository object handling routines to view an object
	 * without the associated sub-objects.
	 * 
	 * 
	 * @param objId The Object id in the repository
	 * @return OCoreBean for the CoreObject 
	 * @exception ConnectionException thrown for unable to create connection with
	 * database
	 * @exception ConfigurationException thrown if problem occurs in the HBRConfiguration.
	 * @exception DataException thrown if the ID passed does not have corresponding record in
	 * database
	 * @exception DatabaseException thrown if the database is not available
	 * @see com.brinera.hbr.db.ver40.beans.OCoreBean
	 */
	public OCoreBean getRepoObj(int objId)
		throws
			ConnectionException,
			ConfigurationException,
			DataException,
			DatabaseException {
		return ODBUtil.getRepoObj(
			poolName,
			connMgr,
			repo,
			ODBProject.tableName,
			objId,
			RepoObjTypes.Projects);
	}

	/**
	 * Method for grabbing a core template from the repository. This method
	 * allows repository object handling routines to view an object
	 * without the associated sub-objects.
	 * This differs from the getRepoObj(int) in that it reuses a
	 * connection supplied by the caller.
	 * 
	 * @param objId ID within the Projects table
	 * @param conn Connection to use for the lookup
	 * @return OCoreBean for the CoreObject 
	 * @exception ConnectionException thrown for unable to create connection with
	 * database
	 * @exception ConfigurationException thrown if problem occurs in the HBRConfiguration.
	 * @exception DataException thrown for input values are not valid.
	 * @exception DatabaseException thrown if the database is not available
	 * @see com.brinera.hbr.db.ver40.beans.OCoreBean
	 */
	public OCoreBean getRepoObj(int objId, Connection conn)
		throws
			ConnectionException,
			ConfigurationException,
			DataException,
			DatabaseException {
		// Uses the supplied connection instead of taking one from the pool.
		return ODBUtil.getRepoObj(
			poolName,
			conn,
			repo,
			ODBProject.tableName,
			objId,
			RepoObjTypes.Projects);
	}
}
