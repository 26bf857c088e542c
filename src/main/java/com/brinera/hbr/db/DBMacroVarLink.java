/*
 * Persists macro-to-variable links as rows holding a macro ID and a variable ID in
 * HBRMacroVarLink. The two fields are filled from a result set by readDB or from a seed row by
 * insertRows. updateDB binds them in Columns order and runs the statement at once. Schema handling
 * covers only the table and a unique key on the ID pair, and the sequence, index, stored-procedure
 * and grant generators are empty.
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

public class DBMacroVarLink extends DBTable implements SqlGen, SeedGen
{

    static final long serialVersionUID = 204464709578029904L;

    public static final String tableName = "HBRMacroVarLink";

    public static final String MacroIDColumn = "MacroID";

    public static final String VariableIDColumn = "VariableID";

    private static final String CLASS_NAME = DBMacroVarLink.class.getName();

    private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

    /**
     * Macro ID first, then variable ID; the read and bind positions follow this order.
     */
    public static final DBColumn[] Columns =
    {
        new DBColumn(MacroIDColumn, "INTEGER", false),
        new DBColumn(VariableIDColumn, "INTEGER", false)
    };

    /**
     * No primary key is declared. The only key is unique over macro ID and variable ID, so one
     * macro cannot be linked to the same variable twice.
     */
    public static Vector primaryKeys = new Vector();

    public static Vector uniqueKeys = new Vector();

    static
    {
        uniqueKeys.addElement(new String[]
        {
            MacroIDColumn, VariableIDColumn
        });
    }

    public int macroID;

    public int variableID;

    /**
     * No-argument form that skips super(poolName); both IDs begin at 0.
     */
    public DBMacroVarLink()
	{
	}

    public DBMacroVarLink(String poolName, int macroID, int variableID) throws ConfigurationException
	{
		super(poolName);
		this.macroID = macroID;
		this.variableID = variableID;
	}

	public DBMacroVarLink(String poolName) throws ConfigurationException
	{
		super(poolName);
	}

	public int getMacroID()
	{
		return this.macroID;
	}

	public int getVariableID()
	{
		return this.variableID;
	}

	/**
	 * Reads the macro ID at i and the variable ID at i+1; the incremented index is discarded.
	 */
	protected void readDB(ResultSet results, int i) throws SQLException
	{
		this.macroID = results.getInt(i++);
		this.variableID = results.getInt(i++);
	}

	/**
	 * Binds the pair at i and i+1, then calls executeUpdate, so the statement must have these
	 * parameters at those positions.
	 */
	protected void updateDB(PreparedStatement preparedStatement, int i) throws SQLException
	{
		preparedStatement.setInt(i++, this.macroID);
		preparedStatement.setInt(i++, this.variableID);

		preparedStatement.executeUpdate();
	}

	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("Macro ID = ").append(this.macroID).append(",");
		buf.append("Variable ID = ").append(this.variableID).append("\n");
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
	 * Empty generators: with no index, sequence, stored procedure or grant for this table, nothing
	 * is written.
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
	 * Follows the same flow as the other link table: drop the table if present, create it, then
	 * run the primary-key and unique-key statements, each skipped when blank. On any failure the
	 * last attempted statement is logged and the exception is rethrown.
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
		DBUtil.deleteAllRows(this.poolName, this.connMgr, this.repo, DBMacroVarLink.tableName);
	}

	/**
	 * Cell 0 is the macro ID and cell 1 the variable ID, as decimal text; for example " 12 " trims
	 * to 12. A blank cell keeps the field's current value, so a reused instance can carry the
	 * previous row's ID forward. Parsing and SQL errors are logged with the last SQL and not
	 * rethrown.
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
				preparedStatement = this.repo.prepareInsert(conn, DBMacroVarLink.tableName, Columns);

				String obj = (String) row.elementAt(index++);

				if (obj.trim().length() > 0)
				{
					macroID = Integer.valueOf(obj.trim());
				}

				obj = (String) row.elementAt(index++);

				if (obj.trim().length() > 0)
				{
					variableID = Integer.valueOf(obj.trim());
				}

				// Binding starts at 1 because the insert is prepared from this table's two
				// Columns.
				updateDB(preparedStatement, 1);

			}
			finally
			{
				if (preparedStatement != null)
				{
					preparedStatement.close();
				}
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
	 * Equality depends on the ID pair only; the pool and repository are not compared.
	 */
	public boolean equals(Object object)
	{
		if(this == object)
		{
			return true;
		}

		if(object instanceof DBMacroVarLink)
		{
			DBMacroVarLink link = (DBMacroVarLink) object;
			return link.macroID == this.macroID && link.variableID == this.variableID;
		}
		else
		{
			return false;
		}
	}

}
