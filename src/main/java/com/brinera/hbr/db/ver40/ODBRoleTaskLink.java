/*
 * Holds one row of the RoleTaskLink table, pairing a role ID with a task ID. The pair is filled
 * either by the two-argument constructor or by readDB. updateDB binds it to a statement the caller
 * prepared, RoleID then TaskID as listed in Columns, and executes that statement at once. No
 * primary key is registered; the two columns together form the only unique key.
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

/**
 * Database representation of a link between a role and a task
 */
public class ODBRoleTaskLink extends DBTable
{
	public static final String tableName = "RoleTaskLink";
	public static final String RoleIDColumn = "RoleID";
	public static final String TaskIDColumn = "TaskID";

	private static final String CLASS_NAME = ODBRoleTaskLink.class.getName();
	/** The logger where all logging messages will go. */
	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);
	
	public static final DBColumn[] Columns = 
	{
		new DBColumn(RoleIDColumn, "INTEGER", false),
		new DBColumn(TaskIDColumn, "INTEGER", false),
	};

	public static Vector primaryKeys = new Vector();

	public static Vector uniqueKeys = new Vector();

	static
	{
		// One array holding both names makes the pair, not either column alone, the unique key.
		uniqueKeys.addElement(new String[] { RoleIDColumn, TaskIDColumn });
	}

	private int roleID;
	private int taskID;
	
	public ODBRoleTaskLink(String poolName, int roleID, int taskID) throws
		ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
		
		this.roleID = roleID;
		this.taskID = taskID;
	}
	
	/**
	 * Both IDs stay 0 until readDB fills them.
	 */
	public ODBRoleTaskLink(String poolName) throws
		ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
	}
	
	public int getRoleID()
	{
		return roleID;
	}
	
	public int getTaskID()
	{
		return taskID;
	}
	
	protected void readDB(ResultSet rs, int startAt) throws SQLException
	{
		int col = startAt;

		// Reads two consecutive columns starting at startAt, so the select must list RoleID before
		// TaskID; e.g. startAt 1 reads columns 1 and 2.
		roleID = rs.getInt(col++);
		taskID = rs.getInt(col++);
	}

	/**
	 * Load the column values in this object into the <pre>PreparedStatement
	 * </pre> that is a database request to update or add a row.
	 */
	protected void updateDB(PreparedStatement pStmt, int startAt)
		throws SQLException
	{
		int col = startAt;
		
		pStmt.setInt(col++, roleID);
		pStmt.setInt(col++, taskID);
		// The update runs inside this method, so any parameters before startAt must already be
		// bound and the caller should not execute the statement again.
		pStmt.executeUpdate();
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Role ID = ");
		buf.append(roleID);
		buf.append("User ID = ");
		buf.append(taskID);
		buf.append("\n");
		return buf.toString();		
	}
}
