/*
 * Reads and writes rows of the HBRUGObjLink table. Each row links one user or group to a
 * repository object, with a location and a task. Lookups first fetch the pool's
 * UserGrpObjLinkCache, which the constructor registers. If that cache is absent or not enabled for
 * poolName, the lookup queries the table over a pooled connection; otherwise the cache answers.
 * Inserts and deletes always go to the table and are then mirrored into an enabled cache, deletes
 * only when rows were removed. buildAccessFilter turns a UserObjAccessFilter into the where clause
 * shared by the generic read and delete paths, and most SQL failures leave as DatabaseException
 * code DB035 carrying repo's last SQL text.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.beans.UserObjAccessFilter;
import com.brinera.hbr.cache.impl.UserGrpObjLinkCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Declares no instance fields of its own; connMgr, repo, poolName and the cache used below are all
 * reached through DBTable.
 */
public class DBUserGrpObjLinkTable extends DBTable
{
    static final long serialVersionUID = -2559999556811992634L;
	/**
	 * Shared logger; every data method calls entering() first and exiting() in a finally block, so
	 * the exit is logged on failure too.
	 */
	private static final HBRLogger logger = HBRLogger.getLogger(DBUserGrpObjLinkTable.class);
    
	/**
	 * Binds to the pool ConfigurationManager names as default, then runs the same setup as the
	 * pool constructor.
	 */
	public DBUserGrpObjLinkTable() throws ConfigurationException, DatabaseException, ConnectionException
	{
		this(ConfigurationManager.getDefaultPoolName());
	}

	public DBUserGrpObjLinkTable(String defaultPool) throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(defaultPool);
		// Registers this pool's link cache. The methods below fetch it with getCache and check
		// isEnabled(poolName) on every call, so a cache switched on or off takes effect on the
		// next call rather than at construction.
		this.addCache(UserGrpObjLinkCache.getCache(defaultPool));
	}

	/**
	 * Returns the users linked to one object. Each link's UserGroupID is resolved through
	 * DBUsers.getUser, and links whose user comes back null are dropped. The array can therefore
	 * be shorter than the number of links, and it is empty, not null, when nothing matches.
	 */
	public UserBean[] getUsersForObject(int objectID, RepoObjTypes objectType) throws ConnectionException, DatabaseException, ConfigurationException, NotEditableException, DataException
	{
	    logger.entering();
        ArrayList users = new ArrayList(); 
		try
		{
		    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
            // A null cache and a cache disabled for this pool are treated alike: both fall back to
            // reading the table.
            if (cache == null || !cache.isEnabled(poolName))
            {
    			Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    			// The three equalities together pick only user links for this exact object id and
    			// type, at any location and task.
    			Sql sqlFilter = new Sql(500);
    			sqlFilter.append(" where ");
    			sqlFilter.appendEqual("ObjectID", objectID);
    			sqlFilter.append(" and ");
    			sqlFilter.appendEqual("ObjectTypeID", objectType.getID());
    			sqlFilter.append(" and ");
    			sqlFilter.appendEqual("UserGroupTypeID", RepoObjTypes.Users.getID());

    			// Declared outside the try so the finally can close it; it stays null if
    			// createStatement fails, which the null check allows for.
    			Statement statement = null;
                try
                {
                    statement = conn.createStatement();
                    ResultSet rs = repo.select(statement, "HBRUGObjLink", DBUserGrpObjLink.Columns, sqlFilter);
                    while (rs.next())
                    {
                        DBUserGrpObjLink link = new DBUserGrpObjLink(poolName);
                        link.readDB(rs, 1);
                        DBUsers dbusers = new DBUsers(poolName);
                        // A new DBUsers is made for each row; an id that no longer resolves gives
                        // null and is skipped instead of failing the whole call.
                        UserBean user = dbusers.getUser(link.getUserGroupID());                    
                        if (user != null)
                            users.add(user);
                    }
                }
                finally
                {
                    if (statement != null)
                        statement.close();
                    // The connection goes back to the pool whether the read succeeded or threw.
                    connMgr.closeConnection(conn);
                }
            }
            else
            {
                // The cache is asked by object id and type only and returns link objects, which
                // are resolved to users exactly as table rows are.
                ArrayList UGEL = cache.getUsersForObject(objectID, objectType.getID());
                for (int i=0;i<UGEL.size();i++)
                {
                    DBUserGrpObjLink link = (DBUserGrpObjLink)UGEL.get(i);
                    DBUsers dbusers = new DBUsers(poolName);
                    UserBean user = dbusers.getUser(link.getUserGroupID());                    
                    if (user != null)
                        users.add(user);
                }
            }                
		}
		catch (SQLException e)
		{
			// Only SQLException is wrapped here; ConnectionException and the other declared
			// exceptions pass through unchanged.
			throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
		}
		finally
		{
            logger.exiting();
		}
		// Reached only after a clean run; with no matching links the result has length 0.
		return (UserBean[])users.toArray(new UserBean[0]);
	}
    
    /**
     * Group counterpart of getUsersForObject, resolving each UserGroupID through DBGroups.getGroup
     * and dropping nulls. Unlike the user lookup, the cache call also receives the Groups type id.
     */
    public GroupBean[] getGroupsForObject(int objectID, RepoObjTypes objectType) throws ConnectionException, DatabaseException, ConfigurationException, NotEditableException, DataException
    {
        logger.entering();
        ArrayList groups = new ArrayList();
        try
        {
            UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
            if (cache == null || !cache.isEnabled(poolName))
            {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Sql sqlFilter = new Sql(500);
                sqlFilter.append(" where ");
                sqlFilter.appendEqual("ObjectID", objectID);
                sqlFilter.append(" and ");
                sqlFilter.appendEqual("ObjectTypeID", objectType.getID());
                sqlFilter.append(" and ");
                sqlFilter.appendEqual("UserGroupTypeID", RepoObjTypes.Groups.getID());
    
                Statement statement = null;
                try
                {
                    statement = conn.createStatement();
                    ResultSet rs = repo.select(statement, "HBRUGObjLink", DBUserGrpObjLink.Columns, sqlFilter);
                    while (rs.next())
                    {
                        DBUserGrpObjLink link = new DBUserGrpObjLink(poolName);
                        link.readDB(rs, 1);
                        DBGroups dbgroups = new DBGroups(poolName);
                        GroupBean group = dbgroups.getGroup(link.getUserGroupID());                    
                        if (group != null)
                            groups.add(group);
                    }
                }
                finally
                {
                    if (statement != null)
                        statement.close();
                    connMgr.closeConnection(conn);
                }
            }
            else
            {
                ArrayList UGEL = cache.getGroupsForObject(objectID, objectType.getID(), RepoObjTypes.Groups.getID());
                for (int i=0;i<UGEL.size();i++)
                {
                    DBUserGrpObjLink link = (DBUserGrpObjLink)UGEL.get(i);
                    DBGroups dbgroups = new DBGroups(poolName);
                    GroupBean group = dbgroups.getGroup(link.getUserGroupID());                    
                    if (group != null)
                        groups.add(group);
                }
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
        return (GroupBean[])groups.toArray(new GroupBean[0]);
    }
    
    /**
     * Returns the raw link rows for one group id across every object, location and task, without
     * resolving the objects. UserGroupTypeID is fixed to Groups, so a user with the same id string
     * is not matched.
     */
    public DBUserGrpObjLink[] getObjectsForGroup(String groupID) throws ConnectionException, DatabaseException, ConfigurationException, NotEditableException, DataException
    { 
        logger.entering();
        ArrayList objects = new ArrayList();
        try
        {
            UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
            if (cache == null || !cache.isEnabled(poolName))
            {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Sql sqlFilter = new Sql(500);
                sqlFilter.append(" where ");
                // The third appendEqual argument is true when the configuration is not case
                // sensitive and false when it is, so the id comparison follows
                // ConfigurationManager.isCaseSensitive.
                if(!ConfigurationManager.isCaseSensitive())
                    sqlFilter.appendEqual("UserGroupID",groupID,true);
                else
                    sqlFilter.appendEqual("UserGroupID",groupID,false);
                sqlFilter.append(" and ");
                sqlFilter.appendEqual("UserGroupTypeID", RepoObjTypes.Groups.getID());
    
                Statement statement = null;
                try
                {
                    statement = conn.createStatement();
                    ResultSet rs = repo.select(statement, "HBRUGObjLink", DBUserGrpObjLink.Columns, sqlFilter);
                    while (rs.next())
                    {
                        DBUserGrpObjLink link = new DBUserGrpObjLink(poolName);
                        link.readDB(rs, 1);
                        objects.add(link);
                    }
                }
                finally
                {
                    if (statement != null)
                        statement.close();
                    connMgr.closeConnection(conn);
                }
            }
            else
            {
                // The cache appends its matches into the same objects list, so both paths end at
                // the one toArray below.
                cache.getObjectsForGroup(groupID, RepoObjTypes.Groups.getID(), objects);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
        return (DBUserGrpObjLink[])objects.toArray(new DBUserGrpObjLink[0]);
    }
    
    /**
     * User form of getObjectsForGroup: the same case-sensitivity rule applies to UserGroupID, with
     * UserGroupTypeID fixed to Users.
     */
    public DBUserGrpObjLink[] getObjectsForUser(String userID) throws ConnectionException, DatabaseException, ConfigurationException, NotEditableException, DataException
    { 
        logger.entering();
        ArrayList objects = new ArrayList();
        try
        {
            UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
            if (cache == null || !cache.isEnabled(poolName))
            {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Sql sqlFilter = new Sql(500);
                sqlFilter.append(" where ");
                if(!ConfigurationManager.isCaseSensitive())
                    sqlFilter.appendEqual("UserGroupID",userID,true);
                else
                    sqlFilter.appendEqual("UserGroupID",userID,false);
                sqlFilter.append(" and ");
                sqlFilter.appendEqual("UserGroupTypeID", RepoObjTypes.Users.getID());
    
                Statement statement = null;
                try
                {
                    statement = conn.createStatement();
                    ResultSet rs = repo.select(statement, "HBRUGObjLink", DBUserGrpObjLink.Columns, sqlFilter);
                    while (rs.next())
                    {
                        DBUserGrpObjLink link = new DBUserGrpObjLink(poolName);
                        link.readDB(rs, 1);
                        objects.add(link);
                    }
                }
                finally
                {
                    if (statement != null)
                        statement.close();
                    connMgr.closeConnection(conn);
                }
            }
            else
            {
                cache.getObjectsForUser(userID, RepoObjTypes.Users.getID(), objects);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
        return (DBUserGrpObjLink[])objects.toArray(new DBUserGrpObjLink[0]);
    }
    
	/**
	 * Grants each given user access to the object with location 0 and HBRTasks.INVALID_TASK,
	 * writing one row per array element. users must not be null. An empty array prepares the
	 * insert but writes nothing.
	 */
	public void addUsersToObject(int objectID, RepoObjTypes objectTypeID, SecurityCoreBean[] users) throws ConnectionException, DatabaseException, ConfigurationException
	{
	    logger.entering();
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		try
		{
			PreparedStatement statement = null;
			try
			{
				// One prepared insert over all link columns is reused for every row; updateDB
				// writes each link through it.
				statement = repo.prepareInsert(conn, "HBRUGObjLink", DBUserGrpObjLink.Columns);
				for (int userIndex = 0; userIndex < users.length; userIndex++)
				{
					DBUserGrpObjLink link =
					    new DBUserGrpObjLink(poolName, users[userIndex].getId(), RepoObjTypes.Users, objectID, objectTypeID, 0, HBRTasks.INVALID_TASK);
					link.updateDB(statement, 1);
	                // The cache is updated right after each row is written. If a later row fails,
	                // the links already written are also already in the cache.
	                UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
	                if (cache != null && cache.isEnabled(poolName))
	                {
	                    cache.linkAdded(link);
	                }                
				}
			}
			finally
			{
				if (statement != null)
					statement.close();
				connMgr.closeConnection(conn);
			}
		}
		catch (SQLException e)
		{
			throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
		}
		finally
		{
		    logger.exiting();
		}
	}
	
    /**
     * Group counterpart of addUsersToObject, with the same location 0 and INVALID_TASK defaults
     * and RepoObjTypes.Groups as the user/group type.
     */
    public void addGroupsToObject(int objectID, RepoObjTypes objectTypeID, SecurityCoreBean[] groups) throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement statement = null;
            try
            {
                statement = repo.prepareInsert(conn, "HBRUGObjLink", DBUserGrpObjLink.Columns);
                for (int groupIndex = 0; groupIndex < groups.length; groupIndex++)
                {
                    DBUserGrpObjLink link =
                        new DBUserGrpObjLink(poolName, groups[groupIndex].getId(), RepoObjTypes.Groups, objectID, objectTypeID, 0, HBRTasks.INVALID_TASK);
                    link.updateDB(statement, 1);
                    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                    if (cache != null && cache.isEnabled(poolName))
                    {
                        cache.linkAdded(link);
                    }                
                }
            }
            finally
            {
                if (statement != null)
                    statement.close();
                connMgr.closeConnection(conn);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
     * Like the three-argument addUsersToObject, but every new link carries the given location and
     * taskID instead of 0 and INVALID_TASK.
     */
    public void addUsersToObject(int objectID, RepoObjTypes objectTypeID, int location, HBRTasks taskID, SecurityCoreBean[] users) throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement statement = null;
            try
            {
                statement = repo.prepareInsert(conn, "HBRUGObjLink", DBUserGrpObjLink.Columns);
                for (int userIndex = 0; userIndex < users.length; userIndex++)
                {
                    DBUserGrpObjLink link =
                        new DBUserGrpObjLink(poolName, users[userIndex].getId(), RepoObjTypes.Users, objectID, objectTypeID, location, taskID);
                    link.updateDB(statement, 1);
                    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                    if (cache != null && cache.isEnabled(poolName))
                    {
                        cache.linkAdded(link);
                    }                
                }
            }
            finally
            {
                if (statement != null)
                    statement.close();
                connMgr.closeConnection(conn);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }

    /**
     * Group form of the location and task overload; every group in the array gets the same
     * location and taskID.
     */
    public void addGroupsToObject(int objectID, RepoObjTypes objectTypeID, int location, HBRTasks taskID, SecurityCoreBean[] groups) throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement statement = null;
            try
            {
                statement = repo.prepareInsert(conn, "HBRUGObjLink", DBUserGrpObjLink.Columns);
                for (int groupIndex = 0; groupIndex < groups.length; groupIndex++)
                {
                    DBUserGrpObjLink link =
                        new DBUserGrpObjLink(poolName, groups[groupIndex].getId(), RepoObjTypes.Groups, objectID, objectTypeID, location, taskID);
                    link.updateDB(statement, 1);
                    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                    if (cache != null && cache.isEnabled(poolName))
                    {
                        cache.linkAdded(link);
                    }                
                }
            }
            finally
            {
                if (statement != null)
                    statement.close();
                connMgr.closeConnection(conn);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
	/**
	 * Deletes user links from one object, at every location and task, since neither is in the
	 * filter. A null or empty users array adds no UserGroupID condition, so every user link on the
	 * object is removed. Otherwise only links for the listed ids go. Group links are left alone
	 * because UserGroupTypeID is fixed to Users.
	 */
	public void deleteUsersFromObject(int objectID, RepoObjTypes objectTypeID, CoreBean[] users) throws ConnectionException, DatabaseException
	{
	    logger.entering();
		Connection conn = connMgr.getFreeConnectionFromPool(poolName);
		Sql sqlFilter = new Sql(1000);
			
		sqlFilter.append(" where ");
		sqlFilter.appendEqual("ObjectID", objectID);
		sqlFilter.append(" and ");
		sqlFilter.appendEqual("ObjectTypeID", objectTypeID.getID());
		sqlFilter.append(" and ");
		sqlFilter.appendEqual("UserGroupTypeID", RepoObjTypes.Users.getID());
	    if (users != null && users.length > 0)
		{
			sqlFilter.append(" and ");
			// The or-chain is wrapped in parentheses because and binds tighter than or. Without
			// them, with users a and b, the trailing "UserGroupID b" alternative would match b's
			// links on any object.
			sqlFilter.append('(');
		    for (int index = 0; index < users.length; index++)
		    {
				sqlFilter.appendEqual("UserGroupID", users[index].getId());
				// No " or " follows the last id, so a single user gives a single condition inside
				// the parentheses.
				if (index < users.length - 1)
					sqlFilter.append(" or ");
		    }
			sqlFilter.append(')');
		}
		try
		{
		    try
		    {
			    int rc = repo.delete(conn, "HBRUGObjLink", sqlFilter);
			    // The cache is told only when the delete removed at least one row. It gets the
			    // same users array, which may be null or empty.
			    if (rc != 0)
			    {
	                UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
	                if (cache != null && cache.isEnabled(poolName))
	                {
	                    cache.deleteUsersFromObject(objectID, objectTypeID.getID(), RepoObjTypes.Users.getID(), users);
	                }                
				}
		    }
		    finally
		    {
				connMgr.closeConnection(conn);
		    }
		}
		catch (Exception e)
		{
			// Catches Exception, not only SQLException, so a failure in the delete or in the cache
			// update, runtime ones included, leaves as DatabaseException. The inner finally has
			// already returned the connection.
			throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
		}
		finally
		{
		    logger.exiting();
		}
	}

    /**
     * Group counterpart of deleteUsersFromObject with the same empty-array rule: giving no groups
     * removes every group link on the object.
     */
    public void deleteGroupsFromObject(int objectID, RepoObjTypes objectTypeID, CoreBean[] groups) throws ConnectionException, DatabaseException
    {
        logger.entering();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        Sql sqlFilter = new Sql(1000);
            
        sqlFilter.append(" where ");
        sqlFilter.appendEqual("ObjectID", objectID);
        sqlFilter.append(" and ");
        sqlFilter.appendEqual("ObjectTypeID", objectTypeID.getID());
        sqlFilter.append(" and ");
        sqlFilter.appendEqual("UserGroupTypeID", RepoObjTypes.Groups.getID());
        if (groups != null && groups.length > 0)
        {
            sqlFilter.append(" and ");
            sqlFilter.append('(');
            for (int index = 0; index < groups.length; index++)
            {
                sqlFilter.appendEqual("UserGroupID", groups[index].getId());
                if (index < groups.length - 1)
                    sqlFilter.append(" or ");
            }
            sqlFilter.append(')');
        }
        try
        {
            try
            {
                int rc = repo.delete(conn, "HBRUGObjLink", sqlFilter);
                if (rc != 0)
                {
                    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                    if (cache != null && cache.isEnabled(poolName))
                    {
                        // The same cache method serves both kinds of link; here it is passed the
                        // Groups type id where the user version passes Users.
                        cache.deleteUsersFromObject(objectID, objectTypeID.getID(), RepoObjTypes.Groups.getID(), groups);
                    }                
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        }
        catch (Exception e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }

    /**
     * Read the access grants (user/group) for the specified object
     * 
     * @param filter - The object filter contains the object id and type and may also contain
     * the user/group id/type, location and task id
     * 
     * @return A DBUserGrpObjLink[]
     * 
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     * @throws NotEditableException
     * @throws DataException
     */
    public DBUserGrpObjLink[] getUserObjAccess(UserObjAccessFilter filter) throws ConnectionException, DatabaseException, ConfigurationException, NotEditableException, DataException
    {
        // Returns an empty array, not null, for a null filter, without touching the table or the
        // cache. On the table path, fields the filter leaves unset do not narrow the result.
        logger.entering();
        ArrayList objects = new ArrayList();
        try
        {
            if (filter != null)
            {
                UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                if (cache == null || !cache.isEnabled(poolName))
                {
                    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                    Sql sqlFilter = buildAccessFilter(filter);
                    Statement statement = null;
                    ResultSet rs = null;
                
                    try
                    {
                        statement = conn.createStatement();
                        rs = repo.select(statement, "HBRUGObjLink", DBUserGrpObjLink.Columns, sqlFilter);
                        while (rs.next())
                        {
                            DBUserGrpObjLink link = new DBUserGrpObjLink(poolName);
                            link.readDB(rs, 1);
                            objects.add(link);
                        }
                    }
                    catch (SQLException e)
                    {
                        // Wrapped inside the try, so the finally below still closes the statement
                        // and returns the connection before the DatabaseException leaves.
                        throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
                    }
                    finally
                    {
                        // The close has its own catch, so a close failure, or a statement still
                        // null after createStatement failed, is only logged. It cannot hide the
                        // original exception or stop the connection from being returned.
                        try
                        {
                            logger.logInfoMsg("Trying to close statement in getUserObjAccess ");
                            
                            statement.close();
                        }
                        catch(Exception ex)
                        {
                            logger.logInfoMsg("Error closing statement in getUserObjAccess ");
                            
                        }
                        connMgr.closeConnection(conn);
                    }
                }
                else
                {
                    // The cache applies the whole filter itself and appends its matches into
                    // objects.
                    cache.getUserObjAccess(filter, objects);
                }
            }
        }
        finally
        {
            logger.exiting();
        }
        return (DBUserGrpObjLink[])objects.toArray(new DBUserGrpObjLink[0]);
    }
    
    /**
     * Add the access grants (user/group) given as links
     *
     * @param objects - The links holding the user/group id/type, object id/type,
     * location and task id
     *
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */
    public void addUserObjAccess(DBUserGrpObjLink[] objects) throws ConnectionException, DatabaseException, ConfigurationException
    {
        // Each given link is copied field by field into a new DBUserGrpObjLink bound to this
        // table's pool. That copy, not the caller's object, is written and handed to the cache.
        // objects must not be null.
        logger.entering();
        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement statement = null;
            try
            {
                statement = repo.prepareInsert(conn, "HBRUGObjLink", DBUserGrpObjLink.Columns);
                for (int index = 0; index < objects.length; index++)
                {
                    DBUserGrpObjLink link =
                        new DBUserGrpObjLink(poolName, objects[index].getUserGroupID(), objects[index].getUserGroupTypeID(), objects[index].getObjectID(),
                            objects[index].getObjectTypeID(), objects[index].getLocationID(), objects[index].getTaskID());
                    link.updateDB(statement, 1);
                    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                    if (cache != null && cache.isEnabled(poolName))
                    {
                        cache.linkAdded(link);
                    }                
                }
            }
            finally
            {
                if (statement != null)
                    statement.close();
                connMgr.closeConnection(conn);
            }
        }
        catch (SQLException e)
        {
            // Only SQLException reaches here, so a failure on any link stops the loop; rows and
            // cache entries for earlier links remain.
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }

    /**
     * Add the access grants (user/group) for the specified objects
     *
     * @param objects - Each filter contains the object id and type and may also contain
     * the user/group id/type, location and task id
     *
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */
    public void addUserObjAccess(UserObjAccessFilter[] objects) throws ConnectionException, DatabaseException, ConfigurationException
    {
        // Converts each filter's numeric user/group type, object type and task ids with
        // RepoObjTypes.getRepositoryType and HBRTasks.getTask, then inserts one link per filter.
        // Unlike the other inserts, a failing entry is only logged and skipped, so the call can
        // succeed with some or all entries unwritten.
        logger.entering();
        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement statement = null;
            try
            {
                statement = repo.prepareInsert(conn, "HBRUGObjLink", DBUserGrpObjLink.Columns);
                for (int index = 0; index < objects.length; index++)
                {
                    // Catch any invalid data exceptions and move on to the next link
                    try
                    {
                        DBUserGrpObjLink link =
                            new DBUserGrpObjLink(poolName, objects[index].getUserGroupID(), RepoObjTypes.getRepositoryType(objects[index].getUserGroupTypeID()),
                                objects[index].getObjectID(), RepoObjTypes.getRepositoryType(objects[index].getObjectTypeID()), objects[index].getLocationID(),
                                HBRTasks.getTask(objects[index].getTaskID()));
                        link.updateDB(statement, 1);
                        UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                        if (cache != null && cache.isEnabled(poolName))
                        {
                            cache.linkAdded(link);
                        }
                    }
                    catch (Exception e)
                    {
                        // This catch takes Exception, so a SQLException from updateDB is also
                        // logged here. The outer SQLException handler only sees failures from
                        // prepareInsert or from closing the statement.
                        logger.warningStackExit("DB035", new Object[] {repo.getLastSql()}, "COMM001", e);
                    }
                }
            }
            finally
            {
                if (statement != null)
                    statement.close();
                connMgr.closeConnection(conn);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }

    /**
     * Delete the specified object access grants (user/group) based on the filters
     * 
     * @param filters 
     * 
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws SQLException 
     */
    public void deleteUserObjAccess(UserObjAccessFilter filters[]) throws ConnectionException, DatabaseException, SQLException
    {
        // Runs one delete per filter inside a single transaction, with auto-commit off, and
        // commits them together. A SQLException rolls all of them back and is rethrown, then
        // wrapped as DatabaseException by the outer catch. A null or empty array commits an empty
        // transaction.
        logger.entering();
        try
        {
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            try {
                
            	
            	conn.setAutoCommit(false);
	            if (filters != null && filters.length > 0)
	            {
                    UserGrpObjLinkCache cache = (UserGrpObjLinkCache)this.getCache();
                    // The cache is fetched once before the loop, but its enabled state is still
                    // checked for each filter.
                    for (int i = 0; i<filters.length; i++){
                    	// A filter with every field unset and no search flags yields an empty Sql,
                    	// so this delete carries no condition from it.
                    	Sql sqlFilter = buildAccessFilter(filters[i]);
 	                    int rc = repo.delete(conn, "HBRUGObjLink", sqlFilter);
 	                    // The cache entry goes as soon as this filter's delete reports rows,
 	                    // before the commit at the end.
 	                    if (rc != 0 && cache != null && cache.isEnabled(poolName))
                            cache.deleteUserObjAccess(filters[i]);
                    }
                }
            	conn.commit();
            	
            } catch (SQLException e ) {
            	conn.rollback();
            	e.printStackTrace();
            	throw e;
            } finally {
            	
            	// Auto-commit is restored before the connection goes back to the pool, so the next
            	// borrower gets it in auto-commit mode.
            	conn.setAutoCommit(true);
            	connMgr.closeConnection(conn);
            
            }

            
        }
        catch (Exception e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(), ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
	 * Build the filter for the table
	 * 
     * @param filter - The filter contains the object id and type
	 * 
	 * @return A Sql
	 */
	private Sql buildAccessFilter(UserObjAccessFilter filter)
	{
        // Adds one equality per filter field that is set. ObjectID, ObjectTypeID, UserGroupTypeID
        // and TaskID count as set above 0; UserGroupID counts as set when it is not "0";
        // LocationID counts as set above 0 or at exactly -1. The isSearchNoObj, isSearchNoUser,
        // isSearchNoLoc and isSearchNoTask flags force their fields in even when unset, so rows
        // holding the unset value can match. UserGroupID must not be null.
        Sql sqlFilter = new Sql(500);
		// connect records whether " where " is already written: the first clause added gets where
		// and each later one gets and, so any subset of fields makes a well-formed filter.
		boolean connect = false;
		// Example: objectID 12, objectTypeID 3, userGroupID "0", userGroupTypeID 0, location 0,
		// task 0 and no flags give only the ObjectID and ObjectTypeID conditions. Adding
		// isSearchNoUser also adds UserGroupID "0" and UserGroupTypeID 0.
		if (filter.getObjectID() > 0 || filter.isSearchNoObj())
		{
			if (connect)
				sqlFilter.append(" and ");
			else
			{
                sqlFilter.append(" where ");
				connect = true;
			}
			sqlFilter.appendEqual("ObjectID", filter.getObjectID());
		}
		if (filter.getObjectTypeID() > 0 || filter.isSearchNoObj())
		{
			if (connect)
				sqlFilter.append(" and ");
			else
			{
                sqlFilter.append(" where ");
				connect = true;
			}
			sqlFilter.appendEqual("ObjectTypeID", filter.getObjectTypeID());
		}
		if (!filter.getUserGroupID().equals("0") || filter.isSearchNoUser())
		{
			if (connect)
				sqlFilter.append(" and ");
			else
			{
                sqlFilter.append(" where ");
				connect = true;
			}
			if(!ConfigurationManager.isCaseSensitive())
                sqlFilter.appendEqual("UserGroupID",filter.getUserGroupID(),true);
			else
	            sqlFilter.appendEqual("UserGroupID",filter.getUserGroupID(),false);
                
		}
		if (filter.getUserGroupTypeID() > 0 || filter.isSearchNoUser())
		{
			if (connect)
				sqlFilter.append(" and ");
			else
			{
                sqlFilter.append(" where ");
				connect = true;
			}
			sqlFilter.appendEqual("UserGroupTypeID", filter.getUserGroupTypeID());
		}
		// Location 0 counts as unset but -1 is matched as a real value: locationID -1 adds
		// LocationID = -1, while 0 adds nothing unless isSearchNoLoc is set.
		if (filter.getLocationID() > 0 || filter.getLocationID() == -1 || filter.isSearchNoLoc())
		{
			if (connect)
				sqlFilter.append(" and ");
			else
			{
                sqlFilter.append(" where ");
				connect = true;
			}
			sqlFilter.appendEqual("LocationID", filter.getLocationID());
		}
		if (filter.getTaskID() > 0 || filter.isSearchNoTask())
		{
			if (connect)
				sqlFilter.append(" and ");
			else
			{
                sqlFilter.append(" where ");
				connect = true;
			}
			sqlFilter.appendEqual("TaskID", filter.getTaskID());
		}
		// With no field set and no flag given, nothing was appended and the returned Sql is empty.
		return sqlFilter;
	}	
    
	/**
	 * Same name as the literal every query, insert and delete in this class uses.
	 */
	@Override
	public String getTableName()
	{
		return "HBRUGObjLink";
	}
}
