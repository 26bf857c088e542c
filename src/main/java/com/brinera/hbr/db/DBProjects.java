package com.brinera.hbr.db;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.ProjectBean;
import com.brinera.hbr.cache.impl.ProjectBeansCache;
import com.brinera.hbr.cache.impl.ProjectObjectLinkCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DataException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.NotEditableException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Encapsulates the repository (table HBRProjects) operations specific for projects.
 * It also provides the management of the project-object links, HBRProjObjLink database table.
 *
 */
public class DBProjects extends DBTable
{
    /**
     * A fixed value keeps serialized instances compatible when the class changes.
     */
    static final long serialVersionUID = 8132543601406211992L;
    
    /**
     * Std. Logger
     */
    static private final HBRLogger logger=HBRLogger.getLogger(DBProjects.class);
    
    /**
     * DBProjects constructor...uses the default connection pool name
     * @throws ConfigurationException
     * @throws DatabaseException
     * @throws ConnectionException
     */
    public DBProjects() throws ConfigurationException, DatabaseException, ConnectionException {
        this(ConfigurationManager.getDefaultPoolName());
    }
    
    /**
     * DBProjects constructor
     * @param pool_name connection pool name
     * @throws ConfigurationException
     * @throws DatabaseException
     * @throws ConnectionException
     */
    public DBProjects(String pool_name) throws ConfigurationException, DatabaseException, ConnectionException {
        // The caches are registered after the pool is set up. getLinkCache later finds the link
        // cache by the key "HBRProjObjLink".
        super(pool_name);
        // Assign the HBRProjects cache to the current instance
        addCache(ProjectBeansCache.getCache(pool_name));
        // Assign the cache that holds the object-project combinations
        addCache(ProjectObjectLinkCache.getCache(pool_name));
    }
    /**
     * Returns the projects matching the given filter.
     * See {@link DBUtil#getCoreBeans}.
     */
    public CoreBean[] getProjects(FilterBean filter) throws ConfigurationException, ConnectionException, DatabaseException {
        return DBUtil.getCoreBeans(this, filter);
    }
    
    /**
     * Returns the project bean for editing
     * @param projectId project id
     * @param async passed on to {@link DBUtil#getBeanForEditing}
     * @return the ProjectBean for editing
     * @throws ConnectionException
     * @throws DataException
     * @throws DatabaseException
     * @throws ConfigurationException
     * @throws NotEditableException
     */
    public ProjectBean getProjectForEditing(int projectId, boolean async)
        throws ConnectionException, DataException, DatabaseException, ConfigurationException, NotEditableException {
        return (ProjectBean)DBUtil.getBeanForEditing(this, DBProjectEdit.class, projectId, async);
    }
    
    public ProjectBean getProjectForBrowsing(int projectId) throws ConnectionException, ConfigurationException, DataException, DatabaseException {
        return (ProjectBean)DBUtil.getBeanForBrowsing(this, DBProject.class, projectId);
    }
    
    /**
     * @param projectName project name
     * @return an empty ProjectBean
     * @throws ConnectionException
     * @throws ConfigurationException
     * @throws DatabaseException
     * @throws DataException
     * @throws ObjectExistsException
     */
    public ProjectBean createEmptyProject(String projectName) throws ConnectionException, ConfigurationException
                                  , DatabaseException, DataException, ObjectExistsException {
        // A DBProjectEdit instance is used here, while addProject and updateProject go through
        // DBProject.
        return (ProjectBean)DBUtil.createEmptyBean(this, new DBProjectEdit(poolName), projectName);
    }
    
    /**
     * Updates the project with id {@code oldProjectId} with the values in {@code updatedProject}.
     *
     * @param oldProjectId id of the project before the update took place
     * @param updatedProject the updated project data
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ObjectExistsException
     */
    public void updateProject(int oldProjectId, ProjectBean updatedProject) throws ConnectionException, DatabaseException, ConfigurationException, ObjectExistsException {
        DBUtil.updateBean(this, oldProjectId, DBProject.class, updatedProject);
    }
    
    /**
     * Creates the new project.
     *
     * @param project
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws DataException
     * @throws ConfigurationException
     * @throws ObjectExistsException
     */
    public void addProject(ProjectBean project) throws ConnectionException, DatabaseException, DataException, ConfigurationException, ObjectExistsException {
        DBUtil.addBean(this, new DBProject(poolName, project));
    }
    
    /**
     * Returns the objects linked to the project.
     *
     * @param projectId project id
     * @return beans representing the objects contained in the specified project,
     * an empty array if the project has no object
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */
    public CoreBean[] getObjsInProject(int projectId)
                throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        try
        {
            ArrayList projObjs = new ArrayList();
            ArrayList links    = new ArrayList();
            ProjectObjectLinkCache cache = getLinkCache();
            // With the link cache present and enabled, the database is not queried at all.
            // Otherwise the links are read from HBRProjObjLink for this project.
            if( (cache != null) && cache.isEnabled(poolName) )
            {
                cache.getLinksByProject(projectId, links);
            }
            else
            {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();
                    ResultSet rs = repo.select(stmt, "HBRProjObjLink",
                            DBProjectObjectLink.Columns,
                            this.getIdFilter("ProjectID", projectId));
                    while(rs.next())
                    {
                        DBProjectObjectLink link = new DBProjectObjectLink(poolName);
                        // readDB reads the link fields starting at result set column 1, since JDBC
                        // columns are 1-based.
                        link.readDB(rs, 1);
                        links.add(link);
                    }
                }
                finally {
                    // Releasing in finally returns the connection even when a row read fails. All
                    // rows are read before the release because the result set depends on the open
                    // statement.
                    releaseConnection(stmt, conn);
                }
            }
            // Only links of the five types below produce a bean. Links of any other type are
            // ignored, and a link whose object lookup returns null is dropped.
            for(Iterator it=links.iterator(); it.hasNext();)
            {
                DBProjectObjectLink link = (DBProjectObjectLink)it.next();
                if( link.getObjectTypeID() == RepoObjTypes.Rules )
                {
                    DBRules dbRules = new DBRules(poolName);
                    CoreBean bean = dbRules.getRepoObj(link.getObjectID());
                    if( bean != null )
                    {
                        projObjs.add(bean);
                    }
                }
                else
                if( link.getObjectTypeID() == RepoObjTypes.Sequences )
                {
                    DBSequences dbSequences = new DBSequences(poolName);
                    CoreBean bean = dbSequences.getRepoObj(link.getObjectID());
                    if( bean != null )
                    {
                        projObjs.add(bean);
                    }
                }
                else
                if( link.getObjectTypeID() == RepoObjTypes.Macros )
                {
                    DBMacros dbMacros = new DBMacros(poolName);
                    CoreBean bean = dbMacros.getRepoObj(link.getObjectID());
                    if( bean != null )
                    {
                        projObjs.add(bean);
                    }
                }
                else
                if( link.getObjectTypeID() == RepoObjTypes.Projects )
                {
                    // A project can contain another project. A separate DBProjects is built for
                    // the lookup of each such link.
                    DBProjects dbProjects = new DBProjects(poolName);
                    CoreBean bean = dbProjects.getRepoObj(link.getObjectID());
                    if( bean != null )
                    {
                        projObjs.add(bean);
                    }
                }
                else
                if( link.getObjectTypeID() == RepoObjTypes.Variables )
                {
                    DBVariables dbVariables = new DBVariables(poolName);
                    CoreBean bean = dbVariables.getRepoObj(link.getObjectID());
                    if( bean != null )
                    {
                        projObjs.add(bean);
                    }
                }
            }
            
            // Collections.sort needs the beans to be mutually Comparable, otherwise it throws
            // ClassCastException. An empty list sorts to an empty array.
            Collections.sort(projObjs);
            return (CoreBean[])projObjs.toArray(new CoreBean[0]);
        }
        catch( SQLException e )
        {
            // An SQLException is rethrown as DatabaseException DB035 carrying repo's last SQL
            // text.
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
     * For a given objectId and objectTypeId, looks up its project links and
     * returns the bean of the project of each link
     * @param objectId object id
     * @param objectTypeId object type id
     * @return one bean per project link of the given object,
     * an empty array if the object doesn't belong to any project
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     * @throws DataException
     */
    public CoreBean[] getProjectsForObj(int objectId, int objectTypeId)
                throws ConnectionException, DatabaseException, ConfigurationException, DataException
    {
        logger.entering();
        try
        {
            ArrayList projects = new ArrayList();
            ArrayList links    = new ArrayList();
            ProjectObjectLinkCache cache = getLinkCache();
            if( (cache != null) && cache.isEnabled(poolName) )
            {
                cache.getLinks(objectId, objectTypeId, links);
            }
            else
            {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
              
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();
                    ResultSet rs = repo.select(stmt, "HBRProjObjLink",
                            DBProjectObjectLink.Columns,
                            this.getIdFilter(this.getIdFilter("ObjectID", objectId),
                                        "ObjectTypeID", objectTypeId));
                    while(rs.next())
                    {
                        DBProjectObjectLink link = new DBProjectObjectLink(poolName);
                        link.readDB(rs, 1);
                        links.add(link);
                    }
                }
                finally {
                    releaseConnection(stmt, conn);
                }
            }
            for(Iterator it=links.iterator(); it.hasNext();)
            {
                DBProjectObjectLink link = (DBProjectObjectLink)it.next();
                projects.add(getRepoObj(link.getProjectID()));
            }
            projects.removeAll(Collections.singleton(null));
            Collections.sort(projects);
            return (CoreBean[])projects.toArray(new CoreBean[0]);
        }
        catch( SQLException e )
        {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    /**
     * Adds objects to the specified project.
     * The repository structure lock is not acquired before performing the
     * operations involved by this method.
     *
     * @param projectId
     * @param beans beans to be added to the project
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */
    public void addToProject(int projectId, CoreBean[] beans)
            throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        try
        {
            Connection connection = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement stmt = null;
            try
            {
                stmt = repo.prepareInsert(connection, "HBRProjObjLink",
                      DBProjectObjectLink.Columns);
                // beans must not be null. An empty array prepares and closes the statement without
                // writing a row.
                for ( int i = 0; i < beans.length; i++)
                {
                    DBProjectObjectLink link =
                        new DBProjectObjectLink(poolName, projectId, beans[i].getId(),
                                                RepoObjTypes.getRepositoryType(beans[i].getObjectType()) );
                    // The same prepared insert is reused for every bean, binding the link from
                    // parameter index 1.
                    link.updateDB(stmt, 1);
          
                    // Save to cache
                    ProjectObjectLinkCache cache = getLinkCache();
                    if( (cache != null) && cache.isEnabled(poolName) )
                    {
                        // The cache is updated right after each row is written. If a later insert
                        // fails, the links already written stay in both the database and the
                        // cache.
                        cache.linkAdded(link);
                    }
                }
            }
            finally
            {
                // The statement and the connection are closed in finally whether or not the
                // inserts succeed.
                if (stmt != null) stmt.close();
                connMgr.closeConnection(connection);
            }
        }
        catch( SQLException e )
        {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
      
    /**
     * Adds an object to the specified project.
     * The repository structure lock is not acquired before performing the
     * operations involved by this method.
     *
     * @param projectId
     * @param bean bean to be added to the project
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */
    public void addToProject(int projectId, CoreBean bean)
            throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        try
        {
            Connection connection = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement stmt = null;
            try
            {
                stmt = repo.prepareInsert(connection, "HBRProjObjLink",
                      DBProjectObjectLink.Columns);
                DBProjectObjectLink link =
                    new DBProjectObjectLink(poolName, projectId, bean.getId(),
                                            RepoObjTypes.getRepositoryType(bean.getObjectType()) );
                link.updateDB(stmt, 1);
          
                // Save to cache
                ProjectObjectLinkCache cache = getLinkCache();
                if( (cache != null) && cache.isEnabled(poolName) )
                {
                    // The cache learns about the link only after updateDB returns. A failed insert
                    // leaves the cache unchanged.
                    cache.linkAdded(link);
                }
            }
            finally
            {
                if (stmt != null) stmt.close();
                connMgr.closeConnection(connection);
            }
        }
        catch( SQLException e )
        {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
     * Adds an object to the specified project.
     * The repository structure lock is not acquired before performing the
     * operations involved by this method.
     *
     * @param projectId
     * @param objectId
     * @param objectTypeId
     * @throws ConnectionException
     * @throws DatabaseException
     * @throws ConfigurationException
     */
    public void addToProject(int projectId, int objectId, int objectTypeId)
            throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        Connection connection = connMgr.getFreeConnectionFromPool(poolName);
        PreparedStatement stmt = null;
        try
        {
            try
            {
                stmt = repo.prepareInsert(connection, "HBRProjObjLink",
                      DBProjectObjectLink.Columns);
                DBProjectObjectLink link =
                    new DBProjectObjectLink(poolName, projectId, objectId,
                                            RepoObjTypes.getRepositoryType(objectTypeId));
                link.updateDB(stmt, 1);
          
                // Save to cache
                ProjectObjectLinkCache cache = getLinkCache();
                if( (cache != null) && cache.isEnabled(poolName) )
                {
                    cache.linkAdded(link);
                }
            }
            finally
            {
                if (stmt != null) stmt.close();
                connMgr.closeConnection(connection);
            }
        }
        catch( SQLException e )
        {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
     * Removes an object given by the objectId and objectTypeId
     * from the specified project
     *
     * @param projectId
     * @param objectId
     * @param objectTypeId
     * @throws ConnectionException
     * @throws DatabaseException
     */
    public void deleteFromProject(int projectId, int objectId, int objectTypeId)
                throws ConnectionException, DatabaseException
    {
        logger.entering();
        try
        {
            Sql clause = new Sql(200);
            clause.append(" where ");
            clause.appendEqual("ProjectID", projectId);
            clause.append(" and ");
            clause.appendEqual("ObjectID", objectId);
            clause.append(" and ");
            clause.appendEqual("ObjectTypeID", objectTypeId);
            Connection connection = connMgr.getFreeConnectionFromPool(poolName);
            try
            {
                int result = repo.delete(connection,
                            "HBRProjObjLink",
                            clause);
                // As in the other deletes, the cache changes only when rows were actually deleted.
                if( result != 0 )
                {
                    // Update the cache
                    ProjectObjectLinkCache cache = getLinkCache();
                    if( (cache != null) && cache.isEnabled(poolName) )
                    {
                        cache.linkDeleted(projectId, objectId, objectTypeId);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(connection);
            }
        }
        catch(Exception e) {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally {
            logger.exiting();
        }
    }
    
    /**
     * Removes the objects in the given list from the specified project.
     * A null or empty list removes all the objects of the project.
     * @param projectId project id
     * @param beans the beans to be removed.
     * @throws ConnectionException
     * @throws DatabaseException
     */
    public void deleteFromProject(int projectId, CoreBean[] beans)
                throws ConnectionException, DatabaseException
    {
        logger.entering();
        try
        {
            Sql clause = new Sql(200);
            clause.append(" where ");
            clause.appendEqual("ProjectID", projectId);
          
            // A null or empty array leaves only the ProjectID condition, so every link of the
            // project is deleted, the same as deleteAllFromProject.
            if(beans != null && beans.length > 0)
            {
                clause.append(" and ");
                // The outer parentheses keep the whole OR chain under the ProjectID condition. SQL
                // binds AND tighter than OR, so without them a matching pair in any other project
                // would be deleted too. Two beans give a clause of the form " where ProjectID=5
                // and ((ObjectID=7 and ObjectTypeID=2) or (ObjectID=9 and ObjectTypeID=3))".
                clause.append('(');
                for( int i=0; i < beans.length; i++)
                {
                    clause.append('(');
                    clause.appendEqual("ObjectID", beans[i].getId());
                    clause.append(" and ");
                    clause.appendEqual("ObjectTypeID", beans[i].getObjectType());
                    clause.append(')');
                    
                    // The separator goes only between groups, so n beans produce n-1 " or " joins
                    // and no trailing one.
                    if(i < beans.length - 1)
                    {
                        clause.append(" or ");
                    }
                }
                clause.append(')');
            }
            Connection connection = connMgr.getFreeConnectionFromPool(poolName);
            try
            {
                int result = repo.delete(connection,
                            "HBRProjObjLink",
                            clause);
                // The cache is left untouched when the delete reports zero.
                if( result != 0 )
                {
                    // Update the cache
                    ProjectObjectLinkCache cache = getLinkCache();
                    if( (cache != null) && cache.isEnabled(poolName) )
                    {
                        // This mirrors the clause built above. With no beans the whole project was
                        // cleared, so the cache drops every link of the project at once.
                        if(beans == null || beans.length == 0)
                        {
                            // All links of the project were removed
                            cache.linkDeleted(projectId);
                        }
                        else
                        {
                            // When result is non-zero, every requested pair is removed from the
                            // cache; the code does not check which pairs actually matched a row.
                            for( int i=0; i < beans.length; i++)
                            {
                                cache.linkDeleted(projectId, beans[i].getId(), beans[i].getObjectType());
                            }
                        }
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(connection);
            }
        }
        catch(Exception e) {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally {
            logger.exiting();
        }
    }

    /**
     * Removes all links for an object given by the objectId and objectTypeId
     * @param objectId object id
     * @param objectTypeId object type id
     * @throws DatabaseException
     * @throws ConnectionException
     */
    public void deleteFromProject(int objectId, int objectTypeId)
                    throws DatabaseException, ConnectionException
    {
        logger.entering();
        try
        {
            Sql clause = new Sql(200);
            clause.append(" where ");
            clause.appendEqual("ObjectID", objectId);
            clause.append(" and ");
            clause.appendEqual("ObjectTypeID", objectTypeId);
            Connection connection = connMgr.getFreeConnectionFromPool(poolName);
            try
            {
                int result = repo.delete(connection,
                        "HBRProjObjLink",
                        clause);
                if( result != 0 )
                {
                    // Update the cache
                    ProjectObjectLinkCache cache = getLinkCache();
                    if( (cache != null) && cache.isEnabled(poolName) )
                    {
                        // The object's links in every project are dropped from the cache, matching
                        // the clause, which has no ProjectID condition.
                        cache.linkDeleted(objectId, objectTypeId);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(connection);
            }
        }
        catch(Exception e)
        {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                              ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
      * Removes all the objects from the specified project
      *
      * @param projectId
      * @throws ConnectionException
      * @throws DatabaseException
      */
    public void deleteAllFromProject(int projectId)
                throws ConnectionException, DatabaseException
    {
        logger.entering();
        try
        {
            Sql clause = new Sql(200);
            clause.append(" where ");
            clause.appendEqual("ProjectID", projectId);
            Connection connection = connMgr.getFreeConnectionFromPool(poolName);
            try
            {
                int result = repo.delete(connection,
                    "HBRProjObjLink",
                    clause);
                if( result != 0 )
                {
                    // Update the cache
                    ProjectObjectLinkCache cache = getLinkCache();
                    if( (cache != null) && cache.isEnabled(poolName) )
                    {
                        // Every cached link of the project is removed, matching the ProjectID-only
                        // clause.
                        cache.linkDeleted(projectId);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(connection);
            }
        }
        catch(Exception e) {
            throw new DatabaseException("DB035", repo.getLastSql(),
                                          ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally {
            logger.exiting();
        }
    }
    
    /**
     * Deletes the specified project and drops its links from the cache
     *
     * @param projectId
     * @throws DatabaseException
     * @throws ConnectionException
     */
    public void deleteProject(int projectId)
            throws ConnectionException, DatabaseException
    {
        logger.entering();
        try
        {
            // The cache is updated only after deleteBean returns. If deleteBean throws, the cached
            // links stay as they were.
            DBUtil.deleteBean(this, projectId);
            
            // Update the cache
            ProjectObjectLinkCache cache = getLinkCache();
            if( (cache != null) && cache.isEnabled(poolName) )
            {
                cache.linkDeleted(projectId);
            }
        }
        finally
        {
            logger.exiting();
        }
    }
    
    /**
      * Closes (checks in) a previously opened project.
      * @param projectId id of the project being closed
      * @throws ConnectionException
      * @throws DatabaseException
      * @throws DataException
      * @throws ConfigurationException
      */
    public void closeProject(int projectId)
            throws DatabaseException, DataException, ConnectionException, ConfigurationException
    {
        logger.entering(); 
        try {
            // The link cache is told about the project only after closeBean succeeds.
            DBUtil.closeBean(this, projectId);

            // Send the info to the cache
            ProjectObjectLinkCache cache = getLinkCache();
            if( (cache != null) && cache.isEnabled(poolName) )
            {
                cache.linkUpdated(projectId);
            }
        } finally {
            logger.exiting();
        }

    }

    /**
     * Returns a {@link CoreBean} given an id.
     */
    public CoreBean getRepoObj(int projectId) throws ConnectionException,
    		ConfigurationException, DataException, DatabaseException
    {
    	return DBUtil.getRepoObj(this, projectId);
    }
    
    /**
     * Returns a {@link CoreBean} given an id and a database connection.
     */
    public CoreBean getRepoObj(int projectId, Connection conn)
    		throws ConnectionException, ConfigurationException, DataException, DatabaseException
    {
    	return DBUtil.getRepoObj(this, projectId, conn);
    }
    
    /**
     * Returns a {@link CoreBean} given a name.
     */
    public CoreBean getRepoObj(String projectName) throws ConnectionException,
    		ConfigurationException, DataException, DatabaseException
    {
    	return DBUtil.getRepoObj(this, projectName);
    }
    
    /**
     * Locks a {@link CoreBean} given an id.
     */
    public void lockRepoObj(int projectId) throws ConnectionException,
    		DatabaseException, ConfigurationException, DataException
    {
    	DBUtil.lockBeanObj(this, projectId);
    }
    
    /**
     * Returns all projects containing the given project.
     */
    public CoreBean[] findUsages(int objectId) throws ConnectionException, DatabaseException,
        ConfigurationException, DataException
    {
        logger.entering();
        try
        {
            ArrayList projects  = new ArrayList();
            // Usages are always searched with the Projects type id, so this finds only projects
            // that contain the given project.
            int objectTypeId = RepoObjTypes.Projects.getID();
            ProjectObjectLinkCache cache = getLinkCache();
            if( (cache != null) && cache.isEnabled(poolName) )
            {   
                // The links come back as the return value here instead of filling a caller's list.
                ArrayList links = cache.getLinks(objectId, objectTypeId, null);
                for( int i=0; i < links.size(); i++ )
                {
                    DBProjectObjectLink link = (DBProjectObjectLink)links.get(i);
                    
                    // The containing project is taken from link.getProjectID() and looked up in
                    // the project beans cache. Links whose project is not in that cache are
                    // skipped.
                    CoreBean project = getBeansCache().getBeanById(link.getProjectID());
                    if( project != null )
                    {
                        projects.add(project);
                    }
                }
            }
            else
            {
                Connection connection = connMgr.getFreeConnectionFromPool(poolName);
                Statement stmt = null;
                try {
                stmt = connection.createStatement(); 
                ResultSet rs = repo.select(stmt, "HBRProjObjLink",
                		DBProjectObjectLink.Columns,
                        this.getIdFilter(this.getIdFilter("ObjectID", objectId),
                                         "ObjectTypeID", objectTypeId));
            
                    while (rs.next())
                    {  
                        // The first selected column is read as the id of the containing project,
                        // which relies on DBProjectObjectLink.Columns listing ProjectID first. The
                        // lookup is given the connection the open result set belongs to.
                        CoreBean eachProject = (new DBProjects(poolName)).getRepoObj(rs.getInt(1),
                                                        rs.getStatement().getConnection());
                        projects.add(eachProject); 
                    }
                }
                finally {
                    releaseConnection(stmt, connection);
                }
            }
           
            // Unlike getObjsInProject, this result is not sorted. In the database branch, beans
            // are added without a null check.
            return (CoreBean[])projects.toArray(new CoreBean[0]);
        }
        catch( SQLException e )
        {
            throw new DatabaseException("DB035", repo.getLastSql(),  ExceptionSeverity.WARNING, e, logger.getLogger());
        }
        finally
        {
            logger.exiting();
        }
    }
    
    // ***************************************************************************
    //  Abstract methods
    // ***************************************************************************
    @Override
    public String getTableName() {
        // Project rows live in HBRProjects, while project membership is kept separately in
        // HBRProjObjLink.
        return "HBRProjects";
    }

    @Override
    public Object[] getTableColumns() {
    	return DBProject.Columns;
    }

	@Override
	public Object[] getUpdateColumns() {
		return DBProject.UpdateColumns;
	}

    @Override
    public String getProcName() { 
        return "AddProject";  
    }

    @Override
    public RepoObjTypes getRepositoryObjectType() {
        // This object type identifies projects. findUsages uses the same type's id to find nested
        // projects.
        return RepoObjTypes.Projects;
    }

    // ***************************************************************************
    //  Helper methods
    // ***************************************************************************
    /**
     * Returns the HBRProjects cache
     * @return HBRProjects cache
     */
    private ProjectBeansCache getBeansCache()
    {
        // The beans cache is the default cache and is cast without a key.
        return (ProjectBeansCache)getCache();
    }
    
    /**
     * Returns the HBRProjObjLink cache
     * @return HBRProjObjLink cache
     */
    private ProjectObjectLinkCache getLinkCache()
    {
        // The link cache is looked up by the name of the table it mirrors.
        return (ProjectObjectLinkCache)getCache("HBRProjObjLink");
    }
}
