package com.brinera.hbr.db.ver40;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBFilter;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.DBUtil;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.ORoleBean;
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

/**
 * This class builds database requests that affect more than one row in 
 * the roles table. 
 */
public class ODBRoles extends DBTable
{
	/** The name of this class */ 
	private static final String CLASS_NAME = ODBRoles.class.getName();
	/** The logger where all logging messages will go. */
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
		
	/** Constructor */
	public ODBRoles(String poolName) throws ConfigurationException,
										    DatabaseException,
										    ConnectionException
	{
		super(poolName);
	}
	
	/** 
	 * Retrieve a list of rows in the roles table for a specific filter
	 * 
	 * @param filter The filter bean used to limit the rows to retrieve.
	 * 
	 * @return The roles
	 * 
	 * @exception ConnectionException Thrown when a connection to the
	 * 		repository cannot be made.
	 * @exception DatabaseException Thrown when an exception occurs while 
	 * 		trying to retrieve the list of roles.
	 * @exception ConfigurationException Thrown when the database driver used 
	 * 		to connect to the database does not support the functions needed
	 * 		by HBR.     
	 */
	public OSecurityCoreBean [] getRoles(FilterBean filter)
		throws ConnectionException, DatabaseException, ConfigurationException
	{
		// Lists roles ordered by name, optionally filtered. The connection is taken before the try
		// block and returned in the inner finally once rows are read.
		logger.entering();
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		con = connMgr.getFreeConnectionFromPool(poolName);

		// A null filter, or one that yields no SQL, leaves the query with only the ordering,
		// giving " order by Name".
		DBFilter dbFilter = DBUtil.getDBFilter(poolName, filter);

		/*  Build the query with an ORDER BY clause. */
		Sql query = null;

		Vector rolesVector = new Vector();

		try
		{
			try
			{
			stmt = con.createStatement();
			
			if (dbFilter != null && dbFilter.getStr() != null)
			{
				/* Build the query with a WHERE clause if a filter exists. */
				query = dbFilter.getStr();
			}
			else
			{
				query = new Sql(200);
			}

			query.append(" order by ");
			query.append("Name");
	
			rset = repo.select(stmt, ODBRole.tableName, ODBRole.Columns, query);

				while (rset.next())
				{
					// ODBRole.readDB adds nothing to its parent's readDB, so reading each row
					// through the parent class fills the same fields.
					ODBSecurityRepoObject myrole = new ODBSecurityRepoObject(poolName);
					myrole.readDB(rset, 1);
					/* Only the role core is collected */
					rolesVector.addElement(myrole.getCoreBean());	
				}
			}
			finally
			{
				// Closes the statement and returns the connection even if reading a row throws;
				// the outer catch then wraps the error.
				if (stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}

		}
		catch (Exception ex)
		{
			logger.warningStackExit("DB035", new Object [] {repo.getLastSql()},
			 "COMM001", ex );	
															
			throw new DatabaseException("DB035", 
									new Object [] {repo.getLastSql()},
									ExceptionSeverity.WARNING, ex);
		}		
		logger.exiting();
		// No matching rows gives an empty array, never null.
		return (OSecurityCoreBean[]) rolesVector.toArray(new OSecurityCoreBean[0]);
	}
	
	/** 
	 * Retrieve a row in the roles table using the row's role ID.
	 * 
	 * @param roleID The ID of the row to retrieve 
	 * 
	 * @return The row retrieved.
	 * 
	 * @exception ConnectionException Thrown when a connection to the
	 * 		repository cannot be made.
	 * @exception DataException Thrown when the role does not exist.
	 * @exception DatabaseException Thrown when an exception occurs while
	 * 		trying to retrieve the role.
	 * @exception ConfigurationException Thrown when the database driver used 
	 * 		to connect to the database does not support the functions needed
	 * 		by HBR.     
	 * @exception NotEditableException Thrown to indicate that the change to 
	 * 		the object is not allowed (e.g., hbr_admin changes its own role)
	 */
	public ORoleBean getRole(int roleID) 
		throws ConnectionException, DataException, DatabaseException, 
				ConfigurationException, NotEditableException
	{	
		final String methodName = "getRole()";
		logger.entering(CLASS_NAME, methodName);
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		con = connMgr.getFreeConnectionFromPool(poolName);
		
		Sql query = new Sql(200);
		query.append(" where ");
		query.appendEqual("ID", roleID);
		ODBRole myRole = null;

		try
		{
			// Scroll-sensitive, updatable statement; the browsing variants below use a plain
			// statement with default settings.
			try
			{
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
										ResultSet.CONCUR_UPDATABLE);
			rset = repo.select(stmt, ODBRole.tableName, ODBRole.Columns, query);

				// Only the first row is used; ID is the primary key, so at most one row is
				// expected.
				if (rset.next())
				{
					myRole = new ODBRole(poolName);
					myRole.readDB(rset, 1);
				}
				else
				{
					logger.warning(CLASS_NAME, methodName, "DB024", new Object [] { new Integer(roleID) });	
					logger.exiting(CLASS_NAME, methodName);
					throw new DataException("DB024", new Object [] { new Integer(roleID) });
				}
			}
			finally
			{
				if (stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}

		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.warning(CLASS_NAME, methodName, "DB035", new Object [] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);
			
			throw new DatabaseException("DB035", 
									new Object [] {repo.getLastSql()},
									ExceptionSeverity.WARNING, ex);
		}		
		
		logger.exiting(CLASS_NAME, methodName);
		// myRole is set here, because the not-found path always throws.
		return myRole.getRoleBean();
	}

	/** 
	 * Retrieve a row in the roles table using the row's role name.
	 * 
	 * @param roleName The name of the row to retrieve 
	 * 
	 * @return The row retrieved.
	 * 
	 * @exception ConnectionException Thrown when a connection to the
	 * 		repository cannot be made.
	 * @exception DataException Thrown when the role does not exist.
	 * @exception DatabaseException Thrown when an exception occurs while
	 * 		trying to retrieve the role.
	 * @exception ConfigurationException Thrown when the database driver used 
	 * 		to connect to the database does not support the functions needed
	 * 		by HBR.     
	 * @exception NotEditableException Thrown to indicate that the change to 
	 * 		the object is not allowed (e.g., hbr_admin changes its own role)
	 */
	public ORoleBean getRole(String roleName) 
	throws ConnectionException, DataException, DatabaseException, 
			ConfigurationException, NotEditableException
	{	
		final String methodName = "getRole()";
		logger.entering(CLASS_NAME, methodName);
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		con = connMgr.getFreeConnectionFromPool(poolName);
		
		Sql query = new Sql(200);
		query.append(" where ");
		// Name is declared unique, so at most one row is expected.
		query.appendEqual("Name", roleName, true);
		ODBRole myRole = null;
		
		try
		{
			// Same statement settings as the lookup by ID.
			try
			{
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
										ResultSet.CONCUR_UPDATABLE);
			rset = repo.select(stmt, ODBRole.tableName, ODBRole.Columns, query);

				if (rset.next())
				{
					myRole = new ODBRole(poolName);
					myRole.readDB(rset, 1);
				}
				else
				{
					logger.warning(CLASS_NAME, methodName, "DB024", new Object [] { roleName });
					logger.exiting(CLASS_NAME, methodName);
					throw new DataException("DB024", new Object [] { roleName });
				}
			}
			finally
			{
				if (stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}

		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.warning(CLASS_NAME, methodName, "DB035", new Object [] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);
			
			throw new DatabaseException("DB035", 
											new Object [] {repo.getLastSql()},
											ExceptionSeverity.WARNING, ex);
		}		
		logger.exiting(CLASS_NAME, methodName);
		
		return myRole.getRoleBean();
	}

	/** 
	 * Retrieve a row in the roles table using the row's role ID.
	 * 
	 * @param roleID The ID of the row to retrieve 
	 * 
	 * @return The row retrieved.
	 * 
	 * @exception ConnectionException Thrown when a connection to the
	 * 		repository cannot be made.
	 * @exception DataException Thrown when the role does not exist.
	 * @exception DatabaseException Thrown when an exception occurs while
	 * 		trying to retrieve the role.
	 * @exception ConfigurationException Thrown when the database driver used 
	 * 		to connect to the database does not support the functions needed
	 * 		by HBR.     
	 * @exception NotEditableException Thrown to indicate that the change to 
	 * 		the object is not allowed (e.g., hbr_admin changes its own role)
	 */
	public ORoleBean getRoleForBrowsing(int roleID) 
		throws ConnectionException, DataException, DatabaseException, 
				ConfigurationException, NotEditableException
	{	
		final String methodName = "getRole()";
		logger.entering(CLASS_NAME, methodName);
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		con = connMgr.getFreeConnectionFromPool(poolName);
		
		Sql query = new Sql(200);
		query.append(" where ");
		query.appendEqual("ID", roleID);
		ODBRole myRole = null;
		
		try
		{
			// Plain statement with default type and concurrency, unlike getRole.
			try
			{
			stmt = con.createStatement();
			rset = repo.select(stmt, ODBRole.tableName, ODBRole.Columns, query);

				if (rset.next())
				{
					myRole = new ODBRole(poolName);
					myRole.readDB(rset, 1);
				}
				else
				{
					logger.warning(CLASS_NAME, methodName, "DB024", new Object [] { new Integer(roleID) });
					logger.exiting(CLASS_NAME, methodName);
					// Wrapped by the outer catch as DatabaseException DB035.
					throw new DataException("DB024", new Object [] { new Integer(roleID) });
				}
			}
			finally
			{
				if (stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}

		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.warning(CLASS_NAME, methodName, "DB035", new Object [] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);
			throw new DatabaseException("DB035", 
										new Object [] {repo.getLastSql()},
										ExceptionSeverity.WARNING, ex);
		}		

		logger.exiting(CLASS_NAME, methodName);
		
		return myRole.getRoleBean();
	}

	/** 
	 * Retrieve a row in the roles table using the row's role name.
	 * 
	 * @param roleName The name of the row to retrieve 
	 * 
	 * @return The row retrieved.
	 * 
	 * @exception ConnectionException Thrown when a connection to the
	 * 		repository cannot be made.
	 * @exception DataException Thrown when the role does not exist.
	 * @exception DatabaseException Thrown when an exception occurs while
	 * 		trying to retrieve the role.
	 * @exception ConfigurationException Thrown when the database driver used 
	 * 		to connect to the database does not support the functions needed
	 * 		by HBR.     
	 * @exception NotEditableException Thrown to indicate that the change to 
	 * 		the object is not allowed (e.g., hbr_admin changes its own role)
	 */
	public ORoleBean getRoleForBrowsing(String roleName) 
		throws ConnectionException, DataException, DatabaseException, 
				ConfigurationException, NotEditableException
	{	
		final String methodName = "getRole()";
		logger.entering(CLASS_NAME, methodName);
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		con = connMgr.getFreeConnectionFromPool(poolName);
		
		Sql query = new Sql(200);
		query.append(" where ");
		query.appendEqual("Name", roleName, true);
		ODBRole myRole = null;
		
		try
		{
			// Plain statement with default type and concurrency, unlike getRole.
			try
			{
			stmt = con.createStatement();
			rset = repo.select(stmt, ODBRole.tableName, ODBRole.Columns, query);

				if (rset.next())
				{
					myRole = new ODBRole(poolName);
					myRole.readDB(rset, 1);
				}
				else
				{
					logger.warning(CLASS_NAME, methodName, "DB024", new Object [] { roleName });
					logger.exiting(CLASS_NAME, methodName);
					// Wrapped by the outer catch as DatabaseException DB035.
					throw new DataException("DB024", new Object [] { roleName });
				}
			}
			finally
			{
				if (stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}

		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.warning(CLASS_NAME, methodName, "DB035", new Object [] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			
			logger.exiting(CLASS_NAME, methodName);
			throw new DatabaseException("DB035", 
										new Object [] {repo.getLastSql()},
										ExceptionSeverity.WARNING, ex);
		}		
		logger.exiting(CLASS_NAME, methodName);
		
		return myRole.getRoleBean();
	}

	
	/** 
	 * Retrieve a list of users in a role. This method ties both the 
	 * user and the role table together.
	 * <pre>
	 * (1) select * from UserRoleLink where RoleID == roleID
	 * (2) select * from Users where ID == (1).UserID
	 * </pre>
	 * 
	 * @param roleID The ID of the role
	 * 
	 * @return The list of users in the role specified.
	 * 
	 * @exception ConnectionException Thrown when a connection to the
	 * 		repository cannot be made.
	 * @exception DatabaseException Thrown when an exception occurs while 
	 * 		trying to retrieve the users.
	 * @exception ConfigurationException Thrown when the database driver used 
	 * 		to connect to the database does not support the functions needed
	 * 		by HBR.     
	 * @exception DataException Thrown when an exception occurs because the
	 * 		data to be created or updated is wrong (e.g., Null or such).     
	 * @exception NotEditableException Thrown to indicate that the change to 
	 * 		the object is not allowed (e.g., hbr_admin changes its own role)
	 */
	public OUserBean [] getUsersInRole(int roleID) 
		throws ConnectionException, DatabaseException, 
				ConfigurationException, DataException, NotEditableException
	{
		final String methodName = "getUsersInGroup()";
		logger.entering(CLASS_NAME, methodName);
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		con = connMgr.getFreeConnectionFromPool(poolName);
				
		/* Build the query with an WHERE clause. */
		Sql query = new Sql(500);
		query.append(" where ");
		// Matches link rows by role only; with no links the result is an empty array.
		query.appendEqual("RoleID", roleID);
		Vector userVector = new Vector();
		Vector userLinkVec = new Vector();

		try
		{
			try
			{
			stmt = con.createStatement();

			// First pass reads only link rows; user details are fetched afterwards.
			rset = repo.select(stmt, "UserRoleLink", 
								ODBUserRoleLink.Columns, query);

				while (rset.next())
				{
					ODBUserRoleLink linkRow = new ODBUserRoleLink(poolName);
					linkRow.readDB(rset, 1);
					userLinkVec.add(linkRow);	
				}
			}
			finally
			{
				// The connection is returned before the per-user lookups, so this method holds no
				// pooled connection while they run.
				if (stmt != null) stmt.close();
				connMgr.closeConnection(con);
			}

			Enumeration userLinkEnum = userLinkVec.elements();
			while (userLinkEnum.hasMoreElements())
			{
				ODBUserRoleLink linkRow = (ODBUserRoleLink)userLinkEnum.nextElement();
				ODBUsers users = new ODBUsers(poolName);
				// One getUser call per link row; users come back in link-row order, since the link
				// query has no ordering.
				userVector.addElement(users.getUser(linkRow.getUserID()));	
			}
		}
		catch (SQLException ex)
		{
			logger.warning(CLASS_NAME, methodName, "DB035", new Object [] { repo.getLastSql() });
			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", ex);
			logger.exiting(CLASS_NAME, methodName);
		
			throw new DatabaseException("DB035", 
									new Object [] {repo.getLastSql()},
									ExceptionSeverity.WARNING, ex);
		}		
		logger.exiting(CLASS_NAME, methodName);
		return (OUserBean[]) userVector.toArray(new OUserBean[0]);
	}
}
