/*
 * Represents one row of the GroupObjectLink table, linking a group ID to an object ID and that
 * object's repository type. readDB fills the three fields from consecutive result columns.
 * updateDB binds the same three fields to consecutive statement parameters and executes the
 * statement, and both methods follow the order of Columns. The object type is kept as a
 * RepoObjTypes value and converted to and from its integer ID at the database boundary.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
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

public class ODBGroupObjectLink extends DBTable
{

    public static final String tableName = "GroupObjectLink";
    public static final String GroupIDColumn = "GroupID";
    public static final String ObjectIDColumn ="ObjectID";
    public static final String ObjectTypeIDColumn ="ObjectTypeID";

    private static final String CLASS_NAME = ODBGroupObjectLink.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

   public static final DBColumn[] Columns =
   {
      new DBColumn(GroupIDColumn ,"INTEGER", false),                //0
      new DBColumn(ObjectIDColumn ,"INTEGER", false),               //1
      new DBColumn(ObjectTypeIDColumn ,"INTEGER", false)            //2
   };

   //--columns that form the primary key
    public static Vector primaryKeys = new Vector();

    /**
     * One unique key spanning all three columns is registered; primaryKeys is left empty.
     */
    public static Vector uniqueKeys = new Vector();
    static { uniqueKeys.addElement(new String[] {ODBGroupObjectLink.GroupIDColumn,ODBGroupObjectLink.ObjectIDColumn,ODBGroupObjectLink.ObjectTypeIDColumn});
    }

    //---------------------------------------------------------------------------
    //	PRIVATE DATA SECTION
    //---------------------------------------------------------------------------

    private int groupID;
    private int objectID;
    private RepoObjTypes objectTypeID;

   //---------------------------------------------------------------------------
   //	CONSTRUCTOR SECTION
   //---------------------------------------------------------------------------

    public ODBGroupObjectLink(String name,
			      int groupID,
			      int objectID,
			      RepoObjTypes objectTypeID)
	throws ConfigurationException,
	       DatabaseException,
	       ConnectionException {
	super(name);
	this.groupID = groupID;
	this.objectID = objectID;
	this.objectTypeID = objectTypeID;
    }

    /**
     * Leaves the fields at their defaults, including a null objectTypeID, until readDB fills them.
     */
    public ODBGroupObjectLink(String name) throws ConfigurationException, DatabaseException, ConnectionException
    {
      super(name);
    }

    //---------------------------------------------------------------------------
    //	PUBLIC METHOD SECTION
    //---------------------------------------------------------------------------

    public int getGroupID() {
	return this.groupID;
    }

    public int getObjectID() {
	return this.objectID;
    }

    public RepoObjTypes getObjectTypeID() {
	return this.objectTypeID;
    }

    /**
     * Example: with offset 4 the group ID is read from column 4, the object ID from 5 and the type
     * ID from 6; nothing is returned, so callers must account for the three columns used.
     */
    protected void readDB(ResultSet result, int offset) throws SQLException {
	int index = offset;
	this.groupID = result.getInt(index++);
	this.objectID = result.getInt(index++);
	this.objectTypeID = RepoObjTypes.getRepositoryType(result.getInt(index++));
    }

    /**
     * objectTypeID must be set, by the full constructor or readDB, before this runs because its ID
     * is taken here; the statement is executed once the three parameters from pos onward are
     * bound.
     */
    protected void updateDB(PreparedStatement stmt, int pos) throws SQLException {
	int index = pos;
	stmt.setInt(index++, this.groupID);
	stmt.setInt(index++, this.objectID);
	stmt.setInt(index++, this.objectTypeID.getID());
	stmt.executeUpdate();

    }



    public String toString() {
	StringBuilder str = new StringBuilder();
	str.append("Group ID = ").append(this.groupID).append(",");
	str.append("Object ID = ").append(this.objectID).append(",");
	str.append("Object Type ID = ").append(this.objectTypeID).append("\n");
	return str.toString();
    }

}
