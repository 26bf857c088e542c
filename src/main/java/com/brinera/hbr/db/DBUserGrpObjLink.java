/*
 * Maps one row of HBRUGObjLink, which ties a user group (id and type) to an object (id, type and
 * location) for a task, and generates that table's DDL and seed rows through the shared
 * Repository. Type and task values are held as raw ints and converted to RepoObjTypes and HBRTasks
 * on read. The Columns array fixes the order that readDB, updateDB and prepareInsert use. The
 * table has no primary key; a single unique key spans all six columns, so each combination can be
 * stored only once.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.HBRTasks;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * This class has methods related to the user group / object link table.
 */
public class DBUserGrpObjLink extends DBTable implements SqlGen, SeedGen {
    static final long serialVersionUID = 1432625164189846067L;
    public static final String tableName = "HBRUGObjLink";
    public static final String UserGroupIDColumn = "UserGroupID";
    public static final String UserGroupTypeIDColumn = "UserGroupTypeID";
    public static final String ObjectIDColumn = "ObjectID";
    public static final String ObjectTypeIDColumn = "ObjectTypeID";
    public static final String LocationIDColumn = "LocationID";
    public static final String TaskIDColumn = "TaskID";
    private static final String CLASS_NAME = DBUserGrpObjLink.class.getName();
    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
    
    /**
     * Order here must match readDB and updateDB: UserGroupID, UserGroupTypeID, ObjectID,
     * ObjectTypeID, LocationID, TaskID.
     */
    public static final DBColumn[] Columns = {
        new DBColumn(UserGroupIDColumn, "VARCHAR", 255, false),
        new DBColumn(UserGroupTypeIDColumn, "INTEGER", false), new DBColumn(ObjectIDColumn, "INTEGER", false),
        new DBColumn(ObjectTypeIDColumn, "INTEGER", false), new DBColumn(LocationIDColumn, "INTEGER", false),
        new DBColumn(TaskIDColumn, "INTEGER", false)};
    /**
     * Left empty, so genConstraintsStmt and createpkStmt receive an empty list.
     */
    public static Vector primaryKeys = new Vector();
    public static Vector uniqueKeys = new Vector();
    
    static {

        // One unique key over all six columns: two rows may share any five values but not all six.
        uniqueKeys.addElement( new String [] {UserGroupIDColumn, UserGroupTypeIDColumn, ObjectIDColumn, ObjectTypeIDColumn, LocationIDColumn, TaskIDColumn });
        
    }

    /**
     * The user group id is a string, unlike the integer object id. The defaults are "0", the
     * INVALID type ids and the invalid task id.
     */
    public String userGroupID = "0";
    public int userGroupTypeID = RepoObjTypes.INVALID.getID();
    public int objectID = 0;
    public int objectTypeID = RepoObjTypes.INVALID.getID();
    public int locationID = 0;
    public int taskID = HBRTasks.INVALID_TASK.getID();
    
    public DBUserGrpObjLink() {
    }


	/**
	 * Takes typed values and stores their int ids, so the RepoObjTypes and HBRTasks arguments
	 * become plain column values.
	 */
	public DBUserGrpObjLink(String pool,String usergroupID, RepoObjTypes usergroupTypeId, int objectId, RepoObjTypes objectTypeId, int LocationId, HBRTasks task) throws ConfigurationException, DatabaseException, ConnectionException {
        super(pool);
        userGroupID=usergroupID;
        userGroupTypeID=usergroupTypeId.getID();
        objectID=objectId;
        objectTypeID= objectTypeId.getID();
        locationID = LocationId;
        taskID= task.getID();
    }
    /**
     * Constructor
     *
     * @param poolName Connection Pool Name
     * @exception com.brinera.hbr.excp.DatabaseException
     */
    public DBUserGrpObjLink(String poolName) throws ConfigurationException, DatabaseException, ConnectionException {
        super(poolName);
    }

    public String getUserGroupID() {
        return this.userGroupID;
    }

    public RepoObjTypes getUserGroupTypeID() {
        return RepoObjTypes.getRepositoryType(this.userGroupTypeID);
    }

    public int getObjectID() {
        return this.objectID;
    }

    /**
     * Returns the type looked up from objectTypeID; getObjectTypID() below returns the raw int.
     */
    public RepoObjTypes getObjectTypeID() {
        return RepoObjTypes.getRepositoryType(this.objectTypeID);
    }

    public int getObjectTypID() {
        return this.objectTypeID;
    }

    public int getLocationID() {
        return this.locationID;
    }

    /**
     * Converts the stored int through HBRTasks.getTask.
     */
    public HBRTasks getTaskID() {
        return HBRTasks.getTask(this.taskID);
    }

    /**
     * Reads the values from the database and populates the appropriate values in the object
     *
     * @param rs Resultset to get values from
     * @param startIdx Index of first column
     * @exception java.sql.SQLException
     */
    protected void readDB(final ResultSet rs, final int startIdx) throws SQLException {
        // Reads six consecutive columns from startIdx in Columns order; with startIdx 1,
        // UserGroupID is column 1 and TaskID column 6.
        int idx = startIdx;
        userGroupID = rs.getString(idx++);
        userGroupTypeID = rs.getInt(idx++);
        objectID = rs.getInt(idx++);
        objectTypeID = rs.getInt(idx++);
        locationID = rs.getInt(idx++);
        taskID = rs.getInt(idx++);
    }

    /**
     * Updates the database based on the values of the object
     *
     * @param pst Prepared statement to update
     * @param startIdx Index of first column
     * @exception java.sql.SQLException
     */
    protected void updateDB(PreparedStatement pst, int startIdx) throws SQLException {
        int idx = startIdx;
        pst.setString(idx++, userGroupID);
        pst.setInt(idx++, userGroupTypeID);
        pst.setInt(idx++, objectID);
        pst.setInt(idx++, objectTypeID);
        pst.setInt(idx++, locationID);
        pst.setInt(idx++, taskID);
        // Binding and executing happen together, so each call writes one row.
        pst.executeUpdate();
    }

    /**
     * Used to display the details of the object
     *
     * @return details of the class
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("UserGroup ID = ").append(userGroupID).append(",").append("UserGroupType ID = ").append(userGroupTypeID).append(",").append(
            "Object ID = ").append(objectID).append(",").append("Object Type ID = ").append(objectTypeID).append("Location ID = ").append(
            locationID).append("Task ID = ").append(taskID).append("\n");
        return sb.toString();
    }

    // interface SqlGen
    public void genDropTableStmt(Writer aWriter) {
        repo.genDropTableStmt(aWriter, tableName);
    }

    public void genCreateTableStmt(Writer aWriter) {
        repo.genCreateTableStmt(aWriter, tableName, Columns);
    }

    public void genIndexStmt(Writer w) {
    }

    public void genDropSeqStmt(Writer w) {
    }

    public void genCreateSeqStmt(Writer w) {
    }

    public void genConstraintsStmt(Writer w) {
        repo.genConstraintsStmt(w, tableName, primaryKeys, uniqueKeys);
    }

    public void genDropStoredProcStmt(Writer sw) {
    }

    public void genStoredProcStmt(Writer pw) {
    }

    public void genGrantExecStmt(Writer aWriter) {
    }

    /**
     * Method to create DB Schema
     *
     * @param poolName Connection Pool Name
     * @param props Properties to connect to repository
     */
    public static void createSchema(String poolName, Properties props) throws Exception {
        Repository repo = null;
        HBRDBConnectionHandler connMgr = null;
        Connection conn = null;
        Statement stmt = null;
        String sql = "";
        try {
            repo = DBUtil.getRepository(poolName, props);
            connMgr = repo.getConnMgr( );
            conn = connMgr.getFreeConnectionFromPool(poolName);
            try {
                stmt = conn.createStatement();
                // Any existing table is dropped before it is created again, so its existing link
                // rows are lost.
                if (repo.tableExists(tableName)) {
                    sql = repo.checkExistsStatement( tableName) + repo.dropTableStatement( tableName);
                    if (sql.trim().length() > 0) {
                        repo.executeUpdate( stmt, sql);
                    }
                }
                // Create Table
                sql = repo.createTableStatement(tableName, Columns);
                if (sql.trim().length() > 0) {
                    repo.executeUpdate( stmt, sql);
                }
                // Create PrimaryKeys
                sql = repo.createpkStmt(tableName, primaryKeys);
                if (sql.trim().length() > 0) {
                    repo.executeUpdate( stmt, sql);
                }
                // Create UniqueKeys, skipped for database type 5
				if ( RepositoryManager.getdbType(poolName) != 5) {	                
                    sql = repo.createukStmt(tableName, uniqueKeys);
                    if (sql.trim().length() > 0) {
                        repo.executeUpdate( stmt, sql);
                    }
                }
            } finally {
                // Nested finally blocks close the statement and then return the connection, so the
                // connection is released even if closing the statement throws.
                try {
                    if (stmt != null)
                        stmt.close();
                } finally {
                    connMgr.closeConnection(conn);
                }
            }
        } catch (Exception exc) {
            // Logs the SQL that was running, then rethrows the original exception, so callers see
            // the failure, unlike DBUserGroup.createSchema.
            logger.warningStackExit("DB035", new Object[] {sql}, "COMM001", exc);
            throw exc;
        }
    }

    public void deleteAllRows() throws ConnectionException, DatabaseException {
        DBUtil.deleteAllRows( poolName, connMgr, repo, tableName);
    }

    // interface SeedGen 
    public void insertRows(Vector data) {
    	Connection conn = null;
        PreparedStatement prst = null;
        try {
            // Seeding overwrites this object's own fields, so after several calls they hold the
            // last row's values.
            conn = connMgr.getFreeConnectionFromPool(poolName);
            try {
                prst = repo.prepareInsert( conn, tableName, Columns);
                // data holds six strings by position in Columns order. A blank entry keeps the
                // current field; for example, a blank task leaves taskID at the invalid task id on
                // a fresh object.
                String _userGroupID = (String)data.elementAt(0);
                if (_userGroupID.trim().length() > 0) {
                    userGroupID = _userGroupID.trim();
                }
                String _userGroupTypeID = (String)data.elementAt(1);
                if (_userGroupTypeID.trim().length() > 0) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text; that
                    // reaches the outer catch, and the row is not written.
                    userGroupTypeID = Integer.valueOf(_userGroupTypeID.trim()).intValue();
                }
                String _objectID = (String)data.elementAt(2);
                if (_objectID.trim().length() > 0) {
                    objectID = Integer.valueOf(_objectID.trim()).intValue();
                }
                String _objectTypeID = (String)data.elementAt(3);
                if (_objectTypeID.trim().length() > 0) {
                    objectTypeID = Integer.valueOf(_objectTypeID.trim()).intValue();
                }
    
                String _locationID = (String)data.elementAt(4);
                if (_locationID.trim().length() > 0) {
                    locationID = Integer.valueOf(_locationID.trim()).intValue();
                }
    
                String _taskID = (String)data.elementAt(5);
                if (_taskID.trim().length() > 0) {
                    taskID = Integer.valueOf(_taskID.trim()).intValue();
    
                }
                updateDB( prst, 1);
            } finally {
                try {
                    if (prst != null)
                        prst.close();
                } finally {
                    // Returns the connection even when closing the prepared statement fails.
                    connMgr.closeConnection(conn);
                }
            }
        } catch (Exception e) {
            // Failures are logged with the repository's last SQL and not rethrown.
            logger.warningStackExit( "DB035", new Object[] {repo.getLastSql()}, "COMM001", e);
        }
    }

    // Clone this
    public Object clone() {
        // Unlike DBUserGroup.clone, this copies the pool, repository, connection handler, session
        // and security references; the copy shares them with the original, while the six row
        // fields are copied by value.
        DBUserGrpObjLink that = new DBUserGrpObjLink();
        
        that.poolName = this.poolName;
        that.repo = this.repo;
        that.connMgr = this.connMgr; // connection manager
        that.session = this.session;
    
        that.sessionBean = this.sessionBean;
    
        that.securityApi = this.securityApi;
        
        that.userGroupID= this.userGroupID;
        that.userGroupTypeID = this.userGroupTypeID;
        that.objectID= this.objectID;
        that.objectTypeID = this.objectTypeID;
        that.locationID= this.locationID;
        that.taskID = this.taskID;
        
        return that;
    }

}
