package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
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
 * This class defines the relation of user and roles in the users table.
 */
public class ODBUserRoleLink extends DBTable {

   /**
    * name of the table as it is located in the DB
    */
   public static final String tableName = "UserRoleLink";
   /**
    * string for column name
    */
   public static final String UserIDColumn = "UserID";
   /**
    * string for column name
    */
   public static final String RoleIDColumn = "RoleID";

   private static final String CLASS_NAME = ODBUserRoleLink.class.getName();
   private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   /**
    * array holding all the columns for this table
    */
   public static final DBColumn[] Columns = {
      new DBColumn(UserIDColumn, "INTEGER", false),
      new DBColumn(RoleIDColumn, "INTEGER", false)
   };

   /**
    * vector containing the table's primary keys
    */
   public static Vector primaryKeys = new Vector();

   /**
    * vector containing the table's unique keys
    */
   public static Vector uniqueKeys = new Vector();

   static {
      // The user and role pair must be unique. No primary key is defined.
      uniqueKeys.addElement(new String[] {UserIDColumn, RoleIDColumn});
   }


   /**
    * user ID found in the associated table
    */
   private int userID;
   /**
    * role associated to this user
    */
   private int roleID;

   /**
    * Constructor, to be used when available data to create the object instance
    * in memory (only necessary to use the memory objects)
    */
   public ODBUserRoleLink(String cmName, int userID, int roleID)
      throws ConfigurationException, DatabaseException, ConnectionException
   {
      // Values are stored as given, without checks.
      super(cmName);
      this.userID = userID;
      this.roleID = roleID;
   }

   /**
    * Constructor, used to initialize the data only
    */
   public ODBUserRoleLink(String cmName)
      throws ConfigurationException, DatabaseException, ConnectionException
   {
      // userID and roleID stay 0 until readDB fills them.
      super(cmName);
   }

   /**
    * @return int
    */
   public int getUserID() {
      return userID;
   }

   /**
    * @return int
    */
   public int getRoleID() {
      return roleID;
   }

   /**
    * Set the fields in this object with the data from the specific columns in the DB
    * @param rs
    * @param startCol
    */
   protected void readDB(ResultSet rs, int startCol) throws SQLException
   {
      // Two consecutive columns are read from startCol in Columns order. No next index is
      // returned.
      userID = rs.getInt(startCol++);
      roleID = rs.getInt(startCol++);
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
      // Parameters are bound in Columns order, and the statement is executed here, so callers must
      // not execute it again.
      pstmt.setInt(startParam++, userID);
      pstmt.setInt(startParam++, roleID);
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
      result.append("User ID = ").append(userID).append(",");
      result.append("Role ID = ").append(roleID);
      result.append("\n");
      return result.toString();
   }

}
