package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.db.DBTable;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class defines the relation of groups and users to repository objects.
 */
public class ODBUserGrpObjLink extends DBTable {

   /**
    * name of the table as it is located in the DB
    */
   public static final String tableName = "UserGrpObjLink";
   /**
    * string for column name
    */
   public static final String UserGroupIDColumn = "UserGroupID";
   /**
    * string for column name
    */
   public static final String UserGroupTypeIDColumn = "UserGroupTypeID";
   /**
    * string for column name
    */
   public static final String ObjectIDColumn = "ObjectID";
   /**
    * string for column name
    */
   public static final String ObjectTypeIDColumn = "ObjectTypeID";
   /**
    * string for column name
    */
   public static final String LocationIDColumn = "LocationID";
   public static final String TaskIDColumn = "TaskID";

   private static final String CLASS_NAME = ODBUserGrpObjLink.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * array holding all the columns for this table
    */
   public static final DBColumn[] Columns = {
      new DBColumn(UserGroupIDColumn, "INTEGER", false),
      new DBColumn(UserGroupTypeIDColumn, "INTEGER", false),
      new DBColumn(ObjectIDColumn, "INTEGER", false),
      new DBColumn(ObjectTypeIDColumn, "INTEGER", false),
      new DBColumn(LocationIDColumn, "INTEGER", false),
      new DBColumn(TaskIDColumn, "INTEGER", false)
   };

   /**
    * vector containing the table's primary keys
    */
   public static Vector primaryKeys = new Vector();

   /**
    * vector containing the table's unique keys
    */
   public static Vector uniqueKeys;

   static {
      // The only unique key spans all six columns. The same user or group can therefore link to
      // one object more than once only when the location or task differs. No primary key is
      // defined.
      uniqueKeys = new Vector();
      uniqueKeys.addElement(new String[]{UserGroupIDColumn,UserGroupTypeIDColumn,
         ObjectIDColumn, ObjectTypeIDColumn, LocationIDColumn, TaskIDColumn});
   }

   /**
    * user group ID, either from the user table or user group table
    */
   private int userGroupID = 0;
   /**
    * user group type ID, could be either a user or a group
    */
   private RepoObjTypes userGroupTypeID = RepoObjTypes.INVALID;
   /**
    * object ID being granted access to
    */
   private int objectID = 0;
   /**
    * object type ID being granted access to
    */
   private RepoObjTypes objectTypeID = RepoObjTypes.INVALID;
   /**
    * Location ID to which the object belongs to
    */
   private int locationID = 0;

   /**
    * Task ID for which task this access is being granted to
    */
   private HBRTasks taskID = HBRTasks.INVALID_TASK;

   /**
    * Constructor, to be used when available data to create the object instance
    * in memory (only necessary to use the memory objects)
    */
   public ODBUserGrpObjLink(String cmName, int userGroupID,
                      RepoObjTypes userGroupTypeID, int objectID,
                      RepoObjTypes objectTypeID, int locationID, HBRTasks taskID)
      throws ConfigurationException, DatabaseException, ConnectionException
   {
      // Values are stored as given, without checks. A null type or task makes updateDB throw
      // NullPointerException.
      super(cmName);
      this.userGroupID = userGroupID;
      this.userGroupTypeID = userGroupTypeID;
      this.objectID = objectID;
      this.objectTypeID = objectTypeID;
      this.locationID = locationID;
      this.taskID = taskID;
   }

   /**
    * Constructor, used to initialize the data only
    */
   public ODBUserGrpObjLink(String cmName)
         throws ConfigurationException, DatabaseException, ConnectionException
   {
      // Fields keep their defaults (0 and the INVALID values) until readDB fills them.
      super(cmName);
   }

   /**
    * @return int
    */
   public int getUserGroupID() {
      return userGroupID;
   }

   /**
    * @return RepoObjTypes
    */
   public RepoObjTypes getUserGroupTypeID() {
      return userGroupTypeID;
   }

   /**
    * @return int
    */
   public int getObjectID() {
      return objectID;
   }

   /**
    * @return RepoObjTypes
    */
   public RepoObjTypes getObjectTypeID() {
      return objectTypeID;
   }

   /**
    * @return int
    */
   public int getLocationID() {
      return locationID;
   }

   /**
    * @return HBRTasks
    */
   public HBRTasks getTaskID() {
      return taskID;
   }

   /**
    * Set the fields in this object with the data from the specific columns in the DB
    * @param rs
    * @param startCol
    */
   protected void readDB(ResultSet rs, int startCol) throws SQLException
   {
      // Six consecutive columns are read from startCol in the order of Columns. Unlike
      // ODBUser.readDB, no next index is returned.
      userGroupID = rs.getInt(startCol++);
      // Type and task columns hold the enum getID value, which is mapped back to the enum here.
      userGroupTypeID = RepoObjTypes.getRepositoryType(rs.getInt(startCol++));
      objectID = rs.getInt(startCol++);
      objectTypeID = RepoObjTypes.getRepositoryType(rs.getInt(startCol++));
      locationID = rs.getInt(startCol++);
      taskID = HBRTasks.getTask(rs.getInt(startCol++));
   }

   /**
    * This method is used to write the object into the DB, should be called in
    * order to update memory changes into the database
    * @param pstmt PreparedStatement
    * @param startParam int
    * @throws SQLException
    */
   protected void updateDB(PreparedStatement pstmt, int startParam)
      throws SQLException
   {
      // Parameters are bound from startParam in Columns order, so the statement's placeholders
      // must follow that order.
      pstmt.setInt(startParam++, userGroupID);
      pstmt.setInt(startParam++, userGroupTypeID.getID());
      pstmt.setInt(startParam++, objectID);
      pstmt.setInt(startParam++, objectTypeID.getID());
      pstmt.setInt(startParam++, locationID);
      pstmt.setInt(startParam++, taskID.getID());
      // The statement is executed here, so callers only prepare it and must not execute it again.
      pstmt.executeUpdate();
   }

   /**
    * returns a string with this object for display on debug window (should be
    * used for debugging purposes only).
    * @return java.lang.String
    */
   public String toString()
   {
      StringBuffer result = new StringBuffer(512);
      result.append("UserGroup ID = ").append(userGroupID).append(",");
      result.append("UserGroupType ID = ").append(userGroupTypeID).append(",");
      result.append("Object ID = ").append(objectID).append(",");
      result.append("Object Type ID = ").append(objectTypeID);
      result.append("Location ID = ").append(locationID);
      result.append("Task ID = ").append(taskID);
      result.append("\n");
      return result.toString();
   }

}
