/*
 * Represents one row of the GroupRoleLink table, pairing a group ID with a role ID. readDB and
 * updateDB move the two integers between consecutive result columns or statement parameters in the
 * order of Columns, and updateDB also executes the statement.
 */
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

public class ODBGroupRoleLink extends DBTable
{
    public static final String tableName = "GroupRoleLink";
    public static final String GroupIDColumn = "GroupID";
    public static final String RoleIDColumn ="RoleID";

    private static final String CLASS_NAME = ODBGroupRoleLink.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   public static final DBColumn[] Columns =
   {
      new DBColumn(GroupIDColumn ,"INTEGER", false),                //0
      new DBColumn(RoleIDColumn ,"INTEGER", false)                //1
   };

   //--columns that form the primary key
    public static Vector primaryKeys = new Vector();

    /**
     * The pair of group and role columns is registered as the only unique key; primaryKeys stays
     * empty.
     */
    public static Vector uniqueKeys = new Vector();
    static { uniqueKeys.addElement(new String[] {ODBGroupRoleLink.GroupIDColumn,ODBGroupRoleLink.RoleIDColumn});
    }

    //---------------------------------------------------------------------------
    //	PRIVATE DATA SECTION
    //---------------------------------------------------------------------------

    private int groupID;
    private int roleID;

    //---------------------------------------------------------------------------
    //	CONSTRUCTOR SECTION
   //---------------------------------------------------------------------------

    public ODBGroupRoleLink(String name,
			      int groupID,
			      int roleID)
	throws ConfigurationException,
	       DatabaseException,
	       ConnectionException {
	super(name);
	this.groupID = groupID;
	this.roleID = roleID;
    }

    public ODBGroupRoleLink(String name) throws ConfigurationException, DatabaseException, ConnectionException
    {
      super(name);
    }


    public static String getTablename()
    {
	return tableName;
    }


    //---------------------------------------------------------------------------
    //	PUBLIC METHOD SECTION
    //---------------------------------------------------------------------------

    public int getGroupID() {
	return this.groupID;
    }

    public int getRoleID() {
	return this.roleID;
    }

    /**
     * Reads column offset as the group ID and offset+1 as the role ID, so offset 1 reads columns 1
     * and 2.
     */
    protected void readDB(ResultSet result, int offset) throws SQLException {
	int index = offset;
	this.groupID = result.getInt(index++);
	this.roleID = result.getInt(index++);
    }

    /**
     * Binds parameters pos and pos+1 and then executes, so the caller's statement must list its
     * group and role parameters in that order.
     */
    protected void updateDB(PreparedStatement stmt, int pos) throws SQLException {
	int index = pos;
	stmt.setInt(index++, this.groupID);
	stmt.setInt(index++, this.roleID);
	stmt.executeUpdate();

    }



    /**
     * No separator is added between the two parts, so group 5 and role 7 print as "Group ID =
     * 5Role ID = 7" followed by a newline.
     */
    public String toString() {
	StringBuilder str = new StringBuilder();
	str.append("Group ID = ").append(this.groupID);
	str.append("Role ID = ").append(this.roleID).append("\n");
	return str.toString();
    }

}
