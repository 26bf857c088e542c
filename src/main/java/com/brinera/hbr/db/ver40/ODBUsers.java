/*
 * Reads users and the roles, groups and projects linked to them from the repository tables. Each
 * method borrows a pooled connection, builds a where or order-by clause in an Sql object, and
 * selects through the inherited repo with a table name and column list. It copies each row into a
 * table object, then closes the statement and hands back the connection in a finally block. The
 * role, group and project lookups work in two phases: they first collect the link rows, then
 * release the connection and resolve each linked id through another table class on the same pool.
 * Caught failures are rethrown as DatabaseException DB035 carrying the last SQL text.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBFilter;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.DBUtil;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OCoreBean;
import com.brinera.hbr.db.ver40.beans.OSecurityCoreBean;
import com.brinera.hbr.db.ver40.beans.OUserBean;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

// this class returns a User from the repository.
public class ODBUsers extends DBTable
{
	private static final String CLASS_NAME = ODBUsers.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The pool name goes to DBTable; poolName, connMgr and repo used below are inherited, not
	 * declared here.
	 */
	public ODBUsers(String poolName)
		throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
	}

	// this method returns a list of all users in repository.
	public OSecurityCoreBean[] getUsers(FilterBean filterBean)
		throws ConfigurationException, ConnectionException, DatabaseException
	{
		logger.entering();

		// The connection is taken before the try block and returned by the finally block at the
		// end of the inner try.
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		DBFilter dbFilter = DBUtil.getDBFilter(poolName, filterBean);

		Vector users = new Vector();
		Statement stmt = null;

		try
		{
			try
			{
			stmt = conn.createStatement();

			Sql sqlFilter = null;
			// Falls back to an empty Sql when there is no filter or it carries no SQL string.
			// Otherwise the order-by clause is appended to the filter's own Sql object, which
			// changes that object in place.
			if(dbFilter != null && dbFilter.getStr() != null)
			{
				sqlFilter = dbFilter.getStr();
			}
			else
			{
				sqlFilter = new Sql(200);
			}

			// add order by section
			sqlFilter.append(" order by ");
			sqlFilter.append("Name");

			// Selects ODBUser.Columns from HBRUser, and each row is read from column 1.
			ResultSet rs = 
				repo.select(stmt, "HBRUser", ODBUser.Columns, sqlFilter);

				while (rs.next())
				{
					// Each row is read into an ODBSecurityRepoObject; only its core bean is kept.
					ODBSecurityRepoObject user = new ODBSecurityRepoObject(poolName);
					user.readDB(rs, 1);
					users.addElement(user.getCoreBean());
				}
			}
			finally
			{
				// Under JDBC, closing the statement also closes its result set, so rs is not
				// closed separately.
				if (stmt != null) stmt.close(); // will free the associated result set
				connMgr.closeConnection(conn);
			}

		}
		catch (Exception e)
		{
			// Catches any exception from the select, the row reads or the closing steps, and wraps
			// it as DB035.
			logger.warningStackExit(
					"DB035",
					new Object[] { repo.getLastSql() },
					"COMM001",
					e);

			throw new DatabaseException(
					"DB035",
					new Object[] { repo.getLastSql() },
					ExceptionSeverity.WARNING,
					e);
		}

		logger.exiting();
		// If no rows match, this returns an empty array, not null.
		return (OSecurityCoreBean[])users.toArray(new OSecurityCoreBean[0]);
	}


	// this method returns a user from repository when passed an user id.
	public OUserBean getUser(int id)
		throws ConnectionException, DataException, DatabaseException,
				ConfigurationException, NotEditableException {

		String methodName = "getUser()";
		logger.entering(CLASS_NAME, methodName);
		ODBUser dbUser = null;

		// get database connection
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sql = new Sql(200);
		sql.append(" where ");
		sql.appendEqual("ID", id);

		Statement stmt = null;
		ResultSet rs = null;

		try {
			try {
				// A scroll-sensitive, updatable statement is the only difference from
				// getUserForBrowsing(int).
				stmt = conn.createStatement(
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				rs = repo.select(stmt, "HBRUser", ODBUser.Columns, sql);
				// The DataException thrown here sits inside the outer try, so the catch block
				// below catches it. The caller then receives a DatabaseException DB035 with the
				// DataException as its cause.
				if (!rs.next()) {
					logger.warning(CLASS_NAME, methodName, "DB030", new Object[] {new Integer(id)});
					logger.exiting(CLASS_NAME, methodName);
					throw new DataException("DB030", new Object[] {new Integer(id)});
				}

				//populate dbUser obj
				dbUser = new ODBUser(poolName);
				dbUser.readDB(rs, 1);

			}
			finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
		}
		catch (Exception e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] { repo.getLastSql() } );
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException(
					"DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		// dbUser is non-null here, because a missing row leaves the method by throwing.
		return dbUser.getUserBean();
	}

	// this method returns a user from repository when passed a username.
	public OUserBean getUser(String name)
		throws ConnectionException, DataException, DatabaseException,
				ConfigurationException, NotEditableException {

		String methodName = "getUser()";
		logger.entering(CLASS_NAME, methodName);
		ODBUser dbUser = null;

		// get database connection
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sql = new Sql(200);
		sql.append(" where ");
		// Matches on the Name column; the third argument is passed through to Sql.appendEqual
		// unchanged.
		sql.appendEqual("Name", name, true);

		Statement stmt = null;
		ResultSet rs = null;

		try {
			try {
				// Same updatable, scroll-sensitive statement as in getUser(int); only the where
				// column differs.
				stmt = conn.createStatement(
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				rs = repo.select(stmt, "HBRUser", ODBUser.Columns, sql);
				if (!rs.next()) {
					logger.warning(CLASS_NAME, methodName, "DB030", new Object[] {name});
					logger.exiting(CLASS_NAME, methodName);
					throw new DataException("DB030", new Object[] {name});
				}

				//populate dbUser obj
				dbUser = new ODBUser(poolName);
				dbUser.readDB(rs, 1);

			}
			finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
		}
		catch (Exception e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] { repo.getLastSql() } );
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException(
					"DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		return dbUser.getUserBean();
	}


	// this method returns a user from repository when passed an user id.
	public OUserBean getUserForBrowsing(int id)
		throws ConnectionException, DataException, DatabaseException,
				ConfigurationException, NotEditableException {

		String methodName = "getUser()";
		logger.entering(CLASS_NAME, methodName);
		ODBUser dbUser = null;

		// get database connection
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sql = new Sql(200);
		sql.append(" where ");
		sql.appendEqual("ID", id);

		Statement stmt = null;
		ResultSet rs = null;

		try {
			try {
				// A plain createStatement gives the JDBC defaults of forward-only and read-only.
				// That is all that sets this apart from getUser(int).
				stmt = conn.createStatement();
				rs = repo.select(stmt, "HBRUser", ODBUser.Columns, sql);
				if (!rs.next()) {
					logger.warning(CLASS_NAME, methodName, "DB030", new Object[] {new Integer(id)});
					logger.exiting(CLASS_NAME, methodName);
					throw new DataException("DB030", new Object[] {new Integer(id)});
				}

				//populate dbUser obj
				dbUser = new ODBUser(poolName);
				dbUser.readDB(rs, 1);

			}
			finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
		}
		catch (Exception e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] { repo.getLastSql() } );
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException(
					"DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		return dbUser.getUserBean();
	}

	// this method returns a user from repository when passed a username.
	public OUserBean getUserForBrowsing(String name)
		throws ConnectionException, DataException, DatabaseException,
				ConfigurationException, NotEditableException {

		String methodName = "getUser()";
		logger.entering(CLASS_NAME, methodName);
		ODBUser dbUser = null;

		// get database connection
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sql = new Sql(200);
		sql.append(" where ");
		sql.appendEqual("Name", name, true);

		Statement stmt = null;
		ResultSet rs = null;

		try {
			try {
				// Default forward-only, read-only statement; otherwise identical to
				// getUser(String), including how a missing name ends up wrapped as DB035.
				stmt = conn.createStatement();
				rs = repo.select(stmt, "HBRUser", ODBUser.Columns, sql);
				if (!rs.next()) {
					logger.warning(CLASS_NAME, methodName, "DB030", new Object[] {name});
					logger.exiting(CLASS_NAME, methodName);
					throw new DataException("DB030", new Object[] {name});
				}

				//populate dbUser obj
				dbUser = new ODBUser(poolName);
				dbUser.readDB(rs, 1);

			}
			finally {
				if (stmt != null) stmt.close();
				connMgr.closeConnection(conn);
			}
		}
		catch (Exception e) {
			logger.warning(CLASS_NAME, methodName, "DB035", new Object[] { repo.getLastSql() } );
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", e);
			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException(
					"DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, e);
		}

		logger.exiting(CLASS_NAME, methodName);
		return dbUser.getUserBean();
	}


	// this method returns the assigned roles for a user in the repository when passed an user id.
	public OSecurityCoreBean[] getRolesForUser(int userId)
		throws ConnectionException, DatabaseException, ConfigurationException, DataException,
				NotEditableException
	{
		logger.entering();
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sqlFilter = new Sql(500);

		// add WHERE clause conditions
		sqlFilter.append(" where ");
		// Selects every UserRoleLink row whose UserID equals userId.
		sqlFilter.appendEqual("UserID", userId);

		Statement stmt = null;
		Vector roles = new Vector();
		Vector linkTables = new Vector();

		try
		{
			try
			{
				stmt = conn.createStatement();
				ResultSet rs = repo.select(
						stmt, "UserRoleLink", ODBUserRoleLink.Columns, sqlFilter);
				// Link rows are gathered into linkTables while the connection is held, and
				// resolved only after it is released.
				while (rs.next())
				{
					ODBUserRoleLink oLink = new ODBUserRoleLink(poolName);
					oLink.readDB(rs, 1);
					linkTables.add(oLink);
				}
			}
			finally
			{
				if (stmt != null) stmt.close(); // will close the associated result set
				connMgr.closeConnection(conn);
			}

		    // Each link gets its own ODBRoles on the same pool, and getRole is called with the
		    // link's role id, once per link row.
		    Enumeration e = linkTables.elements();
		    while(e.hasMoreElements())
			{
				ODBUserRoleLink next = ( ODBUserRoleLink )e.nextElement();
				ODBRoles oRoles = new ODBRoles(poolName);
				OSecurityCoreBean oRole = oRoles.getRole(next.getRoleID());
				roles.addElement(oRole);
			}
		}
		catch (SQLException e)
		{
			logger.warningStackExit(
					"DB035",
					new Object[] { repo.getLastSql() },
					"COMM001",
					e);

			throw new DatabaseException(
					"DB035",
					new Object[] { repo.getLastSql() },
					ExceptionSeverity.WARNING,
					e);
		}

		logger.exiting();
		// Holds one role per link row in read order; duplicate links give duplicate entries, and
		// no links give an empty array.
		return (OSecurityCoreBean[])roles.toArray(new OSecurityCoreBean[0]);

	}


	// this method returns the groups for a user from repository when passed an user id.
	public OSecurityCoreBean[] getGroupsForUser(int userId)
		throws ConnectionException, DatabaseException, ConfigurationException, DataException,
				NotEditableException
	{
		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sqlFilter = new Sql(500);

		// add WHERE clause conditions
		sqlFilter.append(" where ");
		// Matches rows on both ObjectID and ObjectTypeID. This skips a link whose ObjectID equals
		// userId but whose type is not the Users type.
		sqlFilter.appendEqual("ObjectID", userId);
		sqlFilter.append(" and ");
		sqlFilter.appendEqual("ObjectTypeID", RepoObjTypes.Users.getID());

		Statement stmt = null;
		Vector groups = new Vector();
		Vector linkTables = new Vector();

		try
		{
			try
			{
				stmt = conn.createStatement();
				ResultSet rs = repo.select(
					stmt, "GroupObjectLink", ODBGroupObjectLink.Columns, sqlFilter);
				while (rs.next())
				{
					ODBGroupObjectLink oLink = new ODBGroupObjectLink(poolName);
					oLink.readDB(rs, 1);
					linkTables.add(oLink);
				}
			}
			finally
			{
				if (stmt != null) stmt.close(); // will close the associated result set
				connMgr.closeConnection(conn);
			}

			Enumeration e = linkTables.elements();
			while(e.hasMoreElements())
			{
				ODBGroupObjectLink next = (ODBGroupObjectLink)e.nextElement();
				ODBGroups oGroups = new ODBGroups(poolName);
				// Each link is resolved through a new ODBGroups on the same pool, after this
				// method's own connection has been returned.
				OSecurityCoreBean oGroup = oGroups.getGroup(next.getGroupID());
				groups.addElement(oGroup);
			}
		}
		catch (SQLException e)
		{
			logger.warningStackExit(
					"DB035",
					new Object[] { repo.getLastSql() },
					"COMM001",
					e);

			throw new DatabaseException(
					"DB035",
					new Object[] { repo.getLastSql() },
					ExceptionSeverity.WARNING,
					e);
		}

		logger.exiting();
		// Holds one group per matching link row, in read order, or an empty array if none match.
		return (OSecurityCoreBean[])groups.toArray(new OSecurityCoreBean[0]);

	}


	// this method returns the projects accessible to a user from repository
	// when passed an user id.
	public OCoreBean[] getProjectsForUser(int userId)
		throws ConnectionException, DatabaseException, ConfigurationException, DataException,
				NotEditableException
	{
		logger.entering();

		Connection conn = connMgr.getFreeConnectionFromPool(poolName);

		Sql sqlFilter = new Sql(500);

		// add WHERE clause conditions
		sqlFilter.append(" where ");
		// Selects every ProjUserLink row whose UserID equals userId.
		sqlFilter.appendEqual("UserID", userId);

		Statement stmt = null;
		Vector projects = new Vector();
		Vector linkTables = new Vector();

		try
		{
			try
			{
				stmt = conn.createStatement();
				ResultSet rs = repo.select(
						stmt, "ProjUserLink", ODBProjectUserLink.Columns, sqlFilter);
				while (rs.next())
				{
					ODBProjectUserLink oLink = new ODBProjectUserLink(poolName);
					oLink.readDB(rs, 1);
					linkTables.add(oLink);
				}
			}
			finally
			{
				if (stmt != null) stmt.close(); // will close the associated result set
				connMgr.closeConnection(conn);
			}

		    Enumeration e = linkTables.elements();

		    while(e.hasMoreElements())
			{
				ODBProjectUserLink next = ( ODBProjectUserLink )e.nextElement();
				ODBProjects oProjects = new ODBProjects(poolName);
				// Each project id from a link is resolved with getRepoObj on a new ODBProjects.
				// This runs after the connection above is closed.
				OCoreBean oProject = oProjects.getRepoObj(next.getProjectID());
				projects.addElement(oProject);
			}
		}
		catch (SQLException e)
		{
			logger.warningStackExit(
					"DB035",
					new Object[] { repo.getLastSql() },
					"COMM001",
					e);

			throw new DatabaseException(
					"DB035",
					new Object[] { repo.getLastSql() },
					ExceptionSeverity.WARNING,
					e);
		}

		logger.exiting();
		// Holds one project per link row, in read order, or an empty array when the user has no
		// links.
		return (OCoreBean[])projects.toArray(new OCoreBean[0]);

	}
}
