package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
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
 * Class to encapsulate SQL statements executed against the
 * HBRProjObjLink table in the repository.
 */
public class DBProjectObjectLink extends DBTable implements SqlGen, SeedGen {

    static final long serialVersionUID = 2959117510936149458L;

    /**
     * The table name of HBRProjObjLink
     */
    public static final String tableName = "HBRProjObjLink";
    /**
     * ProjectId column
     */
    public static final String ProjectIDColumn = "ProjectID";
    /**
     * Object ID column
     */
    public static final String ObjectIDColumn = "ObjectID";
    /**
     * Object Type ID column
     */
    public static final String ObjectTypeIDColumn = "ObjectTypeID";

    /**
     * The Logger
     */
    private static final HBRLogger logger = HBRLogger.getLogger(DBProjectObjectLink.class.getName());

    /**
     * The various columns in the HBRProjObjLink table.
     */
    public static final DBColumn Columns[] = {

    new DBColumn(ProjectIDColumn, "INTEGER", false), new DBColumn(ObjectIDColumn, "INTEGER", false),
            new DBColumn(ObjectTypeIDColumn, "INTEGER", false) };

    /**
     * The primary key
     */
    public static Vector primaryKeys = new Vector();

    /**
     * The unique keys
     */
    public static Vector uniqueKeys = new Vector();

    static {
        // The only constraint is a unique key over all three columns, and primaryKeys stays empty.
        // An object can therefore be linked to a project only once per type.
        uniqueKeys.addElement(new String[] { ProjectIDColumn, ObjectIDColumn, ObjectTypeIDColumn });
    }

    /**
     * The project ID column
     */
    public int projectID;

    /**
     * The object ID column
     */
    public int objectID;

    /**
     * The object Type ID column as an int
     */
    public int objTypeId;

    /**
     * The object Type ID as a reference.
     */
    public transient RepoObjTypes objectTypeID;

    /**
     * Default constructor
     */
    public DBProjectObjectLink() {
        // Leaves objectTypeID null. getObjectType, updateDB, setPoolName and equals then throw
        // NullPointerException until a type is read or set.
        super();
    }

    /**
     * Constructor DBProjectObjectLink
     * 
     * @param aRepositoryPoolName
     * @param projectID
     * @param objectID
     * @param objTypeId
     * 
     * @throws com.brinera.hbr.excp.ConfigurationException
     * @throws com.brinera.hbr.excp.DatabaseException
     * @throws com.brinera.hbr.excp.ConnectionException
     */
    public DBProjectObjectLink(String aRepositoryPoolName, int projectID, int objectID, RepoObjTypes objTypeId)
            throws ConfigurationException, DatabaseException, ConnectionException {
        super(aRepositoryPoolName);
        this.projectID = projectID;
        this.objectID = objectID;
        this.objectTypeID = objTypeId;
        // objectTypeID is transient, so its int copy objTypeId is kept in step here. A null type
        // throws NullPointerException.
        this.objTypeId = objTypeId.getID();
    }

    /**
     * Constructor DBProjectObjectLink
     * 
     * @param aRepositoryPoolName
     * 
     * @throws com.brinera.hbr.excp.ConfigurationException
     * @throws com.brinera.hbr.excp.ConnectionException
     * @throws com.brinera.hbr.excp.DatabaseException
     */
    public DBProjectObjectLink(String aRepositoryPoolName) throws ConfigurationException,
            DatabaseException, ConnectionException {
        super(aRepositoryPoolName);
    }

    /*
     * Query methods ==============
     */

    /**
     * Method getProjectID
     * 
     * @return int
     */
    public int getProjectID() {
        return projectID;
    }

    /**
     * Method getObjectID
     * 
     * @return int
     */
    public int getObjectID() {
        return objectID;
    }

    /**
     * Method getObjectTypeID
     * 
     * @return RepoObjTypes
     */
    public RepoObjTypes getObjectTypeID() {
        return objectTypeID;
    }

    /**
     * Method getObjectType
     * 
     * @return int
     */
    public int getObjectType() {
        return objectTypeID.getID();
    }

    /*
     * Implementation of DBTable methods ==================================
     */

    /**
     * Method readDB
     * 
     * @param aResultSet
     * @param offset
     * @throws SQLException
     */
    public void readDB(ResultSet aResultSet, int offset) throws SQLException {

        // Columns are read in the order of Columns, and offset is the 1-based JDBC index of
        // ProjectID in the result set.
        this.projectID = aResultSet.getInt(offset++);
        this.objectID = aResultSet.getInt(offset++);
        this.objectTypeID = RepoObjTypes.getRepositoryType(aResultSet.getInt(offset++));
        // Keeps the int copy in step with the transient reference.
        this.objTypeId = this.objectTypeID.getID();

    }

    /**
     * Method setPoolName
     * 
     * @param aRepositoryPoolName
     */
    public void setPoolName(String aRepositoryPoolName) {
        super.setPoolName(aRepositoryPoolName);
        // Re-derives objTypeId from the reference, so objectTypeID must already be set.
        this.objTypeId = objectTypeID.getID();
    }

    /**
     * Method updateDB
     * 
     * @param ps
     * @param pos
     * @throws SQLException
     */
    protected void updateDB(PreparedStatement ps, int pos) throws SQLException {

        // Parameter order must follow Columns, the column list handed to prepareInsert. The
        // statement runs at once, one row per call.
        ps.setInt(pos++, projectID);
        ps.setInt(pos++, objectID);
        // The type is taken from the reference, not from objTypeId.
        ps.setInt(pos++, objectTypeID.getID());
        ps.executeUpdate();
    }

    /*
     * Implementation of the SQLGEN methods. ======================================
     */

    /**
     * Method toString
     * 
     * @return String
     */
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Project ID = ").append(this.projectID).append(",");
        sb.append("Object ID = ").append(this.objectID).append(",");
        sb.append("Object Type ID = ").append(this.objectTypeID).append("\n");
        return sb.toString();
    }

    /**
     * generate the DROP TABLE statement (or equivalent).
     * 
     * @param out
     *            stream to write to
     */
    public void genDropTableStmt(Writer out) {

        repo.genDropTableStmt(out, tableName);
    }

    /**
     * generate the CREATE TABLE statement (or equivalent).
     * 
     * @param out
     *            stream to write to
     */
    public void genCreateTableStmt(Writer out) {

        repo.genCreateTableStmt(out, tableName, Columns);
    }

    /**
     * generate the CREATE INDEX statement (or equivalent).
     * 
     * @param out
     *            stream to write to
     */
    public void genIndexStmt(Writer out) {

    }

    /**
     * generate the DROP SEQUENCE statement (or equivalent).
     * 
     * @param out
     *            stream to write to
     */
    public void genDropSeqStmt(Writer out) {

    }

    /**
     * Method genCreateSeqStmt
     * 
     * @param out
     */
    public void genCreateSeqStmt(Writer out) {

    }

    /**
     * Method genConstraintsStmt
     * 
     * @param out
     */
    public void genConstraintsStmt(Writer out) {

        repo.genConstraintsStmt(out, tableName, primaryKeys, uniqueKeys);
    }

    /**
     * genDropStoredProcStmt
     * 
     * @param out
     *            stream to write to
     */
    public void genDropStoredProcStmt(Writer out) {

    }

    /**
     * genStoredProcStmt
     * 
     * @param out
     *            stream to write to
     */
    public void genStoredProcStmt(Writer out) {

    }

    /**
     * genGrantExecStmt
     * 
     * @param out
     *            stream to write to
     */
    public void genGrantExecStmt(Writer out) {

    }

    /**
     * Drops the table if present, then creates it and adds its keys in that order, since the
     * constraints need the new table. Existing links are lost. Failures are logged with the
     * statement being run and rethrown.
     */
    public static void createSchema(String poolName, Properties schemaAttributes) throws Exception {
        String sqlStmt = "";
        try {
            // Create the repository and the repository connection manager
            // object.
            Repository repository = DBUtil.getRepository(poolName, schemaAttributes);
            HBRDBConnectionHandler connMgr = repository.getConnMgr();
            // Get a free connection.
            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                if (repository.tableExists(tableName)) {
                    sqlStmt = repository.checkExistsStatement(tableName) + repository.dropTableStatement(tableName);
                    if (sqlStmt.trim().length() > 0) {
                        // Each generated statement runs only if non-blank, so a repository that
                        // needs no such statement can return an empty string.
                        repository.executeUpdate(stmt, sqlStmt);
                    }
                }

                // Create the table
                sqlStmt = repository.createTableStatement(tableName, Columns);
                if (sqlStmt.trim().length() > 0) {
                    repository.executeUpdate(stmt, sqlStmt);
                }

                // Creating the pk statement
                sqlStmt = repository.createpkStmt(tableName, primaryKeys);
                if (sqlStmt.trim().length() > 0) {
                    repository.executeUpdate(stmt, sqlStmt);
                }

                // Creating the uk statement.
                sqlStmt = repository.createukStmt(tableName, uniqueKeys);
                if (sqlStmt.trim().length() > 0) {
                    repository.executeUpdate(stmt, sqlStmt);
                }
            } finally {
                // The statement is closed before the connection goes back to the pool.
                if (stmt != null) {
                    stmt.close();
                }
                connMgr.closeConnection(conn);
            }
        } catch (Exception e) {
            logger.warningStackExit("DB035", new Object[] { sqlStmt }, "COMM001", e);
            throw e;
        }
    }

    /**
     * Method deleteAllRows
     */
    public void deleteAllRows() throws ConnectionException, DatabaseException {
        DBUtil.deleteAllRows(poolName, connMgr, repo, tableName);
    }

    /**
     * Method insertRows
     * 
     * @param rowValues
     */
    public void insertRows(Vector rowValues) {

        String value;

        try {

            Connection conn = connMgr.getFreeConnectionFromPool(poolName);
            PreparedStatement preparedStatement = null;

            try {
                preparedStatement = repo.prepareInsert(conn, tableName, Columns);
                // JDBC parameter indexes start at 1.
                int pos = 1;

                value = (String) rowValues.elementAt(0);
                // A blank field keeps the value this instance already holds from construction or
                // from an earlier row, so values carry over between calls. Non-numeric text throws
                // NumberFormatException and the row is skipped.
                if (value.trim().length() > 0) {
                    this.projectID = Integer.valueOf(value.trim());
                }

                value = (String) rowValues.elementAt(1);
                if (value.trim().length() > 0) {
                    this.objectID = Integer.valueOf(value.trim());
                }

                value = (String) rowValues.elementAt(2);
                if (value.trim().length() > 0) {
                    // The type id text is parsed as a decimal int and mapped through RepoObjTypes.
                    this.objectTypeID = RepoObjTypes.getRepositoryType(Integer.valueOf(value.trim()).intValue());
                }

                this.updateDB(preparedStatement, pos);
            } finally {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                connMgr.closeConnection(conn);
            }

        } catch (Exception e) {
            // Failures are logged with the repository's last SQL and not rethrown, so the caller
            // is not told a row was lost.
            logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
        }

    }

    /**
     * Method equals
     * 
     * @param obj
     * @return boolean
     */
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj instanceof DBProjectObjectLink) {
            DBProjectObjectLink aProjectObjectLink = (DBProjectObjectLink) obj;
            // The type is compared by id, and both objects need objectTypeID set.
            return (aProjectObjectLink.projectID == this.projectID && aProjectObjectLink.objectID == this.objectID && aProjectObjectLink.objectTypeID
                    .getID() == this.objectTypeID.getID());
        } else {
            return false;
        }

    }

}
