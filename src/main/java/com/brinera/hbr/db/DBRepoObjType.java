/*
 * Maps the HBRRepoObjTypes table, a two-column lookup of object type ID and name, onto the DBTable
 * plumbing. initTable reloads the table from the RepoObjTypes enumeration in one transaction.
 * createSchema drops and recreates the table and its keys. insertRows stores one row given as a
 * vector of strings. readDB and updateDB handle the two columns in Columns order, starting at a
 * caller-given parameter index and returning the next free index, so a caller can chain them after
 * other bindings. The gen* methods write DDL through the repo field, and several of them write
 * nothing.
 */
package com.brinera.hbr.db;

import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;
import com.brinera.hbr.excp.ExceptionSeverity;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class DBRepoObjType extends DBTable implements com.brinera.hbr.db.SqlGen, com.brinera.hbr.db.SeedGen {
	static final long serialVersionUID = 8035350141095422817L;

	public static final String tableName = "HBRRepoObjTypes";
	public static final String ObjectTypeIDColumn = "ObjectTypeID";
	public static final String NameColumn = "Name";
	private static final String CLASS_NAME = DBRepoObjType.class.getName();
	private static final HBRLogger logger = HBRLogger.getLogger(DBRepoObjType.CLASS_NAME);

	/**
	 * This order fixes the parameter positions used by prepareInsert, readDB and updateDB:
	 * ObjectTypeID is first and Name is second.
	 */
	public static final DBColumn[] Columns = new DBColumn[] {
			new DBColumn("ObjectTypeID", "INTEGER", false),
			new DBColumn("Name", "VARCHAR", 50, false) };

	/**
	 * Each element is a String[] of column names that forms one key. The unique key covers the
	 * pair ObjectTypeID and Name. Both vectors are public mutable statics shared by every
	 * instance.
	 */
	public static Vector primaryKeys = new Vector();
	public static Vector uniqueKeys = new Vector();
	static {
		primaryKeys.addElement(new String[] { "ObjectTypeID" });
		uniqueKeys.addElement(new String[] { "ObjectTypeID", "Name" });
	}

	private int objectTypeID;
	private String name;

	protected DBRepoObjType(String poolName, int objectTypeID,
			String name) throws ConfigurationException,
			DatabaseException, ConnectionException {
		super(poolName);
		this.name = name;
		this.objectTypeID = objectTypeID;
	}

	public DBRepoObjType(String poolName) throws ConfigurationException,
			DatabaseException, ConnectionException {
		// A new instance holds ID 0 and an empty name until readDB or insertRows fills them in.
		this(poolName, 0, "");
	}

	public static void initTable(String poolName,
			java.util.Properties properties) throws DatabaseException,
			ConfigurationException, ConnectionException {
		String methodName = "initTable()";
		logger.entering(CLASS_NAME, methodName);

		Repository repository = DBUtil.getRepository(poolName, properties);
		HBRDBConnectionHandler connectionHandler = repository.getConnMgr();
		Connection connection = connectionHandler.getFreeConnectionFromPool(poolName);
		PreparedStatement statement = null;
		try {
			try {
			// With autocommit off, the delete and every insert form one unit. If any row fails,
			// the rollback below restores the previous contents. Autocommit is switched back on in
			// the finally block before the connection goes back to the pool.
			connection.setAutoCommit(false);
			// The old rows are cleared first so the reload does not collide with the primary key
			// on ObjectTypeID.
			repository.delete(connection, "HBRRepoObjTypes", null);
			statement = repository.prepareInsert(connection, "HBRRepoObjTypes", Columns);
				Enumeration enumeration = RepoObjTypes.elements();
				while (enumeration.hasMoreElements()) {
					RepoObjTypes objectType = (RepoObjTypes) enumeration
							.nextElement();

					// The positions follow Columns: 1 is the ID and 2 is the name.
					int i = 1;
					statement.setInt(i++, objectType.getID());
					statement.setString(i++, objectType.getName());

					statement.executeUpdate();
				}
				connection.commit();
			} catch (SQLException innerException) {
				connection.rollback();
				// The exception is rethrown after the rollback so that the outer catch, which runs
				// after the finally block has released the connection, can log it and wrap it.
				throw innerException;
			} finally {
				if (statement != null) {
					statement.close();
				}
				connection.setAutoCommit(true);
				connectionHandler.closeConnection(connection);
			}
		} catch (SQLException sqlException) {
			// The last SQL the repository ran is logged, and the SQLException is rethrown as a
			// DatabaseException with WARNING severity.
			logger.warning(CLASS_NAME, methodName, "DB035",
					new Object[] { repository.getLastSql() });

			logger.logStackTrace(CLASS_NAME, methodName, "COMM001", sqlException);

			logger.exiting(CLASS_NAME, methodName);

			throw new DatabaseException("DB035", new Object[] { repository
					.getLastSql() }, ExceptionSeverity.WARNING,
					sqlException);
		}
		logger.exiting(CLASS_NAME, methodName);
	}

	/**
	 * Reads two consecutive columns starting at index and returns index + 2. For example, a call
	 * with 3 reads columns 3 and 4 and returns 5.
	 */
	protected int readDB(ResultSet resultSet, int index) throws SQLException {
		this.objectTypeID = resultSet.getInt(index++);
		this.name = resultSet.getString(index++);
		return index;
	}

	/**
	 * Binds two parameters and then executes the statement itself. Any parameters after the
	 * returned index must therefore be bound before the call. The method returns index + 2.
	 */
	protected int updateDB(PreparedStatement statement, int index) throws SQLException {
		statement.setInt(index++, this.objectTypeID);
		statement.setString(index++, this.name);

		statement.executeUpdate();
		return index;
	}

	@Override
	public String toString() {
		return super.toString() + "Object Type ID = " + this.objectTypeID + ","
				+ "Name = " + this.name + "\n";
	}

	public void genDropTableStmt(Writer writer) {
		this.repo.genDropTableStmt(writer, "HBRRepoObjTypes");
	}

	public void genCreateTableStmt(Writer writer) {
		this.repo.genCreateTableStmt(writer, "HBRRepoObjTypes", Columns);
	}

	/**
	 * The index, sequence, stored-procedure and grant generators write nothing for this table.
	 */
	public void genIndexStmt(Writer writer) {
	}

	public void genDropSeqStmt(Writer writer) {
	}

	public void genCreateSeqStmt(Writer writer) {
	}

	public void genConstraintsStmt(Writer writer) {
		this.repo.genConstraintsStmt(writer, "HBRRepoObjTypes", primaryKeys,
				uniqueKeys);
	}

	public void genDropStoredProcStmt(Writer writer) {
	}

	public void genStoredProcStmt(Writer writer) {
	}

	public void genGrantExecStmt(Writer writer) {
	}

	public static void createSchema(String poolName,
			java.util.Properties properties) throws Exception {
		Connection connection = null;
		String sql = "";
		try {
			Repository repository = DBUtil
					.getRepository(poolName, properties);

			HBRDBConnectionHandler connectionHandler = repository
					.getConnMgr();

			connection = connectionHandler
					.getFreeConnectionFromPool(poolName);

			Statement statement = connection.createStatement();
			try {
				// The drop runs only when the repository reports that the table exists. The
				// repository's existence-check text is prefixed to the drop statement.
				if (repository.tableExists("HBRRepoObjTypes")) {
					sql = repository
							.checkExistsStatement("HBRRepoObjTypes")
							+ repository.dropTableStatement("HBRRepoObjTypes");

					if (sql.trim().length() > 0) {
						repository.executeUpdate(statement, sql);
					}
				}
				sql = repository.createTableStatement("HBRRepoObjTypes",
						Columns);

				// Each generated statement runs only if it is non-blank, so a step for which the
				// repository returns an empty string is skipped.
				if (sql.trim().length() > 0) {
					repository.executeUpdate(statement, sql);
				}

				sql = repository.createpkStmt("HBRRepoObjTypes",
						primaryKeys);

				if (sql.trim().length() > 0) {
					repository.executeUpdate(statement, sql);
				}

				sql = repository.createukStmt("HBRRepoObjTypes",
						uniqueKeys);

				if (sql.trim().length() > 0) {
					repository.executeUpdate(statement, sql);
				}
			} finally {
				// This block runs even when a step throws, so the statement and connection are
				// always released. The sql variable still holds the statement that failed, and the
				// catch below logs it.
				statement.close();
				connectionHandler.closeConnection(connection);
			}
		} catch (Exception exception) {
			logger.warningStackExit("DB035", new Object[] { sql },
					"COMM001", exception);

			throw exception;
		}
	}

	public void deleteAllRows() throws ConnectionException,
			DatabaseException {
		DBUtil.deleteAllRows(this.poolName, this.connMgr, this.repo, "HBRRepoObjTypes");
	}

	public void insertRows(Vector row) {
		Connection connection = null;
		try {
			connection = this.connMgr.getFreeConnectionFromPool(this.poolName);
			PreparedStatement statement = null;
			try {
				statement = this.repo.prepareInsert(connection, "HBRRepoObjTypes", Columns);
				// Element 0 is the ID as text and element 1 is the name. A blank ID keeps the
				// current objectTypeID, which is 0 for a new instance. An ID of " 7 " is trimmed
				// and parsed to 7. A non-numeric ID throws NumberFormatException, which the catch
				// below handles.
				String idValue = (String) row.elementAt(0);
				if (idValue.trim().length() > 0) {
					this.objectTypeID = Integer.valueOf(idValue.trim()).intValue();
				}
				this.name = (String) row.elementAt(1);
				// Binds from position 1 and executes the insert.
				updateDB(statement, 1);
			} finally {
				if (statement != null) {
					statement.close();
				}
				this.connMgr.closeConnection(connection);
			}
		} catch (Exception exception) {
			// Failures are only logged here and never rethrown, so the caller gets no signal that
			// the row was not inserted.
			logger.warningStackExit("DB035",
					new Object[] { this.repo.getLastSql() },
					"COMM001", exception);
		}
	}
}
