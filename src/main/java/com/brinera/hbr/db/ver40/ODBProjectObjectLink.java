/*
 * Represents one row of the ProjObjLink table, which links a project ID to an object ID and its
 * object type. Field values come either from the four-argument constructor or from readDB reading
 * a result set. updateDB binds them as statement parameters in the same order as Columns and runs
 * the statement at once.
 */
package com.brinera.hbr.db.ver40;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.db.DBColumn;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Class representing ProjectObjectLink and controlling the repository 
 * instance interactions with the database.
 */

public class ODBProjectObjectLink extends ODBTable {

	public static final String tableName = "ProjObjLink";
	public static final String ProjectIDColumn = "ProjectID";
	public static final String ObjectIDColumn = "ObjectID";
	public static final String ObjectTypeIDColumn = "ObjectTypeID";

	private static final String CLASS_NAME = ODBProjectObjectLink.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Column order here matches the order readDB reads and updateDB binds, so reordering one
	 * requires reordering the others.
	 */
	public static final DBColumn[] Columns = {
		new DBColumn(ProjectIDColumn, "INTEGER", false),
		new DBColumn(ObjectIDColumn, "INTEGER", false),
		new DBColumn(ObjectTypeIDColumn, "INTEGER", false)};
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();

	static {
		// A link is unique only as the full triple, so one object may belong to many projects. No
		// primary key is registered.
		String[] unique =
			{
				ODBProjectObjectLink.ProjectIDColumn,
				ODBProjectObjectLink.ObjectIDColumn,
				ODBProjectObjectLink.ObjectTypeIDColumn };
		uniqueKeys.addElement(unique);
	}

	private int projectID;
	private int objectID;
	/**
	 * Left null by the pool-only constructor until readDB fills it.
	 */
	private RepoObjTypes objectTypeID;

	/**
	 * Constructor setting the project, object and object type of the link.
	 */

	public ODBProjectObjectLink(
		String poolName,
		int projectID,
		int objectID,
		RepoObjTypes objectTypeID)
		throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);

		this.projectID = projectID;
		this.objectID = objectID;
		this.objectTypeID = objectTypeID;

	}

	/**
	 * Constructor simply calling super's constructor 
	 */

	public ODBProjectObjectLink(String poolName)
		throws ConfigurationException, DatabaseException, ConnectionException {
		super(poolName);
	}

	/**
	 * Getter for projectID
	 * 
	 * @return projectID
	 */
	public int getProjectID() {
		return projectID;
	}

	/**
	 * Getter for objectID
	 * 
	 * @return objectID
	 */
	public int getObjectID() {
		return objectID;
	}

	/**
	 * Getter for objectTypeID
	 * 
	 * @return objectTypeID
	 */
	public RepoObjTypes getObjectTypeID() {
		return objectTypeID;
	}

	/**
	 * Reads three consecutive columns starting at startAt; for example, startAt 1 reads columns 1,
	 * 2 and 3.
	 */
	protected void readDB(ResultSet rs, int startAt) throws SQLException {
		int colCount = startAt;

		this.projectID = rs.getInt(colCount++);
		this.objectID = rs.getInt(colCount++);
		// The stored integer is turned back into a RepoObjTypes through getRepositoryType.
		this.objectTypeID = RepoObjTypes.getRepositoryType(rs.getInt(colCount++));
	}

	protected void updateDB(PreparedStatement pstmt, int startAt) throws SQLException {
		int colCount = startAt;

		pstmt.setInt(colCount++, projectID);
		pstmt.setInt(colCount++, objectID);
		// Needs objectTypeID already set, by the four-argument constructor or by readDB.
		pstmt.setInt(colCount++, objectTypeID.getID());

		// Runs the statement here, so the caller must not execute it again for this row.
		pstmt.executeUpdate();
	}

	public String toString() {
		return "Project ID = "
			+ this.projectID
			+ ","
			+ "Object ID = "
			+ this.objectID
			+ ","
			+ "Object Type ID = "
			+ this.objectTypeID
			+ "\n";
	}
}
