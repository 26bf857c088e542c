package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

/**
 * A class that represents the project user link. This table associates users
 * with projects i.e. users who can see a project in the project manager.
 * 
 */
public class DBProjectUserLink extends DBTable implements SqlGen, SeedGen {

	/* ---------------------------------------------- [Class constants] */

	static final long serialVersionUID = -394966789291008140L;

	/**
	 * The table name of HBRProjUserLink
	 */
	public static final String tableName = "HBRProjUserLink";
	/**
	 * UserId column
	 */
	public static final String UserIDColumn = "UserID";

	/**
	 * ProjectId column
	 */
	public static final String ProjectIDColumn = "ProjectID";

	/**
	 * fully qualified class name
	 */
	private static final String CLASS_NAME = DBProjectUserLink.class.getName();

	/**
	 * The logger
	 */
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The set of columns in the HBRProjUserLink table
	 */
	public static final DBColumn Columns[] = {

			new DBColumn(UserIDColumn, "VARCHAR", 255, false), new DBColumn(ProjectIDColumn, "INTEGER", false)

	};

	/**
	 * The primary key constraints
	 */
	public static Vector primaryKeys = new Vector();

	/**
	 * The unique key constraints
	 */
	public static Vector uniqueKeys = new Vector();

	static {
		// The only constraint allows one row per user and project pair. primaryKeys is left empty.
		uniqueKeys.addElement(new String[] { UserIDColumn, ProjectIDColumn });
	}

	/* ---------------------------------------------- [Fields] */

	/**
	 * The user ID
	 */
	public String userID;

	/**
	 * The Project ID.
	 */
	public int projectID;

	/* ---------------------------------------------- [Constructors] */

	/**
	 * Constructor
	 */
	public DBProjectUserLink() {

		// Leaves userID null and projectID 0 until they are read or set.
		super();

	}

	/**
	 * Constructor DBProjectUserLink
	 * 
	 * @param aRepositoryPoolName
	 * @param userID
	 * @param projectID
	 * 
	 * @exception com.brinera.hbr.excp.ConfigurationException
	 */

	public DBProjectUserLink(String aRepositoryPoolName, String userID, int projectID)
			throws ConfigurationException {
		super(aRepositoryPoolName);
		this.userID = userID;
		this.projectID = projectID;

	}

	/**
	 * Constructor DBProjectUserLink
	 * 
	 * @param aRepositoryPoolName
	 * 
	 * @exception com.brinera.hbr.excp.ConfigurationException
	 * @exception com.brinera.hbr.excp.DatabaseException
	 * @exception com.brinera.hbr.excp.ConnectionException
	 */

	public DBProjectUserLink(String aRepositoryPoolName) throws ConfigurationException,
			DatabaseException, ConnectionException {
		super(aRepositoryPoolName);

	}

	/* --------------------------------------------- [Accessor methods] */

	/**
	 * Method getUserID
	 * 
	 * @return String
	 */
	public String getUserID() {
		return this.userID;
	}

	/**
	 * Method getProjectID
	 * 
	 * @return int
	 */
	public int getProjectID() {
		return this.projectID;
	}

	/* --------------------------------------------- [Implementation of DBTable methods] */

	/**
	 * Method updateDB
	 * 
	 * @param ps
	 * @param pos
	 * 
	 * @exception SQLException
	 */
	protected void updateDB(PreparedStatement ps, int pos) throws SQLException {

		// Parameter order must match Columns: UserID, then ProjectID. The insert runs immediately.
		ps.setString(pos++, userID);
		ps.setInt(pos++, projectID);
		ps.executeUpdate();

	}

	/**
	 * Method readDB
	 * 
	 * @param rs
	 * @param offset
	 * 
	 * @exception SQLException
	 */
	protected void readDB(ResultSet rs, int offset) throws SQLException {

		// Read in Columns order, where offset is the 1-based JDBC index of the UserID column.
		this.userID = rs.getString(offset++);
		this.projectID = rs.getInt(offset++);

	}

	/* --------------------------------------------- [Implementation of other methods] */

	/**
	 * Method toString
	 * 
	 * @return String
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("User ID = ").append(this.userID).append(",");
		sb.append("Project ID = ").append(this.projectID).append("\n");
		return sb.toString();
	}

	/* --------------------------------------------- [Implementation of SQLGEN methods] */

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
	 * genCreateSeqStmt
	 * 
	 * @param out
	 */
	public void genCreateSeqStmt(Writer out) {

	}

	/**
	 * generate the constraint statements (or equivalent).
	 * 
	 * @param out
	 *            stream to write to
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
	 * Method createSchema.
	 * 
	 * Drops the HBRProjUserLink table if it exists and creates it again
	 * together with its key constraints.
	 * 
	 * @param poolName
	 *            name of the repository pool.
	 * @param schemaAttributes
	 *            properties used to obtain the repository.
	 */
	public static void createSchema(String poolName, Properties schemaAttributes) throws Exception {

		// SQL statement.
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

				// An existing table is dropped first, so every user-project link is lost before
				// the new table is created.
				if (repository.tableExists(tableName)) {
					sqlStmt = repository.checkExistsStatement(tableName) + repository.dropTableStatement(tableName);
					// Blank generated statements are skipped rather than sent to the database.
					if (sqlStmt.trim().length() > 0) {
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
			// sqlStmt holds the statement that was running, or is empty if the failure came before
			// the first one. The exception is rethrown after logging.
			logger.warningStackExit("DB035", new Object[] { sqlStmt }, "COMM001", e);
			throw e;
		}

	}

	/* --------------------------------------------- [DBUtil implementation] */

	/**
	 * Method deleteAllRows
	 * 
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
		// Values that will be inserted into the row
		String value;

		try {
			Connection conn = connMgr.getFreeConnectionFromPool(poolName);

			PreparedStatement preparedStatement = null;

			try {

				preparedStatement = repo.prepareInsert(conn, tableName, Columns);

				// JDBC parameter indexes start at 1.
				int pos = 1;

				value = (String) rowValues.elementAt(0);
				// Row layout is user ID, then project ID. The user ID is stored trimmed, so " u1 "
				// is written as "u1". A blank field keeps whatever value this instance held
				// before.
				if (value.trim().length() > 0) {
					this.userID = value.trim();
				}

				value = (String) rowValues.elementAt(1);
				if (value.trim().length() > 0) {
					// Non-numeric text throws NumberFormatException, and the row is then skipped.
					this.projectID = Integer.valueOf(value.trim());
				}

				this.updateDB(preparedStatement, pos);

			} finally {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				connMgr.closeConnection(conn);
			}

		} catch (Exception e) {
			// The failure is logged and swallowed, so the caller is not told the row was lost.
			logger.warningStackExit("DB035", new Object[] { repo.getLastSql() }, "COMM001", e);
		}

	}

	/**
	 * equality based on userID and project ID.
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj instanceof DBProjectUserLink) {
			DBProjectUserLink aProjectUserLink = (DBProjectUserLink) obj;
			// Objects.equals lets two null user IDs compare equal. IDs are not trimmed here, so
			// "u1" and " u1" differ.
			return (aProjectUserLink.projectID == this.projectID && Objects.equals(aProjectUserLink.userID, this.userID));
		} else {
			return false;
		}

	}

	/**
	 * hash code consistent with equals.
	 * 
	 * @return int
	 */
	public int hashCode() {
		return Objects.hash(userID, projectID);
	}

}
