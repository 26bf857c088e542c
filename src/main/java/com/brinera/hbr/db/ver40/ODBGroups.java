/*
 * Reads security groups from the Groups table and resolves group membership through the
 * GroupObjectLink and GroupRoleLink link tables. Every method takes a connection from the pool
 * named at construction and builds a where or order-by fragment in an Sql buffer. It runs that
 * fragment through repo.select and closes the statement and returns the connection in a finally
 * block. The membership methods first buffer their link rows and release the connection. Only then
 * do they call the single-item lookups (getGroup, getUser, getRole) once per link, so each nested
 * lookup works on a connection of its own. SQL failures are logged and rethrown as
 * DatabaseException code DB035, carrying the text from repo.getLastSql().
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBFilter;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.db.DBUtil;
import com.brinera.hbr.db.Sql;
import com.brinera.hbr.db.ver40.beans.OGroupBean;
import com.brinera.hbr.db.ver40.beans.ORoleBean;
import com.brinera.hbr.db.ver40.beans.OSecurityCoreBean;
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
 * Extends DBTable, which supplies the connMgr, poolName and repo members used by every method
 * here.
 */
public class ODBGroups extends DBTable {

  private static final String CLASS_NAME = ODBGroups.class.getName();
  private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

  //**********************************************************************
  public ODBGroups(String poolName)
      throws ConfigurationException, DatabaseException, ConnectionException {
    super (poolName);
  }

  //**********************************************************************
//
// Method:       getGroups
// Purpose:      Return the list of Groups
//
  public OSecurityCoreBean[] getGroups(FilterBean filter)
      throws ConnectionException, DatabaseException, ConfigurationException {
    logger.entering();

    // Taken before the try, so whatever this call throws reaches the caller unwrapped rather than
    // as DB035; the same holds in every method below.
    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    // DBUtil turns the FilterBean into a DBFilter whose getStr() holds the filter's SQL; if either
    // is null the query runs with no filter.
    DBFilter filterSql = DBUtil.getDBFilter(poolName, filter);
    ResultSet rs = null;
    Vector v = new Vector();
    try {
      Statement stmt = conn.createStatement();
      Sql sql = null;
      // With no filter the buffer ends up holding only " order by Name", so every group comes back
      // sorted by name; with a filter, its text comes first and the sort is appended after it.
      if (filterSql != null && filterSql.getStr() != null)  sql = filterSql.getStr();
      else  sql = new Sql(200);

      sql.append(" order by ");
      sql.append("Name");

      try {
         rs = repo.select(stmt, "Groups", ODBGroup.Columns, sql);
         while (rs.next()) {
           // Each row is read from column 1 onward into a security repo object, and only that
           // object's core bean is kept in the result.
           ODBSecurityRepoObject g = new ODBSecurityRepoObject(poolName);
           g.readDB(rs, 1);
        	   v.addElement(g.getCoreBean());
         }
      }
      finally {
        // Runs on success and failure alike, so the connection is already back in the pool before
        // the catch below logs anything.
        stmt.close();
        connMgr.closeConnection(conn);
      }

    }
    catch (Exception t) {
      // The text from repo.getLastSql() goes into both the log entry and the exception arguments.
      logger.warningStackExit("DB035",
          new Object[] {repo.getLastSql()},
          "COMM001", t);
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
          ExceptionSeverity.WARNING, t);
    }
    logger.exiting();
    // When no rows match, toArray on the empty Vector yields a zero-length array, never null.
    return (OSecurityCoreBean[])v.toArray(new OSecurityCoreBean[0]);
  }

  //**********************************************************************
//
// Method:       getGroup
// Purpose:      return a specific Group bean
//
public OGroupBean getGroup(int groupID)
      throws ConnectionException, DataException, DatabaseException,
      ConfigurationException, NotEditableException {
    String methodName = "getGroup()";

    logger.entering(CLASS_NAME, methodName);

    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    Sql sql = new Sql(1000);

    sql.append(" where ");
    sql.appendEqual("ID", groupID);

    ResultSet rs = null;
    ODBGroup group = null;
    try {
      // Declared null outside the inner try so the finally can skip close() if createStatement
      // itself fails.
      Statement stmt = null;
      try {
        // Opened scroll-sensitive and updatable; this is the only difference from
        // getGroupForBrowsing(int), which runs the same query on a default statement.
        stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE);
        rs = repo.select(stmt, "Groups", ODBGroup.Columns, sql);
        // Only the first matching row is read; any further rows are ignored.
        if (rs.next()) {
          group = new ODBGroup(poolName);
          group.readDB(rs, 1);
        }
        else {
          // found no rows but not an SQL error
          logger.warning(CLASS_NAME, methodName,
              "DB017", new Object[]{new Integer(groupID) });
          logger.exiting(CLASS_NAME, methodName);
          // This DataException is thrown inside the outer try, so the catch below logs it again
          // and the caller receives it wrapped in a DatabaseException with code DB035.
          throw new DataException("DB017", new Object[]{new Integer(groupID) });
        }
      }
      finally {
        if (stmt != null) stmt.close();
        connMgr.closeConnection(conn);
      }
    }
    catch (Exception t) {
      logger.warning(CLASS_NAME, methodName, "DB035",
          new Object[] {repo.getLastSql()});
      logger.logStackTrace(CLASS_NAME, methodName, "COMM001", t);
      logger.exiting(CLASS_NAME, methodName);
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
          ExceptionSeverity.WARNING, t);
    }

    logger.exiting(CLASS_NAME, methodName);
    // group is non-null here, because the no-row branch always leaves by throwing.
    return group.getGroupBean();
  }

  //**********************************************************************
//**********************************************************************
//
// Method:       getGroup
// Purpose:      return a specific Group bean
//
public OGroupBean getGroup(String groupName)
	      throws ConnectionException, DataException, DatabaseException,
	      ConfigurationException, NotEditableException {
	    String methodName = "getGroup()";

	    logger.entering(CLASS_NAME, methodName);

	    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
	    Sql sql = new Sql(1000);

	    sql.append(" where ");
	    // Same flow as the ID variant, with the lookup keyed on the Name column instead.
	    sql.appendEqual("Name", groupName, true);

	    ResultSet rs = null;
	    ODBGroup group = null;
	    try {
	      Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE);
	      try {
	        rs = repo.select(stmt, "Groups", ODBGroup.Columns, sql);
	        if (rs.next()) {
	          group = new ODBGroup(poolName);
	          group.readDB(rs, 1);
	        }
	        else {
	          // found no rows but not an SQL error
	          logger.warning(CLASS_NAME, methodName,
	              "DB017", new Object[]{groupName });
	          logger.exiting(CLASS_NAME, methodName);
	          // As in the ID variant, the outer catch wraps this DataException, so the caller sees
	          // DB035.
	          throw new DataException("DB017", new Object[]{groupName });
	        }
	      }
	      finally {
	        stmt.close();
	        connMgr.closeConnection(conn);
	      }
	    }
	    catch (Exception t) {
	      logger.warning(CLASS_NAME, methodName, "DB035",
	          new Object[] {repo.getLastSql()});
	      logger.logStackTrace(CLASS_NAME, methodName, "COMM001", t);
	      logger.exiting(CLASS_NAME, methodName);
	      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
	          ExceptionSeverity.WARNING, t);
	    }

	    logger.exiting(CLASS_NAME, methodName);
	    return group.getGroupBean();
	  }

//**********************************************************************
//
// Method:       getGroupForBrowsing
// Purpose:      return a specific Group bean
//
public OGroupBean getGroupForBrowsing(int groupID)
	      throws ConnectionException, DataException, DatabaseException,
	      ConfigurationException, NotEditableException {
	    String methodName = "getGroup()";

	    logger.entering(CLASS_NAME, methodName);

	    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
	    Sql sql = new Sql(1000);

	    sql.append(" where ");
	    sql.appendEqual("ID", groupID);

	    ResultSet rs = null;
	    ODBGroup group = null;
	    try {
	      // Default result-set type and concurrency; apart from this, the method matches
	      // getGroup(int).
	      Statement stmt = conn.createStatement();
	      try {
	        rs = repo.select(stmt, "Groups", ODBGroup.Columns, sql);
	        if (rs.next()) {
	          group = new ODBGroup(poolName);
	          group.readDB(rs, 1);
	        }
	        else {
	          // found no rows but not an SQL error
	          logger.warning(CLASS_NAME, methodName,
	              "DB017", new Object[]{new Integer(groupID) });
	          logger.exiting(CLASS_NAME, methodName);
	          throw new DataException("DB017", new Object[]{new Integer(groupID) });
	        }
	      }
	      finally {
	        stmt.close();
	        connMgr.closeConnection(conn);
	      }
	    }
	    catch (Exception t) {
	      logger.warning(CLASS_NAME, methodName, "DB035",
	          new Object[] {repo.getLastSql()});
	      logger.logStackTrace(CLASS_NAME, methodName, "COMM001", t);
	      logger.exiting(CLASS_NAME, methodName);
	      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
	          ExceptionSeverity.WARNING, t);
	    }

	    logger.exiting(CLASS_NAME, methodName);
	    return group.getGroupBean();
	  }

//**********************************************************************
//**********************************************************************
//
// Method:       getGroupForBrowsing
// Purpose:      return a specific Group bean
//
public OGroupBean getGroupForBrowsing(String groupName)
	      throws ConnectionException, DataException, DatabaseException,
	      ConfigurationException, NotEditableException {
	    String methodName = "getGroup()";

	    logger.entering(CLASS_NAME, methodName);

	    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
	    Sql sql = new Sql(1000);

	    sql.append(" where ");
	    sql.appendEqual("Name", groupName, true);

	    ResultSet rs = null;
	    ODBGroup group = null;
	    try {
	      // Default statement, as in the ID-based browsing variant; the query is the same as in
	      // getGroup(String).
	      Statement stmt = conn.createStatement();
	      try {
	        rs = repo.select(stmt, "Groups", ODBGroup.Columns, sql);
	        if (rs.next()) {
	          group = new ODBGroup(poolName);
	          group.readDB(rs, 1);
	        }
	        else {
	          // found no rows but not an SQL error
	          logger.warning(CLASS_NAME, methodName,
	              "DB017", new Object[]{groupName });
	          logger.exiting(CLASS_NAME, methodName);
	          throw new DataException("DB017", new Object[]{groupName });
	        }
	      }
	      finally {
	        stmt.close();
	        connMgr.closeConnection(conn);
	      }
	    }
	    catch (Exception t) {
	      logger.warning(CLASS_NAME, methodName, "DB035",
	          new Object[] {repo.getLastSql()});
	      logger.logStackTrace(CLASS_NAME, methodName, "COMM001", t);
	      logger.exiting(CLASS_NAME, methodName);
	      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
	          ExceptionSeverity.WARNING, t);
	    }

	    logger.exiting(CLASS_NAME, methodName);
	    return group.getGroupBean();
	  }

//**********************************************************************
  //
  // Method:       getObjectsInGroup
  // Purpose:      return the list of objects in a given User group
  //
  public OSecurityCoreBean[] getObjectsInGroup(int groupID)
      throws ConnectionException,DatabaseException,ConfigurationException,
      DataException,NotEditableException {

    String methodName = "getUsersInGroup()";
    logger.entering(CLASS_NAME, methodName);

    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    Sql sql = new Sql(500);

    sql.append(" where ");
    // Selects link rows whose GroupID is this group, that is, the group's direct members, users
    // and nested groups alike.
    sql.appendEqual("GroupID", groupID);

    Vector v = new Vector();
    Vector objectLinks = new Vector();
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = repo.select(stmt, "GroupObjectLink",
            ODBGroupObjectLink.Columns, sql);
        while (rs.next()) {
          ODBGroupObjectLink l = new ODBGroupObjectLink(poolName);
          l.readDB(rs, 1);
          objectLinks.add(l);
        }
      }
      finally {
        // The links are buffered and the connection returned before the loop, since each lookup in
        // the loop takes its own pooled connection.
        stmt.close();
        connMgr.closeConnection(conn);
      }

      for (Enumeration en = objectLinks.elements(); en.hasMoreElements();) {
        ODBGroupObjectLink link = (ODBGroupObjectLink)en.nextElement();
        // Dispatches on the link's object type: user links resolve through ODBUsers.getUser and
        // group links through getGroup on a fresh ODBGroups, while a link of any other type adds
        // nothing. Example: links to user 4 and group 9 yield two beans.
        if (link.getObjectTypeID() == RepoObjTypes.Users)
          v.addElement(new ODBUsers(poolName).getUser(link.getObjectID()));
        else if (link.getObjectTypeID() == RepoObjTypes.Groups)
          v.addElement(new ODBGroups(poolName).getGroup(link.getObjectID()));
      }
    }
    catch (SQLException t) {
      // Only SQLException is caught here; anything else thrown by the nested lookups passes to the
      // caller as thrown.
      logger.warning(CLASS_NAME, methodName, "DB035",
          new Object[] {repo.getLastSql()});
      logger.logStackTrace(CLASS_NAME, methodName, "COMM001", t);
      logger.exiting(CLASS_NAME, methodName);
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
          ExceptionSeverity.WARNING, t);
    }

    logger.exiting(CLASS_NAME, methodName);
    // The order follows the link rows as the select returned them; no sort is applied.
    return (OSecurityCoreBean[])v.toArray(new OSecurityCoreBean[0]);
  }

  //**********************************************************************
//
// Method:       getGroupsForGroup
// Purpose:      Return the list of groups that contain a given group
//
public OSecurityCoreBean[] getGroupsForGroup(int groupID)
      throws ConnectionException, DatabaseException, ConfigurationException,
             DataException, NotEditableException {
    logger.entering();

    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    Sql sql = new Sql(500);

    sql.append(" where ");
    // Here the given group is the member side of the link, and ObjectTypeID limits the rows to
    // group links, so each row's GroupID is a containing group. Example: if group 7 sits in groups
    // 3 and 5, two rows come back and beans for 3 and 5 are returned.
    sql.appendEqual("ObjectID", groupID);
    sql.append(" and ");
    sql.appendEqual("ObjectTypeID", RepoObjTypes.Groups.getID());

    Vector v = new Vector();
    Vector links = new Vector();
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = repo.select(stmt, "GroupObjectLink",
                                   ODBGroupObjectLink.Columns, sql);
        while (rs.next()) {
          ODBGroupObjectLink l = new ODBGroupObjectLink(poolName);
          l.readDB(rs, 1);
          links.add(l);
        }
      }
      finally {
        stmt.close();
        connMgr.closeConnection(conn);
      }

      for (Enumeration en = links.elements(); en.hasMoreElements();) {
        ODBGroupObjectLink link = (ODBGroupObjectLink)en.nextElement();
        // Only direct parents are returned; the parents' own parents are not looked up.
        v.addElement(new ODBGroups(poolName).getGroup(link.getGroupID()));
      }
    }
    catch (SQLException t) {
      logger.warningStackExit("DB035",
                                           new Object[] {repo.getLastSql()},
                                           "COMM001", t);
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
                                  ExceptionSeverity.WARNING, t);
    }

    logger.exiting();

    return (OSecurityCoreBean[])v.toArray(new OSecurityCoreBean[0]);
  }

  //**********************************************************************
//
// Method:       getRolesInGroup
// Purpose:      return the list of roles in a given group
//
public ORoleBean[] getRolesInGroup(int groupID)
      throws ConnectionException,DatabaseException,ConfigurationException,
      DataException,NotEditableException {

    String methodName = "getRolesInGroup()";
    logger.entering(CLASS_NAME, methodName);

    Connection conn = connMgr.getFreeConnectionFromPool(poolName);
    Sql sql = new Sql(500);

    sql.append(" where ");
    // GroupRoleLink rows for this group name the roles assigned to it.
    sql.appendEqual("GroupID", groupID);

    Vector v = new Vector();
    Vector roleLinks = new Vector();
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rs = repo.select(stmt, "GroupRoleLink",
            ODBGroupRoleLink.Columns, sql);
        while (rs.next()) {
          ODBGroupRoleLink l = new ODBGroupRoleLink(poolName);
          l.readDB(rs, 1);
          roleLinks.add(l);
        }
      }
      finally {
        stmt.close();
        connMgr.closeConnection(conn);
      }

      for (Enumeration en = roleLinks.elements(); en.hasMoreElements();) {
        ODBGroupRoleLink link = (ODBGroupRoleLink)en.nextElement();
        // Each role is loaded through ODBRoles.getRole on its own connection; if one fails with
        // anything other than SQLException, the whole call ends with that exception unwrapped.
        v.addElement(new ODBRoles(poolName).getRole(link.getRoleID()));
      }

    }
    catch (SQLException t) {
      logger.warning(CLASS_NAME, methodName, "DB035",
          new Object[] {repo.getLastSql()});
      logger.logStackTrace(CLASS_NAME, methodName, "COMM001", t);
      logger.exiting(CLASS_NAME, methodName);
      throw new DatabaseException("DB035", new Object[] {repo.getLastSql()},
          ExceptionSeverity.WARNING, t);
    }

    logger.exiting(CLASS_NAME, methodName);
    return (ORoleBean[])v.toArray(new ORoleBean[0]);
  }

  //**********************************************************************

}
