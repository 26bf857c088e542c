package com.brinera.hbr.db;

import com.brinera.hbr.beans.RuleBean;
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
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
* This class represents a repository Rule object in the HBR repository.
* <p>System fields
* <ul>
* <li>Name - The unique identifier for the rule.
* <li>ID - The row ID of the rule.
* <li>Description - This is the detailed description for the rule.
* <li>ModifiedBy - The last user that modified this rule.
* <li>LastModified - The date of the last modification.
* <li>LockedBy - The user who has a lock on this rule.
* <li>Version - The version of the rule.
* <li>Owner - The user that created this rule.
* </ul>
* <p>Rule fields
* <ul>
* <li>Default metadata - Name of project in metadata repository
* that is associated with this rule.
* <li>Metadata references - Comma, separated list, zero or more
* fully qualified object names from the metadata repository.
* <li>Body - The binary representation of the rule definition (a large binary object).
* </ul>
*/

public class DBRule extends DBRepositoryObject implements SqlGen
{
	public static final String tableName = "HBRRules";
	public static final String BodyColumn = "Body";
	public static final String DefMetaDataRepoColumn = "DefMetaDataRepo";
	public static final String MetaDataReferencesColumn = "MetaDataRef";
	public static final String procName = "AddRule";
	private static final DBColumn RepoColumns[] =
	{
		new DBColumn(BodyColumn, "LONGVARBINARY", true),
		new DBColumn(DefMetaDataRepoColumn, "VARCHAR", 2048, true),
		new DBColumn(MetaDataReferencesColumn, "VARCHAR", 2048, true)
	};
	private static final String RepoUpdateColumns[] =
	{
		BodyColumn, DefMetaDataRepoColumn, MetaDataReferencesColumn
	};
	/**
	 * Columns holds the base columns followed by Body, DefMetaDataRepo and MetaDataRef. readDB and
	 * updateDB read and write in this same order, so a new column must be added here and in both
	 * methods at the matching place.
	 */
	public static final DBColumn Columns[] =
		new DBColumn[DBRepositoryObject.Columns.length + RepoColumns.length];
	public static final String UpdateColumns[] =
		new String[DBRepositoryObject.UpdateColumns.length + RepoUpdateColumns.length];
	/**
	 * Static initialisers run in textual order, so RepoColumns and RepoUpdateColumns must stay
	 * declared above this block. For example, with 10 base columns, Body lands at index 10.
	 */
	static
	{
		System.arraycopy(DBRepositoryObject.Columns, 0,
			Columns, 0, DBRepositoryObject.Columns.length);
		System.arraycopy(RepoColumns, 0,
			Columns, DBRepositoryObject.Columns.length, RepoColumns.length);
		System.arraycopy(DBRepositoryObject.UpdateColumns, 0,
			UpdateColumns, 0, DBRepositoryObject.UpdateColumns.length);
		System.arraycopy(RepoUpdateColumns, 0,
			UpdateColumns, DBRepositoryObject.UpdateColumns.length, RepoUpdateColumns.length);
	}
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();
	static
	{
		// ID is the single-column primary key and Name is unique. Both are used by
		// genConstraintsStmt and createSchema.
		primaryKeys.addElement(new String [] { "ID" });
		uniqueKeys.addElement(new String [] { "Name" });
	}

	private static final String CLASS_NAME = DBRule.class.getName();
	private static final HBRLogger logger =
		HBRLogger.getLogger(CLASS_NAME);

	/**
	* Constructs a DBRule object.
	* @param poolName The HBR pool name.
	* @param ruleBean The rule bean which contains the rules information.
	*/
	public DBRule(String poolName, RuleBean ruleBean)
		throws ConfigurationException
	{
		super(poolName, ruleBean);
		// A plain DBRule marks its bean read-only. DBRuleEdit sets it back to editable after this
		// constructor runs.
		ruleBean.setEditable(false);
		ruleBean.setObjectType(RepoObjTypes.Rules.getID());
	}

	/**
	* Constructs a DBRule object.
	* @param poolName The HBR pool name.
	*/
	public DBRule(String poolName)
		throws ConfigurationException
	{
		this(poolName, new RuleBean());
	}

	public RuleBean getRuleBean()
	{
		return (RuleBean)getCoreBean();
	}

	/*******************************************************************
	* getters
	*******************************************************************/
	public byte[] getRuleBody()
	{
		return getRuleBean().getBody();
	}
	public String getDefMetaDataRepo()
	{
		return getRuleBean().getDefMetaDataRepo();
	}
	public String getMetadataReferences()
	{
		return getRuleBean().getMetadataReferences();
	}

	// Adapter members
	/**
	* Reads a result from a ResultSet and fills out a DBRule object.
	* <p>This method expects the ResultSet to have the same structure
	* as "SELECT <<columns>> FROM <<table>> WHERE ID = <<id>>" when
	* <columns> is DBRule.Columns and <table> is
	* DBRule.tableName.
	* @param rsDB The ResultSet, which must be positioned on a row.
	* @param column The first column, expected to be 1.
	* @return int the position of the last column read plus one. This position
	* can be used to continue reading from a ResultSet.
	* @see #Columns
	* @see #tableName
	*/
	protected int readDB(ResultSet rsDB, int column) throws SQLException, IOException
	{
		// The base class reads its columns first and returns the next index. The rule columns
		// follow from that index.
		column = super.readDB(rsDB, column);

		// For this database type the body is stored as a CLOB
		if (RepositoryManager.getdbType(poolName) == 3)
		{
			// Database type 3 keeps the body as a CLOB. It is turned back into bytes here so
			// callers always see a byte array.
			Clob clob = rsDB.getClob(column++);
			getRuleBean().setBody(Util.getBytesFromCLOB(clob));
		}
		else
		{
			// JDBC returns null for an SQL NULL, so the body can be null after this read.
			getRuleBean().setBody(rsDB.getBytes(column++));
		}
		getRuleBean().setDefMetaDataRepo(rsDB.getString(column++));
		getRuleBean().setMetadataReferences(rsDB.getString(column++));
	    return column;
	}

	/**
	* Writes a DBRule object into an insert- or update-statement.
	* <p>This method expects the statement to have the same structure
	* for the two statements:
	* <ol>
	* <li>An INSERT statement is"INSERT INTO <<table>> (<<columns>>) VALUES (<<values>>),
	* 	where <columns> is DBRule.Columns and <table> is DBRule.tableName.
	* <li>An UPDATE statement is "UPDATE <<table>> SET (<<columns>>) WHERE ID = <<id>>",
	* 	where <columns> is DBRule.UpdateColumns and <table> is
	* 	DBRule.tableName.
	* </ol>
	* @param pstmtDB The PreparedStatement.
	* @param column The first column, expected to be 1.
	* @return int the position of the last column written plus one. This position
	* can be used to continue writing to a PreparedStatement.
	*/
	protected int updateDB(PreparedStatement pstmtDB, int column) throws SQLException,
		DatabaseException, ConnectionException, ObjectExistsException
	{
		// Parameters continue after the base columns, in the order of UpdateColumns.
		column = super.updateDB(pstmtDB, column);

		// For this database type the body is stored as a CLOB
		if (RepositoryManager.getdbType(poolName) == 3)
		{
			byte[] body = getRuleBody ();
			// On the CLOB path a null body is written as an empty one, while the binary path below
			// rejects a null body.
			if (body == null)
				body = new byte[0];
			String sbody = Util.getCLOBString (body);
			pstmtDB.setString(column++, sbody);
		}
		else
		{
			if (getRuleBody () == null)
			{
				// A null body stops the write with DatabaseException before any rule parameter is
				// set, so nothing is executed.
				String text = (new Date ()) + " NULL Rule-body " +
					"being written to DB for " + getName();
				System.out.println (text);
				(new Exception(text)).printStackTrace ();
				throw new DatabaseException (text, null);
			}
			pstmtDB.setBytes(column++, getRuleBody ());
		}
		pstmtDB.setString(column++, getDefMetaDataRepo ());
		pstmtDB.setString(column++, getMetadataReferences ());

		// The statement executes here, so a subclass that sets further parameters after calling
		// this method would set them too late.
		pstmtDB.executeUpdate();

		return column;
	}

	/**
	* Returns the rule represented by this object as a string.
	*/
	public String toString()
	{
		return super.toString() +
			"body = " + getRuleBody() + "," +
			"default metadata = " + getDefMetaDataRepo() + "," +
			"metadataReferences = " + getMetadataReferences() + "\n";
	}

	/***************************************************************************
	* The following routines are used to generate a database schema
	* related to the DBRule object.
	***************************************************************************/

	/**
	* Generates SQL statement to drop the HBR rule table.
	* @param out The Writer to generate the statement to.
	*/
	public void genDropTableStmt(Writer out)
	{
		repo.genDropTableStmt(out, tableName);
	}

	/**
	* Generates SQL statement to create the HBR rule table.
	* @param out The Writer to generate the statement to.
	*/
	public void genCreateTableStmt(Writer out)
	{
		repo.genCreateTableStmt(out, tableName, Columns);
	}

	/**
	* Generates SQL statement to drop the ID sequence used for rules.
	* @param out The Writer to generate the statement to.
	*/
	public void genDropSeqStmt(Writer out)
	{
		repo.genDropSeqStmt(out, tableName);
	}

	/**
	* Generates SQL statement to create the ID sequence used for rules.
	* @param out The Writer to generate the statement to.
	*/
	public void genCreateSeqStmt(Writer out)
	{
		repo.genCreateSeqStmt(out, tableName);
	}

	/**
	* Generates SQL statements to create table indexes; rules have none.
	* @param out The Writer to generate the statements to.
	*/
	public void genIndexStmt(Writer out)
	{
	}

	/**
	* Generates SQL statements to create table constraints.
	* @param out The Writer to generate the statements to.
	*/

	public void genConstraintsStmt(Writer out)
	{
		repo.genConstraintsStmt(out, tableName, primaryKeys, uniqueKeys);
	}

	/**
	* Generates SQL statement to drop the rule transactional stored procedure.
	* @param out The Writer to generate the statement to.
	*/
	public void genDropStoredProcStmt(Writer out)
	{
		repo.genDropStoredProcStmt(out, procName);
	}

	/**
	* Generates SQL statement to create the rule transactional stored procedure.
	* @param out The Writer to generate the statement to.
	*/
	public void genStoredProcStmt(Writer out)
	{
		repo.genStoredProcStmt(out, procName, tableName, Columns);
	}

	/**
	* Generates SQL statement to grant execute on the rule transactional
	* stored procedure.
	* @param out The Writer to generate the statement to.
	*/
	public void genGrantExecStmt(Writer out)
	{
		repo.genGrantExecStmt(out, procName);
	}

	/**
	* Creates all relevant schema objects for the Rules table.
	* @param poolName The pool name to use.
	* @param p The configuration properties.
	*/
	public static void createSchema(String poolName, Properties p)
		throws Exception
	{
		// Holds the statement being run so the catch below can log the one that failed. It is
		// still empty if the failure comes before the first statement.
		String command = "";

		try
		{
			Repository repo = DBUtil.getRepository(poolName, p);

			HBRDBConnectionHandler connMgr = repo.getConnMgr();
			Connection conn = connMgr.getFreeConnectionFromPool(poolName);
			Statement stmt = null;

			try
			{
				stmt = conn.createStatement();
				// When the table already exists, the table, sequence and procedure are each
				// dropped before they are recreated. Otherwise they are only created. The order is
				// table, sequence, keys, procedure, grant.
				boolean tableExists = repo.tableExists(tableName);
				if (tableExists)
				{
					command = repo.checkExistsStatement(tableName) + repo.dropTableStatement(tableName);
					// A blank statement from the repository is skipped, not executed.
					if (command.trim().length() != 0)
						repo.executeUpdate(stmt, command);
				}

				command = repo.createTableStatement(tableName, Columns);
				if (command.trim().length() != 0)
					repo.executeUpdate(stmt, command);

				// Drop the sequence before creating the same only if the table already existed
				if (tableExists)
				{
					command = repo.dropSequenceStatement(tableName);
					if (command.trim().length() != 0)
						repo.executeUpdate(stmt, command);
				}

				command = repo.createSequenceStatement(tableName);
				if (command.trim().length() != 0)
					repo.executeUpdate(stmt, command);

				command = repo.createpkStmt(tableName, primaryKeys);
				if (command.trim().length() != 0)
					repo.executeUpdate(stmt, command);

				command = repo.createukStmt(tableName, uniqueKeys);
				if (command.trim().length() != 0)
					repo.executeUpdate(stmt, command);

				if (tableExists)
				{
					command = repo.checkExistsStatement(procName) + repo.dropProcStatement(procName);
					if (command.trim().length() != 0)
						repo.executeUpdate(stmt, command);
				}

				command = repo.createProcStatement(procName, tableName, Columns);
				if (command.trim().length() != 0)
					repo.executeUpdate(stmt, command);

				command = repo.grantExecStatement(procName);
				if (command.trim().length() != 0)
					repo.executeUpdate(stmt, command);
			}
			finally
			{
				// Closes the statement and returns the connection even when a step fails. The
				// exception still reaches the catch below.
				if (stmt != null)
					stmt.close();
				connMgr.closeConnection(conn);
			}
		}
		catch (Exception e)
		{
			// Logs the failing command and rethrows the same exception to the caller.
			logger.warningStackExit("DB035", new Object[] { command }, "COMM001", e);
			throw e;
		}
	}
}
