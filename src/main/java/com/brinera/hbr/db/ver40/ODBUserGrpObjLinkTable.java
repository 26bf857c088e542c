/*
 * Reads the link table that ties a user or group to a repository object, location and task. Each
 * query method takes a pooled connection, builds a where clause in an Sql object, and selects the
 * link columns through repo.select. It turns each row into an ODBUserGrpObjLink via readDB
 * starting at column 1. It then closes the statement and returns the connection in a finally
 * block. getUsersForObject and getGroupsForObject resolve each linked ID into a bean, while the
 * other query methods return the link objects themselves. An SQLException is logged and rethrown
 * as a DatabaseException that carries the last SQL text.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.beans.GroupBean;
import com.brinera.hbr.beans.UserBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OUserObjAccessFilter;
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
import java.util.Vector;

/**
 * This class defines the relation of groups and users to repository objects at
 * table level.
 */
public class ODBUserGrpObjLinkTable extends DBTable {

   private static final String CLASS_NAME = ODBUserGrpObjLinkTable.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * Constructor
    * @param cmName
    * @throws ConfigurationException
    * @throws DatabaseException
    * @throws ConnectionException
    */
   public ODBUserGrpObjLinkTable(String cmName)
      throws ConfigurationException, DatabaseException, ConnectionException
   {
      super(cmName);
   }

   /**
    * @param objectID int
    * @param type RepoObjTypes
    * @throws ConnectionException
    * @throws DatabaseException
    * @throws ConfigurationException
    * @throws NotEditableException
    * @throws DataException
    * @return UserBean[]
    */
   public UserBean[] getUsersForObject(int objectID, RepoObjTypes type)
         throws ConnectionException, DatabaseException, ConfigurationException,
         NotEditableException, DataException
   {
      // Returns one UserBean per link row whose object ID and object type match and whose
      // user-group type is Users. The array follows the result set's row order, and an object with
      // no such links yields an empty array rather than null.
      logger.entering();
      // get a connection from the connection pool
      Connection conn = connMgr.getFreeConnectionFromPool(poolName);
      // The where clause has three equality conditions joined by " and ", so only rows matching
      // all of them come back.
      Sql sql = new Sql(500);
      sql.append(" where ");
      sql.appendEqual(ODBUserGrpObjLink.ObjectIDColumn, objectID);
      sql.append(" and ");
      sql.appendEqual(ODBUserGrpObjLink.ObjectTypeIDColumn, type.getID());
      sql.append(" and ");
      // This condition makes UserGroupID hold a user ID in every returned row, which is what lets
      // the loop pass it to ODBUsers.getUser.
      sql.appendEqual(ODBUserGrpObjLink.UserGroupTypeIDColumn, RepoObjTypes.Users.getID());

      // null object
      ODBUserGrpObjLink obj = null;
      Vector users = new Vector();
      try {
         // stmt starts as null so the finally block can skip close() if createStatement throws.
         // The connection is returned to the pool on every path, including exceptions raised
         // inside the loop.
         Statement stmt = null;
         try {
            stmt = conn.createStatement();
            ResultSet rs = repo.select(stmt, ODBUserGrpObjLink.tableName,
                                       ODBUserGrpObjLink.Columns, sql);
            while (rs.next()) {
               obj = new ODBUserGrpObjLink(poolName);
               obj.readDB(rs, 1);
               // Each row does a separate ODBUsers lookup while this statement's result set is
               // still open. Any exception from getUser propagates, but the finally block still
               // releases the statement and connection.
               users.addElement(new ODBUsers(poolName).getUser(obj.getUserGroupID()));
            }
         } finally {
            if (stmt != null) stmt.close();
            connMgr.closeConnection(conn);
         }
      } catch (SQLException e) {
         // Only SQLException is caught here; the other declared exceptions pass to the caller
         // unchanged. Both the log entry and the thrown DB035 exception carry repo.getLastSql(),
         // so the failing statement can be seen.
         logger.warningStackExit("DB035", new Object[]{repo.getLastSql()},
                         "COMM001", e);
         throw new DatabaseException("DB035",
            new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING, e);
      }
      logger.exiting();
      // Vector.toArray fills the pre-sized array and returns it. The cast is needed because the
      // Vector is raw.
      UserBean[] retArray = new UserBean[users.size()];
      return (UserBean[])users.toArray(retArray);
   }

   /**
    * @param objectID int
    * @param type RepoObjTypes
    * @throws ConnectionException
    * @throws DatabaseException
    * @throws ConfigurationException
    * @throws NotEditableException
    * @throws DataException
    * @return GroupBean[]
    */
   public GroupBean[] getGroupsForObject(int objectID, RepoObjTypes type)
         throws ConnectionException, DatabaseException, ConfigurationException,
         NotEditableException, DataException
   {
      // Mirrors getUsersForObject, but keeps only rows whose user-group type is Groups and
      // resolves each linked ID through ODBGroups.getGroup. The result is therefore an array of
      // GroupBean, one per matching link, and empty when there are none.
      logger.entering();
      // get a connection from the connection pool
      Connection conn = connMgr.getFreeConnectionFromPool(poolName);
      Sql sql = new Sql(500);
      sql.append(" where ");
      sql.appendEqual(ODBUserGrpObjLink.ObjectIDColumn, objectID);
      sql.append(" and ");
      sql.appendEqual(ODBUserGrpObjLink.ObjectTypeIDColumn, type.getID());
      sql.append(" and ");
      // Filtering on the Groups type keeps a user whose numeric ID equals a group ID from showing
      // up as a group.
      sql.appendEqual(ODBUserGrpObjLink.UserGroupTypeIDColumn, RepoObjTypes.Groups.getID());

      // null object
      ODBUserGrpObjLink obj = null;
      Vector groups = new Vector();
      try {
         Statement stmt = null;
         try {
            stmt = conn.createStatement();
            ResultSet rs = repo.select(stmt, ODBUserGrpObjLink.tableName,
                                       ODBUserGrpObjLink.Columns, sql);
            while (rs.next()) {
               obj = new ODBUserGrpObjLink(poolName);
               obj.readDB(rs, 1);
               groups.addElement(new ODBGroups(poolName).getGroup(obj.getUserGroupID()));
            }
         } finally {
            if (stmt != null) stmt.close();
            connMgr.closeConnection(conn);
         }
      } catch (SQLException e) {
         logger.warningStackExit("DB035", new Object[]{repo.getLastSql()},
                         "COMM001", e);
         throw new DatabaseException("DB035",
            new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING, e);
      }
      logger.exiting();
      GroupBean[] retArray = new GroupBean[groups.size()];
      return (GroupBean[])groups.toArray(retArray);
   }

   /**
    * @param groupID int
    * @throws ConnectionException
    * @throws DatabaseException
    * @throws ConfigurationException
    * @throws NotEditableException
    * @throws DataException
    * @return ODBUserGrpObjLink[]
    */
   public ODBUserGrpObjLink[] getObjectsForGroup(int groupID)
         throws ConnectionException, DatabaseException, ConfigurationException,
         NotEditableException, DataException
   {
      // Returns the raw link rows granted to one group: UserGroupID must equal groupID and the
      // user-group type must be Groups. Each element carries its object, object type, location and
      // task, with no further lookups.
      logger.entering();
      // get a connection from the connection pool
      Connection conn = connMgr.getFreeConnectionFromPool(poolName);
      Sql sql = new Sql(500);
      sql.append(" where ");
      sql.appendEqual(ODBUserGrpObjLink.UserGroupIDColumn, groupID);
      sql.append(" and ");
      // Without this type condition, links for a user with the same numeric ID would also match.
      sql.appendEqual(ODBUserGrpObjLink.UserGroupTypeIDColumn, RepoObjTypes.Groups.getID());

      // null object
      ODBUserGrpObjLink obj = null;
      Vector objs = new Vector();
      try {
         Statement stmt = null;
         try {
            stmt = conn.createStatement();
            ResultSet rs = repo.select(stmt, ODBUserGrpObjLink.tableName,
                                       ODBUserGrpObjLink.Columns, sql);
            while (rs.next()) {
               obj = new ODBUserGrpObjLink(poolName);
               obj.readDB(rs, 1);
               objs.add(obj);
            }
         } finally {
            if (stmt != null) stmt.close();
            connMgr.closeConnection(conn);
         }
      } catch (SQLException e) {
         logger.warningStackExit("DB035", new Object[]{repo.getLastSql()},
                         "COMM001", e);
         throw new DatabaseException("DB035",
            new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING, e);
      }
      logger.exiting();
      ODBUserGrpObjLink[] retArray = new ODBUserGrpObjLink[objs.size()];
      return (ODBUserGrpObjLink[])objs.toArray(retArray);
   }

   /**
    * @param userID int
    * @throws ConnectionException
    * @throws DatabaseException
    * @throws ConfigurationException
    * @throws NotEditableException
    * @throws DataException
    * @return ODBUserGrpObjLink[]
    */
   public ODBUserGrpObjLink[] getObjectsForUser(int userID)
         throws ConnectionException, DatabaseException, ConfigurationException,
         NotEditableException, DataException
   {
      // Counterpart of getObjectsForGroup for users. The same ID is matched only against rows
      // whose user-group type is Users.
      logger.entering();
      // get a connection from the connection pool
      Connection conn = connMgr.getFreeConnectionFromPool(poolName);
      Sql sql = new Sql(500);
      sql.append(" where ");
      sql.appendEqual(ODBUserGrpObjLink.UserGroupIDColumn, userID);
      sql.append(" and ");
      sql.appendEqual(ODBUserGrpObjLink.UserGroupTypeIDColumn, RepoObjTypes.Users.getID());

      // null object
      ODBUserGrpObjLink obj = null;
      Vector objs = new Vector();
      try {
         Statement stmt = null;
         try {
            stmt = conn.createStatement();
            ResultSet rs = repo.select(stmt, ODBUserGrpObjLink.tableName,
                                       ODBUserGrpObjLink.Columns, sql);
            while (rs.next()) {
               obj = new ODBUserGrpObjLink(poolName);
               obj.readDB(rs, 1);
               objs.add(obj);
            }
         } finally {
            if (stmt != null) stmt.close();
            connMgr.closeConnection(conn);
         }
      } catch (SQLException e) {
         logger.warningStackExit("DB035", new Object[]{repo.getLastSql()},
                         "COMM001", e);
         throw new DatabaseException("DB035",
            new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING, e);
      }
      logger.exiting();
      ODBUserGrpObjLink[] retArray = new ODBUserGrpObjLink[objs.size()];
      return (ODBUserGrpObjLink[])objs.toArray(retArray);
   }


   /**
    * Retrieves the user group object link table entries that match the filter
    * specified in the provided filter
    * @param filter OUserObjAccessFilter
    * @throws ConnectionException
    * @throws DatabaseException
    * @throws ConfigurationException
    * @throws NotEditableException
    * @throws DataException
    * @return ODBUserGrpObjLink[]
    */
   public ODBUserGrpObjLink[] getUserObjAccess(
         OUserObjAccessFilter filter)
         throws ConnectionException, DatabaseException, ConfigurationException,
         NotEditableException, DataException
   {
      // With a null filter no connection is taken and an empty array is returned. Otherwise the
      // where clause comes entirely from buildAccessFilter.
      logger.entering();
      // null object
      ODBUserGrpObjLink obj = null;
      Vector objs = new Vector();
      if (filter!=null) {
         // get a connection from the connection pool
         Connection conn = connMgr.getFreeConnectionFromPool(poolName);
         // If every filter field is zero or less and no search-no flag is set, buildAccessFilter
         // adds no condition at all.
         Sql sql = buildAccessFilter(filter);

         try {
            Statement stmt = null;
            try {
               stmt = conn.createStatement();
               ResultSet rs = repo.select(stmt, ODBUserGrpObjLink.tableName,
                                          ODBUserGrpObjLink.Columns, sql);
               while (rs.next()) {
                  obj = new ODBUserGrpObjLink(poolName);
                  obj.readDB(rs, 1);
                  objs.addElement(obj);
               }
            } finally {
               if (stmt != null) stmt.close();
               connMgr.closeConnection(conn);
            }
         } catch (SQLException e) {
            logger.warningStackExit("DB035", new Object[]{repo.getLastSql()},
                            "COMM001", e);
            throw new DatabaseException("DB035",
               new Object[] {repo.getLastSql()}, ExceptionSeverity.WARNING, e);
         }
      }
      logger.exiting();
      ODBUserGrpObjLink[] retArray = new ODBUserGrpObjLink[objs.size()];
      return (ODBUserGrpObjLink[])objs.toArray(retArray);
   }

   /**
    * builds a Sql object based on the data contained in the filter
    * @param filter OUserObjAccessFilter
    * @return Sql
    */
   private Sql buildAccessFilter(OUserObjAccessFilter filter) {
      // Builds the where clause for getUserObjAccess. Each column gets an equality condition when
      // its filter value is above zero or when its search-no flag is set, and in the flag case a
      // zero value is still compared. The object flag governs both object ID and object type, and
      // the user flag governs both user-group ID and type. For example, objectID 12 and taskID 3,
      // with all other values 0 and no flags, yield " where " plus the ObjectID condition, then "
      // and " plus the TaskID condition.
      Sql sql = new Sql(500);
      // Tracks whether " where " has been written yet, so the first included condition gets "
      // where " and each later one gets " and ".
      boolean firstCond = false;
      // build the where clause based on the filter
      // object ID
      if ((filter.getObjectID()>0) ||
          (filter.isSearchNoObj())) {
         if (firstCond) {
            sql.append(" and ");
         } else {
            // this is the first field to include
            sql.append(" where ");
            firstCond = true;
         }
         sql.appendEqual(ODBUserGrpObjLink.ObjectIDColumn, filter.getObjectID());
      }
      // object type ID
      if ((filter.getObjectTypeID()>0) ||
          (filter.isSearchNoObj())) {
         if (firstCond) {
            sql.append(" and ");
         } else {
            // this is the first field to include
            sql.append(" where ");
            firstCond = true;
         }
         sql.appendEqual(ODBUserGrpObjLink.ObjectTypeIDColumn, filter.getObjectTypeID());
      }
      // user group ID
      if ((filter.getUserGroupID()>0) ||
          (filter.isSearchNoUser())) {
         if (firstCond) {
            sql.append(" and ");
         } else {
            // this is the first field to include
            sql.append(" where ");
            firstCond = true;
         }
         sql.appendEqual(ODBUserGrpObjLink.UserGroupIDColumn, filter.getUserGroupID());
      }
      // user group type ID
      if ((filter.getUserGroupTypeID()>0) ||
          (filter.isSearchNoUser())) {
         if (firstCond) {
            sql.append(" and ");
         } else {
            // this is the first field to include
            sql.append(" where ");
            firstCond = true;
         }
         sql.appendEqual(ODBUserGrpObjLink.UserGroupTypeIDColumn, filter.getUserGroupTypeID());
      }
      // location ID
      if ((filter.getLocationID()>0) ||
          (filter.isSearchNoLoc())) {
         // The location condition follows the same rule, driven by getLocationID or isSearchNoLoc.
         if (firstCond) {
            sql.append(" and ");
         } else {
            // this is the first field to include
            sql.append(" where ");
            firstCond = true;
         }
         sql.appendEqual(ODBUserGrpObjLink.LocationIDColumn, filter.getLocationID());
      }
      // task ID
      if ((filter.getTaskID()>0) ||
          (filter.isSearchNoTask())) {
         // The task block is last, so it does not set firstCond after writing " where ".
         if (firstCond) {
            sql.append(" and ");
         } else {
            // this is the first field to include
            sql.append(" where ");
         }
         sql.appendEqual(ODBUserGrpObjLink.TaskIDColumn, filter.getTaskID());
      }
      // The returned Sql holds only the where part, possibly empty, which repo.select combines
      // with the table name and columns.
      return sql;
   }

}
