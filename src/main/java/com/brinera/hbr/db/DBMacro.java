/*
 * Maps macro records between a MacroBean and the HBRMacros table, and produces the statements that
 * build that table. readDB and updateDB extend the inherited repository-object column handling
 * with four macro columns, in the order kept by Columns and UpdateColumns. The gen methods write
 * schema statements through the repository's generator, while createSchema runs the same kind of
 * steps directly against a pooled connection. Both paths rely on the static key vectors and the
 * merged column arrays, which are built once when the class loads.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ObjectExistsException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class DBMacro extends DBRepositoryObject implements SqlGen
{

	public static final String tableName = "HBRMacros";

	public static final String BodyColumn = "Body";

	public static final String ParamsColumn = "Params";

	public static final String DelimiterColumn = "Delimiter";
	
	public static final String MetaDataReferencesColumn = "MetaDataRef";

	public static final String procName = "AddMacro";

	/**
	 * Column definitions that only macros have, sized 100, 10 and 2*1024 = 2048 for the three text
	 * columns. Their order must match the order in which readDB reads and updateDB binds.
	 */
	private static final DBColumn[] RepoColumns =
	{
	    new DBColumn(BodyColumn, "LONGVARBINARY", true),
	    new DBColumn(ParamsColumn, "VARCHAR", 100, true),
	    new DBColumn(DelimiterColumn, "VARCHAR", 10, true),
	    new DBColumn(MetaDataReferencesColumn, "VARCHAR", 2*1024, true)	    
	};

	/**
	 * Names of the macro columns written on update, in the same order that updateDB binds them.
	 */
	private static final String[] RepoUpdateColumns =
	{
			BodyColumn,
			ParamsColumn,
			DelimiterColumn,
			MetaDataReferencesColumn
	};

	/**
	 * Inherited columns followed by the macro columns. It holds only nulls until the static block
	 * below has run.
	 */
	public static final DBColumn[] Columns = new DBColumn[DBRepositoryObject.Columns.length + RepoColumns.length];

	public static final String[] UpdateColumns = new String[DBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];

	private static final String CLASS_NAME = DBMacro.class.getName();

	private static final HBRLogger logger = HBRLogger.getLogger(CLASS_NAME);

	/**
	 * Concatenates the base arrays and the macro arrays. With B base columns, Body lands at index
	 * B and MetaDataRef at B+3. The target arrays are already allocated because static
	 * initialisers run in text order.
	 */
	static
	{
		System.arraycopy(DBRepositoryObject.Columns, 0, Columns, 0, DBRepositoryObject.Columns.length);
		System.arraycopy(RepoColumns, 0, Columns, DBRepositoryObject.Columns.length, RepoColumns.length);
		System.arraycopy(DBRepositoryObject.UpdateColumns, 0, UpdateColumns, 0, DBRepositoryObject.UpdateColumns.length);
		System.arraycopy(RepoUpdateColumns, 0, UpdateColumns, DBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);
	}

	/**
	 * Each element is a String array naming one key's columns: ID is the primary key and Name is
	 * the unique key. These vectors are public and mutable, so any change affects every later
	 * constraint generation and createSchema run.
	 */
	public static Vector primaryKeys = new Vector();

	public static Vector uniqueKeys = new Vector();

	static
	{
		primaryKeys.addElement(new String[]
		{
			"ID"
		});
		uniqueKeys.addElement(new String[]
		{
			"Name"
		});
	}

	/**
	 * Marks the bean read-only and tags it with the Macros object type. A subclass that wants an
	 * editable bean has to reset the flag after this constructor returns.
	 */
	public DBMacro(String poolName, MacroBean macroBean) throws ConfigurationException
	{
		super(poolName, macroBean);
		macroBean.setEditable(false);
		macroBean.setObjectType(RepoObjTypes.Macros.getID());
	}

	public DBMacro(String poolName) throws ConfigurationException
	{
		this(poolName, new MacroBean());
	}

	public MacroBean getMacroBean()
	{
		return (MacroBean) super.getCoreBean();
	}

	public byte[] getMacroBody()
    {
    	return getMacroBean().getBody();
    }

	public String getParams()
    {
    	return getMacroBean().getParams();
    }

	public String getDelimiter()
    {
    	return getMacroBean().getDelimiter();
    }

	public String getMetadataReferences()
    {
    	return getMacroBean().getMetadataReferences();
    }	

	/**
	 * Reads the macro columns after the inherited ones, starting at the index the superclass
	 * returns. It returns the index just past MetaDataRef, so reading can continue from there.
	 */
	protected int readDB(ResultSet results, int i) throws SQLException, IOException
	{
		i = super.readDB(results, i);

		// database type 3 keeps the body in a CLOB
		if (RepositoryManager.getdbType(poolName) == 3)
		{
			// A null CLOB leaves the bean's existing body untouched instead of clearing it.
			Clob bodyStr = results.getClob(i++);
			
			if(bodyStr != null)
			{
				getMacroBean().setBody(Util.getBytesFromCLOB(bodyStr));
			}			
		}
		else
		{
			getMacroBean().setBody(results.getBytes(i++));
		}
		
		getMacroBean().setParams(results.getString((i++)));
		getMacroBean().setDelimiter(results.getString(i++));
		getMacroBean().setMetadataReferences(results.getString(i++));
		return i;
	}

	/**
	 * Binds the macro values after the inherited parameters, then runs executeUpdate here once all
	 * four are set. It returns the next free parameter index.
	 */
	protected int updateDB(PreparedStatement preparedStatement, int i) throws SQLException, DatabaseException, ConnectionException, ObjectExistsException
	{
		i = super.updateDB(preparedStatement, i);		
		// database type 3 keeps the body in a CLOB
		if (RepositoryManager.getdbType(poolName) == 3)
		{
			byte[] macroBody = getMacroBody();
			
			// On the CLOB path a null body becomes a zero-length array before conversion, so
			// getCLOBString never receives null. The byte path below passes null straight to
			// setBytes.
			if (macroBody==null)
			{
				macroBody= new byte[0];
			}
			
			String clobString = Util.getCLOBString(macroBody);
			preparedStatement.setString(i++, clobString);			
		}
		else
		{
			preparedStatement.setBytes(i++, getMacroBody());
		}	
		
		preparedStatement.setString(i++, getParams());
		preparedStatement.setString(i++, getDelimiter());
		preparedStatement.setString(i++, getMetadataReferences());
		
		preparedStatement.executeUpdate();
		return i;
	}

	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(super.toString());
		buf.append("Body = ").append(getMacroBody()).append(",");
		buf.append("Params = ").append(getParams()).append(",");
		buf.append("Delimiter = ").append(getDelimiter()).append(",");
		buf.append("metadataReferences = ").append(getMetadataReferences()).append("\n");
		return buf.toString();
	}

	/**
	 * Each generator delegates to the repository's writer-based method with this table's name or
	 * the AddMacro procedure name. genIndexStmt writes nothing, because the table gets no extra
	 * index.
	 */
	public void genDropTableStmt(Writer w)
	{
		repo.genDropTableStmt(w, tableName);
	}

	public void genCreateTableStmt(Writer w)
	{
		repo.genCreateTableStmt(w, tableName, Columns);
	}

	public void genDropSeqStmt(Writer w)
	{
		repo.genDropSeqStmt(w, tableName);
	}

	public void genCreateSeqStmt(Writer w)
	{
		repo.genCreateSeqStmt(w, tableName);
	}

	public void genIndexStmt(Writer w)
	{
	}

	public void genConstraintsStmt(Writer w)
	{
		repo.genConstraintsStmt(w, tableName, primaryKeys, uniqueKeys);
	}

	public void genDropStoredProcStmt(Writer w)
	{
		repo.genDropStoredProcStmt(w, procName);
	}

	public void genStoredProcStmt(Writer w)
	{
		repo.genStoredProcStmt(w, procName, tableName, Columns);
	}

	public void genGrantExecStmt(Writer w)
	{
		repo.genGrantExecStmt(w, procName);
	}

	/**
	 * Rebuilds the table, its sequence, the primary and unique keys, the insert procedure and the
	 * execute grant, in that order. Each existing object is dropped first only when the table was
	 * found. A step whose generated text is blank after trimming is skipped. stmt holds the most
	 * recent statement, so the warning shows which step failed, and the exception is rethrown
	 * after logging.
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

	    		// Existence is checked once, on the table, so the sequence and procedure drops
	    		// depend on the table being present rather than on those objects themselves.
	    		boolean exists = repo.tableExists(tableName);

	    		if (exists)
	    		{
	    			// The existence guard and the drop are concatenated and sent as one statement.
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

	    		if (exists)
	    		{
	    			stmt = repo.dropSequenceStatement(tableName);

	    			if (stmt.trim().length() > 0)
	    			{
	    				repo.executeUpdate(stmtObj, stmt);
	    			}
	    		}

	    		stmt = repo.createSequenceStatement(tableName);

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

	    		if (exists)
	    		{
	    			stmt = repo.checkExistsStatement(procName);

	    			stmt += repo.dropProcStatement(procName);

	    			if (stmt.trim().length() > 0)
	    			{
	    				repo.executeUpdate(stmtObj, stmt);
	    			}
	    		}

	    		stmt = repo.createProcStatement(procName, tableName, Columns);

	    		if (stmt.trim().length() > 0)
	    		{
	    			repo.executeUpdate(stmtObj, stmt);
	    		}

	    		stmt = repo.grantExecStatement(procName);

	    		if (stmt.trim().length() > 0)
	    		{
	    			repo.executeUpdate(stmtObj, stmt);
	    		}

	    	}
	    	finally
	    	{
	    		// Runs on success and on failure, so the statement is closed and the connection is
	    		// handed back through the connection manager.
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

}
