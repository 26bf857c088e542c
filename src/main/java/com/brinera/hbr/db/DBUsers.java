/*
 * Converts users from the security provider held in securityApi into UserBean objects, works out a
 * user's role and groups, and reads and writes HBRProjUserLink rows that link a user id to project
 * ids. A static admin user is built once when the class loads. It is appended to user lists and
 * given the admin role and groups without asking the provider. Provider lookups catch their
 * exceptions and return null or empty results. Table operations take a pooled connection, close it
 * in finally and turn failures into DatabaseException. When the pool's ProjectUserLinkCache is
 * enabled, project lookups read from it, and inserts and deletes keep it in step with the table.
 */
package com.brinera.hbr.db;

import com.brinera.css.common.CSSNodeIF;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.RoleBean;
import com.brinera.hbr.beans.SecurityCoreBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.cache.impl.ProjectUserLinkCache;
import com.brinera.hbr.common.ConfigurationManager;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.SessionManager;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Provides data access to users.
 */

public class DBUsers extends DBTable
{
    private static final String CLASS_NAME = DBUsers.class.getName();

    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /**
     * Static map from user id to role, shared by all instances; within this class only the static
     * block below fills it, with the admin id mapped to DBRoles.adminRole.
     */
    private static Hashtable userRoleLink = new Hashtable();

    /**
     * Static map from user id to group, shared by all instances; the static block maps the admin
     * id to DBGroups.adminGroup.
     */
    private static Hashtable userGroupLink = new Hashtable();

    /**
     * Public static array of length one; the static block stores adminUser in its only slot.
     */
    public static UserBean[] users = new UserBean[1];

    public static com.brinera.hbr.beans.UserBean adminUser = new com.brinera.hbr.beans.UserBean();
    /**
     * Runs once when the class loads, so adminUser is complete before any constructor or method
     * runs; it reads static fields of DBRoles and DBGroups, which makes those classes load first.
     */
    static
    {
        adminUser.setId("admin");
        adminUser.setName("admin");
        adminUser.setDescription("Administrator");
        adminUser.setDisplayName("admin" + ConfigurationManager.easInternalUserName);
        users[0] = adminUser;

        userRoleLink.put(adminUser.getId(), DBRoles.adminRole);
        userGroupLink.put(adminUser.getId(), DBGroups.adminGroup);
    }

    /**
     * Passing null makes the other constructor choose the default pool.
     */
    public DBUsers() throws ConfigurationException, DatabaseException, ConnectionException
    {
        this(null);
    }

    public DBUsers(String poolName) throws ConfigurationException, DatabaseException, ConnectionException
    {
        // The conditional writes the default pool name back into the poolName parameter inside the
        // super call, so the cache lookup at the end of the constructor uses the resolved name and
        // not null.
        super(poolName==null?(poolName=ConfigurationManager.getDefaultPoolName()):poolName);
        // In offline mode initCSS is skipped and securityApi may stay unset; getRolesForUser tests
        // it for null for that case.
        if (!ConfigurationManager.isOffline()) this.initCSS(); // determine/init provider
        addCache(ProjectUserLinkCache.getCache(poolName));
    }

    /**
     * Asks the provider for the users of every application id in the current session and converts
     * them with getUsers(CSSNodeIF[]), so the array always ends with adminUser.
     */
    public com.brinera.hbr.beans.SecurityCoreBean[] getUsers(FilterBean filter) throws ConfigurationException, ConnectionException, DatabaseException
    {
        String[] userNodes = null;
        String[] appIds = null;
        SessionManager sMgr = SessionManager.getInstance();
        appIds = sMgr.getAppIds();
        return getUsers(securityApi.getUsers(getPrincipal(), appIds));
    }

    /**
     * Looks a user up by login name; any exception from the provider is logged and the method then
     * returns null.
     */
    public UserBean getUserByName(String userName)
    {
        final String methodName = "getUserByName()";
        logger.entering(CLASS_NAME, methodName);

        CSSUserIF cssUser = null;
            UserBean node = null;
            try
            {
                cssUser = securityApi.getUserByName(userName);
                if (cssUser != null)
                {       
                    node = getUser(cssUser);
                }
            }
            catch (Exception e)
            {
                logger.logStackTrace(e);
                /* Log only; a null user is returned */
            }
        // The returned bean is built here from cssUser, so a lookup that threw or found nothing
        // gives null.
        UserBean userBean = getUser(cssUser);
        logger.exiting(CLASS_NAME, methodName);
        return userBean;
    }


    public UserBean getUser(String userId)
    {
        final String methodName = "getUser()";
        logger.entering(CLASS_NAME, methodName);
        UserBean node = null;
        CSSUserIF cssUser = null;
            // Matching is case-insensitive, so "Admin" or "ADMIN" also return the shared static
            // adminUser without calling the provider; a null userId throws NullPointerException at
            // this call.
            if( userId.equalsIgnoreCase("admin"))
                node = adminUser;
            else
            {
                try
                {
                    cssUser = securityApi.getUserByIdentity(userId);
                }
                catch (Exception e)
                {
                    // The failure goes to standard error rather than the logger; cssUser stays
                    // null, so the method returns null.
                    System.err.println("Could not get user by id: " + userId);
                }
                node = getUser(cssUser);
            }
        logger.exiting(CLASS_NAME, methodName);
        return node;

    }

    //////////////////////// CSS Related Code ///////////////////////////

    public UserBean[] getUsers(CSSNodeIF[] nodes)
    {
        UserBean userBeans[] = null;

        // The result has one slot more than nodes, with adminUser last: three nodes give four
        // entries, indexes 0 to 2 from the nodes and 3 for admin. A null node gives a null entry,
        // and a null array gives just adminUser.
        if (nodes != null)
        {
            userBeans = new UserBean[nodes.length + 1];
            for (int i = 0; i < nodes.length; i++)
            {
                userBeans[i] = getUser(nodes[i]);

            }
            userBeans[userBeans.length - 1] = adminUser;
        }
        else /* else construct a default one */
        {
            userBeans = new UserBean[1];
            userBeans[0] = adminUser;
        }
        return userBeans;
    }

    /**
     * A generic node supplies only name, identity and description, so token and email address stay
     * unset; getUser(CSSUserIF) fills those too.
     */
    public UserBean getUser(CSSNodeIF node)
    {
        UserBean user = null;
        if (node != null)
        {
            user = new UserBean();
            user.setName(node.getName());
            user.setId(node.getIdentity());
            user.setDescription(node.getDescription());
        }

        return user;
    }

    public UserBean getUser(CSSUserIF cssUser)
    {
        UserBean user = null;
        if (cssUser != null)
        {
            user = new UserBean();
            user.setName(cssUser.getLoginName());
            user.setId(cssUser.getIdentity());
            user.setToken(cssUser.getToken());
            user.setDescription( cssUser.getDescription() );
            // Only the first address is kept; a null or empty array leaves the email address
            // unset.
            String[] mail = cssUser.getEmailAddress();
            if (mail != null && mail.length > 0)
                user.setEmailAddress(mail[0]);
        }

        return user;
    }

    /**
     * Returns the provider's own user object, or null when it is not found or the lookup threw;
     * the failure is printed to standard error.
     */
    public CSSUserIF getCSSUser(String userId)
    {
        final String methodName = "getUser()";
        logger.entering(CLASS_NAME, methodName);
        CSSUserIF user = null;
        try
        {
            user = securityApi.getUserByIdentity(userId);
        }
        catch (Exception e)
        {
            System.err.println("Can not get the CSS user by id :" + userId);
        }
        logger.exiting(CLASS_NAME, methodName);
        return user;
    }

    public RoleBean[] getRolesForUser(String user)
    {
        logger.entering();
        RoleBean[] roles = null;
        RoleBean role = null;

        // 1. Get the roles by this user
        if (user.equalsIgnoreCase("admin") || Boolean.getBoolean("HBR_LOCAL_SERVER"))
        {
            // The admin id in any case, or the HBR_LOCAL_SERVER system property set to "true"
            // (Boolean.getBoolean reads a system property), gives the admin role without any
            // provider call.
            role = DBRoles.adminRole;
        } else if (securityApi != null) // offline no security provider is set up: no roles
        {
            String [] apps = null;
            // The session's application ids must not be null, because the loop reads their length.
            apps = SessionManager.getInstance().getAppIds();
            List roleList = new ArrayList();

            // Role names from every application are put into one flat list and duplicates are
            // kept; an application whose lookup returns null adds nothing.
            for( int i=0; i < apps.length; i++ )
            {
                String[] rolesNames = securityApi.getUserRoles(user, getPrincipal(), apps[i]);
                if( rolesNames == null )
                    continue;

                for( int j =0; j < rolesNames.length; j++ )
                {
                    roleList.add( rolesNames[j] );
                }
            }

            String[] finalRoles = (String[])roleList.toArray( new String[ roleList.size()] );

            // All collected names go to DBRoles.getRole together, and the single RoleBean it
            // returns becomes the result.
            role = DBRoles.getRole( finalRoles );

        }

        // With no role the method returns null, not an empty array; otherwise the array holds
        // exactly one role.
        if (role != null)
        {
            // Construct the RoleBean from the roles array
            roles = new RoleBean[1];
            if (role != null) roles[0] = role;
        }
        logger.exiting();
        return roles;
    }
    
    public RoleBean[] getRolesForUser( CSSUserIF user)
    {
        logger.entering();
        RoleBean[] roleBeans = null;
        if (user != null)
        {
           // Delegates with the identity, so the admin check compares the identity and not the
           // login name.
           roleBeans = getRolesForUser(user.getIdentity());
        }
        logger.exiting();
        return roleBeans;
    }
    
    public GroupBean[] getGroupsForUser( String user )
    {
        logger.entering();
        // A null user gives null, while a user with no groups gives an empty array.
        if( user == null )
            return null;

        // 1. Get the groups by this user
        Set groupSet = new HashSet();
        
        GroupBean[] groups = new GroupBean[0];
           
        if ( user.equalsIgnoreCase("admin") )
        {
            // The admin receives DBGroups.groups itself, the shared static array, so changing its
            // elements changes it for every caller.
            groups = com.brinera.hbr.db.DBGroups.groups;  
        } 
        else 
        {
           SessionManager sMgr = null;
           String[] appIds = null;
           sMgr = SessionManager.getInstance();
           appIds = sMgr.getAppIds();
           String[] groupIds = null;
           try{
            // Errors from the provider are logged only at debug level and leave groupIds null, and
            // then the result is an empty array.
            groupIds = securityApi.getGroupsForUser(user, getPrincipal());
           } catch(Exception e)
           { 
               logger.debug(e.getLocalizedMessage());
           }

           Hashtable htGroup = new Hashtable();
           GroupBean tempBean = null;
           DBGroups dbGroups = null;
           try {
               // The DBGroups instance is used only on the HBR_MODE == 2 path; if building it
               // fails, that path resolves no ids.
               dbGroups = new DBGroups();
           } catch (Exception e) {
               logger.logStackTrace(e);
           }
           if( groupIds != null && groupIds.length > 0 )
           {
             // Outside mode 2, one provider call returns the details of all listed ids as a
             // hashtable keyed by group id, and each id is then looked up in it; in mode 2 each id
             // is loaded one by one through dbGroups.getGroup.
             if( ConfigurationManager.HBR_MODE != 2 )
                htGroup = securityApi.getGroupsHashForUser(getPrincipal(), appIds, groupIds );
             for( int i=0; i < groupIds.length; i ++ )
             {
               if( ConfigurationManager.HBR_MODE != 2 )
               {
                   CSSNodeIF cssNode = (CSSNodeIF)htGroup.get( groupIds[i]);
                   if( cssNode!=null )
                     tempBean = DBGroups.getGroup( cssNode );
               }
               else if( dbGroups != null )
               {
                   try {
                    tempBean = dbGroups.getGroup( groupIds[i]);
                   } catch(Exception e)
                   {
                    logger.logStackTrace(e);
                   }
               }
               // Beans are gathered in a HashSet, so the order of the returned array need not
               // follow the order of groupIds.
               if( tempBean != null )
                   groupSet.add( tempBean );
             }
             
           }
          if(groupSet!=null && !groupSet.isEmpty())
             groups = (GroupBean[]) groupSet.toArray(new GroupBean[0]);
        }
        logger.exiting();
        return groups;
    }
    
    public GroupBean[] getGroups( String[] groupIds )
    {
        Vector vc = new Vector();
        GroupBean groupBean = null;
        SessionManager sMgr = null;
        String[] appIds = null;
        sMgr = SessionManager.getInstance();
        appIds = sMgr.getAppIds();
        // This provider call is outside the try block, so its exceptions reach the caller; only
        // failures while the beans are built are caught.
        CSSNodeIF[] groups = securityApi.getGroups(getPrincipal(),appIds );
       
        try {
            // Null entries from the provider, and groups whose id was not asked for, are skipped.
            // If building a bean throws, the beans built so far are still returned.
            if ( groups != null && groups.length > 0 )
            {
                for ( int i = 0; i < groups.length; i++ )
                {
                    CSSNodeIF groupNode = null;
                    groupBean = null;
                    groupNode = groups[i];
                    // A group is kept only if its identity equals one of the requested ids
                    // exactly. The list view is rebuilt for each provider group, so n groups and m
                    // ids take up to n times m comparisons.
                    if ( groupNode != null && Arrays.asList( groupIds ).contains( groupNode.getIdentity() ) )
                    {
                        groupBean = new GroupBean();
                        groupBean.setName( groupNode.getName() );
                        groupBean.setId( groupNode.getIdentity() );
                        groupBean.setDescription( groupNode.getDescription() );
                        vc.add( groupBean );
                    }
                }
            }
         }
        catch (Exception i_e)
        {
            logger.warning( "CORE303", new String[] { i_e.getLocalizedMessage() } );
            logger.logStackTrace( i_e );
        }
        return (GroupBean[]) vc.toArray(new GroupBean[0]);

    }
    
    /**
     * Turns every group from getAllGroups into a bean, not only those of the session's
     * applications, and skips null entries; on an exception it logs warning CORE303 and returns
     * the beans built so far.
     */
    public GroupBean[] getGroups( FilterBean filter )
    {
        Vector vc = new Vector();
        GroupBean groupBean = null;
        SessionManager sMgr = null;
        String[] appIds = null;
        sMgr = SessionManager.getInstance();
        appIds = sMgr.getAppIds();
        
        // The provider call is outside the try, so its exceptions reach the caller.
        CSSNodeIF[] groups = securityApi.getAllGroups();
        try {
            if ( groups != null && groups.length > 0 )
            {
                for ( int i = 0; i < groups.length; i++ )
                {
                    CSSNodeIF groupNode = null;
                    groupBean = null;
                    groupNode = groups[i];
                    if ( groupNode != null )
                    {
                        groupBean = new GroupBean();
                        groupBean.setName( groupNode.getName() );
                        groupBean.setId( groupNode.getIdentity() );
                        groupBean.setDescription( groupNode.getDescription() );
                        vc.add( groupBean );
                    }
                }
            }
        }
        catch (Exception i_e)
        {
            logger.warning( "CORE303", new String[] { i_e.getLocalizedMessage() } );
            logger.logStackTrace( i_e );
        }

         return (GroupBean[]) vc.toArray(new GroupBean[0]);

    }

    public CoreBean[] getProjectsForUser(String userID) throws ConnectionException, DatabaseException, ConfigurationException, DataException, NotEditableException
    {
        logger.entering();
        ArrayList projectList = new ArrayList();
        ArrayList uplList = new ArrayList();
        try
        {
            ProjectUserLinkCache linkCache = getLinkCache(poolName);
            // With an enabled cache the links come from memory and the table is not read;
            // otherwise a select on HBRProjUserLink filtered by UserID fills the same list.
            if (linkCache != null && linkCache.isEnabled(poolName))
            {
                linkCache.getLinksByUser(userID, uplList);
            }
            else {
                Connection conn = connMgr.getFreeConnectionFromPool(poolName);
                Sql sql = new Sql(500);
                sql.append(" where ");
                sql.appendEqual("UserID", userID, false);

                Statement stmt = null;
                ResultSet rst = null;
                try {
                    stmt = conn.createStatement();
                    rst = repo.select(stmt, "HBRProjUserLink", DBProjectUserLink.Columns, sql);
                    // Each row becomes a DBProjectUserLink for this pool, read from the current
                    // position of the result set.
                    while (rst.next()) {
                        DBProjectUserLink uplBean = new DBProjectUserLink(poolName);
                        uplBean.readDB(rst, 1);
                        uplList.add(uplBean);
                    }
                }
                finally {
                    // Closing the statement also closes its ResultSet under JDBC, and the
                    // connection goes back to the pool even when the read fails.
                    if (stmt != null) stmt.close();
                    connMgr.closeConnection(conn);
                }
            }
            // Each link creates a new DBProjects and does its own getRepoObj lookup, so n links
            // mean n project reads; whatever getRepoObj returns, null included, is added.
            for (Iterator ite = uplList.iterator(); ite.hasNext();) {
                DBProjectUserLink next = (DBProjectUserLink) ite.next();
                DBProjects projDB = new DBProjects(poolName);
                CoreBean projBean = projDB.getRepoObj(next.getProjectID());
                projectList.add(projBean);
            }
        } catch (SQLException ex) {
            // Only SQLException is turned into DatabaseException DB035 with the last SQL text; the
            // other declared exceptions reach the caller unchanged.
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", ex);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
        }

        logger.exiting();
        return (CoreBean[]) projectList.toArray(new CoreBean[0]);
    }

    /**
     * A single prepared insert is reused for every project id; a null projIds throws
     * NullPointerException, and an empty one prepares the statement but writes no row.
     */
    public void addProjsToUser(String userID, int projIds[]) throws ConnectionException, DatabaseException, ConfigurationException
    {
        logger.entering();
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        PreparedStatement stmt = null;

        ProjectUserLinkCache linkCache = getLinkCache(poolName);
        boolean useCache = false;
        // Whether the cache is used is decided once, before any insert, and holds for the whole
        // loop.
        if (linkCache != null && linkCache.isEnabled(poolName)) useCache = true;
        try
        {
            try {
                stmt = repo.prepareInsert(conn, "HBRProjUserLink", DBProjectUserLink.Columns);
                for( int i = 0; i < projIds.length; i++ )
                {
                    DBProjectUserLink uplBean = new com.brinera.hbr.db.DBProjectUserLink(poolName, userID, projIds[i] );
                    uplBean.updateDB( stmt, 1 );
                    // The cache is updated right after each row is written, so if the third insert
                    // fails the cache already holds the first two links.
                    if( useCache ) linkCache.linkAdded(uplBean);
                }
            }
            finally {
                if (stmt != null) stmt.close();
                connMgr.closeConnection(conn);
            }
        }
        catch (SQLException ex) {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", ex);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
        }
        logger.exiting();
    }

    public void deleteProjsFromUser(String userID, int projIDs[]) throws ConnectionException, DatabaseException
    {
        logger.entering();
        Sql sql = new Sql(200);
        boolean addAnd = false;
        // A null userID or "0" leaves out the UserID condition, so the delete covers those
        // projects for every user; with no project ids either, no where clause is appended.
        if( userID != null && !userID.equals( "0" ))
        {
            sql.append(" where ");
            sql.appendEqual("UserID", userID, false);
            addAnd = true;
        }
        if( projIDs != null && projIDs.length > 0 )
        {
            if( addAnd )
                sql.append( " and " );
            else
                sql.append( " where " );
            // The project conditions are put in parentheses so that "or" does not bind to the
            // UserID condition: userID "u1" with ids 4 and 7 gives the UserID condition, then and,
            // then the two ProjectID conditions joined by or inside parentheses.
            sql.append('(');
            for( int i=0; i < projIDs.length; i++ )
            {
                sql.appendEqual("ProjectID", projIDs[i]);
                if( i < (projIDs.length-1) )
                    sql.append(" or ");
            }
            sql.append(')');
        }
        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        try
        {
            try {
                int result = repo.delete(conn, "HBRProjUserLink", sql );
                // The cache changes only when rows were deleted: with no project ids all links of
                // userID are dropped, otherwise each user and project pair is dropped.
                if( result != 0 ) {
                    ProjectUserLinkCache linkCache = getLinkCache(poolName);
                    if (linkCache != null && linkCache.isEnabled(poolName)) {
                        if (projIDs == null || projIDs.length == 0) {
                            linkCache.linkDeleted(userID);
                        } else {
                            for (int i = 0; i < projIDs.length; i++) {
                                linkCache.linkDeleted(userID, projIDs[i]);
                            }
                        }
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        }
        catch( Exception ex )
        {
            // This catch takes any exception, cache errors included, and always throws
            // DatabaseException DB035 with the last SQL text.
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", ex);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
        }
        logger.exiting();
    }

    /**
     * Removes every project link of one user; unlike deleteProjsFromUser, "0" gets no special
     * handling and always becomes a UserID condition.
     */
    public void deleteAllProjsFromUser(String userID) throws ConnectionException, DatabaseException
    {
        logger.entering();

        Sql sql = new Sql(200);
        sql.append(" where ");
        sql.appendEqual("UserID", userID, false);

        Connection conn = connMgr.getFreeConnectionFromPool(poolName);
        try {
            try {
                int result = repo.delete(conn, "HBRProjUserLink", sql );
                if( result != 0 )
                {
                    ProjectUserLinkCache linkCache = getLinkCache(poolName);
                    if (linkCache != null && linkCache.isEnabled(poolName)) {
                        // Only called when at least one row was deleted, so a user with no links
                        // leaves the cache untouched.
                        linkCache.linkDeleted(userID);
                    }
                }
            }
            finally
            {
                connMgr.closeConnection(conn);
            }
        }
        catch( Exception ex )
        {
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", ex);
            throw new DatabaseException("DB035", new Object[] { repo.getLastSql() }, ExceptionSeverity.WARNING, ex);
        }
        logger.exiting();
    }

    public void provisionUserWithRoles(String user, String[] roles, String application)
    {
        final String methodName = "provisionUserWithRoles()";
        logger.entering(CLASS_NAME, methodName);
        // A null or empty user skips the provider call without any error; otherwise the roles are
        // set for that application with null as the first argument.
        if ( user != null && user.length() > 0)
            securityApi.setRolesList(null, user, roles, application);
        logger.exiting(CLASS_NAME, methodName);
    }

    /**
     * @return HBRProjUserLink cache
     */
    public static ProjectUserLinkCache getLinkCache(String poolName)
    {
		// The cache is looked up per pool under the table name HBRProjUserLink; callers in this
		// class check the result for null and isEnabled before using it.
		return (ProjectUserLinkCache) getCache(poolName, "HBRProjUserLink");
    }

}
