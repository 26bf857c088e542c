package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds the user and project links for the Projects.
 */

public class ODBProjectUserLink extends ODBTable {

	/**
	* Name of the ProjectUserLink table in repository.
	 */
	public static final String tableName = "ProjUserLink";
	public static final String UserIDColumn = "UserID";
	public static final String ProjectIDColumn = "ProjectID";

	private static final String CLASS_NAME = ODBProjectUserLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * The column order here is the order that readDB reads and updateDB binds.
	 */
	public static final DBColumn[] Columns = {
		new DBColumn(UserIDColumn, "INTEGER", false),
		new DBColumn(ProjectIDColumn, "INTEGER", false)};
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	static {
		// A user can be linked to a given project only once. No primary key is declared.
		String[] unique = { ODBProjectUserLink.UserIDColumn, ODBProjectUserLink.ProjectIDColumn };
		uniqueKeys.addElement(unique);
	}

	private int userID;
	private int projectID;

	/**
	 * Constructor setting the user and project of the link.
	 */
	public ODBProjectUserLink(String poolName, int userID, int projectID)
		throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);

		this.userID = userID;
		this.projectID = projectID;

	}

	/**
	 * Default Constructor for using during reads from the database.
	 */
	public ODBProjectUserLink(String poolName)
		throws ConfigurationException, DatabaseException, ConnectionException {
		// userID and projectID stay 0 until readDB fills them.
		super(poolName);
	}

	/**
	 * Accessor for <code>userID</code>. A GET method. 
	 * @return int which is the user ID.
	 */
	public int getUserID() {
		return userID;
	}
	/**
	 * Accessor for <code>projectID</code>. A GET method. 
	 * @return int projects ID.
	 */
	public int getProjectID() {
		return projectID;
	}

	/**
	 * Method for reading the userID and projectID from the RepositoryObject
	 * @param rs ResultSet containing the project reference record from which
	 * to read.
	 * @param startAt Column from which data needs to be read
	 * @exception SQLException
	 */
	protected void readDB(ResultSet rs, int startAt) throws SQLException {
		// Reads two consecutive columns from startAt, userID first.
		int colCount = startAt;

		this.userID = rs.getInt(colCount++);
		this.projectID = rs.getInt(colCount++);
	}

	/**
	 * Method for writing the userID and projectID to the Repository
	 *
	 * @param pstmt PreparedStatement to which the user and project IDs are written
	 * @param startAt int which signifies the index to start at in the pstmt
	 * @exception SQLException
	 */
	protected void updateDB(PreparedStatement pstmt, int startAt) throws SQLException {
		// Binds userID then projectID starting at startAt and executes at once, so the caller's
		// statement must take them in that order.
		int colCount = startAt;

		pstmt.setInt(colCount++, userID);
		pstmt.setInt(colCount++, projectID);

		pstmt.executeUpdate();
	}

	/**
	 * Simple toString method for reading the user and project IDs
	 *
	 * @return concatenated mapping information
	 */
	public String toString() {
		return "User ID = "
			+ this.userID
			+ ","
			+ "Project ID = "
			+ this.projectID
			+ "\n";
	}
}
