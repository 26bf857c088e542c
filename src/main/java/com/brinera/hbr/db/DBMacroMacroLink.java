/*
 * Persists parent-to-child macro links as rows of two integer IDs in HBRMacMacLink. readDB and
 * updateDB move the pair between JDBC and the fields in column order. insertRows parses a seed row
 * into those same fields, then calls updateDB on a freshly prepared insert, and equality compares
 * the pair. The schema has only a table and a unique key on the pair, so createSchema runs only
 * the table and key steps, and the sequence, index and procedure generators write nothing.
 */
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
import java.util.Properties;
import java.util.Vector;

public class DBMacroMacroLink extends DBTable implements SqlGen, SeedGen
{

	static final long serialVersionUID = 5349141980860639925L;

	public static final String tableName = "HBRMacMacLink";

	public static final String ParentMacroIDColumn = "ParentMacroID";

	public static final String ChildMacroIDColumn = "ChildMacroID";

	private static final String CLASS_NAME = DBMacroMacroLink.class.getName();

	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Parent first, child second; readDB, updateDB and insertRows all depend on this order.
	 */
	public static final DBColumn[] Columns =
	{
			new DBColumn(ParentMacroIDColumn, "INTEGER", false),
			new DBColumn(ChildMacroIDColumn, "INTEGER", false)
	};

	/**
	 * No primary key is declared. The unique key over both columns is the only constraint, so a
	 * second row with the same parent and child is rejected.
	 */
	public static Vector primaryKeys = new Vector();

	public static Vector uniqueKeys = new Vector();

	static
	{
		uniqueKeys.addElement(new String[]
		{
				ParentMacroIDColumn, ChildMacroIDColumn
		});
	}

	public int parentMacroID;

	public int childMacroID;

	/**
	 * Builds a link without calling super(poolName); both IDs start at 0.
	 */
	public DBMacroMacroLink()
	{
	}

	public DBMacroMacroLink(String poolName, int parentMacroID, int childMacroID) throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
		this.parentMacroID = parentMacroID;
		this.childMacroID = childMacroID;
	}

	public DBMacroMacroLink(String poolName) throws ConfigurationException, DatabaseException, ConnectionException
	{
		super(poolName);
	}

	public int getParentMacroID()
	{
		return this.parentMacroID;
	}

	public int getChildMacroID()
	{
		return this.childMacroID;
	}

	/**
	 * Reads two consecutive integer columns starting at position i. Unlike DBMacro.readDB it
	 * returns nothing, so callers must know that the pair occupies i and i+1.
	 */
	protected void readDB(ResultSet results, int i) throws SQLException
	{
		this.parentMacroID = results.getInt(i++);
		this.childMacroID = results.getInt(i++);
	}

	/**
	 * Binds the parent at i and the child at i+1, then executes immediately. insertRows passes 1,
	 * so the prepared insert must list its parameters in Columns order.
	 */
	protected void updateDB(PreparedStatement preparedStatement, int i) throws SQLException
	{
		preparedStatement.setInt(i++, this.parentMacroID);
		preparedStatement.setInt(i++, this.childMacroID);

		preparedStatement.executeUpdate();
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("Parent Macro ID = ").append(this.parentMacroID).append(",");
		buf.append("Child Macro ID = ").append(this.childMacroID).append("\n");
		return buf.toString();
	}

	public void genDropTableStmt(Writer w)
	{
		this.repo.genDropTableStmt(w, tableName);
	}

	public void genCreateTableStmt(Writer w)
	{
		this.repo.genCreateTableStmt(w, tableName, Columns);
	}

	/**
	 * This method and the other empty generators below write nothing, because the link table has
	 * no index, sequence, stored procedure or grant.
	 */
	public void genIndexStmt(Writer w)
	{
	}

	public void genDropSeqStmt(Writer w)
	{
	}

	public void genCreateSeqStmt(Writer w)
	{
	}

	public void genConstraintsStmt(Writer w)
	{
		this.repo.genConstraintsStmt(w, tableName, primaryKeys, uniqueKeys);
	}

	public void genDropStoredProcStmt(Writer w)
	{
	}

	public void genStoredProcStmt(Writer w)
	{
	}

	public void genGrantExecStmt(Writer w)
	{
	}

	/**
	 * Drops the table when it exists, then creates it and applies the primary- and unique-key
	 * statements, skipping any statement that is blank. stmt keeps the last statement for the
	 * warning, which is logged before the exception is rethrown.
	 */
	public static void createSchema(String poolName, Properties hbrProperties) throws Exception
    {
		String stmt = "";
	    try
	    {
	    	Repository repo = DBUtil.getRepository(poolName, hbrProperties);

	    	HBRDBConnectionHandler connMgr = repo.getConnMgr();

	    	Connection conn = connMgr.getFreeConnectionFromPool(poolName);

	    	Statement stmtObj = null;

	    	try
	    	{
	    		stmtObj = conn.createStatement();

	    		boolean exists = repo.tableExists(tableName);

	    		if (exists)
	    		{
	    			stmt = repo.checkExistsStatement(tableName);

	    			stmt += repo.dropTableStatement(tableName);

	    			if (stmt.trim().length() > 0)
	    			{
	    				repo.executeUpdate(stmtObj, stmt);
	    			}
	    		}

	    		stmt = repo.createTableStatement(tableName, Columns);

	    		if (stmt.trim().length() > 0)
	    		{
	    			repo.executeUpdate(stmtObj, stmt);
	    		}

	    		stmt = repo.createpkStmt(tableName, primaryKeys);

	    		if (stmt.trim().length() > 0)
	    		{
	    			repo.executeUpdate(stmtObj, stmt);
	    		}

	    		stmt = repo.createukStmt(tableName, uniqueKeys);

	    		if (stmt.trim().length() > 0)
	    		{
	    			repo.executeUpdate(stmtObj, stmt);
	    		}
	    	}
	    	finally
	    	{
	    		if (stmtObj != null)
	    		{
	    			stmtObj.close();
	    		}
	    		connMgr.closeConnection(conn);
	    	}
	    }
	    catch (Exception e)
	    {
	    	logger.warningStackExit("DB035", new Object[]
	        {
	            stmt
	        }, "COMM001", e);
	        throw e;
	    }

    }

	public void deleteAllRows() throws ConnectionException, DatabaseException
	{
		DBUtil.deleteAllRows(this.poolName, this.connMgr, this.repo, DBMacroMacroLink.tableName);
	}

	/**
	 * Parses cell 0 as the parent and cell 1 as the child. A blank cell leaves that field at its
	 * current value: 0 on a new instance, but the previous row's ID if this instance is reused. A
	 * non-numeric cell throws NumberFormatException, which is logged with the last SQL and
	 * swallowed, so that row is not inserted.
	 */
	public void insertRows(Vector row)

	{
		try
		{
			Connection conn = this.connMgr.getFreeConnectionFromPool(this.poolName);
			PreparedStatement preparedStatement = null;
			try
			{
				Integer index = 0;
				// The insert is prepared before parsing, so a parse failure still reaches the
				// finally block that closes it.
				preparedStatement = this.repo.prepareInsert(conn, DBMacroMacroLink.tableName, Columns);

				String obj = (String) row.elementAt(index++);

				if (obj.trim().length() > 0)
				{
					this.parentMacroID = Integer.valueOf(obj.trim());
				}

				obj = (String) row.elementAt(index++);

				if (obj.trim().length() > 0)
				{
					this.childMacroID = Integer.valueOf(obj.trim());
				}

				updateDB(preparedStatement, 1);

			}
			finally
			{
				if (preparedStatement != null)
				{
					preparedStatement.close();
				}
				// The connection goes back to the pool even when binding or executing fails.
				this.connMgr.closeConnection(conn);
			}
		}
		catch (Exception e)
		{
			logger.warningStackExit("DB035", new Object[]
			{
				this.repo.getLastSql()
			}, "COMM001", e);
		}
	}

	/**
	 * Two links are equal when both IDs match; the pool and repository are not compared.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}

		if (object instanceof DBMacroMacroLink)
		{
			DBMacroMacroLink link = (DBMacroMacroLink) object;
			return link.parentMacroID == this.parentMacroID && link.childMacroID == this.childMacroID;
		}
		else
		{
			return false;
		}
	}

}
